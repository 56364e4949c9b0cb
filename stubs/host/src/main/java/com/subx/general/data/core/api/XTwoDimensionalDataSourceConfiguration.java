// Stand-in for the absent host application: the stored settings of a data source (strings, booleans, IXMLable objects).
package com.subx.general.data.core.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class XTwoDimensionalDataSourceConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
