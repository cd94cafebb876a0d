/*
 * Runs a scheduled patch download: it raises the patch_download_inprogress DB parameter, then
 * repeatedly schedules download batches until the PatchDownloadRequest table is read empty, and
 * finally builds collection-to-patch XMLs for the test-group collections of the patches it
 * handled. Each batch drops patches whose PatchStoreLocation row has status 223 with at least 3
 * retries, adds their dependency and post-dependency patches, and hands the set to
 * PatchTaskExecutor with operation type 3. Writes of the in-progress parameter are taken under one
 * static write lock, and the finally block lowers the parameter whenever the loop did not already
 * do so.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDownloadTask implements
		SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private static final String CLASSNAME = "PatchDownloadTask";
	private Logger actionLogger = Logger.getLogger("PatchActionLogger");
	/**
	 * Set by the list constructor but replaced in executeTask by the patchList property, and later
	 * by the patch ids reread from PatchDownloadRequest.
	 */
	private ArrayList patchList = null;

	/**
	 * Static, so every write of patch_download_inprogress by any instance of this task is
	 * serialized against the others; only the write side of the lock is kept.
	 */
	private static ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();

	public PatchDownloadTask(){
	}

	public PatchDownloadTask(final ArrayList patchList){
		this.patchList = patchList;
		this.logger = Logger.getLogger("PatchDownloadTask");
	}

	@Override
	public void executeTask(Properties props) {

		String methodName="executeTask";
		SyMLogger.info(logger, CLASSNAME, methodName, "\n\n\n");
		String logmsg = "\nStarting Requested Patch Download Task.....";
		SyMLogger.info(logger, CLASSNAME, methodName, logmsg);

		// Stays true until the loop finds no pending requests; while it is true, the finally block
		// resets the in-progress parameter, which covers the skipped loop and any exception.
		Boolean downloadInProgress = true;
		// Expects an ArrayList of patch ids under patchList; if it is absent and the loop runs,
		// patchList.toArray() below throws, the outer catch logs it and the parameter is still
		// reset.
		patchList = (ArrayList) props.get("patchList");
		try{
			logger.log(Level.INFO, "Initiating download of requested patches");
            try {
                writeLock.lock();
                // Set before the loop and cleared when the request table is found empty, or at the
                // end of the task if it was not cleared there.
                PatchUtil.getInstance().setPatchDBParam("patch_download_inprogress","true");
                logger.log(Level.INFO, "Updated patch download parameter to true");
            } finally {
                writeLock.unlock();
            }
			ArrayList finalPatchList = new ArrayList();
			// With direct download enabled the loop is skipped, finalPatchList stays empty, and
			// the flag set above is reset at the end of the task.
			if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
				do{
					Properties prop = new Properties();
					prop.put("operationType", new Integer(3));
					prop.put("downloadAgain", "false");
					
					// Remove patches with failed download
					SelectQuery sq = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
					// Failed downloads are rows with STATUS_ID 223 and RETRY_COUNT of 3 or more,
					// limited to the patches of the current batch.
					Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 223, QueryConstants.EQUAL);
					crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "RETRY_COUNT"), 3, QueryConstants.GREATER_EQUAL));
					crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchList.toArray(), QueryConstants.IN));
					sq.setCriteria(crit);
					sq.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
					sq.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
					
					DataObject dobj = SyMUtil.getPersistence().get(sq);
					if(!dobj.isEmpty()){
						ArrayList failedList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "PatchStoreLocation", "PATCHID");
						if(failedList.size()>0){
							// Failed ids leave the batch and their PatchDownloadRequest rows are
							// deleted, so the reread at the end of the loop no longer finds them;
							// a batch of 101 and 102 with 102 failed continues as just 101.
							patchList.removeAll(failedList);
							Criteria delCrit = new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), failedList.toArray(), QueryConstants.IN);
							SyMUtil.getPersistence().delete(delCrit);
						}
					}

					// Accumulates every batch across iterations, so an id requested twice appears
					// twice; it feeds only the test-group lookup after the loop.
					finalPatchList.addAll(patchList);
					
					// The scheduled set is a copy, so dependency ids added below never enter
					// patchList or finalPatchList.
					ArrayList patchesArrayFinal = new ArrayList();
					patchesArrayFinal.addAll(patchList);
					
					PatchConfigUtil patchConfig = new PatchConfigUtil();
					DataObject depPatchDO = patchConfig.getDependencyPatchDO(patchList);
					if(!depPatchDO.isEmpty()){
						ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPatchDO, "PatchDeployDependency", "DEPENDENCYPATCHID");
						patchesArrayFinal.addAll(dependentList);
					}
					DataObject postDepPatchDO = patchConfig.getPostDependencyPatchDO(patchList);
					if(!postDepPatchDO.isEmpty()){
						ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(postDepPatchDO, "PostDependencyPatch", "POSTINSTALLPATCHID");
						patchesArrayFinal.addAll(dependentList);
					}
					
					prop.put("patches", patchesArrayFinal);
					String userName = "DC-SYSTEM-USER";
					prop.put("userName", userName);
					actionLogger.log(Level.INFO, "Patch Download manually initiated for :: " + patchesArrayFinal + "  by ::"+ userName);
					PatchTaskExecutor scheduler = new PatchTaskExecutor(prop);
					// An empty batch schedules nothing; the loop still rereads the request
					// table below. A scheduling failure ends the loop and is logged by the
					// outer handler.
					if (patchesArrayFinal.size()>0) {
						// The TaskDetails row for the returned task id is deleted right after
						// scheduling; a null id skips the delete.
						Long taskId = scheduler.executeNow();
						if(taskId != null) {
							Criteria delcrit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
							DataAccess.delete("TaskDetails", delcrit);
						}
						
					}

					// Rereads every pending request; any rows make their PATCHID values the next
					// batch and the loop repeats, so it ends only when the table is empty or an
					// exception escapes.
					sq = new SelectQueryImpl(Table.getTable("PatchDownloadRequest"));
					sq.addSelectColumn(Column.getColumn("PatchDownloadRequest", "*"));
					DataObject pdrDO = SyMUtil.getPersistence().get(sq);
					if(pdrDO!=null && !pdrDO.isEmpty()){
						this.patchList = EPMPatchUtil.getInstance().getColumnValuesAsList(pdrDO, "PatchDownloadRequest", "PATCHID");
					}else{
						// The flag is cleared here once the request table is empty.
						downloadInProgress = false;
                        try {
                            writeLock.lock();
                            PatchUtil.getInstance().setPatchDBParam("patch_download_inprogress","false");
                            logger.log(Level.INFO, "Updated patch download parameter to false");
                        } finally {
                            writeLock.unlock();
                        }
						break;
					}
				}while(downloadInProgress);
			}
			logger.log(Level.INFO, "Finished download of requested patches");
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// Runs even when direct download skipped the loop, with an empty list in that case.
			ArrayList collList = patchConfigUtil.getTestGroupCollnForPatches(finalPatchList);
			if (collList != null && collList.size()>0) {
				logger.log(Level.INFO, "Generating collection to patch XMLs");
				PatchUtil.getInstance().generateCollToPatchXML(collList);
				logger.log(Level.INFO, "Generated collection to patch XMLs");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING, "Caught exception while invoking Patch Download Update Task.",ex);
		}finally{
			// Lowers the parameter only if the loop did not; a failure here is logged rather than
			// thrown, so the end-of-task log line still runs.
			if(downloadInProgress){
				writeLock.lock();
				try {
					PatchUtil.getInstance().setPatchDBParam("patch_download_inprogress","false");
					logger.log(Level.INFO, "Updated patch download parameter to false");
				} catch (Exception e) {
					logger.log(Level.WARNING, "Caught exception while updating patch download parameter.", e);
				} finally {
					writeLock.unlock();
				}
			}
		}
		logmsg = "\nEnd of Requested Patch Download Task.....";
		SyMLogger.info(logger, CLASSNAME, methodName, logmsg);
	}

}
