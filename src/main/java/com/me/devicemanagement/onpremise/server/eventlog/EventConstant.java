/*
 * Adds one on-premise event code, 20000, to the inherited framework event constants.
 */
package com.me.devicemanagement.onpremise.server.eventlog;

public class EventConstant extends com.me.devicemanagement.framework.server.eventlog.EventConstant {

    public static final int FWS_TRIAL_ENABLED = 20000;
}
