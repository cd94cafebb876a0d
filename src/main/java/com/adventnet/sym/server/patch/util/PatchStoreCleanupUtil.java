/*
 * Decides when the server's patch store needs cleanup and removes patch binaries and their
 * database rows, either from the server store or, when direct download to distribution servers is
 * enabled, from a remote office's download records. Cleanup settings and the direct-download flag
 * are read once per instance, and getInstance builds a new instance on every call, so each call
 * sees current settings. The usual path is getPatchesToBeDeleted or getSuperceededPatchesToCleanup
 * producing "patchId_languageId" strings, then cleanupPatches routing them to one of two private
 * delete paths. The server-store path finishes by queuing an asynchronous task and regenerating
 * product XML and global metadata.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Not a singleton: each getInstance call constructs a new object, so state held here lasts only as
 * long as the caller keeps the reference.
 */
public class PatchStoreCleanupUtil {

    /**
     * Decides which delete path cleanupPatches takes and whether updatePatchStoreDirSize does
     * anything; fixed for the life of the instance.
     */
    private Boolean isDirectDownloadEnabled = Boolean.FALSE;
    /**
     * Read with the keys MAX_SPACE_LIMIT, EMAIL_ADDR and DELETE_PATCHES_BY_PERIOD; a missing
     * numeric key makes Integer.parseInt throw NumberFormatException in the method that reads it.
     */
    public Properties cleanupSettings = null;
    private Logger logger = Logger.getLogger("PatchManagementLogger");

    private PatchStoreCleanupUtil() {
        isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
        cleanupSettings = PatchUtil.getInstance().getPatchCleanupSettings();
    }

    /**
     * Every call reloads the direct-download flag and cleanup settings through the constructor.
     */
    public static PatchStoreCleanupUtil getInstance() {
        return new PatchStoreCleanupUtil();
    }
        
    /**
     * Measures the whole store directory on each call, so the cost grows with the number of files
     * in the store.
     */
    public boolean isServerPatchStoreSizeExceeded() throws Exception
    {
        Integer MAX_SPACE_LIMIT = Integer.parseInt(cleanupSettings.getProperty("MAX_SPACE_LIMIT"));
        String storeSize = getStoreDirSize(getStoreFullPath());       
        // The display size is expected as a number and a unit separated by one space, such as
        // "12.4 GB".
        String[] tempArray = storeSize.split(" ");
        Double tempStore = new Double(tempArray[0]);
        // intValue truncates, so "10.9 GB" is compared as 10.
        int currentStoresize = tempStore.intValue();
        // Only a GB reading is compared with the limit; with limit 10, "12 GB" gives 10 <= 12 and
        // returns true, while "900 MB" returns false whatever the limit.
        if(tempArray[1].equals("GB") && MAX_SPACE_LIMIT <= currentStoresize)
        {
            return true;
        }
        return false;
    }

    /**
     * Resolves the "storedir" parameter; a value starting with ".." is rebuilt against the parent
     * of the current working directory, and any other value is returned unchanged.
     */
    public String getStoreFullPath() {
        String storePath = SyMUtil.getSyMParameter("storedir");
        if (storePath.startsWith("..")) {
            String path = "";
            try {
                File f = new File(".");
                path = f.getCanonicalPath();
                File f1 = new File(path);
                path = f1.getParent();
                // replaceFirst takes a regex, so ".." matches any two characters; because the
                // string starts with "..", those leading two are what is removed. With working
                // directory /srv/app/bin and storedir "../store", the result is /srv/app + /store.
                storePath = storePath.replaceFirst("..", "");
                path = path + storePath;
                storePath = path;
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception in getStoreFullPath method: ", e);
            }
        }
        
        return storePath;
    }
 
    /**
     * Returns the total size of all files under storeDir as a human-readable string; the format
     * comes from PatchUtil.byteCountToDisplaySize and is what isServerPatchStoreSizeExceeded
     * splits.
     */
    public String getStoreDirSize(String storeDir) {
        long size = FileUtils.sizeOfDirectory(new File(storeDir));
        String storeSize = PatchUtil.getInstance().byteCountToDisplaySize(size);
        return storeSize;
 
    }

