/*
 * Finds directory-linked users and groups that a domain sync no longer reports, and deletes them
 * later on a queued task. The entry at handleDirectoryObjectsDeletionDetect(JSONObject, Criteria)
 * runs on one connection in two steps. It first marks matching DirectoryResourceRel rows with
 * STATUS 1. It then pages through those rows 1000 at a time, writes each page's user (type 2) and
 * group (type 101) IDs to files, and queues a DELETE_OBJ task carrying the file paths. deleteObj
 * consumes that task, and clearToken separately removes temporary sync rows and can restart a
 * domain sync.
 */
package com.me.mdm.directory.sync.asynch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.directory.util.DirectoryQueryutil;
import com.me.mdm.directory.util.DirectoryUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class DirectoryObjDeleter
{
	/**
	 * Created on first getInstance call and then returned on every later call; creation is not
	 * synchronized.
	 */
	private static DirectoryObjDeleter directoryObjDeleter=null;
	
	static DirectoryObjDeleter getInstance()
	{
		if(directoryObjDeleter==null)
		{
			directoryObjDeleter=new DirectoryObjDeleter();
		}
		return directoryObjDeleter;
	}
	
	/**
	 * Sets STATUS to 1 on every relation row of the domain (narrowed further by the caller's
	 * criteria) whose STATUS is neither 1 nor 2. postDeletedObjects later selects rows by STATUS
	 * 1.
	 */
	void handleDirectoryObjectsDeletionDetect(Connection connection,Long dmDomainID,Criteria criteria) throws Exception{
		UpdateQuery updateQuery = new UpdateQueryImpl("DirectoryResourceRel");
		updateQuery.addJoin(new Join("DirectoryResourceRel","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		Criteria baseCri = new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL);
		// A null caller criteria means the domain filter alone decides which rows are marked.
		baseCri = criteria != null ? criteria.and(baseCri) : baseCri;
		updateQuery.setCriteria(baseCri.and(new Criteria(Column.getColumn("DirectoryResourceRel", "STATUS"), new Integer[]{1,2},QueryConstants.NOT_IN)));
		updateQuery.setUpdateColumn("STATUS", 1);
		DirectoryQueryutil.getInstance().updateInRanges(connection,updateQuery, false);
	}
	
	/**
	 * The list and its type are written together as one JSON document, so deleteObj can route the
	 * list without any other context; the returned path is what gets queued.
	 */
	private String addResListToDelTask(JSONArray tobeRemoved, int resType) throws Exception {
		JSONObject details = new JSONObject();
		details.put("RESOURCE_TYPE", resType);
		details.put("RESOURCE_ID",tobeRemoved);
		return DirectoryUtil.getInstance().writeDataIntoFileForProcessingLater(details.toString().getBytes());
	}
		
	private void postDeletedObjects(JSONObject qNode,Connection connection,Criteria criteria) throws Exception{
		Long dmDomainID = Long.valueOf(String.valueOf(qNode.get("DOMAIN_ID")));
		Criteria baseCri = new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
		.and(new Criteria(Column.getColumn("DirectoryResourceRel", "STATUS"), 1, QueryConstants.EQUAL));
		// Uses the same domain and caller filter as the marking step, so only rows marked there
		// with STATUS 1 are collected.
		criteria = criteria != null ? criteria.and(baseCri) : baseCri;
		Column resIDCol=Column.getColumn("Resource", "RESOURCE_ID");
		Column resTypeCol=Column.getColumn("Resource", "RESOURCE_TYPE");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		selectQuery.addJoin(new Join("Resource","DirectoryResourceRel",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(resIDCol);
		selectQuery.addSelectColumn(resTypeCol);
		// Sorting by type and then ID gives a fixed order, so stepping the start index (0, 1000,
		// 2000, ...) visits each row once while the set is unchanged.
		selectQuery.addSortColumn(new SortColumn(resTypeCol,true));
		selectQuery.addSortColumn(new SortColumn(resIDCol,true));
		selectQuery.setRange(new Range(0, 1000));
		JSONArray resArray;
		JSONArray filePaths=new JSONArray();
		JSONObject jsObject;
        resArray = MDMUtil.executeSelectQuery(connection, selectQuery);
        while (resArray != null && resArray.size() > 0) {
        	JSONArray userRes = new JSONArray();
        	JSONArray groupRes=new JSONArray();
            for (int i = 0; i < resArray.size(); i++) {
                jsObject = (JSONObject) resArray.get(i);
                Long resID =Long.valueOf(String.valueOf(jsObject.get("RESOURCE_ID")));
				Integer resType=Integer.valueOf(String.valueOf(jsObject.get("RESOURCE_TYPE")));
                // Types other than 2 and 101 are skipped. Every page still yields two files, so a
                // page holding only users also writes a group file with an empty array.
                if(resType==2)
					userRes.add(resID);
                else if(resType==101)
                	groupRes.add(resID);
            }
            filePaths.add(addResListToDelTask(userRes,2));
            filePaths.add(addResListToDelTask(groupRes,101));
            // Moves the window forward by one page. The loop stops when a query returns null or no
            // rows.
            selectQuery.setRange(new Range(selectQuery.getRange().getStartIndex()+1000,1000));
            resArray = MDMUtil.executeSelectQuery(connection, selectQuery);
        }
        // qNode itself becomes the task payload, so it must already carry the CUSTOMER_ID, USER_ID
        // and FIRST_NAME that deleteObj reads back.
        qNode.put("FILE_PATHS", filePaths);
        qNode.put("TASK_TYPE", "DELETE_OBJ");
      
      	DirectoryUtil.getInstance().addTaskToQueue("adAsync-task", null, qNode);
	}
	
	/**
	 * Runs both steps on a single connection, marking before collecting, and closes the connection
	 * in finally even when a step throws; the exception is rethrown unchanged.
	 */
	void handleDirectoryObjectsDeletionDetect(JSONObject qNode,Criteria criteria) throws Exception{
		Connection connection=null;
		try{
			connection=RelationalAPI.getInstance().getConnection();
			Long dmDomainID = Long.valueOf(String.valueOf(qNode.get("DOMAIN_ID")));
			handleDirectoryObjectsDeletionDetect(connection,dmDomainID,criteria);
			postDeletedObjects(qNode, connection, criteria);
		}catch(Exception ex){
			throw ex;
		}finally{
			if(connection!=null){
				connection.close();
			}
		}
	}
	
	/**
	 * Handles a queued DELETE_OBJ task by reading each file in path order. Lists of type 2 go to
	 * user deletion with the initiating user's ID and name, and lists of type 101 go to group
	 * deletion as an array.
	 */
	void deleteObj(JSONObject qNode) throws Exception{
		String syncInitiatedByUserName=String.valueOf(qNode.get("FIRST_NAME"));
		Long customerID=Long.valueOf(String.valueOf(qNode.get("CUSTOMER_ID")));
		Long syncInitiatedByUserID=Long.valueOf(String.valueOf(qNode.get("USER_ID")));
		JSONArray filePaths=(JSONArray) qNode.get("FILE_PATHS");
		for (int i = 0; i < filePaths.size(); i++) {
			String filePath=(String) filePaths.get(i);
			JSONObject delObj=(JSONObject) DirectoryUtil.getInstance().readAndDeleteFile(filePath);
			JSONArray resList=(JSONArray) delObj.get("RESOURCE_ID");
			Integer resType=Integer.valueOf(String.valueOf(delObj.get("RESOURCE_TYPE")));
			ArrayList<Long> toBeDeletedResList=JSONUtil.convertJSONArrayToArrayList(resList);
			if(resType == 2){
				ManagedUserHandler.getInstance().handleUserDeletion(toBeDeletedResList, customerID, syncInitiatedByUserID, syncInitiatedByUserName);
			}else if(resType == 101){
				MDMGroupHandler.getInstance().deleteGroup(toBeDeletedResList.toArray(new Long[toBeDeletedResList.size()]),syncInitiatedByUserID);
			}
		}
	}
	
	
	/**
	 * SYNC_TOKEN_ID, an array of tokens, takes precedence over DM_DOMAIN_ID. If neither key is
	 * present, both criteria stay null and the three deletes run with no filter.
	 */
	void clearToken(JSONObject taskDetails) throws Exception
	{
		Criteria dirObjempCri = null, dirSyncDetailsCri = null;
		
		if(taskDetails.containsKey("SYNC_TOKEN_ID")){
			Long[] syncTokens = JSONUtil.convertJSONArrayToLongArray((JSONArray) taskDetails.get("SYNC_TOKEN_ID"));
			dirObjempCri = new Criteria(Column.getColumn("DirObjTemp", "SYNC_TOKEN_ID"), syncTokens, QueryConstants.IN);
			dirSyncDetailsCri = new Criteria(Column.getColumn("DirectorySyncDetails", "SYNC_TOKEN_ID"), syncTokens, QueryConstants.IN);
		} else if(taskDetails.containsKey("DM_DOMAIN_ID")){
			Long dmDomainID = (Long) taskDetails.get("DM_DOMAIN_ID");
			dirObjempCri = new Criteria(Column.getColumn("DirObjTemp", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL);
			dirSyncDetailsCri = new Criteria(Column.getColumn("DirectorySyncDetails", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL);
		}
		Connection conn = null;
		DeleteQuery deleteQuery;
		try
		{
			conn = RelationalAPI.getInstance().getConnection();
			// Attribute-key rows are removed first through a join on TEMP_ID, so the DirObjTemp
			// criteria can select them. Once DirObjTemp rows are gone, the join can no longer
			// reach them.
			deleteQuery = new DeleteQueryImpl("DirObjTempAttrKey");
			deleteQuery.addJoin(new Join("DirObjTempAttrKey","DirObjTemp",new String[]{"TEMP_ID"},new String[]{"TEMP_ID"},Join.INNER_JOIN));
			if(dirObjempCri != null){
				deleteQuery.setCriteria(dirObjempCri);
			}
			DirectoryQueryutil.getInstance().deleteInRanges(conn,deleteQuery);
			deleteQuery = new DeleteQueryImpl("DirObjTemp");
			if(dirObjempCri != null){
				deleteQuery.setCriteria(dirObjempCri);
			}
			DirectoryQueryutil.getInstance().deleteInRanges(conn,deleteQuery);
			deleteQuery = new DeleteQueryImpl("DirectorySyncDetails");
			if(dirSyncDetailsCri != null){
				deleteQuery.setCriteria(dirSyncDetailsCri);
			}
			DirectoryQueryutil.getInstance().deleteInRanges(conn,deleteQuery);
			// The key's presence alone triggers marking unfinished syncs as failed. A new sync
			// starts only if its value reads as "true" and the domain name is not empty. A missing
			// doFullSync becomes false.
			if(taskDetails.containsKey("ADD_SYNC_TASK")){
				String dmDomainName = String.valueOf(taskDetails.get("NAME"));
				Long customerID = Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID")));
				markNotCompletedSyncsAsFailed(dmDomainName,customerID);
				Boolean doFullSync = Boolean.valueOf(String.valueOf(taskDetails.get("doFullSync")));
				Boolean syncNow = Boolean.valueOf(String.valueOf(taskDetails.get("ADD_SYNC_TASK")));
				if(syncNow && customerID != null && !SyMUtil.isStringEmpty(dmDomainName)){
					DirectoryUtil.getInstance().syncDomain(dmDomainName, customerID, doFullSync);
				}
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			// A close failure is logged rather than thrown, so it does not replace an exception
			// already propagating from the try block.
			if(conn!=null)
			{
				try
				{
					conn.close();
				}
				catch(Exception ex)
				{
					SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, "exception in trying to close the connection", ex);
				}
			}
		}
	}
	
	/**
	 * Sets FETCH_STATUS to 7 on every sync-detail row of the named domain for this customer unless
	 * the status is already 6 or 7. It goes through the persistence layer rather than clearToken's
	 * connection.
	 */
	private void markNotCompletedSyncsAsFailed(String dmDomainName, Long customerID) throws DataAccessException {
		Criteria cri = new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
		.and(new Criteria(Column.getColumn("DMDomain", "NAME"), dmDomainName, QueryConstants.EQUAL, false))
		.and(new Criteria(Column.getColumn("DMDomainSyncDetails", "FETCH_STATUS"), new Integer[]{6, 7}, QueryConstants.NOT_IN));
		UpdateQuery updateQuery = new UpdateQueryImpl("DMDomainSyncDetails");
		updateQuery.addJoin(new Join("DMDomainSyncDetails", "DMDomain", new String[]{"DM_DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.INNER_JOIN));
		updateQuery.setCriteria(cri);
		updateQuery.setUpdateColumn("FETCH_STATUS", 7);
		MDMUtil.getPersistenceLite().update(updateQuery);
	}
}
