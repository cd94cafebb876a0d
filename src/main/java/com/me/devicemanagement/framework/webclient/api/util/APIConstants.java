package com.me.devicemanagement.framework.webclient.api.util;

/**
 * Marker for the REST API's message constants; each module's constants class implements it.
 */
public interface APIConstants {
}
