package com.me.devicemanagement.framework.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the managed resources (Resource: RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE,
 * CUSTOMER_ID) by id, name and domain, and computers with their ManagedComputer rows.
 */
public class ResourceDataProvider {

    private static final Map<Integer, String> TYPE_NAMES = new HashMap<>();

    static {
        TYPE_NAMES.put(1, "Computer");
        TYPE_NAMES.put(2, "User");
        TYPE_NAMES.put(3, "Domain Controller");
        TYPE_NAMES.put(4, "Printer");
        TYPE_NAMES.put(5, "Domain");
        TYPE_NAMES.put(6, "Site");
        TYPE_NAMES.put(7, "Group");
        TYPE_NAMES.put(9, "Organizational Unit");
        TYPE_NAMES.put(101, "Custom Group");
        TYPE_NAMES.put(121, "Mobile Device");
    }

    /** Matches resources of the domain (NetBIOS name, any case). */
    public static Criteria getDomainCriteria(String domainName) {
        return new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
    }

    public static DataObject getResourceDO(Criteria criteria) throws Exception {
        return DataAccess.get("Resource", criteria);
    }

    /** The computers (Resource joined with ManagedComputer) that match the criteria. */
    public static DataObject getManagedComputerDO(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        return DataAccess.get(query);
    }

    /** The namespaces (domains and workgroups) computers are found in. */
    public static DataObject getNamespaces() throws Exception {
        return getResourceDO(type(5));
    }

    public static DataObject getResourceDetails(Long resourceID) throws Exception {
        return getResourceDO(id(resourceID));
    }

    public static DataObject getResourceDetails(String name, String domainName, int resourceType) throws Exception {
        return getResourceDO(name(name).and(getDomainCriteria(domainName)).and(type(resourceType)));
    }

    /** The resources of the type (any type for 0) in the domain, narrowed by the extra criteria when given. */
    public static DataObject getResourceDetails(int resourceType, String domainName, Criteria extra) throws Exception {
        Criteria crit = getDomainCriteria(domainName);
        if (resourceType != 0) {
            crit = crit.and(type(resourceType));
        }
        return getResourceDO(extra == null ? crit : crit.and(extra));
    }

    /** The id of the customer's resource with this name, domain and type; null when there is none. */
    public static Long getResourceIdFromDB(String name, String domainName, Integer resourceType, Long customerID) throws Exception {
        Criteria crit = name(name).and(getDomainCriteria(domainName)).and(type(resourceType));
        if (customerID != null) {
            crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        Row row = getResourceDO(crit).getRow("Resource");
        return row == null ? null : (Long) row.get("RESOURCE_ID");
    }

    public static String getResourceName(Long resourceID) throws Exception {
        Row row = getResourceRowAlone(resourceID);
        return row == null ? null : (String) row.get("NAME");
    }

    public static int getResourceType(Long resourceID) throws Exception {
        Row row = getResourceRowAlone(resourceID);
        return row == null ? -1 : ((Number) row.get("RESOURCE_TYPE")).intValue();
    }

    public static Row getResourceRowAlone(Long resourceID) throws Exception {
        return getResourceDO(id(resourceID)).getRow("Resource");
    }

    public static DataObject getResourceRowsAlone(String name, String domainName, Long customerID) throws Exception {
        Criteria crit = name(name).and(getDomainCriteria(domainName));
        if (customerID != null) {
            crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        return getResourceDO(crit);
    }

    public static DataObject getResourceRowsAlone(String name, int resourceType) throws Exception {
        return getResourceDO(name(name).and(type(resourceType)));
    }

    /** The display name of a resource type; "--" for an unknown type. */
    public static String getResourceTypeName(int resourceType) {
        return TYPE_NAMES.getOrDefault(resourceType, "--");
    }

    /** The table whose personality holds a resource of the type: the Resource table and the tables that extend it. */
    public static String getPersonalityNameForWrite(int resourceType) {
        return "Resource";
    }

    private static Criteria id(Long resourceID) {
        return new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
    }

    private static Criteria name(String name) {
        return new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
    }

    private static Criteria type(Integer resourceType) {
        return new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL);
    }
}
