/*
 * Manages this server's integration with a remote help-desk server. It stores each integrated
 * application's settings in ApplnServerSettings, reads and writes integration flags through
 * inherited parameter helpers, and sends requests to the remote server using URLs built here and
 * passed to getValidationResultMap. Saving settings goes through addOrUpdateServerSettings, which
 * writes the row, logs an event, and then calls registerConfigListener so that the config-status
 * listener matches the current integration mode; the constructor runs the same sync. The static
 * removeSDPLink caches one link setting for all instances. Other methods write fixed-width
 * access-log rows, keep a post-status row per resource, trim stored help-desk videos to a
 * per-customer size limit, and list the integrated apps for the UI.
 */
package com.me.dconpremise.server.mesolutions.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mesolutions.notification.ConfigListenerImpl;
import com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.status.CollectionStatusCalculator;
import com.adventnet.sym.server.status.ConfigStatusListener;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.HelpDeskServerSettingsAction;
import com.adventnet.sym.webclient.admin.InstallCert;
import com.adventnet.sym.webclient.privacy.PrivacySettingsUtil;
import com.me.devicemanagement.framework.server.consents.ConsentStatusUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most flag and value getters below pass one fixed parameter name to getIntegrationParams or
 * getIntegrationParamsValue, so those literal names are the stored keys for each setting.
 */
public class SolutionUtilImpl extends SolutionUtil implements SdpRequestConstants, SolutionUtilAPI {

    /**
     * Receives the padded rows from doAccessLogTicketEntries and doAccessLogEntries, plus the two
     * header lines that doAccessFileHandling writes when the log file is missing or short.
     */
    private static Logger sdpaccesslogger = Logger.getLogger("SDPAccessLog");
    private static Logger sdpodlogger = Logger.getLogger("SDPODIntegrationLog");
    /**
     * Used as the class label in SyMLogger calls for asset posts and access-log handling.
     */
    private static String sourceClass = "SDPInvDataProcessor";
    /**
     * Prefix for log messages in setRemoveSDPLink, so those entries can be found by class.
     */
    private static String className = "SolutionUtilImpl | ";
    /**
     * Null means the value has not been loaded yet; removeSDPLinkEnabled uses that to trigger one
     * load from the stored parameter.
     */
    private static Boolean removeSDPLink = null;
    private static SolutionUtilImpl handler = null;
    private static Boolean isInvIntegrationMode = Boolean.FALSE;
    private static Boolean isSWDIntegrationMode = Boolean.FALSE;
    private static Boolean isHTRIntegrationMode = Boolean.FALSE;
    /**
     * Parameter key under which updateSDPbuildno stores reachability: reachable, not_reachable, or
     * the message returned by key validation.
     */
    public static final String SDP_CONNECTIVITY = "SDP_CONNECTIVITY";
    public static final String PATCH_CLASS_ID = "35";
    public static final String APPNAME_PROPERTY = "_Property";
    /**
     * Chunk size, in bytes, for both the buffered stream and the copy buffer in uploadKeyStore.
     */
    public static final int BUF_LEN = 1024;

    /**
     * Syncs listener registration with isIntegrationMode as soon as an instance is created, so no
     * settings save is needed to register the listener when integration is already on.
     */
    public SolutionUtilImpl() {
        registerConfigListener(isIntegrationMode);

    }

    /**
     * When integrating, adds one ConfigListenerImpl to CollectionStatusCalculator unless
     * icConfigListenerRegistered says one was already added. When not integrating, removes the
     * first ConfigListenerImpl found in the calculator's list and clears the flag. If the flag is
     * set but no ConfigListenerImpl is in the list, the flag stays set.
     */
    public void registerConfigListener(boolean isSDPIntegrate)    {
        if(isSDPIntegrate)   {
            if(!icConfigListenerRegistered){
                ConfigListenerImpl configListener = new ConfigListenerImpl();
                CollectionStatusCalculator.addConfigStatusListener(configListener);
                logger.log(Level.INFO,"registerConfigListener : Going to **** REGISTER *** SDP CONFIG Listener  ");
                icConfigListenerRegistered = true;
            }
        }   else    {
            if(icConfigListenerRegistered)  {
                // Walks the calculator's shared list directly. The break after the first removal
                // stops the loop before the shifted list can be indexed again.
                List configStatusListenerList = CollectionStatusCalculator.configStatusListenerList;
                for(int i=0; i< configStatusListenerList.size();i++){
                    if(configStatusListenerList.get(i) instanceof ConfigListenerImpl){
                        logger.log(Level.INFO,"registerConfigListener : Going to **** UN - REGISTER *** SDP CONFIG Listener  ");
                        CollectionStatusCalculator.removeConfigStatusListener((ConfigStatusListener) configStatusListenerList.get(i));
                        icConfigListenerRegistered = false;
                        break;
                    }
                }
            }
        }
    }



    /**
     * Each boolean getter returns the stored flag for its key. isMDMAssetDelIntegrationMode
     * further down reads the same SDP_ASSET_DEL_INTEGRATION key as isAssetDelIntegrationMode, so
     * those two always return the same value.
     */
    @Override
    public boolean isSWDIntegrationMode(){
        return getIntegrationParams("SDP_SWD_INTEGRATION");
    }

    @Override
    public boolean isHTRIntegrationMode(){
        return getIntegrationParams("SDP_HTR_INTEGRATION");
    }
    @Override
    public boolean isDisableSWNotifyScan() {
        return getIntegrationParams("DISABLE_SWNOTIFY_SCAN");
    }
    @Override
    public boolean isInvHTRIntegrationMode(){
        return getIntegrationParams("SDP_INVHTR_INTEGRATION");
    }
    @Override
    public boolean isRDSIntegrationMode(){
        return getIntegrationParams("SDP_RDS_INTEGRATION");
    }

    @Override
    public boolean isProhibitIntegrationMode(){
        return getIntegrationParams("SDP_PROHIBIT_INTEGRATION");
    }

    @Override
    public boolean isAssetDelIntegrationMode(){
        return getIntegrationParams("SDP_ASSET_DEL_INTEGRATION");
    }

    /**
     * Returns the SDP_XML_POST flag unchanged; this getter adds no inversion or default of its
     * own.
     */
    @Override
    public boolean isSDPXMLPOSTStopped(){
        return getIntegrationParams("SDP_XML_POST");
    }

    /**
     * Value getters return the raw stored string rather than a flag; updateSDPEdition sets several
     * of these keys, such as SDP_ASSET_DEL_VALUE and SDP_POST_OWNER, to the text none.
     */
    @Override
    public String getAssetDelValue(){
        return getIntegrationParamsValue("SDP_ASSET_DEL_VALUE");
    }

    @Override
    public String getPostOwner(){
        return getIntegrationParamsValue("SDP_POST_OWNER");
    }

    /**
     * SDPOD_SWTYPE_POST and SDPOD_SWTYPE_UPDATETIME are read as plain strings; any parsing of a
     * time value is left to the caller.
     */
    @Override
    public String getSWTypePostingtoSDPOD (){
        return getIntegrationParamsValue("SDPOD_SWTYPE_POST");
    }

    @Override
    public String getLastSWTypeUpdateTime (){
        return getIntegrationParamsValue("SDPOD_SWTYPE_UPDATETIME");
    }

    @Override
    public String getTemplateConfig(){
        return getIntegrationParamsValue("SDP_TEMPLATE_ACTION");
    }
    @Override
    public boolean isMDMAssetDelIntegrationMode(){
        return getIntegrationParams("SDP_ASSET_DEL_INTEGRATION");
    }

    @Override
    public String getMDMAssetDelValue(){
        return getIntegrationParamsValue("SDP_MDM_ASSET_DEL_VALUE");
    }

    @Override
    public String getMDMPostOwner(){
        return getIntegrationParamsValue("SDP_MDM_POST_OWNER");
    }

    /**
     * Loads the flag lazily. On the first call removeSDPLink is null, so setRemoveSDPLink(null)
     * copies the stored value into the cache and writes it back. Later calls return the cached
     * value without a database read.
     */
    @Override
    public boolean removeSDPLinkEnabled() {
        if (removeSDPLink == null) {
            setRemoveSDPLink(null);
        }
        return removeSDPLink;
    }
    /**
     * Deletes the file named jssecacerts through the file-access API, then passes the host name as
     * the only argument to InstallCert.addcert.
     */
    @Override
    public void addInstallCert(String installCertHostName) throws Exception{
        String server_home = System.getProperty("server.home");
        char SEP = File.separatorChar;
        File jssecertsFile = new File(server_home+SEP+"jre"+SEP+"lib"+SEP+"security"+SEP+"jssecacerts");
        ApiFactoryProvider.getFileAccessAPI().deleteFile("jssecacerts");
        InstallCert.addcert(new String[]{installCertHostName});
    }

    @Override
    public boolean isTemplateConfigMode(){
        return getIntegrationParams("SDP_TEMPLATE_INTEGRATION");
    }

