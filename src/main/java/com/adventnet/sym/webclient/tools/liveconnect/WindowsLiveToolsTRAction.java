/*
 * Narrows the table query of the "showLiveToolsList" view using request parameters before the
 * superclass handles it. It applies, in order, a domain filter, a branch-office filter, a
 * custom-group filter with an inner join to CustomGroupMemberRel, a live-status filter and the
 * Mac-computer criteria from SoMUtil. Each filter is ANDed onto whatever criteria the query
 * already has. The combined criteria is then set on the query, and the generated SQL is logged at
 * FINE level. super.setCriteria runs afterwards in every case.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WindowsLiveToolsTRAction extends DCTableRetrieverAction {
    
    private static Logger logger = Logger.getLogger("SystemManagerLogger");
    
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {
        // Starts from the query's existing criteria, possibly null, so conditions defined by the
        // view itself are kept and new filters are ANDed onto them.
        Criteria criteria = selectQuery.getCriteria();
        Criteria ct1 = null;
        Criteria ct2 = null;
        try {
            HttpServletRequest request = viewContext.getRequest();
            String viewName = viewContext.getUniqueId();
            String domainName = request.getParameter("domainName");
            String remoteOfficeName = request.getParameter("remoteOfficeName");
            String liveStatus = request.getParameter("liveStatus");
            if (viewName.equalsIgnoreCase("showLiveToolsList")) {
                if (domainName != null) {
                    logger.log(Level.INFO," The Domain Value is set.... Domain Name={0}",domainName);
                    ct1 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
                    if (criteria != null) {
                        if (ct1 != null) {
                            criteria = criteria.and(ct1);
                        }
                    } else if (ct1 != null) {
                        criteria = ct1;
                    }
                }
                if (remoteOfficeName != null) {
                    logger.log(Level.INFO," The Branch Office Value is set.... Remote Office Name Name={0}",remoteOfficeName);
                    ct2 = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOfficeName, QueryConstants.EQUAL, false);
                    if (criteria != null) {
                        if (ct2 != null) {
                            criteria = criteria.and(ct2);
                        }
                    } else if (ct2 != null) {
                        criteria = ct2;
                    }
                }
                String customGpStr = request.getParameter("customGroup");
                // A missing value or "all" means no group filter; a non-numeric value throws, and
                // because the exception skips selectQuery.setCriteria, none of the filters built
                // so far is applied.
                if (customGpStr != null && !"all".equals(customGpStr)) {
                    Long customGroupID = new Long(customGpStr);
                    // Added before the criteria, and as an inner join, so only resources that are
                    // members of the requested group remain.
                    selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", (new String[]{"RESOURCE_ID"}), (new String[]{"MEMBER_RESOURCE_ID"}), Join.INNER_JOIN));
                    Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                    if (criteria == null) {
                        criteria = customGpCriteria;
                    } else {
                        criteria = criteria.and(customGpCriteria);
                    }
                }
                // An empty string counts as absent; a non-integer value throws, with the same
                // effect as a bad customGroup.
                if ((liveStatus != null) && !liveStatus.equals("")) {
                    Criteria liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
                    if (criteria == null) {
                        criteria = liveCriteria;
                    } else {
                        criteria = criteria.and(liveCriteria);
                    }
                }
                // The SoMUtil criteria is ANDed in whenever the view matches; if it is null and
                // nothing else was built, the criteria stays null.
                Criteria maccrit = SoMUtil.getInstance().getMacComputerCriteria();
                if (criteria != null && maccrit != null) {
                    criteria = criteria.and(maccrit);
                } else if (criteria == null) {
                    criteria = maccrit;
                }
            }
            // A null criteria is not set, which leaves the query unchanged for other views.
            if(criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            // The SQL text is built only for the FINE log, and is built whatever the log level.
            String query=RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE,"WindowsLiveToolsTRAction Query:{0}",query);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception is occurred at setCriteria in WindowsLiveToolsTRAction .. Exception:"+ex);
        }
        // Outside the try block, so the superclass still processes the query even after filter
        // building failed.
        super.setCriteria(selectQuery, viewContext);
    }
    
}
