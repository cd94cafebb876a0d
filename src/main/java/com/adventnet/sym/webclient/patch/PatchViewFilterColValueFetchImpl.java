/*
 * Supplies the selectable values for a patch view filter column. Given a column_id, it resolves
 * the column alias and, based on that alias, returns a JSON array of options, each with a
 * displayValue and a searchValue. Branch office columns are handled by
 * DCViewFilterSoMColValueFetchImpl, custom group columns by getUserMappedCGList, language columns
 * by langInNetworkList, product columns by applicationDetails, and the deployment name by
 * deployNameDetails. Any other alias, or a failure, yields an empty array. Each helper runs one
 * query through SyMUtil persistence and catches its own errors, returning whatever it had
 * collected.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.webclient.admin.som.DCViewFilterSoMColValueFetchImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.CriteriaColumnValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.admin.CustomGroupDetails;

public class PatchViewFilterColValueFetchImpl  implements CriteriaColumnValue{

    private Logger logger = Logger.getLogger(this.getClass().getName());
    
    @Override
    public JSONArray getColumnBrowseValues(JSONObject jsonObject) {
      DCViewFilterSoMColValueFetchImpl dc = new DCViewFilterSoMColValueFetchImpl();
      JSONArray searchValues = new JSONArray();
      try{
        // The value must be a Long. A missing key or a different numeric type throws, and the
        // method returns the empty array.
        Long columnId = (Long)jsonObject.get("column_id");
        JSONObject columnDetails = new JSONObject();
        // Without an ID the details stay an empty JSON object, and the alias is looked up from
        // that.
        if(columnId != null){
           columnDetails = PatchFilterUtil.getInstance().getColumnDetails(String.valueOf(columnId));
        }
        String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        
        // Aliases are compared case-insensitively, and both the full table name and the short
        // alias are accepted, for example "BranchOfficeDetails.BRANCH_OFFICE_NAME" or
        // "bod.BRANCH_OFFICE_NAME".
        if(columnAlias !=null && ((columnAlias.equalsIgnoreCase("BranchOfficeDetails.BRANCH_OFFICE_NAME")) || (columnAlias.equalsIgnoreCase("bod.BRANCH_OFFICE_NAME")))){
           return dc.getUserMappedROList(loginID);
           
        }
        else if(columnAlias !=null && ((columnAlias.equalsIgnoreCase("CustomResource.NAME")) || (columnAlias.equalsIgnoreCase("cr.NAME"))
            || (columnAlias.equalsIgnoreCase("Resource.CUSTOMGROUPNAME")))){
           return getUserMappedCGList(loginID);
            }
        
        else if(columnAlias !=null && ((columnAlias.equalsIgnoreCase("PMPatchLocation.LANGUAGEID")) || (columnAlias.equalsIgnoreCase("ppl.LANGUAGEID")))){
            // Both the patch location language and the OS language columns offer the same list of
            // languages found in the network.
            return langInNetworkList();
            }
        
        else if(columnAlias !=null && ((columnAlias.equalsIgnoreCase("OSLanguage.LANGUAGEID")) || (columnAlias.equalsIgnoreCase("osl.LANGUAGEID")))){
            return langInNetworkList();
            }
         
         else if(columnAlias !=null && ((columnAlias.equalsIgnoreCase("Product.NAME")) || (columnAlias.equalsIgnoreCase("pr.NAME")) || 
               (columnAlias.equalsIgnoreCase("Patch.APPNAME")))){
            // Product filters always pass excludeHardware as TRUE to the driver and BIOS criteria.
            return applicationDetails(loginID,Boolean.TRUE);
        }
        else if(columnAlias !=null && (columnAlias.equalsIgnoreCase("Collection.COLLECTION_NAME"))){
            
            return deployNameDetails();
        }
      }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return searchValues;
     }
    
    /**
     * Lists products installed on at least one resource that also have a ProductDetails row,
     * sorted by name. Products present in PMWinOS, hidden products, products removed by the
     * driver/BIOS criteria and products in the not-supported cache are excluded. Users without the
     * "All_Managed_Computer" role see only products on resources mapped to their login. Both
     * displayValue and searchValue are the product name.
     */
    public JSONArray applicationDetails(Long loginID,boolean excludeHardware){
        JSONArray appDetails = new JSONArray();
        try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));
        Criteria criteria = null;
        selectQuery.addSelectColumn(Column.getColumn("Product", "*"));
        SortColumn sortColumn = new SortColumn(new Column("Product", "NAME"), true);
        selectQuery.addSortColumn(sortColumn);

        //Product Table
        Join resourceToMSJoin = new Join("Product", "ResourceToMSSoftware",
                new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},
                Join.INNER_JOIN);
        
        // This left join, paired with the PMWinOS.PRODUCTID IS NULL check below, keeps only
        // products that have no PMWinOS row.
        Join pmWinOSJoin = new Join("ResourceToMSSoftware", "PMWinOS",
                new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},
                Join.LEFT_JOIN);

        selectQuery.addJoin(resourceToMSJoin);
        selectQuery.addJoin(pmWinOSJoin);

        Join patchDetailsJoin = new Join("Product", "ProductDetails",
                new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},
                Join.INNER_JOIN);

        selectQuery.addJoin(patchDetailsJoin);
        
        //Apply Technician View
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        // Restricts the list to resources mapped to this login through UserResourceMapping.
        if(!isAdmin){
            Join techJoin = new Join("ResourceToMSSoftware", "UserResourceMapping",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN);

            selectQuery.addJoin(techJoin);
            
            criteria  = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        }
        
        // In either branch, the criteria ends up carrying the PMWinOS null check.
        if(criteria != null){
            criteria = criteria.and(new Criteria(Column.getColumn("PMWinOS", "PRODUCTID"), null, QueryConstants.EQUAL));        
        }
        else{
            criteria  = new Criteria(Column.getColumn("PMWinOS", "PRODUCTID"), null, QueryConstants.EQUAL);
        }
        
        criteria=criteria.and(EPMDataProvider.getInstance().getHiddenCriteria());
        criteria = criteria.and(EPMCriteriaProvider.getInstance().getDriverBiosCriteria(excludeHardware));
        ArrayList nonSupportedProductIds = EPMPatchUtil.getInstance().getNotSupportedProductsFromCache();  
        // The NOT IN filter is added only when the cache holds at least one product ID.
        if(!nonSupportedProductIds.isEmpty()){
            Criteria nonSupportedProductCriteria =  new Criteria(Column.getColumn("Product","PRODUCTID"),nonSupportedProductIds.toArray(),QueryConstants.NOT_IN);
            criteria = criteria.and(nonSupportedProductCriteria);
        }
         selectQuery.setCriteria(criteria);
         DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
         if(!dataObject.isEmpty()){
             Iterator iterator = dataObject.getRows("Product");
             while(iterator.hasNext()){
                 Row row = (Row)iterator.next();
                 JSONObject appList = new JSONObject();
                 String appName = (String)row.get("NAME");
                 appList.put("displayValue", appName);
                 appList.put("searchValue", appName);
                 appDetails.put(appList);
             }
         }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return appDetails;
    }
    
    /**
     * Lists computer custom groups whose GROUP_CATEGORY is 1 or 5, sorted by name as the first
     * sort column. Users who do not manage all computers see only groups mapped to their login in
     * UserCustomGroupMapping. Both displayValue and searchValue are the group name.
     */
    public JSONArray getUserMappedCGList(Long loginId) { 
     
         JSONArray cgSearchValue = new JSONArray();
         try
         {
       	SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource"));
                Join join = new Join("Resource","CustomGroup",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);            
                Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER, QueryConstants.EQUAL);
                Criteria cri =new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[] { 1,5 }, QueryConstants.IN);
                criteria = criteria.and(cri);
                sq.addJoin(join);
                if (!DCCoreUserHandler.isUserManagingAllComputers(loginId))
           { 
                    // Joins on GROUP_RESOURCE_ID, so the mapping row refers to the custom group's
                    // own resource ID.
                    Join join1 = new Join("Resource", "UserCustomGroupMapping", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
                    sq.addJoin(join1);
                    sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"));
                    sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
                    Criteria criteria1 = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
                    criteria = criteria.and(criteria1);
            	}
                sq.setCriteria(criteria);
               	sq.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("Resource","NAME"));
                SortColumn sortCol = new SortColumn(Column.getColumn("Resource","NAME"), true);             
                sq.addSortColumn(sortCol, 0);                
                DataObject cgResDo = SyMUtil.getPersistence().get(sq);
                // Rows are read only when the result actually contains Resource rows.
                if (!cgResDo.isEmpty() && cgResDo.containsTable("Resource")) {
                Iterator iterator = cgResDo.getRows("Resource");
                while (iterator.hasNext()) {              
                    Row row = (Row) iterator.next();
                    Long customGroupId = (Long)row.get("RESOURCE_ID");
                    String customGroupName = (String)row.get("NAME");	             
                    JSONObject cgSearchData = new JSONObject();
                    cgSearchData.put("searchValue",customGroupName);
                    cgSearchData.put("displayValue",customGroupName);
                    cgSearchValue.put(cgSearchData);
                }
           } 
       }
       catch (Exception e){                     
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs",e);    
       }
       return cgSearchValue;
  }
    /**
     * Lists the languages recorded in LanguagesInNetwork, excluding LANGUAGEID 0. Unlike the other
     * lists, displayValue is the translated I18N key of the language, while searchValue is the
     * integer language ID.
     */
    public JSONArray langInNetworkList() {
        JSONArray networkLang = new JSONArray();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OSLanguage"));
            selectQuery.addSelectColumn(Column.getColumn("OSLanguage", "*"));
            Join langInNetworkJoin = new Join("OSLanguage", "LanguagesInNetwork", new String[]{"LANGUAGEID"}, new String[]{"LANGUAGEID"}, Join.INNER_JOIN);
            selectQuery.addJoin(langInNetworkJoin);
            // Rows with LANGUAGEID 0 are left out of the options.
            Criteria criteria = new Criteria(Column.getColumn("OSLanguage","LANGUAGEID"),0,QueryConstants.NOT_EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()){
            Iterator iterator = dataObject.getRows("OSLanguage");
            while(iterator.hasNext()){
                 Row row = (Row)iterator.next();
                 JSONObject networkLangs = new JSONObject();
                 String langNameI18N = (String)row.get("I18N");
                 networkLangs.put("displayValue", I18N.getMsg(langNameI18N));
                 Integer langNameInt = (Integer)row.get("LANGUAGEID");
                 networkLangs.put("searchValue", langNameInt);
                 networkLang.put(networkLangs);
                 }
            }
        }
         catch(Exception e){
            e.printStackTrace();
        }
        return networkLang;
    }
    
    /**
     * Lists the names of collections that have at least one InstallPatchStatus row. No user or
     * customer filter and no sort order are applied, and both displayValue and searchValue are the
     * collection name.
     */
    public JSONArray deployNameDetails(){
       JSONArray deployname = new JSONArray();
       try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
        selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
 
        Join collnameJoin = new Join("Collection", "InstallPatchStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(collnameJoin);
        // The inner join returns one row per status row, so distinct keeps each collection to a
        // single row.
        selectQuery.setDistinct(true);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if(!dataObject.isEmpty()){
            Iterator iterator = dataObject.getRows("Collection");
            while(iterator.hasNext()){
                 Row row = (Row)iterator.next(); 
                 String collectionName = (String)row.get("COLLECTION_NAME");
                 JSONObject cgSearchData = new JSONObject();
                 cgSearchData.put("searchValue", collectionName);
                 cgSearchData.put("displayValue", collectionName);
                
                 deployname.put(cgSearchData);
             }
       }
       }
       catch(Exception e){
           e.printStackTrace();
       }
       return deployname;
    }
    
   }
