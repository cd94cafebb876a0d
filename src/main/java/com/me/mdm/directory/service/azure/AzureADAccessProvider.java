/*
 * Serves the same directory interface for Azure AD. Password checks go through the framework's
 * Azure access. Users and groups come from plain GET requests whose JSON "value" array is read.
 * fetch turns any failure into an empty array, so lookups see "not found". The bulk sync calls
 * load, which throws instead, so a failed read stops the sync before its batch is queued. Synced
 * objects are renamed to on-premises-style keys such as objectGUID and name. Reachability only
 * checks that a service address is set.
 */
package com.me.mdm.directory.service.azure;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.MDMADAccessAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The customer's Azure AD: passwords are checked through the framework's Azure access, users
 * and groups are read from the directory service at the address the SyM parameter
 * AZURE_GRAPH_URL names (GET {url}/users and {url}/groups answering {"value": [...]}).
 */
public class AzureADAccessProvider implements MDMADAccessAPI {

    private static final Logger LOGGER = Logger.getLogger("DirectoryAsyncLogger");
    private static AzureADAccessProvider instance;

    /**
     * Lazily created, synchronized singleton with no per-call state.
     */
    public static synchronized AzureADAccessProvider getInstance() {
        if (instance == null) {
            instance = new AzureADAccessProvider();
        }
        return instance;
    }

    /** The objects of one collection of the directory service; empty without a service address. */
    private JSONArray fetch(String collection, String filter) {
        try {
            return load(collection, filter);
        } catch (Exception ex) {
            // The error is logged and an empty array is returned, so callers cannot tell a failed
            // request from an empty collection.
            LOGGER.log(Level.WARNING, "Cannot read " + collection + " from the Azure directory service", ex);
            return new JSONArray();
        }
    }

