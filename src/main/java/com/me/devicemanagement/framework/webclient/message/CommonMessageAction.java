package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Loads the messages of the page named by the pageName parameter after the page itself has
 * loaded, and forwards to the message layout.
 */
public class CommonMessageAction extends DispatchAction {

    private static final Logger LOGGER = Logger.getLogger(CommonMessageAction.class.getName());

    public ActionForward getMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            MessageProvider msgPro = MessageProvider.getInstance();
            String pageName = request.getParameter("pageName");
            Properties msgProperty;
            // The auto-close flag is off only for this lookup, under the provider's lock, so the
            // page-load audit of the shown count runs. The flag is back on afterwards.
            synchronized (msgPro) {
                msgPro.isAutoCloseCountFromBackEnd = false;
                msgProperty = msgPro.getPropertiesList(pageName, null, MSPWebClientUtil.getCustomerID(request), request);
                msgPro.isAutoCloseCountFromBackEnd = true;
            }
            // On failure getPropertiesList returns Properties without the page key, so this
            // attribute can be null.
            request.setAttribute("currentMessageProperties", msgProperty.get(pageName));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching messages after page load", e);
        }
        return mapping.findForward("DMMessageLayout");
    }
}
