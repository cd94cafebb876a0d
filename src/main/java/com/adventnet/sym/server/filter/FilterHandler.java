/*
 * Builds filter records from a hashtable of user selections, saves them, and answers lookups that
 * relate resources to domains, branch offices and custom groups. addFilterForCollection calls
 * constructFilterDO, which fills one DataObject with a Filter row and optional mapping rows.
 * constructFilterDO then splits the FilterComponents with splitIncludeAndExclude and hands each
 * half to addFilterExpr. addFilterExpr adds component rows through constructFilterComponentExpr
 * and parameter rows through constructFilterCompParamsRow. Rows are linked by copying id values
 * such as FILTER_ID from rows built earlier, so those rows must exist first. The lookup methods
 * each run one select query, and several first load in-memory maps through private helpers, then
 * join resource names into comma-separated StringBuffers per key.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances hold no fields of their own. Every method goes through the shared persistence obtained
 * from SyMUtil, so the single instance can serve all callers.
 */
public class FilterHandler{
	
	static Logger logger = Logger.getLogger(FilterHandler.class.getName());
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static FilterHandler filterHandler = null;
    
    private FilterHandler(){
    	
    }
    /**
     * Synchronized on the class so concurrent first calls cannot create two instances; later calls
     * just return the stored one.
     */
    public static synchronized FilterHandler getInstance(){
    	if(filterHandler == null){
    		filterHandler = new FilterHandler();
    	}
    	return filterHandler;
    }
    
    /**
     * Builds the full filter DataObject, links it to the collection when an id is given, and
     * persists all rows with a single add call. A DataAccessException or any other exception is
     * logged and rethrown as SyMException code 1001.
     */
    public DataObject addFilterForCollection( Long collectionId, Hashtable filterComps, int filterIndex )throws SyMException{
    	 DataObject filterDO=null;
    	 try{
    		 filterDO = constructFilterDO( filterComps );
    		 
    		 if( collectionId != null ){
         		// The Filter row added by constructFilterDO. Its FILTER_ID value is copied into
         		// the link row, so the link points at this same filter.
         		Row filterRow = filterDO.getFirstRow( "Filter" );
         		Row filterRelRow = new Row( "FilterToCollection" );
         		filterRelRow.set( "FILTER_ID", filterRow.get( "FILTER_ID" ) );
         		filterRelRow.set( "COLLECTION_ID", collectionId );
         		filterRelRow.set( "FILTER_INDEX", new Integer( filterIndex ) );
         		filterDO.addRow( filterRelRow );
         	 }
    		 logger.log( Level.FINEST,"Going to add the filter object into DB: "+filterDO );
    		 // The DataObject returned by add replaces the local one, so the caller receives the
    		 // persistence layer's result rather than the unsaved object.
    		 filterDO = SyMUtil.getPersistence().add( filterDO );
             logger.log( Level.FINEST,"Added the filter object into DB: "+filterDO );
         	 
    	 }catch( DataAccessException ex ){
    		 logger.log( Level.SEVERE,"Caught exception while adding Filter into DB" ,ex );
    		 throw new SyMException( 1001, ex );
    	 }catch( Exception ex ){
    		 logger.log( Level.SEVERE,"Caught exception while adding Filter into DB" ,ex );
    		 throw new SyMException( 1001, ex );
    	 }
    	
    	return filterDO;
    }
    
    /**
     * Partitions FilterComponents by getIsNegate: negated ones go under EXCLUDE and the rest under
     * INCLUDE, each keeping input order. For example, [A(include), B(exclude), C(include)] gives
     * INCLUDE=[A, C] and EXCLUDE=[B]. An empty vector yields two empty vectors, and a
     * non-FilterComponent element throws ClassCastException.
     */
    public Hashtable splitIncludeAndExclude( Vector typeVec ) throws Exception {
    	Hashtable hash = new Hashtable();
    	Vector includeVec = new Vector();
    	Vector excludeVec = new Vector();
    	int size = typeVec.size();
    	FilterComponent fc = null;
    	//This method splits the Vector values into two Vectors one for Include and another for Exclude Criteria
    	for(int s=0;s<size;s++){
    		fc = (FilterComponent)typeVec.get(s);
    		if( fc.getIsNegate() ){
    			excludeVec.add( fc );
    		}else{
    			includeVec.add( fc );
    		}
    	}
    	hash.put("INCLUDE",includeVec);
    	hash.put("EXCLUDE",excludeVec);
    	
    	return hash;
    }
    
