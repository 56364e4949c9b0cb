/*
 * Adds a Salesforce sync button and a "show changed cells" toggle to a spreadsheet component's
 * action bar, but only when the matrix behind its projection has a configured Salesforce push.
 * installButtons stores the spreadsheet and registers two listeners, one on the spreadsheet's
 * action context and one on its projection. Both listeners call updateActions, which refreshes the
 * enabled and selected state of both actions and shows or hides the buttons depending on whether a
 * push exists. Each action method reads the projection again from the stored spreadsheet at the
 * moment it runs. uninstallButtons removes the listeners and buttons and clears the button fields,
 * so a later install builds fresh buttons.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.dataimport.ui.internal.matrix.DataImportMatrixUIButtonManager;
import com.sytalin.dirtycells.core.iapi.DirtyCellFilter;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.ui.internal.Images;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.swing.XSwingUtilities;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.Button;

import java.awt.Color;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Implements the data-import button manager's client interface, which calls installButtons and
 * uninstallButtons for a spreadsheet component.
 */
public class ButtonManagerClient implements DataImportMatrixUIButtonManager.Client
{
    private static Icon showChangeOnIcon = Images.instance().getIcon("Salesforce_ShowChanged ON 24x24.png");
    private static Icon showChangeOffIcon = Images.instance().getIcon("Salesforce_ShowChanged OFF 24x24.png");
    private static Icon pushIcon = Images.instance().getIcon("SalesforceSync_V4_24.png");
    /**
     * Both button fields stay null until installButtons creates them and are reset to null by
     * uninstallButtons; updateActions does nothing while either is null.
     */
    private AbstractButton showChangedCellsButton;
    private AbstractButton syncButton;
    /**
     * Assigned only in installButtons; every action and enabler below reads the current projection
     * through it.
     */
    private QInternalSpreadsheetComponent spreadsheet;
    
    /**
     * Fires on any change to the spreadsheet's action context, so the enabled state of both
     * buttons follows selection and context changes.
     */
    private IActionContext.Listener actionListener = new IActionContext.Listener()
	{
        public void contextChanged(IActionContext context, IActionContext.ContextChangeType type)
        {
            updateActions();
        }			
	};
	
	/**
	 * Registered on the projection so the toggle's selected state follows the filter set,
	 * including changes made outside this button.
	 */
	private QProjection.Listener filterListener = new QProjection.Listener() 
    {

        @Override
        public void filterSetChanged(QProjection sender)
        {
            updateActions();
        }
    };
	
	/**
	 * @return ViewDirtyDetailsButton
	 */
	private AbstractButton createViewDirtyButton()
	{
		// The getter isFiltered supplies the selected state, the setter toggleFiltered applies a
		// click, and canFilter decides whether the button is enabled.
		ValueAction<Boolean> valueAction = new ValueAction<Boolean> (
		        this::isFiltered, this::toggleFiltered)
		        .setEnabler(this::canFilter);
		
        Button<Boolean> button = new Button<Boolean>(valueAction);
        button.setIcon(showChangeOnIcon);
        button.setSelectedIcon(showChangeOffIcon);
        button.setToolTipText(Messages.getString("ButtonManagerClient.ShowChangedCellsTip"));
        Color background = UIManager.getColor("Panel.background");
		UIUtilities.styleIconButton(button, showChangeOnIcon, background );
		// Sets the initial pressed state from the filter that is already on the projection, before
		// any listener has fired.
		button.setSelected(isFiltered());		
		return button;
	}
	

    protected boolean isFiltered()
    {
        QFullProjection projection = spreadsheet.getProjection();
        // Without a projection there is no filter; canFilter and toggleFiltered allow for none too.
        if ( projection == null )
        {
            return false;
        }
        // The onRows flag is computed by the same rule here and in toggleFiltered, so the lookup,
        // the add and the remove all pass DirtyCellFilter the same flag.
        boolean     onRows = rowContainsQuantizedCategory(projection);
        return DirtyCellFilter.getDirtyFilter(projection, onRows).isPresent();
    }


    private boolean rowContainsQuantizedCategory(QFullProjection projection)
    {
        // True as soon as one row-axis category adapts to QQuantizedCategory; an empty row axis
        // gives false.
        return projection.getRowAxis().getCategories().stream().anyMatch((c) -> c.getInterface(QQuantizedCategory.class) != null);
    }
	
	protected boolean canFilter()
	{
        QFullProjection projection = spreadsheet.getProjection();
		return projection != null && projection.canFilter();
	}


    /**
     * The new state is worked out from the filter currently present, so the filtered argument is
     * not consulted; each call flips the state.
     */
    protected void toggleFiltered(boolean filtered)
    {
        QFullProjection projection = spreadsheet.getProjection();
        
        if ( projection != null )
        {
            boolean onRows = rowContainsQuantizedCategory(projection);
            // Example: with no dirty filter present, getDirtyFilter is empty, so addFilter is true
            // and the operation adds one; a second click finds it and removes it.
            boolean addFilter = ! DirtyCellFilter.getDirtyFilter(projection, onRows).isPresent();
            // The undo name is chosen from the direction of the change before the operation runs.
            String message = addFilter ? Messages.getString("ButtonManagerClient.FilterUndoName")
                    : Messages.getString("ButtonManagerClient.RemoveFilterUndoName");
            // The change is applied through spreadsheet.perform under that name rather than
            // directly on the projection; the lambda captures the addFilter and onRows values
            // computed above.
            spreadsheet.perform(message, (VoidOperation) () -> {
                if ( addFilter )
                {
                    DirtyCellFilter.addDirtyFilter(projection, onRows);
                }
                else
                {
                    DirtyCellFilter.removeDirtyFilter(projection, onRows);
                }
            });
        }
    }
	
