/*
 * Reads inventory data for display and turns it into maps, lists, counts and strings: the
 * precomputed summary tables, recently installed software, license expiry counts, the last
 * scheduled scan time, and computer counts grouped by manufacturer, memory range and BIOS
 * installation year. Most methods build their own query and run it in one of two ways. Some use
 * the persistence layer's DataObject API. Others use RelationalAPI with a connection they open and
 * close in a finally block. In both cases the columns are copied into fresh collections keyed by
 * column names or display labels. Caught query errors are logged rather than rethrown, so callers
 * get an empty or partial collection, zero or a default string; getInvScanStatus is the only
 * method that declares an exception. The static methods share only the logger and class tag, while
 * the two instance methods read server parameters to judge whether the complete summary is current
 * or being regenerated.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is used to retrieve data related to the view-rendering stage of
 * the Inventory module.
 */
public class InvDataProvider {

  /**
   * Every method in the class logs through this one logger, named InventoryLog, via SyMLogger.
   */
  private static Logger logger = Logger.getLogger("InventoryLog");
  /**
   * Class tag passed to SyMLogger along with each method's own name, so log entries can be traced
   * to their source.
   */
  private static String sourceClass = "InvDataProvider";

  /**
   * Copies the eight software and license counters from the first row of InvCompleteSummary into a
   * map keyed by column name. The LinkedHashMap keeps the insertion order for display. When the
   * table yields no row, or a DataAccessException is logged, the map comes back empty.
   */
  public static LinkedHashMap<String, Object> getSWSummaryCount() {
    LinkedHashMap<String, Object> swSummary = new LinkedHashMap<String, Object>();

    String sourceMethod = "getSWSummaryCount";

    try {
      // A null Criteria fetches every row, but only the first is read, so the table is treated as
      // holding a single aggregate row.
      DataObject dobj = SyMUtil.getPersistence().get("InvCompleteSummary", (Criteria)null);
      // containsTable is false when no row came back; the copy is then skipped rather than calling
      // getFirstRow on nothing.
      if (dobj.containsTable("InvCompleteSummary")) {
        Row row = dobj.getFirstRow("InvCompleteSummary");

        swSummary.put("TOTAL_SW", row.get("TOTAL_SW"));
        swSummary.put("COMMERCIAL_SW", row.get("COMMERCIAL_SW"));
        swSummary.put("NON_COMMERCIAL_SW", row.get("NON_COMMERCIAL_SW"));
        swSummary.put("PROHIBITED_SW", row.get("PROHIBITED_SW"));
        swSummary.put("UNDER_LICENSED", row.get("UNDER_LICENSED"));
        swSummary.put("OVER_LICENSED", row.get("OVER_LICENSED"));
        swSummary.put("IN_COMPLIANCE", row.get("IN_COMPLIANCE"));
        swSummary.put("LIC_EXPIRED", row.get("LIC_EXPIRED"));

      }
    }
    catch(DataAccessException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting software summary", ex);
    }

    return swSummary;
  }

  /**
   * Reads the same single summary row as getSWSummaryCount. Here the scan-status counters go under
   * display labels (Scan Success, Scan Failed, Not Scanned), plus TOTAL taken from
   * MANAGED_COMPUTER. Insertion order is kept, so the three states come before the total.
   */
  public static LinkedHashMap<String, Object> getComputerAuditSummary() {
    String sourceMethod = "getComputerAuditSummary";

    LinkedHashMap<String, Object> auditSummaryHash = new LinkedHashMap<String, Object>();

    try {
      DataObject dobj = SyMUtil.getPersistence().get("InvCompleteSummary", (Criteria)null);
      if (dobj.containsTable("InvCompleteSummary")) {
        Row row = dobj.getFirstRow("InvCompleteSummary");

        auditSummaryHash.put("Scan Success", row.get("SCAN_SUCCESS_COUNT"));
        auditSummaryHash.put("Scan Failed", row.get("SCAN_FAILED_COUNT"));
        auditSummaryHash.put("Not Scanned", row.get("NOT_SCANNED_COUNT"));
        // TOTAL is the managed computer count, not the sum of the three states, and the code does
        // not check that they agree.
        auditSummaryHash.put("TOTAL", row.get("MANAGED_COMPUTER"));

      }

      // Debug-level only; the map is logged even when it is empty.
      SyMLogger.debug(logger, sourceClass, sourceMethod, "auditSummaryHash : " + auditSummaryHash);

    }
    catch(DataAccessException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting software summary", ex);
    }

    return auditSummaryHash;
  }

