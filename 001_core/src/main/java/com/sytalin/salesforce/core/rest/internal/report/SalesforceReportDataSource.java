/*
 * Holds the settings for loading one Salesforce report: the base URL, the report, and whether
 * detail rows are used. It fetches the report's JSON through a REST client and wraps it as a
 * SalesforceReportData. The raw JSON and the wrapped data are cached separately, and each setter
 * drops only what its change makes out of date, so switching the detail flag reuses the fetched
 * JSON. Settings round-trip through a configuration map under the three keys below.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.salesforce.core.api.report.QSFReport;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.rest.iapi.SalesforceRestClient;
import com.sytalin.salesforce.core.rest.iapi.report.Report;
import com.sytalin.salesforce.core.rest.iapi.reportdata.ReportData;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.api.TwoDimensionalDataSourceException;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of the Sytalin salesforce report data source.
 *
 */
public class SalesforceReportDataSource implements QSalesforceReportDataSource {
	private static final String URL_KEY = "base-url";
	private static final String REPORT_KEY = "report";
	private static final String DETAIL_KEY = "use-detail";

	protected SalesforceReportDataSourceFactory factory;
	
	protected String baseUrl;
	protected QSFReport report;
	/**
	 * Defaults to detail data; SalesforceReportData may still fall back to aggregates.
	 */
	protected boolean useDetailData = true;

	protected SalesforceRestClient client;
	protected SalesforceReportData data;
	/**
	 * Raw report JSON, kept so the data can be rebuilt without another request.
	 */
	protected JSONObject reportData;
	
	/**
	 * Set from the context in readConfiguration(); when null, getData() skips the truncation
	 * warning.
	 */
	protected QInternalModel model;

	/**
	 * Constructor.
	 * 
	 * @param factory
	 * 	The factory that created this instance.
	 */
	public SalesforceReportDataSource(SalesforceReportDataSourceFactory factory) {
		this.factory = factory;
	}

	public NameValuePair[] getDescription() {
		String reportName = report != null ? report.getName() : "";
        return new NameValuePair[] {
        		new NameValuePair(Messages.getString("SalesforceReportDataSource.NameLabel"), Messages.getString("SalesforceReportDataSource.ReportName")), //$NON-NLS-1$ //$NON-NLS-2$
                new NameValuePair(Messages.getString("SalesforceReportDataSource.SourceLabel"), reportName) }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public void setBaseUrl(String url) {
		// Only a real change drops the client, report and cached data, so setting the same URL
		// keeps them.
		if (!Objects.equals(baseUrl, url)) {
			this.baseUrl = url;
			this.client = null;
			this.report = null;
			this.data = null;
		}
	}

	@Override
	public QSFReport getReport() {
		return report;
	}

	@Override
	public void setReport(QSFReport report) {
		this.report = report;
		// A new report makes both the wrapped data and the raw JSON out of date.
		data = null;
		reportData = null;
	}

	@Override
	public boolean isUseDetail() {
		return useDetailData;
	}

	@Override
	public void setUseDetail(boolean flag) {
		if (flag != useDetailData) {
			this.useDetailData = flag;
			// Only the wrapped data is dropped; the raw JSON still matches and is rebuilt in the
			// new mode.
			data = null;
		}
	}

	/**
	 * Gets the Salesforce REST client.
	 * 
	 * @return
	 * 	The client.
	 */
	public SalesforceRestClient getClient() {
		// Created lazily for the current base URL; setBaseUrl() nulls it so the next call builds
		// one for the new URL.
		if (client == null) {
			client = SalesforceRestClient.createDefaultClient(baseUrl);
		}
		return client;
	}

	/**
	 * Sets the Salesforce REST client.
	 * 
	 * @param client
	 * 	The client.
	 */
	protected void setSalesforceClient(SalesforceRestClient client) {
		this.client = client;
	}

	/**
	 * Gets if the client can update the data.  For this, at least the base URL and report must be set.
	 * 
	 * @return
	 * 	<code>true</code> if there is enough information to load report data.
	 */
	public boolean canGetData() {
		return (report != null) && (baseUrl != null);
	}

	@Override
	public SalesforceReportData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException {
		if (data == null) {
			if (reportData == null) {
				reportData = getClient().getReportData(report.getId());
			}

			data = new SalesforceReportData(new ReportData(reportData), useDetailData);
			if (!data.hasAllData() && (model != null)) {
				String message = Messages.getString("SalesforceReportDataSource.IncompleteDataWarning");
				model.getModelManager().alertUser(message, Messages.getString("SalesforceReportDataSource.WarningTitle"));
			}

		}

		return data;
	}

	public void shutdown() {
		data = null;
		reportData = null;
	}

	public void readConfiguration(XTwoDimensionalDataSourceConfiguration config, Object inContext) {
		baseUrl = (String) config.get(URL_KEY);
		
		if (config.containsKey(DETAIL_KEY)) {
			// The detail flag is optional; when it is absent the current value is kept.
			useDetailData = (Boolean) config.get(DETAIL_KEY);
		}
		
		String reportJsonString = (String) config.get(REPORT_KEY);
		if (reportJsonString != null) {
			try {
				JSONObject json = new JSONObject(reportJsonString);
				report = new Report(json);
			} catch (JSONException e) {
				StaticLoggerFactory.getLogger(getClass()).error("Error parsing json: {}", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		
		model = AdaptableUtilities.getInterface(inContext, QInternalModel.class);
	}

	public void storeConfiguration(XTwoDimensionalDataSourceConfiguration config, Object inContext) {
		config.put(URL_KEY, baseUrl);
		config.put(DETAIL_KEY, useDetailData);
		if (report != null) {
			// Stores the report's JSON as a string, the form readConfiguration() parses back into
			// a Report.
			config.put(REPORT_KEY, ((Report) report).getTarget().toString());
		}
	}

	public boolean isUpdatable() {
		return true;
	}

	public boolean isCancelable() {
		return true;
	}

	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
		return factory;
	}

	public ITwoDimensionalData getPreviewData() throws IOException {
		// getData() ignores its context, so null is accepted here.
		return getData(null);
	}

	public boolean hasPreviewData() {
		return data != null;
	}

}
