// Stand-in for the absent host application: combo box choosing among a ValueAction's options.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.ValueAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ComboBox<T> extends JComboBox<T> implements IWidget<T> {

	private final ValueAction<T> action;
	private boolean refreshing;
	private boolean blankOnDisable = true;

	public ComboBox(ValueAction<T> action) {
		this(action, false, false, false);
	}

	public ComboBox(ValueAction<T> action, boolean flag1, boolean flag2, boolean flag3) {
		this.action = action;
		setRenderer(new DefaultListCellRenderer() {
			@SuppressWarnings("unchecked")
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				String text = index < 0 && blankOnDisable && !ComboBox.this.isEnabled() ? null : getValueString((T) value);
				return super.getListCellRendererComponent(list, text == null || text.isEmpty() ? " " : text, index, selected, focus);
			}
		});
		addActionListener(e -> {
			if (!refreshing) {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		action.addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				setEnabled(action.isEnabled());
			}
			refresh();
		});
		setEnabled(action.isEnabled());
		refresh();
	}

	/** The text shown for a value. */
	protected String getValueString(T value) {
		return value != null ? value.toString() : "";
	}

	public void setBlankOnDisable(boolean blank) {
		blankOnDisable = blank;
		repaint();
	}

	private void refresh() {
		refreshing = true;
		try {
			List<T> shown = new ArrayList<>();
			for (int i = 0; i < getItemCount(); i++) {
				shown.add(getItemAt(i));
			}
			if (!shown.equals(action.getCurrentOptions())) {
				setModel(new DefaultComboBoxModel<>(new Vector<>(action.getCurrentOptions())));
			}
			setSelectedItem(action.getCurrentValue());
		} finally {
			refreshing = false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		return (T) getSelectedItem();
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}
}