  /**
   * Returns one Hashtable per Resource row that has a matching InvSummary row, ordered by Resource
   * NAME ascending. Each table copies the eighteen InvSummary counters by column name and stores
   * the resource name under DOMAIN_NETBIOS_NAME. Query construction and SQL errors are logged, and
   * the list built up to that point is returned.
   */
  public static List<Hashtable<String, Object>> getInventorySummary() {
    String sourceMethod = "getInventorySummary";

    List<Hashtable<String, Object>> inventorySummary = new ArrayList<Hashtable<String, Object>>();


    SelectQuery selectQuery = null;
    Connection conn = null;

    try {
      selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
      // The inner join drops resources with no InvSummary row, so they never appear in the list.
      selectQuery.addJoin(new Join("Resource", "InvSummary", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "MANAGED_COMPUTER"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "SCAN_SUCCESS_COUNT"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "SCAN_FAILED_COUNT"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "NOT_SCANNED_COUNT"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "WIN_VISTA"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "WIN_XP"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "WIN_2000"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "SERVER_OS"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "UNKNOWN_OS"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "TOTAL_SW"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "COMMERCIAL_SW"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "NON_COMMERCIAL_SW"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "PROHIBITED_SW"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "UNDER_LICENSED"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "OVER_LICENSED"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "IN_COMPLIANCE"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "LIC_EXPIRED"));
      selectQuery.addSelectColumn(Column.getColumn("InvSummary", "TOTAL_SW_INSTALLATIONS"));

      SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
      selectQuery.addSortColumn(sortCol);

      SyMLogger.debug(logger, sourceClass, sourceMethod, "Select Query to get computer Audit summary : " + selectQuery);

      RelationalAPI relapi = RelationalAPI.getInstance();
      conn = relapi.getConnection();
      // The DataSet is closed after the loop, and the connection it was read from is closed
      // separately in the finally block.
      DataSet ds = relapi.executeQuery(selectQuery, conn);
      while (ds.next()) {
        Hashtable<String, Object> summaryHash = new Hashtable<String, Object>();
        // Values are read by column name. The resource NAME column is exposed under a different
        // key, so callers must look it up as DOMAIN_NETBIOS_NAME.
        summaryHash.put("DOMAIN_NETBIOS_NAME", ds.getValue("NAME"));
        summaryHash.put("MANAGED_COMPUTER", ds.getValue("MANAGED_COMPUTER"));
        summaryHash.put("SCAN_SUCCESS_COUNT", ds.getValue("SCAN_SUCCESS_COUNT"));
        summaryHash.put("SCAN_FAILED_COUNT", ds.getValue("SCAN_FAILED_COUNT"));
        summaryHash.put("NOT_SCANNED_COUNT", ds.getValue("NOT_SCANNED_COUNT"));
        summaryHash.put("WIN_VISTA", ds.getValue("WIN_VISTA"));
        summaryHash.put("WIN_XP", ds.getValue("WIN_XP"));
        summaryHash.put("WIN_2000", ds.getValue("WIN_2000"));
        summaryHash.put("SERVER_OS", ds.getValue("SERVER_OS"));
        summaryHash.put("UNKNOWN_OS", ds.getValue("UNKNOWN_OS"));
        summaryHash.put("TOTAL_SW", ds.getValue("TOTAL_SW"));
        summaryHash.put("COMMERCIAL_SW", ds.getValue("COMMERCIAL_SW"));
        summaryHash.put("NON_COMMERCIAL_SW", ds.getValue("NON_COMMERCIAL_SW"));
        summaryHash.put("PROHIBITED_SW", ds.getValue("PROHIBITED_SW"));
        summaryHash.put("UNDER_LICENSED", ds.getValue("UNDER_LICENSED"));
        summaryHash.put("OVER_LICENSED", ds.getValue("OVER_LICENSED"));
        summaryHash.put("IN_COMPLIANCE", ds.getValue("IN_COMPLIANCE"));
        summaryHash.put("LIC_EXPIRED", ds.getValue("LIC_EXPIRED"));
        summaryHash.put("TOTAL_SW_INSTALLATIONS", ds.getValue("TOTAL_SW_INSTALLATIONS"));

        inventorySummary.add(summaryHash);
      }

      ds.close();
      ds = null;

      SyMLogger.debug(logger, sourceClass, sourceMethod, "computerSummaryHash : " + inventorySummary);
    }
    catch (QueryConstructionException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while retrieving Computer audit summary : ", ex);
    }
    catch (SQLException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while retrieving Computer audit summary : ", ex);
    }
    finally {
      // Runs on every path, including after a caught exception, so the connection is returned; a
      // failure to close is only logged.
      try {
        conn.close();
      }
      catch(Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection ", e);
      }
    }

    return inventorySummary;
  }

