/*
 * Manages each customer's inventory scan settings, which decide which WMI classes and
 * sub-components are scanned. Settings are read from InvScanSetting, joined with its extension
 * table and WMIClass, and turned into JSON for display. JSON changes are applied back only for
 * classes listed in InvDefaultScanSetting. Each customer's list of disabled class IDs is kept in
 * the "invExcludedClassMap" cache, rebuilt from the database after every settings update, and used
 * to filter WMI classes and to delete stored data. Regeneration writes a settings JSON file,
 * rebuilds the WMI classes XML, and removes inventory data of disabled classes.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.deploy.DCMetaDataConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members; the shared state is the database tables and the excluded-class cache, so
 * callers need no instance.
 */
public class InvScanSettingsUtil {
    /**
     * JSON keys used both when building settings in getScanSettingsData and when reading changes
     * in addOrUpdateScanSettings, so a renamed key changes the format on both sides.
     */
    public static final String COMPONENT_ID = "componentID";
    public static final String COMPONENT_NAME = "componentName";
    public static final String IS_ENABLED = "isEnabled";
    public static final String SUB_COMPONENTS = "subComponents";
    public static final String COMPONENTS = "components";
    public static final String SUB_COMPONENT_ID = "subComponentID";
    public static final String SUB_COMPONENT_NAME = "subComponentName";
    public static final String VALUES = "values";
    
    /**
     * Tag written with every log entry of this class, next to the method name.
     */
    private static String sourceClass = "InvCustomScanUtil";

    private static Logger logger = Logger.getLogger("InventoryLog");
    
    /**
     * Relative folder, built with File.separator, that getScanSettingFilePath puts under each
     * customer's client data folder.
     */
    public static final String SCAN_SETTING_DIR =  "inventory"+File.separator+"settings";
    public static final String SCAN_SETTING_FILE_NAME = "invScanSetting.json";
    
