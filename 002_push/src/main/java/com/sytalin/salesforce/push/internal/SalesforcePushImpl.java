package com.sytalin.salesforce.push.internal;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.iapi.matrix.QInternalAllRowsCategory;
import com.sytalin.aggregation.core.internal.columnstore.ColumnStoreAggregatedDataSource;
import com.sytalin.aggregation.core.internal.matrix.Properties;
import com.sytalin.dirtycells.core.api.IHasTrackedCells;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.core.internal.oauth.SalesforceUrls;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.push.api.UpdateException;
import com.subx.general.core.api.collection.SubxIterator;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Implementation for {@link QSalesforcePush} interface.
 * <p>
 * For details on capabilities provided by this interface, see that interface's
 * documentation.
 */
public class SalesforcePushImpl implements QSalesforcePush {
	/**
	 * This permission controls whether the SyncData operation is permitted on a
	 * given matrix.
	 */
	public static final XPermission<QMatrix, Void> cCanSyncData = XPermission.cFactory.create(QMatrix.class, Void.class,
			"SyncData");

	/**
	 * Field name Salesforce uses for the record key. It is matched exactly, both as the quantized
	 * field and as a data item field.
	 */
	private static final String ID_FIELD_NAME = "Id";

	/**
	 * @param aggMatrix
	 *            the aggregation matrix
	 * @return the SalesforcePushImpl instance associated with the given
	 *         aggregation matrix; will return <code>null</code> if no such
	 *         instance is available for the given matrix
	 */
	public static SalesforcePushImpl getSalesforcePushImp(QAggregationMatrix aggMatrix) {
		// A push object exists only for a column-store source with cell editing allowed, wrapping
		// a Salesforce source whose base URL is a REST URL. In every other case this returns null.
		IAggregatedDataSource aggregatedDataSource = aggMatrix.getDataSource();
		if (aggregatedDataSource instanceof ColumnStoreAggregatedDataSource
				&& aggMatrix.getImportOptions().isAllowImportCellEdit()) {
			ITwoDimensionalDataSource dataSource = ((ColumnStoreAggregatedDataSource) aggregatedDataSource)
					.getDataSource();
			if (dataSource instanceof QSalesforceDataSource
					&& SalesforceUrls.isSalesforceRestUrl(((QSalesforceDataSource) dataSource).getAuthenticationBaseURL())) {
				return new SalesforcePushImpl(aggMatrix, (QSalesforceDataSource) dataSource);
			}
		}
		return null;
	}

	/**
	 * Formats in the JVM default time zone, with milliseconds and an offset written as +hh:mm or
	 * Z.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private QSalesforceDataSource dataSource;
	private QAggregationMatrix aggMatrix;
	private QDataItemCategory dataItemCategory = null;
	private QQuantizedCategory quantCategory = null;
	private boolean quantCategoryIsId = false;
	private QInternalAllRowsCategory allRowsCategory = null;
	// This is the data item for the record ID. If ID is the quantized category,
	// this will be null.
	private QDataItem idItem;
	// Changes stores a pair of (ID, Map of (property name, new value)). Will
	// be constructed on demand.
	private transient Map<String, Map<String, Object>> changes = null;
	// changePushStatus maps record ID to a flag indicating whether the
	// record's changes will be pushed back to Salesforce. Will be constructed
	// on demand.
	private transient Map<String, Boolean> changePushStatus = null;

	private SalesforceSyncHandler updateHandler = null;

	/**
	 * Constructs a new SalesforcePush instance.
	 * 
	 * @param aggMatrix
	 *            the aggregation matrix backed by a Salesforce data source
	 * @param sfds
	 *            the data source
	 */
	public SalesforcePushImpl(QAggregationMatrix aggMatrix, QSalesforceDataSource sfds) {
		this.aggMatrix = aggMatrix;
		this.dataSource = sfds;
		// Runs once here. A matrix that does not fit the expected shape leaves the fields null,
		// and isMatrixConfigured then reports false.
		discoverStructure();
	}

