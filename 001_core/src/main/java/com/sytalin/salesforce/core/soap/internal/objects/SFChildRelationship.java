/*
 * Records one child relationship of a described object: the parent wrapper, the child object's
 * name and the child's field that points back. The relationship name is kept in the inherited name
 * field, and the source is always the parent's.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFChildRelationship;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sforce.soap.partner.IDescribeSObjectResult;

/**
 * A relationship through which a child object points back at its parent, as SOAP describe
 * returns it. Its name is the relationship name.
 */
public class SFChildRelationship extends AbstractSFObject implements QSFChildRelationship {

	private SFBaseObject parent;
	private String childObjectName;
	private String fieldName;

	public SFChildRelationship(SFBaseObject parent, String childSObject, String field, String relationshipName,
			IDescribeSObjectResult childDescriptor) {
		super();
		this.parent = parent;
		this.childObjectName = childSObject;
		this.fieldName = field;
		// The label is never set, so toString shows the relationship name. Equality rests on that
		// name alone, not on the parent or the child.
		this.name = relationshipName;
	}

	@Override
	public QSFObject getParent() {
		return parent;
	}

	@Override
	public String getChildName() {
		return childObjectName;
	}

	@Override
	public String getChildFieldName() {
		return fieldName;
	}

	@Override
	public String getRelationshipName() {
		return name;
	}

	@Override
	public ISalesforceServiceConnection getSource() {
		return parent.getSource();
	}
}
