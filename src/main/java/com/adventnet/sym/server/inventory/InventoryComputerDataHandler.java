/*
 * Fills derived columns of an inventory computer Row from the shared
 * InventoryDataPopulator.inventoryData JSON, whose sections are keyed by InvObject codes turned
 * into strings. Two row builders, one for diff data that unwraps sections through
 * InventoryDataHandler and one for full data that reads the first array element, both derive disk
 * and RAM sizes, chassis type, asset tag, BIOS year, service tag, manufacturer and OS description.
 * They do this with the static helpers below. The helpers sum logical-disk sizes over accepted
 * disk types, parse the chassis type with a default of 2 and turn a BIOS release timestamp into a
 * year. Errors inside these methods are logged rather than thrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryComputerDataHandler{

	public static InventoryComputerDataHandler inventoryComputerDataHandler = null;
	private static String sourceClass = "InventoryComputerDataHandler";
	private static Logger logger = Logger.getLogger("InventoryLog");
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static InventoryComputerDataHandler getInstance(){
		if(inventoryComputerDataHandler == null){
			inventoryComputerDataHandler = new InventoryComputerDataHandler();
		}
		return inventoryComputerDataHandler;
	}

	/**
	 * Diff-data variant: each section is read as an object and passed through InventoryDataHandler
	 * helpers before use, and the same computerRow is updated in place and returned.
	 */
	public Row setDiffComputerRow(JSONObject computerData, Row computerRow ,Long resourceId, Object osType){
		String sourceMethod = "setComputerData";
		try {
			// For diff data the logical-disk section is an object that
			// InventoryDataHandler.getJSONArray turns into the disk list; a null result skips all
			// four size columns.
			JSONObject logDiskObj = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.LOGDISK));
			JSONArray logDiskArray = InventoryDataHandler.getJSONArray(logDiskObj);
			if(logDiskArray!=null){
				Long diskSize = getHardDiskSpaceInfo(logDiskArray,false);
				Long diskFreeSpace = getHardDiskSpaceInfo(logDiskArray,true);
				// TOTAL_RAM_MEMORY must already be set on the row; if it is null the resulting
				// exception is caught below and every later column stays unset.
				Long ramMemory = (Long) computerRow.get("TOTAL_RAM_MEMORY");
				// Byte counts are divided by 2^30 (1073741824) for GB and 2^20 for MB, then
				// rounded. For example, a 500107862016-byte total gives 465.76, stored as 466, and
				// 8589934592 bytes of RAM give 8192 MB and 8 GB.
				long value1 = Math.round(diskSize.longValue()/1.073741824E09);
				long value2 = Math.round(diskFreeSpace.longValue()/1.073741824E09);
				long value3 = Math.round(ramMemory.longValue()/1.048576E06);
				long value4 = Math.round(ramMemory.longValue()/1.073741824E09);
				computerRow.set("TOTAL_SIZE_GB", new Integer((int)value1));
				computerRow.set("FREE_SPACE_GB",new Integer((int)value2));
				computerRow.set("TOTAL_RAM_MEMORY_MB",new Integer((int)value3));
				computerRow.set("TOTAL_RAM_MEMORY_GB",new Integer((int)value4));
		   }
			JSONObject sysEncObj = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.SYSTEM_ENCLOSURE));
			sysEncObj = InventoryDataHandler.getJSONObject(sysEncObj);
			if(sysEncObj!=null){
				computerRow.set("COMPUTER_TYPE",getComputerType(sysEncObj));
				computerRow.set("ASSET_TAG",InventoryDataHandler.getValueFromJSONObject(sysEncObj,InvObject.COMP_ASSETTAG));
			}
			JSONObject biosObj = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.BIOS));
			biosObj = InventoryDataHandler.getJSONObject(biosObj);
			if(biosObj!=null){
				computerRow.set("YEAR_OF_INSTALLATION",getYearOfInstallation(biosObj));
			}
			computerRow.set("COMPUTER_ID",resourceId);
			
			JSONObject osObj = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.OS));
			osObj =InventoryDataHandler.getJSONObject(osObj);
			// osType may be any object whose string form is an integer. The value 2 takes the
			// service tag from the OS serial number and anything else from the BIOS serial number;
			// here a type of 2 with no OS section leaves SERVICETAG unchanged.
			if(Integer.valueOf(String.valueOf(osType)).intValue()==2){
				if(osObj!=null){
					computerRow.set("SERVICETAG",InventoryDataHandler.getValueFromJSONObject(osObj,InvObject.OS_SERIAL_NUMBER));
				}
			}else{
				if(biosObj!=null){
					computerRow.set("SERVICETAG",InventoryDataHandler.getValueFromJSONObject(biosObj,InvObject.BIOS_SERIAL_NUMBER));	
				}
			}
			// Only this diff variant checks computerData for null before looking up the
			// manufacturer.
			if(computerData!=null){
				computerRow.set("MANUFACTURER_ID",InventoryDataHandler.getManufacturerID(computerData,InvObject.COMPUTER));		
			}
			if(osObj!=null){
				computerRow.set("DESCRIPTION",InventoryDataHandler.getValueFromJSONObject(osObj,InvObject.OS_DESCRIPTION));
			}
		}catch(Exception e){   
			// Any exception ends the remaining assignments, and the row is returned with only the
			// columns set before it.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", e);
		}
		
		return computerRow;
		
	}
	
	/**
	 * Full-data variant: each section is a JSON array, and only its first element is used for
	 * enclosure, BIOS and OS data.
	 */
	public Row setFullComputerRow(JSONObject computerData, Row computerRow ,Long resourceId, Object osType){
		String sourceMethod = "setComputerData";
		try {
			JSONArray logDiskArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.LOGDISK));
			if(logDiskArray!=null){
				Long diskSize = getHardDiskSpaceInfo(logDiskArray,false);
				Long diskFreeSpace = getHardDiskSpaceInfo(logDiskArray,true);
				Long ramMemory = (Long) computerRow.get("TOTAL_RAM_MEMORY");
				long value1 = Math.round(diskSize.longValue()/1.073741824E09);
				long value2 = Math.round(diskFreeSpace.longValue()/1.073741824E09);
				long value3 = Math.round(ramMemory.longValue()/1.048576E06);
				long value4 = Math.round(ramMemory.longValue()/1.073741824E09);
				computerRow.set("TOTAL_SIZE_GB", new Integer((int)value1));
				computerRow.set("FREE_SPACE_GB",new Integer((int)value2));
				computerRow.set("TOTAL_RAM_MEMORY_MB",new Integer((int)value3));
				computerRow.set("TOTAL_RAM_MEMORY_GB",new Integer((int)value4));
		   }
			JSONArray sysEncArr = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.SYSTEM_ENCLOSURE));
			if(sysEncArr!=null){
				// An empty array makes getJSONObject(0) throw, so every later column is skipped
				// through the catch below.
				JSONObject sysEncObj = sysEncArr.getJSONObject(0);
				computerRow.set("COMPUTER_TYPE",getComputerType(sysEncObj));
				computerRow.set("ASSET_TAG",InventoryDataHandler.getValueFromJSONObject(sysEncObj,InvObject.COMP_ASSETTAG));
			}
			JSONArray biosArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.BIOS));
			JSONObject biosObj = biosArray != null ? biosArray.getJSONObject(0):null;
			if(biosObj!=null){
				computerRow.set("YEAR_OF_INSTALLATION",getYearOfInstallation(biosObj));
			}
			computerRow.set("COMPUTER_ID",resourceId);
			
			JSONArray osArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.OS));
			JSONObject osObj = osArray != null ? osArray.getJSONObject(0):null; 
			// Unlike the diff variant, a type of 2 without an OS section falls back to the BIOS
			// serial number.
			if((Integer.valueOf(String.valueOf(osType)).intValue()==2 && osObj != null)){
					computerRow.set("SERVICETAG",InventoryDataHandler.getValueFromJSONObject(osObj,InvObject.OS_SERIAL_NUMBER));
			}else{
				if(biosObj!=null){
					computerRow.set("SERVICETAG",InventoryDataHandler.getValueFromJSONObject(biosObj,InvObject.BIOS_SERIAL_NUMBER));	
				}
			}
			computerRow.set("MANUFACTURER_ID",InventoryDataHandler.getManufacturerID(computerData,InvObject.COMPUTER));
			if(osObj!=null){
				computerRow.set("DESCRIPTION",InventoryDataHandler.getValueFromJSONObject(osObj,InvObject.OS_DESCRIPTION));
			}
		}catch(Exception e){   
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", e);
		}
		
		return computerRow;
		
	}
	
	/**
	 * Sums one size property over the logical disks whose drive ID equals hdDeviceId, and
	 * isFreeSpace selects free space instead of total size. Only disks typed "2", "3", "primary"
	 * or "logical" (any case) are counted; for example, two matching type-"3" disks sized 100 and
	 * 200 give 300.
	 */
	public static Long getHardDiskSpaceInfo(JSONArray logicalDiskArray, boolean isFreeSpace,String hdDeviceId){
		String sourceMethod = "getHardDiskSpaceInfo";
		long hdSize = 0 ;
		int property = 0;
		if(isFreeSpace){
			property = InvObject.LOGDISK_FREESPACE;
		}else{
			property = InvObject.LOGDISK_SIZE;
		}
		try {
			if(logicalDiskArray!=null){
				int nIndex = logicalDiskArray.length();
				for (int i = 0; i < nIndex; i++) {
					JSONObject logicalDisk = logicalDiskArray.getJSONObject(i);
					// Only disks of the accepted media types are counted
					Object type = logicalDisk.opt(Integer.toString(InvObject.LOGDISK_TYPE));
					// getString throws if a disk has no drive ID; the outer catch then ends the
					// loop and the total summed so far is returned.
					String mappedHDId = logicalDisk.getString(Integer.toString(InvObject.LOGDISK_DISKDRIVEID));
					if(hdDeviceId.equals(mappedHDId)){
						if(type != null){
							if (type.toString().equalsIgnoreCase("2") || type.toString().equalsIgnoreCase("3") ||
								type.toString().equalsIgnoreCase("primary") || type.toString().equalsIgnoreCase("logical") ) {
								Object strSize=null;
								try{
									strSize = logicalDisk.opt(Integer.toString(property));
									if(strSize!=null && strSize != "-" && strSize != "--" && strSize != "")
									{   SyMLogger.debug(logger, sourceClass, sourceMethod, "Size of harddisk : "+ strSize);
										// A value that does not parse as a long throws here and is
										// caught just below, so that disk is skipped and summing
										// goes on.
										Long lsize = new Long(strSize.toString()); 								
										hdSize = hdSize + lsize.longValue();
									}
								}catch(Exception ex){ 
									SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", ex);
								}									
								SyMLogger.debug(logger, sourceClass, sourceMethod, "Harddisk size in Agent data (INDEX = "+ (i + 1) + ") : " +strSize);
							}
						}
					}
				}								
			}
		}catch(JSONException e){ 
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occured", e);
		}catch(Exception e){ 
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", e);
		}	
		return new Long(hdSize);
	}

	/**
	 * Sums the same way over all logical disks without filtering by drive ID. optLong yields 0 for
	 * a missing or non-numeric size, so such a disk adds nothing, and a null or empty array
	 * returns 0.
	 */
	public static Long getHardDiskSpaceInfo(JSONArray logicalDiskArray, boolean isFreeSpace){
		String sourceMethod = "getHardDiskSpaceInfo";
		long hdSize = 0 ;
		int property = 0;
		if(isFreeSpace){
			property = InvObject.LOGDISK_FREESPACE;
		}else{
			property = InvObject.LOGDISK_SIZE;
		}
		try {
			if(logicalDiskArray!=null){
				int nIndex = logicalDiskArray.length();
				for (int i = 0; i < nIndex; i++) {
					JSONObject logicalDisk = logicalDiskArray.getJSONObject(i);
					// Only disks of the accepted media types are counted
					Object type = logicalDisk.opt(Integer.toString(InvObject.LOGDISK_TYPE));
					if(type != null){
						if (type.toString().equalsIgnoreCase("2") || type.toString().equalsIgnoreCase("3") ||
							type.toString().equalsIgnoreCase("primary") || type.toString().equalsIgnoreCase("logical") ) {
							Long strSize=0l;
							try{
								strSize = logicalDisk.optLong(Integer.toString(property),0l);
								SyMLogger.debug(logger, sourceClass, sourceMethod, "Size of harddisk : "+ strSize);
								hdSize = hdSize + strSize.longValue();
							}catch(Exception ex){ 
								SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", ex);
							}									
						}
					}
				}								
			}
		}catch(JSONException e){ 
			SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occured", e);
		}catch(Exception e){ 
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", e);
		}	
		return new Long(hdSize);
	}

	/**
	 * Reads the chassis type code from the enclosure data. "-" and "--" keep the default, and any
	 * exception while reading or parsing is logged as a warning and also returns 2; for example,
	 * "10" returns 10 and "--" returns 2.
	 */
	public static Integer getComputerType(JSONObject inventoryData){
		String sourceMethod = "getComputerType";
		Integer computerType = new Integer(2); // Default when no usable value is found
		try{
			Object strVal = InventoryDataHandler.getValueFromJSONObject(inventoryData,InvObject.COMPTYPE_CHASSISTYPE);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Computer Type : " + strVal);
			if(!(strVal.toString().equalsIgnoreCase("-")) && !(strVal.toString().equalsIgnoreCase("--")))
			{   
				computerType= Integer.parseInt(strVal.toString());
			}
		}catch(Exception ex){
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Computer type. Exception : " + ex);
		}
		return computerType;
	}


	/**
	 * Treats the BIOS release date as milliseconds since the epoch and returns its calendar year
	 * in the default time zone. For example, 1277942400000 gives 2010, while a value that fails to
	 * parse returns 0.
	 */
	public static Integer getYearOfInstallation(JSONObject inventoryData){
		Long yearOfInstall = 0l;
		String sourceMethod = "getYearOfInstallation";
		Object strVal = "0";
		try {

			strVal = InventoryDataHandler.getValueFromJSONObject(inventoryData, InvObject.BIOS_RELEASE_DATE);
			if(strVal == "-" && strVal == "--" && strVal == ""){
				strVal = "0";
			}
			// A non-numeric string throws NumberFormatException here, so yearOfInstall keeps its
			// initial 0 and the method returns 0.
			yearOfInstall = Long.parseLong(strVal.toString());

			Date date = new Date(yearOfInstall);
			Calendar cobj = Calendar.getInstance();
			cobj.clear();
			cobj.setTime(date);

			Calendar cobj1 = Calendar.getInstance();
			cobj1.clear();
			cobj1.setTime(new Date(System.currentTimeMillis()));
			int releaseYr = cobj.get(Calendar.YEAR);
			if(releaseYr > cobj1.get(Calendar.YEAR) || releaseYr < 2000){
				yearOfInstall = new Long(releaseYr);
			}else
			{
				yearOfInstall = new Long(cobj.get(Calendar.YEAR));
			}

		}catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while parsing "+ strVal +" as bios release date");
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured." , ex);

		}
		return yearOfInstall.intValue();
	}
	
}
