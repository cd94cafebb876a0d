/*
 * Starts the remote control service's handler only when the desktop module is enabled, choosing
 * the cloud or on-premise handler class by deployment type and loading it by name. If that module
 * is disabled, start only logs and leaves handlerObj null. The other lifecycle methods only log,
 * and destroy never calls the handler's destroy.
 */
package com.adventnet.sym.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteControlService implements Service {
	/**
	 * Logs through the shared named logger "RDSLogger", so these messages go with the other output
	 * of that logger.
	 */
	private Logger logger = Logger.getLogger("RDSLogger");
	private static ServiceHandlerAPI handlerObj = null;
    
    private static String onPremiseHandler = "com.me.dconpremise.server.service.RemoteControlServiceHandler";
    private static String cloudHandler = "com.me.dccloud.server.service.RemoteControlServiceHandler";

	public void create(DataObject dobj) {
		logger.log(Level.INFO, "_____________________________________________________________________________________________");
		logger.log(Level.INFO, "Creating Remote Control Service...");
		logger.log(Level.INFO, "_____________________________________________________________________________________________");
	}

	public void start() throws Exception {

		// When this is false no handler is created, so later code cannot assume handlerObj is set.
		if(DMApplicationHandler.getInstance().getDesktopModuleState()){
			logger.log(Level.INFO, "Starting Remote Control Service...");
		    if(!CustomerInfoUtil.getInstance().isSAS()){
	                // Reflection or cast failures propagate out of start.
	                handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
	                handlerObj.initiate();
		    	} else {
	                handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
	                handlerObj.initiate();
		    	}
		}
		else {
			logger.log(Level.INFO, "Not needed for mdm_product hence, bypassed");
		}
		
	}

	public void stop() throws Exception {
		logger.log(Level.INFO, "Stopping Remote Control Service...");
	}

	public void destroy() {
		logger.log(Level.INFO, "Destroying Remote Control Service...");
	}

}
