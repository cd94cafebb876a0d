/*
 * Produces the label-to-count maps behind the SoM dashboard graphs: getGraphValues picks a branch
 * by graph name and fills the map from one of several helpers. Counts come either from in-memory
 * row filtering of a fetched DataObject (agent last contact, distribution server upgrade) or from
 * grouped COUNT queries run through executeQueryAndLoadResultToMap into maps pre-seeded with zero
 * per known code. The query builders add a customer filter when a customer id is set, then narrow
 * rows to what the logged-in user may see. Exceptions reaching getGraphValues are logged, not
 * thrown, so callers can receive null, empty or partial maps.
 */
package com.adventnet.sym.webclient.graphs.data;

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
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SoMGraphDataProducerImpl extends GraphDataProducer {

    /**
     * Codes matched against grouped ResourceLiveStatus.STATUS values; getLiveStatusMap seeds each
     * with zero so a status with no rows still reads as 0.
     */
    private static final int LIVE = 1;
    private static final int DOWN = 2;
    private static final int UNKNOWN = 3;

    /**
     * Codes matched against grouped Computer.OS_PLATFORM values, seeded with zero in
     * getOSPlatformMap.
     */
    private static final int WINDOWS = 1;
    private static final int MAC = 2;
    private static final int LINUX = 3;

    /**
     * Matches graphName case-insensitively; an unknown name leaves data null. Any exception is
     * logged and the map built so far is returned, so if getDSUpgradationStatusMap throws, the
     * caller gets the empty map created just before that call.
     */
    @Override
    public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) throws Exception {
        HashMap<String, Long> data = null;
        try {
            if (graphName.equalsIgnoreCase("lastcontact_agent_summary")) {
                data = new HashMap<String, Long>();
                // Fetched once and reused: every bucket below filters these same AgentContact rows
                // in memory, so the five counts come from one set of fetched rows.
                DataObject lastContactDO = SoMUtil.getInstance().getAgentLastContactDO();
                long equal_3_day = this.getIteratorSize(lastContactDO.getRows("AgentContact", SoMUtil.getInstance().getLastContactCriteria(3, 1)));
                data.put("equal_3_day", equal_3_day);
                long day_3_to_7_day = this.getIteratorSize(lastContactDO.getRows("AgentContact", SoMUtil.getInstance().getLastContactCriteria(4, 3)));
                data.put("4_day_to_7_day", day_3_to_7_day);
                long day_7_to_15_day = this.getIteratorSize(lastContactDO.getRows("AgentContact", SoMUtil.getInstance().getLastContactCriteria(8, 7)));
                data.put("8_day_to_15_day", day_7_to_15_day);
                long day_15_to_30_day = this.getIteratorSize(lastContactDO.getRows("AgentContact", SoMUtil.getInstance().getLastContactCriteria(16, 14)));
                data.put("16_day_to_30_day", day_15_to_30_day);
                long day_30_day = this.getIteratorSize(lastContactDO.getRows("AgentContact", SoMUtil.getInstance().getLastContactCriteria(30, 0)));
                data.put("greater_30_day", day_30_day);
            } else if (graphName.equalsIgnoreCase("liveagent_summary")) {
                data = new HashMap<String, Long>();
                HashMap<Integer, Integer> liveStatusMap = this.getLiveStatusMap();
                // These lookups always find an entry because getLiveStatusMap seeds all three
                // codes, even when no resource has that status.
                data.put("live_status", (long) liveStatusMap.get(LIVE).intValue());
                data.put("offline_status", (long) liveStatusMap.get(DOWN).intValue());
                data.put("unknown_status", (long) liveStatusMap.get(UNKNOWN).intValue());
            } else if (graphName.equalsIgnoreCase("somadstatus_summary")) {
                data = new HashMap<String, Long>();
                // Called with null criteria, unlike the other graphs, which build their own
                // customer and user filters.
                long ad_added_count = DBUtil.getRecordCount("SomAdCompAdded", "SOM_AD_COMP_ID", null);
                data.put("ad_added_count", ad_added_count);
                long ad_deleted_count = DBUtil.getRecordCount("SomAdCompDeleted", "RESOURCE_ID", null);
                data.put("ad_deleted_count", ad_deleted_count);
            } else if (graphName.equalsIgnoreCase("osplatform_summary")) {
                data = new HashMap<String, Long>();
                HashMap<Integer, Integer> osPlatformMap = this.getOSPlatformMap();
                data.put("Windows", (long) osPlatformMap.get(WINDOWS).intValue());
                data.put("Mac", (long) osPlatformMap.get(MAC).intValue());
                data.put("Linux", (long) osPlatformMap.get(LINUX).intValue());
            } else if (graphName.equalsIgnoreCase("dsupgradation_summary")) {
                data = new HashMap<String, Long>();
                HashMap<String, Long> dsUpgradationMap = this.getDSUpgradationStatusMap();
                // Copies the helper's two counts under the label keys this graph uses.
                data.put("upgrade_success", dsUpgradationMap.get("UpgradeSuccess"));
                data.put("upgrade_failed", dsUpgradationMap.get("UpgradeFailed"));
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Exception while generating values for Config graph :: " + graphName, e);
        }
        return data;
    }

    /**
     * Counts managed computers per live status for the current customer and login. If the query
     * fails, the zero-seeded map is still returned, so a failure looks like all counts being 0.
     */
    HashMap<Integer, Integer> getLiveStatusMap() {
        HashMap<Integer, Integer> liveStatusMap = new HashMap<Integer, Integer>();
        liveStatusMap.put(LIVE, 0);
        liveStatusMap.put(DOWN, 0);
        liveStatusMap.put(UNKNOWN, 0);
        try {
            SelectQuery liveStatusQuery = new SelectQueryImpl(Table.getTable("ResourceLiveStatus"));
            liveStatusQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "RESOURCE_ID").count());
            liveStatusQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS"));
            liveStatusQuery.addJoin(new Join("ResourceLiveStatus", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            liveStatusQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The customer filter is set only when a customer id is present; otherwise the query
            // has no criteria at this point.
            if (CustomerInfoUtil.getInstance().getCustomerId() != null) {
                liveStatusQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
            }
            // Reassigned because the helper returns the query to use from here on, narrowed to the
            // login's resources.
            liveStatusQuery = SoMUtil.getInstance().getQueryJoiningUserResource(liveStatusQuery, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            List gbcList = new ArrayList();
            gbcList.add(Column.getColumn("ResourceLiveStatus", "STATUS"));
            liveStatusQuery.setGroupByClause(new GroupByClause(gbcList));

            // Must run after the user-resource step so that the scope criteria is ANDed with
            // whatever criteria the query carries by then; calling setCriteria with the scope
            // alone would discard the customer filter.
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            Criteria scopeCriteria = liveStatusQuery.getCriteria();
            if (scopeCriteria != null) {
                criteria = criteria.and(scopeCriteria);
            }
            liveStatusQuery.setCriteria(criteria);
            // Rows from the grouped query overwrite the seeded zeros, e.g. a STATUS 1 group with
            // 12 resources turns the LIVE entry from 0 into 12.
            executeQueryAndLoadResultToMap(liveStatusQuery, liveStatusMap);
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "Exception in Iterating Live Status Table -> SoM Dashboard", e);
        }
        return liveStatusMap;
    }

    // Maps the grouped value (second column) to its count (first column).
    private void executeQueryAndLoadResultToMap(SelectQuery query, Map resultMap) throws QueryConstructionException, SQLException {
        // Relies on the select order of the callers' queries: column 1 is the COUNT, column 2 the
        // grouped value. A repeated group value overwrites the earlier count, and values with no
        // seeded key are added as new entries.
        RelationalAPI relAPI = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;
        try {
            conn = relAPI.getConnection();
            dataSet = relAPI.executeQuery(query, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    resultMap.put(dataSet.getValue(2), dataSet.getValue(1));
                }
            }
        } finally {
            // Closed in finally so the pooled connection is released even when executeQuery or
            // iteration throws; the data set is closed before its connection.
            if (dataSet != null) {
                dataSet.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Counts managed computers per OS platform code, following the same seed, query and load
     * pattern as getLiveStatusMap; on failure the zero-seeded map is returned.
     */
    HashMap<Integer, Integer> getOSPlatformMap() {
        HashMap<Integer, Integer> osPlatformMap = new HashMap<Integer, Integer>();
        osPlatformMap.put(WINDOWS, 0);
        osPlatformMap.put(MAC, 0);
        osPlatformMap.put(LINUX, 0);
        try {
            SelectQuery osPlatformQuery = new SelectQueryImpl(Table.getTable("Computer"));
            osPlatformQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID").count());
            osPlatformQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            osPlatformQuery.addJoin(new Join("Computer", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            osPlatformQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Here the scope criteria is applied only together with the customer filter, so when
            // no customer id is set the query carries no scope criteria.
            if (CustomerInfoUtil.getInstance().getCustomerId() != null) {
                osPlatformQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL).and(SoMUtil.getInstance().getScopeCriteria()));
            }
            osPlatformQuery = SoMUtil.getInstance().getQueryJoiningUserResource(osPlatformQuery, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            List gbcList = new ArrayList();
            gbcList.add(Column.getColumn("Computer", "OS_PLATFORM"));
            osPlatformQuery.setGroupByClause(new GroupByClause(gbcList));
            executeQueryAndLoadResultToMap(osPlatformQuery, osPlatformMap);
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception in Iterating Live Status Table -> SoM Dashboard", ex);
        }
        return osPlatformMap;
    }

    /**
     * Counts by exhausting the iterator, so it cannot be read again afterwards; three rows yield 3
     * and an empty iterator yields 0.
     */
    long getIteratorSize(Iterator itr) {
        long size = 0l;
        while (itr.hasNext()) {
            itr.next();
            size++;
        }
        return size;
    }

    /**
     * Counts distribution servers by version, limited to the customer and, for users outside the
     * all-computers role, to their mapped branch offices. Unlike the other helpers it throws,
     * leaving logging to getGraphValues.
     */
    private HashMap<String, Long> getDSUpgradationStatusMap() throws Exception {
        List<String> excludeVersionList = SoMUtil.getInstance().getDSAgentExcludeVersionList();
        SelectQuery dsQuery = new SelectQueryImpl(Table.getTable("DisServerDetails"));
        Column dsVerCol = new Column("DisServerDetails", "DS_VERSION");
        dsQuery.addSelectColumn(new Column("DisServerDetails", "BRANCH_OFFICE_ID"));
        dsQuery.addSelectColumn(new Column("DisServerDetails", "RESOURCE_ID"));
        dsQuery.addSelectColumn(dsVerCol);
        dsQuery.addJoin(new Join("DisServerDetails", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        if (CustomerInfoUtil.getInstance().getCustomerId() != null) {
            dsQuery.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
        }
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // A login with the "All_Managed_Computer" role sees every branch office; any other login
        // gets an extra join to UserRemoteOfficeMapping plus a LOGIN_ID condition that is ANDed
        // with the customer filter, or used alone when no customer filter was set.
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if (!isAdmin) {
            dsQuery.addJoin(new Join("DisServerDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            Criteria loginCriteria = new Criteria(new Column("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            Criteria existingCriteria = dsQuery.getCriteria();
            dsQuery.setCriteria(existingCriteria != null ? existingCriteria.and(loginCriteria) : loginCriteria);
        }
        DataObject distributionDO = SyMUtil.getPersistence().get(dsQuery);
        HashMap<String, Long> dsUpgradeMap = new HashMap<String, Long>();
        // Filters the fetched rows in memory: a server counts as failed when its DS_VERSION is not
        // in the exclude list from SoMUtil.
        dsUpgradeMap.put("UpgradeFailed", this.getIteratorSize(distributionDO.getRows("DisServerDetails", new Criteria(dsVerCol, excludeVersionList.toArray(new String[excludeVersionList.size()]), QueryConstants.NOT_IN))));
        // A server counts as upgraded only when its DS_VERSION equals the master agent version
        // exactly.
        dsUpgradeMap.put("UpgradeSuccess", this.getIteratorSize(distributionDO.getRows("DisServerDetails", new Criteria(dsVerCol, AgentUtil.getMasterAgentVersion(), QueryConstants.EQUAL))));
        return dsUpgradeMap;
    }
}
