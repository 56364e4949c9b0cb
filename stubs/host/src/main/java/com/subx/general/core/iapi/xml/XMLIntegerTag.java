// Stand-in for the absent host application: a tag holding an Integer.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLIntegerTag extends XMLTag {

	public XMLIntegerTag(String name) {
		super(name, false);
	}

	@Override
	public Object fromText(String text) {
		return text == null ? null : Integer.valueOf(text.trim());
	}
}
