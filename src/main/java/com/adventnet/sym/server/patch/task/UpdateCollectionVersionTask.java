/*
 * Reads lists of failed patches and failed files from the task properties, asks PatchConfigUtil
 * which of them now resolve to patches, and raises the collection and target versions of every
 * collection using those patches. Patches come from the failed-patch ids at download status 221
 * plus their dependency patches, and from the failed files. Ordinary and APD collections are
 * merged into one active list and one suspended list. Active collections also get their
 * version-dependent XMLs regenerated, while suspended ones only get the version update. Any
 * exception is logged, not rethrown.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateCollectionVersionTask implements SchedulerExecutionInterface{
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	@Override
	public void executeTask(Properties taskProps) {
		try {
			ArrayList failedPatches = (ArrayList) taskProps.get("failedPatches");
			ArrayList failedFiles = (ArrayList) taskProps.get("failedFiles");
			// collectionID and isBinaryUpdated are passed unchanged to getCollectionByPacthes;
			// collectionID may be null.
			Long collectionID = taskProps.get("collectionID") != "" ? (Long) taskProps.get("collectionID") : null;
			String isBinaryUpdated = (String) taskProps.get("isBinaryUpdated");
			 
			// Ids from both sources are appended without removing duplicates.
			ArrayList patches = new ArrayList();
			 
			if (failedPatches != null && failedPatches.size() > 0) {
				// Of the failed patch ids, only those returned for status 221 are kept. The
				// patches found through their dependencies are then appended.
				ArrayList successPacthes = new PatchConfigUtil().getDownloadPatchByStatusAndLanguage(failedPatches,
						221);
				ArrayList successDependentPatches = new PatchConfigUtil()
						.getPacthesFromDependencyPatches(successPacthes);
				patches.addAll(successPacthes);
				patches.addAll(successDependentPatches);
			}
			if (failedFiles != null && failedFiles.size() > 0) {
				ArrayList successFilePathces = new PatchConfigUtil().getSuccesPatchesFromFailedFiles(failedFiles);
				patches.addAll(successFilePathces);
			}

			// patches is never null here. When both inputs are empty or resolve to nothing, no
			// collection is touched.
			if (patches != null && patches.size() > 0) {

				ArrayList<Long> activeCollections = new ArrayList<Long>();
				ArrayList<Long> suspendedCollections = new ArrayList<Long>();
				HashMap<String, ArrayList<Long>> collections = new PatchConfigUtil()
						.getCollectionByPacthes(patches, collectionID,isBinaryUpdated);
				// Both maps must contain the collections and suspendedCollections keys, because
				// addAll(null) throws NullPointerException, which the outer catch only logs.
				activeCollections.addAll(collections.get("collections"));
				suspendedCollections.addAll(collections.get("suspendedCollections"));

				// APD collections join the same two lists, so one update call covers both kinds.
				HashMap<String, ArrayList<Long>> APDCollections = new PatchConfigUtil()
						.getAPDCollectionByPatches(patches);

				activeCollections.addAll(APDCollections.get("collections"));
				suspendedCollections.addAll(APDCollections.get("suspendedCollections"));

				if (activeCollections.size() > 0) {
					ConfigHandler.getInstance().updateCollectionAndTargetVersions(activeCollections, false, false, true);
					// XML regeneration is limited to active collections and runs only after their
					// versions have been updated.
					ConfigHandler.getInstance().regenerateVersionDependentXMLs(activeCollections);
				}
				if (suspendedCollections.size() > 0) {
					ConfigHandler.getInstance().updateCollectionAndTargetVersions(suspendedCollections, false, false,true);
					 
				}

			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception in UpdateCollectionVersionTask: ", ex);
		}
	}

	

}