    public static String getXMLFilePath(Long customerID) {
        String sourceMethod = "getXMLFilePath";
        String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + File.separator + DCMetaDataConstants.INV_WMI_CLASSES_PATH;
        String metaDataFileName = DCMetaDataUtil.getInstance().getMetaDataFileNameForKey("InvScanData");
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(folderName)) {
                ApiFactory.getFileAccessAPI().createDirectory(folderName);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "obtained filename to save WMI class is : " + folderName);
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating WMI class XML file path", ex);
        }
        return folderName + File.separator + metaDataFileName;
    }
    
    /**
     * Same pattern as getXMLFilePath: for customer 7 the result is
     * <clientDataDir>/7/inventory/settings/invScanSetting.json. The folder is created if missing,
     * and errors are logged without stopping the return.
     */
    public static String getScanSettingFilePath(Long customerID){
    	String sourceMethod = "getScanSettingFilePath";
        String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + File.separator + SCAN_SETTING_DIR;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(folderName)) {
                ApiFactory.getFileAccessAPI().createDirectory(folderName);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "obtained filename to save Scan settings is : " + folderName);
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating Scan setting file path", ex);
        }
        return folderName + File.separator + SCAN_SETTING_FILE_NAME;
    }
    
    /**
     * Loads WMI classes with their properties for one customer, skipping classes the customer has
     * disabled. Query errors are logged and then rethrown to the caller.
     */
    public static DataObject getWMIClassDO(Long customerID) throws Exception {
        String sourceMethod = "getWMIClassDO";
        String baseTblName = "WMIClass";
        DataObject wmiClassDO = null;
        // Read before the query because the criteria needs the disabled IDs; it may trigger a
        // cache rebuild through updateExcludedClassList.
        ArrayList<Integer> excludedList = getExcludedClassList(customerID);
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join("WMIClass", "WMIClassProps", new String[] { "CLASS_ID" },
                    new String[] { "CLASS_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(new Column(null, "*"));
            // Keeps only classes with SCAN_MODE 1, then removes disabled class IDs with NOT_IN.
            Criteria criteria = new Criteria(Column.getColumn("WMIClass", "SCAN_MODE"), new Integer(1), QueryConstants.EQUAL);
            Criteria excludeClassCri = new Criteria(Column.getColumn("WMIClass", "CLASS_ID"), excludedList.toArray(), QueryConstants.NOT_IN);
            query.setCriteria(criteria.and(excludeClassCri));
            List list = new ArrayList();
            // Rows come back ordered by namespace and then by class ID, so rows of one namespace
            // are grouped.
            list.add(new SortColumn("WMIClass", "CLASS_NAMESPACE", true));
            list.add(new SortColumn("WMIClass", "CLASS_ID", true));
            query.addSortColumns(list);
            wmiClassDO = SyMUtil.getPersistence().get(query);
        }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting WMI class DO object", ex);
            throw ex;
        }
        return wmiClassDO;
    }
    
    /**
     * Returns the cached list of disabled class IDs. If the cache is missing, empty or has no
     * entry for this customer, it is rebuilt from the database first.
     */
    public static ArrayList<Integer> getExcludedClassList(Long customerID){
    	String cacheName = "invExcludedClassMap";
    	 HashMap<Long, ArrayList<Integer>> classMap = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache(cacheName, 2);
     	 if(classMap==null || classMap.isEmpty() || !classMap.containsKey(customerID)){
     		 classMap = updateExcludedClassList(customerID);
     	 } 
     	 return classMap.get(customerID);
    }
  
    /**
     * Builds {"components":[{componentID, componentName, isEnabled,
     * subComponents:[{subComponentID, subComponentName, values}]}]} for one customer. Any
     * exception is logged and the object built so far is returned. Because "components" is added
     * only after the loop, a failure inside the loop returns an empty object.
     */
    public static JSONObject getScanSettingsData(Long customerID){
    	String sourceMethod = "getScanSettingsData";
    	JSONObject scanSettingsData = new JSONObject();
    	JSONArray componentsList = new JSONArray();   
    	try {
    		 DataObject scanSettingDO = getScanSettingDO(customerID);
    		 // A customer with no settings rows still gets "components" as an empty array.
    		 if(!scanSettingDO.isEmpty()){
    			 // The class names come from WMIClass rows in the same DataObject, because
    			 // getScanSettingDO joins WMIClass.
    			 HashMap<Integer, String> wmiClassMap = getWMIClassIDNameMap(scanSettingDO);
    			 Iterator rows = scanSettingDO.getRows("InvScanSetting");
                 while(rows.hasNext()) {
                     Row row = (Row)rows.next();
                     JSONObject componentJSON = new JSONObject();
                     Integer classID = (Integer)row.get("CLASS_ID");
                     componentJSON.put(COMPONENT_ID,classID);
                     componentJSON.put(COMPONENT_NAME,wmiClassMap.get(classID));
                     componentJSON.put(IS_ENABLED,row.get("IS_SCAN_ENABLED"));
                     JSONArray subCompArray = new JSONArray();
                     // The extension rows for this class are filtered in memory from the already
                     // loaded DataObject, with no new query.
                     Criteria subCompCrit =  new Criteria(Column.getColumn("InvScanSettingExtn", "CLASS_ID"), classID, QueryConstants.EQUAL);
                     Iterator subCompRows = scanSettingDO.getRows("InvScanSettingExtn", subCompCrit);
                     while(subCompRows.hasNext()) {
                    	 Row subCompRow = (Row)subCompRows.next();
                    	 JSONObject subCompJSON = new JSONObject();
                    	 Integer propID = (Integer)subCompRow.get("PROPERTY_ID");
                    	 subCompJSON.put(SUB_COMPONENT_ID,propID);
                    	 subCompJSON.put(SUB_COMPONENT_NAME,subCompRow.get("PROPERTY_NAME"));
                    	 
                    	 // VALUE_FETCHER holds a class name that must implement
                    	 // SubComponentFetcher and have a no-argument constructor. A bad name or
                    	 // cast throws and ends the whole build.
                    	 SubComponentFetcher subComponentFetcher = (SubComponentFetcher)Class.forName((String)subCompRow.get("VALUE_FETCHER")).newInstance();
                    	 subCompJSON.put(VALUES, subComponentFetcher.getSubComponentValues(customerID));
                    	 subCompArray.put(subCompJSON);
                     }
                     // "subComponents" is added only when the class has extension rows, so callers
                     // must treat a missing key as no sub-components.
                     if(subCompArray.length()>0) {
                    	 componentJSON.put(SUB_COMPONENTS, subCompArray);
                     }
                     componentsList.put(componentJSON);
                 } 
    		 }
             scanSettingsData.put(COMPONENTS, componentsList);
    		 SyMLogger.debug(logger, sourceClass, sourceMethod, "Scan setting for customerID "+customerID+" is "+componentsList);
    	}catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting  included optional class list", ex);
        }
    	return scanSettingsData;
    }
    
    /**
     * Loads a customer's settings with their extension rows and property rows in one DataObject.
     */
    public static DataObject getScanSettingDO(Long customerID) throws DataAccessException{
		 SelectQuery query = new SelectQueryImpl(Table.getTable("InvScanSetting")); 
		 query.addSelectColumn(Column.getColumn(null, "*"));
		 Criteria customerCriteria = new Criteria(Column.getColumn("InvScanSetting", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		 // The left joins keep classes that have no extension or property rows. The inner join
		 // with WMIClass drops settings whose class has no WMIClass row.
		 query.addJoin(new Join("InvScanSetting", "InvScanSettingExtn",  new String[]{"CLASS_ID"},  new String[]{"CLASS_ID"}, Join.LEFT_JOIN));
		 query.addJoin(new Join("InvScanSettingExtn", "WMIClassProps",  new String[]{"PROPERTY_ID"},  new String[]{"PROPERTY_ID"}, Join.LEFT_JOIN));
		 query.addJoin(new Join("InvScanSetting", "WMIClass",  new String[]{"CLASS_ID"},  new String[]{"CLASS_ID"}, Join.INNER_JOIN));
		 query.setCriteria(customerCriteria);
		 return SyMUtil.getPersistence().get(query);
	 }
    
    /**
     * Maps class ID to class name from whatever WMIClass rows the given DataObject holds; a
     * duplicate ID keeps the last name.
     */
    public static HashMap<Integer,String> getWMIClassIDNameMap(DataObject wmiDO) throws DataAccessException{
 	   HashMap<Integer,String> wmiMap = new HashMap<Integer,String>();
 	   Iterator rows = wmiDO.getRows("WMIClass");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            wmiMap.put((Integer)row.get("CLASS_ID"),(String)row.get("CLASS_NAME"));
        }
        return wmiMap;
    }
    
    /**
     * Reads every row of InvDefaultScanSetting, with no customer filter. Only these class IDs can
     * be changed by addOrUpdateScanSettings. On error the list is logged and returned empty or
     * partly filled.
     */
    public static ArrayList<Integer> getOptionalClassList(){
    	String sourceMethod = "getOptionalClassList";
    	ArrayList<Integer> optionalList = new ArrayList<Integer>();
    	try {
    		DataObject dobj = SyMUtil.getPersistence().get("InvDefaultScanSetting", (Criteria) null);
            if (!dobj.isEmpty()) {
            	Iterator rows = dobj.getRows("InvDefaultScanSetting");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    optionalList.add((Integer) row.get("CLASS_ID"));
                }
            }
    	}catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting  optional class list", ex);
        }
    	return optionalList;
    }
  
    /**
     * Deletes stored inventory data of each disabled class for computers of this customer, joining
     * through Resource.CUSTOMER_ID.
     */
    private static void deleteInvClassDetails(Long customerID) throws Exception {
        String sourceMethod = "deleteInvClassDetails";
        ArrayList<Integer> excludedList = getExcludedClassList(customerID);
        DeleteQuery dquery = null;
        try {
            for (int classID : excludedList) {
            	// certificate data lives in its own relation table
            	if(classID == InvObject.CERTIFICATE){
            		dquery = new DeleteQueryImpl("InvCertToComputerRel");
                    dquery.addJoin(new Join("InvCertToComputerRel", "Resource", new String[] { "COMPUTER_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
	                Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
	                dquery.setCriteria(criteria);
            	}else{
                    dquery = new DeleteQueryImpl("InvComponent");
                    dquery.addJoin(new Join("InvComponent", "Resource", new String[] { "COMPUTER_ID" },
                            new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                    // The class-specific table decides which InvComponent rows are deleted,
                    // through the inner join on COMPONENT_ID. A class with no mapped table ends
                    // the method, so classes after it in the list are not processed.
                    String strTableName = InvDBUtil.getTableName(classID);
                    if(strTableName==null){
                    	return;
                    }
                    dquery.addJoin(new Join("InvComponent", strTableName, new String[] { "COMPONENT_ID" },
                            new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
                    dquery.setCriteria(criteria);
            	}
            	// One delete runs per class, so data removed for earlier classes stays removed if
            	// a later delete fails; the error is logged and rethrown.
            	DataAccess.delete(dquery);
            	 SyMLogger.info(logger, sourceClass, sourceMethod, "Component data deleted for customerID "+customerID+" for classID "+classID);
			}
        }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting the inventory data for excluded class list", ex);
            throw ex;
        }
    }
    
    /**
     * Applies a JSON array of component changes, each with the same keys getScanSettingsData
     * produces. Returns true only when every step succeeds; any exception is logged and gives
     * false.
     */
    public static boolean addOrUpdateScanSettings(JSONArray components, Long customerID){
    	String sourceMethod = "addOrUpdateScanSettings";
    	boolean success = false;
    	try {
    		DataObject scanSettingDO = getScanSettingDO(customerID);
    		ArrayList<Integer> optionalList = getOptionalClassList();
    		int compArrayLen = components.length();
    		for(int i=0;i<compArrayLen;i++){
    			JSONObject component = components.getJSONObject(i);
    			Integer classID = component.getInt(COMPONENT_ID);
    			// IDs not in InvDefaultScanSetting are skipped without notice. This includes the
    			// sub-components of those classes.
    			if(optionalList.contains(classID)){
    				Criteria scanSettingCrit = new Criteria(Column.getColumn("InvScanSetting", "CLASS_ID"), classID, QueryConstants.EQUAL);
    				Row scanSettingRow = scanSettingDO.getRow("InvScanSetting", scanSettingCrit);
    				// Only existing rows are updated and none are inserted. Example:
    				// {componentID:5, isEnabled:false}, with 5 optional and a row present, sets
    				// IS_SCAN_ENABLED of class 5 to false in memory.
    				if(scanSettingRow !=null){
    					Boolean isEnabled = component.getBoolean(IS_ENABLED);
    					scanSettingRow.set("IS_SCAN_ENABLED", isEnabled);
    					scanSettingDO.updateRow(scanSettingRow);
    				}
    				if(component.has(SUB_COMPONENTS)){  // Adding/ Updating sub component values
    					// Sub-component values are saved by their fetchers, not through
    					// scanSettingDO. They can therefore be stored even if the later update
    					// fails.
    					updateSubComponentSettings(scanSettingDO,classID,customerID, component.getJSONArray(SUB_COMPONENTS));
    				}
    			}
		 	}
    		// Writes all IS_SCAN_ENABLED changes in one call after the loop.
    		DataAccess.update(scanSettingDO);
    		// Must follow the database update, because the rebuild reads the stored flags; with
    		// class 5 disabled above, the customer's cached list then contains 5.
    		updateExcludedClassList(customerID); // updating the excluded classlist cache
    		success = true;
    	}catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating  inventory scan setting", ex);
            success = false;
        }
    	return success;
    }
    
    /**
     * Finds the extension row for each (classID, subComponentID) pair and passes its "values"
     * array to that row's fetcher. IDs with no row are skipped. A missing "values" key or a bad
     * fetcher class is wrapped in SyMException 1001.
     */
    private static void updateSubComponentSettings(DataObject scanSettingDO, Integer classID, Long customerID, JSONArray subComponents) throws SyMException{
    	String sourceMethod = "updateSubComponentSettings";
    	try {
    		Criteria subCompCrit =  new Criteria(Column.getColumn("InvScanSettingExtn", "CLASS_ID"), classID, QueryConstants.EQUAL);
    		int subComponentsLen = subComponents.length();
    		for(int i=0;i<subComponentsLen;i++){
    			JSONObject subComponent = subComponents.getJSONObject(i);
    			Integer propID = subComponent.getInt(SUB_COMPONENT_ID);
    			Criteria propCrit = subCompCrit.and(new Criteria(Column.getColumn("InvScanSettingExtn", "PROPERTY_ID"), propID, QueryConstants.EQUAL));
    			Row scanSettingExtnRow = scanSettingDO.getRow("InvScanSettingExtn", propCrit);
    			if(scanSettingExtnRow!=null){
    				SubComponentFetcher subComponentFetcher = (SubComponentFetcher)Class.forName((String)scanSettingExtnRow.get("VALUE_FETCHER")).newInstance();
    				subComponentFetcher.updateSubComponentValues(customerID, subComponent.getJSONArray(VALUES));
    			}
    		}
    	}catch(Exception e){
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating  inventory scan setting", e);
    		throw new SyMException(1001,e);
    	}
    }
    
    /**
     * Queries the customer's disabled classes, stores the list under the customer ID in the shared
     * map, and writes the whole map back to the cache. Entries for other customers are kept.
     */
    private static HashMap<Long, ArrayList<Integer>> updateExcludedClassList(Long customerID){
    	String sourceMethod = "updateExcludedClassList";
    	HashMap<Long, ArrayList<Integer>> excludedMap = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("invExcludedClassMap", 2);
    	// A missing or empty cached map is replaced by a new one. A non-empty map is the same
    	// object, changed in place and then put back.
    	if(excludedMap == null || excludedMap.isEmpty()){
    		excludedMap = new HashMap<Long, ArrayList<Integer>>();
    	}
    	ArrayList<Integer> excludedList = new ArrayList<Integer>();
    	try {
    		Criteria customerCriteria = new Criteria(Column.getColumn("InvScanSetting", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
    		Criteria excludeCrit = new Criteria(Column.getColumn("InvScanSetting", "IS_SCAN_ENABLED"), false, QueryConstants.EQUAL);
    		DataObject dobj = SyMUtil.getPersistence().get("InvScanSetting",customerCriteria.and(excludeCrit));
            if (!dobj.isEmpty()) {
            	Iterator rows = dobj.getRows("InvScanSetting");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    excludedList.add((Integer) row.get("CLASS_ID"));
                }
            }
            // Reached only when the query succeeds; on error the map is still written back, but
            // without a new entry for this customer.
            excludedMap.put(customerID, excludedList);
    	}catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting  excluded class list", ex);
        }
    	ApiFactoryProvider.getCacheAccessAPI().putCache("invExcludedClassMap", excludedMap, 2);
    	return excludedMap;
    }

    /**
     * Runs four steps in order: mark a one-time full scan, rewrite the settings file, regenerate
     * the WMI classes XML, then delete data of disabled classes. An exception stops the remaining
     * steps and is only logged.
     */
    public static void regenerateWMIClassAndCleanUpData(Long customerID){
    	String sourceMethod = "regenerateWMIClass";
    	try {
    		// Requested before any data is deleted, so the next scans are marked as full.
    		InvDBUtil.getInstance().enableOneTimeFullScan(customerID); // setting one time full scan for all the agents under the customer
    		regenerateScanSettings(customerID);
    		DCMetaDataUtil.getInstance().generateInvWmiClassesXML(customerID);
    		deleteInvClassDetails(customerID);
    	}catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating wmi xml and data clean up", ex);
        }
    }
    
    /**
     * Writes {classID:{propertyID:enabledValues}} to the customer's settings file. Only enabled
     * classes with at least one extension row are included; example: enabled class 12 with
     * properties 3 and 4 gives {"12":{"3":[...],"4":[...]}}.
     */
    private static void regenerateScanSettings(Long customerID) {
        String sourceMethod = "regenerateScanSettings";
        JSONObject scanSetting = new JSONObject();
        try {
        	DataObject scanSettingDO = getScanSettingDO(customerID);
   		 	if(!scanSettingDO.isEmpty()){
   		 		Iterator rows = scanSettingDO.getRows("InvScanSetting");
   		 		while(rows.hasNext()) {
   		 			Row row = (Row)rows.next();
   		 			JSONObject componentJSON = new JSONObject();
   		 			Integer classID = (Integer)row.get("CLASS_ID");
   		 			Boolean isEnabled =(Boolean) row.get("IS_SCAN_ENABLED");
   		 			// Disabled classes leave no entry in the file at all.
   		 			if(isEnabled){
   		 				Criteria subCompCrit =  new Criteria(Column.getColumn("InvScanSettingExtn", "CLASS_ID"), classID, QueryConstants.EQUAL);
   		 				Iterator subCompRows = scanSettingDO.getRows("InvScanSettingExtn", subCompCrit);
   		 				while(subCompRows.hasNext()){
   		 					Row subCompRow = (Row)subCompRows.next();
   		 					Integer propID = (Integer)subCompRow.get("PROPERTY_ID");
   		 					SubComponentFetcher subComponentFetcher = (SubComponentFetcher)Class.forName((String)subCompRow.get("VALUE_FETCHER")).newInstance();
   		 					// The second argument, true, asks the fetcher for its enabled
   		 					// sub-component values; the result is stored under the property ID as
   		 					// a string key.
   		 					JSONArray enabledArray = subComponentFetcher.getSubComponentForAgent(customerID,true);
   		 					componentJSON.put(String.valueOf(propID), enabledArray);  // enabled subcomponent
   		 				}
   		 				if(componentJSON.length()>0){
   		 					scanSetting.put(String.valueOf(classID), componentJSON);
   		 				}
   		 			}
   		 		}
   		 	}   
   		 	// The file is written even when no class qualifies, so its content is then "{}".
   		 	String scanSettingFilePath = getScanSettingFilePath(customerID);
   		 	// Any old file is deleted before writing, so the new content replaces it fully.
   		 	if(ApiFactory.getFileAccessAPI().isFileExists(scanSettingFilePath)){
   		 		ApiFactory.getFileAccessAPI().deleteFile(scanSettingFilePath);
   		 	}
   		 	// String.getBytes() with no argument encodes with the platform default charset.
   		 	ApiFactoryProvider.getFileAccessAPI().writeFile(scanSettingFilePath, scanSetting.toString().getBytes());
   		 	
        }catch (Exception e) {
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating scan setting json", e);	            
        }
    }
}
