// Stand-in for the absent host application: tool bar toggle button for a boolean inspector action.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import javax.swing.JToggleButton;

public class InspectorToolBarButton extends JToggleButton {

	public InspectorToolBarButton(AbstractInspectorAction<?> action, boolean hideText) {
		super(action);
		setHideActionText(hideText);
		setFocusable(false);
	}

	public AbstractInspectorAction<?> getInspectorAction() {
		return (AbstractInspectorAction<?>) getAction();
	}
}
