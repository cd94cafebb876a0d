/*
 * Narrows the prohibited-software report views. The query builder adds joins and columns, and the
 * criteria step adds the filters chosen by the request's "toolID" parameter.
 * fetchAndCacheSelectQuery reshapes the base query by view name. It joins the software summary
 * table, a per-software filter count and, for the request detail view, the installed-software and
 * architecture tables. setCriteria then reads the request parameters and builds a filter for the
 * selected view. It then marks the query distinct and hands it to the superclass, which runs after
 * the view-specific step.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * A table-retriever action whose two overrides work on the same SelectQuery. The first adds the
 * tables and columns that the filters built by the second refer to, such as
 * InvSWExtn.ARCHITECTURE, InvTechSWSummary.SW_COUNT and FilterToInvSW.FILTER_ID.
 */
public class InvProhibitedSWViewTRAction extends DCTableRetrieverAction {

    /**
     * The class name is kept separately so the logger is named after this action.
     */
    static String className = InvProhibitedSWViewTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Starts from the superclass query and changes it only for the two named views. Every view
     * gets the filter-count derived table unless the query already has a subquery, and the result
     * is always marked distinct.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        String viewName = viewCtx.getUniqueId();
        // Only the request detail view needs the per-computer installed rows and their
        // architecture, so only that view is given those joins.
        if ("InvProhibitedSWReqDetail".equals(viewName)) {
            selectQuery = getModifiedSelectQuery(selectQuery);
        }

