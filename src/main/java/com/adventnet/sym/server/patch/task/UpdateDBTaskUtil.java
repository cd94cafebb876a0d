/*
 * Helpers for the patch DB sync and download tasks: showing and hiding sync-failure messages,
 * writing task records and message-board entries, computing a future schedule time, re-queuing
 * failed downloads, and setting external download URLs for definition files. Instance methods are
 * reached through a lazily created shared instance, while the download and URL helpers are static.
 * startDloadFailedPatchDownload filters the given ids through getFailedModifiedPatchesList, which
 * also resets their RETRY_COUNT, then passes any survivors to scheduleNow for immediate execution.
 * handleForDirectDownload, when direct download is enabled, merges cached production rows into an
 * in-memory copy of DefinitionMetaData. It then writes each GlobalMetaData row's
 * EXTERNAL_DOWNLOAD_URL and regenerates the global metadata.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateDBTaskUtil {
    public static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static UpdateDBTaskUtil updateDBTaskUtil;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static UpdateDBTaskUtil getInstance() {

        if (updateDBTaskUtil == null) {
            updateDBTaskUtil = new UpdateDBTaskUtil();
        }
        return updateDBTaskUtil;
    }

    /**
     * A non-empty msg shows the generic sync-now message; otherwise showSyncFailedMsg picks a
     * specific one. Any exception is swallowed, so callers never see message failures.
     */
    public void sendPatchDbSyncFailMsg(String exception, String msg) {
        try {
            if (msg != null && !msg.equals("")) {
                MessageProvider.getInstance().unhideMessage("PATCH_DB_SYNC_NOW");
            } else {
                showSyncFailedMsg();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides each of the six messages that showSyncFailedMsg can show.
     */
    public void hideSyncFailedMsg() {
        MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
        MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_NOW");
        MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_DUMB_FAILED");
        MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_SYNC_FAILED");
        MessageProvider.getInstance().hideMessage("PATCH_DB_ZIP_SYNC_FAILED");
        MessageProvider.getInstance().hideMessage("SYNC_FAILED_BY_SPACE");
    }

    /**
     * Unhides exactly one message, picked by the first check that matches in this order: SQL file
     * download failure, ZIP file download failure, SQL dump flag "true", download-failure URL,
     * disk-space flag "true", and otherwise the generic sync-now message. For example, if both
     * SQL_DOWNLOAD_FAILED_FILE and DOWNLOAD_FAILED_CRS_URL are non-empty, only
     * PATCH_DB_SQL_SYNC_FAILED is shown. Nothing is hidden here, so a message unhidden earlier
     * stays visible.
     */
    public void showSyncFailedMsg() {
        String downlodError = DBSyncHandler.getStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
        String diskSpaceError = SyMUtil.getSyMParameter("SYNC_FAILED_BY_DISK_SPACE");
        String sqlDownloadFailed = DBSyncHandler.getStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
        String zipDownloadFailed = DBSyncHandler.getStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
        String sqlDumbFailed = DBSyncHandler.getStaticCrawlerParam("SQL_DUMB_FAILED");
        if ((sqlDownloadFailed != null) && (!sqlDownloadFailed.equalsIgnoreCase(""))) {
            MessageProvider.getInstance().unhideMessage("PATCH_DB_SQL_SYNC_FAILED");
        } else if ((zipDownloadFailed != null) && (!zipDownloadFailed.equalsIgnoreCase(""))) {
            MessageProvider.getInstance().unhideMessage("PATCH_DB_ZIP_SYNC_FAILED");     
        }else if("true".equalsIgnoreCase(sqlDumbFailed)){
            MessageProvider.getInstance().unhideMessage("PATCH_DB_SQL_DUMB_FAILED");
        }
         else if ((downlodError != null) && (!downlodError.equalsIgnoreCase(""))) {
            MessageProvider.getInstance().unhideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
        } else if ((diskSpaceError != null) && (diskSpaceError.equalsIgnoreCase("true"))) {
            MessageProvider.getInstance().unhideMessage("SYNC_FAILED_BY_SPACE");
        } else {
            MessageProvider.getInstance().unhideMessage("PATCH_DB_SYNC_NOW");
        }
    }

    /**
     * Any error from TaskUtil is logged at INFO and swallowed, so callers can't tell whether the
     * record was written.
     */
    public void updateTaskDetails(Long taskId, Properties prop) {
        if (CustomerInfoUtil.isSAS) {
            //task details are not updated on SAS setup
            return;
        }
        try {
            TaskUtil.getInstance().updateTaskDetails(taskId, prop);
        } catch (Exception ex1) {
            logger.log(java.util.logging.Level.INFO, "Error occured ", ex1);
        }
    }

    /**
     * When isScan is true, a status of COMPLETED is stored as RUNNING; for example (true,
     * "COMPLETED", ...) yields STATUS RUNNING. status and remarks must be non-null, because
     * Properties rejects null values. A null userName becomes DC-SYSTEM-USER.
     */
    public Properties getUpdateDetailsProp(Boolean isScan, String status, boolean setCompletionTime, String remarks, String userName) {
        Properties prop = new Properties();
        if ((isScan != null) && isScan && status.equals("COMPLETED")) {
            status = "RUNNING";
        }
        if(setCompletionTime) {
           // The completion time is the current epoch milliseconds, set only on request.
           prop.put("COMPLETIONTIME", Long.valueOf(System.currentTimeMillis()));
        }
        prop.setProperty("STATUS", status);
        prop.put("REMARKS", remarks);
        if(userName == null) {
            userName = "DC-SYSTEM-USER";
        }
        prop.put("userName", userName);
        return prop;
    }

    /**
     * type is optional, but taskId and remarks must be non-null: longValue and Properties.put
     * throw on null.
     */
    private void sendToMessageBoard(Long taskId, String pBarStatus, String type, String remarks) {
        Properties prop = new Properties();
        prop.put("taskType", "UpdateDB");
        prop.put("pBarStatus", pBarStatus);
        if (type != null) {
            prop.put("type", type);
        }
        prop.put("message", remarks);
        new MessageUtil().sendToMessageBoard(taskId.longValue(), prop);
    }

    /**
     * Posts only a callback function name for the task, with no progress or message text.
     */
    protected void sendToMessageBoard(Long taskId, String callBackFN) {
        Properties prop = new Properties();
        prop.put("taskType", "UpdateDB");
        prop.put("callBackFN", callBackFN);
        new MessageUtil().sendToMessageBoard(taskId.longValue(), prop);
    }

    /**
     * Returns TIME "HH:mm:ss" and DATE "MM/dd/yyyy" for now plus the configured hour interval,
     * defaulting to 3 hours.
     */
    protected Hashtable getDateAndTime() {
        // A non-numeric interval throws NumberFormatException to the caller. Calendar.add rolls
        // over days, months and years: 22:30:15 on 12/31 plus 3 hours gives TIME 01:30:15 and DATE
        // 01/01 of the next year.
        Calendar c = Calendar.getInstance();
        String time = null;
        PatchUtil.getInstance();
        String patchTuesdayFreq = PatchUtil.getTuesdayParameter("PATCH_TUESDAY_SCHEDULER_INTERVAL");
        if ((patchTuesdayFreq != null) && (patchTuesdayFreq.trim().length() > 0)) {
            c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(patchTuesdayFreq.trim()));
        } else {
            c.add(Calendar.HOUR_OF_DAY, 3);
        }
        String hh = getNumber(c.get(Calendar.HOUR_OF_DAY));
        String mm = getNumber(c.get(Calendar.MINUTE));
        String ss = getNumber(c.get(Calendar.SECOND));
        time = hh + ":" + mm + ":" + ss;
        logger.log(Level.FINE, "Time for patch deploy task " + time);

        String date = "";
        String dd = getNumber(c.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from zero, so January becomes "01".
        String mn = getNumber(c.get(Calendar.MONTH) + 1);
        // The year is not padded and comes out as four digits for current dates.
        int yyyy = c.get(Calendar.YEAR);

        date = mn + "/" + dd + "/" + yyyy;
        logger.log(Level.FINE, "Date for patch deploy task " + date);
        Hashtable dateHash = new Hashtable();
        dateHash.put("TIME", time);
        dateHash.put("DATE", date);
        return dateHash;
    }

    /**
     * Left-pads single digits to two characters: 7 becomes "07", while 12 stays "12".
     */
    private String getNumber(int num) {
        if (num < 10) {
            String numStr = "00";
            numStr = "0" + num;
            return numStr;
        }
        return String.valueOf(num);
    }

    /**
     * An empty list does nothing. Elements must be Long for the array copy to succeed. The id
     * returned by scheduleNow is not used, and any exception is logged and printed.
     */
    public static void startDloadFailedPatchDownload(List patches, String userName) {

        try {
            Long[] newPatches = null;
            if (patches.size() > 0) {
                newPatches = (Long[]) patches.toArray(new Long[patches.size()]);
                ArrayList failedPatches = (ArrayList) getFailedModifiedPatchesList(newPatches);
                // The operation type goes to scheduleNow as the String "3" and is stored in that
                // form.
                String opType = new String(Integer.toString(3));
                if (failedPatches.size() > 0) {
                    Long taskId = null;
                    taskId = scheduleNow(failedPatches, opType, userName);
                }
            }
        } catch (Exception e) {
            logger.warning("Exception occurred in startDloadFailedPatchDownload : " + e);
            e.printStackTrace();
        }
    }

    //when patches are MODIFIED and PATCH_DOWNLAOD_FAILED it should be downloaded again.
    public static List getFailedModifiedPatchesList(Long[] patches) {
        // Returns the distinct ids whose PatchStoreLocation row has STATUS_ID 223, whose patch is
        // not superseded and whose type status is among the supported types. A patch with several
        // matching language rows is listed once. On any error, the ids collected so far are
        // returned.
        List failedPatchesList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));

            Join join = new Join("PatchStoreLocation", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join1 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            selectQuery.addJoin(join1);
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));

            Criteria failedCri = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(223), QueryConstants.EQUAL);

            Criteria patchCri = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patches, QueryConstants.IN);
            Criteria supersedeCri = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            Criteria supportedCri = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
            selectQuery.setCriteria(failedCri.and(patchCri.and(supersedeCri).and(supportedCri)));

            DataObject dataObj = ApiFactory.getEPMPersistence().get(selectQuery);

            if (!dataObj.isEmpty()) {
                Iterator it = dataObj.getRows("PatchStoreLocation");
                while (it.hasNext()) {
                    Row productRow = (Row) it.next();
                    Long patchId = (Long) productRow.get("PATCHID");
                    if (!failedPatchesList.contains(patchId)) {
                        failedPatchesList.add(patchId);
                    }
                }
                // The reset matches on PATCHID alone, so it also zeroes RETRY_COUNT on that
                // patch's other language rows, not only the rows with status 223.
                if (failedPatchesList.size() > 0) {
                    UpdateQuery uq = new UpdateQueryImpl("PatchStoreLocation");
                    uq.setCriteria(new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), failedPatchesList.toArray(), QueryConstants.IN));

                    uq.setUpdateColumn("RETRY_COUNT", Integer.valueOf(0));
                    SyMUtil.getPersistence().update(uq);
                }
            }
        } catch (Exception e) {
            logger.warning("Exception occurred in generateBranchToPlatformXml : " + e);
            e.printStackTrace();
        }
        return failedPatchesList;
    }

    /**
     * Wraps the given inputs in a bundle and runs it at once. Returns the executor's task id, or
     * null if execution throws.
     */
    public static Long scheduleNow(ArrayList patchList, String opType, String userName) {
        Properties prop = new Properties();
        prop.put("operationType", opType);
        prop.put("patches", patchList);
        prop.put("userName", userName);
        DCTaskExecutor scheduler = new DCTaskExecutor();
        try {
            Long taskId = scheduler.executeNow(prop);
            return taskId;
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
            return null;
        }
    }
    
    /**
     * Does nothing unless direct download is enabled and GlobalMetaData has rows. Both tables are
     * read in full because the criteria are null.
     */
    public static void handleForDirectDownload() throws DataAccessException{
        if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                    DataObject metaDataDO = SyMUtil.getPersistence().get("GlobalMetaData",(Criteria) null);
                    if(!metaDataDO.isEmpty()){
                        logger.log(Level.INFO,"Updating patch scan zip direct download urls");
                        DataObject defDO = SyMUtil.getPersistence().get("DefinitionMetaData",(Criteria) null);
                        
                        HashMap productionHash = null;
                        // Cached production rows are merged only into the in-memory defDO, which
                        // is used for URL lookup here and is never written back.
                        if(DCApiFactoryProvider.getPatchDBSyncApi().generateOldMeta())
                        {
                            // Cache keys are cast to String and values to DataObject. A row that
                            // already exists in defDO is updated; otherwise it is added.
                            productionHash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("ProductionDefDO", 1);
                            if(productionHash != null){
                                for(Object key : productionHash.keySet()){
                                    DataObject diffDO = (DataObject) productionHash.get((String) key);
                                    if(!diffDO.isEmpty()){
                                         Iterator diffRows = diffDO.getRows("DefinitionMetaData");
                                         while(diffRows.hasNext()){
                                            Row diffRow = (Row) diffRows.next();
                                            if(diffRow != null){
                                                 if(defDO.getRow("DefinitionMetaData", diffRow) !=null){
                                                    defDO.updateRow(diffRow);
                                                 }
                                                 else{
                                                    defDO.addRow(diffRow);
                                                 }
                                             }
                                        }
                                    }
                                    // Logged once per cache entry, after that entry's rows are
                                    // merged.
                                    logger.log(Level.INFO, "Definition Meta DO after Production Data Update: "+ defDO);
                                }
                            }
                        }
                       
                       Iterator<Row> metaRows = metaDataDO.getRows("GlobalMetaData");
                        while(metaRows.hasNext()){
                            Row metaRow = metaRows.next();
                            String defName = (String) metaRow.get("DATA_FILE_NAME");
                            String fileDownloadURL = getDownloadUrlForDefinition(defName,defDO);
                            // When no definition matches, the row keeps its existing
                            // EXTERNAL_DOWNLOAD_URL.
                            if(fileDownloadURL!=null){
                                metaRow.set("EXTERNAL_DOWNLOAD_URL", fileDownloadURL);
                                metaDataDO.updateRow(metaRow);
                            }
                        }     
                        // All changed rows are saved in one update, and the global metadata is
                        // regenerated only after that.
                        SyMUtil.getPersistence().update(metaDataDO);
                        DCMetaDataUtil.getInstance().generateGlobalMetaData();
                    }
        }
    }
    
    /**
     * Builds base URL + "/" + DEFINITION_FILE_PATH + "/" + file name. For example, base B, path
     * p/q and file f.zip give B/p/q/f.zip. Returns null when defDO is null or empty, or when no
     * row has that file name.
     */
    private static String getDownloadUrlForDefinition(String definitionFileName, DataObject defDO) throws DataAccessException{
        
       if((defDO!=null) && (!defDO.isEmpty())){
           Row defRow = defDO.getRow("DefinitionMetaData", 
                   new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_FILE_NAME"), definitionFileName, QueryConstants.EQUAL));
           if(defRow !=null){
               String relativePath = (String) defRow.get("DEFINITION_FILE_PATH");
               String path = DCApiFactoryProvider.getPatchDBSyncApi().getCRSBaseUrl() + "/" + relativePath + "/" + definitionFileName;
               return path;
           }
       }
       return null;
    }
 
}
