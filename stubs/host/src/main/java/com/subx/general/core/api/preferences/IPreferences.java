// Stand-in for the absent host application: a store of string preferences.
package com.subx.general.core.api.preferences;

import java.util.prefs.BackingStoreException;

public interface IPreferences {

	String get(String key, String defaultValue);

	void put(String key, String value);

	void remove(String key);

	default boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
	}

	default void putBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	void flush() throws BackingStoreException;
}
