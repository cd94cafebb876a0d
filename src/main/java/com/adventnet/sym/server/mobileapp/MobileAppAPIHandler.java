/*
 * Records which mobile app platform, Android or iOS, each technician login has used, and keeps a
 * cached summary of those flags. A successful app authentication enters through
 * addMobileAppLoginEntry. It maps the user agent to a platform, sets that platform's flag in the
 * login's MobileAppAPILoginExtn row, refreshes MOBAPP_LOGIN_CACHE and writes an event log entry.
 * The row write and the cache refresh are public so user lifecycle listeners can call them too.
 * updateMobileAppCache drops the cache and refills it from MobileAppUtil.getMobileAppLoginFromDB,
 * so callers run it after changing a row.
 */
package com.adventnet.sym.server.mobileapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mobapp.MobileAppUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppAPIHandler {
    
    private static Logger logger = Logger.getLogger(MobileAppUtil.class.getName());
    
    private static MobileAppAPIHandler mobAppHandler = null;
    
    public static final String MOBAPP_IOS = "iOS";
    public static final String MOBAPP_ANDROID = "Android";
    
    private static final String MOBAPP_LOGIN_CACHE = "MOBAPP_LOGIN_CACHE";
    
    /**
     * Creates the single shared handler on the first call and returns that same instance
     * afterwards.
     */
    public static MobileAppAPIHandler getInstance() {
        if(mobAppHandler == null) {
            mobAppHandler = new MobileAppAPIHandler();
        }
       return mobAppHandler;
    }
    
    /**
     * Does nothing unless the summary carries a user_data object, whose user_id must be a Long.
     * Any exception from the steps inside the try is logged and swallowed, not thrown to the
     * caller.
     */
    public void addMobileAppLoginEntry(JSONObject authenticateSummary,String userAgent) throws JSONException {
        boolean hasUserDataJSON = authenticateSummary.has("user_data");
        try {
            if (hasUserDataJSON){
                JSONObject userDataJSON = authenticateSummary.getJSONObject("user_data");
                String techUserName = (String) userDataJSON.get("user_name");
                Long techUserId = (Long) userDataJSON.get("user_id");
                // Rows are keyed by login id, so the user id from the summary is translated first.
                Long techLoginId = DMUserHandler.getLoginIdForUserId(techUserId);
                String userAgentType = getUserAgentType(userAgent);
                String statusMessage = I18N.getMsg("dc.mobile.app.mobAppLoginSuc",new Object[]{techUserName,userAgentType});
                // The row is written before the cache is refreshed, so the refreshed values are
                // read after this login's flag is stored.
                addOrUpdateMobAppUserLoginDB( techLoginId ,Boolean.TRUE,userAgentType);
                updateMobileAppCache();
                DCEventLogUtil.getInstance().addEvent(716, techUserName ,null, statusMessage, null , true);
            }
        }catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while addMobileAppLoginEntry ",ex);
        }
    }
    
    /**
     * Loads the login's row, or creates one when none exists, and sets ANDROID_APP or IOS_APP to
     * loginValue by userAgentType. Any other type, such as the NONE passed for new users, leaves
     * both flags unset but still inserts or rewrites the row. userAgentType must be non-null. Data
     * access errors are logged, not thrown.
     */
    public void addOrUpdateMobAppUserLoginDB(Long techLoginID,boolean loginValue,String userAgentType) {
        try {
            Row MobileAppLoginRow = null;
            Criteria techIdCriteria = new Criteria(new Column("MobileAppAPILoginExtn", "LOGIN_ID"),techLoginID,QueryConstants.EQUAL);
            DataObject MobileAppLoginDO = SyMUtil.getPersistence().get("MobileAppAPILoginExtn", techIdCriteria);
            Boolean value = loginValue;
            if (MobileAppLoginDO.isEmpty()) {
                MobileAppLoginRow = new Row("MobileAppAPILoginExtn");
                MobileAppLoginRow.set("LOGIN_ID", techLoginID);
                if(userAgentType.equals(MOBAPP_ANDROID)) {
                    MobileAppLoginRow.set("ANDROID_APP", value);
                }else if(userAgentType.equals(MOBAPP_IOS)) {
                    MobileAppLoginRow.set("IOS_APP", value);
                }
                MobileAppLoginDO.addRow(MobileAppLoginRow);
            }
            else {
                MobileAppLoginRow = MobileAppLoginDO.getFirstRow("MobileAppAPILoginExtn");
                if(userAgentType.equals(MOBAPP_ANDROID)) {
                    MobileAppLoginRow.set("ANDROID_APP", value);
                }
                else if(userAgentType.equals(MOBAPP_IOS)) {
                    MobileAppLoginRow.set("IOS_APP", value);
                }
                MobileAppLoginDO.updateRow(MobileAppLoginRow);
            }
            // A single persistence update commits either the added row or the modified one.
            SyMUtil.getPersistence().update(MobileAppLoginDO);
        }catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception Occurred while addOrUpdateMobAppUserLoginDB in DB: ", ex);
        }
    }

    /**
     * Maps the exact strings DCMobileAppAndroid and DCMobileAppiOS to the platform constants. Any
     * other value returns null, and a null userAgent throws inside the try and also returns null.
     */
    public String getUserAgentType(String userAgent) {
        String userAgentType = null;
        try {
            if (userAgent.equals("DCMobileAppAndroid")) {
                userAgentType = MOBAPP_ANDROID;
            } else if (userAgent.equals("DCMobileAppiOS")) {
                userAgentType = MOBAPP_IOS;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting UserAgentType - ", ex);
        }
        return userAgentType;
    }

    /**
     * The old cache is removed first, so it is replaced as a whole by the two freshly read
     * platform flags.
     */
    public void updateMobileAppCache(){
        ApiFactoryProvider.getCacheAccessAPI().removeCache(MOBAPP_LOGIN_CACHE, 2);
        boolean isAlliOSAppUsersLogin = MobileAppUtil.getInstance().getMobileAppLoginFromDB(MOBAPP_IOS);
        boolean isAllAndroidUsersLogin = MobileAppUtil.getInstance().getMobileAppLoginFromDB(MOBAPP_ANDROID);
        HashMap mobileAppLoginHash = new HashMap();
        mobileAppLoginHash.put("IS_ALL_IOSAPP_USERS_LOGIN", isAlliOSAppUsersLogin);
        mobileAppLoginHash.put("IS_ALL_ANDROIDAPP_USERS_LOGIN", isAllAndroidUsersLogin);
        MobileAppUtil.getInstance().updateMobileAppLoginCache(mobileAppLoginHash);
    }

}
