/*
 * Struts action that picks which NAT settings page to show from the "selectedTab" and "reqFrom"
 * request parameters. It also sets the request attributes the page needs: the tab, the back link,
 * the message key, the web socket gateway flag and "addROPage". Before choosing the forward, it
 * counts a page click for trial users.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.webclient.settings.nat.NATSettingsAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NATSettingsDCAction extends NATSettingsAction {

    @Override
    protected ActionForward getActionForward(final ActionMapping actionmapping, HttpServletRequest request) {
        boolean toMDMTab = false;
        String selectedTab = request.getParameter("selectedTab");
        // The match ignores case, and a null or any other value takes the Admin branch.
        if (selectedTab != null && selectedTab.equalsIgnoreCase("MDM")) {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("backLink", "/mdmTab.do?actionToCall=showHomePage");
            toMDMTab = true;
        } else {
            request.setAttribute("selectedTab", "Admin");
            // Only the Admin branch also stores the tab in the session; the MDM branch sets
            // request attributes only.
            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("backLink", "/adminPage.do?actionToCall=showAdminTab");
        }
        // This is the default message key, and the MDM branch replaces it further down.
        String message = "desktopcentral.admin.NATSettings.NAT_firewall.message";
        request.setAttribute("message", message);
        request.setAttribute("isWsGatewayEnabled", String.valueOf(WebServerUtil.isWebSocketGatewayEnabled()));
        String reqFrom = request.getParameter("reqFrom");
        EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
        // The evaluator API may be absent, and the click is counted under "MDM_Module" whichever
        // tab was chosen.
        if (evaluatorApi != null) {
            evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "NAT_Configuration_Page");
        }
        // The MDM tab is checked before reqFrom, so selectedTab=MDM with reqFrom=addROPage still
        // forwards to "DCMDMNATSettings" with addROPage "false".
        if (toMDMTab) {
            message = "desktopcentral.admin.NATSettings.NAT_firewall.message.MDM";
            request.setAttribute("message", message);
            request.setAttribute("addROPage", "false");
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            return actionmapping.findForward("DCMDMNATSettings");
        } else if (reqFrom != null && reqFrom.equalsIgnoreCase("addROPage")) {
            request.setAttribute("addROPage", "true");
            return actionmapping.findForward("NATSettingsRO");
        }
        // This is reached for the Admin tab when reqFrom is null or not "addROPage".
        request.setAttribute("addROPage", "false");
        return actionmapping.findForward("NATSettings");
    }
}
