package com.adventnet.sym.webclient.admin.som;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONObject;

public class BranchOfficeConf extends DispatchAction
{
    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
    
    /**
     * Falls back to the branchId passed in when the row or column cannot be read. The exception is
     * printed and not rethrown.
     */
    private Long getBranchOfficeID(DataObject branchDO, Long branchId)
    {
        try
        {
            Row boRow = branchDO.getRow("BranchAgentDetails");
            branchId = (Long)boRow.get("BRANCH_OFFICE_ID");
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return branchId;
    }
    
    /**
     * Sets the page attributes for the IP scope CSV import from the current user's stored
     * parameters. FINISHED shows the summary, STARTED shows the progress block, and anything else
     * hides both.
     */
    private void getIPScopeImportDetails(HttpServletRequest request)
    {
        try
        {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String impStatus = SyMUtil.getUserParameter(userID, "IP_IMPORT_STATUS");
            if(impStatus != null && impStatus.equalsIgnoreCase("FINISHED"))
            {
                String status = SyMUtil.getUserParameter(userID, "IP_IMPORT_MESSAGE_STATUS");
                if(status != null && status.equalsIgnoreCase("block"))
                {
                    request.setAttribute("IMPORT_CSV_SUMMARY", status);
                    String sucessCount = SyMUtil.getUserParameter(userID, "IP_IMPORT_SUCCESS_COUNT");
                    // A count of "0" is treated like an absent count, so the page shows only
                    // non-zero results.
                    if(sucessCount != null && !sucessCount.equalsIgnoreCase("0"))
                    {
                        request.setAttribute("IMPORT_CSV_SUCESS", sucessCount);
                    }

                    String failedCount = SyMUtil.getUserParameter(userID, "IP_IMPORT_FAIL_COUNT");
                    if(failedCount != null && !failedCount.equalsIgnoreCase("0"))
                    {
                        request.setAttribute("IMPORT_CSV_FAIL", failedCount);
                    }
                    // Both counts missing or zero means the finished import had no rows, and the
                    // page flags it as empty.
                    if((sucessCount == null || sucessCount.equalsIgnoreCase("0")) && (failedCount == null || failedCount.equalsIgnoreCase("0")))
                    {
                        request.setAttribute("IMPORT_CSV_EMPTY", "true");
                    }
                }
                else
                {
                    request.setAttribute("IMPORT_CSV_SUMMARY", "none");
                }
                request.setAttribute("IMPORT_CSV_STATUS", "none");
            }
            else if(impStatus != null && impStatus.equalsIgnoreCase("STARTED"))
            {
                request.setAttribute("IMPORT_CSV_STATUS", "block");
                request.setAttribute("IMPORT_CSV_SUMMARY", "none");
            }
            else //not yet imported
            {
                request.setAttribute("IMPORT_CSV_STATUS", "none");
                request.setAttribute("IMPORT_CSV_SUMMARY", "none");
            }
        }
        catch(Exception e)
        {
            out.log(Level.WARNING, "Exception while getting import details of ip scope...", e);
        }
    }

    /**
     * Same state handling as the IP scope version, but reads the RO_ parameters. The user is taken
     * from the request rather than from the auth API.
     */
    private void getImportDetails(HttpServletRequest request)
    {
        try
        {
            Long userID = SYMConfigUtil.getUserID(request);
            String impStatus = SyMUtil.getUserParameter(userID, "RO_IMPORT_STATUS");
            if(impStatus != null && impStatus.equalsIgnoreCase("FINISHED"))
            {
                String status = SyMUtil.getUserParameter(userID, "RO_IMPORT_MESSAGE_STATUS");
                if(status != null && status.equalsIgnoreCase("block"))
                {
                    request.setAttribute("IMPORT_CSV_SUMMARY", status);
                    String sucessCount = SyMUtil.getUserParameter(userID, "RO_IMPORT_SUCESS_COUNT");
                    if(sucessCount != null && !sucessCount.equalsIgnoreCase("0"))
                    {
                        request.setAttribute("IMPORT_CSV_SUCESS", sucessCount);
                    }

                    String failedCount = SyMUtil.getUserParameter(userID, "RO_IMPORT_FAIL_COUNT");
                    if(failedCount != null && !failedCount.equalsIgnoreCase("0"))
                    {
                        request.setAttribute("IMPORT_CSV_FAIL", failedCount);
                    }
                    if((sucessCount == null || sucessCount.equalsIgnoreCase("0")) && (failedCount == null || failedCount.equalsIgnoreCase("0")))
                    {
                        request.setAttribute("IMPORT_CSV_EMPTY", "true");
                    }
                }
                else
                {
                    request.setAttribute("IMPORT_CSV_SUMMARY", "none");
                }
                request.setAttribute("IMPORT_CSV_STATUS", "none");
            }
            else if(impStatus != null && impStatus.equalsIgnoreCase("STARTED"))
            {
                request.setAttribute("IMPORT_CSV_STATUS", "block");
                request.setAttribute("IMPORT_CSV_SUMMARY", "none");
            }
            else //not yet imported
            {
                request.setAttribute("IMPORT_CSV_STATUS", "none");
                request.setAttribute("IMPORT_CSV_SUMMARY", "none");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * True only for strings Integer.parseInt accepts. A null string also fails with
     * NumberFormatException and gives false.
     */
    private boolean isIntNumber (String num) {
        try {
            Integer.parseInt(num);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * False for zero, negatives and anything outside int range or not numeric. For example, "0"
     * gives false and "443" gives true.
     */
    private boolean isNonZeroNumber (String num) {
        try {
            int port = Integer.parseInt(num);
            if(port <= 0){
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    private boolean isWithinPortRange (String num) {
        try {
            int port = Integer.parseInt(num);
            if(port < 65536){
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * True when any character is outside letters, digits, hyphen, underscore and space. An empty
     * string gives false.
     */
    private boolean isContainsSPLChar(String str){
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\-_ ]");
        Matcher matcher = pattern.matcher(str);

        return matcher.find();
    }
    /**
     * True when the trimmed string holds any character other than letters, digits and hyphen.
     * Underscore and space inside the text count as such characters.
     */
    private boolean isValidDomainName(String str){
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\-]");
        Matcher matcher = pattern.matcher(str.trim());

        return matcher.find();
    }

    
    /**
     * The reader is handed to the scheduled task unread, so the task consumes the uploaded stream
     * after this request returns.
     */
    private void ImportROFromCSVThread(Long userID, CsvReader reader, String userName, Long customerId) throws SyMException
    {
        Properties taskProps = new Properties();
        taskProps.put("roCSV_userName", userName);
        taskProps.put("roCSV_userID", userID);
        taskProps.put("roCSV_reader", reader);
        taskProps.put("customerId", customerId);
        taskProps.put("operationType", 6401);
        String taskClassName = "com.adventnet.sym.server.admin.task.AsynROImportFromCSVTask";
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
    }
    
    /**
     * Always writes a JSON body and returns null so that Struts does no forward. A missing or bad
     * branch_id leaves the body as an empty JSON object.
     */
    public ActionForward regenerationInProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String branchIdString = request.getParameter("branch_id");
        JSONObject regenerationJSON = new JSONObject();
        try {
            regenerationJSON = WANHandler.getInstance().getRegenerationInProgressJSON(Long.parseLong(branchIdString));
        }
        catch(Exception ex) {
            Logger.getLogger("MSTCreationLogger").log(Level.SEVERE,"Exception in getting the in progress message ",ex);
        }
        response.addHeader("Content-Type", "application/json");
        response.getOutputStream().write(regenerationJSON.toString().getBytes("UTF-8"));
        response.getOutputStream().flush();
        return null;
    }
    
    public ActionForward importRemoteOfficeDetails(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response)throws Exception{
          
        try 
        {
            setSelectTabParam(request); 
            Long userID = SYMConfigUtil.getUserID(request);
            // STARTED is stored before the task is queued, so the page rendered below shows the
            // import as in progress. It stays that way even if the upload or scheduling then
            // fails.
            SyMUtil.updateUserParameter(userID, "RO_IMPORT_STATUS", "STARTED");
            Long customerId = MSPWebClientUtil.getCustomerID(request);

            DynaActionForm dynaForm = (DynaActionForm)form;
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "IMPORT_RO_CSV_FILE");
            InputStreamReader is = new InputStreamReader(csvFile.getInputStream());
            BufferedReader br = new BufferedReader(is);
            CsvReader reader = new CsvReader(br);

            String userName =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            ImportROFromCSVThread(userID, reader, userName, customerId);
            getImportDetails(request);

            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "false");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The branch list is shown even after a failure, and the exception is only printed.
        return showBranchList(mapping, form, request, response);
    }
    
    public ActionForward importIPScope(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response)throws Exception{
        
        try 
        {
            out.log(Level.INFO,"Inside import ip scope action ");
            setSelectTabParam(request);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Same ordering as the branch office import. The status is marked STARTED first so the
            // boundary page built next reflects it.
            SyMUtil.updateUserParameter(userID, "IP_IMPORT_STATUS", "STARTED");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "IMPORT_IP_CSV_FILE");
            InputStreamReader inputStreamReader = new InputStreamReader(csvFile.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            CsvReader reader = new CsvReader(bufferedReader);
            String userName =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Properties taskProps = new Properties();
            taskProps.put("ipCsvUserName", userName);
            taskProps.put("ipCSVUserID", userID);
            taskProps.put("ipCsvReader", reader);
            taskProps.put("customerId", customerId);
            // The IP scope import runs through the same task class as the branch office import. It
            // is told apart by this operation type and the ip-prefixed property keys.
            taskProps.put("operationType", 6402);
            String taskClassName = "com.adventnet.sym.server.admin.task.AsynROImportFromCSVTask";
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            getIPScopeImportDetails(request);
        }
        catch(Exception e)
        {
            out.log(Level.WARNING, "Exception while importing ip scope...", e);
        }

        return showRemoteOfficeBoundary(mapping, form, request, response);
    }

    public ActionForward showROUI(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response){
        
        try 
        {
            setSelectTabParam(request);
            Long userID = SYMConfigUtil.getUserID(request);
            String impStatus = SyMUtil.getUserParameter(userID, "RO_IMPORT_STATUS");
            // This page only needs to know whether an import is still running. A finished import
            // shows nothing here.
            if(impStatus != null && impStatus.equalsIgnoreCase("STARTED"))
            {
                request.setAttribute("IMPORT_CSV_STATUS", "block");
            }
            else //not yet imported
            {
                request.setAttribute("IMPORT_CSV_STATUS", "none");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mapping.findForward("importRemoteOffice");
    }

    public ActionForward showMSIPropertyChanges(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {

            this.setSelectTabParam(request);
            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "false");
            request.setAttribute("summarypage", "true");
            request.setAttribute("disablecustomerfilter", "true");
            String branchIdString = request.getParameter("branchId");
            String customerIDSelected = request.getParameter("customerIDSelected");
            out.log(Level.INFO, "Entring showMSIPropertyChanges.......");
            String serverPortNumber = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
            String serverName = "--";
            String dsPortNumber = RemoteOfficeWebclientUtils.getDsDefaultHttpPort() + "";
            String dsHttpsPortNumber = RemoteOfficeWebclientUtils.getDsDefaultHttpsPort() + "";
            String httpsPortNo = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String httpsEnabledByDefault = SecurityUtil.getSecurityParameter("ENABLE_WAN_HTTPS");
            if (httpsEnabledByDefault != null)
            {
                request.setAttribute("DEFAULT_HTTPS", httpsEnabledByDefault);
            }
            String gdprIsExistingCustomer = SyMUtil.getSyMParameter("gdprIsExistingCustomer");
            gdprIsExistingCustomer = (gdprIsExistingCustomer == null) ? "false" : gdprIsExistingCustomer;
            request.setAttribute("gdprIsExistingCustomer", gdprIsExistingCustomer);            
            String closeServerOSMsgForVista = SyMUtil.getUserParameter(userID, "CLOSE_SERVER_OS_MSG_FOR_VISTA");
            // The old-server-OS notice is shown until the user parameter is set to something other
            // than "false". Absent counts as not closed.
            if (closeServerOSMsgForVista == null || closeServerOSMsgForVista.equals("false")) {
                String osName = SyMUtil.getServerOS();
                if (osName.indexOf("Vista") != -1 || osName.indexOf("2008") != -1 || osName.indexOf("Windows 7") != -1) {
                    request.setAttribute("SERVER_OS", osName);
                }
            }
            // Host name lookup failures are only logged. "--" stays as the server name shown on
            // the page.
            try {
                serverName = InetAddress.getLocalHost().getCanonicalHostName();
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while resolving server name/ip", e);
            }
            String agentVersion = AgentUtil.getAgentVersion();
            request.setAttribute("serverName", serverName);
            request.setAttribute("serverPortNumber", serverPortNumber);
            request.setAttribute("agentVersion", agentVersion);
            request.setAttribute("dcHttpsPort", httpsPortNo);
            DynaActionForm dynaForm = (DynaActionForm) form;
            // A non-numeric branchId throws NumberFormatException here and ends in the outer
            // catch. The request is then forwarded with an alert message instead of the form.
            Long branchId = new Long(-1);
            if (branchIdString != null) {
                branchId = new Long(branchIdString.trim());
            }
            dynaForm = BranchOfficeWebclientUtil.getBranchOfficeForm(dynaForm, request, branchId);
            // -1 marks a new branch. An existing branch gets its service ID from the member
            // migration call, and a new one gets the current time in milliseconds.
            if (branchId != -1) {
                dynaForm.set("uniqueServiceID", WANUtil.getInstance().migrateBranchMemberToBranchSelectedRel(branchId, request));
                request.setAttribute("isADConnectorBranch", Boolean.valueOf(ADConnectorUtil.checkIsADConnectorBranch(branchId)));
            } else {
                dynaForm.set("uniqueServiceID", System.currentTimeMillis());
                // The DS and WAN agent install boxes are preselected only for a new branch on a
                // setup that is neither MSP nor SAS.
                if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                    dynaForm.set("installDS", true);
                    dynaForm.set("installWANAgent", true);
                }
            }

            // A blank but non-null branchId still yields -1 above, yet it makes the customer
            // selectable here. Only an absent or whitespace-only parameter counts as "new branch".
            if (StringUtils.isNotBlank(branchIdString)) {
                request.setAttribute("isSelectable", Boolean.FALSE.toString());
                out.log(Level.INFO, "Form for adding new branch.But Customer Name selected....");
            } else {
                request.setAttribute("isSelectable", Boolean.TRUE.toString());
                out.log(Level.INFO, "Form for adding new branch.....");
            }
            List domainList = SoMHandler.getInstance().getAllManagedDomains();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // With no managed domains outside MSP, the list becomes one entry built from the
            // server's own NetBIOS name, but only when isAD returns 3. Any failure is logged and
            // the empty or null list is kept.
            if (!isMSP && (domainList == null || domainList.size() == 0)) {
                try {
                    int envir = WinAccessProvider.getWinAccessAPI().isAD();
                    if (envir == 3) {
                        out.log(Level.INFO, "domainList is empty, using Local Domain.");
                        String localDomainNetbiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
                        Properties localDomainProperty = new Properties();
                        localDomainProperty.setProperty("NAME", localDomainNetbiosName);
                        localDomainProperty.setProperty("DOMAIN_NETBIOS_NAME", localDomainNetbiosName);
                        localDomainProperty.setProperty("IS_AD_DOMAIN", "true");
                        domainList = new ArrayList();
                        domainList.add(localDomainProperty);
                    }
                } catch (Exception e) {
                    out.log(Level.WARNING, "addBranchOfficeComputer is empty ", e);
                }
            }
            //The domain names "macosgroup" and "linuxosgroup" are removed from domainList
           
            for (Iterator domainItr = domainList.iterator(); domainItr.hasNext();) {
                Properties domainProps = (Properties) domainItr.next();
                String domainName = (String) domainProps.get("NAME");
                if (domainName.equals("macosgroup") || domainName.equals("linuxosgroup")) {
                    domainItr.remove();
                }
            }
            int noDomain = domainList.size();
            request.setAttribute("domain", domainList);
            request.setAttribute("noDomain", noDomain);
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // The dialog is marked non-enterprise when a license version exists and the product
            // type is none of the four listed while the license type is not "T". It is also marked
            // when the license type is "F", whatever the product type. A null product type or
            // license type throws here and ends in the outer catch.
            if (licenseVersion != null && (!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))) {
                request.setAttribute("ENTERPRISE_ENABLE", "false");
            }
            if (DCCoreUserHandler.isSuperAdminLoginID(userID)) {
                request.setAttribute("isSuperAdmin", "true");
            }
            request.setAttribute("DomainCredential", new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // For MSP, a customer chosen on a new-branch form wins. An existing branch takes the
            // customer ID from the request attribute. With neither, a null customer ID becomes -1.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                if (branchIdString == null && customerIDSelected != null) {
                    customerID = Long.parseLong(customerIDSelected);
                } else if (branchIdString != null) {
                    customerID = (Long) request.getAttribute("customerid");
                } else if (customerID == null) {
                    customerID = -1L;
                }
            }
            request.setAttribute("customerid", customerID);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing add/modify branch office form.......", exp);
            request.setAttribute("alertMessage", "Exception while showing branch office list.");
        }
        return mapping.findForward("addBranchOffices");
    }

}
