package com.me.devicemanagement.framework.server.config;

/**
 * Configuration constants of the framework; the product's constants extend these.
 */
public interface ConfigConstants {
}