	/**
	 * Examines category structure of source aggregation matrix to find the
	 * quantized, data item, and ID categories.
	 */
	public void discoverStructure() {
		List<? extends QCategory> categories = aggMatrix.getMatrix().getCategories();
		// Only a two-category matrix can work: one category for rows and one for data items.
		if (categories.size() != 2) {
			return;
		}
		for (QCategory cat : categories) {
			if (cat.getInterface(QDataItemCategory.class) != null) {
				dataItemCategory = cat.getInterface(QDataItemCategory.class);
			} else if (cat.getInterface(QQuantizedCategory.class) != null) {
				quantCategory = cat.getInterface(QQuantizedCategory.class);
			}
		}
		if (quantCategory == null || dataItemCategory == null) {
			// aggregation matrix must have quantized and data item
			// category for ability to push data updates
			return;
		}
		if (quantCategory instanceof QInternalAllRowsCategory) {
			// quantized category is "All Rows"
			allRowsCategory = (QInternalAllRowsCategory) quantCategory;
			// With All Rows, the record key has to come from an "Id" data item. If none is found,
			// idItem stays null and the matrix counts as unconfigured.
			for (QDataItem dataItem : dataItemCategory.getDataItems(aggMatrix)) {
				if (ID_FIELD_NAME.equals(dataItem.getField().getField().getName())) {
					idItem = dataItem;
					break;
				}
			}
			// if matrix has "All Rows" quantized category, it must have
			// a data item for the ID field
			return;
		}

		// When the quantized category is not All Rows, it must be the Id field itself. idItem is
		// never set on this path.
		quantCategoryIsId = ID_FIELD_NAME.equals(quantCategory.getQuantizedField().getField().getName());
	}

	@Override
	public boolean isMatrixConfigured() {
		// Either the rows are keyed by Id, or there is an Id data item to read per row.
		return quantCategory != null && dataItemCategory != null && (quantCategoryIsId || idItem != null);
	}

	@Override
	public boolean canSyncData() {
		// Must be configured properly and have the SyncData permission on the
		// base matrix
		return isMatrixConfigured() && cCanSyncData.checkPermission(aggMatrix.getMatrix(), null);
	}

	@Override
	public String getBaseUrl() {
		return dataSource.getAuthenticationBaseURL();
	}

	@Override
	public String getTableName() {
		return dataSource.getBaseObjectName();
	}

	@Override
	public List<String> getAllIds() {
		if (canSyncData()) {
			if (quantCategoryIsId) {
				return getIdsFromCategory();
			} else {
				return getIdsFromDataItem();
			}
		}

		return Collections.emptyList();
	}

	private List<String> getIdsFromDataItem() {
		List<String> ids = new ArrayList<>();
		QMatrix matrix = aggMatrix.getMatrix();
		XRange.Mutable range = matrix.getFullRange();

		int dataAxis = matrix.getAxisOf(dataItemCategory.getCategory());

		int index = idItem.getItem().getItemIndex();
		range.setRange(dataAxis, index, index);
		// The range is narrowed to the Id column and spans every row. Cells that are not strings
		// are skipped, so the list can be shorter than the row count.
		for (SubxIterator<XCoordinate> iterator = range.iterator(); iterator.hasNext();) {
			XCoordinate coord = iterator.next();
			QValue value = matrix.getCell(coord).getValue();
			if (value.isString()) {
				ids.add(value.getStringValue());
			}
		}
		return ids;
	}

	private List<String> getIdsFromCategory() {
		List<String> ids = new ArrayList<>();
		for (QItem item : quantCategory.getCategory().getItems()) {
			Object object = item.get(Properties.cQuantizedItemValueProperty);
			// Items with no quantized value are skipped.
			if (object != null) {
				ids.add(object.toString());
			}
		}
		return ids;
	}

	@Override
	public List<String> getChangeIds() {
		if (canSyncData()) {
			ensureChanges();
			List<String> list = new ArrayList<>(changes.keySet());
			// Returns a sorted copy, so callers get a stable order and cannot change the cache.
			Collections.sort(list);
			return list;
		}

		return Collections.emptyList();
	}

	@Override
	public List<String> getPushIds() {
		return getChangeIds().stream().filter(this::willPush).collect(Collectors.toList());
	}

	@Override
	public boolean willPush(String id) {
		// Only if syncing is permitted
		if (canSyncData()) {
			ensureChanges();
			// An ID with no recorded changes yields false, not an exception.
			return Boolean.TRUE.equals(changePushStatus.get(id));
		}

		return false;
	}

	@Override
	public void setWillPush(String id, boolean push) {
		ensureChanges();
		if (changePushStatus == null) {
			return;
		}
		// Only IDs that already have changes can be flagged; unknown IDs are ignored.
		Map<String, Object> value = changes.get(id);
		if (value != null) {
			changePushStatus.put(id, push);
		}
	}

