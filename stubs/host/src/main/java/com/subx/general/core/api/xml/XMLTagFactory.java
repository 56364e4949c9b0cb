// Stand-in for the absent host application: creates XML tags.
package com.subx.general.core.api.xml;

import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.iapi.xml.XMLEnumTag;
import com.subx.general.core.iapi.xml.XMLListTag;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.core.iapi.xml.XMLStringTag;

public class XMLTagFactory {

	public static XMLTag createStringTag(String name) {
		return new XMLStringTag(name);
	}

	public static XMLTag createStringTag(String name, boolean optional) {
		return new XMLStringTag(name, optional);
	}

	public static <E extends Enum<E>> XMLTag createEnumTag(String name, Class<E> type) {
		return XMLEnumTag.create(name, type);
	}

	public static XMLTag createListTag(String name, XMLTag elementTag, Class<?> listClass) {
		return new XMLListTag(name, elementTag, listClass);
	}

	/** The factory makes the object when the tag is read. */
	public static XMLTag createObjectTag(String name, IFactory<?> factory, boolean optional) {
		return new XMLObjectTag(name, factory, optional);
	}
}
