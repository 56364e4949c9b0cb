/*
 * Joins two filter terms with a logical operator to form a binary node of a Salesforce query
 * filter tree, rendered as left side, operator and right side separated by single spaces.
 * Activation, validation and cloning all recurse into both sides, so nested nodes build
 * expressions of any depth. The two sides and the operator come either from the constructor or
 * from three XML tags. No parentheses are added here, so precedence depends on wrapping sides in
 * grouping terms.
 */
package com.sytalin.salesforce.core.internal.query;

import com.sytalin.salesforce.core.api.QSFQuery;
import com.sytalin.salesforce.core.api.query.QSFQueryFilterTerm;
import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.XCloneContext;
import com.subx.general.data.core.api.qualifier.IQualifierLogicalTerm;
import com.subx.general.data.core.api.qualifier.LogicalOperator;

import java.util.Arrays;
import java.util.List;

/**
 * <code>SalesforceQueryLogicalTerm</code> contains the methods needed to work with logical operators.
 */
public class SalesforceQueryLogicalTerm extends AbstractXMLable implements QSFQueryFilterTerm, IQualifierLogicalTerm {

    LogicalOperator operator;
    QSFQueryFilterTerm lhsTerm;
    QSFQueryFilterTerm rhsTerm;
    
    /**
     * Leaves the operator and both sides null, so all three must be restored through XML tags
     * before activate or generateQueryString is called.
     */
    public SalesforceQueryLogicalTerm() {
    }

    public SalesforceQueryLogicalTerm(QSFQueryFilterTerm lhsTerm, LogicalOperator operator, QSFQueryFilterTerm rhsTerm) {
        this.lhsTerm = lhsTerm;
        this.operator = operator;
        this.rhsTerm = rhsTerm;
    }
    
    @Override
    public void activate(QSFQuery query) {
        // The left side is activated before the right, and either side being null ends in a
        // NullPointerException.
        lhsTerm.activate(query);
        rhsTerm.activate(query);
    }

    @Override
    public QSFQueryFilterTerm getRightHandTerm() {
        return rhsTerm;
    }

    @Override
    public QSFQueryFilterTerm getLeftHandTerm() {
        return lhsTerm;
    }

    @Override
    public List<? extends QSFQueryFilterTerm> getTerms() {
        // Always a fixed-size list of two elements, in left-then-right order, and it includes null
        // entries for sides that are unset.
        return Arrays.asList(lhsTerm, rhsTerm);
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    @Override
    public void generateQueryString(StringBuilder b) {
        lhsTerm.generateQueryString(b);
        b.append(' ');
        // The operator is appended through its string form, so with sides A = 1 and B = 2 and an
        // operator that prints as AND, the result is A = 1 AND B = 2.
        b.append(operator);
        b.append(' ');
        rhsTerm.generateQueryString(b);
    }
    
    @Override
    public boolean isValid() {
        // Each null check comes before the matching isValid call, so the short-circuit reports an
        // incomplete term as invalid instead of throwing.
        return lhsTerm != null && lhsTerm.isValid() && operator != null && rhsTerm != null && rhsTerm.isValid();
    }
    
    private static final XMLTag sLHSTermTag = XMLTagFactory.createObjectTag("lhsTerm", cRegistry, false);
    private static final XMLTag sRHSTermTag = XMLTagFactory.createObjectTag("rhsTerm", cRegistry, false);
    /**
     * The operator is persisted through an enum tag, while both sides use object tags registered
     * in the same way as the grouping term's tag.
     */
    private static final XMLTag sOperatorTag = XMLTagFactory.createEnumTag("operator", LogicalOperator.class);
    
    public List<XMLTag> getXMLTags() {
        return Arrays.asList(sLHSTermTag, sRHSTermTag, sOperatorTag);
    }

    @Override 
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {

        // Tags are matched by identity against the static instances above, and any unmatched tag
        // is left to the superclass.
        if (tag == sLHSTermTag) {
            return lhsTerm;
        } else if (tag == sRHSTermTag) {
            return rhsTerm;
        } else if (tag == sOperatorTag) {
            return operator;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sLHSTermTag) {
            lhsTerm = (QSFQueryFilterTerm )value;
        } else if (tag == sRHSTermTag) {
            rhsTerm = (QSFQueryFilterTerm )value;
        } else if (tag == sOperatorTag) {
            operator = (LogicalOperator )value;
        } else {
            super.setXMLTagValue(tag, value);
        }
    }
    
    @Override
    public SalesforceQueryLogicalTerm clone() {
        // Begin and end enclose one clone-context session, and end runs in finally so the session
        // closes even if copying fails.
        XCloneContext.cInstance.begin();
        try {
            SalesforceQueryLogicalTerm clone;
            try {
                clone = (SalesforceQueryLogicalTerm )XCloneContext.cInstance.clone(this, super.clone());
                if (lhsTerm != null) {
                    // Each non-null side is replaced by the clone context's copy of it, and a null
                    // side stays null in the copy.
                    clone.lhsTerm = (QSFQueryFilterTerm)XCloneContext.cInstance.clone(lhsTerm);
                }
                if (rhsTerm != null) {
                    clone.rhsTerm = (QSFQueryFilterTerm)XCloneContext.cInstance.clone(rhsTerm);
                }
            } catch (CloneNotSupportedException e) {
                // The checked CloneNotSupportedException is rethrown unchecked so that clone keeps
                // a plain signature.
                throw new RuntimeException(e);
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

}
