/*
 * Builds Salesforce OAuth and REST URLs by appending fixed paths to a base URL, and recognizes
 * URLs on a my.salesforce.com custom domain.
 */
package com.sytalin.salesforce.core.internal.oauth;

import com.sytalin.salesforce.core.api.QSalesforcePreferences;

import java.util.regex.Pattern;

public class SalesforceUrls {
    private static final String SLASH = "/";
    public static final String OAUTH_AUTHORIZE_PATH = "/services/oauth2/authorize";
    public static final String OAUTH_TOKEN_PATH = "/services/oauth2/token";
    public static final String SERVICE_PATH = "/services/data/";
    public static final String VERSION = "v55.0";
    private static final String cCustomDomainPattern = "^https://([a-zA-Z0-9][a-zA-Z0-9\\-]*)(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]*)*\\.my\\.salesforce\\.com\\/?";

    private SalesforceUrls() {

    }
    public static String getAuthorizationURL(String baseUrl) {
        // Plain concatenation, so a base URL that ends in a slash yields a doubled slash.
        return baseUrl + OAUTH_AUTHORIZE_PATH;
    }

    public static String getTokenURL(String baseUrl) {
        return baseUrl + OAUTH_TOKEN_PATH;
    }

    public static String getBaseUrl() {
        return QSalesforcePreferences.cFactory.create().getCustomBaseUrl();
    }

    public static String getServiceBaseUrl(String baseUrl) {
        return baseUrl + SERVICE_PATH + VERSION + SLASH;
    }

    public static String getRedirectUrl() {
        return "http://localhost:3400";
    }

    public static boolean isSalesforceRestUrl(String url) {
        return Pattern.matches(cCustomDomainPattern, url);
    }
}
