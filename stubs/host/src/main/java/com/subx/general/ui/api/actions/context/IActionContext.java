// Stand-in for the absent host application: what an action works on, looked up by type.
package com.subx.general.ui.api.actions.context;

public interface IActionContext {

	enum ContextChangeType {
		SELECTION
	}

	interface Listener {
		void contextChanged(IActionContext context, ContextChangeType type);
	}

	<T> T getInterface(Class<T> type);
}
