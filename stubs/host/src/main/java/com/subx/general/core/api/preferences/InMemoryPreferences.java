// Stand-in for the absent host application: preferences kept in memory only.
package com.subx.general.core.api.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;

public class InMemoryPreferences implements IPreferences {

	protected final Map<String, String> values = new ConcurrentHashMap<>();

	@Override
	public String get(String key, String defaultValue) {
		return values.getOrDefault(key, defaultValue);
	}

	@Override
	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void remove(String key) {
		values.remove(key);
	}

	@Override
	public void flush() throws BackingStoreException {
	}
}
