/*
 * Writes console users into the AAA tables (user, login, account, password, status, contact,
 * profile) plus DCLoginExtn and the role, customer and scope mappings, driven by a JSONObject of
 * request fields. addUser builds the core rows in one DataObject and adds them in one call, then
 * writes roles, customers and scope from the stored IDs, then notifies the user listeners.
 * modifyUser and deleteUser first look up the login, then work table by table and fire their
 * listeners after the writes. Local users carry the domain "-", which domainOf produces and which
 * gates password changes in modifyUser.
 */
package com.me.dconpremise.server.authentication;

import com.adventnet.authentication.PAM;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds, changes and removes console users of the on-premise server: the login, account,
 * password, contact details, roles, scope (custom groups, remote offices, customers) of each,
 * and tells the user listeners.
 */
public class DCUserHandler extends DCCoreUserHandler {

    private static Logger userLogger = Logger.getLogger("UserManagementLogger");
    /**
     * Lazily created single instance, also used by
     * mapDummyStaticUniqueCGForPatchEditionToDummyRole.
     */
    private static DCUserHandler dcUserHandler = null;

    /**
     * Synchronized so two first calls at once cannot create two instances.
     */
    public static synchronized DCUserHandler getInstance() {
        if (dcUserHandler == null) {
            dcUserHandler = new DCUserHandler();
        }
        return dcUserHandler;
    }

    /**
     * A missing or empty domain, "Local" in any case, or the text "null" all become "-", the
     * domain of local accounts; for example "Local" gives "-" while "ADS" stays "ADS".
     */
    private static String domainOf(JSONObject obj) {
        String domain = obj.optString("domainName", null);
        return domain == null || domain.isEmpty() || "Local".equalsIgnoreCase(domain) || "null".equalsIgnoreCase(domain) ? "-" : domain;
    }

