// Stand-in for the absent host application: the spreadsheet (grid) showing a matrix projection.
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;

import javax.swing.JComponent;

public interface QSpreadsheetComponent {

	JComponent getComponent();

	QFullProjection getProjection();

}
