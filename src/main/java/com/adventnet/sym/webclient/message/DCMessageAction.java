/*
 * Serves a Struts request for one page's messages. It first hides CUSTOMER_NOT_ADDED and unhides
 * it only for an MSP setup with zero customers. It then reads pageName and the customer ID from
 * the request, fetches that page's properties from the shared MessageProvider, and stores them as
 * a request attribute. Any exception is logged, and the request still forwards to DMMessageLayout.
 */
package com.adventnet.sym.webclient.message;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.CommonMessageAction;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DCMessageAction extends CommonMessageAction {
    /**
     * The logger is named after CommonMessageAction, not this subclass, so its records appear
     * under the parent class's logger name.
     */
    String className = CommonMessageAction.class.getName();
    Logger out = Logger.getLogger(className);

    @Override
    public ActionForward getMessage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try
        {
            com.me.devicemanagement.framework.webclient.message.MessageProvider msgPro = com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance();
            CustomerInfoUtil custInfoUtil = CustomerInfoUtil.getInstance();
            msgPro.hideMessage("CUSTOMER_NOT_ADDED");
            if(custInfoUtil.isMSP() && custInfoUtil.getCustomers().length==0){
                msgPro.unhideMessage("CUSTOMER_NOT_ADDED");
            }
            String pageName = request.getParameter("pageName");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            Properties msgProperty;
            // The flag is a field on the shared provider, so this lock keeps another thread that
            // also locks on msgPro from running between the false and true assignments.
            synchronized (msgPro) {
            msgPro.isAutoCloseCountFromBackEnd = false;
            msgProperty = msgPro.getPropertiesList(pageName,null,customerID,request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            }
            // Properties extends Hashtable, so a null pageName throws a NullPointerException here
            // at the latest; the catch logs it, and the attribute stays unset.
            request.setAttribute("currentMessageProperties",msgProperty.get(pageName));
        }
        catch (Exception e) {
            out.log(Level.WARNING,"Exception while fetching messages after page load",e);
        }
        return mapping.findForward("DMMessageLayout");
    }
}
