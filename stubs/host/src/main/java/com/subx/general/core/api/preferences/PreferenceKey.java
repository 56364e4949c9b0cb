// Stand-in for the absent host application: describes one preference key and its type.
package com.subx.general.core.api.preferences;

public class PreferenceKey {

	public enum ValueType {
		STRING, BOOLEAN, INTEGER, DOUBLE
	}

	private final String key;
	private final ValueType type;

	public PreferenceKey(String key, ValueType type) {
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public ValueType getType() {
		return type;
	}
}
