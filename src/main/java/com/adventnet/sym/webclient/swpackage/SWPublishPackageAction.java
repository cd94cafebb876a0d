/*
 * Handles the Struts requests that publish software packages to custom groups, dispatching each
 * request to the method named by its action parameter. Page methods fill request attributes
 * (package lists as JSON, group details, banner messages) and forward to a view. Change methods
 * build a multiple-configuration form labelled "WP_" plus the group name, persist or modify it
 * through ConfigurationUtil, and record the package count with addOrUpdateSwPackageColln before
 * logging an event. Publish and modify then redirect through constructResponseString, which parks
 * the status text in the session for showPublishGroups to show once. The remaining handlers write
 * plain text or JSON straight to the response and return null.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.task.AsynDotNetDownloadTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Action class to handle "Add New Group with Packages" operations
 *
 */
public class SWPublishPackageAction extends DispatchAction implements SDConstants {

    /**
     * One logger, shared by every handler in the class, receives both progress and failure
     * messages.
     */
    private static Logger swlog = Logger.getLogger("SWDistributionLogger");
    /**
     * COMPUTER and USER do two jobs. They select package types in getSwPackages (1 gives types 2
     * and 1, 2 gives type 3). USER is also the applyType passed to every configuration form built
     * here.
     */
    public static final int COMPUTER = 1;
    public static final int USER = 2;

    /**
     * Renders the landing page. It moves one-shot status texts from the session to the request and
     * sets the banner flags. Every failure is only logged, and the method still forwards to
     * showSWPublishGroups.
     */
    public ActionForward showPublishGroups(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        String sourceMethod = "SWPublishPackageAction::showPublishGroups";
        try {
            // Records a click count for trial users before any page data is loaded.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SoftwareDeployment", "SDSelfServicePortalPage");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("selectedTreeElem", "swPublish");
            request.setAttribute("SW_TAB", "true");
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            // This must run before the session check below. A statusDotNetMsg left in the session
            // by a redirect then overwrites whatever this call put on the request.
            constructMessageAttributes(request, response);
            Object statusMsg = request.getSession().getAttribute("statusSwMsg");
            // The message is copied to the request and then removed from the session, so it
            // appears on the first render after a redirect and not again.
            if (statusMsg != null) {
                request.setAttribute("statusSwMsg", statusMsg);
                request.getSession().removeAttribute("statusSwMsg");
            }
            Object statusDotNetMsg = request.getSession().getAttribute("statusDotNetMsg");
            if (statusDotNetMsg != null) {
                request.setAttribute("statusDotNetMsg", statusDotNetMsg);
                request.getSession().removeAttribute("statusDotNetMsg");
            }
            MessageProvider msgPro = MessageProvider.getInstance();
            // The flag is a field on the shared MessageProvider instance. It is set before the
            // property lookup and again after it, so the value left here is what any later caller
            // of that instance sees.
            msgPro.isAutoCloseCountFromBackEnd = false;

            // Loads the home page message set for this customer. The JSP receives it as
            // messageProperties.
            Properties msgProperty = msgPro.getPropertiesList("SWD_SSP_HOMEPAGE_MSG",
                    null, customerID, request);
            msgPro.isAutoCloseCountFromBackEnd = false;
            request.setAttribute("messageProperties", msgProperty);
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SWPackagePublish");
            // Copies the sync parameters onto the request last, after the message and column trim
            // settings are in place.
            SWPackageUtil.getInstance().setSDSyncParameters(request);
        } catch (Exception e) {
            swlog.log(Level.WARNING, sourceMethod + " => Exception  : ", e);
        }
        String fwdPage = "showSWPublishGroups";
        return mapping.findForward(fwdPage);
    }

    /**
     * Opens the page for building a new published group. It offers every package type, with the
     * same list given as both available and added, and isModify false. editGroupList reuses the
     * same view in modify mode.
     */
    public ActionForward showPkgToPublishPage(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        String sourceMethod = "SWPublishPackageAction::showPublishGroups";
        try {

            request.setAttribute("selectedTab", "SWDeploy");
            request.getSession().setAttribute("selectedTab", "SWDeploy");
            request.setAttribute("selectedTreeElem", "swPublish");
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            // PublishType is parsed further down to filter the package list. If it is missing or
            // not numeric, parseInt throws. The catch below then logs the error and the page is
            // forwarded with only the attributes set so far.
            String type = request.getParameter("PublishType");
            request.setAttribute("PublishType", type);
            MSPWebClientUtil.getCustomerID(request);
            // The parsed OSType is not stored. A missing or non-numeric value still throws here
            // and skips every later step of the try block.
            Integer.parseInt(request.getParameter("OSType"));
            // Zero matches neither COMPUTER nor USER, so getSwPackages takes package types 2, 1
            // and 3.
            Map<Integer, List<String>> swPackages = getSwPackages(0);
            ArrayList availableSwList = SWPublishPkgHandler.getInstance().getSwPackagesList(swPackages, Integer.parseInt(type));
            JSONArray availableSWListJSON = new JSONArray(availableSwList);
            swlog.log(Level.FINE, "Available SwPackage List", availableSwList);
            request.setAttribute("availableSWList", availableSWListJSON);
            request.setAttribute("availableSWListSize", availableSWListJSON.length());
            request.setAttribute("addedPkgList", availableSWListJSON);
            request.setAttribute("isModify", Boolean.valueOf(false));
            Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode();
            request.setAttribute("is_SDP_Enabled", isSDPEnabled);
            // These two calls put agent-option and build-compatibility flags on the request for
            // the same view that editGroupList forwards to.
            SWPackageUtil.getInstance().checkSSPAgentOptionsParameters(request);
            SWPublishPkgHandler.getInstance().sdpBuildNoCompatiblecheck(request);
        } catch (Exception e) {
            swlog.log(Level.WARNING, sourceMethod + " => Exception in showPkgToPublishPage : ", e);
        }
        String fwdPage = "showSwPkgToPublishpage";
        return mapping.findForward(fwdPage);
    }

    /**
     * Creates a new published configuration for a group from the submitted form. It then always
     * redirects to the landing page, even after an exception, which is why it returns null to
     * Struts.
     */
    public ActionForward publishPackagetoGroup(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String forwardToURL = "";
        String group_name = "";
        try {
            SWPackageUtil util = SWPackageUtil.getInstance();
            Properties requestAttributes = util.getRequestAttributes(request);
            Long customerID = (Long) requestAttributes.get("CUSTOMER_ID");
            Long userID = (Long) requestAttributes.get("USER_ID");
            swlog.log(Level.INFO, "---------------- In Publishing Packages to Group ----------------");
            // The mapping is handed to SYMConfigUtil before addPackageToGroup builds any
            // configuration form. The disassociation handlers do the same before
            // createMultipleConfigForm.
            SYMConfigUtil.setActionMapping(mapping);
            // addPackageToGroup catches its own exceptions and returns null on failure. That null
            // is what selects the error message below.
            group_name = addPackageToGroup(form, userID, customerID, request);

            swlog.log(Level.INFO, "----------------  Published to Group ( " + group_name + ") ----------------");
            if (group_name != null) {
                request.setAttribute("statusSwMsg", I18N.getMsg("dc.sd.swpackage.new_group_added", new Object[]{group_name}));
            } else {
                request.setAttribute("statusSwMsg", I18N.getMsg("dc.sd.swpackage.new_group_added_error", (Object[]) null));
            }
            // The async task runs whether the add succeeded or failed, because addPackageToGroup
            // never lets an exception escape.
            SWPackageUtil.getInstance().executeAsAsyncTask();
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Caught Exception while mapping packages to CG ", ex);
        }
        // Moves statusSwMsg into the session and redirects, so the message survives into the next
        // request.
        constructResponseString(request, response);
        return null;
    }

