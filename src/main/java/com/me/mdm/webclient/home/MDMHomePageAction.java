/*
 * Serves the homePageDetails dispatch. It reads the managed-device count, fills request attributes
 * through protected hooks that editions override (messages, graphs, notice), and then picks the
 * forward from that count. The count reaches getActionForward only through the gettingStarted
 * field, so homePageDetails must set it before the forward is chosen.
 */
package com.me.mdm.webclient.home;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.HashMap;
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
 * The mobile-device home page: device counts, the page's messages, the graphs to draw and the
 * notice about changed user roles. Editions extend it with their own messages and graphs.
 */
public class MDMHomePageAction extends DispatchAction {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * Written by each homePageDetails call and read by getActionForward; false until the first
     * call.
     */
    private boolean gettingStarted;

    public ActionForward homePageDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            int devices = ManagedDeviceHandler.getInstance().getManagedDeviceCount();
            // Zero managed devices sends the page to the getting-started forward.
            gettingStarted = devices == 0;
            request.setAttribute("managedDeviceCount", devices);
            setHomePageMessages(request);
            request.setAttribute("graphDetails", getGraphDetails());
            Properties notify = getMsgToNotifyUser();
            // A null or empty Properties sets no notifyUserMsg attribute. The base
            // getMsgToNotifyUser returns an empty one, so only an override can add the notice.
            if (notify != null && !notify.isEmpty()) {
                request.setAttribute("notifyUserMsg", notify);
            }
        } catch (Exception ex) {
            // Attributes set before the failure stay, and a forward is still returned. If the
            // count itself failed, gettingStarted keeps the value from the previous call.
            LOGGER.log(Level.SEVERE, "Cannot load the home page", ex);
        }
        return mapping.findForward(getActionForward());
    }

    protected void setHomePageMessages(HttpServletRequest request) {
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        request.setAttribute("messageProperties", MessageProvider.getInstance().getPropertiesList("MDM_HOME_TAB_MSG", null, customerID, request));
        // Runs after the common messages are set, so an override adds its attributes beside them.
        setProductSpecificHomepageMessages(request, customerID);
    }

    protected void setProductSpecificHomepageMessages(HttpServletRequest request, Long customerID) {
    }

    /** The getting-started page while no device is managed, else the home page. */
    protected String getActionForward() {
        return gettingStarted ? getGettingStartedActionForward() : "MDMHomePage";
    }

    protected String getGettingStartedActionForward() {
        // The base version sends the getting-started case to the same home page; a subclass
        // returns another forward name here.
        return "MDMHomePage";
    }

    protected HashMap getGraphDetails() {
        return new HashMap();
    }

    protected Properties getMsgToNotifyUser() {
        return new Properties();
    }
}
