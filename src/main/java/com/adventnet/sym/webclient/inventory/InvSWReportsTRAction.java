/*
 * Builds and filters the database queries behind the software inventory report views.
 * fetchAndCacheSelectQuery rebuilds the parent's query on InvSW for three views, adding joins and
 * two count columns taken from the network-wide, domain or branch summary tables. setCriteria then
 * picks a criteria builder by the numeric toolID and puts its result on the query. Two
 * thread-local table names carry the chosen summary tables from the helpers that set them to the
 * code that reads them, and setCriteria's finally block restores their defaults. Most filters come
 * from request parameters, where a missing value or "all" adds no condition.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Overrides two query hooks of DCViewRetrieverAction. All shared state is static, so the
 * per-request choice of summary tables is held in the thread-locals below rather than in instance
 * fields.
 */
public class InvSWReportsTRAction extends DCViewRetrieverAction {

    static String className = InvSWReportsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * holds the table name for inv tech sw summary which might be InvTechSWSummary, InvTechSWDomainSummary
     * or InvTechSWBranchSummary based on the request params, held per request thread
     */
    private static final ThreadLocal<String> technicianTableName = ThreadLocal.withInitial(() -> "InvTechSWSummary");

    /**
     * holds the table name for sw summary which might be InvSWSummary, InvSWDomainSummary
     * or InvSWBranchSummary based on the request params, held per request thread
     */
    private static final ThreadLocal<String> networkTableName = ThreadLocal.withInitial(() -> "InvSWSummary");
    
    /**
     * Default technician summary table that setCriteria writes back into technicianTableName in
     * its finally block; it equals that thread-local's initial value.
     */
    private static final String BASE_TABLE_NAME = "InvTechSWSummary";
    /**
     * Starts from the parent's query and, for three view ids, returns a rebuilt query instead. The
     * "domain" parameter wins over "branch": with domain=CORP and branch=5 only the domain summary
     * tables are joined here. For any other view, or when a step inside a try block throws, the
     * parent's query is returned with DISTINCT set, so the view still loads without the extra
     * count columns. Every returned query is DISTINCT, which collapses identical rows that the
     * left joins may repeat.
     */
    public SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        String viewName = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        logger.log(Level.INFO, "Inventory Management : inside fetchAndCacheSelectQuery method for the view : "+viewName);

