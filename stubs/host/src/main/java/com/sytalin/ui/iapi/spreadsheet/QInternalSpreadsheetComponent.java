// Stand-in for the absent host application: the spreadsheet's extension points: action buttons, context listeners, undoable steps.
package com.sytalin.ui.iapi.spreadsheet;

import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.ui.api.actions.context.IActionContext;

import javax.swing.AbstractButton;

public interface QInternalSpreadsheetComponent extends QSpreadsheetComponent {

	/** Told when the selection changes. */
	void addListener(IActionContext.Listener listener);

	void removeListener(IActionContext.Listener listener);

	/** Adds a button to the spreadsheet's tool bar, at its start when leading. */
	void addActionButton(AbstractButton button, boolean leading);

	void removeActionButton(AbstractButton button);

	/** Runs the operation as one undo step with this name. */
	void perform(String undoName, VoidOperation operation);

}
