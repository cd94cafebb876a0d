/*
 * Reads and writes managed users, each a Resource row of type 2 paired with a ManagedUser row
 * whose MANAGED_USER_ID equals its RESOURCE_ID. Most reads go through userQuery, which always adds
 * the type-2 filter and the inner join. They then pass through users(), which flattens each result
 * into a map keyed by column name, and single lookups take its first map. Writes find a user by id
 * or by name, domain and customer, then change the fetched DataObject and save it back. Search and
 * list methods log failures and return empty lists; the others throw, using SyMException code
 * 52101 for an unknown user and 52110 for an e-mail address already taken.
 */
package com.adventnet.sym.server.mdm.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The users mobile devices are enrolled for: a Resource row of type 2 (name, domain, customer)
 * with its ManagedUser row (e-mail address, phone number, display name).
 */
public class ManagedUserHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    public static final int USER_RESOURCE_TYPE = 2;
    private static ManagedUserHandler instance;

    public static synchronized ManagedUserHandler getInstance() {
        if (instance == null) {
            instance = new ManagedUserHandler();
        }
        return instance;
    }

    private SelectQuery userQuery(Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // An inner join, so a type-2 Resource without a ManagedUser row is never returned by any
        // query built here.
        query.addJoin(new Join("Resource", "ManagedUser", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.addSelectColumn(Column.getColumn("ManagedUser", "*"));
        Criteria users = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), USER_RESOURCE_TYPE, QueryConstants.EQUAL);
        // The caller's criteria are ANDed with the type filter; null means all users.
        query.setCriteria(criteria == null ? users : users.and(criteria));
        return query;
    }

    private List<HashMap> users(Criteria criteria) throws Exception {
        List<HashMap> users = new ArrayList<>();
        DataObject dobj = MDMUtil.getPersistence().get(userQuery(criteria));
        Iterator rows = dobj.getRows("Resource");
        while (rows.hasNext()) {
            Row resource = (Row) rows.next();
            // Matched inside the fetched DataObject rather than by a new query.
            Row user = dobj.getRow("ManagedUser", new Criteria(Column.getColumn("ManagedUser", "MANAGED_USER_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL));
            HashMap map = new HashMap();
            map.put("MANAGED_USER_ID", resource.get("RESOURCE_ID"));
            map.put("NAME", resource.get("NAME"));
            map.put("DOMAIN_NETBIOS_NAME", resource.get("DOMAIN_NETBIOS_NAME"));
            map.put("CUSTOMER_ID", resource.get("CUSTOMER_ID"));
            if (user != null) {
                // Only non-null detail columns become keys, so a user without an e-mail address
                // has no EMAIL_ADDRESS key at all.
                for (String column : new String[]{"EMAIL_ADDRESS", "PHONE_NUMBER", "DISPLAY_NAME"}) {
                    if (user.get(column) != null) {
                        map.put(column, user.get(column));
                    }
                }
            }
            users.add(map);
        }
        return users;
    }

    private static Criteria eq(String table, String column, Object value) {
        // An Object[] value switches to IN, so eq("Resource", "RESOURCE_ID", new Object[]{5L, 7L})
        // matches either id; any other value uses EQUAL.
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL, false);
    }

    /** The user an enrollment request was made for. */
    public HashMap getManagedUserDetailsForRequest(Long enrollRequestID) throws Exception {
        Object userID = DBUtil.getValueFromDB("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID", enrollRequestID, "MANAGED_USER_ID");
        List<HashMap> users = users(eq("Resource", "RESOURCE_ID", userID));
        // No matching user yields an empty map, never null.
        return users.isEmpty() ? new HashMap() : users.get(0);
    }

    public List getManagedUserListFromDB(String domainName, Criteria criteria) throws Exception {
        // With no domain, only the caller's criteria apply, and those may themselves be null.
        if (domainName == null) {
            return users(criteria);
        }
        Criteria domain = eq("Resource", "DOMAIN_NETBIOS_NAME", domainName);
        return users(criteria == null ? domain : domain.and(criteria));
    }

    /** Users of the customer whose name or e-mail address contains the search text. */
    public List getUserListForSearch(Long customerID, String searchString) {
        try {
            Criteria criteria = eq("Resource", "CUSTOMER_ID", customerID);
            // Empty search text lists every user of the customer; otherwise a match on either name
            // or e-mail address is enough.
            if (!MDMStringUtils.isEmpty(searchString)) {
                // The OR is built first and then ANDed as one unit, so the customer filter
                // constrains both alternatives.
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchString, QueryConstants.CONTAINS, false)
                        .or(new Criteria(Column.getColumn("ManagedUser", "EMAIL_ADDRESS"), searchString, QueryConstants.CONTAINS, false)));
            }
            return users(criteria);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getUserListForSearch", ex);
            return new ArrayList();
        }
    }

    /** The users among the given resources. */
    public List getUserList(List resourceIDs) {
        try {
            // Returns an empty list without querying when no ids are given.
            if (resourceIDs == null || resourceIDs.isEmpty()) {
                return new ArrayList();
            }
            // The ids go in as an array to get IN, and the type filter drops any id that belongs
            // to another resource type.
            return DBUtil.getDistinctLongColumnValue("Resource", "RESOURCE_ID", eq("Resource", "RESOURCE_ID", resourceIDs.toArray())
                    .and(eq("Resource", "RESOURCE_TYPE", USER_RESOURCE_TYPE)));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getUserList", ex);
            return new ArrayList();
        }
    }

    /** Adds the user (NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, EMAIL_ADDRESS, PHONE_NUMBER) or updates its details; returns its id. */
    public Long addOrUpdateManagedUser(Properties props) throws Exception {
        // A user's identity is name, domain and customer together; the same name in another domain
        // or customer is a different user.
        Criteria criteria = eq("Resource", "NAME", props.get("NAME")).and(eq("Resource", "DOMAIN_NETBIOS_NAME", props.get("DOMAIN_NETBIOS_NAME")))
                .and(eq("Resource", "CUSTOMER_ID", props.get("CUSTOMER_ID"))).and(eq("Resource", "RESOURCE_TYPE", USER_RESOURCE_TYPE));
        DataObject dobj = MDMUtil.getPersistence().get(userQuery(criteria));
        // A null first Resource row means no user matched, so new rows are built; otherwise the
        // existing pair is updated.
        Row resource = dobj.getRow("Resource");
        Row user;
        if (resource == null) {
            resource = new Row("Resource");
            resource.set("NAME", props.get("NAME"));
            resource.set("DOMAIN_NETBIOS_NAME", props.get("DOMAIN_NETBIOS_NAME"));
            resource.set("CUSTOMER_ID", props.get("CUSTOMER_ID"));
            resource.set("RESOURCE_TYPE", USER_RESOURCE_TYPE);
            resource.set("DB_ADDED_TIME", System.currentTimeMillis());
            dobj.addRow(resource);
            user = new Row("ManagedUser");
            // MANAGED_USER_ID takes the new Resource row's id to link the pair, and both rows are
            // saved by the single update below.
            user.set("MANAGED_USER_ID", resource.get("RESOURCE_ID"));
            setUserColumns(user, props);
            dobj.addRow(user);
        } else {
            resource.set("DB_UPDATED_TIME", System.currentTimeMillis());
            dobj.updateRow(resource);
            user = dobj.getRow("ManagedUser");
            // setUserColumns skips null properties, so existing detail values are kept for any
            // property absent from props.
            setUserColumns(user, props);
            dobj.updateRow(user);
        }
        // The DataObject returned by update is the one the id is read from, which gives the
        // assigned id for a newly inserted user.
        dobj = MDMUtil.getPersistence().update(dobj);
        return (Long) dobj.getFirstValue("Resource", "RESOURCE_ID");
    }

    private static void setUserColumns(Row user, Properties props) {
        for (String column : new String[]{"EMAIL_ADDRESS", "PHONE_NUMBER", "DISPLAY_NAME"}) {
            if (props.get(column) != null) {
                user.set(column, props.get(column));
            }
        }
    }

    private Long userID(JSONObject json, Long customerID) throws Exception {
        // An explicit MANAGED_USER_ID takes precedence over NAME, but it must belong to customerID
        // or the call fails with 52101.
        if (json.has("MANAGED_USER_ID")) {
            Long id = json.getLong("MANAGED_USER_ID");
            if (users(eq("Resource", "RESOURCE_ID", id).and(eq("Resource", "CUSTOMER_ID", customerID))).isEmpty()) {
                throw new SyMException(52101, "No such user", "mdm.enroll.user_not_found", new Object[]{id});
            }
            return id;
        }
        // Without an id, the user is found by NAME, customer and DOMAIN_NETBIOS_NAME, with the
        // domain defaulting to "MDM"; if several match, the first is used.
        List<HashMap> users = users(eq("Resource", "NAME", json.getString("NAME")).and(eq("Resource", "CUSTOMER_ID", customerID))
                .and(eq("Resource", "DOMAIN_NETBIOS_NAME", json.optString("DOMAIN_NETBIOS_NAME", "MDM"))));
        if (users.isEmpty()) {
            throw new SyMException(52101, "No such user", "mdm.enroll.user_not_found", new Object[]{json.optString("NAME")});
        }
        return (Long) users.get(0).get("MANAGED_USER_ID");
    }

    /** Changes a user's e-mail address; refused (52110) when another user of the customer already has it. */
    public void updateEmailAddressForManagedUser(JSONObject json, Long customerID) throws Exception {
        String email = java.net.URLDecoder.decode(json.getString("EMAIL_ADDRESS"), "UTF-8");
        Long userID = userID(json, customerID);
        // NOT_EQUAL on the user's own id lets a user re-save its current address without being
        // refused.
        Criteria taken = eq("ManagedUser", "EMAIL_ADDRESS", email).and(eq("Resource", "CUSTOMER_ID", customerID))
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), userID, QueryConstants.NOT_EQUAL));
        if (!users(taken).isEmpty()) {
            throw new SyMException(52110, "E-mail address in use", "mdm.enroll.email_already_exists", new Object[]{email});
        }
        // Fetches the ManagedUser row by id and changes only EMAIL_ADDRESS.
        DataObject dobj = MDMUtil.getPersistence().get("ManagedUser", eq("ManagedUser", "MANAGED_USER_ID", userID));
        dobj.set("ManagedUser", "EMAIL_ADDRESS", email);
        MDMUtil.getPersistence().update(dobj);
    }

    /** Renames the user named in the request (MANAGED_USER_ID or NAME) to NEW_USER_NAME. */
    public void updateUserNameForManagedUser(JSONObject json, Long customerID) throws Exception {
        Long userID = userID(json, customerID);
        // Only the Resource NAME changes while domain and customer stay, so the
        // name-domain-customer key that addOrUpdateManagedUser matches on changes with it.
        DataObject dobj = MDMUtil.getPersistence().get("Resource", eq("Resource", "RESOURCE_ID", userID));
        dobj.set("Resource", "NAME", json.getString("NEW_USER_NAME"));
        MDMUtil.getPersistence().update(dobj);
    }

    /** The details of the user identified by USER_IDENTIFIER (EMAIL_ADDRESS, PHONE_NUMBER or NAME). */
    public JSONObject getManagedUserDetails(JSONObject json) throws Exception {
        // The identifier defaults to EMAIL_ADDRESS; NAME is matched on Resource and any other
        // identifier on ManagedUser, using the value stored under the identifier's own key.
        String identifier = json.optString("USER_IDENTIFIER", "EMAIL_ADDRESS");
        String table = "NAME".equals(identifier) ? "Resource" : "ManagedUser";
        Criteria criteria = eq(table, identifier, json.getString(identifier));
        // Without CUSTOMER_ID the search spans all customers, and the first match is returned.
        if (json.has("CUSTOMER_ID")) {
            criteria = criteria.and(eq("Resource", "CUSTOMER_ID", json.getLong("CUSTOMER_ID")));
        }
        List<HashMap> users = users(criteria);
        if (users.isEmpty()) {
            throw new SyMException(52101, "No such user", "mdm.enroll.user_not_found", new Object[]{json.getString(identifier)});
        }
        return new JSONObject(users.get(0));
    }

    /** Whether the user name exists in the customer's directory domain: {IsValid, DOMAIN_NETBIOS_NAME}. */
    public JSONObject checkIfValidDomainUserName(Long customerID, JSONObject json) throws Exception {
        String domainName = json.getString("DOMAIN_NETBIOS_NAME");
        // The domain must first be known for the customer; if it is not, && skips the user query
        // and IsValid is false.
        boolean known = !DMDomainDataHandler.getInstance().getDomainProps(domainName, customerID).isEmpty();
        boolean valid = known && !users(eq("Resource", "NAME", json.getString("NAME")).and(eq("Resource", "DOMAIN_NETBIOS_NAME", domainName))
                .and(eq("Resource", "CUSTOMER_ID", customerID))).isEmpty();
        return new JSONObject().put("IsValid", valid).put("DOMAIN_NETBIOS_NAME", domainName);
    }

    /** Removes users deleted from the directory, with their ManagedUser rows, and logs it. */
    public void handleUserDeletion(ArrayList<Long> userIDs, Long customerID, Long userID, String userName) throws Exception {
        if (userIDs == null || userIDs.isEmpty()) {
            return;
        }
        // ManagedUser rows are deleted before the Resource rows they share ids with.
        MDMUtil.getPersistence().delete(eq("ManagedUser", "MANAGED_USER_ID", userIDs.toArray()));
        MDMUtil.getPersistence().delete(eq("Resource", "RESOURCE_ID", userIDs.toArray()));
        LOGGER.log(Level.INFO, "Deleted directory users {0}", userIDs);
        // Logs one event for the whole batch, with the number of removed ids as its argument.
        MDMEventLogHandler.getInstance().MDMEventLogEntry(2001, null, userName, "mdm.ad.users_deleted", String.valueOf(userIDs.size()), customerID);
    }
}
