/*
 * Adds rebranding image file names and OS group names to the framework's DCServerConstants, so
 * callers using this class see both sets of constants.
 */
package com.adventnet.sym.server.util;

/**
 * Server related constant fields.
 */

public class DCServerConstants extends com.me.devicemanagement.framework.server.general.DCServerConstants {

    public static final String REBRANDED_AGENT_LOGO = "rebranded-agent-logo.gif";
	public static final String REBRANDED_SSP_ICON = "rebranded-ssp-icon.ico";
	
    public static final String DC_MACOSGROUP = "macosgroup";
	public static final String DC_LINUXOSGROUP = "linuxosgroup";
	

}
