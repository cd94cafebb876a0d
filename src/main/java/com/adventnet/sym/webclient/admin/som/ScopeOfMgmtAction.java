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

public class ScopeOfMgmtAction extends DispatchAction{
    
    private static final String OPERATION_TYPE = "operationType";
    private static final String SCHEDULER_TIME = "schedulerTime";
    private static final String SELECTED_TREE_ELEM = "selectedTreeElem";
    private static final String SET_INNER_TAB = "setInnerTab";
    private static final String COMPUTERS = "computers";

    String className = ScopeOfMgmtAction.class.getName();
    Logger out = Logger.getLogger(className);
   
    private Logger somLogger = Logger.getLogger("SoMLogger");
    private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    private static String sourceClass = "ScopeOfMgmtAction";
    private List uninstallList = null;
    DCEventLogUtil eventUtil = null;
    

    /**
     * Construct and display a managed computer list
     */
    public ActionForward showMSPComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       	// Only users without the admin, CA_Write and SOM_Write roles get the read-only view. Any
       	// one of those roles is enough for the editable list.
       	if(!SYMClientUtil.isUserInAdminRole(request) && !SYMClientUtil.isUserInRole(request, "CA_Write") && !SYMClientUtil.isUserInRole(request, "SOM_Write")){
    		return showManagedComputersRead(mapping, form, request, response);
    	}
        return showManagedComputers(mapping, form, request, response);
    }

    
    /**
     * Marks the caller's import as STARTED before the task is queued, so the status read later in
     * this request shows the import in progress. If anything below throws, the status stays
     * STARTED, because the catch does not reset it.
     */
    public ActionForward importComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            out.log(Level.INFO,"Inside import computers action");
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SyMUtil.updateUserParameter(userID, "COMP_IMPORT_STATUS", "STARTED");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "IMPORT_COMPUTER_CSV_FILE");   
            InputStreamReader is = new InputStreamReader(csvFile.getInputStream());
            BufferedReader br = new BufferedReader(is);
            CsvReader reader = new CsvReader(br);
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Properties taskProps = new Properties();
            taskProps.put("compCSVUserName", userName);
            taskProps.put("compCSVUserID", userID);
            // The open reader is handed to the asynchronous task, so this method must not close
            // it. The task reads the upload after this request has returned.
            taskProps.put("compCSVReader", reader);
            taskProps.put("customerId", customerId);
            // Operation code 6405 is passed through to the task unchanged.
            taskProps.put(OPERATION_TYPE, 6405);
            String taskClassName = "com.adventnet.sym.server.admin.task.AsynAddComputersTask";
            HashMap taskInfoMap = new HashMap();
            // A scheduler time of now means the task is queued to run immediately rather than
            // later.
            taskInfoMap.put(SCHEDULER_TIME, System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            // This runs right after the task is queued, so the status it reads is normally the
            // STARTED value set above. The page therefore shows the in-progress block, not a
            // summary.
            getComputerImportDetails(request);
            request.setAttribute(SELECTED_TREE_ELEM, "SOM");
            request.setAttribute(SET_INNER_TAB, COMPUTERS);
            request.setAttribute("computersPage", "true");
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception while getting importing computers in ScopeOfMgmtAction...", e);
        }
        // Reached on success and on failure alike, so the user always lands back on the managed
        // computers view.
        return showManagedComputers(mapping, form, request, response);
    }    
    
    
    /**
     * Streams the error CSV of the caller's last computer import straight into the response. It
     * returns null so Struts does not forward anywhere afterwards.
     */
    public ActionForward openImportFailedFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            setSelectTabParam(request);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            CSVImportUtil csvImportUtil = new CSVImportUtil();
            csvImportUtil.setImportForComputers(userID);
            String fileName = csvImportUtil.getErrorCSVFileName();
            String fileContent = csvImportUtil.getFileAsString(fileName);
            csvImportUtil.writeStringToResponse(response, fileContent, fileName);
            
        } catch (Exception e) {
            out.log (Level.INFO, "openImportFailedFile Exception  ", e);
        }
        return null;
    }
    
    /**
     * Setting the message status to "none" hides the finished summary on later page loads. The
     * stored counts are left as they are.
     */
    public ActionForward closeImportSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SyMUtil.updateUserParameter(userID, "COMP_IMPORT_MESSAGE_STATUS", "none");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while closing import summary", e);
        }
        return null;
    }
    
    
    /**
     * Sends the raw stored status as plain text for the page to poll. The value may be null if no
     * import has run.
     */
    public ActionForward getImportComputerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String status = SyMUtil.getUserParameter(userID, "COMP_IMPORT_STATUS");
            SYMClientUtil.sendTextResponseThroughAjax(request, response, status);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting import computer status", e);
        }
        return null;
    }

    /**
     * Unlike openImportFailedFile, this reads the text error file and renders it through a
     * forward. The forward is returned even if reading the file fails.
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
     * Maps the stored import status to page attributes. A null or unknown status hides both the
     * status and the summary. STARTED shows only the status block. FINISHED shows the summary only
     * while the message status is "block".
     */
    private void getComputerImportDetails(HttpServletRequest request){
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String impStatus = SyMUtil.getUserParameter(userID, "COMP_IMPORT_STATUS");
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
                if(status != null && status.equalsIgnoreCase("block")){
                    request.setAttribute("IMPORT_CSV_SUMMARY", status);
                    String sucessCount = SyMUtil.getUserParameter(userID, "COMP_IMPORT_SUCCESS_COUNT"); 
                    // A count of "0" is treated the same as a missing one and is left off the
                    // page. Success "3" with failure "0" sets only IMPORT_CSV_SUCESS.
                    if(sucessCount != null && !sucessCount.equalsIgnoreCase("0")){
                        request.setAttribute("IMPORT_CSV_SUCESS", sucessCount);
                    }
                    String failedCount = SyMUtil.getUserParameter(userID, "COMP_IMPORT_FAIL_COUNT");
                    if(failedCount != null && !failedCount.equalsIgnoreCase("0")){
                        request.setAttribute("IMPORT_CSV_FAIL", failedCount);
                    }
                    // When neither count is set above zero, the summary is shown as an empty
                    // import instead.
                    if((sucessCount == null || sucessCount.equalsIgnoreCase("0")) && (failedCount == null || failedCount.equalsIgnoreCase("0"))){
                        request.setAttribute("IMPORT_CSV_EMPTY", "true");
                    }  
                }else{
                   request.setAttribute("IMPORT_CSV_SUMMARY", "none");
                }
                request.setAttribute("IMPORT_CSV_STATUS", "none");
            }
        } catch ( Exception e) {
            out.log (Level.INFO, "Exception while getting import computer details ", e);
        }
    }
    
    /**
     * Picks the report, view and page ids for the managed computers list by edition. The non-MSP
     * list uses report 41 and SoMManagedComputers, while MSP uses report 42 and
     * MSPManagedComputers. Only the non-MSP branch sets the server IP change message.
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


}
