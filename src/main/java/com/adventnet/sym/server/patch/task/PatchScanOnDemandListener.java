/*
 * Reacts to the end of an on-demand patch scan group event by handing the member devices and the
 * taskID, userName, customerId and techId properties to PatchTaskExecutor. A normal completion
 * goes straight to onScanComplete. A timeout first removes devices whose scan data is still
 * waiting in the priority queue, held in Redis or in the DCQueuePatchInfo tables depending on the
 * enableRedis parameter, then marks the rest as timed out and completes the scan for them.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.groupevent.GroupEventListener;
import com.adventnet.sym.server.groupevent.GroupEventProperties;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

/**
 * Class is used to update the last patch scan status while patch scan completes either successfully (or) with time out.
 */
public class PatchScanOnDemandListener implements GroupEventListener {

    private static final Logger LOGGER =Logger.getLogger("PatchScanOnDemandListener");

    @Override
    public void onGroupEventCompleted(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Patch scan ondemand completed:"+groupEventProperties);
        Properties customProps = groupEventProperties.getProperties();
        Logger.getLogger(PatchScanOnDemandListener.class.getName()).log(Level.INFO, "eventCompleted:"+customProps);
        ArrayList deviceArray = groupEventProperties.getMembersList();
        // These casts run before the try, so a property of another type throws out of the method
        // instead of being logged.
        Long taskID = (Long) customProps.get("taskID");
        String userName = customProps.getProperty("userName");
        Long customerId = (Long) customProps.get("customerId");
        Long techId = (Long) customProps.get("techId");
        try {
            PatchTaskExecutor patchTaskExecutor = new PatchTaskExecutor(null);
            patchTaskExecutor.onScanComplete(deviceArray, taskID, userName, customerId, techId);
        } catch (Exception ex) {
            Logger.getLogger(PatchScanOnDemandListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Per-action events need no handling; scan status is updated only on group completion or
     * timeout.
     */
    @Override
    public void onActionCompleted(GroupEventProperties props) {
    }

    @Override
    public void onActionCleaned(List<GroupEventProperties> groupEventPropertiesList) {
    }

    @Override
    public void onGroupEventTimeOut(GroupEventProperties groupEventProperties) {
        LOGGER.log(Level.INFO, "Patch scan timeout:" + groupEventProperties);
        Properties prop = groupEventProperties.getProperties();
        Long customerId = (Long) prop.get("customerId");
        Long taskID = (Long) prop.get("taskID");
        String userName = (String) prop.get("userName");
        Long techId = (Long) prop.get("techId");
        ArrayList<Long> deviceArray = groupEventProperties.getMembersList();
        try {
            // The device list is pruned in place before the executor sees it, so devices still
            // queued are neither marked timed out nor completed here; if the database lookup
            // throws, both executor calls are skipped.
            removeInQueueData(deviceArray);
            PatchTaskExecutor patchTaskExecutor = new PatchTaskExecutor(null);
            // onScanTimeout gets the executor's current scan status data with the pruned devices,
            // then onScanComplete runs with the same list.
            patchTaskExecutor.onScanTimeout(patchTaskExecutor.getScanStatusDO(), deviceArray);
            patchTaskExecutor.onScanComplete(deviceArray, taskID, userName, customerId, techId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    private void removeInQueueData(ArrayList<Long> deviceArray) throws Exception {
        // Any value other than true, ignoring case, including a missing parameter, selects the
        // database query.
        boolean isRedis = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRedis"));
        if (isRedis) {
            String priorityQ = "PRIORITY_patch-data";
            Jedis jedis=null;
            try {
                jedis = ApiFactoryProvider.getRedisQueueAPI().getJedis();
                // The priority list is loaded once; LRANGE treats the end index as inclusive and
                // clamps it, so 0 to the length reads every element.
                long length = jedis.llen(priorityQ);
                ArrayList<String> priorityList = (ArrayList<String>) jedis.lrange(priorityQ, 0, length);
                ArrayList<Long> ridToRemove = new ArrayList<>();
                // One queued file of a device found in the priority list keeps that device out of
                // the timeout; if device 7 has files a and b and only b is in the priority list, 7
                // is still removed.
                for (long refID : deviceArray) {
                    String keyName = "DCQueuePatchInfoQREF_ID" + refID;
                    length = jedis.llen(keyName);
                    ArrayList<String> fileNames = (ArrayList<String>) jedis.lrange(keyName, 0,length);
                    for (String filename : fileNames) {
                        if (priorityList.contains(filename)) {
                            LOGGER.log(Level.INFO, "Res id {0} is present in queue. Hence not updating as timeout", refID);
                            ridToRemove.add(refID);
                            break;
                        }
                    }
                }
                // Removal happens only after every device is checked; an exception before this
                // point is caught below, leaving the list unchanged so all devices are treated as
                // timed out.
                deviceArray.removeAll(ridToRemove);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while removing item for device array", e);
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else {
            Table baseTable = Table.getTable("DCQueuePatchInfo");
            SelectQuery query = new SelectQueryImpl(baseTable);
            Table priorityTable = Table.getTable("DCQueuePatchRefInfo");
            // The inner join on QINFO_ID ties each queue entry to its device references; only
            // priority entries for the given devices are returned.
            query.addJoin(new Join(baseTable, priorityTable, new String[]{"QINFO_ID"}, new String[]{"QINFO_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("DCQueuePatchRefInfo", "REFERENCE_ID"), deviceArray.toArray(), QueryConstants.IN);
            Criteria isOndemand = new Criteria(Column.getColumn("DCQueuePatchInfo", "IS_PRIORITY"), Boolean.TRUE, QueryConstants.EQUAL);
            query.setCriteria(isOndemand.and(criteria));
            query.addSelectColumn(new Column("DCQueuePatchRefInfo", "*"));

            DataObject dObj = SyMUtil.getPersistence().get(query);
            if (dObj != null && !dObj.isEmpty()) {
                Iterator resIds = dObj.getRows("DCQueuePatchRefInfo");
                while (resIds.hasNext()) {
                    Row qRow = (Row) resIds.next();
                    Long resid = (Long) qRow.get("REFERENCE_ID");
                    LOGGER.log(Level.INFO, "Res id {0} is present in queue. Hence not updating as timeout", resid);
                    // resid is a Long, so this calls remove(Object) and drops the first matching
                    // device rather than removing by index.
                    deviceArray.remove(resid);
                }
            }
        }
    }
}
