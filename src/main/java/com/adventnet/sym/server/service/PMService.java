/*
 * A server service for patch management that picks its real start-up handler at run time. When the
 * product runs as a hosted service it uses the cloud handler class; otherwise it uses the
 * on-premise one. The class is loaded by name and started through ServiceHandlerAPI. The static
 * handlerObj set by start is the one destroy later shuts down, so start must run before destroy.
 * handleSystem registers a SoM listener. handleOrg runs a fixed series of org-level set-up steps:
 * default deployment policies, patch static values, the distribution server store path, the
 * cleanup XML and a one-time removal of system health view filters.
 */
package com.adventnet.sym.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PopulateViewFiltersUtil;
import com.adventnet.sym.server.patch.util.SoMListenerImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMService implements Service {
    
    private Logger logger = null;
    /**
     * Static, so every instance shares the handler created by the last start call.
     */
    private static ServiceHandlerAPI handlerObj = null;
    
    /**
     * Fully qualified class names loaded by reflection; each needs a public no-argument
     * constructor and must implement ServiceHandlerAPI.
     */
    private static String onPremiseHandler = "com.me.dconpremise.server.service.PMServiceHandler";
    private static String cloudHandler = "com.me.dccloud.server.service.PMServiceHandler";

    public PMService() {
        logger = Logger.getLogger(PMService.class.getName());
    }
    
    @Override
    public void create(DataObject serviceDO) throws Exception {
        logger.log(Level.INFO, "Creating PMService...");
    }

    @Override
    public void start() throws Exception {
        logger.log(Level.INFO, "Starting PM Service...");
	
    	if(!CustomerInfoUtil.getInstance().isSAS()){
            // Class.forName plus newInstance fails with a checked exception if the class is
            // missing, and the cast fails if it does not implement ServiceHandlerAPI; both
            // propagate out of start.
            handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
            handlerObj.initiate();
    	} else{
            handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
            handlerObj.initiate();
    	}
    }

    @Override
    public void stop() throws Exception {
        logger.log(Level.INFO, "Stopping PM Service...");
    }

    @Override
    public void destroy() throws Exception {
        logger.log(Level.INFO, "Destroying PM Service...");
        // Throws NullPointerException if start never assigned handlerObj.
        handlerObj.destroy();
    }

    @Override
    public void handleSystem() {
        try {
            SoMHandler somHandler = SoMHandler.getInstance();            
            SoMListenerImpl somListener = new SoMListenerImpl();            
            // Registering the listener is the only work done here; a failure is logged and does
            // not stop the service.
            somHandler.addSoMListener(somListener);
            
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
        }    
    }

    @Override
    public void handleOrg() {
        // The steps share one try, so an exception from updateStaticVariables or the cleanup XML
        // generation skips every later step. The two private helpers catch their own exceptions,
        // so they never skip the rest.
        try {
        	
        	generateDefaultPolicyXML();

            PatchDBHandler.getInstance().updateStaticVariables(null);
            updateDSPatchStoreLocation();
            new PatchStoreCleanupXmlGenerator().generateXML();
            
            String value = PatchUtil.getInstance().getPatchDBParameter("SystemHealthFiltersPopulated");
                
            // The flag check plus deletion makes this removal run once: after the parameter is
            // deleted, later calls find null and skip it.
            if(value != null && value.equals("true")) {
                PopulateViewFiltersUtil.getInstance().deleteEachSystemHealthViewFilter();
                PatchUtil patchUtil = PatchUtil.getInstance();
                patchUtil.deletePatchDBDetailsParam("SystemHealthFiltersPopulated");
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
        }
    }
    /*
     * Generates the deployment settings XMLs if the deployment policies file doesn't exist yet
    */
    private void generateDefaultPolicyXML() {
        try {

        	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        	logger.log(Level.INFO,"generateDefaultPolicyXML isMSP : "+isMSP);
        	// MSP set-ups skip this step entirely, because it works only on the single customer
        	// ID.
        	if(!isMSP){
        		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                DeploymentTemplateHandler tempHandler =  new DeploymentTemplateHandler();
                // For customer 5 the path is
                // clientDataDir/5/deployment-policies/deployment-policies.xml, built with the
                // platform separator.
                String metaDataXMLFile =DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml";
                                // Existence of this file is the only guard, so the policies are
                                // regenerated whenever it is absent.
                                if(!ApiFactory.getFileAccessAPI().isFileExists(metaDataXMLFile)){
                    logger.log(Level.INFO,"Updating DC Default Policies creation and modified time to current time for  customerId : "+customerId);
                    // The creation time is updated before the XMLs are generated, so the
                    // regenerated files follow the refreshed default policies.
                    tempHandler.updateDefaultPoliciesCreationTime(customerId);
                    logger.log(Level.INFO,"generateDefaultPolicyXML customerId : "+customerId);
                    tempHandler.generateDeploymentSettingsXMLs(customerId);
                    logger.log(Level.INFO,"generateDefaultPolicyXML generateDeploymentSettingsXMLs completed");
                }
        	}
                               
         } catch (Exception ee) {
            ee.printStackTrace();
        }
     }
     
     /*
    * Method to update the store directory for Direct Downloads enabled DS
    */
    private void updateDSPatchStoreLocation() {
        try {
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                // Stored verbatim, with the placeholder token and Windows backslashes left
                // unexpanded in this method.
                String storeLoc = "<DS_INSTALL_DIR>\\replication\\store";
                SyMUtil.updateSyMParameter("storedir", storeLoc);
                
                logger.log(Level.INFO, "Updated patchStoreLocation for direct download enabled DS!");
            }
                       
         } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            logger.log(Level.SEVERE, "Exception while updating patchStoreLocation for direct download" + e.getMessage());
        }
     }
    
}
