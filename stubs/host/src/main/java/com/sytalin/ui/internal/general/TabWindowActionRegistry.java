// Stand-in for the absent host application: the actions offered in the context menu of a document tab's cells.
package com.sytalin.ui.internal.general;

import com.subx.general.ui.api.actions.AbstractContextAction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabWindowActionRegistry {

	/** What an action id stands for: its menu label and the action. */
	public record Entry(String label, AbstractContextAction action) {
	}

	private static final TabWindowActionRegistry sInstance = new TabWindowActionRegistry();

	private final List<String> contextActions = new CopyOnWriteArrayList<>();
	private final Map<String, Entry> actions = new ConcurrentHashMap<>();

	public static TabWindowActionRegistry getInstance() {
		return sInstance;
	}

	/** Offers the action with this id in the tab's context menu. */
	public void registerContextAction(String id) {
		if (!contextActions.contains(id)) {
			contextActions.add(id);
		}
	}

	public List<String> getContextActions() {
		return List.copyOf(contextActions);
	}

	/** Binds an action id to its label and action (as a plug-in's descriptor declares it). */
	public void registerAction(String id, String label, AbstractContextAction action) {
		actions.put(id, new Entry(label, action));
	}

	/** The binding of the id, or null. */
	public Entry getAction(String id) {
		return actions.get(id);
	}

}
