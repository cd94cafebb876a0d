/*
 * Answers who the current request or job runs as. Login name, login ID, user ID and domain come
 * straight from the thread credential. Account, roles, locale and time zone are looked up in the
 * user tables from those IDs. With no credential, the ID getters give null, roles give an empty
 * list, and locale and time zone fall back to the server's defaults. Database errors take the same
 * fallbacks after a warning is logged.
 */
package com.me.devicemanagement.onpremise.server.authentication;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise answer to who the current user is: the credential the login put on the
 * request thread (or a job set with setUserCredential), with the account, roles, locale and
 * time zone read from the user tables.
 */
public class AuthUtilAccessImpl implements AuthUtilAccessAPI
{
    private static final Logger LOGGER = Logger.getLogger(AuthUtilAccessImpl.class.getName());

    /**
     * Every user getter goes through here, so they all see the same thread credential. Null means
     * no login or job credential is set, and each getter turns that into its own fallback.
     */
    private static Credential getCredential()
    {
        return AuthUtil.getUserCredential();
    }

    @Override
    public String getLoginName()
    {
        // The four credential getters need no database access; they return null instead of
        // throwing when nothing is set.
        final Credential credential = getCredential();
        return credential == null ? null : credential.getLoginName();
    }

    @Override
    public Long getLoginID()
    {
        final Credential credential = getCredential();
        return credential == null ? null : credential.getLoginId();
    }

    @Override
    public Long getUserID()
    {
        final Credential credential = getCredential();
        return credential == null ? null : credential.getUserId();
    }

    @Override
    public String getDomainName()
    {
        final Credential credential = getCredential();
        return credential == null ? null : credential.getDomainName();
    }

    @Override
    public Long getAccountID()
    {
        // There are two steps: the login ID from the credential, then ACCOUNT_ID of the AaaAccount
        // row keyed by LOGIN_ID. A failed read is logged and becomes null, so getRoles then
        // reports no roles instead of failing.
        try {
            final Long loginID = getLoginID();
            return loginID == null ? null : (Long) DBUtil.getValueFromDB("AaaAccount", "LOGIN_ID", loginID, "ACCOUNT_ID");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the account of the current user", ex);
            return null;
        }
    }

    @Override
    public List<String> getRoles()
    {
        final Long accountID = getAccountID();
        // The role names are the keys of the map the framework returns for the account. A new list
        // is built on each call, and no account gives an empty list, not null.
        return accountID == null ? new ArrayList<String>() : new ArrayList<String>(DMUserHandler.getAuthorizedRolesForAccId(accountID).keySet());
    }

    @Override
    public Locale getUserLocale()
    {
        try {
            final Long loginID = getLoginID();
            // Locale is looked up by login ID, while the time zone below is keyed by user ID.
            return loginID == null ? Locale.getDefault() : DMUserHandler.getUserLocaleFromDB(loginID);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the locale of the current user", ex);
            return Locale.getDefault();
        }
    }

    @Override
    public String getUserTimeZoneID()
    {
        try {
            final Long userID = getUserID();
            final Object zone = userID == null ? null : DBUtil.getValueFromDB("AaaUserProfile", "USER_ID", userID, "TIMEZONE");
            // A missing or empty TIMEZONE value falls back to the server's zone ID, so callers get
            // an ID string even then. For example, an empty column on a server running in
            // Europe/Berlin yields "Europe/Berlin".
            return zone == null || zone.toString().isEmpty() ? TimeZone.getDefault().getID() : zone.toString();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the time zone of the current user", ex);
            return TimeZone.getDefault().getID();
        }
    }

    @Override
    public TimeZone getUserTimeZone()
    {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown stored
        // value becomes GMT rather than an error.
        return TimeZone.getTimeZone(getUserTimeZoneID());
    }

    @Override
    public String getSystemUserName()
    {
        return DMUserHandler.SYSTEM_USER_NAME;
    }

    @Override
    public long getCurrentServerTime()
    {
        return System.currentTimeMillis();
    }

    @Override
    public String getCustomerNameFromID(final Long customerID)
    {
        try {
            // A read error is logged and gives null, the same result as for the other lookups
            // here.
            return (String) DBUtil.getValueFromDB("CustomerInfo", "CUSTOMER_ID", customerID, "CUSTOMER_NAME");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the name of customer " + customerID, ex);
            return null;
        }
    }

    /**
     * Makes the running thread act as the given user (a job working for a user).
     */
    @Override
    public void setUserCredential(final String loginName, final String serviceName, final String domainName, final Long userID)
    {
        // A given user ID decides the login ID. Login name and domain are used for the lookup only
        // when the user ID is null, but both are still placed on the credential unchanged.
        final Long loginID = userID != null ? DMUserHandler.getLoginIdForUserId(userID) : DMUserHandler.getLoginIdForUser(loginName, domainName);
        // Getters on this thread then read this credential, so getAccountID and getRoles resolve
        // through the login ID found above.
        AuthUtil.setUserCredential(new Credential(loginName, domainName, userID, loginID, null));
    }

    /**
     * Limits a query on logins to active users.
     */
    @Override
    public SelectQuery getActiveUsersCriteria(final SelectQuery selectQuery)
    {
        // Scans the query's tables so that the join is added at most once. A query that already
        // reads AaaUserStatus keeps its own join.
        boolean hasStatus = false;
        for (final Object table : selectQuery.getTableList()) {
            hasStatus |= "AaaUserStatus".equals(((Table) table).getTableName());
        }
        if (!hasStatus) {
            // The join starts from AaaLogin on USER_ID, so the query is expected to include
            // AaaLogin.
            selectQuery.addJoin(new Join("AaaLogin", "AaaUserStatus", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        }
        final Criteria active = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL);
        final Criteria criteria = selectQuery.getCriteria();
        // The status condition is ANDed onto any existing criteria. For example, a query limited
        // to NAME = 'x' becomes NAME = 'x' AND STATUS = 'ACTIVE'. The query is changed in place
        // and also returned.
        selectQuery.setCriteria(criteria == null ? active : criteria.and(active));
        return selectQuery;
    }
}
