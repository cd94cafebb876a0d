/*
 * Struts dispatch action that prepares and forwards to the inventory alerts page. showAlerts marks
 * the Inventory tab and alerts tree node, builds the breadcrumb through setNavigationProps, and
 * records whether an inventory scan has run for the current customer and whether the inventory
 * scan scheduler is disabled. Only when a scan has been done does it also load the inventory alert
 * types from the AlertType table and name the InvAlerts view with its column-trim status. Failures
 * in the scheduler check, the alert-type query or the breadcrumb are logged and the page is still
 * forwarded.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class InventoryAlerts extends DispatchAction {

    static String className = InventoryAlerts.class.getName();

    static Logger out = Logger.getLogger(className);

    /**
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return : the <code>ActionForward</code> instance describing where and how control should be forwarded, or null if the response has already been completed.
     */
    public ActionForward showAlerts(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        out.log(Level.INFO, "Inventory Management : " + "Request for Inventory Alerts Page");

        // The selected tab is kept both in the session and on the request; the alerts tree element
        // is set for this request only.
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "alerts");

        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        setNavigationProps(request);
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        // The page reads this flag to choose between the alerts view and the state shown before
        // any scan has run.
        request.setAttribute("invScanDone", invScanDone);
        try {
            // Kept in its own try block so a failure here leaves isSchedulerDisabled unset but
            // does not stop the rest of the page setup.
            boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("isSchedulerDisabled", scheduleDisabled);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Inventory Management : " + "Exception occured while getting inventory schedule status", ex);
        }

        // Alert types, view name and trim status are only set after a scan, so before one the page
        // gets none of these attributes.
        if (invScanDone) {
            List alertTypes = getAlertTypes();
            if (alertTypes != null) {
                request.setAttribute("alertTypes", alertTypes);
            }
            request.setAttribute("viewName", "InvAlerts");
            request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvAlerts"));         
        }
        return mapping.findForward("showAlerts");
    }

    /** Method to retrieve different alert types.
     *
     * @return
     */
    private List getAlertTypes() {
        // Each AlertType row whose ALERT_MODULE is INVENTORY becomes a Hashtable holding
        // ALERT_TYPE and DESCRIPTION, in the order the data object returns the rows.
        List alertTypes = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AlertType", "ALERT_MODULE"), new String("INVENTORY"), QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("AlertType", criteria);

            Iterator iterator = dataObject.getRows("AlertType");
            Row row;
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                int alertType = (Integer) row.get("ALERT_TYPE");
                String description = (String) row.get("DESCRIPTION");
                Hashtable alertTypeHash = new Hashtable();
                alertTypeHash.put("ALERT_TYPE", alertType);
                alertTypeHash.put("DESCRIPTION", description);
                alertTypes.add(alertTypeHash);
            }
        } catch (DataAccessException ex) {
            // On a data access failure the rows collected so far are returned, which is an empty
            // list if the lookup itself failed.
            out.log(Level.SEVERE, "Inventory Management : " + "Exception while getting alert types.", ex);
        }
        return alertTypes;
    }

    /**
     * Builds a two-step breadcrumb: the inventory home page, then the alerts page, whose title and
     * description come from the report view parameters.
     */
    private void setNavigationProps(HttpServletRequest request) {
        try {

            Vector navigationPath = new Vector();
            Properties prop = new Properties();
            prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY", new Object[0]));
            prop.setProperty("pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage");
            prop.setProperty("pathParameter", "");
            navigationPath.add(prop);
            prop = new Properties();
            // The view parameters give the TITLE used for both the path name and the page title,
            // plus the DESCRIPTION.
            Hashtable titleparams = SYMReportUtil.getViewParams(2151);

            prop.setProperty("pathName", (String) titleparams.get("TITLE"));
            prop.setProperty("description", (String) titleparams.get("DESCRIPTION"));
            prop.setProperty("title", (String) titleparams.get("TITLE"));


            prop.setProperty("pathURL", "/inventoryAlerts.do?actionToCall=showAlerts");

            prop.setProperty("helpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/inventory/viewing_inventory_alerts.html");
            navigationPath.add(prop);
            // Stored on the servlet context, so the path is shared by all requests of the
            // application and replaced on every call.
            this.getServlet().getServletContext().setAttribute("invNavigationPath", navigationPath);
            // The same view parameters are also given to the page for this request.
            request.setAttribute("viewProps", titleparams);

        } catch (SyMException ex) {
            out.log(Level.WARNING, "Inventory Management : " + "Exception while setting navigation path for inventory alerts", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Inventory Management : " + "Exception occured : ", ex);
        }
    }
}
