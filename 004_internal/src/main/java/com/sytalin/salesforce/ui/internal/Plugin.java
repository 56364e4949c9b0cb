package com.sytalin.salesforce.ui.internal;

import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.dataimport.ui.internal.matrix.DataImportMatrixUIButtonManager;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.salesforce.core.api.ISFAuthInfoContext;
import com.sytalin.salesforce.ui.internal.dataimport.SalesforceDataImportPanel;
import com.sytalin.salesforce.ui.internal.push.ButtonManagerClient;
import com.sytalin.salesforce.ui.internal.render.SalesforceDataItemRenderer;
import com.sytalin.ui.internal.general.TabWindowActionRegistry;
import com.subx.framework.IPlugin;
import com.subx.general.core.api.XServiceProviderRegistry;
import com.subx.general.core.iapi.factory.GenericFactory;

public class Plugin extends IPlugin.Adapter {

	/**
	 * Kept in a field so stop() unregisters the same object that start() registered.
	 */
	private SalesforceDataItemRenderer renderer = new SalesforceDataItemRenderer();
    @Override
    public void start() throws Exception {
    	super.start();
    	XServiceProviderRegistry.INSTANCE.registerDefaultImplementation(ISFAuthInfoContext.class,
    			SFAuthInfoContext.class, false);
    	// Both data source keys are served by the same panel class.
    	XDataSourcePanelRegistry.getInstance().register("salesforce-data", GenericFactory.create(SalesforceDataImportPanel.class));
    	XDataSourcePanelRegistry.getInstance().register("salesforce-report-data", GenericFactory.create(SalesforceDataImportPanel.class));
    	TabWindowActionRegistry.getInstance().registerContextAction("tab.SalesforcePush");
    	DataImportMatrixUIButtonManager.registerClientFactory(GenericFactory.create(ButtonManagerClient.class));
    	CellRendererExtensionManager.instance().registerRenderer(renderer, 85, CellRendererExtensionManager.RendererType.HEADER);
    }

    @Override
    public void stop() throws Exception {
    	// Only the renderer registration is undone here, before the base class stops.
    	CellRendererExtensionManager.instance().unregisterRenderer(renderer);
    	super.stop();
    }

    @Override
    public String getId() {
        return "com.sytalin.salesforce.ui";
    }

}
