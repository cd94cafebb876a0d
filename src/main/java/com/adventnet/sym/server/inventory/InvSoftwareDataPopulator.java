/*
 * Reconciles the software section of an agent inventory report with the stored InvSW, InvSWExtn,
 * InvSWInstalled, InvComponent and related rows of one computer, whose name, resource ID and
 * customer ID come from InventoryDataPopulator's static fields. populateSoftwareData picks a
 * differential, full or per-user path. Each path walks SIDs and entries and routes them to
 * addSoftwareData, updateSoftwareData or the delete methods, and OS_EXT entries go to the OS
 * methods. Edits to stored rows gather in the static softwareDO and new rows in softwareAddDO, and
 * both are later merged into InventoryDataPopulator's update and add DataObjects. Add and delete
 * steps return history Hashtables, which are collected into the returned list.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, from getInstance, carries swListForAppDef; every other member is static.
 * The methods below therefore pass state through softwareDO, softwareAddDO and
 * InventoryDataPopulator's fields as well as through parameters.
 */
public class InvSoftwareDataPopulator {
	
	/**
	 * SID key, compared ignoring case, that marks the operating-system entry. Entries under it get
	 * version "-" and family "2" and are handled by addOrUpdateOSData and addOSData instead of the
	 * per-user installed-row logic.
	 */
	public static final String OS_INDEX = "OS_EXT";

	/**
	 * Architecture used when the agent reports DEFAULT_STRING for it. It is also the fixed
	 * architecture of the extension row that addOrUpdateOSData builds for a new OS entry.
	 */
	public static final String BIT_64 = "64-bit";
	
	/**
	 * Placeholder held by agent data for an absent value. It is checked for architecture, edition
	 * type, CD key, product ID, family and the installed-date string. It is also the default
	 * manufacturer, architecture and SID in uninstall alerts.
	 */
	public static final String DEFAULT_STRING = "--";

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static InvSoftwareDataPopulator softwareDataPopulator = null;

	private static String sourceClass = "InvSoftwareDataPopulator";

	private static Logger logger = Logger.getLogger("InventoryLog");
    private static Logger invUnslogger = Logger.getLogger("InvUninstallLogger");
    

	/**
	 * Passed to createInvComponentRow for the OS component that addOSData creates; ordinary
	 * software components are created with 50 instead.
	 */
	private static int softwareCategory = 3;

	/**
	 * Working copy of stored software rows; rows edited or deleted here reach the database when it
	 * is merged into InventoryDataPopulator.inventoryUpdateDO. populateUserSoftWareData replaces
	 * it for each SID, and populateDiffSWData replaces it once per call. getSWExtnRow,
	 * deleteSoftware and updateSoftwareData read it, so it must be set before they run.
	 */
	private static DataObject softwareDO = null;

	/**
	 * Collects rows to insert: InvSW, InvManagedSW, InvSWExtn, InvComponent, InvSWInstalled, CD
	 * key and user relation rows. populateSoftwareData merges it into
	 * InventoryDataPopulator.inventoryAddDO after whichever path ran, and each path replaces it
	 * before adding rows.
	 */
	private static DataObject softwareAddDO = null;
	
	/**
	 * Grows by one entry (name, version, swId and guid "--") for each InvSW row that
	 * addSoftwareData creates; nothing in this class clears it.
	 */
	public ArrayList swListForAppDef = new ArrayList();

	/**
	 * Returns the shared instance of this class.
	 * 
	 * @return InvSoftwareDataPopulator
	 */
	public static InvSoftwareDataPopulator getInstance() {
		if (softwareDataPopulator == null) {
			softwareDataPopulator = new InvSoftwareDataPopulator();
		}
		return softwareDataPopulator;
	}

