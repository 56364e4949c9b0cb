// Stand-in for the absent host application: password field bound to a ValueAction<String>.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.actions.ValueAction;

import javax.swing.JPasswordField;

public class PasswordField extends JPasswordField implements IWidget<String> {

	private final TextBinding<String> binding;

	public PasswordField(ValueAction<String> action, boolean live) {
		binding = new TextBinding<>(this, action, live, text -> text, value -> value != null ? value : "");
	}

	@Override
	public String getValue() {
		return new String(getPassword());
	}

	@Override
	public AbstractInspectorAction<String> getInspectorAction() {
		return binding.action;
	}
}
