package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the value lists for target scopes such as remote offices, custom groups and AD domains.
 */
public class TargetGenerationUtil {

    /**
     * Returns null, not an empty array, when nothing matches or the result lacks
     * BranchOfficeDetails rows, so callers must check for null. The group's namespace is matched
     * against Resource.NAME through the domain-to-remote-office mapping query.
     */
    public static JSONArray getBranchOfficeListForUserCG(final Long cgResourceID) throws DataAccessException, QueryConstructionException {
        JSONArray branchOfficeArray = null;
        final String domainName = SoMUtil.getInstance().getNameSpaceForResourceID(cgResourceID);
        final SelectQuery slQuery = TargetGenerationUtil.getInstance().domainROMappingQuery();
        final Column domainCol = Column.getColumn("Resource", "NAME");
        final Criteria domainCriteria = new Criteria(domainCol, (Object)domainName, 0, false);
        slQuery.setCriteria(domainCriteria);
        final DataObject roToDomainDO = SyMUtil.getPersistence().get(slQuery);
        // Both checks are needed, because a non-empty DataObject can still lack the
        // BranchOfficeDetails table.
        if (!roToDomainDO.isEmpty() && roToDomainDO.containsTable("BranchOfficeDetails")) {
            branchOfficeArray = new JSONArray();
            for (final Iterator iterator = roToDomainDO.getRows("BranchOfficeDetails"); iterator.hasNext(); ) {
                final Row row = (Row) iterator.next();
                branchOfficeArray.put((Object)row.get("BRANCH_OFFICE_ID"));
            }
        }
        return branchOfficeArray;
    }
    
    /**
     * Maps a target type to the value used against resource-type columns. 4, 0 and 1 become 5; 8
     * becomes 1; 9 becomes 2; 5 becomes 4; any other value, such as 2, passes through unchanged.
     */
    public static int getTargetTypeForResourceTypeTable(final int targetType) {
        if (targetType == 4 || targetType == 0 || targetType == 1) {
            return 5;
        }
        if (targetType == 8) {
            return 1;
        }
        if (targetType == 9) {
            return 2;
        }
        if (targetType == 5) {
            return 4;
        }
        return targetType;
    }
    
    public static JSONObject getValues(final int scopeType, final JSONArray scopeList, final int adTargetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONObject responseObject = new JSONObject();
        JSONArray valueList = new JSONArray();
        HashMap scopListForCG = new HashMap();
        // The login decides whether the caller is a technician mapped to custom groups, which
        // changes how type 9 with scope 3 is served.
        final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        final boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        // The mapping is not idempotent: 8 becomes 1, and 1 would become 5 if passed again. So
        // only adTargetType goes in here, and the result goes only to the value builders.
        final int targetType = getTargetTypeForResourceTypeTable(adTargetType);
        // Branch order matters. Type 9 with scope 3 also matches the next condition, so the
        // custom-group-technician case must be tested first.
        if (adTargetType == 8 && scopeType == 2) {
            valueList = getROValues(scopeList, targetType, platformID, configID);
        }
        else if (adTargetType == 9 && scopeType == 3 && isTechMapWithCG) {
            scopListForCG = getDomainListForCG(scopeList);
            valueList = getScopeGroupValues(scopListForCG, targetType, platformID, configID);
        }
        else if ((adTargetType == 8 || adTargetType == 9) && scopeType == 3) {
            valueList = getCGValues(scopeList, targetType, platformID, configID);
        }
        else {
            valueList = getDomainValues(scopeList, targetType, platformID, configID);
        }
        responseObject.put("scopeType", scopeType);
        // This echoes the caller's type, not the mapped targetType that the lookups used.
        responseObject.put("targetType", adTargetType);
        responseObject.put("values", (Object)valueList);
        return responseObject;
    }
    
