/*
 * Serves the remote office (branch) admin screens: listing branches, adding or editing a branch
 * and its distribution server, choosing member computers, defining IP scopes, importing branches
 * and IP scopes from CSV, and downloading agent packages. Page methods fill request attributes and
 * forward to a named view. Ajax methods write JSON, plain text, XML or binary straight to the
 * response and return null. CSV imports are handed to an asynchronous scheduler task, and their
 * progress and results travel through per-user parameters (RO_IMPORT_* and IP_IMPORT_*) that
 * importRemoteOfficesFromCSV writes and the status, summary and close methods read back. Computer
 * selection runs getComputersList or getCSVFile into updateSelectedComputers, which validates the
 * names and stores them under a unique service ID that later add, delete and progress calls reuse.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.distributionserver.CSVImportUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.csvreader.CsvReader;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONObject;
import org.w3c.dom.Element;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import java.util.Hashtable;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringUtils;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.io.IOException;
import java.util.Locale;
import org.json.JSONException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import com.adventnet.sym.server.agent.DSStatusUpdator;
import com.adventnet.sym.server.agent.LinuxAgentHandler;
import com.adventnet.sym.server.agent.MacAgentHandler;
import com.adventnet.sym.server.distributionserver.DSStatusTracker;
import com.me.devicemanagement.framework.server.security.DMCookieUtil;
import java.io.OutputStream;
import javax.servlet.http.Cookie;

/**
 * Struts dispatch action for the branch (remote) office pages. Each public ActionForward method
 * fills request attributes for the view and always forwards, even after an exception, so the page
 * renders with whatever was set before the failure.
 *
 * Struts dispatch action for branch office settings, here handling the import of remote offices
 * from CSV.
 */
public class BranchOfficeConf extends DispatchAction {

    /**
     * Passed as the source class to the logp calls in the IP scope methods and downloadAgentZip,
     * so those log records name this class.
     */
    String className = BranchOfficeConf.class.getName();

    /**
     * Receives the per-branch banners and failures of MST regeneration during the CSV import, and
     * the failures of downloadAgentZip.
     */
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    /**
     * General logger for this action, used by most methods. Inside downloadAgentZip a local
     * OutputStream with the same name hides it, so that method logs through mstCreationLogger
     * instead.
     */
    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
    /**
     * Logs the distribution server install flow, the install and member-add progress checks, and
     * isPlistReady failures.
     */
    private static Logger agentInstallLogger =  Logger.getLogger("AgentInstallerLogger");

    /**
     * Lists the managed domains that computers can be picked from on the add-computer page. Each
     * domain Properties gets a HAS_CREDENTIALS flag, the macosgroup and linuxosgroup entries are
     * dropped, and the remaining list, its size and the local NetBIOS name go to the view.
     */
    public ActionForward addBranchOfficeComputer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Properties domainProp = null;
        Iterator domItr = null;
        List<Properties> domainList = null;
        try {
            domainList = SoMHandler.getInstance().getAllManagedDomains();
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in getting all managed domains ", ex);
        }
        request.setAttribute("selectedTab", "Admin");
        try {
            // The local NetBIOS name is extra information for the page. A lookup failure only logs
            // a warning, and the domain list is still prepared and shown.
            String localDomainNetbiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
            request.setAttribute("localDomainName", localDomainNetbiosName);
        } catch (Exception e) {
            out.log(Level.WARNING, "addBranchOfficeComputer is empty ", e);
        }
        // An explicit Iterator is used because entries are removed during the walk. Removing
        // inside a for-each loop would throw ConcurrentModificationException.
        domItr = domainList.iterator();

