/*
 * Turns agent-reported inventory JSON into persistence Rows and resolves the lookup rows those
 * rows refer to. Class data is mapped column by column, using each property ID as the JSON key,
 * and then passed through setAdditionalData. That step derives size, percentage, frequency and
 * slot figures from the row and from the scan payload held in InventoryDataPopulator's static
 * fields. Manufacturer, device type, hardware and software rows are searched in
 * InventoryDataPopulator's in-memory DataObjects before the database, and new ones are queued in
 * inventoryNWAddDO so later lookups in the same scan find them. Diff scans hold class data as
 * objects keyed "0", "2" or "3", while full scans hold arrays; getJSONObject and getJSONArray turn
 * the first shape into the second. InventoryDataPopulator's inventoryData, isDiffScan and
 * DataObjects must be set up before rows are built here.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the inventory data sent by the agent.
*/
public class InventoryDataHandler {
	
	/**
	 * Created lazily by getInstance. Only addEvent, the device lookups by ID and the event-row
	 * builders need an instance; the other methods are static.
	 */
	public static InventoryDataHandler inventoryDataHandler = null;
	private static String sourceClass = "InventoryDataHandler";
	/**
	 * All log output of this class goes to the shared InventoryLog logger, tagged with
	 * sourceClass.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");
	
	public static final int INTEGER = 1;
    public static final int LONG    = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING  = 4;
	
	/**
	 * Creates the instance on the first call and hands back that same object on later calls.
	 */
	public static InventoryDataHandler getInstance() {
        if(inventoryDataHandler==null) {
            inventoryDataHandler = new InventoryDataHandler();
        }
		
        return inventoryDataHandler;
    }
	
	/**
	* Builds a row of the table mapped to the given class ID from the agent data.
	* @param classObject the agent data for the class, keyed by property ID
	* @param nClassID the inventory class ID
	* @param columnIter iterator over the column property rows of the class
	* @return Row the formed row, or null if no table is mapped to the class
	*/
	public static Row createInvRowByClassID(JSONObject classObject, int nClassID, Iterator columnIter) throws SyMException {
		String sourceMethod = "createInvRowByClassID-overloaded";
		try {

			InvDBUtil.getInstance();
			// The class ID is resolved to a table through InvDBUtil. An unmapped class returns
			// null before any column is read, so callers must handle a null row.
			String strTableName = InvDBUtil.getTableName(nClassID);
			if (strTableName == null) {
				return null;
			}

			String strPropName = "";
			// The row starts empty. Each mapped column is set below, and setAdditionalData then
			// runs with index 0, the value it uses only to pick a hard disk entry from a full-scan
			// array.
			Row retRow = new Row(strTableName);
			if (classObject != null) {
			
				Integer objPropID = null;
				Integer objDatatype = null;
				Row rowProps = null;
				// Each column property row gives the property ID used as the JSON key, the target
				// column name and a datatype code. The iterator is drained here, so a caller that
				// needs the same columns again must pass a fresh one.
				while (columnIter.hasNext()) {
					rowProps = (Row) columnIter.next();
					objPropID   = (Integer) rowProps.get("PROPERTY_ID");
					strPropName = (String) rowProps.get("COLUMN_NAME");
					objDatatype = (Integer) rowProps.get("DATATYPE");
					
					// A property missing from the agent data yields an empty string, not null.
					String strVal = classObject.optString(Integer.toString(objPropID), "");
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Agent data for " + strPropName + " is : " + strVal);
					// only if the value for this property is from the agent, then it is modified in the row...
					if (strVal != null) {
						// setColumnValueInRow converts the text according to the datatype and
						// returns the row to keep using, so its result replaces retRow.
						retRow = InvWMIDataHandler.setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
					}
				}

				// some additional data setting with the identified column values for this class.
				setAdditionalData(retRow, nClassID, 0);
		    }
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Formed row : {0}", new Object[]{retRow});
			return retRow;
		}
		catch (Exception ex2) {
			// Any failure, including a bad cast of the property metadata, is logged and rethrown
			// as SyMException code 1001.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex2);
			throw new SyMException(1001, ex2);	
		}
	}
	
