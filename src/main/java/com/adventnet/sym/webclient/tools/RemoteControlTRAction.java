/*
 * Filters the remote control computer list to managed computers, then ANDs in optional request
 * filters: connection status, domain or branch office, remote office, custom group, platform,
 * agent install status and live status. When domain or agent status is missing from the request,
 * the per-user values stored through RDSUtil are used instead. The query is made distinct before
 * the criteria is set. Exceptions are logged and swallowed, and the parent's setCriteria runs
 * either way.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class RemoteControlTRAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger("RDSLogger");

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {

            HttpServletRequest request = viewCtx.getRequest();
            logger.log(Level.FINEST, "RemoteControlTRAction::setCriteria -> domainName : " + request.getParameter("domainName") + ", connectionStatus : " + request.getParameter("connectionStatus") + ", agentInstallStatus : " + request.getParameter("agentInstallStatus") + ", remoteOffice : " + request.getParameter("remoteOffice"));

            // The user id is needed only to look up the stored domain and agent-status defaults
            // below.
            long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Criteria criteria = selectQuery.getCriteria();
            logger.log(Level.FINEST, "Criteria got from selectQuery :" + criteria);

            // This criterion is added first and unconditionally, so from here on criteria is never
            // null.
            Criteria managedCompCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(StatusConstants.MANAGED_BY_DC), QueryConstants.EQUAL);
            if (criteria != null) {
                criteria = criteria.and(managedCompCrit);
            } else {
                criteria = managedCompCrit;
            }

            String meetingStatus = request.getParameter("connectionStatus");
            if ((meetingStatus != null) && !(meetingStatus.equals(""))) {
                // connectionStatus must be an integer; any other text throws and skips every
                // remaining filter.
                int status = Integer.parseInt(meetingStatus);
                Criteria crit = new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), status, QueryConstants.EQUAL);
                if (criteria != null) {
                    criteria = criteria.and(crit);
                } else {
                    criteria = crit;
                }
            }

            String domainName = request.getParameter("domainName");
            // A missing or empty request value falls back to the user's stored domain filter.
            if (domainName == null || (domainName != null && domainName.equals(""))) {
                domainName = RDSUtil.getInstance().getDomainFilterValue(userID);
            }
            if (domainName != null && !domainName.equals("")) {
                // Expects "TYPE:DC:NAME". For example, "DN:DC:CORP" splits into ["DN", "CORP"] and
                // filters Resource.DOMAIN_NETBIOS_NAME = CORP, while "BR:DC:Pune" (any type other
                // than DN) filters BRANCH_OFFICE_NAME = Pune. Any other part count adds no filter.
                String[] env = domainName.split(":DC:");
                if (env.length == 2) {
                    String type = env[0];
                    String name = env[1];
                    if (type.equals("DN")) {
                        Criteria crit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), name, QueryConstants.EQUAL, false);
                        if (criteria != null) {
                            criteria = criteria.and(crit);
                        } else {
                            criteria = crit;
                        }
                    } else {
                        Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), name, QueryConstants.EQUAL, false);
                        if (criteria != null) {
                            criteria = criteria.and(crit);
                        } else {
                            criteria = crit;
                        }
                    }
                }
            }
            String remoteOffice = request.getParameter("remoteOffice");
            // ANDed independently of the domain value, so a branch chosen there and a different
            // remoteOffice together match no rows.
            if (remoteOffice != null && !remoteOffice.equals("")) {
                Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOffice, QueryConstants.EQUAL, false);
                if (criteria != null) {
                    criteria = criteria.and(crit);
                } else {
                    criteria = crit;
                }
            }

            String customGroup = request.getParameter("customGroup");
            if ((customGroup != null) && !("all".equals(customGroup)) && !("".equals(customGroup))) {
                Long customGroupID = new Long(customGroup);
                // Although the join is a LEFT JOIN, the equality on GROUP_RESOURCE_ID discards the
                // null rows, so only members of the group remain.
                selectQuery.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.LEFT_JOIN));
                Criteria customGpCriteria = null;
                customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL, false);
                if (criteria != null) {
                    if (customGpCriteria != null) {
                        criteria = criteria.and(customGpCriteria);
                    }
                } else {
                    criteria = customGpCriteria;
                }

            }

            String platform = request.getParameter("platform");
            if (platform != null && !platform.equals("-1") && !platform.equals("")) {
                Long platformID = new Long(platform);
                Criteria platformCriteria = new Criteria(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), platformID, QueryConstants.EQUAL, false);
                if (criteria != null) {
                    if (platformCriteria != null) {
                        criteria = criteria.and(platformCriteria);
                    }
                } else {
                    criteria = platformCriteria;
                }
            }
            Criteria crit = null;
            String agentInstallStatus = request.getParameter("agentInstallStatus");
            // A missing or empty value falls back to the user's stored show-agent setting.
            if (agentInstallStatus == null || (agentInstallStatus != null && agentInstallStatus.equals(""))) {
                agentInstallStatus = RDSUtil.getInstance().getShowAgentValue(userID);
            }
            if (agentInstallStatus != null && !agentInstallStatus.equals("")) {
                // Only the exact string "true" adds a filter, limited to agent-installed
                // computers; any other non-empty value leaves the list unfiltered by install
                // status.
                if (agentInstallStatus.equals("true")) {
                    crit = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), new Integer(StatusConstants.AGENT_INSTALLED), QueryConstants.EQUAL);
                }
                if (crit != null) {
                    if (criteria != null) {
                        criteria = criteria.and(crit);
                    } else {
                        criteria = crit;
                    }
                }
            }

            String liveStatus = request.getParameter("liveStatus");
            if ((liveStatus != null) && !liveStatus.equals("")) {
                int status = Integer.parseInt(liveStatus);
                // No null check is needed here, because the managed-status criterion guarantees
                // criteria is already set.
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), status, QueryConstants.EQUAL));
            }

            // Distinct collapses duplicate computer rows that the joins can produce.
            selectQuery.setDistinct(true);

            selectQuery.setCriteria(criteria);
            // The SQL is rendered only for the FINEST log line, but a failure here still lands in
            // the catch.
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId() + " \n sqlQuery : " + sqlQuery);

        } catch (Exception ex) {
            // If anything throws before setCriteria above, the query keeps the criteria it arrived
            // with, and only the exception's text is logged, without the stack trace.
            logger.log(Level.WARNING, "RemoteControlTRAction::setCriteria -> Exception occured while setting criteria for remote control view  " + ex);
        }

        // Runs after both success and failure, so the view is always handed on to the parent.
        super.setCriteria(selectQuery, viewCtx);

    }

}
