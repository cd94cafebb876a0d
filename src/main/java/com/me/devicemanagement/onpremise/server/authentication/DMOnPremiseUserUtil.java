package com.me.devicemanagement.onpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.authentication.ActiveSessionTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * On-premise user settings: the password policy (SyM parameter PASSWORD_POLICY, a JSON object
 * with MIN_LENGTH, IS_COMPLEX_PASSWORD and PREVENT_REUSE_FOR), a user's language and time zone
 * (AaaUserProfile), whether the default administrator is disabled (AaaUserStatus), whether a
 * user was made in this console (AaaUserCreatedBy), and the console sessions of this server
 * (as {@link ActiveSessionTracker} sees them).
 */
public class DMOnPremiseUserUtil
{
    private static final Logger LOGGER = Logger.getLogger(DMOnPremiseUserUtil.class.getName());
    private static final String POLICY_PARAM = "PASSWORD_POLICY";

    /** The stored policy; an empty object when none is stored. */
    public static JSONObject getPasswordPolicyDetails()
    {
        String policy = SyMUtil.getSyMParameter(POLICY_PARAM);
        // With no stored policy, callers reading keys through opt get their own fallbacks.
        return policy == null ? new JSONObject() : new JSONObject(policy);
    }

    /**
     * Five characters, no complexity rule, and 0 past passwords checked for reuse.
     */
    public static JSONObject getDefaultPasswordPolicy()
    {
        JSONObject policy = new JSONObject();
        policy.put("MIN_LENGTH", 5);
        policy.put("IS_COMPLEX_PASSWORD", false);
        policy.put("PREVENT_REUSE_FOR", 0);
        return policy;
    }

    /** Stores the policy; false when its minimum length is missing or below 1. */
    public static boolean addOrUpdatePasswordPolicy(JSONObject policy)
    {
        // A missing MIN_LENGTH counts as 0 and is refused, so nothing is stored.
        if (policy.optInt("MIN_LENGTH", 0) < 1) {
            return false;
        }
        SyMUtil.updateSyMParameter(POLICY_PARAM, policy.toString());
        return true;
    }

    /**
     * Whether the password keeps the policy: at least MIN_LENGTH long, not the login name, and,
     * for complex passwords, holding a letter, a digit and another character.
     */
    public static boolean isValidPassword(String loginName, String password, JSONObject policy) throws com.adventnet.authentication.PasswordException
    {
        // An unset MIN_LENGTH falls back to 5, as in the default policy. The login name check
        // ignores case, so "Admin" refuses "admin" as a password. A null password always fails.
        if (password == null || password.length() < policy.optInt("MIN_LENGTH", 5) || password.equalsIgnoreCase(loginName)) {
            return false;
        }
        if (!policy.optBoolean("IS_COMPLEX_PASSWORD", false)) {
            return true;
        }
        // Only ASCII letters and digits count as such, so any other character, "é" included, fills
        // the third rule. Example: "abc12" fails, and "abc1!" passes.
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*") && password.matches(".*[^A-Za-z0-9].*");
    }

    /**
     * Null when no login has this id.
     */
    private static Long userIdOf(Long loginId) throws Exception
    {
        DataObject login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        return login.isEmpty() ? null : (Long) login.getFirstValue("AaaLogin", "USER_ID");
    }

