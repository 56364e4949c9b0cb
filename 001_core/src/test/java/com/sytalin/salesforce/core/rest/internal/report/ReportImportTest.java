/*
 * Imports Salesforce reports through the REST client against the SalesforceStub HTTPS server. The
 * test lists recently viewed reports and reads a summary report first in detail mode and then in
 * aggregate mode. It then stores a second report's configuration and restores it into a new
 * source. The helpers turn every number into a double and give column names with their types, so
 * results compare independently of the JSON number classes.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.salesforce.core.api.report.QSFReport;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.SoapObjectImportTest;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.core.rest.iapi.report.ReportFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class ReportImportTest {

	/** The rows with numbers as doubles: report cells hand on the JSON's Integer or BigDecimal even in Double columns. */
	static List<List<Object>> rows(ITwoDimensionalData d) {
		return SoapObjectImportTest.rows(d).stream().map(r -> r.stream().map(v -> v instanceof Number ? ((Number) v).doubleValue() : v).toList()).toList();
	}

	static Date date(String s) throws Exception {
		// The date is parsed in the default time zone with no time part, the same form the report
		// cells are compared against.
		return new SimpleDateFormat("yyyy-MM-dd").parse(s);
	}

	static List<String> columns(ITwoDimensionalData d) {
		List<String> names = new ArrayList<>();
		for (int c = 0; c < d.getColumnCount(); c++) {
			// Each entry reads "name:type", for example "Amount:Double".
			names.add(d.getColumnName(c) + ":" + d.getType(c));
		}
		return names;
	}

	@Test
	void importsReports() throws Exception {
		// The OAuth realm is set up before the client is used to talk to the server.
		SalesforceOAuthClientFactory.initOAuthRealm();
		SalesforceReportDataSource ds = QSalesforceReportDataSource.cFactory.create();
		ds.setBaseUrl(SalesforceStub.shared().getHttpsBaseUrl());
		List<QSFReport> reports = ds.getClient().getRecentlyViewedReports();
		assertEquals(List.of("Open Opportunities by Account", "All Contacts"), reports.stream().map(QSFReport::getName).toList());
		assertEquals(ReportFormat.SUMMARY, ds.getClient().getReportDescription(reports.get(0).getId()).getReportMetadata().getReportFormat());

		ds.setReport(reports.get(0));
		// A new source starts in detail mode, so the preview has one row per record with all
		// detail columns. The boolean Private column is typed Double and holds 0.0 or 1.0.
		ITwoDimensionalData data = ds.getPreviewData();
		assertEquals(List.of("Account Name:String", "Opportunity Name:String", "Stage:String", "Amount:Double", "Probability (%):Double",
				"Close Date:Date", "Private:Double"), columns(data));
		List<List<Object>> rows = rows(data);
		assertEquals(List.of("Acme Corporation", "Acme Renewal", "Closed Won", 50000.0, 100.0, date("2024-03-31"), 0.0), rows.get(0));
		assertEquals(List.of("O'Brien & Sons", "O'Brien Pilot", 1.0), List.of(rows.get(4).get(0), rows.get(4).get(1), rows.get(2).get(6)));
		assertNull(rows.get(4).get(3));
		assertEquals(5, rows.size());

		// Without detail, there is one row per grouping holding its aggregates. Record Count is
		// typed Integer but appears as 2.0 because rows() turns numbers into doubles.
		ds.setUseDetail(false);
		data = ds.getData(null);
		assertEquals(List.of("Account Name:String", "Sum of Amount:Double", "Average of Probability (%):Double", "Record Count:Integer"), columns(data));
		assertEquals(List.of(List.of("Acme Corporation", 175000.75, 87.5, 2.0), List.of("Globex Energy", 2075000.0, 55.0, 2.0),
				List.of("O'Brien & Sons", 0.0, 20.0, 1.0)), rows(data));

		ds.setReport(reports.get(1));
		ds.setUseDetail(true);
		XTwoDimensionalDataSourceConfiguration config = new XTwoDimensionalDataSourceConfiguration();
		ds.storeConfiguration(config, null);
		SalesforceReportDataSource restored = QSalesforceReportDataSource.cFactory.create();
		List<String> alerts = new ArrayList<>();
		// The model passed in collects alert titles. Reading the configuration raises no alert;
		// the "Incomplete Report Data" alert only comes once getData is called on the restored
		// source.
		restored.readConfiguration(config, (QInternalModel) () -> (message, title) -> alerts.add(title));
		assertTrue(alerts.isEmpty());
		rows = rows(restored.getData(null));
		assertEquals(List.of("Incomplete Report Data"), alerts);
		assertEquals(5, rows.size());
		assertEquals(List.of("Ada Lovelace", "ada@acme.example.com", "Acme Corporation", date("1985-12-10"), "Golf,Chess",
				new Date(1673427600000L)), rows.get(0));
	}
}
