// Stand-in for the absent host application's OAuth sign-in service: signing in or getting a token failed.
package com.subx.oauth.sdk.api;

public class AuthorizationException extends RuntimeException {

	public AuthorizationException(String message) {
		super(message);
	}
}
