/*
 * Looks up numeric ids by exact-match name in several tables: patches, installed software,
 * hardware, managed computers, collections, shutdown tasks and announcements. Each public method
 * builds a one-column SelectQuery with an equality Criteria on a name column. It runs the query
 * through RelationalAPI on a connection opened for that call, reads the first row, and returns the
 * id as a Long. Any failure is logged and turned into a null result instead of being thrown. The
 * only shared state is the single instance from getInstance and its logger, and the methods can be
 * called in any order.
 */
package com.me.dconpremise.server.ai.chatbot.web.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no state beyond its logger, so one shared instance can serve every caller, and each method
 * opens and closes its own connection per call.
 */
public class ChatBotCommonUtil {

    /**
     * Every lookup failure and dataset close failure in this class is written to this named logger
     * at SEVERE level.
     */
    private Logger logger = Logger.getLogger("ChatBotClientLogger");

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static ChatBotCommonUtil instance;

    /**
     * Creates the instance on the first call and hands back that same object afterwards.
     */
    public static ChatBotCommonUtil getInstance() {

        if (instance == null) {
            instance = new ChatBotCommonUtil();
        }

        return instance;
    }

    /**
     * Finds the PATCHID of the PatchDetails row whose DESCRIPTION equals patchName; for example, a
     * name matching one row with PATCHID 105 returns 105L. It returns null if getting the
     * connection, running the query or reading the value throws.
     */
    public Long getPatchIdForPatchName(String patchName) {

        Long patchId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("PatchDetails"));
        // Matches on DESCRIPTION rather than a name column; the other lookups below use the same
        // query shape with a different table and column.
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("PatchDetails", "DESCRIPTION"), patchName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        // Only the id column is selected, and it is later read back by this same column name, so
        // the two must be changed together.
        chatBotSelectQuery.addSelectColumn(new Column("PatchDetails", "PATCHID"));

        DataSet chatBotDataSet = null;

        try {

            // The connection is closed automatically when this block exits, which happens before
            // the finally block below closes the dataset.
            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    // Only one row is read: if the name matches several rows, the id comes from
                    // whichever row the database returns first, because the query sets no sort
                    // order.
                    chatBotDataSet.next();
                    patchId = chatBotDataSet.getAsLong("PATCHID");
                }
            }

        } catch (Exception ex) {

            // Any failure from opening the connection through reading the value ends up here, so
            // callers receive null rather than an exception and must treat null as "not resolved".
            logger.log(Level.SEVERE, "Caught exception while getPatchIdForPatchName ", ex);

        } finally
        {
            // Closing is guarded on its own, so a close failure is only logged and never replaces
            // the value already assigned.
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        // Holds a value only when the query ran and the row was read; otherwise it is still the
        // initial null.
        return patchId;
    }

    /**
     * Same pattern as the patch lookup, matching InvSW.SOFTWARE_NAME and returning SOFTWARE_ID.
     */
    public Long getSwIdForSwName(String swName) {

        Long swId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), swName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        chatBotSelectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    swId = chatBotDataSet.getAsLong("SOFTWARE_ID");
                }
            }

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Caught exception while getSwIdForSwName ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return swId;
    }

    /**
     * Same pattern, matching InvHW.HW_NAME and returning HW_ID.
     */
    public Long getHwIdForHwName(String hwName) {

        Long hwId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("InvHW"));
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("InvHW", "HW_NAME"), hwName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        chatBotSelectQuery.addSelectColumn(new Column("InvHW", "HW_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    hwId = chatBotDataSet.getAsLong("HW_ID");
                }
            }

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Caught exception while getHwIdForHwName ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return hwId;
    }

    /**
     * Same pattern against ManagedComputer, matching the FULL_NAME column and returning
     * RESOURCE_ID.
     */
    public Long getResIdForResName(String resName) {

        Long resId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), resName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        chatBotSelectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    resId = chatBotDataSet.getAsLong("RESOURCE_ID");
                }
            }

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Caught exception while getResIdForResName ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return resId;

    }

    /**
     * The resName argument is matched against Collection.COLLECTION_NAME, and the returned id is a
     * TASK_ID reached through TaskToCollection.
     */
    public Long getTaskIdForAPD(String resName) {

        Long taskId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("Collection"));
        // The inner join keeps only collections that have a TaskToCollection row with the same
        // COLLECTION_ID, so a collection with no linked task produces no row. A collection linked
        // to several tasks produces several rows, and only the first one is read.
        Join chatBotJoin = new Join("Collection","TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
        chatBotSelectQuery.addJoin(chatBotJoin);
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"), resName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        chatBotSelectQuery.addSelectColumn(new Column("TaskToCollection", "TASK_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    taskId = chatBotDataSet.getAsLong("TASK_ID");
                }
            }

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Caught exception while getTaskIdForAPD ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return taskId;

    }

    /**
     * Resolves a task by its TaskDetails.TASKNAME, counting only tasks that also have a
     * RemoteShutdownTaskDetails row.
     */
    public Long getTaskIdForShutdownTask(String shutdownTaskName) {

        Long taskId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("RemoteShutdownTaskDetails"));
        // Joining on TASK_ID limits the name match to shutdown tasks, so a TaskDetails row with
        // the same name but no shutdown details is not returned.
        Join chatBotJoin = new Join("RemoteShutdownTaskDetails","TaskDetails",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
        chatBotSelectQuery.addJoin(chatBotJoin);
        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), shutdownTaskName, QueryConstants.EQUAL, false);


        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        // The id is read from the shutdown table's TASK_ID, which equals TaskDetails.TASK_ID
        // because of the join.
        chatBotSelectQuery.addSelectColumn(new Column("RemoteShutdownTaskDetails", "TASK_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    taskId = chatBotDataSet.getAsLong("TASK_ID");
                }
            }

        } catch (Exception ex)
        {

            logger.log(Level.SEVERE, "Caught exception while getTaskIdForShutdownTask ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return taskId;

    }

    /**
     * Matches ANNOUNCEMENT_HEADING, so the announcement is identified by its heading text and the
     * id returned is its CONFIG_DATA_ITEM_ID.
     */
    public Long getIdForAnnouncement(String announcementName) {

        Long announcementId = null;

        SelectQuery chatBotSelectQuery = new SelectQueryImpl(Table.getTable("AnnouncementToolConfig"));

        Criteria chatBotExecutionCriteria = new Criteria(Column.getColumn("AnnouncementToolConfig", "ANNOUNCEMENT_HEADING"), announcementName, QueryConstants.EQUAL, false);

        chatBotSelectQuery.setCriteria(chatBotExecutionCriteria);

        // CONFIG_DATA_ITEM_ID is the only selected column, and the name passed to getAsLong below
        // must stay in step with it.
        chatBotSelectQuery.addSelectColumn(new Column("AnnouncementToolConfig", "CONFIG_DATA_ITEM_ID"));

        DataSet chatBotDataSet = null;

        try {

            try (Connection conn = RelationalAPI.getInstance().getConnection()) {

                chatBotDataSet = RelationalAPI.getInstance().executeQuery(chatBotSelectQuery, conn);
                if (chatBotDataSet != null) {
                    chatBotDataSet.next();
                    announcementId = chatBotDataSet.getAsLong("CONFIG_DATA_ITEM_ID");
                }
            }

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Caught exception while getIdForAnnouncement ", ex);

        } finally
        {
            try{
                if(chatBotDataSet != null){
                    chatBotDataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not close dataset connection - "+ex);
            }
        }

        return announcementId;
    }
}
