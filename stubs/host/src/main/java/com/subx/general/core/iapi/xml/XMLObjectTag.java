// Stand-in for the absent host application: a tag holding a nested IXMLable, made by a factory (by class name) when read.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.xml.XMLTag;

public class XMLObjectTag extends XMLTag {

	private final IFactory<?> factory;

	public XMLObjectTag(String name, IFactory<?> factory, boolean optional) {
		super(name, optional);
		this.factory = factory;
	}

	/** A new object for a stored value; typeName is the class name written with it (may be null). */
	public Object newObject(String typeName) {
		return typeName == null ? factory.create() : factory.create(typeName);
	}
}
