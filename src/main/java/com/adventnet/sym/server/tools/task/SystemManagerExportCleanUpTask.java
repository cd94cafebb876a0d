/*
 * Trims each customer's export directory and export history according to the rows of
 * SystemManagerExportSettings. For each settings row, executeTask runs four steps in order:
 * age-based deletion when IS_MAX_DAYS_ENABLED is 1, removal of the export directory's temp
 * subfolder, size-based deletion when IS_MAX_SPACE_ENABLED is 1, and removal of empty subfolders.
 * Age-based deletion backs up the matching SystemManagerExportHistory rows, deletes those rows and
 * then deletes their files. Size-based deletion measures the directory on disk, picks history rows
 * until the excess is covered, deletes their files and then their rows. Failures are logged rather
 * than rethrown.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.registry.RemRegistryFileDataHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.BackUpUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemManagerExportCleanUpTask implements SchedulerExecutionInterface {
	
	public static final String TASK_NAME="SystemManagerExportCleanUpTask";
	private Logger logger = Logger.getLogger("SystemManagerLogger");
	
	@Override
	public void executeTask(Properties taskProps) {
		Long startTime = System.currentTimeMillis();
		logger.log(Level.INFO, "######################## System Manager Export Cleanup Task is invoked at {0} ########################",startTime);
		try{
			try{
				String tableName = "SystemManagerExportSettings";
				Criteria custCrit=null;
				
				// A null criteria fetches every settings row, so the loop below handles each
				// customer that has a settings row.
				DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
				
				if(!resultDO.isEmpty()){
					Iterator SystemManagerSettingsItr = resultDO.getRows(tableName);
					while(SystemManagerSettingsItr.hasNext()){
						Row systemManagerSetRow = (Row)SystemManagerSettingsItr.next();
						logger.log(Level.FINE," -> SystemManager Settings row : "+systemManagerSetRow);
						Long customerId =(Long) systemManagerSetRow.get("CUSTOMER_ID");
						Integer isMaxDaysEnabled = (Integer)systemManagerSetRow.get("IS_MAX_DAYS_ENABLED");
						// A null flag column makes intValue() throw; the catch at the end of this
						// block then ends the loop, so later customers are not processed in that
						// run.
						if(isMaxDaysEnabled.intValue() == 1) {
							Integer numOfDays=(Integer)systemManagerSetRow.get("NUM_OF_DAYS");
							logger.log(Level.INFO,"******************* Delete on Number of Days *******************");
							deleteExportOnDays(numOfDays,customerId);
						}
						// Runs whatever the flags are, after age-based deletion and before the
						// folder is measured, so the size check below does not count temp content.
						clearExportDataFromTempFolder(customerId);
						Integer isMaxSpaceEnabled = (Integer)systemManagerSetRow.get("IS_MAX_SPACE_ENABLED");
						if(isMaxSpaceEnabled.intValue() == 1) {
							Integer maxSpaceAllocated=(Integer)systemManagerSetRow.get("MAX_SPACE"); 
							logger.log(Level.INFO,"******************* Delete on Number of Max Space *******************");
							deleteFilesOnSize(customerId,maxSpaceAllocated);
						}
						// Runs last so that folders emptied by the file deletions above can also
						// be removed.
						deleteEmptyFolder(customerId);
					}
				}
			}catch(Exception ex){
				logger.log(Level.WARNING, " Caught exception while executing SystemManagerSetRow Cleanup Task."+ex);
			}
		}catch(Exception ex){
			logger.log(Level.WARNING, "Caught exception while executing System Manager Export Cleanup Task.", ex);
		}
		//Log the end time of the export cleanup task
		Long endTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO, "######################## System Manager Export Cleanup Task is completed at "+endTime+" ########################");
	}
	
	public void stopTask() throws Exception {

	}
	
	public String toString() {
		return TASK_NAME;
	}
	
	
	
	/**
	 * Sums the bytes of every file under the customer's export directory, including files with no
	 * history row, and passes that total with the limit to deleteExportFiles.
	 */
	private void deleteFilesOnSize(Long custId,Integer exportMaintaingSize) {
		/**
		 * Deletes the export files based on the size from the specific folder
		 */
		String sourceMethod="SystemManagerExportCleanUpTask::deleteFilesOnSize";
		try {
			String server_home = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(custId);
			long folderSize = getFolderSize(new File(server_home));
			logger.log(Level.FINE, sourceMethod+"The total size of the folder"+folderSize);
			deleteExportFiles(folderSize,exportMaintaingSize, custId);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.WARNING, sourceMethod + "Exception Occured while Deleting export files based on size" + e);
		}
	}
	
	private void deleteExportFiles(Long totalFileSize,Integer storageLimit,Long customerID) throws Exception {
		/**
		 * Deletes the files one by one
		 */
		String sourceMethod="SystemManagerExportCleanUpTask::deleteExportFiles";
		try{
			// The limit is read as gigabytes of 1024^3 bytes, so a limit of 2 becomes 2147483648
			// bytes; the 1024L factors keep the product in long arithmetic.
			Long exportSizeinBytes = storageLimit.longValue() * 1024L * 1024L * 1024L;
			// Nothing is deleted when the folder is at or under the limit.
			if(totalFileSize > exportSizeinBytes) {
				Long sizeToDelete = totalFileSize - exportSizeinBytes;
				
				SelectQuery Query = new SelectQueryImpl(Table.getTable("SystemManagerExportHistory"));
				Query.addSelectColumn(Column.getColumn(null, "*"));
				// Ascending UNIQUE_ID means lower IDs are considered first for deletion.
				Query.addSortColumn(new SortColumn("SystemManagerExportHistory", "UNIQUE_ID", true));
				Criteria criteria2 =  new Criteria(Column.getColumn("SystemManagerExportHistory", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
				Query.setCriteria(criteria2);
				DataObject dataObject = SyMUtil.getPersistence().get(Query);
				
				logger.log(Level.FINE,sourceMethod+" -> DataObejct "+dataObject);
				Iterator ite = dataObject.getRows("SystemManagerExportHistory");
				ArrayList filesDelList =new ArrayList();
				ArrayList exportList =new ArrayList();
				while(ite.hasNext()){
					Row r	= (Row) ite.next();
					logger.log(Level.FINE,sourceMethod+" -> Row of SystemManagerExportHistory"+r);
					Long fileSize =	(Long)r.get("FILE_SIZE");
					Integer uniqueID	=	(Integer)r.get("UNIQUE_ID");
					String filePath	=	(String)r.get("FILE_LOCATION");
					Integer fileStatus	=	(Integer)r.get("FILE_STATUS");
					// Rows are picked greedily: a row is taken only if its size fits in the
					// remaining excess and FILE_STATUS is not 1, so a larger row is skipped while
					// a later smaller one may still be taken. For an excess of 500 and sizes 300,
					// 400 and 150, it takes 300 (200 left), skips 400, takes 150 (50 left), so the
					// freed total can stay below the excess.
					if(sizeToDelete >= fileSize && fileStatus.intValue() != 1){
						filesDelList.add(filePath);
						exportList.add(uniqueID);
						sizeToDelete = sizeToDelete - fileSize;
						logger.log(Level.FINE,sourceMethod+" -> Remaining size to be deleted "+sizeToDelete);
					}
				}
				logger.log(Level.INFO,  sourceMethod+" -> Unique ID File List to be Deleted - "+exportList.toString());
				boolean check=true;
				// Passing true makes deletefiles also remove the history rows for the picked IDs.
				this.deletefiles(filesDelList,exportList,check);
			}
		}catch (Exception e) {
			logger.log(Level.WARNING,"{0} Exception while deleting ExportFiles : {1}",new Object[]{sourceMethod,e});
		}	
	}

	/**
	 * Deletes each listed path that exists on disk; an exception for one file is logged and the
	 * loop goes on with the next. When check is true, rows are removed for every ID in the list,
	 * whether or not its file existed.
	 */
	private void deletefiles(ArrayList fileListToDelete,ArrayList uniqueIDList, boolean check) throws Exception {
		String sourceMethod= "SystemManagerExportCleanUpTask::deletefiles";
		try {
			Iterator itr = fileListToDelete.iterator();
			while(itr.hasNext()) {
				String filePath = itr.next().toString();
				try {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
						logger.log(Level.INFO,sourceMethod + "Export file deleted sucessfully and the filePath is : "+filePath);
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, sourceMethod + "Exception occured While deleting Export files" + e);
				}
			}
			// Callers pass false when they have already deleted the rows, as deleteExportOnDays
			// does.
			if(check == true) {
				//delete the export row in the SystemManagerExport Table for those which are deleted.
				this.deleteSystemManagerExportRow(uniqueIDList);
			}
		}catch (Exception e) {
			logger.log(Level.WARNING, sourceMethod + " -> Exception while deleting file : ", e);
		}
	}

	private void deleteSystemManagerExportRow(ArrayList uniqueIDList) throws DataAccessException{
		logger.log(Level.INFO, "The UNIQUE_ID List to be updated "+uniqueIDList);
		// Matches all history rows whose UNIQUE_ID is in the list, regardless of customer.
		Criteria delCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "UNIQUE_ID"),
											uniqueIDList.toArray(), QueryConstants.IN);
		DataAccess.delete("SystemManagerExportHistory", delCrit);
		logger.log(Level.INFO, "Deleted the rows uniqueIDList in SystemManagerExportHistory table");
	}

	/**
	 * Recursive sum of file lengths; listFiles gives null for a path that is not a readable
	 * directory, which makes the length access throw and sends the caller to its catch block.
	 */
	private long getFolderSize(File folder) {
		long totalSize = 0;
		File[] fileList = folder.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				totalSize = totalSize + getFolderSize(fileList[i]);
			}
			else {
				totalSize = totalSize + fileList[i].length();
			}
		}
		return totalSize;
	}
	
	private void deleteExportOnDays(Integer noOfDays, Long customerID) {
		/**
		 * Deletes the Files in the ExportHistory tables which has the noOfDays less than the 
		 * current time. Deletes the entries that matches the delete criteria.
		 */
		String sourceMethod="SystemManagerExportCleanUpTask::deleteExportOnDays";
		Long startTime = System.currentTimeMillis();
		// A null or -1 day count turns off age-based deletion for this customer.
		if(noOfDays == null || noOfDays == -1) {
			return; 
		}
		try {
	/* The below calendar code subtracts noOfDays days from the current time
	 * to get the deletion cutoff time
	 */
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startTime);
			// Going back noOfDays calendar days from now gives the cutoff; with 30 days, rows
			// whose EXPORT_TIME is strictly earlier than 30 days ago match.
			cal.add(Calendar.DATE,-1*noOfDays);
			long deletionTime = ((cal.getTime()).getTime());
	
	/**
	 * The below block of code selects all rows in the ExportHistory Table having EXPORT_TIME less than
	 * the deletionTime and then deletes that entries in the ExportHistory Table
	 */

			SelectQuery Query = new SelectQueryImpl(Table.getTable("SystemManagerExportHistory"));
			Criteria criteria1 = new Criteria(Column.getColumn("SystemManagerExportHistory", "EXPORT_TIME"), deletionTime,QueryConstants.LESS_THAN);	
			Criteria criteria2=new Criteria(Column.getColumn("SystemManagerExportHistory", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
			criteria2=criteria2.and(criteria1);
			Query.addSelectColumn(Column.getColumn(null, "*"));
			SortColumn exportTimeCol = new SortColumn(Column.getColumn("SystemManagerExportHistory","EXPORT_TIME"), true);
			Query.addSortColumn(exportTimeCol);
			Query.setCriteria(criteria2);
			DataObject dataObject = SyMUtil.getPersistence().get(Query);
			ArrayList uniqIDList =new ArrayList();
			ArrayList filesDelList =new ArrayList();
			logger.log(Level.FINE, "The dataObject of the SystemManagerExportHistory"+" is "+dataObject);
			Iterator ite = dataObject.getRows("SystemManagerExportHistory");
			while(ite.hasNext()){
				Row r	= (Row) ite.next();
				uniqIDList.add((Integer) r.get("UNIQUE_ID"));
				filesDelList.add((String)r.get("FILE_LOCATION"));
			}
			Criteria delCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "UNIQUE_ID"),
					uniqIDList.toArray(), QueryConstants.IN);
			// The backup query reuses the same UNIQUE_ID criteria as the delete, so it copies
			// exactly the rows about to be removed.
			SelectQuery querybackUp  = getSelectQuery();
                        querybackUp.setCriteria(delCrit);
                        logger.log(Level.INFO,"SystemManagerExport BackUp selectQuery:"+querybackUp);
			BackUpUtil dcCleanBackUp = ApiFactoryProvider.getBackUpUtil();
			// The backup is written before the delete, so the rows can be kept even though their
			// files are removed below.
			String filename =dcCleanBackUp.executeBackUp("SystemManagerExport","SystemManagerExportHistory",querybackUp,null, false);
			try{
				DataAccess.delete("SystemManagerExportHistory", delCrit);
				logger.log(Level.INFO, "SystemManagerExportHistory entries beyond "+noOfDays+" days has been deleted");
			}
			catch(Exception e){
				logger.log(Level.WARNING, "Error while Deleting SystemManagerExportHistory Clean Up.."+e);
				// If the row delete fails, the most recent backup file is removed when
				// executeBackUp returned a non-empty name.
				if(!filename.equals("")){
					dcCleanBackUp.deleteRecentFile();
				}
			}
			logger.log(Level.INFO, "Unique ID of Files to be deleted on Days count - "+uniqIDList.toString());
			// Runs even when the row delete failed, since that failure is caught above. False is
			// passed because the rows were already handled here.
			this.deletefiles(filesDelList, uniqIDList,false);
		}catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while executing deleteExportOnDays - {0}", ex);
		}
	}
	
	/**
	 * Lists each history column explicitly, sorted by UNIQUE_ID descending; the caller adds the
	 * row criteria before using it.
	 */
	public SelectQuery getSelectQuery(){
		SelectQuery querybackUp  = new SelectQueryImpl(Table.getTable("SystemManagerExportHistory"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "RESOURCE_ID", "RESOURCE_ID"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "UNIQUE_ID", "UNIQUE_ID"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "SESSION_ID", "SESSION_ID"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "DC_USER_NAME", "DC_USER_NAME"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "TOOL_NAME", "TOOL_NAME"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "EXPORT_TIME", "EXPORT_TIME"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "EXPORT_PATH", "EXPORT_PATH"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "FILE_LOCATION", "FILE_LOCATION"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "FILE_SIZE", "FILE_SIZE"));
            	querybackUp.addSelectColumn(Column.getColumn("SystemManagerExportHistory", "FILE_STATUS", "FILE_STATUS"));
            	SortColumn sortColumn = new SortColumn(Column.getColumn("SystemManagerExportHistory", "UNIQUE_ID"), false);
            	querybackUp.addSortColumn(sortColumn);
		return querybackUp;
	}
	/**
	 * Deletes the customer's whole temp subdirectory under the export directory, if it exists.
	 */
	private void clearExportDataFromTempFolder(Long custId) {		
    	try {
    		logger.log(Level.INFO,"******************* Cleanup Temp Folders *******************");
    		String server_home = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(custId);
    		String dir = server_home + File.separator + "temp";
    		if(ApiFactory.getFileAccessAPI().isDirectory(dir)) {
    			File fileName=new File(dir);
    			File[] fileLists=fileName.listFiles();
				// The count covers only the direct entries of temp, not nested ones.
				logger.log(Level.FINE,"Total Number of files deleted in TEMP folder : "+fileLists.length);
    			ApiFactory.getFileAccessAPI().deleteDirectory(dir);
    		}
    	}catch (Exception e) {
    		logger.log(Level.WARNING,  " -> Exception while deleting file in Temp folder : ", e);
    	}
	}
	
	/**
	 * Removes only direct children of the export directory that contain no entries. A folder whose
	 * only content is an empty subfolder stays until a later run.
	 */
	private void deleteEmptyFolder(Long custId) {
		String exportDir = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(custId);
		File folder = new File(exportDir);
		if (folder.isDirectory()) {
			String[] fileList = folder.list();
			for (int i = 0; i < fileList.length; i++) {
				String delFolder = exportDir + File.separator + fileList[i];
				File innerFolder = new File(delFolder);
				// list() is null for plain files, which are skipped
				String[] innerFileList = innerFolder.list();
				if(innerFileList != null && innerFileList.length == 0) {
					try {
						logger.log(Level.INFO,"Deleting the empty folder - "+delFolder);
						if(ApiFactory.getFileAccessAPI().isDirectory(delFolder)) {
							ApiFactory.getFileAccessAPI().deleteDirectory(delFolder);
						}
					}catch (Exception ex) {
						logger.log(Level.WARNING,  " -> Exception while deleting Empty Folders : ", ex);
					}
				}
			}
		}
	}
}
