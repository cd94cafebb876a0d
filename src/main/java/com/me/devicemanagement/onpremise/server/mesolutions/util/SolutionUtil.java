package com.me.devicemanagement.onpremise.server.mesolutions.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The base of a product's help-desk integration: the integration parameters (IntegrationParams,
 * name and value), the help-desk applications' server settings (ApplnServerSettings, one row per
 * application: HelpDesk, HelpDeskOD, AssetExplorer), which integration is on, and asking a
 * help-desk server a question by its address.
 */
public abstract class SolutionUtil
{
    protected static final Logger logger = Logger.getLogger(SolutionUtil.class.getName());
    protected static boolean icConfigListenerRegistered = false;
    /**
     * Refreshed on each call of getSDPIntegrationMode.
     */
    protected static boolean isIntegrationMode = false;
    /** Product code of a help-desk plug-in to the parameter that says its plug-in mode is on. */
    protected static final HashMap<String, String> pluginParams = new HashMap<String, String>();
    /**
     * Maps a product code to its ApplnServerSettings APPNAME. Keys must be upper case because
     * getProductAppName upper-cases the code before looking it up.
     */
    private static final HashMap<String, String> APP_NAMES = new HashMap<String, String>();
    private static SolutionUtil instance;

    static {
        pluginParams.put("SDP", "SDP_PLUGIN_ENABLED");
        pluginParams.put("AE", "AE_PLUGIN_ENABLED");
        pluginParams.put("SDPOD", "SDPOD_PLUGIN_ENABLED");
        APP_NAMES.put("SDP", "HelpDesk");
        APP_NAMES.put("AE", "AssetExplorer");
        APP_NAMES.put("SDPOD", "HelpDeskOD");
    }

    /** The product's implementation (DC_SOLUTION_UTIL_CLASS_NAME of the product class map), made once. */
    public static synchronized SolutionUtil getInstance()
    {
        // Synchronized, so only one instance is made. If the factory gives null, it is asked again
        // on the next call.
        if (instance == null) {
            instance = (SolutionUtil) com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getImplClassInstance("DC_SOLUTION_UTIL_CLASS_NAME");
        }
        return instance;
    }

    /** Queues inventory data of the given kind for posting to the help desk ("sdp-inv-data"). */
    protected void addAssetDataToSDPQueue(DCQueueData data, int dataType)
    {
        // Overwrites queueDataType on the caller's object. A queue failure is logged, not thrown.
        data.queueDataType = dataType;
        try {
            DCQueueHandler.addToQueue("sdp-inv-data", data);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot queue data for the help desk", e);
        }
    }

