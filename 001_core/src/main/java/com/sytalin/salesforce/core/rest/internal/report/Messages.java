/*
 * Looks up localized texts for the report package in one bundle loaded when the class initializes.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from messages.properties beside it.
 */
final class Messages {

	/**
	 * An absent bundle makes getBundle throw at class initialization, so every later call fails,
	 * not just one lookup.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.sytalin.salesforce.core.rest.internal.report.messages"); //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * The text for key, or the key between exclamation marks when it is missing.
	 */
	static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
