// Stand-in for the absent host application: push button for an inspector action; a Boolean action value shows as the selected state.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;

public class Button<T> extends JToggleButton implements IWidget<T> {

	private final AbstractInspectorAction<T> inspectorAction;

	public Button(AbstractInspectorAction<T> action) {
		inspectorAction = action;
		setModel(new DefaultButtonModel());
		setAction(action);
	}

	/** A Boolean value is toggled by a click; any other value is passed on as it is. */
	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		Object value = inspectorAction.getCurrentValue();
		return (T) (value instanceof Boolean ? Boolean.valueOf(!(Boolean) value) : value);
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return inspectorAction;
	}
}
