/*
 * Extends the base RDS API data collector so its settings response also carries port settings.
 * After the parent fills the JSON, the general_settings section is turned into a map, port entries
 * from RDSSettingsHandler are merged over it, and the map is converted back and stored under the
 * same key. Settings actions go to the parent unchanged.
 */
package com.me.dconpremise.server.tools;

import com.adventnet.sym.server.tools.RdsApiDataCollector;
import com.me.dconpremise.webclient.admin.RDSSettingsHandler;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class RdsOnPremiseApiDataCollector extends RdsApiDataCollector {

    @Override
    protected void getRdsSettings(JSONObject rdsSettings, Long loginId, Long customerId) {
        String sourceMethod = "RdsOnpremiseApiDataCollector::getRdsSettings";
        try {
            // The parent must fill rdsSettings first, because general_settings is read back from
            // it just below.
            super.getRdsSettings(rdsSettings, loginId, customerId);
            /*Get all port related settings and add to it*/
            Map<String, Object> portSettingsMap = new HashMap<>();
            RDSSettingsHandler.getInstance().getPortSettings(portSettingsMap);
            // org.json's get throws when general_settings is absent, which lands in the catch
            // below and yields the 4009 error.
            Object genSettings = rdsSettings.get("general_settings");
            JSONObject genSettingsJSON = null;
            if(genSettings != null){
                genSettingsJSON = (JSONObject) genSettings;
            }

            Map<String, Object> genSettingsMap = getMapFromJson(genSettingsJSON, RdsApiDataCollector.SettingsType.GENERAL_SETTINGS.ordinal());
            // putAll lets a port key that also exists among the general settings replace the
            // general value.
            genSettingsMap.putAll(portSettingsMap);

            JSONObject genSettingsJson = getJsonFromMap(genSettingsMap, RdsApiDataCollector.SettingsType.GENERAL_SETTINGS.ordinal());

            rdsSettings.put("general_settings", genSettingsJson);
        } catch (Exception ex) {
            // Any failure in the parent call or the merge is logged and written as error code 4009
            // into the same JSON object instead of being thrown.
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while getting rds settings", ex);
            constructJsonErrorResponse(rdsSettings, "4009", "Unable to fetch settings");
        }
    }

    @Override
    public JSONObject processSettingsAction(APIRequest apiRequest) {
        String sourceMethod = "RdsOnpremiseApiDataCollector::processSettingsAction";
        JSONObject rdsSettings = super.processSettingsAction(apiRequest);
        return rdsSettings;
    }
}
