// Stand-in for the absent host application's OAuth sign-in service: gets tokens for one provider and calls APIs with them.
package com.subx.oauth.sdk.iapi;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.subx.general.core.iapi.net.HttpUtilities;
import com.subx.general.core.iapi.net.XProxyPreferences;
import com.subx.oauth.sdk.api.AuthorizationException;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.api.ServiceAPIRequest;
import com.subx.oauth.sdk.api.TokenStorage;

import java.net.URI;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.Header;

/**
 * Signs in with the authorization code flow. The user's consent at the authorize endpoint is taken
 * as given: the client requests the authorize URL itself and takes the code from the redirect.
 */
public class OAuthClient {

	private final OAuthProvider provider;
	private final DefaultTokenRequestFactory requestFactory;
	private final TokenStorage storage;

	public OAuthClient(OAuthProvider provider, DefaultTokenRequestFactory requestFactory, TokenStorage storage) {
		this.provider = provider;
		this.requestFactory = requestFactory;
		this.storage = storage;
	}

	/**
	 * Calls request with the stored token, signing in first when none is stored or forceRefresh is
	 * set. Sign-in failures go to request.handleError; exceptions from request.perform pass through.
	 */
	public void performApiRequest(ServiceAPIRequest request, boolean forceRefresh) {
		AccessTokenResponse tokens = forceRefresh ? null : storage.getTokens(provider.getName());
		if (tokens == null) {
			try {
				tokens = signIn();
			} catch (Exception e) {
				request.handleError(e);
				return;
			}
			storage.setTokens(provider.getName(), tokens);
		}
		AccessToken token = tokens.getTokens().getAccessToken();
		request.perform(token.toAuthorizationHeader(), token.getValue(), tokens.getCustomParameters());
	}

	private URI getRedirectURI() {
		String port = provider instanceof HasPortSpecification ? ":" + ((HasPortSpecification) provider).getPort() : "";
		return URI.create("http://localhost" + port);
	}

	private AccessTokenResponse signIn() throws Exception {
		if (provider.getClientId() == null) {
			throw new AuthorizationException("No OAuth client id for " + provider.getName());
		}
		URI redirect = getRedirectURI();
		State state = new State();
		URI authorize = new AuthorizationRequest.Builder(new ResponseType(ResponseType.Value.CODE), new ClientID(provider.getClientId()))
				.endpointURI(provider.getAuthorizationEndpoint()).redirectionURI(redirect)
				.scope(new Scope(provider.getScopes())).state(state).build().toURI();
		Header location;
		try (CloseableHttpClient client = HttpUtilities.createCustomClientBuilder(XProxyPreferences.Protocol.HTTPS)
				.disableRedirectHandling().build()) {
			location = client.execute(new HttpGet(authorize), r -> r.getFirstHeader("Location"));
		}
		if (location == null) {
			throw new AuthorizationException("Sign-in at " + provider.getAuthorizationEndpoint() + " gave no redirect");
		}
		AuthorizationResponse response = AuthorizationResponse.parse(URI.create(location.getValue()));
		if (!response.indicatesSuccess()) {
			throw new AuthorizationException("Sign-in refused: " + response.toErrorResponse().getErrorObject().getDescription());
		}
		if (!state.equals(response.getState())) {
			throw new AuthorizationException("Sign-in answered with a wrong state");
		}
		AuthorizationCode code = response.toSuccessResponse().getAuthorizationCode();
		TokenResponse tokenResponse = TokenResponse.parse(
				requestFactory.createTokenRequest(provider, new AuthorizationCodeGrant(code, redirect)).toHTTPRequest().send());
		if (!tokenResponse.indicatesSuccess()) {
			throw new AuthorizationException("Token request refused: " + tokenResponse.toErrorResponse().getErrorObject().getDescription());
		}
		return tokenResponse.toSuccessResponse();
	}
}