	/**
	 * Create and return the sync button with the action to sync the data
	 * with Salesforce.
	 * 
	 * @return sync data button
	 */
	private AbstractButton createSyncButton()
	{
		// canSyncData is the enabler, so the button greys out whenever no push can sync;
		// updateActions re-evaluates it.
		JButton button = new JButton(new SimpleAction(this::syncData, this::canSyncData));
		Color background = UIManager.getColor("Panel.background");
		UIUtilities.styleIconButton(button, pushIcon, background);
		button.setToolTipText(Messages.getString("ButtonManagerClient.PushButtonTip"));
		return button;
	}
	
    protected boolean canSyncData()
    {
        QFullProjection projection = spreadsheet.getProjection();
        if ( projection != null )
        {
            // The push is looked up through the aggregation matrix of the projection's matrix; a
            // missing push or one that cannot sync both disable the action.
            QSalesforcePush push = QSalesforcePush.getSalesforcePush(QAggregationMatrix.getAggregationMatrix(projection.getMatrix()));
            return push != null && push.canSyncData();
        }

        return false;
    }

    /**
     * Returns null when there is no projection or when the matrix has no push; updateActions uses
     * this null to hide the buttons.
     */
    protected QSalesforcePush getSalesforcePush()
    {
        QFullProjection projection = spreadsheet.getProjection();
        if ( projection != null )
        {
            return QSalesforcePush.getSalesforcePush(QAggregationMatrix.getAggregationMatrix(projection.getMatrix()));
        }

        return null;
    }

	/**
	 * Does nothing without a push; otherwise a new SalesforceWorker is created on each click and
	 * runs the sync against the stored spreadsheet.
	 */
	protected void syncData()
	{
        QSalesforcePush push = getSalesforcePush();
        if ( push != null )
        {
            SalesforceWorker salesforceSync = new SalesforceWorker(push);
            salesforceSync.syncSalesforceData(spreadsheet);
        }
	}
	
    /**
     * Stricter than the visibility test in updateActions: here the push must exist and its matrix
     * must also be configured.
     */
    private boolean hasSalesforcePushCapability(QFullProjection qFullProjection)
    {
        QMatrix m = qFullProjection.getMatrix();
        QSalesforcePush push = QSalesforcePush.getSalesforcePush(QAggregationMatrix.getAggregationMatrix(m));
        return push != null && push.isMatrixConfigured();
    }

    /**
     * Listeners are registered before the buttons exist, which is why updateActions guards against
     * null buttons. Buttons are created only while their field is null, so a repeated install
     * keeps the existing buttons.
     */
    public void installButtons(QInternalSpreadsheetComponent comp, boolean inConfigure)
    {
        if ( hasSalesforcePushCapability(comp.getProjection()) )
        {
            spreadsheet = comp;
            spreadsheet.addListener(actionListener);
            
            spreadsheet.getProjection().addListener(filterListener);
            
            if (syncButton == null)
            {
                syncButton = createSyncButton();
                comp.addActionButton(syncButton, false);
            }
    
            if ( showChangedCellsButton == null )
            {
                showChangedCellsButton = createViewDirtyButton();
                comp.addActionButton(showChangedCellsButton, false);
            }
            
            // after creating make sure to get the right icon, etc.
            XSwingUtilities.invokeLater(spreadsheet.getComponent(), this::updateActions);
        }
        else if ( syncButton != null )
        {
            // The component lost its push capability after the buttons were installed, so the
            // listeners and buttons are taken off again.
            uninstallButtons(comp, inConfigure);
        }
    }
    
    protected void updateActions()
    {
        // Returns while the buttons are not yet created or have already been uninstalled; listener
        // events can arrive in both windows.
        if ( showChangedCellsButton == null || syncButton == null )
        {
            return;
        }

        // These casts match the action types set up in createViewDirtyButton and createSyncButton.
        ValueAction<Boolean> showChanged = (ValueAction<Boolean>)showChangedCellsButton.getAction();
        showChanged.update();

        SimpleAction sync = (SimpleAction)syncButton.getAction();
        sync.update();

        // Visibility depends only on a push being present, not on isMatrixConfigured.
        boolean     pushConfigured = (getSalesforcePush() != null);
        
        // Visibility is changed and the layout redone only when one of the buttons is out of step,
        // which avoids revalidating on every event.
        if ( (pushConfigured != showChangedCellsButton.isVisible()) || (pushConfigured != syncButton.isVisible()) )
        {
            showChangedCellsButton.setVisible(pushConfigured);
            syncButton.setVisible(pushConfigured);
            
            Container  parent = showChangedCellsButton.getParent();
            // The parent is revalidated so the action bar lays out again around the shown or
            // hidden buttons.
            parent.revalidate();
        }
    }


    /**
     * Works on the component passed in, not the stored field, and tolerates a projection that is
     * already gone; nulling the fields lets updateActions stop and lets the next install recreate
     * the buttons.
     */
    public void uninstallButtons(QInternalSpreadsheetComponent comp, boolean inConfigure)
    {
        comp.removeListener(actionListener);
        if ( comp.getProjection() != null )
        {
            comp.getProjection().removeListener(filterListener);
        }

        if ( showChangedCellsButton != null )
        {
            comp.removeActionButton(showChangedCellsButton);
        }
        showChangedCellsButton = null;
        if ( syncButton != null)
        {
            comp.removeActionButton(syncButton);
        }
        syncButton = null;
    }

}
