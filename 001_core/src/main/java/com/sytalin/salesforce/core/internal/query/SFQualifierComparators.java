/*
 * Adds Salesforce text-matching and multi-select comparators to the basic comparator set, shares
 * them through one instance, and chooses which comparators apply to a field from its flags and
 * data type. The instance keeps a combined list built once, while the static getters build a new
 * fixed-size list on each call.
 */
package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.QSFField;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.IField;
import com.subx.general.data.core.api.qualifier.BasicQualifierComparators;
import com.subx.general.data.core.api.qualifier.QualifierComparator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Salesforce data query terms use this class which
 * overrides the BasicQualifierComparators class and specific to Salesforce.
 *
 */
public class SFQualifierComparators extends BasicQualifierComparators
{
	/**
	 * The three text comparators are built with DataType.String, whereas INCLUDES and EXCLUDES use
	 * the constructor without a data type.
	 */
	public static final QualifierComparator CONTAINS = new QualifierComparator("CONTAINS", Messages //$NON-NLS-1$
			.getString("SFQualifierComparators.Contains"), 2, DataType.String); //$NON-NLS-1$

	public static final QualifierComparator NOT_CONTAINS = new QualifierComparator("NOT_CONTAINS", Messages //$NON-NLS-1$
			.getString("SFQualifierComparators.NotContains"), 2, DataType.String); //$NON-NLS-1$

	public static final QualifierComparator STARTS_WITH = new QualifierComparator("STARTS_WITH", Messages //$NON-NLS-1$
			.getString("SFQualifierComparators.StartsWith"), 2, DataType.String); //$NON-NLS-1$

	public static final QualifierComparator INCLUDES = new QualifierComparator("INCLUDES", Messages //$NON-NLS-1$
			.getString("SFQualifierComparators.Includes"), -1); //$NON-NLS-1$

	public static final QualifierComparator EXCLUDES = new QualifierComparator("EXCLUDES", Messages //$NON-NLS-1$
			.getString("SFQualifierComparators.Excludes"), -1); //$NON-NLS-1$

	/**
	 * Static fields start in textual order, so INSTANCE must stay below the five constants or its
	 * constructor would put nulls into allComparators.
	 */
	public static final SFQualifierComparators INSTANCE = new SFQualifierComparators();

	public static SFQualifierComparators getInstance()
	{
		return INSTANCE;
	}

	private List<QualifierComparator> allComparators;

	private SFQualifierComparators()
	{
		List<QualifierComparator> myComps = Arrays.asList(CONTAINS,NOT_CONTAINS,STARTS_WITH,INCLUDES,EXCLUDES);
		// Calls super because the override below would still return null here; inherited
		// comparators come first, followed by the five Salesforce ones.
		allComparators = Stream.concat(super.getAllComparators().stream(), myComps.stream()).collect(Collectors.toList());
	}


	@Override
	public List<QualifierComparator> getAllComparators()
	{
		return allComparators;
	}

    public List<QualifierComparator> getComparators(IField f)
    {
    	// The cast comes before the null check: null casts to null and gets all comparators, while
    	// any non-QSFField throws ClassCastException.
    	QSFField field = (QSFField)f;
        if ( field == null )
            return getAllComparators();
        // The first matching check wins, so a field that is both boolean and picklist gets only
        // EQUALS and NOT_EQUALS, and ID fields get numeric operators even when their type is
        // String.
        if ( field.isBooleanValue() )
        	return getBooleanOperators();
        if ( field.isPickList() )
        	return getPickListOperators();
        if ( field.isMultiPicklist() )
        	return getMultiPickListOperators();
        if ( field.isIDField() )
        	return getNumericOperators();
        if ( field.getType() == DataType.String )
        	return getStringOperators();
        return getNumericOperators();
    }

    /**
     * String gets string operators, and every other type, including null, gets numeric ones.
     */
    public  List<QualifierComparator> getComparators(DataType type)
    {
        if (type == DataType.String)
            return getStringOperators();
        else
            return getNumericOperators();
    }

    public static List<QualifierComparator> getStringOperators()
	{
		return Arrays.asList(EQUALS,NOT_EQUALS,GREATER_THAN,GREATER_OR_EQUAL,LESS_THAN,LESS_OR_EQUAL,CONTAINS,NOT_CONTAINS,STARTS_WITH);
	}

	public static List<QualifierComparator> getPickListOperators()
	{
		return Arrays.asList(EQUALS,NOT_EQUALS,GREATER_THAN,GREATER_OR_EQUAL,LESS_THAN,LESS_OR_EQUAL);
	}

	public static List<QualifierComparator> getMultiPickListOperators()
	{
		return Arrays.asList(EQUALS,NOT_EQUALS,INCLUDES,EXCLUDES);
	}

	public static List<QualifierComparator> getNumericOperators()
	{
		return Arrays.asList(EQUALS,NOT_EQUALS,GREATER_THAN,GREATER_OR_EQUAL,LESS_THAN,LESS_OR_EQUAL);
	}

	public static List<QualifierComparator> getBooleanOperators()
	{
		return Arrays.asList(EQUALS,NOT_EQUALS);
	}
}
