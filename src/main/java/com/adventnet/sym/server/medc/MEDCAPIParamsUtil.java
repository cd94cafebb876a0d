/*
 * Keeps per-API usage counters in the APIMETrackParams table, one row per parameter name and API
 * type, holding a count and a last-updated timestamp. Callers first add an integration prefix to
 * the name. They then read the current count through getAPIMETrackParamDO, and either increment an
 * existing row or insert a new one. When the prefixed counter reads zero, the check-and-increment
 * methods seed the new row from an older count: a name taken from a caller map, a general tracking
 * parameter, or a given number. Reads give "0" or an empty Properties when no row is found.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class MEDCAPIParamsUtil {
    
    private static Logger logger = Logger.getLogger(MEDCAPIParamsUtil.class.getName());
    /**
     * Class tag passed to every SyMLogger.error call, next to each method's own sourceMethod
     * label.
     */
    private static String sourceClass = "MEDCAPIParamsUtil";  
    
    /**
     * Adds one to the counter for this exact name and type, inserting it at 1 when no row exists.
     * A DataAccessException from the lookup write is logged and not rethrown, so callers cannot
     * tell whether the count moved.
     */
    public static void incrementAPIMETrackParams(String paramName, String apiType)
    {
        String sourceMethod = "incrementMETrackParams - overloaded";
        try {
            DataObject apiMETrackParamsDO = getAPIMETrackParamDO(paramName, apiType);
            // An empty result means no row matches the pair; the new row goes into this same
            // DataObject so that the persistence add inserts it.
            if (apiMETrackParamsDO.isEmpty()) {
                Row  paramRow = new Row("APIMETrackParams");
                paramRow.set("PARAM_NAME", paramName);
                paramRow.set("PARAM_VALUE", String.valueOf(1));
                paramRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                paramRow.set("API_TYPE", apiType);
                apiMETrackParamsDO.addRow(paramRow);
                SyMUtil.getPersistence().add(apiMETrackParamsDO);
            } else {
                // The value goes through String.valueOf first, so a stored integer and a stored
                // string both reach parseInt; for example a stored 4 becomes "5".
                String paramValue = String.valueOf(apiMETrackParamsDO.getFirstRow("APIMETrackParams").get("PARAM_VALUE"));
                try {
                    paramValue = String.valueOf(Integer.parseInt(paramValue) + 1);
                } catch (Exception e) {
                    paramValue = String.valueOf(1);
                }
                Row paramRow = apiMETrackParamsDO.getFirstRow("APIMETrackParams");
                paramRow.set("PARAM_VALUE", paramValue);
                paramRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                // updateRow marks the row as changed inside the DataObject, and update then writes
                // that change back.
                apiMETrackParamsDO.updateRow(paramRow);
                SyMUtil.getPersistence().update(apiMETrackParamsDO);
            }
        } catch (final DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
        }
    }
    
    /**
     * Only one branch applies: a known apiType gets its own prefix unless the name already carries
     * it, and any other apiType gets "API_" unless the name starts with "API". For example,
     * ("Explorer_Hits", "APIExplorer") stays "Explorer_Hits".
     */
    public static String appendIntegPrefixToParam(String paramName, String apiType) {
        // apiType is compared ignoring case, but the prefix test on paramName is case-sensitive,
        // so ("ios_x", "iOS") becomes "IOS_ios_x". apiType must not be null.
        if (apiType.equalsIgnoreCase("APIExplorer")) {
            paramName = paramName.startsWith("Explorer") ? paramName : "Explorer_"+paramName;
        } else if (apiType.equalsIgnoreCase("ServiceNow")) {
            paramName = paramName.startsWith("SNOW") ? paramName : "SNOW_"+paramName;
        } else if(apiType.equalsIgnoreCase("DCSpiceworks")) {
            paramName = paramName.startsWith("SPW") ? paramName : "SPW_"+paramName;
        } else if(apiType.equalsIgnoreCase("Zendesk")) {
            paramName = paramName.startsWith("ZEN") ? paramName : "ZEN_"+paramName;
        } else if(apiType.equalsIgnoreCase("Jira")) {
            paramName = paramName.startsWith("Jira") ? paramName : "Jira_"+paramName;
        } else if(apiType.equalsIgnoreCase("ServiceDeskPlus")) {
            paramName = paramName.startsWith("SDP") ? paramName : "SDP_"+paramName;
        } else if(apiType.equalsIgnoreCase("Android")) {
            paramName = paramName.startsWith("Android") ? paramName : "Android_"+paramName;
        } else if(apiType.equalsIgnoreCase("iOS")) {
            paramName = paramName.startsWith("IOS") ? paramName : "IOS_"+paramName;
        } else if (!paramName.startsWith("API")) {
            paramName = "API_"+paramName;
        }
        return paramName;
    }
    
    /**
     * Returns the stored value as text, or "0" when getAPIMETrackParams yields nothing, which
     * covers both a missing row and a failed lookup. Callers parse the result with
     * Integer.parseInt.
     */
    public static String getAPIMETrackCount(String paramName, String apiType) {
        int initValue = 0;
        Properties mobAppProps = getAPIMETrackParams(paramName, apiType);
        String mobAppTrackCount = String.valueOf(initValue);
        if(!mobAppProps.isEmpty()){
            mobAppTrackCount = String.valueOf(mobAppProps.getProperty(paramName));
        }
        return mobAppTrackCount;
    }
    
    /**
     * Builds a Properties object mapping paramName to its stored value, and LAST_MODIFIED_TIME to
     * the formatted update time. Any exception is logged and the object is returned as filled so
     * far.
     */
    public static Properties getAPIMETrackParams(String paramName, String apiType) {
        String sourceMethod = "getAPIMETrackParams";
        Properties apiMEParamProps = new Properties();
        try{
            DataObject dobj = getAPIMETrackParamDO(paramName, apiType);
            if(!dobj.isEmpty()){
                Row apiMETrackRow = dobj.getFirstRow("APIMETrackParams");
                // The timestamp is formatted before the value is stored, so a failure here leaves
                // the Properties empty and the count reads as "0".
                String formattedDate = METrackerUtil.getDateFromTimestamp((Long.valueOf(String.valueOf(apiMETrackRow.get("LAST_UPDATED_TIME")))));
                apiMEParamProps.setProperty(paramName, String.valueOf(apiMETrackRow.get("PARAM_VALUE")));
                if(formattedDate != null){
                    apiMEParamProps.setProperty("LAST_MODIFIED_TIME", formattedDate);
                }
            }
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass,sourceMethod,"Exception : ",ex);
        }
        return apiMEParamProps;
    }
    
    /**
     * Matches rows on both PARAM_NAME and API_TYPE. Returns null if the query throws.
     */
    public static DataObject getAPIMETrackParamDO(String paramName, String apiType){
        String sourceMethod = "getAPIMETrackParamDO";
        DataObject dobj = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("APIMETrackParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false);            
            criteria = criteria.and(new Criteria(Column.getColumn("APIMETrackParams", "API_TYPE"), apiType, QueryConstants.EQUAL, false));
            dobj = SyMUtil.getPersistence().get("APIMETrackParams",criteria);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", ex);
        }
        return dobj;
    }

    /**
     * Gives null both for a missing key and for a key mapped to null. A present value is cast to
     * String.
     */
    public static String getKeyValueFromHashMap(HashMap meTrackMap, String paramValue) {        
        if (meTrackMap.containsKey(paramValue)) {
            return (String) meTrackMap.get(paramValue);
        }
        return null;
    }
    
    /**
     * When the prefixed counter reads 0, the old name is looked up in hashMap, and a new row is
     * stored with that name's count plus one. For example, an old count of 7 gives 8, and a
     * missing mapping or row gives 1. Otherwise this is a normal increment.
     */
    public static void checkAndIncrementMeTrackParams(HashMap hashMap, String paramValue,String apiType)throws Exception{
        String apiMETrackParamVal = MEDCAPIParamsUtil.appendIntegPrefixToParam(paramValue, apiType);
        int newParamValue = Integer.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(apiMETrackParamVal, apiType));
        if(newParamValue == 0){
            String oldKey = MEDCAPIParamsUtil.getKeyValueFromHashMap(hashMap, paramValue);
            int oldParamValue = 0;
            if (oldKey != null) {
                oldParamValue = Integer.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(oldKey, apiType));
            }
            // Here the lookup normally returns an empty DataObject, which serves as the container
            // for the inserted row.
            DataObject apiMETrackParamsDO = MEDCAPIParamsUtil.getAPIMETrackParamDO(apiMETrackParamVal, apiType);
            Row  paramRow = new Row("APIMETrackParams");
            paramRow.set("PARAM_NAME", apiMETrackParamVal);
            paramRow.set("PARAM_VALUE", (oldParamValue+1));
            paramRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
            paramRow.set("API_TYPE", apiType);
            apiMETrackParamsDO.addRow(paramRow);
            SyMUtil.getPersistence().add(apiMETrackParamsDO);
        }else{
            MEDCAPIParamsUtil.incrementAPIMETrackParams(apiMETrackParamVal, apiType);
        }
    }
    
    
    /**
     * Reads a general tracking parameter through METrackerUtil and returns 0 when it is absent. A
     * non-numeric value makes parseInt throw.
     */
    public static int fetchMETrackParam(String paramName){
        Properties paramProps = METrackerUtil.getMETrackParams(paramName);
        int paramValue = 0;
        if(!paramProps.isEmpty()){
            paramValue = Integer.parseInt(paramProps.getProperty(paramName));
        }
        return paramValue;
    }
    
    /**
     * Like checkAndIncrementMeTrackParams, but the seed comes from the general tracking parameter
     * oldParamName. For example, an old value of 3 stores 4.
     */
    public static void checkAndIncrementThirdPartyParams(String oldParamName ,String apiParamName,String apiType)throws DataAccessException{
        String apiMETrackParamVal = MEDCAPIParamsUtil.appendIntegPrefixToParam(apiParamName, apiType);
        int newParamValue = Integer.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(apiMETrackParamVal, apiType));
        if(newParamValue==0){
            int oldParamValue = MEDCAPIParamsUtil.fetchMETrackParam(oldParamName);
            if(oldParamValue != 0){
                DataObject apiMETrackParamsDO = MEDCAPIParamsUtil.getAPIMETrackParamDO(apiMETrackParamVal, apiType);
                Row  paramRow = new Row("APIMETrackParams");
                paramRow.set("PARAM_NAME", apiMETrackParamVal);
                paramRow.set("PARAM_VALUE", (oldParamValue+1));
                paramRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                paramRow.set("API_TYPE", apiType);
                apiMETrackParamsDO.addRow(paramRow);
                SyMUtil.getPersistence().add(apiMETrackParamsDO);
            }else{
                 // With no old count either, the plain increment creates the row at 1.
                 MEDCAPIParamsUtil.incrementAPIMETrackParams(apiMETrackParamVal, apiType);
            }
        }else{
            MEDCAPIParamsUtil.incrementAPIMETrackParams(apiMETrackParamVal, apiType);
        }                
    }
    
    /**
     * Seeds an absent counter with existCount exactly, adding nothing. For example, existCount 5
     * stores 5, and the next call raises it to 6 through incrementAPIMETrackParams.
     */
    public static void checkAndIncrementSDParams(int existCount,String apiParamName,String apiType)throws DataAccessException{
        String apiMETrackParamVal = MEDCAPIParamsUtil.appendIntegPrefixToParam(apiParamName, apiType);
        int newParamValue = Integer.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(apiMETrackParamVal, apiType));        
        if(newParamValue==0){
            DataObject apiMETrackParamsDO = MEDCAPIParamsUtil.getAPIMETrackParamDO(apiMETrackParamVal, apiType);
            Row  paramRow = new Row("APIMETrackParams");
            paramRow.set("PARAM_NAME", apiMETrackParamVal);
            paramRow.set("PARAM_VALUE", existCount);
            paramRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
            paramRow.set("API_TYPE", apiType);
            apiMETrackParamsDO.addRow(paramRow);
            SyMUtil.getPersistence().add(apiMETrackParamsDO);            
        }else{
            MEDCAPIParamsUtil.incrementAPIMETrackParams(apiMETrackParamVal, apiType);
        }         
    }
    
}
