/*
 * Links local console logins to external help-desk user IDs and customers to external organisation
 * IDs, and serves API requests that read, add, change or remove these links in the
 * DCZendeskUserMapping and DCZendeskOrgMapping tables. Each handler reads its input from
 * APIRequest.getParameterList() and works through its add, modify and delete arrays in turn. It
 * builds one status object per entry (status, error_code, error_description), so a bad entry does
 * not fail the batch. On the normal path it then reloads the full mapping list into
 * mapping_details. Mapping an organisation without a customer_id chains internal customer-creation
 * and remote-office-creation calls before the mapping row is written.
 */
package com.me.dconpremise.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.dcapi.util.UserDataCollectorAPI;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data; every method builds its own queries and DataObjects, so calls share
 * nothing but the static logger.
 */
public class DCZendeskIntegration {

    /**
     * Most catch blocks below log here and then return a partial or empty result instead of
     * rethrowing.
     */
    private static Logger logger = Logger.getLogger("DCAPILogger");

    /**
     * Codes placed in the error_code field of per-entry results. Each has a matching _DESC text
     * below except CUSTOMER_CREATION_FAILED and RO_CREATION_FAILED, which carry the message
     * returned by the failed internal API call.
     */
    public static final String NO_SUCH_USER_EXISTS = "6001";
    public static final String MAPPING_FAILED = "6002";
    public static final String NOT_AN_ADMIN = "6003";
    public static final String USER_ALREADY_MAPPED = "6004";
    public static final String NO_SUCH_CUSTOMER_EXISTS = "6005";
    public static final String ORG_MAPPING_REMOVAL_FAILED = "6006";
    public static final String ORG_MAPPING_FAILED = "6007";
    public static final String ORG_ALREADY_MAPPED = "6008";
    public static final String CUSTOMER_CREATION_FAILED = "6009";
    public static final String RO_CREATION_FAILED = "6010";
    public static final String NO_CUSTOMER_MAPPING_EXISTS = "6011";

    /**
     * Texts paired with the codes above and placed in error_description.
     */
    public static final String NO_SUCH_USER_EXISTS_DESC = "No Such DC User Exists for given LoginId";
    public static final String MAPPING_FAILED_DESC = "User Mapping Failed";
    public static final String NOT_AN_ADMIN_DESC = "Not an Admin User";
    public static final String USER_ALREADY_MAPPED_DESC = "User already mapped";
    public static final String NO_SUCH_CUSTOMER_EXISTS_DESC = "Invalid customer ID.Customer ID does not match with any of the existing customers";
    public static final String ORG_MAPPING_REMOVAL_FAILED_DESC = "Error Occured while unmapping Organization from the customer";
    public static final String ORG_MAPPING_FAILED_DESC = "Organization-Customer Mapped is failed";
    public static final String ORG_ALREADY_MAPPED_DESC = "Given Customer is already mapped with an organization";
    public static final String NO_CUSTOMER_MAPPING_EXISTS_DESC = "No Organization mapping exists for customer";

    /**
     * Returns the local LOGIN_ID mapped to an external user ID. The argument is compared with
     * ZENDESK_USER_ID, not with a local login. The inner join drops mapping rows whose login no
     * longer exists in AaaLogin, so null means either no mapping or a mapping to a removed login.
     * Only the first matching AaaLogin row is read.
     */
    public Long fetchDCLoginIdForZendeskUser(Long loginId) throws DataAccessException, NoSuchMethodException {

        Long dcLoginId = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DCZendeskUserMapping"));
        // Selecting every column of the joined tables is what lets the AaaLogin row be read back
        // from the DataObject below.
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("DCZendeskUserMapping", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                Join.INNER_JOIN));

        query.setCriteria(new Criteria(Column.getColumn("DCZendeskUserMapping", "ZENDESK_USER_ID"), loginId,
                QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(query);
        // An empty DataObject leaves dcLoginId null, which callers treat as "no such mapped user".
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("AaaLogin");
            dcLoginId = (Long) row.get("LOGIN_ID");

        }
        return dcLoginId;
    }

