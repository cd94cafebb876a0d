/*
 * Builds a computer's inventory audit history in two views: getHistory lists every audit that
 * touched the computer, newest first, with added and removed hardware and software counts, and
 * getScanHistoryDetails returns the item lists for one audit. The counts come from
 * getHWHistoryCounts and getSWHistoryCounts, which share getBaseQuery's grouped count per
 * operation type and differ only in the history table they join. The detail lists come from
 * InventoryHistoryDetails and are reshaped by getHardwareHistory and getSoftwareHistory into
 * camelCase keys. Both public entry points first ask computerDetailsService whether the computer
 * was scanned. Caught database errors are logged, and an empty or partly filled Hashtable is
 * returned.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.inventory.InventoryHistoryDetails;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvComputerHistoryDetailsService {
    /**
     * Shared helper that both entry points consult first: it decides whether the computer has been
     * scanned and supplies the fallback properties when it has not.
     */
    InvComputerDetailsService computerDetailsService = new InvComputerDetailsService();

    Logger logger = Logger.getLogger(InvComputerHistoryDetailsService.class.getName());
    String sourceClass = InvComputerHistoryDetailsService.class.getName();

    /**
     * To get the Audit History details of the computer
     *
     * @param resourceID - Computer RESOURCE_ID
     * @return hashtable - Audit History details of the computer
     * @clientmethodname getHistory
     * @methodcategory None
     */
    public Hashtable getHistory(Long resourceID) {
        // An unscanned computer gets the common properties map instead, which has no
        // scanHistoryDetails key, so callers must handle both response shapes.
        if (!computerDetailsService.isComputerScanned(resourceID)) {
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
        Hashtable historyDetails = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            // The inner join keeps only audits that have history rows, and the criteria below
            // limits those rows to this computer.
            query.addJoin(new Join("InvAuditEntry", "InvAuditHistory", new String[]{"AUDIT_ID"}, new String[]{"AUDIT_ID"}, Join.INNER_JOIN));
            // False means descending, so the latest finished audit comes first in the returned
            // list.
            SortColumn orderdesc = new SortColumn(Column.getColumn("InvAuditEntry", "AUDIT_END_TIME"), false);
            query.addSortColumn(orderdesc);
            query.addSelectColumn(Column.getColumn((String) null, "*"));
            query.setCriteria(new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            Iterator iterator = dataObject.getRows("InvAuditEntry");
            List auditHistoryList = new ArrayList();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                long auditID = (long) row.get("AUDIT_ID");
                long auditEndTime = (long) row.get("AUDIT_END_TIME");
                long auditStartTime = (long) row.get("AUDIT_START_TIME");
                // An end time of 0 marks an audit with no recorded end, so its start time is shown
                // instead; for end 0 and start 5000 the value formatted is 5000.
                String auditTimeStr = Utils.getEventTime(auditEndTime == 0L ? auditStartTime : auditEndTime);
                Hashtable auditHash = new Hashtable();
                // Each audit row triggers two more queries, so a computer with 10 audits costs 21
                // queries in total.
                Hashtable softwareHash = getSWHistoryCounts(auditID, resourceID.longValue());
                Hashtable hardwareHash = getHWHistoryCounts(auditID, resourceID.longValue());
                auditHash.put("auditTime", auditTimeStr);
                auditHash.put("auditID", auditID);
                // Key 1 is reported as added and key 3 as removed; the value is the Integer 0
                // default or a Long count from the query.
                auditHash.put("hardwareAddedCount", hardwareHash.get(1));
                auditHash.put("hardwareRemovedCount", hardwareHash.get(3));
                auditHash.put("softwareAddedCount", softwareHash.get(1));
                auditHash.put("softwareRemovedCount", softwareHash.get(3));
                auditHistoryList.add(auditHash);
            }
            // Set only after all rows succeed, so any caught exception leaves the returned table
            // without scanHistoryDetails.
            historyDetails.put("scanHistoryDetails", auditHistoryList);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, "getHistoryDetails",
                    "Exception occurred while getting History Information for the resource " + resourceID, e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "getHistoryDetails",
                    "Exception occurred while getting History Information for the resource " + resourceID, e);
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "getHistoryDetails",
                    "Exception occurred while getting History Information for the resource " + resourceID, e);
        }
        return historyDetails;
    }

    /**
     * Note the parameter order (resourceID, auditID), which is the reverse of the count methods'
     * order. The query returns one row per OPERATION_TYPE for this audit and computer: column 1 is
     * the type and column 2 the number of history rows with it. Callers add a join to narrow those
     * rows to hardware or software.
     */
    private SelectQuery getBaseQuery(Long resourceID, Long auditID) {
        SelectQuery invAuditHisQuery = new SelectQueryImpl(Table.getTable("InvAuditHistory"));

        Criteria auditIDCriteria = new Criteria(Column.getColumn("InvAuditHistory", "AUDIT_ID"),
                new Long(auditID.longValue()), QueryConstants.EQUAL);
        auditIDCriteria = auditIDCriteria.and(new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"),
                new Long(resourceID.longValue()), QueryConstants.EQUAL));
        invAuditHisQuery.setCriteria(auditIDCriteria);

        Column operationTypeCol = new Column("InvAuditHistory", "OPERATION_TYPE");
        List groupByCols = new ArrayList();
        groupByCols.add(operationTypeCol);
        GroupByClause groupByClause = new GroupByClause(groupByCols);
        invAuditHisQuery.setGroupByClause(groupByClause);

        invAuditHisQuery.addSelectColumn(Column.getColumn("InvAuditHistory", "OPERATION_TYPE"));
        invAuditHisQuery.addSelectColumn(operationTypeCol.count());

        return invAuditHisQuery;
    }

    /**
     * Keys 1 and 3 are preset to 0 so an audit with no rows of that operation type still reads as
     * zero. Any other type found is added as an extra key. For result rows (1, 4) and (3, 2) the
     * table becomes {1=4, 3=2}. Query errors are thrown to the caller, which in getHistory means
     * they are logged there.
     */
    public Hashtable getHWHistoryCounts(long auditID, long resourceID) throws SQLException, QueryConstructionException {
        Hashtable hashtable = new Hashtable();
        hashtable.put(1, 0);
        hashtable.put(3, 0);

        SelectQuery query = getBaseQuery(resourceID, auditID);
        // The inner join to the hardware history table means only hardware changes are counted.
        query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory", new String[]{"INV_AUDIT_HISTORY_ID"}, new String[]{"INV_AUDIT_HISTORY_ID"}, Join.INNER_JOIN));

        Connection connection = RelationalAPI.getInstance().getConnection();
        DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
        try {
            while (dataSet.next()) {
                // Column 1 is cast to Integer so the key matches the preset Integer keys 1 and 3,
                // overwriting the zero default instead of adding a separate key.
                hashtable.put((Integer) dataSet.getValue(1), dataSet.getAsLong(2));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return hashtable;
    }

    /**
     * Mirrors getHWHistoryCounts but joins the software history table, so only software changes
     * are counted; the same 1 and 3 presets, key cast and cleanup order apply.
     */
    public Hashtable getSWHistoryCounts(long auditID, long resourceID) throws SQLException, QueryConstructionException {
        Hashtable hashtable = new Hashtable();
        hashtable.put(1, 0);
        hashtable.put(3, 0);

        SelectQuery query = getBaseQuery(resourceID, auditID);
        query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory", new String[]{"INV_AUDIT_HISTORY_ID"}, new String[]{"INV_AUDIT_HISTORY_ID"}, Join.INNER_JOIN));

        Connection connection = RelationalAPI.getInstance().getConnection();
        DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
        try {
            while (dataSet.next()) {
                hashtable.put((Integer) dataSet.getValue(1), dataSet.getAsLong(2));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return hashtable;
    }

    /**
     * To get the Audit History details of the computer
     *
     * @param resourceID - Computer RESOURCE_ID
     * @param auditID    - Audit ID
     * @return hashtable - Audit History details of the computer
     * @clientmethodname getScanHistoryDetails
     * @methodcategory None
     */
    public Hashtable getScanHistoryDetails(Long resourceID, Long auditID) {
        // Same unscanned fallback as getHistory; the returned map then has none of the hardware or
        // software keys set below.
        if (!computerDetailsService.isComputerScanned(resourceID)) {
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
        Hashtable auditDetails = new Hashtable();
        try {
            InventoryHistoryDetails inventoryHistoryDetails = new InventoryHistoryDetails();
            // The hardware step runs before the software step, so a SyMException thrown from the
            // software lookup leaves only the four hardware keys filled.
            Hashtable hwHistory = getHardwareHistory(inventoryHistoryDetails.getHardwareHistory(auditID, resourceID));
            // Hashtable rejects null values, so each value copied here and in the helpers must be
            // present in the source map or put throws NullPointerException.
            auditDetails.put("hardwareAddedList", hwHistory.get("hwAddedList"));
            auditDetails.put("hardwareRemovedList", hwHistory.get("hwRemovedList"));
            auditDetails.put("hardwareAddedCount", hwHistory.get("hwAddedCount"));
            auditDetails.put("hardwareRemovedCount", hwHistory.get("hwRemovedCount"));
            Hashtable swHistory = getSoftwareHistory(inventoryHistoryDetails.getSoftwareHistory(auditID, resourceID));
            auditDetails.put("softwareAddedList", swHistory.get("swAddedList"));
            auditDetails.put("softwareRemovedList", swHistory.get("swRemovedList"));
            auditDetails.put("softwareAddedCount", swHistory.get("swAddedCount"));
            auditDetails.put("softwareRemovedCount", swHistory.get("swRemovedCount"));
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, "getScanHistoryDetails",
                    "Exception occurred while getting History Information for the resource " + resourceID, e);
        }
        return auditDetails;
    }

    /**
     * Copies the two counts unchanged and rebuilds both lists, keeping only name, manufacturer,
     * type and message from each entry under camelCase keys; other source keys are dropped. Both
     * hwAddedList and hwRemovedList must be present, since each is read with size(). An entry
     * {HARDWARE_NAME=a, MANUFACTURER=b, HARDWARE_TYPE=c, MESSAGE=d} becomes {hardwareName=a,
     * hardwareManufacturer=b, hardwareType=c, message=d}.
     */
    private Hashtable getHardwareHistory(Hashtable hardwareHistory) {
        Hashtable hashtable = new Hashtable();
        hashtable.put("hwAddedCount", hardwareHistory.get("hwAddedCount"));
        hashtable.put("hwRemovedCount", hardwareHistory.get("hwRemovedCount"));

        List hardwareList = (List) hardwareHistory.get("hwAddedList");
        List modifiedList = new ArrayList();
        for (int index = 0; index < hardwareList.size(); index++) {
            Hashtable hashtable1 = (Hashtable) hardwareList.get(index);
            Hashtable history = new Hashtable();
            history.put("hardwareName", hashtable1.get("HARDWARE_NAME"));
            history.put("hardwareManufacturer", hashtable1.get("MANUFACTURER"));
            history.put("hardwareType", hashtable1.get("HARDWARE_TYPE"));
            history.put("message", hashtable1.get("MESSAGE"));
            modifiedList.add(history);
        }
        hashtable.put("hwAddedList", modifiedList);

        // The removed list gets the same four-key mapping as the added list, in a fresh output
        // list.
        hardwareList = (List) hardwareHistory.get("hwRemovedList");
        modifiedList = new ArrayList();
        for (int index = 0; index < hardwareList.size(); index++) {
            Hashtable hashtable1 = (Hashtable) hardwareList.get(index);
            Hashtable history = new Hashtable();
            history.put("hardwareName", hashtable1.get("HARDWARE_NAME"));
            history.put("hardwareManufacturer", hashtable1.get("MANUFACTURER"));
            history.put("hardwareType", hashtable1.get("HARDWARE_TYPE"));
            history.put("message", hashtable1.get("MESSAGE"));
            modifiedList.add(history);
        }
        hashtable.put("hwRemovedList", modifiedList);
        return hashtable;
    }

    /**
     * Software counterpart of getHardwareHistory: counts pass through, and each added or removed
     * entry keeps seven fields renamed to camelCase. These are manufacturer, license type, name,
     * version, access type, installed date and usage. All seven source keys must be present in
     * every entry, because Hashtable rejects null values.
     */
    private Hashtable getSoftwareHistory(Hashtable softwareHistory) {
        Hashtable hashtable = new Hashtable();
        hashtable.put("swAddedCount", softwareHistory.get("swAddedCount"));
        hashtable.put("swRemovedCount", softwareHistory.get("swRemovedCount"));

        List hardwareList = (List) softwareHistory.get("swAddedList");
        List modifiedList = new ArrayList();
        for (int index = 0; index < hardwareList.size(); index++) {
            Hashtable hashtable1 = (Hashtable) hardwareList.get(index);
            Hashtable history = new Hashtable();
            history.put("softwareManufacturer", hashtable1.get("MANUFACTURER"));
            history.put("licenseType", hashtable1.get("LICENSE_TYPE"));
            history.put("softwareName", hashtable1.get("SOFTWARE_NAME"));
            history.put("softwareVersion", hashtable1.get("VERSION"));
            history.put("accessType", hashtable1.get("ACCESS_TYPE"));
            history.put("installedDate", hashtable1.get("INSTALLED_DATE"));
            history.put("softwareUsage", hashtable1.get("USAGE"));
            modifiedList.add(history);
        }
        hashtable.put("swAddedList", modifiedList);

        // The removed list is mapped with the same seven keys as the added list, into a new output
        // list.
        hardwareList = (List) softwareHistory.get("swRemovedList");
        modifiedList = new ArrayList();

        for (int index = 0; index < hardwareList.size(); index++) {
            Hashtable hashtable1 = (Hashtable) hardwareList.get(index);
            Hashtable history = new Hashtable();
            history.put("softwareManufacturer", hashtable1.get("MANUFACTURER"));
            history.put("licenseType", hashtable1.get("LICENSE_TYPE"));
            history.put("softwareName", hashtable1.get("SOFTWARE_NAME"));
            history.put("softwareVersion", hashtable1.get("VERSION"));
            history.put("accessType", hashtable1.get("ACCESS_TYPE"));
            history.put("installedDate", hashtable1.get("INSTALLED_DATE"));
            history.put("softwareUsage", hashtable1.get("USAGE"));
            modifiedList.add(history);
        }
        hashtable.put("swRemovedList", modifiedList);
        return hashtable;
    }


}
