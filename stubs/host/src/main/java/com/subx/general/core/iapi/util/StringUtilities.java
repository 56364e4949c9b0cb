// Stand-in for the absent host application: string helpers.
package com.subx.general.core.iapi.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtilities {

	public static boolean isNullorEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** Splits s at every occurrence of separator; empty parts are kept. */
	public static List<String> parse(String s, String separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + separator.length()) {
			parts.add(s.substring(start, i));
		}
		parts.add(s.substring(start));
		return parts;
	}

	/** "Custom_Owner__r" becomes "Custom Owner", "CreatedBy" becomes "Created By". */
	public static String getHumanReadableLabel(String name) {
		String s = name.replaceAll("__[a-zA-Z]$", "").replace('_', ' ');
		return s.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ").trim();
	}
}
