// Stand-in for the absent host application: inspector action that hands the value of the widget that fired it to performAction.
package com.subx.general.ui.iapi.actions;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;

public abstract class AbstractWidgetAction<T> extends AbstractInspectorAction<T> {

	protected AbstractWidgetAction() {
	}

	protected abstract void performAction(IWidget<T> widget);

	/**
	 * The source widget, or for a plain button or menu item a stand-in widget whose value is the selected state the
	 * button has set (SELECTED_KEY), else the current value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doAction(ActionEvent e) {
		if (e.getSource() instanceof IWidget) {
			performAction((IWidget<T>) e.getSource());
			return;
		}
		Object selected = getValue(SELECTED_KEY);
		T value = selected != null ? (T) selected : getCurrentValue();
		performAction(new IWidget<T>() {
			public T getValue() {
				return value;
			}

			public AbstractInspectorAction<T> getInspectorAction() {
				return AbstractWidgetAction.this;
			}
		});
	}
}
