/*
 * Turns a matrix report's JSON into rows by walking its groupings, with no server involved. g()
 * builds grouping trees, facts() builds factMap cells with a row count and detail rows, and
 * matrix() puts them together into a report grouped by Stage and Owner down and by Private across.
 * The test reads the report in detail mode and in aggregate mode, without detail rows, and with
 * only across groupings.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import static com.sytalin.salesforce.core.internal.SoapObjectImportTest.rows;
import static com.sytalin.salesforce.core.rest.internal.report.ReportImportTest.columns;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.salesforce.core.rest.iapi.reportdata.ReportData;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SalesforceReportDataTest {

	/**
	 * A grouping node's label also serves as its value, so the walked rows show the label text.
	 */
	static JSONObject g(String key, String label, JSONObject... children) {
		return new JSONObject().put("key", key).put("label", label).put("value", label).put("groupings", List.of(children));
	}

	static JSONObject facts(int count, String... names) {
		// The single aggregate is the count given, and each name becomes a detail row with one
		// cell.
		JSONObject f = new JSONObject().put("aggregates", List.of(new JSONObject().put("label", "" + count).put("value", count)));
		for (String n : names) {
			f.append("rows", new JSONObject().put("dataCells", List.of(new JSONObject().put("label", n).put("value", n))));
		}
		return f;
	}

	/** A matrix report: Stage and Owner down, Private across; detail rows in three of the six leaves. */
	static JSONObject matrix() {
		// factMap keys are the down grouping key, then "!", then the across key. "0_1!1", for
		// example, is Won/Bob under Private true. Three of the six cells hold detail rows.
		return new JSONObject("{allData:true,reportMetadata:{reportFormat:'MATRIX',hasDetailRows:true,groupingsDown:[{name:'S'},{name:'O'}],"
				+ "groupingsAcross:[{name:'P'}],detailColumns:['N'],aggregates:['RowCount']},reportExtendedMetadata:{groupingColumnInfo:{"
				+ "S:{label:'Stage',dataType:'picklist'},O:{label:'Owner',dataType:'string'},P:{label:'Private',dataType:'boolean'}},"
				+ "detailColumnInfo:{N:{label:'Name',dataType:'string'}},aggregateColumnInfo:{RowCount:{label:'Count',dataType:'int'}}}}")
				.put("groupingsDown", g("", "", g("0", "Won", g("0_0", "Ann"), g("0_1", "Bob")), g("1", "Lost", g("1_0", "Ann"))))
				.put("groupingsAcross", g("", "", g("0", "false"), g("1", "true")))
				.put("factMap", new JSONObject().put("0_0!0", facts(2, "A1", "A2")).put("0_0!1", facts(0)).put("0_1!0", facts(0))
						.put("0_1!1", facts(1, "B1")).put("1_0!0", facts(1, "C1")).put("1_0!1", facts(0)));
	}

	@Test
	void walksTheGroupingsOfAMatrixReport() {
		SalesforceReportData detail = new SalesforceReportData(new ReportData(matrix()), true);
		// Asking for a column before the first nextRecord throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> detail.getColumn(0));
		// The boolean across grouping is typed Double, but its cells hold the integers 0 and 1.
		assertEquals(List.of("Stage:String", "Owner:String", "Private:Double", "Name:String"), columns(detail));
		List<List<Object>> rows = List.of(List.of("Won", "Ann", 0, "A1"), List.of("Won", "Ann", 0, "A2"), List.of("Won", "Bob", 1, "B1"),
				List.of("Lost", "Ann", 0, "C1"));
		assertEquals(rows, rows(detail));
		// The second read matches the first, which shows the data can be walked again after
		// rewind.
		assertEquals(rows, rows(detail));

		// Aggregate mode gives one row per down leaf and across value, empty cells included. Three
		// leaves times two Private values makes six rows, each ending in its count.
		assertEquals(List.of(List.of("Won", "Ann", 0, 2), List.of("Won", "Ann", 1, 0), List.of("Won", "Bob", 0, 0), List.of("Won", "Bob", 1, 1),
				List.of("Lost", "Ann", 0, 1), List.of("Lost", "Ann", 1, 0)), rows(new SalesforceReportData(new ReportData(matrix()), false)));

		JSONObject noDetail = matrix();
		noDetail.getJSONObject("reportMetadata").put("hasDetailRows", false);
		// When the metadata says there are no detail rows, detail mode falls back to the aggregate
		// column, here Count typed Integer.
		assertEquals("Count:Integer", columns(new SalesforceReportData(new ReportData(noDetail), true)).get(3));

		// With no down groupings, the factMap keys start with T, and each row holds only the
		// across value and the detail cell.
		JSONObject acrossOnly = matrix().put("groupingsDown", g("", ""))
				.put("factMap", new JSONObject().put("T!0", facts(2, "A1", "A2")).put("T!1", facts(1, "B1")));
		acrossOnly.getJSONObject("reportMetadata").put("groupingsDown", List.of());
		assertEquals(List.of(List.of(0, "A1"), List.of(0, "A2"), List.of(1, "B1")), rows(new SalesforceReportData(new ReportData(acrossOnly), true)));
	}
}
