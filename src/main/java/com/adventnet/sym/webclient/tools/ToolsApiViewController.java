/*
 * Narrows and extends the database query behind several tools list views, choosing what to add by
 * the view's configured name. updateSelectQuery adds a service id column for the service view and
 * marks every query distinct. setCriteria dispatches on the same view name to one private builder
 * per view. Each builder reads optional filter values from the request parameter map and turns the
 * present ones into equality criteria through the inherited helpers. It ANDs them onto the query's
 * existing criteria and stores the result back on the query. Three builders can also join
 * resources to their custom groups when a group name is given and no location filter applies.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.HashMap;

public class ToolsApiViewController extends ToolsRdsApiViewController {

    /**
     * Request parameter names used only by the process and service builders; the domain, branch,
     * live status and group names come from the parent class.
     */
    private static final String USER_FILTER = "userfilter";
    private static final String STARTUP_TYPE_FILTER = "startuptypefilter";
    private static final String SERVICE_STATUS_FILTER  = "servicestatusfilter";
    
    @Override
    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        // Without a view configuration no column is added, but the query is still made distinct
        // below.
        if(viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            if("showService".equals(cvName)) {
                selectQuery = getServiceListSQ(selectQuery);
            }
        }
        // This applies to every view, including those left unchanged above.
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    /**
     * Mutates the given query in place and returns that same object.
     */
    private SelectQuery getServiceListSQ(SelectQuery selectQuery) {
        selectQuery.addSelectColumn(Column.getColumn("CurrentServicesList", "REMOTE_SERVICE_ID"));
        return selectQuery;
    }
    
    @Override
    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        HashMap parameterList = apiRequest.getParameterList();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        if(viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            // An unmatched or absent view name leaves the query's criteria untouched.
            if("computersInWolNow".equals(cvName)) {
                selectQuery = getWolComputersCri(selectQuery, parameterList);
            }else if("ResourceShutdownStatus".equals(cvName)) {
                selectQuery = getRsComputersCri(selectQuery, parameterList);
            }else if("showLiveToolsList".equals(cvName)) {
                selectQuery = getSysMgrComputersCri(selectQuery, parameterList);
            }else if("showProcess".equals(cvName)) {
                selectQuery = getProcessListCri(selectQuery, parameterList);
            }else if("showService".equals(cvName)) {
                selectQuery = getServiceListCri(selectQuery, parameterList);
            }
        }
        return selectQuery;
    }
    
    private SelectQuery getSysMgrComputersCri(SelectQuery selectQuery, HashMap parameterList) {
        Criteria criteria = selectQuery.getCriteria();
        // Domain takes priority over branch office: with domainfilter=X and branchofficefilter=Y
        // only DOMAIN_NETBIOS_NAME = X is added, and Y is ignored.
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER); 
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        criteria = getJoinedCriteria(criteria,(domainCri==null ? branchOfficeCri : domainCri));
        criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("ResourceLiveStatus", "STATUS"), LIVE_STATUS_FILTER));
        
        // String.valueOf turns a missing key into "null", so an absent parameter fails the check
        // below, as does any value equal to "null" in any case; "all" also skips group filtering.
        String customGpStr = String.valueOf(parameterList.get(CUSTOM_GROUP_FILTER));
        // The group filter is used only when neither a domain nor a branch office filter is
        // present.
        if(!("null".equalsIgnoreCase(customGpStr)) && !"all".equals(customGpStr) && domainCri==null && branchOfficeCri==null) {
            // The first join links each resource to its group memberships; the second joins back
            // to Resource under the alias GroupResource to reach the group's name. Both are inner
            // joins, so resources in no group drop out.
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
            Criteria customGpCriteria  = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr, QueryConstants.EQUAL);
            // Group id and name are added to the result under aliases matching the criterion's
            // column alias.
            selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
            selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
            criteria = getJoinedCriteria(criteria, customGpCriteria);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    private SelectQuery getWolComputersCri(SelectQuery selectQuery, HashMap parameterList) {
        Criteria criteria = selectQuery.getCriteria();
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER); 
        // Unlike the live tools view, this view has no branch office filter, so only a domain
        // value blocks the group filter.
        criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("ResourceLiveStatus", "STATUS"), LIVE_STATUS_FILTER));
        criteria = getJoinedCriteria(criteria, domainCri );
        
        String customGpStr = String.valueOf(parameterList.get(CUSTOM_GROUP_FILTER));
        if(!("null".equalsIgnoreCase(customGpStr)) && !"all".equals(customGpStr) && domainCri==null) {
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
            Criteria customGpCriteria  = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr, QueryConstants.EQUAL);
            selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
            selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
            criteria = getJoinedCriteria(criteria, customGpCriteria);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    private SelectQuery getRsComputersCri(SelectQuery selectQuery, HashMap parameterList) {
        Criteria criteria = selectQuery.getCriteria();
        // The shutdown status view filters by domain and custom group only, with no live status
        // filter.
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        criteria = getJoinedCriteria(criteria, domainCri);
        
        String customGpStr = String.valueOf(parameterList.get(CUSTOM_GROUP_FILTER));
        if(!("null".equalsIgnoreCase(customGpStr)) && !"all".equals(customGpStr) && domainCri==null) {
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
            Criteria customGpCriteria  = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr, QueryConstants.EQUAL);
            selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
            selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
            criteria = getJoinedCriteria(criteria, customGpCriteria);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    private SelectQuery getProcessListCri(SelectQuery selectQuery, HashMap parameterList) {
        Criteria criteria = selectQuery.getCriteria();
        // "resid" is a literal parameter name that limits rows to one resource; the user filter
        // narrows further by user name, and either may be absent.
        criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), "resid"));
        criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("CurrentProcessesList", "USER_NAME"), USER_FILTER));
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    private SelectQuery getServiceListCri(SelectQuery selectQuery, HashMap parameterList) {
        Criteria criteria = selectQuery.getCriteria();
        criteria = getJoinedCriteria(criteria, getFilterCri(parameterList, Column.getColumn("CurrentServicesList", "RESOURCE_ID"), "resid"));
        Criteria startupCri = getFilterCri(parameterList, Column.getColumn("CurrentServicesList", "START_UP_TYPE"), STARTUP_TYPE_FILTER);
        Criteria statusCri = getFilterCri(parameterList, Column.getColumn("CurrentServicesList", "SERVICE_STATUS"), SERVICE_STATUS_FILTER);
        // Startup type wins over service status: when both are given, only START_UP_TYPE is
        // filtered.
        criteria = getJoinedCriteria(criteria, (startupCri==null ? statusCri : startupCri));
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
}
