/*
 * Holds the operator and value choices a custom report offers for text, integer, date, boolean and
 * i18n columns, each paired with an _I18N array of the same length and order, so index i of one
 * names the key of index i of the other. It also maps a stored operator name to a QueryConstants
 * comparator and to the value to compare against. getOperatorValue and getSearchString work as a
 * pair: like, starts_with and ends_with all become LIKE, and only the wildcard placement from
 * getSearchString tells them apart.
 */
package com.me.devicemanagement.framework.server.customreport;

import com.adventnet.ds.query.QueryConstants;

/**
 * The operators custom reports offer per data type (with their i18n keys), and their meaning as
 * query comparators.
 */
public class CRConstantValues {

    public static final String[] CHATOPERATORLIST = {"equal", "not_equal", "like", "not_like", "starts_with", "ends_with"};
    public static final String[] CHATOPERATORLIST_I18N = {"dc.cr.operator.equal", "dc.cr.operator.not_equal", "dc.cr.operator.like",
        "dc.cr.operator.not_like", "dc.cr.operator.starts_with", "dc.cr.operator.ends_with"};
    public static final String[] INTOPERATORLIST = {"equal", "not_equal", "greater_than", "less_than"};
    public static final String[] INTOPERATORLIST_I18N = {"dc.cr.operator.equal", "dc.cr.operator.not_equal", "dc.cr.operator.greater_than",
        "dc.cr.operator.less_than"};
    /**
     * before maps to LESS_THAN, after to GREATER_THAN and between to BETWEEN in getOperatorValue.
     */
    public static final String[] DATEOPERATORLISTCR = {"before", "after", "between"};
    public static final String[] DATEOPERATORLISTCR_I18N = {"dc.cr.operator.before", "dc.cr.operator.after", "dc.cr.operator.between"};
    public static final String[] BOOLEANOPERATORLIST = {"equal"};
    public static final String[] BOOLEANOPERATORLIST_I18N = {"dc.cr.operator.equal"};
    public static final String[] BOOLEANVALUELIST = {"true", "false"};
    public static final String[] BOOLEANVALUELIST_I18N = {"dc.common.TRUE", "dc.common.FALSE"};
    public static final String[] I18N_OPERATOR_LIST = {"equal", "not_equal"};
    public static final String[] I18N_OPERATOR_LIST_I18N = {"dc.cr.operator.equal", "dc.cr.operator.not_equal"};

    /** The query comparator of an operator. */
    public static int getOperatorValue(String operator) {
        // Null becomes empty text and falls through to EQUAL. Names are lowercased and spaces
        // become underscores, so "Not Equal" gives NOT_EQUAL. Any unknown name, including "equal",
        // gives EQUAL.
        switch (operator == null ? "" : operator.toLowerCase().replace(' ', '_')) {
            case "not_equal":
                return QueryConstants.NOT_EQUAL;
            case "like":
            case "starts_with":
            case "ends_with":
                return QueryConstants.LIKE;
            case "not_like":
                return QueryConstants.NOT_LIKE;
            case "greater_than":
            case "after":
                return QueryConstants.GREATER_THAN;
            case "less_than":
            case "before":
                return QueryConstants.LESS_THAN;
            case "between":
                return QueryConstants.BETWEEN;
            default:
                return QueryConstants.EQUAL;
        }
    }

    /** The value to compare with for the operator: wildcards (*) around text for like, before it for ends_with, after it for starts_with. */
    public static Object getSearchString(Object searchValue, String operator) {
        // Normalised the same way as in getOperatorValue. For example, "abc" with "Starts With"
        // becomes "abc*", and not_like also wraps the value on both sides to go with NOT_LIKE.
        String op = operator == null ? "" : operator.toLowerCase().replace(' ', '_');
        switch (op) {
            case "like":
            case "not_like":
                return "*" + searchValue + "*";
            case "starts_with":
                return searchValue + "*";
            case "ends_with":
                return "*" + searchValue;
            default:
                return searchValue;
        }
    }

    /** "AND" or "OR" for the logical operator as stored ("and", "&&", "or", "||"). */
    public static String getLogicalOperator(String logicalOperator) {
        // After trimming, only "or" in any case or "||" gives OR; null and every other text give
        // AND.
        return logicalOperator != null && (logicalOperator.trim().equalsIgnoreCase("or") || logicalOperator.trim().equals("||")) ? "OR" : "AND";
    }
}
