/*
 * Holds the remote event viewer's logger name and a connection success text.
 */
package com.adventnet.sym.server.tools.eventmanager;

public class RemoteEventViewerConstants {
	public static final String REMOTE_EVENT_VIEWER_LOG = "RemoteEventViewerLogger";
	public static final String CONNECTED_SUCC_REM = "Connection Success";
}
