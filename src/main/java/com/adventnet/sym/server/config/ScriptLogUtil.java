/*
 * Builds archive paths for script-run logs under a per-customer log directory. It records which
 * log belongs to each config and resource pair in the ScriptConfigLogs table, unpacks the archives
 * with the bundled 7za tool, and reads the result back for display. getLogAbsoluteFilename lays
 * out the archive path as collection/configData/resource/name, and updateScriptLogStatus stores
 * that path, or one of the size sentinels, together with the applied time. Readers go through
 * getLogFilePathDB, which returns a path only when its stored STATUS_VERSION equals the latest
 * AGENT_APPLIED_TIME in AppliedConfigHistory. clearLogs removes the whole directory of one
 * collection.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptLogUtil {
    
    String className = ScriptLogUtil.class.getName();
    Logger logger = Logger.getLogger(className);
    /**
     * These sentinels can be stored in SCRIPT_LOG_PATH in place of a real path; getLogContents and
     * getViewLogHTML compare against them case-insensitively.
     */
    public static final String FILE_SIZE_EXCEEDED="fileSizeExceeded";
    public static final String FILE_SIZE_NORMAL = "fileSizeMatched";
    public static final String FILE_SIZE_EMPTY = "fileSizeZero";
    /**
     * This is the log file expected inside each archive; extractLogs returns it joined to the
     * archive's own directory.
     */
    public static final String SCRIPT_FILE_NAME = "dcCustomScriptStream.log";

    /**
     * The result ends with a separator, so callers append the next path segment directly.
     */
    public static String getLogDirectory(Long customerId) {
        String logDir = DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute(customerId) + File.separator + "cfg" + File.separator + "scriptlog" + File.separator;
        return logDir;
    }

    /**
     * The properties must hold customerId, resourceId and configDataID as Long and name as String,
     * otherwise the casts throw. For example, collection 5, config 7, resource 9 and name "run1"
     * give <logdir>5/7/9/run1.7z when the platform is 1 and run1.zip otherwise.
     */
    public static String getLogAbsoluteFilename(Properties logProps) throws SyMException {
        Long customerId = (Long) logProps.get("customerId");
        Long resourceId = (Long) logProps.get("resourceId");
        Long configDataID = (Long) logProps.get("configDataID");
        String name = (String) logProps.get("name");
        Long collectionID = ConfigUtil.getCollectionId(configDataID);
        int platform = CollectionUtil.getCollectionPlatForm(collectionID);
        String logDir = getLogDirectory(customerId);
        logDir = logDir + collectionID + File.separator + configDataID + File.separator + resourceId + File.separator;
        // The directory is created here as a side effect, so a caller can write the archive to the
        // returned path straight away.
        if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(logDir)) {
            ApiFactoryProvider.getFileAccessAPI().createDirectory(logDir);
        }
        String filename = name;
        if (platform == 1) {
            filename += ".7z";
        } else {
            filename += ".zip";
        }
        String absFileName = logDir + filename;
        return absFileName;
    }

    public static String getCollectionLogDirectory(Long customerId, Long collectionId) {
        String logDir = getLogDirectory(customerId);
        logDir = logDir + collectionId + File.separator;
        return logDir;
    }

    /**
     * Inserts or updates the single log row for a (configDataID, resourceId) pair. appliedTime
     * must match the AGENT_APPLIED_TIME later found in AppliedConfigHistory, because
     * getLogFilePathDB hides the path when the two differ.
     */
    public static void updateScriptLogStatus(Long configDataID, Long resourceId, Long appliedTime, String filePath) {
        try {
            Criteria configCriteria = new Criteria(new Column("ScriptConfigLogs", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
            Criteria resourceCriteria = new Criteria(new Column("ScriptConfigLogs", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            Criteria criteria = configCriteria.and(resourceCriteria);

            int count = DBUtil.getRecordCount("ScriptConfigLogs", "SCRIPT_LOG_PATH", criteria);
            DataObject logDO = null;
            // A count of zero means insert; otherwise only the first matching row is overwritten
            // with the new path and time.
            if (count == 0) {
                logDO = DataAccess.constructDataObject();

                Row row = new Row("ScriptConfigLogs");
                row.set("CONFIG_DATA_ID", configDataID);
                row.set("RESOURCE_ID", resourceId);
                row.set("SCRIPT_LOG_PATH", filePath);
                row.set("STATUS_VERSION", appliedTime);
                logDO.addRow(row);
                SyMUtil.getPersistence().add(logDO);

            } else {
                SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptConfigLogs"));
                query.addSelectColumn(new Column(null, "*"));
                query.setCriteria(criteria);
                logDO = SyMUtil.getPersistence().get(query);
                Row row = logDO.getFirstRow("ScriptConfigLogs");
                row.set("SCRIPT_LOG_PATH", filePath);
                row.set("STATUS_VERSION", appliedTime);
                logDO.updateRow(row);
                SyMUtil.getPersistence().update(logDO);
            }

        } catch (Exception ex) {
                // Failures are only logged, so the caller cannot tell whether the row was written.
                Logger.getLogger(ScriptLogUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the path of the extracted dcCustomScriptStream.log, or null when the archive is
     * absent, 7za exits non-zero, or any exception occurs. It does not check that the extracted
     * file actually exists.
     */
    public static String extractLogs(String absFileName) {
        String destFile = null;
        try {
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(absFileName)) {
                File file = new File(absFileName);
                String destnDir = file.getParent();
                // The tool path depends on the server.home system property.
                String zipLocation = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
                // "x" extracts with stored paths, -o sends output to the archive's own directory,
                // and -y answers yes to overwrite prompts.
                ProcessBuilder pbuilder = new ProcessBuilder(zipLocation, "x", absFileName, "-o" + destnDir, "-y");
                // Merged output is discarded, so the child process cannot stall on a full, unread
                // pipe.
                pbuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
                Process process = pbuilder.start();
                // waitFor has no timeout, so a hung extraction blocks this thread.
                process.waitFor();
                int exitValue = process.exitValue();
                if (exitValue == 0) {
                    destFile = destnDir + File.separator + SCRIPT_FILE_NAME;
                }
            }
        } catch (Exception ex) {
                Logger.getLogger(ScriptLogUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return destFile;
    }
    
    /**
     * Returns null when there is no current log for the pair or the stored value is a size
     * sentinel; otherwise it returns the file's lines.
     */
    public static List getLogContents(Long configDataID, Long resourceId) throws Exception {
        String file_path = getLogFilePathDB(configDataID, resourceId);
        List fileContent = null;
        if(file_path != null && !file_path.equalsIgnoreCase(FILE_SIZE_EXCEEDED) && !file_path.equalsIgnoreCase(FILE_SIZE_EMPTY)){
            fileContent = getFileContents(file_path);
        }

        return fileContent;

    }

    /**
     * Lines are decoded with the platform default charset. Any read error is logged and rethrown
     * to the caller.
     */
    private static List getFileContents(String file) throws Exception {
        InputStream is = null;
        BufferedReader reader = null;
        List list = new ArrayList();
        String line = null;
        try {
            is = ApiFactory.getFileAccessAPI().readFile(file);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }

        } catch (Exception e) {
            Logger.getLogger(ScriptLogUtil.class.getName()).log(Level.SEVERE, "Exception while getting file contents",e);
            throw e;
        } finally {
            if (is != null)
                is.close();
            if(reader!=null)
                reader.close();
        }
        return list;
    }
    
    
    public static void clearLogs(Long collectionId) throws Exception {
        // The customer comes from CustomerInfoUtil at call time, not from the collection. A null
        // collectionId does nothing.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        if (collectionId != null) {
            String logDir = getCollectionLogDirectory(customerId, collectionId);
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(logDir)) {
                ApiFactoryProvider.getFileAccessAPI().deleteDirectory(logDir);
            }
        }
    }

    /**
     * Returns an empty string when no current log exists. With a real path, it returns a clickable
     * link that calls showScriptLogDialog. With a sentinel, it returns a greyed link whose tooltip
     * span explains the reason.
     */
    public static String getViewLogHTML(Long collectionId, long resourceId) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "CustomScriptConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        query.addSelectColumn(new Column("CustomScriptConfig", "CONFIG_DATA_ID"));

        DataObject configDO = SyMUtil.getPersistence().get(query);
        // If several config data map to the collection, only the first CustomScriptConfig row is
        // used.
        Row configRow = configDO.getFirstRow("CustomScriptConfig");
        Long configDataID = (Long) configRow.get("CONFIG_DATA_ID");

        String file_path = getLogFilePathDB(configDataID, resourceId);
        String logHTML = "";
        if (file_path != null) {
            if(!file_path.equalsIgnoreCase(FILE_SIZE_EXCEEDED) && !file_path.equalsIgnoreCase(FILE_SIZE_EMPTY)){
                logHTML = "  <a href=\"javascript:void(0);\" class=\"bluetxt\" onmouseover=\"event.stopPropagation();hideCustomMessage();\" onclick=\"showScriptLogDialog(" + configDataID + ", " + resourceId + ")\">" + I18N.getMsg("dc.conf.csconfig.view_logs", new Object[0]) + "</a>";
            }else{
                String infoText = "";
                if(file_path.equalsIgnoreCase(FILE_SIZE_EXCEEDED)){
                    infoText="Log stream is larger than 2MB";
                }else{
                    infoText = I18N.getMsg("dc.conf.csconfig.no_log_data", new Object[0]);
                }
                logHTML = "  <a href=\"javascript:void(0);\" class=\"tool-tip\" style=\"color:grey;text-decoration:none;\" onmouseover=\"event.stopPropagation();hideCustomMessage();\" >"
                        + I18N.getMsg("dc.conf.csconfig.view_logs", new Object[0]) ;
                logHTML += "<span style=\"min-width:180px !important; padding:10px;\">" + infoText+"</span></a>";
            }
        }
        return logHTML;
    }
    
    /**
     * Returns null when no row exists, when there is no applied history, when the times differ, or
     * when any exception is raised, because the catch leaves filePath at null.
     */
    private static String getLogFilePathDB(Long configDataID,Long resourceId){
         
        String filePath = null;

      try {
          SelectQuery query = new SelectQueryImpl(new Table("ScriptConfigLogs"));
          Criteria configDataCriteria = new Criteria(new Column("ScriptConfigLogs", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
          Criteria resourceCriteria = new Criteria(new Column("ScriptConfigLogs", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
          Criteria criteria = configDataCriteria.and(resourceCriteria);
          query.addSelectColumn(new Column(null, "*"));
          query.setCriteria(criteria);
          DataObject logDO = SyMUtil.getPersistence().get(query);

          if (logDO.containsTable("ScriptConfigLogs")) {
              Row logRow = logDO.getFirstRow("ScriptConfigLogs");
              Long receivedTime = (Long) logRow.get("STATUS_VERSION");
              filePath = (String) logRow.get("SCRIPT_LOG_PATH");

              // Discard the stored path unless it belongs to the latest applied run
              Criteria configDataCrit = new Criteria(new Column("AppliedConfigHistory", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
              Criteria resourceCrit = new Criteria(new Column("AppliedConfigHistory", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
              Criteria crit = configDataCrit.and(resourceCrit);
              // This is the maximum over every history row of the pair, so a newer run makes an
              // older stored log invisible.
              Long appliedTime = (Long) DBUtil.getMaxOfValue("AppliedConfigHistory", "AGENT_APPLIED_TIME", crit);

              if (appliedTime == null) {
                  filePath = null;
              } else if (appliedTime.compareTo(receivedTime) != 0) {
                  filePath = null;
              }
          }
      } catch (Exception e) {

      }
        return filePath;
    }

}
