// Stand-in for the absent host application: a component showing and editing the value of its inspector action.
package com.subx.general.ui.api.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

public interface IWidget<T> extends IUpdatable {

	/** The value the user entered. */
	T getValue();

	AbstractInspectorAction<T> getInspectorAction();

	/** Updates the action; the widget follows the action's property changes. */
	@Override
	default void update() {
		if (getInspectorAction() != null) {
			getInspectorAction().update();
		}
	}
}
