/*
 * Keeps custom report column metadata in step with custom column changes. Each of the three
 * listener callbacks funnels into one dispatcher that resolves the column's data type and the
 * table's report settings, then either inserts or deletes CRColumns rows per report sub-module, or
 * renames them. Inserts also register a column transformer and a filter handler for the new
 * column. Deletes and renames look up saved report views using the column, deleting views left
 * without columns and reinitialising the rest. Every method catches and logs its own exceptions,
 * so a failure never reaches the caller.
 */
package com.me.dconpremise.server.reports;

import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.webclient.reports.CustomReportUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.admin.CustomColumnHandler;
import com.me.devicemanagement.onpremise.server.admin.CustomColumnListener;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Callback target for custom column events; the callbacks differ only in the action string they
 * pass on.
 */
public class CRCustomColumnListenerImpl implements CustomColumnListener {

    private static Logger logger= Logger.getLogger(CRCustomColumnListenerImpl.class.getName()); 
    
    @Override
    public void customColumnAdded(JSONObject customColumnJObj) {
       addModifyOrDeleteCustomReportColumn(customColumnJObj,"ADD");
    }
    
    @Override
    public void customColumnModified(JSONObject customColumnJObj){
        addModifyOrDeleteCustomReportColumn(customColumnJObj,"MODIFY");
    }
    
    @Override
    public void customColumnDeleted(JSONObject customColumnJObj){
        addModifyOrDeleteCustomReportColumn(customColumnJObj,"DELETE");
    }

