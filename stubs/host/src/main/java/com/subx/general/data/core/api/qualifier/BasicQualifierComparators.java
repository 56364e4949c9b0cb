// Stand-in for the absent host application: the six basic comparators.
package com.subx.general.data.core.api.qualifier;

import java.util.List;

@SuppressWarnings("rawtypes")
public class BasicQualifierComparators implements IQualifierComparatorRegistry {

	public static final QualifierComparator EQUALS = new QualifierComparator("EQUALS", "=", 2);
	public static final QualifierComparator NOT_EQUALS = new QualifierComparator("NOT_EQUALS", "!=", 2);
	public static final QualifierComparator GREATER_THAN = new QualifierComparator("GREATER_THAN", ">", 2);
	public static final QualifierComparator GREATER_OR_EQUAL = new QualifierComparator("GREATER_OR_EQUAL", ">=", 2);
	public static final QualifierComparator LESS_THAN = new QualifierComparator("LESS_THAN", "<", 2);
	public static final QualifierComparator LESS_OR_EQUAL = new QualifierComparator("LESS_OR_EQUAL", "<=", 2);

	protected BasicQualifierComparators() {
	}

	@Override
	public List<QualifierComparator> getAllComparators() {
		return List.of(EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL);
	}
}
