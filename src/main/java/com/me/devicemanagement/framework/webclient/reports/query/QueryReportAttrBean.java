package com.me.devicemanagement.framework.webclient.reports.query;

/**
 * TODO
 */
public class QueryReportAttrBean {
}
