// Stand-in for the absent host application's OAuth sign-in service: token storage (kept in memory for the session).
package com.subx.oauth.sdk.iapi;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.subx.oauth.sdk.api.TokenStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecureTokenStorage implements TokenStorage {

	private final Map<String, AccessTokenResponse> tokens = new ConcurrentHashMap<>();

	/** name and node would locate a secure store; this one keeps the tokens in memory. */
	public SecureTokenStorage(String name, String node) {
	}

	@Override
	public AccessTokenResponse getTokens(String providerName) {
		return tokens.get(providerName);
	}

	@Override
	public void setTokens(String providerName, AccessTokenResponse response) {
		tokens.put(providerName, response);
	}

	@Override
	public void clearTokens(String providerName) {
		tokens.remove(providerName);
	}
}
