// Stand-in for the absent host application: URL text helpers.
package com.subx.general.core.iapi.net;

public class URLUtilities {

	public static String removeTrailingSlashes(String url) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		while (end > 0 && url.charAt(end - 1) == '/') {
			end--;
		}
		return url.substring(0, end);
	}
}
