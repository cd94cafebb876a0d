/*
 * Runs one mapped API request and turns the result into output. handleMethodInvocation makes this
 * instance the thread's current one for the length of the call, so a handler reaching getInstance
 * sets error fields on this same object. It then dispatches the request in one of two ways: a
 * request with a view configuration goes to listView, and any other request is called by
 * reflection. After the call, a recorded error code is merged into the output. listView first
 * picks where its SQL comes from, then counts all rows and reads one page of them.
 */
package com.me.devicemanagement.framework.webclient.api.util;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one REST API request: a request mapped to a class and method calls that method with the
 * {@link APIRequest}; a request mapped to a view lists the view's rows, one page at a time,
 * shaped by the view's controller (an SQL or query view of conf/views, else the view's stored query). A handler reports a failure through
 * {@code getInstance().setErrorCode/setErrorMessage}, which the output then carries.
 */
public class APIUtil {

    private static final Logger LOGGER = Logger.getLogger(APIUtil.class.getName());
    /**
     * Each thread starts with its own default instance, so getInstance never returns null, even
     * outside handleMethodInvocation.
     */
    private static final ThreadLocal<APIUtil> CURRENT = ThreadLocal.withInitial(APIUtil::new);

    private Object output;
    private String errorCode;
    private String errorMessage;

    public APIUtil() {
    }

    /** The instance of the request running on this thread. */
    public static APIUtil getInstance() {
        return CURRENT.get();
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getOutput() {
        return output;
    }

    /**
     * Besides error_code and error_description, the object carries status "error", so it can stand
     * as a whole answer. If a put fails, the failure is logged and the partly filled object is
     * returned.
     */
    public JSONObject getErrorObject(String code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("error_code", code);
            error.put("error_description", message);
            error.put("status", "error");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot build error object", e);
        }
        return error;
    }