        while (domItr.hasNext()) {
            domainProp = (Properties) domItr.next();
            // NAME is preferred. Entries that carry only DOMAIN_NETBIOS_NAME fall back to it, so
            // both kinds of Properties go through the same checks below.
            String managedDomainName = (String) domainProp.get("NAME");
            if (managedDomainName == null) {
                managedDomainName = (String) domainProp.get("DOMAIN_NETBIOS_NAME");
            }
            // These two names are removed before the count is taken, so they never appear as
            // choices and never add to noDomain.
            if (managedDomainName.equals("macosgroup") || managedDomainName.equals("linuxosgroup")) {
                domItr.remove();
                continue;
            }
            String userName = (String) domainProp.get("USER_NAME");
            // Any stored user name other than the "--" placeholder counts as having credentials.
            // USER_NAME "admin" gives TRUE; "--" or a missing value gives FALSE.
            if ((userName != null) && !(userName.equals("--"))) {
                domainProp.put("HAS_CREDENTIALS", Boolean.TRUE);
            } else {
                domainProp.put("HAS_CREDENTIALS", Boolean.FALSE);
            }
        }
        // Counted after the removals, so noDomain matches the list the view renders.
        int noDomain = domainList.size();
        request.setAttribute("domain", domainList);
        request.setAttribute("noDomain", noDomain);
        return mapping.findForward("addBranchOfficeComputer");
    }

    /**
     * Sends the error CSV left by the current user's last import as the response body. The
     * importFrom value "ipScope", in any letter case, selects the IP scope import files. Any other
     * value, or none, selects the remote office import files. Returns null because the response is
     * already written, and failures are only printed.
     */
    public ActionForward openImportFailedFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            setSelectTabParam(request);
            Long userID = SYMConfigUtil.getUserID(request);
            CSVImportUtil csvImportUtil = new CSVImportUtil();
            String importFrom = request.getParameter("importFrom");
            if (importFrom != null && importFrom.equalsIgnoreCase("ipScope")) {
                csvImportUtil.setImportForIPScope(userID);
            } else {
                csvImportUtil.setImportForRO(userID);
            }
            String fileName = csvImportUtil.getErrorCSVFileName();
            // The error file is read whole into a string and written under its own file name, so
            // the download keeps the name of the error file.
            String fileContent = csvImportUtil.getFileAsString(fileName);
            csvImportUtil.writeStringToResponse(response, fileContent, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards to the distribution server error page. The branchName and boID parameters are
     * passed through unchanged as BRANCH_OFFICE_NAME and BRANCH_OFFICE_ID.
     */
    public ActionForward showDSErrors(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        setSelectTabParam(request);
        String branchName = request.getParameter("branchName");
        String boId = request.getParameter("boID");
        request.setAttribute("BRANCH_OFFICE_NAME", branchName);
        request.setAttribute("BRANCH_OFFICE_ID", boId);
        return mapping.findForward("showDSErrorHandling");
    }

    /**
     * Same pass-through as showDSErrors, but forwards to the distribution server alerts view.
     */
    public ActionForward showDSAlerts(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String branchName = request.getParameter("branchName");
        String boId = request.getParameter("boID");
        setSelectTabParam(request);
        request.setAttribute("BRANCH_OFFICE_NAME", branchName);
        request.setAttribute("BRANCH_OFFICE_ID", boId);
        return mapping.findForward("showDSAlerts");
    }

    /**
     * Dismisses the import summary by setting the user's message status to "none".
     * getImportDetails and getIPScopeImportDetails show counts only while that status is "block",
     * so the summary stays hidden until the next import sets "block" again. Returns null with an
     * empty body.
     */
    public ActionForward closeImportSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = SYMConfigUtil.getUserID(request);
            String importFrom = request.getParameter("importFrom");
            if (importFrom != null && importFrom.equalsIgnoreCase("ipScope")) {
                SyMUtil.updateUserParameter(userID, "IP_IMPORT_MESSAGE_STATUS", "none");
            } else {
                SyMUtil.updateUserParameter(userID, "RO_IMPORT_MESSAGE_STATUS", "none");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the raw RO_IMPORT_STATUS value as Ajax text. importRemoteOfficeDetails sets it to
     * "STARTED", and importRemoteOfficesFromCSV sets it to "FINISHED". When no import has run, the
     * reply is whatever the parameter lookup returns.
     */
    public ActionForward getImportROStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = SYMConfigUtil.getUserID(request);
            String status = SyMUtil.getUserParameter(userID, "RO_IMPORT_STATUS");
            SYMClientUtil.sendTextResponseThroughAjax(request, response, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the user ID from the auth API, the same source importIPScope uses when it stores
     * IP_IMPORT_STATUS, so both address the same user parameter.
     */
    public ActionForward getImportIPScopeStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String status = SyMUtil.getUserParameter(userID, "IP_IMPORT_STATUS");
            SYMClientUtil.sendTextResponseThroughAjax(request, response, status);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting import status for ip scope ", e);
        }
        return null;
    }

    /**
     * Loads the plain-text error report of the user's last import into ERROR_STRING for the
     * failure view. importFrom is passed on to the view only for IP scope imports. A failure only
     * logs, and the view still renders without ERROR_STRING.
     */
    public ActionForward getImportFailedFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = SYMConfigUtil.getUserID(request);
            String importFrom = request.getParameter("importFrom");
            CSVImportUtil csvImportUtil = new CSVImportUtil();
            if (importFrom != null && importFrom.equalsIgnoreCase("ipScope")) {
                csvImportUtil.setImportForIPScope(userID);
                request.setAttribute("importFrom", importFrom);
            } else {
                csvImportUtil.setImportForRO(userID);
            }
            String fileName = csvImportUtil.getErrorTxtFileName();
            String fileContent = csvImportUtil.getFileAsString(fileName);
            request.setAttribute("ERROR_STRING", fileContent);
        } catch (Exception e) {
            out.log(Level.INFO, "openImportFailedFile Exception  ", e);
        }
        return mapping.findForward("getImportFailedFile");
    }

    /**
     * method to add computers which are selected
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param compNameSet
     * @param domainName
     * @return
     */
    public ActionForward updateSelectedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Set<String> compNameSet, String domainName) {
        // Validates the chosen names in up to three stages and stores them only if every name
        // passes: no disallowed characters, at most 100 characters after trimming, and, for AD
        // domains, a matching directory object. The first stage with any failure decides the error
        // message, which lists every name that failed that stage. The reply is JSON written to the
        // response, and the method returns null on every path, so callers must not write again.
        out.log(Level.INFO, "getCSVFile called for import csv ");
        InputStreamReader is = null;
        BufferedReader br = null;
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            Map parameterMap = dynaForm.getMap();
            if (parameterMap != null) {
                Iterator itr = parameterMap.keySet().iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    dynaForm.set(key, parameterMap.get(key));
                }
            }

            // May be null or -1 for a fresh selection. In that case it is replaced with the
            // current time before storing. A real ID is kept, so later additions join the earlier
            // ones.
            Long uniqueServiceID = (Long) dynaForm.get("uniqueServiceID");
            SyMLogger.info(out, "addBranchMembers", "Service id obtained is ", String.valueOf(uniqueServiceID));

            // Holds at most one entry: the chosen domain mapped to its list of names.
            Map<String, Object> domainCompsMap = new HashMap<String,Object>();
            int addedComp = 0;

            JSONObject outputJSON = new JSONObject();

            // With an empty domain nothing is validated or stored. The reply still carries
            // isSuccess true and addedCompCount 0.
            if (!domainName.equals("")) {
                List<String> valFailedComps = new ArrayList<String>();
                // Starts as the special-character message. Each later stage runs only while no
                // name has failed, and it replaces the key before checking, so the key always
                // matches the stage whose failures get listed.
                String i18n = "dc.common.COMP_CONTAINS_SPL_CHAR";

                // Stage one checks every name rather than stopping at the first offender, so all
                // offenders are reported together.
                for(String computerName : compNameSet) {
                    if(SoMUtil.getInstance ().isContainsSPLChar(computerName))
                    {
                        valFailedComps.add(computerName);
                    }
                }

                if(valFailedComps.isEmpty())
                {
                    i18n = "dc.common.COMP_LENGTH_INVALID";

                    for(String computerName : compNameSet) {
                        // Names longer than 100 characters after trimming fail. A 101-character
                        // name is rejected; a 100-character name passes.
                        if(computerName.trim().length() > 100)
                        {
                            valFailedComps.add(computerName);
                        }
                    }
                }

                // Stage three runs only when stages one and two passed and the domain is an AD
                // domain of the current customer. Each name is checked against the directory one
                // at a time, so there is one lookup per name.
                if(valFailedComps.isEmpty() && SoMHandler.getInstance().isADDomain(domainName,CustomerInfoUtil.getInstance().getCustomerId())) {
                    i18n = "dc.common.COMP_NOT_IN_DOMAIN";

                    for(String computerName : compNameSet) {
                        boolean validateRes = DCApiFactoryProvider.getDCADAccessAPI().isValidADObjectName(domainName, computerName, 1);
                        if(!validateRes)
                        {
                            valFailedComps.add(computerName);
                        }
                    }
                }

                if(!valFailedComps.isEmpty())
                {
                    StringBuilder responseText = new StringBuilder();
                    for (int i = 0; i < valFailedComps.size(); i++) {
                        // Names are HTML-encoded because the message is shown in the page. For
                        // failures A and B the list reads "A,B", with a comma only between entries
                        // and none after the last.
                        responseText.append(DMIAMEncoder.encodeHTML(valFailedComps.get(i)));
                        if (i != (valFailedComps.size() - 1)) {
                            responseText.append(",");
                        }
                    }

                    outputJSON.put("isSuccess",false);
                    outputJSON.put("respText",I18N.getMsg(i18n,new Object[]{responseText.toString()}));
                    // The failure reply ends the request here. Nothing is stored for any name,
                    // including the names that passed.
                    response.getWriter().print(outputJSON.toString());
                    return null;
                }

                // The set is copied into a list. Callers build a TreeSet with case-insensitive
                // order, so the list is sorted alphabetically ignoring case and has no duplicates
                // that differ only in case.
                domainCompsMap.put(domainName,new ArrayList<String>(compNameSet));

                if (!domainCompsMap.isEmpty()) {
                    // A form ID of 1234 is kept, so names added over several calls share service
                    // 1234. Null or -1 starts a new service keyed by System.currentTimeMillis().
                    uniqueServiceID = ((uniqueServiceID != null) && (uniqueServiceID != -1)) ? uniqueServiceID : System.currentTimeMillis();
                    // Returns how many computers were actually stored; that number is sent back as
                    // addedCompCount.
                    addedComp = WANUtil.getInstance().populateBranchSelectedComputers(domainCompsMap, uniqueServiceID, MSPWebClientUtil.getCustomerID(request));
                } else {
                    SyMLogger.warning(out, "addBranchMembers", "No computers added through addBranchMembers", domainCompsMap.toString());
                }
            }
            // The success reply carries the service ID, so the page can send it with its later
            // add, delete and progress calls.
            outputJSON.put("isSuccess",true);
            outputJSON.put("uniqueServiceID",uniqueServiceID);
            outputJSON.put("addedCompCount",addedComp);
            response.getWriter().print(outputJSON);

            String customerid = request.getParameter("customerList");

            request.setAttribute("customerid", customerid);
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
            request.setAttribute("CUSTOMERLIST", customerList);
            boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (isMsp) {
                updateNatIPsToForm(request, dynaForm);
            }
            out.log(Level.INFO, "Computer names have added to Computer List {0} ", domainCompsMap);
        } catch (Exception e) {
            out.log(Level.WARNING, "getCSVFile Exception occur while importing CVS ", e);
        }
        return null;
    }

    /**
     * method to get the list of selected computers through ajax
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getComputersList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Turns the comma-separated SELECTED_COMPUTERS parameter into a set of trimmed names. The
        // set and the SELECTED_COMPUTER_DOMAIN value go to updateSelectedComputers, which writes
        // the reply.
        out.log(Level.INFO, "getCSVFile called for import csv ");

        DynaActionForm dynaForm = (DynaActionForm) form;
        String domainName = request.getParameter("SELECTED_COMPUTER_DOMAIN");
        String computerNamesList = request.getParameter("SELECTED_COMPUTERS");

        Map<String, Object> domainCompsMap = new HashMap<String,Object>();
        int addedComp = 0;

        // Case-insensitive ordering makes names that differ only in case count once, and the first
        // spelling seen is kept. For "PC1, pc1 ,PC2" the set holds PC1 and PC2.
        Set<String> compNameSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        // An empty domain leaves the set empty. updateSelectedComputers then replies with success
        // and a count of 0 and stores nothing.
        if (!domainName.equals("")) {
            // StringTokenizer does not return empty tokens, so repeated commas such as "PC1,,PC2"
            // add nothing extra.
            StringTokenizer strToken = new StringTokenizer(computerNamesList, ",");

            while (strToken.hasMoreTokens()) {
                String nxtToken = strToken.nextToken();
                if (nxtToken != null && !nxtToken.equals("")) {
                    compNameSet.add(nxtToken.trim());
                }
            }
        }
        return updateSelectedComputers(mapping, form, request, response, compNameSet,domainName);

    }

    /**
     * method to import computers from an uploaded CSV file
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getCSVFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Reads computer names from an uploaded CSV whose only column is COMPUTER_NAME and hands
        // them, with the SELECTED_CSV_DOMAIN domain, to updateSelectedComputers. Early rejections
        // are answered here as JSON with isSuccess false. The reader is closed in finally on every
        // path, including after delegating.
        InputStreamReader is = null;
        BufferedReader br = null;
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CSV_FILE");
            is = new InputStreamReader(csvFile.getInputStream());
            br = new BufferedReader(is);
            CsvReader csvReader = new CsvReader(br);

            String domainName = request.getParameter("SELECTED_CSV_DOMAIN");
            String newCom = null;
            Set<String> compNameSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

            JSONObject outputJSON = new JSONObject();

            // An empty domain is rejected before any record is read, with the no-data message.
            if (domainName.equals("")) {
                outputJSON.put("isSuccess",false);
                outputJSON.put("respText",I18N.getMsg("dc.som.somListPage.RemoteOffice.csv.No_datatoimport", new Object[0]));
                response.getWriter().print(outputJSON);
                return null;
            }

            csvReader.readHeaders();
            String[] headers = csvReader.getHeaders();
            StringBuffer failedHeaders = new StringBuffer();

            // A file without a header row is rejected. The message is filled with the bad-header
            // list, which is still empty at this point.
            if (headers.length <= 0) {
                outputJSON.put("isSuccess",false);
                outputJSON.put("respText",I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed", new Object[] { failedHeaders.toString() }));
                response.getWriter().print(outputJSON);
                return null;
            }

            // Every header other than COMPUTER_NAME is gathered into a comma list. Records are
            // read only when that list stays empty. If any other column is present, the set stays
            // empty and updateSelectedComputers stores nothing.
            for (String header : headers) {
                if (!header.equals("COMPUTER_NAME")) {
                    if (failedHeaders.toString().length() > 0) {
                        failedHeaders.append(",");
                    }
                    failedHeaders.append(header);
                }
            }
            if (failedHeaders.toString().length() == 0) {
                while (csvReader.readRecord()) {
                    // Only non-blank cells are kept, trimmed. Names that differ only in case
                    // collapse in the case-insensitive set.
                    if (csvReader.getIndex("COMPUTER_NAME") != -1) {
                        newCom = csvReader.get("COMPUTER_NAME");
                        if (newCom != null && newCom.trim().length() > 0) {
                            compNameSet.add(newCom.trim());
                        }
                    }
                }
            }
            return updateSelectedComputers(mapping, form, request, response, compNameSet, domainName);

        } catch (Exception e) {
            out.log(Level.WARNING, "getCSVFile Exception occur while importing CVS ", e);
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the upload stream
            // beneath it. A close failure is logged at FINE only.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    out.log(Level.FINE, "Exception while closing the CSV reader ", e);
                }
            }
        }
        return null;
    }

    /**
     * Answers an Ajax request with XML listing the branches of the customer given by customerId. A
     * missing or non-numeric customerId throws inside the try, is logged, and leaves the body
     * empty.
     */
    public ActionForward showDownloadAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long customerId = Long.valueOf(request.getParameter("customerId"));

            ArrayList branchNameList = getAllBranches(customerId);

            Element data = convertToXMLForDownloadAgent(branchNameList);
            writeXMLContentToResponse(response, data);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing Download Agent for MSP......", exp);
        }
        return null;
    }



    /*------------------------------------------------------------------------------
     ***************************SHOW BRANCH OFFICE LIST********************************
    -------------------------------------------------------------------------------*/ 
    /**
     * Prepares the request attributes for the branch office list page:
     * success message, branch offices, agent install status, remote office
     * messages and OS platform settings.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward showBranchList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Everything below runs in one try. An exception skips the remaining attributes, and the
        // catch forwards to the same list view with an alert.
        try {
             setSelectTabParam(request);             
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // Any isSuccess value, not only "true", triggers the message. String.valueOf turns a
            // missing isModify into the text "null", which selects the add message; only "true"
            // selects the modify message. For branchName BR1 and isModify true, the text is the
            // mod_success message with BR1 filled in.
            String isSuccess = request.getParameter("isSuccess");
            if (isSuccess != null) {
                String branchName = request.getParameter("branchName");
                String isModify = String.valueOf(request.getParameter("isModify"));
                String i18nKey = isModify.equals("true") ? "dc.som.RO.mod_success" : "dc.som.RO.add_success";
                String branchOffMessage = I18N.getMsg(i18nKey, new Object[]{branchName == null ? "" : branchName});
                request.setAttribute("branchOffMessage", branchOffMessage);
            }
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The add-remote-office popup opens only when the parameter is exactly "true".
            String addRemoteOfficePopUp = request.getParameter("addRemoteOfficePopUp");
            if (addRemoteOfficePopUp != null && addRemoteOfficePopUp.equals("true")) {
                request.setAttribute("addRemoteOfficePopUp", "true");
            }
            setSelectTabParam(request); 
            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "false");
            // Puts the branches mapped to the login user on the request. The method's return value
            // is not used here.
            getAllBranches(request);
            setParams(request);
            // Status 29 is passed to the SoM target count. The attribute is set only when the
            // count is above zero, so the view gets no attribute instead of "0".
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null,(String)null);
            if(installFailed >0){
                request.setAttribute("installFailedComputersCountinSoM", String.valueOf(installFailed));            
            }
            
            request.setAttribute("agentInstallStatusSummary", SoMUtil.getInstance().getInstallStatusSummary(null, (String)null));             
            // The two branch banners are recomputed only when some branch other than Local Office
            // exists.
            String isBOCreated = isBOCreated();
            request.setAttribute("isBOCreated", isBOCreated);
            if (isBOCreated.equalsIgnoreCase("true")) 
            {
                getAndSetshowHideStatus(customerID);
            }

            // For message when there is no BranchOffice agent installation
            ArrayList howToInstallBOAgent = getHowToInstallBAAgent();
            // Branches whose distribution server has DS_STATUS 22 are listed for the install hint.
            // The attribute is absent when none match.
            if(howToInstallBOAgent.size() > 0)
            {
                request.setAttribute("howToInstallBOAgent", howToInstallBOAgent);
            } 
            
            ArrayList dsSyncErrorList = getSyncErrorDSAgent();
            // Any branch whose distribution server has ERROR_CODE 104 unhides DATA_SYNC_FAILED for
            // this customer; otherwise the banner is hidden. The banner therefore follows the
            // current data on every page load.
            if( dsSyncErrorList.size() > 0)
            {
                //for message when data sync of a BranchOffice agent failed
                MessageProvider.getInstance().unhideMessage("DATA_SYNC_FAILED", customerID);
            }else{
                MessageProvider.getInstance().hideMessage("DATA_SYNC_FAILED", customerID);
            }
            MessageProvider msgProvider = MessageProvider.getInstance();
            // isAutoCloseCountFromBackEnd is a field on the provider instance. It is switched off
            // only for this lookup of the REMOTE_OFFICE_MSG properties and set back to true right
            // after.
            msgProvider.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = msgProvider.getPropertiesList("REMOTE_OFFICE_MSG", null, customerID,request);
            msgProvider.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties", msgProperty);            
            // The MST creation success and in-progress parameters are passed to the view as
            // stored.
            String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
            request.setAttribute("mstModifiedSuccess", mstCreationStatus);
            String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
            request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
             // For message when there is no Agenmt updated
            ArrayList nonDSUpdatedList = dsAgentUpdateCheck();
            // Branches whose distribution server row has AGENT_STATUS 2, found by
            // dsAgentUpdateCheck. The attribute is set only when the list is non-empty.
            if(nonDSUpdatedList.size() > 0){
                request.setAttribute("nonDSUpdatedList", nonDSUpdatedList);
            }
            
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // The stored in-progress flags come first. A tracked agent action then overrides them:
            // operation 11 forces INSTALLATION_IN_PROGRESS and 12 forces
            // UNINSTALLATION_IN_PROGRESS to "true". Only when no action is tracked can
            // installAgentParam=true force the install flag.
            String instInProg = SoMUtil.getInstance().getInstallationInProgress(userID);
            request.setAttribute("INSTALLATION_IN_PROGRESS", instInProg);
            String uninstInProg = SoMUtil.getInstance().getUninstallationInProgress(userID);
            request.setAttribute("UNINSTALLATION_IN_PROGRESS", uninstInProg);            
            Object[] agentProps = AgentStatusTracker.getInstance().getAgentActionStatus(userID);
            if(agentProps != null)
            {
                // Index 2 of the tracked action array holds the operation constant; no other index
                // is read here.
                Integer operationConst = (Integer)agentProps[2];
                if(operationConst.intValue() == 11)
                {
                    request.setAttribute("INSTALLATION_IN_PROGRESS", "true");
                }
                else if(operationConst.intValue() == 12)
                {
                    request.setAttribute("UNINSTALLATION_IN_PROGRESS", "true");
                }
            }else{
                String installAgentParam = request.getParameter("installAgentParam");
                if(installAgentParam != null && installAgentParam.equals("true"))
                {
                    request.setAttribute("INSTALLATION_IN_PROGRESS", "true");
                }
            }
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Non-MSP setups get the single default customer. MSP setups instead get the current
            // customer and that customer's branch list through setAttributeForRemoteOffice.
            if (!isMSP) {
                request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
            }
            else
            {
                    setAttributeForRemoteOffice(request);
            }
            request.setAttribute("summarypage", "true");
            //hide enterprise toggle button for Standard, Tools Addon and free.
            if (licenseVersion != null){
                // Applies only when a license version is known. The Standard and TOOLSADDON
                // product types, or license type F, hide the enterprise toggle.
                if (productType.equalsIgnoreCase("Standard") || productType.equalsIgnoreCase("TOOLSADDON") || licenseType.equalsIgnoreCase("F")) {
                    request.setAttribute("ENTERPRISE_ENABLE", "false");
                }
            }
            ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
                // An empty list of created customers shows the getting-started hint. This check
                // runs for MSP and non-MSP setups alike.
                if (customerList.size() == 0) {
                    request.setAttribute("showGettingStartedMSP", "true");
            }

            // Sets IMPORT_CSV_STATUS and IMPORT_CSV_SUMMARY from the remote office import
            // parameters, so a running or finished CSV import shows on this page.
            getImportDetails(request);

            String closeServerOSMsgForVista = SyMUtil.getUserParameter(userID,"CLOSE_SERVER_OS_MSG_FOR_VISTA");
            // The server OS banner appears until the user closes it, which stores "true". The
            // match is by substring: "Windows Server 2008 R2" contains "2008" and is shown, while
            // a name containing none of the three substrings sets nothing.
            if(closeServerOSMsgForVista == null || closeServerOSMsgForVista.equals("false"))
            {
                String osName = SyMUtil.getServerOS();
                if(osName.indexOf("Vista") != -1 || osName.indexOf("2008") != -1 || osName.indexOf("Windows 7") !=-1 ){
                    request.setAttribute("SERVER_OS",osName);
                }
            }

            // The super admin flag is set only for users in the admin role; otherwise the
            // attribute is absent.
            if(SYMClientUtil.isUserInAdminRole(request)){
                request.setAttribute("isSuperAdmin" , "true");
            }

            /**
             * MAC & LINUX OS Platform Enable or Not
             */
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("summarypage", "true");
            // The cache getters return text that is compared with "true". Both values go to the
            // view for every customer.
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
            /**
             * MAC & LINUX OS Platform Tracking Computers
             */

            if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                SoMUtil.getInstance();
                // The OS platform details are refreshed when either macOS or Linux is enabled for
                // the customer.
                SoMUtil.updateOsPlatformDetails(request);
            }
            
            if (!isMSP){
                 // The server IP change banner is offered only on non-MSP setups.
                 SYMClientUtil.setServerIPChangedMsg(request, "BranchOffice");
            }
            // isBOCreated runs its query again here and overwrites the value stored earlier in
            // this method with a fresh result.
            request.setAttribute("isBOCreated", isBOCreated());
            return mapping.findForward("listBranchOffices");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing branch office list.......", exp);//NO OI18N
            request.setAttribute("allertMessage", "Exception while showing branch office list.");
            return mapping.findForward("listBranchOffices");
        }
    }
    
    /**
     * Return Branch Office List For Read-only User.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward showBranchListRead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Read-only variant. No branch queries run here. It sets navigation, picks
        // RemoteOfficeView or RemoteOfficeMSPView by MSP mode, sets the default customer for
        // non-MSP setups, and forwards.
        request.setAttribute("setInnerTab", "branchOffice");
        setParams(request);
        request.setAttribute("selectedTab", "Home");
        if (CustomerInfoUtil.isPMP()){
            request.setAttribute("selectedTab", "Admin");
        }
         boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (!isMSP) {
            request.setAttribute("viewName", "RemoteOfficeView");
            request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
        }
        else
        {
            request.setAttribute("viewName", "RemoteOfficeMSPView");
        }
        request.setAttribute("summarypage", "true");
        return mapping.findForward("listBranchOfficesRead");
    }
    /**
     * Delegates to getupdateCheck with the master agent version. The result lists non-local
     * branches whose distribution server row has AGENT_STATUS 2, as Properties with officeId and
     * officeName.
     */
    private ArrayList dsAgentUpdateCheck() {

        String agentVersion = AgentUtil.getMasterAgentVersion();
        return getupdateCheck(agentVersion, true);
    }
    /**
     * Answers with the text "true" or "false" because the value goes straight into a request
     * attribute and is compared with equalsIgnoreCase. "false" comes back only when the query
     * succeeds and finds no branch other than Local Office. If the query throws, the method logs
     * and answers "true".
     */
    public String isBOCreated() {
        // Looks for any branch office other than the local office
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
        try {
            DataObject dataObject = getBODetailsDO(criteria, false);
            if (dataObject == null || dataObject.size("BranchOfficeDetails") <= 0) {
                return "false";
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "isBOCreated() Exception while checking BO created or Not .........", e);//NO OI18N
        }
        return "true";
    }
    
    /**
     * Refreshes two per-customer banners. DS_NOT_INSTALLED is handled by showHowToInstallDSAgent.
     * NO_REMOTE_OFFICE_AGENT_INSTALLED is hidden when every non-local branch has a member resource
     * and shown otherwise. An exception from the member check only logs and leaves that banner as
     * it was.
     */
    private void getAndSetshowHideStatus(Long customerId) {
        try {
            showHowToInstallDSAgent(customerId);
            boolean isRemoteAgentInstalled = isRemoteOffAgentInstalled();
            MessageProvider msgProvider = MessageProvider.getInstance();
            if (isRemoteAgentInstalled) {
                msgProvider.hideMessage("NO_REMOTE_OFFICE_AGENT_INSTALLED", customerId);
            } else {
                msgProvider.unhideMessage("NO_REMOTE_OFFICE_AGENT_INSTALLED", customerId);
            }

        } catch (Exception e) {
            out.log(Level.SEVERE, " Exception while showing no remote office agent installed message ", e);//NO OI18N
        }
    }
    
    /**
     * Shows the DS_NOT_INSTALLED message when any branch office has a distribution
     * server with status 21, and hides it otherwise.
     */
    private void showHowToInstallDSAgent(Long customerId) {
        ArrayList nonUpdatedList = new ArrayList();

        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            // getDSDetailsList asks getBODetailsDO to include DisServerDetails, which this
            // criterion on DS_STATUS depends on.
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 21, QueryConstants.EQUAL));
            nonUpdatedList = getDSDetailsList(criteria);
            MessageProvider msgProvider = MessageProvider.getInstance();
            // The banner is derived again from current data on each call: an empty result hides it
            // and any match unhides it. On a query exception neither call runs, and the banner
            // keeps its previous state.
            if (nonUpdatedList.isEmpty()) {
                msgProvider.hideMessage("DS_NOT_INSTALLED", customerId);
            }else{
                msgProvider.unhideMessage("DS_NOT_INSTALLED", customerId);
            }
        } 
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
    }

    /**
     * Lists non-local branches whose distribution server reports ERROR_CODE 104. showBranchList
     * uses the list being empty or not to hide or unhide DATA_SYNC_FAILED. A query failure gives
     * an empty list, which hides the banner.
     */
    public ArrayList getSyncErrorDSAgent() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "ERROR_CODE"), 104, QueryConstants.EQUAL));
            nonUpdatedList = getDSDetailsList(criteria);
        } 
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation ", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    /**
     * Lists non-local branches whose distribution server has DS_STATUS 22, for the install hint in
     * showBranchList. A query failure gives an empty list.
     */
    private ArrayList getHowToInstallBAAgent() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 22, QueryConstants.EQUAL));
            nonUpdatedList = getDSDetailsList(criteria);

        } 
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    /**
     * Builds one Properties per DisServerDetails row matching the criteria and pairs it with its
     * branch row, found by BRANCH_OFFICE_ID in the same DataObject. For distribution servers of
     * branches 5 and 7 the result has two entries, each with officeId and officeName. Properties
     * rejects null values, so a branch row missing either column throws to the caller's catch.
     */
    private ArrayList getDSDetailsList(Criteria criteria) throws Exception{
        ArrayList nonUpdatedList = new ArrayList();
        DataObject dataObject = getBODetailsDO(criteria, true);
        Iterator it = dataObject.getRows("DisServerDetails");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), row.get("BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
            Row boRow = dataObject.getRow("BranchOfficeDetails", boCriteria);
            Properties notUpdated = new Properties();
            notUpdated.put("officeId", boRow.get("BRANCH_OFFICE_ID"));
            notUpdated.put("officeName", boRow.get("BRANCH_OFFICE_NAME"));
            nonUpdatedList.add(notUpdated);
        }
        return nonUpdatedList;
    }
    /**
     *Checks for the updation of agents
     * @param agentVersion :agent version of the master agent
     * @param isDSEnable :true if divisional server is enabled
     * @return list of branch offices whose distribution server agent is not updated
     */
    private ArrayList getupdateCheck(String agentVersion, boolean isDSEnable) {
        // Keeps non-local branches whose distribution server row has AGENT_STATUS 2. An exception
        // gives an empty list.
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "AGENT_STATUS"), new Integer(2), QueryConstants.EQUAL));
            nonUpdatedList = getDSDetailsList(criteria);

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    
    /**
     * Same filter as getupdateCheck, but on BranchAgentDetails and without loading
     * DisServerDetails. Each entry also carries officeAgentVersion from the agent row. Entries are
     * added as the loop goes, so an error partway returns the entries gathered so far.
     */
    public ArrayList agentUpdateCheck() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("BranchAgentDetails", "AGENT_STATUS"), new Integer(2), QueryConstants.EQUAL));
            DataObject dataObject = getBODetailsDO(criteria, false);
            Iterator it = dataObject.getRows("BranchAgentDetails");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), row.get("BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
                Row boRow = dataObject.getRow("BranchOfficeDetails", boCriteria);
                Properties notUpdated = new Properties();
                notUpdated.put("officeId", boRow.get("BRANCH_OFFICE_ID"));
                notUpdated.put("officeName", boRow.get("BRANCH_OFFICE_NAME"));
                notUpdated.put("officeAgentVersion", row.get("AGENT_VERSION"));
                nonUpdatedList.add(notUpdated);
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
        return nonUpdatedList;
    }

    /**
     * Loads BranchOfficeDetails together with BranchAgentDetails, which is passed as optional.
     * isMAEnable adds DisServerDetails to both lists. Callers that read DisServerDetails rows, or
     * filter on its columns, must pass true, as getDSDetailsList does.
     */
    private DataObject getBODetailsDO(Criteria criteria, boolean isMAEnable) throws Exception {
        List tables = new ArrayList();
        tables.add("BranchOfficeDetails");
        tables.add("BranchAgentDetails");

        List optionals = new ArrayList();
        optionals.add("BranchAgentDetails");
        if (isMAEnable) {
            tables.add("DisServerDetails");
            optionals.add("DisServerDetails");
        }
        DataObject dataObject = SyMUtil.getPersistence().get(tables, optionals, criteria);
        return dataObject;
    }

    /**
     * Picks the top tab from the user's roles. A user with SOM_Write but neither Common_Write nor
     * CA_Write gets Home and a locked tree; any other combination gets Admin. A PMP product then
     * overrides both to Home with tree navigation enabled. toolID is 430 for MSP and 43 otherwise.
     * Unlike setSelectTabParam, the tab goes into request attributes, not the session.
     */
    private void setParams(HttpServletRequest request) {
        try {
            request.setAttribute("selectedTreeElem", "SOM");
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write");
            boolean isSomWrite = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write");
            boolean isCustomerAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write");
            if (!isAdmin && !isCustomerAdmin && isSomWrite) {
                request.setAttribute("selectedTab", "Home");
                request.setAttribute("disableTreeNavigation", true);
            } else {
                request.setAttribute("selectedTab", "Admin");
            }
            if (CustomerInfoUtil.isPMPProduct()) {
                request.setAttribute("disableTreeNavigation", false);
                request.setAttribute("selectedTab", "Home");
            }
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                request.setAttribute("toolID", String.valueOf(430));
            } else {
                request.setAttribute("toolID", String.valueOf(43));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the branch office page with the computers view selected.
     * getAllBranches() retrieves all Branch Offices.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     */
    public ActionForward showComputersInBranch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Uses the same list view as showBranchList, but with computersPage true and branchName
        // preselected when that parameter is non-empty. Only the tab and branch list attributes
        // are set.
        try {
            setSelectTabParam(request);
            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "true");
            String branchName = request.getParameter("branchName");
            if (branchName != null && !branchName.equals("")) {
                request.setAttribute("branchName", branchName);
            }
            getAllBranches(request);
            return mapping.findForward("listBranchOffices");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing computers in branch office list.......", exp);//NO OI18N
            request.setAttribute("allertMessage", "Exception while showing computers in branch office list.");
            return mapping.findForward("listBranchOffices");
        }
    }
    
    /**
     *This method is used to return the list of IPs
     * @return hashtable of server ips
     */
    private Hashtable getServerIPs()
    {
        // Returns the server's primary and secondary IPs under primaryIP and secondaryIP. A
        // missing or "--" secondary falls back to the primary, so with primary P and no secondary
        // both keys hold P. No server row gives an empty table, and null comes back only if
        // reading the server info throws. Hashtable refuses null values, so a null primary throws,
        // is logged, and leaves the table partly filled.
        Hashtable ipHash = null;       
        Row row = null;
        try
        {
            DataObject serverDO = SyMUtil.getDCServerInfoDO();
            ipHash = new Hashtable();
            if(!serverDO.isEmpty())
            {              
               row = serverDO.getRow("DCServerInfo");                                 
                ipHash = new Hashtable();
                ipHash.put("primaryIP", (String)row.get("SERVER_MAC_IPADDR"));
                String serverSecIP = (String)row.get("SERVER_SEC_IPADDR");
                if((serverSecIP == null) || serverSecIP.equalsIgnoreCase("--"))
                {
                    serverSecIP = ((String)row.get("SERVER_MAC_IPADDR"));
                }
                ipHash.put("secondaryIP", serverSecIP);                 
            } 
        }
        catch(Exception e)
        {
            out.log(Level.WARNING,"Exception while getting server ips...",e);//NO OI18N
        }
        return ipHash;
    }

    /**
     * Imports remote offices row by row from a CSV reader positioned before its header. The header
     * row is checked first, and any column outside the allowed list rejects the whole file. Each
     * record then adds a new branch or updates the branch with the same name, with child rows for
     * proxy, communication, agent, remote control performance, replication policy and, optionally,
     * a distribution server. Rejected rows go to the error files and are counted.
     */
    public void importRemoteOfficesFromCSV(Long userID, CsvReader csvReader, String userName, Long customerId) throws Exception{
        // Labels the MST log entries produced from here on as coming from this CSV import.
        MSTLogHandler.getInstance().setSource("Importing Remote Offices from CSV");
        // One timestamp for the whole run. Every branch agent row gets it as
        // AGENT_REGENERATION_TIME, and each MSI property change receives the same value.
        Long regenerationTime=System.currentTimeMillis();
        new AgentUtil();
        DCMetaDataUtil dcMetaDataUtil=DCMetaDataUtil.getInstance();
        CSVImportUtil csvImportUtil = new CSVImportUtil();
        // Selects this user's remote office error files and clears any left from a previous run,
        // so the error files hold only rows from this import.
        csvImportUtil.setImportForRO(userID);
        csvImportUtil.deleteErrorFiles();
        String currentAgentVer = AgentUtil.getAgentVersion();
        String mstAgentVersion = AgentUtil.getMasterAgentVersion();
        String maskedvalue = "";
        String productcode = ProductUrlLoader.getInstance().getValue("productcode");
        csvReader.readHeaders();
        String headers[] = csvReader.getHeaders();
        List allowedColumn = csvImportUtil.getAllowedColumn();
        StringBuffer headerNames = new StringBuffer();
        // Blank header cells are ignored, and every other header missing from the allowed list is
        // collected. For headers REMOTE_OFFICE_NAME, FOO and BAR, where FOO and BAR are not
        // allowed, the message lists "FOO,BAR".
        for (int i=0; i<headers.length; i++) {
            String val = headers[i];
            if(val == null || (val.trim().length()<=0)) {
                continue;
            }
            if (!allowedColumn.contains(val)) {
                if(headerNames.toString().length()>0) {
                    headerNames.append(",");
                }
                headerNames.append(val);
            }
        }
        // Counts are reset before validation, so a summary never shows numbers from an earlier
        // run.
        SyMUtil.updateUserParameter(userID,"RO_IMPORT_SUCESS_COUNT", "0");
        SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT", "0");
        // A bad header rejects the whole file: one error entry, counts 0 and 1, summary shown, and
        // status FINISHED. The status is set here because this return comes before the try whose
        // finally would otherwise set it.
        if (headerNames.toString().length() > 0) {
            csvImportUtil.csvErrorHandlingFiles(csvReader,I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed",new Object[] { headerNames.toString() }),true);
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_MESSAGE_STATUS", "block");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_SUCESS_COUNT", "0");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT", "1");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_STATUS", "FINISHED");
            return;
        }
        String serverName, serverIP, serverHttpPort;
        serverName = "--";
        serverIP = "--";
        String canonicalHostName = "--";
        // Host name and address are resolved once per run. A resolution failure only logs, and the
        // values stay "--".
        try {
            serverName = InetAddress.getLocalHost().getHostName();
            canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
            serverIP = InetAddress.getByName(canonicalHostName).getHostAddress();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while resolving server name/ip", e);
        }
        serverHttpPort = String
            .valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
        int sucessCount = 0;
        int faultCount = 0;
        boolean isSecondaryIPChanged = false;
        try {
            while (csvReader.readRecord()) {
                String roName = csvReader.get("REMOTE_OFFICE_NAME");
                // Rows without a remote office name are skipped before any transaction opens and
                // count as neither success nor failure. A file made only of such rows ends with
                // RO_IMPORT_NO_DATA.
                if (roName == null || roName.trim().length() <= 0) {
                    continue;
                }
                // One transaction is opened per row. Every rejection below writes the error,
                // counts it, and commits through transactionComit before continue, so no
                // transaction is left open when the next row begins. Any new rejection branch must
                // follow the same pattern.
                SyMUtil.getUserTransaction().begin();
                // Names may contain only letters, digits, hyphen, underscore and space. "Branch_01
                // East" passes; "Branch#1" is rejected.
                boolean isspecial = isContainsSPLChar(roName);
                if (isspecial) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.RO_name_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // Local Office is reserved in any letter case, so "local office" is rejected as
                // well.
                if (roName.equalsIgnoreCase("Local Office")) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.RO_name_local_ofc"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                String dsIP = csvReader.get("SERVER_IP");
                // Without a SERVER_IP value the current secondary IP is read and the secondary IP
                // flag is left alone. With a value, it must be a valid IP address before the flag
                // is recomputed.
                if (dsIP == null || dsIP.trim().length() == 0) {
                    dsIP = SyMUtil.getSecondaryIP();
                } else {
                    // The secondary IP flag keeps the result of the last row that gave a valid
                    // SERVER_IP. When it ends true, every branch MST is regenerated after the
                    // loop.
                    boolean isValidserverIP = SYMClientUtil.isIPAddress(dsIP);
                    if (!isValidserverIP) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.server_ip_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                "RO_IMPORT_FAIL_COUNT",
                                String.valueOf(faultCount));
                                                transactionComit();
                        continue;
                    }
                    isSecondaryIPChanged = BranchOfficeUtil.isSecondaryIPChanged(dsIP);
                }
                // The branch is looked up by exact name. A match turns the row into a modification
                // of that branch and its related rows; no match means a new branch.
                Criteria boCriteria = new Criteria(Column
                        .getColumn("BranchOfficeDetails",
                                   "BRANCH_OFFICE_NAME"), roName, QueryConstants.EQUAL);
                DataObject exsistBOdo = BranchOfficeUtil
                    .createBODataObject(boCriteria);
                Row boRow = exsistBOdo.getRow("BranchOfficeDetails");
                // -1 marks a new branch. After saving, the real ID is read back from the updated
                // data by getBranchOfficeID.
                Long roID = -1L;
                boolean isROmodify = false;
                Row proxyRow = null;
                Row commRow = null;
                Row servRow = null;
                Row agentlocRow = null;
                Row rcPerformaceRow = null;
                Row disServerRes = null;
                Row repPolicyToROrelRow = null;
                if (boRow != null) {
                    roID = (Long) boRow.get("BRANCH_OFFICE_ID");
                    isROmodify = true;
                    proxyRow = exsistBOdo.getRow("BranchOffProxyDetails");
                    commRow = exsistBOdo.getRow("AgentServerCommunicationDtl");
                    servRow = exsistBOdo.getRow("DisServerDetails");
                    agentlocRow = exsistBOdo.getRow("BranchAgentDetails");
                    rcPerformaceRow = exsistBOdo
                        .getRow("RCPerformanceSettings");
                    disServerRes = exsistBOdo.getRow("DisServerResource");
                    // An existing branch without remote control performance settings gets a fresh
                    // row tied to its ID and the importing customer.
                    if (rcPerformaceRow == null) {
                        rcPerformaceRow = new Row("RCPerformanceSettings");
                        rcPerformaceRow.set("BRANCH_OFFICE_ID",
                                            boRow.get("BRANCH_OFFICE_ID"));
                        rcPerformaceRow.set("CUSTOMER_ID", customerId);
                    }
                    repPolicyToROrelRow = exsistBOdo
                        .getRow("PolicyToBranchOfficeRel");
                } else {
                    // For a new branch, every related row is created and takes BRANCH_OFFICE_ID
                    // from the new branch row, so they all carry the same value once staged in one
                    // DataObject. The new distribution server row starts with DS_STATUS 21.
                    boRow = new Row("BranchOfficeDetails");
                    boRow.set("CUSTOMER_ID", customerId);
                    proxyRow = new Row("BranchOffProxyDetails");
                    proxyRow.set("BRANCH_OFFICE_ID",
                                 boRow.get("BRANCH_OFFICE_ID"));
                    commRow = new Row("AgentServerCommunicationDtl");
                    commRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                    agentlocRow = new Row("BranchAgentDetails");
                    agentlocRow.set("BRANCH_OFFICE_ID",
                                    boRow.get("BRANCH_OFFICE_ID"));
                    servRow = new Row("DisServerDetails");
                    servRow.set("DS_STATUS", Integer.valueOf(21));
                    servRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                    rcPerformaceRow = new Row("RCPerformanceSettings");
                    rcPerformaceRow.set("BRANCH_OFFICE_ID",
                                        boRow.get("BRANCH_OFFICE_ID"));
                    rcPerformaceRow.set("CUSTOMER_ID", customerId);
                    repPolicyToROrelRow = new Row("PolicyToBranchOfficeRel");
                    repPolicyToROrelRow.set("BRANCH_OFFICE_ID",
                                            boRow.get("BRANCH_OFFICE_ID"));
                    disServerRes = new Row("DisServerResource");
                    disServerRes.set("BRANCH_OFFICE_ID",
                                     boRow.get("BRANCH_OFFICE_ID"));
                }
                // All cells are read up front. Because an absent column and an empty cell are
                // handled differently, the code below uses getIndex(...) == -1 to detect an absent
                // column. This lets a modify keep stored values for any column the file leaves
                // out.
                String hasProxy = csvReader.get("HAS_PROXY");
                String proxyName = csvReader.get("PROXY_SERVER");
                String proxyPort = csvReader.get("PROXY_PORT");
                String proxyUserName = csvReader.get("PROXY_USER");
                String proxyPassword = csvReader.get("PROXY_PASSWORD");
                // A password read from the file is converted with Encoder.convertToNewBase before
                // storage. A stored password reused during a modify is taken as it is.
                proxyPassword = Encoder.convertToNewBase(proxyPassword);
                String hasDistributionServer = csvReader.get("HAS_DS");
                String agentPortNumber = csvReader.get("DS_PORT");
                String dsHttpsPort = csvReader.get("DS_HTTPS_PORT");
                String distributionServerName = csvReader.get("DS_NAME");
                String dsDomainName = csvReader.get("DS_DOMAIN_NAME");
                String distributionServerIP = csvReader.get("DS_IP");
                String distributionSererDnsName = csvReader.get("DS_DNS_NAME");
                // A blank DS_DNS_NAME cell is stored as the "--" placeholder.
                if (distributionSererDnsName.equals("")) {
                    distributionSererDnsName = "--";
                }
                String replicationPolicyName = csvReader
                    .get("REPLICATION_POLICY_NAME");
                String protocol = csvReader.get("PROTOCOL");
                String colorQuality = csvReader.get("COLORQUALITY_TYPE");
                String compression = csvReader.get("COMPRESSION_TYPE");
                boRow.set("BRANCH_OFFICE_NAME", roName);
                boRow.set("BRANCH_OFFICE_DESC", "--");
                agentlocRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                // Every imported branch's agent row is stamped with the current agent version and
                // the shared regeneration time.
                agentlocRow.set("AGENT_VERSION", currentAgentVer);
                agentlocRow.set("AGENT_REGENERATION_TIME", regenerationTime);
                boolean proxyBool = false;
                // Only "yes", in any letter case, turns the proxy on; the value is validated just
                // below.
                if (hasProxy != null
                && hasProxy.equalsIgnoreCase("yes")) {
                    proxyBool = true;
                }
                // When the HAS_PROXY column exists, every row must say yes or no in any letter
                // case, so "Y" or an empty cell is rejected. A row can skip this check only when
                // the column is absent.
                if ((csvReader.getIndex("HAS_PROXY") != -1)
                && (!hasProxy.equalsIgnoreCase("yes") && !hasProxy
                .equalsIgnoreCase("no"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.proxy_option_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                } else if (!isROmodify) {
                    // A new branch with a proxy needs all four proxy columns in the file. Missing
                    // column names are joined without a separator, so missing user and password
                    // columns appear as "PROXY_USERPROXY_PASSWORD" in the message.
                    if (proxyBool) {
                        StringBuffer fieldNames = new StringBuffer();
                        boolean isfieldMissedBool = false;
                        if (csvReader.getIndex("PROXY_SERVER") == -1) {
                            fieldNames.append("PROXY_SERVER");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_PORT") == -1) {
                            fieldNames.append("PROXY_PORT");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_USER") == -1) {
                            fieldNames.append("PROXY_USER");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_PASSWORD") == -1) {
                            fieldNames.append("PROXY_PASSWORD");
                            isfieldMissedBool = true;
                        }
                        if (isfieldMissedBool) {
                            csvImportUtil
                                .csvErrorHandlingFiles(csvReader,
                                                       I18N.getMsg("dc.admin.RO.csv_import.Missed_field",
                                                               new Object[] { fieldNames
                                                       .toString() }));
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                    transactionComit();
                            continue;
                        }
                    }
                }
                // For an existing branch, each absent proxy column falls back to the stored value.
                // A file with only HAS_PROXY and PROXY_PORT keeps the stored server, user and
                // password. A null stored port becomes the text "null" through string
                // concatenation.
                if (isROmodify && csvReader.getIndex("HAS_PROXY") == -1) {
                    proxyBool = (Boolean) proxyRow.get("IS_PROXY");
                }
                if (isROmodify && csvReader.getIndex("PROXY_SERVER") == -1) {
                    proxyName = (String) proxyRow.get("PROXY_SERVER_NAME");
                }
                if (isROmodify && csvReader.getIndex("PROXY_PORT") == -1) {
                    proxyPort = proxyRow.get("PROXY_PORT_NUMBER") + "";
                }
                if (isROmodify && csvReader.getIndex("PROXY_USER") == -1) {
                    proxyUserName = (String) proxyRow.get("PROXY_USERNAME");
                }
                if (isROmodify && csvReader.getIndex("PROXY_PASSWORD") == -1) {
                    proxyPassword = (String) proxyRow.get("PROXY_PASSWORD");
                }
                // A replication policy name is required on every row, whether the branch is new or
                // modified.
                if (replicationPolicyName == null
                || replicationPolicyName.trim().length() == 0) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.som.ReplicationPolicy_empty"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                Long policyID = ReplicationPolicyUtil
                    .fetchPolicyIdByName(replicationPolicyName, customerId);
                // -1 from the lookup means no policy with that name exists for this customer.
                if (policyID.equals(-1l)) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.som.ReplicationPolicy_not_exists"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // The policy link records the policy, the time and the importing user every time
                // the row is imported.
                repPolicyToROrelRow.set("POLICY_ID", policyID);
                repPolicyToROrelRow.set("ASSOCIATED_TIME",
                                        System.currentTimeMillis());
                repPolicyToROrelRow.set("ASSOCIATED_BY_USER_ID", userID);
                if (proxyBool) {
                    // With a proxy, checks run in a fixed order. Server, port, user and password
                    // must be non-blank; then the port must parse as an int, be above zero, and be
                    // below 65536. "8080" passes, "80a" fails the parse, "0" fails the zero check
                    // and "70000" fails the range check.
                    if (proxyName == null || proxyName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_server_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (proxyPort == null || proxyPort.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_num_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (proxyUserName == null
                    || proxyUserName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_user_nm_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                        transactionComit();
                        continue;
                    }
                    if (proxyPassword == null
                    || proxyPassword.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_pwd_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    boolean portbool = isIntNumber(proxyPort);
                    if (!portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portbool = isNonZeroNumber(proxyPort);
                    if (!portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // isWithinPortRange returns true for 65536 and above, so true means rejection
                    // here.
                    portbool = isWithinPortRange(proxyPort);
                    if (portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                }
                // Checked whenever a proxy name is present, even with the proxy off. Any character
                // other than a letter, digit or hyphen rejects the row. "proxy-1" passes,
                // "proxy.local" is rejected, and an empty name passes.
                isspecial = proxyName != null && isValidDomainName(proxyName);
                if (isspecial) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.proxy_name_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                proxyRow.set("IS_PROXY", proxyBool);
                proxyRow.set("PROXY_SERVER_NAME", proxyName);
                // An empty port is not written, so an existing branch keeps its stored port and a
                // new branch gets no port value.
                if (proxyPort != null && !proxyPort.equalsIgnoreCase("")) {
                    proxyRow.set("PROXY_PORT_NUMBER", proxyPort);
                }
                proxyRow.set("PROXY_USERNAME", proxyUserName);
                proxyRow.set("PROXY_PASSWORD", proxyPassword);
                boolean httpsBool = false;
                // HTTPS is on only for "https" in any letter case. Any other value, including
                // "http", gives plain HTTP.
                if (protocol != null && protocol.equalsIgnoreCase("https")) {
                    httpsBool = true;
                }
                // On modify, whenever the "PROTOCOL" header is absent, the stored IS_HTTPS value
                // is kept.
                if (isROmodify && csvReader.getIndex("PROTOCOL") == -1) {
                    httpsBool = (Boolean) commRow.get("IS_HTTPS");
                }
                commRow.set("IS_HTTPS", httpsBool);
                // The agent location is the customer's relative client data directory, then agent,
                // then a name built from the branch name, an underscore and AGENTMST. For branch
                // BR1 the last part is BR1_ followed by AGENTMST.
                String newKrakatoaClientDir = DCMetaDataUtil.getInstance()
                    .getClientDataDirRelative(customerId)
                + File.separator
                    + "agent"
                    + File.separator + roName + "_"
                    + AgentConstants.AGENTMST;
                agentlocRow.set("AGENT_LOCATION", newKrakatoaClientDir);
                // On modify, an absent column keeps the stored value. isIntNumber then receives
                // that stored value as text, which may be null if none was set.
                if (isROmodify
                && csvReader.getIndex("COMPRESSION_TYPE") == -1) {
                    compression = java.util.Objects.toString(rcPerformaceRow
                        .get("COMPRESSION_TYPE"), null);
                }
                if (isROmodify
                && csvReader.getIndex("COLORQUALITY_TYPE") == -1) {
                    colorQuality = java.util.Objects.toString(rcPerformaceRow
                        .get("COLORQUALITY_TYPE"), null);
                }
                // Compression must parse as an int and then equal "0" or "1" as text, so "00"
                // parses but is rejected. A new branch without the column has an empty value that
                // fails the parse, which makes the column required for new branches.
                boolean compressionBOOL = isIntNumber(compression);
                if (!compressionBOOL) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.compress_type_not_num"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                if (!compression.equals("0") && !compression.equals("1")) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.compress_type_zero"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                rcPerformaceRow.set("COMPRESSION_TYPE", new Integer(
                            compression));
                // Color quality must be exactly "4", "8", "16" or "24" as text, so "08" is
                // rejected. As with compression, the column is required for new branches.
                compressionBOOL = isIntNumber(colorQuality);
                if (!compressionBOOL) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.colorquality_not_num"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                if (!(colorQuality.equals("4") || colorQuality.equals("8")
                    || colorQuality.equals("16") || colorQuality
                    .equals("24"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.colorquality_option"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                rcPerformaceRow.set("COLORQUALITY_TYPE", new Integer(
                            colorQuality));
                // These rows are only staged in the local DataObject here. They are written by
                // DataAccess.update after all remaining checks, so a rejection below drops these
                // staged changes.
                if (isROmodify) {
                    exsistBOdo.updateRow(boRow);
                    exsistBOdo.updateRow(agentlocRow);
                    exsistBOdo.updateRow(proxyRow);
                    exsistBOdo.updateRow(commRow);
                    exsistBOdo.updateRow(rcPerformaceRow);
                    exsistBOdo.updateRow(repPolicyToROrelRow);
                } else {
                    exsistBOdo.addRow(boRow);
                    exsistBOdo.addRow(agentlocRow);
                    exsistBOdo.addRow(proxyRow);
                    exsistBOdo.addRow(commRow);
                    exsistBOdo.addRow(rcPerformaceRow);
                    exsistBOdo.addRow(repPolicyToROrelRow);
                }
                boolean isServer = false;
                // HAS_DS follows the same rules as HAS_PROXY: only "yes" turns it on, and when the
                // column exists each row must say yes or no.
                if (hasDistributionServer != null
                && hasDistributionServer.equalsIgnoreCase("yes")) {
                    isServer = true;
                }
                if ((csvReader.getIndex("HAS_DS") != -1)
                && (!hasDistributionServer.equalsIgnoreCase("yes") && !hasDistributionServer
                .equalsIgnoreCase("no"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.DS_option"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                } else if (!isROmodify) {
                    // A new branch with a distribution server needs the DS_DOMAIN_NAME, DS_NAME,
                    // DS_IP, DS_PORT and DS_HTTPS_PORT columns. Missing names are joined without a
                    // separator in the message.
                    if (isServer) {
                        StringBuffer fieldNames = new StringBuffer();
                        boolean isfieldMissedBool = false;
                        if (csvReader.getIndex("DS_DOMAIN_NAME") == -1) {
                            fieldNames.append("DS_DOMAIN_NAME");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_NAME") == -1) {
                            fieldNames.append("DS_NAME");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_IP") == -1) {
                            fieldNames.append("DS_IP");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_PORT") == -1) {
                            fieldNames.append("DS_PORT");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_HTTPS_PORT") == -1) {
                            fieldNames.append("DS_HTTPS_PORT");
                            isfieldMissedBool = true;
                        }
                        if (isfieldMissedBool) {
                            csvImportUtil
                                .csvErrorHandlingFiles(csvReader,
                                                       I18N.getMsg("dc.admin.RO.csv_import.DS_mandatory_column",
                                                               new Object[] { fieldNames
                                                       .toString() }));
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                            transactionComit();
                            continue;
                        }
                    }
                }
                // An existing branch keeps its stored HAS_MASTERAGENT flag when the file has no
                // HAS_DS column.
                if (isROmodify && csvReader.getIndex("HAS_DS") == -1) {
                    isServer = (Boolean) boRow.get("HAS_MASTERAGENT");
                }
                // Starts true and turns false when the distribution server rows are newly added or
                // the server's resource changes. generateDSComputerXML receives the final value.
                boolean isallowXMLGen = Boolean.TRUE;
                if (isServer) {
                    boolean isAlreadyDS = true;
                    // An existing branch that had no distribution server gets new rows.
                    // isAlreadyDS false then makes them added rather than updated.
                    if (servRow == null) {
                        isAlreadyDS = false;
                        servRow = new Row("DisServerDetails");
                        servRow.set("DS_STATUS", Integer.valueOf(21));
                    }
                    if (disServerRes == null) {
                        disServerRes = new Row("DisServerResource");
                        disServerRes.set("BRANCH_OFFICE_ID", boRow
                                         .get("BRANCH_OFFICE_ID"));
                    }
                    servRow.set("BRANCH_OFFICE_ID", boRow
                                .get("BRANCH_OFFICE_ID"));
                    if (isROmodify
                    && csvReader.getIndex("DS_PORT") == -1) {
                        agentPortNumber = servRow.get("DS_PORT") + "";
                    }
                    // The HTTP port goes through the same parse, above-zero and below-65536 checks
                    // as the proxy port. The stored port is used when a modify leaves out the
                    // column.
                    boolean portBool = isIntNumber(agentPortNumber);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_not_num"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isNonZeroNumber(agentPortNumber);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isWithinPortRange(agentPortNumber);
                    if (portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_PORT", agentPortNumber);
                    if (isROmodify
                    && csvReader.getIndex("DS_HTTPS_PORT") == -1) {
                        dsHttpsPort = servRow.get("DS_HTTPS_PORT") + "";
                    }
                    // Same three checks for the HTTPS port, again falling back to the stored value
                    // during a modify.
                    portBool = isIntNumber(dsHttpsPort);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_not_num"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isNonZeroNumber(dsHttpsPort);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isWithinPortRange(dsHttpsPort);
                    if (portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // The two ports must differ. DS_PORT 8027 with DS_HTTPS_PORT 8027 is rejected;
                    // 8027 with 8383 passes.
                    if (dsHttpsPort
                        .equalsIgnoreCase(agentPortNumber)) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.ds_ports_same"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_HTTPS_PORT", dsHttpsPort);
                    // The Resource row already linked to the branch supplies the stored domain and
                    // server name when a modify leaves out those columns.
                    Row boRow1 = exsistBOdo.getRow("Resource");
                    if (boRow1 != null) {
                        if (isROmodify
                        && csvReader.getIndex("DS_DOMAIN_NAME") == -1) {
                            dsDomainName = (String) boRow1
                                .get("DOMAIN_NETBIOS_NAME");
                        }
                        if (isROmodify
                        && csvReader.getIndex("DS_NAME") == -1) {
                            distributionServerName = (String) boRow1
                                .get("NAME");
                        }
                    }
                    // The server name and the domain are both required.
                    if (distributionServerName == null
                    || distributionServerName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_name_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (dsDomainName == null
                    || dsDomainName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_domain_name_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // Domain and server names may contain only letters, digits and hyphens, so a
                    // domain such as "corp.local" is rejected.
                    isspecial = isValidDomainName(dsDomainName);
                    if (isspecial) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_Dns_name_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    isspecial = isValidDomainName(distributionServerName);
                    if (isspecial) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_server_name_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // A new branch may not use a machine that already serves another branch as its
                    // distribution server. The owning branch's name goes into the message.
                    if (!isROmodify) {
                        String usedBranchName = isUsedResource(
                                dsDomainName, distributionServerName,
                                customerId);
                        if (usedBranchName != null) {
                            String faultMsg = I18N.getMsg("dc.admin.RO.csv_import.DS_already_added",
                                                          new Object[] { usedBranchName });
                            csvImportUtil.csvErrorHandlingFiles(
                                    csvReader, faultMsg);
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                            transactionComit();
                            continue;
                        }
                    } else {
                        // For an existing branch, the ownership check runs only when the domain or
                        // server name changed, compared ignoring case. Re-importing the same
                        // server is therefore not reported as a conflict with the branch itself.
                        if (boRow1 != null) {
                            String domainName = (String) boRow1
                                .get("DOMAIN_NETBIOS_NAME");
                            String servName = (String) boRow1
                                .get("NAME");
                            if (!domainName
                                .equalsIgnoreCase(dsDomainName)
                                || !servName
                                .equalsIgnoreCase(distributionServerName)) {
                                String usedBranchName = isUsedResource(
                                        dsDomainName, distributionServerName,
                                        customerId);
                                if (usedBranchName != null) {
                                    String faultMsg = I18N.getMsg("dc.admin.RO.csv_import.DS_already_added",
                                                                  new Object[] { usedBranchName });
                                    csvImportUtil
                                        .csvErrorHandlingFiles(
                                                               csvReader, faultMsg);
                                    faultCount++;
                                    SyMUtil
                                        .updateUserParameter(
                                                             userID,
                                                             "RO_IMPORT_FAIL_COUNT",
                                                             String
                                                             .valueOf(faultCount));
                                                    transactionComit();
                                    continue;
                                }
                            }
                        }
                    }
                    // The server's resource is added or updated twice, with resource types 1 and
                    // 150. The first ID goes into DisServerDetails and the second into
                    // DisServerResource.
                    Row resRow = ResourceDataPopulator
                        .addOrUpdateResourceRow(
                                distributionServerName,
                                dsDomainName,
                                new Integer(1), customerId);
                    servRow.set("RESOURCE_ID", resRow
                                .get("RESOURCE_ID"));
                    resRow = ResourceDataPopulator.addOrUpdateResourceRow(
                            distributionServerName, dsDomainName,
                            Integer.valueOf(150), customerId);
                    // If DisServerResource already pointed to a different resource, the old
                    // distribution server resource is removed first and XML generation is switched
                    // off for this row.
                    Long dsOldResourceID = (Long) disServerRes
                        .get("RESOURCE_ID");
                    if (dsOldResourceID != null
                    && !dsOldResourceID.equals((Long) resRow
                                                       .get("RESOURCE_ID"))) {
                                                    new DSUtil().removeDSResource(exsistBOdo, customerId);
                        isallowXMLGen = Boolean.FALSE;
                    }
                    disServerRes.set("RESOURCE_ID", resRow
                                     .get("RESOURCE_ID"));
                    boRow.set("HAS_MASTERAGENT", Boolean.valueOf(true));
                    // During a modify, an absent DS_IP or DS_DNS_NAME column reuses the stored
                    // value. The IP must then be non-blank and a valid IP address.
                    if (isROmodify
                    && csvReader.getIndex("DS_IP") == -1) {
                        distributionServerIP = (String) servRow
                            .get("DS_IPADDRESS");
                    }
                    if (isROmodify
                    && csvReader.getIndex("DS_DNS_NAME") == -1) {
                        distributionSererDnsName = (String) servRow
                            .get("DS_DNS_NAME");
                    }
                    if (distributionServerIP == null
                    || distributionServerIP.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_ip_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    boolean dsBool = SYMClientUtil
                        .isIPAddress(distributionServerIP);
                    if (!dsBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_ip_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_IPADDRESS",
                                distributionServerIP);
                    servRow.set("DS_DNS_NAME",
                                distributionSererDnsName);
                    // Each import of a branch with a distribution server stamps the update time
                    // and sets DS_STATUS back to 21, existing servers included.
                    servRow.set("UPDATED_TIME", new Long(System
                                .currentTimeMillis()));
                    servRow.set("DS_STATUS", Integer.valueOf(21));
                    // The rows are updated only when the branch existed and already had a server.
                    // Otherwise they are added, and XML generation is switched off.
                    if (isAlreadyDS && isROmodify) {
                        exsistBOdo.updateRow(servRow);
                        exsistBOdo.updateRow(disServerRes);
                    } else {
                        exsistBOdo.addRow(servRow);
                        exsistBOdo.addRow(disServerRes);
                        isallowXMLGen = Boolean.FALSE;
                    }
                } else {
                    // Without a distribution server, the DS resource is removed and the
                    // DisServerDetails row held in servRow is deleted.
                    if (!isServer && servRow != null) {
                                            new DSUtil().removeDSResource(exsistBOdo, customerId);
                        exsistBOdo.deleteRow(servRow);
                    }
                }
                // Set again after the distribution server handling, so the flag matches the final
                // isServer. An existing branch row is updated once more because it changed after
                // the earlier staging.
                boRow.set("HAS_MASTERAGENT", Boolean.valueOf(isServer));
                if (isROmodify) {
                    exsistBOdo.updateRow(boRow);
                }
                // COMPUTERS is a comma-separated list. Each name is checked, trimmed, for
                // characters other than letters, digits and hyphens, and all bad names are
                // reported together. "PC1,PC-2,PC_3" rejects the row and names PC_3. An empty list
                // passes.
                String computerNamesList = csvReader
                    .get("COMPUTERS");
                StringTokenizer st = new StringTokenizer(
                        computerNamesList, ",");
                boolean isComputerverify = true;
                StringBuffer faultComputerName = new StringBuffer();
                while (st.hasMoreElements()) {
                    String computerName = (String) st.nextElement();
                    boolean isvalid = isValidDomainName(computerName);
                    if (isvalid) {
                        if (faultComputerName.toString().length() > 0) {
                            faultComputerName.append(",");
                        }
                        faultComputerName.append(computerName);
                        isComputerverify = false;
                    }
                }
                if (!isComputerverify) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader, I18N.getMsg("dc.admin.RO.csv_import.invalid_comp",
                                                                      new Object[] { faultComputerName.toString() }));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // Persists every staged row in one call. The returned DataObject replaces the
                // local one, so the reads that follow see what the update returned.
                exsistBOdo = DataAccess.update(exsistBOdo);
                if (isServer) {
                    // The distribution server resource is registered with the live resource
                    // extension, and its computer XML is generated using the isallowXMLGen value
                    // decided above.
                    Long disServerResourceID = (Long) exsistBOdo
                        .getFirstValue("DisServerResource", "RESOURCE_ID");
                    SoMUtil.getInstance()
                        .addOrUpdateResourcesToResourceLiveExt(
                                                               Collections
                                                               .singletonList(disServerResourceID));
                    new DSUtil().generateDSComputerXML(exsistBOdo, isallowXMLGen,customerId);
                }
                // A new branch's ID is read from the saved BranchAgentDetails row; if that read
                // fails, -1 stays.
                if (roID == -1L) {
                    roID = getBranchOfficeID(exsistBOdo, roID);
                }
                // The COMPUTERS cell is passed as it was read, not as the trimmed names that were
                // checked.
                WANHandler.getInstance().createComputerNamesFile(roID,
                        computerNamesList, customerId);
                // Committed before the MSI change. A later MSI failure counts the row as failed,
                // but the branch stays saved.
                transactionComit();
                // Regenerates the agent package settings of this branch only, with the run's
                // shared regeneration time. A false result logs, adds the row to the error files
                // and counts a failure, with no success counted.
                boolean isAgentSuccess = WANHandler.getInstance()
                    .modifyMSIPropertyForBranchOffice(
                                                      new String[] { roID.toString() }, true,
                                                      regenerationTime);
                if (!isAgentSuccess) {
                    mstCreationLogger
                        .severe("MST Creation failure for the imported branch office id "
                        + roID);
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.agent_msi_fail"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                    continue;
                }
                // The event log entry and the success count share one try. If logging throws, the
                // row counts as neither success nor failure.
                try {
                    String msg = null;
                    Object remarksarg = roName;
                    if (isROmodify) {
                        msg = "desktopcentral.webclient.admin.som.RO_added_success_through_csv";
                        DCEventLogUtil.getInstance().addEvent(EventConstant.DS_DEFN_SUCCESS, userName,
                                null, msg, remarksarg, false, customerId);
                    } else {
                        msg = "desktopcentral.webclient.admin.som.RO_modified_success_through_csv";
                        DCEventLogUtil.getInstance().addEvent(EventConstant.DS_MOD_SUCCESS, userName,
                                null, msg, remarksarg, false, customerId);
                    }
                    sucessCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_SUCESS_COUNT",
                                                String.valueOf(sucessCount));
                } catch (Exception ex) {
                    out
                        .log(Level.WARNING,
                        "Exception in winaccess provider while creating msi : ",
                        ex);
                    out.log(Level.WARNING,
                            "Exception in creating msi DO : {0} ", exsistBOdo);
                }
                mstCreationLogger
                    .log(Level.INFO,
                    " ======================Remote offices From CSV [Add/Modify] -  Remote Office {0}  ====================== ",
                    new Object[] { roName });
                mstCreationLogger
                    .log(Level.INFO,
                     "___________________________________________________________________________________________________________________________________________");
            }
            // Runs once after the loop. It switches the MST log source to the secondary IP change,
            // then calls regenerateDSServerINFOXML with null and the no-argument
            // modifyMSIPropertyForBranchOffice.
            if (isSecondaryIPChanged) {
                mstCreationLogger.log(Level.INFO,
                                      " ======================Secondary IP Changed, Regenerate all Branch MST'S  ====================== ");
                MSTLogHandler.getInstance().setSource("Secondary IP Changed, CSV Import");
                new AgentUtil().regenerateDSServerINFOXML(null);
                new WANHandler().modifyMSIPropertyForBranchOffice();
            }
            // The summary display is switched on whatever the outcome; closeImportSummary later
            // sets it back to none.
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_MESSAGE_STATUS", "block");
            // Metadata is regenerated, and the no-branch banner hidden, only when at least one row
            // succeeded.
            if (sucessCount > 0) {
                dcMetaDataUtil.generateMetaData();
                dcMetaDataUtil.generateMasterMetaData(customerId);
                MessageProvider.getInstance().hideMessage("NO_REMOTE_OFFICE_ADDED", customerId);
            }
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_SUCESS_COUNT", String
                                        .valueOf(sucessCount));
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_FAIL_COUNT", String
                                        .valueOf(faultCount));
            // No success and no failure means no record had a remote office name. A file of blank
            // rows, for example, sets RO_IMPORT_NO_DATA to true.
            if (sucessCount == 0 && faultCount == 0) {
                SyMUtil.updateUserParameter(userID, "RO_IMPORT_NO_DATA",
                                            "true");
            }
        } catch (Exception exp) {
            // Any exception stops the remaining rows. The current row's transaction is rolled
            // back, and counts already stored for earlier rows stay.
            exp.printStackTrace();
            try {
                SyMUtil.getUserTransaction().rollback();
            } catch (Exception rollbackEx) {
                out.log(Level.FINE, "No open transaction to roll back after import failure", rollbackEx);
            }
        } finally {

            // Always marks the import FINISHED, so getImportDetails stops showing progress even
            // after a failure.
            try {
                SyMUtil
                    .updateUserParameter(userID, "RO_IMPORT_STATUS", "FINISHED");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the branch ID from the saved BranchAgentDetails row. On any failure, including a
     * missing row, the passed-in ID is returned unchanged.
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
     * Maps the IP scope import parameters to the same IMPORT_CSV_* attributes that
     * getImportDetails uses. FINISHED with message status "block" shows the summary. A count that
     * is null or "0" is left out, and when both are left out IMPORT_CSV_EMPTY is set. Success "3"
     * with fail "0" gives SUMMARY block, SUCESS 3, and no FAIL or EMPTY.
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
                    // This reader uses the key IP_IMPORT_SUCCESS_COUNT, while the remote office
                    // keys are spelled SUCESS. Each key must match its writer exactly.
                    String sucessCount = SyMUtil.getUserParameter(userID, "IP_IMPORT_SUCCESS_COUNT");
                    if(sucessCount != null && !sucessCount.equalsIgnoreCase("0"))
                    {
                        request.setAttribute("IMPORT_CSV_SUCESS", sucessCount);
                    }

                    String failedCount = SyMUtil.getUserParameter(userID, "IP_IMPORT_FAIL_COUNT");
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
                // For a finished import the progress display is always hidden, whether or not the
                // summary is shown.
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
     * Same mapping for the remote office import. It reads the RO_IMPORT_* keys that
     * importRemoteOfficesFromCSV writes, including the RO_IMPORT_SUCESS_COUNT spelling. STARTED
     * shows progress only, and any other status hides both displays.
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
     * True when Integer.parseInt accepts the text. Null, blanks, spaces around the digits and
     * values beyond int range fail. "8080" and "+80" give true; " 8080" and "2147483648" give
     * false.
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
     * True only for an int above zero. "0", "-5" and text that does not parse give false.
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
    /**
     * True when the int is 65536 or more, and callers treat true as out of range. "65535" gives
     * false, "65536" gives true, and text that does not parse gives false.
     */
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
     * Finds any character outside letters, digits, hyphen, underscore and space. An empty string
     * has none and passes. The pattern is compiled again on every call.
     */
    private boolean isContainsSPLChar(String str){
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\-_ ]");
        Matcher matcher = pattern.matcher(str);

        return matcher.find();
    }
    /**
     * True when the trimmed text holds any character other than a letter, digit or hyphen, so
     * callers treat true as invalid. "PC-01" gives false; "pc.local" and "PC_3" give true. Null
     * input throws NullPointerException.
     */
    private boolean isValidDomainName(String str){
        Pattern pattern = Pattern.compile("[^A-Za-z0-9\\-]");
        Matcher matcher = pattern.matcher(str.trim());

        return matcher.find();
    }

    
    /**
     * Schedules the remote office import task with operation type 6401. It passes the user ID,
     * login name, customer and the open CsvReader, so the task reads the upload through that
     * reader when the scheduler runs it.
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
     * Writes the branch's regeneration progress as UTF-8 JSON. A missing or non-numeric branch_id,
     * or a failed lookup, is logged and answered with an empty JSON object.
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
    
    /**
     * Sets the user's remote office import to STARTED before scheduling the task, so the list page
     * rendered at the end shows progress at once. An exception is printed, and the list page still
     * renders through showBranchList.
     */
    public ActionForward importRemoteOfficeDetails(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response)throws Exception{
          
        try 
        {
            setSelectTabParam(request); 
            Long userID = SYMConfigUtil.getUserID(request);
            SyMUtil.updateUserParameter(userID, "RO_IMPORT_STATUS", "STARTED");
            Long customerId = MSPWebClientUtil.getCustomerID(request);

            DynaActionForm dynaForm = (DynaActionForm)form;
            FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "IMPORT_RO_CSV_FILE");
            InputStreamReader is = new InputStreamReader(csvFile.getInputStream());
            BufferedReader br = new BufferedReader(is);
            CsvReader reader = new CsvReader(br);

            String userName =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            ImportROFromCSVThread(userID, reader, userName, customerId);
            // Reads the status just set, which normally still reads STARTED; showBranchList reads
            // the same parameters again.
            getImportDetails(request);

            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "false");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return showBranchList(mapping, form, request, response);
    }
    
    /**
     * IP scope counterpart of importRemoteOfficeDetails. IP_IMPORT_STATUS is set to STARTED, the
     * same task class is scheduled with operation type 6402 and the ip-prefixed property keys, and
     * the IP scope page is rendered even after an exception.
     */
    public ActionForward importIPScope(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response)throws Exception{
        
        try 
        {
            out.log(Level.INFO,"Inside import ip scope action ");
            setSelectTabParam(request);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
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

    /**
     * Opens the import dialog. IMPORT_CSV_STATUS is "block" only while the remote office import
     * status is STARTED, and "none" for any other value, including FINISHED or no value.
     */
    public ActionForward showROUI(ActionMapping mapping , ActionForm form ,HttpServletRequest request,HttpServletResponse response){
        
        try 
        {
            setSelectTabParam(request);
            Long userID = SYMConfigUtil.getUserID(request);
            String impStatus = SyMUtil.getUserParameter(userID, "RO_IMPORT_STATUS");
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

    /**
     * Prepares the add or modify branch form. A branchId loads that branch and moves its members
     * into the selected-computer table under a service ID. Without a branchId, a new form gets a
     * service ID from the current time. Domain choices, license flags and the customer ID are
     * added before forwarding, and any exception forwards with an alert.
     */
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
            // DEFAULT_HTTPS is set only when the security parameter exists.
            String httpsEnabledByDefault = SecurityUtil.getSecurityParameter("ENABLE_WAN_HTTPS");
            if (httpsEnabledByDefault != null)
            {
                request.setAttribute("DEFAULT_HTTPS", httpsEnabledByDefault);
            }
            String gdprIsExistingCustomer = SyMUtil.getSyMParameter("gdprIsExistingCustomer");
            // A missing GDPR parameter is sent to the view as "false".
            gdprIsExistingCustomer = (gdprIsExistingCustomer == null) ? "false" : gdprIsExistingCustomer;
            request.setAttribute("gdprIsExistingCustomer", gdprIsExistingCustomer);            
            String closeServerOSMsgForVista = SyMUtil.getUserParameter(userID, "CLOSE_SERVER_OS_MSG_FOR_VISTA");
            if (closeServerOSMsgForVista == null || closeServerOSMsgForVista.equals("false")) {
                String osName = SyMUtil.getServerOS();
                if (osName.indexOf("Vista") != -1 || osName.indexOf("2008") != -1 || osName.indexOf("Windows 7") != -1) {
                    request.setAttribute("SERVER_OS", osName);
                }
            }
            try {
                // The canonical host name is shown. A lookup failure logs and leaves "--".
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
            Long branchId = new Long(-1);
            if (branchIdString != null) {
                // The ID is trimmed and parsed. A non-numeric value throws, and the form is shown
                // with an alert.
                branchId = new Long(branchIdString.trim());
            }
            dynaForm = BranchOfficeWebclientUtil.getBranchOfficeForm(dynaForm, request, branchId);
            if (branchId != -1) {
                // For an existing branch, the service ID returned by the migration goes into the
                // form so the page can add to and remove from the same selection.
                dynaForm.set("uniqueServiceID", WANUtil.getInstance().migrateBranchMemberToBranchSelectedRel(branchId, request));
                request.setAttribute("isADConnectorBranch", Boolean.valueOf(ADConnectorUtil.checkIsADConnectorBranch(branchId)));
            } else {
                dynaForm.set("uniqueServiceID", System.currentTimeMillis());
                // New branches on non-MSP, non-SAS setups start with distribution server and WAN
                // agent installation preselected.
                if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                    dynaForm.set("installDS", true);
                    dynaForm.set("installWANAgent", true);
                }
            }

            // Any non-blank branchId, which marks an edit, makes the customer choice fixed.
            if (StringUtils.isNotBlank(branchIdString)) {
                request.setAttribute("isSelectable", Boolean.FALSE.toString());
                out.log(Level.INFO, "Form for adding new branch.But Customer Name selected....");
            } else {
                request.setAttribute("isSelectable", Boolean.TRUE.toString());
                out.log(Level.INFO, "Form for adding new branch.....");
            }
            List domainList = SoMHandler.getInstance().getAllManagedDomains();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // On a non-MSP setup with no managed domains, the local domain is offered only when
            // isAD returns 3. Its NetBIOS name fills NAME and DOMAIN_NETBIOS_NAME, and it is
            // marked as an AD domain.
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
                // Only NAME is read here, so every entry must carry it. Entries are removed
                // through the iterator, as in addBranchOfficeComputer.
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
            // && binds tighter than ||. With a license version present, the toggle is hidden when
            // the product is none of Enterprise, UEM, Patch and Tools_Professional and the license
            // type is not T, or whenever the type is F. Standard with type R hides it; Enterprise
            // with F hides it; Standard with T keeps it.
            if (licenseVersion != null && (!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))) {
                request.setAttribute("ENTERPRISE_ENABLE", "false");
            }
            if (DCCoreUserHandler.isSuperAdminLoginID(userID)) {
                request.setAttribute("isSuperAdmin", "true");
            }
            request.setAttribute("DomainCredential", new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // For MSP setups: a new form with customerIDSelected uses that customer, and an edit
            // uses the customerid request attribute, which must already hold a Long at this point.
            // Otherwise a null current customer becomes -1.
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
	
    /**
     * MSP only. Fills the form with NAT properties for the keys it declares, and uses the form's
     * secondaryIP when NAT_ADDRESS stays blank. Also sets the customer list for the login user.
     */
    private void updateNatIPsToForm(HttpServletRequest request, DynaActionForm dynaForm) throws Exception{
                boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                if(isMsp){
                    Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    List customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                    request.setAttribute("CUSTOMERLIST", customerList);
                    HashMap natProps = ApiFactoryProvider.getServerSettingsAPI().getAllNATProperties();
                    setMapinForm(natProps, dynaForm);
                    String natIP = (String) dynaForm.get("NAT_ADDRESS");
                    if (natIP == null || natIP.equalsIgnoreCase("")) {   
                    dynaForm.set("NAT_ADDRESS", dynaForm.get("secondaryIP"));
                    }
                }
               
        }
        
        /**
         * Copies only keys that the form already declares, because DynaActionForm.set rejects
         * unknown property names. Extra map entries are ignored.
         */
        private void setMapinForm (HashMap dynaMap, DynaActionForm dynaForm){
            Iterator it = dynaMap.keySet().iterator();
            Map dynaFormMap = dynaForm.getMap();
            while(it.hasNext()){
                String key=(String)it.next();
                if(dynaFormMap.containsKey(key)){
                    dynaForm.set(key, dynaMap.get(key));
                }
            }
            
            
        }
        
        /**
         * Builds or modifies the branch MSI files from the form map and always answers with JSON
         * from the finally block. An exception whose message contains "CheckParamsProblem::" adds
         * a displayMessage; any other exception leaves the empty object.
         */
        public ActionForward createModifyMSI(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException{
        String displayMessage = "";
        org.json.JSONObject resultJSON = new org.json.JSONObject();
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            Locale locale = request.getLocale();
            Map msiMap = dynaForm.getMap();
            resultJSON = BranchOfficeWebclientUtil.createModifyMSIFiles(msiMap, request, locale);
            setSelectTabParam(request);
        }catch(Exception e){
          e.printStackTrace();
            if(e.getMessage() != null && e.getMessage().contains("CheckParamsProblem::")){
                displayMessage = "Error occurred while checking necessary params. Please contact support for further help.";
                resultJSON.put("displayMessage", displayMessage);
            }
          
        }finally{
         response.addHeader("Content-Type", "application/json");
         response.getWriter().write(resultJSON.toString());
      }        
        return null;
     }
        
        /**
         * Returns the stored secondary IP as it is, including a "--" placeholder, unlike
         * getServerIPs, which falls back to the primary. Returns null when no server row exists or
         * the read fails.
         */
        private String getSecondaryIP() {      
        String existingIP = "";
        try{
            DataObject dataObject = SyMUtil.getDCServerInfoDO();
            if(dataObject.isEmpty()){
           return null;
            }
            Row r = dataObject.getRow("DCServerInfo");
            existingIP = (String) r.get("SERVER_SEC_IPADDR");
            return existingIP;
        }
        catch(Exception e){
           out.log(Level.WARNING, "Caught exception while checking for secondary ip change  ", e);
           return null;
        }
    }
    
    /**
     * idList is a colon-separated list of branch IDs whose MSI properties are regenerated. If
     * lanAgent is present, with any value, the LAN agent is modified instead. The plain-text
     * reply, written in finally, is the literal "sucsses" or "failed", and a missing idList still
     * answers "sucsses".
     */
    public ActionForward updateBranchAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       setSelectTabParam(request);
       String msg = "";
       
       try {
           String idList = request.getParameter("idList");
           String lanAgent = request.getParameter("lanAgent");
           if(idList!=null) {
               if(lanAgent!=null) {
                   AgentUtil agentUtil = new AgentUtil();
                   agentUtil.ModifyLanAgent();
               }
               else {
                   String[] id = idList.split(":");
                   WANHandler wHandler = new WANHandler();
                   wHandler.modifyMSIPropertyForBranchOffice(id);
               }
           }
           msg = "sucsses";
       }catch(Exception e) {
           out.log(Level.WARNING, "Exception while updating agents : ", e);
           msg = "failed";
       }finally{
           response.getWriter().write(msg);
       }
       return null;
    }

    /**
     * Ajax check for the add or edit branch form. The reply is "success", or a duplicate-name
     * message for a new branch whose customer already has that name, or a message naming another
     * branch that already uses the chosen distribution server. The server message replaces the
     * name message when both apply, and errors reply "Error".
     */
    public ActionForward validateName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       String branchName = request.getParameter("branchName");
       String customerIdStr = request.getParameter("customerId");
       branchName = branchName.trim();
       out.log(Level.INFO, "Checking if the branchName: " + branchName + " exist ");
       String message = "success";

       try {
          Long customerId = null;
          // Without customerId, the default customer is used.
          if (customerIdStr == null) {
               customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
		  }else{
                 customerId = new Long(customerIdStr.trim());
             }
          Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.EQUAL, false);
          Criteria cusCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
          criteria = criteria.and(cusCriteria);
          DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
          String branchId = request.getParameter("branchId");
          // The duplicate-name check applies only to new branches, where branchId is missing or
          // "-1".
          if (branchId == null || branchId.equalsIgnoreCase("-1")) {
             if (branchDO.size("BranchOfficeDetails") > 0) {
                message = I18N.getMsg("dc.admin.RO.csv_import.RO_name_duplicate", new Object[0]);
             }
          }

          String isEnableDistributionServer = request.getParameter("communicationType");
          if (isEnableDistributionServer != null && isEnableDistributionServer.equals("true")) {
             String distributionServerDomainName = request.getParameter("domainName");
             String distributionServerName = request.getParameter("dsName");
             // For an edit, the old branch name is compared instead, so a server owned by this
             // same branch is not a conflict. Editing BR1 whose server belongs to BR1 passes; a
             // server owned by BR2 is reported.
             if (branchId != null && !branchId.equals("-1")) {
                branchName = request.getParameter("oldBranchName");
             }

             String oldBranchName = this.isUsedResource(distributionServerDomainName, distributionServerName, customerId);
             if (oldBranchName != null && branchName != null && !oldBranchName.equalsIgnoreCase(branchName)) {
                message = I18N.getMsg("dc.admin.RO.csv_import.DS_already_specified", new Object[]{oldBranchName});
             }
          }

          out.log(Level.INFO, "The validation of remote office name" + branchName + " is " + message);
          response.getWriter().write(message);
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while checking if the branchName exist : ", e);
          response.getWriter().write("Error");
       }

       return null;
    }

    /**
     * Deletes a branch by ID and name. Both parameters are required and trimmed before the try.
     * The customer comes from the branch row, or stays null when no row matches. On success the
     * boundary XML is regenerated, the deletion is logged, "success" is written, and
     * NO_REMOTE_OFFICE_ADDED is unhidden if the customer has no branches left. A false result
     * writes nothing.
     */
    public ActionForward deleteBranch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       String branchIdString = request.getParameter("branchId").trim();
       String branchName = request.getParameter("branchName").trim();
       Long branchId = new Long(branchIdString);

       out.log(Level.INFO, "Deleting branch : " + branchIdString);

       try {
    	  Long customerID = null;
          Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
          Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
          DataObject branchDO = SyMUtil.getPersistence().get("BranchOfficeDetails", crit);
          if(!branchDO.isEmpty()){
        	  customerID = (Long)branchDO.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
          }
          if (BranchOfficeUtil.deleteBranchOffice(branchId, branchName, customerID, userID)) {
        	  BranchOfficeUtil.generateBranchBoundaryXML(customerID);
              request.getLocale();
             String i18n = I18N.getMsg("desktopcentral.webclient.admin.som.RO_deleted_success", new Object[]{branchName});
             DCEventLogUtil.getInstance().addEvent(EventConstant.DS_DEL_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, false, customerID);
             response.getWriter().write("success");
             boolean isBOAvailable = WANUtil.getInstance().isBOAvailable(customerID);
             if (!isBOAvailable) {
                MessageProvider.getInstance().unhideMessage("NO_REMOTE_OFFICE_ADDED", customerID);
             }
          } else {
             out.log(Level.INFO, "Response message if failed for branchId : {0} branchName : {1} ", new Object[]{branchId, branchName});
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while deleting branch ID : " + branchId, e);
          response.getWriter().write("Error");
       }

       return null;
    }

    /**
     * Absolute agent directory: the client data parent, then the customer's relative directory,
     * then agent.
     */
    private String getAgentDir(Long customerId) {
        return DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId)+File.separator+"agent";
    }
    

    /**
     * Returns one HashMap per branch with name, id, hasDS and agentLoc, built from the filter data
     * object with no criteria. A query failure returns an empty or partial list.
     */
    public ArrayList getAllBranchesForFilter() {
       out.log(Level.FINE, "Getting branch office names...");
       ArrayList nameList = new ArrayList();

       try {           
          DataObject dataObject = BranchOfficeUtil.createBODataObjectForFilter((Criteria)null);
          Iterator iter = dataObject.getRows("BranchOfficeDetails");

          while(iter.hasNext()) {
             Row row = (Row)iter.next();
             HashMap branchHash = new HashMap();
             String branchName = (String)row.get("BRANCH_OFFICE_NAME");
             branchHash.put("name", branchName);
             branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
             branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
             branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
             nameList.add(branchHash);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
       }

       return nameList;
    }

    
    /**
     * Puts the branches mapped to the login ID on the request. When the list is non-empty it sets
     * containsBranches, the list under two attribute names and its size; remoteOfficeListSize is
     * always set. The returned list is always empty, so callers read the attributes.
     */
    public ArrayList getAllBranches(HttpServletRequest request) {
            out.log(Level.FINE, "Getting branch office names...");
            ArrayList nameList = new ArrayList();

            try {
                Long loginID = SYMClientUtil.getLoginId(request);
                List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);

                // A null mapping is treated as no branches.
                branchNameList = (branchNameList == null) ? new ArrayList() : branchNameList;
                int branchSize = branchNameList.size();
                if(branchSize > 0){
                   request.setAttribute("containsBranches", "true");
                   request.setAttribute("branchNameList", branchNameList);
                   request.setAttribute("moveBranchNameList", branchNameList);
                   request.setAttribute("moveRemoteOfficeListSize", branchSize);
                }else{
                   request.setAttribute("containsBranches", "false");
                }
                request.setAttribute("remoteOfficeListSize", branchSize);

            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
            }

            return nameList;
        }
       
    /**
     * All branches, unfiltered, as HashMaps with the same four keys that
     * convertToXMLForDownloadAgent reads. A query failure gives an empty or partial list.
     */
    public ArrayList getAllBranches() {
       out.log(Level.FINE, "Getting branch office names...");
       ArrayList nameList = new ArrayList();

       try {
          DataObject dataObject = BranchOfficeUtil.createBODataObject((Criteria)null);
          Iterator iter = dataObject.getRows("BranchOfficeDetails");

          while(iter.hasNext()) {
             Row row = (Row)iter.next();
             HashMap branchHash = new HashMap();
             String branchName = (String)row.get("BRANCH_OFFICE_NAME");
             branchHash.put("name", branchName);
             branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
             branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
             branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
             nameList.add(branchHash);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
       }

       return nameList;
    }
    
    /**
     * Same map shape, limited to one customer. Used for the MSP download list and by
     * setAttributeForRemoteOffice.
     */
    public ArrayList getAllBranches(Long customerId) {
        ArrayList nameList = new ArrayList();

        try {
        	Criteria customerIdCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject dataObject = BranchOfficeUtil.createBODataObject(customerIdCriteria);
            Iterator iter = dataObject.getRows("BranchOfficeDetails");

            while(iter.hasNext()) {
               Row row = (Row)iter.next();
               HashMap branchHash = new HashMap();
               String branchName = (String)row.get("BRANCH_OFFICE_NAME");
               branchHash.put("name", branchName);
               branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
               branchHash.put("hasDS", row.get("HAS_MASTERAGENT"));
               branchHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
               nameList.add(branchHash);
            }
         } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
         }

      return nameList;
    }
    
    /**
     * Returns "Show" when some non-local branch has no member resource. Returns "Close" when all
     * have one, or when the check throws.
     */
    public String getAndSetshowHideStatus(String status) {
       String returnStatus = "Close";

       try {           
          boolean isRemoteAgentInstalled = this.isRemoteOffAgentInstalled();

          if (!isRemoteAgentInstalled) {
             returnStatus = "Show";
          }

          out.log(Level.INFO, "info status => " + returnStatus);
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting/setting show-hide flag for info msg : ", e);
          returnStatus = "Close";
       }

       return returnStatus;
    }

    // True when no remote office other than "Local Office" is left without a member resource
    public boolean isRemoteOffAgentInstalled()throws Exception {
       out.log(Level.INFO, "Checking - is any remote office agent installed : ");

       // The left join keeps branches with no member rows, and the null RESOURCE_ID criterion then
       // keeps only those. With BR1 having members and BR2 none, the result holds BR2 and the
       // method returns false.
       SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
       Column branchColumn = new Column("BranchOfficeDetails", "*");
       Column branchMemberRel = new Column("BranchMemberResourceRel", "*");        
       ArrayList colList = new ArrayList();
       colList.add(branchMemberRel);
       colList.add(branchColumn);
       selectQuery.addSelectColumns(colList);
       Join relationJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
       selectQuery.addJoin(relationJoin);     
       Criteria agentNotInstalled = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), (Object)null, QueryConstants.EQUAL);
       Criteria notLocal = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
       selectQuery.setCriteria(notLocal.and(agentNotInstalled));         
       DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
       
      if(dataObject.isEmpty()) {
          out.log(Level.INFO, "All branches have managed computers ");
          return true;
      } else {
          out.log(Level.INFO, "All branches do not have managed computers ");
          return false;
      }
    }

    /**
     * Sends the branch's computer names as a computernames.txt attachment, one name per line using
     * the line.separator property. A missing or non-numeric branchId is logged, and nothing is
     * written.
     */
    public ActionForward exportComputerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
       try {
    	   setSelectTabParam(request);
          out.log(Level.INFO, "Exporting computers the branch in csv format ");
          request.getParameter("branchName");
          String branchId = request.getParameter("branchId");
          ArrayList computerList = this.getComputerList(new Long(branchId));
          Iterator computerNameIter = computerList.iterator();
          String computersInBranch = "";

       while(computerNameIter.hasNext()) {
          String name = (String)computerNameIter.next();
          // The first name starts the text, and later names are prefixed with a separator, so
          // there is no trailing separator before println adds its own line end.
          if (computersInBranch == "") {
             computersInBranch = name;
          } else {
             computersInBranch = computersInBranch + System.getProperty("line.separator") + name;
          }
       }

       response.setContentType("text/plain");
       response.setHeader("Content-Disposition", "attachment; filename=computernames.txt");
       response.getWriter().println(computersInBranch);
    } catch (Exception e) {
       out.log(Level.WARNING, "Exception while export list of computers......", e);
    }

       return null;
    }

    /**
     * Joins the branch's member relations to Resource and collects each Resource NAME. An error
     * logs and returns the names gathered so far, possibly none.
     */
    public ArrayList getComputerList(Long branchId) {
       out.log(Level.INFO, "Going to get computers in branch - " + branchId);
       ArrayList computerList = new ArrayList();

       try {
          SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
          Column branchMemberRel = new Column("BranchMemberResourceRel", "*");
          Column resource = new Column("Resource", "*");
          ArrayList colList = new ArrayList();
          colList.add(branchMemberRel);
          colList.add(resource);
          selectQuery.addSelectColumns(colList);
          Join relationJoin = new Join("BranchMemberResourceRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
          selectQuery.addJoin(relationJoin);
          selectQuery.setCriteria(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
          DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
          Iterator resourceIter = dataObject.getRows("Resource");

          while(resourceIter.hasNext()) {
             Row r = (Row)resourceIter.next();
             String computerName = (String)r.get("NAME");
             computerList.add(computerName);
          }
       } catch (Exception e) {
          out.log(Level.WARNING, "Exception while getting computers list...........", e);
       }

       return computerList;
    }

    /**
     * Returns the name of the branch whose distribution server is the given machine for this
     * customer, or null when there is none. An error also returns null, which callers treat the
     * same as a free machine.
     */
    public String isUsedResource(String dServerDomainName, String dServerName, Long customerId) {
       String sourceMethod = "isUsedResource";

       try {
          DataObject data = this.getMasterAgentResDO(dServerDomainName, dServerName, customerId);
          if (data.size("DisServerDetails") <= 0) {
             return null;
          } else {
             Row boRow = data.getRow("BranchOfficeDetails");
             return (String)boRow.get("BRANCH_OFFICE_NAME");
          }
       } catch (Exception e) {
          out.log(Level.WARNING, sourceMethod + "Caught exception while retrieving the resource already added other branch office.", e);
          return null;
       }
    }


    /**
     * Builds a RemoteOffices root with one RemoteOffice element per branch map, carrying name,
     * branchId, location and hasmasteragent attributes. id and hasDS go through String.valueOf, so
     * a null value becomes "null".
     */
    private Element convertToXMLForDownloadAgent(ArrayList branchNameList) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element data = document.createElement("RemoteOffices");
        document.appendChild(data);
        HashMap branchHash;
        Iterator availableAgents = branchNameList.iterator();
        while (availableAgents.hasNext()) {
            branchHash = (HashMap) availableAgents.next();
            Element remoteOfficeElement = document.createElement("RemoteOffice");
            remoteOfficeElement.setAttribute("name", (String) branchHash.get("name"));
            remoteOfficeElement.setAttribute("branchId", String.valueOf(branchHash.get("id")));
            remoteOfficeElement.setAttribute("location", (String) branchHash.get("agentLoc"));
            remoteOfficeElement.setAttribute("hasmasteragent", String.valueOf(branchHash.get("hasDS")));
            data.appendChild(remoteOfficeElement);
        }
        return data;
    }

    /**
     * Serializes the element into a byte buffer and prints it. PrintWriter.print turns the buffer
     * into text through ByteArrayOutputStream.toString, which uses the platform default charset.
     */
    private void writeXMLContentToResponse(HttpServletResponse response, Element data) throws TransformerConfigurationException, TransformerException, IOException {
        ByteArrayOutputStream outNode = null;
        PrintWriter writer = null;
        response.setContentType("text/xml");
        DOMSource source = new DOMSource(data);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        outNode = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(outNode);
        transformer.transform(source, result);
        writer = response.getWriter();
        writer.print(outNode);
    }

    /**
     * Inner joins Resource to DisServerDetails to BranchOfficeDetails, so only a machine that is
     * some branch's distribution server matches. Name and domain criteria pass an extra false
     * argument, and the customer must match exactly.
     */
    public DataObject getMasterAgentResDO(String dServerDomainName, String dServerName, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria resNameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), dServerName, QueryConstants.EQUAL, false);
        Criteria resDomaiNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dServerDomainName, QueryConstants.EQUAL, false);
        Criteria customerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        query.setCriteria(resNameCriteria.and(resDomaiNameCriteria).and(customerIdCriteria));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("Resource", "DisServerDetails", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DisServerDetails", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        return resultDO;
    }

   
    /**
     * True when at least one non-local branch marked HAS_MASTERAGENT has a distribution server
     * with DS_STATUS 22. False otherwise, or on error.
     */
    public boolean isManagedRomoteOffices() {
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.valueOf(true), QueryConstants.EQUAL));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            selectQuery.addJoin(masterAgentJoin);
            DataObject data = SyMUtil.getPersistence().get(selectQuery);
            if (data.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation ", exp);
        }
        return false;
    }
    
    /**
     * IP scope page, with toolID 46. The attributes set before the try are outside its error
     * handling. Inside the try, a failure sets BranchListSize to 0 and the page still renders.
     */
    public ActionForward showRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        out.logp(Level.INFO, className, "showRemoteOfficeBoundary", "Start of Remote Office show");
        setSelectTabParam(request);
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        request.setAttribute("selectedTreeElem", "IPScope");
        request.setAttribute("setInnerTab", "branchOfficeboundary");
        request.setAttribute("computersPage", "false");
        request.setAttribute("summarypage", "true");
        request.setAttribute("isSummary", CustomerInfoThreadLocal.getSummaryPage());
        request.setAttribute("toolID", String.valueOf(46));
       
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        getIPScopeImportDetails(request);
        String mst_creation_inprogress =(String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
      
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
       if(!isMSP){
               request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
	    }else  {
	            setAttributeForRemoteOffice(request);
	            
	    }
       // Read outside the try. Inside, its size and contents go to the view as BranchListSize and
       // BranchList.
       Map branchList = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion(); 
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();      	
            request.setAttribute("BranchListSize", branchList.size());
            request.setAttribute("BranchList", branchList);
            request.setAttribute("containsBranches", "true");
            getAllBranches(request);
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("summarypage", "true");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            // On this page only the macOS setting triggers the platform details refresh.
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")){
            SoMUtil.getInstance().updateOsPlatformDetails(request);            
            }  
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID)); 
            if(licenseVersion != null && (productType.equalsIgnoreCase("Standard")|| productType.equalsIgnoreCase("TOOLSADDON") || licenseType.equalsIgnoreCase("F")))
            {               
               request.setAttribute("ENTERPRISE_ENABLE", "false");               
            } 
        } catch (Exception e) {
            request.setAttribute("BranchListSize", 0);
            out.logp(Level.SEVERE, className, "showRemoteOfficeBoundary", "Exception ", e);
        }

	out.logp(Level.INFO, className, "showRemoteOfficeBoundary", "End of Remote Office show");
	// Queried when the page is finished, so the flag reflects the current branches.
	request.setAttribute("isBOCreated", isBOCreated());
       return mapping.findForward("remoteOfficeBoundary");
   }
    
    /**
     * Read-only IP scope page. It sets only navigation, the view name and the mapped branch list.
     */
    public ActionForward showRemoteOfficeBoundaryRead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        out.logp(Level.INFO, className, "showRemoteOfficeBoundaryRead", "Start of Remote Office show");
        request.setAttribute("setInnerTab", "branchOfficeboundary");
        request.setAttribute("selectedTab", "Home");
        if (CustomerInfoUtil.isPMP()) {
            request.setAttribute("selectedTab", "Admin");
        }
        request.setAttribute("summarypage", "true");
        request.setAttribute("viewName", "BranchOfficeBoundaryInfoView");   
        getAllBranches(request);
        request.setAttribute("viewName", "BranchOfficeBoundaryInfoView");
        request.setAttribute("selectedTreeElem", "IPScope");
        return mapping.findForward("remoteOfficeBoundaryRead");
    }
    
     /**
      * Edit mode, when boundaryid is non-empty, echoes the scope from the request: boundarytype
      * "2" carries network address and subnet mask, any other value start and end IP. Add mode
      * instead loads the branch filter map and blanks the subnet and type.
      */
     public ActionForward showAddorEditRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String boundaryid = request.getParameter("boundaryid");
        if (boundaryid != null && !boundaryid.equals("")) {
            request.setAttribute("BranchListSize", new Integer(0));
            request.setAttribute("boundaryid", boundaryid);
            // branchid must parse as a long in edit mode; the branch name lookup failure only logs
            // and leaves null.
            Long branchId = Long.parseLong(request.getParameter("branchid"));
            String branchname = null;
            try{
                branchname = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
            }catch (Exception ex) {
                Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, null, ex);
            }
            request.setAttribute("branchname", branchname);
            request.setAttribute("branchid", branchId);
            String boundaryType = request.getParameter("boundarytype");
            request.setAttribute("boundarytype", boundaryType);
            if (boundaryType.equals("2")) {
                request.setAttribute("netwokaddress", request.getParameter("netwokaddress"));
                request.setAttribute("subnetmask", request.getParameter("subnetmask"));
            } else {
                request.setAttribute("startip", request.getParameter("startip"));
                request.setAttribute("endip", request.getParameter("endip"));
            }
            try{
                DataObject roBoundaryDO = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo", new Criteria(new Column("BranchOfficeBoundaryInfo", "BOUNDARY_ID"), boundaryid, QueryConstants.EQUAL));
                if(roBoundaryDO != null && !roBoundaryDO.isEmpty() ){
                    Row ipScopeRow = roBoundaryDO.getRow("BranchOfficeBoundaryInfo");
                    Object ipScopeDesc = ipScopeRow == null ? "" : (ipScopeRow.get("IP_SCOPE_DESC"));
                    // A stored "--" description is shown as empty text.
                    request.setAttribute("ipscopedesc", String.valueOf(ipScopeDesc).equals("--") ? "" : ipScopeDesc );
                }
            }
            catch(DataAccessException ex){
                Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, "Exception in getting ip scope description", ex);
            }
        } 	
        else {
            Map branchList = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
            request.setAttribute("BranchListSize", branchList.size());
            request.setAttribute("BranchList", branchList);
            request.setAttribute("subnetmask", "");
            request.setAttribute("boundarytype", "");
        }
        request.setAttribute("summarypage", "true");
        request.setAttribute("isSummary", CustomerInfoThreadLocal.getSummaryPage());
        out.logp(Level.INFO, className, "showAddorEditRemoteOfficeBoundary", "Show Add or Edit IP Scope");
        return mapping.findForward("showAddorEditRemoteOfficeBoundary");
    }

   public ActionForward addRemoteOfficeBoundary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException 
    {
        Properties prop = new Properties();
        Long boundaryId = Long.parseLong(request.getParameter("boundaryid"));
        Long branchId = Long.parseLong(request.getParameter("branchid"));
         Long boundaryType = Long.parseLong(request.getParameter("isIpRange"));
         
         String startip = request.getParameter("startip");
         String endip = request.getParameter("endip");
         String networkaddress = request.getParameter("networkip");
         String subnet = request.getParameter("subnet");
         Integer subnettype = Integer.parseInt(request.getParameter("subnettype"));
         String ipScopeDesc = request.getParameter("ipscopedesc");
         prop.put("BoundaryID", boundaryId);
         prop.put("BranchID", branchId);
         prop.put("BoundaryType", boundaryType);
         prop.put("StartIp", startip);
         prop.put("EndIp", endip);
         prop.put("NetworkAddress", networkaddress);
         prop.put("SubnetMask", subnet);
         prop.put("SubnetType", subnettype);
         prop.put("BoundaryDesc", ipScopeDesc);
       out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Adding following scope properties: "+prop); 
       Long customerID = CustomerInfoUtil.getInstance().getCustomerId();        
       Boolean isAdded = BranchOfficeUtil.addorupdateBranchBoudaryInfo(prop);
       if(isAdded){
            try{
                SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.getLocale();
                String branchName = null;
                try {
                    branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
                } catch (Exception ex) {
                    out.log(Level.SEVERE, null, ex);
                }
                String i18n = "desktopcentral.webclient.admin.som.IP_Range_Edited"; //maybe this is an edit operation
                String remarsksArgs = startip+"@@@"+endip+"@@@"+branchName;
                if(boundaryId == null || boundaryId == 0){ //nope its a add operation
                    i18n = "desktopcentral.webclient.admin.som.IP_Range_Defined"; //i assume its a range operation
                    if(boundaryType != 1){ //nope its subnet operation
                        i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Defined";
                        remarsksArgs = networkaddress+"@@@"+subnet+"@@@"+branchName;
                    }
                }else if(boundaryType != 1){ //nope its edit subnet operation
                    i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Edited";
                    remarsksArgs = networkaddress+"@@@"+subnet+"@@@"+branchName;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.IP_SCOPE_DEFINED,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),null,i18n,remarsksArgs,false,customerID);
            }catch(Exception e){
                    out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Exception while adding ation view log"+ e);
            }
       }
        
        // The NO_IP_SCOPE_CUSTOMIZED banner is hidden for the current customer whether or not the
        // save succeeded.
        MessageProvider.getInstance().hideMessage("NO_IP_SCOPE_CUSTOMIZED", customerID);
        out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Is ip scope added successfully " + isAdded); 
       response.getWriter().write(isAdded.toString());
        return null; // do nothing
    }

   public ActionForward deleteBoundary(ActionMapping mapping,
      ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws IOException  {
      Long boundaryId = Long.parseLong(request.getParameter("boundaryId"));
      String branchName = request.getParameter("name");
      String boundaryType = request.getParameter("boundarytype");
      String startip = request.getParameter("startip");
      String endip = request.getParameter("endip");
      BranchOfficeUtil.deleteBranchBoudaryInfo(boundaryId);
      try{
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        SYMClientUtil.getCurrentlyLoggedInUserID(request);
        request.getLocale();
        String i18n = "desktopcentral.webclient.admin.som.IP_Subnet_Deleted"; //its subnet operation
        String remarsksArgs = startip+"@@@"+endip+"@@@"+branchName;
        if("1".equals(boundaryType)){ //no its range operation
            i18n = "desktopcentral.webclient.admin.som.IP_Range_Deleted";
        }
        DCEventLogUtil.getInstance().addEvent(EventConstant.IP_SCOPE_DELETED,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),null,i18n,remarsksArgs,false,customerID);
      }catch(Exception e){
         out.logp(Level.INFO, className, "deleteBoundary", "Exception while adding ation view log" + e);      
      }
      out.logp(Level.INFO, className, "deleteBoundary", "End of delete boundary for id: " + boundaryId);
  return null; // do nothing
  }
    
    /**
     * Commits the current user transaction. A failure is logged, not rethrown, so the import loop
     * moves on to its next row.
     */
    private void transactionComit() {
        try {
            SyMUtil.getUserTransaction().commit();
        } catch (Exception ex) {
            Logger.getLogger(BranchOfficeConf.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    

    
    /**
     * Rebuilds the branch name to ID mapping, then redirects to the home page. If the mapping
     * throws, the error is printed and no redirect happens.
     */
    public ActionForward regeneratehtaccess(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            new BranchOfficeUtil().mapRemoteOfficeNameToID();
            QuickLoadUtil.redirectURL("/homePage.do?actionToCall=homePageDetails", request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }
    public ActionForward showIPScopeSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap defaultBranhMap = BranchOfficeUtil.getDefaultBranchNameMap(customerID);
            Integer  isDefaultBranchEnabled = (Integer)defaultBranhMap.get("STATUS");
            // Starts false and turns true only when the stored STATUS equals
            // DEFAULT_RO_STATUS_ENABLE. The whole default branch map also goes to the view.
            request.setAttribute("isDefaultBranchEnabled", false);
            if(isDefaultBranchEnabled !=null && isDefaultBranchEnabled.intValue() == BranchOfficeUtil.DEFAULT_RO_STATUS_ENABLE.intValue()){
                request.setAttribute("isDefaultBranchEnabled", true);
            }
                 getAllBranches(request);
	request.setAttribute("defaultBranhMap", defaultBranhMap);
        out.logp(Level.INFO, className, "showAddorEditRemoteOfficeBoundary", "Show Add or Edit IP Scope");
        return mapping.findForward("showIPScopeSettings");
    }
	
	/**
	 * enableStatus is true only for "true" in any letter case, so a missing value disables. The
	 * boundary XML is regenerated only after a successful update. "true" or "false" is written.
	 */
	public ActionForward addorUpdateDefaultRemoteOffice(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean status = false;
		Properties prop=new Properties();
		try {
			Boolean isEnableDefaultRO=Boolean.valueOf(request.getParameter("enableStatus"));
			String branchIdString = request.getParameter("defaultRemoteOfficeID");
			out.logp(Level.INFO, className, "addRemoteOfficeBoundary", "Adding following scope properties: "+prop);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			status = BranchOfficeUtil.addOrUpdateDefautBranchOffie(customerID, isEnableDefaultRO, branchIdString);
			if(status){
				BranchOfficeUtil.generateBranchBoundaryXML(customerID);
			}
		} catch (Exception e) {
			out.logp(Level.INFO, className, "addRemoteOfficeBoundary","Exception while adding ation view log"+e);
		}
		response.getWriter().write(String.valueOf(status));
		return null;
	}	
	/*
	 * Method to generate the zip file for the agent that will be downloaded from the UI
	 */
	public ActionForward downloadAgentZip(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// Inside this method, out is the response stream rather than the logger, so errors go to
		// mstCreationLogger.
		String methodName = "downloadAgentZip";
		OutputStream out = response.getOutputStream();
		ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Download_Agent");
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Expires", "0");
		// setHeader replaces the earlier Cache-Control value, so "public" is the value sent.
		response.setHeader("Cache-Control", "public");
		response.setHeader("Content-Description:","File Transfer");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Transfer-Encoding", "binary");

		//Setting cookie for file download
		Cookie cookie = DMCookieUtil.generateDMCookies(request, "fileDownloadToken", request.getParameter("fileDownloadToken"));
		cookie.setMaxAge(600);
		response.addCookie(cookie);
		try
		{
			String branchIdString = request.getParameter("branch_id");
			if(branchIdString!= null && !branchIdString.equals(""))
			{
				long branchId = Long.parseLong(branchIdString);
				Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL);
				DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
				Row branchRow = branchDO.getRow("BranchOfficeDetails");
				String branchName = (String)branchRow.get("BRANCH_OFFICE_NAME");
				// The file name keeps only the letters and digits of the branch name, so "BR
				// 1-East" becomes BR1East.zip.
				response.setHeader("Content-Disposition", "attachment; filename="+ branchName.replaceAll("[^A-Za-z0-9]","") + ".zip");
				out.write(WANHandler.getInstance().createDynamicAgentZip(branchName, (Long)branchRow.get("BRANCH_OFFICE_ID"), (Boolean)branchRow.get("HAS_MASTERAGENT"), (Long)branchRow.get("CUSTOMER_ID")));
			}
			else
			{
				String macAgentParam = request.getParameter("mac_agent");
				String linuxAgentParam = request.getParameter("linux_agent");
				// Without a branch, mac_agent=true wins over linux_agent=true. With neither, no
				// file is written and only the headers and cookie are sent.
				if(macAgentParam!= null && macAgentParam.equalsIgnoreCase("true"))
				{
					MacAgentHandler macAgentHandler = new MacAgentHandler(); 
					response.setHeader("Content-Disposition", "attachment; filename="+ AgentConstants.MACAGENTZIP);
					out.write(macAgentHandler.createMacAgentZip(String.valueOf(CustomerInfoUtil.getInstance().getCustomerId())));
					
				}else if(linuxAgentParam!=null && linuxAgentParam.equalsIgnoreCase("true")){
					LinuxAgentHandler linuxAgentHandler = new LinuxAgentHandler(); 
					response.setHeader("Content-Disposition", "attachment; filename="+ AgentConstants.LINUXAGENTZIP);
					out.write(linuxAgentHandler.createLinuxAgentZip(String.valueOf(CustomerInfoUtil.getInstance().getCustomerId())));
				}
			}
			out.flush();
			out.close();
			return null;
		}

		catch (DataAccessException ex)
		{
			mstCreationLogger.logp(Level.SEVERE,className, methodName, "Exception while retrieving the Branch office data object",ex );
		}
		catch (ClassCastException ex)
		{
			mstCreationLogger.logp(Level.SEVERE, className, methodName, "Exception in creating the agent zip file, one of the column valule inbranch office details is not of String/boolean", ex);
		}
		catch (NumberFormatException ex)
		{
			mstCreationLogger.logp(Level.SEVERE, className, methodName, " Branch id is not of type long..", ex);
		}
		return null;
	}
	/**
	 * Reports whether the agent plist file exists. Without branch_id it checks serverinfo.plist
	 * under the current customer's agent directory and reports AGENT_TYPE LAN. With branch_id the
	 * customer comes from the branch row, so branch 12 of customer 3 checks
	 * 3/agent/12/12_serverinfo.plist, reported as WAN with the JavaScript-encoded branch name.
	 */
	public ActionForward isPlistReady(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			String branchIdString = request.getParameter("branch_id");
			String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
			String fs = File.separator;
			String pListPath = clientDataDir+fs+customerID+fs+"agent"+fs+"serverinfo.plist";
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("AGENT_TYPE", "LAN");
			if(branchIdString!= null && !branchIdString.equals(""))
			{
				long branchId = Long.parseLong(branchIdString);
				String branchName = request.getParameter("branchName");
				Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL);
				DataObject branchDO = null;

				branchDO = BranchOfficeUtil.createBODataObject(criteria);
				Row branchRow = branchDO.getRow("BranchOfficeDetails");
				customerID = (Long) branchRow.get("CUSTOMER_ID");
				pListPath = clientDataDir+fs+customerID+fs+"agent"+fs+branchId+fs+branchId+"_"+"serverinfo.plist";
				responseJSON.put("BRANCH_ID", branchId);
				responseJSON.put("AGENT_TYPE", "WAN");
				responseJSON.put("BRANCH_NAME", DMIAMEncoder.encodeJavaScript(branchName));
			}
			File pListFile = new File(pListPath);
			SYMClientUtil.writeJsonFormattedResponse(response);
			responseJSON.put("STATUS", pListFile.exists());
			response.getWriter().write(responseJSON.toString());
		}
		catch(Exception e){
			agentInstallLogger.log(Level.SEVERE, "Exeception in isPListReady", e);
		}
		return null;
	}
	/**
	 * Same role rule as setParams, but selectedTab is written to the session, and the SOM-only
	 * case also disables the admin back tab. For PMP, Home is set as a request attribute, so the
	 * session may still hold Admin.
	 */
	private void setSelectTabParam(HttpServletRequest request){
		try{
			boolean isAdmin=  ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write");
			boolean isSomWrite = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write");
			boolean isCustomerAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write");
			
			if (!isAdmin && !isCustomerAdmin &&  (isSomWrite) ) {
				request.getSession().setAttribute("selectedTab","Home");
				request.setAttribute("disableTreeNavigation",true);
				request.setAttribute("disableAdminBackTab",true);
			}		
			else{
				request.getSession().setAttribute("selectedTab","Admin");
			}
			
			if(CustomerInfoUtil.isPMPProduct()){
				request.setAttribute("disableTreeNavigation",false);
				request.setAttribute("selectedTab","Home");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This method adds the selected members of Domain to branch selected computer.
	 */
	public ActionForward addBranchMembers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Stores the computers from the request under a service ID. Any ID other than "-1" is
		// parsed and reused; otherwise the current time starts a new one. addedCompCount stays -1
		// when the request carried no computers, and the ID is HTML-attribute encoded in the
		// reply.
		Object uniqueServiceID =request.getParameter("uniqueServiceID");
		SyMLogger.info(out, "addBranchMembers", "ParameterMap provided to Add Branch Member is..", request.getParameterMap().toString());
		SyMLogger.info(out, "addBranchMembers", "Service id obtained is ", String.valueOf(uniqueServiceID));
		Properties props =new SoMWebClientUtil().getAddedComputerPropsFromRequest(request);
		int addedComp = -1;
		if(!props.isEmpty())
		{
			uniqueServiceID = uniqueServiceID!= null && !uniqueServiceID.equals("-1")?Long.parseLong((String)uniqueServiceID):System.currentTimeMillis();
			addedComp=WANUtil.getInstance().populateBranchSelectedComputers(props, (Long)uniqueServiceID);
		}
		else
		{
			SyMLogger.warning(out, "addBranchMembers", "No computers added through addBranchMembers", props.toString());
		}

		JSONObject outputJSON=new JSONObject();
		outputJSON.put("uniqueServiceID", DMIAMEncoder.encodeHTMLAttribute(String.valueOf(uniqueServiceID)));
		outputJSON.put("addedCompCount", addedComp);
		response.getWriter().print(outputJSON);
		return null;
	}
	/**
	 * In this method we just evaluate the selected resource if its SOM managed computer or not.
	 * The result is returned as a flag so that the front end can ask the user before the deletion.
	 */
	public ActionForward preDeleteBranchSelectedComputer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Looks up the selected row, then checks whether a SoM computer with the same name and
		// domain exists. A missing ID or row answers false.
		Object selectedCompID =request.getParameter("selectedCompID");
		boolean selectedCompManaged=false;
		JSONObject outputJSON=new JSONObject();
		if(selectedCompID!=null){
			DataObject branchSelDO =SyMUtil.getPersistenceLite().get("BranchSelectedComputer",new Criteria(Column.getColumn("BranchSelectedComputer","SELECTED_COMPUTER_ID"),selectedCompID,QueryConstants.EQUAL));
			if(!branchSelDO.isEmpty()){
				Row branchSelRow =branchSelDO.getRow("BranchSelectedComputer");
				String compName = (String) branchSelRow.get("COMPUTER_NAME");
				String domainName = (String) branchSelRow.get("CONTAINER_NAME");
				selectedCompManaged=!SoMUtil.getInstance().getAllSoMComputer(new Criteria(Column.getColumn("Resource","NAME"),compName,QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL))).isEmpty();
			}
		}
		outputJSON.put("selectedCompManaged", selectedCompManaged);
		outputJSON.put("selectedCompID", selectedCompID);
		response.getWriter().print(outputJSON);
		return null;
	}
	
	public ActionForward deleteBranchSelectedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Object uniqueServiceID = request.getParameter("uniqueServiceID");
		Object selectedCompID = request.getParameter("selectedCompID");
		// Two independent deletions: by service ID, skipped when the ID is missing or "-1", and by
		// selected computer ID. For service ID T, rows with T and rows at or below T minus
		// 86400000 are removed. The body is left empty.
		if(uniqueServiceID!=null && !uniqueServiceID.equals("-1"))
		{
			uniqueServiceID=Long.parseLong(String.valueOf(uniqueServiceID));
			// also removes entries of services at least one day (in ms) older than this one
			SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("BranchSelectedComputer","SERVICE_ID"),uniqueServiceID,QueryConstants.EQUAL).or(new Criteria(Column.getColumn("BranchSelectedComputer","SERVICE_ID"),((Long)uniqueServiceID-86400000L),QueryConstants.LESS_EQUAL)));
		}
		if(selectedCompID!=null)
		{
			SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("BranchSelectedComputer","SELECTED_COMPUTER_ID"),selectedCompID,QueryConstants.EQUAL));
		}
		return null;
	}
	
	/**
	 * Starts distribution server installation for a branch unless the firewall and DCOM check
	 * reports a problem. A status other than -1 answers isSuccess false with isDCoMDisabled. 0, 1
	 * and 2 pick the message keys shown, with 1 and 2 adding the HTTP port as resParams; other
	 * values give no firewallMsg.
	 */
	public ActionForward installDS(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		agentInstallLogger.log(Level.INFO,"install DS start...");
		try
		{
			Object branchId =request.getParameter("branchId");
			if(branchId==null)
			{
				response.getWriter().write("branchId not obtained");
				return null;
			}
			// A non-numeric branchId throws, is logged, and nothing is written.
			branchId = Long.parseLong((String)branchId);
			agentInstallLogger.log(Level.INFO,"Initiating DS Installation for Branch ID "+branchId);

			int firewallAndDCoMStatus =  SoMUtil.getInstance().getFirewallAndDCoMStatus();
			JSONObject outputJSON=new JSONObject();
			if(firewallAndDCoMStatus != -1){
				outputJSON.put("isSuccess", false);
				outputJSON.put("isDCoMDisabled", true);
				String key = null;
				switch(firewallAndDCoMStatus){
			    case 0:
			        key="dc.som.cfrmDSInstall.DCOM_disabled";
			        break;
			    case 1: 
			    	key="dc.som.cfrmDSInstall.PORT_BLOCK_SERVER";
			    	outputJSON.put("resParams",ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
			    	break;
			    case 2: 
			    	key="dc.som.cfrmDSInstall.PORT_DCOM_Disabled";
			    	outputJSON.put("resParams",ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
			    	break;
				}
				if(key!=null){
					outputJSON.put("firewallMsg", key);
				}
			}
			else{
				String userName =SYMClientUtil.getCurrentlyLoggedInUserName(request);
				Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
				SoMUtil.getInstance().startDSInstallation((Long) branchId,userID, userName);
				// After starting, the branch's distribution server row has REMARKS cleared and
				// ERROR_CODE set to 1 before the success reply.
				DataObject dsDO = DSStatusUpdator.getInstance().getDSDataObject(new Criteria(Column.getColumn("DisServerDetails","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL));
				if(!dsDO.isEmpty())
				{
					dsDO.set("DisServerDetails","REMARKS",null);
					dsDO.set("DisServerDetails","ERROR_CODE",new Integer(1));
					SyMUtil.getPersistenceLite().update(dsDO);
				}
				outputJSON.put("isSuccess",true);
			}
			response.getWriter().print(outputJSON);
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		agentInstallLogger.log(Level.INFO,"install ds end...");
		return null;	
	}
	
	public ActionForward trackInstallDSProgress(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			JSONObject outputJSON=new JSONObject();
			// True while the tracker holds any in-progress branch ID.
			outputJSON.put("installInProgress", !DSStatusTracker.getInstance().getInProgressBranchIds().isEmpty());
			response.getWriter().print(outputJSON);
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		return null;	
	}

	public ActionForward enableDCoM(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		JSONObject outputJSON=new JSONObject();
		String errormsg=null; 
		try{
			int firewallAndDCoMStatus =  SoMUtil.getInstance().getFirewallAndDCoMStatus();
			// The current firewall and DCOM status is passed as text to the configuration call.
			// When that call reports failure, the reply carries the matching error message.
			boolean configureStatus =  SoMUtil.getInstance().configureFireWallAndDCoMSettings(String.valueOf(firewallAndDCoMStatus));
			if(!configureStatus){
				errormsg =SYMClientUtil.getErrorMsg(firewallAndDCoMStatus);
			}
		}
		catch (Exception e) {
			SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in fetching firewall and dcom status " + e);
		}
		if(errormsg!=null){
			outputJSON.put("isSuccess",false);
			outputJSON.put("errorMsg",errormsg);
		}else{
			outputJSON.put("isSuccess",true);
		}
		response.getWriter().print(outputJSON);
		return null;
	}

	public ActionForward trackBOMemberAddProgress(ActionMapping mapping,  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		JSONObject outputJSON=new JSONObject();
		// Defaults to false. It becomes true only when the cached list contains this service ID as
		// a Long, which is why the parameter is parsed before the lookup.
		outputJSON.put("addInProgress", false);
		try
		{
			Object uniqueServiceID = request.getParameter("uniqueServiceID");
			if(uniqueServiceID!=null && !uniqueServiceID.equals("-1"))
			{
				uniqueServiceID=Long.parseLong(String.valueOf(uniqueServiceID));
				@SuppressWarnings("unchecked")
				List<Long> inProgressRequests= (ArrayList<Long>)ApiFactoryProvider.getCacheAccessAPI().getCache("RO_INPROGRESS_ADD_REQUESTS", 2);
				if(inProgressRequests!=null && inProgressRequests.contains(uniqueServiceID))
				{
					outputJSON.put("addInProgress", true);
				}
			}
		}
		catch (Exception ex)
		{
			agentInstallLogger.log(Level.WARNING, "Exception in installAgent of SoM", ex);
		}
		response.getWriter().print(outputJSON);
		return null;	
	}
	
	/**
	 * Sets customerId, and when it is non-null also that customer's branch list as
	 * branchListOfCust. getAllBranches is called through a new instance of this class.
	 */
	public void setAttributeForRemoteOffice(HttpServletRequest request){
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		request.setAttribute("customerId", customerID);
		ArrayList branchOfficeList = new ArrayList();
		BranchOfficeConf branchConf = new BranchOfficeConf();
		if(customerID != null){
			branchOfficeList= branchConf.getAllBranches(customerID);
			request.setAttribute("branchListOfCust", branchOfficeList);
		}
	}

}
