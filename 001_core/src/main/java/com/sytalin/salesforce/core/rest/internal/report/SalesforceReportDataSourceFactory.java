/*
 * Creates SalesforceReportDataSource instances bound to this factory, registered under the name
 * "salesforce-report-data", with its display strings read from Messages.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

/**
 * The factory for the Salesforce report data source.
 *
 */
public class SalesforceReportDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<SalesforceReportDataSource> {

	/**
	 * Default constructor.
	 */
	public SalesforceReportDataSourceFactory() {
		setRegisteredName("salesforce-report-data"); //$NON-NLS-1$
	}

	public String getName() {
		return Messages.getString("SalesforceReportDataSourceFactory.Name"); //$NON-NLS-1$
	}

	public String getProgressMessage() {
		return Messages.getString("SalesforceReportDataSourceFactory.Progress"); //$NON-NLS-1$
	}
	
    public String getDescription() {
    	return Messages.getString("SalesforceReportDataSourceFactory.Description"); //$NON-NLS-1$
    }

	@Override
	public SalesforceReportDataSource create() {
		// Each call returns a new source holding this factory, which the source's getFactory()
		// hands back.
		return new SalesforceReportDataSource(this);
	}

	/**
	 * Recognizes any SalesforceReportDataSource, including ones not made by this instance.
	 */
	public boolean created(Object object) {
		return object instanceof SalesforceReportDataSource;
	}

	public Class<? extends SalesforceReportDataSource> getProducedType() {
		return SalesforceReportDataSource.class;
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean canModify() {
		return true;
	}

}
