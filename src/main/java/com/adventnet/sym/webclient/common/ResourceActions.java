/*
 * Serves two small AJAX endpoints that write straight to the response and return null, so no
 * Struts forward follows. One builds a JSON object of the actions available for a resource and,
 * for permitted users, adds modern-management actions. The other returns the server's current
 * time.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class ResourceActions extends DispatchAction {

	static String className = ResourceActions.class.getName();
    static Logger out = Logger.getLogger(className);

    public ActionForward getResourceActions(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            // The flag is copied into a request attribute before the request is passed to
            // getResourceActionDetails.
            if ((request.getParameter("isPMTools") != null) && request.getParameter("isPMTools").equals("true")) {
                request.setAttribute("isPMTools", "true");
            }
            JSONObject jsonObj = SoMUtil.getInstance().getResourceActionDetails(request);
            // Modern-management actions are added only when all three hold: computerDetails is
            // true, the edition check passes, and the logged-in user has the
            // ModernMgmt_Inventory_Admin role.
            if (("true".equalsIgnoreCase(request.getParameter("computerDetails"))) && InvUtil.isUEMEdition() && DCCoreUserHandler.isUserInRole(SYMClientUtil.getLoginId(request), "ModernMgmt_Inventory_Admin")) {
                jsonObj = InvUtil.getInstance().addModernMgmtActions(request, jsonObj);
            }
            jsonObj.toJSONString();
            response.getWriter().write(jsonObj.toJSONString());
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public ActionForward getServerTime(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            // Milliseconds since the Unix epoch, written as plain decimal text.
            response.getWriter().write(String.valueOf(System.currentTimeMillis()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