	/**
	* Builds a row of the table mapped to the given class ID from the agent data.
	* @param classObject the agent data for the class, keyed by property ID
	* @param nClassID the inventory class ID
	* @param columnList the column property rows of the class
	* @param index the index of the entry in the agent data
	* @return Row the formed row, or null if no table is mapped to the class
	*/
	public static Row createInvRowByClassID(JSONObject classObject, int nClassID, ArrayList columnList, int index) throws SyMException {
		String sourceMethod = "createInvRowByClassID-overloaded";
		try {

			InvDBUtil.getInstance();
			String strTableName = InvDBUtil.getTableName(nClassID);
            if (strTableName == null) {
				return null;
			}

			String strPropName = "";
			Row retRow = new Row(strTableName);
			// Unlike the iterator overload, a null column list also skips filling and
			// post-processing, and returns an empty row of the mapped table.
			if (classObject != null && columnList != null) {
			
				Row rowProps = null;
				int totalColumns = columnList.size();
				// The list is read by position, so the same list can be reused for every entry.
				// The index is forwarded to setAdditionalData to select the matching hard disk
				// entry in a full scan.
				for (int i = 0; i < totalColumns; i++) {
					rowProps = (Row) columnList.get(i);
					Integer objPropID   = (Integer) rowProps.get("PROPERTY_ID");
					strPropName = (String) rowProps.get("COLUMN_NAME");
					Integer objDatatype = (Integer) rowProps.get("DATATYPE");
					
					String strVal = classObject.optString(Integer.toString(objPropID), "");
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Agent data for " + strPropName + " is : " + strVal);
					// only if the value for this property is from the agent, then it is modified in the row...
					if (strVal != null) {
						retRow = InvWMIDataHandler.setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
					}
				}

				// some additional data setting with the identified column values for this class.
				setAdditionalData(retRow, nClassID, index);
		    }
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Formed row : {0}", new Object[]{retRow});
			return retRow;
		}
		catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex2);
			throw new SyMException(1001, ex2);	
		}
	}
	
	/**
	* Fills the given row (or a new one) of the table mapped to the class ID from the agent data.
	* @param classObject the agent data for the class, keyed by property ID
	* @param nClassID the inventory class ID
	* @param columnIter iterator over the column property rows of the class
	* @param oldRow the row to be filled, a new row is created if null
	* @param index the index of the entry in the agent data
	* @return Row the formed row, or null if no table is mapped to the class
	*/
	public static Row createComputerRow(JSONObject classObject, int nClassID, Iterator columnIter, Row oldRow, int index) throws SyMException {
		String sourceMethod = "createComputerRow-overloaded";
		try {

			
			InvDBUtil.getInstance();
			String strTableName = InvDBUtil.getTableName(nClassID);
			if (strTableName == null) {
				return null;
			}

			String strPropName = "";			
			// Passing the row from an earlier call lets several classes fill one row. Values set
			// before stay unless setColumnValueInRow changes them for a column listed here; with
			// null, a new row of the mapped table is used.
			Row retRow = oldRow;
			if(retRow == null){
				retRow = new Row(strTableName);
			}
			if (classObject != null) {
			
				Integer objPropID = null;
				Integer objDatatype = null;
				Row rowProps = null;
				// Same mapping as createInvRowByClassID. The only differences are the reused row
				// and the caller-supplied index.
				while (columnIter.hasNext()) {
					rowProps = (Row) columnIter.next();
					objPropID   = (Integer) rowProps.get("PROPERTY_ID");
					strPropName = (String) rowProps.get("COLUMN_NAME");
					objDatatype = (Integer) rowProps.get("DATATYPE");
					
					String strVal = classObject.optString(Integer.toString(objPropID), "");
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Agent data for " + strPropName + " is : " + strVal);
					// only if the value for this property is from the agent, then it is modified in the row...
					if (strVal != null) {
						retRow = InvWMIDataHandler.setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
					}
				}

				// some additional data setting with the identified column values for this class.
				setAdditionalData(retRow, nClassID, index);
		    }
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Formed row : {0}", new Object[]{retRow});
			return retRow;
		}
		catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex2);
			throw new SyMException(1001, ex2);	
		}
	}
	
	/**
	 * Format the data appropriately at times.
	 */
	private static Row setAdditionalData(Row retRow, int nClassID, int index) {
		String sourceMethod = "setAdditionalData";
		try {
			
			// The logical disk data is loaded for every class, but only the HARDDISK branch uses
			// it, to work out free space.
			JSONArray logDiskArray = null;
			if(InventoryDataPopulator.inventoryData.has(Integer.toString(InvObject.LOGDISK))) {
					
				// In a diff scan the class entry is an object whose array sits under key "0", "2"
				// or "3", and getJSONArray flattens it. In a full scan the entry is the array
				// itself.
				if(InventoryDataPopulator.isDiffScan) {
					JSONObject logDiskObj = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.LOGDISK));
					logDiskArray = getJSONArray(logDiskObj);
				}
				else {
					logDiskArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.LOGDISK));
				}
			}
			
			
			// Each class branch below reads and writes retRow. Any exception ends the remaining
			// steps, is logged, and the row is returned as far as it was filled.
			if (nClassID == InvObject.HARDDISK) {
				
				Long diskSize = 0L;

				SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
				JSONObject hardDiskObj = null;
				// A diff scan yields one hard disk object, the first of its array. A full scan
				// picks the entry at index, matching the row being built.
				if(InventoryDataPopulator.isDiffScan) {
					hardDiskObj =   InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.HARDDISK));
					hardDiskObj = getJSONObject(hardDiskObj);
				}
				else { // For full scan.. Array has to be obtained.
					JSONArray hardDiskArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.HARDDISK));
					hardDiskObj = hardDiskArray != null ? hardDiskArray.getJSONObject(index) : null;
				}
				if(hardDiskObj != null) {
					String ds = getValueFromJSONObject(hardDiskObj, InvObject.HARDDISK_SIZE);
					// The placeholders "-", "--" and "" leave the size at 0 and the size columns
					// untouched here. Example: 500107862016 bytes gives 500107862016 /
					// 1073741824.0 = 465.76, stored as 466 in TOTAL_SIZE_GB.
					if ((ds != null) && (!ds.equalsIgnoreCase("--")) && (!ds.equalsIgnoreCase("-")) && (!ds.equalsIgnoreCase(""))) {
						diskSize = Long.parseLong(ds);
						retRow.set("TOTAL_SIZE", diskSize);		
						retRow.set("TOTAL_SIZE_GB", Long.valueOf(Math.round(diskSize / 1073741824.0D)));
					}
				}
				// When logical disk data exists, the size columns are written again together with
				// free space. This time TOTAL_SIZE_GB is an Integer instead of the Long set above.
				if(logDiskArray != null ){
					// Free space is asked of InventoryComputerDataHandler only for a nonzero size,
					// keyed by this disk's device ID. A disk with size 0 records 0 free.
					Long diskFreeSpace = diskSize != 0 ? InventoryComputerDataHandler.getHardDiskSpaceInfo(logDiskArray, true, hardDiskObj.getString(String.valueOf(InvObject.HARDDISK_DEVICEID))) : 0L;	
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Total Space : " + diskSize + " Free Space : " + diskFreeSpace);
					retRow.set("TOTAL_SIZE", diskSize);
					retRow.set("FREE_SPACE", diskFreeSpace);
					// Both byte counts are divided by 1024^3 and rounded. For example,
					// 107374182400 free bytes become 100 in FREE_SPACE_GB.
					long totalSizeGB = Math.round(diskSize/1073741824.0D);
					long freeSpaceGB = Math.round(diskFreeSpace/1073741824.0D);
					retRow.set("TOTAL_SIZE_GB", Integer.valueOf((int) totalSizeGB));	
					retRow.set("FREE_SPACE_GB", Integer.valueOf((int) freeSpaceGB));
				}
			}
			
			// For these three device classes the driver date arrives as text. It is parsed to a
			// Long, and placeholders are stored as 0.
			if (nClassID == InvObject.KEYBOARD || nClassID == InvObject.USBHUB || nClassID == InvObject.POINTINGDEV) {
				
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
				// Because toString is called on the column value, a row without DRIVER_INF_DATE
				// throws here and falls to the catch, which skips the later branches.
				String dfd = retRow.get("DRIVER_INF_DATE").toString();
				Long driverInfDate = 0L;
				if ((dfd != null) && (!dfd.equalsIgnoreCase("-")) && (!dfd.equalsIgnoreCase("--")) && (!dfd.equalsIgnoreCase("")))
					driverInfDate = Long.parseLong(dfd);
				retRow.set("DRIVER_INF_DATE",driverInfDate);
				
			}
			
			// SIZE and FREE_SPACE must already hold Longs from the column mapping. The GB and
			// percentage columns are derived from them.
			if (nClassID == InvObject.LOGDISK) {
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
				if (retRow != null) {
					Long diskSize = (Long)retRow.get("SIZE");
					Long diskFreeSpace = (Long)retRow.get("FREE_SPACE");

					// Example: SIZE 107374182400 and FREE_SPACE 26843545600 give SIZE_GB 100,
					// FREE_SPACE_GB 25, a used space of 80530636800, USED_PERCENTAGE 75 and
					// FREE_PERCENTAGE 25.
					long diskSizeGB = Math.round(diskSize.longValue() / (1024.0D * 1024.0D * 1024.0D));
					retRow.set("SIZE_GB", Integer.valueOf((int) diskSizeGB));

					long diskFreeSpaceGB = Math.round(diskFreeSpace.longValue() / (1024.0D * 1024.0D * 1024.0D));
					retRow.set("FREE_SPACE_GB", Integer.valueOf((int) diskFreeSpaceGB));

					long diskUsedSpace = diskSize.longValue() - diskFreeSpace.longValue();
					// Multiplying by 100 before the division keeps the long product exact. The two
					// percentages are rounded separately, so 33.5 used and 66.5 free become 34 and
					// 67, which sum to 101.
					int diskUsedPercentage = (int) Math.round((double) (diskUsedSpace * 100L) / diskSize.longValue());
					int diskFreePercentage = (int) Math.round((double) (diskFreeSpace.longValue() * 100L) / diskSize.longValue());

					retRow.set("USED_PERCENTAGE", Integer.valueOf(diskUsedPercentage));
					retRow.set("FREE_PERCENTAGE", Integer.valueOf(diskFreePercentage));
				}
			}
			
			
			// TOTAL_RAM_MEMORY is divided by 1024*1024 and rounded. For example, 8589934592
			// becomes 8192 in TOTAL_RAM_MEMORY_MB.
			if (nClassID == InvObject.COMPUTER) {
				
				Long ramMemory = (Long)retRow.get("TOTAL_RAM_MEMORY");
				long ramMemoryGB = (int)Math.round(ramMemory / 1048576.0D);
				retRow.set("TOTAL_RAM_MEMORY_MB", ramMemoryGB);		
			
			}
			
			
			// FREQUENCY is 2000 divided by SPEED, kept to at most two decimals. SPEED 1600 gives
			// 1.25, SPEED 1333 gives 2000/1333 = 1.50037, shown as 1.5, and SPEED 0 stores 0.
			if (nClassID == InvObject.PHY_MEM) {
				
				int speed = (Integer) retRow.get("SPEED");
				double frequency = 0;
				
				if(speed != 0)
				{
					frequency = (Math.pow(speed, -1)) * 1000 * 2;
					// The separators are fixed to '.' and ',' so that Double.valueOf can parse the
					// formatted text whatever decimal mark the default locale uses.
					DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
					otherSymbols.setDecimalSeparator('.');
					otherSymbols.setGroupingSeparator(',');
					DecimalFormat df = new DecimalFormat( "#.##" ,otherSymbols);
					frequency = Double.valueOf(df.format(frequency));
				}
				
				retRow.set("FREQUENCY", frequency);			
			
			}
			
			// Slot and capacity details need the whole scan payload, not just this row, so the
			// physical memory entries are counted in setPhyMemDetails.
			if (nClassID == InvObject.PHY_MEM_ARR) {
				
					retRow = setPhyMemDetails(retRow, InventoryDataPopulator.inventoryData);
			}
			// A BIOS row without a release date gets 0 in both RELEASE_DATE and
			// YEAR_OF_INSTALLATION. A present date is left as mapped.
			if(nClassID == InvObject.BIOS){
				
				Object releaseDate=retRow.get("RELEASE_DATE");
				if(releaseDate == null){
					
					retRow.set("RELEASE_DATE", 0);
					retRow.set("YEAR_OF_INSTALLATION",0);
				}
			}
		}
		catch (Exception ex2) {
			// Errors are only logged, so callers get the partly updated row back instead of an
			// exception.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex2);
		}
		
		
		return retRow;
	}

	/**
	 * Derives USED_SLOTS, FREE_SLOTS and CAPACITY_IN_GB for a memory-array row from the PHY_MEM
	 * entries of the scan payload. With MEMORY_TYPE "5" it counts entries whose PHY_MEM_TYPE is
	 * 11; with any other MEMORY_TYPE it counts entries whose type is not 11.
	 */
	private static Row setPhyMemDetails(Row retRow, JSONObject inventoryData) {
		
		String sourceMethod = "setPhyMemDetails";
		try{	
			
			String memStr = (String) retRow.get("MEMORY_TYPE");
			boolean condition = true;

			if(memStr.equalsIgnoreCase("5")){
				
				condition = false;			
			}
			
			
			int noOfSlots = (Integer) retRow.get("NO_OF_SLOTS");
			int count = 0;
			// Only an array under PHY_MEM is read. When that entry is missing or is not an array,
			// no slot is counted and every slot in NO_OF_SLOTS is reported free.
			JSONArray valueArray = inventoryData.optJSONArray(Integer.toString(InvObject.PHY_MEM));
			if(valueArray != null && valueArray.length() > 0) 
			{
				int length = valueArray.length();
				
				for(int i=0;i<length;i++){
					
					JSONObject valueObject = valueArray.getJSONObject(i); 
				
					if((valueObject != null) )
					{							
						
						String propertyValue = valueObject.optString(Integer.toString(InvObject.PHY_MEM_TYPE),"");	
												
						// A PHY_MEM_TYPE that is absent (read as "") or not numeric makes parseInt
						// throw. That aborts the method before any of the three columns is set.
						if(condition == false)
						{
							if(Integer.parseInt(propertyValue) == 11)
								count++;
						}
						else if(condition == true)
						{
							if(Integer.parseInt(propertyValue) != 11)
								count++;
						}
					}
				}				
			}
			
			int usedSlots = count;
			// Example: NO_OF_SLOTS 4 with 3 counted entries gives USED_SLOTS 3 and FREE_SLOTS 1.
			// More counted entries than slots gives a negative FREE_SLOTS.
			int freeSlots = noOfSlots-usedSlots;
			
			// CAPACITY is read through its string form, so an integer or a decimal column value
			// both work. It is divided by 1048576 and cut to two decimals: 16777216 becomes 16.0
			// and 3000000 becomes 2.86.
			double capacity = Double.valueOf(retRow.get("CAPACITY").toString());				
			
			if(capacity != 0)		
			{
				// Locale.US keeps '.' as the decimal mark so that Double.valueOf can parse the
				// formatted text.
				DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));	
				capacity = Double.valueOf(twoDForm.format(capacity / 1048576.0));
			}
			
			retRow.set("CAPACITY_IN_GB",capacity);			
			retRow.set("USED_SLOTS", usedSlots);
			retRow.set("FREE_SLOTS", freeSlots);
			
		}
		catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
        }
		return retRow;
	}
	
	/**
     * Gets the string value from the json object for the key which corresponds to that property id.
     * @param inventoryData
     * @param propertyID
     * @return the trimmed value, or "--" if not present
     */
    public static String getValueFromJSONObject(JSONObject inventoryData, int propertyID) {
        final String sourceMethod = "getValueFromJSONObject";
        String value = "--";
        try {
            if (inventoryData != null) {
                // optString gives the string form of numbers and booleans too. A missing key or a
                // null object gives "--".
                value = inventoryData.optString(Integer.toString(propertyID), "--");
                if(value == null){
                    value = "--";
                }
            }
        } 
        catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException while getting value for the property ", e);
        }
        // Trimming turns " 1024 " into "1024". Callers treat "--", "-" and "" as the no-data
        // markers.
        return value.trim();
    }
	
	public static String getSWArchitecture(JSONObject softwareData) {
        String swArchitecture = getValueFromJSONObject(softwareData, InvObject.SOFTWARE_ARCHITECTURE);
        // A missing or "-" architecture is reported as "64-bit". Any other value, including an
        // empty string, is returned as sent.
        return !(swArchitecture.equals("--") || swArchitecture.equals("-")) ? swArchitecture: "64-bit";
    }

    public static String getSoftwareName(JSONObject softwareData) {
        String softwareName = getValueFromJSONObject(softwareData, InvObject.SOFTWARE_NAME);
        // The name is cut to the declared length of InvSW.SOFTWARE_NAME so that it fits the
        // column. An absent name comes through as "--".
        softwareName = InvDBUtil.getTrimmedValue(softwareName, InvDBUtil.getColumnLength("InvSW", "SOFTWARE_NAME"));
        return softwareName;
    }
	
	/**
	* Determines whether the manufacturer name is already present in DB or not.
	* @param strMfgName the manufacturer name to be checked
	* @return Row InvManufacturer db row
	*/
	public static Row getManufacturerRow(String strMfgName) {
		final String sourceMethod = "getManufacturerRow";
		try {
				
			Column mfgCol = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
			Criteria crit = new Criteria(mfgCol, strMfgName, QueryConstants.EQUAL, false);
			// Lookup order is the rows queued for insertion in inventoryNWAddDO, then
			// inventoryUpdateDO, then the database. A manufacturer added earlier in the same scan
			// is therefore found before it is stored.
			Row mfgRow = InventoryDataPopulator.inventoryNWAddDO.getRow("InvManufacturer", crit);
			
			if (mfgRow == null) {
				mfgRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvManufacturer", crit);
			}
			if (mfgRow == null) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvManufacturer"));
				query.addSelectColumn(Column.getColumn(null, "*"));
				query.setCriteria(crit);
				// The database query uses the same criteria, and the row is picked from its
				// result. Null means there is no match anywhere.
				DataObject dobj = DataAccess.get(query);
				mfgRow = dobj.getRow("InvManufacturer", crit);
			}
			return mfgRow;
			}
			catch (Exception ex) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Manufacurer row for : " + strMfgName);
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while gettin InvManufacturer row.", ex);
				// On any failure this returns null, which getManufacturerID treats as a new
				// manufacturer and adds a row for.
				return null;
			}
	}
	
	
	/**
	* Determines whether the device type name is already present in DB or not.
	* @param strDeviceTypeName the device type name to be checked
	* @return Row InvDeviceType db row
	*/
	public static Row geDeviceTypeRow(String strDeviceTypeName){
		final String sourceMethod = "geDeviceTypeRow";
		try {
				
			Column mfgCol = Column.getColumn("InvDeviceType", "DEVICE_TYPE");
			Criteria crit = new Criteria(mfgCol, strDeviceTypeName, QueryConstants.EQUAL, false);
			// Same three-step lookup as getManufacturerRow, against InvDeviceType.DEVICE_TYPE.
			Row deviceTypeRow = InventoryDataPopulator.inventoryNWAddDO.getRow("InvDeviceType", crit);
			
			if (deviceTypeRow == null) {
				deviceTypeRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvDeviceType", crit);
			}
			if (deviceTypeRow == null) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvDeviceType"));
				query.addSelectColumn(Column.getColumn(null, "*"));
				query.setCriteria(crit);
				DataObject dobj = DataAccess.get(query);
				deviceTypeRow = dobj.getRow("InvDeviceType", crit);
			}
			return deviceTypeRow;
			}
			catch (Exception ex) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Device Type row for : " + strDeviceTypeName);
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting Device Type row.", ex);
				return null;
			}
		
	}
	
	/**
    * Gets the Manufacturer ID for the given WMI class...
    * @param inventoryData the JSONObject from WMI Class.
    * @param nClassID the int value of class.
    * @return Object Manufacturer ID
    */
    public static Object getManufacturerID(JSONObject inventoryData, int nClassID) {

        final String sourceMethod = "setManufacturerID";
        Object manufacturerID = null;
        try {
            
            // The class decides which property holds the manufacturer. A property ID of 0 or a
            // missing value leaves the name "Unknown", which is then looked up like any other
            // name.
            int propertyID = InvObject.getManufacturerPropertyID(nClassID);
            String strMfgName = getManufacturerName(inventoryData, propertyID);
            Row mfgRow = getManufacturerRow(strMfgName);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Manufacturer row : {0}", new Object[]{mfgRow});
            if (mfgRow == null) {
                // New manufacturer, so a new row is added.
                SyMLogger.debug(logger, sourceClass, sourceMethod, "New Manufacturer is identified : " + strMfgName);
                Row newMfgRow = new Row("InvManufacturer");
                newMfgRow.set("MANUFACTURER_NAME", strMfgName);
				// generateValues fills MANUFACTURER_ID before the row is queued, so the ID can be
				// returned and used at once. The next lookup in this scan then finds the row in
				// inventoryNWAddDO instead of creating a duplicate.
				DataAccess.generateValues(newMfgRow);
                InventoryDataPopulator.inventoryNWAddDO.addRow(newMfgRow);

                manufacturerID = newMfgRow.get("MANUFACTURER_ID");
            }
            else {
                SyMLogger.debug(logger, sourceClass, sourceMethod, strMfgName + " is already present in DB.");
                manufacturerID = mfgRow.get("MANUFACTURER_ID");
            } 
        } catch (Exception ex) {
            // Errors are logged and null is returned, so callers must accept a missing ID.
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Manufacturer ID : " + ex);
        }
        return manufacturerID;
    }
	
    /* Get the Manufacturer ID for the given WMI class */
    public static Long getMaufacturerId(JSONObject inventoryData, int nClassID) {

        final String sourceMethod = "getMaufacturerId";
        Long manufacturerID = 0L;
        try {
            // Unlike getManufacturerID, this method only looks up and never creates a
            // manufacturer. An unknown name or any error yields 0.
            int propertyID = InvObject.getManufacturerPropertyID(nClassID);
            String strMfgName = getManufacturerName(inventoryData, propertyID);
            if(strMfgName == "")
            	strMfgName = "Unknown";
            // getManufacturerName already maps empty and placeholder values to "Unknown", so this
            // lookup searches by that name.
            manufacturerID = getManufacturerIDFromDB(strMfgName);
            
        } catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Manufacturer ID : " + ex);
        }
        return manufacturerID;
    }
    public static Long getDeviceTypeId(JSONObject inventoryData) {

        final String sourceMethod = "getDeviceTypeId";
        Long deviceTypeId = 0L;
        try {
            int propertyID = InvObject.DEVICE_TYPE;
            // The device type name comes from the fixed DEVICE_TYPE property. Empty or placeholder
            // values become "Unknown".
            String strDeviceType = geDeviceTypeName(inventoryData, propertyID);
            if(strDeviceType == "")
            	strDeviceType = "Unknown";
            Row deviceTypeRow = geDeviceTypeRow(strDeviceType);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Device Type row : {0}", new Object[]{deviceTypeRow});
            if (deviceTypeRow != null) {
               deviceTypeId = (Long) deviceTypeRow.get("DEVICE_TYPE_ID");
            } else {
                // New device type, so a new row is added.
                SyMLogger.debug(logger, sourceClass, sourceMethod, "New Device Type is identified : " + strDeviceType);
                // As with manufacturers, generateValues gives the new row its DEVICE_TYPE_ID
                // before it is queued in inventoryNWAddDO, so later calls in the scan reuse it.
                // Any failure returns 0.
                Row newDeviceTypeRow = new Row("InvDeviceType");
                newDeviceTypeRow.set("DEVICE_TYPE", strDeviceType);
				DataAccess.generateValues(newDeviceTypeRow);
                InventoryDataPopulator.inventoryNWAddDO.addRow(newDeviceTypeRow);
                deviceTypeId = (Long) newDeviceTypeRow.get("DEVICE_TYPE_ID");
            } 
        } catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Device type ID : " + ex);
        }
        return deviceTypeId;
    }
    
    public static Long getManufacturerIDFromDB(String manufacturerName){
    	
    	final String sourceMethod = "getManufacturerIDFromDB";
    	Long manufacturerId = 0L;
    	try{
    		
    		Column mfgCol = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
			Criteria crit = new Criteria(mfgCol, manufacturerName, QueryConstants.EQUAL, false);
			// The order here differs from getManufacturerRow: inventoryUpdateDO first, then
			// inventoryAddDO, then the database. inventoryNWAddDO is not searched.
			Row manufacturerRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvManufacturer", crit);
			if (manufacturerRow == null) {
				manufacturerRow = InventoryDataPopulator.inventoryAddDO.getRow("InvManufacturer", crit);
			}
			if (manufacturerRow == null) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvManufacturer"));
				query.addSelectColumn(Column.getColumn(null, "*"));
				query.setCriteria(crit);
				DataObject dobj = DataAccess.get(query);
				manufacturerRow = dobj.getRow("InvManufacturer", crit);
			}
			// With no row found the method returns 0, the same value it returns on an exception.
			if(manufacturerRow !=null)
			{
				manufacturerId = (Long) manufacturerRow.get("MANUFACTURER_ID");
			}
    	}
    	catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Manufacturer ID : " + ex);
        }
		return manufacturerId; 	
    }

    /**
     * Gets the manufacturer name from the JSONObject given and corresponding property ID. 
     * @param inventoryData
     * @param propertyID
     * @return the manufacturer name, or "Unknown" if not available
     */
    public static String getManufacturerName(JSONObject inventoryData, int propertyID){
    	 final String sourceMethod = "getManufacturerName";
         String strMfgName = "Unknown";
         try {
             if ((propertyID != 0) && (inventoryData != null)) {
                strMfgName = getValueFromJSONObject(inventoryData, propertyID);
                // An absent property (propertyID 0), null data, or a value of "-", "--" or "" each
                // ends as "Unknown".
                if (strMfgName.equalsIgnoreCase("-") || strMfgName.equalsIgnoreCase("--") || strMfgName.equalsIgnoreCase("")) {
                    strMfgName = "Unknown";
				}
             }
         }
         catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting manufacturer name from DO : " + ex);
         }
    	 return strMfgName;
    }
    /**
     * Mirrors getManufacturerName for the device type property, with the same "Unknown" fallback.
     */
    public static String geDeviceTypeName(JSONObject inventoryData, int propertyID){
   	    final String sourceMethod = "geDeviceTypeName";
        String strDeviceTypeName = "Unknown";
        try {
            if ((propertyID != 0) && (inventoryData != null)) {
            	strDeviceTypeName = getValueFromJSONObject(inventoryData, propertyID);
               if (strDeviceTypeName.equalsIgnoreCase("-") || strDeviceTypeName.equalsIgnoreCase("--") || strDeviceTypeName.equalsIgnoreCase("")) {
            	   strDeviceTypeName = "Unknown";
               }
            }
        }
        catch (Exception ex) {
           SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting device type name from JSON : " + ex);
        }
   	    return strDeviceTypeName;
   }


    /**
    * Gets the name of the hardware from the JSONObject given.
    * @param hardwareData the JSONObject from WMI Class.
    * @param nClassID int value for the class.
    * @return String name of the hardware.
    */
    public static String getHWName(JSONObject hardwareData, int nClassID) {
        final String sourceMethod = "getHWName";
        String strName = "";

        // The property that holds the name depends on the class, and InvObject maps the class ID
        // to it.
        int hwNameID = InvObject.getHWNamePropID(nClassID);
        try {
            // A missing name gives "". A null hardwareData throws inside the try and also leaves
            // "".
            strName = hardwareData.optString(Integer.toString(hwNameID), "");
        } catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting hardware name from JSONObject : " + ex);
        }
        return strName;
    }
    
    public static String getDeviceID(JSONObject hardwareData, int nClassID) {
        final String sourceMethod = "getDeviceID";
        int propID = InvObject.getDeviceIDPropID(nClassID);
        String strDeviceID = "";
        try {
            // Same lookup as getHWName, with the device ID property of the class. A missing value
            // or null data gives "".
            strDeviceID = hardwareData.optString(Integer.toString(propID), "");
        } catch (Exception ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting hardware device id from JSONObject : " + ex);
        }
        return strDeviceID;
    }
	
	/**
	* Checks whether the passed component already exists in DB or not.
	* @param dobj the passed DataObject containing InvHW entry.
	* @param strHWName String name of the hardware.
	* @param manufacturerId the corresponding Manufacturer ID.
	* @return Row InvHW object present in DB
	*/
	public static Row getHWRowInDO(DataObject dobj, String strHWName, int compType, Long custId, Long manufacturerId) throws Exception {
		final String sourceMethod = "getHWRowInDO";
		try {
			

			Column hwCol = Column.getColumn("InvHW", "HW_NAME");
			// Matches on name, customer, component type and manufacturer ID together. The debug
			// log below shows the criteria without the manufacturer part.
			Criteria crit = new Criteria(hwCol, strHWName, QueryConstants.EQUAL, false);
			Column custidCol = Column.getColumn("InvHW", "CUSTOMER_ID");
			Criteria crit2 = new Criteria(custidCol, custId, QueryConstants.EQUAL);
			crit = crit.and(crit2);
			Column hwType = Column.getColumn("InvHW", "COMPONENT_TYPE");
			Criteria crit1 = new Criteria(hwType, compType, QueryConstants.EQUAL);
			Column manufacId = Column.getColumn("InvHW", "MANUFACTURER_ID");
			Criteria crit3 = new Criteria(manufacId, manufacturerId, QueryConstants.EQUAL);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria used : {0}", new Object[]{crit.and(crit1)});
			Row hwRow = dobj.getRow("InvHW", crit.and(crit1).and(crit3));

			// When the passed DataObject has no match, InvDBUtil.getHardwareRow is asked with the
			// same four values.
			if (hwRow == null) {	
				hwRow = InvDBUtil.getHardwareRow(strHWName, compType, custId, manufacturerId);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW row : {0}", new Object[]{hwRow});
			return hwRow;
		}
		catch (Exception ex) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting InvHW row.", ex);

			// Although the method is declared to throw, any exception is logged and turned into
			// null, the same result as no match.
			return null;
		}
	}
	
	/**
	* Gets the InvHW row already present in DataObject or in DB.
	* @param dataObject the passed Dataobject containing data to be looked in
	* @param strHWName hardware name
	* @param compType component type like printer, scsi, storage.
	* @param custId customer id needed for a multisite environment.
	* @param manufacturerName the retrieved manufacturer name for this hardware.
	* @return Row the found InvHW row, or null if not found.
	*/
	public static Row getHardwareRow(DataObject dataObject, String strHWName, int compType, Long custId, Object manufacturerName) throws Exception {
		SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Started method : getHardwareRow(...)");

		// A null DataObject falls back to inventoryUpdateDO.
		if (dataObject == null) {
			dataObject = InventoryDataPopulator.inventoryUpdateDO;
		}

		Table table = Table.getTable("InvHW");
		Column hwCol = Column.getColumn("InvHW", "HW_NAME");
		Criteria crit = new Criteria(hwCol, strHWName, QueryConstants.EQUAL, false);
		Column hwType = Column.getColumn("InvHW", "COMPONENT_TYPE");
		Criteria crit1 = new Criteria(hwType, compType, QueryConstants.EQUAL);
		Column custidCol = Column.getColumn("InvHW", "CUSTOMER_ID");
		Criteria crit2 = new Criteria(custidCol, custId, QueryConstants.EQUAL);
		Column manufacId = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
		Criteria crit3 = new Criteria(manufacId, manufacturerName, QueryConstants.EQUAL);
		
		// First pass: InvHW rows in the DataObject with the same name, type and customer. A
		// candidate counts only if the DataObject also holds its InvManufacturer row with the
		// wanted name, so those manufacturer rows must have been loaded with it.
		Iterator hwRowIte = dataObject.getRows("InvHW", crit.and(crit1).and(crit2));
		Row hardwareRow;
		if (hwRowIte != null) {
			while (hwRowIte.hasNext()) {
				hardwareRow = (Row) hwRowIte.next();
				if (hardwareRow != null) {
					Criteria manCri = new Criteria(new Column("InvManufacturer", "MANUFACTURER_ID"), hardwareRow.get("MANUFACTURER_ID"), QueryConstants.EQUAL);
					manCri = manCri.and(crit3);
					Row manufacturerRow = dataObject.getRow("InvManufacturer", manCri);
					if(manufacturerRow != null)
					{
							return hardwareRow;
					}
						
				}
			}
		}
		
		// The second pass queries the database. It joins InvHW to InvManufacturer on
		// MANUFACTURER_ID so that the manufacturer name can be part of the criteria.
		SelectQuery query = new SelectQueryImpl(table);
		query.addJoin(new Join("InvHW", "InvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(crit.and(crit1).and(crit2).and(crit3));
		// Query failures are not caught here and reach the caller.
		DataObject dobj = DataAccess.get(query);
		// The first InvHW row of the result is returned. The closing debug logs run only when
		// nothing is found, and the result is then null.
		Row hwRow = dobj.getRow("InvHW");
		if(hwRow != null)
		{
			return hwRow;
		}
		
		SyMLogger.debug(logger, sourceClass, "getHardwareRow", "InvHW row : {0}", new Object[]{hwRow});
		SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Ended method : getHardwareRow(...)");

		return null;
	}

	public static Row getInvHWRow(Row newhwRow, String strHWName, int nType, Long custId, Object manufacturerId) throws SyMException {
		final String sourceMethod = "getInvHWRow";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Method called.");
		try {
			// A null name returns null without touching newhwRow or queuing anything.
			if (strHWName != null) {
				newhwRow.set("CUSTOMER_ID", custId);
				newhwRow.set("HW_NAME", strHWName);
				newhwRow.set("COMPONENT_TYPE", new Integer(nType));
				newhwRow.set("DETECTED_TIME", Long.valueOf(System.currentTimeMillis()));
				newhwRow.set("MANUFACTURER_ID", manufacturerId);

				SyMLogger.debug(logger, sourceClass, sourceMethod, "New Hardware is identified : " + strHWName);
				// The filled row is queued in inventoryNWAddDO. No key is generated here, unlike
				// the new manufacturer and device type rows.
				InventoryDataPopulator.inventoryNWAddDO.addRow(newhwRow);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Method ended.");
				return newhwRow;
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Method ended.");
			return null;
		}
		catch (DataAccessException ex) {
			// Both catch blocks wrap the cause in SyMException code 1001.
			throw new SyMException(1001, ex);
		}
		catch (Exception ex2) {
			throw new SyMException(1001, ex2);
		}

	}

	/**
	* Returns the hardware status from the JSONObject for the requested class and with the property ID.
	* @param hardwareData the JSONObject from WMI.
	* @param nClassID int the class for which the status is to be identified.
	* @return String the status of the hardware.
	*/
	public static String getHWComponentStatus(JSONObject hardwareData, int nClassID, boolean isStatusInfo) {
		final String sourceMethod = "getHWComponentStatus";
		try {

			// isStatusInfo switches from the class's status property to its status description
			// property.
			int propertyID = InvObject.getHWStatusPropertyID(nClassID);
			if (isStatusInfo){
				propertyID = InvObject.getHWStatusDescPropertyID(nClassID);
			}
			// A class with no such property (ID 0) reports "--", the same as a missing value or an
			// exception.
			if(propertyID==0){
				return "--";
			}
			String status =  getValueFromJSONObject(hardwareData, propertyID);

			SyMLogger.debug(logger, sourceClass, sourceMethod, InventoryDataPopulator.computerName + " --> HW Status : ClassID = " + nClassID + "; Status = " + status);
			return status;
		}
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Component Status : " + ex);
			return "--";
		}
	}
	
	/**
	* Returns the hardware description status from the JSONObject for the requested class and with the property ID.
	* @param hardwareData the JSONObject from WMI.
	* @param nClassID int the class for which the description status is to be identified.
	* @return String the description status of the hardware.
	*/
	public static String getHWComponentDesc(JSONObject hardwareData, int nClassID) {
		final String sourceMethod = "getHWComponentDesc";
		try {

			int propertyID = InvObject.getHWDescPropertyID(nClassID);
			// Unlike the status method, a class without a description property yields null rather
			// than "--". A class that has the property but lacks the value still yields "--".
			if(propertyID==0){
				return null;
			}
			String status =  getValueFromJSONObject(hardwareData, propertyID);
			SyMLogger.debug(logger, sourceClass, sourceMethod, InventoryDataPopulator.computerName + " --> HW Desc : ClassID = " + nClassID + "; Status = " + status);
			return status;
		}
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Component Status : " + ex);
			return null;
		}
	}

	/**
	 * Fills the given InvSW row with the software details and adds it along with its InvManagedSW row.
	 */
	public static Row getInvSWRow(Row swRow, String swName, String swVersion, String swUninstallStr, Long customerId, String editionType, String swFamily) {
		String sourceMethod = "getSWRow";
		try {
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE NAME : " + swName);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE VERSION : " + swVersion);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE EDITION : " + editionType);
			
			boolean isUninstallable = false;
			String temp = "";
			// The uninstall string is lowercased before the check, so "MsiExec.exe /X" counts. A
			// null string means not uninstallable.
			if (swUninstallStr != null) {
				
				temp = swUninstallStr.toLowerCase();

				if (temp.contains("msiexec.exe")) {
					isUninstallable = true;
				}
			}
			
			swRow.set("CUSTOMER_ID", customerId);
			swRow.set("SOFTWARE_NAME", swName);
			swRow.set("DISPLAY_NAME", swName);
			swRow.set("SOFTWARE_VERSION", swVersion);
			swRow.set("EDITION_TYPE", editionType);
			
			if (isUninstallable) {
				
				swRow.set("IS_UNINSTALLABLE","Yes");
				swRow.set("INSTALLED_FORMAT","MSI");
			} 
			else {
				
				swRow.set("IS_UNINSTALLABLE","No");
				swRow.set("INSTALLED_FORMAT","EXE");
			}
			
			swRow.set("DETECTED_TIME",Long.valueOf(System.currentTimeMillis()));
			// SW_FAMILY is set only for real values and is parsed as an int. A non-numeric family
			// throws, so the method logs and returns null without queuing either row.
			if(swFamily != null && !"--".equalsIgnoreCase(swFamily) && !"-".equalsIgnoreCase(swFamily) && !"".equalsIgnoreCase(swFamily)){
				swRow.set("SW_FAMILY", Integer.parseInt(swFamily));
			}
				
			// The InvManagedSW row copies the SOFTWARE_ID that the passed row already holds into
			// both its columns. Nothing here generates that ID, so the caller must supply it.
			Row managedSWRow = new Row("InvManagedSW");
			managedSWRow.set("SOFTWARE_ID", swRow.get("SOFTWARE_ID"));
			managedSWRow.set("MANAGED_SW_ID", swRow.get("SOFTWARE_ID"));
			
			// Both rows go to inventoryNWAddDO, the InvSW row first.
			InventoryDataPopulator.inventoryNWAddDO.addRow(swRow);
			InventoryDataPopulator.inventoryNWAddDO.addRow(managedSWRow);

			return swRow;
		}
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting InvSW row for : " + swName + "V." + swVersion);
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while gettin InvSW row.", ex);
			return null;
		}
	}
	
		/**
	 * Fills the given InvDevice row with the device details and adds it.
	 */
	public static Row getDeviceRow(Row deviceRow, String deviceName,Long customerId) {
		String sourceMethod = "getSWRow";
		try {
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "DEVICE NAME : " + deviceName);
			
			// Only customer, name and detection time are set here. Other columns keep whatever the
			// caller put in deviceRow before it is queued in inventoryNWAddDO.
			deviceRow.set("CUSTOMER_ID", customerId);
			deviceRow.set("DEVICE_NAME", deviceName);
		    deviceRow.set("DETECTED_TIME",Long.valueOf(System.currentTimeMillis()));
			InventoryDataPopulator.inventoryNWAddDO.addRow(deviceRow);

			return deviceRow;
		}
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting InvDevice row for : " + deviceName );
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while gettin InvDevice row.", ex);
			return null;
		}
	}
	
	public String getDeviceTypeNameFromDeviceID(Long deviceId,DataObject dobj) {
		String sourceMethod = "getDeviceTypeNameFromDeviceID";
		try {
			
			Column deviceCol = Column.getColumn("InvDevice", "DEVICE_ID");
			Criteria crit = new Criteria(deviceCol, deviceId, QueryConstants.EQUAL);
			// The search runs only in the passed DataObject, with no database fallback. No match
			// or an error gives null.
			Row deviceTypeRow = dobj.getRow("InvDeviceType", crit);
			if(deviceTypeRow == null){
				return null;
			}
			return (String)deviceTypeRow.get("DEVICE_TYPE");	
	  }
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting DeviceType row for DEVICE_ID : " + deviceId );
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting InvDevicetYPE row.", ex);
			return null;
		}
	}
	public String getDeviceName(Long deviceId,DataObject dobj) {
		String sourceMethod = "getDeviceName";
		try {
			
			Column deviceCol = Column.getColumn("InvDevice", "DEVICE_ID");
			Criteria crit = new Criteria(deviceCol, deviceId, QueryConstants.EQUAL);
			// Looks only in the passed DataObject. No match or an error returns null.
			Row deviceRow = dobj.getRow("InvDevice", crit);
			if(deviceRow == null){
				return null;
			}
			return (String)deviceRow.get("DEVICE_NAME");	
	  }
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting Device row for DEVICE_ID : " + deviceId );
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting InvDevice row.", ex);
			return null;
		}
	}

	/**
	 * Creates a new InvComponent row for the current computer with the given category.
	 */
	public static Row createInvComponentRow(int compCategory) {
		String sourceMethod = "createInvComponentRow";
		// The row is tied to the computer in InventoryDataPopulator.resourceID and is not queued
		// anywhere; the caller adds it to a DataObject.
		Row compRow = new Row("InvComponent");
		compRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
		compRow.set("COMPONENT_CATEGORY", Integer.valueOf(compCategory));
		return compRow;
	}
	
	/**
	 * Adds an event into Eventlog and also into CustomerEventLog if custID is not null
	 *
	 * @param 	eventID			the ID of event to be added
	 * 			userName		the userName of the user
	 *			resMap			the hashmap of resource ids
	 *			remarks			the remarks key to load the message
	 *			remarksargs		the array of arguments
	 *			customerID		the customerID to which the event has occured
	 */
	public void addEvent(int eventID,String userName,HashMap resMap,String remarks,Object remarksArgs,boolean updateTime,Long customerID)
	{
		String sourceMethod = "InventoryDataHandler::addEvent";
		logger.log(Level.INFO,sourceMethod + " --> Method starts here, eventID : "+eventID+" userName : "+userName
					+" resHashMap : "+resMap+" remarks : "+remarks+" updateTime : "+updateTime
					+" customerID : "+customerID);
		
		try
		{	
			// The EventLog row is queued in inventoryAddDO first. The EVENT_LOG_ID it holds
			// afterwards is what the customer link uses.
			Row eventLogRow		= getEventLogRow(eventID, userName, remarks, remarksArgs );
			InventoryDataPopulator.inventoryAddDO.addRow(eventLogRow);
			
			Object eventLogId		= eventLogRow.get("EVENT_LOG_ID");
			
			// With a null customer, only the EventLog row is queued.
			if( customerID != null )
			{
				Row custEventLogRow		= getCustomerEventLogRow(eventLogId, customerID);
				InventoryDataPopulator.inventoryAddDO.addRow(custEventLogRow);
			}
			
		}
		catch(Exception e)
		{
			// Failures are logged at WARNING and not rethrown, so a lost event does not stop the
			// caller.
			logger.log(Level.WARNING,sourceMethod + " --> Caught expection while add/update eventlog entry : "+e);
		}
	}
	
	// Builds the EventLog row for the given event.
	private Row getEventLogRow(int eventID,String userName,String remarks,Object remarksArgs)
	{
		String sourceMethod = "InventoryDataHandler::getEventLogRow";
		
		logger.log(Level.INFO,sourceMethod + " --> eventID : "+eventID+
				   " userName : "+userName+
				   " remarks : "+remarks+
				   " remarksArgs : "+remarksArgs);
		
		long currentTime = System.currentTimeMillis();
		
		// EVENT_TIMESTAMP is the current time in milliseconds. Remarks and their arguments are
		// stored as given.
		Row eventLogRow = new Row("EventLog");
		eventLogRow.set("EVENT_ID",new Integer(eventID));
		eventLogRow.set("LOGON_USER_NAME",userName);
		eventLogRow.set("EVENT_TIMESTAMP",new Long(currentTime));
		eventLogRow.set("EVENT_REMARKS",remarks);
		eventLogRow.set("EVENT_REMARKS_ARGS",remarksArgs);

		return eventLogRow;
	}
	
	
	// Builds the CustomerEventLog row linking the event log entry to the customer.
	private Row getCustomerEventLogRow(Object eventLogID, Long customerID)
	{
		String sourceMethod = "InventoryDataHandler::getCustomerEventLogRow";
		
		logger.log(Level.INFO,sourceMethod + " --> eventLogID : "+eventLogID+" customerID : "+customerID);
		
		// Links one event log entry to one customer. The row is returned for the caller to queue.
		Row custEventLogRow = new Row("CustomerEventLog");
		custEventLogRow.set("EVENT_LOG_ID",eventLogID);
		custEventLogRow.set("CUSTOMER_ID",customerID);

		return custEventLogRow;
	}
	
    /**
    * Gets the matching InvSW row from DB and updates its uninstall and family details when needed.
    */
	public static Row getSWRow(String swName, String swVersion, String swUninstallString, Long customerId, String editionType, String swFamily) {
		
		String sourceMethod = "getSWRow";
		try {

			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE NAME : " + swName);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE VERSION : " + swVersion);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE EDITION : " + editionType);
			
			boolean isUninstallable = false;
			boolean isDBUpdateNeeded = false;
			String temp = "";
			if (swUninstallString != null) {
				
				// The MSI check lowercases the uninstall string, as getInvSWRow does.
				temp = swUninstallString.toLowerCase();

				if (temp.contains("msiexec.exe")) {
					isUninstallable = true;
				}
			}
			
			Column col1 = Column.getColumn("InvSW", "SOFTWARE_NAME");
			Column col2 = Column.getColumn("InvSW", "SOFTWARE_VERSION");
			Column col3 = Column.getColumn("InvSW", "CUSTOMER_ID");

			// Software matches on name, version and customer together.
			Criteria crit1 = new Criteria(col1, swName, QueryConstants.EQUAL, false);
			Criteria crit2 = new Criteria(col2, swVersion, QueryConstants.EQUAL, false);
			Criteria crit3 = new Criteria(col3, customerId, QueryConstants.EQUAL);
			crit1 = crit1.and(crit2).and(crit3);

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit1);
			DataObject dobj = DataAccess.get(query);
			// The database result is merged into inventoryUpdateDO and the row is then read from
			// there. A match loaded or changed earlier in this scan is the one returned, and
			// updateRow acts on that shared DataObject.
			InventoryDataPopulator.inventoryUpdateDO.merge(dobj);

			Row swRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvSW", crit1);
			
			if (swRow != null) {
				
				String dbValue = (String) swRow.get("IS_UNINSTALLABLE");
				
				// The uninstall status only moves up to "Yes". A stored "Yes" or a null value is
				// left alone, and a non-MSI uninstall string never lowers it.
				if (dbValue != null && !dbValue.equalsIgnoreCase("Yes") && isUninstallable) {
					
					swRow.set("IS_UNINSTALLABLE","Yes");
					
					
					// INSTALLED_FORMAT becomes "MSI" when the stored status was "Not Available",
					// and "MSI and EXE" for any other non-"Yes" value. For example, a stored "No"
					// together with an MSI string now gives "MSI and EXE".
					if (dbValue.equalsIgnoreCase("Not Available")) {
						
						swRow.set("INSTALLED_FORMAT","MSI");
					} 
					else {
						
						swRow.set("INSTALLED_FORMAT","MSI and EXE");
					}
					
					isDBUpdateNeeded = true;
				}

				// The family is compared as text with the stored SW_FAMILY and parsed only when it
				// differs. A row without SW_FAMILY throws here, and the method logs and returns
				// null.
				if (swFamily != null && !"--".equalsIgnoreCase(swFamily) && !"-".equalsIgnoreCase(swFamily) && !"".equalsIgnoreCase(swFamily)) {
					if(!swRow.get("SW_FAMILY").toString().equalsIgnoreCase(swFamily)){
						swRow.set("SW_FAMILY", Integer.parseInt(swFamily));
						isDBUpdateNeeded = true;
					}
				}
				
				// EDITION_TYPE is set on the row every time, but by itself it does not lead to
				// updateRow.
				swRow.set("EDITION_TYPE", editionType);
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row : {0}", new Object[]{swRow});
				String retSWVer = (String) swRow.get("SOFTWARE_VERSION");

				// updateRow is called only after a status or family change.
				if (isDBUpdateNeeded && (swRow != null)) {
					InventoryDataPopulator.inventoryUpdateDO.updateRow(swRow);
				}
			}

			// Null here means that no InvSW row matched; an error also returns null, from the
			// catch.
			return swRow;
		}
		catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while getting InvSW row for : " + swName + "V." + swVersion);
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting InvSW row.".equals("") ? "" : "Exception occured while gettin InvSW row.", ex);
			return null;
		}
	}
	
	
	/**
	 * Get JSON object from the array format for the input JSON object.
	 * @param jsonObject
	 * @return the first object of the array under key 0, 2 or 3, or the input itself if none is present
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject) {

		String sourceMethod = "getJSONObject";
		JSONObject jsonData = null;
		try {
			// Keys are tried in the order "0", "2", "3", and only the first one present is used,
			// even if its value is not an array.
			if(jsonObject != null && jsonObject.has("0")){
				
				JSONArray jsonArray = jsonObject.optJSONArray("0");
				// Only the first element of that array is returned. A value that is not an array
				// gives null, and an empty array throws, is logged, and also gives null.
				jsonData = jsonArray != null ? jsonArray.getJSONObject(0) : null;
			}
			else if(jsonObject != null && jsonObject.has("2")) {
				
				JSONArray jsonArray = jsonObject.optJSONArray("2");
				jsonData = jsonArray != null ? jsonArray.getJSONObject(0) : null;
			}
			else if(jsonObject != null && jsonObject.has("3")) {
				
				JSONArray jsonArray = jsonObject.optJSONArray("3");
				jsonData = jsonArray != null ? jsonArray.getJSONObject(0) : null;
			}
			else {
				// Data with none of these keys is taken to be the entry itself and returned
				// unchanged.
				jsonData = jsonObject;
			}
		} 
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting json object.", ex);
		}

		return jsonData;
	}
	
	/* Collects the objects of the first array found under key 0, 2 or 3 into a new array. */
    public static JSONArray getJSONArray(JSONObject jsonObject) {
       String sourceMethod = "getJSONArray";
       JSONArray jsonData = null;
       // Same key order as getJSONObject, but every element of the chosen array is copied into a
       // new array. No matching key or a non-array value returns null.
       if(jsonObject != null && jsonObject.has("0")){
             JSONArray jsonArray = jsonObject.optJSONArray("0");
             if (jsonArray != null) {
            	 jsonData = copyArrayValues(jsonArray, jsonData);
             }
        }
       else if(jsonObject != null && jsonObject.has("2")) {
             JSONArray jsonArray = jsonObject.optJSONArray("2");
             if (jsonArray != null) {
            	 jsonData = copyArrayValues(jsonArray, jsonData);
             }
        }
       else if(jsonObject != null && jsonObject.has("3")) {
             JSONArray jsonArray = jsonObject.optJSONArray("3");
             if (jsonArray != null) {
            	 jsonData = copyArrayValues(jsonArray, jsonData);
             }
       }
       return jsonData;
    }
    
    private static JSONArray copyArrayValues(JSONArray inputArray, JSONArray outputArray) {
    	final String sourceMethod = "copyArrayValues";
    	// A null output array is replaced by a new one, so passing null yields a fresh copy; a
    	// non-null output is appended to.
    	if (outputArray == null) {
    		outputArray = new JSONArray();
    	}
    	int length = inputArray.length();
    	if (length > 0) {
    		for (int i = 0; i < length; i++) {
    			try {
					// Elements that are not JSON objects are logged and skipped, so the copy can
					// be shorter than the input.
					outputArray.put(inputArray.getJSONObject(i));
				} catch (JSONException e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while copying array values : ", e);
				}
    			catch (Exception e) {
    				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying array values : ", e);
				}
    		}
    	}
		return outputArray;
    }

    
    public static Row createInvComputerOSRelRow() throws SyMException {
        String sourceMethod = "createInvComputerOSRelRow";
        try {
            // The OS entry is read as an object first, the diff-scan shape handled by
            // getJSONObject, and otherwise as an array whose first element is used. When neither
            // is present the method returns null.
            JSONObject osObject = InventoryDataPopulator.inventoryData.optJSONObject(Integer.toString(InvObject.OS));
            JSONObject osData = null;
            if (osObject != null) {
            	osData = getJSONObject(osObject);
			}
			else {
				JSONArray osArray = InventoryDataPopulator.inventoryData.optJSONArray(Integer.toString(InvObject.OS));
				if (osArray != null) {
					osData = osArray.getJSONObject(0);
				}
			}
            if (osData == null) {
                return null;
            }

            Row osSWRelRow = new Row("InvComputerOSRel");
            // Text columns keep the "--" marker when a property is missing.
            osSWRelRow.set("SERVICE_PACK", getValueFromJSONObject(osData, InvObject.OS_SP));
            osSWRelRow.set("OS_VERSION", getValueFromJSONObject(osData, InvObject.OS_VERSION));
            osSWRelRow.set("REGISTERED_USER", getValueFromJSONObject(osData, InvObject.OS_REGISTERED_TO));
            osSWRelRow.set("BUILD_NUMBER", getValueFromJSONObject(osData,InvObject.OS_BUILD_NUMBER));

            String value = getValueFromJSONObject(osData, InvObject.OS_SP_MAJOR_VERSION);
            // Numeric values are converted from their string form by
            // InvWMIDataHandler.getLongValue.
            osSWRelRow.set("SERVICE_PACK_MAJOR_VERSION", InvWMIDataHandler.getLongValue(value));

            value = getValueFromJSONObject(osData, InvObject.OS_SP_MINOR_VERSION);
            osSWRelRow.set("SERVICE_PACK_MINOR_VERSION", InvWMIDataHandler.getLongValue(value));

            value = getValueFromJSONObject(osData, InvObject.OS_TOTAL_VIRTMEM);
            osSWRelRow.set("VIRTUAL_MEMORY", InvWMIDataHandler.getLongValue(value));

            value = getValueFromJSONObject(osData, InvObject.OS_FREE_VIRTMEM);
            osSWRelRow.set("FREE_VIRTUAL_MEMORY", InvWMIDataHandler.getLongValue(value));

            value = getValueFromJSONObject(osData, InvObject.OS_TOTAL_VISIMEM);
            osSWRelRow.set("VISIBLE_MEMORY", InvWMIDataHandler.getLongValue(value));

            value = getValueFromJSONObject(osData, InvObject.OS_FREE_VISIMEM);
            osSWRelRow.set("FREE_VISIBLE_MEMORY", InvWMIDataHandler.getLongValue(value));

            String instDate = getValueFromJSONObject(osData, InvObject.OS_INSTALLED_DATE);
            Long installDate = new Long(0);
            // A missing install date is stored as 0. Any other non-numeric value throws and ends
            // as SyMException 1001.
            if(!("--".equalsIgnoreCase(instDate) || "-".equalsIgnoreCase(instDate) || "".equalsIgnoreCase(instDate))) {
                installDate = new Long(instDate);
            }
            osSWRelRow.set("INSTALLED_DATE",installDate);

            value = getValueFromJSONObject(osData, InvObject.OS_SYSTEM_DRIVE);
            osSWRelRow.set("SYSTEM_DRIVE", value);

            value = getValueFromJSONObject(osData, InvObject.OS_LICENSE_STATUS);
            // -1 is stored when the agent sent no license status.
            Integer licenseStatus = -1;
            // Placeholder text keeps that default. Other values are parsed, so non-numeric text
            // throws and ends as SyMException 1001.
            if (!(value.equalsIgnoreCase("--") || value.equalsIgnoreCase("-") || value.equalsIgnoreCase(""))) {
                licenseStatus = new Integer(value);
            }
            osSWRelRow.set("LICENSE_STATUS_ID", new Integer(licenseStatus.intValue()));
            value = getValueFromJSONObject(osData, InvObject.OS_LICENSE_TYPE);
            osSWRelRow.set("LICENSE_TYPE",value);

            value = getValueFromJSONObject(osData, InvObject.OS_LANGUAGE);
            // The language abbreviation is mapped to an ID through InvDBUtil.
            Integer languageId = InvDBUtil.getInstance().getOSLangIdFromAbbrv(value);
            osSWRelRow.set("LANGUAGE_ID",languageId);

            SyMLogger.debug(logger, sourceClass, sourceMethod, "row returned for createInvComputerOSRelRow is  : " + osSWRelRow);
            return osSWRelRow;
        } catch (Exception ex2) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex2);
            throw new SyMException(1001, ex2);     
        }
    }
	public static Row constructSWExtnRow(Row softwareRow, String architecture) {
        // Links the architecture to the software by copying its SOFTWARE_ID. The row is returned
        // without being queued.
        Row swExtnRow = new Row("InvSWExtn");
        swExtnRow.set("SOFTWARE_ID", softwareRow.get("SOFTWARE_ID"));
        swExtnRow.set("ARCHITECTURE", architecture);
        return swExtnRow;
    }

    public static void deleteSystemDetails(String deleteTableName)
    {
        try
        {
            ArrayList compIds = new ArrayList();
            // Collects COMPONENT_ID from every row of the named table held in inventoryUpdateDO.
            // The InvComponent rows with those IDs are then removed from the same DataObject.
            for(Iterator ite = InventoryDataPopulator.inventoryUpdateDO.getRows(deleteTableName);ite.hasNext();){
            	Row row = (Row)ite.next();
            	compIds.add(row.get("COMPONENT_ID"));
            }
            // The IN criteria takes all collected IDs as one array, so every match is removed in a
            // single deleteRows call. Errors are logged only.
            Criteria delCri = new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), compIds.toArray(), QueryConstants.IN);
            InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", delCri);
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "Exception while deleting the existing group member details... ", ex);
        }
    }
    
}
