/*
 * Connects Salesforce to the shared OAuth machinery and detects whether a server wants OAuth.
 * initOAuthRealm registers a SalesforceTokenSource for realm type "sf", but only when the global
 * token source is a DesktopTokenSource. checkOAuthFeatureEnabled probes a Salesforce URL and
 * remembers the answer per base URL in a static map. createClient builds the OAuthClient that
 * SalesforceTokenSource uses for each token request.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.net.HttpUtilities;
import com.subx.general.core.iapi.net.URLUtilities;
import com.subx.general.core.iapi.net.XProxyPreferences;
import com.subx.oauth.sdk.api.AccessTokenSource;
import com.subx.oauth.sdk.api.OAuth;
import com.subx.oauth.sdk.api.OAuthProvider;
import com.subx.oauth.sdk.api.TokenStorage;
import com.subx.oauth.sdk.iapi.OAuthClient;
import com.subx.oauth.sdk.iapi.desktop.DesktopTokenSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.Header;

public class SalesforceOAuthClientFactory
{
    public static final String REALM_TYPE = "sf";

    public static void initOAuthRealm() {
        AccessTokenSource accessTokenSource = OAuth.getTokenSource();
        if (accessTokenSource instanceof DesktopTokenSource) {
            ((DesktopTokenSource) accessTokenSource).addRealmType(REALM_TYPE, new SalesforceTokenSource());
        }
    }

    /**
     * Cache of probe results keyed by the base URL exactly as passed, so the forms with and
     * without a trailing slash are probed separately.
     */
    private static final Map<String, Boolean> urlsToOauth = new HashMap<>();

    private static boolean hasOAuthHeader(Header[] headers) {
        if (headers != null) {
            // Needs a WWW-Authenticate header, with the name matched ignoring case, whose value
            // starts with Bearer or contains Token; null headers give false.
            return Arrays.stream(headers).anyMatch(
                h -> "WWW-Authenticate".equalsIgnoreCase(h.getName())
                    && (h.getValue().startsWith("Bearer") || h.getValue().contains("Token"))
            );
        }
        return false;
    }

    public static boolean checkOAuthFeatureEnabled(String baseURL) {
        if (!SalesforceUrls.isSalesforceRestUrl(baseURL)) {
            return false;
        } else if (urlsToOauth.containsKey(baseURL)) {
            return urlsToOauth.get(baseURL);
        }

        boolean requiresOAuth = false;
        String serviceBaseUrl = SalesforceUrls.getServiceBaseUrl(URLUtilities.removeTrailingSlashes(baseURL));
        try (CloseableHttpClient client = HttpUtilities.createCustomClientBuilder(XProxyPreferences.Protocol.HTTPS).build()) {
            HttpGet get = new HttpGet(serviceBaseUrl);
            // OAuth counts as required only when this unauthenticated GET returns 401 with a
            // matching challenge header.
            requiresOAuth = client.execute(get,
                r -> r.getCode() == 401
                    && hasOAuthHeader(r.getHeaders()));

            urlsToOauth.put(baseURL, requiresOAuth);

        } catch (Exception e) {
            // Failures are not cached, so this call returns false and the next call probes again.
            StaticLoggerFactory.getLogger(SalesforceOAuthClientFactory.class).error(
                "Error checking for OAuth at {}, which may be expected if the server does not support it.", serviceBaseUrl, e);
        }

        return requiresOAuth;
    }

    public OAuthClient createClient(TokenStorage storage, OAuthProvider provider) {
        SalesforceTokenRequestFactory factory = new SalesforceTokenRequestFactory();
        return new OAuthClient(provider, factory, storage);
    }
}
