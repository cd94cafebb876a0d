/*
 * Turns one machine's hardware inventory, sent as JSON keyed by component type, into row
 * additions, updates and deletions on persistence DataObjects, and returns audit history entries
 * for what changed. populateHardwareData walks the configured component types and, per type, picks
 * a full-scan or diff-scan path, machine-level or per-user keyed by SID. Each path loads stored
 * rows into the static hardwareUpdateDO, then adds, updates or deletes through shared helpers, and
 * merges its work into InventoryDataPopulator's add and update DataObjects. New rows go to the
 * static hardwareAddDO, which populateHardwareData creates first, so the helpers rely on that call
 * order.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; all work runs through static methods and the static fields below, so
 * the data for one inventory run lives in those fields between calls.
 */
public class InventoryHardwareDataPopulator
{
	private static InventoryHardwareDataPopulator hardwareDataPopulator = null;	  	
	private static String sourceClass = "InventoryHardwareDataPopulator";
	private static Logger logger = Logger.getLogger("InventoryLog");
	/**
	 * Passed to createInvComponentRow for every new component row this class creates.
	 */
	private static int hardwareCategory = 2;
	/**
	 * Collects every row added during one populateHardwareData call: InvComponent, InvHWComponent,
	 * user link rows and type-specific detail rows. It is replaced at the start of each call and
	 * merged into InventoryDataPopulator.inventoryAddDO at the end.
	 */
	private static DataObject hardwareAddDO = null;
	/**
	 * Working copy of the stored rows for the component type, or the SID, now being processed.
	 * Each populate method assigns a fresh WritableDataObject, merges stored data into it, lets
	 * the helpers update or delete rows in it, and then merges it into
	 * InventoryDataPopulator.inventoryUpdateDO. Helpers read it directly, so they work only after
	 * a populate method has set it.
	 */
	private static DataObject hardwareUpdateDO = null;

	/**
	 * Creates the single instance on first call without synchronization; since every other member
	 * is static, the instance carries no data of its own.
	 */
	public static InventoryHardwareDataPopulator getInstance()
	{
		if(hardwareDataPopulator == null)
		{
			hardwareDataPopulator = new InventoryHardwareDataPopulator();		
		}

		return hardwareDataPopulator;
	}

