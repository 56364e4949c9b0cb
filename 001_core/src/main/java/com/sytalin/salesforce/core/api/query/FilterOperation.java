/*
 * Renaming or removing a constant would stop older saved queries that use it from matching their
 * comparator.
 */
package com.sytalin.salesforce.core.api.query;

/**
 * Comparators as older saved queries stored them; read only. Each name is the name of the
 * QualifierComparator it stands for.
 */
public enum FilterOperation {
	EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, CONTAINS, NOT_CONTAINS, STARTS_WITH, INCLUDES, EXCLUDES;
}
