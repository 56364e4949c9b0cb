// Stand-in for the absent host application: a selected range of cells in a projection.
package com.sytalin.core.api.grid.range;

import com.subx.general.core.api.region.XRange;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.grid.QFullProjection;

public interface QFullProjectionCellRange {

	QFullProjection getProjection();

	/** The selected cells, in matrix coordinates. */
	XRange getRange();

	boolean canSetValue();

	/** A selection of the range's cells; values can be set where the matrix allows cell edits. */
	static QFullProjectionCellRange create(QFullProjection projection, XRange range) {
		return new QFullProjectionCellRange() {
			@Override
			public QFullProjection getProjection() {
				return projection;
			}

			@Override
			public XRange getRange() {
				return range;
			}

			@Override
			public boolean canSetValue() {
				QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(projection.getMatrix());
				return aggMatrix != null && aggMatrix.getImportOptions().isAllowImportCellEdit();
			}
		};
	}

}
