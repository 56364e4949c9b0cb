/*
 * Text that matches none of these makes ReportMetadata.getReportFormat return null.
 */
package com.sytalin.salesforce.core.rest.iapi.report;

/**
 * Report formats. Constant names must match the reportFormat JSON text exactly.
 */
public enum ReportFormat {
	TABULAR, SUMMARY, MATRIX, MULTI_BLOCK;
}
