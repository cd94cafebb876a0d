package com.me.mdm.directory.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/**
 * The set-based SQL of the directory sync: the synced objects wait in DirObjTemp (one row per
 * object and sync token, keyed to DirectoryResourceRel by OBJECT_GUID) with their attribute
 * values in DirObjTempAttrKey / DirObjTempAttrValue, and are moved into Resource,
 * DirectoryResourceRel, DirObjAttrValue, the groups and their members with
 * INSERT ... SELECT, UPDATE and DELETE statements run on the sync's connection.
 */
public class DirectoryQueryutil {

    /** Directory attributes that fill ManagedUser columns. */
    private static final long ATTR_EMAIL = 106L;
    private static final long ATTR_PHONE = 114L;
    private static final long ATTR_DISPLAY_NAME = 104L;
    private static DirectoryQueryutil instance;

    public static synchronized DirectoryQueryutil getInstance() {
        if (instance == null) {
            instance = new DirectoryQueryutil();
        }
        return instance;
    }

    /** Selects the map's columns (each keeps its alias) in the query. */
    public SelectQuery getSelectQuery(SelectQuery query, HashMap<String, Column> colMap) {
        // Columns are added in the HashMap's iteration order, not the order they were put in.
        for (Column column : colMap.values()) {
            query.addSelectColumn(column);
        }
        return query;
    }

