package com.sytalin.salesforce.core.internal.query;

/**
 * <code>SalesforceQueryNotTerm</code> is a grouping term that negates its grouped term.
 */
public class SalesforceQueryNotTerm extends SalesforceQueryGroupingTerm {

    @Override
    public void generateQueryString(StringBuilder b) {
        b.append('(');
        // For inner text X the output is "( NOT X)", with a space after the opening parenthesis.
        b.append(" NOT ");
        groupedTerm.generateQueryString(b);
        b.append(')');
    }
    
    @Override
    public boolean isNegated() {
        return true;
    }
}
