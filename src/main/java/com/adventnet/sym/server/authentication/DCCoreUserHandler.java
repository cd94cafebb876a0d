/*
 * Resolves login, user and super-admin identities and keeps track of which computers each
 * technician may manage, using mapping rows in persistence tables. A technician's scope is stored
 * as custom-group or remote-office mappings. setCustomGroupForUser and setRemoteOfficeForUser
 * expand these into one UserResourceMapping row per member computer, which checks such as
 * isUserManagingComputer and getLoginBasedDomains later read. addUserInDCCoreTables and
 * updateUserInDCCoreTables run the add and modify flows; an update deletes all existing mappings
 * before the setters write new ones. Role helpers attach or strip AaaAuthorizedRole rows by role
 * name, and the handle*Listeners methods pack UserEvent objects for registered listeners.
 */
package com.adventnet.sym.server.authentication;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Extends DMUserHandler, which supplies logger and helpers used here such as isUserInRole,
 * isUserManagingAllComputers, getDCUserID, getRoleIdForUser and setRoleForUser. Six members are
 * instance methods: the add and update flows, the two DCLoginExtn writers, setCustomGroupForUser
 * and deleteUserCGAndResourceMapping. Every other member is static. Most lookups log a failure and
 * return null, false or an empty collection instead of throwing, so callers must tell "nothing
 * found" apart from "lookup failed" only by the log.
 */
public class DCCoreUserHandler extends DMUserHandler {

    public static final String IT_ASSET_MANAGER_ROLE = "IT Asset Manager";
    public static final String AUDITOR_ROLE = "Auditor";

