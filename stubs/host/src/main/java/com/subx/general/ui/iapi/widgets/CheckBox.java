// Stand-in for the absent host application: check box for a boolean ValueAction (label, selected state, enabled).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.iapi.actions.ValueAction;

import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox {

	public CheckBox(ValueAction<?> action) {
		super(action);
	}
}
