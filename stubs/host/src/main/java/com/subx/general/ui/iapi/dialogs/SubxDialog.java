// Stand-in for the absent host application: dialog that remembers how it was closed (getDialogState()).
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SubxDialog extends JDialog {

	private final ReturnState state = new ReturnState();

	public SubxDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public static SubxDialog createDialog(Component parent, String title, boolean modal) {
		Window owner = parent instanceof Window ? (Window) parent : parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		return new SubxDialog(owner, title, modal);
	}

	public static void centerToOwner(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}

	public void centerToOwner() {
		centerToOwner(this);
	}

	public ReturnState getDialogState() {
		return state;
	}

	/** A DialogContentPane set as content pane is told its dialog. */
	@Override
	public void setContentPane(Container contentPane) {
		super.setContentPane(contentPane);
		if (contentPane instanceof DialogContentPane) {
			((DialogContentPane) contentPane).setDialog(this);
		}
	}
}
