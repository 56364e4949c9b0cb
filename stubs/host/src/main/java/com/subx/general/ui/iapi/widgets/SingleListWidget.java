// Stand-in for the absent host application: list choosing one of a widget action's options.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class SingleListWidget<T> extends JList<T> implements IWidget<T> {

	private final AbstractWidgetAction<T> action;
	private List<T> shown = new ArrayList<>();
	private boolean refreshing;

	public SingleListWidget(AbstractWidgetAction<T> action, boolean flag) {
		this.action = action;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(e -> {
			if (!refreshing && !e.getValueIsAdjusting()) {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		action.addPropertyChangeListener(e -> refresh());
		refresh();
	}

	private void refresh() {
		refreshing = true;
		try {
			setEnabled(action.isEnabled());
			if (!shown.equals(action.getCurrentOptions())) {
				shown = new ArrayList<>(action.getCurrentOptions());
				setListData(new Vector<>(shown));
			}
			if (action.getCurrentValue() == null || !shown.contains(action.getCurrentValue())) {
				clearSelection();
			} else {
				setSelectedValue(action.getCurrentValue(), true);
			}
		} finally {
			refreshing = false;
		}
	}

	@Override
	public T getValue() {
		return getSelectedValue();
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}
}
