/*
 * Drives the MDM home page on top of the shared home page action. homePageDetails lets the parent
 * fill the request first, then adds getting-started, agent-migration and data-protection widget
 * attributes before forwarding. The other overrides give the parent class message properties, four
 * graph definitions, the getting-started forward name and a role-change notice. Two extra dispatch
 * methods store that the getting-started panel was closed and switch off the database-lock
 * notification. Both render no page and return null.
 */
package com.me.mdm.onpremise.webclient.home;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.dblock.CleanDbLockFiles;
import com.me.mdm.server.android.agentmigrate.AgentMigrationHandler;
import com.me.mdm.webclient.home.MDMHomePageAction;
import com.me.mdm.webclient.home.MDMHomePageUtils;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class MDMPHomePageAction extends MDMHomePageAction {

    Logger logger = Logger.getLogger(MDMPHomePageAction.class.getName());

    @Override
    public ActionForward homePageDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            // The parent runs first, so any attribute it set under a name reused below is
            // overwritten here.
            super.homePageDetails(mapping, form, request, response);
            // loadGettingStarted defaults to false and becomes true only while the user has not
            // closed the panel under MDM_GETTING_STARTED_CLOSE. closeGettingStarted stores this
            // same key.
            request.setAttribute("loadGettingStarted", false);
            boolean gettingStartedClosed = GettingStartedUtil.isGettingStartedClosed(request, "MDM_GETTING_STARTED_CLOSE");
            if (!gettingStartedClosed) {
                request.setAttribute("loadGettingStarted", true);
            }
            int safeMigrationDeviceCount = AgentMigrationHandler.getInstance().getYetToUpgradeDeviceCount();
            // The count is attached only when positive. For example, 0 devices leaves
            // migrationDeviceCount unset, while 3 sets it to 3.
            if (safeMigrationDeviceCount > 0) {
                request.setAttribute("migrationDeviceCount", safeMigrationDeviceCount);
            }
            request.setAttribute("treeDisabled", "true");

            // The data-protection widget values are set only when the setup is not MSP.
            // getBoolean, getLong and getString throw if a key is missing, and the catch below
            // absorbs that, leaving the later attributes unset.
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                JSONObject gdprWidgetProps = new MDMHomePageUtils().getGdprWidgetProps();
                request.setAttribute("showGdprWidget", gdprWidgetProps.getBoolean("showGdprWidget"));
                request.setAttribute("securePercent", gdprWidgetProps.getLong("securePercent"));
                request.setAttribute("secureMessage", gdprWidgetProps.getString("secureMessage"));
                request.setAttribute("isDCMSP", CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS());
            }
        } catch (Exception exp) {
            // A failure anywhere above is logged and the page still forwards, carrying whatever
            // attributes were set before the failure.
            logger.log(Level.SEVERE, "Exception while loading dashbord data", exp);
        }
        return mapping.findForward(getActionForward());
    }

    @Override
    protected void setHomePageMessages(HttpServletRequest request) {
        logger.log(Level.INFO, "Inside MDMPHomePageAction : setHomePageMessages()");
        // Evaluator details are put on the request only when the tracking settings are enabled.
        boolean isMETrackEnabled = METrackerHandler.getMETrackSettings();
        if (isMETrackEnabled) {
            SyMUtil.setEvaluatorInfo(request);
        }
        boolean isAdminUser = request.isUserInRole("Common_Write");
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        // The database-lock report is added only for users in the Common_Write role whose license
        // type is not T. licenseType must be non-null, since equalsIgnoreCase is called on it.
        if (isAdminUser && !(licenseType.equalsIgnoreCase("T"))) {// Not to display databaseLockInfo info for Trial users.
            SyMUtil.getDBLockReport(request);
        }
        // These additions run before the parent's own message setup.
        super.setHomePageMessages(request);
    }

    @Override
    protected void setProductSpecificHomepageMessages(HttpServletRequest request, Long customerID) {
        MessageProvider msgPro = MessageProvider.getInstance();
        // Messages are read from the MDMP_HOME_TAB_MSG group for the given customer. They reach
        // the page under mdmpHomePageMessageProperties.
        Properties msgProperty = msgPro.getPropertiesList("MDMP_HOME_TAB_MSG", null, customerID, request);
        request.setAttribute("mdmpHomePageMessageProperties", msgProperty);
    }

    @Override
    protected String getGettingStartedActionForward() {
        return "MDMGettingStarted";
    }

    @Override
    protected HashMap getGraphDetails() {
        // Four graphs are returned, keyed by widget id. Each names the same data producer and
        // chart JSON generator and differs only in the relative, backslash-separated XML file that
        // describes the chart.
        HashMap<String, Properties> mdmGraphs = new HashMap<>();
        Properties mdmDevices = new Properties();
        mdmDevices.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
        mdmDevices.put("xmlLocation", "conf\\MDM\\graphs\\mdmDeviceType.xml");
        mdmDevices.put("chartGenerator", "com.me.mdm.webclient.zohoCharts.ZohoChartJSONGeneratorImpl");
        mdmGraphs.put("mdmdevices", mdmDevices);

        Properties mdmBYODSummary = new Properties();
        mdmBYODSummary.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
        mdmBYODSummary.put("xmlLocation", "conf\\MDM\\graphs\\mdmBYODSummary.xml");
        mdmBYODSummary.put("chartGenerator", "com.me.mdm.webclient.zohoCharts.ZohoChartJSONGeneratorImpl");
        mdmGraphs.put("mdmBYODSummary", mdmBYODSummary);

        Properties mdmAppSummary = new Properties();
        mdmAppSummary.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
        mdmAppSummary.put("xmlLocation", "conf\\MDM\\graphs\\mdmAppStatusSummary.xml");
        mdmAppSummary.put("chartGenerator", "com.me.mdm.webclient.zohoCharts.ZohoChartJSONGeneratorImpl");
        mdmGraphs.put("mdmappsummary", mdmAppSummary);

        Properties mdmPlatformSummary = new Properties();
        mdmPlatformSummary.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
        mdmPlatformSummary.put("xmlLocation", "conf\\MDM\\graphs\\mdmOsSummary.xml");
        mdmPlatformSummary.put("chartGenerator", "com.me.mdm.webclient.zohoCharts.ZohoChartJSONGeneratorImpl");
        mdmGraphs.put("mdmplatform", mdmPlatformSummary);

        return mdmGraphs;
    }

    @Override
    protected Properties getMsgToNotifyUser() {
        Properties notifyMsgProps = new Properties();
        // If any I18N lookup fails, the stack trace is printed and the properties set so far are
        // still returned. A caller can therefore get only title, or an empty set.
        try {
            notifyMsgProps.setProperty("title", I18N.getMsg("desktopcentral.common.user_roles_changed", new Object[]{}));
            notifyMsgProps.setProperty("description", I18N.getMsg("desktopcentral.admin.usermgmt.mdm_feature_added", new Object[]{}));
            // The link joins the dcUrl base, a fixed help path and the trackingcode value as the
            // query string. It is then passed as the only argument of the review message.
            String url = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/configuring_desktop_central/desktop_central_user_management.html?" + ProductUrlLoader.getInstance().getValue("trackingcode");
            notifyMsgProps.setProperty("helpLinks", I18N.getMsg("desktopcentral.common.review_user_role_changes", new Object[]{url}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifyMsgProps;
    }

    public ActionForward closeGettingStarted(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            boolean close = true;
            String closeurl = request.getParameter("closeurl");
            // Stores the string true under the key named by closeurl for the current user. With
            // MDM_GETTING_STARTED_CLOSE, this is the key homePageDetails checks.
            MDMUtil.updateUserParameter(userID, closeurl, String.valueOf(close));
            // Only closing the MDM getting-started panel adds a trial click count; other closeurl
            // values are stored without any tracking.
            if (closeurl.equals("MDM_GETTING_STARTED_CLOSE")) {
                EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
                if (evaluatorApi != null) {
                    evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_GettingStarted_AutoClose");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while closing Getting Started page", e);
        }
        // Null is returned because the call only records state and renders no page; errors are
        // logged, not reported to the client.
        return null;
    }

    public ActionForward closeDBLockDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Turns off the database-lock notification and renders nothing. Unlike the other dispatch
        // methods here, it lets an exception propagate to its caller.
        CleanDbLockFiles.SetNotificationOff();
        return null;
    }
}
