/*
 * Shapes the database queries behind the software license report views. It picks joins and filters
 * from the request's toolID view number, the view's unique id, and whether the logged-in
 * technician manages all computers or the product runs in MSP mode. fetchAndCacheSelectQuery takes
 * the parent's query and adds to it one of three things: a software-count join, a per-license
 * derived table of license details, or, for scheduled view 1136 reports, a replacement query from
 * modifySelectQuery. setCriteria builds the criteria from request parameters with three private
 * helpers and passes the query to the parent. Checks on the query's text and on containsSubQuery
 * stop a query that already has these joins from getting them again.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvLicenseReportsTRAction extends DCTableRetrieverAction {

    static String className = InvLicenseReportsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);
    
    /**
     * Starts from the parent's query and changes it in place. toolID must parse as an int, or
     * Integer.parseInt throws before anything is added. Two separate steps follow: a
     * software-count join for some views, then either the license-details join or the
     * scheduled-report replacement. The query is returned, possibly replaced.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(
            ViewContext viewCtx) throws Exception {
        HttpServletRequest request = viewCtx.getRequest();
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        String toolID = request.getParameter("toolID");
        int viewID = Integer.parseInt(toolID);
        String viewName = viewCtx.getUniqueId();
        
        // Java gives && higher precedence than ||. So this block runs for view 2171 with any view
        // name, and for view 1136 only when the unique id equals InvLicToRenewTempSummary,
        // ignoring case.
        if(viewID == 2171 || viewID == 1136 && "InvLicToRenewTempSummary".equalsIgnoreCase(viewName)){			
		//Modifying query to include SW count in technician-reports.
		Long technicianID = SYMClientUtil.getLoginId(request);
		Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		// Both branches select the count as InvTechSWSummary.SW_COUNT. Admin and MSP setups join
		// InvSWSummary under the alias InvTechSWSummary, while other technicians join the
		// InvTechSWSummary table itself, so the column keeps one name either way.
		if(isAdmin || isMSP) {
			// Skips the join when the query's text already names InvTechSWSummary, so a query
			// built earlier does not get a second join with the same alias.
			if(!selectQuery.toString().contains("InvTechSWSummary")){
				selectQuery.addJoin(new Join("InvSW","InvSWSummary", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, "InvSW","InvTechSWSummary",Join.INNER_JOIN)); 
	    		selectQuery.addSelectColumn(Column.getColumn("InvTechSWSummary",
						"SW_COUNT", "InvTechSWSummary.SW_COUNT"));
	    	}
		} else {
			if (!selectQuery.toString().contains("InvTechSWSummary")) {
				selectQuery.addJoin(new Join("InvSW", "InvTechSWSummary",new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },Join.INNER_JOIN));
				selectQuery.addSelectColumn(Column.getColumn("InvTechSWSummary",
						"SW_COUNT", "InvTechSWSummary.SW_COUNT"));
			}
		}

	}
        
        // Nothing is added when the query already holds a subquery, such as the derived table
        // built below.
        if (!selectQuery.containsSubQuery() && toolID != null) {
            // Views 2171 and 1135 get one row of license details per license, except when the view
            // is the technicians' summary view InvLicToRenewTempSummary.
            if((viewID == 2171 || viewID == 1135) && !"InvLicToRenewTempSummary".equalsIgnoreCase(viewName)){
            	try {
                    Table invSWTable = Table.getTable("InvSWLicense");

                    // Groups InvSWLicenseDetails by LICENSE_ID and takes the maximum of each
                    // column, so a license with several detail rows joins as one row. Each maximum
                    // is taken separately: with detail rows whose LICENSE_DETAILS_ID are 10 and
                    // 12, the row shows 12, while EXPIRY_DATE and REMARKS are their own column
                    // maxima.
                    SelectQuery subquery = new SelectQueryImpl(Table
                            .getTable("InvSWLicenseDetails"));

                    Column managedSwCol2 = new Column("InvSWLicenseDetails",
                            "LICENSE_DETAILS_ID").maximum();
                    managedSwCol2
                            .setColumnAlias("INVSWLICENSEDETAILS.LICENSE_DETAILS_ID");

                    subquery.addSelectColumn(managedSwCol2);
                    Column licenseIdCol = new Column("InvSWLicenseDetails",
                            "LICENSE_ID").maximum();
                    // This alias must match the join column INVSWLICENSEDETAILS.LICENSE_ID used in
                    // the join below; renaming one without the other breaks the join.
                    licenseIdCol.setColumnAlias("INVSWLICENSEDETAILS.LICENSE_ID");
                    subquery.addSelectColumn(licenseIdCol);

                    Column licensedTo = new Column("InvSWLicenseDetails",
                            "LICENSED_TO").maximum();
                    licensedTo.setColumnAlias("LICENSED_TO");

                    subquery.addSelectColumn(licensedTo);

                    Column purchaseDate = new Column("InvSWLicenseDetails",
                            "PURCHASE_DATE").maximum();
                    purchaseDate.setColumnAlias("PURCHASE_DATE");
                    subquery.addSelectColumn(purchaseDate);

                    Column expiryDate = new Column("InvSWLicenseDetails",
                            "EXPIRY_DATE").maximum();
                    expiryDate.setColumnAlias("EXPIRY_DATE");
                    subquery.addSelectColumn(expiryDate);

                    Column licensekey = new Column("InvSWLicenseDetails",
                            "LICENSE_KEY").maximum();
                    licensekey.setColumnAlias("LICENSE_KEY");
                    subquery.addSelectColumn(licensekey);

                    Column licensefile = new Column("InvSWLicenseDetails",
                            "LICENSE_FILE_NAME").maximum();
                    licensefile.setColumnAlias("LICENSE_FILE_NAME");
                    subquery.addSelectColumn(licensefile);

                    Column invoiceFile = new Column("InvSWLicenseDetails",
                            "INVOICE_FILE_NAME").maximum();
                    invoiceFile.setColumnAlias("INVOICE_FILE_NAME");
                    subquery.addSelectColumn(invoiceFile);

                    Column licensefilepath = new Column("InvSWLicenseDetails",
                            "LICENSE_CANONICAL_PATH").maximum();
                    licensefilepath.setColumnAlias("LICENSE_CANONICAL_PATH");
                    subquery.addSelectColumn(licensefilepath);

                    Column invoiceFilepath = new Column("InvSWLicenseDetails",
                            "INVOICE_CANONICAL_PATH").maximum();
                    invoiceFilepath.setColumnAlias("INVOICE_CANONICAL_PATH");
                    subquery.addSelectColumn(invoiceFilepath);

                    Column remarks = new Column("InvSWLicenseDetails", "REMARKS")
                            .maximum();
                    remarks.setColumnAlias("REMARKS");
                    subquery.addSelectColumn(remarks);

                    List list = new ArrayList();
                    Column groupByCol1 = Column.getColumn("InvSWLicenseDetails",
                            "LICENSE_ID");

                    list.add(groupByCol1);

                    GroupByClause goby = new GroupByClause(list);
                    subquery.setGroupByClause(goby);

                    // Naming the derived table InvSWLicenseDetails lets the outer columns below
                    // refer to it by that table name.
                    DerivedTable derivedTable = new DerivedTable(
                            "InvSWLicenseDetails", subquery);

                    // The inner join drops any InvSWLicense row that has no detail row at all.
                    selectQuery.addJoin(new Join(invSWTable, derivedTable,
                            new String[] { "LICENSE_ID" },
                            new String[] { "INVSWLICENSEDETAILS.LICENSE_ID" },
                            Join.INNER_JOIN));

                    // Each outer column name matches an inner alias such as LICENSED_TO or
                    // PURCHASE_DATE, so those aliases and these names must change together. They
                    // come out under LICENSESUBQUERY.-prefixed aliases.
                    Column colu = new Column("InvSWLicenseDetails", "LICENSED_TO");
                    colu.setColumnAlias("LICENSESUBQUERY.LICENSED_TO");
                    selectQuery.addSelectColumn(colu);

                    Column colu_p = new Column("InvSWLicenseDetails", "PURCHASE_DATE");
                    colu_p.setColumnAlias("LICENSESUBQUERY.PURCHASE_DATE");
                    selectQuery.addSelectColumn(colu_p);

                    Column colu_f = new Column("InvSWLicenseDetails", "EXPIRY_DATE");
                    colu_f.setColumnAlias("LICENSESUBQUERY.EXPIRY_DATE");
                    selectQuery.addSelectColumn(colu_f);

                    Column colu_ls = new Column("InvSWLicenseDetails", "LICENSE_KEY");
                    colu_ls.setColumnAlias("LICENSESUBQUERY.LICENSE_KEY");
                    selectQuery.addSelectColumn(colu_ls);

                    Column colu_l = new Column("InvSWLicenseDetails", "LICENSE_FILE_NAME");
                    colu_l.setColumnAlias("LICENSESUBQUERY.LICENSE_FILE_NAME");
                    selectQuery.addSelectColumn(colu_l);
                    
                    Column colu_l_i = new Column("InvSWLicenseDetails", "INVOICE_FILE_NAME");
                    colu_l_i.setColumnAlias("LICENSESUBQUERY.INVOICE_FILE_NAME");
                    selectQuery.addSelectColumn(colu_l_i);

                    Column colu_r = new Column("InvSWLicenseDetails", "REMARKS");
                    colu_r.setColumnAlias("LICENSESUBQUERY.REMARKS");
                    selectQuery.addSelectColumn(colu_r);

                    Column colu_lp = new Column("InvSWLicenseDetails", "LICENSE_CANONICAL_PATH");
                    colu_lp.setColumnAlias("LICENSESUBQUERY.LICENSE_CANONICAL_PATH");
                    selectQuery.addSelectColumn(colu_lp);
                    
                    Column colu_ip = new Column("InvSWLicenseDetails", "INVOICE_CANONICAL_PATH");
                    colu_ip.setColumnAlias("LICENSESUBQUERY.INVOICE_CANONICAL_PATH");
                    selectQuery.addSelectColumn(colu_ip);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception while fetchAndCacheSelectQuery join ---- :", ex);
                }    
        	}
        	 else if (viewID == 1136 && InvUtil.getInstance().isScheduleReport(request)) {// scheduled reports get a fully built query
        		 selectQuery = modifySelectQuery();
            }
        
        }
        return selectQuery;
        
    }

    /**
     * Builds a new query rooted at InvLicenseToSWRel with no criteria: one row per
     * software-license link, joined to its software, manufacturer, license and license detail
     * rows. Inner joins drop links that are missing any of these, and a license with several
     * detail rows gives one row for each.
     */
    private SelectQuery modifySelectQuery() {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));  
    selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSW", new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
    selectQuery.addJoin(new Join("InvSW","InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.INNER_JOIN));
    selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWLicense", new String[] {"LICENSE_ID"}, new String[] {"LICENSE_ID"}, Join.INNER_JOIN));
    selectQuery.addJoin(new Join("InvSWLicense","InvSWLicenseDetails", new String[] {"LICENSE_ID"}, new String[] {"LICENSE_ID"}, Join.INNER_JOIN));    
    // The left join keeps detail rows that have no resource summary; those show a null
    // MAPPED_RESOURCE_COUNT.
    selectQuery.addJoin(new Join("InvSWLicenseDetails","InvSWLicToResourceSummary", new String[] {"LICENSE_DETAILS_ID"}, new String[] {"LICENSE_DETAILS_ID"}, Join.LEFT_JOIN));    

    selectQuery.addSelectColumn(new Column("InvLicenseToSWRel", "MANAGED_SW_ID", "InvLicenseToSWRel.MANAGED_SW_ID"));
    selectQuery.addSelectColumn(new Column("InvLicenseToSWRel", "LICENSE_ID", "InvLicenseToSWRel.LICENSE_ID"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSED_TO", "InvSWLicenseDetails.LICENSED_TO"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSE_NAME", "InvSWLicenseDetails.LICENSE_NAME"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "NO_OF_COPIES", "InvSWLicenseDetails.NO_OF_COPIES"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "PURCHASE_DATE", "InvSWLicenseDetails.PURCHASE_DATE"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "EXPIRY_DATE", "InvSWLicenseDetails.EXPIRY_DATE"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "REMARKS", "InvSWLicenseDetails.REMARKS"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSE_FILE_NAME", "InvSWLicenseDetails.LICENSE_FILE_NAME"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSE_CANONICAL_PATH", "InvSWLicenseDetails.LICENSE_CANONICAL_PATH"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "INVOICE_FILE_NAME", "InvSWLicenseDetails.INVOICE_FILE_NAME"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "INVOICE_CANONICAL_PATH", "InvSWLicenseDetails.INVOICE_CANONICAL_PATH"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSE_KEY", "InvSWLicenseDetails.LICENSE_KEY"));
    selectQuery.addSelectColumn(new Column("InvSWLicenseDetails", "LICENSE_DETAILS_ID", "InvSWLicenseDetails.LICENSE_DETAILS_ID"));
    selectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_ID", "InvSW.SOFTWARE_ID"));
    selectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_NAME", "InvSW.SOFTWARE_NAME"));
    selectQuery.addSelectColumn(new Column("InvSWLicToResourceSummary", "MAPPED_RESOURCE_COUNT", "InvSWLicToResourceSummary.MAPPED_RESOURCE_COUNT"));
    selectQuery.addSelectColumn(new Column("InvSW", "DISPLAY_NAME", "InvSW.DISPLAY_NAME"));

    selectQuery.addSelectColumn(new Column("InvManufacturer", "MANUFACTURER_ID", "InvManufacturer.MANUFACTURER_ID"));
    selectQuery.addSelectColumn(new Column("InvManufacturer", "MANUFACTURER_NAME", "InvManufacturer.MANUFACTURER_NAME"));
    selectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_VERSION", "InvSW.SOFTWARE_VERSION"));
    
    return selectQuery;
    }

    

    /**
     * Builds the criteria for the view named by toolID, sets them on the query, logs the generated
     * SQL and always ends by calling the parent's setCriteria. An exception inside the try is
     * logged rather than thrown, and the query then gets no criteria from this method except the
     * technician scope fallback.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvHWReportsTRAction");
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        String viewName = viewCtx.getUniqueId();
		// These login, admin and MSP lookups run before the try block, so a failure here goes to
		// the caller instead of being logged.
		Long technicianID = SYMClientUtil.getLoginId(request);
		Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		// scopeCrit keeps the technician restriction and criteriaSet records whether any criteria
		// reached the query; the catch block needs both.
		Criteria scopeCrit = null;
		boolean criteriaSet = false;
		
	  try{
        if (toolID != null && !"".equals(toolID)) {
            int viewID = Integer.parseInt(toolID);
            Criteria criteria = null;
            // For view 1135, other technicians get a left join to InvTechSWSummary here, because
            // the TECH_ID criterion built below refers to that table.
            if(viewID == 1135 && !isAdmin && !isMSP){
       		selectQuery.addJoin(new Join("InvSW","InvTechSWSummary", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));    
            }
            // A technician who neither manages all computers nor works in MSP mode is limited to
            // rows whose InvTechSWSummary.TECH_ID is their login id. Compliance and category
            // filters are added on top of that scope.
            if(viewID == 2171 || viewID == 2172 || viewID == 1135 || viewID == 1139){
                //handle technician and admin criteria
                Criteria techCrit = null;
                if(!isAdmin && !isMSP){
                	techCrit = new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"),technicianID, 0); 
                	scopeCrit = techCrit;
                }
                criteria = getComplianceStatusCriteria(request, techCrit);
            
                //handle category criteria
                Criteria categoryCrit = getCategoryCriteria(request);
                criteria = InvReportsUtil.getInstance().addCriteria(criteria, categoryCrit);
            
            }else if(viewID == 1144 || viewID == 1136){
            	criteria = getCriteriaForLicensesToRenew(request, viewID, viewName);
            }else if(viewID == 1142){
                // swID is compared as the raw request string, even when absent. View 1140 instead
                // converts it to Long and adds nothing when it is missing.
                Column swColumn = Column.getColumn("InvLicenseToSWRel","MANAGED_SW_ID");
                String managedSWID = request.getParameter("swID");
                criteria = new Criteria(swColumn,managedSWID, 0);    	
            
            }else if(viewID == 1140){	
            	if (request.getParameter("swID") != null) {
                    // A non-numeric swID throws NumberFormatException, which the catch below logs.
                    Long swID = new Long(request.getParameter("swID"));
                    criteria = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swID,
                            0);
                                }
                }
           
            logger.log(Level.FINE, "Inventory Management : Criteria for view with view ID "
                    + viewID + " is : " + criteria);            
            
            // View 1143 matches none of the branches above, so criteria is still null here and the
            // technician criterion becomes the whole filter before compliance is added.
            if (viewID == 1143) {
                // If non-admin, only list the software of the respective
                // technician
                if (!isAdmin && !isMSP) {
                	selectQuery.addJoin(new Join("InvSW","InvTechSWSummary", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
				Criteria techCrit = new Criteria(
						Column.getColumn("InvTechSWSummary", "TECH_ID"),
						technicianID, 0);
				scopeCrit = techCrit;
				criteria = criteria == null ? techCrit : criteria
						.and(techCrit);
                }
                // Include compliance status only when it is specified
                String compliance = request.getParameter("compliance");
                Criteria complianceCri = null;
                if (compliance != null && !"all".equals(compliance)
                        && !"expired".equals(compliance)) {
                    int complianceStatus = Integer.parseInt(compliance);
                    complianceCri = new Criteria(Column.getColumn(
                            "InvSWLicenseUsage", "COMPLIANT_STATUS"), new Integer(
                            complianceStatus), 0);
                } else if("expired".equals(compliance)){
                    InvSWLicenseHandler licHandler =  new InvSWLicenseHandler();
                    licHandler.updateSWLicenseUsage(0L);
                    Column expCol =  Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED");
                    complianceCri = new Criteria(expCol,true,0);
                }
                criteria = InvReportsUtil.getInstance().addCriteria(criteria, complianceCri);
            }
            
            
            
            // criteriaSet records that the query got criteria, so the catch block does not replace
            // them with the scope alone.
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
                criteriaSet = true;
            }

            // getSelectSQL renders the whole query for the INFO log on every call. If it throws,
            // the criteria are already set and the catch only logs.
            logger
                    .log(Level.INFO, "Inventory Management : Query is "
                            + RelationalAPI.getInstance().getSelectSQL(
                                    selectQuery));
        }
	  }catch(Exception ex){
          logger.log(Level.WARNING, "Inventory Management : Exception while setting criteria for license reports ",ex);
          // When building failed after the technician scope was created but before any criteria
          // were set, the query still gets that scope, so the restriction holds.
          if (scopeCrit != null && !criteriaSet) {
              selectQuery.setCriteria(scopeCrit);
          }
      } 
        
        super.setCriteria(selectQuery, viewCtx);
    }
    
    
    /**
     * Turns the category parameter into a criterion on InvSWCategory.SW_CATEGORY_ID. Absent or
     * "all" returns null, meaning no filter; "notAssigned" compares the column with null. Any
     * other value must parse as a Long: "5" gives 5L, and a non-number throws
     * NumberFormatException to the caller.
     */
    private Criteria getCategoryCriteria(HttpServletRequest request)throws Exception{
        Criteria categoryCrit = null;
        
        String swCategoryStr = request.getParameter("category");
        if (swCategoryStr != null && !"all".equals(swCategoryStr)) {
            if("notAssigned".equals(swCategoryStr)){
                categoryCrit = new Criteria(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"),null, 0);
            }else{
                Long categoryID = new Long(swCategoryStr);
                categoryCrit = new Criteria(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"), categoryID, 0);
            }
        }
        return categoryCrit;
    }
    
    /**
     * Adds a compliance filter to the criteria passed in, which may be null. A number such as "2"
     * compares InvSWLicenseUsage.COMPLIANT_STATUS with Integer 2. "expired" first calls
     * updateSWLicenseUsage(0L) and then compares IS_LICENSE_EXPIRED with true. Absent or "all"
     * returns the input unchanged; any other non-numeric text throws from parseInt.
     */
    private Criteria getComplianceStatusCriteria(HttpServletRequest request, Criteria criteria)throws Exception{
        
        String compliance = request.getParameter("compliance");
        if (compliance != null && !"all".equals(compliance)&& !"expired".equals(compliance)) {
            int complianceStatus = Integer.parseInt(compliance);
            Criteria crit = new Criteria(Column.getColumn(
                    "InvSWLicenseUsage", "COMPLIANT_STATUS"), new Integer(
                    complianceStatus), 0);
            criteria =  criteria  == null ? crit : criteria.and(crit);
        } else if("expired".equals(compliance)){
            InvSWLicenseHandler licHandler =  new InvSWLicenseHandler();
            licHandler.updateSWLicenseUsage(0L);
            Column expCol =  Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED");
            Criteria crit = new Criteria(expCol,true,0);
            criteria =  criteria  == null ? crit : criteria.and(crit);
        }
       
        return criteria;
    }
    
    /**
     * Chooses between two filters. The technicians' summary view (1136, InvLicToRenewTempSummary,
     * not scheduled) gets only the technician scope and the optional expired flag, and may return
     * null. Every other call starts from an EXPIRY_DATE criterion against 0 and narrows it with
     * and, once for each of days, expired and a start/end range that is given.
     */
    private Criteria getCriteriaForLicensesToRenew(HttpServletRequest request, long viewID, String viewName) throws Exception{
    	Criteria criteria = null;
    
        if(viewID==1136L && "InvLicToRenewTempSummary".equalsIgnoreCase(viewName) && !InvUtil.getInstance().isScheduleReport(request)) {
        	// technicians' summary view
	        	String showExpired = request.getParameter("expired");
	            Long technicianID = SYMClientUtil.getLoginId(request);
	            boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
	            boolean isMSP = (CustomerInfoUtil.getInstance().isMSP());
	            if(!isAdmin && !isMSP){
	            	criteria = new Criteria(new Column("InvTechSWSummary", "TECH_ID"), SYMClientUtil.getLoginId(request), 0);
	            }
	            if(showExpired != null && "true".equals(showExpired)){
	            	criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(new Column("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), true, 0));
	            }
        }else{
	        Column expCol = Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE");
	        criteria = new Criteria(expCol, 0, 5);
	        String daysToExpire = request.getParameter("days");
	        String showExpired = request.getParameter("expired");
	        String startDate = request.getParameter("startDate");
	        String endDate = request.getParameter("endDate");
	
	        // timeNow is one day before the current time, 86,400,000 ms earlier; that int product
	        // fits below Integer.MAX_VALUE.
	        long timeNow = System.currentTimeMillis();
	        timeNow = timeNow - (1000 * 60 * 60 * 24);// one day before now
	        
	        if (daysToExpire != null && !"all".equals(daysToExpire)) {
	            int noOfDays = Integer.parseInt(daysToExpire);
	            // The long literal makes the multiplication long. For days=30 the span is 30 ×
	            // 86,400,000 = 2,592,000,000 ms, which would overflow an int. "all" or an absent
	            // value adds no window, and non-numeric text throws from parseInt.
	            long filter = noOfDays * (1000L * 60 * 60 * 24);
	            filter += timeNow;
	            //gets license details with expiry date up to filter

	            Criteria expCrit = new Criteria(expCol, filter,6);
	            Criteria crit1 = new Criteria(expCol, new Long(timeNow),5);
	            expCrit = expCrit.and(crit1);
	            criteria = criteria.and(expCrit);
	        }

	        // With expired=true, EXPIRY_DATE is compared with the one-day-earlier timeNow. If days
	        // is also set, both conditions are joined with and, so both must hold.
	        if(showExpired != null && "true".equals(showExpired)){
	            Criteria expCrit = new Criteria(expCol, new Long(timeNow),6);
	            criteria = criteria.and(expCrit);
	        }
	        // The range applies only when both startDate and endDate are given; either one alone
	        // is ignored. InvReportsUtil.getLongValueOfDate converts both dates to long values for
	        // comparison with EXPIRY_DATE.
	        if(startDate != null && endDate != null){
	            long start = InvReportsUtil.getInstance().getLongValueOfDate(startDate);
	            long end   = InvReportsUtil.getInstance().getLongValueOfDate(endDate);
	            //get licenses with expiry date in the given range
	            Criteria criteria1= new Criteria(expCol,start, 4);
	            Criteria criteria2= new Criteria(expCol, end, 6);
	            Criteria expCrit = criteria1.and(criteria2);
	            criteria = criteria.and(expCrit);
	        }	
        }
        return criteria;
    }   

}
