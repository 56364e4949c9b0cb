/*
 * Starts the Salesforce UI Plugin and checks, registry by registry, that start wired up every
 * entry point. These include import panels, the auth context, data source and wizlet factories,
 * the preference pane, push tab actions, button clients, the icon decorator, the scripting
 * category and the header renderer. It also checks two behaviours that depend on these
 * registrations: sync is refused without the grant, and a REST source can sign in with no
 * credentials given. Finally it calls stop and shows that the header renderer is gone.
 */
package com.sytalin.salesforce.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.subx.general.core.api.XServiceProviderRegistry;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.ui.api.DataSourceWizletPaneFactory;
import com.subx.general.ui.api.preferences.IPreferencesPane;
import com.subx.scripting.core.api.XScriptingCategoryRegistry;
import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.dataimport.ui.internal.matrix.DataImportMatrixUIButtonManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.CellRendererExtensionManager.RendererType;
import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.push.internal.SalesforcePushImpl;
import com.sytalin.salesforce.scripting.core.Matrix_SP;
import com.sytalin.salesforce.ui.internal.dataimport.SalesforceDataImportPanel;
import com.sytalin.salesforce.ui.internal.push.ButtonManagerClient;
import com.sytalin.salesforce.ui.internal.push.MarkChangedAction;
import com.sytalin.salesforce.ui.internal.push.MarkCleanAction;
import com.sytalin.salesforce.ui.internal.push.SalesforcePushIconDecorator;
import com.sytalin.salesforce.ui.internal.push.SalesforceSyncAction;
import com.sytalin.salesforce.ui.internal.render.SalesforceDataItemRenderer;
import com.sytalin.salesforce.ui.internal.wizlet.SalesforceWizletPaneFactory;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.sytalin.ui.internal.general.TabWindowActionRegistry;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import sfstub.SalesforceStub;

class PluginTest {

	/**
	 * Matches by class rather than by object, because the test holds no reference to the instances
	 * that start created.
	 */
	static boolean has(Collection<?> all, Class<?> type) {
		return all.stream().anyMatch(type::isInstance);
	}

	@Test
	void startRegistersEveryEntryPointAndStopTheHeaderRenderer() throws Exception {
		Plugin plugin = new Plugin();
		plugin.start();
		// Both data source names must yield the same panel class.
		for (String name : new String[] { "salesforce-data", "salesforce-report-data" }) {
			assertInstanceOf(SalesforceDataImportPanel.class, XDataSourcePanelRegistry.getInstance().createPanel(name));
		}
		XServiceProviderRegistry services = XServiceProviderRegistry.INSTANCE;
		assertEquals(SFAuthInfoContext.class, services.getDefaultImplementation(ISFAuthInfoContext.class));
		// The two cFactory constants are compared with equals. containsAll lets other registered
		// factories be present too.
		assertTrue(services.getExtensions(ITwoDimensionalDataSourceFactory.class)
				.containsAll(List.of(QSalesforceDataSource.cFactory, QSalesforceReportDataSource.cFactory)));
		assertTrue(has(services.getExtensions(DataSourceWizletPaneFactory.class), SalesforceWizletPaneFactory.class));
		assertTrue(has(services.getExtensions(IPreferencesPane.class), SalesforcePreferencePane.class));
		TabWindowActionRegistry tabs = TabWindowActionRegistry.getInstance();
		// Each tab action id must be listed as a context action and must also resolve to an action
		// of the expected class.
		Map.of("tab.SalesforcePush", SalesforceSyncAction.class, "tab.SalesforceMarkChanged", MarkChangedAction.class,
				"tab.SalesforceMarkClean", MarkCleanAction.class).forEach((id, type) -> {
					assertTrue(tabs.getContextActions().contains(id), id);
					assertInstanceOf(type, tabs.getAction(id).action());
				});
		// Button manager clients are registered as factories, so each one is created in order to
		// check the type of what it makes.
		assertTrue(has(DataImportMatrixUIButtonManager.getClientFactories().stream().map(IFactory::create).toList(),
				ButtonManagerClient.class));
		assertTrue(has(QDecoratedIcon.getDecorators(), SalesforcePushIconDecorator.class));
		// A QMatrix whose invocation handler answers null to every call. This is enough to pass to
		// checkPermission without building a real matrix, while no grant has been given.
		QMatrix matrix = (QMatrix) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { QMatrix.class },
				(p, m, a) -> null);
		assertFalse(SalesforcePushImpl.cCanSyncData.checkPermission(matrix, null), "sync needs the grant");
		assertTrue(XScriptingCategoryRegistry.getInstance().getCategories().contains(Matrix_SP.class));
		QSalesforceDataSource rest = QSalesforceDataSource.cFactory.create();
		// Connects with a null AuthInfo. Base names can only be listed if the sign-in path set up
		// by start works.
		rest.establishConnection(SalesforceStub.shared().getHttpsBaseUrl(), null);
		assertTrue(rest.getBaseNames().contains("Account"), "REST signs in through the sf realm");
		CellRendererExtensionManager renderers = CellRendererExtensionManager.instance();
		assertTrue(has(renderers.getRenderers(RendererType.HEADER), SalesforceDataItemRenderer.class));
		// stop has to undo the renderer registration. This is checked through the same manager
		// instance used above.
		plugin.stop();
		assertFalse(has(renderers.getRenderers(RendererType.HEADER), SalesforceDataItemRenderer.class));
	}
}