    /**
     * Returns an API key for the local login mapped to the zendesk_user_id parameter, but only
     * when the requesting login (the loginid parameter) is in the admin role. Possible results are
     * API_Key on success, error 6001 when no mapping exists, error 6003 when the caller is not an
     * admin, and an empty object when the key lookup gives null or any step throws, because both
     * catch blocks only log.
     */
    public JSONObject fetchZendeskUserAPIKey(APIRequest apiRequest) {
        JSONObject apiKeyDetails = new JSONObject();
        try {
            HashMap apiKeyRequest = apiRequest.getParameterList();
            String zendeskUserId = (String) apiKeyRequest.get("zendesk_user_id");

            // Long.valueOf throws NumberFormatException for a missing or non-numeric
            // zendesk_user_id, and the outer catch then returns an empty object.
            Long dcLoginIdForZendeskUser = fetchDCLoginIdForZendeskUser(Long.valueOf(zendeskUserId));
            if (dcLoginIdForZendeskUser == null) {
                apiKeyDetails.put("status", "error");
                apiKeyDetails.put("error_code", NO_SUCH_USER_EXISTS);
                apiKeyDetails.put("error_description", NO_SUCH_USER_EXISTS_DESC);
            } else {
                // The admin check is made on the caller, not on the mapped login. The value must
                // already be a Long; any other type makes the cast throw into the outer catch.
                Long dcLoginIdForRequestUser = (Long) apiKeyRequest.get("loginid");
                if (DCCoreUserHandler.isUserInAdminRole(dcLoginIdForRequestUser)) {
                    UserDataCollectorAPI userDcAPI = null;
                    try {
                        // The second argument is passed through unchanged. A null key leaves the
                        // response with no API_Key and no status field.
                        String apiKey = ApiFactoryProvider.getZendeskAPI().fetchAPIKeyForTech(dcLoginIdForZendeskUser, 301);
                        if (apiKey != null) {
                            apiKeyDetails.put("API_Key", apiKey);
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occured while API key for Zendesk User :", e);
                    }

                } else {
                    apiKeyDetails.put("status", "error");
                    apiKeyDetails.put("error_code", NOT_AN_ADMIN);
                    apiKeyDetails.put("error_description", NOT_AN_ADMIN_DESC);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while API key for Zendesk User :", ex);
        }

        return apiKeyDetails;
    }

    /**
     * Lists each active login with its role, domain and external mapping; the result is also used
     * as mapping_details after user mapping changes. The inner joins with UsersRoleMapping and
     * AaaUserStatus drop logins that lack either row. The left join keeps unmapped logins, which
     * get empty strings for the mapping fields. The method returns an empty array when nothing
     * matches, or the entries collected before an exception.
     */
    public JSONArray getZendeskUserMappingDetails(APIRequest apiRequest) {
        JSONArray zendeskUserDetails = null;
        try {
            zendeskUserDetails = new JSONArray();
            Criteria criteria = null;
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            Join userLoginJoin = new Join("AaaLogin", "UsersRoleMapping",
                    new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                    Join.INNER_JOIN);
            Join zendeskUserMappingJoin = new Join("AaaLogin", "DCZendeskUserMapping",
                    new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                    Join.LEFT_JOIN);

            Join rolesJoin = new Join("UsersRoleMapping", "UMRole",
                    new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"},
                    Join.LEFT_JOIN);
            Join activeUserJoin = new Join("AaaLogin", "AaaUserStatus",
                    new String[]{"USER_ID"}, new String[]{"USER_ID"},
                    Join.INNER_JOIN);

            // rolesJoin starts from UsersRoleMapping, so it is added after the join that brings
            // that table into the query.
            selectQuery.addJoin(userLoginJoin);
            selectQuery.addJoin(rolesJoin);
            selectQuery.addJoin(zendeskUserMappingJoin);
            selectQuery.addJoin(activeUserJoin);
            selectQuery.addSelectColumn(new Column("AaaLogin", "*"));
            selectQuery.addSelectColumn(new Column("UsersRoleMapping", "*"));
            selectQuery.addSelectColumn(new Column("UMRole", "*"));
            selectQuery.addSelectColumn(new Column("AaaUserStatus", "*"));
            selectQuery.addSelectColumn(new Column("DCZendeskUserMapping", "*"));

            // The query is sorted on AaaLogin.NAME ascending.
            SortColumn sortColumn = new SortColumn(Column.getColumn("AaaLogin", "NAME"), true);
            selectQuery.addSortColumn(sortColumn);
            // Restricts the rows to logins whose AaaUserStatus.STATUS is ACTIVE.
            selectQuery.setCriteria(new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL, Boolean.FALSE));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // The DataObject holds separate row sets per table. Each login's related rows are
            // therefore found by matching on LOGIN_ID, not by row position.
            Iterator loginRows = dataObject.getRows("AaaLogin");
            while (loginRows.hasNext()) {
                Row loginrow = (Row) loginRows.next();
                Long loginID = (Long) loginrow.get("LOGIN_ID");

                // Despite its name this is a JSONObject; it becomes one element of the returned
                // array.
                JSONObject hashtable = new JSONObject();
                hashtable.put("login_id", loginrow.get("LOGIN_ID"));
                hashtable.put("name", loginrow.get("NAME"));

                String domainName = (String) loginrow.get("DOMAINNAME");
                // A null or "-" domain is replaced by the localised text for dc.admin.fos.local.
                // For example, a DOMAINNAME of "-" is shown as that label rather than as a dash.
                domainName = (domainName != null) && (!domainName.equalsIgnoreCase("-")) ? domainName : I18N.getMsg("dc.admin.fos.local");
                hashtable.put("domain_name", domainName);

                criteria = new Criteria(new Column("UsersRoleMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                // Only one role row is taken per login; iteration runs over AaaLogin rows, so each
                // login yields exactly one array entry.
                Row mappingrow = dataObject.getRow("UsersRoleMapping", criteria);
                Long roleID = (Long) mappingrow.get("UM_ROLE_ID");

                // When no UMRole row matches, mappingrow is null and reading it throws. The catch
                // then returns the entries collected so far.
                criteria = new Criteria(new Column("UMRole", "UM_ROLE_ID"), roleID, QueryConstants.EQUAL);
                mappingrow = dataObject.getRow("UMRole", criteria);
                hashtable.put("role", mappingrow.get("UM_ROLE_NAME"));
                // customer_id is added only in MSP mode. The lookup uses the
                // com.adventnet.sym.server.admin CustomerInfoUtil, not the imported framework
                // class used for the MSP check.
                if (CustomerInfoUtil.getInstance().isMSP()) {
                    Long loginid = (Long) loginrow.get("LOGIN_ID");
                    hashtable.put("customer_id", com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(loginID));
                }

                criteria = new Criteria(new Column("DCZendeskUserMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                Row zendeskUserRow = dataObject.getRow("DCZendeskUserMapping", criteria);
                // Unmapped logins get empty strings rather than missing keys, so every entry has
                // the same fields.
                if(zendeskUserRow == null){
                	hashtable.put("zendesk_userid", "");
                	hashtable.put("zendesk_mappedby_id", "");
                }
                else {
                	hashtable.put("zendesk_userid", zendeskUserRow.get("ZENDESK_USER_ID"));
                	hashtable.put("zendesk_mappedby_id", zendeskUserRow.get("ZENDESK_MAPPEDBY_ID"));
                }
                zendeskUserDetails.put(hashtable);
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while obtaining DC Users mapped with Zendesk :", e);
        }
        return zendeskUserDetails;
    }

    /**
     * Processes three optional arrays in a fixed order: add_zendesk_user, modify_zendesk_user,
     * then delete_zendesk_user. Each entry's login is checked in AaaLogin first, and a missing
     * login gets error 6001. The results are echoed under the same key, and an absent input key
     * produces no output key. Because deletes run last, an add and a delete for the same login in
     * one request leave it unmapped. An exception in any entry skips all remaining work, including
     * mapping_details.
     */
    public JSONObject mapZendeskUser(APIRequest apiRequest) throws JSONException {
        JSONObject zendeskMappingObject = new JSONObject();
        JSONArray zendeskUserArray = new JSONArray();
        try {
            zendeskMappingObject = new JSONObject();
            HashMap apiParameters = apiRequest.getParameterList();
            // The cast requires the parameter to already be a JSONArray; any other type throws
            // ClassCastException into the catch.
            JSONArray addMapObj = (JSONArray) apiParameters.get("add_zendesk_user");
            if (addMapObj != null) {
                for (int i = 0; i < addMapObj.length(); i++) {
                    JSONObject userObj = (JSONObject) addMapObj.get(i);
                    // The (int) cast on the raw value needs dc_login_id to be a JSON integer that
                    // fits in an int; a string or Long value throws ClassCastException. For
                    // example, {"dc_login_id":42} works here, while {"dc_login_id":"42"} works
                    // only in the delete section, which parses the text.
                    int dcLoginId = (int) userObj.get("dc_login_id");
                    // Going through toString then Long.valueOf accepts both 123 and "123" for the
                    // external IDs.
                    long zendeskUserId = Long.valueOf(userObj.get("zendesk_user_id").toString());
                    long zendeskMappedById = Long.valueOf(userObj.get("zendesk_mappedby_id").toString());
                    Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Integer.valueOf(dcLoginId), QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                    JSONObject userMap = new JSONObject();

                    if (DCCoreUserHandler.isUserAvailable(techIdCriteria)) {
                        // Insert or update is decided inside addOrUpdateZendeskUserDetails from
                        // the rows it finds, not by which section the entry came from.
                        userMap = addOrUpdateZendeskUserDetails((long) dcLoginId, zendeskUserId, zendeskMappedById);
                    } else {
                        userMap.put("dc_login_id", dcLoginId);
                        userMap.put("error_code", NO_SUCH_USER_EXISTS);
                        userMap.put("error_description", NO_SUCH_USER_EXISTS_DESC);
                        userMap.put("status", "error");
                    }

                    zendeskUserArray.put(userMap);
                }
                zendeskMappingObject.put("add_zendesk_user", zendeskUserArray);
            }

            // Modify entries are handled exactly like add entries.
            JSONArray modifyMapObj = (JSONArray) apiParameters.get("modify_zendesk_user");
            // A fresh array per section keeps the results of one section out of the next.
            zendeskUserArray = new JSONArray();
            if (modifyMapObj != null) {
                for (int i = 0; i < modifyMapObj.length(); i++) {
                    JSONObject userObj = (JSONObject) modifyMapObj.get(i);
                    int dcLoginId = (int) userObj.get("dc_login_id");
                    long zendeskUserId = Long.valueOf(userObj.get("zendesk_user_id").toString());
                    long zendeskMappedById = Long.valueOf(userObj.get("zendesk_mappedby_id").toString());
                    Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Integer.valueOf(dcLoginId), QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                    JSONObject userMap = new JSONObject();

                    if (DCCoreUserHandler.isUserAvailable(techIdCriteria)) {
                        userMap = addOrUpdateZendeskUserDetails((long) dcLoginId, zendeskUserId, zendeskMappedById);
                    } else {
                        userMap.put("dc_login_id", dcLoginId);
                        userMap.put("error_code", NO_SUCH_USER_EXISTS);
                        userMap.put("error_description", NO_SUCH_USER_EXISTS_DESC);
                        userMap.put("status", "error");
                    }

                    zendeskUserArray.put(userMap);
                }
                zendeskMappingObject.put("modify_zendesk_user", zendeskUserArray);
            }

            JSONArray deleteMapObj = (JSONArray) apiParameters.get("delete_zendesk_user");
            zendeskUserArray = new JSONArray();
            if (deleteMapObj != null) {
                for (int i = 0; i < deleteMapObj.length(); i++) {
                    JSONObject userObj = (JSONObject) deleteMapObj.get(i);
                    // Parsing the text form accepts both numeric and string login IDs, but the
                    // value must fit in an int.
                    Integer dcLoginId = Integer.parseInt(userObj.get("dc_login_id").toString());

                    Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), dcLoginId, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                    JSONObject userMap = new JSONObject();

                    if (DCCoreUserHandler.isUserAvailable(techIdCriteria)) {
                        // deleteUserDetails returns an empty object when the login had no mapping,
                        // so such entries appear as {} in the result.
                        userMap = deleteUserDetails((long) dcLoginId);
                    } else {
                        userMap.put("dc_login_id", dcLoginId);
                        userMap.put("error_code", NO_SUCH_USER_EXISTS);
                        userMap.put("error_description", NO_SUCH_USER_EXISTS_DESC);
                        userMap.put("status", "error");
                    }

                    zendeskUserArray.put(userMap);
                }
                zendeskMappingObject.put("delete_zendesk_user", zendeskUserArray);
            }
            // Reloads the full list after all changes so the caller sees the resulting state. The
            // request is passed along, but getZendeskUserMappingDetails does not read its
            // parameters.
            zendeskMappingObject.put("mapping_details", getZendeskUserMappingDetails(apiRequest));

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while Mapping Zendesk User with DC User :", e);

        }

        return zendeskMappingObject;
    }

    /**
     * Stores one login-to-external-user pair. It refuses with 6004 when the external user ID is
     * already mapped to any login, including the same one, so re-sending an identical pair reports
     * an error. Otherwise it updates the login's existing row or inserts a new one. For calls made
     * one at a time, this keeps each external ID on one login and each login on one row. Any
     * exception becomes error 6002, with the input values echoed.
     */
    public JSONObject addOrUpdateZendeskUserDetails(Long dcLoginId, Long zendeskUserId, Long zendeskMappedById) throws DataAccessException, JSONException
    {
        JSONObject mapUserStatus = new JSONObject();
        try {
            Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), dcLoginId, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());

            // The whole mapping table is fetched and then filtered in memory with getRow; the
            // criteria are applied to the fetched DataObject, not in the database.
            DataObject systemParamsDO = DataAccess.get("DCZendeskUserMapping", (Criteria) null);
            Criteria criteria = new Criteria(Column.getColumn("DCZendeskUserMapping", "ZENDESK_USER_ID"), zendeskUserId, QueryConstants.EQUAL);
            Row systemParamRow = systemParamsDO.getRow("DCZendeskUserMapping", criteria);
            if (systemParamRow == null) {
                // The table is fetched again before looking up the login's own row, and this
                // second DataObject is the one written back below.
                systemParamsDO = DataAccess.get("DCZendeskUserMapping", (Criteria) null);
                criteria = new Criteria(Column.getColumn("DCZendeskUserMapping", "LOGIN_ID"), dcLoginId, QueryConstants.EQUAL);
                systemParamRow = systemParamsDO.getRow("DCZendeskUserMapping", criteria);
                // No row for this login, so a new row is inserted. For example, with login 7
                // unmapped and external ID 900 unused, the result is a new row (7, 900, mappedBy).
                if (systemParamRow == null) {
                    systemParamRow = new Row("DCZendeskUserMapping");
                    systemParamRow.set("LOGIN_ID", dcLoginId);
                    systemParamRow.set("ZENDESK_USER_ID", zendeskUserId);
                    systemParamRow.set("ZENDESK_MAPPEDBY_ID", zendeskMappedById);
                    systemParamsDO.addRow(systemParamRow);
                } else {
                    systemParamRow.set("ZENDESK_USER_ID", zendeskUserId);
                    systemParamRow.set("ZENDESK_MAPPEDBY_ID", zendeskMappedById);
                    systemParamsDO.updateRow(systemParamRow);

                }
                // Persists whichever of addRow or updateRow was applied to the DataObject.
                SyMUtil.getPersistence().update(systemParamsDO);
                mapUserStatus.put("dc_login_id", dcLoginId);
                mapUserStatus.put("zendesk_user_id", zendeskUserId);
                mapUserStatus.put("zendesk_mappedby_id", zendeskMappedById);
                mapUserStatus.put("status", "success");
            } else {

                mapUserStatus.put("dc_login_id", dcLoginId);
                mapUserStatus.put("zendesk_user_id", zendeskUserId);
                mapUserStatus.put("zendesk_mappedby_id", zendeskMappedById);
                mapUserStatus.put("error_code", USER_ALREADY_MAPPED);
                mapUserStatus.put("error_description", USER_ALREADY_MAPPED_DESC);
                mapUserStatus.put("status", "error");

            }
        } catch (Exception e) {

            // put declares JSONException, so filling the error result needs its own try inside the
            // catch.
            try {
                mapUserStatus.put("dc_login_id", dcLoginId);
                mapUserStatus.put("zendesk_user_id", zendeskUserId);
                mapUserStatus.put("zendesk_mappedby_id", zendeskMappedById);
                mapUserStatus.put("error_code", MAPPING_FAILED);
                mapUserStatus.put("error_description", MAPPING_FAILED_DESC);
                mapUserStatus.put("status", "error");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return mapUserStatus;

    }

    /**
     * Removes the mapping row for a login and reports success. When the login has no row, the
     * returned object is empty, with no status. An exception becomes error 6002, the same code
     * used for failed adds.
     */
    public JSONObject deleteUserDetails(Long dcLoginId) throws JSONException {

        JSONObject deleteUserStatus = new JSONObject();
        try {
            // Like the add path, it fetches the whole table and finds the row in memory before
            // deleting it through update.
            DataObject deleteUserObj = DataAccess.get("DCZendeskUserMapping", (Criteria) null);
            Criteria criteria = new Criteria(Column.getColumn("DCZendeskUserMapping", "LOGIN_ID"), dcLoginId, QueryConstants.EQUAL);
            Row deleteUserRow = deleteUserObj.getRow("DCZendeskUserMapping", criteria);
            if (deleteUserRow != null) {
                deleteUserObj.deleteRow(deleteUserRow);
                SyMUtil.getPersistence().update(deleteUserObj);
                deleteUserStatus.put("dc_login_id", dcLoginId);
                deleteUserStatus.put("status", "success");
            }
        } catch (Exception ex) {
            deleteUserStatus.put("dc_login_id", dcLoginId);
            deleteUserStatus.put("error_code", MAPPING_FAILED);
            deleteUserStatus.put("error_description", MAPPING_FAILED_DESC);
            deleteUserStatus.put("status", "error");

        }

        return deleteUserStatus;
    }

    /**
     * Lists customers with their external organisation mapping. Without an org_id parameter, every
     * customer is listed and unmapped ones get empty strings. With org_id, the criteria on the
     * left-joined table keep only customers mapped to that organisation; for example, org_id 55
     * returns only the customer whose DCZendeskOrgMapping row has ZENDESK_ORG_ID 55. When called
     * from mapZendeskOrganization, the filter applies only if the request carries a top-level
     * org_id key.
     */
    public JSONArray getZendeskOrgCustomerDetails(APIRequest apiRequest) {
        JSONArray customerDetails = null;
        Long zendeskOrgId = -1L;
        try {
            HashMap parameterList = apiRequest.getParameterList();
            customerDetails = new JSONArray();
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            query.addJoin(new Join("CustomerInfo", "DCZendeskOrgMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
            query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_NAME"));
            query.addSelectColumn(new Column("DCZendeskOrgMapping", "CUSTOMER_ID"));
            query.addSelectColumn(new Column("DCZendeskOrgMapping", "ZENDESK_ORG_ID"));
            query.addSelectColumn(new Column("DCZendeskOrgMapping", "ZENDESK_MAPPEDBYUSER_ID"));

            if (parameterList.containsKey("org_id")) {
                // toString then Long.valueOf accepts a numeric or string org_id. A non-numeric
                // value throws into the catch, and the method returns the still-empty array.
                zendeskOrgId = Long.valueOf(parameterList.get("org_id").toString());
                Criteria criteria = new Criteria(Column.getColumn("DCZendeskOrgMapping", "ZENDESK_ORG_ID"), zendeskOrgId, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }

            // This read goes through com.adventnet.sym.server.util.SyMUtil, not the imported
            // framework SyMUtil used elsewhere in the class.
            DataObject resultDO = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query);
            if (resultDO != null) {
                Iterator outerIt = resultDO.getRows("CustomerInfo");
                while (outerIt.hasNext()) {
                    JSONObject customerObj = new JSONObject();
                    Row custRow = (Row) outerIt.next();
                    long customerId = (Long) custRow.get("CUSTOMER_ID");
                    Criteria criteria=null;
                    customerObj.put("customer_id",  custRow.get("CUSTOMER_ID"));
                    customerObj.put("customer_name",  custRow.get("CUSTOMER_NAME"));
                    // The mapping row for each customer is matched on CUSTOMER_ID within the same
                    // DataObject.
                    criteria=new Criteria(new Column("DCZendeskOrgMapping", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL); 

                    Row zendeskOrgRow=resultDO.getRow("DCZendeskOrgMapping", criteria);
                    // Unmapped customers get empty strings so every entry has the same fields.
                    if(zendeskOrgRow == null){

                        customerObj.put("zendesk_org_id", "");
                        customerObj.put("zendesk_mappedby_id", "");
                    }else{

                        customerObj.put("zendesk_org_id", zendeskOrgRow.get("ZENDESK_ORG_ID"));
                        customerObj.put("zendesk_mappedby_id", zendeskOrgRow.get("ZENDESK_MAPPEDBYUSER_ID"));
                    }
                    customerDetails.put(customerObj);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while obtaining DC Users mapped with Zendesk :", e);
        }
        return customerDetails;
    }

    /**
     * Handles map_org entries, then unmap_org entries. A map_org entry with customer_id maps that
     * existing customer, or gets error 6005 if the customer name lookup returns null. An entry
     * without customer_id creates a customer from org_name and org_email, then a remote office,
     * then the mapping. Failure status here is "Failed" and success is "Success", not the
     * "error"/"success" values of the user handlers. org_name, org_email and zendesk_mappedby_id
     * are read for every entry, so a missing key throws and ends the batch.
     */
    public JSONObject mapZendeskOrganization(APIRequest apiRequest) throws JSONException {
        JSONObject zendeskMappingObject = new JSONObject();
        JSONArray zendeskOrgArray = new JSONArray();
        try {
            zendeskMappingObject = new JSONObject();
            HashMap apiParameters = apiRequest.getParameterList();
            JSONArray addMapObj = (JSONArray) apiParameters.get("map_org");
            if (addMapObj != null) {
                for (int i = 0; i < addMapObj.length(); i++) {
                    JSONObject customerObj = addMapObj.getJSONObject(i);
                    JSONObject userMap = new JSONObject();
                    // JSONObject.get throws for a missing key, so these reads fail before either
                    // branch is chosen.
                    long orgId = Long.valueOf(customerObj.get("org_id").toString());
                    String orgName = customerObj.get("org_name").toString();
                    String orgEmail = customerObj.get("org_email").toString();
                    long zendeskMappedById = Long.valueOf(customerObj.get("zendesk_mappedby_id").toString());
                    if(customerObj.has("customer_id")){
                    long customerId = Long.valueOf(customerObj.get("customer_id").toString());
                    // A non-null customer name serves as the existence test for the customer ID.
                    if (CustomerInfoUtil.getInstance().getCustomerName(customerId) != null) {
                        // addOrUpdateZendeskOrgDetails refuses a customer that is already mapped,
                        // but it moves an already-mapped organisation onto this customer.
                        userMap = addOrUpdateZendeskOrgDetails(customerId, orgId, zendeskMappedById);
                    } else {
                        userMap.put("customer_id", customerId);
                        userMap.put("error_code", NO_SUCH_CUSTOMER_EXISTS);
                        userMap.put("error_description", NO_SUCH_CUSTOMER_EXISTS_DESC);
                        userMap.put("status", "Failed");
                    }
                   
                }
                else
         				{ 
         		  // No customer given: create one for the organization, then map it
         		  userMap = createCustomerAndAddMapping(apiRequest, orgId,  orgName,zendeskMappedById,orgEmail);         					 
                         
         				}
                    zendeskOrgArray.put(userMap);
                }
                zendeskMappingObject.put("map_org", zendeskOrgArray);
            }

            JSONArray deleteMapObj = (JSONArray) apiParameters.get("unmap_org");
            zendeskOrgArray = new JSONArray();
            if (deleteMapObj != null) {
                for (int i = 0; i < deleteMapObj.length(); i++) {
                    JSONObject userObj = (JSONObject) deleteMapObj.get(i);
                    // customer_id must fit in an int here, although the map_org path reads it as a
                    // long. For example, 3000000000 parses for map_org but throws
                    // NumberFormatException here, ending the batch.
                    Integer customerId = Integer.parseInt(userObj.get("customer_id").toString());

                    JSONObject userMap = new JSONObject();

                    if (CustomerInfoUtil.getInstance().getCustomerName((long)customerId) != null) {
                        // Unlike user deletes, a customer with no mapping gets an explicit 6011
                        // result rather than an empty object.
                        userMap = deleteOrgDetails((long) customerId);
                    } else {
                        userMap.put("customer_id", customerId);
                        userMap.put("error_code", NO_SUCH_CUSTOMER_EXISTS);
                        userMap.put("error_description", NO_SUCH_CUSTOMER_EXISTS_DESC);
                        userMap.put("status", "Failed");
                    }


                    zendeskOrgArray.put(userMap);
                }
                zendeskMappingObject.put("unmap_org", zendeskOrgArray);
            }
            // The same request is reused, so mapping_details is filtered only if the request
            // itself has a top-level org_id.
            zendeskMappingObject.put("mapping_details", getZendeskOrgCustomerDetails(apiRequest));

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while Mapping Zendesk Organization with DC Customers :", e);

        }

        return zendeskMappingObject;
    }


/**
 * Creates a customer named after the organisation by dispatching an internal createcustomer call,
 * built on a fresh APIRequest that carries the caller's username and servlet request. Only the
 * first entry of the returned customers array is inspected. On success it continues to
 * createRemoteOffice with the new ID. A "Customer Already exists" message (any case) makes it map
 * the existing customer with that name instead. Other failures return 6009 with the API's message.
 * Exceptions are logged without the stack trace and yield an empty object.
 */
private JSONObject createCustomerAndAddMapping(APIRequest originalRequest, long orgId, String orgName, long zendeskMappedById,String emailId)
{
	  JSONObject userMap = new JSONObject();
  	try
      {
  		  // The mapper is set up before the URI lookup on the next line, on every call.
  		  APIRequestMapper.createRequestMapper();
  		  RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("desktop","customers","createcustomer"); 
  		  APIRequest apiRequest = new APIRequest(); 
  		  
  		  HashMap parameterList = new HashMap();
  		  JSONArray custArray = new JSONArray();
  		  JSONObject custObject = new JSONObject();
  		  
  		  custObject.put("customer_name", orgName);
  		  custObject.put("customer_email", emailId);
  		  custArray.put(custObject);
  		  
  		  parameterList.put("customers", custArray);
  		  // username is the only parameter copied from the original request; the organisation
  		  // fields come from the arguments.
  		  parameterList.put("username", originalRequest.getParameterList().get("username"));
  		  
  		  apiRequest.setParameterList(parameterList); 
  		  apiRequest.setRequest(request); 
  		
  		  HttpServletRequest httpServletRequest = originalRequest.getHttpServletRequest();
  		  apiRequest.setHttpServletRequest(httpServletRequest);
  		  // No servlet response is set; the result is read back through apiUtil.getOutput()
  		  // instead.
  		  apiRequest.setHttpServletResponse(null);
  		
  		  APIUtil apiUtil = new APIUtil(); 
  		  apiUtil.handleMethodInvocation(apiRequest); 
  		  
  		  JSONObject jsonOutput= (JSONObject)apiUtil.getOutput();
  		  // A customers key means the call produced per-customer results. Without it, the
  		  // top-level error_description becomes the message, and getString throws if that key is
  		  // also absent.
  		  if(jsonOutput.has("customers"))
			{	  
	  		  JSONArray custOutArray = (JSONArray)jsonOutput.get("customers");
	  		  JSONObject custOutObj = (JSONObject)custOutArray.get(0);
	  		  if(custOutObj.get("status").toString().equalsIgnoreCase("Success"))
	  		  {
	  			  String customerId = custOutObj.get("customer_id").toString();
	  			  userMap =  createRemoteOffice(originalRequest, customerId, orgId,zendeskMappedById, orgName);
	  		  }
	  		  else
	  		  {
	  			  String errorMessage = custOutObj.getString("message");
	  			  // On a name clash, the existing customer is reused by exact CUSTOMER_NAME match.
	  			  // No remote office is created on this path, and if no row matches, the result
	  			  // stays empty.
	  			  if(errorMessage.equalsIgnoreCase("Customer Already exists"))
	  			  { 
	  			  
	  				Criteria criteria=new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME" ), orgName, QueryConstants.EQUAL);
	  				DataObject dataObject=DataAccess.get("CustomerInfo",criteria);
	  				if (!dataObject.isEmpty())
	  				{ 
	  					Row row=dataObject.getFirstRow("CustomerInfo");
	  					long customerId=(Long)row.get("CUSTOMER_ID");
	  					userMap = addOrUpdateZendeskOrgDetails(customerId, orgId, zendeskMappedById);
	  					
	  								
	  				}
	  			  }
	  			else{
	  			  userMap.put("error_code", CUSTOMER_CREATION_FAILED);
	  			  userMap.put("error_description", errorMessage);
	  			  userMap.put("status", "Failed");
	  				}
	  		  }
			}else
			{
				 String errorMessage = jsonOutput.getString("error_description");
	  			 userMap.put("error_code", CUSTOMER_CREATION_FAILED);
	  			 userMap.put("error_description",errorMessage );
	  			userMap.put("status", "Failed");
			}
      }catch(Exception e)
      {
    	  
    	  logger.log(Level.SEVERE, "Exception occured while creating customers for Zendesk Organization");
      }
	
	return userMap;
}

/**
 * Adds a remote office named orgName plus "_RO" (for example, "Sales" becomes "Sales_RO") under
 * the given customer through the internal som/remoteoffice/addro call. Only if the first returned
 * remote_office entry reports Success is the organisation mapping written. Failures return 6010
 * with the API's message, and the customer created just before is not removed. Exceptions are
 * logged without the stack trace and yield an empty object.
 */
private JSONObject createRemoteOffice(APIRequest originalRequest, String customerId, long orgId, long zendeskMappedById, String orgName) {
	
	JSONObject userMap = new JSONObject();
	 
	try
	  {
		 APIRequestMapper.createRequestMapper();
		 RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("som","remoteoffice","addro");
		 APIRequest apiRequest = new APIRequest(); 
  		  
		 HashMap parameterList = new HashMap();
		 JSONArray remoteOfficeArray = new JSONArray();
		 JSONObject remoteOfficeObject = new JSONObject();
		 
		 // The customer ID is passed on as the text returned by the customer creation call and is
		 // parsed back to a long only when the mapping is written.
		 parameterList.put("customerid", customerId);
		 
		 remoteOfficeObject.put("remote_office_name", orgName+"_RO");
		 remoteOfficeArray.put(remoteOfficeObject);
		 
		 parameterList.put("remote_office", remoteOfficeArray);
		 parameterList.put("username", originalRequest.getParameterList().get("username"));
  		  
  		  apiRequest.setParameterList(parameterList); 
  		  apiRequest.setRequest(request); 
  		
  		  HttpServletRequest httpServletRequest = originalRequest.getHttpServletRequest();
  		  apiRequest.setHttpServletRequest(httpServletRequest);
  		  apiRequest.setHttpServletResponse(null);
  		  
  		  APIUtil apiUtil = new APIUtil(); 
  		  apiUtil.handleMethodInvocation(apiRequest); 
  		  
  		  JSONObject jsonOutput= (JSONObject)apiUtil.getOutput();
  		  // Without a remote_office key in the output, the top-level error_description is used,
  		  // and getString throws if that is missing too.
  		  if(jsonOutput.has("remote_office"))
			{
  			  JSONArray remoteOfficeOutArray = (JSONArray)jsonOutput.get("remote_office");
	  		  JSONObject remoteOfficeOutObj = (JSONObject)remoteOfficeOutArray.get(0);
	  		  if(remoteOfficeOutObj.get("status").toString().equalsIgnoreCase("Success"))
	  		  {
	  			  userMap = addOrUpdateZendeskOrgDetails(Long.valueOf(customerId), orgId, zendeskMappedById);
	  		  }else
	  		  {
	  			  String errorMessage = remoteOfficeOutObj.getString("message");
	  			  userMap.put("error_code", RO_CREATION_FAILED);
	  			  userMap.put("error_description",errorMessage);
	  			  userMap.put("status", "Failed");
	  		  }
  		 }else
			{
  			    String errorMessage = jsonOutput.getString("error_description");
  			    userMap.put("error_code", RO_CREATION_FAILED);
  			    userMap.put("error_description",errorMessage );
  			    userMap.put("status", "Failed");
			}
	  }catch(Exception e)
	  {
		  logger.log(Level.SEVERE, "Exception occured while creating customers for Zendesk Organization");
	  }
	return userMap;
}


/**
 * Stores one customer-to-organisation pair. A customer that already has a mapping is refused with
 * 6008, even if it is mapped to the same organisation. Otherwise the organisation's existing row,
 * if any, is moved to this customer; if there is none, a new row is inserted. For calls made one
 * at a time, this keeps one organisation per customer and one customer per organisation. Any
 * exception becomes 6007.
 */
public JSONObject addOrUpdateZendeskOrgDetails(Long customerId, Long orgId, Long zendeskMappedById) throws DataAccessException, JSONException
    {
        JSONObject mapUserStatus = new JSONObject();
        // org_id is put before the try so that error results still carry it.
        mapUserStatus.put("org_id", orgId);
        try
        {
            // The whole table is fetched and searched in memory by CUSTOMER_ID first.
            DataObject systemParamsDO = DataAccess.get("DCZendeskOrgMapping", (Criteria) null);
            Criteria criteria = new Criteria(Column.getColumn("DCZendeskOrgMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Row systemParamRow = systemParamsDO.getRow("DCZendeskOrgMapping", criteria);
            if (systemParamRow == null) {
                // The table is re-read before the organisation lookup, and this DataObject is the
                // one written back.
                systemParamsDO = DataAccess.get("DCZendeskOrgMapping", (Criteria) null);
                criteria = new Criteria(Column.getColumn("DCZendeskOrgMapping", "ZENDESK_ORG_ID"), orgId, QueryConstants.EQUAL);
                systemParamRow = systemParamsDO.getRow("DCZendeskOrgMapping", criteria);
                if (systemParamRow == null) {
                    systemParamRow = new Row("DCZendeskOrgMapping");
                    systemParamRow.set("CUSTOMER_ID", customerId);
                    systemParamRow.set("ZENDESK_ORG_ID", orgId);
                    systemParamRow.set("ZENDESK_MAPPEDBYUSER_ID", zendeskMappedById);
                    systemParamsDO.addRow(systemParamRow);
                } else {
                    systemParamRow.set("CUSTOMER_ID", customerId);
                    systemParamRow.set("ZENDESK_MAPPEDBYUSER_ID", zendeskMappedById);
                    systemParamsDO.updateRow(systemParamRow);
                }
                // Persists whichever of addRow or updateRow was applied above.
                SyMUtil.getPersistence().update(systemParamsDO);
                mapUserStatus.put("status", "Success");
            }
            else
            {
                mapUserStatus.put("error_code", ORG_ALREADY_MAPPED);
                mapUserStatus.put("error_description", ORG_ALREADY_MAPPED_DESC);
                mapUserStatus.put("status", "Failed");
            }
        } catch (Exception e) {

            try {
                mapUserStatus.put("error_code",ORG_MAPPING_FAILED);
                mapUserStatus.put("error_description", ORG_MAPPING_FAILED_DESC);
                mapUserStatus.put("status", "Failed");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return mapUserStatus;

    }

    /**
     * Removes a customer's organisation mapping. A missing row is reported as 6011 and any
     * exception as 6006, each with customer_id echoed.
     */
    public JSONObject deleteOrgDetails(Long customerId) throws JSONException {
        JSONObject deleteUserStatus = new JSONObject();
        try {
            // The whole table is fetched and the customer's row is found in memory before it is
            // deleted through update.
            DataObject deleteUserObj = DataAccess.get("DCZendeskOrgMapping", (Criteria) null);
            Criteria criteria = new Criteria(Column.getColumn("DCZendeskOrgMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Row deleteUserRow = deleteUserObj.getRow("DCZendeskOrgMapping", criteria);
            if (deleteUserRow != null) {
                deleteUserObj.deleteRow(deleteUserRow);
                SyMUtil.getPersistence().update(deleteUserObj);
                deleteUserStatus.put("customer_id", customerId);
                deleteUserStatus.put("status", "Success");
            }else {

            	deleteUserStatus.put("customer_id", customerId);
                deleteUserStatus.put("error_code", NO_CUSTOMER_MAPPING_EXISTS);
                deleteUserStatus.put("error_description", NO_CUSTOMER_MAPPING_EXISTS_DESC);
                deleteUserStatus.put("status", "Failed");
			}
        } catch (Exception ex) {
            deleteUserStatus.put("customer_id", customerId);
            deleteUserStatus.put("error_code", ORG_MAPPING_REMOVAL_FAILED);
            deleteUserStatus.put("error_description", ORG_MAPPING_REMOVAL_FAILED_DESC);
            deleteUserStatus.put("status", "Failed");

        }

        return deleteUserStatus;
    }
}
