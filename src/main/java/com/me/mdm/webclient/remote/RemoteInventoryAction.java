/*
 * Struts actions for a remote-control device page, where DispatchAction picks the method from a
 * request parameter. listRemoteDevices fills request attributes for the page and chooses a
 * forward. It reads per-user parameters that skipRemoteAccountPage and skipInfoMessageBox store as
 * "true", so calling those changes later loads of the page. openRemoteViewer passes request values
 * through to the viewer forward. updateInitiatedStatus reports a status change for one resource to
 * RemoteSessionManager.
 */
package com.me.mdm.webclient.remote;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.remotesession.RemoteSessionManager;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class RemoteInventoryAction extends DispatchAction {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /**
     * Forwards to "listRemoteDevices" when Assist integration is reported for the request's
     * customer, or when the user has a non-empty skipRemoteAccSettings value; otherwise it
     * forwards to "showLoginPage".
     */
    public ActionForward listRemoteDevices(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        final RemoteUtil remoteUtil = new RemoteUtil();
        // Tab attributes depend on the product type, while selectedTreeElem is the same in both
        // branches.
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Manage");
            request.setAttribute("selectedTabKey", "dc.mdm.manage");
            request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
            request.setAttribute("selectedTreeElem", "RemoteControl");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            request.setAttribute("selectedTreeElem", "RemoteControl");
        }

        request.setAttribute("AndroidNonEligibleDevices", remoteUtil.remoteNonEligibleDevices());
        request.setAttribute("NumDevicesEnrolled", remoteUtil.areDevicesEnrolled());
        request.setAttribute("iOSEligibleDevices", remoteUtil.iOSEligibleDevices());

        // Any non-empty stored value sets the flag to true, including the "true" written by
        // skipInfoMessageBox; null or an empty string gives false.
        String androidInfoBox = MDMUtil.getUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "androidInfoBox");
        if (androidInfoBox != null && !androidInfoBox.isEmpty()) {
            request.setAttribute("androidInfoBox", true);
        } else {
            request.setAttribute("androidInfoBox", false);
        }

        String iOSInfoBox = MDMUtil.getUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "iOSInfoBox");
        if (iOSInfoBox != null && !iOSInfoBox.isEmpty()) {
            request.setAttribute("iOSInfoBox", true);
        } else {
            request.setAttribute("iOSInfoBox", false);
        }

        request.setAttribute("platform", 0);

        // isAuthTokenConfigured is set on both branches, so the page always receives it.
        if (MDMApiFactoryProvider.getAssistAuthTokenHandler().isAssistIntegrated(customerID)) {
            request.setAttribute("isAuthTokenConfigured", true);
            return mapping.findForward("listRemoteDevices");
        } else {
            request.setAttribute("isAuthTokenConfigured", false);
            // This parameter is read only when Assist is not integrated; skipRemoteAccountPage
            // stores "true" here so the login page is skipped from then on.
            String skipRemoteAccPage = MDMUtil.getUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipRemoteAccSettings");
            if (skipRemoteAccPage != null && !skipRemoteAccPage.isEmpty()) {
                return mapping.findForward("listRemoteDevices");
            } else {
                return mapping.findForward("showLoginPage");
            }
        }
    }

    /**
     * Returning null makes Struts skip forwarding, so the response body stays empty.
     */
    public ActionForward skipRemoteAccountPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "skipRemoteAccSettings", "true");
        return null;
    }

    public ActionForward skipInfoMessageBox(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The value of the "close" parameter becomes the user-parameter key. For example,
        // close=iOSInfoBox stores "true" under iOSInfoBox, and the next listRemoteDevices call
        // sets iOSInfoBox to true.
        String skipInfoBox = request.getParameter("close");
        MDMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), skipInfoBox, "true");
        return null;
    }

    public ActionForward openRemoteViewer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Parameters are copied unchanged into attributes for the viewer page; an absent parameter
        // yields a null attribute.
        request.setAttribute("resId", request.getParameter("resId"));
        request.setAttribute("message", request.getParameter("message"));
        return mapping.findForward("openRemoteView");
    }

    public ActionForward updateInitiatedStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Long.parseLong throws NumberFormatException when resId is missing or not numeric, so no
        // status update is made in that case.
        Long resId = Long.parseLong(request.getParameter("resId"));
        RemoteSessionManager remoteSessionManager = new RemoteSessionManager();
        remoteSessionManager.handleRemoteSessionStatusUpdate(resId, 1);
        return null;
    }

}
