// Stand-in for the absent host application: the window of a model document, one tab per matrix view.
package com.sytalin.ui.internal;

import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.view.ModelingMatrixView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class ModelDocumentFrame extends JFrame implements QModelDocumentFrame {

	private final ModelDocument document;
	private final JTabbedPane tabs = new JTabbedPane();
	private final List<MatrixViewUI> tabViews = new ArrayList<>();

	public ModelDocumentFrame(String title, ModelDocument document) {
		super(title);
		this.document = document;
		add(tabs);
	}

	@Override
	public ModelDocument getModelDocument() {
		return document;
	}

	/** Adds a view of the matrix to the document and shows it in a new tab. */
	public MatrixViewUI openMatrix(String name, QMatrix matrix) {
		ModelingMatrixView view = new ModelingMatrixView(name, matrix, document);
		document.addView(view);
		return (MatrixViewUI) findUIForView(view, true);
	}

	@Override
	public QTabView findUIForView(QProjectedView view, boolean create) {
		for (MatrixViewUI tabView : tabViews) {
			if (tabView.getMatrixView() == view) {
				return tabView;
			}
		}
		if (!create || !(view instanceof ModelingMatrixView)) {
			return null;
		}
		MatrixViewUI tabView = new MatrixViewUI(this, (ModelingMatrixView) view);
		tabViews.add(tabView);
		tabs.addTab(view.getName(), tabView.getIcon(), tabView.getComponent());
		tabs.setSelectedComponent(tabView.getComponent());
		return tabView;
	}

}
