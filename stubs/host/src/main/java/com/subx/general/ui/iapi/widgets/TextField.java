// Stand-in for the absent host application: text field bound to a ValueAction (live: every keystroke goes to the setter).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.ValueAction;

import javax.swing.JTextField;

public class TextField<T> extends JTextField implements IWidget<T> {

	private final TextBinding<T> binding;

	public TextField(ValueAction<T> action, boolean live) {
		binding = new TextBinding<>(this, action, live, this::parse, this::format);
	}

	/** The value for the text; throws IllegalArgumentException when the text is not a valid value. */
	@SuppressWarnings("unchecked")
	protected T parse(String text) {
		return (T) text;
	}

	protected String format(T value) {
		return value != null ? value.toString() : "";
	}

	public void setBlankOnDisable(boolean blank) {
		binding.blankOnDisable = blank;
		binding.refresh();
	}

	@Override
	public T getValue() {
		return parse(getText());
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return binding.action;
	}
}
