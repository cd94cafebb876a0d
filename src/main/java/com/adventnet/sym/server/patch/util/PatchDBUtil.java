/*
 * Builds SQL text for the patch status, summary and copy tables, and holds a few helpers for
 * update-id settings, form display flags and domain metadata. Most methods assemble a DeleteQuery,
 * SelectQuery or UpdateQuery from column and criteria objects, pass it to RelationalAPI to render
 * the SQL string, and return that string without running it, so the caller decides when and on
 * which connection it runs. Every SQL-building method logs a failure at SEVERE and rethrows the
 * same exception. updateMetaData is the one method that runs a query itself. Instances share
 * nothing but a lazily created static instance; each has its own logger.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchDBUtil {

    /**
     * Set in the constructor, so every instance, including ones built directly rather than through
     * getInstance, logs under this class's name.
     */
    private Logger logger;
    /**
     * Filled on the first getInstance call and returned by every later call.
     */
    private static PatchDBUtil patchDBUtil = null; 

    public PatchDBUtil() {
        logger = Logger.getLogger(PatchDBUtil.class.getName());
    }

    /**
     * Creates the shared instance on first use. The constructor stays public, so callers can still
     * make separate instances, each with its own logger.
     */
    public static PatchDBUtil getInstance() {
        if (patchDBUtil == null) {
             patchDBUtil = new PatchDBUtil();
        }
        return patchDBUtil;
    }

    /**
     * No criteria is set on the query, so the generated statement deletes every row of the named
     * table.
     */
    public String getDeleteSQL(String tableName) throws Exception {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
            String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }

    /**
     * This method returns the delete SQL for CustAffPatchStatus table.
     * 
     * @param custId
     * @return SQL String
     * @throws Exception
     */
    public String getPatchDeleteCustAffPatchStatusSummarySQL(Long[] custId) throws Exception {
        try {
            // The IN criteria matches rows whose CUSTOMER_ID is any element of custId, so one
            // statement clears the rows of several customers.
            Criteria criteria = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.IN);
            DeleteQuery deleteQuery = new DeleteQueryImpl("CustAffPatchStatus");
            deleteQuery.setCriteria(criteria);
            String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the delete SQL for TechAffPatchStatus table.
     * 
     * @param custId
     * @param techId
     * @return SQL String
     * @throws Exception
     */
    public String getPatchDeleteTechAffPatchStatusSummarySQL(Long[] custId, Long[] techId) throws Exception {
        try {
            Criteria criteriaCust = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.IN);
            Criteria criteriaTech = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), techId, QueryConstants.IN);
            DeleteQuery deleteQuery = new DeleteQueryImpl("TechAffPatchStatus");
            // The two IN lists are ANDed, so a row goes only when its customer is in custId and
            // its tech is in techId. For example, custId {1,2} with techId {7} deletes the rows
            // (1,7) and (2,7), but not (1,8).
            deleteQuery.setCriteria(criteriaCust.and(criteriaTech) );
            String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the select SQL giving, per resource in ResourceDeploymentStatus,
     * the minimum deploy status id from InstallPatchStatus (excluding status 209).
     * 
     * @return SQL String
     * @throws Exception
     */
    public String getPatchResourceDeploymentStatusSQL( ) throws Exception {
        try {
            // The inner query reads InstallPatchStatus and drops every row whose DEPLOY_STATUS_ID
            // is 209 before any grouping.
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            subQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"));
            subQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"));
            subQuery.setCriteria(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), Integer.valueOf(209),QueryConstants.NOT_EQUAL));
            
            List list = new ArrayList();
            list.add(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"));
            list.add(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"));
            GroupByClause groupByClause = new GroupByClause(list);
            // Grouping on both RESOURCE_ID and DEPLOY_STATUS_ID turns the subquery into the
            // distinct (resource, status) pairs. For example, resource 5 with statuses 210, 210
            // and 212 gives the two rows (5,210) and (5,212).
            subQuery.setGroupByClause(groupByClause);
            
            // The subquery is wrapped as derived table "a", so the outer query must refer to its
            // columns through alias "a" and not through InstallPatchStatus.
            DerivedTable dtab = new DerivedTable("a",subQuery);
            
            // ResourceDeploymentStatus is aliased "b". The join and the select columns below refer
            // to it by that alias.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceDeploymentStatus", "b"));
            selectQuery.addSelectColumn(Column.getColumn("b", "RESOURCE_ID"));
            selectQuery.addSelectColumn((Column.getColumn("a", "DEPLOY_STATUS_ID")).minimum());
            // With an inner join, a resource in ResourceDeploymentStatus that has no
            // InstallPatchStatus row other than status 209 is left out of the result entirely.
            selectQuery.addJoin(new Join(Table.getTable("ResourceDeploymentStatus","b"), dtab, new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            
            list = new ArrayList();
            list.add(Column.getColumn("b", "RESOURCE_ID"));
            groupByClause = new GroupByClause(list);
            // Grouping the outer query by b.RESOURCE_ID alone collapses the pairs to one row per
            // resource with the smallest status. Continuing the example, (5,210) and (5,212)
            // become (5,210).
            selectQuery.setGroupByClause(groupByClause);
            
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the update SQL that moves PatchClientScanStatus rows with scan status id 227
     * to scan status id 226 with the given remarks.
     * 
     * @param remarks
     * @param remarksArgs
     * @return String
     * @throws Exception
     */
    public String getUpdatePatchClientScanStatusSQL(String remarks, String remarksArgs) throws Exception {
    	try {
            // Sets four columns in one statement: SCAN_STATUS to 0, SCAN_STATUS_ID to 226, and
            // both remark columns to the caller's values.
            UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
            updateQuery.setUpdateColumn("SCAN_STATUS", Integer.valueOf(0)); 
            updateQuery.setUpdateColumn("SCAN_STATUS_ID", Integer.valueOf(226)); 
            updateQuery.setUpdateColumn("REMARKS", remarks); 
            updateQuery.setUpdateColumn("REMARKS_ARGS", remarksArgs); 
            // The WHERE clause matches rows whose SCAN_STATUS_ID equals
            // StatusConstants.PATCH_SCAN_INPROGRESS. Rows with any other scan status are left
            // alone.
            updateQuery.setCriteria(new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_SCAN_INPROGRESS), QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the update SQL that sets CollectionStatus rows with status 13 to status 15.
     * 
     * @return String
     * @throws Exception
     */
    public String getUpdateCollectionStatusSQL() throws Exception {
    	try {
            UpdateQuery updateQuery = new UpdateQueryImpl("CollectionStatus");
            // STATUS is both the value written and the value tested, so running the statement a
            // second time changes nothing: no row still holds 13.
            updateQuery.setUpdateColumn("STATUS", Integer.valueOf(15));
            updateQuery.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), Integer.valueOf(13), QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method checks whether updates are enabled for the selected update ids.
     * For OS updates, any selection other than update id 2 alone counts; otherwise update id 2 must be selected.
     * 
     * @param selectedUpdateIds
     * @param isOs
     * @return boolean
     */
    public boolean applicationDetails(List<Integer> selectedUpdateIds, boolean isOs) {
        // Starts false. A null or empty list skips every branch and returns false.
        boolean isUpdatesEnabled = Boolean.FALSE;
        if (selectedUpdateIds != null && !selectedUpdateIds.isEmpty()) {
            if (isOs) {
                // For OS updates, only a list that is exactly [2] gives false. For example, [2]
                // gives false, while [2,5] and [5] give true.
                if (selectedUpdateIds.size() == 1 && selectedUpdateIds.contains(2)) {
                    isUpdatesEnabled = Boolean.FALSE;
                } else {
                    isUpdatesEnabled = Boolean.TRUE;
                }
            } else {
                // For non-OS updates, the result is true only when id 2 is present. For example,
                // [5] gives false and [5,2] gives true. contains(2) autoboxes to Integer 2, so it
                // matches Integer elements by equals.
                if (selectedUpdateIds.contains(2)) {
                    isUpdatesEnabled = Boolean.TRUE;
                }
            }
        }
        return isUpdatesEnabled;
    }
    
    /**
     * This method sets the display setting field values for the selected updates.
     * 
     * @param selectedUpdateIds
     * @param dynaForm
     * @return void
     */
    public void setSelectedUpdatesDisplaySettings(List<Integer> selectedUpdateIds, DynaActionForm dynaForm) {
        // A null or empty list leaves the form untouched, and no PatchDBHandler is created.
        if(selectedUpdateIds != null && !selectedUpdateIds.isEmpty()) {
            PatchDBHandler patchDBHandler = new PatchDBHandler();
            // Both name lists come from PatchDBHandler.getUpdateType for the same ids, with
            // selector 8 for the first and 9 for the second. The first list's flags are set to
            // TRUE and the second's to FALSE.
            List<String> updateTypeContainsList = patchDBHandler.getUpdateType(selectedUpdateIds, 8);
            List<String> updateTypeNotContainsList = patchDBHandler.getUpdateType(selectedUpdateIds, 9);
            for (String str : updateTypeContainsList) {
                String name = str.concat("_DIS");
                // Each name gets the suffix "_DIS" and is set only when the form's map already
                // holds that key, so names the form does not declare are skipped rather than set.
                if(dynaForm.getMap().containsKey(name)) {
                    dynaForm.set(name, Boolean.TRUE);
                }
            }
            // This loop runs after the TRUE loop, so a name in both lists ends up FALSE. For
            // example, "SP" in both lists sets SP_DIS to TRUE and then to FALSE.
            for (String str : updateTypeNotContainsList) {
                String name = str.concat("_DIS");
                if(dynaForm.getMap().containsKey(name)) {
                    dynaForm.set(name, Boolean.FALSE);
                }
            }
        }
    }
    
    /**
     * This method gets the JSONObject of PatchDB Settings and converts that to the list of selected update ids depending upon the platform
     * 
     * @param platFormID
     * @return List
     */
    public List<Integer> getSelectedUpdateIds(int platFormID) {
        // Reads the settings JSON once at the start. The platform blocks below take their
        // selection keys from it, while the enable flags come from the static
        // PatchDBHandler.getPatchDBSettings.
        PatchDBHandler patchDBHandler = new PatchDBHandler();
        JSONObject patchDataBaseSetting = patchDBHandler.getPatchDataBaseSetting();
        // Starts empty. When neither the OS nor the third-party flag of the matching platform is
        // on, or platFormID matches no block, the empty list is returned.
        List<Integer> selectedUpdateIds = new ArrayList();
        // Each platform block tests platFormID on its own. A block first takes the OS ids, then
        // appends id 2 for third-party updates.
        if (platFormID == PatchConstants.WINDOWS_PLATFORM) {
            if(PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")) {
                // When "all selected" is set, the ids come from the supported OS update ids for
                // selector 1. Otherwise they come from the Windows selection string in the
                // settings. Either way, the list is replaced, not merged.
                if(patchDataBaseSetting.optBoolean("IS_WIN_OS_ALL_SEL")) {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList((String)new PatchDBHandler().getSupportedOSUpdateIds(1, false));
                } else {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList(patchDataBaseSetting.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
                }
            } 
            // Id 2 is appended only when the third-party flag is on and the OS ids do not already
            // contain it, so it appears at most once. For example, OS ids [3,4] with the flag on
            // give [3,4,2]. With OS updates off, the result is [2].
            if(PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES") && ! selectedUpdateIds.contains(2))
                selectedUpdateIds.add(Integer.valueOf(2));
        }
        // Same steps as the Windows block, with the Mac setting keys and supported-id selector 2.
        if (platFormID == PatchConstants.MAC_PLATFORM) {
            if(PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) {
                if(patchDataBaseSetting.optBoolean("IS_MAC_OS_ALL_SEL")) {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList((String)new PatchDBHandler().getSupportedOSUpdateIds(2, false));
                } else {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList(patchDataBaseSetting.optString("MAC_OS_SELECTED_UPDATE_IDS"));
                }
            }
            if(PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES") && ! selectedUpdateIds.contains(2))
                selectedUpdateIds.add(Integer.valueOf(2));
        }
        // Same steps again, with the Linux setting keys and supported-id selector 3.
        if (platFormID == PatchConstants.LINUX_PLATFORM) {
            if(PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")) {
                if(patchDataBaseSetting.optBoolean("IS_LINUX_OS_ALL_SEL")) {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList((String)new PatchDBHandler().getSupportedOSUpdateIds(3, false));
                } else {
                    selectedUpdateIds = PatchDBHandler.convertStrToIntegerList(patchDataBaseSetting.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
                }
            }
            if(PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES") && ! selectedUpdateIds.contains(2))
                selectedUpdateIds.add(Integer.valueOf(2));
        }
        return selectedUpdateIds;
    }
    
    /**
     * This method returns the select SQL for CollectionToPatch table.
     * 
     * @param customerId
     * @param collId
     * @param isApprovedPatch
     * @return String
     */
    public String getCollectionToPatchSQL(Long customerId, Long collId, boolean isApprovedPatch) throws Exception {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch","ctp"));
            // Selects only COUNT(*), so the generated SQL returns one number rather than rows.
            selectQuery.addSelectColumn(Column.getColumn(null, "*").count()); 
            Criteria joinCrit1 = new Criteria( Column.getColumn("ctp", "PATCHID"),Column.getColumn("cps", "PATCH_ID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("cps", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria joinCrit3 = new Criteria( Column.getColumn("ctp", "COLLECTION_ID"),Column.getColumn("coll", "COLLECTION_ID"),QueryConstants.EQUAL);
            // The customer filter sits inside the CustomerPatchStatus join condition, so only this
            // customer's status row can pair with each CollectionToPatch row.
            selectQuery.addJoin(new Join(Table.getTable("CollectionToPatch","ctp"), Table.getTable("CustomerPatchStatus","cps"),joinCrit1.and(joinCrit2), Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("CollectionToPatch","ctp"), Table.getTable("Collection","coll"),joinCrit3, Join.LEFT_JOIN));
            // An approved request compares STATUS_ID with 211. Otherwise the value passed to the
            // criteria is null.
            Integer statusID = isApprovedPatch ? Integer.valueOf(211) : null;
            Criteria crit1 = new Criteria(Column.getColumn("cps", "STATUS_ID"), statusID,QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("ctp", "COLLECTION_ID"), collId,QueryConstants.EQUAL);
            // This compares a cps column with a coll column in the WHERE clause. Under SQL's NULL
            // rules, a CollectionToPatch row whose left joins found no status row or no collection
            // row fails it and is not counted. It also limits the count to status rows updated at
            // or after the collection's creation time.
            Criteria crit3 = new Criteria(Column.getColumn("cps", "UPDATED_TIME"), Column.getColumn("coll", "CREATION_TIME"),QueryConstants.GREATER_EQUAL);
            selectQuery.setCriteria(crit1.and(crit2).and(crit3));
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * Returns the select SQL of approved CustomerPatchStatus rows for the patches that have no
     * CustomerPatchStatus entry for the given customer, restricted by the Patch DB settings criteria if any.
     * 
     * @param customerID
     * @param userID
     * @return String
     * @throws Exception
     */
    public String getInsertCustomerPatchStatusSQL(Long customerID, Long userID) throws Exception {
    	try {
            // Each selected Patch row becomes one output row of six values: customer id, patch id,
            // the text "Approved", status 211, a timestamp and the user id. Any INSERT built over
            // this select must list its target columns in that same order.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));         
            List<Column> colList = new ArrayList<Column>();
            // The DUMMY_COL function columns carry constant values into the select list. Each gets
            // an explicit data type so the value renders with the intended SQL type.
            Column custIDColumn = Column.createFunction("DUMMY_COL", new Object[]{customerID});
            custIDColumn.setDataType("BIGINT");
            colList.add(custIDColumn);
            colList.add(Column.getColumn("Patch", "PATCHID"));
            Column statusColumn = Column.createFunction("DUMMY_COL", new Object[]{"Approved"});
            statusColumn.setDataType("CHAR");
            colList.add(statusColumn);
            Column statusIDColumn = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(211)});
            statusIDColumn.setDataType("INTEGER");
            colList.add(statusIDColumn);
            // The timestamp is taken when the SQL string is built, not when it runs. Every
            // returned row carries the same value, and a string kept and run later keeps the
            // earlier time.
            Column timeColumn = Column.createFunction("DUMMY_COL", new Object[]{Long.valueOf(System.currentTimeMillis())});
            timeColumn.setDataType("BIGINT");
            colList.add(timeColumn);
            Column userIDColumn = Column.createFunction("DUMMY_COL", new Object[]{userID});
            userIDColumn.setDataType("BIGINT");
            colList.add(userIDColumn);
            selectQuery.addSelectColumns(colList);
            // This WHERE test on the derived table's PATCH_ID is meant to keep the Patch rows that
            // the left join below left unmatched. It is built first so that the settings criteria
            // can be ANDed onto it.
            Criteria crit1 = new Criteria(Column.getColumn("a", "PATCH_ID"), null, QueryConstants.EQUAL);
            
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
            // The derived table takes all CustomerPatchStatus rows. Narrowing them to one customer
            // happens in the join condition below, not here.
            subQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "*"));
            
            DerivedTable dtab = new DerivedTable("a",subQuery);
            
            Criteria patchDBSettingsCrit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(null);
            
            // The provider may return null, meaning no extra restriction. When it returns
            // criteria, PMPatchType is inner-joined on PATCHID, so patches without a PMPatchType
            // row drop out.
            if(patchDBSettingsCrit !=  null){
                selectQuery.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                crit1 = crit1.and(patchDBSettingsCrit);
            }
            
            // The customer test belongs to the join condition rather than the WHERE clause, so
            // other customers' status rows never count as a match. For example, patch 10 with a
            // status row only for customer 2 finds no match for customer 1 and is returned.
            Criteria joinCrit1 = new Criteria(Column.getColumn("Patch", "PATCHID"),Column.getColumn("a", "PATCH_ID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("a", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
            selectQuery.addJoin(new Join(Table.getTable("Patch"),dtab,joinCrit1.and(joinCrit2), Join.LEFT_JOIN));
            selectQuery.setCriteria(crit1);
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the select SQL of CustAffSystemCount rows for the given status, used to fill CustAffPatchStatus.
     * 
     * @param custId
     * @param status
     * @param statusID
     * @return String
     * @throws Exception
     */
    public String getPatchInsertCustAffPatchStatusSQL(Long[] custId, String status, int statusID) throws Exception {
    	try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustAffSystemCount"));
            // The status text and status id are emitted as constant columns after PATCH_ID and
            // CUSTOMER_ID, giving rows of PATCH_ID, CUSTOMER_ID, status and statusID.
            Column statusColumn = Column.createFunction("DUMMY_COL", new Object[]{status});
            statusColumn.setDataType("CHAR");
            Column statusIDColumn = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(statusID)});
            statusIDColumn.setDataType("INTEGER");
            selectQuery.addSelectColumn(Column.getColumn("CustAffSystemCount", "PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustAffSystemCount", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(statusColumn);
            selectQuery.addSelectColumn(statusIDColumn);
            Criteria crit1 = null;
            Criteria criteria1, criteria2;
            // The statusID picks a condition on the system counts. For example, with 201 a row
            // with SCANNED_SYSTEM 5 and INSTALLED_SYSTEM 5 matches, while 5 and 4 does not. 202
            // compares scanned with missing, 203 needs both installed and missing non-zero, and
            // 204 needs a non-zero not-scanned count.
            switch (statusID) {
                case 201:
                    crit1 = new Criteria(Column.getColumn("CustAffSystemCount", "SCANNED_SYSTEM"), Column.getColumn("CustAffSystemCount", "INSTALLED_SYSTEM"), QueryConstants.EQUAL);
                    break;
                
                case 202:
                    crit1 = new Criteria(Column.getColumn("CustAffSystemCount", "SCANNED_SYSTEM"), Column.getColumn("CustAffSystemCount", "MISSING_SYSTEM"), QueryConstants.EQUAL);
                    break;
                
                case 203:
                    criteria1 = new Criteria(Column.getColumn("CustAffSystemCount", "INSTALLED_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    criteria2 = new Criteria(Column.getColumn("CustAffSystemCount", "MISSING_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    crit1 = criteria1.and(criteria2);
                    break;
                
                case 204:
                    crit1 = new Criteria(Column.getColumn("CustAffSystemCount", "NOTSCANNED_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    break;
            }
            // The customer IN filter applies in every case. Any statusID outside 201 to 204 leaves
            // crit1 null, so only this filter remains and every row of the listed customers is
            // returned.
            Criteria criteria = new Criteria(Column.getColumn("CustAffSystemCount", "CUSTOMER_ID"), custId, QueryConstants.IN);
            if (crit1 != null) {
                criteria = crit1.and(criteria);
            }
            selectQuery.setCriteria(criteria);
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the select SQL of TechAffSystemCount rows for the given status, used to fill TechAffPatchStatus.
     * 
     * @param custId
     * @param techId
     * @param status
     * @param statusID
     * @return String
     * @throws Exception
     */
    public String getPatchInsertTechAffPatchStatusSQL(Long[] custId, Long[] techId, String status, int statusID) throws Exception {
    	try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TechAffSystemCount"));
            Column statusColumn = Column.createFunction("DUMMY_COL", new Object[]{status});
            statusColumn.setDataType("CHAR");
            Column statusIDColumn = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(statusID)});
            statusIDColumn.setDataType("INTEGER");
            // The column order is PATCH_ID, TECH_ID, CUSTOMER_ID, then the constant status text
            // and status id. TECH_ID comes second here, unlike the customer variant above.
            selectQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "TECH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(statusColumn);
            selectQuery.addSelectColumn(statusIDColumn);
            Criteria crit1 = null;
            Criteria criteria1, criteria2;
            // The same four count conditions as the customer variant, applied to the
            // TechAffSystemCount columns. For example, 203 needs both INSTALLED_SYSTEM and
            // MISSING_SYSTEM non-zero.
            switch (statusID) {
                case 201:
                    crit1 = new Criteria(Column.getColumn("TechAffSystemCount", "SCANNED_SYSTEM"), Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"), QueryConstants.EQUAL);
                    break;
                
                case 202:
                    crit1 = new Criteria(Column.getColumn("TechAffSystemCount", "SCANNED_SYSTEM"), Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"), QueryConstants.EQUAL);
                    break;
                    
                case 203:
                    criteria1 = new Criteria(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    criteria2 = new Criteria(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    crit1 = criteria1.and(criteria2);
                    break;
                
                case 204:
                    crit1 = new Criteria(Column.getColumn("TechAffSystemCount", "NOTSCANNED_SYSTEM"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
                    break;
                
            }
            Criteria criteriaTechID = new Criteria(Column.getColumn("TechAffSystemCount", "TECH_ID"), techId, QueryConstants.IN);
            Criteria criteriaCustID = new Criteria(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), custId, QueryConstants.IN);
            // The tech and customer IN lists are ANDed, and the count condition is added on top
            // when the statusID matched a case.
            Criteria criteria = criteriaTechID.and(criteriaCustID);
            if (crit1 != null) {
                criteria = crit1.and(criteria);
            }
            selectQuery.setCriteria(criteria);
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * Returns the select SQL of SupercededInstallPatchStatus rows whose patch is not superceded.
     * 
     * @return String
     * @throws Exception
     */
    public String getPatchInsertInstallPatchStatusDataSQL() throws Exception {
    	try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SupercededInstallPatchStatus", "sips"));
            // Only sips.* is selected. The Patch join serves just the ISSUPERCEDED test, so Patch
            // columns do not appear in the result.
            selectQuery.addSelectColumn(Column.getColumn("sips","*"));
            selectQuery.addJoin(new Join(Table.getTable("SupercededInstallPatchStatus","sips"), Table.getTable("Patch"), new String[] {"PATCH_ID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
            // Matching SupercededInstallPatchStatus.PATCH_ID to Patch.PATCHID and keeping
            // ISSUPERCEDED equal to 0. The next method uses the same join shape with the opposite
            // test.
            selectQuery.setCriteria(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),Integer.valueOf(0),QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * Returns the select SQL of InstallPatchStatus rows whose patch is superceded.
     * 
     * @return String
     * @throws Exception
     */
    public String getPatchInsertSupercededInstallPatchStatusDataSQL() throws Exception {
    	try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus","ips"));
            // Selects every InstallPatchStatus column through alias "ips", so each result row
            // keeps that table's layout.
            selectQuery.addSelectColumn(Column.getColumn("ips","*"));
            selectQuery.addJoin(new Join(Table.getTable("InstallPatchStatus","ips"), Table.getTable("Patch"), new String[] {"PATCH_ID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
            // Any non-zero ISSUPERCEDED value qualifies, not just 1.
            selectQuery.setCriteria(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),Integer.valueOf(0),QueryConstants.NOT_EQUAL));
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
	
    /**
     * This method returns the select SQL for View patch status by filters based on custom group.
     * 
     * @param cgCrit
     * @param tableAliasName
     * @return String
     * @throws Exception
     */
    public String getPatchViewFilterHandlerSQL(Criteria cgCrit, String tableAliasName) throws Exception {
    	try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            // Left joins keep every managed computer, including ones in no custom group, so only
            // cgCrit decides which computers are kept.
            Join cgMemRel = new Join("ManagedComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.LEFT_JOIN);
            // The Resource table for the group side is aliased by tableAliasName, so cgCrit must
            // refer to group resource columns through that same alias.
            Join resRel = new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", tableAliasName, Join.LEFT_JOIN);
            selectQuery.addJoin(cgMemRel);
            selectQuery.addJoin(resRel);
            // Only RESOURCE_ID is selected, with no grouping. A computer that belongs to several
            // matching groups appears once per group.
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer","RESOURCE_ID"));
            selectQuery.setCriteria(cgCrit);
            String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method executes the sql and updates the MetaData Params.
     * 
     * @param mode
     * @param customerID
     * @return void
     */
    public void updateMetaData(String mode, Long customerID) {
        String sourceMethod = "updateMetaData";
        // Reads the NetBIOS domain name of each Resource that has a ManagedDomain row and belongs
        // to the given customer.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        query.addJoin(new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        query.setCriteria(crit);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // Each domain name is passed to addOrUpdateMetaData with the caller's mode and the
            // customer id, one call per row.
            while (ds.next()) {
                String domain = (String) ds.getValue(1);
                DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
            }
            ds.close();
        } catch (Exception ex) {
            // Failures are logged as warnings and not rethrown, so the caller gets no sign that
            // the metadata update stopped partway.
            logger.log(Level.WARNING, "Exception while setting meta data params", ex);
        } finally {
            // The finally block closes the connection and then calls generateMetaData whether or
            // not the loop succeeded. For example, if the third domain fails, the first two are
            // already updated and generation still runs.
            try {
                if (conn != null) {
                    conn.close();
                }
                DCMetaDataUtil.getInstance().generateMetaData(customerID);
            } catch (Exception ex) {
                // Exceptions from closing the connection or generating metadata are only printed.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * This method returns the SQL for copy table CustAffPatchStatus(Select all) to TechAffPatchStatus(Insert)
     * 
     * @param customerID
     * @param techID
     * @return String
     * @throws Exception
     */
    public String getTechAffPatchStatusCopySQL(Long customerID,Long techID) throws Exception {
        try {
            // techID becomes a constant column placed second, between PATCH_ID and CUSTOMER_ID.
            // That matches the order used by getPatchInsertTechAffPatchStatusSQL.
            Column techIDColumn = Column.createFunction("DUMMY_COL", new Object[]{techID});
            techIDColumn.setDataType("BIGINT");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CustAffPatchStatus"));
            sq.addSelectColumn(Column.getColumn( "CustAffPatchStatus", "PATCH_ID" ));
            sq.addSelectColumn(techIDColumn);
            sq.addSelectColumn(Column.getColumn( "CustAffPatchStatus", "CUSTOMER_ID" ));
            sq.addSelectColumn(Column.getColumn( "CustAffPatchStatus", "PATCH_STATUS" ));
            sq.addSelectColumn(Column.getColumn( "CustAffPatchStatus", "STATUS_ID" ));            
            // Only the given customer's rows are copied, and every returned row carries the same
            // techID value.
            sq.setCriteria(new Criteria(Column.getColumn( "CustAffPatchStatus", "CUSTOMER_ID" ),customerID, QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getSelectSQL(sq);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the SQL for copy table CustAffSystemCount(Select all) to TechAffSystemCount(Insert)
     * 
     * @param customerID
     * @param techID
     * @return String
     * @throws Exception
     */
    public String getTechAffSystemCountCopySQL(Long customerID,Long techID) throws Exception {
        try {
            // Same pattern: a constant techID column after PATCH_ID, followed by the customer id
            // and the six system counts in a fixed order.
            Column techIDColumn = Column.createFunction("DUMMY_COL", new Object[]{techID});
            techIDColumn.setDataType("BIGINT");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CustAffSystemCount"));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "PATCH_ID" ));
            sq.addSelectColumn(techIDColumn);
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "CUSTOMER_ID" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "TOTAL_SYSTEM" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "SCANNED_SYSTEM" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "NOTSCANNED_SYSTEM" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "MISSING_SYSTEM" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "INSTALLED_SYSTEM" ));
            sq.addSelectColumn(Column.getColumn( "CustAffSystemCount", "FAILED_SYSTEM" ));
            // Only the given customer's rows are read. An INSERT over this select must list its
            // target columns in this order.
            sq.setCriteria(new Criteria(Column.getColumn( "CustAffSystemCount", "CUSTOMER_ID" ),customerID, QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getSelectSQL(sq);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
    /**
     * This method returns the SQL for PatchBODownloadSummary table(Select all) to TechBODownloadSummary(Insert)
     * 
     * @param customerID
     * @param techID
     * @return String
     * @throws Exception
     */
    public String getTechBODownloadSummaryCopySQL(Long customerID,Long techID) throws Exception {
        try {
            // Same pattern for the download summary: PATCH_ID, the constant techID, CUSTOMER_ID,
            // then the four download counts.
            Column techIDColumn = Column.createFunction("DUMMY_COL", new Object[]{techID});
            techIDColumn.setDataType("BIGINT");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PatchBODownloadSummary"));            
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "PATCH_ID" ));
            sq.addSelectColumn(techIDColumn);                        
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "CUSTOMER_ID" ));
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "BO_SUCCESS_COUNT" ));
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "BO_FAILURE_COUNT" ));
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "BO_YETTODOWNLOAD_COUNT" ));           
            sq.addSelectColumn(Column.getColumn( "PatchBODownloadSummary", "BO_TOTAL_COUNT" ));            
            // Only the given customer's summary rows are returned, each tagged with the same
            // techID.
            sq.setCriteria(new Criteria(Column.getColumn( "PatchBODownloadSummary", "CUSTOMER_ID" ),customerID, QueryConstants.EQUAL));
            String sql = RelationalAPI.getInstance().getSelectSQL(sq);
            return sql;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }
    
}
