// Stand-in for the absent host application's OAuth sign-in service: builds the token request of a public client.
package com.subx.oauth.sdk.iapi;

import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.subx.oauth.sdk.api.OAuthProvider;

public class DefaultTokenRequestFactory {

	protected TokenRequest createTokenRequest(OAuthProvider provider, AuthorizationGrant grant) {
		return new TokenRequest(provider.getTokenEndpoint(), new ClientID(provider.getClientId()), grant,
				new Scope(provider.getScopes()));
	}
}
