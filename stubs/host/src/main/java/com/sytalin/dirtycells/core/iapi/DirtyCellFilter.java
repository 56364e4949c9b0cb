// Stand-in for the absent host application: the projection filter that shows only rows (or columns) with changed cells.
package com.sytalin.dirtycells.core.iapi;

import com.subx.general.core.api.region.XCoordinate;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.dirtycells.core.api.IHasTrackedCells;
import com.sytalin.engine.api.QMatrix;

import java.util.List;
import java.util.Optional;

public class DirtyCellFilter implements QFullProjection.Filter {

	private final boolean onRows;

	private DirtyCellFilter(boolean onRows) {
		this.onRows = onRows;
	}

	public static Optional<DirtyCellFilter> getDirtyFilter(QFullProjection projection, boolean onRows) {
		return projection.getFilters().stream().filter(f -> f instanceof DirtyCellFilter && f.isOnRows() == onRows)
				.map(DirtyCellFilter.class::cast).findFirst();
	}

	public static void addDirtyFilter(QFullProjection projection, boolean onRows) {
		if (getDirtyFilter(projection, onRows).isEmpty()) {
			projection.addFilter(new DirtyCellFilter(onRows));
		}
	}

	public static void removeDirtyFilter(QFullProjection projection, boolean onRows) {
		getDirtyFilter(projection, onRows).ifPresent(projection::removeFilter);
	}

	@Override
	public boolean isOnRows() {
		return onRows;
	}

	@Override
	public boolean keeps(QMatrix matrix, List<XCoordinate> cells) {
		IHasTrackedCells tracked = matrix.getInterface(IHasTrackedCells.class);
		return tracked != null && cells.stream().anyMatch(tracked::isDirty);
	}

}
