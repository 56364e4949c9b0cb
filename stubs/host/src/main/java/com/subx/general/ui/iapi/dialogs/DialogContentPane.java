// Stand-in for the absent host application: body of a SubxDialog with OK/Cancel handling (Enter = default button, Escape = cancel).
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class DialogContentPane extends UpdatablePanel {

	protected SubxDialog dialog;
	private JButton defaultButton;

	public DialogContentPane(LayoutManager layout) {
		super(layout);
	}

	public void setDialog(SubxDialog dialog) {
		this.dialog = dialog;
		dialog.getRootPane().setDefaultButton(defaultButton);
		dialog.getRootPane().registerKeyboardAction(e -> performCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** Makes this the dialog's content and sizes the dialog. */
	public void configureDialog(SubxDialog dialog) {
		if (dialog.getContentPane() != this) {
			dialog.setContentPane(this);
		}
		dialog.pack();
	}

	protected Component createButtonPanel() {
		return createOKCancelButtons();
	}

	/** OK (enabled by canPerformOKAction() on update()) and Cancel; OK is the default button. */
	protected Component createOKCancelButtons() {
		MigButtonPanel buttons = createButtonPanel(new AbstractSubxAction[] {
				new SimpleAction("OK", this::performOKAction, this::canPerformOKAction),
				new SimpleAction("Cancel", this::performCancelAction) }, "ok,cancel");
		setDefaultButton(buttons.getButtons()[0]);
		return buttons;
	}

	protected MigButtonPanel createButtonPanel(AbstractSubxAction[] actions, String tags) {
		return new MigButtonPanel(actions, tags);
	}

	protected void setDefaultButton(JButton button) {
		defaultButton = button;
		if (dialog != null) {
			dialog.getRootPane().setDefaultButton(button);
		}
	}

	public boolean canPerformOKAction() {
		return true;
	}

	public void performOKAction() {
		close(ReturnState.State.OK);
	}

	public void performCancelAction() {
		close(ReturnState.State.Cancel);
	}

	private void close(ReturnState.State result) {
		if (dialog != null) {
			dialog.getDialogState().result = result;
		}
		dismiss();
	}

	protected void dismiss() {
		if (dialog != null) {
			dialog.dispose();
		}
	}

	protected void updateLater() {
		SwingUtilities.invokeLater(this::update);
	}
}
