/*
 * Builds SOAP requests for a ServiceNow instance, sends them, and checks whether the stored
 * account can read, create, update and delete records; it also stores credentials, key/value
 * parameters, user details and a daily sync schedule in local tables. Request builders create an
 * envelope with a "cmdb" namespace and fill its body from nested HashMaps through createElement.
 * They then post it with ServiceNowRequestPost and turn the reply into JSON with
 * ServiceNowResponseParser, keyed either by errorResponse or by the operation's response name.
 * Shared static state caches the login URL and auth header, the enable flag, and whether the last
 * credential save inserted or updated a row.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.glassfish.jersey.internal.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers reach the class through getInstance; apart from the two loggers and the class name used
 * in log calls, all state it keeps is static and shared.
 */
public class ServiceNowUtil {

    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");;
    /**
     * Used only when updateDCSWUser inserts a new user row; every other message goes to the
     * integration logger.
     */
    Logger syncLogger = Logger.getLogger("ServiceNowSyncLogger");

    private static ServiceNowUtil serviceNowUtil = null;
    /**
     * Becomes true only after a credential row has been read, and loadLoginData does nothing while
     * it is true. It is public, so other code must clear it before new credentials are picked up.
     */
    public static boolean loginDataLoaded = Boolean.FALSE;
    /**
     * Tri-state cache: -1 means not read yet, 1 means an IS_SERVICE_NOW_ENABLED row exists, 0
     * means it does not. Any stored value counts, so a row holding "false" still gives 1.
     */
    private static int isServiceNowEnabled = -1;
    private String sourceClass = "ServiceNowUtil";

    /**
     * Filled by loadLoginData from the SERVICE_NOW_URL column.
     */
    public static String serviceNowURI = null;
    /**
     * Holds "Basic " plus the stored AUTHKEY, which is already Base64 of user:password, so it can
     * be used directly as an HTTP Basic Authorization value.
     */
    public static String serviceNowAuthKey = null;
    /**
     * Set by saveServiceNowCredentials to "true" after updating an existing row and to "false"
     * after inserting a new one. checkIfUserExists deletes credentials on a 401 only when it is
     * "false". It stays null until a save happens in this process.
     */
    public static String serviceNowDelete = null;
    
    private ServiceNowUtil() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ServiceNowUtil getInstance() {
        if (serviceNowUtil == null) {
            serviceNowUtil = new ServiceNowUtil();
        }
        return serviceNowUtil;
    }

    /**
     * Reads the table only on the first call; later calls return the cached value until
     * setIsServiceNowEnabled changes it. A failed lookup returns null, which is cached as 0.
     */
    public int getIsServiceNowEnabled() {
        if (isServiceNowEnabled == -1) {
            isServiceNowEnabled = getServiceNowParameter("IS_SERVICE_NOW_ENABLED") != null ? 1 : 0; // No I18N
        }
        return isServiceNowEnabled;
    }

    /**
     * Changes only the in-memory cache; the ServiceNowParams table is not touched.
     */
    public void setIsServiceNowEnabled(int value) {
        isServiceNowEnabled = value;
    }
    
    /**
     * The namespace is declared on the envelope so that createElement can later add the operation
     * element with the same prefix. Callers here always pass "cmdb" together with the URI of the
     * target table.
     */
    public SOAPMessage createSOAPRequest(String prefix, String uri) throws SOAPException {
        String sourceMethod = "createSOAPRequest"; // NO I18N
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to create SOAPRequest for \t" + uri + "\t" + prefix); // NO I18N
        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapMessage = messageFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
        soapEnvelope.addNamespaceDeclaration(prefix, uri);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully created SOAPRequest..."); // NO I18N
        return soapMessage;
    }

    /**
     * recordParams maps an arbitrary key to an inner HashMap of field name to value. For
     * insertMultiple, each inner map becomes its own "record" child. For any other operation, all
     * inner maps' fields go directly under the operation element. Example: {"1": {"sys_id": "x"}}
     * with deleteRecord gives cmdb:deleteRecord containing sys_id with text x.
     */
    public SOAPEnvelope createElement(SOAPEnvelope soapEnvelope, String operation, String prefix, HashMap recordParams) throws SOAPException {
        SOAPBody soapBody = soapEnvelope.getBody();
        SOAPElement recordsEle = soapBody.addChildElement(operation, prefix);
        // The match is case-insensitive, so "InsertMultiple" also takes the per-record wrapping
        // path.
        if (operation.equalsIgnoreCase("insertMultiple")) { // NO I18N
            createInsertMultipleChildElements(recordsEle, recordParams);
        } else {
            createMultipleChildElements(recordsEle, recordParams);
        }
        return soapEnvelope;
    }

