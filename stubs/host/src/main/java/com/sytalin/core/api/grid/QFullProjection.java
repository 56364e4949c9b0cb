// Stand-in for the absent host application: a matrix shown as rows and columns, with row/column filters.
package com.sytalin.core.api.grid;

import com.subx.general.core.api.region.XCoordinate;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

import java.util.List;

public interface QFullProjection extends QProjection {

	Owner getOwner();

	Axis getRowAxis();

	Axis getColumnAxis();

	boolean canFilter();

	/** The filters in effect, in the order they were added. */
	List<Filter> getFilters();

	/** Adds a filter and tells the listeners. */
	void addFilter(Filter filter);

	/** Removes a filter and tells the listeners. */
	void removeFilter(Filter filter);

	interface Axis {

		List<? extends QCategory> getCategories();

	}

	interface Owner {

		QModelDocument getModelDocument();

	}

	/** Keeps or hides whole rows (or columns) of the grid. */
	interface Filter {

		boolean isOnRows();

		/** Whether the row (or column) made of these cells stays visible. */
		boolean keeps(QMatrix matrix, List<XCoordinate> cells);

	}

}
