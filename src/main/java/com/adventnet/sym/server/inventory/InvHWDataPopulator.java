/*
 * Reconciles one computer's scanned hardware data with the stored inventory, one component type at
 * a time, skipping four excluded type codes. For each type, populateHWData loads the stored rows.
 * On a non-first scan it calls deleteRemovedComponent to drop stored components the scan no longer
 * shows. It then matches each scanned entry to an InvHW row and to an unclaimed InvHWComponent
 * row. Matched entries are compared field by field by the is...DataModified helpers and saved with
 * DataAccess.update; unmatched entries become new rows saved with DataAccess.add. Deletions and
 * additions both add audit hashtables to the returned list, and two static locks serialize the
 * database writes across threads.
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
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Has only static members; the only state it keeps between calls is the two lock objects, the
 * logger and the class label.
 */
public class InvHWDataPopulator
{
    /**
     * Passed as the class label to every SyMLogger call in this class.
     */
    private static String sourceClass = "InvHWDataPopulator";
    //Locks serializing the DB add and update of hardware data.
    private static final Integer HW_ADD_LOCK = new Integer(1); 
    /**
     * Each new Integer(1) is a separate object, so the two locks are separate monitors even though
     * they hold equal values. Two adds, or two updates, cannot run at once, but an add and an
     * update can overlap.
     */
    private static final Integer HW_UPDATE_LOCK = new Integer(1); 
    
