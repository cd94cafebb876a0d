package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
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
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvAuditPopulator {

  private static String sourceClass = "InvAuditPopulator";
  private static Logger logger = Logger.getLogger("InventoryLog");

  private InvAuditPopulator() {

  }

  /**
   *  For each audit  (the whole execution of the task will be considered as a single audit operation)
   *  an entry has to be made in the InvAuditEntry Table.
   * @param lisClients - this list is the Long values of each resource which is considered for the audit.
   * @param type - The audit type stored in the AUDIT_TYPE column.
   * @return Long : The audit id generated for the new entry is returned.
   * @throws SyMException 
   */
  public static Long populateInvAuditEntry(List lisClients,int type) throws SyMException {
    String sourceMethod = "populateInvAuditEntry";

    try {
      Row row = new Row("InvAuditEntry");
      row.set("AUDIT_START_TIME",System.currentTimeMillis());
      // The end time stays 0 and the completion status stays false until updateInvAuditEntry marks
      // the audit as finished.
      row.set("AUDIT_END_TIME", new Long(0L));
      // This is the plain list size, so a resource listed twice is counted twice.
      row.set("AUDIT_COMPUTER_COUNT",lisClients.size());
      row.set("AUDIT_TYPE",new Integer(type));
      row.set("AUDIT_COMPLETION_STATUS",new Boolean(false));
      DataObject dobj =  SyMUtil.getPersistence().constructDataObject();
      dobj.addRow(row);
      SyMUtil.getPersistence().add(dobj);
      // The id is read from the row only after add(), because the persistence layer fills in the
      // generated AUDIT_ID when the row is stored.
      Long auditID = (Long)row.get("AUDIT_ID");
      // The relation rows are written after the entry so they can carry its id. This call logs its
      // own failures and never throws, so an id can be returned even when no relation rows were
      // stored.
      populateAuditToComputerRel(auditID,lisClients);
      return auditID;
    }
    catch(DataAccessException ex1) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured.", ex1);
      // Both catch blocks wrap the error as SyMException 1001, so callers cannot tell a data
      // access failure from any other failure.
      throw new SyMException(1001, ex1);
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex2);
      throw new SyMException(1001, ex2);
    }
  }

  /**
   * This method is to have the resources list and the Audit ID in a separate DB table.
   * This will help the audit history table to be queried on the basis of each resource.
   * (Which will be very useful when the audit is running for more than one resource).
   * @param auditID - The Audit ID which is generated every time the audit is started.
   * @param lisClients - The compulsory resources list which is taken into account for the audit.
   */
  public static synchronized void populateAuditToComputerRel(Long auditID,List lisClients) {
    String sourceMethod = "populateAuditToResourceRel";

    try {
      DataObject dobj =  SyMUtil.getPersistence().constructDataObject();
      int size = lisClients.size();

      for(int i=0;i<size;i++) {
        Row row = new Row("InvAuditToComputerRel");
        // Each element must be a Long. Any other type throws before add() is reached, so nothing
        // from the list is stored.
        row.set("RESOURCE_ID", (Long)lisClients.get(i));
        row.set("AUDIT_ID", auditID);
        // Each row takes its own timestamp, so rows in one batch may differ by a few milliseconds.
        row.set("AUDIT_TIME",System.currentTimeMillis());
        dobj.addRow(row);
      }
      // An empty list still reaches add(), with a DataObject that holds no rows.
      SyMUtil.getPersistence().add(dobj);
    }
    catch(DataAccessException ex1) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured.", ex1);
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex2);
    }
  }

  /**
   * It updates audit achieved time for particular computers
   * @param auditID
   * @param resourceID
   * @param status
   * @throws SyMException
   */
  public static synchronized void updateAuditToComputerRel(Long auditID,Long resourceID, Integer status) throws SyMException {
    String sourceMethod = "updateAuditToComputerRel";

    try {
      Column col1 = Column.getColumn("InvAuditToComputerRel", "RESOURCE_ID");
      Criteria cri1 = new Criteria(col1, resourceID, QueryConstants.EQUAL);

      Column col2 = Column.getColumn("InvAuditToComputerRel", "AUDIT_ID");
      Criteria cri2 = new Criteria(col2, auditID, QueryConstants.EQUAL);

      SelectQuery query= new SelectQueryImpl(Table.getTable("InvAuditToComputerRel"));
      query.addSelectColumn(Column.getColumn(null, "*"));
      query.setCriteria(cri1.and(cri2));

      SyMLogger.debug(logger, sourceClass, sourceMethod, "Query formed : "+query);
      DataObject dobj = SyMUtil.getPersistence().get(query);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : "+dobj);

      // We will check if there is any information for this specific auditID also, if so we will update the time,
      //otherwise we will make a new entry.
      if ( dobj != null && !dobj.isEmpty() ) {
        //Update the audit time.
        Row row = dobj.getRow("InvAuditToComputerRel");
        row.set("AUDIT_TIME", System.currentTimeMillis());
        row.set("SCAN_STATUS", status);
        dobj.updateRow(row);
        try {
          SyMUtil.getPersistence().update(dobj);
        } catch(Exception ex) {
          SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured while UPDATING the DO : "+dobj);
          // The error is rethrown after the warning so the outer catch still wraps it as
          // SyMException 1001.
          throw ex;
        }
      } else {
        // New Entry
        if(dobj == null) {
          dobj = SyMUtil.getPersistence().constructDataObject();
        }
        Row newRow = new Row("InvAuditToComputerRel");
        newRow.set("AUDIT_ID", auditID);
        newRow.set("RESOURCE_ID", resourceID);
        newRow.set("AUDIT_TIME",System.currentTimeMillis());
        newRow.set("SCAN_STATUS", status);
        dobj.addRow(newRow);
        try {
          SyMUtil.getPersistence().add(dobj);
        } catch(Exception ex) {
          SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured while populating the DO : "+dobj);
          throw ex;
        }
      }
    }
    catch(DataAccessException ex1) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured", ex1);
      throw new SyMException(1001, ex1);
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", ex2);
      throw new SyMException(1001, ex2);
    }
  }

  /**
   * Marks the audit entry for the given auditID as completed and sets its end time.
   * @param auditID - The current audit ID is passed in order to update the auditEntry.
   */
  public static void updateInvAuditEntry(Long auditID) {
    String sourceMethod = "updateInvAuditEntry";

    try {
      Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
      Criteria cri = new Criteria(col, auditID, QueryConstants.EQUAL);
      DataObject dobj = SyMUtil.getPersistence().get("InvAuditEntry", cri);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject in : "+dobj);
      // The result is not null-checked here. A null result would fail and be logged by the generic
      // catch, with no update made.
      if (!dobj.isEmpty()) {
        Row row = dobj.getRow("InvAuditEntry");
        // The end time and the completion flag are set together, so a completed audit always has a
        // non-zero end time.
        row.set("AUDIT_END_TIME", System.currentTimeMillis());
        row.set("AUDIT_COMPLETION_STATUS", new Boolean(true));
        dobj.updateRow(row);
        SyMUtil.getPersistence().update(dobj);
      }
    }
    catch(DataAccessException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured : ", ex);
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex2);
    }
  }

  /**
   * This method returns the AUDIT_COMPLETION_STATUS for a particular audit ID.
   * @param auditID
   * @return boolean : The status whether the audit for that particular ID is complete or not is returned.
   */
  public static boolean getAuditCompletionStatus(Long auditID) {
    String sourceMethod = "getInvAuditEntry";

    try {
      Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
      Criteria cri = new Criteria(col, auditID, QueryConstants.EQUAL);
      DataObject dobj = SyMUtil.getPersistence().get("InvAuditEntry", cri);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject in : "+dobj);
      if (!dobj.isEmpty()) {
        Row row = dobj.getRow("InvAuditEntry");
        Object status = row.get("AUDIT_COMPLETION_STATUS");
        // A missing (null) status counts as not complete.
        if(status != null && (Boolean)status) {
          return true;
        } else {
          return false;
        }
      } else {
        return false; // No entry exists for this auditID.
      }
    }
    catch(DataAccessException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured : ", ex);
      // Errors return false, the same as an incomplete or missing audit, so callers cannot tell
      // the two apart.
      return false;
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex2);
      return false;
    }
  }


  /**
   * 
   * @param resID
   * @param auditID
   * @param hwAuditList - Each entry in this list is a Hash Contianing the details.
   * @throws SyMException
   */
  public static synchronized void populateHWAudit(Long resID,Long auditID,List hwAuditList) throws SyMException{
    String sourceMethod = "populateHWAudit";

    try {
      if (hwAuditList != null) {
        int size = hwAuditList.size();
        for (int i = 0; i < size; i++) {
          Hashtable hash = (Hashtable)hwAuditList.get(i);
          DataObject dobj = SyMUtil.getPersistence().constructDataObject();
          Row auditRow = new Row("InvAuditHistory"); //No I18N
          auditRow.set("COMPUTER_ID", resID); //No I18N
          auditRow.set("AUDIT_ID", auditID); //No I18N
          auditRow.set("OPERATION_TYPE",(Integer)hash.get("OPERATION_TYPE")); //No I18N

          Row hwHistoryRow = new Row("InvHWAuditHistory"); //No I18N
          // The child row takes its history id from the parent row before either is stored. Both
          // rows go into the same DataObject and the same add() call.
          hwHistoryRow.set("INV_AUDIT_HISTORY_ID", auditRow.get("INV_AUDIT_HISTORY_ID")); //No I18N
          hwHistoryRow.set("HARDWARE_TYPE",(Integer)hash.get("HARDWARE_TYPE")); //No I18N
          hwHistoryRow.set("HARDWARE_NAME",(String)hash.get("HARDWARE_NAME")); //No I18N
          hwHistoryRow.set("MANUFACTURER_NAME",(String)hash.get("MANUFACTURER_NAME")); //No I18N
          hwHistoryRow.set("HARDWARE_DESC", (String)hash.get("COMPONENT_DESC")); //No I18N
          hwHistoryRow.set("COMPONENT_ID", (Long)hash.get("COMPONENT_ID")); // No I18N
        	// HW_DETAILS is optional: when the key is absent, the column is left unset.
        	if(hash.containsKey("HW_DETAILS")) { //No I18N
          	hwHistoryRow.set("HW_DETAILS", (String) hash.get("HW_DETAILS")); //No I18N
          }
          dobj.addRow(auditRow);
          dobj.addRow(hwHistoryRow);
          // Each entry is added on its own. If entry i fails, entries before it stay stored and
          // the rest are skipped.
          SyMUtil.getPersistence().add(dobj);
        }
      }
    }
    catch(Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
      throw new SyMException(1001, ex);
    }
  }

  /**
   * 
   * @param resID
   * @param auditID
   * @param swAuditList - Each entry in this list is a Hash Contianing the details.
   * @throws SyMException
   */
  public static synchronized void populateSWAudit(Long resID,Long auditID,List swAuditList) throws SyMException{
    String sourceMethod = "populateSWAudit";

    try {
      if (swAuditList != null) {
        int size = swAuditList.size();
        for (int i = 0; i < size; i++) {
          Hashtable hash = (Hashtable)swAuditList.get(i);
          
         // Every hash must hold SW_FAMILY as an Integer. A missing key fails the cast and aborts
         // the whole call with SyMException 1001.
         int swfamily =  ((Integer)hash.get("SW_FAMILY")).intValue();
          
        
         // Entries with this family value are skipped and get no history rows.
         if(swfamily != 3){
          DataObject dobj = SyMUtil.getPersistence().constructDataObject();
          Row auditRow = new Row("InvAuditHistory"); //No I18N
          auditRow.set("COMPUTER_ID", resID); //No I18N
          auditRow.set("AUDIT_ID", auditID); //No I18N
          auditRow.set("OPERATION_TYPE",(Integer)hash.get("OPERATION_TYPE")); //No I18N

          Row swHistoryRow = new Row("InvSWAuditHistory"); //No I18N
          // The child row is linked to its parent the same way as in populateHWAudit.
          swHistoryRow.set("INV_AUDIT_HISTORY_ID", auditRow.get("INV_AUDIT_HISTORY_ID")); //No I18N
          swHistoryRow.set("SOFTWARE_ID",(Long)hash.get("SOFTWARE_ID")); //No I18N
          swHistoryRow.set("SW_USAGE_TYPE", (Integer)hash.get("SW_USAGE_TYPE")); // No I18N
          swHistoryRow.set("INSTALLED_DATE",(Long)hash.get("INSTALLED_DATE")); // No I18N
          dobj.addRow(auditRow);
          dobj.addRow(swHistoryRow);
          SyMUtil.getPersistence().add(dobj);
        }
        }
      }
    }
    catch(Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
      throw new SyMException(1001, ex);
    }
  }

  /**
   * 
   * @param resID
   * @param auditID
   * @param deviceAuditList - Each entry in this list is a Hash Contianing the details.
   * @throws SyMException
   */
  public static void populateDeviceAudit(Long resID,Long auditID,List deviceAuditList) throws SyMException{
    String sourceMethod = "populateDeviceAudit";

    try {
      if (deviceAuditList != null) {
        int size = deviceAuditList.size();
        for (int i = 0; i < size; i++) {
          Hashtable hash = (Hashtable)deviceAuditList.get(i);
          DataObject dobj = SyMUtil.getPersistence().constructDataObject();
          Row auditRow = new Row("InvAuditHistory"); //No I18N
          auditRow.set("COMPUTER_ID", resID); //No I18N
          auditRow.set("AUDIT_ID", auditID); //No I18N
          auditRow.set("OPERATION_TYPE",(Integer)hash.get("OPERATION_TYPE")); //No I18N

          // Devices follow the same parent-and-child pattern. Unlike the other populate methods,
          // this one is not synchronized.
          Row deviceHistoryRow = new Row("InvDeviceAuditHistory"); //No I18N
          deviceHistoryRow.set("INV_AUDIT_HISTORY_ID", auditRow.get("INV_AUDIT_HISTORY_ID")); //No I18N
          deviceHistoryRow.set("DEVICE_TYPE",(String)hash.get("DEVICE_TYPE")); //No I18N
          deviceHistoryRow.set("DEVICE_NAME",(String)hash.get("DEVICE_NAME")); //No I18N
          deviceHistoryRow.set("MANUFACTURER_NAME",(String)hash.get("MANUFACTURER_NAME")); //No I18N
          deviceHistoryRow.set("COMPONENT_ID", (Long)hash.get("COMPONENT_ID")); // No I18N
          dobj.addRow(auditRow);
          dobj.addRow(deviceHistoryRow);
          SyMUtil.getPersistence().add(dobj);
        }
      }
    }
    catch(Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
      throw new SyMException(1001, ex);
    }
  }

  /**
   * Deletes the oldest audit history of the computer until no more than the configured
   * HISTORY_ARCHIVE_COUNT audits remain.
   * @param resID
   */
  public static synchronized void deleteHistoryArchive(Long resID) {

    String sourceMethod = "deleteHistoryArchive";
    try {
      String historyArchive = InvDBUtil.getInstance().getInvParameter("HISTORY_ARCHIVE_COUNT");
      // When the parameter is not set, nothing is deleted. A non-numeric value throws, and the
      // error is only logged.
      if(historyArchive != null) {
        Integer archiveCount = new Integer(historyArchive);
        int value = archiveCount.intValue();
        // The count is queried again on every pass. Because isDeleteNeeded returns false on error,
        // a failing count query also ends the loop.
        while(isDeleteNeeded(resID,value,"full")) {//NO I18N
          Column col = Column.getColumn("InvAuditHistory", "COMPUTER_ID"); //No I18N
          Criteria crit = new Criteria(col,resID, QueryConstants.EQUAL);
          List sortColumns = new ArrayList();
          // Ascending sort by history id, so the first row belongs to the oldest stored audit.
          sortColumns.add(new SortColumn(Column.getColumn("InvAuditHistory", "INV_AUDIT_HISTORY_ID"),true));

          SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory")); //No I18N
          query.addSelectColumn(Column.getColumn("InvAuditHistory", "INV_AUDIT_HISTORY_ID"));//No I18N
          query.addSelectColumn(Column.getColumn("InvAuditHistory", "AUDIT_ID"));//No I18N
          query.addSortColumns(sortColumns);
          query.setCriteria(crit);

          DataObject dobj = SyMUtil.getPersistence().get(query);
          // getFirstRow relies on that ascending order to pick the oldest history row.
          Row row = dobj.getFirstRow("InvAuditHistory");//nO i18n

          Long auditID = (Long)row.get("AUDIT_ID");//NO I18N
          Criteria delCrit = new Criteria(Column.getColumn("InvAuditHistory","AUDIT_ID"), auditID, QueryConstants.EQUAL);
          // The DataObject holds only this computer's rows, so the delete is limited to that
          // computer even though the criteria name only the audit.
          dobj.deleteRows("InvAuditHistory", delCrit);//NO I18N
          SyMUtil.getPersistence().update(dobj);
        }
      }
    }
    catch(Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
    }
  }

  /** Function used to find whether the number of distinct audits kept in the history of a particular
   *  computer exceeds the archive count retrieved from the database, in which case the oldest AuditID
   *  History for that computer has to be deleted.
   * @param resID
   * @param historyCount
   * @param scanType
   * @return
   */
  public static synchronized boolean isDeleteNeeded(Long resID,int historyCount,String scanType) {

     String sourceMethod = "isDeleteNeeded";
    try {
      Column col = Column.getColumn("InvAuditHistory", "COMPUTER_ID"); //No I18N
      Criteria crit = new Criteria(col,resID, QueryConstants.EQUAL);
      List groupColList = new ArrayList();
      groupColList.add(col);
      GroupByClause groupByClause = new GroupByClause(groupColList);

      SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));//No I18N

      // Counts distinct audits rather than rows, because one audit has many history rows. Grouping
      // by computer gives at most one result row.
      query.addSelectColumn(new Column("InvAuditHistory", "AUDIT_ID").distinct().count());//NO I18N

      query.setCriteria(crit);

      query.setGroupByClause(groupByClause);

      boolean isDeleteNeeded = false;

      // Here we are maintaining a count for the history. Its not a sysdate comparison.
      RelationalAPI relapi = RelationalAPI.getInstance();

      Connection conn = null;
      try {
        conn = relapi.getConnection();
        DataSet ds = relapi.executeQuery(query, conn);

        boolean isGreater = false;

        while (ds.next()) {
           Integer count =  (Integer) ds.getValue(1);
            // With no history there are no rows and no count, so the method returns false.
            if(count != null) {
              if(scanType.equalsIgnoreCase("full")) {//NO I18N

               // For example, with historyCount 5 and 6 stored audits, "full" returns true. With
               // another scan type the limit is 4, so 5 audits already return true.
               isGreater = ((count.intValue() > historyCount) ? true : false);
              }
              else {
                   isGreater = ((count.intValue() > (historyCount - 1)) ? true : false);
                }

            }

        }

        if(isGreater) {
          isDeleteNeeded = true;
        }

        ds.close();
      }

      catch (Exception ex) {
        throw ex;
      }
      finally {
        // Errors while closing the connection are ignored, so they cannot hide the result or the
        // original exception.
        try {
          if (conn != null) {
            conn.close();
          }
        }catch (Exception e) {
        }
      }

      return isDeleteNeeded;

    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
      // Any failure reports that no delete is needed, which keeps the deleteHistoryArchive loop
      // from repeating on errors.
      return false;
    }

  }

  /**
   * Deletes the InvAuditHistory rows of network adapters whose names match the patterns below.
   * Errors are only logged.
   */
  public static synchronized void removeVirtualNWAdapterEntries(){
    String sourceMethod ="removeVirtualNWAdapterEntries";
    ArrayList auditID = new ArrayList();
    try{
      SelectQuery query = getVirtualNWAdapterHistoryQuery();
      SyMLogger.debug(logger, sourceClass, sourceMethod, "query to remove Virtual NWAdapter Entries : "+RelationalAPI.getInstance().getSelectSQL(query));
      DataObject dataObject = DataAccess.get(query);

        SyMLogger.debug(logger, sourceClass, sourceMethod, "GD : Going to remove : "+dataObject);
      Iterator iter = dataObject.getRows("InvAuditHistory");
      while(iter.hasNext()){
        Row row = (Row)iter.next();
        // Only the history ids are collected; the delete below removes rows by that id list.
        auditID.add(row.get("INV_AUDIT_HISTORY_ID"));
      }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Audit ID's : "+auditID);
      DataAccess.delete("InvAuditHistory",new Criteria(Column.getColumn("InvAuditHistory","INV_AUDIT_HISTORY_ID"),auditID.toArray(),QueryConstants.IN));
    }catch (Exception e){
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ",e);
    }
  }

  /**
   * Selects the InvAuditHistory rows, with their hardware history, component and InvHW rows, of
   * network adapters whose names mark them as virtual (WAN Miniport or Cisco VPN).
   */
  static SelectQuery getVirtualNWAdapterHistoryQuery(){
    SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
    query.addJoin(new Join("InvAuditHistory","InvHWAuditHistory",new String[]{"INV_AUDIT_HISTORY_ID"},new String[]{"INV_AUDIT_HISTORY_ID"},Join.INNER_JOIN));
    query.addJoin(new Join("InvHWAuditHistory","InvHWComponent",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
    query.addJoin(new Join("InvHWComponent","InvHW",new String[]{"HW_ID"},new String[]{"HW_ID"},Join.INNER_JOIN));
    Criteria crit = new Criteria(Column.getColumn("InvHW","COMPONENT_TYPE"),Integer.valueOf(InvObject.NWADAPTER),QueryConstants.EQUAL);
    Criteria criteria = new Criteria(Column.getColumn("InvHW","HW_NAME"),"*WAN Miniport*",QueryConstants.LIKE);

    criteria = criteria.or(new Criteria(Column.getColumn("InvHW","HW_NAME"),"*Cisco Systems VPN*",QueryConstants.LIKE));
    criteria = criteria.or(new Criteria(Column.getColumn("InvHW","HW_NAME"),"*Cisco AnyConnect VPN*",QueryConstants.LIKE));

    // The component type condition is ANDed with all three name patterns together, so any one of
    // the names matches.
    criteria = crit.and(criteria);
    query.setCriteria(criteria);
    query.addSelectColumn(Column.getColumn(null, "*"));
    return query;
  }


  /**
   * Checks whether an entry for the given auditID is present in the InvAuditEntry Table.
   * @param auditID
   * @return
   */
  public static boolean isAuditIDPresent(Long auditID) {
    String sourceMethod = "getInvAuditEntry";

    try {
      Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
      Criteria cri = new Criteria(col, auditID, QueryConstants.EQUAL);
      DataObject dobj = SyMUtil.getPersistence().get("InvAuditEntry", cri);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject in : "+dobj);
      // A null result is treated the same as an empty one: the audit id is reported as absent.
      if(dobj != null && !dobj.isEmpty()) {
        return true;
      }
      else {
        return false;
      }
    }
    catch(DataAccessException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured : ", ex);
      return false;
    }
    catch(Exception ex2) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex2);
      return false;
    }
  }
}
