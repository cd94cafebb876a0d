/*
 * Shows and saves the per-customer system health policy used by patch management, as a Struts
 * dispatch action. showhealthSettings reads the stored severity thresholds and advanced options
 * into the DynaActionForm, builds readable summary strings and platform flags as request
 * attributes, and forwards to one of several pages chosen by tab parameters. savehealthSettings
 * reads the same form fields back, writes them, asks PatchReportHandler to recompute patch status,
 * logs an event and redirects to showhealthSettings. The two methods share the session attribute
 * "update": a save sets it and the next show turns it into a one-time confirmation message.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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

public class HealthSettingsAction extends DispatchAction {

    /**
     * Shared by all requests; only the save path writes to it, recording each successful policy
     * change.
     */
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

    /**
     * This method is used to render init health settings configuration
     */
    public ActionForward showhealthSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // These counts are read outside the try block, so a failure here propagates to the caller
        // instead of being swallowed like the settings lookups below.
        final Long loginID = SYMClientUtil.getLoginId(request);
        final Long customerID = MSPWebClientUtil.getCustomerID(request);
        int allSysCount=0,highlyVulCount=0,vulCount=0,healthyCount=0;
        final HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID,customerID);
        // A null or empty map leaves all four counts at 0; a non-empty map must hold all four keys
        // as Integer, because unboxing a missing key's null into an int throws
        // NullPointerException.
        if(countHash != null && !countHash.isEmpty()) {
            allSysCount = (Integer)countHash.get("allSysCount");
            highlyVulCount = (Integer)countHash.get("highlyVulCount");
            vulCount = (Integer)countHash.get("vulCount");
            healthyCount = (Integer)countHash.get("healthyCount");
        }
        request.setAttribute("allSysCount", allSysCount);
        request.setAttribute("highlyVulCount", highlyVulCount);
        request.setAttribute("vulCount", vulCount);
        request.setAttribute("healthyCount", healthyCount);

        request.setAttribute("selectedTreeElem", "healthCalc");
        request.setAttribute("isHealthTask", "true");
        // The help link is the product base URL plus the help page path, the tracking code and a
        // "did" query parameter taken from the cache.
        request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/configuring_desktop_central/configuring_system_health_policy.html?" + ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));
        
        String update = null;
        DynaActionForm healthSettingsForm = (DynaActionForm) form;
        DataObject healthSettingsDO = null;
        DataObject approveSettingsDO = null;
        final PatchUtil patchutil = PatchUtil.getInstance();
        // Any exception inside this block is printed and swallowed, so the page is still
        // forwarded, showing only the attributes and form fields set before the failure.
        try {

            /**
             * Get the messages from the session if there is any
             */
            update = (String) request.getSession().getAttribute("update");
            // The flag is removed right after use, so the confirmation appears once after a save
            // and not on later reloads.
            if (update != null && update.equals("true")) {
                /**
                 * display the messages in the JSP
                 */
                request.setAttribute("Message", I18N.getMsg("dc.admin.healthsettings.System_Health_Policy_Settings_updated"));
                request.getSession().removeAttribute("update");
            }
            // Each summary starts as "--"; the branches below either append to that placeholder or
            // replace it with a default.
            String highlyVulString = "--";
            String vulString = "--";
            String healthyString = "--";
            String thirdPartyString = "--";
            String approvePatchString = "--";
            // health type 3: highly vulnerable systems
            int healthType = 3;
            final Long custID = MSPWebClientUtil.getCustomerID(request);

            // The Boolean result is unboxed here and mapped to "1" or "0" for the page.
            Boolean isApproveEnabled = patchutil.isgeneralPatchSettingsEnabled(custID,"PATCH_APPROVAL");
            if(isApproveEnabled) {
                request.setAttribute("isShowApprovePatches", "1");
            } else {
                request.setAttribute("isShowApprovePatches", "0");
            }
            final DataObject macSettingsDO = patchutil.getMacSettingsDO(custID);
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            final String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(custID);
            final DataObject patchDBSettingsDO = patchutil.getPatchDBSettings();

            // When no PatchDBSettings row exists all three third-party flags stay true, while Mac
            // and Linux count as disabled until their settings say otherwise.
            Boolean win_tp = true;
            Boolean mac_tp = true;
            Boolean linux_tp = true;
            Boolean mac = false;
            Boolean linux = false;
            // Every flag is first set to "false" so the page always receives a value, even if a
            // later step throws.
            request.setAttribute("showTP", "false");
            request.setAttribute("mac", "false");
            request.setAttribute("windows", "false");
            request.setAttribute("linux", "false");
            request.setAttribute("isPlatformLabelRequired", "false");
            int noOfPlatformsEnabled = 0;
            if(isLinuxEnabled != null && isLinuxEnabled.equals("true")) {
                linux = true;
            }
            // IS_MAC_ENABLED is compared as text: exactly "0" means disabled, any other value
            // enables Mac.
            if(!macSettingsDO.isEmpty()) {
                Row macSettingsRow = macSettingsDO.getFirstRow("MacAgentSettings");
                if(macSettingsRow.get("IS_MAC_ENABLED").toString().equals("0")) {
                    mac = false;
                } else {
                    mac = true;
                }
            }

            if(!patchDBSettingsDO.isEmpty()) {
                Row patchDBSettingsRow = patchDBSettingsDO.getFirstRow("PatchDBSettings");
                win_tp = (Boolean) patchDBSettingsRow.get("ENABLE_WIN_TP_UPDATES");
                mac_tp = (Boolean) patchDBSettingsRow.get("ENABLE_MAC_TP_UPDATES");
                linux_tp = (Boolean) patchDBSettingsRow.get("ENABLE_LINUX_TP_UPDATES");
            }

            // A platform counts only when its agent is enabled and its third-party updates are on;
            // Windows needs only its third-party flag. Example: Mac on with mac_tp true, Linux
            // off, win_tp true gives mac and windows "true" and a count of 2.
            if(mac && mac_tp) {
                request.setAttribute("mac", "true");
                noOfPlatformsEnabled++;
            }
            if(linux && linux_tp) {
                request.setAttribute("linux", "true");
                noOfPlatformsEnabled++;
            }
            if(win_tp) {
                request.setAttribute("windows", "true");
                noOfPlatformsEnabled++;
            }

            // This holds exactly when at least one platform was counted above, i.e. when
            // noOfPlatformsEnabled is above 0.
            if(win_tp || (mac && mac_tp) || (linux && linux_tp)){
                request.setAttribute("showTP", "true");
            }

            // Platform labels are shown only when two or more platforms qualify; with the example
            // above (count 2) it becomes "true".
            if(noOfPlatformsEnabled>1){
                request.setAttribute("isPlatformLabelRequired", "true");
            }
            // Health type 3 rows fill the HIGHVUL_* form fields; if no row exists the form fields
            // keep their current values and only the summary text gets defaults.
            healthSettingsDO = patchutil.getHealthDO(custID, healthType);
            if (!healthSettingsDO.isEmpty()) {

                Row healthRow = healthSettingsDO.getFirstRow("HealthToSeverityCount");
                healthSettingsForm.set("HIGHVUL_CRITICAL", String.valueOf(healthRow.get("CRITICAL")));
                healthSettingsForm.set("HIGHVUL_IMPORTANT", String.valueOf(healthRow.get("IMPORTANT")));
                healthSettingsForm.set("HIGHVUL_MODERATE", String.valueOf(healthRow.get("MODERATE")));
                healthSettingsForm.set("HIGHVUL_LOW", String.valueOf(healthRow.get("LOW")));
                // Each severity becomes "Label(count)" joined by commas and appended to the "--"
                // placeholder; with counts 1,2,0,0 the text ends in
                // Critical(1),Important(2),Moderate(0),Low(0) using localized labels.
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.CRITICAL") + "(" + String.valueOf(healthRow.get("CRITICAL")) + ")" + ",";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.IMPORTANT") + "(" + String.valueOf(healthRow.get("IMPORTANT")) + ")" + ",";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.MODERATE") + "(" + String.valueOf(healthRow.get("MODERATE")) + ")" + ",";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.LOW") + "(" + String.valueOf(healthRow.get("LOW")) + ")";

            } else {
                // Without a stored row the summary shows 1 critical and 1 important as the highly
                // vulnerable thresholds.
                highlyVulString = I18N.getMsg("dc.common.CRITICAL") + "(1),";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.IMPORTANT") + "(1),";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.MODERATE") + "(0),";
                highlyVulString = highlyVulString + I18N.getMsg("dc.common.LOW") + "(0)";

            }
            // health type 2: vulnerable systems
            healthType = 2;
            // Same lookup for health type 2, filling the VUL_* form fields.
            healthSettingsDO = patchutil.getHealthDO(custID, healthType);
            if (!healthSettingsDO.isEmpty()) {

                Row healthRow = healthSettingsDO.getFirstRow("HealthToSeverityCount");
                healthSettingsForm.set("VUL_CRITICAL", String.valueOf(healthRow.get("CRITICAL")));
                healthSettingsForm.set("VUL_IMPORTANT", String.valueOf(healthRow.get("IMPORTANT")));
                healthSettingsForm.set("VUL_MODERATE", String.valueOf(healthRow.get("MODERATE")));
                healthSettingsForm.set("VUL_LOW", String.valueOf(healthRow.get("LOW")));
                vulString = vulString + I18N.getMsg("dc.common.CRITICAL") + "(" + String.valueOf(healthRow.get("CRITICAL")) + ")" + ",";
                vulString = vulString + I18N.getMsg("dc.common.IMPORTANT") + "(" + String.valueOf(healthRow.get("IMPORTANT")) + ")" + ",";
                vulString = vulString + I18N.getMsg("dc.common.MODERATE") + "(" + String.valueOf(healthRow.get("MODERATE")) + ")" + ",";
                vulString = vulString + I18N.getMsg("dc.common.LOW") + "(" + String.valueOf(healthRow.get("LOW")) + ")";

            } else {

                // Without a stored row the vulnerable summary shows 1 moderate and 1 low.
                vulString = I18N.getMsg("dc.common.CRITICAL") + "(0),";
                vulString = vulString + I18N.getMsg("dc.common.IMPORTANT") + "(0),";
                vulString = vulString + I18N.getMsg("dc.common.MODERATE") + "(1),";
                vulString = vulString + I18N.getMsg("dc.common.LOW") + "(1)";

            }
            // The advanced row decides third-party exclusion, approved-only counting and whether
            // an inclusion list of third-party applications exists.
            healthSettingsDO = patchutil.getHealthAdvDO(custID);
            String TPList = "";
            String TPNameList = "";
            if (!healthSettingsDO.isEmpty()) {
                Row healthRow = healthSettingsDO.getFirstRow("AdvSysHealthSettings");
                // The form receives the raw column values, which are cast to Boolean just below.
                healthSettingsForm.set("IS_TP_EXCLUDE", healthRow.get("IS_EXCLUDE_TP"));
                healthSettingsForm.set("IS_CONSIDER_APPROVED", healthRow.get("IS_INCL_ONLY_APPROVED_PATCH"));
                if ((Boolean) healthRow.get("IS_EXCLUDE_TP")) {
                    thirdPartyString = thirdPartyString + I18N.getMsg("dc.admin.healthSetting.thirdpartyExcluded");
                } else {
                    thirdPartyString = thirdPartyString + I18N.getMsg("dc.admin.healthSetting.thirdpartyNotExcluded");
                }
                if ((Boolean) healthRow.get("IS_INCL_ONLY_APPROVED_PATCH")) {
                    approvePatchString = approvePatchString + I18N.getMsg("dc.admin.healthSetting.onlyConsiderApprove");
                } else {
                    approvePatchString = approvePatchString + I18N.getMsg("dc.admin.healthSetting.considerAll");
                }
                // The list of third-party applications still counted despite exclusion is loaded
                // only when this flag is set.
                if ((Boolean) healthRow.get("IS_INCLUDE_TP_CONFIGURED")) {
                    thirdPartyString = thirdPartyString + " " + I18N.getMsg("dc.admin.healthSetting.fewExceptions");
                    final DataObject TPListDO = patchutil.getInclTPAppDO(custID);
                    ArrayList<Long> TPLists = new ArrayList<Long>();
                    Iterator it = TPListDO.getRows("IncludedTPAppForHealthCalc");
                    while (it.hasNext()) {
                        Row patchTypeRow = (Row) it.next();
                        // Ids are joined with a trailing comma, e.g. ids 101 and 205 give
                        // "101,205," which is trimmed to "101,205" below.
                        TPList = TPList + String.valueOf(patchTypeRow.get("APPLICATION_ID")) + ",";
                        TPLists.add((Long) patchTypeRow.get("APPLICATION_ID"));
                    }
                    // The guard matters: trimming an empty string with length minus one would
                    // throw StringIndexOutOfBoundsException, so the form fields stay unset when no
                    // rows exist.
                    if (TPLists.size() > 0) {
                        TPNameList = patchutil.getTPNameList(TPLists.toArray());
                        TPList = TPList.substring(0, TPList.length() - 1);
                        // The name list is trimmed by one character the same way, so it is
                        // expected to end with one separator as well.
                        TPNameList = TPNameList.substring(0, TPNameList.length() - 1);
                        healthSettingsForm.set("INCLUDE_TP_LIST", TPList);
                        healthSettingsForm.set("INCLUDE_TP_LIST_NAMES", TPNameList);
                    }
                }
            } else {
                // With no advanced row the summary shows third-party excluded and all patches
                // considered.
                thirdPartyString = I18N.getMsg("dc.admin.healthSetting.thirdpartyExcluded");
                approvePatchString = I18N.getMsg("dc.admin.healthSetting.considerAll");
            }
            // These attributes are set only when the whole block succeeded; after an exception the
            // page receives none of them.
            request.setAttribute("highlyVulString", highlyVulString);
            request.setAttribute("vulString", vulString);
            request.setAttribute("healthyString", healthyString);
            request.setAttribute("thirdPartyString", thirdPartyString);
            request.setAttribute("approvePatchString", approvePatchString);

        } catch (Exception ee) {
            ee.printStackTrace();

        }
        // The patch management tab name differs between the PMP product and the other edition, and
        // the incoming selectedTab must match it exactly.
        final String selTab = CustomerInfoUtil.isPMP() ? "PatchMgmt_Computer" : "PatchMgmt";

        // Three outcomes: settings sub-tab forwards to healthSettingsPage2, any other value under
        // the patch tab goes to the systems page, and everything else goes to the Admin page; the
        // chosen tab is kept in the session.
        if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals(selTab)) {
            request.getSession().setAttribute("selectedTab", selTab);
            // The applicable patch details are loaded only for the patch management tab.
            request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
            if (request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equals("settings")) {
                request.setAttribute("selectedMainTree", "settings");
                return mapping.findForward("healthSettingsPage2");
            } else {
                request.setAttribute("selectedMainTree", "systems");
                return mapping.findForward(CustomerInfoUtil.isPMP() ? "healthSettingsPage1_PMP" : "healthSettingsPage1");
            }
        } else {
            request.getSession().setAttribute("selectedTab", "Admin");
            return mapping.findForward("healthSettingsPage");
        }

    }

    /**
     * This is used save the health settings data to the database
     */
    public ActionForward savehealthSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same counts as on the show path, with the same rule that a non-empty map must hold all
        // four Integer keys.
        final Long loginID = SYMClientUtil.getLoginId(request);
        final Long cusID = MSPWebClientUtil.getCustomerID(request);
        int allSysCount=0,highlyVulCount=0,vulCount=0,healthyCount=0;
        final HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID,cusID);
        if(countHash != null && !countHash.isEmpty()) {
            allSysCount = (Integer)countHash.get("allSysCount");
            highlyVulCount = (Integer)countHash.get("highlyVulCount");
            vulCount = (Integer)countHash.get("vulCount");
            healthyCount = (Integer)countHash.get("healthyCount");
        }
        request.setAttribute("allSysCount", allSysCount);
        request.setAttribute("highlyVulCount", highlyVulCount);
        request.setAttribute("vulCount", vulCount);
        request.setAttribute("healthyCount", healthyCount);

        // This value is appended to the redirect URL; e.g. in the non-PMP edition with
        // selectedMainTree=settings it becomes "PatchMgmt&tabSelection=settings", which makes
        // showhealthSettings forward to healthSettingsPage2.
        String selectedTab = "Admin";
        final String compTab = CustomerInfoUtil.isPMP() ? "PatchMgmt_Computer" : "PatchMgmt";
        if (compTab.equals(request.getParameter("selectedTab"))) {
            selectedTab = compTab;
            if (request.getParameter("selectedMainTree") != null && request.getParameter("selectedMainTree").equals("settings")) {
                selectedTab += "&tabSelection=settings";
            }
        }
        request.setAttribute("selectedTreeElem", "healthCalc");
        final PatchUtil patchutil = PatchUtil.getInstance();
        DynaActionForm healthForm = (DynaActionForm) form;
        final Long custID = MSPWebClientUtil.getCustomerID(request);
        try {
            Properties healthProp = null;
            // One Properties object is reused: the type 3 update must run before the four keys are
            // overwritten with the VUL_* values for type 2.
            healthProp = new Properties();

            healthProp.put("CRITICAL", healthForm.get("HIGHVUL_CRITICAL"));
            healthProp.put("IMPORTANT", healthForm.get("HIGHVUL_IMPORTANT"));
            healthProp.put("MODERATE", healthForm.get("HIGHVUL_MODERATE"));
            healthProp.put("LOW", healthForm.get("HIGHVUL_LOW"));
            patchutil.updateHealthToSeverity(custID, 3, healthProp);
            healthProp.put("CRITICAL", healthForm.get("VUL_CRITICAL"));
            healthProp.put("IMPORTANT", healthForm.get("VUL_IMPORTANT"));
            healthProp.put("MODERATE", healthForm.get("VUL_MODERATE"));
            healthProp.put("LOW", healthForm.get("VUL_LOW"));
            patchutil.updateHealthToSeverity(custID, 2, healthProp);


            Properties AdvSettings = null;
            String inclTPList = null;
            AdvSettings = new Properties();
            // IS_TP_EXCLUDE is cast and later unboxed, so the form must carry a non-null Boolean
            // for it.
            AdvSettings.put("TPEXCLUDE", (Boolean) healthForm.get("IS_TP_EXCLUDE"));
            Boolean inclTP = false;
            boolean isFullSummaryRequired=false;

            // CONSIDERAPPROVED is added only when the form supplies it, so the key may be absent
            // from AdvSettings.
            if(healthForm.get("IS_CONSIDER_APPROVED")!= null) {
                AdvSettings.put("CONSIDERAPPROVED", (Boolean) healthForm.get("IS_CONSIDER_APPROVED"));
            }
            if ((Boolean) healthForm.get("IS_TP_EXCLUDE")) {
                // The inclusion list is used only when third-party patches are excluded and the
                // field is neither empty nor the literal text "undefined".
                if (!healthForm.get("INCLUDE_TP_LIST").equals("") && !healthForm.get("INCLUDE_TP_LIST").equals("undefined")) {
                    inclTP = true;
                    AdvSettings.put("TPINCLUDE", inclTP);

                    inclTPList = (String) healthForm.get("INCLUDE_TP_LIST");
                    // The ids are split and sorted as strings, e.g. "205,101" becomes
                    // ["101","205"], and the same sorted array is both placed in AdvSettings and
                    // stored.
                    String[] TPList = inclTPList.split(",");
                    Arrays.sort(TPList);
                    AdvSettings.put("TP_LIST", TPList);
                    // The full-summary decision is made before the inclusion list and the advanced
                    // settings are written below.
                    isFullSummaryRequired = PatchSummaryUtil.getInstance().isFullSummaryRequiredAfterHeathSettings(AdvSettings, custID);
                    patchutil.updateIncludedTPApp(custID, TPList);
                } else {
                    // With no usable list the include flag is stored as false and any existing
                    // inclusion rows for this customer are deleted; the lookup avoids a delete
                    // when there are none.
                    AdvSettings.put("TPINCLUDE", inclTP);
                    isFullSummaryRequired = PatchSummaryUtil.getInstance().isFullSummaryRequiredAfterHeathSettings(AdvSettings, custID);
                    DataObject inclTPAppDO = null;
                    inclTPAppDO = patchutil.getInclTPAppDO(custID);
                    if (!inclTPAppDO.isEmpty()) {
                        patchutil.deleteInclTPApp(custID);
                    }
                }
            } else {
                // When third-party patches are not excluded an inclusion list has no effect, so it
                // is cleared the same way.
                AdvSettings.put("TPINCLUDE", inclTP);
                isFullSummaryRequired = PatchSummaryUtil.getInstance().isFullSummaryRequiredAfterHeathSettings(AdvSettings, custID);
                DataObject inclTPAppDO = null;
                inclTPAppDO = patchutil.getInclTPAppDO(custID);
                if (!inclTPAppDO.isEmpty()) {
                    patchutil.deleteInclTPApp(custID);
                }
            }
            patchutil.updateAdvancedHealthSettings(custID, AdvSettings);
            // Once a policy is saved, the notice that the health policy is not configured is
            // hidden.
            MessageProvider.getInstance().hideMessage("HEALTH_POLICY_NOT_CONFIGURED");
            // Outside MSP the customer id comes from CustomerInfoUtil; in MSP the request's
            // customer is used. This id is passed only with the health summary request.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                customerID = MSPWebClientUtil.getCustomerID(request);
            }
            
             // A full summary recomputation is requested with no customer id; otherwise only the
             // health summary is recomputed for this customer.
             if(isFullSummaryRequired) {
                Properties prop = new Properties();
                prop.put("IS_FULL_SUMMARY", "true");
                PatchReportHandler patchReportHandler = new PatchReportHandler();
                patchReportHandler.updatePatchStatus(prop);
            } else {
                Properties prop = new Properties();
                prop.put("IS_HEALTH_SUMMARY", "true");
                prop.put("CUST_ID",customerID);
                PatchReportHandler patchReportHandler = new PatchReportHandler();
                patchReportHandler.updatePatchStatus(prop);
            }
        } catch (Exception ee) {
            // The exception is printed and rethrown, so no event is logged, the session flag is
            // not set and no redirect happens.
            ee.printStackTrace();
            throw ee;
        }
        // The event is logged only when the save above succeeds, because the catch block rethrows
        // the exception.
        DCEventLogUtil dcEventLogUtil = null;
        // The event records the current login name as owner and the request's customer id, with a
        // localized message key.
        dcEventLogUtil = DCEventLogUtil.getInstance();
        actionLogger.log(Level.INFO, "System Health Policy is Configured.");
        final String i18n = "dc.admin.healthSetting.actionLog";
        final String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, null, false, custID);

        // showhealthSettings reads and removes this flag to show the saved message once.
        request.getSession().setAttribute("update", "true");
        // Redirecting instead of forwarding means a browser reload re-runs only the show step, not
        // the save; returning null tells Struts the response is already handled.
        QuickLoadUtil.redirectURL("/healthCalculate.do?actionToCall=showhealthSettings&selectedTab=" + selectedTab, request, response);
        return null;
    }

}
