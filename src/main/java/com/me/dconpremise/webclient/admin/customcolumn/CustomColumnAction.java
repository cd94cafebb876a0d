/*
 * Handles the admin screens and requests for user-defined columns on computer and software records
 * as a Struts dispatch action. Requests can render pages, add, modify or delete columns and user
 * data types, check names, set per-record values, upload or download files, and bulk-import values
 * from CSV. The add, modify and delete handlers parse a JSON request parameter, fill in the fields
 * CustomColumnHandler expects, write a JSON STATUS/MESSAGE reply and record an event through
 * addActionLogViewerForCustomColumn. The CSV import runs getCSVFile, then
 * saveResourceDetails(List, Long) to map headers and resolve each row's record, then
 * saveResourceDetails(Long, Hashtable) to insert or update one row. File upload and download build
 * the same per-customer folder path and check it with isInsideFolder. The class keeps no
 * per-request state; only a static logger is shared.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.onpremise.server.admin.CustomColumnHandler;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * DispatchAction calls the public method whose name matches the value of the request parameter
 * named in the action mapping, so each public method with the (mapping, form, request, response)
 * signature is a separate endpoint. A method that returns null tells Struts the response is
 * already written and no forward is needed.
 */
public class CustomColumnAction extends DispatchAction {

    /**
     * Static so the static CSV helpers and the instance handlers log through the same logger.
     */
    private static Logger logger = Logger.getLogger(CustomColumnAction.class.getName());
    
