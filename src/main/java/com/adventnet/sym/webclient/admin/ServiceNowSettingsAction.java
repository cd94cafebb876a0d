/*
 * Serves the ServiceNow integration admin screen as a Struts DispatchAction, where each public
 * method handles one request and writes its answer to the response or forwards to the settings
 * page. showSettingsPage issues a random token into the cache and the page, and updateSettings and
 * disableSettings refuse any request whose posted token does not match it. Saved settings live in
 * ServiceNowUtil parameters such as USER_VALIDATION, PRIVILEGE_VALIDATION, MULTIPLE_PLUGIN,
 * TABLE_ACCESS and IS_DISABLED, which updateSettings, disableSettings and checkPrivilege write and
 * showSettingsPage reads back. updateSettings only checks that the user exists and leaves
 * privilege and table checks, and enabling sync, to checkPrivilege.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.UserMappingtoSDP;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowSettingsAction extends DispatchAction {

    /**
     * Shared by every handler; all messages go to the ServiceNow integration log.
     */
    Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    /**
     * Used three ways: as the cache key for the issued token, as the request attribute the page
     * reads, and as the request parameter the form posts back.
     */
    private final String CSRF_SALT_KEY_NAME = "serviceNowSettingPageCsrfPreventionSalt";

    /**
     * Rejects callers without Settings_Write with 401, then issues a new token and fills request
     * attributes from stored credentials, integration flags, validation results, proxy state and
     * consents before forwarding to serviceNowSettingsPage.
     */
    public ActionForward showSettingsPage(ActionMapping mapping ,ActionForm form ,HttpServletRequest request,HttpServletResponse response){

        logger.log(Level.INFO, "Request to show ServiceNow settings page");
        boolean isAdminUser = request.isUserInRole("Settings_Write");
        if (!isAdminUser) {
            logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED,I18N.getMsg("desktopcentral.common.access_denied"));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
            }
            return null;
        }
        // Builds a 20 character token of letters and digits from SecureRandom; start and end of 0
        // let RandomStringUtils draw from its full character range.
        String salt =  RandomStringUtils.random(20, 0, 0, true, true, null,  new SecureRandom());
        // updateSettings and disableSettings read this cached value with the same key and scope
        // argument and compare it with the posted parameter.
        ApiFactoryProvider.getCacheAccessAPI().putCache(CSRF_SALT_KEY_NAME, salt, 4);
        request.setAttribute(CSRF_SALT_KEY_NAME, salt);
        request.setAttribute("selectedTreeElem", "serviceNowSettings");
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("customersegmentation", "false");
        // Defaults to false and is set to true only below, when a credentials row exists.
        request.setAttribute("isSNSettingsEnabled", false);
        try{
            // A null Criteria reads the table with no filter, and getRow then takes the first row,
            // so one stored credential set is expected.
            DataObject dataObject = DataAccess.get("ServiceNowCredentials", (Criteria)null);
            if (dataObject != null && !dataObject.isEmpty()) {    
                Row row = dataObject.getRow("ServiceNowCredentials");
                request.setAttribute("serviceNowURL", row.get("SERVICE_NOW_URL").toString());
                request.setAttribute("userName", row.get("USER_NAME").toString());
                // The stored password is not sent back: an empty password on save keeps it.
                request.setAttribute("passWord","");
                request.setAttribute("isSNSettingsEnabled", true);
            }
            
            String assetDataEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_ASSET_DATA");
            String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");

            request.setAttribute("ENABLE_ASSET", assetDataEnabled);
            request.setAttribute("POST_USER", userMappingEnabled);
            ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();   
            request.setAttribute("isUserExists", String.valueOf(serviceNowUtil.getServiceNowParameter("USER_VALIDATION")));
            request.setAttribute("isPrivilegeFailed", String.valueOf(serviceNowUtil.getServiceNowParameter("PRIVILEGE_VALIDATION")));
            request.setAttribute("isMultiplePluginFailed", String.valueOf(serviceNowUtil.getServiceNowParameter("MULTIPLE_PLUGIN")));
            request.setAttribute("isDataSyncFailed", String.valueOf(serviceNowUtil.getServiceNowParameter("IS_DATA_SYNC_FAILED")));
            request.setAttribute("isTableAccessFailed", String.valueOf(serviceNowUtil.getServiceNowParameter("TABLE_ACCESS")));
            // A missing IS_DISABLED parameter is reported as "true", so a setup that was never
            // saved shows as disabled; the parameter is read twice, once for the null test and
            // once for the value.
            request.setAttribute("isDisabled", String.valueOf(serviceNowUtil.getServiceNowParameter("IS_DISABLED") == null ? "true" : serviceNowUtil.getServiceNowParameter("IS_DISABLED")));
            request.setAttribute("isDemoMode", String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()));
            Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
           
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            // Any proxy_defined value other than null or "false" counts as defined; only then is
            // the download proxy type checked.
            if (proxyDefined != null && !proxyDefined.equalsIgnoreCase("false")) {
                // proxy type 3 denotes a closed network
                if (DownloadManager.getInstance().proxyType == 3) {
                    request.setAttribute("closedNetwork","true");
                }
            } else {
                logger.log(Level.FINE,"proxyDefined : " + proxyDefined);
                // With no proxy_defined flag, the page is told "notConfigured" only when the proxy
                // properties are also empty; a non-empty set leaves the attribute unset.
                if (proxyProps.isEmpty()) {
                    logger.log(Level.INFO,"proxyProps.isEmpty() : "+proxyProps.isEmpty());
                    request.setAttribute("proxy","notConfigured");
                }
            }
           // Limits the consent list to the ServiceNow group, matching the consentDetails that the
           // save handlers post back.
           String[] groupList = {"ServiceNow"};
           JSONArray consentList = PrivacySettingsUtil.getConsentByGroup(groupList);
           request.setAttribute("consentList", consentList);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Problem while showing servicenow settings page", e);
        }
        return mapping.findForward("serviceNowSettingsPage");
    }
    
    /**
     * Runs the user, privilege and table checks live against ServiceNow without saving anything
     * and writes a JSON object with one serverStatus key; it returns null, so Struts forwards
     * nowhere.
     */
    public Action checkServiceNowStatus(ActionMapping mapping ,ActionForm form ,HttpServletRequest request , HttpServletResponse response){

        JSONObject status = new JSONObject();
        try{
            ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();
            String responseStr = serviceNowUtil.checkIfUserExists();
            String authenticationstatus = null;
            String isPrivilegeFailed = null;
            String isTableAccessFailed = null;
            String isMultiplePluginFailed = null;

            if ("Success".equalsIgnoreCase(responseStr)) {
                authenticationstatus = "true";
            } else {
                authenticationstatus = "false";
            }

            // Privilege and table checks run even when the user check failed; their results only
            // matter if authentication passed.
            String responseStrforPrivilage = serviceNowUtil.checkUserPrivileges();
            String tableAccess = serviceNowUtil.checkTableLevelPermissions();

            // The "Failed" variables hold "true" when a check passed, so "false" marks a failure.
            // Plain "Success" sets isMultiplePluginFailed to "false" and leads to pluginFailed;
            // only "MultipleSuccess" together with table access "Success" reaches "true".
            if ("Success".equalsIgnoreCase(responseStrforPrivilage) || "MultipleSuccess".equalsIgnoreCase(responseStrforPrivilage)) {
                isPrivilegeFailed = "true";
                if ("Success".equalsIgnoreCase(tableAccess)) {
                    isTableAccessFailed = "true";
                } else {
                    isTableAccessFailed = "false";
                }
                if ("MultipleSuccess".equalsIgnoreCase(responseStrforPrivilage)) {
                    isMultiplePluginFailed = "true";
                } else {
                    isMultiplePluginFailed = "false";
                }
            } else {
                // On a failed privilege check the plugin and table variables stay null, which is
                // harmless because privilegeFailed is chosen before either is tested.
                isPrivilegeFailed = "false";
            }
            // Precedence is userFailed, privilegeFailed, pluginFailed, tableFailed, then "true".
            // For example, "Success" user, "MultipleSuccess" privilege and a table result other
            // than "Success" yields tableFailed.
            if(authenticationstatus != null && authenticationstatus.equalsIgnoreCase("false")){
                status.put("serverStatus","userFailed");
            } else if(isPrivilegeFailed != null && isPrivilegeFailed.equalsIgnoreCase("false")){
                status.put("serverStatus","privilegeFailed");
            } else if(isMultiplePluginFailed!= null && isMultiplePluginFailed.equalsIgnoreCase("false")){
                status.put("serverStatus","pluginFailed");
            } else if(isTableAccessFailed!= null && isTableAccessFailed.equalsIgnoreCase("false")){
                status.put("serverStatus","tableFailed");
            } else {
                status.put("serverStatus","true");
            }
            response.getWriter().println(status);
        } catch(Exception e){
            // On failure nothing is written, so the client receives an empty body rather than a
            // JSON status.
            logger.log(Level.INFO,"Problem while getting the server response");
        }

        return null;

    }

    /**
     * Returns true only when PrivacySettingsUtil answers "success"; otherwise it writes "Error:"
     * plus that message to the response and returns false, and the caller must return at once
     * without writing more.
     */
    private boolean saveConsents(String consentDetails, String loginUserName, Long userId, Long customerId, HttpServletResponse response) {
        String errorMessage = PrivacySettingsUtil.saveConsentDetails(consentDetails, loginUserName, userId, customerId);
        if(!errorMessage.equals("success")) {
            try {
                response.getWriter().write("Error:"+errorMessage);
                logger.log(Level.SEVERE,"Error on saving consent details while Updating serviceNow settings");
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error on saving consent details while setting error message", e);
            }
            return false;
        }
        return true;
    }
    
    /**
     * After the role check and token match, handles two independent parts: integration flags and
     * the user mapping scheduler when both assetData and userMapping are posted, and credentials
     * when serviceNowURL is posted. Either part may run alone.
     */
    public Action updateSettings(ActionMapping mapping ,ActionForm form ,HttpServletRequest request,HttpServletResponse response){

        boolean isAdminUser = request.isUserInRole("Settings_Write");
        if (!isAdminUser) {
            logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED,I18N.getMsg("desktopcentral.common.access_denied"));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
            }
            return null;
        }
        String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
        String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
        // Both the cached and the posted token must be present and equal; a missing cache entry or
        // parameter falls through to the 403 branch.
        if (csrfPreventionSaltFromSession != null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
            try {
                logger.log(Level.INFO,"Request to update ServiceNow settings page");
                String serviceNowURL = request.getParameter("serviceNowURL") ;
                String userName = request.getParameter("userName") ;
                String passWord = request.getParameter("passWord");
                String serviceNowAssetEnabled = request.getParameter("assetData");
                String userMappingEnabled = request.getParameter("userMapping");


                Long customerId = MSPWebClientUtil.getCustomerID(request);

                // If either flag is missing, neither flag, the consents nor the scheduler are
                // touched.
                if (serviceNowAssetEnabled!=null && userMappingEnabled!=null) {
                    Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                    String loginUserName = SYMClientUtil.getUserNameforUserID(userID);

                    String consentDetails = request.getParameter("consentDetails");
                    // Consents are saved before any flag changes, so a consent error leaves the
                    // flags and credentials as they were.
                    if(consentDetails != null && !saveConsents(consentDetails, loginUserName, userID, customerId, response)) {
                        return null;
                    }

                    SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_ASSET_DATA", serviceNowAssetEnabled);
                    SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_USERMAPPING", userMappingEnabled);
                    try {
                        // Turning mapping on creates the UserMappingScheduler task the first time
                        // and only re-enables it afterwards, then pulls user data once if the user
                        // sync has never completed (flag 0); a sync failure is only logged.
                        if (userMappingEnabled.equalsIgnoreCase("true")) {
                            if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("UserMappingScheduler")) {
                                UserMappingtoSDP.class.newInstance().createuserMappingtoSDPTask();      
                            } else {
                                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "UserMappingScheduler");
                            }
                            if(ServiceNowDataSyncHandler.getInstance().getIsUserDataSyncCompleted() == 0){
                                try{
                                    ServiceNowDataSyncHandler.getInstance().syncUserData();
                                }catch(Exception e){
                                    logger.log(Level.INFO,"Exception while fetching user details");
                                }
                            }
                        } else {
                            // Turning mapping off disables the scheduler unless the post owner is
                            // "post", compared without regard to case; a null owner also disables
                            // it.
                            String postOwner = SolutionUtil.getInstance().getPostOwner();
                            if (postOwner == null || !postOwner.equalsIgnoreCase("post")) {
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "UserMappingScheduler");
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Problem while creating scheduler", e);
                    }
                }


                if(serviceNowURL != null){
                    ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();                    
                    // Credentials are stored before they are validated, and the shared
                    // loginDataLoaded flag is reset after the save, before checkIfUserExists runs.
                    serviceNowUtil.saveServiceNowCredentials(serviceNowURL, userName, passWord);
                    ServiceNowUtil.loginDataLoaded = Boolean.FALSE;
                    String responseStr = serviceNowUtil.checkIfUserExists();
                    // IS_DISABLED is cleared whatever the validation result, so the page stops
                    // showing the disabled state.
                    serviceNowUtil.updateServiceNowParameter("IS_DISABLED", "false");
                    // On a failed user check, USER_VALIDATION goes to "false" while the privilege,
                    // plugin and table flags go to "true", so the status page reports only the
                    // user failure. Sync is marked off and a disabled event is logged for the
                    // current user and customer.
                    if(!"Success".equalsIgnoreCase(responseStr)){
                        serviceNowUtil.updateServiceNowParameter("USER_VALIDATION", "false");
                        serviceNowUtil.updateServiceNowParameter("PRIVILEGE_VALIDATION", "true");
                        serviceNowUtil.updateServiceNowParameter("MULTIPLE_PLUGIN", "true");
                        serviceNowUtil.updateServiceNowParameter("IS_SERVICE_NOW_ENABLED", "false");
                        serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "true");
                        // The stored credentials are removed only when the shared serviceNowDelete
                        // value is "false"; otherwise they stay saved.
                        if(ServiceNowUtil.serviceNowDelete != null && ServiceNowUtil.serviceNowDelete.equalsIgnoreCase("false")){
                            serviceNowUtil.removeServiceNowCredentials();
                        }
                        String owner =DMUserHandler.getDCUser(SYMClientUtil.getLoginId(request)); 
                        DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_DISABLED, owner, null, "dc.admin.servicenow.validation_user_failed", null,false,customerId);
                        logger.log(Level.INFO,"User validation in ServiceNow failed");
                    } else {
                        // Privilege, plugin and table access are not checked here; checkPrivilege
                        // does that and enables sync.
                        logger.log(Level.INFO, "User validation in Servicenow is success. Have to check privilege.");
                    }
                    // The raw check result is returned, so the client sees "Success" or whatever
                    // other text checkIfUserExists gave.
                    response.getWriter().write(responseStr);

                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "Problem while saving servicenow settings ", e);
            } catch(DataAccessException e) {
                logger.log(Level.WARNING, "Problem while saving Consent details ", e);
            } catch(SyMException e) {
                logger.log(Level.WARNING, "Problem while getting user details settings ", e);
            }
        } else {
            logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error rejecting request ", e);
            }
        }
        return null;

    }
    
    /**
     * After the role check and token match, saves any posted consents and, only when
     * disableSettings is "true", tears the integration down. The success text is written in both
     * cases.
     */
    public Action disableSettings(ActionMapping mapping ,ActionForm form ,HttpServletRequest request , HttpServletResponse response){

        boolean isAdminUser = request.isUserInRole("Settings_Write");
        if (!isAdminUser) {
            logger.log(Level.INFO, "Unauthorized Access going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED,I18N.getMsg("desktopcentral.common.access_denied"));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error rejecting unauthorized request", e);
            }
            return null;
        }
        String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
        String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
        if (csrfPreventionSaltFromSession != null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
            try{

                String disableSettings = request.getParameter("disableSettings");
                logger.log(Level.INFO, "Request received to disable serviceno settings.");
                ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();   
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                String loginUserName = SYMClientUtil.getUserNameforUserID(userID);
                Long customerId = MSPWebClientUtil.getCustomerID(request);

                String consentDetails = request.getParameter("consentDetails");
                // A consent error returns before any teardown, so the integration stays as it was.
                if(consentDetails != null && !saveConsents(consentDetails, loginUserName, userID, customerId, response)) {
                    return null;
                }

                // Teardown stops the scheduler, marks sync off and deletes credentials before
                // logging the event. Every validation flag is then set to "false" and IS_DISABLED
                // to "true", which showSettingsPage reads back as disabled, and the stored user
                // mapping details are removed last.
                if("true".equalsIgnoreCase(disableSettings)){       
                    serviceNowUtil.removeScheduler();
                    serviceNowUtil.setIsServiceNowEnabled(0);
                    serviceNowUtil.removeServiceNowCredentials();
                    String owner =DMUserHandler.getDCUser(SYMClientUtil.getLoginId(request)); 
                    DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_DISABLED, owner, null, "dc.admin.servicenow.disabled_Settings", null,false,customerId);
                    serviceNowUtil.updateServiceNowParameter("USER_VALIDATION", "false");
                    serviceNowUtil.updateServiceNowParameter("PRIVILEGE_VALIDATION", "false");
                    serviceNowUtil.updateServiceNowParameter("MULTIPLE_PLUGIN", "false");
                    serviceNowUtil.updateServiceNowParameter("IS_SERVICE_NOW_ENABLED", "false");
                    serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "false");
                    serviceNowUtil.updateServiceNowParameter("IS_DISABLED", "true");
                    serviceNowUtil.removeUserMappingDetails();
                }
                logger.log(Level.INFO, "Request to disable servicenow settings is success.");
                response.getWriter().write("Successfully Disabled ServiceNow Settings");

            } catch (IOException e) {
                logger.log(Level.WARNING, "Problem while disabling servicenow settings ", e);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Problem while disabling servicenow settings ", e);
            }
        } else {
            logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_FORBIDDEN,"Request Refused");
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error rejecting request ", e);
            }
        }
        return null;
    }

    /**
     * Runs the privilege and table checks against the saved credentials, records the outcome in
     * the ServiceNow parameters and the event log, and writes a text result. Sync is enabled only
     * when privileges return "MultipleSuccess" and table access returns "Success".
     */
    public Action checkPrivilege(ActionMapping mapping ,ActionForm form ,HttpServletRequest request,HttpServletResponse response){

        try{
            logger.log(Level.INFO, "Going to check whether the user has privilege to perform SOAP operations.");
            ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();
            String responseStr = serviceNowUtil.checkUserPrivileges();
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String tableAccess = serviceNowUtil.checkTableLevelPermissions(); 
            String owner =DMUserHandler.getDCUser(SYMClientUtil.getLoginId(request));  
            // Any privilege result other than "Success" or "MultipleSuccess" marks the user valid
            // but privileges failed, turns sync off and logs a privilege failure event.
            if(!("Success".equalsIgnoreCase(responseStr) || "MultipleSuccess".equalsIgnoreCase(responseStr))){
                serviceNowUtil.updateServiceNowParameter("USER_VALIDATION", "true");
                serviceNowUtil.updateServiceNowParameter("PRIVILEGE_VALIDATION", "false");
                serviceNowUtil.updateServiceNowParameter("MULTIPLE_PLUGIN", "true");
                serviceNowUtil.updateServiceNowParameter("IS_SERVICE_NOW_ENABLED", "false");
                serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "true");
                serviceNowUtil.setIsServiceNowEnabled(0);
                DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_DISABLED, owner, null, "dc.admin.servicenow.validation_user_privilege_failed", null,false,customerId);
                // When the table check also reports "ComputerAccessNotEnabled", the reply text is
                // replaced and TABLE_ACCESS goes to "false" after being set to "true" above.
                if(tableAccess.equalsIgnoreCase("ComputerAccessNotEnabled")){
                    responseStr = "Computer Table Web Service Access Disabled";
                    serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "false");
                }
                logger.log(Level.INFO, "User do not have access to perform SOAP operations in ServiceNow.");
            } else {
                serviceNowUtil.updateServiceNowParameter("USER_VALIDATION", "true");
                serviceNowUtil.updateServiceNowParameter("PRIVILEGE_VALIDATION", "true");
                // TABLE_ACCESS starts at "false" and is raised to "true" only in the fully
                // successful case below.
                serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "false");
                boolean canSyncEnabled = false;
                // Three outcomes follow. "MultipleSuccess" with table "Success" enables sync and
                // replies "Table access enabled for web services". "MultipleSuccess" with any
                // other table result replies "Table access restricted for web services" and logs
                // an event. Plain "Success" sets MULTIPLE_PLUGIN to "false", logs an event and
                // replies "Success" with sync left off.
                if("MultipleSuccess".equalsIgnoreCase(responseStr)){
                    serviceNowUtil.updateServiceNowParameter("MULTIPLE_PLUGIN", "true");
                    if("Success".equalsIgnoreCase(tableAccess)){
                        canSyncEnabled = true;
                        responseStr = "Table access enabled for web services";
                        serviceNowUtil.updateServiceNowParameter("TABLE_ACCESS", "true");
                    } else {
                        responseStr = "Table access restricted for web services";
                        DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_DISABLED, owner, null, "dc.admin.servicenow.validation_table_access_failed", null,false,customerId);
                    }
                } else {
                     serviceNowUtil.updateServiceNowParameter("MULTIPLE_PLUGIN", "false");
                     DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_DISABLED, owner, null, "dc.admin.servicenow.validation_insert_multiple_access_failed", null,false,customerId);
                }
                if(canSyncEnabled) {
                    serviceNowUtil.updateServiceNowParameter("IS_SERVICE_NOW_ENABLED", "true");
                    serviceNowUtil.setIsServiceNowEnabled(1);
                    // The inventory sync is queued as an asynchronous task only when none is
                    // running and it has never completed (flag 0), so repeated checks do not start
                    // it again.
                    if(!ServiceNowDataSyncHandler.getInstance().getDataSyncInProgress() && ServiceNowDataSyncHandler.getInstance().getIsDataSyncCompleted() == 0){
                        Properties props = new Properties();
                        props.put("operationType", 7001);
                        new InvUtil().executeAsAsynTask(props);
                    }
                    // User data is pulled inline only if that sync has never completed, and a
                    // failure is only logged so the scheduler and enabled event still follow.
                    if(ServiceNowDataSyncHandler.getInstance().getIsUserDataSyncCompleted() == 0){
                        try{
                            ServiceNowDataSyncHandler.getInstance().syncUserData();
                        }catch(Exception e){
                            logger.log(Level.INFO,"Exception while fetching user details");
                        }
                    }
                    // The scheduler is added for the request's customer only after the sync flags
                    // are set to enabled.
                    serviceNowUtil.addScheduler(customerId);
                    DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SETTINGS_ENABLED, owner, null, "dc.admin.servicenow.enabled_Settings", null,false,customerId);
                    logger.log(Level.INFO, "User has access to perform SOAP operations in ServiceNow.");
                }
            }
            // Every branch reaches this write, with the reply text chosen above or the raw
            // privilege result when no branch replaced it.
            response.getWriter().write(responseStr);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Problem while checking user privileges in servicenow database", e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Problem while checking user privileges in servicenow database ", e);
        }
        return null;
    }
}