	/**
	 * Entry point for one machine's hardware data. isUserData true skips the machine-level
	 * component types and processes only the per-user types; isDiffData selects the diff format,
	 * where each type's value is an object of added, removed, updated and unchanged sections,
	 * instead of a plain array. Any failure is wrapped as SyMException 1001, and then nothing is
	 * merged into inventoryAddDO.
	 */
	public static List populateHardwareData(JSONObject inventoryData, boolean isUserData,boolean isDiffData) throws SyMException {

		String sourceMethod = "populateHardwareData";
		List listHistory = new ArrayList();
		// A fresh add collector per call; addHardwareData writes into it during both passes below.
		hardwareAddDO = new WritableDataObject();
		try {

			if(!isUserData){
				//DataObject of the hardware component types
				DataObject componentDO = InvDBUtil.getAllComponentTypeDO();
				// Machine-level pass: the returned list replaces the empty one, so the user pass
				// below appends to it.
				listHistory = populateHWData(inventoryData,componentDO,isDiffData,isUserData);
			}

			// The per-user component types are processed in every call, always with isUserData
			// true, so machine-level callers get both passes and their history combined in one
			// list.
			DataObject componentDO = InvDBUtil.getUserInvComponentTypeDO();
			List listHistoryUser = populateHWData(inventoryData,componentDO,isDiffData,true);
			listHistory.addAll(listHistoryUser);

			if(hardwareAddDO != null)
			{
				// Publishing happens once, after both passes, so a failure in either pass leaves
				// inventoryAddDO untouched.
				InventoryDataPopulator.inventoryAddDO.merge(hardwareAddDO);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating hardware details...");
		}catch (Exception e) {			
			throw new SyMException(1001, e);
		}		
		
		return listHistory;
	}
	
	
	/**
	 * Runs one pass over the component types listed in componentDO's InvComponentType rows. A type
	 * is processed only when inventoryData has a key equal to its number as a string, for example
	 * key "5" for type 5; types absent from the data keep their stored rows. Stored rows for the
	 * type are loaded here and passed to the diff paths and the machine full scan, while the user
	 * full scan reloads its own per SID.
	 */
	private static List populateHWData(JSONObject inventoryData,DataObject componentDO,boolean isDiffData,boolean isUserData) throws SyMException{
		
		String sourceMethod = "populateHWData";
		List listHistory = new ArrayList();


		try{
			
			if(componentDO != null)
			{

				int hwClassID = -1;
				Iterator componentIte = componentDO.getRows("InvComponentType");
				while (componentIte.hasNext()) 
				{
					Row compTypeRow = (Row) componentIte.next();
					if(compTypeRow != null)
					{
						hwClassID = (Integer) compTypeRow.get("COMPONENT_TYPE");

						// These four type numbers are never handled by this pass, even when
						// present in the data.
						if(hwClassID == 1 || hwClassID == 18 || hwClassID == 20 || hwClassID == 24)
						{
							continue;
						}
						String obj = InvDBUtil.getInvObjectName(hwClassID);
						SyMLogger.debug(logger, sourceClass,sourceMethod, InventoryDataPopulator.computerName + " : Population started for "+obj+" data!!");
						if(inventoryData.has(Integer.toString(hwClassID))){

							// Loads the stored rows for this machine, customer and type; the diff
							// paths start from this object, and the machine-level full scan copies
							// it into hardwareUpdateDO.
							DataObject hardwareObject = InvDBUtil.getInventoryDataInDB(
									InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, hwClassID,InventoryDataPopulator.customerID,isUserData);
							
							// Four-way dispatch: diff or full data, crossed with machine or user
							// level. Each branch returns a history list that is appended in the
							// order the types are iterated.
							if(isDiffData){
								if(!isUserData){
									List hwHistory = populateDiffHWData(inventoryData, hardwareObject, hwClassID, obj);
									listHistory.addAll(hwHistory);
								}
								else if(isUserData){
									List hwHistory = populateDiffUserHWData(inventoryData,hardwareObject,hwClassID,obj);
									listHistory.addAll(hwHistory);
								}
							} else {
								if(!isUserData){
									List hwHistory = populateHardWareData(inventoryData,hardwareObject,hwClassID,obj);
									listHistory.addAll(hwHistory);
								}else if(isUserData){
									// The user full-scan path ignores hardwareObject and instead
									// reloads stored rows separately for each SID it finds.
									List hwHistory = populateUserHWData(inventoryData, hwClassID, obj);
									listHistory.addAll(hwHistory);
								}
							}
						}
					}
				}
			}
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating hardware data : ", e);
			throw new SyMException(1001, e);
		}		
		return listHistory;
	}
		
	/**
	 * Full-scan reconcile for one machine-level type: the data is an array listing the devices of
	 * the type now present. Stored components missing from the array are deleted first, then each
	 * reported device is matched against stored rows and either updated or added. Matching uses
	 * name, customer and manufacturer to find the InvHW row, then HW_ID and device ID to find its
	 * component. The history list holds one Hashtable per addition or deletion; updates add no
	 * history.
	 */
	private static List populateHardWareData(JSONObject inventoryData,DataObject hardwareObject,int hwClassID,String hwName) throws SyMException {

		String sourceMethod = "populateHardWareData";
		List listHistory = new ArrayList();
		JSONArray hardwareData = inventoryData.optJSONArray(Integer.toString(hwClassID));
		HashMap processedCompIds = new HashMap();
		ArrayList columnList = InvDBUtil.getInstance().getInvTableColumnList(hwClassID);

		try {

			if (hardwareData != null) 
			{
				// Start from a copy of the stored rows so that deletions and updates below act on
				// this working object and not on hardwareObject.
				hardwareUpdateDO = new WritableDataObject();
				hardwareUpdateDO.merge(hardwareObject);
				// Removal runs before the match loop, with sid null so keys are built and compared
				// with user id 0; components deleted here are already gone from hardwareUpdateDO
				// when matching starts.
				HashMap hardwareKeys = getNormalizedData(inventoryData,hwClassID);
				List removedList = deleteRemovedHardwares(hardwareKeys,hwClassID,null);
				if(removedList!= null && removedList.size() >0 )
				{
					listHistory.addAll(removedList);
				}
				int noOFHardwares = 0;
				int user_id = 0;
				// A JSON null as the first element skips the whole loop and also the merge into
				// inventoryUpdateDO below.
				if ((hardwareData.get(0) != null)&& !(hardwareData.get(0).equals(null)))
				{
					noOFHardwares = hardwareData.length();

					for (int i = 0; i < noOFHardwares; i++) 
					{
						try{
						JSONObject hardware = hardwareData.getJSONObject(i);

						String hardwareName = InventoryDataHandler.getHWName(hardware, hwClassID);
						String deviceId = InventoryDataHandler.getDeviceID(hardware, hwClassID);
						int propertyID = InvObject.getManufacturerPropertyID(hwClassID);
						String strMfgName = InventoryDataHandler.getManufacturerName(hardware,propertyID);
						if(strMfgName == "")
						{
							strMfgName = "Unknown";
						}
						// Looks the device up by name, type, customer and manufacturer within
						// hardwareUpdateDO; null means no stored InvHW row fits, so the device is
						// added as new.
						Row hardwareRow = InventoryDataHandler.getHardwareRow(hardwareUpdateDO, hardwareName, hwClassID, InventoryDataPopulator.customerID,strMfgName);

						if (hardwareRow == null) 
						{
							Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,null,i);
							if(addedHash != null && addedHash.size()>0)
							{
								listHistory.add(addedHash);
							}
						} 
						else 
						{

							// Candidates are the stored InvHWComponent rows of that InvHW row
							// whose DEVICE_ID matches; with user_id 0 a user filter applies only
							// during a user scan.
							Iterator hwCompRows = getInvHWComponentRow(InventoryDataPopulator.computerName, hardwareUpdateDO,
									(Long) hardwareRow.get("HW_ID"), deviceId,user_id,null);
							if (hwCompRows != null)
							{
								// Identical reported devices must map to different stored
								// components, so processedCompIds remembers components claimed in
								// this loop. Example: stored components 11 and 12 share HW_ID and
								// device ID, and two identical items are reported; the first
								// claims 11, the second skips 11 and claims 12. A third identical
								// item finds none left and is added as new.
								Row hwCompRow = getHWCompRow(hwCompRows, processedCompIds);
								if (hwCompRow != null) 
								{
									updateHardwareData(hardware, hwClassID, columnList,null, i, processedCompIds);
								}
								else 
								{
									Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,null,i);
									if(addedHash != null && addedHash.size()>0)
									{
										listHistory.add(addedHash);
									}
								}
							}
						}
						}catch (NullPointerException e) {
							// A NullPointerException for one device is logged and only that device
							// is skipped; the rest of the array is still processed.
							SyMLogger.error(logger, sourceClass, sourceMethod,
									"NullPointerException occurred while deleting removed hardware data : ",e);
						}
					}
					if(hardwareUpdateDO != null)	
					{
						// Changes for this type reach the caller only through this merge.
						InventoryDataPopulator.inventoryUpdateDO.merge(hardwareUpdateDO);
					}
				}
			}

		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating hardware data : "+hwName,e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating hardware data : "+hwName, e);
			throw new SyMException(1001, e);
		}		
		return listHistory;
	}
	
	/**
	 * Full-scan reconcile for per-user types. hardwareData maps each SID to an array of that
	 * user's devices, and the steps of populateHardWareData run once per SID: stored rows are
	 * reloaded, keys built with that user's id, missing components deleted, reported items matched
	 * or added with the SID, and the working object merged before the next SID replaces it.
	 * populateDiffUserHWData also calls this for its unchanged section.
	 */
	private static List populateUserHWData(JSONObject hardwareData,int hwClassID,String hwName) throws SyMException {

		String sourceMethod = "populateHardWareData";
		List listHistory = new ArrayList();
		HashMap processedCompIds = new HashMap();
		ArrayList columnList = InvDBUtil.getInstance().getInvTableColumnList(hwClassID);

		try{
		
		if (hardwareData != null) 
		{
			Iterator sidIte = hardwareData.keys();
			while(sidIte.hasNext()){
				String sid = sidIte.next().toString();
				// hardwareUpdateDO is replaced for every SID, so each user's changes must be
				// merged at the end of that SID's iteration.
				hardwareUpdateDO = new WritableDataObject();
				DataObject hardwareObject = InvDBUtil.getUserDatafromDB( InventoryDataPopulator.computerName,
						InventoryDataPopulator.resourceID,hwClassID, InventoryDataPopulator.customerID,InventoryDataPopulator.isUserScan,sid);
				hardwareUpdateDO.merge(hardwareObject);
				HashMap hardwareKeys = getNormalizedData(hardwareData,hwClassID,sid);
				List removedList = deleteRemovedHardwares(hardwareKeys,hwClassID,sid);
				if(removedList!= null && removedList.size() >0) {
					listHistory.addAll(removedList);
				}
				int noOFHardwares = 0;
				int user_id = 0;
				// Looks up the user id for this SID in the userMapping cache; an unmapped SID
				// keeps user id 0.
				Hashtable<String, Integer> userMapping  = (Hashtable<String, Integer>) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping",2);
				if(userMapping == null) {
					userMapping = new Hashtable<String, Integer>();
				}
				if(userMapping.containsKey(sid)) {
					user_id = (int)userMapping.get(sid);
				}
				JSONArray hardwaresForSID = hardwareData.optJSONArray(sid);
				// Unlike the machine path, a missing array for the SID is tolerated; the SID's
				// removals have already run above and are still merged below, since the merge sits
				// outside this check.
				if(hardwaresForSID != null && (hardwaresForSID.get(0) != null) && !(hardwaresForSID.get(0).equals(null))) {
				noOFHardwares = hardwaresForSID.length();
				for (int i = 0; i < noOFHardwares; i++) 	
				{
					try{
					JSONObject hardware = hardwaresForSID.getJSONObject(i);
					String hardwareName = InventoryDataHandler.getHWName(hardware, hwClassID);
					String deviceId = InventoryDataHandler.getDeviceID(hardware, hwClassID);
					int propertyID = InvObject.getManufacturerPropertyID(hwClassID);
					String strMfgName = InventoryDataHandler.getManufacturerName(hardware,propertyID);
						Row hardwareRow = InventoryDataHandler.getHardwareRow(hardwareUpdateDO, hardwareName, hwClassID, InventoryDataPopulator.customerID,strMfgName);

						if (hardwareRow == null) 
						{		
							// The SID is passed so that addHardwareData can link the new component
							// to the user's component through an InvHWInstalledToUserRel row.
							Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,sid,i);
							if(addedHash != null && addedHash.size()>0)
							{
								listHistory.add(addedHash);
							}
						} 
						else 
						{
							// user_id and sid restrict candidates to components linked to this
							// user, so the same device owned by two users is matched separately
							// for each.
							Iterator hwCompRows = getInvHWComponentRow(
									InventoryDataPopulator.computerName, hardwareUpdateDO, (Long) hardwareRow.get("HW_ID"),
									deviceId,user_id,sid);
							if (hwCompRows != null) 
							{
								Row hwCompRow = getHWCompRow(hwCompRows,processedCompIds);
								if (hwCompRow != null) 
								{			
									updateHardwareData(hardware, hwClassID, columnList,sid, i, processedCompIds);
								} 
								else 
								{	
									Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,sid,i);
									if(addedHash != null && addedHash.size()>0)
									{
										listHistory.add(addedHash);
									}
								}
							}
						}
					}catch (NullPointerException e) {
						SyMLogger.error(logger, sourceClass, sourceMethod,
								"NullPointerException occurred while deleting removed hardware data : ",e);
					}
					}
				}
				if(hardwareUpdateDO != null)	
				{
					InventoryDataPopulator.inventoryUpdateDO.merge(hardwareUpdateDO);
				}

			}
		} 			
	}catch (DataAccessException e) {
		SyMLogger.error(logger, sourceClass, sourceMethod,
				"DataAccessException occurred while populating hardware data : "+hwName,e);
		throw new SyMException(1001, e);			
	}catch (Exception e) {
		SyMLogger.error(logger, sourceClass, sourceMethod,
				"Exception occurred while populating hardware data : "+hwName, e);
		throw new SyMException(1001, e);
	}	
	return listHistory;
}

	
	
	/**
	 * Diff-scan path for machine-level types. The type's value is an object whose key "0" lists
	 * added devices, "1" removed ones and "2" updated ones, handled in that order. Added devices
	 * go straight to addHardwareData, removals through deleteHardwareData and updates through
	 * updateHardwareData. Only additions and deletions produce history entries.
	 */
	private static List populateDiffHWData(JSONObject inventoryData,DataObject hardwareObject,int hwClassID,String hwName) throws SyMException {

		String sourceMethod = "populateDiffHWData"; 
		boolean isMerged = false; 		
		List lisHistory = new ArrayList();		
		ArrayList columnList = InvDBUtil.getInstance().getInvTableColumnList(hwClassID);
		// Starts empty; stored rows are merged in only when a removed or updated list is
		// non-empty, since only those steps look up existing components.
		hardwareUpdateDO = new WritableDataObject();
		HashMap processedCompIds = new HashMap();

		try{

			JSONObject hardwareData = inventoryData.optJSONObject(Integer.toString(hwClassID));

			if(hardwareData != null)
			{
				int noOFHardwares = 0;
				if(hardwareData.has("0"))
				{
					// Additions are not checked against stored components, so each added item
					// always creates a new component row.
					JSONArray addedHardwares = hardwareData.optJSONArray("0");	  			
					if (addedHardwares != null && addedHardwares.length() > 0) 
					{
						noOFHardwares = addedHardwares.length();

						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added hardware for...."+hwName);

						for (int i = 0; i < noOFHardwares; i++) 	
						{
							try{
							JSONObject hardware = addedHardwares.getJSONObject(i);

							Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,null,i);
							
							if(addedHash != null && addedHash.size()>0)
							{
								lisHistory.add(addedHash);
							}
							}catch (NullPointerException e) {
								SyMLogger.error(logger, sourceClass, sourceMethod,
										"NullPointerException occurred while adding new hardware data : ",e);
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added hardware for...."+hwName);
					}
				}
	
				if(hardwareData.has("1"))
				{
					JSONArray removedHardwares = hardwareData.optJSONArray("1");	  				
					if (removedHardwares != null && removedHardwares.length() > 0) 
					{
						noOFHardwares = removedHardwares.length();
						// isMerged keeps the stored rows from being merged twice when both the
						// removed and updated lists are present.
						if(!isMerged)
						{
							hardwareUpdateDO.merge(hardwareObject);
							isMerged = true;
						}

						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed hardware");

						for (int i = 0; i < noOFHardwares; i++) 
						{
							try{
							JSONObject hardware = removedHardwares.getJSONObject(i);

							// deleteHardwareData rebuilds name, device ID and manufacturer from
							// the JSON item and deletes the first stored component that matches
							// them.
							Hashtable deletedHash = deleteHardwareData(hardware, hwClassID,null);

							if(deletedHash != null && deletedHash.size()>0)
							{
								lisHistory.add(deletedHash);
							}
							}catch (NullPointerException e) {
								SyMLogger.error(logger, sourceClass, sourceMethod,
										"NullPointerException occurred while deleting removed hardware data : ",e);
							}
						}						
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed deleting removed hardwares");
					}
				}
			

				if(hardwareData.has("2"))
				{
					JSONArray updatedHardwares = hardwareData.optJSONArray("2");			

					if (updatedHardwares != null && updatedHardwares.length() > 0) 
					{
						noOFHardwares = updatedHardwares.length();

						if(!isMerged)
						{	
							hardwareUpdateDO.merge(hardwareObject);
							isMerged = true;
						}					

						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to update hardware details");
						for (int i = 0; i < noOFHardwares; i++) 		
						{
							try{
							JSONObject hardware = updatedHardwares.getJSONObject(i);
							
							// Nothing in this path fills processedCompIds, so updateHardwareData
							// takes the first matching stored component for each item.
							updateHardwareData(hardware, hwClassID, columnList, null, i, processedCompIds);
							}catch (NullPointerException e) {
								SyMLogger.error(logger, sourceClass, sourceMethod,
										"NullPointerException occurred while updating modified hardware data : ",e);
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed updating modified hardwares");
					}
				}

				// The merge runs whenever the type's object is present, whether or not stored rows
				// were loaded into hardwareUpdateDO.
				if(hardwareUpdateDO != null)	
				{					
					InventoryDataPopulator.inventoryUpdateDO.merge(hardwareUpdateDO);
				}
			}
			else
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for hardwares from agent");
			}
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Hardware data merged to update DataObject"+isMerged);

		}catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"JSONException occurred while populating hardware data : "+hwName,e);
			throw new SyMException(1001, e);			
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating hardware data : "+hwName,e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating hardware data : "+hwName, e);
			throw new SyMException(1001, e);
		}
		return lisHistory;
	}
	
	/**
	 * Diff-scan path for per-user types. Sections "0" added, "1" removed and "2" updated are
	 * objects from SID to an array of devices, and the SID is passed through so rows are linked to
	 * or filtered by that user. Section "3" is handed to populateUserHWData, which treats each
	 * SID's array as that user's full list and deletes stored components not in it. hardwareObject
	 * holds the stored rows loaded by populateHWData.
	 */
	private static List populateDiffUserHWData(JSONObject inventoryData,DataObject hardwareObject,int hwClassID,String hwName) throws SyMException {

		String sourceMethod = "populateDiffUserHWData";
		boolean isMerged = false;
		List lisHistory = new ArrayList();		
		ArrayList columnList = InvDBUtil.getInstance().getInvTableColumnList(hwClassID);
		// These two calls run before any row is added, deleted or updated in this path.
		InvSystemUsersDataPopulator.mapUsers(inventoryData);
		InvSystemUsersDataPopulator.mapUserComponent();
		
		hardwareUpdateDO = new WritableDataObject();
		HashMap processedCompIds = new HashMap();
		try {

			JSONObject hardwareData = inventoryData.optJSONObject(Integer.toString(hwClassID));
			if(hardwareData != null) {
				
				if(hardwareData.has("0")) {
					// Here each section must be an object keyed by SID; optJSONObject returns null
					// for any other value, and the section is then skipped.
					JSONObject addedHardwares = hardwareData.optJSONObject("0");
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added hardware for...."+hwName);
					if (addedHardwares != null && addedHardwares.length() > 0) 
					{
						Iterator sidIte= addedHardwares.keys();
						while(sidIte.hasNext()){
							String sid = sidIte.next().toString();
							JSONArray hardwaresForSID = addedHardwares.optJSONArray(sid);
							if(hardwaresForSID != null){
								int noOFHardwares = hardwaresForSID.length();
								for (int i = 0; i < noOFHardwares; i++) 	
								{
									try{
									JSONObject hardware = hardwaresForSID.getJSONObject(i);
									Hashtable addedHash = addHardwareData(hardware, columnList, hwClassID,sid,i);
									if(addedHash != null && addedHash.size()>0) {
										lisHistory.add(addedHash);
									}
									}catch (NullPointerException e) {
										SyMLogger.error(logger, sourceClass, sourceMethod,
												"NullPointerException occurred while adding new hardware data : ",e);
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added hardware for...."+hwName);

					}

				}
				
				if(hardwareData.has("1")) {
					JSONObject removedHardwares = hardwareData.optJSONObject("1");
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed hardware");
					if (removedHardwares != null && removedHardwares.length() > 0) 
					{
						if(!isMerged)
						{
							hardwareUpdateDO.merge(hardwareObject);
							isMerged = true;
						}
						Iterator sidIte= removedHardwares.keys();
						while(sidIte.hasNext()){
							String sid = sidIte.next().toString();
							JSONArray hardwaresForSID = removedHardwares.optJSONArray(sid);
							if(hardwaresForSID != null){
								int noOFHardwares = hardwaresForSID.length();
								for (int i = 0; i < noOFHardwares; i++) 
								{
									try{
									JSONObject hardware = hardwaresForSID.getJSONObject(i);
									Hashtable deletedHash = deleteHardwareData(hardware, hwClassID,sid);
									if(deletedHash != null && deletedHash.size()>0)
									{
										lisHistory.add(deletedHash);
									}
									}catch (NullPointerException e) {
										SyMLogger.error(logger, sourceClass, sourceMethod,
												"NullPointerException occurred while deleting removed hardware data : ",e);
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed deleting removed hardwares");
					}
				}
				
				if(hardwareData.has("2")) {
					JSONObject updatedHardwares = hardwareData.optJSONObject("2");			
					
					if (updatedHardwares != null && updatedHardwares.length() > 0) 
					{
						if(!isMerged)
						{	
							hardwareUpdateDO.merge(hardwareObject);
							isMerged = true;
						}					
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to update hardware details");
						Iterator sidIte= updatedHardwares.keys();
						while(sidIte.hasNext()){
							String sid = sidIte.next().toString();
							JSONArray hardwaresForSID = updatedHardwares.optJSONArray(sid);
							if(hardwaresForSID != null){
								int noOFHardwares = hardwaresForSID.length();
								for (int i = 0; i < noOFHardwares; i++) {
									try	{
										JSONObject hardware = hardwaresForSID.getJSONObject(i);
										updateHardwareData(hardware, hwClassID, columnList, sid, i, processedCompIds);
									}catch (NullPointerException e) {
										SyMLogger.error(logger, sourceClass, sourceMethod,
												"NullPointerException occurred while updating modified hardware data : ",e);
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed updating modified hardwares");
					}
				}
				// This merge must come before the unchanged section, because populateUserHWData
				// assigns a new hardwareUpdateDO for each SID; merging afterwards would drop the
				// additions, removals and updates made above.
				if (hardwareUpdateDO != null) {
					InventoryDataPopulator.inventoryUpdateDO.merge(hardwareUpdateDO);
				}
				if(hardwareData.has("3")) {
					JSONObject unchangedHardwares = hardwareData.optJSONObject("3");
					if (unchangedHardwares != null && unchangedHardwares.length() > 0) 
					{
						// The "3" object itself is passed, since it maps SIDs to arrays just like
						// a full user scan; its history is appended after that of the other
						// sections.
						List unchangedList = populateUserHWData(unchangedHardwares, hwClassID,InvDBUtil.getInvObjectName(hwClassID));
						if(unchangedList != null && unchangedList.size() > 0){
							lisHistory.addAll(unchangedList); 	
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed checking an updating the hardwares"); 
					}
				}
			}else {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for hardwares from agent");
			}
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Hardware data merged to update DataObject"+isMerged);

		}catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"JSONException occurred while populating hardware data : "+hwName,e);
			throw new SyMException(1001, e);			
		}
		catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating hardware data : "+hwName,e);
			throw new SyMException(1001, e);			
		}
		catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating hardware data : "+hwName, e);
			throw new SyMException(1001, e);
		}
		return lisHistory;
	}

	
	//-------------------------------------> Add Hardware Data <-------------------------------------

	private static Hashtable addHardwareData(JSONObject hardwareData,ArrayList columnList, int hwType,String sid,int index) throws SyMException 
	{

		// Builds the rows for one newly seen device and returns its history entry, or an empty
		// Hashtable when nothing was added. The InvHW row is reused if hardwareUpdateDO already
		// has one with the same name, type, customer and manufacturer, and operationType stays 1;
		// otherwise a new InvHW row is built and operationType becomes 4, which goes into the
		// history. Either way a new InvComponent and InvHWComponent pair is created, so a device
		// is never attached to an existing component.
		String sourceMethod = "addHardwareData";
		int operationType = 1;
		Hashtable addedHardwares = new Hashtable();

		try 
		{
			if (hardwareData != null) 
			{		
				String hardwareName = InventoryDataHandler.getHWName(hardwareData, hwType);
				String deviceId = InventoryDataHandler.getDeviceID(hardwareData, hwType);
				Object manufacturerId = InventoryDataHandler.getManufacturerID(hardwareData, hwType);
				int propertyID = InvObject.getManufacturerPropertyID(hwType);
				String strMfgName = InventoryDataHandler.getManufacturerName(hardwareData,propertyID);
				Row hardwareRow = null;
				if(hardwareName == "")
				{
					SyMLogger.info(logger,sourceClass, sourceMethod,"HW Name retrieved is (empty). So continuing without processing");
				}
				else
				{
					hardwareRow = InventoryDataHandler.getHardwareRow(hardwareUpdateDO,hardwareName, hwType, InventoryDataPopulator.customerID,strMfgName);
					if(hardwareRow == null)
					{
						operationType = 4;
						hardwareRow = new Row("InvHW");				
						hardwareRow = InventoryDataHandler.getInvHWRow(hardwareRow,hardwareName, hwType, InventoryDataPopulator.customerID,manufacturerId);
					}

					// The component row supplies both COMPONENT_ID and COMPUTER_ID, so the link
					// row copies them instead of generating its own.
					Row newComponentRow = InventoryDataHandler.createInvComponentRow(hardwareCategory);		
					Row newHWCompRow = new Row("InvHWComponent");
					newHWCompRow.set("COMPONENT_ID", newComponentRow.get("COMPONENT_ID"));
					newHWCompRow.set("COMPUTER_ID", newComponentRow.get("COMPUTER_ID"));
					newHWCompRow.set("HW_ID", hardwareRow.get("HW_ID"));

					// Network adapters get no COMPONENT_STATUS; only the CDROM, USB and USBHUB
					// types also store a status description.
					if(hwType != InvObject.NWADAPTER)
					{
						newHWCompRow.set("COMPONENT_STATUS", InventoryDataHandler.getHWComponentStatus(hardwareData, hwType,false));
						if(hwType == InvObject.CDROM || hwType == InvObject.USB || hwType == InvObject.USBHUB)
						{
							newHWCompRow.set("COMPONENT_STATUS_DESCRIPTION", InventoryDataHandler.getHWComponentStatus(hardwareData, hwType,true));
						}
					}

					String descMWI = InventoryDataHandler.getHWComponentDesc(hardwareData, hwType);
					// A missing description is stored as "--" rather than null, which keeps the
					// toString comparison in isComponentRowModified from failing on this column
					// later.
					if(descMWI==null)
					{
						descMWI = "--";
					}
					newHWCompRow.set("COMPONENT_DESC", descMWI);
					newHWCompRow.set("DEVICE_ID", deviceId);

					Row objectRow = null;

					// New rows collect in hardwareAddDO, while the lookups in this class search
					// hardwareUpdateDO, which holds stored rows.
					hardwareAddDO.addRow(newComponentRow);
					hardwareAddDO.addRow(newHWCompRow);
					Hashtable<String, Integer> userMapping  = (Hashtable<String, Integer>) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping",2);

					if(userMapping == null) {
						userMapping = new Hashtable<String, Integer>();
					}
					if(sid != null)
					{
						Object userID = userMapping.get(sid);
						// A user link is written only when the SID maps to a cached user id that
						// is non-zero, or to any id during a user scan. Example: a SID mapped to 0
						// in a machine scan gets no InvHWInstalledToUserRel row.
						if(userID != null && ((int)userID != 0 || InventoryDataPopulator.isUserScan)) {
							Hashtable<String, Object> userComponentMapping  = (Hashtable<String, Object>) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping",2);
							if(userComponentMapping == null) {
								userComponentMapping = new Hashtable<String, Object>();
							}
							Row hwUserRow = new Row("InvHWInstalledToUserRel");
							SyMLogger.debug(logger, sourceClass,sourceMethod, "userMapping.get(user_id) : "+userComponentMapping.get(sid));
							hwUserRow.set("HW_INSTALLED_ID", newComponentRow.get("COMPONENT_ID"));				
							hwUserRow.set("USER_COMPONENT_ID", userComponentMapping.get(sid));	
							hardwareAddDO.addRow(hwUserRow);
						}
					}
					// USB, SOUNDDEV, BATTERY and IDE have no type-specific detail row; every other
					// type gets one built from the JSON using columnList and keyed by the new
					// COMPONENT_ID.
					if(hwType != InvObject.USB && hwType != InvObject.SOUNDDEV && hwType != InvObject.BATTERY && hwType != InvObject.IDE)
					{
						objectRow = InventoryDataHandler.createInvRowByClassID(hardwareData, hwType, columnList,index);	

						if(objectRow != null)
						{
							objectRow.set("COMPONENT_ID", newComponentRow.get("COMPONENT_ID"));
							hardwareAddDO.addRow(objectRow);	
						}
					}					

					// History is built from the new link row and the InvHW row, whether that InvHW
					// row was found or created.
					addedHardwares = constructHWHistory(hardwareRow, newHWCompRow, operationType,strMfgName);
				}
			}
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while populating hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating hardware data : ", e);
			throw new SyMException(1001, e);
		}	
		return addedHardwares;
	}


	//-------------------------------------> Update Hardware Data <-------------------------------------

	private static void updateHardwareData(JSONObject hardwareData, int hwType,ArrayList columnsList,String sid,int index, HashMap processedCompIds) throws SyMException
	{

		// Applies one reported device to stored rows. It finds the InvHW row with the same name,
		// type and manufacturer ID, then a component with the same device ID, limited to the
		// user's components when a SID is given, and updates the component row and the type's
		// detail row in hardwareUpdateDO. If no InvHW row matches all three but one has the same
		// name, the stored component is deleted and a new one added. With no match by name either,
		// nothing happens.
		String sourceMethod = "updateHardwareData";
		try 
		{
			if (hardwareData != null)
			{
				// Sets InvDataPopulator.isAlertGenNeeded for every logical disk update before any
				// matching, so it is set even if no stored row is found.
				if(hwType == InvObject.LOGDISK)
				{
					InvDataPopulator.isAlertGenNeeded = Boolean.TRUE;
				}

				String hardwareName = InventoryDataHandler.getHWName(hardwareData, hwType);
				String deviceId = InventoryDataHandler.getDeviceID(hardwareData, hwType);	
				Long manufacturerID = InventoryDataHandler.getMaufacturerId(hardwareData, hwType);
				
				Criteria updateCriteria = new Criteria(new Column("InvHW", "HW_NAME"), hardwareName, QueryConstants.EQUAL);
				updateCriteria = updateCriteria.and(new Criteria(new Column("InvHW", "COMPONENT_TYPE"), hwType, QueryConstants.EQUAL));
				updateCriteria = updateCriteria.and(new Criteria(new Column("InvHW", "MANUFACTURER_ID"), manufacturerID, QueryConstants.EQUAL));
				
				Iterator iterator = hardwareUpdateDO.getRows("InvHW", updateCriteria);
				if (iterator != null && iterator.hasNext()) 
				{
					Row hwRow = (Row)iterator.next();
					if(hwRow != null)
					{
						Criteria hwCri = new Criteria(new Column("InvHWComponent", "HW_ID"), hwRow.get("HW_ID"), QueryConstants.EQUAL);
						hwCri = hwCri.and(new Criteria(new Column("InvHWComponent", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
						
						// For a SID, candidates are narrowed to components linked to that user; an
						// empty list adds no filter, so all users' matching components remain
						// candidates.
						if(sid != null)
						{
							ArrayList componentIDs = getComponentIDs(hardwareUpdateDO, sid);
							if(!componentIDs.isEmpty())	
							{
								hwCri = hwCri.and(new Criteria(new Column("InvHWComponent", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN));
							}								
						}
						
						Iterator hwCompIte = hardwareUpdateDO.getRows("InvHWComponent", hwCri);
						if (hwCompIte != null && hwCompIte.hasNext())
						{
							Row hwCompRow = (Row) hwCompIte.next();
							// Steps past component IDs listed in processedCompIds, but stops on
							// the last row even if it is listed, so some row is always chosen.
							while(processedCompIds.containsKey(hwCompRow.get("COMPONENT_ID")) && hwCompIte.hasNext())
							{
								hwCompRow = (Row) hwCompIte.next();
							}
							if(hwCompRow != null)
							{		
								Long compID = (Long) hwCompRow.get("COMPONENT_ID");	
								// isComponentRowModified edits hwCompRow in place and returns it
								// only when a status or description changed; the row is marked
								// updated afterwards either way.
								Row newCompRow = isComponentRowModified(hwCompRow, hwType, hardwareData);
								if(newCompRow != null)
								{
									hwCompRow.setAll(newCompRow.getValues());
									hardwareUpdateDO.updateRow(hwCompRow);
								}

								hardwareUpdateDO.updateRow(hwCompRow);

								if(hwType != InvObject.USB && hwType != InvObject.SOUNDDEV && hwType != InvObject.BATTERY && hwType != InvObject.IDE)
								{	
									// The detail row is found by COMPONENT_ID in the type's table;
									// updateModifiedHWDetails returns null when it has nothing to
									// write, including when no detail row exists.
									String strTable = InvDBUtil.getTableName(hwType);
									if(strTable != null)
									{
										Column column = Column.getColumn(strTable, "COMPONENT_ID");	
										Criteria criteria = new Criteria(column, compID, QueryConstants.EQUAL);
										Row dbRow = hardwareUpdateDO.getRow(strTable, criteria);
										dbRow = updateModifiedHWDetails(hardwareData,hwType,dbRow,columnsList,index);
										if(dbRow != null){
											hardwareUpdateDO.updateRow(dbRow);
										}

									}
								}
							}
						}
					}				
				}
				else
				{	
					// Reached when the manufacturer ID no longer matches; only HW_NAME is matched
					// here, without type. The stored manufacturer name is fetched because
					// deleteHardware puts it into the deletion history.
					Row hwRow = hardwareUpdateDO.getRow("InvHW", new Criteria(new Column("InvHW", "HW_NAME"), hardwareName, QueryConstants.EQUAL));
					if(hwRow != null)
					{
						Long manufacturerIDInDB = (Long)hwRow.get("MANUFACTURER_ID");
						// The manufacturer is read straight from the database by ID, outside
						// hardwareUpdateDO.
						DataObject manufacDO = DataAccess.get("InvManufacturer", new Criteria(new Column("InvManufacturer", "MANUFACTURER_ID"), manufacturerIDInDB, QueryConstants.EQUAL));
						Row manufacRow = manufacDO.getRow("InvManufacturer");
						String manufacNameInDB = (String) manufacRow.get("MANUFACTURER_NAME");

						//RowDelete
						deleteHardware(hardwareName,deviceId, hwType,manufacNameInDB,sid);
						//RowAdd
						addHardwareData(hardwareData,columnsList, hwType,sid,index);
					}
				}
			}
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while updating hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while updating hardware data : ", e);
			throw new SyMException(1001, e);
		}	

	}

	/**
	 * Compares the reported status, status description and description with the stored component
	 * row, writing each difference into hwCompRow itself. Returns that same row if anything
	 * changed, else null; a null reported value never counts as a change. Example: stored
	 * COMPONENT_DESC "--" and reported "Drive" sets the column and returns the row.
	 */
	private static Row isComponentRowModified(Row hwCompRow,int hwType,JSONObject hardwareData) 
	{

		boolean toBeUpdated = false;

		if(hwType != InvObject.NWADAPTER)
		{
			String status = InventoryDataHandler.getHWComponentStatus(hardwareData, hwType,false);
			if(status != null && !(hwCompRow.get("COMPONENT_STATUS").toString().equals(status))){
				hwCompRow.set("COMPONENT_STATUS", status);
				toBeUpdated = true;
			}

			if(hwType == InvObject.CDROM || hwType == InvObject.USB || hwType == InvObject.USBHUB)
			{
				String statusDesc = InventoryDataHandler.getHWComponentStatus(hardwareData, hwType,true);
				if(statusDesc != null && !(hwCompRow.get("COMPONENT_STATUS_DESCRIPTION").toString().equals(statusDesc))){
					hwCompRow.set("COMPONENT_STATUS_DESCRIPTION", statusDesc);
					toBeUpdated = true;
				}
			}
		}

		String descInWMI = InventoryDataHandler.getHWComponentDesc(hardwareData, hwType);
		if(descInWMI!=null && !hwCompRow.get("COMPONENT_DESC").toString().equals(descInWMI))
		{
			hwCompRow.set("COMPONENT_DESC", descInWMI);
			toBeUpdated = true;
		}

		if(toBeUpdated)
		{
			return hwCompRow;
		}
		else
		{
			return null;
		}	
	}

	//-------------------------------------> Delete Hardware Data <-------------------------------------

	private static Hashtable deleteHardwareData(JSONObject hardwareData,int hwType,String sid) throws SyMException {

		// Extracts the name, device ID and manufacturer name from one removed JSON item and
		// delegates to deleteHardware; a null item yields an empty Hashtable. Every failure is
		// rethrown as SyMException.
		String sourceMethod = "deleteHardwareData";
		Hashtable lisDeletedHistory = new Hashtable();

		try 
		{
			if (hardwareData != null) 
			{		
				String hardwareName = InventoryDataHandler.getHWName(hardwareData, hwType);
				String deviceId = InventoryDataHandler.getDeviceID(hardwareData, hwType);
				int propertyID = InvObject.getManufacturerPropertyID(hwType);
				String strMfgName = InventoryDataHandler.getManufacturerName(hardwareData,propertyID);

				lisDeletedHistory = deleteHardware(hardwareName,deviceId, hwType,strMfgName,sid);
			}
		}
		catch (Exception e) {			
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while deleting hardware data : ", e);
			throw new SyMException(1001, e);
		}
		return lisDeletedHistory;
	}

	/**
	 * Deletes the first stored component of the InvHW row matching name and type that has this
	 * device ID and, for a SID, belongs to that user. The InvHW row is found in a clone of
	 * hardwareUpdateDO, while the component lookup and deletion act on hardwareUpdateDO itself.
	 * When nothing matches, the returned Hashtable is empty. Manufacturer is not part of the
	 * match; strMfgName only feeds the history.
	 */
	private static Hashtable deleteHardware(String hardwareName,String deviceId, int hwType,String strMfgName,String sid) throws SyMException
	{
		String sourceMethod = "deleteHardware";	
		Hashtable lisDeletedHistory = new Hashtable();

		try 
		{
			Criteria deleteCriteria = new Criteria(new Column("InvHW", "HW_NAME"), hardwareName, QueryConstants.EQUAL);
			deleteCriteria = deleteCriteria.and(new Criteria(new Column("InvHW", "COMPONENT_TYPE"), hwType, QueryConstants.EQUAL));
			DataObject hardwareDataObject = (DataObject) hardwareUpdateDO.clone();
			Iterator hwRowIte = hardwareDataObject.getRows("InvHW", deleteCriteria);
			if(hwRowIte !=null && hwRowIte.hasNext())
			{
				Row hwRow = (Row)hwRowIte.next();
				if(hwRow != null)
				{
					Object hwId = hwRow.get("HW_ID");
					deleteCriteria = new Criteria(new Column("InvHWComponent", "HW_ID"), hwId, QueryConstants.EQUAL);
					deleteCriteria = deleteCriteria.and(new Criteria(new Column("InvHWComponent", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
					
					if(sid != null)
					{
						ArrayList componentIDs = getComponentIDs(hardwareUpdateDO, sid);
						if(!componentIDs.isEmpty())	
						{
							deleteCriteria = deleteCriteria.and(new Criteria(new Column("InvHWComponent", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN));
						}						
					}
					
					Iterator iterator  = hardwareUpdateDO.getRows("InvHWComponent", deleteCriteria);	
					if(iterator !=null && iterator.hasNext())
					{
						Row hwcompRow = (Row)iterator.next();
						if(hwcompRow != null)
						{
							deleteCriteria = new Criteria(new Column("InvComponent", "COMPONENT_ID"), hwcompRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
							// History and the removal log are produced before the InvComponent row
							// is deleted, while the component's rows can still be read; 3 is the
							// operation type passed for every deletion in this class.
							lisDeletedHistory = constructHWHistory(hwRow, hwcompRow, 3,strMfgName);

							logRemovedHardwares((Long)hwcompRow.get("COMPONENT_ID"),hwType,deviceId,hwRow);

							hardwareUpdateDO.deleteRows("InvComponent", deleteCriteria);
						}
					}		
				}
			}
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while deleting hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while deleting hardware data : ", e);
			throw new SyMException(1001, e);
		}
		return lisDeletedHistory;
	}

	/**
	 * Returns the HW_INSTALLED_ID values of all InvHWInstalledToUserRel rows in the DataObject
	 * that point to the SID's user component, taken from the userComponentMapping cache. A null
	 * DataObject means InventoryDataPopulator.inventoryUpdateDO; an unmapped SID or no link rows
	 * gives an empty list, which callers treat as no user filter.
	 */
	private static ArrayList getComponentIDs(DataObject dataObject,String sid) throws SyMException
	{
		String sourceMethod = "getComponentIds";
		ArrayList compIDs = new ArrayList();

		try 
		{
			if(dataObject == null)
			{
				dataObject = InventoryDataPopulator.inventoryUpdateDO;
			}
			Hashtable<String, Object> userComponentMapping  = (Hashtable<String, Object>) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping",2);
			if(userComponentMapping == null) {
				userComponentMapping = new Hashtable<String, Object>();
			}
			Object userCompID = userComponentMapping.get(sid);
			if(userCompID != null){	
			
				Criteria criteria = new Criteria(new Column("InvHWInstalledToUserRel", "USER_COMPONENT_ID"), userCompID, QueryConstants.EQUAL);

				// Link rows are searched only in the given DataObject, so links not loaded there
				// are not found.
				Iterator iterator = dataObject.getRows("InvHWInstalledToUserRel", criteria);
				if(iterator != null)
				{
					while(iterator.hasNext())
					{
						Row row = (Row)iterator.next();

						compIDs.add(row.get("HW_INSTALLED_ID"));
					}
				}
			}			
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while getting mapped hardwares for user : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while getting mapped hardwares for user : ", e);
			throw new SyMException(1001, e);
		}	
		return compIDs;

	}

	/**
	 * Wraps InvHistoryHandler.getHWAuditData for the current computer, passing only the InvHW row,
	 * the component link row, the operation type and the manufacturer name.
	 */
	private static Hashtable constructHWHistory(Row hwRow,Row hwcompRow,int operationType,String strMfgName) throws SyMException
	{		
		String sourceMethod = "constructHWHistory";
		Hashtable hash = new Hashtable();

		try 
		{
			InvHistoryHandler historyObj = new InvHistoryHandler(InventoryDataPopulator.computerName);
			hash = historyObj.getHWAuditData(null,null,null, hwRow, null, operationType, hwcompRow,strMfgName);
		}
		catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while constructing hardware history data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while constructing hardware history data : ", e);
			throw new SyMException(1001, e);
		}
		return hash;
	}



	//-------------------------------------> Update Modified Data <-------------------------------------

	private static Row updateModifiedHWDetails(JSONObject hardwareData,int hwType,Row dbRow,ArrayList columnsList,int index) throws SyMException {

		// Chooses how to compare one detail row with the reported data. Eight types have dedicated
		// comparers that edit dbRow in place; every other type is parsed into a new row with
		// createInvRowByClassID and compared by isWMIDataSyncWithDB, and on a difference all
		// parsed values are copied onto dbRow. Returns null for the four excluded types, a null
		// dbRow, or an unchanged generic row.
		String sourceMethod = "updateModifiedHWDetails";	
		Row updatedRow = null;

		try{

			if(hwType != InvObject.USB && hwType != InvObject.SOUNDDEV && hwType != InvObject.BATTERY && hwType != InvObject.IDE && dbRow != null)
			{
				if(hwType == InvObject.PRINTER)
				{
					updatedRow = isPrinterDataModified(hardwareData, dbRow);
				}
				else if(hwType == InvObject.PROCESSOR)
				{
					updatedRow = isProcessorDataModified(hardwareData, dbRow);
				}
				else if(hwType == InvObject.NWADAPTER)
				{
					updatedRow = isNWAdapterDataModified(hardwareData, dbRow);					
					// Every network adapter reaching this branch has its COMPONENT_ID appended,
					// with a trailing comma, to the shared hwComponentsUpdated buffer, whether or
					// not any field changed. Example: components 7 then 9 give "7,9,".
					InvDataPopulator.hwComponentsUpdated.append(dbRow.get("COMPONENT_ID")+",");					
				}
				else if(hwType == InvObject.VIDEOCONT)
				{
					updatedRow = isVideoControllerDataModified(hardwareData, dbRow);
				}
				else if(hwType == InvObject.MODEM)
				{
					updatedRow = isModemDataModified(hardwareData, dbRow);
				}
				else if(hwType == InvObject.BIOS)
				{
					updatedRow = isBIOSDataModified(hardwareData, dbRow);	
				}
				else if(hwType == InvObject.MOTHER_BOARD)
				{
					updatedRow = isMotherBoardDataModified(hardwareData, dbRow);
				}
				else if(hwType == InvObject.MAPPED_LOGICAL_DISK)
				{
					updatedRow = isMappedDriveDataModified(hardwareData, dbRow);
				}
				else
				{
					Row parsedRow = InventoryDataHandler.createInvRowByClassID(hardwareData, hwType, columnsList,index);
					if(parsedRow != null && isHWDataModified(hwType,dbRow,parsedRow)){
						// COMPONENT_ID is copied onto the parsed row first so that setAll keeps
						// dbRow's key.
						parsedRow.set("COMPONENT_ID", dbRow.get("COMPONENT_ID"));
						dbRow.setAll(parsedRow.getValues());
						updatedRow = dbRow;
					}
				}
			}
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw new SyMException(1001, ex);
		}

		return updatedRow;
	}


	//----Printer Data ---------

	private static Row isPrinterDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Compares each printer field from the JSON with the stored row and writes differing
		// values into dbRow; dbRow itself is returned, changed or not, so the caller writes it
		// every time. Text fields compare exactly; numeric fields first turn the placeholders
		// "--", "-" and empty into 0, and the shared flag into false. A stored null in a compared
		// column, or non-numeric text in a numeric field, throws and fails the whole update.
		String sourceMethod = "isPrinterDataModified";
		try{

			boolean bVal = false;

			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_DRIVER);
			if(temp.compareTo((String)dbRow.get("DRIVER_NAME"))!=0) {
				bVal = true;
				dbRow.set("DRIVER_NAME", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_PORTNAME);
			if(temp.compareTo((String)dbRow.get("PORT_NAME"))!=0) {
				// The reported port name is trimmed to the PORT_NAME column length only when it
				// differs from the stored value, and the trimmed text is what gets stored.
				int printerPortLen = InvDBUtil.getColumnLength("InvPrinter", "PORT_NAME");
				temp = InvDBUtil.getTrimmedValue(temp, printerPortLen);
				bVal = true;
				dbRow.set("PORT_NAME", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_HORIRES);
			// Example: a reported horizontal resolution of "--" becomes 0, so a stored 600 is
			// overwritten with 0.
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("HORIZONTAL_RESOLUTION")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("HORIZONTAL_RESOLUTION", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_VERTRES);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("VERTICAL_RESOLUTION")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("VERTICAL_RESOLUTION", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_LOCATION);
			if(temp.compareTo((String)dbRow.get("LOCATION"))!=0) {
				bVal = true;
				dbRow.set("LOCATION", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_STATE);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}

			if(((Integer)dbRow.get("PRINTER_STATE")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("PRINTER_STATE", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_STATUS);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("PRINTER_STATUS")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("PRINTER_STATUS", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_SHARED);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "false";
			}
			// Boolean.valueOf treats anything other than "true", ignoring case, as false.
			if(((Boolean)dbRow.get("IS_SHARED_PRINTER")).booleanValue()!=Boolean.valueOf(temp).booleanValue()) {
				bVal = true;
				dbRow.set("IS_SHARED_PRINTER", Boolean.valueOf(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRINTER_SERVER);
			if(temp.compareTo((String)dbRow.get("SERVER_NAME"))!=0) {
				bVal = true;
				dbRow.set("SERVER_NAME", temp);
			}

			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	//----Processor Data -------
	private static Row isProcessorDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Same pattern for processors: dbRow is returned with changed fields set. Clock speed and
		// core count read placeholders as 0, the family is mapped before comparing, and a core
		// count that cannot be compared is forced to 0 instead of failing the update.
		String sourceMethod = "isProcessorDataModified";
		try{	
			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_SPEED);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("CLOCK_SPEED")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("CLOCK_SPEED", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_STEPPING);
			if(temp.compareTo((String)dbRow.get("STEPPING"))!=0) {
				bVal = true;
				dbRow.set("STEPPING", temp);
			}

			// An empty or "--" family becomes "Other"; anything else is looked up with
			// getProcessorFamilyFromDB, and if the lookup gives null or blank the raw reported
			// text is kept. Example: "--" stores "Other".
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_FAMILY);
			if(temp != null){
				String processorFamily = "Other";
				if(!(temp.trim().equalsIgnoreCase("")) && !(temp.trim().equalsIgnoreCase("--")))
				{
					processorFamily = InvWMIDataHandler.getProcessorFamilyFromDB(temp);
				}
				if(processorFamily != null && processorFamily.trim().length() > 0)
				{
					temp = processorFamily;
				}
				
				if(temp.compareTo((String)dbRow.get("FAMILY"))!=0) {
					bVal = true;
					dbRow.set("FAMILY", temp);
				}
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_SOCKET);
			if(temp.compareTo((String)dbRow.get("CHIP_SOCKET_TYPE"))!=0) {
				bVal = true;
				dbRow.set("CHIP_SOCKET_TYPE", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_VOLT);
			if(temp.compareTo((String)dbRow.get("VOLTAGE_CAPABILITY"))!=0) {
				bVal = true;
				dbRow.set("VOLTAGE_CAPABILITY", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_VERSION);
			if(temp.compareTo((String)dbRow.get("VERSION"))!=0) {
				bVal = true;
				dbRow.set("VERSION", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PROCESSOR_CORES);
			if(temp.equalsIgnoreCase("--")||temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "0";
			}
			
			// Unlike the other numeric fields, a parse failure or a null stored count is caught
			// here: NO_OF_CORES is set to 0 and the method carries on.
			try {
				if(((Integer)dbRow.get("NO_OF_CORES")).intValue()!=new Integer(temp).intValue()) {
					bVal = true;
					dbRow.set("NO_OF_CORES", new Integer(temp));
				}
			} catch(Exception e) {
				dbRow.set("NO_OF_CORES",0);
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occured while getting processor cores from database or from wmi DO. 0 will be inserted instead",e);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"the value from the wmi DO is "+temp);
			}
			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	//----NWAdapter Data ----

	private static Row isNWAdapterDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Compares network adapter settings; the DHCP flag defaults to false, and DHCP times and
		// index to 0, when a placeholder is reported. DHCP times and INDEX are cast to Long, so
		// those stored columns must hold Long values.
		String sourceMethod = "isNWAdapterDataModified";
		try{

			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DNSDOMAIN);
			if(temp.compareTo((String)dbRow.get("DNS_DOMAIN"))!=0) {
				bVal = true;
				dbRow.set("DNS_DOMAIN", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DNSHOST);
			if(temp.compareTo((String)dbRow.get("DNS_HOST_NAME"))!=0) {
				bVal = true;
				dbRow.set("DNS_HOST_NAME", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DHCPENABLED);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "false";
			}
			if(((Boolean)dbRow.get("IS_DHCP_ENABLED")).booleanValue()!=Boolean.valueOf(temp).booleanValue()) {
				bVal = true;
				dbRow.set("IS_DHCP_ENABLED", Boolean.valueOf(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DHCPEXPIRES);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Long)dbRow.get("DHCP_EXPIRED")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("DHCP_EXPIRED", new Long(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DHCPOBTAINED);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Long)dbRow.get("DHCP_LEASE_OBTAINED")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("DHCP_LEASE_OBTAINED", new Long(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DHCPSERVER);
			if(temp.compareTo((String)dbRow.get("DHCP_SERVER"))!=0) {
				bVal = true;
				dbRow.set("DHCP_SERVER", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_IPADDR);
			if(temp.compareTo((String)dbRow.get("IP_ADDR"))!=0) {
				bVal = true;
				dbRow.set("IP_ADDR", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_IPSUBNET);
			if(temp.compareTo((String)dbRow.get("IP_SUBNET"))!=0) {
				bVal = true;
				dbRow.set("IP_SUBNET", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_IPGATEWAY);
			if(temp.compareTo((String)dbRow.get("DEFAULT_IP_GATEWAY"))!=0) {
				bVal = true;
				dbRow.set("DEFAULT_IP_GATEWAY", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_NET_CONNECTION_STATUS);
			if(temp.compareTo((String)dbRow.get("NET_CONNECTION_STATUS"))!=0) {
				bVal = true;
				dbRow.set("NET_CONNECTION_STATUS", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_INDEX);
			if("--".equalsIgnoreCase(temp) || "-".equalsIgnoreCase(temp) || "".equalsIgnoreCase(temp))
			{
				temp = "0";
			}
			if(((Long)dbRow.get("INDEX")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("INDEX", new Long(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.NWADAPTER_DHCP_SERVER_SEARCH_ORDER);
			// A null search order is stored as "--" before comparing.
			if(null  == temp)
			{
				temp = "--";
			}
			if(temp.compareTo((String)dbRow.get("DNS_SERVER_SEARCH_ORDER"))!=0) {
				bVal = true;
				dbRow.set("DNS_SERVER_SEARCH_ORDER", temp);
			}
			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}
	//---- VideoCard Data ----

	private static Row isVideoControllerDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Compares video controller fields; RAM and install date compare as longs and resolutions
		// as ints, with "--", "-" and empty read as 0.
		String sourceMethod = "isVideoControllerDataModified";
		try{

			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_COMPATABILITY);
			if(temp.compareTo((String)dbRow.get("COMPATIBILITY"))!=0) {
				bVal = true;
				dbRow.set("COMPATIBILITY", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_RAM);

			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Long)dbRow.get("ADAPTER_RAM")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("ADAPTER_RAM", new Long(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_HORIRES);


			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("HORIZONTAL_RESOLUTION")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("HORIZONTAL_RESOLUTION", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_VERTRES);

			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("VERTICAL_RESOLUTION")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("VERTICAL_RESOLUTION", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_VERSION);

			if(temp.compareTo((String)dbRow.get("DRIVER_VERSION"))!=0) {
				bVal = true;
				dbRow.set("DRIVER_VERSION", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.VIDEOCONT_INSTALLDATE);

			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Long)dbRow.get("INSTALL_DATE")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("INSTALL_DATE", new Long(temp));
			}

			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	//---- Modem Data ----

	private static Row isModemDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Compares modem fields; both baud rates read placeholders as 0 and compare as ints.
		String sourceMethod = "isModemDataModified";
		try{

			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MODEM_TYPE);
			if(temp.compareTo((String)dbRow.get("TYPE"))!=0) {
				bVal = true;
				dbRow.set("TYPE", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MODEM_ATTCHEDTO);
			if(temp.compareTo((String)dbRow.get("ATTACHED_TO_PORT"))!=0) {
				bVal = true;
				dbRow.set("ATTACHED_TO_PORT", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MODEM_PHONE_BAUDRATE);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("MAX_BAUD_RATE_TO_PHONE")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("MAX_BAUD_RATE_TO_PHONE", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MODEM_PORT_BAUDRATE);


			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Integer)dbRow.get("MAX_BAUD_RATE_TO_PORT")).intValue()!=new Integer(temp).intValue()) {
				bVal = true;
				dbRow.set("MAX_BAUD_RATE_TO_PORT", new Integer(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MODEM_MODEL);
			if(temp.compareTo((String)dbRow.get("MODEL"))!=0) {
				bVal = true;
				dbRow.set("MODEL", temp);
			}

			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}
	//---- BIOS Data ----

	private static Row isBIOSDataModified(JSONObject hardwareData,Row dbRow) throws Exception
	{
		// Compares BIOS fields. The release date is read twice: once stored as a long, once turned
		// into a year for YEAR_OF_INSTALLATION. SMBIOS version and firmware type compare ignoring
		// case and never replace a stored value with "--" or "-".
		String sourceMethod = "isBIOSDataModified";
		try{



			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.BIOS_VERSION);
			if(temp.compareTo((String)dbRow.get("VERSION"))!=0) {
				bVal = true;
				dbRow.set("VERSION", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.BIOS_RELEASE_DATE);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			if(((Long)dbRow.get("RELEASE_DATE")).longValue()!=new Long(temp).longValue()) {
				bVal = true;
				dbRow.set("RELEASE_DATE", new Long(temp));
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.BIOS_RELEASE_DATE);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp = "0";
			}
			// The value is taken as epoch milliseconds. A year from 2000 up to the current year is
			// used as is; a year from 20000 to 20999 is divided by 10, so 20151 gives 2015;
			// anything else leaves yr at 0. Example: 0 ms gives a year before 2000, so yr stays 0.
			int yr = 0;
			Long dateval = new Long(temp);
			Date date = new Date(dateval);
			Calendar cobj = Calendar.getInstance();
			cobj.clear();
			cobj.setTime(date);
			
			Calendar cobj1 = Calendar.getInstance();
			cobj1.clear();
			cobj1.setTime(new Date(System.currentTimeMillis()));
			
			int releaseYr = cobj.get(Calendar.YEAR);
			if((releaseYr <= cobj1.get(Calendar.YEAR)) && releaseYr >= 2000){
				yr = releaseYr;
			}else{
				if(releaseYr/1000==20){
					yr = releaseYr/10;
				}
			}
			// Only a year from 1 up to the current year is written, so yr 0 leaves the stored year
			// alone. Example: 20999 divides to 2099, which exceeds the current year and is not
			// written.
			if(((Integer)dbRow.get("YEAR_OF_INSTALLATION")).intValue()!=yr
					&&yr>0
					&&yr<=cobj1.get(Calendar.YEAR)) {
				bVal = true;
				dbRow.set("YEAR_OF_INSTALLATION", new Integer(yr));
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.BIOS_SMBIOS_VERSION);			
			String dbValue = (String)dbRow.get("SMBIOS_VERSION");
			// equalsIgnoreCase against a null stored value is false, so a null SMBIOS_VERSION is
			// replaced by any non-placeholder report.
			if(!temp.equalsIgnoreCase(dbValue))
			{
				if(!temp.equalsIgnoreCase("--") && !temp.equalsIgnoreCase("-"))
				{
					bVal = true;
					dbRow.set("SMBIOS_VERSION", temp);	
				}	
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.FIRMWARE_TYPE);			
			 dbValue = (String)dbRow.get("FIRMWARE_TYPE");
			if(!temp.equalsIgnoreCase(dbValue)) 
			{				
				if(!temp.equalsIgnoreCase("--") && !temp.equalsIgnoreCase("-"))
				{
					bVal = true;
					dbRow.set("FIRMWARE_TYPE", temp);
				}
			}

			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * Compares motherboard fields. PRODUCT is rewritten whenever "--" is reported, even if already
	 * stored. INSTALL_DATE compares as longs with a null stored value read as 0; HOSTING_BOARD
	 * defaults to true for both a placeholder report and a null stored value.
	 */
	private static Row isMotherBoardDataModified(JSONObject hardwareData,
			Row dbRow) throws Exception {
		String sourceMethod = "isMotherBoardDataModified";
		try{

			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.SERIAL_NUMBER);
			if(temp.compareTo((String)dbRow.get("SERIAL_NUMBER"))!=0) {
				bVal = true;
				dbRow.set("SERIAL_NUMBER", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MOTHER_BOARD_MODEL);
			if(temp.compareTo((String)dbRow.get("MODEL"))!=0) {
				bVal = true;
				dbRow.set("MODEL", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MOTHER_BOARD_PRODUCT);
			if(temp.compareTo((String)dbRow.get("PRODUCT"))!=0||temp.equalsIgnoreCase("--")) {
				bVal = true;
				dbRow.set("PRODUCT", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MOTHER_BOARD_VERSION);
			if(temp.compareTo((String)dbRow.get("VERSION"))!=0) {
				bVal = true;
				dbRow.set("VERSION", temp);
			}
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MOTHER_BOARD_INSTALL_DATE);
			if(temp.equalsIgnoreCase("--")||temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "0";
			}
			
			Object value = dbRow.get("INSTALL_DATE");

			// parseLong throws on any non-numeric text left after the placeholder check, failing
			// the whole motherboard update.
			Long tempIns = Long.parseLong(temp);
			Long insDate = 0L;
			if(value != null){
				insDate = Long.parseLong(String.valueOf(value));
			}

			if(insDate.compareTo(tempIns)!=0) {
				bVal = true;
				dbRow.set("INSTALL_DATE", tempIns);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MOTHER_BOARD_PART_NUMBER);
			if(temp.compareTo((String)dbRow.get("PART_NUMBER"))!=0) {
				bVal = true;
				dbRow.set("PART_NUMBER", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.HOSTING_BOARD);
			if(temp.compareTo("--")==0 || temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "true";
			}
			

			Boolean tempHos = Boolean.parseBoolean(temp);
			value = dbRow.get("HOSTING_BOARD");

			Boolean dbHos = Boolean.TRUE;
			if(value != null){
				dbHos = Boolean.parseBoolean(String.valueOf(value));
			}
			
			// Both Booleans come from autoboxing, which uses the shared TRUE and FALSE instances,
			// so != compares values here. Example: reported "--" becomes true and stored null
			// becomes TRUE, so nothing changes.
			if(dbHos != tempHos) {
				bVal = true;
				dbRow.set("HOSTING_BOARD", tempHos);
			}

			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.PRIMARY_BUS_TYPE);
			if(temp.compareTo((String)dbRow.get("PRIMARY_BUS_TYPE"))!=0) {
				bVal = true;
				dbRow.set("PRIMARY_BUS_TYPE", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.SECONDARY_BUS_TYPE);
			if(temp.compareTo((String)dbRow.get("SECONDARY_BUS_TYPE"))!=0) {
				bVal = true;
				dbRow.set("SECONDARY_BUS_TYPE", temp);
			}

			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * Compares mapped drive fields, including DEVICE_ID. PERSISTENT defaults to true for a
	 * placeholder report and a null stored value; FREE_SPACE and SIZE are trimmed and parsed as
	 * longs, a null stored value counting as 0. Example: reported " 1024 " against stored 2048
	 * stores 1024.
	 */
	private static Row isMappedDriveDataModified(JSONObject hardwareData, Row dbRow) throws Exception 
	{
		String sourceMethod = "isMappedDriveDataModified";
		try{

			boolean bVal = false;
			String temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_CONNECTION_STATE);
			if(temp.compareTo((String)dbRow.get("CONNECTION_STATE"))!=0) {
				bVal = true;
				dbRow.set("CONNECTION_STATE", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_DISPLAY_TYPE);
			if(temp.compareTo((String)dbRow.get("DISPLAY_TYPE"))!=0) {
				bVal = true;
				dbRow.set("DISPLAY_TYPE", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_ACCESS_MASK);
			if(temp.compareTo((String)dbRow.get("ACCESS_MASK"))!=0) {
				bVal = true;
				dbRow.set("ACCESS_MASK", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_PERSISTENT);
			if(temp.equalsIgnoreCase("--")||temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "true";
			}
			

			Boolean tempHos = Boolean.parseBoolean(temp);
			Object value = dbRow.get("PERSISTENT");

			Boolean dbHos = Boolean.TRUE;
			if(value != null){
				dbHos = Boolean.parseBoolean(String.valueOf(value));
			}
			
			if(dbHos != tempHos) {
				bVal = true;
				dbRow.set("PERSISTENT", tempHos);
			}

			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_PROVIDER_NAME);
			if(temp.compareTo((String)dbRow.get("PROVIDER_NAME"))!=0) {
				bVal = true;
				dbRow.set("PROVIDER_NAME", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_REMOTE_PATH);
			if(temp.compareTo((String)dbRow.get("REMOTE_PATH"))!=0) {
				bVal = true;
				dbRow.set("REMOTE_PATH", temp);
			}

			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_RESOURCE_TYPE);
			if(temp.compareTo((String)dbRow.get("RESOURCE_TYPE"))!=0) {
				bVal = true;
				dbRow.set("RESOURCE_TYPE", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_USER_NAME);
			if(temp.compareTo((String)dbRow.get("USER_NAME"))!=0) {
				bVal = true;
				dbRow.set("USER_NAME", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_DEVICE_ID);
			if(temp.compareTo((String)dbRow.get("DEVICE_ID"))!=0) {
				bVal = true;
				dbRow.set("DEVICE_ID", temp);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_FILE_SYSTEM);
			if(temp.compareTo((String)dbRow.get("FILE_SYSTEM"))!=0) {
				bVal = true;
				dbRow.set("FILE_SYSTEM", temp);
			}

			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_FREE_SPACE);
			if(temp.equalsIgnoreCase("--")||temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "0";
			}
			
			value = dbRow.get("FREE_SPACE");

			Long tempIns = Long.parseLong(temp.trim());
			Long insDate = 0L;
			if(value != null){
				insDate = Long.parseLong(String.valueOf(value).trim());
			}

			if(insDate.compareTo(tempIns)!=0) {
				bVal = true;
				dbRow.set("FREE_SPACE", tempIns);
			}
			
			temp = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MAPPED_LOGICAL_DISK_SIZE);
			if(temp.equalsIgnoreCase("--")||temp.compareTo("-")==0 || temp.compareTo("")==0)
			{
				temp  = "0";
			}
			
			value = dbRow.get("SIZE");

			tempIns = Long.parseLong(temp.trim());
			insDate = 0L;
			if(value != null){
				insDate = Long.parseLong(String.valueOf(value).trim());
			}

			if(insDate.compareTo(tempIns)!=0) {
				bVal = true;
				dbRow.set("SIZE", tempIns);
			}
			return dbRow;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * True when isWMIDataSyncWithDB reports that the parsed row and stored row differ for this
	 * type; any failure becomes SyMException.
	 */
	private  static boolean isHWDataModified(int nClassID,Row dbRow,Row parsedRow) throws SyMException
	{
		String sourceMethod = "isHWDataModified";

		boolean bRet = false;

		try
		{
			if(!InvWMIDataHandler.isWMIDataSyncWithDB(parsedRow,dbRow,nClassID))
			{
				bRet = true;
			}
			return bRet;
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,InventoryDataPopulator.computerName+": Error occured for while checking hardware data is modified or not : ",ex);
			throw new SyMException(1001, ex);

		}		
	}		
	
	/**
	 * Builds the key set for one SID's reported devices, later checked by deleteRemovedHardwares.
	 * Each key is name + device ID + manufacturer + the SID's user id, plus the serial number for
	 * monitors, stored as both key and value. Example: "DiskA", "D1", "Vendor", user id 5 gives
	 * "DiskAD1Vendor5". An empty manufacturer stays empty, which deleteRemovedHardwares allows
	 * for. Duplicate devices give one key.
	 */
	private static HashMap getNormalizedData(JSONObject inventoryData,int hwType,String sid) throws SyMException
	{
		String sourceMethod = "getNormalizedData";
		int noOFHardwares = 0;
		HashMap hardwareKeys = new HashMap();

		try {

				int user_id = 0;
				Hashtable<String, Integer> userMapping  = (Hashtable<String, Integer>) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping",2);

				if(userMapping == null) {
					userMapping = new Hashtable<String, Integer>();
				}
				if(userMapping.containsKey(sid)) {
					user_id = (int)userMapping.get(sid);
				}
				JSONArray hardwaresForSID = inventoryData.optJSONArray(sid);
				// An empty key set makes deleteRemovedHardwares treat the type's stored components
				// in hardwareUpdateDO as removed, apart from monitors with no InvMonitor row.
				if(hardwaresForSID == null || (hardwaresForSID.get(0) == null)|| (hardwaresForSID.get(0).equals(null))) {
					return hardwareKeys;
				}
					noOFHardwares = hardwaresForSID.length();
					for (int i = 0; i < noOFHardwares; i++) 	
					{
						try{
							JSONObject hardwareData = hardwaresForSID.getJSONObject(i);

							String hardwareName = InventoryDataHandler.getHWName(hardwareData, hwType);					
							String deviceId = InventoryDataHandler.getDeviceID(hardwareData, hwType);
							int propertyID = InvObject.getManufacturerPropertyID(hwType);
							String strMfgName = InventoryDataHandler.getManufacturerName(hardwareData,propertyID);

							// concat throws NullPointerException when a part is null; that is
							// caught below and the device then adds no key.
							String hardwareKey = hardwareName.concat(deviceId).concat(strMfgName).concat(Integer.toString(user_id));
							if(hwType == InvObject.MONITOR)
							{
								String serialNumber = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MONITOR_SERIAL_NUMBER).toString();
								hardwareKey = hardwareKey.concat(serialNumber);
							}
							hardwareKeys.put(hardwareKey,hardwareKey);
						}catch (NullPointerException e) {
							SyMLogger.error(logger, sourceClass, sourceMethod,
									"NullPointerException occurred while deleting removed hardware data : ",e);
						}
					}

		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,InventoryDataPopulator.computerName+": Error occured for while creating key to check removed hardware : ",ex);
			throw new SyMException(1001, ex);

		}		
		return hardwareKeys;
	}
	
	/**
	 * Machine-level form of the key builder: the array sits under the type number and the user id
	 * part is always 0. Example: "DiskA", "D1", "Vendor" gives "DiskAD1Vendor0", which matches the
	 * stored key that deleteRemovedHardwares builds when newMapping is empty.
	 */
	private static HashMap getNormalizedData(JSONObject inventoryData,int hwType) throws SyMException {
		
		String sourceMethod = "getNormalizedData";
		int noOFHardwares = 0;
		HashMap hardwareKeys = new HashMap();

		try {
				int user_id = 0;
				JSONArray hardwaresForSID = inventoryData.optJSONArray(Integer.toString(hwType));
				if(hardwaresForSID == null || (hardwaresForSID.get(0) == null)|| (hardwaresForSID.get(0).equals(null))) {
						return hardwareKeys;
					}
					
					noOFHardwares = hardwaresForSID.length();
					for (int i = 0; i < noOFHardwares; i++) 	
					{
						try{
							JSONObject hardwareData = hardwaresForSID.getJSONObject(i);

							String hardwareName = InventoryDataHandler.getHWName(hardwareData, hwType);					
							String deviceId = InventoryDataHandler.getDeviceID(hardwareData, hwType);
							int propertyID = InvObject.getManufacturerPropertyID(hwType);
							String strMfgName = InventoryDataHandler.getManufacturerName(hardwareData,propertyID);
							
							if(strMfgName == "")
							{
								strMfgName = "Unknown";
							}
							String hardwareKey = hardwareName.concat(deviceId).concat(strMfgName).concat(Integer.toString(user_id));
							if(hwType == InvObject.MONITOR)
							{
								String serialNumber = InventoryDataHandler.getValueFromJSONObject(hardwareData,InvObject.MONITOR_SERIAL_NUMBER).toString();
								hardwareKey = hardwareKey.concat(serialNumber);
							}
							hardwareKeys.put(hardwareKey,hardwareKey);
						}catch (NullPointerException e) {
							SyMLogger.error(logger, sourceClass, sourceMethod,
									"NullPointerException occurred while deleting removed hardware data : ",e);
						}
					}

		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,InventoryDataPopulator.computerName+": Error occured for while creating key to check removed hardware : ",ex);
			throw new SyMException(1001, ex);

		}		
		return hardwareKeys;
	}

	/**
	 * Deletes every stored component of type hwType in hardwareUpdateDO whose rebuilt key is not
	 * in hardwareKeys, and returns one history entry per deletion. Stored keys use the InvHW name,
	 * the component's device ID, the stored manufacturer name and a user id. For known
	 * manufacturers a matched key is removed from hardwareKeys, so each reported key keeps one
	 * stored component. Example: two stored components keyed "DiskAD1Vendor0" and one reported
	 * device keep the first and delete the second.
	 */
	private static List deleteRemovedHardwares(HashMap hardwareKeys,int hwType,String sid) throws SyMException
	{
		String sourceMethod = "deleteRemovedHardwares";

		// When the cache is absent an empty table is used, and newMapping then stays empty.
		Hashtable<String, Object> userComponentMapping  = (Hashtable<String, Object>) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping",2);
		if(userComponentMapping == null) {
			userComponentMapping = new Hashtable<String, Object>();
		}
		Hashtable newMapping = new Hashtable<String, Object>();
		// Built only for diff scans or a SID; each cached user component costs one database query
		// in getModifiedHashTable.
		if(InventoryDataPopulator.isDiffScan || sid != null){
			newMapping = getModifiedHashTable(userComponentMapping);
		}

		try
		{
			List lisDeletedHistory = new ArrayList();

			Column column = Column.getColumn("InvHW", "COMPONENT_TYPE");
			Criteria crit = new Criteria(column,new Integer(hwType), QueryConstants.EQUAL);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria : {0}", new Object[]{crit});
			int i = 1;
			// Both loops iterate over clones so that deleteRows on hardwareUpdateDO inside the
			// loop does not disturb the iterators.
			DataObject hardwareDataObject = (DataObject) hardwareUpdateDO.clone();
			Iterator iter = hardwareDataObject.getRows("InvHW", crit);
			while(iter.hasNext())
			{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW Iterator : "+i);
				i++;

				Row hwRow = (Row)iter.next();
				// The manufacturer name is resolved through hardwareUpdateDO by ID; with no row it
				// is "Unknown", which routes the key check into the unknown branch below.
				Row hwManRow = InvHWDataPopulator.getManufacturerRow(InventoryDataPopulator.computerName,hardwareUpdateDO,hwRow.get("MANUFACTURER_ID"));

				String manufacturer = "Unknown";
				if(hwManRow != null){
					manufacturer = hwManRow.get("MANUFACTURER_NAME").toString();
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW row : {0}", new Object[]{hwRow});
				String hardwareName = (String)hwRow.get("HW_NAME");
				Column col1 = Column.getColumn("InvHWComponent", "HW_ID");
				Criteria crit1 = new Criteria(col1, (Long)hwRow.get("HW_ID"), QueryConstants.EQUAL);
				DataObject hwCompDO = (DataObject) hardwareUpdateDO.clone();
				Iterator hwCompIter = hwCompDO.getRows("InvHWComponent", crit1);
				while (hwCompIter.hasNext())
				{ 
					boolean toBeDeleted = false;

					Row hwCompRow = (Row)hwCompIter.next();
					Long compID = (Long)hwCompRow.get("COMPONENT_ID");
					
					// In a diff scan, or for one user's entries, the user id comes from the
					// component-to-user map built by getModifiedHashTable. Otherwise newMapping
					// stays empty and every stored key ends in "0", matching the machine-level
					// full-scan keys, which also use user id 0.
					Object user_id = newMapping.get(compID);
					if(user_id == null) {
						user_id = 0;
					}
					
					String deviceId = (String)hwCompRow.get("DEVICE_ID");	
					String hardwareKey = hardwareName.concat(deviceId).concat(manufacturer).concat(user_id.toString());


					// Matches in this branch leave hardwareKeys unchanged, so one reported device
					// can keep several stored components with an unknown manufacturer.
					if(manufacturer.equalsIgnoreCase("unknown"))
					{
						// An unknown manufacturer may have been reported as empty, "-" or "--"
						if(!hardwareKeys.containsKey(hardwareKey) && !hardwareKeys.containsKey(hardwareName.concat(deviceId).concat("").concat(user_id.toString())) 
								&& !hardwareKeys.containsKey(hardwareName.concat(deviceId).concat("-").concat(user_id.toString()))
								&& !hardwareKeys.containsKey(hardwareName.concat(deviceId).concat("--").concat(user_id.toString())))
						{
							toBeDeleted = true;
						}
					}
					else
					{
						if(!hardwareKeys.containsKey(hardwareKey))
						{
							toBeDeleted = true;
						}
						else if(hardwareKeys.containsKey(hardwareKey))
						{
							hardwareKeys.remove(hardwareKey);
						}
					}

					// Monitors ignore the result above and are decided by serial number: kept when
					// key+serial or key+"-" was reported, which consumes that key, and also kept
					// when no InvMonitor row exists. Example: stored key "MonA1Vendor0" with
					// serial "S9" survives only if "MonA1Vendor0S9" or "MonA1Vendor0-" is in the
					// set.
					if(hwType == InvObject.MONITOR)
					{
						toBeDeleted = false;
						Row serialRow = hardwareUpdateDO.getRow("InvMonitor", new Criteria(Column.getColumn("InvMonitor", "COMPONENT_ID"), hwCompRow.get("COMPONENT_ID"), QueryConstants.EQUAL));

						if(serialRow != null)
						{
							String serialNumber = serialRow.get("SERIAL_NUMBER").toString();
							boolean serialNo = hardwareKeys.containsKey(hardwareKey.concat(serialNumber));

							if(!serialNo)
							{
								serialNo = hardwareKeys.containsKey(hardwareKey.concat("-"));
								if(!serialNo)
								{	
									toBeDeleted = true;
								}
								else
								{
									hardwareKeys.remove(hardwareKey.concat("-"));
								}

							}
							else
							{
								hardwareKeys.remove(hardwareKey.concat(serialNumber));
							}
			    		}
					}

					
					if(toBeDeleted)
					{
						lisDeletedHistory.add(deleteRemovedHardware(compID, hwRow, hwCompRow,manufacturer,hwType,deviceId));

						logRemovedHardwares(compID, hwType, deviceId, hwRow);
					}
				}

			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted Hardware history list : {0}", new Object[]{lisDeletedHistory});

			return lisDeletedHistory;
		}
		catch (DataAccessException ex1) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured ",ex1);
			throw new SyMException(1001, ex1);
		}
		catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured ",ex2);
			throw new SyMException(1001, ex2);
		}
	}

	
	/**
	 * Writes one mail/access log entry for a removed component through InvAlertsHandler. The entry
	 * carries state "Deleted", hardware name, computer, domain, type name and a device ID taken
	 * from the additional details, "--" when absent. Driver date, hardware ID and location fields
	 * are filled for keyboards, pointing devices and USB hubs, partly for mapped drives, and are
	 * "--" for other types.
	 */
	private static void logRemovedHardwares(Long compID, int hwType,
			String deviceId, Row hwRow) {

		InvAlertsHandler alertsHandler = new InvAlertsHandler();
		alertsHandler.doMailAccessFileHandling();
		
		// getAdditionalHWDetails is queried by component ID and type; any property it lacks
		// becomes "--" or "0" below.
		Properties additionalDetails = alertsHandler.getAdditionalHWDetails(compID,hwType);
		
		Object driverDate = additionalDetails.get("DRIVER_INF_DATE");
		Object deviceID = additionalDetails.get("DEVICE_ID");
		Object hwId = additionalDetails.get("HARDWARE_ID");
		Object locationInf = additionalDetails.get("LOCATION_INFORMATION");
		Object locationPath = additionalDetails.get("LOCATION_PATH");
		
		Properties props = new Properties();
		props.put("state", "Deleted");
		props.put("hwName", hwRow.get("HW_NAME").toString());
		props.put("comp", InventoryDataPopulator.computerName);
		props.put("domain", InventoryDataPopulator.domainName);
		props.put("hwType", InvDBUtil.getInvObjectName(hwType));
		props.put("deviceId", deviceID == null ? "--" : deviceID.toString());
		
		if(hwType == InvObject.KEYBOARD || hwType == InvObject.POINTINGDEV || hwType == InvObject.USBHUB){
			// For these three types the driver date is formatted by getDriverInfDate, with "0"
			// passed when none is known; mapped drives store the raw value.
			props.put("driverInf", InvAlertsHandler.getDriverInfDate(driverDate == null ? "0" : driverDate.toString()));

			props.put("hwId", hwId == null ? "--" :hwId.toString());
			props.put("locInf", locationInf == null ? "--" :locationInf.toString());
			props.put("locPath", locationPath == null ? "--" :locationPath.toString());
		}else if(hwType == InvObject.MAPPED_LOGICAL_DISK){
			props.put("driverInf", driverDate == null ? "--" : driverDate.toString());
			props.put("hwId", hwId == null ? "--" :hwId.toString());
			props.put("locInf", locationInf == null ? "--" :locationInf.toString());
			props.put("locPath", "--");
			
		}else{
			props.put("driverInf", "--");
			props.put("hwId","--");
			props.put("locInf", "--");
			props.put("locPath", "--");
			
		}
		
		if(props != null)
		{
			alertsHandler.doMailAccessLogEntries(props);
		}
	}


	/**
	 * Builds a map from installed component ID to user id by querying InvHWInstalledToUserRel once
	 * for each user component in userComponentMapping. The user id comes from userMapping under
	 * the same SID key, 0 when absent. A DataAccessException is logged and the entries gathered so
	 * far are returned. Example: a SID mapped to user 5 and user component 40 with installed IDs
	 * 11 and 12 gives {11=5, 12=5}.
	 */
	public static  Hashtable getModifiedHashTable(Hashtable userComponentMapping) 
	{
		String sourceMethod = "getModifiedHashTable";

		Hashtable newMapping = new Hashtable();
		Enumeration enumeration = userComponentMapping.keys();
		Hashtable<String, Integer> userMapping  = (Hashtable<String, Integer>) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping",2);
		if(userMapping == null) {
			userMapping = new Hashtable<String, Integer>();
		}
		
		try {
			while(enumeration.hasMoreElements())
			{
				Object key = enumeration.nextElement();
				int user_id = 0;
				if(userMapping.containsKey(key)) {
					user_id = (int)userMapping.get(key);
				}
				// Values of this class are skipped without a query, so their components get no
				// entry and count as user id 0 in deleteRemovedHardwares.
				if(userComponentMapping.get(key).getClass().toString().contains("UniqueValueHolder")) {
					continue;
				}
				Criteria criteria = new Criteria(Column.getColumn("InvHWInstalledToUserRel", "USER_COMPONENT_ID"), userComponentMapping.get(key), QueryConstants.EQUAL);
				
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHWInstalledToUserRel"));
				selectQuery.addSelectColumn(new Column("InvHWInstalledToUserRel","USER_COMPONENT_ID"));
				selectQuery.addSelectColumn(new Column("InvHWInstalledToUserRel","HW_INSTALLED_ID"));
				selectQuery.setCriteria(criteria);

				DataObject dataObject = DataAccess.get(selectQuery);

				if(dataObject !=null && !dataObject.isEmpty())
				{
					Iterator iterator = dataObject.getRows("InvHWInstalledToUserRel");
					if(iterator != null)
					{
						while(iterator.hasNext())
						{
							Row row = (Row)iterator.next();

							// A component linked to several users keeps the user id of the last
							// SID enumerated.
							newMapping.put(row.get("HW_INSTALLED_ID"),user_id);
						}
					}
				}
			}
		}
		catch (DataAccessException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured ", e);
		}
		return newMapping;
	}

	/**
	 * Consumes the caller's iterator as it goes; rows passed over here are not returned again.
	 */
	private static Row getHWCompRow(Iterator hwCompRows,HashMap processedCompIds) {
		
		Row row = null;

		while (hwCompRows.hasNext())
		{ 
			row = (Row)hwCompRows.next();

			// This returns the first component not yet claimed in this batch and records it. If
			// all are claimed, or the iterator is empty, null is returned.
			if(!processedCompIds.containsKey(row.get("COMPONENT_ID")))
			{
				processedCompIds.put(row.get("COMPONENT_ID"), row.get("COMPONENT_ID"));
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Returns an iterator over dobj's InvHWComponent rows with this HW_ID and DEVICE_ID. For a
	 * positive user id, or during a user scan, rows are further limited to the component IDs that
	 * getUserHWMapping links to the SID's user component, resolved against hardwareUpdateDO rather
	 * than dobj. A failure is logged with the whole DataObject and rethrown as SyMException.
	 */
	public static Iterator getInvHWComponentRow( String strComputer,DataObject dobj, Long hwID, String deviceID,int user_id,String sid) throws SyMException	{

		String sourceMethod = "getInvHWComponentRow";

		try
		{
			Column col1 = Column.getColumn("InvHWComponent", "HW_ID");
			Criteria crit1 = new Criteria( col1 , hwID,QueryConstants.EQUAL );

			Column col2 = Column.getColumn("InvHWComponent","DEVICE_ID");
			Criteria crit2 = new Criteria( col2 , deviceID,QueryConstants.EQUAL );
			crit1 = crit1.and(crit2);

			if(user_id > 0 || InventoryDataPopulator.isUserScan)
			{
				Hashtable<String, Object> userComponentMapping  = (Hashtable<String, Object>) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping",2);
				if(userComponentMapping == null) {
					userComponentMapping = new Hashtable<String, Object>();
				}
				// String.valueOf turns a missing mapping into the text "null", which the next
				// check filters out along with UniqueValueHolder values; in those cases no user
				// filter is added.
				String userMappedID = String.valueOf(userComponentMapping.get(sid));
				if(userMappedID != null && !userMappedID.equalsIgnoreCase("null") && !userComponentMapping.get(sid).getClass().toString().contains("UniqueValueHolder"))
				{	
					long userComponentID = Long.parseLong(userMappedID);
					crit1 =crit1.and(new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), InvDBUtil.getInstance().getUserHWMapping(Long.valueOf(userComponentID), hardwareUpdateDO), QueryConstants.IN));			
				}
			}

			Iterator iterator   = dobj.getRows("InvHWComponent",crit1);			
			return iterator;	
		}
		catch (Exception ex)
		{
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Exception occured for:\nDataObject : "+dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod,strComputer+": Error occured for Device ID : "+deviceID	, ex);
			throw new SyMException(1001, ex);

		}
	}	
	
	/**
	 * Deletes one known component from hardwareUpdateDO by COMPONENT_ID after building its
	 * deletion history and logging it. Unlike deleteHardware it does no lookup, since
	 * deleteRemovedHardwares already holds the InvHW and component rows.
	 */
	private static Hashtable deleteRemovedHardware(Long componentID,Row hwRow, Row hwcompRow, String strMfgName, int hwType,  String deviceId) throws SyMException 
	{
		String sourceMethod = "deleteHardware";	
		Hashtable lisDeletedHistory = new Hashtable();

		try 
		{
				Criteria deleteCriteria = new Criteria(new Column("InvComponent", "COMPONENT_ID"), componentID, QueryConstants.EQUAL);
				lisDeletedHistory = constructHWHistory(hwRow, hwcompRow, 3,strMfgName);

				logRemovedHardwares((Long)hwcompRow.get("COMPONENT_ID"),hwType,deviceId,hwRow);
				hardwareUpdateDO.deleteRows("InvComponent", deleteCriteria);
			} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while deleting hardware data : ",e);
			throw new SyMException(1001, e);			
		}catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while deleting hardware data : ", e);
			throw new SyMException(1001, e);
		}
		return lisDeletedHistory;
	}
}
