// Stand-in for the absent host application: the choices and the shown value of a SubxLookupWidget.
package com.subx.general.ui.api.swing.lookup;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class StringLookupWidgetModel extends DefaultComboBoxModel<String> {

	public StringLookupWidgetModel() {
	}

	public StringLookupWidgetModel(List<String> values) {
		super(values.toArray(new String[0]));
	}

	/** The plain combo box always lists every value, as if this were true. */
	public void setReturnAllResults(boolean returnAllResults) {
	}

	public void setValue(String value) {
		setSelectedItem(value);
	}
}
