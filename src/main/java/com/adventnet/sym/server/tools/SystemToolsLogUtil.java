/*
 * Enforces how many system tools log files, and their history rows, are kept, and removes them
 * when a collection, resource, customer or domain goes away. The per-customer limit lives in
 * ToolsLogHistorySettings. deleteLogFilesForAllCustomers reads each settings row and passes its
 * limit to deleteLogFiles, which trims every configuration/resource pair to its newest entries.
 * The other delete methods remove everything in their scope. Files are removed through the
 * ApiFactory file access API and history rows through DataAccess.delete on
 * AppliedConfigHistory.HISTORY_ID. Nearly every method logs failures and swallows them, so callers
 * never learn whether cleanup happened.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemToolsLogUtil {
	private static Logger logger = Logger.getLogger(SystemToolsLogUtil.class.getName());
	
	/**
	 * Returns null when the customer has no settings row, when MAX_HISTORY_COUNT is null, or when
	 * the query throws. Callers must handle null as well as a number.
	 */
	public static Integer getSystemToolsMaxHistory(Long custId){
		Integer count = null;
		try{
			SelectQuery select = new SelectQueryImpl(Table.getTable("ToolsLogHistorySettings"));
			Criteria cri = new Criteria(Column.getColumn("ToolsLogHistorySettings", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
			select.addSelectColumn(Column.getColumn("ToolsLogHistorySettings", "CUSTOMER_ID"));
			select.addSelectColumn(Column.getColumn("ToolsLogHistorySettings", "MAX_HISTORY_COUNT"));
			select.setCriteria(cri);
			// Only the first matching row is read, so if a customer has several rows, the others
			// are ignored.
			DataObject dataObj = SyMUtil.getPersistence().get(select);
			if(!dataObj.isEmpty()){
				Row row = dataObj.getFirstRow("ToolsLogHistorySettings");
				count = (Integer) row.get("MAX_HISTORY_COUNT");
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while getting data from table ToolsLogHistorySettings ", e);
		}
		return count;
	}

	/**
	 * Passes a null limit. On an existing row this writes null into MAX_HISTORY_COUNT. On a new
	 * row the column is left unset.
	 */
	public static void updateSystemToolsHistorySettings(Long custId){
		updateSystemToolsHistorySettings(custId, null);
	}

	/**
	 * Acts as an upsert keyed on CUSTOMER_ID and does nothing for a null customer. Unlike the
	 * insert branch, the update branch writes maxHistory even when it is null.
	 */
	public static void updateSystemToolsHistorySettings(Long custId, Integer maxHistory){
		try{
			if(custId!=null){
				Criteria updateCri = new Criteria(Column.getColumn("ToolsLogHistorySettings", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
				DataObject updateDO = SyMUtil.getPersistence().get("ToolsLogHistorySettings", updateCri);
				if(!updateDO.isEmpty()){
					Row r = updateDO.getRow("ToolsLogHistorySettings");
					r.set("MAX_HISTORY_COUNT", maxHistory);
					updateDO.updateRow(r);
				}else{
					Row r = new Row("ToolsLogHistorySettings");
					r.set("CUSTOMER_ID", custId);
					if(maxHistory!=null){
						r.set("MAX_HISTORY_COUNT", maxHistory);
					}
					updateDO.addRow(r);
				}
				// A single update call persists either the modified row or the newly added row
				// held in updateDO.
				SyMUtil.getPersistence().update(updateDO);
			}
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception while updating System Tools History settings ", ex);
		}
	}

	/**
	 * Passing a null criteria fetches every settings row. deleteLogFiles catches its own
	 * exceptions, so a failure for one customer does not stop the loop for the others.
	 */
	public static void deleteLogFilesForAllCustomers(){
		try{
			String tableName = "ToolsLogHistorySettings";
			DataObject toolsHistDo = SyMUtil.getPersistence().get(tableName, (Criteria)null);
			Iterator it = toolsHistDo.getRows(tableName);
			while(it.hasNext()){
				Row histRow = (Row)it.next();
				Long custId = (Long)histRow.get("CUSTOMER_ID");
				Integer maxCount = (Integer)histRow.get("MAX_HISTORY_COUNT");
				deleteLogFiles(custId, maxCount);
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while deleting tools log files", e);
		}
	}

	/**
	 * Clears older Tools_Log files and history entries of all resources in the customer,
	 * keeping only the latest maxHistCount per configuration and resource.
	 */
	public static void deleteLogFiles(Long customerID, Integer maxHistCount){
		// baseDir is the root that each relative LOG_FILE_PATH is resolved against when files are
		// deleted below.
		RelationalAPI relApi = RelationalAPI.getInstance();
		String baseDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
		Connection conn = null;
		DataSet aggregateDS = null; 
		String fs = File.separator;
		try{
			// One connection serves both the aggregate query and every per-pair query. It is
			// closed in the outer finally, after the aggregate DataSet.
			conn = relApi.getConnection();
			Table statusTable = Table.getTable("ToolStatusHistory");
			Table configTable = Table.getTable("AppliedConfigHistory");
			SelectQuery aggregateQuery = new SelectQueryImpl(statusTable);
			// The joins chain status history to config history, then to the collection, then to
			// the customer, then to the settings. The inner join on ToolsLogHistorySettings drops
			// customers that have no settings row.
			aggregateQuery.addJoin(new Join(statusTable, configTable, new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
			aggregateQuery.addJoin(new Join(configTable, Table.getTable("CfgDataToCollection"), new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			aggregateQuery.addJoin(new Join(Table.getTable("CfgDataToCollection"), Table.getTable("CollnToCustomerRel"), new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
			aggregateQuery.addJoin(new Join(Table.getTable("CollnToCustomerRel"), Table.getTable("ToolsLogHistorySettings"), new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN));
			Column configDataIdCol = Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID");
			Column resourceIdCol = Column.getColumn("AppliedConfigHistory", "RESOURCE_ID");
			Column customerIdCol = Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID");
			// COUNT over CONFIG_DATA_ID gives the number of history entries in each
			// resource/configuration group. It is used only in the HAVING condition.
			Column funCol = configDataIdCol.count();

			// Only groups holding more entries than the limit are returned. For example, with a
			// limit of 5, a pair with 7 entries is trimmed and a pair with exactly 5 is skipped.
			Criteria aggregateCri = new Criteria(funCol, maxHistCount, QueryConstants.GREATER_THAN);
			Criteria cri = new Criteria(customerIdCol, customerID , QueryConstants.EQUAL);
			aggregateQuery.setCriteria(cri);
			List colList = new ArrayList();
			colList.add(configDataIdCol);
			colList.add(resourceIdCol);
			aggregateQuery.addSelectColumns(colList);
			List grpList = new ArrayList();
			grpList.add(resourceIdCol);
			grpList.add(configDataIdCol);
			// Passing the count criteria to the GroupByClause applies it after grouping, as a
			// HAVING clause, rather than as a row filter.
			GroupByClause grp = new GroupByClause(grpList, aggregateCri);
			aggregateQuery.setGroupByClause(grp);

			aggregateDS = relApi.executeQuery(aggregateQuery, conn);
			// The generated SQL is logged at INFO on every run.
			logger.log(Level.INFO, "Tools Log Delete Task Query : "+RelationalAPI.getInstance().getSelectSQL(aggregateQuery));

			/*Query to get the log files for a particular resource and configuration, latest first.
			 * Together with the count check in the loop below, only the latest maxHistCount
			 * log files are kept per configuration per resource.
			 * */
			SelectQuery toolsLogQuery = new SelectQueryImpl(statusTable);
			// The query below is built once and reused for each qualifying pair. Only its criteria
			// change per iteration.
			DataSet toolsLogDS = null;
			toolsLogQuery.addJoin(new Join(statusTable,configTable, new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
			Column configHistoryIdCol = Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
			Column logFilePathCol = Column.getColumn("ToolStatusHistory", "LOG_FILE_PATH");
			Column statusHistoryIdCol = Column.getColumn("ToolStatusHistory", "HISTORY_ID");
			List toolsLogColList = new ArrayList();
			toolsLogColList.add(configDataIdCol);
			toolsLogColList.add(resourceIdCol);
			toolsLogColList.add(configHistoryIdCol);
			toolsLogColList.add(logFilePathCol);
			toolsLogColList.add(statusHistoryIdCol);
			toolsLogQuery.addSelectColumns(toolsLogColList);    
			// With the newest HISTORY_ID first, the rows skipped in the loop are the newest ones,
			// and those are the ones kept.
			SortColumn sc = new SortColumn("AppliedConfigHistory", "HISTORY_ID", false); //Latest history first
			toolsLogQuery.addSortColumn(sc);

			// The positional indexes 1 and 2 follow the select order of the aggregate query:
			// CONFIG_DATA_ID first, then RESOURCE_ID.
			while(aggregateDS.next()){
				Long configID = (Long)aggregateDS.getValue(1);
				Long resID = (Long)aggregateDS.getValue(2);

				Criteria configCri = new Criteria(configDataIdCol, configID,QueryConstants.EQUAL);
				Criteria resCri = configCri.and(resourceIdCol, resID,QueryConstants.EQUAL); 
				// setCriteria replaces the previous pair's criteria, so each execution returns
				// only the rows for the current configuration and resource.
				toolsLogQuery.setCriteria(resCri);
				toolsLogDS = relApi.executeQuery(toolsLogQuery,conn);

				// A failure inside one pair is logged and the outer loop moves on to the next
				// pair. Files and rows already deleted for the failing pair stay deleted.
				try{
					// i counts rows in newest-first order. For example, with a limit of 3 and 5
					// rows, rows 1 to 3 are skipped and rows 4 and 5 are deleted.
					int i=0;
					while(toolsLogDS.next()){
						i++;
						if(i<=maxHistCount){
							continue;
						}
						// HISTORY_ID is selected from both joined tables. The inner join makes the
						// two values equal, so reading either one by name gives the same id.
						Long histID = (Long)toolsLogDS.getValue("HISTORY_ID");
						String logFileDbPath = (String)toolsLogDS.getValue("LOG_FILE_PATH");
						// The delete criteria targets the AppliedConfigHistory row. It runs even
						// when no file was found on disk, so the history row is removed
						// regardless.
						Criteria delCri = new Criteria(configHistoryIdCol, histID,QueryConstants.EQUAL);

						// A null path, an empty path and the literal "Not Available" all mean no
						// file was recorded, so only the database row is removed.
						if(logFileDbPath!=null&&!logFileDbPath.equals("")&&!logFileDbPath.equals("Not Available")){
							// Stored paths use forward slashes. For example, "a/b.txt" becomes
							// baseDir + separator + "a\b.txt" on Windows and stays "a/b.txt"
							// elsewhere.
							String logFilePath = baseDir + fs + logFileDbPath.replace("/", fs);
							// The directory check keeps a path that resolves to a folder from
							// being passed to deleteFile.
							if(ApiFactory.getFileAccessAPI().isFileExists(logFilePath)&&!ApiFactory.getFileAccessAPI().isDirectory(logFilePath)){
								ApiFactory.getFileAccessAPI().deleteFile(logFilePath);
							}
						}

						//Delete entries from the table also
						DataAccess.delete(delCri);
					}
				}catch(Exception e){
					logger.log(Level.WARNING, "Exception while deleting Tools_Log files ",e);
				}finally{
					// A new DataSet is opened for each pair, so it is closed here every iteration
					// rather than once at the end.
					if(toolsLogDS!=null){
						try {
							toolsLogDS.close();
						} catch (Exception e) {
							logger.log(Level.WARNING, "Exception while closing DataSet ",e);
						}
					}
				}

			}

		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception while deleting Tools_Log Files ", ex);
		}finally{
			// The aggregate DataSet is closed before the connection it was read from.
			if(aggregateDS!=null){
				try {
					aggregateDS.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while closing DataSet ",e);
				}
			}
			if(conn!=null){
				try {
					conn.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while closing connection ",e);
				}
			}
		}
	}	

	public static void deleteLogFilesForCollection(Long collectionId){
		try{
			// The collection's log folder is Tools_Log/<collectionId> under the owning customer's
			// server data directory.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
			String toolsLogPath = getToolsLogDirectory(customerId)+File.separator+collectionId;
			SelectQuery toolsLogQuery = new SelectQueryImpl(Table.getTable("ToolStatusHistory"));
			toolsLogQuery.addJoin(new Join(Table.getTable("ToolStatusHistory"), Table.getTable("AppliedConfigHistory"), new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
			toolsLogQuery.addJoin(new Join(Table.getTable("AppliedConfigHistory"), Table.getTable("CfgDataToCollection"), new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			toolsLogQuery.addSelectColumn(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"));
			toolsLogQuery.setCriteria(new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
			// The history rows are fetched before the folder is removed, but they are deleted only
			// after that removal succeeds.
			DataObject toolsLogDO = SyMUtil.getPersistence().get(toolsLogQuery);

			// If the folder does not exist or deleteDirectory returns false, no history rows are
			// deleted for the collection.
			if(ApiFactory.getFileAccessAPI().isFileExists(toolsLogPath)){
				Boolean deleted = ApiFactory.getFileAccessAPI().deleteDirectory(toolsLogPath);
				if(deleted){
					logger.log(Level.INFO, "System Tools Log files for the collection "+collectionId+" were deleted");
					if(!toolsLogDO.isEmpty()){
						// Only the AppliedConfigHistory rows from the joined result are deleted,
						// one at a time.
						Iterator it = toolsLogDO.getRows("AppliedConfigHistory");
						while(it.hasNext()){
							Row row = (Row)it.next();
							DataAccess.delete(row);
						}
					}
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while deleting Tools_Log files For Collection "+collectionId, e);
		}
	}

	/**
	 * Unlike the collection and customer variants, this method deletes individual files resolved
	 * from LOG_FILE_PATH under the client data parent directory. It does not remove a whole
	 * folder.
	 */
	public static void deleteLogFilesForResource(Long resourceId){
		String basePath = DCMetaDataUtil.getInstance().getClientDataParentDir();
		String fs = File.separator;
		try{
			Table configHistoryTable = Table.getTable("AppliedConfigHistory");
			Table toolStatusTable = Table.getTable("ToolStatusHistory");
			SelectQuery queryForToolsLogEntry = new SelectQueryImpl(toolStatusTable);

			Column configHistoryIdCol =  Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
			Column statusHistoryIdCol =  Column.getColumn("ToolStatusHistory", "HISTORY_ID");
			Column logFilePathCol = Column.getColumn("ToolStatusHistory", "LOG_FILE_PATH");

			List colList = new ArrayList();
			colList.add(configHistoryIdCol);
			colList.add(statusHistoryIdCol);
			colList.add(logFilePathCol);

			queryForToolsLogEntry.addSelectColumns(colList);    

			queryForToolsLogEntry.addJoin(new Join(toolStatusTable ,configHistoryTable, new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));

			Criteria deleteCriteria = new Criteria(Column.getColumn("AppliedConfigHistory", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL) ;
			queryForToolsLogEntry.setCriteria(deleteCriteria);

			DataObject toolsLogObject = SyMUtil.getPersistence().get(queryForToolsLogEntry);

			// If the resource has no history, there is nothing to delete and the method returns
			// without touching the file system.
			if(!toolsLogObject.isEmpty()){
				Iterator ite = toolsLogObject.getRows("ToolStatusHistory");
				while(ite.hasNext()){
					Row logFileRow = (Row)ite.next();
					Long histID = (Long)logFileRow.get("HISTORY_ID");
					String logFileEntry = (String)logFileRow.get("LOG_FILE_PATH");
					Criteria delCri = new Criteria(configHistoryIdCol, histID,QueryConstants.EQUAL);

					// This applies the same rules for missing paths, "Not Available", slash
					// conversion and directories as deleteLogFiles. The database row is deleted
					// even when no file existed.
					if(logFileEntry!=null&&!logFileEntry.equals("")&&!logFileEntry.equals("Not Available")){
						String logFilePath = basePath + fs + logFileEntry.replace("/", fs);
						if(ApiFactory.getFileAccessAPI().isFileExists(logFilePath)&&!ApiFactory.getFileAccessAPI().isDirectory(logFilePath)){
							ApiFactory.getFileAccessAPI().deleteFile(logFilePath);
						}
					}
					//Delete entries from the table
					DataAccess.delete(delCri);
				}
			}

		}catch(Exception e){
			logger.log(Level.WARNING,"Exception while deleting Tools_Log files which belong to the resource "+resourceId,e);
		}
	}

	/**
	 * getToolsLogDirectory is called outside the try block, so any exception it throws reaches the
	 * caller instead of being logged here.
	 */
	public static void deleteLogFilesForCustomer(Long customerId){
		String logFilePath = getToolsLogDirectory(customerId);
		try{
			if(ApiFactory.getFileAccessAPI().isFileExists(logFilePath)){
				// The customer's entire Tools_Log folder is removed in one call. History rows are
				// queried and deleted only if that removal succeeds.
				boolean deleted = ApiFactory.getFileAccessAPI().deleteDirectory(logFilePath);
				if(deleted){
					logger.log(Level.INFO, "Sytem Tools Log File "+logFilePath+"deleted which belongs to the customer "+customerId);
					Table statusTable = Table.getTable("ToolStatusHistory");
					Table configTable = Table.getTable("AppliedConfigHistory");
					SelectQuery query = new SelectQueryImpl(statusTable);
					query.addJoin(new Join(statusTable, configTable, new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
					query.addJoin(new Join(configTable, Table.getTable("CfgDataToCollection"), new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
					query.addJoin(new Join(Table.getTable("CfgDataToCollection"), Table.getTable("CollnToCustomerRel"), new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));

					//What to be deleted Columns
					Column statusHistoryIdCol =  Column.getColumn("ToolStatusHistory", "HISTORY_ID");
					Column configHistoryIdCol =  Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
					query.addSelectColumn(statusHistoryIdCol);
					query.addSelectColumn(configHistoryIdCol);

					//Condition to be satisfied
					Criteria cri = new Criteria(new Column("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
					query.setCriteria(cri);

					DataObject historyObject = SyMUtil.getPersistence().get(query);

					//Delete history entries
					if(!historyObject.isEmpty()){
						// Each AppliedConfigHistory row in the joined result is deleted
						// individually.
						Iterator it = historyObject.getRows("AppliedConfigHistory");
						while(it.hasNext()){
							Row currRow = (Row) it.next();
							DataAccess.delete(currRow);
						}
					}
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while deleting Tools_LogFiles Entries for the Customer"+customerId ,e);
		}

	}

	/**
	 * Selects history rows for resources that belong to the customer, have the given
	 * DOMAIN_NETBIOS_NAME, and have RESOURCE_TYPE equal to 1. For each row it deletes the file, if
	 * one is recorded, and then the history row.
	 */
	public static void deleteLogFilesForDomain(Long custId, String domainName){
		String basePath = DCMetaDataUtil.getInstance().getClientDataParentDir();
		String fs = File.separator;
		try{
			Table statusTable = Table.getTable("ToolStatusHistory");
			Table configTable = Table.getTable("AppliedConfigHistory");
			SelectQuery query = new SelectQueryImpl(statusTable);
			query.addJoin(new Join(statusTable, configTable, new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join(configTable, Table.getTable("Resource"), new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));

			//What to be deleted Columns
			Column statusHistoryIdCol =  Column.getColumn("ToolStatusHistory", "HISTORY_ID");
			Column configHistoryIdCol =  Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
			Column logFilePathCol = Column.getColumn("ToolStatusHistory", "LOG_FILE_PATH");
			query.addSelectColumn(statusHistoryIdCol);
			query.addSelectColumn(configHistoryIdCol);
			query.addSelectColumn(logFilePathCol);

			//Condition to be satisfied
			Criteria cri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL,false);
			// The domain, customer and type conditions are ANDed, so a resource must match all
			// three to be included.
			cri = cri.and(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
			cri = cri.and(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL);
			query.setCriteria(cri);

			DataObject historyObject = SyMUtil.getPersistence().get(query);

			//Delete log files and history entries
			if(!historyObject.isEmpty()){
				Iterator ite = historyObject.getRows("ToolStatusHistory");
				while(ite.hasNext()){
					Row logFileRow = (Row)ite.next();
					Long histID = (Long)logFileRow.get("HISTORY_ID");
					String logFileEntry = (String)logFileRow.get("LOG_FILE_PATH");
					Criteria delCri = new Criteria(configHistoryIdCol, histID,QueryConstants.EQUAL);
					// This uses the same checks as the resource variant: empty or "Not Available"
					// paths skip the file step, and directories are never passed to deleteFile.
					if(logFileEntry!=null&&!logFileEntry.equals("")&&!logFileEntry.equals("Not Available")){
						String logFilePath = basePath + fs + logFileEntry.replace("/", fs);
						if(ApiFactory.getFileAccessAPI().isFileExists(logFilePath)&&!ApiFactory.getFileAccessAPI().isDirectory(logFilePath)){
							ApiFactory.getFileAccessAPI().deleteFile(logFilePath);
						}
					}
					//Delete entries from the table
					DataAccess.delete(delCri);
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while deleting Tools_LogFiles & Entries for the domain "+domainName+" of customer "+custId ,e);
		}

	}

	/**
	 * Builds <serverDataDir for the customer>/Tools_Log without checking that the folder exists.
	 * Callers check existence themselves before deleting.
	 */
	public static String getToolsLogDirectory(Long custId){
		String fs = File.separator;
		String logFilePath = DCMetaDataUtil.getInstance().getServerDataDir(custId)+fs+"Tools_Log";
		return logFilePath;
	}
}
