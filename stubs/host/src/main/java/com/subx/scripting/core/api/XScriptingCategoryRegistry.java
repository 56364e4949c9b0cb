// Stand-in for the absent host application: the scripting categories whose static functions scripts may call.
package com.subx.scripting.core.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XScriptingCategoryRegistry {

	private static final XScriptingCategoryRegistry sInstance = new XScriptingCategoryRegistry();

	private final List<Class<? extends IScriptingCategory>> categories = new CopyOnWriteArrayList<>();

	public static XScriptingCategoryRegistry getInstance() {
		return sInstance;
	}

	public void register(Class<? extends IScriptingCategory> category) {
		categories.add(category);
	}

	public List<Class<? extends IScriptingCategory>> getCategories() {
		return List.copyOf(categories);
	}
}
