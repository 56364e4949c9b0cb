// Stand-in for the absent host application: reads system properties.
package com.subx.general.core.iapi;

public class SystemPropertyUtilities {

	public static String getProperty(String key) {
		return System.getProperty(key);
	}
}
