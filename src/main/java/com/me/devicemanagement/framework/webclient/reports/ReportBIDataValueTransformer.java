package com.me.devicemanagement.framework.webclient.reports;

/**
 * Turns a stored value of a reporting-tool (BI) export column into the value shown.
 */
public interface ReportBIDataValueTransformer {

    /**
     * Gets the previous transformer's result, so transformers chain in the listed order.
     */
    Object transformValue(String columnName, Object dataValue);
}
