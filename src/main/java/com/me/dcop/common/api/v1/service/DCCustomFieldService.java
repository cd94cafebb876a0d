/*
 * Stores user-defined custom field values for software and computer records. The CSV import reads
 * the whole file, maps header names to column positions, and requires "Software Name" and
 * "Version". It resolves each data row to a software ID for the customer, translates the other
 * headers from display names to InvSWCustomFields columns, and inserts or updates one row per
 * software ID. The file upload resolves the target column from its display name and requires all
 * selected resources to belong to the caller's customer. It then moves the file into a
 * per-customer folder, records the file name as the column value and writes an action-log event.
 */
package com.me.dcop.common.api.v1.service;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.admin.CustomColumnHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

public class DCCustomFieldService {
    private static Logger logger = Logger.getLogger(DCCustomFieldService.class.getName());

    /**
     * Maps each header cell to its position, matching names exactly, with case counted and no
     * trimming. With a duplicate name the later position wins, since put overwrites. For example
     * ["Software Name","Version","Owner"] gives {Software Name=0, Version=1, Owner=2}. A null row
     * or a missing required name throws IMPORT_HEADER_MISSING, each with its own message key.
     */
    public static Hashtable getSoftwareCSVHeaderIndex(String[] eachRow) throws com.me.dc.common.api.utils.DCAPIException {
        Hashtable softwareCSVHeader = new Hashtable();
        if (eachRow == null) {
            logger.log(Level.INFO, "Header Row is null,hence returning null");
            throw new  com.me.dc.common.api.utils.DCAPIException(DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG");
        }
        for (int i = 0; i < eachRow.length; i++) {
            softwareCSVHeader.put(eachRow[i], i);
        }
        if (softwareCSVHeader.containsKey("Software Name") && softwareCSVHeader.containsKey("Version")) {
            logger.log(Level.INFO, "Required fields are present in the header row");
            return softwareCSVHeader;
        } else {
            logger.log(Level.SEVERE, "Required fields are not present in the header row,hence returning null ");
            throw new com.me.dc.common.api.utils.DCAPIException(DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.rest.api_import_header_missing");
        }
    }

    /**
     * The whole file is loaded into memory by readAll before any row is processed; an empty file
     * raises BLANK_CSV and any IOException is rethrown as INSUFFICIENT_DATA.
     */
    public static void saveResourceDetailsSoftware(File softwareCSVFile,Long customerID) throws com.me.dc.common.api.utils.DCAPIException {
        try (FileReader fileReader = new FileReader(softwareCSVFile);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            CSVReader csvReader = new CSVReader(bufferedReader);
            List listOfValues = csvReader.readAll();
            if (listOfValues == null || listOfValues.isEmpty()) {
                logger.log(Level.INFO, "List is empty. Returning false.");
                throw new com.me.dc.common.api.utils.DCAPIException(DCAPIErrorCodes.BLANK_CSV, "dc.rest.api_blank_csv");
            }

            Iterator itr = listOfValues.iterator();
            if (itr.hasNext()) {
                // The header is read from index 0, and the iterator also starts at that same row,
                // which is why the loop below uses count to skip its first element.
                String firstRow[] = (String[]) listOfValues.get(0);
                Hashtable<String, Integer> indexHash = getSoftwareCSVHeaderIndex(firstRow);
                if (indexHash == null) {
                    logger.log(Level.INFO, "The CSV file was not in recommented format.  The header values are not present or is not as recommented");
                    for (int i = 0; i < firstRow.length; ++i) {
                        logger.log(Level.INFO, "First Row Value (" + i + ") : " + firstRow[i]);
                    }
                    throw new com.me.dc.common.api.utils.DCAPIException(DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG");
                }
                int softwareNameIndex = indexHash.get("Software Name");
                int softwareVersionIndex = indexHash.get("Version");
                int count = 0;
                while (itr.hasNext()) {
                    String[] strValues = (String[]) itr.next();
                    if (count == 0) {
                        // skip the header row
                        ++count;
                    } else {
                        String sName = null;
                        String sVersion = null;
                        // A row can be shorter than the header; a row with no cells is ignored
                        // outright.
                        int columnLimit = strValues.length;
                        if (columnLimit == 0) {
                            continue;
                        }

                        // Example: with name at index 0 and version at 1, the row ["Chrome"] has
                        // length 1, so sName is "Chrome" and sVersion stays null, and the row is
                        // skipped below.
                        if (columnLimit > softwareNameIndex) {
                            sName = strValues[softwareNameIndex].trim();
                        }
                        if (columnLimit > softwareVersionIndex) {
                            sVersion = strValues[softwareVersionIndex].trim();
                        }
                        if (sName == null || sVersion == null) {
                            logger.log(Level.INFO, "Software Name or Version is null. Cant add the details.  Proceeding to the next record");
                            logger.log(Level.INFO, "Software Name : " + sName);
                            logger.log(Level.INFO, "Version : " + sVersion);
                            continue;
                        }

                        // Software is looked up by trimmed name plus version within the customer,
                        // and a null customer ID is passed through unchanged; rows for unknown
                        // software are skipped rather than failing the import.
                        Long softwareID = InvSWUtils.getInstance().getSoftwareID(sName, sVersion, customerID);
                        if (softwareID == null) {
                            logger.log(Level.INFO, "The softwareID got is null. Cant add the details.  Proceeding to the next record");
                            continue;
                        }

                        // The column list and the display-name map are fetched again for every
                        // data row.
                        List columnList = CustomColumnHandler.getColumnsOfTable("InvSWCustomFields");
                        HashMap<String, String> nameMap = DBUtil.getDisplayNameForColumns("InvSWCustomFields", columnList);
                        Hashtable resDetailHash = new Hashtable();
                        // The two key headers are excluded here ignoring case. Every other header
                        // is treated as a display name and mapped to a database column. A header
                        // that maps to no listed column is dropped, and cell values are stored
                        // untrimmed, unlike name and version.
                        for (String column : indexHash.keySet()) {
                            if (column.equalsIgnoreCase("Software Name") || column.equalsIgnoreCase("Version")) {
                                continue;
                            }
                            int indexValue = indexHash.get(column);
                            if (columnLimit > indexValue) {
                                String dbColumn = nameMap.get(column);
                                if (columnList.contains(dbColumn)) {
                                    resDetailHash.put(dbColumn, strValues[indexValue]);
                                }

                            }
                        }
                        // A failure while saving one row is printed and the loop continues, so the
                        // import returns normally even when some rows were not stored.
                        try {
                            saveResourceDetailsSoftware(softwareID, resDetailHash);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new com.me.dc.common.api.utils.DCAPIException(ex, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
    }

    /**
     * Inserts or updates the single InvSWCustomFields row for one software ID. It returns false,
     * without touching the database, when either argument is null. It returns true after a
     * successful write.
     */
    public static boolean saveResourceDetailsSoftware(final Long softwareID, final Hashtable resDetails) throws Exception {
        boolean status = false;
        if (softwareID == null) {
            logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
            return status;
        }
        if (resDetails == null) {
            logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
            return status;
        }
        try {
            final Criteria cr = new Criteria(Column.getColumn("InvSWCustomFields", "SOFTWARE_ID"), (Object) softwareID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCustomFields", cr);
            logger.log(Level.FINE, "Data Object Obtained : " + dobj);
            // No existing row means a new one keyed by SOFTWARE_ID is built; otherwise the first
            // existing row is changed in place, so repeated imports overwrite rather than
            // duplicate.
            if (dobj.isEmpty() || !dobj.containsTable("InvSWCustomFields")) {
                logger.log(Level.INFO, "No rows available for resource ID : " + softwareID + " going to add new row....");
                Row row = new Row("InvSWCustomFields");
                row.set("SOFTWARE_ID", softwareID);
                row = CustomColumnHandler.setValuesInExtnTableRow(row, resDetails);
                logger.log(Level.FINE, "going to add new row.." + row);
                dobj.addRow(row);
            } else {
                logger.log(Level.INFO, "Already row exists for resource ID : " + softwareID + " going to update....");
                Row row = dobj.getFirstRow("InvSWCustomFields");
                logger.log(Level.FINE, "Row before updating.." + row);
                row = CustomColumnHandler.setValuesInExtnTableRow(row, resDetails);
                logger.log(Level.FINE, "Row after updating.." + row);
                dobj.updateRow(row);
            }
            // A single persistence update writes either the added or the modified row held in the
            // data object.
            SyMUtil.getPersistence().update(dobj);

            logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
            final long[] resArray = {softwareID};
            status=true;
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception while setting resource details", e);
            throw new Exception(I18N.getMsg("DBInsertionFailed"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting resource details", e);
        }
        return status;
    }

    /**
     * Resolves the message key through I18N with the optional arguments and logs the event under
     * the current login name. Any failure is logged and swallowed so the caller's operation is not
     * affected.
     */
    public void addActionLogViewerForCustomColumn(final Long customerID, final int eventConstant, final String actionLogMessage, String... actionLogMinorMessage) {
        try {
            String logMessage = I18N.getMsg(actionLogMessage, actionLogMinorMessage);
            DCEventLogUtil.getInstance().addEvent(eventConstant, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, logMessage, true, customerID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while adding action log viewer...", e);
        }
    }

    /**
     * Expects tableName, columnName, selectedResources (comma-separated IDs) and fileName in the
     * map. The caller's customer must own every listed resource. Rejections raise DCAPIException
     * with BAD_REQUEST, and unexpected errors become FILE_UPLOAD_FAILED.
     */
    public void saveUploadedFile(Map<String,String> uploadDetails, File file,Long customerID)throws DCAPIException{
        String tableName = uploadDetails.get("tableName");
        String columnDisplayName = uploadDetails.get("columnName");
        String columnName = DBUtil.getColumnNameForDisplayColumn(tableName, columnDisplayName);
        // Any table other than ManagedComputerCustomFields is handled as software, both for the
        // folder and for the ID column name.
        String parentFolder = tableName.equalsIgnoreCase("ManagedComputerCustomFields") ? "Computer" : "Software";
        String selectedResource = uploadDetails.get("selectedResources");
        String fileName = uploadDetails.get("fileName");
        // keep only the last path element so the file stays inside the target folder
        if (fileName != null) {
            // Example: "reports/2/summary.pdf" becomes "summary.pdf".
            fileName = new File(fileName).getName();
        }
        String resourceName = tableName.equalsIgnoreCase("ManagedComputerCustomFields") ? "RESOURCE_ID" : "SOFTWARE_ID";
        try{
            String[] resourceIDs = selectedResource.split(",");
            // Starts from the first resource's customer and drops to null as soon as another
            // resource differs. For example, IDs "5, 7" owned by customers 1 and 2 end with null,
            // giving the mismatch error. A non-numeric ID throws and surfaces as
            // FILE_UPLOAD_FAILED.
            Long customerIDFromDB = getCustomerIDForCustomField(tableName, Long.valueOf(resourceIDs[0].trim()));
            for (int i = 1; i < resourceIDs.length; i++) {
                if (customerIDFromDB != null && !customerIDFromDB.equals(getCustomerIDForCustomField(tableName, Long.valueOf(resourceIDs[i].trim())))) {
                    customerIDFromDB = null;
                }
            }
            // A null caller customer (header absent or "all") always lands in the error branch, as
            // does an unresolved column.
            if (customerID != null && customerID.equals(customerIDFromDB) && columnName != null) {
                // Layout is
                // server.home/webapps/DesktopCentral/customColumnFiles/<customerID>/<Computer|Software>,
                // so files are separated per customer and per record type.
                String filePath = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "customColumnFiles" + File.separator + customerID + File.separator + parentFolder;
                JSONObject modifyCustomColumnJObj = new JSONObject();
                modifyCustomColumnJObj.put("resourceName",resourceName);
                // The resource IDs are split again here and passed untrimmed, unlike the trimmed
                // copies used for the ownership check.
                modifyCustomColumnJObj.put("selectedResources",selectedResource.split(","));
                modifyCustomColumnJObj.put("columnName",columnName);
                modifyCustomColumnJObj.put("tableName",tableName);
                modifyCustomColumnJObj.put("customColumnValue",fileName);
                modifyCustomColumnJObj.put("filePath",filePath);
                File dirObj = new File(filePath);
                if(!dirObj.exists()){
                    dirObj.mkdirs();
                }
                File fileObj = new File(filePath+File.separator+fileName);
                // The old file of the same name is deleted first because Files.move without
                // REPLACE_EXISTING fails when the target exists.
                if(fileObj.exists()){
                    fileObj.delete();
                }
                Files.move(Paths.get(file.getAbsolutePath()),Paths.get(filePath+File.separator+fileName));
                // The column value is updated only after the file is in place, so the stored name
                // refers to an existing file.
                CustomColumnHandler.modifyCustomColumnValue(modifyCustomColumnJObj);
                addActionLogViewerForCustomColumn(customerID, EventConstant.MODIFY_CUSTOM_COL_VALUE,
                        I18N.getMsg("dc.customcolumn.modifyCustomColValueSuccess", columnName));
            } else {
                // An unresolved column takes precedence over a customer mismatch when choosing the
                // error code and message.
                String errorMsg = columnName==null?"dc.rest.api_customField_column_not_found":"dc.rest.api_customer_id_mismatch";
                Long errorCode= columnName==null? DCAPIErrorCodes.CUSTOM_FIELD_NOT_FOUND :DCAPIErrorCodes.CUSTOMER_RESOURCE_MISMATCH;
                throw new DCAPIException(Response.Status.BAD_REQUEST, errorCode, errorMsg);
            }
        }catch(Exception ex){
            // DCAPIException is rethrown as is so its specific code and status reach the client;
            // anything else is logged and reported as an upload failure.
            if(ex instanceof DCAPIException){
                throw (DCAPIException) ex;
            }
            else{
                logger.log(Level.SEVERE,"Exception while uploading Custom Column File",ex);
                throw new DCAPIException(DCAPIErrorCodes.FILE_UPLOAD_FAILED,"dc.rest.api_customField_upload_failure");
            }
        }
    }

    /**
     * Computer resources resolve their customer through CustomerInfoUtil, and software through the
     * CUSTOMER_ID of its InvSW row. A missing row or a lookup error returns null, which makes the
     * caller's ownership check fail.
     */
    private Long getCustomerIDForCustomField(String tableName, Long selectedResource) {
        if (tableName.equalsIgnoreCase("ManagedComputerCustomFields")) {
            return CustomerInfoUtil.getInstance().getCustomerIDForResID(selectedResource);
        } else {
            try {
                DataObject dataObject = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), selectedResource, QueryConstants.EQUAL));
                if (dataObject.isEmpty())
                    return null;
                Row row = dataObject.getRow("InvSW");
                return (Long) row.get("CUSTOMER_ID");
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while fetching customer Id for Software: " + selectedResource, ex);
                return null;
            }
        }
    }
}
