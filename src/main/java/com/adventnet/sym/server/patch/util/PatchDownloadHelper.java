/*
 * Brings each file of a patch into the store and records the outcome. For every PMPatchLocation
 * row of the patch it either checks that an uploaded copy sits in the store directory as
 * <patchId>-<name>, or fetches the URL over HTTP into a folder named by the patch id under
 * PATCH_STORE_LOCATION. It then writes one PatchStoreLocation row per patch and language for
 * branch office 0, holding the status and path. Failures are logged and reported through the
 * "remarks" entry of the returned Properties instead of being thrown.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads a patch's files (PMPatchLocation URL) into the patch store (PATCH_STORE_LOCATION), or takes
 * an uploaded patch (PatchUploadDetails) from the store where the upload put it, and records the result in
 * PatchStoreLocation of the server's own store (branch office 0): 221 downloaded, 223 failed.
 */
public class PatchDownloadHelper
{
    private static Logger logger = Logger.getLogger("PatchDownloadLogger");
    /**
     * Supplies PATCH_STORE_LOCATION, the root of the store, and the optional downloadAgain flag;
     * both are read again on every call.
     */
    private final Properties storeConf;

    public PatchDownloadHelper(Properties storeConf)
    {
        this.storeConf = storeConf;
    }

    public Properties externalDownloadOfPatch(Long patchId, Long taskId, Long userId)
    {
        // Delegates with isFromSW false and no customer.
        return externalDownloadOfPatch(patchId, taskId, userId, false, null);
    }

    public Properties externalDownloadOfPatch(Long patchId, Long taskId, Long userId, boolean isFromSW, Long customerId)
    {
        Properties result = new Properties();
        // Only failures replace this text, so after several locations it holds the message of the
        // last one that failed.
        String remarks = "downloaded";
        // The stored value is turned into text first, so a missing key becomes "null" and parses
        // as false; "true" in any letter case forces a fresh download even when the file is
        // already there.
        boolean again = Boolean.parseBoolean(String.valueOf(storeConf.get("downloadAgain")));
        // Each patch gets its own folder named by its id, for example <store>/12345.
        File store = new File(storeConf.getProperty("PATCH_STORE_LOCATION"), String.valueOf(patchId));
        try {
            DataObject locations = DataAccess.get("PMPatchLocation", new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchId, QueryConstants.EQUAL));
            if (locations.isEmpty()) {
                // With no location rows the loop does nothing, no PatchStoreLocation row is
                // written, and only this remark reports the outcome.
                remarks = "no download location";
            }
            for (Iterator it = locations.getRows("PMPatchLocation"); it.hasNext();) {
                Row loc = (Row) it.next();
                String url = (String) loc.get("LOCATION");
                File target = new File(store, url.substring(url.lastIndexOf('/') + 1));
                int status = com.adventnet.sym.server.patch.epm.EPMPatchUtil.DOWNLOADED;
                // Checked separately for each language, because uploads are recorded per PATCHID
                // and LANGUAGEID.
                if (isUploaded(patchId, loc.get("LANGUAGEID"))) {
                    // an uploaded patch is not downloaded: the upload put it in the store as <patchId>-<name>
                    target = new File(com.adventnet.sym.server.util.SyMUtil.getSyMParameter("storedir"), patchId + "-" + loc.get("PATCHNAME"));
                    if (!target.exists()) {
                        status = com.adventnet.sym.server.patch.epm.EPMPatchUtil.DOWNLOAD_FAILED;
                        remarks = "uploaded file not in the store: " + target;
                    }
                } else if (again || !target.exists()) {
                    try {
                        store.mkdirs();
                        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                        // A response code of 300 or more is turned into an exception, so it goes
                        // through the same catch as network errors and gives the remark "download
                        // failed: HTTP 404" or similar.
                        if (con.getResponseCode() >= 300) {
                            throw new Exception("HTTP " + con.getResponseCode());
                        }
                        try (InputStream in = con.getInputStream()) {
                            File part = new File(store, target.getName() + ".part");
                            // The data goes to a ".part" file first and is then moved over the
                            // target. An interrupted transfer therefore never leaves a partial
                            // file under the final name, which the exists check above would take
                            // for a finished download on the next run.
                            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (Exception ex) {
                        // A failed location is logged and marked failed, and the loop goes on with
                        // the next location.
                        logger.log(Level.WARNING, "Download of patch " + patchId + " from " + url + " failed", ex);
                        status = com.adventnet.sym.server.patch.epm.EPMPatchUtil.DOWNLOAD_FAILED;
                        remarks = "download failed: " + ex.getMessage();
                    }
                }
                // Written for every location, failed or not, so the store row always shows the
                // latest attempt and its path.
                updateStore(patchId, loc.get("LANGUAGEID"), status, target.getPath());
            }
        } catch (Exception ex) {
            // Reached when reading the locations or writing a store row fails. Locations after the
            // one that failed are not processed in this call.
            logger.log(Level.WARNING, "Download of patch " + patchId + " failed", ex);
            remarks = "download failed: " + ex.getMessage();
        }
        result.put("remarks", remarks);
        return result;
    }

    private static boolean isUploaded(Long patchId, Object languageId) throws Exception
    {
        // True when at least one upload row exists for this patch and language.
        return !DataAccess.get("PatchUploadDetails", new Criteria(Column.getColumn("PatchUploadDetails", "PATCHID"), patchId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PatchUploadDetails", "LANGUAGEID"), languageId, QueryConstants.EQUAL))).isEmpty();
    }

    private void updateStore(Long patchId, Object languageId, int status, String path) throws Exception
    {
        // The store row is keyed by patch, language and branch office 0, the server's own store.
        Criteria key = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("PatchStoreLocation", "BRANCH_OFFICE_ID"), 0L, QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get("PatchStoreLocation", key);
        // Upsert: an existing row is overwritten in place, otherwise a new row is built and added
        // further down. The download time is stamped with the current time either way.
        Row row = dobj.isEmpty() ? new Row("PatchStoreLocation") : dobj.getFirstRow("PatchStoreLocation");
        row.set("PATCHID", patchId);
        row.set("LANGUAGEID", languageId);
        row.set("BRANCH_OFFICE_ID", 0L);
        row.set("DOWNLOAD_TIME", System.currentTimeMillis());
        row.set("STATUS_ID", status);
        row.set("STORE_PATH", path);
        if (dobj.isEmpty()) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        DataAccess.update(dobj);
    }
}
