/*
 * Publishes software packages to custom groups for the self-service portal and runs the
 * approval-request flow that goes with them. Lookup methods build inner-joined queries over
 * package, publish-config, collection, filter and group tables and turn the rows into maps and
 * lists for pages. The approval path takes agent parameters, raises a ticket through
 * HelpDeskFactory, records it in SWPkgResourceReqMap and then SWPkgSDPReqMap, schedules polling,
 * and later closes tickets and stores the returned status. The automation path, started by
 * checkAutoSettingsAndPublish, reads the SWSSPSettings flags and the license type to decide
 * whether a package goes into the All Computers Group collection and with what approval flag. It
 * then builds forms or plain properties, config, collection and filter data objects, persists them
 * and records the package count.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.statusupdate.AgentTrayIconServlet;
import com.adventnet.sym.webclient.swpackage.SWPackageUtils;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.util.ResponseUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the methods through the shared object from getInstance, which keeps no mutable
 * instance fields of its own. Several static helpers (createCollectionDO, createConfigDataDO,
 * constructConfigurationDO, constructFilterDOList, addTargetData) build data objects without it.
 * Many methods catch and log their own exceptions, so callers often get null, an empty collection
 * or a default value instead of an exception.
 */
public class SWPublishPkgHandler implements SDConstants{
	
	private String className = SWPackageHandler.class.getCanonicalName();
	/**
	 * Logger for the distribution, approval and automation messages in this class; a few catch
	 * blocks log to class-named loggers or print the stack trace instead.
	 */
	private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");    
	private static Logger autolog = Logger.getLogger("SWAutoUpdateLogger"); 
	/**
	 * Lazily created singleton, set by getInstance. closeSDPRaisedTicket calls
	 * updateApprovalStatus through this field rather than through this, so getInstance must have
	 * run before a ticket is closed; otherwise that call fails and is only logged by that method's
	 * catch block.
	 */
	public static SWPublishPkgHandler handler = null;
	/**
	 * Publish-type codes. constructConfigPropsWithoutDynaAction compares against USER_PUBLISH_TYPE
	 * to pick the "User" config type, and checkAutoSettingsAndPublish publishes with the value 1,
	 * the same value as COMPUTER_PUBLISH_TYPE.
	 */
	public static final int COMPUTER_PUBLISH_TYPE = 1;
	
	public static final int USER_PUBLISH_TYPE = 2;
	/**
	 * Lowest SDP build number that sdpBuildNoCompatiblecheck accepts as compatible. The MSP
	 * threshold below is used instead when CustomerInfoUtil reports MSP mode.
	 */
	public static final Long SSPSDPCOMPATIBLEBUILDNO = 9203L;
	private static final Long SSPSDPCOMPATIBLEBUILDNO_MSP = 9206L;

	/**
	 * COMPUTER and USER are compared with publish types and with custom group GROUP_TYPE values.
	 * getSwPackagesList, for example, uses USER to allow appx packages and to drop type 3
	 * packages.
	 */
	public static final int COMPUTER = 1;
	public static final int USER = 2;
	public static final int MAC = 2;

	
	/**
	 * Returns the singleton instance of this handler.
	 * @return SWPublishPkgHandler instance
	 */
	public static synchronized SWPublishPkgHandler getInstance()
	{
		// The method is synchronized, so the null check and the assignment happen as one step and
		// concurrent first callers still share a single instance.
		if(handler==null) {
			handler = new SWPublishPkgHandler();
		}
		return handler;
	}
	
