package com.me.devicemanagement.framework.webclient.reports;

/**
 * TODO
 */
public class ReportBIUtil {
}
