/*
 * Builds the support-number payload the UI shows, and refreshes the configuration it reads from.
 * getCareNumbersUIListJson reads the toll-free, telephone and DID groups from the framework
 * configuration under CARE_NUMBERS_PROPERTIES and picks one initial number for a country.
 * syncCareNumbersJsonFromCRS downloads a JSON file into the conf directory and writes each of its
 * top-level keys into that same configuration, so a successful sync changes what later UI calls
 * return. The sync stores the server's last-modified time in the user settings file and sends it
 * back as If-Modified-Since, so an unchanged file is not fetched again.
 */
package com.me.dc.server.general;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.framework.utils.JsonUtils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSettingsProvider {
  
    private static Logger logger = Logger.getLogger(DynamicSettingsProvider.class.getName());
    /**
     * Computed once at class load from the server.home property. The download writes here and the
     * reload reads from here, so both steps must use this same path.
     */
    private static String dynamicSettingsJsonPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dynamic-settings.json";

    public static final String CARE_NUMBERS_PROPERTIES = "CARE_NUMBERS_PROPERTIES";
    public static final String DEFAULT_TOLL_FREE = "DefaultTollFree";
    public static final String TOLL_FREE = "TollFree";
    public static final String TELEPHONE = "Telephone";
    public static final String DID = "DID";

    public static JSONObject getCareNumbersUIListJson() throws Exception {
        // Resolves the country through the country provider API and delegates. A failure while
        // resolving it propagates, because it happens outside the other overload's try block.
        return getCareNumbersUIListJson(DCApiFactoryProvider.getCountryProviderApi().getCountryCode());
    }

    /**
     * The initial number is chosen in this order: the telephone entry for the country, then the
     * toll-free entry for the country, then the toll-free entry keyed by DefaultTollFree. In that
     * last case the reported country becomes the default key. For example, "in" becomes "IN"; if
     * only the toll-free group has "IN", that value is used and initialCareCountry stays "IN". An
     * exception before the result is filled, such as a null country code or a missing group,
     * leaves only the fixed fallback number and "US".
     */
    public static JSONObject getCareNumbersUIListJson(String countryCode) throws Exception {
        JSONObject careJson = new JSONObject();
        try {
        countryCode = countryCode.toUpperCase();
        logger.log(Level.INFO, "Country code received for conclude initial care number : " + countryCode);
        String defaultTollFree = (String) FrameworkConfigurations.getSpecificPropertyIfExists(CARE_NUMBERS_PROPERTIES, DEFAULT_TOLL_FREE, null);
        JSONObject tollFreeNumbers = (JSONObject) FrameworkConfigurations.getSpecificPropertyIfExists(CARE_NUMBERS_PROPERTIES, TOLL_FREE, null);
        JSONObject telephoneNumbers = (JSONObject) FrameworkConfigurations.getSpecificPropertyIfExists(CARE_NUMBERS_PROPERTIES, TELEPHONE, null);
        JSONObject didNumbers = (JSONObject) FrameworkConfigurations.getSpecificPropertyIfExists(CARE_NUMBERS_PROPERTIES, DID, null);
        // Held as an Object because a country may map to a single value or to a JSONArray of
        // numbers.
        Object initialNumber = "";
        String initialNumberCountry = countryCode;
        if (telephoneNumbers.has(countryCode)) {
            initialNumber = telephoneNumbers.get(countryCode);
        } else if (tollFreeNumbers.has(countryCode)) {
            initialNumber = tollFreeNumbers.get(countryCode);
        } else {
            initialNumber = tollFreeNumbers.get(defaultTollFree);
            initialNumberCountry = defaultTollFree;
        }
        // When a country has several numbers, only the first becomes the initial number. An empty
        // array throws here and the fallback values are used.
        if (initialNumber instanceof JSONArray) {
            initialNumber = ((JSONArray) initialNumber).get(0).toString();
        }
        careJson.put("initialCareNumber", initialNumber.toString());
        careJson.put("initialCareCountry", initialNumberCountry);
        // The full groups are returned unchanged so the UI can offer every number, not only the
        // initial one.
        careJson.put(TOLL_FREE, tollFreeNumbers);
        careJson.put(TELEPHONE, telephoneNumbers);
        careJson.put(DID, didNumbers);
        } catch(Exception e) {
            careJson.put("initialCareNumber", "+1 555 010 0199");
            careJson.put("initialCareCountry", "US");
            logger.log(Level.WARNING,"Exception occurred while concat care numbers json : ", e);
        }
        return careJson;
    }

    /**
     * Runs a conditional download and, on success, refreshes the configuration cache. Every
     * exception is caught and logged at INFO, so this method never throws.
     */
    public static void syncCareNumbersJsonFromCRS() {
        try {
            String userSettings = System.getProperty("server.home") + File.separator + "conf" + File.separator
                    + "User-Conf" + File.separator + "user_settings.conf";
            String ifModSinceKey = "care_numbers_if_modified_since";
            String jsonUrl = ProductUrlLoader.getInstance().getValue("care_numbers_json_url");
            Properties headers = new Properties();
            Properties userGeneralProps = FileAccessUtil.readProperties(userSettings);
            // Only a non-blank stored timestamp is sent as If-Modified-Since; without one the
            // request is unconditional.
            if(userGeneralProps.containsKey(ifModSinceKey) && userGeneralProps.getProperty(ifModSinceKey).trim().length() > 0) {
                headers.put("If-Modified-Since", userGeneralProps.getProperty(ifModSinceKey).trim());
                logger.log(Level.INFO, "Headers for crs download : "+headers);
            }
            DownloadStatus downloadStatus = DownloadManager.getInstance().downloadFile(jsonUrl, dynamicSettingsJsonPath, null, headers);
            // status 0: downloaded, 10010: not modified since the stored time
            if (downloadStatus.getStatus() == DownloadStatus.SUCCESS) {
                logger.log(Level.INFO, "Care numbers json has been download successfully, Going to update the cache.");
                // Rereads the file just written and passes each top-level key to
                // temporarilySetFrameworkConfigurations. Later CARE_NUMBERS_PROPERTIES lookups in
                // getCareNumbersUIListJson then see the new values.
                JSONObject newSettingsJson = JsonUtils.loadJsonFile(new File(dynamicSettingsJsonPath));
                Iterator keys = newSettingsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    FrameworkConfigurations.temporarilySetFrameworkConfigurations(key, newSettingsJson.get(key));
                }
                // The last-modified time is saved only after the cache update finishes. If parsing
                // fails, the old timestamp stays, so the next sync downloads the file again.
                Properties properties = new Properties();
                properties.put(ifModSinceKey, downloadStatus.getLastModifiedTime());
                FileAccessUtil.storeProperties(properties, userSettings, true);
            }
            else if(downloadStatus.getStatus() == DownloadStatus.NOT_MODIFIED) {
                logger.log(Level.INFO, "Care numbers json not modified");
            }
            else {
                logger.log(Level.WARNING, "Care numbers json download failed.");
            }
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Unable to sync care numbers json from crs : ", e);
        }
    }
}
