/*
 * Runs a Struts dispatch action behind a privacy consent flow in the web console. It reports which
 * integrations are active, records the user's choices for usage data, log upload, software details
 * and each integration, and reports current settings as JSON or plain text. Most save handlers
 * change the matching server or integration setting, look up a consent id by consent name and
 * group, and store the choice per user through PrivacySettingsUtil. activeIntegrationsList decides
 * which integrations apply; getIntegrationsList and integrationsConsentSequentially both build on
 * it, and the latter offers the first integration that has no stored consent yet. Every public
 * handler catches and logs its own exceptions, so a failure reaches the client only as a missing
 * or partial body.
 */
package com.me.dconpremise.webclient.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.me.dconpremise.webclient.admin.DCOnPremiseSecuritySettingsAction;
import com.me.dconpremise.webclient.admin.DCServerSettingsImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

/**
 * Each public method with the (mapping, form, request, response) signature is a dispatch target
 * chosen by request parameter. These methods return nothing, so DispatchAction gets no forward
 * back and the text each one writes to the response is the whole reply.
 */
public class PPMConsentHandlingAction extends DispatchAction
{
    /**
     * Static logger shared by every request this action serves; handlers log to it when they catch
     * exceptions.
     */
    public static Logger logger = Logger.getLogger(PPMConsentHandlingAction.class.getName());
    
    /**
     * Stores the three basic consents (usage statistics, software details, log upload) from
     * checkbox parameters. The server settings are changed first and the consent records after, so
     * a failure partway leaves the earlier changes in place. No response body is written.
     */
    public void saveBasicConsent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            logger.info("Entering saveBasicConsent");
            long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // In an MSP setup the consents are saved with a null customer id rather than the
            // request's customer.
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(isMSP) {
                customerId = null;
            }
            // Boolean.parseBoolean yields true only for "true" in any case, so an absent or
            // unchecked parameter is stored as false.
            Boolean usageStatistics = Boolean.parseBoolean(request.getParameter("usageStatistics"));
            Boolean softwareDetailsCheckBox = Boolean.parseBoolean(request.getParameter("softwareDetails"));
            Boolean LogUploadCheckBox = Boolean.parseBoolean(request.getParameter("LogUpload"));
            logger.info("usageStatistics = "+usageStatistics);
            logger.info("softwareDetailsCheckBox = "+softwareDetailsCheckBox);
            logger.info("LogUploadCheckBox = "+LogUploadCheckBox);
            
            DCServerSettingsImpl serverSettingsSetter = new DCServerSettingsImpl();
            serverSettingsSetter.changeServerSettings("CollectUsage", usageStatistics);
            serverSettingsSetter.changeServerSettings("LogUpload", LogUploadCheckBox);
            serverSettingsSetter.changeServerSettings("ShareSWDetails", softwareDetailsCheckBox);
            
            // Consent name and group differ for log upload: the consent is "UploadDBLog" in group
            // "LogUpload", while the other two use the same string for both. A pair with no match
            // comes back as 0.
            long collectUsageConsentID = consentIdForCosentName("CollectUsage", "CollectUsage");
            long logUploadConsentID = consentIdForCosentName("UploadDBLog", "LogUpload");
            long shareSwDetailsConsentID = consentIdForCosentName("ShareSWDetails", "ShareSWDetails");
            
