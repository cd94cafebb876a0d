package com.me.devicemanagement.onpremise.webclient.authentication;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The user administration page; each product handles its requests. This base answers whether
 * a user (userName, domainName; no domain for local users) has an account.
 */
public abstract class UserMgmtAction extends Action
{
    public ActionForward checkUserIsVaild(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String userName = request.getParameter("userName");
        String domainName = request.getParameter("domainName");
        // Without a userName the answer is false and nothing is looked up. A missing or empty
        // domain is looked up as "-", the domain of local users.
        boolean valid = userName != null && DMUserHandler.isUserAccountAvailable(userName, domainName == null || domainName.isEmpty() ? "-" : domainName);
        // The body is the plain text "true" or "false".
        response.getWriter().print(valid);
        return null;
    }
}
