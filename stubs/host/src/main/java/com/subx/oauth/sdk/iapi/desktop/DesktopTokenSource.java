// Stand-in for the absent host application's OAuth sign-in service: passes each provider type to the token source registered for it.
package com.subx.oauth.sdk.iapi.desktop;

import com.subx.oauth.sdk.api.AccessTokenSource;
import com.subx.oauth.sdk.api.AuthorizationNeededException;
import com.subx.oauth.sdk.api.OAuthProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class DesktopTokenSource implements AccessTokenSource {

	private final Map<String, AccessTokenSource> realms = new ConcurrentHashMap<>();

	public void addRealmType(String type, AccessTokenSource source) {
		realms.put(type, source);
	}

	@Override
	public void getAccessToken(OAuthProvider provider, BiConsumer<String, Map<String, Object>> receiveToken,
			Consumer<Exception> onError, boolean forceRefresh) throws AuthorizationNeededException {
		AccessTokenSource source = realms.get(provider.getType());
		if (source == null) {
			onError.accept(new AuthorizationNeededException("No sign-in is set up for provider type " + provider.getType()));
		} else {
			source.getAccessToken(provider, receiveToken, onError, forceRefresh);
		}
	}
}
