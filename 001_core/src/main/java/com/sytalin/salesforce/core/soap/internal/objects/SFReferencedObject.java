/*
 * Describes an object reached by following references from a base object, and remembers the
 * reference and the parent it hangs from. Chains of these objects build dotted field paths for
 * SOQL. The reference is part of equality, so two routes to one object type stay distinct.
 */
package com.sytalin.salesforce.core.soap.internal.objects;

import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSFReference;
import com.sytalin.salesforce.core.api.QSFReferencedObject;
import com.sforce.soap.partner.IDescribeSObjectResult;

import java.util.Objects;

/**
 * Object reached through a reference of its parent. Its fields query as {@code Ref.Field}.
 */
public class SFReferencedObject extends SFObject implements QSFReferencedObject {

	/** reference from parent to {@code this} */
	protected QSFReference reference;
	protected QSFObject parent;

	public SFReferencedObject(QSFReference reference, QSFObject parent, IDescribeSObjectResult descriptor,
			ISalesforceServiceConnection source) {
		super(descriptor, source);
		this.reference = reference;
		this.parent = parent;
	}

	@Override
	public QSFObject getParent() {
		return parent;
	}

	@Override
	public QSFReference getReference() {
		return reference;
	}

	/**
	 * The field's path from the base object: for field Name behind reference Owner, itself behind
	 * reference Parent, this is "Parent.Owner.Name".
	 */
	@Override
	public String getQueryString(QSFField field) {
		StringBuilder buf = new StringBuilder(reference.getQueryString());
		// Walks up while the parent is itself referenced, prepending each reference so the
		// outermost ends up first. The loop stops at the base object, whose name is left out of
		// the path.
		for (QSFObject obj = getParent(); obj instanceof SFReferencedObject; ) {
			SFReferencedObject refObj = (SFReferencedObject) obj;
			buf.insert(0, DOT);
			buf.insert(0, refObj.getReference().getQueryString());
			obj = refObj.getParent();
		}
		buf.append(DOT);
		buf.append(field.getName());
		return buf.toString();
	}

	/**
	 * Equality adds the reference, so that two references to the same object type stay apart.
	 */
	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(reference);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has already required the same class, so the cast cannot fail when it runs;
		// && skips it otherwise.
		return super.equals(obj) && Objects.equals(reference, ((SFReferencedObject) obj).reference);
	}
}