    /**
     * Counterpart of publishPackagetoGroup for an existing collection. It uses the same redirect
     * and the same unconditional async task.
     */
    public ActionForward modifyPublishPackage(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String groupName = "";
        try {

            SWPackageUtil util = SWPackageUtil.getInstance();
            Properties requestAttributes = util.getRequestAttributes(request);
            Long customerID = (Long) requestAttributes.get("CUSTOMER_ID");
            Long userID = (Long) requestAttributes.get("USER_ID");

            swlog.log(Level.INFO, "---------------- In Modifying Packages to Group ----------------");
            SYMConfigUtil.setActionMapping(mapping);

            groupName = modifyPackageToGroup(form, userID, customerID, request);
            swlog.log(Level.INFO, "----------------  Modified to Group ( " + groupName + ") ----------------");

            if (groupName != null) {
                request.setAttribute("statusSwMsg", I18N.getMsg("dc.sd.swpackage.new_group_modified", new Object[]{groupName}));
            } else {
                // modifyPackageToGroup returns null on failure, so the group name for the error
                // text is read again from the form's groupName property.
                request.setAttribute("statusSwMsg", I18N.getMsg("dc.sd.swpackage.new_group_modified_error", new Object[]{((DynaActionForm) form).get("groupName")}));
            }
            SWPackageUtil.getInstance().executeAsAsyncTask();
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Caught Exception while mapping packages to CG ", ex);
        }
        constructResponseString(request, response);
        return null;
    }

    /**
     * Picks the .NET download banner and toggles the proxy, closed-network, platform and approval
     * messages. Later checks overwrite statusDotNetMsg. For example, dotnet_downloadsuccess set to
     * "false" replaces an in-progress text with the unable-to-download text.
     */
    private void constructMessageAttributes(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String dotnetDownloadsuccess = SyMUtil.getSyMParameter("dotnet_downloadsuccess");
        boolean checkingNdownloadInProgress = AsynDotNetDownloadTask.isInProgress();
        // The in-progress text shows while the download task is running, or when the stored flag
        // reads "inProgress" in any letter case.
        if (checkingNdownloadInProgress || (dotnetDownloadsuccess != null && dotnetDownloadsuccess.equalsIgnoreCase("inProgress"))) {
            request.setAttribute("statusDotNetMsg", I18N.getMsg("dc.sd.ssp.dotnet_downloading_msg", new Object[0]));
        }
        String downloadurl = SyMUtil.getSyMParameter("nodotnet_downloadurl");
        if (downloadurl != null && downloadurl.equalsIgnoreCase("true")) {
            request.setAttribute("statusDotNetMsg", I18N.getMsg("dc.sd.ssp.dotnet_unable_to_download", new Object[0]));
        }
        if (dotnetDownloadsuccess != null && dotnetDownloadsuccess.equalsIgnoreCase("false")) {
            request.setAttribute("statusDotNetMsg", I18N.getMsg("dc.sd.ssp.dotnet_unable_to_download", new Object[0]));
        }
        // Proxy and closed-network hints are only unhidden while the agent metadata says the
        // package is not ready to install. Otherwise these messages are left as they are.
        String checkIsAlreadyDownloded = SyMUtil.getAgentMetaDataParameter("isdotnet_ready_toinstall");
        if (checkIsAlreadyDownloded != null && checkIsAlreadyDownloded.equalsIgnoreCase("false")) {
            String isProxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            if (isProxyDefined != null && isProxyDefined.equalsIgnoreCase("false")) {
                MessageProvider.getInstance().unhideMessage("PROXY_NOT_CONFIGURED");
            }
            String proxyType = SyMUtil.getSyMParameter("proxyType");
            if (proxyType != null && proxyType.equalsIgnoreCase("3")) // closed_network:3
            {
                MessageProvider.getInstance().unhideMessage("CLOSED_NETWORK_SD");
            }
        }
        String platformSupportMsg = SyMUtil.getSyMParameter("sd_platform_SupportMsg");
        // A null parameter counts as "show". The support message is hidden only when the parameter
        // exists and differs from "true". For example, "false" hides it, while an unset value sets
        // the text and unhides it.
        if (platformSupportMsg != null && !platformSupportMsg.equals("true")) {
            MessageProvider.getInstance().hideMessage("SWD_SSP_SUPP_OS");
        } else {
            request.setAttribute("sd_platform_SupportMsg", I18N.getMsg("dc.sd.ssp.platform_support_msg", new Object[0]));
            MessageProvider.getInstance().unhideMessage("SWD_SSP_SUPP_OS");
        }
        String approvalSupportMsg = SyMUtil.getSyMParameter("sd_sspapproval_SupportMsg");
        // Approval support follows the same null-means-show rule, but MSP mode always hides it,
        // whatever the parameter holds.
        if ((approvalSupportMsg != null && !approvalSupportMsg.equals("true")) || CustomerInfoUtil.getInstance().isMSP()) {
            MessageProvider.getInstance().hideMessage("SWD_SSP_APPROVAL");
        } else {
            request.setAttribute("sd_sspapproval_SupportMsg", I18N.getMsg("dc.sd.ssp.approval_feeature_support_msg", new Object[0]));
            MessageProvider.getInstance().unhideMessage("SWD_SSP_APPROVAL");
        }
    }

