// Stand-in for the absent host application: a table of rows read one record at a time.
package com.subx.general.data.core.api;

public interface ITwoDimensionalData {

	int getColumnCount();

	int getRowCount();

	String getColumnName(int column);

	default String getColumnLabel(int column) {
		return getColumnName(column);
	}

	DataType getType(int column);

	default boolean isPrimaryKey(int column) {
		return false;
	}

	/** Moves to the next record; false when there is none. */
	boolean nextRecord();

	Object getColumn(int column);

	void rewind();

	void dispose();
}
