/*
 * Builds and reads the database rows behind configuration collections, and drives the
 * target-selection screens of the configuration pages. Form data from the MULTIPLE_CONFIG and
 * VALIDATION_LOGIC dynamic forms flows through createCollectionDO, getValLogicType and
 * constructConfigProps into a property bundle that ConfigRequestHandler.handleRequest persists
 * under a numeric command. getIncludeProperties, getExcludeValue and getConfiguredCollection turn
 * stored filter and collection rows back into display strings and tables. Request attributes are
 * the shared state between the screen helpers: setRBCASettingsForTechnician sets the role and
 * mapping flags that setServerEnvironmentObj and the two-argument setServerEnvObjects read, and
 * getServerPropFromDB and getLatestTarget read the SOMObject map that the setServerEnvObjects
 * variants store. The remaining helpers build file-system paths, copy file/folder source rows,
 * clean old temp files and keep test-group patch rows in step.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.DynaActionForm;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import java.security.Principal;
import java.util.Set;
import javax.servlet.http.HttpSession;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.File;
import java.util.HashMap;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import java.util.Collections;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;

/**
 * Helpers that turn filter rows into display strings and properties, and set request attributes
 * that decide which target and exclude options the configuration page shows.
 *
 * Builds the target and collection settings for configuration screens from request parameters,
 * request attributes and the form. The methods log and swallow their own failures, except
 * constructConfigProps.
 */
public class ConfigurationUtil {

    /**
     * Three loggers are used: out for general tracing, actionLogger for patch and test-group
     * deployment notes, and configActionLog for the collection details recorded while
     * constructConfigProps runs.
     */
    private static Logger out = Logger.getLogger("ConfigLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
    /**
     * Created on the first getInstance call and reused afterwards; the class has no instance
     * fields, so any instance behaves the same as any other.
     */
    private static ConfigurationUtil configUtil = null;
    /**
     * Demo-mode flag read once when the class loads and held as the string "true" or "false",
     * which persistAndDeployConfig copies into the isDemoMode request attribute.
     */
    private static String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
    
    /**
     * Browser type codes 1 to 15; the same numbers appear as strings in getBrowserConstants and as
     * the browser argument whose switch in getValueList picks a lookup.
     */
    static final  int ADMIN_USER = 1;
    static final  int EXCHANGE_SERVER = 2;
    static final  int INACTIVE_USER= 3;
    static final  int COMPUTER= 4;
    static final  int USER = 5;
    static final  int GROUP = 6;
    static final  int ORGANIZATIONAL_UNIT = 7;
    static final  int DOMAIN = 8;
    static final  int SITE = 9;
    static final  int WORKGROUP = 10;
    static final  int WORKGROUP_COMPUTER = 11;
    static final  int RDS_COMPUTER = 12;
    static final  int CUSTOM_GROUP = 13;
    static final  int ALL_COMPUTERS = 14;
    static final  int BRANCH = 15;
    
    /**
     * Private, so callers obtain the shared instance through getInstance.
     */
    private ConfigurationUtil() {}
    
    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static ConfigurationUtil getInstance()
    {
        if(configUtil == null)
        {
            configUtil = new ConfigurationUtil();
        }
        return configUtil;
    }
    
    /**
     * Builds, without saving, one DataObject for a new collection: Collection, CollectionStatus,
     * CollectionVersion, CollSchExecution, CollnActivePeriod and CollectionRWStatus rows always,
     * plus ContDeployEnabledCollns, CollnToCustomerRel and a retry row when the form asks for
     * them. Every dependent row copies COLLECTION_ID from the unsaved Collection row rather than
     * from a stored value, so the rows stay tied together inside the one DataObject.
     */
    public DataObject createCollectionDO(DynaActionForm multipleConfigForm, int status) throws SyMException 
    {

        // Collection type defaults to 2 and becomes 1 only when CONFIG_TYPE equals "Computer"
        // ignoring case; "User" or any other value keeps 2.
        int collectionType = 2;
        String description = "--";
        Integer applyAlways = null;
        Long customerID = null;
        Properties collectionRetryProps = null;
        
        //Setting description, if description text box is empty.
        description=(String)multipleConfigForm.get("DESCRIPTION");
        // A blank or whitespace-only description is stored as "--"; DESCRIPTION must be non-null,
        // since trim is called on it.
        if (description.trim().equals("")) 
        {
            description = "--";
        }
        
        if ( ((String)multipleConfigForm.get("CONFIG_TYPE")).equalsIgnoreCase("Computer") )
        {
            collectionType = 1;
        }
        // IsTargetBasedConfig is unboxed, so the form must set it; when true, APPLY_ALWAYS is read
        // here so that a target-based collection gets an APPLY_TYPE even when it is not a config
        // collection.
        Boolean isTargetBasedConfig = (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
        
        if(isTargetBasedConfig){
         applyAlways = (Integer)multipleConfigForm.get("APPLY_ALWAYS");
        }
        out.log(Level.FINEST, "Configuration Type found {0}", new Object[]{collectionType});
        // One timestamp serves CREATION_TIME, MODIFIED_TIME and, divided by 1000, the three
        // version fields, so a new collection's times agree exactly.
        long time = System.currentTimeMillis();

        Row collectionRow = new Row("Collection");
        collectionRow.set("COLLECTION_NAME",multipleConfigForm.get("LABEL"));
        collectionRow.set("CREATION_TIME",time);
        collectionRow.set("MODIFIED_TIME",time);
        collectionRow.set("IS_SINGLE_CONFIG",multipleConfigForm.get("IS_SINGLE_CONFIG"));
        collectionRow.set("IS_CONFIG_COLLECTION",multipleConfigForm.get("IS_CONFIG_COLLECTION"));
        collectionRow.set("DESCRIPTION",description);
        collectionRow.set("COLLECTION_TYPE", collectionType);
        Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
        collectionRow.set("PLATFORM_ID", platFormID);
        
        // IS_CONFIG_COLLECTION defaults to true when absent and IS_REPWINDOW_ENABLED to false; the
        // defaulted value later overwrites the raw one copied onto the row above.
        Boolean isConfigCollection = (Boolean)multipleConfigForm.get("IS_CONFIG_COLLECTION");
        Boolean isRWCollection = (Boolean)multipleConfigForm.get("IS_REPWINDOW_ENABLED");
        if(isConfigCollection == null)
        {
            isConfigCollection = true;
        }
        String configName = "";
        
        // CURRENT_CONFIG must be non-null, because it is compared with the automatic patch
        // deployment names below.
        configName = (String)multipleConfigForm.get("CURRENT_CONFIG");       
        if(isRWCollection == null)
        {
            isRWCollection = false;
        }
        
        collectionRow.set("IS_CONFIG_COLLECTION",isConfigCollection);
        
        /**
        * Setting the value for SHOW_IN_VIEW field.
        * It is TRUE by default and set to FALSE for user defined templates,
        * service desk pre/post collections and target based configurations.
        */
        Boolean toShowInView = Boolean.TRUE;

        //For USER Template related collection
        Boolean isUserDefTemplate = (Boolean)multipleConfigForm.get("IS_USERDEF_TEMPLATE");
        //For Service Desk pre/post collection
        Boolean isSDPrePostColln = (Boolean)multipleConfigForm.get("IS_SDPREPOST_COLLECTION");
        // All three flags are unboxed, so each must be set on the form; any one of them being true
        // hides the collection from views.
        if(isUserDefTemplate || isSDPrePostColln || isTargetBasedConfig)
        {
            toShowInView = Boolean.FALSE;
        }
        collectionRow.set("SHOW_IN_VIEW",toShowInView);
        // Retry settings are gathered for every config collection and also for the three automatic
        // patch deployment configs even when they are not config collections; APPLY_ALWAYS is read
        // again here and replaces the value taken for target-based configs.
        if( isConfigCollection || configName.equals("AUTO_PATCH_DEPLOY") || configName.equals("AUTO_MAC_PATCH_DEPLOY") || 
            configName.equals("AUTO_LINUX_PATCH_DEPLOY") )
        {
            applyAlways = (Integer)multipleConfigForm.get("APPLY_ALWAYS");

            // The form's retry fields are copied unchanged into the property set that
            // CollectionUtil.constructCollectionRetryRow reads below, together with the collection
            // id, the collection flag and the config name.
            collectionRetryProps = new Properties();
            collectionRetryProps.put("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));
            collectionRetryProps.put("IS_CONFIG_COLLECTION",isConfigCollection);
            collectionRetryProps.put("configName",configName);
            collectionRetryProps.put("APPLY_ALWAYS",applyAlways);
            collectionRetryProps.put("ENABLE_RETRY",(Boolean)multipleConfigForm.get("ENABLE_RETRY"));
            collectionRetryProps.put("NO_OF_RETRIES",(Integer)multipleConfigForm.get("NO_OF_RETRIES"));
            collectionRetryProps.put("ENABLE_REFRESH_MIN_RETRY",(Boolean)multipleConfigForm.get("ENABLE_REFRESH_MIN_RETRY"));
            collectionRetryProps.put("REFRESH_MIN_RETRY",(Integer)multipleConfigForm.get("REFRESH_MIN_RETRY"));
            collectionRetryProps.put("ENABLE_LOGON_STARTUP_MIN_RETRY",(Boolean)multipleConfigForm.get("ENABLE_LOGON_STARTUP_MIN_RETRY"));
            collectionRetryProps.put("LOGON_STARTUP_MIN_RETRY",(Integer)multipleConfigForm.get("LOGON_STARTUP_MIN_RETRY"));
            
        }
        // APPLY_TYPE stays unset when neither branch above supplied a value, that is for a
        // non-target-based, non-collection config that is not an automatic patch deployment.
        if(applyAlways != null)
        {
            collectionRow.set("APPLY_TYPE", applyAlways);
        }
        customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");

        out.log(Level.FINEST, "Collection row constructed...");
                    
        Row collectionStatus = new Row("CollectionStatus");
        collectionStatus.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));        
        collectionStatus.set("STATUS", status);
        out.log(Level.FINEST, "CollectionStatus row constructed...");
        
        Row collnVersionData = new Row("CollectionVersion");
        collnVersionData.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        // The version fields hold the creation time in whole seconds as an int; for example
        // 12345678 ms gives 12345 for VERSION, TARGET_VERSION and RESET_VERSION alike.
        Long versionTime = time/1000;
        collnVersionData.set("VERSION", versionTime.intValue());
        collnVersionData.set("TARGET_VERSION", versionTime.intValue());
        collnVersionData.set("RESET_VERSION", versionTime.intValue());
        out.log(Level.INFO, "DBG:: CollectionVersion row constructed!");


        Row schExecutionRow = new Row("CollSchExecution");
        schExecutionRow.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));    
        // EXECUTION_OPTION falls back to 3 when the form leaves it null.
        Integer executionOpt = (Integer)multipleConfigForm.get("EXECUTION_OPTION");
        if(executionOpt != null){
        schExecutionRow.set("EXECUTION_OPTION", executionOpt);   
        }else{
        schExecutionRow.set("EXECUTION_OPTION", 3);   
        } 
        
