// Stand-in for the absent host application: turns filter logic such as "1 AND (2 OR NOT 3)" into a term tree and back.
package com.subx.general.data.core.api.qualifier;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numbers are 1-based positions in the list of field terms. AND and OR may not be mixed without
 * parentheses; NOT applies to the number or parenthesised group after it. Keywords ignore case.
 */
public class QualifierBuilder {

	private static final Pattern sToken = Pattern.compile("\\s*(?:(\\d+)|(\\()|(\\))|([A-Za-z]+)|(\\S))");

	private final IQualifierTermFactory<?> factory;

	private List<? extends IQualifierTerm> terms;
	private String text;
	private Matcher matcher;
	private String token;
	private int tokenStart;

	public QualifierBuilder(IQualifierTermFactory<?> factory) {
		this.factory = factory;
	}

	public IQualifierTerm composeQuery(String logic, List<? extends IQualifierTerm> fieldTerms) throws ParseException {
		terms = fieldTerms;
		text = logic;
		matcher = sToken.matcher(logic);
		next();
		IQualifierTerm result = parseExpression();
		if (token != null) {
			throw error("Unexpected '" + token + "'");
		}
		return result;
	}

	private IQualifierTerm parseExpression() throws ParseException {
		IQualifierTerm lhs = parseUnary();
		LogicalOperator operator = null;
		while (token != null && (token.equals("AND") || token.equals("OR"))) {
			LogicalOperator op = LogicalOperator.valueOf(token);
			if (operator != null && op != operator) {
				throw error("Use parentheses to combine AND and OR");
			}
			operator = op;
			next();
			lhs = factory.createLogicalTerm(lhs, op, parseUnary());
		}
		return lhs;
	}

	private IQualifierTerm parseUnary() throws ParseException {
		if (token == null) {
			throw error("Filter logic is incomplete");
		}
		if (token.equals("NOT")) {
			next();
			return group(true, parseUnary());
		}
		if (token.equals("(")) {
			next();
			IQualifierTerm inner = parseExpression();
			if (!")".equals(token)) {
				throw error(token == null ? "Missing ')'" : "Expected ')' instead of '" + token + "'");
			}
			next();
			return group(false, inner);
		}
		if (Character.isDigit(token.charAt(0))) {
			int index = Integer.parseInt(token);
			if (index < 1 || index > terms.size()) {
				throw error("There is no filter condition " + index);
			}
			next();
			return terms.get(index - 1);
		}
		throw error("Unexpected '" + token + "'");
	}

	private IQualifierTerm group(boolean negated, IQualifierTerm inner) {
		IQualifierGroupingTerm group = factory.createGroupingTerm(negated);
		group.setGroupedTerm(inner);
		return group;
	}

	private void next() throws ParseException {
		if (matcher.lookingAt()) {
			token = matcher.group().trim().toUpperCase();
			tokenStart = matcher.end() - token.length();
			if (matcher.group(5) != null) {
				throw error("Unexpected '" + token + "'");
			}
			matcher.region(matcher.end(), text.length());
		} else {
			token = null;
			tokenStart = text.length();
		}
	}

	private ParseException error(String message) {
		return new ParseException(message + " at position " + (tokenStart + 1) + " of the filter logic", tokenStart);
	}

	/** The filter logic text of a term tree built from fieldTerms. */
	public String getLogicalExpression(IQualifierTerm term, List<? extends IQualifierTerm> fieldTerms) {
		if (term instanceof IQualifierLogicalTerm) {
			IQualifierLogicalTerm logical = (IQualifierLogicalTerm) term;
			return getLogicalExpression(logical.getLeftHandTerm(), fieldTerms) + " " + logical.getOperator() + " "
					+ getLogicalExpression(logical.getRightHandTerm(), fieldTerms);
		}
		if (term instanceof IQualifierGroupingTerm) {
			IQualifierGroupingTerm group = (IQualifierGroupingTerm) term;
			String inner = getLogicalExpression(group.getGroupedTerm(), fieldTerms);
			if (!group.isNegated()) {
				return "(" + inner + ")";
			}
			return group.getGroupedTerm() instanceof IQualifierLogicalTerm ? "NOT (" + inner + ")" : "NOT " + inner;
		}
		for (int i = 0; i < fieldTerms.size(); i++) {
			if (fieldTerms.get(i) == term) {
				return Integer.toString(i + 1);
			}
		}
		return "?";
	}
}
