/*
 * Holds a typed collection of values and renders it as one comma-separated list, escaping and
 * single-quoting each item when the type is DataType.String and joining the plain toString values
 * for any other type.
 */
package com.sytalin.salesforce.core.internal.query;

import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.qualifier.IQualifierExpression;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public class CollectionExpression implements IQualifierExpression
{
	private DataType type;
	private Collection<Object> objects;

	public CollectionExpression(DataType type, Collection<Object> objects)
	{
		this.type = type;
		this.objects = objects;
	}

	public DataType getType()
	{
		return type;
	}

	public Collection<Object> getObjects()
	{
		return objects;
	}

	@Override
	public String toString()
	{
		// Each item is escaped, then the joiner adds the outer quotes, so ["a", "O'b"] becomes
		// 'a','O\'b'; an empty collection gives '' and a null item gives 'null'.
		if ( type == DataType.String )
			return objects.stream().map(object -> escape(Objects.toString(object))).collect(Collectors.joining("','","'","'"));
		else
			return getUnquotedStringRepresentation();
	}

	public String getUnquotedStringRepresentation()
	{
		return objects.stream().map(Objects::toString).collect(Collectors.joining(","));
	}

	public String escape(String string)
	{
		return escape(string, false);
	}

	public String escape(String string, boolean forLike)
	{
		// Backslashes must be doubled first, or the backslashes added before quotes below would be
		// doubled again.
		string = string.replace("\\", "\\\\");
		string = string.replace("\"", "\\\"");
		string = string.replace("'", "\\'");
		if (forLike)
		{
			string = string.replace("_", "\\_");
			string = string.replace("%", "\\%");
		}
		return string;
	}
}
