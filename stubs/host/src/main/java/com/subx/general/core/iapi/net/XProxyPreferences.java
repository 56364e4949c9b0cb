// Stand-in for the absent host application: proxy settings (only the protocol names are used).
package com.subx.general.core.iapi.net;

public class XProxyPreferences {

	public enum Protocol {
		HTTPS
	}
}