    /**
     * A null argument means "use the stored value"; if reading the stored value throws, null
     * becomes false and dbVal stays false. The cache and the parameter are rewritten when the
     * cache is empty, when the new value differs from the cache, or when it differs from the
     * stored value. A call that repeats both values writes nothing.
     */
    @Override
    public void setRemoveSDPLink(Boolean bool) {
        logger.log(Level.INFO, className +"Setting Remove SDP Link value = "+bool);
        Boolean dbVal = Boolean.FALSE;
        try {
            dbVal = getIntegrationParams("removeSDPLink");
            logger.log(Level.INFO, className + "Value From DB -- Remove SDP Link value = " + dbVal);
            if (bool == null) {
                bool = dbVal;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className +"Caught exception while setting Remove SDP Link value. Setting default value: false", ex);
            if (bool == null) {
                bool = Boolean.FALSE;
            }
        }
        // Worked case: cache true, stored false, argument true. The second clause is false, but
        // the third is true, so true is written back and the stored value catches up with the
        // cache.
        if (removeSDPLink == null ||
                (removeSDPLink != null && removeSDPLink.booleanValue() != bool.booleanValue()) ||
                (removeSDPLink != null && dbVal.booleanValue() != bool.booleanValue())) {
            removeSDPLink = bool;
            updateIntegrationParameter("removeSDPLink",bool.toString());
            logger.log(Level.INFO, className +"Value set in removeSDPLink         =  "+removeSDPLink);
        }
     }


     /**
      * Saves the HelpDesk settings only when server name, port and protocol are all given;
      * otherwise the call does nothing. A supplied auth key is re-encoded with
      * Encoder.convertToNewBase before storage, and updateSDPbuildno later decodes
      * AUTHENDICATION_KEY with convertFromBase. With action init, an existing row is left alone,
      * so first-time defaults never overwrite saved settings; any other action overwrites.
      * getBuildNumberFromSDP runs after each save attempt that passes the null checks.
      */
     @Override
     public void updateServerDetails(String serverName, String serverPort, String serverProtocol, String sdpAuthKey,
              boolean isSDPEnabled, String action) throws Exception{
        java.util.Properties serverProps = new java.util.Properties();
        if(("HelpDesk" != null )&& (serverName !=null) && (serverPort != null) && (serverProtocol != null)){
            serverProps.put("serverName", serverName);
            serverProps.put("serverPort", serverPort);
            serverProps.put("serverProtocol", serverProtocol);
            serverProps.put("sdpEnabled", Boolean.toString(isSDPEnabled));
            if(sdpAuthKey != null) {
                sdpAuthKey = Encoder.convertToNewBase(sdpAuthKey);
                serverProps.put("sdpAuthKey", sdpAuthKey);
            }

            if( action != null && action.equals("init")) {
                Properties props=getServerSettings("HelpDesk");
                if(props==null){
                    this.addOrUpdateServerSettings("HelpDesk", serverProps);
                }
            }else {
                this.addOrUpdateServerSettings("HelpDesk", serverProps);
            }

             logger.log(Level.INFO, "Successfully saved the help desk Server settings ");
            this.getBuildNumberFromSDP();
        }
    }

    /**
     * Follows the same flow as the String overload, but reads every field from serverProps and
     * writes the encoded key back into that same object, so the caller's Properties are changed.
     * This overload does not add sdpEnabled, so IS_ENABLED is set only if the caller already put
     * that key in.
     */
    @Override
    public void updateServerDetails(Properties serverProps) throws Exception{
        if(("HelpDesk" != null )&&
            (serverProps.get("serverName") != null) && (serverProps.get("serverPort") != null) && (serverProps.get("serverProtocol") != null)){
            String sdpAuthKey = (String)serverProps.get("sdpAuthKey");
            if(sdpAuthKey != null) {
                sdpAuthKey = Encoder.convertToNewBase(sdpAuthKey);
                serverProps.put("sdpAuthKey", sdpAuthKey);
            }
            // The action entry stays in serverProps when it is passed on;
            // constructServerSettingsRow ignores keys it does not map, so action never reaches a
            // column.
            String action = (String)serverProps.get("action");
            if( action != null && action.equals("init")) {
                Properties props=getServerSettings("HelpDesk");
                if(props==null){
                    this.addOrUpdateServerSettings("HelpDesk", serverProps);
                }
            }else {
                this.addOrUpdateServerSettings("HelpDesk", serverProps);
            }

             logger.log(Level.INFO, "Successfully saved the help desk Server settings ");
            this.getBuildNumberFromSDP();
        }
    }


    /**
     * Sends the URL through getValidationResultMap and reports success when the Result entry
     * equals Success, ignoring case.
     */
    public boolean isValid(String urlStr){
        Map resultMap = getValidationResultMap(urlStr);
        boolean status = isValid(resultMap);
        return status;
    }

    /**
     * A missing Result entry, or any other text such as Failure, returns false.
     */
    public boolean isValid(Map resultMap){
        String result = (String)resultMap.get("Result");
        if(result != null && result.equalsIgnoreCase("Success")){
            return true;
        }
        return false;
    }

    /**
     * Checks only the first key the map's iterator returns, whatever its name, so it suits result
     * maps with a single entry. An empty map returns false; with several keys in a HashMap, which
     * key comes first is not fixed.
     */
    public boolean isValidText(Map resultMap){
       Iterator itr = resultMap.keySet().iterator();
       if(itr.hasNext()){
        String key = (String) itr.next();
        String result = (String)resultMap.get(key);
            if(result != null && result.equalsIgnoreCase("Success")){
                return true;
            }
       }
        return false;
    }

    /**
     * Appends the DcServlet validateKey operation and the key to baseURL, so baseURL must already
     * end with a slash; updateSDPbuildno passes the base URL plus a slash. Returns null on
     * success, otherwise the map's Message entry, which may itself be null.
     */
    @Override
    public String validateKey(String baseURL,String sdpAuthKey){
        String errorMessage = null;
        baseURL = baseURL+"DcServlet?operation=validateKey&KEY="+sdpAuthKey;
        Map resultMap = getValidationResultMap(baseURL);
        boolean isValid = isValid(resultMap);
        if(!isValid) {
            errorMessage = (String) resultMap.get("Message");
        }
        // Cuts everything from the first ampersand onward before logging, so the logged URL keeps
        // the path and operation but not the key: host/DcServlet?operation=validateKey&KEY=abc is
        // logged as host/DcServlet?operation=validateKey.
        String params =baseURL.substring(baseURL.indexOf("&"));
        params = baseURL.replace(params, "");
        logger.log(Level.WARNING, "While validating KEY result Map " +
                "{0} status : {1} , url {2}", new Object[]{resultMap, errorMessage, params});
        return errorMessage;
    }

    /**
     * Inserts or updates the single row for appName, records an event-log entry with a localized
     * remark, then re-evaluates integration mode and syncs the config listener. Any failure during
     * the write is wrapped in SyMException 1002; because the throw leaves the method, the listener
     * sync is skipped in that case. The acting user is the login name, or SDP-SYSTEM-USER when no
     * login name is available.
     */
    @Override
    public void addOrUpdateServerSettings(String appName, Properties props) throws SyMException{
        String sourceMethod = "addOrUpdateHelpDeskSettings";
        String userName = "SDP-SYSTEM-USER";
        String remarksText = new String();
        // A missing sdpEnabled parses as false. On update this selects the Disabled remarks; on
        // insert it selects no remark at all.
        Boolean isenabled = Boolean.valueOf(props.getProperty("sdpEnabled"));
        try{
            userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            if(userName == null){
                userName = "SDP-SYSTEM-USER";
            }
            logger.log(Level.INFO, "addOrUpdateServerSettings() ApplnServerSettings row updated successfully for the given props: "+props);
            DataObject dataObject = this.getServerSettingsDO(appName);
            Row helpDeskSettingsRow = null;
            // An empty result means appName has no row yet, so a new row is built with
            // CREATED_TIME and added. Otherwise the first existing row is rewritten in place and
            // keeps its original CREATED_TIME.
            if (dataObject.isEmpty()) {
                helpDeskSettingsRow = new Row("ApplnServerSettings");
                helpDeskSettingsRow = constructServerSettingsRow(helpDeskSettingsRow, appName, props);
                helpDeskSettingsRow.set("CREATED_TIME", System.currentTimeMillis());
                dataObject.addRow(helpDeskSettingsRow);
                SyMUtil.getPersistence().add(dataObject);
                // On insert, a remark is chosen only for an enabled HelpDesk, HelpDeskOD or
                // AssetExplorer row. Every other case leaves remarksText as an empty string.
                if(appName.equalsIgnoreCase("HelpDesk") && isenabled == true){
                    remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Enabled_Successfully");
                 }
                else if(appName.equalsIgnoreCase("HelpDeskOD") && isenabled == true){
                    remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Enabled_Successfully");                 
                }
                else if(appName.equalsIgnoreCase("AssetExplorer") && isenabled == true){
                    remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.AE_enable_Successfully");
                }
            } else {
                helpDeskSettingsRow = dataObject.getFirstRow("ApplnServerSettings");
                helpDeskSettingsRow = constructServerSettingsRow(helpDeskSettingsRow, appName, props);
                dataObject.updateRow(helpDeskSettingsRow);
                SyMUtil.getPersistence().update(dataObject);
                // On update, each of the three known app names gets an Updated or Enabled remark
                // when enabled and a Disabled remark otherwise. Any other app name keeps the empty
                // remark.
                if(appName.equalsIgnoreCase("HelpDesk")) {
                    if(isenabled) {
                        remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Updated_Successfully");
                   }
                    else if(!isenabled){
                        remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Disabled_Successfully");
                   }
                }
                else if(appName.equalsIgnoreCase("HelpDeskOD")){
                    if(isenabled) {
                        remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Updated_Successfully");
                   }
                    else if(!isenabled){
                        remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerODSettingsAction.Disabled_Successfully");
                   }
                }
                else if(appName.equalsIgnoreCase("AssetExplorer")){
                    if(isenabled) {
                        remarksText= I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.AE_Enabled_Successfully");
                   }
                    else if(!isenabled){
                        remarksText=I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.AE_disable_Successfully");
                   }
                }
            }
            // The event is logged for every successful insert or update, including those where
            // remarksText stayed empty.
            DCEventLogUtil.getInstance().addEvent(121, userName, null, remarksText, null, true);
            logger.log(Level.INFO, "ApplnServerSettings row updated successfully for the given props: "+props);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while add/update of ApplnServerSettings. Given props: "+props, ex);
            throw new SyMException(1002,ex.getMessage(), ex.fillInStackTrace());
        }
        // Reached only after a successful save, so enabling or disabling the integration registers
        // or removes the listener straight away.
        boolean isSDPIntegrate = getSDPIntegrationMode();
        registerConfigListener(isSDPIntegrate);
    }

