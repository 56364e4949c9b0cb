// Stand-in for the absent host application: list of check boxes choosing a subset; the items are the elements of the action's options.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.ValueAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class CheckList<T> extends JComponent implements IWidget<Collection<T>> {

	private final ValueAction<Collection<T>> action;
	private final JList<T> list = new JList<>();
	private final Set<T> checked = new LinkedHashSet<>();

	@SuppressWarnings("unchecked")
	public CheckList(ValueAction<? extends Collection<T>> action, boolean flag1, boolean flag2) {
		this.action = (ValueAction<Collection<T>>) action;
		setLayout(new BorderLayout());
		add(new JScrollPane(list));
		list.setCellRenderer((l, value, index, selected, focus) -> {
			JCheckBox box = new JCheckBox(String.valueOf(value), checked.contains(value));
			box.setOpaque(false);
			return box;
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index < 0 || !isEnabled()) {
					return;
				}
				T item = list.getModel().getElementAt(index);
				if (!checked.remove(item)) {
					checked.add(item);
				}
				list.repaint();
				action.actionPerformed(new ActionEvent(CheckList.this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		action.addPropertyChangeListener(e -> refresh());
		refresh();
	}

	private void refresh() {
		Vector<T> items = new Vector<>();
		for (Collection<T> option : action.getCurrentOptions()) {
			items.addAll(option);
		}
		list.setListData(items);
		checked.clear();
		if (action.getCurrentValue() != null) {
			checked.addAll(action.getCurrentValue());
		}
		list.repaint();
	}

	/** The checked items. */
	@Override
	public Collection<T> getValue() {
		return new ArrayList<>(checked);
	}

	@Override
	public AbstractInspectorAction<Collection<T>> getInspectorAction() {
		return action;
	}
}