    /**
     * Turns arrays, JSONArray, collections or a comma-separated string into strings. For the
     * string "3, ,5" it gives ["3", "5"], since string parts are trimmed and blanks dropped. Array
     * and collection elements are neither trimmed nor filtered, so a null element becomes "null".
     * Null, a blank string or any other type gives an empty list.
     */
    private static List<String> listOf(Object value) {
        List<String> list = new ArrayList<String>();
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(String.valueOf(o));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(String.valueOf(((JSONArray) value).opt(i)));
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection) value) {
                list.add(String.valueOf(o));
            }
        } else if (value instanceof String && !((String) value).trim().isEmpty()) {
            for (String s : ((String) value).split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * Two lowercase hex digits per byte, so the 16-byte salt becomes a 32-character string.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Salted PBKDF2 password rows (AaaPassword, AaaAccPassword) of a new account. */
    private static void addPasswordRows(DataObject dobj, Object accountId, String password) throws Exception {
        // A fresh random salt for each password, so two users with the same password get different
        // hashes.
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = hex(saltBytes);
        Row pwd = new Row("AaaPassword");
        // The hash takes the salt's hex text; salt and algorithm name are stored beside it so the
        // three together describe how it was made.
        pwd.set("PASSWORD", PAM.hash(password, salt, PAM.PASSWORD_ALGORITHM));
        pwd.set("SALT", salt);
        pwd.set("ALGORITHM", PAM.PASSWORD_ALGORITHM);
        pwd.set("CREATEDTIME", System.currentTimeMillis());
        dobj.addRow(pwd);
        Row accPwd = new Row("AaaAccPassword");
        accPwd.set("ACCOUNT_ID", accountId);
        // Links the account to the new password row through the ID that row carries; both rows go
        // into the caller's DataObject, and the caller adds them.
        accPwd.set("PASSWORD_ID", pwd.get("PASSWORD_ID"));
        dobj.addRow(accPwd);
    }

    /**
     * Splits "en_US" into language "en" and country "US"; "fr" gives country "". Null, empty or
     * "null" leaves the row as it was.
     */
    private static void setLocale(Row profile, String locale) {
        if (locale != null && !locale.isEmpty() && !"null".equals(locale)) {
            String[] parts = locale.split("_");
            profile.set("LANGUAGE_CODE", parts[0]);
            profile.set("COUNTRY_CODE", parts.length > 1 ? parts[1] : "");
        }
    }

    /**
     * Null when the login has no account row; callers then skip the steps that need an account.
     */
    private static Long accountIdOf(Long loginID) throws Exception {
        DataObject acc = SyMUtil.getPersistence().get("AaaAccount", eq("AaaAccount", "LOGIN_ID", loginID));
        return acc.isEmpty() ? null : (Long) acc.getFirstValue("AaaAccount", "ACCOUNT_ID");
    }

    /** Replaces the account's AAA roles with the given role IDs. */
    private static void setAuthorizedRoles(Long accountID, List<String> roleIds) throws Exception {
        Persistence per = SyMUtil.getPersistence();
        // The old roles go first, so the result equals the given list instead of adding to it.
        per.delete(eq("AaaAuthorizedRole", "ACCOUNT_ID", accountID));
        WritableDataObject dobj = new WritableDataObject();
        List<String> seen = new ArrayList<String>();
        for (String roleId : roleIds) {
            // Each role ID is stored once; [2, 5, 2] stores 2 and 5.
            if (!seen.contains(roleId)) {
                seen.add(roleId);
                Row row = new Row("AaaAuthorizedRole");
                row.set("ACCOUNT_ID", accountID);
                row.set("ROLE_ID", Long.valueOf(roleId));
                dobj.addRow(row);
            }
        }
        // An empty list adds nothing, which leaves the account with no AAA roles.
        if (!seen.isEmpty()) {
            per.add(dobj);
        }
    }

    /** Replaces the customers the user manages (LoginUserCustomerMapping). */
    private static void setCustomers(Long userID, List<String> customerIds) throws Exception {
        Persistence per = SyMUtil.getPersistence();
        // Replace, not merge: an empty list removes every customer mapping of the user.
        per.delete(eq("LoginUserCustomerMapping", "DC_USER_ID", userID));
        WritableDataObject dobj = new WritableDataObject();
        // Unlike setAuthorizedRoles, repeated IDs are not filtered here.
        for (String customerId : customerIds) {
            Row row = new Row("LoginUserCustomerMapping");
            row.set("DC_USER_ID", userID);
            row.set("CUSTOMER_ID", Long.valueOf(customerId));
            dobj.addRow(row);
        }
        if (!customerIds.isEmpty()) {
            per.add(dobj);
        }
    }

    /**
     * Both lists may be empty and are passed on as arrays, custom groups before remote offices.
     * modifyUser clears the old mappings before calling this, while addUser has none to clear.
     */
    private void setScopeMappings(Long loginID, JSONObject obj) throws Exception {
        List<String> cgList = listOf(obj.opt("cgList"));
        List<String> roList = listOf(obj.opt("roList"));
        setCustomGroupForUser(loginID, cgList.toArray(new String[0]));
        setRemoteOfficeForUser(loginID, roList.toArray(new String[0]));
    }

    /**
     * Adds a user from userName/loginName, password, domainName, role_ID, roleIdsList, USER_EMAIL_ID,
     * USER_PH_NO, USER_LOCALE, scope, sCustomerIDs, cgList, roList and isPluginUser; returns the
     * new login ID, or -1 when a user of that name already stands in the domain.
     */
    public Long addUser(JSONObject obj) throws SyMException {
        // A SyMException passes through unchanged; any other exception becomes SyMException 1002
        // naming the user.
        try {
            return addUserImpl(obj);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, "Cannot add user " + obj.optString("userName"), ex);
        }
    }

    private Long addUserImpl(JSONObject obj) throws Exception {
        // loginName falls back to userName, and below FIRST_NAME falls back to the login name, so
        // either key alone is enough.
        String loginName = obj.optString("loginName", obj.optString("userName"));
        String domain = domainOf(obj);
        // The duplicate check runs before any row is built, and a duplicate returns -1 instead of
        // throwing.
        if (isUserAccountAvailable(loginName, domain)) {
            userLogger.log(Level.WARNING, "User {0} of domain {1} already exists", new Object[]{loginName, domain});
            return -1L;
        }
        long now = System.currentTimeMillis();
        // All core rows go into one DataObject and are added in one call. Later rows take their
        // IDs (USER_ID, LOGIN_ID, ACCOUNT_ID, CONTACTINFO_ID) from rows added earlier to the same
        // object.
        WritableDataObject dobj = new WritableDataObject();
        Row user = new Row("AaaUser");
        user.set("FIRST_NAME", obj.optString("userName", loginName));
        dobj.addRow(user);
        Row login = new Row("AaaLogin");
        login.set("NAME", loginName);
        login.set("DOMAINNAME", domain);
        login.set("USER_ID", user.get("USER_ID"));
        dobj.addRow(login);
        Row account = new Row("AaaAccount");
        account.set("LOGIN_ID", login.get("LOGIN_ID"));
        dobj.addRow(account);
        Row status = new Row("AaaUserStatus");
        status.set("USER_ID", user.get("USER_ID"));
        status.set("STATUS", "ACTIVE");
        dobj.addRow(status);
        // A request without a password is hashed as the empty string.
        addPasswordRows(dobj, account.get("ACCOUNT_ID"), obj.optString("password", ""));
        Row contact = new Row("AaaContactInfo");
        contact.set("EMAILID", obj.optString("USER_EMAIL_ID", ""));
        contact.set("MOBILE", obj.optString("USER_PH_NO", ""));
        dobj.addRow(contact);
        Row userContact = new Row("AaaUserContactInfo");
        userContact.set("USER_ID", user.get("USER_ID"));
        userContact.set("CONTACTINFO_ID", contact.get("CONTACTINFO_ID"));
        dobj.addRow(userContact);
        Row profile = new Row("AaaUserProfile");
        profile.set("USER_ID", user.get("USER_ID"));
        setLocale(profile, obj.optString("USER_LOCALE", null));
        dobj.addRow(profile);
        Row extn = new Row("DCLoginExtn");
        extn.set("LOGIN_ID", login.get("LOGIN_ID"));
        // Scope defaults to 0 when the request has none.
        extn.set("SCOPE", obj.optLong("scope", 0L));
        extn.set("CREATION_TIME", now);
        extn.set("MODIFIED_TIME", now);
        dobj.addRow(extn);
        // Plugin-created users get no AaaUserCreatedBy row.
        if (!obj.optBoolean("isPluginUser", false)) {
            Row createdBy = new Row("AaaUserCreatedBy");
            createdBy.set("USER_ID", user.get("USER_ID"));
            dobj.addRow(createdBy);
        }
        // The IDs for the follow-up steps are read from the DataObject that the add returns.
        DataObject added = SyMUtil.getPersistence().add(dobj);
        Row addedLogin = added.getFirstRow("AaaLogin");
        Long loginID = (Long) addedLogin.get("LOGIN_ID");
        Long userID = (Long) addedLogin.get("USER_ID");
        Long accountID = (Long) added.getFirstValue("AaaAccount", "ACCOUNT_ID");

        // Roles, customers and scope mappings are written after the core add, each with its own
        // persistence calls, since they need the stored login, user and account IDs.
        setAuthorizedRoles(accountID, listOf(obj.opt("roleIdsList")));
        String roleID = obj.optString("role_ID", null);
        // The console role is optional; an empty value or the text "null" skips it.
        if (roleID != null && !roleID.isEmpty() && !"null".equals(roleID)) {
            setRoleForUser(loginID, Long.parseLong(roleID));
        }
        // sCustomerIDs is read as text, so "1,4" becomes two customer mappings.
        setCustomers(userID, listOf(obj.optString("sCustomerIDs", "")));
        setScopeMappings(loginID, obj);

        // Listeners run only after every row is stored; the event names the user by login name.
        UserEvent event = userEvent(loginID, userID, loginName, obj);
        UserListenerHandler.getInstance().invokeUsedAddedListeners(event);
        userLogger.log(Level.INFO, "User {0} of domain {1} added with login {2}", new Object[]{loginName, domain, loginID});
        return loginID;
    }

    /**
     * Built from the request, not from the stored rows: contact details, scope and customers come
     * from obj, and only the admin flag is looked up by loginID.
     */
    private static UserEvent userEvent(Long loginID, Long userID, String userName, JSONObject obj) {
        UserEvent event = new UserEvent();
        event.loginID = loginID;
        event.userID = userID;
        event.userName = userName;
        event.isAdminUser = isUserInAdminRole(loginID);
        event.scope = obj.optInt("scope", 0);
        HashMap contact = new HashMap();
        contact.put("EMAILID", obj.optString("USER_EMAIL_ID", ""));
        contact.put("MOBILE", obj.optString("USER_PH_NO", ""));
        event.userContactInfo = contact;
        event.managedCustomers = listOf(obj.optString("sCustomerIDs", ""));
        return event;
    }

    /**
     * Changes the user of loginID: contact details (contactinfoID), locale, scope, console role
     * and AAA roles, password (when given, for local users), customers and group or office mapping.
     */
    public void modifyUser(JSONObject obj) throws SyMException {
        try {
            modifyUserImpl(obj);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            // Same wrapping as addUser: other exceptions become SyMException 1002 naming the
            // login.
            throw new SyMException(1002, "Cannot modify user " + obj.opt("loginID"), ex);
        }
    }

    private void modifyUserImpl(JSONObject obj) throws Exception {
        // loginID is required, since get throws when it is missing; String.valueOf lets it arrive
        // as a number or as text.
        Long loginID = Long.valueOf(String.valueOf(obj.get("loginID")));
        Persistence per = SyMUtil.getPersistence();
        DataObject loginDO = per.get("AaaLogin", eq("AaaLogin", "LOGIN_ID", loginID));
        // An unknown login throws, which modifyUser reports as error 1002.
        if (loginDO.isEmpty()) {
            throw new Exception("No user with login " + loginID);
        }
        Row login = loginDO.getFirstRow("AaaLogin");
        Long userID = (Long) login.get("USER_ID");
        String contactId = obj.optString("contactinfoID", null);
        // Contact details change only when contactinfoID is given. Both e-mail and phone are then
        // overwritten, and a field missing from the request becomes empty.
        if (contactId != null && !contactId.isEmpty() && !"null".equals(contactId)) {
            DataObject contactDO = per.get("AaaContactInfo", eq("AaaContactInfo", "CONTACTINFO_ID", Long.valueOf(contactId)));
            if (!contactDO.isEmpty()) {
                Row contact = contactDO.getFirstRow("AaaContactInfo");
                contact.set("EMAILID", obj.optString("USER_EMAIL_ID", ""));
                contact.set("MOBILE", obj.optString("USER_PH_NO", ""));
                contactDO.updateRow(contact);
                per.update(contactDO);
            }
        }
        String locale = obj.optString("USER_LOCALE", null);
        if (locale != null && !locale.isEmpty() && !"null".equals(locale)) {
            DataObject profileDO = per.get("AaaUserProfile", eq("AaaUserProfile", "USER_ID", userID));
            // A locale in the request creates the profile row when the user has none yet.
            Row profile = profileDO.isEmpty() ? new Row("AaaUserProfile") : profileDO.getFirstRow("AaaUserProfile");
            profile.set("USER_ID", userID);
            setLocale(profile, locale);
            if (profileDO.isEmpty()) {
                profileDO.addRow(profile);
            } else {
                profileDO.updateRow(profile);
            }
            per.update(profileDO);
        }
        // The old scope is read before DCLoginExtn is overwritten; it decides isUserScopeChanged
        // below.
        Long oldScope = getLoginScope(loginID);
        DataObject extnDO = per.get("DCLoginExtn", eq("DCLoginExtn", "LOGIN_ID", loginID));
        Row extn = extnDO.isEmpty() ? new Row("DCLoginExtn") : extnDO.getFirstRow("DCLoginExtn");
        extn.set("LOGIN_ID", loginID);
        // Scope is rewritten on every modify, so a request without scope sets it to 0.
        extn.set("SCOPE", obj.optLong("scope", 0L));
        extn.set("MODIFIED_TIME", System.currentTimeMillis());
        if (extnDO.isEmpty()) {
            extnDO.addRow(extn);
        } else {
            extnDO.updateRow(extn);
        }
        per.update(extnDO);

        // The old role is read before setRoleForUser changes it. The comparison is on text, so a
        // stored 3 and a requested "3" count as unchanged.
        String oldRole = String.valueOf(getRoleIdForUser(loginID));
        String roleID = obj.optString("role_ID", null);
        boolean roleChanged = false;
        if (roleID != null && !roleID.isEmpty() && !"null".equals(roleID)) {
            roleChanged = !roleID.equals(oldRole);
            setRoleForUser(loginID, Long.parseLong(roleID));
        }
        Long accountID = accountIdOf(loginID);
        // AAA roles are replaced only when the key is present; an empty list then removes them
        // all.
        if (obj.has("roleIdsList") && accountID != null) {
            setAuthorizedRoles(accountID, listOf(obj.opt("roleIdsList")));
        }
        String password = obj.optString("password", null);
        // Only local users (domain "-") with a non-empty password get a new one: the old password
        // rows are removed, then a new salted hash is added.
        if (password != null && !password.isEmpty() && !"null".equals(password) && accountID != null && "-".equals(login.get("DOMAINNAME"))) {
            deletePassword(accountID);
            WritableDataObject pwdDO = new WritableDataObject();
            addPasswordRows(pwdDO, accountID, password);
            per.add(pwdDO);
        }
        // Customers change only when the key is present, even with an empty value, which then
        // removes them all.
        if (obj.has("sCustomerIDs")) {
            setCustomers(userID, listOf(obj.optString("sCustomerIDs", "")));
        }
        if (obj.has("cgList") || obj.has("roList")) {
            // Old group and office mappings are cleared only when either list key is sent, and
            // before the new ones are written.
            deleteUserCGAndResourceMapping(loginID);
            setScopeMappings(loginID, obj);
        }
        UserEvent event = userEvent(loginID, userID, (String) login.get("NAME"), obj);
        event.isUserRoleChanged = roleChanged;
        // Scope counts as changed when there was no old scope, when the value differs, or when any
        // group or office list was sent; for example old 1, new 1, no lists gives false.
        event.isUserScopeChanged = oldScope == null || oldScope != obj.optLong("scope", 0L) || obj.has("cgList") || obj.has("roList");
        UserListenerHandler.getInstance().invokeuserModifiedListeners(event);
        userLogger.log(Level.INFO, "User with login {0} modified", loginID);
    }

    /**
     * Removes every password of the account: first the mapping rows, then the password rows they
     * pointed to.
     */
    private static void deletePassword(Long accountID) throws Exception {
        Persistence per = SyMUtil.getPersistence();
        DataObject accPwd = per.get("AaaAccPassword", eq("AaaAccPassword", "ACCOUNT_ID", accountID));
        if (!accPwd.isEmpty()) {
            // The password IDs are collected first, because once the mapping rows are deleted they
            // can no longer be found.
            List<Object> ids = new ArrayList<Object>();
            Iterator it = accPwd.getRows("AaaAccPassword");
            while (it.hasNext()) {
                ids.add(((Row) it.next()).get("PASSWORD_ID"));
            }
            per.delete(eq("AaaAccPassword", "ACCOUNT_ID", accountID));
            per.delete(new Criteria(Column.getColumn("AaaPassword", "PASSWORD_ID"), ids.toArray(), QueryConstants.IN));
        }
    }

    public boolean deleteUser(JSONObject obj) {
        // Deletes with no extra personal data beyond the stored contact details.
        return deleteUser(obj, null);
    }

    /**
     * Removes the user of loginID with every mapping, account and contact row; userDelPII holds
     * the further personal data (e-mail addresses, phone numbers) the user asked to be removed
     * with it. Returns whether the user is gone.
     */
    public boolean deleteUser(JSONObject obj, HashMap userDelPII) {
        try {
            Long loginID = Long.valueOf(String.valueOf(obj.get("loginID")));
            Persistence per = SyMUtil.getPersistence();
            DataObject loginDO = per.get("AaaLogin", eq("AaaLogin", "LOGIN_ID", loginID));
            // An unknown login returns false without firing listeners.
            if (loginDO.isEmpty()) {
                return false;
            }
            Row login = loginDO.getFirstRow("AaaLogin");
            Long userID = (Long) login.get("USER_ID");
            // The event is built before any delete, since contact details and customers must be
            // read while their rows still exist.
            UserEvent event = new UserEvent();
            event.loginID = loginID;
            event.userID = userID;
            event.userName = (String) login.get("NAME");
            event.isAdminUser = isUserInAdminRole(loginID);
            event.userContactInfo = getUserContactProps(userID, false);
            if (userDelPII != null) {
                // Keys given by the caller overwrite stored contact keys of the same name.
                event.userContactInfo.putAll(userDelPII);
            }
            event.managedCustomers = getCustomerMappingDetailsInString(loginID);

            // Mappings, password, roles and extension rows go first, then account, login and
            // finally AaaUser, so each row is removed before the rows it points to.
            deleteUserCGAndResourceMapping(loginID);
            Long accountID = accountIdOf(loginID);
            if (accountID != null) {
                deletePassword(accountID);
                per.delete(eq("AaaAuthorizedRole", "ACCOUNT_ID", accountID));
            }
            per.delete(eq("UsersRoleMapping", "LOGIN_ID", loginID));
            per.delete(eq("LoginUserCustomerMapping", "DC_USER_ID", userID));
            per.delete(eq("DCLoginExtn", "LOGIN_ID", loginID));
            per.delete(eq("DCAaaLogin", "LOGIN_ID", loginID));
            per.delete(eq("AaaAccount", "LOGIN_ID", loginID));
            per.delete(eq("AaaLogin", "LOGIN_ID", loginID));
            DataObject contacts = per.get("AaaUserContactInfo", eq("AaaUserContactInfo", "USER_ID", userID));
            // Contact IDs are collected before the link rows go; the contact rows are then removed
            // with one IN delete, skipped when there are none.
            List<Object> contactIds = new ArrayList<Object>();
            Iterator it = contacts.getRows("AaaUserContactInfo");
            while (it.hasNext()) {
                contactIds.add(((Row) it.next()).get("CONTACTINFO_ID"));
            }
            per.delete(eq("AaaUserContactInfo", "USER_ID", userID));
            if (!contactIds.isEmpty()) {
                per.delete(new Criteria(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), contactIds.toArray(), QueryConstants.IN));
            }
            per.delete(eq("AaaUserProfile", "USER_ID", userID));
            per.delete(eq("AaaUserCreatedBy", "USER_ID", userID));
            per.delete(eq("AaaUserStatus", "USER_ID", userID));
            per.delete(eq("AaaUser", "USER_ID", userID));
            // Listeners are told only after all deletes have succeeded.
            UserListenerHandler.getInstance().invokeuserDeletedListeners(event);
            userLogger.log(Level.INFO, "User {0} with login {1} deleted", new Object[]{event.userName, loginID});
            return true;
        } catch (Exception ex) {
            // Any failure is logged and reported as false, so callers get no exception.
            userLogger.log(Level.SEVERE, "Cannot delete user " + obj, ex);
            return false;
        }
    }

    /**
     * After the default administrator was hidden: clears its contact details and tells the
     * listeners, which drop its personal data (contactProps) from their own settings.
     */
    public void handleAdminUserDelete(Long loginID, HashMap contactProps) {
        try {
            Long userID = getDCUserID(loginID);
            Persistence per = SyMUtil.getPersistence();
            // Each linked contact row is blanked, not deleted, so the account keeps its links.
            DataObject contacts = per.get("AaaUserContactInfo", eq("AaaUserContactInfo", "USER_ID", userID));
            Iterator it = contacts.getRows("AaaUserContactInfo");
            while (it.hasNext()) {
                Object contactId = ((Row) it.next()).get("CONTACTINFO_ID");
                DataObject contactDO = per.get("AaaContactInfo", eq("AaaContactInfo", "CONTACTINFO_ID", contactId));
                if (!contactDO.isEmpty()) {
                    Row contact = contactDO.getFirstRow("AaaContactInfo");
                    contact.set("EMAILID", "");
                    contact.set("MOBILE", "");
                    contactDO.updateRow(contact);
                    per.update(contactDO);
                }
            }
            UserEvent event = new UserEvent();
            event.loginID = loginID;
            event.userID = userID;
            event.userName = getUserName(loginID);
            event.isAdminUser = true;
            // The event carries the caller's contactProps, not the blanked values, so listeners
            // know which data to drop.
            event.userContactInfo = contactProps;
            UserListenerHandler.getInstance().invokeAdminUserDeletedListeners(event);
        } catch (Exception ex) {
            // Failures are only logged; the caller gets no signal.
            userLogger.log(Level.SEVERE, "Cannot clear the data of the hidden administrator " + loginID, ex);
        }
    }

    /** The user ID of the local user with this login name; null when there is none. */
    public static Long getDCUserID(String loginName) {
        // Looks only in the local domain "-", so a directory user of the same name is not found.
        Long loginID = getLoginIdForUser(loginName, "-");
        return loginID == null ? null : getDCUserID(loginID);
    }

    /** Marks a login as one that an integrated product (for example "HelpDesk") created and keeps in sync. */
    public static void addOrUpdateDCAaaLogin(Long loginID, String productName, boolean isSynced) throws Exception {
        Persistence per = SyMUtil.getPersistence();
        // Insert or update: one DCAaaLogin row per login.
        DataObject dobj = per.get("DCAaaLogin", eq("DCAaaLogin", "LOGIN_ID", loginID));
        Row row = dobj.isEmpty() ? new Row("DCAaaLogin") : dobj.getFirstRow("DCAaaLogin");
        row.set("LOGIN_ID", loginID);
        row.set("PRODUCT_NAME", productName);
        row.set("IS_SYNCED", isSynced);
        if (dobj.isEmpty()) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        per.update(dobj);
    }

    /** Stores a password hash made by an integrated product, as it gave it (hash, salt, algorithm, time). */
    public static void updateLoginPswd(Long loginID, String password, String salt, String createdTime, String algorithm) throws Exception {
        // Unlike addPasswordRows, nothing is hashed or salted here. The given hash, salt and
        // algorithm replace all old password rows, and a login without an account throws before
        // anything is deleted.
        Long accountID = accountIdOf(loginID);
        if (accountID == null) {
            throw new Exception("No account for login " + loginID);
        }
        deletePassword(accountID);
        WritableDataObject dobj = new WritableDataObject();
        Row pwd = new Row("AaaPassword");
        pwd.set("PASSWORD", password);
        pwd.set("SALT", salt);
        pwd.set("ALGORITHM", algorithm);
        // A missing or empty created time becomes now; otherwise it must be milliseconds as text.
        pwd.set("CREATEDTIME", createdTime == null || createdTime.isEmpty() ? System.currentTimeMillis() : Long.parseLong(createdTime));
        dobj.addRow(pwd);
        Row accPwd = new Row("AaaAccPassword");
        accPwd.set("ACCOUNT_ID", accountID);
        accPwd.set("PASSWORD_ID", pwd.get("PASSWORD_ID"));
        dobj.addRow(accPwd);
        SyMUtil.getPersistence().add(dobj);
    }

    /** Maps the evaluation custom group of the Patch edition to the server's dummy technician. */
    public static void mapDummyStaticUniqueCGForPatchEditionToDummyRole() {
        try {
            Long dummyLoginID = getDummyTechId();
            DataObject cgDO = SyMUtil.getPersistence().get("Resource", eq("Resource", "NAME", CustomGroupingHandler.DUMMY_STATIC_UNIQUE_CG));
            // Without the dummy technician or the evaluation group nothing is mapped; a warning is
            // logged.
            if (dummyLoginID == null || cgDO.isEmpty()) {
                userLogger.log(Level.WARNING, "Dummy technician or evaluation group missing; no mapping made");
                return;
            }
            // The group's RESOURCE_ID, as text, is the only entry passed for the technician.
            getInstance().setCustomGroupForUser(dummyLoginID, new String[]{String.valueOf(cgDO.getFirstValue("Resource", "RESOURCE_ID"))});
        } catch (Exception ex) {
            // Failures are logged, not thrown.
            userLogger.log(Level.SEVERE, "Cannot map the evaluation group to the dummy technician", ex);
        }
    }

    /** User name to the time (milliseconds, as text) of the user's last console logon, for users that logged on. */
    public Hashtable<String, String> userLastLogonDetails() {
        // Built from getDCUsers, keyed by the NAME field of each user entry.
        Hashtable<String, String> logons = new Hashtable<String, String>();
        for (Object o : getDCUsers()) {
            Hashtable user = (Hashtable) o;
            Long userID = (Long) user.get("USER_ID");
            String last = null;
            // A failing lookup is logged at FINE and leaves that user out, so one user cannot stop
            // the rest.
            try {
                last = userID == null ? null : SyMUtil.getUserParameter(userID, "LAST_LOGON_TIME");
            } catch (Exception ex) {
                userLogger.log(Level.FINE, "No logon time for user " + userID, ex);
            }
            // Hashtable accepts no null key or value, so users without a name or a logon time are
            // skipped; a repeated name keeps the later value.
            if (last != null && user.get("NAME") != null) {
                logons.put((String) user.get("NAME"), last);
            }
        }
        return logons;
    }
}
