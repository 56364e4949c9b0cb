// Stand-in for the absent host application: action whose work is perform().
package com.subx.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;

public abstract class AbstractSimpleAction extends AbstractSubxAction {

	protected AbstractSimpleAction() {
	}

	protected abstract void perform();

	@Override
	protected void doAction(ActionEvent e) {
		perform();
	}
}