    /**
     * Logger.getLogger returns the same logger for the same name, so this output goes to the
     * shared "InventoryLog" logger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");


    /**
     * Populates the hardware details of the component types found in invComponentsTypeDO
     * (except the excluded types) and returns the history details as a List.
     * @param wmiDO DataObject containing all the Hardware WMI details scanned and parsed
     * @param strComputer string containing the computer name
     * @param resourceID Long containing the computer id 
     * @param isFirstScan boolean value indicating if first Scan or not
     * @param custid Long containing the customer id
     * @param domainName string containing the domain name
     * @param invComponentsTypeDO DataObject holding the InvComponentType rows
     * @param isUserData boolean value used for retrieving user data related to Hardware  usage
     * @return List an ArrayList containing the history data
     * @throws SyMException
     */
    public static List populateHWData(DataObject wmiDO, String strComputer, Long resourceID, boolean isFirstScan, Long custid, String domainName, DataObject invComponentsTypeDO, boolean isUserData)
        throws SyMException
    {
        String sourceMethod = "populateHWData";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
        // Set to each component type's code in turn; it selects the scan entries, the stored table
        // and the class-specific comparison for that pass.
        int nClassID;
        boolean bWMIDataNotInSync = false;
        // Reset for every scanned index; values above 0 tie an entry to a user through
        // userMapping, and 0 means no user link.
        int user_id = 0;
        HashMap processedCompIds;
        Column column;
        Criteria criteria;
        // Rebuilt from wmiDO on every component-type pass and used to look up user links with
        // Integer keys (user_id values).
        Hashtable userMapping = new Hashtable();
        List lisHistory = new ArrayList();
        List lisIndexes;
        Integer category = null;
        Integer type = null;
        String i18n = null;
        long manufacturerId = 0;
        try
        {
            // Process every component type except the excluded ones
            int arr[] = { 1, 20, 24, 18 };
            // NOT_IN over the four codes, so every other InvComponentType row in
            // invComponentsTypeDO is processed, in the order the iterator returns them.
            criteria = new Criteria(Column.getColumn("InvComponentType", "COMPONENT_TYPE"), arr, QueryConstants.NOT_IN);
            Iterator iter = invComponentsTypeDO.getRows("InvComponentType",criteria);
            while(iter.hasNext())
            {
                
                // Fresh for each component type, so getHWCompRow stops two scanned entries of the
                // same type from claiming the same stored component, but places no limit across
                // types.
                processedCompIds = new HashMap();
                Row compTypeRow = (Row)iter.next();
                Integer compType = (Integer) compTypeRow.get("COMPONENT_TYPE");
                
                nClassID = compType.intValue();
                String obj = InvDBUtil.getInvObjectName(nClassID);
                SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer+" : Population started for "+obj+" data!!");
                // Recomputed on every pass even though wmiDO and resourceID do not change between
                // passes.
                userMapping = InvWMIDataHandler.getUsersMappingInWmiDO(wmiDO, resourceID);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping : "+userMapping);
                
                try
                {
                    // A null index list is treated as a failure. The throw is caught by the catch
                    // below, logged and rethrown, then wrapped again by the outer catch, so the
                    // remaining component types are not processed.
                    lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);
                    if (lisIndexes == null)
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, strComputer+": Problem in getting the indexes of : "+obj);
                        throw new SyMException(1001, 
                                new Exception("Problem in getting the indexes of : "+obj+" in : "+strComputer));
                    }
                    boolean bIsModified = false;  
                    int size = lisIndexes.size();
                    // An empty list only logs a warning; processing goes on, so on a non-first
                    // scan the deletion pass still runs against a scan with no entries of this
                    // type.
                    if(size == 0) 
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, obj+" data absent in WMI data for : "+strComputer);
                    }
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of "+obj+" present in WMI data are : "+size);
                    // Mapped logical disks are loaded per user, with the isUserData flag and the
                    // SIDs found in wmiDO; every other type is loaded through getInventoryDataInDB
                    // with false.
                    DataObject dobj = (nClassID == InvObject.MAPPED_LOGICAL_DISK)?
                            InvDBUtil.getUserInventoryDataInDB(strComputer, resourceID, nClassID, custid, Boolean.valueOf(isUserData), InvWMIDataHandler.getSidsFromWmiDO(wmiDO)) : 
                            InvDBUtil.getInventoryDataInDB(strComputer, resourceID, nClassID, custid, Boolean.valueOf(false));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "{0} DataObject from DB : {1}", new Object[] { obj, dobj });
                    
                    //If it is not the first scan, delete removed components
                    if(isFirstScan == false)
                    {
                        // Runs before the add and update loop, so deletion entries come first in
                        // the history list for each type. The returned list holds one audit
                        // Hashtable per removed InvHWComponent row.
                        List deletedList = deleteRemovedComponent(strComputer, wmiDO, dobj, nClassID, custid,
                                                                   domainName, userMapping);
                        if (deletedList.size() > 0)
                        {
                            lisHistory.addAll(deletedList);
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Hardware history list with deleted details: {0}", new Object[] { lisHistory });
                    }
    
                    // Each pass handles one scanned entry; index is its position inside wmiDO, not
                    // a counter.
                    for (int i=0; i<size; i++)
                    {
                        // Starts at 0 for each entry; it becomes 4 below when no InvHW row exists
                        // yet, and 1 later for a new component on a non-first scan.
                        int operType = 0;
                        int index = ((Integer)lisIndexes.get(i)).intValue();
                        user_id = InvWMIDataHandler.getUserIDForIndex(wmiDO, index, nClassID);
                        String strName = InvWMIDataHandler.getHWName(wmiDO, nClassID, index, user_id);
                        // Fixed category value 2, also used by getInvComponentRow's filter, so new
                        // InvComponent rows are found by that lookup on later scans.
                        category = new Integer(2);
                        type = new Integer(nClassID);  
                        String strDeviceID = InvWMIDataHandler.getDeviceID(wmiDO, nClassID, index, user_id);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Index : "+index+" --> HW Name : "+strName);
                        //Entries without a name are skipped
                        if (strName == "")
                        {
                            SyMLogger.info(logger, sourceClass, sourceMethod, "HW Name retrieved is (empty). So continuing without processing");
                            continue;
                        }
                        Row hwRow = null;
                        // The manufacturer id is part of the InvHW match key, so the same hardware
                        // name from two manufacturers gives two separate InvHW rows.
                        manufacturerId = InvWMIDataHandler.getManufacturerID(wmiDO, nClassID,
                                                                         index, user_id);
                        // getHWRowInDO searches dobj first and then the database. It also returns
                        // null when it hits an exception, and that case too leads to a new InvHW
                        // row here.
                        hwRow = getHWRowInDO(dobj, strName, type, custid,
                                                                  new Long(manufacturerId));
                        if (hwRow == null)
                        {
                            // Marks the entry as carrying new hardware; this value survives the
                            // operType == 0 check further down and reaches getHWAuditData.
                            operType = 4;
                            hwRow = new Row("InvHW");
                            hwRow = InvWMIDataHandler.setManufacturerID(wmiDO, nClassID, index, hwRow, user_id);
                            // The new InvHW row is only built here; it is not put into newdobj,
                            // and only its HW_ID is copied into the new InvHWComponent row.
                            hwRow = InvDBUtil.getInvHWRow(hwRow, strName, type, custid);
                        }
    
                        Row componentRow, hwCompRow;
                        Iterator hwCompRows = null;
                        componentRow = hwCompRow = null;
                        // With no stored data for this type, matching is skipped; componentRow and
                        // hwCompRow stay null, and the entry goes to the add path below.
                        if(dobj != null && !dobj.isEmpty())
                        {
                            Long hwID = (Long)hwRow.get("HW_ID");
                            if(nClassID == InvObject.MONITOR)
                            {
                                // Property position 0 is passed in place of user_id, so monitor
                                // serials are read without a user.
                                String serialNo = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmiDO, InvObject.MONITOR_SERIAL_NUMBER, index, 0);
                                // A null, empty or "-" serial is looked up as "--", so monitors
                                // without a serial match stored rows saved with that placeholder.
                                if(serialNo == null || serialNo.equalsIgnoreCase("") || serialNo.equalsIgnoreCase("-")) {
                                    serialNo = "--";
                                }
                                hwCompRows = getInvHWComponentRow(strComputer, dobj, hwID, strDeviceID,serialNo);
                            }
                            else
                            {
    										  // Non-monitor entries are matched on HW_ID and
    										  // DEVICE_ID, and also on user ownership when user_id
    										  // maps to a user component.
    										  hwCompRows = getInvHWComponentRow(strComputer,
    												  dobj, hwID, strDeviceID,user_id, userMapping);
    										  }
                                               

                            if(hwCompRows != null)
                            {
                                // Claims the first unclaimed row. Example: stored rows with
                                // COMPONENT_ID 10 and 11 both match; the first scanned entry
                                // claims 10, the second claims 11, and a third gets null and is
                                // added as new.
                                hwCompRow = getHWCompRow(hwCompRows, processedCompIds);

                                if(hwCompRow != null)
                                {
                                    Long compID = (Long)hwCompRow.get("COMPONENT_ID");
                                    //Existing row fetched; check it for updates
                                    componentRow = getInvComponentRow(strComputer, resourceID, dobj, compID);
                                    SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer+"-> "+obj+" data already present in DB! : "+componentRow);
                                    String statusInDB, statusInWMI;
                                    statusInDB = statusInWMI = null;
    
                                    // Network adapters carry no COMPONENT_STATUS, so status is
                                    // neither compared here nor set on new rows.
                                    if(nClassID != InvObject.NWADAPTER)
                                    {
                                        statusInDB = (String)hwCompRow.get("COMPONENT_STATUS");
                                        statusInWMI = InvWMIDataHandler.getHWComponentStatus(wmiDO, strComputer, nClassID, index, false, user_id);
                                        // A null scanned status keeps the stored value; otherwise
                                        // compareTo is an exact, case-sensitive comparison.
                                        if (statusInWMI != null && statusInDB.compareTo(statusInWMI) != 0)
                                        {
                                            hwCompRow.set("COMPONENT_STATUS", statusInWMI);
                                            bIsModified = true;
                                        }
                                        
                                        // For CD-ROM, USB and USB hub entries, calling
                                        // getHWComponentStatus with true gives the status
                                        // description, which is kept in its own column.
                                        if(nClassID == InvObject.CDROM || nClassID == InvObject.USB || nClassID == InvObject.USBHUB)
                                        {
                                            statusInDB = (String)hwCompRow.get("COMPONENT_STATUS_DESCRIPTION");
                                            statusInWMI = InvWMIDataHandler.getHWComponentStatus(wmiDO, strComputer, nClassID, index, true, user_id);
                                            if (statusInWMI != null && statusInDB.compareTo(statusInWMI) != 0)
                                            {
                                                hwCompRow.set("COMPONENT_STATUS_DESCRIPTION", statusInWMI);
                                                bIsModified = true;
                                            }
                                        }
                                    }
                                    
                                    String descInDB = null;
                                    String descInWMI = InvWMIDataHandler.getHWComponentDesc(wmiDO, strComputer, nClassID, index, user_id);
                                    // The description is compared only when the scan provides one,
                                    // so a missing description never clears the stored value.
                                    if(descInWMI != null)
                                    {
                                        descInDB = (String)hwCompRow.get("COMPONENT_DESC");
                                        if (descInDB.compareTo(descInWMI) != 0)
                                        {
                                            hwCompRow.set("COMPONENT_DESC", descInWMI);
                                            bIsModified = true;
                                        }
                                    }
                                    
                                                                    
                                    if (bIsModified)
                                    {
                                        // updateRow only marks the row in dobj; nothing is written
                                        // until DataAccess.update below, which sends the whole
                                        // dobj.
                                        dobj.updateRow(hwCompRow);
                                    }
    
                                    Row dbRow = null;
                                
                                    if (nClassID == InvObject.USB || nClassID == InvObject.SOUNDDEV || nClassID == InvObject.BATTERY || 
                                            nClassID == InvObject.IDE)
                                    {
                                        //no object table for this class
                                    }
                                    else{
                                    // The class's own table holds the detail row, keyed by the
                                    // same COMPONENT_ID as InvHWComponent.
                                    String strTable = InvDBUtil.getTableName(nClassID);
                                    column = Column.getColumn(strTable, "COMPONENT_ID");
                                    criteria = new Criteria(column, compID, QueryConstants.EQUAL);
                                    dbRow = dobj.getRow(strTable, criteria);
                                    
                                    // When no detail row exists, only the InvHWComponent changes
                                    // made above are saved.
                                    if (dbRow != null)
                                    {
                                        //check for data changes in different classes !!!
                                        if (nClassID == InvObject.PRINTER)
                                        {
                                            // Each class-specific helper changes dbRow in place
                                            // and returns it when any field differs, or null when
                                            // nothing changed.
                                            Row row = isPrinterDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.PROCESSOR)
                                        {
                                            Row row = isProcessorDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.NWADAPTER)
                                        {
                                            Row row = isNWAdapterDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                                // Also appends the adapter's COMPONENT_ID and a
                                                // comma to the shared buffer in InvDataPopulator,
                                                // giving e.g. "15,22," after two changed adapters.
                                                InvDataPopulator.hwComponentsUpdated.append(row.get("COMPONENT_ID")+",");
                                            }
                                        }
                                        else if (nClassID == InvObject.VIDEOCONT)
                                        {
                                            Row row = isVideoControllerDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.MODEM)
                                        {
                                            Row row = isModemDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.BIOS)
                                        {
                                            Row row = isBIOSDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.MOTHER_BOARD)
                                        {
                                            Row row = isMotherBoardDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else if (nClassID == InvObject.MAPPED_LOGICAL_DISK)
                                        {
                                            Row row = isMappedDriveDataModified(wmiDO, dbRow, index, user_id);
                                            if (row != null)
                                            {
                                                bIsModified = true;
                                                dobj.updateRow(row);
                                            }
                                        }
                                        else
                                        {
                                            // Classes without their own helper are compared as
                                            // whole rows: a row built from the scan is checked
                                            // against the stored one by isWMIDataSyncWithDB.
                                            if (isHWDataModified(strComputer, wmiDO, nClassID, index, dobj, compID))
                                            {
    											if (nClassID == InvObject.LOGDISK) {
    												// A changed logical disk sets the static flag
    												// InvDataPopulator.isAlertGenNeeded, which is shared
    												// by everything that reads it.
    												InvDataPopulator.isAlertGenNeeded = Boolean.TRUE;
    											}
                                                bIsModified = true;
                                                Row parsedRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID);
                                                Column hwCol = Column.getColumn(strTable,"COMPONENT_ID");
                                                Criteria hwCrit = new Criteria(hwCol,compID,QueryConstants.EQUAL);
                                                Row tempRow = dobj.getRow(strTable,hwCrit);
                                                // setAll copies every value of the parsed row,
                                                // including its COMPONENT_ID, so the next line sets
                                                // the key back to compID; without it the stored row
                                                // would lose its link to InvHWComponent.
                                                tempRow.setAll(parsedRow.getValues());
                                                tempRow.set("COMPONENT_ID",compID);
                                                dobj.updateRow(tempRow);
                                            }
                                        }
                                    }
                                    }
                                    if (bIsModified)
                                    {
                                        SyMLogger.debug(logger, sourceClass, sourceMethod, obj+" data is modified.");
                                        SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to be 'updated' in DB : {0}", new Object[] { dobj });
                                        // The same dobj is reused for every entry of this type, so
                                        // each modified entry writes the whole object again, with
                                        // all changes made so far, under the update lock.
                                        synchronized(HW_UPDATE_LOCK)
    									{
    										DataAccess.update(dobj);
    									}
                                     }	
                                    
                                }
                            }
                        }
                        // Add path: reached when stored data is empty, when nothing matched, when
                        // every match was already claimed, or when no InvComponent row was found.
                        if (componentRow == null || hwCompRow == null)
                        {
                            Row newComponentRow = new Row("InvComponent");
                            newComponentRow.set("COMPUTER_ID", resourceID);
                            newComponentRow.set("COMPONENT_CATEGORY", category);
                            Row newHWCompRow = new Row("InvHWComponent");
                            // The COMPONENT_ID read from the new InvComponent row is copied into
                            // every child row, the user link and the detail row, so one add links
                            // them all.
                            newHWCompRow.set("COMPONENT_ID", newComponentRow.get("COMPONENT_ID"));
                            newHWCompRow.set("COMPUTER_ID", resourceID);
                            newHWCompRow.set("HW_ID", hwRow.get("HW_ID"));
                            if (nClassID != InvObject.NWADAPTER)
                            {
                                newHWCompRow.set("COMPONENT_STATUS", InvWMIDataHandler.getHWComponentStatus(wmiDO, strComputer, 
                                                                              nClassID, index, false, user_id));
                                if(nClassID == InvObject.CDROM || nClassID == InvObject.USB || nClassID == InvObject.USBHUB)
                                {
                                    String statusDescInWMI = InvWMIDataHandler.getHWComponentStatus(wmiDO, strComputer, nClassID, index, true, user_id);
                                    newHWCompRow.set("COMPONENT_STATUS_DESCRIPTION", statusDescInWMI);
                                }
                            }
                            String descInWMI = InvWMIDataHandler.getHWComponentDesc(wmiDO, strComputer, nClassID, index, user_id);
                            if(descInWMI != null)
                            {
                                newHWCompRow.set("COMPONENT_DESC", descInWMI);
                            }
                            // DEVICE_ID is saved so later scans can match this component on HW_ID
                            // and DEVICE_ID.
                            newHWCompRow.set("DEVICE_ID", strDeviceID);
                            Row objectRow = null;
                            DataObject newdobj = DataAccess.constructDataObject();
                            newdobj.addRow(newComponentRow);
                            newdobj.addRow(newHWCompRow);
                            Row hwUserRow = null;
                            DataObject userSWDobj = DataAccess.constructDataObject();
                            // A user link is made only for user_id > 0 with an entry in
                            // userMapping; autoboxing makes this the same Integer-keyed lookup as
                            // the new Integer(user_id) calls.
                            if(user_id > 0 && 
                            		userMapping.get(user_id) != null) {
	 							hwUserRow = new Row("InvHWInstalledToUserRel");
	 							SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : "+userMapping.get(new Integer(user_id)));
	 							hwUserRow.set("HW_INSTALLED_ID", newComponentRow.get("COMPONENT_ID"));
	 							hwUserRow.set("USER_COMPONENT_ID", userMapping.get(new Integer(user_id)));
	 							// The link row goes into a separate DataObject, added after
	 							// newdobj inside the same lock, so the component row is written
	 							// first.
	 							userSWDobj.addRow(hwUserRow);
	 							SyMLogger.debug(logger, sourceClass, sourceMethod, "userHWDobj : "+userSWDobj);
	 						}
                            if(nClassID == InvObject.USB || nClassID == InvObject.SOUNDDEV || nClassID == InvObject.BATTERY || 
                                    nClassID == InvObject.IDE)
                            {
                                //no object table for this class
                            }
                            else{
                            // The detail row is built from the scan, then given the new
                            // COMPONENT_ID; the four classes without a table keep objectRow null,
                            // and that null is passed to the audit call.
                            objectRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID);
                            objectRow.set("COMPONENT_ID",newComponentRow.get("COMPONENT_ID"));
                            newdobj.addRow(objectRow);
                            }
                            boolean isHwAdded = true;
							// No history entry for hardware already present in DB
							if(nClassID == InvObject.USBHUB || nClassID == InvObject.KEYBOARD ){
								// The check runs before the add below, so it sees only rows
								// already saved; it queries the database only when dobj is null or
								// empty.
								if(checkHWExists(hwRow,newHWCompRow,resourceID,dobj,nClassID)){
									 isHwAdded = false;
								}
							}
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to be 'added' for "+obj+" : {0} ", new Object[] { newdobj });
                            synchronized(HW_ADD_LOCK)
							{
								// Both adds run inside HW_ADD_LOCK, so concurrent scans cannot
								// interleave their inserts.
								DataAccess.add(newdobj);
								if(!userSWDobj.isEmpty()){
									DataAccess.add(userSWDobj);
								}
							}
                            // Worked cases: an existing InvHW row on a first scan keeps 0; an
                            // existing InvHW row on a later scan becomes 1; a new InvHW row keeps
                            // 4 on any scan.
                            if(!isFirstScan && operType == 0)
                            {//not first scan
                                operType = 1;
                            }
							if(isHwAdded){
								InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
								// The audit record uses the InvHW row, the detail row, the
								// operType and the new InvHWComponent row; a null result is
								// skipped and adds nothing to the list.
								Hashtable hash = historyObj.getHWAuditData(null, null, null, hwRow,
									  objectRow, operType, newHWCompRow, null);
								if(hash != null){
									lisHistory.add(hash);
								}	
								
							}
							
                            bWMIDataNotInSync = true;
                        }
                                
                    }
    
                    SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer+" : Population completed for "+obj+" data!!");
                }		
                catch (Exception ex)
                {
                    // Any failure inside one component type, including the index-list exception
                    // above, is logged with the computer and type names before it is rethrown.
                    SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+" : Error occured while populating "+obj+" data!!", ex);
                    throw new SyMException(1001, ex);
                }
                
            }
        }
        catch ( Exception ex)
            {
        	// Wraps again, so a caller gets a SyMException whose cause may itself be a
        	// SyMException. Rows already added or updated for earlier entries are not rolled back
        	// here.
        	throw new SyMException(1001, ex);
            }
   
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Hardware history list with all details: {0}", new Object[] { lisHistory });
        // Holds, per type, deletion entries followed by addition entries; updates to existing
        // components produce no history entries.
        return lisHistory;
    }

	/**
	 * Checking whether the Hardware which about to add is existing already or not(Avoid Duplicates) in Database.
	 * The check is done only when dobj is null or empty.
	 * @param newHWRow new HW row to be added to add table
	 * @param newHWCompRow new HW Comp row to be added to InvHWComponent Table
	 * @param resourceID ResourceID of the Device
	 * @param dobj  DataObject of the existing inventory data for this component type
	 * @param compType component type of the hardware
	 * @return true if the hardware already exists in the database
	 */
	private static boolean checkHWExists(Row newHWRow, Row newHWCompRow, Long resourceID, DataObject dobj, int compType) {
		String sourceMethod = "checkHWExists";
		// When dobj has rows, no query runs and the method returns false, so the entry gets a
		// history record.
		if (dobj == null || dobj.isEmpty()) {
			SelectQuery sq = new SelectQueryImpl(new Table("InvHW"));
			Criteria crit1 = new Criteria(Column.getColumn("InvHW", "COMPONENT_TYPE"), compType, QueryConstants.EQUAL);
			Criteria hwNameCri = new Criteria(Column.getColumn("InvHW", "HW_NAME"), newHWRow.get("HW_NAME"), QueryConstants.EQUAL);
			Criteria resIdCri = new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID , QueryConstants.EQUAL);
			Criteria devIdCri = new Criteria(Column.getColumn("InvHWComponent", "DEVICE_ID"), newHWCompRow.get("DEVICE_ID"), QueryConstants.EQUAL);
			// Inner join on HW_ID, so a match needs an InvHW row of this type and name that has an
			// InvHWComponent on this computer with the same DEVICE_ID.
			sq.addJoin(new Join("InvHW", "InvHWComponent", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.INNER_JOIN));
			sq.setCriteria(crit1.and(resIdCri).and(hwNameCri).and(devIdCri));
			sq.addSelectColumn(new Column(null, "*"));
			try {
				// Any returned row counts as already existing; the number of rows does not matter.
				DataObject dataObject = DataAccess.get(sq);
				if (dataObject != null && !dataObject.isEmpty()) {// Already Exist
					return true;
				} else {
					return false;
				}
			} catch (DataAccessException e) {
				// A database error is logged and falls through to false, so the hardware is
				// treated as new and audited.
				SyMLogger.error(logger, sourceClass, sourceMethod, "Error occured while checking the exisitng hardware : ", e);
			}
		}
		return false;
	}
    
    /**
     * Retrives the InvHWComponent Object from DataObject

     * @param strComputer string containing the Computer name
     * @param dobj DataObject from which the InvHWComponent Object must be obtained
     * @param hwID Long containing the HW Id
     * @param deviceID string containing the device ID
     * @param user_id integer containing the user ID
     * @param userMapping Hashtable containing the user mapping details
     * @return Iterator Object of the obtained object
     * @throws SyMException
     */
    public static Iterator getInvHWComponentRow(String strComputer, DataObject dobj, Long hwID, String deviceID, 
    		int user_id, Hashtable userMapping)
        throws SyMException
    {
        String sourceMethod = "getInvHWComponentRow";
        try
        {
            Column col1 = Column.getColumn("InvHWComponent", "HW_ID");
            Criteria crit1 = new Criteria(col1, hwID, QueryConstants.EQUAL);
            Column col2 = Column.getColumn("InvHWComponent", "DEVICE_ID");
            Criteria crit2 = new Criteria(col2, deviceID, QueryConstants.EQUAL);
            // Base match: same InvHW row and same DEVICE_ID; the user filter below narrows it
            // further.
            crit1 = crit1.and(crit2);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "user_id : "+user_id);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping : "+userMapping);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : "+userMapping.get(new Integer(user_id)));
			if( user_id > 0)
			{
				// String.valueOf turns a missing mapping into the text "null", which is why that
				// text is tested instead of a null reference.
				String userMappedID = String.valueOf(userMapping.get(new Integer(user_id)));
				if(userMappedID != null && !userMappedID.equalsIgnoreCase("null"))
				{
					// Example: userMapping {3 → 57} and user_id 3 give "57", then 57L, and matches
					// are limited to the COMPONENT_IDs that getUserHWMapping returns for 57. A
					// user_id with no mapping adds no user filter.
					long userComponentID = Long.parseLong(userMappedID);
					crit1 = crit1.and( 
									 new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"),
													InvDBUtil.getInstance().getUserHWMapping(new Long(userComponentID)), 
													QueryConstants.IN)
					 );
				}
			}
			
            // Filters the rows already loaded into dobj in memory; it does not query the database.
            Iterator iterator = dobj.getRows("InvHWComponent", crit1);
            return iterator;
        }
        catch (Exception ex)
        {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : "+dobj);
            SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+": Error occured for Device ID : "+deviceID, ex);
            // Failures, including a mapped id that is not a valid long, are logged together with
            // the whole dobj and then wrapped in a SyMException.
            throw new SyMException(1001, ex);
        }
    }
    
    // Monitor components are matched by serial number as well
    public static Iterator getInvHWComponentRow(String strComputer, DataObject dobj, Long hwID, String deviceID, String serialNo)
         throws SyMException
    {
         String sourceMethod = "getInvHWComponentRow";
         try
         {
             Column col1 = Column.getColumn("InvHWComponent", "HW_ID");
             Criteria crit1 = new Criteria(col1, hwID, QueryConstants.EQUAL);
             Column col2 = Column.getColumn("InvHWComponent", "DEVICE_ID");
             Criteria crit2 = new Criteria(col2, deviceID, QueryConstants.EQUAL);
             Column col3 = Column.getColumn("InvMonitor", "SERIAL_NUMBER");
             Criteria crit3 = new Criteria(col3, serialNo, QueryConstants.EQUAL);
             
             // First collects the COMPONENT_IDs of the monitor detail rows whose SERIAL_NUMBER
             // equals serialNo, since the serial lives in InvMonitor, not in InvHWComponent.
             Iterator iterator = dobj.getRows("InvMonitor", crit3);
             ArrayList compIds = new ArrayList();
             while(iterator.hasNext())
              {
                  Row row = (Row)iterator.next();
                  if(row != null)
                  {
                      compIds.add(row.get("COMPONENT_ID"));
                  }
              }
             
             Criteria criteria  = new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), compIds.toArray(), QueryConstants.IN);
             
             // A component must match on HW_ID, DEVICE_ID and have one of the collected
             // serial-matching ids.
             iterator = dobj.getRows("InvHWComponent", crit1.and(crit2).and(criteria));
             return iterator;
         }
         catch (Exception ex)
         {
             SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : "+dobj);
             SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+": Error occured for Device ID : "+deviceID, ex);
             throw new SyMException(1001, ex);
         }
    }
    

    /**
     * Retrives the InvComponent Row object from the DataObject
     * @param strComputer string containing the computer name
     * @param resourceID Long containing the resourceID
     * @param dobj Data object from which the invcomponent rows must be got
     * @param id Long containing the component id
     * @return Row object containing the InvComponent rows
     * @throws SyMException
     */
    private static Row getInvComponentRow(String strComputer, Long resourceID, DataObject dobj, Long id)
        throws SyMException
    {
        String sourceMethod = "getInvComponentRow";
        try
        {
            Column col1 = Column.getColumn("InvComponent", "COMPONENT_CATEGORY");
            Column col2 = Column.getColumn("InvComponent", "COMPUTER_ID");
            Column col3 = Column.getColumn("InvComponent", "COMPONENT_ID");
            // Category 2 is the value populateHWData gives every new InvComponent row.
            Criteria crit1 = new Criteria(col1, new Integer(2), QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(col2, resourceID, QueryConstants.EQUAL);
            Criteria crit3 = new Criteria(col3, id, QueryConstants.EQUAL);
            crit1 = crit1.and(crit2);
            crit1 = crit1.and(crit3);
            // Searches only the loaded dobj; returns null when no row has this category, computer
            // and id together.
            Row row = dobj.getRow("InvComponent", crit1);
            return row;
        }
        catch (Exception ex)
        {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : "+dobj);
            SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+": Error occured.", ex);
            throw new SyMException(1001, ex);
        }
    }


    /**
     * Returns true when the stored detail row for compID differs from a row freshly built from the
     * scan entry, as judged by isWMIDataSyncWithDB. Returns false when the class has no table
     * name, and wraps any error in a SyMException.
     */
    private static boolean isHWDataModified(String strComputer, DataObject wmiDO, int nClassID, int index, DataObject dobj, Long compID)
        throws SyMException
    {
        String sourceMethod = "isHWDataModified";   
        boolean bRet = false;
        try 
        {
            String strTable = InvDBUtil.getTableName(nClassID);
            if (strTable == null) return bRet;
    
            Column column = Column.getColumn(strTable, "COMPONENT_ID");
            Criteria criteria = new Criteria(column, compID, QueryConstants.EQUAL);
            Row dbRow = dobj.getRow(strTable, criteria);
            Row parsedRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID);
            if (InvWMIDataHandler.isWMIDataSyncWithDB(parsedRow, dbRow ,nClassID) == false) { bRet = true; }
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+": Error occured for DataObject : "+dobj, ex);
            throw new SyMException(1001, ex);
        }
        return bRet;
    }
    
    /**
     * Looks up a manufacturer first in the loaded dobj and then in persistence. Returns null when
     * neither has the row, and also on any exception, which is logged and not rethrown.
     */
    public static Row getManufacturerRow(String strComputer, DataObject dobj, Object manufacturerID){
    	String sourceMethod = "getManufacturerRow";
        try 
        {
        	Criteria manCri = new Criteria(new Column("InvManufacturer","MANUFACTURER_ID"), manufacturerID , QueryConstants.EQUAL);        	
        	Row hwManRow = dobj.getRow("InvManufacturer", manCri);
        	if(hwManRow == null){
        		DataObject dataObject = SyMUtil.getPersistence().get("InvManufacturer", manCri);
        		if(dataObject != null && !dataObject.isEmpty()){
        			hwManRow = dataObject.getRow("InvManufacturer");
        		}
        	}
        	return hwManRow;
        }
        catch (Exception ex){        	
            SyMLogger.error(logger, sourceClass, sourceMethod, strComputer+": Error occured for DataObject : "+dobj, ex);
        }
        return null;
    }
    
    /**
     * Removes stored components of one type that the scan no longer shows, and returns one audit
     * Hashtable per removal. A stored component is kept only if its name, device id, manufacturer
     * (where the class has one) and, for monitors, serial still match a scan entry. Each removal
     * also writes mail and access-log entries before the database delete.
     */
    private static List deleteRemovedComponent(String strComputer, DataObject wmiDO, DataObject dobj, int nClassID, Long custid, String domainName, Hashtable userMapping)
        throws SyMException
    {
        String sourceMethod = "deleteRemovedComponent";
        // Reverses userMapping into component id → user key, so each stored component can be
        // checked against the scan entries of its own user.
        Hashtable newMapping = getModifiedHashTable(userMapping);
        try
        {
            List lisDeletedHistory = new ArrayList();
            Column column = Column.getColumn("InvHW", "COMPONENT_TYPE");
            Criteria crit = new Criteria(column, new Integer(nClassID), QueryConstants.EQUAL);
            // Shared across every InvHW row of this type: each kept component records its matched
            // scan index here, and the map is passed to every later name lookup.
            Hashtable processedIndexes = new Hashtable();
              
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria : {0}", new Object[] { crit });

            int i=1;
            // i only numbers the iterations in the debug log.
            for (Iterator iter = dobj.getRows("InvHW", crit); iter.hasNext();i++)
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW Iterator : "+i);
                Row hwRow = (Row) iter.next();
                Row hwManRow = getManufacturerRow(strComputer, dobj, hwRow.get("MANUFACTURER_ID"));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW row : {0}", new Object[] { hwRow });
                String hwName = (String) hwRow.get("HW_NAME");
                ArrayList hwNameIndexes = null;
                Column col1 = Column.getColumn("InvHWComponent", "HW_ID");
                Criteria crit1 = new Criteria(col1, (Long) hwRow.get("HW_ID"), QueryConstants.EQUAL);
                
                for (Iterator hwCompIter = dobj.getRows("InvHWComponent", crit1);
                    hwCompIter.hasNext(); )
                {
                    boolean toBeDeleted = false;
                    String strDeviceID;
                    Object user_id;
                    Row hwCompRow = (Row) hwCompIter.next();
					Long compID = (Long) hwCompRow.get("COMPONENT_ID");
                    // Components with no user link get user 0; parseInt on toString copes with the
                    // Object values held by the reversed map.
                    user_id = newMapping.get(compID);
                    if(user_id == null)
                    {
                    	user_id = 0;
                    }
                    strDeviceID = (String) hwCompRow.get("DEVICE_ID");
                    hwNameIndexes =
                        InvWMIDataHandler.isHWNameDataPresentInWMIDO(wmiDO,
                                                                     nClassID,
                                                                     hwName, Integer.parseInt(user_id.toString()), processedIndexes);
                    if (hwNameIndexes != null) //Name present
                    {
                        String deviceIDIndex =
                            InvWMIDataHandler.isDeviceIDDataPresentInWMIDO(wmiDO,
                                                                           nClassID,
                                                                           strDeviceID,
                                                                           hwNameIndexes, Integer.parseInt(user_id.toString()));
                        if (deviceIDIndex == null) //DeviceID is not present
                        {
                            //delete this deviceid component
                            toBeDeleted = true;
                        }
                        else
                        //both name and device id present. Time to check with Manufacturer.  
                        {    
                        	// The manufacturer check runs only when the class defines a
                        	// manufacturer property and the stored manufacturer row was found;
                        	// otherwise a name and device id match is enough to keep the
                        	// component.
                        	if(InvObject.getManufacturerPropertyID(nClassID)!= 0 && hwManRow != null){
	                            String hwManName = hwManRow.get("MANUFACTURER_NAME").toString();
	                            String manufacturerIndex =
	                                InvWMIDataHandler.isManufacturerPresentInWMIDO(wmiDO,
	                                                                               nClassID,
	                                                                               hwManName,
	                                                                               deviceIDIndex, Integer.parseInt(user_id.toString()));                   
	                            if(manufacturerIndex == null)
	                            {
	                                toBeDeleted = true;
	                                //If manufacturer is "Unknown" change it to "" or "-" and then compare with WMI data
	                                if(hwManName.equalsIgnoreCase("unknown"))
	                                {
	                                    // A stored "unknown" manufacturer is kept when the matched
	                                    // scan entry has an empty or "-" manufacturer.
	                                    if((InvWMIDataHandler.isManufacturerPresentInWMIDO(wmiDO, nClassID, "", deviceIDIndex, Integer.parseInt(user_id.toString())) != null) || 
	                                        InvWMIDataHandler.isManufacturerPresentInWMIDO(wmiDO, nClassID, "-", deviceIDIndex, Integer.parseInt(user_id.toString())) != null)
	                                        toBeDeleted = false;
	                                }
	                            }
                        	}
                            // Only kept components reserve their scan index, so a removed
                            // component never blocks another stored row from matching it.
                            if (toBeDeleted == false)
                                processedIndexes.put(deviceIDIndex,
                                                     deviceIDIndex);
                        }
                    }
                    else
                    //hw Name not present. so delete this component
                    {
                        toBeDeleted = true;                        
                    }
                    
                    // For monitors the serial check runs whatever the result above, so it can turn
                    // a keep into a delete but never a delete into a keep.
                    if(nClassID == InvObject.MONITOR)
                    {
                        Row serialRow = dobj.getRow("InvMonitor",new Criteria(Column.getColumn("InvMonitor","COMPONENT_ID"),hwCompRow.get("COMPONENT_ID"),QueryConstants.EQUAL));
                        if(serialRow != null)
                        {
                            String serialNumber = serialRow.get("SERIAL_NUMBER").toString();

                            boolean serialNo = InvWMIDataHandler.isDataPresentInWMIDO(wmiDO, nClassID, serialNumber, InvObject.MONITOR_SERIAL_NUMBER, 0);
                            if(!serialNo)
                            {
                                // A real stored serial that is missing from the scan means
                                // removal. A placeholder serial ("-", "--" or empty) is kept only
                                // if some scanned monitor has one of those three placeholders.
                                if(!(serialNumber.equalsIgnoreCase("-") || serialNumber.equalsIgnoreCase("--") || serialNumber.equalsIgnoreCase("")))
                                {
                                    toBeDeleted = true;
                                }
                                else
                                {
                                	serialNo = InvWMIDataHandler.isDataPresentInWMIDO(wmiDO, nClassID, "", InvObject.MONITOR_SERIAL_NUMBER, 0);
                                	if(!serialNo)
                                	{
                                		serialNo = InvWMIDataHandler.isDataPresentInWMIDO(wmiDO, nClassID, "-", InvObject.MONITOR_SERIAL_NUMBER, 0);
                                		if(!serialNo)
                                		{
                                			serialNo = InvWMIDataHandler.isDataPresentInWMIDO(wmiDO, nClassID, "--", InvObject.MONITOR_SERIAL_NUMBER, 0);
                                			if(!serialNo)
                                			{
                                				// Example: stored serial "--", and the scan shows
                                				// only a monitor with a real serial; none of "",
                                				// "-", "--" is found, so the monitor is removed.
                                				toBeDeleted = true;
                                			}
                                		}
                                	}
                                }
                            }
                        }
                    }
                    
                    if(toBeDeleted)
                    {   //***DELETION ACTION STARTS HERE
                        //First record the history entry
                        
                        Column compIDCol = Column.getColumn("InvComponent", "COMPONENT_ID");
                        Criteria criteria = new Criteria(compIDCol, compID, QueryConstants.EQUAL);
                        dobj.getRow("InvComponent", criteria);
                           
                        InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
                        // The history entry is built before the delete, while hwRow and hwCompRow
                        // still describe the component; the value 3 is this removal's operation
                        // code.
                        Hashtable hash = historyObj.getHWAuditData(null, null, null, hwRow,
                                         null, 3, hwCompRow, null);
                        lisDeletedHistory.add(hash);
                        SyMLogger.debug(logger, sourceClass, sourceMethod,
                                        "Deleting InvComponent row with criteria : {0}",
                                        new Object[] { criteria });
                        
                        InvAlertsHandler alertsHandler = new InvAlertsHandler();
                        // Called before getAdditionalHWDetails for every removed component.
                        alertsHandler.doMailAccessFileHandling();
                        // Extra details are read by component id and class before the database row
                        // is deleted below.
                        Properties additionalDetails = alertsHandler.getAdditionalHWDetails( compID,nClassID);
                        
                        Object driverDate = additionalDetails.get("DRIVER_INF_DATE");
                        Object deviceId = additionalDetails.get("DEVICE_ID");
                        Object hwId = additionalDetails.get("HARDWARE_ID");
                        Object locationInf = additionalDetails.get("LOCATION_INFORMATION");
                        Object locationPath = additionalDetails.get("LOCATION_PATH");
                        
                        Properties props = new Properties();
                        props.put("state","Deleted");
                        props.put("hwName",hwRow.get("HW_NAME").toString());
                        props.put("comp",strComputer);
                        props.put("domain",domainName);
                        props.put("hwType",InvDBUtil.getInvObjectName(nClassID));
                        // Every missing detail is shown as "--" in the alert properties.
                        props.put("deviceId",deviceId == null ?"--" : deviceId.toString());
                        // Keyboards, pointing devices and USB hubs report full driver and location
                        // details; a missing driver date is passed to getDriverInfDate as "0".
                        if(nClassID == InvObject.KEYBOARD || nClassID == InvObject.POINTINGDEV || nClassID == InvObject.USBHUB)
                        {
                            props.put("driverInf",InvAlertsHandler.getDriverInfDate(driverDate == null ? "0" : driverDate.toString()));
                            props.put("hwId",hwId == null? "--" : hwId.toString());
                            props.put("locInf",locationInf == null? "--" : locationInf.toString());
                            props.put("locPath",locationPath == null? "--" : locationPath.toString());
                        }
                        else if (nClassID == InvObject.MAPPED_LOGICAL_DISK) {
                        	// Mapped drives show the raw driver date value, and their location
                        	// path is always "--".
                        	props.put("driverInf",driverDate == null? "--" : driverDate.toString());
                        	props.put("hwId",hwId == null? "--" : hwId.toString());
                        	props.put("locInf",locationInf == null? "--" : locationInf.toString());
                        	props.put("locPath","--");
						}
						else
                        {
                            props.put("driverInf","--");
                            props.put("hwId","--");
                            props.put("locInf","--");
                            props.put("locPath","--");
                        }
                        if(props!=null){
                        	alertsHandler.doMailAccessLogEntries(props);
                        }
                        // The delete goes straight to persistence by InvComponent COMPONENT_ID;
                        // the rows in dobj are not removed in memory.
                        SyMUtil.getPersistenceLite().delete(criteria);
                    }
                }
            }
    
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted Hardware history list : {0}", 
                            new Object[] { lisDeletedHistory });
            return lisDeletedHistory;
        }
        catch (DataAccessException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured ", ex1);
            // Both DataAccessException and any other exception are logged and wrapped with code
            // 1001, so the caller sees one exception type.
            throw new SyMException(1001, ex1);    
        }
        catch (Exception ex2)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured ", ex2);
            throw new SyMException(1001, ex2);    
        }
    }
    
    /**
     * Reverses userMapping through InvHWInstalledToUserRel with one query per key. Example: {3 →
     * 57} and link rows (57, 101) and (57, 102) give {101 → 3, 102 → 3}. If two keys share a
     * value, the key enumerated later wins.
     */
    public static Hashtable getModifiedHashTable(Hashtable userMapping)    {
    String sourceMethod = "getModifiedHashTable";
    Hashtable newMapping = new Hashtable();
	Enumeration enumeration = userMapping.keys();
	try {
		while(enumeration.hasMoreElements())
		{
			Object key = enumeration.nextElement();
			Criteria criteria = new Criteria(Column.getColumn("InvHWInstalledToUserRel","USER_COMPONENT_ID"), userMapping.get(key), QueryConstants.EQUAL);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHWInstalledToUserRel"));
			selectQuery.addSelectColumn(new Column("InvHWInstalledToUserRel","USER_COMPONENT_ID"));
			selectQuery.addSelectColumn(new Column("InvHWInstalledToUserRel","HW_INSTALLED_ID"));
			selectQuery.setCriteria(criteria);
			// Looks up, for this user component, every hardware installation id linked to it.
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			
			if(dataObject != null && !dataObject.isEmpty())
			{
				Iterator iterator = dataObject.getRows("InvHWInstalledToUserRel");
				
				if(iterator != null)
				{
					while(iterator.hasNext())
					{
						Row row = (Row)iterator.next();
						newMapping.put(row.get("HW_INSTALLED_ID"),key);
					}
				}
			}
		}
	} catch (DataAccessException e) {
                // The error is logged and the mapping built so far is returned; the keys not yet
                // processed are missing from it.
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured ", e);

	}
	return newMapping;
	}
    
    private static Row getHWRowInDO(DataObject dobj, String strHWName, int compType, Long custId, Long manufacturerId)throws Exception{
    	String sourceMethod = "getHWRowInDO";
    	try{
    		Column hwCol = Column.getColumn("InvHW","HW_NAME");
    		Criteria crit = new Criteria(hwCol,strHWName,QueryConstants.EQUAL,false);
    		
			Column custidCol = Column.getColumn("InvHW","CUSTOMER_ID");
			Criteria crit2 = new Criteria(custidCol,custId,QueryConstants.EQUAL);
			crit = crit.and(crit2);
			
			Column hwType = Column.getColumn("InvHW", "COMPONENT_TYPE");
			Criteria crit1 = new Criteria(hwType, compType, QueryConstants.EQUAL);
			
			Column manufacId = Column.getColumn("InvHW", "MANUFACTURER_ID");
			Criteria crit3 = new Criteria(manufacId, manufacturerId, QueryConstants.EQUAL);
			
    		SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria used : {0}", new Object[] { crit.and(crit1) });
    		// The full match needs name, customer, component type and manufacturer id; the debug
    		// line above logs the criteria without the manufacturer part.
    		Row hwRow = dobj.getRow("InvHW",crit.and(crit1).and(crit3));
    		if(hwRow == null){
    			// Falls back to the database when dobj has no such row, for example when the
    			// hardware is known from another computer's inventory.
    			hwRow = InvDBUtil.getHardwareRow(strHWName, compType, custId, manufacturerId);
    		}
    		SyMLogger.debug(logger, sourceClass, sourceMethod, "InvHW row : {0}", new Object[] { hwRow });
    		return hwRow;
    	}catch (Exception ex){
            // Any exception is logged and ends in null, which populateHWData treats as new
            // hardware.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting InvHW row." , ex);
    	}

    	return null;
    }

    private static Row isPrinterDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
        throws Exception
    {
        String sourceMethod = "isPrinterDataModified";
        boolean bVal;
        String temp;
        try 
        {
            bVal = false;
            // Each property follows one pattern: read from the scan, compare with the stored
            // column, and on a difference set the new value and flag the row.
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_DRIVER, index, user_id);
            if (temp.compareTo((String)dbRow.get("DRIVER_NAME")) != 0) { bVal = true; dbRow.set("DRIVER_NAME", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_PORTNAME, index, user_id);
            if (temp.compareTo((String)dbRow.get("PORT_NAME")) != 0) 
            { 
                // A changed port name is cut to the InvPrinter PORT_NAME column length before
                // being stored.
                int printerPortLen = InvDBUtil.getColumnLength("InvPrinter", "PORT_NAME");
                temp = InvDBUtil.getTrimmedValue(temp, printerPortLen);
                bVal = true; 
                dbRow.set("PORT_NAME", temp); 
            }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_HORIRES, index, user_id);
            // A "-" for a numeric property is treated as 0 before parsing; any other non-numeric
            // text throws NumberFormatException, which is logged and rethrown.
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("HORIZONTAL_RESOLUTION")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("HORIZONTAL_RESOLUTION", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_VERTRES, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("VERTICAL_RESOLUTION")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("VERTICAL_RESOLUTION", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_LOCATION, index, user_id);
            if (temp.compareTo((String)dbRow.get("LOCATION")) != 0) { bVal = true; dbRow.set("LOCATION", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_STATE, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("PRINTER_STATE")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("PRINTER_STATE", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_STATUS, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("PRINTER_STATUS")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("PRINTER_STATUS", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_SHARED, index, user_id);
            // "-" counts as false; Boolean.valueOf is true only for "true", ignoring case.
            if (temp.compareTo("-") == 0) temp = "false";
            if (((Boolean)dbRow.get("IS_SHARED_PRINTER")).booleanValue() != Boolean.valueOf(temp).booleanValue()) { bVal = true; dbRow.set("IS_SHARED_PRINTER", Boolean.valueOf(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PRINTER, wmiDO, InvObject.PRINTER_SERVER, index, user_id);
            if (temp.compareTo((String)dbRow.get("SERVER_NAME")) != 0) { bVal = true; dbRow.set("SERVER_NAME", temp); }

            // Returns the same dbRow object it was given, now changed, so the caller passes it
            // straight to updateRow.
            if (bVal == false) return null;
            else return dbRow;
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
            throw ex;
            }
}

    private static Row isProcessorDataModified (DataObject wmiDO, Row dbRow, int index, int user_id)
        throws Exception
    {
        String sourceMethod = "isProcessorDataModified";
        boolean bVal;
        String temp;
        try 
        {
            bVal = false;
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_SPEED, index, user_id);
            // A "-" clock speed is treated as 0 before the Integer comparison.
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("CLOCK_SPEED")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("CLOCK_SPEED", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_STEPPING, index, user_id);
            if (temp.compareTo((String)dbRow.get("STEPPING")) != 0) { bVal = true; dbRow.set("STEPPING", temp); }
            //for Family
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_FAMILY, index, user_id);
            if (temp != null)
            {
            	// A scanned family value is replaced by its stored lookup text when that text is
            	// non-blank; otherwise the raw scanned value is compared.
            	String processorFamily = InvWMIDataHandler.getProcessorFamilyFromDB(temp);
            	if(processorFamily != null && processorFamily.trim().length() > 0){
            		temp = processorFamily;
            	}
            	if (temp.compareTo((String)dbRow.get("FAMILY")) != 0) { bVal = true; dbRow.set("FAMILY", temp); }
            }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_SOCKET, index, user_id);
            if (temp.compareTo((String)dbRow.get("CHIP_SOCKET_TYPE")) != 0) { bVal = true; dbRow.set("CHIP_SOCKET_TYPE", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_VOLT, index, user_id);
            if (temp.compareTo((String)dbRow.get("VOLTAGE_CAPABILITY")) != 0) { bVal = true; dbRow.set("VOLTAGE_CAPABILITY", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_VERSION, index, user_id);
            if (temp.compareTo((String)dbRow.get("VERSION")) != 0) { bVal = true; dbRow.set("VERSION", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.PROCESSOR, wmiDO, InvObject.PROCESSOR_CORES, index, user_id);
            // Null, "-", "--" and blank core counts all count as 0.
            if (temp == null || temp.equalsIgnoreCase("-") || temp.equalsIgnoreCase("--") || temp.trim().length() == 0) temp = "0";
            try
            {
                if (((Integer)dbRow.get("NO_OF_CORES")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("NO_OF_CORES", new Integer(temp)); }
            }
            catch(Exception e)
            {
                // On a parse or cast failure the column is set to 0 without setting bVal, so that
                // 0 is saved only if another field changed too.
                dbRow.set("NO_OF_CORES", 0);
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting processor cores from database or from wmi DO. 0 will be inserted instead",e);
                SyMLogger.info(logger, sourceClass, sourceMethod, "the value from the wmi DO is "+temp);
            }

            if (bVal == false) return null;
            else return dbRow;
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
            throw ex;
            }
}
    
    private static Row isNWAdapterDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
        throws Exception
    {
        String sourceMethod = "isNWAdapterDataModified";
        boolean bVal;
        String temp;
        try 
        {
            bVal = false;
            // Adapter strings that come back null are compared as "--"; numeric and boolean fields
            // get their own defaults further down.
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DNSDOMAIN, index, user_id);
            if(null == temp)
            {
            	temp = "--";
            }
            if (temp.compareTo((String)dbRow.get("DNS_DOMAIN")) != 0) { bVal = true; dbRow.set("DNS_DOMAIN", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DNSHOST, index, user_id);
            if(null == temp)
            {
            	temp = "--";
            }
            if (temp.compareTo((String)dbRow.get("DNS_HOST_NAME")) != 0) { bVal = true; dbRow.set("DNS_HOST_NAME", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DHCPENABLED, index, user_id);
            // Missing or placeholder DHCP flags count as false.
            if(null == temp || temp.compareTo("-") == 0 || temp.compareTo("--") == 0) 
            {
            	temp = "false";
            }
            if ((((Boolean)dbRow.get("IS_DHCP_ENABLED")).booleanValue()) != (Boolean.valueOf(temp)).booleanValue()) { bVal = true; dbRow.set("IS_DHCP_ENABLED", Boolean.valueOf(temp)); }
            
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DHCPEXPIRES, index, user_id);
            // Missing or placeholder lease times count as 0 before the Long comparison.
            if(null == temp || temp.compareTo("-") == 0 || temp.compareTo("--") == 0) 
            {
            	temp = "0";
            }
            if (((Long)dbRow.get("DHCP_EXPIRED")).longValue() != new Long(temp).longValue()) { bVal = true; dbRow.set("DHCP_EXPIRED", new Long(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DHCPOBTAINED, index, user_id);
            if(null == temp || temp.compareTo("-") == 0 || temp.compareTo("--") == 0) 
            {
            	temp = "0";
            }
            if (((Long)dbRow.get("DHCP_LEASE_OBTAINED")).longValue() != new Long(temp).longValue()) { bVal = true; dbRow.set("DHCP_LEASE_OBTAINED", new Long(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DHCPSERVER, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("DHCP_SERVER")) != 0) { bVal = true; dbRow.set("DHCP_SERVER", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_IPADDR, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("IP_ADDR")) != 0) { bVal = true; dbRow.set("IP_ADDR", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_IPSUBNET, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("IP_SUBNET")) != 0) { bVal = true; dbRow.set("IP_SUBNET", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_IPGATEWAY, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("DEFAULT_IP_GATEWAY")) != 0) { bVal = true; dbRow.set("DEFAULT_IP_GATEWAY", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_NET_CONNECTION_STATUS, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("NET_CONNECTION_STATUS")) != 0) { bVal = true; dbRow.set("NET_CONNECTION_STATUS", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_INDEX, index, user_id);
            // The adapter index also accepts an empty string as a placeholder for 0.
            if(null == temp || "--".equalsIgnoreCase(temp) || "-".equalsIgnoreCase(temp) || "".equalsIgnoreCase(temp))
            {
            	temp= "0";
            }
            if (((Long)dbRow.get("INDEX")).longValue() != new Long(temp).longValue()) { bVal = true; dbRow.set("INDEX", new Long(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.NWADAPTER, wmiDO, InvObject.NWADAPTER_DHCP_SERVER_SEARCH_ORDER, index, user_id);
            if(null == temp)
            {
            	temp= "--";
            }
            if (temp.compareTo((String)dbRow.get("DNS_SERVER_SEARCH_ORDER")) != 0) { bVal = true; dbRow.set("DNS_SERVER_SEARCH_ORDER", temp); }

            if (bVal == false) return null;
            else return dbRow;
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
            throw ex;
            }
}
    
    private static Row isVideoControllerDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
        throws Exception
    {
        String sourceMethod = "isVideoControllerDataModified";
        boolean bVal;
        String temp;
        try 
        {
            bVal = false;
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_COMPATABILITY, index, user_id);
            if (temp.compareTo((String)dbRow.get("COMPATIBILITY")) != 0) { bVal = true; dbRow.set("COMPATIBILITY", temp); }
            // Adapter RAM and install date are compared as Long values; the resolutions are
            // compared as Integer values.
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_RAM, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Long)dbRow.get("ADAPTER_RAM")).longValue() != new Long(temp).longValue()) { bVal = true; dbRow.set("ADAPTER_RAM", new Long(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_HORIRES, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("HORIZONTAL_RESOLUTION")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("HORIZONTAL_RESOLUTION", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_VERTRES, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("VERTICAL_RESOLUTION")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("VERTICAL_RESOLUTION", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_VERSION, index, user_id);
            if (temp.compareTo((String)dbRow.get("DRIVER_VERSION")) != 0) { bVal = true; dbRow.set("DRIVER_VERSION", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.VIDEOCONT, wmiDO, InvObject.VIDEOCONT_INSTALLDATE, index, user_id);
            // A "-" install date is treated as 0.
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Long)dbRow.get("INSTALL_DATE")).longValue() != new Long(temp).longValue()) { bVal = true; dbRow.set("INSTALL_DATE", new Long(temp)); }
           if (bVal == false) return null;
            else return dbRow;
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
            throw ex;
            }
}
    
    private static Row isModemDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
        throws Exception
    {
        String sourceMethod = "isModemDataModified";
        boolean bVal;
        String temp;
        try 
        {
            bVal = false;
            // TYPE, ATTACHED_TO_PORT and MODEL are compared as plain strings; the two baud rates
            // are compared as Integers, with "-" read as 0.
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MODEM, wmiDO, InvObject.MODEM_TYPE, index, user_id);
            if (temp.compareTo((String)dbRow.get("TYPE")) != 0) { bVal = true; dbRow.set("TYPE", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MODEM, wmiDO, InvObject.MODEM_ATTCHEDTO, index, user_id);
            if (temp.compareTo((String)dbRow.get("ATTACHED_TO_PORT")) != 0) { bVal = true; dbRow.set("ATTACHED_TO_PORT", temp); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MODEM, wmiDO, InvObject.MODEM_PHONE_BAUDRATE, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("MAX_BAUD_RATE_TO_PHONE")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("MAX_BAUD_RATE_TO_PHONE", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MODEM, wmiDO, InvObject.MODEM_PORT_BAUDRATE, index, user_id);
            if (temp.compareTo("-") == 0) temp = "0";
            if (((Integer)dbRow.get("MAX_BAUD_RATE_TO_PORT")).intValue() != new Integer(temp).intValue()) { bVal = true; dbRow.set("MAX_BAUD_RATE_TO_PORT", new Integer(temp)); }
            temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MODEM, wmiDO, InvObject.MODEM_MODEL, index, user_id);
            if (temp.compareTo((String)dbRow.get("MODEL")) != 0) { bVal = true; dbRow.set("MODEL", temp); }
            
            if (bVal == false) return null;
            else return dbRow;
        } 
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
            throw ex;
            }
        
}
 	private static Row isBIOSDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
 	throws Exception
		{
 		String sourceMethod = "isBIOSDataModified";
 		boolean bVal;
 		String temp;
 		try
 		{
 			bVal = false;
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.BIOS, wmiDO, InvObject.BIOS_VERSION, index, user_id);
 			if (temp.compareTo((String) dbRow.get("VERSION")) != 0)
 			{
 				bVal = true;
 				dbRow.set("VERSION", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.BIOS, wmiDO, InvObject.BIOS_RELEASE_DATE, index, user_id);
 			// A null or "-" release date counts as 0.
 			if(temp == null || temp.compareTo("-") == 0) {
 				//null is considered as 0;
 				temp = "0";
 			}
 			if ((((Long) dbRow.get("RELEASE_DATE")).longValue()) != (new Long(temp)).longValue())
 			{
 				bVal = true;
 				dbRow.set("RELEASE_DATE", new Long(temp));
 			}
 			
 			// BIOS Year Of Installation
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.BIOS, wmiDO, InvObject.BIOS_RELEASE_DATE, index, user_id);
 			if(temp == null || temp.compareTo("-") == 0) {
 			  //null is considered as 0;
 			  temp = "0";
 			}
 			int yr = 0;
 			// The release date is read as epoch milliseconds and turned into a calendar year in
 			// the default time zone.
 			Long dateval = new Long(temp);
 			Date date = new Date(dateval.longValue());
 			Calendar cobj = Calendar.getInstance();
 			cobj.clear();
 			cobj.setTime(date);
 			Calendar cobj1 = Calendar.getInstance();
 			cobj1.clear();
 			cobj1.setTime(new Date(System.currentTimeMillis()));         
 			int releaseYr = cobj.get(Calendar.YEAR);
 			// Years from 2000 up to the current year are accepted as they are. A value of 0 gives
 			// 1970, or 1969 in zones behind UTC, so yr stays 0.
 			if ((releaseYr <= cobj1.get(Calendar.YEAR)) && (releaseYr >= 2000)) {
 			  yr = releaseYr;
 			}
 			else if((releaseYr/1000) == 20) {
 			  yr = releaseYr/10;
 			}
 			if (((Integer) dbRow.get("YEAR_OF_INSTALLATION")).intValue() != yr){
 			  // Only a year from 1 up to the current year is saved; yr 0 leaves the stored year
 			  // untouched even when it differs.
 			  if (yr <= cobj1.get(Calendar.YEAR)) {
 			    if (yr > 0) {   
 			      bVal = true;
 			      dbRow.set("YEAR_OF_INSTALLATION", new Integer(yr));
 			    }
 			  }
 			} 
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.BIOS, wmiDO, InvObject.BIOS_SMBIOS_VERSION, index, user_id);
 			// A null SMBIOS version or firmware type keeps the stored value.
 			if(temp != null && temp.compareTo((String) dbRow.get("SMBIOS_VERSION")) != 0)
 			{
 				bVal = true;
 				dbRow.set("SMBIOS_VERSION", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.BIOS, wmiDO, InvObject.FIRMWARE_TYPE, index, user_id);
 			if(temp != null && temp.compareTo((String) dbRow.get("FIRMWARE_TYPE")) != 0)
 			{
 				bVal = true;
 				dbRow.set("FIRMWARE_TYPE", temp);
 			}
 			if (bVal == false)
 				return null;
 			else
 				return dbRow;
 		}
 		catch (Exception ex)
 		{
 			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.",
 								 ex);
 			throw ex;
 		}
		}
    
    private static Row isMotherBoardDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
    throws Exception
		{
 		String sourceMethod = "isBIOSDataModified";
 		boolean bVal;
 		String temp;
 		try
 		{
 			bVal = false;
 			// Null board strings are compared as "--".
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.SERIAL_NUMBER, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if ((temp).compareTo((String) dbRow.get("SERIAL_NUMBER")) != 0) {
 				bVal = true;
 				dbRow.set("SERIAL_NUMBER", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.MOTHER_BOARD_MODEL, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if ((temp).compareTo((String) dbRow.get("MODEL")) != 0) {
 				bVal = true;
 				dbRow.set("MODEL", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.MOTHER_BOARD_PRODUCT, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			// PRODUCT counts as changed whenever the scanned value is "-" or "--", even when it
 			// equals the stored value, so such a board is saved again on every scan.
 			if (((temp).compareTo((String) dbRow.get("PRODUCT")) != 0)|| temp.equalsIgnoreCase("--") || temp.equalsIgnoreCase("-")) {
 				bVal = true;
 				dbRow.set("PRODUCT", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.MOTHER_BOARD_VERSION, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if ((temp).compareTo((String) dbRow.get("VERSION")) != 0) {
 				bVal = true;
 				dbRow.set("VERSION", temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.MOTHER_BOARD_INSTALL_DATE, index, user_id);
 			if(temp == null || temp.equalsIgnoreCase("--") || temp.equalsIgnoreCase("-")) {
 				temp = "0";
 			}
 			Object value = dbRow.get("INSTALL_DATE");
 			Long tempIns = Long.parseLong(temp);
 			// A null stored install date counts as 0; any other stored value is parsed from its
 			// text form.
 			Long insDate = (value != null) ? Long.parseLong(String.valueOf(value)) : 0L;
 			if (insDate.compareTo(tempIns) != 0) {
 				bVal = true;
 				dbRow.set("INSTALL_DATE", tempIns);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.MOTHER_BOARD_PART_NUMBER, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if (((temp).compareTo((String) dbRow.get("PART_NUMBER")) != 0)) {
 				bVal = true;
 				dbRow.set("PART_NUMBER",temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.HOSTING_BOARD, index, user_id);
 			// A null hosting flag from the scan counts as true, and so does a null stored flag.
 			if(temp == null) {
 				temp = "true";
 			}
 			Boolean tempHos= Boolean.parseBoolean(temp);
 			value = dbRow.get("HOSTING_BOARD");
 			Boolean dbHos = (value != null) ? Boolean.parseBoolean(String.valueOf(value)) : Boolean.TRUE;
 			if ((dbHos.booleanValue() != tempHos.booleanValue())) {
 				bVal = true;
 				dbRow.set("HOSTING_BOARD",tempHos);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.PRIMARY_BUS_TYPE, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if ((temp).compareTo((String) dbRow.get("PRIMARY_BUS_TYPE")) != 0) {
 				bVal = true;
 				dbRow.set("PRIMARY_BUS_TYPE",temp);
 			}
 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MOTHER_BOARD, wmiDO, InvObject.SECONDARY_BUS_TYPE, index, user_id);
 			if(temp == null) {
 				temp = "--";
 			}
 			if ((temp).compareTo((String) dbRow.get("SECONDARY_BUS_TYPE")) != 0) {
 				bVal = true;
 				dbRow.set("SECONDARY_BUS_TYPE",temp);
 			}
 			if (bVal == false)
 				return null;
 			else
 				return dbRow;
 		}
 		catch (Exception ex)
 		{
 			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.",
 								 ex);
 			throw ex;
 		}
		}
 	    private static Row isMappedDriveDataModified(DataObject wmiDO, Row dbRow, int index, int user_id)
 	    throws Exception
 			{
 	 		String sourceMethod = "isBIOSDataModified";
 	 		boolean bVal;
 	 		String temp;
 	 		try
 	 		{
 	 			bVal = false;
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_CONNECTION_STATE, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("CONNECTION_STATE")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("CONNECTION_STATE", temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_DISPLAY_TYPE, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("DISPLAY_TYPE")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("DISPLAY_TYPE", temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_ACCESS_MASK, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("ACCESS_MASK")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("ACCESS_MASK", temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_PERSISTENT, index, user_id);
 	 			// A missing, blank or placeholder persistence flag counts as true; a null stored
 	 			// flag also counts as true.
 	 			if(temp == null || temp.trim().equalsIgnoreCase("") || temp.equalsIgnoreCase("-") || temp.equalsIgnoreCase("--")) {
 	 				temp = "true";
 	 			}
 	 			Boolean tempHos= Boolean.parseBoolean(temp);
 	 			Object value = dbRow.get("PERSISTENT");
 	 			Boolean dbHos = (value != null) ? Boolean.parseBoolean(String.valueOf(value)) : Boolean.TRUE;
 	 			if ((dbHos.booleanValue() != tempHos.booleanValue())) {
 	 				bVal = true;
 	 				dbRow.set("PERSISTENT",tempHos);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_PROVIDER_NAME, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("PROVIDER_NAME")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("PROVIDER_NAME",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_REMOTE_PATH, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("REMOTE_PATH")) != 0) {
	 				bVal = true;
	 				dbRow.set("REMOTE_PATH",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_RESOURCE_TYPE, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("RESOURCE_TYPE")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("RESOURCE_TYPE",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_USER_NAME, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("USER_NAME")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("USER_NAME",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_DEVICE_ID, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("DEVICE_ID")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("DEVICE_ID",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_FILE_SYSTEM, index, user_id);
 	 			if(temp == null) {
 	 				temp = "--";
 	 			}
 	 			if ((temp).compareTo((String) dbRow.get("FILE_SYSTEM")) != 0) {
 	 				bVal = true;
 	 				dbRow.set("FILE_SYSTEM",temp);
 	 			}
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_FREE_SPACE, index, user_id);
 	 			// A missing, blank or placeholder free-space value counts as 0.
 	 			if(temp == null || temp.trim().equalsIgnoreCase("") || temp.equalsIgnoreCase("-") || temp.equalsIgnoreCase("--")) {
 	 				temp = "0";
 	 			}
 	 			value = dbRow.get("FREE_SPACE");
 	 			Long tempIns = Long.parseLong(temp.trim());
 	 			Long insDate = (value != null) ? Long.parseLong(String.valueOf(value).trim()) : 0L;
 	 			if (insDate.compareTo(tempIns) != 0) {
 	 				bVal = true;
 	 				dbRow.set("FREE_SPACE",tempIns);
					double totalSize_B = new Double(temp.toString());
					// Bytes are divided by 1024^3, which still fits in an int. Example: 1234567890
					// bytes / 1073741824 ≈ 1.14978, formatted with "#.##" (half-even rounding) as
					// "1.15".
					double totalSize_GB = totalSize_B/(1024*1024*1024);
					DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
					// The decimal separator is forced to '.' so that Double.valueOf can parse the
					// formatted text whatever the default locale.
					otherSymbols.setDecimalSeparator('.');
					otherSymbols.setGroupingSeparator(',');
					DecimalFormat df = new DecimalFormat("#.##",otherSymbols);
					totalSize_GB = Double.valueOf(df.format(totalSize_GB));
					// FREE_SPACE_GB is recomputed only when FREE_SPACE changes, so the two columns
					// change together.
					dbRow.set("FREE_SPACE_GB",totalSize_GB);
 	 			}
 	 			
 	 			temp = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.MAPPED_LOGICAL_DISK, wmiDO, InvObject.MAPPED_LOGICAL_DISK_SIZE, index, user_id);
 	 			if(temp == null || temp.trim().equalsIgnoreCase("") || temp.equalsIgnoreCase("-") || temp.equalsIgnoreCase("--")) {
 	 				temp = "0";
 	 			}
 	 			value = dbRow.get("SIZE");
 	 			// SIZE follows the same rule: placeholders count as 0, and SIZE_GB is recomputed
 	 			// only when the byte count changes.
 	 			tempIns = Long.parseLong(temp.trim());
 	 			insDate = (value != null) ? Long.parseLong(String.valueOf(value).trim()) : 0L;
 	 			if (insDate.compareTo(tempIns) != 0) {
 	 				bVal = true;
 	 				dbRow.set("SIZE",tempIns);
 	 				double totalSize_B = new Double(temp.toString());
 					double totalSize_GB = totalSize_B/(1024*1024*1024);
 					DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
 					otherSymbols.setDecimalSeparator('.');
 					otherSymbols.setGroupingSeparator(',');
 					DecimalFormat df = new DecimalFormat("#.##",otherSymbols);
 					totalSize_GB = Double.valueOf(df.format(totalSize_GB));
 					// Example: 5368709120 bytes gives 5.0 GB and 1610612736 bytes gives 1.5 GB.
 					dbRow.set("SIZE_GB",totalSize_GB);
 	 			}
 	 			
 	 			if (bVal == false)
 	 				return null;
 	 			else
 	 				return dbRow;
 	 		}
 	 		catch (Exception ex)
 	 		{
 	 			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.",ex);
 	 			throw ex;
 	 		}
 			}
    
    /**
     * Returns the first row whose COMPONENT_ID has not been claimed, and claims it. If every row
     * is already claimed, or the iterator is empty, it returns null.
     */
    private static Row getHWCompRow(Iterator hwCompRows, HashMap processedCompIds)
    {
        Row row = null;
        while(hwCompRows.hasNext())
        {
            row = (Row)hwCompRows.next();
            // Claims are keyed by COMPONENT_ID; rows read past here are consumed, so the iterator
            // cannot be reused afterwards.
            if(!processedCompIds.containsKey(row.get("COMPONENT_ID")))
            {
                processedCompIds.put(row.get("COMPONENT_ID"),row.get("COMPONENT_ID"));
                return row;
            }
        }
        return null;
    }
}
