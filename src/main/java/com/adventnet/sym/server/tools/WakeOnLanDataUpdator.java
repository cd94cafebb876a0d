/*
 * Keeps wake-on-LAN address data in step with inventory and plans when wake-on-LAN runs for a
 * collection. The address path copies IP, subnet and MAC values into WakeOnResource rows and
 * derives a broadcast address from them. The scheduling path groups a task's pending computers by
 * time-zone offset, works out a run time for each offset, reschedules the task at the earliest
 * one, and records the chosen offset as scheduler input. For APD collections, a separate once-only
 * scheduler is also removed and recreated for the next deployment window. The suspend, resume and
 * delete methods use the CollnToWOLTaskRel row to find a collection's task, so that row must be
 * written by addOrUpdateWOLConfigRel before they can act on it.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WakeOnLanDataUpdator {

    /**
     * Shared by every method here, static and instance alike, so all wake-on-LAN messages go to
     * the one named logger.
     */
    private static Logger logger = Logger.getLogger("WakeonLanLogger");
    /**
     * Holds the lazily created single instance handed out by getInstance; it stays null until the
     * first call.
     */
    private static WakeOnLanDataUpdator wolDataHandler = null;


    /**
     * Private so that instances come only from getInstance.
     */
    private WakeOnLanDataUpdator() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Most methods
     * are static, so the instance is needed only for the suspend, resume, delete and APD schedule
     * methods.
     */
    public static WakeOnLanDataUpdator getInstance() {
        if (wolDataHandler == null) {
            wolDataHandler = new WakeOnLanDataUpdator();
        }
        return wolDataHandler;
    }

    /**
     * Refreshes a computer's wake-on-LAN data from a freshly collected inventory DataObject. A
     * null or empty wmiDO does nothing. Any exception is logged and not rethrown, so a failure
     * here never reaches the caller.
     */
    public static void updateConnectedAdapterInfo(Long resourceId, DataObject wmiDO) {
        String sourceMethod = "updateConnectedAdapterInfo";
        logger.log(Level.INFO, sourceMethod + " Updating adapter info in wake on lan...");
        try {
            if (wmiDO != null && !wmiDO.isEmpty()) {
                WakeOnLANUtil.getInstance().updateWakeOnResourceTable(resourceId, wmiDO);
                WakeOnLANUtil.getInstance().updateWakeOnNowResourceTable(resourceId, wmiDO);
                // The auto-update step is skipped only when the WolParams value is the text false,
                // ignoring case and surrounding spaces. A missing row or a failed lookup gives
                // null, which keeps it on.
                String sUpdateFlag = getUpdateFlag("IS_AUTO_UPDATE");
                boolean updFlg = Boolean.TRUE;
                if (sUpdateFlag != null && sUpdateFlag.trim().equalsIgnoreCase("false")) {
                    updFlg = Boolean.FALSE;
                }
                if (updFlg) {
                    Criteria crt = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                    // Loads the computer's existing WakeOnResource row. If there is none,
                    // updateAddressDetails gets an empty DataObject and changes nothing.
                    DataObject addressData = SyMUtil.getPersistence().get("WakeOnResource", crt);

                    // Only the first ResourceMACIP row is used. Its IP, mask and MAC strings may
                    // each hold several comma-separated entries.
                    Iterator resItr = wmiDO.getRows("ResourceMACIP");
                    if (resItr.hasNext()) {
                        Row resRow = (Row) resItr.next();
                        String ipAddress = (String) resRow.get("IP_ADDRESS");
                        String subnetMask = (String) resRow.get("SUBNET_MASK");
                        String macAddress = (String) resRow.get("MAC_ADDRESS");
                        updateAddressDetails(addressData, ipAddress, subnetMask, macAddress);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " Exception in updateConnectedAdapterInfo...", ex);
        }
    }

    /**
     * Compares each incoming value with the stored row and writes only when something differs, so
     * an unchanged computer causes no database update. A null incoming value keeps the stored one.
     */
    public static void updateAddressDetails(DataObject addressData, String ipAddress, String subnetAddress, String macAddress) {

        try {
            logger.log(Level.INFO, "Updating wol - updateAddressDetails...");
            boolean isChanged = false;
            // The three flags are fixed at true here, so they never block an update. They only
            // appear in the conditions.
            boolean isIpUpdate = true;
            boolean isMacUpdate = true;
            boolean isBcUpdate = true;

            // A null or empty addressData means there is no row to change, and the method returns
            // without writing.
            if (addressData != null && !addressData.isEmpty()) {
                Row addressRow = addressData.getRow("WakeOnResource");
                String tempAddress = (String) addressRow.get("IP_ADDRESS");

                if (ipAddress != null && (tempAddress == null || !ipAddress.equals(tempAddress)) && isIpUpdate) {
                    addressRow.set("IP_ADDRESS", ipAddress);
                    isChanged = true;
                }

                tempAddress = (String) addressRow.get("SUBNET_ADDRESS");
                if (subnetAddress != null && (tempAddress == null || !tempAddress.equals(subnetAddress))) {
                    addressRow.set("SUBNET_ADDRESS", subnetAddress);
                    isChanged = true;
                }
                // Stays "--" when the IP or mask is missing or is itself "--". In that case the
                // broadcast column is left alone.
                String bcAddr = "--";
                if (ipAddress != null && subnetAddress != null && !ipAddress.equals("--") && !subnetAddress.equals("--")) {
                    // IP and mask lists are paired by position, and pairs beyond the shorter list
                    // are ignored. For example, two IPs and one mask give one broadcast entry.
                    String[] ipArray = ipAddress.split(",");
                    String[] subnetArray = subnetAddress.split(",");
                    // broadcast address per octet: ip | (255 - mask), one entry per ip/mask pair
                    for (int i = 0; i < ipArray.length && i < subnetArray.length; i++) {
                        if (i != 0) {
                            bcAddr = bcAddr + ",";
                        } else {
                            bcAddr = "";
                        }
                        String[] splitIP = ipArray[i].split("\\.");
                        String[] splitMsk = subnetArray[i].split("\\.");
                        int tempAddr = 0;
                        int tempBuff = 0;
                        // The loop runs once per IP octet and reads the mask octet at the same
                        // index. A non-numeric octet, or a mask with fewer octets, throws, and the
                        // outer catch logs it before anything is saved.
                        for (int cnt = 0; cnt < splitIP.length; cnt++) {
                            tempBuff = 255 - Integer.decode(splitMsk[cnt]).intValue();
                            tempAddr = Integer.decode(splitIP[cnt]).intValue() | tempBuff;
                            if (cnt > 0) {
                                bcAddr = bcAddr + "." + tempAddr;
                            } else {
                                bcAddr = bcAddr + tempAddr;
                            }
                        }
                        if (tempAddress == null || !bcAddr.equals(tempAddress) && isBcUpdate) {
                            addressRow.set("BROADCAST_ADDRESS", bcAddr);
                            isChanged = true;
                        }
                    }
                }
                tempAddress = (String) addressRow.get("MAC_ADDRESS");
                if (macAddress != null && (tempAddress == null || !macAddress.equals(tempAddress)) && isMacUpdate) {
                    addressRow.set("MAC_ADDRESS", macAddress);
                    isChanged = true;
                }
                // A single persistence update covers every changed column, and it runs only when
                // at least one column differed.
                if (isChanged) {
                    addressData.updateRow(addressRow);
                    SyMUtil.getPersistence().update(addressData);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating address details in wol....", e);
        }

    }
    /**
     * Reads one WolParams value by name. It returns null both when no row matches and when the
     * query fails, so callers cannot tell these cases apart and must treat null as "use the
     * default".
     */
    public static String getUpdateFlag(String paramKey) {
        String sourceMethod = "getUpdateFlag";
        try {
            Column col = Column.getColumn("WolParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false);
            DataObject dobj = SyMUtil.getPersistence().get("WolParams", criteria);
            if (dobj.isEmpty()) {
                return null;
            }
            // If several rows match the name, only the first is read.
            Row wolrow = dobj.getFirstRow("WolParams");
            String paramValue = (String) wolrow.get("PARAM_VALUE");
            logger.log(Level.INFO, sourceMethod + " : Value returned from getWolParameter for " + paramKey + " : " + paramValue);
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " : Exception while retrieving wol Parameter :" + paramKey + " from DB.", ex);
            return null;
        }
    }

    /**
     * Returns the server-clock time in milliseconds at which a computer with the given offset
     * should be woken. It returns 0 if anything fails, and reConfigureScheduleForNextTZ drops 0
     * results. As a side effect, for APD collections it replaces the collection's next-window
     * scheduler.
     */
    public static long getNextScheduledTimeForOffset(Long tempId, long datetime, int offSetMin, long collectionId) {

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        boolean scheduledToday = false;
        long calcTime = 0;
        long time = 0;

        try {

            logger.log(Level.INFO, "getNextScheduledTimeForOffset : Calculating Scheduled Time  : " + "Configured Offset Value  : " + offSetMin);

            // get next week day
            String dates = new DeploymentTemplateHandler().identifyDeploymentDayFromMultiWindow(tempId);
            // The template helper returns two comma-separated timestamps: the current deployment
            // time, then the next window. If there is no comma, reading index 1 throws and the
            // method returns 0.
            String[] date_split = dates.split(",");
            formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
            Date d1 = formatter.parse(date_split[0]);
            String nextDay = date_split[1];

            // Schedule wake on task again
            if (nextDay != null && !nextDay.equals("")) {
                // Each call removes the collection's previous APD scheduler before creating a new
                // one. When this runs once per offset, only the schedule from the last call
                // remains.
                boolean isAPDCollection = new PatchConfigUtil().isAPDCollection(collectionId);
                if (isAPDCollection) {
                    Long scheduleWOLTaskId = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collectionId);
                    if (scheduleWOLTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
                    }
                    formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
                    Date nextWolDate = formatter.parse(nextDay);
                    long dateLong = nextWolDate.getTime();
                    // The scheduler takes date and time as separate strings, so the formatted
                    // value is split on its single space into "MM/dd/yyyy" and "HH:mm:ss".
                    String date_time = DateTimeUtil.longdateToString(dateLong, "MM/dd/yyyy HH:mm:ss");
                    String[] result = date_time.split(" ");
                    String scheduledDate = result[0];
                    String scheduledTime = result[1];
                    HashMap schedulerProps = new HashMap();
                    schedulerProps.put("workEngineId", "DesktopCentral");
                    schedulerProps.put("operationType", String.valueOf(301));
                    schedulerProps.put("workflowName", "APDWolHandler");
                    // The scheduler name includes the window's epoch milliseconds, so schedules
                    // for different windows of the same collection get different names.
                    schedulerProps.put("schedulerName", "apdwol" + collectionId + "-" + dateLong);
                    schedulerProps.put("taskName", "woltask" + collectionId);
                    schedulerProps.put("className", "com.adventnet.sym.server.patch.task.APDWolHandler");
                    schedulerProps.put("description", "initiate wol for next interval");
                    schedulerProps.put("schType", "Once");
                    schedulerProps.put("time", scheduledTime);
                    schedulerProps.put("date", scheduledDate);

                    Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                    if (taskId != null) {
                        Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
                        // Stores the collection id as scheduler input for the scheduled handler,
                        // and maps the new task to the collection so that a later call can find
                        // and remove it.
                        ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "WOL_COLLECTION_ID", collectionId + "");
                        new PatchConfigUtil().addorUpdateScheduleTaskToCollection(taskId, collectionId);
                        logger.log(Level.INFO, "wol Scheduler created for collectionId:" + collectionId + ", schedulerclassid:" + schedulerClassId);
                    }
                }
            }

            logger.log(Level.INFO, "getNextScheduledTimeForOffset : Calculating identified Scheduled Time  is  : " + d1);
            long dep_time = d1.getTime();
            // A deployment time before the collection's active-period start is raised to that
            // start. When datetime is 0, the parsed time is kept.
            if (dep_time < datetime) {
                dep_time = datetime;
            }
            Date sc = new Date();
            sc.setTime(dep_time);
            time = sc.getTime();
            logger.log(Level.INFO, "getNextScheduledTimeForOffset : Calculating Scheduled Time  is  : " + sc);
            int serverOffsetMin = Integer.parseInt(getServerOffsetTime());
            // Shifts the time by (server offset minus computer offset) minutes. Example: server
            // 330 and computer 60 give 270 minutes, which adds 16,200,000 ms.
            int time_diff = (serverOffsetMin - offSetMin) * 60 * 1000;
            time += time_diff;

            Date current_date = new Date();
            long current_time = current_date.getTime();
            logger.log(Level.INFO, "getNextScheduledTimeForOffset : configured current time is  : " + current_time);
            logger.log(Level.INFO, "getNextScheduledTimeForOffset : configured deployment time  is  : " + time);
            // A time that is now or already past is replaced by two minutes from now, so the
            // returned time is always in the future.
            if (current_time >= time) {
                time = current_time + 2 * 60 * 1000;
            }
            Date wol_date = new Date();
            wol_date.setTime(time);
            logger.log(Level.INFO, "getNextScheduledTimeForOffset : Calculating wol time" + wol_date);

            logger.log(Level.INFO, "getNextScheduledTimeForOffset : Calculating Scheduled Time  : " + "Configured Offset Value  : " + offSetMin);

        } catch (Exception e) {
            // The stack trace is printed and time keeps its last value. That is 0 if the failure
            // happened before the shift was computed.
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Returns each resource of the task, at most once, whose computer reports exactly offSetTime
     * and whose wake-on-LAN status is 1, 8 or 9. Input order is not kept; rows come back in query
     * order. A query failure gives an empty list.
     */
    public static ArrayList getCurrentTimezoneComputers(Long[] resourceIds, String offSetTime, long taskId,long collectionId) {
        
        ArrayList affResourceIds = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("WakeOnTaskResourceRel"));
            Join Join1 = new Join("WakeOnTaskResourceRel", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            // The inner join with CollnToResources drops resources with no collection mapping. A
            // resource mapped more than once returns several rows, which the contains check below
            // removes.
            Join collToResJoin = new Join("WakeOnTaskResourceRel", "CollnToResources", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(collToResJoin);

            Column wolColumns = Column.getColumn("WakeOnTaskResourceRel", "*");
            selectQuery.addSelectColumn(wolColumns);

            Criteria resourcCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"), resourceIds, QueryConstants.IN);
            Criteria offsetCri = new Criteria(Column.getColumn("Computer", "TIMEZONE_OFFSET"), offSetTime, QueryConstants.EQUAL);
            Criteria taskCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria statusri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{Integer.valueOf(1), Integer.valueOf(8), Integer.valueOf(9)}, QueryConstants.IN);

            selectQuery.setCriteria(resourcCri.and(offsetCri).and(taskCri).and(statusri));

            Persistence persistence = SyMUtil.getPersistence();
            DataObject wolCollDO = persistence.get(selectQuery);
            if (!wolCollDO.isEmpty()) {
                Iterator iterator = wolCollDO.getRows("WakeOnTaskResourceRel");

                while (iterator.hasNext()) {
                    Row resRow = (Row) iterator.next();
                    Long resId = (Long) resRow.get("RESOURCE_ID");
                    if (!affResourceIds.contains(resId)) {
                        affResourceIds.add(resId);
                    }
                }
                logger.log(Level.INFO, "below are the current timezone resourceIds : " + affResourceIds);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "getCurrentTimezoneComputers method throws exception : " + ex);
        }
        return affResourceIds;
    }
    
    /**
     * Same status filter as getCurrentTimezoneComputers but with no resource, offset or join
     * conditions. It lists every resource of the task still at status 1, 8 or 9, each at most
     * once.
     */
    public static ArrayList getWOLNotScheduledComputers(long taskId) {
        
        ArrayList affResourceIds = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("WakeOnTaskResourceRel"));
            Column wolColumns = Column.getColumn("WakeOnTaskResourceRel", "*");
            selectQuery.addSelectColumn(wolColumns);

            Criteria taskCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria statusri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{Integer.valueOf(1), Integer.valueOf(8), Integer.valueOf(9)}, QueryConstants.IN);

            selectQuery.setCriteria(taskCri.and(statusri));

            Persistence persistence = SyMUtil.getPersistence();
            DataObject wolCollDO = persistence.get(selectQuery);
            if (!wolCollDO.isEmpty()) {
                Iterator iterator = wolCollDO.getRows("WakeOnTaskResourceRel");

                while (iterator.hasNext()) {
                    Row resRow = (Row) iterator.next();
                    Long resId = (Long) resRow.get("RESOURCE_ID");
                    if (!affResourceIds.contains(resId)) {
                        affResourceIds.add(resId);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "getCurrentTimezoneComputers method throws exception : " + ex);
        }
        return affResourceIds;
    }

    /**
     * Returns the distinct time-zone offsets of the given computers as strings, in query order. A
     * "--" offset is replaced by the server's own offset. Example: rows "330", "--" and "0" on a
     * server at 330 give ["330", "0"].
     */
    public static ArrayList getComputersOffSetValues(Long[] resIdList) throws SQLException {

        ArrayList uniTimezoneOffset = new ArrayList();
        Connection conn = null;

        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("Computer"));
            Criteria crit = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resIdList, QueryConstants.IN);
            sq.addSelectColumn(Column.getColumn("Computer", "TIMEZONE_OFFSET"));
            sq.setCriteria(crit);
            // DISTINCT removes repeated offsets in the database. A second check is still needed
            // after a "--" is replaced, because the server offset may already be in the list.
            sq.setDistinct(true);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                String offsetTime = (String) ds.getValue(1);
                if (!uniTimezoneOffset.contains(offsetTime)) {
                    if (offsetTime.equals("--")) {
                        offsetTime = getServerOffsetTime();
                        if (!uniTimezoneOffset.contains(offsetTime)) { // check duplicates again
                            uniTimezoneOffset.add(offsetTime);
                        }
                    } else {
                        uniTimezoneOffset.add(offsetTime);
                    }
                }
            }
            ds.close();

        } catch (Exception ex) {
            logger.log(Level.INFO, "getComputersOffSetValues method throws exception = " + ex);

        } finally {
            // The connection is closed in finally, so it is returned even when the query throws.
            // The data set is closed only on the normal path.
            if (conn != null) {
                conn.close();
            }
        }
        return uniTimezoneOffset;
    }
    
    /**
     * Makes sure one CollnToWOLTaskRel row links the given collection and task. The props must
     * hold Long values under COLLECTION_ID and TASK_ID. Errors are logged, not thrown.
     */
    public static void addOrUpdateWOLConfigRel(Properties props ) throws SyMException {
        
        try {
            Long collectionId = (Long) props.get("COLLECTION_ID");
            Long taskId = (Long) props.get("TASK_ID");
            Criteria collcCri = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            Criteria taskCri = new Criteria(Column.getColumn("CollnToWOLTaskRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria criteria = collcCri.and(taskCri);
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("CollnToWOLTaskRel"));
            query.addSelectColumn(new Column("CollnToWOLTaskRel", "*"));
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Row wolColcRow = null;

            if (dataObject.isEmpty()) {
                wolColcRow = new Row("CollnToWOLTaskRel");
                wolColcRow.set("COLLECTION_ID", collectionId);
                wolColcRow.set("TASK_ID", taskId);
                dataObject.addRow(wolColcRow);
                SyMUtil.getPersistence().add(dataObject);
                logger.log(Level.INFO, "CollnToWOLTaskRel row added successfully for the given props: " + props);
            } else {
                // When the pair already exists, the first row is written back with no column
                // changed.
                wolColcRow = dataObject.getFirstRow("CollnToWOLTaskRel");
                dataObject.updateRow(wolColcRow);
                SyMUtil.getPersistence().update(dataObject);
                logger.log(Level.INFO, "CollnToWOLTaskRel row updated successfully for the given props: " + props);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "addOrUpdateWOLConfigRel method throws exception = " + ex);
        }
       
    }
    
    /**
     * Reschedules the collection's wake-on-LAN task for the earliest run time among the time-zone
     * offsets of the given computers. An empty list gives no offsets, so nothing is scheduled.
     * Every failure, including a missing template value or task row, is logged and swallowed.
     */
    public static void reConfigureScheduleForNextTZ(ArrayList nextTimezoneResList, Long collectionId, Long taskId){
        
        try{
            logger.log(Level.INFO, "reConfigureScheduleForNextTZ : Below are the next timezone resource Ids : " + nextTimezoneResList);
            int resListSize = nextTimezoneResList.size();
            Long[] nextTimezoneresIdList = new Long[resListSize];
            for(int i = 0; i < resListSize; i++) {
                nextTimezoneresIdList[i] = (Long) nextTimezoneResList.get(i);
            }
            ArrayList uniqueUpsetList = getComputersOffSetValues(nextTimezoneresIdList);
            Long[] timezoneDetails = new Long[uniqueUpsetList.size()];
            int[] offsetDetails = new int[uniqueUpsetList.size()];
            
            // Without an active period for the collection, nothing is rescheduled.
            DataObject scheduleExecutionDO = CollectionUtil.getCollnActivePeriod(collectionId);
            if (!scheduleExecutionDO.isEmpty()) {
                
                Row scheduleExeRow = scheduleExecutionDO.getRow("CollnActivePeriod");
                Long shedTime = (Long) scheduleExeRow.get("START_TIME");

                DeploymentTemplateHandler.getInstance();
                Long tempId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
                Hashtable templateDetails = DeploymentTemplateHandler.getInstance().getTemplateDetailsHash(tempId);

                Integer wolCheck = (Integer) templateDetails.get("ENABLE_WOL");
                // Scheduling continues only when the mapped template's ENABLE_WOL equals 1. A
                // missing value throws on unboxing, and the outer catch logs it.
                if (wolCheck == 1 ) {
                    long datetime = new Long(0);
                    // START_TIME is stored in seconds and -1 means unset. It becomes milliseconds
                    // here, with 0 left for the unset case.
                    if (shedTime != -1) {
                        datetime = shedTime * 1000;
                    }

                    // Get next scheduled time for each offset values
                    int temp = 0;
                    // Each offset string must parse as an integer number of minutes, or parseInt
                    // throws and the whole reschedule stops.
                    for (int i =0 ; i < uniqueUpsetList.size();i++) {
                        int offsetTime = Integer.parseInt((String) uniqueUpsetList.get(i));
                        long dateid = getNextScheduledTimeForOffset(tempId, datetime, offsetTime, collectionId);
                        if (dateid != 0) {
                            timezoneDetails[temp] = dateid;
                            offsetDetails[temp] = offsetTime;
                            temp++;
                        }
                    }

                    // The arrays are sized to all offsets, so unused trailing slots stay null or
                    // 0. The min search reads only the temp valid slots. With no valid offset,
                    // scheduling is skipped entirely.
                    if (temp != 0) {
                        // Taking min value for reschedule
                        long minValue = timezoneDetails[0];
                        // Keeps the offset that belongs to the earliest time. Example: offsets 330
                        // and 0 with times 1000 and 900 give minValue 900 and offset 0. On a tie
                        // the earlier slot wins.
                        long offSetValue = offsetDetails[0];
                        for (int i = 1; i < temp; i++) {
                            if (timezoneDetails[i] < minValue) {
                                minValue = timezoneDetails[i];
                                offSetValue = offsetDetails[i];
                            }
                        }
                        String date_time = DateTimeUtil.longdateToString(minValue, "MM/dd/yyyy HH:mm:ss");
                        String offSetMin = getServerOffsetTime();
                        logger.log(Level.INFO, "Going to schedule WOL at : "+ date_time + " , Server Offset time  :  " + offSetMin + " , Scheduling Offset Time : " + String.valueOf(offSetValue));
                        String[] result = date_time.split(" ");
                        String scheduledDate = result[0];
                        String scheduledTime = result[1];
                        Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
                        DataObject getHealthDO = SyMUtil.getPersistence().get("TaskDetails", crit);
                        // The task name from TaskDetails becomes the scheduler name. If no row
                        // matches, this row is null and the reschedule ends in the catch.
                        Row row = getHealthDO.getRow("TaskDetails", crit);
                        String taskName = (String) row.get("TASKNAME");
                        updateConfigWOLTask(scheduledDate, scheduledTime, String.valueOf(taskId), taskName, collectionId);
                        
                        // Insert collection id and task id's in CollnToWOLTaskRel table.
                        Properties props = new Properties();
                        // Recorded after scheduling so that suspend, resume and delete can find
                        // this task by its collection id.
                        props.put("COLLECTION_ID", collectionId);
                        props.put("TASK_ID", taskId);
                        addOrUpdateWOLConfigRel(props);
                        
                        // Add timezone as schedule specific input
                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
                        // The chosen offset is stored with the schedule, so the run can tell which
                        // time-zone group it was woken for.
                        if (schedulerClassID != null) {
                            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, RemoteWakeOnLan.timezoneOffset, String.valueOf(offSetValue));
                        }
                    }
                }
                
            }
        }catch(Exception ex){
            logger.log(Level.INFO, "reConfigureScheduleForNextTZ method throws exception = " + ex);
        }
    }
    
    /**
     * Builds a once-only schedule for the wake-on-LAN task at the given date and time. It passes
     * the existing task id together with the task's own name. The customer and user ids are added
     * only when found; the owner is always set, even if the name is null.
     */
    public static void updateConfigWOLTask(String scheduledDate, String scheduledTime, String taskID,String taskName, Long collectionId) {
        try {
            
            String workEngineId = "PatchManagement";
            String workflowName = "DCWakeOnLan";
            String operationType = String.valueOf(301);
            
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
            String userName = patchConfigUtil.getUserNameForUserId(userId);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", operationType);
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", taskName);
            schedulerProps.put("taskName", taskName);
            schedulerProps.put("className", "com.adventnet.sym.server.tools.task.WakeOnLanTask");
            schedulerProps.put("description", "Wake On Lan for a configuration");
            if (customerID != null) {
                schedulerProps.put("customerID", customerID);
            }
            if (userId != null) {
                schedulerProps.put("userID", userId);
            }
            schedulerProps.put("owner", userName);
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", scheduledTime);
            schedulerProps.put("date", scheduledDate);
            schedulerProps.put("existingTaskId", taskID);

            Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
        } catch (Exception ex) {
            logger.log(Level.INFO, "updateConfigWOLTask method throws exception : " + ex);
        }

    }
    
    /**
     * Returns, as MM/dd/yyyy in the server's zone, the next date after the given instant that
     * falls on dow. Calendar counts Sunday as 1 through Saturday as 7. The same weekday gives one
     * week later. Example: from a Wednesday (4) with dow Monday (2), diff is -2, plus 7 gives 5
     * days.
     */
    public static String nextScheduledDayOfWeek(int dow, long time) {

        Date configDate = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(configDate);
        int diff = dow - cal.get(Calendar.DAY_OF_WEEK);
        // Zero is included so that the current day is never returned.
        if (diff <= 0) {
            diff += 7;
        }
        cal.add(Calendar.DAY_OF_MONTH, diff);
        long currentTimeValue = cal.getTimeInMillis();

        Date date = new Date(currentTimeValue);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = dateFormat.format(date);
        return dateString;
    }

    /**
     * Same rule as nextScheduledDayOfWeek, but it counts from the current time instead of a given
     * instant.
     */
    public static String nextDayOfWeek(int dow) {

        Calendar cal = Calendar.getInstance();
        int diff = dow - cal.get(Calendar.DAY_OF_WEEK);
        if (diff <= 0) {
            diff += 7;
        }
        cal.add(Calendar.DAY_OF_MONTH, diff);
        long currentTimeValue = cal.getTimeInMillis();

        Date date = new Date(currentTimeValue);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = dateFormat.format(date);
        return dateString;
    }

    /**
     * Makes sure every selected resource has a WakeOnResource row, then, unless the product type
     * is Standard, overwrites each row's IP, MAC, subnet and broadcast from inventory. Resource
     * ids found in the saved rows but missing from the caller's list are appended to that list and
     * returned as new resources.
     */
    public static ArrayList updateWolResource(Hashtable computerDomainHash, ArrayList selectedResourceIdList, Long customerID) throws Exception {
        ArrayList newResources = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        // The connection is taken before the try and closed in finally, so it is released on both
        // the normal and the failure path.
        Connection conn = relapi.getConnection();
        try {
            Criteria cr = null;
            Criteria allCriterias = null;
            // Every WakeOnResource row is loaded once so that missing resources can be found in
            // memory instead of with one query each.
            DataObject dobj = SyMUtil.getPersistence().get("WakeOnResource", (Criteria) null);
            Long[] selectedResourceIds = new Long[selectedResourceIdList.size()];
            int count = 0;
            int resCount = 0;
            //get the missing resources from selected resource id list and update in wak resource table
            for (int i = 0; i < selectedResourceIdList.size(); i++) {
                // Null ids are skipped. Their array slots stay null at the end, because count lags
                // behind the list index.
                Row checkRow = null;
                Long resourceID = (Long) selectedResourceIdList.get(i);
                if (resourceID != null) {
                    Criteria tempCr = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    checkRow = dobj.getRow("WakeOnResource", tempCr);
                    if (checkRow == null) {
                        Row wolResRow = new Row("WakeOnResource");
                        wolResRow.set("RESOURCE_ID", resourceID);
                        dobj.addRow(wolResRow);
                    }
                    selectedResourceIds[count] = resourceID;
                    count++;
                }
            }
            // This first update inserts the placeholder rows, so the re-read below finds a row for
            // every selected id.
            SyMUtil.getPersistence().update(dobj);
            if (cr == null) {
                cr = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), selectedResourceIds, QueryConstants.IN);
            } else {
                cr = cr.or(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), selectedResourceIds, QueryConstants.IN));
            }

            dobj = SyMUtil.getPersistence().get("WakeOnResource", new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), selectedResourceIds, QueryConstants.IN));
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            String productType = dcLicenseHandler.getProductType();
            logger.log(Level.INFO, "Product Type obtained : "+ productType);
            // For the Standard product type, address columns are not copied from inventory; only
            // the placeholder rows and the new-resource check apply.
            if(!productType.equals("Standard")){
                Row wolResRow;
                Long resourceID;
                boolean isIpUpdate = true;
                boolean isMacUpdate = true;
                boolean isBcUpdate = true;
                Table tblInv = Table.getTable("Resource");
                SelectQuery selectQryInv = new SelectQueryImpl(tblInv);
                selectQryInv.addSelectColumn(Column.getColumn(null, "*"));
                selectQryInv.addJoin(new Join("Resource", "ResourceMACIP", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQryInv.setCriteria(cr);
                selectQryInv.setDistinct(true);
                DataSet dsInv = relapi.executeQuery(selectQryInv, conn);
                while (dsInv.next()) {
                    // Database nulls stay null here, and null IP or mask values skip the broadcast
                    // calculation.
                    String macAddr = Objects.toString(dsInv.getValue("MAC_ADDRESS"), null);
                    String tempIP = Objects.toString(dsInv.getValue("IP_ADDRESS"), null);
                    String bcAddr = "--";
                    String tempSubnetMsk = Objects.toString(dsInv.getValue("SUBNET_MASK"), null);
                    if (tempIP != null && tempSubnetMsk != null && !tempIP.equals("--") && !tempSubnetMsk.equals("--")) {
                        String[] ipAddressArray = tempIP.split(",");
                        String[] subnetMaskArray = tempSubnetMsk.split(",");
                        // broadcast address per octet: ip | (255 - mask), one entry per ip/mask pair
                        for (int i = 0; i < subnetMaskArray.length && i < ipAddressArray.length; i++) {
                            // Same per-octet derivation as updateAddressDetails. A parse failure
                            // sets the accumulated string to "--" instead of dropping the row's
                            // update.
                            if (i == 0) {
                                bcAddr = "";
                            } else {
                                bcAddr = bcAddr + ",";
                            }
                            String[] splitIP = ipAddressArray[i].split("\\.");
                            String[] splitMsk = subnetMaskArray[i].split("\\.");
                            int tempAddr = 0;
                            int tempBuff = 0;
                            try {
                                for (int cnt = 0; cnt < splitIP.length; cnt++) {
                                    tempBuff = 255 - Integer.decode(splitMsk[cnt]).intValue();
                                    tempAddr = Integer.decode(splitIP[cnt]).intValue() | tempBuff;
                                    if (cnt > 0) {
                                        bcAddr = bcAddr + "." + tempAddr;
                                    } else {
                                        bcAddr = bcAddr + tempAddr;
                                    }
                                }
                            } catch (Exception e) {
                                bcAddr = "--";
                                logger.log(Level.WARNING, "Exception in getting subnet addr from inv tables ->" + tempIP, e);
                            }
                        }
                    }
                    resourceID = (Long) dsInv.getValue("RESOURCE_ID");
                    Criteria crt = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    // When the join returns several rows for one resource, each row overwrites the
                    // same WakeOnResource row, so the last one read wins.
                    wolResRow = dobj.getRow("WakeOnResource", crt);
                    if (isIpUpdate) {
                        wolResRow.set("IP_ADDRESS", tempIP);
                    }
                    if (isMacUpdate) {
                        wolResRow.set("MAC_ADDRESS", macAddr);
                    }
                    wolResRow.set("SUBNET_ADDRESS", tempSubnetMsk);
                    if (isBcUpdate) {
                        wolResRow.set("BROADCAST_ADDRESS", bcAddr);
                    }
                    dobj.updateRow(wolResRow);
                }
                dsInv.close();
            }
            
            DataObject updatedDo = SyMUtil.getPersistence().update(dobj);
            Iterator updatedItr = updatedDo.getRows("WakeOnResource");
            while (updatedItr.hasNext()) {
                Row tempr = (Row) updatedItr.next();
                Long tempResId = (Long) tempr.get("RESOURCE_ID");
                // Appending to selectedResourceIdList changes the caller's list, so the caller
                // sees these ids afterwards.
                if (!selectedResourceIdList.contains(tempResId)) {
                    selectedResourceIdList.add(tempResId);
                    newResources.add(tempResId);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occoured while getting data from resource table...", e);
            return newResources;
        } finally {
            conn.close();
        }
        return newResources;
     }

    /**
     * Returns the server's current offset from UTC in whole minutes, daylight saving included,
     * east positive. Example: UTC+5:30 gives 19,800,000 ms, then 19,800 s, then "330".
     */
    public static String getServerOffsetTime() throws Exception {
        
        Calendar calendar = new GregorianCalendar();
        TimeZone timezone = calendar.getTimeZone();
        Date date = new Date();
        int offSet = timezone.getOffset(date.getTime());
        int offSetSec = offSet / 1000;
        int offSetMin = offSetSec / 60;
        return String.valueOf(offSetMin);
    }
    
    /**
     * Disables the scheduler for the collection's first mapped task, leaving its definition in
     * place so that resumeWOLTasks can enable it again. The APD schedule is removed even when no
     * mapping exists.
     */
    public void suspendWOLTasks(long collnId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collnId, QueryConstants.EQUAL);
        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
        if (!wolDobj.isEmpty()) {
            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
            long taskId = (Long) wolRow.get("TASK_ID");
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
            logger.log(Level.WARNING, "Below WOL task supended :  task id => " + taskId + ", collectionID ==> " + collnId);
        }        
        //Remove schedule if APD collection
        boolean isAPDCollection = new PatchConfigUtil().isAPDCollection(collnId);
        if( isAPDCollection) {
            Long taskID = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collnId);
            if (taskID != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(taskID);
            }
        }
    }

    /**
     * Re-enables a collection's wake-on-LAN task and plans its next run. With a mapped task and
     * scheduler class, pending computers decide between starting a fresh APD configuration task
     * and creating the next APD window. Without a mapping, an APD collection gets a new
     * configuration task.
     */
    public void resumeWOLTasks(long collectionID) throws Exception {
        
        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
        if (!wolDobj.isEmpty()) {
            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
            long taskId = (Long) wolRow.get("TASK_ID");
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
            if(schedulerClassID != null) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
                logger.log(Level.WARNING, "Below WOL task resumed :  task id => " + taskId +" collectionID ==> " + collectionID);
              //reconfigure wol task
                WakeOnLanDataUpdator wolHandler = WakeOnLanDataUpdator.getInstance(); 
                // Pending means wake-on-LAN status 1, 8 or 9 for this task. An empty list means no
                // computer is waiting.
                ArrayList nextTimezoneResList = wolHandler.getWOLNotScheduledComputers(taskId);
                if(nextTimezoneResList.size() == 0){
                    boolean isApdCollection = new PatchConfigUtil().isAPDCollection(collectionID);
                    if (isApdCollection) {
                        long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                        long userId = 0l;
                        String userName = "";
                        
                        // The user name comes from the signed-in user when there is one, and stays
                        // empty otherwise.
                        if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()) {
                            userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();    
                            userName = new PatchConfigUtil().getUserNameForUserId(userId);
                        }
                        
                        WolTaskExecutor.scheduleWOLConfigTask(collectionID, customerId, userName);
                        
                    }
                   
                }
                else{
                    createNextScheduleforAPD(collectionID);
                }
                // This runs in both branches. With an empty list no offsets are found, so the task
                // is not rescheduled here.
                wolHandler.reConfigureScheduleForNextTZ(nextTimezoneResList,collectionID, taskId);
                logger.log(Level.WARNING, "Below WOL task time updated :  task id => " + taskId +" collectionID ==> " + collectionID);
                
            } else {
                // no scheduler class for the task, so create the APD schedule
                createNextScheduleforAPD(collectionID);
            }
        } else {
            // When no task is mapped, only APD collections get a new schedule; other collections
            // are left as they are.
            boolean isApdCollection = new PatchConfigUtil().isAPDCollection(collectionID);
            if (isApdCollection) {
                long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionID);
                long userId = 0l;
                // The user id comes from the signed-in user, or else from the current login id,
                // and stays 0 when neither gives one.
                if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID() ) { 
                    userId =  ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                } else {
                    Long loginUserId = DCCoreUserHandler.getUserIdForLoginId(DCCoreUserHandler.getLoginId());
                    if (loginUserId != null) {
                        userId = loginUserId;
                    }
                }
                String userName = new PatchConfigUtil().getUserNameForUserId(userId);
                WolTaskExecutor.scheduleWOLConfigTask(collectionID, customerId, userName);
            }
        }
        }
    
    /**
     * Only the scheduler for the collection's first mapped task is removed. The CollnToWOLTaskRel
     * row itself is not touched here.
     */
    public void deleteWOLTasks(long collectionID) throws Exception {
        
        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
        if (!wolDobj.isEmpty()) {
            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
            long taskId = (Long) wolRow.get("TASK_ID");
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        }  
    }
    
    /**
     * Replaces the APD collection's once-only wake-on-LAN scheduler with one at the next
     * deployment window, as getNextScheduledTimeForOffset does, without computing a run time.
     * Exceptions are printed and swallowed.
     */
    public void createNextScheduleforAPD(long collectionID) throws Exception{
        try{
            DeploymentTemplateHandler.getInstance();
            Long tempId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionID);
            // get next week day
            String offSetMin = getServerOffsetTime();
            // The result must hold two comma-separated timestamps. The second one is the next
            // window that gets scheduled.
            String dates = DeploymentTemplateHandler.getInstance().identifyDeploymentDayFromMultiWindow(tempId);
            String[] date_split = dates.split(",");
            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
            Date  d1 = formatter.parse(date_split[0]);
            String nextDay = date_split[1];
            
            // Schedule wake on task again
            if (nextDay != null && !nextDay.equals("")) {
                // The next window is scheduled only for APD collections with a non-empty next
                // timestamp. Otherwise the existing schedule stays.
                boolean isAPDCollection = new PatchConfigUtil().isAPDCollection(collectionID);
                if( isAPDCollection) {
                    Long scheduleWOLTaskId = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collectionID);
                    if (scheduleWOLTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
                    }
                    
                    formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
                    Date nextWolDate = formatter.parse(nextDay);
                    long dateLong = nextWolDate.getTime();
                    String date_time = DateTimeUtil.longdateToString(dateLong, "MM/dd/yyyy HH:mm:ss");
                    String[] result = date_time.split(" ");
                    String scheduledDate = result[0];
                    String scheduledTime = result[1];
                    HashMap schedulerProps = new HashMap();
                    schedulerProps.put("workEngineId", "DesktopCentral");
                    schedulerProps.put("operationType", String.valueOf(301));
                    schedulerProps.put("workflowName", "APDWolHandler");
                    schedulerProps.put("schedulerName", "apdwol" + collectionID+"-"+dateLong);
                    schedulerProps.put("taskName", "woltask" + collectionID);
                    schedulerProps.put("className", "com.adventnet.sym.server.patch.task.APDWolHandler");
                    schedulerProps.put("description", "initiate wol for next interval");
                    schedulerProps.put("schType", "Once");
                    schedulerProps.put("time", scheduledTime);
                    schedulerProps.put("date", scheduledDate);
                    
                    // The new task is mapped to the collection only when the scheduler returns an
                    // id, so a failed create leaves no mapping.
                    Long taskID = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                    if (taskID != null) {
                        Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
                        ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "WOL_COLLECTION_ID", collectionID + "");
                        new PatchConfigUtil().addorUpdateScheduleTaskToCollection(taskID, collectionID);
                        logger.log(Level.INFO, "wol Scheduler created for collectionId:"+collectionID+", schedulerclassid:"+schedulerClassId);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
