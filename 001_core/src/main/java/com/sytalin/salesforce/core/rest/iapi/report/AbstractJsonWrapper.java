/*
 * Gives the report classes typed, null-tolerant reads over an org.json object: strings, booleans,
 * nested objects, arrays and maps. Nested values are wrapped by a constructor reference passed in.
 * Nothing is cached, so changes to the JSON object show through and each call builds fresh lists
 * and maps.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the wrappers around the JSON of the Salesforce analytics API. Values are read from the
 * wrapped object on every call.
 */
public abstract class AbstractJsonWrapper {

	private final JSONObject target;

	protected AbstractJsonWrapper(JSONObject target) {
		this.target = target;
	}

	/**
	 * The wrapped JSON object.
	 */
	public JSONObject getTarget() {
		return target;
	}

	/**
	 * @return the value as text, or {@code null} if the key is absent or JSON null
	 */
	protected String getStringOrNull(String key) {
		// isNull is true both for a missing key and for JSON null, so neither turns into the text
		// "null". Other values, including numbers, come back as their text.
		return target.isNull(key) ? null : target.optString(key);
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		return target.optBoolean(key, defaultValue);
	}

	/**
	 * @return the wrapped nested object, or {@code null} if it is absent
	 */
	protected <T> T wrapObject(String key, Function<JSONObject, T> wrapper) {
		JSONObject obj = target.optJSONObject(key);
		return obj != null ? wrapper.apply(obj) : null;
	}

	/**
	 * @return each element of the nested array wrapped; empty if the array is absent
	 */
	protected <T> List<T> wrapArray(String key, Function<JSONObject, T> wrapper) {
		List<T> list = new ArrayList<>();
		JSONArray arr = target.optJSONArray(key);
		if (arr != null) {
			for (int ct = 0; ct < arr.length(); ct++) {
				// getJSONObject throws JSONException if an element is not an object, so one such
				// element fails the whole read.
				list.add(wrapper.apply(arr.getJSONObject(ct)));
			}
		}
		return list;
	}

	/**
	 * @return the strings of the nested array; empty if the array is absent
	 */
	protected List<String> getStringList(String key) {
		List<String> list = new ArrayList<>();
		JSONArray arr = target.optJSONArray(key);
		if (arr != null) {
			for (int ct = 0; ct < arr.length(); ct++) {
				// getString throws JSONException for an element that is not a string.
				list.add(arr.getString(ct));
			}
		}
		return list;
	}

	/**
	 * @return each member of the nested object wrapped, by member name; empty if it is absent
	 */
	protected <T> Map<String, T> wrapMap(String key, Function<JSONObject, T> wrapper) {
		Map<String, T> map = new LinkedHashMap<>();
		JSONObject obj = target.optJSONObject(key);
		if (obj != null) {
			for (String name : obj.keySet()) {
				// A member that is not an object makes getJSONObject throw JSONException; entries
				// keep the order keySet returns.
				map.put(name, wrapper.apply(obj.getJSONObject(name)));
			}
		}
		return map;
	}
}
