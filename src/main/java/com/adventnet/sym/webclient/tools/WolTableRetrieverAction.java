/*
 * Narrows the select queries behind several table views by attaching criteria chosen from the
 * view's unique id, request parameters, session data and the current user, then hands off to the
 * parent retriever. processPreRendering runs before rendering and only adds next-execution-time
 * data for the "wolTaskTable" view. setCriteria has three branches: a list of resources held in
 * the session, a resource view filtered by domain, custom group and live status, and a default
 * task listing filtered by task type, wake-on type and, for ordinary users, task ownership. Both
 * overrides always end by calling the superclass method, so the parent's own handling still runs
 * after the changes made here.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WolTableRetrieverAction extends DCTableRetrieverAction {
    private static Logger out = Logger.getLogger("WakeonLanLogger");

    public String processPreRendering(
            ViewContext viewCtx,
            HttpServletRequest request,
            HttpServletResponse response,
            String viewUrl) throws Exception {
        String viewID = viewCtx.getUniqueId();
        // The id comparison ignores case here, while setCriteria compares view names exactly.
        if (viewID.equalsIgnoreCase("wolTaskTable")) {
            DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();

            webClientUtil.setNextExecTimeinViewContext(viewCtx);
        }

        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.FINE, "Entered into WolTableRetrieverAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        try {

            // Built for every view but used only in the non-RAP resource view branch.
            Criteria platFormCrit = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer(1), QueryConstants.EQUAL);
            if (viewName.equals("WOLAddComputers")) {
                Criteria crt = null;
                Object[] resIds = null;
                // Reads the ids stored in the session under "selectedResourceIds". A missing
                // attribute and an empty list are handled the same way.
                ArrayList selectedResourceIds = (ArrayList) request.getSession().getAttribute("selectedResourceIds");
                out.log(Level.INFO, "Resource ids in added : " + selectedResourceIds);
                if (selectedResourceIds != null && selectedResourceIds.size() > 0) {
                    resIds = selectedResourceIds.toArray();
                    crt = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resIds, QueryConstants.IN);
                } else {
                    // With no selected ids, the query compares RESOURCE_ID with null instead of
                    // using an IN list. The query therefore still gets a criteria rather than
                    // staying unfiltered.
                    crt = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), null, QueryConstants.EQUAL);
                }
                selectQuery.setCriteria(crt);
            } else if (viewName.equals("WakeUpNowResourceView")) {
                Criteria criteria = null;
                //domain criteria
                String domain = request.getParameter("domain");
                // The value "all" for a parameter, or a parameter that is absent, adds no
                // condition for that filter.
                if (domain != null && !("all".equals(domain))) {
                    if(!CustomerInfoUtil.getInstance().isRAP()){
                        criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL,false);
                    }
                    else{
                        criteria = new Criteria(Column.getColumn("Container","DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL,false);
                    }
                }
                //Custom Gp criteria
                String customGpStr = request.getParameter("customGroup");
                if ((customGpStr != null) && !("all".equals(customGpStr))) {
                    // The group id is parsed before the join is added. A non-numeric value throws
                    // into the catch block, so no join and no later filters are added.
                    Long customGroupID = new Long(customGpStr);
                    selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                    Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);

                    if (criteria == null) {
                        criteria = customGpCriteria;
                    } else {
                        // Filters are combined with AND in a fixed order: domain, then custom
                        // group, then live status.
                        criteria = criteria.and(customGpCriteria);
                    }
                }
                //Live Status criteria
                String liveStatus = request.getParameter("liveStatus");
                if ((liveStatus != null) && !(liveStatus.equals(""))) {
                    Criteria liveCriteria = null;
                    if(CustomerInfoUtil.getInstance().isRAP()){
                        if (!liveStatus.equals("3")) {
                            // parseInt throws on a non-numeric status. The exception is caught
                            // below, and the query criteria is left unset by this branch.
                            liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
                        } else { // in RAP, liveStatus 3 matches resources without a live status
                            liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), null, QueryConstants.EQUAL);
                        }
                    }
                    else{
                        liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
                    }

                    if (criteria == null) {
                        criteria = liveCriteria;                    
                    }
                    else {
                        criteria = criteria.and(liveCriteria);
                    }
                }
                if(!CustomerInfoUtil.getInstance().isRAP()){
                    // The platform condition is always added last outside RAP. For example, domain
                    // "CORP", customGroup "all" and liveStatus "1" give DOMAIN_NETBIOS_NAME = CORP
                    // AND STATUS = 1 AND OS_PLATFORM = 1. In RAP with no filters, criteria stays
                    // null and the query is left as it was.
                    criteria = criteria != null ? criteria.and(platFormCrit) : platFormCrit;
                }
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }
            } else {
                Integer type = new Integer(101);
                Criteria c = new Criteria(Column.getColumn("TaskDetails", "TYPE"), type, QueryConstants.EQUAL);
                // The default branch always requires both TaskDetails.TYPE and
                // WakeOnConfiguration.WAKE_ON_TYPE to match. No request parameter affects these
                // two conditions.
                c = c.and(new Criteria(Column.getColumn("WakeOnConfiguration", "WAKE_ON_TYPE"), 2, QueryConstants.EQUAL));
                Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                String userRole = DCCoreUserHandler.getRoleForUser(loginId);
                // The ownership filter is skipped when there is no user id, when the request is in
                // an admin role, or when the role is "ToolsAdmin". Those users see every matching
                // task.
                if (userID != null && !SYMClientUtil.isUserInAdminRole(request)&& (!(userRole.equalsIgnoreCase("ToolsAdmin")))) {
                    Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
                    c = c.and(criteria);
                }
                selectQuery.setCriteria(c);
                // Distinct rows keep a task from appearing more than once when it has several
                // related rows.
                selectQuery.setDistinct(true);
            }
        } catch (Exception ex) {
            // The exception is logged and not rethrown. The parent setCriteria below still runs
            // with whatever criteria the query already has.
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
        }
        out.log(Level.FINE, "Finished WolTableRetrieverAction.setCriteria()");
        super.setCriteria(selectQuery, viewCtx);
    }
}
