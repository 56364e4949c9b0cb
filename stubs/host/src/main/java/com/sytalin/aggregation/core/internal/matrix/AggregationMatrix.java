// Stand-in for the absent host application: a matrix imported from a data source, rows by data items.
package com.sytalin.aggregation.core.internal.matrix;

import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.property.XProperty;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.data.core.api.IField;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.iapi.matrix.QInternalAllRowsCategory;
import com.sytalin.dirtycells.core.api.IHasTrackedCells;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Axis 0 is the row category: "All Rows" (one item per imported row) or quantized by a field (one item
 * per distinct value, first row wins). Axis 1 is the data item category: one item per other imported
 * column. Edited cells are tracked as dirty and keep their edited values when the matrix is updated.
 */
public class AggregationMatrix implements QInternalMatrix, QAggregationMatrix, IHasTrackedCells {

	public static final XProperty<Object, Object> DATA_SOURCE_PROPERTY = new XProperty<>("dataSource");

	private final QModel model;
	private final IAggregatedDataSource dataSource;
	private final boolean allowImportCellEdit;
	private final QuantizedCategory rowCategory;
	private final DataItemCategory dataItemCategory = new DataItemCategory();
	private final List<Category> categories;
	private QValue[][] cells = new QValue[0][0];
	/** Edited values of the dirty cells, by row item name and data item name. */
	private final Map<List<String>, QValue> dirtyCells = new HashMap<>();
	private final List<StructureListener> listeners = new CopyOnWriteArrayList<>();
	private final List<CellListener> cellListeners = new CopyOnWriteArrayList<>();

	/**
	 * Refreshes the data source and builds the matrix from it.
	 *
	 * @param quantizedFieldName
	 *            the field whose values are the rows, or null for "All Rows"
	 * @param allowImportCellEdit
	 *            whether imported cells may be edited (and so are tracked)
	 */
	public AggregationMatrix(QModel model, IAggregatedDataSource dataSource, String quantizedFieldName,
			boolean allowImportCellEdit) throws Exception {
		this.model = model;
		this.dataSource = dataSource;
		this.allowImportCellEdit = allowImportCellEdit;
		this.rowCategory = quantizedFieldName == null ? new AllRowsCategory() : new QuantizedCategory(quantizedFieldName);
		this.categories = List.of(rowCategory, dataItemCategory);
		dataSource.refresh();
		update();
	}

	@Override
	public QMatrix getMatrix() {
		return this;
	}

	@Override
	public QModel getModel() {
		return model;
	}

	@Override
	public IAggregatedDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public ImportOptions getImportOptions() {
		return () -> allowImportCellEdit;
	}

	@Override
	public QDataItemCategory getDataItemCategory() {
		return dataItemCategory;
	}

