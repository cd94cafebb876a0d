/*
 * Adjusts the database queries behind several named patch, deployment-policy and configuration
 * list views of a web API, working as an ApiViewController subclass. The two overridden entry
 * points, updateSelectQuery and setCriteria, read the view's cvName from the request's view
 * configuration and send the query to helpers for that view: the first adds fixed joins and
 * conditions, the second turns request parameters into filters. Each filter helper reads one key
 * from the parameter map and treats a missing key, which String.valueOf turns into the text
 * "null", or an empty string as no filter. Otherwise it ANDs a new condition onto the query's
 * current criteria and stores the result with setCriteria. Helpers change and return the same
 * query object, so a view's helpers build one growing AND chain in the order they are called.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchApiViewController extends ApiViewController {
    /**
     * Instance logger used for the query dumps and warnings; the domain and branch-office helpers
     * log through a separate logger named after this class instead.
     */
    private Logger logger = Logger.getLogger("DCAPILogger");
    /**
     * Request parameter keys. Some helpers read them through these constants and others repeat the
     * same literal strings, so renaming a key means changing both places.
     */
    public static final String HEALTH_FILTER = "healthfilter";
    public static final String SEVERITY_FILTER = "severityfilter";
    public static final String PATCH_TYPE_FILTER = "patchtypefilter";
    public static final String PATCH_STATUS_FILTER = "patchstatusfilter";
    public static final String AGENT_INSTALLATION_STATUS_FILTER = "agentinstallationstatusfilter";
    public static final String SCAN_STATUS_FILTER = "scanstatusfilter";
    public static final String DOMAIN_FILTER = "domainfilter";
    public static final String BRANCH_OFFICE_FILTER = "branchofficefilter";
    public static final String LIVE_STATUS_FILTER = "livestatusfilter";
    public static final String PLATFORM_FILTER = "platformfilter";
    public static final String VENDOR_FILTER = "vendorfilter";
    public static final String CUSTOM_GROUP_FILTER = "customgroupfilter";
    public static final String LANGUAGE_FILTER = "languagefilter";
    public static final String APPROVAL_STATUS_FILTER = "approvalstatusfilter";
    public static final String DOWNLOAD_STATUS_FILTER = "downloadstatusfilter";
    /**
     * Keys without the filter suffix: resid and patchid values are parsed as Long, while
     * bulletinid and policyname values are matched with LIKE.
     */
    public static final String RESOURCE_FILTER = "resid";
    public static final String PATCH_FILTER = "patchid";
    public static final String BULLETIN_FILTER = "bulletinid";
    public static final String DEPLOYMENT_POLICY_FILTER = "policyname";
    public static final String SUPERCEDE_STATUS_FILTER = "supercedestatusfilter";
    public static final String CONFIG_STATUS_FILTER = "configstatusfilter";
    public static final String DEPLOYMENT_STATUS_FILTER = "deploymentstatusfilter";
    
    /**
     * Keys read only by the ConfigurationsView helpers, setViewTypeCriteria and
     * setConfigTypeCriteria.
     */
    public static final String VIEW_TYPE_FILTER = "viewtypefilter";
    public static final String CONFIG_TYPE_FILTER = "configtypefilter";

   /**
    * Picks the fixed query changes for a view by its cvName. With no view configuration, or a name
    * that matches no branch, the only change is the distinct flag at the end. Helpers are called
    * with the query and their result replaces it, so a helper that returns a new query object, as
    * the subquery step does, carries on with that object.
    */
   @Override

    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception{
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        String cvName;
        
        if(viewConfiguration != null){
		cvName = viewConfiguration.getCvName();
                // The download view gets join-like conditions between PatchStoreLocation and
                // PMPatchLocation.
                if("patchDownloadViewTable".equals(cvName)){
                    selectQuery=updateDownloadViewQuery(selectQuery);
                }else if("SupportedPatchesView".equals(cvName)){
                    // The value is compared through toString without regard to case, so
                    // Boolean.TRUE, "true" and "TRUE" all select the latest-patches view. Any
                    // other value, or no parameter at all, keeps the supportedpatches view.
                    Object isLatest = apiRequest.getParameterList().get("latestpatches");
                    String view = "supportedpatches";
                    if(isLatest!=null && isLatest.toString().equalsIgnoreCase("true")){
                        view = "latestpatches";
                    }
                    // The query returned here replaces the original, and the criteria and join
                    // edits in updateSupportedPatchViewQuery are then made on that returned query.
                    selectQuery = ApplicablePatchesTRAction.getSelectSubQuery(selectQuery);
                    selectQuery=updateSupportedPatchViewQuery(selectQuery, view);
                }else if("templatesListView".equals(cvName)) {
                    selectQuery=updateDeployPolicyViewQuery(selectQuery);
                }else if("ConfigurationsView".equals(cvName)){
                    
                    selectQuery=updateConfigViewQuery(selectQuery);
                }else if("allPatchesViewTable".equals(cvName)){
                   // the all patches view needs no query changes here
                }else if("patchAuditDetailView".equals(cvName)){
                    // The patch detail view takes the raw parameter map because its fixed status
                    // condition depends on patchstatusfilter.
                    selectQuery = updatePatchDetailViewQuery(selectQuery, apiRequest.getParameterList() );
                }
                
        }
        // Set after the branch chain, so every view, matched or not, is made distinct.
        selectQuery.setDistinct(true);
        return selectQuery;
   }
   
   /**
    * Builds the fixed conditions for the patch detail view and ANDs them after any criteria
    * already on the query: one customer, PMPatchLocation TYPE 0, patches that are not superseded,
    * patch types from PatchUtil.SupportedPatchTypes, an AffectedPatchStatus status, and managed
    * computers.
    */
   private SelectQuery updatePatchDetailViewQuery(SelectQuery selectQuery , HashMap parameterList){
        Criteria sqCriteria = selectQuery.getCriteria();
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        // When no customer is known, customer 1 is used, so the Resource.CUSTOMER_ID condition is
        // never built on null.
        if(custId == null) {
            custId = 1L;
        }
        Criteria custCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
        Criteria criteria = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL,false);
        criteria = custCrit.and(criteria);
        Criteria sbidCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),0,QueryConstants.EQUAL);
        Criteria suppCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
        criteria = criteria.and(sbidCrit).and(suppCrit);
        
        // The parameter is compared with String literals through equals, so only a String value
        // "202" or "201" picks a single status. An Integer 202, or a value such as "206", falls to
        // the last branch.
        if(parameterList.get("patchstatusfilter")!=null && parameterList.get("patchstatusfilter").equals("202")){
            criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),StatusConstants.PATCH_MISSING,QueryConstants.EQUAL));
        }else if(parameterList.get("patchstatusfilter")!=null && parameterList.get("patchstatusfilter").equals("201")){
            criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),StatusConstants.PATCH_INSTALLED,QueryConstants.EQUAL));
        }else{
            // Default: installed or missing. Rows with any other AffectedPatchStatus status are
            // left out whenever no single status was picked.
            criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),new Integer[]{StatusConstants.PATCH_INSTALLED,StatusConstants.PATCH_MISSING},QueryConstants.IN));
        }
            
        // The managed-status test is added for every request to this view, whatever the filters.
        criteria=criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),StatusConstants.MANAGED_BY_DC,QueryConstants.EQUAL));

        // Existing criteria come first in the AND chain; with none, the fixed conditions become
        // the whole criteria.
        if(sqCriteria!=null){
            sqCriteria=sqCriteria.and(criteria);
        }else{
            sqCriteria=criteria;
        }
        selectQuery.setCriteria(sqCriteria);
       return selectQuery;
   }
   
   private SelectQuery updateSystemReportQuery(SelectQuery selectQuery){
        Column col = new Column("AffectedPatchStatus", "STATUS");
        selectQuery.addSelectColumn(col);
        return selectQuery;
    }
   
   /**
    * Links each PatchStoreLocation row to the PMPatchLocation row with the same patch and language
    * and keeps only locations of TYPE 0. These column-to-column equalities sit in the WHERE
    * criteria, so a store row with no matching location pair does not appear.
    */
   private SelectQuery updateDownloadViewQuery(SelectQuery selectQuery){
        Criteria criteria = selectQuery.getCriteria();
        Criteria langidCrit = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), Column.getColumn("PMPatchLocation", "LANGUAGEID"), QueryConstants.EQUAL);
        Criteria patchidCrit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
        Criteria pmpatchTypeCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
        
        if(criteria != null){
            criteria = criteria.and(langidCrit).and(patchidCrit).and(pmpatchTypeCrit);
        }else{
            criteria = langidCrit.and(patchidCrit).and(pmpatchTypeCrit);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    
    /**
     * Adds joins to the latest config data of each collection, then limits the rows to active
     * config collections with one of five config IDs.
     */
    private SelectQuery updateConfigViewQuery(SelectQuery selectQuery){
        // The dynamic joins are added only when the query has no subquery. The conditions after
        // the try block are added in both cases.
        if(!selectQuery.containsSubQuery()) {
             try {
                // join the latest config data of each collection through a derived table
                Table dcuserCollectionMapping = Table.getTable("DCUsersCollectionMapping");
                // Subquery giving, for each COLLECTION_ID, the highest CONFIG_DATA_ID among rows
                // that have a ConfigData match. For example, collection 7 linked to config data 10
                // and 12 yields the single row (7, 12).
                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
                subSQ.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
                Column column_config_data = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID", "CONFIG_DATA_ID").maximum();
                // The alias lets the derived table expose the maximum under the name
                // CONFIG_DATA_ID, which the later join to ConfigData uses as its column.
                column_config_data.setColumnAlias("CONFIG_DATA_ID");
                subSQ.addSelectColumn(column_config_data);
                subSQ.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                List list = new ArrayList();
                Column groupByCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
                list.add(groupByCol);
                // Grouping by COLLECTION_ID is what reduces several config data rows of one
                // collection to one row.
                GroupByClause groupBy = new GroupByClause(list);
                subSQ.setGroupByClause(groupBy);
                // The derived table is named like the real table; the outer query reaches its
                // columns through dtab.getTableAlias().
                DerivedTable dtab = new DerivedTable("CfgDataToCollection", subSQ);
                SortColumn sortcolumn = new SortColumn(Column.getColumn("Collection", "MODIFIED_TIME"), false);
                selectQuery.addSortColumn(sortcolumn);
                logger.log(Level.FINE, "Main Query Before Join ---- :"+RelationalAPI.getInstance().getSelectSQL(selectQuery));
                // Derived-table columns are added under aliases in Table.COLUMN form, the same
                // form used for the other columns this method adds.
                selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "COLLECTION_ID","CfgDataToCollection.COLLECTION_ID"));                
                selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "CONFIG_DATA_ID","CfgDataToCollection.CONFIG_DATA_ID"));
                // The join starts from DCUsersCollectionMapping, so that table is expected to be
                // in the base query already. Being an inner join, it keeps only collections that
                // have a row in the derived table.
                selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
                Table tableConfigData = Table.getTable("ConfigData");
                selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID","ConfigData.CONFIG_DATA_ID"));
                selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE","ConfigData.CONFIG_TYPE"));                
                // ConfigData is reached through the derived table, so each collection is joined
                // only to its highest CONFIG_DATA_ID and not to older config data rows.
                selectQuery.addJoin(new Join(dtab, tableConfigData, new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("Configuration", "CONFIG_ID","Configuration.CONFIG_ID"));
                // Configuration and ConfigurationParams are both joined from ConfigData on
                // CONFIG_ID with inner joins, so a config data row lacking either match drops out.
                selectQuery.addJoin(new Join("ConfigData", "Configuration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
                    
                selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "CONFIG_ID","ConfigurationParams.CONFIG_ID"));
                
                selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME","ConfigurationParams.SMALL_IMAGE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL","ConfigurationParams.LABEL"));
                
                selectQuery.addJoin(new Join("ConfigData", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
                logger.log(Level.FINE, "Complete Main Query ---- :"+RelationalAPI.getInstance().getSelectSQL(selectQuery));
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
            }
        }
       // Only collections flagged IS_CONFIG_COLLECTION true and with COLLECTION_STATE 0 are kept,
       // ANDed after any existing criteria.
       Criteria criteria = selectQuery.getCriteria();

       if(criteria != null){
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));            
        }else{
            criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL);            
        }
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
       // ConfigData.CONFIG_ID is limited to the fixed set 151, 152, 401, 153 and 800.
       // setConfigTypeCriteria accepts exactly these five values for its filter.
       Column configColumn = Column.getColumn("ConfigData", "CONFIG_ID");
       Criteria configCatCriteria = new Criteria(configColumn, 151, QueryConstants.EQUAL);
       Criteria configCatCriteria1 = new Criteria(configColumn, 152, QueryConstants.EQUAL);
       Criteria configCatCriteria2 = new Criteria(configColumn, 401, QueryConstants.EQUAL);
       Criteria configCatCriteria3 = new Criteria(configColumn, 153, QueryConstants.EQUAL);
       Criteria configCatCriteria4 = new Criteria(configColumn, 800, QueryConstants.EQUAL);
       criteria = criteria.and(configCatCriteria.or(configCatCriteria1).or(configCatCriteria2).or(configCatCriteria3).or(configCatCriteria4));
       selectQuery.setCriteria(criteria);
       return selectQuery;
   }
    
    /**
     * Adds the fixed conditions for the supported and latest patch views: location TYPE 0,
     * AFFECTEDSTATUS 1, a language set, optional NewPatchInfo presence, and the criteria added by
     * EPMCriteriaProvider. It also rewrites the ON conditions of two existing joins.
     */
    private SelectQuery updateSupportedPatchViewQuery(SelectQuery selectQuery, String view){
        Criteria criteria = selectQuery.getCriteria();
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria pmPatchTypeCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL,false);
        Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
        if(criteria != null){
            criteria = criteria.and(pmPatchTypeCrit).and(affCrit);
        }else{
            criteria = pmPatchTypeCrit.and(affCrit);
        }
        
        // For the latest-patches view, NewPatchInfo.PATCHID is compared with null using NOT_EQUAL,
        // keeping only patches that have a non-null value there.
        if(view.equalsIgnoreCase("latestpatches")){
            Criteria patchStatusCrit = new Criteria(Column.getColumn("NewPatchInfo", "PATCHID"), null, QueryConstants.NOT_EQUAL);
            criteria = criteria.and(patchStatusCrit);
        }
        
        // Rewrites the ON condition of the first join whose referenced alias is
        // PatchStoreLocation, so that only store rows for the same patch with download-available
        // status are joined. The break stops at that first match, while the customer loop below
        // rewrites every matching join.
        Iterator it = selectQuery.getJoins().iterator();
        while(it.hasNext()) {
            Join join = (Join) it.next();
            String table = join.getReferencedTableAlias();
            if (table.equalsIgnoreCase("PatchStoreLocation")) {
                Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("PatchStoreLocation","PATCHID"),QueryConstants.EQUAL);
                Criteria statusCrit = new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_DLOAD_AVAILABLE),QueryConstants.EQUAL);
                join.setCriteria(patchCrit.and(statusCrit));
                break;
            }
        }
        // Skipped when no customer is known, which leaves the CustomerPatchStatus join condition
        // as the base query defined it.
        if(custId!=null){
            it = selectQuery.getJoins().iterator();
            while(it.hasNext()) {
                Join join = (Join) it.next();
                String table = join.getReferencedTableAlias();
                if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                    Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("CustomerPatchStatus","PATCH_ID"),QueryConstants.EQUAL);
                    Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
                    join.setCriteria(patchCrit.and(custCrit));
                }
            }
        }
        // Language IDs 0 and the default patch language. For example, a default of 1 gives IN (0,
        // 1). setLanguageCriteria adds its own language condition for this view, and both
        // conditions are ANDed.
        int languageId = PatchUtil.getInstance().getPatchDefaultLanguageId();
        Integer[] langIds = new Integer[]{0,languageId};
        Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"),langIds, QueryConstants.IN, false);
        criteria = criteria.and(languageCrit);
        // The provider receives and returns the whole criteria built so far, so whatever it adds
        // applies on top of all the conditions above.
        criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(criteria);
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    /**
     * Limits deployment templates to the current customer through UserToDeployTemplateRel. With no
     * customer, the criteria are written back unchanged, which may be null.
     */
    private SelectQuery updateDeployPolicyViewQuery(SelectQuery selectQuery) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria criteria = selectQuery.getCriteria();
        if (customerID != null) {
            if (criteria != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("UserToDeployTemplateRel","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            } else {
                criteria = new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            }
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }

    /**
     * Dispatches on cvName to the filter helpers for that view. Unlike updateSelectQuery, a view
     * with no matching branch is returned untouched, without the distinct flag.
     */
    @Override
    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        HashMap parameterList = apiRequest.getParameterList();
        String cvName;
        
        if(viewConfiguration != null){
		cvName = viewConfiguration.getCvName();
                if("PatchScanStatus".equals(cvName)){
                    selectQuery = setPatchScanStatusCriteria(selectQuery, parameterList, cvName);
                }else if("systemPMViewTable".equals(cvName)){
                    selectQuery = setAllSystemViewCriteria(selectQuery, parameterList, cvName);
                }else if("patchDownloadViewTable".equals(cvName)){
                    selectQuery = setDownloadViewCriteria(selectQuery, parameterList, cvName);
                }else if("SupportedPatchesView".equals(cvName)){
                    selectQuery = setSupportedPatchViewCriteria(selectQuery, parameterList,cvName);
                }else if("templatesListView".equals(cvName)){
                    selectQuery = setDeployPolicyViewCriteria(selectQuery , parameterList, cvName);
                }else if("ConfigurationsView".equals(cvName)){            	
                   // The userid parameter is cast to Long, so it must hold a Long or be absent;
                   // absent gives null, and the view-type filter then adds no user condition.
                   selectQuery = setConfigListViewCriteria(selectQuery , parameterList, cvName , (Long)(apiRequest.getParameterList().get("userid")));
                }else if("allPatchesViewTable".equals(cvName)){
                    selectQuery=setSystemReportViewCriteria(selectQuery, parameterList, cvName);
                }else if("patchAuditDetailView".equals(cvName)){
                    selectQuery=setPatchDetailViewCriteria(selectQuery, parameterList, cvName);
                }
        }
        return selectQuery;
    }

    /**
     * Filters for the patch detail view. For this cvName, setLanguageCriteria falls back to
     * language 1 when no languagefilter is given, and setDeploymentStatusCriteria also reads
     * patchstatusfilter.
     */
    private SelectQuery setPatchDetailViewCriteria(SelectQuery selectQuery, HashMap parameterList, String cvName) {
        selectQuery = setPatchCriteria(parameterList,selectQuery);
        selectQuery = setResourceCriteria(parameterList,selectQuery,cvName);
        selectQuery = setDomainCriteria(parameterList,selectQuery);
        selectQuery = setBranchOfficeCriteria(parameterList,selectQuery);
        selectQuery = setCustomGroupCriteria(parameterList,selectQuery,cvName);
        selectQuery = setBulletinCriteria(parameterList,selectQuery);
        selectQuery = setSeverityCriteria(parameterList,selectQuery);
        selectQuery = setLanguageCriteria(parameterList,selectQuery,cvName);
        selectQuery = setPatchTypeCriteria(parameterList,selectQuery);
        selectQuery = setDeploymentStatusCriteria(parameterList,selectQuery,cvName);
        return selectQuery;
    }
    
     /**
      * Filters for the configuration list. The config type filter matches Configuration.CONFIG_ID,
      * and platform uses Platform.PLATFORM_ID because this cvName is not one of the system views.
      */
     private SelectQuery setConfigListViewCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName , Long userID) {
        selectQuery = setDomainCriteria(parameterList,selectQuery);
        selectQuery = setBranchOfficeCriteria(parameterList,selectQuery);
        selectQuery = setConfigStatusCriteria(parameterList,selectQuery);
        selectQuery = setViewTypeCriteria(parameterList,selectQuery,userID);
        selectQuery = setConfigTypeCriteria(parameterList,selectQuery);
        selectQuery = setPlatformCriteria(parameterList,selectQuery,cvName);
        return selectQuery;
    }
     
    /**
     * Filters on one config ID. Values other than the five IDs also used in updateConfigViewQuery
     * are replaced by a -1 match instead of being ignored. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private SelectQuery setConfigTypeCriteria(HashMap parameterList, SelectQuery selectQuery) {
       Criteria criteria = selectQuery.getCriteria();
       String configType = String.valueOf(parameterList.get(CONFIG_TYPE_FILTER));
       if (!"null".equalsIgnoreCase(configType) && !"".equals(configType) ) {
    	   int confType = Integer.parseInt(configType);
           Column collectionColumn =  Column.getColumn("Configuration", "CONFIG_ID");
           if(confType == 151 ||  confType == 152 || confType == 401 || confType == 153 || confType == 800)
           {
        	   Criteria configCatCriteria = new Criteria(collectionColumn, confType, QueryConstants.EQUAL);
        	   if (criteria == null) {
        		   criteria = configCatCriteria;
        	   } else {
        		   criteria = criteria.and(configCatCriteria);
        	   }
        	   selectQuery.setCriteria(criteria);        	  
           }else{
    		   Criteria configCatCriteria = new Criteria(collectionColumn, -1, QueryConstants.EQUAL);
        	   if (criteria == null) {
        		   criteria = configCatCriteria;
        	   } else {
        		   criteria = criteria.and(configCatCriteria);
        	   }
        	   selectQuery.setCriteria(criteria);
           }
       }
       return selectQuery;
    }
    
    /**
     * globalview adds no condition. myview with a known user limits the rows to that user's
     * collections through DCUsersCollectionMapping.DC_USER_ID. Other values, or a null user, also
     * add nothing, and the criteria are written back either way.
     */
    private SelectQuery setViewTypeCriteria(HashMap parameterList, SelectQuery selectQuery, Long userID) {
       String viewType = String.valueOf(parameterList.get(VIEW_TYPE_FILTER));
       Criteria criteria = selectQuery.getCriteria();
       if (!"null".equalsIgnoreCase(viewType) && viewType.equalsIgnoreCase("globalview")) {
           userID = null;
       }
       else if (viewType != null && viewType.equalsIgnoreCase("myview") && userID != null) {           
           Column userColumn =  Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
           Criteria userViewCrit = new Criteria(userColumn ,userID , QueryConstants.EQUAL);
           if (criteria != null) {
                criteria = criteria.and(userViewCrit);
           } else {
                criteria = userViewCrit;
           }
       }
       selectQuery.setCriteria(criteria);
       return selectQuery;
    }
    
    /**
     * Filters for the patch scan status view. After the parameter filters, the managed-computer
     * test and InvDBUtil's Linux criteria are added whatever the parameters, and the query is
     * marked distinct.
     */
    private SelectQuery setPatchScanStatusCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName){
        selectQuery = setDomainCriteria(parameterList,selectQuery);
        selectQuery = setBranchOfficeCriteria(parameterList,selectQuery);
        selectQuery = setCustomGroupCriteria(parameterList,selectQuery,cvName);
        selectQuery = setPlatformCriteria(parameterList,selectQuery,cvName);
        selectQuery = setHealthCriteria(parameterList, selectQuery);
        selectQuery = setAgentLiveStatusCriteria(parameterList,selectQuery);
        selectQuery = setAgentInstallationStatusCriteria(parameterList,selectQuery);
        selectQuery = setHealthCriteria(parameterList,selectQuery);
        selectQuery = setScanStatusCriteria(parameterList,selectQuery);
        selectQuery = setResourceCriteria(parameterList,selectQuery,cvName);
        Criteria criteria = selectQuery.getCriteria();
        // Added whether or not any filter was given; InvDBUtil.setLinuxCriteria then receives and
        // returns the full criteria.
        Criteria managedCri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), StatusConstants.MANAGED_BY_DC, QueryConstants.EQUAL);
        criteria = (criteria == null) ? managedCri : criteria.and(managedCri);
        criteria = InvDBUtil.getInstance().setLinuxCriteria(criteria);
        selectQuery.setCriteria(criteria);
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    /**
     * Same chain as the scan status view, minus the installation and scan status filters, with the
     * same managed and Linux criteria at the end.
     */
    private SelectQuery setAllSystemViewCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName){
        selectQuery = setDomainCriteria(parameterList,selectQuery);
        selectQuery = setBranchOfficeCriteria(parameterList,selectQuery);
        selectQuery = setCustomGroupCriteria(parameterList,selectQuery,cvName);
        selectQuery = setPlatformCriteria(parameterList,selectQuery,cvName);
        selectQuery = setHealthCriteria(parameterList, selectQuery);
        selectQuery = setAgentLiveStatusCriteria(parameterList,selectQuery);
        selectQuery = setResourceCriteria(parameterList,selectQuery,cvName);
        Criteria criteria = selectQuery.getCriteria();
        Criteria managedCri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), StatusConstants.MANAGED_BY_DC, QueryConstants.EQUAL);
        criteria = (criteria == null) ? managedCri : criteria.and(managedCri);
        criteria = InvDBUtil.getInstance().setLinuxCriteria(criteria);
        selectQuery.setCriteria(criteria);
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    /**
     * Filters for the download view. For this cvName, setLanguageCriteria with no languagefilter
     * uses the languages returned by PatchUtil.getLanguagesInNetwork plus 0.
     */
    private SelectQuery setDownloadViewCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName){
        selectQuery = setLanguageCriteria(parameterList,selectQuery,cvName);
        selectQuery = setDownloadStatusCriteria(parameterList,selectQuery);
        selectQuery = setApprovalStatusCriteria(parameterList,selectQuery);
        selectQuery = setCompleteSupercedeStatusCriteria(parameterList,selectQuery);
        selectQuery = setPatchCriteria(parameterList,selectQuery);
        
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    /**
     * Filters for the supported patch view, which also receives a separate language condition from
     * updateSupportedPatchViewQuery.
     */
    private SelectQuery setSupportedPatchViewCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName){
        selectQuery = setPlatformCriteria(parameterList,selectQuery,cvName);
        selectQuery = setSeverityCriteria(parameterList,selectQuery);
        selectQuery = setApprovalStatusCriteria(parameterList,selectQuery);
        selectQuery = setBulletinCriteria(parameterList,selectQuery);
        selectQuery = setPatchCriteria(parameterList,selectQuery);
        selectQuery = setLanguageCriteria(parameterList,selectQuery,cvName);
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    private SelectQuery setDeployPolicyViewCriteria(SelectQuery selectQuery , HashMap parameterList, String cvName){
        selectQuery = setDeployPolicyCriteria(selectQuery, parameterList);
        return selectQuery;
    }
    
    /**
     * Filters by domain NetBIOS name. The value "all" is skipped only as an exact match. The value
     * is URL-decoded first, so "MY%20DOMAIN" becomes "MY DOMAIN" before the LIKE condition is
     * built.
     */
    private SelectQuery setDomainCriteria(HashMap parameterList , SelectQuery selectQuery){
         String domain= String.valueOf(parameterList.get("domainfilter"));
         Criteria criteria = selectQuery.getCriteria();

         if(!"null".equalsIgnoreCase(domain) && !"".equalsIgnoreCase(domain) && !"all".equals(domain)){
            try
            {
                domain = URLDecoder.decode(domain,"UTF-8");
                String tableName = "Resource";
                String columnName = "DOMAIN_NETBIOS_NAME";
                if(criteria!=null){
                    criteria = criteria.and(new Criteria(new Column(tableName,columnName), domain, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
                }else{
                     criteria = new Criteria(new Column(tableName,columnName), domain, QueryConstants.LIKE, Boolean.FALSE.booleanValue());
                }
                selectQuery.setCriteria(criteria);
            }
            catch(UnsupportedEncodingException ex)
            {
                Logger.getLogger(PatchApiViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
         return selectQuery;
    }
    
    /**
     * Filters on branch office membership by resolving the given name to an id. Unlike the domain
     * filter, the word "all" is not skipped and is looked up as a name.
     */
    private SelectQuery setBranchOfficeCriteria(HashMap parameterList , SelectQuery selectQuery){
        String branchName= String.valueOf(parameterList.get(BRANCH_OFFICE_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(branchName) && !"".equalsIgnoreCase(branchName)){
            try
            {
                // Stays -1 when no office matches the name, so an unknown name still adds a
                // condition, on id -1, instead of being ignored.
                Long branchId = -1L;
                DataObject dobj = DataAccess.get("BranchOfficeDetails", new Criteria(new Column("BranchOfficeDetails",
                        "BRANCH_OFFICE_NAME"), branchName, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
                if (!dobj.isEmpty()) {
                    // When several offices match, only the first row returned is used.
                    Row r = (Row) dobj.getRows("BranchOfficeDetails").next();
                    branchId = (Long) r.get("BRANCH_OFFICE_ID");
                }
                if(criteria!=null){
                    criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL));
                }else{
                     criteria = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchId,QueryConstants.EQUAL);
                }
                selectQuery.setCriteria(criteria);
            }
            catch(DataAccessException ex)
            {
                Logger.getLogger(PatchApiViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return selectQuery;
    }
    
    /**
     * Filters on custom group name. When the query lacks CustomGroupMemberRel, two left joins are
     * added, resource to membership and membership to a second Resource instance aliased
     * CustomResource, and the group's name is matched. If the table is already present,
     * Resource.NAME is matched instead, unless the view is systemPMViewTable, which always uses
     * CustomResource.NAME.
     */
    private SelectQuery setCustomGroupCriteria(HashMap parameterList , SelectQuery selectQuery, String cvName){
        String custGrpStr= String.valueOf(parameterList.get("customgroupfilter"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(custGrpStr) && !"".equalsIgnoreCase(custGrpStr) && !"all".equals(custGrpStr)){
            logger.log(Level.INFO, selectQuery.getTableList().toString());
            Criteria customGpCriteria = new Criteria(Column.getColumn("Resource", "NAME"), custGrpStr, QueryConstants.LIKE);
            
            if(!selectQuery.getTableList().contains(Table.getTable("CustomGroupMemberRel"))){
                selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.LEFT_JOIN));
                // The extra alias arguments give the group side of the membership its own Resource
                // instance, CustomResource, so its NAME can be tested separately from the member
                // resource.
                selectQuery.addJoin(new Join("CustomGroupMemberRel","Resource",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},"CustomGroupMemberRel","CustomResource",Join.LEFT_JOIN));
                customGpCriteria = new Criteria(Column.getColumn("CustomResource", "NAME"), custGrpStr, QueryConstants.LIKE);
            }
            if(cvName.equals("systemPMViewTable")){
                customGpCriteria = new Criteria(Column.getColumn("CustomResource", "NAME"), custGrpStr, QueryConstants.LIKE);
            }
                
            if(criteria==null){
                criteria = customGpCriteria;
            }else{
                criteria = criteria.and(customGpCriteria);
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Maps a platform name to an ID by case-insensitive substring, checked in order: windows gives
     * 1, mac gives 2, linux gives 3, anything else -1. For example "Windows 10" gives 1 and
     * "MacOS" gives 2. The scan status and system views test OSPlatformType.OS_PLATFORM_ID, and
     * all others test Platform.PLATFORM_ID.
     */
    private SelectQuery setPlatformCriteria(HashMap parameterList , SelectQuery selectQuery,String cvName){
        String platformName= String.valueOf(parameterList.get("platformfilter"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(platformName) && !"".equalsIgnoreCase(platformName)){
            String tableName = "Platform";
            String columnName = "PLATFORM_ID";
            
            if("PatchScanStatus".equals(cvName)||"systemPMViewTable".equals(cvName)){
                tableName = "OSPlatformType";
                columnName = "OS_PLATFORM_ID";
            }
            // Both branches build the same condition; they differ only in ANDing onto existing
            // criteria or starting new ones.
            if(criteria!=null){
                 if (platformName.toLowerCase().contains("windows")) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, columnName), 1, QueryConstants.EQUAL));
                } else if (platformName.toLowerCase().contains("mac")) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, columnName), 2, QueryConstants.EQUAL));
                } else if (platformName.toLowerCase().contains("linux")) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, columnName), 3, QueryConstants.EQUAL));
                } else {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, columnName), -1, QueryConstants.EQUAL));
                }
            }else{
                if (platformName.toLowerCase().contains("windows")) {
                    criteria = new Criteria(Column.getColumn(tableName, columnName), 1, QueryConstants.EQUAL);
                } else if (platformName.toLowerCase().contains("mac")) {
                    criteria = new Criteria(Column.getColumn(tableName, columnName), 2, QueryConstants.EQUAL);
                } else if (platformName.toLowerCase().contains("linux")) {
                    criteria = new Criteria(Column.getColumn(tableName, columnName), 3, QueryConstants.EQUAL);
                } else {
                    criteria = new Criteria(Column.getColumn(tableName, columnName), -1, QueryConstants.EQUAL);
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches ResourceLiveStatus.STATUS to the parameter, which must be numeric; Integer.parseInt
     * throws NumberFormatException otherwise.
     */
    private SelectQuery setAgentLiveStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String liveStatus= String.valueOf(parameterList.get("livestatusfilter"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(liveStatus) && !"".equalsIgnoreCase(liveStatus)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.parseInt(liveStatus), QueryConstants.EQUAL));
            }else{
                criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.parseInt(liveStatus), QueryConstants.EQUAL);
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Only the AGENT_INSTALLED and AGENT_YET_TO_INSTALL codes are used as given. Any other number
     * becomes a -1 match, "all" is skipped, and non-numeric text throws NumberFormatException.
     */
    private SelectQuery setAgentInstallationStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String agentFilter= String.valueOf(parameterList.get(AGENT_INSTALLATION_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(agentFilter) && !"".equalsIgnoreCase(agentFilter) && !"all".equals(agentFilter)){
            Criteria crit = null;
            int filter = Integer.parseInt(agentFilter);
            if(filter==StatusConstants.AGENT_INSTALLED || filter==StatusConstants.AGENT_YET_TO_INSTALL){
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                crit = new Criteria(critCol, filter, QueryConstants.EQUAL);
            }else{
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                crit = new Criteria(critCol, -1, QueryConstants.EQUAL);
            }
            if(crit!=null){
                if(criteria!=null){
                    criteria = criteria.and(crit);
                }else{
                    criteria = crit;
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches PatchClientScanStatus.SCAN_STATUS_ID to the parameter. The PATCH_SCAN_NOT_DONE code
     * also matches a null SCAN_STATUS_ID, so rows with no scan status value count as not scanned.
     */
    private SelectQuery setScanStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String scanFilter= String.valueOf(parameterList.get(SCAN_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(scanFilter) && !"".equalsIgnoreCase(scanFilter) && !"all".equals(scanFilter)){
            Criteria crit = null;
            int filter = Integer.parseInt(scanFilter);
            Column scanStatus = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
            crit = new Criteria(scanStatus, filter, QueryConstants.EQUAL);
            if(filter==StatusConstants.PATCH_SCAN_NOT_DONE){
                crit = crit.or(new Criteria(scanStatus, null, QueryConstants.EQUAL));
            }
            if(crit!=null){
                if(criteria!=null){
                    criteria = criteria.and(crit);
                }else{
                    criteria = crit;
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    
    /**
     * Matches PMResHealthStatus.HEALTH_STATUS to the numeric parameter; the null check after
     * construction always succeeds.
     */
    private SelectQuery setHealthCriteria(HashMap parameterList , SelectQuery selectQuery){
        String health = String.valueOf(parameterList.get(HEALTH_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        Criteria healthy = null;
        if(!("null".equalsIgnoreCase(health)) && !("".equalsIgnoreCase(health)) ){
            healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.parseInt(health), QueryConstants.EQUAL);
            if(healthy!=null){
                if(criteria!=null){
                    criteria = criteria.and(healthy);
                }else{
                    criteria = healthy;
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches Patch.SEVERITYID to the numeric parameter value.
     */
    private SelectQuery setSeverityCriteria(HashMap parameterList , SelectQuery selectQuery){
        String severity = String.valueOf(parameterList.get("severityfilter"));
        
        Criteria criteria = selectQuery.getCriteria();
        Criteria severityCri = null;
        if(!("null".equalsIgnoreCase(severity)) && !("".equalsIgnoreCase(severity)) ){
            severityCri = new Criteria(Column.getColumn("Patch","SEVERITYID"), Integer.parseInt(severity), QueryConstants.EQUAL);
            if(severityCri!=null){
                if(criteria!=null){
                    criteria = criteria.and(severityCri);
                }else{
                    criteria = severityCri;
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    
    
    private SelectQuery setVendorCriteria(HashMap parameterList , SelectQuery selectQuery){
        String vendorName = String.valueOf(parameterList.get("vendorfilter"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(vendorName) && !vendorName.equals("") && !vendorName.equals("-1")){
            Column vendorColumn = Column.getColumn("Vendor", "NAME");
            Criteria vendorCrit = new Criteria(vendorColumn, vendorName, QueryConstants.LIKE);
            if(criteria!=null){
                criteria = criteria.and(vendorCrit);
            }else{
                criteria = vendorCrit;
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Filters on one resource when resid is given, and Long.valueOf throws for non-numeric text.
     * With no resid, only the all-patches view adds a RESOURCE_ID condition compared with null.
     * Other views add nothing.
     */
    private SelectQuery setResourceCriteria(HashMap parameterList , SelectQuery selectQuery,String cvName){
        String resourceID = String.valueOf(parameterList.get("resid"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(resourceID) && !"".equalsIgnoreCase(resourceID)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL));
            }else{
                criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
            }
            selectQuery.setCriteria(criteria);
        }else if(cvName.equalsIgnoreCase("allPatchesViewTable")){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), null, QueryConstants.EQUAL));
            }else{
                criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches Patch.PATCHID to the patchid parameter parsed as Long.
     */
    private SelectQuery setPatchCriteria(HashMap parameterList , SelectQuery selectQuery){
        String patchID = String.valueOf(parameterList.get(PATCH_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(patchID) && !"".equalsIgnoreCase(patchID)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Patch", "PATCHID"), Long.valueOf(patchID), QueryConstants.EQUAL));
            }else{
                criteria = new Criteria(Column.getColumn("Patch", "PATCHID"), Long.valueOf(patchID), QueryConstants.EQUAL);
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches Patch.BULLETINID with LIKE against the bulletinid text as given.
     */
    private SelectQuery setBulletinCriteria(HashMap parameterList , SelectQuery selectQuery){
        String bulletinID = String.valueOf(parameterList.get("bulletinid"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(bulletinID) && !"".equalsIgnoreCase(bulletinID)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Patch", "BULLETINID"), bulletinID, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
            }else{
                criteria = new Criteria(Column.getColumn("Patch", "BULLETINID"), bulletinID, QueryConstants.LIKE, Boolean.FALSE.booleanValue());
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Builds the IN list for PMPatchLocation.LANGUAGEID, which starts with 0. An explicit
     * languagefilter adds that ID, so 3 gives IN (0, 3). Without one, the all-patches view adds
     * the OS language of the device in resid, which then must be numeric, the download view uses
     * the network's languages, and every other view adds 1.
     */
    private SelectQuery setLanguageCriteria(HashMap parameterList , SelectQuery selectQuery,String cvName){
        String langID = String.valueOf(parameterList.get(LANGUAGE_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        ArrayList languages = new ArrayList();
        languages.add(0);
        if(!"null".equalsIgnoreCase(langID) && !langID.equals("")){
            languages.add(Integer.parseInt(langID));
        }else{
            if(cvName.equalsIgnoreCase("allPatchesViewTable")){
            Long resID = Long.parseLong(String.valueOf(parameterList.get("resid")));
            languages.add(PatchUtil.getInstance().getOSLangIdFromDeviceId(resID));
        }else if(cvName.equalsIgnoreCase("patchDownloadViewTable")){
            // The list is replaced rather than extended, which drops the 0 added earlier, so it is
            // added again here.
            languages = PatchUtil.getInstance().getLanguagesInNetwork();
            languages.add(0);
        }else {
                languages.add(Integer.valueOf(1));
            }
        }
        
        if(languages.size() > 0){
            String tablename = "PMPatchLocation";
            String colName = "LANGUAGEID";
            if(criteria!=null){
                 criteria = criteria.and(new Criteria(Column.getColumn(tablename, colName), languages.toArray(new Integer[languages.size()]), QueryConstants.IN));
             }else{
                 criteria = new Criteria(Column.getColumn(tablename, colName), languages.toArray(new Integer[languages.size()]), QueryConstants.IN);
             }
             selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Approval codes "211" and "212" match that CustomerPatchStatus status, "0" matches a null
     * status, and any other value becomes a -1 match. Codes are compared as strings, so " 211"
     * falls to the -1 case.
     */
    private SelectQuery setApprovalStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String approval = String.valueOf(parameterList.get(APPROVAL_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        
        if(!"null".equalsIgnoreCase(approval) && !"".equalsIgnoreCase(approval)){
            Criteria approvalCri = null;
            if(approval.equals("211") || approval.equals("212") ){
                approvalCri = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), Integer.parseInt(approval), QueryConstants.EQUAL);
            }else if(approval.equals("0")){
                approvalCri = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
            }else{
                approvalCri = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), -1, QueryConstants.EQUAL);
            }
            
            if(approvalCri!=null){
                if(criteria!=null){
                    criteria = criteria.and(approvalCri);
                }else{
                    criteria = approvalCri;
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches PatchStoreLocation.STATUS_ID to the numeric parameter.
     */
    private SelectQuery setDownloadStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String downloadStatus = String.valueOf(parameterList.get(DOWNLOAD_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(downloadStatus) && !"".equalsIgnoreCase(downloadStatus)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.parseInt(downloadStatus), QueryConstants.EQUAL));
            }else{
                 criteria = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.parseInt(downloadStatus), QueryConstants.EQUAL);
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Filters on superseded state. "0" and "1" choose opposite sets, and any other value becomes
     * an ISSUPERCEDED -1 match.
     */
    private SelectQuery setCompleteSupercedeStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String supercedeStatus = String.valueOf(parameterList.get(SUPERCEDE_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(supercedeStatus) && !"".equalsIgnoreCase(supercedeStatus)){
            if(criteria!=null){
                // With existing criteria, "0" keeps non-superseded patches whose PMPatchType
                // status is not 6. "1" keeps superseded patches or those with status 6, grouped
                // before being ANDed.
                if(supercedeStatus.equals("0")){
                    Criteria criteria1 = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                    criteria1 = criteria1.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), Integer.valueOf(6), QueryConstants.NOT_EQUAL));
                    criteria = criteria.and(criteria1);
                }else if(supercedeStatus.equals("1")){
                    Criteria criteria1 = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL);
                    criteria1 = criteria1.or(new Criteria(Column.getColumn("PMPatchType", "STATUS"), Integer.valueOf(6), QueryConstants.EQUAL));
                    criteria = criteria.and(criteria1);
                }else{
                    criteria = criteria.and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), -1, QueryConstants.EQUAL));
                }
            }else{
                // With no existing criteria, only the ISSUPERCEDED test is applied for "0" and
                // "1".
                if(supercedeStatus.equals("0")){
                     criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                }else if(supercedeStatus.equals("1")){
                    criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL);
                }else{
                    criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), -1, QueryConstants.EQUAL);
                }
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Matches DeploymentTemplates.TEMPLATE_NAME with LIKE against the policyname value.
     */
    private SelectQuery setDeployPolicyCriteria(SelectQuery selectQuery , HashMap parameterList){
        String policyName = String.valueOf(parameterList.get(DEPLOYMENT_POLICY_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(policyName) && !"".equalsIgnoreCase(policyName)){
            if(criteria!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME"), policyName, QueryConstants.LIKE, Boolean.FALSE.booleanValue()));
            }else{
                criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME"),policyName, QueryConstants.LIKE, Boolean.FALSE.booleanValue());
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Maps a status name, ignoring case, to one or more CollectionStatus.STATUS codes joined by
     * OR. For example, InProgress gives 3 or 10, and Executed gives 4 or 11. An unknown name
     * becomes a -1 match, and with no parameter the criteria are written back unchanged.
     */
    private SelectQuery setConfigStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String configStatus = String.valueOf(parameterList.get(CONFIG_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        Criteria statusCriteria = null;
        Column statusColumn = Column.getColumn("CollectionStatus", "STATUS");
        if(!"null".equalsIgnoreCase(configStatus) && !configStatus.equals("")){
            if(configStatus.equalsIgnoreCase("InProgress")){
                statusCriteria = new Criteria(statusColumn,3, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,10, QueryConstants.EQUAL));
                }else if(configStatus.equalsIgnoreCase("Draft")){
                statusCriteria = new Criteria(statusColumn,1, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,9, QueryConstants.EQUAL));
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,25, QueryConstants.EQUAL));
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,15, QueryConstants.EQUAL));
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,13, QueryConstants.EQUAL));
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,14, QueryConstants.EQUAL));
            }else if(configStatus.equalsIgnoreCase("Executed")){
                statusCriteria = new Criteria(statusColumn,4, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.or(new Criteria(statusColumn,11, QueryConstants.EQUAL));
            }else if(configStatus.equalsIgnoreCase("ReadyToExecute")){
                statusCriteria = new Criteria(statusColumn,2, QueryConstants.EQUAL);
            }else if(configStatus.equalsIgnoreCase("Suspended")){
                statusCriteria = new Criteria(statusColumn,5, QueryConstants.EQUAL);
            }else if(configStatus.equalsIgnoreCase("RetryInProgress")){
                statusCriteria = new Criteria(statusColumn,16, QueryConstants.EQUAL);
            }else if(configStatus.equalsIgnoreCase("Expired")){
                statusCriteria = new Criteria(statusColumn,75, QueryConstants.EQUAL);
            }else{
                statusCriteria = new Criteria(statusColumn,-1, QueryConstants.EQUAL);
            }
        }
        
        if (statusCriteria != null) {
            if (criteria != null) {
                criteria = criteria.and(statusCriteria);
            } else {
                criteria = statusCriteria;
            }
        }
        selectQuery.setCriteria(criteria);       
        return selectQuery;
    }
    
    /**
     * Sets the ON condition of every join whose referenced alias is CustomerPatchStatus, matching
     * its PATCH_ID to AffectedPatchStatus and its CUSTOMER_ID to the current customer. With no
     * current customer, the customer is looked up from resid, which then must parse as a Long.
     */
    private SelectQuery setCustomerCriteria(HashMap parameterList , SelectQuery selectQuery){
        String resId = String.valueOf(parameterList.get(RESOURCE_FILTER));
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        if (custId == null) {
            custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.valueOf(resId));
        }
        if(custId!=null){
            Iterator it = selectQuery.getJoins().iterator();
            while(it.hasNext()) {
                Join join = (Join) it.next();
                String table = join.getReferencedTableAlias();
                if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                    Criteria patchCrit = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),Column.getColumn("CustomerPatchStatus","PATCH_ID"),QueryConstants.EQUAL);
                    Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
                    join.setCriteria(patchCrit.and(custCrit));
                }
            }
        }
        return selectQuery;
    }
    
    /**
     * Restricts the all-patches view. With a resid other than "-1", it requires
     * AffectedPatchStatus and ResourceToMSSoftware to belong to that resource, plus non-superseded
     * patches of supported types. The CustomerPatchStatus customer must equal the resource's
     * customer or be null.
     */
    private SelectQuery setAvailablePatchesCriteria(HashMap parameterList , SelectQuery selectQuery){
        Criteria criteria = selectQuery.getCriteria();
        String resId = String.valueOf(parameterList.get(RESOURCE_FILTER));
        Criteria crit = null;
        Criteria resCrit = null;
        if(!"null".equalsIgnoreCase(resId) && !resId.equals("") && !resId.equals("-1")){
            Column resColumn = Column.getColumn("AffectedPatchStatus", "RESOURCE_ID");
            resCrit = new Criteria(resColumn, resId, QueryConstants.EQUAL);
            crit = resCrit;
            
            Criteria resToMSCrit = new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), Long.valueOf(resId), QueryConstants.EQUAL);
            crit = crit.and(resToMSCrit);
        }
        Criteria patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
        // Without a resource condition crit is null, so only the ISSUPERCEDED test is taken and
        // the supported-type test is not added.
        crit = (crit==null) ? patchCrit : crit.and(patchCrit).and(crit2);
        Criteria custCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL);
        Criteria nullCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), null, QueryConstants.EQUAL);
        Criteria custPatchStatusCrit = custCrit.or(nullCrit);
        crit = crit.and(custPatchStatusCrit);
        if(crit!=null){
            if(criteria!=null){
                criteria = criteria.and(crit);
            }else{
                criteria = crit;
            }
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }
    
    /**
     * "201" maps to the installed status and "202" to missing. Any other value except "-1" keeps
     * patchStatusId at -1 and still adds the condition.
     */
    private SelectQuery setPatchStatusCriteria(HashMap parameterList , SelectQuery selectQuery){
        String patchStatus = String.valueOf(parameterList.get("patchstatusfilter"));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(patchStatus) && !patchStatus.equals("") && !patchStatus.equals("-1")){
            int patchStatusId = -1;
            if(patchStatus.equalsIgnoreCase("201")){
                patchStatusId = StatusConstants.PATCH_INSTALLED;
            }else if(patchStatus.equalsIgnoreCase("202")){
                patchStatusId = StatusConstants.PATCH_MISSING;
            }
            Column statusColumn = Column.getColumn("AffectedPatchStatus", "STATUS_ID");
            Criteria statusCrit = new Criteria(statusColumn, patchStatusId, QueryConstants.EQUAL);
            if(criteria!=null){
                criteria = criteria.and(statusCrit);
            }else{
                criteria = statusCrit;
            }
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }
    
    /**
     * Type 0 and "-1" add nothing. Type 1 excludes the TYPE values in TP_UPDATE_ARRAY, type 2
     * keeps only them, and any other number gives an IN on -1.
     */
    private SelectQuery setPatchTypeCriteria(HashMap parameterList ,SelectQuery selectQuery){
        String patchType = String.valueOf(parameterList.get(PATCH_TYPE_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(patchType) && !patchType.equals("") && !patchType.equals("-1")){
            Column patchTypeColumn = Column.getColumn("PMPatchType", "TYPE");
            Criteria patchTypeCrit = null;
            int type = Integer.parseInt(patchType);
            if(type != 0){
                if(type == 1){
                    patchTypeCrit = new Criteria(patchTypeColumn,EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN);
                }else if(type == 2){
                    patchTypeCrit = new Criteria(patchTypeColumn, EPMConstants.TP_UPDATE_ARRAY ,QueryConstants.IN);
                }else{
                    patchTypeCrit = new Criteria(patchTypeColumn, -1, QueryConstants.IN);
                }
                
                if(criteria!=null){
                    criteria = criteria.and(patchTypeCrit);
                }else{
                    criteria = patchTypeCrit;
                }
                selectQuery.setCriteria(criteria);
            }
            
        }
        return selectQuery;
    }
    
    /**
     * PATCH_DEPLOY_NO_PENDING matches a null deploy status or an installed one. PATCH_DEPLOY_FAIL
     * matches itself, and PATCH_DEPLOY_REBOOT_PENDING matches both deploy and uninstall reboot
     * pending. Any other code becomes a -1 match.
     */
    private SelectQuery setDeploymentStatusCriteria(HashMap parameterList ,SelectQuery selectQuery,String cvName){
        String depStatusId = String.valueOf(parameterList.get(DEPLOYMENT_STATUS_FILTER));
        Criteria criteria = selectQuery.getCriteria();
        if(!"null".equalsIgnoreCase(depStatusId) && !depStatusId.equals("-1")){
            Criteria crit = null;
            Integer depStatus = Integer.parseInt(depStatusId);
            if(depStatus != StatusConstants.PATCH_DEPLOY_NO_PENDING){
                Criteria depStausCrit = null;
                if(depStatus == StatusConstants.PATCH_DEPLOY_FAIL){
                    depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),depStatus,QueryConstants.EQUAL);
                }else if(depStatus == StatusConstants.PATCH_DEPLOY_REBOOT_PENDING){
                    depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),new int[]{StatusConstants.PATCH_DEPLOY_REBOOT_PENDING, StatusConstants.PATCH_UNINSTALL_REBOOT_PENDING},QueryConstants.IN);
                }else{
                    depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),-1,QueryConstants.EQUAL);
                }
                crit = depStausCrit;
            }else{
                Criteria depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),null,QueryConstants.EQUAL);
                Criteria installedCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),StatusConstants.PATCH_DEPLOY_INSTALL,QueryConstants.EQUAL);
                crit = depStausCrit.or(installedCrit);
            }
            
            if(criteria!=null){
                criteria = criteria.and(crit);
            }else{
                criteria = crit;
            }
            selectQuery.setCriteria(criteria);
        }
        
        // For the patch detail view, patchstatusfilter "206" adds a DEPLOY_STATUS_ID of 206, ANDed
        // with any deployment filter above. Because "206" is neither "201" nor "202",
        // updatePatchDetailViewQuery keeps its installed-or-missing condition alongside it.
        if(cvName.equals("patchAuditDetailView")){
            depStatusId = String.valueOf(parameterList.get(PATCH_STATUS_FILTER));
            Criteria depStatusCrit = null;
            if(!"null".equalsIgnoreCase(depStatusId) && depStatusId.equals("206")){
                int depStatus = Integer.parseInt(depStatusId);
                 depStatusCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),depStatus,QueryConstants.EQUAL);
                if(criteria!=null){
                    criteria = criteria.and(depStatusCrit);
                }else{
                    criteria = depStatusCrit;
                }
                selectQuery.setCriteria(criteria);
            }
        }
        return selectQuery;
    }
    /**
     * The return values are ignored because every helper sets its criteria on the same query
     * object. Any exception, such as NumberFormatException from a missing or non-numeric resid,
     * is logged and rethrown instead of returning a query.
     */
    private SelectQuery setSystemReportViewCriteria (SelectQuery selectQuery, HashMap parameterList, String cvName){
        try{
                setResourceCriteria(parameterList,selectQuery,cvName);
                // Edits CustomerPatchStatus join conditions instead of the WHERE criteria, so its
                // place in the sequence does not change the filters added by the other calls.
                setCustomerCriteria(parameterList,selectQuery);
                setAvailablePatchesCriteria(parameterList,selectQuery);
                setPatchStatusCriteria(parameterList,selectQuery);
                setPatchTypeCriteria(parameterList,selectQuery);
                setPlatformCriteria(parameterList,selectQuery,cvName);
                setSeverityCriteria(parameterList,selectQuery);
                setApprovalStatusCriteria(parameterList,selectQuery);
                setDeploymentStatusCriteria(parameterList,selectQuery,cvName);
                // With no languagefilter, this view needs a numeric resid, because
                // setLanguageCriteria looks up the device's OS language from it.
                setLanguageCriteria(parameterList,selectQuery,cvName);
                selectQuery.setDistinct(true);

                return selectQuery;
        }catch(Exception e){
            logger.log(Level.WARNING, "Exception while setting all patches view criteria ---- :", e);
            throw new IllegalArgumentException(e);
        }
    }
}
