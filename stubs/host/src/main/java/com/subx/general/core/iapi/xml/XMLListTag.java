// Stand-in for the absent host application: a tag holding a list whose elements are described by another tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.List;

public class XMLListTag extends XMLTag {

	private final XMLTag elementTag;
	private final Class<?> listClass;

	public XMLListTag(String name, XMLTag elementTag) {
		this(name, elementTag, ArrayList.class);
	}

	public XMLListTag(String name, XMLTag elementTag, Class<?> listClass) {
		super(name, false);
		this.elementTag = elementTag;
		this.listClass = listClass;
	}

	public XMLTag getElementTag() {
		return elementTag;
	}

	/** A new empty list of the class the owner expects when the tag is read. */
	@SuppressWarnings("unchecked")
	public List<Object> newList() {
		return (List<Object>) GenericFactory.create(listClass).create();
	}
}
