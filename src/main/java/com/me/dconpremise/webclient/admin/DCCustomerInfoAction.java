/*
 * Struts dispatch actions for managed-service customers: creating, editing and updating a
 * customer, listing and summarising customers, mapping login users to customers, and reporting
 * product and license details as JSON. A typical write path reads request parameters into a
 * Properties object, persists it through CustomerInfoUtil, records event-log entries, and then
 * fills request attributes before forwarding to a named Struts view. The license type returned by
 * DCLicenseHandler controls the device-limit logic. Type "F" skips reading and logging allocation
 * counts, and type "T" reports a total device count of zero. Two static loggers are the only state
 * the methods share.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.DCCoreCustomerInfoAction;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * Extends DCCoreCustomerInfoAction and overrides addCustomer, editCustomer and customersListPage.
 * Each override calls the parent version and then adds device-license attributes. Each public
 * method with the mapping, form, request and response signature is a separate dispatch target.
 */
public class DCCustomerInfoAction extends DCCoreCustomerInfoAction {

    /**
     * Customer logger, used by the add, edit, modify, debug-message and product-details paths.
     */
    private static java.util.logging.Logger out = com.adventnet.sym.server.SyMLogger.getCustomerLogger();
    /**
     * Class-named logger, used by the list, filter, debug, login-mapping and request-attribute
     * paths.
     */
    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DCCustomerInfoAction.class.getName());

    /**
     * Creates the customer only when customerName is non-empty, then always runs the parent
     * handler and adds license counters. Creation failures are logged and swallowed, so the page
     * still renders. The forward depends on the ID returned by addCustomerToDB. A real ID goes to
     * "branchoffice". A null ID, -1 or -2 goes back to "addCustomer", and addCustomerToDB treats
     * the same codes as failure.
     */
    @Override
    public ActionForward addCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {


        String sourceMethod = "CustomerInfoAction::addCustomer";
        java.lang.Long customerID = null;
        try {
            String customerName = request.getParameter("customerName");
            String emailID = request.getParameter("emailID");
            if ((customerName != null) && !customerName.equals("")) {
                out.log(java.util.logging.Level.WARNING, sourceMethod + "--> customerName is not null");
                Properties customerInfo = new Properties();
                customerInfo.put("CUSTOMER_EMAIL", emailID);
                customerID = addCustomerToDB(customerName, customerInfo, request); // adding the customer information in db
                // The new ID is exposed as a request attribute so the parent handler and the view
                // can read it.
                request.setAttribute("CUSTOMER_ID", customerID);
            }
        } catch (Exception exp) {
            out.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
        }
        // The parent's returned forward is discarded; this method chooses its own forward at the
        // end.
        super.addCustomer(mapping, form, request, response);

        // Show the server OS note unless the user has closed it
        Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        // The note is shown when the user parameter is absent or "false" and the server OS name
        // contains "Vista", "2008" or "Windows 7". SERVER_OS is set only in that case.
        String closeServerOSMsgForVista = com.adventnet.sym.server.util.SyMUtil.getUserParameter(userID, "CLOSE_SERVER_OS_MSG_FOR_VISTA");
        if(closeServerOSMsgForVista==null || closeServerOSMsgForVista.equals("false")){
            String osName = com.adventnet.sym.server.util.SyMUtil.getServerOS();
            if (osName.indexOf("Vista") != -1 || osName.indexOf("2008") != -1 || osName.indexOf("Windows 7") != -1) {
                request.setAttribute("SERVER_OS", osName);
            }
        }

        int totalNoOfDevices = 0;
        DCLicenseHandler licenseHandler = DCLicenseHandler.getInstance();
        String licenseType = licenseHandler.getLicenseType();
        String totalDevices = com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getNoOfMobileDevicesManaged();

        // For license type "T" the total stays 0. Otherwise the managed-device string is parsed,
        // and a non-numeric value throws out of this method because this block is outside any try.
        if (!licenseType.equalsIgnoreCase("T")) {
            totalNoOfDevices = Integer.valueOf(totalDevices);
        }

        request.setAttribute("totalDevices", totalNoOfDevices);

        com.me.mdm.server.license.MDMLicenseImplMSP mdmLicenseMSP = new com.me.mdm.server.license.MDMLicenseImplMSP();
        int noOfAllocatedDevices = mdmLicenseMSP.getTotalDeviceAllocatedOrManaged();
        request.setAttribute("noOfAllocatedDevices", noOfAllocatedDevices);

        // The remaining count may go negative when allocations exceed the license. For example, a
        // total of 100 with 30 allocated gives the message arguments {70, 100}.
        int remainingDevices = totalNoOfDevices - noOfAllocatedDevices;
        request.setAttribute("MDMlicenseUsage", I18N.getMsg("mdm.msp.available.licenses", new Object[]{remainingDevices, totalNoOfDevices}));

        if (customerID != null && customerID != -1 && customerID != -2) {
            return (mapping.findForward("branchoffice"));
        } else {
            return (mapping.findForward("addCustomer"));
        }
    }

    /**
     * Creates a customer from the form, applies rebranding and a root certificate, optionally
     * refreshes service-desk notifications, and maps the selected users. The ID starts at -2, so a
     * request without a name reports -2. The method returns null because it writes or redirects
     * the response itself.
     */
    public ActionForward addCustomerOnly(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String sourceMethod = "DCCustomerInfoAction::addCustomerOnly";
        java.lang.Long customerID = new java.lang.Long(-2);
        String customerName = null;
        Properties customerInfo = new Properties();
        try {
            // setAddCustomerProps replaces the empty Properties with a new object.
            // setAdditionalCustomerProps must run after it; if it ran first, NO_OF_DEVICES would
            // land in the discarded object.
            customerInfo = setAddCustomerProps(form, request);

            setAdditionalCustomerProps(request, customerInfo);

            customerName = request.getParameter("customerName");

            if ((customerName != null) && (!customerName.equals(""))) {

                // Rebranding and certificate generation run only when addCustomerToDB returns
                // without throwing. A throw jumps straight to the catch, which also skips the
                // notification and user-mapping steps.
                customerID = addCustomerToDB(customerName, customerInfo, request); // adding the customer information in db
                handleAddCustomerRebrand(customerID, form, request);
                generateRootCertificateForCustomer(customerID);
            }

                boolean bServiceDeskEnabled = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().isIntegrationMode();
                boolean bServiceDeskODEnabled = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().isSDPODIntegrationMode();

                // Runs when either service-desk integration mode is on. updateDiffNotification
                // receives "0", "0" and the current time in seconds (milliseconds divided by
                // 1000). populateDiffNotificationXML then receives a one-element array holding
                // this customer's ID.
                if (bServiceDeskEnabled || bServiceDeskODEnabled) {
                    Long[] updatedIDs = com.adventnet.sym.server.inventory.InvDBUtil.getInstance().updateDiffNotification("0", "0", System.currentTimeMillis()/1000L);
                    updatedIDs = new Long[1];
                    updatedIDs[0] = customerID;
                            com.adventnet.sym.server.inventory.InvDBUtil.getInstance().populateDiffNotificationXML(updatedIDs);
                }

                // userids is the raw parameter string, passed as-is to addCustomerToUsersMapping.
                // A blank value skips the mapping.
                String userIDs = request.getParameter("userids");
                if(StringUtils.isNotBlank(userIDs) && (userIDs.length()>=1)) {
                        com.me.dconpremise.server.admin.CustomerInfoUtil.getInstance().addCustomerToUsersMapping(userIDs,customerID);
                }
            } catch (Exception exp) {
            out.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
        }

        // The popup caller (matched case-insensitively) gets the bare customer ID as the response
        // body. Every other caller is redirected to the branch-office MSI settings for that ID.
        // The redirect URL is rebuilt from the request's scheme, host, port and context path.
        // Inside the popup branch, the local PrintWriter hides the static logger of the same name.
        String fromPage = request.getParameter("fromPage");
        if (fromPage != null && fromPage.equalsIgnoreCase("addCustPopUp")) {
            PrintWriter out = response.getWriter();
            out.print(customerID);
        } else {
            QuickLoadUtil.redirectURL(request.getScheme() + "" + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/branchOfficeConf.do?actionToCall=showMSIPropertyChanges&customerIDSelected=" + customerID, request, response);

        }
        return null;

    }

    /**
     * Unless the license type is "F", stores NO_OF_DEVICES from the noOfDevices parameter,
     * trimmed, with a missing or blank value stored as "0". For example, " 25 " becomes "25". For
     * "F" the key is left absent, which addCustomerToDB reads as 0.
     */
    private void setAdditionalCustomerProps(HttpServletRequest request, Properties customerInfo) {
        String numDevices = "";
        DCLicenseHandler licenseHandler = DCLicenseHandler.getInstance();
        String licenseType = licenseHandler.getLicenseType();

                if (!licenseType.equalsIgnoreCase("F")) {
                    numDevices = request.getParameter("noOfDevices");
                    numDevices = (numDevices != null && !numDevices.trim().equals("")) ? numDevices.trim() : "0";
                    customerInfo.put("NO_OF_DEVICES", numDevices);
                }
            }

    /**
     * Loads a customer into the add form for editing, after checking that the logged-in user
     * manages that customer. It uses three independent try blocks, so a failure in one still lets
     * the later ones set their attributes. An unauthorized user returns early from inside the
     * first block and never reaches the others. Every other path forwards to "addCustomer".
     */
    @Override
    public ActionForward editCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String sourceMethod = "DCCustomerInfoAction::editCustomer";
        java.lang.Long customerID = null;
        int noOfCurrentCustomerAllotedDevices = 0;
        DCLicenseHandler licenseHandler = DCLicenseHandler.getInstance();
        String licenseType = licenseHandler.getLicenseType();
        try {
            // A missing or non-numeric customerID parameter throws here and jumps to the catch.
            // customerID stays null, and the later blocks receive null.
            customerID = Long.valueOf(request.getParameter("customerID"));
            Boolean managedByCustomer = MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerID);
            if (!managedByCustomer) {
                request.setAttribute("setFooter", "false");
                return (mapping.findForward("notAuthorized")); // NO I18N
            }
            super.editCustomer(mapping, form, request, response);
            if (!licenseType.equalsIgnoreCase("F")) {
                // The stored value is cast to Integer and unboxed. If there is no mapping row, the
                // null unboxing throws, and the rest of this block is skipped.
                noOfCurrentCustomerAllotedDevices = (Integer) com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB("DeviceLimitToCustomerMapping", "CUSTOMER_ID", customerID, "NO_OF_DEVICES");
            }
            if (!licenseType.equalsIgnoreCase("F")) {
                request.setAttribute("NO_OF_DEVICES", noOfCurrentCustomerAllotedDevices);
            }
            // This customer's own allocation is excluded, so the form can show how many devices
            // are left for it.
            int noOfOtherCustomerAllottedDevices = new com.me.mdm.server.license.MDMLicenseImplMSP().getTotalDevicesAllocatedExcludingCustomer(customerID);
            request.setAttribute("noOfAllocatedDevices", noOfOtherCustomerAllottedDevices);

            int totalNoOfDevices = 0;
            String totalDevices = com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getNoOfMobileDevicesManaged();

            if (!licenseType.equalsIgnoreCase("T")) {
                totalNoOfDevices = Integer.valueOf(totalDevices);
            }

            request.setAttribute("totalDevices", totalNoOfDevices);

            // For example, a total of 100, other customers holding 40 and this customer holding 25
            // gives 35 remaining. This value is also published separately as
            // remainingDevicesforEdit.
            int remainingDevices = totalNoOfDevices - noOfOtherCustomerAllottedDevices - noOfCurrentCustomerAllotedDevices;

            request.setAttribute("MDMlicenseUsage", I18N.getMsg("mdm.msp.available.licenses", new Object[]{remainingDevices, totalNoOfDevices}));
            request.setAttribute("remainingDevicesforEdit", remainingDevices);

        } catch (Exception exp) {
            out.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while getting customer Info -->>", exp);
        }
        try {
            int managedDeviceCount = 0;
            managedDeviceCount = com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.getInstance().getManagedDeviceCountForCustomer(customerID);
            request.setAttribute("managedDeviceCount", managedDeviceCount);
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + "--> Exception while getting customer Info -->>", e);
        }
        try{

            // Builds comma-joined strings over every non-Administrator user. userRoles, userIDs
            // and userNames share positions, so the nth entry of each belongs to the same user.
            // groupList holds each distinct role once, in first-seen order.
            Criteria cr = new Criteria( new Column("UMRole", "UM_ROLE_NAME"),"Administrator", QueryConstants.NOT_EQUAL);
            ArrayList<Hashtable> allUserRoles = DCCoreUserHandler.getDCUsers(cr);
            ArrayList selectedUsersID = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);
            HashSet<String> roleList = new HashSet<String>();
            String userRoles = "";
            String userIDs = "";
            String userNames = "";
            String userids = "";
            String roleNames = "";
            String cantRemove = "";
            for (int index = 0; index < allUserRoles.size();index++){
                Hashtable ht = allUserRoles.get(index);
                if(roleList.add(ht.get("ROLE")+"")){
                    roleNames+=ht.get("ROLE");
                    if(index < allUserRoles.size()-1) {
                        roleNames+=",";
                    }
                }
                userRoles+=ht.get("ROLE");
                userIDs+=ht.get("USER_ID");
                userNames+=ht.get("NAME");
                if(index < allUserRoles.size()-1){
                    userRoles+=",";
                    userIDs+=",";
                    userNames+=",";
                }
                // Membership is tested on LOGIN_ID, but the matching USER_ID is what gets appended
                // to selectedUserIDs.
                if(selectedUsersID.contains(ht.get("LOGIN_ID"))){
					userids+=ht.get("USER_ID");
                    // A user whose only customer is this one is added to cantRemove, and each
                    // entry is followed by a comma.
                    if(CustomerInfoUtil.getInstance().getCustomersForUser(Long.valueOf(Long.parseLong(ht.get("USER_ID")+""))).size()==1){
                        cantRemove+=ht.get("USER_ID")+",";
                    }
                    if(index<allUserRoles.size()-1){
                        userids+=",";
                    }
                }
            }
            request.setAttribute("groupList", roleNames);
            request.setAttribute("userRoles", userRoles);
            request.setAttribute("userIDs",userIDs);
            request.setAttribute("userNames",userNames);
            request.setAttribute("selectedUserIDs", userids);
            request.setAttribute("cantRemove", cantRemove);
        }catch (Exception e){
            out.log(Level.WARNING, sourceMethod + "--> Exception while getting customer Info -->>", e);
        }
        return (mapping.findForward("addCustomer"));
    }

    /**
     * Persists the customer through CustomerInfoUtil and writes the matching event-log entries. A
     * return of -1 or -2 is treated as failure and logged with the "exist" message. Any exception
     * is logged as a creation failure and rethrown as SyMException 1001. In that event entry the
     * ID is still -2 if addCustomer itself threw. The value is returned to addCustomer and
     * addCustomerOnly, and both of them catch that exception.
     */
    private java.lang.Long addCustomerToDB(String customerName, Properties customerInfo, HttpServletRequest request) throws Exception {
        String sourceMethod = "DCCustomerInfoAction::addCustomerToDB";
        java.lang.Long customerId = new java.lang.Long(-2);
        try {
            customerId = CustomerInfoUtil.getInstance().addCustomer(customerName, customerInfo);
            if (customerId != -1 && customerId != -2) {
                String i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.Added";
                Object remarksArgs = customerName;
                // The event remarks hold only the customer name; the log records the ID as a
                // separate argument.
                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_SUCCESS, AuthUtil.getUserCredential().getLoginName(), null, i18n, remarksArgs, true, customerId);

                DCLicenseHandler licenseHandler = DCLicenseHandler.getInstance();
                String licenseType = licenseHandler.getLicenseType();
                String allocComp = (String) customerInfo.get("NO_OF_COMPUTERS");
                String allocDevices = (String) customerInfo.get("NO_OF_DEVICES");
                
                // A missing or blank count becomes 0, which suppresses its allocation event. A
                // non-numeric count throws NumberFormatException, and the catch below handles it.
                int noOfCompAlloc = (allocComp != null && !allocComp.equals("")) ? Integer.parseInt(allocComp) : 0;
                int noOfDevices = (allocDevices != null && !allocDevices.equals("")) ? Integer.parseInt(allocDevices) : 0;

                if (!licenseType.equalsIgnoreCase("F")) {
                    if (noOfCompAlloc != 0) {
                        String computerAllocated = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.computer_allocated";
                        // The remarks join the name and the count with "@@@". For example, a
                        // customer "Acme" with 50 computers gives "Acme@@@50" under event 1701;
                        // device allocations use event 2091.
                        Object remarkArgs = customerName + "@@@" + customerInfo.get("NO_OF_COMPUTERS");
                        DCEventLogUtil.getInstance().addEvent(1701, AuthUtil.getUserCredential().getLoginName(), null, computerAllocated, remarkArgs, true, customerId);
                    }
                    if (noOfDevices != 0) {
                        String devicesAllocated = "mdm.msp.device_limit_allocated_event";
                        Object remarkArgs = customerName + "@@@" + customerInfo.get("NO_OF_DEVICES");
                        DCEventLogUtil.getInstance().addEvent(2091, AuthUtil.getUserCredential().getLoginName(), null, devicesAllocated, remarkArgs, true, customerId);
                    }

                }
            } else {
                String i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.exist";
                Object remarksArgs = customerName;
                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, true, customerId);
            }
            return customerId;
        } catch (Exception ex) {
            DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.admin.EXCEPTION__CREATING_CUSTOMER", customerName, true, customerId);
            out.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer to DB", ex);
            throw new com.me.devicemanagement.framework.server.exception.SyMException(1001, ex);
        }
    }

    /**
     * Saves edits to a customer, then returns to the customer list. The failure message and result
     * are prepared first, so any early return or caught exception shows "Failed". Steps run in
     * order: authorization, reading properties, reading counts (unless the license type is "F"),
     * validateAllocation, updateCustomer, rebranding, message visibility, event logging, and user
     * remapping. Only when every step finishes is the result set to "Success".
     */
    public ActionForward modifyCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Properties customerInfo = new Properties();
        String customerName = "";
        String msg = "";
        int noOfCmptrs=0;
        int noOfDevices=0;
        int managedCompCount=0;
        int managedDeviceCount=0;
        int numBeforeEdit=0;
                    int deviceNumBeforeEdit=0;
                    DCLicenseHandler licenseHandler = DCLicenseHandler.getInstance();
        String licenseType = licenseHandler.getLicenseType();
        String result = "";
        try {
            String I18N_MODIFIED_FAILED_CUSTOMER_INFO = I18N.getMsg("desktopcentral.webclient.admin.CustomerInfoAction.Customer.modify_failure", new Object[]{customerName});
            msg = I18N_MODIFIED_FAILED_CUSTOMER_INFO;
            result = "Failed"; // NO I18N
            java.lang.Long customerID = Long.valueOf(request.getParameter("customerID"));
            boolean isCustomerManagedByLoggedInUser = MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerID);
            if (!isCustomerManagedByLoggedInUser) {
                request.setAttribute("STATUS_MSG", msg); // NO I18N
                request.setAttribute("RESULT", result); // NO I18N
                request = customersListPage(request);
                return (mapping.findForward("customersList"));
            }
            customerInfo = setModifyCustomerProps(form, request);
            customerName = request.getParameter("customerName");
            if (!licenseType.equalsIgnoreCase("F")) {

                // A missing count parameter leaves its key out of customerInfo and keeps the count
                // at 0. A present but blank value is stored as an empty string with a count of 0.
                String numComputers = request.getParameter("noOfComputers");

                String numDevices = request.getParameter("noOfDevices");

                if (numComputers != null) {
                    numComputers = numComputers.trim();
                    customerInfo.put("NO_OF_COMPUTERS", numComputers);
                    if(!numComputers.equals("")){
                        noOfCmptrs = Integer.valueOf(numComputers);
                    }

                }

                if (numDevices != null) {
                    numDevices = numDevices.trim();
                    customerInfo.put("NO_OF_DEVICES", numDevices);
                    if (!numDevices.equals("")) {
                        noOfDevices = Integer.valueOf(numDevices);
                    }

                }
                // These four fields carry the managed counts and the limits as they were before
                // the edit. Integer.parseInt throws on a missing or blank value, which ends in the
                // catch with "Failed".
                managedCompCount = Integer.parseInt(request.getParameter("managedCompCount"));
                numBeforeEdit = Integer.parseInt(request.getParameter("noBeforeEdit"));
                managedDeviceCount = Integer.parseInt(request.getParameter("managedDeviceCount"));
                deviceNumBeforeEdit = Integer.parseInt(request.getParameter("deviceBeforeEdit"));
            }
            
            // Only the computer count is validated here. If validation fails, the list is shown
            // without any update being made.
            boolean isAllocationValid = validateAllocation(request, noOfCmptrs, customerID);
            if (!isAllocationValid) {
                request = customersListPage(request);
                return (mapping.findForward("customersList"));
            }
            
            if (customerID != null && customerName != null && !customerName.equals("")) {
                // A negative result from updateCustomer is treated as failure, and the method
                // returns before rebranding or any later step runs.
                if (CustomerInfoUtil.getInstance().updateCustomer(customerID, customerName, customerInfo) < 0) {
                    request.setAttribute("STATUS_MSG", msg); // NO I18N
                    request.setAttribute("RESULT", result); // NO I18N
                    request = customersListPage(request);
                    return (mapping.findForward("customersList"));
                }
                handleModifyCustomerRebrand(customerID, customerName, form, request);
            }
            
             // A limit message is hidden when the new limit exceeds the managed count, or when the
             // limit is set to 0 from a non-zero value. The device message is shown again when
             // managed devices reach a non-zero limit. For example, 10 managed devices with a new
             // limit of 15 hides it; with a limit of 8 it is shown again; a limit that stays 0
             // changes nothing. The computer message is only ever hidden here.
             if(!licenseType.equals("F")){
                 if (managedCompCount < noOfCmptrs || (noOfCmptrs == 0 && numBeforeEdit != 0)) {
                     MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE", customerID);
                 }
                 if (managedDeviceCount < noOfDevices || (noOfDevices == 0 && deviceNumBeforeEdit != 0)) {
                     MessageProvider.getInstance().hideMessage("MSP_DEVICE_ALLOCATION_LIMIT_REACHED", customerID);
                 } else if (managedDeviceCount >= noOfDevices && noOfDevices != 0) {
                     MessageProvider.getInstance().unhideMessage("MSP_DEVICE_ALLOCATION_LIMIT_REACHED", customerID);
                 }
             }
            
            msg = I18N.getMsg("desktopcentral.webclient.admin.CustomerInfoAction.Customer.modified", new Object[]{customerName});
            if (!licenseType.equalsIgnoreCase("F")) {
                // A limit-change event is logged only when the value differs from its pre-edit
                // value. For example, computers going from 20 to 25 logs "name@@@25" under event
                // 1701.
                if (noOfCmptrs != numBeforeEdit) {
                    DCEventLogUtil.getInstance().addEvent(1701, AuthUtil.getUserCredential().getLoginName(), null, "desktopcentral.webclient.admin.CustomerInfoAction.Customer.computer_limit_modified", customerName + "@@@" + noOfCmptrs, true);
                }
                if (noOfDevices != deviceNumBeforeEdit) {
                    DCEventLogUtil.getInstance().addEvent(2091, AuthUtil.getUserCredential().getLoginName(), null, "mdm.msp.device_limit_modified_event", customerName + "@@@" + noOfDevices, true);

                }
            }
            // Rebuilds the user mappings. Each mapping row between this customer and a currently
            // mapped non-Administrator user is deleted, and then the submitted userids are added.
            // Administrator mappings are outside the criteria and stay untouched. If no userids
            // are submitted, the customer is left with no non-Administrator users.
            customerID = Long.parseLong(request.getParameter("customerID"));
            // Replace the mappings of the customer's non-admin users with the submitted ones
            ArrayList selectedUsersID = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);
            ArrayList<Hashtable> selectedUserRoles = new ArrayList<Hashtable>();
            Criteria cr = new Criteria( new Column("UMRole", "UM_ROLE_NAME"),"Administrator", QueryConstants.NOT_EQUAL);
            ArrayList<Hashtable> allUserRoles = DCCoreUserHandler.getDCUsers(cr);
            for(Hashtable hs : allUserRoles){
                if(selectedUsersID.contains(hs.get("LOGIN_ID"))){
                    selectedUserRoles.add(hs);
                }
            }
            // One Row is reused as the delete key. CUSTOMER_ID stays fixed while DC_USER_ID is
            // overwritten on each pass.
            Row del = new Row("LoginUserCustomerMapping");
            del.set("CUSTOMER_ID", customerID);
            for(Hashtable hs : selectedUserRoles){
                    del.set("DC_USER_ID", hs.get("USER_ID"));
                    DataAccess.delete("LoginUserCustomerMapping",del);
            }
                String userIDs = request.getParameter("userids");
                if (userIDs != null && userIDs.length() >= 1) {
                    CustomerInfoUtil.getInstance().addCustomerToUsersMapping(userIDs, customerID);
                }
                // msg already holds the success text set above, so the status now reads as
                // success.
                result = "Success"; // NO I18N
        } catch (Exception exp) {
            out.log(java.util.logging.Level.SEVERE, "Exception occur while modifyCustomer...customer info ::" + customerInfo, exp);
        }
        // Every path that reaches here, whether it succeeded or was caught, ends on the customer
        // list with the status attributes set.
        request.setAttribute("STATUS_MSG", msg); // NO I18N
        request.setAttribute("RESULT", result); // NO I18N
        request = customersListPage(request);
                return (mapping.findForward("customersList"));

    }
    /**
     * Only sets view attributes for the customer summary page, with tree navigation hidden, and
     * forwards to it; nothing is read from the request.
     */
    public ActionForward customerSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("selectedTreeElem", "customersummary");
                    request.setAttribute("selectedTab", "Admin");
                    request.setAttribute("viewName", "CustomerSummary");
        request.setAttribute("SHOW_TREE_NAVIGATION", "false");
        request.setAttribute("summarypage", "true");
        return (mapping.findForward("customerSummary"));
    }

    /**
     * Runs the parent list setup, then adds the admin tab, tool ID 44 and the device totals. The
     * licensed device total is read only for license types other than "T" and "F"; otherwise it is
     * 0. Exceptions are logged, and the request is still returned so callers can forward with
     * whatever attributes were set.
     */
    @Override
    protected HttpServletRequest customersListPage(HttpServletRequest request) {
        String sourceMethod = "DCCustomerInfoAction::customersListPage";
        try {

            super.customersListPage(request);

            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("toolID", String.valueOf(44));

            int totalNoOfDevices = 0;
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();

            if (!licenseType.equalsIgnoreCase("T") && !licenseType.equalsIgnoreCase("F")) {
                com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance();
                String totalDevices = com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getNoOfMobileDevicesManaged();
                totalNoOfDevices = Integer.valueOf(totalDevices);
            }

            request.setAttribute("totalDevices", totalNoOfDevices);
            // Sums NO_OF_DEVICES over all customers. A null sum, as when there are no rows,
            // becomes 0.
            Object totalAllocatedDevicesObj = com.me.devicemanagement.framework.server.util.DBUtil.getSumOfValue("DeviceLimitToCustomerMapping", "NO_OF_DEVICES", (Criteria) null);
            int totalAllocatedDevices = (totalAllocatedDevicesObj == null) ? 0 : (Integer) totalAllocatedDevicesObj;
            request.setAttribute("totalAllocatedDevices", totalAllocatedDevices);
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            // isSuperAdmin is set only for admin-role users and is left unset otherwise.
            if (SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("isSuperAdmin", "true");
            }
        } catch (Exception e) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while getting customer List -- ", e);
        }
        return request;
    }

    /**
     * Shows the editable customer list. An exception reaching this method's catch becomes
     * SyMException 1002 and is passed to the shared error handler.
     */
    public ActionForward customersList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "DCCustomerInfoAction::customersList";
        try {
            request = customersListPage(request);
            return (mapping.findForward("customersList"));
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while getting customer List -- ", ex);
            return (SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "CustomersList getting error"));
        }
    }

    /**
     * Shows the read-only customer list under the Home tab. An empty created-customer list turns
     * on the MSP getting-started prompt. Only SyMException is caught here; any other exception
     * propagates to the caller.
     */
    public ActionForward customersListRead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "DCCustomerInfoAction::customersListRead";
        try {
            request.setAttribute("selectedTab", "Home");
            request.setAttribute("setInnerTab", "customersList");
            request.setAttribute("summarypage", "true");
            ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
            if (customerList.size() == 0) {
                request.setAttribute("showGettingStartedMSP", "true");

            }
            request.setAttribute("viewName", "customerList");
            request.setAttribute("disableTreeNavigation", true);
            return (mapping.findForward("customersListRead"));
        } catch (SyMException ex) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while getting customer List -- ", ex);
            return (SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "CustomersList getting error"));
        }
    }

    /**
     * Stores the customerId parameter in a cookie through MSPWebClientUtil and returns null, so no
     * view is forwarded. A failure is only logged.
     */
    public ActionForward setCustomerFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "DCCustomerInfoAction::setCustomerFilter";
        try {
            String customerId = request.getParameter("customerId");
            MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response, customerId);
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while setting customer id in cookie", exp);
        }
        return null;
    }

    /**
     * Logs at INFO when debug equals "true", then reloads the add-customer page data. A missing
     * debug parameter throws before setRequestAttributes runs, and the exception is logged. Either
     * way the method forwards to "addCustomer".
     */
    public ActionForward setDebug(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "DCCustomerInfoAction::setDebug";
        try {
            java.lang.Long customerID = null;
            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("selectedTreeElem", "AddCustomer");

            String debugStr = request.getParameter("debug");
            if (debugStr.equals("true")) {
                out.log(java.util.logging.Level.INFO, sourceMethod + "--> DEBUG " + debugStr);
            }
            request = setRequestAttributes(request);
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
        }
        return (mapping.findForward("addCustomer"));
    }

    /**
     * Maps one login to several customers. customers is a comma-separated ID list; for example,
     * "3,7" becomes [3, 7]. Any value that is not a number aborts the whole mapping before
     * anything is stored. The method always forwards to "addCustomer".
     */
    public ActionForward mapLoginUsetToCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "DCCustomerInfoAction::mapLoginUsetToCustomer";
        try {
            java.lang.Long customerID = null;
            String loginIDStr = request.getParameter("loginID");
            String customers = request.getParameter("customers");
            String[] customerArr = customers.split(",");
            ArrayList customerList = new ArrayList();
            for (int i = 0; i < customerArr.length; i++) {
                customerID = Long.parseLong(customerArr[i]);
                customerList.add(customerID);
            }
            Long loginID = Long.parseLong(loginIDStr);
            CustomerInfoUtil.getInstance().addCustomersToUserMapping(loginID, customerList);
            request = setRequestAttributes(request);
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
        }
        return (mapping.findForward("addCustomer"));
    }

    /**
     * Fills the tab, the tree element, the full customer list and every DC user, without the
     * non-Administrator filter used by editCustomer. Failures are logged, and the request is
     * returned as it stands.
     */
    private HttpServletRequest setRequestAttributes(HttpServletRequest request) {
        String sourceMethod = "DCCustomerInfoAction::setRequestAttributes";
        try {
            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("selectedTreeElem", "addcustomer");
            List allCustomerList = CustomerInfoUtil.getInstance().getCustomerInfoList();
            request.setAttribute("customerList", allCustomerList);
            List dcUserList = DCCoreUserHandler.getDCUsers();
            request.setAttribute("dcUserList", dcUserList);

        } catch (Exception exp) {
            logger.log(java.util.logging.Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
        }
        return request;
    }

    /**
     * A non-blank value is stored under the key itself. A null or blank value stores "--" under
     * the localized message for the key instead, so the two cases use different keys.
     */
    private Map putInMap(Map map, Object key, String value) throws Exception {
        if ((value != null) && (!value.trim().equals(""))) {
            map.put((String) key, value);
        } else {
            map.put(I18N.getMsg((String) key, new Object[]{}), "--");
        }
        return map;
    }

    /**
     * Writes product and license details as one JSON object and returns null. Missing properties
     * become "--", except DB: org.json drops a key whose value is null. CUSTOMER_DETAILS joins som
     * and mdm with " || "; for example, "A" and "B" give "A || B". If only one is present it is
     * used alone, and if neither is present the value is "--". SERVER_START_AT is the earliest
     * BUILD_DETECTED_AT value, or -1 when there are no rows.
     */
    public ActionForward getCustomerDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String customerDetails = null;
            JSONObject customerInfo = new JSONObject();
            Properties properties = com.me.devicemanagement.onpremise.server.util.SyMUtil.getProductInfo();
            String licenseType = properties.getProperty("licenseType");
            String licenseTo = properties.getProperty("licensedTo");
            String company = properties.getProperty("licenseCompanyName");
            String som = properties.getProperty("som");
            String mdm = properties.getProperty("mdm");
            String productType = properties.getProperty("productType");
            String db = properties.getProperty("db");

            customerInfo.put("DB", db);
            customerInfo.put("PRODUCT_TYPE", productType != null ? productType : "--");
            customerInfo.put("LICENSE_TYPE", licenseType != null ? licenseType : "--");
            customerInfo.put("LICENSE_TO", licenseTo != null ? licenseTo : "--");
            customerInfo.put("LICENSE_COMPANY", company != null ? company : "--");

            String managedComputers = new DCLicenseHandler().getNoOfComutersManaged();
            customerInfo.put("LICENSED_COMPUTERS", managedComputers != null ? managedComputers : "--");

            Long exeStartupTime = -1L;
            Object value = com.me.devicemanagement.onpremise.server.util.DBUtil.getMinOfValue("DCServerBuildHistory", "BUILD_DETECTED_AT", (Criteria) null);
            if (value != null) {
                exeStartupTime = (Long) value;
            }
            customerDetails = som != null ? som + (mdm != null ? " || " + mdm : "") : (mdm != null ? mdm : customerDetails);
            customerInfo.put("CUSTOMER_DETAILS", customerDetails != null ? customerDetails : "--");
            customerInfo.put("SERVER_START_AT", exeStartupTime);
            response.getWriter().println(customerInfo);
            response.setContentType("json");
        } catch (Exception e) {
            // Only the exception's text is appended to the message; no stack trace is passed to
            // the logger.
            out.log(java.util.logging.Level.WARNING, "Exception while getting customer details : " + e);
        }
        return null;
    }
}