    /** Like fetch, but a failed request is thrown to the caller. */
    private JSONArray load(String collection, String filter) throws Exception {
        String base = MDMUtil.getSyMParameter("AZURE_GRAPH_URL");
        // No request is made without an address. Even load returns an empty array here instead of
        // throwing.
        if (base == null || base.trim().isEmpty()) {
            LOGGER.log(Level.WARNING, "No Azure directory service address is set");
            return new JSONArray();
        }
        // With filter "Sales Team" and collection "groups", the request becomes
        // {url}/groups?$search=Sales+Team, since URLEncoder turns the space into a plus. A null
        // filter requests the whole collection.
        String url = base + "/" + collection + (filter == null ? "" : "?$search=" + URLEncoder.encode(filter, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws from getInputStream on an error status, so error bodies are
        // never parsed.
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = (JSONObject) new JSONParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray values = (JSONArray) answer.get("value");
            // An answer without "value" gives an empty array.
            return values == null ? new JSONArray() : values;
        }
    }

    private static String collection(int resourceType) {
        // Every type other than 2 reads the groups collection.
        return resourceType == 2 ? "users" : "groups";
    }

    private static Properties toProps(Object o) {
        Properties props = new Properties();
        for (Object e : ((JSONObject) o).entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) e;
            // Null JSON values are skipped, because Properties cannot hold null. Other values are
            // stored as their string form.
            if (entry.getValue() != null) {
                props.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return props;
    }

    /** True when one of the user's groups (memberOf ids) is among the given group ids. */
    @Override
    public boolean isUserMemberOfAnyGroup(String domainName, String userName, String emailAddress, String password, List<String> distinguishedNames,
            List<String> guids, Long customerID) {
        // Group IDs are compared as strings with the guids list. distinguishedNames, email and
        // password are not used. A failed read gives false.
        JSONArray groups = fetch("users/" + userName + "/memberOf", null);
        for (Object group : groups) {
            if (guids != null && guids.contains(String.valueOf(((JSONObject) group).get("id")))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List getAvailableADObjectList(String domainName, int resourceType, List listAttributes, String filter, Long customerID) {
        // listAttributes and customerID are not used. Each returned object becomes one Properties.
        List list = new ArrayList();
        for (Object o : fetch(collection(resourceType), filter)) {
            list.add(toProps(o));
        }
        return list;
    }

    @Override
    public Properties getThisADObjectProperties(String domainName, int resourceType, List listAttributes, String name, Long customerID) {
        JSONArray found = fetch(collection(resourceType), name);
        for (Object o : found) {
            // The name serves as the search term, then the first result whose userPrincipalName
            // (users) or displayName (groups) equals it, ignoring case, wins. With no match, or a
            // null name, an empty Properties is returned.
            if (name != null && name.equalsIgnoreCase(String.valueOf(((JSONObject) o).get(resourceType == 2 ? "userPrincipalName" : "displayName")))) {
                return toProps(o);
            }
        }
        return new Properties();
    }

    @Override
    public boolean validatePassword(String domainName, String userName, String password, Long customerID) {
        // Only error code 0 means the password was accepted.
        return ApiFactoryProvider.getAzureADAccessAPI().validatePasswordWithErrorCode(customerID, domainName, userName, password) == 0;
    }

    @Override
    public void fetchBulkADData(Properties dmDomainProps, boolean doFullSync) throws Exception {
        int[] types = {2, 7};
        for (int i = 0; i < types.length; i++) {
            JSONArray batch = new JSONArray();
            // The whole collection is read whether the sync is full or not. An unset address
            // yields empty batches that are still queued.
            for (Object o : load(collection(types[i]), null)) {
                JSONObject object = (JSONObject) o;
                JSONObject mapped = new JSONObject();
                // The directory id becomes objectGUID. The name comes from userPrincipalName for
                // users and from displayName for groups.
                mapped.put("objectGUID", object.get("id"));
                mapped.put("name", object.get(types[i] == 2 ? "userPrincipalName" : "displayName"));
                mapped.put("displayName", object.get("displayName"));
                mapped.put("mail", object.get("mail"));
                mapped.put("mobile", object.get("mobilePhone"));
                mapped.put("description", object.get("description"));
                batch.add(mapped);
            }
            DirectoryUtil.getInstance().queueDirectoryObjects(dmDomainProps, types[i], batch, i == 0, i == types.length - 1, doFullSync);
        }
    }

    @Override
    public Properties getThisADUserProperties(String domainName, String userName, String password, List listAttributes, Long customerID) {
        // The object is looked up only after the password validates. Otherwise an empty Properties
        // is returned.
        return validatePassword(domainName, userName, password, customerID) ? getThisADObjectProperties(domainName, 2, listAttributes, userName, customerID) : new Properties();
    }

    @Override
    public boolean isADDomainReachable(Properties dmDomainProps) {
        String base = MDMUtil.getSyMParameter("AZURE_GRAPH_URL");
        // No request is made; an address that is set counts as reachable.
        return base != null && !base.trim().isEmpty();
    }

    @Override
    public void postSyncOperations(JSONObject dmDomainProperties, Boolean isFullSync) {
        LOGGER.log(Level.INFO, "Azure directory sync of {0} done", dmDomainProperties.get("NAME"));
    }

    @Override
    public int getResourceType(int resType) {
        return resType == 7 ? 101 : resType;
    }

    @Override
    public JSONArray getGroupOnProps() {
        // Returns null rather than an empty array, so no attribute is named for forming groups.
        return null;
    }

    @Override
    public boolean isCollateRequired() {
        return false;
    }

    @Override
    public Properties preSyncOperations(JSONObject dmDomainProps, int resType, JSONArray directoryData, boolean isFirstList, boolean isLastList) {
        // The data is passed on unchanged, with the batch flags.
        Properties props = new Properties();
        props.put("DirectoryResourceRel", directoryData);
        props.put("FIRST_COUNT", isFirstList);
        props.put("LAST_COUNT", isLastList);
        return props;
    }
}
