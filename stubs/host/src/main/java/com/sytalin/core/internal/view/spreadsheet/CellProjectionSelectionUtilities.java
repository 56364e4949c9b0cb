// Stand-in for the absent host application: visits the cells of a selection.
package com.sytalin.core.internal.view.spreadsheet;

import com.subx.general.core.api.region.XCoordinate;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;

import java.util.Iterator;
import java.util.function.Consumer;

public final class CellProjectionSelectionUtilities {

	/** Calls the visitor for each selected cell; an exception from the visitor ends the visit. */
	public static void visitSelection(QFullProjectionCellRange range, boolean visibleOnly, Consumer<XCoordinate> visitor) {
		for (Iterator<XCoordinate> it = range.getRange().iterator(); it.hasNext();) {
			visitor.accept(it.next());
		}
	}

}
