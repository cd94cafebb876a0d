package com.me.devicemanagement.framework.server.eventlog;

/**
 * Event ids and user names of the framework's event log; the product's constants extend these.
 */
public class EventConstant {

    /** The user name events carry when the server itself, not a user, caused them. */
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}
