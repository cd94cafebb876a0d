/*
 * Incrementally records which OS platforms each software item has been installed on. A run reads
 * the stored LAST_OS_TO_SW_MAPPED watermark and the current maximum detection time, saves that
 * maximum as the new watermark, and then queries distinct software and platform pairs detected
 * between the two. These pairs are compared with rows already stored for the same software IDs,
 * and the difference is inserted into InvSWToOSRel. The helper methods log their errors and return
 * defaults instead of throwing: zero for the time, and an empty table for the mapping.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSWOSPlatformMapper implements SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWOSPlatformMapper";

    /**
     * Scheduler entry point; the properties are ignored.
     */
    public void executeTask(Properties props){
    executeTask();
}

    private void executeTask(){
        String sourceMethod = "executeTask";
        DCApiFactoryProvider.getDCUtilAccessAPI().printMemoryDetails();
        logger.log(Level.INFO,"**********************Executing InvSWOSPlatformMapper Task **************************");
        try
        {
            Long startTime = System.currentTimeMillis();
            // A missing parameter leaves lastUpdatedBefore at 0, which the query treats as having
            // no lower bound on detection time.
            String lastUpdated = InvDBUtil.getInstance().getInvParameter("LAST_OS_TO_SW_MAPPED");
            Long lastUpdatedBefore = 0L;
            if(lastUpdated != null)
            {
                lastUpdatedBefore = Long.valueOf(lastUpdated);
            }
            Long maxInstalledTime = getMaxDetectedTime();
            logger.log(Level.INFO,"Last Updated time from DB : " + lastUpdatedBefore);
            logger.log(Level.INFO,"Max detected time : " + maxInstalledTime);
            // The watermark is written before the window is processed, so the next run starts from
            // this maximum.
            InvDBUtil.getInstance().updateInvParameter("LAST_OS_TO_SW_MAPPED", maxInstalledTime.toString());
            // only map software detected since the last run
            if(lastUpdatedBefore == 0L || lastUpdatedBefore < maxInstalledTime) {
                // Example: with 1000 stored and a maximum of 1500, the window is DETECTED_TIME >
                // 1000 and <= 1500; with 0 stored, every installation up to 1500 is included; when
                // both are 1500, nothing is queried.
                Hashtable hash = getSWToOSMapping(lastUpdatedBefore, maxInstalledTime);
                logger.log(Level.INFO,"Time taken to fetch dataObject to update : " + (System.currentTimeMillis() - startTime));
                // A software ID appears once per platform, so software seen on two platforms is
                // listed twice, which the IN criteria below handles.
                List swList = (List) hash.get("SWList");
                logger.log(Level.FINE,"SW List that has to be pushed to DB : " + swList);
                DataObject newDO = (DataObject)hash.get("DataObject");
                // Existing rows are fetched only for software IDs in this window, so the diff
                // covers just those IDs, and only a non-null, non-empty diff is written.
                DataObject existingDO = DataAccess.get("InvSWToOSRel", new Criteria(Column.getColumn("InvSWToOSRel", "SOFTWARE_ID"), swList.toArray(), QueryConstants.IN));
                DataObject insertDO = existingDO.diff(newDO);
                startTime = System.currentTimeMillis();
                if(insertDO != null && ! insertDO.isEmpty()) {
                    logger.log(Level.FINE,"DO to be added to DB : " + insertDO);
                    DataAccess.add(insertDO);
                }
                logger.log(Level.INFO,"Time taken to add entries to InvSWToOSRel : " + (System.currentTimeMillis() - startTime));
            }
        }
        catch(Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception in getSWToOSMapping..",e);
        }
        logger.log(Level.INFO,"**********************Finished Executing InvSWOSPlatformMapper Task **************************");
    }

    /**
     * Returns a table whose "DataObject" entry holds one unsaved InvSWToOSRel row per
     * software/platform pair in the window and whose "SWList" entry holds the matching software
     * IDs. If anything fails before the end, the table comes back empty.
     */
    private Hashtable getSWToOSMapping(Long lastUpdatedBefore, Long currentTime)
    {
        String sourceMethod = "getSWToOSMapping";
        java.sql.Connection conn = null;
        DataObject dataObject = null;
        Hashtable returnHash = new Hashtable();
        try
        {
            dataObject = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("InvSW"));
            // The join chain InvSW, InvSWInstalled, InvComputer, Computer links each software to
            // the platform of every computer it is installed on, and the inner joins drop
            // installations that have no matching computer rows.
            selectQuery.addJoin(new Join("InvSW", "InvSWInstalled", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "Computer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn((Column.getColumn("InvSW", "SOFTWARE_ID")));
            selectQuery.addSelectColumn((Column.getColumn("Computer", "OS_PLATFORM")));
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled", "DETECTED_TIME"),currentTime ,QueryConstants.LESS_EQUAL);
            // The lower bound is added only when a watermark exists, giving the half-open window
            // (lastUpdatedBefore, currentTime].
            if(lastUpdatedBefore != 0L){
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWInstalled", "DETECTED_TIME"),lastUpdatedBefore , QueryConstants.GREATER_THAN));
            }
            selectQuery.setCriteria(criteria);
            List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("InvSW", "SOFTWARE_ID"));
            groupColList.add(Column.getColumn("Computer", "OS_PLATFORM"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
            // Grouping on both selected columns returns each software/platform pair once, however
            // many computers share it.
            selectQuery.setGroupByClause(groupByClause);
            logger.log(Level.FINE,"SelectQuery : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            DataSet ds = relationalAPI.executeQuery(selectQuery, conn);
            ArrayList swList = new ArrayList();
            while (ds.next())
            {
                Object swID = ds.getValue(1);
                Object platform = ds.getValue(2);
                swList.add(swID);
                Row row = new Row("InvSWToOSRel");
                // Columns are set by position, so the first two columns of InvSWToOSRel must be
                // the software ID and the platform, matching the select order.
                row.set(1,swID);
                row.set(2,platform);
                dataObject.addRow(row);
            }
            ds.close();
            returnHash.put("DataObject",dataObject);
            returnHash.put("SWList",swList);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception in getSWToOSMapping..",ex);
        }
        finally
        {
            try
            {
                // The connection is closed in finally on both success and failure, and a failure
                // to close is only logged.
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(SQLException ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod,"SQLException while closing connection",ex);
            }
        }
        return returnHash;
    }

    /**
     * Runs the SQL from getMaxDetectedTimeSQL and returns the first column of the last row read,
     * or 0 when no row comes back or the query throws.
     */
    private Long getMaxDetectedTime()
    {
        String sourceMethod = "getMaxDetectedDate";
        Long maxInstalledTime = 0L;
        java.sql.Connection conn = null;
        try
        {
            String selectQuery = InvDBUtil.getInstance().getMaxDetectedTimeSQL();
            DataSet ds;
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(selectQuery, conn);
            while(ds.next())
            {
                maxInstalledTime = (Long)ds.getValue(1);
            }
            ds.close();
        }
        catch(Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception in getSWToOSMapping..",e);
        }
        finally
        {
            try
            {
                if(conn != null)
                {
                    conn.close();
                }
            }
            catch(SQLException ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod,"SQLException while closing connection",ex);
            }
        }
        return maxInstalledTime;
    }
}
