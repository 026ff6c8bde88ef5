/*
 * Holds regular expressions for form fields, plus a helper that compiles the given pattern on each
 * call and tests it against the whole input.
 */
package com.zalvivel.lfys.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证正则表达式
 *
 */
public class RegularUtil {

    /**
     * 真实姓名
     */
    public static final String RES_TRUE_NAME = "[\u4E00-\u9FA5]{2,5}(?:·[\u4E00-\u9FA5]{2,5})*";
    /**
     * 邮箱
     */
    public static final String RES_EMAIL = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
    /**
     * 手机号码
     */
    public static final String RES_PHONE = "^1\\d{10}$";
    /**
     * 密码，任意字符，长度至少6位
     */
    public static final String RES_PASSWORD = "^[\\w\\W]{6,}$";
    /**
     * 银行卡号
     */
    public static final String RES_BANK_ACCOUNT = "\\d{15,21}$";
    /**
     * 银行卡姓名
     */
    public static final String RES_BANK_NAME = "[\u4E00-\u9FA5]{2,16}";

    /**
     * 身份证号
     */
    public static final String RES_IDCARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)";

    /**
     * 信用卡有效期
     * */
    public static final String VALID_THRU = "^(0[1-9]|1[0-2])\\d{2}$";

    /**
     * 信用卡安全码
     * */
    public static final String CVN2 = "\\d{3}";

    /**
     * matches requires the entire string to fit the pattern, so unanchored patterns such as
     * RES_BANK_ACCOUNT and CVN2 still reject extra characters. For example, VALID_THRU accepts
     * 1225 but rejects 1325.
     */
    public static boolean match(String regex, String matchStr) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(matchStr);
        return matcher.matches();
    }
}
