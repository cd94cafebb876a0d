/*
 * Struts DispatchAction for the admin tools settings page, which covers gateway and file transfer
 * ports. showToolsSettings loads the current port settings through RDSSettingsHandler into request
 * attributes and forwards to one of two views, depending on whether it was opened from security
 * settings. saveToolsSettings decodes a URL-encoded JSON port payload, maps it to the handler's
 * setting keys and writes the handler's result to the response. Both route failures through
 * SYMClientUtil.handleException with error code 1002.
 */
package com.me.dconpremise.webclient.tools;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.dconpremise.webclient.admin.RDSSettingsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class ToolsSettingsAction extends DispatchAction
{
    /**
     * Shared by both handlers; entries go to the ToolsLogger logger rather than to one named after
     * the class.
     */
    private static Logger toolsLogger = Logger.getLogger("ToolsLogger");

    /**
     * <p>
     * Displays the tools Settings page
     * </p>
     *
     * @return ActionForward to conf page
     *
     */
    public ActionForward showToolsSettings(ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String sourceMethod = "ToolsSettingsAction::showToolsSettings";
        toolsLogger.log(Level.FINE, sourceMethod + " - Fetching tools settings");

        try
        {
            Map<String, Object> toolsSettingsMap = new HashMap<String, Object>();
            // getPortSettings fills the map passed in, and the same map is then exposed to the
            // view as ToolsSettingsProps.
            RDSSettingsHandler.getInstance().getPortSettings(toolsSettingsMap);

            request.setAttribute("selectedTab", "Admin");
            request.setAttribute("selectedTreeElem", "toolsSettings");
            request.setAttribute("demoModeMessage", I18N.getMsg("desktopcentral.common.demo.Action_Not_Support", new Object[0]));
            request.setAttribute("ToolsSettingsProps", toolsSettingsMap);
        }
        catch (Exception ex)
        {
            toolsLogger.log(Level.SEVERE, sourceMethod + " - Exception while getting tools settings", ex);
            // On failure, attributes after the failing step are not set and control goes to the
            // showSettingsFailure forward instead of the settings page.
            return SYMClientUtil.handleException(
                new SyMException(1002, ex), request, actionMapping, "showSettingsFailure");
        }

        String reqFrom = request.getParameter("reqFrom");

        // When opened with reqFrom=securitySettings in any letter case, the page renders through
        // toolsSettingsSS with the request's use_ssl value passed along; otherwise the standalone
        // layout is used.
        if (reqFrom!=null && reqFrom.equalsIgnoreCase("securitySettings"))
        {
            request.setAttribute("securitySettingsPage","true");
            request.setAttribute("useSSL",request.getParameter("use_ssl"));
            return actionMapping.findForward("toolsSettingsSS");
        }

        request.setAttribute("securitySettingsPage","false");
        return actionMapping.findForward("toolsSettingsLayout");
    }

    /**
     * <p>
     * Saves the tools settings
     * </p>
     *
     * @return null on success, the save result being written to the response
     */
    public ActionForward saveToolsSettings(ActionMapping actionMapping, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response)
    {

        String sourceMethod = "ToolsSettingsAction::saveToolsSettings";
        toolsLogger.log(Level.FINE, sourceMethod + " - Saving tools settings");

        try
        {
            String portDetails = request.getParameter("portDetails");
            // The payload arrives URL-encoded as UTF-8 and must decode to a JSON object, otherwise
            // the JSONObject constructor throws and the request goes to saveSettingsFailure.
            portDetails = URLDecoder.decode(portDetails, "UTF-8");
            JSONObject portDetailsJson = new JSONObject(portDetails);

            Map<String, Object> toolsSettings = new HashMap<String, Object>();
            // Upper-case JSON keys are renamed to the lower-case keys the handler expects;
            // JSONObject.get throws when a key is absent, so all five fields are required.
            toolsSettings.put("gateway_secure_port", portDetailsJson.get("GATEWAY_SSL_PORT"));
            toolsSettings.put("gateway_nonsecure_port", portDetailsJson.get("GATEWAY_NONSSL_PORT"));
            toolsSettings.put("ft_secure_port", portDetailsJson.get("FT_SSL_PORT"));
            toolsSettings.put("ft_nonsecure_port", portDetailsJson.get("FT_NONSSL_PORT"));
            toolsSettings.put("use_ssl", portDetailsJson.get("USE_SSL"));

            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // The logged-in user's name is passed to the handler along with the customer ID.
            String userName = request.getUserPrincipal().getName();

            Properties saveProps = RDSSettingsHandler.getInstance().saveToolsPortSettings(toolsSettings, customerId, userName);

            // The returned Properties are written to the response as XML under the name saveProps,
            // and null is returned so Struts does no forward.
            SYMClientUtil.createXMLObject("saveProps", saveProps, response);
        }
        catch (Exception ex)
        {
            toolsLogger.log(Level.SEVERE, sourceMethod + " - Exception while saving tools settings", ex);
            return SYMClientUtil.handleException(
                new SyMException(1002, ex), request, actionMapping, "saveSettingsFailure");
        }

        return null;
    }

}
