/*
 * Turns registry-tool responses from a managed computer into a JSON reply for the caller and keeps
 * the RemoteRegistryKeyValue table in step with what was viewed. handleRegistryData is the entry
 * point: it reads the response code and either returns key-list information, replaces the stored
 * values of a key through handleKeyValueData, or records events and export details through the
 * registry utility classes. Stored rows are scoped by resource ID and session ID. Each such scope
 * keeps a placeholder "(Default)" row under key path "--", which loadDefaultKeyValueData creates
 * and the value-refresh code keeps while it deletes every other row. addExportEntrytoDB runs when
 * an export is requested and stamps the export time on the RRSession; the later EXPORT_DATA
 * response reads that time back.
 */
package com.adventnet.sym.server.tools.registry;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.toolsgateway.registry.RRConstants;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRegistryDataHandler {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static RemoteRegistryDataHandler remRegistryHandler = null;
    private static Logger logger = Logger.getLogger("RemRegGatewayLogger");
    final Object lockObject = new Object();
    
    public static RemoteRegistryDataHandler getInstance() {
        if (remRegistryHandler  == null) {
            remRegistryHandler = new RemoteRegistryDataHandler();
        }
        return remRegistryHandler;
    }
    /**
     * Expects RESOURCE_ID (Long), SESSION_ID (numeric String), JSON_DATA, RR_SESSION, USER_NAME
     * and CUSTOMER_ID in the map. The reply always carries REGISTRY "TRUE". Any exception, such as
     * a wrong type, a missing JSON key or a null isSuccess, is logged and still returns the partly
     * filled reply without RESPONSE_CODE.
     */
    public JSONObject  handleRegistryData(HashMap registryHash) throws JSONException
    {
        JSONObject retJSON = new JSONObject();
        // Stays 0 unless a successful response supplies a code, so error replies report
        // RESPONSE_CODE 0.
        Long responseCode = 0L;
        // Default status for branches that take no STATUS from the response, such as key lists,
        // key data and value views.
        String statusSuc = "SUCCESS";
        
        try{
            
            Long resourceID = (Long) registryHash.get("RESOURCE_ID");
            String sessionIDStr = (String) registryHash.get("SESSION_ID");
            // A non-numeric session string throws NumberFormatException here, and the outer catch
            // handles it.
            Long sessionID = Long.valueOf(sessionIDStr);
            JSONObject jsonObj = (JSONObject) registryHash.get("JSON_DATA");
            RRSession rrSession = (RRSession) registryHash.get("RR_SESSION");
            String userName = (String) registryHash.get("USER_NAME");
            Long customerID = (Long) registryHash.get("CUSTOMER_ID");
            
            Integer isSuccess = (Integer) jsonObj.get("isSuccess");
            // Only 1 and 0 are handled. Any other value skips both branches, so the reply gets
            // REGISTRY and RESPONSE_CODE but no STATUS.
            if(isSuccess == 1)
            {
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                responseCode = Long.valueOf(respJSON.get("responseCode").toString());

                JSONObject json = (JSONObject) respJSON.get("responseData");
                // An empty or null responseData skips every branch and also the STATUS put at the
                // end of this block.
                if ( json != null && json.length() != 0)
                {
                    if (Objects.equals(responseCode, RRConstants.Registry.ResponseCode.REGISTRY_KEYLIST))
                    {
                        // True only for the top-level listing, where ROOT_KEY and SUB_KEY both
                        // equal "DEFAULT_KEYS". In that case the path is not echoed back; instead
                        // the placeholder default row is ensured for this session.
                        Boolean isRootKeys = handleRegKeysListData(json, resourceID);

                        if(isRootKeys == false)
                        {
                            retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                            retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        }
                        else{
                            loadDefaultKeyValueData(resourceID, sessionID);
                        }
                        retJSON.put("IS_ROOT_KEY", isRootKeys);
                        Object keyObj = json.get("KEYS");
                        // KEYS may come as an array or as a plain string, and each form is passed
                        // through unchanged under DEFAULT_KEYS.
                        if(keyObj instanceof JSONArray)
                        {
                            retJSON.put("DEFAULT_KEYS", (JSONArray)json.get("KEYS"));
                        }
                        else{
                            retJSON.put("DEFAULT_KEYS", (String)json.get("KEYS"));
                        }
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.KEY_DATA)){
                        // The path joins root and sub key with one backslash, for example
                        // "HKEY_CURRENT_USER" and "Software" give "HKEY_CURRENT_USER\Software". It
                        // becomes KEY_PATH on every stored row.
                        String keyPath = (String)json.get("ROOT_KEY")+"\\"+(String)json.get("SUB_KEY");
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));

                        Boolean isUpdated = handleKeyValueData(json, keyPath, resourceID, sessionID);
                        // KEY_DATA here is a Boolean: true only if at least one value row was
                        // stored.
                        retJSON.put("KEY_DATA", isUpdated);
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.DELETE_KEY))
                    {
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        String fullKey = (String)json.get("ROOT_KEY")+"\\"+(String)json.get("SUB_KEY");
                        statusSuc = (String)json.get("STATUS");
                        // Records a registry event for the deleted key. The reply status comes
                        // from the response's STATUS.
                        RemoteRegistryUtil.getInstance().addRegistryEvents(resourceID, userName, null, null, "--", 10, customerID, fullKey);
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.VIEW_VALUE_DATA))
                    {
                        JSONObject newJSON =  new JSONObject();
                        JSONArray keyValueJSONArray = (JSONArray) json.get("VALUES");
                        // Guards against a null array. json.get itself throws when VALUES is
                        // absent.
                        int keyValuesLength = (keyValueJSONArray == null)? 0 : keyValueJSONArray.length();
                        if(keyValueJSONArray != null && keyValuesLength !=0)
                        {
                            for (int i = 0; i < keyValuesLength; i++)
                            {
                                // Each pass overwrites newJSON, so after the loop it holds the
                                // last entry of VALUES. With an empty array it stays an empty
                                // object.
                                newJSON = keyValueJSONArray.getJSONObject(i);
                            }
                        }
                        
                        String keyPath = (String)json.get("ROOT_KEY")+"\\"+(String)json.get("SUB_KEY");
                        
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("KEY_DATA", newJSON);
                        retJSON.put("KEY_PATH", keyPath);
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.CREATE_NEW_KEY))
                    {
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        statusSuc = (String)json.get("STATUS");
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.EXPORT_DATA))
                    {
                        // The reply tells the caller where export files for this customer are
                        // kept, along with the export time stamped earlier by addExportEntrytoDB.
                        String exportPath = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(customerID);
                        retJSON.put("EXPORT_PATH", exportPath);
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        retJSON.put("EXPORT_TIME", rrSession.getExportTime());
                        statusSuc = (String)json.get("STATUS");
                        String fullKey ="";

                        // Builds the event and export path one piece at a time. With both parts
                        // present it is root, backslash, sub key.
                        if (json.get("ROOT_KEY") != null)
                        {
                            fullKey = (String)json.get("ROOT_KEY");
                        }
                        if (json.get("SUB_KEY") != null)
                        {
                            fullKey = fullKey+"\\"+(String)json.get("SUB_KEY");
                        }

                        // The export record is keyed by resource, session and the session's export
                        // time, so it matches the entry written when the export was requested. It
                        // is written with FILE_STATUS 4, while the request and text-response steps
                        // use 1.
                        HashMap exportHash = new HashMap();
                        exportHash.put("RESOURCE_ID", resourceID);
                        exportHash.put("SESSION_ID", sessionIDStr);
                        exportHash.put("TOOL_NAME", "Registry");
                        exportHash.put("EXPORT_PATH", fullKey);
                        exportHash.put("EXPORT_TIME", rrSession.getExportTime());
                        exportHash.put("CUSTOMER_ID", customerID);
                        exportHash.put("USER_NAME", rrSession.getInitiatedUserName());
                        exportHash.put("FILE_STATUS", 4);
                        RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
                        
                        //Log the action
                        rrSession.setExportCompletedStatus(Boolean.TRUE);
                        RemoteRegistryUtil.getInstance().addRegistryEvents(resourceID, userName, null, null, "--", 12, customerID, fullKey);
                        
                        //Send exportMail - if mailsend status is true
                        if(rrSession.getMailSendStatus())
                        {
                            // The mail goes out only when the session's mail flag is set and the
                            // customer's IS_NOTIFY_MAIL setting equals 1. A null setting throws
                            // here, and since this runs before the STATUS put, the reply then
                            // lacks STATUS.
                            Integer isNotifyEnabled = (Integer)DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID", customerID, "IS_NOTIFY_MAIL");
                            if(isNotifyEnabled == 1)
                            {
                                RemRegistryMailManager.getInstance().mailExportDetails(exportHash);
                            }
                        }
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.SEARCH_DATA))
                    {
                        retJSON.put("ROOT_KEY", (String) json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String) json.get("SUB_KEY"));
                        retJSON.put("KEY_PATH", (String) json.get("KEY_PATH"));
                        
                        // Optional fields are copied only when present and non-null, so a sparse
                        // search response does not throw.
                        if (json.has("SEARCH_RESPONSE_TYPE") && !json.isNull("SEARCH_RESPONSE_TYPE")){
                            retJSON.put("SEARCH_RESPONSE_TYPE", (String) json.get("SEARCH_RESPONSE_TYPE"));
                        }
                        if (json.has("STATUS") && !json.isNull("STATUS")){
                            statusSuc = (String) json.get("STATUS");
                        }
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.ADD_VALUE_DATA))
                    {
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        statusSuc = (String)json.get("STATUS");
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.DEL_VALUE_DATA)){
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        statusSuc = (String)json.get("STATUS");
                        // Builds the path as for other keys and records the value deletion as an
                        // event.
                        Object keyPath = (String)json.get("ROOT_KEY")+"\\"+(String)json.get("SUB_KEY");
                        RemoteRegistryUtil.getInstance().addRegistryEvents(resourceID, userName, null, null, "--", 11, customerID, keyPath);

                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.RENAME_REGKEY_DATA)){
                        retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        statusSuc = (String)json.get("STATUS");
                    }
                    else if(Objects.equals(responseCode, RRConstants.Registry.ResponseCode.EXPORT_TEXT_RESPONSE))
                    {
                        // The export record is written before the response fields are read, with a
                        // fixed location label, size 0 and status 1, using the same session export
                        // time as the other export steps.
                        HashMap exportHash = new HashMap();
                        exportHash.put("RESOURCE_ID", resourceID);
                        exportHash.put("SESSION_ID", sessionIDStr);
                        exportHash.put("USER_NAME", userName);
                        exportHash.put("TOOL_NAME", "Registry");
                        exportHash.put("FILE_LOCATION", "Location1");
                        exportHash.put("FILE_SIZE", 0L);
                        exportHash.put("EXPORT_TIME", rrSession.getExportTime());
                        exportHash.put("CUSTOMER_ID", customerID);
                        exportHash.put("FILE_STATUS", 1);
                    
                        RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
                                    

                        // Each field is optional here. Missing or null fields are left out of the
                        // reply, and the status stays "SUCCESS" when STATUS is absent.
                        if (json.has("ROOT_KEY") && json.isNull("ROOT_KEY") == false){
                            retJSON.put("ROOT_KEY", (String)json.get("ROOT_KEY"));
                        }
                        if (json.has("SUB_KEY") && json.isNull("SUB_KEY") == false){
                            retJSON.put("SUB_KEY", (String)json.get("SUB_KEY"));
                        }
                        if (json.has("REMARKS") && json.isNull("REMARKS") == false){
                            retJSON.put("REMARKS", (String)json.get("REMARKS"));
                        }
                        if (json.has("STATUS") && json.isNull("STATUS") == false){
                            statusSuc = (String)json.get("STATUS");
                        }
                    }
                    
                    retJSON.put("STATUS", statusSuc);
                }
            }
            else if(isSuccess == 0){
                // The error message object is read but not copied into the reply. Only STATUS
                // "ERROR" is reported.
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                retJSON.put("STATUS", "ERROR");
            }
            retJSON.put("REGISTRY", "TRUE");
            retJSON.put("RESPONSE_CODE", responseCode);
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while handleRegistryData - ", ex);
            retJSON.put("REGISTRY", "TRUE");

        }
        return retJSON;
    }
    /**
     * resourceID does not affect the result. A missing ROOT_KEY or SUB_KEY throws JSONException to
     * the caller.
     */
    public Boolean handleRegKeysListData(JSONObject json, Long resourceID) throws JSONException{
        
        Boolean isRootKey = false;
        String rootKey = (String)json.get("ROOT_KEY");
        String subKey = (String)json.get("SUB_KEY");
        
        if (Objects.equals(rootKey, subKey) && rootKey.equals("DEFAULT_KEYS")) {
            isRootKey = true;
        }
        return isRootKey;
    }
    
    /**
     * Replaces this session's stored values with those in the response. The order matters: the
     * placeholder is ensured first, every non-placeholder row is then deleted, and finally each
     * VALUES entry is inserted. Because the method is synchronized, two responses for the same
     * instance cannot mix their rows. Errors are logged, and the method returns whatever isUpdated
     * reached before the error.
     */
    public synchronized Boolean handleKeyValueData(JSONObject json, String keyPath, Long resourceID, Long sessionID)
    {
        Boolean isUpdated = false;
        
        try{
            loadDefaultKeyValueData(resourceID, sessionID);
            Criteria criteria = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"),sessionID,QueryConstants.EQUAL));
            // Rows under path "--" are excluded, so the placeholder default row survives the
            // refresh.
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"),"--",QueryConstants.NOT_EQUAL));
            DataAccess.delete(criteria);
            
            DataObject DO = new WritableDataObject();
            Object valueObject = json.get("VALUES");
            // If VALUES is not an array, the old rows are already gone and nothing is added, so
            // the method returns false.
            if(valueObject instanceof JSONArray)
            {
                JSONArray keyValueJSONArray = (JSONArray) json.get("VALUES");
                int keyValuesLength = (keyValueJSONArray == null)? 0 : keyValueJSONArray.length();
                if(keyValueJSONArray != null && keyValuesLength !=0)
                {
                    for (int i = 0; i < keyValuesLength; i++)
                    {
                        JSONObject logJSON = keyValueJSONArray.getJSONObject(i);
                        String valueData ="";
                        String valueName = (String)logJSON.get("VALUE_NAME");
                        String valueType = (String)logJSON.get("VALUE_TYPE");
                        // An entry without VALUE_DATA is stored with an empty string.
                        if( logJSON.has("VALUE_DATA"))
                        {
                            if(valueType.equals("REG_MULTI_SZ"))
                            {
                                JSONArray valueDataArray = (JSONArray)logJSON.get("VALUE_DATA");
                                int valueDataLength = (valueDataArray == null)? 0 : valueDataArray.length();
                                if(valueDataArray != null && valueDataLength !=0)
                                {
                                    for(int j=0; j< valueDataLength; j++)
                                    {
                                        // Multi-string parts are joined with no separator:
                                        // ["ab","cd"] is stored as "abcd".
                                        valueData = valueData +valueDataArray.getString(j);
                                    }
                                }
                            }
                            else{
                                valueData= (String)logJSON.get("VALUE_DATA");
                            }
                        }
                        Row remSharesRow = new Row("RemoteRegistryKeyValue");
                        remSharesRow.set("RESOURCE_ID", resourceID);
                        // An empty value name is the key's default value. It is stored as
                        // "(Default)", and the "--" placeholder default row for the session is
                        // removed so it does not stand alongside the real one.
                        if(valueName.equals(""))
                        {
                            valueName ="(Default)";
                            deleteDefault(resourceID, sessionID);
                        }
                        remSharesRow.set("VALUE_NAME", valueName);
                        remSharesRow.set("VALUE_TYPE", valueType);
                        remSharesRow.set("SESSION_ID", sessionID);
                        // Data longer than 200 characters is cut to its first 150 and marked. For
                        // example, 250 characters become 150 plus ":DC:EXCEEDED:", 163 in all.
                        // Data of exactly 200 characters is kept whole.
                        if(valueData.length()>200)
                        {
                            valueData = valueData.substring(0, 150);
                            valueData = valueData.concat(":DC:EXCEEDED:");
                        }
                        remSharesRow.set("VALUE_DATA", valueData);
                        remSharesRow.set("KEY_PATH", keyPath);
                        DO.addRow(remSharesRow);
                        isUpdated=true;
                    }
                }
                // Runs even for an empty array, in which case the object holds no rows.
                DataAccess.add(DO);
            }
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while handleKeyValueData - ", ex);
        }
        return isUpdated;
    }
    
    /**
     * Removes only the placeholder row: path "--" and name "(Default)" for this resource and
     * session. Failures are logged and not rethrown.
     */
    public void deleteDefault(Long resourceID, Long sessionID){
        try{
            Criteria criteria = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"),sessionID,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"),"--",QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "VALUE_NAME"),"(Default)",QueryConstants.EQUAL));
                DataAccess.delete(criteria);
            
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while deleteDefault - ", ex);
        }
        
    }
    
    /**
     * Inserts the placeholder row only if none exists for this resource and session, so repeated
     * calls never duplicate it. Returns true only when a row was inserted, and false both when it
     * already existed and when an error was logged.
     */
    public synchronized Boolean  loadDefaultKeyValueData(Long resourceID, Long sessionID)
    {
        Boolean isUpdated = false;
        try{
                Criteria criteria = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"),sessionID,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"),"--",QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "VALUE_NAME"),"(Default)",QueryConstants.EQUAL));
                DataObject DO = SyMUtil.getPersistence().get("RemoteRegistryKeyValue", criteria);

                if (DO.isEmpty()) {
                        Row remSharesRow = new Row("RemoteRegistryKeyValue");
                        remSharesRow.set("RESOURCE_ID", resourceID);
                        remSharesRow.set("VALUE_NAME", "(Default)");
                        remSharesRow.set("VALUE_TYPE", "REG_SZ");
                        remSharesRow.set("SESSION_ID", sessionID);
                        remSharesRow.set("VALUE_DATA", "(value not set)");
                        remSharesRow.set("KEY_PATH", "--");
                        // The empty object fetched by the lookup is reused to carry the new row
                        // into the insert.
                        DO.addRow(remSharesRow);
                        isUpdated=true;
                        DataAccess.add(DO);
                }
            
        }
        catch(Exception ex){
            logger.log(Level.SEVERE,"Exception while loadDefaultKeyValueData - ", ex);
        }
        return isUpdated;
    }
        
    /**
     * With a null uniqueID, returns every stored row for the resource and session. Otherwise the
     * result is narrowed to that one row. Returns null if the lookup throws.
     */
    public DataObject getRegistryDataValueDO(Integer uniqueID, Long resourceID, Long sessionID) {

        DataObject resultDO = null;
        
        try{
            String tableName = "RemoteRegistryKeyValue";
            Criteria registryCrit = new Criteria(new Column(tableName, "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
            if (uniqueID != null){
                registryCrit = registryCrit.and(new Criteria(new Column(tableName, "UNIQUE_ID"),uniqueID,QueryConstants.EQUAL));
            }
            registryCrit = registryCrit.and(new Criteria(new Column(tableName, "SESSION_ID"),sessionID,QueryConstants.EQUAL));

            resultDO = SyMUtil.getPersistence().get(tableName, registryCrit);          
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while getRegistryDataValueDO - ", ex);
        }
        return resultDO;
    }
    
    
    /**
     * Deletes every non-placeholder row for the resource and session, leaving the "--" rows in
     * place. keyPath does not narrow the delete. Returns false only when the delete threw.
     */
    public boolean deleteKeyValueData(Long resourceID, String keyPath, Long sessionID){
        try{
            
            Criteria criteria = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"),"--",QueryConstants.NOT_EQUAL,false));
            criteria = criteria.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"),sessionID,QueryConstants.EQUAL));
            DataAccess.delete(criteria);
        
        }
        catch(Exception ex){
            logger.log(Level.SEVERE,"Exception while deleteKeyValueData - ", ex);
            return false;

        }
        return true;
    }
    
    /**
     * Each listed request code increments the usage counter named in its case. Unlisted codes
     * change nothing. A null code throws on unboxing in the switch, and that is logged.
     */
    public void incrementMETrackValues(Integer requestCode)
    {
        try{
        Properties meTrackProps = new Properties();
        meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
        meTrackProps.put("isQuickAction", false);
        
        switch(requestCode){
            
            case 9002:
                meTrackProps.put("meTrackParamName", "RegKeyCreateCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
                
            case 9003:
                meTrackProps.put("meTrackParamName", "RegKeyDelCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
                
            case 9004:
                meTrackProps.put("meTrackParamName", "RegValCreateCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
                
            case 9005:
                meTrackProps.put("meTrackParamName", "RegValDelCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
                
            case 9006:
                meTrackProps.put("meTrackParamName", "RegExportCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
            
            case 9008:
                meTrackProps.put("meTrackParamName", "RegSearchCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
                
            case 9999:
                meTrackProps.put("meTrackParamName", "RemoteRegistryCount");
                METrackParamManager.incrementMETrackParams(meTrackProps);
                break;
        }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while incrementMETrackValues - ", ex);
        }
    }
    /**
     * Call this before the request is sent. It fixes the export time on the session and records
     * the export entry. It then adds EXPORT_TIME and USER_NAME to the outgoing request's data, so
     * the later responses, which read rrSession.getExportTime(), refer to the same export. Errors
     * are logged, and steps already done stay done.
     */
    public void addExportEntrytoDB(HashMap exportHash, JSONObject jsonRequestObj){
        
        try{
            RRSession rrSession = (RRSession) exportHash.get("RR_SESSION");
            Long exportTime = System.currentTimeMillis();
            // The session is stamped before any parsing, so the time stays set even if a later
            // step throws.
            rrSession.setExportTime(exportTime);
            Long customerID = (Long)exportHash.get("CUSTOMER_ID");
            
            String textData = (String)exportHash.get("TEXT_DATA");
            // TEXT_DATA is a JSON string whose requestData field is itself a JSON string, so it is
            // parsed twice to reach ROOT_KEY and SUB_KEY.
            JSONObject jsonObj = new JSONObject(textData);
            textData = (String) jsonObj.get("requestData"); 
            jsonObj = new JSONObject(textData);
            String fullKey = (String)jsonObj.get("ROOT_KEY")+"\\"+(String)jsonObj.get("SUB_KEY");
            exportHash.put("USER_NAME", rrSession.getInitiatedUserName());
            exportHash.put("TOOL_NAME", "Registry");
            exportHash.put("EXPORT_PATH", "--");
            exportHash.put("FILE_SIZE", 1L);
            exportHash.put("EXPORT_TIME", exportTime);
            exportHash.put("FILE_STATUS", 1);
            // This second put replaces the earlier "--", so the stored EXPORT_PATH is the full key
            // path.
            exportHash.put("EXPORT_PATH", fullKey);
            exportHash.put("CUSTOMER_ID", customerID);
            RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);//Entry that export was done
            
            // requestData in the outgoing request is also a JSON string. It is parsed, extended
            // and written back as a string, which changes the caller's request object in place.
            String jsonString = (String) jsonRequestObj.get("requestData");
            JSONObject jsonTempObj = new JSONObject(jsonString);
            // The time is sent as a string of epoch milliseconds, matching the value stored on the
            // session.
            jsonTempObj.put("EXPORT_TIME", exportTime.toString());
            jsonTempObj.put("USER_NAME", rrSession.getInitiatedUserName());
            
            jsonRequestObj.put("requestData", jsonTempObj.toString());
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while addExportEntrytoDB - ", ex);
        }
    }
}
