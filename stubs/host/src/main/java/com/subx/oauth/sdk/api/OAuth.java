// Stand-in for the absent host application's OAuth sign-in service: the application's token source.
package com.subx.oauth.sdk.api;

import com.subx.oauth.sdk.iapi.desktop.DesktopTokenSource;

public class OAuth {

	private static final DesktopTokenSource sTokenSource = new DesktopTokenSource();

	public static AccessTokenSource getTokenSource() {
		return sTokenSource;
	}
}