    /**
     * Field elements inside each record follow HashMap iteration order, so record and field order
     * in the XML is not fixed.
     */
    private SOAPElement createInsertMultipleChildElements(SOAPElement soapElement, HashMap keyValues) throws SOAPException {
        Set keySet = keyValues.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            HashMap recordKeyValues = (HashMap) keyValues.get(key);
            SOAPElement multipleEle = soapElement.addChildElement("record"); // NO I18N
            createChildElements(multipleEle, recordKeyValues);
        }
        return soapElement;
    }

    /**
     * If more than one inner map is given, their fields become siblings under one element, and
     * equal field names appear more than once.
     */
    private SOAPElement createMultipleChildElements(SOAPElement soapElement, HashMap keyValues) throws SOAPException {
        Set keySet = keyValues.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            HashMap recordKeyValues = (HashMap) keyValues.get(key);
            createChildElements(soapElement, recordKeyValues);
        }
        return soapElement;
    }

    /**
     * Child elements are added without a prefix, and each value's toString becomes the element
     * text; a null value throws a NullPointerException here.
     */
    private SOAPElement createChildElements(SOAPElement soapElement, HashMap keyValues) throws SOAPException {
        Set keySet = keyValues.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            SOAPElement childElement = soapElement.addChildElement(key);
            childElement.setTextContent(keyValues.get(key).toString());
        }
        return soapElement;
    }
    
    /**
     * Reads the first ServiceNowCredentials row and caches its URL and auth header. If the table
     * is empty or a DataAccessException occurs, the flag stays false, so the next call tries
     * again.
     */
    public void loadLoginData() {
        if (!loginDataLoaded) {
            try {
                DataObject dataObject = DataAccess.get("ServiceNowCredentials", (Criteria) null); // No I18N
                if (dataObject != null && !dataObject.isEmpty()) {
                    Row credentialRow = dataObject.getRow("ServiceNowCredentials"); // NO I18N
                    if (credentialRow != null) {
                        serviceNowURI = credentialRow.get("SERVICE_NOW_URL").toString(); // NO I18N
                        // Example: for user "a" and password "b", saveServiceNowCredentials stores
                        // "YTpi", and the cached header becomes "Basic YTpi".
                        serviceNowAuthKey= "Basic "+ credentialRow.get("AUTHKEY").toString(); // NO I18N
                        loginDataLoaded = Boolean.TRUE;
                    }
                }
            } catch (DataAccessException e) {
                SyMLogger.error(logger, sourceClass, "loadLoginData", "Exception occurred while loading ServiceNow credentials, so returning false", e); // NO I18N
            }
        }
    }

    /**
     * Probes write access step by step. It first sends a test computer with insertMultiple. If the
     * server rejects that action, it falls back to a single insert. An inserted record must then
     * pass testUpdateComputerData, and finally checkManufacturerAccess. It returns "Success" or
     * "MultipleSuccess" (telling which insert style worked), the server's error text, the
     * update-failure message, an empty string, or a generic message on exception.
     */
    public String checkUserPrivileges() {
        String response = "";
        try {
            String operation = "insertMultiple"; // NO I18N
            // insertMultiple replies go through processMultipleResponse, while the single-insert
            // retry uses processResponse.
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(postTestComputerData(operation));
            if (responseObject.optJSONObject("errorResponse") != null) {                                       // NO I18N
                JSONObject errorObject = responseObject.optJSONObject("errorResponse");                                                       // NO I18N
                response = errorObject.optString("errorString");                                          // NO I18N
                // Only this specific error causes the retry; any other insertMultiple error text
                // is returned unchanged through response.
                if(response.contains("Unsupported action: insertMultiple")){ // NO I18N       
                    operation = "insert"; // NO I18N
                    responseObject = ServiceNowResponseParser.getInstance().processResponse(postTestComputerData(operation));
                    if (responseObject.optJSONObject("errorResponse") == null) { // NO I18N
                        // If the update check fails, its message stays in response and is returned
                        // at the end.
                        response = testUpdateComputerData(responseObject.optJSONObject("insertResponse")); // NO I18N
                        if("Success".equalsIgnoreCase(response)){
                            return checkManufacturerAccess("Success");
                        }
                    } else {
                        return responseObject.optJSONObject("errorResponse").optString("errorString");                                          // NO I18N
                    }
                }
            } else {
                JSONArray jsonArray = responseObject.optJSONArray("insertMultipleResponse");                // NO I18N
                // A reply with neither an error nor an insertMultipleResponse array returns the
                // empty string.
                if(jsonArray==null){
                    return response;
                }
                // Only the first inserted record is used for the update test.
                response = testUpdateComputerData(jsonArray.getJSONObject(0));
                if("Success".equalsIgnoreCase(response)){
                    return checkManufacturerAccess("MultipleSuccess");
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "checkUserPrivileges", "Exception occurred while testing uer privileges, so returning false", e); // NO I18N
            // Any exception from building, posting or parsing ends up here and returns this fixed
            // message instead of the partial result.
            response = "Unable to check user privilege. Please contact support@helpdesk.example with logs..";
        }
        return response;
    }

    /**
     * Upserts DCSNOWUserDetails rows. Each key of jsonObject is a ServiceNow sys_id whose value
     * holds user_name and sys_updated_on. The try wraps the whole loop, so a parse or database
     * failure on one key skips every key after it, and the error is only logged.
     */
    public void updateDCSWUser(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject json = jsonObject.getJSONObject(key);
                String userName = json.getString("user_name");
                String modifiedTime = json.getString("sys_updated_on");
                // The pattern expects "yyyy-MM-dd HH:mm:ss" and parses in the server's default
                // time zone; the result is stored as epoch milliseconds.
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //No i18n
                Date d = time.parse(modifiedTime);
                long modifyTime = d.getTime();
                Persistence per = SyMUtil.getPersistence();
                SelectQueryImpl query = new SelectQueryImpl(new Table("DCSNOWUserDetails"));
                query.addSelectColumn(new Column("DCSNOWUserDetails", "*"));
                Row DCSNOWUserMappingRow = null;
                Criteria sysIdCrit = new Criteria(new Column("DCSNOWUserDetails", "SYS_ID"), key, QueryConstants.EQUAL);
                query.setCriteria(sysIdCrit);
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                // An existing row for this SYS_ID gets its name and time overwritten; only the
                // first matching row is changed.
                if (!dataObject.isEmpty()) {
                    DCSNOWUserMappingRow = dataObject.getFirstRow("DCSNOWUserDetails");
                    DCSNOWUserMappingRow.set("USERNAME", userName);
                    DCSNOWUserMappingRow.set("MODIFY_TIME", modifyTime);
                    dataObject.updateRow(DCSNOWUserMappingRow);
                    per.update(dataObject);
                } else {
                    // When no row exists, a fresh data object holding only the new row is added.
                    DataObject postStatusObject = new WritableDataObject();
                    Row row = new Row("DCSNOWUserDetails");//No i18n
                    row.set("SYS_ID", key);
                    row.set("USERNAME", userName);
                    row.set("MODIFY_TIME", modifyTime);
                    postStatusObject.addRow(row);
                    per.add(postStatusObject);
                    syncLogger.log(Level.INFO, "Row added successfully for the user " + userName + " in DCSNOWUserDetails Table");
                }

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding the servicenow user in desktop central", e); // NO I18N  
        }
    }

    /**
     * Inserts a test manufacturer into core_company. On success it deletes that record again by
     * sys_id, ignores the delete result, and returns the response it was given. On an error reply,
     * the error string replaces response and is returned whether or not it mentions insufficient
     * rights.
     */
    public String checkManufacturerAccess(String response) {
        try {
            String operation = "insert"; // NO I18N
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(postTestManufacturerData(operation));
            if (responseObject.optJSONObject("errorResponse") == null) { // NO I18N
                JSONObject jsonObject= responseObject.optJSONObject("insertResponse"); // NO I18N
                 // An empty or missing insertResponse skips the cleanup delete but still counts as
                 // success.
                 if(jsonObject!=null && jsonObject.length()>0){
                String sysid = jsonObject.get("sys_id").toString(); // NO I18N
                ServiceNowRequestPost.getInstance().postDataToServiceNow("/core_company.do?SOAP", constructManufacturerRemovalData(sysid), false); // No I18N
                 }
            } else {
                JSONObject errorObject = responseObject.optJSONObject("errorResponse");                                                       // NO I18N
                response = errorObject.optString("errorString");
                if(response.contains("Insufficient rights for creating new records")){ // NO I18N
                    return responseObject.optJSONObject("errorResponse").optString("errorString");                                          // NO I18N
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "checkUserPrivileges", "Exception occurred while testing uer privileges, so returning false", e); // NO I18N
            response = "Unable to check user privilege. Please contact support@helpdesk.example with logs..";
        }
        return response;
    }

    /**
     * Builds a deleteRecord request for core_company. Because the operation is not insertMultiple,
     * sys_id goes directly under the deleteRecord element.
     */
    public SOAPMessage constructManufacturerRemovalData(String sysid) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");// NO I18N
        String operation="deleteRecord";        
        HashMap compDetailsMap = new HashMap<>();
        compDetailsMap.put("sys_id", sysid); // NO I18N
        HashMap removalMap = new HashMap<>();
        // The outer key "1" only groups the single record; createElement ignores its value.
        removalMap.put("1", compDetailsMap); // NO I18N
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", removalMap);  // NO I18N
        soapMessage.saveChanges();
        return soapMessage;
    }
    
    /**
     * Reads sys_db_object rows for six tables and returns at the first row whose ws_access is "0".
     * It returns "ComputerAccessNotEnabled" if that row is cmdb_ci_computer and "Failed" for any
     * other table. A missing response array, all rows enabled, or an exception all give "Success".
     */
    public String checkTableLevelPermissions() {
        try {
            String operation = "getRecords"; // NO I18N
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(getTableAccessData(operation));
            JSONArray jsonArray = responseObject.optJSONArray("getRecordsResponse"); // NO I18N
                if(jsonArray!=null){
                    // Rows are checked in reply order, so if several tables are disabled, the
                    // first one decides which message is returned.
                    for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.get("ws_access")==null || "0".equalsIgnoreCase(jsonObject.get("ws_access").toString())){ // No I18N
                    if("cmdb_ci_computer".equalsIgnoreCase(jsonObject.get("name").toString())){ // NO I18N
                    return "ComputerAccessNotEnabled"; // No I18N
                    }
                    return "Failed"; // No I18N
                   }                    
                    }
                }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "checkUserPrivileges", "Exception occurred while testing table privileges, so returning false", e); // NO I18N
        }
        return "Success";
    }
    
    /**
     * Sends one throwaway computer record, built by constructDataMap with the computer property
     * list, using the operation the caller picks (insertMultiple or insert). It returns the raw
     * reply string for the caller to parse.
     */
    private String postTestComputerData(String operation) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer"); // No I18N
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "testMachine");
        jsonObject.put("os_domain", "test");
        jsonObject.put("asset_tag", "test");
        jsonArray.put(jsonObject);
        HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(jsonArray, ServiceNowInvUtil.getInstance().computerProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);  // NO I18N
        soapMessage.saveChanges();
        return ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false); // No I18N
    }
    
    /**
     * Same pattern as postTestComputerData, but for a test manufacturer record in core_company
     * using the manufacturer property list.
     */
    private String postTestManufacturerData(String operation) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");// NO I18N
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("manufacturer_name", "testmanufacturer");
        jsonObject.put("manufacturer", "true");
        jsonArray.put(jsonObject);
        HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(jsonArray, ServiceNowInvUtil.getInstance().manufacProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);  // NO I18N
        soapMessage.saveChanges();
        return ServiceNowRequestPost.getInstance().postDataToServiceNow("/core_company.do?SOAP", soapMessage, false);  // No I18N
    }
    
    /**
     * Asks sys_db_object for the table metadata that checkTableLevelPermissions reads.
     */
    private String getTableAccessData(String operation) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/sys_db_object"); // No I18N
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // A ServiceNow encoded query with the IN operator, covering the computer, software
        // package, software instance, company, network adapter and user tables.
        jsonObject.put("encoded_query", "nameINcmdb_ci_computer,cmdb_ci_spkg,cmdb_software_instance,core_company,cmdb_ci_network_adapter,sys_user"); // No I18N
        jsonObject.put("excluded_columns", ServiceNowDataSyncHandler.getInstance().getDBObjectExcludedColumns()); // No I18N
        jsonArray.put(jsonObject);
        HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(jsonArray, ServiceNowDataSyncHandler.getInstance().commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);  // NO I18N
        soapMessage.saveChanges();
        return ServiceNowRequestPost.getInstance().postDataToServiceNow("/sys_db_object.do?SOAP", soapMessage, false);  // No I18N
    }

    /**
     * Takes the sys_id of the record just inserted and updates its asset_tag to a different value.
     * It returns "Success" only when the update reply is non-empty and removeComputers(sysid)
     * returns true. Short-circuit evaluation means removeComputers runs only after a successful
     * update. An empty or null input skips all requests and returns the fixed no-access message.
     */
    private String testUpdateComputerData(JSONObject responseObject) throws Exception {
        if(responseObject!=null && responseObject.length()>0){
        String sysid = responseObject.get("sys_id").toString(); // NO I18N
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer"); // No I18N
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "testMachine"); // No I18N
        jsonObject.put("os_domain", "test");
        jsonObject.put("asset_tag", "testNew"); // No I18N
        jsonArray.put(jsonObject);
        HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructUpdateDataMap(jsonArray, ServiceNowInvUtil.getInstance().computerProperties(), sysid);
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), "update", "cmdb", compDetailsMap);  // NO I18N
        soapMessage.saveChanges();
        responseObject = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false)); // No I18N
        responseObject = responseObject.optJSONObject("updateResponse");//NO I18N
        if (responseObject!=null && responseObject.length()>0 && ServiceNowInvDataHandler.getInstance().removeComputers(sysid)) {
            return "Success"; // NO I18N
        }
        }
        return "User successfully authenticated but does not have access to create, modify and delete records using SOAP model."; // NO I18N
    }

    /**
     * Verifies the stored credentials by fetching at most one cmdb_ci_computer record. It returns
     * "Success" unless the reply has an error. An error without a code gives the server's error
     * text, and a 401 gives an unauthorized message. Other error codes, for example "500", still
     * leave "Success".
     */
    public String checkIfUserExists() {
        // Runs first so the cached URL and auth header are filled before the request is posted.
        loadLoginData();
        String response = "Success"; // No I18N
        try {
            SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer"); // No I18N
            String operation = "getRecords"; // NO I18N
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("__encoded_query", "sys_id>0");                // No i18N
            jsonObject.put("__limit", "1");                // No i18N
            jsonArray.put(jsonObject);
            HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(jsonArray, ServiceNowDataSyncHandler.getInstance().commonSyncProperties());
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);  // NO I18N
            soapMessage.saveChanges();
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false));
            if (responseObject.optJSONObject("errorResponse") != null) {                                       // NO I18N
                JSONObject errorObject = responseObject.optJSONObject("errorResponse");
                String errorCode =  errorObject.optString("errorCode", null);                        // NO I18N
                if (errorCode == null) {                                       // NO I18N
                    response = errorObject.optString("errorString");                                          // NO I18N
                } else if("401".equalsIgnoreCase(errorCode)){
                    response = "Unauthorized access to ServiceNow database. Please provide a valid servicenow credentials..";                 // NO I18N 
                    // Credentials are deleted only when the last save in this process inserted a
                    // new row; if they were updated, or never saved since startup, they are kept.
                    if(serviceNowDelete!=null && serviceNowDelete.equalsIgnoreCase("false")){ // NO I18N
                        this.removeServiceNowCredentials();
                    }
                }   // NO I18N 
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "checkUserPrivileges", "Exception occurred while testing uer privileges, so returning false", e); // NO I18N
            response = "Unable to check user privilege. Please contact support@helpdesk.example with logs..";
        }
        return response;
    }

    /**
     * Stores the URL, user name, Base64 of the password, and AUTHKEY (Base64 of user:password),
     * updating the existing row or adding one. An empty password means "keep the stored one", so
     * it is decoded from the current row first. The cached header in loadLoginData is not
     * refreshed here.
     */
    public void saveServiceNowCredentials(String snURL, String userName, String passWord) {

        try {
            DataObject dataObject = DataAccess.get("ServiceNowCredentials", (Criteria) null); // No I18N
            // This branch needs a stored row, because the old password is read from it.
            if (passWord.isEmpty() && dataObject != null) {
                Row row = dataObject.getRow("ServiceNowCredentials"); // NO I18N
                passWord = Base64.decodeAsString((String) row.get("PASSWORD")); // NO I18N
            }
            if (dataObject != null && !dataObject.isEmpty()) {
                //Update
                serviceNowDelete = "true"; // NO I18N
                Row row = dataObject.getRow("ServiceNowCredentials");//NO I18N
                row.set("SERVICE_NOW_URL", snURL); // NO I18N
                row.set("USER_NAME", userName);// NO I18N
                row.set("PASSWORD", Base64.encodeAsString(passWord)); // NO I18N
                row.set("AUTHKEY", Base64.encodeAsString(userName + ":" + passWord));//NO I18N
                dataObject.updateRow(row);
            } else {
                //Add
                serviceNowDelete = "false";
                Row row = new Row("ServiceNowCredentials"); // No I18N
                row.set("SERVICE_NOW_URL", snURL); // NO I18N
                row.set("USER_NAME", userName);// NO I18N
                row.set("PASSWORD", Base64.encodeAsString(passWord)); // NO I18N
                row.set("AUTHKEY", Base64.encodeAsString(userName + ":" + passWord));//NO I18N
                dataObject.addRow(row);
            }
            // A single update call saves either the changed row or the newly added one.
            DataAccess.update(dataObject);
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception occurred while saving servicenow credentials ", e);
        }
    }
    
    /**
     * Clears both user tables, sets the asset-data and user-mapping integration parameters to
     * "false", and marks user sync as not completed. It disables UserMappingScheduler unless the
     * post owner is "post". A delete failure skips every later step.
     */
    public void removeUserMappingDetails() {
        try {
            DataAccess.delete("DCSNOWUserDetails", (Criteria) null); // No I18N
            DataAccess.delete("DCSNOWUserMapping", (Criteria) null); // No I18N
            SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_ASSET_DATA", "false"); //NO I18N // NO I18N
            SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_USERMAPPING", "false"); //NO I18N // NO I18N
            this.updateServiceNowParameter("IS_USERDATA_SYNC_COMPLETED", "false");
            String postOwner = SolutionUtil.getInstance().getPostOwner();
            if (postOwner == null || !postOwner.equalsIgnoreCase("post")) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(),
                        "UserMappingScheduler");
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception occurred while removing servicenow user details ", e); // NO I18N
        }
    }

    /**
     * Deletes every credential row. The cached URL, auth header and loginDataLoaded are left as
     * they are.
     */
    public void removeServiceNowCredentials() {
        try {
            DataAccess.delete("ServiceNowCredentials", (Criteria) null); // No I18N
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception occurred while removing servicenow credentials ", e); // NO I18N
        }
    }

    /**
     * Creates a daily schedule named ServiceNowDataSyncHandler that runs
     * ServiceNowDataSyncHandlerTask at 01:30 for the given customer. dailyTime combines today's
     * date with the time, in the form "MM/dd/yyyy, 01:30".
     */
    public void addScheduler(Long customerID) throws Exception {
        String currentTimeStr = DateTimeUtil.longdateToString(System.currentTimeMillis(), "MM/dd/yyyy");
        JSONObject schedulerProps = new JSONObject();
        String workEngineId = "DesktopCentral"; // No I18N
        String operationType = "7001"; // No I18N
        String taskName = "ServiceNowDataSyncHandlerTask"; // No I18N
        String workflowName = "ServiceNowSchedulerTemplate"; // No I18N
        String schedulerName = "ServiceNowDataSyncHandler"; // No I18N
        String className = "com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandlerTask"; // No I18N
        String description = "Servicenow to Desktopcentral sync scheduler"; // No I18N
        String owner = "DC_SYSTEM_USER"; // No I18N
        String schType = "Daily";//NO I18N
        String time = "01:30";  //No I18N
        String dailyIntervalType = "everyDay"; // No I18N
        schedulerProps.put("workEngineId", workEngineId); // No I18N
        schedulerProps.put("operationType", operationType); // No I18N
        schedulerProps.put("workflowName", workflowName); // No I18N
        schedulerProps.put("schedulerName", schedulerName); // No I18N
        schedulerProps.put("taskName", taskName); // No I18N
        schedulerProps.put("className", className); // No I18N  
        schedulerProps.put("description", description); // No I18N
        schedulerProps.put("customerID", customerID); // No I18N  
        schedulerProps.put("owner", owner); // No I18N  
        schedulerProps.put("scheduleType", schType); // No I18N  
        schedulerProps.put("dailyTime", currentTimeStr+", "+time); // No I18N  
        schedulerProps.put("dailyIntervalType", dailyIntervalType); // No I18N  
        ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerProps,
                operationType, taskName, schedulerName, workEngineId, workflowName, className, null, null, owner, customerID, null, Boolean.FALSE);
    }
    
    /**
     * Uses the same scheduler name as addScheduler. Failures, such as the schedule not existing,
     * are logged rather than thrown.
     */
    public void removeScheduler() {
        try {
            ApiFactoryProvider.getSchedulerAPI().removeScheduler("ServiceNowDataSyncHandler"); // No i18N
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while removing servicenow scheduler ", e);
        }
    }
    
    /**
     * Returns PARAM_VALUE of the first row whose PARAM_NAME matches. It returns null both when no
     * row exists and when the lookup throws, so callers cannot tell the two cases apart.
     */
    public String getServiceNowParameter(String paramKey) {
        String sourceMethod = "getServiceNowParameter";

        try {
            Column col = Column.getColumn("ServiceNowParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false);

            DataObject dobj = SyMUtil.getPersistence().get("ServiceNowParams", criteria);

            if (dobj.isEmpty()) {
                return null;
            }

            Row sfrow = dobj.getFirstRow("ServiceNowParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Value returned from getServiceNowParameter for " + paramKey + " : " + paramValue);
            return paramValue;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while retrieving ServiceNow Parameter :" + paramKey + " from DB.", ex);
            return null;
        }
    }

    /**
     * Adds a row when the name is absent, otherwise overwrites the value of the first matching
     * row. Exceptions are logged and not rethrown, so callers get no signal that the write failed.
     */
    public void updateServiceNowParameter(String paramName, String paramValue) {

        String sourceMethod = "updateServiceNowParameter";
        try {
            Column col = Column.getColumn("ServiceNowParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, QueryConstants.EQUAL, false);
            DataObject servciceNowParamDO = SyMUtil.getPersistence().get("ServiceNowParams", criteria);

            if (servciceNowParamDO.isEmpty()) {
                Row snParamRow = new Row("ServiceNowParams");
                snParamRow.set("PARAM_NAME", paramName);
                snParamRow.set("PARAM_VALUE", paramValue);

                servciceNowParamDO.addRow(snParamRow);
                DataAccess.add(servciceNowParamDO);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Parameter added in DB:- param name: " + paramName + "  param value: " + paramValue);
            } else {
                Row snParamRow = servciceNowParamDO.getFirstRow("ServiceNowParams");
                snParamRow.set("PARAM_VALUE", paramValue);
                servciceNowParamDO.updateRow(snParamRow);
                DataAccess.update(servciceNowParamDO);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Parameter updated in DB:- param name: " + paramName + "  param value: " + paramValue);
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating Parameter:" + paramName + " in DB.", ex);
        }
    }
    
    /**
     * Deletes every ServiceNowParams row matching the name; deleting a name that is absent is not
     * reported as an error.
     */
    public void deleteServiceNowParameter(String paramName) {

        String sourceMethod = "updateServiceNowParameter";
        try {
            Column col = Column.getColumn("ServiceNowParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, QueryConstants.EQUAL, false);
            DataAccess.delete("ServiceNowParams", criteria);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while deleting Parameter:" + paramName + " in DB.", ex);
        }
    }
}