       Row collnTimePeriodRow = new Row("CollnActivePeriod");
       collnTimePeriodRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));

        /*START_TIME and END_TIME are set to -1 when no install-after
        date or expiry date is given*/
        if((Boolean)multipleConfigForm.get("INS_AFTER_ENABLED")) 
        {
            // Date and time fields are joined with a space and must match "yyyy-MM-dd HH:mm";
            // DateTime.dateInLong returns milliseconds, which are stored as seconds in START_TIME.
            String datetime=(String)multipleConfigForm.get("INS_AFTER_DATE")+" "+(String)multipleConfigForm.get("INS_AFTER_TIME");
            long dattim=DateTime.dateInLong(datetime,"yyyy-MM-dd HH:mm");
            dattim = dattim/1000;
            collnTimePeriodRow.set("START_TIME",dattim);
        } else 
        {
            collnTimePeriodRow.set("START_TIME",-1);
        }
        // Expiry comes from one of two form layouts: split date and time fields, or, when
        // TASK_EXPIRY_ENABLED is set instead, one EXPIRY_DATE string in "MM/dd/yyyy, HH:mm". The
        // first enabled flag wins, and each flag reached must be non-null because it is unboxed.
        if ((Boolean)multipleConfigForm.get("EXPIRY_ENABLED"))
        {
            String expirydatetime =(String)multipleConfigForm.get("EXPIRY_DATE")+" "+(String)multipleConfigForm.get("EXPIRY_TIME");
            long expdattim=DateTime.dateInLong(expirydatetime,"yyyy-MM-dd HH:mm");
            expdattim = expdattim/1000;
            collnTimePeriodRow.set("END_TIME",expdattim);
        } else if ((Boolean)multipleConfigForm.get("TASK_EXPIRY_ENABLED")) {
            String expirydatetime =(String)multipleConfigForm.get("EXPIRY_DATE");
            long expdattim=DateTime.dateInLong(expirydatetime,"MM/dd/yyyy, HH:mm");
            expdattim = expdattim/1000;
            collnTimePeriodRow.set("END_TIME",expdattim);
        } else{
            collnTimePeriodRow.set("END_TIME",-1);
        }
        
        // The customer relation row is created in every case but filled and added to the
        // DataObject only when CUSTOMER_ID is present.
        Row collnToCustomer = new Row("CollnToCustomerRel");
        if(customerID != null) {
            collnToCustomer.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnToCustomer.set("CUSTOMER_ID", customerID);
            out.log(Level.FINEST, "CollnToCustomerRel row constructed...");
        }
        
        Row rwCollnRow = new Row("CollectionRWStatus");
        rwCollnRow.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));        
        rwCollnRow.set("IS_REPWINDOW_ENABLED", isRWCollection);   
        
        // CONTINUE_DEPLOYMENT is unboxed and must be set on the form; only the value 1 adds a
        // ContDeployEnabledCollns row for the collection.
        int continue_deployment = (Integer)multipleConfigForm.get("CONTINUE_DEPLOYMENT");
        Row contDeployEnabledCollns = new Row("ContDeployEnabledCollns");

        try {
            // The Collection row is added first, followed by the rows that carry its
            // COLLECTION_ID.
            DataObject collectionDO = DataAccess.constructDataObject();
            collectionDO.addRow(collectionRow);
            collectionDO.addRow(collectionStatus);
            collectionDO.addRow(collnVersionData);
            collectionDO.addRow(schExecutionRow);            
            collectionDO.addRow(collnTimePeriodRow);
            collectionDO.addRow(rwCollnRow);
            if(continue_deployment == 1)
            {
                contDeployEnabledCollns.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));
                collectionDO.addRow(contDeployEnabledCollns);
            }
            if(customerID != null) {
                collectionDO.addRow(collnToCustomer);
            }
            if(collectionRetryProps != null){

                // constructCollectionRetryRow may return null, in which case the collection
                // DataObject is returned without a retry row.
                Row collectionRetry = CollectionUtil.constructCollectionRetryRow(null,collectionRetryProps);
                if(collectionRetry != null){
                    collectionDO.addRow(collectionRetry);
                }
            }
            return collectionDO;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing Collection instance.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Builds the unsaved ConfigData and ConfigDataStatus pair for one configuration from a
     * property set holding the MULTIPLE_CONFIG form, the integer status and the integer CONFIG_ID;
     * the description and type rules match those of createCollectionDO.
     */
    public DataObject createConfigDataDO(Properties configProps) throws SyMException 
    {
        
        String description = "--";
        int configType = 2;
        DynaActionForm multipleConfigForm = (DynaActionForm)configProps.get("MULTIPLE_CONFIG");
        // status and CONFIG_ID are unboxed, so both keys must be present in configProps.
        int status = (Integer) configProps.get("status");
        int configID = (Integer)configProps.get("CONFIG_ID");
        
        description = (String) multipleConfigForm.get("DESCRIPTION");

        if (description.trim().equals("")) 
        {
           description = "--";
        }
        
        if ( ((String) multipleConfigForm.get("CONFIG_TYPE")).equalsIgnoreCase("Computer") )
        {
            configType = 1;
        }

       
        out.log(Level.FINEST, "Configuration Type found {0}", new Object[]{configType});
        long time = System.currentTimeMillis();

        //Making the ConfigData Row       
        Row configDataRow = new Row("ConfigData");
        configDataRow.set("CONFIG_ID",configID);
        configDataRow.set("LABEL",multipleConfigForm.get("LABEL"));
        configDataRow.set("CREATION_TIME",time);
        configDataRow.set("MODIFIED_TIME",time);        
        configDataRow.set("DESCRIPTION",description);
        configDataRow.set("CONFIG_TYPE", configType);

        out.log(Level.FINEST, "ConfigData Row constructed...");
        
        //Making the ConfigDataStatus Row
        Row configDataStatusRow = new Row("ConfigDataStatus");

        //CONFIG_DATA_ID is taken from the ConfigData Row
        configDataStatusRow.set("CONFIG_DATA_ID", configDataRow.get("CONFIG_DATA_ID"));
        configDataStatusRow.set("CONFIG_STATUS", status);

        out.log(Level.FINEST, "ConfigDataStatus Row constructed...");
        
        try {
            DataObject configDO = DataAccess.constructDataObject();
            configDO.addRow(configDataRow);
            configDO.addRow(configDataStatusRow);
            return configDO;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing ConfigData instance.", ex);
            throw new SyMException(1001, ex); 
        }
    }  

    /**
     * Overload with no user, domain or customer restriction; it passes nulls, which leave those
     * conditions out of the criteria.
     */
    public SelectQuery getSelectQueryForCollectionList(String configStatus, 
            String configName, 
            String configType, 
            String configCategory) {
        return getSelectQueryForCollectionList(configStatus, configName, configType, 
            configCategory, null, null, null);
    }
    
    /**
     * Builds the collection list query. Inner joins require each listed collection to have a
     * status, a user mapping, a config data link, its configuration and configuration parameters;
     * the owner user, filter and customer tables are left joins, so a missing row there does not
     * drop the collection. The customer join is added only for a non-null customerId, because only
     * then does setCriteriaForSelectQuery refer to CollnToCustomerRel.
     */
    public SelectQuery getSelectQueryForCollectionList(String configStatus, 
            String configName, 
            String configType, 
            String configCategory, Long userID, String domainName, Long customerId) {
        
        String baseTableName = "ConfigStatusDefn";
        Table baseTable = Table.getTable(baseTableName);
        
        SelectQuery query = new SelectQueryImpl(baseTable);
        
        //Join the status table
        query.addJoin(new Join(baseTableName, "CollectionStatus", 
               new String[] {"STATUS_ID"}, new String[] {"STATUS"}, Join.INNER_JOIN));       
        query.addJoin(new Join("CollectionStatus", "Collection", 
                new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));  
        query.addJoin(new Join("Collection", "DCUsersCollectionMapping", 
               new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DCUsersCollectionMapping", "CfgDataToCollection", 
               new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, 
            new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "Configuration", new String[] {"CONFIG_ID"},
            new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Configuration", "ConfigurationParams", new String[] {"CONFIG_ID"},
            new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addJoin((new Join("DCUsersCollectionMapping", "AaaUser", 
                                new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN)));
        query.addJoin(new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("FilterToCollection","Filter", new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
        if(customerId != null) {
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        }
        setCriteriaForSelectQuery(query, configStatus, configName, configType,configCategory, userID, domainName, customerId);
        
        // Distinct rows are requested because one collection can match through several joined
        // filter or configuration rows.
        query.setDistinct(true);

        return query;
    }
    
    /**
     * Sets criteria to select query for configuration list.
     */
    public void setCriteriaForSelectQuery(SelectQuery query,
                    String configStatus, 
                    String configName,
                    String configType,
                    String configCategory)  
    {   
        setCriteriaForSelectQuery(query, configStatus, configName, configType, configCategory, null, null, null);
    }
        
    /**
     * Sets criteria to select query for configuration list.
     */
    public void setCriteriaForSelectQuery(SelectQuery query, 
                            String configStatus, 
                            String configName,
                            String configType,
                            String configCategory,
                            Long userID,
                            String domainName,
                            Long customerId)  
    {

        // Every list query keeps only config collections in COLLECTION_STATE 0 and only the
        // CfgDataToCollection link with ORDER_OF_EXECUTION 0, so each collection is reached
        // through its first configuration.
        Column column = Column.getColumn("Collection", "IS_CONFIG_COLLECTION");        
        Criteria criteria = new Criteria(column, Boolean.TRUE, QueryConstants.EQUAL);

        Integer state = Integer.valueOf(0);
        Criteria stateCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), state, QueryConstants.EQUAL);
        criteria = criteria.and(stateCrit);

        column = Column.getColumn("CfgDataToCollection", "ORDER_OF_EXECUTION");
        stateCrit = new Criteria(column, 0, QueryConstants.EQUAL);
        criteria = criteria.and(stateCrit);

        Criteria statusCriteria = null;            
        column = Column.getColumn("CollectionStatus", "STATUS");

        // A status filter name maps to one or two STATUS values: InProgress to 3 or 10,
        // NotYetDeployed to 1 or 9, Executed to 4 or 11, Deployed to 2 and Suspended to 5; an
        // unknown name adds no status condition at all.
        if(configStatus != null && !configStatus.equals("")) 
        {                
            if(configStatus.equals("InProgress")) 
            {                                   
                statusCriteria = new Criteria(column, 3, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.or(new Criteria(column, 10, QueryConstants.EQUAL));                    
            } else if(configStatus.equals("NotYetDeployed")) {                    
                statusCriteria = new Criteria(column, 1, QueryConstants.EQUAL);                                    
                statusCriteria = statusCriteria.or(new Criteria(column, 9, QueryConstants.EQUAL));
            } else if(configStatus.equals("Executed")) {                                    
                statusCriteria = new Criteria(column, 4, QueryConstants.EQUAL);                                    
                statusCriteria = statusCriteria.or(new Criteria(column, 11, QueryConstants.EQUAL));
            } else if(configStatus.equals("Deployed")) {                    
                statusCriteria = new Criteria(column, 2, QueryConstants.EQUAL);                                    
            } else if(configStatus.equals("Suspended")) {                    
                statusCriteria = new Criteria(column, 5, QueryConstants.EQUAL);                                    
            }
        }
        if(statusCriteria != null) {                
            criteria = criteria.and(statusCriteria);
        }
            
        // Apply Filter on Search Text
        if(configName != null && !configName.equals("")) 
        {                                       
            // Search text is matched as a LIKE pattern against either the collection name or the
            // configuration label, so a hit on either field keeps the collection.
            column = Column.getColumn("Collection", "COLLECTION_NAME");
            configName = "*"+configName+"*";
            Criteria crit = new Criteria(column, configName, QueryConstants.LIKE, false);

            column = Column.getColumn("ConfigurationParams", "LABEL");
            configName = "*"+configName+"*";
            crit = crit.or(new Criteria(column, configName, QueryConstants.LIKE, false));

            criteria = criteria.and(crit);
        }
        
        // configType "Computer" filters CONFIG_TYPE 1; any other non-empty value filters
        // CONFIG_TYPE 2.
        if(configType != null && !configType.equals("")) {
        
            column = Column.getColumn("ConfigData", "CONFIG_TYPE");
            Integer configTypeInt = Integer.valueOf(2); // User
            if(configType.equals("Computer")) {                
                configTypeInt = Integer.valueOf(1);                
            }
            
            criteria = criteria.and(new Criteria(column, configTypeInt, QueryConstants.LIKE));
        }                         
        
        // Category is a LIKE match on CONFIG_NAME with "*" on both sides, so any configuration
        // name containing the text matches.
        if(configCategory != null && !configCategory.equals("")) {       

            column = Column.getColumn("Configuration", "CONFIG_NAME");            
            configCategory = "*"+configCategory+"*";
            criteria = criteria.and(new Criteria(column, configCategory, QueryConstants.LIKE));
        }               
        
        // A non-null user id keeps only collections mapped to that DC user.
        if(userID != null) {                                
            column = Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
            criteria = criteria.and(new Criteria(column, userID, QueryConstants.EQUAL));
        }     
        
        // A null domain or the literal "All" leaves out the domain condition; otherwise the
        // collection's filter must name that NetBIOS domain, which the Filter left join makes
        // available.
        if(domainName != null && !domainName.equals("All")) {                                
            Criteria domainCriteria = new Criteria(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
            criteria = criteria.and(domainCriteria);
        }
        // Needs the CollnToCustomerRel join that getSelectQueryForCollectionList adds only for a
        // non-null customerId; callers of the public overload that pass a customer id must add
        // that join themselves.
        if(customerId != null) {                                
            Criteria customerCriteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(customerCriteria);
        }
         
        query.setCriteria(criteria);
    }
    
    /**
     * Collects one collection's display details into a Hashtable for the view pages: names, flags,
     * formatted times, retry settings, status label and image, the parameters of each
     * configuration, the reboot flag, and the owner and modifier names. An empty DataObject yields
     * an empty table and a warning rather than an error.
     */
    public Hashtable getConfiguredCollection(final Long collectionID) throws Exception {
        try {
            final Hashtable hash = new Hashtable();
            final DataObject collectionDO = ViewDataProvider.getCollectionDetails(collectionID);
            if (!collectionDO.isEmpty()) {
                final Row collectionRow = collectionDO.getRow("Collection");
                final Integer applyAlways = (Integer)collectionRow.get("APPLY_TYPE");
                final Boolean isSingleConfig = (Boolean)collectionRow.get("IS_SINGLE_CONFIG");
                hash.put("collectionID", collectionID);
                hash.put("collectionName", collectionRow.get("COLLECTION_NAME").toString());
                hash.put("isSingleConfig", isSingleConfig);
                hash.put("applyAlways", applyAlways);
                hash.put("platFormID", collectionRow.get("PLATFORM_ID"));
                hash.put("collection_state", collectionRow.get("COLLECTION_STATE"));
                Long time = (Long)collectionRow.get("MODIFIED_TIME");
                hash.put("modifiedTime", Utils.getEventTime(time));
                time = (Long)collectionRow.get("CREATION_TIME");
                hash.put("createdTime", Utils.getEventTime(time));
                String description =(String) collectionRow.get("DESCRIPTION");
                hash.put("description", description);
                Integer state = (Integer) collectionRow.get("COLLECTION_STATE");
                hash.put("state", state);
                // Retry keys appear only when a retry row exists. When retry is off, or APPLY_TYPE
                // is 2, both minimum-retry switches are reported false; otherwise both are true,
                // and the stored minute values are copied as they are.
                if(collectionDO.containsTable("CollectionRetry")){
                Row collectionRetryRow = collectionDO.getRow("CollectionRetry");
                
                if(collectionRetryRow!=null){
                	Boolean enableRetry = (Boolean) collectionRetryRow.get("ENABLE_RETRY");
                	hash.put("enableRetry", enableRetry);
                	hash.put("noOfRetries", collectionRetryRow.get("NO_OF_RETRIES"));
                	if(!enableRetry){
                		hash.put("ENABLE_REFRESH_MIN_RETRY", false);
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                	}
                	else if(applyAlways.intValue() == 2){
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                		hash.put("ENABLE_REFRESH_MIN_RETRY", false);
                	}
                	else {
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", true);
                		hash.put("ENABLE_REFRESH_MIN_RETRY", true);
                	}
                	hash.put("REFRESH_MIN_RETRY", collectionRetryRow.get("REFRESH_MIN_RETRY"));
                	hash.put("LOGON_STARTUP_MIN_RETRY", collectionRetryRow.get("LOGON_STARTUP_MIN_RETRY"));
                }
                }
                // The CollectionStatus row is picked by a pattern row carrying only this
                // collection's id.
                Row criteriaRow = new Row("CollectionStatus");
                criteriaRow.set("COLLECTION_ID", collectionID);
                final Row collectionStatusRow = collectionDO.getRow("CollectionStatus", criteriaRow);
                // StatusUtil turns the stored status number into a label key, translated through
                // I18N, plus a status name and an image name for the page.
                final Properties statusProps = StatusUtil.getStatusProps((Integer) collectionStatusRow.get("STATUS"));
                hash.put("collectionStatus", I18N.getMsg(statusProps.get("LABEL").toString(), new Object[0]));
                hash.put("collectionStatusName", statusProps.get("STATUS_NAME"));
                hash.put("collectionStatusImage", statusProps.get("IMAGE_NAME"));
                final Column column = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
                final Criteria criteria = new Criteria(column, collectionID, QueryConstants.EQUAL);
                final Iterator cfgDataToCollection = collectionDO.getRows("CfgDataToCollection", criteria);

                // configList gets one parameter set per configuration linked to the collection;
                // configType ends up as the type of the last configuration read.
                Vector configVector = new Vector();
                while (cfgDataToCollection.hasNext()) {
                    final Row cfgDataToCollectionRow = (Row)cfgDataToCollection.next();
                    criteriaRow = new Row("ConfigData");
                    criteriaRow.set("CONFIG_DATA_ID", cfgDataToCollectionRow.get("CONFIG_DATA_ID"));
                    final Row configDataRow = collectionDO.getRow("ConfigData", criteriaRow);
                    hash.put("configType", configDataRow.get("CONFIG_TYPE"));
                    final Properties cfgParams = ConfigUtil.getConfigurationParams((Integer) configDataRow.get("CONFIG_ID"));
                    configVector.add(cfgParams);
                }
                hash.put("configList", configVector);
                // For a single-config collection the default retry values come from the first
                // entry of configList; isSingleConfig must be non-null and the list non-empty for
                // this step.
                if (isSingleConfig) {
                    final Properties cfgParams = (Properties) configVector.get(0);
                    hash.put("defaultRetryEnable", cfgParams.get("DEFAULT_RETRY_ENABLE"));
                    hash.put("defaultRetryCount", cfgParams.get("DEFAULT_RETRY_COUNT"));
                }
                // IsConfigDataID is set to "YES" only when a StatusUnavailableConfig row came back
                // with the collection; otherwise the key is absent.
                final Row statRow = collectionDO.getRow("StatusUnavailableConfig");
                if (statRow != null) {
                    hash.put("IsConfigDataID", "YES");
                }
              
                final Row rebootRow=collectionDO.getRow("SystemToolCfgOptions");
               if(rebootRow!=null)
               {
            	   // REBOOT_FLAG 1 maps to "Yes" and any other value to "No"; without a
            	   // SystemToolCfgOptions row the key is absent.
            	   int rebootValue=(Integer) rebootRow.get("REBOOT_FLAG");
            	   if(rebootValue==1)
            	   {
            		   hash.put("REBOOT_CLIENT_COMPUTERS", "Yes");
            	   }
            	   else
            	   {
            		   hash.put("REBOOT_CLIENT_COMPUTERS", "No");
            	   }
               }
               
               // The owner name is the FIRST_NAME of the AaaUser row; a collection without one
               // only logs and leaves ownerName unset.
               final Row userRow = collectionDO.getRow("AaaUser");
               if(userRow!=null)
               {
            	   String userName=(String)userRow.get("FIRST_NAME");
                  hash.put("ownerName", userName);
               }
               else
               {
            	   ConfigurationUtil.out.log(Level.INFO, "User Row is empty for collection with collectionId : "+ collectionID);
               }
               
               // The modifier name comes from a separate lookup; a null result leaves
               // modifiedUserName unset and is only logged.
               String modifiedUser=CollectionUtil.getModifiedByUserName(collectionID);
               if(modifiedUser!=null)
               {
            	   hash.put("modifiedUserName", modifiedUser);
               }
               else
               {
            	   ConfigurationUtil.out.log(Level.INFO,"Modified User column is empty for collection with collectionId : "+collectionID);
               }
            }
            else {
                ConfigurationUtil.out.log(Level.WARNING, "DataObject for collection ID: " + collectionID + " is empty!!");
            }
            return hash;
        }
        catch (DataAccessException ex) {
            ConfigurationUtil.out.log(Level.WARNING, "Caught exception while getting collection details.", (Throwable)ex);
            throw new SyMException(1001, (Throwable)ex);
        }
    }
    
    
    /**
     * Turns one VALIDATION_LOGIC form into the ordered list of FilterComponents for a target:
     * first the include components from includeValue, then negated exclude components chosen by
     * include type and environment type, then branch and custom-group excludes. Each component's
     * filter index is the vector size when it is added, so indexes run 0, 1, 2 in order of
     * addition. An empty includeValue or includeType returns an empty vector and skips all
     * exclusions.
     */
    public Vector getValLogicType(final DynaActionForm[] vlArray, final int filterIndex) throws Exception {
        final String sourceMethod = "ConfigurationUtil::getValLogicType";
        Vector typeVec = new Vector();
        final DynaActionForm validationLogic = vlArray[filterIndex];
        final String nameSpace = (String) validationLogic.get("environmentValue");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> environmentValue :" + nameSpace);
        final int envType = (Integer) validationLogic.get("environmentType");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> environmentType :" + envType);
        final String includeType = (String) validationLogic.get("includeType");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeType :" + includeType);
        String includeValue = (String) validationLogic.get("includeValue");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeValue :" + includeValue);
        String includeValueDN = (String) validationLogic.get("includeValueDN");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeValueDN :" + includeValueDN);
        final String techSelectedCG = (String) validationLogic.get("techSelectedCG");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> techSelectedCG :" + techSelectedCG);
        String nameDNMapping = "";
        // nameDNMapping is optional; an absent value is treated as empty, which selects the plain
        // comma-separated handling for organizational units below.
        if (validationLogic.get("nameDNMapping") != null) {
            nameDNMapping = (String) validationLogic.get("nameDNMapping");
        }
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> nameDNMapping :" + nameDNMapping);
        if (!includeValue.equals("") && !includeType.equals("")) {
            // Without explicit DNs the display names stand in for them: commas become semicolons
            // so the DN list splits like the DN field would, e.g. "A,B" gives "A;B".
            if (includeValueDN.equals("")) {
                includeValueDN = includeValue.replaceAll(",", ";");
            }
            ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2}", new Object[] { includeType, includeValue, includeValueDN });
            FilterComponent fct = null;
            // Names are split on commas and DNs on semicolons; the name at each index is paired
            // with the DN at the same index.
            String[] valueST = includeValue.split(",");
            final String[] dnValueST = includeValueDN.split(";");
            // A branch target is one name: it is looked up as a branch office id for the current
            // customer, the name moves into includeValueDN and the id, as a string, becomes
            // includeValue.
            if (includeType.equalsIgnoreCase("Branch")) {
                valueST = new String[] { includeValue };
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                final Long branchID = BranchOfficeUtil.getBranchOfficeID(includeValue, customerId);
                includeValueDN = includeValue;
                includeValue = String.valueOf(branchID);
            }

            // Every component created below gets nameSpace as its namespace; this first value is
            // replaced before any component is built.
            String includeValueNS = "VEMBU";
            // For organizational units the mapping string, when present, is used instead of the
            // plain name and DN lists.
            if (includeType.equalsIgnoreCase("Organizational Unit")) {
                if (nameDNMapping.trim().equals("")) {
                    // Each OU name gets its own component, paired with the DN at the same index.
                    for (int i = 0; i < valueST.length; ++i) {
                        if (dnValueST != null && dnValueST.length > i && !includeType.equalsIgnoreCase("Branch")) {
                            includeValue = valueST[i].trim();
                            includeValueDN = dnValueST[i];
                        }
                        includeValueNS = nameSpace;
                        ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                        fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                        fct.setFilterIndex(typeVec.size());
                        typeVec.add(fct);
                    }
                }
                else {
                    // The mapping is entries of name;dn or name;dn;flag joined by ":", e.g.
                    // "Sales;OU=Sales,DC=x;1:HR;OU=HR,DC=x;0" yields two OU components, the first
                    // with EXCLUDE_SUB_OU "false" and the second with "true". Blank entries are
                    // skipped, and each entry needs at least a name and a DN.
                    final String[] ouValueList = nameDNMapping.split(":");
                    for (int j = 0; j < ouValueList.length; ++j) {
                        if (!ouValueList[j].trim().equals("")) {
                            final String[] ouGuidMap = ouValueList[j].split(";");
                            includeValue = ouGuidMap[0].trim();
                            includeValueDN = ouGuidMap[1].trim();
                            includeValueNS = nameSpace;
                            ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                            fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                            // Without a third field the component gets no EXCLUDE_SUB_OU
                            // parameter.
                            if (ouGuidMap.length > 2) {
                                if (ouGuidMap[2].trim().equals("1")) {
                                    fct.addCommonFCParams("EXCLUDE_SUB_OU", "false");
                                    ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> EXCLUDE_SUB_OU : false");
                                }
                                else {
                                    fct.addCommonFCParams("EXCLUDE_SUB_OU", "true");
                                    ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> EXCLUDE_SUB_OU : true");
                                }
                            }
                            fct.setFilterIndex(typeVec.size());
                            typeVec.add(fct);
                        }
                    }
                }
            }
            else if (!includeType.equalsIgnoreCase("Computer") && !includeType.equalsIgnoreCase("wgComputer")) {
                // Include types other than organizational units, Computer and wgComputer get one
                // component per name with its matching DN; for a branch the DN pairing is skipped,
                // so the id and name set earlier are kept.
                for (int i = 0; i < valueST.length; ++i) {
                    if (dnValueST != null && dnValueST.length > i && !includeType.equalsIgnoreCase("Branch")) {
                        includeValue = valueST[i].trim();
                        includeValueDN = dnValueST[i];
                    }
                    includeValueNS = nameSpace;
                    ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                    fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                    fct.setFilterIndex(typeVec.size());
                    typeVec.add(fct);
                }
            }
            else {
                // Computer and wgComputer components carry no DN, only the trimmed name and the
                // namespace.
                includeValueNS = nameSpace;
                for (int i = 0; i < valueST.length; ++i) {
                    includeValue = valueST[i].trim();
                    ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueNS - {2} ", new Object[] { includeType, includeValue, includeValueNS });
                    fct = FilterUtil.createFilterComponent(includeType, includeValue, null, includeValueNS);
                    fct.setFilterIndex(typeVec.size());
                    typeVec.add(fct);
                }
            }
            // environmentType 1 is the domain environment, the value setServerEnvProp gives to a
            // "domain" type; any other value takes the workgroup rules, whose exclude types carry
            // a wg prefix that addExcludeFilter strips again.
            if (envType == 1) {
                // Site, domain, OU, group and branch targets exclude users, computers, single IPs
                // and, when both ends are given, a range written as start-end, e.g. start A and
                // end B give "A-B".
                if (includeType.equalsIgnoreCase("Site") || includeType.equalsIgnoreCase("Domain") || includeType.equalsIgnoreCase("Organizational Unit") || includeType.equalsIgnoreCase("Group") || includeType.equalsIgnoreCase("Branch")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("User", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeComputer");
                    excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                // Domain, OU, branch and group targets also exclude OUs and groups.
                if (includeType.equalsIgnoreCase("Domain") || includeType.equalsIgnoreCase("Organizational Unit") || includeType.equalsIgnoreCase("Branch") || includeType.equalsIgnoreCase("Group")) {
                    String excludeValue = (String) validationLogic.get("excludeOU");
                    String excludeValueDN = (String) validationLogic.get("excludeOUDN");
                    typeVec = this.addExcludeFilter("Organizational Unit", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeGroup");
                    excludeValueDN = (String) validationLogic.get("excludeGroupDN");
                    typeVec = this.addExcludeFilter("Group", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                // A user target cannot exclude users, only computers, single IPs and an IP range.
                if (includeType.equalsIgnoreCase("User")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                // An IP range target can only exclude another IP range, and only when both ends
                // are filled in.
                if (includeType.equalsIgnoreCase("IPRange")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                // Only a domain target can exclude other domains.
                if (includeType.equalsIgnoreCase("Domain")) {
                    String excludeValue = (String) validationLogic.get("excludeDomain");
                    String excludeValueDN = (String) validationLogic.get("excludeDomainDN");
                    typeVec = this.addExcludeFilter("Domain", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                // A custom group target excludes computers only.
                if (includeType.equalsIgnoreCase("CustomGroup")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
            }
            else {
                // In the workgroup environment the same exclude sets use wg-prefixed types;
                // addExcludeFilter removes the prefix before building each component, so the
                // stored types match those of the domain environment.
                if (includeType.equalsIgnoreCase("WorkGroup") || includeType.equalsIgnoreCase("Branch")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeComputer");
                    excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("wgUser")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("wgComputer")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("CustomGroup")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                if (includeType.equalsIgnoreCase("IPRange")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
            }
            // Branch excludes apply to every include type except Branch itself; custom group
            // excludes apply to every include type.
            if (!includeType.equalsIgnoreCase("Branch")) {
                final String excludeValue2 = (String) validationLogic.get("excludeBranch");
                typeVec = this.addExcludeFilter("Branch", excludeValue2, null, typeVec, nameSpace);
            }
            String excludeValue = (String) validationLogic.get("excludeCustomGroup");
            String excludeValueDN = (String) validationLogic.get("excludeCustomGroupDN");
            typeVec = this.addExcludeFilter("CustomGroup", excludeValue, excludeValueDN, typeVec, nameSpace);
            ConfigurationUtil.out.log(Level.FINEST, "Target type vector created :" + typeVec);
            return typeVec;
        }
        ConfigurationUtil.out.log(Level.FINEST, "Target value is empty.");
        return typeVec;
    }
    
    /**
     * Appends one negated FilterComponent per comma-separated exclude value to typeVec and returns
     * the same vector; a null or empty value adds nothing. Values are split by
     * BrowserUtil.getCommaSeparatedValues and DNs on ";", and an empty DN string defaults to the
     * values themselves.
     */
    private Vector addExcludeFilter(String excludeType, String excludeValue,String excludeValueDN, Vector typeVec,String nameSpace){
        out.log(Level.FINEST,"Target exclude type is {0} and exclude value is {1}",new Object[]{excludeType,excludeValue});
        if(excludeValue != null && !excludeValue.equals("")){
            List valueST = BrowserUtil.getCommaSeparatedValues(excludeValue);
            String[] dnValueST = null;
            if(excludeValueDN!=null) {
                if(excludeValueDN.equals("")) {
                    excludeValueDN=excludeValue;
                }
                dnValueST = excludeValueDN.split(";");
            }
            for(int i=0;i<valueST.size();i++){
                excludeValue = ((String)valueST.get(i)).trim();
                if(dnValueST!=null && dnValueST.length>i){
                    excludeValueDN = dnValueST[i];
                }  
                String excludeValueNS = nameSpace;  
                // The wg prefix is removed on the first value; from then on excludeType is the
                // stripped name, so the check no longer matches and the stripped name is kept for
                // every later value.
                if(excludeType.equals("wgUser") || excludeType.equals("wgComputer") || excludeType.equals("wgIP Address")) {
                    excludeType = excludeType.replace("wg", "");
                }
                else if(excludeType.equals("Branch")){
                    try {
                        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                        Long branchId=BranchOfficeUtil.getBranchOfficeID(excludeValue,customerId);
                        excludeValueDN = excludeValue;
                        excludeValue = String.valueOf(branchId);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                FilterComponent fct = FilterUtil.createFilterComponent(excludeType,excludeValue,excludeValueDN,excludeValueNS);
                fct.setFilterIndex(typeVec.size());
                // The negate flag is what turns the component into an exclusion.
                fct.setIsNegate(true);
                typeVec.add(fct);
            }
        }
        return typeVec;
    }
    
    /**
     * Rebuilds the display strings for one group of exclude components, such as a list from
     * getExcludeFilterHash: names joined with ", " and RESOURCE_GUID values joined with ";",
     * returned as {values, DNs}.
     */
    public String[] getExcludeValue(List filterComponentIDList, DataObject filterDO) throws com.me.devicemanagement.framework.server.exception.SyMException, Exception{
        String excludeValue = "";
        String excludeValueDN="";
        try {
            for(int i=0;i<filterComponentIDList.size();i++){
                Row row = new Row("FilterComponentExpr");
                row.set("FILTER_COMP_EXPR_ID",filterComponentIDList.get(i));
                row = filterDO.getRow("FilterComponentExpr",row);
                String exclude = (String) row.get("FILTER_COMP_VALUE");
                int filterClassID = (Integer) row.get("FILTER_CLASS_ID");
                // Class 52 stores a branch id, shown by its branch name; for classes 52 and 17 a
                // name containing a comma is wrapped in double quotes, e.g. Sales, East becomes
                // "Sales, East".
                if(filterClassID == 52 || filterClassID == 17)
                {
                	String branchName="";
                	if(filterClassID == 52)
                	{
                		Long branchID=Long.valueOf(exclude);
                		branchName= BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                		exclude=branchName;
                	}
                    if(exclude!=null){
                    	out.log(Level.INFO, "filterClassID : this is branch filter");
                        if(exclude.indexOf(",") != -1)
                        {
                        	exclude="\""+ exclude + "\"";
                        }
                        out.log(Level.INFO, "exclude now : " +exclude);
                    }

                }
                if(excludeValue.equals("")){
                    excludeValue = exclude;
                }
                else{
                     excludeValue = excludeValue+", "+exclude;
                }

                // A component without a RESOURCE_GUID parameter, or with an empty one, adds
                // nothing to the DN string.
                String excludeDN="";
                row = new Row("FilterComponentParams");
                row.set("FILTER_COMP_EXPR_ID",filterComponentIDList.get(i));
                row.set("FC_PARAM_NAME","RESOURCE_GUID");
                row = filterDO.getRow("FilterComponentParams",row);
                if(row!=null) {
                    excludeDN =(String)row.get("FC_PARAM_VALUE");
                }
                if(excludeDN!=null && !excludeDN.equals("")) {
                    if(excludeValueDN.equals("")) {
                        excludeValueDN = excludeDN;
                    }
                    else {
                        excludeValueDN = excludeValueDN+";"+excludeDN;
                    }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude value...", ex);
            throw new SyMException(1001, ex);
        }
        String[] excludeArray = {excludeValue, excludeValueDN};
        return excludeArray;
    }  
    
       /**
        * Renames the summary counts from CollectionUtil into the keys that the status page and
        * getGraphDataForCollectionStatus read; "inactive" is always 0.
        */
       public Hashtable getCollectionStatus(Long collectionID) throws SyMException{
        
        Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionID);
        Hashtable targetCount = new Hashtable();
        
        targetCount.put("total",statusCountHash.get(CollectionUtil.TOTAL_TARGETS_COUNT));
        targetCount.put("inactive",0);
        targetCount.put("success",statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT));
        targetCount.put("failure",statusCountHash.get(CollectionUtil.FAILED_TARGETS_COUNT));
        targetCount.put("pending",statusCountHash.get(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT));
        targetCount.put("notApplied",statusCountHash.get(CollectionUtil.NOT_APPLICABLE_TARGETS_COUNT));
        targetCount.put("retryInProgress",statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT));
        
        return targetCount;
    }
    /**
     * Orders the five status counts for a chart; LinkedHashMap keeps insertion order, so the
     * entries run Yet To Apply, Success, Failed, Not Applicable, Retry In Progress.
     */
    public static LinkedHashMap getGraphDataForCollectionStatus(Hashtable targetCount) throws Exception {
	LinkedHashMap graphData = new LinkedHashMap();
	Integer yetToApplyCount = (Integer)targetCount.get("pending");
	Integer successCount = (Integer)targetCount.get("success");
	Integer failedCount = (Integer)targetCount.get("failure");
	Integer notAppliedCount = (Integer)targetCount.get("notApplied");
	Integer retryInprogressCount = (Integer)targetCount.get("retryInProgress");
	graphData.put("Yet To Apply",yetToApplyCount);
	graphData.put("Success",successCount);
	graphData.put("Failed",failedCount);
	graphData.put("Not Applicable",notAppliedCount);
	graphData.put("Retry In Progress",retryInprogressCount);
	return graphData;
	}
    
    /**
     * Reads environment type, domain NetBIOS name and optional branch label from the Filter rows;
     * with several rows the last one wins, and with no Filter table the result is empty.
     */
    public Properties getEnvironmentProperties(DataObject filterDO) throws SyMException{
        Properties envProp = new Properties();
        try {
            int envType = 1;
            if(filterDO.containsTable("Filter")) {
                Iterator iter = filterDO.getRows("Filter");
                while(iter.hasNext()) {
                    Row filterRow = (Row)iter.next();
                    envType = (Integer) filterRow.get("FILTER_TYPE");
                    String envValue = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    String branchLabel = (String) filterRow.get("BRANCH_LABEL");
                    envProp.put("ENVIRONMENT_TYPE", envType);
                    envProp.put("ENVIRONMENT_VALUE", envValue);
                    if(branchLabel!=null) {
                        envProp.put("BRANCH_LABEL", branchLabel);
                    }
                }
            }
            return envProp;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude parameter value...", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Groups exclude component ids by FILTER_CLASS_ID, e.g. two computer excludes and one OU
     * exclude give two keys, one mapped to [id1, id2] and one to [id3]; each list keeps the order
     * of the rows.
     */
    public Hashtable getExcludeFilterHash(DataObject filterDO) throws SyMException{
         Hashtable filterHash = new Hashtable();
         try{
            Criteria crit2 = new Criteria(Column.getColumn("FilterComponentExpr", "IS_EXCLUDE"),true,QueryConstants.EQUAL);
            Iterator iterator = filterDO.getRows("FilterComponentExpr",crit2);

            while(iterator.hasNext()) {

                Row filterRow = (Row) iterator.next();
                Long filterComponentID =(Long) filterRow.get("FILTER_COMP_EXPR_ID");
                Integer  filterClassID = (Integer)filterRow.get("FILTER_CLASS_ID");
                List filterComponentIDList = null;
                if(filterHash.get(filterClassID)==null){
                    filterComponentIDList = new ArrayList();
                    filterComponentIDList.add(filterComponentID);
                     filterHash.put(filterClassID,filterComponentIDList);
                }
                else{
                    filterComponentIDList =(List) filterHash.get(filterClassID);
                    filterComponentIDList.add(filterComponentID);
                     filterHash.put(filterClassID,filterComponentIDList);
                }
            }
        }catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude parameter value...", ex);
            throw new SyMException(1001, ex);
        }


        return filterHash;
    }
    
    /**
     * Works the include side back from stored filter rows: it walks the non-exclude components of
     * category 100 other than class 30 and rebuilds the include type, the display value, the DN
     * list and the nameDNMapping string that getValLogicType parses for organizational units.
     */
    public Properties getIncludeProperties(DataObject filterDO) throws SyMException, Exception{
        Properties includeValueProp = new Properties();
        try {
            Criteria crit = new Criteria(Column.getColumn("FilterComponentExpr", "IS_EXCLUDE"), false, QueryConstants.EQUAL);
            //Adding a criteria to select all the rows with category 100
            Criteria crit1 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID"), 100, QueryConstants.EQUAL);
            //Adding a criteria to leave out the rows with FILTER_CLASS_ID 30
            Criteria crit2 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 30, QueryConstants.NOT_EQUAL);
            crit = crit.and(crit1);
            crit = crit.and(crit2);
            
            Iterator iterator = filterDO.getRows("FilterComponentExpr",crit);
            
            String includeValue = "";
            String includeValueDN = "";
            String includeType="";
            String includeType_i18n ="";
            String nameDNMapping = "";
            String excludeSubOU = "false";
            
            Hashtable includeHash = FilterUtil.getIncludePropertiesHash();
            while(iterator.hasNext()) {

                Row filterRow = (Row) iterator.next();
                Long filterComponentID =(Long) filterRow.get("FILTER_COMP_EXPR_ID");
                int  filterClassID = (Integer) filterRow.get("FILTER_CLASS_ID");
                String include="";
                String includeDN="";
                // The include type and its translated label come from the FilterUtil entry whose
                // FILTER_CONSTANT equals the component's class; with several components, the type
                // of the last component read is returned.
                Enumeration e = includeHash.keys();
                while(e.hasMoreElements()){
                    String name = (String) e.nextElement();
                    Properties includeProp = (Properties) includeHash.get(name);
                    if(filterClassID==((Integer)includeProp.get("FILTER_CONSTANT")).intValue()){
                        includeType = (String) includeProp.get("LABEL");
                        includeType_i18n = (String)includeProp.get("I18N_LABEL");
                    }
                    else if(filterClassID == 17 ){
                    	 	includeType = (String)includeProp.get("LABEL");
                             includeType_i18n = (String)includeProp.get("I18N_LABEL");
                    	}
                }

                include = (String) filterRow.get("FILTER_COMP_VALUE");

                // Values are joined with ", " for display and with ":" in nameDNMapping; a
                // class-52 value is a branch id turned into its name, and a null name is left out.
                if(!include.equals("") && filterClassID!=30){
                	if(filterClassID == 52)
                	{
                		Long branchID=Long.valueOf(include);
                		String branchName= BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                		include=branchName;
                	}
                    if(include!=null){
                        if(includeValue.equals("")){
                            includeValue = include;
                            nameDNMapping = include ;
                        }
                        else{
                            includeValue = includeValue+", "+include;
                            nameDNMapping = nameDNMapping+":"+include;
                        }
                    }
                }

                Row row = new Row("FilterComponentParams");
                row.set("FILTER_COMP_EXPR_ID",filterComponentID);
                row.set("FC_PARAM_NAME","RESOURCE_GUID");
                row = filterDO.getRow("FilterComponentParams",row);
                if(row!=null) {
                    includeDN =(String) row.get("FC_PARAM_VALUE");
                }
                // When a RESOURCE_GUID exists it is appended to the DN list and, after ";", to the
                // mapping entry, followed by ";1" when EXCLUDE_SUB_OU is "false" and ";0"
                // otherwise; e.g. OU Sales with guid G keeping sub-OUs gives "Sales;G;1".
                if(includeDN!=null && !includeDN.equals("")){
                     nameDNMapping = nameDNMapping+";"+includeDN;
                     if(includeValueDN.equals("")) {
                        includeValueDN = includeDN;
                    }
                    else {
                        includeValueDN = includeValueDN+";"+includeDN;
                    }
                     Row row1 = new Row("FilterComponentParams");
                     row1.set("FILTER_COMP_EXPR_ID",filterComponentID);
                     row1.set("FC_PARAM_NAME","EXCLUDE_SUB_OU");
                     row1 = filterDO.getRow("FilterComponentParams",row1);
                     if(row1!=null){
                         excludeSubOU =(String) row1.get("FC_PARAM_VALUE");
                     }
                     if(excludeSubOU.equalsIgnoreCase("false")){
                         nameDNMapping = nameDNMapping+";1";
                     }
                     else{
                         nameDNMapping = nameDNMapping+";0";
                     }

                }
            }
            includeValueProp.put("INCLUDE_TYPE", includeType);
            includeValueProp.put("INCLUDE_TYPE_I18N", includeType_i18n);
            includeValueProp.put("INCLUDE_VALUE", includeValue);
            includeValueProp.put("INCLUDE_VALUEDN", includeValueDN);
            includeValueProp.put("NAME_DN_MAPPING", nameDNMapping);
            includeValueProp.put("EXCLUDE_SUB_OU", excludeSubOU);
            return includeValueProp;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting include value properties...", ex);
            throw new SyMException(1001, ex);
        }        
    }
    
    
    /**
     * Joins the array with commas and no spaces, e.g. {"a","b","c"} gives "a,b,c"; null or an
     * empty array gives "".
     */
    public String getArrayAsString(String[] arrStr)
    {
        String strToReturn = "";
        try{
        	StringBuilder strToReturnBuilder = new StringBuilder();
        	if(arrStr!=null)
        	{
        		int len = arrStr.length;
        		for(int i = 0;i<len;i++)
        		{
        			strToReturnBuilder.append(arrStr[i]);
        			if(i!=len-1)
        			{
        				strToReturnBuilder.append(",");
        			}
        		}
        	}
        	strToReturn = strToReturnBuilder.toString();
        }
        catch(Exception ex){
            out.log(Level.WARNING,"Exception while getting String for given array : "+Arrays.toString(arrStr),ex);
        }
        return strToReturn;
    }
    
    
    
    /**
     * Sets the "true"/"false" string attributes that decide which include and exclude target types
     * the target page offers. Everything starts enabled; then branch, server environment, custom
     * group presence, configuration type and free edition each switch some options off. Only one
     * step turns an option back on: a Computer config re-enables exwgUser after a domain
     * environment disabled it.
     */
    public void getTargetObject(HttpServletRequest request, String configName, String configType, int serverEnv, boolean isBranch){
        out.log(Level.INFO,"Inside getTargetObject method...;configName : "+configName+"configType : "+configType+" serverEnv : "+serverEnv+" isBranch : "+isBranch );
        request.setAttribute("site","true");
        request.setAttribute("branch","true");
        request.setAttribute("domain","true");
        request.setAttribute("workgroup","true");
        request.setAttribute("ou","true");
        request.setAttribute("group","true");
        request.setAttribute("computer","true");
        request.setAttribute("wgComputer","true");
        request.setAttribute("ip","true");
        request.setAttribute("wgIP","true");
        request.setAttribute("user","true");
        request.setAttribute("wgUser","true");
        request.setAttribute("exBranch","true");
        request.setAttribute("exDomain","true");
        request.setAttribute("exOU","true");
        request.setAttribute("exGroup","true");
        request.setAttribute("exComputer","true");
        request.setAttribute("exwgComputer","true");
        request.setAttribute("exIP","true");
        request.setAttribute("exwgIP","true");
        request.setAttribute("exUser","true");
        request.setAttribute("exwgUser","true");
        request.setAttribute("noExclude","true");
        request.setAttribute("CustomGroup","true");
        request.setAttribute("exCustomGroup","true");;
        // A branch target hides the domain and workgroup choices and branch excludes; a non-branch
        // target hides the branch include.
        if(isBranch) {
            request.setAttribute("domain","false");
            request.setAttribute("workgroup","false");
            request.setAttribute("exBranch","false");
        }
        else {
            request.setAttribute("branch","false");
        }
        // serverEnv 1, the domain environment, hides every workgroup option; serverEnv 2, the
        // workgroup environment, hides the domain options; other values change nothing here.
        if(serverEnv==1) {
            request.setAttribute("workgroup","false");
            request.setAttribute("wgComputer","false");
            request.setAttribute("wgIP","false");
            request.setAttribute("wgUser","false");
            request.setAttribute("exwgComputer","false");
            request.setAttribute("exwgIP","false");
            request.setAttribute("exwgUser","false");
        }
        if(serverEnv==2) {
            request.setAttribute("site","false");
            request.setAttribute("domain","false");
            request.setAttribute("ou","false");
            request.setAttribute("group","false");
            request.setAttribute("computer","false");
            request.setAttribute("user","false");
            request.setAttribute("ip","false");

            request.setAttribute("exDomain","false");
            request.setAttribute("exOU","false");
            request.setAttribute("exGroup","false");
            request.setAttribute("exIP","false");
            request.setAttribute("exComputer","false");
            request.setAttribute("exUser","false");

        }

        boolean isPresent;
        // server_env has the form name;type and must contain ";" with a type after it; for a
        // branch type the name is a branch label first turned into its domain NetBIOS name. The
        // add-custom-group option shows when config type or environment is missing, or when a
        // custom group of that type already exists in the domain.
        String server_env = (String) request.getAttribute("server_env");
        if(configType==null || configType.equals("") || server_env==null || server_env.equals("")){
             request.setAttribute("showAddCustomGroup", "true");
        }
        else{
             String[] env = server_env.split(";");
             String domNam =env[0];
             String envType =env[1];
             if(envType.contains("branch")){
                domNam = WANUtil.getInstance().getDomainNBNameFromBranchLabel(env[0]);
             }
             out.log(Level.INFO,"Going to check CustomGroup in domain :"+domNam+" of type :"+configType);
             isPresent= CustomGroupUtil.getInstance().checkIfExist(null,domNam,configType);
             if(isPresent){
                  request.setAttribute("showAddCustomGroup", "true");
             }
             else{
                  request.setAttribute("showAddCustomGroup", "false");
             }
        }

        // A null configType falls back to the configType request attribute, which must then be
        // present.
        if(configType==null) configType = (String) request.getAttribute("configType");

        // User configs hide computer and IP includes; Computer configs hide user includes and user
        // excludes.
        if(configType.equals("User")){
            request.setAttribute("wgComputer","false");
            request.setAttribute("computer","false");
            request.setAttribute("ip","false");
            request.setAttribute("wgIP","false");
        }
        else{
            if(configType.equals("Computer")){
                request.setAttribute("user","false");
                request.setAttribute("wgUser","false");
                request.setAttribute("exUser","false");
                request.setAttribute("exwgUser","true");
            }
        }
        
        
        // The free edition hides site, domain, OU and group options, both as includes and as
        // excludes.
        if(FreeEditionHandler.getInstance().isFreeEdition()){
            request.setAttribute("site","false");
            request.setAttribute("domain","false");
            request.setAttribute("ou","false");
            request.setAttribute("group","false");
            request.setAttribute("exDomain","false");
            request.setAttribute("exOU","false");
            request.setAttribute("exGroup","false");
        }
    }

	/**
	 * Builds the ordered map of environment name to type string that the target page lists, stores
	 * it as SOMObject and returns it. Users with the All_Managed_Computer role and the
	 * SDP-SYSTEM-USER account get every branch environment followed by every domain environment;
	 * others get only what their custom group or remote office mapping allows. Errors are logged
	 * and the map built so far is returned.
	 */
	public LinkedHashMap setServerEnvObjects(HttpServletRequest request){
		LinkedHashMap somEnvObjects = new LinkedHashMap();     
		try{
			String userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
			boolean isAllManagedCmpUser = true;
			// A null user name is also treated as full scope.
			if(userName != null && !userName.equals("SDP-SYSTEM-USER")) {
				isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			}
			if(isAllManagedCmpUser) {
				TreeMap domainEnvObjects = new TreeMap();
			    domainEnvObjects = BrowserUtil.getSOMEnvObject(domainEnvObjects);/* No I18n */
			    request.setAttribute("DomainObject",domainEnvObjects);
				LinkedHashMap branchEnvObjects = new LinkedHashMap();
				branchEnvObjects = BrowserUtil.getBranchEnvObject(branchEnvObjects);/* No I18n */
				request.setAttribute("BranchObject",branchEnvObjects);
				
				// Branches are copied first, so they lead the order; a domain entry with the same
				// name as a branch replaces its value but keeps the branch's position.
				Iterator itr = branchEnvObjects.entrySet().iterator();
				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)itr.next();
					String envName = (String)entry.getKey();
					String envType = (String)entry.getValue();
					somEnvObjects.put(envName,envType);
				}
				Iterator ditr = domainEnvObjects.entrySet().iterator();
				while(ditr.hasNext()) {
					Map.Entry entry = (Map.Entry)ditr.next();
					String envName = (String)entry.getKey();
					String envType = (String)entry.getValue();
					somEnvObjects.put(envName,envType);
				}
				out.log(Level.INFO,"In setServerEnvObjects method..., \tsomEnvObjects Hash : "+somEnvObjects);
			}
			else {
				somEnvObjects = getUserMappedObject(somEnvObjects,request);
			}
			request.setAttribute("SOMObject",somEnvObjects);
		} catch(Exception e)
               { out.log(Level.WARNING,"Caught exception in setServerEnvObjects().",e);
               }
        return somEnvObjects;
    }
	
	/**
	 * Fills the map for a technician without full scope: custom group mappings first and, only
	 * when there are none, the remote offices mapped to the login. The map passed in is cleared
	 * before filling, and errors are logged.
	 */
	private LinkedHashMap getUserMappedObject(LinkedHashMap somEnvObjects,HttpServletRequest request){
		JSONArray cgJSONArr = new JSONArray();
		JSONObject childResponseObject = null;
		try{
			ArrayList customGrpDomainList = new ArrayList();     
			somEnvObjects.clear();
			Long loginID = SYMClientUtil.getLoginId(request);
			customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList,null,loginID);
			request.setAttribute("customGrpList", customGrpDomainList);

			int mappedCGSize = customGrpDomainList.size();
			if(mappedCGSize>0){
				for(int m=0;m<mappedCGSize;m++){
					Hashtable hash = (Hashtable)customGrpDomainList.get(m); 
					String envName = (String)hash.get("CUSTGRP_SERVER_ENV");
					String envType = (String)hash.get("CUSTGRP_SERVER_ENV_TYPE");
					// Each custom group also becomes a JSON object with its name, domain and
					// environment in cgJSONList; groups that share an environment add one map
					// entry but separate JSON entries.
					childResponseObject = new JSONObject();
					childResponseObject.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GROUP_NAME"));
					childResponseObject.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GROUP_DOMAIN"));
					childResponseObject.put("CUSTGRP_SERVER_ENV", hash.get("CUSTGRP_SERVER_ENV"));
					childResponseObject.put("CUSTGRP_SERVER_ENV_TYPE", hash.get("CUSTGRP_SERVER_ENV_TYPE"));
					cgJSONArr.put(childResponseObject);
					somEnvObjects.put(envName,envType);
				}
				request.setAttribute("cgJSONList", cgJSONArr);
			}
			else{
				List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);   // for technician login
				if(remoteOfficeList!=null){
					ArrayList roNameList =new ArrayList();
					for(int m=0;m<remoteOfficeList.size();m++){
						Hashtable hash = (Hashtable)remoteOfficeList.get(m); 
						String roName = (String)hash.get("REMOTE_OFF_NAME");
						roNameList.add(roName);
					}
					somEnvObjects = getROForTechnician(roNameList,somEnvObjects,request);
				}
			}
		} catch(Exception e)
        { out.log(Level.WARNING,"Caught exception in getUserMappedObject().",e); }
		return somEnvObjects;
	}

	/**
	 * Keeps only the branch environments whose remote office is in roNameList, adds them to
	 * somEnvObjects and replaces the BranchObject attribute with the filtered branch map. When
	 * modifying a config, offices the current login is not mapped to are first removed from
	 * roNameList, which changes the caller's list; scopeMsg is then set when some office left in
	 * the list has no branch environment.
	 */
	private LinkedHashMap getROForTechnician(ArrayList roNameList, LinkedHashMap somEnvObjects, HttpServletRequest request)
	{
		Long loginID = SYMClientUtil.getLoginId(request);
		List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
		ArrayList currentUserROList = new ArrayList();
		ArrayList unmappedRO= new ArrayList();
		if(request.getAttribute("configAction")!=null && request.getAttribute("configAction").equals("ModifyConfig")){
			if(remoteOfficeList != null) {
				for(int m=0;m<remoteOfficeList.size();m++) {
					Hashtable hash = (Hashtable)remoteOfficeList.get(m);
					String roName = (String)hash.get("REMOTE_OFF_NAME");
					currentUserROList.add(roName);
				}
			 }
			int roNameListSize=roNameList.size();
			ArrayList roScopeList= new ArrayList();
			// Walks the list from the end: roNameListSize-- > 0 visits indexes size-1 down to 0;
			// removal waits for the next loop so the indexes stay valid during the scan.
			while(roNameListSize-->0){
				if(!currentUserROList.contains(roNameList.get(roNameListSize))){
					unmappedRO.add(roNameList.get(roNameListSize));
				}
			} 
			for(int aa=0;aa<unmappedRO.size();aa++){
				roNameList.remove(unmappedRO.get(aa));
			}
			unmappedRO.clear();
		}
		LinkedHashMap branchEnvObjects = new LinkedHashMap();
		LinkedHashMap branchToDomainObjects = new LinkedHashMap();
		ArrayList tempROList = new ArrayList();
		branchEnvObjects = BrowserUtil.getBranchEnvObject(branchEnvObjects);
		branchToDomainObjects = BrowserUtil.getROEnvObject(branchToDomainObjects);
		unmappedRO= new ArrayList(); 
		Iterator itr = branchToDomainObjects.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String envName = (String) entry.getKey();
			String remoteOfficeName = (String) entry.getValue();
			// Environments whose office is not in the list are removed from branchEnvObjects only
			// after the iteration, so the map is not changed while it is being walked.
			if(roNameList.contains(remoteOfficeName)){
				String envType = (String) branchEnvObjects.get(envName);
				somEnvObjects.put(envName,envType);
				if(!tempROList.contains(remoteOfficeName)){
					tempROList.add(remoteOfficeName);
				}
			}else{
				unmappedRO.add(envName);
			}
		}
		for(int h=0;h<unmappedRO.size();h++){
			branchEnvObjects.remove(unmappedRO.get(h));
		}
		if(request.getAttribute("configAction")!=null && request.getAttribute("configAction").equals("ModifyConfig") 
				&& tempROList.size()!=roNameList.size()){
			request.setAttribute("scopeMsg","true");
		}
		request.setAttribute("BranchObject", branchEnvObjects);
		return somEnvObjects;
	}

	/**
	 * Builds the server environment objects for a technician mapped with custom groups
	 * or remote offices and sets "scopeMsg" when the technician's scope differs from
	 * the given mapped objects.
	 */
	public LinkedHashMap setServerEnvObjects(HttpServletRequest request, ArrayList mappedObjList) {
		// Scope is narrowed to mappedObjList: custom groups outside it, or a group count that
		// differs from the login's own mappings, set scopeMsg to "true". For a remote-office
		// technician the one-argument variant runs first to set DomainObject and BranchObject, and
		// its SOMObject is then replaced by the filtered map.
		LinkedHashMap somEnvObjects = new LinkedHashMap();
		try {
			JSONArray cgJSONArr = new JSONArray();
			JSONObject childResponseObject = null;
			// scopeMsg starts as "false" so the checks below can read it and only ever flip it to
			// "true".
			request.setAttribute("scopeMsg","false");
			ArrayList customGrpDomainList = new ArrayList();
			int mappedCGSize = 0;
			Boolean isTechMappedWithCG = (Boolean)request.getAttribute("isTechMappedWithCG");
			if(isTechMappedWithCG != null && isTechMappedWithCG) {
				Long loginID = SYMClientUtil.getLoginId(request);
				customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList, mappedObjList, loginID);
				mappedCGSize = customGrpDomainList.size();
				for(int m=0;m<mappedCGSize;m++) {
					Hashtable hash = (Hashtable)customGrpDomainList.get(m);
					String envName = (String)hash.get("CUSTGRP_SERVER_ENV");
					String envType = (String)hash.get("CUSTGRP_SERVER_ENV_TYPE");
					// Groups outside mappedObjList are left out of the map and the JSON list and
					// mark the scope as different.
					if(mappedObjList.contains(hash.get("CUSTOM_GROUP_NAME"))){
						somEnvObjects.put(envName, envType);
						childResponseObject = new JSONObject();
						childResponseObject.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GROUP_NAME"));
						childResponseObject.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GROUP_DOMAIN"));
						childResponseObject.put("CUSTGRP_SERVER_ENV", hash.get("CUSTGRP_SERVER_ENV"));
						childResponseObject.put("CUSTGRP_SERVER_ENV_TYPE", hash.get("CUSTGRP_SERVER_ENV_TYPE"));
						cgJSONArr.put(childResponseObject);
					}else{
						request.setAttribute("scopeMsg","true");
					}					
				}
				// A count that differs from the login's own custom group mappings also marks the
				// scope as different.
				List cgObjList1= DCCoreUserHandler.getUserMappingCG(loginID);
				int noOfcg= cgObjList1.size();      
				if(mappedCGSize!=noOfcg && request.getAttribute("scopeMsg").equals("false")){
					request.setAttribute("scopeMsg","true");
				}
				request.setAttribute("customGrpList", customGrpDomainList);
				request.setAttribute("cgJSONList",cgJSONArr);
			}
			Boolean isTechMappedWithRO = (Boolean)request.getAttribute("isTechMappedWithRO");
			if(isTechMappedWithRO != null && isTechMappedWithRO) {
				// The returned map is not used; the call is made for the DomainObject and
				// BranchObject attributes it sets.
				setServerEnvObjects(request);
				somEnvObjects = getROForTechnician(mappedObjList,somEnvObjects,request);
			}
			request.setAttribute("SOMObject", somEnvObjects);
		}catch(Exception e) {
			out.log(Level.WARNING, "Caught exception in setServerEnvObjects().", e);
		}
		return somEnvObjects;
	}

	/**
	 * Stores isAdminUserOrTechAllMC, isTechMappedWithCG and isTechMappedWithRO as Boolean request
	 * attributes for setServerEnvironmentObj and the two-argument setServerEnvObjects. The
	 * SDP-SYSTEM-USER account counts as full scope with no mappings; the mapping flags start false
	 * and turn true only when the lookups say so. Errors are logged.
	 */
	public void setRBCASettingsForTechnician(HttpServletRequest request) {
		try {
			String systemUser = SYMClientUtil.getCurrentlyLoggedInUserName(request);
			boolean isAdminUserOrTechAllMC;
			boolean isTechMapWithCG;
			boolean isTechMapWithRO;
			if(!systemUser.equals("SDP-SYSTEM-USER")){
				Long loginID = SYMClientUtil.getLoginId(request);
				isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
				isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
				request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
				request.setAttribute("isTechMappedWithRO", Boolean.FALSE);
			}else {
				isAdminUserOrTechAllMC = true;
				isTechMapWithCG = false;
				isTechMapWithRO = false;
				request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
				request.setAttribute("isTechMappedWithRO", Boolean.FALSE);
			}
			request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
			if(isTechMapWithCG) {
				request.setAttribute("isTechMappedWithCG", Boolean.TRUE);
			}
			if(isTechMapWithRO) {
				request.setAttribute("isTechMappedWithRO",Boolean.TRUE);
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Caught exception in setRBCASettingsForTechnician().", e);
		}
	}

	/**
	 * Chooses how to fill the environment list for a configuration owned by confOwnerTechLoginID:
	 * full scope uses every environment; otherwise custom group mappings take precedence over
	 * remote office mappings. It calls setRBCASettingsForTechnician first because it unboxes the
	 * three Boolean attributes that call sets.
	 */
	public void setServerEnvironmentObj(HttpServletRequest request, Long confOwnerTechLoginID) {
		ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
		boolean isAllManagedCmpUser = (Boolean)request.getAttribute("isAdminUserOrTechAllMC");
		boolean isTechMapwithCG = (Boolean)request.getAttribute("isTechMappedWithCG");
		boolean isTechMappedWithRO = (Boolean)request.getAttribute("isTechMappedWithRO");
		if(!(isAllManagedCmpUser) && isTechMapwithCG) {
			ArrayList custgrpNameList = getMappedCGForTechnician(confOwnerTechLoginID);
			ConfigurationUtil.getInstance().setServerEnvObjects(request, custgrpNameList);
		}else if(!(isAllManagedCmpUser) && isTechMappedWithRO) {
			ArrayList remoteOfficeList = getMappedROForTechnician(confOwnerTechLoginID, request);
			ConfigurationUtil.getInstance().setServerEnvObjects(request, remoteOfficeList);
		}else {
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
		}
	}


	/**
	 * Lists the owner's mapped custom group names, in reverse order of the mapping list; errors
	 * are logged and the names gathered so far are returned.
	 */
	private static ArrayList getMappedCGForTechnician(Long confOwnerTechLoginID) {
		ArrayList custgrpNameList = new ArrayList();
		try {
			List cgObjList= DCCoreUserHandler.getUserMappingCG(confOwnerTechLoginID);
			int cgListSize=cgObjList.size();
			while(cgListSize>0){
				cgListSize--;      
				Hashtable ht=(Hashtable)cgObjList.get(cgListSize);                    
				custgrpNameList.add(ht.get("CUSTOM_GP_NAME"));
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception while handling for custom group mapped user ...", e.getMessage());
		}
		return custgrpNameList;
	}

	/**
	 * Returns the remote office names that limit a configuration owned by a remote-office
	 * technician; errors are logged and the names gathered so far are returned.
	 */
	private static ArrayList getMappedROForTechnician(Long confOwnerTechLoginID, HttpServletRequest request) {
		ArrayList remoteOfficeList = new ArrayList();
		try {
			if(confOwnerTechLoginID == 0) {
				// No owner technician: resolve the remote offices from the collection or task in the session
				Long collectionID = null;
				// The session collection id takes precedence; only without it is taskID read,
				// which must then be present.
				Long taskID = null;
				if(request.getSession().getAttribute("collectionID") != null) {
					collectionID = (Long)request.getSession().getAttribute("collectionID");
				}else {
					taskID= (Long)request.getSession().getAttribute("taskID");
				}
				// The two join chains mirror each other, filter to collection to user mapping or
				// filter to task to user relation, and both end at the branch office details whose
				// names are collected once each.
				SelectQuery query1 = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
				if(collectionID != null) {
					query1.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToCollection",new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
					query1.addJoin(new Join("FilterToCollection", "DCUsersCollectionMapping",new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
				}else {
					query1.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToTask",new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
					query1.addJoin(new Join("FilterToTask", "TaskToUserRel",new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
				}
				query1.addJoin(new Join("FilterToRemoteOfficeMap","BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" },Join.INNER_JOIN));
				query1.addSelectColumn(new Column("BranchOfficeDetails", "*"));
				if(collectionID != null) {
					query1.setCriteria(new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
				}else {
					query1.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskID, QueryConstants.EQUAL));
				}
				DataObject dobj1 = SyMUtil.getPersistence().get(query1);
				Iterator iter = null;
				if (!dobj1.isEmpty()) {
					iter=dobj1 .getRows("BranchOfficeDetails");
					while (iter.hasNext()) {
						Row row = (Row)iter.next();
						String branchName = (String)row.get("BRANCH_OFFICE_NAME");
						if(!remoteOfficeList.contains(branchName)) {
							remoteOfficeList.add(branchName);
						}
					}
				}
			}else {
				// For a known owner, that owner's mapped offices are listed in reverse order of
				// the mapping list.
				List roObjList= DCCoreUserHandler.getUserMappingRO(confOwnerTechLoginID);
				int roListSize=roObjList.size();
				while(roListSize>0){
					roListSize--;      
					Hashtable ht=(Hashtable)roObjList.get(roListSize);                    
					remoteOfficeList.add(ht.get("REMOTE_OFF_NAME"));
				}
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception while handling for Remote Office mapped user ...", e.getMessage());
		}
		return remoteOfficeList;
	}

	/**
	 * Parses the server_env parameter into environment properties and stores a normalised
	 * name;type string back as the server_env attribute. For a limited-scope user a value like
	 * "CG1, CG2 (DOM);domain" is split: "DOM;domain" becomes server_env, "CG1, CG2" becomes
	 * selectedCGs and "CG1 (DOM);domain" becomes server_env_cg_single.
	 */
	public Properties getServerPropFromRequest(HttpServletRequest request) {
		Properties serverEnvProp = new Properties();
		out.log(Level.INFO, "In getServerPropFromRequest method..., server_env : " + request.getParameter("server_env"));
		String serverEnv = request.getParameter("server_env");
		request.setAttribute("server_env_cg",request.getParameter("server_env"));
		String envName = serverEnv;
		boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
		// The parameter must be non-null, since indexOf is called on it.
		int intex = envName.indexOf("(");
		int lastintex = envName.indexOf(")");
		if(!(isAllManagedCmpUser) && (intex!=-1 && lastintex!=-1)){
			String domainName = envName.substring(intex+1, lastintex);
			String envType = envName.substring(lastintex+2);
			serverEnv = domainName+";"+envType;
			request.setAttribute("selectedCGs",envName.substring(0,intex-1));
			if(envName.substring(0,intex-1).indexOf(",")!=-1){
				String singleCGServerEnv = envName.substring(0,envName.indexOf(","))+" ("+domainName+");"+envType;
				request.setAttribute("server_env_cg_single",singleCGServerEnv);
			}else{
				request.setAttribute("server_env_cg_single",request.getParameter("server_env"));
			}
		}		
		request.setAttribute("server_env", serverEnv);
		serverEnvProp = setServerEnvProp(serverEnvProp, serverEnv);
		return serverEnvProp;
	}

	/**
	 * Takes only the first SOMObject entry as the default environment, since the loop stops after
	 * one pass; for a custom-group technician an entry like "CG (DOM)" keeps its full text in
	 * server_env_cg and is reduced to DOM. With no entries it falls back to "0;workgroup", which
	 * setServerEnvProp turns into workgroup type 2 named "0". SOMObject must already be set.
	 */
	public Properties getServerPropFromDB(HttpServletRequest request){
		Properties prop = new Properties();
		out.log(Level.INFO, "In getServerPropFromDB method...,  ");
		LinkedHashMap somEnvObjects = (LinkedHashMap) request.getAttribute("SOMObject");
		Iterator itr = somEnvObjects.entrySet().iterator();
		for(int temp = 0;itr.hasNext() && temp == 0;temp++) {
			Map.Entry entry = (Map.Entry) itr.next();
			String envName = (String) entry.getKey();
			String envType = (String) entry.getValue();
			Long loginID = SYMClientUtil.getLoginId(request);
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			int intex = envName.indexOf("(");
			int lastintex = envName.indexOf(")");
			if(isTechMapWithCG  && (intex!=-1 && lastintex!=-1)) {
				request.setAttribute("server_env_cg",envName);
				envName = envName.substring(intex+1, lastintex);
			}
			String server_env = envName+";"+envType;
			prop = setServerEnvProp(prop, server_env);
			request.setAttribute("server_env", server_env);
		}
		if(prop==null || prop.isEmpty()) {
			out.log(Level.INFO, "SOM might not be defined !!");
			prop = setServerEnvProp(prop, "0;workgroup");
		}
		return prop;
	}

	/**
	 * Restores the target the user last chose, stored in CfgLastTargetByUser, for users with full
	 * scope: FILTER_TYPE_ID picks the environment type, the matching environment comes from
	 * SOMObject, and the stored include type is adapted to the config type before the form is
	 * filled. Without a stored row, for limited users, or when no environment of that type exists,
	 * getServerPropFromDB supplies the default. isLatest is "true" only when the stored target was
	 * applied.
	 */
	public Properties getLatestTarget(HttpServletRequest request, DynaActionForm targetForm){
		Persistence persistence = SyMUtil.getPersistence();
		Properties prop = new Properties();
		try{
			Long loginID = SYMClientUtil.getLoginId(request);
			Criteria criteria = new Criteria(Column.getColumn("CfgLastTargetByUser", "USER_ID"),SyMUtil.getInstance().getLoggedInUserID(),QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("CfgLastTargetByUser", criteria);   
			boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			if(!dataObject.isEmpty() && (isAllManagedCmpUser)){
				Row latTargetDetailRow = dataObject.getFirstRow("CfgLastTargetByUser");
				Long filter_id = (Long) latTargetDetailRow.get("FILTER_TYPE_ID");
				out.log(Level.INFO, "In getLatestTarget method and DB not Empty ...,  ");
				LinkedHashMap somEnvObjects = (LinkedHashMap) request.getAttribute("SOMObject");
				String envName = "";
				String envType = "";
				// FILTER_TYPE_ID 1, 2, 3 and 6 map to domain, workgroup, branch-domain and
				// branch-workgroup; any other id leaves the name empty and takes the fallback.
				if(filter_id == 3) {
					envType = "branch-domain";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 6) {
					envType = "branch-workgroup";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 2) {
					envType = "workgroup";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 1) {
					envType = "domain";
					envName = getKey(somEnvObjects,envType);
				}

				// A custom-group style name "X (DOM)" is reduced to DOM.
				if(envName.contains("(")){
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					String domainName = envName.substring(intex + 1, lastintex);
					envName = domainName;
				}

				if(envName.equals("")) {
					prop = getServerPropFromDB(request);
				} else {
					String server_env = envName+";"+envType;
					prop = setServerEnvProp(prop, server_env);
					request.setAttribute("server_env", server_env);
					if(prop==null || prop.isEmpty()) {
						out.log(Level.INFO, "SOM might not be defined !!");
						prop = setServerEnvProp(prop, "0;workgroup");
					}

					Hashtable includeHash = FilterUtil.getIncludePropertiesHash();
					long filterClassID = ((Long) latTargetDetailRow.get("FILTER_CLASS_ID")).intValue();
					String includeType = "";
					String includeType_i18n = "";
					Enumeration e = includeHash.keys();
					while(e.hasMoreElements()){
						String name = (String) e.nextElement();
						Properties includeProp = (Properties) includeHash.get(name);
						if(filterClassID == ((Integer) includeProp.get("FILTER_CONSTANT")).intValue()){
							includeType = (String) includeProp.get("LABEL");
							includeType_i18n = (String) includeProp.get("I18N_LABEL");
							continue;
						}else if(filterClassID == 17){
							includeType = (String) includeProp.get("LABEL");
							includeType_i18n = (String) includeProp.get("I18N_LABEL");
						}
					}
					String configType =request.getParameter("configType");
					if(configType==null){
						configType=(String) request.getAttribute("configType");
					}
					// A stored user-type include becomes the matching computer type for a Computer
					// config and a computer-type include the user type for a User config, keeping
					// the wg prefix; an IP address include becomes User for a User config.
					// configType must be non-null here.
					if(includeType.contains("User") && configType.equals("Computer")){
						if(includeType.contains("wg")){
							includeType = "wgComputer";
							includeType_i18n = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
						} else {
							includeType = "Computer";
							includeType_i18n = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
						}
					}else if(includeType.contains("Computer") && configType.equals("User")){
						if(includeType.contains("wg")) {
							includeType = "wgUser";
							includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
						} else {
							includeType = "User";
							includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
						}
					}
					if(includeType.contains("IP Address") && configType.equals("User")){
						includeType = "User";
						includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
					}
					targetForm.set("includeType", includeType);
					targetForm.set("includeType_i18n", includeType_i18n);
					// Branch targets show the branch office name, domains the name from
					// ResourceBrowserAction.getDomainName and workgroups the environment name; any
					// other type starts with an empty value.
					if(includeType.equals("Branch")){
						targetForm.set("branchLabel", prop.get("branchLabel"));
						Properties branchProp = WANUtil.getInstance().getBranchProp((String)prop.get("branchLabel"));
						String branchName = (String) branchProp.get("BRANCH_OFFICE_NAME");
						targetForm.set("includeValue", branchName);
					}else if(includeType.equals("Domain")){
						String domainName = ResourceBrowserAction.getDomainName((String) prop.get("serverEnvName"));
						targetForm.set("includeValue", domainName);
					}else if(includeType.equalsIgnoreCase("WorkGroup")){
						targetForm.set("includeValue", (String) prop.get("serverEnvName"));
					}else{
						targetForm.set("includeValue", "");
					}					
					targetForm.set("environmentType", (Integer) prop.get("serverEnvType"));
					targetForm.set("environmentValue", prop.get("serverEnvName"));
					prop.put("isLatest","true");
				}
			}else {
				prop = getServerPropFromDB(request);
			}
		} catch(Exception ex){
			out.log(Level.WARNING,"Exception in getLatestTarget: "+ex);
		}
		return prop;
	}
	/**
	 * Reverse lookup of a map by value; when several keys share the value the last one in
	 * iteration order is returned, and "" when none matches.
	 */
	private static String getKey(LinkedHashMap map, String value) {
		String keyName = "";
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (((String) entry.getValue()).equals(value)) {
				keyName = (String) entry.getKey();
			}
		}
		return keyName;
	}

  /**
   * Fills a VALIDATION_LOGIC form with the default target. It refreshes the environment map, picks
   * the first environment or, when setTargetValues is present, the first domain of includeDomain,
   * parses it into name, type and branch, sets the visibility attributes through getTargetObject
   * and writes the initial form values. When setTargetValues and includeValue are both given, they
   * and the config type replace the form's include fields. Errors are logged.
   */
  public void setTargetForm(HttpServletRequest request,
      DynaActionForm targetForm, String configName, String configType) {
    String serverName = "";
    int serverType = 2;
    boolean isBranch = false;
    String branchLabel = "";
    String includeValue = (String) request.getAttribute("includeValue");
    String includeDomain = (String) request.getAttribute("includeDomain");
    String setTargetValues = request.getParameter("setTargetValues");
    if (setTargetValues == null) {
      setTargetValues = (String) request.getAttribute("setTargetValues");
    }

    try {
      LinkedHashMap somEnvObjects = setServerEnvObjects(request);
      Set set = somEnvObjects.keySet();
      Iterator itr = set.iterator();
      String envName = "";
      String customGrpName = "";
      if (itr.hasNext()) {
        if (setTargetValues != null && !setTargetValues.equals("")
            && includeDomain != null) {
          String[] doms = includeDomain.split(",");
          envName = doms[0];
        } else {
          envName = (String) itr.next();
        }
        String envType = (String) somEnvObjects.get(envName);
        String environmentName = envName;
        boolean isTechmapCG = false;
        boolean isAllManagedCmpUser = true;
        String systemUser = SYMClientUtil.getCurrentlyLoggedInUserName(request);
        if (systemUser != null && (!systemUser.equalsIgnoreCase("SDP-SYSTEM-USER"))) {
          // if technician is mapped to custom group
          Long loginID = SYMClientUtil.getLoginId(request);
          isAllManagedCmpUser = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
          isTechmapCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        }
        // For a custom-group technician the environment key "CG (DOM)" is split: the group name
        // before " (" is kept for the form and the domain inside the parentheses becomes the
        // environment name.
        if (!isAllManagedCmpUser && isTechmapCG) {
          request.setAttribute("server_env_cg", environmentName);
          customGrpName = environmentName.substring(0,
              environmentName.indexOf(" ("));
          int intex = envName.indexOf("(");
          int lastintex = envName.indexOf(")");
          envName = envName.substring(intex + 1, lastintex);
        }
        String server_env = envName + ";" + envType;
        Properties prop = new Properties();
        prop = setServerEnvProp(prop, server_env);
        serverName = (String) prop.get("serverEnvName");
        serverType = (Integer) prop.get("serverEnvType");
        isBranch = (Boolean) prop.get("isBranch");
        branchLabel = (String) prop.get("branchLabel");
        out.log(Level.FINEST, "In setTargetForm method.., server_env : "
            + server_env);
        request.setAttribute("server_env", server_env);
      }
      // With an empty environment map the defaults of type 2, empty name and non-branch are passed
      // on.
      out.log(Level.FINEST, "In setTargetForm method..,serverType : "
          + serverType + ", serverName : " + serverName);
      getTargetObject(request, configName, configType, serverType, isBranch);
      setTargetFormForInitValue(targetForm, serverType, serverName,
          branchLabel, customGrpName, request);

      if (setTargetValues != null && !setTargetValues.equals("")
          && includeValue != null) {
        targetForm.set("includeValue", includeValue);
        targetForm.set("includeType", configType);
      }
    } catch (Exception e) {
      out.log(Level.INFO, "Exception in setTargetForm: " + e);
    }
  }

  /**
   * Looks up a Resource of type 101 whose NAME matches the argument and returns its
   * DOMAIN_NETBIOS_NAME; without a match, or on error, the argument itself is returned.
   */
  private String getDomainName(String custGrpName) {
    Column col = Column.getColumn("Resource", "NAME");
    String domainName = custGrpName;
    try {
      Criteria criteria = new Criteria(col, custGrpName,
          QueryConstants.EQUAL, false);
      Column column = Column.getColumn("Resource", "RESOURCE_TYPE");
      Criteria cirt = new Criteria(column, Integer.valueOf(101),
          QueryConstants.EQUAL);
      criteria = criteria.and(cirt);
      DataObject resDObj = SyMUtil.getPersistence().get("Resource", criteria);
      if (!resDObj.isEmpty()) {
        domainName = (String) resDObj.getFirstValue("Resource",
            "DOMAIN_NETBIOS_NAME");
      }
    } catch (Exception e) {
      out.log(Level.WARNING, "Exception in getDomainName: " + e);
    }
    return domainName;
  }

  /**
   * Writes the initial include type, value and environment into the target form. A branch label
   * takes precedence and selects the Branch type; otherwise environment type 1 gives Domain and
   * type 2 WorkGroup for full-scope users, and CustomGroup with the technician's group for others.
   * hasRemoteOffice is set only when the environment has a remote office. Errors are logged.
   */
  public void setTargetFormForInitValue(DynaActionForm targetForm,
      int serverEnvType, String serverEnvValue, String branchLabel,
      String custGrpName, HttpServletRequest req) {
    boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(req,
        "All_Managed_Computer");
    try {
      if (branchLabel != null && !branchLabel.equals("")) {
        Properties branchProp = WANUtil.getInstance().getBranchProp(branchLabel);
        String branchName = (String) (branchProp
            .get("BRANCH_OFFICE_NAME"));
        targetForm.set("branchLabel", branchLabel);
        targetForm.set("includeValue", branchName);
        targetForm.set("includeType", "Branch");
        targetForm.set("includeType_i18n", I18N.getMsg(
            "dc.conf.moretar.branch", new Object[] {}));
      } else {
        if (serverEnvType == 1) {
          if (isAllManagedCmpUser) {
        	  targetForm.set("includeType", "Domain");
        	  targetForm.set("includeType_i18n", I18N.getMsg("dc.common.DOMAIN", new Object[] {}));
          } else {
        	  targetForm.set("includeType", "CustomGroup");
        	  targetForm.set("includeType_i18n", I18N.getMsg("dc.common.DOMAIN", new Object[] {}));
          }
        } else if (serverEnvType == 2) {
          if (isAllManagedCmpUser) {
            targetForm.set("includeType", "WorkGroup");
            targetForm.set("includeType_i18n", I18N.getMsg("desktopcentral.common.Workgroup", new Object[] {}));
        } else {
          targetForm.set("includeType", "CustomGroup");
          targetForm.set("includeType_i18n", I18N.getMsg("desktopcentral.common.Workgroup", new Object[] {}));
          targetForm.set("techSelectedCG", custGrpName);
          }
        }

        // A workgroup named "0", the name getServerPropFromDB uses when no environment is defined,
        // is shown with an empty value, and the emptied value is also stored as environmentValue.
        if (!serverEnvValue.equals("") && serverEnvType == 2) {
          if (serverEnvValue.equals("0")) {
            serverEnvValue = "";
          }
          targetForm.set("includeValue", serverEnvValue);
          if (!isAllManagedCmpUser) {
            targetForm.set("includeValue", custGrpName);
          }
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        } else if (!serverEnvValue.equals("")
            && serverEnvType == 1) {
          String domainName = ResourceBrowserAction.getDomainName(serverEnvValue);
          targetForm.set("includeValue", domainName);
          if (!isAllManagedCmpUser) {
            targetForm.set("includeValue", custGrpName);
            targetForm.set("techSelectedCG", custGrpName);
          }
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        }
      }
      targetForm.set("environmentType", serverEnvType);
      targetForm.set("environmentValue", serverEnvValue);
    } catch (Exception ex) {
      out.log(Level.WARNING, "Exception in setTargetFormForInitValue: " + ex);
    }
  }

  /**
   * Variant without role checks: environment type 1 always gives the CustomGroup include type and
   * the environment name itself as value, and environmentValue is passed through getDomainName, so
   * a name matching a stored resource is replaced by its domain.
   */
  public void setTargetFormForInitValue(DynaActionForm targetForm,
      int serverEnvType, String serverEnvValue, String branchLabel) {
    try {

      if (branchLabel != null && !branchLabel.equals("")) {
        Properties branchProp = WANUtil.getInstance().getBranchProp(branchLabel);
        String branchName = (String) (branchProp
            .get("BRANCH_OFFICE_NAME"));
        targetForm.set("branchLabel", branchLabel);
        targetForm.set("includeValue", branchName);
        targetForm.set("includeType", "Branch");
        targetForm.set("includeType_i18n", I18N.getMsg(
            "dc.conf.moretar.branch", new Object[] {}));
      } else {
        if (serverEnvType == 1) {
          targetForm.set("includeType", "CustomGroup");
          targetForm.set("includeType_i18n", I18N.getMsg(
              "dc.common.DOMAIN", new Object[] {}));
        } else if (serverEnvType == 2) {
          targetForm.set("includeType", "WorkGroup");
          targetForm.set("includeType_i18n", I18N.getMsg(
              "desktopcentral.common.Workgroup", new Object[] {}));
        }

        if (!serverEnvValue.equals("") && serverEnvType == 2) {
          if (serverEnvValue.equals("0")) {
            serverEnvValue = "";
          }
          targetForm.set("includeValue", serverEnvValue);
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        } else if (!serverEnvValue.equals("")
            && serverEnvType == 1) {
          ResourceBrowserAction
              .getDomainName(serverEnvValue);
          targetForm.set("includeValue", serverEnvValue);
          boolean hasRemOffice = SoMHandler.getInstance().hasRemoteOffice(
              serverEnvValue);
          if (hasRemOffice) {
            targetForm.set("hasRemoteOffice", "true");
          }
        }
      }
      targetForm.set("environmentType", serverEnvType);
      targetForm.set("environmentValue", getDomainName(serverEnvValue));
    } catch (Exception ex) {
      out.log(Level.WARNING, "Exception in setTargetFormForInitValue: " + ex);
    }
  }

  /**
   * Parses a "name;type" string into serverEnvName, serverEnvType (2 for a type containing
   * "workgroup", 1 for one containing "domain", otherwise 2), isBranch and branchLabel, writing
   * them into the given Properties and returning it. For a branch type the name is a branch label:
   * "BO1;branch-domain" gives branchLabel BO1, type 1, isBranch true and the branch's domain
   * NetBIOS name as serverEnvName.
   */
  public Properties setServerEnvProp(Properties serverEnvProp, String serverEnv) {
    out.log(Level.FINEST, "In setServerEnvProp method starts.. , server_env : "
        + serverEnv + " serverEnvProp : " + serverEnvProp);
    String[] env = serverEnv.split(";"); // {envName , envType};
    String envName = env[0];
    String envType = env[1];
    int serverType = 2;
    boolean isBranch = false;
    String branchLabel = "";
    if (envType.contains("workgroup")) {
      serverType = 2;
    } else if (envType.contains("domain")) {
      serverType = 1;
    }
    if (envType.contains("branch")) {
      branchLabel = envName;
      envName = WANUtil.getInstance().getDomainNBNameFromBranchLabel(
          branchLabel);
      isBranch = true;
    }
    serverEnvProp.put("serverEnvName", envName);
    serverEnvProp.put("serverEnvType", serverType);
    serverEnvProp.put("isBranch", isBranch);
    serverEnvProp.put("branchLabel", branchLabel);
    out.log(Level.FINEST, "In setServerEnvProp method ends.., serverEnvProp : "
        + serverEnvProp);
    return serverEnvProp;
  }

  /**
   * Turns a filled MULTIPLE_CONFIG form into the property bundle
   * ConfigRequestHandler.handleRequest consumes: it works out status and config id, builds the
   * collection, configuration and target DataObjects through SYMConfigUtil, sets per-type flags
   * and patch window settings, and records the acting user. Callers such as persistAndDeployConfig
   * and the WithoutFormBean methods pass the result on to the handler.
   */
  public Properties constructConfigProps(HttpServletRequest request,
      DynaActionForm multipleConfigForm, boolean modify)
      throws DataAccessException, SyMException, Exception {
    // state comes from the parameter or, failing that, from the attribute that the WithoutFormBean
    // callers set; status 9 replaces the mapped status when the single configuration fails
    // validation.
    String state = request.getParameter("state");
    if (state == null) {
      state = (String) request.getAttribute("state");
    }
    int status = SYMConfigUtil.getStatusFromAction(state);

    if (!SYMConfigUtil.validateSingleConfiguration(multipleConfigForm, request, status)) {
      status = 9;
    }

    configActionLog.log(Level.INFO,
        "Configuration Details :: IS Modified Collection :: " + modify);

    String currentConfigName = (String) multipleConfigForm
        .get("CURRENT_CONFIG");
    // A patchOperation that differs from CURRENT_CONFIG selects the config id by that operation
    // name instead.
    String patchOperationType = request.getParameter("patchOperation");
    if (patchOperationType == null) {
      patchOperationType = (String) request.getAttribute("patchOperation");
    }
    int currentConfigID;
    if (patchOperationType == null
        || patchOperationType.equals(currentConfigName)) {
      currentConfigID = SYMConfigUtil.getConfigID(currentConfigName);
    } else {
      currentConfigID = SYMConfigUtil.getConfigID(patchOperationType);
    }

    String configType = (String) multipleConfigForm.get("CONFIG_TYPE");

    String patchStr = (String) multipleConfigForm.get("patchStr");
    String swPackStr = (String) multipleConfigForm.get("swPackStr");
    // IS_USERDEF_TEMPLATE is copied from the request only when it parses as true; a false or
    // missing parameter keeps the form's own value, which is read back further down.
    Boolean isUserDefTemplate = Boolean.valueOf(
        request.getParameter("IS_USERDEF_TEMPLATE"));
    if(isUserDefTemplate) {
    	multipleConfigForm.set("IS_USERDEF_TEMPLATE", isUserDefTemplate);
    }
   	
    out.log(Level.INFO,
        "patchStr in ConfigurationAction before adding data : " + patchStr);

    // Patch install and uninstall configs, ids 151, 153, 401 and 800, with no patch list are
    // forced to status 9.
    if ((currentConfigID == 151
        || currentConfigID == 153
        || currentConfigID == 401
        || currentConfigID == 800)
        && (patchStr == null || patchStr.equals(""))) {
      status = 9;
      actionLogger.log(Level.INFO, patchOperationType
          + " Deployment Started for Below Patches :: " + patchStr);
      out.log(Level.INFO, "Status is set to incomplete for patch config: "
          + patchStr);
    }
    
    // A missing customer id is filled from the customer thread-local for MSP API calls and from
    // the request for everything else.
    if (multipleConfigForm.get("CUSTOMER_ID") == null) {
      Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
      if(isMSP && request.getAttribute("fromAPI") != null && request.getAttribute("fromAPI").equals("true")){
    	  Long customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
    	  multipleConfigForm.set("CUSTOMER_ID", customerID);
      }else {
    	  Long customerId = MSPWebClientUtil.getCustomerID(request);
          multipleConfigForm.set("CUSTOMER_ID", customerId);
      }
    }
    // The collection rows are built before the flags below because the patch branch later edits
    // their CollectionStatus row.
    DataObject collectionDO = SYMConfigUtil.addCollectionData(
        multipleConfigForm, status);
    Properties configProps = new Properties();
    configProps.put("status", status);
    configProps.put("CONFIG_TYPE", configType);
    configProps.put("MULTIPLE_CONFIG", multipleConfigForm);
    configProps.put("CONFIG_ID", currentConfigID);
    configProps.put("CONFIG_NAME", currentConfigName);
    if (patchStr != null) {
      configProps.put("patchStr", patchStr);
      configActionLog.log(Level.INFO,
          "Configuration Details :: Patchces List : " + patchStr);
    }
    if (swPackStr != null) {
      configProps.put("swPackStr", swPackStr);
      configActionLog.log(Level.INFO,
          "Configuration Details :: Software Packages List : " + swPackStr);
    }
    List configDOList = new ArrayList();
    DataObject configDO = SYMConfigUtil.constructConfigurationDO(configProps);
    // configDOList holds {DataObject, 0} pairs; this form contributes exactly one.
    Object[] configObj = { configDO, 0 };
    configDOList.add(configObj);

    List filterDOList = SYMConfigUtil.addTargetData(multipleConfigForm, request);

    // The common type flags start false and at most one branch below turns one on; flags set only
    // inside those branches, such as isDisplayConfig or isFontConfig, are absent rather than false
    // for other types.
    Properties collProps = new Properties();
    collProps.put("isModified", modify);
    collProps.put("actionToPerform", status);
    collProps.put("containsCustomScriptConfig", false);
    collProps.put("isPatchConfig", false);
    collProps.put("isPatchUninstallConfig", false);
    collProps.put("isSPConfig", false);
    collProps.put("isSWConfig", false);
    collProps.put("isUSBConfig", false);
    collProps.put("isTargetBasedConfig", false);
    collProps.put("isFileFolderConfig", false);
    collProps.put("isOSXConfig", false);
    collProps.put("isWirelessConfig", false);
    collProps.put("CONFIG_TYPE", configType);
    collProps.put("CONFIG_ID", currentConfigID);
    isUserDefTemplate = (Boolean) multipleConfigForm.get("IS_USERDEF_TEMPLATE");
    collProps.put("isUserDefTemplate", isUserDefTemplate);
    
    Boolean isTargetBasedConfig = (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
    collProps.put("isTargetBasedConfig", isTargetBasedConfig);

    // Patch, service pack, software and test-group configs carry the form's deployment window,
    // reboot and skip settings. SKIP_COLLECTION is unboxed and must be set; skipTillTime stays -1
    // unless skipping is on with SKIP_COLL_TIME "1", when the date and time must match "yyyy-MM-dd
    // HH:mm:ss" and are stored in seconds.
    if (currentConfigID == 151
        || currentConfigID == 401
        || currentConfigID == 152
        || currentConfigID == 124
        || currentConfigID == 451
        || currentConfigID == 803
        || currentConfigID == 153
        || currentConfigID == 800
        || currentConfigID == 154
        || currentConfigID == 454
        || currentConfigID == 854) {
      Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
      String windowStartTime = (String) multipleConfigForm
          .get("WINDOW_START_TIME");
      String windowStopTime = (String) multipleConfigForm
          .get("WINDOW_STOP_TIME");
      Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
      Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
      Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
      String rebootMessage = (String) multipleConfigForm.get("REBOOT_MESSAGE");
      Integer showProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
      Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
      Long skipTillTime = -1l;
      if (skipCollection == 1) {
        String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
        if (skipCollTime != null && skipCollTime.equals("1")) {
          String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")
              + " "
              + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
          long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
          skipTillTime = dattim / 1000;
        }
      }

      collProps.put("templateId", templateId);
      collProps.put("windowStartTime", windowStartTime);
      collProps.put("windowStopTime", windowStopTime);
      collProps.put("rebootMessage", rebootMessage);
      collProps.put("rebootTimeOut", rebootTimeOut);
      collProps.put("excludeServer", excludeServer);
      collProps.put("rebootValue", rebootValue);
      collProps.put("showProgress", showProgress);
      collProps.put("skipCollection", skipCollection);
      collProps.put("skipTillTime", skipTillTime);
    }

    // For patch install, uninstall and service pack configs the CollectionStatus row already built
    // is switched to status 13 and an operationType of 6, 800 or 14 is recorded.
    if (currentConfigID == 151
        || currentConfigID == 401
        || currentConfigID == 152
        || currentConfigID == 153
        || currentConfigID == 800) {
      if (currentConfigID == 151 || currentConfigID == 401 || currentConfigID == 800) {
        collProps.put("isPatchConfig", true);
        collProps.put("operationType", 6);
      } else if (currentConfigID == 153) {
        collProps.put("isPatchUninstallConfig", true);
        collProps.put("operationType", 800);
      } else if (currentConfigID == 152) {
        collProps.put("isSPConfig", true);
        collProps.put("operationType", 14);
      }
      Row collStatusRow = collectionDO.getFirstRow("CollectionStatus");
      collStatusRow.set("STATUS", Integer.valueOf(13));
      collectionDO.updateRow(collStatusRow);
    } else if (currentConfigID == 121
        || currentConfigID == 415
        || currentConfigID == 815) {
      collProps.put("containsCustomScriptConfig", true);
    } else if (currentConfigID == 124
        || currentConfigID == 451
        || currentConfigID == 803) {
      collProps.put("isSWConfig", true);
    } else if (currentConfigID == 171) {
      collProps.put("isUSBConfig", true);
    } else if (currentConfigID == 130) {
      collProps.put("isFileFolderConfig", true);
    } else if (currentConfigID == 102) { // display
      collProps.put("isDisplayConfig", true);
    } else if (currentConfigID == 114) {
      collProps.put("isShortcutConfig", true);
    } else if (currentConfigID == 135) { // certificate
      collProps.put("isCertificateConfig", true);
    } else if (currentConfigID == 132) { // appearance
      collProps.put("isAppearanceAndPersonalizationConfig", true);
    } else if (currentConfigID == 137) { // font
      collProps.put("isFontConfig", true);
    } else if (currentConfigID == 110) { // custom registry
      collProps.put("isCustomRegistryConfig", true);
    } else if (currentConfigID == 406
        || currentConfigID == 405
        || currentConfigID == 408
        || currentConfigID == 409
        || currentConfigID == 410
        || currentConfigID == 411
        || currentConfigID == 413
        || currentConfigID == 407
        || currentConfigID == 414) {
      collProps.put("isOSXConfig", true);
    } else if (currentConfigID == 133) {
      collProps.put("isWirelessConfig", true);
    } else if (currentConfigID == 154
        || currentConfigID == 454
        || currentConfigID == 854) {
      collProps.put("isTestGroupDeployment", true);
    } else if (currentConfigID == 120) {
      collProps.put("isIPPrinter", true);
    }

    collProps.put("collectionDO", collectionDO);
    collProps.put("configDOList", configDOList);
    collProps.put("filterDOList", filterDOList);
    
    // The acting user comes from session attributes for API sessions; otherwise from USER_ID in
    // the session and the request principal, falling back to the loginName attribute. Requests
    // flagged fromSDP are always recorded as SDP-SYSTEM-USER.
    HttpSession session = request.getSession();
    Long userID = null;
    String loginUserName;
    if (session != null && session.getAttribute("isAPI") != null && session.getAttribute("isAPI").equals("true")) {
    	userID = (Long) session.getAttribute("userid");
    	loginUserName = (String) session.getAttribute("username");
    } else {
    	  if (session != null) {
    	      userID = (Long) session.getAttribute("USER_ID");
    	  }
    	  
    	  Principal principal = request.getUserPrincipal();
    	  loginUserName="DC-SYSTEM-USER";
    	  if(principal != null){
    		  loginUserName = principal.getName();
      	    } else {
      	    	loginUserName = (String)request.getAttribute("loginName");
      	    }
    }
    
    // A missing user id is looked up and stored in the session as USER_ID so later calls in the
    // same session find it.
    if (userID == null) {
    	userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
    	session.setAttribute("USER_ID", userID);
    }
    collProps.put("userID", userID);
    collProps.put("userName", loginUserName);
    if(request.getAttribute("fromSDP") != null && request.getAttribute("fromSDP").equals("true")) {
    	collProps.put("userID", DCCoreUserHandler.getUserID("SDP-SYSTEM-USER"));
    	collProps.put("userName", "SDP-SYSTEM-USER");
    }
    
    Boolean isTools = (Boolean) multipleConfigForm.get("IS_TOOLS");
    collProps.put("isTools", isTools);
    

    return collProps;
  }

    /**
     * Chooses the tree node the page highlights: "AddConfig" unless the config id is one of the
     * patch, service pack or installer ids; installer ids need a non-null configType, with "User"
     * picking the user node and any other value the computer node.
     */
    public void setSelectedTreeElem(HttpServletRequest request, int configID, String configType) {
        request.setAttribute("selectedTreeElem", "AddConfig");
        if (configID == 151) { // Install Patch
            request.setAttribute("selectedTreeElem", "installPatch");
        } else if (configID == 401) { // Install Patch for Mac
            request.setAttribute("selectedTreeElem", "installMacPatch");
        } else if (configID == 800) { // Install Patch for Linux
            request.setAttribute("selectedTreeElem", "installLinuxPatchConfig");
        } else if (configID == 152) { // Install Service Pack
            request.setAttribute("selectedTreeElem", "installServicePack");
        } else if (configID == 124) { //Windows MSI installer Single Config
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "WinInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "WinInstComputer");
                }
            }
        } else if (configID == 451) { // Mac Installer Single Config
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "MacInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "MacInstComputer");
                }
            }
        } else if (configID == 803) { // Linux Installer Single Config
            if (configType != null) {
                if (configType.equals("User")) {
                    request.setAttribute("selectedTreeElem", "LinuxInstUser");
                } else {
                    request.setAttribute("selectedTreeElem", "LinuxInstComputer");
                }
            }
        }
    }

    /**
     * Struts entry that prepares a single-configuration form from request parameters and forwards
     * to SINGLE_<configName>, with _SW_TAB or _PATCH_TAB appended when those tabs are requested.
     * For WINDOWS_INSTALLER it goes further: it builds and persists the configuration at once,
     * redirects to the HelpDesk application and returns null. Errors go to the configFailure
     * mapping through SYMClientUtil.handleException.
     */
    public ActionForward persistAndDeployConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
            request.setAttribute("isDemoMode", isDemoMode);
            request.getSession().setAttribute("action", "add");
            String configName = request.getParameter("configName");
            String configType = request.getParameter("configType");
            out.log(Level.INFO, "## --- In persistAndDeployConfig method.., CONFIGURATION NAME : " + configName + " , TYPE : " + configType);

            int configID = SYMConfigUtil.getConfigID(configName);
            Properties cfgParams = ConfigUtil.getConfigurationParams(configID);
            request.setAttribute("configParams", cfgParams);

            // MULTIPLE_CONFIG holds the single config form under the config's own name and the
            // target forms under VALIDATION_LOGIC; the whole form is kept in the session for the
            // following pages.
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_SINGLE_CONFIG", true);
            multipleConfigForm.set("CONFIG_TYPE", configType);

            DynaActionForm[] singleConfigForm = null;
            singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
            FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
            // The single config form is replaced by the bean its initializeBean returns, so its
            // defaults come from the form class.
            singleConfigForm[0] = formClass.initializeBean();
            SWPackageHandler swPackHandl = new SWPackageHandler();
            String packageIds = request.getParameter("packageIds");
            // A package id requires the OPERATION parameter too; together they set package id,
            // type, name and operation on the form.
            if (packageIds != null && !packageIds.equals("")) {
                Long packageId = Long.parseLong(packageIds);
                singleConfigForm[0].set("PACKAGE_ID", packageId);
                Properties swProperty = swPackHandl.getPackageProperty(packageId);
                Integer type = (Integer) swProperty.get("PACKAGE_TYPE");
                String installCmd = (String) swProperty.get("INSTALL_CMD_PARAMS");
                singleConfigForm[0].set("FILE_TYPE", type);

                //To set the Packagename
                singleConfigForm[0].set("PKG_NAME", (String) swProperty.get("PACKAGE_NAME"));
                //to set the Operation type
                singleConfigForm[0].set("PKG_OPERATION", Integer.parseInt(request.getParameter("OPERATION").toString()));

            }
            if (request.getParameter("USER_NAME") != null) {
                singleConfigForm[0].set("USER_NAME", request.getParameter("USER_NAME"));
            }
            if (request.getParameter("PASSWORD") != null) {
                singleConfigForm[0].set("PASSWORD", request.getParameter("PASSWORD"));
            }
            if (request.getParameter("CONFORM_PASSWORD") != null) {
                singleConfigForm[0].set("CONFORM_PASSWORD", request.getParameter("CONFORM_PASSWORD"));
            }

            // scheduleTime must be a string the Date(String) constructor accepts; the text after
            // the first comma becomes INS_AFTER_TIME and the date part is rewritten as yyyy-MM-dd,
            // the layout createCollectionDO parses.
            if (request.getParameter("scheduleTime") != null) {
                String scheduleTime = request.getParameter("scheduleTime");

                int index = scheduleTime.indexOf(",");
                if (index != -1) {
                    multipleConfigForm.set("INS_AFTER_TIME", scheduleTime.substring(index + 1, scheduleTime.length()).trim());
                }

                Date scheduleDate = new Date(scheduleTime);
                String scheduleDt = new SimpleDateFormat("yyyy-MM-dd").format(scheduleDate);
                multipleConfigForm.set("INS_AFTER_DATE", scheduleDt);
            }
            multipleConfigForm.set(configName, singleConfigForm);
            multipleConfigForm.set("CURRENT_CONFIG", configName);
            DynaActionForm[] targetForm = new DynaActionForm[1];
            targetForm[0] = SYMConfigUtil.getDynaActionForm(mapping, "VALIDATION_LOGIC");
            setTargetForm(request, targetForm[0], configName, configType);
            if (request.getParameter("envType") != null) {
                String targetInfo = request.getParameter("envType");
                // format: <environment value>;<environment type>
                int index = targetInfo.indexOf(";");
                if (index != -1) {
                    String environmentValue = targetInfo.substring(0, index);
                    String environmentType = targetInfo.substring(index + 1, targetInfo.length());
                    // Environment types domain, workgroup, branch-domain and branch-workgroup map
                    // to 1 to 4; an unknown type keeps 1.
                    int envType = 1;
                    if (environmentType.equals("domain")) {
                        envType = 1;
                    } else if (environmentType.equals("workgroup")) {
                        envType = 2;
                    }else if(environmentType.equals("branch-domain")){
                        envType = 3;
                    }else if(environmentType.equals("branch-workgroup")){
                        envType = 4;
                    } 
                    targetForm[0].set("environmentValue", environmentValue);
                    targetForm[0].set("environmentType", envType);
                }
            }

            if (request.getParameter("ApplyTo") != null) {
                String ApplyToOption = request.getParameter("ApplyTo");
                // e.g. ComputerGroup or ComputerOU, ComputerUserGroup or ComputerUserOU, UserGroup or UserOU, CustomGroup, user, Computer
                targetForm[0].set("includeType", ApplyToOption);
            }
            if (request.getParameter("includeValue") != null) {
                targetForm[0].set("includeValue", request.getParameter("includeValue"));
            }

            multipleConfigForm.set("VALIDATION_LOGIC", targetForm);
            // The configuration-suffix parameter is incremented and saved before use, so each call
            // names its form with the next number; a stored 41 gives MyConfiguration42 and saves
            // 42.
            String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
            int suffixInt = Integer.parseInt(configurationSuffix) + 1;
            SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffixInt));
            multipleConfigForm.set("LABEL", "MyConfiguration" + suffixInt);
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            // Load popup details.
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType + "_" + configName));
            setSelectedTreeElem(request, configID, configType);
            // With template=true and a collection id, TemplateAction fills the forms from that
            // existing collection; templateID defaults to -1 when absent or empty.
            if (request.getParameter("template") != null) {
                String dcTemplate = request.getParameter("template");
                if (dcTemplate.equals("true") && request.getParameter("collectionID") != null) {
                    long collectionID = Long.parseLong(request.getParameter("collectionID"));
                    Long templateID = -1L;
                    if (request.getParameter("templateID") != null && !request.getParameter("templateID").equalsIgnoreCase("")) {
                        templateID = Long.parseLong(request.getParameter("templateID"));
                    }
                    TemplateAction.setConfigValues(collectionID, request, mapping, templateID);
                }
            }
            String forwardToURL = "SINGLE_" + configName;

            //part of software deployment 
            String swDepTab = request.getParameter("SW_TAB");
            // The tab flags also change the forward name and the session's selected tab; both can
            // be set at once.
            if (swDepTab != null && !swDepTab.equals("")) {
                forwardToURL += "_SW_TAB";
                request.setAttribute("SW_TAB", "true");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
            }
            String patchTab = request.getParameter("PATCH_TAB");
            if (patchTab != null && !patchTab.equals("")) {
                forwardToURL += "_PATCH_TAB";
                request.setAttribute("PATCH_TAB", "true");
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
            }

            if (configName.equals("WINDOWS_INSTALLER")) {
                request.setAttribute("isDemoMode", isDemoMode);
                boolean modify = false;
                out.log(Level.INFO, "In persistSingleConfig method.., CONFIGURATION NAME : " 
                        + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : " 
                        + multipleConfigForm.get("CONFIG_TYPE"));

                // constructConfigProps builds the bundle; an actionToPerform of 2 is sent as
                // command 2 and every other status as command 1.
                Properties addCollProps = constructConfigProps(request, multipleConfigForm, modify);
                ConfigRequestHandler crh = new ConfigRequestHandler();
                Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
                out.log(Level.INFO, "In persistSingleConfig method.., actionToPerform: " + actionToPerform);

                Properties collProps = null;
                if (actionToPerform.intValue() == 2) {
                    collProps = crh.handleRequest(2, addCollProps);
                } else {
                    collProps = crh.handleRequest(1, addCollProps);
                }
                Long collectionID = (Long) collProps.get("collectionId");
                // The new collection id and its name and type are kept in the session, and the
                // finished form is removed from it.
                request.getSession().setAttribute("collectionID", collectionID);
                int status = (Integer) collProps.get("actionToPerform");
                SYMConfigUtil.setInfoMessage((String) multipleConfigForm.get("LABEL"), null, status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
                request.getSession().removeAttribute("MULTIPLE_CONFIG");

                request.setAttribute("selectedTreeElem", "All");
                request.getSession().setAttribute("collectionName", ((String) multipleConfigForm.get("LABEL")));
                request.getSession().setAttribute("collectionType", ((String) multipleConfigForm.get("CONFIG_TYPE")));

                // generate the success response and redirect to the running application
                DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
                genealUtil.generateResponse(request, response);
                String urlStr = "/workorder/InstallSWConfig.jsp?response=success";
                String APPNAME = "HelpDesk";
                URL url = DCGeneralUtil.getInstance().getURLForRunningAppln(APPNAME, urlStr);
                QuickLoadUtil.redirectURL(url.toString(), request, response);
                return null;
            }

            return mapping.findForward(forwardToURL);
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while updating single configuration...", exp);
            return (SYMClientUtil.handleException(exp, request, mapping, "configFailure"));
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while updating single configuration...", exp);
            return (SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure"));
        }
    }

    /**
     * Sets the package database sync attributes for the software pages; a failure stops the
     * remaining steps and is only logged.
     */
    public void setSyncStat(HttpServletRequest request){
        try {
            setLastDownloadStat(request);
            setProxyStatus(request);
            setUpdateInprogress(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            request.setAttribute("isSuperAdmin", SYMClientUtil.isUserInAdminRole(request));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in setting sw sync stat", e);
        }
    }

    /**
     * Without a stored packageUpdateStat the status becomes "noupdate" with a translated
     * not-updated message; a missing or empty update time is shown as "Unknown", otherwise it is
     * formatted by Utils.getEventTime.
     */
    public void setLastDownloadStat(HttpServletRequest request) {
        String crawlerStat = DBSyncHandler.getCrawlerParam("packageUpdateStat");
        String crawlerMsg = "";
        try {
            if (crawlerStat == null) {
                crawlerMsg = I18N.getMsg("dc.sd.settings.package_db_not_updated", new Object[0]);
                crawlerStat = "noupdate";
            } else {
                crawlerMsg = DBSyncHandler.getCrawlerParam("packageStatMsg");
            }
            request.setAttribute("packageUpdateStat", crawlerStat);
            request.setAttribute("packageStatMsg", crawlerMsg);

            String lastUpdateTime = DBSyncHandler.getCrawlerParam("PACK_LAST_UPDATE_TIME");
            String lastUpdateTimeFormat = "Unknown";
            if (lastUpdateTime != null && !lastUpdateTime.equals("")) {
                Long time = Long.valueOf(lastUpdateTime);
                lastUpdateTimeFormat = Utils.getEventTime(time);
            }

            request.setAttribute("lastUpdateTime", lastUpdateTimeFormat);

            DownloadManager.getInstance();
            boolean is_closed_network = DownloadManager.isClosedNetwork;
            request.setAttribute("isClosedNetwork", is_closed_network);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while setLastDownloadStat...", ex);
        }
    }

    public void setProxyStatus(HttpServletRequest request) {
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        request.setAttribute("proxyDefined", proxyDefined);
    }

    /**
     * Sets updateInprogress only while a sync is running; otherwise the attribute is left absent
     * rather than "false".
     */
    public void setUpdateInprogress(HttpServletRequest request) {
        if (SoftwareCRSSyncTask.isUpdateRunning()) {
            request.setAttribute("updateInprogress", "true");
        }
    }

    /**
     * Copies the count and isFirewallConfig parameters into attributes when they are non-empty.
     */
    public void checkScript(HttpServletRequest request) {
        String count = request.getParameter("count");
        if (count != null && !count.equals("")) {
            request.setAttribute("count", count);
        }
        String isFirewallConfig = request.getParameter("isFirewallConfig");
        if (isFirewallConfig != null && !isFirewallConfig.equals("")) {
            request.setAttribute("isFirewallConfig", isFirewallConfig);
        }
    }

    /**
     * Looks up the status definition by id and returns its translated label, or "" when the id is
     * unknown or the lookup fails.
     */
    public String getConfigurationStatus(int status) {
        String currState = "";

        try {
            Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
            Criteria cri = new Criteria(resCol, Integer.valueOf(status), QueryConstants.EQUAL);
            DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);

            if (!resDO.isEmpty()) {
                currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                currState = I18N.getMsg(currState, new Object[0]);
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Exception while deleting configuration status...", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while deleting configuration status...", ex);
        }
        return currState;
    }

    /**
     * Returns IS_DEPLOY_IMMEDIATELY from CollectionExtn, or false when the collection has no such
     * row or the lookup fails.
     */
    public boolean isCollectionOnDemand(long collectionID) {
        Boolean isOnDemand = false;
        try {
            out.log(Level.INFO, "Inside isCollectionOnDemand() method...");
            Criteria criteria1 = new Criteria(Column.getColumn("CollectionExtn", "COLLECTION_ID"), Long.valueOf(collectionID), QueryConstants.EQUAL);
            DataObject collnDO = SyMUtil.getPersistence().get("CollectionExtn", criteria1);
            if (!collnDO.isEmpty()) {
                isOnDemand = (Boolean) collnDO.getFirstValue("CollectionExtn", "IS_DEPLOY_IMMEDIATELY");
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Data Access Exception while accessing CollectionExtn...", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while accessing CollectionExtn...", ex);
        }
        return isOnDemand;
    }

    /**
     * Finds the SWPackage whose PACKAGE_NAME equals the collection name and returns its id as a
     * string, or null when none matches.
     */
    public String getPackageId(String collectionName) throws SyMException {
        try {
            Table baseTable = Table.getTable("SWPackage");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addSelectColumn(Column.getColumn(null, "*"));

            Column col = Column.getColumn("SWPackage", "PACKAGE_NAME");
            Criteria criteria = new Criteria(col, collectionName, QueryConstants.EQUAL);
            query.setCriteria(criteria);

            DataObject packageDO = SyMUtil.getPersistence().get(query);
            String packageID = null;
            if (!packageDO.isEmpty()) {
                Row packRow = packageDO.getRow("SWPackage", criteria);
                if (packRow != null) {
                    packageID = packRow.get("PACKAGE_ID") + "";
                }
            }
            return packageID;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting collection details.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Maps browser type names to the codes of the constants above, as strings.
     */
    public Hashtable getBrowserConstants() {
        Hashtable browserConstants = new Hashtable();
        browserConstants.put("AdminUser", "1");
        browserConstants.put("Exchange Server", "2");
        browserConstants.put("InActiveUser", "3");
        browserConstants.put("Computer", "4");
        browserConstants.put("User", "5");
        browserConstants.put("Group", "6");
        browserConstants.put("Organizational Unit", "7");
        browserConstants.put("Domain", "8");
        browserConstants.put("Site", "9");
        browserConstants.put("WorkGroup", "10");
        browserConstants.put("wgComputer", "11");
        browserConstants.put("RDSComputer", "12");
        browserConstants.put("CustomGroup", "13");
        browserConstants.put("AllComputers", "14");
        browserConstants.put("Branch", "15");
        return browserConstants;
    }

    /**
     * Directory attributes requested by the AD lookups in getValueList: name, GUID and
     * distinguished name.
     */
    public ArrayList getAttributesList() {
        ArrayList attributeList = new ArrayList();
        attributeList.add("name");
        attributeList.add("objectGUID");
        attributeList.add("distinguishedName");
        return attributeList;
    }

    /**
     * Returns the entries a resource browser of the given type shows for an environment; unknown
     * types give an empty list and failures are logged with the list built so far returned. Users
     * and all computers use directory queries only when the environment is an AD domain and local
     * lists otherwise.
     */
    public List getValueList(int browser, String envValue, Long customerId, Long branchId, String selectedConfigType, int platFormID, ArrayList cgidList, Long loginId) {
        List valueList = new ArrayList();
        try {
            //envValue -- DomainName or Wgname or CGName or servername
            //browser values are the ones listed in getBrowserConstants
            boolean isADDomain = SoMHandler.getInstance().isADDomain(envValue,customerId);
            switch (browser) {
                case 1:
                    //admin users in the domain
                    valueList = WinAccessProvider.getInstance().getAdminUsers();
                    break;
                case 2:
                    //all Exchange servers in the domain
                    valueList = WinAccessProvider.getInstance().getExchangeServers();
                    break;
                case 4:
                    //computers in the domain
                    valueList = BrowserUtil.getSOMComputersList(envValue, customerId,branchId, platFormID, loginId, cgidList);
                    break;
                case 5:
                    //users in the domain or workgroup
                    if (isADDomain) {
                        valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 2, null, getInstance().getAttributesList(), false);
                    } else {
                        valueList = BrowserUtil.getWGUsersList(envValue);
                    }
                    break;
                case 6:
                    //groups in the domain
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 7, null, getInstance().getAttributesList(), false);
                    break;
                case 7:
                    //OUs in the domain
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 6, null, getInstance().getAttributesList(), 1);
                    break;
                case 8:
                    //domains list
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 5, null, getInstance().getAttributesList(), false);
                    break;
                case 9:
                    //site list in site view
                    valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 4, null, getInstance().getAttributesList(), false);
                    break;
                case 10:
                    //workgroup list
                    valueList = BrowserUtil.getThisWorkGroupList(envValue);
                    break;
                case 11:
                    //workgroup computers
                    valueList = BrowserUtil.getSOMComputersList(envValue, customerId,branchId, platFormID, loginId, cgidList);
                    break;
                case 12:
                    //used to show the RDS servers list
                    if(!envValue.equals("")) {
                        valueList = BrowserUtil.getSOMComputersList(envValue, customerId, platFormID, loginId);
                    } else {
                        valueList = BrowserUtil.getSOMComputersList(null, null, platFormID, loginId);
                    }
                    break;
                case 13:
                    //custom groups, including criteria based groups
                    valueList = CustomGroupingHandler.getGroupsInList(envValue, selectedConfigType);
                    // Criteria-based custom groups are appended after the regular groups, so both
                    // kinds appear in one list.
                    List criteriaGroupList = CriteriaCustomGroupUtil.getInstance().getCriteriaGroupsInList(selectedConfigType);
                    valueList.addAll(criteriaGroupList);
                    break;
                case 14:
                    //all computers
                    if (isADDomain) {
                        valueList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(envValue, 1, null, getInstance().getAttributesList(), false);
                    } else {
                        valueList = BrowserUtil.getSOMComputersList(envValue, customerId, platFormID, loginId);
                    }

                    break;
                    
               case 15:
                        //branch offices
                        valueList = BrowserUtil.getBranchOfficeList(envValue);
                    break;
               default:
                    break;
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while getting valueList.", ex);

        }
        return valueList;
    }

	/**
	 * Keeps entries whose "name" contains searchCriteria, comparing the lower-cased name with the
	 * criteria as given, so criteria with capitals find nothing; a null or empty criteria returns
	 * the list unchanged.
	 */
	public List searchedList(List groupList,String searchCriteria)
	{
		List tempDynamicGroupList = new ArrayList();
		String names="";
		try{
			if(searchCriteria != null && !searchCriteria.equals("")){
				for(int i=0 ;i<groupList.size();i++){
					names=(String)((Hashtable)groupList.get(i)).get("name");
					if(names.toLowerCase().indexOf(searchCriteria) != -1){
						tempDynamicGroupList.add(groupList.get(i));
					}
				}
				groupList = tempDynamicGroupList;
			}
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in searchedList....",e);
		}
		return groupList;
	}


	/**
	 * Reads the apply-now settings from cache, filling the cache through ConfigHandler when it is
	 * empty; command 8 returns the general table, 9 the patch table and any other command an empty
	 * Hashtable.
	 */
	public Hashtable getApplyNowParams(int reqCommand){
		HashMap applyNowParams =  (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		Hashtable applyNowHash = new Hashtable();
		if(applyNowParams == null ){
			ConfigHandler confHandler = new ConfigHandler();
			confHandler.setApplyNowConfigParams();
			applyNowParams =  (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		}
		if(reqCommand == 8){
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowConfig");
		}
		if(reqCommand == 9){
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowPatchConfig");
		}
		return applyNowHash;
	}

	/**
	 * Returns the configrepository.loc setting with forward slashes turned into backslashes, or ""
	 * when it is missing or the settings cannot be read.
	 */
	public String getConfigRepositoryBaseDir(){
		String baseDir = "";
		try{
			Properties webServerProps = WebServerUtil.getWebServerSettings();
			baseDir = webServerProps.getProperty("configrepository.loc").replace("/", "\\");

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getting webserver properties.. ",e);

		}
		return baseDir;
	}

	/**
	 * Builds <temp dir>/<label>/<uniqueID> for the customer; if the temp directory lookup fails,
	 * server.home is the base and the path gets a trailing separator.
	 */
	public String getFileFolderAbsaluteDir(Long customerId,String lable,int uniqueID){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			String swDir = baseDir+File.separator+lable+File.separator+uniqueID;
			return swDir;
		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ",e);
			return System.getProperty("server.home")+File.separator+lable+File.separator+uniqueID+File.separator;

		}

	}

	/**
	 * Builds <temp dir>/wificonfig/<uniqueName>/ for the customer, with server.home as the base if
	 * the temp directory lookup fails.
	 */
	public String getWirelessConfigTmpDirectory(Long customerId,String uniqueName){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			String wirelessDir = baseDir+File.separator+"wificonfig"+File.separator+uniqueName+File.separator;
			return wirelessDir;

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getWirelessTempDirectory() : {0}",e);
			return System.getProperty("server.home")+File.separator+"wificonfig"+File.separator+uniqueName+File.separator;

		}

	}

	/**
	 * Builds the wifi template folder under conf/DesktopCentral/configurations in the canonical
	 * server.home, or under the plain server.home if that fails.
	 */
	public String getWirelessConfigTemplateDirectory(){
		try{
			String  baseDir  = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
			String templateDir = baseDir+File.separator+"conf"+File.separator+"DesktopCentral"+File.separator+"configurations"+File.separator+"wifi-config-templates"+File.separator;
			return templateDir;

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getWirelessTemplatesFolder() : {0}",e);
			return System.getProperty("server.home")+File.separator+"conf"+File.separator+"DesktopCentral"+File.separator+"configurations"+File.separator+"wifi-config-templates"+File.separator;

		}

	}

	/**
	 * Nests collection id, config data id and item id as folders under the collection's full
	 * directory, ending with a separator.
	 */
	public String getWirelessConfigCollectionDirectory(Long customerID,Long collectionID,Long configDataID,Long configDataItemID){
		String  wifiDir  = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID,collectionID)+
		File.separator + collectionID+File.separator
		+configDataID+
		File.separator+configDataItemID+File.separator;

		return wifiDir;

	}

	/**
	 * Builds <temp dir>/<uniqueName>/ for the customer, with server.home as the base if the temp
	 * directory lookup fails.
	 */
	public String getFileFolderAbsaluteDir(Long customerId,String uniqueName){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			String swDir = baseDir+File.separator+uniqueName+File.separator;
			return swDir;
		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .11. ",e);
			return System.getProperty("server.home")+File.separator+uniqueName+File.separator;
		}

	}

	/**
	 * Relative form of the temp path: customerId/label/uniqueID with no trailing separator.
	 */
	public String getFileFolderRelativeDir(Long customerId,String lable,int uniqueID){
		String swDir = customerId+File.separator+lable+File.separator+uniqueID;
		return swDir;
	}

	/**
	 * Absolute path of one file/folder config item in the customer's client data repository:
	 * cfg/ffconfig/<collection>/<config data>/<item>/.
	 */
	public String getFileFolderConfigRepAbsoluteDir(Long customerId,Long collectionID,Long configDataID,Long configDataItemID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}


	/**
	 * Same item path as the absolute variant, but relative and starting at server-data instead of
	 * the customer's repository.
	 */
	public String getFileFolderConfigRepRelativeDir(Long collectionID,Long configDataID,Long configDataItemID){
		DCMetaDataUtil.getInstance();
		String swDir =  "server-data"+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}

	/**
	 * Relative item path that starts with the customer's repository name instead of server-data.
	 */
	public String getFileFolderConfigRepRelativeDir(Long customerId,Long collectionID,Long configDataID,Long configDataItemID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryName(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}

	/**
	 * Collection-level folder of file/folder configs in the customer's repository, without a
	 * trailing separator.
	 */
	public String getFileFolderConfigRepAbsoluteDir(Long customerId,Long collectionID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID;
		return swDir;
	}

	/**
	 * Collection-level folder of file/folder configs in the repository returned without a customer
	 * id.
	 */
	public String getFileFolderConfigRepAbsoluteDir(Long collectionID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute()+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID;
		return swDir;
	}

	/**
	 * Folder of one configuration inside the collection directory, ending with a separator.
	 */
	public String getConfigDataCollectionDirectory(Long customerID,Long collectionID,Long configDataID) throws Exception{

		return ( DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID,collectionID)+
		File.separator+configDataID+
		File.separator);
	}

	/**
	 * Same folder, with the collection directory looked up without a customer id.
	 */
	public String getConfigDataCollectionDirectory(Long collectionID,Long configDataID) throws Exception{

		return ( DCMetaDataUtil.getInstance().getCollnDirFullPath(collectionID)+
		File.separator+configDataID+
		File.separator);
	}


	/**
	 * Fixed context name for the configuration repository.
	 */
	public String getCollectionContextName(){
		return "configrep";
	}

	/**
	 * Publishes the source files of a file/folder config item whose ACTION is 1 and OPERATION 12
	 * as srcFileList, with srcFileListExist true; otherwise only srcFileListExist false is set. If
	 * several rows match, only the list of the last one is kept.
	 */
	public void getFFSrcDetailsList(DataObject configDO, HttpServletRequest request) throws DataAccessException{

		ArrayList dcFFConfigSrcList = new ArrayList();
		Row row;
		int action,operationType;
		Criteria criteria1;
		Iterator iterator = configDO.getRows("DCFileFolderConfig");
		while(iterator.hasNext()){
			row =(Row) iterator.next();
			action = (Integer) row.get("ACTION");
			operationType = (Integer) row.get("OPERATION");
			if(action == 1 && operationType == 12){
				//get DCFFConfigSrcDetails
				criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"),row.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL);
				dcFFConfigSrcList = getInstance().getDCFFConfigsrcList(configDO,criteria1);
			}

		}

		if(dcFFConfigSrcList.size() >0){
			request.setAttribute("srcFileList",dcFFConfigSrcList);
			request.setAttribute("srcFileListExist",true);
		}else{
			request.setAttribute("srcFileListExist",false);
		}

	}

	/**
	 * For each source row matching the criteria, returns a map with the file name, taken from
	 * HTTP_FILE_PATH under the client data parent directory, and its FILE_ID.
	 */
	public ArrayList getDCFFConfigsrcList(DataObject dataObject, Criteria criteria1) throws DataAccessException {

		ArrayList dcFFConfigRowList = new ArrayList();
		Row dcFFConfigSrcDetailsRow;
		Iterator iterator = dataObject.getRows("DCFFConfigSrcDetails",criteria1);
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();

			HashMap fileHash  = new HashMap();
			String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+dcFFConfigSrcDetailsRow.get("HTTP_FILE_PATH");
			String fileName = ApiFactory.getFileAccessAPI().getFileName(completePath);
			fileHash.put("fileName", fileName);
			fileHash.put("fileId", dcFFConfigSrcDetailsRow.get("FILE_ID"));
			dcFFConfigRowList.add(fileHash);
		}
		return dcFFConfigRowList;
	}

	/**
	 * Returns the matching source rows themselves rather than maps.
	 */
	public ArrayList getDCFFConfigRowList(DataObject dataObject,Criteria criteria) throws DataAccessException   {

		ArrayList dcFFConfigRowList = new ArrayList();
		Row dcFFConfigSrcDetailsRow;
		Iterator iterator = dataObject.getRows("DCFFConfigSrcDetails",criteria);
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();
			dcFFConfigRowList.add(dcFFConfigSrcDetailsRow);

		}

		return dcFFConfigRowList;
	}

	/**
	 * Queries the stored source rows with the given criteria, changes each fetched row's
	 * CONFIG_DATA_ITEM_ID to configDataItemID, adds it to dataObject and returns that same object.
	 */
	public DataObject getDCFFConfigRowListFromDB(DataObject dataObject,Criteria criteria,Object configDataItemID) throws DataAccessException{
			SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("DCFileFolderConfig"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Join join= new Join("DCFileFolderConfig","DCFFConfigSrcDetails",new String[]{"CONFIG_DATA_ITEM_ID"},new String[]{"CONFIG_DATA_ITEM_ID"},Join.INNER_JOIN);
			query.addJoin(join);

			query.setCriteria(criteria);
			DataObject filsDO = SyMUtil.getPersistence().get(query);

			Row dcFFConfigSrcDetailsRow;
			Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails");
			while(iterator.hasNext()){
				dcFFConfigSrcDetailsRow =(Row) iterator.next();
				dcFFConfigSrcDetailsRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
				dataObject.addRow(dcFFConfigSrcDetailsRow);
			}
		return dataObject;

	}

	/**
	 * Like getDCFFConfigRowListFromDB, but adds fresh rows copied column by column without FILE_ID
	 * and pointed at configDataItemID. DataAccessException is rethrown wrapped; other exceptions
	 * are ignored and the object is returned as built so far.
	 */
	public DataObject getDCFFConfigRowListFromDBCloneConfig(DataObject dataObject,Criteria criteria,Object configDataItemID) throws DataAccessException{
		try{
		SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("DCFileFolderConfig"));
		query.addSelectColumn(Column.getColumn(null, "*"));

		Join join= new Join("DCFileFolderConfig","DCFFConfigSrcDetails",new String[]{"CONFIG_DATA_ITEM_ID"},new String[]{"CONFIG_DATA_ITEM_ID"},Join.INNER_JOIN);
		query.addJoin(join);

		query.setCriteria(criteria);
		DataObject filsDO = SyMUtil.getPersistence().get(query);

		Row dcFFConfigSrcDetailsRow;
		Row newDcFFConfigSrcDetailsRow;
		
		Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails");
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();
			newDcFFConfigSrcDetailsRow = new Row("DCFFConfigSrcDetails");
			copyColumns(dcFFConfigSrcDetailsRow,newDcFFConfigSrcDetailsRow);
			newDcFFConfigSrcDetailsRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
			dataObject.addRow(newDcFFConfigSrcDetailsRow);
		}
		}catch(DataAccessException e){
			throw new DataAccessException(e);
		}catch(Exception e){
			
		}
	return dataObject;

	}

	/**
	 * Copies every column value except FILE_ID from one row to the other.
	 */
	private void copyColumns(Row srcRow,Row desnRow){
		Iterator itr = srcRow.getColumns().iterator();
		while(itr.hasNext()){
			String columnName = (String) itr.next();
			if(!columnName.equalsIgnoreCase("FILE_ID")){
				desnRow.set(columnName, srcRow.get(columnName));
			}
		
		}
		
	}
	/**
	 * Deletes from disk the files of the given FILE_IDs under one config data item; database rows
	 * are not removed here, and errors are logged.
	 */
	public void removeUnusedFiles(Long configDataItemID,ArrayList removedFilesIdList){
		try{
			Criteria criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"),configDataItemID,QueryConstants.EQUAL);
			Criteria criteria2 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "FILE_ID"),removedFilesIdList.toArray(),QueryConstants.IN);
			Criteria criteria = criteria1.and(criteria2);
			DataObject filsDO = SyMUtil.getPersistence().get("DCFFConfigSrcDetails", criteria);

			Row dcFFConfigSrcDetailsRow;

			Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails",criteria);
			while(iterator.hasNext()){
				dcFFConfigSrcDetailsRow =(Row) iterator.next();
				String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+dcFFConfigSrcDetailsRow.get("HTTP_FILE_PATH");
				ApiFactory.getFileAccessAPI().deleteFile(completePath);
			}

		}catch(Exception ex){
			out.log(Level.WARNING, "Exception while deleting removeUnuserFiles status...",ex);
		}
	}




	// get supported platform types

	public  static void getOsPlatFormDetails(HttpServletRequest request){



		// Reads the platforms joined to collections and stores their names and ids as the parallel
		// lists OS_PLATFORM_LIST and OS_ID_LIST, with the count as OS_PLATFORM_LIST_SIZE; errors
		// are printed.
		try{
			List osList = new ArrayList();
			List osIds=new ArrayList();
			SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("Collection"));

			query.addSelectColumn(Column.getColumn(null,"*"));

			Join  joinOsPlatform = new Join("Collection","OSPlatformType",new String[] {"PLATFORM_ID"},new String[] {"OS_PLATFORM_ID"},Join.INNER_JOIN);
			query.addJoin(joinOsPlatform);

			DataObject apdDO = SyMUtil.getPersistence().get(query);
			if (!apdDO.isEmpty())
			{
				Iterator itr = apdDO.getRows("OSPlatformType");
				Row osplatRow;
				while(itr.hasNext())
				{
					osplatRow=(Row) itr.next();
					String os_platform=(String) osplatRow.get("OS_PLATFORM_NAME");
					int os_platform_id=(Integer) osplatRow.get("OS_PLATFORM_ID");
					osList.add(os_platform);
					osIds.add(os_platform_id);
				}
			}
			int osListSize = 0;

			if (osList!=null){osListSize = osList.size();}

			request.setAttribute("OS_PLATFORM_LIST_SIZE", osListSize);
			request.setAttribute("OS_ID_LIST",osIds);
			request.setAttribute("OS_PLATFORM_LIST", osList);

		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Creates or updates the CollectionExtn row of a collection. -1 for templateID or cloneType,
	 * false for isDeployImmedialtely and 0 for targetCount all mean leave that column alone, so an
	 * existing true deploy flag cannot be cleared through this method. Errors are printed.
	 */
	public static void addConfigExtnDetails(long collectionID,long templateID,int cloneType,boolean isDeployImmedialtely, int targetCount)
	{
		try{
		out.log(Level.INFO, "Inside addConfigExtnDetails method...");
		Criteria criteria1 = new Criteria(
				Column.getColumn("CollectionExtn", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);

		Row collnRow;

		DataObject collnDO = DataAccess.get("CollectionExtn", criteria1);
		if(collnDO.isEmpty()){
			collnRow = new Row("CollectionExtn");
			collnRow.set("COLLECTION_ID", collectionID);
			if (templateID!= -1){
				collnRow.set("TEMPLATE_TYPE",templateID);
			}
			if (cloneType!= -1){
				collnRow.set("CLONED_CONFIG_TYPE",cloneType);
			}
			if(isDeployImmedialtely){
				collnRow.set("IS_DEPLOY_IMMEDIATELY", isDeployImmedialtely);
			}
			if (targetCount!= 0){
				collnRow.set("DEPLOY_IMMEDIATE_TARGET_COUNT",targetCount);
			}
			collnDO.addRow(collnRow);
			DataAccess.add(collnDO);
		}else{
			collnRow = collnDO.getFirstRow("CollectionExtn");
			if (templateID!= -1){
				collnRow.set("TEMPLATE_TYPE",templateID);
			}
			if (cloneType!= -1){
				collnRow.set("CLONED_CONFIG_TYPE",cloneType);
			}
			if(isDeployImmedialtely){
				collnRow.set("IS_DEPLOY_IMMEDIATELY", isDeployImmedialtely);
			}
			if (targetCount!= 0){
				collnRow.set("DEPLOY_IMMEDIATE_TARGET_COUNT",targetCount);
			}

			collnDO.updateRow(collnRow);
			DataAccess.update(collnDO);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the config-alert e-mail settings into the form; without settings, notification is
	 * switched off and EMAIL becomes the user's contact address, or "" when there is no user id.
	 * Errors are printed and the form is returned as filled so far.
	 */
	public DynaActionForm setNotificationSettinginForm(DynaActionForm multipleConfigForm, Long collectionID, Long userId) {
		try {
			// Setting the Notification Settings
			DataObject configNotifyDO = AlertsUtil.getAlertSettingDO("config-alert", collectionID);
			String email = "";
			if (configNotifyDO.size("AlertSettings") > 0) {
				Row r = configNotifyDO.getRow("AlertSettings");
				multipleConfigForm.set("EMAIL", r.get("EMAIL_ADDR"));
				multipleConfigForm.set("EMAIL_DURATION", r.get("PERIODIC_TIME"));
				multipleConfigForm.set("EMAIL_ENABLED_DAYS", r.get("ENABLED_DAYS"));
				multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
				out.log(Level.FINEST, "Notification is configurred for " + " collectionID : "+collectionID );
			} else {
				multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
				if (userId != null) {
					Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(userId);
					email = contactInfoProp.getProperty("EMAIL_ID");
					if (email != null && !email.isEmpty()) {
						multipleConfigForm.set("EMAIL", email);
					}
				}
				multipleConfigForm.set("EMAIL", email);
				out.log(Level.FINEST, "Notification is not configurred for " + "collectionID : "+collectionID );
			}			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return multipleConfigForm;
	}
	
	/**
	 * Prepares a target-based configuration without the usual page flow: the target forms are
	 * attached, state "2" and loginName DC-SYSTEM-USER are put where constructConfigProps looks
	 * for them, and the form and user id go into the session before delegating.
	 * VALIDATION_LOGIC_COUNT is the number of target forms, but 0 when there is just one.
	 */
	public Properties constructConfigPropsWithoutFormBean(DynaActionForm multipleConfigForm, DynaActionForm[] validationLogicForms, HttpServletRequest request) throws Exception{
		Boolean isTargetBsedConfig = true;
		Boolean isModify = false;
		multipleConfigForm.set("IsTargetBasedConfig", isTargetBsedConfig);
		multipleConfigForm.set("VALIDATION_LOGIC", validationLogicForms);
		multipleConfigForm.set("VALIDATION_LOGIC_COUNT", ((validationLogicForms.length>1)?validationLogicForms.length:0));
		
		request.setAttribute("state","2");
		request.setAttribute("loginName", "DC-SYSTEM-USER");
		request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
		request.getSession().setAttribute("USER_ID", SyMUtil.getInstance().getLoggedInUserID());

		Properties collProps = constructConfigProps(request, multipleConfigForm, isModify);
		return collProps;
	}
	
	/**
	 * Sends the bundle as command 2, the same command persistAndDeployConfig uses when
	 * actionToPerform is 2.
	 */
	public Properties persistConfigWithoutFormBean(Properties collnProps)throws Exception{
		ConfigRequestHandler crh = new ConfigRequestHandler();
		
		collnProps = crh.handleRequest(2, collnProps);
		return collnProps;
	}
	
	/**
	 * Same preparation as constructConfigPropsWithoutFormBean but with isModified true; it adds
	 * the collection id, targetChanged false and the current time, then sends command 4.
	 */
	public Properties persistModifiedConfigWithoutFormBean(Long collectionId, DynaActionForm multipleConfigForm, DynaActionForm[] validationLogicForms, HttpServletRequest request) throws Exception{
		Boolean isTargetBsedConfig = true;
		Boolean isModify = true;
		multipleConfigForm.set("IsTargetBasedConfig", isTargetBsedConfig);
		multipleConfigForm.set("VALIDATION_LOGIC", validationLogicForms);
		multipleConfigForm.set("VALIDATION_LOGIC_COUNT", ((validationLogicForms.length>1)?validationLogicForms.length:0));

		request.setAttribute("state","2");
		request.setAttribute("loginName", "DC-SYSTEM-USER");
		request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
		request.getSession().setAttribute("USER_ID", SyMUtil.getInstance().getLoggedInUserID());

		Properties collProps = constructConfigProps(request, multipleConfigForm, isModify);
		collProps.put("collectionId", collectionId);
		collProps.put("targetChanged", false);
		collProps.put("time", SyMUtil.getCurrentTime());

		ConfigRequestHandler crh = new ConfigRequestHandler();
		collProps = crh.handleRequest(4, collProps);
		
		return collProps;
	}

    /**
     * Packs the arguments into the keys that createMultipleConfigForm(Properties) reads;
     * configType 2 means User and any other value Computer.
     */
    public DynaActionForm createMultipleConfigForm(String description, String label, String currentConfig, int configType, int applyType) {
        DynaActionForm multipleConfigForm = null;
        Properties props = new Properties();
        props.put("Description", description);
        props.put("Label", label);
        props.put("CurrentConfig", currentConfig);
        props.put("ConfigType", configType);
        props.put("ApplyType", applyType);
        multipleConfigForm = createMultipleConfigForm(props);
        return multipleConfigForm;
    }

    /**
     * Creates a MULTIPLE_CONFIG form from its registered definition and fills defaults: execution
     * option 3, retries off with one retry, platform 1, both collection flags false unless given,
     * and the current customer. Returns null when the definition is missing or creation fails.
     */
    public DynaActionForm createMultipleConfigForm(Properties props) {
        DynaActionForm multipleConfigForm = null;
        try {
            FormBeanConfig formBeanConfig = SYMConfigUtil.getformBeanDetails("MULTIPLE_CONFIG");
            if (formBeanConfig == null) {
                return multipleConfigForm;
            }
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            multipleConfigForm = (DynaActionForm) dynaActionFormClass.newInstance();
            String configTypStr = "Computer";
            int configType = ((Integer) props.get("ConfigType")).intValue();
            if (configType == 2)
                configTypStr = "User";
            Boolean isSingleConfig = Boolean.FALSE;
            if (props.get("isSingleConfig") != null)
                isSingleConfig = (Boolean) props.get("isSingleConfig");
            Boolean isConfigCollection = Boolean.FALSE;
            if (props.get("isConfigCollection") != null)
                isConfigCollection = (Boolean) props.get("isConfigCollection");
            if (props.get("CurrentConfig") != null)
                multipleConfigForm.set("CURRENT_CONFIG", (String) props.get("CurrentConfig"));
            multipleConfigForm.set("APPLY_ALWAYS", (Integer) props.get("ApplyType"));
            multipleConfigForm.set("DESCRIPTION", (String) props.get("Description"));
            multipleConfigForm.set("EXECUTION_OPTION", 3);
            multipleConfigForm.set("ENABLE_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("IS_SINGLE_CONFIG", isSingleConfig);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", isConfigCollection);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", 1);
            multipleConfigForm.set("LABEL", (String) props.get("Label"));
            multipleConfigForm.set("NO_OF_RETRIES", 1);
            multipleConfigForm.set("PLATFORM_ID", 1);
            multipleConfigForm.set("REFRESH_MIN_RETRY", 0);
            multipleConfigForm.set("CONFIG_TYPE", configTypStr);
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return multipleConfigForm;
    }

    /**
     * Deletes a target-based collection through command 6 and returns the handler's properties
     * with the translated status label added; returns null when the collection does not exist. The
     * status is read before the delete request is sent.
     */
    public Properties deleteConfiguration(Long collectionID, String loginName) throws Exception {
        int collStatus = 0;
        String status = "";
        Properties props = null;
        Boolean isTargetBsedConfig = Boolean.TRUE;
        try {
            DataObject dataObject = CollectionUtil.getCollection(collectionID);
            if (dataObject.isEmpty()) {
                out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
                return props;
            }
            collStatus = CollectionUtil.getCollectionStatus(collectionID);
            status = getConfigurationStatus(collStatus);
            props = new Properties();
            props.put("collectionId", collectionID);
            props.put("userName", loginName);
            props.put("isTargetBasedConfig", isTargetBsedConfig);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            props = crh.handleRequest(6, props);
            props.put("status", status);
            String collectionName = props.getProperty("collectionName");
            out.log(Level.INFO, "Delete Cofiguration --> Configuration Name : " + collectionName + ", collection ID :" + collectionID + ", Configuration status : " + status + " - Has been deleted successfully by DC User '" + loginName + "'");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while deleting a configuration...", exp);
            throw exp;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while deleting a configuration...", exp);
            throw exp;
        }
        return props;
    }

    /**
     * Builds a target form that points at one custom group: GROUP_CATEGORY 1 or 5 gives
     * environment type 11, 2 gives 12 and any other category 10, and the group's resource id
     * serves as its DN. Errors are logged and null or a partly filled form is returned.
     */
    public DynaActionForm setValidationLogicForm(Long group_resource_id) {
        DynaActionForm validationLogicForm = null;
        try {
            FormBeanConfig formBeanConfig = SYMConfigUtil.getformBeanDetails("VALIDATION_LOGIC");
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            validationLogicForm = (DynaActionForm) dynaActionFormClass.newInstance();
            Hashtable cgProps = CustomGroupingHandler.getResourceProperties(group_resource_id);
            Integer group_category = (Integer) cgProps.get("GROUP_CATEGORY");
            int environmentType = 10;
            if (group_category.intValue() == 1 || group_category.intValue() == 5) {
                environmentType = 11;
            } else if (group_category.intValue() == 2) {
                environmentType = 12;
            }
            validationLogicForm.set("includeValue", cgProps.get("NAME"));
            validationLogicForm.set("environmentType", Integer.valueOf(environmentType));
            validationLogicForm.set("includeValueDN", group_resource_id.toString());
            validationLogicForm.set("environmentValue", cgProps.get("DOMAIN_NAME"));
            validationLogicForm.set("includeType_i18n", "CustomGroup");
            validationLogicForm.set("includeType", "CustomGroup");
            validationLogicForm.set("techSelectedCG", "");
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return validationLogicForm;
    }

    /**
     * Defines a VALIDATION_LOGIC form class in code with seven fields; environmentType is an
     * Integer defaulting to 1 and the others are empty strings.
     */
    public DynaActionFormClass getValidationLogicForm() {
        FormBeanConfig formBeanConfig = new FormBeanConfig();
        formBeanConfig.setName("VALIDATION_LOGIC");
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeValue", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("environmentType", "java.lang.Integer", "1"));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeValueDN", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("environmentValue", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeType_i18n", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeType", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("techSelectedCG", "java.lang.String", ""));
        DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
        return dynaActionFormClass;
    }

    /**
     * Returns the CONFIG_ID and CONFIG_DATA_ID of every configuration in the given collections,
     * OR-ing one equality condition per id.
     */
    public static DataObject getMultipleConfigDOFromCollectionID(List<String> collectionIds) throws SyMException {
        DataObject collDO = null;
        SelectQuery query = null;
        String baseTableName = "CfgDataToCollection";
        try {
            Table baseTable = Table.getTable(baseTableName);
            query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            Column col = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria finalCriteria = null;
            for (Iterator<String> i = collectionIds.iterator(); i.hasNext(); ) {
                String item = i.next();
                Criteria criteria = new Criteria(col, item, QueryConstants.EQUAL);
                if (finalCriteria == null) {
                    finalCriteria = criteria;
                    continue;
                }
                finalCriteria = finalCriteria.or(criteria);
            }
            query.setCriteria(finalCriteria);
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
            collDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException ex) {
            out.log(Level.FINEST, "Exception occured while getting config ID List corresponding to collectionID List! ");
            throw new SyMException(1001, ex);
        }
        return collDO;
    }

    /**
     * Creates a form from a definition that has only a name and no declared properties; errors are
     * logged and null is returned.
     */
    public DynaActionForm createDynaActionForm(String formBeanName) {
        DynaActionForm configForm = null;
        try {
            FormBeanConfig formBeanConfig = new FormBeanConfig();
            formBeanConfig.setName(formBeanName);
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            configForm = (DynaActionForm) dynaActionFormClass.newInstance();
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return configForm;
    }

    /**
     * Variant that builds MULTIPLE_CONFIG from a bare definition instead of the registered one,
     * with IS_SINGLE_CONFIG false and IS_CONFIG_COLLECTION true.
     */
    public DynaActionForm createMultipleConfigForm(String description, String label, String currentConfig, String configTypeStr, int applyType) {
        DynaActionForm multipleConfigForm = null;
        try {
            FormBeanConfig formBeanConfig = new FormBeanConfig();
            formBeanConfig.setName("MULTIPLE_CONFIG");
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            multipleConfigForm = (DynaActionForm) dynaActionFormClass.newInstance();
            multipleConfigForm.set("APPLY_ALWAYS", applyType);
            multipleConfigForm.set("DESCRIPTION", description);
            multipleConfigForm.set("EXECUTION_OPTION", 3);
            multipleConfigForm.set("ENABLE_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.FALSE);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.TRUE);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", 1);
            multipleConfigForm.set("LABEL", label);
            multipleConfigForm.set("NO_OF_RETRIES", 1);
            multipleConfigForm.set("PLATFORM_ID", 1);
            multipleConfigForm.set("REFRESH_MIN_RETRY", 0);
            multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
            multipleConfigForm.set("CONFIG_TYPE", configTypeStr);
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return multipleConfigForm;
    }

    /**
     * Computes the missing patches for a test group's resources and task. Action 0 inserts them
     * all into CollectionToPatch; action 1 syncs the table, e.g. new {1,2,3} against old {2,4}
     * keeps 2, adds 1 and 3 and deletes 4. The collection's patch XML is regenerated for both
     * actions, and the missing list is returned, or null on error.
     */
    public ArrayList addTestGroupPatchData(Long collectionID, int action) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("CollnToResources", criteria);
            List resourceList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollnToResources", "RESOURCE_ID");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            Join j = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j);
            j = new Join("CfgDataToCollection", "ConfigDataToTask", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            sq.addJoin(j);
            j = new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j);
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            dobj = SyMUtil.getPersistence().get(sq);
            Long taskId = null;
            Long customerId = null;
            if (!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("ConfigDataToTask");
                taskId = (Long) r.get("TASK_ID");
                r = dobj.getFirstRow("CollnToCustomerRel");
                customerId = (Long) r.get("CUSTOMER_ID");
            }
            ArrayList patchList = PatchUtil.getInstance().getMissingPatchesForTG(resourceList, taskId, customerId);
            if (action == 0) {
                DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                Long addedTime = Long.valueOf(System.currentTimeMillis());
                for (int i = 0; i < patchList.size(); i++) {
                    Long patchID = (Long) patchList.get(i);
                    Row newRow = new Row("CollectionToPatch");
                    newRow.set("COLLECTION_ID", collectionID);
                    newRow.set("PATCHID", patchID);
                    // ADDED_TIME is stored in whole seconds as an int.
                    newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                    newDO.addRow(newRow);
                }
                SyMUtil.getPersistence().add(newDO);
            } else if (action == 1) {
                ArrayList newPatchesList = (ArrayList) patchList.clone();
                Collections.sort(newPatchesList);
                ArrayList oldPatchesList = PatchUtil.getInstance().getTestGroupPatches(collectionID);
                Collections.sort(oldPatchesList);
                // Both lists are sorted first so equals compares contents regardless of order.
                if (newPatchesList.equals(oldPatchesList)) {
                    actionLogger.log(Level.INFO, "No criteria is changed so we are not add/remove a patches for test group");
                } else {
                    ArrayList commonPatchesList = (ArrayList) newPatchesList.clone();
                    commonPatchesList.retainAll(oldPatchesList);
                    newPatchesList.removeAll(commonPatchesList);
                    oldPatchesList.removeAll(commonPatchesList);
                    if (!newPatchesList.isEmpty() && newPatchesList.size() > 0) {
                        DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                        Long addedTime = Long.valueOf(System.currentTimeMillis());
                        for (int i = 0; i < newPatchesList.size(); i++) {
                            Long patchID = (Long) newPatchesList.get(i);
                            Row newRow = new Row("CollectionToPatch");
                            newRow.set("COLLECTION_ID", collectionID);
                            newRow.set("PATCHID", patchID);
                            newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                            newDO.addRow(newRow);
                        }
                        SyMUtil.getPersistence().add(newDO);
                    }
                    if (!oldPatchesList.isEmpty() && oldPatchesList.size() > 0) {
                        Criteria delCriteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), oldPatchesList.toArray(), QueryConstants.IN);
                        // only remove the patches of this test group's collection
                        delCriteria = delCriteria.and(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
                        DataAccess.delete(delCriteria);
                    }
                }
            }
            ArrayList collList = new ArrayList();
            collList.add(collectionID);
            PatchUtil.getInstance().generateCollToPatchXML(collList);
            return patchList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the collection behind a template, or 0 when the template has none or the lookup
     * fails.
     */
    public long getCollectionID(long templateID) {
        long collectionID = 0L;
        try {
            DataObject resultDO = getTemplateDO(templateID);
            if (!resultDO.isEmpty())
                collectionID = ((Long) resultDO.getFirstValue("CollectionTemplate", "COLLECTION_ID")).longValue();
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return collectionID;
    }

    /**
     * Joins the template to its collection link; returns null if the query fails.
     */
    public DataObject getTemplateDO(long templateID) {
        DataObject resultDO = null;
        try {
            String baseTableName = "DCTemplate";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CollectionTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            Column resCol = Column.getColumn("DCTemplate", "TEMPLATE_ID");
            Criteria cri = new Criteria(resCol, Long.valueOf(templateID), QueryConstants.EQUAL);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return resultDO;
    }

    /**
     * An unknown collection looks up config id 0; errors are logged and "" is returned.
     */
    public String getConfigNamefromCollId(long collectionId) {
        String configName = "";
        try {
            String baseTableName = "Collection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("ConfigData", "CONFIG_ID"));
            query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            query.addSelectColumn(new Column("ConfigData", "CONFIG_DATA_ID"));
            Column col = Column.getColumn("Collection", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, Long.valueOf(collectionId), QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            Integer configid = Integer.valueOf(0);
            if (!resultDO.isEmpty())
                configid = (Integer) resultDO.getFirstValue("ConfigData", "CONFIG_ID");
            configName = SYMConfigUtil.getConfigName(configid);
        } catch (Exception e) {
            out.log(Level.WARNING, "DataAccessException while getting ConfigName from collectionid...", e);
        }
        return configName;
    }

    /**
     * Returns the translated status label of a collection, or null when it is unknown or the
     * lookup fails.
     */
    public static String getCollectionStatusDef(Long collectionID) {
        DataObject resultDO = null;
        String statusStr = null;
        try {
            int collStatus = CollectionUtil.getCollectionStatus(collectionID);
            Column col = new Column("ConfigStatusDefn", "STATUS_ID");
            Criteria crit = new Criteria(col, Integer.valueOf(collStatus), QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(new Table("ConfigStatusDefn"));
            query.setCriteria(crit);
            query.addSelectColumn(new Column(null, "*"));
            resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                statusStr = (String) resultDO.getFirstValue("ConfigStatusDefn", "LABEL");
                statusStr = I18N.getMsg(statusStr, new Object[0]);
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving Status : " + ex);
        }
        return statusStr;
    }

    /**
     * True when the user owns at least one collection that is linked to a template; errors give
     * false.
     */
    public Boolean checkuserDefTemplateisCreated(Long userId) {
        Boolean iscreated = Boolean.valueOf(false);
        int count = 0;
        try {
            Table baseTable = Table.getTable("DCTemplate");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join("DCTemplate", "CollectionTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionTemplate", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            Column col = Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
            Criteria criteria = new Criteria(col, userId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            count = Integer.valueOf(DBUtil.getRecordCount(query, "DCTemplate", "TEMPLATE_ID")).intValue();
            if (count != 0)
                iscreated = Boolean.valueOf(true);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occured in checkuserDefTemplateisCreated....", e);
        }
        return iscreated;
    }
	    
	    /**
	     * this method deletes files and folder in dc-temp/<customerId>/dc-config
	     * and in dc-temp/dc-config which are older than one day.
	     */
	    public void cleanUpConfigTempFiles() throws SyMException{
	    	out.log(Level.INFO,"config temp file cleanup starts");
	    	// Each customer's dc-config folder is cleaned first, then the shared one; folders that
	    	// do not exist are skipped.
	    	String tempDir = System.getProperty("server.home")+File.separator+"dc-temp";
	    	Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	    	for(Long customerId:customerIds){
	    		File tempFileDir = new File(tempDir+File.separator+customerId+File.separator+"dc-config");
	    		if(tempFileDir.exists()){
	    			deleteNDayOldFileOrFolder(tempFileDir,1);
	    		}
	    	}
	    	File tempFileDir = new File(tempDir+File.separator+"dc-config");
	    	if(tempFileDir.exists()){
				deleteNDayOldFileOrFolder(tempFileDir,1);
			}
    		out.log(Level.INFO,"config temp file cleanup ends");
		}

    
	    
	    /**
	     * This method is used to delete old file or folder in dc-tempdir.
	     * A folder is deleted only when nothing is left in it after its old
	     * contents have been deleted.
	     */
	    public static boolean deleteNDayOldFileOrFolder(File source, int noOfDay) {
	            Boolean delete = true;
	            Long currentTime = System.currentTimeMillis();
	            Long lastModified = source.lastModified();
	            // Age is measured from lastModified; with noOfDay 1 the limit is 86400000 ms, so
	            // an entry last touched 25 hours ago is deleted and one touched 23 hours ago is
	            // kept. A folder younger than the limit is kept without looking inside it, and the
	            // return value tells whether source itself was deleted.
	            if (currentTime - lastModified > noOfDay * 24 * 60 * 60 * 1000L) {
	                    if (source.isDirectory()) {
	                            File fileList[] = source.listFiles();
	                            for (File file : fileList) {
	                                deleteNDayOldFileOrFolder(file,noOfDay);
	                            }
	                            if (source.list().length > 0) {
									delete = false;
								}
	                    }
	            }
	            else {
	            	delete = false;
	            }
	            if(delete){
	            	return source.delete();
	            }
	            return false;
	    }
    
}
