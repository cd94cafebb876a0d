/*
 * Loads the core service handler when the service starts, choosing the cloud class when
 * CustomerInfoUtil reports SAS and the on-premise class otherwise, and calls its initiate. Destroy
 * passes on to that same instance, while create and stop only log.
 */
package com.adventnet.sym.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service of the core module: loads the core handler for the deployment type and delegates initiate
 * and destroy to it.
 */
public class DCService implements Service {

    private Logger logger = Logger.getLogger(DCService.class.getName());
    /**
     * Static and set only in start, so destroy depends on start having completed first.
     */
    private static ServiceHandlerAPI handlerObj = null;

    private static String onPremiseHandler = "com.me.dconpremise.server.service.DCServiceHandler";
    private static String cloudHandler = "com.me.dccloud.server.service.DCServiceHandler";

    @Override
    public void create(DataObject serviceDO) throws Exception {
        logger.log(Level.INFO, "Creating DC Service...");
    }

    @Override
    public void start() throws Exception {
        logger.log(Level.INFO, "Starting DC Service...");
        // The class is named only at run time; it needs a public no-argument constructor and must
        // implement ServiceHandlerAPI, or the instantiation or the cast throws.
        handlerObj = (ServiceHandlerAPI) Class.forName(CustomerInfoUtil.getInstance().isSAS() ? cloudHandler : onPremiseHandler).newInstance();
        handlerObj.initiate();
    }

    @Override
    public void stop() throws Exception {
        logger.log(Level.INFO, "Stopping DC Service...");
    }

    @Override
    public void destroy() throws Exception {
        logger.log(Level.INFO, "Destroying DC Service...");
        handlerObj.destroy();
    }
}