            PrivacySettingsUtil.saveConsentValue(userId, usageStatistics, collectUsageConsentID,customerId);
            PrivacySettingsUtil.saveConsentValue(userId, softwareDetailsCheckBox, shareSwDetailsConsentID,customerId);
            PrivacySettingsUtil.saveConsentValue(userId, LogUploadCheckBox, logUploadConsentID,customerId);
            
        }  catch (Exception e) {
            logger.log(Level.SEVERE,"Error in showing bannerMsgDetails ", e);
        }   
    }
    /**
     * Starts the consent flow. It either schedules the secure-communication task or checks the
     * port status. It then prints the active integrations as one comma-separated string, or
     * "false" and clears the consent prompt state when there is nothing to ask.
     */
    public void getIntegrationsList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            logger.info("Entering getIntegrationList method");
            Boolean enableSecureCommunication = Boolean.parseBoolean(request.getParameter("enableSecureCommunication"));
            String isShowOnlySecureCommStr = request.getParameter("isShowOnlySecureComm");
            // Only presence matters here: any value, even an empty string, sets the flag to true.
            Boolean isShowOnlySecureComm = isShowOnlySecureCommStr == null ? false: true;
            // Secure communication is switched on through a background scheduler task and never
            // inline, and only outside MSP. The map carries the task name and the current time as
            // the schedule time.
            if(enableSecureCommunication && !CustomerInfoUtil.getInstance().isMSP()) {
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", "EnableSecureCommunicationTask");
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    logger.log(Level.INFO,"Calling Scheduler to enable secure communication asynchronously");
                    logger.log(Level.INFO,"Task info which is passed to Scheduler.executeAsynchronously(): "+ taskInfoMap);
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.EnableSecureCommunicationTask", taskInfoMap, new Properties());
            } else {
                    int firewallAndDCOMStatus = 0; 
                    SYMClientUtil.getFirewallAndDCOMStatus();
                    // The home-page port warning is unhidden for every status except -1.
                    firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
                    MessageProvider msgPro=MessageProvider.getInstance();
                    if (firewallAndDCOMStatus != -1) {
                        msgPro.unhideMessage("HOME_PORT_BLOCKED");
                    }
            }
            
            ArrayList listOfIntegrations = activeIntegrationsList();
            // When no integration is active, or the caller asked only about secure communication,
            // both server parameters and servlet context attributes are removed. This keeps the
            // consent and secure-communication prompts from showing again.
            if(listOfIntegrations.isEmpty() ||isShowOnlySecureComm) {
                SyMUtil.getInstance().deleteServerParameter("PPMConsentMsg");
                request.getSession().getServletContext().removeAttribute("PPMConsentMsg");
                
                SyMUtil.getInstance().deleteServerParameter("PPMSecureComm");
                request.getSession().getServletContext().removeAttribute("PPMSecureComm");
                response.getWriter().print("false");
                return;
            } else {
                
                // drop the surrounding brackets of the list's string form
                String commaSeparatedString = listOfIntegrations.toString().substring(1,listOfIntegrations.toString().length() - 1);
                response.getWriter().print(commaSeparatedString);
            }
        }catch (Exception e) {
            logger.log(Level.SEVERE,"Error in saving the agent server communication ", e);
        }
    }
    
    /**
     * Reports the current basic settings as JSON. The keys are meTrackStatus, uploadStatus
     * (automatic DB-lock upload) and softwareShareStatus, which is parsed from an inventory
     * parameter. A missing or non-"true" value there gives false.
     */
    public void currentBasicConsentTaskStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {
            JSONObject outputJson = new JSONObject();
            outputJson.put("meTrackStatus",METrackerHandler.getMETrackSettings());
            outputJson.put("uploadStatus",getDefaultDblocksUploadSettings());
            outputJson.put("softwareShareStatus",Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("PSW_BLOCKEXE_ALERT")));
            response.getWriter().print(outputJson);
        }catch (Exception e)
        {
            logger.log(Level.SEVERE,"Error in currentBasicConsentTaskStatus ", e);
        }
    }
    
    /**
     * Reports agent communication security as JSON. Outside MSP it sends lanCommunication and
     * wanCommunication from the ENABLE_HTTPS and ENABLE_HTTPS_WAN settings of the current
     * customer. In MSP it sends only isMsp as the string "true".
     */
    public void currentAgentCommStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try{
            JSONObject outputJson = new JSONObject();
            if(!CustomerInfoUtil.getInstance().isMSP()) {
                    DCOnPremiseSecuritySettingsAction securitySettingsAction = new DCOnPremiseSecuritySettingsAction();
                    Map securitySettings = securitySettingsAction.getSecureSettings(CustomerInfoUtil.getInstance().getCustomerId());
                    // A key missing from the settings map gives null, which is put into the JSON
                    // as is.
                    Boolean lanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS");
                    Boolean wanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS_WAN");
                    outputJson.put("lanCommunication",lanSetting);
                    outputJson.put("wanCommunication",wanSetting);
                
            }else{
                outputJson.put("isMsp","true");
            }
            response.getWriter().print(outputJson);   
        }catch(Exception e)
        {
            logger.log(Level.SEVERE,"Error in currentAgentCommStatus ", e);
        }
    }
    
    /**
     * Saves one integration's consents, chosen by the product parameter, case-insensitively. Each
     * branch first applies the integration setting and then stores the matching consent under that
     * product's group. A product matching no branch saves nothing.
     */
    public void thirdPartConsentSubmit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(isMSP) {
                customerId = null;
            }
            String product = request.getParameter("product");
            
            if(product.equalsIgnoreCase("HelpDesk")){
                boolean helpDeskEmail =  Boolean.parseBoolean(request.getParameter("helpDeskEmailConsent"));
                // The help desk choice is applied to agent settings of every customer before the
                // consent is stored.
                changeHelpDeskStatus(helpDeskEmail);
                PrivacySettingsUtil.saveConsentValue(userId, helpDeskEmail, consentIdForCosentName("showHelpDeskInAgentTrayIcon", "HelpDesk"),customerId);
            } else if(product.equalsIgnoreCase("ServiceDeskPlus")){
                boolean sdpInvEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpInvConsent"));
                boolean sdpMDMInvEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpMDMInvConsent"));
                boolean sdpSWDEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpSWDConsent"));
                boolean sdpHTREnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpHTRConsent"));
                boolean sdpProhibitSWEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpProhibitSWConsent"));
                boolean sdpInvHTREnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpInvHTRConsent"));
                
                // Full ServiceDeskPlus writes six integration modes; the OD branch below writes
                // only three of the same keys, and AssetExplorer writes two.
                SolutionUtil.getInstance().setIntegrationMode(sdpInvEnabledConsent, "SDP_INV_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpMDMInvEnabledConsent, "SDP_MDM_INV_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpSWDEnabledConsent, "SDP_SWD_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpHTREnabledConsent, "SDP_HTR_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpProhibitSWEnabledConsent, "SDP_PROHIBIT_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpInvHTREnabledConsent, "SDP_INVHTR_INTEGRATION");
                
                PrivacySettingsUtil.saveConsentValue(userId, sdpInvEnabledConsent, consentIdForCosentName("ITAssetRequire", "ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpMDMInvEnabledConsent, consentIdForCosentName("ITMDMAssetRequire", "ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpProhibitSWEnabledConsent, consentIdForCosentName("ProhibitSWRequire", "ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpHTREnabledConsent, consentIdForCosentName("HTRRequire", "ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpSWDEnabledConsent, consentIdForCosentName("SWDRequire", "ServiceDeskPlus"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpInvHTREnabledConsent, consentIdForCosentName("InvAlertRequire", "ServiceDeskPlus"), customerId);
                
            } else if(product.equalsIgnoreCase("ServiceDeskPlusOD")){
                boolean sdpInvEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpInvConsent"));
                boolean sdpHTREnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpHTRConsent"));
                boolean sdpInvHTREnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpInvHTRConsent"));
                
                SolutionUtil.getInstance().setIntegrationMode(sdpInvEnabledConsent, "SDP_INV_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpHTREnabledConsent, "SDP_HTR_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpInvHTREnabledConsent, "SDP_INVHTR_INTEGRATION");

               
                PrivacySettingsUtil.saveConsentValue(userId, sdpInvEnabledConsent, consentIdForCosentName("ITAssetRequire", "ServiceDeskPlusOD"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpHTREnabledConsent, consentIdForCosentName("HTRRequire", "ServiceDeskPlusOD"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpInvHTREnabledConsent, consentIdForCosentName("InvAlertRequire", "ServiceDeskPlusOD"), customerId);
            } else if(product.equalsIgnoreCase("AssetExplorer")){
                boolean sdpInvEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpInvConsent"));
                boolean sdpMDMInvEnabledConsent =  Boolean.parseBoolean(request.getParameter("sdpMDMInvConsent"));
                
                SolutionUtil.getInstance().setIntegrationMode(sdpInvEnabledConsent, "SDP_INV_INTEGRATION");
                SolutionUtil.getInstance().setIntegrationMode(sdpMDMInvEnabledConsent, "SDP_MDM_INV_INTEGRATION");
                
                PrivacySettingsUtil.saveConsentValue(userId, sdpInvEnabledConsent, consentIdForCosentName("ITAssetRequire", "AssetExplorer"), customerId);
                PrivacySettingsUtil.saveConsentValue(userId, sdpMDMInvEnabledConsent, consentIdForCosentName("ITMDMAssetRequire", "AssetExplorer"), customerId);
            } else if(product.equalsIgnoreCase("ServiceNow")){
                
                // ServiceNow keeps the raw parameter string as its integration value, which may be
                // null. Only the consent record gets the parsed boolean.
                String sdpInvEnabledConsent =  request.getParameter("sdpInvConsent");
                
                SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_ASSET_DATA", sdpInvEnabledConsent);
                
                PrivacySettingsUtil.saveConsentValue(userId, Boolean.parseBoolean(sdpInvEnabledConsent), consentIdForCosentName("ENABLE_ASSET", "ServiceNow"), customerId);
            }
        } catch(Exception e) 
        {
            logger.log(Level.SEVERE, "error during thirdPartConsentSubmit", e);
        }
    }
    /**
     * Picks the next integration that still needs consent. Checks run in a fixed order: HelpDesk,
     * ServiceDeskPlus, ServiceDeskPlusOD, AssetExplorer, ServiceNow. The first active one whose
     * consent group has no stored status is written as JSON with TaskName, and lastPage marks it
     * as the last one to ask.
     */
    public void integrationsConsentSequentially(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Called outside the try because the method catches its own errors and returns a possibly
        // partial list.
        ArrayList activeIntegrations = activeIntegrationsList();
        try {
            JSONObject outputJson = new JSONObject();
            // The six integration flags pre-fill the ServiceDeskPlus, OD and AssetExplorer pages.
            // The HelpDesk and ServiceNow branches build a fresh object and drop them.
            outputJson.put("sdpInvEnabled", SolutionUtil.getInstance().isInvIntegrationMode());
            outputJson.put("sdpMDMInvEnabled", SolutionUtil.getInstance().isMDMInvIntegrationMode());
            outputJson.put("sdpSWDEnabled", SolutionUtil.getInstance().isSWDIntegrationMode());
            outputJson.put("sdpHTREnabled", SolutionUtil.getInstance().isHTRIntegrationMode());
            outputJson.put("sdpProhibitSWEnabled", SolutionUtil.getInstance().isProhibitIntegrationMode());
            outputJson.put("sdpInvHTREnabled", SolutionUtil.getInstance().isInvHTRIntegrationMode());
            // Integrations are matched by their localized display names, so these message keys
            // must stay the same as those used in activeIntegrationsList.
            if(activeIntegrations.contains(I18N.getMsg("dc.admin.event_logs.db.Help_Desk", new Object[0])) && !isConsentAlreadyPresentForGroup("HelpDesk")) {
                outputJson=new JSONObject();
                outputJson.put("TaskName","HelpDesk");
                outputJson.put("helpDeskEmail","true");
                // HelpDesk is marked last only when it is the sole active integration. With
                // HelpDesk and ServiceNow active, size is 2 and lastPage is not set.
                if(activeIntegrations.size() == 1) {
                    outputJson.put("lastPage", "true");
                }
                response.getWriter().print(outputJson);
                return;
            }
            else if(activeIntegrations.contains(I18N.getMsg("desktopcentral.admin.helpdeskserver.enable_SDP_integration", new Object[0])) && !isConsentAlreadyPresentForGroup("ServiceDeskPlus")) {
                outputJson.put("TaskName","ServiceDeskPlus");
                // For the three SDP-family branches, ServiceNow is the only integration that can
                // follow, so lastPage depends on whether ServiceNow credentials exist.
                if(!isServiceNowConfigured()) {
                    outputJson.put("lastPage", "true");
                }
                response.getWriter().print(outputJson);
                return;
            } else if(activeIntegrations.contains(I18N.getMsg("desktopcentral.admin.helpdeskserver.enable_SDPOD_integration", new Object[0])) && !isConsentAlreadyPresentForGroup("ServiceDeskPlusOD")) {
                outputJson.put("TaskName","ServiceDeskPlusOD");
                if(!isServiceNowConfigured()) {
                    outputJson.put("lastPage", "true");
                }
                response.getWriter().print(outputJson);
                return;
            } else if(activeIntegrations.contains(I18N.getMsg("dc.privacy.consent.ae.name", new Object[0])) && !isConsentAlreadyPresentForGroup("AssetExplorer")) {
                outputJson.put("TaskName","AssetExplorer");
                if(!isServiceNowConfigured()) {
                    outputJson.put("lastPage", "true");
                }
                response.getWriter().print(outputJson);
                return;
            } else if (activeIntegrations.contains(I18N.getMsg("dc.privacy.consent.sn.name", new Object[0])) && !isConsentAlreadyPresentForGroup("ServiceNow")) {
                outputJson=new JSONObject();
                outputJson.put("sdpInvEnabled",SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_ASSET_DATA"));
                outputJson.put("TaskName","ServiceNow");
                outputJson.put("lastPage", "true");
                response.getWriter().print(outputJson);
                return;
            }
            // Reached when every active integration already has consent or none is active. The
            // prompt's server parameter and context attribute are cleared after "false" is
            // printed.
            response.getWriter().print("false");
            SyMUtil.getInstance().deleteServerParameter("PPMConsentMsg");
            request.getSession().getServletContext().removeAttribute("PPMConsentMsg");
        } catch(Exception e) {
            logger.log(Level.SEVERE,"error in integrationsConsentSequentially", e);
        }
    }
    /**
     * Returns true when at least one consent of the named group has a row in ConsentStatus. The
     * inner joins drop consents without a status, so a group with consents but no stored answers
     * counts as not present.
     */
    private Boolean isConsentAlreadyPresentForGroup(String grpName) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        try {
            
            SelectQuery consentsForParticularGroup = new SelectQueryImpl(Table.getTable("ConsentGroupTable"));
            Criteria groupNameCriteria = new Criteria(new Column("ConsentGroupTable", "CONSENT_GROUP_NAME"), grpName, QueryConstants.EQUAL);
            consentsForParticularGroup.addJoin(new Join("ConsentGroupTable","Consent",new String[]{"CONSENT_GROUP_ID"},new String[]{"CONSENT_GROUP_ID"},Join.INNER_JOIN));
            consentsForParticularGroup.addJoin(new Join("Consent", "ConsentStatus", new String[]{"CONSENT_ID"}, new String[]{"CONSENT_ID"}, Join.INNER_JOIN));
            consentsForParticularGroup.setCriteria(groupNameCriteria);
            consentsForParticularGroup.addSelectColumn(Column.getColumn("Consent","CONSENT_ID")); 
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(consentsForParticularGroup, conn);
            
            // ds.next() alone answers the question; no column value is read.
            return ds.next(); 
        } finally {
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"error in isConsentAlreadyPresentForGroup",e);
                }
            }
            if(ds != null){
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"error in isConsentAlreadyPresentForGroup",e);
                }
            }
        }
    }
    
    /**
     * Builds the display names of active integrations in this order: HelpDesk, then at most one of
     * ServiceDeskPlus, ServiceDeskPlusOD or AssetExplorer, then ServiceNow. Any exception is
     * logged and the entries added so far are returned.
     */
    private ArrayList activeIntegrationsList()
    {
        ArrayList<String> integrationsList = new ArrayList<String>();
        
        Properties props = new Properties();
        Boolean isSDPEnabled = false;
        Boolean isSDPODEnabled = false;
        Boolean isAEnabled = false;
        
        try {
            
            if(isHelpDeskEnabled()) {
                integrationsList.add(I18N.getMsg("dc.admin.event_logs.db.Help_Desk", new Object[0]));
            }
            
            // A null settings object skips this check and leaves isSDPEnabled false.
            props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            if(props != null)
            {
                // A settings object without IS_ENABLED counts as not enabled.
                isSDPEnabled= Boolean.TRUE.equals(props.get("IS_ENABLED"));
                if(isSDPEnabled) {
                    integrationsList.add(I18N.getMsg("desktopcentral.admin.helpdeskserver.enable_SDP_integration", new Object[0]));
                }
            }
            // ServiceDeskPlusOD is checked only when ServiceDeskPlus is off. AssetExplorer is
            // checked only when both are off, so with ServiceDeskPlus enabled the other two are
            // never added even if enabled.
            if(!isSDPEnabled) {
                props = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
                if(props != null)
                {
                    isSDPODEnabled= Boolean.TRUE.equals(props.get("IS_ENABLED"));
                    if(isSDPODEnabled) {
                        integrationsList.add(I18N.getMsg("desktopcentral.admin.helpdeskserver.enable_SDPOD_integration", new Object[0]));
                    }
                }
            }
            if(!isSDPEnabled && !isSDPODEnabled) {
                props = SolutionUtil.getInstance().getServerSettings("AssetExplorer");
                if(props != null)
                {
                    isAEnabled= Boolean.TRUE.equals(props.get("IS_ENABLED"));
                    if(isAEnabled) {
                        integrationsList.add(I18N.getMsg("dc.privacy.consent.ae.name", new Object[0]));
                    }
                }
            }
            if(isServiceNowConfigured()) {
                integrationsList.add(I18N.getMsg("dc.privacy.consent.sn.name", new Object[0]));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while getting list of integrations",e);
        }
        
        return integrationsList;
    }
    
    /**
     * With the SDP_HTR_INTEGRATION parameter set, the help desk counts as disabled without a
     * query. Otherwise the result is SHOW_SEND_REQ_MENU from the first AgentSettings row.
     */
    private boolean isHelpDeskEnabled() throws Exception
    {
        if(SolutionUtil.getInstance().getIntegrationParams("SDP_HTR_INTEGRATION"))
        {
            return false;
        }
        Connection conn = null;
        DataSet ds = null;
        try {
            // A null criteria selects every AgentSettings row, and only the first row read is
            // used.
            Criteria criteria = null;
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("AgentSettings"));
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("AgentSettings", "SHOW_SEND_REQ_MENU"));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            // An empty AgentSettings table means help desk is disabled.
            if (!ds.next()) {
                return false;
            }
            return ds.getAsBoolean("SHOW_SEND_REQ_MENU");
        } finally {
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"Exception isHelpDeskEnabled", e);
                }
            }
            if(ds != null){
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE,"Exception isHelpDeskEnabled", e);
                }
            }
        }
    }
    
    /**
     * Applies the value to each customer id stored in the database; an empty array changes
     * nothing. A SyMException stops the loop and leaves customers already processed updated.
     */
    private void changeHelpDeskStatus(boolean value) throws SyMException {
        Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        for (Long customerId : customerIds) {
            SettingsUtil.updateAgentSettings(customerId, value);
        }
    }
    
    /**
     * Looks up the id of a consent by name within a named group through an inner join of
     * ConsentGroupTable and Consent. Both names must match exactly.
     */
    private long consentIdForCosentName(String consentName, String consentGroup) throws Exception
    {
        Connection conn = null;
        DataSet ds = null;
        // Stays 0 when no row matches, and 0 is what the caller receives.
        long consentIds = 0;
        try {
        
            SelectQuery consentsForParticularGroup = new SelectQueryImpl(Table.getTable("ConsentGroupTable"));
            Criteria groupNameCriteria = new Criteria(new Column("ConsentGroupTable", "CONSENT_GROUP_NAME"), consentGroup, QueryConstants.EQUAL);
            Criteria consentNameCriteria = new Criteria(new Column("Consent", "CONSENT_NAME"), consentName, QueryConstants.EQUAL);
            consentsForParticularGroup.addJoin(new Join("ConsentGroupTable","Consent",new String[]{"CONSENT_GROUP_ID"},new String[]{"CONSENT_GROUP_ID"},Join.INNER_JOIN));
            Criteria fullCri=groupNameCriteria.and(consentNameCriteria);
            consentsForParticularGroup.setCriteria(fullCri);
            consentsForParticularGroup.addSelectColumn(Column.getColumn("Consent","CONSENT_ID"));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(consentsForParticularGroup, conn);
            
            // With several matching rows, each one overwrites the last, so the last row read wins.
            while(ds.next()){
                consentIds = ds.getAsLong("CONSENT_ID");
            } 
        } finally 
       {
           if(conn != null){
               try {
                   conn.close();
               } catch (SQLException e) {
                   logger.log(Level.SEVERE,"Exception in consentIdForCosentName", e);
               }
           }
           if(ds != null){
               try {
                   ds.close();
               } catch (SQLException e) {
                   logger.log(Level.SEVERE,"Exception in consentIdForCosentName", e);
               }
           }
       }
        return consentIds;
    }
    
    /**
     * ServiceNow counts as configured when ServiceNowCredentials holds any row at all; the null
     * criteria fetches the whole table.
     */
    private boolean isServiceNowConfigured() throws DataAccessException {
        DataObject dataObject = DataAccess.get("ServiceNowCredentials", (Criteria)null);
        return !dataObject.isEmpty();
    }
    
    /**
     * Reads IS_AUTOMATIC from the DbLockSettings row. A DataAccessException is logged and reported
     * as false. Any other exception reaches currentBasicConsentTaskStatus, whose catch then writes
     * no JSON.
     */
    private boolean getDefaultDblocksUploadSettings() {
        try {
            DataObject dbLockSettingsDo = SyMUtil.getPersistence().get("DbLockSettings", (Criteria)null);
            Row settingsRow = dbLockSettingsDo.getRow("DbLockSettings");
            return (Boolean)settingsRow.get("IS_AUTOMATIC"); 
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while retrieving dblock settings table",ex);
            return false;
        }
    }

}
