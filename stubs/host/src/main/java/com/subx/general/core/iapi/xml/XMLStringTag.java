// Stand-in for the absent host application: a tag holding a string.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLStringTag extends XMLTag {

	public XMLStringTag(String name) {
		this(name, false);
	}

	public XMLStringTag(String name, boolean optional) {
		super(name, optional);
	}
}
