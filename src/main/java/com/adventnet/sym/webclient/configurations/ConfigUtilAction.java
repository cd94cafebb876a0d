package com.adventnet.sym.webclient.configurations;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ScriptLogUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.data.ExportDataObjectService;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.status.CollectionStatusHandler;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.webclient.patch.FileDownloadAction;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <code>ConfigUtilAction</code> handles all the utility functions
 * for the configuration web client.
 */

public class ConfigUtilAction extends DispatchAction {
    
    /**
     * Holds the class name that names the logger below; the logger `out` serves the page handlers
     * near the top of the class.
     */
    String className = ConfigUtilAction.class.getName();
    Logger out = Logger.getLogger(className);
    
    /**
     * Shared static logger named "ConfigLogger". It is used by the inventory service search and by
     * most collection-level handlers near the end of the class (notifications, remarks, time
     * periods, target refresh, downloads); configureRetry logs through `out` instead.
     */
    private static Logger configLogger = Logger.getLogger("ConfigLogger");
    
    /**
     * Show the configuration introduction page.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showConfigIntro(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            // configType is copied only when present, so the page sees no attribute rather than an
            // empty value when the parameter is missing.
            String configType = request.getParameter("configType");
            if(configType!=null){
                request.setAttribute("configType", configType);
            }
            // The tab is stored in the session, not the request, so it stays highlighted on later
            // pages until another handler overwrites it.
            request.getSession().setAttribute("selectedTab","Configurations");
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote("configList"));
            // The user's saved view preference wins; a null or empty preference falls back to
            // "List". searchConfig uses "Detailed" as its fallback instead, so the two pages can
            // open in different views for a user with no preference.
            String viewType = SYMClientUtil.getAddConfigView(request);
            if((viewType != null) && !viewType.equals("")){
                request.setAttribute("ADD_CONFIG_VIEW",viewType);
            }
            else{
                request.setAttribute("ADD_CONFIG_VIEW","List");
            }
            request.setAttribute("selectedTreeElem","AddConfig");
            return mapping.findForward("configListIntro");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while showing config introduction page...", exp);
            // Any failure is wrapped with code 1002 and rendered through the "configFailure"
            // forward instead of propagating to Struts.
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");    
        }
    }

    /**
     * Show the list of configurations for single configuration mode.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showConfigList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            // false is passed as the collection flag together with "all", so the list is built for
            // single-configuration mode.
            boolean isCollection = false;
            String isLinux=request.getParameter("isLinux");
            request.setAttribute("isLinux",isLinux);
            List configList = SYMConfigUtil.getConfigurationsList("all",isCollection,request);
            request.setAttribute("CONFIG_LIST", configList);
            Long loginId = SYMClientUtil.getLoginId(request);
            // The number 136 also appears in the attribute name newIcon136 set below; a change to
            // one needs the matching change to the other, or the page will not find the flag.
            Boolean newIconForBackupConfig = ConfigUtil.isShowNewIconForBackupConfig(136,loginId);
            request.setAttribute("newIcon136", newIconForBackupConfig);
            // Only the size is logged at INFO; the full list is written only at FINEST because it
            // can be large.
            out.log(Level.INFO, "################## CONFIG_LIST size##############"+configList.size());
            out.log(Level.FINEST, "################## CONFIG_LIST ################"+configList);
            return mapping.findForward("singleConfigIntroList");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while showing config introduction page...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");    
        }
    }
    
    /**
     * Clears the help-card flag for the logged-in user, whose id comes from the auth API rather
     * than the request. Returns null because the caller expects no page, only the side effect.
     */
    public ActionForward hideHelpCardPopup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            
            HttpSession session = request.getSession();
            session.getServletContext();
            
            
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            
            
