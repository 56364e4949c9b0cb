// Stand-in for the absent host application: Swing action that refreshes itself on update() and, after it ran, the panel around its source.
package com.subx.general.ui.api.actions.swing;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractSubxAction extends AbstractAction implements IUpdatable {

	/** Does the work of the action. */
	protected abstract void doAction(ActionEvent e);

	/**
	 * Runs the action, tells listeners ("ActionPerformed") and then updates the outermost UpdatablePanel around
	 * the source component (or just this action when there is none), so every widget shows the new state.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		doAction(e);
		firePropertyChange("ActionPerformed", null, null);
		UpdatablePanel outer = null;
		for (Object c = e.getSource(); c instanceof Component; c = ((Component) c).getParent()) {
			if (c instanceof UpdatablePanel) {
				outer = (UpdatablePanel) c;
			}
		}
		if (outer != null) {
			outer.update();
		} else {
			update();
		}
	}

	@Override
	public void update() {
		updateAction();
	}

	/** Recomputes enabled state, value etc. */
	protected void updateAction() {
	}

	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setTooltip(String text) {
		putValue(SHORT_DESCRIPTION, text);
	}
}
