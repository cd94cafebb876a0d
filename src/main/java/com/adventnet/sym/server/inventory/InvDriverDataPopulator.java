/*
 * Turns one computer's device-driver entries from WMI scan data into InvDevice, InvComponent and
 * InvDeviceDriver rows, and returns audit entries for what it did. populateDeviceDriverData loops
 * over the scan's indexes for one class ID. For each named device it finds the InvDevice row with
 * getDeviceRowInDO, or creates one, then looks for a driver row in the passed DataObject dobj with
 * getInvDeviceDriverRow. An existing driver row is compared field by field in isDriverDataModified
 * and written back if it differs; a missing one is added together with a new InvComponent row.
 * Each processed component ID is collected, and on scans after the first, deleteRemovedDevice
 * deletes the components of driver rows in dobj whose IDs were not collected.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class InvDriverDataPopulator{
	
	/**
	 * Class name passed as the source tag to every SyMLogger call in this class.
	 */
	private static final String SOURCE_CLASS = "InvDriverDataPopulator";
	private static Logger logger = Logger.getLogger("InventoryLog");			

	/**
	 * Returns one audit Hashtable from InvHistoryHandler.getDeviceAuditData per index with a
	 * non-empty device name, followed on non-first scans by one per removed driver. Any exception,
	 * including the SyMException raised here for missing indexes, leaves through the outer catch
	 * wrapped as a SyMException with code 1001.
	 */
	public static List populateDeviceDriverData(DataObject dobj, DataObject wmiDO, String strComputer,
			Long resourceID, boolean isFirstScan, Long custID, Long auditID, Hashtable driverHash) throws SyMException {

		String sourceMethod = "populateDeivceDriverData";
		SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Function is called!!");
		String i18n = null;
		List<Hashtable<Long, String>> lisHistory = new ArrayList<Hashtable<Long, String>>();
		// Maps each processed component ID to its device name; its keys decide in
		// deleteRemovedDevice which driver rows in dobj count as removed, and a repeated component
		// ID keeps only the last name.
		Hashtable<Long, String> deviceNameList = new Hashtable<Long, String>();

		try {
			// Class ID used for the index, user and property lookups below; the two date reads
			// pass the same literal directly.
			int nClassID = 42;
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, strComputer + " : Population started for Device Driver data!!"); 
			List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);
			// A null index list aborts the whole population, while an empty one simply runs the
			// loop zero times.
			if (lisIndexes == null) {
				SyMLogger.warning(logger, SOURCE_CLASS, sourceMethod, strComputer + ": Problem in getting Device Driver indexes"); 
				throw new SyMException(1001, new Exception("Problem in getting Device Driver indexes for : " + strComputer));
			}
			int size = lisIndexes.size();
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Total No. of Device Drivers present in WMI data for : " + strComputer
							+ " are : " + size);
			
			for (int i = 0; i < size; i++) {
				// Audit operation code passed to getDeviceAuditData: stays 0 when the driver row
				// already exists, becomes 4 when the InvDevice row had to be created, and 1 when
				// only the driver row is new; deleteRemovedDevice passes 3.
				int operType = 0;
				int index = (Integer) lisIndexes.get(i);
				int user_id = InvWMIDataHandler.getUserIDForIndex(wmiDO, index, nClassID);
				// Value stored as COMPONENT_CATEGORY in every new InvComponent row.
				Integer category = new Integer(5);
				
				String deviceName = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmiDO, 4202, index, user_id);
				String deviceInstanceId = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmiDO, 4201, index, user_id);
				String manufName = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmiDO, 4204, index, user_id);
				String deviceType = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmiDO, 4203, index, user_id);
				
				SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Index : " + index + " --> Device Name : " + deviceName);

                // Entries without a device name produce no rows, no audit entry and no
                // deviceNameList key.
                if(deviceName==null || deviceName.equalsIgnoreCase("")){
				SyMLogger.info(logger, SOURCE_CLASS, sourceMethod,
							"Device Name retrieved is (empty). So continuing without processing");
                    continue;
				}

				String logString = "Device Name  : " + deviceName;
				Row deviceRow = null;
				Row deviceDriverRow = null;
				Row componentRow = null;
				
				// Stays 0 only when no InvDevice row could be found or created; the audit entry
				// and the deviceNameList key then use 0.
				Long componentID = 0L;
				long manufacturerId = InvWMIDataHandler.getManufacturerID(wmiDO, nClassID, index, user_id);
				long deviceTypeId = InvWMIDataHandler.getDeviceTypeID(wmiDO, nClassID, index, user_id);
				// A lookup failure inside getDeviceRowInDO returns null, which sends this device
				// down the creation branch below.
				deviceRow = getDeviceRowInDO(dobj, deviceName, deviceTypeId, manufacturerId, custID);
				
				if (deviceRow != null) {	// InvDevice row found in DataObject or DB
					Long deviceId = (Long) deviceRow.get("DEVICE_ID");
					// The driver row is searched only in dobj and must match both the device ID
					// and the instance ID, so a known device whose instance ID changed gets a new
					// driver row.
					deviceDriverRow = getInvDeviceDriverRow(strComputer, dobj, deviceId, deviceInstanceId);
					if (deviceDriverRow != null) { 	//InvDeviceDriver row was retrieved from DO
						componentID = (Long) deviceDriverRow.get("COMPONENT_ID");
						SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, strComputer + "-> " + logString + " data already present in DB");
						// isDriverDataModified changes deviceDriverRow in place and returns it
						// only if a field changed; the whole dobj is then written with
						// DataAccess.update, once per modified driver.
						Row row = isDriverDataModified(wmiDO, deviceDriverRow, index, user_id);
						if (row != null) {
							dobj.updateRow(row);
							SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, strComputer + "-> " + logString + " data is modified");
							SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "DataObject to be 'updated' in DB : {0}", new Object[] {dobj});
								//updating the data object in DB.
							DataAccess.update(dobj);
						}
					}
				} else if (deviceRow == null) {
					// New device: the row carries the manufacturer and device type IDs and is
					// passed with the name and customer ID to InvDBUtil.getInvDeviceRow, whose
					// result replaces it; a null result means no driver row is added.
					operType = 4;
					deviceRow = new Row("InvDevice");
					deviceRow.set("MANUFACTURER_ID", Long.valueOf(manufacturerId));
					deviceRow.set("DEVICE_TYPE_ID", Long.valueOf(deviceTypeId));
					deviceRow = InvDBUtil.getInvDeviceRow(deviceRow, deviceName, custID);
				}
				
				// Runs both for a new device and for a known device with no matching driver row in
				// dobj; operType 4 from the creation branch is kept, otherwise it becomes 1.
				if(deviceRow != null && deviceDriverRow == null){
					operType  = (operType == 4) ? operType : 1;
					componentRow = new Row ("InvComponent");
					componentRow.set("COMPUTER_ID", resourceID);
					componentRow.set("COMPONENT_CATEGORY", category);
				
					// The driver row is built from this index's WMI properties using the column
					// rows for the class ID, then linked to the new component and device through
					// COMPONENT_ID, COMPUTER_ID and DEVICE_ID.
					Iterator colIter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);
					deviceDriverRow = InvWMIDataHandler.createInvRowByClassIDForSWAndService(wmiDO, index, nClassID, 
																		driverHash, colIter, "InvDeviceDriver", user_id);
					deviceDriverRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
					deviceDriverRow.set("COMPUTER_ID", componentRow.get("COMPUTER_ID"));
					deviceDriverRow.set("DEVICE_ID", deviceRow.get("DEVICE_ID"));
					
					// A date property that is a number is stored as that number, for example
					// "1234" becomes 1234; any other text goes through convertDateToMillis.
					// INSTALLED_DATE below and isDriverDataModified use the same rule.
					Long date = 0L;
					String dateStr = InvWMIDataHandler.getPropertyValueFromWMIData(42, wmiDO, 
																				4207, index, user_id);
					if(NumberUtils.isNumber(dateStr)) {
						date = new Long(dateStr);
					} else {
						date = InvWMIDataHandler.convertDateToMillis(dateStr);
					}
					deviceDriverRow.set("DRIVER_DATE", date);
					
					dateStr = InvWMIDataHandler.getPropertyValueFromWMIData(42, wmiDO, 
																			4212, index, user_id);
					if(NumberUtils.isNumber(dateStr)) {
						date = new Long(dateStr);
					} else {
						date = InvWMIDataHandler.convertDateToMillis(dateStr);
					}
					deviceDriverRow.set("INSTALLED_DATE", date);
					
					
					// Component and driver rows are added together in a new DataObject, not in
					// dobj, so deleteRemovedDevice does not see them when it searches dobj later.
					DataObject newdobj = DataAccess.constructDataObject();
					newdobj.addRow(componentRow);
					newdobj.addRow(deviceDriverRow);
					SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, strComputer + " --> DO to be 'added' for new Device Driver :{0}",	new Object[] {newdobj});
					SyMUtil.getPersistenceLite().add(newdobj);
					// Read after the add, so the audit entry and deviceNameList use the
					// COMPONENT_ID the driver row holds once it has been added.
					componentID = (Long)deviceDriverRow.get("COMPONENT_ID");
				}
				
				// Every processed name yields one audit entry, including an unchanged driver with
				// operType 0.
				InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
				Hashtable deviceAudit = historyObj.getDeviceAuditData(componentID, deviceType, manufName, deviceName, operType);
				lisHistory.add(deviceAudit);
				deviceNameList.put(componentID, deviceName);
			}

			// The removal pass runs only when isFirstScan is false and relies on deviceNameList
			// holding every component ID seen in this scan.
			if (!isFirstScan) {
				List deletedList = deleteRemovedDevice(strComputer, wmiDO, dobj, resourceID, custID, deviceNameList); 
				if(deletedList.size() > 0) { //Atleast one device driver is deleted from the system
					lisHistory.addAll(deletedList);
				}
				SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Device Driver history list with deleted details: {0}", new Object[] {lisHistory});
			}
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}
		SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Device Driver history list with all details: {0}", new Object[] {lisHistory});
		return lisHistory;
	}

	/**
	 * This method is used to get the InvDevice row matching the device name, customer, device type and manufacturer,
	 * looking first in the given DataObject and then in the DB.
	 */
	private static Row getDeviceRowInDO(DataObject dobj, String strDeviceName, Long deviceTypeId, 
					Long manufacturerId, Long custId) throws Exception {
		String sourceMethod = "getDeviceRowInDO";
		try {
			Column deviceCol = Column.getColumn("InvDevice", "DEVICE_NAME");
			// Only the name criterion passes false as the case-sensitivity flag; customer, device
			// type and manufacturer must match exactly.
			Criteria crit = new Criteria(deviceCol, strDeviceName, QueryConstants.EQUAL, false);
			Column custidCol = Column.getColumn("InvDevice", "CUSTOMER_ID");
			Criteria crit1 = new Criteria(custidCol, custId, QueryConstants.EQUAL);
			Column deviceType = Column.getColumn("InvDevice", "DEVICE_TYPE_ID");
			Criteria crit2 = new Criteria(deviceType, deviceTypeId, QueryConstants.EQUAL);
			Column manufacId = Column.getColumn("InvDevice", "MANUFACTURER_ID");
			Criteria crit3 = new Criteria(manufacId, manufacturerId, QueryConstants.EQUAL);
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Criteria used : {0}", new Object[] {crit.and(crit1)});

			Row deviceRow = null;
			// dobj is searched only when it is non-null and non-empty; otherwise, or if nothing
			// matches there, InvDBUtil.getDeviceRow is asked with the same four values.
			if (dobj != null && !dobj.isEmpty()) {
				deviceRow = dobj.getRow("InvDevice", crit.and(crit1).and(crit2).and(crit3));
			}

			if (deviceRow == null) {
				deviceRow = InvDBUtil.getDeviceRow(strDeviceName, deviceTypeId,manufacturerId, custId);
			}
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "InvHW row : {0}", new Object[] {deviceRow});
			return deviceRow;
		} catch (Exception ex) {
			// Any failure is logged and turned into null, which the caller treats as a device that
			// is not yet known.
			SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception while getting InvHW row.", ex);
			return null;
		}
	}

	/**
	 * Returns the InvDeviceDriver row in dobj with the given device ID and instance ID, or null,
	 * and never queries the DB; a failure such as a null dobj is logged with the DataObject and
	 * rethrown as SyMException 1001.
	 */
	private static Row getInvDeviceDriverRow(String strComputer, DataObject dobj, Long deviceId, String deviceInstanceId)	throws SyMException {
		
		String sourceMethod = "getInvDeviceDriverRow";
		try {
			Column col = Column.getColumn("InvDeviceDriver", "DEVICE_ID");
			Criteria crit = new Criteria(col, deviceId, QueryConstants.EQUAL);
			
			Column col1 = Column.getColumn("InvDeviceDriver", "DEVICE_INSTANCE_ID");
			crit = crit.and(new Criteria(col1, deviceInstanceId, QueryConstants.EQUAL));
			
			Row InvDeviceRow = dobj.getRow("InvDeviceDriver", crit);
			return InvDeviceRow;

		} catch (Exception ex) {
			SyMLogger.warning(logger, SOURCE_CLASS, sourceMethod, "Exception occured for:\nDataObject : "+ dobj);
			SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, strComputer + ": Error occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * This method is used to check whether the existing InvDeviceDriver row is modified. If it is modified, then
	 * the new row is returned else 'null' is returned.
	 */
	private static Row isDriverDataModified(DataObject wmiDO, Row dbRow, int index, int user_id) throws Exception {

		String sourceMethod = "isDriverDataModified";
		try {
			// Compares nine WMI properties with dbRow's columns, overwriting each column that
			// differs; dbRow is returned if at least one differed, else null.
			boolean isModified = false;
			Long date = 0L;
			Long dbDate = 0L;
			Integer code = 0;

			String temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																			InvObject.DEVICE_LOCATION, index, user_id);
			// StringUtils.equals treats two nulls as equal, so a property missing on both sides
			// counts as unchanged.
			if(!StringUtils.equals(temp, (String)dbRow.get("LOCATION"))) {
				isModified = true;
				dbRow.set("LOCATION", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																		InvObject.DRIVER_PROVIDER, index, user_id);
			if(!StringUtils.equals(temp, (String)dbRow.get("DRIVER_PROVIDER"))) {
				isModified = true;
				dbRow.set("DRIVER_PROVIDER", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																		InvObject.DRIVER_DATE, index, user_id);
			if(NumberUtils.isNumber(temp)) {
				date = new Long(temp);
			} else {
				date = InvWMIDataHandler.convertDateToMillis(temp);
			}
			dbDate = (Long)dbRow.get("DRIVER_DATE");
			// ObjectUtils.equals is null-safe, so a stored null date differs from any parsed date
			// and gets overwritten.
			if(!ObjectUtils.equals(date, dbDate)) {
				isModified = true;
				dbRow.set("DRIVER_DATE", date);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																		InvObject.DRIVER_VERSION, index, user_id);
			if(!StringUtils.equals(temp, (String)dbRow.get("DRIVER_VERSION"))) {
				isModified = true;
				dbRow.set("DRIVER_VERSION", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																			InvObject.DRIVER_DIGITAL_SIGNER, index, user_id);
			if(!StringUtils.equals(temp, (String)dbRow.get("DIGITAL_SIGNER"))) {
				isModified = true;
				dbRow.set("DIGITAL_SIGNER", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																		InvObject.DEVICE_CLASS, index, user_id);
			if(!StringUtils.equals(temp, (String)dbRow.get("DEVICE_CLASS"))) {
				isModified = true;
				dbRow.set("DEVICE_CLASS", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																			InvObject.DRIVER_INF_FILE_NAME, index, user_id);
			if(!StringUtils.equals(temp, (String)dbRow.get("INF_FILE_NAME"))) {
				isModified = true;
				dbRow.set("INF_FILE_NAME", temp);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, InvObject.DRIVER_PROBLEM_CODE, index, user_id);
			// The problem code must parse as an integer; a null or non-numeric value throws here,
			// is logged by the catch and rethrown, and ends the caller's whole population.
			code = new Integer(temp);
			if(!code.equals(dbRow.get("PROBLEM_CODE"))) {
				isModified = true;
				dbRow.set("PROBLEM_CODE", code);
			}
			
			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.DEVICE_DRIVER, wmiDO, 
																		InvObject.DRIVER_INSTALLED_DATE, index, user_id);
			if(NumberUtils.isNumber(temp)) {
				date = new Long(temp);
			} else {
				date = InvWMIDataHandler.convertDateToMillis(temp);
			}
			dbDate = (Long)dbRow.get("INSTALLED_DATE");
			if(date.compareTo(dbDate) != 0) {
				isModified = true;
				dbRow.set("INSTALLED_DATE", date);
			}
			
			if(!isModified ) { return null; }
			else { return dbRow; }

		} catch (Exception ex) {
			SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
	}

	/**
	 * Finds driver rows in dobj whose COMPONENT_ID is not a key of deviceNameList; for each one
	 * whose InvDevice row is also in dobj, it records an audit entry with operation 3 and deletes
	 * the InvComponent row with that ID. A driver row whose device row is missing from dobj is
	 * neither audited nor deleted.
	 */
	private static List deleteRemovedDevice(String strComputer, DataObject wmiDO, DataObject dobj,
			Long resourceID, Long custID, Hashtable deviceNameList) throws SyMException {
		String sourceMethod = "deleteRemovedDevice";
		try {
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Device names list to check :  " + deviceNameList);
			Column col = Column.getColumn("InvDeviceDriver", "COMPONENT_ID");
			// The keys are the component IDs seen in this scan, so NOT_IN selects only the driver
			// rows this scan did not report.
			Criteria crit = new Criteria(col, deviceNameList.keySet().toArray(), QueryConstants.NOT_IN);

			List lisDeletedHistory = new ArrayList();
			Iterator iter = dobj.getRows("InvDeviceDriver", crit);
			while (iter.hasNext()) {
				Row deviceDriverRow = (Row) iter.next();
				Long deviceID = (Long) deviceDriverRow.get("DEVICE_ID");
				Long compID = (Long) deviceDriverRow.get("COMPONENT_ID");
				
				Row deviceRow = dobj.getRow("InvDevice", new Criteria(Column.getColumn("InvDevice", "DEVICE_ID"), deviceID, QueryConstants.EQUAL));
				SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "InvDevice row : {0}", new Object[] {deviceDriverRow});

				Long manufacturerId = 0L;
				String deviceName = "";
				String manufName = "";
				String deviceType = "";
				Long deviceTypeId = 0L;
				
				if (deviceRow!= null) {
					deviceName = (String) deviceRow.get("DEVICE_NAME");	
					String removedDevice = deviceName + deviceDriverRow.get("COMPONENT_ID");
					manufacturerId = (Long) deviceRow.get("MANUFACTURER_ID");
					deviceTypeId = (Long) deviceRow.get("DEVICE_TYPE_ID");
					// The audit entry needs names, so they are looked up from the stored
					// manufacturer and device type IDs.
					manufName = InvDBUtil.getInstance().getManufacturerName(manufacturerId);
					deviceType = InvDBUtil.getInstance().getDeviceTypeName(deviceTypeId);
					
					boolean check = deviceNameList.containsKey(compID);
					if (!check) {
						new Properties();
						SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Removing :  " + removedDevice);
						Column compIDCol = Column.getColumn("InvComponent","COMPONENT_ID");
						Criteria criteria = new Criteria(compIDCol,compID,QueryConstants.EQUAL);

						InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
						Hashtable deviceAudit = historyObj.getDeviceAuditData(compID, deviceType, manufName, deviceName, 3);
						lisDeletedHistory.add(deviceAudit);
						SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, (String)deviceRow.get("DEVICE_NAME")+" is removed from "+strComputer);
						SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Deleting InvComponent row with criteria : {0}", new Object[]{criteria});
						// The delete goes through the persistence layer by criteria on
						// InvComponent; dobj itself is not changed.
						SyMUtil.getPersistenceLite().delete(criteria);
					}
				}
			}
			SyMLogger.debug(logger, SOURCE_CLASS, sourceMethod, "Deleted Device list : {0}", new Object[] {lisDeletedHistory});
			return lisDeletedHistory;
		} catch (DataAccessException ex1) {
			// Both catches wrap the failure as SyMException 1001 and differ only in the logged
			// message.
			SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "DataAccessException occured ", ex1);
			throw new SyMException(1001, ex1);
		} catch (Exception ex2) {
			SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception occured ", ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
}
