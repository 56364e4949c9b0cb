// Stand-in for the absent host application: base class of data source factories, registered under a name.
package com.subx.general.data.core.iapi;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;

public abstract class AbstractTwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource> implements ITwoDimensionalDataSourceFactory<T> {

	private String registeredName;

	protected void setRegisteredName(String name) {
		registeredName = name;
	}

	/** The key the application finds this factory by, e.g. in stored configurations. */
	public String getRegisteredName() {
		return registeredName;
	}
}