	@Override
	public List<? extends QCategory> getCategories() {
		return categories;
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public int getAxisOf(QCategory category) {
		return categories.indexOf(category);
	}

	@Override
	public synchronized Cell getCell(XCoordinate coord) {
		QValue value = cells[coord.getDimensionValue(0)][coord.getDimensionValue(1)];
		return () -> value;
	}

	@Override
	public synchronized XRange.Mutable getFullRange() {
		return XRange.create(new int[] { 0, 0 }, new int[] { rowCategory.getItemCount() - 1, dataItemCategory.getItemCount() - 1 });
	}

	@Override
	public <T> T getInterface(Class<T> type) {
		return AdaptableUtilities.defaultGetInterface(this, type);
	}

	@Override
	public synchronized boolean isImportCell(XCoordinate coord) {
		return key(coord) != null;
	}

	@Override
	public void update() {
		int oldRows, oldColumns;
		synchronized (this) {
			oldRows = rowCategory.getItemCount();
			oldColumns = dataItemCategory.getItemCount();
			build(dataSource.getFields(), dataSource.getRows());
		}
		for (StructureListener l : listeners) {
			l.batchUpdateWillBegin(this);
			fireItemsChanged(l, rowCategory, oldRows);
			fireItemsChanged(l, dataItemCategory, oldColumns);
		}
		for (CellListener l : cellListeners) {
			l.cellRangesChanged(this, List.of(getFullRange()));
		}
		for (StructureListener l : listeners) {
			l.batchUpdateDidEnd(this, true);
		}
	}

	private void fireItemsChanged(StructureListener l, Category category, int oldCount) {
		l.itemsDidRemove(this, category, 0, oldCount);
		l.itemsDidAdd(this, category, 0, category.getItemCount());
	}

	private void build(List<? extends IField> fields, List<Object[]> records) {
		int keyColumn = -1;
		if (rowCategory.fieldName != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i).getName().equals(rowCategory.fieldName)) {
					keyColumn = i;
				}
			}
			if (keyColumn < 0) {
				throw new IllegalStateException("The data has no field " + rowCategory.fieldName);
			}
			rowCategory.field = fields.get(keyColumn);
		}

		// data items are kept by name, so the same column stays the same item
		Map<String, Item> oldItems = new HashMap<>();
		for (Item item : dataItemCategory.items) {
			oldItems.put(item.name, item);
		}
		List<Item> dataItems = new ArrayList<>();
		List<Integer> columns = new ArrayList<>();
		for (int i = 0; i < fields.size(); i++) {
			if (i != keyColumn) {
				IField field = fields.get(i);
				Item item = oldItems.getOrDefault(field.getName(), new Item(dataItemCategory, field.getName(), null));
				item.index = dataItems.size();
				item.field = field;
				dataItems.add(item);
				columns.add(i);
			}
		}

		List<Item> rowItems = new ArrayList<>();
		List<Object[]> rowRecords = new ArrayList<>();
		if (keyColumn < 0) {
			for (Object[] record : records) {
				rowItems.add(new Item(rowCategory, String.valueOf(rowItems.size() + 1), null));
				rowRecords.add(record);
			}
		} else {
			Map<Object, Object[]> byKey = new LinkedHashMap<>();
			for (Object[] record : records) {
				byKey.putIfAbsent(record[keyColumn], record);
			}
			for (Map.Entry<Object, Object[]> entry : byKey.entrySet()) {
				Object key = entry.getKey();
				rowItems.add(new Item(rowCategory, key == null ? "" : key.toString(), key));
				rowRecords.add(entry.getValue());
			}
		}
		for (int i = 0; i < rowItems.size(); i++) {
			rowItems.get(i).index = i;
		}
		rowCategory.items = rowItems;
		dataItemCategory.items = dataItems;

		cells = new QValue[rowItems.size()][dataItems.size()];
		Map<List<String>, QValue> stillDirty = new HashMap<>();
		for (int r = 0; r < rowItems.size(); r++) {
			for (int c = 0; c < dataItems.size(); c++) {
				List<String> key = List.of(rowItems.get(r).name, dataItems.get(c).name);
				QValue edited = dirtyCells.get(key);
				if (edited != null) {
					stillDirty.put(key, edited);
				}
				cells[r][c] = edited != null ? edited : QValue.of(rowRecords.get(r)[columns.get(c)]);
			}
		}
		dirtyCells.clear();
		dirtyCells.putAll(stillDirty);
	}

	/** The dirty-cell key of a coordinate, or null when it is outside the matrix. */
	private List<String> key(XCoordinate coord) {
		int r = coord.getDimensionValue(0), c = coord.getDimensionValue(1);
		if (r < 0 || c < 0 || r >= rowCategory.getItemCount() || c >= dataItemCategory.getItemCount()) {
			return null;
		}
		return List.of(rowCategory.items.get(r).name, dataItemCategory.items.get(c).name);
	}

	/** A user's edit of an imported cell: stores the value and marks the cell changed. */
	@Override
	public void setCellValue(XCoordinate coord, QValue value) {
		QValue oldValue;
		synchronized (this) {
			List<String> key = key(coord);
			if (key == null) {
				throw new IndexOutOfBoundsException("No cell at " + coord);
			}
			oldValue = cells[coord.getDimensionValue(0)][coord.getDimensionValue(1)];
			cells[coord.getDimensionValue(0)][coord.getDimensionValue(1)] = value;
			dirtyCells.put(key, value);
		}
		for (CellListener l : cellListeners) {
			l.inputCellChanged(this, coord, oldValue, value);
		}
	}

	@Override
	public boolean isCellTrackingEnabled() {
		return allowImportCellEdit;
	}

	@Override
	public synchronized boolean isDirty(XCoordinate coord) {
		List<String> key = key(coord);
		return key != null && dirtyCells.containsKey(key);
	}

	@Override
	public synchronized boolean markCell(XCoordinate coord, boolean dirty) {
		List<String> key = key(coord);
		if (key == null) {
			return false;
		}
		if (dirty) {
			dirtyCells.put(key, cells[coord.getDimensionValue(0)][coord.getDimensionValue(1)]);
		} else {
			dirtyCells.remove(key);
		}
		return true;
	}

	@Override
	public synchronized void clearDirtyCells(XRange range) {
		for (var it = range.iterator(); it.hasNext();) {
			List<String> key = key(it.next());
			if (key != null) {
				dirtyCells.remove(key);
			}
		}
	}

	@Override
	public void addListener(StructureListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(StructureListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addCellListener(CellListener listener) {
		cellListeners.add(listener);
	}

	@Override
	public void removeCellListener(CellListener listener) {
		cellListeners.remove(listener);
	}

	private static class Category implements QCategory {

		private final String name;
		List<Item> items = List.of();

		Category(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<? extends QItem> getItems() {
			return items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public QItem getItemAt(int index) {
			return items.get(index);
		}

		@Override
		public <T> T getInterface(Class<T> type) {
			return AdaptableUtilities.defaultGetInterface(this, type);
		}

		public QCategory getCategory() {
			return this;
		}

	}

	private static class DataItemCategory extends Category implements QDataItemCategory {

		DataItemCategory() {
			super("Data Items");
		}

		@Override
		public List<QDataItem> getDataItems(QAggregationMatrix matrix) {
			return new ArrayList<>(items);
		}

	}

	private static class QuantizedCategory extends Category implements QQuantizedCategory {

		final String fieldName;
		IField field;

		QuantizedCategory(String fieldName) {
			super(fieldName);
			this.fieldName = fieldName;
		}

		@Override
		public SummarizedField getQuantizedField() {
			IField f = field;
			return f == null ? null : () -> f;
		}

	}

	private static class AllRowsCategory extends QuantizedCategory implements QInternalAllRowsCategory {

		AllRowsCategory() {
			super(null);
		}

		@Override
		public String getName() {
			return "All Rows";
		}

	}

	private static class Item implements QItem, QDataItem {

		private final Category category;
		private final String name;
		private final Object quantizedValue;
		int index;
		IField field;

		Item(Category category, String name, Object quantizedValue) {
			this.category = category;
			this.name = name;
			this.quantizedValue = quantizedValue;
		}

		@Override
		public QCategory getCategory() {
			return category;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getItemIndex() {
			return index;
		}

		@Override
		public Object get(XProperty<?, ?> property) {
			return property == Properties.cQuantizedItemValueProperty ? quantizedValue : null;
		}

		@Override
		public QItem getItem() {
			return this;
		}

		@Override
		public SummarizedField getField() {
			IField f = field;
			return () -> f;
		}

	}

}
