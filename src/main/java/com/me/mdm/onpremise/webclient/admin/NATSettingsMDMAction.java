/*
 * Serves the NAT settings admin page and a small JSON status call. getActionForward sets
 * navigation and message attributes, records trial-user click counts when an evaluator API is
 * available, and exposes a feature flag saying whether the NAT port is editable. It then forwards
 * to the MDMNATSettings mapping. getLiveChatInfo writes a one-field JSON object straight to the
 * response and returns null, so no forward follows.
 */
package com.me.mdm.onpremise.webclient.admin;

import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.webclient.settings.nat.NATSettingsAction;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class NATSettingsMDMAction extends NATSettingsAction {

    @Override
    protected ActionForward getActionForward(ActionMapping actionmapping, HttpServletRequest request) {

        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("backLink", "/adminPage.do?actionToCall=showAdminTab");
        request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");

        String field = "desktopcentral.admin.NATSettings.NAT_firewall.message.MDM";
        request.setAttribute("message", field);

        // The evaluator API can be absent; then no click counts are recorded and the page still
        // renders normally.
        EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
        if (evaluatorApi != null) {
            // A visit whose fromPage is SecureGateWay counts under its own key and also under the
            // general page key, so such a visit increments two counters.
            String fromPage = request.getParameter("fromPage");
            if (fromPage != null && fromPage.equals("SecureGateWay")) {
                evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_NAT_Config_Page_From_Secure_Gateway_Page");
            }
            evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "NAT_Configuration_Page");
        }
		// The flag is unboxed and stored as a Boolean attribute that the page reads to allow or
		// lock editing of the NAT port.
		boolean features_status = MDMFeatureParamsHandler.getInstance().isFeatureEnabled( "IS_NAT_PORT_EDITABLE").booleanValue();
        request.setAttribute("isNATPortEditable", features_status);
        return actionmapping.findForward("MDMNATSettings");
    }
    /**
     * Writes whether NAT is configured, as JSON, for live chat.
     */
    public ActionForward getLiveChatInfo(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject customerInfo = new JSONObject();
            // The output has the form {"NATCONFIGURED":true} or {"NATCONFIGURED":false}.
            boolean isNATConfigured = MDMEnrollmentUtil.getInstance().isNATConfigured();
            customerInfo.put("NATCONFIGURED", isNATConfigured);
            response.getWriter().println(customerInfo);
        } catch (Exception ex) {
            // Any failure while building or writing the JSON is logged and swallowed, so the body
            // may be empty; null is still returned.
            Logger.getLogger(NATSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // A null ActionForward tells Struts the response is already written and no page forward
        // should happen.
        return null;
    }
}
