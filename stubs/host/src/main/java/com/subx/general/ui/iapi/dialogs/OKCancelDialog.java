// Stand-in for the absent host application: modal dialog with a body and OK/Cancel buttons.
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;

public abstract class OKCancelDialog extends SubxDialog {

	public OKCancelDialog(String title) {
		super((Window) null, title, true);
	}

	protected abstract JComponent createBody();

	/** Shows the dialog next to parent and waits; true when closed with OK. */
	public boolean run(Component parent) {
		DialogContentPane pane = new DialogContentPane(new BorderLayout(8, 8));
		pane.add(createBody(), BorderLayout.CENTER);
		pane.add(pane.createOKCancelButtons(), BorderLayout.SOUTH);
		pane.configureDialog(this);
		setLocationRelativeTo(parent);
		setVisible(true);
		return getDialogState().result == ReturnState.State.OK;
	}
}