        //for software summary view need to add the total software count and managed count
        if("InvSWSummary".equals(viewName)) {
            // Called outside the try block, so a failure while copying the parent's query
            // propagates to the caller instead of falling back to the parent's query.
            SelectQuery modifiedSelectQeury = getModifiedSelectQuery(selectQuery);
            try {
                String domain = request.getParameter("domain");
                String branch = request.getParameter("branch");

                if(domain != null && !"all".equals(domain)) {
                    modifiedSelectQeury = getSWDomainSummary(modifiedSelectQeury, request);
                }
                else if(branch != null && !"all".equals(branch)) {
                    modifiedSelectQeury = getSWBranchSummary(modifiedSelectQeury, request);
                }
                else {
                    modifiedSelectQeury = getSWSummary(modifiedSelectQeury, request); 
                }
                // The SQL is logged before setDistinct runs, so the logged text does not show the
                // DISTINCT keyword.
                logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(modifiedSelectQeury));
                modifiedSelectQeury.setDistinct(true);
                return modifiedSelectQeury;
            }
            catch(Exception ex) {
                // After logging, control leaves the catch and reaches the fallback at the end of
                // the method; the partly built query is dropped and the parent's query is returned
                // instead.
                logger.log(Level.SEVERE, "Exception occured while adding select column for the view : "+viewName, ex);
                logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(modifiedSelectQeury));
            }
        }
        else if("InvSoftware".equals(viewName) || "InvProhbSoftware".equals(viewName)) {
            // The two list views start from a lighter rebuild with only the managed-software and
            // manufacturer joins; the count joins then follow the same domain, branch, network
            // order as the summary view.
            SelectQuery modifiedSelectQeury = getModifiedSelectQueryForInvSoftware(selectQuery);
            try {
                String domain = request.getParameter("domain");
                String branch = request.getParameter("branch");
                if(domain != null && !"all".equals(domain)) {
                    modifiedSelectQeury = getSWDomainSummary(modifiedSelectQeury, request);
                }
                else if(branch != null && !"all".equals(branch)) {
                    modifiedSelectQeury = getSWBranchSummary(modifiedSelectQeury, request);
                }
                else {
                    modifiedSelectQeury = getSWSummary(modifiedSelectQeury, request); 
                }
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
                // misspelled parameter leaves out the scheduled-report joins. Both extra joins
                // hang off InvManagedSW, which the rebuilt query already joins.
                boolean isScheduleReport = Boolean.parseBoolean(request.getParameter("isScheduledReport"));
                if(isScheduleReport){
                modifiedSelectQeury=addSwCategory(modifiedSelectQeury);
                modifiedSelectQeury=addResourceJoin(modifiedSelectQeury,request);
                }
                logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(modifiedSelectQeury));
                modifiedSelectQeury.setDistinct(true);
                return modifiedSelectQeury;
            }
            catch(Exception ex) {
                logger.log(Level.SEVERE, "Exception occured while adding select column for the view : "+viewName, ex);
                logger.log(Level.INFO, "Select query for software view : "+viewName+" = "+RelationalAPI.getInstance().getSelectSQL(modifiedSelectQeury));
            }
        }
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Adds joins only when the saved criteria text of the scheduled report mentions
     * Resource.DOMAIN_NETBIOS_NAME, matched case-insensitively through toLowerCase. The chain
     * InvManagedSW to InvSWDomainSummary to Resource, joining DOMAIN_ID to RESOURCE_ID, makes that
     * column reachable from the software query. The scheduleID parameter is passed on unchecked,
     * and the criteria string returned for it must be non-null for the toLowerCase call.
     */
    private SelectQuery addResourceJoin(SelectQuery modifiedSelectQuery, HttpServletRequest request) {
    String scheduleID = request.getParameter("scheduleID");
        String criteria = ReportCriteriaUtil.getInstance().getScheduleReportCriteriaString(scheduleID);
    if(criteria.toLowerCase().contains("resource.domain_netbios_name")){
      modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWDomainSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
      modifiedSelectQuery.addJoin(new Join("InvSWDomainSummary", "Resource", new String[] {"DOMAIN_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
    }
    return modifiedSelectQuery;
    }

    /**
     * Joins the per-domain network summary and selects its SW_COUNT under the alias
     * InvSWSummary.SW_COUNT, so the view reads one column name whatever the scope. The managed
     * count, aliased InvTechSWSummary.SW_COUNT, comes from the per-technician domain table only
     * for a user who does not manage all computers on a non-MSP setup. Otherwise it reads the same
     * network domain column, so both counts are equal. The domain table names are stored in the
     * thread-locals for later criteria building.
     */
    public SelectQuery getSWDomainSummary(SelectQuery modifiedSelectQuery,
            HttpServletRequest request) {
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWDomainSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        InvSWReportsTRAction.technicianTableName.set("InvTechSWDomainSummary");
        InvSWReportsTRAction.networkTableName.set("InvSWDomainSummary");
        Column countCol = Column.getColumn("InvSWDomainSummary", "SW_COUNT", "InvSWSummary.SW_COUNT");
        Long technicianID=SYMClientUtil.getLoginId(request);
        Boolean isAdmin=DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        Column managedCol;
        // Comparing each Boolean with true unboxes it; the technician table is joined only when
        // both the all-computers flag and the MSP flag are false.
        if(isAdmin !=true && isMSP !=true){
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvTechSWDomainSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        managedCol = Column.getColumn("InvTechSWDomainSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        }
        else{
        managedCol = Column.getColumn("InvSWDomainSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        }
        modifiedSelectQuery.addSelectColumn(countCol);
        modifiedSelectQuery.addSelectColumn(managedCol);
        return modifiedSelectQuery;
    }

    /**
     * Reaches the category tables through InvManagedSW. It is used only for scheduled reports of
     * the two list views, whose lighter base query has no category joins of its own.
     */
    public SelectQuery addSwCategory(SelectQuery modifiedSelectQuery){
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWCategoryRel", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSWCategoryRel", "InvSWCategory", new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, Join.LEFT_JOIN));
        return modifiedSelectQuery;
    }

    /**
     * Branch counterpart of getSWDomainSummary: the same joins, aliases and admin or MSP choice,
     * using the branch summary tables and storing the branch table names in the thread-locals.
     */
    public SelectQuery getSWBranchSummary(SelectQuery modifiedSelectQuery,
            HttpServletRequest request) {
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWBranchSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        InvSWReportsTRAction.technicianTableName.set("InvTechSWBranchSummary");
        InvSWReportsTRAction.networkTableName.set("InvSWBranchSummary");
        Column countCol = Column.getColumn("InvSWBranchSummary", "SW_COUNT", "InvSWSummary.SW_COUNT");
        Long technicianID=SYMClientUtil.getLoginId(request);
        Boolean isAdmin=DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        Column managedCol; 
        if(isAdmin !=true && isMSP !=true){
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvTechSWBranchSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        managedCol = Column.getColumn("InvTechSWBranchSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        }
        else{
        managedCol = Column.getColumn("InvSWBranchSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        }
        modifiedSelectQuery.addSelectColumn(countCol);
        modifiedSelectQuery.addSelectColumn(managedCol);

        return modifiedSelectQuery;
    }

    /**
     * Network-wide counterpart: joins InvSWSummary and, for technicians limited to some computers,
     * InvTechSWSummary. In the admin or MSP case the managed column still names the table
     * InvTechSWSummary. That name resolves only through the aliased second join of InvSWSummary,
     * so removing that join would leave the column pointing at a table absent from the query.
     */
    public SelectQuery getSWSummary(SelectQuery modifiedSelectQuery,
            HttpServletRequest request) {
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        Long technicianID=SYMClientUtil.getLoginId(request);
        InvSWReportsTRAction.technicianTableName.set("InvTechSWSummary");
        InvSWReportsTRAction.networkTableName.set("InvSWSummary");
        Column countCol = Column.getColumn("InvSWSummary", "SW_COUNT", "InvSWSummary.SW_COUNT");
        Boolean isAdmin=DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        Column managedCol; 
        if(isAdmin !=true && isMSP !=true){
        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvTechSWSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        managedCol = Column.getColumn("InvTechSWSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        }
        else{
        //for admins the network summary is joined again under the technician summary alias

        modifiedSelectQuery.addJoin(new Join("InvManagedSW", "InvSWSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"},"InvManagedSW","InvTechSWSummary", Join.LEFT_JOIN));
        managedCol = Column.getColumn("InvTechSWSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");

        }
        modifiedSelectQuery.addSelectColumn(countCol);
        modifiedSelectQuery.addSelectColumn(managedCol);
        return modifiedSelectQuery;
    }

    /**
     * Builds a fresh query rooted at InvSW that carries over the parent's select, sort, criteria
     * and grouping, then adds the joins that the summary columns and filters refer to.
     * Managed-software and manufacturer are inner joins, so software lacking either row drops out.
     * License usage, compliance type, category, license and custom fields are left joins, so a
     * missing row gives nulls instead of removing the software. The category, compliance and
     * manufacturer filters in getCriteriaForSWSummary rely on tables joined here.
     */
    private SelectQuery getModifiedSelectQuery(SelectQuery selectQuery) {
        SelectQuery modifiedSelectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        modifiedSelectQuery.addSelectColumns(selectQuery.getSelectColumns());
        modifiedSelectQuery.addSortColumns(selectQuery.getSortColumns());
        modifiedSelectQuery.setCriteria(selectQuery.getCriteria());
        modifiedSelectQuery.addGroupByColumns(selectQuery.getGroupByColumns());
        modifiedSelectQuery.setGroupByClause(selectQuery.getGroupByClause());
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[] {"SOFTWARE_ID"}, new String[] {"MANAGED_SW_ID"}, Join.INNER_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.INNER_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSWComplianceType", new String[] {"COMPLIANT_STATUS"}, new String[] {"COMPLIANCE_TYPE"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvSWCategoryRel", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSWCategoryRel", "InvSWCategory", new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvLicenseToSWRel", new String[] {"SOFTWARE_ID"}, new String[] {"MANAGED_SW_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvLicenseToSWRel", "InvSWLicense", new String[] {"LICENSE_ID"}, new String[] {"LICENSE_ID"}, Join.LEFT_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW","InvSWCustomFields",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
        return modifiedSelectQuery;
    }

    /**
     * Same copy of the parent's query as getModifiedSelectQuery but with only the two inner joins.
     * Category tables are added later by addSwCategory, and only for scheduled reports.
     */
    private SelectQuery getModifiedSelectQueryForInvSoftware(SelectQuery selectQuery) {
        SelectQuery modifiedSelectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        modifiedSelectQuery.addSelectColumns(selectQuery.getSelectColumns());
        modifiedSelectQuery.addSortColumns(selectQuery.getSortColumns());
        modifiedSelectQuery.setCriteria(selectQuery.getCriteria());
        modifiedSelectQuery.addGroupByColumns(selectQuery.getGroupByColumns());
        modifiedSelectQuery.setGroupByClause(selectQuery.getGroupByClause());
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[] {"SOFTWARE_ID"}, new String[] {"MANAGED_SW_ID"}, Join.INNER_JOIN));
        modifiedSelectQuery.addJoin(new Join("InvSW", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.INNER_JOIN));
        return modifiedSelectQuery;
    }
 
    /**
     * Chooses a criteria builder from the numeric toolID and passes its result to
     * selectQuery.setCriteria; a null result leaves the query's criteria as it was. Several
     * branches also add joins to selectQuery directly. Any exception is logged and wrapped in a
     * RuntimeException. Either way the finally block first resets both thread-locals, so the next
     * request on the same thread starts from InvTechSWSummary and InvSWSummary. The parent's
     * setCriteria runs only on success.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
	    logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvSWReportsTRAction");
	    HttpServletRequest request = viewCtx.getRequest();
	    String toolID = request.getParameter("toolID");

        Long technicianID=SYMClientUtil.getLoginId(request);
        try {
            Criteria criteria = null;
            // A missing or empty toolID leaves the criteria untouched. A non-numeric toolID or
            // filter value throws NumberFormatException, which the catch block logs and rethrows,
            // so the view is not listed without its criteria.
            if(toolID != null && !"".equals(toolID)) {
                int viewID = Integer.parseInt(toolID);
                // Order matters here: getCriteriaForSWSummary sets the thread-local table names
                // from the domain and branch parameters, and only after that is
                // technicianTableName read for the technician criteria. For example, with
                // domain=CORP the technician criteria is built on InvTechSWDomainSummary. Reading
                // it first would use the default InvTechSWSummary.
                if(viewID == 2121 || viewID == 1131) {
                    criteria = getCriteriaForSWSummary(request);
                    criteria = InvDBUtil.getInstance().getTechnicianCriteriaForSWViews(criteria, technicianID, InvSWReportsTRAction.technicianTableName.get(), "SOFTWARE_ID");
                    criteria = getSoftwareFamilyCriteria(criteria, request);
                }
                else if(viewID == 4202) {
                    criteria = getCriteriaForCompBySW(request);
                    // A numeric customGroup restricts computers to that group's members through an
                    // inner join from Resource to CustomGroupMemberRel. A non-numeric value throws
                    // NumberFormatException, which the catch block wraps.
                    String customGpStr = request.getParameter("customGroup");
                    if(customGpStr != null && !"all".equals(customGpStr)) {
                        Long customGroupID = new Long(customGpStr);
                        selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",
                                    new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"},
                                    Join.INNER_JOIN));
                        Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                        criteria = InvReportsUtil.getInstance().addCriteria(criteria, customGpCriteria);
                    }
                    criteria = getSWArchitectureCriteria(request, criteria);

                    // The live-status condition is ANDed on only when InvUtil returns one;
                    // otherwise the criteria stays as built.
                    Criteria liveStatusCriteria = InvUtil.getInstance().getLiveStatusCriteria(request);
                    if (liveStatusCriteria != null) {
                        criteria = criteria.and(liveStatusCriteria);
                    }
                }

                else if(viewID == 1133) {
                    // With details=true the prohibited-software builder is used, and the
                    // architecture filter is added only for the InvProhibitedSWDetail view, with
                    // the name compared ignoring case. Any other value uses the summary builder
                    // plus the technician criteria, without the software family filter that views
                    // 2121 and 1131 get.
                    String details = request.getParameter("details");
                    if("true".equals(details)) {
                        criteria = getCriteriaForProhibitedSW(request);
                        String viewName = viewCtx.getUniqueId();
                        if(viewName.equalsIgnoreCase("InvProhibitedSWDetail")) {
                            criteria = getSWArchitectureCriteria(request, criteria);
                        }
                    }
                    else {
                        criteria = getCriteriaForSWSummary(request);
                        criteria = InvDBUtil.getInstance().getTechnicianCriteriaForSWViews(criteria, technicianID, InvSWReportsTRAction.technicianTableName.get(), "SOFTWARE_ID");
                    }
                }
                else if(viewID == 1132) {
                    String pageType = request.getParameter("pageType");
                    // On the home page, the first ACTableViewConfig row of the view's
                    // configuration gets a PAGELENGTH of 5. This changes the view model reached
                    // through viewCtx, not the query.
                    if(pageType != null && pageType.equalsIgnoreCase("homePage")) {
                        DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
                        Row ACTableViewConfig = tableViewDO.getFirstRow("ACTableViewConfig");
                        ACTableViewConfig.set("PAGELENGTH",new Integer(5));
                    }
                    criteria = getCriteriaForRecentlyInstalledSW(request);
                    criteria = getSWArchitectureCriteria(request, criteria);
                    String customGpStr = request.getParameter("customGroup");
                    if(customGpStr != null && !"all".equals(customGpStr)) {
                        Long customGroupID = new Long(customGpStr);
                        
                        // The group filter is an equality on GROUP_RESOURCE_ID ANDed with a
                        // not-null test on the same column, then added to the criteria built so
                        // far.
                        Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                        customGpCriteria = customGpCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), null, QueryConstants.NOT_EQUAL));
                        criteria = InvReportsUtil.getInstance().addCriteria(criteria, customGpCriteria);
                    }
                }
                else if(viewID == 1134) {
		    criteria = getCriteriaForSWUsage(request);
                    String customGpStr = request.getParameter("customGroup");
                    if(customGpStr != null && !"all".equals(customGpStr)) {
                        Long customGroupID = new Long(customGpStr);
                        selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",
                                    new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"},
                                    Join.INNER_JOIN));
                        Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                        criteria=InvReportsUtil.getInstance().addCriteria(criteria, customGpCriteria);
                    }
                }
           else if(viewID == 1137) {
                    selectQuery = getCriteriaForSWWithKeyReport(request,selectQuery);
                    logger.log(Level.INFO, "Inventory Management : Criteria for Software report view with view id : "+viewID+ " is : " +selectQuery.getCriteria());
        
                }
                logger.log(Level.INFO, "Inventory Management : Criteria for Software report view with view id : "+viewID+" is : "+criteria);
                // A null criteria means no builder ran for this toolID or the builder returned
                // nothing, so the query's existing criteria is kept.
                if(criteria != null) {
                    selectQuery.setCriteria(criteria);
                } 
                
                logger.log(Level.FINE, "Inventory Management : Select Query for Software report view with view id : "+viewID+" is : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
            }
        }
        catch(Exception ex) {
            // Wrapping lets checked exceptions leave this method, which declares none; the finally
            // block still runs before the exception reaches the caller.
            logger.log(Level.WARNING, "Inventory Management : Exception occured while setting criteria for software report views", ex);
            throw new RuntimeException(ex);
        }
        finally {
//        To reset the table name, also when the criteria could not be set
	    	InvSWReportsTRAction.technicianTableName.set(InvSWReportsTRAction.BASE_TABLE_NAME);
	    	InvSWReportsTRAction.networkTableName.set("InvSWSummary");
        }
        super.setCriteria(selectQuery, viewCtx);

    }

    /**
     * Adds an equality filter on InvSW.SW_FAMILY, where family 1 also matches family 2. So
     * swfamily=1 yields SW_FAMILY = 1 OR SW_FAMILY = 2, while swfamily=3 yields only SW_FAMILY =
     * 3. A missing value, or "all" in any letter case, adds nothing; a non-numeric value throws
     * NumberFormatException.
     */
    private Criteria getSoftwareFamilyCriteria(Criteria criteria,
            HttpServletRequest request) {
        String swFamily = request.getParameter("swfamily");
        if(swFamily != null && !"all".equalsIgnoreCase(swFamily)) {
            Criteria famcriteria = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), new Integer(Integer.parseInt(swFamily)), QueryConstants.EQUAL);
            if("1".equalsIgnoreCase(swFamily)){
                famcriteria = famcriteria.or(Column.getColumn("InvSW", "SW_FAMILY"), new Integer(2), QueryConstants.EQUAL);
            }
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, famcriteria);
        }
        return criteria;
    }

    /**
     * Criteria to be applied for Computer By Software view: domain, branch, scope and the selected software
     */
    private Criteria getCriteriaForCompBySW(HttpServletRequest request) throws Exception {
        // The domain and branch filter comes first, and calling it also records the matching
        // summary table names in the thread-locals.
        Criteria criteria = getDomainAndBranchCriteria(request);
        Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, scopeCriteria);
        
        String swIDStr = request.getParameter("softwareID");
        String view  = request.getParameter("view");

        // With view=details, softwareID filters on InvManagedSW.MANAGED_SW_ID and the usage and
        // member-software filters also apply. With any other view value it filters on
        // InvComputerToManagedSWRel.MANAGED_SW_ID instead and skips those two filters. A missing
        // softwareID adds no software filter in either case, and a non-numeric one throws
        // NumberFormatException.
        if("details".equals(view)) {

            if(swIDStr != null) {
                Long swID = new Long(swIDStr);
                Criteria swCrit = new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), swID, QueryConstants.EQUAL);
                criteria = InvReportsUtil.getInstance().addCriteria(criteria, swCrit);
            }
            Criteria swUsageCrit = getSWUsageCriteria(request);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, swUsageCrit);

            Criteria childSWCriteria = getChildSWCriteria(request);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, childSWCriteria);


        }
        else if(swIDStr != null) {
            Long swID =  new Long(swIDStr);
            Criteria swCrit = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), swID, QueryConstants.EQUAL);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, swCrit);
        }
        return criteria;
    }

    /**
     * Returns a filter on a single InvSW.SOFTWARE_ID taken from memberSoftware, or null when the
     * parameter is missing or "all"; the caller passes the null on to addCriteria.
     */
    private Criteria getChildSWCriteria(HttpServletRequest request)throws Exception {
        String swIDStr = request.getParameter("memberSoftware");
        if(swIDStr != null && !"all".equals(swIDStr)) {
            Long swID = new Long(swIDStr);
            Criteria swCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
            return swCrit;
        }
        return null;
    }

    /**
     * Criteria to be applied for PROHIBITED SOFTWARE details.....scope, domain, branch, prohibitedStatus
     */
    private Criteria getCriteriaForProhibitedSW(HttpServletRequest request) throws Exception {
        Criteria criteria = getDomainAndBranchCriteria(request);
        Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, scopeCriteria);

        // A numeric accessType filters on InvSW.IS_USAGE_PROHIBITED; a missing value or "all" adds
        // nothing.
        Criteria accessTypeCrit = getAccessTypeCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, accessTypeCrit);

        String softwareID = request.getParameter("swID");
        // A present but non-numeric swID throws NumberFormatException, which setCriteria logs and
        // rethrows.
        if (softwareID != null) {
        	Criteria swCri = new Criteria(new Column("InvSW", "SOFTWARE_ID"), Long.valueOf(Long.parseLong(softwareID)), QueryConstants.EQUAL);
        	criteria = InvReportsUtil.getInstance().addCriteria(criteria, swCri);
        }

        
        return criteria;
    }
    /**
     * Criteria for 'Recently installed Software'.....scope, domain, branch, installedDate
     */
    private Criteria getCriteriaForRecentlyInstalledSW(HttpServletRequest request) throws Exception {
        // Combines the domain, branch and scope filters with an install-date window on
        // InvSWInstalled.INSTALLED_DATE.
        Criteria criteria = getDomainAndBranchCriteria(request);
        Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, scopeCriteria);

        String period = request.getParameter("period");
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        Criteria periodCrit = null;
        // period counts days back from today. For example, with period=7 and the current time at
        // 15:42 on the 20th, the calendar moves to the 13th and is set to 00:00:00 local time.
        // Dividing by 1000 and multiplying back drops the millisecond field that the calendar
        // still carries from the current time, giving exactly midnight in epoch milliseconds.
        // Installs at or after that instant match.
        if(period != null) {
            Calendar cal = Calendar.getInstance();
            int noOfDays = Integer.parseInt(period);
            noOfDays = -1 * noOfDays;
            Date today = new Date();
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, noOfDays);
            cal.set(Calendar.HOUR_OF_DAY, 00);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 00);
            long filter = (cal.getTime().getTime() / 1000) * 1000L;
            periodCrit = new Criteria(Column.getColumn("InvSWInstalled", "INSTALLED_DATE"),new Long(filter),QueryConstants.GREATER_EQUAL);

        }
        // When both startDate and endDate are present, they replace any period filter with an
        // inclusive range on INSTALLED_DATE. If only one is given, it is ignored.
        if(startDate != null && endDate != null){
            long start = InvReportsUtil.getInstance().getLongValueOfDate(startDate);
            long end = InvReportsUtil.getInstance().getLongValueOfDate(endDate);
            Criteria criteria1 = new Criteria(Column.getColumn("InvSWInstalled", "INSTALLED_DATE"),new Long(start),QueryConstants.GREATER_EQUAL);
            Criteria criteria2 = new Criteria(Column.getColumn("InvSWInstalled", "INSTALLED_DATE"),new Long(end),QueryConstants.LESS_EQUAL);
            periodCrit = criteria1.and(criteria2);
        }

        if(periodCrit != null) {
            criteria = criteria.and(periodCrit);
        }

        return criteria;
    }

    /**
     * Criteria to be applied for the software summary views ... domain, branch, software type,
     * access type, category, manufacturer, license compliance
     */
    private Criteria getCriteriaForSWSummary(HttpServletRequest request) throws Exception {
        // Every summary row must be in use, with IS_IN_USE true; each later filter is ANDed onto
        // this.
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_IN_USE"),new Boolean(true),QueryConstants.EQUAL);
        Long technicianID=SYMClientUtil.getLoginId(request);
        boolean isAdmin=DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        // toolID is parsed again here. A missing value gives view 0, so the access type filter
        // applies and the nonzero count filter does not.
        String tool = request.getParameter("toolID");
        int view = 0;
        if(tool != null) {
            view = Integer.parseInt(tool);
        }
        // The domain is taken from InvDBUtil's parameter map and URL-decoded as UTF-8, so a value
        // of MY%20DOMAIN becomes MY DOMAIN before the lookup.
        HashMap<String, String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
        String domain=null;
        if(reqParamsMap.containsKey("domain")) {
            domain = URLDecoder.decode(reqParamsMap.get("domain"), "UTF-8");
        }
        if(domain != null && !"all".equals(domain)) {
            InvSWReportsTRAction.technicianTableName.set("InvTechSWDomainSummary");
            InvSWReportsTRAction.networkTableName.set("InvSWDomainSummary");
            // The domain name is resolved to an id for the current customer. The network domain
            // table is filtered on that DOMAIN_ID, and for restricted technicians the technician
            // domain table gets the same condition.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long domainID = InvDBUtil.getInstance().getDomainID(domain, customerID);
            Criteria domainCrit = new Criteria(Column.getColumn("InvSWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
            if (isAdmin !=true && isMSP !=true){
            domainCrit=domainCrit.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
            }
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, domainCrit);
        }

        String branchIdStr = request.getParameter("branch");
        // The branch check runs after the domain check. When both are set, both filters apply, and
        // the thread-locals end on the branch tables because they are written last.
        if (branchIdStr != null && !branchIdStr.equals("") && !"all".equals(branchIdStr)){			
            InvSWReportsTRAction.technicianTableName.set("InvTechSWBranchSummary");
            InvSWReportsTRAction.networkTableName.set("InvSWBranchSummary");
            Long branchId = new Long(branchIdStr);
            Criteria branchCrit = new Criteria(Column.getColumn("InvSWBranchSummary", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);
            if(isAdmin !=true && isMSP !=true){
                branchCrit=branchCrit.and(new Criteria(Column.getColumn("InvTechSWBranchSummary","BRANCH_OFFICE_ID"),new Long(branchId.longValue()), QueryConstants.EQUAL));
            }
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, branchCrit);
        }
        Criteria swTypeCrit = getSWTypeCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, swTypeCrit);

        Criteria accessTypeCrit = null;
        // View 1131 skips the access type filter; every other view adds it.
        if(view != 1131) {
            accessTypeCrit = getAccessTypeCriteria(request);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, accessTypeCrit);
        }
        String swCategoryStr = request.getParameter("category");
        if(swCategoryStr != null && !"all".equals(swCategoryStr)) {
			Criteria categoryCrit = null;
			// "notAssigned" matches rows whose InvSWCategory.SW_CATEGORY_ID is null, which the
			// category left joins give for software with no category row. Any other value must be
			// a numeric category id.
			if ("notAssigned".equals(swCategoryStr)) {
                categoryCrit = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL);
            } else {
                Long categoryID = new Long(swCategoryStr);
                categoryCrit = new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
            }
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, categoryCrit);
        }

        Criteria manCrit = getSWManufacturerCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, manCrit);

        Criteria complianceCriteria = getComplianceStatusCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, complianceCriteria);

        // Technicians limited to some computers see only summary rows with their own TECH_ID, read
        // from whichever technician table was chosen above, for example InvTechSWBranchSummary
        // when a branch is set. A null login id skips this filter.
        if(isAdmin !=true && technicianID !=null && isMSP !=true) {
          criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn(InvSWReportsTRAction.technicianTableName.get(),"TECH_ID"),technicianID,QueryConstants.EQUAL));
        }

        // Views 2121 and 1131 keep only software with a count above zero in the table that matches
        // the user's scope: the technician table for restricted users, the network table
        // otherwise. For example, an admin with domain=CORP gets InvSWDomainSummary.SW_COUNT > 0.
        if(view == 2121 || view == 1131) {
            String tableName = (isAdmin !=true && isMSP !=true)? InvSWReportsTRAction.technicianTableName.get():InvSWReportsTRAction.networkTableName.get();
            Criteria countCri = new Criteria(Column.getColumn(tableName, "SW_COUNT"), Integer.valueOf(0), QueryConstants.GREATER_THAN);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, countCri);
        }

        return criteria;
    }

    /**
     * Compliance status criteria
     */
    private Criteria getComplianceStatusCriteria(HttpServletRequest request) throws Exception {
        // A numeric compliance value must equal InvSWLicenseUsage.COMPLIANT_STATUS, and -1 also
        // matches a null status, as the left join gives for software with no usage row. "expired"
        // filters on IS_LICENSE_EXPIRED being true instead. A missing value or "all" returns null.
        Criteria criteria = null;

        String compliance = request.getParameter("compliance");
        if(compliance != null && !"all".equals(compliance) && !"expired".equals(compliance)) {
            int complianceStatus = Integer.parseInt(compliance);
            criteria = new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), new Integer(complianceStatus), QueryConstants.EQUAL);
            if(complianceStatus == -1) {
                Criteria criteria1 = new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), null, QueryConstants.EQUAL);
                criteria = criteria.or(criteria1);
            }
        }
        else if("expired".equals(compliance)) {
            criteria = new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), new Boolean(true), QueryConstants.EQUAL);
        }

        return criteria;
    }



    /**
     * Criteria for software metering
     */
    private Criteria getCriteriaForSWUsage(HttpServletRequest request) throws Exception {
        // The metering filters are domain and branch, scope, software type, usage and
        // architecture, ANDed in that order; each one is skipped when its parameter is missing or
        // "all".
        Criteria criteria = getDomainAndBranchCriteria(request);
        Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, scopeCriteria);
        
        Criteria swTypeCrit = getSWTypeCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, swTypeCrit);

        Criteria swUsageCrit = getSWUsageCriteria(request);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, swUsageCrit);
        
        criteria = getSWArchitectureCriteria(request, criteria);
        
        return criteria;
    }
    /**
     * Builds the criteria for view 1137 and sets it directly on selectQuery, returning that same
     * query. A numeric customGroup adds the same inner join and group filter as view 4202. The
     * swName parameter is parsed as a Long and compared with InvSWInstalled.SOFTWARE_ID, so a
     * non-numeric value throws NumberFormatException.
     */
    private SelectQuery getCriteriaForSWWithKeyReport(HttpServletRequest request, SelectQuery selectQuery) throws Exception {
        Criteria criteria = getDomainAndBranchCriteria(request);

        String customGpStr = request.getParameter("customGroup");
        if(customGpStr != null && !"all".equals(customGpStr)) {
            Long customGroupID = new Long(customGpStr);
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",
                        new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"},
                        Join.INNER_JOIN));
            Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
            criteria=InvReportsUtil.getInstance().addCriteria(criteria, customGpCriteria);
        }
        String swName = request.getParameter("swName");
        if(swName !=null && !"all".equals(swName)){
            Long swID= new Long(swName);
            Criteria swCriteria = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, swCriteria);
        }

        criteria = getSWArchitectureCriteria(request, criteria);
        // Drops every row whose Computer.OS_PLATFORM equals 3.
        Criteria osPlatCri = new Criteria( new Column("Computer" , "OS_PLATFORM"),3, QueryConstants.NOT_EQUAL);
        criteria = InvReportsUtil.getInstance().addCriteria(criteria,osPlatCri );
    
        String invalidKeyString     = "Not Available";
        String invalidKeyCharacter  =  "-";
        String invalidKeyCharacter1  =  "--";
        // A key row is kept when its CD_KEY, or its PRODUCT_ID, differs from all three placeholder
        // values "Not Available", "-" and "--". For example, CD_KEY "-" with PRODUCT_ID
        // "55041-OEM" is kept through the product id, while CD_KEY "-" with PRODUCT_ID "Not
        // Available" is dropped.
        Criteria validKeyCriteria = new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"),invalidKeyString, QueryConstants.NOT_LIKE,false).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"),invalidKeyCharacter, QueryConstants.NOT_LIKE)).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"),invalidKeyCharacter1, QueryConstants.NOT_LIKE));
        Criteria validProductIDCriteria = new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"),invalidKeyString, QueryConstants.NOT_LIKE,false).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"),invalidKeyCharacter, QueryConstants.NOT_LIKE)).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"),invalidKeyCharacter1, QueryConstants.NOT_LIKE));
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, validKeyCriteria.or(validProductIDCriteria));  

        if(criteria != null) {
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    /**
     * Manufacturer criteria
     */
    private Criteria getSWManufacturerCriteria(HttpServletRequest request) throws Exception {
        // A numeric manufacturer value filters on InvManufacturer.MANUFACTURER_ID; this returns
        // null when the parameter is missing or "all", and a non-numeric value throws
        // NumberFormatException.
        String manufacturer = request.getParameter("manufacturer");
        if(manufacturer != null && !"all".equals(manufacturer)) {
            Long manufacturerID = new Long(manufacturer);
            Criteria manCrit = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, QueryConstants.EQUAL);
            return manCrit;
        }
        return null;
    }

    /**
     * Software type criteria
     */
    private Criteria getSWTypeCriteria(HttpServletRequest request) throws Exception {
        // type is parsed as an int and compared with InvSW.SW_TYPE; a missing value or "all"
        // returns null.
        String type = request.getParameter("type");
        if(type != null && !"all".equals(type)){
            int swType = Integer.parseInt(type);
            Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(swType), QueryConstants.EQUAL);
            return swTypeCrit;
        }
        return null;
    }



    /**
     * Unlike the other single-filter helpers, this takes the criteria built so far and returns it
     * with the InvSWExtn.ARCHITECTURE string match added, or unchanged when the parameter is
     * missing or "all".
     */
    private Criteria getSWArchitectureCriteria(HttpServletRequest request, Criteria criteria)throws Exception {
        String architecture = request.getParameter("architecture");
        if(architecture != null && !"all".equals(architecture)){
            Criteria swArchitectureCrit = new Criteria(Column.getColumn("InvSWExtn", "ARCHITECTURE"), (Object)architecture, QueryConstants.EQUAL,false);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, swArchitectureCrit);
        }
        return criteria;
    }

    /**
     * Software usage criteria
     */
    private Criteria getSWUsageCriteria(HttpServletRequest request) throws Exception {
        // usage is parsed as an int and compared with InvSWInstalled.SW_USAGE_ID; a missing value
        // or "all" returns null.
        String usage = request.getParameter("usage");
        if(usage != null && !"all".equals(usage)) {
            int usageID = Integer.parseInt(usage);
            Criteria usageCrit = new Criteria(Column.getColumn("InvSWInstalled", "SW_USAGE_ID"), new Integer(usageID), QueryConstants.EQUAL);
            return usageCrit;
        }
        return null;
    }

    /**
     * Software access type criteria on the prohibit status, if 'all', access type wont be applied
     */
    private Criteria getAccessTypeCriteria(HttpServletRequest request) throws Exception {
        String accessTypeStr = request.getParameter("accessType");
	Boolean isScheduleReport=false;
        // The scheduled-report flag is only logged here and does not affect the returned criteria.
        isScheduleReport = Boolean.parseBoolean(request.getParameter("isScheduledReport"));
	logger.log(Level.INFO, "Inventory Management : {0}",isScheduleReport);
        logger.log(Level.INFO, "Inventory Management : Access type is to be added:{0}", accessTypeStr);
        if(accessTypeStr != null && !"all".equals(accessTypeStr)){
            int accessType = Integer.parseInt(accessTypeStr);
            Criteria accessTypeCrit = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), new Integer(accessType), QueryConstants.EQUAL);
            return accessTypeCrit;
        }
        return null;
    }

    /**
     * Swaps the two default count columns for their domain or branch versions under the same
     * aliases, joining the summary tables they need. It then sets a group-by on
     * InvManagedSW.MANAGED_SW_ID. Only technicianTableName is updated here; networkTableName keeps
     * its value. The branch block runs after the domain block.
     */
    private SelectQuery setColumnsForSWSummary(HttpServletRequest request, SelectQuery selectQuery) throws Exception {
        String domain = request.getParameter("domain");
        Column nwCountCol = Column.getColumn("InvSWSummary", "SW_COUNT", "InvSWSummary.SW_COUNT");
        Column managedCountCol = Column.getColumn("InvTechSWSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT");
        if(domain != null && !"all".equals(domain)) {
            InvSWReportsTRAction.technicianTableName.set("InvTechSWDomainSummary");
            selectQuery.removeSelectColumn(nwCountCol);
            selectQuery.removeSelectColumn(managedCountCol);
            selectQuery.addJoin(new Join("InvManagedSW", "InvSWDomainSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSWDomainSummary", "SW_COUNT", "InvSWSummary.SW_COUNT"));
            selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWDomainSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvTechSWDomainSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT"));
        }
        String branch = request.getParameter("branch");
        if(branch != null && !"all".equals(branch)){
            InvSWReportsTRAction.technicianTableName.set("InvTechSWBranchSummary");
            selectQuery.removeSelectColumn(nwCountCol);
            selectQuery.removeSelectColumn(managedCountCol);
            selectQuery.addJoin(new Join("InvManagedSW", "InvSWBranchSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSWBranchSummary", "SW_COUNT", "InvSWSummary.SW_COUNT"));
            selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWBranchSummary", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvTechSWBranchSummary", "SW_COUNT", "InvTechSWSummary.SW_COUNT"));
        }
        Column groupByCol = Column.getColumn("InvManagedSW", "MANAGED_SW_ID");
        List groupColList = new ArrayList();
        groupColList.add(groupByCol);
        GroupByClause groupByClause = new GroupByClause(groupColList);
        selectQuery.setGroupByClause(groupByClause);
        return selectQuery;
    }
    
    /**
     * Criteria to be applied domain and branch filters based on request params
     */
    private Criteria getDomainAndBranchCriteria(HttpServletRequest request)
    	throws Exception {
    	// Starts from null, so it returns null when neither filter applies. The domain filter
    	// compares Resource.DOMAIN_NETBIOS_NAME with the decoded name, and the branch filter uses
    	// BranchMemberResourceRel.BRANCH_OFFICE_ID. Each filter also records its summary tables in
    	// the thread-locals, and the branch tables win when both are present because they are
    	// written last.
    	Criteria criteria = null;
        HashMap<String, String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
        String domain = null;
        if(reqParamsMap.containsKey("domain")){
            domain = URLDecoder.decode(reqParamsMap.get("domain"), "UTF-8");
        }
        if(domain != null && !"all".equals(domain)) {
        	InvSWReportsTRAction.technicianTableName.set("InvTechSWDomainSummary");
            InvSWReportsTRAction.networkTableName.set("InvSWDomainSummary");
        	Column critCol =  Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria domainCrit = new Criteria(critCol, domain, QueryConstants.EQUAL,false);
            criteria = InvReportsUtil.getInstance().addCriteria(criteria, domainCrit);
        }
        String branchIdStr = request.getParameter("branch");
        // An empty or "all" branch parameter is ignored; any other value must be numeric here.
        if (branchIdStr != null && !branchIdStr.equals("") && !"all".equals(branchIdStr)){			
        	InvSWReportsTRAction.technicianTableName.set("InvTechSWBranchSummary");
            InvSWReportsTRAction.networkTableName.set("InvSWBranchSummary");
            Long branchId = new Long(branchIdStr);
            Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);
			criteria = InvReportsUtil.getInstance().addCriteria(criteria, branchCrit);
        }
        return criteria;
    }
}
