/*
 * Keeps a local copy of crawler (CRS) data in step with a remote source by comparing versions,
 * downloading changed definition files, applying them and recording the new versions. initSynchHnd
 * picks the sync type and the local data folder, and downloadCRSFile sets the base URL and fetches
 * the CRS metadata file into a temp folder. Both must run on the same instance before
 * synchorinizeModule, which reads those instance fields. synchorinizeModule checks schema and
 * metadata versions against the CRSModuleVersions and LocalCRSModuleData tables, works out which
 * definitions changed and downloads them. It then applies them through the step that suits the
 * sync type: SQL dumps, XML loaded into the database, or copied archive files. Progress codes go
 * to status listeners, and change listeners are told when a module has been updated.
 */
package com.adventnet.sym.server.crawler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.util.CommandExecutor;
import com.adventnet.sym.server.patch.util.PC1_InputStream;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Each instance carries the per-run state (sync type, base URL, folders), so one caller must drive
 * the whole sequence on the instance it got. The int codes returned by the sync methods are the
 * constants below, plus whatever value downloadCRSFile reads from the base URL setting.
 */
public class DBSyncHandler {

	/**
	 * Holds the instance most recently made by getInstance; each call replaces it.
	 */
	private static DBSyncHandler dbSycHnd = null;
	static Logger logger = Logger.getLogger("CRSLogger");
	String sourceClass = "DBSyncHandler";
	/**
	 * Return codes of checkForCRSUpdates and synchorinizeModule: FAILED and SUCCESS here, with
	 * DATA_UPTODATE, NO_URL and SCHEMA_CHANGE below, for the cases where no update is applied.
	 */
	public static final int FAILED = -1;
	public static final int SUCCESS = 0;
	/**
	 * Keys in StaticCrawlerParams under which downloadXMLs records the name of a definition file
	 * that could not be downloaded, split by zip/7z and sql extensions.
	 */
	public static final String SQL_DOWNLOAD_FAILED_FILE = "SQL_DOWNLOAD_FAILED_FILE";
	public static final String ZIP_DOWNLOAD_FAILED_FILE = "ZIP_DOWNLOAD_FAILED_FILE";
	/**
	 * The update methods write this same key text as a literal when dumping SQL into the database
	 * throws.
	 */
	public static final String SQL_DUMB_FAILED = "SQL_DUMB_FAILED";
	public static final int DATA_UPTODATE = 1;
	public static final int NO_URL = 101;
	public static final int SCHEMA_CHANGE = 102;
	/**
	 * Static and shared by all instances: initSynchHnd overwrites it with the name of the
	 * parameter that holds the base URL. The code shown only prints it in a log message.
	 */
	public static String baseUrl = "crsBaseUrl";
	public static final String CRS_PATH = "CRSFile";
	private static final String SEPARATOR = File.separator;
	/**
	 * Chooses the branches taken all through the sync; initDirectories sets it and it stays
	 * "SWDBUpdate" when the type is not recognised.
	 */
	public String updateType = "SWDBUpdate";
	/**
	 * Set only by downloadCRSFile. checkForCRSUpdates returns NO_URL while it is null or empty,
	 * and all download URLs are built from it.
	 */
	private String baseURL = null;
	/**
	 * Relative path of the CRS metadata file, also set by downloadCRSFile; isSchemaSame reads the
	 * downloaded copy at this path inside the temp folder.
	 */
	private String csrRelativePath = null;
	private String crsURL = null;
	/**
	 * Permanent local data folder (server.home/conf/CRSData, with no trailing separator).
	 * initDirectories sets it, and files are copied here only after a successful apply.
	 */
	private String xmlsBase = null;
	/**
	 * Root of the temp download folders. It ends with a separator, and callers add another one, so
	 * joined paths hold a doubled separator; isInsideFolder canonicalises paths, so its checks are
	 * not affected.
	 */
	private String baseDir = System.getProperty("server.home") + DBSyncHandler.SEPARATOR + "conf" + DBSyncHandler.SEPARATOR + "CRSData" + DBSyncHandler.SEPARATOR;
	/**
	 * Value of DEFINITION_TYPE that getDiffDO(String) filters on. It stays 0, or keeps an earlier
	 * value, for sync types that initDirectories does not map to a number.
	 */
	private int definitionType = 0;
	/**
	 * Listener lists are plain ArrayLists. Adding the same listener twice makes it get each event
	 * twice.
	 */
	private List crsStatusListnerList = new ArrayList();
	private List changeListener = new ArrayList();
	Long taskId = null;
	/**
	 * A static monitor for synchronizeDiffDetails. getInstance hands out a fresh object on each
	 * call, so the synchronized instance methods do not serialise different callers; this lock
	 * does, for the diff sync.
	 */
	private static final Integer DIFF_SYNC_LOCK = 1;
	private DBSyncHandler() {

	}

	/**
	 * Builds a new handler on every call rather than reusing the stored one, so no URL, folder or
	 * type survives into a later getInstance call. Callers must keep the returned object for the
	 * whole sync.
	 */
	public static synchronized DBSyncHandler getInstance() {

		
		dbSycHnd = new DBSyncHandler();
		return dbSycHnd;

	}

	/**
	 * Selects "crsBaseUrl" as the base URL parameter name, then sets the type and folders for
	 * syncType.
	 */
	public void initSynchHnd(String syncType) {

		String sysBaseDir = System.getProperty("server.home");
		baseUrl = "crsBaseUrl";
		initDirectories(sysBaseDir, syncType);
	}

	/**
	 * The boolean is not read: calling this overload at all selects "localCrsBaseUrl" instead of
	 * "crsBaseUrl".
	 */
	public void initSynchHnd(String syncType,boolean isLocalDBUpdate) {
		String sysBaseDir = System.getProperty("server.home");
		baseUrl = "localCrsBaseUrl";
		initDirectories(sysBaseDir, syncType);
	}
	
