package com.sytalin.salesforce.ui.internal.dataimport;

import static com.sytalin.salesforce.ui.internal.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;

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
			panel.setup(ds, null, null);
			panel.setCustomUrl(null);
			assertFalse(panel.canConnect());
			panel.setCustomUrl("acme.my.salesforce.com");
			assertFalse(panel.canConnect());
			panel.setCustomUrl(base);
			assertTrue(panel.canConnect());
		});
		String[][] refused = { { "", "Secret123 TOKEN123ABC", Messages.getString("SalesforceDataImportPanel.EmptyAuthMsg") },
				{ "admin@example.com", "Secret123", "Password or API token is missing." } };
		for (String[] c : refused) {
			IAuthInfoManager.getInstance().setAuthInfo(base, new AuthInfo(c[0], c[1], false));
			SwingUtilities.invokeLater(() -> panel.connect(true));
			assertTrue(answer(JOptionPane.OK_OPTION).contains(c[2]), c[2]);
		}
		IAuthInfoManager.getInstance().setAuthInfo(base, new AuthInfo("admin@example.com", "Secret123 TOKEN123ABC", false));
		SwingUtilities.invokeLater(() -> panel.connect(true));
		await(() -> "Account".equals(ds.getBaseObjectName()));
	}
}
