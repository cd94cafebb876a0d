package com.me.devicemanagement.framework.server.customreport;

/**
 * One condition of a custom report: the column, the operator, the value (and the fixed values the column offers), how it joins the previous
 * condition (AND/OR) and whether text is compared case sensitively.
 */
public class CRCriteria {

    public Long columnID;
    public String columnName;
    public String columnDataType;
    public java.util.LinkedHashMap browseValues;
    public String operatorValue;
    public String operatorValue_i18n;
    public String searchValue;
    /**
     * When null it is stored as an empty string, which getLogicalOperator reads as AND.
     */
    public String logicalOperatorValue;
    public String logicalOperatorValue_i18n;
    public boolean caseSensitive;
}