    /**
     * The whole update runs as one statement on the caller's connection. logCount only decides
     * whether the number of affected rows is logged.
     */
    public void updateInRanges(Connection connection, UpdateQuery query, boolean logCount) throws Exception {
        int updated = RelationalAPI.getInstance().executeUpdate(query, connection);
        if (logCount) {
            SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "updated " + updated + " rows of " + query.getTableName());
        }
    }

    /**
     * Runs as one statement on the caller's connection; the row count is not logged.
     */
    public void deleteInRanges(Connection connection, DeleteQuery query) throws Exception {
        RelationalAPI.getInstance().executeUpdate(query, connection);
    }

    /**
     * INSERT INTO target (colMap keys) SELECT colMap columns ...; each key of replaceMap found in
     * the generated SELECT (a column reference) is replaced by its constant.
     */
    public void insertInRanges(Connection connection, String targetTable, SelectQuery query, String baseTable, Column rangeColumn,
            HashMap<String, Column> colMap, HashMap<String, String> replaceMap) throws Exception {
        // One fixed iteration order drives both the INSERT column list and the SELECT columns, so
        // the n-th target name lines up with the n-th selected column.
        LinkedHashMap<String, Column> ordered = new LinkedHashMap<>(colMap);
        // The existing select columns are copied before removal so the list is not changed while
        // it is walked. The SELECT then holds only colMap's columns, and the caller's query is
        // changed as a result.
        List<Column> previous = new ArrayList<>(query.getSelectColumns());
        for (Column column : previous) {
            query.removeSelectColumn(column);
        }
        StringBuilder columns = new StringBuilder();
        for (Map.Entry<String, Column> entry : ordered.entrySet()) {
            query.addSelectColumn(entry.getValue());
            columns.append(columns.length() == 0 ? "" : ", ").append('"').append(entry.getKey()).append('"');
        }
        String select = RelationalAPI.getInstance().getSelectSQL(query);
        if (replaceMap != null) {
            for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
                // This is plain text replacement of every occurrence of the key anywhere in the
                // generated SQL, done in the map's iteration order.
                select = select.replace(entry.getKey(), entry.getValue());
            }
        }
        // Target column names are double-quoted as given, and their count must equal the number of
        // selected columns.
        String sql = "INSERT INTO \"" + targetTable + "\" (" + columns + ") " + select;
        RelationalAPI.getInstance().execute(connection, sql);
    }

    /** Resources of the customer's domain. */
    public Criteria getResCri(String dmDomainName, Long customerID) {
        // The domain name is compared with case sensitivity off; the customer must match exactly.
        return new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), dmDomainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
    }

    /** A temp object and the resource of the same name and type in the customer's domain. */
    public Criteria getUniqueTempObjResCri(String dmDomainName, Long customerID) {
        // Both sides are columns, so this works only as a join or where condition of a query that
        // has both DirObjTemp and Resource.
        return new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_NAME"), Column.getColumn("Resource", "NAME"), QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("DirObjTemp", "RESOURCE_TYPE"), Column.getColumn("Resource", "RESOURCE_TYPE"), QueryConstants.EQUAL))
                .and(getResCri(dmDomainName, customerID));
    }

    /** The temp rows of the domain that belong to the finished sync tokens. */
    public Criteria getDirObjTempCriForPersisting(Long dmDomainID, Long[] syncTokens) {
        // Rows of tokens that are not in the array, such as those of a sync still running, are
        // left out.
        return new Criteria(Column.getColumn("DirObjTemp", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjTemp", "SYNC_TOKEN_ID"), syncTokens, QueryConstants.IN));
    }

    /** Target column to source column of a DirObjAttrValue row made from temp data. */
    public HashMap<String, Column> getMiddleUniqueObjAttrValueColMap() {
        HashMap<String, Column> map = new HashMap<>();
        map.put("RESOURCE_ID", Column.getColumn("DirectoryResourceRel", "RESOURCE_ID"));
        map.put("ATTR_ID", Column.getColumn("DirObjTempAttrKey", "ATTR_ID"));
        map.put("VALUE", Column.getColumn("DirObjTempAttrValue", "TEMP_VALUE"));
        // ADDED_AT is an aggregate, so a SELECT built from this map has to group by the other
        // three columns. Repeated identical values then collapse into one row carrying the latest
        // time.
        map.put("ADDED_AT", Column.getColumn("DirObjTempAttrKey", "ADDED_AT").maximum());
        return map;
    }

    /** The stored value of the same resource and attribute as the map's source columns. */
    public Criteria getObjAttrValJoinCri(HashMap<String, Column> colMap) {
        // colMap must have RESOURCE_ID, ATTR_ID and VALUE. VALUE is compared with case sensitivity
        // off.
        return new Criteria(Column.getColumn("DirObjAttrValue", "RESOURCE_ID"), colMap.get("RESOURCE_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), colMap.get("ATTR_ID"), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "VALUE"), colMap.get("VALUE"), QueryConstants.EQUAL, false));
    }

    /**
     * The valid attribute values of the domain's temp objects with the resource they belong to.
     * extendedType null: ordinary attributes; 1: extended (multi-valued) ones still present;
     * 2: extended ones of objects reported deleted.
     */
    public SelectQuery getUniqueObjAttrValueQuery(Criteria baseCriteria, Long dmDomainID, Integer extendedType, int joinType) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DirObjTemp"));
        query.addJoin(new Join("DirObjTemp", "DirObjTempAttrKey", new String[]{"TEMP_ID"}, new String[]{"TEMP_ID"}, Join.INNER_JOIN));
        // joinType decides whether keys without a value row are kept (left join) or dropped (inner
        // join).
        query.addJoin(new Join("DirObjTempAttrKey", "DirObjTempAttrValue", new String[]{"TEMP_ATTR_ID"}, new String[]{"TEMP_ATTR_ID"}, joinType));
        // The join is limited to this domain, so an equal GUID in another domain never matches.
        // Temp objects with no DirectoryResourceRel row drop out.
        query.addJoin(new Join(Table.getTable("DirObjTemp"), Table.getTable("DirectoryResourceRel"),
                new Criteria(Column.getColumn("DirObjTemp", "OBJECT_GUID"), Column.getColumn("DirectoryResourceRel", "OBJECT_GUID"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)), Join.INNER_JOIN));
        // Attribute keys flagged invalid are left out.
        Criteria criteria = baseCriteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_INVALID"), true, QueryConstants.NOT_EQUAL));
        if (extendedType == null) {
            criteria = criteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_EXTENDED"), true, QueryConstants.NOT_EQUAL));
        } else {
            criteria = criteria.and(new Criteria(Column.getColumn("DirObjTempAttrKey", "IS_EXTENDED"), true, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("DirObjTemp", "IS_DELETED"), true, extendedType == 2 ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL));
        }
        query.setCriteria(criteria);
        return query;
    }

    /** Limits an update of rows joined to DirectoryResourceRel to values of the attribute the sync stored since it began. */
    public UpdateQuery getObjAttrkeyForUpdateQuery(UpdateQuery query, Long dmDomainID, Long syncInitiatedAt, Long attrID) {
        // The query's base has to be DirectoryResourceRel, or has to join it, for this join to
        // apply.
        query.addJoin(new Join("DirectoryResourceRel", "DirObjAttrValue", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), attrID, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "ADDED_AT"), syncInitiatedAt, QueryConstants.GREATER_EQUAL));
        Criteria existing = query.getCriteria();
        // Any criteria already on the query are kept and combined with AND.
        query.setCriteria(existing == null ? criteria : existing.and(criteria));
        return query;
    }

    /** Directory attribute id to the ManagedUser column it fills. */
    public HashMap<Long, String> getUserAttrManagedUserColMap() {
        // These ids are the mail, mobile and displayName entries of DirectoryTempDataHandler's
        // attribute table.
        HashMap<Long, String> map = new HashMap<>();
        map.put(ATTR_EMAIL, "EMAIL_ADDRESS");
        map.put(ATTR_PHONE, "PHONE_NUMBER");
        map.put(ATTR_DISPLAY_NAME, "DISPLAY_NAME");
        return map;
    }

    /**
     * Columns of a group membership formed on an attribute: the member is the resource holding
     * the attribute, the group the resource whose object GUID is the attribute's value.
     */
    public HashMap<String, Column> getCGrelColMap(Long groupOnAttr) {
        HashMap<String, Column> map = new HashMap<>();
        // The column aliases become the result keys GROUP_RESOURCE_ID and MEMBER_RESOURCE_ID,
        // which convertGroupMemberRelResToAR reads.
        map.put("GROUP_RESOURCE_ID", new Column("GroupRel", "RESOURCE_ID", "GROUP_RESOURCE_ID"));
        map.put("MEMBER_RESOURCE_ID", new Column("DirObjAttrValue", "RESOURCE_ID", "MEMBER_RESOURCE_ID"));
        return map;
    }

    private SelectQuery membershipQuery(Long dmDomainID, Long groupOnAttr) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DirObjAttrValue"));
        // DirectoryResourceRel is joined under the alias GroupRel so it can sit beside other uses
        // of that table. The attribute value matches the group's OBJECT_GUID within the domain,
        // with case sensitivity off.
        query.addJoin(new Join(Table.getTable("DirObjAttrValue"), Table.getTable("DirectoryResourceRel", "GroupRel"),
                new Criteria(Column.getColumn("DirObjAttrValue", "VALUE"), new Column("GroupRel", "OBJECT_GUID"), QueryConstants.EQUAL, false)
                        .and(new Criteria(new Column("GroupRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL)), Join.INNER_JOIN));
        // setCriteria replaces any criteria; callers add to it with AND afterwards.
        query.setCriteria(new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), groupOnAttr, QueryConstants.EQUAL));
        return query;
    }

    /** Memberships the directory shows that CustomGroupMemberRel lacks. */
    public SelectQuery getInsertCGrelSelectQuery(JSONObject taskDetails, HashMap<String, Column> colMap, Long groupOnAttr) {
        Long dmDomainID = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        SelectQuery query = membershipQuery(dmDomainID, groupOnAttr);
        query.addJoin(new Join(Table.getTable("DirObjAttrValue"), Table.getTable("CustomGroupMemberRel"),
                new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), colMap.get("MEMBER_RESOURCE_ID"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), colMap.get("GROUP_RESOURCE_ID"), QueryConstants.EQUAL)), Join.LEFT_JOIN));
        // The left join plus GROUP_RESOURCE_ID IS NULL keeps only pairs without an existing
        // membership row. Running the insert again therefore adds nothing twice.
        query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL)));
        return getSelectQuery(query, colMap);
    }

    /**
     * Memberships of the domain's groups the directory no longer shows: "SelectQuery" lists them
     * (for the listeners) and "DeleteQuery" removes them.
     */
    public Properties getDeleteCGRelQuery(JSONObject taskDetails, HashMap<String, Column> colMap, Long groupOnAttr) {
        Long dmDomainID = Long.valueOf(String.valueOf(taskDetails.get("DOMAIN_ID")));
        // A null DirObjAttrValue.RESOURCE_ID means the left join found no attribute value naming
        // the group, so the membership is stale. Only groups of this domain are considered.
        Criteria stale = new Criteria(Column.getColumn("DirObjAttrValue", "RESOURCE_ID"), null, QueryConstants.EQUAL)
                .and(new Criteria(new Column("GroupRel", "DM_DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
        Criteria valueJoin = new Criteria(Column.getColumn("DirObjAttrValue", "RESOURCE_ID"), Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "ATTR_ID"), groupOnAttr, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirObjAttrValue", "VALUE"), new Column("GroupRel", "OBJECT_GUID"), QueryConstants.EQUAL, false));
        // The same Join objects and criteria feed both queries, so the select lists exactly the
        // rows the delete removes. The select has to run first.
        Join groupJoin = new Join(Table.getTable("CustomGroupMemberRel"), Table.getTable("DirectoryResourceRel", "GroupRel"),
                new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), new Column("GroupRel", "RESOURCE_ID"), QueryConstants.EQUAL), Join.INNER_JOIN);
        Join valueJoinLeft = new Join(Table.getTable("CustomGroupMemberRel"), Table.getTable("DirObjAttrValue"), valueJoin, Join.LEFT_JOIN);

        SelectQuery select = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        select.addJoin(groupJoin);
        select.addJoin(valueJoinLeft);
        select.setCriteria(stale);
        select.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"));
        select.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID", "MEMBER_RESOURCE_ID"));

        DeleteQuery delete = new DeleteQueryImpl("CustomGroupMemberRel");
        delete.addJoin(groupJoin);
        delete.addJoin(valueJoinLeft);
        delete.setCriteria(stale);

        Properties props = new Properties();
        // The keys are the simple class names "SelectQuery" and "DeleteQuery".
        props.put(SelectQuery.class.getSimpleName(), select);
        props.put(DeleteQuery.class.getSimpleName(), delete);
        return props;
    }
}
