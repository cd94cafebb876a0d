package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.task.SharedResourceContainer;
import com.adventnet.sym.server.tools.task.WakeOnLanHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Wakes computers up with Wake on LAN through WakeOnLanHandler (resource status 8 ready, 9 packet
 * sent and waiting for the ping, 7 woken up, 10 failed) and reports the progress of a "wake up
 * now" run.
 */
public class RemoteWakeOnLan
{
    private static Logger logger = Logger.getLogger("WakeOnLanLogger");
    /** Name of the schedule input holding the time zone offset of a scheduled run. */
    public static final String timezoneOffset = "timezoneOffset";
    /**
     * The shared instance has no ownerId, so its runs do not filter by TASK_ID.
     */
    private static RemoteWakeOnLan remoteWakeOnLan = null;
    /**
     * Task id that limits WakeOnTaskResourceRel rows to one task. Null means no limit.
     */
    private Long ownerId;

    public RemoteWakeOnLan()
    {
    }

    public RemoteWakeOnLan(Long ownerId)
    {
        this.ownerId = ownerId;
    }

    public static synchronized RemoteWakeOnLan getInstance()
    {
        if (remoteWakeOnLan == null) {
            remoteWakeOnLan = new RemoteWakeOnLan();
        }
        return remoteWakeOnLan;
    }

    /**
     * Wakes the resources up and returns when that is done: WakeOnLanHandler threads (three, the
     * wake-on-LAN default) work through the resources' rows of the settings' table (the task's
     * WakeOnTaskResourceRel rows, or WakeOnNowResource) with the addresses of addressDO
     * (WakeOnResource): the magic packet to the subnet on the settings' port, then a ping after the
     * settings' waiting time (ms), writing each row's status.
     */
    public void initiateWOL(DataObject addressDO, Long[] resourceIds, HashMap settings)
    {
        // The defaults are WakeOnTaskResourceRel, port 7 and no wait. Values may be strings or
        // numbers. A non-numeric value throws NumberFormatException to the caller, since this is
        // outside the try.
        String table = settings != null && settings.get("tableName") != null ? String.valueOf(settings.get("tableName")) : "WakeOnTaskResourceRel";
        int port = settings != null && settings.get("port") != null ? Integer.parseInt(String.valueOf(settings.get("port"))) : 7;
        long waitingTime = settings != null && settings.get("waitingTime") != null ? Long.parseLong(String.valueOf(settings.get("waitingTime"))) : 0L;
        try {
            Criteria criteria = new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceIds, QueryConstants.IN);
            // Only WakeOnTaskResourceRel has TASK_ID. Other tables are filtered by resource alone.
            if (table.equals("WakeOnTaskResourceRel") && ownerId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(table, "TASK_ID"), ownerId, QueryConstants.EQUAL));
            }
            // All three threads draw their rows from this one shared container.
            SharedResourceContainer container = new SharedResourceContainer(SyMUtil.getPersistence().get(table, criteria), table);
            Thread[] threads = new Thread[3];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new Thread(new WakeOnLanHandler(addressDO, container, waitingTime, true, null, port, table), "WakeOnLan-" + i);
                threads[i].start();
            }
            // Blocks until every thread finishes. An interrupt ends the wait, and it is logged.
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Wake on LAN of " + ownerId + " failed", ex);
        }
    }

    /**
     * Counts of the resources of a running "wake up now" (INPROGRESS_COUNT, SUCCESS_COUNT,
     * FAILED_COUNT, TOTAL_COUNT, grouped by status as WolToolAction.isExecuteNowInProgress does, of
     * the user's computers for a user not in the Administrator role), empty when none is in progress.
     */
    public HashMap checkWakeUpNowisInProgress(HttpServletRequest request)
    {
        HashMap counts = new HashMap();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("WakeOnNowResource"));
            query.addSelectColumn(new Column("WakeOnNowResource", "*"));
            Long loginID = SYMClientUtil.getLoginId(request);
            // Administrators, and requests without a login id, see every resource.
            if (loginID != null && !SYMClientUtil.isUserInAdminRole(request)) {
                query.addJoin(new Join("WakeOnNowResource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.setCriteria(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            }
            DataObject dobj = SyMUtil.getPersistence().get(query);
            // Statuses 5, 2, 8 and 9 count as in progress. The other counts are filled only while
            // at least one resource is in progress; otherwise the map stays empty.
            int inProgress = statusCount(dobj, 5, 2, 8, 9);
            if (inProgress > 0) {
                counts.put("INPROGRESS_COUNT", inProgress);
                counts.put("SUCCESS_COUNT", statusCount(dobj, 7, 4));
                counts.put("FAILED_COUNT", statusCount(dobj, 3, 6, 10));
                // The total includes rows whose status is in none of the groups.
                counts.put("TOTAL_COUNT", DBUtil.getDOSize(dobj, "WakeOnNowResource"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read wake up now status", ex);
        }
        return counts;
    }

    /**
     * Number of WakeOnNowResource rows whose WOL_STATUS is one of the statuses given.
     */
    private static int statusCount(DataObject dobj, Integer... statuses) throws Exception
    {
        return DBUtil.getDOSize(dobj, "WakeOnNowResource", new Criteria(Column.getColumn("WakeOnNowResource", "WOL_STATUS"), statuses, QueryConstants.IN));
    }

    /** Marks whether the resource may be woken up (WakeOnNowResource USED_OR_NOT). */
    public void updateWolFlag(Long resourceId, boolean used)
    {
        try {
            DataObject dobj = DataAccess.get("WakeOnNowResource", new Criteria(Column.getColumn("WakeOnNowResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            for (Iterator it = dobj.getRows("WakeOnNowResource"); it.hasNext();) {
                Row row = (Row) it.next();
                // Stored as 1 or 0 on every row of the resource.
                row.set("USED_OR_NOT", used ? 1 : 0);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update wake on LAN flag", ex);
        }
    }
}
