/*
 * Answers mobile app login questions from two tables. AaaLogin rows give the number of logins, and
 * MobileAppAPILoginExtn rows flagged IOS_APP or ANDROID_APP give how many used each app. Counts
 * are taken by loading the matching rows and iterating them. A separate cache entry holds a map of
 * "all users logged in" flags, written by updateMobileAppLoginCache and read by
 * isAllUsersLogInMobileApp; nothing here fills that map from the database.
 */
package com.me.devicemanagement.framework.server.mobapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Which technicians have logged in to the mobile apps (MobileAppAPILoginExtn: LOGIN_ID, ANDROID_APP,
 * IOS_APP), with the "all users logged in" flags cached under MOBAPP_LOGIN_CACHE.
 */
public class MobileAppUtil {

    private static final Logger LOGGER = Logger.getLogger(MobileAppUtil.class.getName());
    private static final String MOBAPP_LOGIN_CACHE = "MOBAPP_LOGIN_CACHE";
    private static MobileAppUtil util;

    public static synchronized MobileAppUtil getInstance() {
        if (util == null) {
            util = new MobileAppUtil();
        }
        return util;
    }

    /** Whether every technician login has logged in to the app ("iOS" or "Android"). */
    public boolean getMobileAppLoginFromDB(String appType) {
        try {
            int logins = count(DataAccess.get("AaaLogin", (Criteria) null), "AaaLogin");
            // With no AaaLogin rows the answer is false, so an empty system never reports everyone
            // logged in; 3 logins and 3 or more flagged rows give true.
            return logins > 0 && count(appType) >= logins;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the mobile app logins", ex);
            return false;
        }
    }

    public int getAndroidMobileAppLogInUsersCount() {
        try {
            return count("Android");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MobileAppUtil").log(java.util.logging.Level.SEVERE, "getAndroidMobileAppLogInUsersCount failed", ex);
            // Returning -1 lets callers tell a failed read from a real count of zero.
            return -1;
        }
    }

    public int getiOSMobileAppLogInUsersCount() {
        try {
            return count("iOS");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MobileAppUtil").log(java.util.logging.Level.SEVERE, "getiOSMobileAppLogInUsersCount failed", ex);
            return -1;
        }
    }

    public void updateMobileAppLoginCache(HashMap mobileAppLoginHash) {
        ApiFactoryProvider.getCacheAccessAPI().putCache(MOBAPP_LOGIN_CACHE, mobileAppLoginHash, 2);
    }

    /** "true" when all technicians use both apps, "false" when not, null when not known yet. */
    public String isAllUsersLogInMobileApp() {
        // An absent cache entry means the flags are not known yet, which is reported as null
        // rather than "false".
        HashMap hash = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(MOBAPP_LOGIN_CACHE, 2);
        if (hash == null) {
            return null;
        }
        // Both flags must be Boolean.TRUE; a missing key or the string "true" gives "false".
        return String.valueOf(Boolean.TRUE.equals(hash.get("IS_ALL_IOSAPP_USERS_LOGIN")) && Boolean.TRUE.equals(hash.get("IS_ALL_ANDROIDAPP_USERS_LOGIN")));
    }

    private int count(String appType) throws Exception {
        // Any appType other than "iOS" (case ignored), null included, counts Android logins.
        String column = "iOS".equalsIgnoreCase(appType) ? "IOS_APP" : "ANDROID_APP";
        return count(DataAccess.get("MobileAppAPILoginExtn",
                new Criteria(Column.getColumn("MobileAppAPILoginExtn", column), Boolean.TRUE, QueryConstants.EQUAL)), "MobileAppAPILoginExtn");
    }

    private static int count(DataObject dobj, String table) throws Exception {
        int n = 0;
        // it.next() sits in the update clause, so the loop counts rows without reading them.
        for (Iterator it = dobj.getRows(table); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }
}