    /**
     * Assembles, without saving, the rows for one filter: a Filter row, optional remote office and
     * custom group rows, and up to two FilterExpression rows with their components and parameters.
     * Keys read are Integer 100 (Vector of FilterComponents), ENVIRONMENT_TYPE and
     * DOMAIN_NETBIOS_NAME, plus optional BRANCH_LABEL, isTechMappedwithRO, isTechMappedwithCG,
     * TECH_SELECTED_CG and Target_CustomGroup_Id. The constructLatestFilter step reached through
     * addFilterExpr does write to the database even here.
     */
    public DataObject constructFilterDO( Hashtable filters )throws Exception {
    	
    	DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
    	// typeVec -> Vector of FilterComponents
    	Vector typeVec = (Vector)filters.get( new Integer( 100 ) );
    	// ENVIRONMENT_TYPE must be present as an Integer; a missing key makes intValue throw
    	// NullPointerException. The value may be remapped below before it is stored as
    	// FILTER_TYPE.
    	int envType = ((Integer)filters.get("ENVIRONMENT_TYPE")).intValue();
    	String domainName = (String)filters.get("DOMAIN_NETBIOS_NAME");
    	String branchLabel = (String)filters.get("BRANCH_LABEL");
    	// A filter is only built when a domain name is supplied. Otherwise control goes to the
    	// final else, which throws SyMException 1002.
    	if( domainName!= null && domainName.trim()!="" ){
			
			Row filterRow = new Row( "Filter" );
			Row filterRORow = null;
			// With a branch label, environment type 1 becomes 5 and any other value becomes 6. For
			// example, ENVIRONMENT_TYPE 1 with label set ends up stored as FILTER_TYPE 5.
			if(branchLabel!=null&& !branchLabel.equals("")){	// branchLabel will come only if envtype is REMOTEOFFICE
				if(envType==1){
					envType=5;	// assigning to remoteOffice
				}else{
					envType=6;		// assigning to remoteOffice
				}
				
				// On this path FILTER_TYPE_VALUE holds the branch id returned for the label. The
				// domain path instead stores the domain name text in the same column.
				Long branchId = WANUtil.getInstance().getBranchIdFromBranchLabel(branchLabel);
				filterRow.set( "FILTER_TYPE_VALUE", branchId );
				filterRow.set( "DOMAIN_NETBIOS_NAME", domainName );
				filterRow.set( "BRANCH_LABEL", branchLabel );
				// isTechMappedwithRO must be present whenever a branch label is given, because
				// unboxing a missing Boolean throws NullPointerException. When true, a
				// FilterToRemoteOfficeMap row ties this filter's id to the branch id.
				boolean isTechMappedWithRO = (Boolean)filters.get("isTechMappedwithRO");
				if(isTechMappedWithRO){
					filterRORow = new Row("FilterToRemoteOfficeMap");
					filterRORow.set("FILTER_ID", filterRow.get("FILTER_ID"));
					filterRORow.set("BRANCH_OFFICE_ID", branchId);
				}
			}else {
				if(domainName != null){
					filterRow.set( "DOMAIN_NETBIOS_NAME", domainName );	// Domainname is always available when the envtype is not REMOTEOFFICE
					filterRow.set( "FILTER_TYPE_VALUE", domainName );
	    		}else{
					filterRow.set( "DOMAIN_NETBIOS_NAME", "Not Available" );	
	    		}
			}
    		// Set after both branches, so it always carries any remote office remapping made
    		// above.
    		filterRow.set( "FILTER_TYPE", Integer.valueOf( envType ) );
    		
    		filterDO.addRow( filterRow );
    		// Exists only when the remote office mapping flag was true.
    		if(filterRORow != null){
    			filterDO.addRow(filterRORow);
    		}

    		Object techMappedWithCG  = filters.get("isTechMappedwithCG");
    		// Unlike the remote office flag, a missing isTechMappedwithCG key is simply read as
    		// false.
    		boolean isTechMappedWithCG = techMappedWithCG==null?false:(Boolean)techMappedWithCG;
    		if(isTechMappedWithCG){
    			
    			String custGrpName = (String)filters.get("TECH_SELECTED_CG");
    			custGrpName = (custGrpName!=null)?custGrpName.trim():"";
    			// TECH_SELECTED_CG is a comma-separated list of custom group names, and only the
    			// whole string is trimmed. In "A, B" the second token is " B" with its leading
    			// space. Names whose id lookup returns null are skipped; each resolved group gets
    			// its own FilterToCustomGroupMap row.
    			StringTokenizer st = new StringTokenizer(custGrpName,",");
    			while (st.hasMoreTokens()) {
    				String cgName = st.nextToken();
    				Long custGroupID = CustomGroupingHandler.getCustomGroupID(cgName);
    				if(custGroupID!=null){
    					Row mapRow = new Row("FilterToCustomGroupMap");
    					mapRow.set("GROUP_RESOURCE_ID", custGroupID);
    					mapRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
    					filterDO.addRow(mapRow);
    				}
    				
				}
    		}
    		// A target custom group id, given as numeric text, adds one FilterToCustomGroupRel
    		// row; non-numeric text makes Long.valueOf throw NumberFormatException. Nulling
    		// typeVec then suppresses every FilterExpression row, so such a filter is defined by
    		// the group alone.
    		String customGroupIdStr = (String)filters.get("Target_CustomGroup_Id");
    		if(customGroupIdStr != null && !customGroupIdStr.equals("")){
				Long custGroupID = Long.valueOf(filters.get("Target_CustomGroup_Id").toString());
				if(custGroupID!=null){
					Row mapRow = new Row("FilterToCustomGroupRel");
					mapRow.set("GROUP_RESOURCE_ID", custGroupID);
					mapRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
					filterDO.addRow(mapRow);
					typeVec = null;				// if customgroup is selected, no need to add type in filterexpr 
				}
			
		}
    		// The expression index counts only expressions actually added. With both lists
    		// non-empty, the exclude expression (operator 21) gets index 0 and the include
    		// expression (operator 22) gets 1. With only include components, the include
    		// expression gets 0.
    		int filterExprIndex = 0;
    		if( typeVec != null ){
    			logger.log( Level.FINEST,"Going to populate TypeFilters ..." );
    			Hashtable hash = splitIncludeAndExclude( typeVec );
	        	Vector includeVec = (Vector)hash.get("INCLUDE");
	        	Vector excludeVec = (Vector)hash.get("EXCLUDE");
	        	if( excludeVec != null && excludeVec.size()>0 ){
	        		addFilterExpr( filterDO, filterRow, excludeVec, 21, filterExprIndex++ );
	        	}
	        	if( includeVec != null && includeVec.size()>0 ){
	        		addFilterExpr( filterDO, filterRow, includeVec, 22, filterExprIndex++ );
	        	}
	        	
    		}
    		
    	}else{
    		// Reached when DOMAIN_NETBIOS_NAME fails the check above; no DataObject is returned.
    		throw new SyMException( 1002, "DOMAIN_NETBIOS_NAME is null or empty.", null );
    	}
    	  	
    	return filterDO;
    }
    