	/**
	 * Records how many packages a collection publishes in SWPackageCollection, inserting the row
	 * on first use and updating PACKAGE_COUNT afterwards. Only the insert path returns a data
	 * object. The update path and a caught DataAccessException both return null, so the result
	 * cannot tell success from failure.
	 */
	public DataObject addOrUpdateSwPackageColln(Long collectionId, int count) {
    	DataObject swCGDO = null;
    	try {
    		Criteria criteria = new Criteria(Column.getColumn("SWPackageCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			Persistence persistence = SyMUtil.getPersistence();
			DataObject dataObject = persistence.get("SWPackageCollection", criteria);
			// A row already exists for this collection, so only PACKAGE_COUNT on the first
			// matching row changes and is written back with update.
			if(!dataObject.isEmpty()) {
				Row swPkgCollnRow = dataObject.getRow("SWPackageCollection");
				swPkgCollnRow.set("PACKAGE_COUNT", count);
				dataObject.updateRow(swPkgCollnRow);
				SyMUtil.getPersistence().update(dataObject);
			}
			else {
				// With no row yet, a fresh data object carries one new row holding both the
				// collection id and the count, and add persists it.
				dataObject = SyMUtil.getPersistence().constructDataObject();
				Row swPkgCollnRow = new Row("SWPackageCollection");
				swPkgCollnRow.set("COLLECTION_ID", collectionId);
				swPkgCollnRow.set("PACKAGE_COUNT", count);
				dataObject.addRow(swPkgCollnRow);
				swCGDO = SyMUtil.getPersistence().add(dataObject);
			}
		}
    	catch (DataAccessException ee) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while adding/updating swpublishcollection table entries.", ee);
    	}
    return swCGDO;
    }
	
	/**
	 * Builds the inner-join chain from a package through its publish configuration to the
	 * collection holding that configuration, then to the collection's filter and the filter's
	 * custom group, ending at the group's Resource row. Because every join is inner, a package
	 * appears only when each link exists. No criteria or select columns are set here;
	 * isPackagePublished and getAssociatedCollectionIdsList add their own.
	 */
	public SelectQuery packagePublishedQuery() {
    	String baseTableName = "SWPackage";
		Table baseTable = Table.getTable(baseTableName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join(baseTableName,"SWPublishPkgConfig",new String[]{"PACKAGE_ID"},new String[]{"PUBLISH_PACKAGE_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("SWPublishPkgConfig","CfgDataToCollection",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("CfgDataToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCustomGroupRel","Resource",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		return query;
    }
	
	/**
	 * Turns comma-separated collection ids into one map per id with collectionId, groupID,
	 * publishType and groupName. The group comes from getCGIdForCollection and its type and name
	 * from CustomGroupingHandler properties. For example "11,12" gives two maps in that order. Any
	 * exception, such as a non-numeric id, ends the loop, and the maps built up to that point are
	 * still returned.
	 */
	public List getPkgAssociatedCollnsList(String collectionIds) {
    	List<HashMap<String,Object>> collectionList = new ArrayList<HashMap<String,Object>>();
    	DataObject dobj = null;
    	HashMap collnMap = null;
    	try {
    		String[] collectionIDArr  = collectionIds.split(",");
			int arrLen = collectionIDArr.length;
			for(int i=0; i<arrLen; i++){
				collnMap = new HashMap<String,Object>();
				Long collectionID = Long.valueOf(collectionIDArr[i]);
				collnMap.put("collectionId", collectionID);
				Long groupID = getCGIdForCollection(collectionID);
				collnMap.put("groupID", groupID);
				Hashtable cgProps   = CustomGroupingHandler.getResourceProperties(groupID);
				int publishType  = (Integer)cgProps.get("GROUP_TYPE");
				collnMap.put("publishType", publishType);
				String groupName = (String)cgProps.get("NAME");
				collnMap.put("groupName", groupName);
				collectionList.add(collnMap);
			}
    	}
    	catch (Exception ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while checking whether package published in SSP", ex);
    	}
		return collectionList;
    }
	
    /**
     * Returns the published-package rows for one package, limited to collections whose
     * COLLECTION_STATE is 0, with the target group's Resource id, name and customer. An empty data
     * object means the package reaches no such group. A query failure returns null.
     */
    public DataObject isPackagePublished(Long packageId, Boolean isSkipCustFilter) {
    	DataObject resultDO = null;
    	try {
    		// When isSkipCustFilter is true, the thread-local customer filter is switched off so
    		// groups of every customer are visible. The finally block sets it back to "false" even
    		// if the query fails. isSkipCustFilter must be non-null because it is unboxed in both
    		// checks.
    		if(isSkipCustFilter){
    			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
    		}
    		SelectQuery query = packagePublishedQuery();
    		Criteria cri = new Criteria(new Column("SWPackage","PACKAGE_ID"),packageId,QueryConstants.EQUAL);
    		cri= cri.and(new Criteria(Column.getColumn("Collection","COLLECTION_STATE"), 0, QueryConstants.EQUAL));
    		query.setCriteria(cri);
    		query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
    		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
    		query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
    		resultDO = SyMUtil.getPersistence().get(query);
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while checking whether package published in SSP", ex);
    	}
    	finally {
    		if(isSkipCustFilter){
    			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
    		}
		}
		return resultDO;
    }
	
    /**
     * Lists the packages published to one custom group as the maps built by getSwPackagesList,
     * sorted by package name ascending. The group's GROUP_TYPE from CustomGroup decides which
     * packages are filtered out there. Any failure, including a resource id without a CustomGroup
     * row, is logged and rethrown as a SyMException with code 1001.
     */
    public ArrayList getSwAddedPackages(Long resID) throws SyMException {
    	try {
    		SelectQuery selectQuery = new SelectQueryImpl(new Table("FilterToCustomGroupRel"));
    		Join filterJoin = new Join("FilterToCustomGroupRel", "FilterToCollection",new String[]{"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN);
    		Join collnJoin = new Join("FilterToCollection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);
    		Join publishJoin = new Join("CfgDataToCollection", "SWPublishPkgConfig",new String[]{"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN);
    		Join pkgJoin = new Join("SWPublishPkgConfig", "SWPackage",new String[]{"PUBLISH_PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN);
    		selectQuery.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("FilterToCollection", "FILTER_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_TYPE"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPublishPkgConfig", "CONFIG_DATA_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPublishPkgConfig", "PUBLISH_PACKAGE_ID"));
    		selectQuery.addSelectColumn(Column.getColumn("SWPublishPkgConfig", "IS_APPROVAL_REQUIRED"));
    		selectQuery.addJoin(filterJoin);
    		selectQuery.addJoin(collnJoin);
    		selectQuery.addJoin(publishJoin);
    		selectQuery.addJoin(pkgJoin);
    		selectQuery.addSortColumn(new SortColumn("SWPackage", "PACKAGE_NAME", true));
    		selectQuery.setCriteria(new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), resID, QueryConstants.EQUAL));
    		DataObject dObj = SyMUtil.getPersistence().get("CustomGroup",new Criteria(new Column("CustomGroup","RESOURCE_ID"),resID, QueryConstants.EQUAL));
    		int groupType = (Integer) dObj.getFirstValue("CustomGroup","GROUP_TYPE");
    		// SWPackageUtils.getPackageNames runs the query and returns a map keyed 0 to 3.
    		// getSwPackagesList reads those keys as names, ids, type codes and approval flags.
    		ArrayList addedSwPkgList =  getSwPackagesList(SWPackageUtils.getPackageNames(selectQuery),groupType);
    		swdistributelog.log(Level.FINE,"Added SwPackage List",addedSwPkgList);
			return addedSwPkgList;
    	} 
    	catch (Exception ex) {
    		swdistributelog.log(Level.WARNING, "Caught RemoteException while initializing msi Form for Windows Installer.", ex);
    		throw new SyMException(1001, ex);
    	}
    }
    
    /**
     * Builds a list describing one package, with approval 0 and the same map keys as
     * getSwPackagesList. Type 1 becomes "Msi", type 2 "Exe" and any other type an empty string. An
     * appx package is included only for USER publishing, so an appx package published to computers
     * gives an empty list. An exception also leaves the list empty, because the map is added last.
     */
    public ArrayList constructAddedPkgsList(Long packageID, int publishType) {
    	ArrayList availableSwPkgList = null;
    	try {
    		availableSwPkgList = new ArrayList();
            HashMap swPkgMap = null;
            swPkgMap = new HashMap<String,Object>();
            Properties pkgProps = SWPackageUtil.getInstance().getSWPacakgeProperty(packageID);
			swPkgMap.put("packageName", (String)pkgProps.get("PACKAGE_NAME"));
            swPkgMap.put("packageId", packageID);
            int type = (Integer)pkgProps.get("PACKAGE_TYPE");
            String pack_type ="";
    		if(type ==1){
    			pack_type = "Msi";
    		}
    		else if (type == 2){
    			pack_type = "Exe";
    		}
    		swPkgMap.put("packageType",pack_type);
            swPkgMap.put("packageApproval", 0);
            boolean isAppx = isAppxPkg(packageID);
            if((isAppx && publishType == USER) || !isAppx){
                availableSwPkgList.add(swPkgMap);
            } 
    	}
    	catch (Exception ex) {
    		swdistributelog.log(Level.WARNING, "Exception while getting software packages list :: ", ex);
    	}
    	return availableSwPkgList;
    }
    
    /**
     * Converts the column lists from SWPackageUtils.getPackageNames into package maps. The lists
     * are parallel: index i in each one describes the same package, with key 1 holding ids, 0
     * names, 2 type codes and 3 approval flags. An empty approval list means the query carried no
     * approval column, and then packageApproval is left out of every map.
     */
    public ArrayList getSwPackagesList(Map<Integer,List<String>> packages,int publishType) {
        ArrayList<Map<String,Object>> availableSwPkgList = new ArrayList<Map<String,Object>>();
        List<String> pkgIds = packages.get(1);
        List<String> pkgNames = packages.get(0);
        List<String> pkgTypes = packages.get(2);
        List<String> pkgApprovals = packages.get(3);
        boolean isApprovalColumnPresent = !pkgApprovals.isEmpty();
        for(int i =0; i< pkgIds.size(); i++){
        	 Map<String, Object> swPkgMap = new HashMap<String, Object>();
             swPkgMap.put("packageName", pkgNames.get(i));
             Long packageId = Long.parseLong(pkgIds.get(i));
             swPkgMap.put("packageId", packageId);
             String packageType = "";
             // Type codes map 1 to "Msi", 2 to "Exe" and 3 to "Mac". Any other code leaves the
             // type as an empty string, but the package is still listed if the filters below keep
             // it.
             switch (Integer.parseInt(pkgTypes.get(i))) {
                         case 1:
                        	 packageType = "Msi";
                        	 break;
                        case 2:
                        	packageType = "Exe";
                        	break;
                        case 3:
                        	packageType = "Mac";
                        	break;
                        default:
                            break;    
              }
             swPkgMap.put("packageType", packageType);
             if (isApprovalColumnPresent) {
            	 swPkgMap.put("packageApproval", Integer.valueOf(pkgApprovals.get(i)));
             }
             boolean isAppx = isAppxPkg(packageId);
             // Appx packages are kept only for user publishing, and type 3 packages only when not
             // publishing to users. Traced with publishType USER: an appx package of type 1 is
             // kept and a non-appx type 3 package is dropped. With COMPUTER, every appx package is
             // dropped and type 3 packages stay.
             if( (isAppx && publishType == USER) || (!isAppx) ){
				 if(!(Integer.parseInt(pkgTypes.get(i)) == 3 && publishType == USER)) {
						availableSwPkgList.add(swPkgMap);
	                 }
            	
             }
        }
        return availableSwPkgList;
    }
    
	 /**
	  * Runs the query itself and reads package rows from the resulting data object, applying the
	  * same type names and the same appx and type 3 filters as the map-based overload. Approval is
	  * read only when the result contains SWPublishPkgConfig, matching each package to its config
	  * row by PUBLISH_PACKAGE_ID. A DataAccessException from the query itself returns null,
	  * because the list is created only after it.
	  */
	 @Deprecated 
	 public ArrayList getSwPackagesList(SelectQuery query,int publishType) {
	    	DataObject dataObject = null;
	    	ArrayList availableSwPkgList = null;
	    	try {
				dataObject = SyMUtil.getPersistence().get(query);
				availableSwPkgList = new ArrayList();
				HashMap swPkgMap = null;
				Iterator iterator = dataObject.getRows("SWPackage");
				while (iterator.hasNext()) {
					Row swPkgRow = (Row) iterator.next();
					swPkgMap = new HashMap<String,Object>();
					swPkgMap.put("packageName", (String)swPkgRow.get("PACKAGE_NAME"));
					Long pkgId = (Long)(swPkgRow.get("PACKAGE_ID"));
					swPkgMap.put("packageId", pkgId);
					int type = (Integer)swPkgRow.get("PACKAGE_TYPE");
					String pack_type ="";
					if(type ==1){
					   pack_type = "Msi";
					}
					else if (type == 2){
					   pack_type = "Exe";
					}
					else if(type ==3){
					   pack_type ="Mac";
					}
					swPkgMap.put("packageType",pack_type);
					if(dataObject.containsTable("SWPublishPkgConfig")){
						Row swPublishPkgRow = dataObject.getRow("SWPublishPkgConfig",new Criteria(new Column("SWPublishPkgConfig","PUBLISH_PACKAGE_ID"),pkgId,QueryConstants.EQUAL));
						swPkgMap.put("packageApproval", (Integer)swPublishPkgRow.get("IS_APPROVAL_REQUIRED"));
					}
					Long  packId =(Long)swPkgRow.get("PACKAGE_ID");
					boolean isAppx = isAppxPkg(packId);
					if( (isAppx && publishType == USER) || !isAppx){
					    if(!(type==3 && publishType == USER)) {
						      availableSwPkgList.add(swPkgMap);
						}
					}
				}
			} 
	    	catch (DataAccessException ex) {
	    		swdistributelog.log(Level.WARNING, "Exception while getting software packages list :: ", ex);
	    	}
	    	
	    	return availableSwPkgList;
	    }
	    
	 
	 /**
	  * Finds the package collection published to a custom group by joining SWPackageCollection
	  * through the collection filter to the group relation. It returns the first COLLECTION_ID
	  * found, or null when the group has no package collection or the query fails.
	  */
	 public Long getCollectionIdforCG(Long resId) {
    	DataObject resultDO =null;
    	Long collnId =null;
    	try {
    		SelectQuery selectQuery =  new SelectQueryImpl(new Table("SWPackageCollection"));
			selectQuery.addJoin(new Join("SWPackageCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("FilterToCollection","FILTER_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCollection","COLLECTION_ID"));
			
			Criteria resCriteria = new Criteria(new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID"),resId,QueryConstants.EQUAL);
			selectQuery.setCriteria(resCriteria);
			resultDO = SyMUtil.getPersistence().get(selectQuery);
			if(!resultDO.isEmpty()){
				collnId = (Long)resultDO.getFirstValue("FilterToCollection","COLLECTION_ID");
			}
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while checking whether any configuration is defined for that package", ex);
    	}
    	return collnId;
    }
	 
	 /**
	  * Looks up a custom group's resource id by exact name, RESOURCE_TYPE 101 and the given
	  * GROUP_TYPE. When several groups match, the first Resource row wins. No match or any
	  * exception gives null.
	  */
	 public Long getCustomGroupID(final String customGroupName,
			 final int publishType) {
			 try {
				 final SelectQuery selectQuery = new SelectQueryImpl(
						 Table.getTable("Resource"));
				 selectQuery.addJoin(new Join("Resource", "CustomGroup",
						 new String[] { "RESOURCE_ID" },
						 new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				 final Criteria nameCriteria = new Criteria(Column
						 .getColumn("Resource", "NAME"), customGroupName,
						 QueryConstants.EQUAL);
				 final Criteria typeCriteria = new Criteria(Column
						 .getColumn("Resource", "RESOURCE_TYPE"),
						 101, QueryConstants.EQUAL);
				 Criteria  criteria = nameCriteria.and(typeCriteria);
				 final Criteria typeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), publishType, QueryConstants.EQUAL);
				 criteria                 = criteria.and(typeCri);
				 selectQuery.setCriteria(criteria);
				 selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
				 final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
				 if (dobj.isEmpty() || !(dobj.containsTable("Resource"))) {
					 return null;
				 }
				 final Row row = dobj.getFirstRow("Resource");
				 if (row == null) {
					 return null;
				 }
				 return (Long) row
						 .get("RESOURCE_ID");
			 } catch (final Exception ex) {
				 swdistributelog.log(Level.WARNING,
						 "Exception occured while getting custom group ID for group "
								 + customGroupName, ex);
			 }
			 return null;
	 }

	 
    /**
     * Works in the opposite direction to getCollectionIdforCG. From a collection id it follows the
     * filter to the custom group relation and returns the first GROUP_RESOURCE_ID, or null when
     * none is linked or the query fails. getPkgAssociatedCollnsList and getCGCategoryForCollection
     * rely on it.
     */
    public Long getCGIdForCollection(Long collnId ) {
    	DataObject resultDO =null;
    	Long cgId =null;
    	try {
    		SelectQuery selectQuery =  new SelectQueryImpl(new Table("FilterToCollection"));
			selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("FilterToCollection","COLLECTION_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCollection","FILTER_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel","FILTER_ID"));
			
			Criteria resCriteria = new Criteria(new Column("FilterToCollection","COLLECTION_ID"),collnId,QueryConstants.EQUAL);
			selectQuery.setCriteria(resCriteria);
			resultDO = SyMUtil.getPersistence().get(selectQuery);
			if(!resultDO.isEmpty()){
				cgId = (Long)resultDO.getFirstValue("FilterToCustomGroupRel","GROUP_RESOURCE_ID");
			}
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while checking whether any configuration is defined for that package", ex);
    	}
    	return cgId;
    }
    
    /**
     * Batch form of getCGIdForCollection, using one IN criterion over all given collection ids.
     * The list holds one group id per FilterToCustomGroupRel row in the result, in the order the
     * data object returns them. It is empty when nothing matches or the query fails.
     */
    public List getCGIdsForCollectionIdList(ArrayList collnIdList ) {
    	DataObject resultDO =null;
    	List cgIdList = new ArrayList();
    	try {
    		SelectQuery selectQuery =  new SelectQueryImpl(new Table("FilterToCollection"));
			selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("FilterToCollection","COLLECTION_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCollection","FILTER_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel","FILTER_ID"));
			
			Criteria resCriteria = new Criteria(new Column("FilterToCollection","COLLECTION_ID"),collnIdList.toArray(),QueryConstants.IN);
			selectQuery.setCriteria(resCriteria);
			resultDO = SyMUtil.getPersistence().get(selectQuery);
			if(!resultDO.isEmpty()){
				Iterator groupItr = resultDO.getRows("FilterToCustomGroupRel");
				while (groupItr.hasNext()) {
					Row row = (Row) groupItr.next();
					Long customGroupId = (Long) row
							.get("GROUP_RESOURCE_ID");
					cgIdList.add(customGroupId);
				}
			}
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while checking whether any configuration is defined for that package", ex);
    	}
    	return cgIdList;
    }
    
    /**
     * Method to get Custom group category id.
     * @param collectionId
     * @return
     */
    public int getCGCategoryForCollection(Long collectionId ) {

		int groupCategory = 1;
		// If no group is linked, cgId is null and that null is passed to getCustomGroupCategory;
		// whatever that call returns replaces the starting value 1.
		Long cgId = getCGIdForCollection(collectionId);
		groupCategory = CustomGroupingHandler.getCustomGroupCategory(cgId);

		return groupCategory;

	}
    
    /**
     * Builds the ordered label-to-value map shown for a published group. The name and type come
     * from the request parameters groupName and groupType. The creation and modification times
     * come from the Collection row in getPublishPkgDO. The LinkedHashMap keeps insertion order, so
     * entries read Group Name, created time, group type, last modified time.
     */
    public LinkedHashMap getPublishedGroupDetails(final Long collectionId,HttpServletRequest request){
    	DataObject resultDO = null;
    	Row collRow = null;
    	final LinkedHashMap publishedDetailsMap = new LinkedHashMap();
    	try{
    		resultDO = getPublishPkgDO(collectionId);
    		String groupName  =  request.getParameter("groupName");
    		// groupType must be numeric. A missing or non-numeric value throws here, before
    		// anything is added, and the catch returns the map empty.
    		int groupType      = Integer.parseInt(request.getParameter("groupType"));
    		String type = I18N.getMsg("dc.common.COMPUTER", new Object[0]);
    		if(groupType == com.adventnet.sym.server.swpackage.SWPublishPkgHandler.USER){
    			type = I18N.getMsg("dc.common.USER", new Object[0]);
    		}
    		publishedDetailsMap.put("Group Name", groupName);
			// When the collection has no published package, only Group Name is present, since the
			// other entries come from the Collection row. Times use the pattern MMM dd,yyyy hh:mm
			// a, a 12-hour clock with an AM/PM marker.
			if (!resultDO.isEmpty()) {
				collRow = resultDO.getRow("Collection");
				Long creationTime = (Long) collRow.get("CREATION_TIME");
				publishedDetailsMap.put(
						I18N.getMsg("dc.common.CREATED_TIME",new Object[0]),
						getDateString(creationTime,"MMM dd,yyyy hh:mm a"));
				publishedDetailsMap.put(
						I18N.getMsg("dc.common.GROUP_TYPE",new Object[0]),
						type);
				Long modifiedTime = (Long) collRow.get("MODIFIED_TIME");
	    		publishedDetailsMap.put(
						I18N.getMsg("dc.common.LAST_MODIFIED_TIME",new Object[0]),
						getDateString(modifiedTime,"MMM dd,yyyy hh:mm a"));
			}
    	}
    	catch (final DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting group details of the published one", ex);
    	}   
    	catch (final Exception ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting group details of the published one", ex);
    	}   
    	return publishedDetailsMap;
    }
      
    /**
     * Builds one entry per published package of the collection, keyed "Row_0", "Row_1" and so on
     * in row order. Each entry holds a one-element list with an ordered map of name, type label
     * and description. The Approval entry is added only for non-MSP setups with service desk
     * integration enabled, and only when the result carries SWPublishPkgConfig rows. Failures are
     * logged and the entries built so far are returned.
     */
    public LinkedHashMap getPublishedPkgDetails(final Long collectionId,HttpServletRequest request){
    	DataObject resultDO = null;
    	Iterator itr1  = null;
    	final LinkedHashMap publishedDetailsMap = new LinkedHashMap();
    	
    	try{
    		resultDO = getPublishPkgDO(collectionId);
			int i =0;
			if (!resultDO.isEmpty()) {
				itr1 = resultDO.getRows("SWPackage");
				while (itr1.hasNext()) {
					ArrayList childList = new ArrayList();
					LinkedHashMap map = new LinkedHashMap();
					Row pkgRow           = (Row) itr1.next();
					Long pkgId = (Long) pkgRow.get("PACKAGE_ID");
					String pkgName = (String) pkgRow.get("PACKAGE_NAME");
					String pkgDesc = (String) pkgRow.get("PACKAGE_DESC");
					int pkgType = (Integer) pkgRow.get("PACKAGE_TYPE");
					// The type label starts as the exe label, so every code other than 1 or 3 is
					// shown as exe.
					String packValue = I18N.getMsg("dc.sd.filter.exe_only",new Object[0]);
		    		if(pkgType == 1){
		    			packValue = I18N.getMsg("dc.sd.filter.msi_only",new Object[0]);
		    		}
		    		else if(pkgType == 3){
		    			packValue =  I18N.getMsg("dc.sd.filter.mac_only", new Object[0]);
		    		}
		    		map.put("Package Name", pkgName);
		    		map.put("Package Type", packValue);
		    		map.put("Description", pkgDesc);
	    		    boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
	    		    if (!CustomerInfoUtil.getInstance().isMSP() && serviceDeskEnabled) {
	    		       if (resultDO.containsTable("SWPublishPkgConfig")) {
		                   Row swPublishPkgRow = resultDO.getRow("SWPublishPkgConfig",new Criteria(new Column("SWPublishPkgConfig","PUBLISH_PACKAGE_ID"),pkgId,QueryConstants.EQUAL));
		                   Integer approval_type =(Integer)swPublishPkgRow.get("IS_APPROVAL_REQUIRED");
		                   String appValue = I18N.getMsg("dc.patch.patchinfo.NotRequired",new Object[0]);
		                   // IS_APPROVAL_REQUIRED 1 shows the Required label; any other value
		                   // keeps Not Required.
		                   if(approval_type == 1){
			                   appValue =  I18N.getMsg("dc.patch.patchinfo.Required", new Object[0]);
		                   }
		                   map.put("Approval", appValue);
		               }
		            }
		            childList.add(map);
		    		publishedDetailsMap.put("Row_"+ i, childList);
					i++;
				}
			}		
		}catch (final DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting published package details for pdf", ex);
    	}   
    	catch (final Exception ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting published package details for pdf", ex);
    	}  	
    	return publishedDetailsMap;
    }
    
    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the JVM default time
     * zone and locale. A new formatter per call keeps callers from sharing a SimpleDateFormat,
     * which is not thread-safe. Callers pass boxed Long times, so a null time fails on unboxing
     * before this method runs.
     */
    public static String getDateString(final long dateVal, final String format) {
        final Date date = new Date(dateVal);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }
    
    /**
     * Fetches, for one package collection, every SWPublishPkgConfig column plus each package's id,
     * name, type and description and the collection's id and times. The inner joins through
     * CfgDataToCollection, SWPackageCollection and Collection leave out configurations that are
     * not in a package collection. getPublishedGroupDetails and getPublishedPkgDetails read this
     * result. A query failure returns null.
     */
    public DataObject getPublishPkgDO(Long collectionId) {
    	DataObject resultDO = null;
    	try{
    		String baseTableName = "SWPublishPkgConfig";
    		Table baseTable = Table.getTable(baseTableName);
    		SelectQuery query = new SelectQueryImpl(baseTable);
    		query.addJoin(new Join(baseTableName,"SWPackage",new String[]{"PUBLISH_PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.INNER_JOIN));
    		query.addJoin(new Join(baseTableName,"CfgDataToCollection",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
    		query.addJoin(new Join("CfgDataToCollection","SWPackageCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
    		query.addJoin(new Join("SWPackageCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
    		Column resCol = Column.getColumn("SWPackageCollection","COLLECTION_ID");
    		Criteria cri = new Criteria(resCol,collectionId,QueryConstants.EQUAL);
    		query.setCriteria(cri);
    		query.addSelectColumn(Column.getColumn(baseTableName, "*"));
    		query.addSelectColumn(Column.getColumn("Collection", "CREATION_TIME"));
    		query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
    		query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
    		query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
    		query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));
    		query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_TYPE"));
    		query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_DESC"));
    		resultDO = SyMUtil.getPersistence().get(query);
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting published package query", ex);
    	}
    	return resultDO;
    }
    
    /***
     * Checks whether any package collection is published to the given custom group.
     ***/
    public static boolean isCustomGroupPublished(Long groupResourceId) {
    	boolean isGroupPublished = Boolean.FALSE;
        try {
        	// A group counts as published when any SWPackageCollection row reaches it through
        	// FilterToCollection and FilterToCustomGroupRel. An exception is printed and the
        	// answer stays false.
        	SelectQuery selectQuery =  new SelectQueryImpl(new Table("SWPackageCollection"));
        	selectQuery.addJoin(new Join("SWPackageCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
        	selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
        	selectQuery.addSelectColumn(new Column("SWPackageCollection","COLLECTION_ID"));
        	selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID"));
        	Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel","GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL); 
        	selectQuery.setCriteria(criteria);
        	DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        	if(!dataObject.isEmpty()) {
        		isGroupPublished = Boolean.TRUE;
        	}
		}
        catch(Exception e){
    		e.printStackTrace();
    	}
		return isGroupPublished;
	}
    
    /**
     * Returns one map per package collection targeted at a group whose GROUP_CATEGORY is 2 or
     * CustomGroupingHandler.ALL_COMPUTER_GROUP. Each map carries CollectionId, CollectionType,
     * PlatformId and ApplyType. The list is empty when nothing matches or the query fails.
     */
    public  List getCollectionIdsforDynamicCGs() {
    	DataObject resultDO =null;
    	List collnIdsList= new ArrayList();
    	try {
    		SelectQuery selectQuery =  new SelectQueryImpl(new Table("SWPackageCollection"));
			selectQuery.addJoin(new Join("SWPackageCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("SWPackageCollection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FilterToCollection","FilterToCustomGroupRel",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FilterToCustomGroupRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("SWPackageCollection","COLLECTION_ID"));
			selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
    		selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_TYPE"));
    		selectQuery.addSelectColumn(new Column("Collection", "PLATFORM_ID"));
    		selectQuery.addSelectColumn(new Column("Collection", "APPLY_TYPE"));
			selectQuery.addSelectColumn(new Column("CustomGroup","GROUP_CATEGORY"));
			Criteria dynamicCriteria = new Criteria(new Column("CustomGroup","GROUP_CATEGORY"), 2, QueryConstants.EQUAL);
			Criteria allNetworkCriteria = new Criteria(new Column("CustomGroup","GROUP_CATEGORY"), CustomGroupingHandler.ALL_COMPUTER_GROUP, QueryConstants.EQUAL);
			selectQuery.setCriteria(dynamicCriteria.or(allNetworkCriteria));
			resultDO = SyMUtil.getPersistence().get(selectQuery);
			if(!resultDO.isEmpty()){
				Iterator rows = resultDO.getRows("Collection");
	    		while (rows.hasNext()) {
	    			HashMap map = new HashMap();
	    			Row row = (Row)rows.next();
	    			map.put("CollectionId", (Long)row.get("COLLECTION_ID"));
	    			map.put("CollectionType", (Integer)row.get("COLLECTION_TYPE"));
	    			map.put("PlatformId", (Integer)row.get("PLATFORM_ID"));
	    			map.put("ApplyType",(Integer)row.get("APPLY_TYPE"));
	    			collnIdsList.add(map);
	    		}
			}
    	}
    	catch (DataAccessException ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting the list of collection ids that are dynamic and AllNetwok group category ", ex);
    	}
    	return collnIdsList;
    }
    
	/**
	 * Counts the CONFIG_DATA_ID entries linked to the collection through DBUtil. On the automation
	 * path each published package gets its own ConfigData row (see createConfigSWPackageDO). A
	 * failure returns 0.
	 */
	public int getPublishPkgCount(Long  collectionId) {
    	int packageCount = 0;
    	try{
    		Criteria cri = new Criteria(Column.getColumn("CfgDataToCollection","COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			packageCount = DBUtil.getRecordCount("CfgDataToCollection","CONFIG_DATA_ID", cri);
		}
    	catch (final Exception ex) {
    		swdistributelog.log(Level.WARNING, "Caught Exception while getting published packagecount for a group", ex);
    	}  	
    	return packageCount;
    }
	
	/**
	 * Method to get Particular Row from SSPSettings table.
	 * 
	 * @param customerId
	 * @return
	 * 		   Row of SSPSettings table.
	 */
	public Row getSelfServicePortalSettingsRow(Long customerId) {
		Row row = null;
		
		try {
			String tableName = "SSPSettings";
			Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL );
			DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
			// The lookup is by CUSTOMER_ID only, and getRow takes the customer's settings row from
			// the result. A failed lookup is logged and returns null.
			row = resultDO.getRow(tableName);
		}
		catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception got while getting SSPSettings Row ", ex);
		}
		return row;
	}
	
	/**
	 * Method to add/update software package license details
	 * 
	 * @param packageID
	 * @param licenseType
	 * @return
	 * @throws SyMException
	 */
	public DataObject addOrUpdateSWPkgLicenseDetails(Long packageID, Integer licenseType) throws SyMException {
		DataObject resultDO = null;
		
		try {
		    Criteria criteria = new Criteria(Column.getColumn("SWPkgLicenseDetails", "PACKAGE_ID"), packageID, QueryConstants.EQUAL);
		    resultDO = SyMUtil.getPersistence().get("SWPkgLicenseDetails", criteria);
		    
		    // The data object fetched for the lookup is reused for the insert, so an empty result
		    // becomes the carrier of the new row. Either way that data object is returned.
		    // Exceptions are logged at SEVERE and the fetched object, possibly null, is still
		    // returned.
		    if (resultDO.isEmpty()) {
		    	Row licRow = new Row("SWPkgLicenseDetails");
		    	licRow.set("PACKAGE_ID", packageID);
		    	licRow.set("PACKAGE_LICENSE_TYPE", licenseType);
		    	
				resultDO.addRow(licRow);
				SyMUtil.getPersistence().add(resultDO);
			}
		    else {
		    	Row licRow = resultDO.getRow("SWPkgLicenseDetails");
		    	licRow.set("PACKAGE_LICENSE_TYPE", licenseType);
		    	
				resultDO.updateRow(licRow);
				SyMUtil.getPersistence().update(resultDO);
		    }
		    
		}
		catch (Exception ex) {
			swdistributelog.log(Level.SEVERE, "Caught exception while add/updating swPackageLicense details : " + 
					packageID, ex);
		}
		return resultDO;
	}

	/**
	 * Returns a package's PACKAGE_LICENSE_TYPE from SWPkgLicenseDetails, or 0 when the package has
	 * no license row. Unlike most methods here, database errors are passed on to the caller.
	 */
	public Integer getPackageLicenseType(Long packageId) throws DataAccessException {
		Integer licenseType = 0;
		SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackage"));
		query.addJoin(new Join("SWPackage", "SWPkgLicenseDetails",
				new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
				Join.INNER_JOIN));
		Criteria nsCri = new Criteria(Column
				.getColumn("SWPackage", "PACKAGE_ID"), packageId,
				QueryConstants.EQUAL);
		query.setCriteria(nsCri);
		query.addSelectColumn(Column.getColumn("SWPkgLicenseDetails",
				"PACKAGE_ID"));
		query.addSelectColumn(Column.getColumn("SWPkgLicenseDetails",
				"PACKAGE_LICENSE_TYPE"));
		DataObject resultDO = SyMUtil.getPersistence().get(query);
		if (!resultDO.isEmpty()) {
			Row reqRow = resultDO.getRow("SWPkgLicenseDetails");
			licenseType = (Integer) reqRow.get("PACKAGE_LICENSE_TYPE");
		}
		return licenseType;
		
	}
	/**
	 * Method to get DataObject from SWPkgResourceReqMap table.
	 * 
	 * @param map
	 * @param customerId
	 * @return
	 * 		   DataObject of SWPkgResourceReqMap table
	 * @throws SyMException
	 */
	public DataObject getSWPkgResReqMap( HashMap map, Long customerId) throws SyMException {
		DataObject resultDO = null;
		
		try {
		    String resourceIDStr  = (String)map.get("RESOURCE_ID");
		    String domainName     = (String)map.get("DOMAIN_NETBIOS_NAME");
		    String userName       = (String)map.get("USER_NAME");
		    String pkgIDStr       = (String)map.get("PACKAGE_ID");
		    Long   pkgId          = Long.parseLong(pkgIDStr);  
		    Long   resId          = Long.parseLong(resourceIDStr);
		    // The agent reports the user by name and domain. AgentStatusUpdator turns that pair
		    // into the user's resource id for the customer, which becomes the third key of the
		    // lookup with RESOURCE_ID and PACKAGE_ID. Both arrive as strings and must parse as
		    // longs. Any failure is logged and null is returned.
		    Long   userResourceID = AgentStatusUpdator.getInstance().getUserIdForUserName(userName, domainName, customerId);
		    
		    Criteria crit = new Criteria(Column.getColumn("SWPkgResourceReqMap", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
		    crit = crit.and(new Criteria(Column.getColumn("SWPkgResourceReqMap", "PACKAGE_ID"), pkgId, QueryConstants.EQUAL));
		    crit = crit.and(new Criteria(Column.getColumn("SWPkgResourceReqMap", "USER_RESOURCE_ID"), userResourceID, QueryConstants.EQUAL, false));
		    
		    resultDO = SyMUtil.getPersistence().get("SWPkgResourceReqMap", crit);
		}
		catch (Exception ex) {
			swdistributelog.log(Level.SEVERE, "Caught exception while getSWPkgResReqMap : " , ex);
		}
		return resultDO;
	}

	/**
	 * Method to add/update software package resource request details
	 * 
	 * @param map
	 * @param customerId
	 * @return
	 * @throws SyMException
	 */
	public boolean addOrUpdateSWPkgResReqMap( HashMap map, Long customerId) throws SyMException {
		Boolean isUpdated = true;
		
		try {
		    String reason = (String) map.get("REQUEST_REASON");
			String resourceIDStr  = (String)map.get("RESOURCE_ID");
		    String domainName     = (String)map.get("DOMAIN_NETBIOS_NAME");
		    String userName       = (String)map.get("USER_NAME");
		    String config_typeStr = (String)map.get("CONFIG_TYPE");
		    Integer req_status    = (Integer)map.get("STATUS");
		    String pkgIDStr  = (String)map.get("PACKAGE_ID");
		    Long   pkgId     = Long.parseLong(pkgIDStr);  
		    Long   resId     = Long.parseLong(resourceIDStr);
		    Integer config_type = Integer.valueOf(config_typeStr);
		    
		    Long   userResourceID =  AgentStatusUpdator.getInstance().getUserIdForUserName(userName, domainName, customerId);
		    
		    // The existing request is found with the same computer, user and package keys. A
		    // repeated request by one user for one package on one computer therefore updates a
		    // single row instead of adding another. STATUS must already be an Integer in the map,
		    // while the id entries are strings. A null result from getSWPkgResReqMap fails on
		    // isEmpty and makes the method return false.
		    DataObject dobj =  getSWPkgResReqMap(map,customerId);
		    
		    if (dobj.isEmpty()) {
		    	Row reqRow = new Row("SWPkgResourceReqMap");
		    	reqRow.set("RESOURCE_ID", resId);
		    	reqRow.set("USER_RESOURCE_ID", userResourceID);
		    	reqRow.set("PACKAGE_ID", pkgId);
		    	reqRow.set("CONFIG_TYPE", config_type);
		    	reqRow.set("REQUEST_STATUS", req_status);
				reqRow.set("REASON", reason);
				// Times are stored in seconds as System.currentTimeMillis()/1000; 1,234,567 ms,
				// for example, becomes 1234.
				reqRow.set("USER_REQUESTED_TIME", System.currentTimeMillis()/1000);
		    	
		    	dobj.addRow(reqRow);
		    	SyMUtil.getPersistence().add(dobj);
		    }
		    else {
		    	Row reqRow = dobj.getRow("SWPkgResourceReqMap");
		    	reqRow.set("REQUEST_STATUS", req_status);
		    	// On update, the reason and the requested time change only when a new reason is
		    	// supplied, while SERVER_POST_TIME is refreshed every time. A status-only update
		    	// therefore keeps the user's original reason and request time.
		    	if (reason != null) {
		    		reqRow.set("REASON", reason);
		    		reqRow.set("USER_REQUESTED_TIME", System.currentTimeMillis()/1000);
		    	}
		    	reqRow.set("SERVER_POST_TIME", System.currentTimeMillis()/1000);
		    	
			    dobj.updateRow(reqRow);
				SyMUtil.getPersistence().update(dobj);
		    }
		}
		catch (Exception ex) {
			isUpdated = false;
			swdistributelog.log(Level.SEVERE, "Caught exception while add/updating swPackageLicense details : " , ex);
		}
		return isUpdated;
	}
	
	/**
	 * Method to add/update software package SDP Request Map details
	 * 
	 * @param map
	 * @param customerId
	 * @return
	 * @throws SyMException
	 */
	public boolean addOrUpdateSWPkgSDPReqMap( HashMap map, Long customerId) throws SyMException {
		Boolean isUpdated = true;
		
		try {
			// The resource request row must already exist, because its id is resolved from the
			// same map keys that addOrUpdateSWPkgResReqMap writes. That is why sendRequestToSdp
			// calls that method first. SDP_REQUEST_ID in the map must be a Long.
			Long resReqId = getResourceReqId( customerId, map );
			
		    Criteria crit = new Criteria(Column.getColumn("SWPkgSDPReqMap", "RESOURCE_REQUEST_ID"), resReqId, QueryConstants.EQUAL);
		    DataObject dobj = SyMUtil.getPersistence().get("SWPkgSDPReqMap", crit);
		    
		    // APPROVAL_STATUS defaults to 0 when absent, must be a Long when present, and is
		    // stored as an int.
		    Long approvalStatus = 0L;
		    if (map.get("APPROVAL_STATUS") != null) {
		    	approvalStatus = (Long) map.get("APPROVAL_STATUS");
		    }
		    	
		    if (dobj.isEmpty()) {
		    	Row reqRow = new Row("SWPkgSDPReqMap");
		    	reqRow.set("RESOURCE_REQUEST_ID", resReqId);
		    	reqRow.set("SDP_REQUEST_ID", (Long) map.get("SDP_REQUEST_ID"));
				reqRow.set("APPROVAL_STATUS", approvalStatus.intValue());
				reqRow.set("RESPONDED_TIME", System.currentTimeMillis()/1000);
		    	
		    	dobj.addRow(reqRow);
				SyMUtil.getPersistence().add(dobj);
		    }
		    else {
		    	Row reqRow = dobj.getRow("SWPkgSDPReqMap");
		    	
		    	reqRow.set("SDP_REQUEST_ID",(Long) map.get("SDP_REQUEST_ID"));
		    	reqRow.set("APPROVAL_STATUS", approvalStatus.intValue());
		    	reqRow.set("RESPONDED_TIME", System.currentTimeMillis()/1000);
		    	reqRow.set("TICKET_STATUS", 0);		// Whenever new request is send, making ticket status as open
		    	
			    dobj.updateRow(reqRow);
				SyMUtil.getPersistence().update(dobj);
		    }
		}
		catch (Exception ex) {
			isUpdated = false;
			swdistributelog.log(Level.SEVERE, "Caught exception while add/updating swPackageLicense details : " , ex);
		}
		return isUpdated;
	}
	
	/**
	 * 
	 * Method to update Approval and Ticket Status into DB
	 * 
	 * @param requestId
	 * @param appStatus
	 * @param tktStatus
	 * @return
	 * @throws SyMException
	 */
	public boolean updateApprovalStatus(String requestId, String appStatus, String tktStatus) throws SyMException {
		Boolean isUpdated = true;
		
		try {
			Long reqId = Long.valueOf(requestId);
			// The row is matched by SDP_REQUEST_ID; closeSDPRaisedTicket passes the work order id
			// from the ticket response. Unknown approval texts map to 0, and every ticket text
			// except closed maps to 0. If no row has that id, nothing changes and true is still
			// returned; only an exception returns false.
			Criteria crit = new Criteria(Column.getColumn("SWPkgSDPReqMap", "SDP_REQUEST_ID"), reqId, QueryConstants.EQUAL);
		    DataObject dobj = SyMUtil.getPersistence().get("SWPkgSDPReqMap", crit);
		    
		    int approvalStatus = getApprovalStatusValue(appStatus); 
			int tickettStatus  = getTicketStatusValue(tktStatus);
		    
		    if (!dobj.isEmpty()) {
		    	Row reqRow = dobj.getRow("SWPkgSDPReqMap");
		    	reqRow.set("APPROVAL_STATUS", approvalStatus);
		    	reqRow.set("TICKET_STATUS", tickettStatus);
				reqRow.set("RESPONDED_TIME", System.currentTimeMillis()/1000);
		    	
			    dobj.updateRow(reqRow);
			    SyMUtil.getPersistence().update(dobj);
		    }
		}
		catch (Exception ex) {
			isUpdated = false;
			swdistributelog.log(Level.SEVERE, "Caught exception while updating updateApprovalStatus : " , ex);
		}
		return isUpdated;
	}

	/**
	 * Method to convert Approval status String into integer
	 * 
	 * @param status
	 * @return Returns integer value for Approval Status passed
	 * 				Pending Approval	            = 1;
                    Approved                        = 4;
                    Denied                          = 5;
                    Deleted                         = 6;
                    ClosedWithNoStatus              = 7;
                    otherwise                       = 0;
	 * @throws Exception
	 */
	public int getApprovalStatusValue(String status) throws Exception {
		int approvalValue = 0;
		
		// Matching ignores case, so "approved" and "APPROVED" both give 4. A null status throws
		// NullPointerException from equalsIgnoreCase.
		if (status.equalsIgnoreCase( "Pending Approval" )) {
			approvalValue  = 1;
		}
		else if (status.equalsIgnoreCase( "Approved" )) {
			approvalValue  = 4;
		}
		else if (status.equalsIgnoreCase( "Denied" )) {
			approvalValue  = 5;
		}
		else if (status.equalsIgnoreCase( "Deleted" )) {
			approvalValue  = 6;
		}
		else if (status.equalsIgnoreCase( "ClosedWithNoStatus" )) {
			approvalValue  = 7;
		}
		
		return approvalValue;
	}
	
	/**
	 * Method to convert Ticket status String into integer
	 * 
	 * @param status
	 * @return Returns integer value for Ticket Status passed
	 * 		   Open = 0
	 *         Closed = 1
	 * @throws Exception
	 */
	public int getTicketStatusValue(String status) throws Exception {
		int tktValue = 0;
		
		// Only the text closed, in any case, gives 1; every other value gives 0.
		if (status.equalsIgnoreCase( "closed" )) {
			tktValue  = 1;
		}
		
		return tktValue;
	}
	
	/**
	 * Method to get resourceRequestID from hash map details passed
	 * 
	 * @param customerId
	 * @param map
	 * @return Returns Long value of particular Resource Request ID
	 */
	public Long getResourceReqId( Long customerId, HashMap map) {
		Long resourceReqId = null;
		try {
			// Resolves the RESOURCE_REQUEST_ID of the computer, user and package request that the
			// map describes. It returns null when no request row exists or the lookup throws, in
			// which case the exception is printed.
			DataObject dobj   = getSWPkgResReqMap(map, customerId);
		    if (!dobj.isEmpty()) {
		    	resourceReqId = (Long) dobj.getRow("SWPkgResourceReqMap").get("RESOURCE_REQUEST_ID");
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceReqId;
	}
	
	/**
	 * 
	 * Method to schedule the automation Polling Process For Approval Status 
	 * 
	 * @param map
	 * @param customerId
	 */
	public void scheduleApprovalPollingProcess( HashMap map, Long customerId ) {
		try {
			String schedulerName     = "SSPApprovalStatusPollingScheduler";
			swdistributelog.log(Level.INFO, "SDP Polling Task For Approval Status Started..");
			
			// The check is by this fixed scheduler name only. After the first successful call,
			// later calls return here for any customer, so the interval stays the one read for the
			// customer that created the schedule.
			if ( ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(schedulerName) ) {
				swdistributelog.log(Level.INFO, "SDP Polling Task is already Created. So Returning");
				return;
			}
			
			String operationTypeStr  = String.valueOf( 70 );
			String workflowName      = "SSPApprovalStatusTask";
			String workEngineId      = "DesktopCentral";
			// The customer's poll interval becomes timePeriod with unitOfTime minutes in a
			// schedule of type Hourly.
			String periodicTime      = SWPackageUtil.getInstance().getPollTimeInterval( customerId );
			
			HashMap schedulerProps = new HashMap();
			schedulerProps.put( "workEngineId" , workEngineId );
			schedulerProps.put( "operationType" , operationTypeStr );
			schedulerProps.put( "workflowName" , workflowName );
			schedulerProps.put( "schedulerName" , schedulerName );
			schedulerProps.put( "taskName" , "sdsspApprovalStatus" );
			schedulerProps.put( "className" , "com.adventnet.sym.server.swpackage.task.ApprovalStatusUpdatorTask");
			schedulerProps.put( "description" , "SD SSP Approval Status from SDP" );
			schedulerProps.put( "customerID", customerId );
			schedulerProps.put( "schType", "Hourly" );
			schedulerProps.put( "timePeriod" , String.valueOf( periodicTime ) );
			schedulerProps.put("unitOfTime" , "minutes");
		
			Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);			
			swdistributelog.log(Level.INFO, "Successfully added SSPApprovalStatusTask at time " + periodicTime + " with operationType " + operationTypeStr + " and task_id " + taskId + " , customerID "+ customerId );
		} 
		catch (Exception ex) {
			swdistributelog.log(Level.SEVERE, "Caught exception  while creating SSPApprovalStatusTask", ex);
		}
	}

	/**
	 * Asks the agent of the given resource over NIO to fetch its approval status.
	 * 
	 * @param resourceId
	 * @return false if NIO is not enabled
	 * @throws Exception
	 */
	public synchronized boolean notifyAgentOnDemand(Long resourceId) throws Exception {
		// The method is synchronized on the shared instance, so only one notification from this
		// handler runs at a time. The result is whatever executeApplicationNIO reports for the
		// SDSSP_APPROVAL_STATUS command.
		if (AgentRequestHandler.getInstance().isNIOEnabled()) {
			return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "SDSSP_APPROVAL_STATUS", null);
		}
		return false;
	}
	
	/**
	 * 
	 * Method to generate the approval status XML file for the given resource
	 * 
	 * @param customerID
	 * @param nameSpace
	 * @param resourceId
	 * @throws SyMException
	 */
	public synchronized void generateApprovalStatusXML(Long customerID, String nameSpace,Long resourceId) throws SyMException {
		try {
			// The method is synchronized on the shared instance, so two generations through it
			// never overlap. Failures are logged and not thrown, despite the throws clause.
			DCMetaDataUtil metaUtil = DCMetaDataUtil.getInstance();
			String metaDataFile     = "sspapproval";
			
			// Output goes under the customer's client data directory in an sspapproval folder
			// created on first use. A failed creation is not logged, and generateXML is still
			// attempted. For resource 42 the file is sspapproval/resource_42.xml in that
			// directory.
			String approvalMetaDataXMLDir     = metaUtil.getClientDataDir(customerID) + File.separator + metaDataFile;
			boolean exists = ApiFactory.getFileAccessAPI().isFileExists(approvalMetaDataXMLDir);
			if(!exists)
			{
				boolean success = ApiFactory.getFileAccessAPI().createDirectory(approvalMetaDataXMLDir);
				if(success){
					swdistributelog.log(Level.INFO, "{0} directory created", approvalMetaDataXMLDir.replace("\\", "\\\\"));
				}
			}
			
			String resId = resourceId.toString();
			String fileName = "resource_"+resId+".xml";
			String approvalMetaDataXMLFile = approvalMetaDataXMLDir + File.separator + fileName;
			
			// The XML holds the rows from getSSPApprovalDO; nameSpace is only passed on and used
			// in log messages there.
			DataObject collnMetaDO = getSSPApprovalDO(resourceId, customerID, nameSpace);
			metaUtil.generateXML(collnMetaDO, approvalMetaDataXMLFile);
		} 
		catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Caught exception while generating trash meta data for namespace: "+nameSpace+"\t customerID: "+customerID,ex);
		}
	}
	
	/**
	 * Fetches the SDP approval details of the given resource's requests
	 * whose approval status is neither 0 nor 1.
	 * 
	 * @param resId
	 * @param customerID
	 * @param domainNBName
	 * @return
	 * @throws SyMException
	 */
	private DataObject getSSPApprovalDO(Long resId, Long customerID, String domainNBName ) throws SyMException{
		DataObject resultDO = null;
		DataObject userResDO = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("SWPkgResourceReqMap"));
			query.addJoin(new Join("SWPkgResourceReqMap", "SWPkgSDPReqMap", new String[] { "RESOURCE_REQUEST_ID" }, new String[] { "RESOURCE_REQUEST_ID" }, Join.INNER_JOIN));
			// The Resource join is on USER_RESOURCE_ID, so the Resource columns describe the
			// requesting user, not the computer. Requests whose user has no Resource row are left
			// out.
			query.addJoin(new Join("SWPkgResourceReqMap", "Resource", new String[] { "USER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			
			Criteria nsCri = new Criteria(Column.getColumn("SWPkgResourceReqMap", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
			// Statuses 0 and 1 are the values getApprovalStatusValue gives for unknown text and
			// Pending Approval. The result therefore carries only requests whose status is one of
			// the other mapped values, 4 to 7. Failures are rethrown as SyMException code 1002.
			Criteria statusCri = new Criteria(Column.getColumn("SWPkgSDPReqMap", "APPROVAL_STATUS"), 0, QueryConstants.NOT_EQUAL);
			statusCri = statusCri.and(new Criteria(Column.getColumn("SWPkgSDPReqMap", "APPROVAL_STATUS"), 1, QueryConstants.NOT_EQUAL));
			nsCri = nsCri.and(statusCri);
			
			query.setCriteria(nsCri);
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));          //adds the column RESOURCE_ID from the table RESOURCE
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(Column.getColumn("Resource", "NAME"));
			query.addSelectColumn(Column.getColumn("SWPkgResourceReqMap", "RESOURCE_REQUEST_ID"));
			query.addSelectColumn(Column.getColumn("SWPkgResourceReqMap", "PACKAGE_ID"));
			query.addSelectColumn(Column.getColumn("SWPkgResourceReqMap", "USER_RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("SWPkgResourceReqMap", "CONFIG_TYPE"));
			query.addSelectColumn(Column.getColumn("SWPkgSDPReqMap", "RESOURCE_REQUEST_ID"));
			query.addSelectColumn(Column.getColumn("SWPkgSDPReqMap", "SDP_REQUEST_ID"));
			query.addSelectColumn(Column.getColumn("SWPkgSDPReqMap", "APPROVAL_STATUS"));
			query.addSelectColumn(Column.getColumn("SWPkgSDPReqMap", "RESPONDED_TIME"));
			
			resultDO = SyMUtil.getPersistence().get(query);
		}
		catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Caught exception while retrieving approval DO for given domain NetBIOS Name: " + domainNBName + "\t customerID :"+ customerID,ex);
			throw new SyMException(1002,ex.getMessage(), ex.fillInStackTrace());
		}
		return resultDO;
	}

	/**
	 * Collects the details of SDP requests that are still pending approval with an open ticket.
	 * 
	 * @return
	 */
	public JSONArray getPendingSDPRequestedIDsForApproval(){
				
		JSONArray resDetails = new JSONArray();
		JSONObject resjobj   = new JSONObject();
		
		try {
			// The criteria combine as (status 0 or status 1) and TICKET_STATUS 0. The or is built
			// first and the and wraps it, so a pending request whose ticket is closed is skipped.
			Criteria criteria = new Criteria(Column.getColumn("SWPkgSDPReqMap", "APPROVAL_STATUS"), 0, QueryConstants.EQUAL);
			criteria = criteria.or(new Criteria(Column.getColumn("SWPkgSDPReqMap", "APPROVAL_STATUS"), 1, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("SWPkgSDPReqMap", "TICKET_STATUS"), 0, QueryConstants.EQUAL));
			
			DataObject resultDO =  SyMUtil.getPersistence().get("SWPkgSDPReqMap", criteria);
			if(!resultDO.isEmpty()){
				
				java.util.Iterator itr 	= resultDO.getRows("SWPkgSDPReqMap");
				
				while(itr.hasNext()){
					JSONObject jobj   = new JSONObject();
					
					Row row           = (Row)itr.next();
					Long resreqid 	  = (Long) row.get("RESOURCE_REQUEST_ID");
					Long resid        = 0L;
					
					jobj.put("SDP_Request_id", row.get("SDP_REQUEST_ID"));
					
					Criteria crit = new Criteria(Column.getColumn("SWPkgResourceReqMap", "RESOURCE_REQUEST_ID"), 
							resreqid, QueryConstants.EQUAL); 
					DataObject swpkgDO =  SyMUtil.getPersistence().get("SWPkgResourceReqMap",crit);
					// If a pending SDP row has no matching resource request row, the method
					// returns the entries gathered so far, and later pending rows are not reported
					// in this call.
					if(swpkgDO.isEmpty()){
						return resDetails;
					}
					Row swRow        	= swpkgDO.getRow("SWPkgResourceReqMap"); 
					resid = (Long) swRow.get("RESOURCE_ID"); 
            		jobj.put("RESOURCE_ID", swRow.get("RESOURCE_ID"));
            		jobj.put("PACKAGE_ID", swRow.get("PACKAGE_ID"));
            		jobj.put("USER_RESOURCE_ID", swRow.get("USER_RESOURCE_ID"));
            		
            		Criteria rescrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), 
            				resid, QueryConstants.EQUAL); 
            		DataObject resDO       =  SyMUtil.getPersistence().get("Resource",rescrit);
            		// DOMAIN_NAME and CUSTOMER_ID come from the request's RESOURCE_ID row in
            		// Resource. A request whose resource has no row is left out of the array.
            		if(!resDO.isEmpty()){
            			Row swRow1         = resDO.getRow("Resource");
            			jobj.put("DOMAIN_NAME", swRow1.get("DOMAIN_NETBIOS_NAME"));
                		jobj.put("CUSTOMER_ID", swRow1.get("CUSTOMER_ID"));
                		
                		resDetails.put(jobj);
            		}
				}
			}
		}
		
		catch (Exception e) {
			swdistributelog.log(Level.WARNING, "Caught exception while retrieving pending approval tasks ", e);
		}
		
		return resDetails;
	}
	
	/**
	 * 
	 * Method to get Agent Parameters for given DataObject
	 * 
	 * @param dobj
	 * @return
	 */
	public HashMap getAgentParamDetails(DataObject dobj) {
		HashMap map  = new HashMap();

		try {
			Iterator iter = dobj.getRows("AgentParams");
			while (iter.hasNext()) {
				final Row dataRow = (Row) iter.next();
				final String paramName = (String) dataRow.get("PARAM_NAME");
				final String paramValue = (String) dataRow.get("PARAM_VALUE");
				// Rows become a name-to-value map, and when two rows share a PARAM_NAME the later
				// one wins. Values stay strings, which is why callers parse RESOURCE_ID and
				// PACKAGE_ID.
				map.put(paramName, paramValue);
			}
		} catch (DataAccessException ex) {
			Logger.getLogger(SWPublishPkgHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		return map;
	}

	/**
	 * Method will send request to SDP
	 * 
	 * @param customerId
	 * @param dobj
	 */
	public void sendRequestToSdp(Long customerId, DataObject dobj) {
		try {
			HashMap map  = getAgentParamDetails(dobj);
			// STATUS is set to the Integer 1 before sending. With integration on, sendRequestToSdp
			// replaces it with 0 on success or 1 on failure. The third argument true is passed as
			// isNotTrial.
			map.put("STATUS", 1);
			sendRequestToSdp( customerId, map, true );
		} 
		catch (Exception ex) {
			Logger.getLogger(SWPackageHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * 
	 * Method will resend request to SDP
	 * 
	 * @param customerId
	 * @param dobj
	 */
	public void resendRequestToSdp(Long customerId, DataObject dobj) {
		String sdpStatus = "";
		
		try {
			swdistributelog.log(Level.INFO, "------ ReSending Approval Request to SDP ------");
			HashMap map  = getAgentParamDetails(dobj);
			// A resend is a full new send: the agent parameters are read again and a new ticket is
			// requested. addOrUpdateSWPkgSDPReqMap then overwrites the stored SDP request id and
			// sets the ticket status back to open.
			sendRequestToSdp(customerId, dobj);
		} 
		catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception while resending request to SDP : ", ex);
		}
	}
	
	/**
	 * Closes the SDP ticket raised for the request described by the agent parameters.
	 * 
	 * @param customerId
	 * @param dobj
	 */
	public void cancelRequestToSdp(Long customerId, DataObject dobj) {
		try {
			swdistributelog.log(Level.INFO, "------ Canceling the Approval Request in SDP ------");
			HashMap map  = getAgentParamDetails(dobj);
			
			String sdpStatus = "";
			// The request row is found by computer, user and package; without one, nothing is
			// closed. The linked SWPkgSDPReqMap row supplies the ticket id, which is closed with a
			// fixed comment. The auto-close setting is not checked here, unlike in
			// checkSettingsAndcloseSDPRaisedTicket.
			DataObject dbobj = getSWPkgResReqMap(map, customerId);
	    
		    if (!dbobj.isEmpty()) {
			    Row swpkgRow = dbobj.getRow("SWPkgResourceReqMap");
			    Long resourceReqId = (Long) swpkgRow.get("RESOURCE_REQUEST_ID");
			    
			    Criteria crit = new Criteria(Column.getColumn("SWPkgSDPReqMap", "RESOURCE_REQUEST_ID"), resourceReqId, QueryConstants.EQUAL);
			    DataObject swsdpdobj = SyMUtil.getPersistence().get("SWPkgSDPReqMap", crit);
			    
			    Row row = swsdpdobj.getRow("SWPkgSDPReqMap");
				Long reqId = (Long) row.get("SDP_REQUEST_ID");
				
				String comment = "Approval request cancelled by the user - Ticket Closed automatically.";
				sdpStatus = closeSDPRaisedTicket(reqId.toString(),comment,Long.valueOf((String)map.get("RESOURCE_ID")));
		    }
		} 
		catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception while cancelRequestToSdp : ", ex);
		}
	}
	
	/**
	 * Method to construct properties to send request to SDP
	 * 
	 * @param map
	 * @param customerId
	 * @return
	 */
	private Properties getSDPRequestProperties(HashMap map, Long customerId) {
		Properties  propRequest = new Properties();
		
		try {
			String resourceIdStr  = (String)map.get("RESOURCE_ID");
			String computerName   = SYMClientUtil.getNameOfResource(Long.valueOf(resourceIdStr));
			String userName       = (String)map.get("USER_NAME");
			String domainName     = (String)map.get("DOMAIN_NETBIOS_NAME");
			String packageIdStr   = (String)map.get("PACKAGE_ID");
			String packageName    = SWPackageUtil.getInstance().getPackageName(Long.valueOf(packageIdStr));
			// The subject quotes the package and computer names with a trailing space inside each
			// pair of quotes. Package Foo on computer PC1 gives Software Approval
			// Request-DC-SSP-"Foo "-"PC1 ".
			String subject        = "Software Approval Request-DC-SSP-"+"\""+packageName+ " "+"\""+"-"+"\""+computerName+ " "+"\"";
			
			String description = (String)map.get("REQUEST_REASON");
			if (description == null) {
				description = "Need approval for installing this software in my machine";
			}
			String reqTemplatetoRaise = SWPackageUtil.getInstance().getSDPRequestTemplate(customerId);
			
			boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			if (serviceDeskEnabled) {
				// With integration enabled, the agent's login name is exchanged for the requester
				// name that SDP holds for that login and domain. Properties.setProperty rejects
				// null values, hence the null checks that follow.
				userName = SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName(userName, domainName);
			}
			
			if (userName != null) {
				  propRequest.setProperty("requester", userName );
			}
			if (domainName != null) {
		                  propRequest.setProperty("DOMAIN_NAME", domainName);
		        }
			if( subject != null ) {
				propRequest.setProperty("subject", subject);
			}
			if( description != null ) {
				  description =  appendNote(map,description,computerName);
				  propRequest.setProperty("DESCRIPTION", description);
			}
		    swdistributelog.log(Level.INFO, "SDP Templates given to which the Request to be sent : " + reqTemplatetoRaise);
		    propRequest.setProperty("reqTemplate", reqTemplatetoRaise);
		    
		    // MSP setups also send account and site: the customer's name and the remote office
		    // name of the requesting computer.
		    if (CustomerInfoUtil.getInstance().isMSP()) {
		    	propRequest.setProperty("account", CustomerInfoUtil.getInstance().getCustomerName(customerId));
		        String siteName = SoMUtil.getInstance().getRemoteOfficeName(Long.valueOf(resourceIdStr));
			    propRequest.setProperty("site", siteName);
		    }
		}
		catch(DataAccessException ex) {
			swdistributelog.log(Level.WARNING, "Exception in getting sdp properties to send request : ", ex);
		}
		return propRequest;
	}
	
	/**
	 * Appends an HTML note naming the requesting user, a link to the computer's inventory summary,
	 * the domain and the IP address. Each map value and the computer name pass through
	 * ResponseUtils.filter, which escapes HTML special characters before they enter the markup.
	 * Four newlines separate the note from the description, leaving three blank lines, and a final
	 * newline ends it.
	 */
	public String appendNote(HashMap map,String description,String computerName) {
	       StringBuffer stf = new StringBuffer("Request sent by ");
	         String userName  = (String)map.get("USER_NAME");
	         stf.append(ResponseUtils.filter(userName));
	         // The link starts from the server URL buffer returned by getDCURL, then appends the
	         // inventory page path, the resource id and /summary.
	         StringBuffer baseURL 	= AgentTrayIconServlet.getInstance().getDCURL();
	         String resourceId      = (String)map.get("RESOURCE_ID");
	         baseURL.append("inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/");
	         baseURL.append(ResponseUtils.filter(resourceId));
	         baseURL.append("/summary");
	         String compInfo =  "<a href=\'"+baseURL +"\' target=\'_blank\' style='text-decoration:none;color:blue;'>"+ResponseUtils.filter(computerName)+"</a>";
	         stf.append(" from ");
	         stf.append(compInfo);
	         stf.append("/");
	         String domainName= (String)map.get("DOMAIN_NETBIOS_NAME");
	         stf.append(ResponseUtils.filter(domainName));
	         String ipaddress  = (String)map.get("IP_ADDRESS");
	         stf.append("(");
	         stf.append(ResponseUtils.filter(ipaddress));
	         stf.append(")");
	         String desc      = stf.toString();
	         
	    return description + "\n\n\n\n"+ desc +"\n";
	}
	/**
	 * Method will send request to SDP
	 * 
	 * @param customerId
	 * @param map
	 * @param isNotTrial
	 * @return
	 */
	public String sendRequestToSdp(Long customerId, HashMap map, boolean isNotTrial) throws Exception {
		// Sends the approval request when service desk integration is on and parses the JSON reply
		// at operation.result. On success, status 0 and the new work order id are recorded in both
		// request tables and approval polling is scheduled. On failure, status 1 is recorded in
		// the resource request table only. The raw response is returned, or an empty string when
		// integration is off or something fails; exceptions are logged, not thrown.
		String sdpStatus = "";
		
		try {
			swdistributelog.log(Level.INFO, "------ Sending Approval Request to SDP ------");
			Properties  propRequest = getSDPRequestProperties(map,customerId);
			boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			if (serviceDeskEnabled) {
				sdpStatus = HelpDeskFactory.getRequestObject().addRequest(propRequest, "ADD_REQUEST", isNotTrial, false);
				JSONObject responseJSON = new JSONObject(sdpStatus);
				JSONObject operationResponse = responseJSON.getJSONObject("operation");
				JSONObject resultofResponse = operationResponse.getJSONObject("result");
				String statusValue = (String) resultofResponse.get("status");
				String messageValue =(String) resultofResponse.get("message");
				String workOrderID= "";
				Integer status=1; // Request send is failed
				if (statusValue.equalsIgnoreCase("success")) {
					workOrderID = SDPODIntegrationUtil.getInstance().getWorkOrderId(operationResponse);
					status = 0; // Request is send successfully
				
					Long requestId=Long.valueOf(workOrderID);
					map.put("SDP_REQUEST_ID", requestId);
					map.put("SDP_MESSAGE", messageValue);
					map.put("STATUS", status);
					// Order matters. addOrUpdateSWPkgResReqMap creates or updates the computer,
					// user and package row first, and addOrUpdateSWPkgSDPReqMap then needs that
					// row's RESOURCE_REQUEST_ID to attach the SDP request id.
					addOrUpdateSWPkgResReqMap(map, customerId);
					addOrUpdateSWPkgSDPReqMap(map, customerId);
					
					swdistributelog.log(Level.INFO,"SDP Request Send Status : Success.");
					scheduleApprovalPollingProcess(map, customerId);
				} else {
					map.put("STATUS", status);
					addOrUpdateSWPkgResReqMap(map, customerId);
					swdistributelog.log(Level.INFO,"SDP Request Send Status :  Failed");
				}
			}
			else {
				swdistributelog.log(Level.INFO,"Service Desk is Disabled. So, Cannot able to raise the ticket.");
			}
		}
		catch(Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception in sending RequestToSdp ",ex);
		}
		return sdpStatus;
	}
	
	/**
	 * Closes the SDP raised ticket if ticket auto-close is enabled in the settings
	 * 
	 * @param customerID
	 * @param reqId
	 * @param resourceId
	 * @return
	 */
	public String checkSettingsAndcloseSDPRaisedTicket(Long customerID, String reqId, Long resourceId) {
		String sdpStatus = "";
		
		try {
			// Auto-close defaults to enabled (1) when the customer has no settings row. Tickets
			// are then closed unless a row sets ENABLE_TICKET_AUTOCLOSE to another value.
			Integer autoClose = 1;
			
			Row pkgRow = SWPackageUtil.getInstance().getSWSSPSettingsRow(customerID);
			if (pkgRow != null) {
			   autoClose = (Integer) pkgRow.get("ENABLE_TICKET_AUTOCLOSE");
			}
			else {
				swdistributelog.log(Level.INFO,"SWSSPSETTINGS row is null. So Proceeding with the default value");
			}
		
	    	if ( autoClose == 1) {
		    	swdistributelog.log(Level.INFO,"AutoClose Setting is Enabled. Hence going to close the ticket automatically");
		    	String comment = "Received approval status - Ticket Closed automatically.";
		    	sdpStatus = closeSDPRaisedTicket(reqId,comment,resourceId);
	        } else {
		    	swdistributelog.log(Level.INFO,"AutoClose Setting is Disabled. Hence Not the closing the ticket automatically");
	        }  
	    } catch ( Exception ex ) {
			swdistributelog.log(Level.WARNING, "Exception in checkSettingsAndcloseSDPRaisedTicket  ",ex);
		}
		return sdpStatus;
	}
	
	/**
	 * Method will close the SDP raised ticket
	 * 
	 * @param reqId
	 * @param closeComment
	 * @param resourceId
	 * @return
	 */
	public String closeSDPRaisedTicket(String reqId, String closeComment,Long resourceId) throws Exception {
		String sdpStatus = "";
		
		try {
			Properties propRequest = new Properties();
			
			swdistributelog.log(Level.INFO,"Closing the SDP ticket id : " + reqId);
			boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			// closeComment and ResourceID go to the helpdesk close call. resourceId must be
			// non-null, because it is turned into a string before the integration check.
			propRequest.setProperty("closeComment",closeComment);
			propRequest.setProperty("ResourceID", resourceId.toString());
			if (serviceDeskEnabled) {
				sdpStatus = HelpDeskFactory.getRequestObject().closeRequest(propRequest, reqId);
				JSONObject responseJSON      = new JSONObject(sdpStatus);
				JSONObject operationResponse = responseJSON.getJSONObject("operation");
				JSONObject resultofResponse  = operationResponse.getJSONObject("result");
				String statusValue           = (String) resultofResponse.get("status");
				
				// Here the status must equal "Success" exactly, while sendRequestToSdp compares
				// its status ignoring case.
				if (statusValue.equals("Success")) {
					swdistributelog.log(Level.INFO,"Request Closed Success ");
					String workOrderID;
					String approvalStatus;
					String ticketStatus;
					// The close reply differs by setup. MSP replies carry lowercase keys under
					// details. Other replies carry uppercase keys under Details, where the id may
					// come as WORKORDERID or as REQUESTID. The extracted id, approval text and
					// ticket text are then stored through updateApprovalStatus.
					if(CustomerInfoUtil.getInstance().isMSP()){
						JSONObject detailsResponse = operationResponse.getJSONObject("details");
						workOrderID = (String)detailsResponse.get("workorderid");
						approvalStatus = (String) detailsResponse.get("approval_status");
						ticketStatus = (String) detailsResponse.get("status");
					}
					else{
					    JSONObject detailsResponse = operationResponse.getJSONObject("Details");
						
						if (detailsResponse.has("WORKORDERID")) {
							workOrderID = (String) detailsResponse.get("WORKORDERID");
						}
						else {
							workOrderID = (String) detailsResponse.get("REQUESTID");
						}
			
						approvalStatus = (String) detailsResponse.get("APPROVAL_STATUS");
						ticketStatus = (String) detailsResponse.get("STATUS");
					}
				    handler.updateApprovalStatus(workOrderID, approvalStatus, ticketStatus);
				}
			    else {
				   swdistributelog.log(Level.INFO,"Request send to SDP is Failed");
			    }
			}
		}
		catch(Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception while closing SDPRaisedTicket",ex);
		}
		return sdpStatus;
	}
	

	/**
	 * Sets packageApproval to the given value in every map whose packageId equals packageID and
	 * whose approval differs. The maps are changed in place and the same list is returned. Each
	 * map must hold an Integer packageApproval, otherwise the cast throws and the loop stops in
	 * the catch.
	 */
	private ArrayList modifyApprovalType(Long packageID, int packageApproval, ArrayList addedList){
		try{
			for(int i =0; i< addedList.size(); i++){
				HashMap map = (HashMap)addedList.get(i);
	            int appType = (Integer)map.get("packageApproval");
				if(packageID.equals((Long)map.get("packageId")) && appType !=packageApproval){
					map.put("packageApproval", packageApproval);
				}
			}
		}
		catch(Exception ex){	
           swdistributelog.log(Level.WARNING, "Exception while checkPkgIdPublishedToAllCompGroup", ex);
		}
		return addedList;
	}


	/**
	 * Scans the group's package maps for packageID. It returns 2 when the package is there with
	 * the same approval, 1 when it is there with a different one, and 0 when it is absent; the
	 * first matching map decides. For example, packageID 7 with approval 1, checked against a list
	 * holding 7 with approval 0, returns 1.
	 */
	private Integer checkPkgIdPublishedToAllCompGroup(Long packageID, int packageApproval, ArrayList addedList){
		Integer noSamePkgIdAvail = 0;
	    Integer SamePkgIdwithDiffApprovalType = 1;
	    Integer SamePkgIdwithSameApprovalType = 2;
		try{
			for(int i =0; i< addedList.size(); i++){
				HashMap map = (HashMap)addedList.get(i);
				int appType = (Integer)map.get("packageApproval");
				if(packageID.equals((Long)map.get("packageId")) && appType == packageApproval ){
					return SamePkgIdwithSameApprovalType;
				}
				else if(packageID.equals((Long)map.get("packageId")) && appType !=packageApproval){
					return SamePkgIdwithDiffApprovalType;
				}
			}
		}
		catch(Exception ex){	
           swdistributelog.log(Level.WARNING, "Exception while checkPkgIdPublishedToAllCompGroup", ex);
		}
		return noSamePkgIdAvail;
	}
	
	
	/**
	 * Starts automatic publishing for one package. In MSP mode, for a package marked for all
	 * customers and not coming from license marking, it runs the per-customer overload once for
	 * each customer id from the database. CUSTOMER_ID in the shared requestAttributes is rewritten
	 * before each call. Otherwise the overload runs once for the customer already in
	 * requestAttributes.
	 */
	public void checkAutoSettingsAndPublish(Long packageID, Integer packLicType, Properties requestAttributes, HttpServletRequest request){
		SWPackageUtil util = SWPackageUtil.getInstance();
		try{
			Long customerId = (Long)requestAttributes.get("CUSTOMER_ID");
			Boolean isFromMarkingLic = false;
			if(requestAttributes.get("Automation_by_MarkingLic")!=null){
				isFromMarkingLic =(Boolean) requestAttributes.get("Automation_by_MarkingLic");
			}
			Properties pkgProps = util.getSWPacakgeProperty(packageID);
			Boolean isPkgforAllCustomers = (Boolean)pkgProps.get("IS_FOR_ALL_CUSTOMERS");
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP && !isFromMarkingLic && isPkgforAllCustomers){
				Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
				for (Long customerID : customers) {
					requestAttributes.put("CUSTOMER_ID", customerID);
					checkAutoSettingsAndPublish(packageID, customerID, packLicType,requestAttributes, request);
				}
			}else{
				requestAttributes.put("CUSTOMER_ID", customerId);
				checkAutoSettingsAndPublish(packageID, customerId, packLicType, requestAttributes, request);
			}
		}catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception while checkPkgIdPublishedToAllCompGroup", ex);
		}
		
	}
	
	/**
	 * Publishes one package into the customer's All Computers Group when the self-service
	 * automation settings allow it. If service desk integration is unavailable, it first turns the
	 * commercial automation flag off, then re-reads the settings so that change is seen. The
	 * approval flag comes from the flags, the license type and the package's OS platform. It is
	 * compared with what the group already publishes, and the resulting list goes to
	 * automatePublishPackageToGroup.
	 */
	public void checkAutoSettingsAndPublish(Long packageID, Long customerId, Integer packLicType, Properties requestAttributes, HttpServletRequest request) {
		SWPackageUtil util = SWPackageUtil.getInstance();
		
		try 
		{
			Row pkgRow = util.getSWSSPSettingsRow(customerId);
			boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			// With integration off, a stored AUTOMATE_COMMERCIAL_SW of 1 is reset to 0 in the
			// database before the decision below reads the settings again.
			if (!serviceDeskEnabled && pkgRow !=null) {
				Integer comSetting = (Integer) pkgRow.get("AUTOMATE_COMMERCIAL_SW");
				if(comSetting.intValue() == 1){
				   swdistributelog.log(Level.INFO, "SDP is Disabled. So Disabling the Automation of Commercial Setting in DB.");
				   Criteria  custCrit = new Criteria(new Column("SWSSPSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL );
				   DataObject resultDO = SyMUtil.getPersistence().get("SWSSPSettings", custCrit);

			       Row row = resultDO.getRow("SWSSPSettings");
			       row.set("AUTOMATE_COMMERCIAL_SW", 0);
				   resultDO.updateRow(row);
				   SyMUtil.getPersistence().update(resultDO);
				}
			}
			
			Integer nonCommercialSetting = 0;
			Integer commercialSetting = 0;
			String customGroupName = "All Computers Group";
			
			// Re-reading the SWSSP settings row after the possible update above
			pkgRow = util.getSWSSPSettingsRow(customerId);
			
			// With no settings row for the customer, nothing is published.
			if (pkgRow == null) {
				return;
			}
			nonCommercialSetting = (Integer)pkgRow.get("AUTOMATE_FREE_SW");
			commercialSetting = (Integer)pkgRow.get("AUTOMATE_COMMERCIAL_SW");
			Row swPkgRow = util.getPackageRow(packageID);
			int osPlatform = Integer.parseInt(swPkgRow.get("OS_PLATFORM").toString());
			int packageApproval = 0;
			
			// AUTOMATE_FREE_SW 1 with license type 2 publishes without approval (0). Otherwise,
			// AUTOMATE_COMMERCIAL_SW 1 with license type 1 publishes with approval 1, except for
			// OS_PLATFORM 2, where approval stays 0. Every other combination returns without
			// publishing. Example: free 0, commercial 1, license 1 and platform 1 give approval 1.
			// packLicType must be non-null, since it is unboxed.
			if(nonCommercialSetting == 1 && packLicType == 2){
				packageApproval = 0;
			}
			else{
				if(commercialSetting == 1 && packLicType == 1){
				 if(osPlatform != 2){
					packageApproval =1;
				 }
				}else{
					swdistributelog.log(Level.INFO , "Returning, as the automation setting is disabled " );
					return;
				}
			}
			
			// Finds the All Computers Group and its existing package collection. MODIFY_COLLECTION
			// in the returned props tells the persist step whether to change that collection or
			// create a new one.
			Properties props = getCollectionDetailsforCG(customGroupName, customerId);
			if(props == null)
				return;
			ArrayList addedPkgList = getSwAddedPackages((Long)props.get("GROUP_RESOURCE_ID"));
			// The group's current package list is the base for the publish. An identical entry
			// ends the run, a differing approval is rewritten in place, and otherwise the package
			// is appended. The whole list is republished, not only the new package.
			Integer returnValue =checkPkgIdPublishedToAllCompGroup(packageID, packageApproval, addedPkgList);
			if(returnValue ==2){
				swdistributelog.log(Level.INFO , "Returning, as the package id with Same Approval type is already publihsed to All Computer Group " );
				return;
			}
			else if(returnValue ==1) {
				swdistributelog.log(Level.INFO , "Approval type of the package is changed that to be modified in the All Computer Group " );
				addedPkgList = modifyApprovalType(packageID, packageApproval, addedPkgList);
			}else{
			    // SOFTWARE PACKAGES LIST IS PREPARED
				addedPkgList.add(getPkgDetailsForAutomation(packageID, packageApproval));
			}
			
		 // Added package list prepared
			String selectedPackagesIds = getSelectedPkgIdForPublish(addedPkgList);
			
			// requestAttributes is merged after the group props, so it wins on equal keys.
			// publishType is then fixed to 1, the computer publish type.
			props.put("selectedPackagesIds", selectedPackagesIds);
			Properties mergedProps = new Properties();
			mergedProps.putAll(props);
			mergedProps.putAll(requestAttributes);
			mergedProps.put("publishType", 1);
		    // Merging props
		   
			automatePublishPackageToGroup(mergedProps,request);	
			
		}
		catch(Exception ex){	
            swdistributelog.log(Level.WARNING, "Exception in checkAutoSettingsAndPublish ", ex);
		}
	}
	 
	public HashMap getPkgDetailsForAutomation(Long packageID,Integer packageApproval){
		// Builds a package map with the keys getSelectedPkgIdForPublish reads. packageType here is
		// the raw PACKAGE_TYPE value, not the Msi/Exe text from getSwPackagesList. An exception
		// from the property lookup leaves the map empty.
		HashMap pkgMap = new HashMap();
		try{
			Properties swprops = SWPackageUtil.getInstance().getSWPacakgeProperty(packageID);
			pkgMap.put("packageId", packageID);
			pkgMap.put("packageName",swprops.get("PACKAGE_NAME"));
			pkgMap.put("packageType", swprops.get("PACKAGE_TYPE"));
			pkgMap.put("packageApproval",packageApproval);
		}catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
		}
	    return pkgMap;	
	}
	
	public String getSelectedPkgIdForPublish(ArrayList addedPkgList){
		// Serialises the package maps into the selectedPackagesIds JSON: an object whose
		// packagesDetails array holds one object per entry with pacakgeId and isApprovalRequired.
		// With more than one package the first entry is written twice, so packages A and B give
		// [A, A, B]. setMultipleConfigFormValues and automatePublishPackageToGroup rely on this
		// layout when they drop the first id and subtract one from the count.
		String selectedPackagesIds ="";
		try{
			JSONArray jsonArray = new JSONArray();
		    JSONObject groupActions = new JSONObject();
		    JSONObject jsonPro =null;
		    if(addedPkgList.size() == 1){
			   HashMap map = (HashMap)addedPkgList.get(0);	
		       jsonPro = new JSONObject();
	           jsonPro.put("pacakgeId", map.get("packageId"));
	           jsonPro.put("isApprovalRequired", map.get("packageApproval"));
	           jsonArray.put(jsonPro);
		    }
		    else if(addedPkgList.size() >1 ){
		    	for(int i =0; i< addedPkgList.size(); i++){
		    		HashMap map = (HashMap)addedPkgList.get(i);	 
		    		if(i==0){
		    			jsonPro = new JSONObject();
		    			jsonPro.put("pacakgeId", map.get("packageId"));
		    			jsonPro.put("isApprovalRequired", map.get("packageApproval"));
		    			jsonArray.put(jsonPro);
		    		}
		    	    	jsonPro = new JSONObject();
			    		jsonPro.put("pacakgeId", map.get("packageId"));
			    		jsonPro.put("isApprovalRequired", map.get("packageApproval"));
			    		jsonArray.put(jsonPro);
			    }
		    	
		    }
		    groupActions.put("packagesDetails",jsonArray);
		    selectedPackagesIds = groupActions.toString(); 
				}catch(JSONException ex){
					swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
		}
		return selectedPackagesIds;
	}

	/**
	 * Fills the multiple config form with windows publisher forms for the selected packages.
	 * 
	 * @param multipleConfigForm
	 * @param selectedPackagesIds
	 * @return
	 */
	public DynaActionForm setMultipleConfigFormValues(DynaActionForm multipleConfigForm, String selectedPackagesIds){
	    // Creates one WINDOWS_PUBLISHER form per JSON entry, holding the package id and approval
	    // flag. swPackStr keeps the id text after the first comma, and WINDOWS_PUBLISHER_COUNT is
	    // the entry count minus one. Traced: [A] gives swPackStr "A" (no comma, so substring from
	    // 0) and count 0, while [A, A, B] gives "A,B" and count 2. IS_REPWINDOW_ENABLED comes from
	    // ConfigUtil.getRWApplicableStatus(452).
	    try{
	    	FormBeanConfig formBeanConfig = SYMConfigUtil.getformBeanDetails("WINDOWS_PUBLISHER");
			DynaActionFormClass windowsPublisher = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
			DynaActionForm[] windowsPublisherforms = null;
			JSONObject jsonObj = new JSONObject(selectedPackagesIds);
			JSONArray c = jsonObj.getJSONArray("packagesDetails");
			String packageIdsInString ="";
			int count = c.length();
			windowsPublisherforms = new DynaActionForm[count];
			for(int i=0;i<count;i++){
					JSONObject obj = c.getJSONObject(i);
					DynaActionForm windowsPublisherform = (DynaActionForm)windowsPublisher.newInstance();
					windowsPublisherform.set("Package_Id",Long.valueOf(obj.getLong("pacakgeId")));
					windowsPublisherform.set("IsApprovalRequired",obj.getInt("isApprovalRequired"));
					windowsPublisherforms[i] =  windowsPublisherform;
					if(i==0){
						packageIdsInString = packageIdsInString + obj.getLong("pacakgeId");
					}else{
                      packageIdsInString = packageIdsInString+","+ obj.getLong("pacakgeId");
					}
					
			}
			multipleConfigForm.set("swPackStr", packageIdsInString.substring(packageIdsInString.indexOf(",") + 1));
			multipleConfigForm.set("WINDOWS_PUBLISHER_COUNT",count-1);
			multipleConfigForm.set("WINDOWS_PUBLISHER", windowsPublisherforms);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(452);
			multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable);
		}
	    catch(Exception ex){
	    	swdistributelog.log(Level.WARNING, "Exception occured while se tting MultipleConfigForm Values with packages to publish ", ex);
	    }
	    return multipleConfigForm;
	}
	
	/**
	 * Method checks whether approval is required for the corresponding package published to the target group
	 * @param collectionId
	 * @param packageId
	 * @return
	 */
	public int isPackageRequiresApproval(Long collectionId,Long  packageId){
		// Reads IS_APPROVAL_REQUIRED for one package within one collection. It returns 0 when the
		// package has no config there or the query fails.
		int isApprovalReq = 0;
		try{
			   SelectQuery selectQuery =  new SelectQueryImpl(new Table("SWPublishPkgConfig"));
			   selectQuery.addJoin(new Join("SWPublishPkgConfig","CfgDataToCollection",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
			   selectQuery.addJoin(new Join("CfgDataToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			   selectQuery.addSelectColumn(new Column("SWPublishPkgConfig","CONFIG_DATA_ID"));
			   selectQuery.addSelectColumn(new Column("SWPublishPkgConfig","PUBLISH_PACKAGE_ID"));
			   selectQuery.addSelectColumn(new Column("SWPublishPkgConfig","IS_APPROVAL_REQUIRED"));
			   Criteria resCriteria = new Criteria(new Column("Collection","COLLECTION_ID"),collectionId,QueryConstants.EQUAL);
			   selectQuery.setCriteria(resCriteria.and(new Criteria(new Column("SWPublishPkgConfig","PUBLISH_PACKAGE_ID"),packageId,QueryConstants.EQUAL)));
			   DataObject resultDO = SyMUtil.getPersistence().get(selectQuery);
			   if(!resultDO.isEmpty()){
				   isApprovalReq = (Integer)resultDO.getFirstValue("SWPublishPkgConfig","IS_APPROVAL_REQUIRED");
			   }
			}catch(DataAccessException ex){
				swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
			}
		return isApprovalReq;
	}
	
	public String constructSelectedPkgIdList(Long collectionID,Long packageId
			){
		// Builds selectedPackagesIds for a single package using its current approval flag in the
		// collection. The result has the same one-entry layout that getSelectedPkgIdForPublish
		// produces for one package.
		String selectedPackagesIds ="";
		try{
			JSONArray jsonArray = new JSONArray();
		    JSONObject groupActions = new JSONObject();
		    JSONObject jsonPro = new JSONObject();
	        jsonPro.put("pacakgeId", packageId);
	        int isPackageReqApproval = isPackageRequiresApproval(collectionID,packageId);
	        jsonPro.put("isApprovalRequired",isPackageReqApproval);
	        jsonArray.put(jsonPro);
	        groupActions.put("packagesDetails",jsonArray);
	        selectedPackagesIds = groupActions.toString(); 
				}catch(JSONException ex){
					swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
		}
		return selectedPackagesIds;
	}
	
	
	/**
	 * Method persist packages to the collection with the mention of properties
	 * @param props
	 * @param multipleConfigForm
	 * @param validationLogicForms
	 * @param request
	 * @return
	 */
	public String persistPackages(Properties props, DynaActionForm multipleConfigForm,
			DynaActionForm[] validationLogicForms, HttpServletRequest request){
		// Persists the publish through ConfigurationUtil. With MODIFY_COLLECTION true the existing
		// collection is modified; otherwise config props are built from the forms, a new
		// collection is created and its id is read back. The package count is then stored and a
		// success event is logged, while any failure logs a failure event instead. props must
		// carry MODIFY_COLLECTION and pkgCount, which are unboxed.
		String groupName = "";
		SWPackageUtil util = SWPackageUtil.getInstance();
		try{
			Boolean toModify = (Boolean)props.get("MODIFY_COLLECTION");
			Long collection_id = (Long)props.get("COLLECTION_ID");
			groupName = (String)props.get("GROUP_NAME");
			int pkgCount = (Integer)props.get("pkgCount");
			ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
			Long collectionId = 0L;
			if(toModify){
				cfgUtil.persistModifiedConfigWithoutFormBean(collection_id,multipleConfigForm,validationLogicForms,request);
				collectionId = collection_id;
				swdistributelog.log(Level.INFO , "Automate Modification has been successfull for Collection Id :" 
				        + collection_id+" for the group Name :" +groupName);
			}
			else{
			Properties configProps = cfgUtil.constructConfigPropsWithoutFormBean(multipleConfigForm,validationLogicForms,request);
			configProps = cfgUtil.persistConfigWithoutFormBean(configProps);
			collectionId = (Long)configProps.get("collectionId");
			swdistributelog.log(Level.INFO , " Automate Creation has been successfull for Collection Id :" 
			        + collectionId+" for the group Name :" +groupName);
			}
			// Adding count values to the datatabase
			addOrUpdateSwPackageColln(collectionId, pkgCount);
			String i18nkey = "";
			Object remarksArgs = null;
			// The event remark joins two values with @@@: group name then count for a
			// modification, count then group name for a new group. For group G with 3 packages,
			// modify gives G@@@3 and create gives 3@@@G.
			if(toModify){
				i18nkey="dc.sd.swpackage.new_group_modified_withCount";
				remarksArgs=groupName+"@@@"+pkgCount;
			}
			else{
				i18nkey ="dc.sd.swpackage.new_group_added_withCount";
				remarksArgs = pkgCount+"@@@"+groupName;
			}
			DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS,  (String)props.get("LOGIN_NAME") , null, i18nkey,remarksArgs , false,(Long)props.get("CUSTOMER_ID"));
		}
		catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
			util.addSWEventEntry("dc.sd.swpackage.new_group_modified_error",new Object[]{groupName} , EventConstant.SWPACKAGE_ACTION_FAILURE, props);
		}
		return groupName;
	}
	
	
	public String autoPublishUpgradePackageToGroups(Properties props){
		// Re-persists an existing package collection from plain properties, without forms.
		// constructConfigPropsWithoutDynaAction builds collection, config and filter data marked
		// as modified, and ConfigRequestHandler.handleRequest(4, ...) applies them to
		// COLLECTION_ID. targetChanged is passed as false with the current time, and the package
		// count is stored afterwards. The returned group name stays empty in this method.
		String groupName ="";
		SWPackageUtil util = SWPackageUtil.getInstance();
		try{
			Long collectionId = (Long)props.get("COLLECTION_ID");
			int pkgCount = (Integer)props.get("pkgCount");
			Properties collProps = constructConfigPropsWithoutDynaAction(props,true);
			collProps.put("collectionId", collectionId);
			collProps.put("targetChanged", false);
			collProps.put("time", SyMUtil.getCurrentTime());
			swdistributelog.log(Level.INFO, "Going to persist and deploy modified collection for the collectionId"+collectionId);
			ConfigRequestHandler crh = new ConfigRequestHandler();
			collProps      = crh.handleRequest(4, collProps);
			swdistributelog.log(Level.FINE, "Published group has been modified with collprops :" + collProps);
			// Updating the package count in the database
			addOrUpdateSwPackageColln(collectionId, pkgCount);
			swdistributelog.log(Level.INFO, "Published group has been modified and SwPackageCollection DO is also updated");
		}
		catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
			util.addSWEventEntry("dc.sd.swpackage.new_group_modified_error",new Object[]{groupName} , EventConstant.SWPACKAGE_ACTION_FAILURE, props);
		}
		return groupName;
	}
	
	
	/**
	 * Method to automate publish package to a group
	 * @param props
	 * @param request
	 * @return
	 */
	public String automatePublishPackageToGroup(Properties props, HttpServletRequest request){
		// Runs an automated publish. It creates a multiple config form labelled WP_ plus the group
		// name with apply type 2, fills it from selectedPackagesIds and adds one validation form
		// targeting the group. Everything then goes to persistTemplatePackages when Is_AsynTask is
		// true, or to persistPackages otherwise. The customer id from props is set on the form
		// only when the form has none.
		String groupName="";
		SWPackageUtil util = SWPackageUtil.getInstance();
		try{
			int publishType = (Integer)props.get("publishType");
			Long group_resource_id = (Long)props.get("GROUP_RESOURCE_ID");
			groupName = (String)props.get("GROUP_NAME");
			String selectedPackagesIds = (String)props.get("selectedPackagesIds");
			String description = "Publishing packages";
			String label="WP_"+groupName;
			String currentConfig = "WINDOWS_PUBLISHER";
			int applyType = 2;
			ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
			DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(description, label, currentConfig, publishType,applyType);
			multipleConfigForm = setMultipleConfigFormValues(multipleConfigForm, selectedPackagesIds);
			if(multipleConfigForm.get("CUSTOMER_ID")==null){
				Long customerId = (Long)props.get("CUSTOMER_ID");
				multipleConfigForm.set("CUSTOMER_ID", customerId);
			}
			DynaActionForm validationLogicForm = cfgUtil.setValidationLogicForm(group_resource_id);
			DynaActionForm[] validationLogicforms= new DynaActionForm[1];
			validationLogicforms[0] = validationLogicForm;
			// Accounts for the duplicated first entry when counting. WINDOWS_PUBLISHER_COUNT plus
			// one is the number of JSON entries, and one more is subtracted unless that number is
			// 1. For [A], count is 1 and pkgCount 1; for [A, A, B], count is 3 and pkgCount 2.
			Integer count =(Integer)multipleConfigForm.get("WINDOWS_PUBLISHER_COUNT") +1;
			int pkgCount = count!=1?count-1:count;
			props.put("pkgCount", pkgCount);
			Boolean is_AsynTask = (Boolean)props.get("Is_AsynTask");
			if(is_AsynTask !=null && is_AsynTask){
				groupName = persistTemplatePackages(props, multipleConfigForm, validationLogicforms);
			}else{
			groupName =persistPackages(props, multipleConfigForm, validationLogicforms,request);
			}
		}
		catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
			util.addSWEventEntry("dc.sd.swpackage.new_group_modified_error",new Object[]{groupName} , EventConstant.SWPACKAGE_ACTION_FAILURE, props);
		}
		 return groupName;
	}
	
	
	public String persistTemplatePackages(Properties props, DynaActionForm multipleConfigForm,
			DynaActionForm[] validationLogicForms){
		// Persists a publish without an HTTP request: the form is marked target-based, the
		// validation forms are attached, and config props come from constructConfigProps.
		// Modification goes through ConfigRequestHandler.handleRequest(4, ...) on COLLECTION_ID.
		// Creation goes through persistConfigWithoutFormBean, which returns the new collectionId.
		// Count storage and event logging work as in persistPackages.
		String groupName = "";
		SWPackageUtil util = SWPackageUtil.getInstance();
		try{
			Boolean toModify = (Boolean)props.get("MODIFY_COLLECTION");
			Long collection_id = (Long)props.get("COLLECTION_ID");
			int pkgCount = (Integer)props.get("pkgCount");
			groupName = (String)props.get("GROUP_NAME");
			ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
			Long userID = (Long) props.get("USER_ID");
			multipleConfigForm.set("IsTargetBasedConfig",true);
			multipleConfigForm.set("VALIDATION_LOGIC",validationLogicForms);
			// A single validation form gives a count of 0; only two or more forms record their
			// length. automatePublishPackageToGroup passes exactly one form, so the count is 0 on
			// that path.
			multipleConfigForm.set("VALIDATION_LOGIC_COUNT",validationLogicForms.length > 1 ?
					validationLogicForms.length : 0);
			Long collectionId = 0L;
			if(toModify){
				Properties collProps = constructConfigProps(multipleConfigForm,toModify,userID);
				collProps.put("collectionId", collection_id);
				collProps.put("targetChanged", false);
				collProps.put("time", SyMUtil.getCurrentTime());
				ConfigRequestHandler crh = new ConfigRequestHandler();
				collProps      = crh.handleRequest(4, collProps);
				collectionId = collection_id;
				swdistributelog.log(Level.INFO , "Automate Modification has been successfull for Collection Id :" 
				        + collectionId +" for the group Name :" +groupName);
			}
			else{
			Properties configProps = constructConfigProps(multipleConfigForm,toModify,userID);
			configProps = cfgUtil.persistConfigWithoutFormBean(configProps);
			collectionId = (Long)configProps.get("collectionId");
			swdistributelog.log(Level.INFO , " Automate Creation has been successfull for Collection Id :" 
			        + collectionId+" for the group Name :" +groupName);
			}
			// Updating the package count in the database
			addOrUpdateSwPackageColln(collectionId, pkgCount);
			String i18nkey = "";
			Object remarksArgs = null;
			if(toModify){
				i18nkey="dc.sd.swpackage.new_group_modified_withCount";
				remarksArgs=groupName+"@@@"+pkgCount;
			}
			else{
				i18nkey ="dc.sd.swpackage.new_group_added_withCount";
				remarksArgs = pkgCount+"@@@"+groupName;
			}
			DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS,  (String)props.get("LOGIN_NAME") , null, i18nkey,remarksArgs , false,(Long)props.get("CUSTOMER_ID"));
		}
		catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process", ex);
			util.addSWEventEntry("dc.sd.swpackage.new_group_modified_error",new Object[]{groupName} , EventConstant.SWPACKAGE_ACTION_FAILURE, props);
		}
		return groupName;
	}
	
	/**
	 * Method gets the group and published collection details of the named
	 * all-network custom group for the customer.
	 * @param cgName
	 * @param custId
	 * @return
	 */
	public Properties getCollectionDetailsforCG(String cgName,Long custId){
		// Looks up the named group with GROUP_CATEGORY equal to
		// CustomGroupingHandler.ALL_COMPUTER_GROUP for the customer, together with its package
		// collection. When found, props carry the group id and name, the collection id and
		// MODIFY_COLLECTION true. Otherwise MODIFY_COLLECTION is false and the group id comes from
		// getCGIDWithCateory with category 10, using the fixed name All Computers Group whatever
		// cgName was. Exceptions are logged and the props built so far are returned.
		Properties props = new Properties();
		try{
	       SelectQuery selectQuery =  new SelectQueryImpl(new Table("Resource"));
		   selectQuery.addJoin(new Join("Resource","CustomGroup",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		   selectQuery.addJoin(new Join("CustomGroup","FilterToCustomGroupRel",new String[]{"RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.INNER_JOIN));
		   selectQuery.addJoin(new Join("FilterToCustomGroupRel","FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		   selectQuery.addJoin(new Join("FilterToCollection","SWPackageCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		   selectQuery.addJoin(new Join("SWPackageCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		   selectQuery.addJoin(new Join("Collection","CollnToCustomerRel",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		   selectQuery.addSelectColumn(new Column("Resource","RESOURCE_ID"));
		   selectQuery.addSelectColumn(new Column("Resource","NAME"));
		   selectQuery.addSelectColumn(new Column("FilterToCollection","COLLECTION_ID"));
		   selectQuery.addSelectColumn(new Column("FilterToCollection","FILTER_ID"));
		   selectQuery.addSelectColumn(new Column("CustomGroup","RESOURCE_ID"));
		   selectQuery.addSelectColumn(new Column("CustomGroup","GROUP_CATEGORY"));
		   selectQuery.addSelectColumn(new Column("CollnToCustomerRel","COLLECTION_ID"));
		   selectQuery.addSelectColumn(new Column("CollnToCustomerRel","CUSTOMER_ID"));
		   Criteria allNetworkCriteria = new Criteria(new Column("CustomGroup","GROUP_CATEGORY"), CustomGroupingHandler.ALL_COMPUTER_GROUP, QueryConstants.EQUAL);
		   Criteria cgNameCriteria = new Criteria(new Column("Resource","NAME"), cgName, QueryConstants.EQUAL);
		   Criteria custidCriteria = new Criteria(new Column("CollnToCustomerRel","CUSTOMER_ID"), custId, QueryConstants.EQUAL);
		   allNetworkCriteria = allNetworkCriteria.and(cgNameCriteria);
		   allNetworkCriteria = allNetworkCriteria.and(custidCriteria);
		   selectQuery.setCriteria(allNetworkCriteria);
		   DataObject resultDO = SyMUtil.getPersistence().get(selectQuery);
		   if(!resultDO.isEmpty()){
			   Row swRow        	= resultDO.getRow("Resource"); 
			   props.put("GROUP_RESOURCE_ID", swRow.get("RESOURCE_ID"));
			   props.put("GROUP_NAME", swRow.get("NAME"));
			   swRow = resultDO.getRow("FilterToCollection");
			   props.put("COLLECTION_ID", (Long)swRow.get("COLLECTION_ID"));
			   props.put("MODIFY_COLLECTION", true);
		   }
		   else{
			   props.put("MODIFY_COLLECTION", false);
			   Long cgId = getCGIDWithCateory("All Computers Group", 10,custId);
			   props.put("GROUP_RESOURCE_ID", cgId);
			   props.put("GROUP_NAME", "All Computers Group");
		   }
		}
		catch(Exception e){
			swdistributelog.log(Level.WARNING, "Exception occured while automation process"+e);
		}
		return props;
	}
	
	public Long getCGIDWithCateory(final String customGroupName,int cgCategory,Long custid) {
		// Returns the resource id of the first group with this exact name, GROUP_CATEGORY and
		// CUSTOMER_ID. It returns null when none matches or the query fails.
		try {
			final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), customGroupName, QueryConstants.EQUAL);
			Criteria typeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), cgCategory, QueryConstants.EQUAL);
			Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
			criteria                 = criteria.and(typeCri);
			criteria                 = criteria.and(custCri);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
			final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			if (dobj.isEmpty() || !(dobj.containsTable("Resource"))) {
				return null;
			}
			final Row row = dobj.getFirstRow("Resource");
			if (row == null) {
				 return null;
			}
			return (Long) row.get("RESOURCE_ID");
		} catch (final Exception ex) {
			swdistributelog.log(Level.WARNING,"Exception occured while getting custom group ID for group " + customGroupName, ex);
		}
		return null;
	}
	
	private static DataObject createCollectionDO(Properties props) throws SyMException {
		    // Builds, without saving, the Collection row and its dependent rows for a publish:
		    // status, version, schedule execution, active period, replication window status and,
		    // when a customer id is known, the customer link. The collection is named WP_ plus
		    // GROUP_NAME, takes its type from publishType and uses the ConfigConstants.WINDOWS_PF
		    // platform.
		    String description = "Publishing packages";
		    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();		
		    String groupName = (String)props.get("GROUP_NAME");
		    String label = "WP_"+groupName;
		    long time = System.currentTimeMillis();
			Row collectionRow = new Row("Collection");
			collectionRow.set("COLLECTION_NAME", label);
			collectionRow.set("CREATION_TIME", new Long(time));
			collectionRow.set("MODIFIED_TIME", new Long(time));
			collectionRow.set("IS_SINGLE_CONFIG", false);
			collectionRow.set("DESCRIPTION", description);
			collectionRow.set("COLLECTION_TYPE", (Integer)props.get("publishType"));
			collectionRow.set("PLATFORM_ID", ConfigConstants.WINDOWS_PF);
			collectionRow.set("IS_CONFIG_COLLECTION", false);
			collectionRow.set("APPLY_TYPE", 2);
			collectionRow.set("SHOW_IN_VIEW", false);

			Row collectionStatus = new Row("CollectionStatus");
			// Each dependent row copies the COLLECTION_ID value held by the unsaved Collection
			// row. All the rows stay tied to that collection when the data object is added as one
			// unit.
			collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collectionStatus.set("STATUS", 2);

			Row collnVersionData = new Row("CollectionVersion");
			collnVersionData.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));
			// VERSION and TARGET_VERSION both hold the creation time in whole seconds cast to int;
			// 12,345 ms, for example, becomes 12.
			collnVersionData.set("VERSION",(new Integer((int) (time / 1000L))));
			collnVersionData.set("TARGET_VERSION",(new Integer((int) (time / 1000L))));

			Row schExecutionRow = new Row("CollSchExecution");
			schExecutionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			schExecutionRow.set("SCHEDULE_ENABLE", new Integer(1));
			schExecutionRow.set("EXECUTION_OPTION", new Integer(3));

			Row activePeriodRow = new Row("CollnActivePeriod");
			activePeriodRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			
			// The customer id comes from CustomerInfoUtil.getCustomerId for the current context,
			// not from props. Without one, the collection gets no customer link row.
			Row collnToCustomer = new Row("CollnToCustomerRel");
			if(customerID != null) {
				collnToCustomer.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
				collnToCustomer.set("CUSTOMER_ID", new Long(customerID));
			}

			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(452);
			
			Row collnRWStatusRow = new Row("CollectionRWStatus");
			collnRWStatusRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collnRWStatusRow.set("IS_REPWINDOW_ENABLED", isRWapplicable);

			try {
				DataObject collectionDO = DataAccess.constructDataObject();
				collectionDO.addRow(collectionRow);
				collectionDO.addRow(collectionStatus);
				collectionDO.addRow(collnVersionData);
				collectionDO.addRow(schExecutionRow);
				collectionDO.addRow(activePeriodRow);
				collectionDO.addRow(collnRWStatusRow);
				if(customerID != null) {
					collectionDO.addRow(collnToCustomer);
				}
				return collectionDO;
			} catch (DataAccessException ex) {
				throw new SyMException(1001, ex);
			}
	}
	
	public static DataObject createConfigSWPackageDO(final Properties configProps) {
		// Creates one ConfigData and ConfigDataStatus pair per entry in swPackStr, merged into one
		// data object. The first pair arrives as a whole data object from createConfigDataDO, and
		// later pairs have their two rows copied into it. Three entries give three ConfigData
		// rows; without swPackStr a single pair is made. An exception is logged at FINEST and
		// whatever was built, possibly null, is returned.
		DataObject configDO = null;
		try {
			ArrayList swPackStr = (ArrayList) configProps.get("swPackStr");
			if (swPackStr != null) {
				for (int i = 0; i < swPackStr.size(); i++) {
					if(configDO!=null){
						DataObject configNewDo;
						configNewDo = createConfigDataDO(configProps);
						final Row configrow = configNewDo.getRow("ConfigData");
						final Row configdataStatus = configNewDo
								.getRow("ConfigDataStatus");
						configDO.addRow(configrow);
						configDO.addRow(configdataStatus);
					}
					else{
						configDO = createConfigDataDO(configProps);
					}
				}
			}else{
				configDO = createConfigDataDO(configProps);
			}
		} catch (Exception e) {
			swdistributelog.log(Level.FINEST,"createSWPackageDO - Multiple package addition.........");
		}
		return configDO;
	}
	
	public static DataObject createConfigDataDO(Properties configProps) throws SyMException {
		// Builds one unsaved ConfigData row labelled WP_ plus GROUP_NAME, with the publish type as
		// CONFIG_TYPE, and its ConfigDataStatus row. status and CONFIG_ID must be present as
		// Integers, because they are unboxed.
		String description = "Publishing packages";
		String groupName = (String)configProps.get("GROUP_NAME");
	    String label = "WP_"+groupName;
	    Integer configType = (Integer)configProps.get("publishType");
	    int status           = (Integer) configProps.get("status");
	    int configID         = (Integer) configProps.get("CONFIG_ID");
			   
		swdistributelog.log(Level.FINEST, "Configuration Type found {0}",new Object[]{configType});
		long time = System.currentTimeMillis();
		final Row configDataRow = new Row("ConfigData");
		configDataRow.set("CONFIG_ID", configID);
		configDataRow.set("LABEL", label);
		configDataRow.set("CREATION_TIME", time); // NO I18N
		configDataRow.set("MODIFIED_TIME", time);
		configDataRow.set("DESCRIPTION", description);
		configDataRow.set("CONFIG_TYPE", configType);
		swdistributelog.log(Level.FINEST, "ConfigData Row constructed...");

		final Row configDataStatusRow = new Row("ConfigDataStatus");
		// The status row takes the CONFIG_DATA_ID value held by the new ConfigData row, which
		// links the pair before it is saved.
		configDataStatusRow.set("CONFIG_DATA_ID", configDataRow
				.get("CONFIG_DATA_ID"));
		configDataStatusRow.set("CONFIG_STATUS",new Integer(status));
		swdistributelog.log(Level.FINEST,"ConfigDataStatus Row constructed...");

		try {
			final DataObject configDO = DataAccess.constructDataObject();
			configDO.addRow(configDataRow);
			configDO.addRow(configDataStatusRow);
			return configDO;
		} catch (final DataAccessException ex) {
			swdistributelog.log(Level.WARNING,
					"Caught exception while constructing ConfigData instance.",
					ex);
			throw new SyMException(1001, ex);
		}
	}
	
	public static DataObject constructConfigurationDO(Properties configProps)throws DataAccessException, SyMException {
		// Adds one SWPublishPkgConfig row per ConfigData row, taking the package id and approval
		// flag from the swPackStr entry at the same position. The pairing relies on getRows
		// returning ConfigData rows in the order createConfigSWPackageDO added them. swPackStr
		// needs at least as many entries, or get throws IndexOutOfBoundsException. Every row gets
		// the same ADDED_TIME.
		DataObject configDO = createConfigSWPackageDO(configProps);
		Object configDataID;
		// Adding an SWPublishPkgConfig row for each ConfigData row
		Iterator configDataObj = configDO.getRows("ConfigData");
		Long currentTime = System.currentTimeMillis();
		int count = 0;
		ArrayList swPackStr = (ArrayList) configProps.get("swPackStr");
		
		while (configDataObj.hasNext()) {
			Row row = (Row) configDataObj.next();
			Hashtable packDetailsHash  = (Hashtable)swPackStr.get(count);
			configDataID = row.get("CONFIG_DATA_ID");
			swdistributelog.log(Level.FINEST, "Constructing config DO for configData with ID {0}",new Object[]{configDataID});
				Row swPublishConfigRow = new Row("SWPublishPkgConfig");
				swPublishConfigRow.set("CONFIG_DATA_ID", configDataID);
				Long packId   = (Long)packDetailsHash.get("Package_Id");
				Integer isApprovalRequired =(Integer)packDetailsHash.get("IsApprovalRequired");
				swPublishConfigRow.set("PUBLISH_PACKAGE_ID", packId);
				swPublishConfigRow.set("ADDED_TIME",currentTime);
				swPublishConfigRow.set("IS_APPROVAL_REQUIRED",isApprovalRequired);
				configDO.addRow(swPublishConfigRow);
				count++;
		}
		
		return configDO;
	}
	
	public Properties constructConfigPropsWithoutDynaAction(
			Properties multipleConfigProps,boolean modify) throws DataAccessException, SyMException, Exception {
		// SYMConfigUtil turns the state "2" into the config status stored on each ConfigData row.
		String state ="2";
		int status = SYMConfigUtil.getStatusFromAction(state);
		swdistributelog.log(Level.INFO, "Into Creating ConfigProps without Dynaform properties");
		int publishType = (Integer)multipleConfigProps.get("publishType");
		Long userid = (Long)multipleConfigProps.get("USER_ID");
		String configTypStr = "Computer";
		// publishType equal to USER_PUBLISH_TYPE (2) selects the "User" config type; any other
		// value gives "Computer".
		if(publishType==USER_PUBLISH_TYPE)
		{
			configTypStr = "User";
		}
		String currentConfigName = "WINDOWS_PUBLISHER";
		int currentConfigID = SYMConfigUtil.getConfigID(currentConfigName);
		DataObject collectionDO = createCollectionDO(multipleConfigProps);
		swdistributelog.log(Level.FINE, "Created CollectionDO : "+collectionDO);

		Properties configProps = new Properties();
		// Setting ConfigData attributes
		configProps.put("status", new Integer(status));
		configProps.put("CONFIG_TYPE", configTypStr);
		configProps.put("MULTIPLE_CONFIG", false);
		configProps.put("CONFIG_ID", new Integer(currentConfigID));
		configProps.put("CONFIG_NAME", currentConfigName);
		// multipleConfigProps is copied over the defaults just set, so any status, CONFIG_TYPE,
		// CONFIG_ID or CONFIG_NAME it holds replaces them. createConfigDataDO later reads
		// GROUP_NAME and publishType from this merged set.
		configProps.putAll(multipleConfigProps);
		String selectedPackagesIds = (String)multipleConfigProps.get("selectedPackagesIds");
		JSONObject jsonObj = new JSONObject(selectedPackagesIds);
		JSONArray c = jsonObj.getJSONArray("packagesDetails");
		int count = c.length();
		ArrayList pkgList = new ArrayList(count);
		// Each JSON entry becomes a Hashtable with Package_Id and IsApprovalRequired, the shape
		// constructConfigurationDO reads by position.
		for(int i=0;i<count;i++){
				JSONObject obj = c.getJSONObject(i);
                Hashtable pkgtable = new Hashtable();
                pkgtable.put("Package_Id",obj.getLong("pacakgeId"));
                pkgtable.put("IsApprovalRequired",obj.getInt("isApprovalRequired"));
                pkgList.add(pkgtable);
		}
		configProps.put("swPackStr",pkgList);
		List configDOList = new ArrayList();

		DataObject configDO = constructConfigurationDO(configProps);
		// Both the config list and the filter list hold pairs of a data object and the Integer 0,
		// the same layout constructConfigProps and addTargetData produce.
		Object configObj[] = new Object[2];
		configObj[0] = configDO;
		configObj[1] = new Integer(0);
		configDOList.add(configObj);
		swdistributelog.log(Level.FINE, "Created configDO : "+configDO);

		List filterDOList = constructFilterDOList(multipleConfigProps);
		swdistributelog.log(Level.FINE, "Created filterDOList : "+filterDOList);

		Properties collProps = new Properties();
		// isModified carries the modify argument, which autoPublishUpgradePackageToGroups passes
		// as true. collectionDO, configDOList and filterDOList are the parts built in the steps
		// above.
		collProps.put("isModified", modify);
		collProps.put("actionToPerform", new Integer(2));
		collProps.put("containsCustomScriptConfig",false);
		collProps.put("isPatchConfig",false);
		collProps.put("isPatchUninstallConfig",false);
		collProps.put("isSPConfig",false);
		collProps.put("isSWConfig",false);
		collProps.put("isUSBConfig",false);
		collProps.put("isTargetBasedConfig",true);
		collProps.put("isFileFolderConfig",false);
		collProps.put("isOSXConfig",false);
		collProps.put("isWirelessConfig",false);
		collProps.put("CONFIG_TYPE", configTypStr); 				//No I18N
		collProps.put("CONFIG_ID", currentConfigID);
		collProps.put("isTools", false);
		collProps.put("userID", userid);
		collProps.put("collectionDO", collectionDO);
		collProps.put("configDOList", configDOList);
		collProps.put("filterDOList", filterDOList);

		return collProps;
		
	}
	
	public static List constructFilterDOList(Properties multipleConfigProps)
			throws SyMException, Exception {
		// Builds the target filter for the automation path from plain properties: the custom group
		// id in includeValueDN, the environment type, the environment value used as domain name,
		// an empty branch label and an empty validation type vector. includeValueDN and
		// environmentValue must be non-null, because Hashtable rejects null values, and
		// environmentType must be an Integer.
		List filterDOList = new ArrayList();
		Vector typeVec = new Vector();
		Hashtable filters = new Hashtable();
		filters.put("isTechMappedwithCG", Boolean.FALSE);
		filters.put("isTechMappedwithRO", Boolean.FALSE);
		filters.put(new Integer(100), typeVec);
		filters.put("isTargetBasedConfig", Boolean.TRUE);
		filters.put("Target_CustomGroup_Id", multipleConfigProps.get("includeValueDN"));		
			
		int env = (Integer)multipleConfigProps.get("environmentType");
		filters.put("ENVIRONMENT_TYPE", env);
		String envName = (String)multipleConfigProps.get("environmentValue");
		filters.put("DOMAIN_NETBIOS_NAME", envName);
		filters.put("BRANCH_LABEL", "");
		
	
		DataObject filterDO = FilterHandler.getInstance().constructFilterDO(
				filters);
		if (filterDO != null) {
			Object filterObj[] = new Object[2];
			filterObj[0] = filterDO;
			filterObj[1] = 0;
			filterDOList.add(filterObj);
		}
		swdistributelog.log(Level.INFO, "Target Data Added...");
		return filterDOList;
	}  
	
	public Properties constructConfigProps(DynaActionForm multipleConfigForm,
			boolean modify, Long user_id) throws DataAccessException,
			SyMException, Exception {
		// Form-based counterpart of constructConfigPropsWithoutDynaAction. Collection data comes
		// from SYMConfigUtil.addCollectionData, and the config data object from
		// SYMConfigUtil.constructConfigurationDO with swPackStr kept as comma-separated id text.
		// The filter comes from addTargetData. In this class only persistTemplatePackages calls
		// it, with a form already marked target-based.
		String state ="2";
		int status = SYMConfigUtil.getStatusFromAction(state);
		swdistributelog.log(Level.INFO,
				"Configuration Details :: IS Modified Collection :: " + modify);
		String currentConfigName = (String) multipleConfigForm
				.get("CURRENT_CONFIG");
		int currentConfigID = SYMConfigUtil.getConfigID(currentConfigName);
		String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
		String swPackStr = (String) multipleConfigForm.get("swPackStr");

		DataObject collectionDO = SYMConfigUtil.addCollectionData(
				multipleConfigForm, status);

		Properties configProps = new Properties();
		// Setting ConfigData attributes
		configProps.put("status", new Integer(status));
		configProps.put("CONFIG_TYPE", configType);
		configProps.put("MULTIPLE_CONFIG", multipleConfigForm);
		configProps.put("CONFIG_ID", new Integer(currentConfigID));
		configProps.put("CONFIG_NAME", currentConfigName);
		if (swPackStr != null) {
			configProps.put("swPackStr", swPackStr);
			swdistributelog.log(Level.INFO,
					"Configuration Details :: Software Packages List : "
							+ swPackStr);
		}

		List configDOList = new ArrayList();

		DataObject configDO = SYMConfigUtil
				.constructConfigurationDO(configProps);
		Object configObj[] = new Object[2];
		configObj[0] = configDO;
		configObj[1] = new Integer(0);
		configDOList.add(configObj);

		List filterDOList = addTargetData(multipleConfigForm);

		Properties collProps = new Properties();
		collProps.put("isModified", modify);
		collProps.put("actionToPerform", new Integer(2));
		collProps.put("containsCustomScriptConfig", false);
		collProps.put("isPatchConfig", false);
		collProps.put("isPatchUninstallConfig", false);
		collProps.put("isSPConfig", false);
		collProps.put("isSWConfig", false);
		collProps.put("isUSBConfig", false);
		collProps.put("isTargetBasedConfig", true);
		collProps.put("isFileFolderConfig", false);
		collProps.put("isOSXConfig", false);
		collProps.put("isWirelessConfig", false);
		collProps.put("CONFIG_TYPE", configType); // No I18N
		collProps.put("CONFIG_ID", currentConfigID);
		collProps.put("isTools", false);
		collProps.put("userID", user_id);
		collProps.put("collectionDO", collectionDO);
		collProps.put("configDOList", configDOList);
		collProps.put("filterDOList", filterDOList);

		return collProps;
	}
	
	public static List addTargetData(DynaActionForm multipleConfigForm)
			throws SyMException, Exception {
		// Builds the filter from the first validation form only: the target group id when the
		// config is target-based, the environment type, the environment value as domain name and
		// the branch label. ConfigurationUtil derives the validation type vector from the forms up
		// to VALIDATION_LOGIC_COUNT. IsTargetBasedConfig must be set, because it is unboxed in the
		// if.
		List filterDOList = new ArrayList();
		int targetCount = (Integer) multipleConfigForm
				.get("VALIDATION_LOGIC_COUNT");
		DynaActionForm[] validationLogicForm = (DynaActionForm[]) multipleConfigForm
				.get("VALIDATION_LOGIC");

		Vector typeVec = ConfigurationUtil.getInstance().getValLogicType(
				validationLogicForm, targetCount);
		Hashtable filters = new Hashtable();
		filters.put("isTechMappedwithCG", Boolean.FALSE);
		filters.put("isTechMappedwithRO", Boolean.FALSE);
		filters.put(new Integer(100), typeVec);

		Boolean isTargetBasedConfig = (Boolean) multipleConfigForm
				.get("IsTargetBasedConfig");
		filters.put("isTargetBasedConfig", isTargetBasedConfig);
		
		
		DynaActionForm validationLogic = validationLogicForm[0];
		if (isTargetBasedConfig) {
			String includeValueDN = (String) validationLogic
					.get("includeValueDN");
			filters.put("Target_CustomGroup_Id", includeValueDN);
		}

	
		
		int env = (Integer) validationLogic.get("environmentType");
		filters.put("ENVIRONMENT_TYPE", env);
		String envName = (String) validationLogic.get("environmentValue");
		filters.put("DOMAIN_NETBIOS_NAME", envName);
		String branchLabel = (String) validationLogic.get("branchLabel");
		filters.put("BRANCH_LABEL", branchLabel);
		DataObject filterDO = FilterHandler.getInstance().constructFilterDO(
				filters);
		if (filterDO != null) {
			Object filterObj[] = new Object[2];
			filterObj[0] = filterDO;
			filterObj[1] = 0;
			filterDOList.add(filterObj);
		}
		swdistributelog.log(Level.INFO, "Target Data Added...");
		return filterDOList;
	}
	
	public void sdpBuildNoCompatiblecheck(HttpServletRequest request){
		   // Sets the request attributes isSDPBuildCompatible and isAuthKeyAvailable. A stored
		   // build number at or above the threshold is used directly. When the stored number is
		   // missing, the current one is fetched from SDP; when it is below the threshold, a fresh
		   // value is fetched and decides. Example with the non-MSP threshold 9203: a stored 9100
		   // and a fresh 9210 give true, while no stored number and a null from SDP leave false.
		   // Exceptions such as an unparsable number still set both attributes with the values
		   // reached so far.
		   Boolean isSDPBuildCompatible = false;
		   boolean isKeyConfigured= true;
		   try{
			   Long sspSdCompatibleBuildNumber =   CustomerInfoUtil.getInstance().isMSP() ? SSPSDPCOMPATIBLEBUILDNO_MSP :  SSPSDPCOMPATIBLEBUILDNO;
		       isKeyConfigured = SolutionUtil.getInstance().isAuthuKeyAvailable();
		       String sdpBuildNumberDB = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_BUILD_NUMBER");
		       if(sdpBuildNumberDB == null){
			     String sdpBuildNumber =  SolutionUtil.getInstance().getBuildNumberFromSDP();
			     if(sdpBuildNumber != null){
			    	  Long buildno = Long.parseLong(sdpBuildNumber);
				      swdistributelog.log(Level.INFO, "SDP BuildNumber from the API Call:: "+buildno);
				      if(buildno < sspSdCompatibleBuildNumber){
				         swdistributelog.log(Level.INFO, "SDP BuildNumber is NotCompatible for Approval");
					     isSDPBuildCompatible = false;
				      }else{
					      swdistributelog.log(Level.INFO, "SDP BuildNumber is Compatible for Approval");
				          isSDPBuildCompatible = true;
				     }
			     }
		      }
		      else if(sdpBuildNumberDB  !=  null){
		    	   Long buildno = Long.parseLong(sdpBuildNumberDB);
	    	       swdistributelog.log(Level.INFO, "SDP BuildNumber  in the DB: "+buildno);
	    	       if(buildno < sspSdCompatibleBuildNumber){
	    	    	    // Stored build number is too old, so fetch the current one from SDP
	    	    	   String sdpBuildNumber =  SolutionUtil.getInstance().getBuildNumberFromSDP();
	    	           Long recentbuildNo = Long.parseLong(sdpBuildNumber);
	    	           if(recentbuildNo < sspSdCompatibleBuildNumber){
				    	    swdistributelog.log(Level.INFO, "SDP BuildNumber is NotCompatible for Approval");
						    isSDPBuildCompatible = false;
	    	           }else{
						   swdistributelog.log(Level.INFO, "SDP BuildNumber is Compatible for Approval");
	    	        	   isSDPBuildCompatible = true;
	    	           }
				       
			       }
			       else{
			    	   swdistributelog.log(Level.INFO, "SDP BuildNumber is Compatible for Approval");
				       isSDPBuildCompatible = true;
			      }
		      }
		      request.setAttribute("isSDPBuildCompatible", isSDPBuildCompatible);
		      request.setAttribute("isAuthKeyAvailable", isKeyConfigured);
		   }
		   
		   catch (Exception ex) {
			   swdistributelog.log(Level.WARNING, "Exception while checking sdp build number compatibility :: ", ex);
			   request.setAttribute("isSDPBuildCompatible",isSDPBuildCompatible);
			   request.setAttribute("isAuthKeyAvailable",isKeyConfigured);
		   }
	}
	
	
	public boolean isAppxPkg(Long packageId) {
		// A package counts as appx when its install command parameters, or any of its source URLs,
		// contain .appx in any case; .appxbundle contains .appx, so bundles match too. A matching
		// URL ends the scan at once. Any exception is logged and the answer reached so far is
		// returned.
		boolean isappx = false;
		try {
			Criteria packCrit = new Criteria(new Column("SWPackageInstall", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
			DataObject dObj = SyMUtil.getPersistence().get("SWPackageInstall", packCrit);
			String installParam = dObj.getFirstValue("SWPackageInstall", "INSTALL_CMD_PARAMS").toString();
			if (installParam.toLowerCase().contains(".appx") || installParam.toLowerCase().contains(".appxbundle")) {
				isappx = true;
			}

			Criteria pkgCri = new Criteria(new Column("SWPackageSourceURL", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
			DataObject dataObj = SyMUtil.getPersistence().get("SWPackageSourceURL", pkgCri);
			java.util.Iterator itr = dataObj.getRows("SWPackageSourceURL");
			while (itr.hasNext()) {
				Row pkgRow = (Row) itr.next();
				String srcURL = pkgRow.get("URL").toString();
				if (srcURL.toLowerCase().contains(".appx") || srcURL.toLowerCase().contains(".appxbundle")) {
					isappx = true;
					return isappx;
				}
			}
		} catch (Exception ex) {
			swdistributelog.log(Level.WARNING, "Exception while checking the package is APPX/APPXBUNDLE or not  :: ", ex);
		}
		return isappx;
	}	
	
	public ArrayList getAssociatedCollectionIdsList(Long publishedPackageId) {
		// Returns the ids of collections with COLLECTION_STATE 0 that publish the package, using
		// the shared join chain from packagePublishedQuery. The list is empty when none match. If
		// the query itself throws, null is returned, because the list is created only after it.
		ArrayList collnIdsList = null;
		try {
			SelectQuery query = packagePublishedQuery();
			Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), publishedPackageId, QueryConstants.EQUAL);
			cri = cri.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0,QueryConstants.EQUAL));
			query.setCriteria(cri);
			query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			// Prepare the List of Collection ids
			collnIdsList = new ArrayList();
			if (!resultDO.isEmpty()) {
				Iterator rows = resultDO.getRows("Collection");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					collnIdsList.add(row
							.get("COLLECTION_ID"));
				}
			}
		}
		catch (Exception e) {
			swdistributelog.log(Level.WARNING,
					"Exception while getting the collections associated with the package id   :: ", e);
		}
		return collnIdsList;

	}
	

}
