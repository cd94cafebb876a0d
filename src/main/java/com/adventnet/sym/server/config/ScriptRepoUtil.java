/*
 * Manages a repository of scripts on the server. Template scripts are downloaded into the
 * repository directory and recorded as rows, and a per-template download status is kept in
 * ScriptTemplateCreationSummary. Other methods produce unique script names, delete scripts, and
 * share scripts by posting their details and file to a remote form service through CreatorDataPost
 * and MultipartUtility. downloadScript drives the template path: it marks the status in progress,
 * fetches the file with DownloadManager, calls addScriptToRepository, and sets the final status.
 * Sharing runs from shareScript to an asynchronous ScriptUpdator task, and
 * SharedScripts.SHARED_TIME marks progress, with 0 meaning pending, which uploadShareFailedScripts
 * retries. uploadScriptToCreator and shareScript are static synchronized, so they share the class
 * lock and never overlap.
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
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.MultipartUtility;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import java.net.HttpURLConnection;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class ScriptRepoUtil {

    String className = ScriptRepoUtil.class.getName();
    final static Logger LOGGER = Logger.getLogger(ScriptRepoUtil.class.getName());
    /**
     * Status codes stored in ScriptTemplateCreationSummary.CREATION_STATUS; getStatusRemarks maps
     * each one to a message key stored in REMARKS.
     */
    public static final int DOWNLOAD_YET_TO_START = 1;
    public static final int DOWNLOAD_INPROGRESS = 2;
    public static final int DOWNLOAD_SUCCESS = 3;
    public static final int DOWNLOAD_FAILED = 4;

    private ScriptRepoUtil() {
    }

    /**
     * Returns true only when DownloadManager reports status 0 for the template's URL. A non-zero
     * status records DOWNLOAD_FAILED and returns false. Any exception, such as a missing template
     * row, is logged and also yields false.
     */
    public static boolean downloadScript(long scriptTemplateID, Long userID) {
        boolean status = false;
        try {
            Row templateRow = DBUtil.getRowFromDB("ScriptTemplate", "SCRIPT_TEMPLATE_ID", scriptTemplateID);
            String downloadUrl = (String) templateRow.get("SCRIPT_DOWNLOAD_URL");
            String scriptName = (String) templateRow.get("SCRIPT_NAME");
            // The name is deduplicated against every ScriptRepo name, whatever the customer, and
            // is used for both the file name and the row name. For example, "a.bat" becomes
            // "a(1).bat" when "a.bat" exists.
            scriptName = getValidScriptName(scriptName);
            String detnDir = DCMetaDataUtil.getInstance().getScriptRepositoryDir();
            String destnFile = detnDir + File.separator + scriptName;
            Properties scriptProps = new Properties();
            scriptProps.put("scriptTemplateID", scriptTemplateID);
            scriptProps.put("scriptName", scriptName);
            scriptProps.put("userID", userID);
            // Stores the path from its "client-data" segment onward; deleteScript and
            // uploadScriptToCreator rebuild the absolute path by prefixing
            // getClientDataParentDir().
            scriptProps.put("scriptFile", destnFile.substring(destnFile.indexOf("client-data")));
            // Marked in progress before the transfer, so a summary row exists or is updated while
            // the download runs.
            ScriptRepoUtil.updateScriptTemplateStatus(scriptTemplateID, DOWNLOAD_INPROGRESS);
            DownloadManager downloadMgr = DownloadManager.getInstance();
            DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadUrl, destnFile);
            int errorCode = downloadStatus.getStatus();
            if (errorCode == 0) {
                addScriptToRepository(scriptProps);
                ScriptRepoUtil.updateScriptTemplateStatus(scriptTemplateID, DOWNLOAD_SUCCESS);
                status = true;
            } else {
                ScriptRepoUtil.updateScriptTemplateStatus(scriptTemplateID, DOWNLOAD_FAILED);
                status = false;
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, "Exception while adding script to repository", ex);
        }
        return status;
    }

    /**
     * Expects props to hold scriptTemplateID and userID as Long and scriptName and scriptFile as
     * String; a wrong type fails the cast and is only logged. Builds a ScriptRepo row plus its
     * template-relation and user-mapping rows in one DataObject, persists them with a single add,
     * and then logs a SCRIPT_CREATED event.
     */
    public static void addScriptToRepository(Properties props) {
        try {
            DataObject repoDO;
            Row repoRow;
            Row templateRow;
            Row creationSummaryRow;
            Row userRow;
            Long scriptTemplateID = (Long) props.get("scriptTemplateID");
            String scriptName = (String) props.get("scriptName");
            String scriptFile = (String) props.get("scriptFile");
            Long userID = (Long) props.get("userID");
            repoDO = DataAccess.constructDataObject();
            repoRow = new Row("ScriptRepo");
            repoRow.set("SCRIPT_NAME", scriptName);
            repoRow.set("SCRIPT_FILE", scriptFile);
            Long time = Long.valueOf(System.currentTimeMillis());
            repoRow.set("CREATED_TIME", time);
            repoRow.set("MODIFIED_TIME", time);
            // Flags the script for all customers, so the customer-scoped validateScriptName and
            // getValidScriptName treat it as a clash for every customer through
            // IS_FOR_ALL_CUSTOMERS.
            repoRow.set("IS_FOR_ALL_CUSTOMERS", true);
            repoRow.set("CUSTOMER_ID", 0l);

            templateRow = DBUtil.getRowFromDB("ScriptTemplate", "SCRIPT_TEMPLATE_ID", scriptTemplateID);
            repoRow.set("SCRIPT_ARGS", templateRow.get("SCRIPT_ARGS"));
            repoRow.set("EXIT_CODE", 0);
            repoRow.set("DESCRIPTION", templateRow.get("DESCRIPTION"));
            // A template with a null SCRIPT_TYPE throws here, and the method logs the exception
            // without persisting anything.
            repoRow.set("SCRIPT_TYPE", ((String) templateRow.get("SCRIPT_TYPE")).toUpperCase());
            repoRow.set("OS_PLATFORM", templateRow.get("OS_PLATFORM"));
            // The template's EXIT_CODE is kept as text in SCRIPT_MUL_EXIT_CODE, while the repo
            // EXIT_CODE column is fixed at 0.
            repoRow.set("SCRIPT_MUL_EXIT_CODE", templateRow.get("EXIT_CODE").toString());
            repoDO.addRow(repoRow);

            creationSummaryRow = new Row("ScriptRepoToTemplateRel");
            // Both relation rows take SCRIPT_ID from repoRow before it is persisted; all three
            // rows go into the same DataObject and are added together.
            creationSummaryRow.set("SCRIPT_ID", repoRow.get("SCRIPT_ID"));
            creationSummaryRow.set("SCRIPT_TEMPLATE_ID", scriptTemplateID);
            repoDO.addRow(creationSummaryRow);

            userRow = new Row("DCUsersScriptRepoMapping");
            userRow.set("SCRIPT_ID", repoRow.get("SCRIPT_ID"));
            userRow.set("CREATED_USER_ID", userID);
            userRow.set("MODIFIED_USER_ID", userID);
            repoDO.addRow(userRow);

            SyMUtil.getPersistence().add(repoDO);
            DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_CREATED, SYMClientUtil.getUserNameforUserID(userID),
                    null, "dc.admin.ScriptRep.repo_added_success", scriptName, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses the max CREATION_STATUS for the template as an existence check. Null means no summary
     * row, so one is inserted. Otherwise the first row is rewritten only when the value differs:
     * existing 2 called with 3 updates both status and remarks, while existing 2 called with 2
     * writes nothing.
     */
    public static void updateScriptTemplateStatus(long scriptTemplateID, int status) {
        try {
            DataObject statusDO = null;
            String creationTableName = "ScriptTemplateCreationSummary";
            Criteria criteria = new Criteria(new Column(creationTableName, "SCRIPT_TEMPLATE_ID"), scriptTemplateID, QueryConstants.EQUAL);
            Integer creation_status = (Integer) DBUtil.getMaxOfValue(creationTableName, "CREATION_STATUS", criteria);
            if (creation_status != null) {
                if (creation_status != status) {
                    statusDO = DBUtil.getDataObjectFromDB(creationTableName, "SCRIPT_TEMPLATE_ID", scriptTemplateID);
                    Row statusRow = statusDO.getFirstRow(creationTableName);
                    statusRow.set("CREATION_STATUS", status);
                    statusRow.set("REMARKS", ScriptRepoUtil.getStatusRemarks(status));
                    statusDO.updateRow(statusRow);
                    SyMUtil.getPersistence().update(statusDO);
                }
            } else {
                statusDO = DataAccess.constructDataObject();
                Row statusRow = new Row(creationTableName);
                statusRow.set("SCRIPT_TEMPLATE_ID", scriptTemplateID);
                statusRow.set("CREATION_STATUS", status);
                statusRow.set("REMARKS", ScriptRepoUtil.getStatusRemarks(status));
                statusDO.addRow(statusRow);
                SyMUtil.getPersistence().add(statusDO);
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Any value outside the four constants leaves the remarks as an empty string.
     */
    private static String getStatusRemarks(int status) {
        String remarks = "";
        try {
            switch (status) {
                case DOWNLOAD_YET_TO_START:
                    remarks = "dc.common.status.yet_to_start";
                    break;
                case DOWNLOAD_INPROGRESS:
                    remarks = "dc.common.status.in_progress";
                    break;
                case DOWNLOAD_FAILED:
                    remarks = "dc.db.config.status.failed";
                    break;
                case DOWNLOAD_SUCCESS:
                    remarks = "dc.common.SUCCESS";
                    break;
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, null, ex);

        }
        return remarks;
    }

    /**
     * Returns true only when no ScriptRepo row has this name, across all customers. Because a
     * query failure also returns false, an error reads as "name taken".
     */
    public static boolean validateScriptName(String scriptName) {
        boolean valid = false;
        try {
            String tableName = "ScriptRepo";
            Criteria scriptCriteria = new Criteria(new Column(tableName, "SCRIPT_NAME"), scriptName, QueryConstants.EQUAL, false);
            int count = DBUtil.getRecordCount(tableName, "SCRIPT_ID", scriptCriteria);
            if (count == 0) {
                valid = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return valid;
    }

    /**
     * A name clashes only with scripts linked to this customer through ScriptRepoToCustomerRel or
     * flagged IS_FOR_ALL_CUSTOMERS. The left join keeps scripts that have no customer relation, so
     * the all-customers flag can still match them.
     */
    public static boolean validateScriptName(String scriptName, Long customerID) {
        boolean valid = false;
        try {
            String tableName = "ScriptRepo";
            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            query.addJoin(new Join(tableName, "ScriptRepoToCustomerRel",
                    new String[]{"SCRIPT_ID"},
                    new String[]{"SCRIPT_ID"},
                    Join.LEFT_JOIN));
            query.addSelectColumn(new Column(null, "*"));

            Criteria scriptCriteria = new Criteria(new Column(tableName, "SCRIPT_NAME"), scriptName, QueryConstants.EQUAL, false);
            Criteria custCriteria = new Criteria(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria allCustomerCriteria = new Criteria(new Column(tableName, "IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);
            // The criteria read as name AND (customer OR all-customers); true is returned only
            // when no ScriptRepo row matches.
            query.setCriteria(scriptCriteria.and(custCriteria.or(allCustomerCriteria)));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject.size(tableName) < 1) {
                valid = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return valid;
    }

    /**
     * Matches exactly with List.contains against every distinct ScriptRepo name. The suffix is
     * always rebuilt from originalName, never appended to the last try. For example, "run.sh" with
     * "run.sh" and "run(1).sh" present yields "run(2).sh". A colliding name must contain a dot;
     * otherwise substring throws, and the exception reaches the caller.
     */
    public static String getValidScriptName(String originalName) throws Exception {
        String scriptName = originalName;
        List scriptList = DBUtil.getDistinctColumnValue("ScriptRepo", "SCRIPT_NAME", null);
        int count = 0;
        // The loop ends because count grows on each pass until the candidate is absent from the
        // list.
        while (scriptList.contains(scriptName)) {
            int dotpos = originalName.lastIndexOf(".");
            String name = originalName.substring(0, dotpos);
            String extn = originalName.substring(dotpos);
            scriptName = name + "(" + ++count + ")" + extn;
        }
        // Logs the chosen name even when no duplicate was found.
        Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.INFO, "Script Name choosen because of duplicates : " + scriptName);
        return scriptName;
    }

    /**
     * Same suffixing as the single-argument form, but it compares only against names visible to
     * this customer: its own scripts plus those flagged for all customers.
     */
    public static String getValidScriptName(String originalName, Long customerID) throws Exception {
        String scriptName = originalName;

        String tableName = "ScriptRepo";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addJoin(new Join(tableName, "ScriptRepoToCustomerRel",
                new String[]{"SCRIPT_ID"},
                new String[]{"SCRIPT_ID"},
                Join.LEFT_JOIN));
        query.addSelectColumn(new Column(null, "*"));

        Criteria custCriteria = new Criteria(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        Criteria allCustomerCriteria = new Criteria(new Column(tableName, "IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);
        query.setCriteria(custCriteria.or(allCustomerCriteria));
        DataObject dataObject = SyMUtil.getPersistence().get(query);

        // Collects the names of the matched ScriptRepo rows into a list so the suffix loop below
        // can test membership.
        Iterator iter = dataObject.getRows("ScriptRepo");
        List scriptList = new ArrayList();
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            scriptList.add((String) row.get("SCRIPT_NAME"));
        }
        int count = 0;
        while (scriptList.contains(scriptName)) {
            int dotpos = originalName.lastIndexOf(".");
            String name = originalName.substring(0, dotpos);
            String extn = originalName.substring(dotpos);
            scriptName = name + "(" + ++count + ")" + extn;
        }
        Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.INFO, "Script Name choosen because of duplicates : " + scriptName);
        return scriptName;
    }

    /**
     * Uses the max of SCRIPT_NAME filtered by SCRIPT_ID as a single-value lookup. It returns null
     * for a null ID, and a failed lookup is logged.
     */
    public static String getScriptName(Long scriptID) {
        String scriptName = null;
        try {
            if(scriptID!=null){
            String tableName = "ScriptRepo";
            String columnName = "SCRIPT_NAME";
            scriptName = (String) DBUtil.getMaxOfValue(tableName, columnName,
                    new Criteria(new Column(tableName, "SCRIPT_ID"), scriptID, QueryConstants.EQUAL));
            } 
        } catch (Exception e) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, "No script exists in repo for ScriptRepo.SCRIPT_ID : " + scriptID, e);
        }
        return scriptName;
    }

    /**
     * Returns the deleted script's name, or "" when no ScriptRepo row exists. The file on disk is
     * removed only if present. The template link is read before the repo row is deleted, and when
     * one exists that template's creation-summary row is also removed.
     */
    public static String deleteScript(Long scriptID) throws Exception {
        String scriptName = "";
        Long scriptTemplateID = null;
        DataObject dataObject = DBUtil.getDataObjectFromDB("ScriptRepo", "SCRIPT_ID", scriptID);
        if (!dataObject.isEmpty() && dataObject.containsTable("ScriptRepo")) {
            Row row = dataObject.getFirstRow("ScriptRepo");
            scriptName = (String) row.get("SCRIPT_NAME");
            String scriptFile = (String) row.get("SCRIPT_FILE");
            scriptFile = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + scriptFile;
            if (ApiFactory.getFileAccessAPI().isFileExists(scriptFile)) {
                ApiFactory.getFileAccessAPI().deleteFile(scriptFile);
            }
            String tableName = "ScriptRepoToTemplateRel";
            String columnName = "SCRIPT_TEMPLATE_ID";

            scriptTemplateID = (Long) DBUtil.getMaxOfValue(tableName, columnName,
                    new Criteria(new Column(tableName, "SCRIPT_ID"), scriptID, QueryConstants.EQUAL));
            SyMUtil.getPersistence().delete(row);
        }
        if (scriptTemplateID != null) {
            dataObject = DBUtil.getDataObjectFromDB("ScriptTemplateCreationSummary", "SCRIPT_TEMPLATE_ID", scriptTemplateID);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ScriptTemplateCreationSummary");
                SyMUtil.getPersistence().delete(row);
            }
        }
        return scriptName;
    }

    /**
     * Starts from the localized "unknown" text, so an unset crawler parameter, or one that fails
     * to parse as epoch milliseconds, still returns that text.
     */
    public static String getTemplateSyncTime() {
        String lastUpdateTimeFormat = "";
        try {
            lastUpdateTimeFormat = I18N.getMsg("dc.common.UNKNOWN", new Object[0]);
            String lastUpdateTime = DBSyncHandler.getCrawlerParam("SCRIPT_REPO_UPDATE_TIME");
            if (lastUpdateTime != null && !lastUpdateTime.equals("")) {
                Long time = Long.valueOf(lastUpdateTime);
                lastUpdateTimeFormat = Utils.getEventTime(time);
            }
        } catch (Exception ex) {
            Logger.getLogger(ScriptRepoUtil.class.getName()).log(Level.SEVERE, "I18N Exception", ex);
        }
        return lastUpdateTimeFormat;
    }

    /**
     * Shares one script. It first skips scripts already shared since their last edit and stamps
     * files too large to share. It then posts the script's details as a record, reads the new
     * record ID from the XML reply, and uploads a .txt copy of the file to that record. Only when
     * every step succeeds is SHARED_TIME stamped; any early return leaves it unchanged for a later
     * retry.
     */
    public synchronized static void uploadScriptToCreator(Long scriptID) {
        try {
            DataObject dataObject;
            Row shareRow;
            File scriptFile;
            String fileLocation, fileFullPath, fileName;
            Properties creatorProperties;
            String authtoken, applicationName, formName, ownername;
            int code;
            List list;
            List<List> valuesList;
            Document doc;
            String responseXML = "";
            DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = DMSecurityUtil.getDocumentBuilder();
            String status = "";
            Row scriptRow = null;
            if (scriptID != null) {
                scriptRow = DBUtil.getRowFromDB("ScriptRepo", "SCRIPT_ID", scriptID);
                shareRow = DBUtil.getRowFromDB("SharedScripts", "SCRIPT_ID", scriptID);
                long lastModifiedTime = (Long) scriptRow.get("MODIFIED_TIME");
                long sharedTime = (Long) shareRow.get("SHARED_TIME");
                // A non-zero SHARED_TIME later than MODIFIED_TIME means the current content has
                // already been shared; 0 means pending.
                if ((sharedTime != 0) && (sharedTime > lastModifiedTime)) {
                    LOGGER.log(Level.INFO, "script {0} [ID:{1}] has been shared already", new Object[]{scriptRow.get("SCRIPT_NAME"), scriptRow.get("SCRIPT_ID")});
                    return;
                }
                fileLocation = (String) scriptRow.get("SCRIPT_FILE");
                fileFullPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + fileLocation;
                scriptFile = new File(fileFullPath);
                // Integer division truncates before the comparison, so a 4.9 MB file gives 4 and
                // is uploaded, while a file of 5 MB or more gives at least 5 and is skipped.
                double fileSize = scriptFile.length() / (1024 * 1024);//File size in whole megabytes
                if (fileSize > 4.0) {
                    // Oversized scripts are stamped as shared, so uploadShareFailedScripts stops
                    // selecting them.
                    dataObject = DBUtil.getDataObjectFromDB("SharedScripts", "SCRIPT_ID", scriptID);
                    shareRow = dataObject.getFirstRow("SharedScripts");
                    shareRow.set("SHARED_TIME", System.currentTimeMillis());
                    dataObject.updateRow(shareRow);
                    SyMUtil.getPersistence().update(dataObject);
                    LOGGER.log(Level.INFO, "script {0} [ID:{1}] is greater than 5MB. File will not be shared", new Object[]{scriptRow.get("SCRIPT_NAME"), scriptRow.get("SCRIPT_ID")});
                    return;
                }
                String scriptName = scriptFile.getName();
                // The upload copy sits beside the original with a .txt extension and with &, % and
                // $ replaced by underscores. For example, "fix&run.ps1" becomes "fix_run.txt".
                String tempUploadName = scriptName.substring(0, scriptName.lastIndexOf(".")) + ".txt";
                tempUploadName = tempUploadName.replaceAll("&", "_");
                tempUploadName = tempUploadName.replaceAll("%", "_");
                tempUploadName = tempUploadName.replaceAll("\\$", "_");

                String tempUploadLocation;
                tempUploadLocation = scriptFile.getParent() + File.separator + tempUploadName;
                ApiFactory.getFileAccessAPI().copyFile(scriptFile.getAbsolutePath(), tempUploadLocation);
                File tempUploadFile = new File(tempUploadLocation);
                // The credentials and form identifiers come from conf/creator_properties.conf
                // under the installation directory.
                fileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "creator_properties.conf";
                creatorProperties = FileAccessUtil.readProperties(fileName);
                authtoken = creatorProperties.getProperty("script_sharing_creator_auth_token");
                formName = creatorProperties.getProperty("script_sharing_creator_form_name");
                ownername = creatorProperties.getProperty("script_sharing_creator_owner_name");
                applicationName = creatorProperties.getProperty("script_sharing_creator_application_name");
                // CreatorDataPost is configured through static fields, so this shared state is
                // reset and refilled on each call; the class lock keeps the synchronized methods
                // here from interleaving it.
                CreatorDataPost.getInstance().resetCodes();
                CreatorDataPost.creator_auth_token = authtoken;
                CreatorDataPost.creator_form_name = formName;
                CreatorDataPost.creator_owner_name = ownername;
                CreatorDataPost.creator_application_name = applicationName;

                //To post data to creator
                JSONObject jsonObj = new JSONObject();
                // The record payload holds the script ID, name, description and exit codes, with &
                // and < escaped in the free text.
                jsonObj.put("Script_ID", scriptRow.get("SCRIPT_ID"));
                String scr_name = (String) scriptRow.get("SCRIPT_NAME");
                // & is replaced before <, so the &amp; entities added here are not escaped twice.
                // For example, "a<b&c" becomes "a&lt;b&amp;c".
                scr_name = scr_name.replaceAll("&", "&amp;");
                scr_name = scr_name.replaceAll("<", "&lt;");
                jsonObj.put("Name", (scr_name));
                // A null DESCRIPTION throws here, and the catch below logs it with SHARED_TIME
                // still unchanged.
                String desc = (String) scriptRow.get("DESCRIPTION");
                desc = desc.replaceAll("&", "&amp;");
                desc = desc.replaceAll("<", "&lt;");
                jsonObj.put("Desc", (desc));
                jsonObj.put("E_Code", scriptRow.get("EXIT_CODE"));
                jsonObj.put("Mul_E_Code", scriptRow.get("SCRIPT_MUL_EXIT_CODE"));

                JSONObject propsJsonObj = new JSONObject();
                // The second JSON value carries the license type.
                propsJsonObj.put("License_Type", DCLicenseHandler.getInstance().getLicenseType());

                String meTrackID = METrackParamManager.getMEDCTrackId();
                // Labels pair with values by position: Unique_ID takes the tracking ID,
                // Script_Details takes jsonObj, and Other_Details takes propsJsonObj.
                ArrayList<String> fieldLabelList = new ArrayList<>();
                fieldLabelList.add("Unique_ID");
                fieldLabelList.add("Script_Details");
                fieldLabelList.add("Other_Details");
                CreatorDataPost.xml_field_list = fieldLabelList;

                list = new ArrayList();
                list.add(meTrackID);
                list.add(jsonObj.toString());
                list.add(propsJsonObj.toString());

                valuesList = new ArrayList<>();
                valuesList.add(list);
                CreatorDataPost.xml_filed_values = valuesList;
                responseXML = "";
                status = "";
                // Any response other than HTTP 200 returns before stamping, so the script stays
                // pending.
                code = CreatorDataPost.getInstance().submitCreatorData();
                if (code != HttpURLConnection.HTTP_OK) {
                    LOGGER.log(Level.INFO, "Error Code obtained while posting data to creator : {0}", CreatorDataPost.getReturnCode());
                    return;
                }
                LOGGER.log(Level.INFO, "Status code obtained is " + "200" + "..Connection established successfully");
                responseXML = CreatorDataPost.getResultData();
                LOGGER.log(Level.INFO, "Shared script response: {0}", responseXML);
                // Takes the text between the last <status> and </status>, where 8 is the length of
                // "<status>". For example, "<status>Success</status>" gives "Success", which is
                // compared case-insensitively.
                status = responseXML.substring((responseXML.lastIndexOf("<status>")) + 8, responseXML.lastIndexOf("</status>"));
                if (!"success".equalsIgnoreCase(status)) {
                    // Failed; the script stays unshared and is retried later
                    LOGGER.log(Level.INFO, "script sharing failed response : {0}", responseXML);
                    return;
                }

                if (!status.equalsIgnoreCase("success")) {
                    return;
                }

                //Start of Record ID code
                InputSource is = new InputSource(new StringReader(responseXML));
                // Scans the reply's field elements for the one whose name attribute is ID. Its
                // text becomes the record ID that the file upload targets, and it stays empty if
                // no such field is found.
                doc = docBuilder.parse(is);
                doc.getDocumentElement().normalize();
                String recordId = "";
                NodeList fieldList = doc.getElementsByTagName("field");
                for (int i = 0; i < fieldList.getLength(); i++) {
                    Node field = fieldList.item(i);
                    String fieldName = field.getAttributes().getNamedItem("name").getNodeValue();
                    if (fieldName.equalsIgnoreCase("ID")) {
                        recordId = field.getFirstChild().getTextContent();
                        break;
                    }
                }
                //End of Record ID code

                // Start of File Upload Code
                String requestURLFile = "https://creator.zoho.com/api/xml/fileupload/scope=creatorapi&authtoken=" + authtoken;
                // Attaches the temporary .txt copy to the created record's Script_File field; the
                // auth token travels in the request URL.
                MultipartUtility multipartFile = new MultipartUtility(requestURLFile, "UTF-8");
                multipartFile.addFormField("applinkname", applicationName);
                multipartFile.addFormField("formname", formName);
                multipartFile.addFormField("fieldname", "Script_File");
                multipartFile.addFormField("recordId", recordId);
                multipartFile.addFormField("filename", tempUploadFile.getName());
                multipartFile.addFilePart("file", tempUploadFile);
                // The response lines are joined without separators before they are parsed as XML.
                List<String> serverResponseFile = multipartFile.submitForm();
                String fileResponseXML = "";
                for (String line : serverResponseFile) {
                    fileResponseXML += line;
                }
                LOGGER.log(Level.INFO, "Add Response{0}", fileResponseXML);
                //To delete the temp file created
                ApiFactory.getFileAccessAPI().deleteFile(tempUploadLocation);
                // The temporary copy has already been deleted at this point, whatever the upload
                // status turns out to be.
                InputSource fileIs = new InputSource(new StringReader(fileResponseXML));
                Document fileDoc = docBuilder.parse(fileIs);
                fileDoc.getDocumentElement().normalize();
                String fileStatus = "";
                // Only the first status element decides the outcome; anything other than "success"
                // leaves the script pending.
                fileStatus = fileDoc.getElementsByTagName("status").item(0).getTextContent();
                if (!fileStatus.equalsIgnoreCase("success")) {
                    return;
                }
                //End of File Upload Code

            }
            // Reached after a successful upload. The stamp is later than MODIFIED_TIME, so later
            // calls return early until the script is edited again.
            dataObject = DBUtil.getDataObjectFromDB("SharedScripts", "SCRIPT_ID", scriptID);
            shareRow = dataObject.getFirstRow("SharedScripts");
            shareRow.set("SHARED_TIME", System.currentTimeMillis());
            dataObject.updateRow(shareRow);
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Caught exception while uploading script to creator{0}", ex.getStackTrace());
        }
    }

    /**
     * Handles three cases. An existing row with shareScript true is reset to pending under the new
     * user, unless it was already shared after its last edit, which returns with no event or task.
     * An existing row with shareScript false is deleted. A missing row with shareScript true gets
     * a new row. Only the sharing paths that do not return early log an event and schedule the
     * ScriptUpdator task.
     */
    public synchronized static void shareScript(Long scriptID, Long userID, boolean shareScript) throws Exception {
        DataObject shareDO = DBUtil.getDataObjectFromDB("SharedScripts", "SCRIPT_ID", scriptID);
        if ((shareDO != null) && (!shareDO.isEmpty())) {
            Row shareRow = shareDO.getFirstRow("SharedScripts");
            // Already exists in table so update record
            if (shareScript) {
                Row scriptRow = DBUtil.getRowFromDB("ScriptRepo", "SCRIPT_ID", scriptID);
                long lastModifiedTime = (Long) scriptRow.get("MODIFIED_TIME");
                long sharedTime = (Long) shareRow.get("SHARED_TIME");
                // Reshare only if the script was modified after the last share
                if ((sharedTime != 0) && (sharedTime > lastModifiedTime)) {
                    LOGGER.log(Level.INFO, "script {0} [ID:{1}] has been shared already", new Object[]{scriptRow.get("SCRIPT_NAME"), scriptRow.get("SCRIPT_ID")});
                    return;
                }
                // Resetting SHARED_TIME to 0 marks the row pending, which also makes
                // uploadShareFailedScripts pick it up.
                shareRow.set("SHARED_TIME", 0);
                shareRow.set("SHARED_USER_ID", userID);
                shareDO.updateRow(shareRow);
                SyMUtil.getPersistence().update(shareDO);
            } else {
                // Unsharing only removes the SharedScripts row; no event is logged and no task is
                // scheduled.
                SyMUtil.getPersistence().delete(shareRow);
            }
        } else if (shareScript) {
            // No existing record, so add a new one
            DataObject newShareDO = SyMUtil.getPersistence().constructDataObject();
            Row shareRow = new Row("SharedScripts");
            shareRow.set("SCRIPT_ID", scriptID);
            shareRow.set("SHARED_USER_ID", userID);
            newShareDO.addRow(shareRow);
            SyMUtil.getPersistence().add(newShareDO);
        }

        if (shareScript) {
            // The name is fetched for the SCRIPT_SHARED event through the same max-of-value lookup
            // that getScriptName uses.
            String script_name = (String) DBUtil.getMaxOfValue("ScriptRepo", "SCRIPT_NAME",
                    new Criteria(new Column("ScriptRepo", "SCRIPT_ID"), scriptID, QueryConstants.EQUAL));
            DCEventLogUtil.getInstance().addEvent(EventConstant.SCRIPT_SHARED, SYMClientUtil.getUserNameforUserID(userID),
                    null, "dc.admin.ScriptRep.share", script_name, true);
        }

        Long scriptId = scriptID;
        if (shareScript) {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "ScriptUpdator");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("configPool", "configPool");

            Properties taskProp = new Properties();
            taskProp.put("scriptID", scriptId);

            // Runs the task class by name in configPool, passing the script ID in the task
            // properties.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.config.ScriptUpdator",
                    taskInfoMap, taskProp);
        }
    }

    /**
     * Retries every row whose SHARED_TIME is 0. uploadScriptToCreator stamps SHARED_TIME itself
     * when it shares (or skips an oversized) script; a script that fails keeps 0 and is retried
     * on the next run.
     */
    public static void uploadShareFailedScripts() {
        try {
            Long scriptID;
            Row shareRow;
            // Selects only rows still at SHARED_TIME 0. Each uploadScriptToCreator call catches
            // its own exceptions, so one failing script does not stop the rest, and the
            // synchronized calls run one at a time.
            DataObject shareDO = DBUtil.getDataObjectFromDB("SharedScripts", "SHARED_TIME", 0);
            if ((shareDO != null) && (!shareDO.isEmpty())) {
                Iterator iter = shareDO.getRows("SharedScripts");
                while (iter.hasNext()) {
                    shareRow = (Row) iter.next();
                    scriptID = (Long) shareRow.get("SCRIPT_ID");
                    uploadScriptToCreator(scriptID);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The first query only checks whether any template-based script has CREATED_TIME after
     * lastPostedTime. If one does, the second query gathers the distinct template IDs from every
     * relation row, not just the recent ones. For example, relations to templates 5, 5 and 7 give
     * [5, 7]. The method returns null, not an empty list, when nothing is found or a query fails.
     */
    public static ArrayList getTemplateUsedCreatedScripts(Long lastPostedTime) {
        ArrayList scriptList = new ArrayList();//Distinct template IDs of scripts created from templates

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptRepo"));
            Join join1 = new Join("ScriptRepo", "ScriptRepoToTemplateRel", new String[]{"SCRIPT_ID"},
                    new String[]{"SCRIPT_ID"}, Join.INNER_JOIN);
            query.addJoin(join1);
            Criteria scriptCrit = new Criteria(Column.getColumn("ScriptRepo", "CREATED_TIME"), lastPostedTime, QueryConstants.GREATER_THAN);
            query.setCriteria(scriptCrit);
            query.addSelectColumn(Column.getColumn("ScriptRepoToTemplateRel", "SCRIPT_ID"));
            DataObject dObj = SyMUtil.getPersistence().get(query);
            if (!dObj.isEmpty()) {
                SelectQuery query1 = new SelectQueryImpl(Table.getTable("ScriptRepoToTemplateRel"));
                query1.addSelectColumn(Column.getColumn("ScriptRepoToTemplateRel", "SCRIPT_ID"));
                query1.addSelectColumn(Column.getColumn("ScriptRepoToTemplateRel", "SCRIPT_TEMPLATE_ID"));
                DataObject dataObject = SyMUtil.getPersistence().get(query1);
                Iterator it = dataObject.getRows("ScriptRepoToTemplateRel");
                while (it.hasNext()) {
                    Row scrRow = (Row) it.next();
                    // The long is boxed back to Long for contains and add, so duplicates compare
                    // by value.
                    long scrId = (Long) scrRow.get("SCRIPT_TEMPLATE_ID");
                    if (!scriptList.contains(scrId)) {
                        scriptList.add(scrId);
                    }

                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Caught exception while executing getTemplateUsedCreatedScripts method .", e);
        }
        if (!scriptList.isEmpty()) {
            return scriptList;
        }
        return null;
    }

}
