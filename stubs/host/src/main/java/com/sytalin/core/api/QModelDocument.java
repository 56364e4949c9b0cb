// Stand-in for the absent host application: an open model document: its views and undo history.
package com.sytalin.core.api;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QProjectedView;

import javax.swing.undo.UndoableEdit;

public interface QModelDocument {

	UndoManager getUndoManager();

	/** The view showing the projection, or null. */
	QProjectedView getViewForProjection(QFullProjection projection);

	interface UndoManager {

		boolean addEdit(UndoableEdit edit);

		boolean canUndo();

		void undo();

		/** Forgets every undo step. */
		void clear();

	}

}
