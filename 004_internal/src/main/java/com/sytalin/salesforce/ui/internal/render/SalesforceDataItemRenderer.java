/*
 * Adds explanatory tooltip text for data-item cells of an aggregation matrix that has a push
 * attached. When the summarized field is named "id" in any letter case, a fixed message is
 * appended. A dotted field name instead gets a reference message filled from its two name parts.
 * Each message is wrapped in a small-font HTML div and appended to the caller's builder, and all
 * other cells get nothing. The renderer holds no state, which lets copy return the same instance.
 */
package com.sytalin.salesforce.ui.internal.render;

import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.salesforce.push.api.QSalesforcePush;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;

public class SalesforceDataItemRenderer implements ICellRenderer<QNodeContext>{
    @Override
    public void getTooltipText(Point p, StringBuilder text, QNodeContext cellContext, Rectangle cellBounds) {
        QMatrix matrix = cellContext.getMatrix();
        QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(matrix);
        QSalesforcePush push = QSalesforcePush.getSalesforcePush(aggMatrix);
        QNode targetNode = cellContext.getTargetNode();
        // Cells with no push, or whose target is not an item, get no extra text.
        if (push != null && targetNode instanceof QItem) {
            QDataItemCategory dataItemCategory = aggMatrix.getDataItemCategory();
            // Categories are compared by identity, so only items of the matrix's own data-item
            // category qualify.
            if (dataItemCategory != null && targetNode.getCategory() == dataItemCategory.getCategory()) {
                QItem item = (QItem)targetNode;
                QDataItem dataItem = QDataItem.getDataItem(item, aggMatrix);
                SummarizedField summarizedField = dataItem.getField();
                if (summarizedField != null) {
                    String name = summarizedField.getField().getName();
                    if ("id".equalsIgnoreCase(name)) { //$NON-NLS-1$
                        text.append("<div><font face=\"San Serif\" size=\"-1\">"); //$NON-NLS-1$
                        text.append(Messages.getString("SalesforceDataItemRenderer.IDFieldIneditableMsg")); //$NON-NLS-1$
                        text.append("</font></div>"); //$NON-NLS-1$
                    }
                    else if (name.contains(".")) { //$NON-NLS-1$
                        // For example, "Account.Name" splits into {"Account", "Name"}, and the
                        // message receives "Name" as its first argument and "Account" as its
                        // second; any further parts are ignored.
                        String[] flds = name.split("\\."); //$NON-NLS-1$
                        text.append("<div><font face=\"San Serif\" size=\"-1\">"); //$NON-NLS-1$
                        text.append(MessageFormat.format(Messages.getString("SalesforceDataItemRenderer.ReferenceIneditableMsg"), flds[1], flds[0])); //$NON-NLS-1$
                        text.append("</font></div>"); //$NON-NLS-1$
                    }
                }
            }
        }
    }
    @Override
    public ICellPainter<QNodeContext> copy() {
        // Returning the same instance works because the renderer has no fields.
        return this;
    }
}