	/**
	 * row is a position along the axis that is not the data-item axis. Returns null when no ID can
	 * be read, and such rows are skipped.
	 */
	private String getId(int row) {
		if (quantCategoryIsId) {
			QItem item = quantCategory.getCategory().getItemAt(row);
			Object object = item.get(Properties.cQuantizedItemValueProperty);
			if (object != null) {
				return object.toString();
			}
		} else {
			XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(2);
			QMatrix matrix = aggMatrix.getMatrix();
			int dataAxis = matrix.getAxisOf(dataItemCategory.getCategory()),
			    otherAxis = dataAxis == 0 ? 1 : 0;

			int index = idItem.getItem().getItemIndex();
			coord.setDimensionValue(dataAxis, index);
			coord.setDimensionValue(otherAxis, row);
			QValue value = matrix.getCell(coord).getValue();
			if (value.isString()) {
				return value.getStringValue();
			}
		}

		return null;
	}

	@Override
	public Map<String, Object> getChanges(String id) {
		ensureChanges();

		// A matrix that is not configured has no changes.
		return changes != null ? changes.get(id) : null;
	}

	/**
	 * Both maps are built in locals and published together at the end. If a row throws partway,
	 * changes stays null and the next call rebuilds from scratch. For a matrix that is not
	 * configured, both stay null.
	 */
	private synchronized void ensureChanges() {
		if (changes == null && isMatrixConfigured()) {
			QMatrix matrix = aggMatrix.getMatrix();
			IHasTrackedCells hasTrackedCells = matrix.getInterface(IHasTrackedCells.class);
			Map<String, Map<String, Object>> _changes = new HashMap<>();
			Map<String, Boolean> _changePushStatus = new HashMap<>();
			// The set of rows to iterate changes for depends on whether
			// quantizing category is by ID or by content of row (All Rows
			// category)
			QCategory rowCategory = quantCategoryIsId ? quantCategory.getCategory()
					: allRowsCategory.getCategory();
			for (int row = 0; row < rowCategory.getItemCount(); row++) {
				String id = getId(row);
				if (id != null) {
					Map<String, Object> changeMap = new HashMap<>();
					// Set up a coordinate which we'll convert to a range. First,
					// we need to determine the position of the data item
					// category
					int dataAxis = matrix.getAxisOf(dataItemCategory.getCategory());

					XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(2);
					// Determine the axis position of the rows; the other axis
					// must be the columns
					int rowAxis = dataAxis == 0 ? 1 : 0;
					// Set the row in the coordinate
					coord.setDimensionValue(rowAxis, row);
					// Only dirty cells are collected, keyed by Salesforce field name. A row with
					// no dirty non-Id cell gets no entry.
					for (QDataItem dataItem : dataItemCategory.getDataItems(aggMatrix)) {
						if (dataItem == idItem) {
							// Don't need to check changes to Id field
							continue;
						}
						coord.setDimensionValue(dataAxis, dataItem.getItem().getItemIndex());
						if (hasTrackedCells.isDirty(coord)) {
							changeMap.put(dataItem.getField().getField().getName(),
									convert(dataItem.getField().getField().getType(),
											matrix.getCell(coord).getValue()));
						}
					}
					if (!changeMap.isEmpty()) {
						// If two rows share an ID, the later row's map replaces the earlier one.
						// Every changed record starts out marked for push.
						_changes.put(id, changeMap);
						_changePushStatus.put(id, true);
					}
				}
			}
			changes = _changes;
			changePushStatus = _changePushStatus;
		}
	}

	private Object convert(DataType type, QValue value) {
		// Defaults to JSONObject.NULL, so an empty or mismatched cell is sent as an explicit null.
		// Types not listed below always send null. This method never returns a Java null.
		Object result = JSONObject.NULL;
		switch (type) {
			case Double :
				if (value.isNumber()) {
					result = value.getNumberValue();
				}
				break;
			case Integer :
				if (value.isNumber()) {
					// The cast truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3. Values
					// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
					result = (int) value.getNumberValue();
				}
				break;
			case Date :
			case DateTime :
				Date date = null;
				if (value.isDate()) {
					date = value.getDateValue().getDate(TimeZone.getDefault()).getTime();
				} else if (value.isNumber()) {
					// Plain numbers are read as Sytalin date serials.
					date = new Date(SubxDateTime.convertSytalinDateToMillis(value.getNumberValue()));
				}
				if (date != null) {
					if (type == DataType.Date) {
						result = dateFormat.format(date);
					} else {
						result = dateTimeFormat.format(date);
					}
				}
				break;
			case String :
				if (!value.isEmpty()) {
					result = value.getStringRepresentation();
				}
				break;
			default :
		}
		return result;
	}

