/*
 * Narrows the inherited data source to a Salesforce source by a cast, which fails for other source
 * types.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.subx.general.data.ui.api.DataSourceWizletPane;

public class AbstractSalesforceWizletPane extends DataSourceWizletPane {
    public QSalesforceDataSource getSource() {
        return (QSalesforceDataSource) super.getSource();
    }
}