    /**
     * Renders the main custom column page with the admin tab selected and the current user data
     * types embedded as a JSON string. Unlike the JSON endpoints, a failure here is logged and
     * rethrown wrapped in a RuntimeException, so the container's error handling shows it instead
     * of an empty page.
     */
    public ActionForward showCustomColumnPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	try {
    		// The same array drives two attributes: a boolean telling the page whether any custom
    		// type exists, and its serialized form for the page to list.
    		JSONArray dataTypeArr = CustomColumnHandler.getDataTypes("CUSTOMDATATYPE", "DATATYPE");
	        setAdminTab(request);
	        // Both filters are turned off as string attributes, so the page shows the column list
	        // without customer segmentation.
	        request.setAttribute("customersegmentation", "false");
	        request.setAttribute("disablecustomerfilter","true");
	        request.setAttribute("containsCustomDataType", !dataTypeArr.isEmpty());
	        request.setAttribute("customDTList", dataTypeArr.toString());
	        return mapping.findForward("customColumnPage");
    	}catch (Exception ex) {
    		logger.log(Level.SEVERE, "Error occured in showCustomColumnPage:", ex);
    		throw new RuntimeException(ex);
    	}
    }

    /**
     * Prepares the add or modify form. The optional columnDetails JSON is enriched with a PII flag
     * and, when the request comes from a view, with that view's base entity, then all inputs are
     * handed back to the page as string attributes.
     */
    public ActionForward showAddOrModifyCustomColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String actionToCall = request.getParameter("actionFor");
    	String columnDetailsStr = request.getParameter("columnDetails");
    	String prePopulate = request.getParameter("prePopulate");
    	JSONParser parser = new JSONParser();
    	// An absent parameter gives an empty object. A parameter holding JSON that is not an
    	// object fails the cast, and because this runs outside any try block the exception leaves
    	// the action.
    	JSONObject columnDetails = columnDetailsStr != null ? (JSONObject) (parser.parse(columnDetailsStr)) : new JSONObject();
    	JSONObject customColumnDetails = CustomColumnUtil.getCustomColumnJSON();
    	JSONArray dataTypeArr = CustomColumnHandler.getDataTypes("CUSTOMDATATYPE", "DATATYPE");
        // Null when the request carries no viewName parameter, which skips the base entity
        // override below.
        String viewName = request.getParameterMap().containsKey("viewName") ? request.getParameter("viewName") : null;
    	request.setAttribute("customColumnDetails", customColumnDetails.toString());
        String tableName = (String) columnDetails.get("baseEntity");
        String actualColumnName = (String) columnDetails.get("actualColumnName");
        // The PII lookup key is "table.column". With an empty columnDetails both parts are null
        // and the key becomes "null.null". Any exception from the check is logged at INFO and
        // isPII is simply not set, so the form still opens.
        try {
            Boolean isPII = CustomColumnUtil.checkForPII (tableName + "." + actualColumnName, null);
            columnDetails.put("isPII",isPII);
        } catch (Exception e) {
            logger.log(Level.INFO,"No such Column in the Table Exists",e);
        }
        if (prePopulate != null) {
        	request.setAttribute("prePopulate", prePopulate);
        }
	    // This runs after the PII check, so the check always used the baseEntity the client sent,
	    // while the form receives the entity resolved from the view. If the view maps to no
	    // entity, the original value is kept and requestFromView is not set.
	    if (viewName != null) {
	        String baseEntity = CustomColumnUtil.getBaseEntityWithViewName(viewName);
	        if (baseEntity != null) {
	        	columnDetails.put("baseEntity", baseEntity);
	        	request.setAttribute("requestFromView", viewName);
	        }
	    }
    	request.setAttribute("actionToCall", actionToCall);
    	request.setAttribute("columnDetails", columnDetails.toString());
    	request.setAttribute("availDataType", dataTypeArr.toString());
    	return mapping.findForward("addCustomColumn");
    }
    
    /**
     * Sets the navigation state shared by the admin pages. selectedTab goes into the session, so
     * it lasts beyond this request, while the tree element and demo flags are request attributes.
     */
    private void setAdminTab(HttpServletRequest request) {
        request.getSession().setAttribute("selectedTab","Admin");
        request.setAttribute("selectedTreeElem","customColumn");
        // The demo flag is turned into the string "true" or "false" because the page reads it as a
        // string attribute; the message is set only in the "true" case.
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if(isDemoMode.equals("true")){
        	request.setAttribute("demoModeMessage", "Running in restricted Mode");
        }
    }

    /**
     * Turns the add-column form into the definition CustomColumnHandler.addCustomColumn stores,
     * then replies with JSON. Any exception, including a bad size or a missing dataType, produces
     * STATUS FAILURE with a fixed message instead of an error page.
     */
    public ActionForward addCustomColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jsonObj = new JSONObject();
        try {
            String columnDetailsStr = request.getParameter("columnDetails");
            JSONParser parser = new JSONParser();
            JSONObject columnDetails = (JSONObject) (parser.parse(columnDetailsStr));
            String tableName = (String) columnDetails.get("tableName");
            String columnName = (String) columnDetails.get("columnName");
            String extendedDataTypeName = (String)columnDetails.get("dataType");
            String maxSize = (String)columnDetails.get("size");
            String defaultValue = (String)columnDetails.get("defaultValue");
            String requestFromView = (String)columnDetails.get("requestFromView");
            // "File" (any case) is stored as a CHAR column edited through modifyCustomColumnFile.
            // Every other type passes through unchanged and is edited through
            // modifyCustomColumnValue. For example, dataType "file" gives actualDataType "CHAR"
            // and ExtendedDataTypeName "file", while "INTEGER" keeps "INTEGER" in both. A null
            // dataType throws here and ends in FAILURE.
            String actionName = extendedDataTypeName.equalsIgnoreCase("File") ? "modifyCustomColumnFile" : "modifyCustomColumnValue";
            String actualDataType = extendedDataTypeName.equalsIgnoreCase("File") ? "CHAR" : extendedDataTypeName; 
            
            // The client's dataType is replaced by the storage type, so the type the user picked
            // survives only in ExtendedDataTypeName.
            columnDetails.put("dataType",actualDataType);
            columnDetails.put("ExtendedDataTypeName", extendedDataTypeName);
            // size must be a decimal string. For example, "50" gives 50, while null or "abc" makes
            // parseInt throw, which is caught below as a failure.
            columnDetails.put("maxSize", Integer.parseInt(maxSize));
            columnDetails.put("tableAlias", tableName);
            columnDetails.put("sortEnabled",true);
            columnDetails.put("searchEnabled",true);
            // File columns keep sorting but turn off search and are marked with columnType "file",
            // so file values are not searched like text.
            if (actionName.equalsIgnoreCase("modifyCustomColumnFile")) {
            	columnDetails.put("searchEnabled",false);
            	columnDetails.put("columnType", "file");
            }
            // Fixed display settings added to every new column: the cell text is trimmed to 25
            // characters, and the transformer class and cell renderers named here are stored with
            // the column definition.
            columnDetails.put("trimLength",25);
            columnDetails.put("trimMsgLink","showMessageOnTextMouseOver");
            columnDetails.put("defaultText",defaultValue);
            columnDetails.put("actionName",actionName);
            columnDetails.put("transformer","com.me.dconpremise.webclient.admin.customcolumn.CustomColumnTransformer");
            columnDetails.put("emberProperties","{\"tableCellView\" : \"desktop-central/table-view/cell-renderer/custom-column-cell\",\"headerCellView\" : \"desktop-central/table-view/cell-renderer/custom-column-header-cell\"}");
            	// Builds a map from every view bound to this table to its visibility. When the add
            	// came from no view (null or blank requestFromView), every view shows the column;
            	// otherwise only the matching view, compared ignoring case, does. For example,
            	// views [A, B] with requestFromView "b" give {A:false, B:true}. A null list gives
            	// an empty map.
            	JSONArray viewNamesList = CustomColumnUtil.getAssociatedViewsForBaseEntity(tableName);
		        Boolean visible = true;
		        JSONObject viewsJSON = new JSONObject();
		        for (int viewIdx = 0; viewNamesList != null && viewIdx < viewNamesList.size(); viewIdx++) {
	            	String viewName = (String) viewNamesList.get(viewIdx);
	    	        visible = (requestFromView == null) || requestFromView.trim().isEmpty() || viewName.equalsIgnoreCase(requestFromView) ;
	    	        viewsJSON.put(viewName, visible);
		        }
            columnDetails.put("viewName",viewsJSON);
            // The creator's ID comes from the logged-in session, not from the request.
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            columnDetails.put("userID",userID);
            CustomColumnHandler.addCustomColumn(columnDetails);
            jsonObj.put("STATUS", "SUCCESS");
            // Tells the client which view to reload: the requesting view when one was given,
            // otherwise "CustomColumnView".
            String viewNameToRefresh = (requestFromView != null && !requestFromView.trim().isEmpty() ) ? requestFromView : "CustomColumnView";
            jsonObj.put("VIEWNAME", viewNameToRefresh);
            jsonObj.put("MESSAGE", I18N.getMsg("dc.customcolumn.addCustomColSuccess", new Object[]{columnName}));
            
            // The event is recorded after the reply fields are set. The helper catches its own
            // errors, so a logging failure cannot turn a success into a failure.
            addActionLogViewerForCustomColumn(EventConstant.ADD_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.addCustomColSuccess", new Object[]{columnName}), request);
        } catch(Exception e) {
        	logger.log(Level.SEVERE,"Exception in addCustomColumn"+e);
        	jsonObj.put("STATUS","FAILURE");
        	jsonObj.put("MESSAGE","Problem in adding Custom Column");
        	
        	addActionLogViewerForCustomColumn(EventConstant.ADD_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.addCustomColFailure", new Object[]{}), request);
        }
       	// Both outcomes go out as one JSON line; returning null keeps Struts from forwarding after
       	// the body is written.
       	response.addHeader("Content-Type","application/json");
       	response.getWriter().println(jsonObj.toString());
        return null;
    }

    /**
     * Creates a user data type from the dataTypeDetails JSON and replies with STATUS, MESSAGE, the
     * stored DATATYPE name and the VIEWNAME echoed back (null when the client sent none). Any
     * exception, including a missing allowed value list, yields FAILURE.
     */
    public ActionForward addCustomDataType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jsonObj = new JSONObject();
        try {
            String columnDetailsStr = request.getParameter("dataTypeDetails");
            JSONParser parser = new JSONParser();
            JSONObject addCustomDataTypeJObj = (JSONObject) (parser.parse(columnDetailsStr));
            String dataTypeName = (String) addCustomDataTypeJObj.get("dataTypeName");
            // Upper-casing with Locale.ENGLISH keeps the stored name the same whatever the
            // server's default locale. For example, "priority" becomes "PRIORITY" even on a
            // Turkish locale, where the default upper-casing of "i" differs.
            dataTypeName = dataTypeName.toUpperCase(Locale.ENGLISH);
            String baseType = (String)addCustomDataTypeJObj.get("baseType");
            String dataTypeSize = (String)addCustomDataTypeJObj.get("dataTypeSize");
            String dataTypeDefaultValue = (String)addCustomDataTypeJObj.get("dataTypeDefaultValue");
            String dataTypeAllowedValueList = (String)addCustomDataTypeJObj.get("dataTypeAllowedValue");
            String requestFromView = (String)addCustomDataTypeJObj.get("requestFromView");
            // The allowed values arrive as one comma-separated string and are stored as an array.
            // For example, "Low,Medium,High" gives three entries. Entries are not trimmed, so "a,
            // b" yields "a" and " b". A null string throws here.
            String[] dataTypeAllowedValue = dataTypeAllowedValueList.split(",");
            addCustomDataTypeJObj.put("dataTypeName", dataTypeName);
            addCustomDataTypeJObj.put("baseType", baseType);
            addCustomDataTypeJObj.put("dataTypeSize", dataTypeSize);
            addCustomDataTypeJObj.put("dataTypeDefaultValue", dataTypeDefaultValue);
            // Replaces the string under this key with the array, so the handler receives String[]
            // instead of the raw text.
            addCustomDataTypeJObj.put("dataTypeAllowedValue", dataTypeAllowedValue);
            CustomColumnHandler.addCustomDataType(addCustomDataTypeJObj);
            // Here the event is recorded before the reply fields are set. It uses the upper-cased
            // name, so the log and the reply show the stored form.
            addActionLogViewerForCustomColumn(EventConstant.ADD_CUSTOM_DATATYPE, I18N.getMsg("dc.customcolumn.addCustomDataTypeSuccess", new Object[]{dataTypeName}), request);
            jsonObj.put("STATUS", "SUCCESS");
            jsonObj.put("MESSAGE", I18N.getMsg("dc.customcolumn.addCustomDataTypeSuccess", new Object[]{dataTypeName}));
            jsonObj.put("DATATYPE",dataTypeName);
            jsonObj.put("VIEWNAME",requestFromView);
              
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception in addCustomDataType:"+e);
            jsonObj.put("STATUS","FAILURE");
            jsonObj.put("MESSAGE","Problem in adding Custom DataType");
            addActionLogViewerForCustomColumn(EventConstant.ADD_CUSTOM_DATATYPE, I18N.getMsg("dc.customcolumn.addCustomDataTypeFailure", new Object[]{}), request);            
        }
        response.addHeader("Content-Type","application/json");
        response.getWriter().println(jsonObj.toString());
        return null;
    }
    
    /**
     * Updates an existing column from the columnDetails JSON and replies with JSON in the same
     * shape as addCustomColumn.
     */
    public ActionForward modifyCustomColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String displayMsg = "";
        JSONObject jsonObj = new JSONObject();
        try {
            String columnDetailsStr = request.getParameter("columnDetails");
            JSONParser parser = new JSONParser();
            JSONObject columnDetails = (JSONObject) (parser.parse(columnDetailsStr));
            String columnName = (String)columnDetails.get("columnName");
            String maxSize = (String)columnDetails.get("size");
            // Unlike addCustomColumn, the originating view comes from its own request parameter
            // and overwrites any requestFromView inside the JSON, including with null when the
            // parameter is absent.
            String requestFromView = request.getParameter("requestFromView");
            // The same numeric rule as in add applies: a missing or non-numeric size throws and
            // the reply reports FAILURE.
            columnDetails.put("maxSize", Integer.parseInt(maxSize));
            columnDetails.put("requestFromView", requestFromView);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            columnDetails.put("userID",userID);
            CustomColumnHandler.modifyCustomColumn(columnDetails);
            jsonObj.put("STATUS", "SUCCESS");
            String viewNameToRefresh = (requestFromView != null && !requestFromView.trim().isEmpty() ) ? requestFromView : "CustomColumnView";
            jsonObj.put("VIEWNAME", viewNameToRefresh);
            jsonObj.put("MESSAGE", I18N.getMsg("dc.customcolumn.modifyCustomColSuccess", new Object[]{columnName}));
            addActionLogViewerForCustomColumn(EventConstant.MODIFY_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.modifyCustomColSuccess", new Object[]{columnName}), request);            
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception in modifyCutsomColumn:",e);
            jsonObj.put("STATUS","FAILURE");
            jsonObj.put("MESSAGE","Problem in modifying Custom Column");
            addActionLogViewerForCustomColumn(EventConstant.MODIFY_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.modifyCustomColFailure", new Object[]{}), request);            
        }
        response.addHeader("Content-Type","application/json");
        response.getWriter().println(jsonObj.toString());
        return null;
    }
    /**
     * Deletes a column identified by plain request parameters instead of JSON. column_name is the
     * stored column, while column_display_name is used only in the messages.
     */
    public ActionForward deleteCustomColumn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject deleteCustomColumnJObj = new JSONObject();
            String tableName = request.getParameter("table_name");
            String actualColumnName = request.getParameter("column_name");
            String columnName = request.getParameter("column_display_name");
            deleteCustomColumnJObj.put("tableName", tableName);
            deleteCustomColumnJObj.put("columnName", columnName);
            deleteCustomColumnJObj.put("actualColumnName", actualColumnName);
            // Every view bound to the table is passed along with the request, so the handler gets
            // the full list of views that show columns of this table.
            JSONArray associatedViews = CustomColumnUtil.getAssociatedViewsForBaseEntity(tableName); 
            deleteCustomColumnJObj.put("viewName", associatedViews);
            CustomColumnHandler.deleteCustomColumn(deleteCustomColumnJObj);
            jsonObj.put("STATUS", "SUCCESS");
            jsonObj.put("MESSAGE", I18N.getMsg("dc.customcolumn.deleteCustomColSuccess", new Object[]{columnName}));
            addActionLogViewerForCustomColumn(EventConstant.DELETE_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.deleteCustomColSuccess", new Object[]{columnName}), request);            
            
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception in deleteCustomColumn:"+e);
            jsonObj.put("STATUS","FAILURE");
            jsonObj.put("MESSAGE","Problem in deleting the Custom Column");
            addActionLogViewerForCustomColumn(EventConstant.DELETE_CUSTOM_COLUMN, I18N.getMsg("dc.customcolumn.deleteCustomColFailure", new Object[]{}), request);            
        }
        // This handler sets the content type through setContentType and not addHeader as the other
        // JSON replies do; both send the same header.
        response.setContentType("application/JSON");
        response.getWriter().println(jsonObj.toString());
        return null;
    }

    /**
     * Returns a user data type's definition as JSON with DATA_TYPE, BASE_TYPE, SIZE, DEFAULT_VALUE
     * and ALLOWED_VALUES. The body is written only when the type has a non-empty allowed value
     * list; otherwise, or on any exception, the response is left empty.
     */
    public ActionForward getDetailsOfUDT(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String dataType = request.getParameter("dataType");
            DataTypeDefinition dt = DataTypeManager.getDataType(dataType);
            List allowedValList = dt.getAllowedValues().getValueList();
            JSONObject dataTypeDetails = new JSONObject();
            dataTypeDetails.put("DATA_TYPE",dt.getDataType());
            dataTypeDetails.put("BASE_TYPE",dt.getBaseType());
            dataTypeDetails.put("SIZE",dt.getMaxLength());
            dataTypeDetails.put("DEFAULT_VALUE",dt.getDefaultValue());
            if (allowedValList != null  && !allowedValList.isEmpty()){
                // Copies the list item by item into a JSONArray so json-simple serializes it as a
                // JSON array.
                Iterator availItr = allowedValList.iterator();
                JSONArray allowedVal = new JSONArray();
                while(availItr.hasNext()){
                        allowedVal.add(availItr.next());
                }
                dataTypeDetails.put("ALLOWED_VALUES", allowedVal);
                response.setContentType("application/JSON");
                response.getWriter().write(dataTypeDetails.toString());            
             }
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception while getting details of UDT:"+e);
        }
        return null;
    }
    /**
     * Answers whether a display name can be used in a table. The JSON is parsed before the try
     * block, so malformed input propagates out of the action, while lookup failures are only
     * logged and leave the body empty.
     */
    public ActionForward checkColumnNameAlreadyExists(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject outputJSON = new JSONObject();
        String columnDetailsStr = request.getParameter("columnDetails");
        JSONParser parser = new JSONParser();
        JSONObject columnDetails = (JSONObject) (parser.parse(columnDetailsStr));
        String tableName = (String)columnDetails.get("tableName");
        String columnName = (String)columnDetails.get("columnName");
        try {
             // isExists carries whatever isDisplayNameAvailable returns, so the client must read
             // the flag in that method's sense.
             outputJSON.put("isExists", CustomColumnHandler.isDisplayNameAvailable(tableName, columnName));
             response.addHeader("Content-Type","application/JSON");
             response.getWriter().print(outputJSON);
        }catch(Exception e){
             logger.log(Level.SEVERE,"Exception while Checking column name already exists:"+e);
        }      
        return null;
    }
    
    /**
     * Same pattern as checkColumnNameAlreadyExists for data type names: parse errors propagate,
     * lookup errors leave the body empty, and isExists carries isDataTypeAvailable's result.
     */
    public ActionForward checkUDTNameAlreadyExists(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject outputJSON = new JSONObject();
        String dataTypeDetailsStr = request.getParameter("dataTypeDetails");
        JSONParser parser = new JSONParser();
        JSONObject dataTypeDetails = (JSONObject) (parser.parse(dataTypeDetailsStr));
        String dataTypeName = (String)dataTypeDetails.get("dataTypeName");
        try {
             outputJSON.put("isExists", CustomColumnHandler.isDataTypeAvailable(dataTypeName));
             response.addHeader("Content-Type","application/JSON");
             response.getWriter().print(outputJSON);
        }catch(Exception e){
             logger.log(Level.SEVERE,"Exception while Checking column name already exists:"+e);
        }      
        return null;
    }
    /**
     * Returns a user data type's allowed values as plain text, each followed by a comma. For
     * example, [Low, High] is written as "Low,High," followed by a line break. An empty or missing
     * list, or any exception, writes nothing.
     */
    public ActionForward getAllowedValuesOfUDT(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String dataType = request.getParameter("dataType");
            DataTypeDefinition dt = DataTypeManager.getDataType(dataType);
            List temp = dt.getAllowedValues().getValueList();
            String responseText = "";
            if (temp != null && !temp.isEmpty()){
                Iterator availItr = temp.iterator();
                while (availItr.hasNext()){
                        responseText += availItr.next()+",";
                }
                PrintWriter output = response.getWriter();
                output.println(responseText);        
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception while getting allowed values of UDT:"+e);
        }
    return null;
    }
    
    /**
     * Looks up the stored maximum size of a column by column name and table name, joining
     * ColumnDetails to TableDetails on TABLE_ID, and writes it as plain text.
     */
    public ActionForward getLengthOfUDT(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
         
         try{
                
                 String columnname = request.getParameter("columnName");
                 String tablename = request.getParameter("tableName");
                 SelectQuery selectQuery = new SelectQueryImpl(new Table("ColumnDetails"));
                 // The two criteria are ANDed below, so a column name is matched only within the
                 // named table.
                 Criteria criteria1 = new Criteria(new Column("ColumnDetails","COLUMN_NAME"),columnname,QueryConstants.EQUAL,false);
                 Criteria criteria2 = new Criteria(new Column("TableDetails","TABLE_NAME"),tablename,QueryConstants.EQUAL,false);
                 criteria1 = criteria1.and(criteria2);
                 Join roleJoin = new Join("ColumnDetails","TableDetails",
                                new String[] {"TABLE_ID"},
                                new String[] {"TABLE_ID"},
                                Join.INNER_JOIN);
                 selectQuery.addJoin(roleJoin);
                 selectQuery.addSelectColumn(new Column("ColumnDetails","COLUMN_ID"));
                 selectQuery.addSelectColumn(new Column("ColumnDetails","TABLE_ID"));        
                 selectQuery.addSelectColumn(new Column("ColumnDetails","COLUMN_NAME"));
                 selectQuery.addSelectColumn(new Column("ColumnDetails","MAX_SIZE"));
                 selectQuery.addSelectColumn(new Column("TableDetails","TABLE_ID"));        
                 selectQuery.addSelectColumn(new Column("TableDetails","TABLE_NAME"));
                 selectQuery.setCriteria(criteria1);
                 // Starts as an empty string so a request with no matching column still gets an
                 // empty line back.
                 String size = "";
                 DataObject dataObject = DataAccess.get(selectQuery);
                 if (!dataObject.isEmpty()){
                 // Only one ColumnDetails row is read. A MAX_SIZE of 50 prints "50", and a null
                 // MAX_SIZE prints "null" because String.valueOf receives a null Integer as an
                 // Object.
                 Row loginrow = dataObject.getRow("ColumnDetails");
                 size = String.valueOf((Integer)loginrow.get("MAX_SIZE"));                        
                 }
                PrintWriter output = response.getWriter();
                output.println(size);
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception while getting length of UDT:"+e);
        }
    return null;
    }
    
    
    /**
     * Sets one column's value on several records at once. The response body stays empty on success
     * and on failure; only the success event is recorded, and errors go to the log.
     */
    public ActionForward modifyCustomColumnValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		try {
            JSONObject modifyCustomColumnJObj = new JSONObject();
            String resourceName = request.getParameter("resourceName");
            String selectedResources = request.getParameter("selectedResources");
            // selectedResources is a comma-separated ID list kept as strings. For example,
            // "101,102" becomes ["101","102"]. A missing parameter throws here, so nothing is
            // saved.
            String[] selectedResourcesArray = selectedResources.split(",");
            String customColumnValue = request.getParameter("customColumnValue");
            String columnName = request.getParameter("columnName");
            String tableName = request.getParameter("tableName");
            modifyCustomColumnJObj.put("resourceName", resourceName);
            modifyCustomColumnJObj.put("selectedResources", selectedResourcesArray);
            modifyCustomColumnJObj.put("customColumnValue", customColumnValue);
            modifyCustomColumnJObj.put("columnName", columnName);
            modifyCustomColumnJObj.put("tableName", tableName);
            CustomColumnHandler.modifyCustomColumnValue(modifyCustomColumnJObj);
            addActionLogViewerForCustomColumn(EventConstant.MODIFY_CUSTOM_COL_VALUE, I18N.getMsg("dc.customcolumn.modifyCustomColValueSuccess", new Object[]{columnName}), request);            
		}catch(Exception e)
		{
				logger.log(Level.SEVERE,"Exception in modifyCustomColumnValue:"+e);
		}
		return null;
	}
    /**
     * Stores an uploaded file as a column value for the selected records. The file name is reduced
     * to its last path segment, a per-customer target folder is built, and the request is refused
     * if the name would resolve outside that folder.
     */
    public ActionForward modifyCustomColumnFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            JSONObject modifyCustomColumnJObj = new JSONObject();
            String resourceName = request.getParameter("resourceName");
            String selectedResources = request.getParameter("selectedResources");
            String[] selectedResourcesArray = selectedResources.split(",");
            String columnName = request.getParameter("columnName");
            String tableName = request.getParameter("tableName");
            modifyCustomColumnJObj.put("resourceName", resourceName);
            modifyCustomColumnJObj.put("selectedResources", selectedResourcesArray);
            modifyCustomColumnJObj.put("columnName", columnName);
            modifyCustomColumnJObj.put("tableName", tableName);
            // ManagedComputerCustomFields files go under "Computer"; any other table name is
            // treated as software and goes under "Software".
            String parentFolder = tableName.equalsIgnoreCase("ManagedComputerCustomFields") ? "Computer" : "Software";
            DynaActionForm dynForm = (DynaActionForm) form;
            // The upload is read from the multipart field "browse"; if no file came with it, the
            // call on formFile below throws and the failure event is recorded.
            FormFile formFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "browse");
            String fileName = formFile.getFileName();
            // Drops any client-side directory part, whichever separator was used, by keeping the
            // text after the last '/' or '\'. For example, "C:\docs\a.pdf" gives "a.pdf" and
            // "x/y\z.txt" gives "z.txt". A name with neither separator has index -1, so
            // substring(0) keeps it whole.
            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            // Only the first selected ID decides the customer folder, so every record in one
            // upload is stored under that customer. A non-numeric first ID throws here.
            Long customerId = getCustomerIDForCustomField(tableName, Long.valueOf(selectedResourcesArray[0]));
            if(customerId == null){
            	throw new Exception("CustomerId couldn't be retrived");
            }
            // The folder layout is server.home, then webapps, the webapp folder,
            // customColumnFiles, the customer ID, and finally Computer or Software. downloadFile
            // rebuilds the same path, so the two must stay in step.
            String filePath = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "customColumnFiles" + File.separator +customerId + File.separator + parentFolder;
            // Names that survive the trimming above but still escape the folder, such as "..",
            // resolve to a canonical path outside it and are rejected before any file is written.
            if (!isInsideFolder(new File(filePath), new File(filePath, fileName))) {
            	throw new Exception("Invalid file name: " + fileName);
            }
            modifyCustomColumnJObj.put("customColumnValue", fileName);
            modifyCustomColumnJObj.put("filePath", filePath);
            CustomColumnHandler.modifyCustomColumnFile(modifyCustomColumnJObj, formFile);
            addActionLogViewerForCustomColumn(EventConstant.MODIFY_CUSTOM_COL_VALUE, I18N.getMsg("dc.customcolumn.modifyCustomColValueSuccess", new Object[]{columnName}), request);            
        } catch(Exception e) {
        		logger.log(Level.SEVERE,"Exception in modifyCustomColumnFile:"+e);
                addActionLogViewerForCustomColumn(EventConstant.MODIFY_CUSTOM_COL_VALUE, I18N.getMsg("dc.customcolumn.modifyCustomColValueFailure", new Object[]{}), request);            
        }
        return null;
    }

    /**
     * Streams a stored column file back to an admin. The file name and customer come from the
     * database row, not the request, and the rebuilt path must still lie inside the customer's
     * folder. Non-admins and rejected paths get an empty response and a warning in the log.
     */
    public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject modifyCustomColumnJObj = new JSONObject();
            String selectedResource = request.getParameter("selectedResource");
            String tableName = request.getParameter("tableName");
            String columnName = request.getParameter("columnName");
            // If no row matches, getCustomColumnValue returns an empty object, so the customer and
            // file name are null and the literal "null" ends up in the path.
            JSONObject columnValDetails = getCustomColumnValue(tableName, columnName, Long.valueOf(selectedResource));
            Long customerId = (Long) columnValDetails.get("CUSTOMER_ID");
            String fileName = (String) columnValDetails.get("COLUMN_VALUE");
            String parentFolder = tableName.equalsIgnoreCase("ManagedComputerCustomFields") ? "Computer" : "Software";
            String parentPath = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "customColumnFiles" + File.separator + customerId +  File.separator + parentFolder;
            String filePath = parentPath + File.separator + fileName;
            // The containment check runs before the admin check, so a stored value that resolves
            // outside the folder is rejected for every user.
            if (!isInsideFolder(new File(parentPath), new File(filePath))) {
            	logger.log(Level.WARNING, "Requested file is outside the custom column files folder");
            	return null;
            }
            Boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            modifyCustomColumnJObj.put("fileName", fileName);
            modifyCustomColumnJObj.put("filePath", filePath);
            if(isAdmin){
            	CustomColumnHandler.downloadFile(modifyCustomColumnJObj, response);
            }else{
            	logger.log(Level.WARNING, "Only Admin allowed to download the file");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while downloading File {0}", ex);
        }
        return null;
    }
    
    /**
     * Opens the computer CSV import page with the note explaining the expected format. A message
     * lookup failure is logged and the page still opens.
     */
    public ActionForward importFromCSV(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   	{
   		logger.log(Level.INFO, "Edit Resource Details : Action for Importing from CSV file");
           
               try{
               	   request.setAttribute("msg", I18N.getMsg("dc.customColumn.Import_CSV_Note", new Object[] {}));
                  
               } catch (Exception e) {
               	logger.log(Level.INFO, "Exception occuureed while setting msg for import CSV...", e);
          	}
   		
   		return mapping.findForward("importCustomColumnCSV");
       }
        
        /**
         * Same as importFromCSV, but with the software note; both forward to the same import page.
         */
        public ActionForward importFromCSVSoftware(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   	{
   		logger.log(Level.INFO, "Edit Resource Details : Action for Importing from CSV file");
           
               try{
               	   request.setAttribute("msg", I18N.getMsg("dc.customColumn.Import_SW_CSV_Note", new Object[] {}));
                  
               } catch (Exception e) {
               	logger.log(Level.INFO, "Exception occuureed while setting msg for import CSV...", e);
          	}
   		
   		return mapping.findForward("importCustomColumnCSV");
       }
   	
   	/**
   	 * Maps each header cell to its column position. Exact matching is case-sensitive, and a
   	 * repeated header keeps its last position. For example, ["Computer Name","Domain
   	 * Name","Owner"] gives {Computer Name=0, Domain Name=1, Owner=2}. Returns null for a null row
   	 * or when either required header is missing.
   	 */
   	private static Hashtable getIndex(String firstRow[]) {
   		Hashtable indexHash = new Hashtable();
   		
   		if(firstRow == null){
   			return null;
   		}
   		int length = firstRow.length;
   		
   		for(int i=0; i<length; i++){
   			indexHash.put(firstRow[i], i);
   		}
   		
   		logger.log(Level.INFO, "IndexHash : "+indexHash);
   		if(indexHash.containsKey("Computer Name") && indexHash.containsKey("Domain Name")){
   			logger.log(Level.INFO, "Computer Name and Domain Name fields are there in first row of csv file");
   			return indexHash;
   		}
   		
   		logger.log(Level.INFO, "Computer Name and Domain Name fields are NOT there in first row of csv file.. Returning null"+indexHash);
   		return null;
   	}
        
        /**
         * Same as getIndex, but requires the "Software Name" and "Version" headers for software
         * rows.
         */
        private static Hashtable getIndexSoftware(String firstRow[]) {
   		Hashtable indexHash = new Hashtable();
   		
   		if(firstRow == null){
   			return null;
   		}
   		int length = firstRow.length;
   		
   		for(int i=0; i<length; i++){
   			indexHash.put(firstRow[i], i);
   		}
   		
   		logger.log(Level.INFO, "IndexHash : "+indexHash);
   		if(indexHash.containsKey("Software Name") && indexHash.containsKey("Version")){
   			logger.log(Level.INFO, "Software Name and Version fields are there in first row of csv file");
   			return indexHash;
   		}
   		
   		logger.log(Level.INFO, "Computer Name and Domain Name fields are NOT there in first row of csv file.. Returning null"+indexHash);
   		return null;
   	}
   	
   	/**
   	 * Saves all the resources details obtained from CSV file.  The CSV file is processed here only.
   	 * @param listOfValues -List of values obtained from CSV file
   	 * @param customerId Multiuser customerID
   	 */
   	public static void saveResourceDetails(List listOfValues, Long customerId) throws Exception {
   		
   		if(listOfValues != null && !listOfValues.isEmpty()){
   			try{
   				String firstRow[] = null;
                                // Row 0 must be the header; its cell texts are the display names
                                // used to find the target columns.
                                firstRow = (String[])listOfValues.get(0);
                                Hashtable<String, Integer> indexHash = getIndex(firstRow);
                                // A header without the required names aborts the whole import
                                // before any row is written. Each header cell is logged to help
                                // diagnose the file, and the localized header error becomes the
                                // message shown to the user.
                                if(indexHash == null){
                                        logger.log(Level.INFO, "The CSV file was not in recommented format.  The header values are not present or is not as recommented");
                                            for (int i=0; i < firstRow.length; i++) {
                                                logger.log(Level.INFO, "First Row Value (" +i+ ") : "+firstRow[i]);
                                            }
                                        throw new Exception(I18N.getMsg("dc.inv.manualData.HEADER_ERROR_MSG", new Object[]{}));
                                    }
                                    int computerNameIndex = indexHash.get("Computer Name");
                                    int domainNameIndex = indexHash.get("Domain Name");

                                    // rowIndex only tells the header apart. After the first row it
                                    // is always at least 1, so empty rows that continue without
                                    // incrementing it change nothing.
                                    Iterator iterator = listOfValues.iterator();
                                    int rowIndex=0;
                                    while(iterator.hasNext()){
                                    	String values[] = (String[])iterator.next();
                                    	if(rowIndex == 0){
                                                    rowIndex++;
                                                    continue;
                                            }

                                            String computerName = null;
                                            String domainName = null;

                                            int length = values.length;

                                            if(length == 0){
                                                    continue;
                                            }

                                            // A row shorter than a required column's position
                                            // leaves that field null and is skipped. For example,
                                            // with indices 0 and 1, the row ["PC1"] has no domain
                                            // and is skipped. Values present are trimmed before
                                            // lookup.
                                            if(length > computerNameIndex){
                                                    computerName = values[computerNameIndex].trim();
                                            }
                                            if(length > domainNameIndex){
                                                    domainName = values[domainNameIndex].trim();
                                            }

                                            if(computerName == null || domainName == null){
                                                    logger.log(Level.INFO, "computer name or domain name is null. Cant add the details.  Proceeding to the next record");
                                                    logger.log(Level.INFO, "Computer Name : "+computerName);
                                                    logger.log(Level.INFO, "Domain Name : "+domainName);
                                                    rowIndex++;
                                                    continue;
                                            }

                                            // The resource is looked up within the given customer
                                            // only, so rows naming another customer's computer are
                                            // skipped.
                                            Long resourceID = getResourceID(computerName, domainName, customerId);
                                            if(resourceID == null){
                                            	logger.log(Level.INFO, "The resourceID got is null. Cant add the details.  Proceeding to the next record");
                                                rowIndex++;
                                                continue;
                                            }


                                            // The table's column list and the
                                            // display-name-to-column map are fetched again for
                                            // every data row.
                                            List columnList = CustomColumnHandler.getColumnsOfTable("ManagedComputerCustomFields");
                                            HashMap<String, String> columnDisplayName = DBUtil.getDisplayNameForColumns("ManagedComputerCustomFields", columnList);

                                            Hashtable resDetailHash = new Hashtable();
                                            // Each non-key header is translated from display name
                                            // to stored column, and only columns that exist in the
                                            // table are kept. A header with no mapping gives null
                                            // and is left out. Cell values are stored untrimmed,
                                            // unlike the key fields. Cells beyond the row's length
                                            // are left out of the update.
                                            for (String key : indexHash.keySet()) {
                                                if (key.equalsIgnoreCase("Computer Name") || key.equalsIgnoreCase("Domain Name")) {
                                                    continue;
                                                }
                                                
                                                int index = indexHash.get(key);
                                                if(length > index){
                                                    String columnName = columnDisplayName.get(key);
                                                    if (columnList.contains(columnName)) {
                                                      resDetailHash.put(columnName,values[index]);
                                                    }
                                                }
                                            }
                                            // A failure saving one row is printed and the loop
                                            // moves on, so one bad row does not stop the import
                                            // and the caller still sees success.
                                            try{
                                            	saveResourceDetails(resourceID, resDetailHash);
                                            }catch (Exception e) {
                                            	e.printStackTrace();
											}
                                            rowIndex++;
                                    }			
   			}
   			catch(Exception ex)
   			{
   				// Rethrows with only the message so getCSVFile can append readable text to its
   				// reply.
   				throw new Exception(ex.getMessage());
   			}
   		}
   		else{
                     logger.log(Level.INFO, "List is empty. Returning false.");
                     // A null or empty list, for example an upload with no lines, is reported as a
                     // blank file.
                     throw new Exception("The CSV file is blank");
                }
   	}
   	
   	/**
     * Adds/Saves the custom field details for a resource ID to db
     * 
     * @param resourceID
     *             -resource ID
     * @param resDetails
     *             -hashtable of column name and value pairs
     * @return boolean
     *             If SUCCESS then true else false
     * @throws Exception
     */
	public static boolean saveResourceDetails(Long resourceID, Hashtable resDetails) throws Exception {
		// Starts false so that a swallowed exception below returns false to the caller.
		boolean success = false;
		if(resourceID == null){
			logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
			return false;
		}
		if(resDetails == null){
			logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
			return false;
		}
		
		try {
			// Loads any existing row for this resource so the save updates it in place instead of
			// adding a duplicate.
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputerCustomFields","RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("ManagedComputerCustomFields", criteria);
			logger.log(Level.FINE,"Data Object Obtained : "+dobj);
			if (!dobj.isEmpty() && dobj.containsTable("ManagedComputerCustomFields")) {
				logger.log(Level.INFO,"Already row exists for resource ID : "+resourceID+" going to update....");
				// Only the first row is updated; setValuesInExtnTableRow applies the column/value
				// pairs to it.
				Row row = dobj.getFirstRow("ManagedComputerCustomFields");
				logger.log(Level.FINE,"Row before updating.."+row);
				row = CustomColumnHandler.setValuesInExtnTableRow(row,resDetails);
				logger.log(Level.FINE,"Row after updating.."+row);
				dobj.updateRow(row);
			} else {
				logger.log(Level.INFO,"No rows available for resource ID : "+resourceID+" going to add new row....");
				// A new row needs RESOURCE_ID set before the values, because it is the key that
				// later lookups use to find it.
				Row row = new Row("ManagedComputerCustomFields");
				row.set("RESOURCE_ID", resourceID);
				
				row = CustomColumnHandler.setValuesInExtnTableRow(row,resDetails);
				logger.log(Level.FINE,"going to add new row.."+row);
				dobj.addRow(row);
			}
			// One persistence update writes either the change or the new row.
			SyMUtil.getPersistence().update(dobj);
			logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
			long resources[] = { resourceID };
			success = true;
		}catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details",ex);
			throw new Exception(I18N.getMsg("DBInsertionFailed", new Object[] {}));
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details",ex);
		}
		return success;
	}
	
	/**
	 * Finds a managed computer's resource ID from its name, NetBIOS domain and customer. Joining
	 * Resource with ManagedComputer limits matches to managed computers. Returns null when either
	 * name is null or nothing matches.
	 */
	private static Long getResourceID(String computerName, String domainName, Long customerID) throws DataAccessException,Exception {

        Long resourceID = null;
        if (computerName != null && domainName != null) {

            Criteria nameCriteria = new Criteria(Column.getColumn("Resource", "NAME"),
                    computerName, QueryConstants.EQUAL, false);
            Criteria domainCriteria = new Criteria(Column.getColumn("Resource",
                    "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            Criteria customerCrit = new Criteria(Column.getColumn("Resource",
                    "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            final Criteria criteria = nameCriteria.and(domainCriteria).and(customerCrit);
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(criteria);
            // The "*" column with a null table selects every column of the joined tables, so the
            // Resource table is present in the result.
            query.addSelectColumn(Column.getColumn(null, "*"));

            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj != null && !dobj.isEmpty()	&& dobj.containsTable("Resource")) {
                // Only one Resource row is read, so duplicate names in one domain and customer
                // resolve to a single ID.
                Row row = dobj.getRow("Resource");
                resourceID = (Long) row.get("RESOURCE_ID");
            }
            return resourceID;
        }
        return null;
    }
	
	 /**
	  * Reads the uploaded computer CSV and writes a single plain-text line reporting the result.
	  * The success text is prepared first and replaced by the failure text plus the exception
	  * message if the save throws. Row-level failures do not throw, so they still report success.
	  */
	 public ActionForward getCSVFile(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   	{
             logger.log(Level.INFO, "Edit Resource Details : Action for getting values CSV file and to save it");
             InputStreamReader is = null;
             BufferedReader br = null;
             String message = "";
        try{
            DynaActionForm dynaForm = (DynaActionForm)form;

        // The file comes from the multipart field "CSV_FILE".
        FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CSV_FILE");
        logger.log(Level.INFO, "CSV File Name : "+csvFile.getFileName());
        // The importing session's customer scopes every row's computer lookup.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        is = new InputStreamReader(csvFile.getInputStream());
        br = new BufferedReader(is);
        // The CSVReader is built with only the reader, so it uses its default comma separator and
        // quote rules. readAll loads every row into memory before processing.
        CSVReader csvReader = new CSVReader(br);
        List readAll = csvReader.readAll();
         
        message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_SUCCESS", new Object[]{});
        try{                	
            saveResourceDetails(readAll,customerID);
            addActionLogViewerForCustomColumn(EventConstant.BULK_UPDATE,"dc.customcolumn.bulkUpdateSuccess",request);
        } catch(Exception ex){
            message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED", new Object[]{}) + " " + ex.getMessage();
        }
        response.getWriter().println(message);
            
            
        } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception occured while getting csv file and saving the contents into db", ex);
       	} 		
	finally{
                try{
                if(is != null){
                    is.close();
                }
                if(br != null){
                    br.close();
                }
                }catch(IOException ex){
                    logger.log(Level.SEVERE, "Exception occured while closing connection...", ex);
                }
        }
           
       return null;
       }
       
       
         /**
          * Same flow as getCSVFile for software rows, writing to the software custom table. The
          * customer is resolved inside saveResourceDetailsSoftware for each row instead of here.
          */
         public ActionForward getCSVFileSoftware(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   	{
             logger.log(Level.INFO, "Edit Resource Details : Action for getting values CSV file and to save it");
             InputStreamReader is = null;
             BufferedReader br = null;
             String message = "";
        try{
            DynaActionForm dynaForm = (DynaActionForm)form;

        FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CSV_FILE");
        logger.log(Level.INFO, "CSV File Name : "+csvFile.getFileName());
        CustomerInfoUtil.getInstance().getCustomerId();
        
        is = new InputStreamReader(csvFile.getInputStream());
        br = new BufferedReader(is);
        CSVReader csvReader = new CSVReader(br);
        List readAll = csvReader.readAll();
         
        message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_SUCCESS", new Object[]{});
        try{                	
            saveResourceDetailsSoftware(readAll);
            addActionLogViewerForCustomColumn(EventConstant.BULK_UPDATE,"dc.customcolumn.bulkUpdateSuccess",request);
        } catch(Exception ex){
            message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED", new Object[]{}) + " " + ex.getMessage();
        }
        response.getWriter().println(message);
            
            
        } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception occured while getting csv file and saving the contents into db", ex);
       	} 		
	finally{
                try{
                if(is != null){
                    is.close();
                }
                if(br != null){
                    br.close();
                }
                }catch(IOException ex){
                    logger.log(Level.SEVERE, "Exception occured while closing connection...", ex);
                }
        }
           
       return null;
       }
         
         /**
          * Parallel to the computer import: checks the header, then for each row resolves a
          * software ID from name and version, maps display names to InvSWCustomFields columns, and
          * saves the row. Row-level save failures are printed and skipped.
          */
         public static void saveResourceDetailsSoftware(List listOfValues) throws Exception {
   		
   		if(listOfValues != null && !listOfValues.isEmpty()){
   			try{
   				String firstRow[] = null;
                                firstRow = (String[])listOfValues.get(0);
                                Hashtable<String, Integer> indexHash = getIndexSoftware(firstRow);
                                if(indexHash == null){
                                        logger.log(Level.INFO, "The CSV file was not in recommented format.  The header values are not present or is not as recommented");
                                            for (int i=0; i < firstRow.length; i++) {
                                                logger.log(Level.INFO, "First Row Value (" +i+ ") : "+firstRow[i]);
                                            }
                                        throw new Exception(I18N.getMsg("dc.inv.manualData.HEADER_ERROR_MSG", new Object[]{}));
                                    }
                                    // The header check above guarantees both keys exist, so these
                                    // unboxings cannot hit a null.
                                    int softwareNameIndex = indexHash.get("Software Name");
                                    int versionIndex = indexHash.get("Version");

                                    Iterator iterator = listOfValues.iterator();
                                    int rowIndex=0;
                                    while(iterator.hasNext()){
                                    	String values[] = (String[])iterator.next();
                                    	if(rowIndex == 0){
                                                    rowIndex++;
                                                    continue;
                                            }

                                            String softwareName = null;
                                            String version = null;

                                            int length = values.length;

                                            if(length == 0){
                                                    continue;
                                            }

                                            // As in the computer import, a row too short to hold
                                            // both key fields is skipped, and the key values are
                                            // trimmed.
                                            if(length > softwareNameIndex){
                                                    softwareName = values[softwareNameIndex].trim();
                                            }
                                            if(length > versionIndex){
                                                    version = values[versionIndex].trim();
                                            }

                                            if(softwareName == null || version == null){
                                                    logger.log(Level.INFO, "computer name or domain name is null. Cant add the details.  Proceeding to the next record");
                                                    logger.log(Level.INFO, "Computer Name : "+softwareName);
                                                    logger.log(Level.INFO, "Domain Name : "+version);
                                                    rowIndex++;
                                                    continue;
                                            }

                                            // The customer is read again for each row, and
                                            // software is matched by name and version within that
                                            // customer.
                                            long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                                            Long softwareID = InvSWUtils.getInstance().getSoftwareID(softwareName, version, customerId);
                                            if(softwareID == null){
                                            	logger.log(Level.INFO, "The resourceID got is null. Cant add the details.  Proceeding to the next record");
                                                rowIndex++;
                                                continue;
                                            }


                                            List columnList = CustomColumnHandler.getColumnsOfTable("InvSWCustomFields");
                                            HashMap<String, String> columnDisplayName = DBUtil.getDisplayNameForColumns("InvSWCustomFields", columnList);

                                            Hashtable resDetailHash = new Hashtable();
                                            // Maps each non-key header to a software custom
                                            // column, keeping only columns present in
                                            // InvSWCustomFields.
                                            for (String key : indexHash.keySet()) {
                                                if (key.equalsIgnoreCase("Software Name") || key.equalsIgnoreCase("Version")) {
                                                    continue;
                                                }
                                                
                                                int index = indexHash.get(key);
                                                if(length > index){
                                                    String columnName = columnDisplayName.get(key);
                                                    if (columnList.contains(columnName)) {
                                                      resDetailHash.put(columnName,values[index]);
                                                    }
                                                }
                                            }
                                            try{
                                            	saveResourceDetailsSoftware(softwareID, resDetailHash);
                                            }catch (Exception e) {
                                            	e.printStackTrace();
											}
                                            rowIndex++;
                                    }			
   			}
   			catch(Exception ex)
   			{
   				throw new Exception(ex.getMessage());
   			}
   		}
   		else{
                     logger.log(Level.INFO, "List is empty. Returning false.");
                     throw new Exception("The CSV file is blank");
                }
   	}
   	
   	/**
   	 * Inserts or updates one InvSWCustomFields row keyed by SOFTWARE_ID, with the same return and
   	 * exception rules as the computer saveResourceDetails.
   	 */
   	public static boolean saveResourceDetailsSoftware(Long softwareID, Hashtable resDetails) throws Exception {
		boolean success = false;
		if(softwareID == null){
			logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
			return false;
		}
		if(resDetails == null){
			logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
			return false;
		}
		
		try {
			Criteria criteria = new Criteria(Column.getColumn("InvSWCustomFields","SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("InvSWCustomFields", criteria);
			logger.log(Level.FINE,"Data Object Obtained : "+dobj);
			// An existing row for this software is updated in place; otherwise a new row is
			// created with SOFTWARE_ID set first.
			if (!dobj.isEmpty() && dobj.containsTable("InvSWCustomFields")) {
				logger.log(Level.INFO,"Already row exists for resource ID : "+softwareID+" going to update....");
				Row row = dobj.getFirstRow("InvSWCustomFields");
				logger.log(Level.FINE,"Row before updating.."+row);
				row = CustomColumnHandler.setValuesInExtnTableRow(row,resDetails);
				logger.log(Level.FINE,"Row after updating.."+row);
				dobj.updateRow(row);
			} else {
				logger.log(Level.INFO,"No rows available for resource ID : "+softwareID+" going to add new row....");
				Row row = new Row("InvSWCustomFields");
				row.set("SOFTWARE_ID", softwareID);
				
				row = CustomColumnHandler.setValuesInExtnTableRow(row,resDetails);
				logger.log(Level.FINE,"going to add new row.."+row);
				dobj.addRow(row);
			}
			SyMUtil.getPersistence().update(dobj);
			logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
			long resources[] = { softwareID };
			success = true;
		}catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details",ex);
			throw new Exception(I18N.getMsg("DBInsertionFailed", new Object[] {}));
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details",ex);
		}
		return success;
	}
   	
   	
   	
   	/**
   	 * Writes the full custom column details as JSON. On error it logs at INFO and leaves the body
   	 * empty.
   	 */
   	public ActionForward getCustomColumnJSON(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
   	{
   		try{
   	   		JSONObject responseJSON = CustomColumnUtil.getCustomColumnDetails();
           	response.setContentType("application/JSON");
           	response.getWriter().write(responseJSON.toString());
   		}catch(Exception e){
   			logger.log(Level.INFO,"Exception occurrred while getting the Custom Column JSOn details...", e);
   		}
   		
   		return null;
    }
   	/**
   	 * Records an audit event for the current login under the request's customer. The remarks
   	 * argument joins the login name and the current date with the literal separator "@@@". Any
   	 * failure is logged and swallowed, so audit logging never changes a handler's outcome.
   	 */
   	private void addActionLogViewerForCustomColumn(int constant, String i18n, HttpServletRequest request) {
        
	   	try {
    		Long customerID = MSPWebClientUtil.getCustomerID(request);
	        Object remarksArgs = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()+"@@@"+SyMUtil.getDate(System.currentTimeMillis());
	        DCEventLogUtil.getInstance().addEvent(constant, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, true, customerID);
	   	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Exception occurred while adding action log viewer...",e);
    	}
	}
   	
   	/**
   	 * Comparing canonical paths resolves ".", ".." and symbolic links before the prefix test. The
   	 * appended separator stops a sibling folder from matching: base /x/Computer does not accept
   	 * /x/Computer2/a. It also rejects the base folder itself. For example, /x/Computer/../a.txt
   	 * becomes /x/a.txt and returns false.
   	 */
   	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
   		String basePath = baseDir.getCanonicalPath() + File.separator;
   		return file.getCanonicalPath().startsWith(basePath);
   	}
   	
   	/**
   	 * Computer tables resolve the customer from the resource ID. Any other table is treated as
   	 * software, and its CUSTOMER_ID is read from InvSW. Returns null when the software row is
   	 * missing or the lookup fails.
   	 */
   	private Long getCustomerIDForCustomField(String tableName, Long selectedResource) {
   		if(tableName.equalsIgnoreCase("ManagedComputerCustomFields")){
   			return CustomerInfoUtil.getInstance().getCustomerIDForResID(selectedResource);
   		}else{
   			try {
		        DataObject dataObject = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),selectedResource, QueryConstants.EQUAL));
				if(dataObject.isEmpty()){
					return null;
				}
				Row row = dataObject.getRow("InvSW");
				return (Long) row.get("CUSTOMER_ID");
			} catch (Exception e) {
	            logger.log(Level.SEVERE, "Exception while fetching customer Id for Software: " + selectedResource,e);
			}
   		}		
         return null;
   	}
   	
   	/**
   	 * Reads one custom column value and its owning customer for a record. The custom table is
   	 * joined to Resource for computers or to InvSW for software, so CUSTOMER_ID comes from the
   	 * owning record. Returns an empty object when nothing matches or the query fails.
   	 */
   	public JSONObject getCustomColumnValue(String tableName, String columnName, Long selectedResource) {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        RelationalAPI relApi = null;
        Connection conn = null;
        DataSet ds = null;
        JSONObject columnDetails = new JSONObject();

        try {
            Column primaryCol;
            selectQuery.addSelectColumn(Column.getColumn(tableName, columnName));
            if (tableName.equalsIgnoreCase("ManagedComputerCustomFields")) {
                Join resourceJoin = new Join(tableName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                primaryCol = Column.getColumn("ManagedComputerCustomFields", "RESOURCE_ID");
                selectQuery.addJoin(resourceJoin);
                selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
                selectQuery.addSelectColumn(primaryCol);
                selectQuery.setCriteria(new Criteria(primaryCol, selectedResource, QueryConstants.EQUAL, false));
            } else {
                // Any table other than ManagedComputerCustomFields is joined on SOFTWARE_ID, with
                // the filter column taken from InvSWCustomFields.
                Join resourceJoin = new Join(tableName, "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
                primaryCol = Column.getColumn("InvSWCustomFields", "SOFTWARE_ID");
                selectQuery.addJoin(resourceJoin);
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "CUSTOMER_ID"));
                selectQuery.addSelectColumn(primaryCol);
                selectQuery.setCriteria(new Criteria(primaryCol, selectedResource, QueryConstants.EQUAL, false));
            }
            // The query runs on a raw connection so the DataSet can be read by column name. The
            // finally block closes the DataSet and the connection on every path.
            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(selectQuery, conn);

            // If several rows match, each one overwrites the previous one, so the last row read
            // wins.
            while (ds.next()) {
                Object columnValue = ds.getValue(columnName);
                Long customerId = (Long) ds.getValue("CUSTOMER_ID");
                columnDetails.put("COLUMN_VALUE", columnValue);
                columnDetails.put("CUSTOMER_ID", customerId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching CustomColumn value for: " + selectedResource + " Of Column: " + columnName + " in table: " + tableName, ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while Closing connections", e);
            }
        }
        return columnDetails;
    }
    
}
