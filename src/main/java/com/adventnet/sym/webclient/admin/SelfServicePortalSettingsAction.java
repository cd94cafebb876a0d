/*
 * Loads and saves one customer's self service portal settings through a Struts dispatch action.
 * showSSPSettings reads the SSPSettings row, the SWSSPSettings row and the agent settings for the
 * request's customer. It falls back to defaults where rows are absent, copies every value into
 * request attributes and forwards to one of two views chosen by SW_TAB. updateSSPSettings first
 * stores an uploaded shortcut icon if one is given, then writes both tables and the agent tray
 * flag. It parks the outcome in the session and redirects to showSSPSettings, which moves that
 * outcome into request attributes once. The static add-or-update helpers insert a row with
 * defaults when the customer has none; otherwise they overwrite only the columns whose values are
 * supplied.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;

/**
 * Methods taking mapping, form, request and response are dispatch targets; the redirect URL in
 * updateSSPSettings picks showSSPSettings through actionToCall.
 */
public class SelfServicePortalSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger(SelfServicePortalSettingsAction.class.getName());
    /**
     * Name and path written into a new SSPSettings row, and shown to the view when the customer
     * has no row yet.
     */
    public static String defaultShortcutIconName = "ManageEngine Self Service Portal";
    public static String defaultShortcutIconPath = "/images/sspicon.ico";
    /**
     * Message arguments for the automation change events logged by constructSWSSPSettingsRow.
     */
    public static String settings_enabled = "Enabled";
    public static String settings_disabled = "Disabled";

    /**
     * Used to invoke SSP settings page
     * @return ActionForward 
     */
    public ActionForward showSSPSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            logger.log(Level.FINEST, "Entered into showSSPSettings action ");
            // Fallbacks used when a settings row is missing: the view then gets false flags, the
            // default icon, zero automation flags and an empty template.
            Boolean enable_desktop_shortcut = false;
            Boolean enable_startmenu_shortcut = false;
            Boolean enable_dotnet_installationforServeros = false;
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String shortcutIconName = defaultShortcutIconName;
            String shortcutIconPath = defaultShortcutIconPath;
            String sdpRequestTemplate = "";
            Integer automate_free_pkg = 0;
            Integer automate_commercial_pkg = 0;
            Row row = SWPublishPkgHandler.getInstance().getSelfServicePortalSettingsRow(customerId);
            // Values are taken from the row as stored, with no fallback per column.
            if (row != null) {
                enable_desktop_shortcut = (Boolean) row.get("ENABLE_DESKTOP_SHORTCUT");
                enable_startmenu_shortcut = (Boolean) row.get("ENABLE_STARTMENU_SHORTCUT");
                enable_dotnet_installationforServeros = (Boolean) row.get("ENABLE_DOTNET_FOR_SERVER");
                shortcutIconName = (String) row.get("SHORTCUT_ICON_NAME");
                shortcutIconPath = (String) row.get("SHORTCUT_ICON_PATH");
            }
            request.setAttribute("ENABLE_DESKTOP_SHORTCUT", enable_desktop_shortcut);
            request.setAttribute("ENABLE_STARTMENU_SHORTCUT", enable_startmenu_shortcut);
            request.setAttribute("ENABLE_DOTNET_FOR_SERVER", enable_dotnet_installationforServeros);
            request.setAttribute("SHORTCUT_ICON_NAME", shortcutIconName);
            request.setAttribute("SHORTCUT_ICON_PATH", shortcutIconPath);

            Properties props = com.adventnet.sym.server.util.AgentSettingsUtil.getAgentSettings(customerId);
            // SHOW_SSP_MENU is set only when agent settings exist; otherwise the view gets no such
            // attribute.
            if(props != null){
                request.setAttribute("SHOW_SSP_MENU",(Boolean)props.get("SHOW_SSP_MENU"));
            }

            Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode();
            request.setAttribute("is_SDP_Enabled", isSDPEnabled);
            
            String sdpLicense = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE_STANDARD");
            // isStandard is true only when the parameter equals "true" in any case; null or any
            // other text gives false.
            if(sdpLicense != null && sdpLicense.equalsIgnoreCase("true")){
                request.setAttribute("isStandard", true);
            } else {
                request.setAttribute("isStandard", false);
            }
            
            // The automation flags and the request template live in this second table, separate
            // from the shortcut settings above.
            Row swrow = SWPackageUtil.getInstance().getSWSSPSettingsRow(customerId);
            if (swrow != null) {
                automate_free_pkg = (Integer) swrow.get("AUTOMATE_FREE_SW");
                automate_commercial_pkg = (Integer) swrow.get("AUTOMATE_COMMERCIAL_SW");
                sdpRequestTemplate = (String) swrow.get("SDP_REQUEST_TEMPLATE");
            }
            request.setAttribute("AUTOMATE_FREE_SW", automate_free_pkg);
            request.setAttribute("AUTOMATE_COMMERCIAL_SW", automate_commercial_pkg);
            request.setAttribute("SDP_REQUEST_TEMPLATE", sdpRequestTemplate);
            
            addSDSSPRequestParams(request);
            SWPublishPkgHandler.getInstance().sdpBuildNoCompatiblecheck(request);
            
            // updateSSPSettings stores this pair in the session before redirecting here. It is
            // copied only when both are present, and removed so the message shows once.
            String status = (String) request.getSession().getAttribute("SSP_STATUS");
            String statusMsg = (String) request.getSession().getAttribute("SSP_STATUS_MSG");
            if((status != null) && (statusMsg != null)) {
                request.getSession().removeAttribute("SSP_STATUS");
                request.getSession().removeAttribute("SSP_STATUS_MSG");
                request.setAttribute("STATUS", status);
                request.setAttribute("STATUS_MSG", statusMsg);
            }
            
            // For example, null or 0 gives "false", and 5 gives "true".
            if ((customerId != null) && !customerId.equals(new Long(0))) {
                request.setAttribute("customerAdded", "true");
            } else {
                request.setAttribute("customerAdded", "false");
            }
            
            String swTab = request.getParameter("SW_TAB");
            // "true" in any case selects the software deployment tab view; any other value, or
            // none, selects the admin view.
            if(swTab != null && swTab.equalsIgnoreCase("true")) {
                request.setAttribute("selectedTreeElem", "sspSettings");
                request.setAttribute("selectedTab", "SWDeploy");
                return mapping.findForward("selfServicePortalSettings");
            } else {
                request.setAttribute("selectedTreeElem", "sspSettings");
                request.setAttribute("selectedTab", "Admin");
                return mapping.findForward("selfServicePortalSettingsinAdmin");
            }        
        } catch (Exception ex) {
            // On any failure the method logs and returns null, so no forward is made.
            logger.log(Level.WARNING, "Exception while loading SSP Settings page :", ex);
        }
        return null;
    }

    /**
     * Used to add and update SSP settings page
     * @return ActionForward
     */
    public ActionForward updateSSPSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The form must be a DynaActionForm declaring every field read below.
        DynaActionForm dynaForm = (DynaActionForm) form;
        String fwdString = "";
        Properties prop = new Properties();
        try {
            FormFile shortcutIcon = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request,"SHORTCUT_ICON");
            SWPackageUtil util = SWPackageUtil.getInstance();
            // These extra properties are merged last at the putAll below, so they win over form
            // values with the same key.
            Properties requestAttributes = util.getRequestAttributes(request);
            
            Boolean enable_desktop_shortcut = (Boolean) dynaForm.get("ENABLE_DESKTOP_SHORTCUT");
            Boolean enable_startmenu_shortcut = (Boolean) dynaForm.get("ENABLE_STARTMENU_SHORTCUT");
            Boolean enable_dotnet_installationforServeros = (Boolean) dynaForm.get("ENABLE_DOTNET_FOR_SERVER");
            Boolean show_ssp_menu = (Boolean) dynaForm.get("SHOW_SSP_MENU");
            String shortcutName = (String) dynaForm.get("SHORTCUT_ICON_NAME");
            // A missing automation field stays 0 instead of null, so constructSWSSPSettingsRow
            // always stores and compares a value.
            Integer automate_free_sw = 0;
            if (dynaForm.get("AUTOMATE_FREE_SW") != null) {
                automate_free_sw = (Integer) dynaForm.get("AUTOMATE_FREE_SW");
            }
            Integer commercial_free_sw = 0;
            if (dynaForm.get("AUTOMATE_COMMERCIAL_SW") != null) {
                commercial_free_sw = (Integer) dynaForm.get("AUTOMATE_COMMERCIAL_SW");
            }
            String sdp_request = (String) dynaForm.get("SDP_REQUEST_TEMPLATE");

            logger.log(Level.FINEST, "SSP Settings values --> enable_desktop_shortcut :" + enable_desktop_shortcut
                    + " --> enable_startmenu_shortcut :" + enable_startmenu_shortcut + " --> enable_dotnet_installationforServeros :" + enable_dotnet_installationforServeros);
            
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            
            // An icon is handled only when a file with a non-empty name is sent. If saving it
            // fails, the page is rendered directly with the STATUS that copyFile set, and no other
            // field is saved.
            if ((shortcutIcon != null) && !shortcutIcon.getFileName().equals("")) {
                if (!validateAndUploadShortcutIcon(shortcutIcon, customerId, request)) {
                    return showSSPSettings(mapping, form, request, response);
                }
            }
            
            // SHORTCUT_ICON_PATH is not put here, so unless the request properties carry it,
            // constructSSPSettingsRow keeps the icon path just stored by
            // validateAndUploadShortcutIcon.
            prop.put("ENABLE_DESKTOP_SHORTCUT", enable_desktop_shortcut);
            prop.put("ENABLE_STARTMENU_SHORTCUT", enable_startmenu_shortcut);
            prop.put("ENABLE_DOTNET_FOR_SERVER", enable_dotnet_installationforServeros);
            // An empty name is skipped by constructSSPSettingsRow, so the stored name is kept.
            prop.put("SHORTCUT_ICON_NAME", shortcutName);
            prop.put("CUSTOMER_ID", customerId);
            prop.put("AUTOMATE_FREE_SW", automate_free_sw);
            prop.put("AUTOMATE_COMMERCIAL_SW",commercial_free_sw);
            prop.put("SDP_REQUEST_TEMPLATE",sdp_request);
            prop.putAll(requestAttributes);
            
            // The two writes run in order; if the first throws, the second and the agent setting
            // are skipped and the catch records a failure.
            addorupdateSSPSettings(customerId, prop);  
            addorupdateSWSSPSettings(customerId, prop);  
            
            Properties agentTrayIconprops = new Properties();
            // show_ssp_menu must be non-null here; a null makes toString throw, which lands in the
            // catch and records a failure.
            agentTrayIconprops.setProperty("SHOW_SSP_MENU", show_ssp_menu.toString());
            agentTrayIconprops.put("CUSTOMER_ID", customerId);
            com.adventnet.sym.server.util.AgentSettingsUtil.addOrUpdateAgentSettings(agentTrayIconprops);
            
            addSDSSPRequestParams(request);
            
            // Kept in the session rather than the request, because the redirect below starts a new
            // request that showSSPSettings reads.
            request.getSession().setAttribute("SSP_STATUS", "Done");
            request.getSession().setAttribute("SSP_STATUS_MSG", I18N.getMsg("dc.sd.sspSettings.successMsg",new Object[]{}));
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while updating sspsettings " + ex);
            // On any exception the session gets a fixed failure text, which showSSPSettings shows
            // after the redirect.
            request.getSession().setAttribute("SSP_STATUS", "Failed");
            request.getSession().setAttribute("SSP_STATUS_MSG", "Failed to update");
        }
        
        String swTab = request.getParameter("SW_TAB");        
        if(swTab != null && swTab.equalsIgnoreCase("true")) {
            request.setAttribute("selectedTreeElem", "sspSettings");
            request.setAttribute("selectedTab", "SWDeploy");            
            request.setAttribute("SW_TAB", "true");
            // The redirect URL keeps SW_TAB=true, so the reloaded page opens on the same tab.
            fwdString = "/sspSettings.do?actionToCall=showSSPSettings&SW_TAB=true";
        }  else {
            request.setAttribute("selectedTreeElem", "sspSettings");
            request.setAttribute("selectedTab", "Admin");
            fwdString = "/sspSettings.do?actionToCall=showSSPSettings";
        }
        
        // The response is sent as a redirect, so null is returned and Struts forwards nothing
        // further.
        QuickLoadUtil.redirectURL(fwdString,request,response);
        return null;
    }
    
    private void addSDSSPRequestParams(HttpServletRequest request) {
        // Failures here are logged and swallowed, so the page still renders without these
        // attributes.
        try{
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
            SWPackageUtil util = SWPackageUtil.getInstance();
            util.setSDSyncParameters(request);
            util.setEnterpriseEditionParameters(request);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in adding request params ",e);
        }
    }

    /**
     * Used to add and update SSP settings
     */
    public static void addorupdateSSPSettings(Long customerID, Properties props) throws SyMException {
        try {
            // Only the first row matching the customer is read and updated.
            String tableName = "SSPSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            Row sspSettingsRow = null;
            // For a new row, defaults go in first and props are laid over them, so a missing icon
            // name or path keeps the defaults. ICON_MODIFIEDTIME is in whole seconds; for example
            // 12345 ms gives 12.
            if (resultDO.isEmpty()) {
                sspSettingsRow = new Row(tableName);
                sspSettingsRow.set("ICON_MODIFIEDTIME", System.currentTimeMillis() / 1000);
                sspSettingsRow.set("SHORTCUT_ICON_PATH", defaultShortcutIconPath);
                sspSettingsRow.set("SHORTCUT_ICON_NAME", defaultShortcutIconName);
                sspSettingsRow = constructSSPSettingsRow(sspSettingsRow, props);               
                resultDO.addRow(sspSettingsRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                sspSettingsRow = resultDO.getRow(tableName);
                sspSettingsRow = constructSSPSettingsRow(sspSettingsRow, props);                
                resultDO.updateRow(sspSettingsRow);
                SyMUtil.getPersistence().update(resultDO);
            }
            // Logged after every successful write, including icon-only calls from
            // validateAndUploadShortcutIcon, so saving with a new icon logs this event twice.
            SWPackageUtil.getInstance().addSWEventEntry("dc.sd.sspSettings.successMsg", new Object[]{""}, EventConstant.SSP_SETTINGS_SUCCESS, props);            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while add/update of SSP settings. Given props: " + props, ex);
            // Any failure is logged with the given props and rethrown as SyMException code 1002,
            // wrapping the original exception.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Copies values from props into the row, skipping null values so the stored columns are kept.
     * An empty icon name is skipped too. A non-null icon path also sets IS_ICON_REBRANDED and
     * ICON_MODIFIEDTIME, which are read from props without a null check.
     */
    private static Row constructSSPSettingsRow(Row sspSettingsRow, Properties props) throws Exception {
        Boolean enable_desktop_shortcut = (Boolean) props.get("ENABLE_DESKTOP_SHORTCUT");
        if (enable_desktop_shortcut != null) {
            sspSettingsRow.set("ENABLE_DESKTOP_SHORTCUT", enable_desktop_shortcut);
        }
        Boolean enable_startmenu_shortcut = (Boolean) props.get("ENABLE_STARTMENU_SHORTCUT");
        if (enable_startmenu_shortcut != null) {
            sspSettingsRow.set("ENABLE_STARTMENU_SHORTCUT", enable_startmenu_shortcut);
        }
        Boolean enable_dotnet_installationforServeros = (Boolean) props.get("ENABLE_DOTNET_FOR_SERVER");
        if (enable_dotnet_installationforServeros != null) {
            sspSettingsRow.set("ENABLE_DOTNET_FOR_SERVER", enable_dotnet_installationforServeros);
        }
        String shortcut_icon_name = (String) props.get("SHORTCUT_ICON_NAME");
        if ((shortcut_icon_name != null) && !shortcut_icon_name.isEmpty()) {
            sspSettingsRow.set("SHORTCUT_ICON_NAME", shortcut_icon_name);
        }
        String shortcut_icon_path = (String) props.get("SHORTCUT_ICON_PATH");
        if (shortcut_icon_path != null) {
            sspSettingsRow.set("SHORTCUT_ICON_PATH", shortcut_icon_path);
            sspSettingsRow.set("IS_ICON_REBRANDED", (Boolean) props.get("IS_ICON_REBRANDED"));
            sspSettingsRow.set("ICON_MODIFIEDTIME", (Long) props.get("ICON_MODIFIEDTIME"));
        }
        Long customerId = (Long) props.get("CUSTOMER_ID");
        if (customerId != null) {
            sspSettingsRow.set("CUSTOMER_ID", customerId);
        }
        return sspSettingsRow;
    }
    
    /**
     * Same insert-or-update pattern for SWSSPSettings, but no success event is logged here; change
     * events come from constructSWSSPSettingsRow.
     */
    public static void addorupdateSWSSPSettings(Long customerID, Properties props) throws SyMException {
        try {
            String tableName = "SWSSPSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            Row sspSettingsRow = null;
            if (resultDO.isEmpty()) {
                sspSettingsRow = new Row(tableName);                
                sspSettingsRow = constructSWSSPSettingsRow(sspSettingsRow, props);
                // Set only on insert and after the props are applied; constructSWSSPSettingsRow
                // never touches these columns, so updates keep their stored values.
                sspSettingsRow.set("ENABLE_TICKET_AUTOCLOSE", 1);
                sspSettingsRow.set("SDP_PING_INTERVAL_MINS", 1);
                resultDO.addRow(sspSettingsRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                sspSettingsRow = resultDO.getRow(tableName);
                sspSettingsRow = constructSWSSPSettingsRow(sspSettingsRow, props);                
                resultDO.updateRow(sspSettingsRow);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while add/update of SSP settings. Given props: " + props, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Applies the automation flags, template and customer ID from props, skipping null values.
     * Before overwriting a flag it logs an event when the flag changes to 1 or 0. For example,
     * stored 0 and new 1 logs "Enabled", stored 1 and new 1 logs nothing, and a new 2 is stored
     * without an event.
     */
    private static Row constructSWSSPSettingsRow(Row sspSettingsRow, Properties props) throws Exception {
        SWPackageUtil util = SWPackageUtil.getInstance();
        
        Integer automate_free_sw = (Integer) props.get("AUTOMATE_FREE_SW");
        if(automate_free_sw != null) {
            // Compares against the stored value to log an enabled or disabled event only when the
            // value changes; on a new row the stored value is null and counts as a change.
            Integer automate_free_swDB = (Integer) sspSettingsRow.get("AUTOMATE_FREE_SW");
            if(!automate_free_sw.equals(automate_free_swDB) && (automate_free_sw.intValue() == 1))
                util.addSWEventEntry("dc.sd.sspsettings.noncommercial_automation", new Object[] {settings_enabled},EventConstant.SSP_SETTINGS_SUCCESS,props);
            else if(!automate_free_sw.equals(automate_free_swDB) && (automate_free_sw.intValue() == 0))
                util.addSWEventEntry("dc.sd.sspsettings.noncommercial_automation", new Object[] {settings_disabled},EventConstant.SSP_SETTINGS_SUCCESS,props);
            sspSettingsRow.set("AUTOMATE_FREE_SW", automate_free_sw);
        }
        
        Integer automate_commercial_sw = (Integer) props.get("AUTOMATE_COMMERCIAL_SW");
        if(automate_commercial_sw != null) {
            // The same change check as the free flag; on an update the row holds the stored value,
            // so only real changes are logged.
            Integer automate_commercial_swDB = (Integer) sspSettingsRow.get("AUTOMATE_COMMERCIAL_SW");
            if(!automate_commercial_sw.equals(automate_commercial_swDB) && (automate_commercial_sw.intValue() == 1))
                util.addSWEventEntry("dc.sd.sspsettings.commercial_automation", new Object[] {settings_enabled},EventConstant.SSP_SETTINGS_SUCCESS,props);
            else if(!automate_commercial_sw.equals(automate_commercial_swDB) && (automate_commercial_sw.intValue() == 0))
                util.addSWEventEntry("dc.sd.sspsettings.commercial_automation", new Object[] {settings_disabled},EventConstant.SSP_SETTINGS_SUCCESS,props);
            sspSettingsRow.set("AUTOMATE_COMMERCIAL_SW",automate_commercial_sw);
        }
        
        String sdp_request_template = (String) props.get("SDP_REQUEST_TEMPLATE");
        // Unlike the icon name, an empty template is stored, which clears the previous one.
        if(sdp_request_template != null){
            sspSettingsRow.set("SDP_REQUEST_TEMPLATE",sdp_request_template);
        }
        
        Long customerId = (Long) props.get("CUSTOMER_ID");
        if (customerId != null) {
            sspSettingsRow.set("CUSTOMER_ID", customerId);
        }
        return sspSettingsRow;
    }

    /**
     * Saves the upload under the customer's client-data images folder with a fixed file name, so
     * each upload replaces the previous icon. It records the matching web path only after the file
     * is saved.
     */
    public boolean validateAndUploadShortcutIcon(FormFile agentLogo, Long customerId, HttpServletRequest request) throws Exception {
        String webUrlForIcon = null;
        try {
            String directory = DCMetaDataUtil.getInstance().getClientDataDir(customerId);
            directory = (directory + File.separator + "images");
            boolean saveProdImg = saveRebrandImage(agentLogo, directory, "rebranded-ssp-icon.ico", request);
            if (saveProdImg) {
                // The web path is built separately from the disk folder; for customer 7 it becomes
                // "/client-data/7/images/rebranded-ssp-icon.ico" once separators are turned into
                // slashes.
                directory = (File.separator + "client-data" + File.separator + customerId + File.separator + "images");
                webUrlForIcon = (directory + File.separator + "rebranded-ssp-icon.ico").replace(File.separator, "/");
                Properties iconProps = new Properties();
                iconProps.put("SHORTCUT_ICON_PATH", webUrlForIcon);
                iconProps.put("IS_ICON_REBRANDED", Boolean.TRUE);
                iconProps.put("ICON_MODIFIEDTIME", System.currentTimeMillis() / 1000);
                iconProps.put("CUSTOMER_ID", customerId);
                // The icon columns are written here at once, before the caller saves the other
                // settings.
                addorupdateSSPSettings(customerId, iconProps);
            }
            // Returns false when the image could not be saved (for example over the size limit),
            // so the caller shows the settings page with the refusal message.
            return saveProdImg;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Import Form File Operation failed " + ex);
            return false;
        }
    }

    /**
     * Returns copyFile's result, or false if the stream cannot be opened. The uploaded name is
     * only used in messages; the file is written as fileName.
     */
    public boolean saveRebrandImage(FormFile formFile, String directory, String fileName, HttpServletRequest request) {
        String iconName = null;
        try {
            InputStream fileInput = formFile.getInputStream();
            iconName = formFile.getFileName();
            boolean copyFile = copyFile(fileInput, directory, fileName, iconName, request);
            return copyFile;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Import Form File Operation failed " + fileName + " " + ex);
            return false;
        }
    }
    
    /**
     * Writes the whole upload to directory/fileName and returns true. It returns false and sets a
     * STATUS failure message when the file is too large, or on any exception.
     */
    private boolean copyFile(InputStream fileInput, String directory, String fileName, String iconName, HttpServletRequest request) {
        FileOutputStream fout = null;
        try {             
            // The stream is read into one array sized by available(), and a single read fills it.
            byte[] file = new byte[fileInput.available()];
            fileInput.read(file);
            logger.log(Level.INFO, "Request to import new form file: " + fileName);            
            // The limit is 512000 bytes, which is 500 × 1024. For example, 512000 bytes is refused
            // and 511999 is accepted.
            if(file.length >= 512000){
                request.setAttribute("STATUS", "Failed");
                request.setAttribute("STATUS_MSG", I18N.getMsg("dc.sd.ssp.sspsettings.icon_size_is_greater",new Object[]{iconName}));
                logger.log(Level.WARNING," File size is greater than 500kb ; So couldn't copy!");
                return false;
            }
            // A zero-length file writes nothing but still returns true, so the caller records the
            // icon path anyway.
            if (file.length != 0) {
                File imgDir = new File(directory);
                // mkdirs creates the whole missing folder chain the first time a customer uploads
                // an icon.
                if (!imgDir.exists()){
                    imgDir.mkdirs();
                }
                // The fixed name means an existing file is overwritten.
                File imgFile = new File(directory + File.separator + fileName);                 
                fout = new FileOutputStream(imgFile);
                fout.write(file);
                logger.log(Level.INFO, "Successfully copied file : " + iconName + " to Images Repository");
            }            
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Import Form File Operation failed " + iconName + " " + ex);
            return false;
        } finally {
            // The output stream is closed on every path; a failure while closing is logged and
            // does not change the result.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while closing the stream!");
            }
        }
    }
}