  /**
   * Lists recently installed software, newest first, from InvRecentSWSummary joined to InvSoftware
   * on SOFTWARE_ID. Each entry is prepared for direct rendering: a formatted install time, a
   * shortened display name, a report link carrying the SOFTWARE_ID, the installing computer and an
   * alternating row style. Every row the query returns is included; nothing here caps the count.
   */
  public static List<Hashtable<String, String>> getRecentlyInstalledSoftware() {
    String sourceMethod = "getRecentlyInstalledSoftware";

    List<Hashtable<String, String>> recentSWList = new ArrayList<Hashtable<String, String>>();

    SelectQuery selectQuery = null;
    Connection conn = null;

    try {
      selectQuery = new SelectQueryImpl(Table.getTable("InvSoftware"));
      selectQuery.addJoin(new Join("InvSoftware", "InvRecentSWSummary", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
      selectQuery.addSelectColumn(Column.getColumn("InvSoftware", "SOFTWARE_ID"));
      selectQuery.addSelectColumn(Column.getColumn("InvSoftware", "SOFTWARE_NAME"));
      selectQuery.addSelectColumn(Column.getColumn("InvRecentSWSummary", "INSTALLED_TIME"));
      selectQuery.addSelectColumn(Column.getColumn("InvRecentSWSummary", "INSTALLED_COMPUTER"));

      // false makes the sort descending, so the most recent INSTALLED_TIME comes first and the row
      // striping starts from the newest entry.
      SortColumn sortCol = new SortColumn(Column.getColumn("InvRecentSWSummary", "INSTALLED_TIME"), false);
      selectQuery.addSortColumn(sortCol);

      SyMLogger.debug(logger, sourceClass, sourceMethod, "Select Query to get recent software summary : " + selectQuery);

      RelationalAPI relapi = RelationalAPI.getInstance();
      conn = relapi.getConnection();
      DataSet ds = relapi.executeQuery(selectQuery, conn);
      // Row index, used only to alternate the STYLE value.
      int count = 0;
      while (ds.next()) {
        Hashtable<String, String> recentSWHash = new Hashtable<String, String>();
        Long swID = (Long) ds.getValue("SOFTWARE_ID");
        String swName = (String) ds.getValue("SOFTWARE_NAME");
        Long date = (Long) ds.getValue("INSTALLED_TIME");
        String compName = (String) ds.getValue("INSTALLED_COMPUTER");
        // INSTALLED_TIME is read as a Long and turned by Utils.getEventTime into the display
        // string stored under DATE.
        String installedTime = Utils.getEventTime(date);

        String swDisplyName = swName;
        int length = swName.length();

        // Names longer than 35 characters are cut to their first 34 and given an ellipsis. A
        // 40-character name becomes 34 characters plus three dots, 37 in all, while a 35-character
        // name is kept whole. The full name is still stored under SW_NAME.
        if (length > 35) {
          swDisplyName = swName.substring(0, 34) + "...";
        }

        String style = "";
        // count starts at 0 and is incremented after each row. Odd rows (1, 3, 5, ...) therefore
        // get zebra and even rows an empty string.
        if (count % 2 != 0) {
          style = "zebra";
        }

        // Only SOFTWARE_ID varies in the link; the rest of the query string is fixed.
        String swLink = "/inventoryTab.do?actionToCall=showSummaryReports&ACTION_SOURCE=InvSoftwareSummary&&invCategory=3&reportCategory=201&selectedTreeElem=2121&SOFTWARE_ID=" + swID + "&showComp=true&=";

        recentSWHash.put("SW_NAME", swName);
        recentSWHash.put("SW_DISPLY_NAME", swDisplyName);
        recentSWHash.put("SW_LINK", swLink);
        recentSWHash.put("DATE", installedTime);
        recentSWHash.put("STYLE", style);
        recentSWHash.put("COMPUTER", compName);
        count++;
        recentSWList.add(recentSWHash);
      }

      ds.close();
      ds = null;

      SyMLogger.debug(logger, sourceClass, sourceMethod, "recentSWList : " + recentSWList);
    }
    catch (QueryConstructionException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while retrieving recent software summary : ", ex);
    }
    catch (SQLException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while retrieving recent software summary : ", ex);
    }
    finally {
      try {
        conn.close();
      }
      catch(Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection ", e);
      }
    }

    return recentSWList;
  }

  /** This method returns count of software or application licenses which are about expire within a certain(given) days period
   * @param noOfDays 30 for licenses about to expire within a period of 30 days
   */
  public static int getLicenseAboutToExpireCount(int noOfDays) {

    String sourceMethod = "getLicenseAboutToExpireCount";

    int count = 0;

    // The window's start is moved back by one day (86,400,000 ms), and the upper bound is then
    // counted from this shifted start, not from the current time.
    long timeNow = System.currentTimeMillis();
    timeNow = timeNow - (1000 * 60 * 60 * 24);
    // The 1000L literal makes the product a long; in int arithmetic, 30 days would be
    // 2,592,000,000 ms, beyond Integer.MAX_VALUE. For noOfDays = 30, daysAfter is now minus
    // 86,400,000 plus 2,592,000,000, i.e. 29 days ahead of the current time.
    long daysInMilli = noOfDays * (1000L * 60 * 60 * 24);
    long daysAfter = timeNow + daysInMilli;

    SyMLogger.debug(logger, sourceClass, sourceMethod, "timeNow : " + timeNow);
    SyMLogger.debug(logger, sourceClass, sourceMethod, "daysAfter : " + daysAfter);

    // Compares LIC_EXPIRY_DATE with daysAfter here and with timeNow on the next line, using
    // comparator codes given as plain numbers; the two conditions are ANDed just below.
    Criteria criteria = new Criteria(Column.getColumn("InvSWLicenseInfo", "LIC_EXPIRY_DATE"), new Long(daysAfter), 6);
    Criteria criteria1 = new Criteria(Column.getColumn("InvSWLicenseInfo", "LIC_EXPIRY_DATE"), new Long(timeNow), 5);

    criteria = criteria.and(criteria1);
    try {
      DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseInfo", criteria);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "dobj : " + dobj);
      // The count is the number of InvSWLicenseInfo rows loaded, so every matching row is fetched
      // before counting. A DataAccessException leaves the result at 0.
      count = dobj.size("InvSWLicenseInfo");
    }
    catch(DataAccessException e) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting license about to expire sw count within " + noOfDays + " days ", e);
    }

    return count;
  }

  /**
   * Returns the formatted completion time of the most recently created inventory_scheduled_scan
   * task. It returns Not Available when there is no such task, its COMPLETIONTIME is null, or any
   * exception is thrown.
   */
  public static String getLastScanTime() {
    String lastScanInfo = "Not Available";
    String sourceMethod = "getLastScanTime";
    try {

        SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
        Criteria criteria = new Criteria(Column.getColumn(
                "TaskDetails", "TASKNAME"),
                "inventory_scheduled_scan", QueryConstants.EQUAL);

        sq.setCriteria(criteria);

        // A descending CREATIONTIME sort puts the newest task first, which is the row getFirstRow
        // reads below.
        SortColumn sortCol = new SortColumn("TaskDetails", "CREATIONTIME", false);

        sq.addSortColumn(sortCol);

        sq.addSelectColumn(Column.getColumn(null, "*"));

        DataObject dataObject = SyMUtil.getPersistence().get(sq);


        if (dataObject.containsTable("TaskDetails")) {
          Object obj;
          // -1 marks an unset time. The display string is replaced only when COMPLETIONTIME held a
          // value, so a task without one keeps Not Available.
          long dateInLong = -1l;
          Row taskDetailRow = dataObject.getFirstRow("TaskDetails");

          obj = taskDetailRow.get("COMPLETIONTIME");

          if (obj != null) {
            dateInLong = ((Long) obj).longValue();
          }

          if (dateInLong != -1L) {
            lastScanInfo = Utils.getEventTime(new Long(dateInLong));
          }


        }


    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception getting last scan time for inventory : ", ex);
    }
    return lastScanInfo;
  }

  /**
   * Counts managed computers per hardware manufacturer and appends a TOTAL entry that sums the
   * per-manufacturer counts. The joins run from ManagedComputer through Resource and InvResource.
   * From there one branch reaches the manufacturer relation, the manufacturer name and the
   * hardware record. The other branch reaches the audit trail, narrowed to current audits by
   * InvCurrentAudit. Rows are grouped by MANUFACTURER_NAME with a count of INVENTORY_ID.
   */
  public static LinkedHashMap<String, Integer> getComputerCountByManufacturer() {
    String sourceMethod = "getComputerCountByManufacturer";

    LinkedHashMap<String, Integer> man_count_hash = new LinkedHashMap<String, Integer>();

    SelectQuery selectQuery = null;
    Connection conn = null;

    try {

      selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

      Column manufacturer = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");

      // Aggregate column; together with the group-by on manufacturer below, it yields one row per
      // manufacturer name.
      Column compCount = (new Column("InvResource", "INVENTORY_ID")).count();

      selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("Resource", "InvResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvResource", "InvHWtoManufacturerRel", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvHWtoManufacturerRel", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvHWtoManufacturerRel", "InvHardware", new String[] {"HARDWARE_ID"}, new String[] {"HARDWARE_ID"}, Join.INNER_JOIN));

      selectQuery.addJoin(new Join("InvResource", "InvAuditTrial", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
      // The inner join to InvCurrentAudit keeps only audit trail entries listed there, so other
      // audit records add nothing to the counts.
      selectQuery.addJoin(new Join("InvAuditTrial", "InvCurrentAudit", new String[] {"AUDIT_ID"}, new String[] {"AUDIT_ID"}, Join.INNER_JOIN));

      // The filters compare MANAGED_STATUS, OPERATION_TYPE and HARDWARE_TYPE against fixed codes
      // and are ANDed at setCriteria. The same status and operation filters recur in the other
      // computer counts of this class.
      Criteria somCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), QueryConstants.EQUAL);

      Criteria auditCriteria = new Criteria(Column.getColumn("InvAuditTrial", "OPERATION_TYPE"), new Integer(3), QueryConstants.NOT_EQUAL);
      Criteria typeCriteria = new Criteria(Column.getColumn("InvHardware", "HARDWARE_TYPE"), new Integer(20), QueryConstants.EQUAL);

      selectQuery.addSelectColumn(manufacturer);
      selectQuery.addSelectColumn(compCount);
      selectQuery.addGroupByColumn(manufacturer);
      selectQuery.setCriteria(auditCriteria.and(typeCriteria).and(somCriteria));


      RelationalAPI relapi = RelationalAPI.getInstance();
      conn = relapi.getConnection();
      DataSet ds = relapi.executeQuery(selectQuery, conn);
      int total = 0;

      while (ds.next()) {

        // Columns are read by position: 1 is the manufacturer name and 2 the count, matching the
        // addSelectColumn order above. Reordering those calls would break these casts.
        String manufacrurer = (String) ds.getValue(1);
        int count = ((Integer) ds.getValue(2)).intValue();
        total = total + count;

        man_count_hash.put(manufacrurer, new Integer(count));


      }
      // Added after the loop, so TOTAL is the last key in iteration order. Rows (A, 4) and (B, 6)
      // give {A=4, B=6, TOTAL=10}, and no rows give only TOTAL=0. If the query throws, TOTAL is
      // never added.
      man_count_hash.put("TOTAL", new Integer(total));

      ds.close();
      ds = null;

      SyMLogger.debug(logger, sourceClass, sourceMethod, "man_count_hash : " + man_count_hash);


    } catch (Exception exp) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving Computer Count by manufacturer : ", exp);

    } finally {
      try {
        conn.close();
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection ", e);
      }
    }
    return man_count_hash;

  }

  /**
   * Counts managed computers whose current InvComputerInfo record has the given RAM_MEMORY_ID,
   * using the same managed-status and operation-type filters as the manufacturer count. The
   * argument 3 is special: it matches IDs 1, 2 and 3 together. Any exception is logged and yields
   * 0.
   */
  public static int getComputerCountByMemory(int memoryRange) {

    String sourceMethod = "getComputerCountByManufacturer";

    SelectQuery selectQuery = null;
    int compCount = 0;
    Persistence persistence = null;

    try {
      persistence = SyMUtil.getPersistence();
      selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
      selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("Resource", "InvResource", new String[] {"RESOURCE_ID"},
                                   new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvResource", "InvComputerInfo", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvComputerInfo", "InvAuditTrial", new String[] {"INV_REF_ID"}, new String[] {"INV_REF_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvAuditTrial", "InvCurrentAudit", new String[] {"AUDIT_ID"}, new String[] {"AUDIT_ID"}, Join.INNER_JOIN));

      Criteria auditCriteria = new Criteria(Column.getColumn("InvAuditTrial", "OPERATION_TYPE"), new Integer(3), QueryConstants.NOT_EQUAL);
      Criteria somCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), QueryConstants.EQUAL);
      Criteria criteria = auditCriteria.and(somCriteria);

      // For 3, IDs 1, 2 and 3 are joined with OR, so the bucket the no-argument overload labels
      // Less than 128 MB also takes in rows with ID 1 or 2. Any other value matches that ID alone.
      if (memoryRange != 3) {
        Criteria rangeCriteria = new Criteria(Column.getColumn("InvComputerInfo", "RAM_MEMORY_ID"), new Integer(memoryRange), QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria.and(rangeCriteria));
      } else {
        Criteria rangeCriteria1 = new Criteria(Column.getColumn("InvComputerInfo", "RAM_MEMORY_ID"), new Integer(1), QueryConstants.EQUAL);
        Criteria rangeCriteria2 = new Criteria(Column.getColumn("InvComputerInfo", "RAM_MEMORY_ID"), new Integer(2), QueryConstants.EQUAL);
        Criteria rangeCriteria3 = new Criteria(Column.getColumn("InvComputerInfo", "RAM_MEMORY_ID"), new Integer(3), QueryConstants.EQUAL);
        Criteria rangeCriteria = rangeCriteria1.or(rangeCriteria2).or(rangeCriteria3);
        selectQuery.setCriteria(criteria.and(rangeCriteria));


      }
      // All columns are selected so that persistence.get returns a DataObject whose
      // InvComputerInfo rows can be counted.
      selectQuery.addSelectColumn(Column.getColumn(null, "*"));

      DataObject dataObject = persistence.get(selectQuery);

      // size counts the InvComputerInfo rows in the DataObject, so every matching record is loaded
      // before it is counted.
      if (!dataObject.isEmpty()) {
        compCount = dataObject.size("InvComputerInfo");
      }

    } catch (Exception exp) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving Computers by memory Count : ", exp);

    }

    return compCount;

  }

  /**
   * Builds the memory chart data by calling the single-range overload five times, for IDs 3 (which
   * also covers 1 and 2) through 7, and labels the results in ascending order. Each call runs its
   * own query. TOTAL is the sum of the five bucket counts, and a bucket whose query failed
   * contributes 0.
   */
  public static LinkedHashMap<String, Integer> getComputerCountByMemory() {
    LinkedHashMap<String, Integer> memory_count_hash = new LinkedHashMap<String, Integer>();


    int le128_Count = getComputerCountByMemory(3);
    int gt128_le256_Count = getComputerCountByMemory(4);
    int gt256_le512_Count = getComputerCountByMemory(5);
    int gt512_le1024_Count = getComputerCountByMemory(6);
    int gt1024_Count = getComputerCountByMemory(7);

    // Bucket counts of 2, 5, 10, 7 and 1 give a TOTAL of 25.
    int total = le128_Count + gt128_le256_Count + gt256_le512_Count + gt512_le1024_Count + gt1024_Count;

    memory_count_hash.put("Less than 128 MB", new Integer(le128_Count));
    memory_count_hash.put("128 to 256 MB", new Integer(gt128_le256_Count));
    memory_count_hash.put("256 to 512 MB", new Integer(gt256_le512_Count));
    memory_count_hash.put("512 to 1024 MB", new Integer(gt512_le1024_Count));
    memory_count_hash.put("Greater than 1024 MB", new Integer(gt1024_Count));
    memory_count_hash.put("TOTAL", new Integer(total));

    return memory_count_hash;


  }

  /**
   * Counts managed computers per BIOS YEAR_OF_INSTALLATION, keyed by the year as a string, and
   * appends a TOTAL that sums all counts. It joins InvBiosInfo and the current audit trail the
   * same way the memory count joins InvComputerInfo, and applies the same managed-status and
   * operation-type filters. Failures are logged, and the map keeps whatever was added before the
   * failure.
   */
  public static LinkedHashMap<String, Integer> getComputerCountByAge() {
    String sourceMethod = "getComputerCountByAge";

    LinkedHashMap<String, Integer> age_count_hash = new LinkedHashMap<String, Integer>();

    SelectQuery selectQuery = null;
    Connection conn = null;

    try {

      selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

      selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"},
                                   new String[] {"RESOURCE_ID"},
                                   Join.INNER_JOIN));
      selectQuery.addJoin(new Join("Resource", "InvResource", new String[] {"RESOURCE_ID"},
                                   new String[] {"RESOURCE_ID"},
                                   Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvResource", "InvBiosInfo", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvBiosInfo", "InvAuditTrial", new String[] {"INV_REF_ID"}, new String[] {"INV_REF_ID"}, Join.INNER_JOIN));
      selectQuery.addJoin(new Join("InvAuditTrial", "InvCurrentAudit", new String[] {"AUDIT_ID"}, new String[] {"AUDIT_ID"}, Join.INNER_JOIN));

      Column year = Column.getColumn("InvBiosInfo", "YEAR_OF_INSTALLATION");
      Column compCount = (new Column("InvResource", "INVENTORY_ID")).count();

      Criteria auditCriteria = new Criteria(Column.getColumn("InvAuditTrial", "OPERATION_TYPE"),
                                            new Integer(3),
                                            QueryConstants.NOT_EQUAL);

      Criteria somCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                                          new Integer(61), QueryConstants.EQUAL);

      selectQuery.addSelectColumn(year);
      selectQuery.addSelectColumn(compCount);
      // Grouping by year gives one row per distinct year, with the INVENTORY_ID count in column 2.
      selectQuery.addGroupByColumn(year);
      selectQuery.setCriteria(auditCriteria.and(somCriteria));

      RelationalAPI relapi = RelationalAPI.getInstance();
      conn = relapi.getConnection();
      DataSet ds = relapi.executeQuery(selectQuery, conn);
      int total = 0;

      while (ds.next()) {
        // The year arrives as an Integer and is keyed through toString, so a row for 2008 with
        // count 12 becomes the entry "2008" -> 12.
        Integer yearOfinstln = (Integer) ds.getValue(1);
        int count = ((Integer) ds.getValue(2)).intValue();
        total = total + count;

        age_count_hash.put(yearOfinstln.toString(), new Integer(count));


      }
      // TOTAL goes in after every year entry; with no rows it is 0.
      age_count_hash.put("TOTAL", new Integer(total));

      ds.close();
      ds = null;

      SyMLogger.debug(logger, sourceClass, sourceMethod, "man_count_hash : " + age_count_hash);


    } catch (Exception exp) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving Computer Count by manufacturer : ", exp);

    } finally {
      try {
        conn.close();
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection ", e);
      }
    }
    return age_count_hash;

  }

  /**
   * Reports whether any InvAudit row belongs to a resource of the given customer, as the string
   * true or false rather than a boolean. Counting AUDIT_ID over the join gives a single value, and
   * a positive count means true. Query errors are logged and leave the count at 0, giving false.
   * Only a failure to close the connection is rethrown, wrapped in a SyMException with code 1001.
   */
  public static String getInvScanStatus(Long customerID) throws SyMException {
    String sourceMethod = "getInvScanStatus";
    String inventory_scan = "false";
    Connection conn = null;
    int recordCount = 0;


    Table table = Table.getTable("InvAudit");

    SelectQuery query = new SelectQueryImpl(table);

    query.addJoin(new Join("InvAudit", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
    // The customer filter applies to Resource, which is reached through the inner join from
    // InvAudit.
    Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

    Column selCol = new Column("InvAudit", "AUDIT_ID");
    selCol = (selCol).count();
    query.addSelectColumn(selCol);
    query.setCriteria(criteria);

    RelationalAPI relapi = RelationalAPI.getInstance();

    try {
      conn = relapi.getConnection();
      DataSet ds = relapi.executeQuery(query, conn);

      // The count query yields one row. The loop keeps the last non-null value it reads, and a
      // null leaves recordCount at 0.
      while (ds.next()) {
        Object value = ds.getValue(1);
        if (value != null) {
          recordCount = ((Integer) value).intValue();
        }
      }

      ds.close();
      ds = null;

    } catch (Exception exp) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing query fir invaudit : ", exp);
    } finally {

      // conn stays null if getConnection threw, hence the guard. A close failure here becomes the
      // method's checked exception.
      try {
        if (conn != null) {
          conn.close();
        }

      } catch (SQLException ex3) {
        throw new SyMException(1001, "Exception occured while getting inventory scan status", ex3);

      }
    }
    if (recordCount > 0) {
      inventory_scan = "true";
    }

    return inventory_scan;

  }

  /**
   * Returns every InvSWCategory row as a Hashtable of SW_CATEGORY_ID and a localized
   * SW_CATEGORY_NAME, ordered by the stored name ascending. The stored name is used as an I18N
   * message key, so the order follows the keys, not the translated text. Any exception is logged
   * and the list built so far is returned.
   */
  public static List getAvailableSWCategories() {
    String sourceMethod = "getAvailableSWCategories";
    List swCategoryList = new ArrayList();

    try {
      SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategory"));

      SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"),
                                             true);
      query.addSortColumn(sortColumn);
      query.addSelectColumn(Column.getColumn(null, "*"));
      DataObject dataObject = SyMUtil.getPersistence().get(query);
      Iterator iterator = dataObject.getRows("InvSWCategory");
      while (iterator.hasNext()) {
        Hashtable swCategoryHash = new Hashtable();
        Row row = (Row) iterator.next();
        long categoryId = ((Long) row.get("SW_CATEGORY_ID")).longValue();
        String categoryName = (String) row.get("SW_CATEGORY_NAME");
        swCategoryHash.put("SW_CATEGORY_ID", new Long(categoryId));
        // No arguments are substituted; the translated text replaces the key in the map, so
        // callers see only the localized name.
        swCategoryHash.put("SW_CATEGORY_NAME",
                           I18N.getMsg(categoryName,new Object[0]));
        swCategoryList.add(swCategoryHash);
      }
      SyMLogger.debug(logger, sourceClass, sourceMethod, "Software Category List : " + swCategoryList);

    } catch (Exception exp) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving software caregories : ", exp);

    }
    return swCategoryList;
  }

  /**
   * Lists each software title installed on an in-scope managed computer whose audit record is
   * current and not of the excluded operation type, together with its category. The category
   * tables are left-joined so titles without a category still appear, with Not Assigned and -1 in
   * place of the missing name and ID. Rows are sorted by SOFTWARE_NAME ascending.
   */
  public static List getSoftwareByCategory() {
      String sourceMethod = "getSoftwareByCategory";

      Connection conn = null;

      List softwareList = new ArrayList();

    	try {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftware"));
        selectQuery.addJoin(new Join("InvSoftware", "InvSWtoManufacturerRel", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvSWtoManufacturerRel", "InvSoftwareInfo", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvSoftwareInfo", "InvResource", new String[] {"INVENTORY_ID"}, new String[] {"INVENTORY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvResource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvSoftwareInfo", "InvAuditTrial", new String[] {"INV_REF_ID"}, new String[] {"INV_REF_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvAuditTrial", "InvCurrentAudit", new String[] {"AUDIT_ID"}, new String[] {"AUDIT_ID"}, Join.INNER_JOIN));
        // Left joins from here on: a missing category relation leaves SW_CATEGORY_NAME and
        // SW_CATEGORY_ID null instead of dropping the software row.
        selectQuery.addJoin(new Join("InvSoftware", "InvSwtoCategoryRel",
        						new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvSwtoCategoryRel","InvSWCategory",
        						new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, Join.LEFT_JOIN));
        SortColumn sortColumn = new SortColumn(Column.getColumn("InvSoftware", "SOFTWARE_NAME"), true);
        selectQuery.addSortColumn(sortColumn);

        // Marks SOFTWARE_ID as distinct so repeated installation rows from the inner joins are
        // reduced. It must stay the first select column because the loop reads it at position 1.
        selectQuery.addSelectColumn((new Column("InvSoftware", "SOFTWARE_ID")).distinct());
      	selectQuery.addSelectColumn(Column.getColumn("InvSoftware", "SOFTWARE_NAME"));
      	selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"));
      	selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"));

        // The scope criteria from SoMUtil limit which computers count. The operation-type filter
        // is ANDed onto them, so both must hold.
        Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
        Column delCritCol = Column.getColumn("InvAuditTrial", "OPERATION_TYPE");
        Criteria deletedCriteria = new Criteria(delCritCol, Integer.valueOf(3), QueryConstants.NOT_EQUAL);
    	  criteria = criteria.and(deletedCriteria);

        selectQuery.setCriteria(criteria);

        RelationalAPI relapi = RelationalAPI.getInstance();
        conn = relapi.getConnection();
        DataSet ds = relapi.executeQuery(selectQuery, conn);


        while (ds.next()) {
          // Positions 1 to 4 follow the addSelectColumn order: ID, name, category name, category
          // ID.
          long swId = ((Long) ds.getValue(1)).longValue();
    	    String swName = (String) ds.getValue(2);
    	    String swCategory = (String) ds.getValue(3);
    	    Long categoryId = (Long) ds.getValue(4);

        	// Nulls here come from the left joins when a title has no category.
        	if (swCategory == null) {
          	swCategory = "Not Assigned";
        	}
        	if (categoryId == null) {
          	categoryId = -1l;
        	}

        	String swDisplyName = swName;
        	int length = swName.length();

        	// Same rule as for recently installed software: a name over 35 characters becomes its
        	// first 34 plus an ellipsis.
        	if (length > 35) {
          	swDisplyName = swName.substring(0, 34) + "...";
        	}

        	Hashtable swHash = new Hashtable();

        	swHash.put("SW_ID", swId);
        	swHash.put("SW_DISPLAY_NAME", swDisplyName);
        	swHash.put("SW_NAME", swName);
        	swHash.put("SW_CATEGORY", swCategory);
        	swHash.put("SW_CATEGORY_ID", categoryId);
        	softwareList.add(swHash);
    	  }

        ds.close();
        ds = null;
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Software by Category List : " + softwareList);

      } catch (Exception exp) {
          SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving software by caregories : ", exp);

      }finally {
      try {
        conn.close();
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection ", e);
      }
    }
      return softwareList;
  }


  /**
   * Looks up the SW_CATEGORY_ID for an exact SW_CATEGORY_NAME match. It returns 0 when nothing
   * matches or the lookup throws.
   */
  public static Long getCategoryID(String categoryName) {
    String sourceMethod = "getCategoryID";
    Long categoryID = new Long(0);

    try{
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Started method : getCategoryID(...)");
        Table table = Table.getTable("InvSWCategory");
        Column categoryCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");

        Criteria crit = new Criteria(categoryCol, categoryName, QueryConstants.EQUAL);

        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        SyMLogger.info(logger, sourceClass, "getCategoryID", "Query : " + query);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        SyMLogger.debug(logger, sourceClass, "getGroupID", "DOBJ : " + dobj);

        // isEmpty is true when no category has this name, which leaves categoryID at 0.
        if (!dobj.isEmpty()) {
            // The same criteria used in the query pick the row from the loaded DataObject, so a
            // matching row is the one read.
            Row swCategoryRow = dobj.getRow("InvSWCategory", crit);
            SyMLogger.debug(logger, sourceClass, "getCategoryID", "Row : " + swCategoryRow);
            categoryID = (Long) swCategoryRow.get("SW_CATEGORY_ID");
            SyMLogger.debug(logger, sourceClass, "getCategoryID", "Ended method : getCategoryID(...)");
        }

    }catch(Exception exp){
      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving category id : ", exp);
    }
    return categoryID;

  }
  /**
   * An instance method, unlike the static ones above. It compares the
   * INV_COMPLETE_SUMMARY_GENERATED_AT parameter with the latest PROCESS_END_TIME in
   * InvClientScanStatus, and returns false when a scan finished after the summary was generated. A
   * missing parameter also gives false. Query errors are logged and leave the result true.
   */
  public boolean isInvSummaryUpToDate(){
	  boolean isUpToDate = true;
	  Connection conn = null;
	  String sourceMethod = "isInvSummaryUpToDate";
	  String lastSummaryGenerated = SyMUtil.getSyMParameter("INV_COMPLETE_SUMMARY_GENERATED_AT");


	  if(lastSummaryGenerated == null){
	  	return false;
	  }

	  SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvClientScanStatus"));
	  selectQuery.addSelectColumn((new Column("InvClientScanStatus", "PROCESS_END_TIME")).maximum());

	  try {
		  RelationalAPI relapi = RelationalAPI.getInstance();
		  // The parameter string is parsed into a Long for the comparison. scanTime defaults to
		  // -1, so it stays below any stored generation time when no row is read.
		  Long summaryGenTime = new Long(lastSummaryGenerated);
		  Long scanTime = -1l;
		  conn = relapi.getConnection();
	      // The inner try owns the open connection, and its finally closes it whether the query
	      // ran or failed. The outer catch handles a failed getConnection.
	      try{
		      DataSet ds = relapi.executeQuery(selectQuery, conn);

		      if (ds.next()) {
		    	  scanTime = (Long) ds.getValue(1);
		      }

		      ds.close();
		      ds = null;

		      SyMLogger.info(logger, sourceClass, sourceMethod, "Last Scan Done At : " + scanTime + ", ie " + Utils.getEventTime(scanTime));
		      SyMLogger.info(logger, sourceClass, sourceMethod, "Last Summary Generation Done At : " + summaryGenTime + ", ie " + Utils.getEventTime(summaryGenTime));
		      // A summary generated at 1,000,000 and a last scan ending at 1,200,000 give false.
		      // Equal times keep true, because the test is strictly greater.
		      if(scanTime > summaryGenTime){
		    	  isUpToDate = false;
		      }
	      }catch(QueryConstructionException ex){
	    	  SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting summary generation status", ex);
	      }catch(Exception ex){
	    	  SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting summary generation status", ex);
	      }finally {
	          try {
	            conn.close();
	          } catch (Exception e) {
	            SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
	          }
	        }


	  }catch(SQLException ex){
		  SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting summary generation status", ex);
	  }
	  SyMLogger.info(logger, sourceClass, sourceMethod, "Method isInvSummaryUpToDate completed returning : " + isUpToDate);

	  return isUpToDate;
  }

  /**
   * True only when the INV_COMPLETE_SUMMARY_IN_PROGRESS parameter is exactly the string true. A
   * missing parameter, any other value or another case such as TRUE gives false.
   */
  public boolean isSummaryGenerationInProgress(){
	  boolean inProgress = false;
	  String summaryGenProgress = SyMUtil.getSyMParameter("INV_COMPLETE_SUMMARY_IN_PROGRESS");

	  if(summaryGenProgress != null && "true".equals(summaryGenProgress)){
		  inProgress = true;
	  }
	  return inProgress;
  }


}
