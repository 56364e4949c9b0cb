/*
 * Presents a Salesforce report's data as a table read one record at a time. Columns are the down
 * grouping labels, then the across grouping labels, then either the detail columns or the
 * aggregate columns. Records come from walking each down/across combination with a
 * GroupingIterator and looking up that combination's Facts by key in the fact map. Combinations
 * with no rows are skipped. In detail mode each detail row is a record; in aggregate mode each
 * non-empty combination gives one record.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import com.sytalin.salesforce.core.rest.iapi.report.AggregateColumnInfo;
import com.sytalin.salesforce.core.rest.iapi.report.DetailColumnInfo;
import com.sytalin.salesforce.core.rest.iapi.report.Grouping;
import com.sytalin.salesforce.core.rest.iapi.report.GroupingColumnInfo;
import com.sytalin.salesforce.core.rest.iapi.report.ReportExtendedMetadata;
import com.sytalin.salesforce.core.rest.iapi.report.ReportFormat;
import com.sytalin.salesforce.core.rest.iapi.report.ReportMetadata;
import com.sytalin.salesforce.core.rest.iapi.report.SFDataType;
import com.sytalin.salesforce.core.rest.iapi.reportdata.Aggregate;
import com.sytalin.salesforce.core.rest.iapi.reportdata.DataCell;
import com.sytalin.salesforce.core.rest.iapi.reportdata.Facts;
import com.sytalin.salesforce.core.rest.iapi.reportdata.Groupings;
import com.sytalin.salesforce.core.rest.iapi.reportdata.ReportData;
import com.sytalin.salesforce.core.rest.iapi.reportdata.Row;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The object that provides Sytalin access to the Salesforce report data.
 *
 */
public class SalesforceReportData implements ITwoDimensionalData {
	/**
	 * May be switched from true to false at construction when the report offers no detail rows.
	 */
	private boolean useDetailData;
	private ReportData data;
    private Map<String, Facts> factMap;
	
    private int columnCount;
    private List<String> columnNames;
    private List<SFDataType> sfTypes;
    private List<DataType> dataTypes;
    
    private GroupingIterator iterator;
    /**
     * Null until the first record is sought, and again after rewind(); nextRecord() uses this to
     * tell a fresh start.
     */
    private CurrentGroups currentGroups;
    private Facts currentFacts;
    private int currentRowIndex;
    private Row currentRow;
    /**
     * Holds the aggregate list wrapped in a one-element list, as built by getRow().
     */
    private List<List<Aggregate>> currentAggregateRow;
    
    /**
     * The constructor.
     * 
     * @param data
     * 	The data.
     * @param useDetailData
     * 	<code>true</code> if detail data is used, otherwise <code>false</code> if aggregate data is used.  Note that this
     * 	may be changed if no detail data is present. 
     */
	public SalesforceReportData(ReportData data, boolean useDetailData) {
		this.useDetailData = useDetailData;
		this.data = data;
		this.factMap = data.getFactMap();
		initializeData();
	}

	private void initializeData() {
		ReportExtendedMetadata reportExtendedMetadata = data.getReportExtendedMetadata();
		ReportMetadata reportMetadata = data.getReportMetadata();
		// Detail data is kept only when the report has detail rows or is tabular; otherwise
		// aggregate columns are used even if detail was asked for.
		useDetailData &= (reportMetadata.hasDetailRows() || reportMetadata.getReportFormat() == ReportFormat.TABULAR);
		
		Map<String, GroupingColumnInfo> groupingColumnInfo = reportExtendedMetadata.getGroupingColumnInfo();

		List<Groupings> groupingsAcross = data.getGroupingsAcross();
		List<Grouping> groupingAcross = reportMetadata.getGroupingsAcross();

		List<Groupings> groupingsDown = data.getGroupingsDown();
		List<Grouping> groupingDown = reportMetadata.getGroupingsDown();
		
		columnNames = new ArrayList<>();
		dataTypes = new ArrayList<>();
		sfTypes = new ArrayList<>();
		
		// Grouping columns are added only when the data has groupings on that side. Their types go
		// into sfTypes at the same index as the name, so later lookups by column index line up.
		if (!groupingsDown.isEmpty()) {
			for (Grouping g: groupingDown) {
				columnNames.add(groupingColumnInfo.get(g.getName()).getLabel());
				SFDataType type = groupingColumnInfo.get(g.getName()).getDataType();
				sfTypes.add(type);
				dataTypes.add(SalesforceTypeUtils.translateDataType(type));
			}
		}

		if (!groupingsAcross.isEmpty()) {
			for (Grouping g: groupingAcross) {
				columnNames.add(groupingColumnInfo.get(g.getName()).getLabel());
				SFDataType type = groupingColumnInfo.get(g.getName()).getDataType();
				sfTypes.add(type);
				dataTypes.add(SalesforceTypeUtils.translateDataType(type));
			}
		}
		
		iterator = new GroupingIterator(groupingsDown, groupingsAcross);
		
		// Data columns must come after the grouping columns, since getColumn() treats indexes
		// below the grouping count as grouping values.
		initDataColumns(reportExtendedMetadata, reportMetadata);
		columnCount = columnNames.size();
	}
	
