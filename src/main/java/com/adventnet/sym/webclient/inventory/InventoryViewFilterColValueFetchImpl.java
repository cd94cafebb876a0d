/*
 * Builds the list of values a user can pick from when filtering an inventory report column,
 * limited to the records the current login may see. getColumnBrowseValues reads a column id,
 * resolves it to a column alias through getCRColumnName, and sends six aliases to one list builder
 * each. Every builder makes a SelectQuery on a base table. It adds joins and a LOGIN_ID criterion
 * chosen by the login's scope from DCCoreUserHandler, fetches the rows through SyMUtil
 * persistence, and turns each row into a JSON object with searchValue and displayValue keys.
 * Failures are logged and return whatever array was built so far instead of throwing.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.CriteriaColumnValue;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CriteriaColumnValue, so callers get browse values only through getColumnBrowseValues.
 * The builder methods are public and can also be called directly with a login id. Apart from the
 * logger, the class keeps no state between calls.
 */
public class InventoryViewFilterColValueFetchImpl implements CriteriaColumnValue
{
    /**
     * The logger is named after the runtime class, so a subclass would log under its own name.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public JSONArray getColumnBrowseValues(final JSONObject dataobject) {
        // This array is returned unchanged when the alias matches none of the six cases or when
        // anything in the try block throws.
        final JSONArray searchValues = new JSONArray();
        try {
            // If column_id is missing, JSONObject.get throws, and if it holds a non-Long number
            // the cast throws. Both cases fall into the catch and produce an empty result.
            final Long columnId = (Long) dataobject.get("column_id");
            // The login id is read once here and passed to whichever builder is chosen, so every
            // query is scoped to the same caller.
            final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // The alias may be null when no CRColumns row matches. Each branch below checks for
            // null before calling equalsIgnoreCase.
            final String columnName = this.getCRColumnName(columnId);
            // Matching ignores case, so an alias stored as "caption" still reaches the CAPTION
            // branch. The first match returns, and any alias not listed here falls through to the
            // empty array.
            if (columnName != null && columnName.equalsIgnoreCase("BRANCH_OFFICE_NAME")) {
                return this.getUserMappedROList(loginID);
            }
            if (columnName != null && columnName.equalsIgnoreCase("GROUP_RESOURCE_ID")) {
                return this.getUserMappedCGList(loginID);
            }
            if (columnName != null && columnName.equalsIgnoreCase("CAPTION")) {
                return this.getUserMappedInvComputerList(loginID);
            }
            if (columnName != null && columnName.equalsIgnoreCase("NAME")) {
                return this.getUserMappedComputerList(loginID);
            }
            if (columnName != null && columnName.equalsIgnoreCase("IP_ADDRESS")) {
                return this.getUserMappedIPList(loginID);
            }
            if (columnName != null && columnName.equalsIgnoreCase("INV_IP_ADDRESS")) {
                return this.getUserMappedInvIPList(loginID);
            }
            // An alias with no browse list, such as a free-text column, gets an empty array rather
            // than null.
            return searchValues;
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Error in getting the Column Browse value list", ex);
            return searchValues;
        }
    }

    /**
     * Looks up the CRColumns row with the given COLUMN_ID and returns its COLUMN_NAME_ALIAS from
     * the first row. It returns null when no row exists or when the lookup throws
     * DataAccessException. That exception is only printed, so a caller cannot tell a database
     * failure from an unknown id.
     */
    public String getCRColumnName(final Long columnId) {
        String columnName = null;
        final Criteria criteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), (Object) columnId, QueryConstants.EQUAL);
        try {
            final DataObject dataObject = SyMUtil.getPersistence().get("CRColumns", criteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Row crcolumnRow = dataObject.getFirstRow("CRColumns");
                columnName = (String) crcolumnRow.get("COLUMN_NAME_ALIAS");
            }
        }
        catch (final DataAccessException e) {
            e.printStackTrace();
        }
        return columnName;
    }

    /**
     * Lists branch office names visible to the login. An RO_MAPPED_USER sees offices directly
     * mapped in UserRemoteOfficeMapping. A CG_MAPPED_USER sees offices that contain at least one
     * resource mapped to them in UserResourceMapping. Any other scope gets no join or criteria and
     * therefore sees every BranchOfficeDetails row.
     */
    public JSONArray getUserMappedROList(final Long loginID) {
        final JSONArray roSearchValues = new JSONArray();
        try {
            final SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            // If the scope lookup returns null, the equals call below throws NullPointerException.
            // The catch then returns an empty list.
            final Long userScope = DCCoreUserHandler.getLoginScope(loginID);
            if (userScope.equals(DCUserConstants.RO_MAPPED_USER)) {
                // The inner join drops offices with no mapping row, and the LOGIN_ID criterion
                // keeps only this user's mappings.
                final Join join = new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
                final Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), (Object) loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
            }
            else if (userScope.equals(DCUserConstants.CG_MAPPED_USER)) {
                // Offices are reached in two hops: from office to its member resources through
                // BranchMemberResourceRel, then from those resources to the user's mappings. An
                // office disappears if none of its members is mapped to the user.
                final Join join = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
                final Join branchMemberJoin = new Join("BranchMemberResourceRel", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addJoin(branchMemberJoin);
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
                final Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                // DISTINCT matters here because an office with several mapped members would
                // otherwise come back once per member. For example, three mapped computers in one
                // office would give three identical rows.
                sq.setDistinct(Boolean.TRUE);
            }
            // The office id and name are added after the scope-specific columns, so every scope,
            // including the unfiltered one, selects them.
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            final DataObject branOffDo = SyMUtil.getPersistence().get(sq);
            // Only BranchOfficeDetails rows are turned into entries. The joined tables' columns
            // are selected to satisfy the joins and are not read.
            if (!branOffDo.isEmpty() && branOffDo.containsTable("BranchOfficeDetails")) {
                final Iterator iterator = branOffDo.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    final JSONObject searchData = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final String remoteOfficeName = (String) row.get("BRANCH_OFFICE_NAME");
                    // The office name serves as both the search value and the label, so the filter
                    // matches on the name text rather than the office id.
                    searchData.put("searchValue", (Object) remoteOfficeName);
                    searchData.put("displayValue", (Object) remoteOfficeName);
                    roSearchValues.put((Object) searchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the RO list of user IDs", e);
        }
        return roSearchValues;
    }

    /**
     * Lists custom groups as id and name pairs, limited to GROUP_TYPE 1 and GROUP_CATEGORY 1 or 5.
     * A CG_MAPPED_USER sees only groups mapped to them in UserCustomGroupMapping. An
     * RO_MAPPED_USER sees groups that have at least one member resource mapped to them. Any other
     * scope sees every group that passes the type and category filter.
     */
    public JSONArray getUserMappedCGList(final Long loginId) {
        final JSONArray cgSearchValue = new JSONArray();
        try {
            final SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource"));
            final Join join = new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            // The base type and category filter is built first, and each scope branch ANDs its own
            // login condition onto it. Setting it on the query only at the end, after both
            // branches, keeps all conditions together.
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object) 1, QueryConstants.EQUAL);
            final Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), (Object) new Integer[] { Integer.valueOf(1), Integer.valueOf(5) }, QueryConstants.IN);
            criteria = criteria.and(cri);
            sq.addJoin(join);
            final Long userScope = DCCoreUserHandler.getLoginScope(loginId);
            if (userScope.equals(DCUserConstants.CG_MAPPED_USER)) {
                // This join links Resource.RESOURCE_ID to GROUP_RESOURCE_ID, so the resource row
                // is the group itself rather than a group member.
                final Join userJoin = new Join("Resource", "UserCustomGroupMapping", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
                sq.addJoin(userJoin);
                sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
                final Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria);
            }
            else if (userScope.equals(DCUserConstants.RO_MAPPED_USER)) {
                // The RO path goes from group to member through CustomGroupMemberRel and then from
                // member to user mapping. A group counts as visible when any one of its members is
                // mapped to the login.
                final Join cgJoin = new Join("CustomGroup", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
                final Join userJoin2 = new Join("CustomGroupMemberRel", "UserResourceMapping", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
                sq.addJoin(cgJoin);
                sq.addJoin(userJoin2);
                sq.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
                final Criteria userCriteria2 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria2);
                // DISTINCT collapses the repeats that occur when several of a group's members are
                // mapped to the same user.
                sq.setDistinct(Boolean.TRUE);
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
            final DataObject cgResDo = SyMUtil.getPersistence().get(sq);
            if (!cgResDo.isEmpty() && cgResDo.containsTable("Resource")) {
                final Iterator iterator = cgResDo.getRows("Resource");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    final Long customGroupId = (Long) row.get("RESOURCE_ID");
                    final String customGroupName = (String) row.get("NAME");
                    final JSONObject cgSearchData = new JSONObject();
                    // Unlike the other lists, searchValue here is the Long resource id while
                    // displayValue is the group name. The filter therefore compares on id but
                    // shows the name.
                    cgSearchData.put("searchValue", (Object) customGroupId);
                    cgSearchData.put("displayValue", (Object) customGroupName);
                    cgSearchValue.put((Object) cgSearchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return cgSearchValue;
    }

    /**
     * Lists inventory computer CAPTION values. Any scope other than ALL_MGD_USER, including RO and
     * CG scopes, is narrowed to computers listed in UserResourceMapping for this login. No SoMUtil
     * scope criteria is applied, unlike the managed computer lists.
     */
    public JSONArray getUserMappedInvComputerList(final Long loginId) {
        final JSONArray computerList = new JSONArray();
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("InvComputer"));
        // InvComputer is linked to Resource by COMPUTER_ID equal to RESOURCE_ID. An inventory row
        // without a matching resource is dropped by the inner join.
        final Join resourceJoin = new Join("InvComputer", "Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        final Join userJoin = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        try {
            selectQuery.addJoin(resourceJoin);
            final Long userScope = DCCoreUserHandler.getLoginScope(loginId);
            if (!userScope.equals(DCUserConstants.ALL_MGD_USER)) {
                selectQuery.addJoin(userJoin);
                final Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                // The criteria is set only for restricted scopes. For ALL_MGD_USER the query has
                // no criteria at all and returns every joined inventory row.
                selectQuery.setCriteria(userCriteria);
            }
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            final DataObject compResDO = SyMUtil.getPersistence().get(selectQuery);
            // Entries come from InvComputer rows, so the caption text is both the search value and
            // the label.
            if (!compResDO.isEmpty() && compResDO.containsTable("InvComputer")) {
                final Iterator iterator = compResDO.getRows("InvComputer");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    final String computerName = (String) row.get("CAPTION");
                    final JSONObject compSearchData = new JSONObject();
                    compSearchData.put("searchValue", (Object) computerName);
                    compSearchData.put("displayValue", (Object) computerName);
                    computerList.put((Object) compSearchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the Computer list for user ID", e);
        }
        return computerList;
    }

    /**
     * Lists managed computer names taken from Resource.NAME. The query always starts from the
     * SoMUtil scope criteria, and a login criterion is ANDed on for any scope other than
     * ALL_MGD_USER.
     */
    public JSONArray getUserMappedComputerList(final Long loginId) {
        final JSONArray computerList = new JSONArray();
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ManagedComputer"));
        final Join resourceJoin = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        final Join userJoin = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        try {
            selectQuery.addJoin(resourceJoin);
            final Long userScope = DCCoreUserHandler.getLoginScope(loginId);
            // The criteria is read fresh for each call. The user condition is combined with it
            // rather than replacing it, so all-managed users still get the scope filter.
            Criteria managedCompCrit = SoMUtil.getInstance().getScopeCriteria();
            if (!userScope.equals(DCUserConstants.ALL_MGD_USER)) {
                selectQuery.addJoin(userJoin);
                final Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                managedCompCrit = managedCompCrit.and(userCriteria);
            }
            // The criteria is set after the optional AND, so the query carries both conditions
            // when the user is restricted.
            selectQuery.setCriteria(managedCompCrit);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            final DataObject compResDO = SyMUtil.getPersistence().get(selectQuery);
            // Names are read from Resource rows, not ManagedComputer rows, because NAME lives on
            // Resource.
            if (!compResDO.isEmpty() && compResDO.containsTable("Resource")) {
                final Iterator iterator = compResDO.getRows("Resource");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    final String computerName = (String) row.get("NAME");
                    final JSONObject compSearchData = new JSONObject();
                    compSearchData.put("searchValue", (Object) computerName);
                    compSearchData.put("displayValue", (Object) computerName);
                    computerList.put((Object) compSearchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the Computer list for user ID", e);
        }
        return computerList;
    }

    /**
     * Lists IP addresses of managed computers from ResourceIPRel, under the same scope criteria
     * and login narrowing as getUserMappedComputerList. A computer with two IP rows gives two
     * entries, and the query does not request DISTINCT.
     */
    public JSONArray getUserMappedIPList(final Long loginId) {
        final JSONArray ipList = new JSONArray();
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ManagedComputer"));
        final Join resourceIPRelJoin = new Join("ManagedComputer", "ResourceIPRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        final Join resourceJoin = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        // The user mapping is joined from ManagedComputer here, not from Resource. Both carry the
        // same RESOURCE_ID, so the user filter has the same effect.
        final Join userJoin = new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        try {
            selectQuery.addJoin(resourceJoin);
            selectQuery.addJoin(resourceIPRelJoin);
            final Long userScope = DCCoreUserHandler.getLoginScope(loginId);
            Criteria managedCompCrit = SoMUtil.getInstance().getScopeCriteria();
            if (!userScope.equals(DCUserConstants.ALL_MGD_USER)) {
                selectQuery.addJoin(userJoin);
                final Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                managedCompCrit = managedCompCrit.and(userCriteria);
            }
            // The SoMUtil scope criteria is set even for ALL_MGD_USER, so unrestricted users still
            // see only computers inside that scope.
            selectQuery.setCriteria(managedCompCrit);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceIPRel", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceIPRel", "IP_ADDRESS"));
            final DataObject ipResDO = SyMUtil.getPersistence().get(selectQuery);
            // Rows are read from ResourceIPRel, because that table holds IP_ADDRESS. The address
            // string is both the search value and the label.
            if (!ipResDO.isEmpty() && ipResDO.containsTable("ResourceIPRel")) {
                final Iterator iterator = ipResDO.getRows("ResourceIPRel");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    final String ipAddress = (String) row.get("IP_ADDRESS");
                    final JSONObject compSearchData = new JSONObject();
                    compSearchData.put("searchValue", (Object) ipAddress);
                    compSearchData.put("displayValue", (Object) ipAddress);
                    ipList.put((Object) compSearchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the Computer list for user ID", e);
        }
        return ipList;
    }

    /**
     * Lists IP addresses of inventory computers. Every join keys on InvComputer.COMPUTER_ID
     * matched to RESOURCE_ID. As with getUserMappedInvComputerList, no SoMUtil scope criteria is
     * used, and only restricted scopes get a login filter.
     */
    public JSONArray getUserMappedInvIPList(final Long loginId) {
        final JSONArray ipList = new JSONArray();
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("InvComputer"));
        final Join resourceIPRelJoin = new Join("InvComputer", "ResourceIPRel", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        final Join resourceJoin = new Join("InvComputer", "Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        final Join userJoin = new Join("InvComputer", "UserResourceMapping", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        try {
            selectQuery.addJoin(resourceJoin);
            // The Resource join is added even though none of its columns is selected, so an IP row
            // shows up only when its computer also has a Resource row.
            selectQuery.addJoin(resourceIPRelJoin);
            final Long userScope = DCCoreUserHandler.getLoginScope(loginId);
            if (!userScope.equals(DCUserConstants.ALL_MGD_USER)) {
                selectQuery.addJoin(userJoin);
                final Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object) loginId, QueryConstants.EQUAL);
                // For ALL_MGD_USER no criteria is set, so every IP row of every inventory computer
                // that has a Resource row is returned.
                selectQuery.setCriteria(userCriteria);
            }
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceIPRel", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceIPRel", "IP_ADDRESS"));
            final DataObject ipResDO = SyMUtil.getPersistence().get(selectQuery);
            // Each ResourceIPRel row becomes one entry. A computer with three addresses therefore
            // contributes three entries, and the query does not request DISTINCT.
            if (!ipResDO.isEmpty() && ipResDO.containsTable("ResourceIPRel")) {
                final Iterator iterator = ipResDO.getRows("ResourceIPRel");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    final String ipAddress = (String) row.get("IP_ADDRESS");
                    final JSONObject compSearchData = new JSONObject();
                    compSearchData.put("searchValue", (Object) ipAddress);
                    compSearchData.put("displayValue", (Object) ipAddress);
                    ipList.put((Object) compSearchData);
                }
            }
        }
        catch (final Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the Computer list for user ID", e);
        }
        return ipList;
    }
}
