/*
 * Listens to query changes and turns every field add, remove, clear or move, and every filter
 * change, into a refresh of the owning query panel. fireUpdate uses an updating flag so that a
 * refresh which triggers more events does not recurse. getQuery, getSource and canGetPreviewData
 * report nothing until setBaseObject supplies a base object.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFBaseObject;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.ui.internal.dataimport.SalesforceQueryPanel;

public class QueryBuilderController extends QSFQuery.ListenerAdapter {

    private SalesforceQueryPanel parent;
    private QSFBaseObject baseObject;
    private boolean updating = false;

    public QueryBuilderController(SalesforceQueryPanel parent) {
        this.parent = parent;
    }

    public void fireUpdate() {
        // Calls made while parent.update() is running are dropped rather than queued, and the
        // finally block resets the flag even if update throws.
        if (!updating) {
            try {
                updating = true;
                parent.update();
            }
            finally {
                updating = false;
            }
        }
    }

    @Override
    public void fieldAdded(QSFQuery source, QSFField field, int index) {
        fireUpdate();
    }

    @Override
    public void fieldRemoved(QSFQuery source, QSFField field, int index) {
        fireUpdate();
    }

    @Override
    public void fieldsCleared(QSFQuery source) {
        fireUpdate();
    }

    @Override
    public void queryFilterChanged(QSFQuery source) {
        fireUpdate();
    }

    @Override
    public void fieldMoved(QSFQuery source, QSFField field, int oldIndex, int newIndex) {
        fireUpdate();
    }

    public boolean canGetPreviewData() {
        // Preview is possible only with a base object set and a panel that reports itself
        // complete.
        return baseObject != null && parent.isComplete();
    }

    public QSFQuery getQuery() {
        // Returns null until setBaseObject gets a non-null value; setting null again restores that
        // state.
        return baseObject != null ? parent.getQuery() : null;
    }
    
    public QSalesforceDataSource getSource() {
        return baseObject != null ? parent.getSource() : null;
    }

    public void setBaseObject(QSFBaseObject value) {
        this.baseObject = value;
    }

}
