/*
 * Exposes just the id and name of a Salesforce report.
 */
package com.sytalin.salesforce.core.api.report;

/**
 * A Salesforce report. Implementations are equal when their ids are.
 */
public interface QSFReport {

	/**
	 * The Salesforce id of the report.
	 */
	String getId();

	String getName();
}
