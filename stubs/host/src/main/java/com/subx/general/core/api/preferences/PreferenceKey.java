// Stand-in for the absent host application: describes one preference key and its type.
package com.subx.general.core.api.preferences;

public class PreferenceKey {

	public enum ValueType {
		STRING
	}

	public PreferenceKey(String key, ValueType type) {
	}
}
