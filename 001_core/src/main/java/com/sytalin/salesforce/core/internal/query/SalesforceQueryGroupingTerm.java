/*
 * Wraps one filter term so that it renders in parentheses inside a Salesforce query string, and
 * carries that term through activation, validation, XML persistence and cloning. Activation and
 * query generation are forwarded to the wrapped term, so it must be set first, either through
 * setGroupedTerm or by restoring the single XML tag this class handles. Any other XML tag goes to
 * the superclass.
 */
package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.XCloneContext;
import com.subx.general.data.core.api.qualifier.IQualifierGroupingTerm;
import com.subx.general.data.core.api.qualifier.IQualifierTerm;

import java.util.Arrays;
import java.util.List;

/**
 * <code>SalesforceQueryGroupingTerm</code> contains the methods needed to work with grouped Salesforce qualifier terms.
 */
public class SalesforceQueryGroupingTerm extends AbstractXMLable implements QSFQueryFilterTerm, IQualifierGroupingTerm {
    /**
     * Stays null after the no-argument constructor until it is set, and activate and
     * generateQueryString dereference it directly, so it must be set before either is called.
     */
    protected QSFQueryFilterTerm groupedTerm;
    
    public SalesforceQueryGroupingTerm() {
    }

    @Override
    public void activate(QSFQuery query) {
        groupedTerm.activate(query);
    }

    public void setGroupedTerm(IQualifierTerm term) {
        // The cast requires the argument to implement QSFQueryFilterTerm; any other IQualifierTerm
        // fails with a ClassCastException.
        groupedTerm = (QSFQueryFilterTerm )term; 
    }

    @Override
    public List<? extends QSFQueryFilterTerm> getTerms() {
        // Returns a fixed-size, one-element list from Arrays.asList, which still holds a single
        // null element if no term has been set.
        return Arrays.asList(groupedTerm);
    }

    @Override
    public void generateQueryString(StringBuilder b) {
        // For a wrapped term that renders as A = 1, the buffer receives (A = 1), which keeps the
        // term together when it is joined with other terms by logical operators.
        b.append('(');
        groupedTerm.generateQueryString(b);
        b.append(')');
    }

    @Override
    public QSFQueryFilterTerm getGroupedTerm() {
        return groupedTerm;
    }
    
    public boolean isNegated() {
        return false;
    }

    private static final XMLTag sGroupedTerm = XMLTagFactory.createObjectTag("gTerm", cRegistry, false);
    
    @Override 
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are compared by identity, which works because each tag is a single static instance.
        if (tag == sGroupedTerm) {
            return groupedTerm;
        }
        return super.getXMLTagValue(tag);
    }
    
    public List<XMLTag> getXMLTags() {
        return Arrays.asList(sGroupedTerm);
    }
    
    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sGroupedTerm) {
            groupedTerm = (QSFQueryFilterTerm )value;
        } else {
            super.setXMLTagValue(tag, value);
        }
    }
    @Override
    public boolean isValid() {
        // A term is valid only when one is set and that term is itself valid, so the check
        // recurses down the whole term tree.
        return groupedTerm != null && groupedTerm.isValid();
    }

    @Override
    public SalesforceQueryGroupingTerm clone() {
        // Begin and end bracket the copy in one clone-context session, and end runs in finally so
        // the pair stays balanced even when cloning throws.
        XCloneContext.cInstance.begin();
        try {
            SalesforceQueryGroupingTerm clone;
            try {
                clone = (SalesforceQueryGroupingTerm )XCloneContext.cInstance.clone(this, super.clone());
                if (groupedTerm != null) {
                    // The wrapped term is replaced by the clone context's copy of it, and a null
                    // term stays null.
                    clone.groupedTerm = (QSFQueryFilterTerm)XCloneContext.cInstance.clone(groupedTerm);
                }
            } catch (CloneNotSupportedException e) {
                // CloneNotSupportedException is checked, so it is wrapped in a RuntimeException
                // and clone needs no throws clause.
                throw new RuntimeException(e);
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

}
