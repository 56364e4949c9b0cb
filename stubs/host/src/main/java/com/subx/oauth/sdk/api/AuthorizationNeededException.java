// Stand-in for the absent host application's OAuth sign-in service: the user has to sign in first.
package com.subx.oauth.sdk.api;

public class AuthorizationNeededException extends AuthorizationException {

	public AuthorizationNeededException(String message) {
		super(message);
	}
}
