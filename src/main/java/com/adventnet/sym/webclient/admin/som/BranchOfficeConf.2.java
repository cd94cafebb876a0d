package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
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

/**
 * Struts dispatch action for the branch (remote) office pages. Each public ActionForward method
 * fills request attributes for the view and always forwards, even after an exception, so the page
 * renders with whatever was set before the failure.
 */
public class BranchOfficeConf extends DispatchAction {

    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");//NO OI18N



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
        try {
             setSelectTabParam(request);             
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            String isSuccess = request.getParameter("isSuccess");
            if (isSuccess != null) {
                String branchName = request.getParameter("branchName");
                String isModify = String.valueOf(request.getParameter("isModify"));
                // Only the exact string "true" picks the modify message. A missing isModify
                // becomes "null" through String.valueOf and picks the add message.
                String i18nKey = isModify.equals("true") ? "dc.som.RO.mod_success" : "dc.som.RO.add_success";
                String branchOffMessage = I18N.getMsg(i18nKey, new Object[]{branchName == null ? "" : branchName});
                request.setAttribute("branchOffMessage", branchOffMessage);
            }
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String addRemoteOfficePopUp = request.getParameter("addRemoteOfficePopUp");
            if (addRemoteOfficePopUp != null && addRemoteOfficePopUp.equals("true")) {
                request.setAttribute("addRemoteOfficePopUp", "true");
            }
            setSelectTabParam(request); 
            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "false");
            getAllBranches(request);
            setParams(request);
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null,(String)null);
            if(installFailed >0){
                request.setAttribute("installFailedComputersCountinSoM", String.valueOf(installFailed));            
            }
            
            request.setAttribute("agentInstallStatusSummary", SoMUtil.getInstance().getInstallStatusSummary(null, (String)null));             
            String isBOCreated = isBOCreated();
            request.setAttribute("isBOCreated", isBOCreated);
            // Messages about remote agents and distribution servers are updated only once a
            // non-local branch office exists.
            if (isBOCreated.equalsIgnoreCase("true")) 
            {
                getAndSetshowHideStatus(customerID);
            }

            // For message when there is no BranchOffice agent installation
            ArrayList howToInstallBOAgent = getHowToInstallBAAgent();
            if(howToInstallBOAgent.size() > 0)
            {
                request.setAttribute("howToInstallBOAgent", howToInstallBOAgent);
            } 
            
            ArrayList dsSyncErrorList = getSyncErrorDSAgent();
            // The DATA_SYNC_FAILED message is shown when any non-local office has a distribution
            // server with error code 104, and hidden otherwise, every time the list page loads.
            if( dsSyncErrorList.size() > 0)
            {
                //for message when data sync of a BranchOffice agent failed
                MessageProvider.getInstance().unhideMessage("DATA_SYNC_FAILED", customerID);
            }else{
                MessageProvider.getInstance().hideMessage("DATA_SYNC_FAILED", customerID);
            }
            MessageProvider msgProvider = MessageProvider.getInstance();
            // The auto-close flag is a shared field on the singleton provider. It is turned off
            // only for this one lookup and turned back on right after. If getPropertiesList
            // throws, the flag stays false until the next call.
            msgProvider.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = msgProvider.getPropertiesList("REMOTE_OFFICE_MSG", null, customerID,request);
            msgProvider.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties", msgProperty);            
            String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
            request.setAttribute("mstModifiedSuccess", mstCreationStatus);
            String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
            request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
             // For message when there is no Agenmt updated
            ArrayList nonDSUpdatedList = dsAgentUpdateCheck();
            if(nonDSUpdatedList.size() > 0){
                request.setAttribute("nonDSUpdatedList", nonDSUpdatedList);
            }
            
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String instInProg = SoMUtil.getInstance().getInstallationInProgress(userID);
            request.setAttribute("INSTALLATION_IN_PROGRESS", instInProg);
            String uninstInProg = SoMUtil.getInstance().getUninstallationInProgress(userID);
            request.setAttribute("UNINSTALLATION_IN_PROGRESS", uninstInProg);            
            // A tracked agent action for this user takes priority over the installAgentParam
            // request flag. Index 2 holds the operation constant: 11 forces the
            // install-in-progress flag and 12 forces the uninstall flag. Any other value leaves
            // the values read from SoMUtil unchanged.
            Object[] agentProps = AgentStatusTracker.getInstance().getAgentActionStatus(userID);
            if(agentProps != null)
            {
                // Assumes the array has at least three elements and that index 2 is a non-null
                // Integer. Otherwise an exception goes to the outer catch and the page shows the
                // generic alert.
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
                // Reached only when a license version is present. productType and licenseType are
                // then dereferenced directly, so a null in either ends up in the outer catch.
                if (productType.equalsIgnoreCase("Standard") || productType.equalsIgnoreCase("TOOLSADDON") || licenseType.equalsIgnoreCase("F")) {
                    request.setAttribute("ENTERPRISE_ENABLE", "false");
                }
            }
            ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
                // An empty created-customer list switches the page to the MSP getting-started
                // view.
                if (customerList.size() == 0) {
                    request.setAttribute("showGettingStartedMSP", "true");
            }

            getImportDetails(request);

            String closeServerOSMsgForVista = SyMUtil.getUserParameter(userID,"CLOSE_SERVER_OS_MSG_FOR_VISTA");
            // The server OS notice stays visible until the user parameter is set to anything other
            // than "false". A missing parameter counts as not closed.
            if(closeServerOSMsgForVista == null || closeServerOSMsgForVista.equals("false"))
            {
                String osName = SyMUtil.getServerOS();
                if(osName.indexOf("Vista") != -1 || osName.indexOf("2008") != -1 || osName.indexOf("Windows 7") !=-1 ){
                    request.setAttribute("SERVER_OS",osName);
                }
            }

            if(SYMClientUtil.isUserInAdminRole(request)){
                request.setAttribute("isSuperAdmin" , "true");
            }

            /**
             * MAC & LINUX OS Platform Enable or Not
             */
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("summarypage", "true");
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
            /**
             * MAC & LINUX OS Platform Tracking Computers
             */

            if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                SoMUtil.getInstance();
                SoMUtil.updateOsPlatformDetails(request);
            }
            
            if (!isMSP){
                 SYMClientUtil.setServerIPChangedMsg(request, "BranchOffice");
            }
            // isBOCreated() is queried again here, so the attribute reflects the state after the
            // steps above rather than the value read at the start.
            request.setAttribute("isBOCreated", isBOCreated());
            return mapping.findForward("listBranchOffices");
        } catch (Exception exp) {
            // Any failure still forwards to the list view, with a fixed alert text in place of the
            // data that was not set.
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
        request.setAttribute("setInnerTab", "branchOffice");
        setParams(request);
        // Home is the default tab for the read-only list. PMP switches it to Admin, which is the
        // reverse of the PMP handling in setParams, and this line runs after setParams.
        request.setAttribute("selectedTab", "Home");
        if (CustomerInfoUtil.isPMP()){
            request.setAttribute("selectedTab", "Admin");
        }
         boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (!isMSP) {
            // Non-MSP installs use RemoteOfficeView and expose the default customer id. MSP
            // installs use RemoteOfficeMSPView with no default customer.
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
    private ArrayList dsAgentUpdateCheck() {

        String agentVersion = AgentUtil.getMasterAgentVersion();
        return getupdateCheck(agentVersion, true);
    }
    public String isBOCreated() {
        // Looks for any branch office other than the local office
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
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
    
    private void getAndSetshowHideStatus(Long customerId) {
        try {
            showHowToInstallDSAgent(customerId);
            boolean isRemoteAgentInstalled = isRemoteOffAgentInstalled();
            MessageProvider msgProvider = MessageProvider.getInstance();
            // NO_REMOTE_OFFICE_AGENT_INSTALLED is hidden as soon as any remote office agent is
            // installed, and shown otherwise.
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
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            // Picks non-local offices whose distribution server status is 21. The second criterion
            // uses comparator 0, equality.
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 21, 0));
            nonUpdatedList = getDSDetailsList(criteria);
            MessageProvider msgProvider = MessageProvider.getInstance();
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

    public ArrayList getSyncErrorDSAgent() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "ERROR_CODE"), 104, 0));
            nonUpdatedList = getDSDetailsList(criteria);
        } 
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation ", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    private ArrayList getHowToInstallBAAgent() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            // Same join as showHowToInstallDSAgent, but matches distribution server status 22. The
            // result drives the howToInstallBOAgent attribute.
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 22, 0));
            nonUpdatedList = getDSDetailsList(criteria);

        } 
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    private ArrayList getDSDetailsList(Criteria criteria) throws Exception{
        ArrayList nonUpdatedList = new ArrayList();
        // DisServerDetails must be joined here because every caller filters on a DisServerDetails
        // column and the loop reads its rows.
        DataObject dataObject = getBODetailsDO(criteria, true);
        Iterator it = dataObject.getRows("DisServerDetails");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            // Each server row is mapped back to its office by BRANCH_OFFICE_ID. If an office row
            // were missing, boRow would be null and the loop would throw, and the caller would log
            // the error and return an empty list.
            Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), row.get("BRANCH_OFFICE_ID"), 0);
            Row boRow = dataObject.getRow("BranchOfficeDetails", boCriteria);
            // Each entry holds only officeId and officeName. An office with several matching
            // server rows appears once per row.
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
        // Failures are logged and give an empty list, so callers cannot tell an error apart from
        // "all updated". agentVersion and isDSEnable do not affect the query.
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            // Selects distribution servers whose AGENT_STATUS equals 2 in non-local offices.
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "AGENT_STATUS"), new Integer(2), 0));
            nonUpdatedList = getDSDetailsList(criteria);

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while checking for agent updation.........", exp);//NO OI18N
        }
        return nonUpdatedList;
    }
    
    public ArrayList agentUpdateCheck() {
        ArrayList nonUpdatedList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
            criteria = criteria.and(new Criteria(Column.getColumn("BranchAgentDetails", "AGENT_STATUS"), new Integer(2), 0));
            // Joins without DisServerDetails and filters on BranchAgentDetails.AGENT_STATUS equal
            // to 2. Each entry also carries the branch agent's AGENT_VERSION.
            DataObject dataObject = getBODetailsDO(criteria, false);
            Iterator it = dataObject.getRows("BranchAgentDetails");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), row.get("BRANCH_OFFICE_ID"), 0);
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
     * Builds a query over BranchOfficeDetails joined with BranchAgentDetails and, when isMAEnable
     * is true, DisServerDetails. The joined tables are listed as optional, so branch offices
     * without agent or server rows still come back unless the criteria filter on those tables.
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

    private void setParams(HttpServletRequest request) {
        try {
            request.setAttribute("selectedTreeElem", "SOM");
            // A user with SOM_Write but neither Common_Write nor CA_Write is sent to the Home tab
            // with tree navigation turned off. Everyone else gets the Admin tab.
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write");
            boolean isSomWrite = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write");
            boolean isCustomerAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write");
            if (!isAdmin && !isCustomerAdmin && isSomWrite) {
                request.setAttribute("selectedTab", "Home");
                request.setAttribute("disableTreeNavigation", true);
            } else {
                request.setAttribute("selectedTab", "Admin");
            }
            // For PMP products this overrides the role-based choice above. The page always lands
            // on Home with navigation turned on.
            if (CustomerInfoUtil.isPMPProduct()) {
                request.setAttribute("disableTreeNavigation", false);
                request.setAttribute("selectedTab", "Home");
            }
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                // MSP and non-MSP installs use different tool IDs, 430 and 43, for the same page.
                request.setAttribute("toolID", String.valueOf(430));
            } else {
                request.setAttribute("toolID", String.valueOf(43));
            }
        } catch(Exception e) {
            // Errors are only printed, so the page renders with whatever attributes were already
            // set.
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
        try {
            setSelectTabParam(request);
            request.setAttribute("selectedTreeElem", "SOM");
            request.setAttribute("setInnerTab", "branchOffice");
            request.setAttribute("computersPage", "true");
            String branchName = request.getParameter("branchName");
            // The branch name is passed to the view only when it is present and not empty.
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
        Hashtable ipHash = null;       
        Row row = null;
        try
        {
            DataObject serverDO = SyMUtil.getDCServerInfoDO();
            // An empty server info record gives an empty table. A lookup failure gives null,
            // because the exception can occur before the table is created.
            ipHash = new Hashtable();
            if(!serverDO.isEmpty())
            {              
               row = serverDO.getRow("DCServerInfo");                                 
                ipHash = new Hashtable();
                ipHash.put("primaryIP", (String)row.get("SERVER_MAC_IPADDR"));
                String serverSecIP = (String)row.get("SERVER_SEC_IPADDR");
                // A missing secondary address, or the placeholder "--", falls back to the primary
                // address, so both keys are always set when a row exists.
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
}
