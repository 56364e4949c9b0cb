/*
 * Swing panel that lets a user choose a Salesforce base object for a data source, load that
 * object's metadata and then configure a query on it. Connecting runs in the background and fills
 * the lookup with sorted object names, then selects one. Fetching the selected object's metadata
 * refreshes the query panel. The lookup reads and writes the base object name on the shared data
 * source, and the query panel reaches the same source through getDataSource. setDataSource must be
 * called before either action runs, since both dereference the data source.
 */
package com.sytalin.salesforce.ui.internal.dataimport;

import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sforce.ws.ConnectionException;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.swing.lookup.StringLookupWidgetModel;
import com.subx.general.ui.api.swing.lookup.SubxLookupWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;
import com.subx.general.ui.iapi.widgets.ExplanationWidget;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class SalesforceObjectImportPanel
    extends UpdatablePanel {
    /**
     * Set only by setDataSource, which substitutes a factory-created instance for null.
     */
    protected QSalesforceDataSource dataSource;
    private SubxLookupWidget<String> tableLookupComponent;
    private SalesforceQueryPanel queryPanel;
    /**
     * Name of the base object whose metadata was last loaded; setBaseTable compares against it to
     * decide whether the query tree is stale.
     */
    private String baseName;

    public SalesforceObjectImportPanel() {
        setLayout(new MigLayout("insets 0", "[push,grow][100]"));

        add(new JLabel(Messages.getString("SalesforceDataImportPanel.BaseObjectLabel")), "split 2");

        StringLookupWidgetModel baseTableLookupModel = new StringLookupWidgetModel();
        baseTableLookupModel.setReturnAllResults(true);
        tableLookupComponent = new SubxLookupWidget<>(new ValueAction<>(this::getBaseTable, this::setBaseTable),
            baseTableLookupModel);
        tableLookupComponent.setShowScrollBarInPopup(true);
        add(tableLookupComponent, "pushx, growx");

        JButton getTableButton = new JButton(new SimpleAction(Messages.getString("SalesforceDataImportPanel.GetButton"),
            this::fetchFields, this::canFetchFields));
        getTableButton.setToolTipText(Messages.getString("SalesforceDataImportPanel.GetButtonTip"));
        add(getTableButton, "growx, wrap");

        add(new JLabel(Messages.getString("SalesforceDataImportPanel.ConfigureQueryLabel")), "gapy 10, split");
        ExplanationWidget comp = new ExplanationWidget(this::getQueryExplanation);
        comp.setAlignmentX(Component.RIGHT_ALIGNMENT);
        add(comp, "gapy 10, gapx 8, wrap");

        queryPanel = new SalesforceQueryPanel(this::getDataSource);
        add(queryPanel, "spanx, growx, pushx, growy, pushy");
    }

    public void setDataSource(QSalesforceDataSource source) {
        // Falling back to a new instance keeps every later getDataSource caller free of null
        // checks.
        dataSource = source != null ? source : QSalesforceDataSource.cFactory.create();
        baseName = dataSource.getBaseObjectName();
    }

    public QSalesforceDataSource getDataSource() {
        return dataSource;
    }

    protected void connectAndGetObjects(AuthInfo info, String url) throws ConnectionException {
        // Work runs off the event thread with a cancelable progress display; the sorted list goes
        // to setBaseObjects on success, and failures go to handle.
        AsyncUtilities.run(this, Messages.getString("SalesforceDataImportPanel.ConnectingProgress"),
            IAsyncTask.create(() -> {
                dataSource.establishConnection(url, info);
                List<String> baseObjects = getDataSource().getBaseNames();
                if (dataSource.getBaseObjectName() != null) {
                    // The returned object is discarded, and the call is made only when a name is
                    // already selected.
                    dataSource.getBaseObject(); // fetch it
                }

                // Sorting means the lookup lists names alphabetically, so ["Contact","Account"] is
                // shown as ["Account","Contact"].
                return baseObjects.stream().sorted().collect(Collectors.toList());
            }, this::setBaseObjects).handle(this::handle).cancelable());
    }

    protected void setBaseObjects(List<String> baseObjectNames) {
        // An empty or null list installs an empty model and leaves the selection to the check
        // further down.
        if ((baseObjectNames == null) || baseObjectNames.isEmpty()) {
            tableLookupComponent.setModel(new StringLookupWidgetModel());
        } else {
            StringLookupWidgetModel model = new StringLookupWidgetModel(baseObjectNames);
            model.setReturnAllResults(true);
            tableLookupComponent.setModel(model);
            // With no current selection, the first sorted name is chosen; otherwise the existing
            // selection's query view is refreshed.
            if (getBaseTable() == null) {
                setBaseTable(baseObjectNames.get(0));
            } else {
                queryPanel.refresh(true);
            }
        }

        if (getBaseTable() != null) {
            // A selection absent from the new list is dropped, so a chosen "Lead" is cleared when
            // the list is ["Account"].
            if ((baseObjectNames == null) || !baseObjectNames.contains(getDataSource().getBaseObjectName())) {
                setBaseTable(null);
            }
        }
        // Keeps the widget's shown value in step with the data source, including a cleared
        // selection.
        tableLookupComponent.getModel().setValue(getBaseTable());

        update();
    }

    private String getQueryExplanation() {
        return Messages.getString("SalesforceDataImportPanel.HelpLine1");
    }

    protected String getBaseTable() {
        return getDataSource().getBaseObjectName();
    }

    protected void setBaseTable(String table) {
        // The name is written before the comparison. Reselecting the object named in baseName
        // keeps the query tree, while any other name, including null, clears it.
        getDataSource().setBaseObjectName(table);

        if (!Objects.equals(baseName, getDataSource().getBaseObjectName())) {
            queryPanel.clearTree();
        }
    }

    protected boolean canFetchFields() {
        // Also serves as the enablement check for the Get button.
        return (getBaseTable() != null);
    }

    protected void fetchFields() {
        // Repeats the enablement check because this method can be called without going through the
        // button.
        if (!canFetchFields()) {
            return;
        }

        AsyncUtilities.run(this, Messages.getString("SalesforceDataImportPanel_FetchMetaMsg"),
            VoidAsyncTask.create(() -> {
                TaskProgress.update(Messages.getString("SalesforceDataImportPanel.FetchMetaTaskMsg"));
                getDataSource().getBaseObject();
            }, () -> {
                // baseName is updated only after a successful load, so later comparisons refer to
                // metadata that was actually fetched.
                baseName = getDataSource().getBaseObjectName();
                queryPanel.refresh(true);
                update();
            }).handle(this::handle).cancelable());
    }

    protected void handle(Exception e) {
        // Unwrapping to the root cause lets a cancellation buried inside wrapper exceptions pass
        // silently instead of showing an error dialog.
        Throwable t = ExceptionUtilities.getRootCause(e);
        if (!(t instanceof OperationCanceledException)) {
            SubxOptionPane.showWrappedMessageDialog(getParent(),
                MessageFormat.format(Messages.getString("SalesforceDataImportPanel_FetchErrorMsg"), t.getMessage()),
                Messages.getString("SalesforceDataImportPanel_FetchErrorTitle"),
                JOptionPane.ERROR_MESSAGE);
        }
    }

}
