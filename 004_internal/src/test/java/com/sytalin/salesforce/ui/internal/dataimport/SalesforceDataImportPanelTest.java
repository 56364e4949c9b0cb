/*
 * Checks SalesforceDataImportPanel against the SalesforceStub server. The first test shows that
 * connecting needs a URL with a scheme. It also shows that a saved login is refused with an error
 * dialog when the user is empty or the password has no token, and that a full login then sets
 * Account as the base object. The second test builds a Contact query with a related field and a
 * contains filter, then opens it in the panel that Plugin registers. It checks that the tree and
 * the filter row come back without the query changing.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.ui.iapi.widgets.Tree;
import com.sytalin.dataimport.ui.api.AbstractDataSourcePanel;
import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.salesforce.core.api.QSFObject;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.sytalin.salesforce.core.internal.SalesforceDataSource;
import com.sytalin.salesforce.core.internal.query.SFQualifierComparators;
import com.sytalin.salesforce.core.internal.query.SalesforceQueryFilterField;
import com.sytalin.salesforce.ui.internal.Plugin;
import com.sytalin.salesforce.ui.internal.wizlet.QueryFilterPane;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class SalesforceDataImportPanelTest {

	@Test
	void connectNeedsAUrlAUserAndAPasswordWithToken() throws Exception {
		String base = SalesforceStub.shared().getBaseUrl();
		QSalesforceDataSource ds = QSalesforceDataSource.cFactory.create();
		SalesforceDataImportPanel panel = new SalesforceDataImportPanel();
		edt(() -> {
			// Setup and URL changes run on the event thread, just like user actions.
			panel.setup(ds, null, null);
			// Tries a null URL, then a host without a scheme, then the server's base URL. Only the
			// last one allows connecting.
			panel.setCustomUrl(null);
			assertFalse(panel.canConnect());
			panel.setCustomUrl("acme.my.salesforce.com");
			assertFalse(panel.canConnect());
			panel.setCustomUrl(base);
			assertTrue(panel.canConnect());
		});
		// Each row holds a user, a password, and a text the error dialog must contain. The first
		// row uses the bundle text, so it follows whatever translation is loaded.
		String[][] refused = { { "", "Secret123 TOKEN123ABC", Messages.getString("SalesforceDataImportPanel.EmptyAuthMsg") },
				{ "admin@example.com", "Secret123", "Password or API token is missing." } };
		for (String[] c : refused) {
			// Each case replaces the AuthInfo stored for this URL, and connect then picks it up.
			IAuthInfoManager.getInstance().setAuthInfo(base, new AuthInfo(c[0], c[1], false));
			// Queued with invokeLater instead of edt, because connect shows a dialog that this
			// thread must answer while connect waits.
			SwingUtilities.invokeLater(() -> panel.connect(true));
			assertTrue(answer(JOptionPane.OK_OPTION).contains(c[2]), c[2]);
		}
		IAuthInfoManager.getInstance().setAuthInfo(base, new AuthInfo("admin@example.com", "Secret123 TOKEN123ABC", false));
		SwingUtilities.invokeLater(() -> panel.connect(true));
		// Success shows only as the base object the panel sets. It is polled because the
		// connection does not finish before invokeLater returns.
		await(() -> "Account".equals(ds.getBaseObjectName()));
	}

	@Test
	void editSourceReconnectsWithKeptCredentialsAndShowsTheQuery() throws Exception {
		Plugin plugin = new Plugin();
		// Starting the plugin registers the salesforce-data panel used below. It is stopped in the
		// finally block.
		plugin.start();
		SalesforceDataSource ds = new SalesforceDataSource();
		ds.establishConnection(SalesforceStub.shared().getBaseUrl(), new AuthInfo("admin@example.com", "Secret123 TOKEN123ABC", false));
		ds.getBaseNames();
		ds.setBaseObjectName("Contact");
		SFQuery query = (SFQuery) ds.getQuery();
		for (String f : new String[] { "Name", "Email", "Account.Name" }) {
			query.addField(query.findField(f));
		}
		// The filter uses a field reached through Account. Its value is set after the filter has
		// been added to the query.
		SalesforceQueryFilterField globex = new SalesforceQueryFilterField(query.findField("Account.Name"), SFQualifierComparators.CONTAINS);
		query.addFilterField(globex);
		globex.setValue("Globex");
		// The SOQL is captured before the panel opens, so the last assertion proves the panel left
		// the query unchanged.
		String soql = query.getQueryString();
		JFrame frame = new JFrame();
		try {
			AbstractDataSourcePanel panel = XDataSourcePanelRegistry.getInstance().createPanel("salesforce-data");
			edt(() -> {
				panel.setup(ds, null, null);
				// Shown in a real frame, so the panel builds its tree and filter rows the way it
				// does on screen.
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
			});
			QueryFilterPane filters = all(panel, QueryFilterPane.class).get(0);
			// Both parts fill in asynchronously. The test waits until the tree root is a QSFObject
			// and the filter pane shows at least one field chooser.
			await(() -> all(panel, Tree.class).get(0).getModel().getRoot() instanceof QSFObject && all(filters, JComboBox.class).size() > 0);
			edt(() -> assertEquals(globex.getField(), all(filters, JComboBox.class).get(0).getSelectedItem(), "the filter row shows its field"));
			assertEquals(soql, ds.getQuery().getQueryString());
		} finally {
			// The frame is disposed on the event thread and the plugin is stopped, even when an
			// assertion fails.
			edt(frame::dispose);
			plugin.stop();
		}
	}
}
