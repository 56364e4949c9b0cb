package com.sytalin.salesforce.core.rest.iapi.reportdata;

/**
 * Interface to share value and label access
 *
 */
public interface HasValueLabel {

	String getLabel();

	/**
	 * Returns Object because implementations can hand back raw JSON numbers, strings or null.
	 */
	Object getValue();
}