            // When the user has no settings row yet, a new one is built with default session
            // expiry 900 and refresh 60; otherwise only SHOW_HELP_CARD changes, so the user's
            // other saved settings are kept.
            Row row = SyMUtil.getUserAccountSettings(userId);
            if(row == null){
                row = new Row("UserSettings");
                row.set("USER_ACCOUNT_ID",userId);
                row.set("SESSION_EXPIRY_TIME", 900);
                row.set("SHOW_HELP_CARD", Boolean.FALSE);
                row.set("REFRESH_TIME", 60);
            } else {
                row.set("SHOW_HELP_CARD", Boolean.FALSE);
            }
            // One call covers both the insert of the new row and the update of the existing one.
            SyMUtil.addOrUpdateUserAccountSettings(row);
        }catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while hiding help card popup.", ex);
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Set the properties for the dyna actionform that is used to create the <code>FormBeanIfc</code>
     * class. Set values for dyna actionform bean for multiple configuartion type.
     *
     * @param mapping the <code>ActionMapping</code> instance
     * @param request the <code>HttpServletRequest</code> instance.
     */
    public void setMultipleConfigurationForm(ActionMapping mapping, HttpServletRequest request){
        try{
            // TemplateAction is used only to map each configuration name to its file name for the
            // fileNameList attribute.
            TemplateAction tempAction= new TemplateAction();
            // The collectionID parameter is required; a missing or non-numeric value throws
            // NumberFormatException here, which falls to the generic handler below.
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            Vector configList = new Vector();
            Hashtable fileNameList = new Hashtable();
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping,"MULTIPLE_CONFIG");
            int patchSize = 0;
            int swSize = 0;
            int loginitemsCount=0; // Added for configuration single mode
            int fontsCount=0;
            int networksharesCount=0;
            int webclipsCount =0;
            // One array sized to the total number of configurations in the collection. The
            // installer, patch and macOS item branches each place their first bean into it at
            // their own running counter and publish the whole array, so their _COUNT equals the
            // total configuration count. Example: a collection of 3 PATCH_INSTALL configurations
            // fills slots 0, 1 and 2 and sets PATCH_INSTALL_COUNT to 3.
            DynaActionForm[] multipleBean = new DynaActionForm[configDOs.size()];
            String configName="";
            for(int i=0;i<configDOs.size();i++){
                Row configDataRow = null;
                DataObject configDO = (DataObject)configDOs.get(i);
                // Set on every pass to the same value, the total number of configurations, not a
                // count of patches.
                request.setAttribute("PatchCount", configDOs.size());
                configDataRow = configDO.getRow("ConfigData");
                Integer configID = (Integer)configDataRow.get("CONFIG_ID");
                
                // configName survives the loop with the last configuration's value, and the
                // schedule block after the loop depends on that value.
                configName = SYMConfigUtil.getConfigName(configID);
                String fileName = tempAction.getfileName(configName);
                fileNameList.put(configName, fileName);
                configList.add(configName);
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping,configName);
                FormBeanIfc formClass = (FormBeanIfc)dynaForm;
                // The mapping is stored on the shared static field before populateDynaForm is
                // called, so that order must be kept.
                SYMConfigUtil.actionMapping = mapping;
                request.setAttribute("configName",configName);
                // populateDynaForm yields an array of beans for this configuration, or null, in
                // which case only a zero count is recorded for the name.
                DynaActionForm[] multiFormBean = formClass.populateDynaForm(configDO,multipleConfigForm);
                if(multiFormBean != null){
                    // Software installer configurations also raise both spellings of the software
                    // single-config flag that the page reads.
                    if(configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")){
                        multipleBean[swSize] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        request.setAttribute("swSingleConfig", "true");
                        request.setAttribute("SWSingleConfig", "true");
                        swSize++;
                    }
                    else if(configName.equals("PATCH_INSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("LINUX_PATCH_INSTALL")){
                        multipleBean[patchSize] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        patchSize++;
                    }else if(configName.equals("LOGINITEMS_OSX")){
                        multipleBean[loginitemsCount] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        loginitemsCount++;
                    }else if(configName.equals("FONTS_OSX")){
                        multipleBean[fontsCount] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        fontsCount++;
                    }else if(configName.equals("NETWORKSHARES_OSX")){
                        multipleBean[networksharesCount] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        networksharesCount++;
                    }else if(configName.equals("WEBCLIPS_OSX")){
                        multipleBean[webclipsCount] = multiFormBean[0];
                        multipleConfigForm.set(configName,multipleBean);
                        int length = multipleBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        webclipsCount++;
                    }
                    else if(configName.equals("FILE_FOLDER")){
                    	// File and folder configurations additionally load their source details
                    	// into the request before the form entry is set.
                    	ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO, request);
                        multipleConfigForm.set(configName,multiFormBean);
                        int length = multiFormBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);

                    }
                    else{
                        // Other kinds store the whole array that populateDynaForm returned, and
                        // their count is that array's length.
                        multipleConfigForm.set(configName,multiFormBean);
                        int length = multiFormBean.length;
                        multipleConfigForm.set(configName+"_COUNT", length);
                        
                    }
                }
                else{
                    multipleConfigForm.set(configName+"_COUNT", 0);
                }
            }
            // Collection type 1 maps to "Computer" and 2 to "User"; any other value leaves
            // CONFIG_TYPE unset.
            int collection_type = CollectionUtil.getCollectionType(collectionID);
            if(collection_type == 1){
                multipleConfigForm.set("CONFIG_TYPE", "Computer");
            }
            else if(collection_type == 2){
                multipleConfigForm.set("CONFIG_TYPE", "User");
            }
            request.setAttribute("configList",configList);
            request.setAttribute("fileNameList",fileNameList);
            Long collModified_time = CollectionUtil.getModifiedTime(collectionID);
            request.setAttribute("collModifiedTime", collModified_time);
            // The choice rests on the last configuration read in the loop. Example: a collection
            // whose last configuration is PATCH_INSTALL gets execution option, active period and
            // template or window, reboot and progress fields loaded; one ending in a
            // non-deployment kind skips the block entirely.
            if(!configName.equals("")){
                if(configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER") || configName.equals("PATCH_INSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("SERVICEPACK_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("LINUX_PATCH_INSTALL")){
                    DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
                    // EXECUTION_OPTION is set only when a schedule execution row exists for the
                    // collection.
                    if(!scheduleExecutionDO.isEmpty()){
                        Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
                        Integer exeOpt = (Integer)scheduleExeRow.get("EXECUTION_OPTION");
                        multipleConfigForm.set("EXECUTION_OPTION",exeOpt);
                    }
                    SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);
                    DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
                    DataObject collToTemplateDO = SYMConfigUtil.getCollToTemplateDO(collectionID);
                    // A mapped deployment template takes precedence; the window, reboot and
                    // progress settings are loaded only when no template is mapped.
                    if(!collToTemplateDO.isEmpty()){
                        Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
                        Long templateId = (Long)r.get("TEMPLATE_ID");
                        multipleConfigForm.set("TEMPLATE_ID", templateId);
                        request.setAttribute("TEMPLATE_NAME", new com.adventnet.sym.server.common.DeploymentTemplateHandler().getTemplateName(templateId));
                    }
                    else{
                        DataObject collWinDowDo = tempHandler.getConfigWindowDO(collectionID);
                        if(!collWinDowDo.isEmpty()){
                            Row windowRow = collWinDowDo.getRow("CollectionExecWindow");
                            // The stored WINDOW_END_TIME is published under the form field
                            // WINDOW_STOP_TIME.
                            multipleConfigForm.set("WINDOW_START_TIME", windowRow.get("WINDOW_START_TIME"));
                            multipleConfigForm.set("WINDOW_STOP_TIME", windowRow.get("WINDOW_END_TIME"));
                        }
                        DataObject rebootDO = SYMConfigUtil.getRebootDO(collectionID);
                        if(!rebootDO.isEmpty()){
                            Row r = rebootDO.getRow("RebootPolicy");
                            multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                            multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                            int tempTime=(Integer)r.get("REBOOTTIME");
                            multipleConfigForm.set("REBOOT_TIME", tempTime);
                            multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
                        }
                        //SHOW_PROGRESS						
                        DataObject configProgressDO = SYMConfigUtil.getConfigProgressDO(collectionID);
                        // Progress settings are read only when at least one CollectionSettings row
                        // exists.
                        if(configProgressDO.size("CollectionSettings")>0){
                            Row r = configProgressDO.getRow("CollectionSettings");
                            multipleConfigForm.set("SHOW_PROGRESS", r.get("SHOW_PROGRESS"));
                            multipleConfigForm.set("SKIP_COLLECTION", r.get("SKIP_COLLECTION"));
                            Long skip_time = (Long)r.get("SKIP_TILL_TIME");
                            // -1 marks that no skip time is set and sends "-1" to the page; any
                            // other value is multiplied by 1000 before formatting.
                            if(skip_time != -1){
                                long datetime = skip_time;
                                datetime *= 1000;
                                String date_time = com.me.devicemanagement.framework.server.util.Utils.longdateToString(datetime,"yyyy-MM-dd HH:mm:ss");
                                // The storage pattern holds a single space, so the split yields
                                // the date part first and the time part second; the display copy
                                // uses a separate 12-hour pattern.
                                String[] result = date_time.split(" ");
                                multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                                multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                                request.setAttribute("skipTillTime",com.me.devicemanagement.framework.server.util.Utils.longdateToString(datetime,"MMM d, yyyy hh:mm aaa"));
                            }
                            else{
                                request.setAttribute("skipTillTime", "-1");
                            }
                            
                        }
                    }
                }
            }
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);
            // The notification settings are applied last, and the returned form replaces the local
            // reference before it is published.
            multipleConfigForm = ConfigurationUtil.getInstance().setNotificationSettinginForm(multipleConfigForm,collectionID,dc_user_id);

            // Published as a request attribute; the firewall and service handlers read a form of
            // the same name from the session instead.
            request.setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
            
        }
        catch (SyMException exp){
            out.log(Level.WARNING, "SyMException while showing collection status details...", exp);
            // The forward from handleException is discarded because this method returns nothing,
            // so the calling handler carries on with its own flow after a failure.
            SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while showing collection status details...", exp);
            SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
        }
    }
    
    /**
     * Get the list of previous and next collections of the current collection.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     */
    public void prevAndNextNavigation(ActionMapping mapping, HttpServletRequest request){
        try{
            String prevID = "";
            String nextID = "";
            List collectionIDs = null;
            // rowID is the 1-based position of the current collection in the navigation list and
            // defaults to "1" when the parameter is missing or empty.
            String rowID = "1";
            
            if(request.getParameter("rowID")!= null && !"".equals(request.getParameter("rowID"))){
                rowID = request.getParameter("rowID");
            }
            request.setAttribute("rowID",rowID);
            collectionIDs = SYMConfigUtil.getCollectionIDs(request);
            if(collectionIDs != null){
                
                int listSize = collectionIDs.size();
                out.log(Level.INFO, "collectionIDs list :"+collectionIDs);
                out.log(Level.INFO, "collectionIDs list size :"+collectionIDs.size());
                out.log(Level.INFO, "rowID :"+rowID);
                
                // The literal text "null" is treated like a missing row id.
                if(listSize > 0 && rowID != null && !(rowID.equals("null"))){
                    int index = Integer.parseInt(rowID);
                    try{
                        // The previous entry is list index rowID-2. Example: rowID 3 in a list of
                        // 5 gives prevIndex 2 and reads element 1; rowID 1 gives prevIndex 0 and
                        // leaves prevID empty.
                        int prevIndex = index - 1;
                        if(prevIndex > 0 && prevIndex < listSize){
                            prevID = ((Long)collectionIDs.get(prevIndex-1)).toString();
                            Long prev_user_id = SYMConfigUtil.getUserIDForCollection(Long.valueOf(prevID));
                            // The owning user of the neighbouring collection is published next to
                            // its id.
                            request.setAttribute("prevUserID",prev_user_id.toString());                            
                        }
                    }
                    catch(Exception ex){
                        // Each side has its own try block, so a failure on the previous side still
                        // lets the next side be filled.
                        out.log(Level.WARNING, "Exception while getting the previous ID :",ex);
                        prevID = "";
                    }
                    try{
                        // The next entry is list index rowID. Example: rowID 3 in a list of 5
                        // gives nextIndex 4 and reads element 3; rowID 5 gives nextIndex 6, which
                        // exceeds the size, so nextID stays empty.
                        int nextIndex = index + 1;
                        if(nextIndex > 1 && nextIndex <= listSize){
                            nextID = ((Long)collectionIDs.get(nextIndex-1)).toString();
                            Long next_user_id = SYMConfigUtil.getUserIDForCollection(Long.valueOf(nextID));
                            request.setAttribute("nextUserID",next_user_id.toString());                            
                        }
                    }
                    catch(Exception ex){
                        out.log(Level.WARNING, "Exception while getting the next ID :",ex);
                        nextID = "";
                    }                
                }
            }
            // Empty strings, not nulls, tell the page that no neighbour exists.
            request.setAttribute("prevID",prevID);
            request.setAttribute("nextID",nextID);
        }
        catch (SyMException exp){
            out.log(Level.WARNING, "SyMException while setting navigation for prev and next collection ID...", exp);
            SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while setting navigation for prev and next collection ID...", exp);
            SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
        }
    }
    
    /**
     * Show the status details for the selected collection.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showStatusDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{  
           // A product type of "Patch", compared without case, marks the patch edition; near the
           // end this forces the patch-tab forward for patch configurations.
           boolean is_patch_edition = false;
           String productType = DCLicenseHandler.getInstance().getProductType();
           if(productType.equalsIgnoreCase("Patch"))
               is_patch_edition = true;
           
            request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
            request.setAttribute("disablecustomerfilter", "true");
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            String domainName = request.getParameter("domainName");
            request.setAttribute("isApplyNow","false");
            // isApplyNow defaults to "false" and is replaced by the parameter's text when one is
            // sent.
            if(request.getParameter("isApplyNow")!=null){
            request.setAttribute("isApplyNow", request.getParameter("isApplyNow"));
                } 
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);            
            if(dc_user_id != null){
                request.setAttribute("dc_user_id",dc_user_id);
            }          
             // The boolean is unboxed and turned into the strings "true" or "false" that the page
             // compares.
             Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID, dc_user_id);
            if(showActionLink){
                request.setAttribute("showaction", "true");
            }else{
                request.setAttribute("showaction", "false");
            }
            
            Boolean isContDeptEnabled = new PatchConfigUtil().isContDeploymentEnabled(collectionID); // show the Patches that are failed to download in Continuous Patch Deployment.
            request.setAttribute("showPatchDownloadFailedTab", isContDeptEnabled);
            
            Long loginID = SYMClientUtil.getLoginId(request);
            
            List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            // A null mapping list is replaced by an empty one so that the size attribute can still
            // be set.
            domainList = domainList == null ? new ArrayList() : domainList;
            request.setAttribute("domainList", domainList);
            request.setAttribute("domainListSize", domainList.size());
            
            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
            request.setAttribute("remoteOfficeList", remoteOfficeList);
            request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());
            
            //check for manual patch approval enabled 
            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(CustomerInfoUtil.getInstance().getCustomerId(), "PATCH_APPROVAL");
            if(isManualPatchApproveEnabled){
                request.setAttribute("isManualPatchApproveEnabled","true");
            }else{
                request.setAttribute("isManualPatchApproveEnabled","false");
            }
            
            // The collection is fetched before setMultipleConfigurationForm runs, and the form is
            // built even when the collection turns out to be empty.
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            setMultipleConfigurationForm(mapping, request);
            if(collectionDetails.isEmpty()){
                // An empty collection ends here with "emptyPage", while the form attributes from
                // the previous call are already on the request.
                return mapping.findForward("emptyPage");
            }
             
            // The details table must carry isSingleConfig, configType, collection_state and, for
            // single configuration, configList; the casts fail if any is missing.
            boolean isSingleConfig = ((Boolean)collectionDetails.get("isSingleConfig")).booleanValue();
            request.setAttribute("IS_SINGLE_CONFIG", isSingleConfig);  
            
            int configType = ((Integer)collectionDetails.get("configType")).intValue();
            out.log(Level.INFO, "configType : "+configType);
            int collStatus = CollectionUtil.getCollectionStatus(collectionID);
            request.setAttribute("collStatus", collStatus);
            
            DeploymentTemplateHandler.getDeployTemplateMapped(collectionID);
            Boolean isCollnOnDemand = ConfigurationUtil.getInstance().isCollectionOnDemand(collectionID);
            request.setAttribute("isCollnOnDemand",isCollnOnDemand); 
            
            boolean showYetToApplyMsg = false;
            // The pending message is shown when collection_state is not 3 and the status is 2, 3
            // or 10. Example: state 1 with status 3 sets "true"; state 3 sets "false" whatever the
            // status.
            if(((Integer)collectionDetails.get("collection_state")).intValue() != 3 && ((collStatus == 2)||(collStatus == 3)||(collStatus == 10)))
                showYetToApplyMsg = true;
            if(showYetToApplyMsg)
                request.setAttribute("showYetToApplyMsg", "true");
            else
                request.setAttribute("showYetToApplyMsg", "false");
               
            boolean is_patch_config = false;
            boolean isCollectionFlow = false;
                    
            // For a single-configuration collection, each entry's label is counted into a family
            // by comparing it with localized message texts, so the match depends on the messages
            // of the current locale.
            if(isSingleConfig){
                Vector configNames = (Vector)collectionDetails.get("configList");
                out.log(Level.INFO, "configNames : "+configNames);
                int patchCount=0;
                int swCount=0;
                int loginitemsCount=0;
                int fontsCount=0;
                int networksharesCount=0;
                int webclipsCount=0;
                
                int vectorSize = configNames.size();
                Enumeration listofConfig = configNames.elements();
                String name;
                boolean isuninsWindowsPatchConfig=Boolean.FALSE;
                while(listofConfig.hasMoreElements()){
                    // Each list element is a Properties object whose LABEL key holds the displayed
                    // configuration name.
                    Properties s = (Properties)listofConfig.nextElement();
                    name = s.getProperty("LABEL");
                    // Five patch labels count as patch configurations and switch the page to the
                    // collection flow and the patch flag.
                    if(name.equals(I18N.getMsg("dc.conf.conf_param.Install_Patches"))
                    || name.equals(I18N.getMsg("dc.conf.conf_param.Install_Mac_Patches"))
                    || name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches"))
                    || name.equals(I18N.getMsg("dc.conf.conf_param.Install_Uninstall_Patches"))
                        || name.equals(I18N.getMsg("dc.conf.conf_param.Install_Linux_Patches"))){
                        patchCount++;
                        isCollectionFlow=true;
                        is_patch_config = true;
                        // The Windows patch uninstall label additionally raises the uninstall flag
                        // published after the loop.
                        if(name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches"))){
                            isuninsWindowsPatchConfig=true;
                        }
                    }if(name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_WINDOWS_SOFTWARE"))
                         || name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_MAC_SOFTWARE"))
                         || name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_LINUX_SOFTWARE"))){
                       
                        swCount++;
                         isCollectionFlow=true;
                    }if(name.equals(I18N.getMsg("dc.conf.logitm.login_items"))){
                        loginitemsCount++;
                         isCollectionFlow=true;
                    }if(name.equals(I18N.getMsg("dc.conf.fonts"))){
                        fontsCount++;
                        isCollectionFlow=true;
                    }if(name.equals(I18N.getMsg("dc.conf.nwshare.nw_shares"))){
                        networksharesCount++;
                        isCollectionFlow=true;
                    }if(name.equals(I18N.getMsg("dc.conf.webclip.web_clips"))){
                        webclipsCount++;
                        isCollectionFlow=true;
                    }
                }
                if(isuninsWindowsPatchConfig)
                    request.setAttribute("isPatchUninstallConfig","true");
                // A family flag is raised only when every entry belongs to that family. Example:
                // three entries that are all patch labels set PatchSingleConfig and isPMTools; two
                // patch labels plus one software label set neither.
                if(patchCount == vectorSize){
                    request.setAttribute("PatchSingleConfig", "true");
                    request.setAttribute("isPMTools","true");
                    
                }
                // For Direct Download
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                    FileDownloadAction fileDownloadAction = new FileDownloadAction();
                    JSONObject fileDloadDetails = fileDownloadAction.getFileDownloadDetailsForColln(collectionID, false);
                    // A positive FILE_DLOAD_FAIL count in the collection's download details marks
                    // a dependency file failure for the page.
                    if(fileDloadDetails.has("FILE_DLOAD_FAIL") && fileDloadDetails.get("FILE_DLOAD_FAIL")!=null){
                        int downloadFailedFiles = Integer.valueOf(fileDloadDetails.getInt("FILE_DLOAD_FAIL"));
                        if(downloadFailedFiles>0){
                            request.setAttribute("hasDepFileFailure", "true");
                        }
                    }
                }
                // Both spellings of the software flag are set because the page reads them under
                // both names.
                if(swCount == vectorSize){
                    request.setAttribute("swSingleConfig", "true");
                    request.setAttribute("SWSingleConfig", "true");
                }
                if(loginitemsCount == vectorSize){
                    request.setAttribute("LoginItemSingleConfig", "true");
                }
                if(fontsCount == vectorSize){
                    request.setAttribute("FontsSingleConfig", "true");
                }
                if(webclipsCount == vectorSize){
                    request.setAttribute("WebclipsSingleConfig", "true");
                }
                if(networksharesCount == vectorSize){
                    request.setAttribute("NetworkMountSingleConfig", "true");
                }
            } 
            else{
                    // A collection holding several configurations always uses the collection flow.
                    isCollectionFlow = true;
            } 
            out.log(Level.INFO, "isCollectionFlow : "+isCollectionFlow);     
            // The view name comes from two choices: collection flow or single-config flow, and
            // configType 1 for computers or 2 for users. Example: a user collection in the
            // collection flow gets "UserCollectionStatusDetailView"; other configType values leave
            // viewName unset.
            if(isCollectionFlow){
                if(configType == 1 ){
                    collectionDetails.put("viewName","CompCollectionStatusDetailView");
                }
                else if(configType == 2 ){
                    collectionDetails.put("viewName","UserCollectionStatusDetailView");
                }
            }
            else{
                if(configType == 1){
                    collectionDetails.put("viewName","CompConfigStatusDetailView");
                }
                else if(configType == 2){
                    collectionDetails.put("viewName","UserConfigStatusDetailView");
                }
            }
            // Any configType other than 1 is treated as "User" for the target data below.
            String configTypeString = ((configType==1)?"Computer":"User");
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            // platFormID defaults to 1 when the parameter is missing; a non-numeric value throws.
            int platFormID =request.getParameter("platFormID")==null?1:Integer.parseInt(request.getParameter("platFormID"));
            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID,configTypeString,platFormID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, configTypeString,Integer.valueOf(platFormID)));
            out.log(Level.INFO, "collectionDetails : "+collectionDetails);
            
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
            // The Mac and Linux flags are set only when the cached setting is "true"; otherwise
            // the attribute is absent rather than false.
            if(isMacEnabled.equals("true")){
                request.setAttribute("MAC_ENABLE", "true");
            }
            String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
            if(isLinuxEnabled.equals("true")){
                request.setAttribute("LINUX_ENABLE", "true");
            }
            request.setAttribute("collectionDetails",collectionDetails);
            String showTabView = request.getParameter("showTabView");
            // showTabView defaults to the execution status tab when the parameter is absent or
            // empty.
            if(showTabView != null && !showTabView.equals("")){
                request.setAttribute("showTabView",showTabView);
            }
            else{
                request.setAttribute("showTabView", "execStatusTab");
            }
            prevAndNextNavigation(mapping, request);
            
            // The info message may carry a link as "<message>:link:<url>:link:<label>".
            String infoMessage = (String)request.getSession().getAttribute("infoMessage");
            // The message is removed from the session as soon as it is read, so it appears on one
            // page only. Example: "Saved:link:/x.do:link:Open" shows "Saved" with a link to
            // "/x.do" labelled "Open".
            if(infoMessage != null){
                request.getSession().removeAttribute("infoMessage");
                String tempLinkMsg = ":link:";
                if(infoMessage.toLowerCase().contains(tempLinkMsg.toLowerCase())){
                    String[] arr = infoMessage.split(tempLinkMsg);
                    infoMessage = arr[0];
                    String infoMessageUrl = arr[1];
                    String infoMsgLinkLabel = arr[2];
                    if(infoMessageUrl != null && !infoMessageUrl.equals("")){
                        request.setAttribute("infoMessageUrl", infoMessageUrl);
                        request.setAttribute("infoMsgLinkLabel", infoMsgLinkLabel);
                    }
                }
                request.setAttribute("infoMessage", infoMessage);
            }     
            
            Hashtable targetCount = ConfigurationUtil.getInstance().getCollectionStatus(collectionID);
            // The "pending" entry of the status table supplies the yet-to-apply count shown on the
            // page.
            int yetToApplyTargetCount = ((Integer)targetCount.get("pending")).intValue();
            request.setAttribute("yetToApplyTargetCount",yetToApplyTargetCount);
            request.setAttribute("targetCount",targetCount);
            String baseTableName = "Resource";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName,"CollnToResources",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("CollnToResources","ConfigStatusDefn",new String[]{"STATUS"},new String[]{"STATUS_ID"},Join.INNER_JOIN));
            // Column order matters: the loop after the table model is built reads column 5 as the
            // status label key and column 0 as the resource, matching LABEL as the sixth and
            // RESOURCE_ID as the first selected column.
            query.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource","RESOURCE_TYPE"));
            query.addSelectColumn(Column.getColumn("Resource","NAME"));
            query.addSelectColumn(Column.getColumn("Resource","IS_INACTIVE")); //For user
            query.addSelectColumn(Column.getColumn("ConfigStatusDefn","IMAGE_NAME"));
            query.addSelectColumn(Column.getColumn("ConfigStatusDefn","LABEL"));
            query.addSelectColumn(Column.getColumn("CollnToResources","APPLIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources","REMARKS"));
            Column col = Column.getColumn("CollnToResources","COLLECTION_ID");
            Criteria criteria = new Criteria(col,collectionID,QueryConstants.EQUAL);
            String executionStatus = request.getParameter("executionStatus");
            Integer statusConstant = null;
            // A missing status or "All" adds no status filter; any other value is parsed as a
            // status number.
            if(executionStatus != null && !executionStatus.equals("All")){
                statusConstant = Integer.valueOf(executionStatus);
                request.setAttribute("executionStatus",executionStatus);
            }
            else{
                request.setAttribute("executionStatus","All");
            }

            // Status 12 also excludes inactive resources. Example: executionStatus "12" gives
            // COLLECTION_ID equal to the id, IS_INACTIVE not true and STATUS equal to 12.
            if(statusConstant != null && statusConstant.intValue() == 12){
                Column adColumn = Column.getColumn("Resource","IS_INACTIVE");
                Criteria adCriteria = new Criteria(adColumn,Boolean.TRUE,QueryConstants.NOT_EQUAL);
                criteria = criteria.and(adCriteria);
            }

            if(statusConstant != null){
                Column statusColumn = Column.getColumn("CollnToResources","STATUS");
                Criteria statusCriteria = new Criteria(statusColumn,statusConstant,QueryConstants.EQUAL);
                criteria = criteria.and(statusCriteria);
            }
            if(executionStatus != null && executionStatus.equals("InactiveUser")){
                Column adColumn = Column.getColumn("Resource","IS_INACTIVE");
                Criteria adCriteria = new Criteria(adColumn,Boolean.TRUE,QueryConstants.EQUAL);
                criteria = criteria.and(adCriteria);
            }
            
            // "All" is still echoed to the page but adds no domain criterion; any other name
            // filters on the NetBIOS domain column.
            if(domainName!=null && !domainName.equals("")){
                request.setAttribute("domainName", domainName);
                if(!domainName.equals("All")){
                    Column domainCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
                    Criteria adCriteria = new Criteria(domainCol,domainName,QueryConstants.EQUAL);
                    criteria = criteria.and(adCriteria);
                }
            }
            
            query.setCriteria(criteria);
            // The query is paged and sorted by NAME; the model is stored under "statusList" and
            // read back just below, and the returned forward is used only when none of the special
            // forwards further down is taken.
            ActionForward actionForward = SYMClientUtil.submitTableNavigatorModel(mapping,request,query,"NAME","statusList","statusResult");
            TableNavigatorModel tabelModel = (TableNavigatorModel)request.getAttribute("statusList");
            List list = new ArrayList();
            for(int i=0;i<tabelModel.getRowCount();i++){
                String value = I18N.getMsg((String)tabelModel.getValueAt(i,5));
                // The translated label is compared with the English text "Yet To Apply", so this
                // list fills only when that message resolves to that text.
                if(value.equals("Yet To Apply")){
                    list.add(tabelModel.getValueAt(i,0));
                }
            }
            request.setAttribute("list",list);
            request.setAttribute("failedConfigList",StatusUtil.getFailedConfigurationsForResources(collectionID));
            request.setAttribute("selectedTreeElem",request.getParameter("selectedTreeElem"));
            SYMConfigUtil.setAttributesInRequest(request);
            // reportModule is read as a request attribute, not a parameter. The forwards below are
            // tested in order (report, APD, configuration name, software tab, patch tab) and the
            // first that matches wins.
            String reportModule = request.getAttribute("reportModule") != null?(String)request.getAttribute("reportModule"):null;
            if(reportModule != null && !reportModule.equals("")){
                request.getSession().setAttribute("selectedTab","Reports");
                // Each report module name maps to a fixed tree element number, and all three share
                // report category 2000.
                if(reportModule.equals("Configurations By User")){
                    request.setAttribute("selectedTreeElem",String.valueOf(21));
                }
                else if(reportModule.equals("Configurations By Computer")){
                    request.setAttribute("selectedTreeElem",String.valueOf(22));
                }
                else if(reportModule.equals("Configurations By Type")){
                    request.setAttribute("selectedTreeElem",String.valueOf(23));
                }
                request.setAttribute("reportCategory",String.valueOf(2000));
                SYMReportUtil.setViewList(request);
                return mapping.findForward("statusResultReport");
            }
            String apdModule = request.getParameter("apdModule") != null?request.getParameter("apdModule"):null;
            if(apdModule != null && !apdModule.equals("")){
                request.setAttribute("selectedTreeElem","autoPatch");
                request.setAttribute("apdModule",apdModule);
                PatchConfigUtil patchConfig = new PatchConfigUtil();
                Long taskId = patchConfig.getTaskIdFromCollection(collectionID);
                request.getSession().setAttribute("taskId", taskId);
                // The PatchMgmt tab goes to the first APD status view with the applicable patch
                // count; any other tab value goes to the Admin variant.
                if(request.getParameter("selectedTab").equals("PatchMgmt")){
                    request.getSession().setAttribute("selectedTab","PatchMgmt");
                    request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                    return mapping.findForward("viewAPDCollectionStatus1");
                }
                request.getSession().setAttribute("selectedTab","Admin");
                return mapping.findForward("viewAPDCollectionStatus");
            }
            String configurationName = request.getParameter("configurationName") != null ? request.getParameter("configurationName"):null;
            if(configurationName != null && !configurationName.equals("")){
                request.getSession().setAttribute("selectedTab","Reports");
                request.setAttribute("reportCategory",String.valueOf(2000));
                request.setAttribute("reportModule","Configurations By Type");
                SYMReportUtil.setViewList(request);
                return mapping.findForward("statusResultReport");
            }
            String swDepTab = request.getParameter("SW_TAB");
            if(swDepTab != null && !swDepTab.equals("")){
                ConfigurationUtil.getInstance().setSyncStat(request);
                request.setAttribute("SW_TAB", "true");
                request.getSession().setAttribute("selectedTab","SWDeploy");
                SWPackageUtil.getInstance().setSDSyncParameters(request);
                return mapping.findForward("statusResult_SW_TAB");
            }
            
            String patchTab = request.getParameter("PATCH_TAB");
            // && binds tighter than ||, so this fires when PATCH_TAB is non-empty, or when a patch
            // configuration is viewed in the patch edition. Example: no PATCH_TAB, patch config,
            // patch edition gives true; the same config in another edition gives false.
            if((patchTab != null && !patchTab.equals("") )||is_patch_config&&is_patch_edition){
                request.setAttribute("PATCH_TAB", "true");
                // Unlike the other branches, the tab is set as a request attribute here, not in
                // the session.
                request.setAttribute("selectedTab","PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                request.setAttribute("selectedMainTree", "deployment");
                request.setAttribute("selectedTreeElem", "viewConfig");
                // A collection in state 3 points the tree at the trash view, overriding the
                // viewConfig value set just above.
                if(((Integer)collectionDetails.get("collection_state")).intValue() == 3){
                    request.setAttribute("selectedTreeElem", "trashView");
                }
                else{
                    request.setAttribute("selectedTreeElem", "viewConfig");
                }
                String forwardString = com.adventnet.sym.server.admin.CustomerInfoUtil.isPMP()? "statusResult_PATCH_TAB_PMP" : "statusResult_PATCH_TAB";
                return mapping.findForward(forwardString);
            }
            request.getSession().setAttribute("selectedTab","Configurations");
            // The default path records the Configurations tab and uses the forward from the table
            // navigator.
            return actionForward;
        }
        catch (SyMException exp){
            out.log(Level.WARNING, "SyMException while showing collection status details...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while showing collection status details...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
        }
    }
    
    /**
     * Redirects to the admin page; null is returned because the response has already been sent.
     */
    public ActionForward showAdminTab(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
        String forwardURL = "/adminPage.do?actionToCall=showAdminTab";
        QuickLoadUtil.redirectURL(forwardURL, request, response);
        return null;
    }
    
    
    /**
     * Change the category of the firewall port.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward changePortCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String firewallID = request.getParameter("firewallID");
            String category = request.getParameter("category");
            
            Column col = Column.getColumn("FirewallEntry","FIREWALL_ID");
            // firewallID must be a numeric id; a bad value throws and is only logged, so the
            // client gets no reply.
            Criteria criteria = new Criteria(col,Long.valueOf(firewallID),QueryConstants.EQUAL);
            
            DataObject dataObject = SyMUtil.getPersistence().get("FirewallEntry",criteria);
            // The criteria match a single firewall id, and the row is read, changed and written
            // back through the persistence layer.
            Row row = dataObject.getRow("FirewallEntry");
            row.set("CATEGORY",category);
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
            Properties firewallProps = new Properties();
            firewallProps.put("firewallID",firewallID);
            firewallProps.put("category",category);
            firewallProps.put("firewallPortName",row.get("PORT_FRIENDLY_NAME"));
            firewallProps.put("firewallPortNumber",row.get("PORT"));
            firewallProps.put("firewallProtocol",row.get("PROTOCOL"));
            // The XML reply carries the stored port name, number and protocol alongside the new
            // category so the client can redraw the entry.
            SYMClientUtil.createXMLObject("FirewallDetails",firewallProps,response);
            // The port list is reloaded and written back into the session form so that later
            // lookups such as getDependentService see the change; this needs MULTIPLE_CONFIG in
            // the session with at least one FIREWALL bean.
            DynaActionForm[] firewallPortForm = SYMClientUtil.getFirewallPortDetails();
            DynaActionForm multipleConfig = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            DynaActionForm[] firewallForm = (DynaActionForm[]) multipleConfig.get("FIREWALL");
            firewallForm[0].set("PORT_DETAILS", firewallPortForm);
            multipleConfig.set("FIREWALL",firewallForm);
            request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfig);
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Caught exception while changing firewall category.", ex);
            ex.printStackTrace();
        }
        return null;
    }
    
    public ActionForward openWirelessDialog(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String isEdit = request.getParameter("isEdit");
        // Any casing of "true" enables edit mode; anything else, including a missing parameter,
        // sets a Boolean false.
        if(isEdit!=null && isEdit.equalsIgnoreCase("true")){
            request.setAttribute("isEdit",true);
        }
        else{
            request.setAttribute("isEdit",false);
        }
        return mapping.findForward("wirelessDialog");
    }
    
    /**
     * Handles the wireless upload form in one of four modes, tested in order: profile upload,
     * certificate upload, password-only change, or none. The reply is an HTML input whose value
     * holds the JSON result for the page to read.
     */
    public ActionForward uploadWirelessConfigFiles(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
                JSONObject respObj = null;
                DynaActionForm dynaForm = (DynaActionForm)form;
                respObj = new JSONObject();
                // The four mode flags are Boolean form properties and are unboxed here.
                boolean isProfileUpload = ((Boolean)dynaForm.get("isProfileUpload")).booleanValue();
                boolean isCertificateUpload = ((Boolean)dynaForm.get("isCertificateUpload")).booleanValue();
                boolean isPasswordEncrypt = ((Boolean)dynaForm.get("isPasswordEncrypt")).booleanValue();
                boolean isPasswordAloneModified = ((Boolean)dynaForm.get("isPasswordAloneModified")).booleanValue();
                Long customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId();
                Long currentTime = System.currentTimeMillis();
                // Each request gets its own temporary directory built from the customer id and the
                // current time in milliseconds.
                String directory = ConfigurationUtil.getInstance().getWirelessConfigTmpDirectory(customerID,currentTime.toString()); 
                boolean valid = false;
                if(isProfileUpload){
                    FormFile profile_file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "profile_file");
                    respObj.put("file_type", "profile");
                    // A zero-size upload leaves valid false without storing anything.
                    if(profile_file.getFileSize()!=0){
                        boolean file_status =  new FileUploadUtil().storeFormFile(profile_file,directory);
                        if(file_status){
                            String file_name = profile_file.getFileName();
                            // The path is built by plain concatenation, so it relies on the
                            // directory string ending with a separator.
                            String file_path = directory+file_name;
                            String profile_name = SYMClientUtil.getWirelessProfileName(file_path);
                            // The upload counts as valid only when a non-empty profile name can be
                            // read from the stored file.
                            if(profile_name!=null && !profile_name.equalsIgnoreCase("")){
                                respObj.put("file_name", file_name);
                                respObj.put("file_path", file_path);
                                respObj.put("profile_name", profile_name);
                                valid=true;
                            }
                            // The temp file is cleared by name after it has been read, whatever
                            // the result.
                            DCActionsUtil.deleteTempFileIfExist(file_name);
                        }
                    }
                    respObj.put("valid", valid);
                }
                else if(isCertificateUpload){
                    FormFile certificate_file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "certificate_file");
                    String certificate_password = (String)dynaForm.get("certificate_password");
                    // The client may send the password encoded; when isPasswordEncrypt is set it
                    // is converted back with Encoder.convertFromBase before use.
                    if(isPasswordEncrypt){
                        certificate_password = Encoder.convertFromBase(certificate_password);
                    }
                    respObj.put("file_type", "certificate");
                    if(certificate_file.getFileSize()!=0){
                        boolean file_status =  new FileUploadUtil().storeFormFile(certificate_file,directory);
                        if(file_status){
                            String file_name = certificate_file.getFileName();
                            String file_path = directory+file_name;
                            // The certificate counts as valid only when a non-empty key can be
                            // extracted with the given password.
                            String certificate_key = SYMClientUtil.extractWirelessCertificate(file_path,certificate_password);
                            if(certificate_key!=null && !certificate_key.equalsIgnoreCase("")){
                                respObj.put("file_name", file_name);
                                respObj.put("file_path", file_path);
                                valid = true;
                            }
                            DCActionsUtil.deleteTempFileIfExist(file_name);
                        }
                    }
                    respObj.put("valid", valid);
                }
                else if(isPasswordAloneModified){
                    // The password-only mode reuses a certificate path sent back by the client
                    // instead of a new upload.
                    String certificate_path = (String)dynaForm.get("certificate_path");
                    String certificate_password = (String)dynaForm.get("certificate_password");
                    if(isPasswordEncrypt){
                        certificate_password = Encoder.convertFromBase(certificate_password);
                    }
                    File file = new File(certificate_path);
                    // The allowed root is the parent of this request's temporary directory, so a
                    // certificate stored by an earlier upload in a sibling directory under the
                    // same parent is accepted.
                    File wirelessTmpFolder = new File(directory).getAbsoluteFile().getParentFile();
                    respObj.put("file_type", "certificate");
                    // The path must exist and lie, after canonical resolution, inside that root
                    // before the file is opened.
                    if(file.exists() && wirelessTmpFolder != null && isInsideFolder(file, wirelessTmpFolder)){
                        String file_name = file.getName();
                        String file_path = certificate_path;
                        String certificate_key = SYMClientUtil.extractWirelessCertificate(file_path,certificate_password);
                        if(certificate_key!=null && !certificate_key.equalsIgnoreCase("")){
                            respObj.put("file_name", file_name);
                            respObj.put("file_path", file_path);
                            valid = true;
                        }
                    }
                    respObj.put("valid", valid);
                }
                else{
                    respObj.put("file_type", "empty");
                }
                // & is replaced before ' so that the & inside the inserted &#39; is not escaped
                // again. Example: {"a":"x'y"} is written as value='{"a":"x&#39;y"}'.
                String responseHTML = "Output : <input type='text' id='resp_input_field' value='"+respObj.toString().replace("&","&amp;").replace("'","&#39;")+"'>";
                response.getWriter().println(responseHTML);
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Caught exception while uploading wireless file.", ex);
            try{
                // Errors send the same input id with the value "error", so the page reads one
                // field in both cases.
                String errorHTML =  "<input type='text' id='resp_input_field' value='error'>";
                response.getWriter().println(errorHTML);
            }
            catch(Exception exp){
                out.log(Level.WARNING, "Caught exception while catching exception while uploading wireless file.", exp);
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling with a longer name does not match. Example: folder /tmp/w becomes
     * "/tmp/w/", so /tmp/w/a.pfx matches and /tmp/w2/a.pfx does not.
     */
    private static boolean isInsideFolder(File file, File folder) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if(!folderPath.endsWith(File.separator)){
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }
        
    /**
     * Add a new firewall port as requested by the user.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward addFirewallPort(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            // The port values are stored as sent, without validation; a new entry always gets
            // category "Standard".
            String portName = request.getParameter("portName");
            String portNumber = request.getParameter("portNumber");
            String protocol = request.getParameter("protocol");
            String dependentService = request.getParameter("dependentService");
            
            Row firewallRow = new Row("FirewallEntry");
            firewallRow.set("PORT_FRIENDLY_NAME",portName);
            firewallRow.set("PORT",portNumber);
            firewallRow.set("PROTOCOL",protocol);
            firewallRow.set("DEPENDENT_SERVICES",dependentService);
            firewallRow.set("CATEGORY","Standard");
            out.log(Level.FINEST, "FirewallEntry row constructed...");
            DataObject firewallDO = DataAccess.constructDataObject();
            firewallDO.addRow(firewallRow);
            // The add returns a data object holding the generated FIREWALL_ID, so the row is read
            // again from it before the id is used.
            firewallDO = SyMUtil.getPersistence().add(firewallDO);
            firewallRow = firewallDO.getRow("FirewallEntry");
            Properties firewallProps = new Properties();
            firewallProps.put("firewallID",firewallRow.get("FIREWALL_ID").toString());
            firewallProps.put("firewallPortName",portName);
            firewallProps.put("firewallPortNumber",portNumber);
            firewallProps.put("firewallProtocol",protocol);
            SYMClientUtil.createXMLObject("FirewallDetails",firewallProps,response);
            
            // The port list in the session form is refreshed so that later dependency lookups
            // include the new port.
            DynaActionForm[] firewallPortForm = SYMClientUtil.getFirewallPortDetails();
            DynaActionForm multipleConfig = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            DynaActionForm[] firewallForm = (DynaActionForm[]) multipleConfig.get("FIREWALL");
            firewallForm[0].set("PORT_DETAILS", firewallPortForm);
            multipleConfig.set("FIREWALL",firewallForm);
            request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfig);
            
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Caught exception while adding firewall entry.", ex);
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Looks up Windows services in inventory by a search text and writes a JSON array of [name,
     * display name, description] arrays; blank text returns with no output.
     */
    public ActionForward searchServiceFromInventory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		DataSet ds = null;
		Connection conn= null;
		try{
			String searchText = request.getParameter("searchText");
			String sqlString="";
			if(searchText == null || searchText.trim().equals(""))
				return null;
			searchText = searchText.trim();
			// The text is placed inside an SQL string literal, so quotes are doubled
			String escapedText = searchText.replace("'", "''");
			Properties variableProps = new Properties();
			// Two patterns are bound: a prefix match and a word-start match. Example: "net" binds
			// "net%" and " % net%".
			variableProps.put("%STARTS_WITH%",escapedText+"%");
			variableProps.put("%WORD_STARTS_WITH%"," % "+escapedText+"%");
			// The SQL text is fetched by id from the SQL provider with both placeholders
			// substituted.
			sqlString = SQLProvider.getInstance().getSQLString(11101,variableProps);
			
			RelationalAPI relapi=RelationalAPI.getInstance();
			conn = relapi.getConnection();
			configLogger.info("sql starts"+sqlString);
			ds = relapi.executeQuery(sqlString,conn);
			configLogger.info("sql ends");
			JSONArray jsonArr = new JSONArray();
				// Each result row becomes a three-element array in column order, service name,
				// display name and description. Example: [["svc","Display","Desc"]].
				while(ds.next()){
					ArrayList serviceArr = new ArrayList();
					serviceArr.add(ds.getString(1)); //Service Name
					serviceArr.add(ds.getString(2)); //Display Name
					serviceArr.add(ds.getString(3)); //Desc
					jsonArr.put(serviceArr);
				}
				response.getWriter().print(jsonArr);
			}				
		catch(Exception e){								
			return null;
		}
		finally{
			try{
				if(ds!=null)
					ds.close();
				if(conn!=null)
					conn.close();					
			}
			catch(Exception e){
				return null;
			}
		}
		return null;
	}
    
    /**
     * Change the category of the service entry.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward changeServiceCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String serviceID = request.getParameter("serviceID");
            String category = request.getParameter("category");
            
            Column col = Column.getColumn("ServiceEntry","SERVICE_ID");
            Criteria criteria = new Criteria(col,Long.valueOf(serviceID),QueryConstants.EQUAL);
            
            DataObject dataObject = SyMUtil.getPersistence().get("ServiceEntry",criteria);
            Row row = dataObject.getRow("ServiceEntry");
            row.set("CATEGORY",category);
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
            Properties serviceProps = new Properties();
            serviceProps.put("serviceID",serviceID);
            serviceProps.put("category",category);
            serviceProps.put("serviceName",row.get("SERVICE_NAME"));
            String display_name = (String)row.get("DISPLAY_NAME");
            serviceProps.put("displayName",display_name);
            // For INPUT_TYPE 2 the stored display name is passed through I18N.getMsg before
            // sending; other types, including the 1 set by addService, are sent unchanged.
            if(Integer.parseInt(row.get("INPUT_TYPE").toString()) == 2){
                serviceProps.put("displayName", I18N.getMsg(display_name));
            }
            SYMClientUtil.createXMLObject("ServiceDetails",serviceProps,response);
            
            // The service list in the session form is reloaded so that showDescription reads the
            // changed category; this needs a SERVICE bean in MULTIPLE_CONFIG.
            DynaActionForm[] serviceDetailsForm = SYMClientUtil.getServiceDetails();
            DynaActionForm multipleConfig = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            DynaActionForm[] serviceForm = (DynaActionForm[]) multipleConfig.get("SERVICE");
            serviceForm[0].set("SERVICE_DETAILS", serviceDetailsForm);
            multipleConfig.set("SERVICE",serviceForm);
            request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfig);
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Caught exception while changing service category.", ex);
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Add the service entry requested by the user.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward addService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String serviceName = request.getParameter("serviceName");
            String displayName = request.getParameter("displayName");
            String description = request.getParameter("description");
            String manualEntry = request.getParameter("manualEntry");
            
            boolean manual = false;
            // Any casing of "true" marks a manual entry.
            if(manualEntry != null && manualEntry.equalsIgnoreCase("true"))
                manual = true;
            
            int recordCount = DBUtil.getRecordCount("ServiceEntry","SERVICE_NAME",
                        new Criteria(new Column("ServiceEntry","SERVICE_NAME"),serviceName,QueryConstants.EQUAL,false));
            // A duplicate name is rejected only for non-manual entries; it returns with no body,
            // so the client sees an empty reply instead of "success". Manual entries are added
            // even when the name exists.
            if(recordCount > 0 && !manual){
                out.log(Level.FINEST, "ServiceEntry already exists...");
                return null;
            }
            Row serviceRow = new Row("ServiceEntry");
            serviceRow.set("SERVICE_NAME",serviceName);
            serviceRow.set("DISPLAY_NAME",displayName);
            serviceRow.set("DESCRIPTION",description);
            serviceRow.set("CATEGORY","Standard");
            // INPUT_TYPE 1 marks a plain display name that changeServiceCategory sends without
            // translation.
            serviceRow.set("INPUT_TYPE",Integer.valueOf(1));
            out.log(Level.FINEST, "ServiceEntry row constructed...");
            DataObject serviceDO = DataAccess.constructDataObject();
            serviceDO.addRow(serviceRow);
            SyMUtil.getPersistence().add(serviceDO);
            response.getWriter().print("success");
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Caught exception while adding service entry.", ex);
            ex.printStackTrace();
        }
        return null;
    }
    
	/**
     * Show the description of the service with the given name.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showDescription(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        // Matches the service name without case against the session form's service details; every
        // match writes an XML reply, and no match writes nothing.
        String serviceName = request.getParameter("serviceName");
        DynaActionForm multipleConfig = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        DynaActionForm[] serviceForm = (DynaActionForm[]) multipleConfig.get("SERVICE");
        DynaActionForm[] serviceDetailsForm = (DynaActionForm[]) serviceForm[0].get("SERVICE_DETAILS");
        Properties serviceProps;
        for(int i=0;i<serviceDetailsForm.length;i++){
            if(((String)serviceDetailsForm[i].get("SERVICE_NAME")).equalsIgnoreCase(serviceName)){
                serviceProps = new Properties();
                serviceProps.put("description",(String)serviceDetailsForm[i].get("DESCRIPTION"));
                serviceProps.put("displayName",(String)serviceDetailsForm[i].get("DISPLAY_NAME"));
                SYMClientUtil.createXMLObject("ServiceDetails",serviceProps,response);
            }
        }
        return null;
    }
    
	/**
     * Get the dependent service for the firewall port.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward getDependentService(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        // Port name, number and protocol must all match exactly, with case, against the session
        // form's port list; each match writes the dependent services as XML.
        String portName = request.getParameter("portName");
        String portNumber = request.getParameter("portNumber");
        String protocol = request.getParameter("protocol");
        DynaActionForm multipleConfig = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        DynaActionForm[] firewallForm = (DynaActionForm[]) multipleConfig.get("FIREWALL");
        DynaActionForm[] portDetailsForm = (DynaActionForm[]) firewallForm[0].get("PORT_DETAILS");
        Properties firewallProps;
        for(int i=0;i<portDetailsForm.length;i++){
            if(((String)portDetailsForm[i].get("PORT_NAME")).equals(portName) && 
                ((String)portDetailsForm[i].get("PORT_NUMBER")).equals(portNumber)
                    && ((String)portDetailsForm[i].get("PROTOCOL")).equals(protocol)){
                firewallProps = new Properties();
                firewallProps.put("dependentService",(String)portDetailsForm[i].get("DEPENDENT_SERVICES"));
                SYMClientUtil.createXMLObject("FirewallDetails",firewallProps,response);
            }
        }
        return null;
    }
    
	 public ActionForward getCredentialsList(ActionMapping mapping, 
			 	ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Map<String, List<Properties>> cred_map;
        PrintWriter printWriter = null;
		try {
            // The credentials are grouped by domain type for the current login and customer, and
            // the map is written as one JSON object whose values become arrays.
            cred_map = new DCCredentialManager().getDomainTypeCredentialForUserConfig(SYMClientUtil.getLoginId(request), MSPWebClientUtil.getCustomerID(request));    
            printWriter = response.getWriter();
            printWriter.print(new JSONObject(cred_map));
        } catch (IOException ex) {
			 out.log(Level.WARNING,"Exception while sending credentials list in AJAX", ex);
		} finally{
            printWriter.close();
        }
		 return null;  
	 }
    
    /**
     * Get the printer model and driver name for the given printer name.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showPrinterManufacturer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String printerName = request.getParameter("printerName");
            String[] models = null;
            String driverName = null;
        
            // "--" from getDriverName means no driver is known. Otherwise the driver name is split
            // on spaces and its first word is used as the manufacturer section name. Example: "HP
            // LaserJet 4000" looks up section "HP".
            if(printerName != null && !printerName.equals("")){
                driverName = SYMClientUtil.getDriverName(printerName);
                if(!driverName.equals("--")){
                    models = driverName.split(" ");
                }
            }
            DataObject dataObject = null;
            Long sectionID = null;
            // Every INF section is loaded sorted by name to fill the manufacturer list of id to
            // name.
            dataObject = SyMUtil.getData("INFSection",null,null,"SECTION_NAME",true);
            Hashtable printerManufacturer = new Hashtable();
            Iterator iterator = dataObject.getRows("INFSection");
            Row infRow = null;
            while(iterator.hasNext()){
                infRow = (Row) iterator.next();
                printerManufacturer.put(infRow.get("SECTION_ID"),infRow.get("SECTION_NAME"));
            }
            if(models != null){
                Criteria crit = new Criteria(Column.getColumn("INFSection","SECTION_NAME"),models[0],QueryConstants.EQUAL);
                sectionID = (Long)dataObject.getValue("INFSection", "SECTION_ID", crit);
                request.setAttribute("selectedManufacturerName",sectionID);
            }
            else{
                // With no driver name, the first key of the Hashtable enumeration is used;
                // Hashtable order is unspecified, so this need not be the first section by name.
                Enumeration e = printerManufacturer.keys();
                if(e.hasMoreElements()){
                    sectionID = (Long)e.nextElement();
                }
            }
            request.setAttribute("printerManufacturer",printerManufacturer);
            // The models are loaded for the chosen section, again sorted by name.
            dataObject = SyMUtil.getData("INFSectionEntry","SECTION_ID",sectionID,"SECTION_ENTRY_NAME",true);
            Vector printerModel = new Vector();
            iterator = dataObject.getRows("INFSectionEntry");
            boolean selectedModelNameSet = false;
            while(iterator.hasNext()){
                infRow = (Row) iterator.next();
                printerModel.add(infRow.get("SECTION_ENTRY_NAME"));
                // The first model whose name starts with the full driver name is marked as
                // selected, and later matches are ignored.
                if(models != null && !selectedModelNameSet && ((String)infRow.get("SECTION_ENTRY_NAME")).startsWith(driverName)){
                    request.setAttribute("selectedModelName",infRow.get("SECTION_ENTRY_NAME"));
                    selectedModelNameSet = true;
                }
            }
            request.setAttribute("printerModel",printerModel);
            return mapping.findForward("ipPrinterConfigModel");
        }
        catch(DataAccessException exp){
            out.log(Level.WARNING, "DataAccessException while getting printer manufacturer details...", exp);
            return SYMClientUtil.handleException(new SyMException(1001, exp), request, mapping, "configFailure");
        }
        catch(SyMException exp){
            out.log(Level.WARNING, "SyMException while getting printer manufacturer details...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while getting printer manufacturer details...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
        }
    }
    
    /**
     * Show the list of printer models for the manufacturer with the given id.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward getPrinterModel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            Long sectionID = Long.valueOf(request.getParameter("sectionID"));
            DataObject dataObject = SyMUtil.getData("INFSectionEntry","SECTION_ID",sectionID,"SECTION_ENTRY_NAME",true);
            Iterator iterator = dataObject.getRows("INFSectionEntry");
            Row infRow = null;
            String sectionEntry = null;
            while(iterator.hasNext()){
                infRow = (Row) iterator.next();
                // The entry names are joined with commas in the sorted order. Example: A, B, C
                // give "A,B,C"; with no entries nothing is written.
                if(sectionEntry == null) sectionEntry = (String)infRow.get("SECTION_ENTRY_NAME");
                else sectionEntry = sectionEntry+","+infRow.get("SECTION_ENTRY_NAME");
            }
            if(sectionEntry !=null ){
                PrintWriter writer = response.getWriter();
                writer.print(DMIAMEncoder.encodeJavaScript(sectionEntry));
            }
        }
        catch(Exception exp){
            out.log(Level.WARNING, "Caught exception while getting printer model.", exp);
            exp.printStackTrace();
        }
        return null;
    }
    
    /**
     * Show the list of dynamic variables for the given category.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showMacros(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        List dynamicVariableList = new ArrayList();
        try{
            String category = request.getParameter("category");
            String categoryColumn = "CATEGORY";
            String configType = request.getParameter("configType");
            // The operating system and folder categories keep the CATEGORY column; for any other
            // non-null category the column name is cleared to null before the lookup, and a null
            // category keeps CATEGORY.
            if(category != null && !(category.equals("Operating System") || category.equals("DiskFolders") || category.equals("User profile Folders") || category.equals("All User profile Folders") || category.equals("Default User profile Folders"))){
                categoryColumn = null;
            }
            else if("DiskFolders".equals(category)){
                // "DiskFolders" is the request spelling of the stored category "Disk & Folders".
                category="Disk & Folders";
            }
            
            Criteria crit=null;
            if(configType!=null){
            	request.setAttribute("configType", configType);
            	// For computer configurations, variables with USAGE_SCOPE 2 are left out; for
            	// other types the criteria stay null and the rows are not filtered further.
            	if(configType.equals("Computer")){
            		crit = new Criteria(Column.getColumn("DynamicVariable","USAGE_SCOPE"),2,QueryConstants.NOT_EQUAL);
			}
            }
            DataObject dataObject = SyMUtil.getData("DynamicVariable",categoryColumn,category,"VARIABLE_NAME",true);            
            Row row = null;
            // The scope filter is applied to the rows already loaded, not in the database query.
            Iterator iterator = dataObject.getRows("DynamicVariable",crit);
            while(iterator.hasNext()){
                Properties dynaVarProps = new Properties();
                row = (Row) iterator.next();
                dynaVarProps.setProperty("VARIABLE_DISP_NAME",I18N.getMsg(row.get("VARIABLE_DISP_NAME").toString()));
                dynaVarProps.setProperty("VARIABLE_NAME",(String)row.get("VARIABLE_NAME"));
                dynaVarProps.setProperty("SHORT_DESC",I18N.getMsg(row.get("SHORT_DESC").toString()));
                dynamicVariableList.add(dynaVarProps);
            }
        }
        catch(Exception exp){
            out.log(Level.WARNING, "Caught exception while getting dynamic variables.", exp);
            exp.printStackTrace();
        }
        // The list is published even after an exception, so the page shows the variables gathered
        // before the failure.
        request.setAttribute("DynamicVariableList",dynamicVariableList);
        return mapping.findForward("dynVar");
    }
    
    /**
     * Show the detailed description of the dynamic variable selected.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showMacroDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String dynamicVariable = request.getParameter("dynamicVariable");
            // The variable is looked up by exact name, and its detailed description is translated
            // while the example is sent as stored.
            DataObject dataObject = SyMUtil.getData("DynamicVariable","VARIABLE_NAME",dynamicVariable,"VARIABLE_NAME",true);
            Properties dynaVarProps = new Properties();
            Row row = dataObject.getRow("DynamicVariable");
            dynaVarProps.setProperty("DETAILED_DESC",I18N.getMsg(row.get("DETAILED_DESC").toString()));
            dynaVarProps.setProperty("EXAMPLE",(String)row.get("EXAMPLE"));
            SYMClientUtil.createXMLObject("DynamicVariableDetail",dynaVarProps,response);
        }
        catch(Exception exp){
            out.log(Level.WARNING, "Caught exception while getting dynamic variable details.", exp);
            exp.printStackTrace();
        }
        return null;
    }
    
    /**
     * Write the security policies of the given category as XML.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward getSecurityPolicy(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        ByteArrayOutputStream outNode = null;
        try{
            
            String category = request.getParameter("category");
            
            //Create Criteria 
            SelectQuery sq = new SelectQueryImpl(Table.getTable("SecPolicyCategory"));
            
            //Create join
            Join join= new Join("SecPolicyCategory","SecurityPolicy",new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"},Join.LEFT_JOIN);
            
            sq.addJoin(join);
            
            sq.addSelectColumn(new Column(null,"*"));
            
            //Set Criteria
            Criteria criteria = new Criteria(Column.getColumn("SecPolicyCategory","CATEGORY_LABEL"),category,QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            
            outNode = new ByteArrayOutputStream();
            
            // The data object is converted to XML under the root element "SecurityPolicies" and
            // buffered before being sent as text/xml.
            Do2XmlConverter.transform(dataObject, outNode, "SecurityPolicies");
            
            response.setContentType("text/xml");
            // This local PrintWriter shadows the logger field `out` inside the try block; the
            // catch and finally blocks are outside that scope, so there `out` is the logger again.
            PrintWriter out = response.getWriter();
            out.print(outNode.toString());
        }
        catch(DataAccessException exp){
            out.log(Level.WARNING, "Caught DataAccessException while getting dynamic variable details.", exp);
            exp.printStackTrace();
        }
        catch(Do2XmlConverterException exp){
            out.log(Level.WARNING, "Caught Do2XmlConverterException while getting dynamic variable details.", exp);
            exp.printStackTrace();
        }
        catch(IOException exp){
            out.log(Level.WARNING, "Caught IOException while getting dynamic variable details.", exp);
            exp.printStackTrace();
        } finally{
          try{
              if(outNode != null){
                  outNode.close();
              }
          }catch (IOException ex) {
              out.log(Level.WARNING,"Exception has occured while closing the streams in createXMLObject",ex);
          }
        }
        return null;
    }
    
	 /**
	  * Counts software deployment rows for one target and status by building the status query and
	  * reading the table model's total record count; failures are thrown to the caller.
	  */
	 private int getSWConfStatCount(Long collectionID, Long resourceID,int status) throws Exception
	    {
	    	TableNavigatorModel statusCount 	= null;
	    	SelectQuery query       			= null;
	    	Long count							= null;
	    	int returnVal						= 0;
	    	try{
	    		query = SWPackageHandler.getInstance().getStatusDetailsForSWTarget(resourceID, collectionID, status,null);
	            statusCount = SyMUtil.getTableNavigatorModel(query);
	            count = statusCount.getTotalRecordsCount();
	            returnVal = count.intValue();
	    		
	    	}catch(Exception e)
	    	{
	    		throw e;
	    	}
	        return returnVal;
		}
	 
    /**
     * Show the collection details now.
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     * @exception com.me.devicemanagement.framework.server.exception.SyMException
     */
    public ActionForward getCollectionStatusDetailsForTarget(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException {
        try {
            String resource =request.getParameter("resourceID");
            Long resourceID = Long.parseLong(resource);
            request.setAttribute("resource", resource);
            
            String collection =request.getParameter("collectionID");
            Long collectionID = Long.parseLong(collection);
            request.setAttribute("collectionID", collectionID);
            
            String statusName = request.getParameter("status");
            if(statusName!=null && !statusName.equals("")){
                request.setAttribute("status", statusName);
            }
            
            int successCount=0;
            int failedCount=0;
            int targetCount=0;
            int yettoapplyCount=0;
            int retryInprogressCount = 0;
            
            // Status 0 gives the total; yet-to-apply is the total minus the statuses 6, 7 and 16.
            // Example: total 10, 6 gives 4, 7 gives 2, 16 gives 1, so yet-to-apply is 3.
            targetCount=ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 0);
            successCount=ConfigUtil.getCollectionStatusCountForTarget(collectionID,resourceID,6);
            failedCount=ConfigUtil.getCollectionStatusCountForTarget(collectionID,resourceID,7);
            retryInprogressCount=ConfigUtil.getCollectionStatusCountForTarget(collectionID,resourceID,16);
            yettoapplyCount = targetCount-(successCount + failedCount + retryInprogressCount);
            
            request.setAttribute("success",successCount);
            request.setAttribute("failure",failedCount);
            request.setAttribute("targetCount",targetCount);            
            request.setAttribute("yettoapply",yettoapplyCount);
            request.setAttribute("retryInProgress",retryInprogressCount);
                
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            request.setAttribute("collectionDetails",collectionDetails);
            
            String resourceName = ResourceDataProvider.getResourceName(resourceID);
            request.setAttribute("resourceName",resourceName);
            
            // The page itself comes from showStatusDetails, which reuses this request and its
            // collectionID parameter.
            ActionForward actionForward = showStatusDetails(mapping, form, request, response);
            return actionForward;
        } catch(Exception e) {
            out.log(Level.WARNING,"Caught exception while loading the execution status for every target : ", e);
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
    }
    
    /**
     * Show the collection details now.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     * @exception com.me.devicemanagement.framework.server.exception.SyMException
     */
    public ActionForward getStatusDetailsForTarget(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws SyMException {
        ExportDataObjectService dataService = null;
         
        try {
         request.setAttribute("disablecustomerfilter", "true");
            String resource =request.getParameter("resourceID");
            Long resourceID = Long.parseLong(resource);
            request.setAttribute("resource", resource);
            
            String collection =request.getParameter("collectionID");
            Long collectionID = Long.parseLong(collection);
            request.setAttribute("collectionID", collectionID);
            
            String statusName = request.getParameter("status");
            String configType = request.getParameter("configType");
            if(statusName!=null && !statusName.equals("")){
                request.setAttribute("status", statusName);
            }
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);            
            if(dc_user_id != null){
                request.setAttribute("dc_user_id",dc_user_id);
            }
            dataService = new ExportDataObjectService();
            int successCount=0;
            int notApplicablecount = 0;
            int failedCount=0;
            int targetCount=0;
            int yettoapplyCount=0;
            int retryInprogressCount = 0;
            
            // LinkedHashMap keeps insertion order, so the chart segments appear in the order they
            // are put.
            LinkedHashMap graphData = new LinkedHashMap();
            if(configType!=null && configType.equals("sw")){
            	request.setAttribute("configType", configType);
            
            // The software counts come from getSWConfStatCount, where status 0 gives the total.
            targetCount=getSWConfStatCount(collectionID, resourceID, 0);
            successCount=getSWConfStatCount(collectionID,resourceID,6);
            failedCount=getSWConfStatCount(collectionID,resourceID,7);
            retryInprogressCount=getSWConfStatCount(collectionID,resourceID,16);
            yettoapplyCount = targetCount-(successCount + failedCount + retryInprogressCount);           
            
            graphData.put("Yet To Apply", yettoapplyCount);
            graphData.put("Success", successCount);
            graphData.put("Failed", failedCount);
            graphData.put("Retry In Progress", retryInprogressCount);
            }
            else if(configType!=null && configType.equals("patch")){
                     successCount=dataService.getCollectionStatus(collectionID,resourceID,6,null);
                     notApplicablecount=dataService.getCollectionStatus(collectionID,resourceID,8,null);
                     failedCount=dataService.getCollectionStatus(collectionID,resourceID,7,null);
                     retryInprogressCount=dataService.getCollectionStatus(collectionID,resourceID,16,null);
                     List cfgDataIds = ConfigUtil.getConfigurationIds(collectionID);
                     // For patch and mac types the total is the number of configurations in the
                     // collection, and not-applicable (8) is also subtracted. Example: 5
                     // configurations, 2 success, 1 not applicable, 1 failed, 0 retry give 1 yet
                     // to apply.
                     targetCount = cfgDataIds.size();
                     yettoapplyCount = targetCount-(successCount + notApplicablecount + failedCount + retryInprogressCount);
                     graphData.put("Yet To Apply", yettoapplyCount);
                     graphData.put("Success", successCount);
                     graphData.put("Failed", failedCount);
                     graphData.put("Not Applicable",notApplicablecount);
                     graphData.put("Retry In Progress", retryInprogressCount);
                     ModifyMCColumnTrimUtils.getInstance().globalViewTrim("patchTargetDetailsView");

            }
            else if(configType!=null && configType.equals("mac")){
                successCount=dataService.getCollectionStatus(collectionID,resourceID,6,null);
                notApplicablecount=dataService.getCollectionStatus(collectionID,resourceID,8,null);
                failedCount=dataService.getCollectionStatus(collectionID,resourceID,7,null);
                retryInprogressCount=dataService.getCollectionStatus(collectionID,resourceID,16,null);
                List cfgDataIds = ConfigUtil.getConfigurationIds(collectionID);
                targetCount = cfgDataIds.size();
                yettoapplyCount = targetCount-(successCount + notApplicablecount + failedCount + retryInprogressCount);
                graphData.put("Yet To Apply", yettoapplyCount);
                graphData.put("Success", successCount);
                graphData.put("Failed", failedCount);
                graphData.put("Not Applicable",notApplicablecount);
                graphData.put("Retry In Progress", retryInprogressCount);
 
            }

            request.setAttribute("success",successCount);
            request.setAttribute("notApplied",notApplicablecount);
            request.setAttribute("failure",failedCount);
            request.setAttribute("targetCount",targetCount);            
            request.setAttribute("yettoapply",yettoapplyCount);
            request.setAttribute("retryInProgress",retryInprogressCount);
            request.setAttribute("graphData", graphData);
            String chartPage = request.getParameter("chartPage");
            // The chart page defaults to the patch status bar when not sent.
            if (chartPage == null) {
                chartPage = "patchStatusBar";
            }
            request.setAttribute("chartPage", chartPage);
                
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            request.setAttribute("collectionDetails",collectionDetails);
            if(((Integer)collectionDetails.get("collection_state")).intValue() == 3){
                request.setAttribute("selectedTreeElem", "trashView");
            }
           
            String resourceName = ResourceDataProvider.getResourceName(resourceID);
            request.setAttribute("resourceName",resourceName);
            if(configType!=null && configType.equals("patch")){
            	 request.setAttribute("configType", configType);
        	}                
            // The patch-specific attributes below are set after showStatusDetails returns; they
            // still reach the page because Struts processes the forward only after this method
            // returns.
            ActionForward actionForward = showStatusDetails(mapping, form, request, response);
            if(configType!=null && configType.equals("patch")){
                String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
                request.setAttribute("isDemoMode",isDemoMode);

                //check for manual patch approval enabled 
                boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(CustomerInfoUtil.getInstance().getCustomerId(), "PATCH_APPROVAL");
                if(isManualPatchApproveEnabled){
                    request.setAttribute("isManualPatchApproveEnabled","true");
                }else{
                    request.setAttribute("isManualPatchApproveEnabled","false");
                }
                //get customer List
                 Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                 List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
                int custList = customerList.size();
                 // The customer list is published only when the user has more than one customer,
                 // and the manual-approval list only when it also has more than one entry.
                 if(custList > 1){
                     request.setAttribute("customerList", customerList);
                     List manualApproveCustList = PatchUtil.getInstance().getManualApproveCustomers(customerList);
                     if(manualApproveCustList.size() > 1){
                        request.setAttribute("manualApproveCustList", manualApproveCustList);
                     }
                 }   
                
                boolean rebootPending = PatchUtil.getInstance().isRebootPending(resourceID);
                 if(rebootPending){
                    request.setAttribute("resourceId",resource);
                    request.setAttribute("showRebootLink", "Show");
                }
                else{
                    request.setAttribute("showRebootLink", "Hide");
                }
                ArrayList<HashMap> installErrorMsgReq = PatchUtil.getInstance().isInstallErrorMsgReq(resourceID, collectionID);
                // Install errors switch the reboot link to hidden even when a reboot is pending,
                // so this check must stay after the reboot check.
                if(installErrorMsgReq!=null && installErrorMsgReq.size()>0){
                    request.setAttribute("showInstallErrorMsg", "Show");
                    request.setAttribute("showRebootLink", "Hide");
                    request.setAttribute("errorCodes", installErrorMsgReq);
                }
                else{
                    request.setAttribute("showInstallErrorMsg", "Hide");
                }
            }
            return actionForward;
        } catch(Exception e) {
           e.printStackTrace();
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure");
        }
    }    
    /**
     * Hide the popup for COM settings for the current user.
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward hideCOMHelpPopup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            
            // The flag is written as a global parameter, not per user, and mirrored into the
            // session for the current page.
            SyMUtil.updateSyMParameter("SHOW_COM_HELP", "false");
            request.getSession().setAttribute("showCOMHelp", "false");
        }catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while hiding configure DCOM Settings popup.", ex);
            ex.printStackTrace();
        }
        return null;
    }    
    /**
     * Write the list of patches of the collection that failed to download.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward removeFailedPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            Long collectionID = new Long(request.getParameter("collectionID"));
            PatchConfigUtil patchconfigutil = new PatchConfigUtil();
            // Writes the collection's download-failed patch list, JavaScript-encoded, as plain
            // text.
            String patchIds = patchconfigutil.downloadFailedPatchesList(collectionID);
            out.log(Level.INFO, "download failed patches list", patchIds);
            response.getWriter().write(DMIAMEncoder.encodeJavaScript(patchIds));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Remove the selected patches from the collection.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward deleteFailedPatchesDeploySuccessPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
        try{
            String patchTab = request.getParameter("PATCH_TAB");
            if(patchTab==null){
                patchTab="";
            }
            String patchStr = request.getParameter("patchStr");
            // patchStr is a comma-separated list of patch ids.
            ArrayList patchIds=Utils.convertAsLongList(patchStr,","); 
            request.getParameter("configID");
            Long collectionID = new Long(request.getParameter("collectionID"));
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            patchConfig.removeDownloadFailedPatchesFromColln(collectionID,patchIds);
            int status = CollectionUtil.getCollectionStatus(collectionID);
            boolean dloadStatus= false;
            dloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionID);
            // Once downloads are complete and the collection status is 15, the status is moved to
            // 1.
            if(dloadStatus && status == 15){
                        CollectionUtil.updateCollectionStatus(collectionID, 1);
            }
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            // When the removal leaves the collection without configurations, an event is logged
            // and the empty page shown instead of redeploying.
            if(collectionDetails.isEmpty()){
                DCEventLogUtil eventUtil = null;
                String loginName =  request.getUserPrincipal().getName();
                eventUtil = DCEventLogUtil.getInstance();
                eventUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,loginName,null,"dc.config.PATCHES_DELETED",collectionID,false);
                return mapping.findForward("emptyPage"); //No need to localize
            }
            // Otherwise the browser is redirected to deploy the same collection and configuration,
            // carrying PATCH_TAB through, and null is returned.
            QuickLoadUtil.redirectURL("/changeConfigStatus.do?actionToCall=deployConfig&collectionID="+request.getParameter("collectionID")+"&configID="+request.getParameter("configID")+"&isSPConfig=false&PATCH_TAB="+patchTab, request, response);
            
        }    
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
 
     /**
      * Picks a configuration id from the first configuration that holds install-patch or
      * service-pack rows. Install patches map by platform: 1 to 151, 2 to 401, any other to 800.
      * Service packs give 152. No match or any error gives 0. Example: a platform-2 patch
      * collection gives 401.
      */
     private int getConfigurationID(Long collectionID) {
        int configID = 0;

        try {
            List collectionList = ConfigUtil.getConfigurations(collectionID);
            for (int i = 0; i < collectionList.size(); i++) {
                DataObject configurationDO = (DataObject) collectionList.get(i);
                if (configurationDO.size("InstallPatchConfig") > 0) {

                    int platFormID = CollectionUtil.getCollectionPlatForm(collectionID);
                    if (platFormID == 1) {
                        configID = 151;
                    } else if (platFormID == 2) {
                        configID = 401;
                    } else {
                        configID = 800;
                    }
                    break;
                } else if (configurationDO.size("InstallSPConfig") > 0) {
                    configID = 152;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configID;
    }
    
    /**
     * Show the details of the download status of the patches.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward showDownloadDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        ActionForward actionForward = null;
        int configurationID = 0;
        String forwardString = "";
        try{
            request.getParameter("search");
            String patchStr = request.getParameter("patchStr");
            Long collectionID =  Long.valueOf(request.getParameter("collectionID"));
            String rowID = request.getParameter("rowID");
            request.setAttribute("rowID",rowID);
            request.setAttribute("showTabView", "execStatusTab");
            Long dc_user_id = SYMConfigUtil.getDCUserID(request);            
            if(dc_user_id != null){
                request.setAttribute("dc_user_id",dc_user_id);
            }
            
            Boolean showActionLink = SYMClientUtil.showActionLinkForTechinician(collectionID, dc_user_id);
            if(showActionLink){
                request.setAttribute("showaction", "true");
            }
            else{
                request.setAttribute("showaction", "false");
            }
            
            
            request.setAttribute("collectionID", collectionID);
            configurationID = getConfigurationID(collectionID);            
            boolean dloadStatus= false;
            request.setAttribute("configID", configurationID);
            request.setAttribute("selectedTreeElem", request.getParameter("selectedTreeElem"));
            ArrayList patchIds = null;
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            DataObject depPatchDO = null;
            
             // Patches listed in patchStr are removed only when they are still present in the
             // collection, and the removed list is echoed to the page.
             if(patchStr != null){
                patchIds=Utils.convertAsLongList(patchStr,","); 
                if(patchConfig.isPatchesPresentFordeletion(collectionID,patchIds)){
                    patchConfig.removeDownloadFailedPatchesFromColln(collectionID,patchIds);
                     request.setAttribute("deletedPatchStr",patchStr );
                } 
            }
            
              // Only the three install-patch ids continue; service-pack collections (152) and
              // collections with no match (0) return no forward.
              if((configurationID != 151) && (configurationID != 401) && (configurationID != 800)){        
                return null;
              }
            dloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionID);
            forwardString = "downloadStatusList";
            request.setAttribute("patchConfigType","installPatch");
            depPatchDO = patchConfig.getDependencyPatchDO(collectionID);
            boolean is_patch_edition = false;
            String productType = DCLicenseHandler.getInstance().getProductType();
            if(productType.equalsIgnoreCase("Patch"))
                is_patch_edition = true;
            String patchTab = request.getParameter("PATCH_TAB");
            if((patchTab != null && !patchTab.equals("")) || is_patch_edition){
                // The tab suffix is appended to the base name. Example: a PMP install with
                // PATCH_TAB gives "downloadStatusList_PATCH_TAB_PMP".
                forwardString = forwardString+(com.adventnet.sym.server.admin.CustomerInfoUtil.isPMP()? "_PATCH_TAB_PMP" : "_PATCH_TAB");
                request.setAttribute("PATCH_TAB", "true");
                request.setAttribute("selectedTreeElem", "viewConfig");
                request.getSession().setAttribute("selectedTab","PatchMgmt");
                request.setAttribute("selectedMainTree", "deployment");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
            }
            else{
                 request.getSession().setAttribute("selectedTab","Configurations");
            }
            actionForward = mapping.findForward(forwardString);
            int status = CollectionUtil.getCollectionStatus(collectionID);
            request.setAttribute("collectionStatus", status);

            // Deployment is enabled either when downloads are complete and the status is 15, or
            // when the re-read status is 1.
            if(dloadStatus && status == 15){
                        request.setAttribute("DEPLOY_ENABLED", Boolean.TRUE);
            }
            if(status == 15){
                String isSupercededPatchesAvailable = PatchUtil.getInstance().isSupercededPatchesExist(collectionID);
                request.setAttribute("isSupercededPatchesAvailable",isSupercededPatchesAvailable);
            }
            if((configurationID == 151) || (configurationID == 401) || (configurationID == 800)){
                status = CollectionUtil.getCollectionStatus(collectionID);
                if(status == 1){
                    request.setAttribute("DEPLOY_ENABLED", Boolean.TRUE);
                }
            }
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            // A collection emptied by the removal above logs an event and shows the empty page,
            // choosing the PMP variant when that applies.
            if(collectionDetails.isEmpty()){
                DCEventLogUtil eventUtil = null;
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                eventUtil = DCEventLogUtil.getInstance();
                eventUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,loginName,null,"dc.config.PATCHES_DELETED",collectionID,false);
                if(com.adventnet.sym.server.admin.CustomerInfoUtil.isPMP()){
                    return mapping.findForward("emptyPage_PMP"); //No I18N
                }else{
                    return mapping.findForward("emptyPage"); //No I18N
                }
            }
            request.setAttribute("collectionDetails", collectionDetails);        
            if(depPatchDO!=null && !depPatchDO.isEmpty()){
                 request.setAttribute("isDependencyPatchAvailable", Boolean.TRUE);
            }
            else{
                 request.setAttribute("isDependencyPatchAvailable", Boolean.FALSE);
            }
            // The collection's patch ids are checked for patches whose dependency files failed to
            // download, which sets the flag for the page.
            Object[] patchDO = PatchUtil.getInstance().getPatchIdsForColln(collectionID);
            List patchList = Arrays.asList(patchDO);
            if(patchList !=null ){
            List failedPatchWithFiles = patchConfig.getPatchesWithDownloadFailedFiles(patchList);
            if(failedPatchWithFiles !=null && !failedPatchWithFiles.isEmpty()){
                 request.setAttribute("isDependencyFileAvailable", Boolean.TRUE);
            }
            else{
                 request.setAttribute("isDependencyFileAvailable", Boolean.FALSE);
            }
            }
            return actionForward;
        }
        catch(SyMException e){
            out.log(Level.WARNING, "Caught exception while showing Patch Download Details.",e);
            return SYMClientUtil.handleException(e, request, mapping, "configFailure");
        }catch(Exception ex) {
            out.log(Level.WARNING,"Caught exception while showing Patch Download Details.",ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
     }   
    
    /**
     * Get the description of the security policy in the given category.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
     public ActionForward getDescription(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
         try{
             String desc="";
             String ctrgy = request.getParameter("category");
             String policy = request.getParameter("policy");
             this.out.log(Level.INFO,"request : "+ctrgy+" - "+policy);
             
             // Returns the description of one security policy, JavaScript-encoded, as plain text.
             Persistence per=SyMUtil.getPersistence();
             Table table=Table.getTable("SecurityPolicy");
             SelectQuery sq = new SelectQueryImpl(table);
             ArrayList colList=new ArrayList();
             colList.add(Column.getColumn("SecPolicyCategory","CATEGORY_LABEL"));
             colList.add(Column.getColumn("SecPolicyCategory","CATEGORY_ID"));
             colList.add(Column.getColumn("SecurityPolicy","CATEGORY_ID"));
             colList.add(Column.getColumn("SecurityPolicy","LABEL"));
             colList.add(Column.getColumn("SecurityPolicy","POLICY_ID"));
             colList.add(Column.getColumn("SecurityPolicy","DESCRIPTION"));   
             
             sq.addSelectColumns(colList);
             Join join=new Join("SecurityPolicy","SecPolicyCategory",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},Join.INNER_JOIN);
            
             sq.addJoin(join);
             
             // Both inputs are trimmed. The category must match exactly, while the policy label is
             // used as a LIKE pattern, so any wildcard characters in it act as wildcards.
             Criteria cr1=new Criteria(Column.getColumn("SecPolicyCategory","CATEGORY_LABEL"),ctrgy.trim(),QueryConstants.EQUAL);
             Criteria cr=new Criteria(Column.getColumn("SecurityPolicy","LABEL"),policy.trim(),QueryConstants.LIKE);
             cr=cr.and(cr1);
             sq.setCriteria(cr);
             DataObject tempDo = per.get(sq);
             
             // The first matching policy row supplies the description.
             Row tempR = tempDo.getRow("SecurityPolicy");
             desc = (String)tempR.get("DESCRIPTION");
             this.out.log(Level.INFO,"Description obtained : "+ desc);
             // This local PrintWriter shadows the logger field, which is why the logging in this
             // method is written as this.out.
             PrintWriter out = response.getWriter();
             out.print(DMIAMEncoder.encodeJavaScript(desc));
         } 
         catch(Exception exp){
             this.out.log(Level.WARNING,"Exception while getting description",exp);
             exp.printStackTrace();
         }
         return null;
     }
    
    public  ActionForward getSchemes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
         {
             // Maps a fixed power scheme name to ten timeout values, an _AC and a _DC value for
             // each of five settings, sent as strings in XML. A name not listed here sends an
             // empty property set.
             String power_scheme = request.getParameter("POWER_SCHEME");
             Properties schemeActionProps = new Properties();
             if(power_scheme.equals("Home/Office Desk"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "1200");
                schemeActionProps.put("DIM_DISPLAY_DC", "300");
                schemeActionProps.put("MONITOR_OFF_AC", "1200");
                schemeActionProps.put("MONITOR_OFF_DC", "300");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "600");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "300");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "1200");
            }
             else if(power_scheme.equals("Portable/Laptop"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "0");
                schemeActionProps.put("DIM_DISPLAY_DC", "900");
                schemeActionProps.put("MONITOR_OFF_AC", "0");
                schemeActionProps.put("MONITOR_OFF_DC", "900");
                schemeActionProps.put("HARD_DISK_OFF_AC", "1800");
                schemeActionProps.put("HARD_DISK_OFF_DC", "1800");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "1200");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "7200");
            }
             else if(power_scheme.equals("Presentation"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "0");
                schemeActionProps.put("DIM_DISPLAY_DC", "0");
                schemeActionProps.put("MONITOR_OFF_AC", "0");
                schemeActionProps.put("MONITOR_OFF_DC", "0");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "0");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "7200");
            }
             else if(power_scheme.equals("Always On"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "1200");
                schemeActionProps.put("DIM_DISPLAY_DC", "1200");
                schemeActionProps.put("MONITOR_OFF_AC", "1200");
                schemeActionProps.put("MONITOR_OFF_DC", "1200");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "0");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "0");
            }
             else if(power_scheme.equals("Minimal Power Management"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "900");
                schemeActionProps.put("DIM_DISPLAY_DC", "900");
                schemeActionProps.put("MONITOR_OFF_AC", "900");
                schemeActionProps.put("MONITOR_OFF_DC", "900");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "0");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "10800");
            }
             else if(power_scheme.equals("Max Battery"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "900");
                schemeActionProps.put("DIM_DISPLAY_DC", "900");
                schemeActionProps.put("MONITOR_OFF_AC", "900");
                schemeActionProps.put("MONITOR_OFF_DC", "900");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "1200");
                schemeActionProps.put("STAND_BY_DC", "1200");
                schemeActionProps.put("HIBERNATE_AC", "2700");
                schemeActionProps.put("HIBERNATE_DC", "3600");
            }
             else if(power_scheme.equals("Balanced"))
            {
                // Example: "Balanced" sends DIM_DISPLAY_AC 300, DIM_DISPLAY_DC 120, MONITOR_OFF_AC
                // 600, MONITOR_OFF_DC 300 and STAND_BY 1800 and 900, with the disk and hibernate
                // values at 0.
                schemeActionProps.put("DIM_DISPLAY_AC", "300");
                schemeActionProps.put("DIM_DISPLAY_DC", "120");
                schemeActionProps.put("MONITOR_OFF_AC", "600");
                schemeActionProps.put("MONITOR_OFF_DC", "300");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "1800");
                schemeActionProps.put("STAND_BY_DC", "900");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "0");
            }
             else if(power_scheme.equals("Power Saver"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "120");
                schemeActionProps.put("DIM_DISPLAY_DC", "60");
                schemeActionProps.put("MONITOR_OFF_AC", "300");
                schemeActionProps.put("MONITOR_OFF_DC", "120");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "900");
                schemeActionProps.put("STAND_BY_DC", "600");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "0");
            }
             else if(power_scheme.equals("High Performance"))
            {
                schemeActionProps.put("DIM_DISPLAY_AC", "600");
                schemeActionProps.put("DIM_DISPLAY_DC", "300");
                schemeActionProps.put("MONITOR_OFF_AC", "900");
                schemeActionProps.put("MONITOR_OFF_DC", "600");
                schemeActionProps.put("HARD_DISK_OFF_AC", "0");
                schemeActionProps.put("HARD_DISK_OFF_DC", "0");
                schemeActionProps.put("STAND_BY_AC", "0");
                schemeActionProps.put("STAND_BY_DC", "0");
                schemeActionProps.put("HIBERNATE_AC", "0");
                schemeActionProps.put("HIBERNATE_DC", "0");
            }
             SYMClientUtil.createXMLObject("schemeDetails",schemeActionProps,response);
         }
         catch (Exception exp){
             out.log(Level.WARNING, "Exception while Remote Desktop ...", exp);
             return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
         }
     return null;
    }
    /**
     * Save the view type of the add configuration page for the user.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward setAddConfigView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            
            String viewType = request.getParameter("ADD_CONFIG_VIEW");
            out.log(Level.INFO,"viewType in setAddConfigView :"+viewType);
            Long userId = SYMConfigUtil.getUserID(request);
                                    
            // Stored per user under ADD_CONFIG_VIEW, the same attribute name that showConfigIntro
            // and searchConfig publish; the value is not validated.
            SyMUtil.updateUserParameter(userId,"ADD_CONFIG_VIEW", viewType);
        }catch (Exception exp){
            out.log(Level.WARNING, "Exception while updating help card value ...", exp);
            // A failure here uses its own "HelpCard-UpdateFailure" forward rather than
            // "configFailure".
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "HelpCard-UpdateFailure");
        }
        return null;
    }
    
    /**
     * Search the list of configurations available to the user for the given search key.
     *
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward searchConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            List addConfigList;
            String searchStr = request.getParameter("searchText");
            request.setAttribute("searchText", searchStr);
            String platform = request.getParameter("platform");
            String viewType = SYMClientUtil.getAddConfigView(request);
            if((viewType != null) && !viewType.equals("")){
                request.setAttribute("ADD_CONFIG_VIEW",viewType);
            }
            else{
                request.setAttribute("ADD_CONFIG_VIEW","Detailed");
            }
            // The "mac" platform searches only the Mac configurations. "windows" or no platform
            // also merges matching security policy categories into the results.
            if(platform != null && platform.equals("mac")){
                addConfigList = SYMClientUtil.getAddConfigListForSearch(searchStr, "mac");
            }
            else{
                if(platform!=null && platform.equals("windows")){
                    addConfigList=SYMClientUtil.getAddConfigListForSearch(searchStr, "windows");
                }
                else{
                    addConfigList = SYMClientUtil.getAddConfigListForSearch(searchStr);
                }
                DataObject dataObject = SYMClientUtil.getSecurityPolicyDO(searchStr);
                if(!dataObject.isEmpty()){
                    List catList = SYMClientUtil.getSecurityPolicyCategory(dataObject);
                    addConfigList = SYMClientUtil.updateAddConfigListForSearch(dataObject,addConfigList,catList);
                }
            }
            request.setAttribute("addConfigList",addConfigList);
            
            return mapping.findForward("configSearch");
        }
        catch (SyMException exp){
            out.log(Level.WARNING, "SyMException while searching configs...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp){
            out.log(Level.WARNING, "Exception while searching configs...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), 
                        request, mapping, "configFailure");
        }
    }    

	/**
     * Get the configuration count for the given status type.
     * @param mapping the <code>ActionMapping</code> instance.
     * @param form the <code>ActionForm</code> instance.
     * @param request the <code>HttpServletRequest</code> instance.
     * @param response the <code>HttpServletResponse</code> instance.
     * @return the <code>ActionForward</code>.
     */
    public ActionForward getConfigCountByStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            //Adding for filter by Domain
          Properties userProps = SYMConfigUtil.getUserProperties(request);
            String domainFilterStr = request.getParameter("domainName");
            String domainName = null;
            Long remoteOfficeID = null;
            if(domainFilterStr!=null && !domainFilterStr.equals("")){
                if(!domainFilterStr.equals("All")){
                    // The domain filter splits on ":DC:" or "::". Example: "DN:DC:CORP" gives type
                    // "DN" and domain "CORP"; a non-DN value such as "RO::Branch::42" gives remote
                    // office id 42 from the third part.
                    String[] result = domainFilterStr.split(":DC:|\\::");
                    String type = result[0];
                    String name = result[1];
                    if(type.equals("DN")){
                        domainName = name;
                    }
                    else{
                       remoteOfficeID = Long.parseLong(result[2]);
                    }
                }
                else{
                    // "All" is passed on as the domain name itself rather than as a null filter.
                    domainName = domainFilterStr;
                }
            }
            
            String configTypeStr = request.getParameter("configType");
            Integer configType = null;
            // "All" or empty leaves configType null, and a platform of "-1" leaves platFormID
            // null; these nulls mean no filter on that field.
            if(configTypeStr != null && !configTypeStr.equals("") && !configTypeStr.equals("All")){
                configType = Integer.valueOf(configTypeStr);
            }
            
            String platFormStr = request.getParameter("platFormID");
            Integer platFormID = null;
            if(platFormStr != null && !platFormStr.equals("") && !platFormStr.equals("-1")){
                platFormID = Integer.valueOf(platFormStr);
            }
            
            String categoryStr = request.getParameter("category");
            Integer category = null;

            if(categoryStr != null && !categoryStr.equals("") && !categoryStr.equals("All") && !categoryStr.equals("AllColln")){
                category = Integer.valueOf(categoryStr);
            }
            else if("AllColln".equals(categoryStr)){
                // "AllColln" is sent as category 3; "All" leaves the category null.
                category = 3;
            }

            String userView = request.getParameter("userView");
            Long userID = null;
            if(userView != null && userView.equals("myview")){
                userID = SYMConfigUtil.getUserID(request);
            }
          
            boolean isSWConfig = false;
            String swTab = request.getParameter("SW_TAB");
            if(swTab != null && !swTab.equals("")){
                isSWConfig = true;
            }
		// Patch config ALL collection tab 
            boolean isPatchConfig = false;
            String patchTab = request.getParameter("PATCH_TAB");
            // The patch collection count applies only when PATCH_TAB is set and the category is
            // exactly "All".
            if((patchTab != null && !patchTab.equals("")) && (categoryStr != null && categoryStr.equals("All"))){                
                isPatchConfig = true;
            }
            String viewtype = request.getParameter("viewtype");  
            
            String configurationName = request.getParameter("configurationName");
            
            Properties props = SYMConfigUtil.getConfigCountByStatus(userID,domainName,remoteOfficeID,configType,isSWConfig,isPatchConfig,category,configurationName,platFormID,viewtype,userProps);
            SYMClientUtil.createXMLObject("ConfigCountByStatus",props,response);
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Exception in getConfigCountByStatus...", ex);
            return null;
        }
        return null;
    }

    /**
     * The page name is built from the tab and the MSP mode. Example: PatchMgmt in MSP mode gives
     * "PatchMgmtGettingStartedMSP"; an unlisted tab keeps "homePageGettingStarted". The Home tab
     * is set before the try, so it stays after an error.
     */
    public ActionForward showGettingStarted(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String gettingStartedPage = "homePageGettingStarted";
        request.getSession().setAttribute("selectedTab","Home");
        try{
            String selectedTab = request.getParameter("selectedTab");
            if(selectedTab != null && (selectedTab.equals("Configurations") || selectedTab.equals("PatchMgmt") || selectedTab.equals("SWDeploy") || selectedTab.equals("Inventory") || selectedTab.equals("MDM")) ){
                gettingStartedPage = selectedTab+"GettingStarted";
                request.getSession().setAttribute("selectedTab",selectedTab);
            }
            boolean isMSP = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP();
            if(isMSP == true){
                gettingStartedPage = gettingStartedPage+"MSP";
                if(SYMClientUtil.isUserInAdminRole(request)){
                	request.setAttribute("isSuperAdmin", "true");
                }
            }
        }catch(Exception ex) {
            out.log(Level.WARNING, "Exception while forwarding to getting started page...", ex);
        }
        return mapping.findForward(gettingStartedPage);
    }  
    
    public ActionForward persistShowHideLeftNavigation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	try{
    		String showTree= request.getParameter("SHOW_TREE_NAVIGATION");
    		Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    		// The value is saved per user as sent and mirrored into the session so the current
    		// pages follow it without a reload.
    		SyMUtil.updateUserParameter(userID, "SHOW_TREE_NAVIGATION", showTree);
    		request.getSession().setAttribute("SHOW_TREE_NAVIGATION", showTree);
    	}catch(Exception ex){
    		out.log(Level.WARNING,"Caught exception while saving show/hide left tree navigation.",ex);
    	}
    	return null;
    }
    
    public ActionForward closeServerIPChangeMsg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	out.log(Level.INFO,"################## closeServerIPChangeMsg S T A R T #################");
    	try{
    		Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    		// Records per user that the server IP change message was closed; nothing is written to
    		// the response.
    		SyMUtil.updateUserParameter(userID, "CLOSE_SERVER_IP_CHANGED_MSG", "true");
    		out.log(Level.INFO,"################## closeServerIPChangeMsg updated the CLOSE_SERVER_IP_CHANGED_MSG param for userID :"+userID+" as true.");
    	}catch(Exception ex){
    		out.log(Level.WARNING,"Caught exception while saving Server IP Address changed message.",ex);
    	}
    	out.log(Level.INFO,"################## closeServerIPChangeMsg E N D #################");
    	return null;
    }
    public ActionForward closeServerOSMsgForVista(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	out.log(Level.INFO,"################## closeServerOSMsgForVista S T A R T #################");
    	try{
    		Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    		// Records per user that the server OS message was closed; nothing is written to the
    		// response.
    		SyMUtil.updateUserParameter(userID, "CLOSE_SERVER_OS_MSG_FOR_VISTA", "true");
    		out.log(Level.INFO,"################## closeServerOSMsgForVista updated the CCLOSE_SERVER_OS_MSG_FOR_VISTA param for userID :"+userID+" as true.");
    	}catch(Exception ex){
    		out.log(Level.WARNING,"Caught exception while saving the CLOSE value for Server OS message for Vista.",ex);
    	}
    	out.log(Level.INFO,"################## closeServerOSMsgForVista E N D #################");
    	return null;
    }
    
    public ActionForward configureRetry(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	try{
    		String collectionIDStr = request.getParameter("collectionID");
    		out.log(Level.INFO, "collectionIDStr : "+collectionIDStr);
    		// applyAlways is required when a collection id is given; a missing value makes
    		// Integer.valueOf throw, which is only logged.
    		String applyAlways = request.getParameter("applyAlways");
    		out.log(Level.INFO, "applyAlways : "+applyAlways);
    		String enableRetry = request.getParameter("enableRetry");
    		out.log(Level.INFO, "enableRetry : "+enableRetry);
    		String retryCnt = request.getParameter("retryCnt");
    		out.log(Level.INFO, "retryCnt : "+retryCnt);
			//Enable Refresh Min Retry
    		String enableRefreshMinRetry = request.getParameter("ENABLE_REFRESH_MIN_RETRY");
    		out.log(Level.INFO, "enableRefreshMinRetry : "+enableRefreshMinRetry);
    		String refreshMinRetry = request.getParameter("REFRESH_MIN_RETRY");
    		out.log(Level.INFO, "refreshMinRetry : "+refreshMinRetry);
    		//Enable Logon Min Retry
    		String enableLogonStartupMinRetry = request.getParameter("ENABLE_LOGON_STARTUP_MIN_RETRY");
    		out.log(Level.INFO, "enableLogonStartupMinRetry : "+enableLogonStartupMinRetry);
    		String logonStartupMinRetry = request.getParameter("LOGON_STARTUP_MIN_RETRY");
    		out.log(Level.INFO, "logonStartupMinRetry : "+logonStartupMinRetry);
    		Long collectionID = null;
    		if((collectionIDStr != null) && !collectionIDStr.equals("")){
    			collectionID = Long.valueOf(collectionIDStr);
    			Properties collectionRetryProps = new Properties();
    			collectionRetryProps.put("COLLECTION_ID",collectionID);
    			collectionRetryProps.put("IS_CONFIG_COLLECTION",Boolean.TRUE);
    			collectionRetryProps.put("APPLY_ALWAYS",Integer.valueOf(applyAlways));
    			// Boolean.valueOf gives false for a missing or non-"true" value, so an absent flag
    			// disables that retry.
    			collectionRetryProps.put("ENABLE_RETRY",Boolean.valueOf(enableRetry));
    			// Each retry count is added only when sent and non-empty, so the row builder
    			// receives only the counts that were given.
    			if((retryCnt != null) && !retryCnt.equals(""))
    				collectionRetryProps.put("NO_OF_RETRIES",Integer.valueOf(retryCnt));
    			collectionRetryProps.put("ENABLE_REFRESH_MIN_RETRY",Boolean.valueOf(enableRefreshMinRetry));
    			if((refreshMinRetry != null) && !refreshMinRetry.equals(""))
    				collectionRetryProps.put("REFRESH_MIN_RETRY",Integer.valueOf(refreshMinRetry));
    			collectionRetryProps.put("ENABLE_LOGON_STARTUP_MIN_RETRY",Boolean.valueOf(enableLogonStartupMinRetry));
    			if((logonStartupMinRetry != null) && !logonStartupMinRetry.equals(""))
    				collectionRetryProps.put("LOGON_STARTUP_MIN_RETRY",Integer.valueOf(logonStartupMinRetry));
    			out.log(Level.INFO, "collectionRetryProps : "+collectionRetryProps);
    			Criteria crit = new Criteria(Column.getColumn("CollectionRetry","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    			DataObject collnRetryDO = SyMUtil.getPersistence().get("CollectionRetry",crit);
    			Row collnRetryRowDB = null;
    			// The existing row, or null when none exists, is passed to the row builder, which
    			// merges the new properties into it.
    			if(collnRetryDO.containsTable("CollectionRetry")){
    				collnRetryRowDB = collnRetryDO.getRow("CollectionRetry");
    			}
    			Row collectionRetry = CollectionUtil.constructCollectionRetryRow(collnRetryRowDB,collectionRetryProps);
    			out.log(Level.INFO, "collectionRetry : "+collectionRetry);
    			collnRetryDO.updateRow(collectionRetry);
    			out.log(Level.INFO, "collnRetryDO updated with collnRetry : "+collnRetryDO);
    			SyMUtil.getPersistence().update(collnRetryDO);
    			out.log(Level.INFO, "collnRetryDO updated in DB : "+collnRetryDO);
    			// After saving, the target version is bumped and the status recomputed so that
    			// targets pick up the new retry rules.
    			ConfigHandler.getInstance().updateTargetVersion(collectionID,Boolean.TRUE,Boolean.TRUE);
    			CollectionStatusHandler.getInstance().refreshCollectionStatus(collectionID);
    			
    			// The reply echoes the six values joined by ";", JavaScript-encoded. Example:
    			// "true;3;false;5;true;10".
    			response.getWriter().write(DMIAMEncoder.encodeJavaScript(enableRetry)+";"+DMIAMEncoder.encodeJavaScript(retryCnt)+";"+DMIAMEncoder.encodeJavaScript(enableRefreshMinRetry)+";"+
    			DMIAMEncoder.encodeJavaScript(refreshMinRetry)+";"+DMIAMEncoder.encodeJavaScript(enableLogonStartupMinRetry)+";"+DMIAMEncoder.encodeJavaScript(logonStartupMinRetry));
    		}
    		else{
    			response.getWriter().write("Failed to configure retry value for this collection : "+collectionID);
    		}
    	}catch(Exception ex){
    		out.log(Level.WARNING,"Caught exception while saving show/hide left tree navigation.",ex);
    	}
    	return null;
    }
    
     /**
     * Modifies the Alerts Setting information in ConfigurationTemplate Module
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return Action Forward
     */
    public ActionForward modifyConfigNotificationSetting(ActionMapping actionmapping, ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception{
        try{
            AlertsUtil alertUtil = new AlertsUtil();
            Long collectionID = Long.valueOf(request.getParameter("collectionId"));
            configLogger.log(Level.INFO, "************ Starting  modifyConfigNotificationSetting for collection Id :"+collectionID+" *********************" );
            String enablenotify = request.getParameter("enablenotify");
            String alertName = "config-alert"; //No I18N
            // Any existing "config-alert" for the collection is deleted first, so disabling
            // notification is just this delete and enabling replaces the old settings.
            alertUtil.deleteAlert(alertName, collectionID);
            configLogger.log(Level.INFO, "Successfully deleted the config alert settings and alert scheduler for collectionID "+collectionID );
            if((enablenotify!=null) && (enablenotify.equals("true"))){ //No I18N
                // When enabled, emailduration and enableDays must be integers; a bad value throws
                // and goes to the failure forward after the old alert is already deleted.
                int periodicTime = Integer.parseInt(request.getParameter("emailduration"));
                int emailDays = Integer.parseInt(request.getParameter("enableDays"));
                String emailAddr = request.getParameter("email");
                int status = CollectionUtil.getCollectionStatus(collectionID);
                configLogger.log(Level.INFO, "Starting to add the config alert settings for collectionID "+collectionID );
                alertUtil.addOrUpdateAlertSettings(collectionID,alertName,periodicTime,emailDays,emailAddr);
                configLogger.log(Level.INFO, "Successfully added the config alert settings for collectionID "+collectionID );
                // The scheduler is created only when the collection status is 2; for other
                // statuses only the settings are stored.
                if(status == 2){
                    Long userId = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
                    String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    Long customerID = MSPWebClientUtil.getCustomerID(request);
                    configLogger.log(Level.INFO, "Starting to add the config alert scheduler for collectionID "+collectionID );
                    SchedulerUtil.getInstance().addNotificationScheduler(alertName,collectionID,periodicTime,emailDays,emailAddr,customerID,userId,userName);
                    configLogger.log(Level.INFO, "Alert scheduler has been created for collection id "+collectionID+" to execute every "+periodicTime+" hrs for "+emailDays+" days." );
                }
            }
            configLogger.log(Level.INFO, "************ Ending the modifyConfigNotificationSetting for collection Id :"+collectionID+" *********************" );
        }
        catch(Exception exp){
            configLogger.log(Level.WARNING, "Exception while modify the config notification setting details... ",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
        return null;
    }
    
    /**
     * Displays the Yet to apply remarks for the pending targets in ConfigtemplateModule.
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return Action forward
     */
    
    public ActionForward yetToApplyRemarks(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response)throws Exception{
        try{
            // The id is parsed only for logging, but a missing or bad value still stops the method
            // before the remarks are written.
            Long collectionOrTaskID = Long.valueOf(request.getParameter("collectionId"));
            configLogger.log(Level.INFO, "************ Starting the remarks for collection or task Id :"+collectionOrTaskID+" *********************" );
            String remarks =SYMClientUtil.getRemarksYetToApply(request);
            response.getWriter().println(remarks);
            configLogger.log(Level.INFO, "************ Ending the remarks for collection or task Id :"+collectionOrTaskID+" *********************" );
        }
        catch(Exception exp){
            configLogger.log(Level.WARNING, "Exception while displaying the remarks... ",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
        return null;
    }
    public ActionForward viewScriptConfigLog(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        
        try{
            Long configDataID = Long.parseLong(request.getParameter("configDataID"));
            Long resourceId = Long.parseLong(request.getParameter("resourceId"));
            // The log is read for one configuration and one resource; on failure the viewer page
            // still opens without FILE_CONTENT.
            request.setAttribute("FILE_CONTENT",ScriptLogUtil.getLogContents(configDataID,resourceId));
        }catch(Exception ex){
            configLogger.log(Level.WARNING,"Exception while viewing script logs... ", ex);
        }
        return mapping.findForward("scriptLogViewer");
    }

    public ActionForward modifyConfigTimePeriodSettings(ActionMapping actionmapping, ActionForm actionform,HttpServletRequest request,HttpServletResponse response){
        
        try{
            String responseStr = "success";
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            configLogger.log(Level.INFO, "************ Starting  modifyConfigTimePeriodSettings for collection Id :"+collectionID+" *********************" );
            Boolean INS_AFTER_ENABLED = Boolean.valueOf(request.getParameter("INS_AFTER_ENABLED"));
            String INS_AFTER_DATE = request.getParameter("INS_AFTER_DATE"); 
            String INS_AFTER_TIME = request.getParameter("INS_AFTER_TIME"); 
            Boolean EXPIRY_ENABLED = Boolean.valueOf(request.getParameter("EXPIRY_ENABLED"));
            String EXPIRY_DATE = request.getParameter("EXPIRY_DATE"); 
            String EXPIRY_TIME = request.getParameter("EXPIRY_TIME");
            CollectionUtil.updateCollnActiveRow(collectionID,INS_AFTER_ENABLED,INS_AFTER_DATE,INS_AFTER_TIME,EXPIRY_ENABLED,EXPIRY_DATE,EXPIRY_TIME);
            // Removing the collection from the suspended list returns its earlier status. If the
            // current status is 75, that status is restored and the reply becomes "pageReload" so
            // the page refreshes.
            int oldStatus = CollectionUtil.deleteFromSuspendedCollnList(collectionID);
            int currStatus = CollectionUtil.getCollectionStatus(collectionID);
            if(currStatus == 75){
                CollectionUtil.updateCollectionStatus(collectionID, oldStatus);
                responseStr = "pageReload";
            }
            // Wake-on-LAN tasks resume, then the target version and status are refreshed; these
            // steps run whether or not the status changed.
            WakeOnLanDataUpdator.getInstance().resumeWOLTasks(collectionID);
            ConfigHandler.getInstance().updateTargetVersion(collectionID,Boolean.TRUE,Boolean.TRUE);
            CollectionStatusHandler.getInstance().refreshCollectionStatus(collectionID);
            configLogger.log(Level.INFO, "************ Ending the modifyConfigTimePeriodSettings for collection Id :"+collectionID+" *********************" );
             response.getWriter().write(responseStr);
        }
        catch (Exception exp){
            try{
                configLogger.log(Level.WARNING,"Exception while modify scheduler setting details... ",exp);
                // A failure replies "failed", so the client sees one of three words: "success",
                // "pageReload" or "failed".
                response.getWriter().write("failed");
            }catch(IOException ex){
                configLogger.log(Level.WARNING,"Exception occured while writting in response... ", exp);
            }
        }
        return null;
    }
    
    public ActionForward refreshTargets(ActionMapping actionmapping, ActionForm actionform,HttpServletRequest request,HttpServletResponse response){
        try{
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            configLogger.log(Level.WARNING, "Going to re-populate the targets for collection ID = {0}", collectionID);
            // Starts the target refresh and writes no response; clients poll
            // isTargetRefreshInProgress to learn when it ends.
            TargetHandler.getInstance().refreshTargets(collectionID);
        }
        catch (Exception ex){
            configLogger.log(Level.WARNING,"Exception while refreshing the targets... ", ex);
        }
        return null;
    }
    
    public ActionForward isTargetRefreshInProgress(ActionMapping actionmapping, ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String responseMessage = "1";
        try{
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            boolean isRefreshInProgress = TargetHandler.isTargetsUpdateInProgress(collectionID);
            // The reply is "1" while the refresh runs and "0" once it has finished; on error
            // nothing is written.
            if(isRefreshInProgress == false){
                responseMessage = "0";
            }
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        }
        catch (Exception ex){
            configLogger.log(Level.WARNING, "Exception occoured in isTargetRefreshInProgress", ex);
        }
        return null;
    }
    public ActionForward getLinuxDependencyDetails(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response)throws Exception{
    try{
    	String collectionID=request.getParameter("collectionID");
    	String config_id=request.getParameter("CONFIG_ID");
        // The ids are passed to the page as the raw parameter strings, without parsing.
        request.setAttribute("collectionID", collectionID);
    	request.setAttribute("configID", config_id); 
    	String reportModule = request.getParameter("reportModule");
        if(reportModule!=null && !reportModule.equalsIgnoreCase("")){
            request.setAttribute("reportModule", reportModule);
        }
    	
    }
    catch(Exception exp){
        configLogger.log(Level.WARNING,"Exception while showing config Details... ", exp);
        return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
    }
    return actionmapping.findForward("linuxDepDownloadPage");
    
    }
    
   /**
    * Method to remove patches having files which are failed to download and expire files in DS.
    * @param mapping
    * @param form
    * @param request
    * @param response
    * @return ActionForward
    */

    public ActionForward removePatchesWithFileDepForColl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String actionForward = null;
        try {
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            String filesToRemove = request.getParameter("depFileList");
            Long collectionID = Long.valueOf(request.getParameter("collectionID"));
            request.setAttribute("selectedTreeElem","viewConfig");
            request.setAttribute("selectedTab","PatchMgmt");
            // Each comma-separated file id is resolved to the patches that need it, those patches
            // are removed, and the download status is checked again after each removal.
            if (!filesToRemove.trim().equals("")) {
                String[] selectedFileList = filesToRemove.split(",");
                Long fileId = null ;
                for (int i = 0; i < selectedFileList.length; i++) {
                    fileId = Long.parseLong(selectedFileList[i]);
                    ArrayList  patchList = patchConfigUtil.getPatchesForFilesInColln(collectionID, fileId);
                    patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionID, patchList);
                    configLogger.log(Level.INFO, "Patch removed from Configuration Successfully");
                    boolean dloadStatus;
                    dloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionID);
                    int status = CollectionUtil.getCollectionStatus(collectionID);
                    // Once downloads are complete and the status is 15, the status is moved to 1,
                    // as in deleteFailedPatchesDeploySuccessPatches.
                    if(dloadStatus && status == 15){
                        CollectionUtil.updateCollectionStatus(collectionID, 1);
                    }
                }
            }
            Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
            // A collection left empty logs an event and names the empty page; otherwise the
            // browser is redirected to deploy with PATCH_TAB=true.
            if (collectionDetails.isEmpty()) {
                DCEventLogUtil eventUtil = null;
                String loginName = request.getUserPrincipal().getName();
                eventUtil = DCEventLogUtil.getInstance();
                eventUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, loginName, null, "dc.config.PATCHES_DELETED", collectionID, false);
                if(com.adventnet.sym.server.admin.CustomerInfoUtil.isPMP()) {
                    actionForward = "emptyPage_PMP";
                } else {
                    actionForward = "emptyPage";  //No I18n
                }
            } else  {
                QuickLoadUtil.redirectURL("/changeConfigStatus.do?actionToCall=deployConfig&collectionID=" + request.getParameter("collectionID") + "&configID=" + request.getParameter("configID") + "&isSPConfig=false&PATCH_TAB=true", request, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapping.findForward(actionForward);
    }
    
    public ActionForward getConfigDSDownloadDetails(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response)throws Exception{
    try{
    	String collectionID=request.getParameter("collectionID");
        request.setAttribute("collectionID", collectionID);
        // Branch office lists are built only when direct download is enabled; they list offices
        // with a master agent that hold resources of this collection.
        if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
        	
        	Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        	
        	SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
    		sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
    		sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
    		sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
    		sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
    		Criteria crit = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"), Long.parseLong(collectionID), QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE, QueryConstants.EQUAL));
            // Users not managing all computers are limited either to their custom group's
            // resources or, without a custom group, to the remote offices mapped to their login.
            if(!isAllManagedUser) {
            	if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
            		ArrayList resourceList=DCCoreUserHandler.getMappingResources(loginID);
					Criteria resourceCrit= new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),resourceList.toArray(),QueryConstants.IN);
					crit = crit.and(resourceCrit);
				} else {
            		sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
	                crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            	}       
            }
            sq.setCriteria(crit);
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            Iterator iterator;
            Row row;
            List branchNameList= new ArrayList();	 
            List branchIDList= new ArrayList();
            // Each office row gives a REMOTE_OFF_ID and REMOTE_OFF_NAME pair for the page and its
            // id for the id list.
            if (!dobj.isEmpty()) {
        		iterator = dobj.getRows("BranchOfficeDetails");
        		while (iterator.hasNext()) {
        			row = (Row)iterator.next();
        			Hashtable branchOffHash = new Hashtable();
        			branchOffHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
        			branchOffHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
        			branchNameList.add(branchOffHash);
        			branchIDList.add(row.get("BRANCH_OFFICE_ID"));
        		}
        	}
        	request.setAttribute("branchNameList", branchNameList);
	        request.setAttribute("branchIDList", branchIDList);
        }
        String depFileView = request.getParameter("depFileView");
        String viewName = "patchConfigDSDownloadDetails"; //No I18n
        // depFileView "true" switches the table to the dependency file download view; any other
        // value keeps the patch download view.
        if (depFileView!=null && depFileView.equals("true")) {
        	request.setAttribute("depFileView", depFileView);
        	viewName = "depFileConfigDSDloadStatusView"; //No I18n
        }
        request.setAttribute("viewName",viewName);
    }
    catch(Exception exp){
        configLogger.log(Level.WARNING,"Exception while showing config DS download Details... ", exp);
        return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
    }
    return actionmapping.findForward("configDSDownloadDetails");
    
    }
    
}
