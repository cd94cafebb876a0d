package com.adventnet.sym.webclient.mdm.enroll.adep;

import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.actions.DispatchAction;

/**
 * The DEP device pages of the console.
 */
public class AppleDEPDeviceAction extends DispatchAction {

    /** Puts the DEP page's console messages (MDM_DEP_PAGE) for the customer on the request. */
    public static void setDEPPageMessageProperties(HttpServletRequest request) {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        // Messages are chosen by the request's customer and stored as the messageProperties
        // attribute for the page to read.
        Properties messages = MessageProvider.getInstance().getPropertiesList("MDM_DEP_PAGE", null, customerID, request);
        request.setAttribute("messageProperties", messages);
    }
}
