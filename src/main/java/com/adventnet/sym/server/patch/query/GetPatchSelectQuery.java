/*
 * Builds, without running them, SelectQuery objects for patch-management screens: patch install
 * status for one computer in one collection, patch and service pack contents of a collection,
 * vulnerable-computer lists and reports, and missing or supported patch lists. Each public method
 * builds a fresh query from joins, selected columns and criteria, and returns it for the caller to
 * run or extend. getCriteriaForVulReportQuery turns request parameters into a Criteria built only
 * from columns of tables that getVulReportQuery joins, so its result is meant to be passed into
 * that method. Methods do not read or change instance fields, so calls may come in any order.
 */
package com.adventnet.sym.server.patch.query;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Each method builds a new query on every call and keeps nothing between calls, so one instance
 * can serve many requests.
 */
public class GetPatchSelectQuery{
    
    private String className = GetPatchSelectQuery.class.getName();
    private Logger out = Logger.getLogger(className);

    /**
     * Yields one row per patch configured in the collection, with that resource's applied status,
     * status label and image, remarks and apply times; status 0 means no status filter.
     */
    public SelectQuery getStatusDetailsForTgt(Long resourceID, Long collectionID, int status, String search){
		// Get PatchIds with their applied status for the collection
		// ConfigData -> InstallPatchConfig (PATCH_ID)
		// ConfigData -> UpdatedConfigHistory -> AppliedConfigHistory (STATUS)
		SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
		query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ConfigData", "InstallPatchConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ConfigData", "UpdatedConfigHistory", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
		// Maps the numeric AppliedConfigHistory.STATUS to its ConfigStatusDefn row (STATUS =
		// STATUS_ID), which supplies the IMAGE_NAME and LABEL columns selected below.
		query.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"}, Join.INNER_JOIN));
		
		//Patch Mgmt related critera

		Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
		// Restricts the history rows to the one computer, so statuses of other resources for the
		// same patches are not returned.
		Criteria crit = new Criteria(Column.getColumn("UpdatedConfigHistory","RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
		// A nonzero status, say 3, adds AppliedConfigHistory.STATUS = 3; with 0 every status is
		// returned.
		if(status != 0){
			crit = crit.and(new Criteria(Column.getColumn("AppliedConfigHistory","STATUS"), new Integer(status), QueryConstants.EQUAL));
		}
		// The final filter reads COLLECTION_ID = collectionID AND RESOURCE_ID = resourceID, plus
		// AND STATUS = status when status is nonzero.
		criteria = criteria.and(crit);
		query.addSelectColumn(Column.getColumn("InstallPatchConfig","PATCH_ID"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "IMAGE_NAME"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "RETRY_STATUS"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "REMARKS"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "AGENT_APPLIED_TIME"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLY_TYPE"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "NEXT_APPLY_TYPE"));
		query.setCriteria(criteria);
		return query;

	}
    /**
     * Returns the distinct RESOURCE_ID of managed computers that have at least one
     * AffectedPatchStatus row, filtered by the caller's criteria and the scope criteria.
     */
    public SelectQuery getVulnerableSystems(Criteria crit) {
    	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
    		// InnerJoin ManagedComputer with AffectedPatchStatus table
    	Join affectedSystemJoin = new Join("ManagedComputer","AffectedPatchStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
    	// The inner join drops computers with no AffectedPatchStatus row; a computer with several
    	// rows is repeated until the distinct column below collapses it.
    	selectQuery.addJoin(affectedSystemJoin);
    		
    		// Adding scope filter
    	Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
    		//Adding the other criteria List
    	if (crit != null) {
    		// The scope criteria is ANDed on every time, so a caller's criteria can only narrow
    		// the result further.
    		crit = crit.and(criteria);
    	}
    	else {
    		// With no caller criteria, the scope criteria alone filters the result.
    		crit = criteria;
    	}
    	Column col1 = new Column("ManagedComputer","RESOURCE_ID","RESOURCE_ID");
    	// Wrapping the column in DISTINCT makes each resource id appear once; the alias is then
    	// set on the wrapped column so callers read it as RESOURCE_ID.
    	col1 = col1.distinct();
    	col1.setColumnAlias("RESOURCE_ID");
    	selectQuery.addSelectColumn(col1);
    	selectQuery.setCriteria(crit);
    	return selectQuery;
    		
    }
    
    
    
    /**
     * Builds one row per managed computer with its name, domain, OS, service pack, Microsoft and
     * third-party patch counts, health status and branch office, filtered by crit and the scope
     * criteria.
     */
    public SelectQuery getVulReportQuery(Criteria crit,boolean systemView){
    	
    	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
    	
    	Join resourceJoin = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
    	// Left joins keep computers that lack count, health, OS or branch rows; the columns from
    	// the missing tables come back null.
    	Join join1 = new Join("Resource", "PMResourcePatchCount", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
    	// Health is reached through PMResourcePatchCount's RESOURCE_ID, so a computer with no
    	// patch-count row also gets a null HEALTH_STATUS.
    	Join join2 = new Join("PMResourcePatchCount", "PMResHealthStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
    	Join join3 = new Join("Resource","PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
    	// No distinct is set, so a computer with several BranchMemberResourceRel rows yields one
    	// row per branch.
    	Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
    	
    	selectQuery.addJoin(resourceJoin);
    	selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);
        
        Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
        Column col2 = Column.getColumn("Resource", "NAME");
        // The service pack is selected under the alias SP_NAME, so callers read it by that name.
        Column sp = Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK","SP_NAME");
        Column col3 = Column.getColumn("PatchMgmtOSInfo","OS_NAME");
        Column domain = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Column col4 = Column.getColumn("PMResourcePatchCount", "TOTAL_MS_PATCHES");
        Column col5 = Column.getColumn("PMResourcePatchCount", "MISSING_MS_PATCHES");
        Column col6 = Column.getColumn("PMResourcePatchCount", "INSTALLED_MS_PATCHES");
        Column col7 = Column.getColumn("PMResourcePatchCount", "TOTAL_TP_PATCHES");
        Column col8 = Column.getColumn("PMResourcePatchCount", "MISSING_TP_PATCHES");
        Column col9 = Column.getColumn("PMResourcePatchCount", "INSTALLED_TP_PATCHES");
        Column col10 = Column.getColumn("PMResHealthStatus", "HEALTH_STATUS");
        Column col11 = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
        
        // Selection order: resource id, name, SP_NAME, OS_NAME, domain, six patch counts, health,
        // branch office id.
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(sp);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(domain);
		selectQuery.addSelectColumn(col4);
		selectQuery.addSelectColumn(col5);
		selectQuery.addSelectColumn(col6);
		selectQuery.addSelectColumn(col7);
		selectQuery.addSelectColumn(col8);
		selectQuery.addSelectColumn(col9);
		selectQuery.addSelectColumn(col10);
		selectQuery.addSelectColumn(col11);
		
		// As in getVulnerableSystems, the scope criteria always applies and is ANDed after any
		// caller criteria.
		Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
		if (crit != null) {
			crit = crit.and(criteria);
		}
		else {
			crit = criteria;
		}
		selectQuery.setCriteria(crit);
		return selectQuery;
    }
	
	
	/**
	 * Reads the String values for health, search, domain, branchId and languageId from map, ANDs a
	 * condition for each one that is set, and returns null if none applies.
	 */
	public Criteria getCriteriaForVulReportQuery(HashMap map){
		String health = (String)map.get("health");
		String search = (String)map.get("search");
		String domain= (String)map.get("domain");
		String branchId = (String)map.get("branchId");
        String languageId = (String)map.get("languageId");
		Criteria crit = null;
		Criteria healthy = null;
		// Only these four values add a filter: "healthy" gives HEALTH_STATUS = 1, "modVul" 2,
		// "highVul" 3 and "unknown" 0; null or any other value adds none.
		if(health != null && health.equals("healthy") ){
			healthy = new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"),new Integer(1),QueryConstants.EQUAL);
		}
		else if(health != null && health.equals("modVul")){
			healthy = new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"),new Integer(2),QueryConstants.EQUAL);
		}
		else if(health != null && health.equals("highVul")){
			healthy = new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"),new Integer(3),QueryConstants.EQUAL);
		}
		else if(health != null && health.equals("unknown")){
			healthy = new Criteria(Column.getColumn("PMResHealthStatus","HEALTH_STATUS"),new Integer(0),QueryConstants.EQUAL);
		}
		Column collectionColumn = null;
		if(search != null && !search.equals("")){
			// A search of "web" becomes the pattern "*web*", matching any computer name that
			// contains "web"; null or an empty search adds no name filter.
			String searchVal = "*"+search+"*";
			collectionColumn = Column.getColumn("Resource", "NAME");
			// wildcard match, case-insensitive
			crit = new Criteria(collectionColumn,searchVal,QueryConstants.LIKE,false);
		}
		if(healthy!=null){
			// Each filter uses the same step: it becomes crit when nothing came before, and is
			// ANDed on otherwise, so the order of the blocks does not change which rows match.
			crit = crit==null?healthy:crit.and(healthy);
		}
		// A null domain or the value "all" skips the domain filter; any other value must match
		// DOMAIN_NETBIOS_NAME exactly.
		if(domain!=null && !"all".equals(domain)){
			Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domain,QueryConstants.EQUAL);
			crit = crit==null?domainCrit:crit.and(domainCrit);
		}
		// "-1" or null means every branch; "12" gives BRANCH_OFFICE_ID = 12, and a non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		if(branchId != null && !branchId.equals("-1")){
			Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),Long.parseLong(branchId),QueryConstants.EQUAL);
			crit = crit==null?branchCrit:crit.and(branchCrit);
		}
        if(languageId != null && !languageId.equals("-1")){
            // As with branchId, "-1" or null skips this filter, and a non-numeric value throws
            // NumberFormatException from Integer.parseInt.
            Integer langId = Integer.parseInt(languageId);
			Criteria langCrit = new Criteria(Column.getColumn("PatchMgmtOSInfo","LANGUAGEID"),langId,QueryConstants.EQUAL);
			crit = crit==null?langCrit:crit.and(langCrit);
        }
		// A null result is accepted by getVulReportQuery, which then filters by scope only.
		return crit;
	}
	
	/**
	 * Lists the (PATCH_ID, INSTALL_PATCH_ID) pairs configured in one collection; the inner joins
	 * return no rows for a collection with no patch configuration.
	 */
	public SelectQuery getPatchCollnDetailsQuery(Long collectionID){
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
    	
    	Join colln = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
    	Join installPatch = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
    	
    	selectQuery.addJoin(colln);
    	selectQuery.addJoin(installPatch);
    	
    	Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
    	selectQuery.setCriteria(crit);
    	
    	selectQuery.addSelectColumn(Column.getColumn("InstallPatchConfig", "PATCH_ID"));
    	selectQuery.addSelectColumn(Column.getColumn("InstallPatchConfig", "INSTALL_PATCH_ID"));
    	// Repeated (PATCH_ID, INSTALL_PATCH_ID) pairs reached through different config data rows
    	// collapse into one row.
    	selectQuery.setDistinct(true);
    	return selectQuery;
	}
	
	/**
	 * Does for service packs what getPatchCollnDetailsQuery does for patches: it returns the
	 * distinct (SERVICEPACK_ID, INSTALL_SERVICEPACK_ID) pairs of the collection.
	 */
	public SelectQuery getSpCollnDetailsQuery(Long collectionID){
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
		
		Join colln = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
		Join installPatch = new Join("CfgDataToCollection", "InstallSPConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
		
		selectQuery.addJoin(colln);
		selectQuery.addJoin(installPatch);
		
		Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		selectQuery.setCriteria(crit);
		
		selectQuery.addSelectColumn(Column.getColumn("InstallSPConfig", "SERVICEPACK_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InstallSPConfig", "INSTALL_SERVICEPACK_ID"));
		selectQuery.setDistinct(true);
		return selectQuery;
	}
	
	
    /**
     * Lists patches that have TechAffPatchStatus rows, with details, type, approval status, system
     * counts and download status; no criteria is set, so the caller must add any filter before
     * running it.
     */
    public SelectQuery getMissingPatchesQuery(){
    	
    	SelectQuery query = new SelectQueryImpl(new Table("Patch"));
    	//  SELECTING COLUMNS
    	query.addSelectColumn(Column.getColumn("Patch", "PATCHID" , "PATCHID")); //1
    	query.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));	//2
    	query.addSelectColumn(Column.getColumn("Patch", "SEVERITYID")); //3
    	query.addSelectColumn(Column.getColumn("PatchDetails", "RELEASEDTIME")); //4
    	query.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHNAME")); //5
    	query.addSelectColumn(Column.getColumn("PMPatchLocation", "TYPE"));	//6
    	query.addSelectColumn(Column.getColumn("PatchDetails", "DESCRIPTION"));	//7 
    	query.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));	//8
    	query.addSelectColumn(Column.getColumn("PMPatchType", "TYPE", "PATCHTYPE"));	//9
    	query.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATENAME", "PATCHTYPENAME"));	//10
    	query.addSelectColumn(Column.getColumn("CustomerPatchStatus", "STATUS_ID", "PATCHSTATUS"));	//11
    	query.addSelectColumn(Column.getColumn("NewPatchInfo", "PATCHID", "ISNEWPATCH"));	// 12
    	query.addSelectColumn(Column.getColumn("PatchDetails", "UPDATED"));		// 13
    	query.addSelectColumn(Column.getColumn("PatchDetails", "REMARKS"));		// 14
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "TOTAL_SYSTEM"));		// 15
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"));	// 16
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"));	// 17
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "TECH_ID"));	// 18
    	query.addSelectColumn(Column.getColumn("PatchStoreLocation", "STATUS_ID", "DOWNLOADTASKSTATUS"));	// 19
    	
    	//   JOINING COLUMNS
    	// Patch -> TechAffPatchStatus
    	Join affectedPatchStatus = new Join("Patch", "TechAffPatchStatus", new String[]
    	       	                        { "PATCHID" }, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
    	
    	//TechAffPatchStatus -> TechAffSystemCount
    	Criteria joinCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), Column.getColumn("TechAffSystemCount", "TECH_ID"), QueryConstants.EQUAL);
    	 // TechAffSystemCount rows must match on tech, patch and customer together, so counts are
    	 // never taken from another customer's or technician's row.
    	 joinCriteria= joinCriteria.and(Column.getColumn("TechAffPatchStatus", "PATCH_ID"), Column.getColumn("TechAffSystemCount", "PATCH_ID"), QueryConstants.EQUAL);
    	 joinCriteria= joinCriteria.and(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), QueryConstants.EQUAL);
    		
        // The left join keeps patches with no count row; columns 15 to 18 are then null.
        Join affectedPatch = new Join("TechAffPatchStatus", "TechAffSystemCount", joinCriteria, Join.LEFT_JOIN);
    		
    	// TechAffPatchStatus  -> CustomerPatchStatus
    	Criteria joinCriteria1 = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL);
    	joinCriteria1 = joinCriteria1.and(Column.getColumn("TechAffPatchStatus", "PATCH_ID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
    	// Approval status is matched per customer and patch, so each TechAffPatchStatus row gets
    	// its own customer's PATCHSTATUS.
    	Join affPatchApproveStatus = new Join("TechAffPatchStatus", "CustomerPatchStatus", joinCriteria1, Join.LEFT_JOIN);
    	// Patch -> NewPatchInfo  
    	Join join1 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
    	// Patch -> PatchDetails	
    	Join join2 = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
    	// Patch -> PMPatchLocation 
    	Join join3 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
    	// PMPatchLocation -> PatchStoreLocation
    	Criteria joinCriteria2 = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), Column.getColumn("PatchStoreLocation", "LANGUAGEID"), QueryConstants.EQUAL);
    	joinCriteria2 = joinCriteria2.and(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
   	 	// Download status is matched per patch and language, so each PMPatchLocation row gets the
   	 	// store entry for its own language.
   	 	Join join4 = new Join("PMPatchLocation", "PatchStoreLocation", joinCriteria2, Join.LEFT_JOIN);
   	 // Patch -> PMPatchType 
    	Join join5 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
    	// Patch -> PatchApplicableDetails 
    	Join join6 = new Join("Patch", "PatchApplicableDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
    	// PMPatchType -> UpdateDefinition 
    	Join updateDef = new Join("PMPatchType", "UpdateDefinition", new String[]{"TYPE"}, new String[]{"UPDATEID"}, Join.INNER_JOIN);
    	// The joins are added so that each one's left-hand table is Patch or was brought in by an
    	// earlier join, such as TechAffPatchStatus before TechAffSystemCount and PMPatchType
    	// before UpdateDefinition.
    	query.addJoin(affectedPatchStatus);
    	query.addJoin(affectedPatch);
    	query.addJoin(affPatchApproveStatus);
    	query.addJoin(join1);
    	query.addJoin(join2);
    	query.addJoin(join3);
    	query.addJoin(join4);
    	query.addJoin(join5);
    	query .addJoin(join6);
    	query.addJoin(updateDef);
    	
    	// Removes only rows identical in all 19 columns; rows that differ in any selected column,
    	// such as PATCHNAME from different PMPatchLocation rows, stay separate.
    	query.setDistinct(true);
    	
    	return query;
    
    	
    }
	
    /**
     * Lists patches for products in DCSupportedApplications, with the same 19 columns as
     * getMissingPatchesQuery, except that columns 13 and 14 are REMARKS then UPDATED. Customer
     * status and system counts come from subqueries limited to the current customer and login.
     */
    public SelectQuery getSupportedPatchesQuery(){
    	
    	SelectQuery query = new SelectQueryImpl(new Table("DCSupportedApplications"));
    	//  SELECTING COLUMNS
    	query.addSelectColumn(Column.getColumn("Patch", "PATCHID" , "PATCHID")); //1
    	query.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));	//2
    	query.addSelectColumn(Column.getColumn("Patch", "SEVERITYID")); //3
    	query.addSelectColumn(Column.getColumn("PatchDetails", "RELEASEDTIME")); //4
    	query.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHNAME")); //5
    	query.addSelectColumn(Column.getColumn("PMPatchLocation", "TYPE"));	//6
    	query.addSelectColumn(Column.getColumn("PatchDetails", "DESCRIPTION"));	//7 
    	query.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));	//8
    	query.addSelectColumn(Column.getColumn("PMPatchType", "TYPE", "PATCHTYPE"));	//9
    	query.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATENAME", "PATCHTYPENAME"));	//10
    	query.addSelectColumn(Column.getColumn("CustomerPatchStatus", "STATUS_ID", "PATCHSTATUS"));	//11
    	query.addSelectColumn(Column.getColumn("NewPatchInfo", "PATCHID", "ISNEWPATCH"));	// 12
    	// REMARKS comes before UPDATED here, the reverse of getMissingPatchesQuery, so callers
    	// that read by position must tell the two queries apart.
    	query.addSelectColumn(Column.getColumn("PatchDetails", "REMARKS")); // 13
    	query.addSelectColumn(Column.getColumn("PatchDetails", "UPDATED"));	// 14
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "TOTAL_SYSTEM"));	// 15
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM")); // 16
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM")); // 17
    	query.addSelectColumn(Column.getColumn("TechAffSystemCount", "TECH_ID"));	// 18
    	query.addSelectColumn(Column.getColumn("PatchStoreLocation", "STATUS_ID", "DOWNLOADTASKSTATUS"));	// 19
    	
    	//   JOINING COLUMNS
    	// DCSupportedApplications -> PatchApplicableDetails
    	Join joi1 = new Join("DCSupportedApplications", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},Join.INNER_JOIN);
    	// PatchApplicableDetails  -> Patch
    	Join joi2 = new Join("PatchApplicableDetails", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"},Join.INNER_JOIN);
    	
    	Join joi4 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
    	Join joi5 = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
    	// PMPatchLocation joins from PatchApplicableDetails on PATCHID, which equals Patch.PATCHID
    	// through the earlier inner join.
    	Join joi6 = new Join("PatchApplicableDetails", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
    	
    	// PMPatchLocation  -> CustomerPatchStatus
    	
    	    // Creating CustomerPatchStatus Sub Select query
    	 Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
    	 // Customer and login ids are read once, when the query is built, and embedded as
    	 // constants, so running the query later still uses the ids current at build time.
    	 Long techId = DCCoreUserHandler.getLoginId("PatchMgmt");
    	
       	 // The subquery keeps only the current customer's status rows and is named
       	 // CustomerPatchStatus, the table name that select column 11 uses.
       	 SelectQuery cpsSubQuery = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
       	 cpsSubQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"));
       	 cpsSubQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "PATCH_ID"));
    	 cpsSubQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "STATUS_ID"));
    	 cpsSubQuery.setCriteria(new Criteria (Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));
    	 DerivedTable dtab = new DerivedTable("CustomerPatchStatus",cpsSubQuery);
    	 // Creating Join b/w PMPatchLocation and CustomerPatchStatus
    	 Join cpsJoin = new Join(Table.getTable("PMPatchLocation"), dtab, new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.LEFT_JOIN);
    	// Join b/w PMPatchLocation and PatchStoreLocation
    	Criteria criJoi8 = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), Column.getColumn("PatchStoreLocation", "LANGUAGEID"), QueryConstants.EQUAL);
    	criJoi8 = criJoi8.and(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
    	Join joi8 = new Join("PMPatchLocation", "PatchStoreLocation", criJoi8, Join.LEFT_JOIN);

    	// PatchApplicableDetails -> PMPatchType 
    	Join joi9 = new Join("PatchApplicableDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
     	
     	// PMPatchType -> UpdateDefinition 
     	Join updateDef = new Join("PMPatchType", "UpdateDefinition", new String[]{"TYPE"}, new String[]{"UPDATEID"}, Join.INNER_JOIN);
     	
     	
     	
     	//Select Query for TechAffSystemCount
     	
     	SelectQuery tascSubQuery = new SelectQueryImpl(Table.getTable("TechAffSystemCount"));
     	tascSubQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "TOTAL_SYSTEM"));
     	tascSubQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"));
     	tascSubQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"));
     	tascSubQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "TECH_ID"));
     	tascSubQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "PATCH_ID"));
     	// Counts are limited to the current login's TECH_ID and the current customer inside the
     	// subquery.
     	Criteria joinCriteria2 = new Criteria(Column.getColumn("TechAffSystemCount", "TECH_ID"), techId, QueryConstants.EQUAL);
     	
     	 joinCriteria2= joinCriteria2.and(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
     	 tascSubQuery.setCriteria(joinCriteria2);
         // Creating Join b/w Patch and TechAffSystemCount
        DerivedTable dtab1 = new DerivedTable("TechAffSystemCount",tascSubQuery);
        // The left join on PATCH_ID keeps patches that have no count row for this login and
        // customer, leaving columns 15 to 18 null.
        Join tascJoin = new Join(Table.getTable("Patch"), dtab1, new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.LEFT_JOIN);
     	 
     	
    	// The order is DCSupportedApplications, then PatchApplicableDetails, then Patch, so each
    	// later join's left-hand table is already present, and PMPatchType (joi9) is added before
    	// UpdateDefinition.
    	query.addJoin(joi1);
    	query.addJoin(joi2);
    	query.addJoin(joi4);
    	query.addJoin(joi5);
    	query.addJoin(joi6);
    	query.addJoin(cpsJoin);
    	query.addJoin(joi8);
    	query.addJoin(joi9);
    	query.addJoin(tascJoin);
    	query.addJoin(updateDef);
    	// As in getMissingPatchesQuery, only rows identical in every column collapse, and no
    	// criteria is set, so the caller must add any filter before running it.
    	query.setDistinct(true);
    	
    	return query;
    
    	
    }
	
}
