/*
 * Handles the web requests for the set of computers in scope. They cover listing those computers,
 * importing them from CSV, adding and removing them, pushing agent install and uninstall, moving
 * agents between remote offices, and the Active Directory sync, retry and dashboard settings. Page
 * handlers fill request attributes and return a named forward. Polling and AJAX handlers write
 * text, JSON or XML straight to the response and return null. Long work is handed to the scheduler
 * or to SoMUtil, and its progress is read back through per-user parameters, shared caches such as
 * installationResultOnExit and userVsAddState, and the session attributes uninstallList and
 * moveComputer. The starting handler must therefore run before its matching status handler.
 */
package com.adventnet.sym.webclient.admin.som;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.distributionserver.CSVImportUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.license.DCCoreLicenseUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.agent.AgentUpgradeManager;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.common.ErrorCodeHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.io.IOException;
import org.json.simple.JSONObject;
import com.adventnet.sym.server.SyMLogger;
import java.util.Arrays;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import org.json.simple.JSONArray;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.io.PrintWriter;
import com.adventnet.sym.winaccess.ADAccessProvider;
import java.util.Iterator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.sym.server.admin.task.RetryAgentInstallTaskUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;
import com.me.devicemanagement.framework.webclient.zohoCharts.DefaultChartThemeGenerator;
import java.io.File;
import java.util.LinkedHashMap;
import com.adventnet.sym.server.discovery.NWDiscoveryTaskExecutor;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import javax.servlet.http.Cookie;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Struts DispatchAction: every public method with the mapping, form, request and response
 * signature is a handler that the dispatch parameter can pick by name.
 */
public class ScopeOfMgmtAction extends DispatchAction{
    
    /**
     * Keys used by more than one handler. OPERATION_TYPE and SCHEDULER_TIME go into scheduler
     * maps, and the other three are request attributes that pick the tree node and inner tab.
     */
    private static final String OPERATION_TYPE = "operationType";
    private static final String SCHEDULER_TIME = "schedulerTime";
    private static final String SELECTED_TREE_ELEM = "selectedTreeElem";
    private static final String SET_INNER_TAB = "setInnerTab";
    private static final String COMPUTERS = "computers";

    /**
     * Class name that names the general logger out and serves as the source class in the logp call
     * of cleanAgentMoveCacheValues.
     */
    String className = ScopeOfMgmtAction.class.getName();
    Logger out = Logger.getLogger(className);
   
    /**
     * Separate named loggers: somLogger for scope and AD sync work, agentInstallLogger for
     * install, uninstall and move traffic, and mstCreationLogger for the agent regeneration in
     * saveServerIP.
     */
    private Logger somLogger = Logger.getLogger("SoMLogger");
    private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    /**
     * Passed as the source class to SyMLogger.info and logp in the removal and OU handlers.
     */
    private static String sourceClass = "ScopeOfMgmtAction";
    /**
     * Reassigned from DCEventLogUtil.getInstance() by each handler that logs events, just before
     * use. Being an instance field, it is shared by all requests that reach this action object.
     */
    DCEventLogUtil eventUtil = null;
    

