// Stand-in for the absent host application: panel showing the value of its inspector action (setValue on every change of it; its owner updates the action).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;

public abstract class PanelWidget<T> extends UpdatablePanel implements IWidget<T> {

	private final AbstractInspectorAction<T> action;

	protected PanelWidget(AbstractInspectorAction<T> action) {
		this.action = action;
		action.addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				setEnabled(action.isEnabled());
			} else if ("currentValue".equals(e.getPropertyName())) {
				setValue(action.getCurrentValue());
			}
		});
	}

	@Override
	public abstract T getValue();

	public abstract void setValue(T value);

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}
}
