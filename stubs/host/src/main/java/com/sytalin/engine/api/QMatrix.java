// Stand-in for the absent host application: a matrix: cells at the crossings of its categories' items.
package com.sytalin.engine.api;

import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;

import java.util.Collection;
import java.util.List;

public interface QMatrix {

	/** Asked before a cell value is set by a user; the context is the cell. */
	XPermission<QMatrix, XCoordinate> cCanSetCellValue = XPermission.cFactory.create(QMatrix.class, XCoordinate.class,
			"SetCellValue");

	QModel getModel();

	/** The categories, one per axis, in axis order. */
	List<? extends QCategory> getCategories();

	int getArity();

	int getAxisOf(QCategory category);

	Cell getCell(XCoordinate coord);

	/** A new range covering every cell. */
	XRange.Mutable getFullRange();

	/** This matrix seen as the given type, or null. */
	<T> T getInterface(Class<T> type);

	void addListener(StructureListener listener);

	void removeListener(StructureListener listener);

	void addCellListener(CellListener listener);

	void removeCellListener(CellListener listener);

	interface Cell {

		QValue getValue();

	}

	interface CellListener {

		void cellChanged(QMatrix model, XCoordinate location);

		void cellRangesChanged(QMatrix sender, Collection<? extends XRange> rangeList);

		void inputCellChanged(QMatrix sender, XCoordinate location, QValue oldValue, QValue value);

		void inputCellsChanged(QMatrix sender, Collection<? extends XRange> rangeList);

		void inputCellsWillChange(QMatrix sender, Collection<? extends XRange> rangeList);

		void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraintList);

	}

	interface StructureListener {

		void batchUpdateWillBegin(QMatrix sender);

		void batchUpdateDidEnd(QMatrix sender, boolean structureChanged);

		void categoryDidAdd(QMatrix sender, QCategory category, int index);

		void categoryDidRemove(QMatrix sender, QCategory category, int index);

		void itemsDidAdd(QMatrix sender, QCategory category, int index, int count);

		void itemsDidRemove(QMatrix sender, QCategory category, int index, int count);

	}

	class StructureListenerAdapter implements StructureListener {

		@Override
		public void batchUpdateWillBegin(QMatrix sender) {
		}

		@Override
		public void batchUpdateDidEnd(QMatrix sender, boolean structureChanged) {
		}

		@Override
		public void categoryDidAdd(QMatrix sender, QCategory category, int index) {
		}

		@Override
		public void categoryDidRemove(QMatrix sender, QCategory category, int index) {
		}

		@Override
		public void itemsDidAdd(QMatrix sender, QCategory category, int index, int count) {
		}

		@Override
		public void itemsDidRemove(QMatrix sender, QCategory category, int index, int count) {
		}

	}

}
