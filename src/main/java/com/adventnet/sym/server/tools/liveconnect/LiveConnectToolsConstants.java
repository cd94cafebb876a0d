package com.adventnet.sym.server.tools.liveconnect;

/**
 * Shared numeric codes for live-connect tools and message kinds.
 */
public class LiveConnectToolsConstants {

    //Tools which are used in DesktopCentral
    public static final int REMOTE_TASK_MANAGER = 1;

    //Message types
    public static final int MSG_SUCESS_TYPE = 2;
    /**
     * Error is 1, success 2 and alert 3; the values are not in declaration order.
     */
    public static final int MSG_ERROR_TYPE = 1;
    public static final int MSG_ALERT_TYPE = 3;

}
