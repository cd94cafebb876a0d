package com.me.devicemanagement.framework.webclient.audit;

/**
 * TODO
 */
public class EventLogUtil {
}
