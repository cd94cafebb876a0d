/*
 * Moves one domain's staged directory sync data from the DirObjTemp tables into the permanent
 * resource, directory-relation, attribute-value, group and managed-user tables, and gathers
 * listener event data along the way. performCoreSyncOps is the entry point: it opens one JDBC
 * connection and runs four phases in a fixed order, calling transact() between them. The phases
 * clean and prepare the temp rows, create missing Resource rows, sync relations, attribute values
 * and deletion status, and then fill the MDM-side tables. Every step that touches temp rows is
 * scoped by the same baseCriteria, built once from the domain ID and the completed sync tokens,
 * and most bulk work goes through DirectoryQueryutil's ranged insert, update and delete helpers.
 * Group-membership and user-modification events are written to files, and the result maps event
 * type 3, 4 or 5 to the paths of those files.
 */
package com.me.mdm.directory.sync.asynch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ResourceSummaryHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.directory.util.DMDomainSyncDetailsDataHandler;
import com.me.mdm.directory.util.DirectoryMetricsDataHandler;
import com.me.mdm.directory.util.DirectoryQueryutil;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.factory.TransactionExecutionImpl;
import com.me.mdm.server.factory.TransactionExecutionInterface;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds no per-sync state: every method takes the connection, criteria and task details it needs
 * as arguments, so the single shared instance carries nothing from one sync to the next.
 */
public class DirectoryDataPersistor implements TransactionExecutionInterface {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static DirectoryDataPersistor directoryDataPersistor = null;

    /**
     * Creates the instance on first call and returns the same object afterwards; it is
     * package-private, so only classes in this package obtain it.
     */
    static DirectoryDataPersistor getInstance() {
        if (directoryDataPersistor == null) {
            directoryDataPersistor = new DirectoryDataPersistor();
        }

        return directoryDataPersistor;
    }

