/*
 * Helpers for the custom group API. Some build JSON success and error envelopes. Two readers query
 * custom groups through CustomGroupingHandler.getCustomGroupsList and flatten the CustomGroup,
 * Resource and CustomGroupExtn rows into maps. Small checks cover group names and incoming
 * requests. Callers reach every method through the shared instance from getInstance, and
 * preRequestCheck returns either an error envelope or null when all checks pass. Both readers log
 * query failures and return whatever they had filled so far.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGroupAPIUtil
{
    private Logger logger = Logger.getLogger("CustomGroupLogger");
    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static CustomGroupAPIUtil instance = null;

    public static CustomGroupAPIUtil getInstance() {
        if (instance == null) {
            instance = new CustomGroupAPIUtil();
        }
        return instance;
    }

    /**
     * Wraps APIUtil's error object as {"operation_status":"error","response":{...}}. When extra
     * data is passed, the whole varargs array goes under extra_info. A JSONException is logged,
     * and the partly built response is still returned.
     */
    public JSONObject getCGErrorResponse(String errorCode, String message, Object... data)
    {
        JSONObject response = new JSONObject();
        JSONObject result = APIUtil.getInstance().getErrorObject(errorCode, message);
        try {
            response.put("operation_status", "error");
            if (data.length > 0) {
                result.put("extra_info", (Object)data);
            }
            response.put("response", (Object)result);
        }
        catch (JSONException e) {
            logger.log(Level.SEVERE, "Error while sending error response[errorCode:" + errorCode + ",message:" + message + ",data:" + data + "]", (Throwable)e);
        }
        return response;
    }
    
    /**
     * Builds {"operation_status":"success","response":{"message":...}}. A result key is added only
     * when exactly one data value is passed, so zero values or two or more give a response with
     * only the message.
     */
    public JSONObject getCGSuccessMessage(final String successMsg, final Object... data) {
        final JSONObject response = new JSONObject();
        final JSONObject result = new JSONObject();
        try {
            response.put("operation_status", (Object)"success");
            result.put("message", (Object)successMsg);
            if (data.length == 1) {
                result.put("result", data[0]);
            }
            response.put("response", (Object)result);
        }
        catch (JSONException e) {
            logger.log(Level.SEVERE, "Error while sending success response[message:" + successMsg + ",data:" + data + "]", (Throwable)e);
        }
        return response;
    }
    
    /**
     * Lists computer and user groups outside the ALL_COMPUTER_GROUP category. A non-null cgName
     * narrows this to that exact name, and null lists all. Each CustomGroup row becomes a map with
     * API key names, and the group's name, domain and timestamps come from the Resource row with
     * the same resource id. On failure the error is logged and the list built so far is returned.
     */
    public List<HashMap<String, Object>> getCGList(final String cgName) {
        final List<HashMap<String, Object>> customGroupList = new ArrayList<HashMap<String, Object>>();
        try {
            Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), (Object)CustomGroupingHandler.ALL_COMPUTER_GROUP, QueryConstants.NOT_EQUAL);
            final Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object)CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER, QueryConstants.EQUAL);
            final Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object)CustomGroupDetails.CUSTOM_GROUP_TYPE_USER, QueryConstants.EQUAL);
            // The combined filter is: category not ALL_COMPUTER_GROUP AND (type computer OR type
            // user).
            cri = cri.and(compTypeCri.or(userTypeCri));
            final List<Column> columns = new ArrayList<Column>();
            columns.add(new Column("CustomGroup", "RESOURCE_ID"));
            columns.add(new Column("CustomGroup", "GROUP_CATEGORY"));
            columns.add(new Column("CustomGroup", "GROUP_TYPE"));
            columns.add(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
            // Kept in a variable because the loop below reuses it to find the Resource row
            // matching each group id.
            final Column resoure_id = new Column("Resource", "RESOURCE_ID");
            columns.add(resoure_id);
            columns.add(new Column("Resource", "NAME"));
            columns.add(new Column("Resource", "DB_ADDED_TIME"));
            columns.add(new Column("Resource", "DB_UPDATED_TIME"));
            if (cgName != null) {
                cri = cri.and(new Criteria(Column.getColumn("Resource", "NAME"), (Object)cgName, QueryConstants.EQUAL));
            }
            final DataObject data = CustomGroupingHandler.getCustomGroupsList(columns, cri);
            if (data != null) {
                final Iterator rows = data.getRows("CustomGroup");
                while (rows.hasNext()) {
                    Row r = (Row)rows.next();
                    final HashMap<String, Object> rowData = new HashMap<String, Object>();
                    final Long cgId = (Long)r.get("RESOURCE_ID");
                    rowData.put("group_id", cgId);
                    final int cgType = (int)r.get("GROUP_TYPE");
                    rowData.put("group_type", this.getCGTypeMsg(cgType));
                    final int cgCategory = (int)r.get("GROUP_CATEGORY");
                    rowData.put("group_category", this.getCGCategroyMsg(cgCategory));
                    // From here r is the group's Resource row, so the fields read below come from
                    // that table.
                    r = data.getRow("Resource", new Criteria(resoure_id, (Object)cgId, QueryConstants.EQUAL));
                    final String domain = (String)r.get("DOMAIN_NETBIOS_NAME");
                    // getCGCategroyMsg reports category 2 as Dynamic. Those groups show "NA"
                    // instead of a domain name.
                    rowData.put("domain_name", (cgCategory == 2) ? "NA" : domain);
                    rowData.put("group_name", r.get("NAME"));
                    rowData.put("group_created_on", r.get("DB_ADDED_TIME"));
                    rowData.put("group_modified_on", r.get("DB_UPDATED_TIME"));
                    customGroupList.add(rowData);
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error while get cg list for cgapi", (Throwable)e);
        }
        return customGroupList;
    }
    
    /**
     * True when SoMHandler reports at least one managed domain. A SyMException is logged and
     * reported as false.
     */
    public boolean haveManagedDomain() {
        try {
            return SoMHandler.getInstance().getAllManagedDomains().size() > 0;
        }
        catch (SyMException e) {
            logger.log(Level.SEVERE, "Exception while getting managed domain", (Throwable)e);
            return false;
        }
    }
    
    /**
     * 1 gives "Computers", 2 gives "Users", and any other type gives an empty string.
     */
    private String getCGTypeMsg(final int type) {
        if (type == 1) {
            return "Computers";
        }
        if (type == 2) {
            return "Users";
        }
        return "";
    }
    
    /**
     * 1 gives "Static", 2 gives "Dynamic", 5 gives "Static Unique", and any other category gives
     * an empty string.
     */
    private String getCGCategroyMsg(final int category) {
        if (category == 1) {
            return "Static";
        }
        if (category == 2) {
            return "Dynamic";
        }
        if (category == 5) {
            return "Static Unique";
        }
        return "";
    }
    
    /**
     * The name must have at least one character and none of ` : ; < > ? * " | & # % /. The \\: in
     * the class is an escaped colon, so a backslash is allowed. "Sales Team" passes, while "a/b"
     * and the empty string fail.
     */
    public boolean isValidCGName(final String cgName) {
        return cgName.matches("[^`\\:;<>?*\"|&#%/]+");
    }
    
    /**
     * Upper-cases each element in place, so the caller's own list changes. A null element throws
     * NullPointerException.
     */
    public void listToUpperCase(final List<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            list.set(i, list.get(i).toUpperCase());
        }
    }
    
    /**
     * The argument must be a JSONArray, because any other type fails the cast. The elements come
     * back as strings, or null when the array is null or empty.
     */
    public String[] getResourceListFromJsonArray(final Object data) throws JSONException {
        String[] result = null;
        final JSONArray array = (JSONArray)data;
        if (array != null && array.length() > 0) {
            result = new String[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                result[i] = array.getString(i);
            }
            return result;
        }
        return null;
    }
    
    /**
     * Looks up a group by exact Resource name. The map uses the column names as keys: id, type,
     * category, editability, domain, name and customer id, plus GROUP_DESCRIPTION when a
     * CustomGroupExtn row exists. Only the first row of each table is read. On failure the error
     * is logged and the map as filled so far is returned.
     */
    public HashMap<String, Object> getCustomGroupDetails(final String customGroupName) {
        final HashMap<String, Object> cgDetail = new HashMap<String, Object>();
        final List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("CustomGroup", "RESOURCE_ID"));
        columns.add(new Column("CustomGroup", "GROUP_CATEGORY"));
        columns.add(new Column("CustomGroup", "GROUP_TYPE"));
        columns.add(new Column("CustomGroup", "IS_EDITABLE"));
        columns.add(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        final Column resoure_id = new Column("Resource", "RESOURCE_ID");
        columns.add(resoure_id);
        final Column name = new Column("Resource", "NAME");
        columns.add(name);
        columns.add(new Column("Resource", "CUSTOMER_ID"));
        columns.add(new Column("CustomGroupExtn", "GROUP_DESCRIPTION"));
        final Criteria criteria = new Criteria(name, (Object)customGroupName, QueryConstants.EQUAL);
        try {
            final DataObject cgData = CustomGroupingHandler.getCustomGroupsList(columns, criteria);
            if (cgData != null) {
                Row r = cgData.getFirstRow("CustomGroup");
                final Long cgId = (Long)r.get("RESOURCE_ID");
                cgDetail.put("RESOURCE_ID", cgId);
                final int cgType = (int)r.get("GROUP_TYPE");
                cgDetail.put("GROUP_TYPE", cgType);
                final int cgCategory = (int)r.get("GROUP_CATEGORY");
                cgDetail.put("GROUP_CATEGORY", cgCategory);
                cgDetail.put("IS_EDITABLE", r.get("IS_EDITABLE"));
                r = cgData.getFirstRow("Resource");
                final String domain = (String)r.get("DOMAIN_NETBIOS_NAME");
                // For category 2 the domain is replaced by String.format on a key with no format
                // specifiers, which returns that key text unchanged.
                cgDetail.put("DOMAIN_NETBIOS_NAME", (cgCategory == 2) ? String.format("desktopcentral.common.not_applicable", new Object[0]) : domain);
                cgDetail.put("NAME", r.get("NAME"));
                cgDetail.put("CUSTOMER_ID", r.get("CUSTOMER_ID"));
                if (cgData.size("CustomGroupExtn") > 0) {
                    r = cgData.getFirstRow("CustomGroupExtn");
                    cgDetail.put("GROUP_DESCRIPTION", r.get("GROUP_DESCRIPTION"));
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error while retriving CGDetails with CGname " + customGroupName, (Throwable)e);
        }
        return cgDetail;
    }
    
    /**
     * Runs three checks in order and returns the error envelope of the first one that fails, or
     * null when all pass. An MSP setup gives 7001. A non-POST request gives 20002, but only when
     * checkList is true. An apiVersion parameter other than "1.2" gives 20026.
     */
    public Object preRequestCheck(final APIRequest apiRequest, final boolean checkList) {
        if (CustomerInfoUtil.getInstance().isMSP()) {
            logger.log(Level.WARNING, "Custom group api is not supported to msp");
            return getInstance().getCGErrorResponse("7001", "Mobile App / API is currently not supported for Desktop Central MSP");
        }
        if (!apiRequest.getHttpServletRequest().getMethod().equalsIgnoreCase("POST") && checkList) {
            return getInstance().getCGErrorResponse("20002", "This method is not permitted");
        }
        final HashMap paramaterList = apiRequest.getParameterList();
        if (!paramaterList.get("apiVersion").equals("1.2")) {
            return getInstance().getCGErrorResponse("20026", "Request API Version is not supported for Custom group");
        }
        return null;
    }
}
