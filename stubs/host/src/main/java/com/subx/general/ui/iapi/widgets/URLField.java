// Stand-in for the absent host application: text field for a URL (empty text is null).
package com.subx.general.ui.iapi.widgets;

import com.subx.general.core.api.SubxURL;
import com.subx.general.ui.iapi.actions.ValueAction;

public class URLField extends TextField<SubxURL> {

	public URLField(ValueAction<SubxURL> action) {
		super(action, true);
	}

	@Override
	protected SubxURL parse(String text) {
		return text.isEmpty() ? null : new SubxURL(text);
	}
}
