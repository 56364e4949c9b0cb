// Stand-in for the absent host application: a tag holding an enum constant, written by name.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLEnumTag<E extends Enum<E>> extends XMLTag {

	private final Class<E> type;

	public XMLEnumTag(String name, Class<E> type) {
		super(name, false);
		this.type = type;
	}

	public static <E extends Enum<E>> XMLEnumTag<E> create(String name, Class<E> type) {
		return new XMLEnumTag<>(name, type);
	}

	@Override
	public String toText(Object value) {
		return value == null ? null : ((Enum<?>) value).name();
	}

	@Override
	public Object fromText(String text) {
		return text == null ? null : Enum.valueOf(type, text.trim());
	}
}
