/*
 * Lets scripts check and start a Salesforce sync for a matrix. Both public methods find the push
 * handler through the matrix's aggregation matrix and act only when a handler exists and reports
 * it can sync.
 */
package com.sytalin.salesforce.scripting.core;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.subx.general.core.iapi.privilege.Priv;
import com.subx.scripting.core.api.IScriptingCategory;
import com.subx.scripting.core.api.ScriptVisible;

public class Matrix_SP implements IScriptingCategory {

    /**
     * Private, so the class is only used through its static methods.
     */
    private Matrix_SP() {
    }

    @ScriptVisible(doc = "Returns true if this matrix can synchronize data to Salesforce.")
    public static boolean canSynchronizeSalesforceData(Matrix matrix) {
        QSalesforcePush sfpush = getSalesforcePush(matrix);
        return sfpush != null && sfpush.canSyncData();
    }


    @ScriptVisible(doc = "Synchronize the qualified changes in this matrix with Salesforce.")
    public static void synchronizeSalesforceData(Matrix matrix) {
        QSalesforcePush sfpush = getSalesforcePush(matrix);
        if (sfpush != null && sfpush.canSyncData()) {
            // The sync runs through Priv.doPrivileged rather than being called directly.
            Priv.doPrivileged(sfpush::performSync);
        }
    }


    private static QSalesforcePush getSalesforcePush(Matrix matrix) {
        // The cast requires a MatrixImpl; any other Matrix implementation throws
        // ClassCastException. Callers treat a null result as "no push configured."
        QAggregationMatrix aggmat = QAggregationMatrix.getAggregationMatrix(((MatrixImpl)matrix)._getMatrix());
        return QSalesforcePush.getSalesforcePush(aggmat);
    }
}
