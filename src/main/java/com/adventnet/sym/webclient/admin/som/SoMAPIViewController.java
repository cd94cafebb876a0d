/*
 * Adjusts the queries behind two API list views according to the view configuration's cvName; the
 * framework calls updateSelectQuery and setCriteria with the request, and each checks the name
 * before doing anything. For RemoteOfficeCV the query gains a left-joined count of member
 * resources per branch office, exposed as managed_computers. For SoMManagedComputers, each request
 * parameter named by a filter constant becomes an optional Criteria, and these are ANDed onto
 * whatever criteria the query already had, with absent filters skipped. Any other view, or a
 * request without a view configuration, leaves the query as it came in.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class SoMAPIViewController extends ApiViewController {
	
	private Logger logger = Logger.getLogger(SoMAPIViewController.class.getName());
    /**
     * Keys looked up in the request's parameter list; the getters lower-case the name before the
     * lookup, so these all-lowercase values match as written.
     */
    public static final String DOMAIN_FILTER = "domainfilter";
    public static final String BRANCH_OFFICE_FILTER = "branchofficefilter";
    public static final String PLATFORM_FILTER = "platformfilter";
    public static final String LIVE_STATUS_FILTER = "livestatusfilter";
    public static final String RES_ID_FILTER = "residfilter";
    public static final String INSTALL_STATUS_FILTER = "installstatusfilter";
    public static final String AGENT_CONTACT_FILTER = "agentcontactfilter";
    public static final String FQDN_FILTER = "fqdnfilter";
    public static final String COMPUTER_NAME_FILTER = "computernamefilter";
    public static final String SEARCH_COMPUTER_FILTER = "searchcomputerfilter";

    @Override
    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = apiRequest.getRequest().getViewConfiguration();
        if (viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();

            if ("RemoteOfficeCV".equalsIgnoreCase(cvName)) {
                selectQuery = getRemoteOfficeSQ(selectQuery);
            }
        }
        return selectQuery;
    }
    /**
     * Builds a subquery over BranchMemberResourceRel that groups by BRANCH_OFFICE_ID and counts
     * RESOURCE_ID, so an office with three member rows yields managed_computers = 3. The incoming
     * query must already contain BranchOfficeDetails, because the join is attached to that table.
     */
    private SelectQuery getRemoteOfficeSQ(SelectQuery selectQuery) {
        Table branchOfficeDetails = Table.getTable("BranchOfficeDetails");
        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        subSQ.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
        Column managedComputersCount = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID").count();
        managedComputersCount.setColumnAlias("managed_computers");
        managedComputersCount.setTableAlias("BranchMemberResourceRel");
        subSQ.addSelectColumn(managedComputersCount);
        List list = new ArrayList();
        Column groupByCol = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        subSQ.setGroupByClause(groupBy);
        // The derived table reuses the name BranchMemberResourceRel as its alias, which is the
        // name the outer column below refers to. The left join keeps offices that have no members,
        // and their count comes back null rather than 0.
        DerivedTable derivedTable = new DerivedTable("BranchMemberResourceRel", subSQ);
        selectQuery.addJoin(new Join(branchOfficeDetails, derivedTable, new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));

        // Built with new Column rather than a count because it reads the already-aggregated alias
        // from the derived table instead of counting again.
        Column maxCountCol = new Column("BranchMemberResourceRel", "managed_computers");
        maxCountCol.setColumnAlias("managed_computers");
        selectQuery.addSelectColumn(maxCountCol);
        return selectQuery;
    }
    
    @Override
    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = apiRequest.getRequest().getViewConfiguration();
        if (viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            if ("SoMManagedComputers".equalsIgnoreCase(cvName)) {
                selectQuery = getManagedComputersCri(selectQuery, apiRequest);
            }
        }
        return selectQuery;
    }
    
    /**
     * Each filter is optional and is added to the query's existing criteria in a fixed order. If
     * no filter is present and the query had no criteria, the query ends up with null criteria.
     */
    private SelectQuery getManagedComputersCri(SelectQuery selectQuery, APIRequest apiRequest) {
        Criteria criteria = selectQuery.getCriteria();
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("ManagedComputer", "RESOURCE_ID"), RES_ID_FILTER));
        Criteria domainCri = getFilterCri(apiRequest.getParameterList(), Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(apiRequest.getParameterList(), Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        // Domain and branch office filters exclude each other here: the branch office filter is
        // applied only when no domain filter was given, so sending both keeps just the domain one.
        criteria = getJoinedCriteria(criteria, domainCri == null ? branchOfficeCri : domainCri);
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("Computer", "OS_PLATFORM"), PLATFORM_FILTER));
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("ResourceLiveStatus", "STATUS"), LIVE_STATUS_FILTER));
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), INSTALL_STATUS_FILTER));
        criteria = getJoinedCriteria(criteria, getAgentContactCri(apiRequest.getParameterList(), AGENT_CONTACT_FILTER));
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("ManagedComputer", "FQDN_NAME"), FQDN_FILTER));
        criteria = getJoinedCriteria(criteria, getFilterCri(apiRequest.getParameterList(), Column.getColumn("Resource", "NAME"), COMPUTER_NAME_FILTER));
        // Computer name is matched twice, exactly through computernamefilter and by prefix through
        // searchcomputerfilter, and both apply if both are sent.
        criteria = getJoinedCriteria(criteria, getSearchCri(apiRequest.getParameterList(), Column.getColumn("Resource", "NAME"), SEARCH_COMPUTER_FILTER));
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    /**
     * AND that tolerates nulls: it returns the one non-null side unchanged, or null when both are
     * null, so callers can chain it over filters that may be absent.
     */
    public Criteria getJoinedCriteria(Criteria firstCri, Criteria secondCri) {
        if (firstCri != null && secondCri != null) {
            return firstCri.and(secondCri);
        } else if (firstCri != null) {
            return firstCri;
        } else if (secondCri != null) {
            return secondCri;
        }
        return null;
    }
    
    public Criteria getFilterCri(HashMap parameterList, Column column, String parameterName) {
        // String.valueOf turns a missing key into the text "null", so the check below treats an
        // absent parameter, a literal "null" and an empty value alike as no filter. Any other
        // value becomes an EQUAL criterion compared as a string; for example, platformfilter=2
        // gives OS_PLATFORM equal to "2".
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria criteria = null;
        if(!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)){
            criteria = new Criteria(column,parameterValue,QueryConstants.EQUAL,Boolean.FALSE.booleanValue());
        }
        return criteria;
    }
    
    /**
     * Maps each of five fixed bucket names, compared ignoring case, to a pair of arguments for
     * SoMUtil's last-contact criterion; for example, "4_day_to_7_day" passes (4, 3). Any other
     * value yields null, so an unknown bucket adds no filter.
     */
    public Criteria getAgentContactCri(HashMap parameterList, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria criteria = null;
        if(!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)){
            if("equal_3_day".equalsIgnoreCase(parameterValue)){
                criteria = SoMUtil.getInstance().getLastContactCriteria(3,1);
            } else if("4_day_to_7_day".equalsIgnoreCase(parameterValue)) {
                criteria = SoMUtil.getInstance().getLastContactCriteria(4,3);
            } else if("8_day_to_15_day".equalsIgnoreCase(parameterValue)) {
                criteria = SoMUtil.getInstance().getLastContactCriteria(8,7);
            } else if("16_day_to_30_day".equalsIgnoreCase(parameterValue)) {
                criteria = SoMUtil.getInstance().getLastContactCriteria(16,14);
            } else if("greater_30_day".equalsIgnoreCase(parameterValue)) {
                criteria = SoMUtil.getInstance().getLastContactCriteria(30,0);
            }
        }
        return criteria;
    }
    
    /**
     * Follows the same absent-value rule as getFilterCri but matches with STARTS_WITH, so a value
     * of "web" selects names beginning with "web".
     */
    public Criteria getSearchCri(HashMap parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria criteria = null;
        if(!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)){
            criteria = new Criteria(column,parameterValue,QueryConstants.STARTS_WITH,Boolean.FALSE.booleanValue());
        }
        return criteria;
    }
}
