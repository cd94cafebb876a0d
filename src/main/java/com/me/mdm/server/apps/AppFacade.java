/*
 * Serves the REST app handlers with reads and writes on the app tables, each public method running
 * its work inside call(), which lets APIHTTPException through and turns any other failure into a
 * logged COM0004 error. Request JSON is unpacked by body() and the ids helpers; appID() and
 * appIDs() check that the apps belong to the caller's customer before the relation tables are
 * touched. relate() adds app-to-member rows that are not yet present, while the disassociate
 * methods delete by an app list crossed with a member list. Configuration, permission and licence
 * sync writes load a DataObject, change or add rows in memory and write them back with a single
 * update.
 */
package com.me.mdm.server.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app repository behind the REST app handlers: an app's configuration, dependencies,
 * permissions, its users and user groups, the trash, and the store licence sync state. Each
 * call takes the request JSON of {@link com.me.mdm.api.APIRequest}.
 */
public class AppFacade {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");

    /**
     * A unit of work that may throw any checked exception, so each public method can hand its body
     * to call() as a lambda.
     */
    private interface Work {
        Object run() throws Exception;
    }

    /**
     * name only labels the log entry; the API error code seen by the client is COM0004 for every
     * unexpected failure, while errors already raised as APIHTTPException keep their own code.
     */
    private Object call(String name, Work work) throws APIHTTPException {
        try {
            return work.run();
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in " + name, ex);
            throw new APIHTTPException("COM0004", ex);
        }
    }

    /**
     * A request without msg_body is read as an empty body, so the optional getters below return
     * null or empty instead of throwing.
     */
    private static JSONObject body(JSONObject request) {
        JSONObject body = request.optJSONObject("msg_body");
        return body == null ? new JSONObject() : body;
    }

