/*
 * Plugin lifecycle hook that wires the Salesforce features into the host application's registries
 * when the plugin starts. start() registers an auth-prompt implementation, data-import panels, tab
 * actions, a header cell renderer, data-source factories, a wizlet pane, a preferences pane, an
 * icon decorator, a permission manager and a scripting category, then sets up the OAuth realm.
 * stop() removes only the renderer before deferring to the base class. The renderer is the one
 * piece kept in a field, because it must be the same object at registration and at removal.
 */
package com.sytalin.salesforce.ui.internal;

import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.dataimport.ui.internal.matrix.DataImportMatrixUIButtonManager;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.api.report.QSalesforceReportDataSource;
import com.sytalin.salesforce.core.internal.oauth.SalesforceOAuthClientFactory;
import com.sytalin.salesforce.push.internal.SalesforcePermissionManager;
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
import com.subx.framework.IPlugin;
import com.subx.general.core.api.XServiceProviderRegistry;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.ui.api.DataSourceWizletPaneFactory;
import com.subx.general.ui.api.preferences.IPreferencesPane;
import com.subx.scripting.core.api.XScriptingCategoryRegistry;
import com.subx.general.core.iapi.factory.GenericFactory;

public class Plugin extends IPlugin.Adapter {

	/**
	 * Kept as a field so that stop() can unregister the exact instance that start() registered.
	 */
	private SalesforceDataItemRenderer renderer = new SalesforceDataItemRenderer();
    @Override
    public void start() throws Exception {
    	// The base start runs first, before any Salesforce registration.
    	super.start();
    	XServiceProviderRegistry.INSTANCE.registerDefaultImplementation(ISFAuthInfoContext.class,
    			SFAuthInfoContext.class, false);
    	// Both the table-data key and the report-data key map to the same panel class, so one
    	// panel type handles both kinds of source.
    	XDataSourcePanelRegistry.getInstance().register("salesforce-data", GenericFactory.create(SalesforceDataImportPanel.class));
    	XDataSourcePanelRegistry.getInstance().register("salesforce-report-data", GenericFactory.create(SalesforceDataImportPanel.class));
    	// Marks the "tab.SalesforcePush" id as a context action; the action behind that id is
    	// registered further down with its label.
    	TabWindowActionRegistry.getInstance().registerContextAction("tab.SalesforcePush");
    	DataImportMatrixUIButtonManager.registerClientFactory(GenericFactory.create(ButtonManagerClient.class));
    	// The renderer is registered for HEADER cells and is removed again in stop().
    	CellRendererExtensionManager.instance().registerRenderer(renderer, 85, CellRendererExtensionManager.RendererType.HEADER);
    	// Both the table and report data-source factories are added as extensions of the same
    	// factory interface.
    	XServiceProviderRegistry.INSTANCE.registerExtension(ITwoDimensionalDataSourceFactory.class, QSalesforceDataSource.cFactory);
    	XServiceProviderRegistry.INSTANCE.registerExtension(ITwoDimensionalDataSourceFactory.class, QSalesforceReportDataSource.cFactory);
    	XServiceProviderRegistry.INSTANCE.registerExtension(DataSourceWizletPaneFactory.class, new SalesforceWizletPaneFactory());
    	XServiceProviderRegistry.INSTANCE.registerExtension(IPreferencesPane.class, new SalesforcePreferencePane());
    	// Each action id here matches an id passed to registerContextAction, and the label comes
    	// from the message bundle.
    	TabWindowActionRegistry.getInstance().registerAction("tab.SalesforcePush", Messages.getString("Plugin.SyncAction"), new SalesforceSyncAction());
    	TabWindowActionRegistry.getInstance().registerAction("tab.SalesforceMarkChanged", Messages.getString("Plugin.MarkChangedAction"), new MarkChangedAction());
    	TabWindowActionRegistry.getInstance().registerContextAction("tab.SalesforceMarkChanged");
    	TabWindowActionRegistry.getInstance().registerAction("tab.SalesforceMarkClean", Messages.getString("Plugin.MarkCleanAction"), new MarkCleanAction());
    	TabWindowActionRegistry.getInstance().registerContextAction("tab.SalesforceMarkClean");
    	QDecoratedIcon.registerDecorator(new SalesforcePushIconDecorator());
    	XPermission.addPermissionManager(new SalesforcePermissionManager());
    	XScriptingCategoryRegistry.getInstance().register(Matrix_SP.class);
    	// OAuth realm setup is the last step, after every other registration is in place.
    	SalesforceOAuthClientFactory.initOAuthRealm();
    }

    @Override
    public void stop() throws Exception {
    	// The renderer is removed before the base stop runs, in the reverse order of start().
    	CellRendererExtensionManager.instance().unregisterRenderer(renderer);
    	super.stop();
    }

    @Override
    public String getId() {
        return "com.sytalin.salesforce.ui";
    }

}
