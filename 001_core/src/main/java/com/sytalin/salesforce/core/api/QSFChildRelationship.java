package com.sytalin.salesforce.core.api;

/**
 * Indicates a reference that is ancestor to a given level 1 object.
 */
public interface QSFChildRelationship {

	/**
	 * The object on the parent side of this relationship.
	 */
	public QSFObject getParent();

	public String getChildName();

	public String getChildFieldName();

	public String getRelationshipName();
}
