package com.sytalin.salesforce.core.api;

import java.util.List;

/**
 * A sub-query relationship that is used with field names to get information
 * on dependent objects.
 */
public interface QSFReference {

	/**
	 * @return label as it appears in level 1 Salesforce object table
	 */
	public String getLabel();

	/**
	 * @return the identifier used to specify a field belonging to a dependent
	 *         sub-query
	 */
	public String getName();

	/**
	 * The object that declares this reference.
	 */
	public QSFObject getParent();

	/**
	 * Objects reached by following this reference from its parent.
	 */
	public List<? extends QSFReferencedObject> getReferencedObjects();

	public String getRelationshipName();

	/**
	 * The flag is passed through as provided by the implementation.
	 */
	public boolean isNamePointer();

	/**
	 * @return the string to be used in queries as a reference to this
	 *         sub-query.
	 */
	public String getQueryString();
}
