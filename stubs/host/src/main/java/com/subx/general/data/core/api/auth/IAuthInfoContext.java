// Stand-in for the absent host application: asks the user for credentials and whether to try again.
package com.subx.general.data.core.api.auth;

public interface IAuthInfoContext {

	/** Credentials for url (previous ones, if any, to start from); null when the user cancels. */
	AuthInfo getAuthenticationInfo(String url, AuthInfo previous);

	boolean shouldRetry(String url, String message);

	default boolean isPreemptive() {
		return false;
	}
}
