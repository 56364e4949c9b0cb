/*
 * Context action that marks the selected cell range as clean through ChangeMarkerUtils, enabled
 * under the same canMarkClean test it rechecks before acting.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.salesforce.push.api.ChangeMarkerUtils;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.swing.SOptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MarkCleanAction extends AbstractContextAction
{

    public MarkCleanAction()
    {
        super();
    }

    public void performAction(IActionContext context, XActionEvent event)
    {
        QFullProjectionCellRange cellRange = context.getInterface(QFullProjectionCellRange.class);
        if ( ChangeMarkerUtils.canMarkClean(cellRange) )
        {
            // markClean reports whether every cell was cleaned; a partial result leads to a
            // warning shown over the context's component rather than an exception.
            boolean allCleaned = ChangeMarkerUtils.markClean(cellRange);
            if (!allCleaned)
            {
                Component component = QActionUtils.cInstance.getComponent(context);
                showFailedCleanDialog(component);
            }
        }
    }
    
    /**
     * Warning dialog only, with no retry; the cells that were cleaned stay clean.
     */
    private void showFailedCleanDialog(Component component)
    {
        SOptionPane.showMessageDialog(component, Messages.getString("MarkCleanAction.WarningMsg"), Messages.getString("MarkCleanAction.WarningTitle"), JOptionPane.WARNING_MESSAGE);
    }

    protected boolean isEnabled(IActionContext context)
    {
        QFullProjectionCellRange cellRange = context.getInterface(QFullProjectionCellRange.class);
        return ChangeMarkerUtils.canMarkClean(cellRange);
    }
}
