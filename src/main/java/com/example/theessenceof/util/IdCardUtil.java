package com.example.theessenceof.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of a resident identity card number (GB 11643).
 */
public class IdCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * An 18-character number: 17 digits whose birth date (characters 7-14) is a real past day, then
	 * the check character of the weighted sum; an old 15-digit number: digits with a real yyMMdd
	 * birth date at characters 7-12.
	 */
	public static boolean isValidIdcard(String idcard) {
		if (idcard.matches("\\d{15}")) {
			return isPastDate("19" + idcard.substring(6, 12));
		}
		if (!idcard.matches("\\d{17}[0-9Xx]") || !isPastDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	private static boolean isPastDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			return !format.parse(yyyyMMdd).after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
