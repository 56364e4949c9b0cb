/*
 * Checks that Salesforce sources survive being saved to a model file and opened again. An object
 * source is connected, given fields and filters, and saved through XMLPersistence. A fresh source
 * is built from the factory, reads that file and reconnects, and must give the same query, SOQL
 * and rows. The same file is then rewritten into an older layout to check that it still loads. A
 * report source's base URL, detail flag and report go through the same write and read.
 */
package com.sytalin.salesforce.core.internal;

import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.field;
import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.core.iapi.xml.XMLPersistence;
import com.subx.general.core.iapi.xml.XMLPersistence.Source;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.data.core.api.qualifier.BasicQualifierComparators;
import com.subx.general.data.core.api.qualifier.QualifierComparator;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.query.SFQualifierComparators;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.sytalin.salesforce.core.rest.iapi.report.Report;
import com.sytalin.salesforce.core.rest.internal.report.SalesforceReportDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SalesforceDataSourcePersistenceTest {
	@TempDir
	Path dir;

	/** Stores the source into a model file as the host saves it and returns the configuration read back. */
	XTwoDimensionalDataSourceConfiguration save(ITwoDimensionalDataSource source, Path file) throws Exception {
		XTwoDimensionalDataSourceConfiguration config = new XTwoDimensionalDataSourceConfiguration();
		source.storeConfiguration(config, null);
		XMLPersistence.write(file, List.of(new Source("source", "Contacts", config)));
		// The configuration comes back from the file, not from memory, so the test compares what
		// XMLPersistence actually wrote. Only the first stored source is used.
		return XMLPersistence.read(file).get(0).configuration();
	}

	/** A new source from the factory, reading the saved file and reconnecting with saved credentials as addNotify does. */
	static SalesforceDataSource reopen(Path file) throws Exception {
		SalesforceDataSource ds = (SalesforceDataSource) QSalesforceDataSource.cFactory.create();
		ds.readConfiguration(XMLPersistence.read(file).get(0).configuration(), null);
		// Reading a configuration restores settings but does not log in. That is why the
		// connection is made explicitly on the next lines.
		assertFalse(ds.isConnected());
		String url = ds.getAuthenticationBaseURL();
		// The credentials are looked up in IAuthInfoManager under the saved base URL, so the
		// reopened source needs no password of its own.
		ds.establishConnection(url, IAuthInfoManager.getInstance().getAuthInfo(url));
		return ds;
	}

	static void filter(SFQuery q, String field, QualifierComparator comparator, String value) throws Exception {
		// A filter term joins the query before its value is set. This helper keeps that order for
		// every filter.
		SalesforceQueryFilterField term = new SalesforceQueryFilterField(q.findField(field), comparator);
		q.addFilterField(term);
		term.setValue(value);
	}

	@Test
	void reopensSavedObjectSource() throws Exception {
		SalesforceDataSource ds = SoapObjectImportTest.connect("Contact");
		SFQuery q = (SFQuery) ds.getQuery();
		for (String f : new String[] {"Name", "Account.Name", "Email"}) {
			assertTrue(q.addField(field(ds.getBaseObject(), f)), f);
		}
		// The value holds an apostrophe and an ampersand, so both SOQL quoting and XML escaping
		// are exercised on the way through.
		filter(q, "Account.Name", BasicQualifierComparators.EQUALS, "O'Brien & Sons");
		filter(q, "Email", SFQualifierComparators.CONTAINS, "globex");
		filter(q, "Name", SFQualifierComparators.STARTS_WITH, "F");
		// The numbers in the logic count filters in the order they were added: 1 is Account.Name
		// equals, 2 is Email contains, and 3 is Name starts with F. The empty Optional means the
		// logic was accepted. It keeps Carla, whose email matches, and Dan, whose account matches,
		// and neither name begins with F.
		assertEquals(Optional.empty(), q.setQueryFilterLogic("(1 OR 2) AND NOT 3"));
		String soql = q.getQueryString();
		List<List<Object>> rows = rows(ds.getData(null));
		assertEquals(List.of(List.of("Carla Gomez", "Globex Energy", "carla@globex.example.com"),
				List.of("Dan O'Neil", "O'Brien & Sons", "dan@obrien.example.com")), rows);
		Path file = dir.resolve("model.xml");
		save(ds, file);

		SalesforceDataSource reopened = reopen(file);
		// The query must be equal as an object, as well as give the same SOQL text and the same
		// rows.
		assertEquals(q, reopened.getQuery());
		assertEquals(soql, reopened.getQuery().getQueryString());
		assertEquals(rows, rows(reopened.getData(null)));

		// An older file: the SOAP end point under the old key, the old comparator enum, and no flags, which come
		// back from the field metadata.
		String url = ds.getAuthenticationBaseURL();
		// With (?s), the dot also matches line breaks, so the whole flags element is removed even
		// when it spans several lines.
		Files.writeString(file, Files.readString(file).replaceAll("(?s)<flags>.*</flags>", "")
				.replace("<qualifier-comparator>CONTAINS</qualifier-comparator>", "<comparator>CONTAINS</comparator>")
				.replace("\"auth-base-url\">" + url, "\"auth-end-point\">" + url + "/services/Soap/u/32.0"));
		SalesforceDataSource legacy = reopen(file);
		// The old end point carried the SOAP path. Reading it gives back the plain base URL.
		assertEquals(url, legacy.getAuthenticationBaseURL());
		// Straight after loading, the query differs because the flags are missing. Once
		// getMetaData has been read, with column 1 (Account.Name) reported as a relation, the
		// query equals the original again.
		assertNotEquals(q, legacy.getQuery());
		assertTrue(((SFQuery) legacy.getQuery()).getMetaData().isRelation(1));
		assertEquals(q, legacy.getQuery());
		assertEquals(rows, rows(legacy.getData(null)));
	}

	@Test
	void reopensSavedReportSource() throws Exception {
		SalesforceReportDataSource rs = QSalesforceReportDataSource.cFactory.create();
		rs.setBaseUrl("https://backend-test.my.salesforce.com");
		rs.setUseDetail(false);
		// The name holds quotes, an ampersand and angle brackets, so the report's name must
		// survive XML escaping.
		rs.setReport(new Report(new JSONObject().put("id", "00O000000000002AAA").put("name", "All \"Contacts\" & <more>")));
		SalesforceReportDataSource back = QSalesforceReportDataSource.cFactory.create();
		// The report source is saved and read into a second instance without any connection.
		back.readConfiguration(save(rs, dir.resolve("report.xml")), null);
		assertEquals(List.of(rs.getBaseUrl(), false, "00O000000000002AAA", rs.getReport().getName()),
				List.of(back.getBaseUrl(), back.isUseDetail(), back.getReport().getId(), back.getReport().getName()));
	}
}
