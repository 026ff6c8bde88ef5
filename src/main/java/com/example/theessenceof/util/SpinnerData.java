package com.example.theessenceof.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed choices for the sample's drop-down lists.
 */
public class SpinnerData {

	/** 性别: one map per choice, keyed "sex". */
	public List<Map<String, String>> getSpinerData_sex() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String sex : new String[] { "男", "女" }) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sex", sex);
			list.add(map);
		}
		return list;
	}
}
