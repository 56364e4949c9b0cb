// Stand-in for the absent host application: a document's matrix view; it owns the view's decorated icon.
package com.sytalin.core.internal.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.internal.grid.FullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelingMatrixView implements QModelingMatrixView, QFullProjection.Owner, IHasDecoratedIcon {

	private final String name;
	private final QModelDocument document;
	private final FullProjection projection;
	private final List<Runnable> iconListeners = new CopyOnWriteArrayList<>();

	public ModelingMatrixView(String name, QMatrix matrix, QModelDocument document) {
		this.name = name;
		this.document = document;
		this.projection = new FullProjection(matrix, this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public QFullProjection getProjection() {
		return projection;
	}

	@Override
	public QModelDocument getModelDocument() {
		return document;
	}

	/** Runs when a decorator changed how the view's icon looks (the tab repaints it). */
	public void addIconListener(Runnable listener) {
		iconListeners.add(listener);
	}

	@Override
	public void iconDecorationChanged(IIconDecorator decorator) {
		for (Runnable listener : iconListeners) {
			listener.run();
		}
	}

}
