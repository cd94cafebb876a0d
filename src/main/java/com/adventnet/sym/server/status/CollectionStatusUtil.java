/*
 * Looks up the resources that a configuration targets within a collection, maps a collection's
 * resources to their status, lists the resources that have update history for a configuration,
 * counts distinct resources by applied status, and writes those counts into one summary row per
 * configuration. Each method builds and runs its own query, and the methods share only the logger
 * and class name used in log calls. The summary written by updateConfigTargetSummary holds only
 * the history and applied rows that exist when it runs.
 */
package com.adventnet.sym.server.status;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This is a util class that performs functions specific to collections.
 *
 */
public class CollectionStatusUtil {

    /**
     * Every method logs through this named logger and passes className together with its own
     * method name to SyMLogger.
     */
    private static Logger logger = Logger.getLogger("CollectionStatusLogger");
    private static String className = "CollectionStatusUtil";

    /**
     * To get target resources for given config data id & collection id.
     * @param Long cfgDataId
     * @param Long collectionId
     * @return List
     * @throws Exception
     */
    public static List getTargetResources(Long cfgDataId, Long collectionId) throws Exception{
        String methodName = "getTargetResources";
        List tgtRes = new ArrayList();
        try{
            String baseTableName = "CollnToResources";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addSelectColumn(Column.getColumn(baseTableName,"*"));
            // The inner join drops collection entries that have no Resource row, and it brings
            // Resource.RESOURCE_TYPE into the query so that the type criteria can use it.
            query.addJoin(new Join(baseTableName, "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Column collnIdCol = Column.getColumn(baseTableName,"COLLECTION_ID");
            Criteria criteria1 = new Criteria(collnIdCol, collectionId , QueryConstants.EQUAL);
            // only resources whose type matches the config type
            Integer cfgType = ConfigUtil.getConfigType(cfgDataId);
			Column typeCol = Column.getColumn("Resource","RESOURCE_TYPE");
            Criteria criteria2 = new Criteria(typeCol, cfgType , QueryConstants.EQUAL);
			
            // Both conditions must hold: the resource belongs to the collection, and its type
            // equals the config type of cfgDataId.
            criteria1 = criteria1.and(criteria2);
			
            query.setCriteria(criteria1);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            // An empty result gives an empty list, never null, and each matching row adds one
            // RESOURCE_ID.
            if(!resultDO.isEmpty()){
                Iterator rows = resultDO.getRows(baseTableName);
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    tgtRes.add(row.get("RESOURCE_ID"));
                }
            }
        }catch (DataAccessException ex){
            // Failures from the query, from ConfigUtil or from reading rows are all logged and
            // wrapped in SyMException with code 1001, so callers see only that type.
            SyMLogger.error(logger,className,methodName,"Caught exception while retreving target resources for config data id: " + cfgDataId,ex);
            throw new SyMException(1001,ex);
        }catch (Exception ex2){
            SyMLogger.error(logger,className,methodName,"Caught exception while retreving target resources for config data id: " + cfgDataId,ex2);
            throw new SyMException(1001,ex2);
        }
        return tgtRes;
    }

    /**
     * To get Resource Id Vs status for given collection id.
     * @param Long collectionId
     * @return Hashtable
     * @throws Exception
     */
    public static Hashtable getTargetResourceIdVsStatus(Long collectionId) throws Exception{
        String methodName = "getTargetResourceIdVsStatus";
        // Hashtable --> key = RESOURCE_ID, value = STATUS
        Hashtable ResIdsVsStatus = new Hashtable();
        try{
            String baseTableName = "CollnToResources";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addSelectColumn(Column.getColumn(baseTableName,"RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn(baseTableName,"STATUS"));
			//join with cfgdatatocollection table to get entries only for given collection policy..
			query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
			// join UpdatedConfigHistory on config data id and resource id
			Criteria joinCrit = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
			Criteria joinCritRid = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
			joinCrit=joinCrit.and(joinCritRid);
			// The join matches both config data id and resource id, so a resource is returned only
			// when a history row exists for that same resource under a configuration that is
			// mapped to this collection.
			query.addJoin(new Join("CfgDataToCollection","UpdatedConfigHistory",joinCrit,Join.INNER_JOIN));
            Column collnIdCol = Column.getColumn(baseTableName,"COLLECTION_ID");
            Criteria criteria = new Criteria(collnIdCol, collectionId , QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger,className,methodName,"ResultDO: {0}",new Object[]{resultDO});
            // Hashtable rejects null keys and values, so a row with a null STATUS throws
            // NullPointerException, which is then wrapped as SyMException 1001; a repeated
            // RESOURCE_ID keeps only the last STATUS put.
            if(!resultDO.isEmpty()){
                Iterator rows = resultDO.getRows(baseTableName);
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    ResIdsVsStatus.put(row.get("RESOURCE_ID"), row.get("STATUS"));
                }
            }
        }catch (Exception ex2){
            SyMLogger.error(logger,className,methodName,"Caught exception while retreving target resources with status for collection id: " + collectionId,ex2);
            throw new SyMException(1001,ex2);
        }
        return ResIdsVsStatus;
    }

    /**
     * To get history resources for given config data id.
     * @param Long cfgDataId
     * @return List
     * @throws Exception
     */
    public static List getHistoryResources(Long cfgDataId) throws Exception{
        String methodName = "getHistoryResources";
        List histRes = new ArrayList();
        try{
            Column col = Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, cfgDataId, QueryConstants.EQUAL);
            // This reads whole UpdatedConfigHistory rows for the config with no join, and one
            // RESOURCE_ID is added per history row.
            DataObject resultDO = SyMUtil.getPersistence().get("UpdatedConfigHistory", criteria);
            if(!resultDO.isEmpty()){
                Iterator rows = resultDO.getRows("UpdatedConfigHistory");
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    histRes.add(row.get("RESOURCE_ID"));
                }
            }
        }catch (DataAccessException ex){
            SyMLogger.error(logger,className,methodName,"Caught exception while retreving history resources for config data id: " + cfgDataId,ex);
            // Unlike the other lookups, this method rethrows the original exception unwrapped.
            throw ex;
        }catch (Exception ex2) {
            SyMLogger.error(logger,className,methodName,"Caught exception while retreving history resources for config data id: " + cfgDataId,ex2);
            throw ex2;
        }
        return histRes;
    }

