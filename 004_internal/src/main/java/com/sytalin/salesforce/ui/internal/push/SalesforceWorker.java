/*
 * Pushes pending spreadsheet edits through a QSalesforcePush. syncSalesforceData checks that a
 * push exists and can sync, asks the user to confirm when record ids are pending, and then hands a
 * task to AsyncUtilities.runInOperation. The task's execute runs the sync, records any failure
 * message and per-record errors, removes the dirty-cell filters and builds a success message. Its
 * done method then clears undo history and shows the result in a dialog. result and errorMessages
 * are written in execute and read in done, so done depends on running after execute.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.dirtycells.core.iapi.DirtyCellFilter;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.push.api.UpdateException;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class SalesforceWorker {
    private QSalesforcePush push;
    public SalesforceWorker(QSalesforcePush push) {
        this.push = push;
    }
    public void syncSalesforceData(QSpreadsheetComponent spreadsheet) {
        JComponent comp = spreadsheet.getComponent();
        // A null push, or one that reports it cannot sync, makes this method do nothing at all.
        if (push != null && push.canSyncData()) {
            List<String> ids = push.getPushIds();
            // With no pending ids the prompt is skipped and the sync still runs; with ids the user
            // must confirm first. For example, three ids give a prompt with "3 " followed by the
            // plural records word and the table name.
            if (ids.isEmpty() || showPrompt(push.getTableName(), ids, comp)) {
                VoidAsyncTask task = new VoidAsyncTask() {
                    // Holds either the failure message or the success text; null means no dialog
                    // is shown in done.
                    private String result;
                    private List<String> errorMessages;
                    @Override
                    public void done() {
                        QModelDocument doc = spreadsheet.getProjection().getOwner().getModelDocument();
                        // Undo history is cleared unless a per-record error list was captured, so
                        // a failure whose cause is not an UpdateException still clears it.
                        if (errorMessages == null && doc != null) {
                            doc.getUndoManager().clear();
                        }
                        if (result != null) {
                            // With two or more error messages, the failure text gets an extra note
                            // and every message is joined with <br> into a details dialog;
                            // otherwise a plain information dialog is used.
                            if (errorMessages != null && errorMessages.size() > 1) {
                                result += " " + Messages.getString("SalesforceWorker.AdditionalErrors"); //$NON-NLS-1$
                                String details = errorMessages.stream().collect(Collectors.joining("<br>")); //$NON-NLS-1$
                                SubxOptionPane.showNotifyWithDetailsDialog(comp, result, Messages.getString("SalesforceWorker.PushTitle"), details, false); //$NON-NLS-1$
                            }
                            else {
                                SOptionPane.showMessageDialog(comp, result, Messages.getString("SalesforceWorker.PushTitle"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                            }
                        }
                    }
                    @Override
                    public void execute() throws Exception {
                        try {
                            push.performSync();
                        }
                        catch (AggregatorRuntimeException exc) {
                            result = exc.getMessage();
                            UpdateException ue = ExceptionUtilities.getCauseOfType(exc, UpdateException.class);
                            if (ue != null) {
                                errorMessages = ue.getErrorMessages();
                            }
                        }
                        // Dirty-cell filters are removed whether the push succeeded or failed.
                        clearFilter(spreadsheet.getProjection());
                        // A success message is built only when no failure occurred and ids were
                        // pending, so a push with no ids and no error shows nothing.
                        if (result == null && !ids.isEmpty()) {
                            result  = MessageFormat.format(Messages.getString("SalesforceWorker.Success"), getRecordsPhrase(ids.size())); //$NON-NLS-1$
                        }
                    }
                };
                AsyncUtilities.runInOperation(comp, Messages.getString("SalesforceWorker.ProgressMsg"), spreadsheet, task); //$NON-NLS-1$
            }
        }
    }
    private boolean showPrompt(String table, List<String> ids, Component parent) {
        int numberOfObjects = ids.size();
        String message = MessageFormat.format(Messages.getString("SalesforceWorker.PromptMsg"), getRecordsPhrase(numberOfObjects), table); //$NON-NLS-1$
        return ConfirmationPane.showConfirmationDialog(parent, message, Messages.getString("SalesforceWorker.PromptTitle"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
    }
    private String getRecordsPhrase(int numberOfRecords) {
        // Only counts above one take the plural word, so 1 gives "1 " plus the singular and 0 also
        // gets the singular; 2 gives "2 " plus the plural.
        return numberOfRecords + " " + (numberOfRecords > 1 ? Messages.getString("SalesforceWorker.Records") : Messages.getString("SalesforceWorker.Record")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    /**
     * Calls removeDirtyFilter once with each flag value, so both filter variants are removed.
     */
    public void clearFilter(QFullProjection projection) {
        DirtyCellFilter.removeDirtyFilter(projection, true);
        DirtyCellFilter.removeDirtyFilter(projection, false);
    }
}
