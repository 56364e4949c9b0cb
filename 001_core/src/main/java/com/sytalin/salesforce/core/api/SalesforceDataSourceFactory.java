/*
 * Factory that creates Salesforce data sources, registered under the interface's FACTORY_NAME. It
 * builds the internal implementation, reports the interface as its product type, and claims any
 * instance of that interface. Instances of the same class compare equal and share a hash code.
 */
package com.sytalin.salesforce.core.api;

import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

public class SalesforceDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<QSalesforceDataSource> {

	public SalesforceDataSourceFactory() {
		setRegisteredName(QSalesforceDataSource.FACTORY_NAME);
	}

	@Override
	public String getDescription() {
		return Messages.getString("SalesforceDataSourceFactory.Description"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return Messages.getString("SalesforceDataSourceFactory.SourceName"); //$NON-NLS-1$
	}

	@Override
	public String getProgressMessage() {
		return Messages.getString("SalesforceDataSourceFactory.Progress"); //$NON-NLS-1$
	}

	@Override
	public QSalesforceDataSource create() {
		return new SalesforceDataSource();
	}

	@Override
	public boolean created(Object sampleObject) {
		// Tests against the interface, not the concrete class, so any QSalesforceDataSource
		// implementation counts as made here.
		return (sampleObject instanceof QSalesforceDataSource);
	}

	@Override
	public Class<? extends QSalesforceDataSource> getProducedType() {
		return QSalesforceDataSource.class;

	}

	@Override
	public int hashCode() {
		// Hashing the class name matches equals, which compares classes only, so equal factories
		// hash alike.
		return getClass().getName().hashCode();
	}

	@Override
	public boolean equals(Object sampleObject) {
		if (sampleObject == null) {
			return false;
		} else if (sampleObject == this) {
			return true;
		} else if (sampleObject.getClass() == getClass()) {
			return true;
		}
		return false;
	}
}
