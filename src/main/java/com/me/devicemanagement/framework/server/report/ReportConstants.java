package com.me.devicemanagement.framework.server.report;

/**
 * Report constants of the framework; the product's constants extend these.
 */
public interface ReportConstants {
}
