/*
 * Gives describe wrappers a shared name and label, with display text and equality built on both.
 * Subclasses fill the fields in their constructors and supply getSource.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;

import java.util.Objects;

/**
 * Base for the SOAP describe wrappers. It holds name and label; subclasses assign them.
 */
public abstract class AbstractSFObject {

	protected String name;
	protected String label;

	protected AbstractSFObject() {
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The connection this object was described through.
	 */
	public abstract ISalesforceServiceConnection getSource();

	@Override
	public String toString() {
		// Falls back to the name when no label is set. SFChildRelationship, for example, only sets
		// the name.
		return getLabel() != null ? getLabel() : name;
	}

	/**
	 * Objects of the same class with the same name and label are equal; subclasses add their own
	 * state.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, label);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes rather than using instanceof keeps a subclass from being equal to its
		// base; SFReferencedObject's equals builds on this.
		if (obj == null || getClass() != obj.getClass())
			return false;
		AbstractSFObject other = (AbstractSFObject) obj;
		return Objects.equals(name, other.name) && Objects.equals(label, other.label);
	}
}