    /**
     * Adds one FilterExpression row with the given operator and index, then per component a
     * FilterComponentExpr row and FilterComponentParams rows for its common and server-side
     * parameters. All rows go into filterDO unsaved. The exception is each non-negated component,
     * which also updates the logged-in user's CfgLastTargetByUser row in the database at once.
     * Returns the expression row.
     */
    public Row addFilterExpr( DataObject filterDO, Row filterRow, Vector filterCompVec, int boolOptr, int exprIndex ) throws Exception{
    	
    	// Creating expression
    	Row filterExprRow = new Row( "FilterExpression" );
    	filterExprRow.set( "FILTER_ID", filterRow.get( "FILTER_ID" ) );
    	filterExprRow.set( "FILTER_EXPR_OPERATOR", new Integer( boolOptr ) );
    	filterExprRow.set( "FILTER_EXPR_INDEX", new Integer( exprIndex ) );
    	filterDO.addRow( filterExprRow );
    	
    	// Adding expression component 	
    	int size = filterCompVec.size();
    	FilterComponent fc = null;
    	Row fcExprRow = null;
	   	for(int s=0; s< size; s++){
    		fc = (FilterComponent)filterCompVec.get(s);
    		// The component row takes its FILTER_EXPRESSION_ID value from the expression row built
    		// just above, which is why the expression row has to be created before any component.
    		fcExprRow = constructFilterComponentExpr( filterExprRow, fc );
    		filterDO.addRow( fcExprRow );
    		// Only include components touch the user's last target. When there are several, each
    		// overwrites the previous one, so the last include component's class is what stays
    		// stored.
    		if( !fc.getIsNegate() ){
    			constructLatestFilter( fcExprRow, filterRow );
    		}
    		
    		// Both parameter sets share one table and are told apart only by the usage pattern:
    		// both-side use for common parameters, server-side use for server parameters.
    		constructFilterCompParamsRow(filterDO, fcExprRow, fc.getCommonFCParams(), FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
    		constructFilterCompParamsRow(filterDO, fcExprRow, fc.getServerFCParams(), FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE);
    	}
    	
    	return filterExprRow;
    
    }    
    
    /**
     * Writes one FilterComponentParams row per hashtable entry, storing key and value through
     * toString and tagging each with usagePattern. An empty hashtable adds nothing, and row order
     * follows Hashtable enumeration, which is unspecified. Returns the same DataObject it was
     * given.
     */
    public static DataObject constructFilterCompParamsRow(DataObject filterDO, Row fcExprRow, Hashtable fcParamsProperties,Integer usagePattern)throws Exception
    {
    	Enumeration keys = fcParamsProperties.keys();
    	while(keys.hasMoreElements()){
    		Object key = keys.nextElement();
    		Object value = fcParamsProperties.get(key);
    		Row filterCompParamsRow = new Row("FilterComponentParams");
    		filterCompParamsRow.set("FILTER_COMP_EXPR_ID", fcExprRow.get("FILTER_COMP_EXPR_ID"));
    		filterCompParamsRow.set("FC_PARAM_NAME", key.toString());
    		filterCompParamsRow.set("FC_PARAM_VALUE", value.toString());
    		filterCompParamsRow.set("USAGE_PATTERN", usagePattern);
    		filterDO.addRow(filterCompParamsRow);
    	}
    	return filterDO;
    }
    
 // To insert or update the logged-in user's row in CfgLastTargetByUser table.
    
    private void constructLatestFilter(Row filterExprRow, Row filterRow) throws Exception {
    	// Looks up this user's CfgLastTargetByUser row by logged-in user id and saves at once
    	// through its own add or update, independent of the filter DataObject. The filterExprRow
    	// parameter actually receives the component expression row, which is the row carrying
    	// FILTER_CLASS_ID.
    	Persistence persistence = SyMUtil.getPersistence();
    	Criteria  criteria = new Criteria(Column.getColumn("CfgLastTargetByUser", "USER_ID" ),SyMUtil.getInstance().getLoggedInUserID(),QueryConstants.EQUAL);
    	DataObject dataObject = persistence.get("CfgLastTargetByUser", criteria);
    	Row filterCompExprRow = null;
    	// No row yet for this user: insert one holding the user id, the filter's FILTER_TYPE and
    	// the component's class.
    	if (dataObject.isEmpty()) {
    		filterCompExprRow = new Row("CfgLastTargetByUser");
    		filterCompExprRow.set( "USER_ID", SyMUtil.getInstance().getLoggedInUserID() );
    		// Storing the Filter Values
    		filterCompExprRow.set( "FILTER_TYPE_ID", filterRow.get( "FILTER_TYPE" ) );
    		filterCompExprRow.set( "FILTER_CLASS_ID",filterExprRow.get( "FILTER_CLASS_ID" )); 
    		dataObject.addRow( filterCompExprRow );
    		persistence.add( dataObject );
    	} else {
    		// A row already exists: overwrite the same two values in it and update it in place.
    		filterCompExprRow = dataObject.getRow("CfgLastTargetByUser");
    		// Storing the Filter Values
    		filterCompExprRow.set( "FILTER_TYPE_ID", filterRow.get( "FILTER_TYPE" ) );
    		filterCompExprRow.set( "FILTER_CLASS_ID", filterExprRow.get( "FILTER_CLASS_ID") ); 
    		dataObject.updateRow( filterCompExprRow );
    		persistence.update( dataObject );	        	
    	}	
    }
    
    /**
     * Builds, but does not add, a FilterComponentExpr row linked to the given expression row; the
     * caller adds it to the DataObject.
     */
    private Row constructFilterComponentExpr( Row filterExprRow, FilterComponent fc )throws Exception{
    	
    	Row filterCompExprRow = new Row( "FilterComponentExpr" );
    	filterCompExprRow.set( "FILTER_EXPRESSION_ID", filterExprRow.get( "FILTER_EXPRESSION_ID" ) );
    	filterCompExprRow.set( "FILTER_CLASS_ID", new Integer(fc.getFilterClass()) );
    	filterCompExprRow.set( "FILTER_COMP_VALUE", fc.getProperty( "FILTER_COMP_VALUE" ) );
    	
    	// An explicit COMPARATOR property wins and must be numeric text. Otherwise the default
    	// depends on negation: 16 for exclude components, 15 for include components.
    	String comparator = fc.getProperty( "COMPARATOR" );
    	if( comparator != null ){
    		filterCompExprRow.set( "COMPARATOR", Integer.valueOf(comparator) );
    	}else if( fc.getIsNegate() ){
    		filterCompExprRow.set( "COMPARATOR", new Integer( 16 ) );
    	}else{
    		filterCompExprRow.set( "COMPARATOR", new Integer( 15 ) );
    	}
    	
    	filterCompExprRow.set( "IS_EXCLUDE", new Boolean( fc.getIsNegate() ) );
    	filterCompExprRow.set( "FILTER_COMP_INDEX", new Integer( fc.getFilterIndex() ) );
    	int fcClass = fc.getFilterClass();
    	// The category depends only on the filter class; for example, class 21 maps to category
    	// 101.
    	int categoryId = getCategory( fcClass );
    	filterCompExprRow.set( "FILTER_CATEGORY_ID", new Integer( categoryId ) );
    	return filterCompExprRow;
    	
    }
    
    // Maps a filter class id to its filter category id
    public int getCategory( int classID ){
		
		// Starts at 0, but every path assigns a value. Several classes share a category: 11 and 21
		// give 101, 23 and 24 give 107, 40 and 41 give 109. Any class not listed, such as 12,
		// falls to 100.
		int category=0;
		if(classID == 14){
			category=102;
		}
		else if(classID == 15){
			category=103;
		}
		else if(classID == 11){
			category=101;
		}
		else if(classID == 20){
			category=104;
		}
		else if(classID == 21){
			category=101;
		}
		else if(classID == 22){
			category=106;
		}	
		else if(classID == 23){
			category=107;
		}
		else if(classID == 24){
			category=107;
		}
		else if(classID == 40){
			category=109;
		}
		else if(classID == 41){
			category=109;
		}				
		else if(classID == 42){
			category=110;
		}
		else if(classID == 43){
			category=112;
		}
		else if(classID == 44){
			category=111;
		}	
		else if(classID == 45){
			category=113;
		}
		else
		{
			category=100;
		}
		return category;
		
	}
    
    
    /**
     * Uses a Filter row carrying only FILTER_ID as the lookup template. An id with no matching
     * filter returns quietly; otherwise the first matching Filter row is deleted through
     * persistence.
     */
    public void deleteFilter( Long filterId )throws Exception{
    	Row filterRow = new Row("Filter");
    	filterRow.set("FILTER_ID", filterId);
    	DataObject filterDO = SyMUtil.getPersistence().get("Filter", filterRow);
    	if( filterDO.isEmpty() ){
    		return;
    	}
    	filterRow = filterDO.getFirstRow("Filter");
    	SyMUtil.getPersistence().delete( filterRow ); 
    	
    }
    
    /**
     * Deletes each filter id that FilterUtil returns for the collection, in list order; an empty
     * list does nothing. The first failure ends the loop and is logged and rethrown as
     * SyMException 1001.
     */
    public void deleteFiltersForCollection( Long collectionId )throws SyMException{
    	try{
    		
    		List filterIds = FilterUtil.getFilterIds( collectionId );
        	int fsize = filterIds.size();
        	Long fId = null;
        	for(int s=0;s<fsize;s++){
        		fId = (Long)filterIds.get(s);
        		deleteFilter(fId);
        	}
    	}catch( DataAccessException ex){
    		logger.log( Level.SEVERE, "Caught exception while deleting Filter for collection: " + collectionId ,ex );
    		throw new SyMException( 1001, ex );
    	}catch( Exception ex ){
    		logger.log( Level.SEVERE, "Caught exception while deleting Filter for collection: " + collectionId ,ex );
    		throw new SyMException( 1001, ex );
    	}
    	
 
    }
    /**
     * Maps each managed domain's lowercased NetBIOS name to its resource id, so callers can
     * lowercase a resource's domain name and match regardless of case. Any exception is swallowed
     * and the map built so far, possibly empty, is returned.
     */
    private Hashtable getDomainNamesinHash(){
    	Hashtable table = new Hashtable();
    	//get allmanaged domains from db
    	try {
    		//get list of managed domains
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("ManagedDomain"));
    		Join  resJoin = new Join("ManagedDomain", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(resJoin);
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				String domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
    				Long domainID = (Long)resourceRow.get("RESOURCE_ID");
    				//lookup key is the lowercase domain name
    				table.put(domainName.toLowerCase(),domainID);
    			}
    		}
    	}catch (Exception e) {
    		
		}
    	return table;
    	
    }
    /**
     * Maps the key branchId#domainId to its branch label; for example, branch 7 in domain resource
     * 12 is stored under "7#12". Errors are swallowed and the partial map is returned.
     */
    private Hashtable getBranchLabelsinHash(){
    	
    	Hashtable table = new Hashtable();
    	//get all branch labels from db
    	try {
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("BranchToDomainRel"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchToDomainRel", "*"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("BranchToDomainRel");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				String branchLabelName = (String)resourceRow.get("BRANCH_LABEL");
    				Long domainID = (Long)resourceRow.get("RESOURCE_ID");
    				Long branchID = (Long)resourceRow.get("BRANCH_OFFICE_ID");
    				//key is branchid + "#" + domainid
    				String key = branchID+"#"+domainID;
    				table.put(key,branchLabelName);
    			}
    		}
    	}catch (Exception e) {
    		
		}
    	return table;
    	
    	
    }