	/**
	 * This method is used to form the Software DataObject to inject it into
	 * systems DB
	 * 
	 * @param inventoryData
	 * @param isUserData
	 * @param isDiffData
	 * @return List
	 * @throws  SyMException
	 */
	public static List populateSoftwareData(JSONObject inventoryData,
			boolean isUserData, boolean isDiffData) throws SyMException {
		String sourceMethod = "populateSoftwareData";
		List listHistory = new ArrayList();
		try {
			// Stored software rows for this computer, fetched with the isUserData flag. The
			// differential path uses them as the baseline for adds and merges them into softwareDO
			// for removals and updates.
			DataObject softwareObject = InvDBUtil.getInventoryDataInDB(
					InventoryDataPopulator.computerName,
					InventoryDataPopulator.resourceID, InvObject.SOFTWARE,
					InventoryDataPopulator.customerID, isUserData);
			// isDiffData is checked first, so a differential report takes that path even when
			// isUserData is true. Otherwise a false isUserData reads the full report under key
			// "18", and a true one treats inventoryData itself as the SID-keyed software map.
			if (isDiffData) {
				listHistory = populateDiffSWData(inventoryData, softwareObject);
			} else if (!isUserData) {
				List swHistory = populateSoftWareData(inventoryData,
						softwareObject);
				listHistory.addAll(swHistory);
			} else if (isUserData) {
				// populateUserSoftWareData adds to softwareAddDO without replacing it, so a fresh
				// one is made here; that keeps rows of an earlier call from being merged a second
				// time.
				softwareAddDO = new WritableDataObject();
				List swHistory = populateUserSoftWareData(inventoryData);
				listHistory.addAll(swHistory);
			}
			// Done once after any path, so the add rows of every SID reach inventoryAddDO
			// together; the update rows were already merged into inventoryUpdateDO inside the
			// paths.
			if (softwareAddDO != null) {
				InventoryDataPopulator.inventoryAddDO.merge(softwareAddDO);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating software details...");
			return listHistory;
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while populating software data : ",
					e);
			// Both catch blocks log and rethrow as SyMException code 1001 wrapping the cause, so
			// callers see one exception type.
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating software data : ", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Populate all the Software data in DataObject - Used full scan
	 * 
	 * @param inventoryData
	 * @param softwareObject
	 * @return List
	 * @throws  SyMException
	 */
	private static List populateSoftWareData(JSONObject inventoryData,
			DataObject softwareObject) throws SyMException {
		String sourceMethod = "populateSoftWareData";
		List listHistory = new ArrayList();
		// Full scan: the software map sits under key "18" of the report. When that key is missing
		// or not an object, the result is an empty list and no rows are touched.
		JSONObject softwareData = inventoryData.optJSONObject(Integer
				.toString(18));
		if (softwareData != null) {
			softwareAddDO = new WritableDataObject();
			listHistory = populateUserSoftWareData(softwareData);
		}
		return listHistory;
	}

	/**
	 * Adds or updates the installed row of the operating system and its
	 * computer-to-OS relation.
	 * 
	 * @return the installed row of the operating system
	 * @throws  SyMException
	 */
	private static Row addOSData(Row softwareRow, Row swExtnRow,
			JSONObject softwareData, ArrayList columnsList, int index)
			throws SyMException {
		String sourceMethod = "addOSData";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
		Row swInstalledRow;
		Row newSWInstalledRow;
		try {
			Row componentRow = null;
			swInstalledRow = null;
			Row computerOSRelRow = null;
			// The new installed row carries the agent's values plus this software's IDs and the
			// current time. Depending on the branch below, it is inserted as is or copied onto the
			// stored OS installed row.
			newSWInstalledRow = createInstalledRow(softwareData, columnsList,
					index);
			newSWInstalledRow.set("SOFTWARE_ID", softwareRow.get("SOFTWARE_ID"));
			newSWInstalledRow.set("SOFTWARE_EXTN_ID", swExtnRow.get("SOFTWARE_EXTN_ID"));
			newSWInstalledRow.set("DETECTED_TIME", Long.valueOf(System
					.currentTimeMillis()));
			// The stored OS data decides the branch: with no InvComputerOSRel row a new OS
			// component is created, otherwise the existing relation's component is reused.
			DataObject osObject = InvDBUtil.getInventoryDataInDB(
					InventoryDataPopulator.computerName,
					InventoryDataPopulator.resourceID, InvObject.OS,
					InventoryDataPopulator.customerID, false);
			if (osObject == null || null == osObject.getRow("InvComputerOSRel")) {
				// New OS: a component of softwareCategory, an InvSWInstalledCDKey row holding only
				// COMPONENT_ID, and the installed row are queued in softwareAddDO, all sharing the
				// new COMPONENT_ID.
				componentRow = InventoryDataHandler.createInvComponentRow(softwareCategory);
				newSWInstalledRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
				Row msRow = new Row("InvSWInstalledCDKey");
				msRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
				softwareAddDO.addRow(msRow);
				softwareAddDO.addRow(componentRow);
				softwareAddDO.addRow(newSWInstalledRow);
			} else {
				// Existing OS: the stored installed row with the relation's COMPONENT_ID takes
				// every new value. COMPONENT_ID is set back after setAll, because
				// newSWInstalledRow is given none in this branch, and the edited osObject is
				// merged into softwareDO. If no installed row has that COMPONENT_ID, setAll throws
				// and the catch turns it into SyMException 1001.
				computerOSRelRow = osObject.getRow("InvComputerOSRel");
				swInstalledRow = osObject.getRow(
						"InvSWInstalled",
						new Criteria(Column.getColumn("InvSWInstalled",
								"COMPONENT_ID"), computerOSRelRow
								.get("COMPONENT_ID"), QueryConstants.EQUAL));
				swInstalledRow.setAll(newSWInstalledRow.getValues());
				swInstalledRow.set("COMPONENT_ID", computerOSRelRow
						.get("COMPONENT_ID"));
				osObject.updateRow(swInstalledRow);
				softwareDO.merge(osObject);
			}
			// The relation row is rebuilt on each call. Its COMPONENT_ID is the new component's
			// when one was created and the stored installed row's otherwise, so in both branches
			// it points at the OS installed row.
			Row objectRow = InventoryDataHandler.createInvComputerOSRelRow();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "objectRow row from createInvComputerOSRelRow: "
					+ objectRow);
			if (objectRow != null) {
				objectRow.set("COMPUTER_ID",
						InventoryDataPopulator.resourceID);
				objectRow.set(
						"COMPONENT_ID",
						(newSWInstalledRow.get("COMPONENT_ID") == null) ? swInstalledRow
								.get("COMPONENT_ID")
								: newSWInstalledRow.get("COMPONENT_ID"));
				objectRow.set("SOFTWARE_ID", softwareRow.get("SOFTWARE_ID"));
				// Order matters: setVirtualMemory first adds VISIBLE_MEMORY into VIRTUAL_MEMORY,
				// so the VIRTUAL_MEMORY_MB that setMemoryInString computes reflects the sum.
				objectRow = setVirtualMemory(objectRow);
				objectRow = setMemoryInString(objectRow);
				// An existing relation row came from osObject, which was merged into softwareDO
				// above, so it is overwritten there; otherwise the new row is queued for insert.
				if (computerOSRelRow != null) {
					computerOSRelRow.setAll(objectRow.getValues());
					softwareDO.updateRow(computerOSRelRow);
				} else {
					softwareAddDO.addRow(objectRow);
				}
			}
		} 
		catch (Exception ex) {
			throw new SyMException(1001, ex);
		}
		// Returns the stored row when one was reused and the new row otherwise; createSWInsRow
		// builds the history entry from it.
		return (swInstalledRow == null) ? newSWInstalledRow : swInstalledRow;
	}
	
	/**
	 * Writes the computer-to-OS relation for a given software and component directly into
	 * InventoryDataPopulator.inventoryAddDO or inventoryUpdateDO. Its own code touches neither
	 * softwareDO nor softwareAddDO.
	 */
	public static void updateOSData(Object softwareID, Object componentID) throws SyMException {
		String sourceMethod = "updateOSData";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
		try {
			DataObject osObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.OS, InventoryDataPopulator.customerID, false);
			Row objectRow = InventoryDataHandler.createInvComputerOSRelRow();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "objectRow row from createInvComputerOSRelRow: " + objectRow);
			if (objectRow != null) {
				objectRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
				objectRow.set("COMPONENT_ID", componentID);
				objectRow.set("SOFTWARE_ID", softwareID);
				objectRow = setVirtualMemory(objectRow);
				objectRow = setMemoryInString(objectRow);
				
				// With no stored OS data there is nothing to update, so the relation row is queued
				// for insert. The same happens below when stored data exists but has no relation
				// row for this component.
				if (osObject == null || osObject.isEmpty()) {
					InventoryDataPopulator.inventoryAddDO.addRow(objectRow);
				} else {
					Criteria criteria = new Criteria(new Column("InvComputerOSRel", "COMPONENT_ID"), componentID, QueryConstants.EQUAL);
					Row osRelRow = osObject.getRow("InvComputerOSRel", criteria);
					if (osRelRow == null) {
						InventoryDataPopulator.inventoryAddDO.addRow(objectRow);
					} else {
						// The matched relation keeps its own COMPONENT_ID and takes every other
						// value from the rebuilt row; the edited osObject is then merged into
						// inventoryUpdateDO.
						objectRow.set("COMPONENT_ID", osRelRow.get("COMPONENT_ID"));
						osRelRow.setAll(objectRow.getValues());
						osObject.updateRow(osRelRow);
						InventoryDataPopulator.inventoryUpdateDO.merge(osObject);
					}
				}
			}
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Adds VISIBLE_MEMORY into VIRTUAL_MEMORY in place; for example, 2,000,000 and 8,000,000 give
	 * 10,000,000. Calling it twice on one row would add again. A missing value throws inside the
	 * try, is logged as a warning, and the row is returned unchanged.
	 */
	private static Row setVirtualMemory(Row row) throws Exception {
		String sourceMethod = "setVirtualMemory";
		try {
			Long val1 = (Long) row.get("VIRTUAL_MEMORY");
			Long val2 = (Long) row.get("VISIBLE_MEMORY");
			long val = val1.longValue() + val2.longValue();
			row.set("VIRTUAL_MEMORY", new Long(val));
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured : " + ex);
		}
		return row;
	}
	
	/**
	 * Fills the four *_MB columns with the matching values divided by 1024, with integer
	 * truncation; a VIRTUAL_MEMORY of 10,000,000 gives 9765. intValue is taken before dividing, so
	 * a value beyond Integer.MAX_VALUE wraps first. All four reads happen before any set, so one
	 * missing value leaves every MB column unset and only logs the error.
	 */
	private static Row setMemoryInString(Row row) throws Exception {
		String sourceMethod = "setMemoryInString";
		try {
			Long val1 = (Long) row.get("VIRTUAL_MEMORY");
			Long val2 = (Long) row.get("FREE_VIRTUAL_MEMORY");
			Long val3 = (Long) row.get("VISIBLE_MEMORY");
			Long val4 = (Long) row.get("FREE_VISIBLE_MEMORY");
			
			int value1 = val1.intValue();
			value1 = value1 / 1024;

			int value2 = val2.intValue();
			value2 = value2 / 1024;

			int value3 = val3.intValue();
			value3 = value3 / 1024;
			
			int value4 = val4.intValue();
			value4 = value4 / 1024;
			
			row.set("VIRTUAL_MEMORY_MB", Integer.valueOf(value1));
			row.set("FREE_VIRTUAL_MEMORY_MB", Integer.valueOf(value2));
			row.set("VISIBLE_MEMORY_MB", Integer.valueOf(value3));
			row.set("FREE_VISIBLE_MEMORY_MB", Integer.valueOf(value4));
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
		}
		return row;
	}

	/**
	 * Populates the software data of every SID in the given data.
	 * 
	 * @param softwareData
	 * @return List of software history details
	 * @throws  SyMException
	 */
	private static List populateUserSoftWareData(JSONObject softwareData)
			throws SyMException {
		String sourceMethod = "populateUserSoftWareData";
		List listHistory = new ArrayList();
		// Column list of the software table, read once and passed to every installed-row builder
		// below.
		ArrayList columnsList = InvDBUtil.getInstance()
				.getInvTableColumnList(InvObject.SOFTWARE);
		try {
			if (softwareData != null) {
				int noOFSoftware = 0;
				JSONObject software = null;
				JSONArray softwaresForSID = null;
				String sid = null;
				// Each key is a user SID or OS_INDEX, mapping to the array of software entries
				// reported for that SID.
				Iterator sidIte = softwareData.keys();
				while (sidIte.hasNext()) {
					
					sid = sidIte.next().toString();
					int user_id = 0;
					 // The userMapping cache is read once for each SID. A SID with no cached user
					 // stays at user_id 0, and that value together with isUserScan picks which
					 // stored rows are loaded below.
					 Hashtable userMapping = (Hashtable) ApiFactoryProvider
						.getCacheAccessAPI().getCache("userMapping", 2);
					if (userMapping == null) {
						userMapping = new Hashtable();
					}
					if (userMapping.containsKey(sid)) {
						user_id = ((Integer) userMapping.get(sid)).intValue();
					}
					// softwareDO is replaced for each SID, so the uninstall check and the lookups
					// below see only the rows loaded for this SID.
					softwareDO = new WritableDataObject();
					// The OS entry sets InvSWDataPopulator.isOSIndex and is handled by
					// addOrUpdateOSData. The continue skips the reset at the end of the loop, so
					// the flag stays true until a later non-OS SID finishes.
					if (sid != null && sid.equalsIgnoreCase(OS_INDEX)) {
						InvSWDataPopulator.isOSIndex = true;
						JSONObject osData = softwareData.optJSONObject(sid);
						addOrUpdateOSData(osData, columnsList, sid, 0);
						if (softwareDO != null) {
		                    InventoryDataPopulator.inventoryUpdateDO.merge(softwareDO);
						}
						continue;
					}			
					DataObject softwareObject = null;
					// user_id 0 outside a user scan loads the stored rows with the flag false; a
					// mapped user, or any SID during a user scan, loads them with the flag true.
					if (user_id == 0 && !InventoryDataPopulator.isUserScan) {
						softwareObject = InvDBUtil.getUserDatafromDB(
									InventoryDataPopulator.computerName,
									InventoryDataPopulator.resourceID,
									InvObject.SOFTWARE,
									InventoryDataPopulator.customerID, false, sid);
					} else {
						softwareObject = InvDBUtil.getUserDatafromDB(
									InventoryDataPopulator.computerName,
									InventoryDataPopulator.resourceID,
									InvObject.SOFTWARE,
									InventoryDataPopulator.customerID, true, sid);	
					}

					// Stored rows go into the fresh softwareDO first, so deleteUninstalledSW and
					// getInvSWRow can see them.
					softwareDO.merge(softwareObject);
					// Normalized keys of what the agent now reports. An empty map (no array, an
					// empty array, or a JSON null first element) skips both uninstall detection
					// and adds for this SID.
					HashMap softwareKeys = getNormalizedData(softwareData, sid);
					if (softwareKeys.size() > 0) {
						// Uninstalls are detected before adds, against the stored rows just
						// merged. A stored software outside family 2 whose
						// name+version+architecture key is missing from softwareKeys is deleted
						// and yields history.
						List removedList = deleteUninstalledSW(softwareKeys);
						if (removedList != null && removedList.size() > 0) {
							listHistory.addAll(removedList);
						}
						softwaresForSID = softwareData.optJSONArray(sid);
						// equals(null) is true for JSONObject.NULL, so an array whose first
						// element is JSON null is treated as empty. get(0) is reached only when
						// softwareKeys is non-empty, so the array has at least one element.
						if (softwaresForSID != null && softwaresForSID.get(0) != null
								&& !softwaresForSID.get(0).equals(null)) {
							noOFSoftware = softwaresForSID.length();
							for (int i = 0; i < noOFSoftware; i++) {
								try {
									software = softwaresForSID.getJSONObject(i);
									if (software != null) {
										String swName = InventoryDataHandler.getSoftwareName(software);
										String swVersion = InventoryDataHandler.getValueFromJSONObject(software, InvObject.SOFTWARE_VERSION);
										String swUninstallStr = InventoryDataHandler.getValueFromJSONObject(software, InvObject.SOFTWARE_PATH);
										InvDBUtil.getInstance();
										int length = InvDBUtil.getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
										InvDBUtil.getInstance();
										swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
										String editionType = InventoryDataHandler.getValueFromJSONObject(software, InvObject.SOFTWARE_EDITION_TYPE);
										String architecture = InventoryDataHandler.getSWArchitecture(software);
										String swFamily = InventoryDataHandler.getValueFromJSONObject(software, InvObject.SOFTWARE_FAMILY);

										// With no InvSW row for this name and version, the entry
										// is added. With an InvSW row but no matching extension,
										// installed rows are searched with 0L as extension ID,
										// which getInvSWInstalledRows treats as no extension
										// filter. With an extension, only rows of that extension
										// count. No installed row means add, and any installed row
										// means update.
										Row softwareRow = getInvSWRow(softwareDO, swName, swVersion, swUninstallStr, editionType, swFamily); 
										if(softwareRow == null) {
											Hashtable addedHash = addSoftwareData(softwareObject, software, columnsList, sid, i);
											if (addedHash != null && addedHash.size() > 0) {
												listHistory.add(addedHash);
											}
										} else {
											Row swExtnRow = getSWExtnRow((Long) softwareRow.get("SOFTWARE_ID"), architecture);
											if (swExtnRow == null) {
												Iterator swInstalledRows = getInvSWInstalledRows(InventoryDataPopulator.computerName,softwareObject,(Long) softwareRow.get("SOFTWARE_ID"), user_id, sid, 0L);
												if (swInstalledRows == null || !swInstalledRows.hasNext()) {
													Hashtable addedHash = addSoftwareData(softwareObject, software, columnsList, sid, i);
													if (addedHash != null && addedHash.size() > 0) {
														listHistory.add(addedHash);
													}
												} else {
													updateSoftwareData(software, columnsList, sid, i);
												}
											} else {
												Iterator swInstalledRows = getInvSWInstalledRows(
														InventoryDataPopulator.computerName,
														softwareObject,
														(Long) softwareRow.get("SOFTWARE_ID"), user_id, sid,
														(Long) swExtnRow.get("SOFTWARE_EXTN_ID"));
												if (swInstalledRows == null || !swInstalledRows.hasNext()) {
													Hashtable addedHash = addSoftwareData(softwareObject, software, columnsList, sid, i);
													if (addedHash != null && addedHash.size() > 0) {
														listHistory.add(addedHash);
													}
												} else {
													updateSoftwareData(software, columnsList, sid, i);
												}
											}
										}
									}
								} catch (NullPointerException e) {
									SyMLogger.error(logger,
											sourceClass,
											sourceMethod,
											"NullPointerException occurred while populating user specific software data : ",
											e);
								}
							}
						}
					}
					// Each SID's softwareDO is merged into inventoryUpdateDO before the next SID
					// replaces it, so the edits and deletions of every SID are kept.
					if (softwareDO != null) {
						InventoryDataPopulator.inventoryUpdateDO.merge(softwareDO);
					}
					// Cleared after each non-OS SID; the OS branch continues past this line.
					InvSWDataPopulator.isOSIndex = false;
				}
			}

			return listHistory;
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"JSONException occurred while populating software data : ",
					e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating software data : ", e);
			throw new SyMException(1001, e);
		}
	}
	
	/**
	 * Adds or updates the OS entry. It merges into the current softwareDO without replacing it, so
	 * the caller must set softwareDO first. The version is fixed to "-", and the first lookup uses
	 * family "2".
	 */
	public static void addOrUpdateOSData(JSONObject osData, ArrayList columnsList, String sid, int index) throws SyMException, DataAccessException {
		String sourceMethod = "addOrUpdateOSData";
		
		// Stored software loaded with the user flag false and a null SID. It serves as a second
		// place to look for the InvSW row and as the source of installed rows.
		DataObject softwareObject = InvDBUtil.getUserDatafromDB(InventoryDataPopulator.computerName,InventoryDataPopulator.resourceID,InvObject.SOFTWARE,InventoryDataPopulator.customerID, false, null);
		softwareDO.merge(softwareObject);
		
		String swName = InventoryDataHandler.getSoftwareName(osData);
		String swVersion = "-";
		String swUninstallStr = InventoryDataHandler.getValueFromJSONObject(osData, InvObject.SOFTWARE_PATH);
		InvDBUtil.getInstance();
		int length = InvDBUtil.getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
		InvDBUtil.getInstance();
		swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
		String editionType = InventoryDataHandler.getValueFromJSONObject(osData, InvObject.SOFTWARE_EDITION_TYPE);
		
		Row softwareRow = getInvSWRow(softwareDO, swName, swVersion, swUninstallStr, editionType, "2");
		if(softwareRow == null) {
			String swFamily = InventoryDataHandler.getValueFromJSONObject(osData, InvObject.SOFTWARE_FAMILY);
			if(sid.equalsIgnoreCase(OS_INDEX)){
				swVersion = "-";
				swFamily = "2";
			}
			// Repeats the lookup against the freshly loaded rows with the forced version and
			// family; getInvSWRow falls back to the database when the DataObject lacks the row.
			softwareRow = getInvSWRow(softwareObject, swName, swVersion, swUninstallStr, editionType, swFamily);
			if(softwareRow == null) {
				softwareRow = new Row("InvSW");
				Object manufacturerID = InventoryDataHandler.getManufacturerID(osData, InvObject.SOFTWARE);
				softwareRow.set("MANUFACTURER_ID",manufacturerID);
				
				String editionTypeAlert = InvDBUtil.getInstance().getInvParameter("SHOW_EDITION_TYPE_ALERT");
				// The async task with operation 6150 is queued only when SHOW_EDITION_TYPE_ALERT
				// is absent or not "true" (Boolean.valueOf ignores case) and the edition type is
				// neither blank nor DEFAULT_STRING.
				if ((editionTypeAlert == null || !Boolean.valueOf(editionTypeAlert)) && editionType != null && editionType.trim().length() > 0 && !editionType.equals(DEFAULT_STRING)) {
					InvUtil invUtil = new InvUtil();
					Properties props = new Properties();
					props.put("operationType", 6150);
					props.put("swName", swName);
					props.put("swVersion", swVersion);
					props.put("swEditionType", editionType);
					invUtil.executeAsAsynTask(props);
				}
				
				softwareRow = InventoryDataHandler.getInvSWRow(softwareRow, swName, swVersion, swUninstallStr, InventoryDataPopulator.customerID, editionType, "2");
			}
			
			// In this branch the extension row is built with BIT_64 whatever architecture was
			// reported. It is queued for insert together with the rows that createSWInsRow adds
			// through addOSData.
			Row swExtnRow = InventoryDataHandler.constructSWExtnRow(softwareRow, BIT_64);
			softwareAddDO.addRow(swExtnRow);
			
			// operType 1 goes on to constructSWHistory; with sid equal to OS_INDEX, createSWInsRow
			// hands over to addOSData.
			createSWInsRow(softwareRow, swExtnRow, osData, columnsList, sid, 1, index);
		}else {
			// Known InvSW: installed rows are searched with user_id 0 and a null extension, so any
			// installed row of the software counts unless isUserScan adds the user filter. No
			// installed row means add, and any means update.
			Iterator swInstalledRows = getInvSWInstalledRows(InventoryDataPopulator.computerName,softwareObject,(Long) softwareRow.get("SOFTWARE_ID"), 0, sid, null);
			if (swInstalledRows == null || !swInstalledRows.hasNext()) {
				addSoftwareData(softwareObject, osData, columnsList, sid, index);
			} else {
				updateSoftwareData(osData, columnsList, sid, index);
			}
		}
	}
	

	/**
	 * Used for populating the Software data in DataObject - Used for Differential scan.
	 * @param inventoryData - Software data from agent.
	 * @param softwareObject - Software data from DB
	 * @return - List of software data for history update.
	 * @throws  SyMException
	 */
	private static List populateDiffSWData(JSONObject inventoryData,
			DataObject softwareObject) throws SyMException {
		String sourceMethod = "populateDiffSWData";
		boolean isMerged = false;
		List listHistory = new ArrayList();
		ArrayList columnsList = InvDBUtil.getInstance()
				.getInvTableColumnList(InvObject.SOFTWARE);
		// Both static DataObjects are replaced once per call, so the added, removed and modified
		// sections share them.
		softwareDO = new WritableDataObject();
		softwareAddDO = new WritableDataObject();
		try {
			// The differential map sits under key "18". Inside it, key "0" feeds addSoftwareData,
			// "1" deleteRemovedSoftware, "2" updateSoftwareData and "3" a full per-SID pass, each
			// keyed by SID.
			JSONObject softwareData = inventoryData.optJSONObject(Integer
					.toString(18));
			if (softwareData != null) {

				/*---------------------------------------NEW SOFTWARE----------------------------------*/
				
				if (softwareData.has("0")) {
					JSONObject addedSoftwares = softwareData.optJSONObject("0");
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added softwares");
					int noOFSoftware = 0;
					JSONObject software = null;
					JSONArray softwaresForSID = null;
					String sid = null;
					if (addedSoftwares != null && addedSoftwares.length() > 0) {
						Iterator sidIte = addedSoftwares.keys();
						while (sidIte.hasNext()) {
							sid = sidIte.next().toString();
							softwaresForSID = addedSoftwares.optJSONArray(sid);
							if (softwaresForSID != null) {
								noOFSoftware = softwaresForSID.length();
								for (int i = 0; i < noOFSoftware; i++) {
									try {
										software = softwaresForSID
												.getJSONObject(i);
										// Added entries are matched against the stored
										// softwareObject passed in, not softwareDO, which has not
										// been merged with the stored rows yet.
										Hashtable hash = addSoftwareData(softwareObject, software, columnsList, sid, i);
										if (hash != null && hash.size() > 0) {
											listHistory.add(hash);
										}
									} catch (NullPointerException e) {
										SyMLogger
												.error(logger, sourceClass,
														sourceMethod,
														"NullPointerException occurred while adding software details : ",
														e);
									}
								}
							}
							SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added softwares");
						}
					}
				}

				/*---------------------------------------REMOVED SOFTWARE----------------------------------*/

				if (softwareData.has("1")) {
					JSONObject removedSoftwares = softwareData.optJSONObject("1");
					if( removedSoftwares != null) {
						if(removedSoftwares.length() > 0) {
							// isMerged keeps the stored rows from being merged into softwareDO
							// twice when both the removed and the modified sections are present;
							// the added section looks them up in softwareObject instead.
							if (!isMerged) {
								softwareDO.merge(softwareObject);
								isMerged = true;
							}
							SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed softwares");
							int noOFSoftware = 0;
							JSONObject software = null;
							JSONArray softwaresForSID = null;
							String sid = null;
							Iterator sidIte = removedSoftwares.keys();
							while (sidIte.hasNext()) {
								sid = sidIte.next().toString();
								softwaresForSID = removedSoftwares.optJSONArray(sid);
								if (softwaresForSID != null) {
									noOFSoftware = softwaresForSID.length();
									for (int i = 0; i < noOFSoftware; i++) {
										try {
											software = softwaresForSID.getJSONObject(i);
											// deleteRemovedSoftware deletes from softwareDO, so
											// the merge above must come first; a null or empty
											// history result is not kept.
											Hashtable hash = deleteRemovedSoftware(software, sid);
											if (hash != null && hash.size() > 0) {
												listHistory.add(hash);
											}
										} catch (NullPointerException e) {
											SyMLogger
													.error(logger, sourceClass,
															sourceMethod,
															"NullPointerException occurred while deleting software data : ",
															e);
										}
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing softwares");
					}
				}

				/*---------------------------------------MODIFIED SOFTWARE----------------------------------*/

				if (softwareData.has("2")) {
					JSONObject updatedSoftwares = softwareData.optJSONObject("2");
					if (updatedSoftwares != null
							&& updatedSoftwares.length() > 0) {
						if (!isMerged) {
							softwareDO.merge(softwareObject);
							isMerged = true;
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated softwares");
						int noOFSoftware = 0;
						JSONObject software = null;

						JSONArray softwaresForSID = null;
						String sid = null;
						Iterator sidIte = updatedSoftwares.keys();
						while (sidIte.hasNext()) {
							sid = sidIte.next().toString();
							softwaresForSID = updatedSoftwares.optJSONArray(sid);
							if (softwaresForSID != null) {
								noOFSoftware = softwaresForSID.length();
								for (int i = 0; i < noOFSoftware; i++) {
									try {
										software = softwaresForSID.getJSONObject(i);
										// Modified entries produce no history. updateSoftwareData
										// may still replace an older version, deleting it from
										// softwareDO or directly from the database.
										updateSoftwareData(software, columnsList, sid, i);
									} catch (NullPointerException e) {
										SyMLogger
												.error(logger, sourceClass,
														sourceMethod,
														"NullPointerException occurred while updating software data : ",
														e);
									}
								}
							}
						}
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated softwares");
					}
				}
				// softwareDO is merged into inventoryUpdateDO here, before section "3", because
				// populateUserSoftWareData replaces softwareDO for each SID and would otherwise
				// drop these edits.
				if (softwareDO != null) {
                    InventoryDataPopulator.inventoryUpdateDO.merge(softwareDO);
				}
				if (softwareData.has("3")) {
					JSONObject unchangedSoftwares = softwareData.optJSONObject("3");
					if (unchangedSoftwares != null && unchangedSoftwares.length() > 0) {
						// The two InvSystemUsersDataPopulator calls run before
						// populateUserSoftWareData, which reads the userMapping and
						// userComponentMapping caches for each SID. softwareAddDO is not replaced,
						// so its rows join those of section "0".
						InvSystemUsersDataPopulator.mapUsers(inventoryData);
		                InvSystemUsersDataPopulator.mapUserComponent();
		                List unchangedList = populateUserSoftWareData(unchangedSoftwares);
		                if (unchangedList != null && unchangedList.size() > 0) {
		                	listHistory.addAll(unchangedList);
		                }
		                SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated softwares");
		            }
				}
			}else {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for software from agent");
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Sotware data merged to update DataObject" + isMerged);
			return listHistory;
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"JSONException occurred while populating software data : ",
					e);
			throw new SyMException(1001, e);
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while populating software data : ",
					e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating software data : ", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Adds the rows of a newly installed software.
	 * 
	 * @param softwareData
	 * @return Hashtable Added history details.
	 * @throws  SyMException
	 */
	private static Hashtable addSoftwareData(DataObject softwareObject, JSONObject softwareData,
			ArrayList columnsList, String sid, int index) throws SyMException {
		String sourceMethod = "addSoftwareData";
		// operType stays 1 when the InvSW row already exists and becomes 4 when this call creates
		// it; constructSWHistory receives the value.
		int operType = 1;
		try {
			if(softwareData == null) {
				return null;
			}
			String swName = InventoryDataHandler.getSoftwareName(softwareData);
			String swVersion = InventoryDataHandler.getValueFromJSONObject(
					softwareData, InvObject.SOFTWARE_VERSION);
			String swUninstallStr = InventoryDataHandler.getValueFromJSONObject(
					softwareData, InvObject.SOFTWARE_PATH);
			InvDBUtil.getInstance();
			int length = InvDBUtil.getColumnLength("InvSWInstalled",
					"UNINSTALL_STRING");
			InvDBUtil.getInstance();
			swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
			String editionType = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_EDITION_TYPE);
			String architecture = InventoryDataHandler.getSWArchitecture(softwareData);
			String manufacturerName = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_MANUFACTURER);
			String swFamily = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_FAMILY);
			// OS entries are normalized to version "-" and family "2", the same values
			// addOrUpdateOSData looks up, so both find one OS InvSW row.
			if(sid.equalsIgnoreCase(OS_INDEX)){
				swVersion="-";
				swFamily = "2";
			}

			String computerName = InventoryDataPopulator.computerName;
			String domain = InventoryDataPopulator.domainName;
			// An unknown architecture ("--") counts as BIT_64 here, in the alert and in the
			// extension lookup.
			architecture = architecture.equalsIgnoreCase(DEFAULT_STRING) ? BIT_64 : architecture;

			// The Installed alert is logged before any lookup, so it is logged even when a later
			// step throws.
			Properties prop = new Properties();
			prop.setProperty("state", "Installed");
			prop.setProperty("$computer_name$", computerName);
			prop.setProperty("$domain_name$", domain);
			prop.setProperty("$software_name$", swName);
			prop.setProperty("$software_version$", swVersion);
			prop.setProperty("$software_architecture$", architecture);
			prop.setProperty("$manufacturer_name$", manufacturerName);
			prop.setProperty("$sid$", sid);

			InvAlertsHandler alertsObj = new InvAlertsHandler();
			alertsObj.doSWLogFileHandling();
			alertsObj.logSWEntries(prop);

			// Looks in the given softwareObject and then the database; null means there is no
			// InvSW row for this name, version and customer.
			Row softwareRow = getInvSWRow(softwareObject, swName, swVersion,
					swUninstallStr, editionType, swFamily);
			Row swExtnRow = null;
			if (softwareRow == null) {
				operType = 4;
				// A new InvSW row gets its manufacturer ID, the optional edition alert, and the
				// values from InventoryDataHandler.getInvSWRow; SW_FAMILY is then forced to 2 for
				// the OS entry.
				softwareRow = new Row("InvSW");
				Object manufacturerID = InventoryDataHandler.getManufacturerID(softwareData, InvObject.SOFTWARE);
				softwareRow.set("MANUFACTURER_ID", manufacturerID);
				
				String editionTypeAlert = InvDBUtil.getInstance().getInvParameter("SHOW_EDITION_TYPE_ALERT");
				if ((editionTypeAlert == null || !Boolean.valueOf(editionTypeAlert)) && editionType != null && editionType.trim().length() > 0 && !editionType.equals(DEFAULT_STRING)) {
					InvUtil invUtil = new InvUtil();
					Properties props = new Properties();
					props.put("operationType", 6150);
					props.put("swName", swName);
					props.put("swVersion", swVersion);
					props.put("swEditionType", editionType);
					invUtil.executeAsAsynTask(props);
				}
				
				softwareRow = InventoryDataHandler.getInvSWRow(softwareRow,swName, swVersion,
                                swUninstallStr,InventoryDataPopulator.customerID, editionType, swFamily);
				if(sid.equalsIgnoreCase(OS_INDEX)){
					softwareRow.set("SW_FAMILY", Integer.valueOf(2));
				}
				// Each new software is also recorded in the shared swListForAppDef, with guid
				// DEFAULT_STRING.
				Hashtable swDetails = new Hashtable();
				swDetails.put("softwareName", swName);
				swDetails.put("softwareVersion", swVersion);
				swDetails.put("swId", softwareRow.get("SOFTWARE_ID"));
				swDetails.put("guid", DEFAULT_STRING);
				getInstance().swListForAppDef.add(swDetails);
			} else {
				// Known software: the extension row must match the reported architecture, since
				// getInvSWExtnRow has no fallback to a null architecture.
				swExtnRow = getInvSWExtnRow(softwareObject, (Long) softwareRow.get("SOFTWARE_ID"), architecture);
			}
			// A new InvSW row always gets a new extension row, and a known one gets one when none
			// matched the architecture; this keeps swExtnRow non-null for createSWInsRow.
			if (swExtnRow == null) {
				swExtnRow = InventoryDataHandler.constructSWExtnRow(softwareRow, architecture);
				softwareAddDO.addRow(swExtnRow);
			}
			Hashtable addedHash;
			addedHash = createSWInsRow(softwareRow, swExtnRow, softwareData, columnsList, sid, operType, index);
			return addedHash;
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while populating software data : ",
					e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating software data : ", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Builds the history details of a software change.
	 * 
	 * @param softwareRow
	 * @param swInstalledRow
	 * @param operationType
	 * @throws  SyMException
	 * @return Hashtable Add or Delete or Modify history details.
	 */
	private static Hashtable constructSWHistory(Row softwareRow, Row swInstalledRow, int operationType)
			throws SyMException {
		String sourceMethod = "constructSWHistory";
		Hashtable hash = new Hashtable();
		try{
			InvHistoryHandler historyObj = new InvHistoryHandler(InventoryDataPopulator.computerName);
			// The audit data comes from InvHistoryHandler for this computer, and SW_FAMILY is
			// added to it. Hashtable rejects null values, so a software row without SW_FAMILY
			// makes put throw, which ends as SyMException 1001.
			hash = historyObj.getSWAuditData(softwareRow, swInstalledRow, operationType);
			hash.put("SW_FAMILY", softwareRow.get("SW_FAMILY"));
		}catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while constructing software history data : ",
					e);
			throw new SyMException(1001, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while constructing software history data : ", e);
			throw new SyMException(1001, e);
		}
		return hash;
	}

	/**
	 * This method is used to delete the corresponding Software details from DB
	 * tables, if it is uninstalled from the system
	 * 
	 * @throws  SyMException
	 * @return Hashtable Removed history details.
	 */
	
	private static Hashtable deleteSoftware(String swName, String swVersion,
			String swUninstallStr, String editionType, String architecture, String sid) throws SyMException {
		String sourceMethod = "deleteSoftware";
		Hashtable swRemovedTable = null;
		try  {
			// Looks up the InvSW row in softwareDO, then the database, with no family; callers
			// must already have merged the stored rows into softwareDO.
			Row softwareRow = getInvSWRow(softwareDO, swName, swVersion,
					swUninstallStr, editionType, null);
			if(softwareRow != null){
				Long swID = (Long) softwareRow.get("SOFTWARE_ID");
				Row swExtnRow = getSWExtnRow(swID, architecture);
		
				// Candidates are installed rows of this software whose extension is the reported
				// architecture's or 0; when no extension row matches, only rows with extension 0
				// qualify.
				Criteria softwareCri = new Criteria(
						new Column("InvSWInstalled","SOFTWARE_ID"), swID,
						QueryConstants.EQUAL);
				if (swExtnRow != null) {
					softwareCri = softwareCri
							.and(new Criteria(new Column("InvSWInstalled",
											"SOFTWARE_EXTN_ID"), swExtnRow
											.get("SOFTWARE_EXTN_ID"),
											QueryConstants.EQUAL)
									.or(new Criteria(new Column("InvSWInstalled",
											"SOFTWARE_EXTN_ID"), Long.valueOf(0L),
											QueryConstants.EQUAL)));
				} else {
					softwareCri = softwareCri.and(new Criteria(new Column(
							"InvSWInstalled", "SOFTWARE_EXTN_ID"), Long
							.valueOf(0L), QueryConstants.EQUAL));
				}
		
				// Candidate rows are read from a clone of softwareDO, while the deletes below act
				// on softwareDO itself.
				DataObject swDO = (DataObject) softwareDO.clone();
				Iterator swInsIterator = swDO.getRows("InvSWInstalled",
						softwareCri);
		
				ArrayList componentIds = new ArrayList();
				while (swInsIterator.hasNext()) {
					Row row = (Row) swInsIterator.next();
					if (row != null) {
						componentIds.add((Long) row.get("COMPONENT_ID"));
					}
				}
		
				// 0 means no component was chosen, and then nothing is deleted.
				Long componentID = 0L;
				
				 Hashtable userMapping = (Hashtable) ApiFactoryProvider
				.getCacheAccessAPI().getCache("userMapping", 2);
				if (userMapping == null) {
						userMapping = new Hashtable();
				}
				Object userID = userMapping.get(sid);
				// For a mapped user (a nonzero ID, or any mapped SID during a user scan), only a
				// candidate linked to that user's component through InvSWInstalledToUserRel is
				// chosen, and without such a link nothing is deleted. Otherwise the first
				// candidate wins; for example, candidates 101 and 205 give 101.
				if (userID != null && ((Integer) userID != 0 || InventoryDataPopulator.isUserScan)) {
					Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
					if (userComponentMapping == null) {
						userComponentMapping = new Hashtable();
				    }
					Criteria criteria = new Criteria(Column.getColumn("InvSWInstalledToUserRel", "USER_COMPONENT_ID"),
				    		userComponentMapping.get(sid), QueryConstants.EQUAL);
				    criteria = criteria.and(new Criteria(Column.getColumn("InvSWInstalledToUserRel", "SW_INSTALLED_ID"), componentIds.toArray(), QueryConstants.IN));
				    Row row = swDO.getRow("InvSWInstalledToUserRel", criteria);
				    if (row != null) {
				    	componentID = (Long) row.get("SW_INSTALLED_ID");
					}
				} else {
					if (componentIds.size() > 0) {
						componentID = (Long) componentIds.get(0);
					}
				}
		
				// History is built from the cloned installed row before the InvComponent row with
				// that ID is deleted from softwareDO.
				if (componentID != 0) {
					Row swInstalledRow = swDO.getRow("InvSWInstalled",new Criteria(Column.getColumn("InvSWInstalled",
							"COMPONENT_ID"), componentID,
							QueryConstants.EQUAL));
					if (swInstalledRow != null) {
						swRemovedTable = constructSWHistory(softwareRow,swInstalledRow,3);
					}
					softwareCri = new Criteria(new Column("InvComponent",
							"COMPONENT_ID"), componentID, QueryConstants.EQUAL);
					softwareDO.deleteRows("InvComponent", softwareCri);
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							swName
									+ " is un-installed from "
									+ InventoryDataPopulator.computerName);
					SyMLogger
							.debug(invUnslogger,sourceClass, sourceMethod,swName
									+ " is un-installed from "
									+ InventoryDataPopulator.computerName);
					// Exception requests in InvSWProhibitedExcReq for this resource and software
					// are also deleted from softwareDO.
					String prohReqTable = "InvSWProhibitedExcReq";
					Column prohibitedReqResCol = Column.getColumn(prohReqTable, "RESOURCE_ID");
					Column prohibitedReqSWIDCol = Column.getColumn(prohReqTable, "SOFTWARE_ID");
					Criteria prohibitedCrit1 = new Criteria(prohibitedReqResCol, InventoryDataPopulator.resourceID,
							QueryConstants.EQUAL);
					Criteria prohibitedCrit2 = new Criteria(prohibitedReqSWIDCol, swID, QueryConstants.EQUAL);
					Criteria prohibitedSwCriteria = prohibitedCrit1.and(prohibitedCrit2);
					softwareDO.deleteRows("InvSWProhibitedExcReq", prohibitedSwCriteria);
				} else {
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							"Software not found in computer database");
				}
		
			}else{
				SyMLogger.debug(logger, sourceClass, sourceMethod,
				"Software not found in computer database");
			}
		
			// null unless a component was found and its installed row produced the history entry.
			return swRemovedTable;
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while deleting uninstalled software data : ", e);
			throw new SyMException(1001, e);
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting uninstalled software data : ",e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * This method is used to delete the corresponding Software details from DB
	 * tables for a software reported as removed by the agent.
	 * 
	 * @param softwareData - software details reported by the agent
	 * @param sid
	 * @throws  SyMException
	 * @return Hashtable Removed History details.
	 */
	private static Hashtable deleteRemovedSoftware(JSONObject softwareData, String sid)
			throws SyMException {
		String sourceMethod = "deleteRemovedSoftware";
		try{
			if(softwareData == null) {
				return null;
			}
			
			String swName = InventoryDataHandler.getSoftwareName(softwareData);
			String swVersion = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_VERSION);
			String architecture = InventoryDataHandler.getSWArchitecture(softwareData);
			String manufacturerName = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_MANUFACTURER);
	
			String computerName = InventoryDataPopulator.computerName;
			String domain = InventoryDataPopulator.domainName;
			architecture = architecture.equalsIgnoreCase(DEFAULT_STRING) ? BIT_64 : architecture;
	
			// The Uninstalled alert uses the reported version and the normalized architecture; the
			// OS version is forced to "-" only afterwards, for the lookup.
			Properties prop = new Properties();
			prop.setProperty("state", "Uninstalled");
			prop.setProperty("$computer_name$", computerName);
			prop.setProperty("$domain_name$", domain);
			prop.setProperty("$software_name$", swName);
			prop.setProperty("$software_version$", swVersion);
			prop.setProperty("$software_architecture$", architecture);
			prop.setProperty("$manufacturer_name$", manufacturerName);
			prop.setProperty("$sid$", sid);
			
			InvAlertsHandler alertsObj = new InvAlertsHandler();
			alertsObj.doSWLogFileHandling();
			alertsObj.logSWEntries(prop);

			if(sid.equalsIgnoreCase(OS_INDEX)){
				swVersion="-";
			}
			String swUninstallStr = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_PATH);
			InvDBUtil.getInstance();
			int length = InvDBUtil.getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
			InvDBUtil.getInstance();
			swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
			String editionType = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_EDITION_TYPE);
			// The trimmed uninstall string and the edition type feed getInvSWRow's uninstallable
			// check, and the SID picks the user's component.
			return deleteSoftware(swName, swVersion, swUninstallStr,
					editionType, architecture, sid);
		}catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while deleting uninstalled software data : ",
					e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Updates the installed rows of a modified software.
	 * 
	 * @param softwareData
	 * @throws  SyMException
	 */
	private static void updateSoftwareData(JSONObject softwareData, ArrayList columnsList, String sid, int index)
			throws SyMException {
		String sourceMethod = "updateSoftwareData";
		try {
			if(softwareData != null){
				String swName = InventoryDataHandler
						.getSoftwareName(softwareData);
				String swVersion = InventoryDataHandler.getValueFromJSONObject(
						softwareData, InvObject.SOFTWARE_VERSION);
				String swUninstallStr = InventoryDataHandler
						.getValueFromJSONObject(softwareData,
								InvObject.SOFTWARE_PATH);
				InvDBUtil.getInstance();
				int length = InvDBUtil.getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
				InvDBUtil.getInstance();
				swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
				String editionType = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_EDITION_TYPE);
				String architecture = InventoryDataHandler.getSWArchitecture(softwareData);
				String swFamily = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_FAMILY);
				
				// OS entries are normalized as in addSoftwareData so the lookups find the OS InvSW
				// row.
				if(sid.equalsIgnoreCase(OS_INDEX)){
					swVersion="-";
					swFamily = "2";
				}
				
				architecture = architecture.equalsIgnoreCase(DEFAULT_STRING) ? BIT_64	: architecture;
		
				// Looks in softwareDO, so the stored rows must already be merged into it.
				Row softwareRow = getInvSWRow(softwareDO, swName, swVersion,
                        swUninstallStr, editionType, swFamily);
				Row swExtnRow = null;
				if (softwareRow != null) {
					
					Long swID = (Long) softwareRow.get("SOFTWARE_ID");
					swExtnRow = getSWExtnRow(swID, architecture);
					
					// Same candidate rule as deleteSoftware: the matched extension or extension 0,
					// or else extension 0 only.
					Criteria softwareCri = new Criteria(
							new Column("InvSWInstalled", "SOFTWARE_ID"), swID,
							QueryConstants.EQUAL);
					if (swExtnRow != null) {
						softwareCri = softwareCri
								.and(new Criteria(new Column("InvSWInstalled",
												"SOFTWARE_EXTN_ID"), swExtnRow
												.get("SOFTWARE_EXTN_ID"),
												QueryConstants.EQUAL)
										.or(new Criteria(new Column("InvSWInstalled",
														"SOFTWARE_EXTN_ID"), Long.valueOf(0L),
														QueryConstants.EQUAL)));
					} else {
						softwareCri = softwareCri.and(new Criteria(new Column(
								"InvSWInstalled", "SOFTWARE_EXTN_ID"), Long
								.valueOf(0L), QueryConstants.EQUAL));
					}
					// Only the first matching installed row is updated.
					Iterator swInsIterator = softwareDO.getRows("InvSWInstalled", softwareCri);
		
					if (swInsIterator != null && swInsIterator.hasNext()) {
						
						Row swInstalledRow = (Row) swInsIterator.next();
		
						if (swInstalledRow != null) {
							// A fresh row from the agent data replaces every value of the stored
							// one. It keeps the stored COMPONENT_ID and SOFTWARE_ID, and the
							// stored extension when none matched. The edit stays in softwareDO
							// until it is merged.
							Row newSWInstalledRow = createInstalledRow(softwareData, columnsList, index);
                            newSWInstalledRow.set("COMPONENT_ID", swInstalledRow.get("COMPONENT_ID"));
                            newSWInstalledRow.set("SOFTWARE_ID", swID);
                            newSWInstalledRow.set("SOFTWARE_EXTN_ID", (swExtnRow != null) ? swExtnRow.get("SOFTWARE_EXTN_ID") : swInstalledRow.get("SOFTWARE_EXTN_ID"));
                            swInstalledRow.setAll(newSWInstalledRow.getValues());
							if (swInstalledRow != null) {

								softwareDO.updateRow(swInstalledRow);
							}
		
							// Populate the MS details
							String cdKey = InventoryDataHandler
									.getValueFromJSONObject(softwareData,
											1807);
							String productId = InventoryDataHandler
									.getValueFromJSONObject(softwareData,
											1810);
		
							// CD key details count when either value is not "--", "-" or empty;
							// for example, cdKey "--" with productId "ABC" qualifies.
							if (cdKey.compareTo(DEFAULT_STRING) != 0 && cdKey.compareTo("-") != 0 && cdKey.compareTo("") != 0
									|| productId.compareTo(DEFAULT_STRING) != 0 && productId.compareTo("-") != 0 && productId.compareTo("") != 0) {
								// The stored InvSWInstalledCDKey row is deleted through DataAccess
								// at once, outside any DataObject. The replacement is queued in
								// softwareAddDO, so the delete takes effect before the new row is
								// written.
								long componentId = ((Long) swInstalledRow
										.get("COMPONENT_ID")).longValue();
								DataAccess.delete(new Criteria(new Column("InvSWInstalledCDKey",
                                            "COMPONENT_ID"), Long.valueOf(componentId),
                                            QueryConstants.EQUAL));
								Row invSWInstalledCDKeyRow = new Row("InvSWInstalledCDKey");
								invSWInstalledCDKeyRow.set("COMPONENT_ID",
										swInstalledRow.get("COMPONENT_ID"));
								invSWInstalledCDKeyRow.set("CD_KEY", cdKey);
								invSWInstalledCDKeyRow.set("PRODUCT_ID",
										productId);
								softwareAddDO.addRow(invSWInstalledCDKeyRow);
							}
		
							SyMLogger.debug(logger, sourceClass, sourceMethod,
									"successfully updated the software "
											+ swName + "_" + swVersion + "_"
											+ swUninstallStr + "_" + editionType);
						}
					} else {
						
						// The InvSW row exists but no installed row matches, so the installed row
						// of a previous version with this name and architecture is removed. An
						// installed row for the current InvSW row is then created.
						deleteOldSWVersion(swName, architecture, sid);
						Row swInstalledRow = createInstalledRow(softwareData, columnsList, index);
						createInsNewSWVersion(softwareData, softwareRow, swInstalledRow, swExtnRow, sid);
					}
				} else {
					
					// With no InvSW row for this version, the previous version's installed row is
					// removed. New InvSW, InvManagedSW and extension rows are then queued before
					// the installed row. deleteOldSWVersion queries the database, which does not
					// yet hold the queued rows.
					deleteOldSWVersion(swName, architecture, sid);
					softwareRow = addNewSWVersion (softwareData, swName, swVersion, editionType, swFamily, swUninstallStr);
					swExtnRow = InventoryDataHandler.constructSWExtnRow(softwareRow, architecture);
					softwareAddDO.addRow(swExtnRow);
					
					Row swInstalledRow = createInstalledRow(softwareData, columnsList, index);
					createInsNewSWVersion(softwareData, softwareRow, swInstalledRow, swExtnRow, sid);
				}
			}	
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException occurred while updating software data : ", e);
			throw new SyMException(1001, e);
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating software data : ", e);
			throw new SyMException(1001, e);
		}
	}
	/**
	 * <pre>
	 * 1.Create componentID row in InvComponent.
	 * 2.Create SW Installed row.
	 * 3.Userscan ->user comp id mapped component ID
	 * 4.Populate the MS details
	 * 5.Build the history details
	 *</pre>
	 * @param softwareRow : Software row
	 * @param swExtnRow : SoftwareExtension row
	 * @param softwareData : Software data from agent.
	 * @param columnsList
	 * @param operType
	 * @return Hashtable history details
	 * @throws  SyMException
	 */
	private static Hashtable createSWInsRow(Row softwareRow, Row swExtnRow,
			JSONObject softwareData, ArrayList columnsList, String sid, int operType, int index)
			throws SyMException {
		String sourceMethod = "createSWInsRow";
		try {

			Row componentRow = null;
			
			// OS entries hand over to addOSData and return once the history is built; the user
			// relation, CD key and prohibited steps below apply only to other entries.
			if (sid.equalsIgnoreCase(OS_INDEX)) {
				Row swInstalledRow = addOSData(softwareRow, swExtnRow, softwareData, columnsList, index);
				return constructSWHistory(softwareRow, swInstalledRow, operType);
			}
			
			// Each non-OS installation gets its own component, created with 50; its COMPONENT_ID
			// links the installed, user relation and CD key rows.
			componentRow = InventoryDataHandler.createInvComponentRow(50);
			Row swInstalledRow = createInstalledRow(softwareData, columnsList, index);
			swInstalledRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
			swInstalledRow.set("SOFTWARE_ID", softwareRow.get("SOFTWARE_ID"));
			// swExtnRow must be non-null here.
			swInstalledRow.set("SOFTWARE_EXTN_ID", swExtnRow.get("SOFTWARE_EXTN_ID"));
			swInstalledRow.set("DETECTED_TIME", Long.valueOf(System.currentTimeMillis()));
			
			Hashtable userMapping = (Hashtable) ApiFactoryProvider
						.getCacheAccessAPI().getCache("userMapping", 2);
			if (userMapping == null) {
				userMapping = new Hashtable();
			}


			Object userID = userMapping.get(sid);
			// A user relation is queued when the SID maps to a nonzero user, or to any user during
			// a user scan. The user component ID taken from the cache is null when the SID is
			// missing from userComponentMapping.
			if (userID != null && ((Integer) userID != 0 || InventoryDataPopulator.isUserScan)) {
				Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider
						.getCacheAccessAPI().getCache("userComponentMapping", 2);
				if (userComponentMapping == null) {
					userComponentMapping = new Hashtable();
				}
				Row swUserRow = new Row("InvSWInstalledToUserRel");
				SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : "
						+ userComponentMapping.get(sid));
				swUserRow.set("SW_INSTALLED_ID", componentRow.get("COMPONENT_ID"));
				swUserRow.set("USER_COMPONENT_ID", userComponentMapping.get(sid));
				softwareAddDO.addRow(swUserRow);
			}
			
			softwareAddDO.addRow(componentRow);
			if (swInstalledRow != null) {

				softwareAddDO.addRow(swInstalledRow);
			}

			// Populate the MS details
			String cdKey = InventoryDataHandler.getValueFromJSONObject(softwareData, 1807);
			String productId = InventoryDataHandler.getValueFromJSONObject(softwareData, 1810);

			// Same CD key rule as updateSoftwareData; an entry whose two values are both
			// placeholders gets no InvSWInstalledCDKey row.
			if ((cdKey.compareTo(DEFAULT_STRING) != 0 && cdKey.compareTo("-") != 0 && cdKey.compareTo("") != 0)
					|| (productId.compareTo(DEFAULT_STRING) != 0 && productId.compareTo("-") != 0 && productId.compareTo("") != 0)) {
				Row msRow = new Row("InvSWInstalledCDKey");
				msRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
				msRow.set("CD_KEY", cdKey);
				msRow.set("PRODUCT_ID", productId);
				softwareAddDO.addRow(msRow);
			}

			// For software whose IS_USAGE_PROHIBITED equals ACCESS_TYPE_PROHIBITED, the installed
			// row is cached under the name followed by the version; "Foo" and "2.1" give "Foo2.1".
			// The map is read, updated and written back.
			if((Integer)softwareRow.get("IS_USAGE_PROHIBITED") == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
			    HashMap prohibitedSoftwares = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("prohibitedSoftwares", 2);
	            if(prohibitedSoftwares == null) {
	                prohibitedSoftwares = new HashMap();
	            }
	            prohibitedSoftwares.put(softwareRow.get("SOFTWARE_NAME").toString().concat(softwareRow.get("SOFTWARE_VERSION").toString()), swInstalledRow);
			    ApiFactoryProvider.getCacheAccessAPI().putCache("prohibitedSoftwares", prohibitedSoftwares, 2);
            }
			
			Hashtable addedHash = constructSWHistory(softwareRow, swInstalledRow, operType);

			return addedHash;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred while populating software data : ", e);
			throw new SyMException(1001, e);
		}
	}
	
