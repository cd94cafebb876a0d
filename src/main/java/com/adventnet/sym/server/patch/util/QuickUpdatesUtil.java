/*
 * Runs a quick-updates sync of patch data. downloadAndCheckCRSData passes a few gate checks and
 * downloads the CRS file for the updatedb module. checkForCRSUpdates then compares the local
 * schema and metadata versions with the downloaded CRSMetaData. When only the metadata version
 * differs, checkAndDownloadFile fetches a JSON file and parseQuickUpdatesJson overwrites existing
 * database rows matched by primary key, after which dependent data is regenerated and the new
 * version is stored. One Properties object carries the downloaded CRSMetaData values from step to
 * step. Static helpers format and choose the scheduler interval.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.task.CustomerDBSyncTask;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickUpdatesUtil {
    public static Logger logger = Logger.getLogger(QuickUpdatesUtil.class.getSimpleName());
    private static final String FILE_NAME = "quick-updates.json";
    /**
     * Computed once when the class loads; the downloaded JSON is written to
     * STORE_DIR/quick-updates.json, replacing the previous copy on each download.
     */
    private static final String STORE_DIR = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources";
    DBSyncHandler syncHandler = null;
    private String sourceClass = this.getClass().getSimpleName();
    /**
     * Return codes of checkForCRSUpdates, used next to 0 (metadata update available), 1 (up to
     * date) and -1 (no local version data).
     */
    public static final int NO_URL = 101;
    public static final int SCHEMA_CHANGE = 102;

    /**
     * In this class it appears only in a warning message; isModified and checkAndDownloadFile read
     * the crawler parameter by the literal key instead.
     */
    public static String baseUrl = "crsBaseUrl";
    public static final String CRS_PATH = "CRSFile";
    private static final String SEPARATOR = File.separator;
    /**
     * Root of the downloaded CRS folders; isSchemaSame appends the baseFolder property and the
     * relative CRS path to it.
     */
    private String baseDir = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + SEPARATOR + "conf" + SEPARATOR + "CRSData" + SEPARATOR;
    /**
     * Both values are read once in the constructor, so a changed crawler parameter takes effect
     * only in a new instance; checkForCRSUpdates returns NO_URL while either is null or empty.
     */
    private String baseURL;
    private String csrRelativePath;
    private static final String UPDATE_DB_MODULE = "updatedb";
    /**
     * Patch ids taken from updated PatchDetails rows, later passed to
     * CustomerDBSyncTask.downloadAVUpdates.
     */
    private List<Long> reDownloadPatches;

    public static final String UPDATE_COLLECTION_VERSION = "UPDATE_COLLECTION_VERSION";
    /**
     * Set as static crawler parameters at the start of downloadAndCheckCRSData and deleted in its
     * finally block, so they exist only while that call runs.
     */
    public static final String CHECK_IS_MODIFIED = "CHECK_IS_MODIFIED";
    public static final String SAVE_LAST_CRS_DOWNLOAD_TIME = "SAVE_LAST_CRS_DOWNLOAD_TIME";
    public static final String LAST_CRS_DOWNLOAD_TIME = "LAST_CRS_DOWNLOAD_TIME";
    /**
     * Keys read by getQuickSchedulerTime, from the patch DB parameters and from the crawler
     * parameters.
     */
    private static final String QUICK_UPDATES_CRAWLER_SCHEDULER_TIME = "QUICK_UPDATES_CRAWLER_SCHEDULER_TIME";
    private static final String QUICK_UPDATES_CUSTOMER_SCHEDULER_TIME = "QUICK_UPDATES_CUSTOMER_SCHEDULER_TIME";


    public QuickUpdatesUtil(){
        logger.log(Level.INFO, "QuickUpdatesUtil initiated");
        syncHandler  = DBSyncHandler.getInstance();
        baseURL = DCApiFactoryProvider.getPatchDBSyncApi().getCRSBaseUrl();
        csrRelativePath = DCApiFactoryProvider.getPatchDBSyncApi().getCRSFile();
        reDownloadPatches = new ArrayList<Long>();
    }

    /**
     * Needs CRS_META_DATA_FILE_PATH and CRS_META_DATA_FILE_NAME in crsProps, which isSchemaSame
     * copies in from the CRSMetaData row. Returns true only when the download reports
     * DownloadStatus.SUCCESS. Missing keys or any exception give false.
     */
    private boolean isModified(Properties crsProps){
        final String sourceMethod = "isModified";
        try {
            logger.log(Level.INFO, sourceMethod + " Check quick-updates modified or not");

            if(crsProps == null ||
               !crsProps.containsKey("CRS_META_DATA_FILE_PATH") ||
               !crsProps.containsKey(("CRS_META_DATA_FILE_NAME"))){
                    return false;
            }

            String downloadUrlPath = (String) crsProps.get("CRS_META_DATA_FILE_PATH");
            String downloadFileName = (String) crsProps.get("CRS_META_DATA_FILE_NAME");

            // The URL is built from the crawler parameter at call time, not from the baseURL
            // field; for example path "a/b" and name "q.json" give base + "/a/b/q.json".
            String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
            String downloadURL = crsbaseUrl + "/" + downloadUrlPath + "/" + downloadFileName;

            String destFilePath = STORE_DIR + File.separator + FILE_NAME;
            DownloadManager downloadMgr = DownloadManager.getInstance();
            DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadURL, destFilePath, null);
            logger.log(Level.INFO, "CRS_META_DATA file "+ downloadFileName +" download status == "+downloadStatus.getStatus());

            return downloadStatus.getStatus() == DownloadStatus.SUCCESS ? true : false;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Each top-level key is a table name. Only tables whose sync_for is the string "1" and that
     * list pk_columns are used. Each object in the table's values array becomes a Row of string
     * values, the existing row with the same primary key is looked up, and if it exists all its
     * values are overwritten. Rows with no existing match are not inserted. Returns 0 if at least
     * one row was updated and -1 if none was or any exception occurred. Rows updated before an
     * exception stay updated.
     */
    private int parseQuickUpdatesJson(JSONObject jsonObject){
        try {
            logger.log(Level.INFO, "Parsing the Quick Updates json file");
            Iterator keys = jsonObject.keys();
            int updatedCount = 0;
            while( keys.hasNext() ){
                String tableName = (String)keys.next();

                JSONObject tableValueJO = jsonObject.getJSONObject(tableName);
                if(tableValueJO!=null) {
                    List<String> primaryKey = new ArrayList<String>();
                    Map<String,String> pkMap = new HashMap<String,String>();
                    Integer syncFor = 0;
                    // sync_for must be a JSON string. A numeric 1 leaves syncFor at 0 and the
                    // table is skipped, and a non-numeric string throws, which ends the whole
                    // parse with -1.
                    if(tableValueJO.has("sync_for") && tableValueJO.get("sync_for") instanceof String) {
                        syncFor = Integer.valueOf(tableValueJO.getString("sync_for"));
                    }
                    if(syncFor != 1){//No I18N
                        continue;
                    }
                    // Splits on commas and trims the spaces around them, e.g. " PATCHID , LANGID "
                    // gives [PATCHID, LANGID]. An empty or non-string value leaves the list empty,
                    // so every row of that table is skipped at the pkMap check.
                    if(tableValueJO.has("pk_columns") && tableValueJO.get("pk_columns") instanceof String) {//No I18N
                        String primaryKeyStr = tableValueJO.getString("pk_columns");//No I18N
                        if (!primaryKeyStr.equalsIgnoreCase("")) {
                            String[] pkSplitStr = primaryKeyStr.trim().split("\\s*,\\s*");//No I18N
                            primaryKey = Arrays.asList(pkSplitStr);
                        }
                    }

                    // getJSONArray throws JSONException when "values" is missing or is not an
                    // array, and that aborts the parse for all remaining tables.
                    JSONArray valuesJArr = tableValueJO.getJSONArray("values");//No I18N
                    if(valuesJArr!=null) {
                        for (int i = 0; i<valuesJArr.length(); i++){
                            if(valuesJArr.get(i) instanceof JSONObject) {
                                JSONObject valuesJson = valuesJArr.getJSONObject(i);

                                if (valuesJson != null) {
                                    Iterator valuesKey = valuesJson.keys();
                                    Row row = new Row(tableName);
                                    while (valuesKey.hasNext()) {
                                        String objKey = (String)valuesKey.next();
                                        // Every value is read with getString, so each column is
                                        // set as a String regardless of its JSON type.
                                        String objValue = valuesJson.getString(objKey);
                                        if (primaryKey.contains(objKey)) {
                                            pkMap.put(objKey, objValue);
                                        }
                                        row.set(objKey, objValue);
                                    }

                                    // Rows without any primary-key value can't be matched to a
                                    // stored row, so they are skipped.
                                    if (pkMap.isEmpty()) {
                                        continue;
                                    }
                                    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
                                    // all primary key columns must match
                                    Criteria pkCriteria = null;
                                    // The criteria are ANDed, e.g. pkMap {A=1, B=2} selects rows
                                    // where A = 1 AND B = 2. Only the key columns are added to the
                                    // select list.
                                    for (String key : pkMap.keySet()) {
                                        Column column = Column.getColumn(tableName, key);
                                        Criteria criteria = new Criteria(column, pkMap.get(key), QueryConstants.EQUAL);
                                        pkCriteria = pkCriteria == null ? criteria : pkCriteria.and(criteria);

                                        selectQuery.addSelectColumn(column);
                                        selectQuery.setCriteria(pkCriteria);
                                    }
                                    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                                    // Only the first matching row is overwritten with every column
                                    // from the JSON object and written back.
                                    if (!dataObject.isEmpty()) {
                                        Row row1 = dataObject.getFirstRow(tableName);
                                        row1.setAll(row.getValues());
                                        dataObject.updateRow(row1);
                                        SyMUtil.getPersistence().update(dataObject);
                                        // PatchDetails rows also record their PATCHID once,
                                        // skipping duplicates. A PATCHID that isn't numeric makes
                                        // parseLong throw, and the method returns -1.
                                        if (tableName.equalsIgnoreCase("PatchDetails") && row.get("PATCHID") != null && !reDownloadPatches.contains(Long.parseLong(String.valueOf(row.get("PATCHID"))))) { // No I18N
                                            reDownloadPatches.add(Long.parseLong(String.valueOf(row.get("PATCHID")))); // No I18N
                                        }
                                        updatedCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            logger.log(Level.INFO, "Quick Updates count is "+updatedCount);
            // A file that is read without error but matches no stored row still gives -1, so the
            // caller does none of the follow-up work.
            if(updatedCount>0){
                return 0;
            }
            return -1;
        }catch (JSONException e){
            e.printStackTrace();
            return -1;
        }catch (DataAccessException e1){
            e1.printStackTrace();
            return -1;
        }
        catch (Exception e2){
            e2.printStackTrace();
            return -1;
        }

    }


    /**
     * Inner-joins CRSModuleVersions to LocalCRSModuleData on CRS_MODULE_ID and filters by
     * MODULE_NAME. Returns an empty DataObject when nothing matches and null when the query
     * throws.
     */
    private DataObject getCRSVersionData(String moduleKeyName) {
        final String sourceMethod = "getCRSVersionData";
        DataObject returnDO = null;
        Criteria criteria = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));

            Join localCrsJoin = new Join("CRSModuleVersions", "LocalCRSModuleData", new String[] { "CRS_MODULE_ID" }, new String[] { "CRS_MODULE_ID" }, Join.INNER_JOIN);
            query.addJoin(localCrsJoin);

            criteria = new Criteria(new Column("CRSModuleVersions", "MODULE_NAME"), moduleKeyName, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            returnDO = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Data obtained from CRSMODULEVERSIONS and LocalCRSModuleData: " + returnDO);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting data from CRSMODULEVERSIONS and LocalCRSModuleData for module " + moduleKeyName + " : criteria : " + criteria, ex);
        }
        return returnDO;
    }


    /**
     * Synchronized on the instance. Order of checks: local rows exist (-1), URL settings exist
     * (NO_URL), schema matches (SCHEMA_CHANGE), then metadata version. Returns 0 when the metadata
     * version differs and 1 when it is equal. Exceptions from the schema and metadata checks
     * propagate. The caller's crsProps is filled with the downloaded values. When null is passed,
     * a local Properties object is used and the caller sees none of these values.
     */
    private synchronized int checkForCRSUpdates(String moduleKeyName, Properties crsProps) throws Exception {
        final String sourceMethod = "checkForCRSUpdates";

        // this will be used to store properties to be returned in case of an update detected
        if (crsProps == null) {
            crsProps = new Properties();
        }

        SyMLogger.info(logger, sourceClass, sourceMethod, "Checking CRSUpdates for moduleKeyName : " + moduleKeyName);
        DataObject data = getCRSVersionData(moduleKeyName);
        if (data == null || data.isEmpty()) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not get data for module : " + moduleKeyName + " in db : failed updation");
            return -1;
        }

        boolean updateAvailable = false;
        if (baseURL == null || baseURL.equals("")) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "No base url found to download : " + baseUrl + " is empty in crawlerparam table");
            return NO_URL;
        }
        if (csrRelativePath == null || csrRelativePath.equals("")) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "CRS location not found : " + CRS_PATH + " is empty in crawlerparam table");
            return NO_URL;
        }

        // Takes the first row of each joined table: CRS_MODULE_ID and SCHEMA_VERSION from the
        // version table, and the stored version from LocalCRSModuleData.
        Row versionRow = data.getRow("CRSModuleVersions");
        Long metaDataId = (Long) versionRow.get("CRS_MODULE_ID");
        String schemaVersion = (String) versionRow.get("SCHEMA_VERSION");

        // False here means the schema differs or no downloaded row matched, not that no update
        // exists.
        updateAvailable = isSchemaSame(moduleKeyName, schemaVersion, crsProps);
        if (!updateAvailable) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Schema changed for - " + moduleKeyName + " : Current version - " + data + " ; New version - " + crsProps);
            return SCHEMA_CHANGE;
        }

        Row metaVersion = data.getRow("LocalCRSModuleData");
        Long metaDataVersion = (Long) metaVersion.get("CRS_MODULE_VERSION");
        updateAvailable = isMetaDataUpdated(metaDataVersion, crsProps);

        if (updateAvailable) {
            // Recorded only on the update path, alongside the CRSMetaData columns already copied
            // in by isSchemaSame.
            crsProps.put("localMetaDataId", metaDataId);
            return 0;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "DB is up to date for moduleKeyName - " + moduleKeyName);
        return 1;
    }


    /**
     * Turns URL separators into the platform separator, e.g. "a/b/c.xml" becomes "a\b\c.xml" on
     * Windows and stays the same where the separator is "/".
     */
    private String getNativePath(String urlPath) {
        final String sourceMethod = "getNativePath";
        String nativePath = urlPath.replace('/', File.separatorChar);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "File path : " + nativePath);
        return nativePath;
    }


    /**
     * Parses the downloaded XML into a DataObject and keeps only the CRSMetaData rows whose key
     * equals the module name and whose schema version equals the local one. If none remain it
     * returns false. Otherwise it copies every column of the remaining row into crsProp and
     * compares SCHEMA_VERSION. Parse or comparison errors are logged and rethrown.
     */
    private boolean isSchemaSame(String moduleKeyName, String schemaVersion, Properties crsProp) throws Exception {
        final String sourceMethod = "isSchemaSame";
        SyMLogger.info(logger, sourceClass, sourceMethod, "--- Schema Check (Local schema version : " + schemaVersion + " )");
        String baseFolder = (String) crsProp.get("baseFolder");
        String downloadFile = baseDir + SEPARATOR + baseFolder + SEPARATOR + getNativePath(csrRelativePath);
        boolean returnType = false;

        try {
            DataObject data = Xml2DoConverter.transform(downloadFile);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Data downloaded : " + data);
            // The two deletes filter by key first and then by version; what survives is the row
            // for this module at the local schema version.
            Criteria delCrt = new Criteria(new Column("CRSMetaData", "CRS_META_DATA_KEY"), moduleKeyName, QueryConstants.NOT_EQUAL);
            data.deleteRows("CRSMetaData", delCrt);
            delCrt = new Criteria(new Column("CRSMetaData", "SCHEMA_VERSION"), schemaVersion, QueryConstants.NOT_EQUAL);
            data.deleteRows("CRSMetaData", delCrt);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to compare data : " + data);

            Row crsRow = data.getRow("CRSMetaData");
            if (crsRow == null) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Schema changed : could not find rows for - " + moduleKeyName);
                return false;
            }

            List columnNames = crsRow.getColumns();
            Iterator iter = columnNames.iterator();
            while (iter.hasNext()) {
                String colName = (String) iter.next();
                // Properties rejects null values with NullPointerException, so a null column in
                // the downloaded row ends up in the catch block and is rethrown.
                crsProp.put(colName, crsRow.get(colName));
            }

            String crsVersion = (String)crsProp.get("SCHEMA_VERSION");
            if (schemaVersion.equals(crsVersion)) {
                returnType = true;
                SyMLogger.info(logger, sourceClass, sourceMethod, "Schema versions Local Version : "+schemaVersion+" & downlaoded Version : "+crsVersion);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Schema versions are same, continue...");
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Schema different : value in db : " + schemaVersion + " : data downloaded : " + data);
            }
            return returnType;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Failed create xml and compare CRSMetaData...", e);
            throw e;
        }
    }


    /**
     * Any difference counts as an update, in either direction: local 5 and downloaded 4 give true,
     * just as local 4 and downloaded 5 do. CRS_META_DATA_VERSION must be present as a Long. If it
     * is missing, the unboxing throws; if it is another type, the cast throws. Either way the
     * error is logged and rethrown.
     */
    private boolean isMetaDataUpdated(Long metaDataVersion, Properties crsProp) throws Exception {
        final String sourceMethod = "isMetaDataUpdated";
        SyMLogger.info(logger, sourceClass, sourceMethod, "--- MetaData Check (Local metadata version : " + metaDataVersion + " )");
        try {
            long latestVersion = (Long) crsProp.get("CRS_META_DATA_VERSION");
            long metaVersion = (long) metaDataVersion;
            if(latestVersion == metaVersion){
                return false;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Metadata version changed Local Version : "+metaDataVersion+" & downloaded Version : "+latestVersion);
            return true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while comparing metadata : " + crsProp, e);
            throw e;
        }
    }

    /**
     * Public entry point. It returns -1 on any failed gate check, on a failed download, on a check
     * result other than 0, or on an exception. Otherwise it returns checkAndDownloadFile's result:
     * 0 when rows were applied, -1 when none matched, and 1 when the file was not downloaded or an
     * error occurred. The finally block removes both temporary crawler parameters on every path,
     * including the early returns.
     */
    public int downloadAndCheckCRSData(boolean checkIfModifiedCRS){
        try {
            final String sourceMethod = "downloadAndCheckCRSData";

            DCLicenseImpl dcLicenseImpl = new DCLicenseImpl();
            if(dcLicenseImpl.isProfessionalEdition()){
                logger.log(Level.INFO, sourceMethod + "License check failed");
                return -1;
            }

            // A proxyType value of 3 stops the sync before anything is downloaded.
            int proxyType = DownloadManager.proxyType;
            if(proxyType == 3){
                logger.log(Level.INFO, sourceMethod + "proxy check failed");
                return -1;
            }

            PatchDBUtil patchDBUtil = new PatchDBUtil();
            // Continues only when the ids returned for 1 include 4.
            List<Integer> updatesList = patchDBUtil.getSelectedUpdateIds(1);
            if(!updatesList.contains(4)) {
                logger.log(Level.INFO, sourceMethod + "patch db settings definition update check failed");
                return -1;
            }

            DBSyncHandler.updateStaticCrawlerParam(CHECK_IS_MODIFIED, String.valueOf(checkIfModifiedCRS));
            DBSyncHandler.updateStaticCrawlerParam(SAVE_LAST_CRS_DOWNLOAD_TIME, "true");

            // Any status other than 0 stops the run before the local versions are compared.
            int downloadStatus = syncHandler.downloadCRSFile(UPDATE_DB_MODULE);
            logger.log(Level.INFO, sourceMethod + " download status of "+UPDATE_DB_MODULE+" is == "+downloadStatus);
            if(downloadStatus != 0){
                return -1;
            }

            Properties crsProps = new Properties();
            // isSchemaSame uses this folder name under baseDir to find the downloaded CRS file.
            crsProps.put("baseFolder", "updatedb");

            // When checkIfModifiedCRS is false, CRS_MODULE_VERSION 0 is written first. If that row
            // is the one joined for "quick-updates", any nonzero downloaded version then counts as
            // changed, e.g. downloaded 12 against 0.
            if(!checkIfModifiedCRS) {
                this.updateLocalCRSModulesDataDB(0L);
            }
            // The version check uses the "quick-updates" module name, while the download above
            // used UPDATE_DB_MODULE.
            int errorstat = this.checkForCRSUpdates("quick-updates", crsProps);
            if(errorstat != 0){
                return -1;
            }
            return checkAndDownloadFile(crsProps);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        } finally {
            DBSyncHandler.deleteStaticCrawlerParam(CHECK_IS_MODIFIED);
            DBSyncHandler.deleteStaticCrawlerParam(SAVE_LAST_CRS_DOWNLOAD_TIME);
        }
    }

    /**
     * Sets CRS_MODULE_VERSION on the LocalCRSModuleData rows whose CRS_MODULE_ID is 77. A
     * DataAccessException is printed and not rethrown, so callers carry on as if the write
     * succeeded.
     */
    private void updateLocalCRSModulesDataDB(Long latestVersion){
        try {
            logger.log(Level.INFO, "Going to updateCRSVersionForModules for updates-json");
            UpdateQuery updateQuery = new UpdateQueryImpl("LocalCRSModuleData");
            Criteria verCrit = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), 77, QueryConstants.EQUAL);
            updateQuery.setCriteria(verCrit);
            updateQuery.setUpdateColumn("CRS_MODULE_VERSION", latestVersion);
            SyMUtil.getPersistence().update(updateQuery);
        }catch (DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist, which is why checkAndDownloadFile checks
     * existence before calling. The byte array is sized from available() and filled by one read.
     * IOException is logged and rethrown, and the stream is closed in finally on every path.
     */
    private byte[] readFileContentAsArray(String fileName) throws Exception {
        FileInputStream fis = null;
        byte[] content = null;
        try {
            if (new File(fileName).exists()) {
                fis = new FileInputStream(fileName);
                content = new byte[fis.available()];
                fis.read(content);
            }
        } catch (IOException io) {
            logger.log(Level.WARNING, "Exception occurred while reading file", io);
            throw io;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occurred while closing file output stream", ex);
                }
            }
        }
        return content;
    }

    /**
     * Runs isModified first, so the JSON is downloaded before it is parsed. After a successful
     * apply, it regenerates the collection versions and XML, downloads updates for the collected
     * patch ids, regenerates the local patch resources, and only then stores the downloaded
     * metadata version. A run that fails before that store leaves the local version unchanged, so
     * the next check still sees a difference. Returns 1 when nothing was downloaded or an
     * exception occurred.
     */
    private int checkAndDownloadFile(Properties crsProps){
        logger.log(Level.INFO,"Check the file, download and update the Quick Updates Json");
        try {
            boolean isModified = this.isModified(crsProps);
            if (isModified && new File(STORE_DIR + File.separator + FILE_NAME).exists()) {

                JSONObject avUpdateJson = new JSONObject(new String(readFileContentAsArray(STORE_DIR + File.separator + FILE_NAME)));
                int isUpdated = this.parseQuickUpdatesJson(avUpdateJson);
                if (isUpdated == 0) {
                    ArrayList<Long> avCollectionIdList = (ArrayList<Long>)new PatchConfigUtil().getAVCollectionIdList();
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(avCollectionIdList);
                    CustomerDBSyncTask.downloadAVUpdates(reDownloadPatches);
                    ScanXmlGenerator.generateLocalPatchResources(1, FILE_NAME);
                    // Saving the downloaded version makes the next checkForCRSUpdates return 1
                    // until the remote version changes again.
                    updateLocalCRSModulesDataDB((Long)crsProps.get("CRS_META_DATA_VERSION"));
                    if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                        // Builds the same URL isModified downloaded from and records it as the
                        // external URL of the quickupdatesresource entry.
                        String downloadUrlPath = (String) crsProps.get("CRS_META_DATA_FILE_PATH");
                        String downloadFileName = (String) crsProps.get("CRS_META_DATA_FILE_NAME");
                        String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
                        String downloadURL = crsbaseUrl + "/" + downloadUrlPath + "/" + downloadFileName;
                        updateGlobalMetaExternalUrl(downloadURL, "quickupdatesresource");
                    }
                }
                return isUpdated;
            }
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Sets EXTERNAL_DOWNLOAD_URL on the first GlobalMetaData row whose DATA_KEY equals moduleName,
     * then regenerates the global metadata. When no row matches, nothing changes. Exceptions are
     * printed and swallowed.
     */
    public static void updateGlobalMetaExternalUrl(final String fileDownloadURL, final String moduleName) {
        logger.log(Level.INFO,"Updating external url in global meta");
        try {
            Column column = new Column("GlobalMetaData","DATA_KEY");
            Criteria criteria = new Criteria(column,moduleName, QueryConstants.EQUAL);
            DataObject metaDataDO = SyMUtil.getPersistence().get("GlobalMetaData", criteria);
            if (!metaDataDO.isEmpty()) {
                logger.log(Level.INFO, "Updating " + moduleName + " direct download urls");
                Row metaRow = metaDataDO.getFirstRow("GlobalMetaData");
                metaRow.set("EXTERNAL_DOWNLOAD_URL", fileDownloadURL);
                metaDataDO.updateRow(metaRow);
                SyMUtil.getPersistence().update(metaDataDO);
                DCMetaDataUtil.getInstance().generateGlobalMetaData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a minute count into readable text: "90" gives "1 hour 30 minutes", "120" gives "2
     * hours", "1" gives "1 minute". "0" matches no branch and returns "0 minutes". Non-numeric
     * input such as "abc" is printed as an error and returns "abc minutes".
     */
    public static String getSchedulerHrsMinsCalc(String scheduleTime){
        try{
            int time = Integer.parseInt(scheduleTime);
            int hrs = time/60;
            int mins = time%60;

            String hrsStr = getHrsMinsStr(hrs,"hour");
            String minsStr = getHrsMinsStr(mins,"minute");

            if(hrs != 0 && mins != 0){
                return hrs + " " + hrsStr + " " + mins + " " + minsStr;
            }else if(hrs !=0){
                return hrs + " " + hrsStr;
            }else if(mins != 0){
                return mins + " " + minsStr;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduleTime+" "+"minutes";
    }

    /**
     * Only values above 1 are plural, so 0 and 1 keep the singular unit.
     */
    private static String getHrsMinsStr(int val, String unit){
        if(val >1){
            return unit+"s";
        }
        else return unit;
    }

    /**
     * Prefers the customer time. If the crawler parameter is present and differs from the stored
     * crawler time, it is copied into the patch DB first and used as the fallback. Returns null
     * when neither exists. Example: customer null, crawler parameter "60", stored "30": "60" is
     * saved and returned.
     */
    public static String getQuickSchedulerTime(){
        String customerSchedulerTime = PatchUtil.getInstance().getPatchDBParameter(QUICK_UPDATES_CUSTOMER_SCHEDULER_TIME);
        String crawlerPatchDBSchedulerTime = PatchUtil.getInstance().getPatchDBParameter(QUICK_UPDATES_CRAWLER_SCHEDULER_TIME);
        String crawlerSchedulerTime = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue(QUICK_UPDATES_CRAWLER_SCHEDULER_TIME);
        // equalsIgnoreCase(null) is false, so a missing stored value is always replaced by a
        // present crawler value.
        if(crawlerSchedulerTime!=null && !(crawlerSchedulerTime.equalsIgnoreCase(crawlerPatchDBSchedulerTime))){
            PatchUtil.getInstance().setPatchDBParam(QUICK_UPDATES_CRAWLER_SCHEDULER_TIME,crawlerSchedulerTime);
            crawlerPatchDBSchedulerTime = crawlerSchedulerTime;
        }
        logger.log(Level.INFO, "Quick Scheduler crawler time = "+crawlerSchedulerTime);
        logger.log(Level.INFO, "Quick Scheduler Customer time = "+customerSchedulerTime);
        if (customerSchedulerTime != null) {
            return customerSchedulerTime;
        } else if (crawlerPatchDBSchedulerTime != null) {
            return crawlerPatchDBSchedulerTime;
        }
        return null;
    }

}
