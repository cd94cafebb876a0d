/*
 * Reads and writes the server's user records through the persistence layer that SyMUtil returns.
 * Most reads build a SelectQuery that joins login, account, role, contact or settings tables, run
 * it through get, and take one column from the returned DataObject. The private helpers
 * getLoginRow, getUMRoleRow and getContactRow catch any failure, log a warning and return null, so
 * the getters built on them return null both when a row is missing and when a read fails. Details
 * about the current user come from the auth API in ApiFactoryProvider. Writes to role mappings and
 * API keys first read the existing row, then add it or update it.
 */
package com.me.devicemanagement.framework.server.authentication;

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
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's users, read from the platform's user tables: logins (AaaLogin) and their
 * users (AaaUser), accounts and the AAA roles they hold (AaaAccount, AaaAuthorizedRole,
 * AaaRole), the console role of each login (UsersRoleMapping, UMRole), contact details
 * (AaaUserContactInfo, AaaContactInfo), profiles (AaaUserProfile) and settings (UserSettings).
 */
public class DMUserHandler
{
    /**
     * Protected, so subclasses can log through the same logger.
     */
    protected static Logger logger = Logger.getLogger(DMUserHandler.class.getName());
    /**
     * Console role name (UMRole.UM_ROLE_NAME). It is compared with getRoleForUser's result and
     * looked up by getRoleID, not matched against AaaRole names.
     */
    public static final String ADMINISTRATOR_ROLE = "Administrator";
    /**
     * Login NAME that getUsers and getUsersCountWithLogin exclude, and that getDCSystemUserId and
     * getDummyTechId look up.
     */
    public static final String SYSTEM_USER_NAME = "DC-SYSTEM-USER";
    /**
     * Cache name under which updateUserDataInCache keeps a single HashMap that holds the values
     * for every user.
     */
    private static final String USER_DATA_CACHE = "DM_USER_DATA";
    /** Service type of the REST API's keys in APIKeyDetails. */
    private static final Integer REST_API_SERVICE = 301;

    /**
     * Every member is static; the protected constructor allows construction only from this package
     * or from subclasses.
     */
    protected DMUserHandler()
    {
    }

    /**
     * Runs the query on SyMUtil's persistence. Exceptions go to the caller, and each caller either
     * catches them or declares them.
     */
    private static DataObject get(final SelectQuery query) throws Exception
    {
        return SyMUtil.getPersistence().get(query);
    }

    /**
     * Collects the distinct non-null values of one column, in the order the rows are read. For
     * example, rows with LOGIN_ID 5, 7, 5 and null give [5, 7]. The contains check scans the list,
     * so the cost grows with the square of the row count.
     */
    private static List<Object> values(final DataObject dobj, final String table, final String column) throws Exception
    {
        final List<Object> values = new ArrayList<Object>();
        final Iterator rows = dobj.getRows(table);
        while (rows.hasNext()) {
            final Object value = ((Row) rows.next()).get(column);
            if (value != null && !values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Returns the first AaaLogin row matching the criteria. Null means either no match or a failed
     * read, and callers cannot tell which. When several logins match, such as a name with no
     * domain condition, the code does not pick among them; the first row read is returned.
     */
    private static Row getLoginRow(final Criteria criteria)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("AaaLogin", criteria);
            return dobj.isEmpty() ? null : dobj.getFirstRow("AaaLogin");
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the login for " + criteria, ex);
            return null;
        }
    }

    /**
     * Both criteria helpers target AaaLogin columns, so their result can go straight to
     * getLoginRow or be combined with the login queries below.
     */
    private static Criteria loginCriteria(final Long loginID)
    {
        return new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
    }

    private static Criteria userCriteria(final Long userID)
    {
        return new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userID, QueryConstants.EQUAL);
    }

    // ---------------------------------------------------------------- login, user and names