    public static Boolean isDefaultAdminDisabled(Long loginId) throws Exception
    {
        Long userId = userIdOf(loginId);
        if (userId == null) {
            // An unknown login is reported as disabled.
            return Boolean.TRUE;
        }
        DataObject status = DataAccess.get("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, QueryConstants.EQUAL));
        // With no status row, the account counts as enabled; the status text is compared ignoring
        // case.
        return !status.isEmpty() && "DISABLED".equalsIgnoreCase((String) status.getFirstValue("AaaUserStatus", "STATUS"));
    }

    /** Disables the default administrator's account instead of deleting it. */
    public static boolean hideDefaultAdmin(Long loginId)
    {
        try {
            Long userId = userIdOf(loginId);
            if (userId == null) {
                return false;
            }
            DataObject status = DataAccess.get("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, QueryConstants.EQUAL));
            // The existing status row is reused, or a new one is made; a new row must be added and
            // an existing one updated.
            Row row = status.isEmpty() ? new Row("AaaUserStatus") : status.getFirstRow("AaaUserStatus");
            row.set("USER_ID", userId);
            row.set("STATUS", "DISABLED");
            if (status.isEmpty()) {
                status.addRow(row);
                DataAccess.add(status);
            } else {
                status.updateRow(row);
                DataAccess.update(status);
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot disable the default administrator", e);
            return false;
        }
    }

    public static boolean isUserCreatedByDC(Long loginId) throws Exception
    {
        Long userId = userIdOf(loginId);
        // True only when the login's user has an AaaUserCreatedBy row.
        return userId != null && !DataAccess.get("AaaUserCreatedBy", new Criteria(Column.getColumn("AaaUserCreatedBy", "USER_ID"), userId, QueryConstants.EQUAL)).isEmpty();
    }

    /** Whether the user's stored language differs from that of the locale ("en_US" or "en"). */
    public static boolean isLanguageChanged(Long userId, String locale) throws Exception
    {
        DataObject profile = DataAccess.get("AaaUserProfile", new Criteria(Column.getColumn("AaaUserProfile", "USER_ID"), userId, QueryConstants.EQUAL));
        String language = profile.isEmpty() ? null : (String) profile.getFirstValue("AaaUserProfile", "LANGUAGE_CODE");
        // Only the part before the first "_" or "-" is compared, so "en_US" and "en-GB" both give
        // "en". A null locale gives false. With no stored profile, any other locale counts as
        // changed.
        return locale != null && !locale.split("[_-]")[0].equalsIgnoreCase(language);
    }

    /** Sets the user's language, country and time zone. */
    public static void changeAAAProfile(Long userId, String language, String country, String timeZone) throws Exception
    {
        DataObject profile = DataAccess.get("AaaUserProfile", new Criteria(Column.getColumn("AaaUserProfile", "USER_ID"), userId, QueryConstants.EQUAL));
        // This is the same insert-or-update as for the status row: new rows are added, and
        // existing ones are updated.
        Row row = profile.isEmpty() ? new Row("AaaUserProfile") : profile.getFirstRow("AaaUserProfile");
        row.set("USER_ID", userId);
        row.set("LANGUAGE_CODE", language);
        row.set("COUNTRY_CODE", country);
        row.set("TIMEZONE", timeZone);
        if (profile.isEmpty()) {
            profile.addRow(row);
            DataAccess.add(profile);
        } else {
            profile.updateRow(row);
            DataAccess.update(profile);
        }
    }

    /** The label of a mobile device scope: 0 all devices, otherwise the device groups. */
    public static String getMDMScopeInString(Long scope) throws Exception
    {
        // The null check comes before unboxing, so a null scope gets the device group label rather
        // than failing.
        return com.adventnet.i18n.I18N.getMsg(scope != null && scope == 0L ? "dc.admin.addUser.all_device_label" : "dc.admin.addUser.device_group_label", new Object[0]);
    }

    public static Long getAccountID() throws Exception
    {
        // The account of the login making this call; null when that login has no account.
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        DataObject account = DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        return account.isEmpty() ? null : (Long) account.getFirstValue("AaaAccount", "ACCOUNT_ID");
    }

    /** Login session ids of the open console sessions of the account. */
    public static List getActiveSession(Long accountId) throws Exception
    {
        DataObject account = DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL));
        Long loginId = account.isEmpty() ? null : (Long) account.getFirstValue("AaaAccount", "LOGIN_ID");
        // An unknown account gives an empty list, never null.
        return loginId == null ? new ArrayList<String>() : ActiveSessionTracker.getLoginSessionIds(loginId);
    }

    /** Login session ids of all open console sessions. */
    public static ArrayList<String> getSessionValue()
    {
        // A null login id asks for the sessions of every login. The copy leaves the tracker's list
        // untouched by callers.
        return new ArrayList<String>(ActiveSessionTracker.getLoginSessionIds(null));
    }

    /** Logs out each of the given login sessions but the caller's own. */
    public static void logoutAllSessions(List<String> sessionIds)
    {
        // The caller's own session is kept open. With no credential for the caller, every listed
        // session is logged out.
        com.adventnet.authentication.Credential own = com.adventnet.authentication.util.AuthUtil.getUserCredential();
        for (String id : sessionIds) {
            try {
                // The ids arrive as text, so the caller's session id is compared as text too.
                if (own == null || !String.valueOf(own.getSessionId()).equals(id)) {
                    com.adventnet.authentication.PAM.logout(Long.valueOf(id));
                }
            } catch (NumberFormatException e) {
                LOGGER.log(Level.FINE, "Not a login session id: {0}", id);
            }
        }
    }
}
