/*
 * Adapts a preview cursor to the general query-data type; the only difference is the rewind at the
 * end of construction.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;

/**
 * The few rows of a preview query. They are read in full at once, so the data is positioned
 * before the first row.
 */
public class SFPreviewData extends SalesforceQueryData {

	public SFPreviewData(SFQuery.MetaData meta, IQueryResultCursor results) {
		super(meta, results);
		rewind();
	}
}
