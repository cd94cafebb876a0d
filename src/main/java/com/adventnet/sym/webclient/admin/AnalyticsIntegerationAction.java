package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction Implementaion for Analytics integeration page
 */
public class AnalyticsIntegerationAction extends DispatchAction {

    private static Logger logger = Logger.getLogger(AnalyticsIntegerationAction.class.getName());

    /**
     * shows analytics integeration page.
     * 
     * @param mapping
     *            ActionMapping object.
     * @param form
     *            ActionForm object.
     * @param request
     *            HttpServletRequest object.
     * @param response
     *            HttpServletResponse object.
     * @return <code>ActionForward</code>
     */
    public ActionForward showPage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
        // The admin check runs before any request attribute is set. A non-admin gets a 401 with a
        // localized message, and the method returns null so nothing is forwarded.
        boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
        if(!isAdmin) {
            logger.log(Level.INFO,"Unauthorized Access going to reject the request.");
            try {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, I18N.getMsg("desktopcentral.common.access_denied", new Object[0]));// No I18N
            } catch(Exception e) {
                // If sendError itself fails, the error is only logged and the request still ends
                // with no forward.
                logger.log(Level.SEVERE,"Error rejecting unauthorized request",e);
            }
            return null;
        }
        request.setAttribute("selectedTreeElem", "analyticsInteg"); // No I18N
        request.setAttribute("selectedTab", "Admin"); // No I18N
        return mapping.findForward("analyticsIntegPage"); // No I18N
    }
}
