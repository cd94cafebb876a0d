/*
 * A lifecycle service for Patch Manager Plus that chooses its handler class by deployment type at
 * start. The hosted-service case loads the cloud handler and the other case loads the on-premise
 * handler, both by name through reflection. The static handlerObj set there is what destroy shuts
 * down, so destroy depends on start having run. handleOrg cuts the product down to patch features
 * by disabling unrelated schedulers and, outside MSP mode, trimming logon tracking, user modules
 * and advanced search parameters.
 */
package com.adventnet.sym.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.PMPServiceUtil;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the creation, starting and stopping of the Patch Manager Plus Service
 */
public class PatchManagerPlusService implements Service
{
    private Logger logger = null;
    /**
     * Static and shared across instances; holds the handler from the most recent start.
     */
    private static ServiceHandlerAPI handlerObj = null;
    
    private static String onPremiseHandler = "com.me.pmponpremise.server.service.PMPServiceHandler";
    private static String cloudHandler = "com.me.dccloud.server.service.PMPServiceHandler";

    public PatchManagerPlusService()
    {
        logger = Logger.getLogger(PatchManagerPlusService.class.getName());
    }

    @Override
    public void create(DataObject serviceDO) throws Exception {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Creating PatchManagerPlusService Service..." );
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }

    @Override
    public void start() throws Exception {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Starting PatchManagerPlusService Service..." );
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        
        if(!CustomerInfoUtil.getInstance().isSAS()){
        	// A missing class, a missing no-argument constructor or a failed cast throws out of
        	// start, leaving handlerObj unset.
        	handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
            handlerObj.initiate();
        } else {
        	handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
            handlerObj.initiate();
        }
    }

    @Override
    public void stop() throws Exception {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Stoping PatchManagerPlusService Service..." );
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }

    @Override
    public void destroy()throws Exception  {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Destroying PatchManagerPlusService Service..." );
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        // Throws NullPointerException if start did not assign handlerObj first.
        handlerObj.destroy();
    }
    
    

	@Override
	public void handleSystem() {
	}

	/**
	 * No try block here, so an exception from any step propagates to the caller and skips the
	 * steps after it.
	 */
	@Override
	public void handleOrg() {
		logger.log(Level.INFO,"Disabling the schedulers of Inventory, RDS, ChatHistory, ToolsLog, MDMSchedules, ADScheduler, CleanULH");
		// Passing false turns the listed schedulers off; this runs for MSP and non-MSP set-ups
		// alike.
		PMPServiceUtil.changeSchedulerStatusForPMP(false);
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
    	if(!isMSP){
    		// Non-MSP set-ups have one default customer, and its ID drives the logon tracking
    		// change.
    		Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
    		UserLogonUtil.getInstance().disableUserLogonTracking(customerID);
    		// The module and search trimming runs only after logon tracking was disabled without
    		// error.
    		PMPServiceUtil.retainOnlyPMPUserModules();
    		PMPServiceUtil.hideAdvSearchParams();
    	}
	}

}
