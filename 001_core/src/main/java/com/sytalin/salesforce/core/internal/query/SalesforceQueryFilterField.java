/*
 * Holds one filter condition of a query (a field name, a comparator and a value) and renders it as
 * SOQL condition text. activate binds the term to its query, so that getField can resolve the
 * stored name into a QSFField and cache it; setField, setComparator and setValue then report each
 * change through filterFieldChanged. The value is kept in two forms, typed and string. setValue
 * keeps them in step, and getValue rebuilds the typed form lazily from the string, which is how
 * values read from XML become typed. generateQueryString picks its rendering by field kind (pick
 * list, multi pick list, date-time with a Date value, or other) and then by comparator.
 */
package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.PickList;
import com.sytalin.salesforce.core.api.PickListEntry;
import com.sytalin.salesforce.core.api.QSFField;
import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.SOQLException;
import com.sytalin.salesforce.core.api.SalesforceConnectionException;
import com.sytalin.salesforce.core.api.query.FilterOperation;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterFieldTerm;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.sytalin.salesforce.core.internal.SFQuery;
import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.SoftException;
import com.subx.general.core.iapi.XCloneContext;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.qualifier.BasicQualifierComparators;
import com.subx.general.data.core.api.qualifier.FieldExpression;
import com.subx.general.data.core.api.qualifier.IQualifierExpression;
import com.subx.general.data.core.api.qualifier.QualifierComparator;
import com.subx.general.data.core.api.qualifier.ValueExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * This class represents an individual field related term in Salesforce queries.
 * An instance has the structure {@code fieldName OPERATOR criteria}
 * 
 * @see SFQuery
 */
public class SalesforceQueryFilterField extends AbstractXMLable implements QSFQueryFilterFieldTerm
{
	/**
	 * Query string of the field, not the resolved field; it is what XML stores and what equals and
	 * hashCode compare.
	 */
	String field;
	
	QualifierComparator comparator = BasicQualifierComparators.EQUALS;
	
	/**
	 * Typed value, null until set or derived from valueString by getValue. Pick list values are
	 * collections of PickListEntry, and boolean values are the Integers 0 or 1.
	 */
	Object value;
	
	private SFQuery query;
	
	/**
	 * String form of the value, kept by XML and compared by equals and hashCode. The initial empty
	 * string converts to a null value in getValueForString.
	 */
	private String valueString = "";
	
	/**
	 * Resolved field for the name; cleared on activate, setField and clone so that it is looked up
	 * again against the current query.
	 */
	private transient QSFField cachedField;
	
