/*
 * Reads announcement configurations by collection or configuration-item ID and turns them into
 * detail maps, target summaries, a PDF section with a status chart, and status updates that bump
 * versions and regenerate dependent XML. Target resolution runs from the collection's filters
 * through a per-domain resource query built by getQueryForGetUserMapping and narrowed by
 * getTargetList. It yields computer resource IDs, which are capped by a server parameter and
 * handed to a ConfigHandler as an on-demand task. getAnnouncementDetails combines the
 * configuration row with getTargets, and its map feeds setPdfDetails, getFrequencyString and
 * updateMETracking, which folds counts into JSON usage-tracking parameters. A lazily created
 * singleton holds the logger, ConfigHandler and persistence handle that the instance methods
 * share.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.reports.DCPdfDocument;
import com.adventnet.sym.webclient.reports.DCPdfImageSection;
import com.adventnet.sym.webclient.reports.DCPdfVerticalSection;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.lowagie.text.Document;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MultiHashMap;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AnnouncementUtil {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static AnnouncementUtil au = null;

	String className = AnnouncementUtil.class.getName();
	Logger out = Logger.getLogger(className);
	String sourceClass = "AnnouncementUtil";
	/**
	 * Used only by showAnnouncementToMultipleTarget to start the on-demand task;
	 * updateVersionsAndGenerateXml goes through ConfigHandler.getInstance() instead.
	 */
	ConfigHandler confHandler=new ConfigHandler();
    /**
     * Fetched once when the singleton is built and reused by most queries here;
     * getAnnouncementDetail, getDobjForCollectionId and getTargetList read through it, while a few
     * methods call SyMUtil.getPersistence() directly.
     */
    Persistence per = SyMUtil.getPersistence();
    
	/**
	 * Returns null when no response string has been stored in this session.
	 */
	public String getResponseString(HttpServletRequest request) {
		return (String) request.getSession().getAttribute("responseString");
	}

	public void setResponseString(HttpServletRequest request,String responseString) {
		request.getSession().setAttribute("responseString", responseString);
	}

	public void clearResponseString(HttpServletRequest request) {
		request.getSession().removeAttribute("responseString");
	}

	/**
	 * Keeps a JSON string in the session attribute "onDemandTask". On first use it creates an
	 * empty "idList" with isInProcess false; otherwise it reparses the stored string. It then
	 * appends collectionId and sets onDmdAvailable true before storing the text back. Any failure
	 * is logged rather than thrown, and the session keeps its previous value.
	 */
	public void setOnDemandTask(HttpServletRequest request, long collectionId) {
		String sourceMethod = "setOnDemandTask";
		try {
			Object onDemandTask = request.getSession().getAttribute("onDemandTask");
			JSONObject onDemandDetails;
			ArrayList jsonArr;
			if (onDemandTask == null) {
				onDemandDetails = new JSONObject();
				jsonArr = new ArrayList();
				onDemandDetails.put("idList", jsonArr);
				onDemandDetails.put("isInProcess", false);
			} else {
				String onDemandTaskString = onDemandTask.toString();
				JSONParser jsonParser = new JSONParser();
			    onDemandDetails=(JSONObject) jsonParser.parse(onDemandTaskString);
				// The json-simple parser returns arrays as JSONArray, which extends ArrayList, so
				// this cast holds for a list written by this method.
				jsonArr = (ArrayList) onDemandDetails.get("idList");
			}
			// Duplicates are not filtered: calling twice with the same ID leaves it in idList
			// twice.
			jsonArr.add(collectionId);
			onDemandDetails.put("onDmdAvailable", true);
			request.getSession().setAttribute("onDemandTask", onDemandDetails.toString());
		} catch (Exception e) {
			SyMLogger.error(out, sourceClass, sourceMethod, "Exception while setOnDemandTask for collectionID-->"+collectionId, e);
		}
	}

	private AnnouncementUtil() {

	}

	public static AnnouncementUtil getInstance() {
		
		if (au == null) {
			au = new AnnouncementUtil();
		}
		return au;
	}

	/**
	 * Selects every AnnouncementToolConfig column for the row whose CONFIG_DATA_ITEM_ID equals
	 * announId.
	 */
	public DataObject getAnnouncementDobj(int announId) throws Exception {
		SelectQuery query = (SelectQuery)(new SelectQueryImpl(Table.getTable("AnnouncementToolConfig")));
		Column col = new Column("AnnouncementToolConfig", "CONFIG_DATA_ITEM_ID");
		query.addSelectColumn(new Column(null, "*"));
		Criteria criteria = new Criteria(col, announId, QueryConstants.EQUAL, false);
		query.setCriteria(criteria);
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		return dataObject;
	}
	
	/**
	 * Joins the config to its creating user, its config item, the item's collection link and its
	 * ConfigData, so one fetch holds all the rows getAnnouncementDetails reads. Because every join
	 * is inner, a config with no matching user or ConfigData row produces an empty result.
	 */
	public DataObject getDobjForCollectionId(long collectionId) throws Exception {
		SelectQuery query = (SelectQuery)(new SelectQueryImpl(Table.getTable("AnnouncementToolConfig")));
		Column col = new Column("CfgDataToCollection", "COLLECTION_ID");
		Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL, false);
		query.addJoin(new Join("AnnouncementToolConfig", "AaaUser", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 
				    Join.INNER_JOIN));
		query.addJoin(new Join("AnnouncementToolConfig", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 
		    Join.INNER_JOIN));
		query.addJoin(new Join("ConfigDataItem", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
		    Join.INNER_JOIN));
		query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
			    Join.INNER_JOIN));
		query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
		DataObject dataObject = per.get(query);
		
		return dataObject;
	}
	
	/**
	 * Converts each custom group name to its ID through CustomGroupingHandler. The output keeps
	 * the input's order and size, one entry per name.
	 */
	public List getCustomGroupIds(List cgNameList){
		List cgIdList = new ArrayList();
		int count = cgNameList.size();
		for(int i=0;i<count;i++){
			cgIdList.add(CustomGroupingHandler.getCustomGroupID((String)cgNameList.get(i)));
		}
		return cgIdList;
	}
	
	 /**
	  * When checkIsTargetsUpdateInProgress is false, targets are dispatched at once. Otherwise the
	  * method polls TargetHandler until no target update is running and then dispatches. It
	  * returns false only when an exception is thrown, including an interrupted sleep or a failure
	  * inside the dispatch.
	  */
	 public boolean showAnnouncementToMultipleTarget(long collectionID, boolean checkIsTargetsUpdateInProgress) {
		 String sourceMethod = "showAnnouncementToMultipleTarget";
		 boolean targetsUpdateInProgress;
		 try {
			 SyMLogger.info(out, sourceClass, sourceMethod, "invoked for collectionID-->"+collectionID);
			 if(!checkIsTargetsUpdateInProgress) {
				 showAnnouncementToMultipleTarget(collectionID);
				 return true;
			 }
			 // Polls every 5 seconds with no limit on attempts. The loop is left only through the
			 // return inside it or an exception.
			 do {
				 targetsUpdateInProgress = TargetHandler.isTargetsUpdateInProgress(collectionID);
		    	if(!targetsUpdateInProgress) {
		    		showAnnouncementToMultipleTarget(collectionID);
		    		return true;
		    	}
				SyMLogger.info(out, sourceClass, sourceMethod, "targetsUpdateInProgress.. waiting for 5 secs ..");
				Thread.sleep(5000);
		     }
		     while(targetsUpdateInProgress);
			 SyMLogger.info(out, sourceClass, sourceMethod, "success onDemendTask for collectionID-->"+collectionID);
			 return true;
		 } catch (Exception ex) {
			 SyMLogger.error(out, sourceClass, sourceMethod, "Exception Occured..collectionID-->"+collectionID+" checkIsTargetsUpdateInProgress-->"+checkIsTargetsUpdateInProgress, ex);
			 return false;
		 }
	 }
	
    /**
     * For each filter of the collection, the domain comes from the Filter row, and the target
     * values come from every FilterComponentExpr row. Each filter is resolved to computer IDs
     * within its domain, and the per-filter results are concatenated. The list is trimmed to
     * MAX_SIZE_OF_ANNOUNCEMENT_ONDEMAND (500 when unset), and an on-demand task is started only if
     * IDs remain.
     */
    public void showAnnouncementToMultipleTarget(long collectionId) throws Exception {
    	 String sourceMethod = "showAnnouncementToMultipleTarget";
    	 ArrayList targetList = new ArrayList();
         // Reused across filters; each iteration overwrites all three keys, so no value carries
         // over from the previous filter.
         HashMap criteria = new HashMap();
         List filterDOList = FilterUtil.getFilters(collectionId);
         for(int i=0; i<filterDOList.size(); i++) {
        	 List targets = new ArrayList();
             String domainName="";
             int targetType=0;
             DataObject filterDo = (DataObject) filterDOList.get(i);
             Row filterRow = filterDo.getRow("Filter");
             domainName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");
             Iterator fceRows = filterDo.getRows("FilterComponentExpr");
             while(fceRows.hasNext()){
            	 Row fceRow = (Row) fceRows.next();
            	 // Every component row overwrites targetType, so the last row's class decides
            	 // which query shape is used for the whole filter.
            	 targetType=(Integer) fceRow.get("FILTER_CLASS_ID");
            	 targets.add(fceRow.get("FILTER_COMP_VALUE"));
             }
             // Class 16 is handled as a custom group in getTargetList and
             // getQueryForGetUserMapping, where the IN criterion needs group resource IDs rather
             // than names.
             if(targetType==16){
              	targets = getCustomGroupIds(targets);
             }
             criteria.put("targetType",targetType);
             criteria.put("domainName",domainName);
             criteria.put("targets",targets);
             ArrayList domainTarget = showAnnouncementToSingleDomain(criteria);
             if(domainTarget.isEmpty()){
            	 SyMLogger.info(out, sourceClass, sourceMethod,"Announcement domainTarget is Empty for criteria-->> "+criteria);
              }else {
  				targetList.addAll(domainTarget);
  			 }	 
         }
         // Example: with the parameter unset and 730 IDs collected, the first 500 are kept. A
         // non-numeric value makes Integer.valueOf throw NumberFormatException, which propagates
         // to the caller.
         String maxTarget=SyMUtil.getSyMParameter("MAX_SIZE_OF_ANNOUNCEMENT_ONDEMAND");
         maxTarget = maxTarget==null ? "500": maxTarget;
         SyMLogger.info(out, sourceClass, sourceMethod,"Size of targets -->> "+targetList.size()+" ..MAX_SIZE_OF_ANNOUNCEMENT_ONDEMAND->"+maxTarget);
         // Duplicates are removed only within one domain query, so a computer matched by two
         // filters counts twice toward the cap.
         if(targetList.size()>Integer.valueOf(maxTarget)){
        	 List subList=targetList.subList(0, Integer.valueOf(maxTarget));
        	 // Copies the sub-list so the list passed on is independent of the longer list it was
        	 // cut from.
        	 targetList=new ArrayList(subList);
         }
         if(!targetList.isEmpty()) {
        	 SyMLogger.info(out, sourceClass, sourceMethod,"ResourceID for TargetList   -->>" + targetList);
        	 confHandler.initiateOnDemandTask(collectionId, targetList);
         }
    }
    
    private ArrayList showAnnouncementToSingleDomain(HashMap criteria) throws Exception {
    	  ArrayList comptargetList = new ArrayList();
    	  SelectQuery sq = getQueryForGetUserMapping((Integer)criteria.get("targetType"));
    	  comptargetList = getTargetList(sq,criteria);
    	  return comptargetList;
    }
    
    /**
     * Replaces the query's criteria according to the target type. For 16, group IDs go in an IN
     * clause with no domain check. For 52, branch office IDs go in an IN clause and the domain
     * must match. For 7, user names go in an IN clause and the domain must match. Any other type
     * matches on the domain alone. Result rows are keyed by computer ID, so each computer is
     * returned once, and its last user row wins.
     */
    private ArrayList getTargetList(SelectQuery query,HashMap hm) throws Exception {
    	  ArrayList computerList = new ArrayList();
    	  int targetType = (Integer)hm.get("targetType");
    	  List targets = (List)hm.get("targets");
    	  Hashtable userForComputer = new Hashtable();
    	  
    	  if(targetType==16){
     		 //custom group target
     		 query.setCriteria(	new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), 
     					targets.toArray(), QueryConstants.IN));	 
     	 }else  if(targetType==52){
     		 //office target
     		Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),
     				targets.toArray(),QueryConstants.IN);
     		// For branch targets, the IN values are the raw FILTER_COMP_VALUE entries collected by
     		// the caller.
     		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (String)hm.get("domainName"), QueryConstants.EQUAL, false));
     		query.setCriteria(criteria);
     	 }else if(targetType==7){
     		//user target
     		Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (String)hm.get("domainName"), QueryConstants.EQUAL, false);
     		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), targets.toArray(), QueryConstants.IN, false));
     		query.setCriteria(criteria);
     	 }else{
     		 query.setCriteria(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (String)hm.get("domainName"), QueryConstants.EQUAL, false));
     	 }
    	
    	DataObject dO = per.get(query);
		Iterator rows = dO.getRows("UserComputerMappingRel");
		// Calls next() exactly size() times, relying on the iterator yielding as many rows as the
		// table count reports.
		for(int i=0; i < dO.size("UserComputerMappingRel"); i++) {
			Row agentContact = (Row) rows.next();
			long tempCmp = ((Long)agentContact.get("COMPUTER_RESOURCE_ID")).longValue();
			long tempUser = ((Long)agentContact.get("USER_RESOURCE_ID")).longValue();
			userForComputer.put(new Long(tempCmp), new Long(tempUser));
		}
		// Hashtable key order is unspecified, so the ascending sort applied in the query is not
		// kept in the returned list.
		computerList = Collections.list(userForComputer.keys());
        
        return computerList;
    }
    
    /**
     * Starts from Resource joined to UserComputerMappingRel on USER_RESOURCE_ID, so each Resource
     * row is a user paired with one of that user's computers. For type 16, group membership is
     * joined on the user resource. For type 52, branch membership is joined on the computer
     * resource. Other types keep only the base join and are narrowed later by Resource columns.
     * Rows are sorted by computer ID ascending.
     */
    private SelectQuery getQueryForGetUserMapping(int targetType){
    	SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("Resource"));
    	query.addSelectColumn(new Column("UserComputerMappingRel","COMPUTER_RESOURCE_ID"));
    	query.addSelectColumn(new Column("UserComputerMappingRel","USER_RESOURCE_ID"));
    	query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource","NAME"));
    	query.addSortColumn(new SortColumn("UserComputerMappingRel","COMPUTER_RESOURCE_ID",true));
    	query.addJoin(new Join("Resource","UserComputerMappingRel",new String[] {"RESOURCE_ID"},new String[] {"USER_RESOURCE_ID"}, Join.INNER_JOIN));
    	
    	if(targetType==16){
      		//custom group target
      		query.addSelectColumn(new Column("CustomGroupMemberRel","GROUP_RESOURCE_ID"));
      		query.addSelectColumn(new Column("CustomGroupMemberRel","MEMBER_RESOURCE_ID"));
      		query.addJoin(new Join("Resource","CustomGroupMemberRel",new String[] {"RESOURCE_ID"},new String[] {"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
      	}else if(targetType==52){
      		query.addSelectColumn(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"));
      		query.addSelectColumn(new Column("BranchMemberResourceRel","BRANCH_OFFICE_ID"));
      		query.addSelectColumn(new Column("BranchMemberResourceRel","RESOURCE_ID"));
      		query.addJoin(new Join("UserComputerMappingRel","BranchMemberResourceRel",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      		query.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
      	}
    	return query;
    }
    
    /**
     * The property must hold a DataObject under "collectionDO" that has a CollnToCustomerRel row;
     * the first row's COLLECTION_ID is returned.
     */
    public long getCollectionID(Properties prop) throws Exception {
		DataObject dO = (DataObject) prop.get("collectionDO");
		long value = ((Long) dO.getValue("CollnToCustomerRel", "COLLECTION_ID", (Criteria) null)).longValue();
		return value;
	}
    
    /**
     * requiredDetail selects the result: 1 returns the heading, 2 returns the CONFIG_DATA_ITEM_ID
     * (used by changeAnnouncementStatus), and 3 returns the whole DataObject. Any other value, or
     * a null DataObject, yields null.
     */
    public Object getAnnouncementDetail(Long collectionId, int requiredDetail) throws Exception {
    	Object value=null;
    	SelectQuery query=(SelectQuery)(new SelectQueryImpl(Table.getTable("AnnouncementToolConfig")));
     	query.addJoin(new Join("AnnouncementToolConfig", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 
    		Join.INNER_JOIN));
     	query.addJoin(new Join("ConfigDataItem","ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
     		Join.INNER_JOIN));
     	query.addJoin(new Join("ConfigData","CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
     		Join.INNER_JOIN));
     	Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL,false);
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
    	DataObject dO= per.get(query);
    	if(dO!=null) {
    		switch(requiredDetail) {
    			case 1: value=dO.getFirstValue("AnnouncementToolConfig", "ANNOUNCEMENT_HEADING"); break;
    			case 2: value=dO.getFirstValue("AnnouncementToolConfig", "CONFIG_DATA_ITEM_ID"); break;
    			case 3: value=dO; break;
    		}
    	}
		return value;
	}

    /**
     * Groups the given resources by domain. Under "key" it returns domain to resource IDs, and
     * under "value" it returns domain to names. Both multimaps are filled from the same row in the
     * same order, so the n-th ID and the n-th name listed under a domain belong to the same
     * resource.
     */
    public HashMap getDomainNameMapping(List resourceIDs) throws Exception {

    	HashMap mp = new HashMap();
    	MultiHashMap domainVsResourceName = new MultiHashMap();
    	MultiHashMap domainVsResourceId = new MultiHashMap();
    	SelectQuery query=(SelectQuery)(new SelectQueryImpl(Table.getTable("Resource")));

    	Column col = new Column("Resource", "RESOURCE_ID");
    	Criteria criteria = new Criteria(col, resourceIDs.toArray(), QueryConstants.IN);
    	query.setCriteria(criteria);
    	query.addSelectColumn(new Column("Resource", "NAME"));
    	query.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
    	query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));

    	DataObject dob = per.get(query);
    	Iterator resourceRows = dob.getRows("Resource");
    	while(resourceRows.hasNext()){
    		Row resourceRow = (Row) resourceRows.next();
    		domainVsResourceName.put(resourceRow.get("DOMAIN_NETBIOS_NAME"), resourceRow.get("NAME"));
    		domainVsResourceId.put(resourceRow.get("DOMAIN_NETBIOS_NAME"),resourceRow.get("RESOURCE_ID"));
    	}
    	mp.put("key", domainVsResourceId);
    	mp.put("value", domainVsResourceName);
    	return mp;
    }
      
    /**
     * True when the collection links to at least one ConfigData row whose CONFIG_ID equals the
     * constant used in the criterion below; false when the joined query returns nothing.
     */
    public boolean isAnnouncement(long collectionId) throws Exception{
    	
    	SelectQuery query=(SelectQuery)(new SelectQueryImpl(Table.getTable("Collection")));
    	Column col=new Column("Collection","COLLECTION_ID");
    	Criteria criteria=new Criteria(col, collectionId,QueryConstants.EQUAL);
    	col=new Column("ConfigData", "CONFIG_ID");
    	criteria=criteria.and(new Criteria(col, 251,QueryConstants.EQUAL));
    	query.setCriteria(criteria);
    	query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 
    		Join.INNER_JOIN));
    	query.addJoin(new Join("CfgDataToCollection","ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 
    		Join.INNER_JOIN));
    	query.addSelectColumn(new Column("Collection","COLLECTION_ID"));
    	query.addSelectColumn(new Column("ConfigData","CONFIG_DATA_ID"));
    	query.addSelectColumn(new Column("CfgDataToCollection","CONFIG_DATA_ID"));
    	
    	DataObject dob = per.get(query);
    	if(dob.isEmpty()){
    		return false;
    	}else{
    	return true; 
    	}
    	 
    	 
    }
	
	/**
	 * Builds display strings from the collection's filters, using the first component row's class
	 * to choose a branch: 1 or 51 (domain), 52 (branch), 7 (user) or 16 (custom group). Class 30
	 * rows are gathered into scopeCG wherever they appear. includeType and assigneedTo end up
	 * reflecting the last filter that matched a branch. Errors are logged and rethrown wrapped,
	 * with the original exception as the cause.
	 */
	public HashMap getTargets(long collectionID) throws Exception {
		HashMap targetDetails = new HashMap();
		try{
			String includeValues = "";
			String includeType = "";
			String includedDomains = "";
			String detailedTargets = "";
			String cgId = "";
			String scopeCG = "";
			String assigneedTo = I18N.getMsg("dc.wc.inv.common.Not_Defined");
			List filterDOList = FilterUtil.getFilters(collectionID);

			for(Iterator iterator = filterDOList.iterator();iterator.hasNext();){
				DataObject dobj =  (DataObject)iterator.next();
				Row filterRow = dobj.getRow("Filter");
				Iterator fceRows = dobj.getRows("FilterComponentExpr");
				// Each filter needs at least one component row; an empty iterator makes next()
				// throw NoSuchElementException, which is logged and rethrown below.
				Row fceRow = (Row) fceRows.next();
				Integer filterClassId = (Integer) fceRow.get("FILTER_CLASS_ID");
				
				// Leading class-30 rows are consumed here. The loop stops on the first other row
				// and leaves fceRow and filterClassId pointing at it, so the branches below see
				// the real target row. If every row is class 30, no branch matches.
				if (filterClassId == 30){
					scopeCG = scopeCG + (scopeCG.length() > 0 ? "," : "") + fceRow.get("FILTER_COMP_VALUE");
					
					boolean isScopeID = true;
					while(isScopeID){
						if(fceRows.hasNext()){
							fceRow = (Row) fceRows.next();
							filterClassId = (Integer) fceRow.get("FILTER_CLASS_ID");
							if(filterClassId == 30){
								scopeCG = scopeCG + (scopeCG.length() > 0 ? "," : "") +  fceRow.get("FILTER_COMP_VALUE");
							}
							else{
								isScopeID = false;
							}
						}
						else{
							isScopeID = false;
						}
					}
				}
				if(filterClassId == 1 || filterClassId == 51){
					String filterValue = (String) filterRow.get("FILTER_TYPE_VALUE");
					includeValues = includeValues + (includeValues.length() > 0 ? "," : "")
							+ filterValue;
					// includedDomains is replaced with a copy of includeValues, discarding
					// whatever earlier branch, user or group filters had appended to it.
					includedDomains = includeValues;
					includeType = "Domain"; 
					assigneedTo = I18N.getMsg("dc.common.DOMAIN");
				}
				else if(filterClassId == 52){	//branch

					String domain=(String)filterRow.get("DOMAIN_NETBIOS_NAME");
					includedDomains = includedDomains + (includedDomains.length() > 0 ? "," : "") + domain;	
					String branchId = (String)fceRow.get("FILTER_COMP_VALUE");
					Long branchID=Long.valueOf(branchId);
					String branchOfficeName=BranchOfficeUtil.getBranchNameFromBranchId(branchID);
					includeValues = includeValues + (includeValues.length() > 0 ? "," : "") + branchOfficeName + "-" + domain;
					includeType = "Branch";
					assigneedTo = I18N.getMsg("desktopcentral.configurations.config.LOCAL")
		                +"/"+I18N.getMsg("dc.common.REMOTE_OFFICE");				
				}
				else if(filterClassId == 7){//user

					String domain=(String)filterRow.get("DOMAIN_NETBIOS_NAME");
					includedDomains = includedDomains + (includedDomains.length() > 0 ? "," : "") + domain;	
					String filterCompValue = (String)fceRow.get("FILTER_COMP_VALUE");
					// No separator is added before the domain. Example: user filters for domain A
					// (u1, u2) and domain B (u3) build "A(u1" then "A(u1,u2", close it to
					// "A(u1,u2);", and finally produce "A(u1,u2);B(u3);".
					includeValues = includeValues + domain +"(" + filterCompValue;

					// Later class-7 rows extend the same bracket, class-30 rows go to scopeCG, and
					// rows of any other class are skipped.
					while(fceRows.hasNext()){
						fceRow = (Row)fceRows.next();
						filterClassId =  (Integer) fceRow.get("FILTER_CLASS_ID");
						if(filterClassId == 7){
							filterCompValue = (String)fceRow.get("FILTER_COMP_VALUE");
							includeValues = includeValues + (includeValues.length() > 0 ? "," : "")
									+ filterCompValue;	
						}
						else if(filterClassId == 30){
							scopeCG = scopeCG + (scopeCG.length() > 0 ? "," : "") + fceRow.get("FILTER_COMP_VALUE");
						}
					}
					includeValues = includeValues + ");";
					includeType = "User";				
					String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
					assigneedTo = I18N.getMsg("dc.common.USERS");
					// Overwritten at the end by the same replacement applied to the final
					// includeValues.
					detailedTargets = includeValues.replaceAll(",",", " );
					// Set only for user filters, and it holds the domain of the last such filter.
					targetDetails.put("serverEnv", domainName);	
					targetDetails.put("detailed_targets", detailedTargets);			 
				}
				else if(filterClassId == 16){ //Custom group

					includedDomains = includedDomains + (includedDomains.length() > 0 ? "," : "") + (String)filterRow.get("DOMAIN_NETBIOS_NAME");
					String filterCompValue = (String)fceRow.get("FILTER_COMP_VALUE");
					includeValues = includeValues + (includeValues.length() > 0 ? "," : "")
							+ filterCompValue;	
					// Group IDs are joined with ";" while names are joined with ","; a name with
					// no ID is left out of cgId but stays in includeValues, so the two lists can
					// differ in length.
					Long tempCgID = CustomGroupingHandler.getCustomGroupID(filterCompValue);
					if(tempCgID!=null){
						cgId = cgId + (cgId.length() > 0 ? ";" : "")
								+ String.valueOf(tempCgID);
					}
					while(fceRows.hasNext()){
						fceRow = (Row)fceRows.next();
						filterCompValue =  (String) fceRow.get("FILTER_COMP_VALUE");
						filterClassId =  (Integer) fceRow.get("FILTER_CLASS_ID");
						if(filterClassId == 16){
							includeValues = includeValues + (includeValues.length() > 0 ? "," : "")
									+ filterCompValue;
							tempCgID = CustomGroupingHandler.getCustomGroupID(filterCompValue);
							if(tempCgID!=null){

								cgId = cgId + (cgId.length() > 0 ? ";" : "")
										+ String.valueOf(tempCgID);
							}
						}
						else if(filterClassId == 30){
							scopeCG = scopeCG + (scopeCG.length() > 0 ? "," : "") + filterCompValue;
						}
					}
					includeType = "CustomGroup";
					assigneedTo = I18N.getMsg("dc.admin.cg.CG");
					// This key exists only when a custom-group filter was seen;
					// getAnnouncementDetails copies it only in that case.
					targetDetails.put("cgId", cgId);
				}
			}
			targetDetails.put("includedDomains", includedDomains);
			targetDetails.put("scopeCg", scopeCG);
			targetDetails.put("assigneedTo", assigneedTo);
			targetDetails.put("targets", includeValues);
			targetDetails.put("detailed_targets", includeValues.replaceAll(",",", " ));
			targetDetails.put("targetType", includeType);
			return targetDetails;
		}catch(Exception ex){ 
			out.log(Level.SEVERE, "Exception occur while get announcement target details .. collection ID:"+collectionID, ex);
			throw new Exception(ex);
		}
	}
	
    /**
     * Builds a map from localized labels to values, in the order the PDF section displays them. On
     * any error it logs the exception and returns whatever entries were added before the failure,
     * rather than throwing.
     */
    public static LinkedHashMap setPdfDetails(long collId)throws Exception
	{
        LinkedHashMap hashMap = new LinkedHashMap();
	    try{
	    LinkedHashMap details = getInstance().getAnnouncementDetails(collId);	    
		hashMap.put(  I18N.getMsg("xml.report.Title") , details.get("title") );
		hashMap.put(I18N.getMsg("dc.tools.announcement.add.start_from"), details.get("startTime"));
		hashMap.put(I18N.getMsg("dc.common.STATUS"), details.get("statusString"));
		Object expiryTime = details.get("expiryTime");
		// expiryTime is null when END_TIME is -1, and is then shown as "--".
		hashMap.put(I18N.getMsg("dc.tools.announcement.add.execute_till"), (expiryTime == null) ? "--" : expiryTime);
		hashMap.put(I18N.getMsg("xml.report.Frequency"), getInstance().getFrequencyString(details));
		hashMap.put(I18N.getMsg("dc.common.CREATED_BY"), details.get("createdBy"));
		hashMap.put(I18N.getMsg("dc.rc.toolstree.announcement.details.assigned_to"), details.get("assigneedTo"));
		hashMap.put(I18N.getMsg("dc.common.CREATED_ON"), details.get("createdOn"));
	    }catch(Exception e){
	    	Logger.getLogger("AnnouncementUtil").logp
	    	(Level.SEVERE, "AnnouncementUtil", "setPdfDetails" , "Exception while populating data..collectionID->"+collId, e);
	    }
		return hashMap;
	 }
	
	
	/**
	 * Frequency 2 means the announcement repeats every freqValue minutes; any other frequency
	 * yields the "once" text. The largest unit that divides the minutes evenly is used: 2880 gives
	 * 2 days, 120 gives 2 hours, and 90 gives 90 minutes. A missing map value makes the Integer
	 * unboxing throw NullPointerException.
	 */
	public String getFrequencyString(LinkedHashMap details) throws Exception
	{
		String freqString = I18N.getMsg("dc.common.ONCE");
		int freq = (Integer) details.get("frequency");
		if(freq == 2){
			int totMins = (Integer)details.get("freqValue");
			int days = 0, hours = 0;
			int oneDay = 24*60;
			int oneHour = 60;
			// Days are tested before hours, so 1440 reads as 1 day rather than 24 hours; 0 minutes
			// reads as 0 days because 0 % 1440 is 0.
			if(totMins % oneDay == 0){
				days = totMins/oneDay;
				freqString = I18N.getMsg("dc.conf.schdule.evry") + " " + days + " "+I18N.getMsg("dc.common.DAYS");
			}
			else if(totMins % oneHour == 0){
				hours = totMins/oneHour;
				freqString = I18N.getMsg("dc.conf.schdule.evry")
				+ " " + hours + " "+I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.hours");
			}
			else{
				freqString = I18N.getMsg("dc.conf.schdule.evry")
				+ " " + totMins + " "+I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.mins");
			}
		}
		return freqString;
	}
	
	/**
	 * The collectionID request parameter must be a number; when it is missing or not numeric,
	 * Long.valueOf throws NumberFormatException. The method writes the details section first, then
	 * the status chart (Bar3D unless chartType is given), and finally applies the current user's
	 * theme colour.
	 */
	public static void populatePdf(HttpServletRequest request, Document document) throws Exception{
		Long collId = Long.valueOf(request.getParameter ("collectionID"));
		DCPdfDocument pdfDocument = new DCPdfDocument(document);
		DCPdfVerticalSection verticalSection = new DCPdfVerticalSection();
		LinkedHashMap hashedMap = setPdfDetails(collId);
		verticalSection.title = I18N.getMsg("dc.rc.toolstree.announcement_details");
		verticalSection.verticalColumnCount = 2;
		verticalSection.sectionDetails =  hashedMap;
		verticalSection.columnWidths = new float[] { 20f, 30f, 20f, 30f };
		pdfDocument.addVerticalPdfSection(verticalSection);
		DCPdfImageSection imageSection = new DCPdfImageSection();
		String chartType = request.getParameter("chartType");
		chartType = chartType == null ? "Bar3D" : chartType;

		ByteArrayOutputStream imgStream = SYMReportUtil.getAnnouncementStatusChart(chartType,String.valueOf(collId), request, 200, 300); 
		imageSection.imageByteArrayStream=imgStream;
		imageSection.horizontalAlignment=1;
		imageSection.verticalAlignment=5;
		imageSection.imageScalePercentage=50f;
		pdfDocument.addImage(imageSection);
		Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
		pdfDocument.setThemeColorValue(request,userID);
	}
		
	/**
	 * Derives the status text from ANNOUNCEMENT_ACTION: 1 or 3 reads as in progress, anything else
	 * as stopped. A start time still in the future turns any action other than 2 into "yet to
	 * start". A past end time overrides both to "expired" and sets status to 0. START_TIME and
	 * END_TIME are stored in seconds and are multiplied by 1000 to compare against the current
	 * time in milliseconds.
	 */
	public LinkedHashMap getAnnouncementDetails(long collectionID)throws Exception {
		LinkedHashMap details = new LinkedHashMap();
		long currentTime = SyMUtil.getCurrentTime();
		long announID;
		long time;
		Integer status; 
		int freq;
		int freqValue;
		String announTitle, createdBy, createdDate, statusString = null;
		String message;
		String endDate = null;
		try{
			DataObject dataObject = getInstance().getDobjForCollectionId(collectionID);
			Row annRow = dataObject.getFirstRow("AnnouncementToolConfig");
			announID = (Long) annRow.get("CONFIG_DATA_ITEM_ID");
			announTitle = (String) annRow.get("ANNOUNCEMENT_HEADING");
			message = (String) annRow.get("DESCRIPTION");
			status = (Integer) annRow.get("ANNOUNCEMENT_ACTION");
			freq = (Integer) annRow.get("REPEAT_FREQUENCY");
			freqValue = (Integer) annRow.get("REPEAT_DURATION");
			statusString = (status == 1 || status == 3) ? I18N.getMsg("dc.common.status.in_progress") : I18N.getMsg("dc.common.STOPPED");
			time = (Long) annRow.get("START_TIME");
			// Example: action 1 with a future start shows the yet-to-start text, while the numeric
			// status stays 1.
			if(status != 2 && time*1000L > currentTime){
				statusString = I18N.getMsg("dc.common.status.yet_to_start");
			}	
			String startDate = DateTime.longdateToString(time * 1000L,"MMM d, yyyy hh:mm aaa");
			time = (Long) annRow.get("END_TIME");
			// -1 marks "no end time"; endDate then stays null, which setPdfDetails shows as "--"
			// and updateMETracking counts as no end time.
			if(time != -1L){
				time = time * 1000L;
				endDate = DateTime.longdateToString(time, "MMM d, yyyy hh:mm aaa");
				if(time < currentTime){
					// The only place status is altered, so "status" can be 0 while
					// "ANNOUNCEMENT_ACTION" still holds the stored value.
					status = 0;
					statusString = I18N.getMsg("dc.common.EXPIRED");
				}
			}
			Row row = dataObject.getRow("ConfigData");
			// CREATION_TIME is formatted as-is, without the seconds-to-milliseconds scaling
			// applied to the start and end times.
			createdDate = DateTime.longdateToString((Long) row.get("CREATION_TIME"),
					"MMM d, yyyy hh:mm aaa");
			createdBy = (String) dataObject.getValue("AaaUser", "FIRST_NAME", (Criteria) null);
			HashMap targetDetails = getInstance().getTargets(collectionID);
			if(targetDetails.get("cgId") != null){
				details.put("cgId", targetDetails.get("cgId"));
			}
			details.put("targetDetails", targetDetails);
			details.put("targets", targetDetails.get("targets"));
			details.put("assigneedTo", targetDetails.get("assigneedTo"));
			details.put("detailed_targets", targetDetails.get("detailed_targets"));
			details.put("title", announTitle);
			details.put("message", message);
			details.put("startTime", startDate);
			details.put("expiryTime", endDate);
			details.put("frequency", freq);
			details.put("freqValue" , freqValue);
			details.put("createdOn", createdDate);
			details.put("createdBy", createdBy);
			details.put("status", status);
			details.put("statusString", statusString);
			details.put("collectionID", collectionID);
			details.put("announcementID",announID);
			details.put("ANNOUNCEMENT_ACTION",annRow.get("ANNOUNCEMENT_ACTION"));
			return details;
		}catch(Exception ex){
			out.log(Level.SEVERE, "Exception occur while get announcement details .. collection ID:"+collectionID, ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Finds the config item ID through getAnnouncementDetail with detail 2, writes the new
	 * ANNOUNCEMENT_ACTION, and then runs the version bump and XML generation. Failures in the
	 * lookup or the update are logged at INFO and rethrown wrapped.
	 */
	public void changeAnnouncementStatus(int status,long collectionId)
			throws Exception {
		try {
			String tblName = "AnnouncementToolConfig";
			UpdateQuery query = new UpdateQueryImpl(tblName);
			Long announcementID = (Long) getAnnouncementDetail(collectionId, 2);
			Criteria criteria = new Criteria(Column.getColumn(
					"AnnouncementToolConfig", "CONFIG_DATA_ITEM_ID"),
					announcementID, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			query.setUpdateColumn("ANNOUNCEMENT_ACTION", status);
			SyMUtil.getPersistence().update(query);
			updateVersionsAndGenerateXml(collectionId, true);
		} catch (Exception ex) {
			out.log(Level.INFO,
					"Exception in update ANNOUNCEMENTTOOLCONFIG table ", ex);
			throw new Exception(ex);
		}
	}
	
	/**
	 * Updates the collection version, then the target version (the flag is passed for both of its
	 * arguments), then regenerates dependent XMLs. Every exception is logged at INFO and not
	 * rethrown, so a caller such as changeAnnouncementStatus still completes when generation
	 * fails.
	 */
	public void updateVersionsAndGenerateXml(long collectionId, Boolean isGenerateXML) throws IOException {
		try {
			ConfigHandler.getInstance().updateCollectionVersion(collectionId, isGenerateXML);
			ConfigHandler.getInstance().updateTargetVersion(collectionId, isGenerateXML, isGenerateXML);

			ConfigHandler.getInstance().generateAllDependentXMLs(collectionId);
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in xmlGeneration in Announcement ", e);
		}
    }
	
	/**
	 * Counts the collection's CollnToResources rows under the key "total"; if the count fails, the
	 * error is logged and 0 is reported.
	 */
	public Hashtable getResourceCount(Long collectionID){

	Hashtable targetCount = new Hashtable();
	int count = 0;
	
	try {
		count = DBUtil.getRecordCount("CollnToResources", "RESOURCE_ID", new Criteria(Column.getColumn(
				"CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL, false));
	} catch (Exception e) {
		out.log(Level.SEVERE,"Exception while get Announcement target counts collectionId-->"+collectionID,e);
	}

	targetCount.put("total", count);
	return targetCount;
	}


/**
 * Takes the announcement's details and records three things in usage tracking: a total count,
 * schedule details and target details. Exceptions are logged, not thrown, so steps that finished
 * before a failure stay written.
 */
public void updateMETracking(long recentCollecionId) {
	
	try {
		LinkedHashMap announcementDetails = getAnnouncementDetails(recentCollecionId);
		// Schedule
		boolean isEndTimeConfigured = announcementDetails.get("expiryTime") != null;
		// Frequency 2 is the repeating case, matching getFrequencyString.
		boolean isMultipleTimeConfigured = (Integer) announcementDetails.get("frequency") == 2;

		// Target
		HashMap targets = (HashMap) announcementDetails.get("targetDetails");
		String targetType = (String) targets.get("targetType");
		String targetValue = (String) targets.get("targets");
		// The count is the number of comma-separated parts, and an empty targets string still
		// counts as 1 because "".split(",") has one element.
		int targetCount = targetValue.split(",").length;
		if (targetType.equalsIgnoreCase("User")) {
			// User targets look like "A(u1,u2);B(u3);", which splits into 3 parts. For that case
			// the count comes from includedDomains instead: "A,B" gives 2.
			targetCount = ((String) targets.get("includedDomains")).split(",").length;
		}

		// Update MEtracking
		increaseTotalCountInMETracking();
		updateScheduleDetailsInMETracking(isEndTimeConfigured, isMultipleTimeConfigured,
				(Integer) announcementDetails.get("freqValue"));
		updateTargetDetailsInMETracking(targetType, targetCount);

	} catch (Exception ex) {
		out.log(Level.SEVERE,
				"Exception while Updating METracking data recentCollecionId-->" + recentCollecionId, ex);
	}
}

public void increaseTotalCountInMETracking() {
	METrackParamManager.incrementMETrackParams("Total_Announcement_Count");

}

/**
 * Loads the stored schedule JSON, or starts from zeros, then increments the end-time and repeat
 * counters and widens the maximum and minimum time gaps. For a positive gap it also classifies the
 * gap as days, hours or minutes, in the same order as getFrequencyString. It stores those counts
 * and sets Repeat_Type to the unit used most often. The frequency parameters are written before
 * the schedule details.
 */
public void updateScheduleDetailsInMETracking(boolean isEndTimeConfigured, boolean isMultipleTimeConfigured,
		int timeGap) throws Exception {
	String schedule = (String) DBUtil.getValueFromDB("METrackParams", "PARAM_NAME",
			"Announcement_Schedule_Details", "PARAM_VALUE");
	org.json.JSONObject scheduleDetails = new org.json.JSONObject();
	if (schedule != null) {
		scheduleDetails = new org.json.JSONObject(schedule);
	} else {
		scheduleDetails.put("Configured_Endtime_Count", 0);
		scheduleDetails.put("Configured_Multiple_Count", 0);
		scheduleDetails.put("Maximum_Time_Gap", 0);
		scheduleDetails.put("Minimum_Time_Gap", 0);
	}
	if (isEndTimeConfigured) {
		scheduleDetails.put("Configured_Endtime_Count", scheduleDetails.getInt("Configured_Endtime_Count") + 1);
	}
	if (isMultipleTimeConfigured) {
		scheduleDetails.put("Configured_Multiple_Count", scheduleDetails.getInt("Configured_Multiple_Count") + 1);
	}
	if (scheduleDetails.getInt("Maximum_Time_Gap") < timeGap) {
		scheduleDetails.put("Maximum_Time_Gap", timeGap);
	}
	// A minimum of 0 is treated as unset. Example: from 0, a gap of 30 sets it to 30, then 10
	// lowers it to 10, then 0 sets it back to 0, and a following 60 then becomes the minimum.
	if (scheduleDetails.getInt("Minimum_Time_Gap") == 0 || timeGap < scheduleDetails.getInt("Minimum_Time_Gap")) {
		scheduleDetails.put("Minimum_Time_Gap", timeGap);
	}

	String frequency = "";
	if (timeGap > 0) {
		String frequencyParams = (String) DBUtil.getValueFromDB("METrackParams", "PARAM_NAME",
				"Announcement_Freq_params", "PARAM_VALUE");
		org.json.JSONObject frequencyParamsDetails = new org.json.JSONObject();
		if (frequencyParams != null) {
			frequencyParamsDetails = new org.json.JSONObject(frequencyParams);
		} else {
			frequencyParamsDetails.put("days", 0);
			frequencyParamsDetails.put("hours", 0);
			frequencyParamsDetails.put("mins", 0);
		}

		int days = frequencyParamsDetails.getInt("days");
		int hours = frequencyParamsDetails.getInt("hours");
		int mins = frequencyParamsDetails.getInt("mins");

		if ((timeGap % 1440) == 0) {
			days = frequencyParamsDetails.getInt("days") + 1;
			frequencyParamsDetails.put("days", days);
		} else if ((timeGap % 60) == 0) {
			hours = frequencyParamsDetails.getInt("hours") + 1;
			frequencyParamsDetails.put("hours", hours);
		} else {
			mins = frequencyParamsDetails.getInt("mins") + 1;
			frequencyParamsDetails.put("mins", mins);
		}

		// Most used repeat unit so far
		if (days >= hours) {
			if (days >= mins) {
				frequency = "days";
			} else {
				frequency = "mins";
			}
		} else if (hours >= mins) {
			frequency = "hours";
		} else {
			frequency = "mins";
		}
		METrackParamManager.addOrUpdateMETrackParams("Announcement_Freq_params",
				frequencyParamsDetails.toString());
	}

	// When timeGap is 0, Repeat_Type is stored as an empty string, replacing any earlier value.
	scheduleDetails.put("Repeat_Type", frequency);
	METrackParamManager.addOrUpdateMETrackParams("Announcement_Schedule_Details", scheduleDetails.toString());
}

/**
 * Maps the target type names produced by getTargets to tracking parameter names. Any other value,
 * such as an empty type, is used unchanged as the parameter name. The stored JSON is then read,
 * updated and written back under that name.
 */
public void updateTargetDetailsInMETracking(String targetType, int targetCount) throws Exception {

	if (targetType.equalsIgnoreCase("Domain")) {
		targetType = "Announcement_Domain_Details";
	} else if (targetType.equalsIgnoreCase("Branch")) {
		targetType = "Announcement_RO_Details";
	} else if (targetType.equalsIgnoreCase("CustomGroup")) {
		targetType = "Announcement_CG_Details";
	} else if (targetType.equalsIgnoreCase("User")) {
		targetType = "Announcement_User_Details";
	}

	String target = (String) DBUtil.getValueFromDB("METrackParams", "PARAM_NAME", targetType, "PARAM_VALUE");
	org.json.JSONObject targetDetails = constructTargetMETracking(target, targetCount);
	METrackParamManager.addOrUpdateMETrackParams(targetType, targetDetails.toString());
}

private org.json.JSONObject getDefaultTargetDetails() throws JSONException {
	org.json.JSONObject targetDetails = new org.json.JSONObject();
	targetDetails.put("Total", 0);
	targetDetails.put("Multiple_Count", 0);
	targetDetails.put("Maximum", 0);
	return targetDetails;
}

/**
 * Total counts announcements with at least one target, Multiple_Count counts those with more than
 * one, and Maximum keeps the largest count seen. Example: stored {Total 4, Multiple_Count 1,
 * Maximum 3} with a count of 5 becomes {5, 2, 5}. A count of 0 or less returns the stored values
 * unchanged.
 */
public org.json.JSONObject constructTargetMETracking(String targets, int targetCount) throws Exception {
	org.json.JSONObject targetDetails;
	if (targets == null) {
		targetDetails = getDefaultTargetDetails();
	} else {
		targetDetails = new org.json.JSONObject(targets);
	}
	if (targetCount > 0) {
		targetDetails.put("Total", targetDetails.getInt("Total") + 1);
		if (targetCount > 1) {
			targetDetails.put("Multiple_Count", targetDetails.getInt("Multiple_Count") + 1);
		}
		if (targetCount > targetDetails.getInt("Maximum")) {
			targetDetails.put("Maximum", targetCount);
		}
	}

	return targetDetails;
}

/**
 * Matches configDataID against AnnouncementToolConfig.CONFIG_DATA_ITEM_ID through the join chain
 * and returns the linked COLLECTION_ID, or null when nothing matches.
 */
public Long getCollectionIDForConfigID(long configDataID) throws Exception{
	Long collectionID = null;
	SelectQuery query = (SelectQuery)(new SelectQueryImpl(Table.getTable("CfgDataToCollection")));
	query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 
		    Join.INNER_JOIN));
	query.addJoin(new Join("ConfigData","ConfigDataItem", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 
			Join.INNER_JOIN));
	query.addJoin(new Join("ConfigDataItem","AnnouncementToolConfig", new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID" }, 
			Join.INNER_JOIN));
	query.addSelectColumn(new Column(null, "*"));
    Criteria criteria = new Criteria(new Column("AnnouncementToolConfig",
    		"CONFIG_DATA_ITEM_ID"), Long.valueOf(configDataID), QueryConstants.EQUAL, false);
	query.setCriteria(criteria);
	DataObject dataObject = SyMUtil.getPersistence().get(query);
	if(!dataObject.isEmpty()){
		// When several collections link to the item, the COLLECTION_ID comes from the first
		// CfgDataToCollection row.
		Row rowData = dataObject.getRow("CfgDataToCollection");
		collectionID = (Long)rowData.get("COLLECTION_ID");
	}
	return collectionID;
}
}
