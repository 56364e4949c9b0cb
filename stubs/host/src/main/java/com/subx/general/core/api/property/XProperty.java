// Stand-in for the absent host application: a typed property key (compared by identity).
package com.subx.general.core.api.property;

public final class XProperty<T, V> {

	private final String name;

	public XProperty(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
