package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.subx.general.core.api.numberformat.LocaleResolver;
import com.subx.general.data.core.api.qualifier.QualifierBuilder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holder of qualifier-related utility methods.
 *
 */
public class QueryUtil
{
	private QueryUtil() {}

	/**
	 * Get a date formatter initialized with the Salesforce date format pattern.
	 *
	 * @return date formatter
	 */
	public static DateFormat getDateFormatter()
	{
		// Each call returns a new instance. SimpleDateFormat is not thread-safe, so one instance
		// must not be shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public static DateFormat getQualifierDateTimeFormat()
	{
		// XXX writes the offset with a colon, e.g. +01:00, or Z for UTC. There is no millisecond
		// field.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
	}

	public static DateFormat getSalesforceDateTimeFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	public static Date parseDateTime(String dateString) throws ParseException
	{
		try
		{
			return getSalesforceDateTimeFormat().parse(dateString);
		}
		catch (ParseException e)
		{
			// This fallback accepts offsets without a colon, e.g. +0100. If it also fails, its
			// ParseException reaches the caller.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX").parse(dateString);
		}
	}

	/**
	 * Get a double formatter initialized with the Salesforce double format pattern.<br/>
	 *
	 * @return double formatter
	 */
	public static DecimalFormat getDoubleFormatter()
	{
		// This always gives at least one decimal and at most ten, e.g. 3 becomes 3.0 and
		// 1.23456789012 becomes 1.2345678901.
		return new DecimalFormat("0.0#########", DecimalFormatSymbols.getInstance(Locale.ROOT));
	}

	/**
	 * Compose a Salesforce query from the given logical expression and field term list.
	 * @param logicalExpression logical expression
	 * @param fieldTerms field term list
	 * @return the composed query
	 * @throws ParseException
	 */
	public static QSFQueryFilterTerm composeQuery(String logicalExpression, List<? extends QSFQueryFilterTerm> fieldTerms) throws ParseException
	{
		QualifierBuilder builder = new QualifierBuilder(new SalesforceQualifierTermFactory());
		// The cast holds only while the factory builds QSFQueryFilterTerm instances.
		return (QSFQueryFilterTerm)builder.composeQuery(logicalExpression, fieldTerms);
	}

	/**
	 * Get the logical expression that corresponds to the given query term.
	 * @param rootTerm query term
	 * @param fieldTerms collection containing all query term nodes
	 * @return logical expression string that reflects the query tree
	 */
	public static String getLogicalExpression(QSFQueryFilterTerm rootTerm, List<? extends QSFQueryFilterTerm> fieldTerms)
	{
		QualifierBuilder builder = new QualifierBuilder(new SalesforceQualifierTermFactory());
		return builder.getLogicalExpression(rootTerm, fieldTerms);
	}

	/**
	 * Get start of day String from given Date.<p>
	 * The start of day is 12 AM (00:00:00) on given date.
	 *
	 * @param date Object representing a date and time instance
	 * @return start of day String
	 */
	public static String getStartOfDay(Date date)
	{
		// Midnight is taken in the calendar's time zone. The string carries that zone's offset.
		Calendar c = Calendar.getInstance(LocaleResolver.unassessedFormatDefault());
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return getQualifierDateTimeFormat().format(c.getTime());
	}

	/**
	 * Get end of day String from given Date.<p>
	 * The end of day is 11:59:59 PM (23:59:59) on given date.
	 *
	 * @param date Object representing a date and time instance
	 * @return end of day String
	 */
	public static String getEndOfDay(Date date)
	{
		Calendar c = Calendar.getInstance(LocaleResolver.unassessedFormatDefault());
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		// Milliseconds are set to 999, but the qualifier format drops them, so the text reads
		// 23:59:59.
		c.set(Calendar.MILLISECOND, 999);
		return getQualifierDateTimeFormat().format(c.getTime());
	}
}
