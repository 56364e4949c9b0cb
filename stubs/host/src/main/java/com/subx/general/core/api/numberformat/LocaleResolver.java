// Stand-in for the absent host application: the locales used for formatting.
package com.subx.general.core.api.numberformat;

import java.util.Locale;

public class LocaleResolver {

	public static Locale unassessedFormatDefault() {
		return Locale.getDefault(Locale.Category.FORMAT);
	}

	public static Locale unassessedSystemDefault() {
		return Locale.getDefault();
	}
}