/**
 * Maps each branch office id to its BRANCH_OFFICE_NAME. Errors are swallowed and the partial map
 * is returned.
 */
private Hashtable getBranchesinHash(){
    	
    	Hashtable table = new Hashtable();
    	//get all branch offices from db
    	try {
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("BranchOfficeDetails");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				String branchLabelName = (String)resourceRow.get("BRANCH_OFFICE_NAME");
    				Long branchID = (Long)resourceRow.get("BRANCH_OFFICE_ID");
    				table.put(branchID,branchLabelName);
    			}
    		}
    	}catch (Exception e) {
    		
		}
    	return table;
    	
    	
    }
    /**
     * Maps a custom group id to the CUSTGRP_SERVER_ENV label found for that group's name in the
     * list BrowserUtil builds for the login. Groups with no matching entry, or with an empty
     * label, are left out. Errors print a stack trace and the partial map is returned.
     */
    private Hashtable getCGLabelsinHash(Long loginId){
    	
    	Hashtable table = new Hashtable();
    	try{
    		ArrayList customGrpDomainList = new ArrayList();
    		customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList, null, loginId);
    		
    		//get list of custom groups
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("CustomGroup"));
    		Join  resJoin = new Join("CustomGroup", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(resJoin);
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				Long cgId = (Long)resourceRow.get("RESOURCE_ID");
    				String cgName = (String)resourceRow.get("NAME");
    				
    				String cgLabelName = "";
					// Names are compared ignoring case, and the first matching entry wins.
					int mappedCGSize = customGrpDomainList.size();
					if(mappedCGSize>0){
						Hashtable hash = null;
						for(int m=0;m<mappedCGSize;m++){
							hash = (Hashtable) customGrpDomainList.get(m);
							 String custGroupName = (String) hash.get("CUSTOM_GROUP_NAME");

							 if(custGroupName.equalsIgnoreCase(cgName)){
								 cgLabelName = (String) hash.get("CUSTGRP_SERVER_ENV");
								 break;
							 }
							
						}
					}
					if(!cgLabelName.equals("")){
						table.put(cgId,cgLabelName);
						
					}
    				
    				
    			}
    		}
    		
    		
    	}catch(Exception exp){
    		exp.printStackTrace();
    		
    	}
    	return table;
    }
    /**
     * Groups the given resources' names by the label of the static-unique custom group they belong
     * to, returning label → StringBuffer of comma-separated names. Resources whose group has no
     * label from getCGLabelsinHash are skipped. For example, PC1 and PC2 in a group labelled L
     * give L → "PC1,PC2". Failures become SyMException 1002 carrying the original message.
     */
    public Hashtable getCgsGroupByResource(Long[] resList,Long loginId)throws SyMException{
    	Hashtable returntable = new Hashtable();
    	try{
    	Hashtable cgLabels = getCGLabelsinHash(loginId);
    	SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
		Join  Join1 = new Join("CustomGroupMemberRel", "Resource", new String[] {"MEMBER_RESOURCE_ID"}
		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
		selectQuery.addJoin(Join1);
		Join  Join2 = new Join("CustomGroupMemberRel", "CustomGroup", new String[] {"GROUP_RESOURCE_ID"}
		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
		selectQuery.addJoin(Join2);
		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		
		Column criteriaColumn1 = Column.getColumn("Resource", "RESOURCE_ID");
		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
		cri = cri.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE), QueryConstants.EQUAL));	//Condition added to get only RO from CG
		selectQuery.setCriteria(cri);
		
		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
		if (!resourceDO.isEmpty()) {
			Iterator it = resourceDO.getRows("Resource");
			while (it.hasNext()) {
				Row resourceRow = (Row) it.next();
				Long resourceId = (Long)resourceRow.get("RESOURCE_ID");
				Criteria resCrit = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
				// Finds this resource's membership row among the fetched rows; its group id
				// decides which label the name is filed under.
				Row cgRow = resourceDO.getRow("CustomGroupMemberRel", resCrit);
				Long custGroupId = (Long)cgRow.get("GROUP_RESOURCE_ID");
				String resourceName = (String)resourceRow.get("NAME");
				String cgLabelName = (String)cgLabels.get(custGroupId);
				if(cgLabelName == null){
					continue;
				}
				StringBuffer buffer = null;
				if(returntable.containsKey(cgLabelName)){
					buffer = (StringBuffer)returntable.get(cgLabelName);
					buffer.append(",");
					buffer.append(resourceName);
				
				}else{
					buffer = new StringBuffer();
					buffer.append(resourceName);
					
				}
				// Putting an existing buffer back is harmless; this put is what stores a newly
				// created buffer.
				returntable.put(cgLabelName, buffer);
				
			}
		}
		return returntable;
		
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Caught exception while getting domain names for given missing resources" ,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    }
    /**
     * Groups the given resources' names by branch label, returning label → comma-separated names.
     * The label is looked up under branchId#domainId, where the domain id comes from the
     * lowercased domain name, and a resource is skipped whenever no label is stored under its key.
     * Failures become SyMException 1002.
     */
    public Hashtable getRemoteOfficesGroupByResource(Long[] resList)throws SyMException{
    	Hashtable returntable = new Hashtable();
    	try{
    		Hashtable branchLabel = getBranchLabelsinHash();
    		Hashtable domainNames = getDomainNamesinHash();
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
    		Join  Join1 = new Join("BranchMemberResourceRel", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(Join1);
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
    		
    	
    		Column criteriaColumn1 = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		selectQuery.setCriteria(cri);
    		
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				Long resourceId = (Long)resourceRow.get("RESOURCE_ID");
    				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
    				// Picks this resource's branch membership row to learn its branch office id.
    				Row branchRow = resourceDO.getRow("BranchMemberResourceRel", branchCrit);
    				String resourceName = (String)resourceRow.get("NAME");
    				String domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
    				Long domainID = (Long)domainNames.get(domainName.toLowerCase());
    				Long branchID = (Long)branchRow.get("BRANCH_OFFICE_ID");
    				//get branchlabel name from branchid and domainid
    				//used for creating a unique key for branch label name
    				String branchlabel_key  = branchID + "#" + domainID;
    				String branchLabelName = (String)branchLabel.get(branchlabel_key);
    				if(branchLabelName == null){
    					continue;
    				}
    				StringBuffer buffer = null;
    				if(returntable.containsKey(branchLabelName)){
    					buffer = (StringBuffer)returntable.get(branchLabelName);
    					buffer.append(",");
    					buffer.append(resourceName);
    				
    				}else{
    					buffer = new StringBuffer();
    					buffer.append(resourceName);
    					
    				}
    				returntable.put(branchLabelName, buffer);
    				
    			}
    		}
    		return returntable;
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Caught exception while getting domain names for given missing resources" ,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    	
    }
    
    /**
     * Returns the distinct branch office ids the given resources belong to, in first-seen order.
     * Errors print a stack trace and the list gathered so far is returned instead of throwing.
     */
    public List getRoListForResource(Long[] resList)throws SyMException{
    	List roList = new ArrayList();
    	try{
    	
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
    		Join  Join1 = new Join("BranchMemberResourceRel", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(Join1);
    		
    		Column criteriaColumn1 = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		selectQuery.setCriteria(cri);
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("BranchMemberResourceRel");
    			while (it.hasNext()) {
    				Row branchToResRow = (Row) it.next();
    				if(!roList.contains(branchToResRow.get("BRANCH_OFFICE_ID"))){
    					roList.add(branchToResRow.get("BRANCH_OFFICE_ID"));
    				}
    			}
    		}
    		
    }catch(Exception ee){
    	ee.printStackTrace();
    }
    	return roList;
    }
    /**
     * Returns the distinct domain names of the given resources in first-seen order. Failures
     * become SyMException 1002.
     */
    public List getDomainsListForResource(Long[] resList)throws SyMException{
    	List domainsList = new ArrayList();
    	try{
    	
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("Resource"));
    	
    		
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
    		
    		Column criteriaColumn1 = Column.getColumn("Resource", "RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		selectQuery.setCriteria(cri);
    			DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row domainToResRow = (Row) it.next();
    				if(!domainsList.contains(domainToResRow.get("DOMAIN_NETBIOS_NAME"))){
    					domainsList.add(domainToResRow.get("DOMAIN_NETBIOS_NAME"));
    				}
    			}
    		}
    	
    		
    
    		
    		return domainsList;
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Caught exception while getting domain names for given missing resources" ,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    	
    }
    
    /**
     * Returns the distinct custom group ids that contain any of the given resources, limited to
     * groups in the login's mapping from DCCoreUserHandler. Errors print a stack trace and the
     * partial list is returned.
     */
    public List getCGListForResource( Long[] resList , Long loginId )throws SyMException{
    	List cgList = new ArrayList();
    	try{
    	
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
    		Join  Join1 = new Join("CustomGroupMemberRel", "Resource", new String[] {"MEMBER_RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(Join1);
    		Column criteriaColumn1 = Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		
    		ArrayList<Long> mappedList = DCCoreUserHandler.getMappingDetails(loginId);
    		cri = cri.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), mappedList.toArray(), QueryConstants.IN));
    		
    		selectQuery.setCriteria(cri);
    		selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("CustomGroupMemberRel");
    			while (it.hasNext()) {
    				Row branchToResRow = (Row) it.next();
    				if(!cgList.contains(branchToResRow.get("GROUP_RESOURCE_ID"))){
    					cgList.add(branchToResRow.get("GROUP_RESOURCE_ID"));
    				}
    			}
    		}
    		
    }catch(Exception ee){
    	ee.printStackTrace();
    }
    	return cgList;
    }
    
    /**
     * Returns distinct ids of custom groups whose own Resource row has a domain in domainList,
     * limited to groups mapped to the login. Errors are printed and the partial list is returned.
     */
    public List getCGListForDomain( List domainList , Long loginId )throws SyMException{
    	List cgList = new ArrayList();
    	try{
    		
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("CustomGroup"));
    		Join  Join1 = new Join("CustomGroup", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(Join1);
    		Column criteriaColumn1 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
    		Criteria  cri  = new Criteria(criteriaColumn1, domainList.toArray(),QueryConstants.IN);
    		
    		ArrayList<Long> mappedList = DCCoreUserHandler.getMappingDetails(loginId);
    		cri = cri.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), mappedList.toArray(), QueryConstants.IN));
    		
    		selectQuery.setCriteria(cri);
    		selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
    		
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("CustomGroup");
    			while (it.hasNext()) {
    				Row branchToResRow = (Row) it.next();
    				if(!cgList.contains(branchToResRow.get("RESOURCE_ID"))){
    					cgList.add(branchToResRow.get("RESOURCE_ID"));
    				}
    			}
    		}
    		
    }catch(Exception ee){
    	ee.printStackTrace();
    }
    	return cgList;
    }
    
    /**
     * Groups the given resources' names by the Long branch office id rather than by a label. No
     * label lookup filters the rows, so each resource with a branch membership row appears under
     * its branch id. Failures become SyMException 1002.
     */
    public Hashtable getResourceGroupedByRemoteOffice(Long[] resList)throws SyMException{
    	Hashtable returntable = new Hashtable();
    	try{
    		Hashtable branchLabel = getBranchesinHash();
    		Hashtable domainNames = getDomainNamesinHash();
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
    		Join  Join1 = new Join("BranchMemberResourceRel", "Resource", new String[] {"RESOURCE_ID"}
    		, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
    		selectQuery.addJoin(Join1);
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
    		
    	
    		Column criteriaColumn1 = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		selectQuery.setCriteria(cri);
    			
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				Long resourceId = (Long)resourceRow.get("RESOURCE_ID");
    				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
    				Row branchRow = resourceDO.getRow("BranchMemberResourceRel", branchCrit);
    				String resourceName = (String)resourceRow.get("NAME");
    				String domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
    				Long domainID = (Long)domainNames.get(domainName.toLowerCase());
    				Long branchID = (Long)branchRow.get("BRANCH_OFFICE_ID");
    				String branchlabel_key  = branchID + "#" + domainID;
    				String branchLabelName = (String)branchLabel.get(branchID);
    				StringBuffer buffer = null;
    				if(returntable.containsKey(branchID)){
    					buffer = (StringBuffer)returntable.get(branchID);
    					buffer.append(",");
    					buffer.append(resourceName);
    				
    				}else{
    					buffer = new StringBuffer();
    					buffer.append(resourceName);
    					
    				}
    				returntable.put(branchID, buffer);
    				
    			}
    		}
    		return returntable;
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Caught exception while getting domain names for given missing resources" ,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    	
    }
    
    /**
     * Groups the given resources' names by DOMAIN_NETBIOS_NAME exactly as stored, so names
     * differing only in case land under separate keys. For example, PC1 and PC2 in domain D give D
     * → "PC1,PC2". Failures become SyMException 1002.
     */
    public static Hashtable getDomainsGroupByResource(Long[] resList)throws SyMException{
    	Hashtable returntable = new Hashtable();
    	try{
    		
    		SelectQuery selectQuery = new  SelectQueryImpl(Table.getTable("Resource"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
    		Column criteriaColumn1 = Column.getColumn("Resource", "RESOURCE_ID");
    		Criteria  cri  = new Criteria(criteriaColumn1, resList,QueryConstants.IN);
    		selectQuery.setCriteria(cri);
    			
    		DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
    		if (!resourceDO.isEmpty()) {
    			Iterator it = resourceDO.getRows("Resource");
    			while (it.hasNext()) {
    				Row resourceRow = (Row) it.next();
    				String resourceName = (String)resourceRow.get("NAME");
    				String domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
    				StringBuffer buffer = null;
    				if(returntable.containsKey(domainName)){
    					buffer = (StringBuffer)returntable.get(domainName);
    					buffer.append(",");
    					buffer.append(resourceName);
    				
    				}else{
    					buffer = new StringBuffer();
    					buffer.append(resourceName);
    					
    				}
    				returntable.put(domainName, buffer);
    				
    			}
    		}
    		return returntable;
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Caught exception while getting domain names for given missing resources" ,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    	
    }
    /**
     * Builds an unsaved DataObject holding a single Filter row, with "--" placeholders for type
     * value and domain name and the given constant as FILTER_TYPE. No expression or mapping rows
     * are added.
     */
    public DataObject constructFilterDOWithDefaultValues( int filterConstant )throws Exception{
    	
    	DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
    		Row filterRow = new Row( "Filter" );
    		filterRow.set( "FILTER_TYPE_VALUE", "--" );
    		filterRow.set( "DOMAIN_NETBIOS_NAME", "--");
    		filterRow.set( "FILTER_TYPE", Integer.valueOf( filterConstant ) );
    		filterDO.addRow( filterRow );
    	
    	return filterDO;
    }
}
