/*
 * Scheduled job that downloads dependencies for packages still waiting on a download, then
 * refreshes patch metadata. executeTask records a start time and asks getYetToDownloadPackages for
 * the package IDs of one flavor whose download status is one of two fixed values. It hands each ID
 * to a DependencyDownloadHelper rooted in a dependency folder under the configured store
 * directory. Each package that downloads, and then each package the helper collected in
 * statusCopiedPackages, gets every one of its patches added or updated through PatchHandler.
 * Product XML and global metadata are regenerated last.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.DependencyDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedhatDependencyDownloadTask implements SchedulerExecutionInterface{

	private Logger logger = Logger.getLogger("PatchManagementLogger");

	@Override
	public void executeTask(Properties taskProps) {
		try {
			long threadID = Thread.currentThread().getId();
			ThreadInfo threadInfo = ManagementFactory.getThreadMXBean().getThreadInfo(threadID);
			logger.log(Level.INFO, "RedhatDependencyDownloadTask : Thread Starts : " + threadInfo.getThreadName());
			long startTime = System.currentTimeMillis();
			// The start time is stored as a DB parameter and also passed to generateProductXML
			// below, so both refer to the same instant of this run.
			PatchUtil.getInstance().setPatchDBParam("REDHAT_DEP_DOWNLOAD_STARTTIME", String.valueOf(startTime));
			Object[] redPackageIDs = getYetToDownloadPackages(32);
			String storeDir = SyMUtil.getSyMParameter("storedir") + File.separator + "linux" + File.separator + "redhat-dependencies";
			DependencyDownloadHelper ddh  = new DependencyDownloadHelper(storeDir);
			// getYetToDownloadPackages returns null, not an empty array, when no rows match or its
			// query throws, so this guard keeps the loop from running at all.
			if(redPackageIDs != null) {
				for(int i=0; i < redPackageIDs.length; i++) {
					// IDs come back as plain Objects from the row values and are cast to Long. A
					// failed download skips the version update here, but the package is still
					// handled below if the helper put it in statusCopiedPackages.
					boolean isDownloadSuccess = ddh.startDownloadOfPatches((Long)redPackageIDs[i]);
					if(isDownloadSuccess) {
						//add PatchVersion for the eligible patches
						Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage((Long)redPackageIDs[i]);
						// addOrUpdatePatchVersion runs once per patch. A package reached both here
						// and through statusCopiedPackages has its patches processed twice.
						for (int j=0; j<patchesList.length; j++){
							PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList[j]);
						}
					}
				}
				//update PatchVersion for the packages the helper marked as copied
				updatePatchVersion(ddh.statusCopiedPackages);
			}
			// Runs even when no packages were pending, since it sits outside the null check. An
			// exception anywhere above skips both regenerations and is only printed.
			PatchHandler.getInstance().generateProductXML(startTime);
			DCMetaDataUtil.getInstance().generateGlobalMetaData();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Sits after the catch, so it is logged whether or not the run failed.
		logger.log(Level.INFO, "Executed Dependency Download Task");
	}

	/*
	 * Add PatchVersion for the patches of the given packages
	 */
	private void updatePatchVersion(HashSet<Long> statusCopiedPackages) {
		// Iterates the helper's set, so each package appears once; an empty set does nothing.
		for(Long packageID : statusCopiedPackages){
			Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(packageID);
			for (int j=0; j<patchesList.length; j++){
				PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList[j]);
			}
		}
	}	

	/*
	 * Get the list of Packages to download their dependencies
	 */
	public Object[] getYetToDownloadPackages(int flavorID) {
		ArrayList pacIDs = new ArrayList();
		try{
			DataObject dataObject=null;
			SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageDownloadStatus"));
			// The inner join keeps only status rows whose package has a PackageInfo row, which
			// lets the flavor filter below apply to PackageInfo.
			Join join = new Join("PackageDownloadStatus","PackageInfo",new String[]{"PACKAGE_ID"},new String[]{"PACKAGE_ID"},Join.INNER_JOIN);
			sq.addJoin(join);
			sq.addSelectColumn(Column.getColumn("PackageDownloadStatus", "*"));
			Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), new Integer[]{224, 225}, Criteria.IN);
			Criteria flavorCrit = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), flavorID, Criteria.EQUAL) ;
			// Both criteria must hold: the status is one of the two listed values and the
			// package's flavor equals flavorID.
			sq.setCriteria(criteria.and(flavorCrit));
			dataObject = SyMUtil.getPersistence().get(sq);
			Iterator itr = dataObject.getRows("PackageDownloadStatus");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				pacIDs.add(row.get("PACKAGE_ID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// If the query throws, the exception is printed and any IDs collected before it are still
		// returned. An empty result becomes null.
		if(pacIDs.size() > 0) {
			return pacIDs.toArray();
		}
		else {
			return null;
		}
	}	

}
