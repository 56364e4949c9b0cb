// Stand-in for the absent host application: base of IXMLable objects; knows no tags itself.
package com.subx.general.core.api.xml;

public abstract class AbstractXMLable implements IXMLable, Cloneable {

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		throw new InvalidTagException(this, tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		throw new InvalidTagException(this, tag);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
