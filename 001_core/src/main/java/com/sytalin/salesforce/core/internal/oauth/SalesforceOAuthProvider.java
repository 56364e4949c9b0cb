/*
 * OAuth provider for Salesforce that also reports a fixed port.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.iapi.HasPortSpecification;

public class SalesforceOAuthProvider extends OAuthProvider implements HasPortSpecification
{
    public SalesforceOAuthProvider(String clientId, String name, String type, String authEndpoint, String tokenEndpoint, String redirectHost, String[] requiredScopes) {
        super(clientId, name, type, authEndpoint, tokenEndpoint, redirectHost, requiredScopes);
    }

    @Override
    public int getPort() {
        return 3400;
    }

}
