/*
 * Reacts to customer lifecycle events by seeding or clearing per-customer data. On add, it runs a
 * fixed sequence of setup calls for the new customer ID: default groups, mail templates, agent and
 * inventory XML, repository entries, software categories, scan and certificate settings, tool
 * settings outside PMP, deployment template, file scan rules, patch approval, agent icon path,
 * hidden messages and an optional API key. On delete, it removes the customer's CG data and APD
 * task. Update and first-customer events do nothing. Each handler catches and logs its own
 * exceptions, so none reach the caller.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.InvFileScanRulesUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.webclient.admin.DCCoreRebrandAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerListener;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralCustomerListenerImpl implements CustomerListener {

    /**
     * Customer logger shared by every handler in this listener.
     */
    private static Logger logger = SyMLogger.getCustomerLogger();

    /**
     * Event listener to handle customer added actions.
     */
    @Override
    public void customerAdded(CustomerEvent customerEvent) {
        // All steps share one try block, so the first step that throws skips every later step. The
        // exception is logged and the customer is left partly set up.
        try {
            Long customerId = customerEvent.customerID;
        	// The customer properties are used only for the remote control settings below.
        	Properties prop = customerEvent.customerProperties;
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded called ");
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded  going to create All Managed Computer Group ");
            // The all-managed computer and user groups are created first, before any other
            // per-customer data.
            CustomGroupingHandler.createAllManagedComputersGroup(customerId);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded  going to create All Managed User Group ");
            CustomGroupingHandler.createAllManagedUsersGroup(customerId);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded  going to populateMailPropsTemplateForCust ");
            CustomerInfoUtil.getInstance().populateMailPropsTemplateForCust(customerId);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to generateAgentSettingsXML ");
            DCMetaDataUtil.getInstance().generateAgentSettingsXML(customerId);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to addMasterRepositoryEntries ");
            DCMetaDataUtil.getInstance().addMasterRepositoryEntries(customerId);
            logger.log(Level.INFO, "  () CustomerAdded going to addCustomerToUserMapping ");
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to mapDefaultSWCategoriesToCustomer ");
            CustomerInfoUtil.getInstance().mapDefaultSWCategoriesToCustomer(customerId);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to mapDefaultScanSettingToCustomer ");
            CustomerInfoUtil.getInstance().mapDefaultScanSettingToCustomer(customerId);
            CustomerInfoUtil.getInstance().populateDefaultCertStoreSetting(customerId);
            DCMetaDataUtil.getInstance().generateInvWmiClassesXML(customerId);
            // System tools history, remote control, file transfer and export settings are all
            // skipped for PMP products.
            if(!CustomerInfoUtil.isPMPProduct()) {
                logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to updateSystemToolsHistorySettings ");
                SystemToolsLogUtil.updateSystemToolsHistorySettings(customerId);
                logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to updateRCSettings with port details(true) ");
                RDSUtil.getInstance().updateRCSettings(customerId,prop);
                logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to updateFileTransferSettings ");
                RDSUtil.getInstance().updateFileTransferSettings(customerId); 
                logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to update SystemManagerExport Settings");
                LiveConnectUtil.getInstance().addSystemMgrExportSettingsRow(customerId);
            }
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to add default template for customer  ::"+customerId);
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            tempHandler.addDCDefaultTemplate(customerId);
            // Default file scan rules are stored first; the client data JSON file and the
            // extension rules for the customer follow.
            InvFileScanUtil.populateDefaultFileScanRules(InvFileScanUtil.getFileScanRulesConfFileJSONObject(), customerId); 
            InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile(customerId);
            InvFileScanRulesUtil.invFileExtentionRulepopulator(customerId,null);
            logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to update all patches as approved for customer  ::"+customerId);
            // Patches are approved in the name of DC-SYSTEM-USER, whose ID is looked up by that
            // name.
            Long userID =DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            patchHandler.approveAllPatches(customerId,userID);
            PatchUtil.getInstance().generateCpsXml(customerId);
            DCCoreRebrandAction rebrandactionobj = new DCCoreRebrandAction();
            // The default icon path is stored with forward slashes, so a Windows path a\b is
            // stored as a/b.
            rebrandactionobj.updateRebrandColumn("ICON_PATH", DCCoreRebrandAction.defaultAgentIconPath.replace(File.separator, "/"), customerId);
            // Both messages are hidden for the new customer.
            MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE",customerId);
            MessageProvider.getInstance().hideMessage("DOMAIN_PASSWORD_CHANGED",customerId);
            // An API key is created only when an auth token implementation is registered.
            if(DCApiFactoryProvider.isSingleImplProductClassAvailable("DC_AUTHTOKEN_CLASS")){
            	DCApiFactoryProvider.getAuthTokenAPI().generateCustomerAPIKey(customerId);
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception in listener customersAdded", e);
        }
    }

    /**
     * Event listener to handle customer updated actions.
     */
    @Override
    public void customerUpdated(CustomerEvent customerEvent) {
    }

    /**
     * Event listener to handle customer deleted actions.
     */
    @Override
    public void customerDeleted(CustomerEvent customerEvent) {
        try {
             // CG data is deleted before the APD task. If the first call throws, the second is
             // skipped and the log line below is not written.
             Long customerId = customerEvent.customerID;
            
            DCMetaDataUtil.getInstance().deleteCGForCustomer(customerId);
            new PatchConfigUtil().deleteAPDTaskForCustomers(customerId);
            logger.log(Level.INFO,"Deleting CG related files since customer is deleted....");
        }
        catch (Exception ex) {
            // Only the exception's text is logged, and it is not rethrown.
            logger.log(Level.SEVERE, "Exception while handling customer deleted listener.."+ex);
        }
    }

    /**
     * Event listener to handle first customer added actions.
     */
    @Override
    public void firstCustomerAdded(CustomerEvent customerEvent) {
    }

}
