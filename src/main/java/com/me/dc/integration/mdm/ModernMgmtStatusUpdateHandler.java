/*
 * Base class for status-update handlers. getInstance returns a
 * WindowsModernMgmtStatusUpdateHandler for agent type 301 and null for any other value. Each
 * subclass implements handleStatusUpdate on the given Properties, and that method may throw.
 */
package com.me.dc.integration.mdm;

import com.me.dc.integration.mdm.windows.WindowsModernMgmtStatusUpdateHandler;

import java.util.Properties;
import java.util.logging.Logger;

public abstract class ModernMgmtStatusUpdateHandler {

    protected static Logger logger = Logger.getLogger( "MDMModernMgmtLogger" );

    public static ModernMgmtStatusUpdateHandler getInstance (Integer agentTypeConstant) {

        ModernMgmtStatusUpdateHandler modernMgmtStatusUpdateHandler = null;

        // 301 is the windows agent status update queue data type
        if (agentTypeConstant.equals(301)) {

            modernMgmtStatusUpdateHandler = new WindowsModernMgmtStatusUpdateHandler();
        }

        return modernMgmtStatusUpdateHandler;
    }

    public abstract void handleStatusUpdate (Properties properties) throws Exception;
}
