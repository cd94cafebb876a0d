/*
 * Callback contract for code that reacts when a distribution server is installed or uninstalled.
 */
package com.adventnet.sym.server.distributionserver;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.List;

public interface BranchDSListener {
	public void dsInstalled(List<SoMEvent> alSoMEvent);
	public void dsUnInstalled(List<SoMEvent> alSoMEvent);
}