    /** The app of the path, checked to belong to the caller's customer. */
    private Long appID(JSONObject request) throws Exception {
        Long appID = APIUtil.getResourceID(request, "app_id");
        Long customerID = APIUtil.getCustomerID(request);
        Criteria criteria = new Criteria(Column.getColumn("MdAppDetails", "APP_ID"), appID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        // Counting with both conditions means an app of another customer fails the same way as an
        // unknown id, with COM0008.
        if (DBUtil.getRecordCount("MdAppDetails", "APP_ID", criteria) == 0) {
            throw new APIHTTPException("COM0008", new Object[]{appID});
        }
        return appID;
    }

    /**
     * Any Object[] value, including the Long[] from ids(), becomes an IN condition; a single value
     * becomes an equality.
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    private static Long[] ids(JSONObject body, String key) {
        JSONArray array = body.optJSONArray(key);
        // A missing key gives a zero-length array rather than null; a non-numeric entry makes
        // getLong throw, which call() reports as COM0004.
        Long[] ids = new Long[array == null ? 0 : array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getLong(i);
        }
        return ids;
    }

    /** The ids of the body's array, else of the query's comma list (a GET has no body). */
    private static Long[] bodyOrQueryIDs(JSONObject request, String key) {
        JSONObject filters = request.optJSONObject("msg_header") == null ? null : request.getJSONObject("msg_header").optJSONObject("filters");
        // The body array wins when present; the query filter is used only when the body lacks the
        // key and the filter is non-blank.
        if (body(request).has(key) || filters == null || filters.optString(key).trim().isEmpty()) {
            return ids(body(request), key);
        }
        // A filter such as "4, 7" splits into "4" and " 7" and, after trimming, gives [4, 7]; a
        // non-numeric part throws NumberFormatException.
        String[] values = filters.getString(key).split(",");
        Long[] ids = new Long[values.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.valueOf(values[i].trim());
        }
        return ids;
    }

    /** The app of the path (apps/{app_id}/...), else the apps of the body's app_ids. */
    private Long[] appIDs(JSONObject request) throws Exception {
        JSONObject header = request.optJSONObject("msg_header");
        JSONObject path = header == null ? null : header.optJSONObject("resource_identifier");
        if (path != null && path.has("app_id")) {
            return new Long[]{appID(request)};
        }
        Long[] appIDs = ids(body(request), "app_ids");
        Criteria criteria = eq("MdAppDetails", "APP_ID", appIDs)
                .and(eq("MdAppDetails", "CUSTOMER_ID", APIUtil.getCustomerID(request)));
        // Rows are compared with the number of distinct ids, so [3, 3, 5] needs exactly two
        // matching apps of the customer; an empty list skips the check and is returned as is.
        if (appIDs.length > 0 && DBUtil.getRecordCount("MdAppDetails", "APP_ID", criteria) != new HashSet<>(Arrays.asList(appIDs)).size()) {
            throw new APIHTTPException("COM0008", new Object[]{Arrays.toString(appIDs)});
        }
        return appIDs;
    }

    /** Adds one relation row per (app, member) pair that is not there yet. */
    private void relate(String table, String memberColumn, Long[] appIDs, Long[] memberIDs) throws Exception {
        // Existing links of all the apps are loaded in one query, and each pair is then checked in
        // memory against that snapshot.
        DataObject existing = MDMUtil.getPersistence().get(table, eq(table, "APP_ID", appIDs));
        DataObject added = MDMUtil.getPersistence().constructDataObject();
        for (Long appID : appIDs) {
            for (Long memberID : memberIDs) {
                if (existing.getRow(table, eq(table, "APP_ID", appID).and(eq(table, memberColumn, memberID))) == null) {
                    Row row = new Row(table);
                    row.set("APP_ID", appID);
                    row.set(memberColumn, memberID);
                    added.addRow(row);
                }
            }
        }
        // All new rows go to the database in one add; pairs that already existed are left
        // untouched rather than reported.
        MDMUtil.getPersistence().add(added);
    }

    public JSONObject getAppConfiguration(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getAppConfiguration", () -> {
            Object config = DBUtil.getValueFromDB("MdAppConfiguration", "APP_ID", appID(request), "APP_CONFIG");
            JSONObject json = new JSONObject();
            // The configuration is stored as JSON text and parsed back here; an app with no row
            // answers with an empty object.
            json.put("app_configuration", config == null ? new JSONObject() : new JSONObject((String) config));
            return json;
        });
    }

    public JSONObject addAppConfiguration(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("addAppConfiguration", () -> {
            Long appID = appID(request);
            JSONObject config = body(request).optJSONObject("app_configuration");
            if (config == null) {
                throw new APIHTTPException("COM0005", new Object[]{"app_configuration"});
            }
            // Add-or-update: a new row is added when the app has none, otherwise its APP_CONFIG is
            // replaced, and both cases are written by the one update call.
            DataObject dobj = MDMUtil.getPersistence().get("MdAppConfiguration", eq("MdAppConfiguration", "APP_ID", appID));
            Row row = dobj.getRow("MdAppConfiguration");
            if (row == null) {
                row = new Row("MdAppConfiguration");
                row.set("APP_ID", appID);
                row.set("APP_CONFIG", config.toString());
                dobj.addRow(row);
            } else {
                row.set("APP_CONFIG", config.toString());
                dobj.updateRow(row);
            }
            MDMUtil.getPersistence().update(dobj);
            return new JSONObject().put("app_id", appID).put("app_configuration", config);
        });
    }

    public void deleteAppConfiguration(JSONObject request) throws APIHTTPException {
        // appID() runs inside the lambda, so a foreign or unknown app fails with COM0008 before
        // anything is deleted.
        call("deleteAppConfiguration", () -> MDMUtil.getPersistence().delete(eq("MdAppConfiguration", "APP_ID", appID(request))));
    }

    public JSONObject addAppDependencies(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("addAppDependencies", () -> {
            Long appID = appID(request);
            Long[] dependencies = ids(body(request), "dependencies");
            // Only dependencies not already recorded are added; the response echoes the requested
            // list, not the stored set.
            relate("MdAppDependency", "DEPENDENT_APP_ID", new Long[]{appID}, dependencies);
            return new JSONObject().put("app_id", appID).put("dependencies", new JSONArray(dependencies));
        });
    }

    /** Assigns the apps of the body (app_ids) to the managed users (user_ids). */
    public void associateAppsToManagedUsers(JSONObject request) throws APIHTTPException {
        call("associateAppsToManagedUsers", () -> {
            // Every app of the request is linked to every listed user, so two apps and three users
            // give up to six new rows.
            relate("MdAppToUserRel", "MANAGED_USER_ID", appIDs(request), ids(body(request), "user_ids"));
            return null;
        });
    }

    /** Takes the apps of the body (app_ids) back from the managed users (user_ids). */
    public void disassociateAppsToManagedUsers(JSONObject request) throws APIHTTPException {
        // Deletes the rows whose app is in the app list and whose user is in the user list.
        call("disassociateAppsToManagedUsers", () -> MDMUtil.getPersistence().delete(
                eq("MdAppToUserRel", "APP_ID", appIDs(request)).and(eq("MdAppToUserRel", "MANAGED_USER_ID", ids(body(request), "user_ids")))));
    }

    public void associateAppsToUserGroups(JSONObject request) throws APIHTTPException {
        call("associateAppsToUserGroups", () -> {
            relate("MdAppToGroupRel", "GROUP_ID", appIDs(request), ids(body(request), "group_ids"));
            return null;
        });
    }

    public void disassociateAppsToUserGroups(JSONObject request) throws APIHTTPException {
        // Same pairing rule as for users: a row goes only when both its app and its group are in
        // the request lists.
        call("disassociateAppsToUserGroups", () -> MDMUtil.getPersistence().delete(
                eq("MdAppToGroupRel", "APP_ID", appIDs(request)).and(eq("MdAppToGroupRel", "GROUP_ID", ids(body(request), "group_ids")))));
    }

    /**
     * withState selects objects with name and grant state; otherwise the array holds bare
     * permission names.
     */
    private JSONArray permissions(Long appID, boolean withState) throws Exception {
        JSONArray permissions = new JSONArray();
        Iterator rows = MDMUtil.getPersistence().get("MdAppPermission", eq("MdAppPermission", "APP_ID", appID)).getRows("MdAppPermission");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            if (withState) {
                permissions.put(new JSONObject().put("permission_name", row.get("PERMISSION_NAME")).put("grant_state", row.get("GRANT_STATE")));
            } else {
                permissions.put(row.get("PERMISSION_NAME"));
            }
        }
        return permissions;
    }

    public JSONObject getPermissionsAssociatedWithApp(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getPermissionsAssociatedWithApp", () -> new JSONObject().put("permissions", permissions(appID(request), true)));
    }

    public JSONObject getPermissionsListforApp(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getPermissionsListforApp", () -> new JSONObject().put("permissions", permissions(appID(request), false)));
    }

    /** Sets the grant state of each permission in the body's permissions array. */
    public JSONObject modifyAppPermissions(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("modifyAppPermissions", () -> {
            Long appID = appID(request);
            JSONArray changes = body(request).optJSONArray("permissions");
            DataObject dobj = MDMUtil.getPersistence().get("MdAppPermission", eq("MdAppPermission", "APP_ID", appID));
            for (int i = 0; changes != null && i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                Row row = dobj.getRow("MdAppPermission", eq("MdAppPermission", "PERMISSION_NAME", change.getString("permission_name")));
                // An unknown permission name throws before the final update, so none of the
                // request's changes are written.
                if (row == null) {
                    throw new APIHTTPException("COM0008", new Object[]{change.getString("permission_name")});
                }
                row.set("GRANT_STATE", change.getInt("grant_state"));
                dobj.updateRow(row);
            }
            MDMUtil.getPersistence().update(dobj);
            // The answer is rebuilt from the database after the update, showing every permission
            // of the app with its stored state.
            return new JSONObject().put("permissions", permissions(appID, true));
        });
    }

    /** Whether the store promotion was already shown to this technician. */
    public JSONObject getStorePromoStatus(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getStorePromoStatus", () -> {
            String shown = MDMUtil.getUserParameter(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "storePromoShown");
            // An unset parameter parses as false, so a technician without the flag gets
            // show_promotion true.
            return new JSONObject().put("show_promotion", !Boolean.parseBoolean(shown));
        });
    }

    /** The managed-store sign-up address the settings name; empty when none is set. */
    public JSONObject getSignUpURL(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getSignUpURL", () -> {
            String url = MDMUtil.getSyMParameter("AFW_SIGNUP_URL");
            return new JSONObject().put("signup_url", url == null ? "" : url);
        });
    }

    public JSONObject getLicenseSyncStatus(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getLicenseSyncStatus", () -> {
            Long customerID = APIUtil.getCustomerID(request);
            Row row = DBUtil.getRowFromDB("MdAppLicenseSync", "CUSTOMER_ID", customerID);
            JSONObject json = new JSONObject();
            // A customer that never synced gets "not_synced" and a last sync time of -1 instead of
            // an error.
            json.put("sync_status", row == null ? "not_synced" : row.get("SYNC_STATUS"));
            json.put("last_sync_time", row == null ? -1L : row.get("LAST_SYNC_TIME"));
            return json;
        });
    }

    /**
     * Records a licence sync for the customer. The store answers no purchased licences here, so
     * the sync ends with none.
     */
    public void syncLicense(JSONObject request) throws APIHTTPException {
        call("syncLicense", () -> {
            Long customerID = APIUtil.getCustomerID(request);
            DataObject dobj = MDMUtil.getPersistence().get("MdAppLicenseSync", eq("MdAppLicenseSync", "CUSTOMER_ID", customerID));
            Row row = dobj.getRow("MdAppLicenseSync");
            // The same row is either created or changed in memory, and the one update call writes
            // both cases.
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("MdAppLicenseSync");
                row.set("CUSTOMER_ID", customerID);
            }
            row.set("SYNC_STATUS", "no_licenses");
            row.set("LAST_SYNC_TIME", System.currentTimeMillis());
            if (isNew) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            MDMUtil.getPersistence().update(dobj);
            return null;
        });
    }

    /** App counts of the customer's repository: all, in trash, per platform. */
    public JSONObject getAppRepositoryStatus(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("getAppRepositoryStatus", () -> {
            Criteria customer = eq("MdAppDetails", "CUSTOMER_ID", APIUtil.getCustomerID(request));
            JSONObject json = new JSONObject();
            json.put("total_apps", DBUtil.getRecordCount("MdAppDetails", "APP_ID", customer));
            json.put("trashed_apps", DBUtil.getRecordCount("MdAppDetails", "APP_ID", customer.and(eq("MdAppDetails", "IS_TRASHED", true))));
            String[] platforms = {"ios", "android", "windows", "chrome"};
            // Platform codes are the array positions plus one: 1 ios, 2 android, 3 windows, 4
            // chrome, so p = 2 fills "android_apps".
            for (int p = 1; p <= platforms.length; p++) {
                json.put(platforms[p - 1] + "_apps", DBUtil.getRecordCount("MdAppDetails", "APP_ID", customer.and(eq("MdAppDetails", "PLATFORM_TYPE", p))));
            }
            return json;
        });
    }

    /** For the apps of the body: which are still given to users or groups and so cannot leave the trash safely. */
    public JSONObject verifyTrashActivity(JSONObject request) throws APIHTTPException {
        return (JSONObject) call("verifyTrashActivity", () -> {
            // Ids come from the body or, for a GET, from the comma list in the query filters.
            Long[] appIDs = bodyOrQueryIDs(request, "app_ids");
            JSONArray inUse = new JSONArray();
            for (Long appID : appIDs) {
                // An app counts as in use if it has at least one user row or at least one group
                // row.
                if (DBUtil.getRecordCount("MdAppToUserRel", "APP_ID", eq("MdAppToUserRel", "APP_ID", appID)) > 0
                        || DBUtil.getRecordCount("MdAppToGroupRel", "APP_ID", eq("MdAppToGroupRel", "APP_ID", appID)) > 0) {
                    inUse.put(appID);
                }
            }
            return new JSONObject().put("apps_in_use", inUse).put("is_safe", inUse.length() == 0);
        });
    }

    public void restoreAppsFromTrash(JSONObject request) throws APIHTTPException {
        call("restoreAppsFromTrash", () -> {
            Criteria criteria = eq("MdAppDetails", "APP_ID", ids(body(request), "app_ids"))
                    .and(eq("MdAppDetails", "CUSTOMER_ID", APIUtil.getCustomerID(request)));
            // Only apps of the caller's customer are loaded, so ids of other customers, or unknown
            // ids, are left unchanged without an error.
            DataObject dobj = MDMUtil.getPersistence().get("MdAppDetails", criteria);
            // Clears IS_TRASHED on every loaded row at once before the single update writes them.
            dobj.set("MdAppDetails", "IS_TRASHED", false);
            MDMUtil.getPersistence().update(dobj);
            return null;
        });
    }
}
