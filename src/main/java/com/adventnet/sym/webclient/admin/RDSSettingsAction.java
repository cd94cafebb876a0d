/*
 * Serves the remote desktop settings page. It loads stored settings into a form for display and
 * saves the edited form values back. showRDSSettings asks RDSSettingsHandler to fill a map keyed
 * by lower-case names, then copies each value into the DynaActionForm under an upper-case property
 * name. saveRDSSetting does the reverse copy, including the port and SSL fields only when RDSUtil
 * reports the gateway enabled. On success both finish with setSelectedTab and forward to the same
 * layout. On any exception they go through SYMClientUtil.handleException with error 1002 and the
 * configFailure forward. getGatewayPort is a static helper that reads the connection row directly.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * As a Struts DispatchAction, the public methods below are the handlers, and a request parameter
 * named in the action mapping picks which one runs.
 */
public class RDSSettingsAction extends DispatchAction {

    /**
     * Static, so every instance and request shares this logger.
     */
    private static Logger logger = Logger.getLogger("RDSLogger");

    public ActionForward showRDSSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.FINE, "RDSSettingsAction::showRDSSettings -> starts ");
        
        try {
            DynaActionForm RDSSettingsForm = (DynaActionForm) actionform;
            // The customer comes from the request, while account and login come from the auth API.
            // All three scope which stored settings the handler reads.
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Long accountId = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            
            //Get the general RDS settings
            Map<String, Object> settingsMap = new HashMap<>();
            // The handler fills settingsMap in place rather than returning it. Each cast below
            // assumes the stored type, so a value of another type throws ClassCastException, which
            // is caught below and ends on configFailure. A key the handler did not fill is passed
            // to the form as null.
            RDSSettingsHandler.getInstance().getGeneralRdsSettings(customerId, accountId, loginId,settingsMap);
            RDSSettingsForm.set("VIEWER_TYPE", (String) settingsMap.get("viewer_type"));                  
            RDSSettingsForm.set("IS_MULTI_CONN_ENABLED", (Boolean) settingsMap.get("is_multi_conn_enabled"));  
            RDSSettingsForm.set("IS_PROMPT_ENABLED", (Integer) settingsMap.get("is_prompt_enabled"));  
            RDSSettingsForm.set("SHOW_AGENT_WINDOW", (Integer) settingsMap.get("show_agent_window"));
            RDSSettingsForm.set("SHOW_QUICK_LAUNCH", (Integer) settingsMap.get("show_quick_launch"));
            RDSSettingsForm.set("IS_REASONBOX_ENABLED", (Integer) settingsMap.get("is_reason_box_enabled"));
            RDSSettingsForm.set("GATEWAY_SSL_PORT", (Integer) settingsMap.get("gateway_secure_port"));
            RDSSettingsForm.set("GATEWAY_NONSSL_PORT", (Integer) settingsMap.get("gateway_nonsecure_port"));
            RDSSettingsForm.set("FT_SSL_PORT", (Integer) settingsMap.get("ft_secure_port"));
            RDSSettingsForm.set("FT_NONSSL_PORT", (Integer) settingsMap.get("ft_nonsecure_port"));
            RDSSettingsForm.set("WS_SECURE_PORT", (Integer) settingsMap.get("websocket_secure_port"));
            RDSSettingsForm.set("WS_NONSECURE_PORT", (Integer) settingsMap.get("websocket_nonsecure_port"));
            RDSSettingsForm.set("USE_SSL", (Integer) settingsMap.get("use_ssl"));
            RDSSettingsForm.set("IS_DISABLE_WALLPAPER", (Integer) settingsMap.get("disable_remote_wallpaper"));
            RDSSettingsForm.set("IS_DISABLE_AERO_THEME", (Integer) settingsMap.get("disable_remote_aero_theme"));
            RDSSettingsForm.set("LAN_COMPRESSION_TYPE", (Integer) settingsMap.get("lan_compression_type"));
            RDSSettingsForm.set("WAN_COMPRESSION_TYPE", (Integer) settingsMap.get("wan_compression_type"));
            RDSSettingsForm.set("IS_SHOW_BLANK_SCREEN", (Integer) settingsMap.get("show_blank_screen"));
            RDSSettingsForm.set("IS_LOCK_KEYBOARD_MOUSE", (Integer) settingsMap.get("lock_keyboard_mouse"));
            RDSSettingsForm.set("IS_CAPTURE_ALPHA_BLENDING", (Integer) settingsMap.get("capture_alpha_blending"));
            RDSSettingsForm.set("IS_VIEW_ONLY_MODE", (Integer) settingsMap.get("is_view_only_mode"));
            RDSSettingsForm.set("IS_PERMANENT_PROMPT", (Integer) settingsMap.get("is_permanent_prompt"));
            RDSSettingsForm.set("IS_IDLE_SESSION_TIMEOUT", (Integer) settingsMap.get("is_session_timeout"));
            RDSSettingsForm.set("IDLE_TIMEOUT", (Integer) settingsMap.get("idle_timeout"));
            RDSSettingsForm.set("TIMEOUT_ACTION", (Integer) settingsMap.get("idle_action"));
            RDSSettingsForm.set("IS_MOUSE_POINTER", (Integer) settingsMap.get("hide_mouse_point_enabled"));
            // The server ports are only shown here; saveRDSSetting never puts them back into the
            // map.
            RDSSettingsForm.set("SERVER_PORT", (Integer) settingsMap.get("server_nonsecure_port"));
            RDSSettingsForm.set("SSL_SERVER_PORT", (Integer) settingsMap.get("server_secure_port"));
            RDSSettingsForm.set("NIO_PORT",(Integer)settingsMap.get("nio_port"));
            RDSSettingsForm.set("NS_PORT",(Integer)settingsMap.get("ns_port"));
            
            // The form is stored in the session under this name so the page can read it after the
            // forward.
            request.getSession().setAttribute("RDSSettingsForm", RDSSettingsForm);
            // The gateway flag is kept off the form and set for this request only, taken from the
            // handler's is_ws_gateway_enabled value.
            request.setAttribute("IS_TOMCAT_GATEWAY_ENABLED",(Boolean)settingsMap.get("is_ws_gateway_enabled"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSSettingsAction::showRDSSettings -> Exception while getting rds settings page", ex);
            // The same error code and forward are used by saveRDSSetting, so both failures land on
            // one page.
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, actionmapping, "configFailure");
        }
        // Reached only on success, because the catch returns early.
        setSelectedTab(request);
        return actionmapping.findForward("rdsSettingsAdminLayout");
    }

    public ActionForward saveRDSSetting(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.FINE, "RDSSettingsAction::saveRDSSetting -> starts");
        
        try {
            DynaActionForm RDSSettingsForm = (DynaActionForm) actionform;
            // Read once. It decides which keys go into the map and also sets the attribute at the
            // end of the method.
            boolean isMyComputerGatewayEnabled = RDSUtil.getInstance().isMyComputerGatewayEnabled();
            Map<String,Object> settingsMap = new HashMap<>();
            settingsMap.put("is_multi_conn_enabled", RDSSettingsForm.get("IS_MULTI_CONN_ENABLED"));
            settingsMap.put("hide_mouse_point_enabled", RDSSettingsForm.get("IS_MOUSE_POINTER"));
            settingsMap.put("viewer_type", RDSSettingsForm.get("VIEWER_TYPE"));
            settingsMap.put("show_agent_window", RDSSettingsForm.get("SHOW_AGENT_WINDOW"));
            settingsMap.put("is_reason_box_enabled", RDSSettingsForm.get("IS_REASONBOX_ENABLED"));
            settingsMap.put("disable_remote_wallpaper", RDSSettingsForm.get("IS_DISABLE_WALLPAPER"));
            settingsMap.put("disable_remote_aero_theme", RDSSettingsForm.get("IS_DISABLE_AERO_THEME"));
            settingsMap.put("show_quick_launch", RDSSettingsForm.get("SHOW_QUICK_LAUNCH"));
            settingsMap.put("show_blank_screen", RDSSettingsForm.get("IS_SHOW_BLANK_SCREEN"));
            settingsMap.put("lock_keyboard_mouse", RDSSettingsForm.get("IS_LOCK_KEYBOARD_MOUSE"));
            settingsMap.put("capture_alpha_blending", RDSSettingsForm.get("IS_CAPTURE_ALPHA_BLENDING"));
            settingsMap.put("is_view_only_mode", RDSSettingsForm.get("IS_VIEW_ONLY_MODE"));
            settingsMap.put("is_session_timeout", RDSSettingsForm.get("IS_IDLE_SESSION_TIMEOUT"));
            settingsMap.put("idle_timeout", RDSSettingsForm.get("IDLE_TIMEOUT"));
            settingsMap.put("idle_action", RDSSettingsForm.get("TIMEOUT_ACTION"));
            // When the gateway check is false, none of the port or SSL keys are put in the map, so
            // the handler receives only the general options.
            if(isMyComputerGatewayEnabled) {
                settingsMap.put("websocket_secure_port", RDSSettingsForm.get("WS_SECURE_PORT"));
                settingsMap.put("websocket_nonsecure_port", RDSSettingsForm.get("WS_NONSECURE_PORT"));
                settingsMap.put("gateway_secure_port", RDSSettingsForm.get("GATEWAY_SSL_PORT"));
                settingsMap.put("gateway_nonsecure_port", RDSSettingsForm.get("GATEWAY_NONSSL_PORT"));
                settingsMap.put("ft_secure_port", RDSSettingsForm.get("FT_SSL_PORT"));
                settingsMap.put("ft_nonsecure_port", RDSSettingsForm.get("FT_NONSSL_PORT"));
                settingsMap.put("use_ssl", RDSSettingsForm.get("USE_SSL"));
            }
            
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Long accountId = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
            // If the request has no principal, this throws NullPointerException, which goes to the
            // configFailure path.
            String userName = request.getUserPrincipal().getName();
            // The handler returns a message string, which the page shows as StatusMessage.
            String updateMessg = RDSSettingsHandler.getInstance().saveRdsGeneralSettings(settingsMap, customerId, accountId, loginId, userName);
            request.setAttribute("StatusMessage", updateMessg);
            // This is the negation of the gateway check. The page sees true exactly when the port
            // and SSL fields were left out of the save.
            request.setAttribute("IS_TOMCAT_GATEWAY_ENABLED",(!isMyComputerGatewayEnabled));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSSettingsAction::saveRDSSetting -> Exception while personalising ", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, actionmapping, "configFailure");
        }
        setSelectedTab(request);
        return actionmapping.findForward("rdsSettingsAdminLayout");
    }
    
     /**
      * Falls back to 8443 when the connection row is null. Otherwise USE_SSL picks the port: a
      * value of 1 selects GATEWAY_SSL_PORT, and any other value, for example 0, selects
      * GATEWAY_NONSSL_PORT. If the selected column holds null, returning it unboxes to int and
      * throws NullPointerException.
      */
     public static Integer getGatewayPort() {
        int port = 8443;
        Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
        if (row != null) {
            // The cast unboxes the column value, so a null USE_SSL throws NullPointerException
            // instead of falling through to the else branch.
            if ((int) row.get("USE_SSL") == 1) {
                port = (Integer) row.get("GATEWAY_SSL_PORT");
            } else {
                port = (Integer) row.get("GATEWAY_NONSSL_PORT");
            }
        }
        return port;
    }

    /**
     * Called by both handlers before forwarding. It marks the Tools tab in the session and exposes
     * demo mode to the page.
     */
    private void setSelectedTab(HttpServletRequest request) {
        request.getSession().setAttribute("selectedTab", "Tools");
        // String.valueOf of a boolean gives "true" or "false", so the string comparison below
        // matches demo mode exactly.
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        // The restricted-mode message is set only in demo mode, so outside it the attribute is
        // absent, not empty.
        if (isDemoMode.equals("true")) {
            request.setAttribute("demoModeMessage", "Running in restricted Mode");
        }
    }
}
