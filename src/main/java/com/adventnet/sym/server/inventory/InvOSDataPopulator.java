/*
 * Writes one computer's operating-system inventory into the InvComputerOSRel table from a parsed
 * scan DataObject. populateOSData looks up the stored row for the computer. If one exists, it
 * builds a fresh row from the scan, derives the memory columns with setVirtualMemory and then
 * setMemoryInString, and overwrites the stored row only when the sync check reports a difference.
 * If none exists, it inserts the built row. Database writes run inside blocks synchronized on the
 * static OS_LOCK, and any failure leaves as a SyMException with code 1001.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.logging.Logger;

public class InvOSDataPopulator {
  private static String sourceClass = "InvOSDataPopulator";
  /**
   * Monitor held around the update call and around the whole insert path, so concurrent calls on
   * this class write one at a time.
   */
  private static final Boolean OS_LOCK = true;
  private static Logger logger = Logger.getLogger("InventoryLog");

  /**
   * Returns true when a row was updated or added. Returns false when the scan matches the stored
   * row or no row could be built from the scan. resourceID keys the lookup as COMPUTER_ID and is
   * written into the row together with componentID and softwareID.
   */
  public static boolean populateOSData(DataObject wmiDO, String strComputer, Long resourceID, Long componentID, Long softwareID)
      throws SyMException {

    String sourceMethod = "populateOSData";
    SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
    boolean bWMIDataNotInSync = false;
    boolean updated = false;
    int nClassID = InvObject.OS;
    try {
      List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);
      // A null index list means the scan gave no usable OS class. The exception thrown here is
      // caught below and wrapped again in a new SyMException.
      if (lisIndexes == null) {
        SyMLogger.warning(logger, sourceClass, sourceMethod, "Problem while getting the OS indexes for : " + strComputer);
        throw new SyMException(1001, "Problem while getting the OS indexes for : " + strComputer, null);
      }
      Column col = Column.getColumn("InvComputerOSRel", "COMPUTER_ID");
      Criteria crit = new Criteria(col, resourceID, QueryConstants.EQUAL);
      DataObject dobj = DataAccess.get("InvComputerOSRel", crit);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "OS DataObject in DB : {0}", new Object[]{dobj});
      int nCount = lisIndexes.size();
      // An empty index list makes this get throw, and the catch turns that into a SyMException
      // before any database write.
      int nIndex = ((Integer)lisIndexes.get(0)).intValue();
      SyMLogger.debug(logger, sourceClass, sourceMethod, "OS Criteria : {0}", new Object[]{crit});
      // Null when the computer has no stored OS row; that case takes the insert branch below.
      Row dbRow = dobj.getRow("InvComputerOSRel", crit);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "DB row : {0}", new Object[]{dbRow});
      if (dbRow != null) {
        // The stored row already holds the VIRTUAL_MEMORY sum, so only the parsed row gets it
        // before the sync check.
        Row wmiParsedRow = InvWMIDataHandler.createInvComputerOSRelRow(wmiDO);
        // If no row can be built from the scan, nothing is written and the method returns false.
        if (wmiParsedRow != null) {
          wmiParsedRow = setVirtualMemory(wmiParsedRow);
          wmiParsedRow = setMemoryInString(wmiParsedRow);

          wmiParsedRow.set("COMPONENT_ID", componentID);
          wmiParsedRow.set("SOFTWARE_ID", softwareID);

          SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : WMI Row after setMemoryString is : " + wmiParsedRow);
          if (!InvWMIDataHandler.isWMIDataSyncWithDB(wmiParsedRow, dbRow, nClassID)) {
            SyMLogger.info(logger, sourceClass, sourceMethod, strComputer + " : WMI & DB data are NOT in sync for OS.");
            bWMIDataNotInSync = true;
            // The bulk copy brings over every parsed value. COMPUTER_ID is set again afterwards
            // because the parsed row never had it set.
            dbRow.setAll(wmiParsedRow.getValues());
            dbRow.set("COMPUTER_ID", resourceID);
            dbRow.set("COMPONENT_ID", componentID);
            dbRow.set("SOFTWARE_ID", softwareID);
            dobj.updateRow(dbRow);
            synchronized (OS_LOCK) {
              DataAccess.update(dobj);
              updated = true;
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be updated with InvComputerOSRel row : {0}", new Object[]{dobj});

          } else {
            SyMLogger.info(logger, sourceClass, sourceMethod, "WMI data and DB data are in SYNC for OS.");
          }
        }

      } else {
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Operating System data not present in DB for : {0}", new Object[]{strComputer});
        synchronized (OS_LOCK) {
          // In the insert path the keys are set before the memory derivation; neither derivation
          // step reads them.
          Row objectRow = InvWMIDataHandler.createInvComputerOSRelRow(wmiDO);
          SyMLogger.debug(logger, sourceClass, sourceMethod, "objectRow row from createInvComputerOSRelRow: " + objectRow);
          objectRow.set("COMPUTER_ID", resourceID);
          objectRow.set("COMPONENT_ID", componentID);
          objectRow.set("SOFTWARE_ID", softwareID);
          // Runs before setMemoryInString in both paths, so VIRTUAL_MEMORY_MB is computed from the
          // summed value.
          objectRow = setVirtualMemory(objectRow);
          objectRow = setMemoryInString(objectRow);
          DataObject newdobj = DataAccess.constructDataObject();
          newdobj.addRow(objectRow);
          SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (added) with InvComputerOS row : " + newdobj);
          DataAccess.add(newdobj);
          updated = true;
        }
      }
     return updated;
    } catch (Exception ex) {
      throw new SyMException(1001, ex);
    }
  }

  /**
  * setVirtualMemory
  *
  * Function to set the virtual memory value of the row to
  * (virtual memory + visible memory).
  *
  * @param  row
  * @return Row
  */
  private static Row setVirtualMemory(Row row) throws Exception {
    String sourceMethod = "setVirtualMemory";
    try {
      Long val1 = (Long)row.get("VIRTUAL_MEMORY");
      Long val2 = (Long)row.get("VISIBLE_MEMORY");
      long val = (val1 + val2);
      row.set("VIRTUAL_MEMORY", new Long(val));
    } catch (Exception ex) {
      SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured : " + ex);
    }
    return row;
  }

  /**
   * Fills the four _MB columns by integer division by 1024, so 6144 becomes 6 and 1500 becomes 1.
   * All four values are read before any is set. If any read or unboxing fails, none of the _MB
   * columns are written, and the row is returned as it was.
   */
  private static Row setMemoryInString(Row row) throws Exception {

    String sourceMethod = "setMemoryInString";
    try {
      Long val1 = (Long)row.get("VIRTUAL_MEMORY");
      Long val2 = (Long)row.get("FREE_VIRTUAL_MEMORY");
      Long val3 = (Long)row.get("VISIBLE_MEMORY");
      Long val4 = (Long)row.get("FREE_VISIBLE_MEMORY");

      int value1 = val1.intValue();
      value1 = value1 / 1024;
      int value2 = val2.intValue();
      value2 = value2 / 1024;
      int value3 = val3.intValue();
      value3 = value3 / 1024;
      int value4 = val4.intValue();
      value4 = value4 / 1024;

      row.set("VIRTUAL_MEMORY_MB", new Integer(value1));
      row.set("FREE_VIRTUAL_MEMORY_MB", new Integer(value2));
      row.set("VISIBLE_MEMORY_MB", new Integer(value3));
      row.set("FREE_VISIBLE_MEMORY_MB", new Integer(value4));

    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
    }
    return row;
  }
}
