package com.me.devicemanagement.framework.webclient.home;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * The console's home page: its messages, the getting-started page while the product is new,
 * else the home tab with the product's graphs, licensed modules, summary data and a one-time
 * notice to the user. Products fill in the hooks.
 */
public class HomePageAction extends DispatchAction {

    protected Logger out = Logger.getLogger(HomePageAction.class.getName());

    /**
     * Messages are set before the getting-started check, so that page gets them too. Any failure
     * is logged and the home tab is still shown with whatever attributes were already set.
     */
    public ActionForward homePageDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            setHomePageMessages(request);
            if (isGettingStartRequired()) {
                return mapping.findForward(getGettingStartedActionForward());
            }
            request.setAttribute("graphDetails", getGraphDetails());
            Criteria licenseCriteria = getLicenseCriteriaForGraph();
            // With null criteria, licensedModules is not set at all.
            if (licenseCriteria != null) {
                List modules = new ArrayList();
                DataObject dobj = DataAccess.get("UMModule", licenseCriteria);
                for (Iterator it = dobj.getRows("UMModule"); it.hasNext();) {
                    // Keeps only the DC_MODULE_ID of each matching UMModule row.
                    modules.add(((Row) it.next()).get("DC_MODULE_ID"));
                }
                request.setAttribute("licensedModules", modules);
            }
            String summaryName = request.getParameter("summaryName");
            if (summaryName != null) {
                request.setAttribute("moduleHTMLData", getModuleHTMLData(summaryName));
            }
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // The notice is offered until the user's NOTIFY_USER_MESSAGE_CLOSED parameter exists,
            // whatever its value.
            if (userID != null && SyMUtil.getUserParameter(userID, "NOTIFY_USER_MESSAGE_CLOSED") == null) {
                Properties notice = getMsgToNotifyUser();
                // An empty notice is not set, so the page shows none.
                if (notice != null && !notice.isEmpty()) {
                    request.setAttribute("notifyUserMessage", notice);
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while loading the home page", e);
        }
        return mapping.findForward(getActionForward());
    }

    /** Puts the home page's messages in the request. */
    public void setHomePageMessages(HttpServletRequest request) {
    }

    /** Which licensed modules (UMModule rows) the home graphs cover; null for all. */
    protected Criteria getLicenseCriteriaForGraph() {
        return null;
    }

    protected boolean isGettingStartRequired() {
        return false;
    }

    protected String getActionForward() {
        return "homeTab";
    }

    protected String getGettingStartedActionForward() {
        return "homeInit";
    }

    /** The graphs of the home page: name to its generatorClass, xmlLocation and chartGenerator. */
    protected HashMap getGraphDetails() {
        return new HashMap();
    }

    /** The data of a module summary box, by summary name. */
    protected Properties getModuleHTMLData(String summaryName) {
        return new Properties();
    }

    /** A one-time notice for the user (title, description); none by default. */
    protected Properties getMsgToNotifyUser() {
        return new Properties();
    }

    /** Marks the one-time notice as closed for the logged-in user. */
    protected void closeNotifyMessage() {
        try {
            SyMUtil.updateUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "NOTIFY_USER_MESSAGE_CLOSED", "true");
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot close the notice", e);
        }
    }

    /**
     * Returns no forward, because closing the notice needs no page; failures are only logged.
     */
    public ActionForward closeNotifyUserMessageAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        closeNotifyMessage();
        return null;
    }
}
