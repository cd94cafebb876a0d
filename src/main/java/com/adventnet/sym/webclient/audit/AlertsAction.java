/*
 * Serves the alerts pages as a Struts DispatchAction, so each public method is a request handler
 * picked through the mapping's dispatch parameter. alertsViewer fills request attributes for one
 * of three alert views (Inventory tab, branch office, or admin) and names the page to forward to.
 * setAlertTypes is the step those views share: it loads the module and alert-type lists for the
 * module IDs each view uses. alertSettings shows the stored alert retention days, and
 * updateAlertSettings saves a new value and records the change in the event log.
 */
package com.adventnet.sym.webclient.audit;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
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

public class AlertsAction extends DispatchAction {

    static String className = AlertsAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Any exception is logged and swallowed, so the caller carries on and the page renders without
     * these lists.
     */
    private void setAlertTypes(HttpServletRequest request, List<Integer> moduleIDs) {
        try {
            List modulesList = AlertsUtil.getInstance().getModules(moduleIDs);
            request.setAttribute("modules", modulesList);
            List alertTypes = AlertsUtil.getInstance().getAlertTypes(moduleIDs);
            // "modules" is set whatever the lookup returns, but "alertTypes" only when non-null,
            // so a missing attribute means no types.
            if (alertTypes != null) {
                request.setAttribute("alertTypes", alertTypes);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while executing action for alerts view", ex);
        }
    }

    /**
     * A selectedTab of exactly "Inventory" wins, then a selectedView of "som" in any case, and
     * anything else gets the admin view. The first two return their own forwards. The admin path,
     * and any branch that throws, falls through to the trim step and the "alertsViewer" forward,
     * so a failure still renders that page with whatever attributes were set before it.
     */
    public ActionForward alertsViewer(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        String selectedTab = request.getParameter("selectedTab");
        String selectedView = request.getParameter("selectedView");
        request.setAttribute("customersegmentation", "false");
        try {
            if ("Inventory".equals(selectedTab)) {
                request.setAttribute("selectedTab", "Inventory"); //NO I18N
                request.setAttribute("selectedAlertsTab", I18N.getMsg("dc.common.INVENTORY")); //NO I18N
                request.setAttribute("baseURL", "/inventoryTab.do?actionToCall=showInventoryHomePage"); //NO I18N
                request.setAttribute("viewName", "DCAlertsView"); //NO I18N
                List<Integer> alertModules = new ArrayList<Integer>();
                alertModules.add(AlertConstants.INVENTORY_MODULE_ID);
                setAlertTypes(request, alertModules);
                request.setAttribute("moduleIDs", "" + AlertConstants.INVENTORY_MODULE_ID); //NO I18N
                request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
                request.setAttribute("moduleName", "INV"); //NO I18N
                request.setAttribute("selectedTreeElem", "alertsViewer");  // NO I18N
                request.setAttribute("customersegmentation", "true");
                return mapping.findForward("alertsViewerInvTab");
            } else if (selectedView != null && selectedView.equalsIgnoreCase("som")) {
                String branchName = request.getParameter("branchName");
                // Passed to the page as given, so both are null when the parameters are absent.
                String boId = request.getParameter("boID");
                List<Integer> alertModules = new ArrayList<Integer>();
                alertModules.add(AlertConstants.REMOTE_OFFICE_MODULE_ID);
                setAlertTypes(request, alertModules);
                request.setAttribute("BRANCH_OFFICE_NAME", branchName);
                request.setAttribute("BRANCH_OFFICE_ID", boId);
                request.setAttribute("customersegmentation", "false");
                request.setAttribute("baseURL", "/adminPage.do?actionToCall=showAdminTab");
                request.setAttribute("somURL", "/branchOfficeConf.do?actionToCall=showBranchList");
                request.setAttribute("viewName", "DSAlertView"); //NO I18N
                request.setAttribute("moduleIDs", "" + AlertConstants.REMOTE_OFFICE_MODULE_ID);
                request.setAttribute("moduleName", "REMOTE_OFFICE");
                request.setAttribute("selectedTreeElem", "SOM"); //NO I18N
                return mapping.findForward("alertsViewerSOM");
            } else {
                Integer alertConstant = null;
                List<Integer> alertModules = new ArrayList<Integer>();
                // The product type "TOOLSADDON" (any case) gets only the SOM module, and a PMP
                // install gets SOM and remote office. Otherwise the list stays empty.
                if (DCLicenseHandler.getInstance().getProductType()
                        .equalsIgnoreCase("TOOLSADDON")) {
                    alertModules.add(AlertConstants.SOM_MODULE_ID);
                } else if (CustomerInfoUtil.getInstance().isPMP()) {
                    alertModules.add(AlertConstants.SOM_MODULE_ID);
                    alertModules.add(AlertConstants.REMOTE_OFFICE_MODULE_ID);
                }
                setAlertTypes(request, alertModules);
                request.setAttribute("baseURL", "/adminPage.do?actionToCall=showAdminTab"); //NO I18N
                request.setAttribute("viewName", "DCAlertsView"); // NO I18N
                request.setAttribute("selectedTab", "Admin");
                request.setAttribute("moduleName", "ALL"); //NO I18N               
                request.setAttribute("moduleIDs", "all"); //NO I18N
                request.setAttribute("selectedTreeElem", "alertsViewer");
                request.setAttribute("selectedAlertsTab", I18N.getMsg("dc.admin.common.ADMIN")); //NO I18N
                MessageProvider msgPro = MessageProvider.getInstance();
                // This is the server admin CustomerInfoUtil, named in full, not the imported
                // framework class used elsewhere in this file.
                Long customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId();
                // This is a field on the shared MessageProvider instance, cleared only around this
                // lookup and set back to true right after. If getPropertiesList throws, the reset
                // line is skipped.
                msgPro.isAutoCloseCountFromBackEnd = false;
                Properties msgProperty = msgPro.getPropertiesList("INV_SCANPAGE_MSG", null, customerID, request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                request.setAttribute("messageProperties", msgProperty);

            }
        } catch (Exception e) {
            SyMLogger.error(Logger.getLogger(className), className, "alertsViewer", "Exception while generating alerts ", e);
        }
        // Reached only by the admin path or after an exception, since the Inventory and som paths
        // return earlier.
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("DCAlertsView"); //NO I18N
        return mapping.findForward("alertsViewer");
    }

    /**
     * A failed read of NO_OF_DAYS_TO_MAINTAIN_ALERTS only prints the stack trace, and the settings
     * page still opens without "noOfDays".
     */
    public ActionForward alertSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String noOfDays = SyMUtil.getSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS");
            request.setAttribute("noOfDays", noOfDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapping.findForward("alertSettings");
    }

    /**
     * A missing or empty noOfDays changes nothing and logs nothing; any other value is stored as
     * the raw string. Event 4001 carries the login name, the "dc.alerts.history.change" key, the
     * new value and the customer ID. Returning null in every case means Struts performs no
     * forward.
     */
    public ActionForward updateAlertSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {

        try {
            String noOfDays = request.getParameter("noOfDays");
            if (noOfDays != null && !noOfDays.equals("")) {
                // Read before the update, so failing to get the login name leaves the setting
                // unchanged.
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                SyMUtil.updateSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS", noOfDays);

                // Runs only after updateSyMParameter returned, so a failed update logs no event.
                DCEventLogUtil.getInstance().addEvent(4001, loginName, null, "dc.alerts.history.change", noOfDays, false, CustomerInfoUtil.getInstance().getCustomerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