    /**
     * Logins with their user, status, account, console role, contact details and REST API key
     * (APIKeyDetails of service 301).
     */
    public static SelectQuery getLoginUserDetailsQuery()
    {
        // AaaUser is an INNER join, so a login with no user row is dropped. Every other table is
        // LEFT joined, so a login is still returned when it has no role mapping, account, contact
        // details or API key.
        final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUser", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AaaLogin", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.LEFT_JOIN));
        // The service-type condition sits inside the LEFT join rather than in the WHERE clause.
        // This keeps keys of other services from attaching to a login, and still returns logins
        // that have no REST key; filtering in WHERE would drop them.
        query.addJoin(new Join("AaaLogin", "APIKeyDetails", new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), REST_API_SERVICE, QueryConstants.EQUAL)), Join.LEFT_JOIN));
        // Selecting every column of each table makes the DataObject carry rows per table. getUsers
        // depends on this when it reads the UsersRoleMapping and UMRole rows back with getRow.
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "*"));
        query.addSelectColumn(Column.getColumn("AaaUserStatus", "*"));
        query.addSelectColumn(Column.getColumn("UsersRoleMapping", "*"));
        query.addSelectColumn(Column.getColumn("UMRole", "*"));
        query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
        query.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        query.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        query.addSelectColumn(Column.getColumn("APIKeyDetails", "*"));
        return query;
    }

    /**
     * Logins with their accounts and the AAA roles authorized for them.
     */
    public static SelectQuery getLoginAccountQuery()
    {
        // All joins are INNER, so only logins with an account and at least one authorized role
        // appear. isUserInRole treats an empty result as "role not held".
        final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
        query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
        query.addSelectColumn(Column.getColumn("AaaRole", "*"));
        return query;
    }

    /**
     * Returns the full joined DataObject for one name and domain. It is empty when no login
     * matches and null when the read fails.
     */
    public static DataObject getLoginDO(final String userName, final String domainName)
    {
        try {
            final SelectQuery query = getLoginUserDetailsQuery();
            // Null or the literal text "null" becomes "-", the domain value used for local logins;
            // getADUserCount counts logins whose domain is not "-".
            final String domain = domainName == null || domainName.equalsIgnoreCase("null") ? "-" : domainName;
            query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domain, QueryConstants.EQUAL, false)));
            return get(query);
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the login " + userName, ex);
            return null;
        }
    }

    /**
     * Login of the current user.
     */
    public static Long getLoginId()
    {
        // The result depends on whatever the auth API knows about the current request.
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    /**
     * Login of the current user working in the given module (callers name the module or console
     * tab, e.g. "PatchMgmt").
     */
    public static Long getLoginId(final String moduleName)
    {
        // The module name is ignored; the result is the same as getLoginId().
        return getLoginId();
    }

    public static Long getLoginIdForUser(final String userName)
    {
        // With a null domain, the lookup is for a local login (domain "-").
        return getLoginIdForUser(userName, null);
    }

    /**
     * Login of a user name, in a domain or, with no domain, a local one.
     */
    public static Long getLoginIdForUser(final String userName, final String domainName)
    {
        // Null, empty or "null" all map to "-". For example, ("admin", "") searches for NAME admin
        // in domain "-".
        final String domain = domainName == null || domainName.isEmpty() || domainName.equalsIgnoreCase("null") ? "-" : domainName;
        final Row row = getLoginRow(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL, false)
            .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domain, QueryConstants.EQUAL, false)));
        // Null when the login is absent or the read failed.
        return row == null ? null : (Long) row.get("LOGIN_ID");
    }

    public static Long getLoginIdForUserId(final Long userID)
    {
        // Null when no login has this USER_ID.
        final Row row = getLoginRow(userCriteria(userID));
        return row == null ? null : (Long) row.get("LOGIN_ID");
    }

    public static Long getUserIdForLoginId(final Long loginID)
    {
        // Null when no login has this LOGIN_ID.
        final Row row = getLoginRow(loginCriteria(loginID));
        return row == null ? null : (Long) row.get("USER_ID");
    }

    public static Long getDCUserID(final Long loginID)
    {
        // Same result as getUserIdForLoginId, including null for an unknown login.
        return getUserIdForLoginId(loginID);
    }

    public static Long getUserID(final Long loginID) throws SyMException
    {
        // Returns null for an unknown login rather than throwing.
        return getUserIdForLoginId(loginID);
    }

    /**
     * User of a local login name.
     */
    public static Long getUserID(final String loginName) throws SyMException
    {
        // There is no domain condition, so when the same name exists in several domains, the first
        // login row read decides the result.
        final Row row = getLoginRow(new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false));
        return row == null ? null : (Long) row.get("USER_ID");
    }

    /**
     * Login name of the current user.
     */
    public static String getUserName()
    {
        // Comes from the auth API, not from the tables.
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
    }

    public static String getUserName(final Long loginID)
    {
        final Row row = getLoginRow(loginCriteria(loginID));
        // The bare NAME column, without any domain.
        return row == null ? null : (String) row.get("NAME");
    }

    public static String getDCUser(final Long loginID)
    {
        // Same result as getUserName(Long).
        return getUserName(loginID);
    }

    public static String getUserNameFromUserID(final Long userID) throws SyMException
    {
        final Row row = getLoginRow(userCriteria(userID));
        // Looks the login up by USER_ID and returns its NAME, or null.
        return row == null ? null : (String) row.get("NAME");
    }

    /**
     * User the server's own jobs run as (DC-SYSTEM-USER).
     */
    public static Long getDCSystemUserId()
    {
        // Same row as getDummyTechId, but this returns its USER_ID.
        final Row row = getLoginRow(new Criteria(Column.getColumn("AaaLogin", "NAME"), SYSTEM_USER_NAME, QueryConstants.EQUAL));
        return row == null ? null : (Long) row.get("USER_ID");
    }

    /**
     * Login that stands for every technician of the patch edition: the system user's login.
     */
    public static Long getDummyTechId()
    {
        final Row row = getLoginRow(new Criteria(Column.getColumn("AaaLogin", "NAME"), SYSTEM_USER_NAME, QueryConstants.EQUAL));
        // Returns the system login's LOGIN_ID; null when that login is missing or the read fails.
        return row == null ? null : (Long) row.get("LOGIN_ID");
    }

    public static boolean isUserAccountAvailable(final String userName, final String domainName)
    {
        // A failed read counts as "not available", because getLoginIdForUser returns null in both
        // cases.
        return getLoginIdForUser(userName, domainName) != null;
    }

    /**
     * Number of users that have a login, the system user left out.
     */
    public static int getUsersCountWithLogin() throws Exception
    {
        // Counts AaaLogin rows not named DC-SYSTEM-USER. Read failures propagate to the caller.
        final DataObject dobj = SyMUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), SYSTEM_USER_NAME, QueryConstants.NOT_EQUAL));
        return dobj.size("AaaLogin");
    }

    /**
     * Number of users that log in through a directory domain.
     */
    public static int getADUserCount() throws Exception
    {
        // Counts login rows whose domain differs from "-", the local-login marker. Failures
        // propagate.
        final DataObject dobj = SyMUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), "-", QueryConstants.NOT_EQUAL));
        return dobj.size("AaaLogin");
    }

    // ---------------------------------------------------------------- roles

    public static boolean isUserInRole(final Long loginID, final String aaaRoleName)
    {
        // Filters the inner-joined account query by login and AAA role name; any row means the
        // role is held. A failed read answers false.
        try {
            final SelectQuery query = getLoginAccountQuery();
            query.setCriteria(loginCriteria(loginID).and(new Criteria(Column.getColumn("AaaRole", "NAME"), aaaRoleName, QueryConstants.EQUAL)));
            return !get(query).isEmpty();
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot tell whether " + loginID + " holds " + aaaRoleName, ex);
            return false;
        }
    }

    public static boolean isUserManagingAllComputers(final Long loginID)
    {
        // Checks the AAA role named All_Managed_Computer.
        return isUserInRole(loginID, "All_Managed_Computer");
    }

    public static boolean isUserInAdminRole(final Long loginID)
    {
        // Compares the console role (UMRole), not an AAA role. A login with no role mapping gets
        // null, which answers false.
        return ADMINISTRATOR_ROLE.equals(getRoleForUser(loginID));
    }

    /**
     * AAA roles authorized for an account: role name to role ID.
     */
    public static Map<String, Long> getAuthorizedRolesForAccId(final Long accountID)
    {
        // Maps role name to role ID. If two rows share a name, the last one read wins. After a
        // failure the map holds only what was read before it, often nothing.
        final Map<String, Long> roles = new HashMap<String, Long>();
        try {
            final SelectQuery query = getLoginAccountQuery();
            query.setCriteria(new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), accountID, QueryConstants.EQUAL));
            final Iterator rows = get(query).getRows("AaaRole");
            while (rows.hasNext()) {
                final Row row = (Row) rows.next();
                roles.put((String) row.get("NAME"), (Long) row.get("ROLE_ID"));
            }
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the roles of account " + accountID, ex);
        }
        return roles;
    }

    /**
     * Logins holding an AAA role, for one customer when given.
     */
    public static ArrayList getLoginIDsForAAARoleName(final String aaaRoleName, final Long customerID)
    {
        try {
            final SelectQuery query = getLoginAccountQuery();
            Criteria criteria = new Criteria(Column.getColumn("AaaRole", "NAME"), aaaRoleName, QueryConstants.EQUAL);
            // The customer join is added only when a customer is given, because only then does the
            // criteria name LoginUserCustomerMapping. The join links AaaLogin.USER_ID to
            // DC_USER_ID.
            if (customerID != null) {
                query.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            // Distinct LOGIN_IDs in a raw ArrayList.
            return new ArrayList(values(get(query), "AaaLogin", "LOGIN_ID"));
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the logins holding " + aaaRoleName, ex);
            // Returns an empty list on failure, the same as when no login holds the role.
            return new ArrayList();
        }
    }

    public static ArrayList getLoginIDsForAAARoleName(final String aaaRoleName)
    {
        // No customer filter: logins from every customer are returned.
        return getLoginIDsForAAARoleName(aaaRoleName, null);
    }

    public static ArrayList getLoginIDsForCustomer(final Long customerID)
    {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
            // Same USER_ID to DC_USER_ID link as in getLoginIDsForAAARoleName. Logins with no
            // customer mapping are dropped.
            query.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
            query.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            return new ArrayList(values(get(query), "AaaLogin", "LOGIN_ID"));
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the logins of customer " + customerID, ex);
            return new ArrayList();
        }
    }

    /**
     * Returns the UMRole row of a login's first role mapping. Because of the INNER join, a mapping
     * that points to a missing UMRole gives null.
     */
    private static Row getUMRoleRow(final Long loginID)
    {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("UsersRoleMapping"));
            query.addJoin(new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("UsersRoleMapping", "*"));
            query.addSelectColumn(Column.getColumn("UMRole", "*"));
            query.setCriteria(new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            final DataObject dobj = get(query);
            return dobj.isEmpty() ? null : dobj.getFirstRow("UMRole");
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the role of " + loginID, ex);
            return null;
        }
    }

    public static String getRoleForUser(final Long loginID)
    {
        final Row row = getUMRoleRow(loginID);
        // Null when the login has no console role or the read fails.
        return row == null ? null : (String) row.get("UM_ROLE_NAME");
    }

    public static String getRoleForUser(final String userName)
    {
        // Resolves the name as a local login. For an unknown name, the role query runs with a null
        // login ID.
        return getRoleForUser(getLoginIdForUser(userName, null));
    }

    public static Long getRoleIdForUser(final Long loginID)
    {
        final Row row = getUMRoleRow(loginID);
        // The UM_ROLE_ID of the same first mapping that getRoleForUser reads.
        return row == null ? null : (Long) row.get("UM_ROLE_ID");
    }

    /**
     * ID of a console role, as text; null when there is no such role.
     */
    public static String getRoleID(final String roleName)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName, QueryConstants.EQUAL));
            // Returns the ID as text; for example, 1 becomes "1". This lets
            // isDefaultAdministratorRole compare it with role IDs passed in as strings.
            return dobj.isEmpty() ? null : String.valueOf(dobj.getFirstRow("UMRole").get("UM_ROLE_ID"));
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the role " + roleName, ex);
            return null;
        }
    }

    public static List<Long> getRoleIdsFromRoleName(final List<String> roleNames)
    {
        final List<Long> ids = new ArrayList<Long>();
        try {
            // Matches every given name with IN. The result follows the order rows are read, not
            // the order of the input, and names with no AaaRole row are simply left out.
            final DataObject dobj = SyMUtil.getPersistence().get("AaaRole", new Criteria(Column.getColumn("AaaRole", "NAME"), roleNames.toArray(), QueryConstants.IN));
            for (final Object id : values(dobj, "AaaRole", "ROLE_ID")) {
                ids.add((Long) id);
            }
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the roles " + roleNames, ex);
        }
        return ids;
    }

    public static boolean isDefaultAdministratorRole(final String roleID)
    {
        // Runs a UMRole read on every call. A null ID answers false without any read.
        return roleID != null && roleID.equals(getRoleID(ADMINISTRATOR_ROLE));
    }

    public static boolean isDefaultAdministratorRole(final Long roleID)
    {
        // Converts the Long to its decimal text; for example, 5L becomes "5". The comparison
        // itself is then done by the String overload.
        return roleID != null && isDefaultAdministratorRole(String.valueOf(roleID));
    }

    /**
     * Adds or updates the login's console role. When rows already exist, only the first one read
     * is changed, so the code expects one mapping per login.
     */
    public static void setRoleForUser(final Long loginID, final long roleID) throws Exception
    {
        final DataObject dobj = SyMUtil.getPersistence().get("UsersRoleMapping", new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
        if (dobj.isEmpty()) {
            final Row row = new Row("UsersRoleMapping");
            row.set("LOGIN_ID", loginID);
            row.set("UM_ROLE_ID", roleID);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        }
        else {
            final Row row = dobj.getFirstRow("UsersRoleMapping");
            row.set("UM_ROLE_ID", roleID);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
    }

    /**
     * Walks the criteria tree. A leaf has a column and is checked by its table alias, while a
     * compound criteria checks its left and right parts. For example, notSystem.and(customer
     * criteria) finds LoginUserCustomerMapping in its right leaf and returns true.
     */
    private static boolean refersTo(final Criteria criteria, final String table)
    {
        if (criteria == null) {
            return false;
        }
        if (criteria.getColumn() != null) {
            return table.equals(criteria.getColumn().getTableAlias());
        }
        return refersTo(criteria.getLeftCriteria(), table) || refersTo(criteria.getRightCriteria(), table);
    }

    /**
     * Builds one Hashtable per login for the user lists below. The customer join is added only
     * when the criteria refers to LoginUserCustomerMapping, since otherwise that table is not
     * needed.
     */
    private static ArrayList<Hashtable> getUsers(final Criteria criteria)
    {
        final ArrayList<Hashtable> users = new ArrayList<Hashtable>();
        try {
            final SelectQuery query = getLoginUserDetailsQuery();
            if (refersTo(criteria, "LoginUserCustomerMapping")) {
                query.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
            }
            final Criteria notSystem = new Criteria(Column.getColumn("AaaLogin", "NAME"), SYSTEM_USER_NAME, QueryConstants.NOT_EQUAL);
            // The system-user exclusion is always applied; any caller criteria is ANDed onto it.
            query.setCriteria(criteria == null ? notSystem : notSystem.and(criteria));
            final DataObject dobj = get(query);
            final Iterator rows = dobj.getRows("AaaLogin");
            while (rows.hasNext()) {
                final Row login = (Row) rows.next();
                final Hashtable user = new Hashtable();
                user.put("LOGIN_ID", login.get("LOGIN_ID"));
                user.put("USER_ID", login.get("USER_ID"));
                user.put("NAME", login.get("NAME"));
                user.put("DOMAINNAME", login.get("DOMAINNAME"));
                // Searches the DataObject already fetched, not the database, for this login's role
                // mapping.
                final Row mapping = dobj.getRow("UsersRoleMapping", new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), login.get("LOGIN_ID"), QueryConstants.EQUAL));
                // A Hashtable refuses null values, so UM_ROLE_ID is put only when a mapping row
                // exists, and UM_ROLE_NAME only when the role row was also found.
                if (mapping != null) {
                    final Row role = dobj.getRow("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), mapping.get("UM_ROLE_ID"), QueryConstants.EQUAL));
                    user.put("UM_ROLE_ID", mapping.get("UM_ROLE_ID"));
                    if (role != null) {
                        user.put("UM_ROLE_NAME", role.get("UM_ROLE_NAME"));
                    }
                }
                users.add(user);
            }
        }
        catch (final Exception ex) {
            // After a failure, the list holds only the users built before it.
            logger.log(Level.WARNING, "Cannot read the users", ex);
        }
        return users;
    }

    /**
     * Users with a login (LOGIN_ID, USER_ID, NAME, DOMAINNAME, UM_ROLE_ID, UM_ROLE_NAME).
     */
    public static ArrayList getDCUsers()
    {
        // With no criteria, the result is every login except the system user.
        return getUsers(null);
    }

    /**
     * Users matching the criteria, which may name the logins' customers (LoginUserCustomerMapping).
     */
    public static ArrayList getDCUsers(final Criteria criteria)
    {
        // The criteria may use any table that getLoginUserDetailsQuery joins, plus
        // LoginUserCustomerMapping.
        return getUsers(criteria);
    }

    public static ArrayList getUserListForRole(final String roleName)
    {
        // Filters on UMRole's name, so logins without a role mapping (UMRole is LEFT joined) never
        // match.
        return getUsers(new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName, QueryConstants.EQUAL));
    }

    public static ArrayList getDefaultAdministratorRoleUserList()
    {
        // Users whose console role is named "Administrator".
        return getUserListForRole(ADMINISTRATOR_ROLE);
    }

    public static ArrayList<Long> getAdminRoleUserIds()
    {
        final ArrayList<Long> ids = new ArrayList<Long>();
        for (final Object user : getDefaultAdministratorRoleUserList()) {
            // Each entry is one of getUsers' Hashtables, and USER_ID is read from it.
            ids.add((Long) ((Hashtable) user).get("USER_ID"));
        }
        return ids;
    }

    /**
     * AAA roles a console role grants, through its modules (UMRoleModuleRelation, UMModule).
     */
    public static List<Long> getRoleList(final String umRoleID)
    {
        // A non-numeric umRoleID makes Long.valueOf throw NumberFormatException. That exception is
        // caught, logged and leaves the list empty.
        final List<Long> ids = new ArrayList<Long>();
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("UMModule"));
            query.addJoin(new Join("UMModule", "UMRoleModuleRelation", new String[]{"UM_MODULE_ID"}, new String[]{"UM_MODULE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("UMModule", "*"));
            query.addSelectColumn(Column.getColumn("UMRoleModuleRelation", "*"));
            query.setCriteria(new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"), Long.valueOf(umRoleID), QueryConstants.EQUAL));
            // The ROLE_ID column of the modules linked to the console role: distinct AAA role IDs.
            for (final Object id : values(get(query), "UMModule", "ROLE_ID")) {
                ids.add((Long) id);
            }
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the roles of console role " + umRoleID, ex);
        }
        return ids;
    }

    /**
     * Home page summary group of a console role; null when it has none.
     */
    public static Object getSummaryGroupID(final String umRoleID)
    {
        try {
            // A non-numeric ID fails in Long.valueOf and is answered with null.
            final DataObject dobj = SyMUtil.getPersistence().get("RoleSummaryGroupMapping", new Criteria(Column.getColumn("RoleSummaryGroupMapping", "UM_ROLE_ID"), Long.valueOf(umRoleID), QueryConstants.EQUAL));
            return dobj.isEmpty() ? null : dobj.getFirstRow("RoleSummaryGroupMapping").get("SUMMARYGROUP_ID");
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the summary group of role " + umRoleID, ex);
            return null;
        }
    }

    /**
     * Customers a user of a console role manages: every customer for the administrator role,
     * else those chosen (IDs separated by commas).
     */
    public static String getCustomerIdListForRole(final String umRoleID, final String chosenCustomerIDs)
    {
        // A non-administrator role gets the chosen IDs back unchanged. The administrator role gets
        // every CustomerInfo ID; for example, customers 1, 2 and 3 give "1,2,3", and no customers
        // give "".
        if (!isDefaultAdministratorRole(umRoleID)) {
            return chosenCustomerIDs;
        }
        try {
            final StringBuilder ids = new StringBuilder();
            for (final Object id : values(SyMUtil.getPersistence().get("CustomerInfo", (Criteria) null), "CustomerInfo", "CUSTOMER_ID")) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            return ids.toString();
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the customers", ex);
            // On a failed read, falls back to the chosen IDs.
            return chosenCustomerIDs;
        }
    }

    /**
     * True when an administrator other than the given login exists.
     */
    public static boolean isOtherAdministrotorAvailable(final String userName, final String domainName)
    {
        // If the user is unknown, loginID is null and equals(null) is false, so any administrator
        // counts as "other". The loop returns true at the first administrator whose login differs.
        final Long loginID = getLoginIdForUser(userName, domainName);
        for (final Object user : getDefaultAdministratorRoleUserList()) {
            if (!((Hashtable) user).get("LOGIN_ID").equals(loginID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The INNER join keeps only roles that have an AaaRoleEdition row. Criteria is optional; null
     * means every such role.
     */
    private static SelectQuery getEnterpriseRoleQuery(final Criteria criteria)
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaRole"));
        query.addJoin(new Join("AaaRole", "AaaRoleEdition", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaRole", "*"));
        query.addSelectColumn(Column.getColumn("AaaRoleEdition", "*"));
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        return query;
    }

    /**
     * Feature roles of the editions (AaaRole with AaaRoleEdition), those matching when given.
     */
    public static List<String> getEnterpriseRoleNames(final Criteria criteria) throws Exception
    {
        final List<String> names = new ArrayList<String>();
        // Distinct role names; failures propagate.
        for (final Object name : values(get(getEnterpriseRoleQuery(criteria)), "AaaRole", "NAME")) {
            names.add((String) name);
        }
        return names;
    }

    public static List<Long> getEnterpriseRoleIds(final Criteria criteria) throws Exception
    {
        final List<Long> ids = new ArrayList<Long>();
        // Distinct role IDs; failures propagate.
        for (final Object id : values(get(getEnterpriseRoleQuery(criteria)), "AaaRole", "ROLE_ID")) {
            ids.add((Long) id);
        }
        return ids;
    }

    /**
     * Authorizes every feature role of the editions for every user account that lacks it.
     */
    public static void mapEnterpriseRoleForExistingUsers()
    {
        // Works in memory. It reads all accounts and all existing grants of the feature roles
        // once, then checks each account and role pair against those grants and queues the missing
        // ones. When there are no feature roles, granted stays null, but the inner loop never
        // runs, so it is never read.
        try {
            final List<Long> roleIDs = getEnterpriseRoleIds(null);
            final DataObject accounts = SyMUtil.getPersistence().get("AaaAccount", (Criteria) null);
            final DataObject granted = roleIDs.isEmpty() ? null : SyMUtil.getPersistence().get("AaaAuthorizedRole", new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), roleIDs.toArray(), QueryConstants.IN));
            // A fresh container that holds only the rows to be added.
            final DataObject added = new com.adventnet.persistence.WritableDataObject();
            for (final Object accountID : values(accounts, "AaaAccount", "ACCOUNT_ID")) {
                for (final Long roleID : roleIDs) {
                    final Criteria held = new Criteria(Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), accountID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), roleID, QueryConstants.EQUAL));
                    if (granted.getRow("AaaAuthorizedRole", held) == null) {
                        final Row row = new Row("AaaAuthorizedRole");
                        row.set("ACCOUNT_ID", accountID);
                        row.set("ROLE_ID", roleID);
                        added.addRow(row);
                    }
                }
            }
            // Adds everything in one call, and only when at least one grant is missing. A failure
            // anywhere before this point adds nothing.
            if (!added.isEmpty()) {
                SyMUtil.getPersistence().add(added);
            }
        }
        catch (final Exception ex) {
            logger.log(Level.SEVERE, "Cannot map the feature roles to the users", ex);
        }
    }

    /**
     * Looks up every feature role and removes its grants from all accounts.
     */
    public static void deleteEnterpriseRoleForExistingUsers()
    {
        try {
            deleteEnterpriseRoleForExistingUsers(getEnterpriseRoleIds(null));
        }
        catch (final Exception ex) {
            logger.log(Level.SEVERE, "Cannot remove the feature roles from the users", ex);
        }
    }

    public static void deleteEnterpriseRoleForExistingUsers(final List<Long> roleIDs)
    {
        try {
            // A null or empty list deletes nothing, which avoids running an IN condition with no
            // values.
            if (roleIDs != null && !roleIDs.isEmpty()) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), roleIDs.toArray(), QueryConstants.IN));
            }
        }
        catch (final Exception ex) {
            logger.log(Level.SEVERE, "Cannot remove the roles " + roleIDs + " from the users", ex);
        }
    }

    // ---------------------------------------------------------------- contact, profile, settings

    private static Row getContactRow(final Long userID)
    {
        // Returns the first AaaContactInfo row linked to the user, or null when there is none or
        // the read fails.
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUserContactInfo"));
            query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
            query.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
            query.setCriteria(new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), userID, QueryConstants.EQUAL));
            final DataObject dobj = get(query);
            return dobj.isEmpty() ? null : dobj.getFirstRow("AaaContactInfo");
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Cannot read the contact of " + userID, ex);
            return null;
        }
    }

    /**
     * Contact details of a user (the AaaContactInfo columns); empty when none are kept.
     */
    public static Properties getContactInfoProp(final Long userID)
    {
        final Row row = getContactRow(userID);
        // Empty Properties rather than null when no contact row is found.
        return row == null ? new Properties() : SyMUtil.getRowAsProp(row);
    }

    /**
     * Contact details of a user with the user's name; without the personal details when
     * they are being removed.
     */
    public static HashMap getUserContactProps(final Long userID, final boolean withoutPersonalData)
    {
        final HashMap props = new HashMap();
        props.put("USER_ID", userID);
        final Row login = getLoginRow(userCriteria(userID));
        // USER_NAME is the login NAME found by USER_ID; a HashMap accepts the null when no login
        // exists.
        props.put("USER_NAME", login == null ? null : login.get("NAME"));
        // With withoutPersonalData true, only USER_ID and USER_NAME are returned.
        if (!withoutPersonalData) {
            props.putAll(getContactInfoProp(userID));
        }
        return props;
    }

    /** The user's contact details together with the further personal data (userDelPII) to be removed with them. */
    public static HashMap getUserContactProps(final Long userID, final HashMap userDelPII)
    {
        // The entries of userDelPII are put last, so they replace any contact detail that has the
        // same key.
        final HashMap props = getUserContactProps(userID, false);
        if (userDelPII != null) {
            props.putAll(userDelPII);
        }
        return props;
    }

    public static String getUserEmailID(final Long userID)
    {
        final Row row = getContactRow(userID);
        // The EMAILID column of the user's first contact row, or null.
        return row == null ? null : (String) row.get("EMAILID");
    }

    /**
     * Locale the user chose (LANGUAGE_CODE and COUNTRY_CODE of AaaUserProfile).
     */
    public static Locale getUserLocaleFromDB(final Long loginID) throws Exception
    {
        // An unknown login gives a null userID, so the profile query is then run with a null
        // USER_ID.
        final Long userID = getUserIdForLoginId(loginID);
        final DataObject dobj = SyMUtil.getPersistence().get("AaaUserProfile", new Criteria(Column.getColumn("AaaUserProfile", "USER_ID"), userID, QueryConstants.EQUAL));
        // Falls back to the JVM default locale when there is no profile or no language code.
        if (dobj.isEmpty() || dobj.getFirstRow("AaaUserProfile").get("LANGUAGE_CODE") == null) {
            return Locale.getDefault();
        }
        final Row row = dobj.getFirstRow("AaaUserProfile");
        final Object country = row.get("COUNTRY_CODE");
        // A missing country becomes ""; for example, language "fr" with no country gives
        // Locale("fr", "").
        return new Locale((String) row.get("LANGUAGE_CODE"), country == null ? "" : (String) country);
    }

    private static String getCurrentUserSetting(final String column, final String defaultValue)
    {
        try {
            // Reads the current user's UserSettings row, using the user ID from the auth API.
            final Row row = SyMUtil.getUserAccountSettings(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            final Object value = row == null ? null : row.get(column);
            // A missing row, a null value, an empty value or any exception all give the default,
            // and nothing is logged.
            return value == null || value.toString().isEmpty() ? defaultValue : value.toString();
        }
        catch (final Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Date pattern the current user reads dates in (DATE_FORMAT of UserSettings).
     */
    public static String getUserDateFormat()
    {
        // Falls back to the pattern "MMM d, yyyy" when the user has no DATE_FORMAT.
        return getCurrentUserSetting("DATE_FORMAT", "MMM d, yyyy");
    }

    public static String getUserTimeFormat()
    {
        // The fallback "hh:mm a" is a 12-hour clock with an AM/PM marker.
        return getCurrentUserSetting("TIME_FORMAT", "hh:mm a");
    }

    /**
     * Sets one column of a user's settings row.
     */
    public static void updateUserSettings(final Long userID, final String column, final String value) throws Exception
    {
        // The row carries only the key and the one column; SyMUtil.addOrUpdateUserAccountSettings
        // receives this partial row.
        final Row row = new Row("UserSettings");
        row.set("USER_ACCOUNT_ID", userID);
        row.set(column, value);
        SyMUtil.addOrUpdateUserAccountSettings(row);
    }

    /**
     * Keeps a value about a user (key written userID_NAME) in the server cache.
     */
    public static void updateUserDataInCache(final String key, final Object value)
    {
        // Read, change and write back: the whole map is stored again under one cache name, so
        // every user's values share that entry. A missing cache entry starts a new map.
        HashMap data = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(USER_DATA_CACHE);
        if (data == null) {
            data = new HashMap();
        }
        data.put(key, value);
        ApiFactoryProvider.getCacheAccessAPI().putCache(USER_DATA_CACHE, data);
    }

    /**
     * Gives a login a new REST API key (APIKeyDetails of service 301), replacing the one it had:
     * APIKEY holds the key in Base64, the form that the user's details decode.
     */
    public static String addOrUpdateAPIKeyForLoginId(final Long loginID) throws DataAccessException
    {
        // The key is a random UUID in upper case: 36 characters including hyphens.
        final String apiKey = UUID.randomUUID().toString().toUpperCase();
        // Only the Base64 of the key's UTF-8 bytes is stored; 36 bytes encode to 48 characters.
        final String stored = Base64.getEncoder().encodeToString(apiKey.getBytes(StandardCharsets.UTF_8));
        final DataObject dobj = SyMUtil.getPersistence().get("APIKeyDetails", new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), loginID, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), REST_API_SERVICE, QueryConstants.EQUAL)));
        // Adds a row when the login has no REST key yet. Otherwise it overwrites the first
        // matching row, so the old key stops matching.
        if (dobj.isEmpty()) {
            final Row row = new Row("APIKeyDetails");
            row.set("LOGIN_ID", loginID);
            row.set("SERVICE_TYPE", REST_API_SERVICE);
            row.set("APIKEY", stored);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        }
        else {
            final Row row = dobj.getFirstRow("APIKeyDetails");
            row.set("APIKEY", stored);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
        // The caller gets the plain key; the stored form is the encoded one.
        return apiKey;
    }
}
