// Stand-in for the absent host application's OAuth sign-in service: keeps tokens per provider name.
package com.subx.oauth.sdk.api;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;

public interface TokenStorage {

	AccessTokenResponse getTokens(String providerName);

	void setTokens(String providerName, AccessTokenResponse tokens);

	void clearTokens(String providerName);
}
