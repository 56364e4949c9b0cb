/*
 * Context action that marks the selected full-projection cell range as changed. It is enabled only
 * when ChangeMarkerUtils.canMarkChanged accepts the range, and performAction checks again before
 * marking, so a range that no longer qualifies is left untouched.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.salesforce.push.api.ChangeMarkerUtils;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;

public class MarkChangedAction extends AbstractContextAction
{

    public MarkChangedAction()
    {
        super();
    }

    public void performAction(IActionContext context, XActionEvent event)
    {
        QFullProjectionCellRange cellRange = context.getInterface(QFullProjectionCellRange.class);
        if ( ChangeMarkerUtils.canMarkChanged(cellRange) )
        {
            ChangeMarkerUtils.markChanged(cellRange);
        }
    }

    protected boolean isEnabled(IActionContext context)
    {
        QFullProjectionCellRange cellRange = context.getInterface(QFullProjectionCellRange.class);
        return ChangeMarkerUtils.canMarkChanged(cellRange);
    }
}