    /**
     * Construct and display a managed computer list
     */
    public ActionForward showMSPComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       	// Users who hold none of the admin, CA_Write or SOM_Write roles get the read-only list;
       	// holding any one of them opens the editable list.
       	if(!SYMClientUtil.isUserInAdminRole(request) && !SYMClientUtil.isUserInRole(request, "CA_Write") && !SYMClientUtil.isUserInRole(request, "SOM_Write")){
    		return showManagedComputersRead(mapping, form, request, response);
    	}
        return showManagedComputers(mapping, form, request, response);
    }

    
    public ActionForward importComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            out.log(Level.INFO,"Inside import computers action");
            // The status is set to STARTED before the task is queued. A poll through
            // getImportComputerStatus, or the getComputerImportDetails call below, therefore
            // already sees the import as running.
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SyMUtil.updateUserParameter(userID, "COMP_IMPORT_STATUS", "STARTED");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // Reads the uploaded file from the form field IMPORT_COMPUTER_CSV_FILE. A missing
            // upload makes the next line throw; the catch logs it and the list page is shown
            // anyway.
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "IMPORT_COMPUTER_CSV_FILE");   
            // The reader chain is built here but read by AsynAddComputersTask, which receives it
            // as compCSVReader. The stream is neither consumed nor closed in this handler.
            InputStreamReader is = new InputStreamReader(csvFile.getInputStream());
            BufferedReader br = new BufferedReader(is);
            CsvReader reader = new CsvReader(br);
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Everything the asynchronous task needs travels in taskProps: who started the import,
            // the CSV reader, the customer and the operation type.
            Properties taskProps = new Properties();
            taskProps.put("compCSVUserName", userName);
            taskProps.put("compCSVUserID", userID);
            taskProps.put("compCSVReader", reader);
            taskProps.put("customerId", customerId);
            taskProps.put(OPERATION_TYPE, 6405);
            String taskClassName = "com.adventnet.sym.server.admin.task.AsynAddComputersTask";
            HashMap taskInfoMap = new HashMap();
            // A scheduler time of now asks executeAsynchronously for an immediate run.
            taskInfoMap.put(SCHEDULER_TIME, System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            // Sets the import banner attributes from the STARTED status written above, so the
            // returned page shows the in-progress block.
            getComputerImportDetails(request);
            request.setAttribute(SELECTED_TREE_ELEM, "SOM");
            request.setAttribute(SET_INNER_TAB, COMPUTERS);
            request.setAttribute("computersPage", "true");
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception while getting importing computers in ScopeOfMgmtAction...", e);
        }
        // Falls through to the editable list whether or not the import was queued.
        return showManagedComputers(mapping, form, request, response);
    }    
    
    
    /**
     * Streams the error CSV from the current user's last computer import as a download. Returns
     * null because the response body is already written.
     */
    public ActionForward openImportFailedFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            setSelectTabParam(request);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            CSVImportUtil csvImportUtil = new CSVImportUtil();
            // Points the helper at this user's computer import files before asking for the file
            // name.
            csvImportUtil.setImportForComputers(userID);
            String fileName = csvImportUtil.getErrorCSVFileName();
            String fileContent = csvImportUtil.getFileAsString(fileName);
            csvImportUtil.writeStringToResponse(response, fileContent, fileName);
            
        } catch (Exception e) {
            out.log (Level.INFO, "openImportFailedFile Exception  ", e);
        }
        // null tells Struts that the response is complete and no forward is needed.
        return null;
    }
    
    public ActionForward closeImportSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Any value other than block makes getComputerImportDetails hide the summary, so
            // writing none dismisses it for this user.
            SyMUtil.updateUserParameter(userID, "COMP_IMPORT_MESSAGE_STATUS", "none");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while closing import summary", e);
        }
        return null;
    }
    
    
    public ActionForward getImportComputerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Writes the raw COMP_IMPORT_STATUS value for AJAX polling. It is STARTED while the
            // task queued by importComputers runs, and may be null when the user never imported.
            String status = SyMUtil.getUserParameter(userID, "COMP_IMPORT_STATUS");
            SYMClientUtil.sendTextResponseThroughAjax(request, response, status);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting import computer status", e);
        }
        return null;
    }

    /**
     * Unlike openImportFailedFile, this reads the text error file into the ERROR_STRING attribute
     * and renders it through the getImportFailedFile forward. A read failure only prints the stack
     * trace and still forwards.
     */
    public ActionForward getImportFailedFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        CSVImportUtil csvImportUtil=new CSVImportUtil();
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            csvImportUtil.setImportForComputers(userID);
            String fileName = csvImportUtil.getErrorTxtFileName();
            String fileContent = csvImportUtil.getFileAsString(fileName);
            request.setAttribute("ERROR_STRING", fileContent);
        } catch(Exception e){
            e.printStackTrace();
        }
        return mapping.findForward("getImportFailedFile");
    }

    
    /**
     * Turns the per-user import parameters into display attributes: IMPORT_CSV_STATUS controls the
     * in-progress block and IMPORT_CSV_SUMMARY the result summary. Example: status FINISHED,
     * message status block, success count 5 and fail count 0 give summary block, IMPORT_CSV_SUCESS
     * 5, no IMPORT_CSV_FAIL and status none.
     */
    private void getComputerImportDetails(HttpServletRequest request){
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String impStatus = SyMUtil.getUserParameter(userID, "COMP_IMPORT_STATUS");
            // A null status, or anything other than FINISHED (case ignored), lands here. Only
            // STARTED shows the progress block; every other value hides both panels.
            if(impStatus == null || !impStatus.equalsIgnoreCase("FINISHED")){
                if(impStatus != null && impStatus.equalsIgnoreCase("STARTED")){
                    request.setAttribute("IMPORT_CSV_STATUS", "block");
                    request.setAttribute("IMPORT_CSV_SUMMARY", "none");
                }else{
                    request.setAttribute("IMPORT_CSV_STATUS","none");
                    request.setAttribute("IMPORT_CSV_SUMMARY","none");
                }
            }else{
                String status = SyMUtil.getUserParameter(userID, "COMP_IMPORT_MESSAGE_STATUS"); 
                // The summary shows only while COMP_IMPORT_MESSAGE_STATUS is block;
                // closeImportSummary sets it to none.
                if(status != null && status.equalsIgnoreCase("block")){
                    request.setAttribute("IMPORT_CSV_SUMMARY", status);
                    String sucessCount = SyMUtil.getUserParameter(userID, "COMP_IMPORT_SUCCESS_COUNT"); 
                    // Counts are stored as strings, and a null or "0" count adds no attribute.
                    if(sucessCount != null && !sucessCount.equalsIgnoreCase("0")){
                        request.setAttribute("IMPORT_CSV_SUCESS", sucessCount);
                    }
                    String failedCount = SyMUtil.getUserParameter(userID, "COMP_IMPORT_FAIL_COUNT");
                    if(failedCount != null && !failedCount.equalsIgnoreCase("0")){
                        request.setAttribute("IMPORT_CSV_FAIL", failedCount);
                    }
                    // When neither count is a positive string, for example both "0", the page is
                    // told the CSV held nothing to import.
                    if((sucessCount == null || sucessCount.equalsIgnoreCase("0")) && (failedCount == null || failedCount.equalsIgnoreCase("0"))){
                        request.setAttribute("IMPORT_CSV_EMPTY", "true");
                    }  
                }else{
                   request.setAttribute("IMPORT_CSV_SUMMARY", "none");
                }
                // After a finished import the progress block is hidden whether or not the summary
                // shows.
                request.setAttribute("IMPORT_CSV_STATUS", "none");
            }
        } catch ( Exception e) {
            // Errors are logged at INFO and the page renders without the import attributes.
            out.log (Level.INFO, "Exception while getting import computer details ", e);
        }
    }
    
    /**
     * Chooses the report and view identifiers for the list. Non-MSP uses report 41 and view
     * SoMManagedComputers and also sets the server-IP-changed message. MSP uses report 42 and view
     * MSPManagedComputers and fills the remote office attributes through BranchOfficeConf. Both
     * use page 1800.
     */
    private void serverIPChange(HttpServletRequest request) throws Exception{
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (!isMSP) {
            SYMClientUtil.setServerIPChangedMsg(request, "SoM");
            request.setAttribute("reportId", "41");
            request.setAttribute("viewName", "SoMManagedComputers");
            request.setAttribute("pageId", "1800");
        }
        else {
            request.setAttribute("reportId", "42");
            request.setAttribute("viewName", "MSPManagedComputers");
            request.setAttribute("pageId", "1800");
            BranchOfficeConf branchOff=new BranchOfficeConf();
            branchOff.setAttributeForRemoteOffice(request);
        }
    }

    /**
     * Builds the editable managed-computer page. It sets navigation and view attributes, shows or
     * hides banners in the shared MessageProvider, applies free-edition and license limits, then
     * adds progress, branch, group and platform data. Returns somListPage, a redirect to the
     * inline upgrade page when the free-edition check fails, or configFailure through
     * handleException on any exception.
     */
    public ActionForward showManagedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab", "Admin");
            String isAddComputers = request.getParameter("isAddComputers");
            // Boolean.valueOf returns the shared Boolean.TRUE constant for "true" in any letter
            // case, so the identity comparison holds exactly when the parameter reads true.
            if (isAddComputers != null && !isAddComputers.isEmpty() && Boolean.valueOf(isAddComputers)== Boolean.TRUE) {
                request.setAttribute("isAddComputer", true);
            }
            // Counts this page visit for trial users under SoM_Home_Page.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "SoM_Home_Page");
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // Copies the agent MST success and in-progress flags into the request; either may be
            // null.
            setMSTCreationStatus(request);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            MessageProvider msgPro = MessageProvider.getInstance();
            FreeEditionHandler freeEditionHandler = null;
            // setParams chooses the tool id and view properties, then getComputerImportDetails
            // adds the import banner state.
            setParams(request);
            getComputerImportDetails(request);
            freeEditionHandler = FreeEditionHandler.getInstance();
            SYMClientUtil.getFirewallAndDCOMStatus(request);
            SYMClientUtil.setDomainWithoutCredentialMsg(request, "SoM");
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Adds the report and view identifiers chosen by MSP mode.
            serverIPChange(request);
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            // The three license values are compared with equals below, so a null value throws into
            // the catch and the configFailure page.
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
            String productType = LicenseProvider.getInstance().getProductType();
            String uemTrailEnableParameter = UserMgmtUtil.getUserMgmtParameter("UEMTrailEnable");
            // Argument 0 here and argument 1 below select two different counts from SoMUtil. The
            // banners depend on a positive argument-0 count and, for UEM_NOT_ENABLED, a zero
            // argument-1 count.
            int compToDevCountEq = SoMUtil.getInstance().getComputerToDeviceCount(0);
            // UEM_TRAIL_NOT_ENABLED is unhidden only when every part holds: isDC is true, license
            // type is R, version and product are both Enterprise, there is no UEMTrailEnable user
            // parameter, the count is positive, and the user has not closed the message. Any
            // failed part hides it.
            if (CustomerInfoUtil.isDC() && licenseType.equals("R") && licenseVersion.equals("Enterprise") && productType.equals("Enterprise") && uemTrailEnableParameter == null && compToDevCountEq > 0 && !SoMUtil.getInstance().isUserClosedMessage("UEM_TRAIL_NOT_ENABLED")) {
                MessageProvider.getInstance().unhideMessage("UEM_TRAIL_NOT_ENABLED", Long.valueOf(1L));
            } else {
                MessageProvider.getInstance().hideMessage("UEM_TRAIL_NOT_ENABLED", Long.valueOf(1L));
            }

            // Because && binds tighter than ||, this reads ((version UEM or product UEM or trail
            // Enabled) and type R) or type F or type T. A type T license enters whatever its
            // version, while a type R Enterprise license without the trail flag goes to the else
            // branch.
            if (((licenseVersion.equals("UEM") || productType.equals("UEM") || uemTrailEnableParameter != null && uemTrailEnableParameter.equals("Enabled")) && licenseType.equals("R")) || licenseType.equals("F") || licenseType.equals("T")) {
                int compToDevCount = SoMUtil.getInstance().getComputerToDeviceCount(1);
                // The argument-0 count is fetched again inside this branch and reused in the check
                // below.
                compToDevCountEq = SoMUtil.getInstance().getComputerToDeviceCount(0);
                // Example: a count of 0 for argument 1 and 4 for argument 0, not closed by the
                // user, unhides UEM_NOT_ENABLED. Any positive argument-1 count hides it.
                if (compToDevCount == 0 && compToDevCountEq > 0 && !SoMUtil.getInstance().isUserClosedMessage("UEM_NOT_ENABLED")) {
                    MessageProvider.getInstance().unhideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
                } else {
                    MessageProvider.getInstance().hideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
                }
            } else {
                MessageProvider.getInstance().hideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
            }

            String agentInstallFailedMsg = "AGENT_INSTALL_FAILED";
            // Counts targets in status 29 with no further filter and shows AGENT_INSTALL_FAILED
            // whenever there is at least one.
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null, null);
            if (installFailed > 0) {
                MessageProvider.getInstance().unhideMessage(agentInstallFailedMsg);
            } else {
                MessageProvider.getInstance().hideMessage(agentInstallFailedMsg);
            }

            // Whether the license holds a server property is passed on, so the count can differ by
            // license. The same count drives the free-edition and license checks below.
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((DCLicenseHandler.getInstance()).isServerPropertyPresent());
            // The argument is true while the user has not closed HTTP_NO_REVERT_ALERT_MESSAGE.
            SecurityUtil.checkAndShowHTTPSAlerts(!SoMUtil.getInstance().isUserClosedMessage("HTTP_NO_REVERT_ALERT_MESSAGE"));
            // LEGACY_MACHINE_MANAGED_MESSAGE follows isWinXPMachinesManaged, which matches
            // in-scope Windows computers whose OS name contains xp or 2003.
            if (isWinXPMachinesManaged()) {
                MessageProvider.getInstance().unhideMessage("LEGACY_MACHINE_MANAGED_MESSAGE");
            } else {
                MessageProvider.getInstance().hideMessage("LEGACY_MACHINE_MANAGED_MESSAGE");
            }

            // A false return from setFreeEditionLimit sends the user inline to the upgrade page
            // instead of the list.
            if (!this.setFreeEditionLimit(freeEditionHandler, request, managedCompCount)) {
                return new ActionForward("/upgradeLicense.do?actionToCall=loadDetails&showInline=true");
            } else {
                // checkLimitExceed sets the license-exceeded attributes first; the license check
                // further down may set them again.
                this.checkLimitExceed(request, managedCompCount);
                if (freeEditionHandler.isFreeEdition()) {
                    request.setAttribute("LicenseType", "F");
                    if (managedCompCount > 0) {
                        String fromPage = request.getParameter("fromPage");
                        if ((SyMUtil.getSyMParameter("free_edition_computer_defined") == null || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) && (fromPage == null || !fromPage.equalsIgnoreCase("freeEdition"))) {
                            request.setAttribute("showInline", "true");
                            return new ActionForward("/upgradeLicense.do?actionToCall=loadDetails&showInline=true");
                        }
                    }

                    // The add limit includes the free-edition server allowance when the license
                    // carries a server property. Example: 25 computers plus 5 servers gives 30, so
                    // 30 managed computers sets DISABLE_ADD_COMPUTERS.
                    int freeEdnComps = freeEditionHandler.getFreeEditionComputers();
                    if ((DCLicenseHandler.getInstance()).isServerPropertyPresent()) {
                        freeEdnComps += freeEditionHandler.getFreeEditionServers();
                    }

                    if (managedCompCount >= freeEdnComps) {
                        request.setAttribute("DISABLE_ADD_COMPUTERS", "true");
                    }
                }

                // Runs after checkLimitExceed. When the license is exceeded, this storeURL (the
                // localized store_url value plus a did query parameter) replaces the one set
                // there.
                if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
                    String numberOfComputers = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                    // The licensed count arrives as a string; a non-numeric value throws
                    // NumberFormatException into the catch.
                    int licensedCount = (new Integer(numberOfComputers)).intValue();
                    request.setAttribute("managedCompCount", managedCompCount);
                    request.setAttribute("noOfComputer", licensedCount);
                    request.setAttribute("UNDER_LICENSE", "true");
                    String storeURL = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"));
                    String didValue = SyMUtil.getDIDValue();
                    storeURL = storeURL + "?did=" + didValue;
                    request.setAttribute("storeURL", storeURL);
                }

                // With no created customers, the MSP getting-started panel is turned on.
                ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
                if (customerList.size() == 0) {
                    request.setAttribute("showGettingStartedMSP", "true");
                }

                Long branchId = null;
                String branchOffice = request.getParameter("branchOffice");
                // A non-empty branchOffice must parse as a number. Otherwise the
                // NumberFormatException reaches the catch and the configFailure page.
                if (branchOffice != null && !branchOffice.equals("")) {
                    branchId = new Long(branchOffice);
                    request.setAttribute("branchId", branchOffice);
                }

                request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                TreeMap somEnvObjects = new TreeMap();
                // The helper fills and returns the map, and its size is exposed as domainListSize.
                somEnvObjects = BrowserUtil.getSoMEnvObjectForComputersInSoM(somEnvObjects);
                request.setAttribute("SOMObject", somEnvObjects);
                request.setAttribute("domainListSize", somEnvObjects.size());
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
                // A null custom-group mapping becomes an empty list, so customGroupSize is 0.
                customGpList = customGpList == null ? new ArrayList() : customGpList;
                request.setAttribute("customGpList", customGpList);
                request.setAttribute("customGroupSize", customGpList.size());
                // The progress flags from SoMUtil are set first; the tracker result below may
                // overwrite them.
                String instInProg = SoMUtil.getInstance().getInstallationInProgress(userID);
                request.setAttribute("INSTALLATION_IN_PROGRESS", instInProg);
                String uninstInProg = SoMUtil.getInstance().getUninstallationInProgress(userID);
                request.setAttribute("UNINSTALLATION_IN_PROGRESS", uninstInProg);
                // agentProps holds the user's running action, with index 2 as the operation
                // constant: 11 forces the installation flag and 12 the uninstallation flag. With
                // no running action, installAgentParam=true still marks installation as in
                // progress.
                Object[] agentProps = AgentStatusTracker.getInstance().getAgentActionStatus(userID);
                if (agentProps != null) {
                    Integer operationConst = (Integer)agentProps[2];
                    if (operationConst == 11) {
                        request.setAttribute("INSTALLATION_IN_PROGRESS", "true");
                    } else if (operationConst == 12) {
                        request.setAttribute("UNINSTALLATION_IN_PROGRESS", "true");
                    }
                } else {
                    String installAgentParam = request.getParameter("installAgentParam");
                    if (installAgentParam != null && installAgentParam.equals("true")) {
                        request.setAttribute("INSTALLATION_IN_PROGRESS", "true");
                    }
                }

                // userVsAddState maps a user id to whether an add-computers run is active; a
                // missing cache or entry means false.
                Map<Long, Boolean> userVsAddedState = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("userVsAddState", 2);
                if (userVsAddedState == null) {
                   userVsAddedState = new HashMap();
                }

                boolean addInProgress = false;
                if (userVsAddedState != null && userVsAddedState.get(userID) != null) {
                  // Unboxes the stored Boolean; the null check above keeps this from throwing.
                  addInProgress = userVsAddedState.get(userID);
                }
                request.setAttribute("ADDCOMP_IN_PROGRESS", addInProgress);
                boolean nsEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
                boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled();
                String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
                // NS_MESSAGE is hidden first. It is unhidden only when there is an alert text, or
                // when the component is enabled while the service is not. An alert text wins over
                // the disabled case.
                msgPro.hideMessage("NS_MESSAGE");
                if (nsMessageAlert != null) {
                    msgPro.unhideMessage("NS_MESSAGE");
                    request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
                    request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
                } else if (nsCompEnabled && !nsEnabled) {
                    msgPro.unhideMessage("NS_MESSAGE");
                    request.setAttribute("NS_MESSAGE_ALERT", "SHOW_NS_DISABLED_MSG");
                    request.setAttribute("reportProblem", "&nbsp;<a target=\"_blank\" style=\"color: rgb(0, 0, 204);\" href=\"/supportPage.do?actionToCall=supportFile&selectedTreeElem=supportFileLayout\">" + I18N.getMsg("dc.home.alerts.report_the_problem") + "</a>");
                }

                // Adds branch lists and counts, shaped differently for MSP and non-MSP.
                this.updateBranchOfficesToRequest(request);
                if (!isMSP) {
                    request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
                }

                AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                request.setAttribute("summarypage", "true");
                // The Mac and Linux settings are strings; platform details are added only when
                // either equals "true".
                request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
                if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                    SoMUtil.getInstance();

                    SoMUtil.updateOsPlatformDetails(request);
                }

                request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
                // Trims the columns of the three managed-computer views before the page renders.
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SoMManagedBranchComputers");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("MSPManagedComputers");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SoMManagedComputers");
                BranchOfficeConf boconf = new BranchOfficeConf();
                request.setAttribute("isBOCreated", boconf.isBOCreated());
                // isAutoCloseCountFromBackEnd is switched off for this lookup only and switched
                // back on right after it.
                msgPro.isAutoCloseCountFromBackEnd = false;
                String somMsgPage;
                // RAP mode reads its messages from SOM_MSG_RAP; every other mode reads from
                // SOM_MSG.
                if (CustomerInfoUtil.getInstance().isRAP()) {
                    somMsgPage = "SOM_MSG_RAP";
                } else {
                    somMsgPage = "SOM_MSG";
                }

                Properties msgProperty = msgPro.getPropertiesList(somMsgPage, null, customerID, request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                // getPropertiesList returns properties keyed by page name, so the entry for
                // somMsgPage is taken out.
                request.setAttribute("currentMessageProperties", (Properties) msgProperty.get(somMsgPage));
                setSelectTabParam(request);
                return mapping.findForward("somListPage");
            }
        } catch (Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while getting managed computers list in ScopeOfMgmtAction...", exp);
            // Any exception becomes SyMException 1002, which handleException maps to the
            // configFailure page.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Returns false only for a free edition that already manages computers, while
     * free_edition_computer_defined is missing or false and the request did not come from the
     * freeEdition page; it then also sets showInline. Otherwise it returns true. On a free edition
     * it also disables adding once the managed count reaches the free limit, for example 25 of 25.
     */
    private boolean setFreeEditionLimit(FreeEditionHandler freeEditionHandler, HttpServletRequest request, int managedCompCount) {
        if (freeEditionHandler.isFreeEdition()) {
            request.setAttribute("LicenseType", "F");
            if (managedCompCount > 0) {
                String fromPage = request.getParameter("fromPage");
                if ((SyMUtil.getSyMParameter("free_edition_computer_defined") == null || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) && (fromPage == null || !fromPage.equalsIgnoreCase("freeEdition"))) {
                    request.setAttribute("showInline", "true");
                    return false;
                }
            }

            if (managedCompCount >= freeEditionHandler.getFreeEditionComputers()) {
                request.setAttribute("DISABLE_ADD_COMPUTERS", "true");
            }
        }

        return true;
    }

    /**
     * When the managed count is over the license, publishes the managed and licensed counts, the
     * UNDER_LICENSE flag and the store URL for the purchase banner.
     */
    private void checkLimitExceed(HttpServletRequest request, int managedCompCount) throws Exception {
        if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
            String numberOfComputers = DCLicenseHandler.getInstance().getNoOfComutersManaged();
            // Throws NumberFormatException to the caller if the licensed count is not numeric.
            int licensedCount = (new Integer(numberOfComputers)).intValue();
            request.setAttribute("managedCompCount", managedCompCount);
            request.setAttribute("noOfComputer", licensedCount);
            request.setAttribute("UNDER_LICENSE", "true");
            String storeURL = DCCoreLicenseUtil.getStoreUrl();
            request.setAttribute("storeURL", storeURL);
        }

    }

    /**
     * Both values come from the agent MST parameters, may be null, and are copied as they are.
     */
    private void setMSTCreationStatus(HttpServletRequest request) {
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
    }

    /**
     * Fills the branch-office attributes for the list page. In MSP mode, the map from customer
     * name to branch list drives the filter, and the current customer's own list drives the
     * move-to choices; a null customer id means all customers are selected. Otherwise, the
     * branches mapped to the login are used for both.
     */
    private void updateBranchOfficesToRequest(HttpServletRequest request) throws Exception {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            Map customerToBranchMap = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
            // branchSize counts map keys, which are customer names, not individual branches.
            int branchSize = customerToBranchMap.keySet().size();
            if (branchSize > 0) {
                request.setAttribute("containsBranches", "true");
                request.setAttribute("branchNameMap", customerToBranchMap);
            } else {
                request.setAttribute("containsBranches", "false");
            }

            request.setAttribute("remoteOfficeListSize", branchSize);
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerId != null) {
                Properties customerDetails = CustomerInfoUtil.getInstance().getCustomerDetails(customerId);
                int roSize = 0;
                if (customerDetails != null) {
                    String customerName = (String)customerDetails.get("CUSTOMER_NAME");
                    // Looks up branches by customer name, so the key must match CUSTOMER_NAME
                    // exactly; a missing entry leaves roSize at 0.
                    ArrayList nameList = (ArrayList)customerToBranchMap.get(customerName);
                    if (nameList != null) {
                        roSize = nameList.size();
                        if (roSize > 0) {
                            request.setAttribute("moveBranchNameList", nameList);
                        }
                    }
                }

                // Set even when the customer has no branches, in which case it is 0.
                request.setAttribute("moveRemoteOfficeListSize", roSize);
                request.setAttribute("isSelectedAllCustomer", false);
            } else {
                request.setAttribute("isSelectedAllCustomer", true);
            }
        } else {
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);
            // A null mapping becomes an empty list, giving containsBranches false and a size of 0.
            branchNameList = branchNameList == null ? new ArrayList() : branchNameList;
            int branchSize = branchNameList.size();
            if (branchSize > 0) {
                request.setAttribute("containsBranches", "true");
                request.setAttribute("branchNameList", branchNameList);
                request.setAttribute("moveBranchNameList", branchNameList);
                request.setAttribute("moveRemoteOfficeListSize", branchSize);
            } else {
                request.setAttribute("containsBranches", "false");
            }

            request.setAttribute("remoteOfficeListSize", branchSize);
        }

    }

    /**
     * Builds the read-only managed-computer page: view identifiers, install-failure caption,
     * status summary, domains, branches, messages, platform flags and custom groups. All of it is
     * narrowed to the login when the user lacks Settings_Write. Exceptions return the
     * configFailure page.
     */
    public ActionForward showManagedComputersRead(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        try{
            request.getSession().setAttribute("selectedTab", "Home");
            request.setAttribute("setInnerTab", "computers");
            request.setAttribute("selectedTab", "Home");
            // PMP products set the Admin tab as the request attribute, even though the session
            // value is Home.
            if(CustomerInfoUtil.isPMP()){
                request.setAttribute("selectedTab","Admin");
            } 
            
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Settings_Write holders get a null login id, which the SoMUtil counts below receive
            // as no per-login restriction.
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Settings_Write");
            Long loginId = isAdmin ? null :ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            
            if(isMSP){
                request.setAttribute("toolID", String.valueOf(410));
                request.setAttribute("reportId", "42");
                request.setAttribute("viewName","MSPManagedComputers");//NO I18N
                request.setAttribute("pageId", "1800");
            }
            else {
                request.setAttribute("toolID", String.valueOf(41));
                request.setAttribute("defaultCustomerId",CustomerInfoUtil.getInstance().getDefaultCustomer());
                request.setAttribute("reportId", "41");
                request.setAttribute("viewName","SoMManagedComputers");//NO I18N
                request.setAttribute("pageId", "1800");
            }
            
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            Properties viewProps = new Properties();
            viewProps.put("TITLE", "Agent Installation");
            viewProps.put("DESCRIPTION", "The computers that are managed using Desktop Central");
            viewProps.put("VIEW_ID",  String.valueOf(41));
            viewProps.put("VIEW_NAME","SoMManagedComputers");//No I18N
            viewProps.put("IMAGE_NAME", "/images/scopeofmgmt.gif");//No I18N
            viewProps.put("HELP_URL", ProductUrlLoader.getInstance().getValue("dcUrl")+"/help"+"/configuring_desktop_central/defining_scope_of_management.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));//NO I18N
            request.setAttribute("viewProps", viewProps);
            //Caption -- Install status details
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // Counts status-29 targets for the current customer and login; the caption attribute
            // is set only when at least one exists.
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null, (String)null, (Long)null, customerId,null,loginId,(Long)null);
            if(installFailed > 0){
                request.setAttribute("installFailedComputersCountinSoM",String.valueOf(installFailed));
            }
            Long branchId = null;      
            String branchOffice = request.getParameter("branchOffice");
            if(branchOffice !=null && !branchOffice.equals("")){
                // A non-numeric branchOffice throws into the catch; a valid one narrows the status
                // summary below.
                branchId = new Long(branchOffice);
                request.setAttribute("branchId", branchOffice);
            }
            request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
            request.setAttribute("agentInstallStatusSummary", SoMUtil.getInstance().getInstallStatusSummary(null,(String)null,branchId,null,loginId,null));
            TreeMap somEnvObjects = new TreeMap();
            somEnvObjects = BrowserUtil.getSOMEnvObject(somEnvObjects);
            request.setAttribute("SOMObject",somEnvObjects);


            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List allDomainList=null; 
            
            // Users limited to some computers see only their mapped domains; others see every
            // domain that has computers in scope. A null result becomes an empty list.
            if(!DCCoreUserHandler.isUserManagingAllComputers(loginID)){
                allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            }else{ 
                allDomainList = SoMHandler.getInstance().getDomainsHavingComputersInSoM();
           }
            allDomainList  = allDomainList == null ? new ArrayList(): allDomainList;
            request.setAttribute("domainList",allDomainList );
            request.setAttribute("domainListSize",allDomainList.size()); 
            updateBranchOfficesToRequest(request);
            request.setAttribute("summarypage", "true");
            
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            // The same flag toggle as in showManagedComputers around the message lookup; here the
            // whole properties object is passed on.
            msgPro.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = msgPro.getPropertiesList("SOM_MSG",null,customerID, request);
            msgPro.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties", msgProperty);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
            	SoMUtil.getInstance().updateOsPlatformDetails(request);
            } 
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
            List customGpList  = DCCoreUserHandler.getUserMappingCG(loginID);
            customGpList  = customGpList == null ? new ArrayList(): customGpList;
            request.setAttribute("customGpList",customGpList ); 
            request.setAttribute("customGroupSize",customGpList.size()); 
            return actionMapping.findForward("somListPageRead");
        }
        catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),request,actionMapping, "configFailure");
        }
    
    }
    

    /**
     * Answers whether one computer needs an agent upgrade and, if so, asks for it. The JSON starts
     * with isUpgradeRequired false and is written after any failure too. A missing or unparsable
     * resourceId, or an exception before the flag changes, therefore answers false.
     */
    public ActionForward requireAgentUpgrade(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException {
        somLogger.log(Level.FINE," Inside Require Agent Upgrade Call ");        
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("isUpgradeRequired",Boolean.FALSE.booleanValue());
        
        try{
            
        Object resourceId = request.getParameter("resourceId");
        
            
        if(resourceId!=null){  
                resourceId = Long.parseLong(String.valueOf(resourceId));
                // Reads the Computer row to learn the platform; with no row, the computer is
                // treated as Windows.
                DataObject platformDO = SoMUtil.getInstance().getComputerInfoFromDB1((Long)resourceId);
                Row platformRow  = platformDO.getRow("Computer");
                boolean isWinMachine = Boolean.TRUE;
                
                if(platformRow != null){
                    // Unboxes OS_PLATFORM; a null value throws to the outer catch, which leaves
                    // the answer false.
                    int osType = (Integer)platformRow.get("OS_PLATFORM");//NO I18N
                    // 2 is Mac, 3 is Linux
                    isWinMachine = (osType!=2 && osType!=3) ;
                }
                
                // Only Windows computers are checked; Mac and Linux computers always answer false.
                if(isWinMachine){
                    try {
                        // A version that is not compatible, and a check that throws, both count as
                        // needing an upgrade.
                        boolean agentVerCompatible = AgentRequestHandler.getInstance().checkAgentVersionCompatible((Long)resourceId);
                        if(!agentVerCompatible){                    
                            jsonObj.put("isUpgradeRequired",Boolean.TRUE.booleanValue());
                        }   
                    }catch (Exception ex) {
                        somLogger.log(Level.SEVERE, "Agent version not compatible - resource id "+resourceId, ex);
                        jsonObj.put("isUpgradeRequired",Boolean.TRUE.booleanValue());
                    }   
                    
                    // The upgrade is requested only when the precheck passes, but the answer stays
                    // true even when it does not.
                    if(((Boolean)jsonObj.get("isUpgradeRequired")).booleanValue()){
                        boolean preUpgradeSuccess = AgentUpgradeManager.getInstance().precheckAgentUpgrade((Long)resourceId);
                        if(preUpgradeSuccess){
                            AgentUpgradeManager.getInstance().requestAgentUpgrade((Long)resourceId);
                        }
                    }
                }
        }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, " Require Agent Upgrade throws Exception ", ex);
        }
        // The header and body are written after the try, so every path that gets here returns the
        // JSON.
        response.addHeader("Content-Type", "application/json");//NO I18N
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    /**
     * Reports one computer's upgrade progress as JSON. inProgress starts true, so a missing
     * agentProps parameter or an early failure reports the upgrade as still in progress. Once the
     * upgrade manager says it is done, the ManagedComputer row decides success and, on failure,
     * adds remarks and a knowledge-base link.
     */
    public ActionForward getAgentProgressInfoProps(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException {
        somLogger.log(Level.FINE," Inside getAgentProgressInfoProps Call ");        
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("inProgress",Boolean.TRUE.booleanValue());
        try{
            
        Object resourceId = request.getParameter("agentProps");
        
        if(resourceId!=null){
            somLogger.log(Level.FINE, " Resource id obtained for agent progress info props is "+resourceId);
            resourceId = Long.parseLong(String.valueOf(resourceId));
            boolean upgradeInProgress = AgentUpgradeManager.getInstance().isUpgradeInProgress((Long)resourceId);
            jsonObj.put("inProgress",upgradeInProgress);
            if(!upgradeInProgress){
                DataObject managedDO = SoMUtil.getInstance().getManagedComputer((Long)resourceId);
                boolean upgradeSuccess = Boolean.FALSE;
                if(!managedDO.isEmpty()){
                    // An AGENT_UPGRADED_ON of -1 sends the check to the version-compatibility
                    // fallback. Any other value reads AGENT_STATUS, where 32 counts as success
                    // and, on failure, 34 sets agentYetToUpgrade.
                    Long agentUpgradedOn = (Long)managedDO.getFirstValue("ManagedComputer","AGENT_UPGRADED_ON");
                    if(!agentUpgradedOn.equals(-1L)){
                        int upgradeStatus = (Integer)managedDO.getFirstValue("ManagedComputer","AGENT_STATUS");
                        upgradeSuccess = (upgradeStatus == 32);
                        jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        if(!upgradeSuccess)
                          jsonObj.put("agentYetToUpgrade",(upgradeStatus == 34));
                    }
                    else{
                        try {
                            // In the fallback, a compatible version counts as success; an
                            // exception keeps success false.
                            upgradeSuccess = AgentRequestHandler.getInstance().checkAgentVersionCompatible((Long)resourceId);
                            jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        } 
                        catch (Exception ex) {
                            jsonObj.put("agentUpgradeSuccess",upgradeSuccess);
                        }
                    }
                            
                    if(!upgradeSuccess){
                        String remarks = (String)managedDO.getFirstValue("ManagedComputer","REMARKS");
                        // Remarks are converted through I18NUtil, and a null result becomes an
                        // empty string so the JSON value is never null.
                        String val = I18NUtil.transformRemarks(remarks,null);
                        val = (val==null)?"":val;
                        jsonObj.put("remarks",val);
                        // The knowledge-base link comes from the error code stored for the
                        // resource. With no code, or when the handler returns "--", KBUrl is left
                        // out.
                        Integer errCode = (Integer)DBUtil.getValueFromDB("ManagedComputerToErrCode","RESOURCE_ID",resourceId,"ERROR_CODE");//No I18N
                        String kbUrl="--";
                        if(errCode!=null){
                            kbUrl = ErrorCodeHandler.getInstance().getKBURL(errCode.longValue());
                        }
                        if(!kbUrl.equals("--"))
                            jsonObj.put("KBUrl",kbUrl);
                    }
                }                
            }
        }
        }
        catch(Exception ex){
            somLogger.log(Level.SEVERE, " getAgentProgressInfoProps throws Exception ", ex);
        }
        response.addHeader("Content-Type", "application/json");//NO I18N
        response.getWriter().write(jsonObj.toString());
        return null;
    }
   
    /**
     * Pre-checks a push install for the comma-separated selectedComputer ids. It writes JSON with
     * how many already have an installed agent, the total, the WAN count, the Mac and Linux
     * counts, and whether their agent settings need checking. A missing parameter or a failure
     * writes nothing and only logs.
     */
    public ActionForward preInstallAgent(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        boolean checkMacSettings =false;
        boolean checkLinuxSettings =false;
        agentInstallLogger.log(Level.INFO, "preInstallAgent start...");//No I18N
        try{
              String resID = request.getParameter("selectedComputer");
              // The same id strings go into the IN criteria and, parsed, into resourceList. An id
              // with spaces, such as " 12", fails new Long and ends the request in the catch.
              String[] resIDs = resID.split(",");
              SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer")); 
              query.addJoin(new Join("ManagedComputer","Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN)); 
              Criteria criteria1=new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),  resIDs, QueryConstants.IN);
              Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(StatusConstants.AGENT_INSTALLED), QueryConstants.EQUAL));
              query.setCriteria(criteria);
              // preInstallRespText carries the count of selected computers whose
              // INSTALLATION_STATUS is AGENT_INSTALLED.
              int installedComps = DBUtil.getRecordCount(query,"ManagedComputer","RESOURCE_ID"); 
              List resourceList=new ArrayList();
              Long customerId= CustomerInfoUtil.getInstance().getCustomerId();
              new AgentSettingsUtil();
              for(int i=0;i<resIDs.length;i++){
                  Long resourceID=new Long(resIDs[i]);
                 resourceList.add(resourceID);
              }
              // platform 2 is Mac
              ArrayList macResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{2});
              // checkMacAgentSettings is true only when at least one Mac is selected and
              // SoMWebClientUtil reports true for the customer; Linux follows the same rule below.
              if(macResourceList.size() > 0){
                  if(SoMWebClientUtil.checkMacAgentSettings(customerId)){
                      checkMacSettings = true;
                  }
              }
              
              // platform 3 is Linux
              ArrayList linuxResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{3});
              if(linuxResourceList.size() > 0){
                  if(SoMWebClientUtil.checkLinuxAgentSettings(customerId)){
                      checkLinuxSettings = true;
                  }
              }
              
              int wanComps=0;
              // MSP and SAS count every selected computer as WAN; other modes count WAN computers
              // among the Windows ones only. Example: 5 selected with 2 Macs gives
              // wanComputerCount 5 on MSP, but at most 3 otherwise.
              if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS() ){  
                 wanComps = resourceList.size();
              }
              else{
                  // platform 1 is Windows
                  ArrayList winResourceList=SoMUtil.getInstance().getresourceListForPlatForm(resourceList, new Integer[]{1});
                 wanComps = SoMUtil.getInstance().getWANComputerCount(winResourceList);
              }            
              JSONObject jsonObj = new JSONObject();
              jsonObj.put("preInstallRespText",installedComps);//No I18N
              // totalComputerCount is the raw number of ids, duplicates included.
              jsonObj.put("totalComputerCount",resIDs.length);//No I18N
              jsonObj.put("wanComputerCount",wanComps);//No I18N
              jsonObj.put("checkMacAgentSettings",checkMacSettings);//No I18N
              jsonObj.put("macComputerCount",macResourceList.size());//No I18N
              jsonObj.put("checkLinuxAgentSettings",checkLinuxSettings);//No I18N
              jsonObj.put("linuxComputerCount",linuxResourceList.size());//No I18N
              response.addHeader("Content-Type", "application/json");//NO I18N
              // The JSON is written as UTF-8 bytes on the output stream and flushed; no writer is
              // opened on this response.
              response.getOutputStream().write(jsonObj.toString().getBytes("UTF-8"));//NO I18N
              response.getOutputStream().flush();
        }
        catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in preInstallAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "install agent end...");//No I18N
        return null;
    }
    
    /**
     * Starts a push install for the selected computers and answers with the first progress XML.
     * Outside SAS, a non-empty firewallAndDCOMStatus is applied first. If that fails and an error
     * text exists for the code, the text is written and no install starts.
     */
    public ActionForward installAgent(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        agentInstallLogger.log(Level.INFO, "install agent start...");//No I18N
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Push_Install");
        try{
            String firewallAndDCOMStatus = request.getParameter("firewallAndDCOMStatus");
            if(!CustomerInfoUtil.getInstance().isSAS()){
                if((firewallAndDCOMStatus != null) && (!firewallAndDCOMStatus.equals(""))){
                     boolean configureStatus = configureFirewallAndDCOMSettings(firewallAndDCOMStatus);
                     if(!configureStatus){
                       // The status must be numeric; otherwise parseInt throws into the catch and
                       // no install starts.
                       String errormsg =  SYMClientUtil.getErrorMsg(Integer.parseInt(firewallAndDCOMStatus));                                      
                       if(errormsg != null){
                            response.getWriter().write(errormsg);
                            return null;
                       }
                  }
               }
            }
            Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String resID = request.getParameter("selectedComputer");
            String[] resIDs = resID.split(",");
            int installComputersCount = resIDs.length;
            agentInstallLogger.log(Level.FINEST,"installComputersCount from array :"+installComputersCount);//No I18N
            List resourceList=new ArrayList();
            for(int i=0;i<installComputersCount;i++){
                  Long resourceID=new Long(resIDs[i]);
                 resourceList.add(resourceID);
              }
            agentInstallLogger.log(Level.INFO, "agents List :"+resourceList);
            agentInstallLogger.log(Level.FINEST,"installComputersCount from array :"+resourceList.size());//No I18N
            installComputersCount = resourceList.size();
            // Installation runs through SoMUtil under the current user id and login name;
            // writeInstallProps reads its progress later.
            SoMUtil.getInstance().startAgentInstallation(resourceList,userID,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            agentInstallLogger.log(Level.INFO, "started the agent installation in installAgent");//No I18N
            // Wait 3 seconds before reporting the install status.
            Thread.sleep(3000);
            // A completedCount of 0 marks the first poll, so any completed computer reported by
            // the tracker sets status_changed.
            writeInstallProps(userID,response,"install",installComputersCount,0);//No I18N
        }catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "install agent end...");//No I18N
        return null;
    }
    
       
    /**
     * Polled by the page during an install. The client sends back the totals from its last answer,
     * and its completedCount decides whether status_changed is set. Missing or empty counts are
     * taken as 0.
     */
    public ActionForward getInstallResult(ActionMapping actionMapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
        try{
            int totalCount = 0;
            int completedCount = 0;
            String completedCountStr = request.getParameter("completedCount");//No I18N
            String totalCountStr = request.getParameter("totalCount");//No I18N
            if(totalCountStr !=null && !totalCountStr.equals("")){
                 totalCount = Integer.parseInt(totalCountStr);
            }
            if(completedCountStr!=null && !completedCountStr.equals("")){
                completedCount = Integer.parseInt(completedCountStr);  
            }
            Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);  
            writeInstallProps(userID,response,"install",totalCount,completedCount);//No I18N
        }
        catch(Exception ex){
            agentInstallLogger.log(Level.WARNING, "Exception in getInstallResult of SoM", ex);
        }
        return null;
    }

    /**
     * Starts agent uninstallation for the selected ids, logs an event and answers with progress
     * XML. The same ids are left in the session as uninstallList for removeComputersFromScope.
     */
    public ActionForward uninstallAgent(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        agentInstallLogger.log(Level.INFO, "uninstall agent start...");
        try {
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final String resID = request.getParameter("selectedComputer");
            String resourceName = "";
            final String[] resIDs = resID.split(",");
            final List winResIDList = Arrays.asList(resIDs);
            final int uninstallComputersCount = winResIDList.size();
            final List resourceList = new ArrayList();
            final List uninstallList = new ArrayList();
            // The list is stored in the session before it is filled. The later adds change the
            // stored object, so the session sees every id.
            request.getSession().setAttribute("uninstallList", uninstallList);
            for (int i = 0; i < uninstallComputersCount; i++) {
                // Each id must be numeric; otherwise the catch ends the request before anything
                // starts.
                final Long resourceID = Long.parseLong(String.valueOf(winResIDList.get(i)));
                uninstallList.add(resourceID);
                resourceList.add(resourceID);
                final String resName = SoMUtil.getInstance().getComputerName(resourceID);

                if (i != 0) {
                    resourceName = resourceName + ", " + resName;
                } else {
                    resourceName = resName;
                }
            }
            agentInstallLogger.log(Level.INFO, "agents List :"+resourceList);
            if (resourceList.size() > 0) {
                eventUtil = DCEventLogUtil.getInstance();
                // The event customer is the default customer, or comes from the customerid cookie
                // value. "All" with several computers gives null, "All" with one gives that
                // computer's customer, and any other value is parsed as the id. Example: cookie
                // "All" with ids 7,8 logs the event with a null customer.
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                final HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
                final String customerIDStr = (String) customerInfoHash.get("customerid");
                if (customerIDStr != null && customerIDStr.equals("All") && resourceList.size() > 1) {
                    customerID = null;
                } else if (customerIDStr != null && customerIDStr.equals("All") && resourceList.size() <= 1) {
                    customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resourceList.get(0));
                } else if (customerIDStr != null) {
                    customerID = Long.parseLong(customerIDStr);
                }
                request.getLocale();
                final String i18n = "desktopcentral.webclient.admin.som.agent_uninstall_started";
                eventUtil.addEvent(EventConstant.SOM_AGENT_UNINSTALLATION, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, resourceList.size(), false, customerID);
                SoMUtil.getInstance().startAgentUninstallation(resourceList, userID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                // Waits three seconds so the first progress answer reflects the started
                // uninstallation.
                Thread.sleep(3000);
            }
            // Written even when the list is empty, always with completedCount 0.
            this.writeInstallProps(userID, response, "uninstall", uninstallComputersCount, 0);
        } catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in uninstallAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "uninstall agent end...");
        return null;
    }

    /**
     * Uninstall counterpart of getInstallResult: parses the client's last totals, defaulting to 0,
     * and writes the current progress XML.
     */
    public ActionForward getUnInstallResult(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            int totalCount = 0;
            int completedCount = 0;
            final String completedCountStr = request.getParameter("completedCount");
            final String totalCountStr = request.getParameter("totalCount");

            if (totalCountStr != null && !totalCountStr.equals("")) {
                totalCount = Integer.parseInt(totalCountStr);
            }
            if (completedCountStr != null && !completedCountStr.equals("")) {
                completedCount = Integer.parseInt(completedCountStr);
            }
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            this.writeInstallProps(userID, response, "uninstall", totalCount, completedCount);
        } catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in getUnInstallResult of SoM", ex);
        }
        return null;
    }

    /**
     * Writes "false" when any selected computer still has an installed agent and "true" when none
     * has. On failure nothing is written.
     */
    public ActionForward preRemoveSoMComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "preRemoveSoMComputers start...");
        final String sourceMethod = "preRemoveSoMComputers";
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            // The raw id strings are used as the IN values.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), StatusConstants.AGENT_INSTALLED, QueryConstants.EQUAL));
            
            final int installedComps = DBUtil.getRecordCount("ManagedComputer", "RESOURCE_ID", criteria);
            
            if(installedComps > 0) {
                response.getWriter().write("false");
            } else {
                response.getWriter().write("true");
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in preRemoveSoMComputers of SoM", ex);
        }
        somLogger.log(Level.INFO, "preRemoveSoMComputers end...");
        return null;
    }
    
    /**
     * Removes the selected computers from scope, logs events, refreshes the license banners and
     * writes "count:reached:exceeded", for example "3:false:false". A removal failure is logged
     * with a failure event and processing goes on.
     */
    public ActionForward removeSoMComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "removeSoMComputers start...");
        eventUtil = DCEventLogUtil.getInstance();
        String i18n = null;
        final String sourceMethod = "removeSoMComputers";
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            final int computersCount = resIDs.length;
            request.getLocale();
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final List res = new ArrayList();
            for (int i = 0; i < computersCount; i++) {
                // Each id must be numeric; a bad id ends the request in the outer catch before
                // anything is removed.
                res.add(Long.parseLong(resIDs[i]));
            }
            final Object[] resourceIDs = res.toArray();
            try {
                SoMUtil.getInstance().removeComputers(resourceIDs, userID);
            } catch (Exception ex) {
                somLogger.log(Level.WARNING, "Exception while removing computers from SoM", ex);
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                final HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
                final String customerIDStr = (String) customerInfoHash.get("customerid");
                // Same cookie rule as in uninstallAgent for the failure event's customer: "All"
                // with several ids gives null, "All" with one id gives that computer's customer,
                // and any other value is parsed.
                if (customerIDStr != null && customerIDStr.equals("All") && resIDs != null && resIDs.length > 1) {
                    customerID = null;
                } else if (customerIDStr != null && customerIDStr.equals("All") && resIDs != null && resIDs.length <= 1) {
                    customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.parseLong(resIDs[0]));
                } else if (customerIDStr != null) {
                    customerID = Long.parseLong(customerIDStr);
                }
                i18n = "desktopcentral.webclient.admin.som.remove_all_computers_failure";
                eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false, customerID);
                SyMLogger.info(somLogger, sourceClass, sourceMethod, "Failure while removing computers from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            }
            // Writes one log line and one success event per selected id; MSP events carry the
            // computer name and customer name joined by @@@.
            for (int i = 0; i < computersCount; i++) {
                final Long resourceID = new Long(resIDs[i]);
                final String resName = SoMUtil.getInstance().getComputerName(resourceID);
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                SyMLogger.info(somLogger, sourceClass, sourceMethod, resName + " has been removed successfully from "
                        + "Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                Object remarksArgs = null;
                if (!CustomerInfoUtil.getInstance().isMSP()) {
                    i18n = "desktopcentral.webclient.admin.som.remove_computer_success";
                    remarksArgs = resName;
                } else {
                    i18n = "desktopcentral.webclient.admin.msp.som_remove_computer_success";
                    remarksArgs = resName + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                }
                eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
            }
            // Refreshes the has-managed-computers state before the counts below are read.
            SoMHandler.getInstance().updateHasManagedComputers();
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            int managedServerCount = SoMUtil.getInstance().getManagedServersCount((String) null);
            // The server count is adjusted through getComputerAdjustedServerCount before the
            // server license check. The server message is hidden only when the license has a
            // server property and the adjusted count is under it.
            managedServerCount = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServerCount);
            if (DCLicenseHandler.getInstance().isServerPropertyPresent()) {
                if (!DCLicenseHandler.getInstance().isServerLicenseReached(managedServerCount)) {
                    SoMHandler.getInstance().hideShowServerLicenseMessage(false);
                }
            }
            String isReached = "false";
            // isReached stays false and the license message is hidden when the count is below the
            // limit. Reached and exceeded are separate checks, so "true:false" means at the limit
            // but not over it.
            if (DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedCompCount)) {
                isReached = "true";
            } else {
                SoMHandler.getInstance().hideShowLicenseMessage(false);
            }
            String isComputerLicenseReached = "false";
            if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
                isComputerLicenseReached = "true";
            }
            response.getWriter().write(String.valueOf(computersCount) + ":" + isReached + ":" + isComputerLicenseReached);
            // Runs after the response is written; a failure here is only logged.
            SoMUtil.getInstance().writeSoMPropsInFile();
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in removeSoMComputers of SoM", ex);
        }
        somLogger.log(Level.INFO, "removeSoMComputers end...");
        return null;
    }

    /**
     * Removes, one at a time, the computers that uninstallAgent saved in the session, logging a
     * success or failure event for each. Writes "true" unless an outer error occurs. A missing or
     * non-List session value means nothing is removed.
     */
    public ActionForward removeComputersFromScope(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "removeComputersFromScope start...");
        eventUtil = DCEventLogUtil.getInstance();
        final String sourceMethod = "removeComputersFromScope";
        request.getLocale();
        String i18n = null;
        try {
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final Object sessionList = request.getSession().getAttribute("uninstallList");
            final List uninstallList = sessionList instanceof List ? (List) sessionList : new ArrayList();
            for (int i = 0; i < uninstallList.size(); i++) {
                final Long resourceID = (Long) uninstallList.get(i);
                final String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                // Each removal has its own try, so one failing computer does not stop the rest;
                // failure events carry only the computer name.
                try {
                    SoMUtil.getInstance().removeComputer(resourceID);
                    SyMLogger.info(somLogger, sourceClass, sourceMethod, resourceName + " has been removed "
                            + "successfully from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                    Object remarksArgs = null;
                    if (!CustomerInfoUtil.getInstance().isMSP()) {
                        i18n = "desktopcentral.webclient.admin.som.remove_computer_success";
                        remarksArgs = resourceName;
                    } else {
                        i18n = "desktopcentral.webclient.admin.msp.som_remove_computer_success";
                        remarksArgs = resourceName + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                    }
                    eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
                } catch (Exception ex) {
                    somLogger.log(Level.WARNING, "Exception while removing computers from SoM", ex);
                    i18n = "desktopcentral.webclient.admin.som.remove_computer_failure";
                    final Object remarksArgs = resourceName;
                    eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
                    SyMLogger.info(somLogger, sourceClass, sourceMethod, "Failure while removing " + resourceName + " from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                }
            }
            SoMHandler.getInstance().updateHasManagedComputers();
            response.getWriter().write("true");
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in removeComputersFromScope of SoM", ex);
        }
        somLogger.log(Level.INFO, "removeComputersFromScope end...");
        return null;
    }
    
    /**
     * Counts the selected computers that cannot be moved: those whose agent is not installed, plus
     * those whose platform is outside 1, 2 and 3. The count is stored on the session's
     * moveComputer bean, which must already exist, and written to the response.
     */
    public ActionForward validateMoveAgent(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
            final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            final Criteria criteria1 = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, QueryConstants.IN);
            Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), StatusConstants.AGENT_INSTALLED, QueryConstants.NOT_EQUAL));
            // Reads as (selected and not installed) or (platform not in 1, 2, 3 and selected).
            // Example: ids 1, 2, 3, where 1 is installed on platform 1, 2 is not installed and 3
            // is installed on platform 4, give 2.
            criteria = criteria.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer[] {1, 2, 3}, QueryConstants.NOT_IN).and(criteria1));
            query.setCriteria(criteria);
            final int installedComps = DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");
            moveComputer.setAgentImproperComputerCount(installedComps);
            response.getWriter().write(String.valueOf(installedComps));
        }  catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }
    
    
    /**
     * Starts moving agents to another remote office through the session's moveComputer bean and
     * writes a status word. Then logs an AGENT_MOVE_STARTED event naming the target office.
     */
    public ActionForward MoveAgentToRemoteOffice(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        agentInstallLogger.log(Level.INFO, "MoveAgentToRemoteOffice function starts...");
        String i18n = null;
        request.getLocale();
        try {
            MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
            final String[] toMoveResIds = moveComputer.moveComputerToRemoteOffice(mapping, form, request, response);
            if (toMoveResIds != null) {
                // Counts the ids that do not match the status-22 criteria. When all of them are
                // such, for example 4 of 4, the answer is YetToInstall; otherwise it is
                // NSRequired. A null id array from the bean answers started.
                final int yetToInsCount = DBUtil.getRecordCount("ManagedComputer", "RESOURCE_ID", SoMUtil.getInstance().getInstallationStatusCriteria(22).negate().and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), toMoveResIds, QueryConstants.IN)));
                final String status = (yetToInsCount == toMoveResIds.length)?"YetToInstall":"NSRequired";
                response.getWriter().write(status);
            } else {
                response.getWriter().write(String.valueOf("started"));
            }
             eventUtil = DCEventLogUtil.getInstance();
            final String targetRemoffID = request.getParameter("targetRemoteOffice");
            // targetRemoteOffice is trimmed and parsed after the response is written, so a bad
            // value only skips the event.
            final Long targetRemoteOfficeID = Long.parseLong(targetRemoffID.trim());
            final String remoteName = BranchOfficeUtil.getBranchNameFromBranchId(targetRemoteOfficeID);
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            i18n = "desktopcentral.webclient.admin.som.AgentMoveStart";
            final Object remarksArgs = remoteName;
            eventUtil.addEvent(EventConstant.AGENT_MOVE_STARTED, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerID);
        }  catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }

    /**
     * writeInstallProps method writes the agent install/uninstall progress of the user as XML to the response.
     * @param userID
     * @param response
     * @param operation
     * @param totalCount
     * @param completedCount
     */
    private void writeInstallProps(Long userID, HttpServletResponse response, String operation, int totalCount, int completedCount) throws DataAccessException, SyMException {

		// Gathers totals and state into InstallParams XML. With no tracker entry for the user, the
		// action is over: results come from the installationResultOnExit cache and status_changed
		// is true. With an entry, the tracker totals are used, and status_changed is true only
		// when its completed count has grown past the caller's.
		agentInstallLogger.log(Level.FINE, "**********************writeInstallProps method******************");
		Properties props      = new Properties();

		Object[] agentProps = AgentStatusTracker.getInstance().getAgentActionStatus(userID);
		agentInstallLogger.log(Level.FINEST, "agentProps :"+agentProps);

		// reading the Wan computer count from the cache.
		Map wanInstallRequests = (ConcurrentHashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("WAN_INSTALL_REQUESTS", 2);
		int wanComputerCount = 0;
		if(wanInstallRequests != null && wanInstallRequests.containsKey(userID)) {
			wanComputerCount = (Integer)wanInstallRequests.get(userID);
		}
		somLogger.log(Level.INFO, " Wan Computer Count -> "+ wanComputerCount);

		boolean inProg        = false;
		boolean statusChanged = false;

		if(agentProps == null) {
			agentInstallLogger.log(Level.INFO, "agentProps is null, hence providing the installation result to customer");
			inProg        = false;
			statusChanged = true;

			// Per-user results saved when the action ended. When the cache or the user's entry is
			// missing, totalCount becomes 0.
			Hashtable installationResultOnExit = (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("installationResultOnExit", 2);
			agentInstallLogger.log(Level.INFO, "installationResultOnExit :"+installationResultOnExit);

			Properties instProperties = null;
			if(installationResultOnExit != null) {

				instProperties = (Properties)installationResultOnExit.get(userID);
				agentInstallLogger.log(Level.INFO, "instProperties :"+instProperties);

			}
			
			if(operation.equals("install")) {

				agentInstallLogger.log(Level.INFO, "operation is install");
				
				props.put("agent_installation_inprogress", String.valueOf(inProg));

				// A retry of failed computers reports its total only when the stored count is
				// positive. Both retry parameters are reset to false and 0 after every finished
				// install.
				String retry = SyMUtil.getUserParameter(userID, "retry_install_failed_comp");

				if(retry != null && retry.equals("true")) {
					String instFailedTotalCompStr = SyMUtil.getUserParameter(userID, "retry_install_failed_comp_count");
					if(instFailedTotalCompStr != null) {
						int instFailedTotalComp = Integer.parseInt(instFailedTotalCompStr);
						if(instFailedTotalComp > 0) {
							props.put("retry_install_failed_total_count", instFailedTotalCompStr);
						}
						
					}
				}

				if(instProperties != null) {
					String failedcnt = instProperties.getProperty("FAILED");
					if(failedcnt != null) {
						int installFailed = Integer.parseInt(failedcnt);
						props.put("installFailedComputersCountNow", String.valueOf(installFailed));
					}
					String workFlowStopped = instProperties.getProperty("STOPPED");
					agentInstallLogger.log(Level.INFO, "workFlowStopped :"+workFlowStopped);
					
					if(workFlowStopped != null) {
						props.put("INSTALL_WORKFLOW_STOPPED", workFlowStopped);
					}

					// The finished totals replace whatever the caller sent.
					totalCount     = Integer.parseInt(String.valueOf(instProperties.get("TOTAL")));
					completedCount = Integer.parseInt(String.valueOf(instProperties.get("COMPLETED")));
				}else{
					totalCount     = 0;
				}
				SyMUtil.updateUserParameter(userID, "retry_install_failed_comp", "false");
				SyMUtil.updateUserParameter(userID, "retry_install_failed_comp_count", String.valueOf(0));

			} else if(operation.equals("uninstall")) {
				if(instProperties != null) {
					String workFlowStopped = instProperties.getProperty("STOPPED");
					agentInstallLogger.log(Level.INFO, "workFlowStopped :"+workFlowStopped);
					
					if(workFlowStopped != null) {
						props.put("UNINSTALL_WORKFLOW_STOPPED", workFlowStopped);
					}

					totalCount     = Integer.parseInt(String.valueOf(instProperties.get("TOTAL")));
					completedCount = Integer.parseInt(String.valueOf(instProperties.get("COMPLETED")));
				}else{
					totalCount     = 0;
				}
				agentInstallLogger.log(Level.INFO, "operation is uninstall");
				props.put("agent_uninstallation_inprogress", String.valueOf(inProg));
			}

			// The whole installationResultOnExit cache is removed, not only this user's entry,
			// once its result has been read.
			ApiFactoryProvider.getCacheAccessAPI().removeCache("installationResultOnExit", 2);

		} else {
			agentInstallLogger.log(Level.FINE, "agentProps is not null");
			inProg                 = true;

			Integer currentTotalCount     = (Integer)agentProps[0];
			Integer currentCompletedCount = (Integer)agentProps[1];
			Integer operationConst        = (Integer)agentProps[2];

			// Example: the caller sent completed 2 and the tracker now says 4 of 10, so
			// status_changed is true; had it said 2, it would stay false.
			if(currentCompletedCount.intValue() != completedCount) {
				if(currentCompletedCount.intValue() > completedCount) { //If the computers are getting completed
					statusChanged = true;
				}
			}

			// Operation 11 marks installation in progress; any other value marks uninstallation.
			if(operationConst == 11) {
				props.put("agent_installation_inprogress", String.valueOf(inProg));
			} else {
				props.put("agent_uninstallation_inprogress", String.valueOf(inProg));
			}

			totalCount     = currentTotalCount.intValue();
			completedCount = currentCompletedCount.intValue();

		}

		// The per-user WAN count from WAN_INSTALL_REQUESTS is added to both totals, so WAN
		// computers count as already completed. Example: tracker 4 of 10 with 3 WAN computers is
		// reported as 7 of 13.
		totalCount += wanComputerCount;
		completedCount += wanComputerCount;

		props.put("status_changed", String.valueOf(statusChanged));
		props.put("total_count", String.valueOf(totalCount));
		props.put("completed_count", String.valueOf(completedCount));
		props.put("wan_computer_count", String.valueOf(wanComputerCount));

		SYMClientUtil.createXMLObject("InstallParams", props, response);
    }

    /**
     * setParams method sets the required parameters for the UI.
     * @param request
     */
    private void setParams(HttpServletRequest request) {
        // Sets the navigation and view attributes of the managed-computer page; the help URL
        // carries the tracking code and the cached DID string.
        request.setAttribute("selectedTreeElem", "SOM");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "computers");

        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if(isMSP){
            // MSP uses tool id 410; other modes use 41.
            request.setAttribute("toolID", String.valueOf(410));
        }
        else{
            request.setAttribute("toolID", String.valueOf(41));
        }
        Properties viewProps = new Properties();

        viewProps.put("TITLE","Agent Installation");
        viewProps.put("DESCRIPTION","The computers that are managed using Desktop Central");
        viewProps.put("VIEW_ID", String.valueOf(41));
        viewProps.put("VIEW_NAME", "SoMManagedComputers");
        viewProps.put("IMAGE_NAME", "/images/scopeofmgmt.gif");
        viewProps.put("HELP_URL", ProductUrlLoader.getInstance().getValue("dcUrl")+"/help" + "/configuring_desktop_central/defining_scope_of_management.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));

        request.setAttribute("viewProps", viewProps);
	}

    /**
     * setInstallationDetails method is used for displaying installation details.
     * @param request
     * @throws SyMException
     */
    private void setInstallationDetails(HttpServletRequest request, Integer managedStatus) throws SyMException{
        // The status summary is unfiltered. The installed-version summary uses the given managed
        // status, while the uninstalled one passes none.
        request.setAttribute("agentInstallStatusSummary",SoMUtil.getInstance().getInstallStatusSummary(null,(String)null));
        List versionList = new ArrayList();
        request.setAttribute("agentVersionSummary", SoMUtil.getInstance().getAgentVersionSummary(managedStatus,22));
        if(versionList.size() > 0) {
            request.setAttribute("installedVersionList", versionList);
        }
        request.setAttribute("uninstallAgentVersionSummary",SoMUtil.getInstance().getAgentVersionSummary(null,23));
        if(versionList.size() > 0) {
            request.setAttribute("uninstalledVersionList", versionList);
        }
        String chartType = request.getParameter("chartType");
        // A missing or empty chartType defaults to pie3D.
        if((chartType==null) || chartType.equals("")){
            chartType = "pie3D";
        }
        request.setAttribute("chartType",chartType);
        setGraphColors(request, managedStatus);
    }

    /**
     * setGraphColors method is used for rendering the corresponding image as color of individual slices in the graph.
     * @param request HttpServletRequest
     */
    private void setGraphColors(HttpServletRequest request, Integer managedStatus) throws SyMException{

        // Legend images are handed out by index, and the first always marks yet-to-install.
        String[] images = {"/images/legend_status_yettoexecute.gif","/images/legend_status_inprogress.gif",
        		"/images/legend_status_execute.gif","/images/legend_status_suspended.gif",
        		"/images/legend_status_draft.gif","/images/scan.gif","/images/scanAndDownload.gif",
        		             "/images/scanDownloadandDeploy.gif","/images/downloadAndDeploy.gif","/images/downloadLegend.gif",
        		             "/images/updateVulDb.gif"};

        List versionList = SoMUtil.getInstance().getAgentVersion(managedStatus, 22);

        // "--" is dropped so it does not take a colour.
        if(versionList.contains("--")) {
            versionList.remove("--");
        }

        request.setAttribute("YetToInstallColor",images[0]);
        // With one version or none, indexes 1 to 4 fill the four status colours.
        if(versionList.size() <= 1){
            request.setAttribute("InstalledColor",images[1]);
            request.setAttribute("InstallFailedColor",images[2]);
            request.setAttribute("UnInstalledColor",images[3]);
            request.setAttribute("UnInstallFailedColor",images[4]);
        }else{
            // With several versions, version i gets images[i+1], and the other three colours shift
            // by the version count. Example: versions A and B take images 1 and 2, with
            // install-failed at 4, uninstalled at 5 and uninstall-failed at 6.
            List installImages = new ArrayList();
            for (int i = 0; i < versionList.size(); i++) {
                Hashtable hash = new Hashtable();
                hash.put(versionList.get(i), images[i+1]);
                installImages.add(hash);
            }
            request.setAttribute("InstalledColor",installImages);
            request.setAttribute("InstallFailedColor",images[2+versionList.size()]);
            request.setAttribute("UnInstalledColor",images[3+versionList.size()]);
            request.setAttribute("UnInstallFailedColor",images[4 + versionList.size()]);
        }

    }


    /**
     * addComputers method sets up the page for adding computers to the scope of management.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */

    public ActionForward addComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Opens the add-computers page for the chosen customer. The customer-choice attributes are
        // set before the role check. MSP and SAS need CA_Write; other modes need both SOM_Admin
        // and All_Managed_Computer, or notAuthorized is returned without a footer.
        try {
			Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            setSelectTabParam(request);
            request.setAttribute("selectedTreeElem", "SOM");
			SYMClientUtil.getFirewallAndDCOMStatus(request);            
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            request.setAttribute("customerAttributes",CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID));
            request.setAttribute("disablecustomerfilter", true);
            request.setAttribute("selectCustomerID", customerID);
            request.setAttribute("isUiAction", true);
            
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();
            if(customerIds.length == 0){
                request.setAttribute("noCustomerAdded", Boolean.TRUE);
            }

            if(CustomerInfoUtil.isPMPProduct()) {
            	request.setAttribute("setInnerTab", "computers");
            }
            boolean isAuthorised=Boolean.FALSE;
            if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
            	isAuthorised=request.isUserInRole("CA_Write");
            }else{
            	isAuthorised=request.isUserInRole("SOM_Admin") && request.isUserInRole("All_Managed_Computer");
            }
            if(!isAuthorised){
            	request.setAttribute("setFooter",Boolean.FALSE);
            	return mapping.findForward("notAuthorized");
            }
            // Pins the customer for later calls on this thread, only after authorisation has
            // passed.
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
                // AD connectors and the remote-office config link apply only to MSP and SAS.
                request.setAttribute("configADConnectors",ADConnectorUtil.getConfigurableADConnectors(customerID));
                request.setAttribute("selectedConnector",ADConnectorUtil.getADConnectorProps(customerID));
                String configROUrl = MSPWebClientUtil.getConfigROForADConnector(customerID);
                request.setAttribute("domainHeaderMsg",configROUrl);
            }
            String fromPage = request.getParameter("fromPage");
            // fromPage defaults to addComputers, and domainName to none when missing or empty.
            // isLinuxMacGroup is true only for linuxosgroup or macosgroup, case ignored.
            request.setAttribute("fromPage", fromPage == null ? "addComputers":fromPage);
            // applying customized group
            String domainName = request.getParameter("domainName");
            request.setAttribute("domainName", domainName== null || domainName.equalsIgnoreCase("") ? "none" :domainName);
            request.setAttribute("isLinuxMacGroup", (domainName!= null && ( domainName.equalsIgnoreCase("linuxosgroup") || domainName.equalsIgnoreCase("macosgroup") ) ) );
            
            int firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
            request.setAttribute("firewallAndDCOMStatus", firewallAndDCOMStatus);
            // Any status other than -1 also publishes the web server port and server name.
            if(firewallAndDCOMStatus != -1) {
            	int portNo = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
            	String dcServerName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            	request.setAttribute("dcWebServerPort", String.valueOf(portNo));
            	request.setAttribute("dcServerName", dcServerName);
            }
            return mapping.findForward("somDefnPage");
        } catch (Exception exp) {
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping, "configFailure");
        }
    }

    /*
     * This sets the list of domains as request attributes for the browser page.
     */
    public ActionForward browseDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          // Lists domains from the Resource rows for the shared workgroup browser, with selectType
          // AD. On failure the browser opens without the list.
          DataObject dataObject=ResourceDataProvider.getDomains();
          List domainList = DBUtil.getListfromDataObject(dataObject ,"Resource");
          request.setAttribute("selectType","AD");
          request.setAttribute("domainNames",domainList);           
      }
      catch(Exception ex)
      {
          somLogger.log(Level.WARNING,"Exception in browseWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return mapping.findForward("workGroupBrowser");
    }  

    /**
     * <p>
     * This sets the list of work groups as request attributes for the browser page.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward browseWorkGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          // The same browser page, fed with namespaces and selectType WG.
          DataObject dataObject=ResourceDataProvider.getNamespaces();
          List workGroupList = DBUtil.getListfromDataObject(dataObject ,"Resource");
          request.setAttribute("selectType","WG");
          request.setAttribute("domainNames",workGroupList);           
      }
      catch(Exception ex)
      {
          somLogger.log(Level.WARNING,"Exception in browseWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return mapping.findForward("workGroupBrowser");
    }  

    public ActionForward getWorkGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          // Writes the namespaces as NameSpace XML for AJAX callers.
          DataObject dataObject=ResourceDataProvider.getNamespaces();
          List workGroupList = DBUtil.getListfromDataObject(dataObject,"Resource");
          SYMClientUtil.createXMLObject("NameSpace",workGroupList,response);
      }
      catch(Exception ex)
      {
          somLogger.log(Level.WARNING,"Exception in getWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return null;
    }

    /**
     * getSoMGraph method is used to display the agent installation status
     * detail in graphical format.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward getSoMGraph(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
        try {
            // Status 61 is passed as the managed status to both the version summary and
            // setGraphColors.
            Integer managedStatus = new Integer(61);
            setInstallationDetails(request,managedStatus);
        }catch (Exception exp) {
            out.log(Level.WARNING,"Exception while getting the SoM graph...",exp);
        }
        return mapping.findForward("somGraph");
    }
    
	/*This sets the stop_agent_workflow user parameter to later check if the installation is stopped by user
	* within the workflow execution context*/
	public ActionForward stopAgentWorkFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		try{
			// Sets stop_agent_workflow for the user, updates the cached result, writes the cache
			// back and logs a stop event.
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			SyMUtil.updateUserParameter(userID,"stop_agent_workflow","true");

            
			Hashtable installationResultOnExit = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("installationResultOnExit", 2);
            // Marks the cached installation result of the user as stopped
			synchronized(new Integer(1)) {
				if(installationResultOnExit == null) {
                    somLogger.log(Level.INFO,"installationResultOnExit is null in stopAgentWorkFlow");
					installationResultOnExit = new Hashtable();
					Properties props = new Properties();
					props.setProperty("STOPPED","true");
					installationResultOnExit.put(userID,props);
				}else{
                    somLogger.log(Level.INFO,"installationResultOnExit is not null in stopAgentWorkFlow");
					Properties props = (Properties) installationResultOnExit.get(userID);
					if(props == null) {
						props = new Properties();
					}
					// Keeps whatever the user's entry already held and only adds STOPPED=true,
					// which writeInstallProps then reports as a stopped workflow.
					props.setProperty("STOPPED","true");
					installationResultOnExit.put(userID,props);
				}
				ApiFactoryProvider.getCacheAccessAPI().putCache("installationResultOnExit",installationResultOnExit, 2);
                String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
                DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, loginName, null, "dc.admin.som.event_logs.agent_workflow_stop_log", null,false, MSPWebClientUtil.getCustomerID(request));
			}
		}catch (Exception exp) {
            somLogger.log(Level.WARNING,"Exception while getting the SoM graph...",exp);
        }
		return mapping.findForward("somGraph");
	}

    //Validates the computer list for ConfigureAD Manual Import
    //Writes a JSON with the error string ("true" if none) and the invalid computers
    public ActionForward validateADManualComputers( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) {
        String domainName = null;
        String manualComputers=null;
        try {
            // Each comma-separated name is trimmed and checked against the domain; blank names or
            // a blank domain are logged and skipped. The first invalid name gives the
            // single-computer message, and later ones switch to the list message. Example: "pc1,
            // bad1, bad2" with both bad names invalid gives FailedComputers "bad1, bad2".
            manualComputers = request.getParameter("manualComputer");
            domainName = request.getParameter("domainName");
            // A missing manualComputer makes split throw, and the catch writes no response.
            String[] manualCompArr = manualComputers.split(",");
            String errorStr = "true";
            String tempCompName = "";
            for (int i = 0; i < manualCompArr.length; i++) {
                String computerName = manualCompArr[i];
                if(computerName != null && domainName != null){
                    computerName = computerName.trim();
                    domainName = domainName.trim();
                    if(!computerName.equals("") && !domainName.equals(""))
                                    {
                    // Object type 1 is passed to the AD name check.
                    boolean validateRes= new SoMWebClientUtil().getADAccessAPI(request).isValidADObjectName(domainName,computerName, 1);
                    if(validateRes == false){
                        if(tempCompName.equals("")){
                            errorStr = I18N.getMsg("dc.common.COMP_IS_INVALID",new Object[]{computerName});
                            tempCompName = computerName;
                        }else{
                            tempCompName = tempCompName+", "+computerName;
                            errorStr = I18N.getMsg("dc.webclient.som.addcomputer.invalid_computers",new Object[]{tempCompName});
                        }
                    }
                } else {
                    somLogger.log(Level.INFO, "Either the computer name :"+computerName+" or the domain name "+":"+domainName+" is empty; so the computer is not validated!");
                }
            }
                else{
                somLogger.log(Level.INFO, "Either the computer name :"+computerName+" or the domain name :"+domainName+" is"
                        +" null; "+"so the computer is not validated!");
            }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ErrorString", errorStr);
            jsonObject.put("FailedComputers", tempCompName);
            response.getWriter().write(jsonObject.toString());
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Exception while validating the AD manual computers "+manualComputers+" "
                    +"of domain :"+domainName, ex);
        }
        return null;
    }

    /**
     * Writes the install status summary as SoMComputersCount XML. It is filtered by the optional
     * domain or branch, OS, custom group and live status parameters, and by login unless the user
     * holds Settings_Write.
     */
    public ActionForward getSoMComputersCountByStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domainAndBranchOffice = request.getParameter("domainName");
            String osName = request.getParameter("osName");
            String cgId = request.getParameter("customGroupId");
            String liveStatus = request.getParameter("liveStatus");
            Long loginId;
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Settings_Write");
            if(isAdmin)  loginId = null;
            else     loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String domainName = null,os_name = null;
            Long branchId = null,customGroupId = null;
            Integer liveStatusInt = null;
            if(domainAndBranchOffice != null && !domainAndBranchOffice.equals("")){
                // domainName carries a type and a name joined by :DC:. Example: "DN:DC:corp"
                // filters on domain corp, while "BO:DC:7", or any other non-DN type, filters on
                // branch 7. A value without :DC: throws into the catch, and no XML is written.
                String[] env = domainAndBranchOffice.split(":DC:");
                String type = env[0];
                String name = env[1];
                if(type.equals("DN")) {
                    domainName = name;
                }
                else {
                    String branchOffice = name;
                    if(branchOffice != null && !branchOffice.equals("")) {
                        branchId  = new Long(branchOffice);
                    }
                }
            }
            if(osName != null && !osName.equals("")){
                os_name =  osName;
            }
            if(cgId != null && !cgId.equals("")) {
                customGroupId = Long.parseLong(cgId);
            }
            if(liveStatus != null && !liveStatus.equals("")){
                // A non-numeric liveStatus or customGroupId also ends in the catch.
                liveStatusInt = Integer.parseInt(liveStatus);
            }
            Properties computersCount = SoMUtil.getInstance().getInstallStatusSummary(null,domainName,branchId,os_name,loginId,customGroupId,liveStatusInt);
            SYMClientUtil.createXMLObject("SoMComputersCount", computersCount, response);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception while getting SoM computers count by status", ex);
        }
        return null;
    }

	/**
	 * Static wrapper that gives installAgent and the action below the same SoMUtil call; returns
	 * its success flag.
	 */
	public static boolean configureFirewallAndDCOMSettings(String firewallAndDCOMStatus) {
		return SoMUtil.getInstance().configureFireWallAndDCoMSettings(firewallAndDCOMStatus);
    }

	public ActionForward configureFirewallAndDCOMSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.somLogger.log(Level.INFO, "configureFirewallAndDCOMSettings start...");
        try {
            // Uses the stored FIREWALL_AND_DCOM_STATUS; a missing or empty value prints false
            // without trying.
            String firewallAndDCOMStatus = SyMUtil.getSyMParameter("FIREWALL_AND_DCOM_STATUS");
            boolean configureStatus = Boolean.FALSE;
            if (firewallAndDCOMStatus != null && !firewallAndDCOMStatus.equals("")) {
                configureStatus = configureFirewallAndDCOMSettings(firewallAndDCOMStatus);
            }
            response.getWriter().print(configureStatus);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception while configuring the firewall and DCOM settings :", ex);
        }
		this.somLogger.log(Level.INFO, "configureFirewallAndDCOMSettings end...");
        return null;
    }

	public ActionForward getFirewallAndDCOMStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.somLogger.log(Level.INFO, "getFirewallAndDCOMSettings start...");
        try {
			// With neither DS nor WAN given, the bare numeric status is written. Otherwise the
			// answer is JSON: -1 means isSuccess true, and any other value marks DCOM disabled
			// and, for 1, 2 or 0, adds a message key and parameters.
			String isDSEnabled = request.getParameter("DS");
			String isWANEnabled = request.getParameter("WAN");
			int firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
			if (isDSEnabled == null && isWANEnabled == null) {
				response.getWriter().write(String.valueOf(firewallAndDCOMStatus));
			} else {
				// translation parameters for the response message
				final String DIST_SERVER = "Distribution Server";
				final String WAN_AGENTS = "WAN Agents";

				JSONObject outputJSON = new JSONObject();
				if(firewallAndDCOMStatus != -1) {
					outputJSON.put("isSuccess", false);
					outputJSON.put("isDCoMDisabled", true);
					String key = null;
					final JSONArray responseArr = new JSONArray();
					// The first message parameter names Distribution Server unless DS is false and
					// WAN is true. Example: DS=false, WAN=true and status 1 give resParams [WAN
					// Agents, port] with the PORT_BLOCK_SERVER key.
					String i18NParam = DIST_SERVER;
					// check for respective message
					if(Boolean.parseBoolean(isDSEnabled) == false && Boolean.parseBoolean(isWANEnabled) == true) {
						i18NParam = WAN_AGENTS;
					}
					// forming response message
					responseArr.add(i18NParam);
					switch (firewallAndDCOMStatus) {
						case 1:
							key = "dc.som.cfrmDSInstall.PORT_BLOCK_SERVER";
							responseArr.add(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
							break;
						case 2:
							key = "dc.som.cfrmDSInstall.PORT_DCOM_Disabled";
							responseArr.add(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
							break;
						case 0:
							key = "dc.som.cfrmDSInstall.DCOM_disabled";
							break;
					}
					// Statuses other than 0, 1 and 2 leave out resParams and resMsg while still
					// reporting failure.
					if(key != null) {
						outputJSON.put("resParams", responseArr);
						outputJSON.put("resMsg", key);
					}
				}
				else {
					outputJSON.put("isSuccess", true);
				}
				response.getWriter().println(outputJSON);
			}
			this.somLogger.log(Level.INFO, "firewallAndDCOMStatus :" + firewallAndDCOMStatus);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception in getFirewallAndDCOMSettings :", ex);
        }
		this.somLogger.log(Level.INFO, "getFirewallAndDCOMSettings end...");
        return null;
    }

	public ActionForward showEditServerIPPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
			String detectedIP = request.getParameter("DETECTED_IP");
			// Passes DETECTED_IP through unchanged to the edit page.
			request.setAttribute("DETECTED_IP", detectedIP);
		} catch (Exception e) {
			this.somLogger.log(Level.WARNING, "Exception in showEditServerIPPage :", e);
        }
        return mapping.findForward("editServerIP");
    }

	public ActionForward saveServerIP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			String serverIP = request.getParameter("SERVER_IPADDR");
            // Saves the address, records it as the MST log source, then regenerates agents for the
            // request's customer; nothing is written to the response.
            AgentSettingsUtil.saveServerIP(serverIP);
            AgentUtil agentUtil = new AgentUtil();
			mstCreationLogger.log(Level.INFO, " %%%%%%%%%%%% SOM saveServerIP calling for Regenerate Agents  %%%%%%%%%%%% ");
			String source = "Saving ServerIP Address " + serverIP;
            MSTLogHandler.getInstance().setSource(source);
            agentUtil.regenerateAgents(customerId);
        } catch (Exception e) {
			this.somLogger.log(Level.WARNING, "Exception in saveServerIP :", e);
        }
        return null;
    }

	/**
	 * Reads a per-user numeric parameter; a missing value counts as 0, and a non-numeric one
	 * throws.
	 */
	private int getCount(Long userID, String key) throws Exception {
        int count = 0;
        String sucessCountStr = SyMUtil.getUserParameter(userID, key);
        if (sucessCountStr != null) {
            count = Integer.parseInt(sucessCountStr);
        }
        return count;
    }

	public ActionForward checkMoveAgentStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.agentInstallLogger.log(Level.FINE, "checkMoveAgentStatus function starts...");
        try {
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // A true status is written back as "true". Otherwise the result is coded as
            // code:::message: 3 all failed, 1 all succeeded, 2 partial; with both counts zero, the
            // default 4:::test stays. The move cache values are then cleared.
            Boolean status = RemoteResourceUtil.getInstance().getAgentMoveStatus();
            // Unboxes the status; a null value throws into the catch, and nothing is written.
            if (!status) {
                request.getLocale();
                int failedComputerSize = RemoteResourceUtil.getInstance().getAgentFailureCount();
                int sucessCount = RemoteResourceUtil.getInstance().getAgentSuccessCount();
                String i18n = "";
                String message = "4:::test";
                if (sucessCount == 0 && failedComputerSize > 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.all_failed_status", new Object[0]);
                    message = "3:::" + i18n;
                } else if (sucessCount > 0 && failedComputerSize == 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.comp_status", new Object[] { (sucessCount) });
                    message = "1:::" + i18n;
                } else if (sucessCount > 0 && failedComputerSize > 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.partial_failed_status", new Object[] { (sucessCount), (failedComputerSize) });
                    message = "2:::" + i18n;
                }
                response.getWriter().write(message);
                cleanAgentMoveCacheValues();
            } else {
                response.getWriter().write(String.valueOf(status));
            }
        } catch (Exception ex) {
			this.agentInstallLogger.log(Level.SEVERE, "Exception in checkMoveAgentStatus of SoM", ex);
        }
        return null;
    }

    /**
     * Removes the move status and both counters through ApiFactory's cache API.
     */
    private void cleanAgentMoveCacheValues() {
        String move_status = "MOVE_AGENT_STATUS";
        String sucess_count = "AGENT_MOVE_SUCCESS_COUNT";
        String failure_count = "AGENT_MOVE_FAILURE_COUNT";
        ApiFactory.getCacheAccessAPI().removeCache(move_status);
        ApiFactory.getCacheAccessAPI().removeCache(sucess_count);
        ApiFactory.getCacheAccessAPI().removeCache(failure_count);
        this.agentInstallLogger.logp(Level.FINE, className, "reserDefaultValues", "Cache value for agent move is removed");
    }

	public ActionForward validateTargetRomoteOffice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String resID = request.getParameter("selectedComputer");
            String targetRemoteOffice = request.getParameter("targetRemoteOffice");
            Long branchId = new Long(targetRemoteOffice);
            String[] resIDs = resID.split(",");
			// Counts the selected computers already in the target branch; the target must be
			// numeric, or the catch ends the request.
			int targetBranchCompCount = SoMUtil.getSameTargetBranchComputerCount(resIDs, branchId);
			int agentNotInstalledCount = 0;
			// The not-installed count is taken unless the instance is both MSP and SAS; in that
			// case it stays 0.
			if (!CustomerInfoUtil.getInstance().isMSP() || !CustomerInfoUtil.getInstance().isSAS()) {
				Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, QueryConstants.IN);
				cri = cri.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), StatusConstants.AGENT_INSTALLED, QueryConstants.NOT_EQUAL));
				agentNotInstalledCount = DBUtil.getRecordActualCount("ManagedComputer", "RESOURCE_ID", cri);
			}
            JSONObject outputJSON = new JSONObject();
            outputJSON.put("targetBranchCompCount", targetBranchCompCount);
			outputJSON.put("notInstalledCompCount", agentNotInstalledCount);
			outputJSON.put("isMSP", CustomerInfoUtil.getInstance().isMSP());
            response.getWriter().print(outputJSON);
        } catch (Exception ex) {
			this.agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }
	public ActionForward stopMoveAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
         // The moveComputer bean is read, and the cache cleared, outside the try, so a missing
         // bean fails the request before anything else.
         MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
         List  resourceList = moveComputer.getResourceList();
         cleanAgentMoveCacheValues();
         try{
				// Clears the pending move operations for the bean's resources and logs a stop
				// event; nothing is written to the response.
				WANHandler.getInstance().clearResourceOperations(WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE, resourceList);
				String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
				DCEventLogUtil.getInstance()
						.addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, loginName, null, "dc.admin.som.event_logs.move_agent_workflow_stop_log", null,
										false, MSPWebClientUtil.getCustomerID(request));
         }catch(Exception ex){
             this.agentInstallLogger.log(Level.SEVERE, " Exception while stopping agent move", ex);
         }
         return null;
     }
	public ActionForward showSoMAdSync(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        setSelectTabParam(request);
        Long custId = MSPWebClientUtil.getCustomerID(request);
        try{
            // A SoMPolicyCustRel row for the customer opens the sync data page; no row, or a
            // lookup failure, opens the settings page.
            Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
            if(policyRow != null){
                return viewSyncData(mapping, form, request, response);
            }
        }catch(Exception ex){
			this.somLogger.log(Level.SEVERE, "Exception in showSoMAdSync ", ex);
        }
        return viewSyncSetting(mapping, form, request, response);
    }
    
	/**
	 * Fills the AD sync settings page: mail server state, IP scope state, messages, branches,
	 * platform flags, saved policy values, non-MSP sync flags, selected OU count, alert email, and
	 * whether a policy exists. Failures are logged and the page still opens. Users without
	 * Common_Write get notAuthorized once all of this has been set.
	 */
	public ActionForward viewSyncSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
                request.setAttribute("selectedTreeElem","SoMPolicy");
                setSelectTabParam(request);
                request.setAttribute("setInnerTab","AdSoMSync");
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
			request.setAttribute("defaultCustomerId", customerId);
                setMSTCreationStatus(request);		
                if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
                    request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "true");
                    MessageProvider.getInstance().hideMessage("MAIL_SERVER_NOT_CONFIGURED");
                }else{
                    request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "false");
                    MessageProvider.getInstance().unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
                }					
                // Any BranchOfficeBoundaryInfo row counts as a configured IP scope.
                boolean isIPScopeConfigured = DBUtil.getRecordCount("BranchOfficeBoundaryInfo", "BOUNDARY_ID",null)>0;				
                request.setAttribute("NO_IP_SCOPE_CONFIGURED",!isIPScopeConfigured);
                MessageProvider msgPro = MessageProvider.getInstance();			
                msgPro.isAutoCloseCountFromBackEnd = false ;
                Properties msgProperty=msgPro.getPropertiesList("SOM_POLICY_MSG",null,customerId,request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                request.setAttribute("messageProperties", msgProperty);
                request.setAttribute("adSyncSetting",true);
                BranchOfficeConf branchOffice = new BranchOfficeConf();
				branchOffice.getAllBranches(request);
                Long custId = MSPWebClientUtil.getCustomerID(request);
                try{
					AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
					Long customerID = MSPWebClientUtil.getCustomerID(request);
					request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
					if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")||agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
					SoMUtil.getInstance(); 
					SoMUtil.updateOsPlatformDetails(request);
					}
					request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
				}catch(Exception ex){
					this.somLogger.log(Level.WARNING, "Exception while gettind mac enable details "+ex);
                }
                // The policy is reached through SoMPolicyCustRel, then SoMPolicyDetails by
                // SOM_POLICY_ID; missing rows leave the settings attributes unset.
                Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
                if(relRow != null){
                    Long policyId = (Long) relRow.get("SOM_POLICY_ID");
                    Row policyRow = DBUtil.getRowFromDB("SoMPolicyDetails", "SOM_POLICY_ID", policyId);
                    if(policyRow != null){
                        request.setAttribute("SYNC_TIME", policyRow.get("SYNC_TIME"));
                        request.setAttribute("DELETE_INACTIVE_COMP", policyRow.get("DELETE_INACTIVE_COMP"));
                        request.setAttribute("DELETE_INTERVAL", policyRow.get("DELETE_INTERVAL"));
                        request.setAttribute("ALERT_INACTIVE_COMP", policyRow.get("ALERT_INACTIVE_COMP"));
                        request.setAttribute("ALERT_INTERVAL", policyRow.get("ALERT_INTERVAL"));
                    }
                }
                Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                if(!isMsp){
                    Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
                    if(syncRow != null){
                        request.setAttribute("ADD_ENABLED", syncRow.get("ADD_ENABLED"));
                        request.setAttribute("AUTOMATIC_AD_COMP_ADD", syncRow.get("AUTOMATIC_AD_COMP_ADD"));					
                        request.setAttribute("DELETE_ENABLED", syncRow.get("DELETE_ENABLED"));
                        request.setAttribute("AUTOMATIC_AD_COMP_DEL", syncRow.get("AUTOMATIC_AD_COMP_DEL"));
                    }
								}
                // Counts every SoMADSelectedOu row, with no customer filter.
                int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);	
                request.setAttribute("OuSelectedCount",selectedOuCount);
								AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil(this.somLogger);
                String email = mailGenerator.getCustomerEMailAddress(custId, "SoM");
                request.setAttribute("EMAIL_ADDR", email);
                String date = Utils.getServerTimeInString(System.currentTimeMillis());
                request.setAttribute("currentTime", date);
                Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
                String isConfigured = "true";
                if(policyRow == null){
                    isConfigured = "false";
                }
                request.setAttribute("isConfigured", isConfigured);
        }catch(Exception e){
            this.somLogger.log(Level.INFO, " Exception while getting the som ad settings details",e);
        }
        if(!request.isUserInRole("Common_Write")){
			request.setAttribute("setFooter", Boolean.FALSE);
			return mapping.findForward("notAuthorized");
        }
		return mapping.findForward("somAdSynchSetting");
    }

    //viewSyncData() - shows the AD sync page
    
    public ActionForward viewSyncData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        // Shows the AD sync status page: last and next sync times, sync and install progress,
        // platform flags, AD domains and whether a policy exists. The last sync time defaults to
        // the not-performed-yet message and is replaced only by a non-zero LAST_SYNC_TIME.
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        request.setAttribute("defaultCustomerId", customerId);
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties  msgProperty = msgPro.getPropertiesList("SOM_POLICY_MSG",null,customerId, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess",mstCreationStatus);
        String mst_creation_inprogress=(String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
        String date=I18N.getMsg("dc.som.som_policy.Sync_not_performed_yet", new Object[0]);
        request.setAttribute("selectedTreeElem", "SoMPolicy");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "AdSoMSync");
        // som_ad_sync_inprogress is the flag that syncSoMADNow sets to true before queuing the
        // sync.
        request.setAttribute("syncInprogress", SyMUtil.getSyMParameter("som_ad_sync_inprogress"));
        Long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        String  isAgentInstallInProgress = SyMUtil.getUserParameter(userId, "agent_installation_inprogress");
        if(isAgentInstallInProgress!=null && isAgentInstallInProgress.equals("true")){
            request.setAttribute("agentInstallInProgress", isAgentInstallInProgress);
        }
        new BranchOfficeConf().getAllBranches(request);
        try {
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                SoMUtil.getInstance().updateOsPlatformDetails(request);
            }
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        }catch(Exception ex){
            somLogger.log(Level.WARNING, "Exception while gettind mac enable details "+ex);
        }
        try {
            Long custId = MSPWebClientUtil.getCustomerID(request);
            Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
            if(syncRow!=null){
                Long syncTime =  (Long)syncRow.get("LAST_SYNC_TIME");
                if((syncTime)!=0){
                    date = SyMUtil.getDate(syncTime);
                }
                // The next run of ADSoMSynchScheduler is shown only when it is non-zero and a sync
                // row exists.
                Long nextRunTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("ADSoMSynchScheduler");
                if(nextRunTime!=0){
                    request.setAttribute("nextRunTime", SyMUtil.getDate(nextRunTime));
                }
            }
            List adDomainList = SoMUtil.getInstance().getADManagedDomainNames();
            request.setAttribute("AdDomainList", adDomainList);
            Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
            String isConfigured = "true";
            if(policyRow==null){
                isConfigured = "false";
            }
            request.setAttribute("isConfigured",isConfigured);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE , " Exception in viewSyncData ",e);
        }
        request.setAttribute("lastSyncTime", date);
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AdSoMCompAddedCV");
		// The role check comes after the attributes are set; without Common_Write the page is
		// notAuthorized.
		if(!request.isUserInRole("Common_Write")) {
			request.setAttribute("setFooter",false);
			return mapping.findForward("notAuthorized");
		}
        return mapping.findForward("soMAdSyncPage");
    }
    
    //getSyncProgress() it is used while sync is in progress-asynchronous call
    
    public ActionForward getSyncProgress(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        // While som_ad_sync_inprogress is not "false", the request sleeps 20 seconds before
        // echoing the flag. When it is "false", the last sync date replaces it if a row with a
        // non-zero time exists.
        String progress = SyMUtil.getSyMParameter("som_ad_sync_inprogress");
        if(progress.equals("false")) {
            Long custId = MSPWebClientUtil.getCustomerID(request);
            Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
            if(syncRow!=null){
                Long syncTime =  (Long)syncRow.get("LAST_SYNC_TIME");
                if((syncTime)!=0){
                    progress = SyMUtil.getDate(syncTime);
                }
            }
        }else{
           Thread.sleep(20000);
        }
        // This local out is the response writer and hides the logger field of the same name.
        PrintWriter out = response.getWriter();
        out.write(progress);
        return null;
    }
    
    //syncSoMADNow() - to Refresh the AD-list
    
    public ActionForward syncSoMADNow(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    throws Exception 
    {
        // updateType "true" logs a full-sync event; anything else logs a modified-only event. It
        // is also passed to the task as UPDATE_TYPE. A missing value makes Properties.put throw
        // out of the handler before anything else.
        String isComplete = request.getParameter("updateType");
        Properties attributes = new Properties();
        attributes.put("UPDATE_TYPE",isComplete);
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        String i18n = isComplete.equals("true") ? "dc.admin.som.event_logs.som_policy_manual_sync_all" : "dc.admin.som.event_logs.som_policy_manual_sync_only_modified";
        DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false, customerID);
        // The in-progress flag is set before queuing, so getSyncProgress and viewSyncData report a
        // running sync from this point.
        SyMUtil.updateSyMParameter("som_ad_sync_inprogress","true");
        try{
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "ADUpdateTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            somLogger.log(Level.INFO,"Task info which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap+" and with " + "attributes" + " :: " + attributes);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.SoMAdSynchTask", taskInfoMap, attributes);
        }catch(Exception ex){
            somLogger.log(Level.SEVERE, "Exception in sync now of som ad sync ",ex);
        }
        return null;
    }
    
    //addOrRemoveSomAdSelectedComputer() - it is used for additionally selected computer-Add or Remove
    
    public ActionForward addOrRemoveSomAdSelectedComputer(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException  
    {
        // Adds, then removes, AD-discovered computers in one request. Additions are checked
        // against the free-edition limit and, when startAgentInstall is true, against the license
        // before installing. Any failure writes a localized message and stops; full success writes
        // "true".
        String addComputer = request.getParameter("addComp");
        String deleComputer = request.getParameter("deleComp");
        Boolean installAgent = Boolean.parseBoolean(request.getParameter("startInstallAgent"));
        String[] addComp = null;
        try{
            if(addComputer != null && !addComputer.equals("")) {
               addComp = addComputer.split(",");
               int selectedCompCount = addComp.length;
               if(selectedCompCount>0){
                    FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
                    int  somCompCount = SoMUtil.getInstance().getAllSoMComputersCount((String) null);
                    somLogger.log(Level.INFO, "SoM computers count :"+somCompCount);
                    int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
                    somLogger.log(Level.INFO, "Managed computers count :"+managedCompCount);
                    somLogger.log(Level.INFO, "Selected computers count :"+selectedCompCount);
                    // Free edition counts every SoM computer plus the selection; other editions
                    // use managed plus selected. Example: a free limit of 25, with 20 in SoM and 6
                    // selected, gives 26, so the limit message is written and nothing is added.
                    int totalCount  = managedCompCount + selectedCompCount;
                    if(freeEditionHandler.isFreeEdition()){
                        somLogger.log(Level.FINEST, "FREE EDITION");
                        totalCount = somCompCount + selectedCompCount;
                        somLogger.log(Level.INFO, "Free Edition: Total [SoM + Selected]computers count :"+totalCount);
                        int freeEdnComputers = freeEditionHandler.getFreeEditionComputers();
                        if(totalCount > freeEdnComputers){
                            response.getWriter().write(I18N.getMsg("dc.common.FREE_EDITION_COMP_CNT", new Object[]{freeEdnComputers}));
                            return null;
                        } 
                    }
                    Long userID = null;
                    userID =SYMClientUtil.getCurrentlyLoggedInUserID(request);
                    // The computers are added before the license check below, so an over-license
                    // request still adds them but does not start an install.
                    List resource =  SoMUtil.getInstance().addSomADSycnToSoM(addComp, userID);
                    eventUtil = DCEventLogUtil.getInstance();
                    Long customerId = MSPWebClientUtil.getCustomerID(request);
                    request.getLocale();
                    String i18n = "desktopcentral.webclient.admin.som.som_defined_success";
                    Object remarksArgs = ""+resource.size();                
                    // The success event counts the resources actually added, not the ids sent.
                    eventUtil.addEvent(EventConstant.SOM_DEFN_SUCCESS, request.getUserPrincipal().getName(), null, i18n, remarksArgs, false, customerId);
                    if(installAgent) { 
                        somLogger.log(Level.INFO, "Reg Edition: Total [Managed + Selected]computers count :"+totalCount);
                        // Over the license with the endpoint service off, remCom is licensed minus
                        // managed. Example: 100 licensed, 98 managed and 5 selected gives 103,
                        // over the limit, and a message naming 2 remaining; with 0 remaining, the
                        // shorter purchase message is used.
                        if(DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(totalCount) && !LicenseProvider.getInstance().isEndpointServiceEnabled()) {
                           String noOfComputer = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                           int noOfCom = Integer.valueOf( noOfComputer);
                           int remCom = noOfCom - managedCompCount;
                           String msg = null;
                           String storeUrl = DCCoreLicenseUtil.getStoreUrl();
                           if(remCom != 0) {
                                msg = I18N.getMsg("dc.webclient.som.addcomputer.purchase_license_mgs", new Object[]{noOfCom, managedCompCount, remCom, storeUrl});
                           }
                           else {
                               msg = I18N.getMsg("dc.som.somListPage.purchase_license_msg", new Object[]{noOfCom, storeUrl});
                           } 
                           response.getWriter().write(msg);
                           return null;
                        }
                        else {
                           somLogger.log(Level.INFO, "Agent installation started");
                           SoMUtil.getInstance().startAgentInstallation(resource,userID,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()); 
                        }
                    }  
               }
           }
        }catch(Exception ex){
            somLogger.log(Level.SEVERE, "Exception while adding comp to som",ex);
            try {
                response.getWriter().write(I18N.getMsg("dc.som.addcomputer.pbm_while_adding_comp", new Object[0]));
            } catch (Exception ex1) {
                somLogger.log(Level.SEVERE, null, ex1);
            }
            return null;
        }
        try{
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            if(deleComputer != null && !deleComputer.equals("")) {
                // Deletion runs only after the add part ended without returning. Ids must be
                // numeric, and each is removed from scope and then from the resource data.
                String[] deleComp = deleComputer.split(",");
                List res = new ArrayList();
                for(int i=0;i<deleComp.length;i++) {
                    res.add(Long.parseLong(deleComp[i]));
                }
                Object resourceIDs[] = res.toArray();
                SoMUtil.getInstance().removeComputers(resourceIDs, userId);
                ResourceDataPopulator.deleteComputer(resourceIDs); 
            }
        }catch(Exception e){
            somLogger.log(Level.SEVERE , " Exception while removing computer from AD to som",e);
            try {
                response.getWriter().write(I18N.getMsg("dc.som.deleteComp.pbm_while_deleting_comp", new Object[0]));
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, null, ex);
            }
            return null;
        }
        response.getWriter().write("true");
        return null;
    }
    
    //disableSoMPolicy() -Scheduler disabling
    
    public ActionForward disableSoMPolicy(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        // Turns the AD sync policy off for the request's customer. Upserts SoMAdSyncDetails with
        // add and delete disabled, unhides SOM_POLICY_NOT_CONFIGURED and disables
        // ADSoMSynchScheduler.
        Long custId = MSPWebClientUtil.getCustomerID(request);
        try{
            Criteria cCust = new Criteria(new Column("SoMAdSyncDetails", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
            DataObject adSyncDo = SyMUtil.getPersistence().get("SoMAdSyncDetails", cCust);
            Row syncRow;
            // The same DataObject is added when empty and updated otherwise, so the row is
            // inserted the first time and changed afterwards.
            if(adSyncDo.isEmpty()) {
                syncRow = new Row("SoMAdSyncDetails");                
            } else {
                syncRow = adSyncDo.getFirstRow("SoMAdSyncDetails");
            }
            syncRow.set("CUSTOMER_ID", custId);
            syncRow.set("ADD_ENABLED", false);
            syncRow.set("DELETE_ENABLED",false);
            if(adSyncDo.isEmpty()) {
                adSyncDo.addRow(syncRow);         
                SyMUtil.getPersistence().add(adSyncDo);
            } else {
                adSyncDo.updateRow(syncRow);
                SyMUtil.getPersistence().update(adSyncDo);
            }
            MessageProvider.getInstance().unhideMessage("SOM_POLICY_NOT_CONFIGURED");
            Properties disProp = new Properties();
            disProp.setProperty("workEngineId", "DesktopCentral");
            disProp.setProperty("workflowName", "ADSoMSynchTask");
            disProp.setProperty("schedulerName", "ADSoMSynchScheduler");
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "ADSoMSynchScheduler");
        }catch(Exception e){
            somLogger.log(Level.SEVERE , "Exception while disabling som policy ",e);
        }
        return null;
    }

    /**
     * Saves AD sync settings from the request. A sync task is queued first, then the daily
     * scheduler is created and enabled at SYNC_TIME. For non-MSP the sync flags are then upserted
     * with events, and finally the policy details and alert email are saved. Later parts have
     * their own try, so they run even if an earlier one fails; nothing is written to the response.
     */
    public ActionForward addSomAdSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        somLogger.log(Level.INFO, "start of  add som ad settings ");
        Properties prop = getAdSettingsParam(request);

        //new schedular added/updated, to add the computers from the OU
        String workEngineId = "DesktopCentral";
        String workflowName = "ADSoMSynchTask";
        String schedulerName = "ADSoMSynchScheduler";
        String taskName;
        String operationType = String.valueOf(6500);

        HashMap taskInfoMap = new HashMap();
        taskName = "SoMAdSynchTask";

        taskInfoMap.put("taskName", taskName);
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());

        Properties userProps = new Properties();
        // This run is queued before the new settings are stored below.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.SoMAdSynchTask", taskInfoMap, userProps);

        try {
            String fromPage = request.getParameter("fromPage");
            if ((fromPage != null) && (fromPage.equalsIgnoreCase("troubleshooting"))) {
                String somPolicyConfigStr = SoMUtil.getSoMParameter("TROUBLESHOOT_SOM_POLICY");
                // TROUBLESHOOT_SOM_POLICY counts saves made from the troubleshooting page. A
                // missing value counts as 0, so the first save stores 1 and a stored 3 becomes 4.
                int somPolicyConfig = somPolicyConfigStr == null ? 0 : Integer.parseInt(somPolicyConfigStr);
                somPolicyConfig++;
                SoMUtil.updateSoMParameter("TROUBLESHOOT_SOM_POLICY", somPolicyConfig + "");
            }
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", operationType);
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", schedulerName);
            schedulerProps.put("taskName", "SoMAdSynchTask");
            schedulerProps.put("className", "com.adventnet.sym.server.admin.task.SoMAdSynchTask");
            schedulerProps.put("description", "Scheduled Som Policy");
            // prop comes from getAdSettingsParam; any keys it failed to fill are null here.
            schedulerProps.put("customerID", (Long) prop.get("CUSTOMER_ID"));
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            schedulerProps.put("schType", "Daily");
            schedulerProps.put("time", (String) prop.get("SYNC_TIME"));
            schedulerProps.put("date", "01/01/2014");
            schedulerProps.put("dailyIntervalType", "everyDay");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception while adding scheduler" + ex);
        }
        somLogger.log(Level.INFO, " The som ad scheduler is added successfully ");

        Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if (isMsp == false) {
            DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
            try {
                //adding data to somadsyncetails table
                Criteria cCust = new Criteria(new Column("SoMAdSyncDetails", "CUSTOMER_ID"), (Long) prop.get("CUSTOMER_ID"), QueryConstants.EQUAL);
                DataObject adSyncDo = SyMUtil.getPersistence().get("SoMAdSyncDetails", cCust);
                Row syncRow;
                if (adSyncDo.isEmpty()) {
                    syncRow = new Row("SoMAdSyncDetails");
                } else {
                    syncRow = adSyncDo.getFirstRow("SoMAdSyncDetails");
                }
                syncRow.set("CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
                syncRow.set("ADD_ENABLED", (Boolean) prop.get("ADD_ENABLED"));
                syncRow.set("AUTOMATIC_AD_COMP_ADD", (Boolean) prop.get("AUTOMATIC_AD_COMP_ADD"));
                syncRow.set("DELETE_ENABLED", (Boolean) prop.get("DELETE_ENABLED"));
                syncRow.set("AUTOMATIC_AD_COMP_DEL", (Boolean) prop.get("AUTOMATIC_AD_COMP_DEL"));

                String userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                logSoMPolicySummary(prop, userName, customerID);
                // Emptiness decides between a first definition and an update, both for the write
                // and for which event is logged.
                if (adSyncDo.isEmpty()) {
                    adSyncDo.addRow(syncRow);
                    SyMUtil.getPersistence().add(adSyncDo);
                    MessageProvider.getInstance().hideMessage("SOM_POLICY_NOT_CONFIGURED");
                    somLogger.log(Level.INFO, "SoM Policy configured for first time with the properties " + prop);

                    eventUtil.addEvent(EventConstant.SOM_POLICY_DEFN, userName, null, "dc.admin.som.event_logs.som_policy_defn_add", null,
                            false, customerID);
                } else {
                    adSyncDo.updateRow(syncRow);
                    SyMUtil.getPersistence().update(adSyncDo);
                    MessageProvider.getInstance().hideMessage("SOM_POLICY_NOT_CONFIGURED");
                    somLogger.log(Level.INFO, "SoM Policy updated with the properties " + prop);
                    eventUtil.addEvent(EventConstant.SOM_POLICY_DEFN, userName, null, "dc.admin.som.event_logs.som_policy_defn_update", null,
                            false, customerID);
                }
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception while adding the SoM AD Sync details table ", ex);
            }
        }
        //adding the data to sompolicy table
        try {
            // An existing policy is updated through its SoMPolicyCustRel link. Otherwise a
            // SoMPolicyDetails row is added and then linked with a new SoMPolicyCustRel row.
            Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
            if (relRow != null) {
                Long policyId = (Long) relRow.get("SOM_POLICY_ID");
                Criteria cPolId = new Criteria(new Column("SoMPolicyDetails", "SOM_POLICY_ID"), policyId, QueryConstants.EQUAL);
                DataObject policyDO = SyMUtil.getPersistence().get("SoMPolicyDetails", cPolId);
                Row policyRow = policyDO.getFirstRow("SoMPolicyDetails");
                policyRow.set("SYNC_TIME", (String) prop.get("SYNC_TIME"));
                policyRow.set("DELETE_INACTIVE_COMP", (Boolean) prop.get("DELETE_INACTIVE_COMP"));
                policyRow.set("DELETE_INTERVAL", (Long) prop.get("DELETE_INTERVAL"));
                policyRow.set("ALERT_INACTIVE_COMP", (Boolean) prop.get("ALERT_INACTIVE_COMP"));
                policyRow.set("ALERT_INTERVAL", (Long) prop.get("ALERT_INTERVAL"));

                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
            } else {
                DataObject Do = SyMUtil.getPersistence().constructDataObject();
                Row policyRow = new Row("SoMPolicyDetails");
                policyRow.set("SYNC_TIME", (String) prop.get("SYNC_TIME"));
                policyRow.set("DELETE_INACTIVE_COMP", (Boolean) prop.get("DELETE_INACTIVE_COMP"));
                policyRow.set("DELETE_INTERVAL", (Long) prop.get("DELETE_INTERVAL"));
                policyRow.set("ALERT_INACTIVE_COMP", (Boolean) prop.get("ALERT_INACTIVE_COMP"));
                policyRow.set("ALERT_INTERVAL", (Long) prop.get("ALERT_INTERVAL"));

                Do = SyMUtil.getPersistence().constructDataObject();
                Do.addRow(policyRow);
                SyMUtil.getPersistence().add(Do);

                Row policyRelRow = new Row("SoMPolicyCustRel");

                policyRelRow.set("CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
                // SOM_POLICY_ID is read from policyRow after its add, so the link takes whatever
                // value the row holds after insertion.
                policyRelRow.set("SOM_POLICY_ID", (Long) policyRow.get("SOM_POLICY_ID"));

                Do = SyMUtil.getPersistence().constructDataObject();
                Do.addRow(policyRelRow);
                SyMUtil.getPersistence().add(Do);
            }
            AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
            mailGenerator.setCustomerEMailAddress((Long) prop.get("CUSTOMER_ID"), (String) prop.get("EMAIL_ADDR"), "SoM");
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, " Exception while adding the som policy settings ", e);
        }

        return null;
    }

    /**
     * Logs what the policy does with new and removed AD computers. An automatic action wins over
     * notify-only, and nothing is logged for a side with neither enabled. Expects the four Boolean
     * keys that getAdSettingsParam fills only outside MSP.
     */
    private void logSoMPolicySummary(Properties prop, String userName, Long customerID) {
        try {
            String i18NArgs = null;
            if ((Boolean) prop.get("AUTOMATIC_AD_COMP_ADD")) {
                i18NArgs = I18N.getMsg("dc.som.som_policy.Install_Agent_notify", new Object[0]);
            } else if ((Boolean) prop.get("ADD_ENABLED")) {
                i18NArgs = I18N.getMsg("dc.som.som_policy.Notify_me", new Object[0]);
            }

            if (i18NArgs != null) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_POLICY_DEFN, userName, null, "dc.admin.som.event_logs.som_policy_add_comp_defn_summary", i18NArgs,
                        false, customerID);
            }
            String deleteI18NArgs = null;
            if ((Boolean) prop.get("AUTOMATIC_AD_COMP_DEL")) {
                deleteI18NArgs = I18N.getMsg("dc.som.som_policy.del_comp_from_som", new Object[0]);
            } else if ((Boolean) prop.get("DELETE_ENABLED")) {
                deleteI18NArgs = I18N.getMsg("dc.som.som_policy.Notify_me", new Object[0]);
            }
            if (deleteI18NArgs != null) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_POLICY_DEFN, userName, null, "dc.admin.som.event_logs.som_policy_delete_comp_defn_summary",
                        deleteI18NArgs, false, customerID);
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception thrown while logging som policy summary..", ex);
        }
    }

    /**
     * Reads the settings form into Properties. The add and delete flags and their automatic
     * variants are read only outside MSP, and an automatic variant is forced false when its flag
     * is off. The intervals default to 90 and 15 unless their checkbox is set, in which case the
     * entered number is used.
     */
    private Properties getAdSettingsParam(HttpServletRequest request) {
        Properties prop = new Properties();
        try {
            String syncTime = request.getParameter("synctime");
            prop.put("SYNC_TIME", syncTime);

            //  get customer id
            Long custId = MSPWebClientUtil.getCustomerID(request);
            prop.put("CUSTOMER_ID", custId);
            Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (!isMsp) {
                Boolean isAddEnable = Boolean.valueOf(request.getParameter("isAddEnabled"));
                prop.put("ADD_ENABLED", isAddEnable);
                Boolean isDelEnable = Boolean.valueOf(request.getParameter("isDelEnabled"));
                prop.put("DELETE_ENABLED", isDelEnable);
                Boolean isAutoAdd = Boolean.FALSE;
                if (isAddEnable) {
                    isAutoAdd = Boolean.valueOf(request.getParameter("isAutoAdd"));
                }
                prop.put("AUTOMATIC_AD_COMP_ADD", isAutoAdd);
                Boolean isAutoDel = Boolean.FALSE;
                if (isDelEnable) {
                    isAutoDel = Boolean.valueOf(request.getParameter("isAutoDel"));
                }
                prop.put("AUTOMATIC_AD_COMP_DEL", isAutoDel);
            }

            Boolean isDeleInactive = Boolean.valueOf(request.getParameter("isDelInactive"));
            prop.put("DELETE_INACTIVE_COMP", isDeleInactive);
            // Example: with isDelInactive unchecked, 90 is kept; checked with deleteInt 30, 30 is
            // stored. A non-numeric value ends filling in the catch, leaving later keys absent.
            Long delInv = 90L;
            if (isDeleInactive) {
                delInv = Long.parseLong(request.getParameter("deleteInt"));
            }
            prop.put("DELETE_INTERVAL", delInv);
            Boolean isNotifyInactive = Boolean.valueOf(request.getParameter("isNotactive"));
            prop.put("ALERT_INACTIVE_COMP", isNotifyInactive);
            Long notInv = 15L;
            if (isNotifyInactive) {
                notInv = Long.parseLong(request.getParameter("notifyInt"));
            }
            prop.put("ALERT_INTERVAL", notInv);

            // Properties rejects null values, so a missing email, or a missing synctime at the
            // start, stops filling in the catch.
            String email = request.getParameter("email");
            prop.put("EMAIL_ADDR", email);

        } catch (Exception e) {
            somLogger.log(Level.SEVERE, " Exception while getting the data from request", e);
        }
        return prop;
    }

    /**
     * Writes the AD-managed domains as entries joined by ";", each with the fields
     * domain,,GUID,,DN,,selected, or writes "false" when there are none.
     */
    public ActionForward showSoMAdSyncOU(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "showSoMAdSyncOU";
        try {
            List adDomainList = SoMUtil.getInstance().getADManagedDomainNames();
            PrintWriter out = response.getWriter();
            if (adDomainList.isEmpty()) {
                out.print("false");
                return null;
            }
            Iterator domainIter = adDomainList.iterator();
            String adList = "";
            while (domainIter.hasNext()) {
                String guid = "NA";
                String domainName = (String) domainIter.next();
                Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
                String adDomainName = props.getProperty("AD_DOMAIN_NAME");
                String dcName = props.getProperty("DC_NAME");
                String userName = props.getProperty("USER_NAME");
                String password = props.getProperty("PASSWORD");
                // Builds the base DN from the dotted name. Example: corp.example.com gives
                // DC=corp,DC=example,DC=com.
                String strDN = "DC=" + adDomainName.replace(".", ",DC=");
                Integer portNo = (Integer) props.get("PORT_NO");
                Boolean isSSL = (Boolean) props.get("USE_SSL");

                try {
                    // A GUID lookup failure is logged, and the entry keeps the GUID NA.
                    guid = ADAccessProvider.getInstance().getDomainGUID(domainName, adDomainName, dcName, userName, password, isSSL, portNo);
                } catch (Exception e) {
                    somLogger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while getting GUID for domain " + domainName, e);
                }
                if (adList.equals("")) {
                    adList = domainName + ",," + guid + ",," + strDN + ",," + isAdSyncSelectedOu(guid);
                } else {
                    adList = adList + ";" + domainName + ",," + guid + ",," + strDN + ",," + isAdSyncSelectedOu(guid);
                }
            }

            out.print(adList);
        } catch (SyMException ex) {
            somLogger.log(Level.SEVERE, "Exception while showing ", ex);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while getting the ad domain details for SoM AD Sync settings ", e);
        }
        return null;
    }

    /**
     * True when any SoMADSelectedOu row has this GUID; a query failure is logged and answers
     * false.
     */
    private Boolean isAdSyncSelectedOu(String guid) {
        Boolean isPresent = Boolean.FALSE;

        try {
            Criteria cGuid = new Criteria(new Column("SoMADSelectedOu", "GUID"), guid, QueryConstants.EQUAL);
            DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cGuid);
            if (!DO.isEmpty()) {
                isPresent = Boolean.TRUE;
            }
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while checking whether ou is already present " + e);
        }
        return isPresent;

    }

    /**
     * Lists AD objects of types 6 and then 9 under the given GUID for the OU picker. Each is
     * written as guid,,name,,dn,,selected followed by ";".
     */
    public ActionForward getAndShowOUOfADDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("distinguishedName");
        String guid = request.getParameter("guid");
        String domainName = request.getParameter("domainName");

        String output = "";
        List valueList = new ArrayList();
        List containerList = new ArrayList();
        try {
            // A SyMException sets output to error. Any entries fetched by the first call before
            // the failure are then appended after that word.
            valueList = ADAccessProvider.getInstance().getADObjects(domainName, 6, guid, listAttr, 1);
            containerList = ADAccessProvider.getInstance().getADObjects(domainName, 9, guid, listAttr, 1);
        } catch (SyMException ex) {
            output = "error";
            Logger.getLogger(ScopeOfMgmtAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        Iterator i = valueList.iterator();
        while (i.hasNext()) {
            Properties prop = (Properties) i.next();
            String ouGuid = prop.getProperty("objectGUID");
            String ouName = prop.getProperty("name");
            String ouDN = prop.getProperty("distinguishedName");
            output = output + ouGuid + ",," + ouName + ",," + ouDN + ",," + isAdSyncSelectedOu(ouGuid) + ";";
        }
        Iterator item = containerList.iterator();
        while (item.hasNext()) {
            Properties prop = (Properties) item.next();
            String ouGuid = prop.getProperty("objectGUID");
            String ouName = prop.getProperty("name");
            String ouDN = prop.getProperty("distinguishedName");
            output = output + ouGuid + ",," + ouName + ",," + ouDN + ",," + isAdSyncSelectedOu(ouGuid) + ";";
        }
        try {
            PrintWriter out = response.getWriter();
            out.print(output);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception while writing to output stream", ex);
        }
        return null;
    }

    /**
     * Saves the OUs picked in the UI. selectedOu holds entries joined by ",,", with the fields
     * guid;ouName;domainName;type;dn, processed last to first. A type-5 entry is skipped when a
     * row already has DOMAIN_NAME equal to its ouName; any other entry is skipped when a row has
     * OU_NAME equal to its domainName. The rest are upserted by GUID under the default customer,
     * and the total row count is written.
     */
    public ActionForward saveSelectedOU(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String selectedOu = request.getParameter("selectedOu");
        somLogger.log(Level.INFO, " Adding selected OU for SOM AD SYNC " + selectedOu);
        Long customer_id = CustomerInfoUtil.getInstance().getDefaultCustomer();
        if (selectedOu != null) {
            String[] ouArray = selectedOu.split(",,");
            for (int i = ouArray.length - 1; i >= 0; i--) {
                String[] oudetails = ouArray[i].split(";");
                String guid = oudetails[0];
                String ouName = oudetails[1];
                String domainName = oudetails[2];
                // A non-numeric type, or an entry with fewer than five fields, throws outside the
                // try and ends the handler.
                int type = Integer.parseInt(oudetails[3]);
                String dn = oudetails[4];
                try {
                    if (type == 5) {
                        Criteria cDOmain = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"), ouName, QueryConstants.EQUAL);
                        DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cDOmain);
                        if ((DO != null) && (!DO.isEmpty())) {
                            somLogger.log(Level.INFO, " The domain " + domainName + " already has OU selected, so the" + " parent domain is not added");
                            continue;
                        }
                    } else {
                        Criteria cDOmain = new Criteria(new Column("SoMADSelectedOu", "OU_NAME"), domainName, QueryConstants.EQUAL);
                        DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cDOmain);
                        if ((DO != null) && (!DO.isEmpty())) {
                            somLogger.log(Level.INFO, " The domain " + domainName + " is already selected, so the " + "child OU " + ouName + " is not added");
                            continue;
                        }

                    }
                    Criteria cGuid = new Criteria(new Column("SoMADSelectedOu", "GUID"), guid, QueryConstants.EQUAL);
                    DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cGuid);
                    if ((DO != null) && (!DO.isEmpty())) {
                        Row row = DO.getFirstRow("SoMADSelectedOu");
                        row.set("OU_NAME", ouName);
                        row.set("DOMAIN_NAME", domainName);
                        row.set("GUID", guid);
                        row.set("TARGET_TYPE", type);
                        row.set("CUSTOMER_ID", customer_id);
                        row.set("DN", dn);
                        DO.updateRow(row);
                        SyMUtil.getPersistence().update(DO);
                    } else {
                        Row row = new Row("SoMADSelectedOu");
                        row.set("OU_NAME", ouName);
                        row.set("DOMAIN_NAME", domainName);
                        row.set("GUID", guid);
                        row.set("TARGET_TYPE", type);
                        row.set("CUSTOMER_ID", customer_id);
                        row.set("DN", dn);
                        DO.addRow(row);
                        SyMUtil.getPersistence().add(DO);
                    }
                } catch (Exception e) {
                    somLogger.log(Level.SEVERE, "Exception while adding OU", e);
                }
            }
        }
        try {
            PrintWriter out = response.getWriter();
            int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);
            out.print(selectedOuCount);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while getting the selected OU count", e);
        }
        return null;
    }

    /**
     * Deletes one selected OU by SOM_AD_OU_ID and writes the remaining count. ouId is parsed
     * before the try, so a missing or non-numeric value escapes the handler.
     */
    public ActionForward deleteOu(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        Long ouId = Long.parseLong(request.getParameter("ouId"));
        Criteria criteria = new Criteria(new Column("SoMADSelectedOu", "SOM_AD_OU_ID"), ouId, QueryConstants.EQUAL);
        try
        {
            DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", criteria);
            Row row = DO.getRow("SoMADSelectedOu");
            // Deleting the row from the DataObject and then calling update removes it from the
            // database.
            DO.deleteRow(row);
            SyMUtil.getPersistence().update(DO);

            PrintWriter out = response.getWriter();
            int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);
            out.print(selectedOuCount);
        }
        catch (Exception e)
        {
            somLogger.log(Level.SEVERE, "Exception while removing ou for id " + ouId, e);
        }
        return null;
    }

    public ActionForward syncLiveStatusNow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try
        {
            // Queues LiveStatusUpdateTask to run now, then moves the START_DATE of the periodic
            // syncLiveStatus schedule to this moment.
            HashMap taskInfoMap = new HashMap();
            String taskName = "LiveStatusUpdateTask";

            taskInfoMap.put("taskName", taskName);
            String className = "com.me.dconpremise.server.admin.task.LiveStatusUpdateTask";
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties prop = new Properties();
            somLogger.log(Level.INFO, "Task info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);


            SyMUtil.getPersistence();
            String scheduleName = "syncLiveStatus";
            Timestamp time = new Timestamp(System.currentTimeMillis());
            HashMap props = new HashMap();
            props.put("SCHEDULE_NAME", scheduleName);
            props.put("START_DATE", time);
            ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(props);


        }
        catch (Exception ex)
        {
            somLogger.log(Level.SEVERE, "Exception in syncLiveStatusNow ", ex);
        }
        return null;
    }

    /**
     * Gives managed computers a ResourceLiveStatus row with status 3 and a shared update time. The
     * left join with STATUS null selects computers whose joined status is null, which includes
     * those with no live-status row. All new rows are inserted in one add.
     */
    public void syncManagedComputerLiveExt()
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), null, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        
        Column Col1 = new Column("ManagedComputer", "RESOURCE_ID");
        Column Col2 = new Column("ResourceLiveStatus", "STATUS");
        ArrayList selColList = new ArrayList();
        selColList.add(Col1);
        selColList.add(Col2);
        query.addSelectColumns(selColList);
        
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            
            try
            {
                conn=relapi.getConnection(); 
                DataSet ds = relapi.executeQuery(query, conn);
                Persistence pers = SyMUtil.getPersistence();
                DataObject liveResDO = new WritableDataObject();
                Object resID;
                Long updateTime = System.currentTimeMillis();
                while (ds.next())
                {
                    resID = ds.getValue("RESOURCE_ID");
                    Row lsRow = new Row("ResourceLiveStatus");
                    lsRow.set("RESOURCE_ID", resID);
                    lsRow.set("STATUS", new Integer(3));
                    lsRow.set("STATUS_UPDATE_TIME", updateTime);
                    liveResDO.addRow(lsRow);
                }
                ds.close();
                pers.add(liveResDO);  
            }
            catch(Exception ex)
            {
                somLogger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
            }
            finally
            {
                // The connection is closed in finally, and a failure in close itself is caught by
                // the outer handler.
                if(null!=conn)
                {
                    conn.close();
                }
            }
        }
        catch(Exception ex)
        {
            somLogger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
        }
    }

    /**
     * Answers "1" while the cached IS_LIVESYNC_IN_PROGRESS is true and "0" otherwise, followed by
     * ";" and the current server time in the form MMM dd,yyyy hh:mm:ss a. The time is that of the
     * request, not of a sync.
     */
    public ActionForward isSyncNowInProgress(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
        String responseMessage = "0";
        try
        {
            Boolean inProgressStatus = (Boolean) CacheManager.getCacheRepository().getFromCache(
                    "IS_LIVESYNC_IN_PROGRESS");
            if (inProgressStatus != null && inProgressStatus)
            {
                responseMessage = "1";
            }
        }
        catch (Exception ex)
        {
            somLogger.log(Level.WARNING, "Exception occoured in isSyncNowInProgress", ex);
        }
        Date lastSyncTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formater = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
        responseMessage += ";" + formater.format(lastSyncTime);

        try
        {
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        }
        catch (Exception e)
        {
            somLogger.log(Level.WARNING, "Exception occoured while creating response in isSyncNowInProgress", e);
        }

        return null;

    }

    /**
     * The same per-user lookup in userVsAddState as in showManagedComputers, returned as
     * addInProgress JSON for polling.
     */
    public ActionForward getAddComputerState(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
        JSONObject jsonObj = new JSONObject();
        Map<Long,Boolean> userVsAddedState = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("userVsAddState",2);
        if(userVsAddedState==null){
            userVsAddedState=new HashMap<Long,Boolean>();
        }
        Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        boolean addInProgress=false;
        if(userVsAddedState.get(userID)!=null){
            addInProgress=userVsAddedState.get(userID);
        }
        jsonObj.put("addInProgress", addInProgress);
        response.addHeader("Content-Type", "application/json");
        response.getWriter().println(jsonObj.toString());
        return null;
    }

    /**
     * Fills the agent settings page: MST flags, platform flags, branches, mail state and messages.
     * When a RetryAgentConfig row exists, it adds the retry interval, expiry days, alert email,
     * and the next retry run if it is still in the future.
     */
    public ActionForward showSoMSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
    		request.setAttribute("selectedTreeElem", "SoMSettings");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "somSettings");
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        request.setAttribute("defaultCustomerId", customerId);
        String mstCreationStatus = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        String mst_creation_inprogress = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        BranchOfficeConf branchOfficeConf = new BranchOfficeConf();
        branchOfficeConf.getAllBranches(request);
        if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured())
        {
            request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS","true");
            MessageProvider.getInstance().hideMessage("MAIL_SERVER_NOT_CONFIGURED");
        }
        else
        {
            request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS","false");
            MessageProvider.getInstance().unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
        }   
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("SOM_SETTINGS_MSG", null, customerId, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        DataObject retryAgentDO = null;

        AgentUtil agentUtil = new AgentUtil();
        retryAgentDO = agentUtil.getRetryAgentConfigDO();

        Row retryAgentRow = retryAgentDO.getRow("RetryAgentConfig");

        if (!retryAgentDO.isEmpty() && retryAgentRow != null) {
            request.setAttribute("RETRY_ENABLED", true);
            request.setAttribute("AGENT_EXPIRY_DAY", (Integer)retryAgentRow.get("DAYS_TO_EXPIRE_AGENT"));
            request.setAttribute("RETRY_INTERVAL", (Integer)retryAgentRow.get("INTERVAL_DELAY"));

        Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("Retry_Agent_Install_Schedule");
        // A null next execution time, or one already past, is not shown.
        if(nextExecTime != null && nextExecTime > System.currentTimeMillis()){
            request.setAttribute("NEXT_SCHEDULE", SyMUtil.getDate(nextExecTime));
        }
            request.setAttribute("EMAIL_ADDR", (String) retryAgentRow.get("ALERT_EMAIL_ID"));
        }
    
        return actionmapping.findForward("somSettings");
    }

    /**
     * Sets the selected tab and tree navigation attributes based on the user's roles.
     *
     */
    private void setSelectTabParam(HttpServletRequest request)
    {
        // Rules applied in order, later ones overriding earlier ones. SOM_Write without
        // Common_Write or CA_Write gets Home with tree navigation off; everyone else gets Admin.
        // PMP products then force Home with navigation on and tab computer. In RAP, Tools_Write or
        // Tool_RDS_Admin finally forces Admin with navigation on, so a RAP user holding SOM_Write
        // and Tools_Write ends on Admin.
        try
        {
            boolean isAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write"));
            boolean isSomWrite = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write"));
            boolean isCustomerAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write"));
            if (!isAdmin && !isCustomerAdmin && (isSomWrite))
            {
                request.setAttribute("selectedTab", "Home");
                request.setAttribute("disableTreeNavigation", true);
            } 
            else
            {
                request.setAttribute("selectedTab", "Admin");
            }  
            //For PMP   
            if(CustomerInfoUtil.getInstance().isPMPProduct()) {
                request.setAttribute("disableTreeNavigation" , false);
                request.setAttribute("tab" , "computer");
                request.setAttribute("selectedTab", "Home");
            }  
            //RAP module
            if(CustomerInfoUtil.getInstance().isRAP())
            {
                boolean isToolsWrite = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Tools_Write"));
                boolean isRdsAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Tool_RDS_Admin"));
                if (isToolsWrite || isRdsAdmin) {
                    request.setAttribute("selectedTab", "Admin");
                    request.setAttribute("disableTreeNavigation", false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Saves or removes the automatic retry of failed agent installs. enableRetry false unhides
     * RETRY_AGENT_NOT_CONFIGURED, deletes the retry task and every RetryAgentConfig row, logs an
     * event and returns without writing. Otherwise the retry schedule is created, a task is set
     * up, the configuration is stored and the JSON status is written.
     */
    public ActionForward retryAgentInstall(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Logger logger = Logger.getLogger("AgentInstallerLogger");
        AgentUtil agentUtil = new AgentUtil();
        Long taskIDTemp = new Long(-1);
        eventUtil = DCEventLogUtil.getInstance();
        Boolean isScheduleCreated =ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("Retry_Agent_Install_Schedule");

        boolean enableRetry = Boolean.parseBoolean(request.getParameter("enableRetry"));
        JSONObject responseJSON = new JSONObject();
        String userName = "";
        try {
            userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting the username",e);
        }
        if (!enableRetry) {

            try {
                MessageProvider.getInstance().unhideMessage("RETRY_AGENT_NOT_CONFIGURED");
                RetryAgentInstallTaskUtil.getInstance().deleteRetryAgentTask();
                DataAccess.delete("RetryAgentConfig", (Criteria) null);
                responseJSON.put("STATUS", "SUCCESS");
                eventUtil.addEvent(EventConstant.SOM_AGENT_RETRY_SAVE, userName, null, "dc.som.som.settings.disable.event", false, CustomerInfoUtil.getInstance().getCustomerId());
            } catch (Exception ex) {
                responseJSON.put("STATUS", "FAILED");
                logger.log(Level.SEVERE, "Exception in deleting the rows from schedule table.",ex);
            }

            return null;
        }

        // Both numbers are parsed outside any try, so a missing or non-numeric value escapes the
        // handler before anything is scheduled.
        Integer intervalDelay = Integer.parseInt(request.getParameter("intervalDelay"));
        int agentExpiryDays = Integer.parseInt(request.getParameter("agentExpiryDays"));
        String emailIds = request.getParameter("emailId");

        try {
            HashMap retryAgentInstallProps = RetryAgentInstallTaskUtil.getInstance().constructDefaultTaskProps();
            // The interval is passed to the scheduler as timePeriod in the default retry task
            // properties.
            retryAgentInstallProps.put("timePeriod" , intervalDelay+"");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(retryAgentInstallProps);
            agentUtil.populateAgentRetryExtn(1);

            MessageProvider.getInstance().hideMessage("RETRY_AGENT_NOT_CONFIGURED");

            // A task record and retry event are created only when no task of operation type 17
            // exists yet. Only that path sets STATUS to SUCCESS, so when such a task already
            // exists the written JSON has no STATUS.
            if (TaskUtil.getInstance().getTaskDetails(Integer.valueOf(17),null).intValue() == 0) {
                Properties props = new Properties();
                props.put("userName", "DC-SYSTEM-USER");
                props.put("operationType", 17);
                props.put("STATUS", "CREATION");
                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(props);
                if(!taskDetailsDO.isEmpty()) {
                    taskIDTemp = (Long) taskDetailsDO.getFirstValue("TaskDetails", "TASK_ID");
                }
                props.put("taskId", taskIDTemp);
                agentUtil.addRetryAgentEvent(props);

                responseJSON.put("STATUS", "SUCCESS");
            }
        }catch (DataAccessException ex) {
            responseJSON.put("STATUS", "FAILED");
            logger.log(Level.SEVERE, "Data access exception in scheduling the retry",ex);
        }catch (Exception ex) {
            responseJSON.put("STATUS", "FAILED");
            logger.log(Level.SEVERE, "Exception in scheduling the retry.",ex);
        }

        Properties retryAgentProps = new Properties();

        retryAgentProps.put("intervalDelay", intervalDelay);
        retryAgentProps.put("agentExpiryDays", agentExpiryDays);
        retryAgentProps.put("emailId", (emailIds==null?"":emailIds));

        // The configuration is saved whether or not scheduling succeeded, with an empty string for
        // a missing emailId.
        agentUtil.addOrUpdateRetryAgentConfigDO(retryAgentProps);

        response.setContentType("application/json");
        // The event arguments are the interval and expiry days joined by @@@, for example 30@@@7.
        String eventMsgArgs = intervalDelay.toString() + "@@@" + Integer.toString(agentExpiryDays);
        eventUtil.addEvent(EventConstant.SOM_AGENT_RETRY_SAVE,userName, null, "dc.som.som.settings.save.event", eventMsgArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
        response.getWriter().write(responseJSON.toString());
        return null;
    }
    
    /**
     * Filters resource ids by platform using the Computer table. listType "windows" keeps every
     * row whose OS_PLATFORM is not 3; any other value keeps rows with platform 2 or 3. Returns the
     * RESOURCE_ID values in row order.
     */
    public List getWindowsresourceList(List resourceList, String listType) throws DataAccessException, QueryConstructionException {
        List windowsResourceList = new ArrayList();
        Object[] resList = resourceList.toArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
        query.addSelectColumn(Column.getColumn(null, "*"));   
        Criteria criteria1 = null;
        Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resList, QueryConstants.IN);
        if(listType.equals("windows")) {
            criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(3), QueryConstants.NOT_EQUAL);
        }
        else {
            criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(2), QueryConstants.EQUAL);
            criteria1 = criteria1.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(3), QueryConstants.EQUAL));
        }
        criteria = criteria.and(criteria1);
        query.setCriteria(criteria);
        DataObject compDO = SyMUtil.getPersistence().get(query);
        for (Iterator it = compDO.getRows("Computer"); it.hasNext();) {
            Row compRow = (Row)it.next();
            windowsResourceList.add(compRow.get("RESOURCE_ID"));
        }
        return windowsResourceList;
    }
    
    /**
     * Assigns AD-discovered computers to a branch office. One query left-joins each selected
     * SomAdCompAdded row to its BranchSoMADCompRel row; existing links get the new
     * BRANCH_OFFICE_ID, missing ones are added, and a single update writes both. Answers
     * true:::message with the selected count, or false:::message on failure.
     */
    public ActionForward markAdSoMComputerToRemoteOffice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, Exception {
        String addComputer = request.getParameter("addComp");
        String targetRemoteOffId = request.getParameter("branchId");
        Long branchID = null;
        try {
            // A missing branchId leaves branchID null, and null is then written into the links.
            if (targetRemoteOffId != null) {
                branchID = Long.parseLong(targetRemoteOffId);
            }
            if (addComputer != null && !addComputer.equals("")) {
                String[] addComp = addComputer.split(",");
                int selectedCompCount = addComp.length;
                if (selectedCompCount > 0) {
                    SelectQuery somADCompQuery = new SelectQueryImpl(Table.getTable("SomAdCompAdded"));
                    somADCompQuery.addSelectColumn(new Column(null, "*"));
                    somADCompQuery.addJoin(new Join("SomAdCompAdded", "BranchSoMADCompRel", new String[]{"SOM_AD_COMP_ID"}, new String[]{"SOM_AD_COMP_ID"}, Join.LEFT_JOIN));
                    Criteria criteria = new Criteria(Column.getColumn("SomAdCompAdded", "SOM_AD_COMP_ID"), addComp, QueryConstants.IN);
                    somADCompQuery.setCriteria(criteria);
                    DataObject dataObject = SyMUtil.getPersistence().get(somADCompQuery);

                    for (Iterator it = dataObject.getRows("SomAdCompAdded"); it.hasNext();) {
                        Row somAdCompRow = (Row) it.next();
                        Row branchSoMAdRelRow = dataObject.getRow("BranchSoMADCompRel", somAdCompRow);
                        if (branchSoMAdRelRow == null) {
                            branchSoMAdRelRow = new Row("BranchSoMADCompRel");
                            branchSoMAdRelRow.set("BRANCH_OFFICE_ID", branchID);
                            branchSoMAdRelRow.set("SOM_AD_COMP_ID", somAdCompRow.get("SOM_AD_COMP_ID"));
                            dataObject.addRow(branchSoMAdRelRow);
                        } else {
                            branchSoMAdRelRow.set("BRANCH_OFFICE_ID", branchID);
                            dataObject.updateRow(branchSoMAdRelRow);
                        }
                    }
                    SyMUtil.getPersistence().update(dataObject);
                    // The count reported is the number of ids sent, not the number of rows found.
                    response.getWriter().write("true:::" + I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.comp_status", new Object[]{selectedCompCount}));
                }
            }
        } catch (Exception ex) {
            somLogger.log(Level.INFO, "Exception in marking ad som computer to remote office " + targetRemoteOffId, ex);
            response.getWriter().write("false:::" + I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.all_failed_status", new Object[0]));
        }
        return null;
    }
	
	/**
	 * Answers isManagedDomain JSON: false when the domain has no managed-domain info or
	 * HAS_CREDENTIALS is false, and true otherwise, including when domainName is missing.
	 */
	public ActionForward validateManagedDomain(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        final Object domainName = request.getParameter("domainName");
        boolean isManagedDomain = Boolean.TRUE;
        try {
            if (domainName != null) {
                final Properties prop = SoMADUtil.getInstance()
                        .getManagedDomainInfo((String) domainName);
                if (prop == null || !(Boolean) prop.get("HAS_CREDENTIALS")) {
                    isManagedDomain = Boolean.FALSE;
                }
            }
            final JSONObject outputJSON = new JSONObject();
            outputJSON.put("isManagedDomain", isManagedDomain);
            response.getWriter().print(outputJSON);
        } catch (Exception ex) {
            somLogger.log(Level.INFO,
                    "Exception in validating managed domain of domain name "
                            + domainName, ex);
        }
        return null;
    }

    /**
     * Marks the selected SomAdCompAdded ids as excluded in one bulk update and answers
     * true:::message with the selected count. A failure answers false:::message, using the move
     * failure text.
     */
    public ActionForward excludeSoMADComputers(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, Exception {
        final String addComputer = request.getParameter("addComp");
        try {
            if (addComputer != null && !addComputer.equals("")) {
                final String[] addComp = addComputer.split(",");
                final int selectedCompCount = addComp.length;
                if (selectedCompCount > 0) {
                    final UpdateQuery somADCompQuery = new UpdateQueryImpl(
                            "SomAdCompAdded");
                    somADCompQuery.setUpdateColumn("IS_EXCLUDED", Boolean.TRUE);
                    final Criteria criteria = new Criteria(Column.getColumn(
                            "SomAdCompAdded", "SOM_AD_COMP_ID"), addComp,
                            QueryConstants.IN);
                    somADCompQuery.setCriteria(criteria);
                    SyMUtil.getPersistence().update(somADCompQuery);
                    response.getWriter().write(
                            "true:::"
                                    + I18N
                                            .getMsg("desktopcentral.admin.som.exclude_computer_success",
                                                    new Object[]{Integer.valueOf(selectedCompCount)}));
                }
            }
        } catch (Exception ex) {
            somLogger
                    .log(Level.INFO,
                            "Exception in excludeSoMADComputers for som ad comp ids "
                                    + addComputer, ex);
            response.getWriter().write(
                    "false:::"
                            + I18N.getMsg(
                                    "desktopcentral.admin.som.move_to.remote_office.all_failed_status",
                                    new Object[0]));
        }
        return null;
    }

    /**
     * Renders the scope dashboard: navigation attributes, the add-computer hint when nothing is
     * managed, and summary-page mode when all customers are selected. Also adds the widgets from
     * getSoMGraphDetails, the chart theme, the troubleshooting banners, and the intro and
     * getting-started step flags.
     */
    public ActionForward showSoMDashBoard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException,DataAccessException,QueryConstructionException,Exception{

                request.setAttribute("selectedTreeElem", "SOM");
                setSelectTabParam(request);
                request.setAttribute("setInnerTab", "somDashBoard");
                request.setAttribute("SHOW_TREE_NAVIGATION", "false");
                
                if (SoMUtil.getInstance().getManagedComputersCount((String)null) == 0)
                {
                		// show a message to add a computer
                		request.setAttribute("managedComputerCount", "true");
                }
                
                // CustomerInfoThreadLocal holds "All" when every customer is selected; case is
                // ignored.
                if ("All".equalsIgnoreCase(CustomerInfoThreadLocal.getCustomerId())) {
                	CustomerInfoThreadLocal.setSummaryPage("true");
                }
                else {
                	CustomerInfoThreadLocal.setSummaryPage("false");
                }
                request.setAttribute("summarypage", "true");

                LinkedHashMap lkHashMap = getSoMGraphDetails(request);           

                request.setAttribute("showDragIcon", "true");
                request.setAttribute("sourceScope", "SoM");
                request.setAttribute("isSoMDashboard","true");
                request.setAttribute("homepageComponent", lkHashMap);
                DefaultChartThemeGenerator defaultChartTheme = new DefaultChartThemeGenerator();
                JSONObject userTheme = defaultChartTheme.constructChartData();
                // The chart theme JSON is encoded with Encoder.convertToNewBase before it goes
                // into the request.
                request.setAttribute("userChartTheme",Encoder.convertToNewBase(userTheme.toString()));
                
                //To show msgs regarding SoM Agent install and Upgration
                checkAndSetTroubleshootReqVariables(request);
 
                //To show SoM Intro Message of not added any agents or remote offices
                int totalSoMCount = SoMUtil.getInstance().getSOMTargetStatusCount(null, new Integer(61), null, null, null, null, null, null) ;
                // The intro shows only when the user has not closed SOM_INTRO_CLOSE and the count
                // for managed status 61 is below 1.
                boolean somIntroClosed = GettingStartedUtil.isGettingStartedClosed(request, "SOM_INTRO_CLOSE"); 
                if (!somIntroClosed && totalSoMCount < 1) {
                   request.setAttribute("showSomIntro" , Boolean.TRUE);
                }
                else {
                   request.setAttribute("showSomIntro" , Boolean.FALSE); 
                }
                
                //To set Step 1 check attribute
                DataObject branchDO = WANHandler.getInstance().getBranchDataObject(null);
                // Any DisServerDetails row in the branch data counts as a remote office having
                // been added.
                if(branchDO.size("DisServerDetails") > 0){
                    request.setAttribute("isROAdded" , Boolean.TRUE);
                }
                else{
                    request.setAttribute("isROAdded" , Boolean.FALSE);
                }
                
                //To get R.O installation status
                request.setAttribute("isROInstalled", new BranchOfficeConf().isManagedRomoteOffices());

                // Any target counted with no filters marks the agent step as done.
                int managedComputersCount = SoMUtil.getInstance().getSOMTargetStatusCount(null,null,null) ;
                if( managedComputersCount > 0 ){
                    request.setAttribute("isAgentAdded" , Boolean.TRUE);
                }
                else{
                    request.setAttribute("isAgentAdded" , Boolean.FALSE);
                }
                
                if(CustomerInfoUtil.isPMPProduct()){
                    CustomerInfoUtil.getInstance();
                    // isSAS is a static field. On SAS within a PMP product, the OS platform
                    // summary widget is dropped from the map.
                    if(CustomerInfoUtil.isSAS){
                        lkHashMap.remove("SoM OSPlatform Summary");
                    }
                    request.setAttribute("SHOW_TREE_NAVIGATION", "true");
                }
                
		return mapping.findForward("somDashBoardPage");    	    	
    }
    
    /**
     * Sets the troubleshooting banners. The install-failure banner needs All_Managed_Computer and
     * a status-29 count above 0. The other two are checked only outside MSP and only when
     * DCServerBuildHistory has more than one build. The upgrade-failure banner shows two or more
     * days after the current build was detected, for SOM_Write users, when isAllAgentsUpgraded is
     * false. Outside SAS, the auto-upgrade banner is checked as well.
     */
    public void checkAndSetTroubleshootReqVariables(HttpServletRequest request)
    {
        try{
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        
        if((SYMClientUtil.isUserInRole(request, "All_Managed_Computer"))){
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            int installFailCount = SoMUtil.getInstance().getSOMTargetStatusCount(Integer.valueOf(29),null, null, null, customerID, null, loginID, null);
            if (installFailCount > 0){
                request.setAttribute("showSoMInstallFailMsg", "true");
            }
        }
            // SoM Upgrade Failure count and Auto Upgrade failure count is not shown for MSP admin
            Long buildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
            int numberOfBuilds = DBUtil.getRecordCount("DCServerBuildHistory", "BUILD_NUMBER", null);
            if(!CustomerInfoUtil.getInstance().isMSP() && numberOfBuilds > 1) {
            Long buildDetectedAt = (Long) DBUtil.getValueFromDB("DCServerBuildHistory", "BUILD_NUMBER", buildNo, "BUILD_DETECTED_AT");
            Long currentTime = System.currentTimeMillis();
            Date buildDate = new Date();
            buildDate.setTime(buildDetectedAt);
            
            Date currentDate = new Date();
            currentDate.setTime(currentTime);
            
            // Whole days by integer division. Example: 47 hours since detection gives 1 and no
            // banner, while 49 hours gives 2.
            int diffInDays = (int) ((currentDate.getTime() - buildDate.getTime())
                          / (1000 * 60 * 60 * 24));
       
            if(diffInDays >= 2 && SYMClientUtil.isUserInRole(request, "SOM_Write")){
                if(!isAllAgentsUpgraded()){
                    request.setAttribute("showSoMUpgradeFailMsg", "true");
                }
             }
             CustomerInfoUtil.getInstance();
             if (CustomerInfoUtil.isSAS)
             {
               request.setAttribute("showAutoUpgradeFailMsg", "false");
             } else {
               try
               {
                 int nonUpgradedAgentsCount = DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedAgentsCount();
                 String isAgentBlockMessageTaskExecuted = SyMUtil.getServerParameter("agent_comm_access_block");
                 
                 // The auto-upgrade banner needs non-upgraded agents and agent_comm_access_block
                 // set to true, case ignored. The {0} and {1} placeholders are filled by plain
                 // string replace with the count and the version list, and a count of 1 uses the
                 // singular message.
                 if ((nonUpgradedAgentsCount > 0) && (isAgentBlockMessageTaskExecuted != null) && (isAgentBlockMessageTaskExecuted.equalsIgnoreCase("true")))
                 {
                   request.setAttribute("showAutoUpgradeFailMsg", "true");
                   String msgContent = I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT", new Object[0]);
                   if (nonUpgradedAgentsCount == 1) {
                     msgContent = I18N.getMsg("dc.common.AGENT_UPGRADE_BELOW_VERSION_CONTENT_1", new Object[0]);
                   }
                   msgContent = msgContent.replace("{0}", Integer.toString(nonUpgradedAgentsCount));
                   msgContent = msgContent.replace("{1}", DCApiFactoryProvider.getDCUtilAccessAPI().getAgentVersionsToDisplay());
                   request.setAttribute("autoUpgradeFailMsg", msgContent);
                 }
                 else {
                   request.setAttribute("showAutoUpgradeFailMsg", "false");
                 }
               } catch (Exception e) {
                 this.somLogger.log(Level.INFO, "Exception in Auto upgrade failure count", e);
               }
             }
        }
        }
        catch(Exception e){
            somLogger.log(Level.INFO,"Exception in checkAndSetTroubleshootReqVariables",e);
        }
    }
    
    /**
     * Read-only dashboard with the same widgets and troubleshooting banners as showSoMDashBoard,
     * but without the add-computer hint, the intro and the step flags.
     */
    public ActionForward showSoMDashBoardRead(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException,DataAccessException,QueryConstructionException,Exception
    {

        request.setAttribute("selectedTreeElem", "SOM");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "somDashBoard");
        request.setAttribute("SHOW_TREE_NAVIGATION", "false");
        LinkedHashMap lkHashMap = getSoMGraphDetails(request);
        request.setAttribute("showDragIcon", "true");
        request.setAttribute("sourceScope", "SoM");
        request.setAttribute("isSoMDashboard","true");
        request.setAttribute("homepageComponent", lkHashMap);
        
         //To show msgs regarding SoM Agent install and Upgration
        checkAndSetTroubleshootReqVariables(request);
        
        if(CustomerInfoUtil.isPMPProduct()){
            CustomerInfoUtil.getInstance();
            if(CustomerInfoUtil.isSAS){
                lkHashMap.remove("SoM OSPlatform Summary");
            }
            request.setAttribute("SHOW_TREE_NAVIGATION", "true");
        }
        
        return mapping.findForward("somDashBoardPageRead");
    }

    /**
     * Builds the ordered dashboard widgets. A user with rows in UserSoMSummaryMapping sees those
     * summaries in their own DISPLAY_ORDER. Otherwise the defaults for the user's scope are used,
     * limited to the SOM_Read role's rows when the user lacks SOM_Write. Each kept row becomes a
     * map of Type, data, display_key and Id, keyed by SUMMARY_NAME.
     */
    private LinkedHashMap getSoMGraphDetails(HttpServletRequest request)throws SyMException,DataAccessException,QueryConstructionException,Exception{

         LinkedHashMap lkHashMap = new LinkedHashMap();

         String productType = DCLicenseHandler.getInstance().getProductType();
         String licenseType = DCLicenseHandler.getInstance().getLicenseType();

         Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
         Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
         Criteria loginCriteria = new Criteria(Column.getColumn("UserSoMSummaryMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
         DataObject userMappingDO = SyMUtil.getPersistence().get("UserSoMSummaryMapping", loginCriteria);
         SelectQuery query = new SelectQueryImpl(Table.getTable("SoMPageSummary"));
         query.addSelectColumn(new Column("SoMPageSummary", "*"));
         if (!userMappingDO.isEmpty())
         {
             query.addJoin(new Join("SoMPageSummary", "UserSoMSummaryMapping",new String[] { "SUMMARY_ID" }, new String[] { "SUMMARY_ID" },Join.INNER_JOIN));

             SortColumn sortColumn = new SortColumn(new Column("UserSoMSummaryMapping", "DISPLAY_ORDER"), true);
             query.addSortColumn(sortColumn);
             query.setCriteria(loginCriteria);
         }
         else
         {
             Criteria critToApply = null;
             if (!request.isUserInRole("SOM_Write")) {
                 RoleHandler roleHandler = new RoleHandler();
                 Long somReadRoleId = roleHandler.getRoleID("SOM_Read");
                 critToApply = new Criteria(new Column("SoMPageSummary", "ROLE_ID"), somReadRoleId, QueryConstants.EQUAL);
             }
             
             Row scopeRow = null;
             try{
             scopeRow = DBUtil.getRowFromDB("DCLoginExtn", "LOGIN_ID", loginID);
             }
             catch(Exception ex){
                 somLogger.severe("Exception in getting scope.." +ex);
             }
             // A login with no DCLoginExtn row, or whose lookup failed, uses scope 0.
             Long scopeID = scopeRow == null ? new Long(0) : (Long) scopeRow.get("SCOPE");
             query.addJoin(new Join("SoMPageSummary", "SoMSummaryScopeMapping", new String[] { "SUMMARY_ID" }, new String[] { "SUMMARY_ID" },Join.INNER_JOIN));
             Criteria scopeCriteria = new Criteria(Column.getColumn("SoMSummaryScopeMapping", "SCOPE"), scopeID, QueryConstants.EQUAL);

             SortColumn sortColumn1 = new SortColumn(new Column("SoMPageSummary", "DISPLAY_ORDER"), true);
             critToApply = (critToApply == null) ? scopeCriteria : critToApply.and(scopeCriteria);
             query.setCriteria(critToApply);
             query.addSortColumn(sortColumn1);
         }
         
         out.log(Level.INFO, "SoM Home Page Query -> " + RelationalAPI.getInstance().getSelectSQL(query));
         DataObject dObj = SyMUtil.getPersistence().get(query);
         if ( dObj != null)
         {
             // The LinkedHashMap keeps the query order; a repeated SUMMARY_NAME replaces the
             // earlier value but keeps its position.
             Iterator summaryItr = dObj.getRows("SoMPageSummary");
             while (summaryItr.hasNext())
             {
                 LinkedHashMap moduleDataMap = new LinkedHashMap();
                 Row summaryROW = (Row) summaryItr.next();
                 String summaryType = summaryROW.get("SUMMARY_TYPE") + "";
                 Object data = null;
                 // GRAPH rows get graph settings, CC rows the view name with .cc appended, and
                 // HTML rows the install summary counts. Any other type, or a graph filtered out,
                 // yields null data and is skipped.
                 if (summaryType.equalsIgnoreCase("GRAPH")){
                     String graphName = (String) summaryROW.get("VIEW_NAME");
                     if(CustomerInfoUtil.getInstance().isMSP() && graphName.equalsIgnoreCase("somadstatus_summary")){
                         continue;
                     }
                     // dsupgradation_summary is kept only on SAS, on trial license T, or when the
                     // product is neither professional nor Tools_Standard. MSP also drops
                     // somadstatus_summary above.
                     if(!graphName.equalsIgnoreCase("dsupgradation_summary")){
                             data = getSoMModuleGraphData(graphName);
                     }
                     else if(CustomerInfoUtil.getInstance().isSAS() || licenseType.equalsIgnoreCase("T") || !("professional".equalsIgnoreCase(productType) || "Tools_Standard".equalsIgnoreCase(productType))){
                         data = getSoMModuleGraphData(graphName);
                     }
                 }
                 else if(summaryType.equalsIgnoreCase("CC")){
                     data = summaryROW.get("VIEW_NAME") + ".cc";
                 }
                 else if (summaryType.equalsIgnoreCase("HTML")){
                     data = SoMUtil.getInstance().getSoMpageInstallSummaryCount(loginID, customerID);
                 }
                 if (data == null) {
                     continue;
                 }
                 moduleDataMap.put("Type", summaryType);
                 moduleDataMap.put("data", data);
                 moduleDataMap.put("display_key", summaryROW.get("DISPLAY_KEY"));
                 moduleDataMap.put("Id", summaryROW.get("SUMMARY_ID")); 
                 lkHashMap.put(summaryROW.get("SUMMARY_NAME"),moduleDataMap);
             }
         }
        return lkHashMap;

    }

    /**
     * Describes one dashboard graph for the chart renderer: its name, data producer class, XML
     * definition path and chart class. Names are matched case-insensitively, and an unknown name
     * gets a null XML_FILE.
     */
    private HashMap getSoMModuleGraphData(String graphName){

        HashMap graphData = new HashMap();
        String generatorClass = null;
        // Class name for implementing chart config
        String chartIMPLClass = "com.adventnet.sym.webclient.admin.som.SoMChartGenerator";
        String xmlLocation = null;

        String xmlBaseLocation = "conf" + File.separator + "DesktopCentral"
            + File.separator + "graphs" + File.separator + "som" + File.separator;
        
        generatorClass = "com.adventnet.sym.webclient.graphs.data.SoMGraphDataProducerImpl";

        if(graphName.equalsIgnoreCase("lastcontact_agent_summary")){
            xmlLocation = xmlBaseLocation +"lastcontact_agent_summary.xml";
        }else if(graphName.equalsIgnoreCase("liveagent_summary")){
            xmlLocation = xmlBaseLocation + "liveagent_summary.xml";
        }else if(graphName.equalsIgnoreCase("somadstatus_summary")){
            xmlLocation = xmlBaseLocation + "somadstatus_summary.xml";
        }else if(graphName.equalsIgnoreCase("osplatform_summary")){
            xmlLocation = xmlBaseLocation + "osplatform_summary.xml";
        }else if(graphName.equalsIgnoreCase("dsupgradation_summary")){
            xmlLocation = xmlBaseLocation + "dsupgradation_summary.xml";
        }
        graphData.put("GRAPH_NAME", graphName);
        graphData.put("GEN_CLASS",generatorClass);
        graphData.put("XML_FILE",xmlLocation);
        graphData.put("CHART_IMPL", chartIMPLClass);

        return graphData;
    }
    
     /**
      * Swaps the display order of two dashboard widgets for the login. dragDiv and dropDiv carry
      * the summary id after a colon, such as widget:4. A login with no saved order is first seeded
      * from summaryList, skipping its first element, so "x,3,5,7" gives ids 3, 5 and 7 the orders
      * 1, 2 and 3.
      */
     public ActionForward changeDisplayOrder(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            Long loginId                    = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String dragDivision             = request.getParameter("dragDiv");
            String dropDivision             = request.getParameter("dropDiv");
            
            if(loginId == null || dragDivision == null || dropDivision == null) {
                throw new SyMException(1002,"Any of given input is null", null);
            }
            
            String[] dragDiv = dragDivision.split(":");
            Long dragID = Long.parseLong(dragDiv[1]);

            String[] dropDiv  = dropDivision.split(":");
            Long dropID = Long.parseLong(dropDiv[1]);
            
            Criteria loginIDCri=new Criteria(new Column("UserSoMSummaryMapping", "LOGIN_ID"),loginId,QueryConstants.EQUAL);
            DataObject userSoMMappingDO = SyMUtil.getPersistence().get("UserSoMSummaryMapping",loginIDCri);

            if(userSoMMappingDO.isEmpty()) {
                String summaryList = request.getParameter("summaryList");
                String[] order = summaryList.split(",");
                for(int orderValue = 1; orderValue < order.length; orderValue++) {
                    Row summaryDisplayOrderRow = new Row("UserSoMSummaryMapping");
                    summaryDisplayOrderRow.set("LOGIN_ID", loginId);
                    summaryDisplayOrderRow.set("SUMMARY_ID", Long.valueOf(Long.parseLong(order[orderValue])));
                    summaryDisplayOrderRow.set("DISPLAY_ORDER", Long.valueOf(orderValue));
                    userSoMMappingDO.addRow(summaryDisplayOrderRow);
                }
            }
            // An id with no mapping row leaves a null row; the resulting exception is caught and
            // alertMessage is set.
            Criteria dragCri=new Criteria(new Column("UserSoMSummaryMapping", "SUMMARY_ID"),dragID,QueryConstants.EQUAL);
            Row dragRow=userSoMMappingDO.getRow("UserSoMSummaryMapping",dragCri);
            Long dragOrder=(Long)dragRow.get("DISPLAY_ORDER");

            Criteria dropCri=new Criteria(new Column("UserSoMSummaryMapping", "SUMMARY_ID"),dropID,QueryConstants.EQUAL);
            Row dropRow=userSoMMappingDO.getRow("UserSoMSummaryMapping",dropCri);
            Long dropOrder = (Long)dropRow.get("DISPLAY_ORDER");

            // The two rows exchange orders, and one update persists any seeded rows together with
            // both changes.
            dragRow.set("DISPLAY_ORDER",dropOrder);
            dropRow.set("DISPLAY_ORDER",dragOrder);
            userSoMMappingDO.updateRow(dragRow);
            userSoMMappingDO.updateRow(dropRow);

            SyMUtil.getPersistence().update(userSoMMappingDO);
        } catch(Exception exp) {
            out.log(Level.WARNING, "Exception while updating order.......",exp);
            request.setAttribute("alertMessage", "Exception while updating order");
        }
        return null;
    }

    /**
     * Routes to the dashboard when at least one computer is managed or on SAS, and to the computer
     * list otherwise, choosing the read-only variants for users without SOM_Write.
     */
    public ActionForward checkAndShowSoMSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try{
            
            boolean showDashboard = false;
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String)null);
            if(managedCompCount>0 || CustomerInfoUtil.getInstance().isSAS()){
                showDashboard = true;
            }
            if(!request.isUserInRole("SOM_Write")){
                if(showDashboard){
                    return showSoMDashBoardRead(mapping, form, request, response);
                }
                return showManagedComputersRead(mapping, form, request, response);
            }else{
                if(showDashboard){
                    return showSoMDashBoard(mapping,form,request,response);
                }
                return showManagedComputers(mapping,form,request,response);
            }
            
        }catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception in showManagedCompOrSummary...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping, "configFailure");
        }
    }
    
    public ActionForward setCustomerFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String sourceMethod = "ScopeOfMgmtAction::setCustomerFilter";
        try {
            String customerId = request.getParameter("customerId");
            // Stores the requested customer id in the 901_customerid cookie; a missing parameter
            // stores the text null.
            Cookie custCookie = new Cookie("901_customerid",""+customerId);
            response.addCookie(custCookie);
        } catch (Exception ex) {
            somLogger.log(Level.WARNING,sourceMethod+"--> Exception while setting customer id in cookie",ex);
        }
        return null;
    }
    
    
    /**
     * Waits for an upgraded agent to come back live. It asks the notification service up to 60
     * times, sleeping 10 seconds after each negative answer, so one request can block for about
     * ten minutes. Answers resourceLive JSON.
     */
    public ActionForward getPostUpgradeStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        somLogger.log(Level.FINE," Inside getPostUpgradeStatus Call ");
        JSONObject jsonObj  = new JSONObject();
        Object resourceId = request.getParameter("agentProps");
        boolean isResourceLive = false;
        if(resourceId!=null){
            somLogger.log(Level.FINE," Resource id obtained for agent progress info props is "+resourceId);
            // agentProps is parsed outside the loop's try, so a non-numeric value escapes the
            // handler.
            resourceId = Long.parseLong(String.valueOf(resourceId));
            int waitTime = 60;
            for(int i=0;i<waitTime;i++){
                try {
                    isResourceLive = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS((Long)resourceId);
                    somLogger.log(Level.INFO,"Machine Resource ID "+resourceId+" Live Status "+isResourceLive+" Itr "+i);
                    if(isResourceLive) {
                        break;
                    }
                    Thread.sleep(10000);
                } catch (IOException e) {
                    somLogger.log(Level.SEVERE,"IO Exception in getting live status from NS "+resourceId,e);
                } catch (InterruptedException e) {
                    somLogger.log(Level.SEVERE,"InterruptedException Exception in getting getPostUpgradeStatus "+resourceId,e);
                }
            }
        }
        jsonObj.put("resourceLive",isResourceLive);
        response.addHeader("Content-Type","application/json");
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    public ActionForward synchronizeDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Both handlers delegate to a new SoMAddComputersAction created for each call.
        return new SoMAddComputersAction().synchronizeDomain(mapping, form, request, response);
    }
    public ActionForward trackDomainSynchProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new SoMAddComputersAction().trackDomainSynchProgress(mapping, form, request, response);
    }

    /**
     * Returns true when no in-scope ManagedComputer row with status installed, or uninstall
     * failed, has an AGENT_VERSION outside the exclude list; one such row gives false. A query
     * failure also returns true, which keeps the upgrade banner hidden.
     */
    private boolean isAllAgentsUpgraded() {
        String baseTblName = "ManagedComputer" ;
        Table baseTable = Table.getTable(baseTblName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        Column statusCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
        Criteria criteria = new Criteria(statusCol,new Integer(StatusConstants.AGENT_INSTALLED),QueryConstants.EQUAL);
        criteria = criteria.or(new Criteria(statusCol,new Integer(StatusConstants.AGENT_UNINSTALLATION_FAILURE),QueryConstants.EQUAL));
        criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
        List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
        String[] excludeVersionString = new String[excludeVersionList.size()];
        excludeVersionString = excludeVersionList.toArray(excludeVersionString);
        // Rows whose version is in the exclude list do not count.
        Criteria agentNotUpgradedCri = new Criteria(new Column("ManagedComputer","AGENT_VERSION"),excludeVersionString,QueryConstants.NOT_IN);
        criteria = criteria.and(agentNotUpgradedCri);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("ManagedComputer","RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedComputer","AGENT_VERSION"));
        try{
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if(dataObject==null || dataObject.isEmpty()){
               return true;
            }
            return false;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE,"Exception while checking upgrade status of agents",ex);
            return true;
        }
    }

    /**
     * Opens the domain page after the same role check as addComputers. With at least one customer,
     * it checks the license and post-install settings. When no resource of type 5 exists, it
     * unhides USER_CREDENTIAL_NOT_SPECIFIED and starts a discovery run if none is in progress.
     */
    public ActionForward showDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {   
            boolean isAuthorised = Boolean.FALSE; 
            
            if(CustomerInfoUtil.getInstance().isMSP() ||CustomerInfoUtil.getInstance().isSAS() ){
                isAuthorised = request.isUserInRole("CA_Write");                
            }else{
                isAuthorised = request.isUserInRole("SOM_Admin") && request.isUserInRole("All_Managed_Computer");                
            }
            
            if(!isAuthorised){
                request.setAttribute("setFooter", Boolean.FALSE);
                return mapping.findForward("notAuthorized");
            }    
            
            somLogger.log(Level.INFO,"Entered in show domains ...");                        
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);            
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            setSelectTabParam(request);
            
            if(CustomerInfoUtil.getInstance().isPMPProduct()){
                request.setAttribute("tab","");
            }            
            request.setAttribute("selectedTreeElem","Domain");
            SYMClientUtil.getFirewallAndDCOMStatus(request);
            String serverIP = RemoteResourceUtil.getInstance().getServerIP();
            request.setAttribute("SERVER_IP_ADDRESS", serverIP);
            
            request.setAttribute("customerAttributes", CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID));
            request.setAttribute("disablecustomerfilter",true);
            request.setAttribute("selectCustomerID",customerID);
            
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();            

            if(customerIds.length==0)
            {
                request.setAttribute("noCustomerAdded",Boolean.TRUE);
            }else{
                DCLicenseHandler.getInstance().checkLicense(request);
                SettingsUtil.getAgentPostInstallSettings(request);  
                Integer resourceType = new Integer(5);
                Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL);       
                int allDomainsCount = DBUtil.getRecordCount("Resource", "RESOURCE_ID",criteria);
                if(allDomainsCount == 0)
                {
                    MessageProvider.getInstance().unhideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
                    Hashtable attributes = new Hashtable();
                    attributes.put("RESOURCE_TYPE",resourceType);
                    attributes.put("CUSTOMER_ID",customerID);
                    boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);                
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :"+isUpdateInProgress);
                    if (!isUpdateInProgress)
                    {
                        somLogger.log(Level.FINEST,"executeTaskNow called with attributes :"+attributes);
                        try
                        {
                            NWDiscoveryTaskExecutor.executeTaskNow(attributes);
                        }
                        catch (Exception ex)
                        {
                            somLogger.log(Level.WARNING, "Exception while calling executeTaskNow method of NWDiscoveryTaskExecutor :",ex);
                        }
                    }
                    // Progress is checked again after the start attempt, and the result goes both
                    // to the request and to writeSoMPropsInFile.
                    isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);                
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :"+isUpdateInProgress);
                    request.setAttribute("DOMAIN_REFRESH_IN_PROGRESS",String.valueOf(isUpdateInProgress));
                    new SoMAddComputersAction().writeSoMPropsInFile(isUpdateInProgress);
                }
                else
                {
                    MessageProvider.getInstance().hideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
                }        
                MessageProvider msgPro = MessageProvider.getInstance();                
                msgPro.isAutoCloseCountFromBackEnd=false;                
                Properties msgProperty = msgPro.getPropertiesList("SOM_ADD_COMP_MSG",null,customerID, request);
                msgPro.isAutoCloseCountFromBackEnd=true;
                request.setAttribute("messageProperties",msgProperty);
            }        
            return mapping.findForward("showDomainPage");
        }
        catch(Exception exp){
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping, "configFailure");
        }
    }
    
        
    /**
     * Shows one domain's details. resource_id must be numeric, or the catch answers null; missing
     * domain properties also answer null. The page gets AD facts, the managed count, sync details
     * when an OU of this domain is selected, and AD object counts for AD domains.
     */
    public ActionForward viewDomainDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        Boolean isSomPolicyConfigured = false;
        try
        {
            somLogger.log(Level.INFO,"Entered in view domain details ...");            
            Long resourceID = Long.valueOf(request.getParameter("resource_id"));
            String domainName = request.getParameter("domainName");
            request.setAttribute("domainName", domainName);
            if (resourceID   == null)  
            {
                return null;
            }
            
            Properties props =new SoMAddComputersAction().constructDomainProps(resourceID);
            if (props == null)
            {
                return null;
            }
            Boolean isADDomain = Boolean.parseBoolean(props.getProperty("IS_AD_DOMAIN"));
            request.setAttribute("isADDomain", isADDomain);
            request.setAttribute("adDomainName", props.getProperty("AD_DOMAIN_NAME"));
            request.setAttribute("dcName", props.getProperty("DC_NAME"));            
            request.setAttribute("managedComputerCount", SoMUtil.getInstance().getManagedComputersCount(props.getProperty("NAME")));
            
            Criteria domainCriteria = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"),domainName,QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SoMADSelectedOu", domainCriteria);
            if(dataObject!=null && !dataObject.isEmpty()){
                isSomPolicyConfigured = true;                
                // Reads the first SoMAdSyncDetails row, with no customer filter, for the last sync
                // time and the add flag.
                dataObject = SyMUtil.getPersistence().get("SoMAdSyncDetails", (Criteria) null);
                if(dataObject!=null && !dataObject.isEmpty()){
                    Row row = dataObject.getFirstRow("SoMAdSyncDetails");
                    String formattedDate = Utils.getTime(Long.valueOf(Long.parseLong(row.get("LAST_SYNC_TIME").toString())));
                    request.setAttribute("lastSyncTime", formattedDate);                    
                    Boolean isAddEnabled = Boolean.parseBoolean(row.get("ADD_ENABLED").toString());
                    // With adding enabled, the number of SomAdCompAdded rows for the domain
                    // becomes discoveredComputerCount, which is 0 when there are none.
                    if(isAddEnabled){
                        domainCriteria = new Criteria(new Column("SomAdCompAdded", "DOMAIN_NAME"),domainName,QueryConstants.EQUAL);
                        dataObject = SyMUtil.getPersistence().get("SomAdCompAdded", domainCriteria);
                        int discoveredComputerCount = 0;
                        if(dataObject!=null && !dataObject.isEmpty()){
                            discoveredComputerCount = dataObject.size("SomAdCompAdded");
                        }
                        request.setAttribute("discoveredComputerCount", discoveredComputerCount);
                    }
                }
            }
            if (isADDomain)
            {
                //computer count                
                int computerCount =ADAccessProvider.getInstance().getADObjectCount(domainName ,1,null);
                out.log(Level.FINEST, "computerCount of ou :" + domainName  + " :is : " +computerCount);                     
                request.setAttribute("computerCount", String.valueOf(computerCount));
                
                //user count
                int userCount =ADAccessProvider.getInstance().getADObjectCount(domainName ,2,null);
                out.log(Level.FINEST, "userCount of ou :" + domainName  + " :is : " +userCount);              
                request.setAttribute("userCount", String.valueOf(userCount));
            }
            request.setAttribute("isSomPolicyConfigured", isSomPolicyConfigured);
            return mapping.findForward("showDomainDetailsPage");
        }
        catch(Exception e)
        {
            somLogger.log(Level.WARNING, "Exception while getting domain details : " ,e);
            return null;
        }
    }


    /**
     * Writes the user's selected computers as JSON grouped by CONTAINER_NAME, each group an array
     * of objects with NAME, ID and PARENT_NAME. Example: two rows in container A give
     * {"A":[{...},{...}]}. PARENT_NAME falls back to the container when null.
     */
    public ActionForward getSelectedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response){
                
        JSONObject selectedComputers = new JSONObject();
        String distName = null;
        try
        {
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            DataObject dataObject = SoMUtil.getInstance().getSelectedComputer(userID, customerID);
            if(dataObject!=null && !dataObject.isEmpty()){
                Iterator iterator = dataObject.getRows("DCSelectedComputer");
                while(iterator.hasNext()){
                    Row row = (Row) iterator.next();
                    distName = row.get("CONTAINER_NAME").toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("NAME", (String) row.get("COMPUTER_NAME"));
                    jsonObject.put("ID", row.get("SELECTED_COMPUTER_ID"));
                    String parentName  = row.get("PARENT_NAME")!=null ? (String) row.get("PARENT_NAME") : (String) row.get("CONTAINER_NAME");
                    jsonObject.put("PARENT_NAME", parentName);

                    JSONArray jsonArray = new JSONArray();
                    // The group array is fetched when the key already exists and put back after
                    // the add.
                    if(selectedComputers.size()>0 && selectedComputers.containsKey(distName)){
                        jsonArray = (JSONArray) selectedComputers.get(distName);
                    }
                    jsonArray.add(jsonObject);
                    selectedComputers.put(distName,jsonArray);
                }
            }
            PrintWriter output = response.getWriter();
            output.println(selectedComputers);
        }
        catch(Exception e)
        {
            somLogger.log(Level.WARNING, "Exception while getting selected computers : " ,e);
        }
        return null;
    }

    /**
     * Tells the client which add-computers page to open: addComputers by default, addDomain when
     * setup is missing, or editDomain when the chosen domain lacks credentials.
     */
    public ActionForward checkAndReturnAddComputersUrl(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request,HttpServletResponse response){
        try {
            String returnURL = "addComputers";

            Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria domainCriteria = criteria.and(new Criteria(Column.getColumn("ManagedDomain", "HAS_CREDENTIALS"), true, QueryConstants.EQUAL));
            List domainPropList = SoMHandler.getInstance().getManagedDomains(domainCriteria);
            // MSP and SAS need customers and configurable AD connectors. Other modes that have
            // customers need at least one credentialed managed domain for this customer. Failing
            // either gives addDomain.
            if ((CustomerInfoUtil.getInstance().isMSP() ||CustomerInfoUtil.getInstance().isSAS())
                && (customerIds.length==0 || ADConnectorUtil.getConfigurableADConnectors(customerID).isEmpty())) {
                returnURL = "addDomain";
            }
            else if(customerIds.length>0 && domainPropList.isEmpty()) {
                returnURL = "addDomain";
            }
            String domainName = request.getParameter("domainName");
            String fromPage = request.getParameter("fromPage");
            // A given domain without credentials overrides the earlier choice with editDomain,
            // except for the Linux and Mac groups and requests from the remoteOffice page.
            // Example: domainName corp without credentials, coming from addComputers, gives
            // editDomain.
            if (domainName != null && !SoMADUtil.getInstance().hasCredential(domainName)) {
                if (!domainName.equalsIgnoreCase("linuxosgroup") && !domainName.equalsIgnoreCase("macosgroup") && !"remoteOffice".equalsIgnoreCase(fromPage)) {
                    returnURL = "editDomain";
                }
            }
            PrintWriter output = response.getWriter();
            output.println(returnURL);
        } catch (Exception e) {
            SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in check And Return Add Computers Url", e);
        }
        return null;
    }
    
    /**
     * True when any in-scope computer with platform 1 has an OS name matching the xp or 2003
     * wildcard; a DataAccessException is logged and answers false.
     */
    public static Boolean isWinXPMachinesManaged() {
        Boolean isXPManaged = Boolean.FALSE;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria windowOsCriteria = new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL);
            Criteria winXPOr2003Criteria = new Criteria(new Column("Computer", "OS_NAME"), "*xp*", QueryConstants.LIKE, false);
            winXPOr2003Criteria = winXPOr2003Criteria.or(new Criteria(new Column("Computer", "OS_NAME"), "*2003*", QueryConstants.LIKE, false));

            Criteria win2003AndXPCompCriteria = windowOsCriteria.and(winXPOr2003Criteria);

            selectQuery.setCriteria(win2003AndXPCompCriteria.and(SoMUtil.getInstance().getScopeCriteria()));
            DataObject result = SyMUtil.getPersistence().get(selectQuery);
            if(result != null && !result.isEmpty()){
                isXPManaged = Boolean.TRUE;
            }
        }
        catch (DataAccessException e) {
            mstCreationLogger.log(Level.SEVERE, "Exception while checking if XP /  Legacy machines are being managed to display message",e);
        }
        return isXPManaged;
    }


}