	/**
	 * Set the handler for row updates. This will generally be a
	 * SalesforceSyncHandler but having this here can simplify testing.
	 * 
	 * @param handler
	 *            the update handler
	 */
	public void setUpdateHandler(SalesforceSyncHandler handler) {
		this.updateHandler = handler;
	}

	@Override
	public void performUpdate() {
		if (updateHandler == null) {
			// The handler is created lazily, so one injected through setUpdateHandler beforehand
			// is kept.
			updateHandler = new SalesforceSyncHandler(this);
		}
		try {
			List<String> ids = getPushIds();
			updateHandler.performUpdate(ids);
			// Dirty markers are cleared only after the handler returns without error, and only for
			// the IDs that were pushed. Dropping the cache makes the next read rescan the dirty
			// cells. On UpdateException both the markers and the cache stay as they were.
			clearDirtyMarkers(ids);
			changes = null;
		} catch (UpdateException e) {
			throw new AggregatorRuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void performSync() {
		// Three units of progress: push, source refresh, aggregation update.
		TaskProgress.beginTask(Messages.getString("SalesforcePushImpl.SyncrhonizeProgress"), 3);
		try {
			// Perform update
			performUpdate();
			TaskProgress.increment();
			// Refresh data source
			CurrentSession.performInsecurely(this::refreshFromSalesforce);
		} finally {
			TaskProgress.endTask();
		}
	}

	private void refreshFromSalesforce() {
		try {
			// The source must be refreshed before the aggregation matrix is updated from it.
			aggMatrix.getDataSource().refresh();
			TaskProgress.increment();
			// Update aggregation matrix
			aggMatrix.update();
		} catch (Exception e) {
			Throwable rootCause = ExceptionUtilities.getRootCause(e);
			// The root-cause message is shown, and the original exception is kept as the cause.
			throw new AggregatorRuntimeException(rootCause.getMessage(), e);
		}
	}

	/**
	 * Clear dirty markers for successfully sync'd records.
	 * 
	 * @param ids
	 *            the record IDs to unmark as dirty.
	 */
	private void clearDirtyMarkers(List<String> ids) {
		if (quantCategoryIsId) {
			clearDirtyItems(ids);
		} else {
			clearDirtyRows(ids);
		}

	}

	/**
	 * Clear dirty markers for the cells in the record rows identified by the
	 * given IDs.
	 * 
	 * @param ids
	 *            the IDs of the records.
	 */
	private void clearDirtyRows(List<String> ids) {
		QMatrix matrix = aggMatrix.getMatrix();
		IHasTrackedCells dirtyTracker = matrix.getInterface(IHasTrackedCells.class);
		XRange.Mutable range = matrix.getFullRange();
		XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(matrix.getArity());
		int axis = matrix.getAxisOf(allRowsCategory.getCategory());
		int dataItemAxis = matrix.getAxisOf(dataItemCategory.getCategory());
		int index = idItem.getItem().getItemIndex();
		coord.setDimensionValue(dataItemAxis, index);
		// Each row's Id cell is read. When the ID was pushed, the whole row is cleared across all
		// data items. Only the row axis of the reused range is changed each time.
		for (int i = 0; i < allRowsCategory.getCategory().getItemCount(); i++) {
			coord.setDimensionValue(axis, i);
			if (ids.contains(matrix.getCell(coord).getValue().getStringValue())) {
				range.setRange(axis, i, i);
				dirtyTracker.clearDirtyCells(range);
			}
		}
	}

	/**
	 * Clear dirty markers for the cells associated with the given quantized
	 * categories items.
	 * 
	 * @param ids
	 *            IDs of the quantized category items
	 */
	private void clearDirtyItems(List<String> ids) {
		QMatrix matrix = aggMatrix.getMatrix();
		IHasTrackedCells dirtyTracker = matrix.getInterface(IHasTrackedCells.class);
		XRange.Mutable range = matrix.getFullRange();
		int axis = matrix.getAxisOf(quantCategory.getCategory());
		for (QItem item : quantCategory.getCategory().getItems()) {
			Object object = item.get(Properties.cQuantizedItemValueProperty);
			// The raw quantized value is compared, so an item matches only when that value equals
			// an ID string.
			if (ids.contains(object)) {
				range.setRange(axis, item.getItemIndex(), item.getItemIndex());
				dirtyTracker.clearDirtyCells(range);
			}
		}
	}
}
