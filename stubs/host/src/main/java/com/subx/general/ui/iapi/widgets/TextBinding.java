// Stand-in for the absent host application: keeps a text field and its ValueAction in step (used by TextField and PasswordField).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.iapi.actions.ValueAction;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Shows the action's current value (blank while disabled if blankOnDisable) and hands edits to the action: on every
 * keystroke when live, else on Enter and when the focus leaves. Text that does not parse is not handed on.
 */
class TextBinding<T> implements DocumentListener {

	final JTextField field;
	final ValueAction<T> action;
	private final boolean live;
	private final Function<String, T> parse;
	private final Function<T, String> format;
	boolean blankOnDisable = true;
	private boolean busy;

	TextBinding(JTextField field, ValueAction<T> action, boolean live, Function<String, T> parse, Function<T, String> format) {
		this.field = field;
		this.action = action;
		this.live = live;
		this.parse = parse;
		this.format = format;
		field.getDocument().addDocumentListener(this);
		if (!live) {
			field.addActionListener(e -> push());
			field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					push();
				}
			});
		}
		action.addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				field.setEnabled(action.isEnabled());
			}
			refresh();
		});
		field.setEnabled(action.isEnabled());
		refresh();
	}

	void refresh() {
		if (busy) {
			return;
		}
		busy = true;
		try {
			String text = blankOnDisable && !field.isEnabled() ? "" : format.apply(action.getCurrentValue());
			if (!text.equals(field.getText())) {
				field.setText(text);
			}
		} finally {
			busy = false;
		}
	}

	private void push() {
		if (busy) {
			return;
		}
		try {
			parse.apply(field.getText());
		} catch (RuntimeException e) {
			return;
		}
		busy = true;
		try {
			action.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null));
		} finally {
			busy = false;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (live) {
			push();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (live) {
			push();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
