package com.me.devicemanagement.framework.server.alerts;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The plug-in of a scheduled alert: given the alert's schedule inputs, it checks whether the alert
 * is due and sends it.
 */
public abstract class DCAlertHandler {

    /**
     * Exceptions pass to the caller. Each plug-in chooses the keys of the returned table.
     */
    public abstract Hashtable handleAlert(Properties alertParams) throws Exception;
}
