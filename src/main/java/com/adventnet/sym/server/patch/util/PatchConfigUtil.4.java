package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

// Methods that record and look up patch download history, task history and collection links in the database.
public class PatchConfigUtil
{
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
    /* This method is to collect the deploy coll details
     * for a history and populate it in corresponding DB table 
    */
    public void populateAPDDeployCollHistory(Long deployCollId , Long historyId) throws Exception {
    	DataObject apdCollDO = SyMUtil.getPersistence().constructDataObject();
    	try{
            Row apdCollRow = new Row("APDDeployCollHistory");
            apdCollRow.set("TASK_HISTORY_ID", historyId);
            apdCollRow.set("DEPLOY_COLL_ID", deployCollId);
            apdCollDO.addRow(apdCollRow);
            SyMUtil.getPersistence().add(apdCollDO);
                }
        catch (Exception ee){
    		// Failures are only printed, so the caller cannot tell whether the link row was added.
    		ee.printStackTrace();
           }
    }
    
    public DataObject getCollectionStatusDO(Long collId){
    	DataObject collStatusDo = null;
    	try{
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionStatus"));
        Join join = new Join("CollectionStatus","ConfigStatusDefn",new String[]{"STATUS"},new String[]{"STATUS_ID"},2);
        selectQuery.addJoin(join);
        Column statusColumns = Column.getColumn("CollectionStatus", "*");
        Column defnColumns = Column.getColumn("ConfigStatusDefn", "*");
        selectQuery.addSelectColumn(statusColumns);
    	  selectQuery.addSelectColumn(defnColumns);
        Column criteriaColumn = Column.getColumn("CollectionStatus","COLLECTION_ID");
        Criteria criteria = new Criteria(criteriaColumn,collId,0);
        selectQuery.setCriteria(criteria);
    		collStatusDo = (DataObject)SyMUtil.getPersistence().get(selectQuery);	
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    	// The result is null if the query throws.
    	return collStatusDo;
    }
    
    
    public Long getHistoryIdFromChildTask(Long childTaskId){
    	Long hisId = null;
    	try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ChildTaskDetails"));
            Join join = new Join("ChildTaskDetails","UpdatedTaskHistory",new String[]{"PARENT_TASK_ID"},new String[]{"TASK_ID"},2);
            selectQuery.addJoin(join);
            Column childColumns = Column.getColumn("ChildTaskDetails", "*");
            Column histColumns = Column.getColumn("UpdatedTaskHistory", "*");
            selectQuery.addSelectColumn(childColumns);
        	  selectQuery.addSelectColumn(histColumns);
            Column criteriaColumn = Column.getColumn("ChildTaskDetails","CHILD_TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,childTaskId,0);
            selectQuery.setCriteria(criteria);
        		DataObject historyDo = (DataObject)SyMUtil.getPersistence().get(selectQuery);	
        		// With no matching child task, null is returned. Null is also returned when the
        		// query fails, because the exception is only printed.
        		if(!historyDo.isEmpty()){
        			Row historyRow = historyDo.getRow("UpdatedTaskHistory");
        			hisId = (Long)historyRow.get("TASK_HISTORY_ID");
        		}
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    	return hisId;
    }
    
    /**
     * Method to updated the patch download history 
     * @param historyId
     * @param patchesArray
     */
    public void addTOPatchDownloadHistory(Long historyId,ArrayList patchesArray){
    	try{
    		// A null or empty list writes nothing.
    		if(patchesArray != null && patchesArray.size()>0){
    			// Every listed patch is reset to the same status, whatever status it had before.
    			String status = "YET TO DOWNLOAD";
    			do{
    				int size = patchesArray.size();
    				logger.log(Level.INFO,"The Missing Patch list size for remaining : "+size);
    				// Patches are written in batches of at most 50, so each IN-list lookup and
    				// update stays bounded. For example, 120 ids give batches of 50, 50 and 20.
    				if(size > 50){
    					size = 50;
    				}
    				Long[] patches = new Long[size];					
                    for (int i=0; i< size ; i++){
                        // Each batch takes from the head of the list and removes what it takes, so
                        // the caller's list is emptied. The do-while loop ends when the list has
                        // no ids left.
                        Long patchId = (Long)patchesArray.get(0);
                    	patchesArray.remove(0) ;
                        patches[i] = patchId;
                    }
                    logger.log(Level.INFO,"The missing Patch  list size for sub query : "+size);
                    // Existing history rows for this batch are read in one query. Each id below
                    // then updates the row it already has or adds a new one, so a patch is never
                    // inserted twice for the same history.
                    DataObject overallDO = getPatchListHistoryDO(historyId,patches);
                    for (int i=0; i< size ; i++){
                        Long patchId = patches[i];
                        Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchId,0);
                        // The matching row is picked out of the fetched batch in memory. A
                        // duplicate id inside one batch therefore finds its own earlier added row
                        // only if the DataObject matches added rows too.
                        Row patchHistoryRow = overallDO.getRow("PatchDownloadHistory",crit);
                        if(patchHistoryRow != null){
                            patchHistoryRow.set("STATUS", status);
                            patchHistoryRow.set("STATUS_ID", Integer.valueOf(224));
                            overallDO.updateRow(patchHistoryRow);
                        }
                        else {
                            Row newHistoryRow = new Row("PatchDownloadHistory");
                            newHistoryRow.set("TASK_HISTORY_ID", historyId);
                            newHistoryRow.set("PATCH_ID",patchId);
                            newHistoryRow.set("STATUS", status);
                            newHistoryRow.set("STATUS_ID", Integer.valueOf(224));
                            overallDO.addRow(newHistoryRow);
                    }
                    }
                    // One update per batch persists both the changed rows and the new rows. An
                    // exception here stops the loop, and ids already taken off the list stay
                    // removed.
                    SyMUtil.getPersistence().update(overallDO);
    			}while(patchesArray.size()> 0);
    		}
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    }
    
    /**
     *  Method to update the patch download status to history.
     * @param prop
     * @return true, if updated successfully
     *              false, if any problem occurs
     */
    public boolean addtoPatchDownloadHistory(Properties prop){
    	DataObject historyDO = null;
    	Long historyId = (Long)prop.get("TASK_HISTORY_ID");
      Long patchId = (Long)prop.get("PATCH_ID");
      String status = prop.getProperty("STATUS");
      Integer statusId = (Integer)prop.get("STATUS_ID");
      String remarks = (String)prop.get("REMARKS");
      Object remarksArgs = (Object) prop.get("REMARKS_ARGS");
      // Two success-type remark keys are stored under one key, so the history shows a single
      // remark for both outcomes.
      if(remarks!=null && (remarks.equalsIgnoreCase("dc.patch.download.Already_Downloaded") || remarks.equalsIgnoreCase("desktopcentral.server.patch.patch_download_success")))
      {
        remarks = "dc.patch.download.Successfully_Downloaded";
      }
      try{
    		historyDO = getPatchHistoryDO(historyId,patchId);
    		// When no row exists for this history and patch, a row is inserted. Otherwise the
    		// existing row is overwritten. Remarks and their arguments change only when remarks is
    		// non-null, so earlier remarks stay when none are given.
    		if(historyDO.isEmpty()){
               historyDO = SyMUtil.getPersistence().constructDataObject();
               Row patchHistoryRow = new Row("PatchDownloadHistory");
               patchHistoryRow.set("TASK_HISTORY_ID", historyId);
               patchHistoryRow.set("PATCH_ID",patchId);
               patchHistoryRow.set("STATUS", status);
               patchHistoryRow.set("STATUS_ID", statusId);
              if(remarks !=null)
              {
                patchHistoryRow.set("REMARKS", remarks);	
                patchHistoryRow.set("REMARKS_ARGS", remarksArgs);	
              }
    		   historyDO.addRow(patchHistoryRow);
    		   SyMUtil.getPersistence().add(historyDO);
    		}
    		else{
    			// The row is fetched a second time before it is updated.
    			historyDO = getPatchHistoryDO(historyId,patchId);
    			Row patchHistoryRow = historyDO.getRow("PatchDownloadHistory");
    			patchHistoryRow .set("STATUS", status);
    			patchHistoryRow.set("STATUS_ID", statusId);
                if(remarks !=null)
                {
                patchHistoryRow.set("REMARKS", remarks);
                patchHistoryRow.set("REMARKS_ARGS", remarksArgs);	
                }
    			historyDO.updateRow(patchHistoryRow);
    			SyMUtil.getPersistence().update(historyDO);
    		}
    	}
    	catch (Exception e){
    		e.printStackTrace();
    		// On any failure the error is printed and false is returned. On the insert path
    		// nothing has been persisted when it fails.
    		return false;
    	}
    	return true;
    }
    
    private static DataObject getPatchHistoryDO(Long historyId,Long patchId) throws Exception{
    	Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,0);
      Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchId,0);
    	crit = crit.and(crit1);
    	DataObject patchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory",crit);
    	return patchHistoryDO;
    }
    
