// Stand-in for the absent host application: transfer handler whose drag image is placed at computeImageOffset().
package com.subx.general.ui.iapi.dnd2;

import java.awt.Point;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class SubxTransferHandler extends TransferHandler {

	public SubxTransferHandler() {
	}

	/** Offset of the drag image from the cursor. */
	protected Point computeImageOffset(JComponent component, InputEvent event) {
		return new Point(0, 0);
	}

	@Override
	public void exportAsDrag(JComponent component, InputEvent event, int action) {
		setDragImageOffset(computeImageOffset(component, event));
		super.exportAsDrag(component, event, action);
	}
}
