// Stand-in for the absent host application: panel showing the value of its inspector action (setValue on every change).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;

public abstract class PanelWidget<T> extends UpdatablePanel implements IWidget<T> {

	private final AbstractInspectorAction<T> action;
	private boolean updatingAction;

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

	/** Updates the action (once, even when setValue updates again), then the panel. */
	@Override
	public void update() {
		if (!updatingAction) {
			updatingAction = true;
			try {
				action.update();
			} finally {
				updatingAction = false;
			}
		}
		super.update();
	}
}
