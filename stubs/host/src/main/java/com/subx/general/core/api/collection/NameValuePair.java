// Stand-in for the absent host application: a name and value shown in a description.
package com.subx.general.core.api.collection;

public class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? name : name + ": " + value;
	}
}
