/*
 * Keeps the ResourceLiveStatus table in step with a live resource map read through
 * getLiveListFromNS. updateResourceStatus is the entry point. It guards itself with a cache flag
 * and compares the current map with the last known map, which comes from memory or is rebuilt by
 * getLiveListFromDB. It then writes newly live and newly absent resource IDs through
 * updateStatusOnDB. Along the way it inserts unknown-status rows for resources that lack one,
 * stamps each customer's LAST_SYNC_TIME, corrects status against installation status codes, and
 * passes changed contact times to AgentStatusUpdator. Both maps are keyed by resource ID, and each
 * value is a one-entry map from contact time to DS contact time.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveStatusUpdator {

    /**
     * Public and shared by every method here; all failures are logged through it and not rethrown.
     */
    public Logger logger = Logger.getLogger("LiveStatusLogger");

    /**
     * Runs one full sync pass. The steps run in a fixed order: comparison, row inserts, status
     * writes, sync time, status corrections, and contact-time hand-off.
     */
    public void updateResourceStatus() {
        // The cached flag under key "IS_LIVESYNC_IN_PROGRESS" (cache argument 2) stops a second
        // pass from starting while one is still between setting the flag and its finally block.
        Boolean inProgressStatus = (Boolean) ApiFactoryProvider.getCacheAccessAPI().getCache("IS_LIVESYNC_IN_PROGRESS", 2);
        if (inProgressStatus != null && (inProgressStatus == true)) {
            logger.log(Level.SEVERE, "Live status updator task already running...");
            return;
        }

        // The flag is set before the try block, so the finally block clears it on every exit from
        // the try, including the early return below.
        ApiFactoryProvider.getCacheAccessAPI().putCache("IS_LIVESYNC_IN_PROGRESS", Boolean.TRUE, 2);
        try {
            // A null existing map means nothing is held in memory, so the last known live set is
            // rebuilt from rows whose status is live.
            HashMap existingList = DCApiFactoryProvider.getNotificationServiceAPI().getLiveResourceMap();
            HashMap currentList = DCApiFactoryProvider.getNotificationServiceAPI().getLiveListFromNS();

            if (existingList == null) {
                logger.log(Level.INFO, "Memory is empty, generate the existing list from database... ");
                existingList = getLiveListFromDB();
            }

            // Nothing can be compared without the current map, so the whole pass is skipped; the
            // finally block still resets the flag.
            if (currentList == null) {
                logger.log(Level.WARNING, "Cannot retrieve the live list from NS");
                return;
            }

            // The copies let the loops look up and remove keys without changing the maps being
            // iterated. currentListCopy ends up holding only the resources whose contact times
            // still need writing.
            HashMap existingListCopy = new HashMap(existingList);
            HashMap currentListCopy = new HashMap(currentList);


            //compare both hashmap
            //Distinguish the status
            //Find newly live resource
            ArrayList newLiveList = new ArrayList();
            ArrayList oldDownList = new ArrayList();
            // A resource is newly live when it is in the current map but not in the existing one.
            // For example, existing {1, 2} and current {2, 3} give newLiveList [3] and, in the
            // next loop, oldDownList [1].
            Iterator it = currentList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (!existingListCopy.containsKey(pair.getKey())) {
                    newLiveList.add(pair.getKey());
                }
            }

            //Find old down resources
            Iterator it1 = existingList.entrySet().iterator();
            // For each resource in both maps, the entry is dropped from currentListCopy when the
            // stored times are already at least as new; resources missing from the current map are
            // treated as down.
            while (it1.hasNext()) {
                Map.Entry pair = (Map.Entry) it1.next();
                if (currentListCopy.containsKey(pair.getKey())) {
                    HashMap exitingSubHash = (HashMap) pair.getValue();
                    Iterator iterSub = exitingSubHash.entrySet().iterator();
                    HashMap currentSubHash = (HashMap) currentListCopy.get(pair.getKey());
                    Iterator iterSub1 = currentSubHash.entrySet().iterator();

                    // Only the first entry of each inner map is compared. If either inner map is
                    // empty, the resource stays in currentListCopy and its times are written
                    // later.
                    if (iterSub.hasNext() && iterSub1.hasNext()) {
                        Map.Entry subPair1 = (Map.Entry) iterSub.next();
                        Map.Entry subPair2 = (Map.Entry) iterSub1.next();
                        // The unboxing casts expect Long keys and values. A null would throw
                        // NullPointerException, which is not caught here; it leaves the method
                        // after the finally block resets the flag.
                        long key1 = (Long) subPair1.getKey();
                        long key2 = (Long) subPair2.getKey();

                        long value1 = (Long) subPair1.getValue();
                        long value2 = (Long) subPair2.getValue();

                        // Both times must be no newer in the current map for the entry to be
                        // dropped. For example, existing {100=90} and current {100=95} fail on 90
                        // >= 95, so the resource keeps its entry and its times get written.
                        if (key1 >= key2 && value1 >= value2) {
                            //Both contact times are already up to date, no need to update.
                            //SO remove this entry from the map list
                            currentListCopy.remove(pair.getKey());
                        }
                    }


                } else {
                    oldDownList.add(pair.getKey());
                }
            }

            // Missing ResourceLiveStatus rows are inserted first, because updateStatusOnDB only
            // updates existing rows and would otherwise skip newly managed resources.
            syncResourceLiveExt(getManagedComputerLiveExtQuery());
            syncResourceLiveExt(getDSResouceLiveQuery());

            
            logger.log(Level.INFO, "Current live list count : {0} .After compare with existing list, New Live ::: {1},Old Down ::: {2}", new Object[]{currentList.size(), newLiveList.size(), oldDownList.size()});

            if (!newLiveList.isEmpty()) {
                logger.log(Level.INFO, "Updating new live computers status...");
                // Newly live IDs get resourceLive; the next block gives resources that dropped out
                // of the current map resourceDown.
                updateStatusOnDB(newLiveList, LiveStatusConstants.resourceLive);
            }
            if (!oldDownList.isEmpty()) {
                logger.log(Level.INFO, "Updating new down computers status...");
                updateStatusOnDB(oldDownList, LiveStatusConstants.resourceDown);
            }
            
            logger.log(Level.INFO, "Updating the last sync time... ");
            updateLastSyncTime();
            // These corrections run after the live/down writes. A resource whose installation
            // status is in the fixed code list can therefore end the pass as unknown even if it
            // was just marked live or down.
            updateNewManagedComputerStatus();
            updateDisServerComputerStatus();
            
            // Entries left here are new resources plus those whose contact or DS contact time
            // advanced. They go to AgentStatusUpdator with UpdateType "2" and the map under
            // "LastContactMap".
            if (!currentListCopy.isEmpty()) {
            	logger.log(Level.INFO, "Updating last contact time for resources... Resource count"+currentListCopy.size());
                Properties resProps = new Properties();
                resProps.setProperty("UpdateType", String.valueOf(2));
                resProps.put("LastContactMap", currentListCopy);
                AgentStatusUpdator.getInstance().updateLastContactForAgents(resProps);
            }

        } catch (IOException ex) {
            // Only IOException is caught; the helper methods called above catch and log their own
            // exceptions.
            logger.log(Level.SEVERE, "Exception in updateStatusOnDB : ", ex);
        } finally {
            // This runs on every exit from the try block, so a failed or aborted pass never leaves
            // the flag stuck at true.
            ApiFactoryProvider.getCacheAccessAPI().putCache("IS_LIVESYNC_IN_PROGRESS", Boolean.FALSE, 2);
        }

    }

    //update the status in db
    public void updateStatusOnDB(ArrayList resList, int status) {
        int updateRowSize = 10000;
        try {
            Persistence per = SyMUtil.getPersistence();

            int i = 0;
            // The loop runs only while more than one batch remains, and the tail is written after
            // it. For 25000 IDs the loop handles 0–10000 and 10000–20000, then stops at i = 20000
            // because 30000 is not below 25000; the tail is 20000–25000. For exactly 10000 IDs the
            // loop never runs and the tail holds all of them.
            for (i=0;i + updateRowSize<resList.size() ;i = i+updateRowSize) {
                UpdateQuery query = (UpdateQuery) new UpdateQueryImpl("ResourceLiveStatus");
                Criteria liveCrit = new Criteria(new Column("ResourceLiveStatus", "RESOURCE_ID"), resList.subList(i, i+updateRowSize).toArray(), QueryConstants.IN);
                query.setCriteria(liveCrit);
                // Each batch takes its own timestamp, so rows in different batches can differ
                // slightly in STATUS_UPDATE_TIME.
                query.setUpdateColumn("STATUS_UPDATE_TIME", System.currentTimeMillis());
                query.setUpdateColumn("STATUS", new Integer(status));
                per.update(query);
            }

            // The tail always runs, so callers check that the list is not empty before calling.
            UpdateQuery query = (UpdateQuery) new UpdateQueryImpl("ResourceLiveStatus");
            Criteria liveCrit = new Criteria(new Column("ResourceLiveStatus", "RESOURCE_ID"), resList.subList(i,resList.size()).toArray(), QueryConstants.IN);
            query.setCriteria(liveCrit);
            query.setUpdateColumn("STATUS_UPDATE_TIME", System.currentTimeMillis());
            query.setUpdateColumn("STATUS", new Integer(status));
            per.update(query);


        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateStatusOnDB : ", ex);
        }
    }

    /**
     * Rebuilds the last known live map from rows with live status, using the same shape as the
     * current map. The inner join leaves out resources with no AgentContact row. On any exception
     * it returns what was gathered so far, never null.
     */
    public HashMap getLiveListFromDB() {
        HashMap existingLiveList = new HashMap();

        SelectQuery query = new SelectQueryImpl(new Table("ResourceLiveStatus"));
        query.addJoin(new Join("ResourceLiveStatus", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

        Criteria crit = new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceLive), QueryConstants.EQUAL);
        ArrayList colList = new ArrayList();
        colList.add(Column.getColumn("ResourceLiveStatus", "RESOURCE_ID"));
        colList.add(Column.getColumn("AgentContact", "RESOURCE_ID"));
        colList.add(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
        colList.add(Column.getColumn("AgentContact", "LAST_DS_CONTACT_TIME"));
        query.addSelectColumns(colList);
        query.setCriteria(crit);
        try {
            DataObject resDo = SyMUtil.getPersistence().get(query);
            if (!resDo.isEmpty()) {
                Iterator it = resDo.getRows("ResourceLiveStatus");

                while (it.hasNext()) {
                    Row row1 = (Row) it.next();
                    Long resourceId = (Long) row1.get("RESOURCE_ID");
                    Row agentContactRow = new Row("AgentContact");
                    agentContactRow.set("RESOURCE_ID", resourceId);
                    // The pattern row finds the AgentContact row with the same RESOURCE_ID inside
                    // the fetched DataObject, with no extra query.
                    agentContactRow = resDo.getRow("AgentContact", agentContactRow);
                    HashMap timeMap = new HashMap();
                    // Milliseconds are turned into seconds by integer division, which drops the
                    // remainder; 12345678 becomes 12345. A null time throws, and the catch below
                    // ends the loop.
                    timeMap.put(((Long) agentContactRow.get("LAST_CONTACT_TIME")) / 1000, ((Long) agentContactRow.get("LAST_DS_CONTACT_TIME")) / 1000);
                    existingLiveList.put(resourceId, timeMap);
                }

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getLiveListFromDB : ", e);
        }


        return existingLiveList;
    }

    /**
     * Sets one shared timestamp as LAST_SYNC_TIME for each customer ID. A customer with no
     * settings row gets one with sync enabled and a period of 10. A null ID array does nothing.
     */
    public void updateLastSyncTime() {
        try {
            Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();

            if (customerIDs != null) {
                //check whether the row is already present in the table
                Column col = Column.getColumn("LiveStatusSettings", "CUSTOMER_ID");
                // All customers' settings rows are fetched with one IN query, and the loop below
                // works only on that fetched DataObject.
                Criteria criteria = new Criteria(col, customerIDs, QueryConstants.IN);
                Persistence pers = SyMUtil.getPersistence();
                DataObject settingsDO = pers.get("LiveStatusSettings", criteria);

                Long lastSyncTime = System.currentTimeMillis();

                // If at least one row exists, rows are updated or added in that DataObject and
                // saved with one update call. If no rows exist at all, a fresh DataObject is added
                // instead.
                if (settingsDO != null && !settingsDO.isEmpty()) {
                    //update the row for particular customer
                    for (Long customerID : customerIDs) {
                        Column cusIdCol = Column.getColumn("LiveStatusSettings", "CUSTOMER_ID");
                        Criteria cusIdCrit = new Criteria(cusIdCol, customerID, QueryConstants.EQUAL);
                        // The criteria lookup searches the already fetched rows, so a customer
                        // without a row gets null here and falls to the add branch.
                        Row settingRow = settingsDO.getRow("LiveStatusSettings", cusIdCrit);
                        if (settingRow != null) {
                            //update the row
                            settingRow.set("LAST_SYNC_TIME", lastSyncTime);
                            settingsDO.updateRow(settingRow);
                        } else {
                            //addRow
                            settingRow = new Row("LiveStatusSettings");
                            settingRow.set("CUSTOMER_ID", customerID);
                            settingRow.set("IS_LIVESYNC_ENABLE", true);
                            settingRow.set("LIVE_SYNC_PERIOD", new Long(10L));
                            settingRow.set("LAST_SYNC_TIME", lastSyncTime);
                            settingsDO.addRow(settingRow);
                        }
                    }
                    pers.update(settingsDO);
                } else {
                    settingsDO = new WritableDataObject();
                    for (Long customerID : customerIDs) {
                        Row settingRow = new Row("LiveStatusSettings");
                        settingRow.set("CUSTOMER_ID", customerID);
                        settingRow.set("IS_LIVESYNC_ENABLE", true);
                        settingRow.set("LIVE_SYNC_PERIOD", new Long(10L));
                        settingRow.set("LAST_SYNC_TIME", lastSyncTime);
                        settingsDO.addRow(settingRow);
                    }
                    pers.add(settingsDO);
                }

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateLastSyncTime : ", ex);
        }
    }

    /**
     * Corrects status for managed computers in two ways. Unknown status with INSTALLATION_STATUS
     * outside the fixed code list becomes down. Live or down status with INSTALLATION_STATUS
     * inside the list becomes unknown.
     */
    public void updateNewManagedComputerStatus() {

        ArrayList installCritList = getInstallCriteriaList();

        Criteria unknownCrit = new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceUnknown), QueryConstants.EQUAL);
        Criteria agentInstallCrit = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), installCritList.toArray(), QueryConstants.NOT_IN);
        Criteria liveCrit = new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceLive), QueryConstants.EQUAL);
        Criteria liveOrDownCrit = liveCrit.or(new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceDown), QueryConstants.EQUAL));
        Criteria agentUninstallCrit = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), installCritList.toArray(), QueryConstants.IN);
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(new Column("ResourceLiveStatus", "RESOURCE_ID"));
        query.addSelectColumn(new Column("ResourceLiveStatus", "STATUS"));

        // The clone is taken before either criteria is set, so both queries share the join and
        // columns but keep separate filters.
        SelectQuery query1 = (SelectQuery) query.clone();
        query.setCriteria(unknownCrit.and(agentInstallCrit));

        query1.setCriteria(liveOrDownCrit.and(agentUninstallCrit));
        try {
            Persistence pers = SyMUtil.getPersistence();
            DataObject newResDO = pers.get(query);
            DataObject uninstallDO = pers.get(query1);

            logger.log(Level.INFO, "Agent installed + unknown status : {0},Agent uninstalled+Live or down status : {1}", new Object[]{newResDO.size("ResourceLiveStatus"), uninstallDO.size("ResourceLiveStatus")});
            // The set call changes STATUS on every ResourceLiveStatus row fetched into each
            // DataObject; the rows are saved by the update calls below.
            newResDO.set("ResourceLiveStatus", "STATUS", LiveStatusConstants.resourceDown);
            uninstallDO.set("ResourceLiveStatus", "STATUS", LiveStatusConstants.resourceUnknown);
            pers.update(newResDO);
            pers.update(uninstallDO);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateNewManagedComputerStatus :", ex);
        }

    }

    /**
     * Applies the same two corrections as updateNewManagedComputerStatus, for DisServerResource
     * entries. It tests DS_STATUS, which is reached through DisServerDetails joined on
     * BRANCH_OFFICE_ID.
     */
    private void updateDisServerComputerStatus() {
        ArrayList installCritList = getInstallCriteriaList();


        Criteria unknownCrit = new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceUnknown), QueryConstants.EQUAL);
        Criteria dsInstallCri = new Criteria(new Column("DisServerDetails", "DS_STATUS"), installCritList.toArray(), QueryConstants.NOT_IN);
        Criteria liveCrit = new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceLive), QueryConstants.EQUAL);
        Criteria liveOrDownCrit = liveCrit.or(new Criteria(new Column("ResourceLiveStatus", "STATUS"), new Integer(LiveStatusConstants.resourceDown), QueryConstants.EQUAL));
        Criteria dsUninstallCri = new Criteria(new Column("DisServerDetails", "DS_STATUS"), installCritList.toArray(), QueryConstants.IN);
        SelectQuery query = new SelectQueryImpl(Table.getTable("DisServerResource"));
        query.addJoin(new Join("DisServerResource", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // A resource whose branch office has no DisServerDetails row is dropped by this inner
        // join, so neither correction touches it.
        query.addJoin(new Join("DisServerResource", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(new Column("ResourceLiveStatus", "RESOURCE_ID"));
        query.addSelectColumn(new Column("ResourceLiveStatus", "STATUS"));


        SelectQuery query1 = (SelectQuery) query.clone();
        query.setCriteria(unknownCrit.and(dsInstallCri));

        query1.setCriteria(liveOrDownCrit.and(dsUninstallCri));
        try {
            Persistence pers = SyMUtil.getPersistence();
            DataObject newResDO = pers.get(query);
            DataObject uninstallDO = pers.get(query1);
            logger.log(Level.INFO, "DS installed + unknown status : {0},DS uninstalled+Live or down status : {1}", new Object[]{newResDO.size("ResourceLiveStatus"), uninstallDO.size("ResourceLiveStatus")});
            newResDO.set("ResourceLiveStatus", "STATUS", LiveStatusConstants.resourceDown);
            uninstallDO.set("ResourceLiveStatus", "STATUS", LiveStatusConstants.resourceUnknown);
            pers.update(newResDO);
            pers.update(uninstallDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateDisServerComputerStatus :", ex);
        }

    }

    /**
     * Writes the seconds-based times from a map in the updateResourceStatus shape back into
     * AgentContact as milliseconds. It works in batches of 5000, with the same loop and tail
     * layout as updateStatusOnDB.
     */
    private void updateAgentContactFromMap(HashMap map){
        try {
            int updatedCount = 0;
            int rowCount = 5000;
            List resList =  new ArrayList<Long>(map.keySet());
            int i=0;
            for (i=0;i + rowCount<resList.size() ;i = i+rowCount) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("AgentContact"));
                Criteria resCrit = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"),resList.subList(i, i+rowCount).toArray() , QueryConstants.IN);
                logger.log(Level.INFO, "Diff resource count :"+resList.size());
                query.setCriteria(resCrit);
                query.addSelectColumn(Column.getColumn("AgentContact", "*"));
                DataObject existingDO = SyMUtil.getPersistence().get(query);
                // Only resources that already have an AgentContact row are updated; IDs with no
                // row are skipped without being counted.
                List subList = resList.subList(i, i+rowCount);
                for (int j = 0; j < subList.size(); j++) {
                  Long resId = (Long) subList.get(j);
                  HashMap subHash = (HashMap) map.get(resId);
                  Iterator subIter = subHash.entrySet().iterator();
                  // An empty inner map makes next() throw NoSuchElementException. The outer catch
                  // logs it and the remaining batches are skipped.
                  Map.Entry subPair = (Map.Entry) subIter.next();
                  Long contactTime = (Long)subPair.getKey();
                  Long contactTimeDS = (Long)subPair.getValue();
                  Criteria newResCrit = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
                  Iterator iterator = existingDO.getRows("AgentContact", newResCrit);
                  if(iterator.hasNext()){
                      Row row = (Row)iterator.next();
                      // Multiplying by 1000L turns the seconds back into milliseconds; any
                      // sub-second part lost when reading from the database is not restored.
                      row.set("LAST_CONTACT_TIME", contactTime*1000L);
                      row.set("LAST_DS_CONTACT_TIME", contactTimeDS*1000L);
                      existingDO.updateRow(row);
                      updatedCount++;
                  }
                }
                SyMUtil.getPersistence().update(existingDO);
            }
            
            // The tail query covers the IDs left after the full batches, or the whole list when
            // there are 5000 or fewer.
            SelectQuery query = new SelectQueryImpl(Table.getTable("AgentContact"));
            Criteria resCrit = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"),resList.subList(i,resList.size()).toArray() , QueryConstants.IN);
            logger.log(Level.INFO, "Diff resource count :"+resList.size());
            query.setCriteria(resCrit);
            query.addSelectColumn(Column.getColumn("AgentContact", "*"));
            DataObject existingDO = SyMUtil.getPersistence().get(query);
            List subList = resList.subList(i, resList.size());
            for (int j = 0; j < subList.size(); j++) {
              Long resId = (Long) subList.get(j);
              HashMap subHash = (HashMap) map.get(resId);
              Iterator subIter = subHash.entrySet().iterator();
              Map.Entry subPair = (Map.Entry) subIter.next();
              Long contactTime = (Long)subPair.getKey();
              Long contactTimeDS = (Long)subPair.getValue();
              Criteria newResCrit = new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
              Iterator iterator = existingDO.getRows("AgentContact", newResCrit);
              if(iterator.hasNext()){
            	  Row row = (Row)iterator.next();
                  row.set("LAST_CONTACT_TIME", contactTime*1000L);
                  row.set("LAST_DS_CONTACT_TIME", contactTimeDS*1000L);
                  existingDO.updateRow(row);
                  updatedCount++;
              }

            }
            
            SyMUtil.getPersistence().update(existingDO);
            
            
            logger.log(Level.SEVERE, "Mudunjuthu  "+updatedCount);
        }catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception : Unable to update the agent contact."+ex);
        }
    }

    /**
     * Builds the query for managed computers with no live status row. The left join leaves STATUS
     * null for such computers, and the criterion matches a null STATUS.
     */
    private SelectQuery getManagedComputerLiveExtQuery() {
        logger.log(Level.INFO, "Sync the ResourceLiveStatus table with ManagedComputer..");
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), null, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        Column Col1 = new Column("ManagedComputer", "RESOURCE_ID");
        Column Col2 = new Column("ResourceLiveStatus", "STATUS");
        ArrayList selColList = new ArrayList();
        selColList.add(Col1);
        selColList.add(Col2);
        query.addSelectColumns(selColList);
        return query;
    }

    /**
     * Adds a ResourceLiveStatus row with unknown status for each resource returned by the query
     *
     * @param query query selecting the resources that have no live status row yet
     */
    public void syncResourceLiveExt(SelectQuery query) {
        try {
            // The query runs through a direct connection and DataSet instead of Persistence, and
            // only the fetched IDs are used.
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {

                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);

                Persistence pers = SyMUtil.getPersistence();
                DataObject liveResDO = new WritableDataObject();
                Long updateTime = System.currentTimeMillis();
                // Every new row gets unknown status and the same update time, and all rows are
                // gathered into one DataObject.
                while (ds.next()) {
                    Object resID = ds.getValue("RESOURCE_ID");
                    Row lsRow = new Row("ResourceLiveStatus");
                    lsRow.set("RESOURCE_ID", resID);
                    lsRow.set("STATUS", new Integer(LiveStatusConstants.resourceUnknown));
                    lsRow.set("STATUS_UPDATE_TIME", updateTime);
                    liveResDO.addRow(lsRow);
                }
                ds.close();
                // All rows are saved with one add call after the DataSet is closed.
                pers.add(liveResDO);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
            } finally {
                // The connection is closed in the finally block; an exception from close is caught
                // by the outer catch.
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
        }

    }

    /**
     * Builds the query for distribution server resources with no live status row. The inner join
     * keeps only resources present in DisServerResource, and the left join with a null STATUS
     * finds those without a row.
     */
    private SelectQuery getDSResouceLiveQuery() {

        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "DisServerResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), null, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        Column Col1 = new Column("Resource", "RESOURCE_ID");
        Column Col2 = new Column("ResourceLiveStatus", "STATUS");
        ArrayList selColList = new ArrayList();
        selColList.add(Col1);
        selColList.add(Col2);
        query.addSelectColumns(selColList);



        return query;
    }

    /**
     * Sets the status of one resource only when its row exists; a missing row is not created.
     * STATUS_UPDATE_TIME is left unchanged.
     */
    public void updateLiveStatusForResource(long resID, int status) {

        try {
            Criteria managedResCri = new Criteria(new Column("ResourceLiveStatus", "RESOURCE_ID"), resID, QueryConstants.EQUAL);

            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("ResourceLiveStatus", managedResCri);
            if (!dataObject.isEmpty()) {
                //update
                Row managedLiveStaus = dataObject.getRow("ResourceLiveStatus");
                managedLiveStaus.set("STATUS", status);
                dataObject.updateRow(managedLiveStaus);
                persistence.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateLiveStatusForResource", ex);
        }
    }

    /**
     * Returns a new list on each call of five fixed Integer codes. Both correction methods use
     * them as IN and NOT_IN values against INSTALLATION_STATUS and DS_STATUS.
     */
    public ArrayList getInstallCriteriaList() {
        ArrayList installCritList = new ArrayList();
        installCritList.add(21);
        installCritList.add(23);
        installCritList.add(26);
        installCritList.add(27);
        installCritList.add(29);

        return installCritList;
    }
}
