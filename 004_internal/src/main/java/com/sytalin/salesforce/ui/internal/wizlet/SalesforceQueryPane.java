/*
 * Wraps a SalesforceQueryPanel that reads the source through a supplier, so it always sees the
 * pane's current source. The panel is refreshed on every transition, and its completeness decides
 * whether the wizard can advance.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.sytalin.salesforce.ui.internal.dataimport.SalesforceQueryPanel;

import java.awt.BorderLayout;

public class SalesforceQueryPane extends AbstractSalesforceWizletPane {
	protected SalesforceQueryPanel nestedPanel;

	public SalesforceQueryPane() {
		setLayout(new BorderLayout());
		nestedPanel = new SalesforceQueryPanel(() -> getSource());
		add(nestedPanel);
		update();
	}

	@Override
	public void willTransitionTo(boolean next) {
		// Runs in both directions, before the inherited handling.
		nestedPanel.refresh(next);
		super.willTransitionTo(next);
	}

	@Override
	public boolean canAdvance() {
		// Ignores super.canAdvance; only the panel's completeness counts.
		return nestedPanel.isComplete();
	}

	public QSFQuery getQuery() {
		QSalesforceDataSource dataSource = getSource();
		// Null when no source is set.
		return dataSource != null ? dataSource.getQuery() : null;
	}
}
