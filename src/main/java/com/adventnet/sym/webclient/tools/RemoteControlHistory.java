/*
 * Narrows the remote control session history view to the rows that the current request and user
 * may see. setCriteria starts from the query's existing criteria and inner-joins ManagedComputer.
 * It then ANDs in, in order, a customer filter for MSP client calls, a domain or branch office
 * filter, a custom group, a date range, a platform, a single resource for the event view and, for
 * non-administrators, the user's own sessions. The combined criteria is set on the query before
 * the parent's setCriteria runs.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to find the RDS Session Report
 *
 */
public class RemoteControlHistory extends DCTableRetrieverAction {
    /**
     * Static and looked up by the name "RDSLogger", so it is the same logger instance that
     * RemoteControlTRAction obtains under that name.
     */
    private static Logger logger = Logger.getLogger("RDSLogger");

    /**
     * Builds the filter for the remote control history view by AND-ing each request filter onto
     * whatever criteria the query already carries. Any exception is logged and rethrown, so the
     * view is never served with only part of the filters, or none of them.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "RemoteControlHistory::setCriteria";
        try {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Customer filtering is done explicitly on RCHistoryResource below
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            Long branchId = null;
            String viewUnique = viewCtx.getUniqueId();
            HttpServletRequest request = viewCtx.getRequest();
            String domain = request.getParameter("domainFilter");
            String customGroup = request.getParameter("cusGroup");
            String fromDateValue = request.getParameter("fromDate");
            String toDateValue = request.getParameter("toDate");
            String resourceIDStr = request.getParameter("resourceID");
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            String userRole = DCCoreUserHandler.getRoleForUser(userName);
            // Every filter below is AND-ed onto this starting criteria, and each block treats null
            // as "no filter yet", taking its own criterion as the whole.
            Criteria commonCrit = selectQuery.getCriteria();
            ArrayList columnList = new ArrayList();
            columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
            // An inner join, so history rows whose RESOURCE_ID has no ManagedComputer row drop out
            // of the view before any filter applies.
            Join newjoin = new Join("RCHistoryResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(newjoin);
            selectQuery.addSelectColumns(columnList);

            // Customer scoping applies only in MSP mode and only when the thread-local client-call
            // marker is set; otherwise no customer criterion is added here.
            if (isMSP) {
                String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
                if (isClientCall != null) {
                    Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
                    logger.log(Level.FINE, sourceMethod + " ->  Domain Name  : " + customers);
                    if (customers != null && customers.length > 0) {
                        // A single entry of -1 adds no customer filter. For example, {5} gives
                        // CUSTOMER_ID EQUAL 5, while {5, 7} gives CUSTOMER_ID IN (5, 7).
                        if ((customers.length != 1) || !(customers[0].longValue() == -1)) {
                            Criteria customerIDCriteria = null;
                            if (customers.length == 1) {
                                customerIDCriteria = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);
                            } else {
                                customerIDCriteria = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers, QueryConstants.IN);
                            }
                            if (commonCrit != null) {
                                commonCrit = commonCrit.and(customerIDCriteria);
                            } else {
                                commonCrit = customerIDCriteria;
                            }
                        }
                    }
                }
            }
            logger.log(Level.FINE, sourceMethod + " ->  Domain Name  : " + commonCrit);
            // Empty or "null" values skip the block entirely, and "all" passes through unchanged,
            // so it adds neither a branch nor a domain criterion.
            if (domain != null && !domain.equals("") && !domain.equalsIgnoreCase("null")) {
                if (!domain.equalsIgnoreCase("all")) {
                    // Expects "TYPE:NAME". For example, "DC:CORP" sets domain to "CORP", while
                    // "BO:12" (any type other than "DC") parses 12 as the branch office id. A
                    // value without a colon throws here and ends in the catch below.
                    String[] env = domain.split(":");
                    String type = env[0];
                    String name = env[1];
                    if (type.equals("DC")) {
                        domain = name;
                    } else {
                        String branch = name;
                        branchId = new Long(branch);

                    }
                }
                logger.log(Level.FINE, sourceMethod + " ->  Domain Name  : " + domain + " , BranchOffice Id : " + branchId);
                // A branch id takes precedence over domain: ManagedComputer is joined to
                // BranchMemberResourceRel, and rows are kept only for that BRANCH_OFFICE_ID.
                if (branchId != null) {
                    selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    Column statusCol = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
                    Criteria crit = new Criteria(statusCol, branchId, QueryConstants.EQUAL, false);
                    if (commonCrit != null) {
                        if (crit != null) {
                            commonCrit = commonCrit.and(crit);
                        }
                    } else {
                        commonCrit = crit;
                    }
                } else if (!domain.equalsIgnoreCase("all")) {
                    // Domain matching is on the NetBIOS name stored with the history resource, not
                    // on ManagedComputer.
                    Criteria domainFilter = new Criteria(new Column("RCHistoryResource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false);
                    if (commonCrit != null) {
                        if (domainFilter != null) {
                            commonCrit = commonCrit.and(domainFilter);
                        }
                    } else {
                        commonCrit = domainFilter;
                    }
                }
            }
            // A non-numeric group value makes new Long throw, which the catch turns into a
            // RuntimeException. The inner join keeps only history resources that are members of
            // the group.
            if ((customGroup != null) && !("all".equals(customGroup))) {
                Long customGroupID = new Long(customGroup);
                selectQuery.addJoin(new Join("RCHistoryResource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria customGpCriteria
                        = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL, false);
                if (commonCrit != null) {
                    if (customGpCriteria != null) {
                        commonCrit = commonCrit.and(customGpCriteria);
                    }
                } else {
                    commonCrit = customGpCriteria;
                }
            }

           // Both bounds must be present and neither may be "null" or "all". The two strings go
           // unparsed into a BETWEEN on RCHistoryViewer.START_TIME.
           if (((fromDateValue != null) && (toDateValue != null))  && !(fromDateValue.equalsIgnoreCase("null")) && !(toDateValue.equalsIgnoreCase("null")) && !(fromDateValue.equalsIgnoreCase("all")) && !(toDateValue.equalsIgnoreCase("all"))) {
                String[] durationdate = new String[]{fromDateValue.toString(), toDateValue.toString()};
                Criteria fromcrit = new Criteria(Column.getColumn("RCHistoryViewer", "START_TIME"), durationdate, QueryConstants.BETWEEN);
                if (commonCrit != null) {
                    if (fromcrit != null) {
                        commonCrit = commonCrit.and(fromcrit);
                    }
                } else {
                    commonCrit = fromcrit;
                }
            }
            
            String platform = request.getParameter("platform");
            // "-1" and the empty string both mean all platforms.
            if (platform != null && !platform.equals("-1") && !platform.equals("")) {
                Long platformID = new Long(platform);
                Criteria platformCriteria = new Criteria(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), platformID, QueryConstants.EQUAL, false);
                if (commonCrit != null) {
                    if (platformCriteria != null) {
                        commonCrit = commonCrit.and(platformCriteria);
                    }
                } else {
                    commonCrit = platformCriteria;
                }
            }
            logger.log(Level.INFO, sourceMethod+" ->  Criteria is  : " + commonCrit);
            // The resource filter is honoured only for the view whose unique id is RDSEventView;
            // other views ignore the resourceID parameter.
            if (viewUnique.equalsIgnoreCase("RDSEventView") && resourceIDStr != null && !resourceIDStr.equals("")) {
                long resourceID = Long.parseLong(resourceIDStr);
                Criteria crit = new Criteria(Column.getColumn("RCHistoryResource", "RESOURCE_ID"), new Long(resourceID), QueryConstants.EQUAL);
                if (commonCrit != null) {
                    if (crit != null) {
                        commonCrit = commonCrit.and(crit);
                    }
                } else {
                    commonCrit = crit;
                }
            }

            // Role names are compared ignoring case. Any role other than Administrator sees only
            // sessions whose LOGON_USER_NAME equals the current login name.
            if (!userRole.equalsIgnoreCase("Administrator")) {
                Criteria logOnUserCrit = new Criteria(Column.getColumn("RCHistoryResource", "LOGON_USER_NAME"), userName, QueryConstants.EQUAL, false);
                if (commonCrit != null) {
                    if (logOnUserCrit != null) {
                        commonCrit = commonCrit.and(logOnUserCrit);
                    }
                } else {
                    commonCrit = logOnUserCrit;
                }
            }
            // The criteria is set before delegating, so the parent's setCriteria sees the fully
            // combined filter on the query.
            selectQuery.setCriteria(commonCrit);
            logger.log(Level.FINE, sourceMethod+" ->  SelectQuery is  : " + selectQuery);
            // getSelectSQL runs even when FINE logging is off, so a failure to render the SQL also
            // ends in the catch.
            logger.log(Level.FINE, sourceMethod+" ->  SelectQuery is  : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
			 super.setCriteria(selectQuery, viewCtx);
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod+" -> Exception occured while setting the criteria on RDSHistory due to : ", ex);
            throw new RuntimeException(ex);
        }
       
    }

}
