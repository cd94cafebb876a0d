/*
 * Turns the raw WMI values held in a DataObject into inventory table rows and related lookups.
 * Each raw value is a WMIFetchedValue row keyed by class id, index, property id and user id.
 * Values are found either by filtering the DataObject with Criteria or through a Hashtable keyed
 * "class_index_property_user", which addWmiDOToMasterHash builds. createInvRowByClassID walks the
 * property-to-column rows of a class and converts each string through setColumnValueInRow
 * according to the column's declared datatype. It then adds derived columns for some classes, such
 * as GB sizes, percentages and frequencies. Other helpers resolve manufacturer and device-type
 * ids, inserting lookup rows when missing; they also compare parsed rows with stored rows, parse
 * dates in several layouts and map numeric codes to labels.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Every member is static except getRoundedString, so the class is used as a set of helpers. Its
 * only shared mutable state is the pair of group and share name maps it reads and writes through
 * the cache API.
 */
public class InvWMIDataHandler {

    /**
     * Passed as the class name on every SyMLogger call so log lines can be traced back to these
     * helpers.
     */
    private static String sourceClass = "InvWMIDataHandler";
    /**
     * The boolean is copied from InvDataPopulator once, when the class is initialised, so later
     * changes to that flag are not reflected here.
     */
    private static boolean newWmiData = InvDataPopulator.isNewWMIData;
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * These four codes are compared with the DATATYPE column of the property-to-column rows in
     * setColumnValueInRow; any other code leaves the column unset.
     */
    public static final int INTEGER = 1;
    public static final int LONG = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;

    /**
     * Returns true whenever getRows hands back an iterator for the WMIData table, whether or not
     * that iterator yields any row. It returns false for a null iterator and also when the lookup
     * throws, after logging at both warning and error level.
     */
    public static boolean ifNewWMIData(DataObject wmiDObj){
    	String sourceMethod = "ifNewWMIData";
    	try{
    		Iterator iter = wmiDObj.getRows("WMIData",(Criteria) null);
    		if(iter==null){
				return false;
			}else{
				return true;
    		} 
    	}catch(Exception ex){
    		SyMLogger.warning(logger, sourceClass,sourceMethod,  "Exception while checking if wmi data is of new format");
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking if wmi data is of new format ",ex);
    		return false;
    	}
       }
    
    /**
     * Collects the distinct INDEX values of one class in the order they are first seen, so three
     * rows at index 1 and two at index 2 give [1, 2]. getHardDiskSpaceInfo uses the size of this
     * list as the number of logical disks. If the lookup fails part way, the indexes gathered so
     * far are still returned.
     */
    public static List getClassIDIndexes(DataObject wmiDObj, int nClassID) {
        String sourceMethod = "getClassIDIndexes";

        List listIndex = new ArrayList();
        try {
            Column colClassID = Column.getColumn("WMIFetchedValue", "CLASS_ID");
            Criteria criteria = new Criteria(colClassID, new Integer(nClassID), QueryConstants.EQUAL);
            Iterator iter = wmiDObj.getRows("WMIFetchedValue",criteria);
            while (iter.hasNext()) {
                Row invObject = (Row) iter.next();
                SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI row : {0}", new Object[]{invObject});
                Integer index = (Integer) invObject.get("INDEX");
                // The contains check drops repeats because one index carries one row per property;
                // each check scans the list, which is fine for the small per-class counts.
                if(!listIndex.contains(index)){
                	listIndex.add(index);
                }
            }
        } catch (Exception ex) {
             SyMLogger.warning(logger, sourceClass,sourceMethod, "Exception while getting index data for CLASS_ID : "+ nClassID);
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting index data for CLASS_ID : "+ nClassID,ex);
        }
        // The list is never null; an empty list means no row of that class, or a failure before
        // the first row.
        return listIndex;
    }

    /**
     * Finds one WMIFetchedValue row and returns its PROPERTY_VALUE with surrounding blanks
     * trimmed. nClassID takes no part in the match and is only logged, so rows are chosen by
     * property id, user id and, when positive, index. Being static and synchronized, concurrent
     * calls are serialised on the class object. A null row or any exception, including a null
     * value failing at trim, ends with a null return, which many callers map to "--" or "Unknown".
     */
    public static synchronized String getPropertyValueFromWMIData(int nClassID, DataObject wmiDObj, int propertyID, int index, int user_id) {
        String sourceMethod = "getPropertyValueFromWMIData";

        try {
            Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
            Column userIdCol = Column.getColumn("WMIFetchedValue", "USER_ID");
            Criteria crit1 = new Criteria(classidCol, new Integer(propertyID), QueryConstants.EQUAL);
            // An index of 0 or less adds no INDEX condition, so the first row with that property
            // and user is taken; getComputerType and similar callers pass 1 instead to pin the
            // first instance.
            if (index>0) {
                Criteria crit2 = new Criteria(indexCol, new Integer(index), QueryConstants.EQUAL);
                crit1 = crit1.and(crit2);
            }
            // The user id is always matched; per-machine values use 0, while per-user data carries
            // the user id that getUserIDForIndex or getUsersMappingInWmiDO supplies.
            Criteria crit3 = new Criteria(userIdCol, new Integer(user_id), QueryConstants.EQUAL);
            crit1 = crit1.and(crit3);

            SyMLogger.debug(logger, sourceClass,sourceMethod, "Criteria : {0}", new Object[]{crit1});
            Row row = wmiDObj.getRow("WMIFetchedValue",crit1);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Row : {0}", new Object[]{row});
            if (row != null) {
    			SyMLogger.debug(logger, sourceClass, sourceMethod,"Inside row != null");
                String temp = (String) row.get("PROPERTY_VALUE");
    			SyMLogger.debug(logger, sourceClass, sourceMethod,"Object value : " + temp);
                // Trimming here means stored text never keeps the padding present in the raw
                // value; the hash-based getPropValueForSWAndService does not trim.
                return temp.trim();
            }
        } catch (Exception ex) {
        		SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception while getting property value from WMI data : " + ex);
        }
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning null for nClassID : " + nClassID + " propertyID : " + propertyID + " index : " + index);
        return null;
    }

    /**
     * Builds one row of the table mapped to nClassID from the WMI values at index nIndex. Each
     * configured property of the class is looked up by property id and index, converted by
     * setColumnValueInRow and written under its COLUMN_NAME. After the loop, some classes get
     * extra computed columns. Any failure, including parse errors in the computed parts, is
     * wrapped in SyMException with code 1001.
     */
    public static Row createInvRowByClassID(DataObject wmiDObj, int nIndex, int nClassID) throws SyMException {
        String sourceMethod = "createInvRowByClassID";
        try {
              InvDBUtil.getInstance();
              String strTableName = InvDBUtil.getTableName(nClassID);
              // A class with no mapped table yields null rather than an exception, so callers must
              // check before adding the row.
              if(strTableName == null){ 
            	  return null;
              }
              Integer objIndexID = new Integer(nIndex);
              Row retRow = new Row(strTableName);

              //Fetch the property ids for the desired column
              Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);

              //Fetch the given property ID value from WMI data
              while (iter.hasNext()) {
                  // Each rowProps entry links one PROPERTY_ID to a COLUMN_NAME and a DATATYPE
                  // code, which is one of the INTEGER, LONG, BOOLEAN or STRING constants above.
                  Row rowProps = (Row) iter.next();
                  Integer objPropID = (Integer) rowProps.get("PROPERTY_ID");
                  String strPropName = (String) rowProps.get("COLUMN_NAME");
                  Integer objDatatype = (Integer) rowProps.get("DATATYPE");
                  SyMLogger.debug(logger, sourceClass, sourceMethod, "Populating for column name : " + strPropName);
                  Criteria cri1 = null;
                  Row rowVal = null;
                  Column propIDCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
                  Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
                  // The match uses property id and index only, so neither class id nor user id
                  // narrows it; the first matching row is used.
                  cri1 = new Criteria(propIDCol, objPropID, QueryConstants.EQUAL);
                  Criteria cri2 = new Criteria(indexCol, objIndexID, QueryConstants.EQUAL);
                  cri1 = cri1.and(cri2);
                  rowVal = wmiDObj.getRow("WMIFetchedValue",cri1);
                  // A property with no value leaves its column unset and the loop moves on, so the
                  // row may be partly filled.
                  if(rowVal == null) {
                      SyMLogger.warning(logger, sourceClass,sourceMethod,  "XML Row is null for criteria : " + cri1);
                      continue;
                  }
                  String strVal = (String) rowVal.get("PROPERTY_VALUE");
                  SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI data for " + strPropName + " is : " + strVal);
                  if (strVal != null) {
                      // The value is written before the blank-to-"--" change below, so that change
                      // only affects the key put into the group and share maps, not the stored
                      // column.
                      retRow = setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
                      if (nClassID == InvObject.GROUP || nClassID == InvObject.SERVICE) {
                          if (strVal.trim().length() == 0) {
                              strVal = "--";
                          }
                      }
                      
                      // The cached maps are read, updated and stored back for every property, even
                      // for classes that add nothing, so both cache entries exist after any
                      // non-null value. A missing cache entry starts an empty map.
                      HashMap groupsValueID = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvGroupsValueID",2);
                      if (groupsValueID == null) {
                          groupsValueID = new HashMap();
                      }
                      HashMap sharesValueID = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvSharesValueID",2);
                      if (sharesValueID == null) {
                          sharesValueID = new HashMap();
                      }
                      // Only the name property of a group or share records a name-to-VALUE_ID
                      // pair. A name seen twice keeps the later VALUE_ID, and a blank group name
                      // is stored under "--".
                      if (nClassID == InvObject.GROUP && objPropID.intValue() == InvObject.GROUP_NAME) {
                          groupsValueID.put(strVal, rowVal.get("VALUE_ID"));
                      } else if (nClassID == InvObject.SHARE && objPropID.intValue() == InvObject.SHARE_NAME) {
                          sharesValueID.put(strVal, rowVal.get("VALUE_ID"));
                      }
                      
                      ApiFactoryProvider.getCacheAccessAPI().putCache("InvGroupsValueID", groupsValueID,2);
                      ApiFactoryProvider.getCacheAccessAPI().putCache("InvSharesValueID", sharesValueID,2);
                  }
                  SyMLogger.debug(logger, sourceClass, sourceMethod, "Row after populating "+ strPropName + " column : {0}", new Object[]{retRow});
              }

             //Formatting for Hard disk size columns
              if(nClassID == InvObject.HARDDISK){
            	  SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
            	  // The total size is read again with user 0 instead of from the row. A null or
            	  // "-" counts as 0, and any other non-numeric text makes parseLong throw, which
            	  // surfaces as SyMException.
            	  String ds = getPropertyValueFromWMIData(InvObject.HARDDISK, wmiDObj, InvObject.HARDDISK_SIZE, nIndex, 0);
            	  Long diskSize = 0l;
            	  if(ds != null && !ds.equalsIgnoreCase("-")){
            		  diskSize = Long.parseLong(ds);
            	  }
            	  Long diskFreeSpace = 0l;
            	  // Free space is summed only for a non-zero size, so a disk without size data
            	  // reports 0 free space without scanning the logical disks.
            	  if(diskSize != 0){
            		  diskFreeSpace = getHardDiskSpaceInfo(wmiDObj,true, nClassID, nIndex);
            	  }
            	  
            	  SyMLogger.debug(logger, sourceClass, sourceMethod, "Total Space : " + diskSize + " Free Space : " + diskFreeSpace);
            	  retRow.set("TOTAL_SIZE", diskSize);
            	  retRow.set("FREE_SPACE", diskFreeSpace);
            	  // Bytes are divided by 1024^3 and rounded to the nearest whole GB; for example
            	  // 500107862016 gives 465.76, stored as 466.
            	  int totalSizeGB = (int)Math.round(diskSize /(1024.0*1024.0*1024.0)); 
           		  int freeSpaceGB = (int)Math.round(diskFreeSpace /(1024.0*1024.0*1024.0));
           		  retRow.set("TOTAL_SIZE_GB",new Integer(totalSizeGB));
           	      retRow.set("FREE_SPACE_GB",new Integer(freeSpaceGB));
              }
             //Formatting for driver INF date column
              if(nClassID == InvObject.KEYBOARD || nClassID == InvObject.USBHUB || nClassID == InvObject.POINTINGDEV){
            	  SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
            	  // DRIVER_INF_DATE must already be set by the loop, since toString on a missing
            	  // value throws. The "-", "--" and empty placeholders become 0, and anything else
            	  // must parse as a long.
            	  String dfd =retRow.get("DRIVER_INF_DATE").toString();
            	  Long	 driverInfDate = 0l;
            	  if(dfd != null && !dfd.equalsIgnoreCase("-")&& !dfd.equalsIgnoreCase("--") && !dfd.equalsIgnoreCase("") ){
            		  driverInfDate = Long.parseLong(dfd);
            	  }
            	  retRow.set("DRIVER_INF_DATE", driverInfDate);
              }
              
            //Trimming the printer port name to the column length
              if(nClassID == InvObject.PRINTER ){
            	  SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
            	  // PORT_NAME must also be present. Real names are cut to the InvPrinter.PORT_NAME
            	  // column length so the insert does not exceed it, while placeholders are written
            	  // back unchanged.
            	  String portName =retRow.get("PORT_NAME").toString();
            	  if(portName != null && !portName.equalsIgnoreCase("-")&& !portName.equalsIgnoreCase("--") && !portName.equalsIgnoreCase("")){
            		  int portNameLen = InvDBUtil.getColumnLength("InvPrinter",  "PORT_NAME");
            		  portName = InvDBUtil.getTrimmedValue(portName, portNameLen);
            	  }
            	  retRow.set("PORT_NAME", portName);
              }
              
            //Formatting for Logical Drive size columns
              if(nClassID == InvObject.LOGDISK){
            	  SyMLogger.debug(logger, sourceClass, sourceMethod, "Row till size and space data are calculated : {0}", new Object[]{retRow});
            	  if(retRow != null){
            		 // SIZE and FREE_SPACE are expected as Long values set by setLongData; if
            		 // either is missing, unboxing fails and the method throws SyMException.
            		 Long diskSize = (Long)retRow.get("SIZE");
            		 Long diskFreeSpace = (Long)retRow.get("FREE_SPACE");
            		 
            		  // Both GB figures use the same 1024^3 divisor with rounding, so 107374182400
            		  // bytes gives 100.
            		  int diskSizeGB = (int)Math.round(diskSize /(1024.0*1024.0*1024.0)); 
            		  retRow.set("SIZE_GB", new Integer(diskSizeGB));
            		  
            		  int diskFreeSpaceGB = (int)Math.round(diskFreeSpace /(1024.0*1024.0*1024.0));
            		  retRow.set("FREE_SPACE_GB", new Integer(diskFreeSpaceGB));
            		  
            		  
            		  long diskUsedSpace = diskSize - diskFreeSpace;
            		  // The percentages are rounded separately, so they need not add to 100; for
            		  // example size 3 and free 1 give 67 used and 33 free. With both SIZE and
            		  // FREE_SPACE at 0 the divisions give NaN, and Math.round turns that into 0.
            		  int diskUsedPercentage = (int)Math.round(diskUsedSpace * 100 / (double)diskSize);
            		  int diskFreePercentage = (int)Math.round(diskFreeSpace * 100 / (double)diskSize);
            		  retRow.set("USED_PERCENTAGE",new Integer(diskUsedPercentage));
                	  retRow.set("FREE_PERCENTAGE",new Integer(diskFreePercentage));
            	  }
            	
              }
              //Disk size, free space and RAM memory in GB/MB
              if(nClassID == InvObject.COMPUTER){
            	  // For a computer, total and free space are summed over all logical disks of
            	  // drive type 2 or 3, because getHardDiskSpaceInfo applies no device-id filter
            	  // for this class.
            	  Long diskSize = getHardDiskSpaceInfo(wmiDObj,false, nClassID, nIndex);
            	  Long diskFreeSpace =  getHardDiskSpaceInfo(wmiDObj,true, nClassID, nIndex);
            	  // TOTAL_RAM_MEMORY is filled by the COMPUTER_PHYMEMORY branch of setLongData;
            	  // without it, unboxing in the next lines throws.
            	  Long ramMemory = (Long) retRow.get("TOTAL_RAM_MEMORY");
            	  int diskSizeGB = (int)Math.round(diskSize /(1024.0*1024.0*1024.0)); 
        		  int diskFreeSpaceGB = (int)Math.round(diskFreeSpace /(1024.0*1024.0*1024.0));
        		  // RAM is divided by 1024^2 and rounded, so 8589934592 gives 8192, stored as a
        		  // Long in TOTAL_RAM_MEMORY_MB.
        		  long ramMemoryGB = (int)Math.round(ramMemory/(1024.0*1024.0)); 
        		  retRow.set("TOTAL_SIZE_GB", new Integer(diskSizeGB));
        		  retRow.set("FREE_SPACE_GB", new Integer(diskFreeSpaceGB));
        		  retRow.set("TOTAL_RAM_MEMORY_MB", new Long(ramMemoryGB));
              }
              if (nClassID== InvObject.PHY_MEM) {
            	  // SPEED must be set as an Integer, because a null value fails when unboxed into
            	  // an int.
            	  int speed = (Integer) retRow.get("SPEED");
            	  double frequency = 0;
            	  if(speed!=0){
            		  // Frequency is 2000 divided by speed; for example speed 800 gives 2.5 and
            		  // speed 3 gives 666.666…, which is rounded to 666.67 below. A speed of 0
            		  // keeps a frequency of 0 and avoids the division.
            		  frequency = Math.pow(speed, -1)*1000*2;
            		  // The decimal separator is forced to '.' so that Double.valueOf can read the
            		  // formatted text back whatever the default locale is.
            		  DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault()); 
            		  otherSymbols.setDecimalSeparator('.'); 
            		  otherSymbols.setGroupingSeparator(','); 
            		  DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
            		  frequency = Double.valueOf( df.format(frequency));
            	  }
            	  retRow.set("FREQUENCY",frequency);
              }
              if(nClassID == InvObject.PHY_MEM_ARR){
		           // Slot usage and capacity for a memory array come from setPhyMemDetails, which
		           // also reads the individual memory device rows.
		           retRow = setPhyMemDetails(retRow,wmiDObj);
              }
              
