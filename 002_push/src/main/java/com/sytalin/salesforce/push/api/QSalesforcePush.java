package com.sytalin.salesforce.push.api;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.salesforce.push.internal.SalesforcePushImpl;

import java.util.List;
import java.util.Map;

/**
 * Status, IDs and the per-row push selection are all kept for a single aggregation matrix.
 */
public interface QSalesforcePush {

	/**
	 * Callers treat a null result as meaning the matrix has no push.
	 */
	public static QSalesforcePush getSalesforcePush(QAggregationMatrix aggMatrix) {
		return SalesforcePushImpl.getSalesforcePushImp(aggMatrix);
	}

	/**
	 * Returns whether or not the matrix has been configured for data push.
	 *
	 * @return Whether or not the matrix is configured for push
	 */
	boolean isMatrixConfigured();

	/**
	 * Returns whether or not the current data is in a state that can be pushed.
	 *
	 * @return Whether or not push will succeed, if attempted
	 */
	boolean canSyncData();

	String getBaseUrl();

	String getTableName();

	/**
	 * Returns the list of all keys.
	 *
	 * @return All keys
	 */
	List<String> getAllIds();

	/**
	 * Returns the list of IDs for rows that have at least one cell that has been flagged as modified.
	 *
	 * @return List of IDs
	 */
	List<String> getChangeIds();

	/**
	 * Returns the list of IDs for rows that will be prepared for push during the next update.
	 *
	 * @return List of IDs
	 * @see #willPush(String)
	 */
	List<String> getPushIds();

	/**
	 * Returns whether or not the row with the given key will have its values collected for push during the next update.
	 *
	 * @param id
	 *            The row's key
	 * @return Whether the desired row will be updated on the next update
	 */
	boolean willPush(String id);

	/**
	 * Sets whether the row with the given key is to be updated during the next update.
	 *
	 * @param id
	 *            The row's key
	 * @param willPush
	 *            Whether the row is to be updated
	 */
	void setWillPush(String id, boolean willPush);

	/**
	 * Returns the collected values for the row with the given key.
	 *
	 * @param id
	 *            The row's key
	 * @return The values of the row
	 */
	Map<String, Object> getChanges(String id);

	/**
	 * Uploads the changed cells, overwriting the rows in the table.
	 */
	void performUpdate();

	/**
	 * Push the changed cells, then retrieve the remote data.
	 */
	void performSync();

}
