/*
 * Turns an add-computer request from the SoM screens into a property bundle, and backs related
 * screens with helpers. getAddedComputerPropsFromRequest reads the request and picks an AD or
 * workgroup path from the dcName parameter. It builds one Properties entry per computer through
 * getADComputersList or getWGComputersList, using the AD access object chosen by getADAccessAPI.
 * getLicenseValidateJSON compares managed and selected computer and server counts with the license
 * and returns an empty JSON object when nothing is exceeded, and setLicenseExceedMsg puts its
 * error text on the request. The other static helpers resolve the customer ID, check Linux and Mac
 * agent settings, replace the AD connector, read stored LDAP responses and map AD error codes to
 * messages.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.ldap.ADDBProvider;
import com.adventnet.sym.server.license.DCCoreLicenseUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCDialogAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.TreeUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import com.adventnet.sym.webclient.customer.DCMSPWebConstants;
import com.adventnet.sym.server.common.ErrorCodeConstants;

public class SoMWebClientUtil {

    /**
     * Shared named logger for every method here; most steps log their inputs and intermediate
     * lists at INFO or FINEST.
     */
    private static Logger somLogger = Logger.getLogger("SoMLogger");

    /**
     * Builds the Properties used for adding computers: userID, networkType (AD or WG),
     * containerName taken from domainName, COMPUTERS_LIST with one Properties per computer,
     * customerID and branchID. Selected and manual computers both arrive as comma-separated
     * strings and go into the same list, selected first. Parsing failures are logged inside the
     * list builders, so a bad entry leaves that list short or empty instead of failing the call.
     */
    public Properties getAddedComputerPropsFromRequest(HttpServletRequest request) throws Exception {

        Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        somLogger.log(Level.FINEST, "userID :" + userID);

        // The customer ID comes from the framework's current customer, not from a request
        // parameter.
        long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        somLogger.log(Level.FINEST, "customerID :" + customerID);

        String domainName = request.getParameter("domainName");
        somLogger.log(Level.INFO, "domainName :" + domainName);

        String dcName = request.getParameter("dcName");
        somLogger.log(Level.INFO, "dcName :" + dcName);

        String selectedComputer = request.getParameter("selectedComputer");
        somLogger.log(Level.INFO, "selectedComputer :" + selectedComputer);
        String manualComputer = request.getParameter("manualComputer");
        somLogger.log(Level.INFO, "manualComputer :" + manualComputer);

        // Stays -1 for an MSP or SAS customer with no branch office row; otherwise the first
        // BranchOfficeDetails row supplies it.
        String selectedBranchID = "-1";
        DataObject mspCus = BranchOfficeUtil.getBranchOfficeDO(customerID);
        if (mspCus != null && !mspCus.isEmpty()) {
            Row branchOfficeRow = mspCus.getFirstRow("BranchOfficeDetails");
            selectedBranchID = ((Long) branchOfficeRow.get("BRANCH_OFFICE_ID")).toString();
        }

        // Outside MSP and SAS, the branch found above is replaced by the local office ID, so only
        // MSP and SAS keep the customer's branch office or -1.
        selectedBranchID = !CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS() ? BranchOfficeUtil.getLocalOfficeID().toString() : selectedBranchID;
        if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
            somLogger.log(Level.INFO, "Setting temporary branchoffice id for MSP:" + selectedBranchID);
        }
        somLogger.log(Level.INFO, "selectedBranchID :" + selectedBranchID);

        String hideManagedComputerNew = request.getParameter("hideManagedComputer");
        somLogger.log(Level.INFO, "Hide Managaed computer" + hideManagedComputerNew);
        somLogger.log(Level.INFO, "Render Tree from " + request.getParameter("renderType"));

        if (hideManagedComputerNew == null) {
            hideManagedComputerNew = "false";
        }

        somLogger.log(Level.INFO, "Hide Managaed computer" + hideManagedComputerNew);
        List finalComputersList = new ArrayList();

        Properties props = new Properties();
        props.put("userID", userID);

        // WG is the default; only a dcName that is non-empty and not the placeholder -- switches
        // to AD, e.g. dcName=-- with domainName macosgroup takes the workgroup path.
        String networkType = "WG";
        String computerStr = null;
        // The AD lookup object depends on edition and renderType; on the AD path it resolves bare
        // computer names to their directory attributes.
        DCADAccessAPI dcADAccessAPI = new SoMWebClientUtil().getADAccessAPI(request);
        if (dcName != null && !dcName.equals("") && !dcName.equals("--")) {
            somLogger.log(Level.FINEST, "***dcName is not null, !='' , and != '--' , so this is AD***");
            networkType = "AD";
            List selectedComputerNewList = null;
            if (selectedComputer != null && !selectedComputer.equals("")) {
                selectedComputerNewList = getADComputersList(dcADAccessAPI, selectedComputer, domainName);
                somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);

                if (selectedComputerNewList != null) {
                    finalComputersList.addAll(selectedComputerNewList);
                }
                somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);
            }
        } else {
            somLogger.log(Level.FINEST, "***dcName is null so this is Workgroup***");
            List selectedComputerNewList = null;
            if (selectedComputer != null && !selectedComputer.equals("")) {
                selectedComputerNewList = getWGComputersList(selectedComputer, domainName);
                somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);

                if (selectedComputerNewList != null) {
                    finalComputersList.addAll(selectedComputerNewList);
                }

                somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);

            }
        }
        props.put("networkType", networkType);
        props.put("containerName", domainName);
        somLogger.log(Level.INFO, "networkType :" + networkType);
        // Manual entries reuse the network type chosen above, so in AD mode a typed name without
        // semicolons is looked up in the directory by name.
        if (manualComputer != null && !manualComputer.equals("")) {
            if (networkType.equals("AD")) {
                List manualComputerNewList = getADComputersList(dcADAccessAPI, manualComputer, domainName);
                somLogger.log(Level.FINEST, "Manual computers list :" + manualComputerNewList);

                if (manualComputerNewList != null) {
                    finalComputersList.addAll(manualComputerNewList);
                }
                somLogger.log(Level.FINEST, "after adding manual computers list :" + finalComputersList);
            } else {
                List selectedComputerNewList = getWGComputersList(manualComputer, domainName);
                somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);

                if (selectedComputerNewList != null) {
                    finalComputersList.addAll(selectedComputerNewList);
                }

                somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);
            }

        }

        props.put("COMPUTERS_LIST", finalComputersList);
        props.put("customerID", customerID);
        // branchID is stored as a Long, so -1 here means no branch office was found for an MSP or
        // SAS customer.
        if (selectedBranchID != null) {
            props.put("branchID", Long.parseLong(selectedBranchID));
        }
        somLogger.log(Level.INFO, "FINAL computers list :" + finalComputersList);
        return props;
    }

    /**
     * Parses a comma-separated AD selection into one Properties per entry. An entry with
     * semicolons is read as GUID;fullName;OS;parent;name, e.g. g1;PC1;Windows;OU=Lab;pc1 yields
     * objectGUID g1, FULL_NAME PC1, operatingSystem Windows, PARENT_NAME OU=Lab and name pc1. A
     * bare name is instead looked up in the directory for its GUID, OS, distinguished name and DNS
     * host name. An exception outside the per-name lookup ends the loop and returns the entries
     * built so far.
     */
    private List getADComputersList(DCADAccessAPI dcADAccessAPI, String selectedComputer, String domainName) throws Exception {

        List selectedComputerNewList = new ArrayList();
        try {
            String[] selectedCompArr = selectedComputer.split(",");

            //now lets get the list of parameters of each computer
            for (int i = 0; i < selectedCompArr.length; i++) {
                String selectedCompGUID = null;
                String dnsName = null;
                String parentName = null;
                String fullName = null;
                String selectedCompOS = null;
                String selectedCompName = selectedCompArr[i].trim();
                if (selectedCompName.contains(";")) {
                    String[] selCompArr = selectedCompName.split(";");
                    int len = selCompArr.length;
                    // Each field is read only when the array is long enough; with fewer than five
                    // fields, name keeps the whole trimmed entry, e.g. g1;PC1;Win gives GUID g1
                    // and FULL_NAME PC1 but name g1;PC1;Win.
                    if (len > 1) {
                        selectedCompGUID = selCompArr[0];
                    }
                    if (len > 2) {
                        fullName = selCompArr[1];
                    }

                    if (len > 4) {
                        selectedCompName = selCompArr[4];
                    }

                    // The OS is taken from the third field, but only when there are at least four
                    // fields.
                    if (len > 3) {
                        selectedCompOS = selCompArr[2];
                    }

                    if (len > 4) {
                        parentName = selCompArr[3];
                    }
                } else {
                    // A failed lookup is only logged, so the entry is still added, keeping
                    // whatever values were read before the failure and falling back to the bare
                    // name for FULL_NAME.
                    try {
                        Properties resProps = dcADAccessAPI.getThisADObjectByName(domainName, selectedCompName, 1, null);
                        selectedCompGUID = (String) resProps.get("objectGUID");
                        dnsName = (String) resProps.get("dNSHostName");
                        selectedCompOS = (String) resProps.get("operatingSystem");
                        parentName = (String) resProps.get("distinguishedName");

                        // The first DNS label becomes FULL_NAME, e.g. pc1.corp.local gives pc1; a
                        // missing host name or - keeps the bare name.
                        if (dnsName != null && !dnsName.equals("-")) {
                            fullName = dnsName.substring(0, dnsName.indexOf("."));
                        }

                    } catch (Exception ex) {
                        somLogger.log(Level.WARNING, "Exception while getting GUID for computer :" + selectedCompName + " in domain :" + domainName, ex);
                    }
                }
                Properties prop = new Properties();
                prop.put("name", selectedCompName);

                // An empty GUID is left out rather than stored as an empty string.
                if (selectedCompGUID != null && !selectedCompGUID.equals("")) {
                    prop.put("objectGUID", selectedCompGUID);
                }

                if (fullName == null) {
                    fullName = selectedCompName;
                }
                prop.put("FULL_NAME", fullName);
                if (selectedCompOS != null) {
                    prop.put("operatingSystem", selectedCompOS);
                }
                if (parentName != null) {
                    prop.put("PARENT_NAME", parentName);
                }

                selectedComputerNewList.add(prop);
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception while getting List for computers :" + selectedComputer, ex);
        }
        return selectedComputerNewList;
    }

    /**
     * Builds workgroup entries: each comma-separated item keeps only the text before its first
     * semicolon, used as both name and FULL_NAME. The container name sets operatingSystem to mac
     * for macosgroup, linux for linuxosgroup and an empty string otherwise, e.g. pc1;x,pc2 in
     * linuxosgroup gives pc1 and pc2, both linux. A null domainName throws at the comparison and
     * is caught below, returning an empty list.
     */
    private List getWGComputersList(String selectedComputer, String domainName) throws Exception {

        List selectedComputerNewList = new ArrayList();
        try {
            String[] selectedCompArr = selectedComputer.split(",");

            String osPlatform = "";
            if(domainName.equals("macosgroup")){
                osPlatform = "mac";
            }
            else if(domainName.equals("linuxosgroup")){
                osPlatform = "linux";
            }

            //now lets get the list of parameters of each computer
            for (int i = 0; i < selectedCompArr.length; i++) {
                String selectedCompName = selectedCompArr[i].trim().split(";")[0];
                Properties prop = new Properties();
                prop.put("name", selectedCompName);
                prop.put("operatingSystem", osPlatform);
                prop.put("FULL_NAME", selectedCompName);
                selectedComputerNewList.add(prop);
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception while getting List for computers :" + selectedComputer, ex);
        }
        return selectedComputerNewList;
    }

    /**
     * Lists every Resource row returned for the workgroup name, each as a Properties with NAME
     * copied into both name and FULL_NAME; an empty result gives an empty list.
     */
    private List getComputersForWorkGroup(String wgName) throws DataAccessException, Exception {

        List computerList = new ArrayList();
        DataObject dataObject = ResourceDataProvider.getResourceRowsAlone(wgName, 1);
        Iterator it = dataObject.getRows("Resource");
        while (it.hasNext()) {
            Row resRow = (Row) it.next();
            String compName = (String) resRow.get("NAME");
            Properties prop = new Properties();
            prop.put("name", compName);
            prop.put("FULL_NAME", compName);
            computerList.add(prop);
        }
        return computerList;
    }

    /**
     * Collects the computers under each comma-separated container GUID from AD with the four
     * listed attributes, sets FULL_NAME on each and drops those already recorded as managed. When
     * the managed-computer data is null or empty, nothing is dropped.
     */
    private List getNonManagedComputerForContainer(DCADAccessAPI dcADAccessAPI, String domainName, String containerGUID) throws SyMException, Exception {
        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("dNSHostName");
        listAttr.add("operatingSystem");

        String[] containerGUIDArr = containerGUID.split(",");
        int arrSize = containerGUIDArr.length;
        List computerList = new ArrayList();
        for (int i = 0; i < arrSize; i++) {
            String currentContainerGUID = containerGUIDArr[i];
            List tempList = dcADAccessAPI.getADObjects(domainName, 1, currentContainerGUID, listAttr, 2);

            computerList.addAll(tempList);
        }

        DataObject managedComputerDO = TreeUtil.getManagedComputerDO(null);

        for (int i = 0; i < computerList.size(); i++) {
            Properties props = (Properties) computerList.get(i);
            String name = (String) props.get("name");
            String dnsName = (String) props.get("dNSHostName");
            String guid = (String) props.get("objectGUID");
            String fullName = null;
            somLogger.log(Level.INFO, "getComputersForContainer :: dnsName received from AD in :" + dnsName);

            //as of now lets give priority to AD
            if (dnsName != null && !dnsName.equals("-")) {
                // FULL_NAME is the part before the first dot of dNSHostName, e.g.
                // lab-pc.corp.local gives lab-pc; a name with no dot, a missing host name or -
                // falls back to the AD name.
                int idx = dnsName.indexOf(".");
                if (idx != -1) {
                    fullName = dnsName.substring(0, idx);
                }

            }

            if (fullName == null) {
                fullName = name;
            }
            props.put("FULL_NAME", fullName);

            // The managed check matches on this FULL_NAME and the GUID, so it must run after
            // FULL_NAME is set.
            Boolean isManaged = false;
            if (managedComputerDO != null && !managedComputerDO.isEmpty()) {
                isManaged = TreeUtil.isAlreadyManagedComputer(fullName, guid, managedComputerDO);
            }
            if (isManaged) {
                // Stepping the index back after the removal stops the element that shifted into
                // slot i from being skipped, e.g. removing index 2 of 5 re-checks the new index 2.
                computerList.remove(i);
                i--;
            }
        }
        return computerList;
    }

    /**
     * Same AD query and FULL_NAME rule as the method above, but every computer is kept; FULL_NAME
     * is set in place on the Properties returned by the AD call.
     */
    private List getComputersForContainer(DCADAccessAPI dcADAccessAPI, String domainName, String containerGUID) throws SyMException, Exception {
        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("dNSHostName");
        listAttr.add("operatingSystem");

        String[] containerGUIDArr = containerGUID.split(",");
        int arrSize = containerGUIDArr.length;
        List computerList = new ArrayList();
        for (int i = 0; i < arrSize; i++) {
            String currentContainerGUID = containerGUIDArr[i];
            List tempList = dcADAccessAPI.getADObjects(domainName, 1, currentContainerGUID, listAttr, 2);

            computerList.addAll(tempList);
        }

        int compSize = computerList.size();

        for (int i = 0; i < compSize; i++) {
            Properties props = (Properties) computerList.get(i);
            String name = (String) props.get("name");
            String dnsName = (String) props.get("dNSHostName");
            String fullName = null;
            somLogger.log(Level.INFO, "getComputersForContainer :: dnsName received from AD in :" + dnsName);

            //as of now lets give priority to AD
            if (dnsName != null && !dnsName.equals("-")) {
                int idx = dnsName.indexOf(".");
                if (idx != -1) {
                    fullName = dnsName.substring(0, idx);
                }

            }

            if (fullName == null) {
                fullName = name;
            }

            props.put("FULL_NAME", fullName);
        }
        return computerList;
    }

    /**
     * Resolves the customer ID in this order: the request lookup when isUiAction is present with
     * any value, then for MSP the SoM client cookie value parsed as a long, then the request
     * lookup again. A cookie value that is not a number throws NumberFormatException to the
     * caller.
     */
    public static Long getCustomCustomerID(HttpServletRequest request) {
        Long customerID = null;
        boolean uiAction = request.getParameter("isUiAction") != null ? Boolean.TRUE : Boolean.FALSE;
        if (uiAction) {
            return MSPWebClientUtil.getCustomerID(request);
        }
        if (CustomerInfoUtil.getInstance().isMSP()) {
            String customer = MSPWebClientUtil.getCustomerIDFromCookieForSettings(request, DCMSPWebConstants.SOM_CLIENT_ID);
            if (customer != null) {
                customerID = Long.parseLong(customer);
                return customerID;
            }
        }
        customerID = MSPWebClientUtil.getCustomerID(request);
        return customerID;
    }

    /**
     * Runs the license check for an agent install and, when it reports a problem, stores its
     * errorMsg as the LicenseExceedMsg request attribute. A non-numeric count or any failure in
     * the check is logged at SEVERE and leaves the request untouched.
     */
    public static void setLicenseExceedMsg(final HttpServletRequest request, final String selectedCompCount, String selectedCompIDList) {
        try {
            JSONObject outputJSON = getLicenseValidateJSON(Integer.parseInt(selectedCompCount), CustomerInfoUtil.getInstance().getCustomerId(), Boolean.TRUE, selectedCompIDList);
            if (!outputJSON.isEmpty()) {
                String msg = (String) outputJSON.get("errorMsg");
                request.setAttribute("LicenseExceedMsg", msg);
            }
        } catch (Exception ex) {
            Logger.getLogger(DCDialogAction.class.getName()).log(Level.SEVERE, "Exception in getting the license count..", ex);
        }
    }

    /**
     * Returns true when the Linux agent settings still need attention: the cached setting is the
     * string false, or the Linux settings data has no Credential row. MSP and SAS always get
     * false. An exception is logged and the value reached so far is returned, e.g. false if the
     * cache read fails.
     */
    public static boolean checkLinuxAgentSettings(Long customerId) {
        boolean checkLinuxSettings = false;
        if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
            return checkLinuxSettings;
        }
        try {
           AgentSettingsUtil agentUtil = new AgentSettingsUtil();
           checkLinuxSettings = agentUtil.getLinuxSettingsfromCache(customerId).equals("false");
            DataObject linuxDO = AgentSettingsUtil.getLinuxAgentSettingsDO(customerId);
            // The Credential row is consulted only when the cached value did not already give
            // true.
            checkLinuxSettings = checkLinuxSettings ? true : linuxDO.getRow("Credential") == null;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in check Linux Agent Settings Configured..", ex);
        }
        return checkLinuxSettings;
    }

    /**
     * Same rule as the Linux check, applied to Mac agents and to every edition, MSP and SAS
     * included.
     */
    public static boolean checkMacAgentSettings(Long customerId) {
        boolean checkMacSettings = false;
        try {
           AgentSettingsUtil agentUtil = new AgentSettingsUtil();
           checkMacSettings = agentUtil.getMacSettingsfromCache(customerId).equals("false");
            DataObject macDO = AgentSettingsUtil.getMacAgentSettingsDO(customerId);
            checkMacSettings = checkMacSettings ? true : macDO.getRow("Credential") == null;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in check Linux Agent Settings Configured..", ex);
        }
        return checkMacSettings;
    }

    /**
     * Replaces the customer's AD connectors: all existing ones are removed first, then the
     * connector named by the connectorResID parameter is added and the resulting string returned.
     * A missing or non-numeric parameter throws before anything is removed.
     */
    public static String addOrUpdateADConnector(Long customerID, HttpServletRequest request) throws DataAccessException {
        Long resourceID = Long.parseLong(request.getParameter("connectorResID"));
        somLogger.log(Level.INFO, "Add or update AD Connector for customer ID " + customerID + " with resource id " + resourceID);
        ADConnectorUtil.removeADConnectorsForCustomerID(customerID);
        return ADConnectorUtil.addOrUpdateADConnector(resourceID, customerID);
    }

    /**
     * Chooses where AD data comes from: MSP and SAS use the factory-provided API; otherwise a
     * missing, empty or onDemand renderType gives the live AD provider and any other renderType
     * the database-backed one.
     */
    public DCADAccessAPI getADAccessAPI(HttpServletRequest request) {
        if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
            return DCApiFactoryProvider.getDCADAccessAPI();
        } else {
            String renderType = request.getParameter("renderType");
            if (renderType == null || renderType.equals("") || renderType.equals("onDemand")) {
                return ADAccessProvider.getInstance();
            } else {
                return new ADDBProvider();
            }
        }
    }

    /**
     * Reads the stored LDAP response for a service ID and domain NetBIOS name and returns the
     * nested object under resType written as text, e.g. resType 2 reads key 2. No stored row gives
     * null, and so does any failure, such as a missing key or unparsable data, after a SEVERE log.
     */
    public org.json.JSONObject getLDAPServiceResponseJSON(Long lqServiceID, String domainName, int resType) {
        try {
            Criteria lqServiceCri = new Criteria(Column.getColumn("DCLDAPResponseData", "LQSERVICE_ID"), lqServiceID, QueryConstants.EQUAL);
            Criteria domainCri = new Criteria(Column.getColumn("DCLDAPResponseData", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            DataObject ldapRespDO = SyMUtil.getPersistenceLite().get("DCLDAPResponseData", lqServiceCri.and(domainCri));
            if (ldapRespDO.isEmpty()) return null;
            String ldapRespStr = (String) ldapRespDO.getFirstValue("DCLDAPResponseData", "RESPONSE_DATA");
            org.json.JSONObject respJSON = new org.json.JSONObject(ldapRespStr);
            respJSON = respJSON.getJSONObject(String.valueOf(resType));
            return respJSON;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in getting the ldap service response..", ex);
        }
        return null;
    }

    /**
     * Maps an AD update error code to a localized message, with a generic sync-failed message for
     * unknown codes. A null code fails on unboxing in the switch and, like a lookup failure, is
     * logged and gives null.
     */
    public static String getADUpdateFailureMsg(Integer errorCode) {
        try {
            String msg;
            switch (errorCode) {
                case 60010:
                    return I18N.getMsg("dc.admin.som.msp.invalid_username_password");
                case 60011:
                    return I18N.getMsg("dc.admin.som.msp.domain_controller_not_reachable");
                case 60012:
                    return I18N.getMsg("desktopcentral.webclient.admin.som.addDomain.Invalid_AD_Domain_Name");
                case 60013:
                    return I18N.getMsg("dc.webclient.admin.som.addDomain.SSL_failure");
                case ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE:
                    return I18N.getMsg("dc.admin.som.ad_connector_not_alive");
                case 70003:
                    return I18N.getMsg("dc.admin.som.ad_connector_not_uptodate");
                case ErrorCodeConstants.AD_CONNECTOR_NOT_CONFIGURED:
                    return I18N.getMsg("dc.admin.som.ad_connector_not_configured");
                case 70005:
                    return I18N.getMsg("dc.admin.som.msp.incomplete_synch");
                case ErrorCodeConstants.AD_SYNC_TIMEOUT:
                    return I18N.getMsg("dc.admin.som.msp.ad_synch_timeout");
                case ErrorCodeConstants.AD_SYNC_DB_ERROR:
                    return I18N.getMsg("dc.admin.som.msp.ad_synch_db_error");
                default:
                    msg = I18N.getMsg("dc.sd.crssync.sync_failed");
                    break;
            }
            return msg;
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getting ad update failure message", e);
            return null;
        }
    }

   /**
    * Checks whether adding selectedCompCount computers would exceed the license. Returns a JSON
    * object that is empty on success, or holds isSuccess false, errorCause License Reach and
    * usually errorMsg. Checks run only when installAgent is true and at least one computer or
    * server is selected. Non-MSP setups compare against the global computer or combined machine
    * license; MSP compares against the customer's allotment.
    */
   public static JSONObject getLicenseValidateJSON(int selectedCompCount, long customerId, boolean installAgent, String selectedCompIDList) throws Exception {
        final boolean serverPropertyPresent = DCLicenseHandler.getInstance().isServerPropertyPresent();
        // The customer filter is switched off only around these two counts, so they cover all
        // customers, and switched back on before any later count.
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        int allSoMCompCount = SoMUtil.getInstance().getAllSoMComputersCount(serverPropertyPresent);
        somLogger.log(Level.INFO, "All SoM computers count :" + allSoMCompCount);
        int totalMgdCompCount = SoMUtil.getInstance().getManagedComputersCount(serverPropertyPresent);
        somLogger.log(Level.INFO, "All Managed computers count :" + totalMgdCompCount);
        CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        JSONObject outputJSON = new JSONObject();
        int totalCount = totalMgdCompCount + selectedCompCount;
        int selectedServerCount = 0;
        // Servers are counted only when the server property is present; with no ID list the count
        // comes from the DCSelectedComputer table, otherwise from the given list.
        if (serverPropertyPresent) {
            if (selectedCompIDList == null) {
                selectedServerCount = SoMUtil.getInstance().getNoOfServersFromTable("DCSelectedComputer");
            } else {
                selectedServerCount = SoMUtil.getInstance().getNoOfServersFromComputerList(selectedCompIDList);
            }
        }

        if (installAgent && (selectedCompCount > 0 || selectedServerCount > 0)) {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            String storeUrl = DCCoreLicenseUtil.getStoreUrl();
            if (!isMSP) {
                int managedServerCount = SoMUtil.getInstance().getManagedServersCount((String) null);
                final FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
                final boolean isFreeEdition = freeEditionHandler.isFreeEdition();
                // A free edition counts all SoM servers instead of only managed ones.
                if (isFreeEdition) {
                    managedServerCount = SoMUtil.getInstance().getAllSoMServersCount();
                }
                String msg = "";
                int totalServerCount = managedServerCount;
                // With the server property present, selected servers move from the computer count
                // to the server count, e.g. 10 selected with 3 servers gives 7 computers and
                // managedServerCount + 3 servers; a zero computer count stays at zero.
                if (serverPropertyPresent) {
                    totalServerCount = managedServerCount + selectedServerCount;
                    if (selectedCompCount != 0) {
                        selectedCompCount -= selectedServerCount;
                    }
                    somLogger.log(Level.INFO, "setLicenseExceedMsg - managedServerCount : " + managedServerCount);
                    somLogger.log(Level.INFO, "setLicenseExceedMsg - selectedServerCount : " + selectedServerCount);
                    somLogger.log(Level.INFO, "setLicenseExceedMsg - totalServerCount : " + totalServerCount);
                }
                int totalCompCount = totalMgdCompCount + selectedCompCount;
                int totalMachines = totalCompCount + totalServerCount;
                int remCom;
                int totalManagedMachines;
                int totalLicensedMachines;
                int noOfCom;
                somLogger.log(Level.INFO, "setLicenseExceedMsg - managedCompCount : " + totalMgdCompCount);
                somLogger.log(Level.INFO, "setLicenseExceedMsg - selectedCompCountInt : " + selectedCompCount);
                somLogger.log(Level.INFO, "setLicenseExceedMsg - totalCompCount : " + totalCompCount);
                // Total-machine case, e.g. 50 computer and 10 server licenses with 40 computers
                // and 15 servers managed give 60 licensed, 55 managed and 5 remaining in the
                // message. When nothing remains or nothing is managed, the shorter message with
                // only the licensed total is used.
                if (serverPropertyPresent && DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(totalMachines)) {
                    int computerLicense = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfComutersManaged());
                    int serverLicense = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfServersLicense());
                    totalLicensedMachines = computerLicense + serverLicense;
                    totalManagedMachines = totalMgdCompCount + managedServerCount;
                    remCom = totalLicensedMachines - totalManagedMachines;
                    if (remCom != 0 && totalManagedMachines != 0) {
                        msg = I18N.getMsg("dc.webclient.som.addtotalMachines.purchase_license_mgs", new Object[]{totalLicensedMachines, totalManagedMachines, remCom, storeUrl});
                    } else {
                        msg = I18N.getMsg("dc.som.somListPage.purchase_license_msg_total_machines", new Object[]{totalLicensedMachines, storeUrl});
                    }
                    outputJSON.put("isSuccess", false);
                    outputJSON.put("errorMsg", msg);
                    outputJSON.put("errorCause", "License Reach");
                } else if (!serverPropertyPresent && DCLicenseHandler.getInstance().isComputerLicenseLimitExceed(totalCompCount)
                        && !LicenseProvider.getInstance().isEndpointServiceEnabled()) {
                    String noOfComputer = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                    noOfCom = Integer.valueOf(noOfComputer);
                    remCom = noOfCom - totalMgdCompCount;
                    if (remCom != 0 && totalMgdCompCount != 0) {
                        msg = msg + I18N.getMsg("dc.webclient.som.addcomputer.purchase_license_mgs", new Object[]{noOfCom, totalMgdCompCount, remCom, storeUrl});
                    } else {
                        msg = msg + I18N.getMsg("dc.som.somListPage.purchase_license_msg", new Object[]{noOfCom, storeUrl});
                    }
                    outputJSON.put("isSuccess", false);
                    outputJSON.put("errorMsg", msg);
                    outputJSON.put("errorCause", "License Reach");
                }
                // An empty object here means the non-MSP check passed.
                return outputJSON;
            } else if (isMSP) {
                DCLicenseImplMSP licenseImplMSP = new DCLicenseImplMSP();
                // This count is taken after the customer filter is switched back on, unlike the
                // two totals above.
                int customerMgdCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
                somLogger.log(Level.INFO, "For customer, " + customerId + " Managed computers count :" + customerMgdCompCount);
                totalCount = customerMgdCompCount + selectedCompCount;
                somLogger.log(Level.INFO, "Current Customer, Managed Computer count + Selected computer count: " + totalCount);
                // A remaining count of -1 skips the second check below.
                int remCom = SoMHandler.getInstance().getRemainingCmptrs(LicenseProvider.getInstance().getLicenseType(), customerId);
                final String customerName = (String) DBUtil.getValueFromDB("CustomerInfo", "CUSTOMER_ID", customerId, "CUSTOMER_NAME");
                // The customer's own allotment is checked first; exceeding it returns a message
                // with the customer name, a link to edit the customer's computer limit and a
                // buy-license link.
                if (licenseImplMSP.isComputerLicenseLimitExceed(totalCount, customerId)) {
                    String editCustomerURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/" + "cmInfo.do?actionToCall=editCustomer&customerID=" + customerId;
                    String buyLicense = I18N.getMsg("desktopcentral.admin.buy_additional_license", new Object[]{storeUrl});
                    outputJSON.put("isSuccess", false);
                    outputJSON.put("errorMsg", I18N.getMsg("dc.admin.som.msp.allot_limit_reach_customer", new Object[]{customerName, I18N.getMsg("desktopcentral.admin.increase_computer_limit", new Object[]{editCustomerURL}) + " or " + buyLicense}));
                    outputJSON.put("errorCause", "License Reach");
                    return outputJSON;
                } else if (remCom != -1 && remCom < selectedCompCount) {
                    outputJSON.put("isSuccess", false);
                    outputJSON.put("errorCause", "License Reach");
                    Integer noOfAllocatedComp = (Integer) DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", customerId, "NO_OF_COMPUTERS");
                    if (noOfAllocatedComp == 0) {
                        outputJSON.put("errorMsg", I18N.getMsg("dc.admin.som.msp.license_limit_reach_customer", new Object[]{customerName, " " + I18N.getMsg("desktopcentral.admin.buy_additional_license", new Object[]{storeUrl})}));
                    }
                    return outputJSON;
                }
            }

            somLogger.log(Level.FINEST, "inside if installAgent and selectedCompCount > 0");

        }
        // Reached when no check ran or an MSP check passed, returning the empty object.
        return outputJSON;
    }
}
