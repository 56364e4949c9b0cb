// Stand-in for the absent host application: describes one persisted value of an IXMLable (compared by identity).
package com.subx.general.core.api.xml;

/**
 * A plain tag holds a text value; subclasses convert other values and describe lists and objects.
 * Deprecated tags are only read, never written.
 */
public class XMLTag {

	private final String name;
	private boolean deprecated;

	public XMLTag(String name, boolean optional) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public XMLTag deprecate() {
		deprecated = true;
		return this;
	}

	public String toText(Object value) {
		return value == null ? null : value.toString();
	}

	public Object fromText(String text) {
		return text;
	}

	@Override
	public String toString() {
		return name;
	}
}