	/**
	 * Constructor for XML de-serialization.
	 */
	public SalesforceQueryFilterField()
	{
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param field QSFField for this term
	 * @param comparator Comparator for this term
	 */
	public SalesforceQueryFilterField(QSFField field, QualifierComparator comparator)
	{
		// Only the query string is kept, so getField returns null until the term has been
		// activated in a query that can resolve the name.
		this.field = field.getQueryString();
		this.comparator = comparator;
	}
	
	@Override
	public void activate(QSFQuery query)
	{
		// The query must be an SFQuery; clearing the cache makes the next getField resolve the
		// name against this query.
		this.query = (SFQuery) query;
		cachedField = null;		
	}

	@Override
	public QSFField getField()
	{
		if (cachedField != null)
		{
			return cachedField;
		}
		
		try
		{
			// With no name or no activated query there is nothing to look up and null is returned;
			// a failed lookup is not cached, so a later call tries again.
			if ((field != null) && (query != null))
			{
				cachedField = query.findField(field);
			}
		}
		catch (SOQLException | SalesforceConnectionException oops)
		{
			// The field cannot be resolved; it stays uncached
		}
		
		return cachedField;
	}
	
	@Override
	public void setField(QSFField field)
	{
		// Only a different field name resets the term; setting the same field keeps its value and
		// comparator. For a new field, the old value and comparator may not fit its type, so both
		// return to their empty defaults.
		if (!Objects.equals(this.field, field.getQueryString()))
		{
			this.field = field.getQueryString();
			cachedField = null;
			value = null;
			valueString = "";
			comparator = SFQualifierComparators.EQUALS;
			if (query != null)
				query.filterFieldChanged(this);
		}
	}

	/**
	 * Returns the comparator for this term.
	 * 
	 * @return the comparator
	 */
	public QualifierComparator getComparator()
	{
		return comparator;
	}

	/**
	 * Sets the comparator for this term.
	 * 
	 * @param comparator the comparator to set
	 * @throws IllegalArgumentException thrown if the comparator is null
	 */
	public void setComparator(QualifierComparator comparator)
	{
		// The comparator is not checked against the field here; isValid checks that it is one the
		// field allows.
		if (comparator == null)
			throw new IllegalArgumentException("comparator cannot be null");
		else
			this.comparator = comparator;
		
		if (query != null)
			query.filterFieldChanged(this);
	}

	/**
	 * Returns the field that is the left-hand-side of the expression.
	 * 
	 * @return an expression for the field; its field is null if not set or {@link #activate(QSFQuery) not active}
	 */
	public IQualifierExpression getLHS()
	{
		return new FieldExpression(getField());
	}

	/**
	 * Returns the right hand side of the expression.
	 * 
	 * @return the {@link List} of {@link IQualifierExpression} that are arguments to the comparator
	 */
	public List<IQualifierExpression> getArguments()
	{
		Object value = getValue();
		
		IQualifierExpression expr = null;
		
		// A collection value is a pick list selection, so it is wrapped with the field's type,
		// which needs getField to resolve; any other value, null included, becomes a single
		// ValueExpression.
		if (value instanceof Collection)
			expr = new CollectionExpression(getField().getType(), (Collection)value);
		else
			expr = new ValueExpression(value); 
		
		// The result always has two elements: the field expression, then the value expression.
		return Arrays.asList(getLHS(), expr);
	}
	
	/**
	 * Returns the value used for this term.
	 *
	 * @return the value or null if not set or unsubstitutable
	 */
	@Override
	public Object getValue()
	{
		// Lazy conversion: after XML sets valueString to "12" on an Integer field, the first call
		// parses it to 12 and keeps it. If the string cannot be converted, the value stays null
		// and conversion is tried again on the next call.
		if ((value == null) && (valueString != null) && (field != null))
			value = getValueForString(valueString);			
		return value;
	}

	/**
	 * Figures out whether this term is a complete and valid term
	 *
	 * @return true if complete else false
	 */
	@Override
	public boolean isValid()
	{
		// A term needs a name, a comparator and an activated query, and the comparator must be one
		// that SFQualifierComparators lists for the resolved field.
		boolean valid = (field != null) && (comparator != null) && (query != null);
		if (valid)
		{
			QSFField field = getField();
			valid = (field != null) && SFQualifierComparators.getInstance().getComparators(field).contains(comparator);
			if (valid)
			{
				if (getValue() == null)
				{
					// Boolean, pick list and multi pick list fields stay valid with no value; the
					// checks below apply only to other fields.
					if (!field.isBooleanValue() && !field.isMultiPicklist() && !field.isPickList())
					{
						// A NULL value on a string field is invalid only for comparators that match text;
						// on other fields the comparator must be Equals or Not Equals
						if (field.getType() == DataType.String)
						{							
							valid = (comparator != SFQualifierComparators.CONTAINS)
									&& (comparator != SFQualifierComparators.NOT_CONTAINS)
									&& (comparator != SFQualifierComparators.STARTS_WITH);
						}
						else
						{
							// Example: a Double field with no value is valid with Equals, which
							// renders as "field = null", but invalid with Greater Than.
							valid = (comparator == SFQualifierComparators.EQUALS)
									|| (comparator == SFQualifierComparators.NOT_EQUALS);
						}
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Sets the value of this term. 
	 * <p>
	 * The term must be activated in a query to set a non-null value. String values are converted for numeric
	 * fields; a value that does not match the field is reported and replaced with null.
	 *
	 * @param value the value to set. Value must be a {@link Collection} if the field is a pick list
	 * @throws IllegalStateException if the value is not null and the field is not active
	 */
	@Override
	public void setValue(Object value)
	{
		QSFField field = getField();
		try
		{
			if (value != null)
			{
				// A null value can be set on an unactivated term; any other value needs the
				// resolved field to check and convert it.
				if (field == null)
					throw new IllegalStateException("The field for the filter term must be activated in query to call setValue");
				
				if (field.isPickList())
				{
					if (!(value instanceof Collection))
						throw new IllegalArgumentException("Value must be a collection of pick list entries");
				}
				else
				{
					// Strings are converted for numeric fields, so "3.5" on a Double field becomes
					// 3.5. A bad number throws NumberFormatException, an IllegalArgumentException,
					// and so reaches the catch below, as does a non-collection value for a pick
					// list; the IllegalStateException above is not caught.
					if (field.getType() == DataType.Double)
					{
						if (value instanceof String)
							value = Double.parseDouble((String)value);
					}
					else if (field.getType() == DataType.Integer)
					{
						if (value instanceof String)
							value = Integer.parseInt((String)value);
					}
				}
			}
		}
		catch(IllegalArgumentException ex)
		{
			// The failure goes to SoftException.raise, and when that returns the value is cleared,
			// so the term keeps no value that does not fit its field.
			SoftException.raise(getClass(), ex);
			value = null;
		}

		// The value must be stored before valueString is derived, because getStringValue reads it
		// back through getValue. The old string is dropped first, so that a null value is not
		// parsed back from it.
		this.valueString = null;
		this.value = value;
		this.valueString = getStringValue(false);

		// The query is notified only after value and valueString are both updated, so it sees a
		// term whose two forms agree.
		if (query != null)
			query.filterFieldChanged(this);
	}
	
	/**
	 * Returns the string representation of the current value.
	 * 
	 * @return the string representation, may be null
	 */
	@Override
	public String getStringValue()
	{
		return valueString;
	}

	/**
	 * Only String-typed fields get quoted literals; numbers, dates and booleans are written bare.
	 * The field must be resolved.
	 */
	private boolean  needsQuotes()
	{
		DataType type = getField().getType();
		return (type == DataType.String);
	}
	
	/**
	 * The quoted form is a SOQL literal; the unquoted form is the storage string that
	 * getValueForString reads back. Example: pick list entries A and B give 'A','B' quoted and A,B
	 * unquoted.
	 */
	protected String getStringValue(boolean quoted)
	{
		Object value = getValue();
		QSFField field = getField();

		String strValue;
		
		if (value == null)
		{
			// With no value, a String field gives '' when quoted and an empty string when not;
			// other fields give null.
			if (quoted && needsQuotes())
				strValue = "''";
			else
				strValue = (field != null && field.getType() == DataType.String) ? "" : null;
		}
		else
		{
			if (field.isPickList())
			{
				if (quoted && needsQuotes())
				{
					strValue = 
						((Collection<PickListEntry>)value).stream()
							.map(ple -> escape(ple.getValue()))
							.collect(Collectors.joining("','", "'", "'"));
				}
				else
				{
					strValue = 
							((Collection<PickListEntry>)value).stream()
								.map(ple -> ple.getValue())
								.collect(Collectors.joining(","));
				}
			}
			else if (field.isBooleanValue())
			{
				// Booleans return at once and are never quoted: 0 gives FALSE and any other
				// Integer gives TRUE.
				return ((Integer)value == 0) ? "FALSE" : "TRUE"; 
			}
			else
			{
				// Dates and doubles use the same QueryUtil formatters that getValueForString
				// parses with, so the stored string converts back to the same kind of value.
				switch (field.getType())
				{
					case Double:
						strValue = QueryUtil.getDoubleFormatter().format(value);
					break;
							
					case Integer:
						strValue = Integer.toString((int)value);
					break;

					case Date:
						strValue = QueryUtil.getDateFormatter().format((Date)value);
					break;
	
					case DateTime:
						strValue = QueryUtil.getQualifierDateTimeFormat().format((Date)value);
					break;
	
					default:
						strValue = value.toString();
				}
					
				// Quoting comes after formatting, so only String-typed fields are escaped and
				// wrapped in single quotes.
				if (quoted && needsQuotes())
					strValue = "'" + escape(strValue) + "'";
			} 
		}

		return strValue;
	}
	
	/**
	 * Escapes the string. Typically used in {@link #generateQueryString(StringBuilder) quoting}.
	 * 
	 * @param string the string to escape
	 * @return the escaped string
	 */
	public String escape(String string)
	{
		return escape(string, false);
	}
	
	/**
	 * Escapes the string.
	 * 
	 * @param string the string to escape
	 * @param forLike true if used in a LIKE clause and wildcards need escaping. False otherwise 
	 * @return the escaped string
	 */
	public String escape(String string, boolean forLike)
	{
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again. Example: O'Brien becomes O\'Brien.
		string = string.replace("\\", "\\\\");
		string = string.replace("\"", "\\\"");
		string = string.replace("'", "\\'");
		// In a LIKE pattern, _ and % are wildcards, so they are escaped to match literally: 50%
		// becomes 50\%.
		if (forLike)
		{
			string = string.replace("_", "\\_");
			string = string.replace("%", "\\%");
		}
		
		return string;
	}
	
	/**
	 * Returns the typed value for a given string. The string may be a set of values separated by a comma (",") for picklist.
	 * 
	 * @param string the string to convert
	 * @return the typed value
	 */
	private Object getValueForString(String string)
	{
		// A null or empty string means no value.
		if ((string == null) || (string.length() == 0))
			return null;
		
		QSFField field = getField();
		
		if (field == null)
			return null;
		
		if (field.isPickList())
		{
			PickList pl = field.getPickList();
			// The string is split on commas, and the field's pick list entries whose values appear
			// among the tokens are kept, in pick list order; tokens that match no entry are
			// dropped. Example: "Hot,Cold" gives the entries Hot and Cold.
			List<String> tokens = Arrays.asList(string.split(","));
			return pl.stream()
				.filter(p -> tokens.contains(p.getValue())).collect(Collectors.toList());
		}
		else if (field.isBooleanValue())
		{
			// Only FALSE and false give 0; any other string, "0" and "no" included, gives 1.
			return (Objects.equals(string, "FALSE") || Objects.equals(string, "false")) ? 0 : 1;   
		}
		else
		{
			Object value;
			
			try
			{
				switch (field.getType())
				{
					case Double:
						value = Double.parseDouble(string);
					break;
	
					case Integer:
						value = Integer.parseInt(string);
					break;
	
					case Date:
						// A string that starts with a quote has its first and last characters
						// removed, so 'abc' becomes abc before parsing.
						if (string.startsWith("'"))
							string = string.substring(1, string.length() - 1);
						value = QueryUtil.getDateFormatter().parse(string);
					break;
					
					case DateTime:
						if (string.startsWith("'"))
							string = string.substring(1, string.length() - 1);
						value = QueryUtil.getQualifierDateTimeFormat().parse(string);
					break;
					
					default:
						if (string.startsWith("'"))
							string = string.substring(1, string.length() - 1);
						value = string;
				}
			}
			catch(Exception oops)
			{
				// Any parse failure is logged at info level and gives a null value rather than an
				// exception.
				StaticLoggerFactory.getLogger(SalesforceQueryFilterField.class).info("Bad value for input string {}", string, oops);
				value = null;
			}
			
			return value;
		}		
	}

	/**
	 * Converts the string to a value for the field and sets it.
	 * 
	 * @param value the value string to set
	 */
	@Override
	public void setStringValue(String value)
	{
		// The string is converted, then setValue formats it again, so the stored string is the
		// formatted form of the parsed value; an unconvertible string leaves no value.
		setValue(getValueForString(value));
	}

	@Override
	public List<? extends QSFQueryFilterTerm> getTerms()
	{
		// A field term is a leaf with no sub-terms.
		return Collections.emptyList();
	}

	@Override
	public void generateQueryString(StringBuilder b)
	{
		// The field must resolve here, since each branch below reads it.
		QSFField field = getField();
		
		if (field.isPickList())
		{
			generatePickListQueryString(b);
		}
		else if(field.isMultiPicklist())
		{
			generateMultiPicklistQueryString(b);
		}
		else
		{
			String fieldName = field.getQueryString();
			Object valueObj = getValue();
			
			// A Date on a date-time field stands for a whole day, so each comparison is turned
			// into bounds at the start or end of that day.
			if (field.getType() == DataType.DateTime && valueObj instanceof Date)
			{
				// Equals becomes a range over the whole day: (field >= startOfDay AND field <=
				// endOfDay).
				if ( comparator == BasicQualifierComparators.EQUALS )
				{
					b.append('(');
					b.append( fieldName );
					b.append(" >= ");
					b.append( QueryUtil.getStartOfDay((Date) valueObj ) );
					b.append(" AND ");
					b.append( fieldName );
					b.append(" <= ");
					b.append( QueryUtil.getEndOfDay((Date) valueObj));
					b.append(')');
				}
				else if ( comparator == BasicQualifierComparators.NOT_EQUALS )
				{
					b.append('(');
					b.append( fieldName );
					b.append(" < ");
					b.append( QueryUtil.getStartOfDay((Date) valueObj ) );
					b.append(" OR ");
					b.append( fieldName );
					b.append(" >");
					b.append( QueryUtil.getEndOfDay((Date) valueObj));
					b.append(')');
				}
				else if ( comparator == BasicQualifierComparators.GREATER_OR_EQUAL || comparator == BasicQualifierComparators.LESS_THAN )
				{	
					b.append( fieldName );
					b.append(comparator == BasicQualifierComparators.GREATER_OR_EQUAL ? " >= ": " < ");
					b.append( QueryUtil.getStartOfDay((Date) valueObj ) );
				}
				else if ( comparator == BasicQualifierComparators.GREATER_THAN || comparator == BasicQualifierComparators.LESS_OR_EQUAL )
				{
					b.append( fieldName );
					b.append(comparator == BasicQualifierComparators.LESS_OR_EQUAL ? " <= ": " > ");
					b.append( QueryUtil.getEndOfDay((Date) valueObj));
				}
				else
				{
					// Comparators such as Contains have no day-based form and throw.
					throw new RuntimeException("Invalid Operator for Date Time type " + comparator);
				}
			}
			else
			{
				// Not Contains is rendered as a negated LIKE, so the whole condition is wrapped as
				// (NOT ... ).
				if (comparator == SFQualifierComparators.NOT_CONTAINS)
				{
					b.append("(NOT ");
				}
				b.append(fieldName);
		
				// Example: Equals on a String field with O'Neil gives Name = 'O\'Neil'; on an
				// Integer field with 5 it gives = 5.
				String value = getStringValue(true);
		
				if (comparator == BasicQualifierComparators.EQUALS)
				{
					b.append(" = ");
					b.append(value);
				}
				else if (comparator == BasicQualifierComparators.GREATER_THAN)
				{
					b.append(" > ");
					b.append(value);
				}
				else if (comparator == BasicQualifierComparators.GREATER_OR_EQUAL)
				{
					b.append(" >= ");
					b.append(value);
				}
				else if (comparator == BasicQualifierComparators.LESS_THAN)
				{
					b.append(" < ");
					b.append(value);
				}
				else if (comparator == BasicQualifierComparators.LESS_OR_EQUAL)
				{
					b.append(" <= ");
					b.append(value);
				}
				else if (comparator == BasicQualifierComparators.NOT_EQUALS)
				{
					b.append(" != ");
					b.append(value);
				}
				else if ((comparator == SFQualifierComparators.CONTAINS)
						|| (comparator == SFQualifierComparators.NOT_CONTAINS))
				{
					// LIKE patterns are built from the unquoted value with wildcards escaped:
					// Contains with 50% gives LIKE '%50\%%'.
					b.append(" LIKE '%");
					b.append(escape(getStringValue(false), true));
					b.append("%'");
				}
				else if (comparator == SFQualifierComparators.STARTS_WITH)
				{
					// Starts With puts the wildcard only at the end, giving a prefix match.
					b.append(" LIKE '");
					b.append(escape(getStringValue(false), true));
					b.append("%'");
				}
		
				if (comparator == SFQualifierComparators.NOT_CONTAINS)
				{
					b.append(')');
				}
			}
		}
	}
	
	/**
	 * A multi pick list value is read from its unquoted string and split on commas into separate
	 * values.
	 */
	private void generateMultiPicklistQueryString(StringBuilder b)
	{
		QSFField field = getField();
		String fldName = field.getQueryString();
		
		String stringValue = getStringValue(false);
		String[] stringValues = stringValue.split(",");
		
		// Example: Equals with A,B gives (F = 'A' OR F = 'B'); a single value gets no parentheses.
		if (comparator == BasicQualifierComparators.EQUALS)
		{
			if (stringValues.length > 1)
			{
				b.append('(');
			}
			b.append(fldName);
			b.append(" = ");
			b.append(Arrays.stream(stringValues).map(this::escape).collect(Collectors.joining("' OR " + fldName + " = '", "'", "'")));
			if (stringValues.length > 1)
			{
				b.append(')');
			}
		}
		else if (comparator == BasicQualifierComparators.NOT_EQUALS)
		{
			// Not Equals joins the values with AND, so the field must differ from every value.
			if (stringValues.length > 1)
			{
				b.append('(');
			}
			b.append(fldName);
			b.append(" != ");
			b.append(Arrays.stream(stringValues).map(this::escape).collect(Collectors.joining("' AND " + fldName + " != '", "'", "'")));
			if (stringValues.length > 1)
			{
				b.append(')');
			}
		}
		else if ((comparator == SFQualifierComparators.INCLUDES) || (comparator == SFQualifierComparators.EXCLUDES))
		{
			// Includes and Excludes use the comparator's name as the keyword, giving (F INCLUDES
			// ('A','B')).
			b.append('(');
			b.append(fldName);
			b.append(' ');
			b.append(comparator.getName());
			b.append(" (");
			b.append(Arrays.stream(stringValues).map(this::escape).collect(Collectors.joining("','", "'", "'")));
			b.append(')');
			b.append(')');
		}
		else
		{
			// Any other comparator cannot be expressed for a multi pick list and throws.
			throw new RuntimeException(comparator + " unsupported by multipicklist.");
		}
	}
	
	private void generatePickListQueryString(StringBuilder b)
	{			
		String fieldName = getField().getQueryString();
		String operator;
		String joiner = " OR ";
		
		// A missing value counts as an empty selection; the copy to a list allows access by index
		// below.
		Collection<PickListEntry> collectionValue = (Collection<PickListEntry>)getValue();
		List<PickListEntry> values;
		
		if (collectionValue == null)
			values = Collections.emptyList();
		else
			values = new ArrayList<>(collectionValue);

		int end = values.size();

		if (comparator == BasicQualifierComparators.EQUALS || comparator == BasicQualifierComparators.NOT_EQUALS)
		{			
			// Example: Equals with Hot and Cold gives (Rating IN ('Hot','Cold')); with no entries
			// it gives Rating = null.
			if (!values.isEmpty())
			{				
				b.append('(');
				b.append(fieldName);
				if (comparator == BasicQualifierComparators.NOT_EQUALS)
				{
					b.append(" NOT");
				}
				b.append(" IN (");
				
				b.append(
					values.stream()
						.map(ple -> escape(ple.getValue()))
						.collect(Collectors.joining("','", "'", "'")));
				
				b.append(')');
				b.append(')');
			}
			else
			{
				b.append(fieldName);
				if (comparator == BasicQualifierComparators.EQUALS)
				{
					b.append(" = null");
				}
				else
				{
					b.append(" != null");
				}
			}
		}
		else if (comparator == SFQualifierComparators.CONTAINS)
		{
			// Contains with no entries gives LIKE '%', which matches any value; with entries there
			// is one LIKE per entry, joined by OR.
			if (end == 0)
			{				
				b.append(fieldName);
				b.append(" LIKE '%'");
			}
			else
			{	
				if (end > 1)
				{
					b.append('(');
				}
				for (int i = 0; i < end; i ++)
				{
					if (i > 0)
					{
						b.append(" OR ");
					}
					
					PickListEntry value = values.get(i);
					
					b.append(fieldName);
					b.append(" LIKE '%");
					b.append(escape(value.getValue(), true));
					b.append("%'");
				}
				
				if (end > 1)
				{
					b.append(')');
				}
			}
		}
		else if (comparator == SFQualifierComparators.NOT_CONTAINS)
		{
			// Not Contains negates each entry's LIKE and joins them with AND, so a match must
			// contain none of the entries.
			if (end == 0)
			{				
				b.append("(NOT ");
				b.append(fieldName);
				b.append(" LIKE '%')");
			}
			else
			{	
				if (end > 1)
				{
					b.append('(');
				}
				for (int i = 0; i < end; i ++)
				{
					if (i > 0)
					{
						b.append(" AND ");
					}
					
					PickListEntry value = values.get(i);
					
					b.append("(NOT ");
					b.append(fieldName);
					b.append(" LIKE '%");
					b.append(escape(value.getValue(), true));
					b.append("%')");
				}
				
				if (end > 1)
				{
					b.append(')');
				}
			}
		}
		else if (comparator == SFQualifierComparators.STARTS_WITH)
		{
			// Starts With works like Contains but puts the wildcard only at the end of each entry.
			if (end == 0)
			{				
				b.append(fieldName);
				b.append(" LIKE '%'");
			}
			else
			{	
				if (end > 1)
				{
					b.append('(');
				}
				for (int i = 0; i < end; i ++)
				{
					if (i > 0)
					{
						b.append(" OR ");
					}
					
					PickListEntry value = values.get(i);
					
					b.append(fieldName);
					b.append(" LIKE '");
					b.append(escape(value.getValue(), true));
					b.append("%'");
				}
				
				if (end > 1)
				{
					b.append(')');
				}
			}
		}
 		else
		{
			// Ordering comparators pick their operator here, then write one comparison per entry,
			// joined by OR.
			if (comparator == BasicQualifierComparators.GREATER_THAN)
			{
				operator = " > ";
			}
			else if (comparator == BasicQualifierComparators.GREATER_OR_EQUAL)
			{
				operator = " >= ";
			}
			else if (comparator == BasicQualifierComparators.LESS_THAN)
			{
				operator = " < ";
			}
			else if (comparator == BasicQualifierComparators.LESS_OR_EQUAL)
			{
				operator = " <= ";
			}
			else
			{
				throw new RuntimeException("Invalid operator for picklist: " + comparator);
			}
			
			// With no entries, the comparison is made against an empty string literal.
			if (end == 0)
			{
				b.append(fieldName);
				b.append(operator);
				b.append(" ''");
			}
			else
			{	
				if ( end > 1 )
				{
					b.append(" (");
				}
				for (int i = 0; i < end; i ++)
				{
					if (i > 0)
					{
						b.append(joiner);
					}
					
					PickListEntry value = values.get(i);
					
					generateValue(b, fieldName, operator, value.getValue());
				}
				
				if (end > 1)
				{
					b.append(')');
				}
			}
		}
	}

	/**
	 * Writes one comparison; the value is quoted and escaped only for String-typed fields.
	 */
	private void generateValue(StringBuilder b, String fieldName, String operator, String value)
	{
		b.append(fieldName);
		b.append(operator);
		if (needsQuotes())
		{
			b.append("'");
			b.append(escape(value));
			b.append("'");
		}
		else
		{
			b.append(value);
		}
	}
	
	private final static XMLTag sFieldTag = XMLTagFactory.createStringTag("field");

	/**
	 * The old enum-based comparator tag is still read but is not given a value here;
	 * sComparatorTag carries the comparator's name instead.
	 */
	private final static XMLTag sDeprecatedComparatorTag = XMLTagFactory.createEnumTag("comparator", FilterOperation.class).deprecate();
	
	private final static XMLTag sComparatorTag = new XMLStringTag("qualifier-comparator");
	
	/**
	 * The value is stored as its string form, not as the typed value.
	 */
	private final static XMLTag sValueTag = XMLTagFactory.createStringTag("value", true);
	
	public List<XMLTag> getXMLTags()
	{
		return Arrays.asList(sFieldTag, sDeprecatedComparatorTag, sComparatorTag, sValueTag);
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		if (tag == sFieldTag)
		{
			return field;
		}
		else if (tag == sComparatorTag)
		{
			return comparator.getName();
		}
		else if (tag == sValueTag)
		{
			return getStringValue();
		}
		else
		{
			return super.getXMLTagValue(tag);
		}
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		if (tag == sFieldTag)
		{
			// Only the name is stored; it is resolved once the term is activated in a query.
			field = (String)value;
		}
		else if (tag == sDeprecatedComparatorTag)
		{
			// The old enum value is mapped by its constant name, and a name with no matching
			// comparator throws InvalidTagException.
			comparator = SFQualifierComparators.getInstance().getComparatorByName(((FilterOperation)value).name());
			if (comparator == null)
			{
				throw new InvalidTagException("Could not convert " + ((FilterOperation)value).name());
			}
		}
		else if (tag == sComparatorTag)
		{
			comparator = SFQualifierComparators.getInstance().getComparatorByName((String)value);
		}
		else if (tag == sValueTag)
		{
			// The raw string is kept as it is; getValue converts it once the field can be
			// resolved, because the field's type is not known while the XML is read.
			valueString = (String)value;
		}
		else
		{
			super.setXMLTagValue(tag, value);
		}
	}	
		
	@Override
	public SalesforceQueryFilterField clone()
	{
		// The clone context is opened here and closed in the finally block, so it is ended even
		// when cloning fails.
		XCloneContext.cInstance.begin();
		try
		{
			SalesforceQueryFilterField clone = (SalesforceQueryFilterField) XCloneContext.cInstance.clone(this, super.clone());
			// The clone must resolve its field against its own query, so the cache is cleared.
			clone.cachedField = null;
			// The query reference is replaced through the clone context by its counterpart from
			// the same clone operation.
			if (query != null)
				clone.query = (SFQuery) XCloneContext.cInstance.getCloned(query, false);
			return clone;
		}
		catch (CloneNotSupportedException oops)
		{
			// CloneNotSupportedException is rethrown unchecked to fit the narrowed clone
			// signature.
			throw new RuntimeException(oops);
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashing uses valueString, comparator and field name, the same three fields equals
		// compares, and not the typed value or query, so equal terms always hash alike.
		result = prime * result + ((valueString == null) ? 0 : valueString.hashCode());
		result = prime * result + ((comparator == null) ? 0 : comparator.hashCode());
		result = prime * result + ((field == null) ? 0 : field.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SalesforceQueryFilterField other = (SalesforceQueryFilterField) obj;
		// Terms are compared by their stored text: two terms with the same field name, comparator
		// and value string are equal even if they belong to different queries.
		if (valueString == null)
		{
			if (other.valueString != null)
				return false;
		}
		else if (!valueString.equals(other.valueString))
			return false;
		if (comparator == null)
		{
			if (other.comparator != null)
				return false;
		}
		else if (!comparator.equals(other.comparator))
			return false;
		if (field == null)
		{
			if (other.field != null)
				return false;
		}
		else if (!field.equals(other.field))
			return false;
		return true;
	}
	
	
}
