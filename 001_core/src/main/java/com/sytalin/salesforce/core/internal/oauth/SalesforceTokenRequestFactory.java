/*
 * Builds token requests that identify the client by its ID alone, with no client secret.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.iapi.DefaultTokenRequestFactory;

public class SalesforceTokenRequestFactory extends DefaultTokenRequestFactory
{

    @Override
    protected TokenRequest createTokenRequest(OAuthProvider provider, AuthorizationGrant grant) {
        // The null fourth argument means the request carries no scope parameter.
        return new TokenRequest(provider.getTokenEndpoint(), new ClientID(provider.getClientId()), grant, null);
    }
}
