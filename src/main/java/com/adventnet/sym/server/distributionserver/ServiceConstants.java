/*
 * Integer codes for agent install, uninstall and retry, and a distribution server log pull.
 */
package com.adventnet.sym.server.distributionserver;

public interface ServiceConstants {
	public static final int AGENT_INSTALL = 3001;
	public static final int AGENT_UNINSTALL = 3002;
	public static final int AGENT_RETRY = 3003;
	
	public static final int DS_LOG_PULL = 5001;
	
	
    
}