	protected void initDirectories(String sysBaseDir, String syncType) {

		// getInstance is called before the static proxyType is read, so the field is read after
		// the download manager has been obtained.
		DownloadManager.getInstance();
		int proxyType = DownloadManager.proxyType;
		
		// Each recognised syncType (compared ignoring case) sets updateType and a DEFINITION_TYPE
		// value. The four DB-update types pick the second of their two numbers when the active
		// database is postgres, e.g. PatchDBUpdate gives 7, or 8 on postgres. Scan,
		// download-detail and downloader types have one value whatever the database.
		if (syncType != null && syncType.equalsIgnoreCase("PatchDBUpdate")) {
			updateType = syncType;
			definitionType = 7;
			if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")){
				definitionType = 8;
			}
		}
		else if (syncType != null && syncType.equalsIgnoreCase("MacPatchDBUpdate")) {
			updateType = syncType;
			definitionType = 9;
			if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")){
				definitionType = 10;
			}
		}
		else if (syncType != null && syncType.equalsIgnoreCase("LinuxPatchDBUpdate")) {
			updateType = syncType;
			definitionType = 27;
			if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")){
				definitionType = 28;
			}
		}
		else if (syncType != null && syncType.equalsIgnoreCase("DebianPatchDBUpdate")) {
			updateType = syncType;
			definitionType = 24;
			if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")){
				definitionType = 25;
			}
		}
		else if (syncType != null && syncType.equalsIgnoreCase("PatchScan")) {
			updateType = syncType;
			definitionType = 55;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("MacPatchScan")) {
			updateType = syncType;
			definitionType = 47;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("LinuxPatchScan")) {
			updateType = syncType;
			definitionType = 60;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("DebianPatchScan")) {
			updateType = syncType;
			definitionType = 49;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("patch-download-details")) {
			updateType = syncType;
			definitionType = 50;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("mac-patch-download-details")) {
			updateType = syncType;
			definitionType = 51;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("ubuntu-patch-download-details")) {
			updateType = syncType;
			definitionType = 52;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("debian-patch-download-details")) {
			updateType = syncType;
			definitionType = 53;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("DS-crawler-details")) {
			updateType = syncType;
			definitionType = 54;
		}else if (syncType != null && syncType.equalsIgnoreCase("ScriptRepoDBUpdate")) {
			updateType = syncType;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("SoftwareMgmtDBUpdate")) {
			updateType = syncType;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("ExternalDownloader")) {
			updateType = syncType;
			definitionType = 63;
		}
		else if (syncType != null && syncType.equalsIgnoreCase("RHYumCache")) {
			updateType = syncType;
			definitionType = 64;
		}
		
		else {
			// A null or unrecognised syncType falls back to SWDBUpdate, again leaving
			// definitionType as it was.
			updateType = "SWDBUpdate";
		}
		// Set on every path, so xmlsBase is usable after any initSynchHnd call.
		xmlsBase = sysBaseDir + SEPARATOR + "conf" + SEPARATOR + "CRSData";
	}

	public void addListner(CRSStatusListener listner) {

		crsStatusListnerList.add(listner);

	}

	/**
	 * Removes the first equal entry only; if the listener was added twice it still gets events
	 * once.
	 */
	public void removeListner(CRSStatusListener listner) {

		crsStatusListnerList.remove(listner);
	}

	public void addChangeListener(CRSChangeListener listener) {

		changeListener.add(listener);
	}

	public void removeChangeListener(CRSChangeListener listener) {

		changeListener.remove(listener);
	}

	/**
	 * Sends the same table to every registered change listener in order. An exception from one
	 * listener is logged and does not stop the others.
	 */
	private void notifyChangeListener(Hashtable table) {

		Iterator iter = changeListener.iterator();
		String sourceMethod = "notifyChangeListener";
		
		while (iter.hasNext()) {

			CRSChangeListener listner = (CRSChangeListener) iter.next();

			try {

				listner.stateChanged(table);

			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending table -> " + table + " to listner " + listner , e);				
			}

		}

	}

	/**
	 * Sends one status Properties to every status listener. A listener that throws is logged and
	 * skipped, so a bad listener cannot abort the sync.
	 */
	private void reportListner(Properties prop) {

		Iterator iter = crsStatusListnerList.iterator();
		String sourceMethod = "reportListner";

		while (iter.hasNext()) {

			CRSStatusListener listner = (CRSStatusListener) iter.next();

			try {

				listner.executionStatus(prop);

			} catch (Exception e) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending prop -> " + prop + " to listner " + listner ,e);
			}

		}

	}

	/**
	 * Wraps the code as text, e.g. sendStatus(20) sends {type=statusConstant,
	 * statusConstant="20"}. Listeners read the "type" key to tell these apart from download
	 * percentages.
	 */
	public void sendStatus(int statusConstant) {

		String sourceMethod = "sendStatus";

		try {

			Properties prop = new Properties();
			prop.put("type", "statusConstant");
			String constantVal = Integer.toString(statusConstant);
			prop.put("statusConstant", constantVal);
			reportListner(prop);

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in sending the status constant - " + statusConstant , e);
		}

	}

	/**
	 * Same shape as sendStatus with type "downloadPercentage"; downloadXMLs calls it with values
	 * from 0 up to 100.
	 */
	private void sendDownloadStat(int downloadPercentage) {

		String sourceMethod = "sendDownloadStat";

		try {

			Properties prop = new Properties();
			prop.put("type", "downloadPercentage");
			String constantVal = Integer.toString(downloadPercentage);
			prop.put("downloadPercentage", constantVal);
			reportListner(prop);

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending download status...", e);
		}

	}

	/**
	 * Runs the full version check with no production key, schema version or props. Only SUCCESS
	 * gives true; DATA_UPTODATE, NO_URL, SCHEMA_CHANGE, FAILED and exceptions all give false.
	 * Status events are still sent to listeners during the check.
	 */
	public boolean isCRSUpdatesAvailable(String moduleKeyName) {

		String sourceMethod = "isCRSUpdatesAvailable";
		boolean returnType = false;
		int errorCode;

		try {

			errorCode = checkForCRSUpdates(moduleKeyName, null, null, null);

			if (errorCode == 0) {

				returnType = true;

			}

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Failed while checking for updates in crs -> ", e);
		}

		return returnType;
	}

	/**
	 * Decides whether a module needs an update. It checks that the module's rows exist, that the
	 * URL settings are present, that the downloaded CRS file still has the local schema version,
	 * and finally whether the CRS metadata version differs from the local one. crsProps is filled
	 * along the way and read later by synchorinizeModule, so it must be the same object the caller
	 * keeps.
	 */
	private synchronized int checkForCRSUpdates(String moduleKeyName, String productionModuleKeyName, String schemaVersion, Properties crsProps) throws Exception {

		String sourceMethod = "checkForCRSUpdates";

		if (crsProps == null) {

			crsProps = new Properties();
		}

		// A production key, when given, picks which module's database rows are read, while
		// moduleKeyName is still what the downloaded CRS file is filtered on.
		String crsModuleCheck = moduleKeyName;

		if (productionModuleKeyName != null) {

			crsModuleCheck = productionModuleKeyName;
		}

		SyMLogger.info(logger, sourceClass, sourceMethod, "Checking CRSUpdates for moduleKeyName : " + crsModuleCheck);
		DataObject data = getCRSVersionData(crsModuleCheck);

		// getCRSVersionData returns null when its query throws and an empty object when the inner
		// join finds nothing; both count as failure.
		if ((data == null) || data.isEmpty()) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not get data for module : " + moduleKeyName + " in db : failed updation");
			sendStatus(2010);
			return FAILED;

		}

		if ((baseURL == null) || baseURL.equals("")) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "No base url found to download : " + DBSyncHandler.baseUrl + " is empty in crawlerparam table");

			sendStatus(2010);
			return NO_URL;
		}

		if ((csrRelativePath == null) || csrRelativePath.equals("")) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "CRS location not found : " + DBSyncHandler.CRS_PATH + " is empty in crawlerparam table");

			sendStatus(2010);
			return NO_URL;
		}

		Criteria crit = null;

		// Without a schema version, the criteria stay null and the first CRSModuleVersions row is
		// taken. With one, only a row of that version matches; if none does, versionRow is null
		// and the next line throws out to the caller.
		if (schemaVersion != null) {

			crit = new Criteria(Column.getColumn("CRSModuleVersions", "SCHEMA_VERSION"), schemaVersion, QueryConstants.EQUAL);
		}

		Row versionRow = data.getRow("CRSModuleVersions", crit);
		Long metaDataId = (Long) versionRow.get("CRS_MODULE_ID");

		if (schemaVersion == null) {

			// The database version then becomes the one the CRS file must match.
			schemaVersion = (String) versionRow.get("SCHEMA_VERSION");
		}

		sendStatus(10);

		// Besides the check itself, isSchemaSame copies every column of the matching CRSMetaData
		// row into crsProps; the metadata version, file name and file path used later come from
		// there.
		boolean isSchemaSame = isSchemaSame(moduleKeyName, schemaVersion, crsProps);

		if (!isSchemaSame) {

			SyMLogger.info(logger, sourceClass, sourceMethod, "Schema changed for - " + moduleKeyName + " : Current version - " + data + " ; New version - " + crsProps);
			sendStatus(2000);
			return SCHEMA_CHANGE;
		}

		// The local version lives in LocalCRSModuleData, joined to the module row through
		// CRS_MODULE_ID.
		crit = new Criteria(Column.getColumn("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);

		Row metaVersion = data.getRow("LocalCRSModuleData", crit);
		Long metaDataVersion = (Long) metaVersion.get("CRS_MODULE_VERSION");

		sendStatus(20);

		// Any difference counts as an update, including a CRS version lower than the local one.
		boolean isMetaDataUpdated = isMetaDataUpdated(metaDataVersion, crsProps);

		if (!isMetaDataUpdated) {

			sendStatus(1010);
			SyMLogger.info(logger, sourceClass, sourceMethod, "DB is up to date for moduleKeyName - " + moduleKeyName);
			return DATA_UPTODATE;
		}

		// Saved so the apply steps later update this same LocalCRSModuleData row.
		crsProps.put("localMetaDataId", metaDataId);
		return SUCCESS;
	}

	/**
	 * Fetches the base URL and CRS file path from the patch sync API and downloads the CRS
	 * metadata file into baseDir/baseFolder. If the base URL text parses as an integer, no
	 * download is tried and that integer is returned as the status, e.g. "-1" gives -1. A
	 * successful download (status 0) also refreshes the default proxy details.
	 */
	public synchronized int downloadCRSFile(String baseFolder) {
		baseURL = DCApiFactoryProvider.getPatchDBSyncApi().getCRSBaseUrl();
		boolean intCheck = false;
		try {
			Integer.parseInt(baseURL);
			intCheck = true;
		}catch(Exception ee) {
			intCheck = false;
		}
		if(!intCheck) {
		csrRelativePath = DCApiFactoryProvider.getPatchDBSyncApi().getCRSFile();
		crsURL = baseURL + "/" + csrRelativePath;
		// getNativePath turns the URL-style relative path into a file path under the temp folder,
		// e.g. a/b.xml becomes a\b.xml on Windows.
		String downloadFile = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + getNativePath(csrRelativePath);
		int errorCode = FAILED;
		// Tracking properties go along as form data only with this download; the later definition
		// downloads send none.
		Properties formdata = DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
		errorCode = download(crsURL, downloadFile, formdata);
		if(errorCode == 0) {
			DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();
		}
		SyMLogger.info(logger, sourceClass, "downloadCRSFile","Download status for file :: "+crsURL+" is :: "+errorCode);
			return errorCode;
		} else {
			// The URL is stored only when the parameter is empty or missing, so the first failure
			// is kept. crsURL here is whatever this instance built earlier, which is null on a
			// fresh one.
			String downlodError =  getStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
			if(downlodError  == null || downlodError.equalsIgnoreCase("")){
				updateStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL",crsURL);
			}
			return Integer.parseInt(baseURL);
		}		
	}

	public int synchorinizeModule(String moduleKeyName, String baseFolder) {

		return synchorinizeModule(moduleKeyName, null, null, baseFolder);
	}

	/**
	 * Main driver for one module. It checks for updates, gets the definition metadata XML, works
	 * out changed definitions, downloads them and applies them in the way that suits updateType.
	 * The result is SUCCESS, FAILED or the non-zero code from checkForCRSUpdates. Patch and
	 * software DB-update types hand all applying to synchronizeDiffDetails and return its result.
	 * Any exception is logged and gives FAILED.
	 */
	public synchronized int synchorinizeModule(String moduleKeyName, String productionModuleKeyName, String schemaVersion, String baseFolder) {

		String sourceMethod = "synchorinizeModule";
		int errorCode = FAILED;

		sendStatus(0);

		try {

			Properties crsProps = new Properties();
			// Placed in crsProps so isSchemaSame can find the downloaded CRS file inside this temp
			// folder.
			crsProps.put("baseFolder", baseFolder);

			if (updateType.equalsIgnoreCase("PatchDBUpdate")||updateType.equalsIgnoreCase("MacPatchDBUpdate")||updateType.equalsIgnoreCase("LinuxPatchDBUpdate") || updateType.equalsIgnoreCase("SoftwareMgmtDBUpdate")) {
				PatchUtil.getInstance().addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "In progress");
			}
			// Anything other than SUCCESS, including DATA_UPTODATE, is returned as-is, so callers
			// must tell "up to date" from a failure.
			int errorStat = checkForCRSUpdates(moduleKeyName, productionModuleKeyName, schemaVersion, crsProps);

			if (errorStat != SUCCESS) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Could not find Updates in CRS..."); 
				return errorStat;
			}

			// Both values were copied from the CRSMetaData row by isSchemaSame; relLocation is
			// their URL-style join, e.g. path + "/" + file.xml.
			String defenitionXML = (String) crsProps.get("CRS_META_DATA_FILE_NAME");
			String defenitionLocation = (String) crsProps.get("CRS_META_DATA_FILE_PATH");
			String relLocation = defenitionLocation + "/" + defenitionXML;
			DataObject modifiedDef = null;

			SyMLogger.info(logger, sourceClass, sourceMethod, "relLocation : " + relLocation);

			getCrawlerParam("crsBaseUrl");
			sendStatus(30);

			// For these four types the whole downloaded metadata XML goes to
			// synchronizeDiffDetails, which applies it itself. These types skip the download block
			// below and return its status at the final else.
			if (updateType.equalsIgnoreCase("PatchDBUpdate") || updateType.equalsIgnoreCase("MacPatchDBUpdate") || updateType.equalsIgnoreCase("LinuxPatchDBUpdate")|| updateType.equalsIgnoreCase("SoftwareMgmtDBUpdate")) {
				modifiedDef = getDefinitionMetaDO(relLocation, baseFolder);
				errorCode = synchronizeDiffDetails(modifiedDef, moduleKeyName, crsProps, baseFolder);
			} else {
				// Other types get only the changed definition rows. Depending on type they are
				// compared with the database or with the local copy of the XML.
				modifiedDef = getDefenitionDiff(relLocation, baseFolder);
			}

			// Null means the metadata download failed, a path fell outside the data folders, or
			// the comparison threw.
			if (modifiedDef == null) {

				sendStatus(2020);
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Filed to find diff of defenition data : crs : " + crsProps);
				return -1;
			}

			// Types outside this list (e.g. SWDBUpdate, ScriptRepoDBUpdate, SoftwareMgmtDBUpdate
			// and the Debian types) require every local file of a changed definition to exist.
			// Otherwise a diff against incomplete local data is refused.
			ArrayList upTypes = new ArrayList();
			upTypes.add("PatchDBUpdate");
			upTypes.add("MacPatchDBUpdate");
			upTypes.add("LinuxPatchDBUpdate");
			upTypes.add("PatchScan");
			upTypes.add("MacPatchScan");
			upTypes.add("LinuxPatchScan");
			upTypes.add("ExternalDownloader");
			upTypes.add("RHYumCache");
			upTypes.add("patch-download-details");
			upTypes.add("mac-patch-download-details");
			upTypes.add("ubuntu-patch-download-details");
			upTypes.add("debian-patch-download-details");
			upTypes.add("DS-crawler-details");

			if (!upTypes.contains(updateType)) {
				boolean isAnyFileMissing = isAnyFileMissing(modifiedDef);

				if (isAnyFileMissing) {
					sendStatus(2020);
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Few of the existing files are missing...");
					return -1;
				}
			}


			// Scan and download-detail types record a "download scan data" remark instead of
			// sending status 40. Any detail type not named below uses the Windows remark key.
			if(!updateType.equalsIgnoreCase("PatchScan") && !updateType.equalsIgnoreCase("MacPatchScan") 
						&& !updateType.equalsIgnoreCase("LinuxPatchScan") && !updateType.equalsIgnoreCase("patch-download-details") 
						&& !updateType.equalsIgnoreCase("mac-patch-download-details") && !updateType.equalsIgnoreCase("ubuntu-patch-download-details")
						&& !updateType.equalsIgnoreCase("debian-patch-download-details") && !updateType.equalsIgnoreCase("DS-crawler-details"))
				{
					sendStatus(40);
				}else{
					String scanDataConstant = "DOWNLOAD_SCAN_DATA";
							if(updateType.equalsIgnoreCase("MacPatchScan")){
								scanDataConstant = "DOWNLOAD_MAC_SCAN_DATA";
							}
							else if(updateType.equalsIgnoreCase("LinuxPatchScan")){
								scanDataConstant = "DOWNLOAD_LINUX_SCAN_DATA";
							}
							PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(scanDataConstant, "In progress");
				}

			Properties downloadProps = null;

			// Everything except the four DB-update types downloads the changed files here and
			// applies them.
			if (!updateType.equalsIgnoreCase("PatchDBUpdate") &&!updateType.equalsIgnoreCase("MacPatchDBUpdate")&&!updateType.equalsIgnoreCase("LinuxPatchDBUpdate") && !updateType.equalsIgnoreCase("SoftwareMgmtDBUpdate")) {
				downloadProps = downloadXMLs(modifiedDef, baseFolder);

				// downloadXMLs returns null both when there was nothing to download and when a
				// download failed. Types in the list below report this as up to date with status
				// 1010 and 0; any other type reports failure.
				if (downloadProps == null) {
					ArrayList updateTypes = new ArrayList();
					updateTypes.add("PatchDBUpdate");
					updateTypes.add("MacPatchDBUpdate");
					updateTypes.add("LinuxPatchDBUpdate");
					updateTypes.add("PatchScan");
					updateTypes.add("MacPatchScan");
					updateTypes.add("LinuxPatchScan");
					updateTypes.add("EnternalDownloader");
					updateTypes.add("RHYumCache");
					updateTypes.add("SWDBUpdate");
					updateTypes.add("patch-download-details");
					updateTypes.add("mac-patch-download-details");
					updateTypes.add("ubuntu-patch-download-details");
					updateTypes.add("debian-patch-download-details");
					updateTypes.add("DS-crawler-details");

					if (!updateTypes.contains(updateType)) {
						sendStatus(2020);
						SyMLogger.warning(logger, sourceClass, sourceMethod, "No change in xmls found - " + modifiedDef);
						return -1;
					} else {
						sendStatus(1010);
						return 0;
					}
				}

				ArrayList updateXMLTypes = new ArrayList();
				updateXMLTypes.add("PatchDBUpdate");
				updateXMLTypes.add("MacPatchDBUpdate");
				updateXMLTypes.add("LinuxPatchDBUpdate");
				updateXMLTypes.add("PatchScan");
				updateXMLTypes.add("MacPatchScan");
				updateXMLTypes.add("LinuxPatchScan");
				updateXMLTypes.add("RHYumCache");
				updateXMLTypes.add("ExternalDownloader");
				updateXMLTypes.add("patch-download-details");
				updateXMLTypes.add("mac-patch-download-details");
				updateXMLTypes.add("ubuntu-patch-download-details");
				updateXMLTypes.add("debian-patch-download-details");
				updateXMLTypes.add("DS-crawler-details");

				// Status 50 is sent only for types not in this list, e.g. SWDBUpdate and
				// ScriptRepoDBUpdate.
				if (!updateXMLTypes.contains(updateType)) {

					sendStatus(50);
				}

				// The apply methods read these extra keys: the new metadata version and target
				// LocalCRSModuleData id, and where the metadata XML is to be copied from and to.
				Long metaDataVer = (Long) crsProps.get("CRS_META_DATA_VERSION");

				downloadProps.put("metaDataVersion", metaDataVer);
				downloadProps.put("metaDataId", crsProps.get("localMetaDataId"));
				downloadProps.put("defRelLocation", getNativePath(relLocation));
				downloadProps.put("baseFolder", baseFolder);

				boolean updatingToDB = true;

				// Picks the apply step by type. ExternalDownloader and RHYumCache copy one
				// archive, SWDBUpdate and ScriptRepoDBUpdate load XML into the database, and any
				// other type, such as the scan, detail and Debian types, goes to copyScanZipFile.
				if (updateType.equalsIgnoreCase("PatchDBUpdate")||updateType.equalsIgnoreCase("MacPatchDBUpdate")||updateType.equalsIgnoreCase("LinuxPatchDBUpdate")) {
					String downloadType = "DOWNLOAD_SQLS";
							if(updateType.equalsIgnoreCase("MacPatchDBUpdate")){
								downloadType = "DOWNLOAD_MAC_SQLS";
							}
							else if(updateType.equalsIgnoreCase("LinuxPatchDBUpdate")){
								downloadType = "DOWNLOAD_LINUX_SQLS";
							}
							PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(downloadType, "Completed");
					updatingToDB = updateSQLToDB(downloadProps);
				} else if(updateType.equalsIgnoreCase("SoftwareMgmtDBUpdate")) {
					updatingToDB = updateSQLToDB(downloadProps);
				} else if(updateType.equalsIgnoreCase("SWDBUpdate")) {
					updatingToDB = updateXMLToDB(downloadProps);
				} else if(updateType.equalsIgnoreCase("ScriptRepoDBUpdate")) {
					updatingToDB = updateXMLToDB(downloadProps);
				} else if(updateType.equalsIgnoreCase("ExternalDownloader")) {
					updatingToDB = copyExternalDownloader(downloadProps);
				} else if(updateType.equalsIgnoreCase("RHYumCache")) {
					updatingToDB = copyRHYumCache(downloadProps);
				} else{
						SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy the patchscan.7z file...");
						updatingToDB = copyScanZipFile(downloadProps);
								String scanDataConstant = "DOWNLOAD_SCAN_DATA";
								if(updateType.equalsIgnoreCase("MacPatchScan")){
									scanDataConstant = "DOWNLOAD_MAC_SCAN_DATA";
								}
								else if(updateType.equalsIgnoreCase("LinuxPatchScan")){
									scanDataConstant = "DOWNLOAD_LINUX_SCAN_DATA";
								}
								PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(scanDataConstant, "Completed");
				} 

				// Success refreshes metadata-version.xml, deletes local files whose definitions
				// the diff removed, sends status 1100 and tells change listeners that the module
				// finished with 0.
				if (updatingToDB) {

					SyMLogger.warning(logger, sourceClass, sourceMethod, "Local CRS XML data will be updated and temporary folder will be removed...");
					generateLocalCrs();

					try {

						// Deletion is left until after the apply has succeeded, so a failed update
						// never loses the old files. Each failed delete is logged and the rest
						// still go ahead.
						ArrayList removedFiles = (ArrayList) downloadProps.get("deleteList");
						Iterator delIter = removedFiles.iterator();

						while (delIter.hasNext()) {

							String delFile = (String) delIter.next();

							try {

								ApiFactory.getFileAccessAPI().deleteFile(delFile);
								SyMLogger.info(logger, sourceClass, sourceMethod, delFile + " is deleted...");

							} catch (Exception dex) {

								SyMLogger.error(logger, sourceClass, sourceMethod, "Failed to delete " + delFile + " after deleting defenition", dex);
							}
						}
					} catch (Exception dx) {

						SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to delete unused files" + dx);

					}

					sendStatus(1100);
					errorCode = SUCCESS;
					// Change listeners receive a one-entry table mapping the module key to the
					// Integer result.
					Hashtable table = new Hashtable();
					table.put(moduleKeyName,errorCode);
					notifyChangeListener(table);
					return errorCode;				

				} else {

					sendStatus(2030);
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to update db with downloaded data");
					return FAILED;
				}

			} else {

				return errorCode;
			}

		} catch (Exception exp) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in updating : " + moduleKeyName ,exp );
			errorCode = FAILED;
		}

		return errorCode;
	}


	/**
	 * In one user transaction, saves the definition changes, sets the new version on
	 * LocalCRSModuleData and copies the first downloaded file into lib/downloadTool/new. The copy
	 * is skipped when isSAS is true. Any failure, including an empty download list, rolls the
	 * transaction back and returns false.
	 */
	private boolean copyExternalDownloader(Properties downloadProps) {

		String sourceMethod = "copyExternalDownloader";
		boolean returnValue = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");

		try {

			SyMUtil.getUserTransaction().begin();
			DataObject defData = (DataObject) downloadProps.get("modifiedDef");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating definition data : " + defData);
			SyMUtil.getPersistence().update(defData);
			Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
			Long metaDataId = (Long) downloadProps.get("metaDataId");
			String baseFolder = (String) downloadProps.get("baseFolder");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new crs version to LocalCRSModuleData : " + metaDataVer);
			UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
			Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
			upQr.setCriteria(crsCrt);
			upQr.setUpdateColumn("CRS_MODULE_VERSION", metaDataVer);
			SyMUtil.getPersistence().update(upQr);

			// Only the first downloaded entry is used; its relativeLocation locates the file in
			// the temp folder.
			Properties defProps = (Properties) downloadedXML.get(0);
			String downloadLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
			String fileName = (String) defProps.get("DEFINITION_FILE_NAME");
			String sysBaseDir = System.getProperty("server.home");
			String destnLocation = sysBaseDir +SEPARATOR+ "lib" + SEPARATOR + "downloadTool"+ SEPARATOR+ "new" + SEPARATOR + fileName;

			if(!CustomerInfoUtil.getInstance().isSAS()) {
			if (!ApiFactory.getFileAccessAPI().copyFile(downloadLocation,destnLocation)) {

				throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + destnLocation);
			}
			}

			SyMUtil.getUserTransaction().commit();
			returnValue = true;

		} catch (Exception exp) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while copyExternalDownloader : Rolling back" + downloadedXML ,exp);

			try {

				SyMUtil.getUserTransaction().rollback();

			} catch (Exception e) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back.",e);
			}
		}

		return returnValue;
	}
	
	/**
	 * Same transaction steps as copyExternalDownloader, but the archive goes to
	 * client-data/patch-resources under the web application folder. It is then registered as
	 * global metadata under the key "rhyumcache" so it is published with the other patch
	 * resources.
	 */
	private boolean copyRHYumCache(Properties downloadProps) {

		String sourceMethod = "copyRHYumCache";
		boolean returnValue = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");

		try {

			SyMUtil.getUserTransaction().begin();
			DataObject defData = (DataObject) downloadProps.get("modifiedDef");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating definition data : " + defData);
			SyMUtil.getPersistence().update(defData);
			Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
			Long metaDataId = (Long) downloadProps.get("metaDataId");
			String baseFolder = (String) downloadProps.get("baseFolder");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new crs version to LocalCRSModuleData : " + metaDataVer);
			UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
			Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
			upQr.setCriteria(crsCrt);
			upQr.setUpdateColumn("CRS_MODULE_VERSION", metaDataVer);
			SyMUtil.getPersistence().update(upQr);

			Properties defProps = (Properties) downloadedXML.get(0);
			String downloadLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
			String fileName = (String) defProps.get("DEFINITION_FILE_NAME");
			String sysBaseDir = System.getProperty("server.home");
			String destnLocation = sysBaseDir +SEPARATOR+ "webapps" + SEPARATOR + "DesktopCentral" + SEPARATOR+ "client-data" + SEPARATOR + "patch-resources" + SEPARATOR + fileName;

			if (!ApiFactory.getFileAccessAPI().copyFile(downloadLocation,destnLocation)) {

				throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + destnLocation);
			}
			
			DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
			// Entry for the global metadata list: the key, file name and relative folder name the
			// published file; order, status and platform are fixed values.
			Properties metaDataProps = new Properties();
			metaDataProps.put("DATA_KEY", "rhyumcache");
			metaDataProps.put("DATA_FILE_NAME", fileName);
			metaDataProps.put("ORDER_OF_REPLICATION", 10);
			metaDataProps.put("DATA_STATUS", new Integer(0));
			metaDataProps.put("DATA_FILE_PATH", "client-data/patch-resources");
			metaDataProps.put("PLATFORM", 3);
			dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
			dcmetautil.generateGlobalMetaData();	
			
			// Seconds since the epoch (millis / 1000), stored as text in the PatchResources
			// metadata parameter each time the archive is replaced.
			Long startTime = new Long(System.currentTimeMillis() / 1000);	
			String mdParamName = "PatchResources";
			String mdParamValue = startTime.toString();
			dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
			
			SyMUtil.getUserTransaction().commit();
			returnValue = true;

		} catch (Exception exp) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while copyExternalDownloader : Rolling back" + downloadedXML ,exp);

			try {

				SyMUtil.getUserTransaction().rollback();

			} catch (Exception e) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back.",e);
			}
		}

		return returnValue;
	}
	

	/**
	 * Copies each downloaded scan or detail archive to patch-resources and builds local resources
	 * for it. It then commits the definition changes and new version and copies the metadata XML
	 * into the data folder. The copies in the loop come before the transaction begins, so a
	 * rollback undoes only the database changes and the copied archives stay in place.
	 */
	private boolean copyScanZipFile(Properties downloadProps) {

		String sourceMethod = "copyScanZipFile";
		boolean returnType = false;
		boolean fileCopyStarted = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");
		int listLength = downloadedXML.size();

		try {

			String baseFolder = (String) downloadProps.get("baseFolder");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to move the new files to permanent location...");
			fileCopyStarted = true;
			
			for(int count=0; count<listLength;count++){
			
			Properties defProps = (Properties) downloadedXML.get(count);
			String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
			String fileName = (String) defProps.get("DEFINITION_FILE_NAME");
			String sysBaseDir = System.getProperty("server.home");
			String zipResLoc = sysBaseDir + SEPARATOR + "webapps" + SEPARATOR + "DesktopCentral" + SEPARATOR + "client-data" + SEPARATOR + "patch-resources" + SEPARATOR+ (String) defProps.get("DEFINITION_FILE_NAME");
			
			// When direct download is enabled these types never downloaded the file (see
			// downloadXMLs), so the copy is skipped too, and the resource generation below still
			// runs for the name.
			if((updateType.equals("MacPatchScan") || updateType.equals("PatchScan") || updateType.equals("LinuxPatchScan") || updateType.contains("patch-download-details")  
							|| updateType.contains("mac-patch-download-details") || updateType.contains("ubuntu-patch-download-details") || updateType.contains("debian-patch-download-details") 
							|| updateType.contains("DS-crawler-details")) && PatchUtil.getInstance().isDSDirectDownloadEnabled()){
					logger.log(Level.INFO, "Skip copy of patch scan zips");
				}else{
					if (!FileAccessUtil.copyFile(dlXmlLocation, zipResLoc)) {
						throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + zipResLoc);
					}
				}
			
			// The integer passed to generateLocalPatchResources depends only on the file name: 2
			// for the mac archive, 3 for the five Linux-family archives, 1 for the gunzip 7z
			// archive. Other names get no generation.
			if(fileName.equals("mac-patch-scan-data.zip")){
				ScanXmlGenerator.generateLocalPatchResources(2, fileName);
			} else if (fileName.equals("ubuntu-patch-scan-data.zip") || fileName.equals("debian-patch-scan-data.zip") || fileName.equals("redhat-patch-scan-data.zip") || fileName.equals("centos-patch-scan-data.zip") || fileName.equals("suse-patch-scan-data.zip")){
				ScanXmlGenerator.generateLocalPatchResources(3, fileName);
			} else if(fileName.equals("patch-scan-data-gunzip.7z")){
				// Extracts the 7z archive into the patch-resources folder. Only when extraction
				// succeeds are resources generated for both the archive and
				// patch-scan-data.xml.gz.
				boolean extractZipFolder =  ScanXmlGenerator.extractPatchScanZip(
				zipResLoc, sysBaseDir + SEPARATOR + "webapps" + SEPARATOR + "DesktopCentral" + SEPARATOR + "client-data" + SEPARATOR + "patch-resources" + SEPARATOR);
				if(extractZipFolder){
					SyMLogger.info(logger, sourceClass, sourceMethod,"Extracting the patch-scan-data.7z file to file location..");
					ScanXmlGenerator.generateLocalPatchResources(1, fileName);
					// Boolean.parseBoolean gives false for a missing (null) parameter, so old
					// entries are removed only when the flag is exactly "true", ignoring case.
					boolean patchScanAlterStatus = Boolean.parseBoolean(PatchUtil.getInstance().getPatchDBParameter("PATCH_SCAN_ZIPNAME_ALETERED"));
					if(patchScanAlterStatus){
						removeOldPatchScanEntries(fileName);
					}
					ScanXmlGenerator.generateLocalPatchResources(1, "patch-scan-data.xml.gz");
				}else{
					SyMLogger.info(logger, sourceClass, sourceMethod,"Error in extracting the patch-scan-data.7z");
				}
			}
			}

			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to update the downloaded xmls to db : starting transaction...");
			SyMUtil.getUserTransaction().begin();
			DataObject defData = (DataObject) downloadProps.get("modifiedDef");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating defenition data : " + defData);
			SyMUtil.getPersistence().update(defData);

			Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
			Long metaDataId = (Long) downloadProps.get("metaDataId");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new crs version to LocalCRSModuleData : " +metaDataVer);
			UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
			Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
			upQr.setCriteria(crsCrt);
			upQr.setUpdateColumn("CRS_MODULE_VERSION", metaDataVer);
			SyMUtil.getPersistence().update(upQr);
			String defRelLocation = (String) downloadProps.get("defRelLocation");
			String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + defRelLocation;
			// The metadata XML goes to the permanent folder inside the transaction, so a failed
			// copy rolls back the version update.
			String existingXmlLoc = xmlsBase + SEPARATOR + defRelLocation;
			
			if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) {
				
				throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + dlXmlLocation);
			}

			SyMUtil.getUserTransaction().commit();
			returnType = true;

		} catch (Exception exp) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating xmls : Rolling back" + downloadedXML ,exp);

			try {

				SyMUtil.getUserTransaction().rollback();

				if (fileCopyStarted) {
					SyMLogger.info(logger, sourceClass, sourceMethod, "Reverting copied files...");
				}

			} catch (Exception e) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back.", e );
			}
		}

		return returnType;
	}

	/**
	 * Deletes the GlobalMetaData rows for the three older scan archive names, then removes the
	 * PATCH_SCAN_ZIPNAME_ALETERED parameter so later runs skip this. Database errors are logged,
	 * not thrown.
	 */
	private void removeOldPatchScanEntries(String fileName){
	String sourceMethod = "removeOldPatchScanEntries";
	try{
	SyMLogger.info(logger, sourceClass, sourceMethod, "Deleteing old patch-scan-zip entries in global-metada.xml");
	String fileNames[] = new String[] {"patch-scan-data.7z","patch-scan-data-av.7z","patch-scan-data-tp.7z"};
	DataAccess.delete("GlobalMetaData",new Criteria(new Column("GlobalMetaData","DATA_FILE_NAME"),fileNames, QueryConstants.IN));
	PatchUtil.getInstance().deletePatchDBDetailsParam("PATCH_SCAN_ZIPNAME_ALETERED");
	}catch(DataAccessException ex){
		SyMLogger.error(logger, sourceClass, sourceMethod, "Error while removing old entries ",ex);
	}
	}
	
	
	/**
	 * Gathers the DEFINITION_IDs in the changed rows, loads the matching stored rows from the
	 * database and checks that each stored file exists under xmlsBase. Ids not yet in the database
	 * are skipped, so new definitions never count as missing. The first missing file gives true;
	 * no rows, or an exception, gives false.
	 */
	private boolean isAnyFileMissing(DataObject definitionObj) {

		String sourceMethod = "isAnyFileMissing";

		try {

			SyMLogger.info(logger, sourceClass, sourceMethod, "--- Checking is Any Local file is Missing...");
			int noRows = definitionObj.size("DefinitionMetaData");
			if (noRows > 0) {
				Iterator iter = definitionObj.get("DefinitionMetaData", "DEFINITION_ID");

				// The array is sized from the row count, so the iterator must give exactly that
				// many ids.
				Long defIds[] = new Long[noRows];
				int count = 0;

				while (iter.hasNext()) {
					Long defId = (Long) iter.next();
					defIds[count] = defId;
					count++;
				}

				Criteria crt = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_ID"), defIds, QueryConstants.IN);
				DataObject dataObj = SyMUtil.getPersistence().get("DefinitionMetaData", crt);
				Iterator locationIter = dataObj.getRows("DefinitionMetaData");

				while (locationIter.hasNext()) {

					Row fileRow = (Row) locationIter.next();
					String fileName = (String) fileRow.get("DEFINITION_FILE_NAME");
					String fileLoc = (String) fileRow.get("DEFINITION_FILE_PATH");
					String completeFilePath = xmlsBase + SEPARATOR + fileLoc + SEPARATOR + fileName;

					boolean isFileExists = ApiFactory.getFileAccessAPI().isFileExists(completeFilePath);

					if (!isFileExists) {

						SyMLogger.warning(logger, sourceClass, sourceMethod, "The File - " + completeFilePath + " not found : " + fileName);
						return true;
					}
				}
			}

			return false;
		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Error while hecking for xmls in : " + definitionObj, e);
		}

		return false;
	}

	/**
	 * Reads crs-meta-data.conf from the dc-crs folder directly under baseDir and chooses the
	 * build-number key by updateType. It returns pre_release_context_path only when this build is
	 * at least the configured one, e.g. check 1000 and current 1200 gives the context path. A
	 * lower build gives "", a missing or blank key gives null, and a read or parse error gives "".
	 */
	private String getContextPath(String confLocation) {
		
		String contextPath = "";
		String downloadLocation = baseDir+File.separator + "dc-crs" + File.separator + "crs-meta-data.conf";
		Properties crawlerProps = new Properties();
		try {
			crawlerProps.load(ApiFactory.getFileAccessAPI().readFile(downloadLocation));
			
			String checkBuildString = null;
			if(updateType.equalsIgnoreCase("PatchDBUpdate") || updateType.equalsIgnoreCase("MacPatchDBUpdate") || updateType.equalsIgnoreCase("LinuxPatchDBUpdate") || updateType.equalsIgnoreCase("DebianPatchDBUpdate")){
				checkBuildString = crawlerProps.getProperty("patch_pre_release_check_build");
			}
			else if(updateType.equalsIgnoreCase("ScriptRepoDBUpdate")){
				checkBuildString = crawlerProps.getProperty("script_repo_pre_release_check_build");	
			}else{
				checkBuildString = crawlerProps.getProperty("pre_release_check_build");
			}
			
			if(checkBuildString != null && !checkBuildString.trim().equals("")){
				long checkBuild = Long.parseLong(checkBuildString.trim());
				long currentBuild = Long.parseLong(SyMUtil.getProductProperty("buildnumber").trim());
				
				if(currentBuild >= checkBuild){
					contextPath = crawlerProps.getProperty("pre_release_context_path");	
				}
			}
			else {
				contextPath = null;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in loading properties from crs-meta-data.conf", e);
		}
		return contextPath;
	}

	/**
	 * Reads one CrawlerParams value by name: the first matching row's PARAM_VALUE, or null when
	 * there is no row or the query throws.
	 */
	public static String getCrawlerParam(String paramKey) {
		

		try {
			Column col = Column.getColumn("CrawlerParams", "PARAM_NAME");
			Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false);
			DataObject sharefolderDO = DataAccess.get("CrawlerParams", criteria);
			if (sharefolderDO.isEmpty()) {
				return null;
			} else {
				Row sfrow = sharefolderDO.getFirstRow("CrawlerParams");
				String paramValue = (String) sfrow.get("PARAM_VALUE");
				return paramValue;
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception while getting data from table - CrawlerParams");		
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads the module's CRSModuleVersions rows joined with their LocalCRSModuleData rows. Because
	 * of the inner join, a module with no local row comes back empty. Null is returned only when
	 * the query throws.
	 */
	private DataObject getCRSVersionData(String moduleKeyName) {

		String sourceMethod = "getCRSVersionData";
		DataObject returnDO = null;
		Criteria criteria = null;

		try {

			SelectQuery query = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));
			Join join = new Join("CRSModuleVersions", "LocalCRSModuleData", new String[] { "CRS_MODULE_ID" }, new String[] { "CRS_MODULE_ID" }, Join.INNER_JOIN);
			query.addJoin(join);
			criteria = new Criteria(new Column("CRSModuleVersions", "MODULE_NAME"), moduleKeyName, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			// The "*" column with no table selects every column of both joined tables, so
			// checkForCRSUpdates can read rows of each from the one result.
			query.addSelectColumn(new Column(null, "*"));
			returnDO = SyMUtil.getPersistence().get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Data obtained from CRSMODULEVERSIONS and LocalCRSModuleData: " + returnDO);

		} catch (Exception ex) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting data from CRSMODULEVERSIONS and LocalCRSModuleData for module " + moduleKeyName + " : criteria : " + criteria, ex);
		}

		return returnDO;
	}

	/**
	 * Writes all LocalCRSModuleData rows to dc-crs/metadata-version.xml in the data folder, so the
	 * file shows the versions just stored. Skipped when isSAS is set; errors are logged.
	 */
	private void generateLocalCrs() {
		if(CustomerInfoUtil.isSAS) {
			logger.log(Level.INFO,"skip updating local crs file");
			return;
		}
		String sourceMethod = "generateLocalCrs";
		try {
			DataObject genXml = SyMUtil.getPersistence().get("LocalCRSModuleData", (Criteria) null);
			String filePath = xmlsBase+SEPARATOR+"dc-crs"+SEPARATOR+ "metadata-version.xml";
			Do2XmlConverter.transform(genXml,filePath);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Generated Local metadata-version.xml in the path : "+filePath);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error in generateLocalCrs - ", e);
		}

	}

	/**
	 * Parses the downloaded CRS file and removes every CRSMetaData row whose module key or schema
	 * version differs from the local ones. It copies all columns of the remaining row into crsProp
	 * and reports whether the versions match. Parse errors are logged and rethrown to
	 * checkForCRSUpdates.
	 */
	private boolean isSchemaSame(String moduleKeyName, String schemaVersion, Properties crsProp) throws Exception {

		String sourceMethod = "isSchemaSame";
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Schema Check (Local schema version : " + schemaVersion + " )");
		String baseFolder = (String) crsProp.get("baseFolder");
		String downloadFile = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + getNativePath(csrRelativePath);
		boolean returnType = false;

		try {

			DataObject data = Xml2DoConverter.transform(downloadFile);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Data downloaded : " + data);
			Criteria delCrt = new Criteria(new Column("CRSMetaData", "CRS_META_DATA_KEY"), moduleKeyName, QueryConstants.NOT_EQUAL);
			data.deleteRows("CRSMetaData", delCrt);
			delCrt = new Criteria(new Column("CRSMetaData", "SCHEMA_VERSION"), schemaVersion, QueryConstants.NOT_EQUAL);
			data.deleteRows("CRSMetaData", delCrt);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to compare data : " + data);
			Row crsRow = data.getRow("CRSMetaData");

			// The rows with another schema version were removed above, so a changed schema shows
			// up here as a null row rather than in the comparison below.
			if (crsRow == null) {

				SyMLogger.info(logger, sourceClass, sourceMethod, "Schema changed : could not find rows for - " + moduleKeyName);
				return false;
			}

			List columnNames = crsRow.getColumns();
			Iterator iter = columnNames.iterator();

			// Every column goes into crsProp. Properties rejects null values, so a null column
			// here throws and reaches the catch below.
			while (iter.hasNext()) {

				String colName = (String) iter.next();
				crsProp.put(colName, crsRow.get(colName));
			}

			String crsVersion = (String) crsProp.get("SCHEMA_VERSION");

			if (schemaVersion.equals(crsVersion)) {

				returnType = true;
				SyMLogger.info(logger, sourceClass, sourceMethod, "Schema versions Local Version : " + schemaVersion + " & downlaoded Version : " + crsVersion);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Schema versions are same, continue...");

			} else {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Schema different : value in db : " + schemaVersion + " : data downloaded : " + data);
			}

			return returnType;

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Failed create xml and compare CRSMetaData...", e );
			throw e;
		}

	}

	/**
	 * Returns true when the CRS metadata version differs from the local one in either direction,
	 * e.g. local 42 and CRS 41 is still a change. A missing CRS_META_DATA_VERSION throws a
	 * NullPointerException, which is logged and rethrown.
	 */
	private boolean isMetaDataUpdated(Long metaDataVersion, Properties crsProp) throws Exception {

		String sourceMethod = "isMetaDataUpdated";
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- MetaData Check (Local metadata version : " + metaDataVersion + " )");

		try {

			Long latestVersionLong = (Long) crsProp.get("CRS_META_DATA_VERSION");
			long latestVersion = latestVersionLong.longValue();
			long metaVersion = metaDataVersion.longValue();

			if (latestVersion == metaVersion) {

				return false;

			} else {

				SyMLogger.info(logger, sourceClass, sourceMethod, "Metadata version changed Local Version : " + metaDataVersion + " & downlaoded Version : " + latestVersion);
			}

			return true;

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while comparing metadata : " + crsProp, e );
			throw e;
		}

	}

	/**
	 * Downloads the definition metadata XML into the temp folder and returns only the rows that
	 * differ from what is held locally. Null is returned when a path leaves its folder, the
	 * download fails or the comparison throws.
	 */
	private DataObject getDefenitionDiff(String relativeDeffURL, String baseFolder) {

		String sourceMethod = "getDefenitionDiff";
		DataObject modifiedDefenitions = null;
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Going to find Defenition Diff...");

		try {

			String downloadUrl = baseURL + "/" + relativeDeffURL;
			String downloadFile = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + getNativePath(relativeDeffURL);
			String currentFileLocation = xmlsBase + SEPARATOR + getNativePath(relativeDeffURL);
			// Canonical checks stop a relative path with ".." segments from writing into, or
			// naming a file in, a folder outside the temp and data folders.
			if (!isInsideFolder(baseDir + SEPARATOR + baseFolder, downloadFile) || !isInsideFolder(xmlsBase, currentFileLocation)) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Definition location is outside the data folder : " + relativeDeffURL);
				return modifiedDefenitions;
			}
			int errorCode = download(downloadUrl, downloadFile);

			if (errorCode == 0) {

				ArrayList updateList = new ArrayList();
				updateList.add("PatchDBUpdate");
				updateList.add("MacPatchDBUpdate");
				updateList.add("LinuxPatchDBUpdate");
				updateList.add("PatchScan");
				updateList.add("MacPatchScan");
				updateList.add("LinuxPatchScan");
				updateList.add("ExternalDownloader");
				updateList.add("RHYumCache");
				updateList.add("patch-download-details");
				updateList.add("mac-patch-download-details");
				updateList.add("ubuntu-patch-download-details");
				updateList.add("debian-patch-download-details");
				updateList.add("DS-crawler-details");

				// Scan, download-detail and downloader types compare against the
				// DefinitionMetaData rows of definitionType in the database; the others compare
				// against the local copy of the XML file.
				if (updateList.contains(updateType)) {
					modifiedDefenitions = getDiffDO(downloadFile);
				} else {
					modifiedDefenitions = getDiffDO(downloadFile, currentFileLocation);
				}

				SyMLogger.debug(logger, sourceClass, sourceMethod, "Diff in defenition mete data : " + modifiedDefenitions);

			} else {

				SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to download from " + downloadUrl + " and save file : " + downloadFile + " : Error code : " + errorCode);
			}

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Error in getDefenitionDiff - " + relativeDeffURL, e );
		}

		return modifiedDefenitions;
	}

	/**
	 * Parses the downloaded XML and diffs it against the local XML. When the local file is
	 * missing, unreadable or empty, the whole download is returned, so every row is treated as
	 * new. Diffing current against downloaded also gives delete operations, which downloadXMLs
	 * turns into file removals.
	 */
	private DataObject getDiffDO(String downloadFile, String currentFileLocation) throws Exception {

		String sourceMethod = "getDiffDO";
		DataObject modifiedDefenitions = null;
		DataObject data = null;

		try {

			data = Xml2DoConverter.transform(downloadFile);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to find Diff of two File Localtions...");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Comparing Files : Downloaded File -> " + downloadFile + " and  Current File -> " + currentFileLocation);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Downloaded data : " + data);
			DataObject currentDefData = null;

			if (ApiFactory.getFileAccessAPI().isFileExists(currentFileLocation)) {

				try {

					currentDefData = Xml2DoConverter.transform(currentFileLocation);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Existing data : " + currentDefData);

				} catch (Exception exp) {

					SyMLogger.error(logger, sourceClass, sourceMethod, "Could not create DO from : " + currentFileLocation ,exp );
					currentDefData = null;
				}

			} else {

				SyMLogger.warning(logger, sourceClass, sourceMethod, "Local File does not exist : " + currentFileLocation);
			}

			if ((currentDefData != null) && !currentDefData.isEmpty()) {

				modifiedDefenitions = currentDefData.diff(data);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Diff of both files (i.e) ModifiedDefenition DO :" + modifiedDefenitions);

			} else {

				SyMLogger.warning(logger, sourceClass, sourceMethod, "No local xmls found - trying to update complete downloaded data");
				modifiedDefenitions = data;
			}

			return modifiedDefenitions;

		} catch (Exception e) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception in comparing " + downloadFile + " and " + currentFileLocation );
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Downloaded Data in the " + downloadFile + " is : " + data );
			throw e;
		}

	}

	/**
	 * Diffs the downloaded XML against the stored DefinitionMetaData rows of this instance's
	 * definitionType. It falls back to the whole download when no such rows exist. Exceptions are
	 * logged and rethrown.
	 */
	private DataObject getDiffDO(String downloadFile) throws Exception {

		String sourceMethod = "getDiffDO";
		DataObject modifiedDefenitions = null;

		try {

			DataObject data = Xml2DoConverter.transform(downloadFile);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Downloaded data : " + data);
			DataObject currentDefData = null;

			// compare the download only against the stored rows of the current definition type
			SelectQuery query = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
			Column defIdCol = Column.getColumn("DefinitionMetaData", "DEFINITION_ID");
			// Sorted by DEFINITION_ID ascending so the stored rows are compared in a fixed order.
			SortColumn sortCol = new SortColumn(defIdCol, true);
			query.addSortColumn(sortCol);

			Column col = Column.getColumn("DefinitionMetaData", "DEFINITION_TYPE");
			Criteria criteria = new Criteria(col, definitionType, QueryConstants.EQUAL, false);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column(null, "*"));
			currentDefData = SyMUtil.getPersistence().get(query);

			if ((currentDefData != null) && !currentDefData.isEmpty()) {

				SyMLogger.debug(logger, sourceClass, sourceMethod, "Existing data in DB: " + currentDefData);
				modifiedDefenitions = currentDefData.diff(data);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "modifiedDefenitions :" + modifiedDefenitions);

			} else {

				SyMLogger.warning(logger, sourceClass, sourceMethod, "Data does not exist for patch details in DefinitionMetada - trying to update complete downloaded data");
				modifiedDefenitions = data;
			}

			return modifiedDefenitions;

		} catch (Exception e) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception in comparing " + downloadFile + " and patch-details in DefinitionMetadata");
			throw e;
		}

	}

	/**
	 * Downloads the file of every changed DefinitionMetaData row into the temp folder and lists
	 * file deletions from the diff's delete operations. It returns downloadList, modifiedDef and
	 * deleteList together. Null means there was nothing to do or one download failed even after a
	 * retry. Any other exception is logged and rethrown, and files already downloaded stay in the
	 * temp folder.
	 */
	private Properties downloadXMLs(DataObject modifiedDef, String baseFolder) throws Exception {

		String sourceMethod = "downloadXMLs";
		Properties returnProps = null;
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Downloading Module related xmls/sqls...");

		try {

			List opList = modifiedDef.getOperations();
			int noDefRows = modifiedDef.size("DefinitionMetaData");

			// An object with neither rows nor operations has nothing to apply, which callers read
			// as "no change".
			if (opList.isEmpty() && (noDefRows < 1)) {

				SyMLogger.info(logger, sourceClass, sourceMethod, "The data object is empty : no rows/operations - " + modifiedDef);
				return returnProps;
			}
			
			ArrayList downloadedXML = new ArrayList();
			ArrayList deleteList = new ArrayList();

			if (noDefRows > 0) {

				int noOfDownloads = 0;
				Iterator iter = modifiedDef.getRows("DefinitionMetaData");

				while (iter.hasNext()) {

					// Computed before the counter moves on, so with 4 rows the reports are 0, 25,
					// 50 and 75, followed by a final 100 after the loop.
					int downloadStatus = (noOfDownloads * 100) / noDefRows;
					Row defRow = (Row) iter.next();
					Long def_Id = (Long) defRow.get("DEFINITION_ID");
					String defenitionFilePath = (String) defRow.get("DEFINITION_FILE_PATH");
					String defenitionFileName = (String) defRow.get("DEFINITION_FILE_NAME");
					String definitionName = (String) defRow.get("DEFINITION_NAME");
					String downloadUrl = baseURL + "/" + defenitionFilePath + "/" + defenitionFileName;

					try {

						String relativePathDL = getNativePath(defenitionFilePath + "/" + defenitionFileName);
						String downloadFile = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + relativePathDL;
						// The temp target and the matching permanent target must both stay inside
						// their folders, and the file name must have no directory part. For
						// example "x/y.sql" as a file name fails, since getName gives "y.sql".
						if (!isInsideFolder(baseDir + SEPARATOR + baseFolder, downloadFile)
								|| !isInsideFolder(xmlsBase, xmlsBase + SEPARATOR + relativePathDL)
								|| (defenitionFileName != null && !new File(defenitionFileName).getName().equals(defenitionFileName))) {
							throw new Exception("Definition file location is outside the data folder : " + relativePathDL);
						}
						int errorCode;

						// With direct download enabled these types count as downloaded without
						// fetching, and the entry is still listed so later steps see the file
						// name.
						if((updateType.equals("MacPatchScan") || updateType.equals("PatchScan") || updateType.equals("LinuxPatchScan") || updateType.contains("patch-download-details")  
							|| updateType.contains("mac-patch-download-details") || updateType.contains("ubuntu-patch-download-details") || updateType.contains("debian-patch-download-details") 
							|| updateType.contains("DS-crawler-details")) && PatchUtil.getInstance().isDSDirectDownloadEnabled()){
							logger.log(Level.INFO, "Skip download of patch scan zip");
							errorCode = 0;
						}else{
							errorCode = download(downloadUrl, downloadFile);
						}
						
						// Download will try twice if it fails at first attempt.
						if(errorCode != 0) {
							SyMLogger.info(logger, sourceClass, sourceMethod, "Downloaded failed : Retry 1 : "+downloadUrl);
							errorCode = download(downloadUrl, downloadFile);
						}		
						
						

						if (errorCode != 0) {

							SyMLogger.warning(logger, sourceClass, sourceMethod, "Download failed of the file : " + downloadFile + "failed to download from the url " + downloadUrl + "with the Error code : " + errorCode + " : " + defRow);
							// For the two downloader archives no failure parameter is recorded.
							// Other zip/7z or sql names are saved under the matching key before
							// null is returned.
							if ("ExternalDownloadTool.zip".equals(defenitionFileName) || "dcrhyumcache.zip".equals(defenitionFileName)) {
								return returnProps;
							}
						if(defenitionFileName.contains(".7z") || defenitionFileName.contains(".zip")) {
							logger.log(Level.WARNING, "Zip DOWNLOAD_ERROR");
							updateStaticCrawlerParam(ZIP_DOWNLOAD_FAILED_FILE, defenitionFileName);
						} else if(defenitionFileName.contains(".sql")){
							logger.log(Level.WARNING, "SQL DOWNLOAD_ERROR");
							updateStaticCrawlerParam(SQL_DOWNLOAD_FAILED_FILE, defenitionFileName);
							}
							return returnProps;
						}

						SyMLogger.info(logger, sourceClass, sourceMethod, "Downloaded file : " + downloadUrl);

						Properties defenitionProp = new Properties();
						// Each entry carries what the apply methods need: relativeLocation locates
						// the file in both the temp and the permanent folder.
						defenitionProp.put("DEFINITION_ID", def_Id);
						defenitionProp.put("relativeLocation", relativePathDL);
						defenitionProp.put("DEFINITION_NAME", definitionName);
						defenitionProp.put("DEFINITION_FILE_NAME",defenitionFileName);
						downloadedXML.add(defenitionProp);

					} catch (Exception ex) {

						SyMLogger.error(logger, sourceClass, sourceMethod, "Failed while processing : " + defRow ,ex );
						throw ex;
					}

					noOfDownloads++;
					sendDownloadStat(downloadStatus);
				}

				sendDownloadStat(100);
			}

			try {

				// Only DELETE operations are used. Their paths are collected here and deleted by
				// the caller after a successful apply; a path outside xmlsBase is logged and
				// dropped.
				if (!opList.isEmpty()) {

					SyMLogger.info(logger, sourceClass, sourceMethod, "Checking for any file removal...");
					Iterator infoIter = opList.iterator();

					while (infoIter.hasNext()) {

						ActionInfo info = (ActionInfo) infoIter.next();

						try {

							if (info.getOperation() == ActionInfo.DELETE) {

								Row delRow = (Row) info.getValue();
								String reFilLoc = (String) delRow.get("DEFINITION_FILE_PATH");
								String filNam = (String) delRow.get("DEFINITION_FILE_NAME");
								String delFile = xmlsBase + SEPARATOR + getNativePath(reFilLoc + "/" + filNam);
								if (!isInsideFolder(xmlsBase, delFile)) {
									SyMLogger.warning(logger, sourceClass, sourceMethod, delFile + " is outside the data folder and will not be deleted");
									continue;
								}
								deleteList.add(delFile);
								SyMLogger.info(logger, sourceClass, sourceMethod, delFile + " will be deleted...");
							}

						} catch (Exception dx) {

							SyMLogger.error(logger, sourceClass, sourceMethod, "Deletion failed for - " + info ,dx);
						}
					}
				}

			} catch (Exception dxe) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in deleting removed def - " + opList ,dxe );
			}

			// Returned only once every listed download succeeded, so callers can rely on each
			// downloadList entry being in the temp folder.
			returnProps = new Properties();
			returnProps.put("downloadList", downloadedXML);
			returnProps.put("modifiedDef", modifiedDef);
			returnProps.put("deleteList", deleteList);
			return returnProps;

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in downloadXMLs : " + modifiedDef ,e );
			throw e;
		}

	}

	/**
	 * First dumps each downloaded SQL file into the database, outside the user transaction and
	 * with progress remarks per known definition. It then, in a transaction, saves the definition
	 * changes, sets the new version and copies the files and metadata XML to the data folder. A
	 * failed dump sets SQL_DUMB_FAILED and returns false; a failure in the transaction rolls back
	 * and returns false. sql_sync_inprogress is true for the whole run and reset in finally on
	 * every path.
	 */
	private boolean updateSQLToDB(Properties downloadProps) throws Exception {

		String sourceMethod = "updateSQLToDB";
		boolean returnType = false;
		boolean fileCopyStarted = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");
		String baseFolder = (String) downloadProps.get("baseFolder");
		int listLength = downloadedXML.size();
		try {
			updateStaticCrawlerParam("sql_sync_inprogress", "true");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating " + listLength + " module related SQLs");
			for (int count = 0; count < listLength; count++) {
				Properties defProps = (Properties) downloadedXML.get(count);
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
				String existingXmlLoc = xmlsBase + SEPARATOR + (String) defProps.get("relativeLocation");
				String defintionName = (String) defProps.get("DEFINITION_NAME");
				String defName = "";
			// Known definition names map to a status code and a remark key, e.g. "macsecure" sends
			// 59 and uses SYNC_MAC_UPDATE. Any other name sends no status and updates no remark.
			if(defintionName.equals("mssecure")){
				sendStatus(55);
				defName = "SYNC_SECURE_UPDATE";
			}
			else if(defintionName.equals("msnonsecure")){
				sendStatus(56);
				defName = "SYNC_NON_SECURE_UPDATE";
			}
			else if(defintionName.equals("tusecure")){
				sendStatus(58);
				defName = "SYNC_TU";
			}
			else if(defintionName.equals("avsecure")){
				sendStatus(57);
				defName = "SYNC_DEF_UPDATE";
			}
			else if(defintionName.equals("macsecure")){
				sendStatus(59);
				defName = "SYNC_MAC_UPDATE";
			}
			else if(defintionName.equals("spsecure")){
				sendStatus(60);
				defName = "SYNC_SP_UPDATE";
			}
			else if(defintionName.equals("linuxsecure")){
				sendStatus(61);
				defName = "SYNC_LINUX_UPDATE";
			}
			else if(defintionName.equals("debiansecure")){
				sendStatus(62);
				defName = "SYNC_DEBIAN_UPDATE";
			}
				// Before each known definition, updateVulDBRemarksToFail is called and that
				// definition is then marked in progress; it is marked completed only after its
				// dump returns.
				if(!defName.equalsIgnoreCase("")){
						PatchUtil.getInstance().updateVulDBRemarksToFail();
						
							PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(defName, "In progress");
							
				}
				// The file is read from the temp folder; the permanent copy is made only later,
				// inside the transaction.
				populateSql(new File(dlXmlLocation));
				if(!defName.equalsIgnoreCase("")){
					PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(defName, "Completed");
				}
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updated - " + dlXmlLocation);
			}
			
			try {

				SyMUtil.getUserTransaction().begin();
				DataObject defData = (DataObject) downloadProps.get("modifiedDef");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updating defenition data : " + defData);
				SyMUtil.getPersistence().update(defData);		
				Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
				Long metaDataId = (Long) downloadProps.get("metaDataId");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new crs version to LocalCRSModuleData : " + metaDataVer);
				UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
				Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
				upQr.setCriteria(crsCrt);
				upQr.setUpdateColumn("CRS_MODULE_VERSION", metaDataVer);
				SyMUtil.getPersistence().update(upQr);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to move the new files to permanent location...");
				fileCopyStarted = true;
				// Copied in the same order as downloaded. The first copy that fails throws, and
				// the transaction is rolled back.
				for (int count = 0; count < listLength; count++) {
					
					Properties defProps = (Properties) downloadedXML.get(count);
					String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
					String existingXmlLoc = xmlsBase + SEPARATOR + (String) defProps.get("relativeLocation");
					
					if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) {
						throw new Exception("Error in updateXMLToDB : Cannot move the file : " + dlXmlLocation);
					}
				}
				
				String defRelLocation = (String) downloadProps.get("defRelLocation");
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + defRelLocation;
				String existingXmlLoc = xmlsBase + SEPARATOR + defRelLocation;
	
				if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) {
	
					throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + dlXmlLocation);
				}
	
				SyMUtil.getUserTransaction().commit();
				returnType = true;
	
			} catch (Exception ex) {
	
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating xmls : Rolling back xmls to DB" ,ex);
	
				try {
	
					SyMUtil.getUserTransaction().rollback();
	
					if (fileCopyStarted) {
	
						SyMLogger.info(logger, sourceClass, sourceMethod,
								"Reverting copied files...");
					}
	
				} catch (Exception e) {
	
					SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back." , e );
				}
			}
	
		} catch (Exception exp) {
	
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Caught exception while updating sqls to DB" +downloadedXML,exp);
			updateStaticCrawlerParam("SQL_DUMB_FAILED", "true");
			return returnType;
		}finally{
			updateStaticCrawlerParam("sql_sync_inprogress", "false");
		}

		return returnType;
	}
	/**
	 * In one transaction, saves the definition changes, then for each downloaded XML applies its
	 * diff against the local copy, and sets the new version. It commits before copying the files
	 * and metadata XML to the data folder, so a copy failure still returns false while the
	 * committed database changes stay.
	 */
	private boolean updateXMLToDB(Properties downloadProps) throws Exception {

		String sourceMethod = "updateXMLToDB";
		boolean returnType = false;
		boolean fileCopyStarted = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");
		int listLength = downloadedXML.size();
		String baseFolder = (String) downloadProps.get("baseFolder");
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Updating downloaded XML's to DataBase...");

		try {

			SyMLogger.info(logger, sourceClass, sourceMethod, "Starting Transaction...");
			SyMUtil.getUserTransaction().begin();
			DataObject defData = (DataObject) downloadProps.get("modifiedDef");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating Defenition Data ");
			DataAccess.update(defData);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating (" + listLength + " ) module related xmls");

			for (int count = 0; count < listLength; count++) {

				Properties defProps = (Properties) downloadedXML.get(count);
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
				String existingXmlLoc = xmlsBase + SEPARATOR + (String) defProps.get("relativeLocation");
				// Diffing each XML against its local copy means only changed rows are written;
				// with no local copy the whole file is written (see getDiffDO).
				DataObject diffDO = getDiffDO(dlXmlLocation, existingXmlLoc);
				SyMUtil.getPersistence().get("DefinitionMetaData", (Criteria) null);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DiffDO Data : " + diffDO);

				DataAccess.update(diffDO);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updated ( " + dlXmlLocation + " ) in transaction");
			}

			Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
			Long metaDataId = (Long) downloadProps.get("metaDataId");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new CRSVesionData to LocalCRSModuleData : " + metaDataVer);
			UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
			Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
			upQr.setCriteria(crsCrt);
			upQr.setUpdateColumn("CRS_MODULE_VERSION", metaDataVer);
			DataAccess.update(upQr);
			SyMUtil.getUserTransaction().commit();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Transaction Ends.... Going to move the temp files to Permanent location...");

			// From here on the data folder is being changed after the commit; the catch below can
			// only log this.
			fileCopyStarted = true;
			for (int count = 0; count < listLength; count++) 
				{
						Properties defProps = (Properties) downloadedXML.get(count);
						String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
						String existingXmlLoc = xmlsBase + SEPARATOR + (String) defProps.get("relativeLocation");
						if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) 
						{
							throw new Exception("Error in updateXMLToDB : Cannot Move the file to Permanent Location : " + dlXmlLocation);
						}
				}
				String defRelLocation = (String) downloadProps.get("defRelLocation");
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + defRelLocation;
				String existingXmlLoc = xmlsBase + SEPARATOR + defRelLocation;
				if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) 
				{
					throw new Exception("Error in updateXMLToDB : Cannot move Defenition file to Permanent Location : " + dlXmlLocation);
				}

			returnType = true;

		} catch (Exception exp) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating xmls : Rolling back" + downloadedXML ,exp );

			try {
				SyMUtil.getUserTransaction().rollback();

				if (fileCopyStarted) {

					SyMLogger.info(logger, sourceClass, sourceMethod, "Reverting copied files...");
				}

			} catch (Exception e) {

				SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back." ,e );
			}
		}

		return returnType;
	}

	/**
	 * Replaces every '/' with the platform separator, e.g. "dc-crs/a.xml" becomes "dc-crs\a.xml"
	 * on Windows. A null path throws a NullPointerException.
	 */
	private String getNativePath(String urlPath) {

		String sourceMethod = "getNativePath";
		String nativePath = urlPath.replace('/', File.separatorChar);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "File path : " + nativePath);
		return nativePath;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator added to the
	 * base stops "/data/CRS" from accepting "/data/CRSX/f". The folder itself does not count as
	 * inside it, and an IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Removes baseDir/baseFolder, the temp download folder of one run; a failure is only logged.
	 */
	public void deleteTempFolder(String baseFolder) {

		String sourceMethod = "deleteTempFolder";
		String removeDir = baseDir + DBSyncHandler.SEPARATOR + baseFolder;
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleting temp folder : " + removeDir);

		try {
			ApiFactory.getFileAccessAPI().deleteDirectory(removeDir);
		} catch (Exception ep) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to remove the temp xml files...");
		}
	}


	/**
	 * Removes dc-crs/definitiondata/patchdata under the data folder; a failure is only logged.
	 */
	public void deletePatchDataFolder() {

		String sourceMethod = "deletePatchDataFolder";
		String patchDataFolder = xmlsBase + DBSyncHandler.SEPARATOR + "dc-crs"+DBSyncHandler.SEPARATOR+"definitiondata"+DBSyncHandler.SEPARATOR+"patchdata";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Deleting patch data folder : " + patchDataFolder);

		try {
			ApiFactory.getFileAccessAPI().deleteDirectory(patchDataFolder);
		} catch (Exception ep) {

			SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to remove the Patch sql files...");
		}
	}

	/**
	 * Hands the download to the patch sync API, passing this handler along. A return of 0 is
	 * success; other values are passed back to callers unchanged.
	 */
	private int download(String url, String fileName, Properties formData) {

		int statusCode = DCApiFactoryProvider.getPatchDBSyncApi().downloadFileFromCRS(url, fileName, formData, this);
		
		return statusCode;
	}

	private int download(String url, String fileName) {

		return download(url, fileName, null);
	}
	
	/**
	 * Inserts or updates one CrawlerParams row by name and reports through standard output. Errors
	 * are printed and not thrown.
	 */
	public static void updateCrawlerParam(String paramName, String paramValue) {		
			try {
				Column col = Column.getColumn("CrawlerParams", "PARAM_NAME");
				Criteria criteria = new Criteria(col, paramName, QueryConstants.EQUAL, false);
				DataObject paramDO = SyMUtil.getPersistence().get("CrawlerParams", criteria);
				if (paramDO.isEmpty()) {
					Row paramRow = new Row("CrawlerParams");
					paramRow.set("PARAM_NAME", paramName);
					paramRow.set("PARAM_VALUE", paramValue);
					paramDO.addRow(paramRow);
					SyMUtil.getPersistence().update(paramDO);
					System.out.println("CrawlerParams:Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue);
				} else {
					Row paramRow = paramDO.getFirstRow("CrawlerParams");
					paramRow.set("PARAM_VALUE", paramValue);
					paramDO.updateRow(paramRow);
					SyMUtil.getPersistence().update(paramDO);
					System.out.println("CrawlerParams:Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue);
				}
			} catch (Exception ex) {
				System.out.println("Exception while updating CrawlerParams table");
				ex.printStackTrace();
			}		
	}	

	/**
	 * Deletes CrawlerParams rows whose name equals the key; errors are printed and not thrown.
	 */
	public static void deleteCrawlerParameter(String paramKey) {
		try{
			Column col = Column.getColumn("CrawlerParams", "PARAM_NAME");
			Criteria criteria = new Criteria(col,paramKey , QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Sets the version of LocalCRSModuleData rows with id 2 or less to 0, deletes definitions of
	 * types 0 and 1 and empties four software tables. It then removes the swdata folder and one
	 * XML file from the 1.3 and 1.4 definition folders. With version 0 stored, the next metadata
	 * check sees a different version and downloads again.
	 */
	public void resetCrawlerData() throws Exception {
		UpdateQuery update = new UpdateQueryImpl("LocalCRSModuleData");
		Criteria c = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), new Long(2), QueryConstants.LESS_EQUAL);
		update.setCriteria(c);
		update.setUpdateColumn("CRS_MODULE_VERSION", 0L);
		SyMUtil.getPersistence().update(update);

		Criteria defCrt = new Criteria(new Column("DefinitionMetaData", "DEFINITION_TYPE"), new Long[] { (long) 0, (long) 1 }, QueryConstants.IN);
		SyMUtil.getPersistence().delete(defCrt);

		// A NOT_EQUAL null criterion matches every row with a key, so each of these deletes
		// empties its table.
		Criteria appLocationCrit = new Criteria(Column.getColumn("AppLocation", "APP_LOCATION_ID"), (Long) null, QueryConstants.NOT_EQUAL);
		SyMUtil.getPersistence().delete(appLocationCrit);

		Criteria macUninstallFilesCrit = new Criteria(Column.getColumn("MacSWUninstallFiles","UNINSTALL_FILE_ID"), (Long) null, QueryConstants.NOT_EQUAL);
		SyMUtil.getPersistence().delete(macUninstallFilesCrit);

		Criteria preAppDefn = new Criteria(Column.getColumn("PreAppDefinitionDetails", "PRE_APP_DEFINITION_ID"), (Long) null, QueryConstants.NOT_EQUAL);
		SyMUtil.getPersistence().delete(preAppDefn);
		
		Criteria detectionRules = new Criteria(Column.getColumn("SWDetectionRules", "SW_DETECTION_ID"), (Long) null, QueryConstants.NOT_EQUAL);
		SyMUtil.getPersistence().delete(detectionRules);

		String sysBaseDir = System.getProperty("server.home");
                String definitionDataFolder = sysBaseDir +SEPARATOR+ "conf" + DBSyncHandler.SEPARATOR + "CRSData" + DBSyncHandler.SEPARATOR + "dc-crs" + DBSyncHandler.SEPARATOR + "definitiondata" + DBSyncHandler.SEPARATOR + "1.3";
		File file = new File(definitionDataFolder);
		// File.list returns null when the folder does not exist, hence the check.
		String[] fileArray = file.list();
		if(fileArray != null) {
		for(String filename : fileArray) {
				if("swdata".equalsIgnoreCase(filename) || "software-details.xml".equalsIgnoreCase(filename)) {
					String absName = definitionDataFolder+SEPARATOR+filename;
					if(ApiFactory.getFileAccessAPI().isDirectory(absName)) {
					ApiFactory.getFileAccessAPI().deleteDirectory(absName);
					}else {
						ApiFactory.getFileAccessAPI().deleteFile(absName);
					}
				}
			}
		}

		definitionDataFolder = sysBaseDir +SEPARATOR+ "conf" + DBSyncHandler.SEPARATOR + "CRSData" + DBSyncHandler.SEPARATOR + "dc-crs" + DBSyncHandler.SEPARATOR + "definitiondata" + DBSyncHandler.SEPARATOR + "1.4";
		file = new File(definitionDataFolder);
		fileArray = file.list();
		if(fileArray != null) {
		for(String filename : fileArray) {
				if("swdata".equalsIgnoreCase(filename) || "software-package.xml".equalsIgnoreCase(filename)) {
					String absName = definitionDataFolder+SEPARATOR+filename;
					if(ApiFactory.getFileAccessAPI().isDirectory(absName)) {
					ApiFactory.getFileAccessAPI().deleteDirectory(absName);
					}else {
						ApiFactory.getFileAccessAPI().deleteFile(absName);
					}
				}
			}
		}
	}
        
        /**
         * Same reset for script repository data: LocalCRSModuleData ids up to 7 go back to version
         * 0, type 6 definitions and all ScriptTemplate rows are deleted, and the scriptrepo data
         * is removed from the 1.1 folder.
         */
        public void resetScriptRepoData() throws Exception {
		UpdateQuery update = new UpdateQueryImpl("LocalCRSModuleData");
		Criteria c = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), new Long(7), QueryConstants.LESS_EQUAL);
		update.setCriteria(c);
		update.setUpdateColumn("CRS_MODULE_VERSION", 0L);
		SyMUtil.getPersistence().update(update);

		Criteria defCrt = new Criteria(new Column("DefinitionMetaData", "DEFINITION_TYPE"), 6L, QueryConstants.EQUAL);
		SyMUtil.getPersistence().delete(defCrt);

		Criteria scriptRepoCrit = new Criteria(Column.getColumn("ScriptTemplate", "SCRIPT_TEMPLATE_ID"), (Long) null, QueryConstants.NOT_EQUAL);
		SyMUtil.getPersistence().delete(scriptRepoCrit);

		String sysBaseDir = System.getProperty("server.home");
                String definitionDataFolder = sysBaseDir +SEPARATOR+ "conf" + DBSyncHandler.SEPARATOR + "CRSData" + DBSyncHandler.SEPARATOR + "dc-crs" + DBSyncHandler.SEPARATOR + "definitiondata" + DBSyncHandler.SEPARATOR + "1.1";
		File file = new File(definitionDataFolder);
		String[] fileArray = file.list();
		if(fileArray != null) {
		for(String filename : fileArray) {
				if("scriptrepo".equalsIgnoreCase(filename) || "script-repository.xml".equalsIgnoreCase(filename)) {
					String absName = definitionDataFolder+SEPARATOR+filename;
					if(ApiFactory.getFileAccessAPI().isDirectory(absName)) {
					ApiFactory.getFileAccessAPI().deleteDirectory(absName);
					}else {
						ApiFactory.getFileAccessAPI().deleteFile(absName);
					}
				}
			}
		}

        }
	
	/**
	 * Both temp file names come from the input file's name only, so they are made relative to the
	 * process working folder. They are deleted only when loading succeeds; on an exception only
	 * the input stream is closed.
	 */
	private void populateSql(File encryptedFile) throws Exception {
		String decryptedFile = encryptedFile.getName()  + "_decrypted";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(encryptedFile);
			String outFile = encryptedFile.getName()  + "_decrypted" + ".sql";
			populateSql(fis, decryptedFile, outFile, null);
			File f = new File(decryptedFile);
			f.delete();
			f = new File(outFile);
			f.delete();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	// Decrypts the stream, gunzips it into outFile and dumps the resulting SQL into the database.
	private void populateSql(InputStream encryptedStream, String decryptedFile, String outFile, String taskType) throws Exception {
		PC1_InputStream dec_in = null;
		OutputStream dec_out = null;
		InputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			// The key is supplied by the patch sync API.
			String key = DCApiFactoryProvider.getPatchDBSyncApi().getPatchEncryptionKey();
			dec_in = new PC1_InputStream(new BufferedInputStream(
					encryptedStream), key.getBytes());
			dec_out = new BufferedOutputStream(new FileOutputStream(
					decryptedFile));
			// Copied one byte at a time; the buffered streams on both sides keep this from doing
			// one system call per byte.
			for (int c = dec_in.read(); c != -1; c = dec_in.read()) {
				dec_out.write(c);
			}
			// Closed here so every decrypted byte is flushed to disk before the same file is
			// reopened for reading below.
			dec_in.close();
			dec_out.close();
			// The decrypted content is gzip data; it is expanded into outFile, the SQL that is
			// loaded below.
			bis = new BufferedInputStream(new GZIPInputStream(
					new FileInputStream(decryptedFile)));
			bos = new BufferedOutputStream(
					new FileOutputStream(outFile));
			int by;
			while ((by = bis.read()) != -1) {
				bos.write(by);
			}
		} finally {
			if (dec_in != null) {
				dec_in.close();
			}
			if (dec_out != null) {
				dec_out.close();
			}
			if (bis != null) {
				try { bis.close(); } catch(Exception e) {}
			}
			if (bos != null) {
				try { bos.close(); } catch(Exception e) {}
			}
		}
			// Runs after the finally block, so outFile is fully written and closed before the dump
			// starts.
			logger.log(Level.INFO, "Updating Desktop Central database with latest patch information...");

		try {
			DBSyncHandler.getInstance();
			PersistenceInitializer.getConfigurationValue("DBName");
			// Loads the expanded SQL file into the database. A failure is printed and rethrown so
			// callers such as updateSQLToDB can mark the dump as failed.
			CommandExecutor.dumpData(outFile);
		} catch (Exception ee) {
			ee.printStackTrace();			
			logger.log(Level.INFO, "Error while Dumping data in DB");
			throw ee;
		}
	}
	/**
	 * Archives temp_data/dc-crs/definitiondata/swdata into logs/crawler_data.7z with the 7za "a"
	 * command and "-aoa". Any earlier archive is deleted first so the new one does not add to it.
	 * Errors are printed and logged only.
	 */
	public void copyCrawlerDatatoLogs(){
	try{
		String sysBaseDir = System.getProperty("server.home");
		String currentLoc = getServerHome()+ SEPARATOR + "conf" + SEPARATOR + "CRSData" + SEPARATOR + "temp_data"+ SEPARATOR + "dc-crs" + SEPARATOR + "definitiondata"+ SEPARATOR + "swdata";
		String logDestination = getServerHome()+ java.io.File.separator + "logs" + java.io.File.separator + "crawler_data";
		String arguments = "a "+"\""+logDestination+"\""+" -aoa " + currentLoc;
		String logDestinationTemp = logDestination + ".7z";
		if(ApiFactory.getFileAccessAPI().isFileExists(logDestinationTemp)){
			ApiFactory.getFileAccessAPI().deleteFile(logDestinationTemp);
		}
		sevenZipFolder(arguments, sysBaseDir);
	}catch(Exception ee){
		ee.printStackTrace();
		logger.log(Level.WARNING,"Error while copying crsData in logs");
	}
	
	}
	/**
	 * Canonical form of server.home, so the paths in the 7za arguments have no "." or ".." parts.
	 */
	private static String getServerHome() throws Exception {
		return new File(System.getProperty("server.home")).getCanonicalPath();
	}

	/**
	 * Starts bin/7za.exe with the arguments in the given working folder. It returns true once the
	 * process has started, without waiting for it or checking its exit code.
	 */
	private boolean sevenZipFolder(String arguments, String workingDirectory) {
		boolean executionStatus = true;
		try {
			String sevenZipExeLoc = System.getProperty("server.home") + java.io.File.separator + "bin"	+ java.io.File.separator + "7za.exe";
			String command = "\"" + sevenZipExeLoc + "\" " + arguments;
			File workingDir = new File(workingDirectory);
			Runtime.getRuntime().exec(command, null, workingDir);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while executing 7zip command", e);
			executionStatus = false;
		}
		return executionStatus;
	}
	/**
	 * Applies patch data from the whole metadata XML under DIFF_SYNC_LOCK. It compares the version
	 * stored for the module with the diff rows offered and then picks a path. No stored row means
	 * a full SQL load. A stored version at or above the lowest diff means applying newer diffs or
	 * cumulative packs in order. A lower stored version means a full resync, unless the stored
	 * value is -1, which also gives a full SQL load. It returns 0 when data was applied and -1
	 * otherwise, including when no diff rows exist.
	 */
	public int synchronizeDiffDetails(DataObject crsDataObject , String moduleKey ,Properties crsProps,String baseFolder){
		String sourceMethod = "synchronizeDiffDetails";
		String downloadType = "DOWNLOAD_SYNC_WINDOWS_DATA";
		Integer syncStatus = -1;
		Properties downloadProps = null;
		boolean isFullSyncRequired = false;
		try {
			synchronized (DIFF_SYNC_LOCK) {
				PatchUtil.getInstance().addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Completed");
				if (updateType.equalsIgnoreCase("PatchDBUpdate")||updateType.equalsIgnoreCase("MacPatchDBUpdate")||updateType.equalsIgnoreCase("LinuxPatchDBUpdate")) {
					if(updateType.equalsIgnoreCase("MacPatchDBUpdate")){
						downloadType = "DOWNLOAD_SYNC_MAC_DATA";
					}
					else if(updateType.equalsIgnoreCase("LinuxPatchDBUpdate")){
						downloadType = "DOWNLOAD_SYNC_LINUX_DATA";
					}
				}
				PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(downloadType, "In progress");
				// Null when the module has no DefinitionMetaData row; -1 after
				// updateDBVersionForModules has reset it.
				Long maximumVersionInDB = getMaxDefVersion(moduleKey);
				SortColumn sortColumn = new SortColumn("DefinitionMetaData", "DEFINITION_VERSION", true);
				// Sorting ascending makes the first diff row below the lowest diff version
				// offered.
				crsDataObject.sortRows("DefinitionMetaData", new SortColumn[]{sortColumn});
				Criteria criteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "true", QueryConstants.EQUAL);
				Iterator diffRows = crsDataObject.getRows("DefinitionMetaData",criteria);
				if (diffRows.hasNext()) {
					Row row = (Row)diffRows.next();
					Long diffVersion = (Long)row.get("DEFINITION_VERSION");
					logger.log(Level.INFO, "Going to sync the DB with diff logic. Vesion in DB: "+maximumVersionInDB +". In downloaded XML:"+diffVersion);
					// No stored row: the one full (non-diff) SQL is applied and a full patch
					// summary is requested.
					if(maximumVersionInDB == null) {
						Criteria fullSQLCriteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "false", QueryConstants.EQUAL);
						Row fullDataRow = crsDataObject.getRow("DefinitionMetaData",fullSQLCriteria);
						logger.log(Level.INFO, "Going to full sync the DB with data:"+fullDataRow);
						downloadProps = updateDBWithSQL(fullDataRow,Boolean.FALSE,Boolean.TRUE,crsProps,baseFolder);
						PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");						
					} else if(maximumVersionInDB >= diffVersion) {
					criteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "true", QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_VERSION"), maximumVersionInDB, QueryConstants.GREATER_THAN));
					criteria = criteria.and(new Criteria(Column.getColumn("DefinitionMetaData", "CUMULATIVE_BASE_VERSION"), -1, QueryConstants.EQUAL));
						diffRows = crsDataObject.getRows("DefinitionMetaData", criteria);
						// No newer diff gives the "no_updates" marker, a non-empty result, so the
						// run is reported as a success below.
						if (!diffRows.hasNext()) {
							logger.log(Level.INFO, "No new SQLs found for module {0}", new Object[]{moduleKey});
							downloadProps = new Properties();
							downloadProps.put("no_updates", "true");
						}
					while(diffRows.hasNext()) {
						row = (Row)diffRows.next();
						diffVersion = (Long)row.get("DEFINITION_VERSION");
						// A cumulative row whose base is this diff's version replaces applying the
						// diffs one by one. E.g. for diff 101 a pack with base 101 and version 105
						// is applied, and every row up to 105 is then dropped from the object.
						Criteria cummCriteria = new Criteria(Column.getColumn("DefinitionMetaData", "CUMULATIVE_BASE_VERSION"), diffVersion, QueryConstants.EQUAL);
						Row cummulativeRow = crsDataObject.getRow("DefinitionMetaData",cummCriteria);
						if(cummulativeRow!=null) {
								logger.log(Level.INFO, "Going to sync the DB with cummulative SQL data:"+cummulativeRow);
								downloadProps = updateDBWithSQL(cummulativeRow,Boolean.TRUE,Boolean.FALSE,crsProps,baseFolder);
								if( downloadProps != null && (!downloadProps.containsKey("isFullSyncRequired") || !downloadProps.getProperty("isFullSyncRequired").equals("true"))) {
								Long cummDiffVersion = (Long)cummulativeRow.get("DEFINITION_VERSION");
								Criteria delCriteria = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_VERSION"), cummDiffVersion, QueryConstants.LESS_EQUAL);
									crsDataObject.deleteRows("DefinitionMetaData", delCriteria);
								criteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "true", QueryConstants.EQUAL);
									// After a pack, the iteration restarts over all remaining diff
									// rows. Rows up to the pack's version were deleted, so only
									// later diffs are left.
									diffRows = crsDataObject.getRows("DefinitionMetaData", criteria);
								} else {
									// On failure the failed and last good versions and the module
									// are recorded for the retry, and the loop stops at this
									// version.
									updateStaticCrawlerParam("DB_SYNC_LAST_FAILED_VERSION", String.valueOf(diffVersion));
									updateStaticCrawlerParam("DB_SYNC_LAST_SUCCESS_VERSION", String.valueOf(maximumVersionInDB));	
									updateStaticCrawlerParam("DB_SYNC_MODULE_NAME", moduleKey);
									isFullSyncRequired = true;	
									logger.log(Level.INFO, "Going to full sync the DB with data after diff failure:");
									break;		 
								}
							} else {
								logger.log(Level.INFO, "Going to sync the DB with diff SQL data:"+row);
								downloadProps = updateDBWithSQL(row,Boolean.FALSE,Boolean.FALSE,crsProps,baseFolder);
								if( downloadProps != null && (!downloadProps.containsKey("isFullSyncRequired") || !downloadProps.getProperty("isFullSyncRequired").equals("true"))) {
								} else {
									updateStaticCrawlerParam("DB_SYNC_LAST_FAILED_VERSION", String.valueOf(diffVersion));
									updateStaticCrawlerParam("DB_SYNC_LAST_SUCCESS_VERSION", String.valueOf(maximumVersionInDB));	
									updateStaticCrawlerParam("DB_SYNC_MODULE_NAME", moduleKey);
									isFullSyncRequired = true;
									logger.log(Level.INFO, "Going to full sync the DB with data after diff failure:");
									break;	
								}
							}
						}
				} else {
						// Stored version below the lowest diff: a stored value other than -1 needs
						// a full resync. -1 means the data was already reset, so the full SQL is
						// loaded directly.
						if(maximumVersionInDB != -1) {
							isFullSyncRequired = true;
						} else {
					Criteria fullSQLCriteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "false", QueryConstants.EQUAL);
					Row fullDataRow = crsDataObject.getRow("DefinitionMetaData",fullSQLCriteria);
					logger.log(Level.INFO, "Going to full sync the DB with data:"+fullDataRow);
							downloadProps = updateDBWithSQL(fullDataRow,Boolean.FALSE,Boolean.TRUE,crsProps,baseFolder);
					PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");
						}
					}
				}
				// Any non-empty result that does not ask for a full sync counts as success. Local
				// metadata-version.xml is then rebuilt and files removed by the diff are deleted.
				if( downloadProps != null && downloadProps.size() > 0) {
					if(downloadProps.containsKey("isFullSyncRequired") && downloadProps.getProperty("isFullSyncRequired").equals("true")) {
						isFullSyncRequired = true;
						syncStatus = -1;
					} else {
						syncStatus = 0;
					PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(downloadType, "Completed");
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Local CRS XML data will be updated and temporary folder will be removed...");
					generateLocalCrs();

					try {

						ArrayList removedFiles = (ArrayList) downloadProps.get("deleteList");
						Iterator delIter = removedFiles.iterator();

						while (delIter.hasNext()) {

							String delFile = (String) delIter.next();

							try {

								ApiFactory.getFileAccessAPI().deleteFile(delFile);
								SyMLogger.info(logger, sourceClass, sourceMethod, delFile + " is deleted...");

							} catch (Exception dex) {

								SyMLogger.error(logger, sourceClass, sourceMethod, "Failed to delete " + delFile + " after deleting defenition", dex);
							}
						}
					} catch (Exception dx) {

						SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to delete unused files" + dx);

					}
					
					}
				} else {
					syncStatus = -1; 
				}
				// Read before any reset so a full sync schedules at most one retry task while the
				// flag is "true".
				String isRetryInProgress = getStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS");
				logger.log(Level.INFO,"isFullSync Required value:"+isFullSyncRequired);
				logger.log(Level.INFO,"isFullSync Required retry inprogress value:"+isRetryInProgress);
				// A full resync resets the module versions to -1 and deletes all tables of the
				// EnterprisePatchManager module. When no retry is running, it sets the retry flag
				// and starts a task at once with operationType "5".
				if(isFullSyncRequired){
					syncStatus = -1;
					updateDBVersionForModules();
					PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
					PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");
					if(isRetryInProgress == null || isRetryInProgress.equals("") || isRetryInProgress.equals("false")) {
					updateStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS", "true");
						String opType = new String(Integer.toString(5));
						Properties prop = new Properties();
						prop.put("operationType", opType);
						DCTaskExecutor scheduler = new DCTaskExecutor();
						try {
							scheduler.executeNow(prop);
				}catch(Exception ex){
							ex.printStackTrace();
				}
				}
			}
			}
		} catch (Exception e) {
			PatchUtil.getInstance().addOrUpdateVulDBRemarksHash(downloadType, "Failed");
			e.printStackTrace();
		}
		return syncStatus;
	}
	
	/**
	 * Returns false when any of the Windows, Mac or Linux definitions has version -1, which is
	 * what updateDBVersionForModules leaves behind; otherwise, or if the query fails, true.
	 */
	public Boolean isUpdateRequiedForOtherModules() {
		Boolean isUpdateRequiedForOtherModules = Boolean.TRUE;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
			String defNames[] = { "windows-details", "mac-details", "linux-details"};
			Criteria defNameCriteira = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames, QueryConstants.IN);
			Criteria versionCrit = new Criteria(new Column("DefinitionMetaData", "DEFINITION_VERSION"), -1, QueryConstants.EQUAL);
			defNameCriteira = defNameCriteira.and(versionCrit);
			selectQuery.setCriteria(defNameCriteira);
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(!dataObject.isEmpty()) {
				isUpdateRequiedForOtherModules = Boolean.FALSE;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isUpdateRequiedForOtherModules;
	}
	
	
	/**
	 * Downloads and applies one definition row on its own by wrapping it in a new data object. It
	 * returns the download properties on success and {isFullSyncRequired=true} when applying
	 * fails. Null comes back when anything throws, for example when downloadXMLs returns null and
	 * the following put fails.
	 */
	public Properties updateDBWithSQL(Row defRow,Boolean isCummulative,Boolean isFullSQL,Properties crsProps,String baseFolder) throws Exception {
	Properties returnProps = null;
		try {
		String defenitionXML = (String) crsProps.get("CRS_META_DATA_FILE_NAME");
		String defenitionLocation = (String) crsProps.get("CRS_META_DATA_FILE_PATH");
		String relLocation = defenitionLocation + "/" + defenitionXML;
		// add the diff row to DO and send it to the update to DB method which works with DO's
		DataObject modifiedDefDO = new WritableDataObject();
		// Wrapping the single row lets downloadXMLs and the apply step, which work on data
		// objects, handle exactly one file.
		modifiedDefDO.addRow(defRow);
		Properties downloadProps = downloadXMLs(modifiedDefDO, baseFolder);
		Long metaDataVer = (Long) crsProps.get("CRS_META_DATA_VERSION");
		downloadProps.put("metaDataVersion", metaDataVer);
		downloadProps.put("metaDataId", crsProps.get("localMetaDataId"));
		downloadProps.put("defRelLocation", getNativePath(relLocation));
		downloadProps.put("baseFolder", baseFolder);
			boolean returnType = updateDiffSQLToDB(downloadProps,isCummulative,isFullSQL);
			if(returnType){
				returnProps = downloadProps;    
			} else{
				returnProps = new Properties();
				returnProps.setProperty("isFullSyncRequired", "true");
			}
		} 	catch (Exception e) {
		e.printStackTrace();
		}
	return returnProps;
	}
	
	/**
	 * Returns the DEFINITION_VERSION of the first DefinitionMetaData row with this name, not a
	 * maximum over rows. No row gives null, and a failed query leaves the initial -1.
	 */
	public Long getMaxDefVersion(String moduleKey) {
	Long version = -1L;
	DataObject dataObject = null;
	try {
		logger.log(Level.INFO, "Going to get the module version in DB for module: "+moduleKey);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
		Column col = Column.getColumn("DefinitionMetaData", "*");
			selectQuery.addSelectColumn(col);
		Criteria criteria = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"), moduleKey, QueryConstants.EQUAL);
		
			selectQuery.setCriteria(criteria);
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("DefinitionMetaData");
			version = (Long)row.get("DEFINITION_VERSION");	
			} else {
				version = null;
			}
	} catch(Exception e) {
		e.printStackTrace();
		}
	return version;
	}
	
	/**
	 * Like getDefenitionDiff but without any comparison: the downloaded metadata XML comes back
	 * whole for synchronizeDiffDetails to sort through. Null means a path was rejected, the
	 * download failed or parsing threw.
	 */
	private DataObject getDefinitionMetaDO( String relativeDeffURL, String baseFolder) {

		String sourceMethod = "getDefenitionDiff";
		DataObject modifiedDefenitions = null;
		SyMLogger.info(logger, sourceClass, sourceMethod, "--- Going to find Defenition Diff...");

		try {

			String downloadUrl = baseURL + "/" + relativeDeffURL;
			String downloadFile = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + getNativePath(relativeDeffURL);
			if (!isInsideFolder(baseDir + SEPARATOR + baseFolder, downloadFile) || !isInsideFolder(xmlsBase, xmlsBase + SEPARATOR + getNativePath(relativeDeffURL))) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Definition location is outside the data folder : " + relativeDeffURL);
				return modifiedDefenitions;
			}
			int errorCode = download(downloadUrl, downloadFile);

			if (errorCode == 0) {

				modifiedDefenitions = Xml2DoConverter.transform(downloadFile);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Downloaded data : " + modifiedDefenitions);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Downloaded defenition mete data : " + modifiedDefenitions);

			} else {

				SyMLogger.warning(logger, sourceClass, sourceMethod, "Failed to download from " + downloadUrl + " and save file : " + downloadFile + " : Error code : " + errorCode);
			}

		} catch (Exception e) {

			SyMLogger.error(logger, sourceClass, sourceMethod, "Error in getDefenitionDiff - " + relativeDeffURL, e );
		}

		return modifiedDefenitions;
	}
	
	/**
	 * Sets version -1 on the four patch and software definitions and, through the join on module
	 * name, on their LocalCRSModuleData rows. The next metadata check then sees a change, and
	 * synchronizeDiffDetails treats -1 as a request for a full SQL load.
	 */
	public void updateDBVersionForModules(){
		try{
			logger.log(Level.INFO, "Going to updateDBVersionForModules");
			UpdateQuery updateQuery = new UpdateQueryImpl("DefinitionMetaData");
			String defNames[] = { "windows-details", "mac-details", "linux-details","softwaremgmt-details" };
			Criteria defNameCriteira = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames, QueryConstants.IN);
			updateQuery.setCriteria(defNameCriteira);  
			updateQuery.setUpdateColumn("DEFINITION_VERSION", -1); 
			SyMUtil.getPersistence().update(updateQuery);
			
			logger.log(Level.INFO, "Going to updateCRSVersionForModules");
			UpdateQuery updateQuery2 = new UpdateQueryImpl("LocalCRSModuleData");
			Join crsModuleVersionJoin = new Join("LocalCRSModuleData", "CRSModuleVersions", new String[] { "CRS_MODULE_ID" }, new String[] { "CRS_MODULE_ID" }, Join.INNER_JOIN);
			updateQuery2.addJoin(crsModuleVersionJoin );
			Criteria verCrit = new Criteria(new Column("CRSModuleVersions", "MODULE_NAME"), defNames, QueryConstants.IN);
			updateQuery2.setCriteria(verCrit);
			updateQuery2.setUpdateColumn("CRS_MODULE_VERSION", -1);
			SyMUtil.getPersistence().update(updateQuery2);	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets version -1 on the "patchscan" definition row only; LocalCRSModuleData is left as it is.
	 */
	public void updateDBVersionForScanModules(){
		try{
			logger.log(Level.INFO, "Going to updateDBVersionForModules");
			UpdateQuery updateQuery = new UpdateQueryImpl("DefinitionMetaData");
			String defNames[] = { "patchscan" };
			
			Criteria defNameCriteira = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames, QueryConstants.IN);
			
			updateQuery.setCriteria(defNameCriteira);  
			updateQuery.setUpdateColumn("DEFINITION_VERSION", -1); 
			SyMUtil.getPersistence().update(updateQuery);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dumps one diff, cumulative or full SQL file and, in a transaction, stores its own
	 * DEFINITION_VERSION as the module version rather than the CRS metadata version. It upserts
	 * the module's DefinitionMetaData row and copies the files to the data folder. Failure
	 * handling and the sql_sync_inprogress flag work as in updateSQLToDB.
	 */
	private boolean updateDiffSQLToDB(Properties downloadProps,boolean isCummulative,boolean isFullSQL) throws Exception {

		String sourceMethod = "updateDiffSQLToDB";
		boolean returnType = false;
		boolean fileCopyStarted = false;
		ArrayList downloadedXML = (ArrayList) downloadProps.get("downloadList");
		String baseFolder = (String) downloadProps.get("baseFolder");
		int listLength = downloadedXML.size();
		try {
			updateStaticCrawlerParam("sql_sync_inprogress", "true");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Updating " + listLength + " module related SQLs");
			for (int count = 0; count < listLength; count++) {
				Properties defProps = (Properties) downloadedXML.get(count);
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
				populateSql(new File(dlXmlLocation));
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updated - " + dlXmlLocation);
			}
			
			try {
				SyMUtil.getUserTransaction().begin();
				DataObject defData = (DataObject) downloadProps.get("modifiedDef");
				// modifiedDef here holds the single row that updateDBWithSQL wrapped, so the first
				// row is that definition.
				Row defRow = defData.getFirstRow("DefinitionMetaData");
				Long defVersion = (Long) defRow.get("DEFINITION_VERSION");
				Long metaDataVer = (Long) downloadProps.get("metaDataVersion");
				Long metaDataId = (Long) downloadProps.get("metaDataId");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Updating new crs version to LocalCRSModuleData : " + defVersion);
				UpdateQuery upQr = new UpdateQueryImpl("LocalCRSModuleData");
				Criteria crsCrt = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), metaDataId, QueryConstants.EQUAL);
				upQr.setCriteria(crsCrt);
				upQr.setUpdateColumn("CRS_MODULE_VERSION", defVersion);
				SyMUtil.getPersistence().update(upQr);
				Row row = new Row("DefinitionMetaData");
				String definitionName = (String)defRow.get("DEFINITION_NAME");
				// Diff file names are folded onto the module's row name, e.g. any name containing
				// "mac-detail" is stored as "mac-details". getMaxDefVersion later reads the
				// version from that row.
				if(definitionName.contains("windows-detail")){
					definitionName = "windows-details";
				} else if(definitionName.contains("mac-detail")){
					definitionName = "mac-details";
				}else if(definitionName.contains("linux-detail")){
					definitionName = "linux-details";
				}else if(definitionName.contains("softwaremgmt-detail")){
					definitionName = "softwaremgmt-details";
				}
				row.set("DEFINITION_NAME", definitionName);
				// The row so far holds only the name, so this fetch finds the module's existing
				// row by name.
				DataObject dataObject = DataAccess.get("DefinitionMetaData", row);
				row.set("DEFINITION_FILE_PATH", (String)defRow.get("DEFINITION_FILE_PATH"));
				row.set("DEFINITION_FILE_NAME", (String)defRow.get("DEFINITION_FILE_NAME"));
				row.set("DEFINITION_VERSION", (Long)defRow.get("DEFINITION_VERSION"));
				row.set("DEFINITION_TYPE", (Integer)defRow.get("DEFINITION_TYPE"));
				row.set("IS_DIFF_SQL", "true");
				// A diff row is stored with IS_DIFF_SQL "true". A cumulative or full load stores
				// "false" with the row's CUMULATIVE_BASE_VERSION.
				if(isCummulative || isFullSQL) {
					row.set("IS_DIFF_SQL", "false");
					row.set("CUMULATIVE_BASE_VERSION", (Long)defRow.get("CUMULATIVE_BASE_VERSION"));
					if(isFullSQL) {
						row.set("IS_DIFF_SQL", "false");
					}
				}
				// An existing row keeps its own DEFINITION_ID so it is updated in place. Otherwise
				// the downloaded row's id is used and a new row is added.
				if(dataObject != null && !dataObject.isEmpty()) {
					Row existingRow = dataObject.getFirstRow("DefinitionMetaData");
					row.set("DEFINITION_ID", (Long)existingRow.get("DEFINITION_ID"));
					dataObject.updateRow(row);
				} else {
					row.set("DEFINITION_ID", (Long)defRow.get("DEFINITION_ID"));
					dataObject.addRow(row);
				}
				logger.log(Level.INFO, "Going to update the version in db with row: "+row);
				DataAccess.update(dataObject);
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to move the new files to permanent location...");
				fileCopyStarted = true;
				for (int count = 0; count < listLength; count++) {
					
					Properties defProps = (Properties) downloadedXML.get(count);
					String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + (String) defProps.get("relativeLocation");
					String existingXmlLoc = xmlsBase + SEPARATOR + (String) defProps.get("relativeLocation");
					
					if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) {
						throw new Exception("Error in updateXMLToDB : Cannot move the file : " + dlXmlLocation);
					}
				}
				
				String defRelLocation = (String) downloadProps.get("defRelLocation");
				String dlXmlLocation = baseDir + SEPARATOR + baseFolder + DBSyncHandler.SEPARATOR + defRelLocation;
				String existingXmlLoc = xmlsBase + SEPARATOR + defRelLocation;
	
				if (!FileAccessUtil.copyFile(dlXmlLocation, existingXmlLoc)) {
	
					throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + dlXmlLocation);
				}
	
				SyMUtil.getUserTransaction().commit();
				returnType = true;
	
			} catch (Exception ex) {
	
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating xmls : Rolling back xmls to DB" ,ex);
	
				try {
	
					SyMUtil.getUserTransaction().rollback();
	
					if (fileCopyStarted) {
	
						SyMLogger.info(logger, sourceClass, sourceMethod,
								"Reverting copied files...");
					}
	
				} catch (Exception e) {
	
					SyMLogger.error(logger, sourceClass, sourceMethod, "SystemException while rolling back." , e );
				}
			}
	
		} catch (Exception exp) {
	
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Caught exception while updating sqls to DB" +downloadedXML,exp);
			updateStaticCrawlerParam("SQL_DUMB_FAILED", "true");
			return returnType;
		}finally{
			updateStaticCrawlerParam("sql_sync_inprogress", "false");
		}

		return returnType;
	}
	/**
	 * Reads one StaticCrawlerParams value by name: the first row's PARAM_VALUE, or null when there
	 * is no row or the query throws.
	 */
	public static String getStaticCrawlerParam(String paramKey) {
		

		try {
			Column col = Column.getColumn("StaticCrawlerParams", "PARAM_NAME");
			Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false);
			DataObject sharefolderDO = DataAccess.get("StaticCrawlerParams", criteria);
			if (sharefolderDO.isEmpty()) {
				return null;
			} else {
				Row sfrow = sharefolderDO.getFirstRow("StaticCrawlerParams");
				String paramValue = (String) sfrow.get("PARAM_VALUE");
				return paramValue;
			}
		} catch (Exception ex) {
			logger.log(Level.INFO,"Exception while getting data from table - STATICCRAWLERPARAMS");
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Inserts the parameter when it is absent and otherwise overwrites the first matching row.
	 * Errors are logged and never thrown, so callers cannot tell whether the flag was saved.
	 */
	public static void updateStaticCrawlerParam(String paramName, String paramValue) {		
		try {
			Column col = Column.getColumn("StaticCrawlerParams", "PARAM_NAME");
			Criteria criteria = new Criteria(col, paramName, QueryConstants.EQUAL, false);
			DataObject paramDO = SyMUtil.getPersistence().get("StaticCrawlerParams", criteria);
			if (paramDO.isEmpty()) {
				Row paramRow = new Row("StaticCrawlerParams");
				paramRow.set("PARAM_NAME", paramName);
				paramRow.set("PARAM_VALUE", paramValue);
				paramDO.addRow(paramRow);
				SyMUtil.getPersistence().update(paramDO);
				logger.log(Level.INFO,"STATICCRAWLERPARAMS:Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue);
			} else {
				Row paramRow = paramDO.getFirstRow("StaticCrawlerParams");
				paramRow.set("PARAM_VALUE", paramValue);
				paramDO.updateRow(paramRow);
				SyMUtil.getPersistence().update(paramDO);
				logger.log(Level.INFO,"STATICCRAWLERPARAMS:Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue);
			}
		} catch (Exception ex) {
			logger.log(Level.INFO,"Exception while updating STATICCRAWLERPARAMS table");
			logger.log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Deletes StaticCrawlerParams rows by name through the framework persistence; a failure is
	 * logged as a warning.
	 */
	public static void deleteStaticCrawlerParam(String paramName){
		try{
			Criteria criteria = new Criteria(Column.getColumn("StaticCrawlerParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false);
			com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().delete(criteria);
		}catch(Exception ex){
		    logger.log(Level.WARNING,"Caught exception while deleting SyM Parameter:"+paramName+" from DB.",ex);
		}
	}
}
