/*
 * Preference group for Salesforce sources. It pairs an instance type with default production and
 * sandbox login URLs and a custom URL, and a shared factory builds the internal implementation.
 */
package com.sytalin.salesforce.core.api;

import com.sytalin.salesforce.core.internal.SalesforcePreferences;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.preferences.IPreferencesGroup;
import com.subx.general.core.iapi.factory.GenericFactory;

/**
 * Exposes preferences specific to Salesforce data sources, including the
 * authentication service base URL.
 */
public interface QSalesforcePreferences extends IPreferencesGroup {

	public static final String DEFAULT_LOGIN_BASE_URL = "https://login.salesforce.com"; //$NON-NLS-1$
	public static final String DEFAULT_TEST_LOGIN_BASE_URL = "https://test.salesforce.com"; //$NON-NLS-1$

	/**
	 * The raw cast lets a factory built for the implementation class be typed against this
	 * interface.
	 */
	public static IFactory<? extends QSalesforcePreferences> cFactory = (IFactory) GenericFactory
			.create(SalesforcePreferences.class);

	public abstract String getAuthenticationBaseURL();

	public abstract String getVersion();

	/**
	 * @deprecated Use getInstanceType() instead
	 */
	@Deprecated
	public abstract boolean isTestInstance();

	public abstract void setInstanceType(InstanceType instType);

	public abstract InstanceType getInstanceType();

	public abstract String getCustomBaseUrl();

	/**
	 * Salesforce login instance type.
	 */
	public enum InstanceType {
		/**
		 * Labels are fetched through Messages once, when the enum class is initialised.
		 */
		PRODUCTION(Messages.getString("QSalesforcePreferences.Production")), //$NON-NLS-1$
		SANDBOX(Messages.getString("QSalesforcePreferences.Sandbox")), //$NON-NLS-1$
		CUSTOM(Messages.getString("QSalesforcePreferences.Custom")); //$NON-NLS-1$

		private final String label;

		private InstanceType(String lbl) {
			label = lbl;
		}

		/**
		 * Returns the display label rather than the constant's name; use name() where the
		 * identifier is needed.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

}
