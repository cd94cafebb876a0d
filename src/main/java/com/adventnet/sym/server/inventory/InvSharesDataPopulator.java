/*
 * Turns share inventory for one computer into InvComponent, InvShares and InvSharePermissions
 * rows, along two paths. The WMI path, populateSharesData, commits share rows to the database
 * itself. Its DataObject overload of updateSharePermissions then finds each permission's share
 * among those committed rows by name, using a share-name-to-value-ID map held in the cache. The
 * agent JSON path, populatesharesData, works on InventoryDataPopulator's static fields: full data
 * merges the stored shares into inventoryUpdateDO and calls deleteSystemDetails before adding
 * every share sent, while differential data adds, removes or updates single shares under the keys
 * "0", "1" and "2". JSON rows are staged in inventoryAddDO, inventoryUpdateDO and
 * inventoryCompAddDO rather than committed by a DataAccess call here.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the JSON path reads and fills InventoryDataPopulator's static
 * fields, so each call acts on whatever computer those fields hold at that moment.
 */
public class InvSharesDataPopulator {

    /**
     * Passed with each method's own name to SyMLogger so log entries show which method wrote them.
     */
    private static  String sourceClass = "InvSharesDataPopulator";
    
	private static Logger logger = Logger.getLogger("InventoryLog");

    
    /**
     * Adds one InvComponent row and one InvShares row for each share instance in wmiDO, commits
     * them in one DataAccess.add, then adds their permissions. The stored shares read into dobj
     * are only logged, so nothing already stored is removed or updated. A SyMException is logged
     * and rethrown unchanged; any other failure becomes SyMException 1001.
     */
    public static void populateSharesData(DataObject wmiDO, String strComputer, Long resID, Long custID) throws SyMException 
    {
    	
		String sourceMethod = "populateSharesData";
		// Clears the share-name-to-value-ID map that updateSharePermissions reads later, so a map
		// left from an earlier run is not reused; no code here puts it back, and if nothing else
		// does, no permission rows are added.
		ApiFactoryProvider.getCacheAccessAPI().removeCache("InvSharesValueID", 2);
        try 
        {
            final int nClassID = InvObject.SHARE;
            Iterator iterator;
            Hashtable addMap = new Hashtable();
            DataObject dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, nClassID, custID,false);
 			SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject from DB for shares : " + dobj);
            // Positions of the share instances inside wmiDO; each position drives one row build
            // below.
            List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);
            DataObject addDobj = DataAccess.constructDataObject();
            int size = lisIndexes.size();
			Long s1 = System.currentTimeMillis();
			// Built once for all instances and passed into every row build; only its build time is
			// logged.
			Hashtable table = InvWMIDataHandler.addWmiDOToMasterHash(nClassID, wmiDO);
			SyMLogger.info(logger, sourceClass, sourceMethod, "to table time : " + (System.currentTimeMillis() - s1));
            for (int t = 0; t < size; t++) 
            {
                int index = ((Integer) lisIndexes.get(t)).intValue();
                // A new column iterator is fetched for each instance, since an Iterator cannot be
                // rewound and every row build needs the full column list.
                iterator = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);
				Row wmiParsedRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID,table,iterator);
                if(wmiParsedRow!=null){
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for shares : " + wmiParsedRow);
    				SyMLogger.debug(logger, sourceClass, sourceMethod, "shares data not present in DB for : ", new Object[]{strComputer});
                	// The component row is the parent of the share row: its COMPONENT_ID is copied
                	// into the share row before either is added, so the pair carries one
                	// COMPONENT_ID in addDobj. Category 4 is the same value addShareData uses for
                	// shares on the JSON path.
                	Row compRow = new Row("InvComponent");
                	compRow.set("COMPUTER_ID", resID);
                	compRow.set("COMPONENT_CATEGORY", new Integer(4));
                   	wmiParsedRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
    				wmiParsedRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
    				// USER_LIMIT is cut to the declared InvShares column length so the stored
    				// value fits the column; a null value is left as is.
    				String userLimit = (String)wmiParsedRow.get("USER_LIMIT");
      				if(userLimit != null){
      					int colLen = InvDBUtil.getColumnLength("InvShares", "USER_LIMIT");
      					wmiParsedRow.set("USER_LIMIT", InvDBUtil.getTrimmedValue(userLimit,colLen));
      				}
    				// Keyed by the new component row object, so each parsed instance gets its own
    				// entry; Hashtable order does not follow the WMI order.
    				addMap.put(compRow, wmiParsedRow);
            	}
            }
            Enumeration enumeration = addMap.keys();
            while(enumeration.hasMoreElements()) 
    		{
    			// Each component row is added just before its share row, keeping the parent ahead
    			// of the child in addDobj.
    			Row compRow = (Row)enumeration.nextElement();
    			Row wmiParsedRow = (Row)addMap.get(compRow);
    			addDobj.addRow(compRow);
    			addDobj.addRow(wmiParsedRow);
    		}
            // The shares must be committed before updateSharePermissions runs, because that method
            // looks up each share's COMPONENT_ID in the database by name.
            DataAccess.add(addDobj);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Added values in db: " + addDobj);
            updateSharePermissions(wmiDO,resID,strComputer,custID);
           
        }  
        catch (SyMException ex1) 
        {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : "+strComputer, ex1);
			throw ex1;        	
        }
		catch (Exception ex) 
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : "+strComputer, ex);
			throw new SyMException(1001,ex);
		}
    	
    }
	/**
	 * Builds InvSharePermissions rows from the WMISharePermissions rows in wmiDObj. For each value
	 * ID in the cached map, the matching permission rows are read, the share name is recovered
	 * with getKeysFromValue, and the share's COMPONENT_ID is fetched from the database. All rows
	 * go in one DataAccess.add, and any failure becomes SyMException 1001.
	 */
	private static void updateSharePermissions(DataObject wmiDObj,Long resID, String strComputer, Long custID) throws SyMException {		
		final String sourceMethod = "updateSharePermissions";
		final Long startTime = System.currentTimeMillis();
		
		try 
		{
			DataObject addDobj = DataAccess.constructDataObject();
			HashMap value_id = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("InvSharesValueID", 2);
			// With no cached map the loop runs zero times and an empty DataObject is passed to
			// DataAccess.add.
			if(value_id == null){
				value_id = new HashMap();
			}
			Collection col = value_id.values();
			Object[] al = col.toArray();
			Hashtable addMap = new Hashtable();
			int listSize = al.length;
			for (int sp = 0; sp < listSize; sp++) {
				// Map values are cast to Integer, so the cache must hold Integer value IDs; any
				// other type throws ClassCastException, which is reported as SyMException 1001.
				int valID = ((Integer)al[sp]).intValue();
				Column valIDCol = Column.getColumn("WMISharePermissions","VALUE_ID");
				Criteria crit = new Criteria(valIDCol,valID,QueryConstants.EQUAL);
				Iterator iter = wmiDObj.getRows("WMISharePermissions", crit);
				while(iter.hasNext()){
					Long starttime = System.currentTimeMillis();
					Row rowVal = (Row) iter.next();
					// Reverse lookup over the whole map for every permission row; if two share
					// names map to one value ID, the last key in map iteration order is used.
					String shareName = getKeysFromValue(value_id,valID);
					String userName = (String)rowVal.get("USERNAME");
					// String.valueOf turns a null flag into "null", which never equals "1", so a
					// missing flag counts as not set.
					String readDeny = String.valueOf(rowVal.get("READ_DENY"));
					String writeDeny = String.valueOf(rowVal.get("CHANGE_DENY"));
					String fullDeny = String.valueOf(rowVal.get("FULLACCESS_DENY"));
					String readAllow = String.valueOf(rowVal.get("READ_ALLOW"));
					String writeAllow = String.valueOf(rowVal.get("CHANGE_ALLOW"));
					String fullAllow = String.valueOf(rowVal.get("FULLACCESS_ALLOW"));
					String read = "--";
					String write = "--";
					String fullControl = "--";
					
					// Deny outranks Allow for each right, and a right with neither flag at 1 stays
					// "--". Example: READ_DENY 0, READ_ALLOW 1, CHANGE_DENY 1, CHANGE_ALLOW 1,
					// both full-access flags 0 gives read Allow, write Deny, full control "--".
					if(readDeny.equals("1")){
						read = "Deny";
					}
					else if(readAllow.equals("1")){
						read = "Allow";
					}
					if(writeDeny.equals("1")){
						
						write = "Deny";
					}
					else if(writeAllow.equals("1")){
						write = "Allow";
					}
					if(fullDeny.equals("1")){
						fullControl = "Deny";
					}
					else if(fullAllow.equals("1")){
						fullControl = "Allow";
					}
					
						Row sharePermissionRow = new Row("InvSharePermissions");
						
						// Joins InvShares to InvComputer and Resource so the share name is matched
						// only on this resource and customer; the same name on other computers is
						// not picked up.
						SelectQuery compIDQuery = new SelectQueryImpl(Table.getTable("InvShares"));
						compIDQuery.addJoin(new Join("InvShares","InvComputer",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
						compIDQuery.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
						compIDQuery.addSelectColumn(Column.getColumn("InvShares", "COMPONENT_ID"));
						Criteria selcriteria = new Criteria(Column.getColumn("InvShares", "NAME"),shareName, QueryConstants.EQUAL);				
						selcriteria = selcriteria	.and(new Criteria(
								Column.getColumn("Resource", "RESOURCE_ID"),
								resID, QueryConstants.EQUAL));				
						selcriteria = selcriteria
								.and(new Criteria(Column.getColumn("Resource",
										"CUSTOMER_ID"), custID, QueryConstants.EQUAL));				
						compIDQuery.setCriteria(selcriteria);
						// One database query runs per permission row, so the query count grows
						// with the number of users across all shares.
						DataObject compIDDobj = DataAccess.get(compIDQuery);
		    	    
						// If no InvShares row matches the share name, getRow returns no row and
						// only this permission row is skipped.
						Row shareRow = compIDDobj.getRow("InvShares");
						if(shareRow == null){
							continue;
						}
						sharePermissionRow.set("COMPONENT_ID", shareRow.get("COMPONENT_ID"));
						sharePermissionRow.set("SHARE_NAME", shareName);
						sharePermissionRow.set("SHARE_USER_NAME", userName);
						sharePermissionRow.set("READ", read);
						sharePermissionRow.set("WRITE", write);
						sharePermissionRow.set("FULL_CONTROL", fullControl);
						// Keyed by share name and user name joined with no separator, for example
						// "Data" and "Admin" give "DataAdmin"; a later row with the same key
						// replaces the earlier one, so each share and user pair yields one row.
						addMap.put(shareName+userName, sharePermissionRow);
					}
			}
			 Enumeration enumeration = addMap.keys();
	          while(enumeration.hasMoreElements()) 
	  		{
	  			String key = (String)enumeration.nextElement();
	  			Row wmiParsedRow = (Row)addMap.get(key);
	  			addDobj.addRow(wmiParsedRow);
	  		}
			DataAccess.add(addDobj);
	          SyMLogger.debug(logger, sourceClass, sourceMethod, "Added values in db: " + addDobj);
		} 
		catch (Exception ex) 
		{
			// The cause is kept only in the wrapped SyMException; this warning logs no stack
			// trace.
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured updating share permissions");
			throw new SyMException(1001,ex);
		}
	}
	/**
	 * Function to get the last String Key mapped to the given value in a Map
	 * @param hm
	 * @param value
	 * @return
	 */
	public static String getKeysFromValue(Map hm,Object value){
		// Starts empty, so a value with no key returns "". The loop does not stop at the first
		// match, so the last matching key in keySet order is returned; for example, with {"A"=3,
		// "B"=3} and value 3, the result is whichever of A and B iterates later. Every matching
		// key must be a String.
		String list = "";
			for (Object obj : hm.keySet()) {
				if (hm.get(obj).equals(value)) {
					list = (String) obj;
				}
			}
		
		return list;
	}
	
	/**
	 * Populate Shares Details
	 * @param inventoryData
	 * @param isDiffData
	 * @throws SyMException
	 * 
	 * Update type can be determined from the JSONObject received from agent. 
	 * - For full data, the existing details are removed and the details present in agentData are populated.
	 * - For differential data, the share data has keys with values 0-Added, 1-Removed, 2-Updated
	 * 
	 */
	public static void populatesharesData(JSONObject inventoryData,boolean isDiffData) throws SyMException
	{
		String sourceMethod = "populatesharesData";
		try{
			// Uses the static identifiers on InventoryDataPopulator, which must already describe
			// the current computer when this is called.
			DataObject sharesObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.SHARE, InventoryDataPopulator.customerID,false);
				if(isDiffData){//For Update type
					populateDiffSharesData(inventoryData,sharesObject);
				}else{//For full data
					try{
						// Stored rows are merged into inventoryUpdateDO before deleteSystemDetails
						// runs; a DataAccessException in either step is only logged, and the new
						// shares are still added.
						InventoryDataPopulator.inventoryUpdateDO.merge(sharesObject);
						InventoryDataHandler.deleteSystemDetails("InvShares");
					}catch(DataAccessException dae){
						SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "DataAccessException while populating the existing shares details... ", dae);
					}
					populateFullSharesData(inventoryData);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating shares details...");
		}catch(SyMException sex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating shares data : ", sex);
			throw new SyMException(1001,sex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating shsares data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Populate added shares details only
	 * @param inventoryData
	 * @throws SyMException
	 */
	private static void populateFullSharesData(JSONObject inventoryData) throws SyMException
	{
		String sourceMethod = "populateFullSharesData";
		// Key of the permission extension object, read next to the share array, which is keyed by
		// the share class ID in text form.
		String shareExtension = "30-extn";
		boolean isMerged = false;
		ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.SHARE);

		try{
			JSONObject sharePermissionsData = null;
			if(inventoryData.has(shareExtension)){
				sharePermissionsData = inventoryData.optJSONObject(shareExtension);
			}
			
			// optJSONArray yields null when the key is absent or not an array, which leads to the
			// "Data absent" branch rather than an exception.
			JSONArray sharesData = inventoryData.optJSONArray(Integer.toString(InvObject.SHARE));
			if(sharesData != null && sharesData.length()>0){
				int noOFShares = sharesData.length();
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added shares");
				
				// addShareData wraps any failure, a NullPointerException included, in
				// SyMException, which this loop does not catch, so one failing share ends the
				// whole call with SyMException 1001.
				for(int i=0;i<noOFShares;i++){//for each added share
					try{
						JSONObject share = sharesData.getJSONObject(i);
						addShareData(share,columnsList,sharePermissionsData,i);
					}catch(NullPointerException ne){
						SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding share details : ", ne);
					}
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added share");
			}else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for share from agent");	
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "share data merged to update DataObject"+isMerged);
		}catch(JSONException jex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating share data : ", jex);
			throw new SyMException(1001,jex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating share data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Function to populate the differential data for Shares
	 * @param inventoryData
	 * @param sharesObject
	 * @throws SyMException
	 * 
	 * Handle deleted, updated and added updates
	 */
	private static void populateDiffSharesData(JSONObject inventoryData, DataObject sharesObject) throws SyMException{
		String sourceMethod = "populateDiffSharesData";
		String shareExtension = "30-extn";
		boolean isMerged = false;
		ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.SHARE);

		try{
			JSONObject shareExtnData = null;
			if(inventoryData.has(shareExtension)){
				shareExtnData = inventoryData.optJSONObject(shareExtension);
			}
			
			// Differential share data is an object whose keys "0", "1" and "2" hold arrays of
			// added, removed and updated shares; each key is optional.
			JSONObject sharesData = inventoryData.optJSONObject(Integer.toString(InvObject.SHARE));
			if(sharesData != null){
				int noOFShares = 0;
				
				// Added shares are handled first and need no merge, because addShareData only
				// appends new rows to inventoryAddDO.
				if(sharesData.has("0")){//case : added shares
					JSONArray addedShares = sharesData.optJSONArray("0");
					if(addedShares !=null && addedShares.length()>0){
						noOFShares = addedShares.length();
						
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added shares");
						
						for(int i=0;i<noOFShares;i++){//for each added share
							try{
								JSONObject share = addedShares.getJSONObject(i);
								addShareData(share,columnsList,shareExtnData,i);
							}catch(NullPointerException ne){
								SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding share details : ", ne);
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added shares");
					}
				}
				
				if(sharesData.has("1")){//case : deleted share
					JSONArray removedShares = sharesData.optJSONArray("1");
					if(removedShares !=null && removedShares.length()>0){
						noOFShares = removedShares.length();
						// Stored rows are merged into inventoryUpdateDO at most once, and only
						// when there is something to remove or update, since deleteShareData and
						// updateShareData look shares up by name in inventoryUpdateDO.
						if(!isMerged){
							InventoryDataPopulator.inventoryUpdateDO.merge(sharesObject);
							isMerged = true;
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed shares");
						for(int i=0;i<noOFShares;i++){//for each removed share
							try{
								JSONObject share = removedShares.getJSONObject(i);
								deleteShareData(share);
							}catch(NullPointerException ne){
								SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while deleting shares data : ", ne);
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing shares");
					}
				}
			
				if(sharesData.has("2")){//case : updated share
					JSONArray updatedshares = sharesData.optJSONArray("2");
					if(updatedshares !=null && updatedshares.length()>0){
						noOFShares = updatedshares.length();
						if(!isMerged){
							InventoryDataPopulator.inventoryUpdateDO.merge(sharesObject);
							isMerged = true;
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated shares");
						for(int i=0;i<noOFShares;i++){//for each updated share
							try{
								JSONObject share = updatedshares.getJSONObject(i);
								// The loop index is passed as the row index, counted from 0 within
								// the updated array.
								updateShareData(share,columnsList,shareExtnData,i);
							}catch(NullPointerException ne){
								SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while updating share data : ", ne);
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated shares");
					}
				}
			}else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for share from agent");	
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Share data merged to update DataObject"+isMerged);
		}catch(JSONException jex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating share data : ", jex);
			throw new SyMException(1001,jex);
		}catch(DataAccessException dex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating share data : ", dex);
			throw new SyMException(1001,dex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating share data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Create a new row by adding share deatails and add this row in 'inventoryAddDO'
	 * @param shareData
	 * @param columnsList
	 * @param shareExtnData
	 * @param index
	 * @throws SyMException
	 */
	private static void addShareData(JSONObject shareData,ArrayList columnsList,JSONObject shareExtnData,int index) throws SyMException{
		String sourceMethod = "addShareData";
		try{
			
			if(shareData != null){
				// A null row from the builder means the share is skipped with no component row
				// added.
				Row shareRow = InventoryDataHandler.createInvRowByClassID(shareData, InvObject.SHARE, columnsList, index);
				if(shareRow!=null){
					SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for share : " + shareRow);
					// Uses the same category 4 as the WMI path. The new component row supplies
					// both COMPONENT_ID and COMPUTER_ID for the share row.
					Row compRow = InventoryDataHandler.createInvComponentRow(Integer.valueOf(4));
					if(compRow != null){
						// COMPONENT_ID must be set on shareRow before updateSharePermissions is
						// called, because that method copies it into every permission row.
						shareRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
						shareRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
						
						// The component row is added ahead of the share row that refers to it.
						InventoryDataPopulator.inventoryAddDO.addRow(compRow);
						InventoryDataPopulator.inventoryAddDO.addRow(shareRow);
						
						if(shareExtnData != null){
							ArrayList<Row> sharePermissionRowList = updateSharePermissions(shareExtnData,shareRow);
							int sharePermissionsLength = sharePermissionRowList.size();
							for(int sharePermission = 0; sharePermission<sharePermissionsLength; sharePermission++){
								Row sharePermissionRow = sharePermissionRowList.get(sharePermission);
								if(sharePermissionRow != null){
									InventoryDataPopulator.inventoryAddDO.addRow(sharePermissionRow);
								}
							}
						}
						
					}
				}
			}
		}catch(SyMException sex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating share data : ", sex);
			throw new SyMException(1001,sex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating share data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Update share permissions for the share
	 * @param shareExtnData
	 * @param shareRow
	 * @throws SyMException
	 */
	private static ArrayList<Row> updateSharePermissions(JSONObject shareExtnData,Row shareRow) throws SyMException
	{
		String sourceMethod = "updateSharePermissions";
		Row sharePermissionRow = null;
		// Returns an empty list when the share has no entry in the extension object or the entry
		// is not an object. Rows are only built here; the caller chooses the DataObject they go
		// into.
		ArrayList<Row> sharePermissionsList = new ArrayList<Row>();
		String deny = "Deny";
		String Allow = "Allow";
		String defaultstr = "--";
		
		try{
			// NAME must be set on shareRow; a null value throws NullPointerException, which the
			// JSONException catch below does not handle.
			String shareName = shareRow.get("NAME").toString();
			if(shareExtnData.has(shareName)){
				/**
				 * Example 
				 * shareExtn :{"C":[1,1,1,0,0,0]};
				 * col1-ReadAllow,col2-WriteAllow,col3-FullControlAllow,col4-ReadDeny,col5-WriteDeny,col6-FullControlDeny UserName :"C"
				 */
				JSONObject shareExtn = shareExtnData.optJSONObject(shareName);
				if(shareExtn != null){
					JSONArray permissionArray;
					Iterator keys = shareExtn.keys();
					if(keys!=null){
						while (keys.hasNext()){
							// Each key is a user name and becomes SHARE_USER_NAME of one row.
							String key = keys.next().toString();
							permissionArray = shareExtn.optJSONArray(key);
							if(permissionArray!=null){
								
								// Array positions follow the order in the example above; get
								// throws JSONException when the array holds fewer than six
								// entries, which ends this method with SyMException 1001.
								int read_allow = getValue(permissionArray.get(0),0);
								int change_allow = getValue(permissionArray.get(1),0);
								int fullaccess_allow = getValue(permissionArray.get(2),0);
								int read_deny = getValue(permissionArray.get(3),0);
								int change_deny = getValue(permissionArray.get(4),0);
								int fullaccess_deny = getValue(permissionArray.get(5),0);
								
								// Deny outranks Allow, and only the value 1 counts as set.
								// Example: [1,0,1,0,0,1] gives read Allow, write "--" and full
								// control Deny.
								String read = (read_deny==1)?deny:(read_allow==1)?Allow:defaultstr;
								String write = (change_deny==1)?deny:(change_allow==1)?Allow:defaultstr;
								String fullcontrol = (fullaccess_deny==1)?deny:(fullaccess_allow==1)?Allow:defaultstr;
								
								sharePermissionRow = new Row("InvSharePermissions");
								sharePermissionRow.set("COMPONENT_ID", shareRow.get("COMPONENT_ID"));
								sharePermissionRow.set("SHARE_NAME",shareName);
								sharePermissionRow.set("SHARE_USER_NAME",key);
								sharePermissionRow.set("READ",read);
								sharePermissionRow.set("WRITE",write);
								sharePermissionRow.set("FULL_CONTROL",fullcontrol);
								
								sharePermissionsList.add(sharePermissionRow);
							}
						}	
					}
				}
				
			}
		}catch(JSONException jex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating share permissions data : ", jex);
			throw new SyMException(1001,jex);
		}
		return sharePermissionsList;
	}
	
	/**
	 * Function to get 0 or 1 value from JSONArry
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	private static int getValue(Object value,int defaultValue){
		// Null or blank text gives defaultValue; anything else goes through Integer.parseInt, so
		// "1" gives 1 and text that is not an integer throws NumberFormatException to the caller.
		return (value != null && !value.toString().trim().isEmpty())?Integer.parseInt(value.toString()):defaultValue;
	}
	/**
	 * Delete Share related data
	 * @param shareData
	 * @throws SyMException
	 * 
	 * The component row of the share is deleted
	 */
	private static void deleteShareData(JSONObject shareData) throws SyMException{
		String sourceMethod = "deleteShareData";
		try{
			
			if(shareData != null){
				// Only the first InvShares row with this name in inventoryUpdateDO is used; a name
				// with no match is ignored.
				String shareName = InventoryDataHandler.getValueFromJSONObject(shareData, InvObject.SHARE_NAME);
				Criteria deleteCriteria = new Criteria(new Column("InvShares", "NAME"), shareName, QueryConstants.EQUAL);
				// Relies on populateDiffSharesData having merged the stored shares into
				// inventoryUpdateDO first; without that merge no row is found.
				Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvShares", deleteCriteria);
				if(iterator != null && iterator.hasNext()){
					Row shareRow = (Row)iterator.next();
					if(shareRow != null){
						deleteCriteria = new Criteria(new Column("InvComponent", "COMPONENT_ID"), shareRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
						InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", deleteCriteria);
					}
				}
			}
		}catch(DataAccessException dex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting share data : ", dex);
			throw new SyMException(1001,dex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while deleting share data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Update differential data for a share
	 * @param updateShareDataData
	 * @param columnsList
	 * @param shareExtnData
	 * @param index
	 * @throws SyMException
	 * 
	 * Both Share data and Share permissions data related to share will be updated.
	 * Row will be created using the same function used by addShareData.
	 * Data in new row and old row will be merged.
	 * Rows in the 'inventoryUpdateDO' will be updated using the merged row
	 * Old Share Permissions data related to share will be deleted.
	 * New Share Permissions data will be populated in updateSharePermissonsData function and it'll be added in 'inventoryCompAddDO'.
	 * 
	 */
	private static void updateShareData(JSONObject updateShareDataData,ArrayList columnsList,JSONObject shareExtnData,int index) throws SyMException{
		String sourceMethod ="updateSharesData";
		try{
			
			if(updateShareDataData != null){
				// Built with the same row builder as added shares, so the new values cover the
				// same columns.
				Row newShareRow = InventoryDataHandler.createInvRowByClassID(updateShareDataData, InvObject.SHARE, columnsList, index);
				String shareName = InventoryDataHandler.getValueFromJSONObject(updateShareDataData, InvObject.SHARE_NAME);
				Criteria deleteCriteria = new Criteria(new Column("InvShares", "NAME"), shareName, QueryConstants.EQUAL);
				Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvShares", deleteCriteria);
				// A share reported as updated but absent from inventoryUpdateDO is dropped, not
				// added as new.
				if(iterator != null && iterator.hasNext()){
					Row shareRow = (Row)iterator.next();
					if(shareRow != null && newShareRow != null){
						// The stored COMPONENT_ID is kept so the updated row stays the same
						// component, and COMPUTER_ID comes from the static resource ID rather than
						// the agent data.
						newShareRow.set("COMPONENT_ID", shareRow.get("COMPONENT_ID"));
						newShareRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
						// setAll copies every value of the new row, including the two IDs just
						// set, onto the stored row, which is then marked for update.
						shareRow.setAll(newShareRow.getValues());
						InventoryDataPopulator.inventoryUpdateDO.updateRow(shareRow);
						
						// All permission rows of the share are removed before new ones are built,
						// so permissions missing from the new data disappear; if shareExtnData is
						// null, no replacement rows are added.
						Criteria deleteCri = new Criteria(new Column("InvSharePermissions","COMPONENT_ID"),newShareRow.get("COMPONENT_ID"),QueryConstants.EQUAL);
						InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvSharePermissions", deleteCri);
						
						updateSharePermissionsData(shareExtnData,shareRow);
					}
				}
			}
		}catch(SyMException sex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while updating deleteShareData data : ", sex);
			throw new SyMException(1001,sex);
		}catch(DataAccessException dex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating deleteShareData data : ", dex);
			throw new SyMException(1001,dex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating deleteShareData data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
	
	/**
	 * Update differential share permissions data to be added
	 * @param shareExtnData
	 * @param shareRow
	 * @throws SyMException
	 */
	private static void updateSharePermissionsData(JSONObject shareExtnData,Row shareRow) throws SyMException
	{
		String sourceMethod = "updateSharePermissionsData";
		try{
			// New permission rows go to inventoryCompAddDO, not to inventoryAddDO as on the add
			// path.
			if(shareExtnData != null){
				ArrayList<Row> sharePermissionRowList = updateSharePermissions(shareExtnData,shareRow);
				int sharePermissionsLength = sharePermissionRowList.size();
				for(int sharePerIte = 0; sharePerIte<sharePermissionsLength; sharePerIte++){
					Row newSharePerRow = sharePermissionRowList.get(sharePerIte);
					if(newSharePerRow != null){
						InventoryDataPopulator.inventoryCompAddDO.addRow(newSharePerRow);
					}
				}
			}
		}catch(DataAccessException dex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating share permissions data : ", dex);
			throw new SyMException(1001,dex);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating share permissions data : ", ex);
			throw new SyMException(1001,ex);
		}
	}
}
