package com.me.devicemanagement.framework.server.alerts;

/**
 * Alert constants of the framework; the product's constants extend these.
 */
public class AlertConstants {
}
