package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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

public class ConfigurationUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
    private static ConfigurationUtil configUtil = null;
    /**
     * Demo mode is read once at class load and cached as a string.
     */
    private static String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
    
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
    
    private ConfigurationUtil() {}
    
    /**
     * Lazy initialisation without synchronisation; concurrent first calls may create separate
     * instances, which is harmless since the class holds no instance state.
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
     * Builds, without persisting, the Collection row and its dependent rows (status, version,
     * schedule, active period, replication window, and optional customer, continue deployment and
     * retry rows) from the submitted form.
     */
    public DataObject createCollectionDO(DynaActionForm multipleConfigForm, int status) throws SyMException 
    {

        int collectionType = 2;
        String description = "--";
        Integer applyAlways = null;
        Long customerID = null;
        Properties collectionRetryProps = null;
        
        //Setting description, if description text box is empty.
        description=(String)multipleConfigForm.get("DESCRIPTION");
        // DESCRIPTION must be non-null; only blank text falls back to "--".
        if (description.trim().equals("")) 
        {
            description = "--";
        }
        
        // Any CONFIG_TYPE other than "Computer" (case ignored) leaves the collection type at 2.
        if ( ((String)multipleConfigForm.get("CONFIG_TYPE")).equalsIgnoreCase("Computer") )
        {
            collectionType = 1;
        }
        Boolean isTargetBasedConfig = (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
        
        // Unboxing throws NullPointerException if the form has no IsTargetBasedConfig value, so
        // callers must always set it.
        if(isTargetBasedConfig){
         applyAlways = (Integer)multipleConfigForm.get("APPLY_ALWAYS");
        }
        out.log(Level.FINEST, "Configuration Type found {0}", new Object[]{collectionType});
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
        
        Boolean isConfigCollection = (Boolean)multipleConfigForm.get("IS_CONFIG_COLLECTION");
        Boolean isRWCollection = (Boolean)multipleConfigForm.get("IS_REPWINDOW_ENABLED");
        if(isConfigCollection == null)
        {
            isConfigCollection = true;
        }
        String configName = "";
        
        // CURRENT_CONFIG must be non-null because equals() is called on it below.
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
        // All three flags are unboxed, so IS_USERDEF_TEMPLATE and IS_SDPREPOST_COLLECTION must be
        // non-null in the form.
        if(isUserDefTemplate || isSDPrePostColln || isTargetBasedConfig)
        {
            toShowInView = Boolean.FALSE;
        }
        collectionRow.set("SHOW_IN_VIEW",toShowInView);
        // Retry properties and APPLY_ALWAYS are taken for every config collection and for the
        // three auto patch deploy names even when the collection is not a config collection; this
        // can overwrite the APPLY_ALWAYS value read for target based configs.
        if( isConfigCollection || configName.equals("AUTO_PATCH_DEPLOY") || configName.equals("AUTO_MAC_PATCH_DEPLOY") || 
            configName.equals("AUTO_LINUX_PATCH_DEPLOY") )
        {
            applyAlways = (Integer)multipleConfigForm.get("APPLY_ALWAYS");

            collectionRetryProps = new Properties();
            // COLLECTION_ID is read from a row that has not been persisted, so this is the row's
            // pending ID value; the same value links every child row built below to this
            // collection.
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
        // APPLY_TYPE is left unset when neither the target based branch nor the retry branch
        // supplied a value.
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
        // VERSION, TARGET_VERSION and RESET_VERSION are stored as seconds narrowed to int, e.g.
        // 1700000000123 ms becomes 1700000000; intValue() wraps once the seconds exceed
        // Integer.MAX_VALUE.
        Long versionTime = time/1000;
        collnVersionData.set("VERSION", versionTime.intValue());
        collnVersionData.set("TARGET_VERSION", versionTime.intValue());
        collnVersionData.set("RESET_VERSION", versionTime.intValue());
        out.log(Level.INFO, "DBG:: CollectionVersion row constructed!");


        Row schExecutionRow = new Row("CollSchExecution");
        schExecutionRow.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));    
        Integer executionOpt = (Integer)multipleConfigForm.get("EXECUTION_OPTION");
        if(executionOpt != null){
        schExecutionRow.set("EXECUTION_OPTION", executionOpt);   
        }else{
        // With no execution option in the form, 3 is stored as the default.
        schExecutionRow.set("EXECUTION_OPTION", 3);   
        } 
        
       Row collnTimePeriodRow = new Row("CollnActivePeriod");
       collnTimePeriodRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));

        /*START_TIME and END_TIME are set to -1 when no install-after
        date or expiry date is given*/
        if((Boolean)multipleConfigForm.get("INS_AFTER_ENABLED")) 
        {
            String datetime=(String)multipleConfigForm.get("INS_AFTER_DATE")+" "+(String)multipleConfigForm.get("INS_AFTER_TIME");
            long dattim=DateTime.dateInLong(datetime,"yyyy-MM-dd HH:mm");
            dattim = dattim/1000;
            collnTimePeriodRow.set("START_TIME",dattim);
        } else 
        {
            collnTimePeriodRow.set("START_TIME",-1);
        }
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
        
        // This row is only filled and added when a customer ID is present; otherwise it is left
        // unused.
        Row collnToCustomer = new Row("CollnToCustomerRel");
        if(customerID != null) {
            collnToCustomer.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnToCustomer.set("CUSTOMER_ID", customerID);
            out.log(Level.FINEST, "CollnToCustomerRel row constructed...");
        }
        
        Row rwCollnRow = new Row("CollectionRWStatus");
        rwCollnRow.set("COLLECTION_ID",collectionRow.get("COLLECTION_ID"));        
        rwCollnRow.set("IS_REPWINDOW_ENABLED", isRWCollection);   
        
        // Unboxing throws if CONTINUE_DEPLOYMENT is missing; only the value 1 adds the continue
        // deployment row.
        int continue_deployment = (Integer)multipleConfigForm.get("CONTINUE_DEPLOYMENT");
        Row contDeployEnabledCollns = new Row("ContDeployEnabledCollns");

        try {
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

                // The retry row builder may return null, in which case no retry row is added.
                Row collectionRetry = CollectionUtil.constructCollectionRetryRow(null,collectionRetryProps);
                if(collectionRetry != null){
                    collectionDO.addRow(collectionRetry);
                }
            }
            return collectionDO;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing Collection instance.", ex);
            // Any failure building the data object is reported as SyMException code 1001 with the
            // cause attached.
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Builds an unsaved ConfigData row and its status row; configProps must hold the form under
     * "MULTIPLE_CONFIG" plus non-null Integer "status" and "CONFIG_ID" values.
     */
    public DataObject createConfigDataDO(Properties configProps) throws SyMException 
    {
        
        String description = "--";
        int configType = 2;
        DynaActionForm multipleConfigForm = (DynaActionForm)configProps.get("MULTIPLE_CONFIG");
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

    public SelectQuery getSelectQueryForCollectionList(String configStatus, 
            String configName, 
            String configType, 
            String configCategory) {
        return getSelectQueryForCollectionList(configStatus, configName, configType, 
            configCategory, null, null, null);
    }
    
    /**
     * Inner joins (type 2) restrict results to collections that have a status, a user mapping and
     * config data; the user, filter and customer joins are left joins (type 1) so missing rows do
     * not drop collections.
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
               new String[] {"STATUS_ID"}, new String[] {"STATUS"}, 2));       
        query.addJoin(new Join("CollectionStatus", "Collection", 
                new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, 2));  
        query.addJoin(new Join("Collection", "DCUsersCollectionMapping", 
               new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, 2));
        query.addJoin(new Join("DCUsersCollectionMapping", "CfgDataToCollection", 
               new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, 2));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, 
            new String[]{"CONFIG_DATA_ID"}, 2));
        query.addJoin(new Join("ConfigData", "Configuration", new String[] {"CONFIG_ID"},
            new String[]{"CONFIG_ID"}, 2));
        query.addJoin(new Join("Configuration", "ConfigurationParams", new String[] {"CONFIG_ID"},
            new String[]{"CONFIG_ID"}, 2));
        query.addJoin((new Join("DCUsersCollectionMapping", "AaaUser", 
                                new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, 1)));
        query.addJoin(new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, 1));
        query.addJoin(new Join("FilterToCollection","Filter", new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"}, 1));
        // The customer table is joined only when a customer ID is given, since the customer
        // criteria below refer to it only in that case.
        if(customerId != null) {
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, 1));
        }
        setCriteriaForSelectQuery(query, configStatus, configName, configType,configCategory, userID, domainName, customerId);
        
        // Distinct removes duplicates produced by one-to-many joins such as ConfigurationParams
        // and filters.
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

        Column column = Column.getColumn("Collection", "IS_CONFIG_COLLECTION");        
        // Only config collections in state 0 and their first config data entry (ORDER_OF_EXECUTION
        // 0) are listed.
        Criteria criteria = new Criteria(column, Boolean.TRUE, 0);

        Integer state = Integer.valueOf(0);
        Criteria stateCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), state, 0);
        criteria = criteria.and(stateCrit);

        column = Column.getColumn("CfgDataToCollection", "ORDER_OF_EXECUTION");
        stateCrit = new Criteria(column, 0, 0);
        criteria = criteria.and(stateCrit);

        Criteria statusCriteria = null;            
        column = Column.getColumn("CollectionStatus", "STATUS");

        // Each status label maps to one or two stored status codes; an unknown label adds no
        // status filter.
        if(configStatus != null && !configStatus.equals("")) 
        {                
            if(configStatus.equals("InProgress")) 
            {                                   
                statusCriteria = new Criteria(column, 3, 0);
                statusCriteria = statusCriteria.or(new Criteria(column, 10, 0));                    
            } else if(configStatus.equals("NotYetDeployed")) {                    
                statusCriteria = new Criteria(column, 1, 0);                                    
                statusCriteria = statusCriteria.or(new Criteria(column, 9, 0));
            } else if(configStatus.equals("Executed")) {                                    
                statusCriteria = new Criteria(column, 4, 0);                                    
                statusCriteria = statusCriteria.or(new Criteria(column, 11, 0));
            } else if(configStatus.equals("Deployed")) {                    
                statusCriteria = new Criteria(column, 2, 0);                                    
            } else if(configStatus.equals("Suspended")) {                    
                statusCriteria = new Criteria(column, 5, 0);                                    
            }
        }
        if(statusCriteria != null) {                
            criteria = criteria.and(statusCriteria);
        }
            
        // Apply Filter on Search Text
        if(configName != null && !configName.equals("")) 
        {                                       
            column = Column.getColumn("Collection", "COLLECTION_NAME");
            // Wildcards are added once per column, so the label search pattern becomes "**name**";
            // both columns are matched case-insensitively.
            configName = "*"+configName+"*";
            Criteria crit = new Criteria(column, configName, 2, false);

            column = Column.getColumn("ConfigurationParams", "LABEL");
            configName = "*"+configName+"*";
            crit = crit.or(new Criteria(column, configName, 2, false));

            criteria = criteria.and(crit);
        }
        
        if(configType != null && !configType.equals("")) {
        
            column = Column.getColumn("ConfigData", "CONFIG_TYPE");
            // Any non-empty type other than "Computer" filters for user configurations (2).
            Integer configTypeInt = Integer.valueOf(2); // User
            if(configType.equals("Computer")) {                
                configTypeInt = Integer.valueOf(1);                
            }
            
            criteria = criteria.and(new Criteria(column, configTypeInt, 2));
        }                         
        
        if(configCategory != null && !configCategory.equals("")) {       

            column = Column.getColumn("Configuration", "CONFIG_NAME");            
            configCategory = "*"+configCategory+"*";
            criteria = criteria.and(new Criteria(column, configCategory, 2));
        }               
        
        if(userID != null) {                                
            column = Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
            criteria = criteria.and(new Criteria(column, userID, 0));
        }     
        
        // A null domain or "All" disables domain filtering; the filter table is left-joined, so
        // collections without a filter are dropped once a domain is given.
        if(domainName != null && !domainName.equals("All")) {                                
            Criteria domainCriteria = new Criteria(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), domainName, 0);
            criteria = criteria.and(domainCriteria);
        }
        if(customerId != null) {                                
            Criteria customerCriteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, 0);
            criteria = criteria.and(customerCriteria);
        }
         
        query.setCriteria(criteria);
    }
    
}
