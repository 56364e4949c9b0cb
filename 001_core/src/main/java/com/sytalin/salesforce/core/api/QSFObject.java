package com.sytalin.salesforce.core.api;

import java.util.List;

/**
 * Base interface describing an object in Salesforce. Derives, as
 * appropriate, either from top-level or referenced objects.
 */
public interface QSFObject {

	public String getName();

	public String getLabel();

	public List<? extends QSFField> getAvailableFields();

	public List<? extends QSFReference> getReferences();

	public QSFField getField(String fieldName);

	ISalesforceServiceConnection getSource();

	/**
	 * Query text for one field of this object, as used when building the query.
	 */
	String getQueryString(QSFField field);
}
