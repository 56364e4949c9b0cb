/*
 * Cursor over query results; each record is a map keyed by String, and the cursor reports a size.
 */
package com.sytalin.salesforce.core.api;

import java.util.Map;

public interface IQueryResultCursor {

	Map<String, Object> getRecord();

	boolean nextRecord();

	int getSize();

}