	/**
	 * Appends the label and both type forms for each detail or aggregate column, and returns how
	 * many were added.
	 */
	protected int initDataColumns(ReportExtendedMetadata reportExtendedMetadata, ReportMetadata reportMetadata) {
		if (useDetailData) {
			Map<String, DetailColumnInfo> detailColumnInfos = reportExtendedMetadata.getDetailColumnInfo();
			List<String> columns = reportMetadata.getDetailColumns();
			for (String col: columns) {
				DetailColumnInfo detailColumnInfo = detailColumnInfos.get(col);
				columnNames.add(detailColumnInfo.getLabel());
				SFDataType type = detailColumnInfo.getDataType();
				sfTypes.add(type);
				dataTypes.add(SalesforceTypeUtils.translateDataType(type));
			}
			return columns.size();
		} else {
			Map<String, AggregateColumnInfo> aggregateColumnInfos = reportExtendedMetadata.getAggregateColumnInfo();
			List<String> aggregates = reportMetadata.getAggregates();
			for (String agg: aggregates) {
				AggregateColumnInfo aggregateColumnInfo = aggregateColumnInfos.get(agg);
				columnNames.add(aggregateColumnInfo.getLabel());
				SFDataType type = aggregateColumnInfo.getDataType();
				sfTypes.add(type);
				dataTypes.add(SalesforceTypeUtils.translateDataType(type));
			}
			return aggregates.size();
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return -1;
	}

	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	public DataType getType(int column) {
		return dataTypes.get(column);
	}

	/**
	 * Clearing currentGroups sends the next nextRecord() down its first-call branch.
	 */
	public void rewind() {
		iterator.reset();
		currentFacts = null;
		currentRow = null;
		currentAggregateRow = null;
		currentGroups = null;
	}

	/**
	 * After the first call, each call steps to the next row of the current Facts, and moves to the
	 * next non-empty combination once past the end. In aggregate mode the row list has size 1, so
	 * index 1 is already past the end and every call moves to a new combination.
	 */
	public boolean nextRecord() {
		if (currentGroups == null) {
			List<? extends Object> rows = findNextNonEmptyGroups();
			if (rows.isEmpty()) {
				currentRow = null;
				return false;
			} else {
				currentRowIndex = 0;
				setRow(rows);
				return true;
			}
		} else {
			currentRowIndex++;
			List<? extends Object> rows = getRow(currentFacts);
			if (currentRowIndex >= rows.size()) {
				rows = findNextNonEmptyGroups();
				if (rows.isEmpty()) {
					currentRow = null;
					return false;
				} else {
					currentRowIndex = 0;
				}
			} 
			setRow(rows);
			return true;
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void setRow(List<? extends Object> rows) {
		if (useDetailData) {
			currentRow = (Row) rows.get(currentRowIndex);
		} else {
			currentAggregateRow = (List<List<Aggregate>>) (List) rows; // Always size 1
		}
	}
	
	/**
	 * Detail mode returns the Facts rows. Aggregate mode returns an empty list when there are no
	 * aggregates, or else a one-element list holding them, so both modes can be tested with
	 * isEmpty() and size().
	 */
	protected List<? extends Object> getRow(Facts facts) {
		if (useDetailData) {
			return facts.getRows(); // IMPROVE caching?
		} else {
			List<Aggregate> aggregates = facts.getAggregates();
			if (aggregates.isEmpty()) return Collections.emptyList();
			else {
				List<List<Aggregate>> list = new ArrayList<>();
				list.add(aggregates);
				return list;
			}
		}
	}
	
	/**
	 * Pulls combinations until one has rows or the iterator runs out, and returns empty only when
	 * none was found. currentGroups and currentFacts are left at the last combination pulled.
	 */
	protected List<? extends Object> findNextNonEmptyGroups() {
		List<? extends Object> rows = Collections.emptyList();
		if (iterator.hasNext()) {
			currentGroups = iterator.next();
			currentFacts = factMap.get(currentGroups.getKey());
			rows = getRow(currentFacts);
			while (rows.isEmpty() && iterator.hasNext()) {
				currentGroups = iterator.next();
				currentFacts = factMap.get(currentGroups.getKey());
				rows = getRow(currentFacts);
			}
		}
		return rows;
	}
	
	public Object getColumn(int column) {
		// Thrown when no row is loaded, as before the first nextRecord() after construction or
		// rewind().
		if ((currentRow == null) && (currentAggregateRow == null)) {
			throw new IllegalStateException("Trying to access data that is out of bounds");
		}

		List<Groupings> groupings = currentGroups.getGrouping();
		// Grouping values take the first columns. With two groupings in the current path, column 1
		// is a grouping value and column 3 reads data cell 3 - 2 = 1.
		int groupingOffset = groupings.size();
		if (column < groupingOffset) {
			return getGroupingValue(groupings, column);
		} else {
			return getDataColumn(column, groupingOffset);
		}
	}

	protected Object getGroupingValue(List<Groupings> groupingLabels, int column) {
		Groupings group = groupingLabels.get(column);
		return SalesforceTypeUtils.getValueForType(group, sfTypes.get(column));
	}
	
	protected Object getDataColumn(int column, int groupingOffset) {
		if (useDetailData) {
			// The type lookup uses the full column index, while the cell lookup subtracts the
			// grouping offset.
			DataCell dataCell = currentRow.getDataCells().get(column - groupingOffset);
			return SalesforceTypeUtils.getValueForType(dataCell, sfTypes.get(column));
		} else {
			// Element 0 is the only entry, as wrapped by getRow().
			List<Aggregate> aggregates = currentAggregateRow.get(0);
			Aggregate aggregate = aggregates.get(column - groupingOffset);
			return SalesforceTypeUtils.getValueForType(aggregate, sfTypes.get(column));
		}
	}
	
	/**
	 * Gets if all data is contained in this source.
	 * 
	 * @return
	 * 	<code>true</code> if all data is returned from Salesforce, <code>false</code> if the data is truncated.
	 */
	public boolean hasAllData() {
		return data.hasAllData();
	}
	
	public void dispose() {
		factMap = null;
		data = null;
		dataTypes = null;
		columnNames = null;
		columnCount = 0;
	}

}
