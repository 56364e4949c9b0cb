// Stand-in for the absent host application: an action performed on the current action context (a selection, a view).
package com.subx.general.ui.api.actions;

import com.subx.general.ui.api.actions.context.IActionContext;

public abstract class AbstractContextAction {

	protected AbstractContextAction() {
	}

	protected boolean isEnabled(IActionContext context) {
		return true;
	}

	public abstract void performAction(IActionContext context, XActionEvent event);

	public boolean runInTransaction() {
		return true;
	}

	public boolean runSynchronously() {
		return false;
	}

	/** What the host calls: performs the action if it is enabled for the context; returns whether it ran. */
	public boolean run(IActionContext context, XActionEvent event) {
		if (!isEnabled(context)) {
			return false;
		}
		performAction(context, event);
		return true;
	}
}
