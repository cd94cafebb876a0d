/*
 * Handles user-account requests for a Struts web client, choosing one branch by the actionToCall
 * parameter and handing any unknown value to DCCoreRoleManagementAction. The form branch renders
 * the add or modify page and stores a fresh random salt in the session. addUser and modifyUser
 * accept a submission only when that same salt comes back as a request parameter, while DeleteUser
 * and the two password branches check a separate session attribute,
 * userMgmtPageCsrfPreventionSalt. Branches that change data write one text line to the response,
 * mostly prefixed "success :" or "Error :", and return null. Page branches return a forward from
 * the mapping.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.PAM;
import com.adventnet.authentication.PasswordException;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.DCCoreRoleManagementAction;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.spiceworks.SpiceworksIntegUtil;
import com.me.devicemanagement.onpremise.server.twofactor.GoogleAuthAction;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * Extends the core role-management action. Every actionToCall value that execute does not match is
 * passed to the parent's execute, and so is a null actionToCall, because each branch test starts
 * with a null check.
 */
public class DCRoleManagementAction extends DCCoreRoleManagementAction {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    /**
     * Compares actionToCall case-insensitively with each branch name in turn. Branches that write
     * their own reply return null. A branch that leaves its if-chain without returning ends at the
     * WebViewAPI.sendResponse call after the chain. Any exception that escapes a branch's own
     * handling reaches the catch at the end, is logged, and is rethrown wrapped in
     * RuntimeException.
     */
    public org.apache.struts.action.ActionForward execute(org.apache.struts.action.ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
            throws java.io.IOException, javax.servlet.ServletException {
        try {
            String actionToCall = request.getParameter("actionToCall");
            // rh is used only by the getApplicationStatusForRoleId branch.
            RoleHandler rh = new RoleHandler();
            // locale stays en_US unless the license has the language pack enabled. In that case it
            // is replaced by the raw form parameter, which may be null.
            String locale = "en_US";
            if (actionToCall != null && (actionToCall.equalsIgnoreCase("addUserForm") || actionToCall.equalsIgnoreCase("modUserForm"))) {
                // The parent runs first, so the attributes it puts on the request are present
                // before this branch adds its own. Its returned forward is discarded, and this
                // branch always forwards to addUser.
                super.execute(mapping, form, request, response);
                String password = "";
                String loginID = "";
                String spiceUser = "";
                String domainName = "";
                if (actionToCall != null && actionToCall.equalsIgnoreCase("addUserForm")) {
                    password = "";
                    spiceUser = "";
                    // The integration attribute is set only when the SyMUtil parameter reads
                    // enabled, in any case. When the parameter is absent, the page gets no
                    // attribute at all.
                    if ((SyMUtil.getSyMParameter("isSpiceworksEnabled") != null) && (SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled"))) {
                        request.setAttribute("isSpiceworksEnabled", true);
                    }
                } else if (actionToCall != null && actionToCall.equalsIgnoreCase("modUserForm")) {
                    loginID = request.getParameter("loginID");
                    domainName = request.getParameter("domainName");
                    spiceUser = request.getParameter("spiceUser");
                    // loginID must parse as a long here. A missing or non-numeric value throws,
                    // and the request ends in the RuntimeException from the outer catch.
                    boolean isUserCreatedByDC = DMOnPremiseUserUtil.isUserCreatedByDC(Long.parseLong(loginID));
                    request.setAttribute("isDCUser", isUserCreatedByDC);
                    // A missing value and the literal text null are both mapped to the empty
                    // string, so the page never shows the placeholder.
                    if (spiceUser == null || spiceUser.equalsIgnoreCase("null")) {
                        spiceUser = "";
                    }
                    // A missing domain and the placeholder strings null, undefined and - map to
                    // Local. Any other value is trimmed and upper-cased, so " corp " becomes CORP.
                    if (domainName == null || domainName.equalsIgnoreCase("null") || domainName.equalsIgnoreCase("undefined") || domainName.equalsIgnoreCase("-")) {
                        domainName = "Local";
                    } else {
                        domainName = domainName.trim().toUpperCase();
                    }
                    if ((SyMUtil.getSyMParameter("isSpiceworksEnabled") != null) && (SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled"))) {
                        request.setAttribute("isSpiceworksEnabled", true);
                        request.setAttribute("spiceUser", spiceUser);
                    }
                }
                // PASSWORD is the empty string for both forms, because password is never given
                // another value in this branch.
                request.setAttribute("PASSWORD", password);
                // getDomainList returns null when no domain is managed, so the DOMAINNAME
                // attribute can be null.
                request.setAttribute("DOMAINNAME", getDomainList());
                request.setAttribute("USERDOMAINNAME", domainName);
                List uniqueMDMCGList = MDMGroupHandler.getStaticUniqueMDMCustomGroups();
                String mdmUserMappedTo = null;
                if (loginID != null && !loginID.trim().equalsIgnoreCase("")) {
                    // A user is shown as mapped to device groups (DeviceCG) only when the user
                    // lacks All_Managed_Mobile_Devices and holds MDM_Settings_Write. Every other
                    // user gets ALL, and so does every add form, because its loginID is empty.
                    mdmUserMappedTo = !DCUserHandler.isUserInRole(Long.valueOf(loginID), "All_Managed_Mobile_Devices") && DCUserHandler.isUserInRole(Long.valueOf(loginID), "MDM_Settings_Write") ? "DeviceCG" : "ALL";
                } else {
                    mdmUserMappedTo = "ALL";
                }
                if (loginID != null && !loginID.equalsIgnoreCase("")) {
                    // For a user holding the all-devices role the selected list is null, so no
                    // group is marked and the full unique list stays available. Otherwise the
                    // assigned groups are marked as selected and removed from the available list
                    // by CUSTOM_GP_ID. For example, available groups 1, 2 and 3 with group 2
                    // assigned leave 1 and 3.
                    List selectedMDMCGList = DCUserHandler.isUserInRole(Long.valueOf(Long.parseLong(loginID)), "All_Managed_Mobile_Devices") ? null : MDMGroupHandler.getAssignedCustomGroupsForUser(Long.valueOf(loginID));
                    request.setAttribute("CUSTOMGROUPSMDMSELECTEDLIST", selectedMDMCGList);
                    request.setAttribute("mdmCgSelectedTreeNode", this.getNodeTreeJSONFromListOfIds(selectedMDMCGList, 101).toJSONString());
                    if (selectedMDMCGList != null) {
                        uniqueMDMCGList = removeSelectedFromList(uniqueMDMCGList, selectedMDMCGList, "CUSTOM_GP_ID");
                    }
                }
                request.setAttribute("USERMAPPEDTOMDM", mdmUserMappedTo);
                request.setAttribute("CUSTOMGROUPMDMLIST", uniqueMDMCGList);
                // A new 20-character alphanumeric salt from SecureRandom replaces the previous
                // session value each time either form is rendered. addUser and modifyUser compare
                // the submitted userPageCsrfPreventionSalt with it, so only the form rendered most
                // recently in a session is accepted.
                String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
                request.getSession().setAttribute("userPageCsrfPreventionSalt", salt);
                return mapping.findForward("addUser");
            } else if (actionToCall != null && actionToCall.equalsIgnoreCase("TwoFactor")) {
                long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Only a caller holding Common_Write gets the TwoFactor page. Any other caller
                // falls through to the sendResponse call after the branch chain.
                boolean isAdmin = DCUserHandler.isUserInRole(loginID, "Common_Write");
                if (isAdmin) {
                    return mapping.findForward("TwoFactor");
                }
            } else if (actionToCall != null && actionToCall.equalsIgnoreCase("addUser")) {
                logger.log(Level.INFO, "Inside addUser of RoleManagementAction...");
                try {
                    // action1 chooses between a local account (DC_ADD_USER) and a directory
                    // account (AD_ADD_USER). Any other value leaves userName and password null,
                    // and they are sent to the handler as null.
                    String authuType = request.getParameter("action1");
                    String userName = null;
                    String password = null;
                    String role_ID = null;
                    String email = null;
                    String phNum = null;
                    Long id = null;
                    String spiceworksUser = null;
                    String domainName = null;
                    boolean isDCUser = true;
                    String sCustomerIDs = request.getParameter("customerids");
                    role_ID = request.getParameter("roleListDCAuth");
                    if (LicenseProvider.getInstance().isLanguagePackEnabled()) {
                        locale = request.getParameter("PERSONALISE_LANGUAGE");
                    }
                    // Only the keys of each resourceJSON object are used as ids. The parameter
                    // goes to the JSONObject constructor unchanged, so a missing or malformed
                    // value throws, and the catch at the end of this branch reports
                    // ADD_USER_FAILED.
                    JSONObject tempJsonObject = new JSONObject(request.getParameter("resourceJSON_dcStaticUniqueGroups"));
                    List<String> dcCGList = getIdsFromJsonObject(tempJsonObject);
                    tempJsonObject = new JSONObject(request.getParameter("resourceJSON_staticUniqueMDMGroups"));
                    List<String> mdmCGList = getIdsFromJsonObject(tempJsonObject);
                    // Computer and mobile custom-group ids are merged into one cgList.
                    // Remote-office ids stay separate in roList.
                    dcCGList.addAll(mdmCGList);
                    String[] cgList = dcCGList.toArray(new String[0]);

                    tempJsonObject = new JSONObject(request.getParameter("resourceJSON_dcRemoteOfficeGroups"));
                    String[] roList = getIdsFromJsonObject(tempJsonObject).toArray(new String[0]);
                    String mapType = request.getParameter("MapType");
                    String mapTypeDevice = request.getParameter("MapTypeDevice");

                    List roleNameList = new ArrayList();
                    // scope is 1 for MapType CG, 2 for RO and 0 for anything else, including a
                    // missing value. Only scope 0 adds the All_Managed_Computer role, so a missing
                    // MapType gives scope 0 plus that role.
                    Integer scope = 0;
                    if ((mapType != null) && (mapType.equalsIgnoreCase("CG"))) {
                        scope = 1;
                    } else if ((mapType != null) && (mapType.equalsIgnoreCase("RO"))) {
                        scope = 2;
                    } else {
                        roleNameList.add("All_Managed_Computer");
                    }

                    // mdmScope is 1 for MapTypeDevice DeviceCG and 0 otherwise. Only 0 adds
                    // All_Managed_Mobile_Devices, which the form page later reads to decide
                    // whether to show individual mobile groups.
                    Integer mdmScope = 0;
                    if ((mapTypeDevice != null) && (mapTypeDevice.equalsIgnoreCase("DeviceCG"))) {
                        mdmScope = 1;
                    } else {
                        roleNameList.add("All_Managed_Mobile_Devices");
                    }

                    // RESTRICT_USER_TASKS is added only when ENABLE_TASK_SHARING is set to
                    // something other than true. An unset parameter adds nothing.
                    String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
                    if ((enableTaskSharing != null) && (!enableTaskSharing.equalsIgnoreCase("true"))) {
                        roleNameList.add("RESTRICT_USER_TASKS");
                    }
                    // The role names gathered so far are turned into role ids below and combined
                    // with the ids that belong to the chosen role.
                    List<String> editionAndEnterpriseRoles = DCUserHandler.getEditionAndEnterpriseRoles();
                    roleNameList.addAll(editionAndEnterpriseRoles);
                    String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("userPageCsrfPreventionSalt");
                    String csrfPreventionSaltFromRequest = request.getParameter("userPageCsrfPreventionSalt");
                    // The submission goes ahead only when both salts are present and equal.
                    // Otherwise the reply is HTTP 403 with the text Request Refused, and nothing
                    // is created.
                    if ((csrfPreventionSaltFromSession != null) && (csrfPreventionSaltFromRequest != null) && (csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest))) {
                        JSONObject addUserObj = new JSONObject();
                        // The name check always reads newDCAuthUserName, even when action1 is
                        // AD_ADD_USER. A null value throws inside validateUserName, and the
                        // request ends in the ADD_USER_FAILED reply.
                        boolean isValidName=validateUserName(request.getParameter("newDCAuthUserName"));
                        if(isValidName) {
                        if ((authuType != null) && (authuType.equalsIgnoreCase("DC_ADD_USER"))) {
                            userName = request.getParameter("newDCAuthUserName");
                            // Names are stored trimmed and in lower case, so " Admin " becomes
                            // admin.
                            userName = userName.trim();
                            userName = userName.toLowerCase();
                            password = request.getParameter("newDCAuthUserPassword");
                            email = request.getParameter("newDCAuthUserEmail");
                            phNum = request.getParameter("newDCAuthUserPNumber");
                            spiceworksUser = request.getParameter("newDCAuthSpiceworksUser");
                            addUserObj.put("domainName", domainName);
                            domainName = "Local";
                            // Local passwords are checked against the password policy.
                            // validatePassword writes the error line itself before it returns
                            // false, so this branch only returns.
                            boolean isValidPwd = validatePassword(userName, password, response);
                            if(!isValidPwd) {
                                return null;
                            }
                        } else if ((authuType != null) && (authuType.equalsIgnoreCase("AD_ADD_USER"))) {
                            logger.log(Level.WARNING, "Adding Domain User");
                            userName = request.getParameter("newADAuthUserName");
                            userName = userName.trim();
                            userName = userName.toLowerCase();
                            domainName = request.getParameter("domainListADAuth");
                            isDCUser = false;
                            spiceworksUser = request.getParameter("newADAuthSpiceworksUser");
                            // Directory users get a 25-character random password made only of
                            // digits, because the letters flag is false and the numbers flag is
                            // true.
                            password = RandomStringUtils.random(25, 0, 0, false, true, null, new SecureRandom());
                            // For directory users, the role, locale, email and phone come from the
                            // ADAuth fields and replace the values read from the local-user fields
                            // above.
                            role_ID = request.getParameter("roleListADAuth");
                            if (LicenseProvider.getInstance().isLanguagePackEnabled()) {
                                locale = request.getParameter("ADAuth_PERSONALISE_LANGUAGE");
                            }
                            email = request.getParameter("newADAuthUserEmail");
                            phNum = request.getParameter("newADAuthUserPNumber");
                            addUserObj.put("domainName", domainName);
                        }
                        try {
                            boolean isTwoFactorEnabledGlobaly = TwoFactorAction.isTwoFactorEnabledGlobaly();
                            List<Long> list = DCUserHandler.getRoleList(role_ID);
                            List<Long> roleIdsList = DCUserHandler.getRoleIdsFromRoleName(roleNameList);
                            roleIdsList.addAll(list);
                            // The customer id list that is stored is the one returned by
                            // getCustomerIdListForRole for the chosen role, not necessarily the
                            // submitted customerids value.
                            sCustomerIDs = DCUserHandler.getCustomerIdListForRole(role_ID, sCustomerIDs);
                            Object summaryGroupID = DCUserHandler.getSummaryGroupID(role_ID);
                            addUserObj.put("userName", userName);
                            addUserObj.put("loginName", userName);
                            addUserObj.put("password", password);
                            addUserObj.put("role_ID", role_ID);
                            addUserObj.put("USER_EMAIL_ID", email);
                            addUserObj.put("USER_PH_NO", phNum);
                            addUserObj.put("USER_LOCALE", locale);
                            addUserObj.put("sCustomerIDs", sCustomerIDs);
                            addUserObj.put("mdmScope", mdmScope);
                            addUserObj.put("scope", scope);
                            addUserObj.put("cgList", cgList);
                            addUserObj.put("roList", roList);
                            addUserObj.put("roleIdsList", roleIdsList);
                            // The global two-factor state is read once here and passed along with
                            // the other account settings.
                            addUserObj.put("isTwoFactorEnabledGlobaly", isTwoFactorEnabledGlobaly);
                            addUserObj.put("summaryGroupID",summaryGroupID);
                            // All collected values go to DCUserHandler.addUser in one JSONObject.
                            // The id it returns decides the reply.
                            id = DCUserHandler.getInstance().addUser(addUserObj);
                            logger.log(Level.WARNING, "Returned Id Value :" + id);
                            logger.log(Level.WARNING, "SpiceUser Name:" + spiceworksUser);
                            // Success is reported only for an id other than -1. For -1 the branch
                            // returns without writing any line. The message uses the domain name
                            // and the HTML-encoded user name, and the event log gets the two
                            // joined with @@@, for example Local@@@jsmith.
                            if (id != -1 && id != null) { //No I18N
                                response.getWriter().println("success :" + I18N.getMsg("dc.admin.uac.USER_SUCCESSFULLY_ADDED", new Object[]{domainName, DMIAMEncoder.encodeHTML(userName)})); //No I18N
                                DCEventLogUtil.getInstance().addEvent(701, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.admin.uac.USER_SUCCESSFULLY_ADDED", domainName + "@@@" + userName, true); //No I18N
                                //Spiceworks handling
                                if ((SyMUtil.getSyMParameter("isSpiceworksEnabled") != null) && (SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled")) && (spiceworksUser != null)) { //No I18N
                                    // The external integration record is written, keyed by the new
                                    // account id, only when the integration flag is enabled and a
                                    // value for it was submitted.
                                    SpiceworksIntegUtil.addorupdateSpiceworkDetails(id, spiceworksUser);
                                }
                            }
                            return null;
                        } catch (SyMException ex) {
                            // A SyMException from the handler has its message passed through after
                            // the Error : prefix.
                            String errorMessage = ex.getMessage();
                            response.getWriter().println("Error :" + errorMessage); //No I18N
                            logger.log(Level.SEVERE, "Error occured  addUser method ", ex); //No I18N
                            return null;
                        }
                    } else {
                        // A name containing a rejected character gets the dc.errorPage.xss.heading
                        // message, and no account is created.
                        response.getWriter().println("Error :"+I18N.getMsg("dc.errorPage.xss.heading", new Object[0]));
                        logger.log(Level.SEVERE, I18N.getMsg("dc.errorPage.xss.heading", new Object[0]));
                        return null;
                    }
                } else {
                    logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return null;
                }
            } catch (Exception e) {
                // Any other failure in this branch, such as bad group JSON or a null name, is
                // answered with ADD_USER_FAILED instead of reaching the outer RuntimeException.
                response.getWriter().println("Error :" + I18N.getMsg("dc.admin.uac.ADD_USER_FAILED", new Object[0])); //No I18N
                logger.log(Level.SEVERE, "Error occured  addUser method ", e); //No I18N
                return null;
            }
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("modifyUser")) {
            logger.log(Level.INFO, "Inside modifyUser of RoleManagementAction..."); //No I18N
            try {
                // loginID must be present and numeric. Otherwise the catch at the end of this
                // branch answers with USER_MOD_FAILED.
                Long loginID = new Long(request.getParameter("loginID").trim());
                boolean isAdmin = false;
                String authuType = request.getParameter("action1"); //No I18N
                String userName = null;
                String oldUserName = null;
                String password = null;
                String role_ID = null;
                String email = null;
                String phNum = null;
                String spiceworksUser = null;
                String domainName = null;
                // Both domains default to Local. newDomainName changes only for directory users,
                // and oldDomainName is read from the form later.
                String newDomainName = "Local";
                String oldDomainName = "Local";
                String contactinfoID = request.getParameter("contactinfoID");
                String sCustomerIDs = request.getParameter("customerids");
                if (LicenseProvider.getInstance().isLanguagePackEnabled()) {
                    locale = request.getParameter("PERSONALISE_LANGUAGE"); //No I18N
                }
                // END_SESSION is true only for the text true, in any case. A missing parameter
                // means false.
                Boolean endSession = Boolean.valueOf(request.getParameter("END_SESSION"));
                role_ID = request.getParameter("roleListDCAuth");
                // Unlike addUser, a missing group parameter here is read as an empty object, so no
                // ids are sent for it.
                String jsonString = request.getParameter("resourceJSON_dcStaticUniqueGroups") == null ? "{}" : request.getParameter("resourceJSON_dcStaticUniqueGroups"); //No I18N
                JSONObject tempJsonObject = new JSONObject(jsonString);
                List<String> dcCGList = getIdsFromJsonObject(tempJsonObject); //No I18N
                jsonString = request.getParameter("resourceJSON_staticUniqueMDMGroups") == null ? "{}" : request.getParameter("resourceJSON_staticUniqueMDMGroups");//No I18N

                tempJsonObject = new JSONObject(jsonString);
                List<String> mdmCGList = getIdsFromJsonObject(tempJsonObject);//No I18N
                dcCGList.addAll(mdmCGList);
                String[] cgList = dcCGList.toArray(new String[0]);

                jsonString = request.getParameter("resourceJSON_dcRemoteOfficeGroups") == null ? "{}" : request.getParameter("resourceJSON_dcRemoteOfficeGroups");//No I18N
                tempJsonObject = new JSONObject(jsonString);
                String[] roList = getIdsFromJsonObject(tempJsonObject).toArray(new String[0]);
                String mapType = request.getParameter("MapType");
                String mapTypeDevice = request.getParameter("MapTypeDevice");

                List roleNameList = new ArrayList();
                // Scope and role names follow the same rules as in addUser. CG gives 1 and RO
                // gives 2; anything else gives 0 plus All_Managed_Computer. DeviceCG gives
                // mdmScope 1; anything else gives 0 plus All_Managed_Mobile_Devices.
                Integer scope = 0;
                if ((mapType != null) && (mapType.equalsIgnoreCase("CG"))) {
                    scope = 1;
                } else if ((mapType != null) && (mapType.equalsIgnoreCase("RO"))) {
                    scope = 2;
                } else {
                    roleNameList.add("All_Managed_Computer");
                }

                Integer mdmScope = 0;
                if ((mapTypeDevice != null) && (mapTypeDevice.equalsIgnoreCase("DeviceCG"))) {//No I18N
                    mdmScope = 1;
                } else {
                    roleNameList.add("All_Managed_Mobile_Devices");//No I18N
                }

                String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
                if ((enableTaskSharing != null) && (!enableTaskSharing.equalsIgnoreCase("true"))) {
                    roleNameList.add("RESTRICT_USER_TASKS");
                }

                List<String> editionAndEnterpriseRoles = DCUserHandler.getEditionAndEnterpriseRoles();
                roleNameList.addAll(editionAndEnterpriseRoles);
                String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("userPageCsrfPreventionSalt");//No I18N
                String csrfPreventionSaltFromRequest = request.getParameter("userPageCsrfPreventionSalt");//No I18N
                if ((csrfPreventionSaltFromSession != null) && (csrfPreventionSaltFromRequest != null) && (csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest))) {
                    if ((authuType != null) && (authuType.equalsIgnoreCase("DC_ADD_USER"))) {
                        userName = request.getParameter("newDCAuthUserName");
                        userName = userName.trim();
                        userName = userName.toLowerCase();
                        oldUserName = request.getParameter("oldDCAuthUserName");
                        password = request.getParameter("newDCAuthUserPassword");
                        spiceworksUser = request.getParameter("newDCAuthSpiceworksUser");
                        email = request.getParameter("newDCAuthUserEmail");
                        phNum = request.getParameter("newDCAuthUserPNumber");
                        // A local user's password must pass the policy again on every modify. On
                        // failure the error line has already been written, and the change is
                        // dropped.
                        boolean isValidPwd = validatePassword(userName, password, response);
                        if(!isValidPwd) {
                            logger.log(Level.SEVERE, "Invalid Password while trying to modify the user");
                            return null;
                        }
                    } else if ((authuType != null) && (authuType.equalsIgnoreCase("AD_ADD_USER"))) {
                        userName = request.getParameter("newADAuthUserName");
                        userName = userName.trim();
                        userName = userName.toLowerCase();
                        oldUserName = request.getParameter("oldADAuthUserName");
                        domainName = request.getParameter("domainListADAuth");
                        newDomainName = domainName;
                        // Directory users are sent the current time in milliseconds as the
                        // password text.
                        password = System.currentTimeMillis() + "";
                        role_ID = request.getParameter("roleListADAuth");
                        if (LicenseProvider.getInstance().isLanguagePackEnabled()) {
                            locale = request.getParameter("ADAuth_PERSONALISE_LANGUAGE");
                        }
                        email = request.getParameter("newADAuthUserEmail");
                        phNum = request.getParameter("newADAuthUserPNumber");
                        spiceworksUser = request.getParameter("newADAuthSpiceworksUser");
                    }
                    // oldDomainName comes from the form and may be null. In that case both domain
                    // comparisons below are skipped.
                    oldDomainName = request.getParameter("oldDomainName");
                    DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
                    String noOfTechnBuy = dcLicenseHandler.getNoOfTechnicians();
                    // The submitted new name is kept only when the technician count is exactly
                    // "1". When the count is null or any other value, userName goes back to
                    // oldUserName. For example, with a count of 5, a rename from jdoe to jsmith is
                    // reverted to jdoe.
                    if (noOfTechnBuy == null) {
                        userName = oldUserName;
                    }

                    if (noOfTechnBuy != null) {
                        if (!noOfTechnBuy.equalsIgnoreCase("1")) {
                            userName = oldUserName;
                            // With the name reverted, a move to another domain is refused with
                            // USER_EXISTS when isUserAccountAvailable reports that the name
                            // already exists in the target domain.
                            if ((oldDomainName != null) && (!oldDomainName.equalsIgnoreCase(newDomainName))) {
                                if (DCUserHandler.isUserAccountAvailable(userName, domainName)) {
                                    response.getWriter().println("Error :" + I18N.getMsg("dc.admin.uac.USER_EXISTS", new Object[]{newDomainName, userName})); //No I18N
                                    return null;
                                }
                            }
                        }
                    }
                    boolean userCreatedByDC = DMOnPremiseUserUtil.isUserCreatedByDC(loginID);
                    List<Long> list = DCUserHandler.getRoleList(role_ID);
                    List<Long> roleIdsList = DCUserHandler.getRoleIdsFromRoleName(roleNameList);
                    roleIdsList.addAll(list);
                    sCustomerIDs = DCUserHandler.getCustomerIdListForRole(role_ID, sCustomerIDs);
                    List<String> oldMappedList = new ArrayList<String>();
                    String[] newMappedArray = new String[0];
                    // The old and new mapping lists let the handler compare the previous
                    // assignments with the new ones. For MSP they hold customer ids, with the
                    // submitted list split on commas, so "3,7" gives 3 and 7. Otherwise they hold
                    // the merged custom groups, or the remote offices when no group id was sent,
                    // or nothing.
                    if (CustomerInfoUtil.getInstance().isMSP()) {
                        oldMappedList = DCUserHandler.getCustomerMappingDetailsInString(loginID);
                        newMappedArray = sCustomerIDs.split(",");
                    } else {
                        oldMappedList = DCUserHandler.getMappingDetailsInString(loginID);
                        if (cgList != null && cgList.length > 0) {
                            newMappedArray = cgList;
                        } else if (roList != null && roList.length > 0) {
                            newMappedArray = roList;
                        }
                    }
                    String[] oldMappedArray = oldMappedList.toArray(new String[0]);
                    JSONObject modifyObj = new JSONObject();
                    modifyObj.put("USER_EMAIL_ID", email);
                    modifyObj.put("USER_PH_NO", phNum); //No I18N
                    modifyObj.put("USER_LOCALE", locale);
                    modifyObj.put("mdmScope", mdmScope);
                    modifyObj.put("scope", scope);
                    modifyObj.put("loginID", loginID);
                    modifyObj.put("role_ID", role_ID);
                    modifyObj.put("cgList", cgList);
                    modifyObj.put("roList", roList);
                    modifyObj.put("contactinfoID", contactinfoID);
                    modifyObj.put("sCustomerIDs", sCustomerIDs);
                    modifyObj.put("domainName", domainName);
                    modifyObj.put("userName", userName);
                    modifyObj.put("password", password);
                    modifyObj.put("roleIdsList", roleIdsList);
                    modifyObj.put("oldMappedList", oldMappedArray);
                    modifyObj.put("newMappedList", newMappedArray);
                    Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    boolean isLangChanged = false;
                    // isLangChanged is set only when the caller edits the caller's own account and
                    // DMOnPremiseUserUtil reports a different locale.
                    if (userID.equals(loginID) && DMOnPremiseUserUtil.isLanguageChanged(userID, locale)) {
                        isLangChanged = true;
                    }
                    // summaryGroupID is added only when a role was submitted, whereas addUser
                    // always sends it.
                    if (role_ID != null) {
                        Object summaryGroupID = DCUserHandler.getSummaryGroupID(role_ID);
                        modifyObj.put("summaryGroupID", summaryGroupID);
                    }
                    DCUserHandler.getInstance().modifyUser(modifyObj);
                    // A change to the caller's own language is answered with the prefix
                    // langChanged : instead of success :. Both messages name the new domain and
                    // the HTML-encoded user name.
                    if (isLangChanged) {
                        response.getWriter().println("langChanged :" + I18N.getMsg("dc.admin.uac.USER_SUCCESSFULLY_MOD", new Object[]{newDomainName, DMIAMEncoder.encodeHTML(userName)})); //No I18N
                    } else {
                        response.getWriter().println("success :" + I18N.getMsg("dc.admin.uac.USER_SUCCESSFULLY_MOD", new Object[]{newDomainName, DMIAMEncoder.encodeHTML(userName)})); //No I18N
                    }
                    logger.log(Level.WARNING, "User '" + oldDomainName + "\\" + oldUserName + "' has been successfully modified to " + newDomainName + "\\" + userName); //No I18N
                    String args = "", event = "";
                    // A domain change logs the old and new domain and name, for example
                    // Local@@@jdoe@@@CORP@@@jdoe. Without a domain change, only the old pair is
                    // logged.
                    if ((oldDomainName != null) && (!oldDomainName.equalsIgnoreCase(newDomainName))) {
                        args = oldDomainName + "@@@" + oldUserName + "@@@" + newDomainName + "@@@" + userName;
                        event = ((userCreatedByDC) ? "dc.admin.uac.USER_DOMAIN_SUCCESSFULLY_MOD" : "dc.admin.uac.USER_DOMAIN_SUCCESSFULLY_MOD_SDP"); //No I18N
                    } else {
                        args = oldDomainName + "@@@" + oldUserName;
                        event = ((userCreatedByDC) ? "dc.admin.uac.USER_SUCCESSFULLY_MOD" : "dc.admin.uac.USER_SUCCESSFULLY_MOD_SDP"); //No I18N
                    }
                    // Both cases log event 703 under the message key chosen above, which depends
                    // on whether the account was created here.
                    if (!userCreatedByDC) {
                        DCEventLogUtil.getInstance().addEvent(703, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, event, args, true);
                    } else {
                        DCEventLogUtil.getInstance().addEvent(703, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, event, args, true);
                    }
                    // A rename is found by a case-insensitive name difference. Because of the
                    // reversion above, this happens only when the technician count is 1. When
                    // END_SESSION is true, the session of the credential from
                    // AuthUtil.getUserCredential is logged out after the rename event.
                    if (oldUserName != null && !oldUserName.equalsIgnoreCase(userName)) {
                        logger.log(Level.WARNING, "User '" + oldUserName + "' has been successfully renamed as '" + userName + "'");
                        DCEventLogUtil.getInstance().addEvent(703, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.admin.uac.USER_SUCCESSFULLY_RENAME", oldUserName + "@@@" + userName, true); //No I18N
                        if (endSession) {
                            Credential credential = AuthUtil.getUserCredential();
                            PAM.logout(credential.getSessionId());
                        }
                    }
                    //Spiceworks handling
                    if ((SyMUtil.getSyMParameter("isSpiceworksEnabled") != null) && (SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled")) && (spiceworksUser != null)) {
                        // The integration record is updated under the existing loginID, using the
                        // same flag rule as addUser.
                        SpiceworksIntegUtil.addorupdateSpiceworkDetails(loginID, spiceworksUser);
                    }
                    return null;
                } else {
                    logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return null;
                }
            } catch (Exception e) {
                // After the USER_MOD_FAILED line, the method falls through to the sendResponse
                // call after the branch chain.
                response.getWriter().println("Error :" + I18N.getMsg("dc.admin.uac.USER_MOD_FAILED", new Object[0])); //No I18N
                logger.log(Level.SEVERE, "Error occured  modify the user details ", e); //No I18N
            }
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("getApplicationStatusForRoleId")) {
            // A missing or non-numeric umRoleId throws and ends in the outer RuntimeException.
            // Negative ids report all three modules as available without asking RoleHandler. Other
            // ids are checked module by module, so an id without MDM permission gives hasMDMModule
            // false.
            Long umRoleId = Long.valueOf(request.getParameter("umRoleId"));
            JSONObject jsonObj = new JSONObject();
            if (umRoleId < 0) {
                jsonObj.put("hasMDMModule", true);
                jsonObj.put("hasDCModule", true);
                jsonObj.put("hasOSDModule", true);
            } else {
                jsonObj.put("hasMDMModule", rh.hasUmRoleApplicationPermission("MDM", umRoleId));
                jsonObj.put("hasDCModule", rh.hasUmRoleApplicationPermission("DC", umRoleId));
                jsonObj.put("hasOSDModule", rh.hasUmRoleApplicationPermission("OSD", umRoleId));
            }
            String responseText = jsonObj.toString();
            response.getWriter().println(responseText);
            return null;
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("showUserDetails")) {
            request.setAttribute("isDC", true);
            // Mapping lists are loaded only when loginID is given. Each null list is replaced by
            // an empty one, so the page shows a size of 0 instead of a missing value.
            if (request.getParameter("loginID") != null) {
                Long loginID = new Long(request.getParameter("loginID"));
                List cgList = DCUserHandler.getUserMappingCG(loginID);
                cgList = cgList == null ? new ArrayList() : cgList;
                request.setAttribute("CUSTOMGROUPLISTSIZE", cgList.size());
                request.setAttribute("CUSTOMGROUPLIST", cgList);
                List roList = DCUserHandler.getUserMappingRO(loginID);
                roList = roList == null ? new ArrayList() : roList;
                request.setAttribute("REMOTEOFFICELISTSIZE", roList.size());
                request.setAttribute("REMOTEOFFICELIST", roList);
                // As on the form page, a user holding the all-devices role shows no individual
                // mobile groups.
                List selectedMDMCGList = DCUserHandler.isUserInRole(loginID, "All_Managed_Mobile_Devices") ? null : MDMGroupHandler.getAssignedCustomGroupsForUser(loginID);
                selectedMDMCGList = selectedMDMCGList == null ? new ArrayList() : selectedMDMCGList;
                request.setAttribute("MDMCGLISTSIZE", selectedMDMCGList.size());
                request.setAttribute("MDMCGLIST", selectedMDMCGList);
            }
            String userName = request.getParameter("userName");
            // Each text field falls back to -- when it is missing, empty or the string null. The
            // domain falls back to Local, also for -. The user name and email are passed through
            // encodeHTMLAttribute before they are set.
            userName = (userName == null || userName.equalsIgnoreCase("null") || userName.equalsIgnoreCase("")) ? "--" : userName;
            request.setAttribute("USER_NAME", DMIAMEncoder.encodeHTMLAttribute(userName));

            String domainName = request.getParameter("domainName"); //No I18N
            domainName = (domainName == null || domainName.equalsIgnoreCase("null") || domainName.equalsIgnoreCase("-") || domainName.equalsIgnoreCase("")) ? "Local" : domainName; //No I18N
            request.setAttribute("DOMAIN_NAME", domainName);

            String role = request.getParameter("roleName");
            role = (role == null || role.equalsIgnoreCase("null") || role.equalsIgnoreCase("")) ? "--" : role;
            request.setAttribute("ROLE_NAME", role);
            String emailID = request.getParameter("emailId");
            emailID = (emailID == null || emailID.equalsIgnoreCase("null") || emailID.equalsIgnoreCase("")) ? "--" : emailID;
            request.setAttribute("EMAIL_ID", DMIAMEncoder.encodeHTMLAttribute(emailID));

            String contactNo = request.getParameter("contactNo"); //No I18N
            contactNo = (contactNo == null || contactNo.equalsIgnoreCase("null") || contactNo.equalsIgnoreCase("")) ? "--" : contactNo; //No I18N
            request.setAttribute("CONTACT_NO", contactNo); //No I18N
            String scope = request.getParameter("scope");
            // A missing scope shows the localized all-computers text. Otherwise
            // DCUserHandler.getScopeInString turns the numeric scope into text, and a non-numeric
            // value throws. isAdmin is set whenever the resulting text equals the all-computers
            // message, however that text was produced.
            scope = ((scope == null || scope.equalsIgnoreCase("null") || scope.equalsIgnoreCase(""))) ?
                    I18N.getMsg("dc.common.all_computers", new Object[0]) : DCUserHandler.getScopeInString(Long.valueOf(scope));
            request.setAttribute("SCOPE_LEVEL", scope);
            if (scope.equalsIgnoreCase(I18N.getMsg("dc.common.all_computers", new Object[0]))) {
                request.setAttribute("isAdmin", true);
            }
            String mdmScope = request.getParameter("mdmScope"); //No I18N
            // isMdmFullScope is set for an empty mdmScope or 0, but not for a missing one. The
            // label falls back to the all-devices text when the value is missing, empty or null;
            // otherwise it comes from getMDMScopeInString, so 0 is also looked up there.
            if (mdmScope != null && (mdmScope.equalsIgnoreCase("") || mdmScope.equalsIgnoreCase(String.valueOf(0)))) {//No I18N
                request.setAttribute("isMdmFullScope", true);//No I18N
            }
            mdmScope = ((mdmScope == null || mdmScope.equalsIgnoreCase("null") || mdmScope.equalsIgnoreCase(""))) ?
                    I18N.getMsg("dc.admin.addUser.all_device_label", new Object[0]) : DMOnPremiseUserUtil.getMDMScopeInString(Long.valueOf(mdmScope));
            request.setAttribute("MDM_SCOPE_LEVEL", mdmScope);
            return mapping.findForward("showUserDetails");
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("showMSPUserDetails")) {
            // The MSP view sets isDC to false, loads no mapping lists and forwards to the same
            // showUserDetails page.
            request.setAttribute("isDC", false);
            String role = request.getParameter("roleName");
            role = (role == null || role.equalsIgnoreCase("null") || role.equalsIgnoreCase("")) ? "--" : role;
            request.setAttribute("ROLE_NAME", role);
            String emailID = request.getParameter("emailId");
            emailID = (emailID == null || emailID.equalsIgnoreCase("null") || emailID.equalsIgnoreCase("")) ? "--" : emailID;
            request.setAttribute("EMAIL_ID", emailID);

            String contactNo = request.getParameter("contactNo"); //No I18N
            contactNo = (contactNo == null || contactNo.equalsIgnoreCase("null") || contactNo.equalsIgnoreCase("")) ? "--" : contactNo; //No I18N
            request.setAttribute("CONTACT_NO", contactNo); //No I18N

            String scope = request.getParameter("scope");
            // The Administrator role always shows the all-customers text, whatever scope was sent.
            // Other roles show the submitted scope text or the same fallback.
            if ((role != null) && (!role.equalsIgnoreCase("")) && (role.equalsIgnoreCase("Administrator"))) {
                scope = I18N.getMsg("desktopcentral.common.tabComponanat.all_customers", new Object[0]);
            } else {
                scope = ((scope == null || scope.equalsIgnoreCase("null") || scope.equalsIgnoreCase(""))) ?
                        I18N.getMsg("desktopcentral.common.tabComponanat.all_customers", new Object[0]) : scope;
            }
            request.setAttribute("SCOPE_LEVEL", scope);
            // Here isAdmin is compared with the literal All Customers, so it is set only when the
            // scope text equals that literal, ignoring case.
            if (scope.equalsIgnoreCase("All Customers")) { //No I18N
                request.setAttribute("isAdmin", true);
            }
            return mapping.findForward("showUserDetails");
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("DeleteUser")) {
            String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("userMgmtPageCsrfPreventionSalt");
            String csrfPreventionSaltFromRequest = request.getParameter("userMgmtPageCsrfPreventionSalt");
            // Deletion compares the session attribute userMgmtPageCsrfPreventionSalt with the
            // parameter of the same name, not with the salt the form branch sets. A mismatch or a
            // missing side gives 403.
            if ((csrfPreventionSaltFromSession != null) && (csrfPreventionSaltFromRequest != null) && (csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest))) {
                logger.log(Level.INFO, "Inside deleteUser of RoleManagementAction...");
                String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
                String tempMsg = "dc.common.RUNNING_IN_RESTRICTED_MODE"; //No I18N
                Object tempMsgArgs = "";
                // In demo mode nothing is deleted, no event is logged, and the reply is the
                // restricted-mode message with empty arguments.
                if (isDemoMode.equalsIgnoreCase("false")) {
                    // Appending "" turns a missing parameter into the text null. A missing
                    // login_id therefore fails parseLong and ends in the outer RuntimeException,
                    // while a missing login_name or login_domain becomes the name null. A
                    // login_domain of null or - is then shown as Local.
                    Long loginID = Long.parseLong((request.getParameter("login_id") + "").trim());
                    String loginName = request.getParameter("login_name") + "";
                    String loginDomain = request.getParameter("login_domain") + "";

                    String additionalEmailIDs = request.getParameter("additionalEmail");
                    String additionalPhoneNOs = request.getParameter("additionalPhone");
                    String alternateEmailIDs = request.getParameter("alternateEmail");
                    String alternatePhoneNOs = request.getParameter("alternatePhone");

                    HashMap userDelPII = null;
                    // Contact details to remove are collected only when all four parameters are
                    // present. Each non-empty value is lower-cased, and the additional values are
                    // split on commas, so "A1,b2" gives a1 and b2.
                    if (additionalEmailIDs != null && additionalPhoneNOs != null && alternateEmailIDs != null && alternatePhoneNOs != null) {
                        userDelPII = new HashMap();
                        if (!additionalEmailIDs.equalsIgnoreCase("")) {
                            List additionalEmailIDsList = new ArrayList(Arrays.asList(additionalEmailIDs.toLowerCase().split(",")));
                            userDelPII.put("additionalEmailIDsList", additionalEmailIDsList);
                        }
                        if (!additionalPhoneNOs.equalsIgnoreCase("")) {
                            List additionalPhoneNOsList = new ArrayList(Arrays.asList(additionalPhoneNOs.toLowerCase().split(",")));
                            userDelPII.put("additionalPhoneNOsList", additionalPhoneNOsList);
                        }
                        if (!alternateEmailIDs.equalsIgnoreCase("")) {
                            userDelPII.put("alternateEmail", alternateEmailIDs.toLowerCase());
                        }
                        if (!alternatePhoneNOs.equalsIgnoreCase("")) {
                            userDelPII.put("alternatePhone", alternatePhoneNOs.toLowerCase());
                        }
                    }

                    if (loginDomain == null || loginDomain.equalsIgnoreCase("null") || loginDomain.equalsIgnoreCase("-")) {
                        loginDomain = "Local";
                    }
                    boolean status = false;
                    boolean userCreatedByDC = DMOnPremiseUserUtil.isUserCreatedByDC(loginID);
                    // The success message key depends on whether the account was created here.
                    // Both name parts are HTML-encoded and joined with @@@ so that
                    // transformRemarks can fill the message.
                    tempMsg = (userCreatedByDC ? "dc.admin.uac.USER_SUCCESSFULLY_DEL" : "dc.admin.uac.USER_SUCCESSFULLY_DEL_SDP"); //No I18N
                    tempMsgArgs = (DMIAMEncoder.encodeHTML(loginDomain)) + "@@@" + (DMIAMEncoder.encodeHTML(loginName));
                    int eventID = EventConstant.USER_DELETE_SUCCESS;
                    // The login id stored under AaaLogin:login_id:0 is handled apart from the
                    // others. That account is hidden instead of deleted, and when hiding succeeds,
                    // handleAdminUserDelete receives its contact properties together with the PII
                    // map. Every other account goes through deleteUser as a non-plugin user.
                    Long defaultAdminUVHLoginID = DBUtil.getUVHValue("AaaLogin:login_id:" + new Long(0)); //No I18N
                    Long userID = DMUserHandler.getDCUserID(loginID);
                    if (loginID.equals(defaultAdminUVHLoginID)) {
                        status = DMOnPremiseUserUtil.hideDefaultAdmin(loginID);
                        if (status) {
                            DCUserHandler.getInstance().handleAdminUserDelete(loginID, DMUserHandler.getUserContactProps(userID, userDelPII));
                        }
                    } else {
                        JSONObject deleteUserJObj = new JSONObject();
                        deleteUserJObj.put("loginID", loginID);
                        deleteUserJObj.put("isPluginUser", false);
                        status = DCUserHandler.getInstance().deleteUser(deleteUserJObj, userDelPII);
                    }

                    // On failure the message becomes USER_DEL_FAILED with no arguments, and event
                    // id 706 replaces USER_DELETE_SUCCESS. On success both profile images named
                    // after the login id, for example 42.png under images/user_profile and under
                    // images/user_full_profile, are deleted.
                    if (!status) {
                        tempMsg = "dc.admin.uac.USER_DEL_FAILED"; //No I18N
                        tempMsgArgs = "";
                        eventID = 706;
                    } else {
                        String imagePath = DMWebClientCommonUtil.getWebappsContextPath(request) + File.separator + "images" + File.separator + "user_profile" + File.separator + loginID + ".png";  //No I18N
                        ApiFactoryProvider.getFileAccessAPI().deleteFile(imagePath);
                        imagePath = DMWebClientCommonUtil.getWebappsContextPath(request) + File.separator + "images" + File.separator + "user_full_profile" + File.separator + loginID + ".png";  //No I18N
                        ApiFactoryProvider.getFileAccessAPI().deleteFile(imagePath);
                    }
                    // The event is logged whether or not the deletion succeeded.
                    DCEventLogUtil.getInstance().addEvent(eventID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, tempMsg, tempMsgArgs, true);
                }
                // The reply and the log line are both the message key rendered with its @@@-joined
                // arguments by I18NUtil.transformRemarks.
                response.getWriter().println(I18NUtil.transformRemarks(tempMsg, tempMsgArgs.toString()));
                logger.log(Level.INFO, I18NUtil.transformRemarks(tempMsg, tempMsgArgs.toString()));
                return null;
            } else {
                logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                return null;
            }
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("changPassword")) {
            logger.log(Level.INFO, "Inside changePassword of RoleManagementAction...");
            try {
                String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("userMgmtPageCsrfPreventionSalt");
                String csrfPreventionSaltFromRequest = request.getParameter("userMgmtPageCsrfPreventionSalt");
                if ((csrfPreventionSaltFromSession != null) && (csrfPreventionSaltFromRequest != null) && (csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest))) {
                    // Without a loginID parameter this branch writes nothing and ends at the
                    // sendResponse call after the chain. loginID is only tested for presence; the
                    // password is changed for loginName.
                    if (request.getParameter("loginID") != null) {
                        String loginName = request.getParameter("loginName");
                        String newPasswd = request.getParameter("newUserPassword");
                        JSONObject passwordPolicy = DMOnPremiseUserUtil.getPasswordPolicyDetails();
                        // When absent from the policy, the values fall back to a minimum length of
                        // 5, no complexity rule and no reuse limit. They are read only to fill
                        // error messages; isValidPassword applies the policy itself.
                        Integer minLength = passwordPolicy.has("MIN_LENGTH") ? (Integer)passwordPolicy.get("MIN_LENGTH") : 5;
                        Boolean isComplexPwd = passwordPolicy.has("IS_COMPLEX_PASSWORD") ? (Boolean)passwordPolicy.get("IS_COMPLEX_PASSWORD") : false;
                        Integer reuseFor = passwordPolicy.has("PREVENT_REUSE_FOR") ? (Integer)passwordPolicy.get("PREVENT_REUSE_FOR") : 0;
                        try {
                            // A false result produces the length message, followed by the
                            // complexity message when complex passwords are required.
                            boolean isValidPwd = DMOnPremiseUserUtil.isValidPassword(loginName, newPasswd, passwordPolicy);
                            if (!isValidPwd) {
                                String message = "Error :" + I18N.getMsg("dc.uac.PASSWORDPOLICY.PASSWORD_VALIDATION", new Object[]{minLength});
                                message = isComplexPwd ? message + ' ' + I18N.getMsg("dc.uac.PASSWORDPOLICY.COMPLEXITY_VALIDATION", new Object[0]) : message;
                                response.getWriter().println(message); //No I18N
                                return null;
                            }
                        } catch (PasswordException pwdEx) {
                            logger.log(Level.WARNING, "Password Validation Failed", pwdEx);
                            String message = pwdEx.getMessage();
                            if(message.contains("new password matches one of old password")) {
                                message = I18N.getMsg("dc.admin.personalise.password_reused", new Object[]{reuseFor});
                            }
                            response.getWriter().println("Error :" + message); //No I18N
                            return null;
                        }
                        // The password is changed only after validation passes. The success text
                        // is then written, and event 713 is logged with the target login name.
                        SYMClientUtil.changePassword(loginName, newPasswd);
                        response.getWriter().println(I18N.getMsg("dc.admin.uac.PWD_CHANGE_SUCCESS", new Object[]{loginName})); //No I18N
                        logger.log(Level.INFO, I18N.getMsg("dc.admin.uac.PWD_CHANGE_SUCCESS", new Object[]{loginName})); //No I18N
                        DCEventLogUtil.getInstance().addEvent(713, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.admin.uac.PWD_CHANGE_SUCCESS", loginName, true); //No I18N
                        return null;
                    }
                } else {
                    logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return null;
                }
            } catch (Exception exp) {
                // Any other failure, including a failure inside changePassword, is answered with
                // PWD_CHANGE_EXC naming the submitted loginName, and the stack trace is printed.
                response.getWriter().println(I18N.getMsg("dc.admin.uac.PWD_CHANGE_EXC", new Object[]{request.getParameter("loginName")})); //No I18N
                logger.log(Level.INFO, I18N.getMsg("dc.admin.uac.PWD_CHANGE_EXC", new Object[]{request.getParameter("loginName")}), exp); //No I18N
                exp.printStackTrace();
                return null;
            }
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("changeDefaultAmazonPasswordForAdmin")) {
            logger.log(Level.INFO, "Inside changeDefaultAmazonPasswordForAdmin of RoleManagementAction...");
            String loginName = null;
            try {
                String csrfPreventionSaltFromSession = (String) request.getSession().getAttribute("userMgmtPageCsrfPreventionSalt");
                String csrfPreventionSaltFromRequest = request.getParameter("userMgmtPageCsrfPreventionSalt");
                // Applies the same salt rule as the password branch, written as an early return
                // with 403.
                if ((csrfPreventionSaltFromSession == null) || (csrfPreventionSaltFromRequest == null) || !(csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest))) {
                    logger.log(Level.INFO, "CSRF attack. Going to reject the request.");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return null;
                }
                loginName = request.getParameter("loginName");
                String newPasswd = request.getParameter("newUserPassword");
                // No policy check runs in this branch. The new password goes straight to
                // changeDefaultAwsPassword.
                SYMClientUtil.changeDefaultAwsPassword(loginName, newPasswd);
                response.getWriter().println(I18N.getMsg("dc.admin.uac.PWD_CHANGE_SUCCESS", new Object[]{loginName})); //No I18N
                logger.log(Level.INFO, I18N.getMsg("dc.admin.uac.PWD_CHANGE_SUCCESS", new Object[]{loginName})); //No I18N
                logger.log(Level.INFO, "AMAZON DEFAULT PASSWORD CHANGED SUCCESSFULLY ", loginName);
                DCEventLogUtil.getInstance().addEvent(713, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.admin.uac.PWD_CHANGE_SUCCESS", loginName, true); //No I18N
                // After the success line and the event, the caller is redirected to homePage.do
                // with actionToCall=homePageDetails. The address is built from the request's
                // scheme, server name, port and context path.
                QuickLoadUtil.redirectURL(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/homePage.do?actionToCall=homePageDetails", request, response);
                return null;
            } catch (Exception exp) {
                // Failures are answered like the password branch, and the same log message is
                // written at INFO level.
                response.getWriter().println(I18N.getMsg("dc.admin.uac.PWD_CHANGE_EXC", new Object[]{request.getParameter("loginName")})); //No I18N
                logger.log(Level.INFO, I18N.getMsg("dc.admin.uac.PWD_CHANGE_EXC", new Object[]{request.getParameter("loginName")})); //No I18N
                logger.log(Level.INFO, "AMAZON DEFAULT PASSWORD CHANGE FAILED", loginName);
                exp.printStackTrace();
                return null;
            }
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("showQRCode")) {
            if (request.getParameter("loginID") != null) {
                // The QR path, key label and secret come from the helper built for the user id
                // that maps to loginID. Without loginID the page is shown with none of these
                // attributes.
                Long loginID = Long.parseLong(request.getParameter("loginID"));
                Long userId = DCUserHandler.getUserIdForLoginId(loginID);
                GoogleAuthAction googleAuthAction = new GoogleAuthAction(userId);
                String barUrl = googleAuthAction.getQRBarPath();
                request.setAttribute("barUrl", barUrl);
                String keyLabel = googleAuthAction.getKeyLabel();
                request.setAttribute("keyLabel", keyLabel);
                String secret = googleAuthAction.getSecret();
                request.setAttribute("secretKey", secret);
                request.setAttribute("userID", userId);
                String userName = TwoFactorAction.getUserName(userId);
                request.setAttribute("userName", userName);
                boolean isMailServerNotConfigured = !ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
                // MAIL_SERVER_NOT_CONFIGURED is stored as the text true or false, not as a
                // Boolean.
                request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", String.valueOf(isMailServerNotConfigured));
                String userEmail = TwoFactorAction.getEmailId(userId);
                request.setAttribute("userEmail", userEmail);
            }
            return mapping.findForward("showQRCode");
        } else if (actionToCall != null && actionToCall.equalsIgnoreCase("isGoogleAuthEnabled")) {
            // Writes the configured two-factor type string as the whole reply.
            String authType = TwoFactorAction.getTwoFactorAuthType();
            response.getWriter().println(authType);
            return null;
        } else {
            return super.execute(mapping, form, request, response);
        }
        // Reached only by branches that leave their if-chain without returning: TwoFactor for a
        // caller without Common_Write, a modifyUser that failed, and changPassword without
        // loginID.
        return WebViewAPI.sendResponse(request, response, false, "", null);
        } catch (Exception ex) {
            // Wraps any other exception, such as a bad number in a query parameter, after logging
            // it, so the failure is passed on out of the action.
            logger.log(Level.SEVERE, "Error occured while execute user accounts", ex); //No I18N
            throw new RuntimeException(ex);
        }
    }

    // Accepts letters, digits, '-', '_', '.' and characters above '~'.
    private boolean validateUserName(String userName) {
        // An empty name passes because the loop never runs, and a null name throws
        // NullPointerException. The first failing character rejects the name, so "j.doe_1" passes
        // while "j doe" fails on the space, which is below '0' and is neither '-' nor '.'.
        for (int i = 0; i < userName.length(); i++) {
            char ipChar = userName.charAt(i);
            // '.' is below '0' and is let through only by the final ipChar != '.' test. '{', '|'
            // and '}' are rejected by the range above 'z', and '~' by its own test.
            if ((((((ipChar < '0') && (ipChar != '-')) || ((ipChar > '9') && (ipChar < 'A')) || ((ipChar > 'Z') && (ipChar != '_') && (ipChar < 'a')) // NO I18N
                    || ((ipChar > 'z') && (ipChar <= '}'))
                    || (ipChar == '~')) && ipChar != '.')))
                return false;
        }
        return true;
    }

    /**
     * Returns only the keys of the object as id strings, in the object's key iteration order.
     * Values are ignored, so {"12":true,"15":true} gives 12 and 15. An empty object gives an empty
     * list that can still be changed, which callers extend with addAll.
     */
    private List<String> getIdsFromJsonObject(JSONObject tempJSONObject) {
        Iterator iter = tempJSONObject.keys();
        List<String> idList = new ArrayList<String>();
        while (iter.hasNext()) {
            idList.add((String) iter.next());
        }
        return idList;
    }

    /**
     * Maps each managed domain name to itself in a TreeMap, so the form lists them sorted by name:
     * sales and corp give {corp=corp, sales=sales}. Entries are turned into text with + "", so a
     * null entry becomes the key null. An empty list, or any exception such as one from a null
     * list, returns null instead of an empty map.
     */
    public TreeMap getDomainList() {
        try {
            TreeMap tmDomain = null;
            List temp = SoMUtil.getInstance().getADManagedDomainNames();
            if (temp.size() != 0) {
                tmDomain = new TreeMap();
            }

            Iterator tepIt = temp.iterator();
            while (tepIt.hasNext()) {
                String domainName = tepIt.next() + "";
                tmDomain.put(domainName, domainName);
            }
            return tmDomain;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occured in  getDomainList  method", e); //No I18N
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private boolean validatePassword(String userName, String password, HttpServletResponse response) {
        // Returns true only when isValidPassword accepts the password under the current policy. On
        // rejection it writes one Error : line to the response and returns false, so callers only
        // return; the messages match those of the changPassword branch. If reading the policy or
        // writing the reply fails, it logs the failure and returns false without writing anything.
        JSONObject passwordPolicy;
        try {
            passwordPolicy = DMOnPremiseUserUtil.getPasswordPolicyDetails();
            Integer minLength = passwordPolicy.has("MIN_LENGTH") ? (Integer) passwordPolicy.get("MIN_LENGTH") : 5;
            Boolean isComplexPwd = passwordPolicy.has("IS_COMPLEX_PASSWORD") ? (Boolean) passwordPolicy.get("IS_COMPLEX_PASSWORD") : false;
            Integer reuseFor = passwordPolicy.has("PREVENT_REUSE_FOR") ? (Integer) passwordPolicy.get("PREVENT_REUSE_FOR") : 0;
            try {
                boolean isPwdValid = DMOnPremiseUserUtil.isValidPassword(userName, password, passwordPolicy);
                if (isPwdValid) {
                    return true;
                }
                String message = "Error :" + I18N.getMsg("dc.uac.PASSWORDPOLICY.PASSWORD_VALIDATION", new Object[]{minLength});
                message = isComplexPwd ? (message + ' ' + I18N.getMsg("dc.uac.PASSWORDPOLICY.COMPLEXITY_VALIDATION", new Object[0])) : message;
                response.getWriter().println(message);
                return false;
            } catch (PasswordException pwdEx) {
                logger.log(Level.WARNING, "Password Validation Failed", pwdEx);
                String message = pwdEx.getMessage();
                if(message.contains("new password matches one of old password")) {
                    message = I18N.getMsg("dc.admin.personalise.password_reused", new Object[]{reuseFor});
                }
                response.getWriter().println("Error :" + message);
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while validating password", ex);
            return false;
        }
    }
    
    /**
     * Compares, ignoring case, the sender address of the SmtpConfiguration row returned by
     * DataObject.getRow with the given address. It returns false when no configuration exists or
     * the addresses differ. It also returns false when any step fails, including a null sender
     * address, which throws and is caught.
     */
    public boolean isUserMailServerEmailSame(String userEmailAddress) {
        boolean status = false;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SmtpConfiguration"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getRow("SmtpConfiguration");
                String mailServerEmail = (String) row.get("SENDER_ADDRESS");
                if(mailServerEmail.equalsIgnoreCase(userEmailAddress)) {
                    status = true;
                }
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception while validating Email of Mail Server Settings with User Email : ",e);
        }
        return status;
    }
}