 private static DataObject getPatchListHistoryDO(Long historyId,Long[] patches) throws Exception{
    		Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,0);
          // Operator 8 is used with an id array to match any of the given patch ids, in the style
          // of an IN list. The other criteria in this class use 0 for equality.
          Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patches,8);
    	crit = crit.and(crit1);
    	DataObject patchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory",crit);
    	return patchHistoryDO;
    }
    
 
 /**
  * Method to get the Patch count for a particular history. If the status id value is not passed count of all the patches irrespective of 
  * the status will  be passed.
  * @param historyId
  * @param statusId
  * @return count
  */
 public int getPatchCountForHistory(Long historyId,Integer statusId){
	 int count = 0;
 	try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDownloadHistory"));
     Join join = new Join("PatchDownloadHistory","TaskHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},2);
     selectQuery.addJoin(join);
     Column downloadColumns = Column.getColumn("PatchDownloadHistory", "*");
     Column historyColumns = Column.getColumn("TaskHistory", "*");
     selectQuery.addSelectColumn(downloadColumns);
 	  selectQuery.addSelectColumn(historyColumns);
  
     Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,0);
   // A null statusId counts every patch row of the history, whatever its status.
   if(statusId != null){
	   Criteria crit2 = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),statusId,0);
  
	   crit1 = crit1.and(crit2); 
   }
     selectQuery.setCriteria(crit1);
  	DataObject patchCountDO = (DataObject)SyMUtil.getPersistence().get(selectQuery);	
  	if(!patchCountDO.isEmpty()){
  		// The count is the number of PatchDownloadHistory rows fetched, and it is 0 when none
  		// match or the query fails.
  		count = patchCountDO.size("PatchDownloadHistory");
  		} } 	catch(Exception ee){
 		ee.printStackTrace();
 	}
	return count;
 }
 
 /**
  * Method to get the count for each statusId for a particular history. 
  * @param historyId
  * @return patchJson
  */
 public JSONObject getDloadPatchCountJsonForHistory(Long historyId){
  JSONObject patchJson = new JSONObject();
  Connection conn = null;
  DataSet dataSet = null;
	try{
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
    Join join = new Join("TaskHistory","PatchDownloadHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},2);
    selectQuery.addJoin(join);
    
    Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,0);
    selectQuery.setCriteria(crit1);

    Column patchIdCol = Column.getColumn("PatchDownloadHistory", "PATCH_ID");
    Column statusCol = Column.getColumn("PatchDownloadHistory", "STATUS_ID");
    // The query selects STATUS_ID and the patch count, in that order, so the loop below reads the
    // status at index 1 and the count at index 2.
    selectQuery.addSelectColumn(statusCol);   
    Column patchColCount = patchIdCol.count();
    patchColCount.setColumnAlias("Count");
    selectQuery.addSelectColumn(patchColCount);
 
    List list = new ArrayList();
    list.add(statusCol);
    GroupByClause groupBy = new GroupByClause(list);
    selectQuery.setGroupByClause(groupBy);
    RelationalAPI relapi = RelationalAPI.getInstance();
    conn = relapi.getConnection();
    dataSet = relapi.executeQuery(selectQuery, conn);
    String statusId = null;
    int patchCount = 0;
    if(dataSet != null){
      while(dataSet.next()){
        // Status ids become string keys, so the keys look like "224".
        statusId = dataSet.getInt(1) + "" ;
        patchCount = dataSet.getInt(2);
        patchJson.put(statusId, patchCount);
    }
	}	} 	catch(Exception ee){
 		ee.printStackTrace();
 	}finally{
 	  try{
      if (dataSet!=null){dataSet.close();}
      if (conn!=null){conn.close();}
    } catch(Exception ee){ 
      ee.printStackTrace();
    } 
  } 
  // Statuses 221 to 224 always appear in the result, with 0 when no patch had that status. This
  // holds even after a query failure, so callers can read these keys without a presence check.
  try{
    if(!patchJson.has("222"))
    {
      patchJson.put("222", 0);
    }
    if(!patchJson.has("224"))
    {
      patchJson.put("224", 0);
    }
     if(!patchJson.has("223"))
    {
      patchJson.put("223", 0);
    }
     if(!patchJson.has("221"))
    {
      patchJson.put("221", 0);
    }
    }catch(Exception ee){
     ee.printStackTrace();
    }
   return patchJson;
 }
 
 public Long getTaskIdFromHistoryID(Long historyId){
 	Long taskId = null;
 	try{
	    Criteria crit = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"),historyId,0);
	    DataObject taskDO = SyMUtil.getPersistence().get("TaskHistory", crit);
	    if(!taskDO.isEmpty()){
	    	Row taskRow = taskDO.getRow("TaskHistory");
	    	taskId = (Long)taskRow.get("TASK_ID");
	    }
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 	return taskId;
 }
 
 public Long getHistoryIdFromTaskId(Long taskId){
  	Long histId = null;
  	try{
 	    Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"),taskId,0);
 	    DataObject taskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
 	    if(!taskDO.isEmpty()){
 	    	Row taskRow = taskDO.getRow("UpdatedTaskHistory");
 	    	histId = (Long)taskRow.get("TASK_HISTORY_ID");
 	    }
  	}
  	catch(Exception ee){
  		ee.printStackTrace();
  	}
	return histId;
  }
 
 public Long getTaskIdFromCollection(Long collectionId){
 	Long taskId = null;
 	try{
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
         Join scanJoin = new Join("TaskHistory","APDScanCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},2);
         // The scan join uses join type 2 and the deploy join uses type 1, so the results depend
         // on how those two join types behave. The collection id is matched against either the
         // scan or the deploy collection column.
         Join deployJoin = new Join("TaskHistory","APDDeployCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},1);
         selectQuery.addJoin(scanJoin);
         selectQuery.addJoin(deployJoin);
         Column scanCollColumns = Column.getColumn("APDScanCollHistory", "*");
         Column deployCollColumns = Column.getColumn("APDDeployCollHistory", "*");

         Column taskColumns = Column.getColumn("TaskHistory", "*");
         selectQuery.addSelectColumn(scanCollColumns);
         selectQuery.addSelectColumn(deployCollColumns);
     	  selectQuery.addSelectColumn(taskColumns);

         Column criteriaColumn1 = Column.getColumn("APDScanCollHistory","SCAN_COLL_ID");
         Column criteriaColumn2 = Column.getColumn("APDDeployCollHistory","DEPLOY_COLL_ID");
       

        Criteria criteria1 = new Criteria(criteriaColumn1,collectionId,0);
        Criteria criteria2 = new Criteria(criteriaColumn2,collectionId,0);
        selectQuery.setCriteria(criteria1.or(criteria2));
     		DataObject taskCollDO = (DataObject)SyMUtil.getPersistence().get(selectQuery);	

 	    if(!taskCollDO.isEmpty()){
 	    	// When several histories match, only the row returned by getRow is used.
 	    	Row taskRow = taskCollDO.getRow("TaskHistory");
 	    	taskId = (Long)taskRow.get("TASK_ID");
 	    }
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 	return taskId;
 	
 }
 
 
 /**
  * Method return the DO for the TasktoCollecton table with all entries.
  * @return taskToCollDO
  */
 public DataObject getTaskToCollDO(){
 	DataObject taskToCollDO = null;
 	try{
 		// This call's result is not used. The fetch below passes a null criteria to read the whole
 		// TaskToCollection table.
 		SyMUtil.getPersistence();
 		Criteria criteria  = null;
 		taskToCollDO = (DataObject) SyMUtil.getPersistence().get("TaskToCollection", criteria);
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
   return taskToCollDO;
 	
 }
 
 public Long getDeployCollIdFromHistoryId(long historyId){
 	Long deployId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("APDDeployCollHistory", "TASK_HISTORY_ID"),historyId,0);
 		DataObject taskDO = SyMUtil.getPersistence().get("APDDeployCollHistory", criteria );
 		if(!taskDO.isEmpty()){
 			// Only the first linked deploy collection is returned when a history has several.
 			Row taskRow = taskDO.getFirstRow("APDDeployCollHistory");
    	    deployId = (Long)taskRow.get("DEPLOY_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return deployId;
 	
 }
 
public Long getScanCollIdFromHistoryId(long historyId){
 	Long scanId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("APDScanCollHistory", "TASK_HISTORY_ID"),historyId,0);
 		DataObject taskDO = SyMUtil.getPersistence().get("APDScanCollHistory", criteria );
 		if(!taskDO.isEmpty()){
 			// Only the first linked scan collection is returned when a history has several.
 			Row taskRow = taskDO.getFirstRow("APDScanCollHistory");
    	    scanId = (Long)taskRow.get("SCAN_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return scanId;
 	
 }

public Long getScanCollIdFromTaskId(Long taskId){
 	Long scanId = null;
 	try{
 		// This lookup starts from UpdatedTaskHistory, while the deploy lookup below starts from
 		// TaskHistory.
 		Criteria criteria = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"),taskId,0);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
        Join join = new Join("UpdatedTaskHistory","APDScanCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},2);
        selectQuery.addJoin(join);
        Column taskColumns = Column.getColumn("UpdatedTaskHistory", "*");
        Column scanColumns = Column.getColumn("APDScanCollHistory", "*");
        selectQuery.addSelectColumn(taskColumns);
    	  selectQuery.addSelectColumn(scanColumns);

        selectQuery.setCriteria(criteria);
     	DataObject taskDO = (DataObject)SyMUtil.getPersistence().get(selectQuery);	
 		if(!taskDO.isEmpty()){
 			Row taskRow = taskDO.getFirstRow("APDScanCollHistory");
    	    scanId = (Long)taskRow.get("SCAN_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return scanId;
 	
 }

public Long getDeployCollIdFromTaskId(Long taskId){
 	Long deployId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"),taskId,0);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
        Join join = new Join("TaskHistory","APDDeployCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},2);
        selectQuery.addJoin(join);
        Column taskColumns = Column.getColumn("TaskHistory", "*");
        Column deployColumns = Column.getColumn("APDDeployCollHistory", "*");
        selectQuery.addSelectColumn(taskColumns);
    	  selectQuery.addSelectColumn(deployColumns);

        selectQuery.setCriteria(criteria);
     	DataObject taskDO = (DataObject)SyMUtil.getPersistence().get(selectQuery);	
 		if(!taskDO.isEmpty()){
 			Row taskRow = taskDO.getFirstRow("APDDeployCollHistory");
    	    deployId = (Long)taskRow.get("DEPLOY_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return deployId;
 	
 }
 
 /**
  * Method to populate the entries to History PatchStatus Table
  * @param historyId
  */
public void populatehistoryPatchStatus(Long historyId){
 try{
   DataObject patchHistoryDO = SyMUtil.getPersistence().constructDataObject();
   Row patchHistoryRow = new Row("HistoryPatchStatus");
   patchHistoryRow.set("TASK_HISTORY_ID", historyId);
   patchHistoryRow.set("PATCH_STATUS", "Not Started");
   // Each history starts at status 216 with the text "Not Started". Calling this twice for the
   // same history adds a second row, or fails on a key, depending on the table.
   patchHistoryRow.set("PATCH_STATUS_ID", Integer.valueOf(216));
   patchHistoryDO.addRow(patchHistoryRow);
   SyMUtil.getPersistence().add(patchHistoryDO);
 }
 catch(Exception ex){
	 ex.printStackTrace();
 }
 
 }
 
  
/**
 * Method to update the Patch status for a history Id
 * @param historyId
 * @param status
 * @param statusId
 */
public void updateHistoryPatchStatus(Long historyId,String status,int statusId){
  try{
  	// This uses the one-argument overload that reads HistoryPatchStatus, not the
  	// PatchDownloadHistory overload. If the row has not been created by
  	// populatehistoryPatchStatus, the update fails and the error is only printed.
  	DataObject patchHistoryDO = getPatchHistoryDO(historyId);
    Row patchHistoryRow = patchHistoryDO.getRow("HistoryPatchStatus");
    patchHistoryRow.set("PATCH_STATUS", status);
    patchHistoryRow.set("PATCH_STATUS_ID", statusId);
    patchHistoryDO.updateRow(patchHistoryRow);
    SyMUtil.getPersistence().update(patchHistoryDO);
  }
  catch(Exception ee){
  	ee.printStackTrace();
  }
}

private static DataObject getPatchHistoryDO(Long historyId) throws Exception{
	Criteria crit = new Criteria(Column.getColumn("HistoryPatchStatus", "TASK_HISTORY_ID"),historyId,0);
	DataObject patchHistoryDO = SyMUtil.getPersistence().get("HistoryPatchStatus",crit);
	return patchHistoryDO;
}

}
