/*
 * Serves the Knox pages of the MDM web console: the Knox device list, viewing, adding, editing and
 * saving the Knox license, the license distribution settings, and per-device container commands.
 * Each page method first sets tab and tree attributes, chosen by whether the running product is
 * the standalone MDM product. It then reads or writes through the KnoxUtil and KnoxLicenseHandler
 * singletons, puts the results into request attributes, and forwards to a named mapping. Save
 * methods chain into view methods: uploadLicense ends in knoxLicense, which falls back to
 * addKnoxLicense when no license is stored, and uploadDsSetting ends in distributeLicense. Command
 * methods send container commands through DeviceInvCommandHandler, write an event log entry, and
 * recompute the license counters.
 */
package com.adventnet.sym.webclient.mdm.knox;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceInvCommandHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.android.knox.KnoxUtil;
import com.me.mdm.server.android.knox.enroll.KnoxLicenseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * DispatchAction calls the method named by the request parameter configured on the mapping. The
 * only fields are the logger and the static instance, so all page data travels in request
 * attributes and nothing per request is kept on the object.
 */
public class MdmKnoxAction extends DispatchAction {

    /**
     * Filled lazily by getInstance; it is a separate object from any instance that Struts itself
     * creates for the mapping.
     */
    private static MdmKnoxAction mdmKnoxAction = null;

    /**
     * Assigned per instance in the constructor, under this class's name, and shared by every
     * method for warnings about caught exceptions.
     */
    public Logger logger;

    public MdmKnoxAction() {
        super();
        logger = Logger.getLogger(MdmKnoxAction.class.getName());
    }

