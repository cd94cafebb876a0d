/*
 * Keeps the SupersededByLatest table current from per-platform JSON feeds fetched from the crawler
 * server. downloadAndParseJSON handles the four platforms in turn. Each feed is fetched with a
 * conditional request keyed on the last stored update time, then parsed entry by entry, and each
 * newer entry is inserted or updated in the table. When a feed changes rows, the newest
 * UPDATEDTIME for that platform's patches is read back, formatted as a date string and stored as
 * the crawler parameter for the next run. A download or parse failure for one platform yields zero
 * rows, and the remaining platforms are still processed.
 */
package com.adventnet.sym.server.swpackage.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupersededQuickUpdateUtil {

    private static final String WIN_JSON_NAME = "windows-sup-patch.json";
    private static final String MAC_JSON_NAME = "mac-sup-patch.json";
    private static final String UBUNTU_JSON_NAME = "ubuntu-sup-patch.json";
    private static final String DEBIAN_JSON_NAME = "debian-sup-patch.json";
    private static final String SD_CRS_URL = "/crs/";
    private static final String PARENT_JSON_NAME = "SupersededByLatest";
    private static final String VALUES_JSON_ARRAY = "VALUES";
    /**
     * Flavor IDs compared with PatchToFlavor.FLAVORID when finding a platform's newest stored
     * update time.
     */
    private static final int WINDOWS = 1;
    private static final int MAC = 2;
    private static final int UBUNTU = 4;
    private static final int DEBIAN = 8;
    /**
     * Passed as the class name to SyMLogger.info.
     */
    private String sourceClass = getClass().getSimpleName();

    public static Logger logger = Logger.getLogger("SWDeploymentLogger");

    public SupersededQuickUpdateUtil() {
    }

    /**
     * Download Json from SD server to Server
     */
    public void downloadAndParseJSON() throws Exception {
        try {
            // Each parameter holds the date string saved by an earlier run. A null value means no
            // If-Modified-Since header is sent, and every entry is compared against 0.
            String winLastUpdatedTime = DBSyncHandler.getStaticCrawlerParam("WIN_JSON_UPDATED_TIME");
            String macLastUpdatedTime = DBSyncHandler.getStaticCrawlerParam("MAC_JSON_UPDATED_TIME");
            String ubuntuLastUpdatedTime = DBSyncHandler.getStaticCrawlerParam("UBUNTU_JSON_UPDATED_TIME");
            String debianLastUpdatedTime = DBSyncHandler.getStaticCrawlerParam("DEBIAN_JSON_UPDATED_TIME");
            // The saved time is the maximum UPDATEDTIME now in the database, not the time of the
            // download. The next conditional request and the next entry comparison therefore start
            // from the newest entry already saved.
            if (downloadSupersedeJSON(WIN_JSON_NAME, winLastUpdatedTime) > 0) // downloads and save it to DB, returns the no of rows inserted/updated
            {
                DBSyncHandler.updateStaticCrawlerParam("WIN_JSON_UPDATED_TIME", getSupPatchUpdateTimeMaxQuery(WINDOWS));
            }
            if (downloadSupersedeJSON(MAC_JSON_NAME, macLastUpdatedTime) > 0) // downloads and save it to DB
            {
                DBSyncHandler.updateStaticCrawlerParam("MAC_JSON_UPDATED_TIME", getSupPatchUpdateTimeMaxQuery(MAC));
            }

            if (downloadSupersedeJSON(UBUNTU_JSON_NAME, ubuntuLastUpdatedTime) > 0) { // downloads and save it to DB
                DBSyncHandler.updateStaticCrawlerParam("UBUNTU_JSON_UPDATED_TIME", getSupPatchUpdateTimeMaxQuery(UBUNTU));
            }

            if (downloadSupersedeJSON(DEBIAN_JSON_NAME, debianLastUpdatedTime) > 0) { // downloads and save it to DB
                DBSyncHandler.updateStaticCrawlerParam("DEBIAN_JSON_UPDATED_TIME", getSupPatchUpdateTimeMaxQuery(DEBIAN));
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting downloadAndParseJSON data ....", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Download Json from SD server to Server and and save it to DB
     */
    private int downloadSupersedeJSON(String filename, String updateTimeFromDB) throws Exception {
        // Stays 0 for a not-modified reply, for any other status besides 0, and for any failure,
        // so the caller then leaves the stored time unchanged.
        int updatedRowCount = 0;
        try {
            DownloadManager downloadMgr = DownloadManager.getInstance();
            String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
            // Produces "<crsBaseUrl>/crs/<filename>", for example
            // ".../crs/windows-sup-patch.json".
            String downloadURL = crsbaseUrl + SD_CRS_URL + filename;
            String clienDir = DCMetaDataUtil.getInstance().getClientDataDir();
            String destFilePath = clienDir + File.separator + filename;
            Properties headers = new Properties();
            // The conditional header is added only when an earlier time exists, so a first run
            // always gets the full file.
            if (updateTimeFromDB != null) {
                headers.put("If-Modified-Since", updateTimeFromDB);
            }
            DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadURL, destFilePath, null, headers);
            int statusCode = downloadStatus.getStatus();

            // 10010 - not modified, 0 - downloaded
            if (statusCode == 10010) {
                SyMLogger.info(logger, sourceClass, "downloadSupersedeJSON", filename + " - This File was not modified since " + updateTimeFromDB);
            } else if (statusCode == 0) {
                // The whole downloaded file is read back from the client data directory and parsed
                // as one JSON object.
                JSONObject supersedeJson = new JSONObject(new String(ApiFactory.getFileAccessAPI().readFileContentAsArray(destFilePath)));
                logger.log(Level.INFO, " Parsing Superseded JSON was initiated for " + filename);
                updatedRowCount = parseSupersedeUpdatesJson(supersedeJson, updateTimeFromDB);
                logger.log(Level.INFO, " Totally  " + updatedRowCount + " rows were updated");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Wxception while getting downloadJSON data ....", e);
            e.printStackTrace();
        }
        return updatedRowCount;
    }

    /**
     * Parse the downloaded JSON and save them to DB
     */
    private int parseSupersedeUpdatesJson(JSONObject jsonObject, String updatedTimeFromDB) throws Exception {
        int updatedCount = 0;
        try {
            // The expected shape is
            // {"SupersededByLatest":{"VALUES":[{"PATCHID":..,"SUPERSEDEDPATCHID":..,"UPDATEDTIME":..},
            // ...]}}. A missing key throws, and the exception is rethrown below.
            JSONObject parentJson = jsonObject.getJSONObject(PARENT_JSON_NAME);
            JSONArray valuesJsonArr = (JSONArray) parentJson.get(VALUES_JSON_ARRAY);

            if (valuesJsonArr != null) {
                for (int i = 0; i < valuesJsonArr.length(); i++) {
                    JSONObject valuesJson;
                    // Array elements that are not JSON objects are skipped without logging.
                    if (valuesJsonArr.get(i) instanceof JSONObject) {
                        valuesJson = valuesJsonArr.getJSONObject(i);

                        if (valuesJson != null) {
                            Long patchid, supPatchid, updatedTime;
                            try {
                                // All three values must parse as longs. A single bad value skips
                                // only that entry.
                                patchid = Long.parseLong(valuesJson.getString("PATCHID"));
                                supPatchid = Long.parseLong(valuesJson.getString("SUPERSEDEDPATCHID"));
                                updatedTime = Long.parseLong(valuesJson.getString("UPDATEDTIME"));
                            } catch (NumberFormatException nfe) {
                                logger.log(Level.WARNING, "Skipping superseded entry with a non-numeric value: " + valuesJson, nfe);
                                continue;
                            }

                            // If the stored string is null or cannot be parsed, this is 0.
                            Long updTimeInMills = getTimeInMillSecs(updatedTimeFromDB);
                            // The comparison is strictly greater. With a stored time of 0, any
                            // entry with a positive UPDATEDTIME is applied. An entry whose time
                            // equals the stored maximum is skipped, so the row that set that
                            // maximum is not written again.
                            if (updatedTime > updTimeInMills) {
                                updateSupersededPatch(patchid, supPatchid, updatedTime);
                                updatedCount++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Wxception while getting parseQuickUpdatesJson data ....", e);
            e.printStackTrace();
            // The rethrow makes downloadSupersedeJSON log the error and report 0. Rows written
            // before the failure stay in the table, but the stored time is not advanced.
            throw e;
        }
        return updatedCount;
    }

    /**
     * update the relevant tables with Superseded patch details.
     */
    private void updateSupersededPatch(Long patchid, Long supPatchid, Long updatedTime) {

        // This is an upsert keyed on PATCHID. A new row is added if none matches; otherwise only
        // the first matching row gets the new superseding patch and time.
        try {
            Column col = Column.getColumn("SupersededByLatest", "PATCHID");
            Criteria criteria = new Criteria(col, patchid, QueryConstants.EQUAL);
            DataObject patchDO = SyMUtil.getPersistence().get("SupersededByLatest", criteria);
            Row patchRow = null;

            if (patchDO.isEmpty()) {
                patchRow = new Row("SupersededByLatest");
                patchRow.set("PATCHID", patchid);
                patchRow.set("SUPERSEDEDPATCHID", supPatchid);
                patchRow.set("UPDATEDTIME", updatedTime);

                patchDO.addRow(patchRow);
                SyMUtil.getPersistence().update(patchDO);
            } else {
                patchRow = patchDO.getFirstRow("SupersededByLatest");
                patchRow.set("SUPERSEDEDPATCHID", supPatchid);
                patchRow.set("UPDATEDTIME", updatedTime);

                patchDO.updateRow(patchRow);
                SyMUtil.getPersistence().update(patchDO);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while updating SupersededByLatest table from JSON file");
            // The failure is wrapped as unchecked. It ends the loop in parseSupersedeUpdatesJson,
            // so the remaining entries of that feed are not applied.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Parses the same pattern that getSupPatchUpdateTimeMaxQuery writes, using the default locale
     * in both places. Returns 0 for null or unparseable input instead of failing.
     */
    private Long getTimeInMillSecs(String dateTime) throws Exception {
        long millis = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
            if (dateTime != null) {
                Date date = sdf.parse(dateTime);
                millis = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Returns the newest UPDATEDTIME for the given flavor as a date string. Returns "" when no row
     * matches or the query fails.
     */
    public String getSupPatchUpdateTimeMaxQuery(int flavor) throws Exception {

        String maxUpdatedTimeStr = "";
        Long maxUpdatedTime = 0L;

        try {
            SelectQuery selectqry = new SelectQueryImpl(new Table("SupersededByLatest"));
            // The join to PatchToFlavor lets the criterion below keep only patches mapped to the
            // requested flavor.
            Join flavorjoin = new Join("SupersededByLatest", "PatchToFlavor", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
            selectqry.addJoin(flavorjoin);

            Criteria cri = new Criteria(new Column("PatchToFlavor", "FLAVORID"), flavor, QueryConstants.EQUAL);
            maxUpdatedTime = (Long) DBUtil.getMaximumOfValue(selectqry, "SupersededByLatest", "UPDATEDTIME", cri);
            if (maxUpdatedTime != null) {
                SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
                Date timeInMillis = new Date(maxUpdatedTime);
                // The millisecond value is turned back into the date string that is later sent as
                // If-Modified-Since and parsed by getTimeInMillSecs.
                maxUpdatedTimeStr = sdfDate.format(timeInMillis);
            } else {
                return maxUpdatedTimeStr;
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting getSupPatchUpdateTimeMaxQuery ");
            ex.printStackTrace();
        }
        return maxUpdatedTimeStr;
    }
}
