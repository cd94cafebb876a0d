/*
 * Prepares the event viewer pages. eventViewer picks the MDM or Admin flavour from the "tab"
 * parameter and fixes the forward name first. It then fills request and session attributes: back
 * link, view name, event module names with localized labels, and the list of console users.
 * showResourceEvents only passes the event module and resource ID through to the per-resource
 * page.
 */
package com.adventnet.sym.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.ModifyMCColumnTrimUtils;
import com.me.devicemanagement.framework.webclient.audit.EventViewerAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DCEventViewerAction extends EventViewerAction {

    String className = DCEventViewerAction.class.getName();
    Logger log = Logger.getLogger(className);

    /**
     * eventModule is copied only when non-empty, while resourceID is copied even when null.
     */
    public ActionForward showResourceEvents(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String eventID = request.getParameter("eventModule");
            String resourceID = request.getParameter("resourceID");
            if (eventID != null && !eventID.equals("")) {
                request.setAttribute("eventModule", eventID);
            }
            request.setAttribute("resourceID", resourceID);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Caught exception while getting resource events ...", e);
        }
        return mapping.findForward("resourceEvent");
    }

    public ActionForward eventViewer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "eventViewer";
        String forwardTo = null;
        Properties msgProperty = null;
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String selectedTab = request.getParameter("tab");
            String reasonBox = null;
            // Only an exact "MDM" selects the MDM page, and a missing or other value gets Admin.
            // The tab is also stored in the session, and message properties are loaded only for
            // MDM.
            if (selectedTab != null && "MDM".equals(selectedTab)) {
                request.setAttribute("selectedTab", "MDM");
                request.getSession().setAttribute("selectedTab", "MDM");
                request.setAttribute("backLink", "/mdmTab.do?actionToCall=showHomePage");
                msgProperty = MessageProvider.getInstance().getPropertiesList("MDM_ACTION_LOG_MSG", null, customerId, request);
                request.setAttribute("messageProperties", msgProperty);
                forwardTo = "mdmEventvwr";
            } else {
                request.setAttribute("selectedTab", "Admin");
                request.getSession().setAttribute("selectedTab", "Admin");
                request.setAttribute("backLink", "/adminPage.do?actionToCall=showAdminTab");
                forwardTo = "eventvwr";
            }
            String eventID = request.getParameter("eventModule");
            // Unlike showResourceEvents, an empty eventModule is still copied here.
            if (eventID != null) {
                request.setAttribute("eventModule", eventID);
            }

            HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);

            // The setting is read only on non-SAS installs. String.valueOf turns a missing entry
            // into the text "null", which is not "100", so the view becomes AllEventView.
            if (!CustomerInfoUtil.getInstance().isSAS()) {
                reasonBox = String.valueOf(settingsHash.get("IS_REASONBOX_ENABLED"));
            }

            log.log(Level.FINEST, sourceMethod + " -> reasonBox :  " + reasonBox);

            // With the desktop module on and a non-MDM tab, "100" selects RCEventView and anything
            // else AllEventView; otherwise the view is MDMAllEventView. This test ignores case,
            // unlike the exact "MDM" checks around it, so tab "mdm" gets MDMAllEventView while
            // keeping the Admin page and module list.
            if (DMApplicationHandler.getInstance().getDesktopModuleState() && (selectedTab == null || !selectedTab.equalsIgnoreCase("MDM"))) {
                if (reasonBox != null && reasonBox.equals("100")) {
                    request.setAttribute("viewName", "RCEventView");
                } else {
                    request.setAttribute("viewName", "AllEventView");
                }
            } else {
                request.setAttribute("viewName", "MDMAllEventView");
            }

            List moduleList = null;
            if (selectedTab != null && "MDM".equals(selectedTab)) {
                moduleList = getSubModuleList("MDM");
            } else {
                moduleList = getEventModuleList();
            }

            // The two lists are parallel and matched by position: index 0 holds module names and
            // index 1 their localized labels.
            List moduleName = (ArrayList) moduleList.get(0);
            List i18nModuleName = (ArrayList) moduleList.get(1);

            request.setAttribute("moduleList", moduleName);
            request.setAttribute("i18nList", i18nModuleName);

            List dcUserList = null;
            // Non-admins get only users mapped to the customers in getCustomerIdList, while admins
            // get every user from getDCUsers().
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                ArrayList customerIdList = CustomerInfoUtil.getInstance().getCustomerIdList();
                Criteria customerCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerIdList.toArray(), QueryConstants.IN);
                dcUserList = DMUserHandler.getDCUsers(customerCriteria);
            } else {
                dcUserList = DMUserHandler.getDCUsers();
            }
            request.setAttribute("dcUserList", dcUserList);
            request.setAttribute("summarypage", "true");
            request.setAttribute("selectedTreeElem", "eventViewer");
        } catch (Exception e) {
            // An exception raised after forwardTo is set still forwards to that page, with only
            // the attributes set so far.
            log.log(Level.SEVERE, "Error while showing event viewer", e);
        }
        // All four views are trimmed on every call, whichever one was chosen.
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("MDMAllEventView"); //NO I18N
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AllEventView"); //NO I18N
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("RCEventView"); //NO I18N
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ResourceEventView"); //NO I18N
        return mapping.findForward(forwardTo);
    }
}
