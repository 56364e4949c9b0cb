/*
 * Lets the user pick a Salesforce base object from a filterable, sorted list of the data source's
 * object names and stores the pick on that source. Choosing an item in the list writes the name
 * through the widget action, and a left double-click advances when the wizard allows it. Going
 * forward into the pane reloads the names. Going forward out of it runs a fetch of the chosen
 * object, then either completes the move or vetoes it with an error dialog. While options are
 * replaced, the m_settingOptions guard stops the widget from writing back to the source.
 */
package com.sytalin.salesforce.ui.internal.wizlet;

import com.sytalin.salesforce.core.api.QSalesforceDataSource;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.actions.AbstractWidgetAction;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;
import com.subx.general.ui.iapi.swing.SearchBox;
import com.subx.general.ui.iapi.widgets.SingleListWidget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SalesforceObjectChooserPane extends AbstractSalesforceWizletPane {

	/**
	 * Bridges list and source: performAction stores the selected name as base object, and
	 * updateAction reselects whatever the source currently holds.
	 */
	AbstractWidgetAction<String> m_action;
	/**
	 * True only inside the try blocks that replace the options, so selection changes caused by
	 * repopulating the list never overwrite the base object.
	 */
	private transient boolean m_settingOptions = false;

	/**
	 * Full sorted name list; filtered views are built from it and never stored back.
	 */
	private List<String> m_options = new ArrayList<>();
	/**
	 * Last filter applied; null after a forward entry.
	 */
	private String m_filterString = null;
	SearchBox m_filter;

	public SalesforceObjectChooserPane() {
		setLayout(new MigLayout("", "fill", "[fill][fill]"));
		add(new JLabel(Messages.getString("SalesforceObjectChooserPane_Instructions")), "wrap");
		m_action = new AbstractWidgetAction<>() {
			@Override
			protected void performAction(IWidget<String> source) {
				if (!m_settingOptions) {
					SalesforceObjectChooserPane.this.setBaseObject(source.getValue());
				}
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				// Keeps the list's selection in step with the source's base object.
				setCurrentValue(getBaseObject());
			}
		};

		SingleListWidget<String> objectList = new SingleListWidget<>(m_action, false);
		objectList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final java.awt.event.MouseEvent e) {
				// Single clicks and other buttons are left to the widget's normal selection
				// handling.
				if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() < 2)
					return;
				if (objectList.getSelectedIndex() < 0)
					return;
				// canAdvance also requires a base object, so a double-click on an empty list does
				// nothing.
				if (getWizardContext().canAdvance()) {
					getWizardContext().advance();
				}
			}
		});
		m_filter = new SearchBox(e -> updateFilter(e), Messages.getString("SalesforceObjectChooserPane.SearchLabel"));
		add(m_filter, "gaptop 10,growx, pushx, wrap");
		add(new JScrollPane(objectList), "growx, pushy, growy");
		setNextPane(new SalesforceQueryPane());
	}

	protected void updateFilter(String filterString) {
		// Repeating the same filter text does nothing, so the list is not rebuilt needlessly.
		if (!Objects.equals(m_filterString, filterString)) {
			m_filterString = filterString;

			// Filtering is a case-insensitive substring match over the full sorted list, so "acc"
			// keeps "Account"; a null or empty filter restores every option. As in
			// willTransitionTo, the guard keeps the repopulation from changing the base object.
			m_settingOptions = true;
			try {
				if (m_filterString != null && m_filterString.length() != 0) {
					String checkString = m_filterString.toLowerCase();
					List<String> newOptions = m_options.stream().filter(e -> e.toLowerCase().indexOf(checkString) >= 0)
							.collect(Collectors.toList());
					m_action.setCurrentOptions(newOptions);
				} else {
					m_action.setCurrentOptions(m_options);
				}
			} finally {
				m_settingOptions = false;
			}
		}
	}

	@Override
	public void willTransitionTo(boolean next) {
		// Moving forward: clear the filter and list the source's object
		// names in sorted order.
		if (next) {
			// Resetting the stored filter before clearing the box makes a later updateFilter(null)
			// a no-op.
			m_filterString = null;
			m_filter.setText(null);
			QSalesforceDataSource dataSource = getSource();
			// Without a source the list keeps its previous options.
			if (dataSource != null) {
				m_settingOptions = true;
				try {
					// Natural String order, which is case-sensitive, so "Zeta" sorts before
					// "account".
					m_options = dataSource.getBaseNames().stream().sorted().collect(Collectors.toList());
					m_action.setCurrentOptions(m_options);
				} finally {
					m_settingOptions = false;
				}
				update();
				repaint();
			}

		} else
			super.willTransitionTo(next);
	}

	protected String getBaseObject() {
		QSalesforceDataSource dataSource = getSource();
		// A null here blocks canAdvance.
		return dataSource != null ? dataSource.getBaseObjectName() : null;
	}

	protected void setBaseObject(String name) {
		QSalesforceDataSource dataSource = getSource();
		if (dataSource != null) {
			if (name != null) {
				dataSource.setBaseObjectName(name);
			} else {
				dataSource.setBaseObjectName(null);
			}
		}
	}

	@Override
	public boolean canAdvance() {
		// Advancing needs the base checks to pass and a chosen base object.
		return super.canAdvance() && getBaseObject() != null;
	}

	@Override
	public void transition(boolean next, XWizard.Transition action) {
		if (next) {
			// On success action::accept completes the transition; on any error the handler shows
			// the message and vetoes, keeping the user on this pane.
			AsyncUtilities.run(this, Messages.getString("SalesforceObjectChooserPane_FetchMetaMsg"),
					VoidAsyncTask.create(() -> {
						TaskProgress.update(Messages.getString("SalesforceObjectChooserPane.FetchMetaTaskMsg"));
						// The return value is unused; only a thrown error matters, sending control
						// to the handler.
						getSource().getBaseObject();
					}, action::accept).handle(t -> {
						SubxOptionPane.showWrappedMessageDialog(this.getParent(),
								MessageFormat.format(Messages.getString("SalesforceObjectChooserPane_FetchErrorMsg"),
										t.getMessage()),
								Messages.getString("SalesforceObjectChooserPane_FetchErrorTitle"),
								JOptionPane.ERROR_MESSAGE);
						action.veto();
					}));
		} else
			super.transition(next, action);
	}
}
