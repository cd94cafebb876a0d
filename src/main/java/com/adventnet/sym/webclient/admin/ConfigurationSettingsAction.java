/*
 * Serves the configuration settings screen and its save request, choosing the work from the
 * "actionToCall" parameter. For "showSettingsPage" it reads the current customer's
 * ConfigurationSettings row, or built-in defaults, into request attributes and forwards to one of
 * two pages. For "saveConfigSettings" it parses the form fields into a Properties map and passes
 * it to addorupdateConfigSettings, which inserts or updates the row and then regenerates the agent
 * settings XML and metadata. The result message is written straight to the response and an event
 * is logged. The same attribute and column names link the read path, the save path and the row
 * builder.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ConfigurationSettingsAction extends Action {

    private static Logger logger = Logger.getLogger(ConfigurationSettingsAction.class.getName());
    private static Logger msiCreationLogger = Logger.getLogger("MSICreationLogger");

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        try{
            String actionToCall = request.getParameter("actionToCall");
            logger.log(Level.INFO, "ConfigurationSettingsAction::execute -> ActionToCall: " + actionToCall);
            // The null check comes before equalsIgnoreCase, so a missing parameter falls through
            // to the generic response instead of throwing.
            if ((actionToCall != null) && actionToCall.equalsIgnoreCase("showSettingsPage")) {
                showSettingsPage(request, response);
                String configTab = request.getParameter("config_tab");
                // Only "true", in any case, selects the forward under the Configurations tab; an
                // absent or other value goes to the Admin tab.
                if (configTab != null && configTab.equalsIgnoreCase("true")) {
                    request.setAttribute("selectedTreeElem", "configurationSettings");
                    request.setAttribute("selectedTab", "Configurations");
                    return mapping.findForward("configSettingsPageInConfigTab");
                } else {
                    request.setAttribute("selectedTreeElem", "configurationSettings");
                    request.setAttribute("selectedTab", "Admin");
                    return mapping.findForward("configSettingsPage");
                }
            } else if ((actionToCall != null) && actionToCall.equalsIgnoreCase("saveConfigSettings")) {
                // updateConfigSettings catches its own exceptions, so this is always either
                // "Success" or "Error Occurs", and it becomes the whole response body.
                String tempMsg = updateConfigSettings(request, response);
                response.getWriter().println(tempMsg);
                String loginname = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_SETTING_SUCCESS, loginname, null, "dc.admin.configSettings.setting_success", "", true);
                // Returning null tells Struts the response has already been written, so no forward
                // is resolved.
                return null;
            }
            // Reached for a missing or unrecognised actionToCall value.
            return WebViewAPI.sendResponse(request, response, false, "", null);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "RdsScrRecSettingsAction::execute -> Error occured while execute scrRec Settings : ", ex);
            // Any failure, including from the login lookup or event logging, is logged and then
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Loads the configuration settings of the current customer into request attributes.
     *
     * @param request
     * @param response
     */
    public void showSettingsPage(HttpServletRequest request, HttpServletResponse response) {
        try {
		logger.log(Level.WARNING, "Entered into configuration settings action ");
            logger.log(Level.FINE, "showSettingsPage -> Starts ");
            // Defaults used when the customer has no row: both detections on, interval 6, and -1
            // for the two day limits.
            Boolean enable_startupDetection = true;
            Boolean enable_refreshDetection = true;
            Integer detectionInterval = 6;
            Integer maxInActiveDays = -1;
            Integer maxNoDaysForTrashCleanup = -1;
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Row row = getConfigurationSettings(customerId);
            if (row != null) {
                // When a row exists, its stored values replace all five defaults as they are,
                // including any null column.
                enable_startupDetection = (Boolean) row.get("ENABLE_STARTUP_DETECTION");
                enable_refreshDetection = (Boolean) row.get("ENABLE_REFRESH_DETECTION");
                detectionInterval = (Integer) row.get("DETECTION_INTERVAL");
                maxInActiveDays = (Integer) row.get("MAX_IDLE_DAYS");
                maxNoDaysForTrashCleanup = (Integer) row.get("TRASH_CLEANUP_DAYS");
            }
            request.setAttribute("ENABLE_STARTUP_DETECTION", enable_startupDetection);
            request.setAttribute("ENABLE_REFRESH_DETECTION", enable_refreshDetection);
            request.setAttribute("DETECTION_INTERVAL", detectionInterval);
            request.setAttribute("MAX_IDLE_DAYS", maxInActiveDays);
            request.setAttribute("TRASH_CLEANUP_DAYS", maxNoDaysForTrashCleanup);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while loading Agent Settings page :", ex);
        }
    }

    /**
     * Saves the configuration settings posted in the request and returns the result message.
     *
     * @param request
     * @param response
     */
    public String updateConfigSettings(HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "RdsScrRecSettingsAction::saveScrRecSettings";
        request.setAttribute("selectedTreeElem", "agentSettings");
        request.setAttribute("selectedTab", "Admin");
        try {
            // Boolean.parseBoolean gives true only for "true" in any case, so an absent checkbox
            // parameter saves false.
            Boolean isApplyAtStartup = Boolean.parseBoolean(request.getParameter("isApplyAtStartup"));
            Boolean isApplyAtInterval = Boolean.parseBoolean(request.getParameter("isApplyAtInterval"));
            // Integer.parseInt throws on a missing or non-numeric field; the catch then returns
            // "Error Occurs" and nothing is saved.
            Integer intervalDuration = Integer.parseInt(request.getParameter("intervalDuration"));
            Integer maxIdleDays = Integer.parseInt(request.getParameter("Max_Idle_Days"));
            Integer trashCleanupDays = Integer.parseInt(request.getParameter("Trash_Cleanup_Days"));
            logger.log(Level.INFO, sourceMethod + " --> isApplyAtStartup :" + isApplyAtStartup + " --> isApplyAtInterval :" + isApplyAtInterval + " --> intervalDuration :" + intervalDuration + " --> Max Idle days :" + maxIdleDays);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Properties prop = new Properties();
            prop.put("ENABLE_STARTUP_DETECTION", isApplyAtStartup);
            prop.put("ENABLE_REFRESH_DETECTION", isApplyAtInterval);
            prop.put("DETECTION_INTERVAL", intervalDuration);
            prop.put("MAX_IDLE_DAYS", maxIdleDays);
            prop.put("TRASH_CLEANUP_DAYS", trashCleanupDays);
            prop.put("CUSTOMER_ID", customerId);
            logger.log(Level.INFO, sourceMethod + " before addor update settings");
            addorupdateConfigSettings(customerId, prop);
            // A value of 30 or more hides the TRASH_DELETE_MSG message for this customer; 29 or
            // less leaves it as it is.
            if (trashCleanupDays > 29) {
                MessageProvider.getInstance().hideMessage("TRASH_DELETE_MSG", customerId);
            }
            return "Success";
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " -> Exception got while Modifying rdssettings " + ex);
            return "Error Occurs";
        }
    }

    /**
     * Returns the customer's row from ConfigurationSettings, or null when the lookup throws;
     * showSettingsPage checks for null before reading columns.
     */
    private static Row getConfigurationSettings(Long customerId) {
        Row row = null;
        try {
            String tableName = "ConfigurationSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RCScrRecSettings Row ", ex);
        }
        return row;
    }

    /**
     * Inserts a row when none matches the customer and otherwise updates the first matching one;
     * either way only keys present in props are written. Any failure is rethrown as SyMException
     * with code 1002. XML regeneration swallows its own errors, so it cannot fail a save that has
     * already been persisted.
     */
    public static void addorupdateConfigSettings(Long customerID, Properties props) throws SyMException {
        try {
            String tableName = "ConfigurationSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            Row configSettingsRow = null;
            if (resultDO.isEmpty()) {
                /* Adding the new row */
                configSettingsRow = new Row("ConfigurationSettings");
                configSettingsRow = constructConfigSettingsRow(configSettingsRow, props);
                resultDO.addRow(configSettingsRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                /* Modifying the existing row */
                configSettingsRow = resultDO.getRow("ConfigurationSettings");
                configSettingsRow = constructConfigSettingsRow(configSettingsRow, props);
                resultDO.updateRow(configSettingsRow);
                SyMUtil.getPersistence().update(resultDO);
            }
            logger.log(Level.INFO, "AddorUpdateConfigSettings row updated successfully for the given props: " + props);
            // Runs only after the add or update call has returned, so the generated XML is built
            // after the new values are persisted.
            generateConfigSettingsXMLs(customerID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while add/update of agent post installation settings. Given props: " + props, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Regenerates the customer's agent settings XML, stamps TrayLastModifiedTime with the current
     * time in whole seconds and then rebuilds the metadata. For example, 1700000000999 ms gives
     * "1700000000". Errors are logged and not rethrown.
     */
    public static void generateConfigSettingsXMLs(Long customerId) {
        try {
            Long startTime = new Long(System.currentTimeMillis() / 1000);
            String mdParamName = "TrayLastModifiedTime";
            String mdParamValue = startTime.toString();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.generateAgentSettingsXML(customerId);
            metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
            // Runs after the parameter update, so the rebuilt metadata carries the new timestamp.
            metaDataUtil.generateMetaData();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating agent-settings.xml :", ex);
        }
    }

    /**
     * Copies each of the six known keys onto the row only when it is present and non-null, so an
     * update leaves absent columns unchanged. Each value is cast, so a value of another type
     * throws ClassCastException and aborts the save.
     */
    private static Row constructConfigSettingsRow(Row configSettingsRow, Properties props) throws Exception {

        Boolean enableStartupDetection = (Boolean) props.get("ENABLE_STARTUP_DETECTION");
        if (enableStartupDetection != null) {
            configSettingsRow.set("ENABLE_STARTUP_DETECTION", enableStartupDetection);
        }

        Boolean enableRefreshDetection = (Boolean) props.get("ENABLE_REFRESH_DETECTION");
        if (enableRefreshDetection != null) {
            configSettingsRow.set("ENABLE_REFRESH_DETECTION", enableRefreshDetection);
        }

        Integer detectionInterval = (Integer) props.get("DETECTION_INTERVAL");
        if (detectionInterval != null) {
            configSettingsRow.set("DETECTION_INTERVAL", detectionInterval);
        }

        Integer maxIdleDays = (Integer) props.get("MAX_IDLE_DAYS");
        if (maxIdleDays != null) {
            configSettingsRow.set("MAX_IDLE_DAYS", maxIdleDays);
        }

        Integer trashCleanupDays = (Integer) props.get("TRASH_CLEANUP_DAYS");
        if (trashCleanupDays != null) {
            configSettingsRow.set("TRASH_CLEANUP_DAYS", trashCleanupDays);
        }

        // Setting CUSTOMER_ID ties a newly created row to the customer that the lookup criteria
        // matched.
        Long customerId = (Long) props.get("CUSTOMER_ID");
        if (customerId != null) {
            configSettingsRow.set("CUSTOMER_ID", customerId);
        }
        return configSettingsRow;
    }
}