              if(nClassID == InvObject.MAPPED_LOGICAL_DISK){
            	  // Both values are read as generic objects and converted through their text form,
            	  // so any numeric type or numeric string works.
            	  Object freeSpace = retRow.get("FREE_SPACE");
            	  Object totalSize = retRow.get("SIZE");  
            	  if(freeSpace != null){
            		  // Despite its local name, this value is the free space; it goes into
            		  // FREE_SPACE_GB.
            		  double totalSize_B = new Double(freeSpace.toString());
                      // The int product 1024*1024*1024 is 1073741824 and still fits in an int.
                      // 53687091200 bytes gives 50.0, kept with up to two decimals as a Double.
                      double totalSize_GB = totalSize_B/((1024 * 1024 * 1024)); 
                      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault()); 
                      otherSymbols.setDecimalSeparator('.'); 
                      otherSymbols.setGroupingSeparator(','); 
                      DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
                      totalSize_GB = Double.valueOf( df.format(totalSize_GB));
            		  retRow.set("FREE_SPACE_GB",Double.valueOf(totalSize_GB));
            	  }
            	  if(totalSize != null){
            		  double totalSize_B = new Double(totalSize.toString());
                      double totalSize_GB = totalSize_B/((1024 * 1024 * 1024)); 
                      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault()); 
                      otherSymbols.setDecimalSeparator('.'); 
                      otherSymbols.setGroupingSeparator(','); 
                      DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
                      totalSize_GB = Double.valueOf( df.format(totalSize_GB));
                      retRow.set("SIZE_GB",Double.valueOf(totalSize_GB));
            	  }
              }
           SyMLogger.debug(logger, sourceClass, sourceMethod, "Formed row : {0}", new Object[]{retRow});
           return retRow;

        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught sym exception in getInvObjectDO(...).", ex);
            // Callers only see SyMException code 1001, whatever the cause; the original exception
            // is attached as the cause.
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Converts one raw string to the column type chosen by objDatatype and sets it on retRow,
     * returning the same row. For INTEGER and LONG, the values "-", "--", blank and "Unknown" are
     * written as "0"; for BOOLEAN they leave the column unset, and STRING values pass through. An
     * unknown datatype code leaves the row unchanged. Failures are logged and swallowed, so the
     * row comes back with that column missing.
     */
    public static Row setColumnValueInRow(Row retRow, String strPropName, String strVal,Integer objPropID, Integer objDatatype){
    	String sourceMethod = "setColumnValueInRow";
    	
    	try {
	    	if (objDatatype.intValue() == INTEGER) {
	            // Only "Unknown" and blank are compared after trimming, so " -" is not a
	            // placeholder; it reaches the parser, fails, and leaves the column unset.
	            if (!strVal.equals("-") && !strVal.equals("--")
	            		&& !(strVal.trim().equals(""))
	            		&& !(strVal.trim().equals("Unknown"))) {
	            	retRow = setIntegerData(retRow, strPropName, strVal, objPropID);
	            } 
	            else {
	            	// Placeholders still go through setIntegerData, so a SOFTWARE_USAGE
	            	// placeholder becomes getSoftwareUsage("0"), which is 4, rather than a plain
	            	// 0.
	            	retRow = setIntegerData(retRow, strPropName, "0" , objPropID);
	            }
	        }
	    	else if (objDatatype.intValue() == LONG) {
	             if (!strVal.equals("-") && !strVal.equals("--")
	            		 && !(strVal.trim().equals(""))
	            		 && !(strVal.trim().equals("Unknown"))) {
	            	retRow = setLongData(retRow, strPropName, strVal, objPropID);
	             } 
	             else {
	            	 // Sending "0" through setLongData keeps the property-specific branches; for
	            	 // BIOS_RELEASE_DATE, 0 lands in 1970, fails the year check, and the column
	            	 // stays unset.
	            	 retRow = setLongData(retRow, strPropName, "0", objPropID);
	             }
	        }
	    	else if(objDatatype.intValue() == BOOLEAN ){
	    		 // A BOOLEAN placeholder writes nothing, so the column keeps whatever value or
	    		 // default the row already had.
	    		 if (!strVal.equals("-") && !strVal.equals("--")
	            		 && !(strVal.trim().equals(""))
	            		 && !(strVal.trim().equals("Unknown"))) {
	            	retRow = setBooleanData(retRow, strPropName, strVal, objPropID);
	    		 }
	    	}
	    	else if(objDatatype.intValue() == STRING ){
	            	// Strings have no placeholder filter here because setStringData turns "-" and
	            	// blank into "--" itself.
	            	retRow = setStringData(retRow, strPropName, strVal, objPropID);
	    	}
	    } 
	    catch (Exception ex) {
	    	// The message says Integer for every datatype, so check the stack trace for the real
	    	// conversion that failed.
	    	SyMLogger.warning(logger, sourceClass,sourceMethod,"Exception while parsing " + strVal + " as Integer.");
	    	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ",ex);
	   }
       
	   return retRow;
    }
    
	/**
	 * Parses strVal as an Integer and sets it on retRow, except for SOFTWARE_USAGE, whose text is
	 * mapped to a rank by getSoftwareUsage. A value that does not parse is logged and the column
	 * left unset, so the declared exception is not thrown in practice.
	 */
	private static Row setIntegerData(Row retRow, String strPropName,String strVal, int propID) throws Exception {
		String sourceMethod = "setIntegerData";

		try {
			// The usage text is matched by substring, so "Used Rarely" gives 3 instead of failing
			// a numeric parse.
			if (propID == InvObject.SOFTWARE_USAGE) {
				Integer swUsageObj = getSoftwareUsage(strVal);
				retRow.set(strPropName, swUsageObj);
			} else {
				retRow.set(strPropName, new Integer(strVal));
			}
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Exception while parsing " + strVal + " as Integer.");
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception : ", ex);
		}
		return retRow;
	}
    
	/**
	 * Parses strVal as a Long for most properties, with four special cases keyed by property id.
	 * Some of these write to fixed column names instead of strPropName. Each special case has its
	 * own try block, so a failure there is logged without reaching the outer handler.
	 */
	private static Row setLongData(Row retRow, String strPropName, String strVal,int propID) throws Exception{
    	String sourceMethod = "setLongData";
    
    	try {
    		// A BIOS release date arrives as epoch milliseconds and is kept only when its year, in
    		// the default time zone, is between 2000 and the current year. A rejected date leaves
    		// both columns unset.
    		if(propID == InvObject.BIOS_RELEASE_DATE){
    			try {
    				// For example 1277942400000 falls in 2010, so the row gets that value and
    				// YEAR_OF_INSTALLATION 2010.
    				Long dateval=new Long(strVal);
    				Date date=new Date(dateval.longValue());
    				Calendar cobj=Calendar.getInstance();
    				cobj.clear();
    				cobj.setTime(date);
    				Calendar cobj1=Calendar.getInstance();
    				cobj1.clear();
    				cobj1.setTime(new Date(System.currentTimeMillis()));
                							
    				int releaseYr = cobj.get(Calendar.YEAR);

    				//Only release years from 2000 up to the current year are accepted
    				if(releaseYr<=cobj1.get(Calendar.YEAR) && releaseYr>=2000){
    					retRow.set(strPropName, dateval);
    					retRow.set("YEAR_OF_INSTALLATION",new Integer(cobj.get(Calendar.YEAR)));
    				}
    			} catch (Exception ex) {
    				SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while parsing " + strVal + " as bios release date");
    				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
    			}
    		} else if(propID == InvObject.SOFTWARE_INSTALLDATE){
    			try {
    				// The static InvSWDataPopulator.isOSIndex flag decides the input form: when
    				// set, strVal is already milliseconds; otherwise it is date text that
    				// convertDateToMillis parses, giving 0 if no layout fits.
    				if(strVal!=null && InvSWDataPopulator.isOSIndex){
    					retRow.set("INSTALLED_DATE", new Long(strVal));
    				} else {
    					// Both paths write INSTALLED_DATE whatever strPropName is, so the
    					// configured column name for this property is not used.
    					retRow.set("INSTALLED_DATE", convertDateToMillis(strVal));
    				}
    			} catch (Exception ex) {
    				SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while parsing " + strVal + " as sw installation date");
    				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : \n", ex);
    			}
    		} else if(propID == InvObject.COMPUTER_PHYMEMORY ){
    			try {
    				Long memory = new Long(strVal);
    				retRow.set(strPropName, memory);
    				// The memory is also copied into TOTAL_RAM_MEMORY, which createInvRowByClassID
    				// reads back for COMPUTER rows to derive the MB and GB figures.
    				retRow.set("TOTAL_RAM_MEMORY", memory);
    			}
    			catch (Exception ex) {
    				SyMLogger.warning(logger, sourceClass,sourceMethod,"Exception while parsing " + strVal + " as physical memory.");
    				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : \n", ex);
    			}
    		} else if(propID == InvObject.MOTHER_BOARD_INSTALL_DATE ){
    			try {
					if(strVal == "-" || strVal == "--") {
						strVal = "0";
					}
    				Long installedDate = new Long(strVal);
    				// The value is written under INSTALL_DATE instead of strPropName.
    				retRow.set("INSTALL_DATE", installedDate);
    			}
    			catch (Exception ex) {
    				SyMLogger.warning(logger, sourceClass,sourceMethod,"Exception while parsing " + strVal + " as physical memory.");
    				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : \n", ex);
    			}
    		}
    		else {
    			// Any other property parses directly; non-numeric text is logged by the outer
    			// catch and the column stays unset.
    			retRow.set(strPropName, new Long(strVal));
    		}
    	} catch (Exception ex) {
    		SyMLogger.warning(logger, sourceClass, sourceMethod,"Exception while parsing " + strVal + " as Long.");
    		SyMLogger.error(logger, sourceClass, sourceMethod,"Exception : ", ex);
    	}
    	return retRow;
    }
    
	/**
	 * Maps the text to a Boolean: "1" or any case of "true" gives TRUE, and every other value
	 * gives FALSE, for example "0", "No" or "yes". The caller has already skipped placeholders.
	 */
	private static Row setBooleanData(Row retRow, String strPropName, String strVal, int propID) throws Exception{
    	String sourceMethod = "setBooleanData";
    	
        try {
	        if (strVal.equals("-")){
	           retRow.set(strPropName, Boolean.FALSE);
	        }
	        else if (strVal.equals("1")){
	           retRow.set(strPropName, Boolean.TRUE);
	        }
	        else if(strVal.equalsIgnoreCase("True")){
	        	retRow.set(strPropName, Boolean.TRUE);
	        }
	        else{
	        	retRow.set(strPropName, Boolean.FALSE);
	        }
    	} catch (Exception ex) {
    		SyMLogger.warning(logger, sourceClass,sourceMethod, "Exception while parsing " + strVal + " as Boolean.");
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ",ex);
    	}
        
      return retRow;
    }
    
	/**
	 * Sets a display string for strPropName. First, code-valued properties are mapped to labels by
	 * the get… helpers and a few literal rewrites; then processor family and core count overrides
	 * run. Finally "-" or blank becomes "--". A null value is not written, though no branch here
	 * produces one except a null input with no mapping.
	 */
	private static Row setStringData(Row retRow, String strPropName, String strVal, int propID) throws Exception {

        String sourceMethod = "setStringData";
        try {
            String val = null;
            // Unmapped voltage codes give "-", which the final step turns into "--".
            if(propID==InvObject.PROCESSOR_VOLT){
            	val = getVoltageCapability(strVal);
            } else if(propID==InvObject.LOGDISK_TYPE){
                val = getDriveType(strVal);
            }
            else if(propID== InvObject.LOGDISK_MEDIATYPE){
                val = getMediaType(strVal);   
            }
            else if(propID == InvObject.OS_CAPTION){
            	val = getOSDisplayName(strVal);
            } else if(propID == InvObject.PHY_MEM_TYPE){
            	val = getMemoryType(strVal);
            } else if(propID == 2802){
            	val = getMemorySlotLocation(strVal);
            } else if(propID == InvObject.USER_ACC_TYPE){
            	val = getUserAccType(strVal);
            } else if(propID == InvObject.USER_SID_TYPE){
            	val = getUserSIDType(strVal);
            } else if(propID == InvObject.SERVICE_START_MODE){
            	// Only a case-insensitive "auto" is rewritten; "Manual", "Disabled" and other
            	// modes are kept as sent.
            	if(strVal.equalsIgnoreCase("auto")){
                   val = "Automatic";
            	} else {
                   val = strVal;
            	}
            } else if(propID == InvObject.SHARE_USER_LIMIT){
            	// A user limit of "-1" is shown as "Maximum"; any other number is kept as text.
            	if(strVal.compareTo("-1")==0){
            		val = "Maximum";
            	} else {
            		val = strVal;
            	}
            } else {
            	val = strVal;
            }
            // These two checks run after the first chain, so for these properties they decide the
            // final value.
            if(propID == InvObject.PROCESSOR_FAMILY){
            	// A processor family placeholder falls back to the database label stored for
            	// family id 2. Each call, placeholder or not, runs a query through
            	// getProcessorFamily.
            	if(strVal != null && !strVal.equalsIgnoreCase("-")&& !strVal.equalsIgnoreCase("--") && !strVal.equalsIgnoreCase("") ){
            		val = getProcessorFamily(strVal);
            	}else{
            		val = getProcessorFamily("2");
            	}
            }
            if(propID == InvObject.PROCESSOR_CORES){
            	// Core counts replace "-" and "--" with "0". A blank count is kept, then turned
            	// into "--" below; for example "" ends as "--" while "-" ends as "0".
            	if(strVal != null && !strVal.equalsIgnoreCase("-")&& !strVal.equalsIgnoreCase("--")){
            	  val = strVal;
            	}else{
            		val = "0";
            	}
            }
            if (val != null) {
            	// Blank values and a lone "-" are normalised to "--", so isWMIDataSyncWithDB
            	// compares stored and parsed rows on the same placeholder.
            	if(val.compareTo("-") == 0 || (val.trim().length() == 0)){
            		val = "--";
            	}
            	
                retRow.set(strPropName, val);
            }
        } catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass,sourceMethod,"Exception while parsing " + strVal +" as String.");
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ",ex);
        }

        return retRow;
    }

	 /**
	  * Tries date layouts in a fixed order and returns the first non-zero epoch-millisecond
	  * result. getDateInMillis returns 0 for text that does not parse, for years before 2000 and
	  * for days after today, so a layout that gives 0 hands over to the next one. Null or "-"
	  * input, or text that no layout accepts, gives 0.
	  */
	 public static Long convertDateToMillis(String strDate){
			long dateInMillis;
			String sourceMethod = "convertDateToMillis";

	        if((strDate != null) && (strDate.compareTo("-") !=0)){
				long currTime = System.currentTimeMillis();
				
				// Day-first with slashes is tried before the other slash, dash and compact
				// layouts, so text that fits both day-first and month-first, such as 03/04 of a
				// year, is read with the day first.
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				dateInMillis = getDateInMillis(format, strDate);
				 // The month-swapped retry below runs only when the first reading is later than
				 // the current instant. If the swapped reading is also later, the method returns 0
				 // at once instead of trying more layouts.
				 if(dateInMillis!=0){
					if(currTime < dateInMillis){
						SimpleDateFormat modFormat = new SimpleDateFormat("MM/dd/yyyy");
						dateInMillis = getDateInMillis(modFormat, strDate);
						if(currTime < dateInMillis){
							return new Long(0L);
						}
					}
	 				if(dateInMillis !=0){
	 					return new Long(dateInMillis);
		             }
				 }
				 // This layout matches the default toString form of java.util.Date, including the
				 // weekday and zone name, parsed in the default locale.
				 format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					 return new Long(dateInMillis);
				} 
				 // Year-first text with a time part is checked here; a future reading is retried
				 // with day and month swapped.
				 format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					if(currTime < dateInMillis){
						SimpleDateFormat modFormat = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
						dateInMillis = getDateInMillis(modFormat, strDate);
						if(currTime < dateInMillis){
							return new Long(0L);
						}
					}
				 	if(dateInMillis!=0){
				 		return new Long(dateInMillis);
			         }
				 }
				 // Dashed day-first dates come after the year-first layout, and a future reading
				 // is retried month-first.
				 format = new SimpleDateFormat("dd-MM-yyyy");
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					if(currTime < dateInMillis){
						SimpleDateFormat modFormat = new SimpleDateFormat("MM-dd-yyyy");
						dateInMillis = getDateInMillis(modFormat, strDate);
						if(currTime < dateInMillis){
							return new Long(0L);
						}
					}
				 	if(dateInMillis!=0){
				 		return new Long(dateInMillis);
			         }
				 }
				 // Compact eight-digit dates such as the WMI style of year, month and day run
				 // together are tried here.
				 format = new SimpleDateFormat("yyyyMMdd");
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					if(currTime < dateInMillis){
						SimpleDateFormat modFormat = new SimpleDateFormat("yyyyddMM");
						dateInMillis = getDateInMillis(modFormat, strDate);
						if(currTime < dateInMillis){
							return new Long(0L);
						}
					}
				 	if(dateInMillis!=0){
				 		return new Long(dateInMillis);
			        }
				 }
				 //Consider German format
				 format = new SimpleDateFormat("dd.MM.yyyy");
				 // Dotted dates are tried in day-first order; the retry below uses the same
				 // pattern.
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					if(currTime < dateInMillis){
						SimpleDateFormat modFormat = new SimpleDateFormat("dd.MM.yyyy");
						dateInMillis = getDateInMillis(modFormat, strDate);
						if(currTime < dateInMillis){
							return new Long(0L);
						}
					}
				 	if(dateInMillis!=0){
				 		return new Long(dateInMillis);
			        }
				 }
				 // The last layout combines a weekday, the date and a 12-hour time with an AM/PM
				 // marker; if it also fails, the method falls through to 0.
				 format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm a");
				 dateInMillis = getDateInMillis(format, strDate);
				 if(dateInMillis!=0){
					 return new Long(dateInMillis);
				} 
			}
			
			// A 0 result is stored as-is by callers such as setLongData, so it stands for an
			// unknown date.
			return new Long(0L);	  
		}
	
        
        /**
         * Parses strDate with format and returns its epoch milliseconds only when the year is 2000
         * or later and the calendar day is not after today. Year, month and day are compared in
         * the default time zone, so a time later today still passes. A ParseException, logged at
         * debug level, and any rejected date both give 0.
         */
        public static long getDateInMillis(DateFormat format, String strDate){
        	String sourceMethod ="getDateInMillis";
            try {
				// DateFormat.parse reads from the start and may ignore trailing text, and a
				// SimpleDateFormat is lenient unless changed, so an out-of-range day or month
				// rolls into a neighbouring one instead of failing.
				Date date = format.parse(strDate);
				Calendar cobj=Calendar.getInstance();
				cobj.clear();
				cobj.setTime(new Date(System.currentTimeMillis()));
				Calendar cobj1=Calendar.getInstance();
				cobj1.clear();
				cobj1.setTime(date);
				if(cobj1.get(Calendar.YEAR)>=2000 && cobj1.get(Calendar.MONTH) <= 12){
					// A date in an earlier year passes immediately; within the current year, an
					// earlier month passes, and in the current month the day must be today or
					// earlier.
					if(cobj1.get(Calendar.YEAR) < cobj.get(Calendar.YEAR)){
						return date.getTime();
					}else if(cobj1.get(Calendar.YEAR) == cobj.get(Calendar.YEAR)){
						if(cobj1.get(Calendar.MONTH) < cobj.get(Calendar.MONTH)){
							return date.getTime();
						}else if(cobj1.get(Calendar.MONTH) == cobj.get(Calendar.MONTH)){
							if(cobj1.get(Calendar.DAY_OF_MONTH)<=cobj.get(Calendar.DAY_OF_MONTH)){
								return date.getTime();
							}
						}
					}
				}
				cobj.clear();
				cobj1.clear();
			} catch (ParseException e) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception in getDateInMillis : " + e);
			}
            // Returning 0 rather than throwing lets convertDateToMillis treat a bad layout and a
            // rejected date the same way.
            return 0l;
    }
        
        /**
         * Maps the drive-type code strings "0" to "6" to labels. Null and any other value,
         * including codes with spaces, give "Unknown".
         */
        private static String getDriveType(String driveType){
           if(driveType!=null){
               if(driveType.compareTo("0")==0){
                   return "Unknown";
               }
               if(driveType.compareTo("1")==0){
                   return "No Root Directory";
               }
               if(driveType.compareTo("2")==0){
                   return "Removable Disk";
               }
               if(driveType.compareTo("3")==0){
                   return "Local Disk";
               }
               if(driveType.compareTo("4")==0){
                   return "Network Drive";
               }
               if(driveType.compareTo("5")==0){
                   return "Compact Disc";
               }
               if(driveType.compareTo("6")==0){
                   return "RAM Disk";
               }
           }
           // Unknown codes share the label used for "0", so stored rows cannot tell them apart.
           return "Unknown";
        }

        /**
         * Maps media-type codes "0" to "22" to descriptive labels using exact string comparison,
         * so "07" does not match "7".
         */
        private static String getMediaType(String mediaType){
                if(mediaType !=null){
                    if(mediaType.compareTo("0")==0){
                        return "Format is unknown";
                    }
                    if(mediaType.compareTo("1")==0){
                        return "5 1/4-Inch Floppy Disk - 1.2 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("2")==0){
                        return "3 1/2-Inch Floppy Disk - 1.44 MB -512 bytes/sector";
                    }
                    if(mediaType.compareTo("3")==0){
                        return "3 1/2-Inch Floppy Disk - 2.88 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("4")==0){
                        return "3 1/2-Inch Floppy Disk - 20.8 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("5")==0){
                        return "3 1/2-Inch Floppy Disk - 720 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("6")==0){
                        return "5 1/4-Inch Floppy Disk - 360 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("7")==0){
                        return "5 1/4-Inch Floppy Disk - 320 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("8")==0){
                        return "5 1/4-Inch Floppy Disk - 320 KB - 1024 bytes/sector";
                    }
                    if(mediaType.compareTo("9")==0){
                        return "5 1/4-Inch Floppy Disk - 180 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("10")==0){
                        return "5 1/4-Inch Floppy Disk - 160 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("11")==0){
                        return "Removable media other than floppy";
                    }
                    if(mediaType.compareTo("12")==0){
                        return "Fixed hard disk media";
                    }
                    if(mediaType.compareTo("13")==0){
                        return "3 1/2-Inch Floppy Disk - 120 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("14")==0){
                        return "3 1/2-Inch Floppy Disk - 640 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("15")==0){
                        return "5 1/4-Inch Floppy Disk - 640 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("16")==0){
                        return "5 1/4-Inch Floppy Disk - 720 KB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("17")==0){
                        return "3 1/2-Inch Floppy Disk - 1.2 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("18")==0){
                        return "3 1/2-Inch Floppy Disk - 1.23 MB - 1024 bytes/sector";
                    }
                    if(mediaType.compareTo("19")==0){
                        return "5 1/4-Inch Floppy Disk - 1.23 MB - 1024 bytes/sector";
                    }
                    if(mediaType.compareTo("20")==0){
                        return "3 1/2-Inch Floppy Disk - 128 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("21")==0){
                        return "3 1/2-Inch Floppy Disk - 230 MB - 512 bytes/sector";
                    }
                    if(mediaType.compareTo("22")==0){
                        return "8-Inch Floppy Disk - 256 KB - 128 bytes/sector";
                    }
               }
               // Null or unlisted codes give the same label as code "0".
               return "Format is unknown";
        }
        /**
         * Maps only codes "1", "2" and "4" to voltage labels; others give "-". A null input
         * throws, which setStringData logs, leaving the column unset.
         */
        private static String getVoltageCapability(String objVal){
                if(objVal.compareTo("1")==0){
                    return "5 Volts";
                }
                if(objVal.compareTo("2")==0){
                    return "3.3 Volts";
                }
                if(objVal.compareTo("4")==0){
                    return "2.9 Volts";
                }
                return "-";
        }   
        
        /**
         * Maps slot-location codes "0" to "14" to labels; any other code gives "-", which
         * setStringData stores as "--".
         */
        private static String getMemorySlotLocation(String objVal){
            if(objVal.compareTo("0")==0){
                return "Reserved";
            }
            if(objVal.compareTo("1")==0){
                return "Other";
            }
            if(objVal.compareTo("2")==0){
                return "Unknown";
            }
            if(objVal.compareTo("3")==0){
                return "System board or motherboard";
            }
            if(objVal.compareTo("4")==0){
                return "ISA add-on card";
            }
            if(objVal.compareTo("5")==0){
                return "EISA add-on card";
            }
            if(objVal.compareTo("6")==0){
                return "PCI add-on card";
            }
            if(objVal.compareTo("7")==0){
                return "MCA add-on card";
            }
            if(objVal.compareTo("8")==0){
                return "PCMCIA add-on card";
            }
            if(objVal.compareTo("9")==0){
                return "Proprietary add-on card";
            }
            if(objVal.compareTo("10")==0){
                return "NuBus";
            }
            if(objVal.compareTo("11")==0){
                return "PC-98/C20 add-on card";
            }
            if(objVal.compareTo("12")==0){
                return "PC-98/C24 add-on card";
            }
            if(objVal.compareTo("13")==0){
                return "PC-98/E add-on card";
            }
            if(objVal.compareTo("14")==0){
                return "PC-98/Local bus add-on card";
            }
            return "-";
        }
        
        /**
         * Maps memory-type codes to names, with no entry for "23" or anything above "25", which
         * all give "-". A null input throws here.
         */
        private static String getMemoryType(String objVal){
            if(objVal.compareTo("0")==0){
                return "Unknown";
            }
            if(objVal.compareTo("1")==0){
                return "Other";
            }
            if(objVal.compareTo("2")==0){
                return "DRAM";
            }
            if(objVal.compareTo("3")==0){
                return "Synchronous DRAM";
            }
            if(objVal.compareTo("4")==0){
                return "Cache DRAM";
            }
            if(objVal.compareTo("5")==0){
                return "EDO";
            }
            if(objVal.compareTo("6")==0){
                return "EDRAM";
            }
            if(objVal.compareTo("7")==0){
                return "VRAM";
            }
            if(objVal.compareTo("8")==0){
                return "SRAM";
            }
            if(objVal.compareTo("9")==0){
                return "RAM";
            }
            if(objVal.compareTo("10")==0){
                return "ROM";
            }
            if(objVal.compareTo("11")==0){
                return "Flash";
            }
            if(objVal.compareTo("12")==0){
                return "EEPROM";
            }
            if(objVal.compareTo("13")==0){
                return "FEPROM";
            }
            if(objVal.compareTo("14")==0){
                return "EPROM";
            }
            if(objVal.compareTo("15")==0){
                return "CDRAM";
            }
            if(objVal.compareTo("16")==0){
                return "3DRAM";
            }
            if(objVal.compareTo("17")==0){
                return "SDRAM";
            }
            if(objVal.compareTo("18")==0){
                return "SGRAM";
            }
            if(objVal.compareTo("19")==0){
                return "RDRAM";
            }
            if(objVal.compareTo("20")==0){
                return "DDR";
            }
            if(objVal.compareTo("21")==0){
                return "DDR-2";
            }
            if(objVal.compareTo("22")==0){
                return "DDR2 FB-DIMM";
            }
            if(objVal.compareTo("24")==0){
                return "DDR-3";
            }
            if(objVal.compareTo("25")==0){
                return "FBD2";
            }
            return "-";
        }
        
        /**
         * Looks up the display label for a processor family id in the ProcessorFamily table.
         * Non-numeric text fails the Integer parse, and both that and any query error give "--".
         */
        private static String getProcessorFamily(String strVal){
        	String sourceMethod = "getProcessorFamily";
            try {
                // The id must be decimal digits; "-" and blank never reach here from setStringData
                // because that path substitutes "2" first.
                Integer family = new Integer(strVal);
                Column col = Column.getColumn("ProcessorFamily","PROCESSOR_FAMILY_ID");
                Criteria crit = new Criteria(col,family,QueryConstants.EQUAL);
                SelectQuery query=new SelectQueryImpl(Table.getTable("ProcessorFamily"));
    			query.addSelectColumn(Column.getColumn(null, "*"));
                query.setCriteria(crit);
    			// Each call runs a database query, once per processor row being built.
    			DataObject dobj =SyMUtil.getPersistence().get(query);
                 // An unknown id yields "--", the same value used for placeholders elsewhere.
                 if(dobj.isEmpty()){ 
                	 return "--";
                 }
                 Row row = dobj.getFirstRow("ProcessorFamily");
                 // If the stored label is null, null is returned, and setStringData then leaves
                 // the column unset.
                 return (String)row.get("DISPLAY_LABEL");
             } catch (Exception ex) {
            	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Processor Family : ",ex);
            	return "--";
             }
        }

        /**
         * Reads the chassis type from the first SYSTEM_ENCLOSURE instance, with user 0, and
         * returns it as an Integer. A missing value, "-" or non-numeric text all give 2.
         */
        public static Integer getComputerType(DataObject wmiDObj){
        	String sourceMethod = "getComputerType";
            try {
                   int nClassID = InvObject.SYSTEM_ENCLOSURE;
                   int index = 1;
                   int propertyID = InvObject.COMPTYPE_CHASSISTYPE;

                   String strVal = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, 0);
    				SyMLogger.debug(logger, sourceClass, sourceMethod, "Computer Type : " + strVal);
                   // Checking for "-" before parsing keeps the usual placeholder from reaching the
                   // logged exception path.
                   if(strVal == null || strVal.compareTo("-") == 0) {
                       return new Integer(2);
                   }

                   // Text such as "3,9" fails the parse and falls into the catch, which also
                   // returns 2.
                   Integer computerType = new Integer(strVal);
                   return computerType;
               } catch (Exception ex) {
            	SyMLogger.warning(logger, sourceClass, sourceMethod,
            			"Exception while getting Computer type. Exception : " + ex);
            	return new Integer(2);
               }
        }// end of func

        /**
         * Returns the asset tag of the first SYSTEM_ENCLOSURE instance, or "--" when no value is
         * found. Blank or "-" values are returned as they are, not normalised.
         */
        public static String getComputerAssetTag(DataObject wmiDObj){
        	String sourceMethod = "getComputerAssetTag";
            String strVal = "--";
            
            try {
                   int nClassID = InvObject.SYSTEM_ENCLOSURE;
                   int index = 1;
                   int propertyID = InvObject.COMP_ASSETTAG;

                   strVal = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, 0);
                   if(strVal != null){
    				SyMLogger.debug(logger, sourceClass, sourceMethod, "Computer AssetTag : " + strVal);
                       return strVal;
                    }
               } catch (Exception ex) {
                	SyMLogger.warning(logger, sourceClass, sourceMethod,
                			"Exception while getting getComputerAssetTag. Exception : " + ex);
                    return strVal;
               }
               // The placeholder is assigned again because strVal was overwritten with null by the
               // lookup.
               strVal = "--";
               return strVal;
        }// end of func

        /**
         * Ranks software usage by substring, checked in this order: "Frequently" gives 1,
         * "Occasionally" 2, "Rarely" 3, and anything else or null gives 4. Matching is
         * case-sensitive, so "rarely" gives 4. Text containing two keywords takes the earlier
         * rank; for example "Frequently or Rarely" gives 1.
         */
        public static Integer getSoftwareUsage(String strSWUsage){
            if(strSWUsage != null){
                if((strSWUsage.compareTo("Frequently") == 0) || (strSWUsage.contains("Frequently"))){
                    return new Integer(1);
                }
                else if((strSWUsage.compareTo("Occasionally") == 0) || (strSWUsage.contains("Occasionally"))){
                    return new Integer(2);
                }
                else if((strSWUsage.compareTo("Rarely") == 0) || (strSWUsage.contains("Rarely"))){
                    return new Integer(3);
                }
                else{
                    return new Integer(4);
                }
            }
            return new Integer(4);
        }

	    /**
	     * Sums the free or total space, in bytes, of logical disks with drive type 2 or 3. For a
	     * HARDDISK class, only logical disks whose LOGDISK_DISKDRIVEID equals the disk's
	     * HARDDISK_DEVICEID are counted. For any other class both ids stay empty strings and every
	     * qualifying disk is counted. Sizes that are "-" or non-numeric are skipped, the latter
	     * with an error log.
	     */
	    private static Long getHardDiskSpaceInfo(DataObject wmiDObj, boolean isFreeSpace, int classID, int indexID) {
	        long hdSize = 0;
	        int property = 0;
	        String hdDeviceID = "";
	        String logDiskToDriveID = "";
	        
	        // The flag picks the property to add; for example two type 3 disks with free space 10
	        // and 20 give 30 when isFreeSpace is true.
	        if (isFreeSpace)
	            property = InvObject.LOGDISK_FREESPACE; // Hard disk is free space
	        else
	            property = InvObject.LOGDISK_SIZE; // Hard disk total space
	        

	        // The HARDDISK device id is read once at nIndex and compared with each logical disk's
	        // link value in the loop.
	        if(classID == InvObject.HARDDISK){
	        	hdDeviceID = getPropertyValueFromWMIData(classID, wmiDObj, InvObject.HARDDISK_DEVICEID, indexID, 0);
	        }
	        
	        // Logical disks are assumed to use indexes 1 to n with no gaps, since the loop derives
	        // indexes from the count rather than from the index list itself.
	        int nIndex = getClassIDIndexes(wmiDObj, InvObject.LOGDISK).size();
	        // Because getPropertyValueFromWMIData ignores class id, passing the caller's classID
	        // still reads the LOGDISK properties by property id and index.
	        for (int i = 0; i < nIndex; i++) {
	        	//Only drive types 2 and 3 are counted
	            String type = getPropertyValueFromWMIData(classID, wmiDObj,
	                                InvObject.LOGDISK_TYPE, i + 1, 0);
	            if(classID == InvObject.HARDDISK){
	            	logDiskToDriveID = getPropertyValueFromWMIData(classID, wmiDObj, InvObject.LOGDISK_DISKDRIVEID, i + 1, 0);
	            }
	            // Type codes are matched as exact strings, so " 3" with a space would not count.
	            if (type != null &&
	                (type.compareTo("2") == 0 || type.compareTo("3") == 0) && (hdDeviceID.equals(logDiskToDriveID))) {
	                String strSize = null;
	                try {
	                    strSize = getPropertyValueFromWMIData(classID,
	                                                          wmiDObj, property,
	                            i + 1, 0);
	                    if (strSize != null &&
	                        strSize.compareTo("-") != 0) {
	                        SyMLogger.debug(logger, sourceClass, "getHardDiskSpaceInfo", "Size of harddisk : " + strSize);
	                        Long lsize = new Long(strSize);

	                        // The sum is a long, so totals beyond the int range, common for byte
	                        // counts, are safe from overflow.
	                        hdSize += lsize.longValue();
	                    }
	                } catch (Exception ex) {
	                    SyMLogger.error(logger, sourceClass, "getHardDiskSpaceInfo", "Exception occured",ex);
	                }

	                SyMLogger.debug(logger,sourceClass, "getHardDiskSpaceInfo", "Harddisk size in WMI data (INDEX = " + (i + 1) + ") : " + strSize);
	            }
	        }
	        // A result of 0 covers no qualifying disks as well as disks that report no size.
	        return new Long(hdSize);
    	}

        /**
         * Returns the columns of lisAllCols that are not in lisPkCols, keeping their order; for
         * example all [A, B, C] with key [A] gives [B, C]. The result is null, not empty, when
         * there are no key columns or when the key list is at least as long as the full list. Each
         * column is checked against every key column.
         */
        public static List getColumnsExcludingPK(List lisAllCols, List lisPkCols) throws DataAccessException, Exception, SyMException {

            int nAllCols = lisAllCols.size();
            int nPKCount = lisPkCols.size();
            int nCols = nAllCols - nPKCount;

            List lisCols = null;
            // The nCols check compares list sizes only, so it guards the common all-key case but
            // does not examine names.
            if(nCols>0 && nPKCount>0){
                lisCols = new ArrayList();
                boolean bIsPKCol = false;
                for(int j=0;j<nAllCols;j++){
                    String strColumn = (String) lisAllCols.get(j);
                    for(int i=0;i<nPKCount;i++){
                        String strPKCol = (String) lisPkCols.get(i);
                        // Names must match exactly, including case.
                        if(strPKCol.compareTo(strColumn)==0){
                            bIsPKCol = true;
                        }
                    }
                    if(!bIsPKCol){
                        lisCols.add(strColumn);
                    }
                    // The flag is reset after each column so that one key match does not exclude
                    // the columns after it.
                    bIsPKCol = false;
                }
            }
            // Callers must handle null; isWMIDataSyncWithDB skips its comparison loop in that case
            // and reports the rows as in sync.
            return lisCols;
    }
    
    /**
     * Removes, in place, columns whose values change between scans or may be missing from WMI
     * data, so that they do not count as differences. The caller's list is changed and the same
     * list is returned. Classes other than OS are returned unchanged.
     */
    private static List getColumnsToCheck(List lisCols, int nClassID){
    	
    	//Columns excluded from the comparison for class 1
    	if(nClassID==InvObject.OS){
    		// Free memory figures change from one scan to the next, so comparing them would mark
    		// nearly every scan as changed.
    		lisCols.remove("FREE_VIRTUAL_MEMORY");
        	lisCols.remove("FREE_VISIBLE_MEMORY");
        	lisCols.remove("OS_NAME");
        	lisCols.remove("VERSION");
        	
        	//possible to have OS_CD_KEY & SERIAL_NO in DB & not available in WMI data
			lisCols.remove("OS_CD_KEY");
			lisCols.remove("SERIAL_NO");
		} 
		// The list is the one passed in, so anyone still holding the original sees the removals.
		return lisCols;
    }
    
    //Check if the value fetched for this row matches the existing db value
    public static boolean isWMIDataSyncWithDB(Row parsedRow, Row dbRow, int nClassID) throws DataAccessException, Exception, SyMException {

    	String sourceMethod = "isWMIDataSyncWithDB";
    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Parsed Row : {0}", new Object[]{parsedRow});
        SyMLogger.debug(logger, sourceClass, sourceMethod, "DB Row : {0}", new Object[]{dbRow});

    	// Returns false on the first non-key column whose parsed value differs from the stored
    	// one. The comparison is chosen by the parsed row's type for that column. A null dbRow, no
    	// comparable columns, or any exception gives true, so a failure is treated as "in sync"
    	// and only logged. Types other than BIGINT, INTEGER, DOUBLE, CHAR, NCHAR, VARCHAR and
    	// BOOLEAN are not compared.
    	try{
	    	if(dbRow!=null){
	
	            // Columns come from the stored row, so a column set only on the parsed row is
	            // never compared.
	            List lisAllCols = dbRow.getColumns();  //All columns present in the row
	            List lisPkCols = dbRow.getPKColumns(); //PK columns present in the row
	            List lisCols = getColumnsExcludingPK(lisAllCols,lisPkCols); //Excluding PK columns
				
	            // Volatile OS columns are dropped here so they cannot trigger a difference.
	            lisCols = getColumnsToCheck(lisCols, nClassID); 
				
				if(lisCols != null){
					int size = lisCols.size();
		            for(int i=0;i<size;i++){
		            	String strColumn = (String) lisCols.get(i);
		            	// The type is taken from the parsed row; it is assumed to be the same
		            	// table definition as the stored row.
		            	String strDatatype = parsedRow.getColumnType(strColumn);
		            	//Long comparison
		                if(strDatatype.compareTo("BIGINT")==0){
		                	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for LONG started for column : " + strColumn);
		                    // Values go through their text form, so a Long and a numeric string
		                    // compare equal. A null becomes "null", which fails Long.valueOf; the
		                    // catch then reports true.
		                    Long parsedVal = Long.valueOf(String.valueOf(parsedRow.get(strColumn)));
		                    Long dbVal = Long.valueOf(String.valueOf(dbRow.get(strColumn)));
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "parsedVal : " + parsedVal);
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "dbVal : " + dbVal);
		                    // Primitive values are compared because Long objects from valueOf are
		                    // compared by identity with != only beyond the small cached range.
		                    if(parsedVal.longValue() != dbVal.longValue()){
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "DB and WMI values differ for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for LONG ended");
		                    	return false;
		                    }
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for LONG ended");
		
		                //Integer comparison
		                }else if(strDatatype.compareTo("INTEGER")==0){
		                	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for INTEGER started for column : " + strColumn);
		                    // INTEGER columns use the same text-then-parse route, with the same
		                    // null behaviour as BIGINT.
		                    Integer parsedVal = Integer.valueOf(String.valueOf(parsedRow.get(strColumn)));
		                    Integer dbVal = Integer.valueOf(String.valueOf(dbRow.get(strColumn)));
		                    if(parsedVal.intValue() != dbVal.intValue()){
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "DB and WMI values differ for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for INTEGER ended");
		                    	return false;
		                    }
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for INTEGER ended");
		
		                //Double comparison
		                }else if(strDatatype.compareTo("DOUBLE")==0){
		                	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for DOUBLE started for column : " + strColumn);
		                    // Doubles are compared exactly, so 16.0 and 16.00 match but two
		                    // rounding results one hundredth apart do not.
		                    Double parsedVal = Double.valueOf(String.valueOf(parsedRow.get(strColumn)));
		                    Double dbVal = Double.valueOf(String.valueOf(dbRow.get(strColumn)));
		                    if(parsedVal.doubleValue() != dbVal.doubleValue()){
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "DB and WMI values differ for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for DOUBLE ended");
		                    	return false;
		                    }
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for INTEGER ended");
		                
		                //String comparison
		                }else if((strDatatype.compareTo("CHAR")==0) || (strDatatype.compareTo("NCHAR")==0) || (strDatatype.compareTo("VARCHAR")==0)){
		                	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for CHAR started for column : " + strColumn);
		                    // String.valueOf turns a null column into "null", so two nulls compare
		                    // equal and a null against text compares unequal.
		                    String strParsedVal = String.valueOf(parsedRow.get(strColumn));
		                    String strDBVal = String.valueOf(dbRow.get(strColumn));
		                    if(strDBVal == null || strParsedVal == null){
		                    	SyMLogger.warning(logger, sourceClass, sourceMethod, "Parsed Row : " + parsedRow);
		                    	SyMLogger.warning(logger, sourceClass, sourceMethod, "DB Row : " + dbRow);
		                    	SyMLogger.info(logger, sourceClass, sourceMethod, "DB or parsed data is null for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for CHAR ended");
		                        return false;
		                    }
		                    // The comparison is case-sensitive and takes whitespace into account.
		                    if(strParsedVal.compareTo(strDBVal)!=0){
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "DB and WMI values differ for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for CHAR ended");
		                    	return false;
		                    }
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for CHAR ended");
		
		                //Boolean comparison
		                }else if(strDatatype.compareTo("BOOLEAN")==0){
		                	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for BOOLEAN started for column : " + strColumn);
		                    // Boolean.valueOf is true only for "true" in any case, so a null
		                    // column reads as false.
		                    Boolean bParsedVal = Boolean.valueOf(String.valueOf(parsedRow.get(strColumn)));
		                    Boolean bDBVal = Boolean.valueOf(String.valueOf(dbRow.get(strColumn)));
		                    if(bParsedVal.compareTo(bDBVal)!=0){
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "DB and WMI values differ for column : " + strColumn);
		                    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for BOOLEAN ended");
		                    	return false;
		                    }
		                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking for BOOLEAN ended");
		                }
		            }	
				}
				
	        }
    	}catch(Exception e){
    		// Any failure, such as a non-numeric value in a numeric column, is logged and falls
    		// through to true.
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking if the wmi os data is in sync with db : ", e);
    	}
        return true;
    }

    /**
     * Sets MANUFACTURER_ID on retRow from the manufacturer name in the WMI data. It reuses the
     * stored InvManufacturer row for that name, or inserts a new one. Errors are logged as
     * warnings and leave retRow unchanged, so the column may stay unset.
     */
    public static Row setManufacturerID(DataObject wmiDObj, int nClassID, int index, Row retRow, int user_id){
    	String sourceMethod = "setManufacturerID";
    	try{

	        // A property id of 0 means the class has no manufacturer property; getManufacturerName
	        // then returns "Unknown" without a lookup.
	        int propertyID = InvObject.getManufacturerPropertyID(nClassID);
	        
	        // The name is never null here: missing values, "-" and blank all become "Unknown".
	        String strMfgName = getManufacturerName(nClassID, wmiDObj, propertyID, index, user_id);
	        // Lookup by exact name means spelling or case variants of the same vendor each get
	        // their own row.
	        Row mfgRow = InvDBUtil.getInstance().getManufacturerRow(strMfgName);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Manufacturer row : {0}", new Object[]{mfgRow});
	
	        if(mfgRow == null){
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "New Manufacturer is identified : " + strMfgName);
	            Row newMfgRow = new Row("InvManufacturer");
	            newMfgRow.set("MANUFACTURER_NAME", strMfgName);
	
	            // The new row is saved in its own DataObject, so the insert happens even if the
	            // caller later discards retRow.
	            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	    		dobj.addRow(newMfgRow);
	            dobj = SyMUtil.getPersistence().add(dobj);
	
	            // The id is read back from newMfgRow after the add, so it depends on the
	            // persistence layer filling MANUFACTURER_ID into that same row.
	            retRow.set("MANUFACTURER_ID", newMfgRow.get("MANUFACTURER_ID"));
	        }
	        else{
	            SyMLogger.debug(logger, sourceClass, sourceMethod, strMfgName +
	                    " is already present in DB.");
	            retRow.set("MANUFACTURER_ID", mfgRow.get("MANUFACTURER_ID"));
	        }
    	} catch (Exception ex) {
        	// Only the exception text is logged, without a stack trace, at warning level.
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Manufacturer ID : " + ex);
    	}
    	
    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Row to be returned : {0}", new Object[]{retRow});
        return retRow;
    }
    
    /**
     * Works like setManufacturerID but returns the id instead of setting it on a row. It returns 0
     * when the lookup or insert fails.
     */
    public static long getManufacturerID(DataObject wmiDObj, int nClassID, int index, int user_id){
    	String sourceMethod = "setManufacturerID";
    	// 0 is the value returned when anything in the lookup or insert throws.
    	Long manufacturerId=0L;
    	try{

	        int propertyID = InvObject.getManufacturerPropertyID(nClassID);
	        
	        String strMfgName = getManufacturerName(nClassID, wmiDObj, propertyID, index, user_id);
	        if(strMfgName == "" || strMfgName == "-"){
	        	strMfgName = "Unknown";
	        }
	        
	        Row mfgRow = InvDBUtil.getInstance().getManufacturerRow(strMfgName);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Manufacturer row : {0}", new Object[]{mfgRow});
	
	        if(mfgRow == null){
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "New Manufacturer is identified : " + strMfgName);
	            Row newMfgRow = new Row("InvManufacturer");
	            newMfgRow.set("MANUFACTURER_NAME", strMfgName);
	
	            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	    		dobj.addRow(newMfgRow);
	            SyMUtil.getPersistence().add(dobj);
	            
	            // The generated id is read from newMfgRow after the add, as in setManufacturerID.
	            manufacturerId = (Long) newMfgRow.get("MANUFACTURER_ID");
	        }
	        else{
	            SyMLogger.debug(logger, sourceClass, sourceMethod, strMfgName +
	                    " is already present in DB.");
	            manufacturerId = (Long) mfgRow.get("MANUFACTURER_ID");
	        }
    	} catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Manufacturer ID : " + ex);
    	}
        // The Long is unboxed on return, so a null MANUFACTURER_ID on the stored row would throw
        // here, outside the try.
        return manufacturerId;
    }
    
    
    /**
     * Returns the InvDeviceType id for the DEVICE_TYPE value at this class, index and user,
     * inserting a new type row when the name is not stored yet. It returns 0 on failure.
     */
    public static long getDeviceTypeID(DataObject wmiDObj, int nClassID, int index, int user_id){
    	String sourceMethod = "setDeviceTypeID";
    	Long deviceTypeId=0L;
    	try{

	        // The property id is fixed, so unlike manufacturers every class reads the same
	        // DEVICE_TYPE property.
	        int propertyID = InvObject.DEVICE_TYPE;
	        
	        String strDeviceTypeName = getDeviceTypeName(nClassID, wmiDObj, propertyID, index, user_id);
	        if(strDeviceTypeName == "" || strDeviceTypeName == "-"){
	        	strDeviceTypeName = "Unknown";
	        }
	        
	        Row deviceTypeRow = InvDBUtil.getInstance().getDeviceTypeRow(strDeviceTypeName);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Device Type row : {0}", new Object[]{deviceTypeRow});
	
	        if(deviceTypeRow == null){
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "New Device Type is identified : " + strDeviceTypeName);
	            Row newDeviceTypeRow = new Row("InvDeviceType");
	            newDeviceTypeRow.set("DEVICE_TYPE", strDeviceTypeName);
	
	            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	    		dobj.addRow(newDeviceTypeRow);
	            SyMUtil.getPersistence().add(dobj);
	            
	            // The id is read back from newDeviceTypeRow after the add, as with manufacturer
	            // rows.
	            deviceTypeId = (Long) newDeviceTypeRow.get("DEVICE_TYPE_ID");
	        }
	        else{
	            SyMLogger.debug(logger, sourceClass, sourceMethod, strDeviceTypeName +
	                    " is already present in DB.");
	            deviceTypeId = (Long) deviceTypeRow.get("DEVICE_TYPE_ID");
	        }
    	} catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Device Type ID : " + ex);
    	}
        // As with getManufacturerID, unboxing happens after the try, so a null stored id would
        // throw here.
        return deviceTypeId;
    }
    
    /**
     * Row-setting variant of getDeviceTypeID: it writes DEVICE_TYPE_ID on retRow, inserting a
     * device type when needed. Failures leave retRow unchanged.
     */
    public static Row setDeviceTypeID(DataObject wmiDObj, int nClassID, int index, Row retRow, int user_id){
    	String sourceMethod = "setDeviceTypeID";
    	try{

	        int propertyID = InvObject.DEVICE_TYPE;
	        
	        // getDeviceTypeName already maps a missing value, "-" and blank to "Unknown", so the
	        // lookup always has a name.
	        String strDeviceTypeName = getDeviceTypeName(nClassID, wmiDObj, propertyID, index, user_id);
	        Row deviceTypeRow = InvDBUtil.getInstance().getDeviceTypeRow(strDeviceTypeName);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Manufacturer row : {0}", new Object[]{deviceTypeRow});
	
	        if(deviceTypeRow == null){
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "New Device Type is identified : " + strDeviceTypeName);
	            Row newDeviceTypeRow = new Row("InvDeviceType");
	            newDeviceTypeRow.set("DEVICE_TYPE", strDeviceTypeName);
	
	            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	    		dobj.addRow(newDeviceTypeRow);
	            dobj = SyMUtil.getPersistence().add(dobj);
	
	            retRow.set("DEVICE_TYPE_ID", newDeviceTypeRow.get("DEVICE_TYPE_ID"));
	        }
	        else{
	            SyMLogger.debug(logger, sourceClass, sourceMethod, strDeviceTypeName +
	                    " is already present in DB.");
	            retRow.set("DEVICE_TYPE_ID", deviceTypeRow.get("DEVICE_TYPE_ID"));
	        }
    	} catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Device ID : " + ex);
    	}
    	
    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Row to be returned : {0}", new Object[]{retRow});
        return retRow;
    }
    
    /**
     * Sets MANUFACTURER_ID from a name supplied by the caller rather than read from WMI data,
     * inserting the name into InvManufacturer when it is new.
     */
    public static Row setManualManufacturerID(String strMfgName, Row retRow){
    	String sourceMethod = "setManualManufacturerID";
    	try{
	        // Only null is mapped to "Unknown"; blank or "-" names are looked up and stored as
	        // given.
	        if(strMfgName == null){
	        	strMfgName = "Unknown";
	        }
	        
	        Row mfgRow = InvDBUtil.getInstance().getManufacturerRow(strMfgName);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Manufacturer row : {0}", new Object[]{mfgRow});
	
	        if(mfgRow == null){
	        	SyMLogger.debug(logger, sourceClass, sourceMethod, "New Manufacturer is identified : " + strMfgName);
	            Row newMfgRow = new Row("InvManufacturer");
	            newMfgRow.set("MANUFACTURER_NAME", strMfgName);
	
	            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
	    		dobj.addRow(newMfgRow);
	            dobj = SyMUtil.getPersistence().add(dobj);
	
	            retRow.set("MANUFACTURER_ID", newMfgRow.get("MANUFACTURER_ID"));
	        }
	        else{
	            SyMLogger.debug(logger, sourceClass, sourceMethod, strMfgName +
	                    " is already present in DB.");
	            retRow.set("MANUFACTURER_ID", mfgRow.get("MANUFACTURER_ID"));
	        }
    	} catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Manual Manufacturer ID : " + ex);
    	}
    	
    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Row to be returned : {0}", new Object[]{retRow});
        return retRow;
    }

    /**
     * Copies the OS description value, read from class id 1 at index 1 with user 0, into
     * DESCRIPTION on retRow.
     */
    public static Row setComputerDescription(DataObject wmiDObj, Row retRow){
    	String sourceMethod = "setComputerDescription";
    	try{

	        int propertyID = InvObject.OS_DESCRIPTION;
	        int index = 1;

	        // The class id literal does not affect the lookup, since getPropertyValueFromWMIData
	        // matches on property, index and user only.
	        String strDesc = getPropertyValueFromWMIData(1, wmiDObj, propertyID, index, 0);
	        if(strDesc!="") {
	            retRow.set("DESCRIPTION", strDesc);
	        }
	        return retRow;

	    }catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Computer Description : " + ex);
        	SyMLogger.debug(logger, sourceClass, sourceMethod, "Row to be returned : {0}", new Object[]{retRow});
        	return retRow;
    	}
    }

    /**
     * Returns the trimmed manufacturer name for a class instance, or "Unknown" when the class has
     * no manufacturer property or the value is missing, "-" or blank. A null value throws at
     * equalsIgnoreCase and the catch also returns "Unknown".
     */
    private static String getManufacturerName(int nClassID, DataObject wmiDObj, int propertyID, int index, int user_id){
        String sourceMethod = "getManufacturerName";
        try{
        	// Property id 0 is what the InvObject lookup returns for classes without this
        	// property.
        	if(propertyID == 0) {
                return "Unknown";
            }
            String strMfgName = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, user_id);
            if(strMfgName.equalsIgnoreCase("-") || strMfgName.equalsIgnoreCase("")) {
                strMfgName = "Unknown";
            }
            return strMfgName;
        }
        catch(Exception ex){
        	SyMLogger.warning(logger, sourceClass, sourceMethod,
        			"Exception while getting manufacturer name from DO : " + ex);
            return "Unknown";
        }
    }
    
    /**
     * Same rules as getManufacturerName, applied to the device type property.
     */
    private static String getDeviceTypeName(int nClassID, DataObject wmiDObj, int propertyID, int index, int user_id){
        String sourceMethod = "getDeviceTypeName";
        try{
        	// A zero property id short-circuits to "Unknown" without touching the WMI data.
        	if(propertyID == 0) {
                return "Unknown";
            }
        	String strDeviceTypeName = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, user_id);
            if(strDeviceTypeName.equalsIgnoreCase("-") || strDeviceTypeName.equalsIgnoreCase("")) {
            	strDeviceTypeName = "Unknown";
            }
            return strDeviceTypeName;
        }
        catch(Exception ex){
        	SyMLogger.warning(logger, sourceClass, sourceMethod,
        			"Exception while getting Device Type name from DO : " + ex);
            return "Unknown";
        }
    }

    /**
     * Sets SERVICETAG from the serial number. An osType of 2 reads OS_SERIAL_NUMBER from class 1;
     * any other value reads BIOS_SERIAL_NUMBER from class 2. A missing value leaves the column as
     * it was.
     */
    public static Row setComputerServiceTag(DataObject wmiDObj, Row retRow, 
    		Object osType) throws SyMException{
    	String sourceMethod = "setComputerServiceTag";
        try{
            int index = 1;

            String strVal = null;
            // If OSType is Mac
            SyMLogger.debug(logger, sourceClass, sourceMethod, "osType identified is : " + osType);
            // osType may be any object whose text is an integer; text such as "Mac" fails the
            // parse, is logged, and retRow is returned unchanged.
            if(Integer.valueOf(String.valueOf(osType)).intValue() == 2){
            	int propertyID = InvObject.OS_SERIAL_NUMBER;
            	strVal = getPropertyValueFromWMIData(1,	wmiDObj, propertyID, index, 0);
            	SyMLogger.debug(logger, sourceClass, sourceMethod, "Service tag for MAC is : " + strVal);
            }else{
                // OS type is Windows
                int propertyID = InvObject.BIOS_SERIAL_NUMBER;
                strVal = getPropertyValueFromWMIData(2, wmiDObj, propertyID, index, 0);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Service tag for Windows is : " + strVal);
            }

            // A null value keeps any SERVICETAG already on the row instead of clearing it.
            if(strVal != null){
                retRow.set("SERVICETAG", strVal);
            }
        }catch (Exception ex) {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured : " + ex);
    	}

        return retRow;
    }// end of function

    /**
     * Shortens an OS caption to a display name by substring rules in a fixed order. First server
     * editions, then Vista, then Professional editions; otherwise the text before the first "|" is
     * returned. Null input throws NullPointerException, which is wrapped in SyMException code
     * 1001.
     */
    public static String getOSDisplayName(String strOSName) throws Exception {

         SyMLogger.debug(logger, sourceClass, "getOSDisplayName", "Started method for : " + strOSName);
         try{
               // The server test runs first, so a caption naming both Server and Professional is
               // handled as a server.
               if(strOSName.contains("Server") || strOSName.contains("SERVER") || strOSName.contains("server")){
                   // "2000" is checked before "2003" and "2008", so a caption containing both
                   // "2000" and "2008" is reported as the 2000 edition.
                   if(strOSName.contains("2000")){
                       return "Windows 2000 Server";
                   }//windows 2003
                   else if(strOSName.contains("2003")){
                       return "Windows Server 2003";
                   }//Windows 2008
                   else if(strOSName.contains("2008")){
                       return "Windows Server 2008";
                   }
                   else{
                        // StringTokenizer skips empty tokens, so "|Name|x" gives "Name" and "A|B"
                        // gives "A". Text without "|" comes back whole.
                        StringTokenizer strTemp = new StringTokenizer(strOSName, "|");
                        String val = null;
                        if (strTemp.hasMoreTokens()){
                            val = strTemp.nextToken();
                        }
                        // A null token happens only when the text is empty or holds nothing but
                        // "|", and then the original text is returned.
                        if (val != null){
                            return val;
                        }
                        return strOSName;
                   }
               }//vista
               else if(strOSName.contains("vista") || strOSName.contains("Vista") || strOSName.contains("VISTA")){
                   return "Windows Vista";
               }//windows xp professional
               else if(strOSName.contains("professional") || strOSName.contains("Professional") || strOSName.contains("PROFESSIONAL")){
                  // The spaces around "xp" avoid matching words that merely contain those letters,
                  // but a caption ending in "XP" without a trailing space does not match.
                  if(strOSName.contains(" xp ") || strOSName.contains(" XP ")){
                      return "Windows XP Professional";
                  }
                  else if(strOSName.contains("2000")){ //windows 2000 professional
                       return "Windows 2000 Professional";
                  }
                  else{
                       return strOSName;
                  }
               }
               else{
                   // For other captions, such as client editions, the text before the first "|" is
                   // used, so a "Name|extra" value gives "Name".
                   StringTokenizer strTemp = new StringTokenizer(strOSName, "|");
                   String val = null;
                   if (strTemp.hasMoreTokens()){
                       val = strTemp.nextToken();
                   }
                   if (val != null){
                       return val;
                   }
                   return strOSName;
               }
         } catch (Exception ex) {
             // Wrapping makes a null caption fail through the same SyMException route as other
             // inventory errors.
             throw new SyMException(1001, ex);
         }
    }

    /**
     * Returns the status text for a hardware instance, or the status description when isStatusInfo
     * is true. It returns "--" when the class has no such property or the lookup throws. A missing
     * value returns null, not "--".
     */
    public static String getHWComponentStatus(DataObject wmiDObj, String strComputer, int nClassID, int index, boolean isStatusInfo, int user_id){
    	String sourceMethod = "getHWComponentStatus";
        try{
            // The status property id is fetched even when it is then replaced by the description
            // id.
            int propertyID = InvObject.getHWStatusPropertyID(nClassID);
            if(isStatusInfo) {
                propertyID = InvObject.getHWStatusDescPropertyID(nClassID);
            }
            // Status Property does not exist for this class
            if(propertyID == 0){
                // Classes without a status property report "--" so callers can store it directly.
                return "--";
            }
            String status = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, user_id);
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> HW Status : ClassID = " + nClassID +
                                            "; Index = " + index + "; Status = " + status);
            return status;
        }
        catch(Exception ex){
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Component Status : " + ex);
        }

        return "--";
    }
    
    /**
     * Returns the description property of a hardware instance. It returns null when the class has
     * no description property, when no value is found, or when the lookup throws.
     */
    public static String getHWComponentDesc(DataObject wmiDObj, String strComputer, int nClassID, int index, int user_id){
    	String sourceMethod = "getHWComponentDesc";
        try{
            int propertyID = InvObject.getHWDescPropertyID(nClassID);
            // Description Property does not exist for this class
            if(propertyID == 0){
                // Null here, unlike the "--" of getHWComponentStatus, so callers must handle both
                // forms.
                return null;
            }
            String status = getPropertyValueFromWMIData(nClassID, wmiDObj, propertyID, index, user_id);
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> HW Desc : ClassID = " + nClassID +
                                            "; Index = " + index + "; Status = " + status);
            return status;
        }
        catch(Exception ex){
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while setting Component Status : " + ex);
        }

        return null;
    }

    /**
     * Reads the device-id value of a hardware instance. Physical memory, memory arrays and
     * parallel ports use fixed property ids; other classes use the id from InvObject. The result
     * is null when no value exists.
     */
    public static String getDeviceID(DataObject wmiDObj, int nClassID, int nIndex, int user_id){
        int propID;
        if (nClassID==InvObject.PHY_MEM) {
            propID = InvObject.PHY_MEM_TAG;
        }else if(nClassID==InvObject.PHY_MEM_ARR){
            propID = InvObject.PHY_MEM_ARR_TAGE;
        }else if(nClassID==InvObject.PARALLEL_PORT){
            propID = InvObject.PARALLEL_PORT_DEVICE_ID;
        }
        else{
            propID = InvObject.getDeviceIDPropID(nClassID);
        }

        // The int is boxed and unboxed again at the call; this has no effect on the value.
        Integer property = new Integer(propID);
        String strDeviceID = getPropertyValueFromWMIData(nClassID, wmiDObj, property, nIndex, user_id);
        return strDeviceID;
    }

    /**
     * Reads the name value of a hardware instance, choosing the property id in the same way as
     * getDeviceID, and returns null when none exists.
     */
    public static String getHWName(DataObject wmiDObj, int nClassID, int index, int user_id){
        String sourceMethod = "getHWName";
        int hwNameID;
        if(nClassID==InvObject.PHY_MEM){
            hwNameID = InvObject.PHY_MEM_NAME;
        }else if(nClassID==InvObject.PHY_MEM_ARR){
            hwNameID = InvObject.PHY_MEM_ARR_NAME;
        }else if(nClassID==InvObject.PARALLEL_PORT){
            hwNameID = InvObject.PARALLEL_PORT_CAPTION;
        }else{
            hwNameID = InvObject.getHWNamePropID(nClassID);
        }

        String strName = getPropertyValueFromWMIData(nClassID, wmiDObj, hwNameID, index, user_id);
        return strName;
    }

    /**
     * Reads a software name from the master hash and cuts it to the InvSW.SOFTWARE_NAME column
     * length so the stored row fits.
     */
    public static String getSWName(DataObject wmiDObj, int index, Hashtable softwareHash, int user_id){
    		String softwareName = getPropValueForSWAndService(InvObject.SOFTWARE, wmiDObj, InvObject.SOFTWARE_NAME, index, softwareHash, user_id);
        // The trimming helper receives the name as returned, which is null when the lookup fails.
        softwareName = InvDBUtil.getTrimmedValue(softwareName, InvDBUtil.getColumnLength("InvSW",  "SOFTWARE_NAME"));
        return softwareName;
    }

    /**
     * The value comes from the cached master hash without trimming, unlike
     * getPropertyValueFromWMIData.
     */
    public static String getSWUninstallString(DataObject wmiDObj, int index, Hashtable softwareHash, int user_id){
        return getPropValueForSWAndService(InvObject.SOFTWARE, wmiDObj, InvObject.SOFTWARE_PATH, index, softwareHash, user_id);
    }

    /**
     * Like the other software getters, a key that is missing after a rebuild ends as null.
     */
    public static String getSWArchitecture(DataObject wmiDObj, int index, Hashtable softwareHash, int user_id){
        return getPropValueForSWAndService(InvObject.SOFTWARE, wmiDObj, InvObject.SOFTWARE_ARCHITECTURE, index, softwareHash, user_id);
    }
    
    /**
     * The version text is returned untrimmed, so trailing blanks stay in the stored value.
     */
    public static String getSWVersion(DataObject wmiDObj, int index, Hashtable softwareHash, int user_id){
        return getPropValueForSWAndService(InvObject.SOFTWARE, wmiDObj, InvObject.SOFTWARE_VERSION, index, softwareHash, user_id);
    }

    /* Checks whether the given value is present in the WMI data for the class (and property, if non-zero) */
    public static boolean isDataPresentInWMIDO(DataObject wmiDObj, int nClassID, String value, int propertyId, Object user_id) throws SyMException{
    	// Returns true only when a row matches class, value and user, plus the property id when it
    	// is non-zero, and that row's value is non-null. Failures are wrapped in SyMException code
    	// 1001.
    	String sourceMethod = "isDataPresentInWMIDO";

    	try{
    		String strValue = null;
	        Column col1 = Column.getColumn("WMIFetchedValue", "CLASS_ID");
	        Column col2 = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
			Column col3 = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
			Column col4 = Column.getColumn("WMIFetchedValue", "USER_ID");
	
	        Criteria crit1 = new Criteria(col1, new Integer(nClassID), QueryConstants.EQUAL);
	        // The value is matched in full against PROPERTY_VALUE, so a partial name does not
	        // count.
	        Criteria crit2 = new Criteria(col2, value, QueryConstants.EQUAL, false);
	        // user_id is an Object here, so its type must match what the USER_ID column holds for
	        // the criterion to match.
	        Criteria crit4 = new Criteria(col4, user_id, QueryConstants.EQUAL, false);
	        crit1 = crit1.and(crit2);
	        crit1 = crit1.and(crit4);
	        // With property id 0 the value can match under any property of the class.
	        if(propertyId!=0){
		        Criteria crit3 = new Criteria(col3, propertyId, QueryConstants.EQUAL, false);
		        crit1 = crit1.and(crit3);
	        }
	        SyMLogger.debug(logger, sourceClass,sourceMethod, "Criteria : {0}", new Object[]{crit1});
	
	        // Only the first matching row is needed, since the method just reports presence.
	        Row retRow = wmiDObj.getRow("WMIFetchedValue",crit1);
	        if(retRow!=null){
	          strValue = (String) retRow.get("PROPERTY_VALUE");
	        }
	
	        if(strValue!=null){
	        	SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is present in WMI data. Returning true.");
	        	return true;
	        }
	        SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is NOT present in WMI data. Returning false.");
	        return false;
    	}catch(Exception ex){
    		SyMLogger.error(logger, sourceClass,sourceMethod, "Exception occured.", ex);
    		throw new SyMException(1001, ex); 
    	}
    }
    
 /**
  * Returns, as strings, the INDEX of every row whose hardware-name property equals value for this
  * class and user. Indexes already present as keys in processedIndexes are left out, so repeated
  * calls can skip instances already used. The list is empty when nothing matches.
  */
 public static ArrayList isHWNameDataPresentInWMIDO(DataObject wmiDObj, int nClassID, String value, int user_id, Hashtable processedIndexes) throws SyMException{
    	
    	String sourceMethod = "isHWNameDataPresentInWMIDO";

    	try{
    		
    		String strValue = null;
    		ArrayList indexes = new ArrayList();
	        Column col1 = Column.getColumn("WMIFetchedValue", "CLASS_ID");
	        Column col2 = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
			Column col3 = Column.getColumn("WMIFetchedValue", "USER_ID");
			Column col4 = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
	
	        Criteria crit1 = new Criteria(col1, new Integer(nClassID), QueryConstants.EQUAL);
	        Criteria crit2 = new Criteria(col2, value, QueryConstants.EQUAL, false);
	        Criteria crit3 = new Criteria(col3, user_id, QueryConstants.EQUAL, false);
	        // The name property id comes from InvObject.getHWNamePropID, the same source getHWName
	        // uses for most classes.
	        Criteria crit4 = new Criteria(col4, InvObject.getHWNamePropID(nClassID), QueryConstants.EQUAL, false);
	        crit1 = crit1.and(crit2);
	        crit1 = crit1.and(crit3);
	        crit1= crit1.and(crit4);
	        
	        SyMLogger.debug(logger, sourceClass,sourceMethod, "Criteria : {0}", new Object[]{crit1});
	
	        Iterator hwNameIte = wmiDObj.getRows("WMIFetchedValue",crit1);
	        
	        if(hwNameIte!=null){
	        	while(hwNameIte.hasNext()){
		        	  Row retRow = (Row) hwNameIte.next();
		        	  if(retRow!=null){
			          strValue = (String) retRow.get("PROPERTY_VALUE");
			          if(strValue!=null){
			        	  SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is present in WMI data. Returning true.");
				          // Indexes are kept as strings, matching the String keys expected in
				          // processedIndexes.
				          String index = retRow.get("INDEX").toString();
				          // The check uses the keys of processedIndexes, so the caller must store
				          // indexes as string keys for this to skip them.
				          if(!processedIndexes.containsKey(index)){
				        	  indexes.add(index);
				          }
			          }
		        	  }
		        }
	        }
	        
	        SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is NOT present in WMI data. Returning false.");
	        // Despite the "NOT present" log text, this line also runs after matches and returns
	        // the collected list.
	        return indexes;
    	}catch(Exception ex){
    		SyMLogger.error(logger, sourceClass,sourceMethod, "Exception occured.", ex);
    		throw new SyMException(1001, ex); 
    	}
    }
 
 /**
  * Narrows a set of candidate indexes, usually from isHWNameDataPresentInWMIDO, to the first one
  * whose device-id property equals value. It returns that index as a string, or null when none
  * matches.
  */
 public static String isDeviceIDDataPresentInWMIDO(DataObject wmiDObj, int nClassID, String value, ArrayList hwNameIndexs, int user_id) throws SyMException{
 	
 	String sourceMethod = "isDeviceIDDataPresentInWMIDO";

 	try{
 		
 		String strValue = null;
 		String index = null;
	        Column col1 = Column.getColumn("WMIFetchedValue", "CLASS_ID");
	        Column col2 = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
			Column col3 = Column.getColumn("WMIFetchedValue", "INDEX");
			Column col4 = Column.getColumn("WMIFetchedValue", "USER_ID");
			Column col5 = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
	
	        Criteria crit1 = new Criteria(col1, new Integer(nClassID), QueryConstants.EQUAL);
	        Criteria crit2 = new Criteria(col2, value, QueryConstants.EQUAL, false);
	        // The candidates are passed as an array for an IN condition, so the list must hold
	        // values comparable with INDEX.
	        Criteria crit3 = new Criteria(col3, hwNameIndexs.toArray(), QueryConstants.IN);
	        Criteria crit4 = new Criteria(col4, user_id, QueryConstants.EQUAL);
	        // The device id property comes from the same InvObject lookup that getDeviceID uses
	        // for most classes.
	        Criteria crit5 = new Criteria(col5, InvObject.getDeviceIDPropID(nClassID), QueryConstants.EQUAL, false);

	        crit1 = crit1.and(crit2);
	        crit1 = crit1.and(crit3);
	        crit1 = crit1.and(crit4);
	        crit1= crit1.and(crit5);
	        
	        SyMLogger.debug(logger, sourceClass,sourceMethod, "Criteria : {0}", new Object[]{crit1});
	
	        Iterator devIdIte = wmiDObj.getRows("WMIFetchedValue",crit1);
	        
	        if(devIdIte!=null){
	        	while(devIdIte.hasNext()){
		        	  Row retRow = (Row) devIdIte.next();
		        	  if(retRow!=null){
			          strValue = (String) retRow.get("PROPERTY_VALUE");
			          index = retRow.get("INDEX").toString();
			          if(strValue!=null){
			        	  SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is present in WMI data. Returning true.");
				          // Only the first match is returned, so if several candidates share the
				          // device id, the iteration order decides which one.
				          return index;
			          }
		        	  }
		        }
	        }
	        
	        SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is NOT present in WMI data. Returning false.");
	        // Null tells the caller that none of the candidate instances has this device id.
	        return null;
 	}catch(Exception ex){
 		SyMLogger.error(logger, sourceClass,sourceMethod, "Exception occured.", ex);
 		throw new SyMException(1001, ex); 
 	}
 }
 
 /**
  * Checks whether the manufacturer property at one given index equals value for this class and
  * user, and returns that index as a string or null. Its log lines use the name of the device-id
  * method.
  */
 public static String isManufacturerPresentInWMIDO(DataObject wmiDObj, int nClassID, String value, String deviceIdIndex, int user_id) throws SyMException{
	 	
	 	String sourceMethod = "isDeviceIDDataPresentInWMIDO";

	 	try{
	 		
	 		String strValue = null;
	 		String index = null;
		        Column col1 = Column.getColumn("WMIFetchedValue", "CLASS_ID");
		        Column col2 = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
				Column col3 = Column.getColumn("WMIFetchedValue", "INDEX");
				Column col4 = Column.getColumn("WMIFetchedValue", "USER_ID");
				Column col5 = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
		
		        Criteria crit1 = new Criteria(col1, new Integer(nClassID), QueryConstants.EQUAL);
		        Criteria crit2 = new Criteria(col2, value, QueryConstants.EQUAL, false);
		        // deviceIdIndex is a string, typically the result of isDeviceIDDataPresentInWMIDO.
		        Criteria crit3 = new Criteria(col3, deviceIdIndex, QueryConstants.EQUAL);
		        Criteria crit4 = new Criteria(col4, user_id, QueryConstants.EQUAL);
		        // The manufacturer property id comes from the same InvObject lookup used by
		        // setManufacturerID.
		        Criteria crit5 = new Criteria(col5, InvObject.getManufacturerPropertyID(nClassID), QueryConstants.EQUAL, false);
	
		        crit1 = crit1.and(crit2);
		        crit1 = crit1.and(crit3);
		        crit1 = crit1.and(crit4);
		        crit1= crit1.and(crit5);
		        
		        SyMLogger.debug(logger, sourceClass,sourceMethod, "Criteria : {0}", new Object[]{crit1});
		
		        Iterator devIdIte = wmiDObj.getRows("WMIFetchedValue",crit1);
		        
		        if(devIdIte!=null){
		        	while(devIdIte.hasNext()){
			        	  Row retRow = (Row) devIdIte.next();
			        	  if(retRow!=null){
				          strValue = (String) retRow.get("PROPERTY_VALUE");
				          index = retRow.get("INDEX").toString();
				          if(strValue!=null){
				        	  SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is present in WMI data. Returning true.");
					          // A match returns the same index that was passed in, so a non-null
					          // result only confirms the manufacturer.
					          return index;
				          }
			        	  }
			        }
		        }
		        
		        SyMLogger.debug(logger, sourceClass,sourceMethod, value + " is NOT present in WMI data. Returning false.");
		        return null;
	 	}catch(Exception ex){
	 		SyMLogger.error(logger, sourceClass,sourceMethod, "Exception occured.", ex);
	 		throw new SyMException(1001, ex); 
	 	}
	 }
    
    /**
     * Returns true when some row has SOFTWARE_NAME equal to swName and some row has
     * SOFTWARE_VERSION equal to swVersion. Each lookup filters only on property id and value, not
     * on class, index or user. Failures are wrapped in SyMException code 1001.
     */
    public static boolean isSWPresentInWMIDO(DataObject wmiDObj, String swName, String swVersion) throws SyMException{
    	String sourceMethod = "isSWPresentInWMIDO";
        
    	try{
    		Column swNamePropCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Column swNamePropVal = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
            // Names must match the full stored value, including any trailing blanks.
            Criteria swNameCrit1 = new Criteria(swNamePropCol, InvObject.SOFTWARE_NAME, QueryConstants.EQUAL);
            Criteria swNameCrit2 = new Criteria(swNamePropVal, swName, QueryConstants.EQUAL, false);
            swNameCrit1 = swNameCrit1.and(swNameCrit2);
            SyMLogger.debug(logger, sourceClass,sourceMethod, "SW Name Criteria : {0}", new Object[]{swNameCrit1});
            Row row1 = wmiDObj.getRow("WMIFetchedValue",swNameCrit1);
            SyMLogger.debug(logger, sourceClass,sourceMethod, "SW Name Row : {0}", new Object[]{row1});
            
            // The version is looked up only after a name match, so a missing name avoids the
            // second query.
            if(row1!=null){
        		Column swVerPropCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
                Column swVerPropVal = Column.getColumn("WMIFetchedValue", "PROPERTY_VALUE");
                // The version criterion is built independently of the name row's index.
                Criteria swVerCrit1 = new Criteria(swVerPropCol, InvObject.SOFTWARE_VERSION, QueryConstants.EQUAL);
                Criteria swVerCrit2 = new Criteria(swVerPropVal, swVersion, QueryConstants.EQUAL, false);
                swVerCrit1 = swVerCrit1.and(swVerCrit2);
                SyMLogger.debug(logger, sourceClass,sourceMethod, "SW Version Criteria : {0}", new Object[]{swVerCrit1});
                Row row2 = wmiDObj.getRow("WMIFetchedValue",swVerCrit1);
                SyMLogger.debug(logger, sourceClass,sourceMethod, "SW Version Row : {0}", new Object[]{row2});
                // A null version row leads to the false return after the block.
                if(row2!=null){
                	SyMLogger.debug(logger, sourceClass,sourceMethod, "SW Version Row : {0}", new Object[]{row2});
                	SyMLogger.debug(logger, sourceClass,sourceMethod, swName + "V." + swVersion + " is in WMI data. Returning true.");
                    return true;
            	}
            }
            SyMLogger.debug(logger, sourceClass,sourceMethod, swName + "V." + swVersion + " is NOT in WMI data. Returning false.");
    	}catch(Exception ex){
    		SyMLogger.error(logger, sourceClass,sourceMethod, "Exception occured.", ex);
    		throw new SyMException(1001, ex); 
    	}
    	return false;
    }

    /**
     * Returns true when the software name at index, trimmed, equals the trimmed name at any of the
     * first size entries of lisIndexes. lisIndexes must hold Integer values and at least size
     * entries. If it contains index itself, that entry always matches. A missing name or version
     * row at any step throws inside the try and gives false.
     */
    public static boolean isSWDuplicated(DataObject wmiDObj, int index, List lisIndexes, int size) {

    	String sourceMethod = "isSWDuplicated";
    	try {

	        Column propidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
	        Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
	
	        Criteria crit1 = new Criteria(propidCol, InvObject.SOFTWARE_NAME, QueryConstants.EQUAL);
	        Criteria crit2 = new Criteria(indexCol, new Integer(index), QueryConstants.EQUAL);
	        crit1 = crit1.and(crit2);

	        // The version criterion reuses the index condition built for the name.
	        Criteria crit3 = new Criteria(propidCol, InvObject.SOFTWARE_VERSION, QueryConstants.EQUAL);
	        crit3 = crit3.and(crit2);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed to get SW name : {0}", new Object[]{crit1});
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed to get SW version : {0}", new Object[]{crit3});

	        Row row1 = wmiDObj.getRow("WMIFetchedValue", crit1);
	        Row row2 = wmiDObj.getRow("WMIFetchedValue", crit3);

	        // Trimming lets "App " and "App" count as the same name.
	        String name = (String) row1.get("PROPERTY_VALUE");
	        name= name.trim(); //Removed the trailing white spaces
	        
	        String version = (String) row2.get("PROPERTY_VALUE");
	        version = version.trim(); //Removed the trailing white spaces
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "SW name : "+name);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "SW version : "+version);

	        // Each iteration builds new criteria for the current index and fetches its name and
	        // version rows.
	        for(int i=0;i<size;i++){
	            // A non-Integer entry fails the cast, and the catch then returns false for the
	            // whole check.
	            int currentIndex = ((Integer) lisIndexes.get(i)).intValue();

	            crit1 = new Criteria(propidCol, InvObject.SOFTWARE_NAME, QueryConstants.EQUAL);
	            crit3 = new Criteria(propidCol, InvObject.SOFTWARE_VERSION, QueryConstants.EQUAL);
	            crit2 = new Criteria(indexCol, new Integer(currentIndex), QueryConstants.EQUAL);
	            crit1 = crit1.and(crit2);
	            crit3 = crit3.and(crit2);

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed to get SW name : {0}", new Object[]{crit1});
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria formed to get SW version : {0}", new Object[]{crit3});

	            Row swNameRow = wmiDObj.getRow("WMIFetchedValue", crit1);
	            Row swVerRow = wmiDObj.getRow("WMIFetchedValue", crit3);
	            SyMLogger.debug(logger, sourceClass, sourceMethod, "SW name row : {0}", new Object[]{swNameRow});
	            SyMLogger.debug(logger, sourceClass, sourceMethod, "SW version row : {0}", new Object[]{swVerRow});
	            
	            String strSWName = (String) swNameRow.get("PROPERTY_VALUE");
	            strSWName = strSWName.trim(); //removed the trailing white spaces
		        String strSWVer = (String) swVerRow.get("PROPERTY_VALUE");
		        strSWVer = strSWVer.trim(); //removed the trailing white spaces
		        SyMLogger.debug(logger, sourceClass, sourceMethod, "SW name to compare : {0}", new Object[]{strSWName});
	            SyMLogger.debug(logger, sourceClass, sourceMethod, "SW version to compare : {0}", new Object[]{strSWVer});
	                /* comparing only the name, hence if duplication occurs report only the one satisfying this condition
	                 * which may be just a subset of duplication occurrence.
	                 */
	                if(strSWName.compareTo(name)==0) {
	                    // The first equal name ends the scan, so at most one duplicate is logged
	                    // per call.
	                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Duplicate entry present for SW -> Name : " + name);
	                    return true;
	                }
	        }
	        return false;
    	}catch(Exception ex) {
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
    		// Errors report "not duplicated", so the software is processed as a unique entry.
    		return false;
    	}
    }

    /**
     * Builds an InvComputerOSRel row from every OS-class WMI row, whatever its index or user,
     * copying selected properties into fixed columns. If a property appears more than once, the
     * last row read wins. Numeric parse errors, and any other failure, are wrapped in SyMException
     * code 1001.
     */
    public static Row createInvComputerOSRelRow(DataObject wmiDO) throws SyMException {

        String sourceMethod = "createInvComputerOSRelRow";
        try {
            Column classIDCol = Column.getColumn("WMIFetchedValue", "CLASS_ID");
            // All OS rows are scanned without an index filter, on the assumption that the data
            // holds one OS instance.
            Criteria cri1 = new Criteria(classIDCol, Integer.valueOf(InvObject.OS), QueryConstants.EQUAL);
            Iterator iter = wmiDO.getRows("WMIFetchedValue",cri1);

            // Only the columns of recognised properties are set; the caller adds keys such as the
            // computer id.
            Row osSWRelRow = new Row("InvComputerOSRel");
            while(iter.hasNext()){
                Row osRow = (Row)iter.next();
                int propID = ((Integer)osRow.get("PROPERTY_ID")).intValue();

                // Caption and serial number go to other tables and are skipped here.
                if(propID==InvObject.OS_CAPTION || propID==InvObject.OS_SERIAL_NUMBER){
                    continue;
                }
                if(propID==InvObject.OS_SP){
                    osSWRelRow.set("SERVICE_PACK", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_VERSION) {
                    osSWRelRow.set("OS_VERSION", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_REGISTERED_TO) {
                    osSWRelRow.set("REGISTERED_USER", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_BUILD_NUMBER) {
                    osSWRelRow.set("BUILD_NUMBER", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_SP_MAJOR_VERSION) {
                    // The service pack numbers are parsed without a placeholder check, so "-"
                    // throws and the whole row fails with SyMException.
                    osSWRelRow.set("SERVICE_PACK_MAJOR_VERSION", new Long((String)osRow.get("PROPERTY_VALUE")));
                }
                else if (propID==InvObject.OS_SP_MINOR_VERSION) {
                    osSWRelRow.set("SERVICE_PACK_MINOR_VERSION", new Long((String)osRow.get("PROPERTY_VALUE")));
                }
                else if (propID==InvObject.OS_TOTAL_VIRTMEM) {
                    // convertAsLong turns only "-" into 0, so "--" or blank memory values also end
                    // the build with SyMException.
                    osSWRelRow.set("VIRTUAL_MEMORY", convertAsLong(osRow.get("PROPERTY_VALUE").toString()));
                }
                else if (propID==InvObject.OS_FREE_VIRTMEM) {
                    osSWRelRow.set("FREE_VIRTUAL_MEMORY", convertAsLong(osRow.get("PROPERTY_VALUE").toString()));
                }
                else if (propID==InvObject.OS_TOTAL_VISIMEM) {
                    osSWRelRow.set("VISIBLE_MEMORY", convertAsLong(osRow.get("PROPERTY_VALUE").toString()));
                }
                else if (propID==InvObject.OS_FREE_VISIMEM) {
                    osSWRelRow.set("FREE_VISIBLE_MEMORY", convertAsLong(osRow.get("PROPERTY_VALUE").toString()));
                }
                else if (propID==InvObject.OS_INSTALLED_DATE) {
                    // The install date is already epoch milliseconds; unlike the software install
                    // date, it is not parsed through date layouts.
                    String instDate = (String)osRow.get("PROPERTY_VALUE");
                    Long installDate = new Long(0l);
                    // The "-", "--" and empty placeholders all store 0, and anything else must
                    // parse as a long.
                    if(!"-".equalsIgnoreCase(instDate) && !"--".equalsIgnoreCase(instDate) && !"".equalsIgnoreCase(instDate)){
                    		installDate = new Long(instDate);
                    }
                    osSWRelRow.set("INSTALLED_DATE", installDate);
                }
                else if (propID==InvObject.OS_SYSTEM_DRIVE) {
                    osSWRelRow.set("SYSTEM_DRIVE", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_LICENSE_STATUS) {
                    // A license status of -1 marks a missing value, kept apart from real codes
                    // starting at 0.
                    Integer licenseStatus = -1;
                    String value = (String)osRow.get("PROPERTY_VALUE");
                    // This check has no null guard, so a null value throws and fails the row
                    // build.
                    if(!value.equalsIgnoreCase("--") && !value.equalsIgnoreCase("-") && !value.equalsIgnoreCase("")){
                    		licenseStatus = new Integer(value);
                    }
                    osSWRelRow.set("LICENSE_STATUS_ID", licenseStatus);
                }
                else if (propID==InvObject.OS_LICENSE_TYPE) {
                    osSWRelRow.set("LICENSE_TYPE", osRow.get("PROPERTY_VALUE"));
                }
                else if (propID==InvObject.OS_LANGUAGE) {
                    // The language text is resolved to a database id by InvDBUtil, which handles
                    // codes it does not know.
                    Integer languageId = InvDBUtil.getInstance().getOSLangIdFromAbbrv((String)osRow.get("PROPERTY_VALUE"));
                    osSWRelRow.set("LANGUAGE_ID", languageId);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "row returned for createInvComputerOSRelRow is  : "+ osSWRelRow);
           return osSWRelRow;

        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught sym exception in getInvObjectDO(...).", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Parses a numeric string to a Long, with "-" meaning 0. A null input throws at compareTo, and
     * "--", blank or other text throws NumberFormatException.
     */
    public static Long convertAsLong(String propVal){
        Long propValue = new Long(0); 
        // Only the single dash is treated as a placeholder here, unlike getLongValue, which also
        // accepts "--" and blank.
        if (propVal.compareTo("-")!=0){
            propValue = new Long(propVal); 
        }
        return propValue;
    }

    //Scales the value down by the largest power of 1024 (up to 1024^3) it reaches and returns the whole part
    public Integer getRoundedString(Long temp, int range) {
        // range is not used; the loop always starts from the 1024^3 scale.
        int localRange = 0;
        long value = temp.longValue();
        long lvalue = 0;
        double dvalue = 0;
        // Scales are tried from largest to smallest and the first one the value reaches is used,
        // so 1536 uses 1024^1.
        for (localRange = 3; localRange >= 1; localRange--) {
            // Values below 1024 reach no scale, keep dvalue at 0, and return 0.
            if (value >= Math.pow(1024, localRange)) {
                dvalue = value / Math.pow(1024, localRange);
                // Rounding to tenths happens before the int cast, so 1.96 GB rounds to 2.0 and
                // returns 2, while 1.94 GB gives 1.9 and returns 1.
                lvalue = Math.round(dvalue * 10);
                dvalue = lvalue / 10.0;
                break;
            }
        }
        // The cast drops the fractional part, so 5.5 GB returns 5.
        Integer ret = new Integer((int) dvalue);
        return ret;
    }

    /**
     * Maps a user account type string to a label when it exactly equals one of five codes. Any
     * other text, including combinations of those numbers, gives "Normal Account". A null input
     * throws, which setStringData logs.
     */
    private static String getUserAccType(String objVal){
        if(objVal.compareTo("256")==0){
            return "Temp Duplicate Account";
        }
        if(objVal.compareTo("512")==0){
           return "Normal Account";
        }
        if(objVal.compareTo("2048")==0){
           return "Interdomain Trust Account";
        }
        if(objVal.compareTo("4096")==0){
           return "Workstation Trust Account";
        }
        if(objVal.compareTo("8192")==0){
           return "Server Trust Account ";
        }
       // The default matches the label for "512", so stored rows do not separate that code from
       // unlisted ones.
       return "Normal Account";
   }

   /**
    * Maps SID type codes "1" to "9" to labels; "8" and any unlisted value both give "Unknown".
    */
   private static String getUserSIDType(String objVal){
        if(objVal.compareTo("1")==0){
           return "User";
        }
        if(objVal.compareTo("2")==0){
           return "Group";
        }
        if(objVal.compareTo("3")==0){
           return "Domain";
        }
        if(objVal.compareTo("4")==0){
           return "Alias";
        }
        if(objVal.compareTo("5")==0){
           return "Well Known Group";
        }
        if(objVal.compareTo("6")==0){
           return "Deleted Account";
        }
        if(objVal.compareTo("7")==0){
           return "Invalid";
        }
        if(objVal.compareTo("8")==0){
           return "Unknown";
        }
        if(objVal.compareTo("9")==0){
           return "Computer";
        }
       // Null input throws at compareTo and is logged by setStringData, leaving the column unset.
       return "Unknown";
   }

   // Builds a lookup of the class's WMI rows keyed by classID_index_propertyID_userID
   public static Hashtable addWmiDOToMasterHash(int nClassID, DataObject wmiDObj) throws SyMException{

		   // Builds a fresh table on every call, so callers that keep the old reference do not see
		   // the rebuild.
		   String sourceMethod="addWmiDOToMasterHash";
		   Hashtable table = new Hashtable();
           try {
				   // Only rows of the given class are loaded, which keeps the table small for
				   // large software and service lists.
				   Criteria cri = new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"),Integer.valueOf(nClassID), QueryConstants.EQUAL);
				   Iterator doIter = wmiDObj.getRows("WMIFetchedValue",cri);
				   while(doIter.hasNext()){
						Row row = (Row)doIter.next();
						// Keys join class, index, property and user with underscores, for example
						// "5_2_301_0". A later row with the same key replaces the earlier one, and
						// a null USER_ID appears as "null" in the key.
						table.put(nClassID+"_"+row.get("INDEX")+"_"+row.get("PROPERTY_ID")+"_"+row.get("USER_ID"),row);
				   }
				   SyMLogger.debug(logger, sourceClass,sourceMethod, "Table generated for "+ nClassID + " is : "+ table);
           } catch (DataAccessException ex) {
           		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught sym exception in getInvObjectDO(...).", ex);
           		throw new SyMException(1001, ex);
           	} catch (Exception ex) {
           		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
           		throw new SyMException(1001, ex);
          	}
           return table;
   }

   /**
    * Returns the untrimmed PROPERTY_VALUE for the class, index, property and user, read from the
    * master hash. On a miss it rebuilds a table from wmiDObj and tries once more. The rebuilt
    * table lives only in this call, so the caller's table is not updated. A key still missing
    * after the rebuild throws at row.get, is logged, and returns null.
    */
   public static String getPropValueForSWAndService(int nClassID, DataObject wmiDObj, int propertyID, int index, Hashtable table, int user_id){
        String sourceMethod="getPropValueForSWAndService";
		try {
				
	    		SyMLogger.debug(logger, sourceClass, sourceMethod, "Class ID : "+nClassID+", propertyID : "+propertyID+", index : "+index);
	            // The key uses the same layout as addWmiDOToMasterHash, so integer formatting of
	            // the numbers must match the one used there.
	            Row row = (Row)table.get(nClassID+"_"+index+"_"+propertyID+"_"+user_id);
	            if(row != null){
	            		String temp = (String)row.get("PROPERTY_VALUE");
	        			SyMLogger.debug(logger, sourceClass, sourceMethod, 
	    				"Object value for "+nClassID+"_"+index+"_"+propertyID+"_"+user_id+" is : "+temp);
	            		return temp;
	            } else{
		            	SyMLogger.debug(logger, sourceClass, sourceMethod, "Row returned was null.. So trying again.. ");
		            	// Every miss rebuilds the whole class table, so a property absent for many
		            	// indexes repeats the scan each time.
		            	table = addWmiDOToMasterHash(nClassID, wmiDObj);
			            row = (Row)table.get(nClassID+"_"+index+"_"+propertyID+"_"+user_id);
			            // A key that is still missing makes row null here, and the catch below
			            // turns that into a null return.
			            String temp = (String)row.get("PROPERTY_VALUE");
			            SyMLogger.debug(logger, sourceClass, sourceMethod, 
			    				"Object value for "+nClassID+"_"+index+"_"+propertyID+"_"+user_id+" is : "+temp);
			            return temp;
		            }
			}
			catch(Exception ex){
	    		SyMLogger.debug(logger, sourceClass, sourceMethod,
	    				"Exception while getting property value from WMI data : " + ex);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, 
					"Returning null for nClassID : "+nClassID+" propertyID : "+propertyID+" index : "+index);
        	return null;
	}
   
   /**
    * Builds one row of strTableName for the software-like classes, using the hash lookup for
    * speed. columnIter supplies the property-to-column rows. For SOFTWARE, SERVICE, USER,
    * DEVICE_DRIVER and CERTIFICATE, a missing hash entry is retried after a rebuild and then
    * skipped. For any other class rowVal stays null, and reading it throws, which ends as
    * SyMException code 1001.
    */
   public static Row createInvRowByClassIDForSWAndService(DataObject wmiDObj, int nIndex, int nClassID, Hashtable table, Iterator columnIter, 
		   																	String strTableName, int userID) throws SyMException {
       String sourceMethod = "createInvRowByClassIDForSWAndService";
       try {
           Integer objIndexID = new Integer(nIndex);
           Row retRow = new Row(strTableName);
           // columnIter is consumed by this call, so callers need a fresh iterator for each row
           // they build.
           while (columnIter.hasNext()) {
               Row rowProps = (Row) columnIter.next();
               Integer objPropID = (Integer) rowProps.get("PROPERTY_ID");
               String strPropName = (String) rowProps.get("COLUMN_NAME");
               Integer objDatatype = (Integer) rowProps.get("DATATYPE");
               SyMLogger.debug(logger, sourceClass, sourceMethod, "Populating for column name : "
                                       + strPropName);
               Criteria cri1 = null;
               Row rowVal = null;
	
	               // Only these five classes have a lookup path, so callers must pass one of them.
	               if(nClassID==InvObject.SOFTWARE || nClassID==InvObject.SERVICE || nClassID == InvObject.USER || nClassID == InvObject.DEVICE_DRIVER || nClassID == InvObject.CERTIFICATE){
	            	   // An empty table is filled here, but the assignment changes only the local
	            	   // reference; the caller's Hashtable stays empty unless it is the same
	            	   // object that other code fills.
	            	   if(table.isEmpty()){
	            		   SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding master hash table entry for class id "+nClassID);
	            		   table = addWmiDOToMasterHash(nClassID, wmiDObj);
	            		   SyMLogger.debug(logger, sourceClass, sourceMethod, "Added entry for "+nClassID+" and the hash table is "+table);  
	            	   }
	            	   // userID is part of the key, so per-user entries such as user-specific
	            	   // software are found separately from machine-wide ones (user 0).
	            	   rowVal = (Row)table.get(nClassID+"_"+objIndexID+"_"+objPropID+"_"+userID);
	            	   if(rowVal == null){
	            		   SyMLogger.warning(logger, sourceClass, sourceMethod,  "XML Row is null from wmidotable for : "+nClassID+"_"+objIndexID+"_"+objPropID+"_"+"0.. "+" Trying again..");
	            		   // A miss triggers a full rebuild, because the table may have been built
	            		   // before rows for this index were added.
	            		   table = addWmiDOToMasterHash(nClassID, wmiDObj);
	            		   rowVal = (Row)table.get(nClassID+"_"+objIndexID+"_"+objPropID+"_"+userID);
	            		   SyMLogger.debug(logger, sourceClass, sourceMethod, "Added entry for "+nClassID+" and the hash table during retry is "+table);
	            	   }
	            	   // The property may be absent for some instances, so the column is left
	            	   // unset and the loop continues.
	            	   if(rowVal == null){
	            		   SyMLogger.warning(logger, sourceClass, sourceMethod,  "XML Row is null for : "+nClassID+"_"+objIndexID+"_"+objPropID+"_"+" Which might be OS_Location.. Proceeding further");
	            		   continue;
	            	   }
	               }
               
               String strVal = (String) rowVal.get("PROPERTY_VALUE");
               SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI data for " + strPropName + " is : " + strVal);
               if (strVal != null) {
                   // Conversion uses the shared datatype rules, so placeholders become 0 or "--"
                   // exactly as in the Criteria-based builder.
                   retRow = setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
               }
           }

           SyMLogger.debug(logger, sourceClass, sourceMethod, "Formed row : {0}",
        		   new Object[]{retRow});

           return retRow;

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
            throw new SyMException(1001, ex);
        }
    }
   
     /**
      * Hash-based version of createInvRowByClassID. It looks up each column's value under the key
      * class_index_property_0, so only user 0 values are used. The caller supplies a table built
      * by addWmiDOToMasterHash and an iterator of property-to-column rows. Group and share names
      * update the cached maps as in the other builder. COMPUTER rows get extra disk, RAM and
      * percentage columns.
      */
     public static Row createInvRowByClassID(DataObject wmiDObj, int nIndex, int nClassID, Hashtable table, Iterator columnIter) throws SyMException {
         String sourceMethod = "createInvRowByClassID-overloaded";
         try {
             InvDBUtil.getInstance();
             String strTableName = InvDBUtil.getTableName(nClassID);
             // A class with no mapped table returns null before reading the iterator.
             if(strTableName == null){ return null;}
             Row retRow = new Row(strTableName);
 
               while (columnIter.hasNext()) {
                   Row rowProps = (Row) columnIter.next();
                   Integer objPropID = (Integer) rowProps.get("PROPERTY_ID");
                   String strPropName = (String) rowProps.get("COLUMN_NAME");
                   Integer objDatatype = (Integer) rowProps.get("DATATYPE");
                   Row rowVal = null;
             
                 // The user id is fixed at 0 in the key, so per-user values never fill these rows.
                 String str = nClassID+"_"+nIndex+"_"+objPropID+"_"+0;
                 rowVal = (Row)table.get(str);
 
                   // Unlike the software builder, a miss is not retried with a rebuilt table; the
                   // column is left unset.
                   if(rowVal == null){
                       SyMLogger.warning(logger, sourceClass, sourceMethod,  "XML Row is null for criteria : " + str);
                       continue;
                   }
                 
                   String strVal = (String) rowVal.get("PROPERTY_VALUE");
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI data for " + strPropName + " is : " + strVal);
                 if (strVal != null) {
                     // Conversion comes first, so the "--" change below affects only the group and
                     // share map key.
                     retRow = setColumnValueInRow(retRow, strPropName, strVal, objPropID, objDatatype);
                       if (nClassID == InvObject.GROUP || nClassID == InvObject.SERVICE) {
                           if (strVal.trim().length() == 0) {
                               strVal = "--";
                           }
                       }
                       
                       // Both cached maps are reloaded and written back for each value, so entries
                       // added by other builders are kept.
                       HashMap groupsValueID = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvGroupsValueID",2);
                       HashMap sharesValueID = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvSharesValueID",2);
                       if (groupsValueID == null) {
                           groupsValueID = new HashMap();
                       }
                       
                       if (sharesValueID == null) {
                           sharesValueID = new HashMap();
                       }
                       
                       
                       if (nClassID == InvObject.GROUP && objPropID.intValue() == InvObject.GROUP_NAME) {
                           groupsValueID.put(strVal, rowVal.get("VALUE_ID"));
                       } else if (nClassID == InvObject.SHARE && objPropID.intValue() == InvObject.SHARE_NAME) {
                           sharesValueID.put(strVal, rowVal.get("VALUE_ID"));
                       }
                       
                       ApiFactoryProvider.getCacheAccessAPI().putCache("InvGroupsValueID", groupsValueID,2);
                       ApiFactoryProvider.getCacheAccessAPI().putCache("InvSharesValueID", sharesValueID,2);
                 }
                 
                 
             }
         
             // Unlike the other createInvRowByClassID, this version also stores RAM in GB and disk
             // usage percentages.
             if(nClassID == InvObject.COMPUTER){
                 // Both totals cover every logical disk of type 2 or 3, as getHardDiskSpaceInfo
                 // uses no device-id filter for this class.
                 Long diskSize = getHardDiskSpaceInfo(wmiDObj,false, nClassID, nIndex);
                 Long diskFreeSpace =  getHardDiskSpaceInfo(wmiDObj,true, nClassID, nIndex);
                 Long ramMemory = (Long) retRow.get("TOTAL_RAM_MEMORY");
                 
                 // Bytes are rounded to whole GB; for example 256060514304 bytes gives 238.47,
                 // stored as 238.
                 long value1 = Math.round(diskSize /(1024.0*1024.0*1024.0)); 
                 long value2 = Math.round(diskFreeSpace /(1024.0*1024.0*1024.0));
                 // TOTAL_RAM_MEMORY must have been set through setLongData, or unboxing throws;
                 // 17179869184 gives 16384 MB and 16 GB.
                 long value3 = Math.round(ramMemory/(1024.0*1024.0)); 
                 long value4 = Math.round(ramMemory/(1024.0*1024.0*1024.0)); 
                 retRow.set("TOTAL_SIZE_GB", new Integer((int)value1));
                 retRow.set("FREE_SPACE_GB", new Integer((int)value2));
                 retRow.set("TOTAL_RAM_MEMORY_MB", new Integer((int)value3));
                 retRow.set("TOTAL_RAM_MEMORY_GB", new Integer((int)value4));
                 
                 // The percentages are rounded separately; a disk total of 0 gives 0/0.0, which is
                 // NaN, and Math.round returns 0 for it.
                 long diskUsedSpace = diskSize - diskFreeSpace;
                 int diskUsedPercentage = (int)Math.round(diskUsedSpace * 100 / (double)diskSize);
                 int diskFreePercentage = (int)Math.round(diskFreeSpace * 100 / (double)diskSize);
                 retRow.set("DISK_USED_PERCENTAGE",new Integer(diskUsedPercentage));
                 retRow.set("DISK_FREE_PERCENTAGE",new Integer(diskFreePercentage));
                 
             }
 
             SyMLogger.debug(logger, sourceClass, sourceMethod,
                             "Formed row : {0}", new Object[]{retRow});
 
             return retRow;
 
         } catch (Exception ex) {
 
             SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
             throw new SyMException(1001, ex);
         }
     }
     
//  Populates the used/free slot counts and capacity of physical memory
    private static Row setPhyMemDetails(Row retRow,DataObject wmiDObj){
    	// Adds capacity in GB and used and free slot counts to a memory array row. Used slots are
    	// counted from the PHY_MEM rows in the WMI data. Any failure is logged and the row is
    	// returned with whatever was set before it.
    	String sourceMethod = "setPhyMemDetails";
    	try{
	        // MEMORY_TYPE must be present on the row; a null value throws at equalsIgnoreCase and
	        // skips all three columns.
	        String memStr = (String)retRow.get("MEMORY_TYPE");
	    		int memType = 2;
	    		int condition = 1;
	    		// The comparator code passed to the criterion below is 0 when MEMORY_TYPE is "5"
	    		// and 1 otherwise.
	    		if(memStr.equalsIgnoreCase("5")){
	    			condition=0;
	    		}
	    		if(!memStr.equalsIgnoreCase("unknown") && !memStr.equalsIgnoreCase("--"))
	    			memType = Integer.valueOf(memStr);
	            // NO_OF_SLOTS must be a non-null Integer, since it is unboxed into an int.
	            int noOfSlots = (Integer)retRow.get("NO_OF_SLOTS");
	            Criteria classIDCrit = new Criteria(Column.getColumn("WMIFetchedValue","CLASS_ID"),Integer.valueOf(InvObject.PHY_MEM), QueryConstants.EQUAL);
	            Criteria propIDCrit = new Criteria(Column.getColumn("WMIFetchedValue","PROPERTY_ID"),Integer.valueOf(InvObject.PHY_MEM_TYPE), QueryConstants.EQUAL);
	            // The PHY_MEM_TYPE value is compared with the literal "11" using the comparator
	            // code chosen above.
	            Criteria propValCrit = new Criteria(Column.getColumn("WMIFetchedValue","PROPERTY_VALUE"),new String("11"),condition);
	            // The device rows counted are those of the PHY_MEM class, any index and user,
	            // whose type value meets the condition.
	            classIDCrit = classIDCrit.and(propIDCrit.and(propValCrit));
	            // Rows are only counted, never read, so each qualifying device adds one.
	            Iterator iter = wmiDObj.getRows("WMIFetchedValue",classIDCrit);
	            int count=0;
	            while(iter.hasNext()){
	            	Row r = (Row)iter.next();
	            	count ++;
	            }
	            int usedSlots = count;
	            // The free count is not limited to zero, so more counted devices than NO_OF_SLOTS
	            // gives a negative number.
	            int freeSlots = noOfSlots-usedSlots;
	            // CAPACITY must be present; its text form is parsed, so a Long or a numeric string
	            // both work.
	            double capacity = Double.valueOf(retRow.get("CAPACITY").toString());
	            if(capacity != 0){
		            DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		            // Divides by 1024^2 and keeps two decimals. For example, 16777216 gives 16.0.
		            // The format uses fixed symbols with '.' as the decimal separator.
		            capacity = Double.valueOf(twoDForm.format(capacity/(1024.0*1024.0)));
	            }
	            // With zero capacity the division is skipped and 0.0 is stored.
	            retRow.set("CAPACITY_IN_GB", Double.valueOf(capacity));
	            retRow.set("USED_SLOTS", Integer.valueOf(usedSlots));
	            retRow.set("FREE_SLOTS",Integer.valueOf(freeSlots));
    	} catch (Exception ex) {
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught java exception in getInvObjectDO(...).", ex);
        }
        return retRow;
    }
    
    /**
     * Returns the USER_ID of the first WMIFetchedValue row at this class and index, or 0 when no
     * row exists or the lookup fails with DataAccessException.
     */
    public static int getUserIDForIndex(DataObject wmiDO,int index, int classID){
    	String sourceMethod = "getUserIDForIndex";
    	int userID = 0;
    	try{
		    	// Class and index together identify an instance; any of its property rows carries
		    	// the instance's user id.
		    	Criteria criteria = new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"), Integer.valueOf(classID), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("WMIFetchedValue", "INDEX"), Integer.valueOf(index), QueryConstants.EQUAL));
				Row row = wmiDO.getRow("WMIFetchedValue", criteria);
				if(row!=null){
					// The value goes through its text form, so an Integer or a Long column both
					// work.
					userID = Integer.valueOf(String.valueOf(row.get("USER_ID")));
				}
    	}
    	catch (DataAccessException e) {
    		SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException", e);
		}
    	return userID;
    }
    
    //Maps each WMI user id to the component id of the matching system user
 	public static Hashtable getUsersMappingInWmiDO(DataObject wmiDO, long resourceID) {
 		// The mapping uses the user's SID: each non-zero USER_ID in WMIData is matched to the
 		// InvSystemUsers component id whose SID fits.
 		String sourceMethod = "getUsersMappingInWmiDO";
 		Hashtable userHash = new Hashtable();
 		// All InvSystemUsers rows of this computer are loaded once and passed to
 		// getUserComponentID for every user.
 		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
 		Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPUTER_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
 		query.setCriteria(criteria);
 		query.addSelectColumn(new Column(null, "*"));
 		try{
 			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : "+RelationalAPI.getInstance().getSelectSQL(query));
 			DataObject dataObject = SyMUtil.getPersistence().get(query);
 			// USER_ID 0 marks machine-wide data, so it is excluded from the per-user map.
 			Criteria wmiDataCriteria = new Criteria(Column.getColumn("WMIData", "USER_ID"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
 			Iterator iterator = wmiDO.getRows("WMIData", wmiDataCriteria);
 			while(iterator.hasNext()){
 				Row row = (Row)iterator.next();
 				SyMLogger.debug(logger, sourceClass, sourceMethod, "WMIData row : "+row);
 				// Keys are boxed Integers, so callers must look up with an Integer rather than a
 				// Long or a String.
 				int user = Integer.valueOf(String.valueOf(row.get("USER_ID")));
 				// Repeated USER_ID values overwrite the earlier mapping, keeping the last SID
 				// seen.
 				userHash.put(user, InvSystemUsersDataPopulator.getUserComponentID(String.valueOf(row.get("USER_SID")), dataObject));
 			}
 		}
 		catch (DataAccessException e) {
 			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException : ",e);
 		} catch (QueryConstructionException e) {
 			SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException : ",e);
 		}
 		return userHash;
 	}
 	
 	/**
 	 * Returns the SIDs of all WMIData rows with a non-zero USER_ID, in iteration order and with
 	 * repeats kept. A lookup failure is logged and returns what was collected so far. Its log
 	 * lines use the name of getUsersMappingInWmiDO.
 	 */
 	public static ArrayList getSidsFromWmiDO(DataObject wmiDO) {
 		String sourceMethod = "getUsersMappingInWmiDO";
 		ArrayList sidList = new ArrayList();
 		try{
 			// Uses the same non-zero user filter as getUsersMappingInWmiDO, so both methods see
 			// the same set of users.
 			Criteria wmiDataCriteria = new Criteria(Column.getColumn("WMIData", "USER_ID"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
 			Iterator iterator = wmiDO.getRows("WMIData", wmiDataCriteria);
 			while(iterator.hasNext()){
 				Row row = (Row)iterator.next();
 				SyMLogger.debug(logger, sourceClass, sourceMethod, "WMIData row : "+row);
 				// A null SID is added as the text "null" because of String.valueOf.
 				sidList.add(String.valueOf(row.get("USER_SID")));
 			}
 		}
 		catch (DataAccessException e) {
 			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException : ",e);
 		}
 		return sidList;
 	}
 	
 	//Returns the processor family based on the given PROCESSOR_FAMILY_ID
 	public static String getProcessorFamilyFromDB(String processorFamilyId){
 		// Non-numeric ids, unknown ids and query errors all give "--".
 		return getProcessorFamily(processorFamilyId);
 	}
 	
 	//Returns the year of installation based on the given BIOS Release Date property
 	public static Integer getYearOfInstallation(DataObject wmidataDO){
 		// Also used to hold the parsed milliseconds, so when the year check fails the int value of
 		// those milliseconds is returned.
 		Long yearOfInstall = 0L;
 		String sourceMethod = "getYearOfInstallation";
 		// The release date is read from the first BIOS instance with user 0, as epoch milliseconds
 		// in text form.
 		String strVal = getPropertyValueFromWMIData(InvObject.BIOS, wmidataDO, InvObject.BIOS_RELEASE_DATE, 1, 0);
 		// A missing value becomes "0", which lands in 1970, fails the year check, and returns 0.
 		if(strVal == null){
 			strVal = "0";
 		}
 		try {
			yearOfInstall = new Long(strVal);
			Date date=new Date(yearOfInstall.longValue());
			Calendar cobj=Calendar.getInstance();
			cobj.clear();
			cobj.setTime(date);
			Calendar cobj1=Calendar.getInstance();
			cobj1.clear();
			cobj1.setTime(new Date(System.currentTimeMillis()));
										
			int releaseYr = cobj.get(Calendar.YEAR);

			//Only release years from 2000 up to the current year are accepted
			if(releaseYr<=cobj1.get(Calendar.YEAR) && releaseYr>=2000){
				// The accepted year replaces the milliseconds; for example 1277942400000 returns
				// 2010.
				yearOfInstall = new Long(cobj.get(Calendar.YEAR));
			}
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while parsing " + strVal + " as bios release date");
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
		}
 		// A non-numeric release date fails before any assignment and returns the initial 0.
 		return yearOfInstall.intValue();
 	}
 	
 	/**
 	 * Normalises "" and "-" to "--", leaving other text unchanged; a null input throws.
 	 */
 	public static String getPropertyValue(String value){
 		if(value.equalsIgnoreCase("") || value.equalsIgnoreCase("-")){
 			value = "--";
 		}
 		return value;
 	}
 	
 	/**
 	 * Parses the text as a Long, with "--", "-" and "" meaning 0. Null input or other non-numeric
 	 * text throws.
 	 */
 	public static Long getLongValue(String value){
 		return new Long(value.equalsIgnoreCase("--") || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("")?"0":value);
 	}
    
}
