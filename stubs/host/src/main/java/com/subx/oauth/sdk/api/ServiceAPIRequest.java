// Stand-in for the absent host application's OAuth sign-in service: a call to an API that needs a token.
package com.subx.oauth.sdk.api;

import java.util.Map;

public interface ServiceAPIRequest {

	/** Thrown by perform when the API refused the token; the caller may then force a refresh. */
	class NotAuthorizedException extends RuntimeException {
	}

	void perform(String authorizationHeader, String token, Map<String, Object> parameters);

	void handleError(Exception e);
}
