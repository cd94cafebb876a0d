/*
 * Serves the add-computers screens for scope of management as a Struts dispatch action. It
 * refreshes and synchronizes domains, loads stored domain credentials into request attributes for
 * the add-computer page, and keeps a per-user staging list of computers in the DCSelectedComputer
 * table. When the user confirms, it hands that list to an asynchronous add-computers task after
 * free-edition and license checks. Staged rows are keyed by LOGON_USER_ID, and some handlers also
 * filter by CUSTOMER_ID, so saveInitialData, mapBOToSelectedComputers, removeComputers and
 * saveFinalData all work on the same rows for the current user. Domain sync is started by
 * synchronizeDomain and then polled through trackDomainSynchProgress, which applies a timeout read
 * from SoMParams.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.discovery.NWDiscoveryTaskExecutor;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.ldap.LDAPErrorHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.CustomGroupingAction;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

/**
 * DispatchAction routes each request to the public method whose name arrives in the mapping's
 * dispatch parameter, so every public method with the Struts signature is an endpoint. Handlers
 * that return null have already written JSON or plain text to the response, and the rest forward
 * to a named view.
 */
public class SoMAddComputersAction extends DispatchAction
{
    /**
     * One logger per action instance, used by every handler here except the exception path of
     * trackDomainSynchProgress, which logs through SyMLogger instead.
     */
    private Logger somLogger;
    
    /**
     * Logger.getLogger returns the same logger for the same name, so these messages share handlers
     * and levels with any other code that logs to "SoMLogger".
     */
    public SoMAddComputersAction() {
        this.somLogger = Logger.getLogger("SoMLogger");
    }
    