        if ("InvConfigProhbSWView".equals(viewName)) {
            // The login id of the requesting user decides which summary table is joined. A user
            // who manages all computers, or any user on an MSP setup, gets the overall summary.
            Long technicianID = SYMClientUtil.getLoginId(viewCtx.getRequest());
            Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isAdmin || isMSP) {
                // Checking the query's text for the alias keeps this join and column from being
                // added a second time when the query already has them.
                if (!selectQuery.toString().contains("InvTechSWSummary")) {
                    // For admin or MSP users the overall InvSWSummary table is joined under the
                    // alias InvTechSWSummary. The SW_COUNT column therefore has the same name in
                    // both branches, and later filters on InvTechSWSummary.SW_COUNT work either
                    // way.
                    selectQuery.addJoin(new Join("InvManagedSW", "InvSWSummary",
                            new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"},
                            "InvManagedSW", "InvTechSWSummary", Join.LEFT_JOIN));
                    selectQuery.addSelectColumn(Column.getColumn("InvTechSWSummary",
                            "SW_COUNT", "InvTechSWSummary.SW_COUNT"));
                }
            } else {
                if (!selectQuery.toString().contains("InvTechSWSummary")) {
                    // Other users get the per-technician summary table. setCriteria later limits
                    // it to the current technician for view 2181.
                    selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWSummary",
                            new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"},
                            "InvManagedSW", "InvTechSWSummary", Join.LEFT_JOIN));
                    selectQuery.addSelectColumn(Column.getColumn("InvTechSWSummary",
                            "SW_COUNT", "InvTechSWSummary.SW_COUNT"));
                }
            }

        }
        // The derived table below is added only when the query has no subquery yet, so it cannot
        // be joined twice.
        if (!selectQuery.containsSubQuery()) {
            try {
                Table invSWTable = Table.getTable("InvSW");
                // The subquery counts the FILTER_ID rows for each SOFTWARE_ID. For example, a
                // software id that appears in three FilterToInvSW rows yields FILTER_ID = 3.
                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("FilterToInvSW"));
                subSQ.addSelectColumn(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"));
                Column column_filter_id = Column.getColumn("FilterToInvSW", "FILTER_ID").count();
                // The count is aliased back to FILTER_ID, so view 2181 can select
                // FilterToInvSW.FILTER_ID as its "Exclusions" column.
                column_filter_id.setColumnAlias("FILTER_ID");
                subSQ.addSelectColumn(column_filter_id);
                List list = new ArrayList();
                Column groupByCol = Column.getColumn("FilterToInvSW", "SOFTWARE_ID");
                list.add(groupByCol);
                GroupByClause groupBy = new GroupByClause(list);
                subSQ.setGroupByClause(groupBy);
                DerivedTable dtab = new DerivedTable("FilterToInvSW", subSQ);
                // A left join keeps software with no filter rows; their count column comes back
                // null instead of dropping the row.
                selectQuery.addJoin(new Join(invSWTable, dtab, new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            } catch (Exception e) {
                // A failure here is only logged, so the view still loads, just without the count
                // column.
                logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
            }
        }
        // The extra joins can repeat a row once per matching joined row, so distinct is set on the
        // finished query.
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    private SelectQuery getModifiedSelectQuery(SelectQuery selectQuery) {
        // Adds the installed software and architecture select columns;
        // if the "InvSWExtn" table is already present the query is returned unchanged.

        if (selectQuery.getTableList().toString().contains("InvSWExtn")) {
            return selectQuery;
        }

        // The join condition has two parts. It matches the computer to its installed rows, and it
        // ties each installed row to the managed software already in the query. The query must
        // therefore already contain InvComputer and InvManagedSW.
        Criteria criteria = new Criteria(new Column("InvComputer", "COMPUTER_ID"),
                new Column("InvSWInstalled", "COMPUTER_ID"), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("InvSWInstalled", "SOFTWARE_ID"),
                new Column("InvManagedSW", "SOFTWARE_ID"), QueryConstants.EQUAL));
        // Because this is an inner join, computers that do not have the managed software installed
        // drop out of the result.
        selectQuery.addJoin(new Join("InvComputer", "InvSWInstalled", criteria, Join.INNER_JOIN));
        // Installed rows without an extension record are kept by the left join, with null
        // architecture columns.
        selectQuery.addJoin(new Join("InvSWInstalled", "InvSWExtn",
                new String[]{"SOFTWARE_EXTN_ID"}, new String[]{"SOFTWARE_EXTN_ID"}, Join.LEFT_JOIN));
        // These aliased columns expose the installed row and its extension. The architecture
        // filter built in setCriteria compares against InvSWExtn.ARCHITECTURE.
        selectQuery.addSelectColumn(new Column("InvSWInstalled", "SOFTWARE_ID", "InvSWInstalled.SOFTWARE_ID"));
        selectQuery.addSelectColumn(new Column("InvSWInstalled", "COMPONENT_ID","InvSWInstalled.COMPONENT_ID"));
        selectQuery.addSelectColumn(new Column("InvSWInstalled", "SOFTWARE_EXTN_ID","InvSWInstalled.SOFTWARE_EXTN_ID"));
        selectQuery.addSelectColumn(new Column("InvSWExtn","SOFTWARE_EXTN_ID","InvSWExtn.SOFTWARE_EXTN_ID"));
        selectQuery.addSelectColumn(new Column("InvSWExtn", "ARCHITECTURE","InvSWExtn.ARCHITECTURE"));

        return selectQuery;
    }

    /**
     * Picks filters by the numeric "toolID" parameter. A missing or empty toolID adds no filter
     * here. A non-numeric one, like any other exception in this block, is logged and skipped. In
     * every case the query is made distinct and passed to the superclass.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvProhibitedSWViewTRAction");
            HttpServletRequest request = viewCtx.getRequest();
            String toolID = request.getParameter("toolID");
            
            Long technicianID = com.adventnet.sym.webclient.common.SYMClientUtil.getLoginId(request);
            Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            // These values are read once, before the view is known. Only view 2181 uses them, to
            // decide whether the technician restriction applies.
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                        
            if (toolID != null && !"".equals(toolID)) {
                int viewID = Integer.parseInt(toolID);
                Criteria criteria = null;
                logger.log(Level.INFO, "viewID : " + viewID);
                // The count filter keeps only rows whose TOTAL_PROHIBITED_COUNT is above zero. It
                // is kept in criteria so the shared block for views 2185 and 2183 can combine it
                // with the other filters.
                if (viewID == 2185) {
                    Criteria countCriteria = removeInvalidEntries();
                    logger.log(Level.INFO, "criteria obtained for removing zero count machines : " + countCriteria);
                    // For this view the count filter is set first; the block for the same view
                    // below combines it with the domain, branch and architecture filters.
                    criteria = countCriteria;
                    selectQuery.setCriteria(countCriteria);
                }
                if (viewID == 2184) {
                    logger.log(Level.INFO, "ToolID obtained for Configure Prohibited Software AUDIT View : " + toolID);                   
                    Criteria domainCriteria = getDomainCriteria(request);
                    Criteria branchCriteria = getBranchCriteria(request);
                    Criteria architectureCri = getSWArchitectureCriteria(request,null);                                     
                    // The branch filter replaces the domain filter instead of being combined with
                    // it. With domain=SALES and branch=5, only the branch condition remains.
                    domainCriteria = branchCriteria != null ? branchCriteria : domainCriteria;
                    // The architecture filter is ANDed onto whichever filter survived. When only
                    // the architecture filter exists, it is used alone, and when none exists, null
                    // is set.
                    if ( domainCriteria != null && architectureCri != null) {
                        domainCriteria = domainCriteria.and(architectureCri);                                                                                                                                       
                    } else if(architectureCri !=null){
                        domainCriteria = architectureCri;
                    }                    
                    selectQuery.setCriteria(domainCriteria);
                }
                // View 2183 passes through here and again in the else-if block further down, whose
                // setCriteria call comes last for that view.
                if (viewID == 2185 || viewID == 2183) {
                    Criteria domainCriteria = getDomainCriteria(request);
                    Criteria branchCriteria = getBranchCriteria(request);
                    Criteria architectureCri = getSWArchitectureCriteria(request,null);
                    
                    // Same precedence as the audit view: the branch filter wins over the domain
                    // filter, and the count filter (2185 only) and the architecture filter are added
                    // on top of the survivor. If all are null, null is passed to setCriteria.
                    domainCriteria = branchCriteria != null ? branchCriteria : domainCriteria;
                    if (criteria != null) {
                        // For view 2185 with no domain or branch filter, this step yields just the
                        // count filter. If an architecture is then given, the result is count AND
                        // architecture.
                        domainCriteria = domainCriteria != null ? domainCriteria.and(criteria) : criteria;
                    }
                    if ( domainCriteria != null && architectureCri != null) {
                        domainCriteria = domainCriteria.and(architectureCri);                                                                                                                                       
                    } else if(architectureCri !=null){
                        domainCriteria = architectureCri;
                    }                    
                    selectQuery.setCriteria(domainCriteria);
                }
                if (viewID == 2181) {
                    
                    // The per-software filter count from the derived table is shown under the
                    // alias "Exclusions".
                    Column countCol = Column.getColumn("FilterToInvSW", "FILTER_ID", "Exclusions");
                    selectQuery.addSelectColumn(countCol);					
                    // The base condition keeps only software whose usage flag equals the
                    // prohibited access type. Every optional filter below is ANDed onto it.
                    criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.EQUAL);
                    String unInstallable = request.getParameter("unInstallable");
                    // "Yes" keeps only uninstallable software. Any other value except "all" keeps
                    // software whose flag is not "Yes". A null value or "all" adds nothing.
                    if (unInstallable != null && !"all".equals(unInstallable)) {
                        if ("Yes".equals(unInstallable)) {
                            Criteria unInstallableCrit = new Criteria(Column.getColumn("InvSW", "IS_UNINSTALLABLE"), unInstallable, QueryConstants.EQUAL);
                            criteria = criteria.and(unInstallableCrit);
                        } else {
                            Criteria unInstallableCrit = new Criteria(Column.getColumn("InvSW", "IS_UNINSTALLABLE"), "Yes", QueryConstants.NOT_EQUAL);
                            criteria = criteria.and(unInstallableCrit);
                        }
                        Criteria unInstallableCrit = new Criteria(Column.getColumn("InvSW", "IS_UNINSTALLABLE"), unInstallable, QueryConstants.EQUAL);
                        criteria = criteria.and(unInstallableCrit);
                    }
                    String installerFormat = request.getParameter("installerFormat");
                    // The installer format filter compares the raw parameter value by equality,
                    // and "all" or a missing parameter skips it.
                    if (installerFormat != null && !"all".equals(installerFormat)) {
                        Criteria installerFormatCrit = new Criteria(Column.getColumn("InvSW", "INSTALLED_FORMAT"), installerFormat, QueryConstants.EQUAL);
                        criteria = criteria.and(installerFormatCrit);
                    }
                    String installations = request.getParameter("installations");
                    // "managed" needs a non-zero count in the technician summary. "network" needs
                    // a non-zero count in the overall summary. Any other value adds nothing.
                    if (installations != null && !"all".equals(installations)) {
                        if (installations.equalsIgnoreCase("managed")) {
                            Criteria installationsCrit = new Criteria(Column.getColumn("InvTechSWSummary", "SW_COUNT"), 0, QueryConstants.NOT_EQUAL);
                            criteria = criteria.and(installationsCrit);
                        }
                        if (installations.equalsIgnoreCase("network")) {
                            Criteria installationsCrit = new Criteria(Column.getColumn("InvSWSummary", "SW_COUNT"), 0, QueryConstants.NOT_EQUAL);
                            criteria = criteria.and(installationsCrit);
                        }
                    }
                    // Admin and MSP users see all software. Everyone else has the criteria passed
                    // to the helper, which restricts them on InvTechSWSummary.TECH_ID.
                    if (isAdmin || isMSP) {
                    } else {
                        criteria = InvUtil.getInstance().getTechnicianCriteria(technicianID, criteria, "InvTechSWSummary", "TECH_ID");
                    }
                    selectQuery.setCriteria(criteria);
		selectQuery.setDistinct(true);  
                } else if (viewID == 2183) { //for configure Prohibited Software Req view
                    //Filter based on Request Status
                    String reqStatus = request.getParameter("reqStatus");
                    String resID = request.getParameter("compID");
                    Criteria crit = null;
                    // Each status keyword maps to one or more approval states. An unknown or
                    // missing status leaves crit null, so no status filter is applied.
                    if (reqStatus != null) {
                        // "waiting" covers three states ORed together: waiting for approval,
                        // waiting for approval from the service desk, and failed to send to the
                        // service desk.
                        if ("waiting".equalsIgnoreCase(reqStatus)) {
                            crit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), InvStatusConstants.WAITING_FOR_APPROVAL, QueryConstants.EQUAL, false);
                            Criteria sdpCrit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"),
                                    InvStatusConstants.WAITING_FOR_APPROVAL_FROMSDP, QueryConstants.EQUAL, false);
                            Criteria failedCrit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"),
                                    InvStatusConstants.SENDING_FAILED_TOSDP, QueryConstants.EQUAL, false);
                            sdpCrit = sdpCrit.or(failedCrit);
                            crit = crit.or(sdpCrit);
                        } else if ("approved requests".equalsIgnoreCase(reqStatus)) {
                            crit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), InvStatusConstants.APPROVED, QueryConstants.EQUAL, false);
                        } else if ("rejected requests".equalsIgnoreCase(reqStatus)) {
                            crit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), InvStatusConstants.REJECTED, QueryConstants.EQUAL, false);
                        }
                    }
                    //Check for Individual Comp Status and Filter based on ResID any
                    if (resID != null && !resID.equals("0")) {
                        Long compID = Long.valueOf(resID);
                        Criteria resCrit = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), compID, QueryConstants.EQUAL, false);
                        if (crit != null) {
                            crit = crit.and(resCrit);
                        } else {
                            crit = resCrit;
                        }
                    }
                    Criteria domainCriteria = getDomainCriteria(request);
                    Criteria branchCriteria = getBranchCriteria(request);
                    //Adding DomainCriteria and Branch Criteria for the Prohibited Software Request View
                    if (domainCriteria != null) {
                        if (crit != null) {
                            crit = crit.and(domainCriteria);
                        } else {
                            crit = domainCriteria;
                        }
                    }
                    if (branchCriteria != null) {
                        if (crit != null) {
                            crit = crit.and(branchCriteria);
                        } else {
                            crit = branchCriteria;
                        }
                    }
                    Criteria architectureCri = getSWArchitectureCriteria(request,null);
                    if (architectureCri != null) {
                        if (crit != null) {                           
                            crit = crit.and(architectureCri);
                        } else {
                            crit = architectureCri;
                        }
                    }
                    // If no status, computer, domain, branch or architecture filter applies, null
                    // is passed here.
                    selectQuery.setCriteria(crit);
                    logger.log(Level.INFO, "Modified query for Prohibited Software Req View : " + selectQuery);
                }
                // View 2187 reads the computer from "resID", not "compID", and ANDs it with both
                // the domain and branch filters.
                if (viewID == 2187) {
                    Criteria domainCriteria = getDomainCriteria(request);
                    Criteria branchCriteria = getBranchCriteria(request);
                    Criteria resCrit = null;
                    String resID = request.getParameter("resID");
                    if (resID != null) {
                        long compID = Long.valueOf(resID);
                        logger.log(Level.INFO, "Res specific details requested for : " + resID);
                        resCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Long.valueOf(compID), QueryConstants.EQUAL, false);
                    }
                    //Adding DomainCriteria and Branch Criteria
                    if (domainCriteria != null) {
                        if (resCrit != null) {
                            resCrit = domainCriteria.and(resCrit);
                        } else {
                            resCrit = domainCriteria;
                        }
                    }
                    if (branchCriteria != null) {
                        if (resCrit != null) {
                            resCrit = branchCriteria.and(resCrit);
                        } else {
                            resCrit = branchCriteria;
                        }
                    }
                    // When no filter applies, the query keeps whatever criteria it already had,
                    // because setCriteria is not called.
                    if(resCrit != null){
                        selectQuery.setCriteria(resCrit);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured at setCriteria in InvProhibitedSWViewTRAction", ex);
        }
        // These two calls also run after a caught exception, so every view ends up distinct and
        // goes through the superclass criteria step.
        selectQuery.setDistinct(true);
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Returns null when the "branch" parameter is missing or empty. Otherwise it filters
     * BranchMemberResourceRel.BRANCH_OFFICE_ID by the parsed id, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    private Criteria getBranchCriteria(HttpServletRequest request) {
        Criteria criteria = null;
        String branchIdStr = request.getParameter("branch");
        if (branchIdStr != null && !"".equals(branchIdStr)) {
            Long branchId = new Long(branchIdStr);
            criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL, false);
        }
        logger.log(Level.INFO, "Criteria in getBranchCriteria : " + criteria);
        return criteria;
    }

    /**
     * Builds the domain criteria from the "domain" request parameter.
     *
     * @return Criteria
     */
    private Criteria getDomainCriteria(HttpServletRequest request) {
        // Returns null for a missing or empty domain, or for "all". Otherwise the URL-decoded
        // name, for example "SALES%20NET" to "SALES NET", is matched against
        // Resource.DOMAIN_NETBIOS_NAME.
        Criteria criteria = null;
        String domainFilter = request.getParameter("domain");
        if (domainFilter != null && !"".equals(domainFilter) && !"all".equals(domainFilter)) {
            // The single-argument URLDecoder.decode uses the platform default charset.
            domainFilter = URLDecoder.decode(domainFilter);
            criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL, false);
        }
        logger.log(Level.INFO, "Criteria in getDomainCriteria : " + criteria);
        return criteria;
    }

    /**
     * Builds the fixed filter that drops computers whose TOTAL_PROHIBITED_COUNT is zero or less.
     * It reads no request parameters.
     */
    private Criteria removeInvalidEntries() {
        Criteria criteria = null;
        criteria = new Criteria(Column.getColumn("InvProhSWCompWiseSummary", "TOTAL_PROHIBITED_COUNT"), 0, QueryConstants.GREATER_THAN);
        logger.log(Level.INFO, "Criteria in getDomainCriteria : " + criteria);
        return criteria;
    }
    
    /**
     * Returns the given criteria unchanged when "architecture" is null or "all". Otherwise it ANDs
     * an equality filter on InvSWExtn.ARCHITECTURE onto it, or returns that filter alone when the
     * given criteria is null. Every caller here passes null.
     */
    private Criteria getSWArchitectureCriteria(HttpServletRequest request,Criteria criteria) throws Exception {                
        String architecture = request.getParameter("architecture");
        if (architecture != null && !"all".equals(architecture)) {
            Criteria swArchitectureCrit = new Criteria(Column.getColumn("InvSWExtn","ARCHITECTURE"),architecture,QueryConstants.EQUAL,false);                                    
            if(criteria != null){
                criteria = criteria.and(swArchitectureCrit);
            } else{
                criteria = swArchitectureCrit;
            }
        }
        return criteria;
    }
}
