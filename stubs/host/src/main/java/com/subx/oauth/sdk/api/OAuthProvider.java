// Stand-in for the absent host application's OAuth sign-in service: an OAuth client registration at a provider.
package com.subx.oauth.sdk.api;

import java.net.URI;

public class OAuthProvider {

	private final String clientId;
	private final String name;
	private final String type;
	private final URI authorizationEndpoint;
	private final URI tokenEndpoint;
	private final String[] scopes;

	/** name identifies the provider (tokens are kept under it); type selects the token source realm. */
	public OAuthProvider(String clientId, String name, String type, String authorizationEndpoint, String tokenEndpoint,
			String redirectHost, String[] scopes) {
		this.clientId = clientId;
		this.name = name;
		this.type = type;
		this.authorizationEndpoint = URI.create(authorizationEndpoint);
		this.tokenEndpoint = URI.create(tokenEndpoint);
		this.scopes = scopes;
	}

	public String getClientId() {
		return clientId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public URI getAuthorizationEndpoint() {
		return authorizationEndpoint;
	}

	public URI getTokenEndpoint() {
		return tokenEndpoint;
	}

	public String[] getScopes() {
		return scopes;
	}
}
