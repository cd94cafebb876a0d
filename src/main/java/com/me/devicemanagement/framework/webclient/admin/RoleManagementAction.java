package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The user and role administration pages. The product's action handles the user operations; what
 * it passes on is shown with the page its mapping names after the actionToCall parameter (the
 * mapping's input page when none). AddRole and UpdateRole save a console role (UMRole named by
 * roleName, with description) made of the modules (UMModule) of the AAA roles in roleList, or in
 * roleListOverirded where the product has set it; UpdateRole changes the role umRoleId. The answer
 * is the role's ID, -1 when AddRole finds a role of that name.
 */
public class RoleManagementAction extends Action {

    /**
     * When set, this replaces the request's roleList, but only when the request sends a roleList
     * at all.
     */
    protected String[] roleListOverirded;

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String actionToCall = request.getParameter("actionToCall");
        if ("AddRole".equalsIgnoreCase(actionToCall) || "UpdateRole".equalsIgnoreCase(actionToCall)) {
            String[] roleList = request.getParameterValues("roleList");
            // With no roleList parameter there are no roles, even with the override set, and the
            // role is saved with no modules.
            String[] roles = roleList == null ? new String[0] : roleListOverirded != null ? roleListOverirded : roleList;
            // The role's ID is the whole answer. Returning null tells Struts the response is
            // complete and no page follows.
            response.getWriter().println(saveRole("UpdateRole".equalsIgnoreCase(actionToCall), request, roles));
            return null;
        }
        // A missing or unknown actionToCall shows the mapping's input page.
        ActionForward forward = actionToCall == null ? null : mapping.findForward(actionToCall);
        return forward != null ? forward : mapping.getInputForward();
    }

    private Long saveRole(boolean update, HttpServletRequest request, String[] roles) throws Exception {
        String roleName = request.getParameter("roleName");
        List<String> moduleIDs = new ArrayList<String>();
        List<Long> roleIDs = new ArrayList<Long>();
        for (String role : roles) {
            // The page may send the text "null" for no role. Any other non-numeric value makes
            // Long.valueOf throw before anything is saved.
            if (role != null && !role.equals("null")) {
                roleIDs.add(Long.valueOf(role));
            }
        }
        // With no role IDs the module lookup is skipped.
        if (!roleIDs.isEmpty()) {
            Iterator modules = SyMUtil.getPersistence().get("UMModule", new Criteria(Column.getColumn("UMModule", "ROLE_ID"), roleIDs.toArray(), QueryConstants.IN)).getRows("UMModule");
            while (modules.hasNext()) {
                moduleIDs.add(String.valueOf(((Row) modules.next()).get("UM_MODULE_ID")));
            }
        }
        String[] modules = moduleIDs.toArray(new String[0]);
        if (!update) {
            // An exact name match means the role exists: -1 is answered and nothing is added.
            DataObject named = SyMUtil.getPersistence().get("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName, QueryConstants.EQUAL));
            return named.isEmpty() ? new RoleHandler().addRole(roleName, request.getParameter("description"), request.getRemoteUser(), modules) : -1L;
        }
        // A missing or non-numeric umRoleId throws NumberFormatException before the role is
        // changed.
        Long umRoleID = Long.valueOf(request.getParameter("umRoleId"));
        new RoleHandler().updateRole(umRoleID, roleName, request.getParameter("description"), modules);
        return umRoleID;
    }
}