    /**
     * For each object GUID and attribute ID in the temp tables, marks every older attribute-key
     * row invalid so only the most recent arrival is kept. The derived table innerDT holds
     * MAX(ADDED_AT) per (OBJECT_GUID, ATTR_ID), and the update flags rows whose ADDED_AT is
     * strictly below that maximum. Example: rows for one GUID and attribute added at 100, 200 and
     * 300 give a maximum of 300, so the rows at 100 and 200 become IS_INVALID. Two rows that were
     * both added at 300 are both kept, because the comparison is LESS_THAN.
     */
    private void invalidateDuplicateEntries(Connection connection, Criteria baseCriteria) throws Exception {

        // The max column carries the alias inner_DIROBJTEMPATTRKEY.ADDED_AT, and the outer join
        // reaches it only through innerColumnMap, so the alias and the map entry have to change
        // together.
        Column innerObjAttrMaxAddedAtCol = MDMUtil.getMaxOfColumn("DirObjTempAttrKey", "ADDED_AT", "inner_DIROBJTEMPATTRKEY.ADDED_AT", Types.BIGINT);
        HashMap<String, Column> innerColumnMap = new HashMap();
        innerColumnMap.put("ADDED_AT", innerObjAttrMaxAddedAtCol);
        innerColumnMap.put("OBJECT_GUID", new Column("DirObjTemp", "OBJECT_GUID", "inner_DIROBJTEMP.OBJECT_GUID"));
        innerColumnMap.put("ATTR_ID", new Column("DirObjTempAttrKey", "ATTR_ID", "inner_DIROBJTEMPATTRKEY.ATTR_ID"));

        SelectQuery innerQuery = new SelectQueryImpl(Table.getTable("DirObjTemp"));
        innerQuery.addJoin(new Join("DirObjTemp", "DirObjTempAttrKey", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.INNER_JOIN));
        // The inner maximum is taken over rows that are neither invalid nor extended, so a row
        // flagged in an earlier pass cannot raise the maximum.
        innerQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_INVALID"), true, QueryConstants.NOT_EQUAL))
                                .and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_EXTENDED"), true, QueryConstants.NOT_EQUAL)));
        // Grouping by GUID and attribute yields one maximum per pair; getSelectQuery receives
        // innerColumnMap, whose aliased columns are the ones the outer join compares against.
        innerQuery.setGroupByClause(new GroupByClause(new ArrayList(Arrays.asList(innerColumnMap.get("OBJECT_GUID"), innerColumnMap.get("ATTR_ID")))));
        innerQuery = DirectoryQueryutil.getInstance().getSelectQuery(innerQuery, innerColumnMap);
        DerivedTable innerTable = new DerivedTable("innerDT", innerQuery);

        // The outer filter skips rows that are already invalid but, unlike the inner query, does
        // not skip extended rows. An extended row of the same GUID and attribute that is older
        // than the non-extended maximum is therefore flagged as well.
        Criteria criteria = baseCriteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_INVALID"), true, QueryConstants.NOT_EQUAL));
        UpdateQuery updateQuery = new UpdateQueryImpl("DirObjTempAttrKey");
        updateQuery.addJoin(new Join("DirObjTempAttrKey", "DirObjTemp", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.INNER_JOIN));
        // Joining on GUID and attribute, with ADDED_AT below the group maximum, limits the update
        // to superseded rows; the latest row of each pair never satisfies LESS_THAN against its
        // own maximum.
        updateQuery.addJoin(new Join(Table.getTable("DirObjTempAttrKey"), innerTable, 
                new Criteria(Column.getColumn("DirObjTemp", "OBJECT_GUID"), innerColumnMap.get("OBJECT_GUID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjTempAttrKey", "ATTR_ID"), innerColumnMap.get("ATTR_ID"), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirObjTempAttrKey", "ADDED_AT"), innerColumnMap.get("ADDED_AT"), QueryConstants.LESS_THAN)), Join.INNER_JOIN));

        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("IS_INVALID", Boolean.TRUE);

        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, true);
    }

    /**
     * Removes rows flagged invalid from both temp tables for the current tokens. Attribute-key
     * rows go first. An object whose attribute rows were all invalid is then left with none, and
     * the second delete's LEFT JOIN finds TEMP_ATTR_ID null and removes the object too. Example:
     * an object with two invalid attribute rows loses both in the first delete and then its
     * DirObjTemp row in the second.
     */
    private void deleteInvalidEntriesFromTemp(Connection connection, Criteria baseCriteria) throws Exception {

        Criteria objInvalidCri = new Criteria(Column.getColumn("DirObjTemp", "IS_INVALID"), Boolean.TRUE, QueryConstants.EQUAL);
        Criteria noObjAttrCri = new Criteria(Column.getColumn("DirObjTempAttrKey", "TEMP_ATTR_ID"), null, QueryConstants.EQUAL);
        Criteria objAttrInvalidCri = new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_INVALID"), Boolean.TRUE, QueryConstants.EQUAL);

        DeleteQuery deleteQuery = new DeleteQueryImpl("DirObjTempAttrKey");
        deleteQuery.addJoin(new Join("DirObjTempAttrKey", "DirObjTemp", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.INNER_JOIN));
        deleteQuery.setCriteria(baseCriteria.and(objAttrInvalidCri));

        DirectoryQueryutil.getInstance().deleteInRanges(connection, deleteQuery);

        deleteQuery = new DeleteQueryImpl("DirObjTemp");
        // The LEFT JOIN keeps objects that have no attribute rows, so the null check on
        // TEMP_ATTR_ID can match them. Objects flagged IS_INVALID also match, whatever attribute
        // rows remain.
        deleteQuery.addJoin(new Join("DirObjTemp", "DirObjTempAttrKey", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.LEFT_JOIN));
        deleteQuery.setCriteria(baseCriteria.and(noObjAttrCri.or(objInvalidCri)));

        DirectoryQueryutil.getInstance().deleteInRanges(connection, deleteQuery);

    }

    /**
     * Copies the temp value of attribute ID 2 into DirObjTemp.RESOURCE_NAME, touching only rows
     * whose name is null or differs, so rows already in step are not rewritten. Later steps depend
     * on this: resource creation and linking skip temp objects whose RESOURCE_NAME is still null,
     * such as objects that arrived without an attribute 2 row.
     */
    private void prepareDirObjTempData(Connection connection, Criteria baseCriteria) throws Exception {
        //set resource name from the display name value where it is missing or has changed
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "prepareDirObjTempData setting res name");
        UpdateQuery updateQuery = new UpdateQueryImpl("DirObjTemp");
        updateQuery.addJoin(new Join("DirObjTemp", "DirObjTempAttrKey", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.INNER_JOIN));
        updateQuery.addJoin(new Join("DirObjTempAttrKey", "DirObjTempAttrValue", new String[]{"TEMP_ATTR_ID"}, new String[]{"TEMP_ATTR_ID"}, Join.INNER_JOIN));
        updateQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "ATTR_ID"), 2L, QueryConstants.EQUAL))
                                .and(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), null, QueryConstants.EQUAL)
                                        .or(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), Column.getColumn("DirObjTempAttrValue", "TEMP_VALUE"), QueryConstants.NOT_EQUAL, false))));
        updateQuery.setUpdateColumn("RESOURCE_NAME", Column.getColumn("DirObjTempAttrValue", "TEMP_VALUE"));

        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "prepareDirObjTempData setting res name done");
    }

    /**
     * Brings existing Resource rows for this domain and customer in line with the temp data, then
     * resolves name clashes. Resources are reached through DirectoryResourceRel matched to temp
     * objects on (DM_DOMAIN_ID, OBJECT_GUID), so only objects already linked to a resource are
     * touched; unlinked objects are left to insertIntoResource.
     */
    private void prepareResourceBasedOnTempData(Connection connection, Criteria baseCriteria, String dmDomainName, Long customerID) throws Exception {

        Criteria resCri = DirectoryQueryutil.getInstance().getResCri(dmDomainName, customerID);
        // The timestamp condition is built left to right as ((updated time <= 0 or different from
        // temp ADDED_AT) and temp name present) and temp ADDED_AT > 0. Example: a resource with
        // DB_UPDATED_TIME 0 and a named temp row added at 500 qualifies. The same temp row with
        // ADDED_AT 0 does not, so a zero timestamp is never copied in.
        Criteria timeNotMatchCri = new Criteria(Column.getColumn("Resource", "DB_UPDATED_TIME"), 0l, QueryConstants.LESS_EQUAL)
                                        .or(new Criteria(Column.getColumn("Resource", "DB_UPDATED_TIME"), Column.getColumn("DirObjTemp", "ADDED_AT"), QueryConstants.NOT_EQUAL))
                                        .and(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), null, QueryConstants.NOT_EQUAL, false))
                                        .and(new Criteria(Column.getColumn("DirObjTemp", "ADDED_AT"), 0l, QueryConstants.GREATER_THAN));
        // The name condition needs a temp name, and a resource name that is either null or
        // different from it.
        Criteria nameNotMatchCri = new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), null, QueryConstants.NOT_EQUAL)
                                        .and(new Criteria(Column.getColumn("Resource", "NAME"), null, QueryConstants.EQUAL)
                                        .or(new Criteria(Column.getColumn("Resource", "NAME"), Column.getColumn("DirObjTemp", "RESOURCE_NAME"), QueryConstants.NOT_EQUAL, false)));
        // Matches a resource to a temp object by name and resource type; it is not applied here
        // but handed to DirectoryDuplicateHandler along with the other criteria.
        Criteria resTempJoinCri = new Criteria(Column.getColumn("Resource", "NAME"), Column.getColumn("DirObjTemp", "RESOURCE_NAME"), QueryConstants.EQUAL, false)
                                        .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Column.getColumn("DirObjTemp", "RESOURCE_TYPE"), QueryConstants.EQUAL));

        //set res names that have been changed
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "setting resource name where invalid or updated");
        UpdateQuery updateQuery = new UpdateQueryImpl("Resource");
        updateQuery.addJoin(new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        updateQuery.addJoin(new Join("DirectoryResourceRel", "DirObjTemp", new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, Join.INNER_JOIN));

        // The name update runs first, as a single statement through RelationalAPI rather than in
        // ranges.
        updateQuery.setCriteria(baseCriteria.and(resCri)
                                    .and(nameNotMatchCri));
        updateQuery.setUpdateColumn("NAME", Column.getColumn("DirObjTemp", "RESOURCE_NAME"));
        RelationalAPI.getInstance().execute(connection, RelationalAPI.getInstance().getUpdateSQL(updateQuery));
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "resource name set");

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "picking resource based on entries from directoryresourcerel");
        // The same query object and joins are reused; the criteria is replaced and DB_UPDATED_TIME
        // is set from the temp ADDED_AT.
        updateQuery.setCriteria(baseCriteria.and(resCri)
                                    .and(timeNotMatchCri));
        updateQuery.setUpdateColumn("DB_UPDATED_TIME", Column.getColumn("DirObjTemp", "ADDED_AT"));
        RelationalAPI.getInstance().execute(connection, RelationalAPI.getInstance().getUpdateSQL(updateQuery));
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "done picking resource from directoryresourcerel");

        //handle duplicates
        DirectoryDuplicateHandler.getInstance().handleDuplicates(connection, baseCriteria, resCri, resTempJoinCri);
    }

    /**
     * Names must be set on the temp rows before the resource pass, because the resource updates
     * and the duplicate criteria both read DirObjTemp.RESOURCE_NAME.
     */
    private void prepareData(Connection connection, Criteria baseCriteria, String dmDomainName, Long customerID) throws Exception {
        this.prepareDirObjTempData(connection, baseCriteria);
        this.prepareResourceBasedOnTempData(connection, baseCriteria, dmDomainName, customerID);

    }

    /**
     * Creates a Resource row for every named temp object that has no matching resource, in pages
     * of up to 10000 groups. Each pass groups pending temp rows by GUID, name and type, and uses
     * the latest ADDED_AT as both DB_ADDED_TIME and DB_UPDATED_TIME. The range is never advanced:
     * rows added in one pass now satisfy the join and drop out of the RESOURCE_ID-is-null filter,
     * so rerunning the same query returns the next unprocessed groups.
     */
    private void insertIntoResource(Connection connection, JSONObject taskDetails, Criteria baseCriteria) throws Exception {

        // Task detail fields are read through String.valueOf, so a missing key becomes the text
        // "null"; for DOMAIN_ID and CUSTOMER_ID, Long.valueOf then throws NumberFormatException.
        String dmDomainName = String.valueOf(taskDetails.get("NAME"));
        Long dmDomainID  = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        Long customerID = Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID")));
        
        String msg = MDMI18N.getI18Nmsg("mdm.ad.core.ops");
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", msg);
        
        Table baseTable = Table.getTable("DirObjTemp");
        SelectQuery selectQuery = new SelectQueryImpl(baseTable);
        // The LEFT JOIN with getUniqueTempObjResCri, together with the RESOURCE_ID-is-null filter
        // below, keeps only temp objects that have no resource yet.
        selectQuery.addJoin(new Join(baseTable, Table.getTable("Resource"), DirectoryQueryutil.getInstance().getUniqueTempObjResCri(dmDomainName, customerID), Join.LEFT_JOIN));
        selectQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), null, QueryConstants.EQUAL))
                                        .and(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), null, QueryConstants.NOT_EQUAL)));
        selectQuery.addSelectColumn(Column.getColumn("DirObjTemp", "OBJECT_GUID"));
        selectQuery.addSelectColumn(Column.getColumn("DirObjTemp", "RESOURCE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("DirObjTemp", "RESOURCE_TYPE"));
        // The group-by list is copied from the three select columns added so far, before the MAX
        // column is appended, so the aggregate is not part of the grouping.
        selectQuery.setGroupByClause(new GroupByClause(selectQuery.getSelectColumns()));

        //latest added time of the temp object is used as the resource's added and updated time
        Column innerObjMaxAddedAtCol = Column.createFunction("MAX", new Object[]{new Column("DirObjTemp", "ADDED_AT")});
        innerObjMaxAddedAtCol.setType(Types.BIGINT);
        innerObjMaxAddedAtCol.setColumnAlias("inner_DIROBJTEMP.ADDED_AT");
        selectQuery.addSelectColumn(innerObjMaxAddedAtCol);
        // Sorting on the latest arrival time gives the pages a fixed order.
        selectQuery.addSortColumn(new SortColumn(innerObjMaxAddedAtCol, true));
        selectQuery.setRange(new Range(0, 10000));

        DataObject toBeAddedRes = null;

        // Rows come back as JSON objects, and the MAX value is read back under its column alias,
        // which is why the alias is set above.
        JSONArray jsArray = MDMUtil.executeSelectQuery(connection, selectQuery);
        while (jsArray != null && !jsArray.isEmpty()) {
            // A fresh DataObject for each page keeps each add limited to that page's rows.
            toBeAddedRes = SyMUtil.getPersistence().constructDataObject();
            for (int i = 0; i < jsArray.size(); i++) {
                JSONObject jsObject = (JSONObject) jsArray.get(i);
                Row resourceRow = new Row("Resource");
                resourceRow.set("CUSTOMER_ID", customerID);                                                                     //No I18N
                resourceRow.set("DOMAIN_NETBIOS_NAME", dmDomainName);                                                           //No I18N
                resourceRow.set("NAME", jsObject.get("RESOURCE_NAME"));                                                         //No I18N
                resourceRow.set("RESOURCE_TYPE", jsObject.get("RESOURCE_TYPE"));                                                //No I18N
                resourceRow.set("DB_ADDED_TIME", jsObject.get(innerObjMaxAddedAtCol.getColumnAlias()));                                 //No I18N
                resourceRow.set("DB_UPDATED_TIME", jsObject.get(innerObjMaxAddedAtCol.getColumnAlias()));                               //No I18N
                toBeAddedRes.addRow(resourceRow);
            }

            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserted {0} rows into resource", new Object[]{toBeAddedRes.size("Resource")}); //No I18N
            // Rows are written through the persistence layer, not through the passed connection.
            SyMUtil.getPersistence().add(toBeAddedRes);

            // A short page ends the loop. Example: 25000 pending groups give pages of 10000, 10000
            // and 5000; since 5000 is below 9999, no fourth query runs. A page of exactly 9999 or
            // 10000 leads to another read.
            if (jsArray.size() < (selectQuery.getRange().getNumberOfObjects() - 1)) {
                break;
            }

            // The query and range are the same, but the rows just added no longer match, so this
            // returns the next batch or nothing.
            jsArray   = MDMUtil.executeSelectQuery(connection, selectQuery);
        }
    }
    
    /**
     * Links each named temp object to its resource by inserting a DirectoryResourceRel row where
     * none exists for the same GUID, resource and domain. The INNER JOIN to Resource needs the
     * rows created by insertIntoResource, so this can only run after that phase. The colMap keys
     * name the target columns and its values the source columns, so the temp OBJECT_TYPE goes into
     * DIR_RESOURCE_TYPE.
     */
    private void insertIntoDirResourceRel(Connection connection, JSONObject taskDetails, Criteria baseCriteria) throws Exception {
        String dmDomainName = String.valueOf(taskDetails.get("NAME"));
        Long customerID = Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID")));
        
        HashMap<String, Column> colMap = new HashMap();
        colMap.put("RESOURCE_ID",Column.getColumn("Resource", "RESOURCE_ID"));
        colMap.put("OBJECT_GUID",Column.getColumn("DirObjTemp", "OBJECT_GUID"));
        colMap.put("DM_DOMAIN_ID",Column.getColumn("DirObjTemp", "DM_DOMAIN_ID"));
        colMap.put("DIR_RESOURCE_TYPE", Column.getColumn("DirObjTemp", "OBJECT_TYPE"));
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirObjTemp"));
        selectQuery.addJoin(new Join(Table.getTable("DirObjTemp"), Table.getTable("Resource"), DirectoryQueryutil.getInstance().getUniqueTempObjResCri(dmDomainName, customerID), Join.INNER_JOIN));
        selectQuery.addJoin(new Join(Table.getTable("DirObjTemp"), Table.getTable("DirectoryResourceRel"), new Criteria(colMap.get("OBJECT_GUID"), Column.getColumn("DirectoryResourceRel", "OBJECT_GUID"), QueryConstants.EQUAL)
                                .and(new Criteria(colMap.get("RESOURCE_ID"), Column.getColumn("DirectoryResourceRel","RESOURCE_ID"), QueryConstants.EQUAL))
                                .and(new Criteria(colMap.get("DM_DOMAIN_ID"), Column.getColumn("DirectoryResourceRel","DM_DOMAIN_ID"), QueryConstants.EQUAL)), Join.LEFT_JOIN));
        selectQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), null, QueryConstants.NOT_EQUAL))
                                                .and(new Criteria(Column.getColumn("DirectoryResourceRel","RESOURCE_ID"), null, QueryConstants.EQUAL)));
        DirectoryQueryutil.getInstance().insertInRanges(connection, "DirectoryResourceRel", selectQuery, "DirObjTemp", Column.getColumn("DirObjTemp", "ADDED_AT"), colMap, null);

    }
    
    /**
     * Fills missing timestamps for the domain's linked resources and relation rows in three
     * dependent updates. Resource.DB_ADDED_TIME takes DB_UPDATED_TIME where it is null or <= 0.
     * Relation MODIFIED_AT copies the resource's DB_UPDATED_TIME where it is missing or different.
     * Relation ADDED_AT then copies MODIFIED_AT where it is missing, so it has to follow the
     * second update. Example: a relation row with both times null, linked to a resource updated at
     * 700, ends with both set to 700.
     */
    private void setDirectoryObjTimestamp(Connection connection, Long dmDomainID) throws Exception {
        //for keeping db updated time of resource and dm directory resource rel in sync
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updating res and dirresrel timestamp");
        UpdateQuery updateQuery = new UpdateQueryImpl("Resource");
        updateQuery.addJoin(new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        updateQuery.setCriteria(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
           .and(new Criteria(Column.getColumn("Resource", "DB_ADDED_TIME"), null, QueryConstants.EQUAL)
           .or(new Criteria(Column.getColumn("Resource", "DB_ADDED_TIME"), 0l, QueryConstants.LESS_EQUAL))));
        updateQuery.setUpdateColumn("DB_ADDED_TIME", Column.getColumn("Resource", "DB_UPDATED_TIME"));
        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
        
        updateQuery = new UpdateQueryImpl("DirectoryResourceRel");
        // MODIFIED_AT follows the resource's DB_UPDATED_TIME, which the temp pass set from the
        // object's ADDED_AT. reviseDeletedObjectsStatus later compares MODIFIED_AT with the task's
        // ADDED_AT to separate rows touched in this sync from older ones.
        updateQuery.setCriteria(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
           .and(new Criteria(Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"), null, QueryConstants.EQUAL)
           .or(new Criteria(Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"), 0l, QueryConstants.LESS_EQUAL))
           .or(new Criteria(Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"), Column.getColumn("Resource", "DB_UPDATED_TIME"), QueryConstants.NOT_EQUAL))));
        updateQuery.addJoin(new Join("DirectoryResourceRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        updateQuery.setUpdateColumn("MODIFIED_AT", Column.getColumn("Resource", "DB_UPDATED_TIME"));
        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
        
        updateQuery = new UpdateQueryImpl("DirectoryResourceRel");
        updateQuery.setCriteria(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
           .and(new Criteria(Column.getColumn("DirectoryResourceRel", "ADDED_AT"), null, QueryConstants.EQUAL)
           .or(new Criteria(Column.getColumn("DirectoryResourceRel", "ADDED_AT"), 0l, QueryConstants.LESS_EQUAL))));
        updateQuery.setUpdateColumn("ADDED_AT", Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"));
        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
    }
    
    /**
     * Adds attribute values that arrived in the temp tables but are not yet stored for the
     * resource. getUniqueObjAttrValueQuery supplies the incoming values, and the LEFT JOIN to
     * DirObjAttrValue with the VALUE-is-null filter leaves only values with no stored match.
     * Grouping by resource, attribute and value inserts each triple once, even when several temp
     * rows carry it.
     */
    private void insertDirObjValue(Connection connection, Long dmDomainID, Criteria baseCriteria) throws Exception {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserting into dirObjAttrVal");
        HashMap<String, Column> colMap = DirectoryQueryutil.getInstance().getMiddleUniqueObjAttrValueColMap();

        SelectQuery selectQuery = DirectoryQueryutil.getInstance().getUniqueObjAttrValueQuery(baseCriteria, dmDomainID, null, Join.LEFT_JOIN);
        selectQuery.addJoin(new Join(Table.getTable("DirectoryResourceRel"), Table.getTable("DirObjAttrValue"), DirectoryQueryutil.getInstance().getObjAttrValJoinCri(colMap), Join.LEFT_JOIN));
        selectQuery.setCriteria(selectQuery.getCriteria()
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "VALUE"), null, QueryConstants.EQUAL)));

        selectQuery.setGroupByClause(new GroupByClause(new ArrayList(Arrays.asList(colMap.get("RESOURCE_ID"), colMap.get("ATTR_ID"), colMap.get("VALUE")))));
        DirectoryQueryutil.getInstance().insertInRanges(connection, "DirObjAttrValue", selectQuery, "DirObjTemp", Column.getColumn("DirObjTempAttrKey", "ADDED_AT"), colMap, null);
    }
    
    /**
     * Deletes stored values of ATTR_TYPE 1 attributes that have no identical incoming value for
     * the same object and attribute. Each stored value is tied to its temp attribute row and LEFT
     * JOINed to an equal temp value; a null match means the value is gone. Example: with A and B
     * stored and B and C incoming, A is deleted and B is kept. C was already added by
     * insertDirObjValue, which runs first, so its new row matches and survives.
     */
    private void removeDirObjValue(Connection connection, Long dmDomainID, Criteria baseCriteria) throws Exception {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "removing from dirObjAttrVal");
        
        Column oldValCol = Column.getColumn("DirObjAttrValue", "VALUE");
        Column newValCol = Column.getColumn("DirObjTempAttrValue", "TEMP_VALUE");
        
        Column tempAttrKeyID = Column.getColumn("DirObjTempAttrKey", "TEMP_ATTR_ID");
        Column tempAttrValID = Column.getColumn("DirObjTempAttrValue", "TEMP_ATTR_ID");

        DeleteQuery delQuery = new DeleteQueryImpl("DirObjAttrValue");
        delQuery.addJoin(new Join("DirObjAttrValue", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        delQuery.addJoin(new Join("DirObjAttrValue", "DirObjAttrKey", new String[]{"ATTR_ID"}, new String[]{"ATTR_ID"}, Join.INNER_JOIN));
        delQuery.addJoin(new Join("DirectoryResourceRel", "DirObjTemp", new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, Join.INNER_JOIN));
        // The INNER JOIN on the temp attribute row means only attributes present in this sync are
        // touched; an attribute absent from the temp data keeps its stored values.
        delQuery.addJoin(new Join("DirObjAttrValue", "DirObjTempAttrKey", new Criteria(Column.getColumn("DirObjTemp", "TEMP_ID"), Column.getColumn("DirObjTempAttrKey", "TEMP_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), Column.getColumn("DirObjTempAttrKey", "ATTR_ID"), QueryConstants.EQUAL)), Join.INNER_JOIN));
        delQuery.addJoin(new Join("DirObjAttrValue", "DirObjTempAttrValue", new Criteria(oldValCol, newValCol, QueryConstants.EQUAL)
           .and(new Criteria(tempAttrKeyID, tempAttrValID, QueryConstants.EQUAL)), Join.LEFT_JOIN));
        // Attribute rows flagged IS_EXTENDED are left out of this delete.
        delQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey","IS_EXTENDED"), Boolean.TRUE, QueryConstants.NOT_EQUAL))
                                .and(new Criteria(Column.getColumn("DirObjAttrKey","ATTR_TYPE"), 1, QueryConstants.EQUAL))
                                .and(new Criteria(newValCol, null, QueryConstants.EQUAL)
                                        .or(new Criteria(oldValCol, newValCol, QueryConstants.NOT_EQUAL))));
        DirectoryQueryutil.getInstance().deleteInRanges(connection, delQuery);

    }
    
    /**
     * Runs two passes over DirObjAttrValue, calling getUniqueObjAttrValueQuery with its third
     * argument set first to 1 and then to 2. The first pass inserts (resource, attribute, value)
     * triples that have no stored row, in the same way as insertDirObjValue. The second wraps its
     * query as the derived table toBeDeletedDT and deletes every stored row whose ATTR_ID, VALUE
     * and RESOURCE_ID equal a triple in it.
     */
    private void handleExtn(Connection connection, Long dmDomainID, Criteria baseCriteria) throws Exception {
        
        HashMap<String, Column> colMap = DirectoryQueryutil.getInstance().getMiddleUniqueObjAttrValueColMap();
        Criteria joinCri = DirectoryQueryutil.getInstance().getObjAttrValJoinCri(colMap);

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "handling add extn");
        SelectQuery selectQuery = DirectoryQueryutil.getInstance().getUniqueObjAttrValueQuery(baseCriteria, dmDomainID, 1, Join.LEFT_JOIN);
        selectQuery.addJoin(new Join(Table.getTable("DirectoryResourceRel"), Table.getTable("DirObjAttrValue"), joinCri, Join.LEFT_JOIN));
        selectQuery.setCriteria(selectQuery.getCriteria()
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "VALUE"), null, QueryConstants.EQUAL)));
        selectQuery.setGroupByClause(new GroupByClause(new ArrayList(Arrays.asList(colMap.get("RESOURCE_ID"), colMap.get("ATTR_ID"), colMap.get("VALUE")))));
        DirectoryQueryutil.getInstance().insertInRanges(connection, "DirObjAttrValue", selectQuery, "DirObjTemp", Column.getColumn("DirObjTempAttrKey", "ADDED_AT"), colMap, null);

        selectQuery = DirectoryQueryutil.getInstance().getUniqueObjAttrValueQuery(baseCriteria, dmDomainID, 2, Join.LEFT_JOIN);
        // The derived table's columns are addressed through colMap aliases in the delete join
        // below, so the query and the join must use the same map.
        selectQuery = DirectoryQueryutil.getInstance().getSelectQuery(selectQuery, colMap);
        
        selectQuery.setGroupByClause(new GroupByClause(new ArrayList(Arrays.asList(colMap.get("RESOURCE_ID"), colMap.get("ATTR_ID"), colMap.get("VALUE")))));
        DerivedTable toBeDeletedTable = new DerivedTable("toBeDeletedDT", selectQuery);
        
        //for delete
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "handling remove extn");
        DeleteQuery delQuery = new DeleteQueryImpl("DirObjAttrValue");
        delQuery.addJoin(new Join(Table.getTable("DirObjAttrValue"), toBeDeletedTable, 
                new String[]{"ATTR_ID", "VALUE", "RESOURCE_ID"}, 
                new String[]{colMap.get("ATTR_ID").getColumnAlias(), colMap.get("VALUE").getColumnAlias(), colMap.get("RESOURCE_ID").getColumnAlias()}
                , Join.INNER_JOIN));
        DirectoryQueryutil.getInstance().deleteInRanges(connection, delQuery);
    }

    /**
     * Updates deletion bookkeeping on DirectoryResourceRel for the domain, using ADDED_AT from the
     * task details as the time bound. When SYNC_TYPE is 1, relation rows whose MODIFIED_AT is
     * older than that bound go to DirectoryObjDeleter. After that, rows modified at or after the
     * bound get STATUS -1, skipping rows already at -1. Example: with ADDED_AT 1000, a row
     * modified at 900 is checked for deletion only in sync type 1, and a row modified at 1200 is
     * set to -1.
     */
    private void reviseDeletedObjectsStatus(Connection connection, JSONObject taskDetails) throws Exception {
        
        Long dmDomainID = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        // If SYNC_TYPE is absent, parseInt reads the text "null" and throws NumberFormatException.
        Integer syncType =  Integer.parseInt(String.valueOf(taskDetails.get("SYNC_TYPE")));
        Long minSyncTokenAddedAt = Long.valueOf(String.valueOf(taskDetails.get("ADDED_AT")));
        
        String msg = MDMI18N.getI18Nmsg("mdm.ad.del.revise");
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, msg);
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", msg);
        
        if(syncType != null && syncType.intValue() == 1){
            Criteria deleteDetectCri = new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
                                                    .and(new Criteria(Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"), minSyncTokenAddedAt, QueryConstants.LESS_THAN));
            DirectoryObjDeleter.getInstance().handleDirectoryObjectsDeletionDetect(connection, dmDomainID, deleteDetectCri);
        }
        
        UpdateQuery updateQuery = new UpdateQueryImpl("DirectoryResourceRel");
        updateQuery.setCriteria(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
                                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "STATUS"), -1, QueryConstants.NOT_EQUAL))
                                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "MODIFIED_AT"), minSyncTokenAddedAt, QueryConstants.GREATER_EQUAL)));
        updateQuery.setUpdateColumn("STATUS", -1);

        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
    }

    /**
     * Inserts an MDMResource row, copying only RESOURCE_ID, for each resource of this customer and
     * domain name that has a directory relation but no MDMResource row yet. Resources are chosen
     * by CUSTOMER_ID and DOMAIN_NETBIOS_NAME, the two columns insertIntoResource fills from the
     * task details, rather than by domain ID.
     */
    private void insertDirResIntoMDMResource(Connection connection, String dmDomainName, Long customerID) throws Exception {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserting into mdmresource");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Resource", "MDMResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("MDMResource", "RESOURCE_ID"), null, QueryConstants.EQUAL)
                   .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))
                   .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dmDomainName, QueryConstants.EQUAL, false)));

        HashMap<String, Column> colMap = new HashMap();
        colMap.put("RESOURCE_ID",Column.getColumn("Resource", "RESOURCE_ID"));

        DirectoryQueryutil.getInstance().insertInRanges(connection, "MDMResource", selectQuery, "Resource", Column.getColumn("Resource", "DB_UPDATED_TIME"), colMap, null);
    }
    
    /**
     * Creates a CustomGroup row for each RESOURCE_TYPE 101 resource that is linked to the domain
     * and has none. The three CustomGroup columns in colMap come from the LEFT JOIN, where they
     * are null for every qualifying row. replaceMap pairs each of them, in both plain and
     * double-quoted SQL spelling, with a fixed literal: GROUP_TYPE 7, IS_EDITABLE false,
     * GROUP_CATEGORY 1. The quoted IS_EDITABLE form wraps its value in single quotes, while the
     * plain form does not.
     */
    private void insertCustomGroup(Connection connection, Long dmDomainID) throws Exception {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserting into customgroup...");
        HashMap<String, Column> colMap = new HashMap();
        colMap.put("GROUP_TYPE",Column.getColumn("CustomGroup", "GROUP_TYPE"));
        colMap.put("IS_EDITABLE",Column.getColumn("CustomGroup", "IS_EDITABLE"));
        colMap.put("GROUP_CATEGORY",Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
        colMap.put("RESOURCE_ID",Column.getColumn("DirectoryResourceRel", "RESOURCE_ID"));
        
        HashMap<String, String> replaceMap = new HashMap();
        replaceMap.put("CustomGroup.IS_EDITABLE", String.valueOf(Boolean.FALSE));
        replaceMap.put("\"CustomGroup\".\"IS_EDITABLE\"", "'" + String.valueOf(Boolean.FALSE) + "'");
        
        replaceMap.put("CustomGroup.GROUP_TYPE", String.valueOf(7));
        replaceMap.put("\"CustomGroup\".\"GROUP_TYPE\"", String.valueOf(7));
        
        replaceMap.put("CustomGroup.GROUP_CATEGORY", String.valueOf(1));
        replaceMap.put("\"CustomGroup\".\"GROUP_CATEGORY\"", String.valueOf(1));
        
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirectoryResourceRel"));
        selectQuery.addJoin(new Join("DirectoryResourceRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), null, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)));

        DirectoryQueryutil.getInstance().insertInRanges(connection, "CustomGroup", selectQuery, "DirectoryResourceRel", Column.getColumn("DirectoryResourceRel", "ADDED_AT"), colMap, replaceMap);
    }
    
    /**
     * Adds a CustomGroupExtn row for each of the domain's custom groups that lacks one, using
     * replaceMap as insertCustomGroup does to set CREATED_BY and LAST_MODIFIED_BY to the user who
     * started the sync. The INNER JOIN to CustomGroup means this must follow insertCustomGroup to
     * cover groups created in this run. A null syncInitiatedBy becomes the text "null" through
     * String.valueOf.
     */
    private void insertCustomGroupExtn(Connection connection, Long dmDomainID, Long syncInitiatedBy) throws Exception {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserting into customgroupext...");
        
        HashMap<String, Column> colMap = new HashMap();
        colMap.put("RESOURCE_ID",Column.getColumn("CustomGroup", "RESOURCE_ID"));
        colMap.put("CREATED_BY",Column.getColumn("CustomGroupExtn", "CREATED_BY"));
        colMap.put("LAST_MODIFIED_BY",Column.getColumn("CustomGroupExtn", "LAST_MODIFIED_BY"));
        
        HashMap<String, String> replaceMap = new HashMap();
        replaceMap.put("CustomGroupExtn.CREATED_BY", String.valueOf(syncInitiatedBy));
        replaceMap.put("\"CustomGroupExtn\".\"CREATED_BY\"", String.valueOf(syncInitiatedBy));
        
        replaceMap.put("CustomGroupExtn.LAST_MODIFIED_BY", String.valueOf(syncInitiatedBy));
        replaceMap.put("\"CustomGroupExtn\".\"LAST_MODIFIED_BY\"", String.valueOf(syncInitiatedBy));
        
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirectoryResourceRel"));
        selectQuery.addJoin(new Join("DirectoryResourceRel", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CustomGroup", "CustomGroupExtn", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), null, QueryConstants.EQUAL)
                                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)));

        
        DirectoryQueryutil.getInstance().insertInRanges(connection, "CustomGroupExtn", selectQuery, "DirectoryResourceRel", Column.getColumn("DirectoryResourceRel", "ADDED_AT"), colMap, replaceMap);
    }
    
    /**
     * Reads group-membership rows in pages of 1000, writes each page to a file after conversion by
     * convertGroupMemberRelResToAR, and returns the file paths in page order. The range and sort
     * columns are set on the caller's query itself, so the query carries them afterwards. The
     * total row count goes to the metrics handler under REMOVED_EVENT_COUNT for event type 5 or
     * ADDED_EVENT_COUNT for 4; any other type passes a null key.
     */
    private List<String> getCGRelListenerDataIntoFile(Connection connection, SelectQuery selectQuery, HashMap<String, Column> colMap, Long customerID, int eventType) throws Exception {
        int newCGeventCount = 0;
        List<String> filePaths = new ArrayList<String>();
        // A range is a start index plus a count; the loop below moves the start forward by the
        // same 1000 each time.
        selectQuery.setRange(new Range(0, 1000));
        // Sorting by group and then member gives offset paging a stable order, so no row is
        // skipped or read twice between pages.
        selectQuery.addSortColumn(new SortColumn(colMap.get("GROUP_RESOURCE_ID"),true));
        selectQuery.addSortColumn(new SortColumn(colMap.get("MEMBER_RESOURCE_ID"),true));
        
        JSONArray cgRelAr = MDMUtil.executeSelectQuery(connection, selectQuery);
        while (cgRelAr != null && !cgRelAr.isEmpty()) {
            
            newCGeventCount += cgRelAr.size();
            JSONArray load = DirectoryUtil.getInstance().convertGroupMemberRelResToAR(cgRelAr, colMap);
            filePaths.add(DirectoryUtil.getInstance().writeDataIntoFileForProcessingLater(load.toString().getBytes()));
            
            // A short page ends the loop. Example: 2500 rows give pages of 1000, 1000 and 500,
            // which means three files and a count of 2500; a page of 999 or 1000 leads to another
            // read.
            if(cgRelAr.size() < (selectQuery.getRange().getNumberOfObjects() - 1)){
                break;
            }

            // Unlike in insertIntoResource, the offset moves forward here, because reading does
            // not change which rows the query matches; the insert or delete happens only after
            // this method returns.
            selectQuery.setRange(new Range(selectQuery.getRange().getStartIndex() + 1000 , 1000));
            cgRelAr = MDMUtil.executeSelectQuery(connection, selectQuery);
        }
        
        String eventKey = null;
        if(eventType == 5) {
            eventKey = "REMOVED_EVENT_COUNT";
        }
        else if(eventType == 4){
            eventKey = "ADDED_EVENT_COUNT";
        }
        DirectoryMetricsDataHandler.getInstance().enQueueIncrementTask(customerID, eventKey, newCGeventCount);
        
        return filePaths;
    }
    
    /**
     * Reads the rows before the delete, since their listener data cannot be collected once they
     * are gone. getDeleteCGRelQuery returns a Properties holding the select and the delete, keyed
     * by their simple class names.
     */
    private List<String> deleteCGrelAndInvokeListeners(Connection connection, JSONObject taskDetails, HashMap<String, Column> colMap, Long groupOnAttr) throws Exception {

        // collect listener data of the entries to be removed, then remove them
        Properties props = DirectoryQueryutil.getInstance().getDeleteCGRelQuery(taskDetails, colMap, groupOnAttr);

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "deleting from cg rel");
        List<String> filePaths = getCGRelListenerDataIntoFile(connection, (SelectQuery)props.get(SelectQuery.class.getSimpleName()), colMap, Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID"))), 5);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "finished getting delete cg rel events data");
        
        DirectoryQueryutil.getInstance().deleteInRanges(connection, (DeleteQuery)props.get(DeleteQuery.class.getSimpleName()));
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "finished removing from cg rel");
        
        return filePaths;
    }
    
    /**
     * The same select query feeds both the listener files and insertInRanges, after
     * getCGRelListenerDataIntoFile has set a range and sort columns on it. The events are read
     * before the insert, so they describe the rows about to be added.
     */
    private List<String> insertCGrelAndGetListenerEvents(Connection connection, JSONObject taskDetails, HashMap<String, Column> colMap, Long groupOnAttr) throws Exception {
        // collect listener data of the entries that don't exist yet, then add them
        SelectQuery selectQuery = DirectoryQueryutil.getInstance().getInsertCGrelSelectQuery(taskDetails, colMap, groupOnAttr);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "inserting into cg rel");
        List<String> filePaths = getCGRelListenerDataIntoFile(connection, selectQuery, colMap, Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID"))), 4);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "finished getting add cg rel events data");
        
        DirectoryQueryutil.getInstance().insertInRanges(connection, "CustomGroupMemberRel", selectQuery, "DirObjAttrValue", Column.getColumn("DirObjAttrValue", "ADDED_AT"), colMap, null);
        return filePaths;
    }
    
    /**
     * For each group-on attribute ID reported by the client's AD access API, inserts new
     * CustomGroupMemberRel rows, then deletes stale ones, and collects the file paths. The result
     * uses Integer keys 4 (added) and 5 (removed). Properties.getProperty takes a String key and
     * would not find them, so readers must use get with an Integer. A null attribute array leaves
     * both lists empty.
     */
    private Properties insertAndDelCGrel(Connection connection, JSONObject taskDetails) throws Exception {
        
        List<String> memberAddDetails = new ArrayList<String>();
        List<String> memberRemovedDetails = new ArrayList<String>();
        
        Integer dmDomainClient = Integer.valueOf(String.valueOf(taskDetails.get("CLIENT_ID")));
        JSONArray groupOnAr = MDMApiFactoryProvider.getMDMADAccessAPI(dmDomainClient).getGroupOnProps();
        for(int i = 0; groupOnAr != null && i < groupOnAr.size(); i++) {
            
            Long groupOnAttr = Long.valueOf(String.valueOf(groupOnAr.get(i)));
            HashMap<String, Column> colMap = DirectoryQueryutil.getInstance().getCGrelColMap(groupOnAttr);
            
            // Inserts and deletes alternate per attribute, so each attribute's additions are
            // applied before its removals.
            memberAddDetails.addAll(insertCGrelAndGetListenerEvents(connection, taskDetails, colMap, groupOnAttr));
            memberRemovedDetails.addAll(deleteCGrelAndInvokeListeners(connection, taskDetails, colMap, groupOnAttr));
        }
        Properties listenerEventDataProps = new Properties();
        listenerEventDataProps.put(4, memberAddDetails);
        listenerEventDataProps.put(5, memberRemovedDetails);
        
        return listenerEventDataProps;
    }
    
    /**
     * Refreshes the resource summary for type-101 resources linked to this domain by passing the
     * join and the filter to ResourceSummaryHandler.
     */
    private void updateResourceToProfileSummary(Connection connection, Long dmDomainID) throws QueryConstructionException, SQLException {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
        Join join = new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        ResourceSummaryHandler.getInstance().updateResSummary(connection, 101, new ArrayList(Arrays.asList(join)), criteria);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updated res summary");
    }
    
    /**
     * Builds listener data for the domain's managed users whose tracked attribute values were
     * stored at or after the sync start time. If the doNotCheckAdAttrModification parameter is
     * true, it is reset to false and an empty result is returned with no metrics update, so the
     * flag skips exactly one run. A missing parameter reads as false through Boolean.valueOf.
     * Otherwise the result maps key 3 to a one-element list holding the path of a JSON file keyed
     * by resource ID.
     */
    private Properties getModifiedUserDetailsBasedOnManagedUsers(Long customerID, Long dmDomainID, Long minSyncTokenAddedAt) throws Exception {
        Properties listenerEventDataProps = new Properties();
        
        boolean doNotCheckAdAttrModification = Boolean.valueOf(SyMUtil.getSyMParameter("doNotCheckAdAttrModification"));
        if(doNotCheckAdAttrModification) {
            SyMUtil.updateSyMParameter("doNotCheckAdAttrModification", String.valueOf(false));
        }
        else {
            
            int modifiedUserCount = 0;
            HashMap<Long, String> attrColMap = DirectoryQueryutil.getInstance().getUserAttrManagedUserColMap();
            // Attribute 2, the source of RESOURCE_NAME in prepareDirObjTempData, is reported as
            // the field NAME.
            attrColMap.put(2L, "NAME");
            
            Criteria timeCri = new Criteria(Column.getColumn("DirObjAttrValue", "ADDED_AT"), minSyncTokenAddedAt, QueryConstants.GREATER_EQUAL);
            Criteria dmDomainCri = new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL);
            // The IN list is built from the map's keys, so only attributes that map to a reported
            // field are read.
            Criteria objAttrIdCri = new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), attrColMap.keySet().toArray(new Long[attrColMap.size()]), QueryConstants.IN);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirObjAttrValue"));
            selectQuery.setCriteria(dmDomainCri.and(timeCri).and(objAttrIdCri));
            selectQuery.addJoin(new Join("DirObjAttrValue", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("DirectoryResourceRel", "ManagedUser", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ManagedUser", "DISPLAY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedUser", "MANAGED_USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirObjAttrValue", "ATTR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirObjAttrValue", "RESOURCE_ID"));

            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "getting modified managed user details");
            // The rows are fetched as a DataObject through the persistence layer; this method has
            // no connection argument.
            DataObject dobj = MDMUtil.getPersistence().get(selectQuery);
            // When no rows match, key 3 is left out and the count stays 0.
            if (dobj != null && !dobj.isEmpty() && dobj.containsTable("DirObjAttrValue") && dobj.containsTable("ManagedUser")) {

                JSONObject modifiedDetails = new JSONObject(), modifiedUserDetails;
                Iterator itr = dobj.getRows("DirObjAttrValue");
                while(itr != null && itr.hasNext()) {
                    Row dirObjAttrValRow = (Row) itr.next();
                    Long resID = (Long) dirObjAttrValRow.get("RESOURCE_ID");
                    Long attrID = (Long) dirObjAttrValRow.get("ATTR_ID");

                    // The first row for a resource creates its entry and looks up DISPLAY_NAME
                    // once; later rows reuse that entry. Example: resource 42 with new values for
                    // attribute 2 and one other tracked attribute yields {"42": {"DISPLAY_NAME":
                    // ..., "MODIFIED_FIELDS": ["NAME", <other field>]}}.
                    if (modifiedDetails.containsKey(String.valueOf(resID))) {
                        modifiedUserDetails = (JSONObject) modifiedDetails.get(String.valueOf(resID));
                    } else {
                        modifiedUserDetails = new JSONObject();
                        Row managedUserRow = dobj.getRow("ManagedUser", new Criteria(Column.getColumn("ManagedUser", "MANAGED_USER_ID"), resID, QueryConstants.EQUAL));
                        if (managedUserRow != null) {
                            modifiedUserDetails.put("DISPLAY_NAME", managedUserRow.get("DISPLAY_NAME"));
                        }
                    }

                    JSONArray modifiedFields;
                    if (modifiedUserDetails.containsKey("MODIFIED_FIELDS")) {
                        modifiedFields = (JSONArray) modifiedUserDetails.get("MODIFIED_FIELDS");
                    } else {
                        modifiedFields = new JSONArray();
                    }

                    // A multi-valued attribute with several new rows adds its field name once for
                    // each row.
                    if (attrColMap.containsKey(attrID)) {
                        modifiedFields.add(attrColMap.get(attrID));
                        modifiedUserDetails.put("MODIFIED_FIELDS", modifiedFields);
                        modifiedDetails.put(String.valueOf(resID), modifiedUserDetails);
                    }
                }

                // The count is the number of distinct users, not the number of changed fields.
                modifiedUserCount = modifiedDetails.size();
                String modifiedEventsFilePath = DirectoryUtil.getInstance().writeDataIntoFileForProcessingLater(modifiedDetails.toString().getBytes());
                listenerEventDataProps.put(3, new ArrayList<String>(java.util.Arrays.asList(modifiedEventsFilePath)));
            }
            // Runs even when nothing matched, passing a count of 0.
            DirectoryMetricsDataHandler.getInstance().enQueueIncrementTask(customerID, "MODIFIED_EVENT_COUNT", modifiedUserCount);
        }
        return listenerEventDataProps;
    }
    
    /**
     * Copies stored attribute values into MDM columns. Attribute 103 goes into
     * CustomGroup.DESCRIPTION and CustomGroupExtn.GROUP_DESCRIPTION, and each attribute from
     * getUserAttrManagedUserColMap goes into its ManagedUser column. getObjAttrkeyForUpdateQuery
     * receives the attribute, domain and time, and returns the query whose DirObjAttrValue.VALUE
     * is copied. Each update runs as one statement through RelationalAPI, and the caller passes
     * the task's ADDED_AT as syncInitiatedAt.
     */
    private void customUpdateOperations(Connection connection, Long dmDomainID, Long syncInitiatedAt) throws QueryConstructionException, SQLException {
        // GROUP UPDATES
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updating resource");
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updating group description");
        UpdateQuery updateQuery = new UpdateQueryImpl("CustomGroup");
        updateQuery.addJoin(new Join("CustomGroup", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        updateQuery = DirectoryQueryutil.getInstance().getObjAttrkeyForUpdateQuery(updateQuery, dmDomainID, syncInitiatedAt, 103L);
        updateQuery.setUpdateColumn("DESCRIPTION", Column.getColumn("DirObjAttrValue", "VALUE"));
        RelationalAPI.getInstance().execute(connection, RelationalAPI.getInstance().getUpdateSQL(updateQuery));


        updateQuery = new UpdateQueryImpl("CustomGroupExtn");
        updateQuery.addJoin(new Join("CustomGroupExtn", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        updateQuery = DirectoryQueryutil.getInstance().getObjAttrkeyForUpdateQuery(updateQuery, dmDomainID, syncInitiatedAt, 103L);
        updateQuery.setUpdateColumn("GROUP_DESCRIPTION", Column.getColumn("DirObjAttrValue", "VALUE"));
        RelationalAPI.getInstance().execute(connection, RelationalAPI.getInstance().getUpdateSQL(updateQuery));
        
        // USER UPDATES
        HashMap<Long, String> attrColMap = DirectoryQueryutil.getInstance().getUserAttrManagedUserColMap();
        // One UpdateQuery is built and executed for each mapped attribute.
        Iterator itr = attrColMap.entrySet().iterator();
        while(itr != null && itr.hasNext()) {
            Map.Entry<Long, String> entry = (Map.Entry<Long, String>) itr.next();
            updateQuery =  new UpdateQueryImpl("ManagedUser");
            // ManagedUser's key MANAGED_USER_ID is joined to the relation's RESOURCE_ID.
            updateQuery.addJoin(new Join("ManagedUser", "DirectoryResourceRel", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            updateQuery = DirectoryQueryutil.getInstance().getObjAttrkeyForUpdateQuery(updateQuery, dmDomainID, syncInitiatedAt, entry.getKey());
            updateQuery.setUpdateColumn(entry.getValue(), Column.getColumn("DirObjAttrValue", "VALUE"));
            RelationalAPI.getInstance().execute(connection, RelationalAPI.getInstance().getUpdateSQL(updateQuery));
        }
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updating managed user details");
        
    }
    
    /**
     * Cleans and prepares the temp rows in a fixed order, posting a sync-status message before
     * each step. Invalidation has to come before deletion, because deleteInvalidEntriesFromTemp
     * removes the rows that invalidation flags; preparation then runs on what remains.
     */
    private void prepareTempData(Connection connection, JSONObject taskDetails, Criteria baseCriteria, boolean collationRequired) throws Exception {
        
        String dmDomainName = String.valueOf(taskDetails.get("NAME"));
        Long dmDomainID  = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        Long customerID  = Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID")));
        String msg = null;
        
        if(collationRequired){
            //handle duplicate inserts earlier
            msg = MDMI18N.getI18Nmsg("mdm.ad.invalidate.dupl");
            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "Invalidating duplicate object attributes from earlier time");
            DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", msg);
            this.invalidateDuplicateEntries(connection, baseCriteria);
        }

        msg = MDMI18N.getI18Nmsg("mdm.ad.del.invalid");
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, msg);
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", msg);
        this.deleteInvalidEntriesFromTemp(connection, baseCriteria);

        msg = MDMI18N.getI18Nmsg("mdm.ad.prep.data");
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, msg);
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", msg);
        this.prepareData(connection, baseCriteria, dmDomainName, customerID);
    }
    
    /**
     * Sets STATUS 1 on relation rows whose temp object is flagged IS_DELETED, skipping rows that
     * are already at 1.
     */
    private void markDeletedObjects(Connection connection, Criteria baseCriteria) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("DirectoryResourceRel");
        updateQuery.addJoin(new Join("DirectoryResourceRel", "DirObjTemp", new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, new String[]{"DM_DOMAIN_ID", "OBJECT_GUID"}, Join.INNER_JOIN));
        updateQuery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirObjTemp","IS_DELETED"),Boolean.TRUE,QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "STATUS"), 1, QueryConstants.NOT_EQUAL)));

        updateQuery.setUpdateColumn("STATUS", 1);
        DirectoryQueryutil.getInstance().updateInRanges(connection, updateQuery, false);
    }

    /**
     * Passes a fresh task-details object from getNewTaskDetails, with SYNC_TOKEN_ID copied across,
     * to DirectorySequenceAsynchImpl.clearSyncTokens.
     */
    private void clearSyncToken(JSONObject taskDetails) throws Exception{
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "clearing sync tokens..."); //No I18N
        JSONObject tokeDelTaskDetails = DirectoryUtil.getInstance().getNewTaskDetails(taskDetails);
        tokeDelTaskDetails.put("SYNC_TOKEN_ID", taskDetails.get("SYNC_TOKEN_ID")); //No I18N
        DirectorySequenceAsynchImpl.getInstance().clearSyncTokens(tokeDelTaskDetails);
    }

    /**
     * Runs the directory-side sync once resources exist. Relations are inserted before timestamps
     * so new rows get MODIFIED_AT and ADDED_AT filled. Values are inserted before stale ones are
     * removed, so new rows match their incoming value and survive the delete. Deletion marking,
     * token clearing and status revision come last, because reviseDeletedObjectsStatus reads the
     * MODIFIED_AT values set by setDirectoryObjTimestamp.
     */
    private void performCoreSyncDataOps(Connection connection, JSONObject taskDetails, Criteria baseCriteria) throws Exception {

        Long dmDomainID = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "core sync engine insert ops...");
        this.insertIntoDirResourceRel(connection, taskDetails, baseCriteria);
        this.setDirectoryObjTimestamp(connection, dmDomainID);

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "core sync engine update ops...");
        this.insertDirObjValue(connection, dmDomainID, baseCriteria);
        this.removeDirObjValue(connection, dmDomainID, baseCriteria);
        this.handleExtn(connection, dmDomainID, baseCriteria);
        // Called with only the domain and criteria, unlike the surrounding steps, which share the
        // connection.
        DirectoryLargeAttrHandler.getInstance().handleLargeValues(dmDomainID, baseCriteria);
        
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "core sync engine deletion...");
        this.markDeletedObjects(connection, baseCriteria);
        // Tokens are cleared before the status revision, which takes its time bound from the
        // task's ADDED_AT rather than from the tokens.
        this.clearSyncToken(taskDetails);
        this.reviseDeletedObjectsStatus(connection, taskDetails);
    }

    /**
     * Applies the synced data to the MDM tables and returns listener event file paths.
     * MDMResource, CustomGroup and CustomGroupExtn rows are created in that order, since the
     * CustomGroupExtn selection needs CustomGroup rows. Modified-user data is gathered before
     * customUpdateOperations rewrites ManagedUser columns. The two result sets use keys 4 and 5
     * and key 3, so putAll merges them without overwriting.
     */
    private Properties performMDMcoreSyncOps(Connection connection, JSONObject taskDetails) throws Exception {
        String dmDomainName = String.valueOf(taskDetails.get("NAME"));
        Long dmDomainID  = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        Long customerID  = Long.valueOf(String.valueOf(taskDetails.get("CUSTOMER_ID")));
        Long minSyncTokenAddedAt = Long.valueOf(String.valueOf(taskDetails.get("ADDED_AT")));
        // Looked up once and used as CREATED_BY and LAST_MODIFIED_BY for the new group extension
        // rows.
        Long syncInitiatedBy = DMDomainSyncDetailsDataHandler.getInstance().getSyncIntiatedByUserID(dmDomainID);

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, MDMI18N.getI18Nmsg("mdm.ad.post.msg"));
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", MDMI18N.getI18Nmsg("mdm.ad.post.msg"));

        this.insertDirResIntoMDMResource(connection, dmDomainName, customerID);
        this.insertCustomGroup(connection, dmDomainID);
        this.insertCustomGroupExtn(connection, dmDomainID, syncInitiatedBy);
        
        Properties groupMemberEventDataProps = this.insertAndDelCGrel(connection, taskDetails);
        this.updateResourceToProfileSummary(connection, dmDomainID);
        
        Properties modifiedUserEventDataProps = this.getModifiedUserDetailsBasedOnManagedUsers(customerID, dmDomainID, minSyncTokenAddedAt);
        this.customUpdateOperations(connection, dmDomainID, minSyncTokenAddedAt);
        Properties events = new Properties();
        events.putAll(groupMemberEventDataProps);
        events.putAll(modifiedUserEventDataProps);
        return events;
    }
    
    /**
     * Passes this class's name and empty properties to TransactionExecutionImpl; whatever that
     * call runs, it receives no task data or connection from here.
     */
    private void transact() throws Exception {
        TransactionExecutionImpl.getInstance().performTaskInTransactionMode(DirectoryDataPersistor.class.getName(), new Properties());
    }

    /**
     * This function will have the core logic of processing directory data.
     * <p>
     * It has 5 parts</p><br>
     * <ul>
     *
     * <li><p>
     * 1. invalidating duplicates of arrived data with time in consideration</p></li>
     * done only when collation is required; older duplicate object attributes are invalidated
     * <li><p>
     * 2. prepare data</p></li>
     * invalid entries are deleted from dir obj temp and resource names are prepared from display names
     * <p>
     * 2.1 handle duplicate resource names</p>
     *
     * <li><p>
     * 3. insert into resource</p></li>
     * enter entries for resources that do not exist
     *
     * <li><p>
     * 4. core sync engine ops</p></li>
     *
     * <p>
     * This is the phase where all changes are done except for resource creation and updation</p>
     * <p>
     * 4.1 insert into dir obj resource rel</p>
     * <p>
     * 4.2 sync the timestamps of resource and directory resource rel</p>
     * <p>
     * 4.3 insert into dir obj attr values</p>
     * <p>
     * 4.4 remove from dir obj attr values</p>
     * <p>
     * 4.5 add or remove extensions from dir obj attr values</p>
     * <p>
     * 4.6 handle large values</p>
     * <p>
     * 4.7 mark objects deleted in the directory</p>
     * <p>
     * 4.8 clear sync tokens</p>
     * <p>
     * 4.9 revise deleted objects status</p>
     *
     * <li><p>
     * 5. mdm core sync ops</p></li>
     *
     * <p>
     * 5.1 insert into mdmresource that don't exist</p>
     * <p>
     * 5.2 insert into customgroup that don't exists</p>
     * <p>
     * 5.3 insert into customgroupextn that don't exists</p>
     * <p>
     * 5.4 insert/delete into/from cgmrel</p>
     * <p>
     * 5.5 update resource summary</p>
     * <p>
     * 5.6 managed user modification listener data</p>
     * <p>
     * 5.7 custom update ops</p>
     * updation done for group description, group extn description and managed user details
     * </ul>
     *
     * @param taskDetails json object having all the metadata required for processing the data
     * @return listener event data file paths keyed by event type
     */
    Properties performCoreSyncOps(JSONObject taskDetails) throws Exception {

        // collationRequired is true when more than one sync token completed or when the client
        // reports that it needs collation. Example: tokens [11, 12] force collation, while a
        // single token relies on isCollateRequired. baseCriteria is built once from the domain and
        // tokens and passed to every temp-table step.
        Long dmDomainID  = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        Integer dmDomainClient = Integer.valueOf(String.valueOf(taskDetails.get("CLIENT_ID")));
        // SYNC_TOKEN_ID must hold a JSONArray; a value of any other type fails the cast with
        // ClassCastException.
        Long[] completedSyncTokens = JSONUtil.convertJSONArrayToLongArray((JSONArray) taskDetails.get("SYNC_TOKEN_ID"));

        boolean collationRequired = ((completedSyncTokens.length > 1) || MDMApiFactoryProvider.getMDMADAccessAPI(dmDomainClient).isCollateRequired());
        Criteria baseCriteria = DirectoryQueryutil.getInstance().getDirObjTempCriForPersisting(dmDomainID, completedSyncTokens);

        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "performing core sync ops..");
        Connection connection = null;
        try {
            // One connection serves all phases, and the finally block closes it whether or not a
            // phase throws.
            connection = RelationalAPI.getInstance().getConnection();
            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "got db connection...");

            // transact() is called before each of the four phases and once more before returning.
            transact();
            this.prepareTempData(connection, taskDetails, baseCriteria, collationRequired);
            
            transact();
            this.insertIntoResource(connection, taskDetails, baseCriteria);
            
            transact();
            this.performCoreSyncDataOps(connection, taskDetails, baseCriteria);
            
            transact();
            Properties events = this.performMDMcoreSyncOps(connection, taskDetails);
            
            // The final transact() runs only after all phases succeed; if a phase throws, it is
            // skipped.
            transact();
            return events;
        }
        catch (Exception ex) {
            // Exceptions are rethrown unchanged, and the finally block still closes the
            // connection.
            throw ex;
        }
        finally {
            if (connection != null) {
                connection.close();
                SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "closed db connection...");
            }
        }
    }
    
    /**
     * Interface callback that only logs a separator line and returns null; the phase methods do
     * the sync work on the connection, not this method.
     */
    @Override
    public Object executeTxTask(Properties props) {
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "--------");
        return null;
    }

}
