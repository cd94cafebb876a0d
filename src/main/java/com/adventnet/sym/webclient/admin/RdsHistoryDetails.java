/*
 * Records session history across three tables. The RCHistoryConnection row is keyed by
 * CONNECTION_ID. The RCHistoryResource row describes the target computer and its prompt status.
 * The RCHistoryViewer row links to the resource row through HISTORY_ID. addRCHistoryValues builds
 * the rows when a viewer starts and saves them in one add; updateRCHistoryViewer later stamps the
 * end time and duration, and resetEndTimeForViewerID clears them so the viewer can be closed
 * again. updateRCHistoryConnection and updateErrorCode overwrite the file fields of an existing
 * connection row; exceptions inside the persistence calls are logged at WARNING and not rethrown.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RdsHistoryDetails {
    private Logger logger = Logger.getLogger("RDSLogger");
    /**
     * Shared instance, created on the first getInstance call; no other code here assigns it.
     */
    private static RdsHistoryDetails rdsHistory = null;


    /**
     * Creates the shared instance lazily on first use and returns the same object afterwards;
     * updateErrorCode routes its update through it.
     */
    public static RdsHistoryDetails getInstance(){
        if(rdsHistory == null)
            rdsHistory = new RdsHistoryDetails();
        return rdsHistory;
    }


    /**
     * Inserts one history entry for a starting viewer. The connection row is included only when
     * getRcHistoryConnRow finds none for the connectionID, so several viewers on one connection
     * share a single connection row while each gets its own resource and viewer rows. The viewer
     * row takes HISTORY_ID from the in-memory resource row before anything is saved, and all rows
     * go to persistence in a single add call.
     */
    public synchronized void addRCHistoryValues(long viewerId, HashMap resMap) {
          String sourceMethod = "RdsHistoryDetails::addRCHistoryValues";
          Persistence per = SyMUtil.getPersistence();
          logger.log(Level.FINE, sourceMethod+" -> Entered!! viewer ID   : "+viewerId);
          try {
              DataObject resultDO = per.constructDataObject();
              Row rcHistoryConnRow = getRcHistoryConnRow(resMap);
              if(rcHistoryConnRow != null){
                  resultDO.addRow(rcHistoryConnRow);
              }
              Row rcHistoryResourceRow = getRcHistoryResourceRow(viewerId,resMap);
              resultDO.addRow(rcHistoryResourceRow);
              // A null resource row makes this lookup throw before the add, so nothing from this
              // call is saved and the catch only logs.
              Object historyId = rcHistoryResourceRow.get("HISTORY_ID");
              Row rcHistroyViewerRow = getRcHistoryViewerRow(historyId,viewerId,resMap);
              resultDO.addRow(rcHistroyViewerRow);
              logger.log(Level.FINE,sourceMethod+" -> After populating all details : DataObject : "+resultDO);
              SyMUtil.getPersistence().add(resultDO);
          }
          catch (Exception ex) {
              logger.log(Level.WARNING,sourceMethod+" -> Exception got while populating history related tables "+ex);
          }
      }

    /**
     * Builds the RCHistoryResource row from the map; absent keys stay null. CONNECTION_ID is
     * parsed from the connectionID string, so a missing or non-numeric value throws inside the
     * try, and the method logs and returns null.
     */
    private Row getRcHistoryResourceRow(Long viewerID, HashMap reshMap) {
        String sourceMethod = "RdsHistoryDetails::getRcHistoryResourceRow";
        try {
            Long resourceID = null;
            Long customerID = null;
            String computerName = null;
            String domainName = null;
            // USER_CONFIRMATION_STATUS holds a message key; it stays DISABLED unless the
            // customer's settings row exists with IS_PROMPT_ENABLED equal to 1.
            String promptEnabled = "dc.common.DISABLED";
            String userName = null;
            String connectionID = null;
            if(reshMap != null){
                if(reshMap.get("resourceID") != null)
                    resourceID = (Long)reshMap.get("resourceID");
                if(reshMap.get("computerName") != null)
                    computerName = (String)reshMap.get("computerName");
                if(reshMap.get("domainName") != null)
                    domainName = (String)reshMap.get("domainName");
                if(reshMap.get("connectionID") != null)
                    connectionID = (String)reshMap.get("connectionID");
                if(reshMap.get("userName") != null)
                    userName = (String)reshMap.get("userName");
                if(reshMap.get("customerID") != null)
                    customerID = (Long)reshMap.get("customerID");
            }
            Row rcSettingsRow = RDSUtil.getInstance().getRCSettingsRow(customerID);
            if(rcSettingsRow != null){
                int isPromptEnabled = ((Integer) rcSettingsRow.get("IS_PROMPT_ENABLED"));
                boolean isExcluded = RDSUtil.getInstance().isPromptExcluded(resourceID);
                logger.log(Level.FINE,sourceMethod+" is the computer is excluded from prompt : "+ isExcluded);
                // Exclusion matters only when prompting is on. Enabled plus excluded gives
                // EXCLUDED, and enabled alone gives ENABLED. Any other IS_PROMPT_ENABLED value
                // leaves DISABLED, even for an excluded computer.
                if(isPromptEnabled ==1){
                    promptEnabled = "dc.common.ENABLED";
                    if(isExcluded){
                        promptEnabled = "dc.common.EXCLUDED";
                    }
                }
            }

            Row historyResourceRow = new Row("RCHistoryResource");
            historyResourceRow.set("RESOURCE_ID", resourceID);
            historyResourceRow.set("LOGON_USER_NAME", userName);
            historyResourceRow.set("COMPUTER_NAME", computerName);
            historyResourceRow.set("DOMAIN_NETBIOS_NAME", domainName);
            historyResourceRow.set("CUSTOMER_ID",customerID);
            historyResourceRow.set("USER_CONFIRMATION_STATUS",promptEnabled);
            historyResourceRow.set("CONNECTION_ID",Long.valueOf(connectionID));

            return historyResourceRow;
        }
        catch(Exception ex){
            logger.log(Level.WARNING,sourceMethod+" -> Exception got while populating history resource table "+ex);
        }
        return null;
    }

    /**
     * Builds the RCHistoryViewer row with START_TIME as the current epoch milliseconds, which
     * updateRCHistoryViewer later subtracts from its own clock reading to get the duration.
     * END_TIME is not set here, and updateRCHistoryViewer closes only a row whose END_TIME reads
     * 0.
     */
    private Row getRcHistoryViewerRow(Object historyID, Long viewerID, HashMap reshMap) {
        String sourceMethod = "RdsHistoryDetails::getRcHistoryResourceRow";
        try {
            logger.log(Level.FINE, sourceMethod+" -> historyID : "+historyID+" viewerID : "+viewerID);
            String viewerIP = null;
            if(reshMap != null){
                if(reshMap.get("viewerIP") != null)
                    viewerIP = (String)reshMap.get("viewerIP");
            }
            long startTime = System.currentTimeMillis();
            logger.log(Level.FINE, sourceMethod+" -> the start Time of the viewer id -> "+viewerID+" is -> "+startTime);

            Row historyViewerRow = new Row("RCHistoryViewer");
            historyViewerRow.set("VIEWER_ID", viewerID);
            historyViewerRow.set("HISTORY_ID", historyID);
            historyViewerRow.set("START_TIME", Long.valueOf(startTime));
            historyViewerRow.set("VIEWER_IP", viewerIP);
            return historyViewerRow;
        }
        catch(Exception ex){
            logger.log(Level.WARNING,sourceMethod+" -> Exception got while populating history viewer table "+ex);
        }
        return null;
    }

    /**
     * Returns a new RCHistoryConnection row only when no row with this CONNECTION_ID exists yet;
     * otherwise it returns null and the caller adds nothing. Absent keys take defaults: FILE_PATH
     * --, FILE_STATUS 1 and FILE_SIZE 0, with the Integer size widened to a Long column value.
     */
    private Row getRcHistoryConnRow(HashMap reshMap) {
        String sourceMethod = "RdsHistoryDetails::getRcHistoryConnRow";
        try {
            // The map is read here before the null check below, so a null map lands in the catch
            // and the method returns null.
            logger.log(Level.FINE, sourceMethod+" -> resourceID  "+reshMap.get("resourceID"));
            Long resourceID = null;
            String connectionID = null;
            String filePath = "--";
            Integer fileStatus = 1;
            Integer fileSize = 0;
            if(reshMap != null){
                if(reshMap.get("resourceID") != null)
                    resourceID = (Long)reshMap.get("resourceID");
                if(reshMap.get("connectionID") != null)
                    connectionID = (String)reshMap.get("connectionID");
                if(reshMap.get("filePath") != null)
                    filePath = (String)reshMap.get("filePath");
                if(reshMap.get("fileStatus") != null)
                    fileStatus = (Integer)reshMap.get("fileStatus");
                if(reshMap.get("fileSize") != null)
                    fileSize = (Integer)reshMap.get("fileSize");
            }
            Row historyConnRow =null;
            Criteria custCrit = new Criteria(new Column("RCHistoryConnection","CONNECTION_ID"),connectionID,QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get("RCHistoryConnection",custCrit);
            logger.log(Level.FINE,sourceMethod+" -> DataObject : "+resultDO);
            // An already recorded connection is left untouched here, and historyConnRow stays
            // null.
            if (resultDO.isEmpty()) {
                historyConnRow = new Row("RCHistoryConnection");
                historyConnRow.set("CONNECTION_ID", new Long(connectionID));
                historyConnRow.set("RESOURCE_ID", resourceID);
                historyConnRow.set("FILE_SIZE", new Long((long) fileSize));
                historyConnRow.set("FILE_PATH", filePath);
                historyConnRow.set("FILE_STATUS", fileStatus);
            }
            return historyConnRow;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,sourceMethod+" -> Exception got while getting RCHistoryConnection Row ",ex);
        }
        return null;
    }

    /**
     * Closes a viewer's history row, looked up by the Integer viewerID key. Only while END_TIME is
     * still 0 does it set END_TIME to now and TIME_DURATION to the minutes from getTimeDuration. A
     * repeated call finds END_TIME already set and keeps the first values, so the earliest close
     * wins until resetEndTimeForViewerID puts END_TIME back to 0.
     */
    public synchronized void updateRCHistoryViewer(HashMap resPropMap) {
        String sourceMethod = "RdsHistoryDetails::updateRCHistoryViewer";
        Integer viewerId = (Integer)resPropMap.get("viewerID");
        Criteria custCrit = new Criteria(new Column("RCHistoryViewer", "VIEWER_ID"), viewerId, QueryConstants.EQUAL);
        logger.log(Level.FINE, sourceMethod+" -> Entered!! Viewer ID   : "+viewerId);
        try {
            DataObject resultDO = SyMUtil.getPersistence().get("RCHistoryViewer", custCrit);
            long endTime = System.currentTimeMillis();
            Row row = null;
            logger.log(Level.FINE, sourceMethod+" -> the end Time of the viewer id -> "+viewerId+" is : "+endTime);
            if (!resultDO.isEmpty()) {
                row = resultDO.getRow("RCHistoryViewer");
                logger.log(Level.FINE, sourceMethod+" -> the row is: "+row);
                 // Both times are unboxed, so a null START_TIME or END_TIME throws and the update
                 // ends in the catch.
                 long startTime = (Long) row.get("START_TIME");
                 long endTimepresent = (Long) row.get("END_TIME");
                 if(endTimepresent == 0){
                     HashMap worklogMap = new HashMap();
                     worklogMap.put("resourceID",(Long)resPropMap.get("resourceID"));
                     worklogMap.put("userName",resPropMap.get("userName"));
                     worklogMap.put("startTime", (Long)startTime);
                     worklogMap.put("endTime", (Long)endTime);
                     worklogMap.put("viewerId",viewerId);
                     String viewerType = (String)resPropMap.get("viewerType");
                     // Only an ACTIVEX viewerType passes the worklog map to
                     // RDSUtil.sendSdpWorklog. A missing viewerType throws here, so the row is not
                     // closed.
                     if(viewerType.equalsIgnoreCase("ACTIVEX")){
                         RDSUtil.getInstance().sendSdpWorklog(worklogMap, resPropMap);
                     }
                     int timeDuration = getTimeDuration(startTime,endTime);
                     row.set("TIME_DURATION",new Integer(timeDuration));
                     row.set("END_TIME", Long.valueOf(endTime));
                 }
            }
            resultDO.updateRow(row);
            logger.log(Level.FINE, sourceMethod+"the Updated Row is "+row);
            SyMUtil.getPersistence().update(resultDO);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod+" -> Exception got while updating RChistoryViewer Row ",ex);
        }
    }

    /**
     * Converts a millisecond span to whole minutes, truncating. A span under one minute becomes 1
     * when its seconds exceed 30: 45,000 ms gives 45 s, so 1, while 30,000 ms gives 0. Longer
     * spans are not rounded: 150,000 ms gives 2. A negative span under a minute yields 0, since
     * its seconds remainder is negative.
     */
    public int getTimeDuration(long startTime, long endTime) {
        long timeDiff = endTime - startTime ;
        int timeDuration = Long.valueOf(timeDiff / 60000).intValue(); // 60000 - 1 min
        if(timeDuration == 0){
            if(((timeDiff/1000)% 60) > 30)  //-- more than 30 secs counts as 1 min
                timeDuration =1;
            else
                timeDuration = 0;
        }
        logger.log(Level.FINE, "RdsHistoryDetails::getTimeDuration -> the TimeDuration is : "+timeDuration);
        return timeDuration ;
    }
    /**
     * Overwrites FILE_SIZE, FILE_PATH and FILE_STATUS on the existing connection row for
     * connectionID. Absent keys are not skipped but write defaults, so FILE_PATH becomes --,
     * FILE_STATUS 1 and FILE_SIZE null. fileSize must be a Long here, unlike the Integer read when
     * the row is created.
     */
    public void updateRCHistoryConnection(HashMap reshMap) {
        String sourceMethod = "RdsHistoryDetails::getRcHistoryConnRow";
        try {
            logger.log(Level.FINE, sourceMethod+" --> resourceID  "+reshMap.get("resourceID"));
            Long resourceID = null;
            String connectionID = null;
            String filePath = "--";
            Integer fileStatus = 1;
            Long fileSize = null;
            if(reshMap != null){
                if(reshMap.get("resourceID") != null)
                    resourceID = (Long)reshMap.get("resourceID");
                if(reshMap.get("connectionID") != null)
                    connectionID = (String)reshMap.get("connectionID");
                if(reshMap.get("filePath") != null)
                    filePath = (String)reshMap.get("filePath");
                if(reshMap.get("fileStatus") != null)
                    fileStatus = (Integer)reshMap.get("fileStatus");
                if(reshMap.get("fileSize") != null)
                    fileSize = (Long)reshMap.get("fileSize");
            }
            Row historyConnRow =null;
            Criteria custCrit = new Criteria(new Column("RCHistoryConnection","CONNECTION_ID"),connectionID,QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get("RCHistoryConnection",custCrit);
            if (!resultDO.isEmpty()) {
               historyConnRow = resultDO.getRow("RCHistoryConnection");
               logger.log(Level.FINE,sourceMethod+" -> Row to Update : "+historyConnRow);
               historyConnRow.set("FILE_SIZE", fileSize);
               historyConnRow.set("FILE_PATH", filePath);
               historyConnRow.set("FILE_STATUS", fileStatus);
            }
            resultDO.updateRow(historyConnRow);
            logger.log(Level.FINE,sourceMethod+" -> DataObject : "+resultDO);
            SyMUtil.getPersistence().update(resultDO);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,sourceMethod+" -> Exception got while getting RCHistoryConnection Row ",ex);
        }
    }



   /**
    * Reopens a viewer row by setting END_TIME to 0 and TIME_DURATION to -1, so the next
    * updateRCHistoryViewer call stamps a fresh end time and duration. Does nothing when no row
    * matches viewerId.
    */
   public void resetEndTimeForViewerID(Long viewerId) {
       logger.log(Level.INFO, "historyUpdate -> updating RChistoryViewer Row end time to 0");
       Criteria custCrit = new Criteria(new Column("RCHistoryViewer", "VIEWER_ID"), viewerId, QueryConstants.EQUAL);
       try {
           DataObject resultDO = SyMUtil.getPersistence().get("RCHistoryViewer", custCrit);
           Row row = null;
           if (!resultDO.isEmpty()) {
               row = resultDO.getRow("RCHistoryViewer");
               row.set("TIME_DURATION",new Integer(-1));
               row.set("END_TIME", Integer.valueOf(0));
               resultDO.updateRow(row);
               logger.log(Level.FINE, "historyUpdate - the Updated Row is "+row);
               SyMUtil.getPersistence().update(resultDO);
           }
       }
       catch (Exception ex) {
           logger.log(Level.WARNING, "historyUpdate -> Exception got while updating RChistoryViewer Row ",ex);
       }
   }

    /**
     * Records an error code as FILE_STATUS on the connection row. Only three keys are passed, so
     * updateRCHistoryConnection also sets FILE_SIZE to null and FILE_PATH to --. resId is parsed
     * outside any try, so a non-numeric value throws NumberFormatException to the caller.
     */
    public void updateErrorCode(String resId, String connId, int errorCode) {
        HashMap resMap = new HashMap();
        resMap.put("connectionID",connId);
        resMap.put("resourceID",new Long(resId));
        resMap.put("fileStatus", errorCode);
        logger.log(Level.INFO,"the reshma p value is "+resMap);
        RdsHistoryDetails.getInstance().updateRCHistoryConnection(resMap);
        logger.log(Level.INFO,"table updated");
    }

}
