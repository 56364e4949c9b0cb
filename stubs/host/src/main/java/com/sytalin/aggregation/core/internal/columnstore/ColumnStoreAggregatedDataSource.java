// Stand-in for the absent host application: imported data kept in memory, read from a two-dimensional data source.
package com.sytalin.aggregation.core.internal.columnstore;

import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.IField;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;

import java.util.ArrayList;
import java.util.List;

public class ColumnStoreAggregatedDataSource implements IAggregatedDataSource {

	private final ITwoDimensionalDataSource dataSource;
	private List<IField> fields = List.of();
	private List<Object[]> rows = List.of();

	public ColumnStoreAggregatedDataSource(ITwoDimensionalDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ITwoDimensionalDataSource getDataSource() {
		return dataSource;
	}

	/** Drops the source's cached data and reads all of it again. */
	@Override
	public synchronized void refresh() throws Exception {
		dataSource.clearData();
		ITwoDimensionalData data = dataSource.getData(null);
		// the source keeps the data it returns, so it is rewound rather than disposed
		data.rewind();
		List<IField> newFields = new ArrayList<>();
		for (int i = 0; i < data.getColumnCount(); i++) {
			newFields.add(new Column(data.getColumnName(i), data.getColumnLabel(i), data.getType(i)));
		}
		List<Object[]> newRows = new ArrayList<>();
		while (data.nextRecord()) {
			Object[] row = new Object[newFields.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = data.getColumn(i);
			}
			newRows.add(row);
		}
		fields = newFields;
		rows = newRows;
	}

	@Override
	public synchronized List<? extends IField> getFields() {
		return fields;
	}

	@Override
	public synchronized List<Object[]> getRows() {
		return rows;
	}

	private record Column(String getName, String getLabel, DataType getType) implements IField {
	}

}
