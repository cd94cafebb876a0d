/*
 * Reports how many users are logged in to the mobile apps and counts mobile API events for
 * tracking. getTrackerProperties stores a JSON of iOS, Android and total login counts under
 * Usage_Summary. The static increment methods turn the caller's user-agent into a platform label.
 * They then pass the parameter name, the static name map and that label to
 * MEDCAPIParamsUtil.checkAndIncrementMeTrackParams. The map is shared across all instances and is
 * filled on the first increment.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.mobapp.MobileAppUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCTrackerMobileAppImpl implements MEDCTracker {

    private Properties mobAppUsageTrackerProps = new Properties();
    private static Logger logger = Logger.getLogger("METrackLog");
    private static String sourceClass = "MEDCTrackerMobileAppImpl";

    /**
     * Maps request parameter names to tracker parameter names; filled by initMobileAppParams while
     * empty.
     */
    public static HashMap<String, String> mobileAppParams = new HashMap<>();

    public static final String MOBAPP_USERS_COUNT = "AppUsingUserCount";
    public static final String MOBAPP_USAGE_SUM = "Usage_Summary";

    public static final String MOBAPP_IOS = "iOS";
    public static final String MOBAPP_ANDROID = "Android";

    int initValue = 0;


    /**
     * Initializing list of mobile app metrack params
     */
    static void initMobileAppParams() {

        mobileAppParams.put("remotecontrol.connect", "RdsConnectFromAPI");
        mobileAppParams.put("remotecontrol.view", "RdsViewFromAPI");
        mobileAppParams.put("som.installagent", "InstallCompEvent");
        mobileAppParams.put("som.uninstallagent", "UnInstallCompEvent");
        mobileAppParams.put("som.removecomputer", "RemoveCompEvent");
        mobileAppParams.put("inventory.scan", "InvScanCompEvent");
        mobileAppParams.put("inventory.scanall", "InvScanAllCompEvent");
    }

    @Override
    public Properties getTrackerProperties() {

        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Mobile App Implementation starts...");
        // A fresh object leaves any Properties returned by an earlier call untouched.
        if (!mobAppUsageTrackerProps.isEmpty()) {
            mobAppUsageTrackerProps = new Properties();
        }

        JSONObject mobAppUsageJSON = new JSONObject();

        mobAppUsageJSON = getMobAppUsersCount(mobAppUsageJSON);

        mobAppUsageTrackerProps.setProperty(MOBAPP_USAGE_SUM, mobAppUsageJSON.toString());

        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Details Summary : " + getMobAppUsageTrackerProps());
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Mobile App implementation ends...");

        return getMobAppUsageTrackerProps();
    }

    /**
     * Sums the two platform counts and adds all three as strings, e.g. 3 iOS and 5 Android gives
     * AppUsingUserCount "8". If either lookup throws, no key is added and Usage_Summary becomes
     * "{}".
     */
    private JSONObject getMobAppUsersCount(JSONObject mobAppUsageTrackJSON) {

        try{
              int androidMobAppUsersCount = MobileAppUtil.getInstance().getAndroidMobileAppLogInUsersCount();
              int iosMobAppUsersCount = MobileAppUtil.getInstance().getiOSMobileAppLogInUsersCount();

              int totalCount = iosMobAppUsersCount + androidMobAppUsersCount;

              mobAppUsageTrackJSON.put(MOBAPP_USERS_COUNT, String.valueOf(totalCount));
              mobAppUsageTrackJSON.put(MOBAPP_IOS, String.valueOf(iosMobAppUsersCount));
              mobAppUsageTrackJSON.put(MOBAPP_ANDROID, String.valueOf(androidMobAppUsersCount));
        }catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getMobAppUsersCount", "Exception : ", e);
        }

        return mobAppUsageTrackJSON;
    }

    /**
     * Reads userAgent and meTrackParamName; a missing entry arrives as null.
     */
    public static void incrementMETrackParams (Properties meTrackProps) throws Exception{

        String userAgent = (String) meTrackProps.get("userAgent");
        String paramValue = (String) meTrackProps.get("meTrackParamName");
        incrementMETrackMobileParams(paramValue, userAgent);
    }

    public static void incrementMETrackMobileParams(String paramValue, String userAgent) throws Exception{

       if(mobileAppParams.size() == 0){
           initMobileAppParams();
       }

       String apiType;
       // A switch on a null String throws NullPointerException, which reaches the caller; any
       // unlisted agent is labelled GeneralAPI.
       switch(userAgent){
           case "DCMobileAppAndroid" :
               apiType = "Android";
               break;
           case "DCMobileAppiOS" :
               apiType = "iOS";
               break;
           default:
               apiType = "GeneralAPI";
       }

        MEDCAPIParamsUtil.checkAndIncrementMeTrackParams(mobileAppParams, paramValue, apiType);

    }

    private Properties getMobAppUsageTrackerProps(){
        return this.mobAppUsageTrackerProps;
    }
}
