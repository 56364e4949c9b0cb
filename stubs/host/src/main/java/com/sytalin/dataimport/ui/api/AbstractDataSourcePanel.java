// Stand-in for the absent host application: the base of a data source's panel in the import dialog.
package com.sytalin.dataimport.ui.api;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog calls setup with the source being edited (and the matrix when it is re-imported), shows
 * the panel, and on OK imports getDataSource() when canFinish().
 */
public abstract class AbstractDataSourcePanel extends UpdatablePanel {

	protected AbstractDataSourcePanel() {
		super(new MigLayout());
	}

	/** Subclasses add their controls after calling this. */
	public void setup(ITwoDimensionalDataSource dataSource, QMatrix matrix, QModelDocumentFrame modelFrame) {
		removeAll();
	}

	/** The configured source to import. */
	public abstract ITwoDimensionalDataSource getDataSource();

	public boolean canFinish() {
		ITwoDimensionalDataSource dataSource = getDataSource();
		return dataSource != null && dataSource.canGetData();
	}

}
