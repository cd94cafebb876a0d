/*
 * Builds the database queries behind the software metering report views, branching on the numeric
 * toolID request parameter. For view 11092, fetchAndCacheSelectQuery wraps a per-user usage
 * aggregate in a derived table and joins user, application-definition and customer tables around
 * it. The aggregate comes from the summary table, or from the raw usage table bounded by date when
 * both startDate and endDate are given. For view 11091 with both dates, the method wraps a
 * per-computer aggregate instead. setCriteria then narrows view 11091 by rule name, domain, custom
 * group and branch before the superclass runs its own criteria step. The three private builders
 * share one shape: they sum run counts and times, take maximums of the other fields, and group by
 * application definition plus either user component or computer.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class InvSWMeteringReportsTRAction extends DCTableRetrieverAction {
    
    /**
     * Adds the view-11091 filters on top of whatever criteria the query already carries, writes
     * the result back, and only then delegates, so the superclass works with the narrowed
     * criteria. When toolID is missing or empty, the method goes straight to super. A non-numeric
     * toolID makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        if (toolID != null && !"".equals(toolID)) {
            int viewID = Integer.parseInt(toolID);
            if (viewID == 11091) {
                String ruleName = request.getParameter("ruleName");
                String domainName = request.getParameter("domain");
                String branch = request.getParameter("branch");
                String customGroup = request.getParameter("customGroup");
                // Starts from the query's existing criteria, which may be the one
                // fetchAndCacheSelectQuery set on a rebuilt query. Each filter below is passed
                // through InvReportsUtil.addCriteria together with it rather than replacing it.
                Criteria criteria = selectQuery.getCriteria();
                // Only null skips this filter, so an empty ruleName still adds an equality test
                // against the empty value.
                if (ruleName != null) {
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), ruleName, QueryConstants.EQUAL));
                }
                if (domainName != null) {
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL));
                }
                // The value "all", in any letter case, means no group filter. Any other value must
                // parse as a long, or Long.parseLong throws NumberFormatException.
                if (customGroup != null && !"all".equalsIgnoreCase(customGroup)) {
                    // The join is added only when the group filter is used, because
                    // GROUP_RESOURCE_ID lives on CustomGroupMemberRel and the criterion cannot
                    // resolve without it.
                    selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
                    Criteria criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), Long.valueOf(Long.parseLong(customGroup)), QueryConstants.EQUAL);
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria1);
                }
                // Only null is excluded here, so an empty branch parameter reaches Long.parseLong
                // and throws NumberFormatException. The filter column is on BranchOfficeDetails,
                // which the rebuilt 11091 query joins in fetchAndCacheSelectQuery.
                if (branch != null) {
                    Criteria criteria1 = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), Long.valueOf(Long.parseLong(branch)), QueryConstants.EQUAL);
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria1);
                }
                // Without this write-back, the filters built in the local variable would never
                // reach the query.
                selectQuery.setCriteria(criteria);
            }
        }
        // Runs for every toolID, after any view-specific filters have been set.
        super.setCriteria(selectQuery, viewCtx);
    }
    
    /**
     * For view 11092, and for view 11091 when both dates are given, the method returns a new query
     * built over a derived table. In those cases the superclass query serves only as a template
     * for sort columns, grouping and criteria, and for the select columns as well. In every other
     * case the superclass result is returned unchanged.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        if (toolID != null && !"".equals(toolID)) {
            int viewID = Integer.parseInt(toolID);
            if (viewID == 11092) {
                String USERUSAGESUMMARY = "UserUsageSummary";
                String DOT = ".";
                // Fetches the configured view query so that its sort columns, grouping, criteria
                // and select columns can be copied onto the rebuilt query.
                SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
                SelectQuery subQuery = null;
                String startDate = request.getParameter("startDate");
                String endDate = request.getParameter("endDate");
                // The empty-string tests come first but cannot throw, because
                // "".equalsIgnoreCase(null) returns false. For example, startDate "x" with endDate
                // "" fails the second test, and the summary query without a date window is used.
                if (!"".equalsIgnoreCase(startDate) && !"".equalsIgnoreCase(endDate) && startDate != null && endDate != null) {
                    subQuery = constructDetailedUsageQuery(request);
                }
                else {
                    subQuery = constructSummaryUsageQuery(request);
                }
                // The alias UserUsageSummary must match the USERUSAGESUMMARY prefix used for the
                // select columns below. Those columns resolve through the aliases the subquery
                // gives its aggregate columns.
                DerivedTable dtab = new DerivedTable(USERUSAGESUMMARY, subQuery);
                SelectQuery newSelectQuery = new SelectQueryImpl(dtab);
                newSelectQuery.addSortColumns(selectQuery.getSortColumns());
                newSelectQuery.addGroupByColumns(selectQuery.getGroupByColumns());
                newSelectQuery.setGroupByClause(selectQuery.getGroupByClause());
                // This is an inner join on USER_COMPONENT_ID, so aggregate rows with no matching
                // InvSoftwareMeteringUsers row drop out of the report.
                newSelectQuery.addJoin(new Join(dtab, Table.getTable("InvSoftwareMeteringUsers"), new String[] { "USER_COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
                newSelectQuery.addJoin(new Join(dtab, Table.getTable("AppDefinitionDetails"), new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
                // The customer relation table is joined whether or not the install is MSP. Its
                // CUSTOMER_ID is filtered only in the MSP branch below.
                newSelectQuery.addJoin(new Join("AppDefinitionDetails", "AppDefDetailsToCustomerRel", new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
                Criteria criteria = selectQuery.getCriteria();
                if (CustomerInfoUtil.getInstance().isMSP()) {
                    // The customer criterion goes in as the first argument and the base view
                    // criteria as the second.
                    criteria = InvReportsUtil.getInstance().addCriteria(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL), criteria);
                }
                newSelectQuery.setCriteria(criteria);
                // The base view's select columns come first. The explicit columns follow, each
                // aliased as "Table.COLUMN", for example "InvSoftwareMeteringUsers.FULL_NAME" or
                // "UserUsageSummary.TOTAL_RUN_TIME".
                ArrayList columns = new ArrayList();
                columns.addAll(selectQuery.getSelectColumns());
                columns.add(Column.getColumn("InvSoftwareMeteringUsers", "COMPONENT_ID", "InvSoftwareMeteringUsers" + DOT + "COMPONENT_ID"));
                columns.add(Column.getColumn("InvSoftwareMeteringUsers", "FULL_NAME", "InvSoftwareMeteringUsers" + DOT + "FULL_NAME"));
                columns.add(Column.getColumn("InvSoftwareMeteringUsers", "USER_NAME", "InvSoftwareMeteringUsers" + DOT + "USER_NAME"));
                columns.add(Column.getColumn("InvSoftwareMeteringUsers", "SID", "InvSoftwareMeteringUsers" + DOT + "SID"));
                columns.add(Column.getColumn("InvSoftwareMeteringUsers", "DOMAIN", "InvSoftwareMeteringUsers" + DOT + "DOMAIN"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "APP_DEFINITION_ID", USERUSAGESUMMARY + DOT + "APP_DEFINITION_ID"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "USER_COMPONENT_ID", USERUSAGESUMMARY + DOT + "USER_COMPONENT_ID"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "TOTAL_RUN_COUNT", USERUSAGESUMMARY + DOT + "TOTAL_RUN_COUNT"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "TOTAL_RUN_TIME", USERUSAGESUMMARY + DOT + "TOTAL_RUN_TIME"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "LAST_USED", USERUSAGESUMMARY + DOT + "LAST_USED"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "UPDATED_TIME", USERUSAGESUMMARY + DOT + "UPDATED_TIME"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "PRODUCT_NAME", USERUSAGESUMMARY + DOT + "PRODUCT_NAME"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "PRODUCT_VERSION", USERUSAGESUMMARY + DOT + "PRODUCT_VERSION"));
                columns.add(Column.getColumn(USERUSAGESUMMARY, "FILE_VERSION", USERUSAGESUMMARY + DOT + "FILE_VERSION"));
                newSelectQuery.addSelectColumns(columns);
                return newSelectQuery;
            }
            // View 11091 is rebuilt only when both dates are present. Otherwise control falls
            // through to the superclass query at the end, and setCriteria applies its filters to
            // that query.
            if (viewID == 11091) {
                String startDate = request.getParameter("startDate");
                String endDate = request.getParameter("endDate");
                if (!"".equalsIgnoreCase(startDate) && !"".equalsIgnoreCase(endDate) && startDate != null && endDate != null) {
                    SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
                    SelectQuery subQuery = null;
                    subQuery = constructComputerDetailedQuery(request);
                    // The derived table takes the alias InvSoftwareMeteringUsageSummary. The base
                    // view's select columns are copied unchanged, so any of them that name that
                    // table refer to this derived table.
                    DerivedTable dtab = new DerivedTable("InvSoftwareMeteringUsageSummary", subQuery);
                    SelectQuery newSelectQuery = new SelectQueryImpl(dtab);
                    newSelectQuery.addSortColumns(selectQuery.getSortColumns());
                    newSelectQuery.addGroupByColumns(selectQuery.getGroupByColumns());
                    newSelectQuery.setGroupByClause(selectQuery.getGroupByClause());
                    newSelectQuery.addSelectColumns(selectQuery.getSelectColumns());
                    newSelectQuery.addJoin(new Join(dtab, Table.getTable("Resource"), new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join(dtab, Table.getTable("AppDefinitionDetails"), new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join("AppDefinitionDetails", "AppDefDetailsToCustomerRel", new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
                    // The Resource and BranchOfficeDetails joins supply the tables that
                    // setCriteria's domain and branch filters reference. Because these are all
                    // inner joins, a computer without a ManagedComputer row or a branch membership
                    // row is left out.
                    newSelectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                    Criteria criteria = selectQuery.getCriteria();
                    if (CustomerInfoUtil.getInstance().isMSP()) {
                        criteria = InvReportsUtil.getInstance().addCriteria(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL), criteria);
                    }
                    newSelectQuery.setCriteria(criteria);
                    return newSelectQuery;
                }
            }
        }
        // Reached for every other toolID, for a missing or empty toolID, and for view 11091
        // without both dates.
        return super.fetchAndCacheSelectQuery(viewCtx);
    }
    
    /**
     * Aggregates the per-user summary table with no date window, giving one row per application
     * definition and user component. For example, two rows for the same pair with run counts 3 and
     * 5 collapse into one row with TOTAL_RUN_COUNT 8, and LAST_USED becomes the larger of the two
     * values.
     */
    private SelectQuery constructSummaryUsageQuery(HttpServletRequest request) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUserUsageSummary"));
        Column appDefinitionIDCol = new Column("InvSoftwareMeteringUserUsageSummary", "APP_DEFINITION_ID", "APP_DEFINITION_ID");
        Column totalRunCountCol = new Column("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_COUNT").summation();
        Column totalRunTimeCol = new Column("InvSoftwareMeteringUserUsageSummary", "TOTAL_RUN_TIME").summation();
        Column lastUsedCol = new Column("InvSoftwareMeteringUserUsageSummary", "LAST_USED").maximum();
        Column updatedTimeCol = new Column("InvSoftwareMeteringUserUsageSummary", "UPDATED_TIME").maximum();
        // The product and version fields are wrapped in maximum so they can be selected alongside
        // the grouped columns. When values differ within a group, the largest one is returned.
        Column productNameCol = new Column("InvSoftwareMeteringUserUsageSummary", "PRODUCT_NAME").maximum();
        Column productVersionCol = new Column("InvSoftwareMeteringUserUsageSummary", "PRODUCT_VERSION").maximum();
        Column fileVersionCol = new Column("InvSoftwareMeteringUserUsageSummary", "FILE_VERSION").maximum();
        Column userCompCol = new Column("InvSoftwareMeteringUserUsageSummary", "USER_COMPONENT_ID", "USER_COMPONENT_ID");
        // These aliases restore the plain column names on the aggregates, which the outer query
        // reads through the derived table, for example UserUsageSummary.TOTAL_RUN_COUNT.
        totalRunCountCol.setColumnAlias("TOTAL_RUN_COUNT");
        totalRunTimeCol.setColumnAlias("TOTAL_RUN_TIME");
        lastUsedCol.setColumnAlias("LAST_USED");
        updatedTimeCol.setColumnAlias("UPDATED_TIME");
        productNameCol.setColumnAlias("PRODUCT_NAME");
        productVersionCol.setColumnAlias("PRODUCT_VERSION");
        fileVersionCol.setColumnAlias("FILE_VERSION");
        selectQuery.addSelectColumn(appDefinitionIDCol);
        selectQuery.addSelectColumn(userCompCol);
        selectQuery.addSelectColumn(totalRunCountCol);
        selectQuery.addSelectColumn(totalRunTimeCol);
        selectQuery.addSelectColumn(updatedTimeCol);
        selectQuery.addSelectColumn(lastUsedCol);
        selectQuery.addSelectColumn(productNameCol);
        selectQuery.addSelectColumn(productVersionCol);
        selectQuery.addSelectColumn(fileVersionCol);
        List groupByColumns = new ArrayList();
        groupByColumns.add(appDefinitionIDCol);
        groupByColumns.add(userCompCol);
        selectQuery.addGroupByColumns(groupByColumns);
        String ruleName = request.getParameter("ruleName");
        // Application definitions are always joined here so that the DEFINITION_NAME filter has a
        // table to resolve against.
        selectQuery.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "AppDefinitionDetails", new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
        // Criteria starts as null. If the install is not MSP and ruleName is null, the subquery
        // carries no filter. Resource is joined only in the MSP case, because that is the only
        // place its CUSTOMER_ID column is needed.
        Criteria criteria = null;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            selectQuery.addJoin(new Join("InvSoftwareMeteringUserUsageSummary", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL);
        }
        if (ruleName != null) {
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), ruleName, QueryConstants.EQUAL));
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    /**
     * Builds the same per-user aggregate as the summary builder, but from the raw usage table.
     * This lets a LAST_USED date window be applied before the counts and times are summed.
     */
    private SelectQuery constructDetailedUsageQuery(HttpServletRequest request) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsage"));
        Column appDefinitionIDCol = new Column("InvSoftwareMeteringUsage", "APP_DEFINITION_ID", "APP_DEFINITION_ID");
        Column totalRunCountCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_COUNT").summation();
        Column totalRunTimeCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_TIME").summation();
        Column lastUsedCol = new Column("InvSoftwareMeteringUsage", "LAST_USED").maximum();
        Column updatedTimeCol = new Column("InvSoftwareMeteringUsage", "UPDATED_TIME").maximum();
        Column productNameCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_NAME").maximum();
        Column productVersionCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_VERSION").maximum();
        Column fileVersionCol = new Column("InvSoftwareMeteringUsage", "FILE_VERSION").maximum();
        Column userCompCol = new Column("InvSoftwareMeteringUsage", "USER_COMPONENT_ID", "USER_COMPONENT_ID");
        totalRunCountCol.setColumnAlias("TOTAL_RUN_COUNT");
        totalRunTimeCol.setColumnAlias("TOTAL_RUN_TIME");
        lastUsedCol.setColumnAlias("LAST_USED");
        updatedTimeCol.setColumnAlias("UPDATED_TIME");
        productNameCol.setColumnAlias("PRODUCT_NAME");
        productVersionCol.setColumnAlias("PRODUCT_VERSION");
        fileVersionCol.setColumnAlias("FILE_VERSION");
        selectQuery.addSelectColumn(appDefinitionIDCol);
        selectQuery.addSelectColumn(userCompCol);
        selectQuery.addSelectColumn(totalRunCountCol);
        selectQuery.addSelectColumn(totalRunTimeCol);
        selectQuery.addSelectColumn(updatedTimeCol);
        selectQuery.addSelectColumn(lastUsedCol);
        selectQuery.addSelectColumn(productNameCol);
        selectQuery.addSelectColumn(productVersionCol);
        selectQuery.addSelectColumn(fileVersionCol);
        List groupByColumns = new ArrayList();
        groupByColumns.add(appDefinitionIDCol);
        groupByColumns.add(userCompCol);
        selectQuery.addGroupByColumns(groupByColumns);
        selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "AppDefinitionDetails", new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
        String ruleName = request.getParameter("ruleName");
        Criteria criteria = null;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), MSPWebClientUtil.getCustomerID(request), QueryConstants.EQUAL);
        }
        if (ruleName != null) {
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), ruleName, QueryConstants.EQUAL));
        }
        final String startDate = request.getParameter("startDate");
        final String endDate = request.getParameter("endDate");
        if (!"".equalsIgnoreCase(startDate) && !"".equalsIgnoreCase(endDate) && startDate != null && endDate != null) {
            // 86399000 ms extends the end date to the last second of that day
            Criteria criteria2 = new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), InvReportsUtil.getInstance().getLongValueOfDate(startDate), QueryConstants.GREATER_THAN);
            // Both bounds are strict, so a row whose LAST_USED equals the start value is excluded.
            // 86399000 ms is 86399 s, one second short of 24 hours. If getLongValueOfDate returns
            // the start of the end day, rows up to that day's 23:59:59.000 pass.
            criteria2 = criteria2.and(new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), InvReportsUtil.getInstance().getLongValueOfDate(endDate) + 86399000L, QueryConstants.LESS_THAN));
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria2);
        }
        // When there is no customer filter, no rule name and no complete date pair, criteria is
        // still null here.
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    /**
     * Aggregates raw usage per application definition and computer (RESOURCE_ID) rather than per
     * user. The outer 11091 query joins Resource on that column.
     */
    private SelectQuery constructComputerDetailedQuery(HttpServletRequest request) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsage"));
        Column appDefinitionIDCol = new Column("InvSoftwareMeteringUsage", "APP_DEFINITION_ID", "APP_DEFINITION_ID");
        Column resourceIDCol = new Column("InvSoftwareMeteringUsage", "RESOURCE_ID", "RESOURCE_ID");
        Column totalRunCountCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_COUNT").summation();
        Column totalRunTimeCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_TIME").summation();
        Column lastUsedCol = new Column("InvSoftwareMeteringUsage", "LAST_USED").maximum();
        Column updatedTimeCol = new Column("InvSoftwareMeteringUsage", "UPDATED_TIME").maximum();
        Column productNameCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_NAME").maximum();
        Column productVersionCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_VERSION").maximum();
        Column fileVersionCol = new Column("InvSoftwareMeteringUsage", "FILE_VERSION").maximum();
        totalRunCountCol.setColumnAlias("TOTAL_RUN_COUNT");
        totalRunTimeCol.setColumnAlias("TOTAL_RUN_TIME");
        lastUsedCol.setColumnAlias("LAST_USED");
        updatedTimeCol.setColumnAlias("UPDATED_TIME");
        productNameCol.setColumnAlias("PRODUCT_NAME");
        productVersionCol.setColumnAlias("PRODUCT_VERSION");
        fileVersionCol.setColumnAlias("FILE_VERSION");
        selectQuery.addSelectColumn(appDefinitionIDCol);
        selectQuery.addSelectColumn(resourceIDCol);
        selectQuery.addSelectColumn(totalRunCountCol);
        selectQuery.addSelectColumn(totalRunTimeCol);
        selectQuery.addSelectColumn(updatedTimeCol);
        selectQuery.addSelectColumn(lastUsedCol);
        selectQuery.addSelectColumn(productNameCol);
        selectQuery.addSelectColumn(productVersionCol);
        selectQuery.addSelectColumn(fileVersionCol);
        List groupByColumns = new ArrayList();
        groupByColumns.add(appDefinitionIDCol);
        groupByColumns.add(resourceIDCol);
        selectQuery.addGroupByColumns(groupByColumns);
        String ruleName = request.getParameter("ruleName");
        // Unlike the per-user builders, this one joins application definitions only when ruleName
        // is given, and it adds no customer filter. The outer query applies the customer filter
        // instead.
        Criteria criteria = null;
        if (ruleName != null) {
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "AppDefinitionDetails", new String[] { "APP_DEFINITION_ID" }, new String[] { "APP_DEFINITION_ID" }, Join.INNER_JOIN));
            criteria = new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), ruleName, QueryConstants.EQUAL);
        }
        final String startDate = request.getParameter("startDate");
        final String endDate = request.getParameter("endDate");
        if (!"".equalsIgnoreCase(startDate) && !"".equalsIgnoreCase(endDate) && startDate != null && endDate != null) {
            // 86399000 ms extends the end date to the last second of that day
            Criteria criteria2 = new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), InvReportsUtil.getInstance().getLongValueOfDate(startDate), QueryConstants.GREATER_THAN);
            // The window follows the same rule as the per-user detailed query: both bounds are
            // strict, and the end is shifted by 86399000 ms.
            criteria2 = criteria2.and(new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), InvReportsUtil.getInstance().getLongValueOfDate(endDate) + 86399000L, QueryConstants.LESS_THAN));
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria2);
        }
        final String customGroup = request.getParameter("customGroup");
        // Restricting to the group inside the subquery means computers outside the group are
        // removed before summing. The value "all" skips the filter, and any other non-numeric
        // value throws NumberFormatException.
        if (customGroup != null && !"all".equalsIgnoreCase(customGroup)) {
            final Long customGroupID = Long.parseLong(customGroup);
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            final Criteria criteria2 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria2);
        }
        // Passes null when none of the rule name, date pair or custom group filters applied.
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
}
