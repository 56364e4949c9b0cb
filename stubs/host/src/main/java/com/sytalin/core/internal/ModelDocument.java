// Stand-in for the absent host application: a model document holding its views and undo history.
package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QProjectedView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelDocument implements QModelDocument {

	private final List<QProjectedView> views = new CopyOnWriteArrayList<>();
	private final Undo undoManager = new Undo();

	public void addView(QProjectedView view) {
		views.add(view);
	}

	@Override
	public UndoManager getUndoManager() {
		return undoManager;
	}

	@Override
	public QProjectedView getViewForProjection(QFullProjection projection) {
		for (QProjectedView view : views) {
			if (view.getProjection() == projection) {
				return view;
			}
		}
		return null;
	}

	private static class Undo extends javax.swing.undo.UndoManager implements UndoManager {

		@Override
		public void clear() {
			discardAllEdits();
		}

	}

}