    /** True when every resource of the list belongs to the customer (asked of the product's API implementation). */
    public boolean isResourcesManagedByCustomer(String customerID, List resourceIDList) throws Exception {
        // When no product implementation is registered, the check below compares row counts. For
        // ids [5, 7] and customer 1, the answer is true only when both Resource rows carry
        // CUSTOMER_ID 1. A list that repeats an id, such as [5, 5], expects two rows but finds
        // one, so the answer is false. A null or empty list gives true.
        DMApi api = (DMApi) ApiFactoryProvider.getImplClassInstance("DM_API_CLASS");
        if (api != null) {
            return api.isResourcesManagedByCustomer(customerID, resourceIDList);
        }
        if (resourceIDList == null || resourceIDList.isEmpty()) {
            return true;
        }
        Long[] ids = new Long[resourceIDList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.valueOf(String.valueOf(resourceIDList.get(i)));
        }
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), ids, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerID), QueryConstants.EQUAL));
        DataObject dobj = SyMUtil.getPersistence().get("Resource", crit);
        return dobj.size("Resource") == ids.length;
    }

    public void handleMethodInvocation(APIRequest apiRequest) throws Exception {
        // The previous instance is kept and put back in the finally block, so a nested call
        // restores the outer call's instance.
        APIUtil previous = CURRENT.get();
        CURRENT.set(this);
        // Cleared so that an instance used again does not carry over the last call's error.
        errorCode = null;
        errorMessage = null;
        try {
            RequestMapper.Entity.Request request = apiRequest.getRequest();
            if (request == null) {
                output = getErrorObject("1001", "Unknown API request");
                return;
            }
            HashMap params = apiRequest.getParameterList();
            // The entity parameter defaults to the mapped URI, unless the caller already put one
            // in the list.
            if (params != null && params.get("entity") == null) {
                params.put("entity", request.getUri());
            }
            if (request.getViewConfiguration() != null) {
                output = listView(apiRequest, request.getViewConfiguration(), request.getClassName());
            } else {
                // A new handler is made on every call. The handler class needs a public
                // no-argument constructor and a public method that takes an APIRequest.
                Object handler = Class.forName(request.getClassName()).getDeclaredConstructor().newInstance();
                Method method = handler.getClass().getMethod(request.getMethodName(), APIRequest.class);
                try {
                    output = method.invoke(handler, apiRequest);
                } catch (InvocationTargetException e) {
                    // Unwrapped so that callers see the handler's own exception. A cause that is
                    // not an Exception is rethrown still wrapped.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
            // A JSONObject output gets error_code, error_description and status added to it,
            // replacing any keys of the same name. Any other output is replaced by the error
            // object.
            if (errorCode != null) {
                JSONObject error = getErrorObject(errorCode, errorMessage);
                if (output instanceof JSONObject) {
                    for (String key : JSONObject.getNames(error)) {
                        ((JSONObject) output).put(key, error.get(key));
                    }
                } else {
                    output = error;
                }
            }
        } finally {
            CURRENT.set(previous);
        }
    }

    /** Lists one page of the view's rows as JSON objects keyed by column name, setting the request's total. */
    private JSONArray listView(APIRequest apiRequest, RequestMapper.Entity.Request.ViewConfiguration view, String className) throws Exception {
        // The controller is the view's controller, else the request's className, else the base
        // ApiViewController.
        String controllerName = view.getController() != null ? view.getController() : className;
        Object controller = controllerName != null ? Class.forName(controllerName).getDeclaredConstructor().newInstance() : new ApiViewController();
        String viewSQL = null;
        ViewContext viewCtx = null;
        try {
            // A view missing from conf/views throws IllegalArgumentException here. viewCtx then
            // stays null, and the view is read from its stored configuration below.
            viewCtx = ViewContext.getViewContext(view.getCvName(), apiRequest.getHttpServletRequest());
            viewSQL = viewCtx.getModel().get("sql");
        } catch (IllegalArgumentException notInConf) {
            LOGGER.log(Level.FINE, "View {0} is not in conf/views", view.getCvName());
        }
        String sql;
        // There are three routes. An SQL view with an SQL controller fills the view's SQL. A table
        // view with an ApiViewController builds the table's SelectQuery. Otherwise the view is
        // looked up in CustomViewConfiguration, and its stored query is used.
        if (viewSQL != null && controller instanceof ApiSQLViewController) {
            ApiSQLViewController sqlController = (ApiSQLViewController) controller;
            sql = sqlController.setVariableValues(apiRequest, viewSQL) + sqlController.getSortString(apiRequest);
        } else if (viewCtx != null && viewCtx.getModel().get("table") != null && controller instanceof ApiViewController) {
            ApiViewController viewController = (ApiViewController) controller;
            SelectQuery query = new TableRetrieverAction().getSelectQuery(view.getCvName(), viewCtx);
            query = viewController.updateSelectQuery(query, apiRequest);
            query = viewController.setCriteria(query, apiRequest);
            sql = RelationalAPI.getInstance().getSelectSQL(query);
        } else {
            DataObject cvDO = SyMUtil.getPersistence().get("CustomViewConfiguration",
                    new Criteria(Column.getColumn("CustomViewConfiguration", "CVNAME"), view.getCvName(), QueryConstants.EQUAL));
            if (cvDO.isEmpty()) {
                throw new Exception("No view named " + view.getCvName());
            }
            Object queryID = cvDO.getFirstRow("CustomViewConfiguration").get("QUERYID");
            // An SQL controller reads the stored SQL text from ACSQLString; any other controller
            // shapes the stored SelectQuery.
            if (controller instanceof ApiSQLViewController) {
                DataObject sqlDO = SyMUtil.getPersistence().get("ACSQLString", new Criteria(Column.getColumn("ACSQLString", "QUERYID"), queryID, QueryConstants.EQUAL));
                Row sqlRow = sqlDO.getFirstRow("ACSQLString");
                ApiSQLViewController sqlController = (ApiSQLViewController) controller;
                sql = sqlController.setVariableValues(apiRequest, (String) sqlRow.get("SQL")) + sqlController.getSortString(apiRequest);
            } else {
                ApiViewController viewController = (ApiViewController) controller;
                SelectQuery query = QueryUtil.getSelectQuery((Long) queryID);
                query = viewController.updateSelectQuery(query, apiRequest);
                query = viewController.setCriteria(query, apiRequest);
                // The stored range is cleared, so the only paging applied is the LIMIT and OFFSET
                // below.
                query.setRange(null);
                sql = RelationalAPI.getInstance().getSelectSQL(query);
            }
        }
        // Both values are raised to at least 1: a pagelimit of 0 becomes 1. Page 3 with limit 25
        // gives OFFSET 50.
        int limit = Math.max(1, apiRequest.getPageLimit());
        int page = Math.max(1, apiRequest.getPageIndex());
        JSONArray rows = new JSONArray();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // The total counts the whole result, before paging, by wrapping the SQL as a derived
            // table named api_view.
            try (PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM (" + sql + ") api_view");
                 ResultSet rs = count.executeQuery()) {
                apiRequest.setTotalRecords(rs.next() ? rs.getInt(1) : 0);
            }
            // LIMIT and OFFSET are appended to the SQL and bound as parameters.
            try (PreparedStatement ps = conn.prepareStatement(sql + " LIMIT ? OFFSET ?")) {
                ps.setInt(1, limit);
                ps.setInt(2, (page - 1) * limit);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        JSONObject row = new JSONObject();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            Object value = rs.getObject(i);
                            // Keys are the column labels in lower case. A SQL NULL is stored as
                            // JSONObject.NULL, so its key stays in the row.
                            row.put(meta.getColumnLabel(i).toLowerCase(), value == null ? JSONObject.NULL : value);
                        }
                        rows.put(row);
                    }
                }
            }
        }
        return rows;
    }
}
