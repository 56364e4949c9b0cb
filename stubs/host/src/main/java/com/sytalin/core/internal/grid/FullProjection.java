// Stand-in for the absent host application: the full projection of a one- or two-axis matrix.
package com.sytalin.core.internal.grid;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FullProjection implements QFullProjection {

	private final QMatrix matrix;
	private final Owner owner;
	private final List<Filter> filters = new CopyOnWriteArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public FullProjection(QMatrix matrix, Owner owner) {
		this.matrix = matrix;
		this.owner = owner;
	}

	@Override
	public QMatrix getMatrix() {
		return matrix;
	}

	@Override
	public Owner getOwner() {
		return owner;
	}

	@Override
	public Axis getRowAxis() {
		return () -> categories(rowAxis());
	}

	@Override
	public Axis getColumnAxis() {
		return () -> categories(1 - rowAxis());
	}

	/** Imported data items (fields) go across as columns; otherwise the first axis goes down. */
	private int rowAxis() {
		QAggregationMatrix aggregation = QAggregationMatrix.getAggregationMatrix(matrix);
		if (matrix.getArity() == 2 && aggregation != null && aggregation.getDataItemCategory() != null) {
			return 1 - matrix.getAxisOf(aggregation.getDataItemCategory().getCategory());
		}
		return 0;
	}

	private List<? extends QCategory> categories(int axis) {
		return axis < matrix.getArity() ? List.of(matrix.getCategories().get(axis)) : List.of();
	}

	@Override
	public boolean canFilter() {
		return true;
	}

	@Override
	public List<Filter> getFilters() {
		return new ArrayList<>(filters);
	}

	@Override
	public void addFilter(Filter filter) {
		filters.add(filter);
		fireFilterSetChanged();
	}

	@Override
	public void removeFilter(Filter filter) {
		if (filters.remove(filter)) {
			fireFilterSetChanged();
		}
	}

	private void fireFilterSetChanged() {
		for (Listener listener : listeners) {
			listener.filterSetChanged(this);
		}
	}

	@Override
	public void addListener(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

}
