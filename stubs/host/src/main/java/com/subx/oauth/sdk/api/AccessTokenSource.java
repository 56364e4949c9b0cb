// Stand-in for the absent host application's OAuth sign-in service: supplies access tokens.
package com.subx.oauth.sdk.api;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface AccessTokenSource {

	/** Hands a token (and the token response's extra parameters) to receiveToken, or an error to onError. */
	void getAccessToken(OAuthProvider provider, BiConsumer<String, Map<String, Object>> receiveToken,
			Consumer<Exception> onError, boolean forceRefresh) throws AuthorizationNeededException;
}