    /**
     * Maps property names to ApplnServerSettings columns and sets only those present, so an update
     * leaves unsupplied columns as they were stored. The auth key and isShowLeftTree are also
     * skipped when empty, so a blank key from a form does not erase the saved one. sdpEnabled goes
     * through Boolean.valueOf, so any text other than true, in any case, stores false.
     */
    @Override
    public Row constructServerSettingsRow(Row serverSettingsRow,String appName, Properties props) throws Exception {

        if (appName != null) {
            serverSettingsRow.set("APPNAME", appName);
        }
        if (props.getProperty("serverName") != null) {
            serverSettingsRow.set("SERVER", props.getProperty("serverName"));
        }
        if (props.getProperty("serverPort") != null) {
            serverSettingsRow.set("PORT", props.getProperty("serverPort"));
        }
        if (props.getProperty("serverProtocol") != null) {
            serverSettingsRow.set("PROTOCOL", props.getProperty("serverProtocol"));
        }
        if (props.getProperty("installationType") != null) {
            serverSettingsRow.set("INSTALLATION_TYPE", props.getProperty("installationType"));
        }
        if (props.getProperty("sdpAuthKey") != null && !props.getProperty("sdpAuthKey").equals("")) {
            serverSettingsRow.set("AUTHENDICATION_KEY", props.getProperty("sdpAuthKey"));
        }
        if (props.getProperty("sdpEnabled") != null) {
            serverSettingsRow.set("IS_ENABLED", Boolean.valueOf(props.getProperty("sdpEnabled")));
        }
        if (props.getProperty("isShowLeftTree") != null && !props.getProperty("isShowLeftTree").equals("")) {
            serverSettingsRow.set("IS_LEFT_TREE_ENABLE", props.getProperty("isShowLeftTree"));
        }
        return serverSettingsRow;
    }

