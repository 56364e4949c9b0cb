/*
 * Presents a query result cursor as row-by-row two-dimensional data, converting each record's
 * fields by column type into an in-memory row list as the cursor is read. nextRecord pulls from
 * the cursor while it has records, then replays stored rows. finishLoadingData drains the cursor,
 * and rewind drains it and restarts before the first row, so later passes read only the list.
 * getColumn reads the current row, so nextRecord must have returned true first.
 */
package com.sytalin.salesforce.core.internal;

import com.sytalin.salesforce.core.api.IQueryResultCursor;
import com.sytalin.salesforce.core.internal.query.QueryUtil;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalesforceQueryData implements ITwoDimensionalData{
	protected SFQuery.MetaData meta;
	protected IQueryResultCursor result;
	protected List<List<Object>> rows;
	/**
	 * -1 means positioned before the first row.
	 */
	protected int currentRow = -1;
	/**
	 * Turns false once the cursor reports no more records; from then on rows come from the list.
	 */
	protected boolean hasMoreData = true;

	public SalesforceQueryData(SFQuery.MetaData meta, IQueryResultCursor results) {
		this.meta = meta;
		this.result = results;
		rows = new ArrayList<List<Object>>();
	}

	/**
	 * After dispose any further call throws NullPointerException.
	 */
	public void dispose() {
		rows = null; 
		meta = null;
		result = null;
	}


	public Object getColumn(int offset) {
		// Before the first nextRecord currentRow is -1, so get throws IndexOutOfBoundsException.
		List<Object> values = rows.get(currentRow);
		return values.get(offset);
	}
	
	public int getColumnCount() {
		return meta.getColumnCount();
	}

	public String getColumnName(int column) {		
		return meta.getColumnName(column);
	}
	

	public String getColumnLabel(int column) {		
		return meta.getColumnLabel(column);
	}
	
	public int getRowCount() {
		finishLoadingData();
		return rows.size();
	}
		
	public DataType getType(int column) {
		return meta.getType(column);
	}
	
	public boolean isPrimaryKey(int column) {
		return meta.isIDField(column) && !meta.isRelation(column);
	}
	
	public boolean nextRecord() {		
		// Incremented on both paths, so past the end it moves one beyond the last row.
		currentRow++;
		if (hasMoreData) {
			hasMoreData = result.nextRecord();
			// Progress is reported every 1000 rows, including row 0, when the size is known. For
			// example, row 2000 of 8000 reports 0.25.
			if (currentRow % 1000 == 0 && result.getSize() > 0) {
				TaskProgress.update(((double)currentRow)/result.getSize());
			}
			if (hasMoreData) {
				Map<String, Object> record = result.getRecord();
				List<Object> row = new ArrayList<Object>(getColumnCount());
				for(int ct=0; ct < getColumnCount(); ct++) {
					String key = meta.getColumnName(ct);
					// Fields are looked up by column name; a field missing from the record becomes
					// null.
					Object obj = record.get(key);
					if (obj != null) {
						Object value;
						DataType type = getType(ct);
						if (type == DataType.Date) {
							try { 
								// A value that fails to parse becomes null instead of aborting the
								// load.
								value = QueryUtil.getDateFormatter().parse(obj.toString());
							}catch(ParseException e) {
								//TODO: Higher Level Prefs
								value = null;
							}
						} else if (type == DataType.DateTime) {
							try {								
								value = QueryUtil.parseDateTime(obj.toString());
							} catch(ParseException e) {
								//TODO: Higher Level Prefs
								value = null;
							}
						} else {
							//TODO: Timezone?
							value = getType(ct).getParser().parse(obj.toString());
							// For Integer columns, "true" or "false" text in any case overrides
							// the parsed value with 1 or 0.
							if (getType(ct)== DataType.Integer) {
								if ("TRUE".equalsIgnoreCase(obj.toString())) { //$NON-NLS-1$
									value = 1;
								} else if ("FALSE".equalsIgnoreCase(obj.toString())) { //$NON-NLS-1$
									value = 0;
								}
							}
						}
						row.add(value);
					} else {
						row.add(null);
					}
				}
				rows.add(row);
			}
			// Once the cursor is exhausted this returns false and no row is added.
			return hasMoreData;
		} else {
			// Replay: with 3 stored rows, currentRow 0 to 2 returns true and 3 returns false.
			return currentRow < rows.size();
		}
	}
	
	/**
	 * Drains the remaining cursor, which is why getRowCount loads everything. The current row is
	 * kept, so reading can go on from it.
	 */
	protected void finishLoadingData() {
		if (hasMoreData) {
			int row = currentRow;
			while(nextRecord());
			// Restores the position that draining moved past the end.
			currentRow = row;
		}
	}

	public void rewind() {
		finishLoadingData();
		// -1 so the next nextRecord returns the first stored row.
		currentRow = -1;
	}

}
