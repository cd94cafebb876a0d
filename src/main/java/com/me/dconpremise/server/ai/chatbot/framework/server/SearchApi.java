/*
 * Builds the chatbot's search index: one JSONObject whose keys hold the names or values a user
 * query may refer to. Database-backed getters describe a table, a value column and an optional
 * join or criteria, then hand a SelectQuery to getIndexWithId, which fills a JSONArray from the
 * value column. Fixed-list getters copy the filter names of a FilterModel.ApplicableFilter, while
 * getTargets and getInventoryFilterParams nest the JSON output of internal API handlers. Every
 * getter writes into the object it is given and returns that same object. getIndex opens one
 * Connection, runs all getters on it in turn, and logs failures per getter so the other keys are
 * still filled.
 */
package com.me.dconpremise.server.ai.chatbot.framework.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchApi {
    
    private Logger logger = Logger.getLogger(SearchApi.class.getName());
    /**
     * Shared instance, created on the first getInstance call; getIndex reaches every getter
     * through it.
     */
    private static SearchApi instance;

    /**
     * Describes one database-backed key: rootElementKey is the JSON key written, and
     * valueTable.valueColumn supplies the names put into its array.
     */
    private class SearchableIndex {
        final String rootElementKey;
        final String valueColumn;
        final String valueTable;

        public SearchableIndex(String rootElementKey, String valueTable, String valueColumn) {
            this.rootElementKey = rootElementKey;
            this.valueColumn = valueColumn;
            this.valueTable = valueTable;
        }
    }

    /**
     * Adds the id column selected alongside the value. Its constructor takes the id table and
     * column before the value table and column, unlike the base constructor's order.
     */
    private class SearchableIndexWithId extends SearchableIndex {
        final String idColumn;
        final String idTable;

        public SearchableIndexWithId(String jsonRootElementKey, String idTable, String idColumn, String valueTable, String valueColumn) {
            super(jsonRootElementKey, valueTable, valueColumn);
            this.idColumn = idColumn;
            this.idTable = idTable;
        }
    }

    public static SearchApi getInstance() {
        if (instance == null) {
            instance = new SearchApi();
        }
        return instance;
    }

    /**
     * Inner join from Collection to TaskToCollection on COLLECTION_ID, so only collections linked
     * to a task appear; their COLLECTION_NAME values go under the apd_task key.
     */
    public JSONObject getApdTaskId(JSONObject object, Connection sqlConnection) {
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("apd_task", "TaskToCollection", "TASK_ID", "Collection", "COLLECTION_NAME");

        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        Join apdJoin = new Join("Collection", "TaskToCollection",
                new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
        query.addJoin(apdJoin);
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Fixed-list getters each write the filter names of one FilterModel.ApplicableFilter, with no
     * database access. The key comes from that filter's name field rather than from the method
     * name.
     */
    public JSONObject getHealthStatus(JSONObject object) {
        return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.HEALTH_STATUS);
    }
    
    public JSONObject getPatchStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.PATCH_STATUS);
    }
    public JSONObject getPatchApprovalStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.APPROVAL_STATUS);
    }
    
    public JSONObject getPlatform(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.PLATFORM);
    }		
   
    public JSONObject getPatchScanStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.PATCH_SCAN_STATUS);
    }		
    
    public JSONObject getConfigCreatedBy(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.CREATED_BY);
    }		
    
    public JSONObject getPatchDeploymentStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.DEPLOYMENT_STATUS);
    }		
   
    public JSONObject getConfigurationStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.CONFIG_STATUS);
    }		
    
    public JSONObject getInvLiveStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.LIVE_STATUS);
    }	
   
    public JSONObject getInvScanStatus(JSONObject object) {
    	return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.INV_SCAN_STATUS);
    }	
    
    
    public JSONObject getLicenseType(JSONObject object) {
        return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.SW_TYPE);
    }

    public JSONObject getSwAccessType(JSONObject object) {
        return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.ACCESS_TYPE);
    }

    public JSONObject getSwCompliance(JSONObject object) {
        return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.COMPLIANCE_STATUS);
    }

    /**
     * Lists FULL_NAME of every ManagedComputer row under computer_name; no criteria are set, so
     * all rows are read.
     */
    public JSONObject getResourceName(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("computer_name", "ManagedComputer", "RESOURCE_ID", "ManagedComputer", "FULL_NAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    public JSONObject getSeverityId(JSONObject object) {
        return getSearchObjectFromFilterModel(object, FilterModel.ApplicableFilter.SEVERITY);
    }

    /**
     * Reads UPDATENAME of every UpdateDefinition row under update_type; UPDATEID is the id column
     * but does not reach the output.
     */
    public JSONObject getUpdateType(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("UpdateDefinition"));
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("update_type", "UpdateDefinition", "UPDATEID", "UpdateDefinition", "UPDATENAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    public JSONObject getInvSw(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("software_name", "InvSW", "SOFTWARE_ID", "InvSW", "SOFTWARE_NAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Same table as getInvSw, but only rows whose IS_USAGE_PROHIBITED equals 2 are read, and the
     * names go under prohibited_sw instead of software_name.
     */
    public JSONObject getProhibitedSw(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
        Criteria prohibitedCriteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), Integer.valueOf(2), QueryConstants.EQUAL);
        query.setCriteria(prohibitedCriteria);
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("prohibited_sw", "InvSW", "SOFTWARE_ID", "InvSW", "SOFTWARE_NAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    public JSONObject getHwName(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvHW"));
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("hardware_name", "InvHW", "HW_ID", "InvHW", "HW_NAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * All TEMPLATE_NAME values of DeploymentTemplates go under deployment_policy.
     */
    public JSONObject getDeploymentPolicy(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("deployment_policy", "DeploymentTemplates", "TEMPLATE_ID", "DeploymentTemplates", "TEMPLATE_NAME");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Rows whose ANNOUNCEMENT_ACTION is 4 are left out; the ANNOUNCEMENT_HEADING values of the
     * rest go under announcement.
     */
    public JSONObject getAnnouncements(JSONObject object, Connection sqlConnection) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AnnouncementToolConfig"));
        Criteria criteria = new Criteria(new Column("AnnouncementToolConfig", "ANNOUNCEMENT_ACTION"), Integer.valueOf(4), QueryConstants.NOT_EQUAL, false);
        query.setCriteria(criteria);
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("announcement", "AnnouncementToolConfig", "CONFIG_DATA_ITEM_ID", "AnnouncementToolConfig", "ANNOUNCEMENT_HEADING");
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Task names come from TaskDetails, reached by an inner join on TASK_ID, so only tasks present
     * in both tables are listed.
     */
    public JSONObject getShutdownTasks(JSONObject object, Connection sqlConnection) {
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("shutdown_task", "RemoteShutdownTaskDetails", "TASK_ID", "TaskDetails", "TASKNAME");
        SelectQuery query = new SelectQueryImpl(Table.getTable("RemoteShutdownTaskDetails"));
        Join apdJoin = new Join("RemoteShutdownTaskDetails", "TaskDetails",
                new String[]{"TASK_ID"},
                new String[]{"TASK_ID"}, Join.INNER_JOIN);
        query.addJoin(apdJoin);
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Patch DESCRIPTION values, not a name column, go under patch_name.
     */
    public JSONObject getPatchNames(JSONObject object, Connection sqlConnection) {
        SearchableIndexWithId indexWithId = new SearchableIndexWithId("patch_name", "PatchDetails", "PATCHID", "PatchDetails", "DESCRIPTION");
        SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
        return getIndexWithId(object, indexWithId, query, sqlConnection);
    }

    /**
     * Calls the handler mapped to desktop/serverproperties with a fresh APIRequest that carries
     * the caller's parameters and servlet request and response, then nests its JSONObject output
     * under target. Any exception is logged and the object is returned without that key.
     */
    public JSONObject getTargets(JSONObject object, APIRequest defaultRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("desktop", "serverproperties", "serverproperties");
            APIRequest apiRequest = new APIRequest();
            // The caller's parameter map is passed on as is; a null map becomes an empty HashMap.
            HashMap parametersList = defaultRequest.parameterList != null ? defaultRequest.parameterList : new HashMap();
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(defaultRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(defaultRequest.getHttpServletResponse());

            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            // A handler output that is not a JSONObject throws here and is caught below, so target
            // stays unset.
            jsonObject = (JSONObject) apiUtil.getOutput();
            object.put("target", jsonObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error getting targets", e);
        }
        return object;
    }

    /**
     * Same flow as getTargets, for the inventory/filterparams handler, nesting its output under
     * inventory_params.
     */
    public JSONObject getInventoryFilterParams(JSONObject object, APIRequest defaultRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            APIRequestMapper.createRequestMapper();
            RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "filterparams", "filterparams");
            APIRequest apiRequest = new APIRequest();
            HashMap parametersList = defaultRequest.parameterList != null ? defaultRequest.parameterList : new HashMap();
            apiRequest.setParameterList(parametersList);
            apiRequest.setRequest(request);
            apiRequest.setHttpServletRequest(defaultRequest.getHttpServletRequest());
            apiRequest.setHttpServletResponse(defaultRequest.getHttpServletResponse());

            APIUtil apiUtil = new APIUtil();
            apiUtil.handleMethodInvocation(apiRequest);
            jsonObject = (JSONObject) apiUtil.getOutput();
            object.put("inventory_params", jsonObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error getting targets", e);
        }
        return object;
    }

    /**
     * Adds the index's id and value columns as select columns, sets DISTINCT, runs the query and
     * appends each row's value column to a JSONArray under rootElementKey. The query must already
     * carry the tables, joins and criteria these columns refer to. Returns the passed object.
     */
    private JSONObject getIndexWithId(JSONObject jsonObject, SearchableIndexWithId index, SelectQuery query, Connection sqlConnection) {
        JSONArray array = new JSONArray();
        DataSet s = null;
        Column id = Column.getColumn(index.idTable, index.idColumn);
        Column value = Column.getColumn(index.valueTable, index.valueColumn);
        id.distinct();
        value.distinct();
        query.addSelectColumn(id);
        query.addSelectColumn(value);
        query.setDistinct(true);
        try {
            // The key is set before the query runs. On a failed query it still maps to an empty
            // array, or to the values read before the failure.
            jsonObject.put(index.rootElementKey, array);
            s = RelationalAPI.getInstance().executeQuery(query, sqlConnection);
            if (s != null) {
                while (s.next()) {
                    // Values are read by column name only; the id column is selected but never
                    // copied into the array.
                    array.put(s.getValue(index.valueColumn));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error fetching index info of " + index.rootElementKey, e);
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not close dataset connection - " + e);
            }
        }
        return jsonObject;
    }

    /**
     * Writes applicableFilter.name as the key, mapped to an array holding the name of each entry
     * in applicableFilter.filters, in list order.
     */
    private JSONObject getSearchObjectFromFilterModel(JSONObject object, FilterModel.ApplicableFilter applicableFilter) {
        String rootElementKey = applicableFilter.name;
        JSONArray array = new JSONArray();
        try {
            // The array is attached first and filled afterward; the object holds that same array,
            // so the names still appear under the key.
            object.put(rootElementKey, array);
            for (FilterModel.ApplicableFilter.Filter filter : applicableFilter.filters) {
                array.put(filter.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds the full index into a new JSONObject, running every getter once. The database getters
     * share the one Connection opened here, and the two API getters use apiRequest. If opening the
     * connection fails, the error is logged and the empty object is returned.
     */
    public JSONObject getIndex(APIRequest apiRequest) {
        JSONObject object = new JSONObject();
        // try-with-resources closes the connection after the last getter, including when one
        // throws.
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            long startTime = System.currentTimeMillis();
            SearchApi.getInstance().getApdTaskId(object, conn);
            SearchApi.getInstance().getHealthStatus(object);
            SearchApi.getInstance().getResourceName(object, conn);
            SearchApi.getInstance().getSeverityId(object);
            SearchApi.getInstance().getUpdateType(object, conn);
            SearchApi.getInstance().getInvSw(object, conn);
            SearchApi.getInstance().getProhibitedSw(object, conn);
            SearchApi.getInstance().getHwName(object, conn);
            SearchApi.getInstance().getDeploymentPolicy(object, conn);
            SearchApi.getInstance().getLicenseType(object);
            SearchApi.getInstance().getSwCompliance(object);
            SearchApi.getInstance().getSwAccessType(object);
            SearchApi.getInstance().getAnnouncements(object, conn);
            SearchApi.getInstance().getShutdownTasks(object, conn);
            SearchApi.getInstance().getTargets(object, apiRequest);
            SearchApi.getInstance().getInventoryFilterParams(object, apiRequest);
            SearchApi.getInstance().getPatchNames(object, conn);
            SearchApi.getInstance().getPatchStatus(object);			
            SearchApi.getInstance().getPatchApprovalStatus(object);
            SearchApi.getInstance().getPlatform(object);
            SearchApi.getInstance().getPatchScanStatus(object);
            SearchApi.getInstance().getConfigCreatedBy(object);
            SearchApi.getInstance().getPatchDeploymentStatus(object);	
            SearchApi.getInstance().getConfigurationStatus(object);	    	
            SearchApi.getInstance().getInvLiveStatus(object);
            SearchApi.getInstance().getInvScanStatus(object);
            // Elapsed time in milliseconds covers all getters and is logged at INFO.
            long endTime = System.currentTimeMillis();
            logger.log(Level.INFO, "Total Time Taken to generate the index: " + (endTime - startTime));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error fetching index", e);
        }
        return object;
    }
}
