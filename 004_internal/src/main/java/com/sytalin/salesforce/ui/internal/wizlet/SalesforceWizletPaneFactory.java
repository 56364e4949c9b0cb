/*
 * Supplies the first wizard pane for Salesforce sources, returning a configuration pane only for a
 * factory whose runtime class matches QSalesforceDataSource.cFactory's.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.ui.api.DataSourceWizletPane;
import com.subx.general.data.ui.api.DataSourceWizletPaneFactory;

public class SalesforceWizletPaneFactory implements DataSourceWizletPaneFactory {

	@Override
	public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> sourceFactory) {
		// Exact class equality, so subclasses of that factory class do not match.
		if (sourceFactory != null && sourceFactory.getClass() == QSalesforceDataSource.cFactory.getClass()) {
			return new SalesforceConfigurationPane();
		}
		// Returned for a null factory or any other factory class.
		return null;
	}
}
