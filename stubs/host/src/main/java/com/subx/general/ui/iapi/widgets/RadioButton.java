// Stand-in for the absent host application: radio button for a boolean ValueAction (label, selected state, enabled).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.iapi.actions.ValueAction;

import javax.swing.JRadioButton;

public class RadioButton extends JRadioButton {

	public RadioButton(ValueAction<?> action) {
		super(action);
	}
}
