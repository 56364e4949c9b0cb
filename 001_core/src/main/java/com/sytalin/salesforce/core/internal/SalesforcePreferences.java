/*
 * Holds the Salesforce login URL preferences: instance type (production, sandbox or custom), the
 * authentication base URL and a custom base URL. readPreferences loads them and clears the changed
 * flag. Setters set the flag, and writePreferences stores values only when it is set. Static
 * helpers build the SOAP login URL and classify a URL by its prefix.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.QSalesforcePreferences;
import com.subx.general.core.api.preferences.AbstractPreferencesGroup;
import com.subx.general.core.api.preferences.IPreferences;
import com.subx.general.core.api.preferences.PreferenceKey;
import com.subx.general.core.api.preferences.PreferencesProvider;
import com.subx.general.core.iapi.net.URLUtilities;

import java.util.ArrayList;
import java.util.List;

public class SalesforcePreferences extends AbstractPreferencesGroup implements QSalesforcePreferences{
	private static final String AUTH_URL_KEY = "salesforce.auth-url"; //$NON-NLS-1$
	private static final String CUSTOM_URL_KEY = "salesforce.custom-auth-url"; //$NON-NLS-1$
	private static final String URL_TYPE_KEY = "salesforce.auth-url-type"; //$NON-NLS-1$
	/**
	 * Never stored with a value here; writePreferences removes it on each write that has changes.
	 */
	private static final String SECURITY_TOKEN_KEY = "salesforce.security-token"; //delete this data always //$NON-NLS-1$
	
	public static final String CUSTOM_URL_PATTERN="https://<customdomain>.my.salesforce.com/services/Soap/u"; //$NON-NLS-1$
	public static final String CUSTOM_BASE_URL_PATTERN="https://<customdomain>.my.salesforce.com"; //$NON-NLS-1$
	
	public static final String SERVICE_ENDPOINT = "/services/Soap/u"; //$NON-NLS-1$
	/**
	 * Appended by getSoapAuthenticationURL and returned by getVersion.
	 */
	public static final String VERSION = "46.0"; //$NON-NLS-1$
	
	public static String getSoapAuthenticationURL(String baseURL) {
		// A base URL given with the endpoint, as the custom URL tooltips show it, is stripped first.
		return new StringBuilder(baseURL.replace(SERVICE_ENDPOINT, "")) //$NON-NLS-1$
				.append(SERVICE_ENDPOINT)
				.append('/')
				.append(VERSION)
				.toString();
	}

	public static InstanceType getInstanceTypeForUrl(String url) {
		if (url != null) {
			if (url.startsWith("https://login.salesforce.com")) //$NON-NLS-1$
				return InstanceType.PRODUCTION;
			if (url.startsWith("https://test.salesforce.com")) //$NON-NLS-1$
				return InstanceType.SANDBOX;
		}
		return InstanceType.CUSTOM;
	}
	
	private String authenticationBaseURL;
	private String customBaseURL;
	private InstanceType urlType;
	/**
	 * Set by setInstanceType and setCustomBaseUrl, and reset after each read or write.
	 */
	private boolean changed = false;
	
	public SalesforcePreferences() {
		this(PreferencesProvider.instance().getUserPreferences());
	}
	
	public SalesforcePreferences(IPreferences prefs) {
		super("Salesforce", prefs); //$NON-NLS-1$
	}
	
	protected void readPreferences() {
		// Defaults to production; the endpoint is stripped so stored values that include it become
		// base URLs.
		authenticationBaseURL = prefs.get(AUTH_URL_KEY, "https://login.salesforce.com"); //$NON-NLS-1$
		authenticationBaseURL = authenticationBaseURL.replace(SERVICE_ENDPOINT, ""); //$NON-NLS-1$
		customBaseURL = URLUtilities.removeTrailingSlashes(prefs.get(CUSTOM_URL_KEY, null));
		String type = prefs.get(URL_TYPE_KEY, null);
		// With no stored type, the type comes from the URL; a stored name that is not an
		// InstanceType constant makes valueOf throw IllegalArgumentException.
		if (type == null)
			urlType = getInstanceTypeForUrl(authenticationBaseURL);
		else
			urlType = InstanceType.valueOf(type);
		changed = false;
	}

	protected void writePreferences() {
		if (changed) {
			prefs.put(AUTH_URL_KEY, authenticationBaseURL);
			prefs.remove(SECURITY_TOKEN_KEY);
			// A null or empty custom URL removes the key instead of storing an empty value.
			if (customBaseURL != null && customBaseURL.length() > 0)
				prefs.put(CUSTOM_URL_KEY, customBaseURL);
			else
				prefs.remove(CUSTOM_URL_KEY);
			prefs.put(URL_TYPE_KEY, urlType.name());
		}
		changed = false;
	}

	/**
	 * SECURITY_TOKEN_KEY is not listed among the keys.
	 */
	public List<PreferenceKey> getKeys() {
		List<PreferenceKey> keys = new ArrayList<PreferenceKey>();
		keys.add(new PreferenceKey(AUTH_URL_KEY, PreferenceKey.ValueType.STRING));
		keys.add(new PreferenceKey(CUSTOM_URL_KEY, PreferenceKey.ValueType.STRING));
		keys.add(new PreferenceKey(URL_TYPE_KEY, PreferenceKey.ValueType.STRING));
		return keys;
	}

	@Override
	public String getAuthenticationBaseURL(){
		return authenticationBaseURL;
	}

	@Override
	public String getVersion(){
		return VERSION;
	}
	
	@Override
	public boolean isTestInstance(){
		return this.urlType == InstanceType.SANDBOX;
	}
	
	@Override
	public void setInstanceType(InstanceType type) { 
		// Selecting the current type again does nothing; switching to CUSTOM copies customBaseURL,
		// which may be null.
		if (urlType != type) {
			urlType = type;
			switch (urlType) {
			case CUSTOM:
				authenticationBaseURL = getCustomBaseUrl();
				break;
			case PRODUCTION:
				authenticationBaseURL = "https://login.salesforce.com"; //$NON-NLS-1$
				break;
			case SANDBOX:
				authenticationBaseURL = "https://test.salesforce.com"; //$NON-NLS-1$
				break;
			}
			changed = true;
		}
	}
	
	@Override
	public InstanceType getInstanceType() {
		return urlType;
	}
	
	@Override
	public String getCustomBaseUrl() {
		return customBaseURL;
	}
	
	public void setCustomBaseUrl(String url) {
		// The setter always marks a change, and the authentication URL follows the custom one only
		// while the type is CUSTOM.
		customBaseURL = url != null ? URLUtilities.removeTrailingSlashes(url) : null;
		if (urlType == InstanceType.CUSTOM)
			authenticationBaseURL = getCustomBaseUrl();
		changed = true;
	}
	
	public String getCustomAuthenticationUrl() {
		if (customBaseURL != null) {
			return URLUtilities.removeTrailingSlashes(customBaseURL) + SERVICE_ENDPOINT;
		}
		return null;
	}
	

}
