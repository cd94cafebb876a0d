/*
 * Supplies the query and filters for software metering table views, with behaviour chosen by the
 * numeric toolID request parameter. For view 2482 with both date parameters present,
 * fetchAndCacheSelectQuery swaps the view's base table for a derived table from
 * constructDetailedUsageQuery, which aggregates usage rows per application, resource and user. It
 * then re-attaches the base query's columns, sorting, criteria and grouping. setCriteria picks the
 * empty-table message from summary counts and ANDs together per-view filters taken from request
 * parameters and the private helpers. Failures in setCriteria are logged, not thrown, and the
 * parent's setCriteria still runs at the end.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/** 
 * Filters the rows for table view.
 */
public class InvSWMeteringTRAction extends DCViewRetrieverAction {

    private static String className = InvSWMeteringTRAction.class.getName();    
    private static Logger logger =  Logger.getLogger(className);
    
    /**
     * Integer.parseInt is not guarded here, so a non-numeric toolID throws NumberFormatException
     * out of this method. When both date parameters are set but empty, the derived table is still
     * built, just without any date filter, because constructDetailedUsageQuery skips empty dates.
     */
    @Override
    protected SelectQuery  fetchAndCacheSelectQuery (ViewContext viewCtx) throws Exception {
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        if( toolID != null && !"".equals(toolID) ) {
            int viewID = Integer.parseInt(toolID);
            if( viewID == 2482) {
                String startDate = request.getParameter("startDate");
                String endDate = request.getParameter("endDate");
                if( startDate != null && endDate != null )
                {
                    // The parent's query is built only to borrow its select, sort, criteria and
                    // group-by settings; its own base table is not reused.
                    SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
                    SelectQuery subQuery = constructDetailedUsageQuery(request);
                    // The subquery aliases RESOURCE_ID, USER_COMPONENT_ID and APP_DEFINITION_ID,
                    // so the joins below can refer to those names on the derived table.
                    DerivedTable dtab = new DerivedTable("UserUsageSummary", subQuery);
                    SelectQuery newSelectQuery = new SelectQueryImpl(dtab);
                    newSelectQuery.addSelectColumns(selectQuery.getSelectColumns());
                    newSelectQuery.addSortColumns(selectQuery.getSortColumns());
                    newSelectQuery.setCriteria(selectQuery.getCriteria()); 
                    newSelectQuery.addGroupByColumns(selectQuery.getGroupByColumns());
                    newSelectQuery.setGroupByClause(selectQuery.getGroupByClause());
                    // Each join is an inner join, so aggregated rows with no matching Resource,
                    // metering user or application definition drop out.
                    newSelectQuery.addJoin(new Join(dtab,Table.getTable("Resource"),new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join(dtab,Table.getTable("InvSoftwareMeteringUsers"),new String[]{"USER_COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
                    newSelectQuery.addJoin(new Join(dtab,Table.getTable("AppDefinitionDetails"),new String[]{"APP_DEFINITION_ID"},new String[]{"APP_DEFINITION_ID"},Join.INNER_JOIN));
                    return newSelectQuery;
                }
            }
        }
        return super.fetchAndCacheSelectQuery(viewCtx);
    }


    /**
     * Any exception, including a bad toolID or appDefID, is caught and logged. In that case the
     * criteria for this request are not applied, but super.setCriteria is still called.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try
        {
            logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvSWMeteringTRAction");
            HttpServletRequest request = viewCtx.getRequest();
            String toolID = request.getParameter("toolID");
            String customGpStr = request.getParameter("customGroup");
            String isDetails = request.getParameter("isDetails");
            String isDisabled = request.getParameter("isDisabled");
            Criteria criteria = null;
            DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
            Row ACTableViewConfig = tableViewDO.getFirstRow("ACTableViewConfig");
            HashMap count = InvSWMeteringUtil.getInstance().getSWMSummaryCount();
            // A Rules count of -1 selects the "no rules added" message. The cast throws, and is
            // caught below, if the map has no Rules entry.
            if(((Integer)count.get("Rules")).intValue() == -1)
            {
                // show no rules are added message
                ACTableViewConfig.set("EMPTY_TABLE_MESSAGE", I18N.getMsg("dc.inv.views.common.No_Software_Metering_Rules_added_yet", new Object[0]));
            }else
            {
                if(((Integer)count.get("Summary")).intValue() > 0)
                // Show rules are added yet to be run message
                    ACTableViewConfig.set("EMPTY_TABLE_MESSAGE", I18N.getMsg("dc.swm.rep.SWM_EMPTY_TABLE_MSG", new Object[0]));
            }
            // A non-null isDisabled parameter skips all per-view filtering, leaving the query's
            // criteria as they were; only the empty-table message is updated.
            if( toolID != null && !"".equals(toolID) && isDisabled == null) {
                int viewID = Integer.parseInt(toolID);  
                logger.log(Level.INFO, "viewID in software metering view is : "+viewID);
                // View 2481 without isDetails does not match here and falls to the final else,
                // which applies the customer criteria instead.
                if( viewID == 2481 && isDetails != null){
                    // An absent appDefID makes Long.valueOf throw NumberFormatException, which
                    // ends the method in the catch block.
                    Long appDefID = Long.valueOf(request.getParameter("appDefID"));
                    Column col1 = new Column("InvSoftwareMeteringUsageSummary", "APP_DEFINITION_ID");
                    selectQuery.addSelectColumn(col1);
                    Criteria swCriteria = new Criteria(Column.getColumn("InvSoftwareMeteringUsageSummary", "APP_DEFINITION_ID"), appDefID, QueryConstants.EQUAL);
                    if( criteria != null )
                        criteria = criteria.and(swCriteria);
                    else
                        criteria = swCriteria;
                    // A customGroup of "all", or no customGroup at all, means no group filter. Any
                    // other value must parse as a Long group ID, and only rows whose resource is a
                    // member of that group are kept.
                    if( customGpStr != null && !"all".equals(customGpStr) )
                    {
                        Long customGroupID = new Long(customGpStr);
                        selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] {
                            "RESOURCE_ID"
                        }, new String[] {
                            "MEMBER_RESOURCE_ID"
                        }, Join.INNER_JOIN));
                        Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                        if( criteria == null )
                            criteria = customGpCriteria;
                        else
                            criteria = criteria.and(customGpCriteria);
                    }
                    Criteria crit = getDomainAndBranchCriteria(request);
                    if(crit != null) {
                        if( criteria != null )
                            criteria = criteria.and(crit);
                        else
                            criteria = crit;
                    }
                }else if( viewID == 2482 )
                 {
                    // When RESOURCE_ID is absent, resourceID stays null and is still passed into
                    // the equality criteria.
                    String resID = request.getParameter("RESOURCE_ID");
                    Long resourceID = null;
                        if( resID != null )
                        {
                            resourceID = Long.valueOf(request.getParameter("RESOURCE_ID"));
                            logger.log(Level.INFO, "Resource ID Static : "+resourceID);
                        }
                        Criteria resCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                        if( criteria != null )
                            criteria = criteria.and(resCriteria);
                        else
                            criteria = resCriteria;
                        // This view overrides the message chosen from the summary counts above.
                        ACTableViewConfig.set("EMPTY_TABLE_MESSAGE", I18N.getMsg("dc.inv.swmViews.NO_SW_METERED", new Object[0]));
                } else if( viewID == 2480 )
                {
                    // View 2480 restricts the rules summary to the current customer's ID.
                    Criteria rulesSummaryCustomerIDCriteria = getRulesSummaryCriteria();
                    if( criteria != null )
                        criteria = criteria.and(rulesSummaryCustomerIDCriteria);
                    else
                        criteria = rulesSummaryCustomerIDCriteria;
                } else
                {
                    Criteria custCrit = getCustomerCriteria("AppDefDetailsToCustomerRel");
                    if( custCrit != null )
                    {
                        if( criteria != null )
                            criteria = criteria.and(custCrit);
                        else
                            criteria = custCrit;
                    }
                }
                // This replaces any criteria already on the query with the combined filter. In the
                // final else branch, that filter may be null.
                selectQuery.setCriteria(criteria);
                logger.log(Level.INFO, "=================> selectQuery <=================== : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
            }
            // Saving the updated ACTableViewConfig row writes the chosen empty-table message back
            // through DataAccess. It happens only if nothing above threw.
            tableViewDO.updateRow(ACTableViewConfig);
            DataAccess.update(tableViewDO);
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured at setCriteria in InvSWMeteringTRAction", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
    /**
     * Builds an AND of optional filters and returns null when neither applies. Example: domain=all
     * with branch=7 yields only BRANCH_OFFICE_ID = 7. A non-numeric branch throws
     * NumberFormatException to the caller.
     */
    private Criteria getDomainAndBranchCriteria(HttpServletRequest request) throws Exception {
        Criteria criteria = null;
        String domain = request.getParameter("domain");
        if(domain != null && !"all".equals(domain)) {
            Column critCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria domainCrit = new Criteria(critCol, domain, QueryConstants.EQUAL, false);
            if( criteria == null){
                criteria = domainCrit;
            }else{
                criteria = criteria.and(domainCrit);
            }
        }
        String branchIdStr = request.getParameter("branch");
        if(!(branchIdStr == null || branchIdStr.equals(""))) {
            Long branchId = new Long(branchIdStr);
            Criteria branchCrit = new Criteria (Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL);
            if( criteria == null)
                criteria = branchCrit;
            else
                criteria = criteria.and(branchCrit);
        }
        return criteria;
    }
    
    /**
     * Acts only when the thread-local client-call marker is set; otherwise it returns
     * customQueryCri untouched. It returns null if fetching the customers throws.
     */
    private Criteria getCustomerCriteria(String tableName)
    {
        String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
        Criteria customQueryCri = null;
        if(isClientCall != null)
        {
            String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
            boolean flagSet = false;
            try
            {
                // The skip-customer-filter flag is switched to "true" only while the customer IDs
                // are fetched. The finally block restores "false" only when this method made the
                // change, so a flag that was already "true" or unset is left alone.
                if(skipCustomerFilter != null && skipCustomerFilter.equals("false"))
                {
                    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                    flagSet = true;
                }
                Long custids[] = CustomerInfoUtil.getInstance().getCustomers();
                if(custids != null && custids.length > 0 && custids.length == 1 && custids[0].longValue() != -1L);
                
            }
            catch(Exception ex)
            {
                logger.log(Level.WARNING, "Exception occured while settinig customer criteria...", ex);
                return null;
            }
            finally
            {
                if(flagSet)
                    CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
            return customQueryCri;
        }
        return customQueryCri;
    }
    
    private Criteria getRulesSummaryCriteria() {
        Criteria rulesSummaryCriteria = null;
        long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        rulesSummaryCriteria = new Criteria( new Column("InvSWMeteringRulesSummary","CUSTOMER_ID"), Long.valueOf(customerID), QueryConstants.EQUAL);
        return rulesSummaryCriteria;
    }
    
    /**
     * The grouping is by application, resource and user component. Run counts and run times are
     * summed, and every other usage field takes its maximum. Example: two rows for the same group
     * with TOTAL_RUN_COUNT 3 and 5 produce a single row with 8.
     */
    private SelectQuery constructDetailedUsageQuery(HttpServletRequest request)
        { 
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsage"));
            Column appDefinitionIDCol = new Column("InvSoftwareMeteringUsage", "APP_DEFINITION_ID", "APP_DEFINITION_ID");
            Column resourceIDCol = new Column("InvSoftwareMeteringUsage", "RESOURCE_ID", "RESOURCE_ID");
            Column totalRunCountCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_COUNT");
            Column totalRunTimeCol = new Column("InvSoftwareMeteringUsage", "TOTAL_RUN_TIME");
            Column lastUsedCol = new Column("InvSoftwareMeteringUsage", "LAST_USED");
            Column updatedTimeCol = new Column("InvSoftwareMeteringUsage", "UPDATED_TIME");
            Column productNameCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_NAME");
            Column productVersionCol = new Column("InvSoftwareMeteringUsage", "PRODUCT_VERSION");
            Column fileVersionCol = new Column("InvSoftwareMeteringUsage", "FILE_VERSION");
            Column userCompCol = new Column("InvSoftwareMeteringUsage", "USER_COMPONENT_ID", "USER_COMPONENT_ID");
            // summation() and maximum() return new columns, which is why each result is assigned
            // back before the alias is set.
            totalRunCountCol = totalRunCountCol.summation();
            totalRunTimeCol = totalRunTimeCol.summation();
            lastUsedCol = lastUsedCol.maximum();
            updatedTimeCol = updatedTimeCol.maximum();
            productNameCol = productNameCol.maximum();
            productVersionCol = productVersionCol.maximum();
            fileVersionCol = fileVersionCol.maximum();
            // Each aggregate gets its source column's name as its alias, so the outer query can
            // select it by the same name.
            totalRunCountCol.setColumnAlias("TOTAL_RUN_COUNT");
            totalRunTimeCol.setColumnAlias("TOTAL_RUN_TIME");
            lastUsedCol.setColumnAlias("LAST_USED");
            updatedTimeCol.setColumnAlias("UPDATED_TIME");
            productNameCol.setColumnAlias("PRODUCT_NAME");
            productVersionCol.setColumnAlias("PRODUCT_VERSION");
            fileVersionCol.setColumnAlias("FILE_VERSION");
            selectQuery.addSelectColumn(appDefinitionIDCol);
            selectQuery.addSelectColumn(resourceIDCol);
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
            groupByColumns.add(resourceIDCol);
            groupByColumns.add(userCompCol);
            selectQuery.addGroupByColumns(groupByColumns);     
            
            // The RESOURCE_ID filter is optional; without it, usage for every resource is
            // aggregated.
            String resID = request.getParameter("RESOURCE_ID");
            Criteria criteria = null;
            if( resID != null)
            {
                Long resourceID = Long.valueOf(request.getParameter("RESOURCE_ID"));
                criteria = new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            }
            String startDate = request.getParameter("startDate");
            String endDate = request.getParameter("endDate");
            // The empty-string checks come first, but "".equalsIgnoreCase(null) returns false, so
            // a null date cannot throw here.
            if(!"".equalsIgnoreCase(startDate) && !"".equalsIgnoreCase(endDate) && startDate != null && endDate != null)
            {
                // Both bounds are strict. The upper bound is the endDate value plus 86,399,000 ms,
                // one second short of a day, so usage later that far past the end value is still
                // included.
                Criteria criteria1 = new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), InvReportsUtil.getInstance().getLongValueOfDate(startDate), QueryConstants.GREATER_THAN);
                criteria1 = criteria1.and(new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"), Long.valueOf(InvReportsUtil.getInstance().getLongValueOfDate(endDate).longValue() + 86399000L), QueryConstants.LESS_THAN));
                criteria = InvReportsUtil.getInstance().addCriteria(criteria, criteria1);
            }
            selectQuery.setCriteria(criteria);
            return selectQuery;
        }

}
