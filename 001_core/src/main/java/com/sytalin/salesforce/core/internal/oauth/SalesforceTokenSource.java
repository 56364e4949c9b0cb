/*
 * Supplies Salesforce access tokens to callers through the AccessTokenSource callbacks. Each
 * getAccessToken call builds a fresh OAuthClient from the factory with the shared token storage
 * and adapts the caller's callbacks into a ServiceAPIRequest for it. The no-argument constructor
 * wires in ModelerTokenStorage and SalesforceOAuthClientFactory.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.subx.oauth.sdk.api.AccessTokenSource;
import com.subx.oauth.sdk.api.AuthorizationNeededException;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.api.ServiceAPIRequest;
import com.subx.oauth.sdk.api.TokenStorage;
import com.subx.oauth.sdk.iapi.OAuthClient;

import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class SalesforceTokenSource implements AccessTokenSource
{
    private final TokenStorage tokenStorage;
    private final SalesforceOAuthClientFactory factory;

    public SalesforceTokenSource() {
        this(new ModelerTokenStorage(), new SalesforceOAuthClientFactory());
    }

    public SalesforceTokenSource(TokenStorage storage, SalesforceOAuthClientFactory factory) {
        this.tokenStorage = Objects.requireNonNull(storage);
        this.factory = Objects.requireNonNull(factory);
    }

    protected OAuthClient createClient(OAuthProvider provider) {
        return factory.createClient(tokenStorage, provider);
    }

    @Override
    public void getAccessToken(OAuthProvider provider,
            BiConsumer<String, Map<String, Object>> receiveToken, Consumer<Exception> onError,
            boolean forceRefresh) throws AuthorizationNeededException {
        OAuthClient client = createClient(provider);
        client.performApiRequest(new ServiceAPIRequest() {
            @Override
            public void perform(String header, String token, Map<String, Object> params) {
                // The authorization header is dropped, so receivers get only the raw token and the
                // request parameters.
                receiveToken.accept(token, params);
            }
            @Override
            public void handleError(Exception t) {
                // Stored tokens for this provider are cleared before the error is passed on, so
                // the next request cannot reuse them.
                tokenStorage.clearTokens(provider.getName());
                onError.accept(t);
            }
        }, forceRefresh);
    }

}
