package com.me.devicemanagement.framework.server.status;

/**
 * Status constants of the framework; the product's constants extend these.
 */
public class StatusConstants {
}
