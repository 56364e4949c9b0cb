// Stand-in for the absent host application: a cell value: empty, a string, a number or a date.
package com.sytalin.engine.api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public interface QValue {

	QValue cEmpty = new Simple(null);

	boolean isEmpty();

	boolean isString();

	boolean isNumber();

	boolean isDate();

	String getStringValue();

	double getNumberValue();

	DateValue getDateValue();

	String getStringRepresentation();

	/** A value for a String, Number, Date or Calendar; null gives the empty value. */
	static QValue of(Object value) {
		return value == null ? cEmpty : new Simple(value instanceof Calendar ? ((Calendar) value).getTime() : value);
	}

	interface DateValue {

		Calendar getDate(TimeZone zone);

	}

	final class Simple implements QValue {

		private final Object value;

		private Simple(Object value) {
			this.value = value;
		}

		@Override
		public boolean isEmpty() {
			return value == null || "".equals(value);
		}

		@Override
		public boolean isString() {
			return value instanceof String;
		}

		@Override
		public boolean isNumber() {
			return value instanceof Number;
		}

		@Override
		public boolean isDate() {
			return value instanceof Date;
		}

		@Override
		public String getStringValue() {
			return isString() ? (String) value : getStringRepresentation();
		}

		@Override
		public double getNumberValue() {
			return isNumber() ? ((Number) value).doubleValue() : 0;
		}

		@Override
		public DateValue getDateValue() {
			return isDate() ? zone -> {
				Calendar calendar = Calendar.getInstance(zone);
				calendar.setTime((Date) value);
				return calendar;
			} : null;
		}

		@Override
		public String getStringRepresentation() {
			if (value == null) {
				return "";
			} else if (isNumber()) {
				double d = getNumberValue();
				return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
			} else if (isDate()) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
			}
			return value.toString();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Simple && java.util.Objects.equals(value, ((Simple) o).value);
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(value);
		}

		@Override
		public String toString() {
			return getStringRepresentation();
		}

	}

}
