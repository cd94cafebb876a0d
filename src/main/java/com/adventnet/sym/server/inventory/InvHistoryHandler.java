package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Builds the Hashtable records used for inventory change history. The computer name is used only
 * to tag error log lines.
 */
public class InvHistoryHandler {

	private String sourceClass = "InvHistoryHandler";

	String strComputer = null;

	Logger logger = Logger.getLogger("InventoryLog");

	public InvHistoryHandler(String strCompName) {
		strComputer = strCompName;
	}

	/**
	 * getSWAuditData
	 * Get the audit data for the specified changed Software object.
	 * 
	 * @param swID SOFTWARE ID in "Software "table.
	 * @param swUsageType software usage type.
	 * @param installDate installed date.
	 * @param operType installed software or removed
	 * 
	 * @return hashtable with all the componenets.
	 * 
	 * @throws SyMException
	 */
	public Hashtable getSWAuditData(Long swID, Integer swUsageType, Long installDate, int operType) throws SyMException {
		String sourceMethod = "getSWAuditData";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod , "SW ID : " + swID);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "SW Usage : " + swUsageType);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Installed date : " + installDate);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Oper type : " + operType);

			// Hashtable rejects null keys and values, so a null swID, swUsageType or installDate
			// throws here. The catch below rethrows it as SyMException 1001.
			Hashtable hash = new Hashtable();
			hash.put("SOFTWARE_ID", swID);
			hash.put("SW_USAGE_TYPE", swUsageType);
			hash.put("INSTALLED_DATE", installDate);
			hash.put("OPERATION_TYPE", new Integer(operType));

			return hash;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod ,strComputer + " : Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Get the audit data for the specified changed Hardware object.
	 * 
	 * @param oldObjRow - The old row.
	 * @param oldStatus - The old status.
	 * @param currStatus - The current status.
	 * @param hwRow - The hardware row.
	 * @param newObjRow - The new row.
	 * @param operationType - The operation type.
	 * @param hwCompRow - The component type row
	 * @param manufacturerName - The manufacturer name, looked up from the hardware row when null.
	 * 
	 * @return hashtable with all the componenets.
	 * 
	 * @throws SyMException
	 */
	public Hashtable getHWAuditData(Row oldObjRow, String oldStatus, String currStatus, Row hwRow, Row newObjRow, int operationType, Row hwCompRow, String manufacturerName) throws SyMException {
		String sourceMethod = "getHWAuditData";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Old row : " + oldObjRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Old Status : " + oldStatus);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Current Status : " + currStatus);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "InvHWComponent row : " + hwRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "New row : " + newObjRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Oper type : " + operationType);

			// hwRow and hwCompRow must be non-null. A null HW_NAME or COMPONENT_TYPE also fails
			// later, because Hashtable rejects null values.
			String hwName = (String)hwRow.get("HW_NAME");
			Integer compType = (Integer)hwRow.get("COMPONENT_TYPE");
			String mfgName = manufacturerName;
			// A caller-supplied name skips the manufacturer lookup.
			if(mfgName == null) {
				Long manufacurerID = (Long)hwRow.get("MANUFACTURER_ID");
				mfgName = InvDBUtil.getInstance().getManufacturerName(manufacurerID);	
			}
			// Both a missing name and "Unknown" are shown as "--", so MANUFACTURER_NAME is never
			// null.
			if((mfgName == null) || mfgName.compareTo("Unknown") == 0) {
				mfgName = "--";
			}
			String objType = InvDBUtil.getInstance().getInvObjectName(compType);

			String hwDetails = null;

			// Operation types 3, 1 and 4 produce a description. Component type 22 gets the wording
			// with both verbs. Any other operation type leaves hwDetails null, and it becomes "--"
			// below.
			if (operationType == 3) {
				if(compType.intValue() == 22) {
					hwDetails = objType + " : " + hwName + " is DISABLED / REMOVED."; 
				} else {
					hwDetails = objType + " : " + hwName + " is REMOVED."; 
				}
			}else if (operationType == 1) {
				if(compType.intValue() == 22) {
					hwDetails = objType + " : " + hwName + " is ENABLED / ADDED."; 
				} else {
					hwDetails = objType + " : " + hwName + " is ADDED."; 
				}
			}else if (operationType == 4) {
				hwDetails = objType + " : " + hwName + " is NEWLY IDENTIFIED."; 
			}

			Hashtable hash = new Hashtable();
			hash.put("HARDWARE_NAME", hwName);
			hash.put("hwRow", hwRow);
			hash.put("HARDWARE_TYPE", compType);
			hash.put("COMPONENT_DESC", hwCompRow.get("COMPONENT_DESC"));
			hash.put("COMPONENT_ID", hwCompRow.get("COMPONENT_ID"));
			hash.put("MANUFACTURER_NAME", mfgName);
			if(hwDetails == null) {
				hwDetails = "--";
			}
			hash.put("HW_DETAILS", hwDetails);
			hash.put("OPERATION_TYPE", new Integer(operationType));

			return hash;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod ,strComputer + " : Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * getDeviceAuditData
	 * Get the audit data for the specified added or removed device.
	 * 
	 * @param Object componentId
	 * @param String deviceType
	 * @param String mfgName
	 * @param String deviceName
	 * @param int operationType
	 * 
	 * @return hashtable with all the componenets.
	 * 
	 * @throws SyMException
	 */
	public Hashtable getDeviceAuditData(Object componentId, String deviceType, String mfgName, String deviceName, int operationType) throws SyMException {
		String sourceMethod = "getDeviceAuditData";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Device Name : " + deviceName);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Device type : " + deviceType);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Manufacturer : " + mfgName);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Operation type : " + operationType);

			// Every argument must be non-null, because Hashtable rejects null values. componentId
			// is stored as given.
			Hashtable hash = new Hashtable();
			hash.put("COMPONENT_ID", componentId);
			hash.put("DEVICE_NAME", deviceName);
			hash.put("DEVICE_TYPE", deviceType);
			hash.put("MANUFACTURER_NAME", mfgName);
			hash.put("OPERATION_TYPE", new Integer(operationType));

			return hash;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod ,strComputer + " : Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * getRoundedString
	 * Converts the scan updated long value to a string having values rounded to
	 * 1 decimal place in highest possible unit.
	 * 
	 * @param Long temp
	 * @param int range
	 * 
	 * @return String which is formatted according to the Unit.
	 */
	public String getRoundedString(Long temp, int range){
		// If value is below 1024 the loop runs down to 0, so localRange ends at 0 and the value
		// stays unrounded. For example, 500 gives "500.0 B".
		int localRange = 0;
		// A null temp throws NullPointerException here.
		long value = temp.longValue();

		double dvalue = value;

		long lvalue = 0;
		
		/*
		 * Finding appropriate unit for the value.
		 * KB / MB / GB
		 */
		for(localRange = 3; localRange >= 1; localRange--) {
			if(value >= Math.pow(1024, localRange)) {
				dvalue = (double)value / Math.pow(1024, localRange);
				lvalue = Math.round(dvalue * 10);
				dvalue = (double)lvalue / 10;
				break;
			}
		}

		/*
		 * Adding the unit to the value. 
		 */
		localRange = localRange + range;
		if(localRange == 3) {
			return Double.toString(dvalue) + " GB";
		}
		if(localRange == 2) {
			return Double.toString(dvalue) + " MB";
		}
		if(localRange == 1) {
			return Double.toString(dvalue) + " KB";
		}
		if(localRange == 0) {
			return Double.toString(dvalue) + " B";
		}
		return "NA";
	}
	
	/**
	 * Get the audit data for the specified changed Software object.
	 * 
	 * @param Row swRow - The old or new Software row.
	 * @param Row swInstalledRow - SW Installed row.
	 * @param int operType
	 * 
	 * @return hashtable with all the componenets.
	 * 
	 * @throws SyMException
	 */
	public Hashtable getSWAuditData(Row swRow, Row swInstalledRow, int operType) throws SyMException {
		String sourceMethod = "getSWAuditData";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod , "SW Row : " + swRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "swInstalledRow : " + swInstalledRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod , "Oper type : " + operType);

			// Same Hashtable rule: swRow and swInstalledRow must be non-null, or the call fails
			// with SyMException 1001.
			Hashtable hash = new Hashtable();
			hash.put("SOFTWARE_ROW", swRow);
			hash.put("SW_INSTALLED_ROW",swInstalledRow);
			hash.put("OPERATION_TYPE", new Integer(operType));

			return hash;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod ,strComputer + " : Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}
}
