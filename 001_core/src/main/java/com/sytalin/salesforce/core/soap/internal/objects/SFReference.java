/*
 * Models a reference (lookup) field of an sObject. It captures the field's name, label,
 * name-pointing flag, target types and relationship name at construction. Query text and label
 * prefer the relationship name over the field name. Target objects are resolved lazily: a
 * name-pointing reference gets a single synthetic SFNameObject, and any other reference asks the
 * connection to resolve its referenceTo types. Equality uses parent and relationship name together
 * with the base state.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sforce.soap.partner.IField;
import com.subx.general.core.iapi.util.StringUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SFReference extends AbstractSFObject implements QSFReference
{
	private QSFObject parent;
	private String[] referenceTos;
	private boolean namePointer = false;
	private String relationshipName;
	private List<QSFReferencedObject> referencedObjects;

	/**
	 * Leaves every field at its default, including a null parent.
	 */
	public SFReference() {
		super();
	}
	
	public SFReference(IField fld, QSFObject object) 
	{
		super();
		parent = object;
		name = fld.getName();
		label = fld.getLabel();
		namePointer = fld.isNamePointing();
		referenceTos = fld.getReferenceTo();
		relationshipName = fld.getRelationshipName();
	}

	@Override
	public ISalesforceServiceConnection getSource()
	{
		return parent.getSource();
	}

	@Override
	public QSFObject getParent()
	{
		return parent;
	}


	@Override
	public String getRelationshipName()
	{
		return relationshipName;
	}


	@Override
	public String getQueryString()
	{
		// For example, a field "AccountId" with relationship "Account" yields "Account", the form
		// used to traverse to the related object.
		return relationshipName != null?relationshipName:name;
	}

	@Override
	public String getLabel()
	{
		// Humanizes the relationship name when present. Otherwise it falls back to the base label
		// taken from the field.
		return relationshipName != null?StringUtilities.getHumanReadableLabel(relationshipName):super.getLabel();
	}

	@Override
	public boolean isNamePointer()
	{
		return namePointer;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<? extends QSFReferencedObject> getReferencedObjects()
	{
		if (referencedObjects == null)
		{
			if (namePointer)
			{
				SFNameObject nameObj = new SFNameObject(this, parent, getSource());
				referencedObjects = Arrays.<QSFReferencedObject>asList(nameObj);
			}
			else
			{
				// A reference with no target types returns an empty list without caching it, so
				// each call repeats this check.
				if (referenceTos == null)
					return Collections.emptyList();
				// The connection's result is cast unchecked to the cached list type and kept for
				// later calls.
				referencedObjects = (List<QSFReferencedObject>) getSource().getReferencedObjects(this,this.referenceTos);
			}
		}
		return referencedObjects;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The field name comes in only through the base hash. Target types and the name-pointing
		// flag play no part in hashing or equality.
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime
				* result
				+ ((relationshipName == null) ? 0 : relationshipName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SFReference other = (SFReference) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (relationshipName == null) {
			if (other.relationshipName != null)
				return false;
		} else if (!relationshipName.equals(other.relationshipName))
			return false;
		return true;
	
	}
	
}
