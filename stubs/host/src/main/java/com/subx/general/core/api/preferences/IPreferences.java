// Stand-in for the absent host application: a store of string preferences.
package com.subx.general.core.api.preferences;

import java.util.prefs.BackingStoreException;

public interface IPreferences {

	String get(String key, String defaultValue);

	void put(String key, String value);

	void remove(String key);

	void flush() throws BackingStoreException;
}
