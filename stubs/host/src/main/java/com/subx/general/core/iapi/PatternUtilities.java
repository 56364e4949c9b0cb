// Stand-in for the absent host application: search-text patterns.
package com.subx.general.core.iapi;

import java.util.regex.Pattern;

public class PatternUtilities {

	/** The text taken literally, e.g. "a.b" matches only "a.b". */
	public static Pattern patternForSearchText(String text, int flags) {
		return Pattern.compile(Pattern.quote(text), flags);
	}

	public static boolean safePatternMatching(Pattern pattern, String text) {
		return pattern != null && text != null && pattern.matcher(text).find();
	}
}
