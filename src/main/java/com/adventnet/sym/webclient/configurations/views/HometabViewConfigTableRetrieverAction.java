/*
 * Builds the query for a list of configuration collections and limits it by the logged-in user's
 * scope and roles. fetchAndCacheSelectQuery, for a query without a subquery, joins
 * DCUsersCollectionMapping to a derived table holding the highest CONFIG_DATA_ID per collection,
 * then to ConfigData and Configuration. It adds their type and id columns and sorts by
 * Collection.MODIFIED_TIME. setCriteria ANDs filters for config collections in state 0,
 * custom-group or remote-office scope exclusions and role-based config id exclusions. A user with
 * no scope, or any exception, gets a COLLECTION_ID = -1 match instead, and the parent's
 * setCriteria runs in both cases.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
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
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class HometabViewConfigTableRetrieverAction extends DCTableRetrieverAction{
    
    private Logger logger;
    
    /** Creates a new instance of HometabViewConfigTableRetrieverAction */
    public HometabViewConfigTableRetrieverAction() {
        // Logs under ViewConfigTableRetrieverAction's logger name, so this class's messages appear
        // under that logger.
        logger = Logger.getLogger(ViewConfigTableRetrieverAction.class.getName());
    }
                
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        // Once the derived table is joined the query contains a subquery. If the parent hands back
        // the same query object, this check stops the joins from being added twice.
        if(!selectQuery.containsSubQuery()){
            try{
                Table dcuserCollectionMapping = Table.getTable("DCUsersCollectionMapping");
                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
                subSQ.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
                // MAX of CONFIG_DATA_ID per COLLECTION_ID, aliased back to CONFIG_DATA_ID so the
                // later join by that name matches. For example, collection 5 with data ids 10 and
                // 12 gives one row (5, 12).
                Column column_config_data = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID", "CONFIG_DATA_ID").maximum();
                column_config_data.setColumnAlias("CONFIG_DATA_ID");
                subSQ.addSelectColumn(column_config_data);
                List list = new ArrayList();
                Column groupByCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
                list.add(groupByCol);
                GroupByClause groupBy = new GroupByClause(list);
                subSQ.setGroupByClause(groupBy);
                DerivedTable dtab = new DerivedTable("CfgDataToCollection", subSQ);
		// Passing false sorts descending, so the most recently modified collections come first.
		SortColumn sortcolumn=new SortColumn(Column.getColumn("Collection", "MODIFIED_TIME"),false);
		selectQuery.addSortColumn(sortcolumn);
                //add join between DCUsersCollectionMapping and derive table
                selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[]{"COLLECTION_ID"},
                                  new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));

                // Every link in the chain DCUsersCollectionMapping, derived table, ConfigData,
                // Configuration is an inner join, so a collection missing any link drops out of
                // the result.
                Table tableConfigData = Table.getTable("ConfigData");
                //add select column
                selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE","ConfigData.CONFIG_TYPE"));
		//add join between derive table and config data
                selectQuery.addJoin(new Join(dtab, tableConfigData, new String[]{"CONFIG_DATA_ID"},
                                  new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		//add select column
                selectQuery.addSelectColumn(Column.getColumn("Configuration", "CONFIG_ID","Configuration.CONFIG_ID"));
                //add join between config data and configuration
		selectQuery.addJoin(new Join("ConfigData","Configuration", new String[]{"CONFIG_ID"},
                                  new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
                
                
            }catch(Exception e){
                // Joins added before the failure stay on the query, and the query is still
                // returned.
                logger.log(Level.WARNING,"Exception while dynamic join ---- :",e);
            }
        }
        return selectQuery;
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
        logger.log(Level.FINEST," --------------------------------- Comes inside setCriteria method --------------------------------------------------------------");
        try{
            HttpServletRequest request=viewCtx.getRequest();
            Criteria criteria=selectQuery.getCriteria();
            // Assumes the query already has criteria; if getCriteria returns null this throws, the
            // catch logs it and limits the query to no rows before the super call runs.
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL));
            // Together with the line above, only config collections whose COLLECTION_STATE equals
            // 0 pass.
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL));
            ViewConfigTableRetrieverAction confTRAction=new ViewConfigTableRetrieverAction();
            Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            ArrayList adminUserList = confTRAction.getUserIDforLogin(adminLoginList);
            // The two admin exclusions are built on every call, but they are applied only inside
            // the custom-group and remote-office branches below.
            Criteria adminAllMCCriteria = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),adminUserList.toArray(),QueryConstants.NOT_IN);
            ArrayList adminCollIDList = confTRAction.getAdminCollID();
            Criteria adminCollIDCCriteria = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),adminCollIDList.toArray(),QueryConstants.NOT_IN);
            // Used only in the no-scope check further down; a user managing all computers gets no
            // scope exclusions from these branches.
            boolean isAllManagedCompUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
            //Custom Group Based
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            // For a custom-group-scoped user, this drops collections outside the user's scope,
            // collections of deleted custom groups, and configs owned by users mapped through
            // UserRemoteOfficeMapping. getCollectionIDForDeletedUser is passed collectionIDList,
            // and its return value is not used.
            if(isTechMapWithCG) {
                ArrayList collectionIDList = confTRAction.getExcludeCollectionIDForCGScopeView(loginID, false);
                confTRAction.getCollectionIDForDeletedUser("FilterToRemoteOfficeMap", collectionIDList);
                ArrayList colllist = confTRAction.getCollectionIDsforDeletedCG(userID);
                ArrayList roCollectionList = confTRAction.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),roCollectionList.toArray(),QueryConstants.NOT_IN);
                Criteria delCG = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),colllist.toArray(),QueryConstants.NOT_IN);
                Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),collectionIDList.toArray(),QueryConstants.NOT_IN);
                criteria=criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopCollectionlist);
            }
            //RemoteOffice Based
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            // Mirrors the custom-group branch with the remote-office and custom-group tables
            // swapped. A user mapped to both gets both sets of exclusions ANDed.
            if(isTechMapWithRO) {
                ArrayList collectionIDList=confTRAction.getCollectionIDForROScopeView(loginID, false);
                confTRAction.getCollectionIDForDeletedUser("FilterToCustomGroupMap", collectionIDList);
                ArrayList roCollectionList = confTRAction.getScopeMappedUserIDs("UserCustomGroupMapping");
                ArrayList colllist =confTRAction.getCollectionIDsforDeletedRO(userID);
                Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),roCollectionList.toArray(),QueryConstants.NOT_IN);
                Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),collectionIDList.toArray(),QueryConstants.NOT_IN);
                Criteria delCG = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),colllist.toArray(),QueryConstants.NOT_IN);
                criteria = criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopCollectionlist);
            }
            
            // True when the request's user holds PatchMgmt_Read; without it, the listed
            // Configuration.CONFIG_ID values are excluded.
            boolean patchWrite=request.isUserInRole("PatchMgmt_Read");
            boolean sdWrite=request.isUserInRole("SWDeploy_Read");
            Column collectionColumn = Column.getColumn("Configuration", "CONFIG_ID");
            if(!patchWrite){
                Criteria excludePatchConfCrit=new Criteria(collectionColumn,new Integer[]{151, 401, 152, 153, 800},QueryConstants.NOT_IN);
                criteria= criteria.and(excludePatchConfCrit);
            }
            
            // Replaces everything built so far, including the patch exclusion, for users with
            // neither scope nor all-computer access. The SD and restrict filters below are still
            // ANDed onto this replacement.
            if(!isTechMapWithCG && !isTechMapWithRO && !isAllManagedCompUser) {
                criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), -1, QueryConstants.EQUAL);
            }
            
            //Applies to SD configurations only
            if(!sdWrite){
                Criteria excludeSDConfCrit=new Criteria(collectionColumn,new Integer[]{124},QueryConstants.NOT_IN);
                criteria= criteria.and(excludeSDConfCrit);
            }

            // A user who holds RESTRICT_USER_TASKS but lacks Common_Write sees only collections
            // mapped to their own DC_USER_ID; a null userID skips this.
            if(!request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS") && userID != null) {
                criteria= criteria.and(new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), userID , QueryConstants.EQUAL));
            } 

            selectQuery.setCriteria(criteria);
            logger.log(Level.FINEST,"##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId() + " \n selectQuery : "+ selectQuery);
            
            
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while setting criteria for group report  ",ex);
            // Same no-row match as the no-scope case, and it covers a null existing criteria as
            // well as any failing lookup.
            selectQuery.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), -1, QueryConstants.EQUAL));
        }
        // Outside the try, so the parent runs on both the success and failure paths.
        super.setCriteria(selectQuery,viewCtx);
    }
}
