/*
 * Checks that Matrix_SP writes an edited matrix cell back to Salesforce only when the matrix was
 * built for editing and the sync-sf-data grant is on. setUp runs once and points every source at
 * SalesforceStub's HTTPS URL. It also sets up the OAuth realm and registers the Salesforce
 * permission manager. Each test builds an AggregationMatrix over a fresh Opportunity source and
 * edits one cell through editAmount. It then reads the saved value back with storedAmount, which
 * uses a second, separate query. The grant is set through the static CurrentSession and is not
 * reset between tests, so the order of steps in skipsMatricesThatCannotSync matters.
 */
package com.sytalin.salesforce.scripting.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.sytalin.aggregation.core.internal.columnstore.ColumnStoreAggregatedDataSource;
import com.sytalin.aggregation.core.internal.matrix.AggregationMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.push.internal.SalesforcePermissionManager;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class Matrix_SPTest {

	/**
	 * Base URL set once in setUp and reused by every call to source().
	 */
	private static String url;

	@BeforeAll
	static void setUp() throws Exception {
		url = SalesforceStub.shared().getHttpsBaseUrl();
		// These process-wide registrations happen before any source() connects, so a null AuthInfo
		// can sign in and the sync check has a permission manager to ask.
		SalesforceOAuthClientFactory.initOAuthRealm();
		XPermission.addPermissionManager(new SalesforcePermissionManager());
	}

	/** Opportunity Id, Name and Amount over REST. */
	private static SalesforceDataSource source() throws Exception {
		SalesforceDataSource ds = new SalesforceDataSource();
		// No AuthInfo is passed, so sign-in is left to the realm set up in setUp.
		ds.establishConnection(url, null);
		ds.setBaseObjectName("Opportunity");
		SFQuery query = (SFQuery) ds.getQuery();
		// The order in which fields are added fixes the column indexes: Id is 0, Name 1 and Amount
		// 2. storedAmount relies on this.
		for (String f : new String[] { "Id", "Name", "Amount" }) {
			query.addField(query.findField(f));
		}
		return ds;
	}

	/** Opportunities by Id, data items Name and Amount. */
	private static AggregationMatrix matrix(boolean edit) throws Exception {
		// Id is the row dimension, so Name and Amount become data items 0 and 1. The edit flag
		// decides whether the matrix can be pushed at all.
		return new AggregationMatrix(new QModel() {
		}, new ColumnStoreAggregatedDataSource(source()), "Id", edit);
	}

	/** The first opportunity's Amount cell (row 0, data item 1), edited. */
	private static XCoordinate editAmount(AggregationMatrix m, double amount) {
		// Column 1 is the Amount data item, because data items follow Id in field order.
		XCoordinate coord = XCoordinate.cFactory.create(0, 1);
		m.setCellValue(coord, QValue.of(amount));
		return coord;
	}

	/** The first opportunity's Amount as the stand-in holds it, read by a new query. */
	private static Object storedAmount() throws Exception {
		// Uses a new source and query, so the value comes from the server and not from the edited
		// matrix.
		ITwoDimensionalData data = source().getData(null);
		// Moves to the first record. Column 2 is Amount, by the field order in source().
		data.nextRecord();
		return data.getColumn(2);
	}

	@Test
	void synchronizesAPushMatrix() throws Exception {
		// The grant is set before the check, because the second test shows that without it the
		// check fails.
		CurrentSession.setGranted("sync-sf-data", true);
		AggregationMatrix m = matrix(true);
		XCoordinate amount = editAmount(m, 4321);
		MatrixImpl script = new MatrixImpl(m);
		assertTrue(Matrix_SP.canSynchronizeSalesforceData(script));
		Matrix_SP.synchronizeSalesforceData(script);
		// A successful push shows up twice: the server holds 4321.0, and the edited cell is no
		// longer dirty.
		assertEquals(4321.0, storedAmount());
		assertFalse(m.isDirty(amount));
	}

	@Test
	void skipsMatricesThatCannotSync() throws Exception {
		// Recorded first, so the last assertion can prove that nothing was written.
		Object stored = storedAmount();
		MatrixImpl noPush = new MatrixImpl(matrix(false));
		assertFalse(Matrix_SP.canSynchronizeSalesforceData(noPush));
		// Calling sync on a matrix that cannot sync has to return quietly; an exception would fail
		// the test.
		Matrix_SP.synchronizeSalesforceData(noPush);

		// From here on the matrix can push, and it is refused only because the grant is withdrawn.
		// The edit therefore stays dirty and the server value is unchanged.
		CurrentSession.setGranted("sync-sf-data", false);
		AggregationMatrix m = matrix(true);
		XCoordinate amount = editAmount(m, 1);
		assertFalse(Matrix_SP.canSynchronizeSalesforceData(new MatrixImpl(m)));
		Matrix_SP.synchronizeSalesforceData(new MatrixImpl(m));
		assertTrue(m.isDirty(amount));
		assertEquals(stored, storedAmount());
	}
}
