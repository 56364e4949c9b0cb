// Stand-in for the absent host application: the import (aggregation) side of a matrix built from a data source.
package com.sytalin.aggregation.core.api.matrix;

import com.subx.general.core.api.region.XCoordinate;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.engine.api.QMatrix;

public interface QAggregationMatrix {

	/** The aggregation matrix of an imported matrix, else null. */
	static QAggregationMatrix getAggregationMatrix(QMatrix matrix) {
		return matrix == null ? null : matrix.getInterface(QAggregationMatrix.class);
	}

	QMatrix getMatrix();

	IAggregatedDataSource getDataSource();

	ImportOptions getImportOptions();

	/** The category of data items (imported columns), or null. */
	QDataItemCategory getDataItemCategory();

	/** True if the cell holds imported data. */
	boolean isImportCell(XCoordinate coord);

	/** Rebuilds the matrix from the data source's current data. */
	void update();

	interface ImportOptions {

		boolean isAllowImportCellEdit();

	}

}
