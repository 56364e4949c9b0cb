/*
 * Declares the settings of a report import on top of the general two-dimensional data source: the
 * instance URL to read from, the report, and whether to take detail rows or grouping aggregates.
 * Set the URL before the report, because setting it afterwards can clear the chosen report.
 */
package com.sytalin.salesforce.core.api.report;

import com.sytalin.salesforce.core.rest.internal.report.SalesforceReportDataSourceFactory;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;

/**
 * A data source that imports one Salesforce report over REST.
 */
public interface QSalesforceReportDataSource extends ITwoDimensionalDataSource {

	/**
	 * Single shared factory instance, created when this interface is initialized.
	 */
	public static final SalesforceReportDataSourceFactory cFactory = new SalesforceReportDataSourceFactory();

	/**
	 * The Salesforce instance URL the report is read from.
	 */
	public String getBaseUrl();

	/**
	 * A different URL drops the selected report and any data read.
	 */
	public void setBaseUrl(String url);

	public QSFReport getReport();

	public void setReport(QSFReport report);

	/**
	 * Whether detail rows are imported rather than the aggregates of the groupings.
	 */
	public boolean isUseDetail();

	public void setUseDetail(boolean flag);
}
