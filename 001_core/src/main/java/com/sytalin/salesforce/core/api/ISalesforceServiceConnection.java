/*
 * Contract for a Salesforce connection: it lists and describes objects, follows references to
 * referenced objects, runs SOQL through a result cursor, and is released with shutdown.
 */
package com.sytalin.salesforce.core.api;

import java.util.List;

public interface ISalesforceServiceConnection {

	public List<? extends QSFBaseObject> getBaseObjects();

	public void describeObject(QSFObject object);

	public QSFBaseObject getBaseObject(String objectName);

	public List<? extends QSFReferencedObject> getReferencedObjects(QSFReference reference, String filter[]);

	public IQueryResultCursor query(String queryString) throws SOQLException;

	public String[] getGlobalObjects();

	public void shutdown();
}
