/*
 * Enforces two permissions. Syncing data requires the Salesforce sync grant for the matrix and its
 * model. Setting a cell value on a matrix that has a Salesforce push is refused when the cell's
 * data item is the "id" field or a field whose name contains a dot. Any other permission passes
 * without a check.
 */
package com.sytalin.salesforce.push.internal;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.subx.general.core.api.permission.IPermissionManager;
import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.role.XGrant;
import com.subx.general.core.iapi.role.CurrentSession;

public class SalesforcePermissionManager implements IPermissionManager {

	@Override
	public <T, C> void assertPermission(XPermission<T, C> permission, T sender, C context)
			throws PermissionException {

		// For the cell-value path and for unknown permissions, grant stays null, so only the sync
		// path consults the session.
		XGrant<?, ?> grant = null;
		if (permission == SalesforcePushImpl.cCanSyncData) {
			QMatrix matrix = SalesforcePushImpl.cCanSyncData.castSender(sender);
			grant = SalesforceGrants.cSyncData.create(matrix.getModel(), matrix);

		} else if (permission == QMatrix.cCanSetCellValue) {
			QMatrix matrix = QMatrix.cCanSetCellValue.castSender(sender);
			QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(matrix);
			QSalesforcePush push = QSalesforcePush.getSalesforcePush(aggMatrix);
			if (push != null) {
				QDataItemCategory dataItemCategory = aggMatrix.getDataItemCategory();
				if (dataItemCategory != null) {
					XCoordinate coordinate = QMatrix.cCanSetCellValue.castContext(context);
					// Finds the data item for the cell from the axis that holds the data-item
					// category. For example, with that category on axis 1 and coordinate (4, 2),
					// index 2 selects the item.
					int axis = matrix.getAxisOf(dataItemCategory.getCategory());
					int index = coordinate.getDimensionValue(axis);
					QItem item = dataItemCategory.getCategory().getItemAt(index);
					QDataItem dataItem = QDataItem.getDataItem(item, aggMatrix);
					if (dataItem != null) {
						SummarizedField summarizedField = dataItem.getField();
						String name = summarizedField.getField().getName();

						// The comparison ignores case, so "Id" and "ID" are also blocked.
						if ("id".equalsIgnoreCase(name)) {
							throw new PermissionException("Cannot edit the id field");
						}

						// Any dotted name, such as "Owner.Name", is refused as a field of a
						// related table.
						if (name.contains(".")) {
							throw new PermissionException("Cannot edit a field belonging to a related table");
						}
					}
				}
			}
		}


		if (grant != null) {
			// Presumably this throws when the session lacks the grant; the created grant is
			// checked only here.
			CurrentSession.assertGrant(grant);
		}
	}

}
