// Stand-in for the absent host application: a tag an IXMLable does not know, or a value it cannot take.
package com.subx.general.core.api.xml;

public class InvalidTagException extends RuntimeException {

	public InvalidTagException(String message) {
		super(message);
	}

	public InvalidTagException(Object source, XMLTag tag) {
		this("Unknown tag '" + tag + "' for " + (source == null ? null : source.getClass().getName()));
	}
}
