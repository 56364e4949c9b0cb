// Stand-in for the absent host application: date field for host date numbers, "yyyy-MM-dd" with optional " HH:mm[:ss]".
package com.subx.general.ui.iapi.widgets;

import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.ui.iapi.actions.ValueAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeWidget extends TextField<Double> {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public DateTimeWidget(ValueAction<Double> action, boolean live) {
		super(action, live);
	}

	@Override
	protected Double parse(String text) {
		if (text.isBlank()) {
			return null;
		}
		for (String pattern : PATTERNS) {
			try {
				return SubxDateTime.convertMillisToSytalinDate(new SimpleDateFormat(pattern).parse(text.trim()).getTime());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new IllegalArgumentException(text);
	}

	@Override
	protected String format(Double value) {
		if (value == null) {
			return "";
		}
		Date date = new Date(SubxDateTime.convertSytalinDateToMillis(value));
		return new SimpleDateFormat(value % 1 == 0 ? PATTERNS[2] : PATTERNS[0]).format(date);
	}
}
