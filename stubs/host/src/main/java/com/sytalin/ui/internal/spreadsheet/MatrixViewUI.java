// Stand-in for the absent host application: the tab of a matrix view: its spreadsheet and decorated icon.
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.internal.view.ModelingMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MatrixViewUI implements QTabView {

	private static final Icon BASE_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	private final ModelingMatrixView view;
	private final SpreadsheetComponent spreadsheet;
	private final QDecoratedIcon icon;

	public MatrixViewUI(QModelDocumentFrame frame, ModelingMatrixView view) {
		this.view = view;
		this.spreadsheet = new SpreadsheetComponent(frame, view.getProjection());
		this.icon = new QDecoratedIcon(BASE_ICON, view);
		// the tab icon is painted by the tabbed pane holding the spreadsheet
		view.addIconListener(() -> SwingUtilities.invokeLater(() -> {
			Component tabs = spreadsheet.getParent();
			if (tabs != null) {
				tabs.repaint();
			}
		}));
	}

	@Override
	public Object getView() {
		return this;
	}

	public ModelingMatrixView getMatrixView() {
		return view;
	}

	public QSpreadsheetComponent getSpreadsheetComponent() {
		return spreadsheet;
	}

	public JComponent getComponent() {
		return spreadsheet;
	}

	public Icon getIcon() {
		return icon;
	}

}
