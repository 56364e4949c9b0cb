// Stand-in for the absent host application: the value types of imported columns.
package com.subx.general.data.core.api;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/** The constants shadow java.lang names inside this file, so java.lang types are written in full. */
public enum DataType {
	String(s -> s),
	Integer(s -> new java.math.BigDecimal(s.trim()).intValue()),
	Double(s -> java.lang.Double.valueOf(s.trim())),
	Date(s -> new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s.trim())),
	DateTime(s -> java.util.Date.from(OffsetDateTime.parse(s.trim(), Formats.DATE_TIME).toInstant()));

	/** Turns text into a value of the type; null when the text does not fit. */
	public interface Parser {
		Object parse(String text);
	}

	private interface Conversion {
		Object convert(String text) throws Exception;
	}

	private static class Formats {
		static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
	}

	private final Parser parser;

	DataType(Conversion conversion) {
		parser = text -> {
			try {
				return text == null ? null : conversion.convert(text);
			} catch (Exception e) {
				return null;
			}
		};
	}

	public Parser getParser() {
		return parser;
	}
}