    /**
     * DispatchAction calls this when the request carries no method parameter, so the Knox device
     * list is the default page of this action.
     */
    protected ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return listKnoxDevices(mapping, form, request, response);
    }

    /**
     * Builds the device list page: Knox device and license counters, the expiry alert code, the
     * page's message properties and the custom group list, then forwards to knoxDeviceList.
     */
    public ActionForward listKnoxDevices(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            // The standalone MDM product highlights the Manage tab, which links to the group list;
            // otherwise the MDM tab, which links to the MDM home page, is highlighted. The same
            // block is repeated in every page method, so a change here must be made in all of
            // them.
            if (DMApplicationHandler.isMdmProduct()) {
                request.setAttribute("selectedTab", "Manage");
                request.setAttribute("selectedTabKey", "dc.mdm.manage");
                request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            } else {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }
            request.setAttribute("selectedTreeElem", "knox");
            request.setAttribute("setInnerTab", "knoxDevices");
            request.setAttribute("toolID", "40059");
            request.setAttribute("viewName", "mdmKnoxDevices");
            // Here the customer comes from the CustomerInfoUtil context, while the license and
            // distribution pages read it from the request through MSPWebClientUtil.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

            Integer iTotalKnoxEnabledDevices = KnoxUtil.getInstance().getTotalKnoxEnabledDevice(customerId);

            Integer iTotalLicenseCount = KnoxUtil.getInstance().getTotalLicenseCount(customerId);
            Integer iUsedLicenseCount = KnoxUtil.getInstance().getUsedLicenseCount(customerId);
            // The remaining count is derived, not stored: a total of 50 and a used count of 12
            // give 38. Nothing clamps it, so it is negative when the used count exceeds the total.
            Integer iRemainingLicenseCount = iTotalLicenseCount - iUsedLicenseCount;

            request.setAttribute("totalKnoxEnabledDevices", iTotalKnoxEnabledDevices);
            request.setAttribute("totalLicenseCount", iTotalLicenseCount);
            request.setAttribute("usedLicenseCount", iUsedLicenseCount);
            request.setAttribute("remainingLicenseCount", iRemainingLicenseCount);
            
            // The raw alert code is exposed to the page as expStatus. checkLicenseExpired asks for
            // the same code a second time and may unhide the expired message, and it runs before
            // the message properties are loaded on the next lines.
            int iExpStatus = KnoxLicenseHandler.getInstance().shouldAlertForKnoxLicenseExpiry(customerId);
            request.setAttribute("expStatus", iExpStatus);
            checkLicenseExpired(customerId);

            MessageProvider msgPro = MessageProvider.getInstance();
            Properties msgProperty = msgPro.getPropertiesList("MDM_KNOX_PAGE", null, customerId, request);
            request.setAttribute("messageProperties", msgProperty);
            // Custom groups are fetched for type code 4. The attribute is set only when the list
            // is non-null, so the page must cope with it being absent.
            List mdmAndList = MDMGroupHandler.getCustomGroups(new Integer(4));
            if (mdmAndList != null) {
                request.setAttribute("mdmAndList", mdmAndList);
            }
            return mapping.findForward("knoxDeviceList");
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting Knox Devices", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");

        }
    }

    /**
     * Shows the stored Knox license and its expiry alert code. When no license is stored it hands
     * the whole request to addKnoxLicense. If the lookup throws, it logs the exception and returns
     * null.
     */
    public ActionForward knoxLicense(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "knox");
        request.setAttribute("setInnerTab", "uploadLicense");
        // Here the customer comes from the request, unlike the device list, which uses the
        // CustomerInfoUtil context.
        Long customerID = MSPWebClientUtil.getCustomerID(request);

        // The message properties are loaded before the try block, so they are already on the
        // request even when the license lookup fails.
        MessageProvider msgPro = MessageProvider.getInstance();
        Properties msgProperty = msgPro.getPropertiesList("MDM_KNOX_PAGE", null, customerID, request);
        request.setAttribute("messageProperties", msgProperty);

        try {
            HashMap<String, String> knoxLicense = KnoxLicenseHandler.getInstance().getKnoxCustomerLicense(customerID);

            // An empty map means no license is stored for this customer.
            if (knoxLicense.size() > 0) {
                request.setAttribute("knoxLicense", knoxLicense);

                // The expiry alert code is exposed as knoxLicenseExpiry for the license view.
                int iKnoxLicenseExpiry = KnoxLicenseHandler.getInstance().shouldAlertForKnoxLicenseExpiry(customerID);
                request.setAttribute("knoxLicenseExpiry", iKnoxLicenseExpiry);

                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                return mapping.findForward("knoxLicense");
            } else {
                // Unless the request carries EDIT_KNOX_LIC=edit, addKnoxLicense shows the empty
                // add form, which is the path a first visit takes.
                return addKnoxLicense(mapping, form, request, response);

            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting APNs Certificate Details ...", ex);
        }

        // Reached only after a caught exception. A null ActionForward tells Struts that no forward
        // is performed.
        return null;
    }

    /**
     * Chooses between the add and edit license forms. The edit form is used only when the request
     * parameter EDIT_KNOX_LIC equals "edit" and a license is stored; every other path forwards to
     * addKnoxLicense.
     */
    public ActionForward addKnoxLicense(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "knox");
        request.setAttribute("setInnerTab", "uploadLicense");
        String sEditKnoxLic = request.getParameter("EDIT_KNOX_LIC");
        String forwardpage = "addKnoxLicense";
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("customerID", customerID);
            // The comparison is case-sensitive and null-guarded, so "Edit" or a missing parameter
            // means add mode.
            if (sEditKnoxLic != null && sEditKnoxLic.equals("edit")) {
                HashMap<String, String> knoxLicense = KnoxLicenseHandler.getInstance().getKnoxCustomerLicense(customerID);
                if (knoxLicense.size() > 0) {
                    request.setAttribute("knoxLicense", knoxLicense);
                    DynaActionForm dynaForm = (DynaActionForm) form;
                    // The form fields are prefilled from the stored license map keys LICENSE_DATA
                    // and MAX_COUNT, and the key is also put on the request as LICENSE_KEY.
                    dynaForm.set("LICENSE_KEY", knoxLicense.get("LICENSE_DATA"));
                    dynaForm.set("DEVICE_COUNT", knoxLicense.get("MAX_COUNT"));
                    request.setAttribute("LICENSE_KEY", knoxLicense.get("LICENSE_DATA"));
                    // The stored expiry string is parsed with the logged-in user's date format and
                    // locale, then written back in MM/dd/yyyy. uploadLicense parses that same
                    // pattern, so an edit round-trips the date through the form.
                    String dateFormat = DMUserHandler.getUserDateFormat();
                    Locale userLocale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, userLocale);
                    // A ParseException here is caught below. At that point forwardpage still holds
                    // addKnoxLicense, so the add page is shown with the fields already filled.
                    Date knoxExp = simpleDateFormat.parse(knoxLicense.get("EXPIRY_DATE"));
                    SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    dynaForm.set("EXPIRY_DATE", outputDateFormat.format(knoxExp));
                    // Marks the form as an edit. uploadLicense reads this form field and echoes it
                    // on the request after saving.
                    dynaForm.set("EDIT_KNOX_LIC", "edit");
                    request.setAttribute("email", knoxLicense.get("EMAIL_TO_NOTIFY"));
                    // The used license count is exposed to the edit page as usedCount.
                    int iUsedCount = KnoxUtil.getInstance().getUsedLicenseCount(customerID);
                    request.setAttribute("usedCount", iUsedCount);
                    forwardpage = "editKnoxLicense";
                } else {
                    // No license to edit yet, show the add page instead
                    return mapping.findForward(forwardpage);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while parsing expiry date during save license info ", exp);
        }

        return mapping.findForward(forwardpage);
    }

    /**
     * Saves the license form. The expiry date is converted to epoch milliseconds, the data is
     * stored through addOrUpdateKnoxLicenseData, and the request is re-rendered through
     * knoxLicense with the saved data.
     */
    public ActionForward uploadLicense(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "knox");
        request.setAttribute("setInnerTab", "uploadLicense");

        DynaActionForm dynaForm = (DynaActionForm) form;
        // The license key is trimmed of surrounding whitespace before it is stored.
        String sLicKey = dynaForm.get("LICENSE_KEY").toString().trim();
        Integer iDevCount = (Integer) dynaForm.get("DEVICE_COUNT");
        String sExpDate = (String) dynaForm.get("EXPIRY_DATE");
        String sEmailAddress = (String) dynaForm.get("EMAIL_ADDRESS");
        String sEditKnoxLic = (String) dynaForm.get("EDIT_KNOX_LIC");
        // The expiry stays 0 when the field is empty or not in MM/dd/yyyy. Parse errors are only
        // logged, and the save still goes ahead with 0.
        long lExpDate = 0;
        if (sExpDate != null && !"".equals(sExpDate)) {
            // A new SimpleDateFormat is built per call and uses the default lenient parsing, so an
            // out-of-range month or day rolls over into a later date instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                lExpDate = sdf.parse(sExpDate).getTime();

            } catch (ParseException exp) {
                logger.log(Level.WARNING, "Exception while parsing expiry date during save license info ", exp);
            }
        }

        long customerId = MSPWebClientUtil.getCustomerID(request);
        // The keys match those that getKnoxCustomerLicense returns in addKnoxLicense. The expiry
        // is written here as milliseconds but read back there as a formatted string.
        JSONObject licData = new JSONObject();
        try {
            licData.put("CUSTOMER_ID", customerId);
            licData.put("LICENSE_DATA", sLicKey);
            licData.put("MAX_COUNT", iDevCount);
            licData.put("EXPIRY_DATE", lExpDate);
            licData.put("EMAIL_TO_NOTIFY", sEmailAddress);
            KnoxLicenseHandler.getInstance().addOrUpdateKnoxLicenseData(licData);
            // EDIT_KNOX_LIC is echoed onto the request so the license page rendered next can tell
            // an edit apart from a first upload.
            request.setAttribute("EDIT_KNOX_LIC", sEditKnoxLic);
            // The same form and request are passed on. knoxLicense sets the tab attributes again
            // and loads the license just saved.
            return knoxLicense(mapping, form, request, response);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while adding license data", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Shows the distribution settings page. It flags whether a license exists and, when
     * distribution settings are stored, prefills the form and builds the JSON tree of selected
     * groups.
     */
    public ActionForward distributeLicense(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "knox");
        request.setAttribute("setInnerTab", "distributeLicense");
        Long customerID = MSPWebClientUtil.getCustomerID(request);

        // Only the size of each map is tested; an empty map means nothing is stored for the
        // customer.
        HashMap knoxDS = KnoxLicenseHandler.getInstance().getKnoxCustomerDS(customerID);
        HashMap knoxLicense = KnoxLicenseHandler.getInstance().getKnoxCustomerLicense(customerID);
        // knoxLic is a "true" or "false" string rather than a Boolean, so the page compares it as
        // text.
        if (knoxLicense.size() > 0) {
            request.setAttribute("knoxLic", "true");
        } else {
            request.setAttribute("knoxLic", "false");
        }
        if (knoxDS.size() > 0) {
            request.setAttribute("knoxDS", knoxDS);
            DynaActionForm dynaForm = (DynaActionForm) form;
            // The stored values dsOption, dsToGroup and overwriteExistingContainer go into the
            // form fields KNOX_DIST, KNOX_GROUP and OVERWRITE_SETTING, which are the fields
            // uploadDsSetting reads back on save.
            dynaForm.set("KNOX_DIST", knoxDS.get("dsOption"));
            dynaForm.set("KNOX_GROUP", knoxDS.get("dsToGroup"));
            dynaForm.set("OVERWRITE_SETTING", knoxDS.get("overwriteExistingContainer"));

            dynaForm.set("SELECTED_GROUP_ID", knoxDS.get("dsGroupID"));
            dynaForm.set("SELECTED_GROUP", knoxDS.get("dsGroupName"));

            knoxDS.put("dsGroupID", knoxDS.get("dsGroupID"));
            knoxDS.put("dsGroupName", knoxDS.get("dsGroupName"));

            // The default empty object stays in place when no group ids are stored or when
            // building the tree fails, so the page always receives valid JSON in this branch.
            String resourceJSON = "{}";
            if (knoxDS.get("dsGroupID") != null && !((String) knoxDS.get("dsGroupID")).equalsIgnoreCase("")) {
                // dsGroupID is a comma-separated string: "5,9" splits into ["5","9"]. These become
                // the values of a criteria on CustomGroup.RESOURCE_ID with comparator code 8.
                String[] groupIds = ((String) knoxDS.get("dsGroupID")).split(",");
                try {
                    // Type 101 makes getNodeTreeJSONFromListOfIds read the custom group id and
                    // name columns. The three catch blocks all log the same message and leave the
                    // default in place.
                    resourceJSON = getNodeTreeJSONFromListOfIds(MDMGroupHandler.getCustomGroupsList(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupIds, 8)), 101).toJSONString();
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, "Error while construction groupsNodeTreeList", ex);
                } catch (JSONException ex) {
                    logger.log(Level.SEVERE, "Error while construction groupsNodeTreeList", ex);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error while construction groupsNodeTreeList", ex);
                }
            }
            // This attribute is set only inside the branch, so when no distribution settings are
            // stored the page receives no knoxDistributeLicenseGroups.
            request.setAttribute("knoxDistributeLicenseGroups", resourceJSON);
        }
        return mapping.findForward("knoxDistributeLicense");
    }

    /**
     * Saves the distribution settings from the form and the selected groups, writes an event log
     * entry, and re-renders through distributeLicense.
     */
    public ActionForward uploadDsSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }
        request.setAttribute("selectedTreeElem", "knox");
        request.setAttribute("setInnerTab", "distributeLicense");

        DynaActionForm dynaForm = (DynaActionForm) form;
        // These casts require the form to declare KNOX_DIST as Integer and KNOX_GROUP and
        // OVERWRITE_SETTING as Boolean. A null overwrite value becomes false on the next lines.
        Integer knoxDistSetting = (Integer) dynaForm.get("KNOX_DIST");
        Boolean groupSetting = (Boolean) dynaForm.get("KNOX_GROUP");
        String cgList[] = new String[0];
        // The selected groups arrive as a JSON object whose keys are group ids;
        // getIdsFromJsonObject keeps the keys and discards the values.
        String cgString = request.getParameter("resourceJSON_knoxLicenseDistributeGroups");
        Boolean overwriteSetting = (Boolean) dynaForm.get("OVERWRITE_SETTING");
        overwriteSetting = overwriteSetting != null ? overwriteSetting : false;
        long customerId = MSPWebClientUtil.getCustomerID(request);
        JSONObject dsSetting = new JSONObject();
        try {
            // When the parameter is absent, cgList stays empty and an empty
            // KnoxLicenseDSToGroupRel array is sent.
            if (cgString != null) {
                org.json.JSONObject tempJsonObject = new org.json.JSONObject(cgString);
                List<String> mdmCGList = getIdsFromJsonObject(tempJsonObject);
                cgList = mdmCGList.toArray(new String[0]);
            }
            dsSetting.put("CUSTOMER_ID", customerId);
            dsSetting.put("KNOXSETTINGS_OPTION", knoxDistSetting);
            dsSetting.put("KNOXSETTINGS_TOGROUPONLY", groupSetting);
            dsSetting.put("OVERWRITE_EXISTING_CONTAINER", overwriteSetting);
            JSONArray jsonGroupId = new JSONArray();
            for (String key : cgList) {
                jsonGroupId.add(key);
            }
            dsSetting.put("KnoxLicenseDSToGroupRel", jsonGroupId);
            KnoxLicenseHandler.getInstance().addOrUpdateKnoxLicenseDS(dsSetting);

            // Event code 2064 is logged with a null resource id and empty remark arguments,
            // because the change applies to the customer rather than to a device.
            String sEventLogRemarks = "dc.mdm.android.knox.event_log.update_ds";
            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            MDMEventLogHandler.getInstance().MDMEventLogEntry(2064, null, userName, sEventLogRemarks, "", customerId);
            // The dsUpdated marker is set before distributeLicense reloads the settings just
            // written, so the page can show that an update happened.
            request.setAttribute("EDIT_KNOX_LIC", "dsUpdated");
            return distributeLicense(mapping, form, request, response);

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while adding license data", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Puts the group list with its Knox counts on the request. On failure it logs and still
     * forwards to groupsLayout, without a groupList attribute.
     */
    public ActionForward showManageGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {

            JSONArray groupList = new JSONArray();
            groupList = KnoxUtil.getInstance().getGroupListWithKnoxCount();
            request.setAttribute("groupList", groupList);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured in showNetworkBrowser", e);
        }
        return mapping.findForward("groupsLayout");
    }

    /**
     * Returns the same group list that showManageGroup uses, directly rather than through a
     * forward. It sets no request attributes and returns null on failure.
     */
    public JSONArray getManagedGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {

            JSONArray groupList = KnoxUtil.getInstance().getGroupListWithKnoxCount();
            return groupList;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured in showNetworkBrowser", e);
        }
        return null;
    }

    /**
     * Activates or deactivates Knox on every device in the resourceIds parameter. It sends one
     * command and writes one event log entry per device, refreshes the counters, and returns null
     * on success.
     */
    public ActionForward licenseAssociateRevoke(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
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
            request.setAttribute("selectedTreeElem", "knox");
            request.setAttribute("setInnerTab", "knoxDevices");
            List mdmAndList = MDMGroupHandler.getCustomGroups();
            if (mdmAndList != null) {
                request.setAttribute("mdmAndList", mdmAndList);
            }

            Long[] resourceIds = null;
            // The resourceIds parameter is decoded into Long ids by decodeMDMMemberIds; an empty
            // or missing parameter skips decoding.
            String resourceIdList = request.getParameter("resourceIds");
            // Boolean.valueOf is true only for "true", ignoring case, so an absent or different
            // value selects deactivation.
            boolean oprnLic = Boolean.valueOf(request.getParameter("oprnLic"));
            if (resourceIdList != null && !resourceIdList.equals("")) {
                resourceIds = MDMUtil.getInstance().decodeMDMMemberIds(resourceIdList);
            }
            String sOperation = "";
            String sEventLogRemarks = "";
            int noOfSystems = resourceIds.length;
            if (oprnLic) {
                sOperation = "ActivateKnox";
                sEventLogRemarks = "dc.mdm.android.knox.event_log.activate_knox";
            } else {
                sOperation = "DeactivateKnox";
                sEventLogRemarks = "dc.mdm.android.knox.event_log.deactivate_knox";
            }

            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // For each device the command is sent first and then event 2064 is logged, with the
            // device name as the remark argument. The login user is looked up again on every
            // iteration.
            for (int i = 0; i < noOfSystems; i++) {
                Long resID = new Long(resourceIds[i].longValue());
                DeviceDetails deviceDetails = new DeviceDetails(resID.longValue());
                DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, sOperation);
                Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
                String remarksArgs = ManagedDeviceHandler.getInstance().getDeviceName(resID);

                MDMEventLogHandler.getInstance().MDMEventLogEntry(2064, resID, userName, sEventLogRemarks, remarksArgs, customerId);
            }
            // The counters are read after all commands have been sent, so they reflect whatever
            // state those commands have already changed.
            Integer iTotalKnoxEnabledDevices = KnoxUtil.getInstance().getTotalKnoxEnabledDevice(customerId);
            Integer iTotalLicenseCount = KnoxUtil.getInstance().getTotalLicenseCount(customerId);
            Integer iUsedLicenseCount = KnoxUtil.getInstance().getUsedLicenseCount(customerId);
            Integer iRemainingLicenseCount = iTotalLicenseCount - iUsedLicenseCount;

            request.setAttribute("totalKnoxEnabledDevices", iTotalKnoxEnabledDevices);
            request.setAttribute("totalLicenseCount", iTotalLicenseCount);
            request.setAttribute("usedLicenseCount", iUsedLicenseCount);
            request.setAttribute("remainingLicenseCount", iRemainingLicenseCount);

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting Knox Devices", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
        // A null forward on success means Struts performs no forward, so no view is rendered from
        // the attributes set above.
        return null;
    }

    /**
     * Runs one Knox container command on one device, chosen by the numeric devCommand parameter.
     * It then refreshes the counters, writes one event log entry, and forwards to the device list.
     */
    public ActionForward knoxOperation(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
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
            request.setAttribute("selectedTreeElem", "knox");
            request.setAttribute("setInnerTab", "knoxDevices");
            List mdmAndList = MDMGroupHandler.getCustomGroups();
            if (mdmAndList != null) {
                request.setAttribute("mdmAndList", mdmAndList);
            }

            Long[] resourceIds = null;
            String resourceId = request.getParameter("resourceId");
            // A missing or non-numeric devCommand or resourceId throws NumberFormatException,
            // which the catch block turns into the configFailure forward.
            Integer devCommand = Integer.parseInt(request.getParameter("devCommand"));
            Long resID = new Long(resourceId);
            DeviceDetails deviceDetails = new DeviceDetails(resID.longValue());
            String sEventLogRemarks = "";
            // 2051 is the default event code; only cases 7 and 8 switch to 2064.
            int iEventConstant = 2051;
            switch (devCommand) {
                // Case 1 has no break. After ActivateKnoxLicense it runs on into case 3, also
                // sends CreateContainer, and the remark becomes the container-created key.
                case 1:  //apply license
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ActivateKnoxLicense");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.license_applied";
                case 3:  //create container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "CreateContainer");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.container_created";
                    break;
                case 2:  //remove container and license
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "RemoveContainer");
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "DeactivateKnoxLicense");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.container_created";
                    break;
                case 4:  //remove container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "RemoveContainer");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.remove_container_license";
                    break;
                case 5:  //lock container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ContainerLock");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.lock_container";
                    break;
                case 6:  //unlock container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ContainerUnlock");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.unlock_container";
                    break;
                case 7:  //activate knox
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ActivateKnox");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.activate_knox";
                    iEventConstant = 2064;
                    break;
                case 8:  //deactivate knox
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "DeactivateKnox");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.deactivate_knox";
                    iEventConstant = 2064;
                    break;
                case 9:  //clear container passcode
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ClearContainerPasscode");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.passcode_clear";
                    break;
            }
            // This runs for every devCommand, including values that match no case. For those, no
            // command is sent and the event is logged with an empty remark key.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Integer iTotalKnoxEnabledDevices = KnoxUtil.getInstance().getTotalKnoxEnabledDevice(customerId);
            Integer iTotalLicenseCount = KnoxUtil.getInstance().getTotalLicenseCount(customerId);
            Integer iUsedLicenseCount = KnoxUtil.getInstance().getUsedLicenseCount(customerId);
            Integer iRemainingLicenseCount = iTotalLicenseCount - iUsedLicenseCount;

            request.setAttribute("totalKnoxEnabledDevices", iTotalKnoxEnabledDevices);
            request.setAttribute("totalLicenseCount", iTotalLicenseCount);
            request.setAttribute("usedLicenseCount", iUsedLicenseCount);
            request.setAttribute("remainingLicenseCount", iRemainingLicenseCount);

            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            String remarksArgs = ManagedDeviceHandler.getInstance().getDeviceName(resID);
            // Exactly one event entry is written per call, even when case 1 sends two commands.
            MDMEventLogHandler.getInstance().MDMEventLogEntry(iEventConstant, resID, userName, sEventLogRemarks, remarksArgs, customerId);

            return actionmapping.findForward("knoxDeviceList");
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting Knox Devices", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static MdmKnoxAction getInstance() {
        if (mdmKnoxAction == null) {
            mdmKnoxAction = new MdmKnoxAction();
        }
        return mdmKnoxAction;
    }

    /**
     * Uses the same command switch as knoxOperation but returns null on every path. Exceptions are
     * only logged, so the caller never receives an error page; changes to the command mapping must
     * be made in both methods.
     */
    public ActionForward knoxAjaxOperation(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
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
            request.setAttribute("selectedTreeElem", "knox");
            request.setAttribute("setInnerTab", "knoxDevices");
            List mdmAndList = MDMGroupHandler.getCustomGroups();
            if (mdmAndList != null) {
                request.setAttribute("mdmAndList", mdmAndList);
            }

            Long[] resourceIds = null;
            String resourceId = request.getParameter("resourceId");
            Integer devCommand = Integer.parseInt(request.getParameter("devCommand"));
            Long resID = new Long(resourceId);
            DeviceDetails deviceDetails = new DeviceDetails(resID.longValue());
            String sEventLogRemarks = "";
            int iEventConstant = 2051;
            // As in knoxOperation, case 1 runs on into case 3, so applying a license also sends
            // CreateContainer.
            switch (devCommand) {
                case 1:  //apply license
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ActivateKnoxLicense");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.license_applied";
                case 3:  //create container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "CreateContainer");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.container_created";
                    break;
                case 2:  //remove container and license
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "RemoveContainer");
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "DeactivateKnoxLicense");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.container_created";
                    break;
                case 4:  //remove container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "RemoveContainer");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.remove_container_license";
                    break;
                case 5:  //lock container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ContainerLock");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.lock_container";
                    break;
                case 6:  //unlock container
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ContainerUnlock");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.unlock_container";
                    break;
                case 7:  //activate knox
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ActivateKnox");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.activate_knox";
                    iEventConstant = 2064;
                    break;
                case 8:  //deactivate knox
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "DeactivateKnox");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.deactivate_knox";
                    iEventConstant = 2064;
                    break;
                case 9:  //clear container passcode
                    DeviceInvCommandHandler.getInstance().SendCommandToContainer(deviceDetails, "ClearContainerPasscode");
                    sEventLogRemarks = "dc.mdm.android.knox.event_log.passcode_clear";
                    break;
            }
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Integer iTotalKnoxEnabledDevices = KnoxUtil.getInstance().getTotalKnoxEnabledDevice(customerId);
            Integer iTotalLicenseCount = KnoxUtil.getInstance().getTotalLicenseCount(customerId);
            Integer iUsedLicenseCount = KnoxUtil.getInstance().getUsedLicenseCount(customerId);
            Integer iRemainingLicenseCount = iTotalLicenseCount - iUsedLicenseCount;

            request.setAttribute("totalKnoxEnabledDevices", iTotalKnoxEnabledDevices);
            request.setAttribute("totalLicenseCount", iTotalLicenseCount);
            request.setAttribute("usedLicenseCount", iUsedLicenseCount);
            request.setAttribute("remainingLicenseCount", iRemainingLicenseCount);

            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = DMUserHandler.getDCUser(currentlyLoggedInUserLoginId);
            String remarksArgs = ManagedDeviceHandler.getInstance().getDeviceName(resID);
            MDMEventLogHandler.getInstance().MDMEventLogEntry(iEventConstant, resID, userName, sEventLogRemarks, remarksArgs, customerId);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting Knox Devices", exp);
        }
        return null;
    }

    /**
     * Turns a container status code into localized text. Null or any code outside 20000 to 20003
     * gives the not-available message; for example, 20001 gives the text for the created key. A
     * lookup error inside the switch is logged and leaves the not-available text, but the first
     * lookup sits outside the try block, so its exception propagates to the caller.
     */
    public String getContainerStatusAsString(Integer iContainerStatus) throws Exception {
        String sContainerStatus = I18N.getMsg("dc.conf.mod_list.not_avail");
        if (iContainerStatus != null) {
            try {
                switch (iContainerStatus) {
                    case 20000:
                        sContainerStatus = I18N.getMsg("dc.db.mdm.status.initiated");
                        break;
                    case 20001:
                        sContainerStatus = I18N.getMsg("desktopcentral.config.fileFolder.addConfig.Created");
                        break;
                    case 20002:
                        sContainerStatus = I18N.getMsg("dc.inv.common.REMOVED");
                        break;
                    case 20003:
                        sContainerStatus = I18N.getMsg("dc.common.status.failed");
                        break;
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while getting License Status Value as String ", ex);

            }
        }
        return sContainerStatus;
    }

    /**
     * Only alert code 3 unhides the KNOX_LICENSE_EXPIRED message for the customer. Other codes
     * leave the message's state unchanged; nothing here hides it again.
     */
    private void checkLicenseExpired(Long customerId) {
        int alertStatus = KnoxLicenseHandler.getInstance().shouldAlertForKnoxLicenseExpiry(customerId);
        if (3 == alertStatus) {
            MessageProvider.getInstance().unhideMessage("KNOX_LICENSE_EXPIRED", customerId);
        }
    }
    /**
     * Collects the keys of the object as strings: {"5":{},"9":{}} gives ["5","9"], in the order
     * the key iterator yields them. An empty object gives an empty list.
     */
    private List<String> getIdsFromJsonObject(org.json.JSONObject tempJSONObject) {
        Iterator iter = tempJSONObject.keys();
        List<String> idList = new ArrayList<String>();
        while (iter.hasNext()) {
            idList.add((String) iter.next());
        }
        return idList;
    }
    
    /**
     * Builds the group tree JSON from query rows, which are maps. Each row becomes an entry keyed
     * by its id, holding NODE_ID, NODE_NAME and NODE_STYLE. For group 7 named Sales with 3 Knox
     * devices the result is {"7":{"NODE_ID":"7","NODE_NAME":"Sales (3)",...}}. A null or empty
     * list gives {}.
     */
    private JSONObject getNodeTreeJSONFromListOfIds(List resourceIds, int type) throws DataAccessException, JSONException, Exception {
        JSONObject resourceJSON = new JSONObject();
        String tableName = null;
        if (resourceIds != null && !resourceIds.isEmpty()) {
            String resourceNameColumn = null;
            String resourceIdColName = null;
            // Type 101 reads the custom group id and name columns; any other type reads the remote
            // office columns.
            if (type == 101) {
                resourceNameColumn = "CUSTOM_GP_NAME";
                resourceIdColName = "CUSTOM_GP_ID";
            } else {
                resourceIdColName = "REMOTE_OFF_ID";
                resourceNameColumn = "REMOTE_OFF_NAME";
            }
            String style = "background-color: #eee;color: #000; font:12px Arial, Helvetica, sans-serif; text-decoration:none;";
            for (int i = 0; i < resourceIds.size(); i++) {
                Map map = (Map) resourceIds.get(i);
                // String.valueOf turns a missing column into "null", which Long.parseLong then
                // rejects with NumberFormatException; that exception propagates to the caller.
                String resourceId = String.valueOf(map.get(resourceIdColName));
                String resourceName = String.valueOf(map.get(resourceNameColumn));
                // The Knox count is looked up once per row, so building the tree costs one count
                // lookup for each group.
                String knoxCount = KnoxUtil.getInstance().getKnoxCountInGroup(Long.valueOf(Long.parseLong(resourceId))) + "";
                JSONObject resourcePropJSON = null;
                resourcePropJSON = new JSONObject();
                resourcePropJSON.put("NODE_ID", resourceId);
                resourcePropJSON.put("NODE_NAME", resourceName+" ("+knoxCount+")");
                resourcePropJSON.put("NODE_STYLE", style);
                // Entries are keyed by id, so a repeated id replaces the earlier entry rather than
                // adding a second node.
                resourceJSON.put(resourceId, resourcePropJSON);
            }
        }
        return resourceJSON;
    }
}