    /**
     * The map keys must be Long custom group IDs and the values domain names, as built by
     * getDomainListForCG. One query covers every domain. Each matching group then receives the
     * resources of its domain.
     */
    public static JSONArray getScopeGroupValues(final HashMap domainToCGMap, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adValueList = new JSONArray();
        final List<String> domainsList = new ArrayList<String>();
        final Set cgList = domainToCGMap.keySet();
        Iterator it = cgList.iterator();
        while (it.hasNext()) {
            final String domainName = (String) domainToCGMap.get(it.next());
            domainsList.add(domainName);
        }
        final SelectQuery selectQuery = getQueryForResource(domainsList, targetType, platformID, configID);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        // The loop runs once per map value. Groups that share a domain each get a copy of that
        // domain's values list.
        for (int domainsCount = domainsList.size(), j = 0; j < domainsCount; ++j) {
            final String domain = domainsList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object)domain, 0, (boolean)Boolean.FALSE);
                final Iterator iterator = dobj.getRows("Resource", domainCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row adResourceRow = dobj.getRow("ADResource", new Criteria(new Column("ADResource", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    final Row adContainerRow = dobj.getRow("ADContainer", new Criteria(new Column("ADContainer", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    final Row adGroupRow = dobj.getRow("ADGroup", new Criteria(new Column("ADGroup", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    targetDetails.put("name",row.get("NAME"));
                    // The dn is chosen in this order: the container's trimmed LOCATION, then the
                    // group's trimmed LOCATION, then the ADResource DN. A resource with no
                    // ADResource row gets its RESOURCE_ID as id and the domain as dn.
                    if (adResourceRow != null) {
                        targetDetails.put("id",adResourceRow.get("GUID"));
                        if (adContainerRow != null) {
                            String location = (String)adContainerRow.get("LOCATION");
                            // Keeps what lies between the first slash and the last one, with the
                            // trailing slash. For example, "a/b/c/d" becomes "b/c/" and "a/b"
                            // becomes "b". A value with no slash is kept whole. LOCATION must be
                            // non-null here.
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else if (adGroupRow != null) {
                            String location = (String)adGroupRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else {
                            targetDetails.put("dn", adResourceRow.get("DN"));
                        }
                    }
                    else {
                        targetDetails.put("id", row.get("RESOURCE_ID"));
                        targetDetails.put("dn", (Object)domain);
                    }
                    adList.put((Object)targetDetails);
                }
            }
            it = cgList.iterator();
            while (it.hasNext()) {
                final Long cgID = (Long) it.next();
                final String domainName = (String) domainToCGMap.get(cgID);
                // Case is ignored here when pairing a group with the domain being processed.
                if (domainName.equalsIgnoreCase(domain)) {
                    targetDescription.put("scopeID", (Object)cgID);
                    targetDescription.put("values", (Object)adList);
                    adValueList.put((Object)targetDescription);
                }
            }
        }
        return adValueList;
    }
    
    /**
     * Entries are read as strings and used as they are, both in the group filter and as scopeID.
     * Every input entry yields one result object, with an empty values array when nothing matched.
     */
    public static JSONArray getCGValues(final JSONArray cgList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException {
        final JSONArray valueList = new JSONArray();
        final List<String> customGroupList = new ArrayList<String>();
        for (int i = 0; i < cgList.length(); ++i) {
            final String cgname = cgList.getString(i);
            customGroupList.add(cgname);
        }
        final SelectQuery selectQuery = getQueryToFetchCGValues(customGroupList, targetType, platformID, configID);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int cgCount = customGroupList.size(), j = 0; j < cgCount; ++j) {
            final String cgID = customGroupList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray list = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), (Object)cgID, 0);
                final Iterator iterator = dobj.getRows("CustomGroupMemberRel", cgCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row resourceRow = dobj.getRow("Resource", new Criteria(new Column("Resource", "RESOURCE_ID"), row.get("MEMBER_RESOURCE_ID"), 0));
                    // When targetType is 1, every member must have a ManagedComputer row in dobj,
                    // because mcRow is used without a null check.
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("MEMBER_RESOURCE_ID"), 0));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",resourceRow.get("NAME"));
                    }
                    targetDetails.put("id", resourceRow.get("RESOURCE_ID"));
                    targetDetails.put("domainName", resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    list.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)cgID);
            targetDescription.put("values", (Object)list);
            valueList.put((Object)targetDescription);
        }
        return valueList;
    }
    
    /**
     * This works like getCGValues, but keys on BRANCH_OFFICE_ID in BranchMemberResourceRel. Each
     * remote office ID in the input yields one result entry, even when it has no members.
     */
    private static JSONArray getROValues(final JSONArray roList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException {
        final JSONArray valueList = new JSONArray();
        final List<String> remoteOfficeList = new ArrayList<String>();
        for (int i = 0; i < roList.length(); ++i) {
            final String domainName = roList.getString(i);
            remoteOfficeList.add(domainName);
        }
        final SelectQuery selectQuery = getQueryToFetchROValues(remoteOfficeList, targetType, platformID, configID);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int remoteOfficeCount = remoteOfficeList.size(), j = 0; j < remoteOfficeCount; ++j) {
            final String remoteOfficeID = remoteOfficeList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray list = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria roCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), (Object)remoteOfficeID, 0);
                final Iterator iterator = dobj.getRows("BranchMemberResourceRel", roCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row resourceRow = dobj.getRow("Resource", new Criteria(new Column("Resource", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    // When targetType is 1, each member needs a ManagedComputer row, because mcRow
                    // is dereferenced directly.
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",resourceRow.get("NAME"));
                    }
                    targetDetails.put("id",resourceRow.get("RESOURCE_ID"));
                    targetDetails.put("domainName",resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    list.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)remoteOfficeID);
            targetDescription.put("values", (Object)list);
            valueList.put((Object)targetDescription);
        }
        return valueList;
    }
    
    /**
     * This runs one query per domain, scoped to the current customer ID, so the cost grows with
     * the number of domains. Rows are distinct and sorted by NAME, so each values array comes out
     * in name order.
     */
    private static JSONArray getDomainObjectsForMSP(final List<String> domainsList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adObjectList = new JSONArray();
        for (int domainSize = domainsList.size(), i = 0; i < domainSize; ++i) {
            final String domain = domainsList.get(i);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            // A new query is built on each pass, because the domain criteria differ for every
            // entry.
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
            selectQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, 2));
            Criteria criteria = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), (Object)CustomerInfoUtil.getInstance().getCustomerId(), 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), (Object)domain, 0, (boolean)Boolean.FALSE));
            criteria = criteria.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), (Object)targetType, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "NAME"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "GUID"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "DN"));
            selectQuery.addSelectColumn(new Column("Container", "CONTAINER_ID"));
            selectQuery.addSelectColumn(new Column("Container", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSortColumn(new SortColumn(new Column("ContainerADObjectRel", "NAME"), true));
            selectQuery.setDistinct(true);
            final DataObject domainObject = SyMUtil.getPersistence().get(selectQuery);
            if (domainObject != null) {
                final Iterator iterator = domainObject.getRows("ContainerADObjectRel");
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    targetDetails.put("id",row.get("GUID"));
                    targetDetails.put("name",row.get("NAME"));
                    targetDetails.put("dn",row.get("DN"));
                    adList.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)domain);
            targetDescription.put("values", (Object)adList);
            adObjectList.put((Object)targetDescription);
        }
        return adObjectList;
    }
    
    /**
     * Only this method filters the input. Types 1 and 2 keep every name, while other types keep
     * only names that isADDomain accepts. The result can therefore hold fewer scopeIDs than the
     * input.
     */
    private static JSONArray getDomainValues(final JSONArray domains, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adValueList = new JSONArray();
        final List<String> domainsList = new ArrayList<String>();
        for (int i = 0; i < domains.length(); ++i) {
            final String domainName = domains.getString(i);
            // A new instance is created on each pass, because isADDomain is an instance method.
            if (targetType == 1 || targetType == 2 || new TargetGenerationUtil().isADDomain(domainName)) {
                domainsList.add(domainName);
            }
        }
        SelectQuery selectQuery = null;
        if (targetType == 2 || targetType == 1) {
            selectQuery = getQueryForResource(domainsList, targetType, platformID, configID);
        }
        else {
            // The filter above runs before this branch, so the MSP/SAS path also receives only the
            // accepted domains. That path returns its own result and skips the shared query below.
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                return getDomainObjectsForMSP(domainsList, targetType, platformID, configID);
            }
            selectQuery = getQueryToFetchADValues(domainsList, targetType, platformID, configID);
        }
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int domainsCount = domainsList.size(), j = 0; j < domainsCount; ++j) {
            final String domain = domainsList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            // Every kept domain still gets an entry with an empty values array when the query
            // returned nothing.
            if (!dobj.isEmpty()) {
                final Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object)domain, 0, (boolean)Boolean.FALSE);
                final Iterator iterator = dobj.getRows("Resource", domainCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row adResourceRow = dobj.getRow("ADResource", new Criteria(new Column("ADResource", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    final Row adContainerRow = dobj.getRow("ADContainer", new Criteria(new Column("ADContainer", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    final Row adGroupRow = dobj.getRow("ADGroup", new Criteria(new Column("ADGroup", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",row.get("NAME"));
                    }
                    if (adResourceRow != null) {
                        targetDetails.put("id",adResourceRow.get("GUID"));
                        if (adContainerRow != null) {
                            String location = (String)adContainerRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else if (adGroupRow != null) {
                            String location = (String)adGroupRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else {
                            targetDetails.put("dn", adResourceRow.get("DN"));
                        }
                    }
                    else {
                        targetDetails.put("id",row.get("RESOURCE_ID"));
                        targetDetails.put("dn",domain);
                    }
                    adList.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)domain);
            targetDescription.put("values", (Object)adList);
            adValueList.put((Object)targetDescription);
        }
        return adValueList;
    }
    
    /**
     * Maps each custom group resource ID to its domain NetBIOS name. It covers only the groups
     * mapped to this login whose GROUP_TYPE is 1. The result is empty when there are none.
     */
    private static HashMap getDomainsListForCGTech(final Long loginID) throws DataAccessException {
        final HashMap cgMappedDomainList = new HashMap();
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
        selectQuery.addJoin(new Join("UserCustomGroupMapping", "Resource", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        selectQuery.addJoin(new Join("UserCustomGroupMapping", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        final Criteria criteria = new Criteria(new Column("UserCustomGroupMapping", "LOGIN_ID"), (Object)loginID, 0).and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object)1, 0));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            final Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                cgMappedDomainList.put(row.get("RESOURCE_ID"), row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }
    
    /**
     * Builds the group-ID-to-domain map that getScopeGroupValues reads. IDs with no Resource row
     * are left out, so they produce no entry downstream.
     */
    private static HashMap getDomainListForCG(final JSONArray scopeList) throws DataAccessException, JSONException {
        final HashMap cgMappedDomainList = new HashMap();
        final List<Long> cgList = new ArrayList<Long>();
        for (int i = 0; i < scopeList.length(); ++i) {
            // Each scope entry must be a numeric string. Anything else throws
            // NumberFormatException before any query runs.
            final Long cgResourceID = Long.parseLong(scopeList.getString(i));
            cgList.add(cgResourceID);
        }
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("Resource"));
        final Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), (Object)cgList.toArray(), 8);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            final Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                // A later row with the same RESOURCE_ID overwrites the earlier one, so each group
                // keeps one domain.
                cgMappedDomainList.put(row.get("RESOURCE_ID"), row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }
}
