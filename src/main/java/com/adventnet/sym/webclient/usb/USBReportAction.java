/*
 * A Struts action that builds the request attributes for the USB history report page. execute
 * sends the request to showUsbHistory only when actionToCall is showUsbHistory, ignoring case.
 * showUsbHistory sets page context, the user's domain and custom group lists, device and
 * manufacturer lists, optional echoed filter values, USB settings, server time and an empty-data
 * flag. It then forwards to usbReportPage. Any other action value gets a direct response from
 * WebViewAPI.sendResponse.
 */
package com.adventnet.sym.webclient.usb;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class USBReportAction extends Action {
    private static Logger logger = Logger.getLogger("USBReportLogger");
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            String actionToCall = request.getParameter("actionToCall");
            logger.log(Level.INFO, "USBUsageSettingsAction::execute -> ActionToCall: " + actionToCall);

            // showUsbHistory catches its own exceptions and always returns "success", so this
            // branch always forwards to usbReportPage.
            if (actionToCall != null && actionToCall.equalsIgnoreCase("showUsbHistory")) {
                String check = showUsbHistory(request, response);
                if (check.equals("success")) {
                    return actionMapping.findForward("usbReportPage");
                }
            }
            return WebViewAPI.sendResponse(request, response, false, "", null);
        } catch (Exception ex) {
            // Any failure is logged and rethrown wrapped in a RuntimeException, so it is not
            // hidden from the container.
            logger.log(Level.SEVERE, "RdsScrRecSettingsAction::execute -> Error occured while execute scrRec Settings : ", ex);
            throw new RuntimeException(ex);
        }
    }
    //    onClick of our usb history http req passed to this method
    public String showUsbHistory(HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("reportCategory", String.valueOf(1500));
            request.setAttribute("selectedTreeElem", String.valueOf(1521));
            request.setAttribute("selectedTab", "Reports");

            Long loginID = SYMClientUtil.getLoginId(request);
            List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            // A null mapping is replaced with an empty list, so the page always receives a list
            // attribute.
            domainList = (domainList == null) ? new ArrayList() : domainList;
            request.setAttribute("domainList", domainList);

            List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
            customGpList = (customGpList == null) ? new ArrayList() : customGpList;
            request.setAttribute("customGroupList", customGpList);

            SYMReportUtil.setViewList(request);
            SYMReportUtil.setCRViewList(request);

            String isDefaultFilter = request.getParameter("isDefaultFilter");
            // Runs before setFilter. If viewName is also sent as a request parameter, setFilter
            // later overwrites the viewName attribute set here for the DPO case.
            getUsbDetails(request);

            // The string is parsed straight back to the int 1521, the same value used for
            // selectedTreeElem above.
            String reportType = String.valueOf(1521);
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            // Submitted filter values are echoed back only when isDefaultFilter is exactly
            // "false".
            if (isDefaultFilter != null && isDefaultFilter.equals("false")) {
                setFilter(request);
            }
            // To Get usb history MAintain days from database
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // If the settings or either key are missing, the cast or get fails inside the try. The
            // exception is only logged, and the attributes after that point are not set.
            Properties settingsProp = USBDataUtil.getInstance().getUsbSettings(customerId);
            Integer historyMaintainDays = (Integer) settingsProp.get("DAYS_TO_MAINTAIN");
            request.setAttribute("historyMaintainDays", historyMaintainDays);
            Boolean isEnabled = (Boolean) settingsProp.get("USB_REPORT_ENABLED");
            request.setAttribute("USB_REPORT_ENABLED", isEnabled);
            Calendar cal = Calendar.getInstance();
            long longTime = cal.getTimeInMillis();
            request.setAttribute("serverTime", longTime);
            // Stores the result as the string "true" or "false", not as a Boolean.
            String isDataEmpty = Boolean.toString(InvDBUtil.getInstance().checkIfTableEmpty("InvUSBDeviceEvents",
                                                                                            null, Column.getColumn("InvUSBDeviceEvents",
                                                                                                                   "DEVICE_EVENT_TYPE")));
            request.setAttribute("isDataEmpty", isDataEmpty);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception ", e);
        }
        // Reached on success and after any logged exception alike.
        return "success";
    }
    public void getUsbDetails(HttpServletRequest request) {
        logger.log(Level.INFO, "Inventory Management : [getUsbDetails]");
        try {
            List deviceTypeList = USBDataUtil.getInstance().getDeviceTypesList();
            request.setAttribute("deviceTypes", deviceTypeList);
            // A null list throws at size(); the catch logs it, and the manufacturer attributes
            // below are then never set.
            request.setAttribute("deviceTypesize", deviceTypeList.size());

            String deviceFilter = request.getParameter("deviceFilterForDPO");
            // Matches the DPO filter in USBDetailReportTRAction: the device type choices are cut
            // down to DiskDrive alone, and the page is marked as opened from the DPO dashboard.
            if (deviceFilter != null && deviceFilter.equalsIgnoreCase("true")) {
                List deviceTypes = new ArrayList();
                deviceTypes.add("DiskDrive");
                request.setAttribute("deviceTypes", deviceTypes);
                request.setAttribute("deviceTypesize", deviceTypes.size());
                request.setAttribute("fromDPODashboard", "true");
                request.setAttribute("viewName", "USBReportDetailsView");
            }

            List manufacturerList = USBDataUtil.getInstance().getManufacturerList();
            request.setAttribute("manufacturer", manufacturerList);
            request.setAttribute("manufacturersize", manufacturerList.size());

            logger.log(Level.FINE, "UsbReportAction : [getUsbDetails] DeviceList : " + deviceTypeList);
            logger.log(Level.FINE, "UsbReportAction : [getUsbDetails] Manufacturer List : " + manufacturerList);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting computer details...", exp);
        }
    }
    /**
     * Copies each listed request parameter into a request attribute of the same name. Parameters
     * that are absent are left unset, not set to null, so the page can tell a missing value apart
     * from a supplied one.
     */
    private void setFilter(HttpServletRequest request) {
        String[] names = { "resourceId", "domainName", "endDate", "endTime", "startDate", "startTime", "resourceName",
                           "domainNetBios", "viewName", "predefinedDateHidden", "daysSelect", "inclExclHbr",
                           "isDefaultFilter", "customGPId" };
        String urlString = "";
        for (int i = 0; i < names.length; i++) {
            String property = request.getParameter(names[i]);
            if (property != null) {
                request.setAttribute(names[i], property);
            }
        }
    }
}
