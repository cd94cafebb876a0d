/*
 * Provides the server-side logic for remote power operations on managed Windows computers, run
 * either on demand or as scheduled tasks. Callers use the single instance from getInstance to turn
 * selections and custom groups into target computers, record per-computer status, keep a task's
 * computer rows in step with group membership, and build the command line for an operation.
 * Operations travel as integer codes 1 to 6, which the name, label and command methods translate.
 * Data goes through SyMUtil's persistence, DataAccess and RelationalAPI, and raw connections are
 * closed in finally blocks. Most methods log exceptions and return null, false, empty results or
 * defaults.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.task.RemoteShutdownTask;
import com.adventnet.sym.server.tools.task.ScheduledRemoteShutdownTask;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteShutdownUtil {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static RemoteShutdownUtil remoteShutdownUtil = null;
    private Logger logger = Logger.getLogger("RemoteShutdownLogger");
    
    public static String computers = "";
    public static String lastOperation = "Shutdown";
    
    /**
     * Operation names used by getOperationName and getOperationID. Their numeric codes are LOG_OFF
     * 1, SHUTDOWN 2, RESTART 3, HIBERNATE 4, STAND_BY 5 and LOCK_COMPUTERS 6.
     */
    public static final String RESTART = "Restart";
    public static final String STAND_BY = "Stand By";
    public static final String SHUTDOWN = "Shutdown";
    public static final String LOG_OFF = "Log Off";
    public static final String HIBERNATE = "Hibernate";
    public static final String LOCK_COMPUTERS = "Lock Computers";
    
    /**
     * Matches the taskID value that setShutdownStatus treats as an on-demand run, where it
     * compares against the literal 0.
     */
    public static final long ON_DEMAND = 0;

    public static RemoteShutdownUtil getInstance() {
        if (remoteShutdownUtil == null) {
            remoteShutdownUtil = new RemoteShutdownUtil();
        }

        return remoteShutdownUtil;
    }

    /**
     * Turns a selection string into a list of Hashtables holding RESOURCE_ID, COMPUTER_NAME,
     * DOMAIN_NAME and CUSTOM_GROUP_ID. It returns null when either argument is null, when
     * selectType is neither "Computer" nor "CustomGroup", or when any step throws. A failure never
     * returns a partial list.
     */
    public List getComputersToBeAdded(String selectType, String xmlData, Long customerID) {
        logger.log(Level.FINE, "Inside RemoteShutdownUtil : getComputersToBeAdded for customerID : {0} and the selectType : {1}", new Object[] {customerID, selectType});

        if (selectType == null) {
            logger.log(Level.WARNING, "SELECT TYPE is null.  Returning null");
            return null;
        }

        if (xmlData == null) {
            logger.log(Level.WARNING, "xmlData is null.  Returning null");
            return null;
        }

        List computersList = null;

        try {
            if ("Computer".equals(selectType)) {
                computersList = new ArrayList();
                // Computer selections are "name,domain" pairs joined by ";". For example,
                // "PC1,DOM;PC2,DOM" yields two entries, named PC1 and PC2. An entry without a
                // comma has no second element, so the split makes the loop throw and the catch
                // returns null.
                String[] allComputerNameList = xmlData.split(";");
                logger.log(Level.FINE, "All Computers list selected : " + xmlData);
                String computerName = null;
                String domainName = null;
                String[] nameAndDomain = null;
                int noComputers = allComputerNameList.length;
                Long resourceId = null;

                for (int k = 0; k < noComputers; k++) {
                    nameAndDomain = allComputerNameList[k].split(",");
                    computerName = nameAndDomain[0].trim();
                    domainName = nameAndDomain[1].trim();
                    logger.log(Level.FINE, "#####computerName[" + k + "] : " + computerName);
                    logger.log(Level.FINE, "#####domainName[" + k + "] : " + domainName);

                    // The id from SoMUtil is stored as returned. Hashtable rejects null values, so
                    // a null id throws on the put below and the method returns null.
                    resourceId = SoMUtil.getInstance().getComputerResourceId(computerName, domainName, customerID);

                    Hashtable resourceHash = new Hashtable();
                    resourceHash.put("RESOURCE_ID", resourceId);
                    resourceHash.put("COMPUTER_NAME", computerName);
                    resourceHash.put("DOMAIN_NAME", domainName);
                    // -1 marks a computer that was picked directly rather than through a custom
                    // group.
                    resourceHash.put("CUSTOM_GROUP_ID", new Long(-1));
                    computersList.add(resourceHash);
                }
            } else if ("CustomGroup".equals(selectType)) {
                computersList = new ArrayList();
                // Group selections use the opposite separators: "groupName;id" pairs joined by
                // ",". For "Lab;101,Office;102", the loop reads group Lab with id 101 and then
                // Office with id 102. A non-numeric id makes parseLong throw, and the method
                // returns null.
                String[] customGroupsArray = xmlData.split(",");
                logger.log(Level.FINE, "All Custom Groups list selected : " + xmlData);
                String groupName = null;
                String[] nameAndDomain = null;
                int noOfGroups = customGroupsArray.length;
                Long cgID = null;

                for (int k = 0; k < noOfGroups; k++) {
                    nameAndDomain = customGroupsArray[k].split(";");
                    groupName = nameAndDomain[0].trim();
                    cgID = Long.parseLong(nameAndDomain[1].trim());
                    int groupType = CustomGroupingHandler.getCustomGroupType(groupName);

                    // Only groups whose type lookup returns 1 are expanded into their computers. A
                    // group of any other type adds nothing to the list.
                    if (groupType == 1) {
                        boolean isNonADDomain = Boolean.TRUE;
                        List computersInGroupList = CustomGroupingHandler.getAddedList(cgID, isNonADDomain, groupType);
                        Iterator compListIterator = computersInGroupList.iterator();

                        while (compListIterator.hasNext()) {
                            Hashtable compDetail = (Hashtable) compListIterator.next();

                            if (compDetail != null) {
                                Hashtable resourceHash = new Hashtable();
                                resourceHash.put("RESOURCE_ID", (Long) compDetail.get("RESOURCE_ID"));
                                resourceHash.put("COMPUTER_NAME", (String) compDetail.get("NAME"));
                                // Each member gets the DOMAIN_NAME from the group's own resource
                                // properties, which are looked up again for every member, not a
                                // domain stored for that computer.
                                resourceHash.put("DOMAIN_NAME", CustomGroupingHandler.getResourceProperties(cgID).get("DOMAIN_NAME"));
                                resourceHash.put("CUSTOM_GROUP_ID", cgID);
                                computersList.add(resourceHash);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting computers to be added for shutdown", ex);

            return null;
        }

        logger.log(Level.INFO, "Exiting RemoteShutdownUtil : getComputersToBeAdded() method");

        return computersList;
    }

    /**
     * Writes one per-computer status row and returns true when the write went through without an
     * exception. taskID 0 means an on-demand run and writes to ResourceShutdownStatus. Any other
     * non-null id is a scheduled task and writes to RmtShtdwnTaskToResourceRel. A null taskID
     * writes nothing and returns false. postPoneTime matters only for status 5.
     */
    public boolean setShutdownStatus(Long resourceId, int status, Long taskID, Long postPoneTime) {
        boolean statusUpdate = false;
        logger.log(Level.INFO, "Entering RemoteShutdownUtil : setShutdownStatus() method");

        try {
            if ((taskID != null) && (taskID.longValue() == 0)) {
                Row row = new Row("ResourceShutdownStatus");
                row.set("RESOURCE_ID", resourceId);
                row.set("STATUS", new Integer(status));
                // REMARKS normally stores the i18n key itself, which
                // getShutdownRemarksForResourceId translates when reading. Status 5 instead stores
                // the postpone message with the time already filled in.
                String remarks = getRemarksForStatus(status);
                if (status == 5) {
                    remarks = I18N.getMsg("dc.tools.remoteShutdown.Operation_Postpone", new Object[] {postPoneTime});
                }
                Long currentTime = System.currentTimeMillis();

                row.set("STATUS_UPDATE_TIME", currentTime);
                row.set("REMARKS", remarks);

                RemoteShutdownTask rmsTask = new RemoteShutdownTask();
                rmsTask.populateShutdownStatus(row);
                // Only the on-demand branch also records a tools action status of 4, using the
                // same timestamp as the status row.
                ToolsCommonUtil.getInstance().setToolsActionStatus(resourceId, 4, currentTime);

                statusUpdate = true;
            } else if (taskID != null) {
                Row row = new Row("RmtShtdwnTaskToResourceRel");
                row.set("TASK_ID", taskID);
                row.set("RESOURCE_ID", resourceId);
                row.set("STATUS", new Integer(status));

                String remarks = getRemarksForStatus(status);
                if (status == 5) {
                    remarks = I18N.getMsg("dc.tools.remoteShutdown.Operation_Postpone", new Object[] {postPoneTime});
                }
                
                row.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
                row.set("REMARKS", remarks);

                ScheduledRemoteShutdownTask srmsTask = new ScheduledRemoteShutdownTask();
                srmsTask.populateShutdownStatus(row);

                statusUpdate = true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating shutdown status : ", ex);
        }

        logger.log(Level.INFO, "Exiting RemoteShutdownUtil : setShutdownStatus() method");

        return statusUpdate;
    }

    /**
     * Maps a status code to an i18n key: 2 and 7 to 10 share the "initiated" key, 3 means failure,
     * 4 abort, 5 postpone and 6 user active. Any other code, such as 0 or 1, gives null. The
     * switch unboxes status, so a null argument throws NullPointerException.
     */
    public String getRemarksForStatus(Integer status) {
        String remarks = null;
        switch (status) {
        case 2:
        case 7:
        case 8:
        case 9:
        case 10:
            remarks = "dc.tools.remoteShutdown.Operation_initiated";        
            break;
        case 3:
            remarks = "dc.tools.remoteShutdown.Operation_initiation_failed";
            break;
        case 4:
            remarks = "dc.tools.remoteShutdown.Operation_Abort";
            break;
        case 5:
            remarks = "dc.tools.remoteShutdown.Operation_Postpone";
            break;
        case 6:
            remarks = "dc.tools.remoteShutdown.User_Active";
            break;
        default:
        }
        
        return remarks;
    }
    
    /**
     * Returns the STATUS of the resource's on-demand row. It returns 0 when no row exists or the
     * read fails, so callers cannot tell those cases from a stored 0.
     */
    public int getShutdownStatus(Long resourceId) {
        int status = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ResourceShutdownStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("ResourceShutdownStatus", criteria);
            if (!dobj.isEmpty()) {
                Row row = dobj.getRow("ResourceShutdownStatus");
                status = (Integer) row.get("STATUS");
            }
            logger.log(Level.INFO, "Shutdown Status is - {0}", status);
            return status;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while updating shutdown status : ", ex);
        } catch (Exception ex1) {
            logger.log(Level.WARNING, "Caught exception while updating shutdown status : ", ex1);
        }
        
        return status;
    }
    
    /**
     * Reads the stored remark key for the resource and returns it translated under RS_REMARKS. The
     * map is empty when there is no row, the remark is null or an error occurs, so callers should
     * test for the key, not for null.
     */
    Map<String, String> getShutdownRemarksForResourceId(Long resourceId)
    {
        String sourceMethod = "RemoteShutdownUtil::getShutdownRemarksForResourceId - ";
        Map<String, String> shutdownRemarksMap = new HashMap<String, String>();
        try 
        {
            Criteria criteria = new Criteria(Column.getColumn("ResourceShutdownStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dObj = SyMUtil.getPersistence().get("ResourceShutdownStatus", criteria);
            Row shutdownRow = dObj.getRow("ResourceShutdownStatus");
            if (shutdownRow != null) 
            {
                String shutdownRemarks = (String) shutdownRow.get("REMARKS");
                if (shutdownRemarks != null) 
                {
                   shutdownRemarks =  I18N.getMsg(shutdownRemarks, new Object[0]);
                   shutdownRemarksMap.put("RS_REMARKS", shutdownRemarks);
                }
            }
            logger.log(Level.FINE, "{0}Shutdown remarks for resource ID: {1} -> {2}", new Object[]{sourceMethod, resourceId, shutdownRemarksMap});
         }
         catch (Exception ex) 
         {
            logger.log(Level.SEVERE, sourceMethod+"Exception while fetching remote shutdown remarks info", ex);
         }
         return shutdownRemarksMap;
    }
    
    
    /**
     * Inserts the given row through a new DataObject and returns the TASK_ID read from that row
     * after the add. It returns null if the add or the read fails.
     */
    public Long addRemoteShutdownTask(Row taskRow) {
        try {
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(taskRow);
            synchronized (dobj) {
                SyMUtil.getPersistence().add(dobj);
            }

            return (Long) taskRow.get("TASK_ID");
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while adding task for remote shutdown : ", ex);
        } catch (Exception ex2) {
            logger.log(Level.WARNING, "Caught exception while adding task for remote shutdown : ", ex2);
        }

        return null;
    }

    /**
     * Lists the NAME of every Resource that has a ManagedDomain row, found through an inner join
     * on RESOURCE_ID. Unlike most methods here, it lets DataAccessException reach the caller.
     */
    public List getManagedDomains() throws DataAccessException {
        List domainsList = new ArrayList();
        
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        
        Iterator iterator = resultDO.getRows("Resource");
        while(iterator.hasNext()) {
            Row resourceRow = (Row) iterator.next();
            String domain = (String)resourceRow.get("NAME");
            domainsList.add(domain);
        }
        
        logger.log(Level.INFO, "Managed domainlist from getManagedDomains() - {0}", domainsList);
        
        return domainsList;
    }

    /**
     * Fetches every TaskDetails row of TYPE 102, ordered by STARTTIME with the ascending flag set
     * to false. The caller picks the row it needs from the returned DataObject. Returns null if
     * the query fails.
     */
    public DataObject getLastShutdownTaskDetails() {
        logger.log(Level.INFO, "Entered RemoteShutdownUtil : getLastShutdownTaskDetails()");

        DataObject dobj = null;

        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
            Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer(102), QueryConstants.EQUAL); // 102 is the Schedule Remote Shutdown type.
            sq.setCriteria(crit);

            SortColumn sortCol = new SortColumn(Column.getColumn("TaskDetails", "STARTTIME"), false);
            sq.addSortColumn(sortCol);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            dobj = SyMUtil.getPersistence().get(sq);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception getting last shutdown task details...", exp);
        }
        logger.log(Level.INFO, "Exiting RemoteShutdownUtil : getLastShutdownTaskDetails()");
        return dobj;
    }

    /**
     * Gathers one task's settings into a Hashtable: the RemoteShutdownTaskDetails columns plus the
     * TaskDetails columns, joined on TASK_ID. A task id with no match gives an empty Hashtable.
     * deleteShutdownTasks and fetchShutdownTaskSummary read TASKNAME, OWNER and OPERATION from the
     * result.
     */
    public Hashtable getScheduledTaskDetails(Long taskID) {
        logger.log(Level.INFO, "Entered RemoteShutdownUtil : getScheduledTaskDetails method for the TaskID - {0}", taskID);
        Hashtable taskDetailHash = new Hashtable();

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
            query.addJoin(new Join("TaskDetails", "RemoteShutdownTaskDetails", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(query);

            logger.log(Level.FINE, "dobj obtailed for getting scheduled task details : {0}", dobj);

            if (dobj.containsTable("RemoteShutdownTaskDetails")) {
                Row remoteShutdownDetailsRow = dobj.getRow("RemoteShutdownTaskDetails");

                if (remoteShutdownDetailsRow != null) {
                    // Hashtable rejects null values, so a null column in this block throws. The
                    // catch then returns the hash with only the entries put before it.
                    taskDetailHash.put("OPERATION", remoteShutdownDetailsRow.get("OPERATION"));
                    taskDetailHash.put("SHUTDOWN_MODE", remoteShutdownDetailsRow.get("SHUTDOWN_MODE"));
                    taskDetailHash.put("SHUTDOWN_TIMEOUT", remoteShutdownDetailsRow.get("SHUTDOWN_TIMEOUT"));
                    taskDetailHash.put("SHUTDOWN_MESSAGE", remoteShutdownDetailsRow.get("SHUTDOWN_MESSAGE"));
                    taskDetailHash.put("REFLECT_GROUP_CHANGES", (Boolean) remoteShutdownDetailsRow.get("REFLECT_GROUP_CHANGES"));
                    taskDetailHash.put("SKIP_ENABLED", (Boolean) remoteShutdownDetailsRow.get("SKIP_ENABLED"));
                    taskDetailHash.put("POSTPONE_ENABLED", (Boolean) remoteShutdownDetailsRow.get("POSTPONE_ENABLED"));
                    taskDetailHash.put("SHUTDOWN_MESSAGE_TITLE", remoteShutdownDetailsRow.get("SHUTDOWN_MESSAGE_TITLE"));
                }
            }

            if (dobj.containsTable("TaskDetails")) {
                Row taskDetailsRow = dobj.getRow("TaskDetails");

                if (taskDetailsRow != null) {
                    taskDetailHash.put("TASK_ID", taskDetailsRow.get("TASK_ID"));
                    taskDetailHash.put("TASKNAME", taskDetailsRow.get("TASKNAME"));
                    taskDetailHash.put("OWNER", taskDetailsRow.get("OWNER"));
                    taskDetailHash.put("STATUS", taskDetailsRow.get("STATUS"));

                    // The three times become -1 when null, because Hashtable cannot store null.
                    // Readers such as fetchShutdownTaskSummary therefore receive -1 for an unset
                    // time.
                    Long creationTime = (Long) taskDetailsRow.get("CREATIONTIME");

                    if (creationTime == null) {
                        creationTime = new Long(-1);
                    }

                    Long startTime = (Long) taskDetailsRow.get("STARTTIME");

                    if (startTime == null) {
                        startTime = new Long(-1);
                    }

                    Long completionTime = (Long) taskDetailsRow.get("COMPLETIONTIME");

                    if (completionTime == null) {
                        completionTime = new Long(-1);
                    }

                    taskDetailHash.put("CREATIONTIME", creationTime);
                    taskDetailHash.put("STARTTIME", startTime);
                    taskDetailHash.put("COMPLETIONTIME", completionTime);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while shutdown task details...", exp);
        }

        logger.log(Level.INFO, "Exiting RemoteShutdownUtil : getScheduledTaskDetails()");
        return taskDetailHash;
    }

    /**
     * Returns the localized label for operation codes 1 to 6: log off, shutdown, restart,
     * hibernate, stand by and lock. Any other code keeps the shutdown label set first. If the
     * first i18n lookup fails, the result is the empty string.
     */
    public String getOperationInStr(int operation) {
        String opStr = "";

        try {
            opStr = I18N.getMsg("dc.common.SHUTDOWN", new Object[0]);

            if (operation == 1) {
                opStr = I18N.getMsg("dc.rc.shutdown.logoffstr", new Object[0]);
            } else if (operation == 2) {
                opStr = I18N.getMsg("dc.common.SHUTDOWN", new Object[0]);
            } else if (operation == 3) {
                opStr = I18N.getMsg("dc.common.RESTART", new Object[0]);
            } else if (operation == 4) {
                opStr = I18N.getMsg("dc.common.HIBERNATE", new Object[0]);
            } else if (operation == 5) {
                opStr = I18N.getMsg("dc.conf.pwrconfig.standby", new Object[0]);
            } else if (operation == 6) {
                opStr = I18N.getMsg("dc.rc.addoreditshut.lockComps", new Object[0]);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting i18n string ", ex);
        }

        return opStr;
    }

    /**
     * Uses the same code mapping as getOperationInStr but returns the fixed English constants; for
     * example, 3 gives "Restart". Codes outside 1 to 6 give "Shutdown".
     */
    public String getOperationName(int operation) {
        String opStr = "";
        try {
            opStr = RemoteShutdownUtil.SHUTDOWN;
            if (operation == 1) {
                opStr = RemoteShutdownUtil.LOG_OFF;
            } else if (operation == 2) {
                opStr = RemoteShutdownUtil.SHUTDOWN;
            } else if (operation == 3) {
                opStr = RemoteShutdownUtil.RESTART;
            } else if (operation == 4) {
                opStr = RemoteShutdownUtil.HIBERNATE;
            } else if (operation == 5) {
                opStr = RemoteShutdownUtil.STAND_BY;
            } else if (operation == 6) {
                opStr = RemoteShutdownUtil.LOCK_COMPUTERS;
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while Operation Name String ", ex);
        }
        return opStr;
    }

    /**
     * Reverse lookup from a name to an operation code, compared without case. Only "Shutdown",
     * "Restart", "Hibernate", "StandBy" and "Lock" are matched. Any other name yields 6, for
     * example "Log Off" or "Stand By". A null name also yields 6, because its NullPointerException
     * is caught.
     */
    public Integer getOperationID(String operationName) {
        Integer operationID = 6;
        try {
            if (operationName.equalsIgnoreCase(RemoteShutdownUtil.SHUTDOWN)) {
                operationID = 2;
            } else if (operationName.equalsIgnoreCase(RemoteShutdownUtil.RESTART)) {
                operationID = 3;
            } else if (operationName.equalsIgnoreCase(RemoteShutdownUtil.HIBERNATE)) {
                operationID = 4;
            } else if (operationName.equalsIgnoreCase("StandBy")) {
                operationID = 5;
            } else if (operationName.equalsIgnoreCase("Lock")) {
                operationID = 6;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getOperationID - ", ex);
        }
        return operationID;
    }

    /**
     * Mode 2 is forced, and every other value reads as normal. getWMICommand and getCommand use
     * the same value 2 to add their force switch.
     */
    public String getModeInStr(int mode) {
        String modeStr = "Normal";

        if (mode == 2) {
            modeStr = "Forced";
        }

        return modeStr;
    }

    /**
     * Returns the TASK_ID of every RemoteShutdownTaskDetails row, read with a null criteria so no
     * row is filtered out. An empty table or a failure gives an empty list.
     */
    public List getListOfTaskIDsForTech(Long techID) 
    {
        List taskIDList = new ArrayList();

        try 
        {
           DataObject remoteshutdownTaskDO = SyMUtil.getPersistence().get("RemoteShutdownTaskDetails", (Criteria) null);

           if (!remoteshutdownTaskDO.isEmpty()) 
           {
              Iterator taskIterator = remoteshutdownTaskDO.getRows("RemoteShutdownTaskDetails");

              while (taskIterator.hasNext()) 
              {
                 Row taskIDRow = (Row) taskIterator.next();
                 Long taskID = (Long) taskIDRow.get("TASK_ID");

                 taskIDList.add(taskID);
              }
           }
        }
        catch (Exception e) 
        {
            logger.log(Level.SEVERE, "Exception occurred while getListOfTaskIDsForTech - " + techID, e);
        }
        return taskIDList;
    }

    /**
     * Returns the distinct TASK_IDs in RmtShtdwnTaskToResourceRel for a custom group, or every
     * linked task when customGroupID is null. Null values are skipped. The query runs through
     * RelationalAPI on a raw connection, so the finally block closes the connection and the data
     * set.
     */
    public List getListOfTaskIDs(Long customGroupID) {
        logger.log(Level.INFO, "Entering getListOfTaskIDs method for the Custom Group..{0}", customGroupID);
        List taskIDList = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
            query.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID").distinct());
            if (customGroupID != null) {
                Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "CUSTOM_GROUP_ID"), customGroupID, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);

            taskIDList = new ArrayList();

            while (ds.next()) {
                Object taskIDObj = ds.getValue(1);

                if (taskIDObj != null) {
                    Long taskID = (Long) taskIDObj;

                    taskIDList.add(taskID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while getting list of task Ids for the custom group id" + customGroupID, ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }

                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not close the connection!!", e);
            }
        }

        // If the query fails, taskIDList stays null, and null is logged and returned.
        logger.log(Level.INFO, "List of TaskID that includes the Custom Group - {0} is {1}", new Object[] {customGroupID, taskIDList});

        return taskIDList;
    }

    /**
     * Returns true only when the task's REFLECT_GROUP_CHANGES column is true. A missing task gives
     * false. A null column also gives false, because its unboxing throws into the catch.
     */
    public boolean isCustomGroupChangesToBeReflected(Long taskID) {
        logger.log(Level.INFO, "Entering isCustomGroupChangesToBeReflected method for TaskID...{0}", taskID);
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("RemoteShutdownTaskDetails", criteria);

            if (dobj.isEmpty()) {
                return false;
            }

            Row row = dobj.getRow("RemoteShutdownTaskDetails");
            boolean reflectGroupChanges = (Boolean) row.get("REFLECT_GROUP_CHANGES");
            logger.log(Level.INFO, "Custom Group Changes Reflection for the TaskID - " + taskID + " is {0}", reflectGroupChanges);

            return reflectGroupChanges;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while getting REFLECT_GROUP_CHANGES column from RemoteShutdownTaskDetails for task ID " + taskID, ex);
        }

        return false;
    }

    /**
     * Lists the managed members of the custom group that the task does not yet hold under that
     * group, using the SQL from getComputersToAddOnShutdownTaskSQL. It returns an empty list when
     * nothing is missing and null when the query fails. addComputersToTask treats null as nothing
     * to do.
     */
    public List getComputersToBeAddedToTask(Long customGroupID, Long taskID) {
        List listOfComputers = null;

        Connection conn = null; 
        DataSet ds = null;
        try {
            String sqlStatement = getComputersToAddOnShutdownTaskSQL(taskID, customGroupID);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sqlStatement, conn);

            listOfComputers = new ArrayList();

            // Column 1 is the single selected column, MEMBER_RESOURCE_ID, from the built SQL.
            while (ds.next()) {
                Long computerID = ds.getLong(1);

                listOfComputers.add(computerID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while getting list computers to be added to task " + taskID + " from the custom group " + customGroupID, ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }

                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not close the connection!!", e);
            }
        }

        return listOfComputers;
    }

    /**
     * Lists the task's resources that belong to none of the custom groups linked to the task,
     * using the SQL from getComputersToRemoveFromShutdownTaskSQL. It returns null when the query
     * fails, and removeComputersFromTask then returns early.
     */
    public List getComputersToBeRemovedFromTask(Long customGroupID, Long taskID) {
        List listOfComputers = null;

        Connection conn = null; 
        DataSet ds = null;
        try {
            String sqlStatement = getComputersToRemoveFromShutdownTaskSQL(taskID);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sqlStatement, conn);

            listOfComputers = new ArrayList();

            while (ds.next()) {
                Long computerID = ds.getLong(1);

                listOfComputers.add(computerID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while getting list computers to be removed from task " + taskID + " from the custom group " + customGroupID, ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }

                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not close the connection!!", e);
            }
        }

        return listOfComputers;
    }

    /**
     * Links each resource id in the list to the task under the given group. The task's existing
     * rows are loaded once. A resource that is already linked has its CUSTOM_GROUP_ID overwritten,
     * and any other resource gets a new row. One update at the end writes everything. A null
     * taskID or list returns early, and a failure before the final update writes nothing.
     */
    public void addComputersToTask(Long taskID, Long customGroupID, List listOfComputers) {
        if (taskID == null) {
            logger.log(Level.INFO, "TASK_ID is null.  Could not continue...");
            return;
        }

        if (listOfComputers == null) {
            logger.log(Level.INFO, "List of Computers is null. Could not continue...");
            return;
        }

        try {
            Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("RmtShtdwnTaskToResourceRel", criteria);

            Long resourceID = null;
            Criteria resCrit = null;
            Iterator iterator = listOfComputers.iterator();

            while (iterator.hasNext()) {
                resourceID = (Long) iterator.next();

                resCrit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

                // The match is made only within the rows loaded for this task, by RESOURCE_ID.
                // Each list element must be a Long, or the cast above throws.
                Row row = dobj.getRow("RmtShtdwnTaskToResourceRel", resCrit);

                if (row == null) {
                    row = new Row("RmtShtdwnTaskToResourceRel");
                    row.set("TASK_ID", taskID);
                    row.set("RESOURCE_ID", resourceID);
                    row.set("CUSTOM_GROUP_ID", customGroupID);
                    dobj.addRow(row);
                } else {
                    row.set("CUSTOM_GROUP_ID", customGroupID);
                    dobj.updateRow(row);
                }
            }

            SyMUtil.getPersistence().update(dobj);
            logger.log(Level.INFO, "Successfully added computers to task!!!");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while adding computers " + listOfComputers + " to the task " + taskID + " with the groupID " + customGroupID, ex);
        }
    }

    /**
     * Deletes the task-to-resource row for each listed id, one delete per resource. If a delete
     * throws, the catch ends the loop, but the deletes already done remain.
     */
    public void removeComputersFromTask(Long taskID, List listOfComputers) {
        if (taskID == null) {
            logger.log(Level.INFO, "TASK_ID is null.  Could not continue...");
            return;
        }

        if (listOfComputers == null) {
            logger.log(Level.INFO, "List of Computers is null. Could not continue...");
            return;
        }

        try {

            Long resourceID = null;
            Criteria resCrit = null;

            Iterator iterator = listOfComputers.iterator();

            while (iterator.hasNext()) {
                resourceID = (Long) iterator.next();

                Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
                resCrit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

                criteria = criteria.and(resCrit);

                DataAccess.delete(criteria);
                logger.log(Level.INFO, "Successfully deleted computer " + resourceID + " from the task " + taskID);

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while removing computers " + listOfComputers + " from the task " + taskID, ex);
        }
    }

    /**
     * Removes every row that ties the task to the given custom group in a single delete. Rows
     * under other CUSTOM_GROUP_ID values stay.
     */
    public void deleteComputersFromTask(Long taskID, Long groupID) {
        if (taskID == null) {
            logger.log(Level.INFO, "TaskID is null, could not proceed!!");
            return;
        }

        if (groupID == null) {
            logger.log(Level.INFO, "groupID is null, could not proceed!!");
            return;
        }

        try {
            Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            Criteria resCrit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "CUSTOM_GROUP_ID"), groupID, QueryConstants.EQUAL);

            criteria = criteria.and(resCrit);

            DataAccess.delete(criteria);
            logger.log(Level.INFO, "Successfully deleted computers under group " + groupID + " from the task " + taskID);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while removing computers from the group " + groupID + " for the task " + taskID, ex);
        }
    }
    
    /**
     * Returns true when a remote shutdown task other than taskId already has this TASKNAME,
     * matched with LIKE, so true means the name is in use. Pass -1 for a task being created, so no
     * task is excluded; editing task 42 passes 42, so that task's own row is ignored. A null
     * taskId throws on unboxing and, like any other error, yields false.
     */
    public boolean isTaskNameAvailable(String taskName, Long taskId) 
    {
    	boolean isTaskAvailable = false;
    	try
    	{
    		Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.LIKE, false);
            if(taskId != -1L)
            {
            	criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.NOT_EQUAL));
            }
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RemoteShutdownTaskDetails"));
            Join Join1 = new Join("RemoteShutdownTaskDetails", "TaskDetails", new String[] { "TASK_ID" },
                    new String[] { "TASK_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            Column taskDetailsColumns = Column.getColumn("TaskDetails", "*");
            selectQuery.addSelectColumn(taskDetailsColumns);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if(!dataObject.isEmpty())
            {
            	isTaskAvailable = true;
            }
    	} 
    	catch (Exception ee) 
    	{
            ee.printStackTrace();
        }
    	return isTaskAvailable;
    }


    /**
     * Builds, without running it, the SQL for getComputersToBeAddedToTask. It selects members of
     * the custom group whose ManagedComputer row has MANAGED_STATUS equal to SoMUtil.MANAGED and
     * whose id is NOT IN the task's rows for that same group. For example, with managed members 1,
     * 2 and 3, and rows 1 and 2 already in the task under the group, only 3 is selected. Errors
     * are logged and rethrown.
     */
    public String getComputersToAddOnShutdownTaskSQL(Long taskID, Long customGroupID) throws Exception {
        try {
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
            subQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"));

            Criteria critSub1 = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            Criteria critSub2 = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "CUSTOM_GROUP_ID"), customGroupID, QueryConstants.EQUAL);
            subQuery.setCriteria(critSub1.and(critSub2));

            // Wrapping the subquery in a derived column lets it serve as the right-hand side of
            // the NOT IN criterion below.
            DerivedColumn column = new DerivedColumn("RESOURCE_ID", subQuery);

            Criteria criteria1 = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
            Criteria criteria3 = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), column, QueryConstants.NOT_IN);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[] {"MEMBER_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));

            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);

            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }

    /**
     * Builds the SQL for getComputersToBeRemovedFromTask in three layers. The first takes the
     * task's group ids from TaskToCustomGroupRel, the second takes the distinct members of those
     * groups, and the third takes the task's resources NOT IN that member set. With groups A {1,2}
     * and B {3}, and task rows 1, 3 and 4, only 4 is selected. Errors are logged and rethrown.
     */
    public String getComputersToRemoveFromShutdownTaskSQL(Long taskID) throws Exception {
        try {

            SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("TaskToCustomGroupRel"));
            subQuery1.addSelectColumn(Column.getColumn("TaskToCustomGroupRel", "GROUP_RESOURCE_ID"));

            Criteria critSub1 = new Criteria(Column.getColumn("TaskToCustomGroupRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            subQuery1.setCriteria(critSub1);

            DerivedColumn column = new DerivedColumn("GROUP_RESOURCE_ID", subQuery1);

            SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            subQuery2.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));

            Criteria critSub2 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), column, QueryConstants.IN);
            subQuery2.setCriteria(critSub2);
            subQuery2.setDistinct(true);

            DerivedColumn column1 = new DerivedColumn("MEMBER_RESOURCE_ID", subQuery2);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"));

            Criteria criteria1 = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"), column1, QueryConstants.NOT_IN);

            selectQuery.setCriteria(criteria1.and(criteria2));

            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);

            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }

    /**
     * Builds the local Windows command line for the OPERATION code in the hash. OPERATION must be
     * an Integer, and MODE, TIMEOUT, MESSAGE or COMMAND_INDEX are read as the operation needs. A
     * code outside 1 to 6 leaves the command null. A missing OPERATION also leaves it null,
     * because its unboxing throws into the catch.
     */
    public String getWMICommand(Hashtable shutdownDetailHash) {
        logger.log(Level.INFO, "Entering RemoteShutdownUtil : getWMICommand() method");

        String command = null;

        try {
            Integer operation = (Integer) shutdownDetailHash.get("OPERATION");

            if (operation == 1) // LOGOFF
            {
                command = "shutdown /l";
            } else if ((operation == 2) || (operation == 3)) // Shutdown and Restart
            {
                if (operation == 3) {
                    command = "shutdown /r";
                } else {
                    command = "shutdown /s";
                }

                Integer mode = (Integer) shutdownDetailHash.get("MODE");
                Integer timeOut = (Integer) shutdownDetailHash.get("TIMEOUT");
                String message = (String) shutdownDetailHash.get("MESSAGE");

                // Example: operation 3, MODE 2, TIMEOUT 60 and MESSAGE "Save work" give: shutdown
                // /r /f /t 60 /c "Save work". A TIMEOUT of null or -1 adds no /t.
                if ((mode != null) && (mode == 2)) {
                    command = command + " /f";
                }

                if ((timeOut != null) && (timeOut != -1)) {
                    command = command + " /t " + timeOut;
                }

                if ((message != null) && (!"".equals(message))) {
                    logger.log(Level.INFO, "Shutdwn Message (Before updating): " + message);
                    // Each \n or \r becomes two spaces so the message stays on one command line. A
                    // \r\n pair therefore turns into four spaces.
                    if( message.indexOf("\n") != -1 ) {
                        logger.log(Level.INFO, "Shutdwn Message contains \\n!!!");
                        message = message.replaceAll("[\n\r]", "  ");
                    }
                    // Double quotes would end the quoted message argument
                    message = message.replace("\"", "'");
                    logger.log(Level.INFO, "Shutdwn Message (After updating): " + message);
                    command = command + " /c \"" + message + "\"";
                }
            } else if ((operation == 4) || (operation == 5)) // HIBERNATE and StandBy
            {
                // For hibernate and stand by, COMMAND_INDEX 1 selects the powercfg step that turns
                // hibernation on for hibernate or off for stand by. Any other index gives the
                // SetSuspendState call. Setting hibernation and suspending are therefore separate
                // commands, chosen by the index. A null COMMAND_INDEX throws and leaves the
                // command null.
                Integer commandIndex = (Integer) shutdownDetailHash.get("COMMAND_INDEX");

                if (commandIndex == 1)
                {
                    if (operation == 4) // To enable HIBERNATE
                    {
                        command = "powercfg.exe /hibernate on";
                    } else // To disable HIBERNATE -> Enabling STAND_BY
                    {
                        command = "powercfg.exe /hibernate off";
                    }
                } else // Suspends the computer
                {
                    command = "rundll32.exe powrprof.dll,SetSuspendState";
                }
            } else if (operation == 6) // LOCK_COMPUTERS
            {
                command = "rundll32.exe user32.dll,LockWorkStation";
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while making command for remote shutdown : ", ex);

        }

        logger.log(Level.INFO, "Command for remote shutdown operation : " + command);

        return command;
    }

    /**
     * Builds the remote form of the command for the computer named in CLIENT_NAME: the
     * process-create argument followed by one quoted shutdown command. Example: OPERATION 2,
     * CLIENT_NAME "PC1", MODE 2 and TIMEOUT 30 give /PRIVILEGES:ENABLE PROCESS CALL CREATE
     * "shutdown -s -m \\PC1 -f -t 30". There is no try block, so the NullPointerException from a
     * missing OPERATION reaches the caller.
     */
    public String getCommand(Hashtable shutdownDetailHash) {
        Integer operation = (Integer) shutdownDetailHash.get("OPERATION");
        String client = (String) shutdownDetailHash.get("CLIENT_NAME");
        String command = "/PRIVILEGES:ENABLE PROCESS CALL CREATE";
        String shutdownCommand = "";

        if (operation == 3) {
            // The target is addressed as \\client for the -m switch; the Java literal "\\\\"
            // yields two backslashes. Only restart (3) and shutdown (2) are sent to a computer with
            // -m; log off, hibernate, stand by and lock have no such switch, so they get no
            // command (null) rather than a shutdown.
            shutdownCommand = "shutdown -r -m \\\\" + client;
        } else if (operation == 2) {
            shutdownCommand = "shutdown -s -m \\\\" + client;
        } else {
            return null;
        }

        Integer mode = (Integer) shutdownDetailHash.get("MODE");
        Integer timeOut = (Integer) shutdownDetailHash.get("TIMEOUT");

        if ((mode != null) && (mode == 2)) {
            shutdownCommand = shutdownCommand + " -f";
        }

        if ((timeOut != null) && (timeOut != -1)) {
            shutdownCommand = shutdownCommand + " -t " + timeOut;
        }

        command = command + " \"" + shutdownCommand + "\"";

        return command;
    }

    /**
     * Returns the TASK_OS_PLATFORM stored for the task. It defaults to 1 when no row exists or the
     * read fails, and returns null when the row's column is null.
     */
    public Integer identifyTaskPlatformType(Long taskID) {
        Integer taskPlatform = 1;
        try {
            Criteria criteria = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject newFilterDO = SyMUtil.getPersistence().get("RemoteShutdownTaskDetails", criteria);
            if (newFilterDO != null && !newFilterDO.isEmpty()) {
                Row taskRow = newFilterDO.getRow("RemoteShutdownTaskDetails");
                if (taskRow != null) {
                    taskPlatform = (Integer) taskRow.get("TASK_OS_PLATFORM");
                }
            }
            logger.log(Level.INFO, " Task Patform is - {0}", taskPlatform);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in addRemoteShutdownTaskDetails() - {0}", ex);
        } 
        return taskPlatform;
    }

    /**
     * Removes the schedule of each listed task and logs an event for each deletion. Elements are
     * read as Objects and converted through String.valueOf, so a list that actually holds Longs,
     * as getShutdownTaskIDList returns, also works. A non-admin may delete only tasks whose OWNER
     * equals userName, ignoring case. Other tasks are skipped and the result becomes FALSE, but
     * the loop continues. Any exception stops the loop and returns FALSE, and later tasks are left
     * untouched.
     */
    public Boolean deleteShutdownTasks(List<String> shutdownTaskIDList, String userName, Boolean isAdmin) {
        Boolean isTasksDeleted = Boolean.TRUE;
        logger.log(Level.INFO, "Going to delete tasks {0}", shutdownTaskIDList);
        
        try {
            for (Object taskID : shutdownTaskIDList) {
                Long taskIDLong = Long.valueOf(String.valueOf(taskID));
                Boolean toBeDeleted = Boolean.TRUE;
                Hashtable taskDetailHash = getScheduledTaskDetails(taskIDLong);
                // An unknown task id gives an empty details hash, so this toString throws and the
                // whole call ends in the catch.
                String taskName = taskDetailHash.get("TASKNAME").toString();
                if (!isAdmin) {
                    String taskOwner = (String) taskDetailHash.get("OWNER");
                    if (!userName.equalsIgnoreCase(taskOwner)) {
                        toBeDeleted = Boolean.FALSE;
                        isTasksDeleted = Boolean.FALSE;
                    }
                }
                
                if (toBeDeleted) {
                    SchedulerInfo.getInstance().removeScheduleForTask(taskIDLong);
                    logger.log(Level.INFO, "Successfully deleted tasks - {0}", taskID);
                    // Task name and user name are joined with "@@@" into the single argument
                    // passed for the taskDelSuccess message.
                    Object remarksArgs = taskName + "@@@" + userName;
                    DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_DELETION_SUCCESS, userName, null, "dc.rs.rsAction.taskDelSuccess",
                            remarksArgs, true);
                }
            }
            
        } catch (Exception ex) {
            isTasksDeleted = Boolean.FALSE;
            logger.log(Level.INFO, "Exception in deleteShutdownTasks() - {0}", ex);
        } 
        return isTasksDeleted;
    }

    /**
     * Maps task names to ids through TaskUtil in input order. The raw list holds whatever
     * gettaskID returns. An exception stops the loop and returns the ids found so far.
     */
    public List getShutdownTaskIDList(List<String> shutdownTaskNameList) {
        List shutdownTasList = new ArrayList();
        logger.log(Level.INFO, "Going to delete tasks {0}", shutdownTaskNameList);
        try {
            if (!shutdownTaskNameList.isEmpty()) {
                for (String taskName : shutdownTaskNameList) {
                    Long taskID = TaskUtil.getInstance().gettaskID(taskName);
                    shutdownTasList.add(taskID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in getShutdownTaskIDList() - {0}", ex);
        } 
        return shutdownTasList;
    }
    
    /**
     * Runs a scheduled task immediately. TASK_ID may arrive as a String or a Long; any other type
     * fails the cast. The task is marked RUNNING before the executor is called. The hash passed on
     * carries ONDEMAND set to FALSE, together with TASK_ID, TASKNAME, OWNER and the current login
     * id. On success, an event records the localized operation name and the task name, and TRUE is
     * returned. Any exception returns false.
     */
    public Boolean executeShutdownTaskNow(Hashtable taskDetailHash) {
        try {
            Object taskIDStr  = taskDetailHash.get("TASK_ID");
            Long taskID;
            if(taskIDStr instanceof String)		// TASK_ID may be passed as a String
            {
            	taskID = Long.valueOf(taskIDStr.toString());
            }
            else
            {
            	taskID = (Long)taskIDStr;
            }
            ToolsCommonUtil.getInstance().updateTaskStatus(taskID , "RUNNING");
            Hashtable shutdownHash = new Hashtable();
            shutdownHash.put("ONDEMAND", Boolean.FALSE);
            shutdownHash.put("TASK_ID" ,taskID );
            String taskName  = taskDetailHash.get("TASKNAME").toString();
            String taskOwner = taskDetailHash.get("OWNER").toString();
            shutdownHash.put("TASKNAME", taskName);
            shutdownHash.put("OWNER", taskOwner);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            shutdownHash.put("LOGIN_ID", loginId);
            logger.log(Level.INFO, "Going to call on demand execution for the scheduled task : {0}", taskID);
            RemoteShutdownTaskExecutor.executeTaskNow(shutdownHash);
            // OPERATION must be an Integer in the hash. getOperationName supplies the English name
            // for the log line, and getOperationInStr the localized text for the event.
            int operationInt = (Integer)taskDetailHash.get("OPERATION");
            String operationInStr = RemoteShutdownUtil.getInstance().getOperationName(operationInt);
            String operationName = RemoteShutdownUtil.getInstance().getOperationInStr((Integer) taskDetailHash.get("OPERATION"));
            Object remarksArgs = operationName + "@@@" + taskName;
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),
                    null, "dc.rs.rsAction.operExecSuccess", remarksArgs, true);
            logger.log(Level.INFO, "Remote Shutdown Task {0} and operation Type - {1} has been initiated", new Object[]{taskID, operationInStr});
            return Boolean.TRUE;           
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in deleteShutdownTasks() - {0}", ex);
            return false;
        }
    }
    
    /**
     * Builds {"TASK_SUMMARY": [...]} from request parameters. loginid must be present:
     * String.valueOf(null) gives "null", Long.valueOf then throws, and the result stays empty.
     * Without show_all, task_id takes precedence over task_name, and if neither is given the array
     * is empty. With show_all true, every remote shutdown task is summarized; when there are none,
     * a status message is added beside the empty array.
     */
    public JSONObject fetchShutdownTaskSummary(HashMap parameterListMap)
    {
       JSONObject actionSummary = new JSONObject();
       JSONObject taskDetails = new JSONObject();
       JSONArray taskDetailsArray = new JSONArray();
       
       Long taskID = null;
       Boolean isAllTask=false;
       try
       { 
           Long loginID = Long.valueOf(String.valueOf(parameterListMap.get("loginid")));
           if(parameterListMap.containsKey("show_all"))
           {
        	   // show_all must be a Boolean. Any other type fails the cast and ends in the catch.
        	   isAllTask = (Boolean) parameterListMap.get("show_all");
           }
           if(!isAllTask)
           {
        	   if(parameterListMap.containsKey("task_id"))
        	   {
        		   taskID = (Long) parameterListMap.get("task_id") ;
        		   taskDetails = fetchShutdownTaskSummary(taskID);
        		   if(taskDetails.length() > 0){
        			   taskDetailsArray.put(taskDetails);
        		   }
        	   }
        	   else if(parameterListMap.containsKey("task_name")) {
        		   String taskName = (String) parameterListMap.get("task_name") ;
        		   taskID = TaskUtil.getInstance().gettaskID(taskName);
        		   taskDetails = fetchShutdownTaskSummary(taskID);
        		   if(taskDetails.length() > 0){
        			   taskDetailsArray.put(taskDetails);
        		   }
        	   }
           }
           else
           {	   
               List shutdownTaskList = RemoteShutdownUtil.getInstance().getListOfTaskIDsForTech(loginID);
               if (shutdownTaskList.isEmpty()) {
                  actionSummary.put("status", "No Scheduled Shutdown tasks found");
               }
               else
               {
            	   ListIterator  taskList = shutdownTaskList.listIterator();
            	   while(taskList.hasNext())
            	   {
            		   taskID = (Long) taskList.next();
            		   taskDetails = fetchShutdownTaskSummary(taskID);
            		   if(taskDetails.length() > 0){
            			   taskDetailsArray.put(taskDetails);
            		   }
            	   }
              }     	   
           }   
    	   actionSummary.put("TASK_SUMMARY",taskDetailsArray);

       }
       catch(Exception e)
       {
    	logger.log(Level.SEVERE, "Exception in  RemoteShutdownUtil::fetchShutdownTaskSummary()", e);
       }
       return actionSummary;
    }
    
    /**
     * Summarizes one task as {taskName: {...}}. The details object enters the mapping only after
     * every step succeeds. A null taskID or any failure therefore returns an empty object, which
     * the list overload skips.
     */
    public JSONObject fetchShutdownTaskSummary(Long taskID)
    {
       JSONObject taskDetails = new JSONObject();
       JSONObject taskDetailsMapping = new JSONObject();

       String taskNameFromDB = null;      
       try
       {
    	   if(taskID != null)
           {
	           Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
	           String operationName = RemoteShutdownUtil.getInstance().getOperationName((Integer)taskDetailHash.get("OPERATION"));
	           taskDetails.put("OPERATION_NAME",operationName);
	           taskNameFromDB = (String) taskDetailHash.get("TASKNAME");
	           taskDetails.put("TASK_NAME",taskNameFromDB);
	           taskDetails.put("OWNER",(String) taskDetailHash.get("OWNER"));
	           
	           taskDetails.put("COMPLETIONTIME",Utils.getEventTime((Long)taskDetailHash.get("COMPLETIONTIME")));
	           taskDetails.put("CREATIONTIME",Utils.getEventTime((Long)taskDetailHash.get("CREATIONTIME")));
	           taskDetails.put("STATUS",(String) taskDetailHash.get("STATUS"));
	           
	           String repeatFrequency = ToolsCommonUtil.getInstance().getTaskRepeatFrequency(taskID);
	           taskDetails.put("REPEAT_FREQUENCY", repeatFrequency);
	           
	           Criteria taskIDCrit =  new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel","TASK_ID"),taskID,QueryConstants.EQUAL);
	           // Counts come from RmtShtdwnTaskToResourceRel: all rows for the task form the
	           // total, and rows with STATUS 2 are successes. Every other row counts as a failure,
	           // including computers not yet run. For example, 10 rows with 7 at status 2 give 3
	           // failures.
	           Integer totalComputers = DBUtil.getRecordCount("RmtShtdwnTaskToResourceRel", "TASK_ID", taskIDCrit);
	           Integer success = 2;
	           Criteria succCrit = taskIDCrit.and(new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel","STATUS"),success,QueryConstants.EQUAL));
	           Integer successComp = DBUtil.getRecordCount("RmtShtdwnTaskToResourceRel", "RESOURCE_ID", succCrit);
	           Integer failureComp = totalComputers-successComp;
	           taskDetails.put("TOTAL_COMPUTERS",totalComputers);
	           taskDetails.put("SUCCESS_COMPUTERS", successComp);
	           taskDetails.put("FAILURE_COMPUTERS", failureComp);
	           taskDetailsMapping.put(taskNameFromDB, taskDetails);
           }        
       }
       catch(Exception e)
       {
    	logger.log(Level.SEVERE, "Exception in  RemoteShutdownUtil::fetchShutdownTaskDetails()", e);
       }
       return taskDetailsMapping;
     }

    /**
     * Returns one page of per-computer results for a task under the key TASK_COMPTUERS. It expects
     * task_id and loginid as Longs, and page and page_limit as Integers. A missing page makes the
     * unboxing throw, and the result stays empty.
     */
    public JSONObject fetchShutdownTaskDetails(HashMap parameterListMap) {

        SelectQuery selectQuery = (new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel")));
        String [] baseColumns = {"RESOURCE_ID"};
        String [] refColumns = {"RESOURCE_ID"};
        String [] subRefColumns = {"RESOURCE_ID"};
        
        Integer pageNumber = (Integer)parameterListMap.get("page");
        Integer pageLimt = (Integer)parameterListMap.get("page_limit");
        
        Long taskID = (Long) parameterListMap.get("task_id");
        JSONArray taskComputersArray = new JSONArray();
        JSONObject actionSummaryJSON = new JSONObject();
        try
        {
            Criteria taskCrit = new Criteria(Column.getColumn("RemoteShutdownTaskDetails","TASK_ID"),taskID,QueryConstants.EQUAL);
            // OPERATION is read as a list of distinct values, and its first entry is cast to
            // String. An empty list throws, and the method returns an empty object.
            List columnValueFromDB = DBUtil.getDistinctColumnValue("RemoteShutdownTaskDetails","OPERATION",taskCrit);
            String operationInt = (String)columnValueFromDB.get(0);
            String operationName = RemoteShutdownUtil.getInstance().getOperationName(Integer.valueOf(operationInt));

            Long loginId = (Long)parameterListMap.get("loginid"); 
            Criteria criteria = new Criteria((Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID")),taskID,QueryConstants.EQUAL);
            // Both joins reuse the RESOURCE_ID arrays, so only resources that have both a
            // ManagedComputer row and a Resource row appear in the page.
            Join taskManagedCompJoin = new Join("RmtShtdwnTaskToResourceRel", "ManagedComputer", refColumns , subRefColumns  , Join.INNER_JOIN);
            Join domainJoin = new Join("ManagedComputer", "Resource", refColumns, subRefColumns , Join.INNER_JOIN);

            selectQuery.addJoin(taskManagedCompJoin);
            selectQuery.addJoin(domainJoin);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "ACTION_INITIATED_ON"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "LAST_OPERATION"));

            SortColumn sortClientName = new SortColumn(Column.getColumn("ManagedComputer", "FULL_NAME"),Boolean.TRUE);
            selectQuery.addSortColumn(sortClientName);
            // startIndex is 1-based: page 1 starts at row 1, and page 3 with a page_limit of 25
            // starts at (3 - 1) * 25 + 1 = 51. The Range is given that start and page_limit.
            Integer startIndex = 1;
            if(pageNumber > 1)
            {
                startIndex = (pageNumber - 1)*pageLimt + 1;
            }
            Range range = new Range(startIndex, pageLimt);

            selectQuery.setRange(range);         
            taskComputersArray = getComptuersForTask(selectQuery,operationName);
            actionSummaryJSON.put("TASK_COMPTUERS",taskComputersArray);
        }
        catch(Exception ex)
        {
           logger.log(Level.SEVERE, "Exception in  RemoteShutdownUtil::fetchShutdownTaskDetails()", ex);
        }
        return actionSummaryJSON;
       }
    
    /**
     * Logs an SQLException instead of throwing it, so the finally block in getComptuersForTask can
     * still go on to close the connection.
     */
    private void closeDataSet(DataSet taskCompDataSet) 
    {
        if (taskCompDataSet != null) {
        	try {
        		taskCompDataSet.close();
        	} catch (SQLException ex) {
				logger.log(Level.WARNING , "Exception in  RemoteShutdownUtil::closeDataSet.close()", ex);
			}
        }
     }
    
    /**
     * Closes the connection if present, logging any failure instead of throwing it.
     */
    private void closeConnection(Connection conn) 
    {
        try 
        {
            if (conn != null) 
            {
                conn.close();
            }
        } 
        catch (Exception ex) 
        {
            logger.log(Level.WARNING, "Exception occurred in RemoteShutdownUtil::closeConnection....", ex);
        }
    }
    
    
    /**
     * Runs the prepared query and turns each row into a JSON object holding the upper-cased
     * computer name, domain, last action time, operation, status and remarks. The finally block
     * closes the data set before its connection. An error partway through returns the rows
     * converted so far.
     */
    public JSONArray getComptuersForTask(SelectQuery selectQuery,String operationName) 
    {
        Connection con = null;
        DataSet taskCompDataSet = null;
        JSONArray taskComputerListArray = new JSONArray();
        
        try {
            con = RelationalAPI.getInstance().getConnection();
            taskCompDataSet = RelationalAPI.getInstance().executeQuery (selectQuery, con);
            while( taskCompDataSet.next()) 
            {
                   JSONObject computerRowJSON = new JSONObject();
                   String computerName = (String) taskCompDataSet.getValue("FULL_NAME");
                   String computerDomain = (String) taskCompDataSet.getValue("DOMAIN_NETBIOS_NAME");
                   String remarks = (String) taskCompDataSet.getValue("REMARKS");
                   Integer status = (Integer)taskCompDataSet.getValue("STATUS");
                   Long actionInitTime = (Long)taskCompDataSet.getValue("ACTION_INITIATED_ON");
                   String initStatus ="Scheduled";
                   // STATUS 2 becomes Success, 3 becomes Failure, and any other value stays
                   // Scheduled. A null STATUS throws on unboxing, and a null FULL_NAME throws on
                   // toUpperCase; either one ends the loop.
                   if(status == 2)
                   {
                       initStatus="Success";
                   }
                   else if (status==3)
                   {
                       initStatus="Failure";
                   }
                   
                   computerRowJSON.put("COMPUTER_NAME",computerName.toUpperCase());
                   computerRowJSON.put("DOMAIN_NAME",computerDomain);
                   computerRowJSON.put("LAST_ACTION_TIME",Utils.getEventTime(actionInitTime));
                   computerRowJSON.put("OPERATION", operationName);
                   computerRowJSON.put("STATUS", initStatus);
                   computerRowJSON.put("REMARKS", remarks);
                   taskComputerListArray.put(computerRowJSON);
            }

        }
        catch (Exception ex)
        {
          logger.log(Level.WARNING, "Exception in getComptuerListForTask", ex);
        } 
        finally 
        {
          closeDataSet(taskCompDataSet);
          closeConnection(con);
        }
        return taskComputerListArray;
    }
}
