/*
 * Narrows a caller's SelectQuery from HTTP request parameters. Each set method reads one
 * parameter, builds a condition, ANDs it onto any criteria already on the query and sets the
 * result back, returning the same query so calls can be chained. A missing or empty parameter, and
 * "all" where it is checked, leaves the query unchanged. Apart from the custom group filter, which
 * adds its own joins, each condition names a table (Resource, BranchMemberResourceRel,
 * ResourceLiveStatus, ManagedComputer) that the caller's query must already contain.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CriteriaUtil
{

    /**
     * Request parameter names read by the methods below; links or forms that drive these filters
     * must use the same strings.
     */
    public static final String AGENT_INSTALLATION_STATUS_FILTER = "agentInstallationStatusFilter";
    public static final String DOMAIN_FILTER = "domainFilter";
    public static final String BRANCH_OFFICE_FILTER = "branchOfficeFilter";
    public static final String LIVE_STATUS_FILTER = "liveStatusFilter";
    public static final String CUSTOM_GROUP_FILTER = "customGroupFilter";
    public static final String RESOURCE_FILTER = "resID";

    public CriteriaUtil()
    {
    }

    public SelectQuery setResourceCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        // A non-numeric resID makes new Long throw NumberFormatException, which is not caught
        // here.
        String resourceID = request.getParameter("resID");
        Criteria criteria = selectQuery.getCriteria();
        if (resourceID != null && !"".equalsIgnoreCase(resourceID))
        {
            if (criteria != null)
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new Long(resourceID), QueryConstants.EQUAL));
            else
                criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new Long(resourceID), QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }

    public SelectQuery setDomainCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        String domain = request.getParameter("domainFilter");
        Criteria criteria = selectQuery.getCriteria();
        // "all" means no filter; that check is case-sensitive, unlike the empty-string check.
        if (domain != null && !"".equalsIgnoreCase(domain) && !"all".equals(domain))
            try
            {
                // The value arrives URL-encoded and is decoded as UTF-8 before it becomes a LIKE
                // pattern on DOMAIN_NETBIOS_NAME, so "my%20domain" becomes "my domain".
                domain = URLDecoder.decode(domain, "UTF-8");
                String tableName = "Resource";
                String columnName = "DOMAIN_NETBIOS_NAME";
                if (criteria != null)
                    criteria = criteria.and(new Criteria(new Column(tableName, columnName), domain, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
                else
                    criteria = new Criteria(new Column(tableName, columnName), domain, QueryConstants.LIKE, Boolean.FALSE.booleanValue());
                selectQuery.setCriteria(criteria);
            }
            catch (UnsupportedEncodingException ex)
            {
                // UTF-8 is a standard Java charset, so this branch only logs, and the query is
                // returned unchanged.
                Logger.getLogger(CriteriaUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        return selectQuery;
    }

    public SelectQuery setBranchOfficeCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        String branchName = request.getParameter("branchOfficeFilter");
        Criteria criteria = selectQuery.getCriteria();
        if (branchName != null && !"".equalsIgnoreCase(branchName))
            try
            {
                // -1 stays as the ID when no branch name matches, so the filter then requires
                // BRANCH_OFFICE_ID to equal -1.
                Long branchId = Long.valueOf(-1L);
                DataObject dobj = DataAccess.get("BranchOfficeDetails", new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
                if (!dobj.isEmpty())
                {
                    // If several branches match the LIKE pattern, only the first row returned is
                    // used.
                    Row r = (Row)dobj.getRows("BranchOfficeDetails").next();
                    branchId = (Long)r.get("BRANCH_OFFICE_ID");
                }
                // All BranchMemberResourceRel columns are added to the select list, but no join is
                // added, so the query must already include that table.
                Column branchResourceColumns = new Column("BranchMemberResourceRel", "*");
                ArrayList colList = new ArrayList();
                colList.add(branchResourceColumns);
                selectQuery.addSelectColumns(colList);
                if (criteria != null)
                    criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL));
                else
                    criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
            }
            catch (DataAccessException ex)
            {
                Logger.getLogger(CriteriaUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        return selectQuery;
    }

    public SelectQuery setCustomGroupCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        String custGrpStr = request.getParameter("customGroupFilter");
        Criteria criteria = selectQuery.getCriteria();
        if (custGrpStr != null && !"".equalsIgnoreCase(custGrpStr) && !"all".equals(custGrpStr))
        {
            // The query's Resource table must be the one whose RESOURCE_ID is the member; the group
            // name filters the group's own Resource row, joined under the alias GroupResource.
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] {
                "RESOURCE_ID"
            }, new String[] {
                "MEMBER_RESOURCE_ID"
            }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] {
                "GROUP_RESOURCE_ID"
            }, new String[] {
                "RESOURCE_ID"
            }, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
            // The name filter is on the GroupResource alias, so it matches the group's name while
            // the query's own Resource rows stay the members.
            Criteria customGpCriteria = new Criteria(Column.getColumn("GroupResource", "NAME"), custGrpStr, QueryConstants.LIKE, Boolean.FALSE.booleanValue());
            if (criteria == null)
                criteria = customGpCriteria;
            else
                criteria = criteria.and(customGpCriteria);
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }

    public SelectQuery setAgentLiveStatusCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        String liveStatus = request.getParameter("liveStatusFilter");
        Criteria criteria = selectQuery.getCriteria();
        // There is no "all" check here; the value must parse as an int, or Integer.parseInt throws
        // NumberFormatException out of the method.
        if (liveStatus != null && !"".equalsIgnoreCase(liveStatus))
        {
            if (criteria != null)
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL));
            else
                criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }

    public SelectQuery setAgentInstallationStatusCriteria(HttpServletRequest request, SelectQuery selectQuery)
    {
        String agentFilter = request.getParameter("agentInstallationStatusFilter");
        Criteria criteria = selectQuery.getCriteria();
        if (agentFilter != null && !"".equalsIgnoreCase(agentFilter) && !"all".equals(agentFilter))
        {
            Criteria crit = null;
            int filter = Integer.parseInt(agentFilter);
            // "22" keeps machines whose INSTALLATION_STATUS equals SoMUtil.INSTALLED, "21" keeps
            // all others, and any other number adds no condition.
            if (filter == 22)
            {
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                crit = new Criteria(critCol, Integer.valueOf(SoMUtil.INSTALLED), QueryConstants.EQUAL);
            } else
            if (filter == 21)
            {
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                crit = new Criteria(critCol, Integer.valueOf(SoMUtil.INSTALLED), QueryConstants.NOT_EQUAL);
            }
            if (crit != null)
                if (criteria != null)
                    criteria = criteria.and(crit);
                else
                    criteria = crit;
            // This runs even when crit is null, setting back the existing criteria, so an unknown
            // filter value leaves the query's filter as it was.
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
}
