/*
 * Contract for installing or uninstalling an agent, reporting its server version, and mapping
 * install error codes to text.
 */
package com.adventnet.sym.server.agent;

import java.util.Hashtable;

public interface AgentInstaller {
	
	public Hashtable installAgent();
	
	public Hashtable unInstallAgent();

	public String getServerAgentVersion();
	
	public String checkAgentInstallCode(int errorcode);
	
}
