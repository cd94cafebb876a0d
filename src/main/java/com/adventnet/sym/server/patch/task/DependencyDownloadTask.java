/*
 * Downloads pending dependency packages for each Linux flavor, updates patch versions for the
 * packages it fetched, then hands off to a follow-up download task and regenerates product and
 * global metadata. executeTask walks a fixed map of flavor IDs. For each flavor it asks
 * getYetToDownloadPackages for the package IDs whose download status is one of two status IDs, and
 * feeds each ID to a DependencyDownloadHelper rooted in that flavor's store directory. Patch
 * versions are updated for each package whose download call returns true, and afterwards for every
 * package the helper lists in statusCopiedPackages.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.DependencyDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to initiate the Dependency Files Download
 *
 */
public class DependencyDownloadTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties taskProps) {
        try {
            long startTime = System.currentTimeMillis();
            // The start time is stored as a DB parameter before any work is done, and the same
            // value is later passed to generateProductXML.
            PatchUtil.getInstance().setPatchDBParam("LINUX_DEP_DOWNLOAD_STARTTIME", String.valueOf(startTime));
            logger.log(Level.INFO, "**********************Executing Dependency Download Task *************************");
            // Each flavor ID maps to the name used in its store directory suffix. HashMap
            // iteration order does not follow insertion order, so the four flavors run in no
            // guaranteed sequence.
            HashMap<Integer, String> flavorMap = new HashMap();
            flavorMap.put(4, "ubuntu");
            flavorMap.put(8, "debian");
            flavorMap.put(16, "centos");
            flavorMap.put(128, "suse");

            for (Map.Entry<Integer, String> flavor : flavorMap.entrySet()) {
                int flavorID = flavor.getKey();
                String flavorName = flavor.getValue();
                logger.log(Level.INFO, "**********************" + flavorName + " Dependency Download Task started *************************");
                Object[] packageIDs = getYetToDownloadPackages(flavorID);
                // Each flavor gets its own directory of the form
                // <storedir>/linux/<name>-dependencies.
                String storeDir = SyMUtil.getSyMParameter("storedir") + File.separator + "linux" + File.separator + flavorName + "-dependencies";
                // A new helper is built for each flavor with that flavor's directory.
                DependencyDownloadHelper ddh = new DependencyDownloadHelper(storeDir);
                // getYetToDownloadPackages returns null rather than an empty array when nothing
                // matches, so this check skips both the downloads and the statusCopiedPackages
                // pass for that flavor.
                if (packageIDs != null) {
                    for (int i = 0; i < packageIDs.length; i++) {
                        // The cast to Long holds because the query collects PACKAGE_ID values as
                        // Long. A false result leaves this package's patches untouched in this
                        // loop.
                        boolean isDownloadSuccess = ddh.startDownloadOfPatches((Long) packageIDs[i]);
                        if (isDownloadSuccess) {
                            // Every patch mapped to a successfully downloaded package gets its
                            // version added or updated.
                            Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage((Long) packageIDs[i]);
                            for (int j = 0; j < patchesList.length; j++) {
                                PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList[j]);
                            }
                        }
                    }
                    // Packages the helper recorded in statusCopiedPackages get the same
                    // patch-version update, so a package that is also in that set is processed
                    // twice.
                    updatePatchVersion(ddh.statusCopiedPackages);
                }
                logger.log(Level.INFO, "**********************" + flavorName + " Dependency Download Task Ended *************************");
            }
            // After all flavors, the follow-up task is handed to the scheduler by class name on
            // its own pool, with an empty user property set.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "RedhatDependencyDownloadTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "redhatDownloadPool");
            Properties userProps = new Properties();
            logger.log(Level.INFO, "RedhatDependencyDownloadTask called from DependencyDownloadTask");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.RedhatDependencyDownloadTask", taskInfoMap, userProps);
            PatchHandler.getInstance().generateProductXML(startTime);
            DCMetaDataUtil.getInstance().generateGlobalMetaData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log(Level.INFO, "**********************Executed Dependency Download Task *************************");
    }

    /**
     * Applies addOrUpdatePatchVersion to every patch of every package in the set; an empty set
     * does nothing.
     */
    private void updatePatchVersion(HashSet<Long> statusCopiedPackages) {
        for (Long packageID : statusCopiedPackages) {
            Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(packageID);
            for (int j = 0; j < patchesList.length; j++) {
                PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList[j]);
            }
        }
    }

    /**
     * Joins PackageDownloadStatus to PackageInfo on PACKAGE_ID and keeps rows whose STATUS_ID is
     * 224 or 225 and whose FLAVOR_ID equals the argument. It collects their PACKAGE_IDs.
     */
    public Object[] getYetToDownloadPackages(int flavorID) {
        ArrayList pacIDs = new ArrayList();
        try {
            DataObject dataObject = null;
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageDownloadStatus"));
            Join join = new Join("PackageDownloadStatus", "PackageInfo", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            sq.addSelectColumn(Column.getColumn("PackageDownloadStatus", "*"));
            Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), new Integer[]{Integer.valueOf(224), Integer.valueOf(225)}, QueryConstants.IN);
            Criteria flavorCrit = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), Integer.valueOf(flavorID), QueryConstants.EQUAL);
            sq.setCriteria(criteria.and(flavorCrit));
            dataObject = SyMUtil.getPersistence().get(sq);
            Iterator itr = dataObject.getRows("PackageDownloadStatus");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                pacIDs.add((Long) row.get("PACKAGE_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when no rows match or the query throws. An exception part way through
        // iteration returns whatever IDs were collected before it.
        if (pacIDs.size() > 0) {
            return pacIDs.toArray();
        }
        return null;
    }
}
