/*
 * Struts dispatch actions for the admin area. showAdminTab rebuilds ReportsToEmailTemp from the
 * VIEW_IDs in ReportsToEmail and sets session and request attributes for the admin page
 * (Spiceworks flag, wizard message, admin role, gateway flag). It then forwards to adminIntro.
 * Failures in the two table steps are only logged, while a failure while setting attributes
 * forwards to configFailure. persistShowHideLeftNavigation saves the tree-navigation preference
 * for the current user and mirrors it in the session.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DCAdminPageAction extends DispatchAction {

    String className = DCAdminPageAction.class.getName();
    Logger out = Logger.getLogger(className);

    public ActionForward showAdminTab(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The flag is reset to false on every visit, so it becomes true only while the
        // isSpiceworksEnabled parameter reads "enabled", in any letter case.
        request.getSession().setAttribute("showSpiceworks", false);
        //check if spiceworks is enabled
        if (SyMUtil.getSyMParameter("isSpiceworksEnabled") != null && (SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled"))) {
            request.getSession().setAttribute("showSpiceworks", true);
        }
        List list = null;
        Integer view_id = null;
        try {
            // The list is created before the query, so it holds the ids collected up to any
            // failure, or none, when the copy step below uses it.
            list = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("ReportsToEmail"));
            query.addSelectColumn(new Column("ReportsToEmail", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("ReportsToEmail");
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    if (row != null) {
                        view_id = (Integer) row.get("VIEW_ID");
                    }
                    list.add(view_id);
                }
            }
        } catch (Exception ee) {
            out.log(Level.WARNING, "Error in Retrieving data from ReportsToEmail to  ReportsToEmailTemp", ee);
        }

        DataObject d = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            // The temp table is emptied and that deletion is persisted before any insert, so
            // afterwards it holds only this request's ids.
            d = per.get("ReportsToEmailTemp", (Criteria) null); //No I18N
            d.deleteRows("ReportsToEmailTemp", (Criteria) null); //No I18N
            per.update(d);
            for (int i = 0; i < list.size(); i++) {
                Row r = new Row("ReportsToEmailTemp"); //No I18N
                r.set("VIEW_ID", list.get(i)); //No I18N
                d.addRow(r);
                // Each new row is persisted immediately. An exception stops the loop and is only
                // logged, leaving the ids copied so far.
                per.update(d);
            }

        } catch (Exception ee) {
            out.log(Level.WARNING, "Error in saveSelectedReports methods", ee);
        }
        
        try {
            request.getSession().setAttribute("selectedTab", "Admin");
            request.setAttribute("summarypage", "true");
            request.setAttribute("disablecustomerfilter", "true");

            String proxy = request.getParameter("proxyDefined");
            String mail = request.getParameter("mailDefined");

            if (proxy != null && proxy.equals("true")) {
                request.setAttribute("wizardMessage", "Proxy configuration applied successfully.");
            }

            if (mail != null && mail.equals("true")) {
                request.setAttribute("wizardMessage", "Mail server configuration applied successfully.");
            }

            // The checks run in order, so the combined message replaces either single message when
            // both flags are "true".
            if (proxy != null && proxy.equals("true") && mail != null && mail.equals("true")) {
                request.setAttribute("wizardMessage", "Proxy and Mail server configurations applied successfully.");
            }
            
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            Long loginId = null;
            try {
                // If the login id cannot be read, isAdmin is not set on the request, and the page
                // continues.
                loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                boolean isAdmin = DMUserHandler.isUserInRole(loginId, "Common_Write");//No I18N
                request.setAttribute("isAdmin", isAdmin);
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while getting the userId. System user would be used instead", e);
            }
            // This attribute holds the negation of isMyComputerGatewayEnabled, so it is true when
            // that call returns false.
            boolean isWsGatewayEnabled =  !RDSUtil.getInstance().isMyComputerGatewayEnabled();
            request.setAttribute("isWsGatewayEnabled", isWsGatewayEnabled);

            return mapping.findForward("adminIntro");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing admin tab...", exp);
            // The failure is wrapped with code 1002 and routed through the shared handler to the
            // configFailure forward.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }
    
    public ActionForward persistShowHideLeftNavigation(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            // The parameter is stored as given, including null when it is absent, both in the user
            // parameters and in the session.
            String showTree = request.getParameter("SHOW_TREE_NAVIGATION"); //No I18N
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            SyMUtil.updateUserParameter(userID, "SHOW_TREE_NAVIGATION", showTree); //No I18N
            request.getSession().setAttribute("SHOW_TREE_NAVIGATION", showTree); //No I18N
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while saving show/hide left tree navigation.",ex);
        }
        // Returning null tells Struts not to forward, so the response is left as the request
        // produced it, which suits an asynchronous save.
        return null;
    }
}
