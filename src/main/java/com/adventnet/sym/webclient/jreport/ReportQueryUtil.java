package com.adventnet.sym.webclient.jreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the queries and DataObjects behind the exported (Jasper) reports: the Active Directory
 * domain, container and detail reports read from Resource/ADResource and the AD tables, and the
 * list reports served as a plain SelectQuery. Report ids are those of {@link ReportConstants}
 * and the design files of PDFDataUtil (5 domain, 3 group, 4 site, 6 OU, 11-17 object details).
 */
public class ReportQueryUtil {

    private static Logger out = Logger.getLogger(ReportQueryUtil.class.getName());

    /**
     * Resource.RESOURCE_TYPE values of the AD objects these reports select by type.
     */
    private static final int AD_COMPUTER = 1;
    private static final int AD_USER = 2;
    private static final int AD_DOMAIN = 5;

    /**
     * Static helpers only; never instantiated.
     */
    private ReportQueryUtil() {
    }

    /**
     * Parameters of the domain report (id 5) for the domain whose RESOURCE_ID is in the map: its
     * name, DN and description, and the object counts (USER_COUNT, COMPUTER_COUNT, GROUP_COUNT,
     * OU_COUNT, PRINTER_COUNT, GPO_COUNT as Integer) and PDC_NAME of its ADDomainInfo row, found
     * through its primary DC (PDC_NAME is the Resource name of a domain controller of the domain's
     * NetBIOS name). Null when the id is missing or no such domain exists.
     */
    public static HashMap getDomainReportParams(int reportID, HashMap map) throws DataAccessException {
        // A non-numeric RESOURCE_ID throws NumberFormatException here rather than giving null.
        Long resourceID = getResourceID(map);
        if (resourceID == null) {
            out.log(Level.WARNING, "No RESOURCE_ID given for report {0}", reportID);
            return null;
        }
        SelectQuery query = getADResourceQuery();
        // Both conditions are needed: the id of a user, computer or any other non-domain object
        // gives null rather than a report of the wrong kind.
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), AD_DOMAIN, QueryConstants.EQUAL)));
        DataObject domainDO = SyMUtil.getPersistence().get(query);
        if (domainDO.isEmpty()) {
            return null;
        }
        // The inner join means a non-empty result holds both a Resource and an ADResource row.
        Row resRow = domainDO.getFirstRow("Resource");
        Row adRow = domainDO.getFirstRow("ADResource");
        String netbiosName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
        HashMap params = new HashMap();
        // ADResource.DOMAIN_NAME is preferred and Resource.NAME is the fallback; when both are
        // null, NAME is absent from the map.
        putIfNotNull(params, "NAME", adRow.get("DOMAIN_NAME") != null ? adRow.get("DOMAIN_NAME") : resRow.get("NAME"));
        putIfNotNull(params, "DOMAIN_NETBIOS_NAME", netbiosName);
        putIfNotNull(params, "DN", adRow.get("DN"));
        putIfNotNull(params, "DESCRIPTION", adRow.get("DESCRIPTION"));

        SelectQuery infoQuery = new SelectQueryImpl(Table.getTable("ADDomainInfo"));
        // ADDomainInfo reaches the domain through its PDC. PDC_NAME must equal a Resource NAME,
        // and that Resource must have an ADDomainController row.
        infoQuery.addJoin(new Join("ADDomainInfo", "Resource", new String[]{"PDC_NAME"}, new String[]{"NAME"}, Join.INNER_JOIN));
        infoQuery.addJoin(new Join("Resource", "ADDomainController", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        infoQuery.addSelectColumn(Column.getColumn("ADDomainInfo", "*"));
        // The filter is on the controller's NetBIOS name, so only info whose PDC belongs to this
        // domain matches.
        infoQuery.setCriteria(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), netbiosName, QueryConstants.EQUAL));
        DataObject infoDO = SyMUtil.getPersistence().get(infoQuery);
        // Only the first matching row is used; with none, the params hold just the name fields
        // above.
        Row infoRow = infoDO.getFirstRow("ADDomainInfo");
        if (infoRow != null) {
            // Every non-null column is copied under its own name, so an ADDomainInfo column named
            // NAME, DN or DESCRIPTION replaces the value set above.
            for (Iterator it = infoRow.getColumns().iterator(); it.hasNext();) {
                String col = (String) it.next();
                putIfNotNull(params, col, infoRow.get(col));
            }
        }
        return params;
    }

    /**
     * Query listing the domain controllers of the domain whose RESOURCE_ID is in the map (those
     * Resource rows of the domain's NetBIOS name having an ADDomainController row), sorted by name.
     */
    public static SelectQuery getDomainControllerQuery(HashMap map) throws DataAccessException {
        // Stays null when the id is missing or matches no Resource row; the query is still built
        // and returned with null as the compared value.
        String netbiosName = null;
        Long resourceID = getResourceID(map);
        if (resourceID != null) {
            Row row = SyMUtil.getPersistence().get("Resource",
                    new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)).getFirstRow("Resource");
            if (row != null) {
                netbiosName = (String) row.get("DOMAIN_NETBIOS_NAME");
            }
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // The inner join keeps only resources that have an ADDomainController row.
        query.addJoin(new Join("Resource", "ADDomainController", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        String[] dcColumns = {"SITE_NAME", "OPERATION_MODE", "IS_GLOBAL_CATALOG", "IS_GC_EXISTS", "KDC_STATUS", "FRS_STATUS",
                "TIME_SERVICE_STATUS", "DIR_SERVICE_STATUS", "AD_WRITE_STATUS"};
        for (int i = 0; i < dcColumns.length; i++) {
            query.addSelectColumn(Column.getColumn("ADDomainController", dcColumns[i]));
        }
        query.setCriteria(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), netbiosName, QueryConstants.EQUAL));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        return query;
    }

    /**
     * All AD objects of the given resource type (4 site, 6 OU, 7 group) with their Resource and
     * ADResource rows, sorted by name. Empty (never null) when there are none.
     */
    public static DataObject getContainerListDO(int resourceType) throws DataAccessException {
        // The type is not checked, so any RESOURCE_TYPE value is accepted.
        SelectQuery query = getADResourceQuery();
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        return SyMUtil.getPersistence().get(query);
    }

    /**
     * Details of the AD object whose RESOURCE_ID is in the map for the detail reports 11-17: its
     * Resource and ADResource rows plus the type's own table (user, computer, group, site, domain
     * controller with its computer row, OU container). The object's display NAME and DOMAIN_NAME
     * are put in hashmap. Throws when the id is missing or unknown.
     */
    public static DataObject getReportDataObject(int reportID, HashMap map, HashMap hashmap) throws Exception {
        // A missing or blank id throws SyMException; a non-numeric one throws
        // NumberFormatException.
        Long resourceID = getResourceID(map);
        if (resourceID == null) {
            throw new SyMException(1001, "No RESOURCE_ID given for report " + reportID, (Throwable) null);
        }
        SelectQuery query = getADResourceQuery();
        // Type tables are left-joined, so the object is returned even without a row in them. Any
        // id other than 11 to 16, 17 included, joins ADContainer.
        switch (reportID) {
            case 11:
                addLeftJoin(query, "ADResource", "ADUser");
                break;
            case 12:
                addLeftJoin(query, "ADResource", "ADComputer");
                break;
            case 13:
                addLeftJoin(query, "ADResource", "ADGroup");
                break;
            case 14:
                addLeftJoin(query, "ADResource", "ADSite");
                break;
            case 15:
                // The domain controller report also reads the controller's ADComputer row.
                addLeftJoin(query, "ADResource", "ADDomainController");
                addLeftJoin(query, "ADResource", "ADComputer");
                break;
            case 16:
                addLeftJoin(query, "ADResource", "ADContainer");
                addLeftJoin(query, "ADResource", "ADOU");
                addLeftJoin(query, "ADResource", "ADContainerRel");
                break;
            default:
                addLeftJoin(query, "ADResource", "ADContainer");
                break;
        }
        // Only the id is filtered, not the type, so an id of another kind still returns its
        // Resource and ADResource rows.
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        if (resultDO.isEmpty()) {
            throw new SyMException(1001, "No AD object with RESOURCE_ID " + resourceID + " for report " + reportID, (Throwable) null);
        }
        Row resRow = resultDO.getFirstRow("Resource");
        Row adRow = resultDO.getFirstRow("ADResource");
        // hashmap must be non-null whenever one of these values is present; a null value leaves
        // any earlier entry in place.
        putIfNotNull(hashmap, "NAME", resRow.get("NAME"));
        // ADResource.DOMAIN_NAME is preferred, with the Resource NetBIOS name as the fallback.
        putIfNotNull(hashmap, "DOMAIN_NAME", adRow.get("DOMAIN_NAME") != null ? adRow.get("DOMAIN_NAME") : resRow.get("DOMAIN_NETBIOS_NAME"));
        return resultDO;
    }

    /**
     * Query behind the list reports: AD users (1) and computers (2), the configuration list (51,
     * narrowed to the collections of the map's userID when present) and the per-computer status of
     * the configuration whose collectionID is in the map (52, 53). Other ids have no query here.
     */
    public static SelectQuery getSelectQuery(int reportID, HashMap map) throws SyMException {
        // Ids 1 and 2 ignore map; 51, 52 and 53 read it, so it must be non-null for them.
        SelectQuery query;
        switch (reportID) {
            case 1:
                query = getADResourceQuery(AD_USER, "ADUser", new String[]{"DISPLAY_NAME", "EMAIL_ADDR", "IS_DISABLED", "LAST_LOGON"});
                break;
            case 2:
                query = getADResourceQuery(AD_COMPUTER, "ADComputer", new String[]{"DNS_NAME", "OS_NAME", "OS_VERSION", "SERVICE_PACK", "IS_DISABLED"});
                break;
            case 51:
                query = new SelectQueryImpl(Table.getTable("Collection"));
                // Left join, so a collection without a CollectionStatus row is still listed, with
                // a null STATUS.
                query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
                query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
                query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
                query.addSelectColumn(Column.getColumn("Collection", "DESCRIPTION"));
                query.addSelectColumn(Column.getColumn("Collection", "CREATION_TIME"));
                query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
                query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
                Criteria criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("Collection", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
                // Any type whose toString is a number is accepted; anything else throws
                // NumberFormatException.
                Object userID = map.get("userID");
                if (userID != null) {
                    // The inner join drops collections that have no mapping row for this user.
                    query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                    criteria = criteria.and(new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), Long.valueOf(userID.toString()), QueryConstants.EQUAL));
                }
                query.setCriteria(criteria);
                query.addSortColumn(new SortColumn(Column.getColumn("Collection", "COLLECTION_NAME"), true));
                break;
            case 52:
            case 53:
                // collectionID must be a String holding a number. Another type throws
                // ClassCastException; a non-number throws NumberFormatException.
                String collectionID = (String) map.get("collectionID");
                if (collectionID == null) {
                    throw new SyMException(1001, "No collectionID given for report " + reportID, (Throwable) null);
                }
                query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("Resource", "NAME"));
                query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "REMARKS_EN"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "APPLIED_TIME"));
                query.setCriteria(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), Long.valueOf(collectionID), QueryConstants.EQUAL));
                query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
                break;
            default:
                throw new SyMException(1001, "No export query defined for report " + reportID, (Throwable) null);
        }
        return query;
    }

    /**
     * Flattens the first row of every table in the DataObject into column name to value; the
     * first table holding a column wins, and null values are left out.
     */
    public static HashMap getHashMapFromDO(DataObject dataObject) throws DataAccessException {
        HashMap map = new HashMap();
        List tables = dataObject.getTableNames();
        for (int i = 0; i < tables.size(); i++) {
            Row row = dataObject.getFirstRow((String) tables.get(i));
            if (row == null) {
                continue;
            }
            for (Iterator it = row.getColumns().iterator(); it.hasNext();) {
                String col = (String) it.next();
                // The first table with a non-null value wins, because nulls are never put. If
                // Resource.NAME is null and ADResource.NAME is "x", NAME is "x". Table order is
                // that of getTableNames.
                if (!map.containsKey(col)) {
                    putIfNotNull(map, col, row.get(col));
                }
            }
        }
        return map;
    }

    /** Resource inner-joined to ADResource, selecting every column. */
    private static SelectQuery getADResourceQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Every column of every table, since the rows are handed on whole.
        query.addSelectColumn(Column.getColumn(null, "*"));
        return query;
    }

    /** Name, domain and DN of the AD objects of one type with the given columns of their own table. */
    private static SelectQuery getADResourceQuery(int resourceType, String table, String[] columns) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Inner join: objects of the type without a row in their own table are left out of the
        // list.
        query.addJoin(new Join("Resource", table, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        query.addSelectColumn(Column.getColumn("ADResource", "DN"));
        for (int i = 0; i < columns.length; i++) {
            query.addSelectColumn(Column.getColumn(table, columns[i]));
        }
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        return query;
    }

    /**
     * Both tables are matched on RESOURCE_ID.
     */
    private static void addLeftJoin(SelectQuery query, String base, String table) {
        query.addJoin(new Join(base, table, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
    }

    private static Long getResourceID(HashMap map) {
        Object value = map == null ? null : map.get("RESOURCE_ID");
        // A null map, a missing key and blank text all give null. The text is trimmed, so " 42 "
        // gives 42; a non-number throws NumberFormatException.
        return value == null || value.toString().trim().isEmpty() ? null : Long.valueOf(value.toString().trim());
    }

    /**
     * Null values are never stored, so a missing key in these maps stands for a null column.
     */
    private static void putIfNotNull(HashMap map, Object key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