    /**
     * Looks up the AaaLogin row for the user and returns its LOGIN_ID. Returns null when no row
     * matches or when any exception is raised. If the inherited isUserInRole reports that this
     * login holds Patch_Edition_Role, the real login ID is replaced by getDummyTechId(), so
     * callers in that edition get that ID rather than the user's own login.
     */
    public static Long getLoginIDForUserID(Long userID) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin", criteria);
            if (dataObject.isEmpty()) {
                return null;
            }
            // getRow takes a single AaaLogin row; if several logins share the user ID, only that
            // one is considered.
            Row aaaLoginRow = dataObject.getRow("AaaLogin");
            Long loginID = (Long) aaaLoginRow.get("LOGIN_ID");
            if (isUserInRole(loginID, "Patch_Edition_Role")) {
                loginID = getDummyTechId();
            }
            return loginID;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting LoginIDs for userID : ", e);
            return null;
        }
    }

    /**
     * Returns LOGIN_ID from the first DCSuperAdmin row. If the table has no row, reading it fails
     * inside the try, the failure is logged, and the still-null value is returned. The table is
     * queried again on every call; nothing is cached.
     */
    public static Long getSuperAdminLoginID() {
        Long superAdminLoginID = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("DCSuperAdmin"));
            sq.addSelectColumn(new Column(null, "*"));
            DataObject dataObj = SyMUtil.getPersistence().get(sq);
            Row r = dataObj.getFirstRow("DCSuperAdmin");
            superAdminLoginID = (Long) r.get("LOGIN_ID");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting super admin login ID :", e);
        }
        return superAdminLoginID;
    }

    /**
     * Same lookup as getSuperAdminLoginID, but inner-joined to AaaLogin so the USER_ID of that
     * login can be read. A super-admin login with no matching AaaLogin row is dropped by the join
     * and gives null.
     */
    public static Long getSuperAdminUserID() {
        Long superAdminUserID = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("DCSuperAdmin"));
            sq.addSelectColumn(new Column(null, "*"));
            Join adminUserJoin = new Join("DCSuperAdmin", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
            sq.addJoin(adminUserJoin);
            DataObject dataObj = SyMUtil.getPersistence().get(sq);
            Row r = dataObj.getFirstRow("AaaLogin");
            superAdminUserID = (Long) r.get("USER_ID");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting super admin user id :", e);
        }
        return superAdminUserID;
    }

    /**
     * True only when a super-admin login exists and equals loginID. A null loginID, a missing
     * DCSuperAdmin row or a failed query all give false. Each call runs a fresh query through
     * getSuperAdminLoginID.
     */
    public static boolean isSuperAdminLoginID(Long loginID) {
        boolean superUser = false;
        try {
            Long superAdminLoginID = getSuperAdminLoginID();
            if ((superAdminLoginID != null) && superAdminLoginID.equals(loginID)) {
                superUser = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking super admin by login ID :", e);
        }
        return superUser;
    }

    /**
     * User-ID counterpart of isSuperAdminLoginID, built on getSuperAdminUserID; a null argument or
     * an absent super admin gives false.
     */
    public static boolean isSuperAdminUserID(Long userID) {
        boolean superUser = false;
        try {
            Long superAdminUserID = getSuperAdminUserID();
            if ((superAdminUserID != null) && superAdminUserID.equals(userID)) {
                superUser = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking super admin by user ID :", e);
        }
        return superUser;
    }

    public static DataObject getLoginDO(String userName, String domainName) {
        // Null or the literal text "null" in any case becomes "-", the domain value that
        // getLoginDetails treats as no domain. Example: getLoginDO("admin", null) matches NAME =
        // admin and DOMAINNAME = "-".
        domainName = (domainName != null && !domainName.equalsIgnoreCase("null")) ? domainName : "-";
        Criteria criteria = new Criteria(new Column("AaaLogin", "NAME"), userName, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL));
        return getLoginDO(criteria);
    }

    /**
     * Starts from the inherited getLoginUserDetailsQuery and left-joins DCLoginExtn, so logins
     * without an extension row are still returned, with empty extension columns. Returns null, not
     * an empty DataObject, when anything throws, so callers must check for null before calling
     * isEmpty.
     */
    public static DataObject getLoginDO(Criteria criteria) {
        try {
            SelectQuery selectQuery = getLoginUserDetailsQuery();
            selectQuery.addSelectColumn(Column.getColumn("DCLoginExtn", "*"));
            Join loginExtnJoin = new Join("AaaLogin", "DCLoginExtn", new String[]{"LOGIN_ID"},
                    new String[]{"LOGIN_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(loginExtnJoin);
            // The caller's criteria is set before getActiveUsersCriteria runs, and the query that
            // method returns is the one executed; setting criteria afterwards could overwrite what
            // it added.
            selectQuery.setCriteria(criteria);
            selectQuery = ApiFactoryProvider.getAuthUtilAccessAPI().getActiveUsersCriteria(selectQuery);
            DataObject loginDO = DataAccess.get(selectQuery);
            return loginDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in handling getLoginDO", ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns NAME, DOMAINNAME, USER_ID and LOGIN_ID from the first matching AaaLogin row. The map
     * is empty when getLoginDO returns null or nothing, or when reading the row fails. Callers
     * therefore get a map in every case and must test for missing keys rather than for null.
     */
    public static Map<String, Object> getLoginDetails(Long loginID) {
        Map<String, Object> loginDetails = new HashMap<String, Object>();
        Criteria criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        DataObject loginDO = getLoginDO(criteria);
        try {
            if ((loginDO != null) && !loginDO.isEmpty()) {
                Row loginRow = loginDO.getFirstRow("AaaLogin");
                String domainName = (String) loginRow.get("DOMAINNAME");
                // Null, empty and "-" domains are all reported as null. A local account stored
                // with "-" therefore comes back with DOMAINNAME mapped to null, which reverses the
                // normalisation in getLoginDO.
                domainName = (domainName != null && !domainName.isEmpty()) && !domainName.equalsIgnoreCase("-") ? domainName : null;
                loginDetails.put("NAME", loginRow.get("NAME"));
                loginDetails.put("DOMAINNAME", domainName);
                loginDetails.put("USER_ID", loginRow.get("USER_ID"));
                loginDetails.put("LOGIN_ID", loginRow.get("LOGIN_ID"));

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getLoginDetails", ex);
        }
        return loginDetails;
    }

    /**
     * Fetches one user's login and contact-mapping columns by name and domain, copying each
     * non-null column value into a Properties object. Returns null when no login matches or the
     * query fails, and a populated Properties otherwise.
     */
    public static Properties getUserInfo(String userName, String domainName) {

        logger.log(Level.WARNING, "userName {0} ", userName);
        // Same null and "null" handling as getLoginDO. The domain is then also passed to
        // SoMADUtil.getManagedDomain, so the login may match either the domain as given or the
        // name returned for it.
        domainName = (domainName != null && !domainName.equalsIgnoreCase("null")) ? domainName : "-";
        String domainNBName =  (domainName == null)  ? null : SoMADUtil.getInstance().getManagedDomain(domainName );
        Properties prop = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            selectQuery.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column(null, "*"));
            Criteria userCriteria = new Criteria(new Column("AaaLogin", "NAME"), userName, QueryConstants.EQUAL);
            Criteria domainCriteria = new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false);
            Criteria domainNBCriteria = new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainNBName, QueryConstants.EQUAL, false);
            // The two domain criteria are OR-ed and then AND-ed with the name, giving NAME = user
            // AND (DOMAINNAME = given OR DOMAINNAME = resolved).
            domainCriteria = domainCriteria.or(domainNBCriteria);
            Criteria criteria = userCriteria.and(domainCriteria);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Only one row of each table is copied. If several logins match, for example under
            // both domain spellings, which one is used depends on the order of the rows read.
            if (dataObject.size("AaaLogin") > 0) {
                prop = new Properties();
                Row aaaLoginRow = dataObject.getRow("AaaLogin");
                Iterator itr = aaaLoginRow.getColumns().iterator();
                while (itr.hasNext()) {
                    String colName = (String) itr.next();
                    Object val = aaaLoginRow.get(colName);
                    // Properties is a Hashtable and rejects null values, which is why null columns
                    // are skipped rather than stored.
                    if (val != null) {
                        prop.put(colName, aaaLoginRow.get(colName));
                    }

                }
                // The AaaUserContactInfo row is copied next. A column present in both rows, such
                // as USER_ID, is written twice with the same joined value.
                Row aaaContactInfoRow = dataObject.getRow("AaaUserContactInfo");
                itr = aaaContactInfoRow.getColumns().iterator();
                while (itr.hasNext()) {
                    String colName = (String) itr.next();
                    Object val = aaaContactInfoRow.get(colName);
                    if (val != null) {
                        prop.put(colName, aaaContactInfoRow.get(colName));
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while get  the getContactInfoProp :", exp);
        }
        return prop;
    }

    /**
     * Adds one UserCustomGroupMapping row for each ID in cgList. It also adds one
     * UserResourceMapping row for each computer that belongs to those groups. All rows are saved
     * in a single update at the end. Nothing is written when cgList is null or empty. The method
     * only adds rows; it never removes earlier mappings, which is why updateUserInDCCoreTables
     * deletes them first. Any exception is passed back to the caller.
     */
    public void setCustomGroupForUser(Long loginId, String[] cgList) throws Exception {
        try {
            if (cgList == null || cgList.length == 0) {
                return;
            }
            WritableDataObject dobj = new WritableDataObject();
            // Mapping rows are queued for every listed ID, including IDs that the type filter
            // below leaves out of the resource expansion.
            for (int i = 0; i < cgList.length; i++) {
                Row userCustomGroupMapping = new Row("UserCustomGroupMapping");
                userCustomGroupMapping.set("LOGIN_ID", loginId);
                userCustomGroupMapping.set("GROUP_RESOURCE_ID", cgList[i]);
                dobj.addRow(userCustomGroupMapping);
            }
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("CustomGroup"));
            // The inner join to CustomGroupMemberRel means a group with no members contributes no
            // resource rows, although its own mapping row is still written.
            Join customGroupJoin = new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN);
            sq.addJoin(customGroupJoin);
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cgList, QueryConstants.IN);
            //Type of CG should be Manual only 
            Criteria computerCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
            criteria = criteria.and(computerCriteria);
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            DataObject cgResDo = SyMUtil.getPersistence().get(sq);
            //Save Automatically all the resources to UserResMapping
            if (!cgResDo.isEmpty()) {
                //Iterate through the CustomGroup resources
                Iterator ite = cgResDo.getRows("CustomGroupMemberRel");
                while (ite.hasNext()) {
                    Row rowList = (Row) ite.next();
                    Object resObj = rowList.get("MEMBER_RESOURCE_ID");
                    Row userResourceMapping = new Row("UserResourceMapping");
                    userResourceMapping.set("LOGIN_ID", loginId);
                    userResourceMapping.set("RESOURCE_ID", resObj);
                    // getRow with a template row finds an already-queued row with the same
                    // LOGIN_ID and RESOURCE_ID. A computer in two selected groups is therefore
                    // queued only once. Example: groups A={1,2} and B={2,3} give resource rows 1,
                    // 2 and 3.
                    Row temp = dobj.getRow("UserResourceMapping", userResourceMapping);
                    if (temp == null) {
                        dobj.addRow(userResourceMapping);
                    }
                }
            }
            // Only the newly added rows are in this writable object, so the update amounts to a
            // batch insert.
            SyMUtil.getPersistence().update(dobj);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Clears every custom-group, remote-office and resource mapping for the login with three
     * separate deletes. An exception from any delete propagates and skips the deletes after it.
     * For example, if the office delete fails, the resource rows remain.
     */
    protected void deleteUserCGAndResourceMapping(Long loginID) throws Exception {
        try {
            Criteria cgMapCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            Criteria roMapCriteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            Criteria resourceMapCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(cgMapCriteria);
            SyMUtil.getPersistence().delete(roMapCriteria);
            SyMUtil.getPersistence().delete(resourceMapCriteria);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Remote-office counterpart of setCustomGroupForUser. It writes a UserRemoteOfficeMapping row
     * for each office ID, then a UserResourceMapping row for each distinct member in
     * BranchMemberResourceRel. There is no type filter here, so every member resource of the
     * listed offices is mapped. Nothing is written for a null or empty roList.
     */
    public static void setRemoteOfficeForUser(Long loginId, String[] roList) throws Exception {
        try {
            if (roList == null || roList.length == 0) {
                return;
            }
            WritableDataObject dobj = new WritableDataObject();
            for (int i = 0; i < roList.length; i++) {
                Row userRemoteOfficeMapping = new Row("UserRemoteOfficeMapping");
                userRemoteOfficeMapping.set("LOGIN_ID", loginId);
                userRemoteOfficeMapping.set("BRANCH_OFFICE_ID", roList[i]);
                dobj.addRow(userRemoteOfficeMapping);
            }

            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            Criteria criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), roList, QueryConstants.IN);
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            DataObject roResDo = SyMUtil.getPersistence().get(sq);
            //Save Automatically all the resources to UserResMapping
            if (!roResDo.isEmpty()) {
                //Iterate through the Remote Office resources
                Iterator ite = roResDo.getRows("BranchMemberResourceRel");
                while (ite.hasNext()) {
                    Row rowList = (Row) ite.next();
                    Object resObj = rowList.get("RESOURCE_ID");
                    Row userResourceMapping = new Row("UserResourceMapping");
                    userResourceMapping.set("LOGIN_ID", loginId);
                    userResourceMapping.set("RESOURCE_ID", resObj);
                    // Same de-duplication as the custom-group path: a resource listed under two
                    // selected offices is queued once.
                    Row temp = dobj.getRow("UserResourceMapping", userResourceMapping);
                    if (temp == null) {
                        dobj.addRow(userResourceMapping);
                    }
                }
            }
            SyMUtil.getPersistence().update(dobj);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Shorthand for the full overload with forUACPage false and no domain filter.
     */
    public static List getUserMappingCG(Long loginID) {
        return getUserMappingCG(loginID, Boolean.FALSE);
    }

    /**
     * Shorthand for the full overload with no domain filter.
     */
    public static List getUserMappingCG(Long loginID, boolean forUACPage) {
        return getUserMappingCG(loginID, forUACPage, null);
    }

    /**
     * Returns computer-type custom groups with GROUP_CATEGORY 1 or 5 as Hashtables keyed
     * CUSTOM_GP_ID, CUSTOM_GP_NAME and CUSTOM_GP_DOMAIN. Results are sorted by NetBIOS domain and
     * then by name. A non-empty domainName keeps only groups in that domain. Returns null rather
     * than an empty list when nothing matches or on failure.
     */
    public static List getUserMappingCG(Long loginID, boolean forUACPage, String domainName) {
        List customGpList = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource"));
            Join join = new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER, QueryConstants.EQUAL);
            Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[]{1, 5}, QueryConstants.IN);
            if (domainName != null && !domainName.equals("")) {
                Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
                criteria = criteria.and(domainCri);
            }
            criteria = criteria.and(cri);
            sq.addJoin(join);
            // Only a user who manages all computers, and only outside the UAC page, skips the user
            // join and sees every matching group. forUACPage true forces the join, so the page
            // lists just the groups actually assigned to the login.
            if (!isUserManagingAllComputers(loginID) || forUACPage) {
                //Get all computers for a list of CG's the user is having access to
                Join userJoin = new Join("Resource", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(userJoin);
                Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria);
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), true);
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            // The index argument fixes sort priority: domain first, then name. Example: (B,x),
            // (A,z), (A,y) come back as (A,y), (A,z), (B,x).
            sq.addSortColumn(sortColumn, 0);
            sq.addSortColumn(sortCol, 1);
            DataObject cgResDo = SyMUtil.getPersistence().get(sq);
            if (!cgResDo.isEmpty() && cgResDo.containsTable("Resource")) {
                customGpList = new ArrayList();
                Iterator iterator = cgResDo.getRows("Resource");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // Hashtable refuses null values, so a group resource with a null name or
                    // domain would throw here and end in the catch, returning null.
                    Hashtable customGpHash = new Hashtable();
                    customGpHash.put("CUSTOM_GP_ID", row.get("RESOURCE_ID"));
                    customGpHash.put("CUSTOM_GP_NAME", row.get("NAME"));
                    customGpHash.put("CUSTOM_GP_DOMAIN", row.get("DOMAIN_NETBIOS_NAME"));
                    customGpList.add(customGpHash);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return customGpList;
    }

    /**
     * True when the login has at least one mapping to a computer-type custom group. Mappings to
     * groups of any other type are ignored by the join criteria. Errors give false.
     */
    public static boolean isUserMappedWithCustomGroup(Long loginID) {
        boolean isMapped = false;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Join customGroupJoin = new Join("UserCustomGroupMapping", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(customGroupJoin);
            Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            Criteria groupTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
            query.setCriteria(userCriteria.and(groupTypeCriteria));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj.isEmpty()) {
                return isMapped;
            }
            isMapped = Boolean.TRUE;
            return isMapped;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isUserMappedWithCustomGroup() method ", e);
            return isMapped;
        }
    }

    /**
     * True when any UserRemoteOfficeMapping row exists for the login; errors give false.
     */
    public static boolean isUserMappedWithRO(Long loginID) {
        boolean isMapped = false;
        try {
            Criteria userCriteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("UserRemoteOfficeMapping", userCriteria);
            if (dobj.isEmpty()) {
                return isMapped;
            }
            isMapped = Boolean.TRUE;
            return isMapped;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isUserMappedWithCustomGroup() method ", e);
            return isMapped;
        }
    }

    /**
     * Shorthand for the two-argument overload with forUACPage false.
     */
    public static List getUserMappingRO(Long loginID) {
        return getUserMappingRO(loginID, Boolean.FALSE);
    }

    /**
     * Lists the remote offices visible to the login, sorted by office name, as Hashtables built by
     * constructUserHashFromBranchDO. Without the join and criteria every office is returned. That
     * happens only for an all-computers user outside the UAC page. Returns null when nothing
     * matches or on failure.
     */
    public static List getUserMappingRO(Long loginID, boolean forUACPage) {
        List roList = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            if (!isUserManagingAllComputers(loginID) || forUACPage) {
                //Get all computers of a RO the user is having access to
                Join join = new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
                sq.addJoin(join);
                Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
            }
            sq.addSelectColumn(Column.getColumn(null, "*"));
            SortColumn sortCol = new SortColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), true);
            sq.addSortColumn(sortCol, 0);
            DataObject branOffDo = SyMUtil.getPersistence().get(sq);
            if (!branOffDo.isEmpty() && branOffDo.containsTable("BranchOfficeDetails")) {
                roList = constructUserHashFromBranchDO(branOffDo);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list of user IDs", e);
        }
        return roList;
    }

    /**
     * Converts each BranchOfficeDetails row into a Hashtable keyed REMOTE_OFF_ID, CUSTOMER_ID,
     * REMOTE_OFF_NAME, agentLoc and hasDS, keeping row order. Because Hashtable rejects nulls, a
     * row with any of these columns null throws NullPointerException to the caller.
     */
    public static List constructUserHashFromBranchDO(DataObject branOffDo) throws DataAccessException {
        List roList = new ArrayList();
        Iterator iterator = branOffDo.getRows("BranchOfficeDetails");
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            Hashtable customGpHash = new Hashtable();
            customGpHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
            customGpHash.put("CUSTOMER_ID", row.get("CUSTOMER_ID"));
            customGpHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
            customGpHash.put("agentLoc", row.get("AGENT_ARC_LOC"));
            customGpHash.put("hasDS", row.get("HAS_MASTERAGENT"));
            roList.add(customGpHash);
        }
        return roList;
    }

    /**
     * Collects the LOGIN_ID of each user returned by the inherited getUserListForRole for
     * Administrator, in the order given. An empty role yields an empty list.
     */
    public static ArrayList getDefaultAdministratorRoleLoginID() {
        ArrayList<Hashtable> usersList = getUserListForRole("Administrator");
        ArrayList returnList = new ArrayList();
        for (int i = 0; i < usersList.size(); i++) {
            Object loginId = usersList.get(i).get("LOGIN_ID");
            returnList.add(loginId);
        }
        return returnList;
    }

    /**
     * Returns distinct NetBIOS domain names in ascending order, with nulls dropped. A login in the
     * All_Managed_Computer role gets every domain resource with RESOURCE_TYPE 5 whose
     * ManagedDomain row has HAS_MANAGED_COMPUTERS true. Any other login gets the domains of the
     * resources mapped to it in UserResourceMapping.
     */
    public static List getLoginBasedDomains(Long loginID) {
        List domainNameList = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

            if (isUserInRole(loginID, "All_Managed_Computer")) {
                query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(5), QueryConstants.EQUAL);
                Criteria hasMCCri = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), true, QueryConstants.EQUAL);
                resTypeCri = resTypeCri.and(hasMCCri);
                query.setCriteria(resTypeCri);
            } else {
                query.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria cri = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                query.setCriteria(cri);
            }
            SortColumn orderbyDomain = new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), true);
            query.addSortColumn(orderbyDomain);
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            // Only DOMAIN_NETBIOS_NAME is selected, so DISTINCT collapses the many resources of
            // one domain into a single name.
            query.setDistinct(true);
            // The SQL string is generated only for the FINE log line; the query object itself is
            // what runs.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(query);

            logger.log(Level.FINE, "FETCHING LOGIN BASED DOMAIN NAME" + sQuery);
            // A raw connection and a DataSet cursor are used here, so both are closed in finally.
            // On an exception the list keeps whatever names were read before it.
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                String value = (String) ds.getValue("DOMAIN_NETBIOS_NAME");
                if (value != null) {
                    domainNameList.add(value);
                }

            }
            logger.log(Level.FINE, "Print domain Name List" + domainNameList.toString());

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in Domain Name list :", e);
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while closing connection", ex);
            }
        }
        return domainNameList;
    }

    /**
     * For an all-computers user, returns getRealManagedDomains. Otherwise it returns the managed
     * domains whose NetBIOS name appears in getUserMappingDomainNameList. The list is then sorted
     * by DOMAIN_NETBIOS_NAME. Returns null if the lookup fails before a list is assigned.
     */
    public static List getUserMappingDomainName(Long loginID) {
        List domainList = null;
        try {
            if (isUserManagingAllComputers(loginID)) {
                domainList = SoMHandler.getInstance().getRealManagedDomains();
            } else {
                List domainNameList = getUserMappingDomainNameList(loginID);
                Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNameList.toArray(), QueryConstants.IN, java.lang.Boolean.FALSE);
                domainList = SoMHandler.getInstance().getAllManagedDomains(criteria);
            }
            if (domainList != null && !domainList.isEmpty()) {
                // The comparator casts each name to String and calls compareTo, so an entry with
                // no name throws. Collections.sort leaves the list in its original order when
                // sorting fails, and that list is then returned after the log.
                Collections.sort(domainList, new Comparator<Properties>() {
                    @Override
                    public int compare(Properties p1, Properties p2) {
                        return ((String) p1.get("DOMAIN_NETBIOS_NAME")).compareTo((String) p2.get("DOMAIN_NETBIOS_NAME"));
                    }
                });
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return domainList;
    }

    /**
     * Same as getUserMappingDomainName except for two points. The all-computers branch calls
     * getAllManagedDomains with a null criteria instead of getRealManagedDomains. The list also
     * starts empty rather than null, so a failure before assignment returns an empty list.
     */
    public static List getUserMappingDomain(Long loginID) {
        List domainList = new ArrayList();
        try {
            if (isUserManagingAllComputers(loginID)) {
                domainList = SoMHandler.getInstance().getAllManagedDomains((Criteria)null);
            } else {
                List domainNameList = getUserMappingDomainNameList(loginID);
                Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNameList.toArray(), QueryConstants.IN, java.lang.Boolean.FALSE);
                domainList = SoMHandler.getInstance().getAllManagedDomains(criteria);
            }
            if (domainList != null && !domainList.isEmpty()) {
                Collections.sort(domainList, new Comparator<Properties>() {
                    @Override
                    public int compare(Properties p1, Properties p2) {
                        return ((String) p1.get("DOMAIN_NETBIOS_NAME")).compareTo((String) p2.get("DOMAIN_NETBIOS_NAME"));
                    }
                });
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return domainList;
    }

    /**
     * Groups resources by DOMAIN_NETBIOS_NAME, with a distinct count of resource IDs per group,
     * and returns the domain of each group in result order. Logins outside All_Managed_Computer
     * only see resources mapped to them in UserResourceMapping. Resources with no domain form
     * their own group and add a null entry to the list.
     */
    public static List getUserMappingDomainNameList(Long loginID) {
        List domainNameList = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        if (!(isUserInRole(loginID, "All_Managed_Computer"))) {
            Join resourceJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(resourceJoin);
            Criteria cri = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            query.setCriteria(cri);
        }
        // distinct().count() makes the second column COUNT(DISTINCT RESOURCE_ID); it is selected
        // alongside the grouping column.
        Column selectCol = new Column("Resource", "RESOURCE_ID").distinct().count();
        Column grpByCol1 = new Column("Resource", "DOMAIN_NETBIOS_NAME");
        List list = new ArrayList();
        list.add(grpByCol1);
        GroupByClause grp = new GroupByClause(list);
        query.setGroupByClause(grp);
        query.addSelectColumn(grpByCol1);
        query.addSelectColumn(selectCol);
        Connection conn = null;
        DataSet ds = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            logger.log(Level.INFO, "DCUserHandler : getUserMappingDomainNameList() : query : " + relapi.getSelectSQL(query));
            while (ds.next()) {
                // Column index 1 is the first selected column, the domain name.
                String domainName = (String) ds.getValue(1);
                domainNameList.add(domainName);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "DCUserHandler : Exception Occurred in getUserMappingDomainNameList :");
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "DCUserHandler : getUserMappingDomainNameList() : ", "Could not close the connection!!" + e);
            }
        }
        return domainNameList;
    }

    /**
     * Without MSP, the check passes for an all-computers user, or else only when a
     * UserResourceMapping row ties the login to resourceID. With MSP, admin-role users always
     * pass. Other MSP users pass when the resource's CUSTOMER_ID is among the customers mapped to
     * the login, read through the read-only persistence. A DataAccessException, or any exception
     * in the customer lookup, gives false.
     */
    public static boolean isUserManagingComputer(Long loginID, Long resourceID) {
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                //Check if All Computer are mapped
                if (isUserManagingAllComputers(loginID)) {
                    return true;
                }
                Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
                DataObject dataObject = SyMUtil.getPersistence().get("UserResourceMapping", criteria);
                if (!dataObject.isEmpty()) {
                    return true;
                }
                return false;
            }
            if (isUserInAdminRole(loginID)) {
                return true;
            }
            ArrayList customerIdList;
            try {
                // A login with no mapped customers is refused before any resource query runs.
                customerIdList = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(loginID);
                if (customerIdList == null || customerIdList.isEmpty()) {
                    return false;
                }
                Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerIdList.toArray(), QueryConstants.IN);
                Criteria resCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                // customerCriteria AND resCriteria: the single resource must belong to one of the
                // login's customers. Example: customers [3, 8] and a resource owned by customer 8
                // pass.
                DataObject dataObject = SyMUtil.getReadOnlyPersistence().get("Resource", customerCriteria.and(resCriteria));
                return !(dataObject == null || dataObject.isEmpty());
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Error while checking if user is managing all computers", ex);
                return false;
            }

        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while checking if user is managing all computers", e);
        }
        return false;
    }

    /**
     * True when at least one login of any user has a UserCustomGroupMapping row for groupID. No
     * user is passed in, and a DataAccessException gives false.
     */
    public static boolean cgIsManagedByUser(Long groupID) {
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("UserCustomGroupMapping",
                    new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return true;
            }
            return false;
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while checking if user is managing all computers", e);
        }
        return false;
    }

    /**
     * Returns the login IDs mapped to the custom group. A read failure returns a fresh empty list
     * and discards any partial results.
     */
    public static ArrayList<Long> getUserListForCG(Long cgResID) {
        ArrayList<Long> usersList = new ArrayList<Long>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"), cgResID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("UserCustomGroupMapping", criteria);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("UserCustomGroupMapping");
                while (itr.hasNext()) {
                    Row userRow = (Row) itr.next();
                    usersList.add((Long) userRow.get("LOGIN_ID"));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while getting user list for CG", e);
            usersList = new ArrayList<Long>();
        }
        return usersList;
    }

    /**
     * Returns the login IDs mapped to the remote office. A read failure returns a fresh empty
     * list.
     */
    public static ArrayList<Long> getUserListForRO(Long roResID) {
        ArrayList<Long> usersList = new ArrayList<Long>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"), roResID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("UserRemoteOfficeMapping", criteria);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("UserRemoteOfficeMapping");
                while (itr.hasNext()) {
                    Row userRow = (Row) itr.next();
                    usersList.add((Long) userRow.get("LOGIN_ID"));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while getting user list for RO", e);
            usersList = new ArrayList<Long>();
        }
        return usersList;
    }

    /**
     * String form of getMappingDetails, for callers that need the IDs as strings. Example: [12,
     * 40] becomes ["12", "40"], which changeResourceMappingForCG feeds into an IN criteria.
     */
    public static ArrayList<String> getMappingDetailsInString(Long loginID) {
        ArrayList<Long> mappedList = getMappingDetails(loginID);
        ArrayList<String> returnList = new ArrayList<String>(mappedList.size());
        for (Long i : mappedList) {
            returnList.add(i + "");
        }
        return returnList;
    }

    /**
     * Returns the IDs a login's scope is built from. If any remote-office mapping exists, it
     * returns the office IDs. Otherwise it returns the IDs of computer-type custom groups. Office
     * mappings take precedence, so a login holding both kinds reports only its offices. A
     * DataAccessException gives an empty list.
     */
    public static ArrayList<Long> getMappingDetails(Long loginID) {
        ArrayList<Long> mappedList = new ArrayList<Long>();
        try {
            String tableName;
            String colName;
            boolean isROMapped = isUserMappedWithRO(loginID);
            SelectQuery selectQuery;
            if (isROMapped) {
                tableName = "UserRemoteOfficeMapping";
                colName = "BRANCH_OFFICE_ID";
                selectQuery = new SelectQueryImpl(new Table("UserRemoteOfficeMapping"));
                selectQuery.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "*"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            } else {
                tableName = "UserCustomGroupMapping";
                colName = "GROUP_RESOURCE_ID";
                selectQuery = new SelectQueryImpl(new Table("UserCustomGroupMapping"));
                Join join1 = new Join("UserCustomGroupMapping", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
                selectQuery.addJoin(join1);
                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                // The criterion on CustomGroup.GROUP_TYPE drops mapping rows whose group is
                // absent, so this left join behaves like an inner join for the result.
                Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL));
                selectQuery.setCriteria(criteria);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows(tableName);
                while (itr.hasNext()) {
                    Row userRow = (Row) itr.next();
                    mappedList.add((Long) userRow.get(colName));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while getting user list for RO", e);
            mappedList = new ArrayList<Long>();
        }
        return mappedList;
    }

    /**
     * Rebuilds UserResourceMapping for each given login. First it deletes all resource rows for
     * every listed login in one statement. It then re-expands each login's current IDs from
     * getMappingDetailsInString into member resources using CustomGroupMemberRel. Each login's
     * rows are added separately. An exception is logged and stops the loop, and logins not yet
     * reached keep no resource rows, because the delete has already run.
     */
    public static void changeResourceMappingForCG(ArrayList<Long> loginIDs) {
        // The final false argument is passed with the IN criteria over all logins, and the same
        // criteria object is handed to DataAccess.delete.
        Criteria cgMapCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginIDs.toArray(), QueryConstants.IN, false);
        try {
            DataAccess.delete(cgMapCriteria);
            for (Iterator<Long> iterator = loginIDs.iterator(); iterator.hasNext();) {
                Long loginId = iterator.next();
                ArrayList<String> mappedList = getMappingDetailsInString(loginId);     //No I18N

                // Copying into a sized String[] gives the array type the IN criteria receives. A
                // login with no mappings yields an empty array.
                String[] cglist = new String[mappedList.size()];
                cglist = mappedList.toArray(cglist);
                WritableDataObject dobj = new WritableDataObject();
                SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cglist, QueryConstants.IN);    //No I18N
                sql.setCriteria(criteria);
                sql.addSelectColumn(Column.getColumn(null, "*"));
                DataObject cgResDo = SyMUtil.getPersistence().get(sql);
                //Save Automatically all the resources to UserResMapping
                if (!cgResDo.isEmpty()) {
                    //Iterate through the CustomGroup resources
                    Iterator ite = cgResDo.getRows("CustomGroupMemberRel");     //No I18N
                    while (ite.hasNext()) {
                        Row rowList = (Row) ite.next();
                        Object resObj = rowList.get("MEMBER_RESOURCE_ID");
                        Row userResourceMapping = new Row("UserResourceMapping");   //No I18N
                        userResourceMapping.set("LOGIN_ID", loginId);   //No I18N
                        userResourceMapping.set("RESOURCE_ID", resObj); //No I18N
                        // Same template-row check as the setters, so a resource in two mapped
                        // groups is added once per login.
                        Row temp = dobj.getRow("UserResourceMapping", userResourceMapping); //No I18N
                        if (temp == null) {
                            dobj.addRow(userResourceMapping);
                        }
                    }
                }
                DataAccess.add(dobj);
            }
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "DCUserHandler", "changeResourceMappingForCG", "Exception in removeResourceMapping ", ex);    //No I18N
        }
    }

    /**
     * Returns the resource IDs mapped to the login. A DataAccessException gives an empty list.
     */
    public static ArrayList<Long> getMappingResources(Long loginID) {
        ArrayList<Long> mappedList = new ArrayList<Long>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("UserResourceMapping", criteria);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("UserResourceMapping");   //No I18N
                while (itr.hasNext()) {
                    Row userRow = (Row) itr.next();
                    mappedList.add((Long) userRow.get("RESOURCE_ID"));  //No I18N
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while getting user list for RO", e);
            mappedList = new ArrayList<Long>();
        }
        return mappedList;
    }

    /**
     * Unlike most lookups here, a failure is rethrown as SyMException with code 1002. An unknown
     * login returns null instead of throwing.
     */
    public static Long getUserID(Long loginID) throws SyMException {
        try {
            Criteria cri = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin", cri);
            return !dataObject.isEmpty() ? (Long) dataObject.getFirstValue("AaaLogin", "USER_ID") : null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting useer Id  for loginID: " + loginID, e);
            throw new SyMException(1002, e);
        }
    }

    /**
     * Maps scope 0 to the all-computers label, 1 to the custom-group label and any other value to
     * the remote-office label. Example: 2 gives the remote-office label. The first assignment
     * pre-sets the all-computers label. If a later I18N call fails, or a null scopeID throws on
     * unboxing, that label is still returned.
     */
    public static String getScopeInString(Long scopeID) {
        String scopeLevel = "";
        try {
            scopeLevel = I18N.getMsg("dc.common.all_computers");
            scopeLevel = (scopeID == 0) ? I18N.getMsg("dc.common.all_computers") : (scopeID == 1) ? I18N.getMsg("dc.admin.addUser.custom_group") : I18N.getMsg("dc.admin.addUser.reomte_office");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getScopeInString for scopeID: " + scopeID, ex);
        }
        return scopeLevel;
    }

    /**
     * Gives each licence-dependent remote-access role to every account that lacks it. When
     * getRemoteAccessRolesBasedOnLicense adds no roles, nothing happens.
     */
    public static void mapRemoteAccessRolesForExistingUsers() {
        List<String> remoteAccessRoles = new ArrayList<String>();
        getRemoteAccessRolesBasedOnLicense(remoteAccessRoles);
        for (String role : remoteAccessRoles) {
            mapRoleForUsers(role);
        }

    }

    /**
     * Gives Patch_Edition_Role to every account that does not already hold it.
     */
    public static void mapPatchEditionRoleForExistingUsers() {
        mapRoleForUsers("Patch_Edition_Role");
    }

    /**
     * Gives the named role to every AaaAccount linked to a login, skipping IDs already in the list
     * from getLoginIDsForAAARoleName. Nothing happens if the role name is not in AaaRole or there
     * are no accounts. New AaaAuthorizedRole rows are collected and added in a single call. Errors
     * are logged, not thrown.
     */
    public static void mapRoleForUsers(String roleName) {

        try {
            SelectQuery selectQuery = getDCUsersRoleQuery();
            DataObject aaaAccountDo = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO, "Following users are available :" + aaaAccountDo);
            WritableDataObject writableDO = new WritableDataObject();
            if (!aaaAccountDo.isEmpty()) {
                HashMap roleMap = getRoleMap();
                if (roleMap.get(roleName) != null) {
                    // The role ID is parsed from the map value's string form, so any numeric type
                    // stored by getRoleMap works.
                    Long roleId = Long.parseLong(roleMap.get(roleName).toString());
                    ArrayList alreadyMappedUserList = getLoginIDsForAAARoleName(roleName);
                    Iterator itr = aaaAccountDo.getRows("AaaAccount");
                    while (itr.hasNext()) {
                        Row accRow = (Row) itr.next();
                        if (accRow != null) {
                            Long accountId = (Long) accRow.get("ACCOUNT_ID");
                            if (!alreadyMappedUserList.contains(accountId)) {
                                Row accAuthRow = new Row("AaaAuthorizedRole");
                                accAuthRow.set("ACCOUNT_ID", accountId);
                                accAuthRow.set("ROLE_ID", roleId);
                                writableDO.addRow(accAuthRow);
                            }
                        }
                    }
                    // The add is skipped when every account already holds the role, so running
                    // this repeatedly writes nothing new.
                    if (!writableDO.isEmpty()) {
                        logger.log(Level.INFO, "going to update " + roleName + " role for users :" + writableDO);
                        SyMUtil.getPersistence().add(writableDO);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in mapping the " + roleName + " role to users ", e);
        }
    }

    /**
     * Removes Patch_Edition_Role from every account through deleteRoleForUsers.
     */
    public static void deletePatchEditionRoleForExistingUsers() {
        deleteRoleForUsers("Patch_Edition_Role");
    }

    /**
     * Deletes every AaaAuthorizedRole row for the named role across all accounts. An unknown role
     * name leaves everything unchanged. Errors are logged at INFO and not thrown.
     */
    public static void deleteRoleForUsers(String roleName) {

        try {
            HashMap roleMap = getRoleMap();
            if (roleMap.get(roleName) != null) {
               Long roleID = Long.parseLong(roleMap.get(roleName).toString());
                Criteria roleCriteria = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), roleID, QueryConstants.EQUAL);
                SyMUtil.getPersistence().delete(roleCriteria);
                logger.log(Level.INFO, "Deleting Role " + roleName + " for users completed");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in deleting the role" + roleName + " for users ", e);
        }
    }

    /**
     * Builds a query selecting LOGIN_ID and ACCOUNT_ID for logins that have an account, with no
     * criteria, so every such account is returned. Returns null only if building the query threw.
     */
    public static SelectQuery getDCUsersRoleQuery() {
        SelectQuery selectQuery = null;
        try {
            selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            Join aaaUserJoin = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(aaaUserJoin);
            selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
            selectQuery.addSelectColumn(new Column("AaaAccount", "ACCOUNT_ID"));

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in handling getDCUsersRoleQuery", e);
            e.printStackTrace();
        }
        return selectQuery;
    }

    /**
     * Maps each AaaRole NAME to its ROLE_ID, reading every role. If two rows share a name, the one
     * read last wins. Failures give an empty map, which callers treat the same as an unknown role.
     */
    public static HashMap getRoleMap() {
        HashMap rowMap = new HashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaRole"));
            selectQuery.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
            selectQuery.addSelectColumn(new Column("AaaRole", "NAME"));
            DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
            if (!dObj.isEmpty()) {
                Iterator rowItr = dObj.getRows("AaaRole");
                while (rowItr.hasNext()) {
                    Row objRow = (Row) rowItr.next();
                    if (objRow != null) {
                        rowMap.put(objRow.get("NAME"), objRow.get("ROLE_ID"));
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in handling getRoleMap", e);
            e.printStackTrace();
        }
        return rowMap;
    }

    /**
     * Adds one AaaAuthorizedRole row linking the account to the role found by name. Nothing
     * happens when either argument is null. An unknown role name leaves no row to read, and the
     * resulting exception is logged without adding anything.
     */
    private static void mapRoleToAccount(Long accountId, String roleName) {
        try {
            if (accountId != null && roleName != null) {
                Criteria cri = new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, QueryConstants.EQUAL);   
                Row roleIdRow = SyMUtil.getPersistence().get("AaaRole", cri).getRow("AaaRole");    
                Long roleId = (Long) roleIdRow.get("ROLE_ID");
                DataObject dataObject = new WritableDataObject();
                if (roleId != null) {
                    Row accAuthRow = new Row("AaaAuthorizedRole");
                    accAuthRow.set("ACCOUNT_ID", accountId);
                    accAuthRow.set("ROLE_ID", roleId);
                    dataObject.addRow(accAuthRow);
                }
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while Mapping role: " + roleName + " to account: " + accountId + " :" + ex);     
        }
    }

    /**
     * Builds the role names available to the current edition. Patch editions get
     * Patch_Edition_Role, and otherwise RAP setups get remote-access roles. Outside the
     * professional edition, all enterprise feature roles are added. In the professional edition,
     * only roles whose AaaRoleEdition VERSION is at least the EPR_FEATURE_VERSION parameter are
     * added. Example: a parameter of "3" admits roles with version 3 or higher.
     */
    public static List<String> getEditionAndEnterpriseRoles() throws DataAccessException, Exception {
        List<String> editionandEnterpriseRoles = new ArrayList<>();
        String addFeatureRolesVer = UserMgmtUtil.getUserMgmtParameter("EPR_FEATURE_VERSION");
        if (CustomerInfoUtil.isPMPOrPatchEdition()) {
            editionandEnterpriseRoles.add("Patch_Edition_Role");
        } else if (CustomerInfoUtil.getInstance().isRAP()) {
            getRemoteAccessRolesBasedOnLicense(editionandEnterpriseRoles);
        }
        boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
        if (!isProfEdition) {
            List<String> featureRoleNames = getEnterpriseRoleNames(null);
            editionandEnterpriseRoles.addAll(featureRoleNames);
        } else if (addFeatureRolesVer != null) {
            // A non-numeric EPR_FEATURE_VERSION makes Integer.parseInt throw NumberFormatException
            // to the caller, which the throws clause passes on.
            Criteria cri = new Criteria(Column.getColumn("AaaRoleEdition", "VERSION"), Integer.parseInt(addFeatureRolesVer), QueryConstants.GREATER_EQUAL);
            List<String> featureRoleNames = getEnterpriseRoleNames(cri);
            editionandEnterpriseRoles.addAll(featureRoleNames);
        }
        return editionandEnterpriseRoles;
    }

    /**
     * Appends RA_Limited for a RAP setup whose licence type is not "F". It also appends RA_Full
     * when the product type is Tools_Professional, ignoring case. The caller's list is filled in
     * place. A null licence or product type throws NullPointerException.
     */
    private static void getRemoteAccessRolesBasedOnLicense(List<String> rolesList) {
        if (CustomerInfoUtil.getInstance().isRAP()) {
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            if (!licenseType.equals("F")) {
                rolesList.add("RA_Limited");
                String productType = LicenseProvider.getInstance().getProductType();
                if (productType.equalsIgnoreCase("Tools_Professional")) {
                    rolesList.add("RA_Full");
                }
            }
        }
    }

    /**
     * Writes the product-side records for a new login in this order: DCLoginExtn scope row, role,
     * and customer mapping when sCustomerIDs is non-empty. Next come custom-group or office
     * mappings, with groups chosen when both are given, and finally the API key. role_ID is
     * required, because get throws when it is absent, and it must parse as a long. cgList and
     * roList are cast from opt, so they must be stored as String[] objects, not JSON arrays.
     */
    protected void addUserInDCCoreTables(Long loginID, JSONObject addUserJObj) throws Exception {
        String roleID = (String) addUserJObj.get("role_ID");
        String[] cgList = (String[]) addUserJObj.opt("cgList");
        String[] roList = (String[]) addUserJObj.opt("roList");
        String sCustomerIDs = addUserJObj.optString("sCustomerIDs");
        // The user ID is resolved up front, because customer mappings are keyed by user ID rather
        // than login ID.
        Long userID = getDCUserID(loginID);
        // optInt falls back to 0 when scope is absent or not numeric, and getScopeInString renders
        // 0 as all computers.
        Integer computerScope = addUserJObj.optInt("scope", 0);
        addOrUpdateUserInDCLoginExtn(loginID, computerScope);
        setRoleForUser(loginID, Long.parseLong(roleID));
        if (sCustomerIDs != null && !sCustomerIDs.equals("")) {
            CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
        }
        if (cgList != null && cgList.length > 0) {
            setCustomGroupForUser(loginID, cgList);
        } else if (roList != null && roList.length > 0) {
            setRemoteOfficeForUser(loginID, roList);
        }
        addOrUpdateAPIKeyForLoginId(loginID);
    }

    /**
     * Inserts a DCLoginExtn row with the given scope and both timestamps set to now. Unlike
     * addOrUpdateUserInDCLoginExtn, it does not look for an existing row first. Failures are
     * logged and rethrown.
     */
    public void addUserInDCLoginExtn(Long loginID, Integer computerScope) throws Exception {
        try {
            DataObject addDO = new WritableDataObject();
            Row aaaLoginExtn = new Row("DCLoginExtn");
            aaaLoginExtn.set("LOGIN_ID", loginID);
            // CREATION_TIME and MODIFIED_TIME come from two separate clock reads, so they can
            // differ by a millisecond.
            aaaLoginExtn.set("CREATION_TIME", new Long(System.currentTimeMillis()));
            aaaLoginExtn.set("MODIFIED_TIME", new Long(System.currentTimeMillis()));
            aaaLoginExtn.set("SCOPE", computerScope);
            addDO.addRow(aaaLoginExtn);
            SyMUtil.getPersistence().add(addDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while adding customer-user relation in DB ...", ex);
            throw ex;
        }
    }

    /**
     * Inserts or updates the login's scope. When no row exists, it inserts one with both
     * timestamps set to now. Otherwise it changes only SCOPE and MODIFIED_TIME, leaving
     * CREATION_TIME as stored. Failures are logged and rethrown.
     */
    public void addOrUpdateUserInDCLoginExtn(Long loginID, Integer computerScope) throws Exception {
        try {
            Criteria criteria = new Criteria(Column.getColumn("DCLoginExtn", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("DCLoginExtn", criteria);
            if (dataObject.isEmpty()) {
                Row row = new Row("DCLoginExtn");
                row.set("LOGIN_ID", loginID);
                row.set("CREATION_TIME", new Long(System.currentTimeMillis()));
                row.set("MODIFIED_TIME", new Long(System.currentTimeMillis()));
                row.set("SCOPE", computerScope);
                // The new row goes into the empty DataObject returned by the lookup, and that
                // object is then added.
                dataObject.addRow(row);
                SyMUtil.getPersistence().add(dataObject);
            } else {
                Row row = dataObject.getRow("DCLoginExtn");
                row.set("SCOPE", computerScope);
                row.set("MODIFIED_TIME", new Long(System.currentTimeMillis()));
                dataObject.updateRow(row);
                SyMUtil.getPersistence().update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while adding customer-user relation in DB ...", ex);
            throw ex;
        }
    }

    /**
     * Applies a modify request. It updates scope, and resets the role only when roleChanged is
     * "true". It replaces customer mappings when sCustomerIDs is non-empty and refreshes the API
     * key. It then deletes all group, office and resource mappings and rewrites them from cgList
     * and roList. Unlike the add flow, both lists are applied when both are given. An absent or
     * empty list leaves the login with no mappings after the delete.
     */
    protected void updateUserInDCCoreTables(JSONObject modifyUserJObj) throws Exception {

        // loginID is required and must already be stored in the JSON as a Long; get throws if it
        // is missing.
        Long loginID = (Long) modifyUserJObj.get("loginID");
        String roleID = modifyUserJObj.optString("role_ID", null);
        // The old role is read before setRoleForUser can change it, so the comparison at the end
        // sees the role held before this update.
        Long oldRoleID = getRoleIdForUser(loginID);
        String[] cgList = (String[]) modifyUserJObj.opt("cgList");
        String[] roList = (String[]) modifyUserJObj.opt("roList");
        String sCustomerIDs = modifyUserJObj.optString("sCustomerIDs");
        Integer computerScope = modifyUserJObj.optInt("scope", 0);

        addOrUpdateUserInDCLoginExtn(loginID, computerScope);
        // roleChanged and role_ID are separate keys. With roleChanged "true" and no role_ID,
        // Long.parseLong(null) throws NumberFormatException after the scope has already been
        // written.
        if (modifyUserJObj.optString("roleChanged").equalsIgnoreCase("true")) {
            setRoleForUser(loginID, Long.parseLong(roleID));
        }
        // optString returns an empty string for a missing key, so omitting sCustomerIDs keeps the
        // existing customer mappings. A present value replaces them entirely.
        if (!sCustomerIDs.equals("")) {
            Long userID = getDCUserID(loginID);
            CustomerInfoUtil.getInstance().removeUserFromCustomerMapping(userID);
            CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
        }
        addOrUpdateAPIKeyForLoginId(loginID);
        // The delete has to come before the setters, because they only add rows.
        deleteUserCGAndResourceMapping(loginID);
        if (cgList != null && cgList.length != 0) {
            setCustomGroupForUser(loginID, cgList);
        }
        if (roList != null && roList.length != 0) {
            setRemoteOfficeForUser(loginID, roList);
        }
        // When the role actually changes, the login's HomePageSummaryDisplayOrder rows are
        // deleted. Example: old role 4 and role_ID "7" deletes them, while role_ID "4" keeps them.
        // oldRoleID is unboxed for this comparison.
        if (roleID != null && oldRoleID != Long.parseLong(roleID)) {
            Criteria deleteDisplayOrderCri = new Criteria(new Column("HomePageSummaryDisplayOrder", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(deleteDisplayOrderCri);
        }
    }

    /**
     * Builds a UserEvent from loginID, userName, scope and whether role_ID is the default
     * administrator role, then calls the user-added listeners. userName and role_ID must be
     * present, since get throws on a missing key. isUserRoleChanged is fixed at false for a new
     * user.
     */
    protected static void handleUserAddedListeners(Long loginID, JSONObject addUserJObj) throws Exception {
        String userName = (String) addUserJObj.get("userName");
        String roleID = (String) addUserJObj.get("role_ID");
        Integer computerScope = addUserJObj.optInt("scope", 0);

        UserEvent userEvent = new UserEvent();
        userEvent.loginID = loginID;
        userEvent.userName = userName;
        userEvent.isAdminUser = isDefaultAdministratorRole(roleID);
        userEvent.isUserRoleChanged = false;
        userEvent.scope = computerScope;
        UserListenerHandler.getInstance().invokeUsedAddedListeners(userEvent);
    }

    /**
     * Builds the modify event by comparing stored state with the request. The role, user ID and
     * isPreviouslyManagingAllComputers are read from storage at call time. For them to describe
     * the state before the change, this method has to run before updateUserInDCCoreTables writes.
     * The new scope list is cgList when non-empty, otherwise roList.
     */
    protected static void handleUserModifiedListeners(JSONObject modifyUserJObj) throws Exception {
        Long loginID = (Long) modifyUserJObj.get("loginID");
        Long oldUserID = getDCUserID(loginID);
        Long oldRoleID = getRoleIdForUser(loginID);
        // oldMappedList comes from the request, not from storage, so the caller decides what
        // "before" means for scope comparison.
        String[] oldMappedArray = (String[]) modifyUserJObj.opt("oldMappedList");
        ArrayList<String> oldMappedList = new ArrayList();
        if (oldMappedArray != null && oldMappedArray.length > 0) {
            oldMappedList = new ArrayList(Arrays.asList(oldMappedArray));
        }
        ArrayList<String> newList = new ArrayList();
        String[] cgList = (String[]) modifyUserJObj.opt("cgList");
        String[] roList = (String[]) modifyUserJObj.opt("roList");
        if (cgList != null && cgList.length > 0) {
            newList = new ArrayList(Arrays.asList(cgList));
        } else if (roList != null && roList.length > 0) {
            newList = new ArrayList(Arrays.asList(roList));
        }

        String userName = (String) modifyUserJObj.get("userName");
        String roleID = modifyUserJObj.optString("role_ID", null);
        Integer computerScope = modifyUserJObj.optInt("scope", 0);
        UserEvent userEvent = new UserEvent();
        getDCUserID(loginID);
        userEvent.loginID = loginID;
        userEvent.isPreviouslyManagingAllComputers = isUserManagingAllComputers(loginID);
        userEvent.userID = oldUserID;
        // False when role_ID is absent. Otherwise true when role_ID differs numerically from the
        // stored role.
        userEvent.isUserRoleChanged = (roleID == null) ? false : (oldRoleID != Long.parseLong(roleID)) ? true : false;
        userEvent.userName = userName;
        userEvent.scope = computerScope;
        // Without a role_ID in the request, the admin check falls back to the stored role.
        userEvent.isAdminUser = isDefaultAdministratorRole((roleID == null) ? String.valueOf(oldRoleID) : roleID);
        // Scope counts as unchanged only when each list contains all elements of the other. Order
        // and duplicates are ignored: old [1,2] with new [2,1] gives false, while old [1,2] with
        // new [1] gives true.
        userEvent.isUserScopeChanged = (oldMappedList.containsAll(newList)) ? ((newList.containsAll(oldMappedList)) ? false : true) : true;
        UserListenerHandler.getInstance().invokeuserModifiedListeners(userEvent);

    }

    /**
     * Returns the IDs of the customers mapped to the login's user, as strings, using
     * getCustomerDetailsForUser. Any failure is logged and returns an empty list, because strings
     * are added only after every ID has been collected.
     */
    public static ArrayList<String> getCustomerMappingDetailsInString(Long loginID) {
        ArrayList<String> customerIdsList = new ArrayList<String>();
        try {
            ArrayList<Long> customerIdsListForUser = new ArrayList<Long>();
            Long userId = getDCUserID(loginID);
            List<HashMap> customerList = CustomerInfoUtil.getInstance().getCustomerDetailsForUser(userId);
            for (int i = 0; i < customerList.size(); i++) {
                customerIdsListForUser.add((Long) customerList.get(i).get("CUSTOMER_ID"));
            }
            for (Long customerId : customerIdsListForUser) {
                customerIdsList.add(customerId + "");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting the customers mapped with user:", e);
        }
        return customerIdsList;
    }

    /**
     * Packs the deleted user's IDs, contact info and managed customers into a UserEvent.
     * isAdminUser is derived from the roleID the caller passes rather than from a stored lookup.
     */
    protected static void handleUserDeletedListeners(Long loginID, Long userID, Long roleID, HashMap userContactInfo, List customersForUser) throws Exception {
        UserEvent userEvent = new UserEvent();
        userEvent.loginID = loginID;
        userEvent.userID = userID;
        userEvent.isAdminUser = isDefaultAdministratorRole(roleID);
        userEvent.userContactInfo = userContactInfo;
        userEvent.managedCustomers = customersForUser;
        UserListenerHandler.getInstance().invokeuserDeletedListeners(userEvent);
    }

    /**
     * Admin deletions go to their own listener list, with isAdminUser always true.
     */
    protected static void handleAdminUserDeletedListeners(Long loginID, HashMap userContactInfo) throws Exception {
        UserEvent userEvent = new UserEvent();
        userEvent.loginID = loginID;
        userEvent.isAdminUser = true;
        userEvent.userContactInfo = userContactInfo;
        UserListenerHandler.getInstance().invokeAdminUserDeletedListeners(userEvent);
    }

    /**
     * True when at least one login matches the given criteria and has STATUS ACTIVE. A null
     * criteria checks whether any active login exists at all. Errors give false.
     */
    public static boolean isUserAvailable(Criteria criteria) {
        SelectQuery userDetailsSelect = new SelectQueryImpl(Table.getTable("AaaLogin"));
        Join userStatusJoin = new Join("AaaLogin", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN);
        userDetailsSelect.addJoin(userStatusJoin);
        Criteria activeCriteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL, java.lang.Boolean.FALSE);
        criteria = (criteria != null) ? criteria.and(activeCriteria) : activeCriteria;
        userDetailsSelect.setCriteria(criteria);
        userDetailsSelect.addSelectColumn(Column.getColumn(null, "*"));
        try {
            DataObject userDetailsDo = SyMUtil.getPersistence().get(userDetailsSelect);
            return !(userDetailsDo == null || userDetailsDo.isEmpty());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in isUserAvailable : " + e);
            return java.lang.Boolean.FALSE;
        }
    }

    /**
     * Returns USER_ID values through getUsersForResourceID.
     */
    public static List getUserIDsForResourceID(Long resourceID, List aaaRoleNameList) {
        return getUsersForResourceID(resourceID, aaaRoleNameList, false);
    }

    /**
     * Returns LOGIN_ID values through getUsersForResourceID.
     */
    public static List getLoginIDsForResourceID(Long resourceID, List aaaRoleNameList) {
        return getUsersForResourceID(resourceID, aaaRoleNameList, true);
    }

    /**
     * Returns LOGIN_ID or USER_ID values of active logins that hold any of the named roles and can
     * see resourceID. Without MSP, this means logins mapped to the resource or logins with no
     * resource mapping at all. With MSP, it means logins whose mapped customers own the resource.
     * Query errors are logged and give an empty list.
     */
    public static List getUsersForResourceID(Long resourceID, List aaaRoleNameList, Boolean is_LoginID) {

        String selectedColumn = is_LoginID ? "LOGIN_ID" : "USER_ID";
        // Copying into a String[] requires every element to be a String; any other element type
        // throws ArrayStoreException.
        String[] aaaRoleNameListAsArray = (String[]) aaaRoleNameList.toArray(new String[aaaRoleNameList.size()]);
        List resourceManagedUsers = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
        selectQuery.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AaaLogin", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
        selectQuery.addSelectColumn(new Column("AaaLogin", "USER_ID"));
        selectQuery.addSelectColumn(new Column("AaaUserStatus", "STATUS"));
        String activeCriteria = "ACTIVE".toUpperCase();
        Criteria criteriaForAAARole = new Criteria(new Column("AaaRole", "NAME"), aaaRoleNameListAsArray, QueryConstants.IN);
        Criteria criteriaForActiveUsers = new Criteria(new Column("AaaUserStatus", "STATUS"), activeCriteria, QueryConstants.EQUAL);
        Criteria criteria = null;
        boolean isMSP = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().isMSP();
        if (!isMSP) {
            // The left join keeps logins that have no UserResourceMapping row, so the null test
            // below can match them.
            selectQuery.addJoin(new Join("AaaLogin", "UserResourceMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("UserResourceMapping", "LOGIN_ID"));
            selectQuery.addSelectColumn(new Column("UserResourceMapping", "RESOURCE_ID"));
            Criteria criteriaForResourceID = new Criteria(new Column("UserResourceMapping", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            // An EQUAL test against null matches rows where the left join found no mapping. Such
            // logins are included alongside those mapped to this resource.
            Criteria criteriaForAllManagedComputers = new Criteria(new Column("UserResourceMapping", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            criteria = criteriaForActiveUsers.and(criteriaForAAARole).and(criteriaForResourceID.or(criteriaForAllManagedComputers));
        } else {
            // In MSP mode the customer filter is skipped on this thread so the join through
            // LoginUserCustomerMapping can see every customer. The flag is reset once the query
            // has run.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            selectQuery.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
            // Resources are reached through the login's customers, so any resource of a mapped
            // customer qualifies, with no per-resource mapping needed.
            selectQuery.addJoin(new Join("LoginUserCustomerMapping", "Resource", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("LoginUserCustomerMapping", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(new Column("LoginUserCustomerMapping", "DC_USER_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            Criteria criteriaForResourceIDMSP = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            criteria = criteriaForActiveUsers.and(criteriaForAAARole).and(criteriaForResourceIDMSP);
        }
        selectQuery.setCriteria(criteria);
        try {
            DataObject managedUsersDO = SyMUtil.getPersistence().get(selectQuery);
            if (managedUsersDO != null) {
                // Values are read from the AaaLogin rows, so the chosen column is taken from the
                // login whichever join path was used.
                Iterator managedUsersIterator = managedUsersDO.getRows("AaaLogin");
                while (managedUsersIterator.hasNext()) {
                    Row managedUsersRow = (Row) managedUsersIterator.next();
                    resourceManagedUsers.add(managedUsersRow.get(selectedColumn));
                }
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Error in get Users for Query", exception);
        } finally {
            // Runs in finally so that a failing query still restores customer filtering on this
            // thread; non-MSP calls never changed the flag.
            if (isMSP) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return resourceManagedUsers;
    }

    /**
     * Returns the remote offices that contain any of the given resources, as Hashtables of
     * REMOTE_OFF_ID and REMOTE_OFF_NAME. Returns null when none match or on failure. The list must
     * be non-null, since toArray is called on it.
     */
    public static List getBranchOfficeDetailsForResourceList(ArrayList resourceList) {
        List roList = null;
        try {
            SelectQuery roQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            roQuery.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            Criteria resourceCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
            roQuery.setCriteria(resourceCriteria);
            roQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(roQuery);
            if (!dobj.isEmpty()) {
                roList = new ArrayList();
                Iterator iterator = dobj.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Hashtable roHash = new Hashtable();
                    roHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                    roHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                    roList.add(roHash);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list of resource IDs", e);
        }
        return roList;
    }

    /**
     * Looks up DCLoginExtn with a template row keyed on LOGIN_ID and returns SCOPE. A login with
     * no extension row gets 0, which getScopeInString shows as all computers. A
     * DataAccessException is passed to the caller.
     */
    public static Long getLoginScope(Long loginID) throws DataAccessException {
        Row loginExtnRow = new Row("DCLoginExtn");
        loginExtnRow.set("LOGIN_ID", loginID);
        DataObject dobj = SyMUtil.getPersistence().get("DCLoginExtn", loginExtnRow);
        if (dobj.isEmpty()) {
            return 0L;
        }
        Row loginScope = dobj.getFirstRow("DCLoginExtn");
        return (Long) loginScope.get("SCOPE");

    }

    //List of Deleted user so far...
    public static ArrayList<Long> getDeletedUsersID() throws Exception {
        // Counts as deleted every AaaUser that has an AaaUserStatus row but no AaaLogin row. The
        // three built-in first names listed here are excluded. Unlike most lookups in this class,
        // errors are logged and then rethrown.
        ArrayList<Long> deletedUsersID = new ArrayList();
        ArrayList<String> excludeNameList = new ArrayList();
        excludeNameList.add("DC-SYSTEM-USER");
        excludeNameList.add("SDP-SYSTEM-USER");
        excludeNameList.add("dummy");
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
            selectQuery.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("AaaUser", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            // Users with no login row are selected, excluding the system users by FIRST_NAME.
            selectQuery.setCriteria(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), null, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), excludeNameList.toArray(), QueryConstants.NOT_IN)));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            if (!dobj.isEmpty()) {
                Iterator iterator = dobj.getRows("AaaUser");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    deletedUsersID.add((Long) row.get("USER_ID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list of resource IDs", e);
            throw e;
        }
        return deletedUsersID;
    }

    /**
     * Lists remote offices with HAS_MASTERAGENT true as Hashtables of REMOTE_OFF_ID and
     * REMOTE_OFF_NAME. For a login not managing all computers, only offices mapped to it in
     * UserRemoteOfficeMapping are kept. Returns null when none match or on failure.
     */
    public static List getBranchOfficesWithDSForTech(Long loginID) throws Exception {
        List roList = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            sq.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));

            Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE, QueryConstants.EQUAL);
            if (!isUserManagingAllComputers(loginID)) {
                // The mapping join goes through BranchMemberResourceRel's office ID, so in this
                // case an office also needs at least one member resource to appear.
                sq.addJoin(new Join("BranchMemberResourceRel", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            }

            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (!dobj.isEmpty()) {
                roList = new ArrayList();
                Iterator iterator = dobj.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Hashtable roHash = new Hashtable();
                    roHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                    roHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                    roList.add(roHash);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list for user!", e);
        }
        return roList;
    }

    /**
     * Lists remote offices that have a master agent and at least one member resource, given the
     * inner join. A login scoped by custom groups sees only offices containing a resource mapped
     * to it. All-computers logins and logins without group mappings see every such office. Returns
     * null when none match or on failure.
     */
    public static List getBranchOfficesWithDSForCGTech(Long loginID) throws Exception {
        List roList = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            sq.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));

            Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE, QueryConstants.EQUAL);
            if (!isUserManagingAllComputers(loginID) && isUserMappedWithCustomGroup(loginID)) {
                ArrayList resourceList = getMappingResources(loginID);
                // The three-argument and builds the IN test inline from the login's mapped
                // resources in getMappingResources.
                crit = crit.and(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
            }

            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (!dobj.isEmpty()) {
                roList = new ArrayList();
                Iterator iterator = dobj.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Hashtable roHash = new Hashtable();
                    roHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                    roHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                    roList.add(roHash);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list for CG tech!", e);
        }
        return roList;
    }

    /**
     * Returns the USER_ID of active logins that hold the named UM role and are mapped to any
     * customer in CustomerInfoUtil.getCustomers(). A login mapped to several of those customers
     * comes from joined rows, so it may be reported more than once depending on how the DataObject
     * merges rows. Errors give an empty list.
     */
    public static ArrayList<Long> getAllUserIdsInRoleForLoggedInUserManagedCustomers(String roleName) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
        Join userLoginJoin = new Join("AaaLogin", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
        Join rolesJoin = new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN);
        Join loginUserCustomerJoin = new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(userLoginJoin);
        selectQuery.addJoin(rolesJoin);
        selectQuery.addJoin(loginUserCustomerJoin);
        // The active-user filter is applied first so that its criteria can be read back and
        // combined below.
        selectQuery = ApiFactoryProvider.getAuthUtilAccessAPI().getActiveUsersCriteria(selectQuery);
        Criteria CustomerIdListCriteria
                = new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomers(), QueryConstants.IN);
        Criteria roleCriteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName, QueryConstants.EQUAL);
        Criteria CustomerIdListRoleCriteria = CustomerIdListCriteria.and(roleCriteria);
        // The criteria from getActiveUsersCriteria is AND-ed in explicitly, because the
        // setCriteria call that follows would otherwise replace it. When it is null, only the
        // customer and role filters apply.
        Criteria activeUsersCriteria = selectQuery.getCriteria();
        if (activeUsersCriteria != null) {
            CustomerIdListRoleCriteria = CustomerIdListRoleCriteria.and(activeUsersCriteria);
        }
        selectQuery.setCriteria(CustomerIdListRoleCriteria);
        selectQuery.addSelectColumn(new Column("AaaLogin", "*"));
        ArrayList<Long> userList = new ArrayList<Long>();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator loginRows = dataObject.getRows("AaaLogin");
            while (loginRows.hasNext()) {
                Row loginrow = (Row) loginRows.next();
                userList.add((Long) loginrow.get("USER_ID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "getAllUserIdsInRoleForLoggedInUserManagedCustomers : ", ex);    //No I18N
        }
        return userList;
    }

}
