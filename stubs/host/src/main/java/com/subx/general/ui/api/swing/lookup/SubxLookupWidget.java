// Stand-in for the absent host application: a combo box choosing one string of a StringLookupWidgetModel, bound to a ValueAction.
package com.subx.general.ui.api.swing.lookup;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.ValueAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SubxLookupWidget<T> extends JComponent implements IWidget<T> {

	private final ValueAction<T> action;
	private final JComboBox<String> combo = new JComboBox<>();
	private boolean refreshing;

	public SubxLookupWidget(ValueAction<T> action, StringLookupWidgetModel model) {
		this.action = action;
		setLayout(new BorderLayout());
		add(combo);
		setModel(model);
		combo.addActionListener(e -> {
			if (!refreshing) {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		action.addPropertyChangeListener(e -> refresh());
	}

	private void refresh() {
		refreshing = true;
		try {
			combo.setEnabled(action.isEnabled());
			combo.setSelectedItem(action.getCurrentValue());
		} finally {
			refreshing = false;
		}
	}

	public StringLookupWidgetModel getModel() {
		return (StringLookupWidgetModel) combo.getModel();
	}

	public void setModel(StringLookupWidgetModel model) {
		refreshing = true;
		try {
			combo.setModel(model);
		} finally {
			refreshing = false;
		}
	}

	/** The Swing popup scrolls by itself when the list is long. */
	public void setShowScrollBarInPopup(boolean show) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		return (T) combo.getSelectedItem();
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}
}
