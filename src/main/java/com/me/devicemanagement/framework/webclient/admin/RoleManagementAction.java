package com.me.devicemanagement.framework.webclient.admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The user and role administration pages. The product's action handles the operations; what it
 * passes on is shown with the page its mapping names after the actionToCall parameter (the
 * mapping's input page when none). For AddRole and UpdateRole the product may set
 * roleListOverirded: the role list to use in place of the request's roleList.
 */
public class RoleManagementAction extends Action {

    protected String[] roleListOverirded;

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String actionToCall = request.getParameter("actionToCall");
        ActionForward forward = actionToCall == null ? null : mapping.findForward(actionToCall);
        return forward != null ? forward : mapping.getInputForward();
    }
}
