// Stand-in for the absent host application: a source of table data that the host imports and persists.
package com.subx.general.data.core.api;

import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;

public interface ITwoDimensionalDataSource {

	ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException;

	ITwoDimensionalData getPreviewData() throws IOException;

	boolean canGetData();

	boolean hasPreviewData();

	boolean isCancelable();

	NameValuePair[] getDescription();

	ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory();

	void readConfiguration(XTwoDimensionalDataSourceConfiguration config, Object context);

	void storeConfiguration(XTwoDimensionalDataSourceConfiguration config, Object context);

	void shutdown();

	/** Drops cached data, so the next getData reads the source again (used by a refresh). */
	default void clearData() {
	}
}
