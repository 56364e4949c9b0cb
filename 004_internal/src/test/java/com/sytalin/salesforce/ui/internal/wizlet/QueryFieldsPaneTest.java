/*
 * Checks that the query panel's preview keeps showing the rows it read while the query changes
 * around it. The changes are a field removed after a sort, a field dropped past the last header
 * column, and a switch to another base object. A Contact query with three fields is built against
 * the shared stub before the panel exists. Every refresh then waits for the wait cursor to go,
 * asserts that no dialog is showing and checks the row count.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.auth.AuthInfo;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.ui.internal.dataimport.SalesforceQueryPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class QueryFieldsPaneTest {

	static List<String> fields(SalesforceDataSource ds) throws Exception {
		// Field names in query order, which shows where a dropped field was placed.
		return ds.getQuery().getFields().stream().map(QSFField::getName).toList();
	}

	/** Refreshes the preview and waits until it is read (the wait cursor is gone); no error may be shown. */
	static void refresh(QueryFieldsPane pane, JTable table, int rows) throws Exception {
		edt(pane::refresh);
		// The pane gives no completion signal, so the read counts as finished once the window's
		// cursor is no longer the wait cursor.
		await(() -> SwingUtilities.getWindowAncestor(pane).getCursor().getType() != Cursor.WAIT_CURSOR);
		edt(() -> {
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()), "an error is shown");
			assertEquals(rows, table.getRowCount());
		});
	}

	@Test
	void previewKeepsItsRowsThroughSortsRemovalsDropsAndANewObject() throws Exception {
		SalesforceDataSource ds = new SalesforceDataSource();
		ds.establishConnection(SalesforceStub.shared().getBaseUrl(), new AuthInfo("admin@example.com", "Secret123 TOKEN123ABC", false));
		ds.setBaseObjectName("Contact");
		for (String f : new String[] { "Name", "Email", "Birthdate" }) {
			ds.getQuery().addField(ds.getBaseObject().getField(f));
		}
		JFrame frame = new JFrame();
		SalesforceQueryPanel[] panel = new SalesforceQueryPanel[1];
		edt(() -> {
			panel[0] = new SalesforceQueryPanel(() -> ds);
			frame.add(panel[0]);
			frame.pack();
			frame.setVisible(true);
			panel[0].refresh(true);
		});
		try {
			QueryFieldsPane pane = all(panel[0], QueryFieldsPane.class).get(0);
			JTable table = all(pane, JTable.class).get(0);
			// Waits until the panel's own first refresh has laid out the three columns, before the
			// test refreshes for itself.
			await(() -> table.getColumnCount() == 3);
			refresh(pane, table, 8);

			// sorted by Birthdate, then a column before it removed: the sort must not outlive the columns
			edt(() -> pane.sort(table.getColumnModel().getColumn(2), false));
			// Name comes before the sorted Birthdate column, so its removal shifts the sorted
			// column from index 2 to index 1.
			edt(() -> pane.removeField(ds.getBaseObject().getField("Name")));
			refresh(pane, table, 8);
			// Column 0 is now Email.
			edt(() -> assertEquals("ada@acme.example.com", table.getValueAt(0, 0), "the rows as read"));

			// a field dropped on the header right of the last column is appended
			JTableHeader header = table.getTableHeader();
			DropTarget target = header.getDropTarget();
			edt(() -> {
				// A point 20 pixels right of the last column and within the header's height.
				Point past = new Point(table.getColumnModel().getTotalColumnWidth() + 20, 5);
				DropTargetDragEvent drag = new DropTargetDragEvent(target.getDropTargetContext(), past, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
				// dragEnter and dragOver come first, so the header has a drop location before
				// importData runs.
				target.dragEnter(drag);
				target.dragOver(drag);
				header.getTransferHandler().importData(header, new FieldTransferable(ds.getBaseObject().getField("Name")));
			});
			assertEquals(List.of("Email", "Birthdate", "Name"), fields(ds));

			// sorted, then another object: the preview shows the new object's rows
			edt(() -> pane.sort(table.getColumnModel().getColumn(0), true));
			edt(() -> {
				ds.setBaseObjectName("Opportunity");
				panel[0].refresh(true);
			});
			// The old object's columns are cleared first; only then is a Name field of the new
			// object added, which reads back 6 rows.
			await(() -> table.getColumnCount() == 0);
			edt(() -> ds.getQuery().addField(ds.getBaseObject().getField("Name")));
			refresh(pane, table, 6);
		} finally {
			// The frame is disposed even when an assertion fails.
			edt(frame::dispose);
		}
	}
}
