// Stand-in for the absent host application: an object persisted as XML through its tags.
package com.subx.general.core.api.xml;

import java.util.List;

public interface IXMLable {

	List<XMLTag> getXMLTags();

	Object getXMLTagValue(XMLTag tag) throws InvalidTagException;

	void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException;
}
