/*
 * Connects the inherited remote control service to the service handler lifecycle; only initiate
 * does any work, calling RDSOnPremiseUtil's startup handling through its singleton, while
 * initialize and destroy do nothing.
 */
package com.me.dconpremise.server.service;

import com.adventnet.sym.server.service.RemoteControlService;
import com.me.dconpremise.server.tools.RDSOnPremiseUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

public class RemoteControlServiceHandler extends RemoteControlService implements ServiceHandlerAPI{  
	
	public RemoteControlServiceHandler(){
		super();
	}

	@Override
	public void initialize() {
	}
	
	@Override
	public void initiate() {
		RDSOnPremiseUtil.getInstance().doRDSStartupHandling();
	}
	
	@Override
	public void destroy() {		
	}
	
}
