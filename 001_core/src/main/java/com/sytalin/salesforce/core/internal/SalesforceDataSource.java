/*
 * Exposes a Salesforce org as a two-dimensional data source. It holds a connection (REST via OAuth
 * or SOAP login), a base object name and an SFQuery, and caches both the full query result and a
 * short preview. When establishConnection has not run, getConnection creates the connection lazily
 * from authBaseUrl. Choosing a different base object builds a fresh query, and every setQuery
 * drops both caches. readConfiguration and storeConfiguration carry the URL, OAuth flag, query and
 * base object name in and out of a saved configuration.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.api.ISalesforceServiceConnection;
import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.QSalesforcePreferences;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.internal.oauth.SalesforceUrls;
import com.sytalin.salesforce.core.rest.internal.SalesforceRestConnection;
import com.sytalin.salesforce.core.soap.internal.LoginResult;
import com.sytalin.salesforce.core.soap.internal.SalesforceBasicLoginConnection;
import com.sytalin.salesforce.core.soap.internal.SalesforceWebServiceConnection;
import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.net.URLUtilities;
import com.subx.general.core.iapi.testutil.Flags;
import com.subx.general.data.core.api.ForbiddenUrlException;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.api.IUrlBasedDataSource;
import com.subx.general.data.core.api.TwoDimensionalDataSourceException;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SalesforceDataSource extends AbstractTwoDimensionalDataSource
		implements QSalesforceDataSource {
	private static final String AUTH_END_POINT_KEY = "auth-base-url";
	/**
	 * Older configuration key. readConfiguration reads it only when the current key is absent, and
	 * storeConfiguration never writes it.
	 */
	private static final String sOld32AuthEndPointKey = "auth-end-point";
	private static final String sQueryKey = "soql-query";
	private static final String sBaseObjectKey = "base-object";
	private static final String USE_OAUTH_KEY = "use-oauth";
	
	/**
	 * Null until establishConnection or getConnection creates it, and reset to null by shutdown;
	 * isConnected tests only this field.
	 */
	private ISalesforceServiceConnection connection;
	/**
	 * The base URL for the salesforce API connections.  This will be a version of REST or SOAP API depending on {@link #useOAuth}
	 */
	private String authBaseUrl = QSalesforcePreferences.cFactory.create().getAuthenticationBaseURL();
	/**
	 * If true, use the salesforce REST api via oauth.  If false, use the basic SOQL API via SOAP 
	 */
	private boolean useOAuth = false;
	/**
	 * Sorted global object names, fetched once on the first getBaseNames call; neither clearData
	 * nor shutdown resets them.
	 */
	private List<String> metaObjects;
	private String baseObjectName;
	private SFQuery query;
	/**
	 * Transient caches, so they are never saved with the object; setQuery, clearData and shutdown
	 * all null them.
	 */
	private transient SalesforceQueryData data;
	private transient SalesforceQueryData previewData; 

	/**
	 * getData does not check these conditions itself, so callers use this first; a null or invalid
	 * query would fail inside getData.
	 */
	public boolean canGetData() {
		return isConnected() 
				&& query != null 
				&& query.isValid();
	}
	
	@Override
	public void establishConnection(String sfBaseUrl, AuthInfo authInfo) throws ConnectionException{
		// OAuth is chosen only when no credentials are passed and the URL is a REST URL; null
		// credentials with any other URL still take the SOAP login path.
		this.useOAuth = ((authInfo == null) && SalesforceUrls.isSalesforceRestUrl(sfBaseUrl));
		if (!useOAuth) {
			// useOAuth is false here, so createConnection always builds the SOAP connection that
			// the next line's cast relies on.
			connection = createConnection(sfBaseUrl);
			LoginResult loginResult =((SalesforceWebServiceConnection) connection).login(authInfo);
			// On a failed login the method throws before authBaseUrl or the stored credentials
			// change.
			if (!loginResult.isLoginSuccessful())
				throw new ConnectionException(loginResult.getReason()); //TODO: Better Exception?
			
			authBaseUrl = sfBaseUrl;
			if (!useOAuth)
				IAuthInfoManager.getInstance().setAuthInfo(authBaseUrl, authInfo);
		} else {
			connection = createRestConnection(sfBaseUrl);
			authBaseUrl = sfBaseUrl;
		}
	}
	
	private ISalesforceServiceConnection createRestConnection(String authURL) {
		return SalesforceRestConnection.getSalesforceRestConnection(authURL);		
	}

	protected ISalesforceServiceConnection createConnection(String sfBaseUrl) {
		if (useOAuth && SalesforceUrls.isSalesforceRestUrl(sfBaseUrl)) 
			return createRestConnection(sfBaseUrl);
		
		IConnectionProvider loginConnection = new SalesforceBasicLoginConnection(SalesforcePreferences.getSoapAuthenticationURL(sfBaseUrl));
		return SalesforceWebServiceConnection.createConnection(loginConnection);		
	}

	@Override
	public String getAuthenticationBaseURL() {
		return authBaseUrl;
	}

	/**
	 * Trailing slashes are removed so stored URLs have one form; null is stored as is.
	 */
	private void setAuthEndPoint(String value) {
		if(value != null){
			value = URLUtilities.removeTrailingSlashes(value);
		}
		authBaseUrl = value;
	}

	@Override
	public List<String> getBaseNames() {
		if (metaObjects == null) {
			// Arrays.asList returns a fixed-size list backed by the array, so the sort works in
			// place, and every caller gets this same list.
			metaObjects = Arrays.asList(getConnection().getGlobalObjects());
			Collections.sort(metaObjects);
		}
		return metaObjects;
	}
	
	@Override
	public QSFBaseObject getBaseObject(){
		// With no base object selected there is nothing to look up, so null is returned.
		if (baseObjectName != null) {
			return getObject(baseObjectName);
		}
		return null;
	}
	
	@Override
	public List<? extends QSFBaseObject> getBaseObjects() {
		return getConnection().getBaseObjects();
	}
	
	
	@Override
	public QSFBaseObject getObject(String name) {
		return getConnection().getBaseObject(name);
	}
	
	@Override
	public String getBaseObjectName() {
		return baseObjectName;
	}
	
	@Override
	public QSFQuery getQuery() {
		return query;
	}

	@Override
	public boolean isUseOAuth() {
		return useOAuth;
	}
	
	public void setUseOAuth(boolean use) {
		this.useOAuth = use;
	}

	@Override
	public void setBaseObjectName(String baseObject) {
		// Only an actual change replaces the query, and the new query for the object also clears
		// cached data; setting the same name keeps the current query.
		if (!Objects.equals(baseObject, baseObjectName)) {
			this.baseObjectName=baseObject;
			setQuery(new SFQuery(this, baseObjectName));
		}
	}
	
	@Override
	public void setQuery(QSFQuery query) {
		// The cast means only SFQuery instances are accepted; any other QSFQuery type throws
		// ClassCastException.
		this.query = (SFQuery) query;
		clearData();
	}
	
	@Override
	public ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException  {
		// The query runs once and its result is reused until clearData. rewind drains the cursor,
		// so all rows load while the progress task is open, and finally always ends that task. On
		// error data stays null, so the next call retries.
		if (data == null) {
			try {
				TaskProgress.beginTask(Messages.getString("SalesforceDataSource.ProgressMessage")); //$NON-NLS-1$
				IQueryResultCursor results = getConnection().query(query.getQueryString());
				data = new SalesforceQueryData(query.getMetaData(), results);
				data.rewind();
			} catch (SOQLException | SalesforceConnectionException e) {
				throw new TwoDimensionalDataSourceException(e.getMessage(), e);
			} finally {
				TaskProgress.endTask();
			}
		}
		return data;
	}
	
	
	
	public NameValuePair[] getDescription() {
		return new NameValuePair[] {
				new NameValuePair(Messages.getString("SalesforceDataSource.WebServiceField"), getAuthenticationBaseURL()),
				new NameValuePair(Messages.getString("SalesforceDataSource.BaseObjectName"), baseObjectName) //$NON-NLS-1$
		};
	}
	
	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
		return cFactory;
	}
	
	
	
	public ITwoDimensionalData getPreviewData() throws IOException{
		if (previewData == null) {
			try {
				// The preview reads 1 row under automated tests and 25 otherwise, so the query
				// string ends in " LIMIT 25".
				int numRows = Flags.cRunAutomatedTests ? 1 : 25;
				String queryStr = query.getQueryString() + " LIMIT " + numRows; //$NON-NLS-1$
				IQueryResultCursor results = getConnection().query(queryStr);
				previewData = new SFPreviewData(query.getMetaData(), results);
			} catch (SOQLException | SalesforceConnectionException e) {
				StaticLoggerFactory.getLogger(SalesforceDataSource.class).warn("Error getting preview data", e); //$NON-NLS-1$
				throw new IOException(e);
			}
		}
		return previewData;
	}
	
	public boolean hasPreviewData() {
		// No connection is required here, because getPreviewData obtains one through
		// getConnection.
		return query != null && query.isValid();
	}
	
	public boolean isCancelable() {
		return false;
	}
	
	public ISalesforceServiceConnection getConnection() {
		// Created from the stored URL and the current useOAuth flag.
		if (connection == null) 
			connection = createConnection(getAuthenticationBaseURL());
		return connection;
	}
		
	public void readConfiguration(XTwoDimensionalDataSourceConfiguration config, Object inContext) {
		String authEndPoint = (String) config.get(AUTH_END_POINT_KEY);
		if (authEndPoint != null) {
			authEndPoint = authEndPoint.replace(SalesforcePreferences.SERVICE_ENDPOINT, ""); //$NON-NLS-1$
			setAuthEndPoint(authEndPoint);
		} else if (config.containsKey(sOld32AuthEndPointKey)) {
			authEndPoint = (String) config.get(sOld32AuthEndPointKey);
			setAuthEndPoint(authEndPoint.replace("/32.0", "").replace(SalesforcePreferences.SERVICE_ENDPOINT, "")); //$NON-NLS-1$
		}
		// A missing or non-Boolean value gives false.
		useOAuth = Boolean.TRUE.equals(config.get(USE_OAUTH_KEY));
		// Assigned directly instead of through setBaseObjectName, so no fresh query is built and
		// the stored query below is used.
		baseObjectName = (String) config.get(sBaseObjectKey);
		SFQuery queryCopy= (SFQuery) config.get(sQueryKey);
		if (queryCopy != null) {
			// The clone keeps the configuration's query object unshared; it is rebound to this
			// source, and setQuery clears any cached data.
			queryCopy = queryCopy.clone();
			queryCopy.setDataSource(this);
			setQuery(queryCopy);
		}
	}
	
	public void storeConfiguration(XTwoDimensionalDataSourceConfiguration config, Object inContext) {
		// Always written under the current key, so the next read takes the first branch.
		config.put(AUTH_END_POINT_KEY, getAuthenticationBaseURL());
		config.put(USE_OAUTH_KEY, useOAuth);
		if (query != null)
			config.put(sQueryKey, query);
		if (baseObjectName != null)
			config.put(sBaseObjectKey, baseObjectName);
	}

	@Override
	public void clearData() {
		previewData = null;
		data = null;
	}

	public boolean canExport() {
		return true;
	}
	
	public void shutdown() {
		// After shutdown the next getConnection builds a new connection.
		if (connection != null)
			connection.shutdown();
		connection = null;
		clearData();
	}
	
	public boolean isConnected() {
		return connection != null;
	}

	public boolean hasValidUrl() {
		// A null URL fails before the allow-list check runs.
		return getAuthenticationBaseURL() != null
				&& IUrlBasedDataSource.isAllowed(getAuthenticationBaseURL());
	}

	public void assertValidUrl() throws ForbiddenUrlException {
		if (!hasValidUrl())
			throw new ForbiddenUrlException(Messages.getString("SalesforceDataSource.ForbiddenURLMsg")); //$NON-NLS-1$
	}
}
