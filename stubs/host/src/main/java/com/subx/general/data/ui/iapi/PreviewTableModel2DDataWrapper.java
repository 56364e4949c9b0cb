// Stand-in for the absent host application: reads all rows of an ITwoDimensionalData into a grid.
package com.subx.general.data.ui.iapi;

import com.subx.general.data.core.api.ITwoDimensionalData;

import java.util.ArrayList;
import java.util.List;

public class PreviewTableModel2DDataWrapper {

	private final int columnCount;
	private final List<Object[]> rows = new ArrayList<>();

	public PreviewTableModel2DDataWrapper(ITwoDimensionalData data) {
		columnCount = data.getColumnCount();
		data.rewind();
		while (data.nextRecord()) {
			Object[] row = new Object[columnCount];
			for (int c = 0; c < columnCount; c++) {
				row[c] = data.getColumn(c);
			}
			rows.add(row);
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValue(int row, int column) {
		return rows.get(row)[column];
	}
}
