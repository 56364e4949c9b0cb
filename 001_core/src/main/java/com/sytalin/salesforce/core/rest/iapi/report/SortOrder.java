package com.sytalin.salesforce.core.rest.iapi.report;

/**
 * Ascending or descending order
 *
 */
public enum SortOrder {
	/**
	 * Constant names must match the sortOrder JSON text exactly, case included.
	 */
	Asc, Desc;
}