    /**
     * To update the target summary for given config data id.
     * @param configDataId
     * @throws SyMException
     */
    public static void updateConfigTargetSummary(Long configDataId) throws SyMException{
        String methodName = "updateConfigTargetSummary";
        try{
            // All six counts are gathered before the summary row is read, and a failure in any of
            // them leaves the summary unchanged.
            int totalTgt = StatusUtil.getTargetResourcesCount(configDataId);
			
            // The counts for statuses 6, 7 and 8 go into SUCCESS_TARGET, FAILURE_TARGET and
            // UNMATCHED_TARGET, in that order.
            int successTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(6));
			int failureTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(7));
            int unmatchedTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(8));
            int inactiveTgt = StatusUtil.getInactiveResourcesCount(configDataId);
			int pendingTgt = StatusUtil.getPendingResourcesCount(configDataId);
			
            //Add or update the DB entry for Target Summary
            String targetTblName = "TargetStatusSummary";
            Column col = Column.getColumn(targetTblName, "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            DataObject configTargetDO = SyMUtil.getPersistence().get(targetTblName, criteria);
            // This is an upsert keyed by CONFIG_DATA_ID: only the first matching row is
            // overwritten, and otherwise a new row is inserted.
            if(!configTargetDO.isEmpty()){
                Row configTargetRow = configTargetDO.getFirstRow(targetTblName);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow.set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
				configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
                configTargetDO.updateRow(configTargetRow);
                SyMUtil.getPersistence().update(configTargetDO);
            }else{
                configTargetDO = SyMUtil.getPersistence().constructDataObject();
                Row configTargetRow = new Row(targetTblName);
                //Updating table for the first time (therefore entry for this policy id is not available), hence add a new entry
                configTargetRow.set("CONFIG_DATA_ID", configDataId);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow.set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
				configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
				configTargetDO.addRow(configTargetRow);
                SyMUtil.getPersistence().add(configTargetDO);
            }
        }catch (Exception ex2){
            String errMsg = "Caught exception while updating target summary for config data id: " + configDataId;
            SyMLogger.error(logger,className,methodName,errMsg,ex2);
            // The message and the cause are both kept in the SyMException, so the config data id
            // reaches the caller.
            throw new SyMException(1001,errMsg,ex2);
        }
    }

    /**
     * To get the applied resources for given config data id
     * @param configDataId
     * @param status
     * @return
     * @throws SyMException
     */
    public static int getAppliedResourcesCount(Long configDataId, Integer status) throws SyMException
    {
        String methodName = "getAppliedResourcesCount";
        int recordCount = 0;
        String baseTableName = "UpdatedConfigHistory";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);

        Column cfgIdCol = Column.getColumn(baseTableName, "CONFIG_DATA_ID");
        Criteria criteria = new Criteria(cfgIdCol, configDataId, QueryConstants.EQUAL);

        // With a null status no join is added, so the count covers every distinct resource with
        // any history row for the config.
        if(status != null)
        {
            //Only if status is defined we need to add this join
            query.addJoin(new Join(baseTableName, "AppliedConfigHistory", new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
            Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
            Criteria cri2 = new Criteria(statusCol, status, QueryConstants.EQUAL);
            criteria = criteria.and(cri2);
        }

        query.setCriteria(criteria);

        // Distinct is applied before count, which gives COUNT(DISTINCT RESOURCE_ID); for example,
        // history rows for resources 5, 5 and 9 count as 2.
        Column selCol = new Column(baseTableName, "RESOURCE_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();

        query.addSelectColumn(selCol);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // An aggregate with no grouping yields one row, and a null value leaves recordCount at
            // 0.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (Integer) value;
                }
            }
            ds.close();
        } catch (QueryConstructionException ex) {
            SyMLogger.error(logger,className,methodName,"Caught exception while retrieving applied configuration count for given configDataId : "+configDataId+" for status: "+status,ex);
        } catch (SQLException ex2) {
            SyMLogger.error(logger,className,methodName,"Caught exception while retrieving applied configuration count for given configDataId : "+configDataId+" for status: "+status,ex2);
        }
        finally {
            // The connection is closed in finally on every path, and any error from close is
            // ignored.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex){}
        }
        return recordCount;
    }

    /**
     *To get date string from date value.
     * @param dateVal
     * @return
     */
    public static String getDateString(long dateVal){
        // dateVal is taken as epoch milliseconds, and the result uses a 12-hour clock with an
        // AM/PM marker, with no space after the comma, in the default locale and time zone.
        Date date = new Date(dateVal);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
        return dateFormat.format(date);
    }
}
