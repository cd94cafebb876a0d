/*
 * Builds Criteria on the Resource table and runs them through DataAccess to read resources. Most
 * lookups funnel into getResourceDO, which turns any failure into a SyMException with code 1002.
 * The other methods rethrow a SyMException unchanged and wrap only other exceptions, so each error
 * is wrapped once and keeps its message and cause. Names and domains match in any case; ids, types
 * and customer ids must match exactly. ResourceDataPopulator relies on getResourceDOFromDB to find
 * the stored row it updates.
 */
package com.me.devicemanagement.framework.server.resource;

import com.me.devicemanagement.framework.server.exception.SyMException;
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

    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("ResourceLogger");
    protected static String sourceClass = "ResourceDataProvider";

    /**
     * Filled once in the static block; getResourceTypeName reads it, and a type with no entry here
     * has no display name.
     */
    private static final Map<Integer, String> TYPE_NAMES = new HashMap<>();
    /**
     * Each table is left-joined on RESOURCE_ID by getResourceDetails(Long).
     */
    private static final String[] DIRECTORY_TABLES = {"ADResource", "ADContainer", "ADUser", "ADUserPWDInfo", "ADComputer", "ADDomainPWDInfo", "GroupPolicyObject"};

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

    /**
     * The single place where the Resource table is queried with plain criteria; any exception from
     * the query becomes SyMException 1002.
     */
    public static DataObject getResourceDO(Criteria criteria) throws SyMException {
        try {
            return DataAccess.get("Resource", criteria);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The computers (Resource joined with ManagedComputer) that match the criteria. */
    public static DataObject getManagedComputerDO(Criteria criteria) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join drops resources that have no ManagedComputer row, so only computers
            // come back; null criteria return all of them.
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            return DataAccess.get(query);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The resources of the type that match the criteria. */
    public static DataObject getResourceDetails(int resourceType, Criteria criteria) throws SyMException {
        try {
            // The type criteria are always applied; the caller's criteria, when given, only narrow
            // the result further.
            Criteria crit = type(resourceType);
            return getResourceDO(criteria == null ? crit : crit.and(criteria));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The Resource rows with the row's NAME, DOMAIN_NETBIOS_NAME and RESOURCE_TYPE (and CUSTOMER_ID when set). */
    public static DataObject getResourceDOFromDB(Row resRow) throws SyMException {
        try {
            // RESOURCE_TYPE must be a Number. If it is missing, the NullPointerException is caught
            // below and surfaces as SyMException 1002.
            Criteria crit = name((String) resRow.get("NAME")).and(getDomainCriteria((String) resRow.get("DOMAIN_NETBIOS_NAME")))
                    .and(type(((Number) resRow.get("RESOURCE_TYPE")).intValue()));
            // Without CUSTOMER_ID on the row, a matching resource of any customer is returned.
            if (resRow.get("CUSTOMER_ID") != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), resRow.get("CUSTOMER_ID"), QueryConstants.EQUAL));
            }
            return getResourceDO(crit);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** As getResourceDOFromDB, for a resource about to be written. */
    public static DataObject getResourceFromDBForWrite(Row resRow) throws SyMException {
        try {
            // Performs the same query as getResourceDOFromDB, with no locking of its own.
            return getResourceDOFromDB(resRow);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The resources of the type in the domain with their directory rows (ADResource) that match the criteria. */
    public static DataObject getResourceFromDBForWrite(Criteria criteria, String domainName, int resourceType) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join with ADResource leaves out resources that have no directory row.
            query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // The criteria must not be null, because and() is called on them. A null leads to
            // SyMException 1002.
            query.setCriteria(criteria.and(getDomainCriteria(domainName)).and(type(resourceType)));
            return DataAccess.get(query);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The namespaces (domains and workgroups) computers are found in. */
    public static DataObject getNamespaces() throws SyMException {
        try {
            // Type 5 is the type that TYPE_NAMES labels "Domain".
            return getResourceDO(type(5));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * The resource with the rows its directory object has in the tables the detail pages read
     * (ADResource, ADContainer, ADUser, ADUserPWDInfo, ADComputer, ADDomainPWDInfo, GroupPolicyObject).
     */
    public static DataObject getResourceDetails(Long resourceID) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            for (String table : DIRECTORY_TABLES) {
                // Left joins keep the resource in the result even when it has no row in some or
                // all of these tables.
                query.addJoin(new Join("Resource", table, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            }
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(id(resourceID));
            return DataAccess.get(query);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Resources that match the name and the domain in any case and have exactly the given type,
     * across all customers.
     */
    public static DataObject getResourceDetails(String name, String domainName, int resourceType) throws SyMException {
        try {
            return getResourceDO(name(name).and(getDomainCriteria(domainName)).and(type(resourceType)));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The resources of the type (any type for 0) in the domain, narrowed by the extra criteria when given. */
    public static DataObject getResourceDetails(int resourceType, String domainName, Criteria extra) throws SyMException {
        try {
            Criteria crit = getDomainCriteria(domainName);
            // For example (1, "CORP", null) gives the type-1 resources of domain CORP, while (0,
            // "CORP", null) gives every resource of CORP.
            if (resourceType != 0) {
                crit = crit.and(type(resourceType));
            }
            return getResourceDO(extra == null ? crit : crit.and(extra));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The id of the customer's resource with this name, domain and type; null when there is none. */
    public static Long getResourceIdFromDB(String name, String domainName, Integer resourceType, Long customerID) throws SyMException {
        try {
            Criteria crit = name(name).and(getDomainCriteria(domainName)).and(type(resourceType));
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            // When several rows match, for instance because no customer was given and two
            // customers share the name, only the first row's id is returned.
            Row row = getResourceDO(crit).getRow("Resource");
            return row == null ? null : (Long) row.get("RESOURCE_ID");
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when no resource has the id.
     */
    public static String getResourceName(Long resourceID) throws SyMException {
        try {
            Row row = getResourceRowAlone(resourceID);
            return row == null ? null : (String) row.get("NAME");
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static int getResourceType(Long resourceID) throws SyMException {
        try {
            Row row = getResourceRowAlone(resourceID);
            // Returns -1 when no resource has the id, so callers must check for it before using
            // the value as a type.
            return row == null ? -1 : ((Number) row.get("RESOURCE_TYPE")).intValue();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Only the Resource row, with no joined tables; null when the id is unknown.
     */
    public static Row getResourceRowAlone(Long resourceID) throws SyMException {
        try {
            return getResourceDO(id(resourceID)).getRow("Resource");
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Matches any resource type. A null customerID matches every customer.
     */
    public static DataObject getResourceRowsAlone(String name, String domainName, Long customerID) throws SyMException {
        try {
            Criteria crit = name(name).and(getDomainCriteria(domainName));
            if (customerID != null) {
                crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            return getResourceDO(crit);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Matches any domain and any customer, so the result can hold several rows.
     */
    public static DataObject getResourceRowsAlone(String name, int resourceType) throws SyMException {
        try {
            return getResourceDO(name(name).and(type(resourceType)));
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The display name of a resource type; "--" for an unknown type. */
    public static String getResourceTypeName(int resourceType) {
        // For example, type 8 has no entry and gives "--".
        return TYPE_NAMES.getOrDefault(resourceType, "--");
    }

    /** The table whose personality holds a resource of the type: the Resource table and the tables that extend it. */
    public static String getPersonalityNameForWrite(int resourceType) {
        // Every type gets the same result, so the argument does not change the table named.
        return "Resource";
    }

    private static Criteria id(Long resourceID) {
        return new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
    }

    /**
     * The false flag makes the comparison case-insensitive, as in getDomainCriteria.
     */
    private static Criteria name(String name) {
        return new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
    }

    /**
     * Takes an Integer so that both the int and Integer callers can use it; the type is compared
     * exactly.
     */
    private static Criteria type(Integer resourceType) {
        return new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL);
    }
}
