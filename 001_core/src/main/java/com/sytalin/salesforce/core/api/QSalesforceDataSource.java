/*
 * Two-dimensional data source backed by Salesforce. A connection is made from a base URL and
 * authentication info, a base object is chosen by name from the available names, and a query is
 * held for it.
 */
package com.sytalin.salesforce.core.api;

import com.sforce.ws.ConnectionException;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.auth.AuthInfo;

import java.util.List;

public interface QSalesforceDataSource extends ITwoDimensionalDataSource {

	public static final String FACTORY_NAME = "salesforce-data";
	/**
	 * Shared factory instance; its constructor registers it under FACTORY_NAME.
	 */
	public static final SalesforceDataSourceFactory cFactory = new SalesforceDataSourceFactory();

	/**
	 * Declares the web-service connector's ConnectionException for a failed connect.
	 */
	public abstract void establishConnection(String sfBaseUrl, AuthInfo authInfo) throws ConnectionException;

	public abstract QSFBaseObject getObject(String baseObjectName);

	public abstract List<String> getBaseNames();

	public abstract void setBaseObjectName(String baseObjectName);

	public abstract String getBaseObjectName();

	public abstract QSFBaseObject getBaseObject();

	public abstract List<? extends QSFBaseObject> getBaseObjects();

	public abstract QSFQuery getQuery();

	public abstract void setQuery(QSFQuery query);

	public String getAuthenticationBaseURL();

	public void clearData();

	public boolean isUseOAuth();
}
