// Stand-in for the absent host application: hands out the user's preferences.
package com.subx.general.core.api.preferences;

public class PreferencesProvider {

	private static final PreferencesProvider sInstance = new PreferencesProvider();

	private volatile IPreferences userPreferences = new InMemoryPreferences();

	public static PreferencesProvider instance() {
		return sInstance;
	}

	public IPreferences getUserPreferences() {
		return userPreferences;
	}

	/** Lets the application replace the store, e.g. by one kept in a file. */
	public void setUserPreferences(IPreferences preferences) {
		userPreferences = preferences;
	}
}