    private static Criteria paramCriteria(String paramName)
    {
        return new Criteria(Column.getColumn("IntegrationParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
    }

    /** The parameter's value; null when it is not kept. */
    public String getIntegrationParamsValue(String paramName)
    {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("IntegrationParams", paramCriteria(paramName));
            // Only the first matching row is read, and its value is cast to String.
            return dobj.isEmpty() ? null : (String) dobj.getFirstValue("IntegrationParams", "PARAM_VALUE");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read integration parameter " + paramName, e);
            return null;
        }
    }

    /** Whether the parameter reads "true". */
    public boolean getIntegrationParams(String paramName)
    {
        // A missing parameter or a failed read reads as false; "true" is matched in any case.
        return Boolean.parseBoolean(getIntegrationParamsValue(paramName));
    }

    /**
     * Synchronized so that two calls on this instance cannot both find no row and both add one.
     * Adds the row when it is absent, otherwise updates the first one. Failures are only logged.
     */
    public synchronized void updateIntegrationParameter(String paramName, String value)
    {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("IntegrationParams", paramCriteria(paramName));
            if (dobj.isEmpty()) {
                Row row = new Row("IntegrationParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", value);
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("IntegrationParams");
                row.set("PARAM_VALUE", value);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot keep integration parameter " + paramName, e);
        }
    }

    /** Turns an integration (the parameter named) on or off. */
    public void setIntegrationMode(Boolean enabled, String integrationParam)
    {
        if (integrationParam != null) {
            // A null enabled is stored as "false".
            updateIntegrationParameter(integrationParam, String.valueOf(Boolean.TRUE.equals(enabled)));
        }
    }

    /** Turns the on-demand help-desk integration on or off. */
    public void setIntegrationMode(boolean isSDPODIntegration)
    {
        setIntegrationMode(isSDPODIntegration, "SDPOD_INTEGRATION");
    }

    public DataObject getServerSettingsDO(String appName) throws Exception
    {
        return SyMUtil.getPersistence().get("ApplnServerSettings", new Criteria(Column.getColumn("ApplnServerSettings", "APPNAME"), appName, QueryConstants.EQUAL, false));
    }

    /** The application's server settings (column name to value); null when there are none. */
    public Properties getServerSettings(String appName)
    {
        try {
            DataObject dobj = getServerSettingsDO(appName);
            return dobj.isEmpty() ? null : SyMUtil.getRowAsProp(dobj.getFirstRow("ApplnServerSettings"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read the settings of " + appName, e);
            return null;
        }
    }

    private boolean isEnabled(String appName)
    {
        Properties props = getServerSettings(appName);
        // A missing IS_ENABLED becomes "null", which reads as false.
        return props != null && Boolean.parseBoolean(String.valueOf(props.get("IS_ENABLED")));
    }

    /** Whether the help desk is integrated (its settings are on). */
    public boolean getSDPIntegrationMode()
    {
        // Also refreshes the static isIntegrationMode.
        isIntegrationMode = isEnabled("HelpDesk");
        return isIntegrationMode;
    }

    public boolean isIntegrationMode()
    {
        return getSDPIntegrationMode() || isAEIntegrationMode();
    }

    public boolean isSDPODIntegrationMode()
    {
        return isEnabled("HelpDeskOD");
    }

    public boolean isAEIntegrationMode()
    {
        return isEnabled("AssetExplorer");
    }

    public boolean isInvIntegrationMode()
    {
        return getIntegrationParams("SDP_INV_INTEGRATION");
    }

    public boolean isMDMInvIntegrationMode()
    {
        return getIntegrationParams("SDP_MDM_INV_INTEGRATION");
    }

    /** Whether the console is shown inside the help desk (a plug-in is on). */
    public boolean isIframeIntegrationModeEnabled()
    {
        // The HashMap order does not matter: any one plug-in that is on gives true.
        for (String param : pluginParams.values()) {
            if (getIntegrationParams(param)) {
                return true;
            }
        }
        return false;
    }

    public String getProductAppName(String productCode)
    {
        // The lookup ignores case; a null or unknown code falls back to HelpDesk.
        String appName = APP_NAMES.get(productCode == null ? null : productCode.toUpperCase());
        return appName == null ? "HelpDesk" : appName;
    }

    /** Whether the console's left tree is shown for the application (its isShowLeftTree setting). */
    public boolean getLeftTreeOption(String appName, boolean defaultValue)
    {
        // The key reads like "HelpDesk_isShowLeftTree". Only a missing value gives the default;
        // any value other than "true" gives false.
        String value = getIntegrationParamsValue(appName + "_isShowLeftTree");
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** "sdp", "sdpod", "ae" or "none": the help desk this server is integrated with. */
    public String getSDPPropertyForTracking()
    {
        // The order decides ties: HelpDesk, then HelpDeskOD, then AssetExplorer.
        return getSDPIntegrationMode() ? "sdp" : isSDPODIntegrationMode() ? "sdpod" : isAEIntegrationMode() ? "ae" : "none";
    }

    /** Whether the help desk's certificate must be taken into the trust store: a host or port change. */
    public boolean isJssecacertsCreation(String serverName, String port)
    {
        Properties props = getServerSettings("HelpDesk");
        // No settings means true. The host is compared ignoring case and the port exactly, so a
        // stored "8080" against "08080" counts as a change.
        return props == null || !String.valueOf(props.get("SERVER")).equalsIgnoreCase(serverName) || !String.valueOf(props.get("PORT")).equals(port);
    }

    /**
     * Asks the address: the answer's JSON keys, or else Result (Success when answered with 200)
     * and Message (the answer's text); the BuildNumber header when sent.
     */
    public Map getValidationResultMap(String url)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Sends the request. Codes below 400 are read from the input stream, others from the
            // error stream, which may be null.
            int code = conn.getResponseCode();
            String body;
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            // A JSON answer is copied key by key as strings, and Result and Message are added only
            // if the JSON itself has them. A body that starts with "{" but is not valid JSON
            // throws and ends as a Failure.
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (String key : json.keySet()) {
                    result.put(key, String.valueOf(json.get(key)));
                }
            } else {
                result.put("Result", code == HttpURLConnection.HTTP_OK ? "Success" : "Failure");
                result.put("Message", body);
            }
            // The header wins over a BuildNumber key taken from a JSON body.
            if (conn.getHeaderField("BuildNumber") != null) {
                result.put("BuildNumber", conn.getHeaderField("BuildNumber"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Help desk not reached", e);
            result.put("Result", "Failure");
            // Being unreachable, a timeout or a parse error all give Failure. The message is
            // "null" when the exception carries none.
            result.put("Message", String.valueOf(e.getMessage()));
        }
        return result;
    }

    private String getServiceDeskURL()
    {
        Properties props = getServerSettings("HelpDesk");
        // Falls back to the AssetExplorer settings when there are no HelpDesk settings.
        if (props == null) {
            props = getServerSettings("AssetExplorer");
        }
        return props == null ? null : String.valueOf(props.get("PROTOCOL")).toLowerCase() + "://" + props.get("SERVER") + ":" + props.get("PORT");
    }

    /** The help desk's build number, as it answers at its address; null when it does not tell. */
    public String getBuildNumberFromSDP() throws Exception
    {
        String url = getServiceDeskURL();
        // Also null when neither the header nor a JSON BuildNumber key came back.
        return url == null ? null : (String) getValidationResultMap(url).get("BuildNumber");
    }

    /** The build number last learnt (SDP_BUILD_NUMBER), else asked now. */
    public String getSDPBuildNumber() throws Exception
    {
        String build = getIntegrationParamsValue("SDP_BUILD_NUMBER");
        // A stored value is preferred, and one asked for now is not stored here.
        return build != null ? build : getBuildNumberFromSDP();
    }
}
