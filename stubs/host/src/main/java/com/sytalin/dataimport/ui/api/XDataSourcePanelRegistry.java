// Stand-in for the absent host application: the import-dialog panels, by data source factory name.
package com.sytalin.dataimport.ui.api;

import com.subx.general.core.api.factory.IFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XDataSourcePanelRegistry {

	private static final XDataSourcePanelRegistry sInstance = new XDataSourcePanelRegistry();

	private final Map<String, IFactory<? extends AbstractDataSourcePanel>> factories = new ConcurrentHashMap<>();

	public static XDataSourcePanelRegistry getInstance() {
		return sInstance;
	}

	public void register(String name, IFactory<? extends AbstractDataSourcePanel> factory) {
		factories.put(name, factory);
	}

	/** A new panel for the data source factory name, or null when none is registered. */
	public AbstractDataSourcePanel createPanel(String name) {
		IFactory<? extends AbstractDataSourcePanel> factory = factories.get(name);
		return factory == null ? null : factory.create();
	}

}
