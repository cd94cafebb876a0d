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

public class BranchOfficeConf extends DispatchAction {

    String className = BranchOfficeConf.class.getName();

    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
    private static Logger agentInstallLogger =  Logger.getLogger("AgentInstallerLogger");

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
            String localDomainNetbiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
            request.setAttribute("localDomainName", localDomainNetbiosName);
        } catch (Exception e) {
            out.log(Level.WARNING, "addBranchOfficeComputer is empty ", e);
        }
        domItr = domainList.iterator();

        while (domItr.hasNext()) {
            domainProp = (Properties) domItr.next();
            String managedDomainName = (String) domainProp.get("NAME");
            if (managedDomainName == null) {
                managedDomainName = (String) domainProp.get("DOMAIN_NETBIOS_NAME");
            }
            if (managedDomainName.equals("macosgroup") || managedDomainName.equals("linuxosgroup")) {
                domItr.remove();
                continue;
            }
            String userName = (String) domainProp.get("USER_NAME");
            if ((userName != null) && !(userName.equals("--"))) {
                domainProp.put("HAS_CREDENTIALS", Boolean.TRUE);
            } else {
                domainProp.put("HAS_CREDENTIALS", Boolean.FALSE);
            }
        }
        int noDomain = domainList.size();
        request.setAttribute("domain", domainList);
        request.setAttribute("noDomain", noDomain);
        return mapping.findForward("addBranchOfficeComputer");
    }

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
            String fileContent = csvImportUtil.getFileAsString(fileName);
            csvImportUtil.writeStringToResponse(response, fileContent, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ActionForward showDSErrors(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        setSelectTabParam(request);
        String branchName = request.getParameter("branchName");
        String boId = request.getParameter("boID");
        request.setAttribute("BRANCH_OFFICE_NAME", branchName);
        request.setAttribute("BRANCH_OFFICE_ID", boId);
        return mapping.findForward("showDSErrorHandling");
    }

    public ActionForward showDSAlerts(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String branchName = request.getParameter("branchName");
        String boId = request.getParameter("boID");
        setSelectTabParam(request);
        request.setAttribute("BRANCH_OFFICE_NAME", branchName);
        request.setAttribute("BRANCH_OFFICE_ID", boId);
        return mapping.findForward("showDSAlerts");
    }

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

            Long uniqueServiceID = (Long) dynaForm.get("uniqueServiceID");
            SyMLogger.info(out, "addBranchMembers", "Service id obtained is ", String.valueOf(uniqueServiceID));

            Map<String, Object> domainCompsMap = new HashMap<String,Object>();
            int addedComp = 0;

            JSONObject outputJSON = new JSONObject();

            if (!domainName.equals("")) {
                List<String> valFailedComps = new ArrayList<String>();
                String i18n = "dc.common.COMP_CONTAINS_SPL_CHAR";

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
                        if(computerName.trim().length() > 100)
                        {
                            valFailedComps.add(computerName);
                        }
                    }
                }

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
                        responseText.append(DMIAMEncoder.encodeHTML(valFailedComps.get(i)));
                        if (i != (valFailedComps.size() - 1)) {
                            responseText.append(",");
                        }
                    }

                    outputJSON.put("isSuccess",false);
                    outputJSON.put("respText",I18N.getMsg(i18n,new Object[]{responseText.toString()}));
                    response.getWriter().print(outputJSON.toString());
                    return null;
                }

                domainCompsMap.put(domainName,new ArrayList<String>(compNameSet));

                if (!domainCompsMap.isEmpty()) {
                    uniqueServiceID = ((uniqueServiceID != null) && (uniqueServiceID != -1)) ? uniqueServiceID : System.currentTimeMillis();
                    addedComp = WANUtil.getInstance().populateBranchSelectedComputers(domainCompsMap, uniqueServiceID, MSPWebClientUtil.getCustomerID(request));
                } else {
                    SyMLogger.warning(out, "addBranchMembers", "No computers added through addBranchMembers", domainCompsMap.toString());
                }
            }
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
        out.log(Level.INFO, "getCSVFile called for import csv ");

        DynaActionForm dynaForm = (DynaActionForm) form;
        String domainName = request.getParameter("SELECTED_COMPUTER_DOMAIN");
        String computerNamesList = request.getParameter("SELECTED_COMPUTERS");

        Map<String, Object> domainCompsMap = new HashMap<String,Object>();
        int addedComp = 0;

        Set<String> compNameSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        if (!domainName.equals("")) {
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

            if (domainName.equals("")) {
                outputJSON.put("isSuccess",false);
                outputJSON.put("respText",I18N.getMsg("dc.som.somListPage.RemoteOffice.csv.No_datatoimport", new Object[0]));
                response.getWriter().print(outputJSON);
                return null;
            }

            csvReader.readHeaders();
            String[] headers = csvReader.getHeaders();
            StringBuffer failedHeaders = new StringBuffer();

            if (headers.length <= 0) {
                outputJSON.put("isSuccess",false);
                outputJSON.put("respText",I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed", new Object[] { failedHeaders.toString() }));
                response.getWriter().print(outputJSON);
                return null;
            }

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

}
