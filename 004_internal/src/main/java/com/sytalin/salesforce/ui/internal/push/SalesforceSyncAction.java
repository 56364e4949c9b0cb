/*
 * Context action behind the Salesforce "Sync" command. It finds the push through the aggregation
 * matrix of the context's full projection, then the spreadsheet component of the tab showing that
 * projection, and passes both to a new SalesforceWorker. It is enabled only when the push can sync
 * and a spreadsheet is found, and performAction checks both again before syncing.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;

/**
 * Implementation of a context action which will be invoked when the Salesforce
 * "Sync" command is invoked.
 */
public class SalesforceSyncAction extends AbstractContextAction
{

    public SalesforceSyncAction()
    {
        super();
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void performAction(IActionContext context, XActionEvent event)
    {
        QSalesforcePush push = getPush(context);
        // The enablement conditions are tested again because the context may have changed since
        // isEnabled last ran.
        if ( push != null && push.canSyncData() )
        {
            QSpreadsheetComponent spreadsheet = getSpreadsheetComponent(context);
            if ( spreadsheet != null )
            {
                new SalesforceWorker(push).syncSalesforceData(spreadsheet);
            }
        }
    }

    @Override
    @SuppressWarnings("synthetic-access")
    protected boolean isEnabled(IActionContext context)
    {
        QSalesforcePush push = getPush(context);
        // Calls getPush and getSpreadsheetComponent, the same lookups performAction makes.
        return push != null && push.canSyncData() && getSpreadsheetComponent(context) != null;
    }
    
    /**
     * Returns null unless the context has both a model frame and a full projection, the document
     * maps that projection to a modeling matrix view, and a tab for that view is open.
     */
    private QSpreadsheetComponent getSpreadsheetComponent(IActionContext context)
    {
        QFullProjection fullProjection = context.getInterface(QFullProjection.class);
        QModelDocumentFrame  docFrame = QActionUtils.cInstance.getModelFrame(context);
        QSpreadsheetComponent result = null;
    
        if ( docFrame != null && fullProjection != null )
        {
            // The document maps the projection back to its view; views of other types give no
            // spreadsheet.
            QProjectedView view = docFrame.getModelDocument().getViewForProjection(fullProjection);
            
            if ( view instanceof QModelingMatrixView )
            {
                // The false argument is passed to findUIForView; when no tab is returned, the
                // result stays null.
                QTabView  tabView = docFrame.findUIForView(view, false);
                if ( tabView != null )
                {
                    // The cast fails at run time if the tab's view is not a MatrixViewUI.
                    result = ((MatrixViewUI)tabView.getView()).getSpreadsheetComponent();
                }
            }
        }
    
        return result;
    }

    private QSalesforcePush getPush(IActionContext context)
    {
        QSalesforcePush push = null;
        QFullProjection projection = context.getInterface(QFullProjection.class);
        if ( projection != null )
        {
            // Unlike ButtonManagerClient, a null aggregation matrix is checked here before asking
            // for the push.
            QAggregationMatrix aggMatrix = QAggregationMatrix.getAggregationMatrix(projection.getMatrix());
            if ( aggMatrix != null )
            {
                push = QSalesforcePush.getSalesforcePush(aggMatrix);
            }
        }
        return push;
    }

    @Override
    public boolean runInTransaction()
    {
        // Reports that this action is not to be run inside a transaction.
        return false;
    }

    @Override
    public boolean runSynchronously()
    {
        // Reports that this action is to run synchronously.
        return true;
    }
}