	private static Row createInstalledRow(JSONObject softwareData, ArrayList columnsList, int index) throws SyMException {
		String sourceMethod = "createInstalledRow";
		Row swInstalledRow = null;
		try{
				Long resourceID = InventoryDataPopulator.resourceID;
				String installedUsers = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.INSTALLED_USERS_LOGIN);
				String swUninstallStr = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_PATH);
				InvDBUtil.getInstance();
				int length = InvDBUtil.getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
				InvDBUtil.getInstance();
				// Trimmed to the UNINSTALL_STRING column length before it is stored.
				swUninstallStr = InvDBUtil.getTrimmedValue(swUninstallStr, length);
				
				// Base row built from the column list and index by createInvRowByClassID; the
				// date, uninstall string, users and computer values set below overwrite what it
				// filled.
				swInstalledRow = InventoryDataHandler.createInvRowByClassID(softwareData, InvObject.SOFTWARE, columnsList, index);
				String date = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.SOFTWARE_INSTALLDATE);
				String dateInStr = InventoryDataHandler.getValueFromJSONObject(softwareData, InvObject.INSTALLED_DATE_IN_STRING_FORMAT);
				Long softwareInstalledDate;
				// A numeric date that differs from its string form is taken as milliseconds as is.
				// Anything else is parsed by convertDateToMillis and shifted by the server zone's
				// raw offset minus computerOffsetTime; a raw offset of 3,600,000 with
				// computerOffsetTime 0 adds 3,600,000.
				if(NumberUtils.isNumber(date) && !dateInStr.equals(date)){
					softwareInstalledDate = new Long(date);
				}else{
					softwareInstalledDate = InvWMIDataHandler.convertDateToMillis(date);
					softwareInstalledDate = softwareInstalledDate + TimeZone.getDefault().getRawOffset() - InventoryDataPopulator.computerOffsetTime;
				}
				swInstalledRow.set("INSTALLED_DATE", softwareInstalledDate);
				swInstalledRow.set("UNINSTALL_STRING", swUninstallStr);
				// The string form is stored unless it is DEFAULT_STRING, in which case the raw
				// date value is stored instead.
				if(!dateInStr.equals(DEFAULT_STRING))
					swInstalledRow.set("INSTALLED_DATE_STR", dateInStr);
				else
					swInstalledRow.set("INSTALLED_DATE_STR", date);
				swInstalledRow.set("INSTALLED_USERS_LOGIN", installedUsers);
				swInstalledRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
				return swInstalledRow;
			}catch (SyMException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating software data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating software data : ", e);
				throw new SyMException(1001, e);
			}
	}

	/**
	 * Looks up the software row by name, version and customer, first in the
	 * given DataObject and then in the DB. When the uninstallable state of the
	 * stored row differs from the given uninstall string, the row is fetched
	 * again through InventoryDataHandler.getSWRow.
	 * 
	 * @throws  SyMException
	 */
	private static Row getInvSWRow(DataObject softwareObject, String swName, String swVersion,
			String swUninstallStr, String editionType, String swFamily) throws SyMException {
		String sourceMethod = "getInvSWRow";
		try {
			Column col1 = Column.getColumn("InvSW", "SOFTWARE_NAME");
			Column col2 = Column.getColumn("InvSW", "SOFTWARE_VERSION");
			Column col3 = Column.getColumn("InvSW", "CUSTOMER_ID");
			Criteria crit1 = new Criteria(col1, swName,
					QueryConstants.EQUAL, false);
			Criteria crit2 = new Criteria(col2, swVersion,
					QueryConstants.EQUAL, false);
			Criteria crit3 = new Criteria(col3,
					InventoryDataPopulator.customerID, QueryConstants.EQUAL);
			// Name, version and customer only; edition type and family are used just in the
			// refetch below.
			crit1 = crit1.and(crit2).and(crit3);
			// softwareObject is searched first, then the database, where only the first InvSW row
			// of the result is used.
			Row row = softwareObject.getRow("InvSW", crit1);

			if (row == null) {
				DataObject dataObject = DataAccess.get("InvSW", crit1);
				if( dataObject != null && !dataObject.isEmpty()) {
                    row = dataObject.getRow("InvSW");
                }
			}

			if (row != null) {
				String bool = "No";
				boolean isUninstallable = false;
				String tempStr = (String) row.get("IS_UNINSTALLABLE");
				// A null uninstall string skips the check and returns the row as found.
				if (swUninstallStr != null) {
					String temp = swUninstallStr.toLowerCase();
					// MSI installs are detected by "msiexec.exe" in the lower-cased string:
					// "MsiExec.exe /X{...}" gives "Yes", so a stored "No" triggers the refetch
					// through getSWRow, while matching values keep the row. A stored null
					// IS_UNINSTALLABLE makes compareTo throw, which ends as SyMException 1001.
					if (temp.contains("msiexec.exe")) {
						bool = "Yes";
						isUninstallable = true;
					} else {
						bool = "No";
						isUninstallable = false;
					}
					if (isUninstallable) {
						if (tempStr.compareTo(bool) == 0) {
							;
						} else {
							row = InventoryDataHandler.getSWRow(swName, swVersion, swUninstallStr,
											InventoryDataPopulator.customerID, editionType, swFamily);
						}
					} else {
						if (tempStr.compareTo(bool) == 0) {
							;
						} else {
							row = InventoryDataHandler.getSWRow(swName, swVersion, swUninstallStr,
											InventoryDataPopulator.customerID, editionType, swFamily);
						}
					}
				}
			}
			return row;
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Exception occured for:\nDataObject : " + softwareObject);
			SyMLogger.error(logger, sourceClass, sourceMethod, ": Error occured for SW : " + swName + "V." + swVersion, ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Returns the installed rows of the given software.
	 * 
	 * @param swID
	 * @throws  SyMException
	 */
	public static Iterator getInvSWInstalledRows(String strComputer, DataObject dobj, Long swID, int user_id, String sid, Long swExtnID)
			throws SyMException {
		String sourceMethod = "getInvSWInstalledRows";
		try {
			Column col = Column.getColumn("InvSWInstalled", "SOFTWARE_ID");
			Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);
			// 0 and null both mean no extension filter, so any installed row of the software
			// matches.
			if (swExtnID != null && swExtnID != 0L) {
                crit = crit.and(new Criteria(new Column("InvSWInstalled", "SOFTWARE_EXTN_ID"), swExtnID, QueryConstants.EQUAL));
            }
			if (user_id > 0 || InventoryDataPopulator.isUserScan) {
                Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
                if (userComponentMapping == null) {
                	userComponentMapping = new Hashtable();
                }
                // String.valueOf turns a missing mapping into the text "null", which the check
                // below treats as no user filter.
                String userMappedID = String.valueOf(userComponentMapping.get(sid));
                if(userMappedID != null && !userMappedID.equalsIgnoreCase("null")) {
                	// A mapped value whose class name contains UniqueValueHolder is not parsed and
                	// adds no filter. Otherwise COMPONENT_ID must be among the components that
                	// InvDBUtil.getUserSWMapping returns for that user component.
                	if (!userComponentMapping.get(sid).getClass().toString().contains("UniqueValueHolder")) {
                		long userComponentID = Long.parseLong(userMappedID);
                        crit = crit.and(new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), InvDBUtil.getInstance().getUserSWMapping(
                                                                    Long.valueOf(userComponentID)), QueryConstants.IN));
                	}
                }
            }
			// Rows come from dobj only; the database is not queried here.
			Iterator iterator = dobj.getRows("InvSWInstalled", crit);
			return iterator;
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Exception occured for:\nDataObject : " + dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Method to delete the uninstalled softwares. Logs an uninstall entry for
	 * each software missing from the given keys and prepares the list of
	 * removed history details.
	 * 
	 * @param swNamesList
	 * @throws  SyMException
	 * @return List Removed History details list.
	 */
	private static List deleteUninstalledSW(HashMap swNamesList)
			throws SyMException {
		String sourceMethod = "deleteUninstalledSW";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Software names list to check :  " + swNamesList);
			List lisDeletedHistory = new ArrayList();
			Hashtable deletedHash = new Hashtable();
			// The loop walks a clone, so the deletions that deleteSoftware makes in softwareDO
			// during the loop leave the iteration intact.
			DataObject softwareDataObject = (DataObject) softwareDO.clone();
			Iterator iter = softwareDataObject.getRows("InvSWInstalled");
			while (iter.hasNext()) {
				Row swInstalledRow = (Row) iter.next();
				
				Long swID = (Long) swInstalledRow.get("SOFTWARE_ID");
				Long compID = (Long) swInstalledRow.get("COMPONENT_ID");
				
				Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
				Criteria crit = new Criteria(col, swID,	QueryConstants.EQUAL);
				// Family 2 rows are excluded, so OS software is not removed here; installed rows
				// with no matching InvSW or InvSWExtn row in softwareDO are skipped too.
				crit = crit.and(new Criteria(Column.getColumn("InvSW",
						"SW_FAMILY"), Integer.valueOf(2), QueryConstants.NOT_EQUAL));
				Row swRow = softwareDO.getRow("InvSW", crit);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row : {0}", new Object[]{swRow});
				Criteria swExtnCri = new Criteria(
						new Column("InvSWExtn", "SOFTWARE_EXTN_ID"), swInstalledRow
								.get("SOFTWARE_EXTN_ID"), QueryConstants.EQUAL);
				Row swExtnRow = softwareDO.getRow("InvSWExtn", swExtnCri);
				if (swRow != null && swExtnRow != null) {
					String swNameToTest = (String) swRow.get("SOFTWARE_NAME");
					String swVerToTest = (String) swRow.get("SOFTWARE_VERSION");
					Long manufacturerId = (Long)swRow.get("MANUFACTURER_ID");
					String uninstallString = (String) swInstalledRow.get("UNINSTALL_STRING");
					String swEditionToTest = (String)swRow.get("EDITION_TYPE");
					// The key is name + version + architecture, lower-cased like
					// getNormalizedData's; "Foo", "1.0" and "64-bit" give "foo1.064-bit". The
					// stored architecture is used as is, while the reported one has "--" replaced
					// by BIT_64.
					String testStr = swNameToTest+swVerToTest +swExtnRow.get("ARCHITECTURE").toString();
					boolean testBool = swNamesList.containsKey(testStr.toLowerCase());
					if (!testBool) {
						Properties props = new Properties();
						props.put("state", "Uninstalled");
						props.put("$computer_name$", InventoryDataPopulator.computerName);
						// The domain name is the second element returned by
						// getComputerAndDomainName.
						List compDetails = InvDBUtil.getInstance().getComputerAndDomainName(InventoryDataPopulator.resourceID);
						String domainName = (String)compDetails.get(1);
						props.put("$domain_name$", domainName);
						props.put("$software_name$", swNameToTest);
						props.put("$software_version$", swVerToTest);
						Criteria manufacCriteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerId, QueryConstants.EQUAL);
						// Manufacturer name for the alert, or DEFAULT_STRING when no manufacturer
						// row matches.
						Row manufacRow = DataAccess.get("InvManufacturer",manufacCriteria).getFirstRow("InvManufacturer");
						String manufacturerName = DEFAULT_STRING;
						if(manufacRow != null)
						{
							manufacturerName = (String)manufacRow.get("MANUFACTURER_NAME");
						}
						props.put("$manufacturer_name$", manufacturerName);
						Criteria softArchCriteria = new Criteria(Column.getColumn("InvSWExtn", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
						// The architecture for the alert comes from an InvSWExtn row of this
						// software in softwareDO, or DEFAULT_STRING if there is none.
						Row softArchRow = softwareDO.getRow("InvSWExtn",softArchCriteria);
						String softArch = DEFAULT_STRING;
						if(softArchRow != null){
							softArch = (String)softArchRow.get("ARCHITECTURE");	
						}
						props.put("$software_architecture$", softArch);
						
						// Resolve the SID of the user the software was installed for
						String sid = DEFAULT_STRING;
						// The SID follows the installed row to its InvSWInstalledToUserRel row and
						// then to InvSystemUsers; it stays DEFAULT_STRING when either link is
						// missing.
						Criteria sidCriteria1 = new Criteria(Column.getColumn("InvSWInstalledToUserRel", "SW_INSTALLED_ID"), compID, QueryConstants.EQUAL);
						Row insSWInstalledToUserRelRows = softwareDO.getRow("InvSWInstalledToUserRel", sidCriteria1);
						if (insSWInstalledToUserRelRows != null ) {
							Long userComponentId = (Long)insSWInstalledToUserRelRows.get("USER_COMPONENT_ID");
							Criteria sidCriteria2 = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), userComponentId, QueryConstants.EQUAL);	
							Row invSystemUserRow = DataAccess.get("InvSystemUsers",sidCriteria2).getRow("InvSystemUsers");
							if (invSystemUserRow != null) {
								sid = (String)invSystemUserRow.get("SID");
							}
						}
						props.put("$sid$", sid);
						InvAlertsHandler alertHandler = new InvAlertsHandler();
						alertHandler.doSWLogFileHandling();
						alertHandler.logSWEntries(props);
						// deleteSoftware receives the resolved SID, so a user-linked installation
						// is deleted through that user's component. With DEFAULT_STRING, unless
						// the user mapping has that key, the first candidate of the software is
						// deleted.
						deletedHash = deleteSoftware(swNameToTest, swVerToTest,	uninstallString, swEditionToTest, swExtnRow.get("ARCHITECTURE").toString(), sid);
						if (deletedHash != null && !deletedHash.isEmpty()) {
							lisDeletedHistory.add(deletedHash);							
						}
					}
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted Hardware history list : {0}", new Object[]{lisDeletedHistory});
			return lisDeletedHistory;
		} catch (DataAccessException ex1) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException occured ", (Throwable) ex1);
			throw new SyMException(1001, ex1);
		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occured ", (Throwable) ex2);
			throw new SyMException(1001, ex2);
		}
	}

	/**
	 * Method to get the Normalized keys to check the Uninstall Software It is
	 * easy to comare the data with Object HashMap rather than List of JSONs
	 * 
	 * @param inventoryData
	 * @param sid
	 * @throws  SyMException
	 * @return HashMap
	 */
	private static HashMap getNormalizedData(JSONObject inventoryData, String sid) throws SyMException {
		String sourceMethod = "getNormalizedData";
		JSONArray softwaresForSID = null;
		JSONObject software = null;
		HashMap softwareKeys = new HashMap(); 
		try {
			int noOFSoftwares = 0;
			softwaresForSID = inventoryData.optJSONArray(sid);
			// An absent or empty array, or one whose first element is JSON null, yields an empty
			// map, which makes populateUserSoftWareData skip the SID.
			if (softwaresForSID != null && softwaresForSID.length() > 0 && softwaresForSID.get(0) != null && !softwaresForSID.get(0).equals(null)) {
                noOFSoftwares = softwaresForSID.length();
                for (int i = 0; i < noOFSoftwares; i++) {
                    try {
                         software = softwaresForSID.getJSONObject(i);
                         String swName = InventoryDataHandler.getSoftwareName(software);
                         String swVersion = InventoryDataHandler.getValueFromJSONObject(software, InvObject.SOFTWARE_VERSION);
                         String architecture = InventoryDataHandler.getSWArchitecture(software);
                         architecture = architecture.equalsIgnoreCase(DEFAULT_STRING) ? BIT_64 : architecture;
                         // Same key shape as deleteUninstalledSW: "Foo", "1.0" and an unknown "--"
                         // architecture give "foo1.064-bit". Duplicate entries collapse into one
                         // key.
                         String hardwareKey = swName.concat(swVersion).concat(architecture).toLowerCase();
                         softwareKeys.put(hardwareKey, hardwareKey);
                    } catch (NullPointerException e) {
                         SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while deleting removed software data : ", e);
                    }
                }
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, InventoryDataPopulator.computerName + ": Error occured for while creating key to check removed software : ", ex);
			throw new SyMException(1001, ex);
		}
		return softwareKeys;
	}
	
	/**
	 * Get SWExtension row
	 * @param swID
	 * @param architecture
	 * @return the matching InvSWExtn row, or null
	 * @throws DataAccessException
	 */
    public static Row getSWExtnRow(Long swID, String architecture)throws DataAccessException { 
		Criteria criteria = new Criteria(new Column("InvSWExtn","SOFTWARE_ID"), (Object)swID, QueryConstants.EQUAL);
		// Matches the reported architecture or an extension row with a null architecture.
		// softwareDO is searched first, then the database, so softwareDO must not be null when
		// this runs.
		criteria = criteria.and(new Criteria(new Column("InvSWExtn","ARCHITECTURE"), (Object)architecture, QueryConstants.EQUAL).or(new Criteria(new Column("InvSWExtn","ARCHITECTURE"), null, QueryConstants.EQUAL)));
	    Row swExtnRow = softwareDO.getRow("InvSWExtn", criteria);
	    if(swExtnRow == null) {
	        DataObject swExtnDO = DataAccess.get("InvSWExtn", criteria);
	        if (swExtnDO != null && !swExtnDO.isEmpty()) {
				swExtnRow = swExtnDO.getRow("InvSWExtn");
			}
	    }
	    return swExtnRow;
	}
    
    /**
     * Get SWExtension row from the given DataObject or the DB
     * @param softwareObject
     * @param softwareID
     * @param architecture
     * @return the matching InvSWExtn row, or null
     * @throws SyMException
     */
    
    private static Row getInvSWExtnRow(DataObject softwareObject, Long softwareID, String architecture) throws SyMException {
		String sourceMethod = "getInvSWRow";
		Column col1, col2;
		Criteria crit2, crit1;
		Row row;
		try {
			col1 = Column.getColumn("InvSWExtn", "SOFTWARE_ID");
			col2 = Column.getColumn("InvSWExtn", "ARCHITECTURE");
			crit1 = new Criteria(col1, softwareID, QueryConstants.EQUAL, false);
			crit2 = new Criteria(col2, architecture, QueryConstants.EQUAL, false);
			// Unlike getSWExtnRow there is no null-architecture fallback, and the given
			// softwareObject is searched instead of softwareDO before the database.
			crit1 = crit1.and(crit2);
			row = softwareObject.getRow("InvSWExtn", crit1);
			if (row == null) {
				DataObject dataObject = DataAccess.get("InvSWExtn", crit1);
				if (dataObject != null && !dataObject.isEmpty()) {
					row = dataObject.getRow("InvSWExtn");
				}
			}
			return row;
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Exception occured for while getting softwre extension row:\nDataObject : " + softwareObject);
			throw new SyMException(1001, ex);
		}
	}
    
    /**
     * Delete the row for the old version of the software
     * @param swName
     * @param architecture
     * @param sid
     * @throws  SyMException
     */
    public static void deleteOldSWVersion(String swName, String architecture, String sid) throws SyMException {
    	String sourceMethod = "deleteOldSWVersion";
    	try{
			// The first InvSW row of the returned DataObject is taken as the previous version. The
			// query sorts by InvSW.DETECTED_TIME descending and is limited to this computer and
			// architecture. No history entry is produced for it.
			DataObject oldSWDO = getPrevSWVersionDO(swName, architecture);
			Iterator oldSWRows = oldSWDO.getRows("InvSW");
			if(oldSWRows != null && oldSWRows.hasNext()) {
				Row oldSWRow = (Row) oldSWRows.next();
				
				Long oldSWID = (Long) oldSWRow.get("SOFTWARE_ID");
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Previous sw version to be uninstalled" + swName + "_" + oldSWRow.get("SOFTWARE_VERSION"));
				
				Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), oldSWID, QueryConstants.EQUAL);
				// Candidates are read from oldSWDO, which came straight from the database, not
				// from softwareDO.
				Iterator swInsIterator = oldSWDO.getRows("InvSWInstalled", criteria);
				ArrayList componentIds = new ArrayList();
				while (swInsIterator.hasNext()) {
					Row row = (Row) swInsIterator.next();
					if (row != null) {
						componentIds.add((Long) row.get("COMPONENT_ID"));
					}
				}

				Long componentID = 0L;
				
				 Hashtable userMapping = (Hashtable) ApiFactoryProvider
						.getCacheAccessAPI().getCache("userMapping", 2);
				if (userMapping == null) {
					userMapping = new Hashtable();
				}
				
				Object userID = userMapping.get(sid);
				
				// For a mapped user, the candidate linked to that user's component is chosen, with
				// the first candidate as fallback; unlike deleteSoftware, a missing link still
				// leads to a delete. An empty candidate list makes get(0) throw
				// IndexOutOfBoundsException, which is not wrapped.
				if (userID != null && ((Integer) userID != 0 || InventoryDataPopulator.isUserScan)) {
					Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider
					.getCacheAccessAPI().getCache("userComponentMapping", 2);
					if (userComponentMapping == null) {
						userComponentMapping = new Hashtable();
					}
			    	criteria = new Criteria(Column.getColumn("InvSWInstalledToUserRel", "USER_COMPONENT_ID"),
				    		userComponentMapping.get(sid), QueryConstants.EQUAL);
				    criteria = criteria.and(new Criteria(Column.getColumn("InvSWInstalledToUserRel", "SW_INSTALLED_ID"), componentIds.toArray(), QueryConstants.IN));
				    Row row = oldSWDO.getRow("InvSWInstalledToUserRel", criteria);
				    if (row!=null) {
				    	componentID = (Long) row.get("SW_INSTALLED_ID");				    	
				    } else {
                        componentID = (Long) componentIds.get(0);
				    }
				} else {
					if (componentIds.size() > 0) {
						componentID = (Long) componentIds.get(0);
					}
				}				
				
				if (componentID != 0) {
					criteria = new Criteria(
							new Column("InvComponent", "COMPONENT_ID"), componentID,
							QueryConstants.EQUAL);
					
					// The component is deleted in softwareDO when it is loaded there, so the
					// delete goes out with the merge; otherwise DataAccess.delete removes it from
					// the database at once.
					Row oldComp =softwareDO.getRow("InvComponent",
							criteria);
					
					if (oldComp != null) {
                        softwareDO.deleteRows("InvComponent", criteria);
                    } else {
                    	DataAccess.delete("InvComponent",criteria);
                    }
					
					// Exception requests for the old software ID on this resource are deleted from
					// softwareDO.
					String prohReqTable = "InvSWProhibitedExcReq";
					Column prohibitedReqResCol = Column.getColumn(prohReqTable, "RESOURCE_ID");
					Column prohibitedReqSWIDCol = Column.getColumn(prohReqTable, "SOFTWARE_ID");
					Criteria prohibitedCrit1 = new Criteria(prohibitedReqResCol, InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
					Criteria prohibitedCrit2 = new Criteria(prohibitedReqSWIDCol, oldSWID, QueryConstants.EQUAL);
					Criteria prohibitedSwCriteria = prohibitedCrit1.and(prohibitedCrit2);
					softwareDO.deleteRows("InvSWProhibitedExcReq", prohibitedSwCriteria);
				
				} else {
					SyMLogger.debug(logger, sourceClass, sourceMethod,"Software not found in computer database");
				}
			}
		}catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occurred while updating software data : ", e);
			throw new SyMException(1001, e);
		}
    }
    
    /**
     * DataObject call for old version of sw software
     * @param swName
     * @param architecture
     * @return DataObject of the previous versions installed on this computer
     * @throws DataAccessException
     */
    public static DataObject getPrevSWVersionDO(String swName, String architecture) throws DataAccessException {
    	Table invSWTable = new Table("InvSW");
		SelectQuery oldSWQuery = new SelectQueryImpl(invSWTable);
		Column swNameColumn = new Column("InvSW", "SOFTWARE_NAME");
		Column computerIDColumn = new Column("InvSWInstalled", "COMPUTER_ID");
		// The inner joins keep only InvSW rows that are installed and have an extension row. The
		// left join adds user relations when present, which deleteOldSWVersion uses to pick a
		// user's component.
		Join swInsJoin = new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
		Join swExtnJoin = new Join("InvSWInstalled", "InvSWExtn", new String[] { "SOFTWARE_EXTN_ID" }, new String[] { "SOFTWARE_EXTN_ID" }, Join.INNER_JOIN);
		Join swInsUserJoin = new Join("InvSWInstalled", "InvSWInstalledToUserRel", new String[] { "COMPONENT_ID" }, new String[] { "SW_INSTALLED_ID" }, Join.LEFT_JOIN);
		SortColumn detectedTimeSort = new SortColumn(new Column("InvSW", "DETECTED_TIME"), false);
		Criteria criteria = new Criteria(swNameColumn,swName, QueryConstants.EQUAL);
		Criteria criteria1 = new Criteria(computerIDColumn,InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
		// The architecture must match, or the installed row must have extension ID 0.
		Criteria criteria2 = (new Criteria(new Column("InvSWExtn","ARCHITECTURE"), (Object)architecture, QueryConstants.EQUAL)).or(new Criteria(new Column("InvSWInstalled","SOFTWARE_EXTN_ID"), Long.valueOf(0L), QueryConstants.EQUAL));
		criteria = criteria.and(criteria1).and(criteria2);
		oldSWQuery.addJoin(swInsJoin);
		oldSWQuery.addJoin(swExtnJoin);
		oldSWQuery.addJoin(swInsUserJoin);
		// All columns of the joined tables are selected, so the DataObject can be searched by
		// InvSW, InvSWInstalled and InvSWInstalledToUserRel.
		oldSWQuery.addSelectColumn(new Column(null,"*"));
		oldSWQuery.addSortColumn(detectedTimeSort);
		oldSWQuery.setCriteria(criteria);
	    return DataAccess.get(oldSWQuery);
    }
    
    /**
     * Add new version of software
     * @param softwareData
     * @param swName
     * @param swVersion
     * @param editionType
     * @param swFamily
     * @param swUninstallStr
     * @return the new InvSW row
     * @throws  SyMException
     */
    public static Row addNewSWVersion (JSONObject softwareData, String swName, String swVersion, String editionType, String swFamily, String swUninstallStr)  throws SyMException {
        String sourceMethod = "addNewSWVersion";
        try{
            Row softwareRow = new Row("InvSW");
            Object manufacturerID = InventoryDataHandler.getManufacturerID(softwareData, InvObject.SOFTWARE);
            softwareRow.set("MANUFACTURER_ID",manufacturerID);
            boolean isUninstallable = false;
            String temp = "";
            // The row counts as uninstallable when the lower-cased string contains "msiexec.exe";
            // a null string counts as not uninstallable, giving "No" and EXE.
            if (swUninstallStr != null) {
                temp = swUninstallStr.toLowerCase();
                if (temp.contains("msiexec.exe")) {
                    isUninstallable = true;
                } else {
                    isUninstallable = false;
                }
            }
            softwareRow.set("CUSTOMER_ID",InventoryDataPopulator.customerID);
            softwareRow.set("SOFTWARE_NAME", swName);
            softwareRow.set("DISPLAY_NAME", swName);
            softwareRow.set("SOFTWARE_VERSION", swVersion);
            softwareRow.set("EDITION_TYPE", editionType);
            if (isUninstallable) {
                softwareRow.set("IS_UNINSTALLABLE", "Yes");
                softwareRow.set("INSTALLED_FORMAT", "MSI");
            } else{
                softwareRow.set("IS_UNINSTALLABLE", "No");
                softwareRow.set("INSTALLED_FORMAT", "EXE");
            }
            softwareRow.set("DETECTED_TIME",Long.valueOf(System.currentTimeMillis()));
            // SW_FAMILY is set only for a value other than "--", "-" or empty, and that value must
            // parse as an integer; "abc" throws NumberFormatException, wrapped as SyMException
            // 1001.
            if (swFamily != null && !DEFAULT_STRING.equalsIgnoreCase(swFamily) && !"-".equalsIgnoreCase(swFamily) && !"".equalsIgnoreCase(swFamily)){
                softwareRow.set("SW_FAMILY", Integer.valueOf(Integer.parseInt(swFamily)));
            }
            // The InvManagedSW row uses the new SOFTWARE_ID for both of its IDs, and both rows are
            // queued in softwareAddDO. Unlike addSoftwareData, no edition alert or swListForAppDef
            // entry is made here.
            Row managedSWRow = new Row("InvManagedSW");
            managedSWRow.set("SOFTWARE_ID",softwareRow.get("SOFTWARE_ID"));
            managedSWRow.set("MANAGED_SW_ID",softwareRow.get("SOFTWARE_ID"));
            softwareAddDO.addRow(softwareRow);
            softwareAddDO.addRow(managedSWRow);
            return softwareRow;
        } catch (NumberFormatException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"NumberFormatException occurred while updating software data : ", e);
            throw new SyMException(1001, e);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException occurred while updating software data : ", e);
            throw new SyMException(1001, e);
        }
    }
    
    /**
    * Create SW Installed row for the new version of software
    * @param softwareData
    * @param softwareRow
    * @param swInstalledRow
    * @param swExtnRow
    * @param sid
    * @throws  SyMException
    */
    public static void createInsNewSWVersion(JSONObject softwareData, Row softwareRow, Row swInstalledRow, Row swExtnRow, String sid) throws SyMException {
		String sourceMethod = "createInsNewSWVersion";
		try {			
			Row componentRow = null;
			// Same steps as createSWInsRow for a non-OS entry: a component of 50, the installed
			// row, an optional user relation, the CD key row and the prohibited cache. No history
			// entry is returned.
			componentRow = InventoryDataHandler.createInvComponentRow(50);
			swInstalledRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
			swInstalledRow.set("SOFTWARE_ID", softwareRow.get("SOFTWARE_ID"));
			// swExtnRow must be non-null; a null makes this read throw NullPointerException, which
			// the DataAccessException catch does not wrap.
			swInstalledRow.set("SOFTWARE_EXTN_ID", swExtnRow.get("SOFTWARE_EXTN_ID"));
			swInstalledRow.set("DETECTED_TIME", Long.valueOf(System.currentTimeMillis()));
			
			Hashtable userMapping = (Hashtable) ApiFactoryProvider
					.getCacheAccessAPI().getCache("userMapping", 2);

			if (userMapping == null) {
				userMapping = new Hashtable();
			}
			
			Object userID = userMapping.get(sid);
			if (userID != null && ((Integer) userID != 0 || InventoryDataPopulator.isUserScan)) {
				Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider
				.getCacheAccessAPI().getCache("userComponentMapping", 2);

				if (userComponentMapping == null) {
					userComponentMapping = new Hashtable();
				}
				Row swUserRow = new Row("InvSWInstalledToUserRel");
				SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : "
						+ userComponentMapping.get(sid));
				swUserRow.set("SW_INSTALLED_ID", componentRow.get("COMPONENT_ID"));
				swUserRow.set("USER_COMPONENT_ID", userComponentMapping.get(sid));
				softwareAddDO.addRow(swUserRow);
			}
			
			softwareAddDO.addRow(componentRow);
			if (swInstalledRow != null) {
				softwareAddDO.addRow(swInstalledRow);
			}
			
			// Populate the MS details
			String cdKey = InventoryDataHandler.getValueFromJSONObject(softwareData, 1807);
			String productId = InventoryDataHandler.getValueFromJSONObject(softwareData, 1810);
			
			if ((cdKey.compareTo(DEFAULT_STRING) != 0 && cdKey.compareTo("-") != 0 && cdKey.compareTo("") != 0) || (productId.compareTo(DEFAULT_STRING) != 0 && productId.compareTo("-") != 0 && productId.compareTo("") != 0)) {
				Row msRow = new Row("InvSWInstalledCDKey");
				msRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
				msRow.set("CD_KEY", cdKey);
				msRow.set("PRODUCT_ID", productId);
				softwareAddDO.addRow(msRow);
			}
			
			// The prohibited cache key is the name followed by the version, the same key
			// createSWInsRow uses.
			if((Integer)softwareRow.get("IS_USAGE_PROHIBITED") == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
                HashMap prohibitedSoftwares = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("prohibitedSoftwares", 2);
                if(prohibitedSoftwares == null) {
                    prohibitedSoftwares = new HashMap();
                }
                prohibitedSoftwares.put(softwareRow.get("SOFTWARE_NAME").toString().concat(softwareRow.get("SOFTWARE_VERSION").toString()), swInstalledRow);
                ApiFactoryProvider.getCacheAccessAPI().putCache("prohibitedSoftwares", prohibitedSoftwares, 2);
            }
			
		} catch (DataAccessException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException occurred while updating software data : ", e);
				throw new SyMException(1001, e);
		}
	}
}
