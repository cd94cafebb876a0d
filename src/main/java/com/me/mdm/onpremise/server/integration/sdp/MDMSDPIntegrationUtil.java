/*
 * Reads and writes the helpdesk and asset manager integration state and probes their servers.
 * Settings live in one ApplnServerSettings row per application name, and switches live in
 * IntegrationParams rows keyed by PARAM_NAME; both are written as upserts. Every public check goes
 * through one of two private probes. reachable makes a plain HTTP request, optionally with an
 * authtoken header against an API path. certificateTrusted only tries a TLS connect. The checks on
 * stored settings load the saved row first and return false without connecting when no SERVER is
 * saved.
 */
package com.me.mdm.onpremise.server.integration.sdp;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.consents.ConsentStatusUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The mobile-device side of the helpdesk (HelpDesk) and asset manager (AssetExplorer)
 * integrations: their server settings (ApplnServerSettings), the integration switches
 * (IntegrationParams), the consents recorded when data starts or stops going to them, and
 * checks that the configured server answers.
 */
public class MDMSDPIntegrationUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMSDPIntegrationLog");
    /**
     * These are the switches getIntegrationstatus reports, in this order.
     */
    private static final String[] STATUS_PARAMS = {"SDP_MDM_INV_INTEGRATION", "SDP_MDM_HELPDESK_ALERT", "SDP_MDM_HELPDESK_NEW_APP_ALERT",
        "SDP_MDM_HELPDESK_BLACKLIST_APP_ALERT", "SDP_MDM_HELPDESK_UNMANAGED_CERTIFICATE_ALERT", "SDP_MDM_POST_OWNER", "AE_MDM_INV_INTEGRATION"};
    private static MDMSDPIntegrationUtil instance;

    /**
     * The shared instance is created lazily; synchronized makes concurrent first calls get the
     * same object.
     */
    public static synchronized MDMSDPIntegrationUtil getInstance() {
        if (instance == null) {
            instance = new MDMSDPIntegrationUtil();
        }
        return instance;
    }

    /** The application's server settings (SERVER, PORT, PROTOCOL, IS_ENABLED, AUTHENDICATION_KEY), or null when none are saved. */
    public Properties getServerSettings(String appName) throws Exception {
        DataObject dobj = MDMUtil.getPersistence().get("ApplnServerSettings", MDMUtil.eq("ApplnServerSettings", "APPNAME", appName));
        // isEmpty covers an application with no saved row.
        return dobj.isEmpty() ? null : SyMUtil.getRowAsProp(dobj.getFirstRow("ApplnServerSettings"));
    }

    /** Saves the given settings; AUTHENTICATION_KEY is stored as the key column. */
    public void addOrUpdateServerSettings(String appName, Properties props) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("APPNAME", appName);
        // Only properties that are set go into the row values; an absent property is not put in.
        if (props.get("SERVER") != null) {
            values.put("SERVER", props.getProperty("SERVER"));
        }
        if (props.get("PORT") != null) {
            // PORT may be a number or text; a non-numeric value throws NumberFormatException
            // before anything is saved.
            values.put("PORT", Integer.valueOf(String.valueOf(props.get("PORT"))));
        }
        if (props.get("PROTOCOL") != null) {
            values.put("PROTOCOL", props.getProperty("PROTOCOL"));
        }
        if (props.get("IS_ENABLED") != null) {
            // Any value other than true, ignoring case, is stored as false.
            values.put("IS_ENABLED", Boolean.valueOf(String.valueOf(props.get("IS_ENABLED"))));
        }
        if (props.get("AUTHENTICATION_KEY") != null) {
            // The input property and the column are spelled differently, so getServerSettings
            // hands this value back under AUTHENDICATION_KEY.
            values.put("AUTHENDICATION_KEY", props.getProperty("AUTHENTICATION_KEY"));
        }
        // CREATED_TIME is refreshed on every save.
        values.put("CREATED_TIME", System.currentTimeMillis());
        MDMUtil.addOrUpdateRow("ApplnServerSettings", MDMUtil.eq("ApplnServerSettings", "APPNAME", appName), values);
    }

    public void deleteServerSettings(String appName) throws Exception {
        MDMUtil.getPersistence().delete(MDMUtil.eq("ApplnServerSettings", "APPNAME", appName));
    }

    public String getIntegrationParamValue(String paramName) throws Exception {
        return (String) MDMUtil.getFirstValue("IntegrationParams", MDMUtil.eq("IntegrationParams", "PARAM_NAME", paramName), "PARAM_VALUE");
    }

    public void updateIntegrationParameter(String paramName, String value) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("PARAM_NAME", paramName);
        values.put("PARAM_VALUE", value);
        MDMUtil.addOrUpdateRow("IntegrationParams", MDMUtil.eq("IntegrationParams", "PARAM_NAME", paramName), values);
    }

    /** Each integration switch as a boolean (false when never set). */
    public JSONObject getIntegrationstatus() throws Exception {
        JSONObject json = new JSONObject();
        for (String param : STATUS_PARAMS) {
            // parseBoolean turns null or any text other than true into false, so an unset switch
            // reads false.
            json.put(param, Boolean.parseBoolean(getIntegrationParamValue(param)));
        }
        return json;
    }

    /** Records the technician's consent (given when enabled is "true", withdrawn otherwise). */
    public void updateConsentforSdp(String enabled, Long consentID) throws Exception {
        JSONObject event = new JSONObject().put("enabled", Boolean.parseBoolean(enabled));
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // Consent status is 1 when enabled parses as true and 2 otherwise; the user and customer
        // come from the framework's auth and customer utilities.
        ConsentStatusUtil.saveConsentStatus(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), Boolean.parseBoolean(enabled) ? 1 : 2, consentID, event, customerID);
    }

    private static String url(Properties props) {
        return props.getProperty("PROTOCOL", "https") + "://" + props.getProperty("SERVER") + ":" + props.get("PORT");
    }

    /** True when the server answers HTTP at all. */
    private boolean reachable(Properties props, String key) {
        try {
            // With a key the request goes to the API path /api/v3/requests; without one it goes to
            // the server root.
            HttpURLConnection connection = (HttpURLConnection) new URL(url(props) + (key == null ? "" : "/api/v3/requests")).openConnection();
            // Each wait, connect and read, is bounded to 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (key != null) {
                connection.setRequestProperty("authtoken", key);
            }
            int status = connection.getResponseCode();
            // Without a key any valid HTTP status counts, 4xx and 5xx included, because
            // getResponseCode gives -1 only when the reply is not valid HTTP; with a key only
            // exactly 200 counts.
            return key == null ? status > 0 : status == HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            // Any failure, such as a timeout or a malformed address, is logged and reported as not
            // reachable.
            LOGGER.log(Level.WARNING, "Server " + props.getProperty("SERVER") + " did not answer", ex);
            return false;
        }
    }

    /** True when the server's HTTPS certificate is trusted by this server. */
    private boolean certificateTrusted(Properties props) {
        // Plain HTTP has no certificate, so it passes without a connection.
        if (!"https".equalsIgnoreCase(props.getProperty("PROTOCOL"))) {
            return true;
        }
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url(props)).openConnection();
            connection.setConnectTimeout(10000);
            // connect performs the TLS handshake, and an untrusted certificate surfaces as an
            // SSLException.
            connection.connect();
            connection.disconnect();
            return true;
        } catch (javax.net.ssl.SSLException ex) {
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    private Properties stored(String appName) throws Exception {
        Properties props = getServerSettings(appName);
        // An empty Properties lets callers test SERVER without a null check, so an absent row
        // yields false without any connection.
        return props == null ? new Properties() : props;
    }

    public boolean checkSDPConfigServerStatus(Properties props) {
        return reachable(props, null);
    }

    public boolean checkSDPServerCert(Properties props) {
        return certificateTrusted(props);
    }

    public boolean checkSDPServerStatus() throws Exception {
        Properties props = stored("HelpDesk");
        // Uses the saved HelpDesk row and checks plain reachability only.
        return props.getProperty("SERVER") != null && reachable(props, null);
    }

    /** True when the saved helpdesk server accepts the key. */
    public boolean checkSDPServerKeyStatus(String appName, String key) throws Exception {
        Properties props = stored(appName);
        // Tests the given key, not the saved one, against the saved server of appName.
        return props.getProperty("SERVER") != null && reachable(props, key);
    }

    public boolean checkSDPServerKeyStatus(Properties props) {
        // When AUTHENTICATION_KEY is absent the key is null, and only plain reachability of the
        // server root is checked.
        return reachable(props, props.getProperty("AUTHENTICATION_KEY"));
    }

    public boolean checkAEConfigServerStatus(Properties props) {
        return reachable(props, null);
    }

    public boolean checkAEServerCert(Properties props) {
        return certificateTrusted(props);
    }

    public boolean checkAEServerStatus() throws Exception {
        // Works like the helpdesk check, on the saved AssetExplorer row.
        Properties props = stored("AssetExplorer");
        return props.getProperty("SERVER") != null && reachable(props, null);
    }

    /** The next run of the named schedule as a date, "--" when it is not scheduled. */
    public String getScheduleScanTime(String scheduleName) {
        Long next = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduleName);
        // A null or non-positive time gives --.
        return next == null || next <= 0 ? "--" : SyMUtil.getDate(next);
    }
}
