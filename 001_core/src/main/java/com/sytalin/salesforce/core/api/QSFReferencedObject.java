/*
 * Object reached through a reference; it walks its parent chain to find its depth and its root.
 */
package com.sytalin.salesforce.core.api;

/**
 * Indicates a reference that is decendent to a given level 1 object.
 */
public interface QSFReferencedObject extends QSFObject {

	public QSFObject getParent();

	public default int getDepth() {
		// Adds one for each referenced object on the chain. A parent that is a base object gives
		// 1; a referenced parent whose own parent is a base object gives 2.
		int count = 1;
		QSFObject pt = getParent();
		while (pt instanceof QSFReferencedObject) {
			count++;
			pt = ((QSFReferencedObject) pt).getParent();
		}
		return count;
	}

	public QSFReference getReference();

	/**
	 * Returns the first ancestor that is not a referenced object, or null if the chain reaches a
	 * null parent.
	 */
	public default QSFObject getRootObject() {
		QSFObject pt = getParent();
		while (pt instanceof QSFReferencedObject) {
			pt = ((QSFReferencedObject) pt).getParent();
		}
		return pt;
	}

}
