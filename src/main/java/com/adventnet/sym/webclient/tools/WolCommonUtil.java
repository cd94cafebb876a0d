/*
 * Reads and stores each customer's Wake-on-LAN port and wait time in the WakeUpNowSettings table
 * and passes the automation switch to the agent post-install settings. getWolSettings serves the
 * settings page: it can save posted values, inserts a default row when the customer has none, and
 * puts the stored values into a map for the view. saveWolSettings always writes and returns a
 * status. Both forward the automation flag through AgentSettingsUtil, which also regenerates the
 * agent settings XML for that customer, and callers reach the shared instance through getInstance.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WolCommonUtil {

    private static Logger logger = Logger.getLogger("WakeonLanLogger"); 
    private static WolCommonUtil wolUtilObj;
    
    /**
     * Creates the shared instance on first call; the class holds no instance fields, so every
     * caller can use the same object.
     */
    public static WolCommonUtil getInstance() {
        if (wolUtilObj == null) {
            wolUtilObj = new WolCommonUtil();
        }
        return wolUtilObj;
    }
    public void getWolSettings(String saveSettingFlag, Long customerId, Long loginId, String waitTimeStr, String magicPort, String enableWolAutoSettings, String actionToPerform, Map<String, Object> settingsMap, HttpServletRequest request) throws DataAccessException {
        // Defaults apply when a value is not posted, is blank or is not positive: wait time 5 and
        // port 7; cast type is always reported as 2.
        int waitTime = 5;
        int castType = 2;
        int port = 7;
        Criteria customerCriteria = new Criteria(new Column("WakeUpNowSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject configDO = SyMUtil.getPersistence().get("WakeUpNowSettings", customerCriteria);
        // Posted values are parsed only when saveSettingFlag is set; e.g. a port of 0 or -3 falls
        // back to 7, while non-numeric text makes Integer.parseInt throw NumberFormatException out
        // of this method before anything is stored.
        if (saveSettingFlag != null) {
            if (magicPort != null) {
                if (magicPort.trim().equals("")) {
                    port = 7;
                } else {
                    port = Integer.parseInt(magicPort);
                    if (port <= 0) {
                        port = 7;
                    }
                }
            }
            if (waitTimeStr != null) {
                if (waitTimeStr.trim().equals("")) {
                    waitTime = 5;
                } else {
                    waitTime = Integer.parseInt(waitTimeStr);
                    if (waitTime <= 0) {
                        waitTime = 5;
                    }
                }
            }
            // showMsg and the automation flag are put only on a save, and this WAITTIME is
            // overwritten below with the stored value.
            settingsMap.put("showMsg", true);
            settingsMap.put("ENABLE_WOL_SETTINGS", enableWolAutoSettings); 
            settingsMap.put("WAITTIME", waitTime);
        }
        // With an existing row, a save updates port and interval first; the values are then read
        // back from the row so the map shows what is stored, not the defaults.
        if (!configDO.isEmpty()) {
            Row settingRow = configDO.getFirstRow("WakeUpNowSettings");
            if (saveSettingFlag != null) {
                settingRow.set("PORT", port);
                settingRow.set("TIME_INTERVAL", waitTime);
                configDO.updateRow(settingRow);
                SyMUtil.getPersistence().update(configDO);
            }
            waitTime = (Integer) settingRow.get("TIME_INTERVAL");
            port = (Integer) settingRow.get("PORT");
        } else {
            // A customer with no row gets one inserted on the first call even without a save,
            // holding the parsed values or the defaults.
            DataObject newConfigDO = new WritableDataObject();
            Row settingRow = new Row("WakeUpNowSettings");
            settingRow.set("CUSTOMER_ID", customerId);
            settingRow.set("LOGIN_ID", loginId);
            settingRow.set("PORT", port);
            settingRow.set("TIME_INTERVAL", waitTime);
            newConfigDO.addRow(settingRow);
            SyMUtil.getPersistence().add(newConfigDO);
            waitTime = (Integer) settingRow.get("TIME_INTERVAL");
            port = (Integer) settingRow.get("PORT");
        }
        // Runs regardless of saveSettingFlag; only actionToPerform decides whether the automation
        // flag is saved or loaded into the request.
        showOrSaveWOLAutomationSettings(actionToPerform, customerId, enableWolAutoSettings, request);
        settingsMap.put("WAITTIME", waitTime);
        settingsMap.put("CASTTYPE", castType);
        settingsMap.put("NOWPORT", port);
    }
    
    /**
     * Unlike getWolSettings, always writes the parsed values and returns saveStatus true once the
     * row is stored. Parse and persistence failures propagate, while failures in saving the
     * automation flag are only logged, so the status stays true.
     */
    public Properties saveWolSettings(Long customerId, Long loginId, String magicPort, String waitTimeStr, String enableWolAutoSettings) throws DataAccessException {
        Properties saveProps = new Properties();
        int waitTime = 5;
        int port = 7;
        Criteria customerCriteria = new Criteria(new Column("WakeUpNowSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject configDO = SyMUtil.getPersistence().get("WakeUpNowSettings", customerCriteria);
        if (magicPort != null) {
            if (magicPort.trim().equals("")) {
                port = 7;
            } else {
                port = Integer.parseInt(magicPort);
                if (port <= 0) {
                    port = 7;
                }
            }
        }
        if (waitTimeStr != null) {
            if (waitTimeStr.trim().equals("")) {
                waitTime = 5;
            } else {
                waitTime = Integer.parseInt(waitTimeStr);
                if (waitTime <= 0) {
                    waitTime = 5;
                }
            }
        }
        if (!configDO.isEmpty()) {
            Row settingRow = configDO.getFirstRow("WakeUpNowSettings");
            settingRow.set("PORT", port);
            settingRow.set("TIME_INTERVAL", waitTime);
            configDO.updateRow(settingRow);
            SyMUtil.getPersistence().update(configDO);
        } else {
            DataObject newConfigDO = new WritableDataObject();
            Row settingRow = new Row("WakeUpNowSettings");
            settingRow.set("CUSTOMER_ID", customerId);
            settingRow.set("LOGIN_ID", loginId);
            settingRow.set("PORT", port);
            settingRow.set("TIME_INTERVAL", waitTime);
            newConfigDO.addRow(settingRow);
            SyMUtil.getPersistence().add(newConfigDO);
        }
        saveWolAutomationSettings(customerId, enableWolAutoSettings);
        saveProps.put("saveStatus", "true");
        return saveProps;
    }
    
    /**
     * Acts only on saveSettings and showSettings, and any other or null action does nothing. On
     * save, the customer ID and the flag, if given, go to the post-install settings and the agent
     * XML is regenerated; on show, SettingsUtil loads the settings for the request. Any exception
     * is logged and not rethrown.
     */
    public void showOrSaveWOLAutomationSettings(String actionToPerform, Long customerId, String enableWolAutoSettings, HttpServletRequest request) {
        Properties instProps = new Properties();
        try {
            if(actionToPerform != null &&  actionToPerform.equals("saveSettings")) {
                instProps.put("CUSTOMER_ID", customerId);
                if (enableWolAutoSettings != null) {
                    instProps.setProperty("ENABLE_WOL_SETTINGS", enableWolAutoSettings);
                }
                AgentSettingsUtil.addOrUpdateAgentPostInstSettings(instProps);
                AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
            } else if(actionToPerform != null &&  actionToPerform.equals("showSettings")) {
                SettingsUtil.getAgentPostInstallSettings(request);
            }
             
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception in showOrSaveWOLAutomationSettings...", ex);
        }
    }
    
    /**
     * Same save path as the saveSettings action but without a request; only SyMException is caught
     * and logged, so other exceptions reach the caller.
     */
    public void saveWolAutomationSettings(Long customerId, String enableWolAutoSettings) {
        Properties instProps = new Properties();
        try {
            instProps.put("CUSTOMER_ID", customerId);
            if (enableWolAutoSettings != null) {
                instProps.setProperty("ENABLE_WOL_SETTINGS", enableWolAutoSettings);
            }
            AgentSettingsUtil.addOrUpdateAgentPostInstSettings(instProps);
            AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
        } catch(SyMException ex) {
            logger.log(Level.WARNING, "Exception in showOrSaveWOLAutomationSettings...", ex);
        }
    }
}