    /**
     * Returns the rows for appName whose PROTOCOL is HTTPS, with both comparisons ignoring case
     * because of the final false argument, so https also matches. An app saved with plain http
     * gives an empty DataObject.
     */
    public DataObject getAppLnServerSetting(String appName) throws Exception{
        String tableName = "ApplnServerSettings";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        Column appNameColumn = Column.getColumn("ApplnServerSettings", "APPNAME");
        Column protocolColumn = Column.getColumn("ApplnServerSettings", "PROTOCOL");
        Criteria criteria = new Criteria(appNameColumn,appName,QueryConstants.EQUAL,false);
        Criteria protocolCriteria = new Criteria(protocolColumn,"HTTPS",QueryConstants.EQUAL,false);
        criteria = criteria.and(protocolCriteria);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("ApplnServerSettings", "*"));
        DataObject dataobject = DataAccess.get(query);
        return dataobject;
    }

    /**
     * Builds (APPNAME is HelpDesk or AssetExplorer) and PROTOCOL is HTTPS. The or is applied
     * first, so the HTTPS condition covers both names. HelpDeskOD rows are not selected by this
     * query.
     */
    @Override
    public DataObject getServerSettings() throws Exception{
        String tableName = "ApplnServerSettings";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        Column appNameColumn = Column.getColumn("ApplnServerSettings", "APPNAME");
        Column protocolColumn = Column.getColumn("ApplnServerSettings", "PROTOCOL");
        Criteria criteria = new Criteria(appNameColumn,"HelpDesk",QueryConstants.EQUAL,false);
        Criteria protocolCriteria = new Criteria(protocolColumn,"HTTPS",QueryConstants.EQUAL,false);                
        Criteria appNameCriteria = new Criteria(appNameColumn,"AssetExplorer",QueryConstants.EQUAL,false);
        criteria = criteria.or(appNameCriteria);
        criteria = criteria.and(protocolCriteria);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("ApplnServerSettings", "*"));
        DataObject dataobject = DataAccess.get(query);
        return dataobject;
    }

    /**
     * Lowers MIN_LENGTH of the password rule named Normal to 1 when it is above 1. A rule already
     * at 1 or below, or a missing rule, is left alone and nothing is written.
     * addOrUpdatePluginParams calls this when plugin mode is turned on; errors are only printed.
     */
    @Override
    public void updatePasswordRule() {
      try{
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaPasswordRule"));
        Criteria crit = new Criteria(Column.getColumn("AaaPasswordRule", "NAME"),"Normal",QueryConstants.EQUAL,false);
        sq.setCriteria(crit);
        sq.addSelectColumn(Column.getColumn(null, "*"));
        DataObject userNameDO = SyMUtil.getPersistence().get(sq);
        if(userNameDO.size("AaaPasswordRule")>0)
        {
          // getRow returns the first Normal row, so only that row is checked and changed if more
          // than one matches.
          Row passRow = userNameDO.getRow("AaaPasswordRule");
          Integer minLength = (Integer)passRow.get("MIN_LENGTH");
          if(minLength.intValue()>1)
          {
          passRow.set("MIN_LENGTH",new Integer(1));
          userNameDO.updateRow(passRow);
          SyMUtil.getPersistence().update(userNameDO);

          }
        }
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    /**
     * Stores the current getSDPPropertyForTracking value under the key sdp in the install
     * properties file, through the on-premise SyMUtil writer.
     */
    @Override
    public void updateSDPPropertyForTracking() {
        Properties props=new Properties();
        String sdp=getSDPPropertyForTracking();
        props.setProperty("sdp", sdp);
        com.me.devicemanagement.onpremise.server.util.SyMUtil.writeInstallProps(props);
    }

    /**
     * Uses pluginParams to turn pname into an integration-parameter key, then sets that mode. Only
     * the text true, in any case, turns the mode on. Turning it on first relaxes the Normal
     * password rule through updatePasswordRule.
     */
    @Override
    public void addOrUpdatePluginParams(String pname,String isPlugInMode){
        boolean isSDPDCpluginMode = Boolean.FALSE;
        String integParam = pluginParams.get(pname);
        if(isPlugInMode!=null && isPlugInMode.equalsIgnoreCase("true")){
            isSDPDCpluginMode = Boolean.TRUE;
        }
        if(isSDPDCpluginMode){
            updatePasswordRule();
        }
        setIntegrationMode(isSDPDCpluginMode, integParam);
    }
     /**
      * Keeps the global view column-trim setting in step with plugin mode. Entering plugin mode
      * removes all view trim lengths and stores true; leaving it restores them and stores false.
      * Each branch runs only when the stored status is null or different, so repeated calls in the
      * same mode do nothing once the status is saved.
      */
     @Override
     public void updateColumnTrimStatusForPulgin(String isPlugInMode){
        boolean isSDPDCpluginMode = Boolean.FALSE;
        if(isPlugInMode!=null && isPlugInMode.equalsIgnoreCase("true")){
            isSDPDCpluginMode = Boolean.TRUE;
        }
        Boolean columntrimStatus = ReportCriteriaUtil.getTrimStatus();
        if(isSDPDCpluginMode){
            if(columntrimStatus == null || !columntrimStatus){
                ModifyMCColumnTrimUtils.getInstance().removeAllViewTrimLength();
                ReportCriteriaUtil.updateViewGlobalSettings(true);
            }
        }else if(columntrimStatus == null || columntrimStatus){
               ModifyMCColumnTrimUtils.getInstance().restoreAllViewTrimLength();
               ReportCriteriaUtil.updateViewGlobalSettings(false);
        }
      }


   // Format the string with HTML reserved characters
    public String escapeSpecialChars(String value) {
        // Escapes the ampersand first so the entities added by later replacements are not escaped
        // again: a<b becomes a&lt;b, not a&amp;lt;b. Double quotes become &#34; and backslashes
        // become &#92;. A null value is returned as null.
        if (value != null) {
            value = value.replace("&", "&amp;");
            value = value.replace("<", "&lt;");
            value = value.replace(">", "&gt;");
            value = value.replace("\"", "&#34;");
            value = value.replace("\\", "&#92;");
            value = value.replace("/\f+/", "");
        }
        return value;
    }

    /**
     * Synchronized, so on a given instance concurrent callers pass data to addAssetDataToSDPQueue
     * one at a time. The queue type is taken from the data's own queueDataType field.
     */
    @Override
    public synchronized void addSDPInvPostQueue(DCQueueData dcQData){
        addAssetDataToSDPQueue(dcQData,dcQData.queueDataType);
    }

    /**
     * Appends this server's address, port and protocol from getHowToAccessDC to the caller's
     * baseURL, then the auth key. Because each parameter starts with an ampersand, baseURL must
     * already hold a query string. Returns an empty string on success, when sending is skipped, or
     * when an exception is caught; otherwise returns the Message entry. Success is judged by
     * isValidText, which looks only at the first entry of the result map.
     */
    @Override
    public String updateDCServerDetailsToSDP(String baseURL,String authKey) throws Exception{
            logger.log(Level.FINE, "updateDCServerDetailsToSDP baseURL {0}", new Object[]{baseURL});
        String errorMessage="";

        try{
            HashMap dcDetails = getHowToAccessDC();
            String server = (String)dcDetails.get("server");
            String dcProtocol = (String)dcDetails.get("dcProtocol");
            String dcPort = (String)dcDetails.get("dcPort");
            boolean sendDcinfoTosdp = (Boolean)dcDetails.get("sendDcinfoTosdp");

        if(sendDcinfoTosdp){

                // The URL is logged before KEY is appended, so this log line contains the server
                // fields but not the key.
                baseURL = baseURL+"&serverName="+server+"&serverPort="+dcPort+"&serverProtocol="+dcProtocol;
                logger.log(Level.WARNING, "DC Server details updating to  URL {0}", new Object[]{baseURL});
        baseURL = baseURL+"&KEY="+authKey;
        Map resultMap = getValidationResultMap(baseURL);
        boolean isValid = isValidText(resultMap);
            logger.log(Level.WARNING, "DC Server details updating resultMap {0}", new Object[]{resultMap});
            if(!isValid) {
            errorMessage = (String) resultMap.get("Message");
        }
            logger.log(Level.WARNING, "DC Server details updating to SDP Server the result Map {0} status : {1}", new Object[]{resultMap, isValid});
        }else{
                logger.log(Level.INFO, "Desktop central didnot update automatically its settings in sdp .Because DC using 3rd party ssl ceritficate and certificate's Host name is start with '*' ");
            }
        }catch(Exception e){
                logger.log(Level.WARNING, "updateDCServerDetailsToSDP Exception e : ",e);
            }
        return errorMessage;
    }

    /**
     * Works out how the remote server should reach this one. Defaults are http, SERVER_PORT, and
     * SERVER_SEC_IPADDR, with SERVER_MAC_IPADDR used when that address is null or "--". When
     * ENABLE_HTTPS is true, the HTTPS port is used and the address must come from a NAT row; with
     * no NAT row, sendDcinfoTosdp is false and uiMsg holds a localized hint. An exception also
     * sets sendDcinfoTosdp to false but keeps the values found so far.
     */
    @Override
    public HashMap getHowToAccessDC(){

        String server = null;
        boolean sendDcinfoTosdp=true;
        String dcProtocol="http";
        String dcPort="";
        String uiMsg="";
        HashMap dcInfo=new HashMap();
        try{
            Properties serverInfo  = SyMUtil.getDCServerInfo();
            // Concatenating with an empty string turns a missing port into the text null instead
            // of throwing a cast error.
            dcPort = ""+serverInfo.get("SERVER_PORT");
            server = (String)serverInfo.get("SERVER_SEC_IPADDR");
            if(server == null ||server.equalsIgnoreCase("--")){
                server = (String)serverInfo.get("SERVER_MAC_IPADDR");
            }

            String enableHttps = SyMUtil.getSyMParameter("ENABLE_HTTPS");
                logger.log(Level.FINE, "is Https enabled in dc {0}", new Object[]{enableHttps});
            if ( enableHttps != null && enableHttps.equals("true") ) {
                dcProtocol="https";
                 dcPort = ""+serverInfo.get("HTTPS_PORT");
                 // Null criteria reads every DCServerNATInfo row; getRow then supplies the first
                 // one, and its NAT_ADDRESS replaces the IP chosen above.
                 DataObject data = SyMUtil.getPersistence().get("DCServerNATInfo", (Criteria)null);
                    logger.log(Level.FINE, "is NAT configured {0}", new Object[]{!data.isEmpty()});
               if(!data.isEmpty()){
                   Row natRow = data.getRow("DCServerNATInfo");
                   server =  (String) natRow.get("NAT_ADDRESS");
               }else{
                   sendDcinfoTosdp =false;
                   uiMsg = I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Update_DC_in_sdp");
               }
            }
        }catch(Exception e){
            sendDcinfoTosdp =false;
                logger.log(Level.SEVERE, "Exception occured in getHowToAccessDC method ", e);

        }
        dcInfo.put("server",server);
        dcInfo.put("dcProtocol",dcProtocol);
        dcInfo.put("dcPort",dcPort);
        dcInfo.put("sendDcinfoTosdp",sendDcinfoTosdp);
        dcInfo.put("uiMsg",uiMsg);
        return dcInfo;
    }

   /**
    * Copies the stream to conf/SDPSSL/sdp.keystore under the installation directory, replacing any
    * existing file, and returns true only if the whole copy and flush succeed. The finally block
    * closes the file output, the buffered stream and the caller's stream, each in its own try, so
    * one failed close does not skip the others. The caller's stream is closed afterward and cannot
    * be reused.
    */
   public boolean uploadKeyStore(InputStream stream) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        String fileName = null;
        boolean fileUploaded = false;
        try {
            String server_home = SyMUtil.getInstallationDir();
            File directoryPath = new File(server_home + File.separator + "conf" + File.separator + "SDPSSL");
            if (!directoryPath.exists()) {
                // mkdir creates only the last folder, so conf must already exist; otherwise
                // opening the output file fails and the method returns false.
                directoryPath.mkdir();
            }
            fileName = server_home + File.separator + "conf" + File.separator + "SDPSSL" + File.separator + "sdp.keystore";
            fos = new FileOutputStream(fileName);
            bis = new BufferedInputStream(stream, BUF_LEN);
            byte[] buffer = new byte[BUF_LEN];
            int bytesRead = 0;
            int totalBytes = 0;
            // Reads up to BUF_LEN bytes per pass and writes exactly bytesRead of them, so a final
            // partial chunk of, for example, 300 bytes is written without trailing buffer
            // contents.
            while ((bytesRead = bis.read(buffer, 0, BUF_LEN)) != -1) {
                fos.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            fos.flush();
            fileUploaded = true;
            logger.log(Level.INFO, "sdp.keystore File uploaded successfully." + fileName);
        } catch (Exception e) {
            fileUploaded = false;
            logger.log(Level.WARNING, "Exception while uploading SSL File", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception closing FileOutputStream fos", e.getMessage());
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception closing BufferedInputStream bis", e.getMessage());
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception closing InputStream stream", e.getMessage());
            }
        }
        return fileUploaded;
    }

    /**
     * URL-encodes the value as UTF-8, so a space becomes a plus sign: a b gives a+b. Null or empty
     * input, and any encoding failure, return an empty string rather than null.
     */
    @Override
    public String encodeParameter(String param){
        String encodedParam = "";
        try{
            if(param!=null && !param.equals("")){
                encodedParam =    URLEncoder.encode(param, "UTF-8");
            }
        }catch(Exception ex){
            logger.log(Level.WARNING, "encodeParameter Exception", ex);
        }
        return encodedParam;
    }

    /**
     * @see #getStatusProps(java.lang.String, java.util.Properties) 
     * @param responseText
     * @return <code> true</code> if the status message is SUCCESS otherwise returns false.
     */
     @Override
     public boolean getResponseStatus(String responseText){
        Properties responseProps = new Properties();
        // If parsing fails, getStatusProps leaves responseProps empty; status is then null and the
        // method returns false unless the message check below throws.
        getStatusProps(responseText,responseProps);
        String status = responseProps.getProperty("status");
        if(status!=null && status.equalsIgnoreCase("Success")){
            return true;
        }
        String message = responseProps.getProperty("message");
        // This exact message raises a RuntimeException instead of returning false, so callers can
        // tell an unsupported operation apart from a failed check.
        if(message!=null && message.equalsIgnoreCase("Operation VALIDATE_KEY is not supported.")){
            throw new RuntimeException("Operation VALIDATE_KEY is not supported.");
        }
        return false;
    }

    /**
     * Parses responseText as XML with the builder from DMSecurityUtil and copies each child node
     * of the first result element into responseProps, keyed by node name with its text content as
     * the value. Whitespace text nodes are copied as well, under the DOM name #text. Any failure,
     * including a response with no result element, is logged, and entries already added stay in
     * place.
     */
    @Override
    public void getStatusProps(String responseText, Properties responseProps){
        DocumentBuilderFactory.newInstance();
        try{
            DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
            Document document = builder.parse( new InputSource(new StringReader(responseText)));
            Element element = document.getDocumentElement();
            NodeList nodelist = element.getElementsByTagName("result").item(0).getChildNodes();
            for(int  k = 0; k < nodelist.getLength(); k++){
                String nodeValue = null;
                Node subNode = nodelist.item(k);
                String nodeName = subNode.getNodeName();
                nodeValue = subNode.getTextContent();
                responseProps.put(nodeName, nodeValue);
            }
       }catch (Exception e) {
            logger.log(Level.WARNING, "getStatusProps Exception  parsing the text to XML  "+responseText, e);
        }

    }

   /**
    * Returns true only when the stored service-desk key is non-null and not blank after trimming.
    * A failure while reading the key counts as no key.
    */
   @Override
   public boolean isAuthuKeyAvailable(){
         try
         {
                String key = NotificationTaskUtil.getServiceDeskKey();
                if( key != null && key.trim().length() > 0)
                    return true;
                else
                    return false;

         } catch (Exception e) {
            logger.log(Level.WARNING, "getStatusProps Exception  parsing the text to XML  ", e);
            return false;
        }
   }

   /**
    * Missing keys become the text null, so the padding arithmetic in the access-log writers never
    * gets a null string.
    */
   private String getStringFromProperties(Properties propRequest, String key){
        return propRequest.getProperty(key, "null");
   }

   /**
    * Writes one fixed-width access-log row for a ticket post, after doAccessFileHandling has
    * written the header if needed. Each field is padded with width plus gap minus its length: for
    * example, feature Patch (5 characters) gets 6 - 5 + 12 = 13 spaces. A field longer than its
    * width plus gap gets no padding, because fillgaps adds nothing for a count of zero or less.
    */
   @Override
   public void doAccessLogTicketEntries(Properties propRequest,boolean dataPosted) {
        doAccessFileHandling();
        String computerName     = getStringFromProperties(propRequest, "asset");
        String feature          = getStringFromProperties(propRequest, "feature");
        String domainName       = getStringFromProperties(propRequest, "DOMAIN_NAME");
        String remotOfficeName  = getStringFromProperties(propRequest, "site");
        String customerName     = getStringFromProperties(propRequest, "account");
        // The customer id is looked up by account name and printed through toString below, so the
        // lookup must return a value for a row to be written.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
        int lenIPAddress = 6;
        int lenComputerName = 8;
        int lendomain = 6;
        int lenServiceTag = 8;
        int gaplen1 = 12;
        int gaplen2 = 6;
        String printstr = feature;
        printstr = fillgaps(printstr, lenIPAddress - feature.length() + gaplen1);
        printstr += computerName;
        printstr = fillgaps(printstr, lenComputerName - computerName.length() + gaplen1);
        printstr += domainName;
        printstr = fillgaps(printstr, lendomain - domainName.length() + gaplen1);
        printstr += remotOfficeName;
        printstr = fillgaps(printstr, lenComputerName - remotOfficeName.length() + gaplen1);
        printstr += customerId;
        printstr = fillgaps(printstr, lenComputerName - customerId.toString().length() + gaplen1);
        // The service-tag column is always empty for tickets but is still padded, by 8 - 0 + 6 =
        // 14 spaces, before YES or NO.
        printstr += "";
        printstr = fillgaps(printstr, lenServiceTag - "".length() + gaplen2);
        if(dataPosted){
            printstr += "YES";
        } else {
            printstr += "NO";
        }


        sdpaccesslogger.log(Level.INFO, printstr);
    }
   
    /**
     * String.valueOf turns a missing entry into the text null instead of a null reference.
     */
    private String getStringFromHashmap(HashMap map,String key){
        return String.valueOf(map.get(key));
    }
    
    /**
     * Uses the same row layout as doAccessLogTicketEntries, but for an asset post.
     * remoteofficename is cast rather than converted, so it must be present for its length to be
     * measured. Any exception is printed and no row is written.
     */
    @Override
    public void doAccessLogEntries(HashMap hsContentForPost, boolean dataPosted) {
        try {
            String ipAddress = getStringFromHashmap(hsContentForPost, "ipaddress");
            String computerName = getStringFromHashmap(hsContentForPost, "computername");
            String domain = getStringFromHashmap(hsContentForPost, "domain");
            String serviceTag = getStringFromHashmap(hsContentForPost, "servicetag");
            String customerName = getStringFromHashmap(hsContentForPost, "customername");
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            String remotOfficeName = (String) hsContentForPost.get("remoteofficename");
            doAccessFileHandling();
            int lenIPAddress = 6;
            int lenComputerName = 8;
            int lendomain = 6;
            int lenServiceTag = 8;
            int gaplen1 = 12;
            int gaplen2 = 6;
            // The ipaddress value read above is replaced by the label Asset, so the first column
            // shows the row type rather than an address.
            ipAddress = "Asset";
            String printstr = ipAddress;
            printstr = fillgaps(printstr, lenIPAddress - ipAddress.length() + gaplen1);
            printstr += computerName;
            printstr = fillgaps(printstr, lenComputerName - computerName.length() + gaplen1);
            printstr += domain;
            printstr = fillgaps(printstr, lendomain - domain.length() + gaplen1);
            printstr += remotOfficeName;
            printstr = fillgaps(printstr, lenComputerName - remotOfficeName.length() + gaplen1);
            printstr += customerId;
            // In this method the customer-id and service-tag columns use the 6-space gap instead
            // of 12; for example, customer id 1 gets 8 - 1 + 6 = 13 spaces.
            printstr = fillgaps(printstr, lenComputerName - customerId.toString().length() + gaplen2);
            printstr += serviceTag;
            printstr = fillgaps(printstr, lenServiceTag - serviceTag.length() + gaplen2);
            if (dataPosted) {
                printstr += "YES";
            } else {
                printstr += "NO";
            }
            sdpaccesslogger.log(Level.INFO, printstr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends gaplen spaces one at a time; a count of zero or less returns the string unchanged.
     */
    private String fillgaps(String strVal, int gaplen ) {
        for(int i=0; i < gaplen; i++){
            strVal = strVal.concat(" ");
        }
        return strVal;
    }

    /**
     * Writes the two header lines through sdpaccesslogger when sdpaccesslog0.txt under
     * server.home/logs is missing or holds fewer than three lines. The path is built with
     * backslash separators. Errors are logged, and the caller goes on to write its row anyway.
     */
    private void doAccessFileHandling() {
        String sourceMethod = "doAccessFileHandling";
        try {
            boolean hasData = false;
            String logPath = System.getProperty("server.home") + "\\logs\\sdpaccesslog0.txt";
            File file = new File(logPath);
            if (file.exists() == true) {
                FileReader fileReader = new FileReader(file);
                LineNumberReader lineReader = new LineNumberReader(fileReader);
                int count = 0;
                // count reaches 2 only on the third successful readLine, so hasData means at least
                // three lines; reading stops there, so a large log is not read in full.
                while (lineReader.readLine() != null) {
                    if (count >= 2) {
                        hasData = true;
                        break;
                    }
                    count++;
                }
                lineReader.close();
                fileReader.close();
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
                hasData = false;
            }
            if (hasData == false) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "sdpaccesslog0.log -> DATA ABSENT");
                String line1 = "FEATURE            COMPUTER            DOMAIN      REMOTEOFFICE  CUSTOMER_ID      Serv_Tag      IS_Data_Posted";
                String line2 = "-------            --------            ------      ------------  ------------      --------      --------------";
                sdpaccesslogger.log(Level.INFO, line1);
                sdpaccesslogger.log(Level.INFO, line2);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
        }
    }

    /**
     * Adds a worklog to the ticket tied to the cached connection for resourceID. This happens only
     * when the HelpDesk settings exist and are enabled, RDS integration is on, and the cache holds
     * a non-empty SDP_TICKET_ID. The technician is resolved from the login and domain names.
     * Errors are printed, not thrown.
     */
    @Override
    public void addWorklogEnrtyToSDP(HashMap logmap, HashMap resPropMap){
        try {
            logger.log(Level.FINE, " sendSdpWorklog -> Worklog parameters");
            Properties props = this.getServerSettings("HelpDesk");
            if (props != null) {
                Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
                Boolean sdpRDSEnabled = this.isRDSIntegrationMode();
                if (isEnabled && sdpRDSEnabled) {
                    Integer viewerId = (Integer) logmap.get("viewerId");
                    Long resourceID = (Long) logmap.get("resourceID");
                    HashMap valueMap = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);
                    logger.log(Level.INFO, " valueMap : " + valueMap);
                    if (valueMap != null) {
                        String ticketID = (String) valueMap.get("SDP_TICKET_ID");
                        Long startTime = (Long) logmap.get("startTime");
                        Long endTime = (Long) logmap.get("endTime");
                        Long timeDiff = endTime - startTime;
                        if (ticketID != null && !ticketID.equals("")) {
                            Properties propRequest = new Properties();
                            String userName = SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName((String) logmap.get("userName"), (String) logmap.get("domainName"));
                            propRequest.setProperty("technician", userName);
                            // A non-empty cached REMARKS value becomes the worklog description;
                            // otherwise a localized default text is used.
                            if (valueMap.get("REMARKS") != null && !valueMap.get("REMARKS").equals("")) {
                                propRequest.setProperty("DESCRIPTION", (String) valueMap.get("REMARKS"));
                            } else {
                                String description = I18N.getMsg("dc.server.tools.rdsutil.sdp_worklog_defaultDesc");
                                propRequest.setProperty("DESCRIPTION", description);
                            }
                            // Milliseconds are floored to whole minutes and then split: 5,430,000
                            // ms is 90 minutes, sent as workHours 1 and workMinutes 30. A session
                            // under one minute sends 0 and 0.
                            int minutes=(Long.valueOf(timeDiff/(1000*60))).intValue();
                            int hours = minutes/60;
                            minutes = minutes % 60;
                            propRequest.setProperty("workMinutes", Integer.toString(minutes));
                            propRequest.setProperty("workHours", Integer.toString(hours));

                            // MSP setups send the same hours and minutes a second time as
                            // operational time.
                            if(CustomerInfoUtil.getInstance().isMSP()){
                                propRequest.setProperty("operationalminutes", Integer.toString(minutes));
                                propRequest.setProperty("operationalhours", Integer.toString(hours));
                            }
                            logger.log(Level.INFO, " -> Requesting parameters for adding worklog " + propRequest);
                            HelpDeskFactory.getRequestObject().addWorklog(propRequest, resPropMap, ticketID);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one addRdsSummary request to DCPluginServlet carrying the cached asset id, the
     * session start and end, the viewer IP and the user id, and passes it to
     * getValidationResultMap. workOrderId is added only when a ticket id is cached. Nothing is
     * sent without a non-empty SDP_ASSET_ID. The result map is only logged, and exceptions are
     * printed rather than rethrown.
     */
    @Override
    public void addRDSHistoryToSDP(HashMap logmap, HashMap resPropMap) throws Exception{
        try {
            Long resourceID = (Long) logmap.get("resourceID");
            HashMap valueMap = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);
            if (valueMap != null) {
                Long startTime = (Long) logmap.get("startTime");
                Long endTime = (Long) logmap.get("endTime");
                String sdpAssetID = (String) valueMap.get("SDP_ASSET_ID");
                if (sdpAssetID != null && !sdpAssetID.equals("")) {
                    String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                    String viewerIP = RDSUtil.getInstance().getViewerIPtoCache(resourceID);
                    baseURL = baseURL + "/servlets/DCPluginServlet?action=addRdsSummary";
                    baseURL = baseURL + "&wsIdStr=" + sdpAssetID
                        + "&startTime=" + startTime.toString()
                        + "&endTime=" + endTime.toString()
                        + "&clientIP=" + viewerIP
                        + "&userId=" + valueMap.get("SDP_USER_ID")
                        ;
                    String ticketID = (String) valueMap.get("SDP_TICKET_ID");
                    if (ticketID != null) {
                        baseURL  += "&workOrderId=" + ticketID;
                    }
                    logger.log(Level.INFO, " baseURL  " + baseURL);
                    Map resultMap = getValidationResultMap(baseURL);
                    logger.log(Level.INFO, " resultMap :  " + resultMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the product type first, then sends it to the updateDCLicense action only when
     * integration mode is on. Any failure is logged and not rethrown.
     */
    @Override
    public void postDCLicenseToSDP(){
        String license=null;
        try {
            license = com.adventnet.sym.server.admin.DCLicenseHandler.getInstance().getProductType();
            logger.log(Level.SEVERE, " postDCLicenseToSDP invoked.. ",new Object[]{license});
            if(this.isIntegrationMode()){
                     String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                     baseURL = baseURL+"/servlets/DCPluginServlet?action=updateDCLicense&license="+license;
                     getValidationResultMap(baseURL);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while posting DC license to SDP..",e);
        }
    }

    /**
     * Keeps one DCSDPAssetPostStatus row per resource describing the latest post attempt.
     * SCAN_TYPE is 0 for diff data and 1 otherwise. LAST_SUCCESSFUL_POST becomes now on success; a
     * new row for a failed post stores -1, and an existing row keeps its earlier value, so the
     * column changes only on success. Errors are logged at INFO and not rethrown.
     */
    @Override
    public void addOrUpdatePostTable(Long resourceID, String dataPostDescription, Boolean isDataPosted,Boolean isDiffData,Boolean isFullScanNeeded) {
        String sourceMethod = "addOrUpdatePostTable";
        SyMLogger.info(logger, sourceClass, sourceMethod, "addOrUpdatePostTable: RESOURCE_ID = " + resourceID + ", DATA_POST_DESCRIPTION = " + dataPostDescription + ", DATA_POST_STATUS = " + isDataPosted + ",IsFullScanNeeded=" + isFullScanNeeded + "");
        try {
            Persistence per = SyMUtil.getPersistence();
            Criteria crit = new Criteria(Column.getColumn("DCSDPAssetPostStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject postTableObject = per.get("DCSDPAssetPostStatus", crit);
            if (postTableObject.isEmpty()) {
                DataObject postStatusObject = new WritableDataObject();
                Row row = new Row("DCSDPAssetPostStatus");
                row.set("RESOURCE_ID", resourceID);
                row.set("POSTED_TIME", System.currentTimeMillis());
                row.set("DATA_POST_STATUS", dataPostDescription);
                row.set("IS_DATA_POSTED", isDataPosted);
                row.set("IS_FULL_SCAN_NEEDED",isFullScanNeeded);
                if(isDiffData)
                row.set("SCAN_TYPE",0);
                else
                row.set("SCAN_TYPE",1);
                if (isDataPosted) {
                    row.set("LAST_SUCCESSFUL_POST", System.currentTimeMillis());
                } else {
                    row.set("LAST_SUCCESSFUL_POST", -1);
                }
                postStatusObject.addRow(row);
                per.add(postStatusObject);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Row Added to DCSDPASSETPOSTSTATUS");
            } else {
                Row row = postTableObject.getRow("DCSDPAssetPostStatus");
                boolean previousDataPostStatus = (Boolean) row.get("IS_DATA_POSTED");
                if (isDataPosted) {
                    row.set("LAST_SUCCESSFUL_POST", System.currentTimeMillis());
                } else {
                    // On failure the stored LAST_SUCCESSFUL_POST is set back to itself, so the
                    // last success time survives while POSTED_TIME below still moves to now.
                    row.set("LAST_SUCCESSFUL_POST", (Long) row.get("LAST_SUCCESSFUL_POST"));
                }
                row.set("POSTED_TIME", System.currentTimeMillis());
                row.set("DATA_POST_STATUS", dataPostDescription);
                row.set("IS_DATA_POSTED", isDataPosted);
                row.set("IS_FULL_SCAN_NEEDED",isFullScanNeeded);
                if(isDiffData)
                row.set("SCAN_TYPE",0);
                else
                row.set("SCAN_TYPE",1);
                postTableObject.updateRow(row);
                per.update(postTableObject);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Row Updated in DCSDPASSETPOSTSTATUS");
            }
        } catch (Exception e) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception in addOrUpdatePostTable = " + e);
        }
    }
    /**
     * Sets SKIP_AUTHENTICATION on every row whose APPNAME is HelpDesk and saves them all in one
     * update. With no such row nothing is written; errors are logged and not rethrown.
     */
    @Override
    public void updateSkipAuthentiationValue(Boolean skipAuthentication) {
        try {
            logger.log(Level.INFO, "Updating the SKIP_AUTHENTICATION in ApplnServerSettings table");
            String baseTableName = "ApplnServerSettings";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            Column appNameColumn = Column.getColumn("ApplnServerSettings", "APPNAME");
            Criteria appNameCrit = new Criteria(appNameColumn, "HelpDesk", QueryConstants.EQUAL);
            query.setCriteria(appNameCrit);
            query.addSelectColumn(Column.getColumn("ApplnServerSettings", "*"));
            DataObject applnServerDO = DataAccess.get(query);
            if (!applnServerDO.isEmpty()) {
                Row settingsRow;
                Iterator applSettingsRows = applnServerDO.getRows(baseTableName);
                while (applSettingsRows.hasNext()) {
                    settingsRow = (Row) applSettingsRows.next();
                    settingsRow.set("SKIP_AUTHENTICATION", skipAuthentication);
                    applnServerDO.updateRow(settingsRow);
                }
                DataAccess.update(applnServerDO);
            }
        } catch (Exception ee) {
            logger.log(Level.WARNING, "Caught exception while updating the SKIP_AUTHENTICATION in ApplnServerSettings",ee);

        }
        logger.log(Level.INFO, "Updated the SKIP_AUTHENTICATION in ApplnServerSettings suceessfully");
    }
     /**
      * Adds one HelpDeskVideoDetails row for a stored video: its path, a random 15-character
      * alphanumeric id, the creation time, the file size from the file-access API and the owning
      * customer. deleteVideoFiles orders rows by CREATED_ON and subtracts VIDEO_SIZE, and
      * getVideoFileID looks up the id by path. On failure no row is added and the error is only
      * logged.
      */
     @Override
     public void updateHelpDeskVideoFileDetails(String videoFile,Long customer_id) {
        try {
            logger.log(Level.INFO, "Updating the SKIP_AUTHENTICATION in ApplnServerSettings table");
            String baseTableName = "HelpDeskVideoDetails";
            DataObject videoDO = SyMUtil.getPersistence().constructDataObject();
            Row videoRow = new Row(baseTableName);
            videoRow.set("VIDEO_PATH", videoFile);
            videoRow.set("HELPDESKVIDEO_UNIQUEID", RandomStringUtils.randomAlphanumeric(15));
            videoRow.set("CREATED_ON", System.currentTimeMillis());
            videoRow.set("VIDEO_SIZE", ApiFactory.getFileAccessAPI().getFileSize(videoFile));
            videoRow.set("CUSTOMER_ID", customer_id);
            videoDO.addRow(videoRow);
            SyMUtil.getPersistence().add(videoDO);
        } catch (Exception ee) {
            logger.log(Level.WARNING, "Caught exception while updateHelpDeskVideoFileDetails",ee);

        }
    }
     /**
      * When the HTRRequire consent for the product has status 1, saves the InvAlertRequire consent
      * as true for the given user and customer. Any other status leaves that consent unchanged;
      * errors are logged.
      */
     @Override
     public void updateInvalertConsent(String product,Long userID,Long customerID){
        try{

           Long consentId = HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("HTRRequire",product);
           int status = ConsentStatusUtil.getConsentStatus(consentId);
            if(status == 1){
              HelpDeskServerSettingsAction.getInstance().saveConsentValue(userID,true,HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("InvAlertRequire",product),customerID,product);
            }
        }catch(Exception e){
            logger.log(Level.WARNING, "Exception while updating the ivn alter consent", e);
        }
     }

       /**
        * Looks up HELPDESKVIDEO_UNIQUEID by VIDEO_PATH and returns null when the lookup throws.
        */
       @Override
       public String getVideoFileID(String videoFile) {
           String videoId=null;
        try {
           videoId = (String) DBUtil.getValueFromDB("HelpDeskVideoDetails", "VIDEO_PATH", videoFile, "HELPDESKVIDEO_UNIQUEID");
        }
        catch (Exception ee) {
            logger.log(Level.WARNING, "Caught exception while getting the video props id", ee);
        }
           return videoId;
        }

    /**
     * Reconciles the stored license type with the one the remote server reports through the
     * getVersionDetails action, acting only while the HelpDesk settings are enabled. The remote
     * call is made before that check, so it happens even when the integration is off. Any
     * exception is logged at INFO and the rest of the update is skipped.
     */
    public void updateSDPEdition(){
            try{
                String isStandard = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE_STANDARD");
                Boolean isSDPEnabled = false;
                java.util.Properties props = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getServerSettings("HelpDesk");
                String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                baseURL = baseURL+"/servlets/DCPluginServlet?action=getVersionDetails";
                Map resultMap = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getValidationResultMap(baseURL);
                String sdpLicense = (String)resultMap.get("licenseType");
                if(props!=null){
                    isSDPEnabled = (Boolean)props.get("IS_ENABLED");
                }
                if(isSDPEnabled){
                    // Stored flag false and remote reports Standard: SDP_LICENSE becomes Standard,
                    // both inventory integrations are switched off, the post-owner and
                    // asset-deletion values become none, and the asset consents are revoked and
                    // then their status details deleted.
                    if(isStandard!=null && isStandard.equalsIgnoreCase("false")){
                        if(sdpLicense!=null && sdpLicense.equalsIgnoreCase("Standard")){
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE", "Standard");
                            // Both inventory flags are read before being switched off, so the
                            // consents below are revoked only for integrations that were on.
                            boolean sdpInvEnabled=com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().isInvIntegrationMode();
                            boolean sdpMDMInvEnabled=com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().isMDMInvIntegrationMode();
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().setIntegrationMode(false,"SDP_INV_INTEGRATION");
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().setIntegrationMode(false,"SDP_MDM_INV_INTEGRATION");
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_POST_OWNER", "none");
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_MDM_POST_OWNER", "none");
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_ASSET_DEL_VALUE", "none");
                            com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_MDM_ASSET_DEL_VALUE", "none");
                            Long userID=com.adventnet.sym.server.authentication.DCCoreUserHandler.getDCSystemUserId();
                            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                            if(sdpInvEnabled){
                                PrivacySettingsUtil.saveConsentValue(userID,false,HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("ITAssetRequire","ServiceDeskPlus"),customerID);
                            }
                            if(sdpMDMInvEnabled){
                                PrivacySettingsUtil.saveConsentValue(userID,false,HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("ITMDMAssetRequire","ServiceDeskPlus"),customerID);
                            }
                            ConsentStatusUtil.deleteConsentStatusDetails(Long.valueOf(HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("ITAssetRequire","ServiceDeskPlus")));
                            ConsentStatusUtil.deleteConsentStatusDetails(Long.valueOf(HelpDeskServerSettingsAction.getInstance().consentIdForCosentName("ITMDMAssetRequire", "ServiceDeskPlus")));
                          }
                    }
                    else if(isStandard!=null && isStandard.equalsIgnoreCase("true")){
                        if(sdpLicense!=null && !sdpLicense.equalsIgnoreCase("Standard")){
                        com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SDP_LICENSE", sdpLicense);
                        }
                    }
                }
            }
            catch(Exception e){
                logger.log(Level.INFO, "Exception while updating ServiceDesk Plus License type", e);

            }

    }

        /**
         * Stores the remote build number and connectivity state. If key validation returns Invalid
         * Key, that message becomes SDP_CONNECTIVITY and the build number is still saved.
         * Otherwise a non-null build number gives reachable, and a null one gives not_reachable
         * without touching the build number. The stored key is decoded with
         * Encoder.convertFromBase before validation.
         */
        public void updateSDPbuildno(){
            try{
                String buildnumber = getBuildNumberFromSDP();
                String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                Properties props=getServerSettings("HelpDesk");
                String sdpAuthKey="";
                if(props.getProperty("AUTHENDICATION_KEY")!=null){
                sdpAuthKey=props.getProperty("AUTHENDICATION_KEY");
                sdpAuthKey=Encoder.convertFromBase(sdpAuthKey);
                }
                // validateKey returns null on success, so a valid key with a build number ends in
                // the reachable branch; a failure message other than Invalid Key is treated the
                // same way.
                String keyStatus = validateKey(baseURL+"/", sdpAuthKey);
                    if(keyStatus!=null && keyStatus.equalsIgnoreCase("Invalid Key") && sdpAuthKey!=null){
                        updateIntegrationParameter(SDP_CONNECTIVITY, keyStatus);
                        updateIntegrationParameter("SDP_BUILD_NUMBER", buildnumber);
                    }
                else if(buildnumber != null){
                    updateIntegrationParameter("SDP_BUILD_NUMBER", buildnumber);
                    updateIntegrationParameter(SDP_CONNECTIVITY, "reachable" );

                }
                else
                    updateIntegrationParameter(SDP_CONNECTIVITY, "not_reachable");
            }catch(Exception e){
                logger.log(Level.INFO, "Exception while updating integration params");

            }
        }

        /**
         * First refreshes the build number and license through methods that catch their own
         * errors. Then, for each customer linked to a HelpDeskSettings row with VIDEO_TYPE 1,
         * trims that customer's HelpDesk video folder to the row's MAX_LIMIT. The left join can
         * return settings without customers, but only the AgentSettingsToCustRel rows are
         * iterated, so those settings are skipped.
         */
        @Override
        public void DeleteHelpDeskOlderVideos(){
            try{
              updateSDPbuildno();
              updateSDPEdition();
                String tableName = "HelpDeskSettings";
                Column appNameColumn = Column.getColumn("HelpDeskSettings", "VIDEO_TYPE");
                Column settingsIDCol = Column.getColumn("HelpDeskSettings","SETTINGS_ID");
                Criteria videoTypeCrit = new Criteria(appNameColumn,"1", QueryConstants.EQUAL);
                SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
                query.addJoin(new Join(tableName, "AgentSettingsToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"}, Join.LEFT_JOIN));
                query.setCriteria(videoTypeCrit);
                query.addSelectColumn(Column.getColumn(null, "*"));
                DataObject resultDO = SyMUtil.getPersistence().get(query);
                if (!resultDO.isEmpty()) {
                    Iterator agentSettings = resultDO.getRows("AgentSettingsToCustRel");
                    while (agentSettings.hasNext()) {
                        Row agentSettingsRow = (Row) agentSettings.next();
                        logger.log(Level.FINE, "HelpdeskserverSettings row : "+agentSettingsRow);
                        Long customerId = (Long)agentSettingsRow.get("CUSTOMER_ID");
                        Long settingsID = (Long)agentSettingsRow.get("SETTINGS_ID");
                        // Finds the settings row that matches this customer link and reads its
                        // MAX_LIMIT, which deleteVideoFiles treats as gigabytes.
                        Integer vidMaintainsSize = (Integer)resultDO.getRow("HelpDeskSettings",new Criteria(settingsIDCol,settingsID,QueryConstants.EQUAL)).get("MAX_LIMIT");
                        deleteFilesOnSize(customerId,vidMaintainsSize);
                    }
                }
            } catch (Exception ee) {
            logger.log(Level.WARNING, "Caught exception while updateHelpDeskVideoFileDetails",ee);

        }
        logger.log(Level.INFO, "Updated the updateHelpDeskVideoFileDetails in  suceessfully");
        }
        /**
         * Sums the size of the HelpDesk folder under the customer's server data directory and
         * hands the total to deleteVideoFiles. Errors are caught here, so a failure in one
         * customer's folder does not stop the loop over the other customers.
         */
        private void deleteFilesOnSize(Long custId, Integer videoMaintaingSize) {
        String sourceMethod = "DeleteHelpDeskOlderVideos::deletefiles";
        try {
            String server_home = DCMetaDataUtil.getInstance().getServerDataDir(custId);
            server_home = server_home+File.separator+"HelpDesk";
              long folderSize = getFolderSize(new File(server_home));
              logger.log(Level.FINE, sourceMethod + "The total size of the folder" + folderSize);
              deleteVideoFiles(folderSize, videoMaintaingSize, custId);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, sourceMethod + "Exception Occured while Deleting video files based on size" + e);
        }
    }
     /**
      * Sums file lengths recursively through subfolders. The folder must exist: otherwise
      * listFiles returns null, and the resulting exception is caught in deleteFilesOnSize, so
      * nothing is deleted for that customer.
      */
     private long getFolderSize(File folder) {
        long totalSize = 0;
        File[] fileList = folder.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                totalSize += getFolderSize(fileList[i]);
            } else {
                totalSize += fileList[i].length();
            }
        }
        return totalSize;
    }
      /**
       * Deletes the customer's videos, oldest first, until the amount over the limit is covered. A
       * file is removed only when its recorded size fits in the remaining excess, so a larger file
       * is skipped while smaller, newer ones may still be deleted. A row is deleted only when its
       * file exists, but the excess is reduced in either case.
       */
      private void deleteVideoFiles(Long totalFileSize, Integer storageLimit, Long customerID) throws Exception {
        String sourceMethod = "Solutionutil::deleteVideoFiles";
        try {
            // The L suffixes make the product a long, so 2 GB becomes 2 × 1024³ = 2,147,483,648
            // without int overflow. With 2.5 GB used, the excess is 536,870,912 bytes.
            Long recSizeinBytes = storageLimit * 1024L * 1024L * 1024L;
            if (totalFileSize > recSizeinBytes) {
                Long sizeToDelete = (totalFileSize - recSizeinBytes);
                SelectQuery query = new SelectQueryImpl(Table.getTable("HelpDeskVideoDetails"));
                Criteria criteria = new Criteria(Column.getColumn("HelpDeskVideoDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                query.addSelectColumn(Column.getColumn(null, "*"));
                query.addSortColumn(new SortColumn("HelpDeskVideoDetails", "CREATED_ON", true));
                query.setCriteria(criteria);
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                logger.log(Level.FINE, sourceMethod + " -> DataObejct " + dataObject);
                Iterator rows = dataObject.getRows("HelpDeskVideoDetails");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    logger.log(Level.FINE, sourceMethod + " -> Row of HelpDeskVideoDetails" + row);
                    Long fileSize = (Long) row.get("VIDEO_SIZE");
                    String filePath = (String) row.get("VIDEO_PATH");
                    if (sizeToDelete >= fileSize) {
                        boolean isExist=ApiFactory.getFileAccessAPI().isFileExists(filePath);
                        if(isExist){
                        ApiFactory.getFileAccessAPI().deleteFile(filePath);
                        DataAccess.delete(row);
                        }
                        sizeToDelete = sizeToDelete - fileSize;
                    }
                   logger.log(Level.FINE, sourceMethod + " -> Remaining size to be deleted "+sizeToDelete);
                }
            }

        }
        catch (Exception e) {
          logger.log(Level.WARNING, "Exception while deleting VideoFiles : "+e);
        }
    }

       /**
        * Returns true only when DataObject.size reports -1 for ApplnServerSettings after a query
        * for appname that ignores case. A DataAccessException is logged and the app is treated as
        * not new.
        */
       @Override
       public boolean isProductNew(String appname){
           boolean isFirstTime =false;
           DataObject dataobject = null;
          try{
            String tableName = "ApplnServerSettings";
            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            Column appNameColumn = Column.getColumn("ApplnServerSettings", "APPNAME");
            Criteria criteria = new Criteria(appNameColumn, appname, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("ApplnServerSettings", "*"));
            dataobject = DataAccess.get(query);
            if(dataobject.size(tableName) ==-1){
                isFirstTime = true;
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception while check for Product appears first time ,"+e);
        }
           return isFirstTime;
    }

       /**
        * Builds the UI list of integrated apps, each entry holding APPNAME, PROTOCOL and a
        * settings-page link. At most one of HelpDesk, HelpDeskOD and AssetExplorer is listed,
        * tried in that order, and only when its IS_ENABLED is Boolean TRUE. An entry is added for
        * each credentials table that holds any row. An exception stops further entries but keeps
        * the ones already added.
        */
       @Override
       public JSONArray getIntegratedAppsProtocol() {
           JSONArray integrationProps = new JSONArray();

        try {
            Properties props=com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getServerSettings("HelpDesk");
            Boolean isSDPEnabled = false;
            Boolean isSDPODEnabled = false;
            Boolean isAEnabled = false;
            String appName = null;
            JSONObject integrationValueProps = new JSONObject();
            if (props != null) {
                // Boolean.TRUE.equals treats a missing or null IS_ENABLED as disabled instead of
                // throwing.
                isSDPEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                if (isSDPEnabled) {
                    integrationValueProps.put("APPNAME", "HelpDesk");
                    integrationValueProps.put("PROTOCOL",props.getProperty("PROTOCOL"));
                    integrationValueProps.put("URL_LINK","helpDeskServerSettings.do?actionToCall=showServerSettingsPage");
                    integrationProps.put(integrationValueProps);
                }

            }
            // The HelpDeskOD row is read only when the HelpDesk row is absent or disabled.
            if (!isSDPEnabled) {
                props=com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
                if (props != null) {
                    isSDPODEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                    if (isSDPODEnabled) {
                        integrationValueProps.put("APPNAME", "HelpDeskOD");
                        integrationValueProps.put("PROTOCOL",props.getProperty("PROTOCOL"));
                        integrationValueProps.put("URL_LINK", "helpDeskServerSettings.do?actionToCall=showServerSettingsPage");

                        integrationProps.put(integrationValueProps);
                    }
                }
            }
            // AssetExplorer is checked only when neither help-desk row is enabled.
            if (!isSDPEnabled && !isSDPODEnabled) {
                props=com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getServerSettings("AssetExplorer");
                if (props != null) {
                    isAEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
                    if (isAEnabled) {
                        integrationValueProps.put("APPNAME", "AssetExplorer");
                        integrationValueProps.put("PROTOCOL",props.getProperty("PROTOCOL"));
                        integrationValueProps.put("URL_LINK", "helpDeskServerSettings.do?actionToCall=showServerSettingsPage");
                        integrationProps.put(integrationValueProps);
                    }
                }
            }
            DataObject dataObject = DataAccess.get("ServiceNowCredentials",(Criteria)null);
            if(dataObject != null && !dataObject.isEmpty()){
            // A new JSONObject is needed here because the array holds the earlier object itself;
            // reusing it would overwrite the entry already added.
            integrationValueProps = new JSONObject();
                integrationValueProps.put("URL_LINK","serviceNowSettings.do?actionToCall=showSettingsPage");
                integrationValueProps.put("PROTOCOL","HTTPS");
                integrationValueProps.put("APPNAME","ServiceNow");
            integrationProps.put(integrationValueProps);
            }
            DataObject dataObj = DataAccess.get("JiraCredentials",(Criteria)null);
            if(dataObj!= null && !dataObj.isEmpty()){
                Row row = dataObj.getRow("JiraCredentials");
            integrationValueProps = new JSONObject();
                integrationValueProps.put("URL_LINK","jiraSettings.do?actionToCall=showJiraSettingsPage");
                String url =(String) row.get("JIRA_URL");
                integrationValueProps.put("APPNAME","Jira");
                // The protocol is inferred from the stored URL text: any URL containing https is
                // HTTPS, while a null URL or one without it is HTTP.
                if(url!= null && url.contains("https"))
                integrationValueProps.put("PROTOCOL","HTTPS");
                else
                integrationValueProps.put("PROTOCOL","HTTP");
                integrationProps.put(integrationValueProps);
            }
        }catch(Exception e) {
          logger.log(Level.WARNING, "Exception while getting the intergated product details",e);
        }
           return integrationProps;
    }
}