    /**
     * Does nothing under direct download, because then patches are not kept in the server store.
     * Failures are only logged, so callers never see an exception.
     */
    public void updatePatchStoreDirSize() {
        try {
            if (!isDirectDownloadEnabled) {

                String storePath = getStoreFullPath();
                // Measures through a fresh instance rather than this one; the result is the same
                // since getStoreDirSize uses no instance state.
                String storeSize = PatchStoreCleanupUtil.getInstance().getStoreDirSize(storePath);
                logger.log(Level.FINEST, "Patch Store Dir Size :" + storeSize + ", " + "Patch Store Location Path : " + storePath);
                // The stored value is the display string, such as "3.2 GB", not a byte count.
                SyMUtil.getInstance().updateSyMParameter("PATCH_STORE_DIR_SIZE", storeSize);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Caught exception while updating patch store dir size", e);
        }
    }

    
    /**
     * Builds the notification properties with fixed entries first and then copies the caller's
     * mailProps over them, so a caller key of the same name replaces the default.
     */
    public Properties constructStoreCleanupMailProps(Properties mailProps) throws Exception{
        String EMAIL_ADDR = cleanupSettings.getProperty("EMAIL_ADDR");

        Properties mailContentProps = new Properties();
        mailContentProps.put("PatchCleanup", String.valueOf(104));
        mailContentProps.put("EMAIL", EMAIL_ADDR);
        mailContentProps.put("SUBJECT", I18N.getMsg("dc.patch.util.cleanupsubject"));
        
        Integer MAX_SPACE_LIMIT = Integer.parseInt(cleanupSettings.getProperty("MAX_SPACE_LIMIT"));

            // The limit is shown in GB to match the unit isServerPatchStoreSizeExceeded compares
            // against.
            mailContentProps.put("LimitSpecified", MAX_SPACE_LIMIT + " GB");
        

        // A null or empty mailProps leaves only the defaults.
        if (mailProps != null && mailProps.size()>0) {
            mailContentProps.putAll(mailProps);
        }
        return mailContentProps;
    }
    
    /**
     * Returns the superseded-patch list from EPMPatchUtil unchanged, logging it for tracing.
     */
    public ArrayList getSuperceededPatchesToCleanup() throws Exception{
        ArrayList patchDetails = EPMPatchUtil.getInstance().getCompleteSupersededPatches();
        logger.log(Level.INFO," Patch Store Cleanup, Superseded Patches List  :: " + patchDetails);
        return patchDetails;
    }
    
    /**
     * Selects stored patch/language pairs older than DELETE_PATCHES_BY_PERIOD months that are safe
     * to drop, then adds older dependency patches of those pairs. Each entry is
     * "patchId_languageId", the form both delete paths split on "_".
     */
    public ArrayList getPatchesToBeDeleted() throws Exception{
        Criteria timeCrit = null;
        Calendar now = Calendar.getInstance();
        Integer DELETE_PATCHES_BY_PERIOD = Integer.parseInt(cleanupSettings.getProperty("DELETE_PATCHES_BY_PERIOD"));
        // Moves the cutoff back by whole months; with a period of 3 and today 15 March, patches
        // older than 15 December qualify.
        now.add(Calendar.MONTH,-DELETE_PATCHES_BY_PERIOD); 
        long cleanupBefore =now.getTimeInMillis();
            Criteria cleanupCri = EPMCriteriaProvider.getInstance().getTimeBasedStoreCleanupCri(cleanupBefore);
            // timeCrit is the time-based criteria later handed to getOldDependencyPatches along
            // with the selected IDs.
            timeCrit = cleanupCri;
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
        selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
        // All four joins are LEFT joins so a store row survives even with no status, dependency,
        // post-install or package row; the criteria below then test the joined columns for null.
        Join cpsJoin = new Join("PatchStoreLocation", "CustAffPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(cpsJoin);
        Join pddJoin = new Join("PatchStoreLocation", "PatchDeployDependency", new String[]{"PATCHID"}, new String[]{"DEPENDENCYPATCHID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(pddJoin);
        Join poddJoin = new Join("PatchStoreLocation", "PostDependencyPatch", new String[]{"PATCHID"}, new String[]{"POSTINSTALLPATCHID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(poddJoin);
        Join pkgJoin = new Join("PatchStoreLocation", "SWPackageToPatchRel", new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
        selectQuery.addJoin(pkgJoin);
        // A patch qualifies only if its status is installed or it has no status row at all.
        Criteria statusCri = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_INSTALLED), QueryConstants.EQUAL);
        Criteria cpsStatusCriteria = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
        Criteria pkgCri = new Criteria(Column.getColumn("SWPackageToPatchRel","PATCHID"),null,QueryConstants.EQUAL);
        
        statusCri = statusCri.or(cpsStatusCriteria);
        Criteria pddPatchCriteria = new Criteria(Column.getColumn("PatchDeployDependency", "DEPENDENCYPATCHID"), null, QueryConstants.EQUAL);
        Criteria poddPatchCriteria = new Criteria(Column.getColumn("PostDependencyPatch", "POSTINSTALLPATCHID"), null, QueryConstants.EQUAL);
        // Every condition must hold: old enough, installed or without status, not a dependency of
        // another patch, not a post-install patch of another, and not part of any software
        // package.
        cleanupCri  = cleanupCri.and(statusCri).and(pddPatchCriteria).and(poddPatchCriteria).and(pkgCri);
        selectQuery.setCriteria(cleanupCri);
        // The left joins can repeat one store row per matching joined row; distinct keeps one
        // result per patch and language.
        selectQuery.setDistinct(true);
        
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        ArrayList cleanupPatches = new ArrayList();
        ArrayList cleanupPatchesList = new ArrayList();
        if(!dobj.isEmpty()) {
       
            Iterator rows = dobj.getRows("PatchStoreLocation");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // PATCHID and LANGUAGEID are unboxed from the row; a null in either column would
                // throw here.
                long patchId = (long) row.get("PATCHID");  
                int languageId = (int) row.get("LANGUAGEID");
                // Composite key for the delete paths, such as patch 1234 in language 1 giving
                // "1234_1".
                cleanupPatches.add(String.valueOf(patchId)+"_"+String.valueOf(languageId));
                // Bare IDs for the dependency lookup; a patch stored in two languages appears
                // twice here.
                cleanupPatchesList.add(patchId);
            }
        }
        //fetching the old dependency patches of the patches to be cleaned
        if(cleanupPatches != null && cleanupPatches.size() != 0) {
            // Runs only when at least one patch was selected; its results are appended after the
            // selected patches.
            ArrayList dependencyPatchesList = PatchUtil.getInstance().getOldDependencyPatches(cleanupPatchesList,timeCrit);
            cleanupPatches.addAll(dependencyPatchesList);
        }
        logger.log(Level.INFO, "Patches to be cleaned: "+cleanupPatches);

        return cleanupPatches;
    }    
    
    /**
     * remoteOfficeID is used only on the direct-download path; the server-store path ignores it.
     */
    public void cleanupPatches(ArrayList patchDetails, Long remoteOfficeID) throws Exception{
        if(isDirectDownloadEnabled) deletePatchesFromDS(patchDetails, remoteOfficeID);
        else deletePatchesFromServerStore(patchDetails);
    }
    
    /**
     * Removes records of deleted patches older than one year through EPMPatchUtil, with the cutoff
     * passed in seconds.
     */
    public void deletedPatchesDataCleanup() throws Exception{
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR,-1); 
        // Epoch milliseconds are divided by 1000 below, for example 1,700,000,000,000 ms becomes
        // 1,700,000,000 s, matching a criteria built on seconds.
        long cleanupYearBefore = now.getTimeInMillis();
        //convert to seconds
        cleanupYearBefore = cleanupYearBefore/1000;

        Criteria cleanupYearBeforeCri = EPMCriteriaProvider.getInstance().getDeletedPatchesCleanupCri(cleanupYearBefore);
        EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cleanupYearBeforeCri);

    }
    /**
     * For one remote office, drops each patch's download record and, where no other downloaded
     * patch on that office still uses it, the patch's dependency file record. The office's
     * download summary is refreshed once after the loop.
     */
    private void deletePatchesFromDS(ArrayList patchDetails, Long remoteOfficeID) throws Exception
    {
        Criteria deleteCriteria = null;
        HashSet patchList = new HashSet();
        HashSet remoteOfficeList = new HashSet();
        // Holds the single office so the summary update can take a set.
        remoteOfficeList.add(remoteOfficeID);
        for(int i=0;i<patchDetails.size();i++)
        {
           String patchValue = (String) patchDetails.get(i);
           // An entry without "_" fails on patchVal[1] and the exception leaves the method before
           // the summary update.
           String[] patchVal = patchValue.split("_");
           Long patchID = Long.parseLong(patchVal[0]);
           Integer langId = Integer.parseInt(patchVal[1]);

            patchList.add(patchID);

            /* Deleting the dependency file if other patches are not using it */
            Long fileId = EPMPatchUtil.getInstance().getFileIdForPatch(patchID, langId);
            logger.log(Level.INFO, "Going to check other downloaded patch entries for remoteOffice: "+remoteOfficeID+", FileID: "+fileId+" other than current patch: "+patchID);
            // A file ID of 0 means the patch has no dependency file; otherwise the file record is
            // removed only when no other patch's download entry on this office refers to it.
            if(fileId != 0 && !EPMPatchUtil.getInstance().fileHasOtherDSStoreEntries(fileId, remoteOfficeID)) {
                /* No downloaded entry exist for other patches on this file */
                logger.log(Level.INFO, "Going to delete dependency file for patch: "+patchID+", remoteOffice: "+remoteOfficeID+", FileID: "+fileId);
                // Removes only this office's status row for the file; other offices keep theirs.
                Criteria fileCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "FILE_ID"), fileId, QueryConstants.EQUAL);
                Criteria roCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
                SyMUtil.getPersistence().delete(fileCrit.and(roCrit));
                logger.log(Level.INFO, "Dependency file successfully deleted!");
            } else {
                logger.log(Level.INFO, "No Dependency files to delete for patch: "+patchID);
            }
            logger.log(Level.INFO,"Deleting Patch ::"+patchID +" with langId as ::"+langId+" for RO :: "+remoteOfficeID);
            
            // Patch ID, language and office together pick this office's download record for one
            // patch language.
            deleteCriteria = new Criteria(Column.getColumn("BODownloadStatus", "PATCHID"),patchID, QueryConstants.EQUAL);
            deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("BODownloadStatus", "LANGUAGEID"),langId, QueryConstants.EQUAL));
            deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"),remoteOfficeID, QueryConstants.EQUAL));
            SyMUtil.getPersistence().delete(deleteCriteria);
        }
        
        /* Updating the download summary */
        BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
        // Every patch ID handled in the loop is passed together, so the summary is recomputed once
        // per call rather than per patch.
        boSummaryUtil.addBOIDForDownloadSummary(remoteOfficeList,patchList,true);
        boSummaryUtil.updateBOPatchSummary();
 
    }
    /**
     * Deletes each patch's per-patch log folder, stored binary, modified-time record, checksum
     * links and version record, then triggers an asynchronous task and XML regeneration. All
     * exceptions are caught and logged, so a failure on one entry skips the rest of the list and
     * the final refresh steps.
     */
    private void deletePatchesFromServerStore(ArrayList patchIds) {
        try {
            long startTime = System.currentTimeMillis();
            
            for(int i=0;i<patchIds.size();i++)
            {
               String patchValue = (String) patchIds.get(i);
               String[] patchVal = patchValue.split("_");
               long patchID = Long.parseLong(patchVal[0]);
               int langId = Integer.parseInt(patchVal[1]);

                logger.log(Level.INFO, "Deleting Patch ::" + patchID + " with langId as ::" + langId);
                //If this patch has any deployed status, then logs folder need to be deleted            
                if (EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchID)) {
                    // Log folders live under server.home/logs, named by patch ID.
                    String logDir = System.getProperty("server.home") + File.separator + "logs" + File.separator;
                    // A relative server.home is resolved against the parent of the working
                    // directory, the same way getStoreFullPath treats storedir.
                    if (logDir.startsWith("..")) {
                        String path = "";
                        try {
                            File f = new File(".");
                            path = f.getCanonicalPath();
                            File f1 = new File(path);
                            path = f1.getParent();
                            logDir = logDir.replaceFirst("..", "");
                            path += logDir;
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Exception while finding working directory", e);
                        }
                        logDir = path;
                    }
                    // Example: with logDir "/srv/app/logs/" and patch 1234 the folder deleted is
                    // "/srv/app/logs/1234".
                    String fileToDelete = logDir.concat(patchID + "");
                    // A failure removing the log folder is printed and does not stop the binary
                    // deletion that follows.
                    try {
                        if (ApiFactory.getFileAccessAPI().isFileExists(fileToDelete)) {
                            boolean success = ApiFactory.getFileAccessAPI().deleteDirectory(fileToDelete);
                            if (success) {
                                logger.log(Level.INFO, "LOGS DELETED");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Database follow-up runs only when deleteStoredPatches reports success, so a
                // binary that could not be removed keeps its records.
                boolean deleteStatus = deleteStoredPatches(patchID, langId);
                if (deleteStatus) {
                    EPMPatchUtil.getInstance().deleteBinaryModifiedTime(patchID, langId);
                    //To update CheckSumValues based on patchId
                    Long pmLocationId = EPMPatchUtil.getInstance().getPatchLocationId(patchID, langId);
                    Column pmLocIdcol = Column.getColumn("CSToPatch", "PMLOCATIONID");
                    Criteria pmLocIdCrit = new Criteria(pmLocIdcol, pmLocationId, QueryConstants.EQUAL);
                    // Looks up checksum links for this patch's store location to decide whether
                    // its checksum values are shared.
                    DataObject checkSumDobj = SyMUtil.getPersistence().get("CSToPatch", pmLocIdCrit);
                    if (!checkSumDobj.isEmpty()) {
                        // Only the first link row's checksum ID is examined.
                        Row checkSumDelRow = checkSumDobj.getFirstRow("CSToPatch");
                        Long checkSumId = (Long) checkSumDelRow.get("CHECKSUM_ID");
                        Criteria checkIdCrit = new Criteria(Column.getColumn("CSToPatch", "CHECKSUM_ID"), checkSumId, QueryConstants.EQUAL);
                        DataObject checkDobj = SyMUtil.getPersistence().get("CSToPatch", checkIdCrit);
                        // When this location is the only reference to the checksum, the checksum
                        // values themselves are deleted; otherwise only this location's links are
                        // removed so other patches keep their values.
                        if (checkDobj.size("CSToPatch") == 1) {
                            Criteria checkSumValCrit = new Criteria(Column.getColumn("ChecksumValues", "CHECKSUM_ID"), checkSumId, QueryConstants.EQUAL);
                            SyMUtil.getPersistence().delete(checkSumValCrit);
                            logger.log(Level.INFO, "Deleted checkSumId from CheckSumValues is ::" + checkSumId);
                        } else {
                            SyMUtil.getPersistence().delete(pmLocIdCrit);
                            logger.log(Level.INFO, "Deleted CheckSumCriteria from CSToPatch is ::" + pmLocIdCrit);
                        }
                    }
                    PatchHandler.getInstance().deletePatchVersion(patchID);//To Delete patch version information from table
                }
            }
            // Queued once after the whole list rather than per patch.
            Properties pro = new Properties();
            pro.setProperty("OPERATION_TYPE", String.valueOf(1));
            PatchUtil.getInstance().executeAsAsynTask(pro);
            // startTime, taken before the loop, is handed to product XML generation.
            patchRelatedXMLGenerator(startTime);

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception : ", e);
        }
    }
    /**
     * Returns false only when the binary could not be removed and no other store entry shares its
     * location; in every other case, including a missing location, it returns true.
     */
    public boolean deleteStoredPatches(long patchID,int langId) throws Exception
    {        
        Criteria cri = EPMCriteriaProvider.getInstance().getPatchStoreCriteria(patchID,langId);

        // A null location means no store row matches this patch and language, so nothing is
        // deleted and true is returned.
        String location = EPMPatchUtil.getInstance().getPatchStoreLocation(cri);
        if(location != null) {
            
        // Number of store entries pointing at this location, used to keep a binary that other
        // entries still share.
        int count = EPMPatchUtil.getInstance().getPatchStoreLocationCount(location);
            // The stored name is re-rooted under the current storedir, so the path deleted is
            // storedir plus the last segment of the recorded location.
            Properties locationDetails = getPatchLocationPro(location);
            if (!locationDetails.isEmpty()) {
            location = locationDetails.getProperty("storedPath") + File.separator + locationDetails.getProperty("storedPatchName");
            boolean deleteBinary = false;
            // Only the last user of a location removes the binary and records its name among
            // deleted patches.
            if (count == 1) {
                deleteBinary = deletePatchBinary(location);
                EPMPatchUtil.getInstance().addOrUpdateDeletedPatches(locationDetails.getProperty("storedPatchName"));
            }
            // Example: count 2 skips the file and continues to drop this entry's rows; count 1
            // with a failed delete returns false and leaves the rows; count 0 also returns false.
            if (!deleteBinary && count <= 1 ) {
                    return Boolean.FALSE;
                }
            /* Deleting the dependency file if other patches are not using it */
            Long fileId = EPMPatchUtil.getInstance().getFileIdForPatch(patchID, langId);
            // The dependency file is removed only when no other store entry uses it; its
            // FileStoreLocation row goes only if the file delete succeeds.
            if(fileId != 0 && !EPMPatchUtil.getInstance().fileHasOtherPatchStoreEntries(fileId)) {
                /* No downloaded entry exist for other patches on this file */
                String fileToDelete = EPMPatchUtil.getInstance().getFileStoreLocation(fileId);
                if (deletePatchBinary(fileToDelete)) {
                    logger.log(Level.INFO, "Dependency file successfully deleted");
                    Criteria fileToDeleteFromStore = new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), fileId, QueryConstants.EQUAL);
                    SyMUtil.getPersistence().delete(fileToDeleteFromStore);
                }else {
                    logger.log(Level.INFO, "Dependency file deletion unsuccessful");
                }
            }
            logger.log(Level.INFO, "Deleted the patch from location ::" + location);
            logger.log(Level.INFO, "Criteria to delete from DB is ::" + cri);
            // Removes the store rows selected by the same criteria that located the patch.
            ApiFactory.getEPMPersistence().delete(cri);
            PatchUtil.getInstance().deleteUploadedPatch(patchID, langId);
            if (EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchID)) {
                // Also removes a binary named "patchId-downloadName" directly under storedir for
                // patches with an entry in PMPatchActions; the path is joined with a backslash.
                String storeDir = SyMUtil.getSyMParameter("storedir");
                String file = storeDir + "\\" + patchID + "-" + EPMPatchUtil.getInstance().getDownloadPatchName(Long.valueOf(patchID), Integer.valueOf(langId));
                deletePatchBinary(file);
            }
            }
        }
        return Boolean.TRUE;
    }
    
        /**
         * Splits a recorded location on backslashes and keeps the last segment as the file name,
         * pairing it with the current storedir. The location "NA" yields empty properties, which
         * makes deleteStoredPatches skip all deletion.
         */
        private Properties getPatchLocationPro(String patchStore) {
        Properties locationDetails = new Properties();
        try {
            if (!patchStore.equals("NA")) {
                // The regex "\\\\" matches one backslash, so "store\\kb1.exe" gives name
                // "kb1.exe"; a location with no backslash is kept whole as the name.
                String patch[] = patchStore.split("\\\\");
                int len = patch.length;
                String storedPatchName = patch[len - 1];
                String storedPath = SyMUtil.getSyMParameter("storedir");
                locationDetails.put("storedPatchName", storedPatchName);
                locationDetails.put("storedPath", storedPath);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return locationDetails;
    }
    
    /**
     * Returns true when the path does not exist or when deleteFile returns without an exception;
     * returns false when the file exists but is not writable or the delete throws.
     */
    public boolean deletePatchBinary(String location) {
        try {
            File patchLocation = new File(location);
            if (patchLocation.exists()) {
                if (!patchLocation.canWrite()) {
                    logger.log(Level.INFO, "File not have the Write Permission ::" + location);
                    return Boolean.FALSE;
                }
                // The file access API performs the delete; its outcome counts as success unless it
                // throws.
                ApiFactory.getFileAccessAPI().deleteFile(location);
            }
        } catch (IOException ex) {
            logger.log(Level.INFO, "File delete throws below IO Exception ::" + ex);
            return Boolean.FALSE;
        } catch (Exception ex) {
            logger.log(Level.INFO, "File delete throws below exception ::" + ex);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
   
        /**
         * Regenerates product XML from the given start time and then the global metadata; failures
         * are logged and not passed to the caller.
         */
        private void patchRelatedXMLGenerator(long startTime)
        {
            try{
                PatchHandler patchhandler = PatchHandler.getInstance();
                patchhandler.generateProductXML(startTime);
                DCMetaDataUtil.getInstance().generateGlobalMetaData();
            }catch (Exception e) {
                logger.log(Level.INFO, "Exception : ", e);
            }
        }
        /**
         * Writes deleted-patch XML for Windows, five Linux flavors and Mac, builds each platform's
         * download zip and registers it in global metadata, then regenerates global metadata. The
         * first exception stops the remaining platforms and returns false.
         */
        private boolean deletedPatchesXMLGenerator()
        {
            try{
               String deletedPatchXMLFile = "";
               PatchUtil.getInstance();
            // Chooses between a .zip and a .7z name for the Windows product archive entry.
            Boolean zipReq = PatchUtil.isPatchProductsZipFileReq();
            String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
            Criteria windowsCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.WINDOWS_PLATFORM);
            DataObject windowsDO = EPMDataProvider.getInstance().getDeletedPatchesDO(windowsCri);
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "download" + File.separator + "deleted-patches.xml";
            // Each platform's file is written under
            // client-data/patch-resources/<platform>/download before its zip is built from it.
            DCMetaDataUtil.getInstance().generateXML(windowsDO, deletedPatchXMLFile);
            new ScanXmlGenerator().createDownloadDataZip(1,-1);
            if(zipReq){
                DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-products", 0, "patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(1));
            }else{
                DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-products", 0, "patch-products.7z", "client-data/patch-resources", 10, Integer.valueOf(1));
            }
            Criteria linuxCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.LINUX_PLATFORM);
            Criteria ubuntuCri = EPMCriteriaProvider.getInstance().getFlavorCri(4);
            // Linux entries are narrowed by both platform and flavor criteria; each flavor block
            // uses one flavor value for its criteria, its dependency criteria and its zip call.
            DataObject linuxDO = EPMDataProvider.getInstance().getDeletedPatchesDO(linuxCri.and(ubuntuCri));
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "ubuntu" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDO, deletedPatchXMLFile);
            /*.....................................Code begins for Linux dependency packages..................................................*/
            Criteria ubuntuDepCri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesFlavorCri(4);
            // Dependency packages of deleted patches go to a separate deleted-dep-packages.xml
            // beside deleted-patches.xml.
            DataObject linuxDepDO = EPMDataProvider.getInstance().getDepDeletedPatchesDO(ubuntuDepCri);
            String depDeletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "ubuntu" + File.separator + "download" + File.separator + "deleted-dep-packages.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDepDO, depDeletedPatchXMLFile);
              /*.....................................Code ends for Linux dependency packages..................................................*/
            boolean ubuntuStatus = new ScanXmlGenerator().createDownloadDataZip(3,4);
            // Ubuntu's metadata entry is registered only when its zip was created; the later
            // flavors and Mac register theirs whatever the zip call returned.
            if(ubuntuStatus)
            {
                  DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("ubuntu-patch-products", 0, "ubuntu-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(3));
            }
            // A fresh Linux platform criteria is fetched before it is combined with the next
            // flavor.
            linuxCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.LINUX_PLATFORM);
            //start-Debian
            Criteria debianCri = EPMCriteriaProvider.getInstance().getFlavorCri(8);
            linuxDO = EPMDataProvider.getInstance().getDeletedPatchesDO(linuxCri.and(debianCri));
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "debian" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDO, deletedPatchXMLFile);
            /*.....................................Code begins for Linux dependency packages..................................................*/
            Criteria debianDepCri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesFlavorCri(8);
            linuxDepDO = EPMDataProvider.getInstance().getDepDeletedPatchesDO(debianDepCri);
            depDeletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "debian" + File.separator + "download" + File.separator + "deleted-dep-packages.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDepDO, depDeletedPatchXMLFile);
              /*.....................................Code ends for Linux dependency packages..................................................*/

            new ScanXmlGenerator().createDownloadDataZip(3,8);

            // Registered as a .zip entry, unlike Windows which may use .7z.
            DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("debian-patch-products", 0, "debian-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(3));
            //end-Debian
            //start-CentOs
                        linuxCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.LINUX_PLATFORM);
            // Same sequence as Debian: deleted patches XML, dependency XML, zip, then metadata
            // entry.
            Criteria centosCri = EPMCriteriaProvider.getInstance().getFlavorCri(16);
            linuxDO = EPMDataProvider.getInstance().getDeletedPatchesDO(linuxCri.and(centosCri));
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "centos" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDO, deletedPatchXMLFile);
            /*.....................................Code begins for Linux dependency packages..................................................*/
            Criteria centosDepCri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesFlavorCri(16);
            linuxDepDO = EPMDataProvider.getInstance().getDepDeletedPatchesDO(centosDepCri);
            depDeletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "centos" + File.separator + "download" + File.separator + "deleted-dep-packages.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDepDO, depDeletedPatchXMLFile);
              /*.....................................Code ends for Linux dependency packages..................................................*/

            new ScanXmlGenerator().createDownloadDataZip(3,16);

            // Registered after the zip call; the call's result is not checked.
            DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("centos-patch-products", 0, "centos-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(3));
            //end-CentOS 
            
            
            linuxCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.LINUX_PLATFORM);
            //start-redhat
                        Criteria redhatCri = EPMCriteriaProvider.getInstance().getFlavorCri(32);
            // Same per-flavor sequence as the blocks above, with Red Hat's own paths and flavor
            // value.
            linuxDO = EPMDataProvider.getInstance().getDeletedPatchesDO(linuxCri.and(redhatCri));
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "redhat" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDO, deletedPatchXMLFile);
            /*.....................................Code begins for Linux dependency packages..................................................*/
            Criteria redhatDepCri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesFlavorCri(32);
            linuxDepDO = EPMDataProvider.getInstance().getDepDeletedPatchesDO(redhatDepCri);
            depDeletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "redhat" + File.separator + "download" + File.separator + "deleted-dep-packages.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDepDO, depDeletedPatchXMLFile);
              /*.....................................Code ends for Linux dependency packages..................................................*/

            new ScanXmlGenerator().createDownloadDataZip(3,32);

            // Registered after the zip call; the call's result is not checked.
            DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("redhat-patch-products", 0, "redhat-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(3));
            //end-redhat
            
            
            //start-suse
                        linuxCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.LINUX_PLATFORM);
            // Same per-flavor sequence as the blocks above, with SUSE's own paths and flavor
            // value.
            Criteria suseCri = EPMCriteriaProvider.getInstance().getFlavorCri(128);
            linuxDO = EPMDataProvider.getInstance().getDeletedPatchesDO(linuxCri.and(suseCri));
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "suse" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDO, deletedPatchXMLFile);
            /*.....................................Code begins for Linux dependency packages..................................................*/
            Criteria suseDepCri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesFlavorCri(128);
            linuxDepDO = EPMDataProvider.getInstance().getDepDeletedPatchesDO(suseDepCri);
            depDeletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "suse" + File.separator + "download" + File.separator + "deleted-dep-packages.xml";
            DCMetaDataUtil.getInstance().generateXML(linuxDepDO, depDeletedPatchXMLFile);
              /*.....................................Code ends for Linux dependency packages..................................................*/
            new ScanXmlGenerator().createDownloadDataZip(3,128);

            DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("suse-patch-products", 0, "suse-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(3));
            //end-suse
            
            Criteria macCri = EPMCriteriaProvider.getInstance().getPlatformCri(PatchConstants.MAC_PLATFORM);
            // Mac uses platform criteria only, with no flavor narrowing.
            DataObject macDO = EPMDataProvider.getInstance().getDeletedPatchesDO(macCri);
            deletedPatchXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "download" + File.separator + "deleted-patches.xml";
            DCMetaDataUtil.getInstance().generateXML(macDO, deletedPatchXMLFile);
            new ScanXmlGenerator().createDownloadDataZip(2,-1);
            DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("mac-patch-products", 0, "mac-patch-products.zip", "client-data/patch-resources", 10, Integer.valueOf(2));
            // Runs last so the regenerated global metadata includes every entry registered above.
            DCMetaDataUtil.getInstance().generateGlobalMetaData();

            }catch (Exception e) {
                logger.log(Level.INFO, "Exception : ", e);
                return false;
            }
            return true;
        }
         /**
          * Uses the same month-based cutoff as getPatchesToBeDeleted and passes a
          * dependency-specific time criteria to PatchUtil for deletion.
          */
         public void cleanupLinuxDepPatchesFromServerStore() throws Exception{
        Integer DELETE_PATCHES_BY_PERIOD = Integer.parseInt(cleanupSettings.getProperty("DELETE_PATCHES_BY_PERIOD"));
        Calendar now = Calendar.getInstance(); 
         now.add(Calendar.MONTH,-DELETE_PATCHES_BY_PERIOD);        
        long cleanupBefore = now.getTimeInMillis();     
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        // Linux settings are read from cache for the current customer ID.
        String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
        // Cleanup runs only when the cached value is exactly "true"; any other value does nothing.
        if(isLinuxEnabled.equals("true")){
            logger.log(Level.INFO,"Linux Dependency patch cleanup begins");
            Criteria depCleanupCri = EPMCriteriaProvider.getInstance().getTimeBasedStoreDepCleanupCri(cleanupBefore);
            PatchUtil.getInstance().depCritBasedStoreCleanup(depCleanupCri);
         
        }
    }
    }
