// Stand-in for the absent host application: second entry point to the user's preferences.
package com.subx.general.core.iapi.preferences;

import com.subx.general.core.api.preferences.IPreferences;
import com.subx.general.core.api.preferences.PreferencesProvider;

public class SubxPreferences {

	private static final SubxPreferences sInstance = new SubxPreferences();

	public static SubxPreferences instance() {
		return sInstance;
	}

	public IPreferences getUserPreferences() {
		return PreferencesProvider.instance().getUserPreferences();
	}
}