    /**
     * Polling endpoint that answers "true" or "false" as plain text, depending on whether the
     * discovery update for this resource type is still running. When it has finished, the SoM
     * properties file is rewritten. Any failure is only logged, and the response body may then be
     * empty.
     */
    public ActionForward getDomainRefreshStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // This is the same resource type value that refreshDomains passes when it starts the
            // task, so this poll reports on the task that call started.
            final Integer resourceType = new Integer(5);
            final boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
            this.somLogger.log(Level.FINEST, "isUpdateInProgress returned :" + isUpdateInProgress);
            // The status is written before the properties file, so the client still gets its
            // answer if writing the file throws; that exception reaches the catch below and is
            // only logged.
            response.getWriter().write(String.valueOf(isUpdateInProgress));
            this.writeSoMPropsInFile(isUpdateInProgress);
        }
        catch (Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while refreshing domains in SoM...", exp);
        }
        return null;
    }
    
    /**
     * Moves one staged computer to another branch office and replies with JSON. success starts as
     * TRUE and is set to FALSE if either parameter is missing, the branch id resolves to no name,
     * or any step throws. On success the reply also carries computerName and targetBranchName.
     */
    public ActionForward moveSelectComputerToBranch(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final JSONObject outputJSON = new JSONObject();
        outputJSON.put((Object)"success", (Object)Boolean.TRUE);
        final Object selectedCompID = request.getParameter("selectedCompID");
        final Object targetBranchID = request.getParameter("targetBranchID");
        try {
            if (selectedCompID != null && targetBranchID != null) {
                // A non-numeric selectedCompID makes Long.parseLong throw NumberFormatException,
                // which the catch turns into success FALSE.
                final DataObject selectedDO = SyMUtil.getPersistence().get("DCSelectedComputer", new Criteria(Column.getColumn("DCSelectedComputer", "SELECTED_COMPUTER_ID"), (Object)Long.parseLong((String)selectedCompID), QueryConstants.EQUAL));
                // The computer name goes into the reply before the branch is checked, so it is
                // present even when the move is refused for an unknown branch.
                outputJSON.put((Object)"computerName", (Object)(String)selectedDO.getFirstValue("DCSelectedComputer", "COMPUTER_NAME"));
                final String targetBranchName = BranchOfficeUtil.getBranchNameFromBranchId(Long.parseLong((String)targetBranchID));
                // A null branch name means the target branch id could not be resolved, so the
                // staged row keeps its current branch and nothing is written to the database.
                if (targetBranchName != null) {
                    // Changes only the branch column on the loaded row; the update call below
                    // writes that change back.
                    selectedDO.set("DCSelectedComputer", "BRANCH_OFFICE_ID", targetBranchID);
                    SyMUtil.getPersistence().update(selectedDO);
                    outputJSON.put((Object)"targetBranchName", (Object)targetBranchName);
                }
                else {
                    outputJSON.put((Object)"success", (Object)Boolean.FALSE);
                }
            }
            else {
                outputJSON.put((Object)"success", (Object)Boolean.FALSE);
            }
        }
        catch (final Exception ex) {
            outputJSON.put((Object)"success", (Object)Boolean.FALSE);
            this.somLogger.log(Level.SEVERE, "Exception in moving the select computer " + selectedCompID + " to target branch office " + targetBranchID, ex);
        }
        // Reached on every path, including after an exception, so the client always receives a
        // JSON body.
        response.getWriter().println(outputJSON);
        return null;
    }
    
    /**
     * Replies with {"status": true} only when an AD connector is configured for the current
     * customer, and with false otherwise.
     */
    public ActionForward getADConnectorConfiguredStatus(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            final Boolean configured = ADConnectorUtil.isADConnectorConfiguredForCustomer(customerID);
            final JSONObject responseData = new JSONObject();
            responseData.put((Object)"status", (Object)Boolean.FALSE);
            // Unboxes the Boolean returned by ADConnectorUtil before the branch is taken.
            if (configured) {
                responseData.put((Object)"status", (Object)Boolean.TRUE);
            }
            response.getWriter().print((Object)responseData);
        }
        catch (final Exception ex) {
            // Only a message is logged here, with no exception attached, and nothing is written to
            // the response on this path.
            this.somLogger.log(Level.SEVERE, "Exception in checking AD Connector Configuration");
        }
        return null;
    }
    
    /**
     * Tells the client whether a domain may be added directly. For MSP or SAS setups, a non-null
     * configuration URL from MSPWebClientUtil sets success to FALSE and is returned as alertText;
     * in every other setup the reply is just success TRUE.
     */
    public ActionForward getAddDomainAlertMsg(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final JSONObject outputJSON = new JSONObject();
            outputJSON.put((Object)"success", (Object)Boolean.TRUE);
            if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                // Uses the customer id chosen in the request, not the session's customer id that
                // other handlers here read from CustomerInfoUtil.
                final String configROUrl = MSPWebClientUtil.getConfigROForADConnector(SoMWebClientUtil.getCustomCustomerID(request));
                if (configROUrl != null) {
                    outputJSON.put((Object)"success", (Object)Boolean.FALSE);
                    outputJSON.put((Object)"alertText", (Object)configROUrl);
                }
            }
            response.getWriter().print((Object)outputJSON);
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception in getAddDomainAlertMsg...", ex);
        }
        return null;
    }
    
    /**
     * Saves AD connector settings taken from the request for the current customer. The reply keeps
     * success as Boolean TRUE unless the helper returns something other than "success", ignoring
     * case. In that case success holds the helper's message string, so the client must accept
     * either a boolean or a string in that field.
     */
    public ActionForward addOrUpdateADConnector(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final JSONObject outputJSON = new JSONObject();
        outputJSON.put((Object)"success", (Object)Boolean.TRUE);
        try {
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // With no customer id the helper is skipped and the reply still reports success TRUE.
            if (customerID != null) {
                final String msg = SoMWebClientUtil.addOrUpdateADConnector(customerID, request);
                // A null message from the helper throws here, and the catch then reports success
                // FALSE.
                if (!msg.equalsIgnoreCase("success")) {
                    outputJSON.put((Object)"success", (Object)msg);
                }
            }
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception in getAddDomainAlertMsg...", ex);
            outputJSON.put((Object)"success", (Object)Boolean.FALSE);
        }
        response.getWriter().println(outputJSON);
        return null;
    }
    
    /**
     * Reports whether the given branch is tied to an AD connector. There is no try block, so a
     * missing or non-numeric branchID makes Long.parseLong throw NumberFormatException out of the
     * handler.
     */
    public ActionForward checkIsADConnectorBranch(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final Long branchID = Long.parseLong(request.getParameter("branchID"));
        final Boolean isADConnBranch = ADConnectorUtil.checkIsADConnectorBranch(branchID);
        final JSONObject outJson = new JSONObject();
        outJson.put((Object)"isADConnectorBranch", (Object)isADConnBranch);
        response.getWriter().println(outJson.toJSONString());
        return null;
    }
    
    /**
     * Starts network discovery for the current customer right away, waits, then answers "true" or
     * "false" as plain text depending on whether the update is still running, like
     * getDomainRefreshStatus. The properties file is rewritten only when the update is already
     * done.
     */
    public ActionForward refreshDomains(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            final Integer resourceType = new Integer(5);
            // Hashtable rejects null values, so a null customer id makes the put below throw
            // NullPointerException, which the outer catch only logs.
            final Hashtable attributes = new Hashtable();
            attributes.put("RESOURCE_TYPE", resourceType);
            attributes.put("CUSTOMER_ID", customerID);
            this.somLogger.log(Level.FINEST, "executeTaskNow called with attributes :" + attributes);
            this.somLogger.log(Level.FINEST, "executeTaskNow called with attributes RESOURCE_TYPE:" + attributes.get("RESOURCE_TYPE"));
            // The executor receives the resource type and customer id through this attribute
            // table.
            NWDiscoveryTaskExecutor.executeTaskNow(attributes);
            // Blocks the request thread for one second between starting the task and reading its
            // status, so the flag written below reflects the state after that pause.
            Thread.sleep(1000L);
            final boolean isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
            this.somLogger.log(Level.FINEST, "isUpdateInProgress returned :" + isUpdateInProgress);
            response.getWriter().write(String.valueOf(isUpdateInProgress));
            this.writeSoMPropsInFile(isUpdateInProgress);
        }
        catch (Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while refreshing domains in SoM...", exp);
        }
        return null;
    }
    
    /**
     * Regenerates the SoM properties file only when no discovery update is running. Exceptions
     * from SoMUtil propagate; both callers in this class catch and log them.
     */
    public void writeSoMPropsInFile(final boolean isUpdateInProgress) throws Exception {
        if (!isUpdateInProgress) {
            // The returned instance is discarded, and the next call goes through the static
            // method.
            SoMUtil.getInstance();
            SoMUtil.writeSoMPropsInFile();
        }
    }
    
    /**
     * Logs the session customer id, then hands the whole request to a new AddDomainAction, which
     * produces the response.
     */
    public ActionForward addOrUpdateDomainDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        this.somLogger.log(Level.INFO, " Customer id obtained from request is " + CustomerInfoUtil.getInstance().getCustomerId());
        return new AddDomainAction().addOrUpdateDomainDetails(mapping, form, request, response);
    }
    
    /**
     * Prepares the add-computer page for one domain. The domain is looked up by resourceID if that
     * parameter is present, otherwise by domainName. The result is placed in the domainDetails
     * attribute, along with the branch list mapped to the logged-in user. The same forward is used
     * on success and on failure.
     */
    public ActionForward getAndShowComputersOfDomain(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String domainName = null;
        try {
            Properties props = null;
            domainName = request.getParameter("domainName");
            final String resID = request.getParameter("resourceID");
            final String actionToPerform = request.getParameter("actionToPerform");
            // resourceID wins when both parameters are sent. A non-numeric value throws
            // NumberFormatException, which is caught below, so the page opens without
            // domainDetails.
            if (resID != null) {
                final Long resourceID = new Long(resID);
                props = this.constructDomainProps(resourceID);
            }
            else if (domainName != null) {
                props = this.constructDomainProps(domainName);
            }
            if (props != null) {
                // A non-empty actionToPerform from the request overrides the value that
                // constructDomainProps derived, and it also pins currentPage to the computers
                // page.
                if (actionToPerform != null && !actionToPerform.equals("")) {
                    props.put("actionToPerform", actionToPerform);
                    props.put("currentPage", "showComputersPage");
                }
                // The domain name, display name and user name are HTML-attribute encoded before
                // the page reads them from the request attribute.
                if (props.get("DOMAIN_NETBIOS_NAME") != null) {
                    final String encodedDomainName = DMIAMEncoder.encodeHTMLAttribute((String) props.get("DOMAIN_NETBIOS_NAME"));
                    props.put("DOMAIN_NETBIOS_NAME", encodedDomainName);
                }
                if (props.get("NAME") != null) {
                    final String encodedName = DMIAMEncoder.encodeHTMLAttribute((String) props.get("NAME"));
                    props.put("NAME", encodedName);
                }
                if (props.get("USER_NAME") != null) {
                    final String encodedName = DMIAMEncoder.encodeHTMLAttribute((String) props.get("USER_NAME"));
                    props.put("USER_NAME", encodedName);
                }
                request.setAttribute("domainDetails", (Object)props);
            }
            // The branch list comes from the read-only user mapping of the logged-in login id.
            final Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List branchNameList = DCCoreUserHandler.getUserMappingRO(loginId);
            // A null list is replaced with an empty one, so the page always receives a list it can
            // iterate.
            branchNameList = ((branchNameList == null) ? new ArrayList() : branchNameList);
            request.setAttribute("branchNameList", (Object)branchNameList);
            return mapping.findForward("addComputer");
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception while getting domain details of " + domainName, ex);
            // Failures still open the add-computer page, with whatever attributes were set before
            // the exception.
            return mapping.findForward("addComputer");
        }
    }
    
    /**
     * Prepares the credential-edit view of the add-computer page for a domain, found by resourceID
     * or else by the domParam parameter. It sets currentPage to editCredPage, switches
     * actionToPerform to editAndSelectComputers when both user name and password are non-empty,
     * and encodes the values before storing them as domainDetails.
     */
    public ActionForward getDomainDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final String domainName = request.getParameter("domParam");
            final String resID = request.getParameter("resourceID");
            Properties props = null;
            if (resID != null) {
                final Long resourceID = new Long(resID);
                props = this.constructDomainProps(resourceID);
            }
            else if (domainName != null) {
                props = this.constructDomainProps(domainName);
            }
            if (props != null) {
                if (props.get("actionToPerform") == null) {
                    props.put("actionToPerform", "edit");
                }
                props.put("currentPage", "editCredPage");
                // Unlike constructDomainProps, this check does not treat "--" as missing. A stored
                // placeholder of "--" therefore still counts as a credential here.
                if (props.get("USER_NAME") != null && !props.get("USER_NAME").equals("") && props.get("PASSWORD") != null && !props.get("PASSWORD").equals("")) {
                    props.put("actionToPerform", "editAndSelectComputers");
                    final String encodedUsrName = (String) props.get("USER_NAME");
                    props.setProperty("USER_NAME", encodedUsrName);
                }
                // MDM products always mark the domain as AD and hide the AD option through the
                // isShowAD attribute, whatever constructDomainProps decided.
                if (DMApplicationHandler.isMdmProduct()) {
                    props.put("IS_AD_DOMAIN", "true");
                    request.setAttribute("isShowAD", "No");
                }
                if (props.get("DOMAIN_NETBIOS_NAME") != null) {
                    final String encodedDomainName = DMIAMEncoder.encodeHTMLAttribute((String) props.get("DOMAIN_NETBIOS_NAME"));
                    props.put("DOMAIN_NETBIOS_NAME", encodedDomainName);
                }
                if (props.get("NAME") != null) {
                    final String encodedName = DMIAMEncoder.encodeHTMLAttribute((String) props.get("NAME"));
                    props.put("NAME", encodedName);
                }
                // Encodes every String-valued property as an HTML attribute, including PASSWORD
                // and the flags set above, while non-String values such as Long ids stay as they
                // are. Only existing keys are replaced, which does not change the Hashtable's key
                // set, so the iterator stays valid during the loop.
                final Set keySet = props.keySet();
                final Iterator setItr = keySet.iterator();
                while (setItr.hasNext()) {
                    final String key = (String) setItr.next();
                    if (props.get(key) instanceof String) {
                        final String value = DMIAMEncoder.encodeHTMLAttribute((String) props.get(key));
                        props.put(key, value);
                    }
                }
                request.setAttribute("domainDetails", (Object)props);
                // domParam is sent back to the page only when it is non-empty.
                final String domParam = request.getParameter("domParam");
                if (domParam != null && !domParam.equals("")) {
                    request.setAttribute("domParam", (Object)domParam);
                }
            }
        }
        catch (Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while validating new domain details...", exp);
        }
        // Every path, including exceptions, forwards to the add-computer page.
        return mapping.findForward("addComputer");
    }
    
    /**
     * Loads a domain's stored settings by resource id, records them as SoMUtil's current domain,
     * and derives the page flags. A value counts as present only when it is non-null, not "" and
     * not "--". Example: DC_NAME "dc1" with a user name and password gives buildADTree "true",
     * IS_AD_DOMAIN "true" and actionToPerform showComputerAndEditCred. DC_NAME "--" with the same
     * credentials gives buildWGTree "true" and IS_AD_DOMAIN "false". Only AD_DOMAIN_NAME present
     * gives neither tree and showComputer.
     */
    public Properties constructDomainProps(final Long resourceID) throws SyMException, Exception {
        final Properties props = SoMHandler.getInstance().getDomainInfo(resourceID);
        final String adDomainName = (String)props.get("AD_DOMAIN_NAME");
        final String dcName = (String)props.get("DC_NAME");
        final String userName = (String)props.get("USER_NAME");
        final String password = (String)props.get("PASSWORD");
        SoMUtil.getInstance().setCurrentDomainDetails(props);
        // Both tree flags default to "false", so at most one of the branches below turns one of
        // them on.
        props.put("buildADTree", "false");
        props.put("buildWGTree", "false");
        // Needs all three of controller name, user name and password for an AD tree.
        if (dcName != null && !dcName.equals("") && !dcName.equals("--") && userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
            props.put("buildADTree", "true");
            props.put("IS_AD_DOMAIN", "true");
        }
        else if ((dcName == null || dcName.equals("") || dcName.equals("--")) && userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
            props.put("buildWGTree", "true");
            props.put("IS_AD_DOMAIN", "false");
        }
        // If any of the four values is present, the action depends on whether both credentials are
        // present. If none is present, the action is always showComputer.
        if ((adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--")) || (dcName != null && !dcName.equals("") && !dcName.equals("--")) || (userName != null && !userName.equals("") && !userName.equals("--")) || (password != null && !password.equals("") && !password.equals("--"))) {
            if (userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
                props.put("actionToPerform", "showComputerAndEditCred");
            }
            else {
                props.put("actionToPerform", "showComputer");
            }
        }
        else {
            props.put("actionToPerform", "showComputer");
            // Only this overload registers the props with SoMUtil a second time in the all-empty
            // case; the String overload below does not.
            SoMUtil.getInstance().setCurrentDomainDetails(props);
        }
        return props;
    }
    
    /**
     * First save step of the add-computer flow. It deletes computers the user removed by name,
     * stages the computers parsed from the request, and replies with JSON holding
     * SELECTED_COMPUTERS_COUNT, ADDED_COMPUTERS_COUNT and an osPlatform object. On any exception
     * only a log entry is made and no body is written.
     */
    public ActionForward saveInitialData(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        this.somLogger.log(Level.INFO, "*********Start of saveInitialData********");
        try {
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // Counts this click for trial users under the SoM / Add_Computer keys.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoM", "Add_Computer");
            final String removeComputerList = request.getParameter("removeComputersList");
            // Every read and delete in this method is limited to rows staged by the logged-in
            // user; no customer filter is added.
            final Criteria criteria = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL);
            if (removeComputerList != null && removeComputerList.length() > 0) {
                // The list holds computer names separated by commas, matched against COMPUTER_NAME
                // rather than the numeric id.
                final String[] removedComputers = removeComputerList.split(",");
                final Criteria criteria2 = new Criteria(Column.getColumn("DCSelectedComputer", "COMPUTER_NAME"), (Object)removedComputers, QueryConstants.IN, false);
                // Combining the user criterion keeps the delete from touching rows that other
                // users staged under the same names.
                SyMUtil.getPersistence().delete(criteria.and(criteria2));
            }
            final Properties props = new SoMWebClientUtil().getAddedComputerPropsFromRequest(request);
            final List finalComputersList = (List)props.get("COMPUTERS_LIST");
            int addedComputersCount = 0;
            final long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            addedComputersCount = SoMUtil.getInstance().addSelectedComputers(props);
            // A zero return from addSelectedComputers falls back to the size of COMPUTERS_LIST.
            // For example, a return of 0 with four names in the list reports 4, while a return of
            // 3 is reported as 3. A missing list throws here and the catch ends the request with
            // no body.
            addedComputersCount = ((addedComputersCount == 0) ? finalComputersList.size() : addedComputersCount);
            this.somLogger.log(Level.FINEST, "Computers added successfully in SelectedComputer table. Added computers count : " + addedComputersCount);
            // Counts all rows this user has staged, including those from earlier requests, not
            // only the ones added now.
            final int selectedComputersCount = DBUtil.getRecordCount("DCSelectedComputer", "SELECTED_COMPUTER_ID", criteria);
            this.somLogger.log(Level.FINEST, "selectedComputersCount from DB :" + selectedComputersCount);
            final JSONObject addedJsonObj = new JSONObject();
            addedJsonObj.put((Object)"SELECTED_COMPUTERS_COUNT", (Object)selectedComputersCount);
            addedJsonObj.put((Object)"ADDED_COMPUTERS_COUNT", (Object)addedComputersCount);
            // Adds the osPlatform object to the same JSON before it is written.
            this.processOSForSelectedComputer(customerID, addedJsonObj);
            response.addHeader("Content-Type", "application/json");
            response.getWriter().write(addedJsonObj.toString());
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception in getWorkGroups method of ScopeOfMgmtAction", ex);
        }
        this.somLogger.log(Level.INFO, "*********End of saveInitialData********");
        return null;
    }
    
    /**
     * Assigns one branch office to every computer staged by the current user for the current
     * customer, answering plain "true" or "false". A missing value or "-1" answers "false" and
     * changes nothing. A non-numeric value throws NumberFormatException before anything is
     * written, so the body stays empty.
     */
    public ActionForward mapBOToSelectedComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        this.somLogger.log(Level.INFO, "*************Start of mapping Branch Office to selected computers*************");
        final String branchOfficeStr = request.getParameter("targetBranchOffice");
        String message = "true";
        try {
            if (branchOfficeStr != null && !branchOfficeStr.equalsIgnoreCase("-1")) {
                final Long branchOfficeID = Long.parseLong(branchOfficeStr);
                final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                this.somLogger.log(Level.FINEST, "userID :" + userID);
                final long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                this.somLogger.log(Level.FINEST, "customerID :" + customerID);
                // One bulk UPDATE over the user and customer criteria sets BRANCH_OFFICE_ID on all
                // matching rows, without loading them first.
                final UpdateQuery selCompUpdate = new UpdateQueryImpl("DCSelectedComputer");
                Criteria updateCriteria = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL);
                updateCriteria = updateCriteria.and(new Criteria(Column.getColumn("DCSelectedComputer", "CUSTOMER_ID"), (Object)customerID, QueryConstants.EQUAL));
                selCompUpdate.setCriteria(updateCriteria);
                selCompUpdate.setUpdateColumn("BRANCH_OFFICE_ID", (Object)branchOfficeID);
                SyMUtil.getPersistence().update(selCompUpdate);
                this.somLogger.log(Level.INFO, "Branch office id updated for Customer id : " + customerID + " , and user id : " + userID);
            }
            else {
                message = "false";
                this.somLogger.log(Level.INFO, "Branch office id null or equal to -1 returning false");
            }
            response.getWriter().write(message);
        }
        catch (final Exception e) {
            this.somLogger.log(Level.WARNING, "Exception in mapBOToSelectedComputers method of ScopeOfMgmtAction", e);
        }
        this.somLogger.log(Level.INFO, "*************End of mapping Branch Office to selected computers*************");
        return null;
    }
    
    /**
     * Same derivation as the resource-id overload, but the domain is looked up by name, and in the
     * all-empty case SoMUtil is not given the props a second time.
     */
    private Properties constructDomainProps(final String domainName) throws SyMException, Exception {
        final Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
        final String adDomainName = (String)props.get("AD_DOMAIN_NAME");
        final String dcName = (String)props.get("DC_NAME");
        final String userName = (String)props.get("USER_NAME");
        final String password = (String)props.get("PASSWORD");
        SoMUtil.getInstance().setCurrentDomainDetails(props);
        props.put("buildADTree", "false");
        props.put("buildWGTree", "false");
        // The AD tree needs a controller name, a user name and a password, each neither empty nor
        // "--".
        if (dcName != null && !dcName.equals("") && !dcName.equals("--") && userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
            props.put("buildADTree", "true");
            props.put("IS_AD_DOMAIN", "true");
        }
        else if ((dcName == null || dcName.equals("") || dcName.equals("--")) && userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
            props.put("buildWGTree", "true");
            props.put("IS_AD_DOMAIN", "false");
        }
        // showComputerAndEditCred requires both credentials; every other combination, including
        // all four values missing, gives showComputer.
        if ((adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--")) || (dcName != null && !dcName.equals("") && !dcName.equals("--")) || (userName != null && !userName.equals("") && !userName.equals("--")) || (password != null && !password.equals("") && !password.equals("--"))) {
            if (userName != null && !userName.equals("") && !userName.equals("--") && password != null && !password.equals("") && !password.equals("--")) {
                props.put("actionToPerform", "showComputerAndEditCred");
            }
            else {
                props.put("actionToPerform", "showComputer");
            }
        }
        else {
            props.put("actionToPerform", "showComputer");
        }
        return props;
    }
    
    /**
     * Delegates to CustomGroupingAction; any exception it throws propagates to Struts.
     */
    public ActionForward getAvailableList(final ActionMapping actionmapping, final ActionForm actionform, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        return new CustomGroupingAction().getAvailableList(actionmapping, actionform, request, response);
    }
    
    /**
     * Fills the confirm-install dialog from request parameters and forwards to it. The selected
     * count and the firewall/DCOM status are copied when non-empty. Any status other than -1 also
     * adds the server's HTTP port and name, so the dialog can show them.
     */
    public ActionForward showConfirmDialogForInstallInDefnPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final String selectedCompCount = request.getParameter("selectedCompCount");
        if (selectedCompCount != null && !selectedCompCount.equals("")) {
            request.setAttribute("selectedCompCount", (Object)selectedCompCount);
        }
        final String firewallAndDCOMStatus = request.getParameter("firewallAndDCOMStatus");
        if (firewallAndDCOMStatus != null && !firewallAndDCOMStatus.equals("")) {
            request.setAttribute("firewallAndDCOMStatus", (Object)firewallAndDCOMStatus);
            // A non-numeric firewallAndDCOMStatus throws NumberFormatException here, and the
            // method has no catch for it.
            final int stat = Integer.parseInt(firewallAndDCOMStatus);
            if (stat != -1) {
                final int portNo = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
                final String dcServerName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
                request.setAttribute("dcWebServerPort", (Object)String.valueOf(portNo));
                request.setAttribute("dcServerName", (Object)dcServerName);
            }
        }
        // The raw count string, which may be null, is passed on for the license-exceeded message.
        SoMWebClientUtil.setLicenseExceedMsg(request, selectedCompCount, null);
        return mapping.findForward("confirmDialogForInstallInDefnPage");
    }
    
    /**
     * Prepares the delete-domain dialog. It resolves the domain name from resourceID and stores
     * the number of computers under that domain matching the two given status values, the total
     * number, the name and, when OSD is enabled, whether OSD uses the domain. Errors are only
     * logged, and the dialog still opens with whatever attributes were set.
     */
    public ActionForward deleteDomainCheck(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        this.somLogger.log(Level.INFO, "deleteDomainCheck start...");
        try {
            final String resID = request.getParameter("resourceID");
            this.somLogger.log(Level.INFO, "in deleteDomainCheck : resourceID :" + resID);
            // A missing or non-numeric resourceID throws NumberFormatException here, so the dialog
            // opens with none of the counts.
            final Long resourceID = new Long(resID);
            final String domainName = SoMUtil.getInstance().getDomainNameForResourceID(resourceID);
            this.somLogger.log(Level.INFO, "in deleteDomainCheck : domainName :" + domainName);
            final int installed = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(22), new Integer(61), domainName);
            // Passing null for both status arguments gives the count stored as the total for the
            // domain.
            final int totalCount = SoMUtil.getInstance().getSOMTargetStatusCount(null, null, domainName);
            request.setAttribute("INSTALLED_COMPUTERS_COUNT", (Object)installed);
            request.setAttribute("TOTAL_COMPUTERS_COUNT", (Object)totalCount);
            request.setAttribute("DOMAIN_NAME_TO_DELETE", (Object)domainName);
            // The OSD lookup runs only when that module is enabled, so the attribute is otherwise
            // absent.
            if (DMModuleHandler.isOSDEnabled()) {
                request.setAttribute("IS_DOMAIN_USED_IN_OSD", (Object)DCApiFactoryProvider.getDCOSDApi().isDomainUsedInOSD(resourceID, domainName));
            }
        }
        catch (Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception in deleteDomainCheck :", ex);
        }
        this.somLogger.log(Level.INFO, "deleteDomainCheck end...");
        return mapping.findForward("deleteDomainDialog");
    }
    
    /**
     * Delegates deletion of the domain to a new AddDomainAction.
     */
    public ActionForward deleteDomainDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        return new AddDomainAction().deleteDomainDetails(mapping, form, request, response);
    }
    
    /**
     * Removes staged computers and answers in plain text as SELECTED_COMPUTERS_COUNT=n, where n is
     * the user's remaining count for the request's customer. With isDeleteAll "true" it clears all
     * of the user's rows for that customer; otherwise it deletes the comma-separated
     * SELECTED_COMPUTER_ID values. Failures forward to configFailure through handleException with
     * error 1002.
     */
    public ActionForward removeComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Criteria crit = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL);
            // The customer comes from the request through getCustomCustomerID, not from the
            // session's customer id.
            final Criteria customercriteria = new Criteria(Column.getColumn("DCSelectedComputer", "CUSTOMER_ID"), SoMWebClientUtil.getCustomCustomerID(request), QueryConstants.EQUAL);
            final String deleteAllFlag = request.getParameter("isDeleteAll");
            if (deleteAllFlag != null && deleteAllFlag.equals("true")) {
                DataAccess.delete("DCSelectedComputer", crit.and(customercriteria));
            }
            else {
                final String selectedComp = request.getParameter("selectedComputers");
                // A missing selectedComputers parameter throws NullPointerException here, which
                // leads to the configFailure forward.
                final String[] compStrArr = selectedComp.split(",");
                final int arrSize = compStrArr.length;
                if (arrSize > 0) {
                    final Object[] compObjArr = new Object[arrSize];
                    for (int i = 0; i < arrSize; ++i) {
                        // Each id must be numeric; a bad entry throws NumberFormatException and
                        // nothing is deleted.
                        compObjArr[i] = new Long(compStrArr[i]);
                    }
                    // This branch narrows the user criterion by the listed ids only, without
                    // adding the customer criterion.
                    crit = crit.and(new Criteria(Column.getColumn("DCSelectedComputer", "SELECTED_COMPUTER_ID"), (Object)compObjArr, QueryConstants.IN));
                    DataAccess.delete("DCSelectedComputer", crit);
                }
            }
            final Criteria selCompCountCrit = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL);
            // The count reuses the user and customer filters, so it matches what the delete-all
            // branch leaves behind.
            final int selectedComputersCount = DBUtil.getRecordCount("DCSelectedComputer", "SELECTED_COMPUTER_ID", selCompCountCrit.and(customercriteria));
            response.getWriter().write("SELECTED_COMPUTERS_COUNT=" + selectedComputersCount);
        }
        catch (final Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while getting managed computers list in GetSelectedComputersAction...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
        return null;
    }
    
    /**
     * Clears every computer staged by the logged-in user for the request's customer and writes no
     * body. For MSP installs it also stores the session customer id in a summary cookie. Errors
     * are only logged.
     */
    public ActionForward deleteSelectedComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final Long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // The first criterion is on the id column only; the customer and user criteria added
            // next limit what is deleted.
            Criteria crit = new Criteria(Column.getColumn("DCSelectedComputer", "SELECTED_COMPUTER_ID"), (Object)null, QueryConstants.NOT_EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("DCSelectedComputer", "CUSTOMER_ID"), SoMWebClientUtil.getCustomCustomerID(request), QueryConstants.EQUAL));
            crit = crit.and(new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userId, QueryConstants.EQUAL));
            DataAccess.delete("DCSelectedComputer", crit);
            if (CustomerInfoUtil.getInstance().isMSP()) {
                MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response, String.valueOf(CustomerInfoUtil.getInstance().getCustomerId()));
            }
        }
        catch (final Exception exp) {
            this.somLogger.log(Level.WARNING, "Exception while refreshing domains in SoM...", exp);
        }
        return null;
    }
    
    /**
     * Delegates validation of manually entered AD computers to a new ScopeOfMgmtAction.
     */
    public ActionForward validateADManualComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        return new ScopeOfMgmtAction().validateADManualComputers(mapping, form, request, response);
    }
    
    /**
     * Adds an osPlatform object to the given JSON, used by saveInitialData. Outside MSP, each
     * distinct OS_PLATFORM value in the staged table is checked: "2" with Mac agent settings
     * accepted sets isMac and macConfigUrl, and "3" with Linux settings accepted sets isLinux and
     * linuxConfigUrl. Flags are only added when true, so an absent key means false, and MSP
     * installs get an empty object.
     */
    public void processOSForSelectedComputer(final Long customerId, final JSONObject jsonObj) {
        try {
            // The distinct values are read with no criteria, so they are not limited to one user
            // or customer.
            final List<String> osPlatformList = DBUtil.getDistinctColumnValue("DCSelectedComputer", "OS_PLATFORM", (Criteria)null);
            final JSONObject osTypeJSON = new JSONObject();
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                // A null platform value throws on equals; the catch then logs it and osPlatform is
                // not added to the JSON at all.
                for (final String osPlatform : osPlatformList) {
                    if (osPlatform.equals(String.valueOf(2)) && SoMWebClientUtil.checkMacAgentSettings(customerId)) {
                        osTypeJSON.put((Object)"isMac", (Object)true);
                        osTypeJSON.put((Object)"macConfigUrl", (Object)"/agentSettings.do?actionToCall=showMacAgentSettings");
                    }
                    else {
                        // Skips any value that is not "3" or whose Linux settings check fails. A
                        // "2" whose Mac check failed also reaches this point and is skipped.
                        if (!osPlatform.equals(String.valueOf(3)) || !SoMWebClientUtil.checkLinuxAgentSettings(customerId)) {
                            continue;
                        }
                        osTypeJSON.put((Object)"isLinux", (Object)true);
                        osTypeJSON.put((Object)"linuxConfigUrl", (Object)"/agentSettings.do?actionToCall=showLinuxAgentSettings");
                    }
                }
            }
            jsonObj.put((Object)"osPlatform", (Object)osTypeJSON);
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.SEVERE, "Exception in retrieving the selected computer list os platform..", ex);
        }
    }
    
    /**
     * Returns an OS platform object for renderNonWinSelectComputers. All four keys are preset,
     * with both flags false and both configuration URLs filled in, so the page always finds every
     * key. The loop then sets isMac or isLinux to true by the same platform and agent-settings
     * rules as the overload above.
     */
    public JSONObject processOSForSelectedComputer(final Long customerId) {
        JSONObject osTypeJSON = new JSONObject();
        try {
            final List<String> osPlatformList = DBUtil.getDistinctColumnValue("DCSelectedComputer", "OS_PLATFORM", (Criteria)null);
            osTypeJSON.put((Object)"isMac", (Object)false);
            osTypeJSON.put((Object)"macConfigUrl", (Object)"/agentSettings.do?actionToCall=showMacAgentSettings");
            osTypeJSON.put((Object)"isLinux", (Object)false);
            osTypeJSON.put((Object)"linuxConfigUrl", (Object)"/agentSettings.do?actionToCall=showLinuxAgentSettings");
            // The platform loop is skipped only when the install is both MSP and SAS; in every
            // other case the flags are evaluated.
            if (!CustomerInfoUtil.getInstance().isMSP() || !CustomerInfoUtil.getInstance().isSAS()) {
                for (final String osPlatform : osPlatformList) {
                    if (osPlatform.equals(String.valueOf(2)) && SoMWebClientUtil.checkMacAgentSettings(customerId)) {
                        osTypeJSON.put((Object)"isMac", (Object)true);
                    }
                    else {
                        if (!osPlatform.equals(String.valueOf(3)) || !SoMWebClientUtil.checkLinuxAgentSettings(customerId)) {
                            continue;
                        }
                        osTypeJSON.put((Object)"isLinux", (Object)true);
                    }
                }
            }
        }
        catch (final Exception ex) {
            // On failure the method still returns the object, holding whatever defaults and flags
            // were set before the exception.
            this.somLogger.log(Level.SEVERE, "Exception in retrieving the selected computer list os platform..", ex);
        }
        return osTypeJSON;
    }
    
    /**
     * Final save of the add-computer flow, answering with JSON in which isSuccess is false plus
     * errorMsg and errorCause, or true plus isMSP and customerId. Steps in order: optional
     * firewall/DCOM configuration, deletion of removed staged ids, the free-edition computer cap,
     * license validation, then scheduling AsynAddComputersTask. Each failed check writes its JSON
     * and returns before anything is scheduled.
     */
    public ActionForward saveFinalData(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        this.somLogger.log(Level.INFO, "*********Adding SoM Computers********");
        Long userID = null;
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        request.getLocale();
        String i18n = null;
        Object remarksArgs = null;
        JSONObject outputJSON = new JSONObject();
        // The header is set before any early return, so every reply from this method is sent as
        // JSON.
        response.addHeader("Content-Type", "application/json");
        final DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
        Criteria criteria = null;
        try {
            final String firewallAndDCOMStatus = request.getParameter("firewallAndDCOMStatus");
            this.somLogger.log(Level.FINEST, "firewallAndDCOMStatus :" + firewallAndDCOMStatus);
            // Configuration runs only when the client sent a status. If it fails but no error
            // message exists for that status, processing continues as if it had succeeded.
            if (firewallAndDCOMStatus != null && !firewallAndDCOMStatus.equals("")) {
                final boolean configureStatus = ScopeOfMgmtAction.configureFirewallAndDCOMSettings(firewallAndDCOMStatus);
                this.somLogger.log(Level.FINEST, "configureStatus :" + configureStatus);
                if (!configureStatus) {
                    final String errormsg = SYMClientUtil.getErrorMsg(Integer.parseInt(firewallAndDCOMStatus));
                    if (errormsg != null) {
                        outputJSON.put((Object)"isSuccess", (Object)false);
                        outputJSON.put((Object)"errorMsg", (Object)errormsg);
                        outputJSON.put((Object)"errorCause", (Object)"Firewall");
                        this.somLogger.log(Level.FINEST, "As there is error while configuring, returning");
                        response.getWriter().println(outputJSON);
                        return null;
                    }
                }
            }
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final String installAgentImm = request.getParameter("installAgentImmediately");
            // Whether a server property is present decides if managed counts and free-edition
            // limits include servers.
            final boolean serverPropertyPresent = DCLicenseHandler.getInstance().isServerPropertyPresent();
            final int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(serverPropertyPresent);
            final String removeSelectedComputer = request.getParameter("removeComputersList");
            if (removeSelectedComputer != null && removeSelectedComputer.length() > 0) {
                final String[] removeSelectedComputerList = removeSelectedComputer.split(",");
                // These ids are compared against SELECTED_COMPUTER_ID and limited to the current
                // user, so other users' staged rows are not removed.
                criteria = new Criteria(Column.getColumn("DCSelectedComputer", "SELECTED_COMPUTER_ID"), (Object)removeSelectedComputerList, QueryConstants.IN);
                criteria = criteria.and(new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL));
                SyMUtil.getPersistence().delete(criteria);
            }
            // The criterion is rebuilt with the user filter alone, so the count covers every row
            // this user still has staged.
            criteria = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), (Object)userID, QueryConstants.EQUAL);
            final int selectedCompCount = SoMUtil.getInstance().getSelectedComputersCount(criteria);
            this.somLogger.log(Level.INFO, "Selected computers count :" + selectedCompCount);
            final FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
            // The base total is managed computers plus staged ones. The free-edition branch
            // replaces it with all SoM computers, counted across customers, plus staged ones.
            int totalCount = managedCompCount + selectedCompCount;
            if (freeEditionHandler.isFreeEdition()) {
                // The customer filter is switched off only around the all-customers count and
                // switched back to "false" straight after.
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                final int allSoMCompCount = SoMUtil.getInstance().getAllSoMComputersCount(serverPropertyPresent);
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                final int selectedCompCountOnFreeEdition = selectedCompCount;
                String errorMsg = "";
                // Example: a free-edition limit of 25 computers with no server allowance, 20
                // existing SoM computers and 6 staged gives 26, which is over 25, so the reply
                // carries the Free Edition error and nothing is scheduled.
                totalCount = allSoMCompCount + selectedCompCountOnFreeEdition;
                this.somLogger.log(Level.FINEST, "FREE EDITION");
                this.somLogger.log(Level.INFO, "Free Edition: Total (SoM All + Selected) computers count :" + totalCount);
                int freeEdnComputers = freeEditionHandler.getFreeEditionComputers();
                // With a server property present, the free-edition server allowance is added to
                // the computer allowance before comparing.
                if (serverPropertyPresent) {
                    freeEdnComputers += freeEditionHandler.getFreeEditionServers();
                }
                if (totalCount > freeEdnComputers) {
                    outputJSON.put((Object)"isSuccess", (Object)false);
                    errorMsg = errorMsg + I18N.getMsg("dc.common.FREE_EDITION_COMP_CNT", new Object[] { freeEdnComputers });
                    outputJSON.put((Object)"errorMsg", (Object)errorMsg);
                    outputJSON.put((Object)"errorCause", (Object)"Free Edition");
                }
                // errorMsg is non-empty only when the cap was exceeded, so within the free edition
                // this is the only early return.
                if (!errorMsg.equals("")) {
                    response.getWriter().println(outputJSON);
                    return null;
                }
            }
            int selectedWorkStationCount = selectedCompCount;
            // For paid editions with a server property, staged servers are subtracted to get a
            // workstation count. Example: 10 staged with 3 servers and 50 managed gives 7
            // workstations and a total of 57. With nothing staged the values stay as computed
            // above.
            if (serverPropertyPresent && !freeEditionHandler.isFreeEdition()) {
                final int selectedServerCount = SoMUtil.getInstance().getNoOfServersFromTable("DCSelectedComputer");
                if (selectedCompCount != 0) {
                    selectedWorkStationCount = selectedCompCount - selectedServerCount;
                    totalCount = managedCompCount + selectedWorkStationCount;
                }
            }
            this.somLogger.log(Level.INFO, "saveFinalData - managedCompCount : " + managedCompCount);
            this.somLogger.log(Level.INFO, "saveFinalData - selectedCompCount : " + selectedWorkStationCount);
            this.somLogger.log(Level.INFO, "saveFinalData - totalCompCount : " + totalCount);
            final boolean installAgent = Boolean.parseBoolean(installAgentImm);
            this.somLogger.log(Level.INFO, "Install Agent Immediately ? :" + installAgentImm);
            // outputJSON is replaced by the license check result for the full staged count. A
            // non-empty object means the check failed, and it is sent as it is.
            outputJSON = SoMWebClientUtil.getLicenseValidateJSON(selectedCompCount, customerId, installAgent, null);
            if (!outputJSON.isEmpty()) {
                response.getWriter().println(outputJSON);
                return null;
            }
            this.somLogger.log(Level.INFO, "Adding SoM Computers..");
            // The properties handed to the asynchronous task identify the operation, the user, the
            // customer and whether to install the agent right away.
            final Properties taskProps = new Properties();
            taskProps.put("operationType", 6003);
            taskProps.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            taskProps.put("userId", userID);
            taskProps.put("customerId", customerId);
            taskProps.put("installAgent", installAgent);
            // The scheduler receives the task class by its fully qualified name.
            final String taskClassName = "com.adventnet.sym.server.admin.task.AsynAddComputersTask";
            this.somLogger.log(Level.INFO, "----------------SoMUtil AsynAddComputersTask() Task Properties : {0} -----------------", new Object[] { taskProps });
            final HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            // Scheduling is asynchronous, so this reply is sent before the task has added any
            // computer.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            this.somLogger.info(" Asynchronous AsynAddComputersTask called.. ");
            this.somLogger.log(Level.FINEST, "No. of SoM computers initiated to add :" + selectedCompCount);
            // In the free edition, the free_edition_computer_defined system parameter is set to
            // "true" once a save has been scheduled.
            if (freeEditionHandler.isFreeEdition()) {
                SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
                this.somLogger.log(Level.FINEST, "FREE EDITION so updated the free_edition_computer_defined parameter to 'true'in SystemParams table");
            }
            // Success flags are added to the empty object returned by the license check.
            outputJSON.put((Object)"isSuccess", (Object)true);
            outputJSON.put((Object)"isMSP", (Object)CustomerInfoUtil.getInstance().isMSP());
            outputJSON.put((Object)"customerId", (Object)customerId);
        }
        catch (Exception ex) {
            this.somLogger.log(Level.WARNING, "Exception while saving data in ManagedComputer table :", ex);
            // Records a SOM_DEFN_FAILURE event with the saving-data message key and the login name
            // as remarks argument. Failures here are only logged, so the JSON error below is still
            // built.
            try {
                i18n = "dc.webclient.admin.som.som_saving_data";
                remarksArgs = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                eventUtil.addEvent(EventConstant.SOM_DEFN_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
            }
            catch (Exception ex2) {
                Logger.getLogger(ScopeOfMgmtAction.class.getName()).log(Level.SEVERE, "Exception in getting login name....", ex2);
            }
            try {
                eventUtil.addEvent(EventConstant.SOM_DEFN_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
            }
            catch (Exception e) {
                this.somLogger.log(Level.SEVERE, "Exception in getting login name....", e);
            }
            try {
                // The generic saving-data message is sent with errorCause "Unknown", so the client
                // can tell it apart from the Firewall and Free Edition failures.
                outputJSON.put((Object)"isSuccess", (Object)false);
                outputJSON.put((Object)"errorMsg", (Object)I18N.getMsg("dc.webclient.admin.som.som_saving_data", new Object[0]));
                outputJSON.put((Object)"errorCause", (Object)"Unknown");
            }
            catch (Exception ioex) {
                this.somLogger.log(Level.WARNING, "Exception is not written in the response....", ioex);
            }
        }
        this.somLogger.log(Level.INFO, "*********End of Add SoM Computers********");
        // Shared exit for the success path and the exception path; every earlier failure has
        // already written and returned.
        response.getWriter().println(outputJSON);
        return null;
    }
    
    /**
     * Opens the non-Windows select-computers view with the customer's branch list and the
     * osPlatform flags as request attributes. Only DataAccessException is caught; other exceptions
     * propagate.
     */
    public ActionForward renderNonWinSelectComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        try {
            final DataObject branchOffDO = BranchOfficeUtil.getBranchOfficeDO(customerID);
            final List branchNameList = DCCoreUserHandler.constructUserHashFromBranchDO(branchOffDO);
            request.setAttribute("branchNameList", (Object)branchNameList);
            final JSONObject osPlatformJSON = this.processOSForSelectedComputer(customerID);
            request.setAttribute("osPlatform", (Object)osPlatformJSON);
        }
        catch (final DataAccessException ex) {
            this.somLogger.log(Level.WARNING, "Exception thrown when rendering the select computers action of Non windows..", ex);
        }
        return mapping.findForward("nonWinSelectComputers");
    }

    /**
     * Starts an immediate sync of the named domain and replies with {"isSuccess": ...}. An unknown
     * domain name starts nothing but still reports TRUE; only an exception reports FALSE. The
     * client then polls trackDomainSynchProgress with the same domainName.
     */
    public ActionForward synchronizeDomain(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        CustomerInfoUtil.getInstance().getCustomerId();
        final String domainName = request.getParameter("domainName");
        final JSONObject outputJSON = new JSONObject();
        try {
            final Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainName);
            if (domainProps != null) {
                final DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
                final Properties userProps = new Properties();
                userProps.put("operationType", 50);
                // The executor takes a list of domain ids, here holding only this domain's
                // RESOURCE_ID.
                userProps.put("domainIDs", Collections.singletonList((Long)domainProps.get("RESOURCE_ID")));
                userProps.put("userID", SYMClientUtil.getCurrentlyLoggedInUserID(request));
                userProps.put("updateType", 5001);
                dSynchExecutor.executeNow(userProps);
            }
            outputJSON.put((Object)"isSuccess", (Object)Boolean.TRUE);
        }
        catch (final Exception ex) {
            this.somLogger.log(Level.SEVERE, "Exception thrown when initiating synchronize domain for " + domainName + "..", ex);
            outputJSON.put((Object)"isSuccess", (Object)Boolean.FALSE);
        }
        response.getWriter().print(outputJSON.toString());
        return null;
    }
    
    /**
     * Poll endpoint for a domain sync, replying with isInProgress, and once finished with
     * responseMsg, lastSynchTime and, on failure, updateFailure. With task properties present, the
     * reply follows the task's status code; without them it falls back to the error state that
     * LDAPErrorHandler keeps for the domain. Only SyMException from the lookup is caught; other
     * exceptions propagate.
     */
    public ActionForward trackDomainSynchProgress(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final String domainName = request.getParameter("domainName");
        Properties domainTaskProps = null;
        final DomainSynchExecutor domainSynchExecutor = new DomainSynchExecutor();
        Long domainID = null;
        final LDAPErrorHandler ldapErrHandler = new LDAPErrorHandler();
        try {
            final Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainName);
            if (domainProps != null) {
                domainID = (Long)domainProps.get("RESOURCE_ID");
                domainTaskProps = domainSynchExecutor.getDomainTaskProps(domainID);
            }
        }
        catch (final SyMException ex) {
            SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in track domain synch progress..", (Throwable)ex);
        }
        final JSONObject outputJSON = new JSONObject();
        // isInProgress defaults to TRUE, so a status matching no case below is reported as still
        // running with no message.
        outputJSON.put((Object)"isInProgress", (Object)Boolean.TRUE);
        if (domainTaskProps != null) {
            // For status codes 5004 and 5005, the elapsed time is measured from LastRespTime, or
            // from StartTime if that is missing. With neither set, no timeout is applied.
            if ((int)domainTaskProps.get("CurTaskStatus") == 5004 || (int)domainTaskProps.get("CurTaskStatus") == 5005) {
                final long currentTime = System.currentTimeMillis();
                long lastRespTime = 0L;
                if (domainTaskProps.get("LastRespTime") != null) {
                    lastRespTime = (long)domainTaskProps.get("LastRespTime");
                }
                else if (domainTaskProps.get("StartTime") != null) {
                    lastRespTime = (long)domainTaskProps.get("StartTime");
                }
                if (lastRespTime != 0L) {
                    // Example: with the default 10-minute timeout of 600000 ms, a last response
                    // 700000 ms ago exceeds it. The status becomes 5006 with error code 70006, and
                    // the switch below then handles it as a failure in this same call.
                    lastRespTime = currentTime - lastRespTime;
                    // a sync without response beyond the timeout is reported as failed
                    if (lastRespTime > this.getTimeOut()) {
                        domainTaskProps.put("CurTaskStatus", 5006);
                        domainTaskProps.put("ErrorCode", 70006);
                    }
                }
            }
            switch ((int)domainTaskProps.get("CurTaskStatus")) {
                case 5004: {
                    // ResInSync selects the resource-specific progress message; a type with no
                    // case in getResourceSynchProgressMsg adds nothing.
                    final int resourceType = (int)domainTaskProps.get("ResInSync");
                    outputJSON.putAll(this.getResourceSynchProgressMsg(domainName, resourceType));
                    break;
                }
                case 5005: {
                    outputJSON.put((Object)"responseMsg", (Object)I18N.getMsg("dc.admin.som.ad_synch_requested", new Object[0]));
                    break;
                }
                case 5002: {
                    outputJSON.put((Object)"isInProgress", (Object)Boolean.FALSE);
                    outputJSON.put((Object)"responseMsg", (Object)I18N.getMsg("dc.sd.crssync.sync_successful", new Object[0]));
                    outputJSON.put((Object)"lastSynchTime", (Object)SyMUtil.getDate(domainSynchExecutor.getLastSynchTime(domainID)));
                    // On success the stored error code and the task properties are removed, so
                    // later polls take the no-properties branch and report success from the
                    // database.
                    ldapErrHandler.removeErrorCodeFromDB(domainID);
                    domainSynchExecutor.removeDomainTaskProps(domainID);
                    break;
                }
                case 5006: {
                    outputJSON.put((Object)"isInProgress", (Object)Boolean.FALSE);
                    outputJSON.put((Object)"updateFailure", (Object)Boolean.TRUE);
                    final String errMsg = this.replaceDomainName(SoMWebClientUtil.getADUpdateFailureMsg((Integer)domainTaskProps.get("ErrorCode")), domainName);
                    outputJSON.put((Object)"responseMsg", (Object)((errMsg == null) ? I18N.getMsg("dc.sd.crssync.sync_failed", new Object[0]) : errMsg));
                    outputJSON.put((Object)"lastSynchTime", (Object)SyMUtil.getDate(domainSynchExecutor.getLastSynchTime(domainID)));
                    // On failure the error code is stored for the domain, the service info
                    // identified by ServiceId is marked failed, and the task properties are
                    // dropped, so later polls get their answer from the error handler below.
                    ldapErrHandler.updateErrorCodeInDB(domainID, (Integer)domainTaskProps.get("ErrorCode"));
                    domainSynchExecutor.updateServiceInfoFailure((Long)domainTaskProps.get("ServiceId"));
                    domainSynchExecutor.removeDomainTaskProps(domainID);
                    break;
                }
            }
        }
        else if (!ldapErrHandler.isSyncIncompleteInDB(domainID)) {
            outputJSON.put((Object)"isInProgress", (Object)Boolean.FALSE);
            outputJSON.put((Object)"responseMsg", (Object)I18N.getMsg("dc.sd.crssync.sync_successful", new Object[0]));
            outputJSON.put((Object)"lastSynchTime", (Object)SyMUtil.getDate(domainSynchExecutor.getLastSynchTime(domainID)));
        }
        else {
            final Integer errCode = ldapErrHandler.getErrorCodeForDomain(domainID);
            // A null message from getADUpdateFailureMsg falls back to the generic sync_failed
            // text.
            final String errMsg2 = this.replaceDomainName(SoMWebClientUtil.getADUpdateFailureMsg(errCode), domainName);
            outputJSON.put((Object)"isInProgress", (Object)Boolean.FALSE);
            outputJSON.put((Object)"updateFailure", (Object)Boolean.TRUE);
            outputJSON.put((Object)"responseMsg", (Object)((errMsg2 == null) ? I18N.getMsg("dc.sd.crssync.sync_failed", new Object[0]) : errMsg2));
            outputJSON.put((Object)"lastSynchTime", (Object)SyMUtil.getDate(domainSynchExecutor.getLastSynchTime(domainID)));
        }
        response.getWriter().print(outputJSON.toString());
        return null;
    }
    
    /**
     * Fills the {0} and {1} placeholders of a failure message with the HTML-encoded domain name:
     * {0} becomes a link that toggles the credential section, and {1} becomes the name in single
     * quotes. Example: "Sync of {1} failed, check {0}" for "corp" becomes "Sync of 'corp' failed,
     * check <a href=...>corp</a>". A null message returns null, and a null domain inserts the text
     * "null".
     */
    public String replaceDomainName(final String message, final String domainName) {
        if (message == null) {
            return null;
        }
        final String safeDomainName = (domainName == null) ? null : DMIAMEncoder.encodeHTMLAttribute(domainName);
        final String replaceText = "<a href=javascript:toggleDIV('DOMAIN_CREDENTIAL_DIV');>" + safeDomainName + "</a>";
        String updatedMsg = message;
        updatedMsg = updatedMsg.replace("{0}", replaceText);
        updatedMsg = updatedMsg.replace("{1}", "'" + safeDomainName + "'");
        return updatedMsg;
    }
    
    /**
     * Returns the sync timeout in milliseconds. Example: the default 10 becomes 10 × 60 × 1000 =
     * 600000, and a stored 15 becomes 900000.
     */
    public Long getTimeOut() {
        final Long timeOut = this.getSomTimeout();
        // minutes to milliseconds
        return timeOut * 60L * 1000L;
    }
    
    /**
     * Reads AD_SYNC_TIMEOUT from SoMParams, in minutes. If no row exists yet, the default of 10 is
     * inserted and returned. Any failure, including a non-numeric PARAM_VALUE, is logged and the
     * method returns 10, so callers always get a value.
     */
    public Long getSomTimeout() {
        Long timeoutVal = 10L;
        try {
            final Column timeoutCol = Column.getColumn("SoMParams", "PARAM_NAME");
            final Criteria crit = new Criteria(timeoutCol, (Object)"AD_SYNC_TIMEOUT", QueryConstants.EQUAL, false);
            final DataObject dbo = DataAccess.get("SoMParams", crit);
            if (dbo.isEmpty()) {
                // store the default when no value is configured yet
                final Row somParamRow = new Row("SoMParams");
                somParamRow.set("PARAM_NAME", (Object)"AD_SYNC_TIMEOUT");
                somParamRow.set("PARAM_VALUE", (Object)timeoutVal);
                dbo.addRow(somParamRow);
                DataAccess.add(dbo);
            }
            else {
                final Row timeOutRow = dbo.getFirstRow("SoMParams");
                // The stored value is read as a String and parsed.
                timeoutVal = Long.parseLong((String)timeOutRow.get("PARAM_VALUE"));
            }
        }
        catch (final Exception ex) {
            // The exception is appended to the message text rather than passed to the logger, so
            // no stack trace is recorded.
            this.somLogger.log(Level.SEVERE, "Exception thrown when getting Timeout Value from Database" + ex);
        }
        return timeoutVal;
    }
    
    /**
     * Builds the in-progress responseMsg for the resource type currently syncing, using the
     * cur_synch_resource message filled with a localized resource label. Types 6 and 9 share the
     * same label. Any other type returns an empty map, so putAll adds nothing and the client sees
     * only isInProgress TRUE.
     */
    private Map getResourceSynchProgressMsg(final String domainName, final int resourceType) throws Exception {
        final Map<String, String> resSyncMap = new HashMap<String, String>();
        switch (resourceType) {
            case 1: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.conf.tar_det.comp", new Object[0]) }));
                break;
            }
            case 2: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.conf.tar_det.user", new Object[0]) }));
                break;
            }
            case 7: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.conf.tar_det.grp", new Object[0]) }));
                break;
            }
            case 13: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.conf.tar_det.members", new Object[0]) }));
                break;
            }
            case 6:
            case 9: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.common.OUS", new Object[0]) }));
                break;
            }
            case 5: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.common.DOMAINS", new Object[0]) }));
                break;
            }
            case 4: {
                resSyncMap.put("responseMsg", I18N.getMsg("dc.admin.som.cur_synch_resource", new Object[] { I18N.getMsg("dc.conf.tar_det.site", new Object[0]) }));
                break;
            }
        }
        return resSyncMap;
    }
    
    /**
     * Delegates LDAP tracking and update of the domain to a new AddDomainAction.
     */
    public ActionForward trackAndUpdateDomainLDAP(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        return new AddDomainAction().trackAndUpdateDomainLDAP(mapping, form, request, response);
    }
}
