/*
 * Serves the web pages and small request endpoints for device-management profiles: creating a
 * profile's basic info, showing association and certificate details, and deleting, trashing or
 * restoring profiles. Page handlers fill request attributes for the view and return a Struts
 * forward by name. Endpoint handlers write a short text or JSON body straight to the response and
 * return null so no view is rendered. Each handler reads the customer and profile ids from the
 * request and hands the real work to the profile, device and certificate utility classes. Apart
 * from the loggers, the handlers share no state.
 */
package com.adventnet.sym.webclient.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.config.ProfileAssociateDataHandler;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.config.ProfileCertificateUtil;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.message.MDMMessageHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ModifyMCColumnTrimUtils;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.common.MDMRoadMapURLProvider;
import com.me.mdm.server.profiles.ProfileException;
import com.me.mdm.server.status.GroupCollectionStatusSummary;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import com.me.mdm.webclient.formbean.FormBeanHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DispatchAction calls the public method whose name matches the dispatch parameter set in the
 * Struts mapping, so each handler below is reached by name rather than through execute.
 */
public class ProfileMgmtAction extends DispatchAction {

    /**
     * Most handlers log here; moveToTrash logs through a logger named after this class instead.
     */
    public Logger logger = Logger.getLogger("MDMConfigLogger");
    public Logger profileLogger = Logger.getLogger("MDMProfileConfigLogger");

