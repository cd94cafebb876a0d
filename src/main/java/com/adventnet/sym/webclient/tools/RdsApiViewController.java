/*
 * Narrows the select query behind two remote-session list views by adding filters taken from the
 * request's parameter map. setCriteria looks at the view's configured name and sends the query to
 * one of two private builders, which add joins and select columns and AND new criteria onto
 * whatever criteria the query already carries. Filter criteria come from the inherited
 * getFilterCri, and the inherited getJoinedCriteria merges them. The chat-history path also reads
 * customer context and changes it through CustomerInfoThreadLocal for the current thread.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RdsApiViewController extends ToolsRdsApiViewController
{
    private Logger rdsApiLogger=Logger.getLogger("RDSAPILogger");
    private static final String RES_ID_FILTER="residfilter";
    private static final String RDS_CONNECTIONS = "RDSConnectionsView";
    private static final String RDS_HISTORY = "RDSHistoryView";
    private static final String FROM_DATE = "from_date"; 
    private static final String TO_DATE = "to_date";
    private static final String CONN_ID_FILTER = "connidfilter";
    private static final String RDS_CHAT_HISTORY="ChatHistoryView";
    /**
     * Picks a criteria builder by custom-view name. With no view configuration, or with a view
     * name matching neither constant, the incoming query is returned unchanged.
     */
    @Override
    public SelectQuery setCriteria(final SelectQuery query, APIRequest apiData) {
        RequestMapper.Entity.Request requestData = apiData.getRequest();
        Map parameterMap = apiData.getParameterList();
        SelectQuery updatedQuery = query;
        RequestMapper.Entity.Request.ViewConfiguration viewConfig = requestData.getViewConfiguration();
        if(viewConfig != null) {
            String cvName = viewConfig.getCvName();
            if(RDS_CONNECTIONS.equals(cvName)) {  
                updatedQuery = getRdsComputersCri(query,parameterMap);
            } else if(RDS_CHAT_HISTORY.equals(cvName)){
                updatedQuery= getRDSChatHistoryCri(query,parameterMap);
            }
        }
        return updatedQuery;
    }
    /**
     * Builds the connections-view filter. It changes selectQuery in place and returns that same
     * object.
     */
    private SelectQuery getRdsComputersCri(SelectQuery selectQuery, Map parameterMap) {
        // Starting from the query's existing criteria keeps any restrictions already set, so each
        // filter below only narrows them further.
        Criteria resCri = selectQuery.getCriteria();
  
        Criteria resIdCri = getFilterCri(parameterMap, Column.getColumn("ManagedComputer", "RESOURCE_ID"), RES_ID_FILTER);
        // This one is unconditional, whatever the parameters: only rows whose managed status
        // equals the fixed code 61 are kept.
        Criteria managedCompCri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
        Criteria domainCri = getFilterCri(parameterMap, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "domainfilter");
        Criteria branchOfficeCri = getFilterCri(parameterMap, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "branchofficefilter");
        Criteria liveStatusCri = getFilterCri(parameterMap, Column.getColumn("ResourceLiveStatus", "STATUS"), "livestatusfilter");
        
        resCri = getJoinedCriteria(resCri,resIdCri);
        resCri = getJoinedCriteria(resCri,managedCompCri);
        // The domain and branch-office filters are not both applied. When the domain criteria is
        // null, the branch-office criteria is used instead.
        resCri = getJoinedCriteria(resCri,domainCri==null? branchOfficeCri:domainCri);
        resCri = getJoinedCriteria(resCri,liveStatusCri);
        
        // String.valueOf turns a missing parameter into the text "null", which the check below
        // treats as "no group chosen".
        String customGpStr = String.valueOf(parameterMap.get("customgroupfilter"));
        // The group filter applies only for a real group name, not "null" (any case) and not
        // exactly "all". It also needs both the domain and branch-office criteria to be null.
        if(!"null".equalsIgnoreCase(customGpStr) && !"all".equals(customGpStr) && domainCri==null && branchOfficeCri==null)   {
            // Resource is joined to its group memberships, and the group's own Resource row is
            // joined again under the alias GroupResource, so the member and the group each have a
            // separate Resource table in the query.
            selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel", new String[]{"RESOURCE_ID"},new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroupMemberRel","Resource", new String[]{"GROUP_RESOURCE_ID"},new String[] { "RESOURCE_ID" },"CustomGroupMemberRel","GroupResource", Join.INNER_JOIN));
            // Matches the group by its name through the GroupResource alias. The group's id and
            // name are added as select columns so they appear in the result.
            Criteria customGpCriteria = new Criteria(Column.getColumn("GroupResource",  "NAME", "GroupResourceName"), customGpStr, QueryConstants.EQUAL);
            selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
            selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
            resCri = getJoinedCriteria(resCri,customGpCriteria);
        }      
       
        String platformStr=String.valueOf(parameterMap.get("platformfilter"));
        // Only the exact value "-1" skips the platform filter. A missing parameter reads as "null"
        // here, so getFilterCri is still called for it.
        if(!"-1".equals(platformStr))    {
            Criteria platformCri = getFilterCri(parameterMap, Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), "platformfilter");
            resCri = getJoinedCriteria(resCri,platformCri);
        }    
       
        selectQuery.setCriteria(resCri);
        return selectQuery;
    }
    
    /**
     * Builds the chat-history filter. It joins each gateway session to its tool-chat mapping and
     * can restrict rows by customer and by connection id.
     */
    private SelectQuery getRDSChatHistoryCri(SelectQuery selectQuery, Map parameterMap){
        final String sourceMethod="RdsApiViewController::getRDSChatHistoryCri";
        Criteria resCri = selectQuery.getCriteria();
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        // Sets the skip-customer-filter flag on the current thread before the customer check
        // below. The check then applies its own CUSTOMER_ID criteria instead.
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        List rdsChatColumnList = new ArrayList();
        rdsChatColumnList.add(new Column("ToolsChatMapping", "TOOLS_ID"));
        rdsChatColumnList.add(new Column("ToolsChatMapping", "TOOLS_SESSION_ID"));
        rdsChatColumnList.add(new Column("ToolsChatMapping", "CHAT_SESSION_ID"));
        // An inner join, so gateway sessions with no ToolsChatMapping row are left out of the
        // result.
        selectQuery.addJoin(new Join("GatewaySession", "ToolsChatMapping", new String[] {
            "SESSION_ID"
        }, new String[] {
            "CHAT_SESSION_ID"
        }, Join.INNER_JOIN));
        selectQuery.addSelectColumns(rdsChatColumnList);
        if (isMsp) {
            String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
            // The customer restriction is added only in MSP mode and only when the thread carries
            // a client-call marker.
            if (isClientCall != null) {
                Criteria customerIdCri = null;
                Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
                rdsApiLogger.log(Level.FINE, sourceMethod+" - Customers : "+customers);
                // Empty or null customer lists add no criteria, and neither does a list holding
                // only -1. Example: {5} gives CUSTOMER_ID = 5, {5, 7} gives CUSTOMER_ID IN (5, 7),
                // and {-1} adds nothing.
                if (customers != null && customers.length > 0 && (customers.length != 1 || customers[0] != -1L)) {
                    if (customers.length == 1) {
                        customerIdCri = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);
                    } else {
                        customerIdCri = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers, QueryConstants.IN);
                    }
                    resCri = getJoinedCriteria(resCri, customerIdCri);
                }
            }
        }
        // Filters on the tool session id using the connection-id parameter. It is merged last,
        // after the customer criteria.
        Criteria connectionIdCrit = getFilterCri(parameterMap, Column.getColumn("ToolsChatMapping", "TOOLS_SESSION_ID"), CONN_ID_FILTER);
        resCri = getJoinedCriteria(resCri, connectionIdCrit);
        selectQuery.setCriteria(resCri);
        return selectQuery;
    }
}
