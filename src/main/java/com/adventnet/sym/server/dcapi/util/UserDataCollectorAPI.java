/*
 * Serves user-management API calls that read parameters from an APIRequest and return JSON. The
 * calls list users, find or create a user's API key, check whether a user manages a computer, list
 * the users of a computer, and group a login's roles into read, write and admin. Most public
 * methods catch their exceptions, log them, and return whatever JSON was built so far, so callers
 * may receive an empty object. Both public API-key methods go through the private
 * fetchAPIKeyForTech(Long), which reads the key table and, when no key exists for a known login,
 * creates one and reads again. A single instance is created on first use by getInstance.
 */
package com.adventnet.sym.server.dcapi.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class UserDataCollectorAPI
{           
    public static UserDataCollectorAPI userDataCollectorAPI = null;
    
    private static Logger userMgmtLogger = Logger.getLogger("UserManagementLogger");
    
    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static UserDataCollectorAPI getInstance()
    {           
        userDataCollectorAPI = (userDataCollectorAPI == null)?new UserDataCollectorAPI():userDataCollectorAPI;
        return userDataCollectorAPI;
    }
    
    /**
     * Copies four fields from each user Hashtable into its own JSON object. A field whose value is
     * null is left out, since org.json removes a key put with null. A user whose copy throws is
     * logged and skipped, and the rest still appear.
     */
    public JSONArray fetchAvailableUsers(APIRequest apiRequest) 
    {
        JSONArray userDetailsArray = new JSONArray();
        
        ArrayList userList = DCCoreUserHandler.getDCUsers();
        
        Iterator userItr = userList.iterator();
        
        while(userItr.hasNext())
        {
            Hashtable userDetailsHash = (Hashtable)userItr.next();
            
            JSONObject userDetails = new JSONObject();
            
            try
            {
                userDetails.put("LOGIN_ID", userDetailsHash.get("LOGIN_ID")  );
                userDetails.put("NAME",  userDetailsHash.get("NAME"));
                userDetails.put("DOMAINNAME", userDetailsHash.get("DOMAINNAME"));
                userDetails.put("ROLE", userDetailsHash.get("ROLE"));
                
                userDetailsArray.put(userDetails);
            }
            catch(JSONException e)
            {
                userMgmtLogger.log(Level.SEVERE, "Exception while collecting user details via API: "+e);
            }
        }
        return userDetailsArray;
    }
    
    /**
     * Expects a "user" parameter and an optional "domain" parameter. A domain other than null or
     * "-" is mapped to its managed domain name before the login lookup.
     */
    public JSONObject fetchAPIKeyForSDPUser(APIRequest apiRequest)
    {       
        JSONObject apiDetails = new JSONObject();        
        final HashMap parameterList = apiRequest.getParameterList();
        String userName = (String)parameterList.get("user");                
        String domainName = (String)parameterList.get("domain");
        domainName= (domainName != null && !domainName.equalsIgnoreCase("-"))?SoMADUtil.getInstance().getManagedDomain(domainName):domainName;
        
        String defaultPluginLoginName = "admin";
            
            Long loginID = DMUserHandler.getLoginIdForUser(userName, domainName);
        // Fallback for a login given without a domain: the names "administrator" and "admin" are
        // retried as the "admin" login, still with a null domain.
        if(loginID==null && userName!=null && domainName==null &&( userName.equalsIgnoreCase("administrator") || userName.equalsIgnoreCase("admin")))
        {            
                loginID = DMUserHandler.getLoginIdForUser(defaultPluginLoginName, domainName);
            }
        
        try {
            // A known login with no obtainable key returns an empty object rather than an error.
            if(loginID!=null){                   
            String apiKey = fetchAPIKeyForTech(loginID);                    
            if(apiKey != null){
                        
                apiDetails.put("TECH_LOGIN_ID",loginID);
                apiDetails.put("APIKEY",apiKey);                            
            }
                    }else{
                        
            	apiDetails.put("STATUS", "Error");
            	apiDetails.put("MESSAGE", "Requested User is not in DesktopCentral");
            	
         }
            }catch(Exception ex) {
            userMgmtLogger.log(Level.SEVERE, "Exception while collecting API Key details via API: "+ex);
        }
        return apiDetails;
    }
    
     /**
      * The caller's "loginid" arrives as a Long and must be in an admin role. The key returned
      * belongs to "techloginid", which is given as a string. That string is parsed before the try,
      * so a missing or non-numeric value throws NumberFormatException to the caller.
      */
     public JSONObject fetchAPIKeyForTech(APIRequest apiRequest)
    {
        JSONObject apiDetails = new JSONObject();
        final HashMap parameterList = apiRequest.getParameterList();
        Long loginID = (Long)parameterList.get("loginid"); 
        String techIDStr = (String)parameterList.get("techloginid"); 
        Long techID = Long.valueOf(techIDStr);  
        try{              
            
            if(DCCoreUserHandler.isUserInAdminRole(loginID)){
                String apiKey = fetchAPIKeyForTech(techID);
                if(apiKey != null){
                    
                    apiDetails.put("TECH_LOGIN_ID", techID);
                    apiDetails.put("APIKEY", apiKey);                            
                }
                }else{
                        
                apiDetails.put("STATUS", "Error");
                apiDetails.put("MESSAGE", "Requested User is not an admin");
                        
            }
        }catch(Exception ex) {
            userMgmtLogger.log(Level.SEVERE, "Exception while collecting API Key details via API: "+ex);
        }
        return apiDetails;
    }

   /**
    * Resolves the computer's resource id from its domain and name under the current customer id,
    * then asks whether the login manages it. On any failure the reply has no
    * "isUserManagingResource" key.
    */
   public JSONObject isUserManagingResource(APIRequest apiRequest)
    {
        final HashMap parameterList = apiRequest.getParameterList();
        Long loginID = (Long)parameterList.get("loginid"); 
        String resourceName = (String)parameterList.get("resourcename");
        String domainName = (String) parameterList.get("domainname");
        
        JSONObject responseJSON = new JSONObject();
        
        try
        {                       
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            
            Long resourceID = SoMUtil.getInstance().getResourceIDForComputer(domainName, resourceName, customerId);
            boolean isUserManagingComp = DCCoreUserHandler.isUserManagingComputer(loginID,resourceID);
            responseJSON.put("isUserManagingResource",isUserManagingComp);
        }
        catch(Exception e)
        {
            userMgmtLogger.log(Level.SEVERE, "Exception while checking if user is Managing Resource "+e);
        }
        
        return responseJSON;
    }
   
    /**
     * The reply is keyed by the resource id string itself, e.g. {"42":[...]} for resourceid "42".
     * An empty user list gives STATUS and MESSAGE instead. A missing or non-numeric id is caught
     * and yields an empty object.
     */
    public JSONObject fetchUsersforComputer(APIRequest apiRequest)
    {
        JSONObject userDetails = new JSONObject(); 
        try{           
            final HashMap parameterList = apiRequest.getParameterList();            
            String resourceID = (String)parameterList.get("resourceid");
                    
            List resourceUserList = DCChatUtil.getInstance().getUsersListForResource(Long.valueOf(resourceID));
    
            if(resourceUserList.isEmpty()){
               userDetails.put("STATUS", "Error"); 
               userDetails.put("MESSAGE", "User is not available for that computer");
            }else{
                userDetails.put(resourceID,resourceUserList);
            }
        }catch (Exception e) {
            userMgmtLogger.log(Level.SEVERE, "Exception while getting the user names for particular computer "+e);
        }
        return userDetails;       
    }
   
    /**
     * Returns the API key stored for this login with the service type held in
     * serviceTypeForRestAPI, or null if none is found or made.
     */
    private String fetchAPIKeyForTech(Long loginId)
    {
        String apiKey = null;   
        final int serviceTypeForRestAPI = 301; 
        try  
        {    
           
            SelectQuery apiKeyDetailsSelect = new SelectQueryImpl( Table.getTable( "APIKeyDetails" ) );
            apiKeyDetailsSelect.addSelectColumn( Column.getColumn( "APIKeyDetails", "LOGIN_ID" ) );
            apiKeyDetailsSelect.addSelectColumn( Column.getColumn( "APIKeyDetails", "APIKEY" ) );
            apiKeyDetailsSelect.addSelectColumn( Column.getColumn( "APIKeyDetails", "SERVICE_TYPE" ) );
            
            Criteria loginIdCrit = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), loginId, QueryConstants.EQUAL,Boolean.FALSE);
            Criteria serviceTypeCrit = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), serviceTypeForRestAPI, QueryConstants.EQUAL,Boolean.FALSE);
            Criteria apiKeyCrit = loginIdCrit.and(serviceTypeCrit);
            
            apiKeyDetailsSelect.setCriteria(apiKeyCrit);
            
            DataObject apiKeyDO = SyMUtil.getPersistence().get(apiKeyDetailsSelect);           
           
            // Only the first matching row is used.
            if(apiKeyDO != null && !apiKeyDO.isEmpty())
            {
                Row apiKeyDetails = apiKeyDO.getFirstRow("APIKeyDetails");
                apiKey = (String)apiKeyDetails.get("APIKEY");
                return apiKey;
            }
            else
            {
                // No key exists yet. If the login is present in AaaLogin, a key is added for it
                // and the lookup is repeated by calling this method again. Otherwise control falls
                // through and null is returned.
                Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL,Boolean.FALSE);            
                if(DCCoreUserHandler.isUserAvailable(techIdCriteria))
                {                        
                    DCCoreUserHandler.addOrUpdateAPIKeyForLoginId(loginId);

                    return fetchAPIKeyForTech(loginId);
                }                               
            }            
            
        }
        catch(Exception ex){
            userMgmtLogger.log(Level.SEVERE, "Exception while collecting api key details via API: "+ex);
        }
        return apiKey;
    }
    
    /**
     * Looks up the account behind "loginid". If no row is found, the account id stays null and is
     * still passed on. Each authorized role is sorted by name suffix, so "ReportRead" goes into
     * read and "ReportWrite" into write. Roles ending in none of Read, Write or Admin are left
     * out. Unlike the other calls here, query failures propagate to the caller.
     */
    public JSONObject getUserPermissions(final APIRequest apiRequest) throws Exception {
        final HashMap parameterList = apiRequest.getParameterList();
        final Long loginId = (Long) parameterList.get("loginid");
        final JSONObject userPermissionObj = new JSONObject();
        SelectQuery selectQuery = DCCoreUserHandler.getLoginAccountQuery();
        final Criteria criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId,
                QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        Row accountRow = null;
        Long accountId = null;
        if (!dataObject.isEmpty()) {
            accountRow = dataObject.getRow("AaaAccount");
            accountId = (Long) accountRow.get("ACCOUNT_ID");
        }
        Map<String, Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(accountId);
        List readPriv = new ArrayList<String>();
        List writePriv = new ArrayList<String>();
        List adminPriv = new ArrayList<String>();
        for (final Map.Entry<String, Long> roleEntry : authorizedRoleMap.entrySet()) {
            final String roleName = roleEntry.getKey();
            // endsWith is case-sensitive, so a role such as "report_read" matches no group.
            if (roleName.endsWith("Read")) {
                readPriv.add(roleName);
            } else if (roleName.endsWith("Write")) {
                writePriv.add(roleName);
            } else if (roleName.endsWith("Admin")) {
                adminPriv.add(roleName);
            }
        }
        userPermissionObj.put("read", readPriv);
        userPermissionObj.put("write", writePriv);
        userPermissionObj.put("admin", adminPriv);
        return userPermissionObj;
    }
    
}