    /**
     * Builds a fresh PROFILE_GENERAL_CONFIG form and replaces whatever form came in, so the create
     * page always starts from a new form rather than one bound to an earlier request.
     */
    public ActionForward showProfileBasicInfoPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            form = SYMConfigUtil.getDynaActionForm(mapping, "PROFILE_GENERAL_CONFIG");
            request.setAttribute("PROFILE_GENERAL_CONFIG", form);
            // Clears any PROFILE_CONFIG form left on the request, so the page only sees the
            // general-config form set just above.
            request.removeAttribute("PROFILE_CONFIG");
            String platform = request.getParameter("platform");
            // A missing or non-numeric platform parameter throws NumberFormatException here, which
            // skips everything below; the catch then logs it and the method still forwards to the
            // page.
            request.setAttribute("platform", Integer.parseInt(platform));
            request.setAttribute("SHOW_TREE_NAVIGATION", "false");
            // The product check picks the navigation tab: the standalone product highlights Manage
            // with the group list URL, otherwise the MDM tab and its home page are used. Several
            // handlers below repeat the same block.
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Manage");
                request.setAttribute("selectedTabKey", "dc.mdm.manage");
                request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }

            // 99 stands for no platform given. The counter names below pair 1 with iOS, 2 with
            // Android, 3 with Windows and 4 with Chrome, and any other value counts nothing.
            int platformType = 99;
            if (request.getParameter("platform") != null) {
                platformType = Integer.parseInt(request.getParameter("platform"));
            }
            String fromPage = request.getParameter("fromPage");
            boolean fromQLPage = false;
            if (fromPage != null && fromPage.equals("mdmql")) {
                fromQLPage = true;
            }
            // The evaluator API can be null, in which case no usage is counted. For example,
            // platform=2 with fromPage=mdmql increments both the Android page counter and its
            // _FROM_QL counter.
            EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
            if (evaluatorApi != null) {
                if (platformType != 99 && platformType == 1) {
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "IOS_CREATE_PROFILE_PAGE");
                    if (fromQLPage) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "IOS_CREATE_PROFILE_PAGE_FROM_QL");
                    }
                } else if (platformType != 99 && platformType == 2) {
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "ANDRIOD_CREATE_PROFILE_PAGE");
                    if (fromQLPage) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "ANDRIOD_CREATE_PROFILE_PAGE_FROM_QL");
                    }
                } else if (platformType != 99 && platformType == 3) {
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "WINDOWS_CREATE_PROFILE_PAGE");
                    if (fromQLPage) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "WINDOWS_CREATE_PROFILE_PAGE_FROM_QL");
                    }
                } else if (platformType != 99 && platformType == 4) {
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "CHROME_CREATE_PROFILE_PAGE");
                    if (fromQLPage) {
                        evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "CHROME_CREATE_PROFILE_PAGE_FROM_QL");
                    }
                }
            }

            request.setAttribute("selectedTreeElem", "profile");
            // initProfile fills the new form from the request; the attribute is set again after
            // this call so the page reads the initialised form.
            ProfileConfigHandler.initProfile(form, request);
            request.setAttribute("PROFILE_GENERAL_CONFIG", form);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while initializing profile info...", exp);
        }
        // Forwards to the same page on success and on failure, so a failed init shows the page
        // with whatever attributes had been set before the exception.
        return mapping.findForward("showProfileBasicInfoPage");
    }

    /**
     * Only sets the navigation attributes; the page it forwards to loads its own profile data.
     */
    public ActionForward showEmberProfileBasicInfoPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Manage");
                request.setAttribute("selectedTabKey", "dc.mdm.manage");
                request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "profile");
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while initializing profile info...", exp);
        }
        return mapping.findForward("showEmberProfileBasicInfoPage");
    }

    /**
     * Saves the basic profile info and picks the per-platform configuration page to go to next.
     * The fallback forward createProfilePage is also used when an exception happens before the
     * platform switch, so an Android save that fails still lands on that page.
     */
    public ActionForward saveProfileBasicInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String actionToForward = "createProfilePage";
        try {
            // The form is turned into JSON and the customer id is added.
            // addOrModifyProfileCollection then writes PROFILE_ID, COLLECTION_ID and sometimes
            // configuredStatus back into this same object, and the code below reads them from it.
            JSONObject jsonObject = FormBeanHandler.dynaFormToJSON((DynaActionForm) form, request);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            jsonObject.put("CUSTOMER_ID", customerID);
            ProfileConfigHandler.addOrModifyProfileCollection(jsonObject);

            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Manage");
                request.setAttribute("selectedTabKey", "dc.mdm.manage");
                request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "profile");
            request.setAttribute("disablecustomerfilter", "true");
            request.setAttribute("SHOW_TREE_NAVIGATION", "false");
            long customerId = MSPWebClientUtil.getCustomerID(request);
            // Sends the NO_PROFILE_ADDED message action for the customer now that a profile
            // exists.
            MDMMessageHandler.getInstance().messageAction("NO_PROFILE_ADDED", customerId);
            DynaActionForm multipleConfigForm = (DynaActionForm) form;
            // PLATFORM_TYPE must hold an Integer; a null value fails on unboxing and is handled by
            // the catch below.
            int platform = (Integer) multipleConfigForm.get("PLATFORM_TYPE");
            String profileName = (String) multipleConfigForm.get("PROFILE_NAME");
            request.setAttribute("profileID", jsonObject.getLong("PROFILE_ID"));
            request.setAttribute("platform", platform);
            request.setAttribute("profileName", profileName);
            // Copies the new ids onto the form so the next configuration page works on the same
            // profile and collection.
            multipleConfigForm.set("PROFILE_ID", jsonObject.get("PROFILE_ID"));
            multipleConfigForm.set("COLLECTION_ID", jsonObject.get("COLLECTION_ID"));
            logger.log(Level.INFO, "Saved profile basic info : {0}", jsonObject);

            // Android (2) and Chrome (4) also pass the form's SCOPE to their pages; Windows (3)
            // does not need it. Any other value, such as iOS (1), keeps createProfilePage.
            if (platform == 2) {
                actionToForward = "createAndroidProfilePage";
                int profileScope = (Integer) multipleConfigForm.get("SCOPE");
                request.setAttribute("scope", profileScope);
            } else if (platform == 3) {
                actionToForward = "createWindowsProfilePage";
            }else if (platform == 4) {
                actionToForward = "createChromeProfilePage";
                int profileScope = (Integer) multipleConfigForm.get("SCOPE");
                request.setAttribute("scope", profileScope);
            }

            // configuredStatus is optional. When it is present, it is turned into a HashMap so the
            // page can read which payloads are already configured.
            JSONObject configuredStatusJSON = jsonObject.optJSONObject("configuredStatus");
            if (configuredStatusJSON != null) {
                HashMap configuredStatus = JSONUtil.getInstance().ConvertJSONObjectToHash(configuredStatusJSON);
                request.setAttribute("configuredStatus", configuredStatus);
                // The count flag is read as the string "true" and defaults to "false". Only a
                // Windows profile that has an Exchange ActiveSync policy and is already linked to
                // at least one resource sets exchangeProfileDistributed; otherwise the attribute
                // is left unset.
                if (platform == 3
                        && configuredStatusJSON.optString("WINDOWS_EXCHANGE_ACTIVE_SYNC_POLICY_COUNT", "false").equalsIgnoreCase("true")) {
                    Long profileID = jsonObject.getLong("PROFILE_ID");
                    List resourceList = ProfileUtil.getInstance().getResourcesWithAssociatedProfileIds(Arrays.asList(profileID));
                    if (!resourceList.isEmpty()) {
                        request.setAttribute("exchangeProfileDistributed", true);
                    }
                }
            }
            // The iOS 11 and Mac FileVault feature flags only matter to the iOS/macOS page, so
            // they are looked up only for platform 1.
            if (platform == 1) {
                Boolean enableiOS11Features = MDMUtil.getInstance().isiOS11FeaturesEnabled();
                request.setAttribute("enableiOS11Feature", enableiOS11Features);
                request.setAttribute("isMACFileVaultEnabled", MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MacFileVault"));
            }
            request.setAttribute("AgentMigration", MDMFeatureParamsHandler.getInstance().isFeatureEnabled("AgentMigration"));
            request.setAttribute("roadMapUrl", MDMRoadMapURLProvider.getMDMRoadMapURL(15));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while saving basic profile info...", exp);
        }
        return mapping.findForward(actionToForward);
    }

    /**
     * Writes the Status string from deleteProfile as the response body. A ProfileException gives
     * HTTP 400 with no body, and any other error writes "failure". The profileID parameter is
     * passed through as raw text for ProfileUtil to parse, so it may hold several ids.
     */
    public ActionForward deleteProfile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        JSONObject responseJSON = new JSONObject();
        try {
            long customerId = MSPWebClientUtil.getCustomerID(request);
            JSONObject requestJSON = new JSONObject();
            requestJSON.put("CUSTOMER_ID", customerId);
            requestJSON.put("LOGIN_ID", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            requestJSON.put("profileIDs", request.getParameter("profileID"));
            responseJSON = new ProfileUtil().deleteProfile(requestJSON);
            response.getWriter().write(responseJSON.optString("Status"));
        } catch (ProfileException ex) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting group list...", exp);
            try {
                response.getWriter().write("failure");
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Exception while getting group list...", ex);
            }
        }
        return null;
    }

    /**
     * The navigation attributes are set outside the try, so they are present even when the lookup
     * below fails.
     */
    public ActionForward viewProfileAssociationStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "deviceMgmt");
        try {
            String sProfileId = request.getParameter("profileId");
            String sResourceId = request.getParameter("resourceId");
            String collectionId = request.getParameter("collectionId");
            String profileAction = request.getParameter("profileAction");
            Long profileId = null;
            Long ResourceId = null;
            HashMap profileMap = null;
            // Details are only loaded when both profileId and resourceId are given. collectionId
            // is then also required: if it is null, Long.valueOf throws, the catch logs it and the
            // method returns null.
            if ((sProfileId != null) && (sResourceId != null)) {
                profileId = Long.valueOf(sProfileId);
                ResourceId = Long.valueOf(sResourceId);
                Long lCollectionId = Long.valueOf(collectionId);
                // Refreshes the group-collection status summary for this resource and collection
                // before the details are read, so the status shown is computed from current data.
                GroupCollectionStatusSummary.getInstance().addOrUpdateGroupCollectionStatusSummary(ResourceId, lCollectionId);
                String resourceName = "";
                request.setAttribute("collectionId", collectionId);
                // showDetailsOnly treats resourceId as a device and reads device-level details.
                // Any other action treats it as a group and reads its name, type and group-level
                // status.
                if ((profileAction != null) && profileAction.equalsIgnoreCase("showDetailsOnly")) {
                    profileMap = ProfileUtil.getInstance().getDeviceProfileDetailsMap(profileId, ResourceId);
                    resourceName = ManagedDeviceHandler.getInstance().getDeviceName(ResourceId);
                    request.setAttribute("profileAction", "showDetailsOnly");
                    request.setAttribute("resourceId", sResourceId);
                    request.setAttribute("resourceName", resourceName);
                    request.setAttribute("lastAssignedBy", profileMap.get("lastAssignedBy"));
                    request.setAttribute("lastAssignedAt", profileMap.get("lastAssignedAt"));
                    // This replaces the collectionId set from the request with the collection last
                    // updated on the device.
                    request.setAttribute("collectionId", profileMap.get("updatedCollectionId"));
                } else {
                    HashMap groupMap = CustomGroupUtil.getInstance().getResourceProperties(ResourceId);
                    String groupType = groupMap.get("GROUP_TYPE").toString();
                    resourceName = groupMap.get("NAME").toString();
                    profileMap = ProfileUtil.getInstance().getGroupProfileDetailsMap(profileId, ResourceId);
                    // The status value in the map is a message key, and I18N turns it into display
                    // text here.
                    request.setAttribute("status", I18N.getMsg((String) profileMap.get("status"), new Object[0]));
                    request.setAttribute("statusImg", (String) profileMap.get("statusImg"));
                    request.setAttribute("profileAction", profileAction);
                    request.setAttribute("groupId", sResourceId);
                    request.setAttribute("groupName", resourceName);
                    request.setAttribute("groupType", groupType);
                    // The criteria only match PLATFORM_TYPE 4. If any such managed device exists,
                    // the group page is told that user profiles apply.
                    List deviceList = ManagedDeviceHandler.getInstance().getDeviceResourceIDs(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 4, QueryConstants.EQUAL));
                    if (!deviceList.isEmpty()) {
                        request.setAttribute("isUserProfileApplicable", true);
                    }
                }
                // profileId and profileCollnId are converted with toString, so a map without them
                // throws a NullPointerException, which the catch turns into a null return.
                request.setAttribute("profileId", profileMap.get("profileId").toString());
                request.setAttribute("profileType", profileMap.get("profileType"));
                request.setAttribute("platformName", profileMap.get("platformName"));
                request.setAttribute("platform", profileMap.get("platform"));
                request.setAttribute("profileName", profileMap.get("profileName"));
                request.setAttribute("modifiedBy", profileMap.get("modifiedBy"));
                request.setAttribute("modifiedTime", profileMap.get("modifiedTime"));
                request.setAttribute("executionVer", profileMap.get("executionVer"));
                request.setAttribute("latestVer", profileMap.get("latestVer"));
                request.setAttribute("profileCollnId", profileMap.get("profileCollnId").toString());
                request.setAttribute("scope", profileMap.get("scope"));
                request.setAttribute("description", profileMap.get("description"));
                request.setAttribute("assignedBy", profileMap.get("assignedBy"));
                request.setAttribute("assignedAt", profileMap.get("assignedAt"));
                request.setAttribute("appCategory", profileMap.get("appCategory"));
                request.setAttribute("appType", profileMap.get("appType"));
                request.setAttribute("licenseType", profileMap.get("licenseType"));
            }
            request.setAttribute("toolID", "40047");
            request.setAttribute("toolID", "40048");
            // When the ids were missing, this still forwards by profileAction, but only the
            // navigation attributes are set.
            if ((profileAction != null) && profileAction.equalsIgnoreCase("showDetailsOnly")) {
                return mapping.findForward("showDeviceProfileDetailsPage");
            } else {
                // Trims the column settings of both views shown on the group status page before
                // forwarding to it.
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ProfileDetailsView");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("mdmGroupProfileExecutionStatus");
                return mapping.findForward("showProfileAssociationStatusPage");
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception in viewProfileAssociationStatus: ", exp);
            return null;
        }

    }

    /**
     * Returns one certificate's details as JSON, with its validity times turned into display
     * dates. The customer comes from CustomerInfoUtil and not from the request, and a missing
     * certificateID makes the Long constructor throw before anything is written.
     */
    public ActionForward viewCertificateDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long certificateID = new Long(request.getParameter("certificateID"));
            ProfileCertificateUtil.getInstance();
            JSONObject certificateObj = ProfileCertificateUtil.getCertificateDetail(customerID, certificateID);
            // optLong gives 0 when NOTBEFORE is absent, and a zero value is left as it is instead
            // of being turned into a date.
            Long notBefore = certificateObj.optLong("CERTIFICATE_NOTBEFORE");
            if ((notBefore != null) && notBefore != 0L) {
                certificateObj.put("CERTIFICATE_NOTBEFORE", MDMUtil.getDate(notBefore));
            }
            // getLong throws a JSONException when NOTAFTER is absent; the catch then logs it and
            // the response stays empty.
            Long notAfter = certificateObj.getLong("CERTIFICATE_NOTAFTER");
            if ((notAfter != null) && notAfter != 0L) {
                certificateObj.put("CERTIFICATE_NOTAFTER", MDMUtil.getDate(notAfter));
            }
            // Sets the JSON response format before writing the body.
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().write(certificateObj.toString());

        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while getting certificate Details...", exp);
        }
        return null;
    }

    /**
     * Moves the given profiles to trash for the customer on behalf of the logged-in user and
     * writes "Profiles" on success. A ProfileException gives HTTP 400; other errors are only
     * logged and leave an empty body.
     */
    public ActionForward moveToTrash(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            long customerID = MSPWebClientUtil.getCustomerID(request);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String profileID = request.getParameter("profileID");
            ProfileUtil pu = new ProfileUtil();
            pu.moveProfilesToTrash(profileID, customerID, loginId);
            response.getWriter().write("Profiles");
        } catch (ProfileException ex) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } catch (Exception ex) {
            Logger.getLogger(ProfileMgmtAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Splits the comma-separated ids into strings, so "12,15" becomes a JSONArray of "12" and "15"
     * under PROFILE_ID. A missing profileID parameter throws a NullPointerException, which neither
     * catch handles, so it goes up to Struts.
     */
    public ActionForward restoreProfile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String sProfileIDs = request.getParameter("profileID");
            String[] sArrProfileID = sProfileIDs.split(",");
            JSONObject profileJSON = new JSONObject();
            profileJSON.put("CUSTOMER_ID", customerId);
            JSONArray profileIds = new JSONArray(Arrays.asList(sArrProfileID));
            profileJSON.put("PROFILE_ID", profileIds);
            ProfileUtil.getInstance().restoreProfile(profileJSON);

            Logger.getLogger("MDMConfigLogger").log(Level.INFO, "Restored the profile. ProfileIds:{0}", new Object[]{sArrProfileID});

            response.getWriter().write("Profiles");

        } catch (IOException | JSONException ex) {
            logger.log(Level.SEVERE, "Exception in restore profile action", ex);
        } catch (ProfileException e) {
            // A ProfileException from the restore gives HTTP 400 and no body.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
        return null;
    }

    /**
     * Only sets the navigation attributes and a tool id; the trashed-profile list view loads its
     * own rows.
     */
    public ActionForward trashedProfilesView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Manage");
                request.setAttribute("selectedTabKey", "dc.mdm.manage");
                request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "profile");
            request.setAttribute("toolID", "40062");
            return mapping.findForward("trashProfileList");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while showing trashed profiles ", e);
        }
        return null;
    }

    /**
     * Writes "Success" when isProfileDeleteSafe accepts the comma-separated ids and "Failure"
     * otherwise. The ids are passed as strings.
     */
    public ActionForward checkProfileDeletePermanently(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String sProfileIDs = request.getParameter("profileID");
            String[] sArrProfileID = sProfileIDs.split(",");
            boolean isDeleteSafe = new ProfileAssociateHandler().isProfileDeleteSafe(Arrays.asList(sArrProfileID));
            if (isDeleteSafe) {
                response.getWriter().write("Success");
            } else {
                response.getWriter().write("Failure");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reply is inverted from the check: "Failure" when any resource has a restriction policy
     * with FORCE_WIFI_WHITELISTING set to true, and "Success" when none does.
     */
    public ActionForward checkIOSWifiRestrictionApplied(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Criteria wifiCriteria = new Criteria(new Column("RestrictionsPolicy", "FORCE_WIFI_WHITELISTING"), Boolean.TRUE, QueryConstants.EQUAL);
            boolean isRestricted = new ProfileAssociateDataHandler().isRestrictionAppliedForAnyResource("RestrictionsPolicy", wifiCriteria);
            if (isRestricted) {
                response.getWriter().write("Failure");
            } else {
                response.getWriter().write("Success");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "response write exception", e);
        }
        return null;

    }

}
