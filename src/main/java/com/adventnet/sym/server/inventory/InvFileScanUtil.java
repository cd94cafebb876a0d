/*
 * Manages inventory file-scan rules and the reporting built on them. Default rules are read from a
 * JSON file under the server home and seeded once per customer into InvFileScanRules, InvFileTypes
 * and their link table. InvFileScanRulesExtn is then filled with each rule's extensions joined
 * into one string, so seeding must come before that fill. For each customer the stored rules and
 * their file types become a JSON document, which is written under the client-data folder and
 * registered with the master repository through DCMetaDataUtil. The reporting methods read scan
 * summaries, scan status and logical-disk sizes per computer and turn them into text, percentages
 * and graph entries.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvFileScanUtil {

    static String className = InvReportsUtil.class.getName();
    static InvFileScanUtil utilInstance = null;
    private static Logger logger = Logger.getLogger("InvFileScanLog");
    private static String sourceClass = "InvFileScanUtil";

    /**
     * Creates the shared instance on the first call and returns that same object after that. The
     * class has no instance fields, so every instance behaves alike.
     */
    public static InvFileScanUtil getInstance() {
        if (utilInstance == null) {
            utilInstance = new InvFileScanUtil();
        }
        return utilInstance;
    }

    /**
     * Returns FileScan client-data folder path on the server 
     * This folder holds the client-data information related to FileScan
     */
    public static String getFileScanClientDataServerFolderPath(Long customerId) {
        // The tail after the customer ID matches the relative path built just below. For customer
        // 5 this gives <clientDataDir>/5/inventory/fileScanRules. The file written here is
        // registered under that relative path, so a change to one path needs the same change to
        // the other.
        return DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "inventory" + File.separator + "fileScanRules";
    }

    /**
     * Returns the client-data folder path used by the agent
     */
    public static String getFileScanRulesClientDataJSONFolderPath(Long customerId) {
        // Relative path that is registered in the master repository for the agent. It must end in
        // the same folders as the server path above.
        return "client-data" + File.separator + customerId + File.separator + "inventory"  + File.separator + "fileScanRules";
    }

    /**
     * Returns the FileName(fileScanRules.json)
     */
    public static String getFileScanRulesClientDataJSONFileName() {
        return "fileScanRules.json";
    }
    
    /**
     * Get the list of FileScan rules
     */
    public List<HashMap> getFileScanRulesList(Long customerID) throws DataAccessException {
        // Each map holds the four selected columns, keyed by their column names, with the values
        // as stored. A null customer ID adds no criteria, so rules of every customer are returned.
        List<HashMap> fileScanRules = new ArrayList<HashMap>();
        SelectQuery query = new SelectQueryImpl(new Table("InvFileScanRules"));
        query.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_ID"));
        query.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_NAME"));
        query.addSelectColumn(Column.getColumn("InvFileScanRules", "IS_RULE_ENABLED"));
        query.addSelectColumn(Column.getColumn("InvFileScanRules", "PATH_TO_SCAN"));
        if (customerID != null) {
            query.setCriteria(new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        DataObject dObj = DataAccess.get(query);
        // With no rows the list stays empty; the caller gets an empty list, not null.
        if (dObj != null && !dObj.isEmpty()) {
            Iterator<Row> rowIterator = dObj.getRows("InvFileScanRules");
            while (rowIterator.hasNext()) {
                HashMap fileScanRule = new HashMap();
                Row fileScanRulesRow = rowIterator.next();
                fileScanRule.put("RULE_ID", fileScanRulesRow.get("RULE_ID"));
                fileScanRule.put("RULE_NAME", fileScanRulesRow.get("RULE_NAME"));
                fileScanRule.put("IS_RULE_ENABLED", fileScanRulesRow.get("IS_RULE_ENABLED"));
                fileScanRule.put("PATH_TO_SCAN", fileScanRulesRow.get("PATH_TO_SCAN"));
                fileScanRules.add(fileScanRule);
            }
        }
        return fileScanRules;
    }

    /**
     * Get the JSONObject containing FileScan rules
     */
    public JSONObject getFileScanRulesJSONObject(Long customerID) throws DataAccessException, JSONException{
        // The result has the form
        // {"FILE_SCAN_RULES":[{"RULE_ID":1,"RULE_NAME":..,"IS_RULE_ENABLED":true,"PATH_TO_SCAN":..,"FILE_TYPES":[{"FILE_TYPE_ID":..,"FILE_NAME":..,"FILE_EXTENSION":..}]}]}.
        // With no rules the array is empty.
        JSONObject fileScanRulesJSONObj = new JSONObject();
        JSONArray fileScanRulesArray = new JSONArray();
        List<HashMap> fileScanRules = getFileScanRulesList(customerID);
        if(fileScanRules.size() > 0){  
            // The link query has no customer criteria. It loads links for all rules, and each
            // customer's rules are then matched against those rows in memory.
            SelectQuery query = new SelectQueryImpl(new Table("InvFileScanRulesToFileTypesRel"));
            query.addSelectColumn(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"));
            query.addSelectColumn(Column.getColumn("InvFileScanRulesToFileTypesRel", "FILE_TYPE_ID"));
            query.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_TYPE_ID"));
            query.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_NAME"));
            query.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_EXTENSION"));
            // The inner join drops links whose file type row is missing. Every link that survives
            // therefore has a matching InvFileTypes row for the lookup further down.
            query.addJoin(new Join("InvFileScanRulesToFileTypesRel", "InvFileTypes", new String[] {"FILE_TYPE_ID"}, new String[] {"FILE_TYPE_ID"}, Join.INNER_JOIN));
            DataObject dataObject = DataAccess.get(query);
            // When no link rows exist at all, no rule is added and FILE_SCAN_RULES is written
            // empty, even if rules exist for the customer.
            if (dataObject != null && !dataObject.isEmpty()) {
                for (HashMap fileScanRule : fileScanRules) {
                    JSONObject fileScanRuleObject = new JSONObject();
                    Long ruleID = (Long) fileScanRule.get("RULE_ID");
                    String ruleName = (String) fileScanRule.get("RULE_NAME");
                    // The stored flag is unboxed here, so IS_RULE_ENABLED has to be non-null for
                    // every rule.
                    boolean isRuleEnabled = (Boolean) fileScanRule.get("IS_RULE_ENABLED");
                    String pathToScan = (String) fileScanRule.get("PATH_TO_SCAN");
                    fileScanRuleObject.put("RULE_ID", ruleID);
                    fileScanRuleObject.put("RULE_NAME", ruleName);
                    fileScanRuleObject.put("IS_RULE_ENABLED", isRuleEnabled);
                    fileScanRuleObject.put("PATH_TO_SCAN", pathToScan);
                    // Filters the already loaded DataObject, not the database, to this rule's
                    // links. A rule with no links gets an empty FILE_TYPES array.
                    Iterator<Row> typesrelIterator = dataObject.getRows("InvFileScanRulesToFileTypesRel", new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"), ruleID, QueryConstants.EQUAL));
                    JSONArray fileTypesArray = new JSONArray();
                    while (typesrelIterator.hasNext()) {
                        JSONObject fileTypeObject = new JSONObject();
                        Row typeRelRow = typesrelIterator.next();
                        Long typeID = (Long)typeRelRow.get("FILE_TYPE_ID");
                        // Picks the one type row for the link's FILE_TYPE_ID from the same
                        // in-memory result.
                        Row fileTypeRow = dataObject.getRow("InvFileTypes", new Criteria(Column.getColumn("InvFileTypes", "FILE_TYPE_ID"), typeID, QueryConstants.EQUAL));
                        String fileName = (String) fileTypeRow.get("FILE_NAME");
                        String fileExtension = (String) fileTypeRow.get("FILE_EXTENSION");
                        fileTypeObject.put("FILE_TYPE_ID", typeID);
                        fileTypeObject.put("FILE_NAME", fileName);
                        fileTypeObject.put("FILE_EXTENSION", fileExtension);
                        fileTypesArray.put(fileTypeObject);
                    }
                    fileScanRuleObject.put("FILE_TYPES", fileTypesArray);
                    fileScanRulesArray.put(fileScanRuleObject);
                }
            } 
        }
        fileScanRulesJSONObj.put("FILE_SCAN_RULES",fileScanRulesArray);
        return fileScanRulesJSONObj;
    } 

    /**
     * Generate the FileScan rules json file to be consumed by agent under client-data folder
     */
    public void generateFileScanRulesClientDataJSONFile() throws SyMException {
        // In MSP mode one file is written for each managed domain. Otherwise only the default
        // customer gets a file.
        if (CustomerInfoUtil.getInstance().isMSP()) {
            List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
            int mdSize = managedDomains.size();
            for (int s = 0; s < mdSize; s++) {
                Properties prop = (Properties) managedDomains.get(s);
                // CUSTOMER_ID is read from the domain properties and unboxed, so each domain entry
                // must carry it.
                long customerID = (Long) prop.get("CUSTOMER_ID");
                generateFileScanRulesClientDataJSONFile(Long.valueOf(customerID));
            }
        } else {
            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            generateFileScanRulesClientDataJSONFile(customerID);
        }
    }

    /**
     * Any failure is caught and logged, not thrown. In the MSP loop, a failure for one customer
     * therefore does not stop the files for the rest.
     */
    public void generateFileScanRulesClientDataJSONFile(Long customerID) {
        String sourceMethod = "generateFileScanRulesClientDataJSONFile ";
        OutputStream outStream = null;
        OutputStream os = null;
        BufferedWriter bWriter = null;
        try {
            String folderPath = getFileScanClientDataServerFolderPath(customerID);
            String fileName = getFileScanRulesClientDataJSONFileName();
            String fileScanClientDataJSONFilePath = folderPath + File.separator + fileName;
            // Creates the customer's folder on first use so the write below has a parent
            // directory.
            if (!ApiFactory.getFileAccessAPI().isFileExists(folderPath)) {
                ApiFactory.getFileAccessAPI().createDirectory(folderPath);
            }
            // The old file is deleted first, so the new content replaces it fully.
            if (ApiFactory.getFileAccessAPI().isFileExists(fileScanClientDataJSONFilePath)) {
                ApiFactory.getFileAccessAPI().deleteFile(fileScanClientDataJSONFilePath);
            }
            JSONObject fileTypeScanAgentJSON = getFileScanRulesJSONObject(customerID);
            // String.getBytes() with no argument encodes the JSON in the platform's default
            // charset.
            ApiFactoryProvider.getFileAccessAPI().writeFile(fileScanClientDataJSONFilePath, fileTypeScanAgentJSON.toString().getBytes());
            // Registers the relative agent path and file name under the InvFileScanRules key as
            // global data for this customer. This runs only after the write has succeeded.
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("InvFileScanRules", InvFileScanUtil.getFileScanRulesClientDataJSONFolderPath(customerID), fileName, DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
        } catch (Exception e) {
            // The exception object is not passed to the logger, so the log shows no stack trace
            // for this failure.
            logger.log(Level.SEVERE, "Exception occured while trying to write the file-type scan json file");
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (Exception e1) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing streams", e1);
                }
            }
        }
    }
    
    /**
     * Builds <server.home>/conf/InventoryManagement/InvFileScanRules/InvFileScanRules.json. If the
     * server.home property is unset, string concatenation makes the path start with "null".
     */
    public static String getFileScanRulesConfFilePath() {
        String sourceMethod = "getFileScanRulesConfFilePath";
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "InventoryManagement" + File.separator + "InvFileScanRules" + File.separator + "InvFileScanRules.json";
    }

    /**
     * Returns the parsed JSON of the default rules file. A missing file throws
     * FileNotFoundException, an IOException, to the caller, and malformed content throws
     * JSONException.
     */
    public static JSONObject getFileScanRulesConfFileJSONObject() throws IOException, JSONException{
        JSONObject fileScanRulesObj = null;
        String fileScanConfJSONPath = getFileScanRulesConfFilePath();
        if(!"".equals(fileScanConfJSONPath)){
            // Try-with-resources closes the reader even when reading or parsing fails.
            try (BufferedReader reader = new BufferedReader(new FileReader (new File(fileScanConfJSONPath)))) {
                String line = "";
                StringBuffer strBuffer = new StringBuffer(line);
                // Lines are appended with no separator between them, which is harmless where line
                // breaks in the JSON are only whitespace.
                while( ( line = reader.readLine() ) != null ) {
                    strBuffer.append(line);
                }
                fileScanRulesObj = new JSONObject(strBuffer.toString());
            }
            logger.log(Level.INFO, "The file scan rules JSONObject is : " + fileScanRulesObj.toString());
        }
        return fileScanRulesObj;
    }

    public static void removeAllFileScanRules() {
        try {
            // A null criteria deletes every row of the table, across all customers. Errors are
            // logged, not thrown.
            DataAccess.delete("InvFileScanRules", (Criteria) null);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exeption occured while trying to delete rows from InvFileScanRules table", e);
        } 
    }
    
    public static void removeAllFileTypes() {
        try {
            // Deletes every row of InvFileTypes for all customers; a DataAccessException is only
            // logged.
            DataAccess.delete("InvFileTypes", (Criteria) null);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exeption occured while trying to delete rows from InvFileTypes table", e);
        } 
    }

    /**
     * The configuration file is read once before any customer is touched. A missing or unreadable
     * file therefore throws before any rows are written. Each customer is seeded first and then
     * gets its extension rows, because that step reads the rule rows just added.
     */
    public static void populateDefaultFileScanRules() throws IOException, JSONException, SyMException {
        JSONObject defaultFileScanRulesObject = getFileScanRulesConfFileJSONObject();
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            // Here customer IDs come from getCustomerIdsFromDB. The JSON file generator instead
            // loops over getAllManagedDomainProp.
            Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for(Long customer : customers) {
                populateDefaultFileScanRules(defaultFileScanRulesObject, customer);
                populateInvFileScanRulesExtn(customer);
            }
        } else {
            Long customer = CustomerInfoUtil.getInstance().getDefaultCustomer();
            populateDefaultFileScanRules(defaultFileScanRulesObject, customer);
            populateInvFileScanRulesExtn(customer);
        }
    }
    
    /**
     * Seeds a customer's rules only when it has none. A second call for the same customer
     * therefore adds nothing and returns false. It returns true after adding rows, when the JSON
     * object is null, and when a DataAccessException is caught and logged.
     */
    public static boolean populateDefaultFileScanRules(JSONObject defaultFileScanRulesObject, Long customerID) throws JSONException {
        if (defaultFileScanRulesObject != null) {
            // A configuration without FILE_SCAN_RULES throws JSONException before any database
            // access.
            JSONArray fileScanRules  = defaultFileScanRulesObject.getJSONArray("FILE_SCAN_RULES");
            try{
                DataObject dataObject = DataAccess.get("InvFileScanRules", new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                if (dataObject.isEmpty()) {
                    for(int i = 0; i < fileScanRules.length(); i++){
                        JSONObject fileScanRule = fileScanRules.getJSONObject(i);
                        // Rules missing RULE_NAME or FILE_TYPES are skipped without a log entry.
                        if(fileScanRule.has("RULE_NAME") && fileScanRule.has("FILE_TYPES")){
                            Row fileScanRuleRow = new Row("InvFileScanRules");
                            String ruleName = fileScanRule.getString("RULE_NAME");
                            // IS_RULE_ENABLED and PATH_TO_SCAN are required. In org.json,
                            // getBoolean and getString throw JSONException when the key is absent,
                            // and that aborts the whole customer before DataAccess.add, so nothing
                            // is stored.
                            boolean isRuleEnabled = fileScanRule.getBoolean("IS_RULE_ENABLED");
                            String pathToScan = (fileScanRule.getString("PATH_TO_SCAN") == null ? "*" : fileScanRule.getString("PATH_TO_SCAN"));
                            fileScanRuleRow.set("RULE_NAME", ruleName);
                            fileScanRuleRow.set("IS_RULE_ENABLED", Boolean.valueOf(isRuleEnabled));
                            fileScanRuleRow.set("PATH_TO_SCAN", pathToScan);
                            // Rules seeded here are marked as added by the system user, with the
                            // current time in milliseconds and a placeholder modifier.
                            fileScanRuleRow.set("ADDED_BY", "DC-SYSTEM-USER");
                            fileScanRuleRow.set("ADDED_TIME", Long.valueOf(System.currentTimeMillis()));
                            fileScanRuleRow.set("MODIFIED_BY", "--");
                            fileScanRuleRow.set("CUSTOMER_ID", customerID);
                            // All new rows go into the same DataObject, so the single add below
                            // writes the rules, types and links together.
                            dataObject.addRow(fileScanRuleRow);
                            JSONArray fileTypes = fileScanRule.getJSONArray("FILE_TYPES");
                            for(int j = 0; j < fileTypes.length(); j++){
                                JSONObject fileTypeObj = fileTypes.getJSONObject(j);
                                if(fileTypeObj.has("FILE_EXTENSION")){
                                    // Each file type entry creates its own InvFileTypes row. An
                                    // extension listed under two rules gives two separate type
                                    // rows.
                                    Row fileTypesRow = new Row("InvFileTypes");
                                    String fileExtension = fileTypeObj.getString("FILE_EXTENSION");
                                    String fileName = (fileTypeObj.getString("FILE_NAME") == null ? "*" : fileTypeObj.getString("FILE_NAME"));
                                    fileTypesRow.set("FILE_NAME", fileName);
                                    fileTypesRow.set("FILE_EXTENSION", fileExtension);
                                    dataObject.addRow(fileTypesRow);
                                    Row fileScanRulesToFileTypesRelRow = new Row("InvFileScanRulesToFileTypesRel");
                                    // The new rows have no IDs yet, so the link row takes the
                                    // generated-key holders of the rule row and the type row.
                                    // These are resolved when the DataObject is added.
                                    fileScanRulesToFileTypesRelRow.set("RULE_ID", (UniqueValueHolder) fileScanRuleRow.get("RULE_ID"));
                                    fileScanRulesToFileTypesRelRow.set("FILE_TYPE_ID", (UniqueValueHolder) fileTypesRow.get("FILE_TYPE_ID"));
                                    dataObject.addRow(fileScanRulesToFileTypesRelRow);
                                }
                            }
                        }
                    }
                    DataAccess.add(dataObject);
                    return true;
                }
                return false;
            } catch(DataAccessException e){
                logger.log(Level.SEVERE, "Exeption occured while trying to add rows from InvFileScanRules table", e);
            }
        }
        return true;
    }
    
    /**
     * Lists the drive prefixes that have scan summaries for one computer, leaving out the
     * aggregate "ALL" row. On any error the list gathered so far is returned, and the error is
     * only logged.
     */
    public static List<String> getLogicalDrivesList(Long resourceID) {
        Connection conn = null;
        List<String> logicalDrivesList = new ArrayList();
        try {
            SelectQuery query = null;
            query = new SelectQueryImpl(new Table("InvComputerFileScanSummary"));
            query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE").distinct());
            query.setCriteria(new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), "ALL", QueryConstants.NOT_EQUAL)));
            
            RelationalAPI relationalAPI = null;
            DataSet ds = null;
            try {
                relationalAPI = RelationalAPI.getInstance();
                conn = relationalAPI.getConnection();
                ds = relationalAPI.executeQuery(query, conn);
                while (ds.next()) {
                    // Keeps the text before the first backslash; for example "C:\" becomes "C:".
                    // DISTINCT applies to the full stored values, so two values with the same
                    // prefix each add that prefix.
                    String logicalDrive = ((String) ds.getValue(1)).split("\\\\")[0];
                    logicalDrivesList.add(logicalDrive);
                }
                ds.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
            } catch (QueryConstructionException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
            } finally {
                // Closing the connection can throw SQLException. The outer catch handles that, and
                // the list is still returned.
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
        }
        return logicalDrivesList;
    }
    
    /**
     * Returns "--" when the computer has no scan status row.
     */
    public static String getLastFileScanTime(Long resourceID) throws DataAccessException {
        String lastFileScanTime = "--";
        DataObject dObj = DataAccess.get("InvComputerFileScanStatus", new Criteria(Column.getColumn("InvComputerFileScanStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        if (dObj != null && !dObj.isEmpty()) {	
            Row fileScanStatusRow = dObj.getFirstRow("InvComputerFileScanStatus");
            // LAST_SUCCESSFUL_SCAN is stored in seconds and multiplied by 1000 to give
            // milliseconds for Utils.getEventTime; 60 becomes 60000.
            long lastSuccessfulScan = (Long) fileScanStatusRow.get("LAST_SUCCESSFUL_SCAN");
            lastFileScanTime = Utils.getEventTime(Long.valueOf(lastSuccessfulScan * 1000L));
        }
        return lastFileScanTime;
    } 
    
    /**
     * Picks the largest unit whose value is at least 1 and rounds to two decimals through float
     * math. For example, 1610612736 bytes is 1.5 GB, so 150/100.0 gives "1.5 GB". 524288 bytes
     * gives "0.5 MB", and 512 bytes gives "0.5 KB". Zero gives "0 MB", and negative sizes fall
     * through to the KB branch.
     */
    public String memorySizeUnitTransformer(long sizeInBytes) {
        long ONE_GB_IN_BYTES = 1073741824;
        long ONE_MB_IN_BYTES = 1048576;
        long ONE_KB_IN_BYTES = 1024;
        if(sizeInBytes == 0) {
            return "0 MB";
        }
        else if(((float)sizeInBytes/ONE_GB_IN_BYTES) >= 1) {
            return (Math.round(((float)sizeInBytes/ONE_GB_IN_BYTES) * 100))/100.0+" GB";
        }
        else if(((float)sizeInBytes/ONE_MB_IN_BYTES) >= 1) {
            return (Math.round(((float)sizeInBytes/ONE_MB_IN_BYTES) * 100))/100.0+" MB";
        }
        return (Math.round(((float)sizeInBytes/ONE_KB_IN_BYTES) * 100))/100.0+" KB";
    }
    
     /**
      * Returns the rule's extensions joined by ", ", such as "doc, pdf", in the order the
      * DataObject returns them. It returns null when the rule has no types or when the query
      * fails.
      */
     public String getAssociatedFileTypes(long ruleID) {
        StringBuffer fileTypesBuffer = null;
        String fileTypes = null;
        SelectQuery query = new SelectQueryImpl(new Table("InvFileTypes"));
        query.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_TYPE_ID"));
        query.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_EXTENSION"));
        query.addJoin(new Join("InvFileTypes", "InvFileScanRulesToFileTypesRel", new String[] {"FILE_TYPE_ID"}, new String[] {"FILE_TYPE_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"), Long.valueOf(ruleID), QueryConstants.EQUAL));
        try {
            DataObject dObj = DataAccess.get(query);
            if (dObj != null && !dObj.isEmpty()) {
                Iterator<Row> rowIterator = dObj.getRows("InvFileTypes");
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    String fileType = (String) row.get("FILE_EXTENSION");
                    // The first extension starts the buffer, and each later one is appended after
                    // a comma and space, so there is no trailing separator.
                    if (fileTypesBuffer == null) {
                      fileTypesBuffer = new StringBuffer(fileType);
                    } else {
                      fileTypesBuffer.append(", "+fileType);
                    }
                }
            }
            if (fileTypesBuffer != null) {
               fileTypes =  fileTypesBuffer.toString();
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception occurred while for obtaining the file types associated for the Rule ID", e);
        }
        return fileTypes;
    }
    
    /**
     * Sums SIZE and FREE_SPACE over all logical disks of the computer, then derives used space.
     * Disks of 100 and 50 bytes with 40 and 10 free give total 150, free 50 and used 100. With no
     * disks all three values are 0. On a DataAccessException the table is returned with no keys.
     */
    public Hashtable<String, Long> getAllDriveInfo(Long resourceID) {
        Hashtable diskHash = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLogicalDisk"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "COMPONENT_ID"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "FREE_SPACE"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "SIZE"));
            query.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            Long totalSize = Long.valueOf(0L);
            Long freeSpace = Long.valueOf(0L);
            Long usedSpace = Long.valueOf(0L);
            DataObject dObj = DataAccess.get(query);
            if(dObj != null && !dObj.isEmpty()) {
                Iterator<Row> rowIterator = dObj.getRows("InvLogicalDisk");
                while(rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    totalSize += (Long)row.get("SIZE");
                    freeSpace += (Long)row.get("FREE_SPACE");
                }
                usedSpace = totalSize - freeSpace;
            }
            diskHash.put("totalSize", totalSize);   
            diskHash.put("freeSpace", freeSpace);
            diskHash.put("usedSpace", usedSpace);
        } catch(DataAccessException exp) {
            logger.log(Level.SEVERE, "Exception occurred while for obtaining the drive information from database ", exp);
        }
        return diskHash;
    }
    
     /**
      * Size figures for one drive of a computer. They come from the first InvLogicalDisk row whose
      * NAME contains the drive text with all backslashes removed, so "C:\" is matched as "C:".
      * With no match all three values are 0, and on a DataAccessException the table is empty.
      */
     public Hashtable<String, Long> getLogicalDriveInfo(Long resourceID, String logicalDrive) {
        Hashtable diskHash = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLogicalDisk"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "COMPONENT_ID"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "FREE_SPACE"));
            query.addSelectColumn(Column.getColumn("InvLogicalDisk", "SIZE"));
            query.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("InvLogicalDisk", "NAME"), (Object)(logicalDrive != null ? logicalDrive.replace("\\", "") : null), QueryConstants.CONTAINS);
            criteria = criteria.and(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            Long totalSize = Long.valueOf(0L);
            Long freeSpace = Long.valueOf(0L);
            Long usedSpace = Long.valueOf(0L);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if(dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getRow("InvLogicalDisk");
                totalSize = (Long)row.get("SIZE");
                freeSpace = (Long)row.get("FREE_SPACE");
                usedSpace = totalSize - freeSpace;
            }
            diskHash.put("totalSize", totalSize);   
            diskHash.put("freeSpace", freeSpace);
            diskHash.put("usedSpace", usedSpace);
        } catch(DataAccessException exp) {
            logger.log(Level.SEVERE, "Exception occurred while for obtaining the logical drive information from database ", exp);
        }
        return diskHash;
    }
     
     /**
      * The result is a whole-number percentage. For example, 3 GB of 12 GB used gives 25. A zero
      * or missing total used space gives 0.
      */
     public int calculateUsedSpacePercentage(Long spaceOccupiedByFileTypesInBytes, Long totalUsedSpaceInBytes) {
         if (totalUsedSpaceInBytes == null || totalUsedSpaceInBytes.longValue() == 0L) {
             return 0;
         }
         // The result is the float ratio times 100, rounded to the nearest whole number; 1 of 3
         // gives 33.33, which becomes 33. The result is above 100 when the files take more than
         // the used space.
         return Math.round(((float)spaceOccupiedByFileTypesInBytes.longValue() / totalUsedSpaceInBytes.longValue()) * 100.0F);
     }
     
     /**
      * Sizes of zero or below give 0.0; 536870912 bytes gives 0.5.
      */
     public float convertBytesToGB(long sizeInBytes) {
         if(sizeInBytes > 0) {
             long ONE_GB_IN_BYTES = 1073741824;
             return (float)sizeInBytes / ONE_GB_IN_BYTES;
         }
         return 0.0F;
     }
     
     /**
      * Builds one pie entry per rule from the computer's scan summaries, largest TOTAL_SIZE first.
      * Each value is that rule's share of the drive's used space, and an "Other Files" entry takes
      * what remains of 100. The list stays empty when no summary row matches or when an error is
      * logged.
      */
     public LinkedList<GraphEntry> getComputerFileTypeInfoGraphEntries(long resourceID, String logicalDrive) {
        Connection conn = null;
        boolean isDataSetEmpty = true;
        LinkedList<GraphEntry> computerFileTypeInfoGraphEntries = new LinkedList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerFileScanSummary"));
            query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "RULE_ID"));
            query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "TOTAL_SIZE"));
            query.addSelectColumn(Column.getColumn("InvFileScanRules", "RULE_NAME"));
            query.addJoin(new Join("InvComputerFileScanSummary", "InvFileScanRules", new String[] {"RULE_ID"},new String[] {"RULE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
            Hashtable<String, Long> diskInfo;
            
            // "ALL", in any case, selects the aggregate summary rows and the totals of all disks.
            // Any other value selects that drive's rows and that single disk's sizes.
            if (logicalDrive != null && logicalDrive.equalsIgnoreCase("ALL")) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), (Object)"ALL", QueryConstants.EQUAL));
                diskInfo = getAllDriveInfo(resourceID);
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), (Object)logicalDrive, QueryConstants.EQUAL));
                diskInfo = getLogicalDriveInfo(resourceID, logicalDrive);
            }
            query.setCriteria(criteria);
            query.addSortColumn(new SortColumn(Column.getColumn("InvComputerFileScanSummary", "TOTAL_SIZE"), false));
            
            DataSet dataSet = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
                long percentageOfSpaceOccupiedByAllTheFileTypes = 0;
                int index = 0;
                GraphUtil util = GraphUtil.getInstance();
                // If the disk lookup failed, the table has no "usedSpace" key, the value is null,
                // and every percentage becomes 0.
                Long totalUsedSpaceInBytes = diskInfo.get("usedSpace");
                while (dataSet.next()) {
                    if(isDataSetEmpty) {
                        isDataSetEmpty = false;
                    }
                    // Value indexes follow the order of the select columns: 2 is TOTAL_SIZE and 3
                    // is RULE_NAME.
                    String ruleName = (String) dataSet.getValue(3);
                    Long spaceOccupiedByTheFilesInBytes = (Long) dataSet.getValue(2);
                    long usedSpacePercentage = calculateUsedSpacePercentage(spaceOccupiedByTheFilesInBytes, totalUsedSpaceInBytes);
                    
                    GraphEntry graphEntry = new GraphEntry();
                    graphEntry.setName(ruleName);
                    graphEntry.setLabel(ruleName);
                    graphEntry.setValue(usedSpacePercentage);
                    // The color index is incremented before use, so the first entry takes color 1
                    // and "Other Files" takes the next color after the last rule.
                    graphEntry.setColor(util.getColorFromColorMap(++index));
                    computerFileTypeInfoGraphEntries.add(graphEntry);
                    percentageOfSpaceOccupiedByAllTheFileTypes += usedSpacePercentage;
                }
                // "Other Files" is added only when at least one rule row was read.
                if(!isDataSetEmpty) {
                    // Rules at 40 and 25 percent leave 35 for other files. If the rounded shares
                    // add up to more than 100, this value goes below zero.
                    long percentageOfSpaceOccupiedByOtherFileTypes = 100 - percentageOfSpaceOccupiedByAllTheFileTypes;
                    GraphEntry graphEntry = new GraphEntry();
                    graphEntry.setName("otherFiles");
                    graphEntry.setLabel("Other Files");
                    graphEntry.setValue(percentageOfSpaceOccupiedByOtherFileTypes);
                    graphEntry.setColor(util.getColorFromColorMap(++index));
                    computerFileTypeInfoGraphEntries.add(graphEntry);
                }
                dataSet.close();
            }
            catch (SQLException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the graph data for file type scan", e);
            }
            catch (QueryConstructionException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the graph data for file type scan", e);
            }
            finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception occurred while closing the connection in method getRulesSummaryGraphData()", e);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting the graph data for file type scan", e);
        }
            return computerFileTypeInfoGraphEntries;
        }
    
    /**
     * Builds the schedule name from the given number, customer and technician through InvUtil,
     * then asks the scheduler whether a schedule by that name exists.
     */
    public boolean isFileScanScheduleConfiguredForCustomer(long customerID, long techID) throws DataAccessException {
        String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(9000, customerID, techID);
        return ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(scheduleName);
    }
    
    /**
     * Returns true when the computer has any summary row, for any drive including "ALL".
     */
    public boolean isFileScanSummaryPresentForComputer(long resourceID) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table("InvComputerFileScanSummary"));
        query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"));
        query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "RULE_ID"));
        query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"));
        query.setCriteria(new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(query);
        if(dataObject != null && !dataObject.isEmpty()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Distinct values of the given column for computers of the current customer, leaving out "ALL"
     * drive rows. The table must have COMPUTER_ID, joined to Resource.RESOURCE_ID, and
     * LOGICAL_DRIVE columns. Unlike getLogicalDrivesList, values are returned as stored, without
     * cutting at the backslash. Errors are logged and give the rows read so far.
     */
    public static List<String> getDrivesList(String tableName, String columnName){
        Connection conn = null;
        List<String> logicalDrivesList = new ArrayList();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        try {
            SelectQuery query = null;
            query = new SelectQueryImpl(new Table(tableName));
            query.addJoin(new Join(tableName, "Resource", new String[] {"COMPUTER_ID"},new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(tableName, columnName).distinct());
            Criteria cusIDCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
            query.setCriteria(cusIDCrit.and(new Criteria(Column.getColumn(tableName, "LOGICAL_DRIVE"), "ALL", QueryConstants.NOT_EQUAL)));
            
            RelationalAPI relationalAPI = null;
            DataSet ds = null;
            try {
                relationalAPI = RelationalAPI.getInstance();
                conn = relationalAPI.getConnection();
                ds = relationalAPI.executeQuery(query, conn);
                while (ds.next()) {
                    String logicalDrive = (String) ds.getValue(1);
                    logicalDrivesList.add(logicalDrive);
                }
                ds.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
            } catch (QueryConstructionException e) {
                logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting the list of Drives");
        }
        return logicalDrivesList;
    }
    
    /**
     * Reads every row of the given table with no customer filter and returns the chosen column
     * cast to String. A column that is not a String throws ClassCastException, which the
     * DataAccessException catch does not handle.
     */
    public static List<String> getRulesExtensionList(String tableName,String columnName){
         
        List<String> rulesList = new ArrayList<String>();
        try{
            SelectQuery ruleQuery = new SelectQueryImpl(Table.getTable(tableName));
            ruleQuery.addSelectColumn(Column.getColumn(null, "*"));
            DataObject ruleObj = DataAccess.get(ruleQuery);
            if(!ruleObj.isEmpty()){    
                Iterator iterator = ruleObj.getRows(tableName);
                while(iterator.hasNext()){
                    Row row = (Row)iterator.next();
                    rulesList.add((String)row.get(columnName));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception occured while trying to get rules list");
        }   
        return rulesList;
    }
    
     /**
      * Gives the occupied size as a percentage of one drive's SIZE, or of all the computer's disks
      * for "ALL", rounded to two decimals. 250 of 1000 gives 0.25 × 10000 = 2500, then 25.0,
      * returned as "25.0 %". A zero occupied size or a DataAccessException returns "0%" without
      * the space.
      */
     public static String getOccupiedPercentage(String drive, Long sizeOccupied, Long computerID) {
         if (sizeOccupied.longValue() != 0L) {
             Long totalSize;
             try {
                 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLogicalDisk"));
                 Criteria criteria = new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), computerID , QueryConstants.EQUAL);
                 selectQuery.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.INNER_JOIN));
                 selectQuery.addSelectColumn(Column.getColumn("InvLogicalDisk", "COMPONENT_ID"));
                 selectQuery.addSelectColumn(Column.getColumn("InvLogicalDisk", "SIZE"));
                 totalSize = Long.valueOf(0L);
                 if (!(drive.equalsIgnoreCase("ALL"))) {
                     // Backslashes are removed so a summary drive such as "C:\" is compared with
                     // the disk NAME "C:".
                     drive = drive.replace("\\", "");
                     criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk", "NAME"), drive, QueryConstants.EQUAL, false));
                     selectQuery.setCriteria(criteria);
                     DataObject dataObject = DataAccess.get(selectQuery);
                     if ((dataObject != null) && (!dataObject.isEmpty())) {
                         // Only the first matching disk row is used for a single drive.
                         Row row = dataObject.getRow("InvLogicalDisk");
                         totalSize = (Long) row.get("SIZE");
                     }
                 } else {
                     selectQuery.setCriteria(criteria);
                     DataObject dataObject = DataAccess.get(selectQuery);
                     if ((dataObject != null) && (!dataObject.isEmpty())) {
                         Iterator<Row> rowIterator = dataObject.getRows("InvLogicalDisk");
                         while (rowIterator.hasNext()) {
                             Row row = rowIterator.next();
                             totalSize += (Long) row.get("SIZE");
                         }
                     }
                 }
                 // Multiplying by 10000 before rounding and then dividing by 100.00 keeps two
                 // decimal places; the sum of the matched disk sizes is the denominator.
                 return Math.round((sizeOccupied.longValue() / (float) totalSize.longValue()) * 10000.00f) / 100.00 + " %";
             } catch (DataAccessException e) {
                 logger.log(Level.SEVERE, "Exception occured while calculating occupied percentage");
                 return "0%";
             }
         }
         return "0%";
     }
    
    /**
     * Joins the rule's extensions as "doc, pdf". It returns an empty string when the rule has no
     * types or the query fails.
     */
    public static String getFileExtensionList(Long ruleID){
        String file_extension="";
        SelectQuery selectQuery =   new SelectQueryImpl(Table.getTable("InvFileTypes"));
        selectQuery.addJoin(new Join("InvFileTypes", "InvFileScanRulesToFileTypesRel", new String[] {"FILE_TYPE_ID"}, new String[] {"FILE_TYPE_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_TYPE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvFileTypes", "FILE_EXTENSION"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvFileScanRulesToFileTypesRel", "RULE_ID"), ruleID, QueryConstants.EQUAL));
        
        try{
         DataObject dataObject =  DataAccess.get(selectQuery);
         if(!dataObject.isEmpty()){
            Iterator iterator = dataObject.getRows("InvFileTypes");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                // Every extension is followed by ", ", so "doc" and "pdf" build "doc, pdf, ".
                file_extension += row.get("FILE_EXTENSION")+", ";
                }
             // Cuts at the last comma and trims, turning "doc, pdf, " into "doc, pdf". This runs
             // only when at least one row was appended, so a comma is present.
             file_extension = file_extension.substring(0,file_extension.lastIndexOf(",")).trim();
             }
         }catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception occured while trying to write the file-type scan json file");
        }   
        return file_extension;
    }       

    /**
     * Passing null fills missing extension rows for the rules of every customer.
     */
    public static void populateInvFileScanRulesExtn() {
        populateInvFileScanRulesExtn(null);
    }

    /**
     * Adds one InvFileScanRulesExtn row for each rule that has no extension string yet. Errors are
     * logged as warnings and not thrown.
     */
    private static void populateInvFileScanRulesExtn(Long customerID) {
        logger.log(Level.INFO,"Populating file scan rules extension table ");
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvFileScanRules"));
            // The left join keeps rules with no extension row. Their FILE_EXTENSION then reads as
            // null, which the criteria below selects.
            selectQuery.addJoin(new Join("InvFileScanRules","InvFileScanRulesExtn",new String[] {"RULE_ID"}, new String[] {"RULE_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("InvFileScanRulesExtn", "FILE_EXTENSION"), null, QueryConstants.EQUAL);
            if(customerID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            // Selecting every column loads full InvFileScanRules rows into the DataObject that the
            // new rows are added to.
            selectQuery.addSelectColumn(new Column(null,"*"));
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator iter = dataObject.getRows("InvFileScanRules");
            while(iter.hasNext()) {
                Row row = (Row)iter.next();
                Long ruleID = (Long)row.get("RULE_ID");
                Row newRow = new Row("InvFileScanRulesExtn");
                newRow.set("RULE_ID", ruleID);
                // Each rule's extension string comes from a separate query through
                // getFileExtensionList.
                newRow.set("FILE_EXTENSION", getFileExtensionList(ruleID));
                dataObject.addRow(newRow);
            }
            // Persists the added extension rows from the same DataObject in one update.
            SyMUtil.getPersistence().update(dataObject);
        } catch (DataAccessException e) {
            logger.log(Level.WARNING,"DataAccessException Occurred : ",e);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception Occurred : ",e);
        }
        
    } 

}