    /**
     * Stores a single SyM parameter named by the request when both name and value are present.
     * Nothing is written to the response, and failures are only logged.
     */
    public ActionForward updateParams(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String paramName = request.getParameter("paramName");
            String paramValue = request.getParameter("paramValue");
            if (paramName != null && paramValue != null) {
                SyMUtil.updateSyMParameter(paramName, paramValue);
            }
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Caught Exception while mapping packages to CG ", ex);
        }
        return null;
    }

    /**
     * Redirect half of publish and modify. Request attributes are lost across a redirect, so the
     * status text is stored in the session as a String. showPublishGroups reads it back and
     * removes it.
     */
    private void constructResponseString(HttpServletRequest request, HttpServletResponse response) throws IOException {

        String forwardToURL = "/swPublishPackage.do?actionToCall=showPublishGroups";
        Object statusMsg = request.getAttribute("statusSwMsg");
        if (statusMsg != null) {
            request.getSession().setAttribute("statusSwMsg", statusMsg.toString());
        }
        QuickLoadUtil.redirectURL(forwardToURL, request, response);
    }

    /**
     * Removes one package from several groups' configurations. A group whose package list has
     * exactly one entry has its whole configuration deleted. Any other group has its configuration
     * rebuilt from the remaining packages and persisted under the same collection id. Two events
     * are logged and a plain-text confirmation is written.
     */
    public ActionForward disassociatePkgFromSelectedGroups(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
        SWPackageUtil util = SWPackageUtil.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        String disassociatedGrpNames = "";
        String deletedGrpNames = "";
        String collectionIds = "";
        int pkgCount = 0;
        try {
            // A missing or non-numeric packageID throws here. The catch at the end logs it and the
            // response stays empty.
            Long packageID = Long.parseLong(request.getParameter("packageID"));
            String collectionIDs = request.getParameter("collectionIDs");
            // Each map in the returned list gives collectionId, groupName, groupID and publishType
            // for one collection named in collectionIDs.
            List associatedGrpList = handler.getPkgAssociatedCollnsList(collectionIDs);

            for (int i = 0; i < associatedGrpList.size(); i++) {

                HashMap map = (HashMap) associatedGrpList.get(i);
                Long collectionId = (Long) map.get("collectionId");

                String groupName = (String) map.get("groupName");
                Long groupResID = (Long) map.get("groupID");
                int publishType = (Integer) map.get("publishType");
                String description = "Publishing packages";
                String currentConfig = "WINDOWS_PUBLISHER";
                String label = "WP_" + groupName;
                int applyType = USER;

                // The package list is read per group, so each group is judged only by its own
                // package count.
                ArrayList addedPkgList = handler.getSwAddedPackages(groupResID);
                ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
                // With a single entry, that entry is taken to be the package being removed, and
                // the configuration is deleted outright instead of being rebuilt empty.
                if (addedPkgList.size() == 1) {
                    String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    cfgUtil.deleteConfiguration(collectionId, loginName);
                    // Builds a comma-separated name list. The first name goes in alone and later
                    // ones are prefixed with a comma, so "A" then "B" gives "A,B".
                    if (deletedGrpNames == "") {
                        deletedGrpNames = groupName;
                    } else {
                        deletedGrpNames = deletedGrpNames + "," + groupName;
                    }
                } else {
                    //---delete a package from the selected CustomGroup.

                    for (int k = 0; k < addedPkgList.size(); k++) {

                        HashMap map1 = (HashMap) addedPkgList.get(k);
                        // packageId values are compared with Long.equals, so the map must hold
                        // Long values for a match to be found.
                        if (packageID.equals(map1.get("packageId"))) {
                            addedPkgList.remove(k);
                        }
                    }

                    //---now update the Configuration with other available packages.
                    String selectedPackagesIds = handler.getSelectedPkgIdForPublish(addedPkgList);
                    pkgCount = SWPublishPkgHandler.getInstance().getPublishPkgCount(collectionId);

                    SYMConfigUtil.setActionMapping(mapping);
                    DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(description, label, currentConfig, publishType, applyType);
                    multipleConfigForm = handler.setMultipleConfigFormValues(multipleConfigForm, selectedPackagesIds);
                    DynaActionForm validationLogicForm = cfgUtil.setValidationLogicForm(groupResID);
                    DynaActionForm[] validationLogicforms = new DynaActionForm[1];
                    validationLogicforms[0] = validationLogicForm;
                    // With N as the WINDOWS_PUBLISHER_COUNT in the form, count becomes N+1. If N
                    // is 0, pkgCount is 1; otherwise it is N. For example, N=3 gives count 4 and
                    // pkgCount 3, and N=0 gives pkgCount 1.
                    Integer count = (Integer) multipleConfigForm.get("WINDOWS_PUBLISHER_COUNT");
                    count = count.intValue() + 1;
                    if (count.intValue() == 1) {
                        pkgCount = count.intValue();
                    } else {
                        pkgCount = count.intValue() - 1;
                    }
                    // Persists the rebuilt form over the existing collection, using the group's
                    // validation form as its only target.
                    cfgUtil.persistModifiedConfigWithoutFormBean(collectionId, multipleConfigForm, validationLogicforms, request);
                    if (disassociatedGrpNames == "") {
                        disassociatedGrpNames = groupName;
                        collectionIds = collectionId.toString();
                    } else {
                        disassociatedGrpNames = disassociatedGrpNames + "," + groupName;
                        collectionIds = collectionIds + "," + collectionId.toString();
                    }
                    // Stores the recomputed package count for this collection in the
                    // package-collection record.
                    DataObject swpkgCollectionDO = handler.addOrUpdateSwPackageColln(collectionId, pkgCount);
                    swlog.log(Level.FINEST, "SWPackageCollection Dataobject" + swpkgCollectionDO);
                }
            }
            swlog.log(Level.INFO, "-------------------------- In DisAssociating Package from Selected Groups -------------------------------");
            swlog.log(Level.INFO, "Modified the Collections  : " + collectionIds);
            swlog.log(Level.INFO, "Disaasociated Package from GroupNames  : " + disassociatedGrpNames);
            swlog.log(Level.INFO, "Deleted GroupNames  : " + deletedGrpNames);
            swlog.log(Level.INFO, "Package Id Removed  : " + packageID);
            String packageName = util.getPackageName(packageID);
            String i18nkey = "dc.sd.swpackage.disassociate_pkg_from_groups";
            // The "@@@" marker separates the event arguments: package name first, then the
            // comma-joined group names.
            Object remarksArgs = packageName + "@@@" + disassociatedGrpNames;
            // The deleted-groups event is added on every run that gets this far. deletedGrpNames
            // stays empty when each group kept other packages.
            util.addSWEventEntry("dc.sd.ssp.distributed_groups_deleted", new Object[]{deletedGrpNames}, EventConstant.SWPACKAGE_ACTION_SUCCESS, requestAttributes);
            DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null, i18nkey, remarksArgs, false, (Long) requestAttributes.get("CUSTOMER_ID"));
            String infoMessage = I18N.getMsg("dc.sd.swpackage.pkg_removed_fromGrp", new Object[0]);
            response.getWriter().write(infoMessage);
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception occured while disassociating packages", ex);
        }
        return null;
    }

    /**
     * Single-group version of package removal. It never deletes the configuration. Instead it
     * rebuilds and persists it from whatever packages remain, then logs the event and writes a
     * plain-text confirmation.
     */
    public ActionForward disassociatePublishedPkg(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupName = "";
        SWPackageUtil util = SWPackageUtil.getInstance();
        SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        try {
            // groupResourceID, collectionId and packageID must all be numeric. Any parse failure
            // skips to the catch block and writes nothing.
            Long resourceId = Long.parseLong(request.getParameter("groupResourceID"));
            Long collnId = Long.parseLong(request.getParameter("collectionId"));
            Long packageID = Long.parseLong(request.getParameter("packageID"));
            ArrayList addedPkgList = handler.getSwAddedPackages(resourceId);

            //---delete a package from the selected CustomGroup.
            for (int i = 0; i < addedPkgList.size(); i++) {
                HashMap map = (HashMap) addedPkgList.get(i);
                if (packageID.equals(map.get("packageId"))) {
                    addedPkgList.remove(i);
                }
            }

            //---now update the Configuration with other available packages.
            Hashtable cgProps = CustomGroupingHandler.getResourceProperties(resourceId);
            groupName = (String) cgProps.get("NAME");
            int publishType = (Integer) cgProps.get("GROUP_TYPE");
            String selectedPackagesIds = handler.getSelectedPkgIdForPublish(addedPkgList);
            String description = "Publishing packages";

            String label = "WP_" + groupName;
            String currentConfig = "WINDOWS_PUBLISHER";
            int applyType = USER;

            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
            SYMConfigUtil.setActionMapping(mapping);
            DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(description, label, currentConfig, publishType, applyType);
            multipleConfigForm = handler.setMultipleConfigFormValues(multipleConfigForm, selectedPackagesIds);
            DynaActionForm validationLogicForm = cfgUtil.setValidationLogicForm(resourceId);
            DynaActionForm[] validationLogicforms = new DynaActionForm[1];
            validationLogicforms[0] = validationLogicForm;

            // Same count rule as the other builders. If every package was removed, N is 0 and the
            // stored count is still 1.
            Integer count = (Integer) multipleConfigForm.get("WINDOWS_PUBLISHER_COUNT");
            count = count.intValue() + 1;
            int pkgCount = 0;
            if (count.intValue() == 1) {
                pkgCount = count.intValue();
            } else {
                pkgCount = count.intValue() - 1;
            }
            swlog.log(Level.INFO, "-------------------------- In DisAssociating Package from Group -------------------------------");
            swlog.log(Level.INFO, "Modifying the Collection  : " + collnId);
            swlog.log(Level.INFO, "GroupName  : " + groupName);
            swlog.log(Level.INFO, "GroupId  : " + resourceId);
            swlog.log(Level.INFO, "Package Id Removed  : " + packageID);
            swlog.log(Level.INFO, "After Modification Packages Count to be Distributed  : " + (pkgCount));
            // Logs only the text after the second comma. For "a,b,c,d" the commas sit at 1 and 3,
            // so "c,d" is logged. With fewer than two commas, indexOf returns -1 and the whole
            // string is logged.
            swlog.log(Level.INFO, "Packages Id's that are Distributed  : " + selectedPackagesIds.substring(selectedPackagesIds.indexOf(",", selectedPackagesIds.indexOf(",") + 1) + 1));
            Properties configProps = cfgUtil.persistModifiedConfigWithoutFormBean(collnId, multipleConfigForm, validationLogicforms, request);
            // The collection id for the count update is read from the properties the persist call
            // returns, not from the request parameter.
            Long collectionId = (Long) configProps.get("collectionId");
            swlog.log(Level.INFO, " Modified has been successfull for Collection Id :" + collectionId + " for the group Name :" + groupName);
            DataObject swpkgCollectionDO = handler.addOrUpdateSwPackageColln(collectionId, pkgCount);
            swlog.log(Level.FINEST, "SWPackageCollection Dataobject" + swpkgCollectionDO);
            String packageName = util.getPackageName(packageID);
            String i18nkey = "dc.sd.swpackage.disassociate_pkg_from_group";
            Object remarksArgs = packageName + "@@@" + groupName;

            DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null, i18nkey, remarksArgs, false, (Long) requestAttributes.get("CUSTOMER_ID"));
            String infoMessage = I18N.getMsg("dc.sd.swpackage.pkg_removed_fromGrp", new Object[0]);
            response.getWriter().write(infoMessage);
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception occured while disassociating packages", ex);
        }
        return null;
    }

    /**
     * Rebuilds an existing group's configuration from the form fields publishType, resourceID,
     * collectionID, groupName and selectedPkgIds. It persists the result over that collection,
     * updates the package count, tidies the collection folder and logs an event. It returns the
     * group name, or null after recording a failure event if any step throws.
     */
    public String modifyPackageToGroup(ActionForm form, Long userId, Long customerId, HttpServletRequest request) {
        String groupName = "";
        SWPackageUtil util = SWPackageUtil.getInstance();
        SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        try {
            DynaActionForm swPublishForm = (DynaActionForm) form;
            int publishType = (Integer) swPublishForm.get("publishType");
            Long group_resource_id = (Long) swPublishForm.get("resourceID");
            Long collection_id = (Long) swPublishForm.get("collectionID");
            groupName = (String) swPublishForm.get("groupName");
            // selectedPkgIds is parsed as a JSON object holding packagesDetails in
            // addActionLogViewerEntry, so a value that is not JSON only loses the event, not the
            // modification.
            String selectedPackagesIds = (String) swPublishForm.get("selectedPkgIds");
            String description = "Publishing packages";
            String label = "WP_" + groupName;
            String currentConfig = "WINDOWS_PUBLISHER";
            int applyType = USER;

            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
            DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(description, label, currentConfig, publishType, applyType);
            multipleConfigForm = handler.setMultipleConfigFormValues(multipleConfigForm, selectedPackagesIds);
            DynaActionForm validationLogicForm = cfgUtil.setValidationLogicForm(group_resource_id);
            DynaActionForm[] validationLogicforms = new DynaActionForm[1];
            validationLogicforms[0] = validationLogicForm;

            // Count rule: N packages in the form gives pkgCount N, except that N=0 gives 1.
            Integer count = (Integer) multipleConfigForm.get("WINDOWS_PUBLISHER_COUNT");
            count = count.intValue() + 1;
            int pkgCount = 0;
            if (count.intValue() == 1) {
                pkgCount = count.intValue();
            } else {
                pkgCount = count.intValue() - 1;
            }

            swlog.log(Level.INFO, "Modifying the Collection  : " + collection_id);
            swlog.log(Level.INFO, "GroupName  : " + groupName);
            swlog.log(Level.INFO, "GroupId  : " + group_resource_id);
            swlog.log(Level.INFO, "After Modification Packages Count to be Distributed  : " + (pkgCount));
            swlog.log(Level.INFO, "Packages Id's that are Distributed  : " + selectedPackagesIds.substring(selectedPackagesIds.indexOf(",", selectedPackagesIds.indexOf(",") + 1) + 1));
            Properties configProps = cfgUtil.persistModifiedConfigWithoutFormBean(collection_id, multipleConfigForm, validationLogicforms, request);
            Long collectionId = (Long) configProps.get("collectionId");
            swlog.log(Level.INFO, " Modified successfully for the group Name (" + groupName + ") with the Collection Id :" + collectionId);
            DataObject swpkgCollectionDO = handler.addOrUpdateSwPackageColln(collectionId, pkgCount);
            swlog.log(Level.FINEST, "SWPackageCollection Dataobject" + swpkgCollectionDO);
            // The configuration id returned by the persist call selects the file name this
            // configuration now uses in the collection's data folder.
            int configId = ((Integer) configProps.get("CONFIG_ID")).intValue();
            String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);
            String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerId, collectionId);
            String oldFilePath = collnDataDir + File.separator + "windows_publisher.xml";
            String currentFilePath = collnDataDir + File.separator + configFileName;
            // The fixed-name windows_publisher.xml is deleted only when the file named by the
            // configuration also exists in the same folder.
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(oldFilePath)
                    && ApiFactoryProvider.getFileAccessAPI().isFileExists(currentFilePath)) {
                ApiFactoryProvider.getFileAccessAPI().deleteFile(oldFilePath);
            }
            // The action-log entry is written only after the configuration, the count and the file
            // cleanup have all succeeded.
            addActionLogViewerEntry(selectedPackagesIds, groupName, requestAttributes, true);
        } catch (Exception ex) {
            // This failure goes to a logger named after the class, not to swlog.
            Logger.getLogger(SWPublishPackageAction.class.getName()).log(Level.SEVERE, null, ex);
            util.addSWEventEntry("dc.sd.swpackage.new_group_modified_error", new Object[]{groupName}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
            return null;
        }
        return groupName;
    }

    /**
     * Creates a new configuration for a group. Unlike modify, it reads the group name from the
     * form property GROUPNAME. It builds the configuration properties and persists them without a
     * collection id, so the id comes back in the returned properties. It returns the group name,
     * or null after a failure event.
     */
    public String addPackageToGroup(ActionForm form, Long userId, Long customerId, HttpServletRequest request) {
        String group_name = "";
        SWPackageUtil util = SWPackageUtil.getInstance();
        SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        try {
            DynaActionForm swPublishForm = (DynaActionForm) form;
            int publishType = (Integer) swPublishForm.get("publishType");
            Long group_resource_id = (Long) swPublishForm.get("resourceID");
            group_name = (String) swPublishForm.get("GROUPNAME");

            String selectedPackagesIds = (String) swPublishForm.get("selectedPkgIds");
            String description = "Publishing packages";
            String label =  "WP_" + group_name;
            String currentConfig = "WINDOWS_PUBLISHER";
            int applyType = USER;

            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
            // The form is built the same way in every add, modify and disassociate path:
            // description "Publishing packages", label "WP_" plus the group name, config
            // WINDOWS_PUBLISHER, and applyType USER.
            DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(description, label, currentConfig, publishType, applyType);
            multipleConfigForm = handler.setMultipleConfigFormValues(multipleConfigForm, selectedPackagesIds);
            DynaActionForm validationLogicForm = cfgUtil.setValidationLogicForm(group_resource_id);
            DynaActionForm[] validationLogicforms = new DynaActionForm[1];
            validationLogicforms[0] = validationLogicForm;

            // Count rule: N packages in the form gives pkgCount N, or 1 when N is 0.
            Integer count = (Integer) multipleConfigForm.get("WINDOWS_PUBLISHER_COUNT");
            count = count.intValue() + 1;
            int pkgCount = 0;
            if (count.intValue() == 1) {
                pkgCount = count.intValue();
            } else {
                pkgCount = count.intValue() - 1;
            }
            // Keeps the text after the second comma for the log line. For example, "x,y,z" gives
            // "z". With fewer than two commas, the whole string is kept.
            String actualSelectedPackagesId = selectedPackagesIds.substring(selectedPackagesIds.indexOf(",", selectedPackagesIds.indexOf(",") + 1) + 1);
            swlog.log(Level.INFO, "GroupName  : " + group_name);
            swlog.log(Level.INFO, "GroupId  : " + group_resource_id);
            swlog.log(Level.INFO, "Packages Count to be Distributed  : " + pkgCount);
            swlog.log(Level.INFO, "Packages Id's JSON Details that are Distributed  : " + actualSelectedPackagesId);
            Properties configProps = cfgUtil.constructConfigPropsWithoutFormBean(multipleConfigForm, validationLogicforms, request);
            // Persisting assigns the new collection. Its id is read back from the returned
            // properties for the count record.
            configProps = cfgUtil.persistConfigWithoutFormBean(configProps);
            Long collectionId = (Long) configProps.get("collectionId");
            swlog.log(Level.INFO, " Packages successfully published for the Group (" + group_name + ") with the Collection Id:" + collectionId);
            DataObject swpkgCollectionDO = handler.addOrUpdateSwPackageColln(collectionId, pkgCount);
            swlog.log(Level.FINEST, "SWPackageCollection Dataobject" + swpkgCollectionDO);
            addActionLogViewerEntry(selectedPackagesIds, group_name, requestAttributes, false);

            return group_name;
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while adding Package to Group ", ex);
            util.addSWEventEntry("dc.sd.swpackage.new_group_added_error", new Object[]{group_name}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
            return null;
        }
    }

    /**
     * Logs the success event for an add or modify. It parses selectedPkgId as a JSON object whose
     * packagesDetails array describes the packages, and picks the message key and argument order
     * from integration mode and isModify. If parsing fails, the exception is logged and no event
     * is written.
     */
    public void addActionLogViewerEntry(String selectedPkgId, String groupName, Properties requestAttributes, Boolean isModify) {
        try {
            JSONObject selectedPkgIdObj = new JSONObject(selectedPkgId);
            JSONArray packagesDetails = selectedPkgIdObj.getJSONArray("packagesDetails");
            int length = packagesDetails.length();
            int pkgCount = length;
            int approvedCount = 0;
            Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode();
            String i18nkey = "dc.sd.swpackage.new_group_added_withApprovalCount";
            Object remarksArgs = null;
            // In integration mode, index 0 is skipped whenever there is more than one entry. For
            // example, four entries give pkgCount 3, with approvals counted over indexes 1 to 3. A
            // single entry is counted itself and gives pkgCount 1.
            if (isSDPEnabled) {
                for (int i = 0; i < length; i++) {
                    if (!(length > 1 && i == 0)) {
                        JSONObject obj = packagesDetails.getJSONObject(i);
                        // getInt throws if an entry lacks isApprovalRequired. That abandons the
                        // whole event through the catch below.
                        Integer approvalRequired = obj.getInt("isApprovalRequired");
                        if (approvalRequired == 1) {
                            approvedCount++;
                        }
                    }
                }
                if (length > 1) {
                    pkgCount = length - 1;
                }
                if (isModify) {
                    i18nkey = "dc.sd.swpackage.new_group_modified_withApprovalCount";
                    // The modify key takes group, count, approvals in that order, while the add
                    // key takes count, group, approvals. The "@@@" marker separates them.
                    remarksArgs = groupName + "@@@" + pkgCount + "@@@" + approvedCount;
                } else {
                    i18nkey = "dc.sd.swpackage.new_group_added_withApprovalCount";
                    remarksArgs = pkgCount + "@@@" + groupName + "@@@" + approvedCount;
                }

                DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null, i18nkey, remarksArgs, false, (Long) requestAttributes.get("CUSTOMER_ID"));
            } else {
                // Outside integration mode, pkgCount stays the full array length, with no first
                // entry skipped.
                if (isModify) {
                    i18nkey = "dc.sd.swpackage.new_group_modified_withCount";
                    remarksArgs = groupName + "@@@" + pkgCount;
                } else {
                    i18nkey = "dc.sd.swpackage.new_group_added_withCount";
                    remarksArgs = pkgCount + "@@@" + groupName;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null, i18nkey, remarksArgs, false, (Long) requestAttributes.get("CUSTOMER_ID"));
            }
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while adding Package to Group ", ex);

        }
    }

    /**
     * Deletes a group's published configuration and writes the confirmation text. Both catch
     * branches log the failure and record a failure event. Parsing collectionId happens before the
     * try, so a bad value propagates out of the method.
     */
    public ActionForward deletePublishedGroup(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        SWPackageUtil util = SWPackageUtil.getInstance();
        String resourceId=request.getParameter("resourceId");
        String groupName=request.getParameter("groupName");
        Long collectionId = Long.parseLong(request.getParameter("collectionId"));
        String infoMessage="";
        // The login name is read once and passed to deleteConfiguration as the acting user.
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        Properties requestAttributes = util.getRequestAttributes(request);
        try {
            swlog.log(Level.INFO, "-------------------------- In Deleting Published Group -------------------------------");
            swlog.log(Level.INFO, "Deleting the Collection Id : " + collectionId);
            swlog.log(Level.INFO, "GroupName  : " + groupName);
            swlog.log(Level.INFO, "GroupId  : " + resourceId);
            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
            cfgUtil.deleteConfiguration(collectionId, loginName);
            // The status text is also put on the request, but this handler writes its response
            // directly and does not redirect.
            request.setAttribute("statusSwMsg", I18N.getMsg("dc.sd.ssp.distributed_group_deleted", new Object[]{groupName}));
            util.addSWEventEntry("dc.sd.ssp.distributed_group_deleted", new Object[]{groupName}, EventConstant.SWPACKAGE_ACTION_SUCCESS, requestAttributes);
            
            infoMessage = I18N.getMsg("dc.sd.ssp.distributed_group_deleted", new Object[]{groupName});
            response.getWriter().write(infoMessage);
            }catch (DataAccessException ex) {
            swlog.log(Level.WARNING, "Exception while deleting Published Group with resource id " + resourceId + " :", ex);
            util.addSWEventEntry("dc.sd.ssp.distributed_group_deleted_error", new Object[]{groupName}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while deleting Published Group with resource id " + resourceId + " :", ex);
            util.addSWEventEntry("dc.sd.ssp.distributed_group_deleted_error", new Object[]{groupName}, EventConstant.SWPACKAGE_ACTION_FAILURE, requestAttributes);
        }
        return null;
        }

    /**
     * Opens the publish page in modify mode for one group. It shows every package type and marks
     * isModify true, with the group's current packages as the added list. Parse failures in its
     * parameters propagate, because nothing here is caught.
     */
    public ActionForward editGroupList(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        DynaActionForm dynaForm= (DynaActionForm) actionform;
        // Resets the form bean from the mapping before the page is filled, so no values carry over
        // from an earlier use of the bean.
        dynaForm.initialize(actionmapping);
        request.setAttribute("disablecustomerfilter", "true");
        
        String groupTypeStr= request.getParameter("groupType");
        String resourceId= request.getParameter("resourceId");
        String collectionId= request.getParameter("collectionId");
        String groupName=request.getParameter("groupName");
        int groupCategory = Integer.parseInt(request.getParameter("groupCategory").toString());
        
 
        MSPWebClientUtil.getCustomerID(request);
        SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
        int type= Integer.parseInt(groupTypeStr.toString());
        Long resId = Long.parseLong(resourceId);
        ArrayList addedPkgList = handler.getSwAddedPackages(resId);
        JSONArray addedPkgListJSON = new JSONArray(addedPkgList);
        int OStype=0;
        Map<Integer, List<String>> swPackages = getSwPackages(OStype);
        ArrayList availableSwPkgList = handler.getSwPackagesList(swPackages, type);
        JSONArray availableSWListJSON = new JSONArray(availableSwPkgList);
        swlog.log(Level.FINE,"Available SwPackage List", availableSWListJSON);
        request.setAttribute("availableSWList", availableSWListJSON);
        // Shown count of packages still available. For example, 10 available and 3 already added
        // gives 7.
        int avilableSize = availableSWListJSON.length()-addedPkgListJSON.length();
        request.setAttribute("availableSWListSize", avilableSize);
        request.setAttribute("resourceID", resourceId);
        request.setAttribute("collectionID", Long.parseLong(collectionId));
        request.setAttribute("groupName", groupName);
        request.setAttribute("PublishType", type);
        request.setAttribute("groupCategory", groupCategory);
        request.setAttribute("addedPkgList", addedPkgListJSON);
        request.setAttribute("addedPkgListSize",addedPkgListJSON.length());
        request.setAttribute("isModify",Boolean.valueOf(true));
        request.setAttribute("selectedTab", "SWDeploy");
        request.getSession().setAttribute("selectedTab", "SWDeploy");
        request.setAttribute("selectedTreeElem", "swPublish");
        Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode();
        request.setAttribute("is_SDP_Enabled", isSDPEnabled);
        SWPackageUtil.getInstance().checkSSPAgentOptionsParameters(request);
        SWPublishPkgHandler.getInstance().sdpBuildNoCompatiblecheck(request);
        return actionmapping.findForward("showSwPkgToPublishpage");
    }
    
    /**
     * Shows one group's details page with its published packages. A bad groupResourceID or any
     * other exception is logged, and the method returns null instead of a forward.
     */
    public ActionForward viewCGDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
        	Long groupResourceID =  Long.valueOf(request.getParameter("groupResourceID"));
        	request.setAttribute("disablecustomerfilter", "true");
        	String groupName = request.getParameter("groupName");
        	String groupType = request.getParameter("groupType");
        	String groupCategory = request.getParameter("groupCategory");
                String createdTime= request.getParameter("createdTime");
                String modifiedTime= request.getParameter("modifiedTime");
                String collectionID = request.getParameter("collectionID");
                Long timelong = null;
                // Each time parameter is converted with Utils.getEventTime only when present. An
                // absent value leaves its request attribute unset.
                if(modifiedTime != null){
                    timelong = Long.valueOf(modifiedTime);
                    modifiedTime = Utils.getEventTime(timelong);
                    request.setAttribute("modifiedTime", modifiedTime);
                }
                if(createdTime != null){
                    timelong = Long.valueOf(createdTime);
                    createdTime = Utils.getEventTime(timelong);
                    request.setAttribute("createdTime", createdTime);
                }
        	request.setAttribute("groupName", groupName);
        	request.setAttribute("groupCategory", groupCategory);
        	request.setAttribute("groupType", groupType);
        	request.setAttribute("groupResourceID", groupResourceID);
                request.setAttribute("collectionID", collectionID);
        	ArrayList addedPkgList = SWPublishPkgHandler.getInstance().getSwAddedPackages(groupResourceID);
        	request.setAttribute("pkgDetails", addedPkgList);
        	request.setAttribute("selectedTab", "SWDeploy");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
        	request.setAttribute("selectedTreeElem", "swPublish");
        	Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode();
        	request.setAttribute("is_SDP_Enabled", isSDPEnabled);
                // Applies the column trim to both package views that the details page can show.
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("PublishedPackagesInGroupView");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("PublishedApprovalPkgInGroupView");
        	String forwardToURL = "GroupDetails";
            return mapping.findForward(forwardToURL);
        }catch(Exception exp){
        	swlog.log(Level.WARNING, "Exception while viewing Custom Group details :", exp);
        }
        return null;
    }
    /**
     * Package lookup with no name search and no license filter.
     */
    private Map<Integer, List<String>> getSwPackages(int osType) throws SyMException {
        return getSwPackages(osType,"",0);
    }

    
    /**
     * Returns package names grouped by integer key. COMPUTER asks for types 2 and 1, USER for type
     * 3, and any other osType for all three. The optional name search and non-zero license filter
     * are combined with AND.
     */
    private Map<Integer, List<String>> getSwPackages(int osType,String searchValue,int filterValue) throws SyMException {
        List packageTypes = new ArrayList();
        Join exJoin = null;
        if (osType == COMPUTER) {
            packageTypes.add( Integer.valueOf(2) );
            packageTypes.add( Integer.valueOf(1) );
        } else if (osType == USER) {
            packageTypes.add( Integer.valueOf(3) );
        } else {
            packageTypes.add( Integer.valueOf(2) );
            packageTypes.add( Integer.valueOf(1) );
            packageTypes.add( Integer.valueOf(3) );
        }
        Criteria criteria = null ;  
         // The name criterion is added only for non-blank input. getSearchedPackages passes values
         // wrapped as "*text*", or "*" alone.
         if(StringUtils.isNotBlank(searchValue)) {
		criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_NAME"), searchValue,
		QueryConstants.LIKE,false); 
         }
        // A non-zero license filter adds an inner join with SWPkgLicenseDetails, so packages
        // lacking a license row drop out.
        if(filterValue!=0){
            Criteria licenseCriteria= new Criteria(Column.getColumn("SWPkgLicenseDetails", "PACKAGE_LICENSE_TYPE"), Integer.valueOf(filterValue), QueryConstants.EQUAL);
            exJoin = new Join("SWPackage", "SWPkgLicenseDetails", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
            if(criteria==null){
                criteria = licenseCriteria;
            }
            else{
                criteria=criteria.and(licenseCriteria);
            }
        }
        
        try {
           // On any exception null is returned. getSearchedPackages then lands in its catch block
           // and answers with an empty JSON object.
           return SWPackageUtils.getPackNames(packageTypes, criteria,exJoin);
        } catch(Exception e) {
            log.error("Exception occurred while fetching software packages", e);
            return null;
        }
    }
   
    /**
     * Builds, without running it, a query for packages of the chosen types. They must be marked
     * for all customers or linked to the customer or customers in scope, and may be narrowed by
     * name search and license type. Sorting is by package name, and any failure is rethrown as
     * SyMException 1001.
     */
    private SelectQuery getSwPackagesQuery(int oStype, Long customerID, boolean isSearch, String searchValue,int filterValue) throws SyMException 
    {
        try{
        SelectQuery selectQuery = new SelectQueryImpl(new Table("SWPackage"));
        Column c1 = new Column("SWPackage","*");
        Column c2 = new Column("SWPkgToCustomerRel","*");
        Column c3 = new Column("SWPackageInstall","*");
        ArrayList colList = new ArrayList();
        colList.add(c1);
        colList.add(c2);
        colList.add(c3);
        selectQuery.addSelectColumns(colList);
        SortColumn sortcol = new SortColumn("SWPackage", "PACKAGE_NAME", true);
        selectQuery.addSortColumn(sortcol);
        
        // Left joins keep packages that have no customer, license or install rows. Only the WHERE
        // criteria below narrow the result.
        Join sWPkgToCustomerRelJoin = new Join("SWPackage","SWPkgToCustomerRel",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.LEFT_JOIN);
        Join sWPkgLicDetailsJoin = new Join("SWPackage","SWPkgLicenseDetails",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.LEFT_JOIN);
        Join sWPkgInstallJoin = new Join("SWPackage","SWPackageInstall",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.LEFT_JOIN);
        selectQuery.addJoin(sWPkgToCustomerRelJoin);
        selectQuery.addJoin(sWPkgLicDetailsJoin);
        selectQuery.addJoin(sWPkgInstallJoin);
        Criteria exeCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL); 
        Criteria msiCri = new Criteria(new Column("SWPackage","PACKAGE_TYPE"),Integer.valueOf(1),QueryConstants.EQUAL);
        Criteria macCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"),Integer.valueOf(3),QueryConstants.EQUAL); 
        Criteria criteria=null ;
        // oStype 1 gives types 2 or 1, oStype 2 gives type 3, and anything else gives all three.
        if(oStype==1) {
            criteria = exeCri.or(msiCri);
        } else if(oStype==2) {
            criteria=macCri;
        } else {
            criteria = msiCri.or(exeCri.or(macCri));
        }
        Criteria allCustCriteria = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), Boolean.valueOf(true), QueryConstants.EQUAL);
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            Long []customers = CustomerInfoUtil.getInstance().getCustomers();
            // a single -1 entry stands for all customers and adds no customer criteria
            if (customers != null && customers.length > 0 && !(customers.length == 1 && customers[0].longValue() == -1L)) {
            Criteria custCrit = null;
                // One customer uses EQUAL and several use IN. For example, customers {4, 9} give
                // CUSTOMER_ID IN (4, 9).
                if(customers.length == 1)
                {
                     custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);   
                }else
                {
                    custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customers, QueryConstants.IN);
                }
             allCustCriteria = allCustCriteria.or(custCrit);   
            }
        } else {
            // Outside MSP mode, only the customerID argument is matched alongside the
            // all-customers flag.
            Criteria custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            allCustCriteria = allCustCriteria.or(custCrit);
        }
        // The result reads, for example, (type 2 or 1) and (for all customers or customer 5), with
        // the search and license filters ANDed on after it.
        criteria = criteria.and(allCustCriteria);
        
        if(isSearch && !(searchValue.equals(""))){
            Criteria searchFilter = new Criteria(new Column("SWPackage","PACKAGE_NAME"),searchValue, QueryConstants.LIKE,false);
            criteria=criteria.and(searchFilter);  
        }
        if(filterValue !=0){
            Criteria liccriteria = new Criteria(new Column("SWPkgLicenseDetails","PACKAGE_LICENSE_TYPE"), Integer.valueOf(filterValue), QueryConstants.EQUAL);
            criteria = criteria.and(liccriteria);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
        } catch (Exception ex) {
                swlog.log(Level.WARNING, "Caught while getting swpackages available.", ex);
                throw new SyMException(1001, ex);
            }
        }   
    
      /**
       * Answers, for the current customer, whether a custom group already has a published
       * collection. It writes groupDetails as a one-element array. On a match, isSelected is 1 and
       * the element carries group type, id, name, category and collection id; otherwise the
       * element holds only isSelected 0. Failures are logged and nothing is written.
       */
      public ActionForward isCGSelected(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
         int isSelected = 0;
         org.json.simple.JSONObject groupActions = new org.json.simple.JSONObject();
         JSONArray jsonArray = new JSONArray();
         org.json.simple.JSONObject jsonPro=new org.json.simple.JSONObject();
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Long selectedId = Long.parseLong(request.getParameter("CUSTOMGROUP_ID"));
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SWPackageCollection"));
            Join filterToCollectionRelJoin = new Join("SWPackageCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN);
            Join custGroupJoin = new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN);
            Join customerJoin = new Join("FilterToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            Column c1 = new Column("SWPackageCollection","COLLECTION_ID");
            Column c2 = new Column("FilterToCustomGroupRel","FILTER_ID");
            Column c3 = new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID");
            ArrayList colList = new ArrayList();
            colList.add(c1);
            colList.add(c2);
            colList.add(c3);
            selectQuery.addSelectColumns(colList);
            selectQuery.addJoin(filterToCollectionRelJoin);
            selectQuery.addJoin(custGroupJoin);
            selectQuery.addJoin(customerJoin);
            // Restricting CollnToCustomerRel to this customer means collections of other customers
            // are never matched.
            Criteria customerCriteria= new Criteria(new Column("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            selectQuery.setCriteria(customerCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Only the first row whose GROUP_RESOURCE_ID equals the requested id is used. The loop
            // breaks there.
            Iterator iterator = dataObject.getRows("FilterToCustomGroupRel");
            while (iterator.hasNext()) {
                Row swPkgRow = (Row) iterator.next();
                Long cgID = (Long) swPkgRow.get("GROUP_RESOURCE_ID");
                if (selectedId.equals(cgID) ) 
                 {
                    isSelected = 1;
                    Hashtable cgProps = CustomGroupingHandler.getResourceProperties(cgID);
                    jsonPro.put("groupType",cgProps.get("GROUP_TYPE"));
                    jsonPro.put("resourceId",cgID);
                    jsonPro.put("groupName",cgProps.get("NAME"));
                    jsonPro.put("collectionId",SWPublishPkgHandler.getInstance().getCollectionIdforCG(cgID));
                    jsonPro.put("groupCategory",cgProps.get("GROUP_CATEGORY"));
                    swlog.log(Level.INFO, "Packages are already published for this Custom Group :" + cgID + ". It needs to be modified");
                    break;
                 }
            }
                // These lines run after the loop whether or not a match was found, so the response
                // always has exactly one element.
                jsonPro.put("isSelected", isSelected);
                jsonArray.put(jsonPro);
                groupActions.put("groupDetails", jsonArray);
                response.getWriter().write(groupActions.toJSONString());
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while checking whether the CustomGroup has been already used :: ", ex);
        }
        return null;
    }
     /**
      * Returns the filtered package list as JSON under SearchedAvailableSwList. pltFilterValue
      * defaults to 1 (COMPUTER) when absent. publishType and licfilterValue are parsed before the
      * try, so bad values throw out of the method.
      */
     public ActionForward getSearchedPackages(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        org.json.simple.JSONObject finalSearchValues=new org.json.simple.JSONObject();
        String searchFilter = request.getParameter("searchValue");
        int publishType = Integer.parseInt(request.getParameter("publishType"));
        int licFilter=Integer.parseInt(request.getParameter("licfilterValue"));
        int platformFilter=1;
        if(request.getParameter("pltFilterValue")!=null){
             platformFilter=Integer.parseInt(request.getParameter("pltFilterValue"));
        }
        swlog.log(Level.INFO, "Packages to be searched for the value:" + searchFilter);
        String searchValue;
        // The literal text "null" is treated like blank input. For example, "zip" becomes "*zip*",
        // while blank or "null" becomes "*".
        if (StringUtils.isNotBlank(searchFilter) && !searchFilter.equalsIgnoreCase("null")) {
            searchValue = "*" + searchFilter+ "*";
        } else {
            searchValue = "*";
        }
        try{
         Map<Integer, List<String>> swPackages = getSwPackages(platformFilter,searchValue,licFilter);
         JSONArray jsArray=new JSONArray();
         // An empty map leaves the array empty instead of calling getSwPackagesList.
         if(!swPackages.isEmpty())
         {
         ArrayList swPackagesList = SWPublishPkgHandler.getInstance().getSwPackagesList(swPackages, publishType);
         jsArray = new JSONArray(swPackagesList);
         }
         finalSearchValues.put("SearchedAvailableSwList",jsArray);
         
        }catch(Exception ex)
        {
         swlog.log(Level.WARNING, "Exception while checking whether the CustomGroup has been already used :: ", ex);
        }
        // The content type is set after the try, so an empty object is still returned as JSON
        // after a failure.
        response.setContentType("application/json");
        response.getWriter().write(finalSearchValues.toString());
        return null;
    }
   
        /**
         * Checks a custom group name for the given publish type and writes "isValid;id". An
         * unknown name gives "1;null", because String.valueOf prints a null Long as "null". A
         * found id such as 305 gives "0;305".
         */
        public ActionForward isSelectedCGValid(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
         int isValid = 0;
         try {   
            String selectedName = request.getParameter("CUSTOMGROUP_NAME");
            int publishType=Integer.parseInt(request.getParameter("PublishType").toString());
             Long customGoupId=SWPublishPkgHandler.getInstance().getCustomGroupID(selectedName, publishType);
             if(customGoupId==null)
             {  isValid = 1;}
           
                String responseStr= String.valueOf(isValid) + ";" + String.valueOf(customGoupId);
                response.getWriter().write(responseStr);
              
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while checking whether the CustomGroup Name is a Valid One :: ", ex);
        }
        return null;
    }
        /**
         * Writes a JSON object whose groupDetails array holds one element. It contains the group's
         * type, name and category from its resource properties, the requested collection, resource
         * and package ids, and the collection's published package count. A missing parameter fails
         * on toString, and nothing is written.
         */
        public ActionForward getPackagesCountInGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
         int pkgCount = 0;
         org.json.simple.JSONObject props = new org.json.simple.JSONObject();
         JSONArray jsonArray = new JSONArray();
         org.json.simple.JSONObject jsonPro=new org.json.simple.JSONObject();
         try {   
             Long collectionId=Long.parseLong(request.getParameter("collectionId").toString());
            Long resourceId=Long.parseLong(request.getParameter("resourceId").toString());
            Long packageId=Long.parseLong(request.getParameter("packageId").toString());
            // The count comes from the stored collection record, not from the group's current
            // package list.
            pkgCount = SWPublishPkgHandler.getInstance().getPublishPkgCount(collectionId);
            Hashtable cgProps = CustomGroupingHandler.getResourceProperties(resourceId);
            jsonPro.put("groupType",cgProps.get("GROUP_TYPE"));
            jsonPro.put("groupName",cgProps.get("NAME"));
            jsonPro.put("groupCategory",cgProps.get("GROUP_CATEGORY"));
            jsonPro.put("collectionId",collectionId);//to get the collectionid
            jsonPro.put("packageIdtoDel",packageId);
            jsonPro.put("resourceId", resourceId);
            jsonPro.put("packageCount", pkgCount);
            jsonArray.put(jsonPro);
            props.put("groupDetails", jsonArray);
            response.getWriter().write(props.toJSONString());
              
        } catch (Exception ex) {
            swlog.log(Level.WARNING, "Exception while checking whether the CustomGroup Name is a Valid One :: ", ex);
        }
        return null;
    }
    
   
}
