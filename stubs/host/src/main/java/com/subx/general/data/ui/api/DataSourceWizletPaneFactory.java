// Stand-in for the absent host application: supplies the first wizard pane for a data source factory.
package com.subx.general.data.ui.api;

import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;

public interface DataSourceWizletPaneFactory {

	/** The first pane for sources of this factory, or null when the factory is not handled. */
	DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> sourceFactory);
}