    /**
     * Resolves the stored column and does nothing if no ColumnDetails row exists for it. Any
     * action other than "MODIFY" goes to the add-or-delete path, where only "ADD" inserts, so an
     * unexpected action string is treated as a delete.
     */
    private static void addModifyOrDeleteCustomReportColumn(JSONObject addCustomColumnJObj,String action){
        try{
            logger.log(Level.INFO, "Inside addOrUpdateCustomReportColumns method");
            String tableName = (String) addCustomColumnJObj.get("tableName");
            String actualColumnNameName=(String) addCustomColumnJObj.get("actualColumnName");
            Long columnID = CustomColumnHandler.getColumnID(tableName,actualColumnNameName);
            Row columnDetailsRow = DBUtil.getRowFromDB("ColumnDetails","COLUMN_ID", columnID);
            if(columnDetailsRow != null){
                String dataType = (String)columnDetailsRow.get("DATA_TYPE");
                // INTEGER, CHAR and BOOLEAN are kept as named; any other type is replaced by the
                // base type its DataTypeManager definition reports.
                if(!dataType.equalsIgnoreCase("INTEGER") && !dataType.equalsIgnoreCase("CHAR") && !dataType.equalsIgnoreCase("BOOLEAN")){
                    DataTypeDefinition dt = DataTypeManager.getDataType(dataType);
                    dataType = dt.getBaseType();
                }
                // INTEGER is widened, so a column stored as "INTEGER" is written to CRColumns as
                // "BIGINT".
                dataType = (dataType.equalsIgnoreCase("INTEGER"))? "BIGINT" : dataType;
                // Sub-module names, transformer class, category and category order come from the
                // table's entry in the custom column configuration, not from the event.
                JSONObject tableDetails = CustomColumnUtil.getTableDetailsFromCustomColumnJSON(tableName);
                JSONArray subModuleName= (JSONArray)tableDetails.get("subModuleName");
                String columnTransformer= (String) tableDetails.get("columnTransformer");
                String columnCategory = (String) tableDetails.get("columnCategory");
                Long categoryOrder = (Long) tableDetails.get("categoryOrder");
                if(!action.equalsIgnoreCase("MODIFY")){
                    Boolean isAdd=(action.equalsIgnoreCase("ADD"))?true:false;
                    addOrDeleteCRColumnsForCustomColumns(addCustomColumnJObj, dataType, subModuleName, columnTransformer,columnCategory,categoryOrder,isAdd);
                }
                else{
                    updateCRColumnsDisplayName(addCustomColumnJObj,subModuleName,columnCategory);
                }
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while adding Custom Report CRColumns", e);
        }
    }
    
    /**
     * Processes each configured sub-module name in turn, skipping names without a CRSubModule row.
     * An exception anywhere ends the loop, so sub-modules after the failing one are left
     * unprocessed.
     */
    public static void addOrDeleteCRColumnsForCustomColumns(JSONObject addCustomColumnJObj,String dataType,JSONArray subModuleNames,String columnTransformer,String columnCategory, Long categoryOrder,Boolean isAdd){
        try{
            String tableName = (String) addCustomColumnJObj.get("tableName");
            String actualColumnName=(String) addCustomColumnJObj.get("actualColumnName");
            String columnName=(String) addCustomColumnJObj.get("columnName");
            for(int i=0;i<subModuleNames.size();i++){
                String subModuleName = (String) subModuleNames.get(i);
                Row subModuleRow=DBUtil.getRowFromDB("CRSubModule", "SUB_MODULE_NAME", subModuleName);
                if(subModuleRow != null){
                    Long subModuleId= (Long) subModuleRow.get("SUB_MODULE_ID");
                    if(isAdd){
                        WritableDataObject crColumnDO = new WritableDataObject();
                        Row crColumnRow = new Row("CRColumns");
                        crColumnRow.set("SUB_MODULE_ID", subModuleId);
                        crColumnRow.set("COLUMN_NAME", actualColumnName);
                        crColumnRow.set("COLUMN_NAME_ALIAS", actualColumnName);
                        crColumnRow.set("TABLE_NAME",tableName);
                        crColumnRow.set("TABLE_NAME_ALIAS",tableName);
                        crColumnRow.set("DISPLAY_NAME",columnName);
                        crColumnRow.set("DATA_TYPE",dataType);
                        crColumnRow.set("COLUMN_CATEGORY",columnCategory);
                        // New columns all start at display order 1 within their category.
                        crColumnRow.set("DISPLAY_ORDER",1);
                        // A null categoryOrder throws here, and the catch below then ends
                        // processing of the remaining sub-modules.
                        crColumnRow.set("CATEGORY_ORDER",categoryOrder.intValue());
                        crColumnDO.addRow(crColumnRow);
                        SyMUtil.getPersistence().add(crColumnDO);
                        // The COLUMN_ID is read back from the same DataObject after add, so the
                        // transformer and filter-handler rows point at the row just stored.
                        Long crColumnID = (Long) crColumnDO.getFirstRow("CRColumns").get("COLUMN_ID");
                        addColumnTransformerForCustomColumns(crColumnID, columnTransformer);
                        addFilterHandlerClassForCRCustomColumns(crColumnID);
                        logger.log(Level.WARNING,"Successfully added CRColumns for CustomColums");
                    }
                    else{
                        // The delete matches on sub-module, column, table and category together,
                        // so the same column under another category or sub-module is untouched.
                        Criteria subModuleCriteria = new Criteria(new Column("CRColumns", "SUB_MODULE_ID"), subModuleId, QueryConstants.EQUAL);
                        Criteria columnNameCriteria = new Criteria(new Column("CRColumns", "COLUMN_NAME"), actualColumnName, QueryConstants.EQUAL);
                        Criteria tableNameCriteria = new Criteria(new Column("CRColumns", "TABLE_NAME"), tableName, QueryConstants.EQUAL);
                        Criteria columnCategoryCriteria = new Criteria(new Column("CRColumns", "COLUMN_CATEGORY"), columnCategory, QueryConstants.EQUAL);
                        Criteria resultCriteria = subModuleCriteria.and(columnNameCriteria.and(tableNameCriteria.and(columnCategoryCriteria)));
                        DataObject columnDetailsDO = SyMUtil.getPersistence().get("CRColumns",resultCriteria);
                        // Only the first matching row's ID is used to find affected views; with no
                        // match the ID stays null and no views are collected.
                        Row columnRow = columnDetailsDO.getFirstRow("CRColumns");
                        Long columnID= null;
                        if(columnRow != null){
                            columnID= (Long)columnRow.get("COLUMN_ID");
                        }
                        // Affected views are collected while the CRColumns row still exists, then
                        // acted on once it is gone.
                        JSONObject viewsToReinitialse= customReportViewsToReinitialise(columnID);
                        DataAccess.delete("CRColumns",resultCriteria);
                        reinitialiseOrDeleteViews(viewsToReinitialse);
                        logger.log(Level.INFO,"Successfully deleted CRColumns for CustomColums");
                    }
                }
            }   
        }
        catch(Exception e){
            logger.log(Level.WARNING,"Exception while adding CRColumns for CustomColumns",e);
        }
    }

        /**
         * Links the new report column to the transformer class named in the table's configuration.
         * Failures are only logged, so the column insert that preceded this stays in place.
         */
        private static void addColumnTransformerForCustomColumns(Long crColumnID, String columnTransformer){
            try{
                WritableDataObject columnTransformerDO = new WritableDataObject();
                Row columnTransformerRow = new Row("CRColumnTransformer");
                columnTransformerRow.set("COLUMN_ID",crColumnID);
                columnTransformerRow.set("CLASS_NAME",columnTransformer);
                columnTransformerDO.addRow(columnTransformerRow);
                SyMUtil.getPersistence().add(columnTransformerDO);
                logger.log(Level.INFO,"Successfully added ColumnTransformer for CRCOlumns");
            }
            catch(Exception e){
                logger.log(Level.WARNING,"Exception while adding Column Transformer to Created Custom Report Columns",e);
            }
        }

        /**
         * Splits the saved views that include the column into two lists. For each
         * CRSaveColumnDetails row with this COLUMN_ID, the view's total saved-column count
         * decides: a count of 1 means this column is its only column and the view goes to
         * "viewsToDelete"; a count of 3 puts it in "viewsToReinitialise". A null columnID yields
         * two empty lists. If an exception occurs before the puts, the returned object has neither
         * key and callers read null for both.
         */
        private static JSONObject customReportViewsToReinitialise(Long columnID){
            JSONObject customViewsReinitialise = new JSONObject();
            JSONArray viewsToReinitialise = new JSONArray();
            JSONArray viewsToDelete = new JSONArray();
            try{
                if(columnID != null){
                    DataObject viewsWithCustomColumnDO=DBUtil.getDataObjectFromDB("CRSaveColumnDetails", "COLUMN_ID", columnID);
                    if(viewsWithCustomColumnDO != null){
                        Iterator customColumnViewsIterator = viewsWithCustomColumnDO.getRows("CRSaveColumnDetails");
                        while(customColumnViewsIterator.hasNext()){
                            Row customColumnViewRow=(Row)customColumnViewsIterator.next();
                            Long crSaveViewID= (Long)customColumnViewRow.get("CRSAVEVIEW_ID");
                            Criteria subModuleCriteria = new Criteria(new Column("CRSaveColumnDetails", "CRSAVEVIEW_ID"), crSaveViewID, QueryConstants.EQUAL);
                            Integer countOfColumnsInView = DBUtil.getRecordActualCount("CRSaveColumnDetails","CRSAVEVIEW_ID", subModuleCriteria);
                            if(countOfColumnsInView == 1){
                                viewsToDelete.add(crSaveViewID);
                            }
                            else{
                                viewsToReinitialise.add(crSaveViewID);
                            }
                        }
                    }
                }
                customViewsReinitialise.put("viewsToReinitialise", viewsToReinitialise);
                customViewsReinitialise.put("viewsToDelete", viewsToDelete);
            }   
            catch(Exception e){
                logger.log(Level.WARNING,"Exception while finding views to reinitialise for Custom Reports",e);
            }
            return customViewsReinitialise;
        }

        /**
         * Remaining views are reinitialised before single-column views are deleted.
         */
        private static void reinitialiseOrDeleteViews(JSONObject customViewsReinitialise){
            try{
                JSONArray viewsToDelete = (JSONArray) customViewsReinitialise.get("viewsToDelete");
                JSONArray viewsToReinitialise= (JSONArray) customViewsReinitialise.get("viewsToReinitialise");
                reinitialiseCustomReportForViews(viewsToReinitialise); 
                CustomReportUtil.deleteCustomReportsForViewIDs(viewsToDelete);       
            }
            catch(Exception e){
                logger.log(Level.WARNING,"Exception while reinitialising Custom Reports ACSQlString",e);
            }
        }

        /**
         * A null list is skipped; each view is reinitialised through a fresh CustomReportUtil, and
         * an exception stops the rest of the list.
         */
        private static void reinitialiseCustomReportForViews(JSONArray viewsToReinitialise){
            try{
                if(viewsToReinitialise != null){
                    for(int i=0;i<viewsToReinitialise.size();i++){
                        Long crSaveViewID= (Long)viewsToReinitialise.get(i);
                        CustomReportUtil customReportUtil = new CustomReportUtil();
                        customReportUtil.reinitialiseCustomReportViews(crSaveViewID);
                    }
                }
            }
            catch(Exception e){
                logger.log(Level.WARNING,"Exception while modifying custom Reports sql query",e);
            }
        }

        /**
         * Renames the display name of matching CRColumns rows in every configured sub-module, then
         * refreshes affected saved views. The match uses the same four columns as the delete path.
         */
        private static void updateCRColumnsDisplayName(JSONObject addCustomColumnJObj,JSONArray subModuleNames,String columnCategory){
            try{
                String tableName = (String) addCustomColumnJObj.get("tableName");
                String actualColumnName=(String) addCustomColumnJObj.get("actualColumnName");
                String columnName=(String) addCustomColumnJObj.get("columnName");
                for(int i=0;i<subModuleNames.size();i++){
                    String subModuleName = (String) subModuleNames.get(i);
                    Row subModuleRow=DBUtil.getRowFromDB("CRSubModule", "SUB_MODULE_NAME", subModuleName);
                    if(subModuleRow != null){
                        Long subModuleId= (Long) subModuleRow.get("SUB_MODULE_ID");
                        UpdateQuery crColumnQuery = new UpdateQueryImpl("CRColumns");
                        Criteria subModuleCriteria = new Criteria(new Column("CRColumns", "SUB_MODULE_ID"), subModuleId, QueryConstants.EQUAL);
                        Criteria columnNameCriteria = new Criteria(new Column("CRColumns", "COLUMN_NAME"), actualColumnName, QueryConstants.EQUAL);
                        Criteria tableNameCriteria = new Criteria(new Column("CRColumns", "TABLE_NAME"), tableName, QueryConstants.EQUAL);
                        Criteria columnCategoryCriteria = new Criteria(new Column("CRColumns", "COLUMN_CATEGORY"), columnCategory, QueryConstants.EQUAL);
                        Criteria resultCriteria = subModuleCriteria.and(columnNameCriteria.and(tableNameCriteria.and(columnCategoryCriteria)));
                        crColumnQuery.setCriteria(resultCriteria);
                        crColumnQuery.setUpdateColumn("DISPLAY_NAME",columnName); 
                        // The ID is read before the update; since only DISPLAY_NAME changes, the
                        // same rows would match either way.
                        DataObject columnDetailsDO = SyMUtil.getPersistence().get("CRColumns",resultCriteria);
                        Row columnRow = columnDetailsDO.getFirstRow("CRColumns");
                        Long columnID= null;
                        if(columnRow != null){
                            columnID= (Long)columnRow.get("COLUMN_ID");
                        }
                        SyMUtil.getPersistence().update(crColumnQuery);
                        JSONObject customViewsReinitialise =customReportViewsToReinitialise(columnID);
                        JSONArray viewsToReinitialise= (JSONArray) customViewsReinitialise.get("viewsToReinitialise");
                        JSONArray viewsToDelete = (JSONArray) customViewsReinitialise.get("viewsToDelete");
                        reinitialiseCustomReportForViews(viewsToReinitialise);
                        // Here the single-column views are reinitialised too rather than deleted,
                        // so a rename never removes a saved view.
                        reinitialiseCustomReportForViews(viewsToDelete);
                    }
                }   
            }
            catch(Exception e){
                logger.log(Level.WARNING,"Exception while modifying custom Reports sql query",e);
            }
        }
    
    /**
     * Registers a fixed filter handler class for the new report column in
     * DCViewFilterColumnHandler; failures are only logged.
     */
    private static void addFilterHandlerClassForCRCustomColumns(Long columnID){
        try{
            WritableDataObject dcViewFilterHandlerDO = new WritableDataObject();
            Row dcViewFilterHandlerRow = new Row("DCViewFilterColumnHandler");
            dcViewFilterHandlerRow.set("COLUMN_ID",columnID);
            dcViewFilterHandlerRow.set("Handler","com.me.dconpremise.webclient.customreport.CRCustomColumnCriteriaHandler");
            dcViewFilterHandlerDO.addRow(dcViewFilterHandlerRow);
            SyMUtil.getPersistence().add(dcViewFilterHandlerDO);
            logger.log(Level.INFO, "Successfully added DCViewFilterColumnHandler Classes for columnID"+columnID);
        }
        catch(Exception e){
            logger.log(Level.WARNING,"Exception while adding Filter Handler Class for CRCustomColumns",e);
        }
    }
}
