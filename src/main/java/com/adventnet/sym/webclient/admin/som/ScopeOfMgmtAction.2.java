package com.adventnet.sym.webclient.admin.som;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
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
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ScopeOfMgmtAction extends DispatchAction {
    private Logger somLogger = Logger.getLogger("SoMLogger");

    public ActionForward showManagedComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab", "Admin");
            String isAddComputers = request.getParameter("isAddComputers");
            if (isAddComputers != null && !isAddComputers.isEmpty() && Boolean.valueOf(isAddComputers)== Boolean.TRUE) {
                request.setAttribute("isAddComputer", true);
            }
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "SoM_Home_Page");
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            setMSTCreationStatus(request);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            MessageProvider msgPro = MessageProvider.getInstance();
            FreeEditionHandler freeEditionHandler = null;
            setParams(request);
            getComputerImportDetails(request);
            freeEditionHandler = FreeEditionHandler.getInstance();
            SYMClientUtil.getFirewallAndDCOMStatus(request);
            SYMClientUtil.setDomainWithoutCredentialMsg(request, "SoM");
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            serverIPChange(request);
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
            String productType = LicenseProvider.getInstance().getProductType();
            String uemTrailEnableParameter = UserMgmtUtil.getUserMgmtParameter("UEMTrailEnable");
            // Argument 0 is passed here and 1 further down; the banner choices below only compare
            // these counts with zero.
            int compToDevCountEq = SoMUtil.getInstance().getComputerToDeviceCount(0);
            // The "UEM_TRAIL_NOT_ENABLED" banner is shown only for a DC build on a registered
            // ("R") Enterprise license whose UEMTrailEnable parameter was never set, when the
            // count is positive and the user has not closed it; in every other case it is hidden,
            // so a stale banner does not stay visible.
            if (CustomerInfoUtil.isDC() && licenseType.equals("R") && licenseVersion.equals("Enterprise") && productType.equals("Enterprise") && uemTrailEnableParameter == null && compToDevCountEq > 0 && !SoMUtil.getInstance().isUserClosedMessage("UEM_TRAIL_NOT_ENABLED")) {
                MessageProvider.getInstance().unhideMessage("UEM_TRAIL_NOT_ENABLED", Long.valueOf(1L));
            } else {
                MessageProvider.getInstance().hideMessage("UEM_TRAIL_NOT_ENABLED", Long.valueOf(1L));
            }

            // "&&" binds tighter than "||", so the UEM-related checks apply only to license type
            // "R", while any "F" or "T" license always enters this branch.
            if (((licenseVersion.equals("UEM") || productType.equals("UEM") || uemTrailEnableParameter != null && uemTrailEnableParameter.equals("Enabled")) && licenseType.equals("R")) || licenseType.equals("F") || licenseType.equals("T")) {
                int compToDevCount = SoMUtil.getInstance().getComputerToDeviceCount(1);
                // The count is read again because this branch is reached even when the earlier
                // condition skipped nothing; both reads use argument 0.
                compToDevCountEq = SoMUtil.getInstance().getComputerToDeviceCount(0);
                if (compToDevCount == 0 && compToDevCountEq > 0 && !SoMUtil.getInstance().isUserClosedMessage("UEM_NOT_ENABLED")) {
                    MessageProvider.getInstance().unhideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
                } else {
                    MessageProvider.getInstance().hideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
                }
            } else {
                MessageProvider.getInstance().hideMessage("UEM_NOT_ENABLED", Long.valueOf(1L));
            }

            String agentInstallFailedMsg = "AGENT_INSTALL_FAILED";
            // The status code 29 is looked up with no further filters, and any positive count
            // shows the install-failed banner.
            int installFailed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(29), null, null);
            if (installFailed > 0) {
                MessageProvider.getInstance().unhideMessage(agentInstallFailedMsg);
            } else {
                MessageProvider.getInstance().hideMessage(agentInstallFailedMsg);
            }

            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((DCLicenseHandler.getInstance()).isServerPropertyPresent());
            SecurityUtil.checkAndShowHTTPSAlerts(!SoMUtil.getInstance().isUserClosedMessage("HTTP_NO_REVERT_ALERT_MESSAGE"));
            if (isWinXPMachinesManaged()) {
                MessageProvider.getInstance().unhideMessage("LEGACY_MACHINE_MANAGED_MESSAGE");
            } else {
                MessageProvider.getInstance().hideMessage("LEGACY_MACHINE_MANAGED_MESSAGE");
            }

            // setFreeEditionLimit returns false only for a free edition with managed computers
            // whose free-edition machine choice is unset or "false", unless the request came from
            // the "freeEdition" page; that case goes straight to the upgrade page before any other
            // request attribute is prepared.
            if (!this.setFreeEditionLimit(freeEditionHandler, request, managedCompCount)) {
                return new ActionForward("/upgradeLicense.do?actionToCall=loadDetails&showInline=true");
            } else {
                this.checkLimitExceed(request, managedCompCount);
                // This block repeats the free-edition checks already made in setFreeEditionLimit,
                // so its redirect branch cannot be reached here; the part that still matters is
                // the limit below, which also counts free-edition servers when the server property
                // is present.
                if (freeEditionHandler.isFreeEdition()) {
                    request.setAttribute("LicenseType", "F");
                    if (managedCompCount > 0) {
                        String fromPage = request.getParameter("fromPage");
                        if ((SyMUtil.getSyMParameter("free_edition_computer_defined") == null || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) && (fromPage == null || !fromPage.equalsIgnoreCase("freeEdition"))) {
                            request.setAttribute("showInline", "true");
                            return new ActionForward("/upgradeLicense.do?actionToCall=loadDetails&showInline=true");
                        }
                    }

                    int freeEdnComps = freeEditionHandler.getFreeEditionComputers();
                    if ((DCLicenseHandler.getInstance()).isServerPropertyPresent()) {
                        freeEdnComps += freeEditionHandler.getFreeEditionServers();
                    }

                    // Reaching the limit exactly already disables adding: with 25 free computers
                    // and 25 managed, DISABLE_ADD_COMPUTERS is set.
                    if (managedCompCount >= freeEdnComps) {
                        request.setAttribute("DISABLE_ADD_COMPUTERS", "true");
                    }
                }

                // checkLimitExceed has already set these attributes; this block sets the same keys
                // again, and storeURL ends up as the localized store URL with "?did=" and the DID
                // value appended, replacing the value set earlier.
                if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
                    String numberOfComputers = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                    // The licensed count is parsed as an integer; a non-numeric value throws and
                    // the request falls through to the configFailure handling.
                    int licensedCount = (new Integer(numberOfComputers)).intValue();
                    request.setAttribute("managedCompCount", managedCompCount);
                    request.setAttribute("noOfComputer", licensedCount);
                    request.setAttribute("UNDER_LICENSE", "true");
                    String storeURL = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"));
                    String didValue = SyMUtil.getDIDValue();
                    storeURL = storeURL + "?did=" + didValue;
                    request.setAttribute("storeURL", storeURL);
                }

                ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
                if (customerList.size() == 0) {
                    request.setAttribute("showGettingStartedMSP", "true");
                }

                Long branchId = null;
                String branchOffice = request.getParameter("branchOffice");
                if (branchOffice != null && !branchOffice.equals("")) {
                    // A non-numeric branchOffice parameter throws NumberFormatException and the
                    // request goes to the configFailure handling.
                    branchId = new Long(branchOffice);
                    request.setAttribute("branchId", branchOffice);
                }

                request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                TreeMap somEnvObjects = new TreeMap();
                somEnvObjects = BrowserUtil.getSoMEnvObjectForComputersInSoM(somEnvObjects);
                request.setAttribute("SOMObject", somEnvObjects);
                request.setAttribute("domainListSize", somEnvObjects.size());
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
                // Null from the user mapping becomes an empty list, so customGroupSize is 0 rather
                // than the call failing.
                customGpList = customGpList == null ? new ArrayList() : customGpList;
                request.setAttribute("customGpList", customGpList);
                request.setAttribute("customGroupSize", ((List)customGpList).size());
                String instInProg = SoMUtil.getInstance().getInstallationInProgress(userID);
                request.setAttribute("INSTALLATION_IN_PROGRESS", instInProg);
                String uninstInProg = SoMUtil.getInstance().getUninstallationInProgress(userID);
                request.setAttribute("UNINSTALLATION_IN_PROGRESS", uninstInProg);
                // Index 2 of the tracker result holds an operation constant: 11 marks installation
                // in progress and 12 uninstallation, overriding the values just read from SoMUtil.
                // The request flag installAgentParam is used only when no tracked action exists.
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

                // A missing cache entry is treated as an empty map, so ADDCOMP_IN_PROGRESS
                // defaults to false for this user.
                Map<Long, Boolean> userVsAddedState = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("userVsAddState", 2);
                if (userVsAddedState == null) {
                   userVsAddedState = new HashMap();
                }

                boolean addInProgress = false;
                if (userVsAddedState != null && userVsAddedState.get(userID) != null) {
                  addInProgress = userVsAddedState.get(userID);
                }
                request.setAttribute("ADDCOMP_IN_PROGRESS", addInProgress);
                boolean nsEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
                boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled();
                String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
                // The notification-service banner is hidden first and shown again only when there
                // is an alert text or the component is enabled but the service is not.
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

                this.updateBranchOfficesToRequest(request);
                if (!isMSP) {
                    request.setAttribute("defaultCustomerId", CustomerInfoUtil.getInstance().getDefaultCustomer());
                }

                AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                request.setAttribute("summarypage", "true");
                request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
                if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
                    SoMUtil.getInstance();

                    SoMUtil.updateOsPlatformDetails(request);
                }

                request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SoMManagedBranchComputers");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("MSPManagedComputers");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SoMManagedComputers");
                BranchOfficeConf boconf = new BranchOfficeConf();
                request.setAttribute("isBOCreated", boconf.isBOCreated());
                // The auto-close count is turned off only around this one properties lookup and
                // switched back on right after; the MessageProvider is a shared instance, so
                // leaving it off would affect later requests. If the lookup throws, it is not
                // switched back on.
                msgPro.isAutoCloseCountFromBackEnd = false;
                String somMsgPage;
                if (CustomerInfoUtil.getInstance().isRAP()) {
                    somMsgPage = "SOM_MSG_RAP";
                } else {
                    somMsgPage = "SOM_MSG";
                }

                Properties msgProperty = msgPro.getPropertiesList(somMsgPage, null, customerID, request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                // The properties are keyed by page name, so the same somMsgPage key selects this
                // page's messages.
                request.setAttribute("currentMessageProperties", (Properties) msgProperty.get(somMsgPage));
                setSelectTabParam(request);
                return mapping.findForward("somListPage");
            }
        } catch (Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while getting managed computers list in ScopeOfMgmtAction...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Returns false to send the user to the upgrade page; otherwise sets the free-edition request
     * flags and returns true. Unlike the caller, this limit counts only free-edition computers.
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
     * Sets the over-license attributes and the store URL when the managed count exceeds the
     * licensed total; the licensed value must be numeric or parsing throws.
     */
    private void checkLimitExceed(HttpServletRequest request, int managedCompCount) throws Exception {
        if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
            String numberOfComputers = DCLicenseHandler.getInstance().getNoOfComutersManaged();
            int licensedCount = (new Integer(numberOfComputers)).intValue();
            request.setAttribute("managedCompCount", managedCompCount);
            request.setAttribute("noOfComputer", licensedCount);
            request.setAttribute("UNDER_LICENSE", "true");
            String storeURL = DCCoreLicenseUtil.getStoreUrl();
            request.setAttribute("storeURL", storeURL);
        }

    }

    private void setMSTCreationStatus(HttpServletRequest request) {
        String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
    }

    /**
     * MSP builds list branches per customer, with "moveBranchNameList" taken from the current
     * customer's name; a null customer id means all customers are selected. Other builds list the
     * branches mapped to the login, and a null mapping becomes an empty list.
     */
    private void updateBranchOfficesToRequest(HttpServletRequest request) throws Exception {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            Map customerToBranchMap = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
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
                    // The branch map is keyed by customer name, so lookup needs CUSTOMER_NAME from
                    // the customer details; an unknown name leaves the move count at 0.
                    ArrayList nameList = (ArrayList)customerToBranchMap.get(customerName);
                    if (nameList != null) {
                        roSize = nameList.size();
                        if (roSize > 0) {
                            request.setAttribute("moveBranchNameList", nameList);
                        }
                    }
                }

                request.setAttribute("moveRemoteOfficeListSize", roSize);
                request.setAttribute("isSelectedAllCustomer", false);
            } else {
                request.setAttribute("isSelectedAllCustomer", true);
            }
        } else {
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);
            branchNameList = branchNameList == null ? new ArrayList() : branchNameList;
            int branchSize = ((List)branchNameList).size();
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

}
